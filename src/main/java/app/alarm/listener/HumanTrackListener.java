/*
 * Keeps a reference to the human tracking page so it can serve as a preset selection callback for
 * the sensor preset dialog.
 */
package app.alarm.listener;

import app.dialog.SensorPresetDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanTrackActivity;

public final class HumanTrackListener implements SensorPresetDialog.PresetSelectionCallback {
    public final Gran_HumanTrackActivity activity;

    public HumanTrackListener(Gran_HumanTrackActivity activity) {
        this.activity = activity;
    }
}
