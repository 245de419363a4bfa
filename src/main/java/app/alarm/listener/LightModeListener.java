/*
 * Writes the light mode chosen on the audio alarm page into its light warning config, then
 * rebuilds the page and sends its config.
 */
package app.alarm.listener;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;
import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIAudioAlarmActivity;

public final class LightModeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_AIAudioAlarmActivity activity;

    public LightModeListener(Gran_AIAudioAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        ConfigBase configBase = this.activity.lightWarningModel;
        // Index 1 writes Twinkle, while index 0 and any other index write AlwaysOpen.
        l_2.D0(configBase.json, "LightMode", i == 0 ? "AlwaysOpen" : i == 1 ? "Twinkle" : "AlwaysOpen");
        this.activity.rebuildItems();
        this.activity.sendConfig();
    }
}
