/*
 * Writes the chosen list index as the sensitivity of the human alarm page's motion config and has
 * the page's adapter redraw; nothing is saved or sent here.
 */
package app.alarm.listener;

import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanAlarmInfoActivity;

public final class HumanAlarmSelectListener implements ListDialog.ItemSelectedCallback {
    public final Gran_HumanAlarmInfoActivity activity;

    public HumanAlarmSelectListener(Gran_HumanAlarmInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        this.activity.motionConfig.setSensitivity(i);
        this.activity.adapter.notifyDataSetChanged();
    }
}
