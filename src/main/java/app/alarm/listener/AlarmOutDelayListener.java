/*
 * Writes the alarm output delay chosen on the audio alarm page, then rebuilds the page and sends
 * its config.
 */
package app.alarm.listener;

import androidx.appcompat.widget.l_2;

import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIAudioAlarmActivity;

public final class AlarmOutDelayListener implements ListDialog.ItemSelectedCallback {
    public final Gran_AIAudioAlarmActivity activity;

    public AlarmOutDelayListener(Gran_AIAudioAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        // The stored value is one more than the index, so index 0 stores 1.
        l_2.D0(this.activity.alarmOutModel.json, "AlarmOut.Delay", Integer.valueOf(i + 1));
        this.activity.rebuildItems();
        this.activity.sendConfig();
    }
}
