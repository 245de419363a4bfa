/*
 * Sets the schedule Mode from a list row, then refreshes the view.
 */
package app.settings.callbacks;

import app.clock.ConfigBase;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_SystemSettingActivity;

import java.util.Objects;

public final class RecordModeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_SystemSettingActivity activity;

    public RecordModeListener(Gran_SystemSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        ConfigBase settings = this.activity.settings;
        // A null settings object throws NullPointerException before anything is written.
        Objects.requireNonNull(settings);
        // The rows map in the reverse order of these checks: 0 is "everyweek", 1 is "everyday" and
        // 2 is "once". Any other index writes nothing, but refreshView still runs.
        if (index == 2) {
            androidx.appcompat.widget.l_2.D0(settings.json, "Mode", "once");
        } else if (index == 1) {
            androidx.appcompat.widget.l_2.D0(settings.json, "Mode", "everyday");
        } else if (index == 0) {
            androidx.appcompat.widget.l_2.D0(settings.json, "Mode", "everyweek");
        }
        this.activity.refreshView();
    }
}
