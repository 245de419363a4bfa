package app.settings.callbacks;

import app.datetime.DateTimePickerDialogs;
import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;

import java.util.Calendar;

/**
 * Stores the date and time picked for the device (manual mode) in deviceDate; it is sent on save.
 */
public final class DeviceTimePickListener implements DateTimePickerDialogs.OnDateTimeSetListener {
    public final Gran_TimeSettingActivity activity;

    public DeviceTimePickListener(Gran_TimeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeSet(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The picker reports months from 1; Calendar counts them from 0.
        calendar.set(year, month - 1, day, hour, minute, second);
        this.activity.deviceDate = calendar.getTime();
        this.activity.adapter.notifyDataSetChanged();
    }
}
