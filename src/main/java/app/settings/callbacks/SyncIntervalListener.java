/*
 * Passes the row index plus one as TimeSyncInterval in the time sync config, then refreshes the
 * list.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;

public final class SyncIntervalListener implements ListDialog.ItemSelectedCallback {
    public final Gran_TimeSettingActivity activity;

    public SyncIntervalListener(Gran_TimeSettingActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemSelected(int i) {
        // Rows are offset by one: row 0 gives 1, row 3 gives 4.
        l_2.D0(this.activity.timeSettings.timeSyncConfig, "TimeSyncInterval", i + 1);
        this.activity.adapter.notifyDataSetChanged();
    }
}
