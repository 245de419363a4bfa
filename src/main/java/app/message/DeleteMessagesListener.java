/*
 * Deletes a chosen batch of message records once a dialog index is picked. Index 0 does nothing.
 * Any other index shows the activity's progress dialog, and a background thread then removes each
 * record's database row, matched by identify and devid, and its stored file. Back on the UI thread
 * it dismisses the dialog, drops the same items from the activity's message list, reloads when
 * fewer than 50 remain, and leaves edit mode.
 */
package app.message;

import android.database.sqlite.SQLiteDatabase;

import com.zaltatia.ipc.Activity.Message.Gran_MessageDetailActivity;

import util.StringBuilders;
import app.device.EventRecord;
import app.dialog.IndexClickListener;
import app.util.DevMessageDbHelper;

import java.io.File;
import java.util.List;

public final class DeleteMessagesListener implements IndexClickListener {

    public final Gran_MessageDetailActivity activity;
    public final List items;

    @Override
    public final void didClickedIndex(int index) {
        // Index 0 returns before any dialog or thread starts; every other index counts as
        // confirmation.
        if (index == 0) return;
        activity.mDialog.showMessage(activity.m_context, null);
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                DevMessageDbHelper dbHelper = DevMessageDbHelper.getInstance(activity.m_context);
                List toDelete = items;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // All row deletes share one transaction, so they are committed together only after
                // the loop has visited every record.
                db.beginTransaction();
                for (int i = 0; i < toDelete.size(); i++) {
                    EventRecord record = (EventRecord) toDelete.get(i);
                    String tag = dbHelper.simpleName;
                    StringBuilders.of("will delete identify ").append(record.identify);
                    db.delete("DevMessageTable", "identify=? and devid=?", new String[]{record.identify, record.devId});
                    (new File(record.getSpsFilePath())).delete();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        activity.mDialog.dismiss();
                        // removeAll uses the same list given to the constructor, so the activity's
                        // list loses exactly the records whose rows were deleted here.
                        activity.messages.removeAll(items);
                        // Example: 60 messages minus 15 deleted leaves 45, which is under 50, so
                        // loadMessages refills the list; 60 minus 5 leaves 55 and no reload
                        // happens.
                        if (activity.messages.size() < 50) {
                            activity.loadMessages();
                        }
                        activity.willEnterEditMode(false);
                    }
                });
            }
        })).start();
    }

    public DeleteMessagesListener(Gran_MessageDetailActivity activity2, List list) {
        activity = activity2;
        items = list;
    }
}
