/*
 * SQLite helper for LocalFilesInfo.db, table LocalFileModel, which records media files saved on
 * the device. MediaItem fields map to columns: name to fileID, category to devid, kind to
 * fileName, thumbnailPath to previewPath and date to fileTime. queryLocalFile finds a row by
 * fileID and builds the item through readLocalFile. deleteLocalFiles removes both the rows and the
 * files on disk. Schema version 1; an upgrade drops and recreates the table, discarding every row.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.device.MediaItem;

import java.io.File;
import java.util.List;

public final class LocalFileDbHelper extends SQLiteOpenHelper {
    public String simpleName = LocalFileDbHelper.class.getName();
    public static LocalFileDbHelper instance = null;

    public LocalFileDbHelper(Context context) {
        super(context, "LocalFilesInfo.db", null, 1);

        String databaseName = "LocalFilesInfo.db";
        if(databaseName.equals("")) {
            return ;
        }

        String className = LocalFileDbHelper.class.getName();
        if (className.lastIndexOf(".") > 0) {
            simpleName = className.substring(className.lastIndexOf(".") + 1);
        } else {
            simpleName = className;
        }
    }

    /**
     * Creates the helper once from the first caller's context; later contexts are ignored.
     */
    public static LocalFileDbHelper getInstance(Context context) {
        if(null == instance) {
            instance = new LocalFileDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS LocalFileModel (fileID TEXT PRIMARY KEY,devid TEXT,fileName TEXT,filePath TEXT,previewPath TEXT,fileTime TEXT,videoDuration TEXT,fileSize INTEGER,filetype INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS LocalFileModel");
        db.execSQL("CREATE TABLE IF NOT EXISTS LocalFileModel (fileID TEXT PRIMARY KEY,devid TEXT,fileName TEXT,filePath TEXT,previewPath TEXT,fileTime TEXT,videoDuration TEXT,fileSize INTEGER,filetype INTEGER)");
    }

    public void insertLocalFile(MediaItem file) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("fileID", file.name);
        contentValues.put("devid", file.category);
        contentValues.put("fileName", file.kind);
        contentValues.put("filePath", file.path);
        contentValues.put("previewPath", file.thumbnailPath);
        contentValues.put("fileTime", file.date);
        contentValues.put("videoDuration", file.duration);
        contentValues.put("fileSize", file.size);
        contentValues.put("filetype", file.mediaType);

        // fileID is the primary key, so a duplicate name makes insert fail and return -1. That
        // result is ignored, leaving the existing row in place.
        db.insert("LocalFileModel", null, contentValues);
        return;
    }

    public void deleteLocalFiles(List<MediaItem> localFiles) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        // Row deletes share one transaction, but each thumbnail and media file is deleted from
        // disk immediately, outside that transaction. Empty or null paths are skipped by
        // deleteFile.
        for(int i = 0; i < localFiles.size(); ++i) {
            MediaItem softwareUpdateInfo = localFiles.get(i);
            int result = db.delete("LocalFileModel", "fileID=?", new String[]{softwareUpdateInfo.name});
            FileUtil.deleteFile(softwareUpdateInfo.thumbnailPath);
            FileUtil.deleteFile(softwareUpdateInfo.path);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public MediaItem queryLocalFile(String fileName) {
        SQLiteDatabase db = getWritableDatabase();

        // fileID is the primary key, so at most one row comes back and the loop returns on the
        // first one. Null means no row, or a row whose file is gone. The finally block closes the
        // cursor on both returns.
        Cursor cursor = db.query("LocalFileModel", (String[]) null, "fileID=?", new String[]{fileName}, (String) null, (String) null, (String) null);

        try {
            while (cursor.moveToNext()) {
                return readLocalFile(cursor);
            }

            return null;
        } finally {
            cursor.close();
        }
    }

    // Returns null when the stored file no longer exists on disk
    public MediaItem readLocalFile(Cursor cursor) {
        String fileID = cursor.getString(cursor.getColumnIndex("fileID"));
        String devId = cursor.getString(cursor.getColumnIndex("devid"));
        String filename = cursor.getString(cursor.getColumnIndex("fileName"));
        String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
        String thumbnailPath = cursor.getString(cursor.getColumnIndex("previewPath"));
        String filesDate = cursor.getString(cursor.getColumnIndex("fileTime"));
        String duration = cursor.getString(cursor.getColumnIndex("videoDuration"));
        long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
        int fileType = cursor.getInt(cursor.getColumnIndex("filetype"));
        // Only filePath is checked; a missing thumbnail still yields an item.
        if (!(new File(filePath)).exists()) {
            return null;
        } else {
            MediaItem localFile = new MediaItem(fileID, devId, filename, filePath, thumbnailPath, filesDate, duration, fileSize, fileType);
            return localFile;
        }
    }

}
