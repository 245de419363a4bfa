/*
 * Reacts to the upgrade dialog closing. When its state is 3 the device is disconnected and the
 * screen is left, and in every case the activity's upgradeDialog reference is cleared.
 */
package app.settings.callbacks;

import android.content.DialogInterface;

import app.device.DeviceManager;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;

public final class DeviceSettingDismissListener implements DialogInterface.OnDismissListener {
    public final Gran_DeviceSettingActivity activity;

    public DeviceSettingDismissListener(Gran_DeviceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Gran_DeviceSettingActivity activity = this.activity;
        // upgradeDialog must still be set when this runs. Its state is read here, before it is set
        // to null below.
        if (activity.upgradeDialog.state == 3) {
            DeviceManager.instance.disconnectDevice2(activity.device.deviceId);
            this.activity.willReturnBack();
        }
        this.activity.upgradeDialog = null;
    }
}
