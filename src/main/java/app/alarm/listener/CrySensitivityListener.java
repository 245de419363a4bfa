/*
 * Maps a choice on the cry detection page to low, middle or high, writes it under the Senstive key
 * of the page's settings, then redraws the list.
 */
package app.alarm.listener;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;
import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_CryDetectActivity;

public final class CrySensitivityListener implements ListDialog.ItemSelectedCallback {
    public final Gran_CryDetectActivity activity;

    public CrySensitivityListener(Gran_CryDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        ConfigBase configBase = this.activity.settings;
        // Low is the default, so index 0 and any index past 2 both write low.
        String str = "low";
        if (i != 0) {
            if (i == 1) {
                str = "middle";
            } else if (i == 2) {
                str = "high";
            }
        }
        l_2.D0(configBase.json, "Senstive", str);
        this.activity.adapter.notifyDataSetChanged();
    }
}
