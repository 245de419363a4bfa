/*
 * Turns a row into the powerLineFrequencyMode value of the image config and calls refreshItems so
 * the screen shows it.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.ConfigBase;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_ImageBasicActivity;

public final class PowerLineFrequencyListener implements ListDialog.ItemSelectedCallback {
    public final Gran_ImageBasicActivity activity;

    public PowerLineFrequencyListener(Gran_ImageBasicActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemSelected(int i) {
        ConfigBase settings = this.activity.config;
        // Rows 0, 1 and 2 map to 50HZ, 60HZ and close; other indexes write nothing, but
        // refreshItems still runs.
        if (i == 0) {
            l_2.D0(settings.json, "powerLineFrequencyMode", "50HZ");
        } else if (i == 1) {
            l_2.D0(settings.json, "powerLineFrequencyMode", "60HZ");
        } else if (i == 2) {
            l_2.D0(settings.json, "powerLineFrequencyMode", "close");
        }
        this.activity.refreshItems();
    }
}
