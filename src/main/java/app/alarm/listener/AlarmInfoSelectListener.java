/*
 * Writes the chosen list index as the sensitivity of the alarm info page's config and has the
 * page's adapter redraw; nothing is saved or sent here.
 */
package app.alarm.listener;

import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AlarmInfoActivity;

public final class AlarmInfoSelectListener implements ListDialog.ItemSelectedCallback {
    public final Gran_AlarmInfoActivity activity;

    public AlarmInfoSelectListener(Gran_AlarmInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        this.activity.config.setSensitivity(i);
        this.activity.adapter.notifyDataSetChanged();
    }
}
