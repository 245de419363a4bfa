package app.alarm.listener;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;
import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AlarmInfoActivity;

public final class AllDayListener implements ListDialog.ItemSelectedCallback {
    public final Gran_AlarmInfoActivity activity;

    public AllDayListener(Gran_AlarmInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        ConfigBase config = this.activity.config;
        boolean allDay = true;
        if (i != 0) {
            allDay = false;
        }
        // Row 0 means all day. The flag is written as the text true or false, not as a boolean.
        l_2.D0(config.json, "Schedule.AllDay", allDay ? "true" : "false");
        this.activity.adapter.notifyDataSetChanged();
        // If the schedule is no longer all day, the overlay is shown to edit it. It is never
        // hidden here.
        if (!this.activity.config.isAllDay()) {
            this.activity.setOverlayVisible(true);
        }
    }
}
