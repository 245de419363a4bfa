/*
 * Stores a choice from a list dialog as the alarm space motion level, then turns the four other
 * detection models on or off to match, rebuilds the AI config page's item list and saves the
 * config.
 */
package app.alarm.listener;

import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIConfigActivity;

public final class AiConfigTogglesListener implements ListDialog.ItemSelectedCallback {
    public final Gran_AIConfigActivity activity;

    public AiConfigTogglesListener(Gran_AIConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        // The index is stored as is, so the dialog's row order must match the level numbers tested
        // below.
        this.activity.alarmSpaceModel.setMotionLevel(i);
        // Mode 5 disables the other detection models
        this.activity.traversePlaneModel.setEnabled(this.activity.alarmSpaceModel.getMotionLevel() != 5);
        this.activity.electronicFenceModel.setEnabled(this.activity.alarmSpaceModel.getMotionLevel() != 5);
        this.activity.offDutyDetectModel.setEnabled(this.activity.alarmSpaceModel.getMotionLevel() != 5);
        this.activity.passengerFlowModel.setEnabled(this.activity.alarmSpaceModel.getMotionLevel() != 5);
        // The list is rebuilt before saving, so it already shows the new enabled states.
        this.activity.rebuildItemList();
        this.activity.saveConfig();
    }
}
