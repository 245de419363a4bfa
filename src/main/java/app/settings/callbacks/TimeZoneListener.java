/*
 * Stores a time difference in seconds from the chosen zone row, then redraws the list.
 */
package app.settings.callbacks;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;

public final class TimeZoneListener implements ListDialog.ItemSelectedCallback {
    public final Gran_TimeSettingActivity activity;

    public TimeZoneListener(Gran_TimeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        // Row i gives (i + 1) * 3600, so row 0 is 3600 and row 7 is 28800.
        androidx.appcompat.widget.l_2.D0(this.activity.timeSettings.json, "TimeDifference", (index + 1) * 3600);
        this.activity.adapter.notifyDataSetChanged();
    }
}
