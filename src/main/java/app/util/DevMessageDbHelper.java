/*
 * SQLite helper for device event messages stored in DevMessage.db, table DevMessageTable, with
 * identify as the primary key. getInstance hands out one shared helper and replaces its context on
 * every call. queryMessages turns rows that are not deleted into EventRecord objects, newest
 * first. markAsRead sets readflag for given records inside one transaction. The schema is version
 * 1, and an upgrade drops and recreates the table, discarding all stored messages.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.device.EventRecord;

import java.util.ArrayList;
import java.util.List;

public final class DevMessageDbHelper extends SQLiteOpenHelper {
    public String simpleName = DevMessageDbHelper.class.getName();
    public Context context = null;
    public static DevMessageDbHelper instance = null;


    /**
     * Creates the helper once; later calls overwrite its context, so EventRecords built by
     * queryMessages get the most recent caller's Context.
     */
    public static DevMessageDbHelper getInstance(Context context) {
        if (null == instance) {
            instance = new DevMessageDbHelper(context);
        }
        instance.context = context;

        return instance;
    }

    public DevMessageDbHelper(Context context) {
        super(context, "DevMessage.db", null, 1);

        String databaseName = "DevMessage.db";
        if(databaseName.equals("")) {
            return ;
        }

        this.context = context;
        String className = DevMessageDbHelper.class.getName();
        // Derives the bare class name, e.g. "app.util.DevMessageDbHelper" becomes
        // "DevMessageDbHelper".
        if (className.lastIndexOf(".") > 0) {
            simpleName = className.substring(className.lastIndexOf(".") + 1);
        } else {
            simpleName = className;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS DevMessageTable (identify TEXT PRIMARY KEY,datetime TEXT,devid TEXT,alarmpath TEXT,spsfilename TEXT,locargs TEXT,channel INTEGER,maineventtype INTEGER,eventtype INTEGER,resourcetype INTEGER,resourceid INTEGER,readflag INTEGER,delflag INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS DevMessageTable");
        db.execSQL("CREATE TABLE IF NOT EXISTS DevMessageTable (identify TEXT PRIMARY KEY,datetime TEXT,devid TEXT,alarmpath TEXT,spsfilename TEXT,locargs TEXT,channel INTEGER,maineventtype INTEGER,eventtype INTEGER,resourcetype INTEGER,resourceid INTEGER,readflag INTEGER,delflag INTEGER)");

    }

    /**
     * Each record is matched on both identify and devId; records with no matching row are skipped
     * silently. Wrapping the loop in one transaction commits all updates together and avoids a
     * disk sync per row.
     */
    public void markAsRead(List<EventRecord> messages) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for(int i = 0; i < messages.size(); ++i) {
            EventRecord eventRecord = messages.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("readflag", "1");
            db.update("DevMessageTable", contentValues, "identify=? and devid=?", new String[]{eventRecord.identify, eventRecord.devId});
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * A positive limit is appended to the order clause, e.g. 20 gives "datetime desc limit 20";
     * zero or a negative limit returns every row. datetime is a TEXT column, so ordering is
     * lexical. Rows with delflag set are excluded.
     */
    public List<EventRecord> queryMessages(String devId, int limit) {
        SQLiteDatabase db = getWritableDatabase();
        List<EventRecord> messages = new ArrayList();
        String sortOrder = "datetime desc";
        if(limit > 0) {
            sortOrder = sortOrder + " limit " + limit;
        }
        Cursor cursor = db.query("DevMessageTable", (String[])null, "devid=? and delflag=0", new String[]{devId}, (String)null, (String)null, sortOrder);

        while(cursor.moveToNext()) {
            EventRecord deviceEvent = new EventRecord(this.context);
            deviceEvent.loadFromCursor(cursor);
            messages.add(deviceEvent);
        }
        cursor.close();

        return messages;
    }
}
