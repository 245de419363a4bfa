/*
 * As a Runnable, hands the path of each file selected in the album fragment to
 * AppUtil.saveImageToGallery, one at a time. It then posts a step through runOnUiThread that
 * dismisses the activity's mDialog and shows a fixed message.
 */
package album.actions;

import com.zaltatia.ipc.Activity.Album.Gran_LocalAlbumActivity;

import app.devicelist.LocalFileListFragment;
import app.device.MediaItem;
import app.util.AppUtil;

import java.io.File;

public final class DeleteFilesTask implements Runnable {
    public final LocalFileListFragment album;
    public final Gran_LocalAlbumActivity activity;

    public DeleteFilesTask(Gran_LocalAlbumActivity gran_localalbumactivity, LocalFileListFragment localfilelistfragment) {
        activity = gran_localalbumactivity;
        album = localfilelistfragment;
    }

    @Override
    public final void run() {
        // Nothing is removed here. Each selected item's path is wrapped in a File and passed to
        // the gallery save.
        for (MediaItem localFile : album.getSelectedFiles()) {
            AppUtil.saveImageToGallery(activity.m_context, new File(localFile.path));
        }
        // The dialog and message changes touch views, so they are posted to the UI thread. This
        // happens once after the loop, even when the selection is empty.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.mDialog.dismiss();
                activity.showMessage(activity.m_context, 2131821047);
            }
        });
    }
}
