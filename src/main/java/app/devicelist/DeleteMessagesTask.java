/*
 * Deletes stored messages and temporary files for each selected device id off the UI thread, then
 * goes back to the UI thread to restore the message list.
 */
package app.devicelist;

import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;

import app.util.DevMessageDbHelper;
import app.util.FileUtil;

public final class DeleteMessagesTask implements Runnable {
    public final MessageListFragment fragment;

    public DeleteMessagesTask(MessageListFragment messageListFragment) {
        this.fragment = messageListFragment;
    }

    @Override
    public final void run() {
        Iterator it = this.fragment.selectedIds.iterator();
        while (it.hasNext()) {
            String deviceId = (String) it.next();
            SQLiteDatabase db = DevMessageDbHelper.getInstance(this.fragment.context).getWritableDatabase();
            db.delete("DevMessageTable", "devid=?", new String[]{deviceId});

            // The device's folder path is the temp directory string followed directly by the
            // device id.
            FileUtil.deleteDirectory(FileUtil.tempDir + deviceId);
        }
        // View updates must run on the UI thread. They hide the loading state shown by the confirm
        // listener, reload the counts and leave edit mode.
        this.fragment.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                DeleteMessagesTask.this.fragment.emptyState.dismiss();
                DeleteMessagesTask.this.fragment.loadMessageCounts();
                DeleteMessagesTask.this.fragment.setEditMode(false);
            }
        });
    }
}
