/*
 * Sets the time settings Mode from a two-row list, then redraws the list.
 */
package app.settings.callbacks;

import app.dialog.ListDialog;
import app.clock.TimeSettings;
import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;

public final class TimeModeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_TimeSettingActivity activity;

    public TimeModeListener(Gran_TimeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        TimeSettings timeSettings = this.activity.timeSettings;
        // Only index 0 gives "week". Every other index, even one out of range, gives "date".
        String mode = index == 0 ? "week" : "date";
        androidx.appcompat.widget.l_2.D0(timeSettings.json, "Mode", mode);
        this.activity.adapter.notifyDataSetChanged();
    }
}
