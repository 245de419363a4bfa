/*
 * Switches which stream the video parameters screen edits and then rebuilds its items.
 */
package app.settings.callbacks;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;

public final class VideoToggleListener implements ListDialog.ItemSelectedCallback {
    public final Gran_VideoParamActivity activity;

    public VideoToggleListener(Gran_VideoParamActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemSelected(int i) {
        // Row 0 selects stream 1 and every other row selects stream 2. selectStream runs before
        // rebuildItems, so the rebuild sees the new stream.
        if (i == 0) {
            this.activity.settings.selectStream(1);
        } else {
            this.activity.settings.selectStream(2);
        }
        this.activity.rebuildItems();
    }
}
