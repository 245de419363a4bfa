/*
 * Writes the light warning delay chosen on the audio alarm page, then rebuilds the page and sends
 * its config.
 */
package app.alarm.listener;

import androidx.appcompat.widget.l_2;

import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIAudioAlarmActivity;

public final class DelayTimeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_AIAudioAlarmActivity activity;

    public DelayTimeListener(Gran_AIAudioAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        // The value is the index plus one, so index 0 stores 1 and index 4 stores 5.
        l_2.D0(this.activity.lightWarningModel.json, "DelayTime", Integer.valueOf(i + 1));
        this.activity.rebuildItems();
        this.activity.sendConfig();
    }
}
