/*
 * Maps the video mode choice to settings.setVideoMode and refreshes the list.
 */
package app.settings.callbacks;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;

public final class VideoModeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_VideoParamActivity activity;

    public VideoModeListener(Gran_VideoParamActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemSelected(int i) {
        // Only row 0 gives mode 1; every other row, not just row 1, gives mode 2.
        if (i == 0) {
            this.activity.settings.setVideoMode(1);
        } else {
            this.activity.settings.setVideoMode(2);
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
