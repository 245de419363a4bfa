/*
 * Renames the device from an input dialog and rejects an empty name. In remote mode modifyDevice
 * runs on a worker thread behind a progress dialog, and the UI thread then redraws the list and
 * dismisses the dialog. Otherwise the change and the redraw happen at once on the calling thread.
 */
package app.settings.callbacks;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.dialog.InputDialog;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;
import com.zaltatia.ipc.R;

public final class DeviceNameInputListener implements InputDialog.InputCallback {
    public final Gran_DeviceSettingActivity activity;

    public DeviceNameInputListener(Gran_DeviceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConfirm(int index, final String name) {
        // Index 0 returns true and changes nothing.
        if (index == 0) {
            return true;
        }
        // An empty name shows a message and returns false. A name made only of spaces is not empty
        // and passes.
        if (name.isEmpty()) {
            Gran_DeviceSettingActivity activity = this.activity;
            activity.showMessage(activity.m_context, R.string.device_name_null);
            return false;
        }
        DeviceManager2 registry = DeviceManager.instance.registry;
        if (registry.remoteMode) {
            BaseActivity baseActivity = this.activity;
            baseActivity.mDialog.showMessage(baseActivity.m_context, null);
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    DeviceManager2 registry = DeviceManager.instance.registry;
                    String str = name;
                    // The device is read when the thread runs, not when the user confirmed. Only
                    // the name is captured up front.
                    DeviceInfo deviceInfo = DeviceNameInputListener.this.activity.device;
                    // Only the first argument changes. Password, username and deviceId are passed
                    // back as they are.
                    registry.modifyDevice(str, deviceInfo.password, deviceInfo.username, deviceInfo.deviceId);
                    DeviceNameInputListener.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            DeviceNameInputListener.this.activity.adapter.notifyDataSetChanged();
                            DeviceNameInputListener.this.activity.mDialog.dismiss();
                        }
                    });
                }
            }).start();
        } else {
            DeviceInfo deviceInfo = this.activity.device;
            registry.modifyDevice(name, deviceInfo.password, deviceInfo.username, deviceInfo.deviceId);
            this.activity.adapter.notifyDataSetChanged();
        }
        return true;
    }
}
