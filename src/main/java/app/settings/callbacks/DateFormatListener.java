/*
 * Maps the chosen date format row to a DateTimeFormat pattern in the system time config and
 * refreshes the list.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.TimeSettings;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;

public final class DateFormatListener implements ListDialog.ItemSelectedCallback {
    public final Gran_TimeSettingActivity activity;

    public DateFormatListener(Gran_TimeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        TimeSettings tws = this.activity.timeSettings;
        // The raw index is stored in dateFormat before mapping, so an index other than 0, 1 or 2
        // still updates dateFormat but passes no pattern to l_2.D0.
        tws.dateFormat = i;
        // Row order: 0 is day-month-year, 1 is month-day-year, 2 is year-month-day.
        if (i == 2) {
            l_2.D0(tws.systemTimeConfig, "DateTimeFormat", "YYYYMMDDWhhmmss");
        } else if (i == 0) {
            l_2.D0(tws.systemTimeConfig, "DateTimeFormat", "DDMMYYYYWhhmmss");
        } else if (i == 1) {
            l_2.D0(tws.systemTimeConfig, "DateTimeFormat", "MMDDYYYYWhhmmss");
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
