/*
 * Handles the delete-confirmation dialog of the local album screen. On index 1 it deletes the
 * selected items from the database and from the current fragment's file list, then refreshes the
 * grid. When the resulting count is zero it leaves edit mode and updates the action bar's right
 * buttons. The fragment, its files list, its adapter and the action bar belong to the activity,
 * and this listener edits them directly.
 */
package album.actions;

import android.widget.TextView;

import com.zaltatia.ipc.Activity.Album.Gran_LocalAlbumActivity;

import app.devicelist.LocalFileListFragment;
import app.device.MediaItem;
import app.dialog.IndexClickListener;
import app.editbar.EditBarView;
import app.util.LocalFileDbHelper;
import gallery.adapter.GalleryAdapter;

import java.util.List;

public final class LocalAlbumSelectListener implements IndexClickListener {
    public final Gran_LocalAlbumActivity activity;

    public LocalAlbumSelectListener(Gran_LocalAlbumActivity gran_localalbumactivity) {
        activity = gran_localalbumactivity;
    }

    // Index 1 is the confirm button: delete the selected files.
    @Override
    public final void didClickedIndex(int i) {
        // Starts enabled and is cleared below only when the album ends up with no files.
        boolean enabled = true;
        if (i == 1) {
            Gran_LocalAlbumActivity gran_localalbumactivity = activity;
            LocalFileListFragment localfilelistfragment = gran_localalbumactivity.getCurrentAlbum();
            List<MediaItem> list = localfilelistfragment.getSelectedFiles();
            // Database rows are deleted before the in-memory list changes, so the full selection
            // is passed here.
            LocalFileDbHelper.getInstance(gran_localalbumactivity.m_context).deleteLocalFiles(list);
            // i is reused to hold a count. With nothing selected it becomes the current file
            // count, so a non-empty album does not leave edit mode.
            if (list.size() == 0) {
                i = localfilelistfragment.files.size();
            } else {
                localfilelistfragment.files.removeAll(list);
                // An emptied list triggers a full reload, and fewer than 50 remaining triggers
                // loading more; otherwise the adapter's items are pruned in place. Whatever
                // reloadFiles or loadMoreFiles returns is the value tested against zero below.
                if (localfilelistfragment.files.size() == 0)
                    i = localfilelistfragment.reloadFiles();
                else if (localfilelistfragment.files.size() < 50)
                    i = localfilelistfragment.loadMoreFiles();
                else {
                    GalleryAdapter galleryadapter = localfilelistfragment.adapter;
                    galleryadapter.items.removeAll(list);
                    galleryadapter.notifyDataSetChanged();
                    i = localfilelistfragment.files.size();
                }
            }
            // A zero result means nothing is left to edit, so edit mode ends and the right buttons
            // follow the album's actual size.
            if (i == 0) {
                gran_localalbumactivity.willEnterEditMode(false);
                int count = gran_localalbumactivity.getCurrentAlbum().files.size();
                EditBarView actionBar = gran_localalbumactivity.actionBar;
                // The icon, the text button's enabled state and its colour resource are all chosen
                // from whether the current album still has files.
                if (count <= 0)
                    enabled = false;
                actionBar.rightIconButton.setEnabled(enabled);
                if (enabled)
                    actionBar.rightIconButton.setImageResource(actionBar.rightBtnSrc);
                else
                    actionBar.rightIconButton.setImageResource(actionBar.normalRightBtnSrc);
                actionBar.rightTextButton.setEnabled(enabled);
                TextView textview2 = actionBar.rightTextButton;
                int colorRes;
                if (enabled)
                    colorRes = 2131034248;
                else
                    colorRes = 2131034237;
                textview2.setTextColor(actionBar.context.getColor(colorRes));
            }
            // The confirmation message appears whether or not edit mode was left.
            gran_localalbumactivity.showMessage(gran_localalbumactivity.m_context, gran_localalbumactivity.getString(2131820682));
        }
    }
}
