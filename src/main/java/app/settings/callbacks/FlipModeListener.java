/*
 * Turns a flip mode row into its string value under FlipMode in the image config JSON and
 * refreshes the list.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.ConfigBase;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_ImageBasicActivity;

public final class FlipModeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_ImageBasicActivity activity;

    public FlipModeListener(Gran_ImageBasicActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemSelected(int i) {
        ConfigBase settings = this.activity.config;
        // Rows 0 to 3 map to leftright, updown, center and close. Any other index passes nothing
        // to l_2.D0, but the adapter still refreshes.
        if (i == 0) {
            l_2.D0(settings.json, "FlipMode", "leftright");
        } else if (i == 1) {
            l_2.D0(settings.json, "FlipMode", "updown");
        } else if (i == 2) {
            l_2.D0(settings.json, "FlipMode", "center");
        } else if (i == 3) {
            l_2.D0(settings.json, "FlipMode", "close");
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
