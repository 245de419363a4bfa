/*
 * Looks up the chosen server in timeSettings.ntpServers by index and passes it as ServerName in
 * the time sync config before refreshing the list.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.TimeSettings;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;

public final class ServerNameListener implements ListDialog.ItemSelectedCallback {
    public final Gran_TimeSettingActivity activity;

    public ServerNameListener(Gran_TimeSettingActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemSelected(int i) {
        TimeSettings timeSettings = this.activity.timeSettings;
        // ntpServers must share the dialog's row order.
        String name = timeSettings.ntpServers.get(i);
        l_2.D0(timeSettings.timeSyncConfig, "ServerName", name);
        this.activity.adapter.notifyDataSetChanged();
    }
}
