/*
 * Stores a picked date and time as the maintenance time. The date goes into "MaintemanceTime",
 * followed by "T" and the time digits, and the time goes through setMaintenanceTime.
 */
package app.settings.callbacks;

import app.config.MaintenanceConfig;
import app.datetime.DateTimePickerDialogs;
import com.zaltatia.ipc.Activity.Setting.Gran_SystemSettingActivity;

import java.util.Locale;

public final class MaintenanceTimeListener implements DateTimePickerDialogs.OnDateTimeSetListener {
    public final Gran_SystemSettingActivity activity;

    public MaintenanceTimeListener(Gran_SystemSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeSet(int year, int month, int day, int hour, int minute, int second) {
        String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
        MaintenanceConfig maintenanceConfig = this.activity.settings;
        // Year, month and day are zero-padded into eight digits.
        String datePart = String.format(Locale.ENGLISH, "%04d%02d%02d", year, month, day);
        // getTimeDigits is read here, before setMaintenanceTime below stores the new time.
        androidx.appcompat.widget.l_2.D0(maintenanceConfig.json, "MaintemanceTime",
                androidx.fragment.app.v0_2.e(datePart, "T").append(maintenanceConfig.getTimeDigits()).toString());
        // Hour 7, minute 5 and second 0 give "070500".
        this.activity.settings.setMaintenanceTime(String.format(Locale.ENGLISH, "%02d%02d%02d", hour, minute, second));
        this.activity.adapter.notifyDataSetChanged();
    }
}
