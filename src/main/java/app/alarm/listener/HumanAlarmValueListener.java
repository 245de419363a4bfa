/*
 * Writes the chosen list index as the motion level of the human alarm page's push interval config
 * and has the page's adapter redraw; nothing is saved or sent.
 */
package app.alarm.listener;

import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanAlarmInfoActivity;

public final class HumanAlarmValueListener implements ListDialog.ItemSelectedCallback {
    public final Gran_HumanAlarmInfoActivity activity;

    public HumanAlarmValueListener(Gran_HumanAlarmInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        this.activity.pushIntervalConfig.setMotionLevel(i);
        this.activity.adapter.notifyDataSetChanged();
    }
}
