/*
 * On a click at index 1, shows a progress dialog and starts a DeviceUnbindTask thread, which
 * removes the device and dismisses the dialog.
 */
package app.settings.callbacks;

import app.dialog.IndexClickListener;
import app.device.DeviceInfo;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;

public final class DeviceResetClickListener implements IndexClickListener {
    public final Gran_DeviceSettingActivity activity;

    public DeviceResetClickListener(Gran_DeviceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void didClickedIndex(int i) {
        if (i == 1) {
            Gran_DeviceSettingActivity activity = this.activity;
            // The device is taken at click time and handed to the task. Other indices do nothing.
            DeviceInfo deviceInfo = activity.device;
            activity.mDialog.showMessage(activity.m_context, null);
            new Thread(new DeviceUnbindTask(activity, deviceInfo)).start();
        }
    }
}
