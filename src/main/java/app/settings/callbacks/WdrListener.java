/*
 * Turns a WDR row into its string value under WDR in the image config JSON and refreshes the list.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.ConfigBase;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_ImageBasicActivity;

public final class WdrListener implements ListDialog.ItemSelectedCallback {
    public final Gran_ImageBasicActivity activity;

    public WdrListener(Gran_ImageBasicActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemSelected(int i) {
        ConfigBase settings = this.activity.config;
        // Rows 0 to 4 map to automatic, weak, normal, strong and close; an index outside that
        // range writes nothing, though the adapter still refreshes.
        if (i == 0) {
            l_2.D0(settings.json, "WDR", "automatic");
        } else if (i == 1) {
            l_2.D0(settings.json, "WDR", "weak");
        } else if (i == 2) {
            l_2.D0(settings.json, "WDR", "normal");
        } else if (i == 3) {
            l_2.D0(settings.json, "WDR", "strong");
        } else if (i == 4) {
            l_2.D0(settings.json, "WDR", "close");
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
