/*
 * Reboots the device remotely when the confirmation dialog's button at index 1 is clicked.
 */
package app.settings.callbacks;

import com.welteren.gcd10000.core.global.DevicesManage;
import app.dialog.IndexClickListener;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;

public final class DeviceRebootClickListener implements IndexClickListener {
    public final Gran_DeviceSettingActivity activity;

    public DeviceRebootClickListener(Gran_DeviceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void didClickedIndex(int i) {
        if (i == 1) {
            BaseActivity baseActivity = this.activity;
            // A progress dialog is shown before the request, and nothing in this listener
            // dismisses it. Any index other than 1 does nothing.
            baseActivity.mDialog.showMessage(baseActivity.m_context, null);
            DevicesManage.getInstance().remoteReboot(this.activity.device.deviceId);
        }
    }
}
