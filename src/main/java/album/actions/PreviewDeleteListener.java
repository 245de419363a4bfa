/*
 * Handles the delete-confirmation dialog of the image preview. On index 1 it deletes the item at
 * currentIndex from storage according to mediaType, then removes it from the activity's parallel
 * imagePaths and fileIds lists. Afterwards it either refreshes the pager or finishes the activity
 * when nothing remains. The activity's lists, index and adapter are edited directly.
 */
package album.actions;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatia.ipc.Activity.Album.Gran_ImagePreviewActivity;

import app.device.MediaItem;
import app.dialog.IndexClickListener;
import app.util.DevMessageDbHelper;
import app.util.FileUtil;
import app.util.LocalFileDbHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PreviewDeleteListener implements IndexClickListener {
    public final Gran_ImagePreviewActivity activity;

    // Index 1 is the confirm button: delete the image currently shown.
    @Override
    public final void didClickedIndex(int index) {
        if (index == 1) {
            Gran_ImagePreviewActivity gran_imagepreviewactivity = this.activity;
            // fileIds and imagePaths are indexed together, so the id and the file name describe
            // the same item on screen.
            String s = gran_imagepreviewactivity.fileIds.get(gran_imagepreviewactivity.currentIndex);
            String s1 = FileUtil.getFileName(gran_imagepreviewactivity.imagePaths.get(gran_imagepreviewactivity.currentIndex));
            int i = gran_imagepreviewactivity.mediaType;
            // mediaType 0 deletes through the local file record found by id. A missing record
            // skips the storage deletion, but the entry is still dropped from the preview.
            if (i == 0) {
                MediaItem mediaitem = LocalFileDbHelper.getInstance(gran_imagepreviewactivity.m_context).queryLocalFile(s);
                if (mediaitem != null)
                    LocalFileDbHelper.getInstance(gran_imagepreviewactivity.m_context).deleteLocalFiles(new ArrayList<MediaItem>(Arrays.asList(mediaitem)));
            } else if (i == 1) {
                // mediaType 1 deletes the message row by its identify value. It then deletes the
                // local file rows and the copies in videoDir and tempDir that match the file name.
                DevMessageDbHelper.getInstance(gran_imagepreviewactivity.m_context).getWritableDatabase().delete("DevMessageTable", "identify=?", new String[]{s});
                SQLiteOpenHelper sqliteopenhelper = LocalFileDbHelper.getInstance(gran_imagepreviewactivity.m_context);
                List list = Arrays.asList(new String[]{s1});
                SQLiteDatabase sqlitedatabase = sqliteopenhelper.getWritableDatabase();
                // The list holds just one file name. endTransaction commits its deletions because
                // setTransactionSuccessful is called first.
                sqlitedatabase.beginTransaction();
                for (int j = 0; j < list.size(); j++) {
                    String filename = (String) list.get(j);
                    sqlitedatabase.delete("LocalFileModel", "fileName=?", new String[]{filename});
                    FileUtil.deleteFile(FileUtil.videoDir + "/" + filename);
                    FileUtil.deleteFile(FileUtil.tempDir + "/" + filename);
                }
                sqlitedatabase.setTransactionSuccessful();
                sqlitedatabase.endTransaction();
            }
            // Both lists lose the same index so they stay aligned. Any other mediaType arrives
            // here with nothing deleted from storage.
            gran_imagepreviewactivity.imagePaths.remove(gran_imagepreviewactivity.currentIndex);
            gran_imagepreviewactivity.fileIds.remove(gran_imagepreviewactivity.currentIndex);
            // Clamps the index when the last position was removed. With 3 items at index 2, the
            // lists shrink to size 2 and the index becomes 1. Removing the only item leaves -1,
            // and the finish branch below handles that case.
            if (gran_imagepreviewactivity.currentIndex >= gran_imagepreviewactivity.imagePaths.size())
                gran_imagepreviewactivity.currentIndex = gran_imagepreviewactivity.imagePaths.size() - 1;
            gran_imagepreviewactivity.showMessage(gran_imagepreviewactivity.m_context, gran_imagepreviewactivity.getString(2131820682));
            if (gran_imagepreviewactivity.imagePaths.size() > 0) {
                Gran_ImagePreviewActivity.PreviewPagerAdapter previewpageadapter = gran_imagepreviewactivity.adapter;
                // The adapter receives the updated list before notifyDataSetChanged, so the pager
                // redraws without the removed page.
                previewpageadapter.imagePaths = gran_imagepreviewactivity.imagePaths;
                previewpageadapter.notifyDataSetChanged();
                gran_imagepreviewactivity.updateTitle();
            } else {
                gran_imagepreviewactivity.finish();
            }
        }
    }

    public PreviewDeleteListener(Gran_ImagePreviewActivity gran_imagepreviewactivity) {
        activity = gran_imagepreviewactivity;
    }
}
