/*
 * Turns a picked time into a six-digit string for the maintenance time, ignoring the date, then
 * redraws the list.
 */
package app.settings.callbacks;

import app.datetime.DateTimePickerDialogs;
import com.zaltatia.ipc.Activity.Setting.Gran_SystemSettingActivity;

import java.util.Locale;

public final class MaintenanceClockListener implements DateTimePickerDialogs.OnDateTimeSetListener {
    public final Gran_SystemSettingActivity activity;

    public MaintenanceClockListener(Gran_SystemSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeSet(int year, int month, int day, int hour, int minute, int second) {
        String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
        // Hour 3, minute 0 and second 0 give "030000", with no separators.
        this.activity.settings.setMaintenanceTime(String.format(Locale.ENGLISH, "%02d%02d%02d", hour, minute, second));
        this.activity.adapter.notifyDataSetChanged();
    }
}
