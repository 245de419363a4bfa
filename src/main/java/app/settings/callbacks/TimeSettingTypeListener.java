/*
 * Applies a chosen sync type by storing the row index in syncType and rebuilding the rows.
 */
package app.settings.callbacks;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;
import com.zaltatia.ipc.R;

public final class TimeSettingTypeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_TimeSettingActivity activity;

    public TimeSettingTypeListener(Gran_TimeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        // Type 1 is refused while timeSettings.enabled is true. syncType then stays unchanged
        // and the view is not redrawn.
        if (index == 1 && this.activity.timeSettings.enabled) {
            Gran_TimeSettingActivity gran_TimeSettingActivity = this.activity;
            gran_TimeSettingActivity.showMessage(gran_TimeSettingActivity.m_context, R.string.time_setting_needs_less_drift);
        } else {
            Gran_TimeSettingActivity gran_TimeSettingActivity2 = this.activity;
            // The row index is stored as it is, and syncType is set before rebuildItems runs.
            gran_TimeSettingActivity2.syncType = index;
            gran_TimeSettingActivity2.rebuildItems();
        }
    }
}
