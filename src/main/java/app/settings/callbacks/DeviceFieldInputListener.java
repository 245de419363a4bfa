/*
 * Applies a value typed into an input dialog to the device's registry entry, then disconnects the
 * device. In remote mode this runs on a worker thread behind a progress dialog. The UI thread then
 * redraws the list and dismisses the dialog. Otherwise both steps run at once on the calling
 * thread.
 */
package app.settings.callbacks;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.dialog.InputDialog;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;

public final class DeviceFieldInputListener implements InputDialog.InputCallback {
    public final Gran_DeviceSettingActivity activity;

    public DeviceFieldInputListener(Gran_DeviceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConfirm(int index, final String value) {
        // Index 0 returns true without touching the device. Any other index goes on, and an empty
        // value is not rejected here.
        if (index == 0) {
            return true;
        }
        DeviceManager instance = DeviceManager.instance;
        DeviceManager2 registry = instance.registry;
        if (registry.remoteMode) {
            BaseActivity baseActivity = this.activity;
            baseActivity.mDialog.showMessage(baseActivity.m_context, null);
            // onConfirm returns true as soon as this thread starts, before modifyDevice or the
            // disconnect has run.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    DeviceManager instance = DeviceManager.instance;
                    DeviceManager2 registry = instance.registry;
                    DeviceInfo deviceInfo = DeviceFieldInputListener.this.activity.device;
                    // value goes in the second argument, the slot DeviceNameInputListener fills
                    // with device.password. Alias, username and deviceId are passed back
                    // unchanged.
                    registry.modifyDevice(deviceInfo.alias, value, deviceInfo.username, deviceInfo.deviceId);
                    instance.disconnectDevice2(DeviceFieldInputListener.this.activity.device.deviceId);
                    // The list and the dialog belong to the activity's views, so this step is
                    // posted back to the UI thread.
                    DeviceFieldInputListener.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            DeviceFieldInputListener.this.activity.adapter.notifyDataSetChanged();
                            DeviceFieldInputListener.this.activity.mDialog.dismiss();
                        }
                    });
                }
            }).start();
        } else {
            DeviceInfo deviceInfo = this.activity.device;
            registry.modifyDevice(deviceInfo.alias, value, deviceInfo.username, deviceInfo.deviceId);
            instance.disconnectDevice2(this.activity.device.deviceId);
        }
        return true;
    }
}
