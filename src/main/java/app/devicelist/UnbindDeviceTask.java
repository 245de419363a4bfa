/*
 * Removes one device from the registry on a background thread, then updates the device list on the
 * UI thread. In remote mode, the config's "id" and the device id are passed to deleteDevice, and
 * its result code is used. In local mode, the device is removed locally and 200 is assumed.
 */
package app.devicelist;

import com.zaltatia.ipc.R;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;

import org.json.JSONException;

public final class UnbindDeviceTask implements Runnable {
    public final DeviceListFragment activity;
    public final DeviceInfo device;

    public UnbindDeviceTask(DeviceListFragment deviceListFragment, DeviceInfo deviceInfo) {
        this.activity = deviceListFragment;
        this.device = deviceInfo;
    }

    @Override
    public final void run() {
        int resultCode;
        DeviceManager2 dm2 = DeviceManager.instance.registry;

        if (dm2.remoteMode) {
            try {
                resultCode = dm2.deleteDevice(this.device.config.getString("id"), this.device.deviceId);
            } catch (JSONException e) {
                e.printStackTrace();
                // A config without a usable "id" value throws here, and -1 then leads to the
                // failure toast.
                resultCode = -1;
            }
        } else {
            dm2.removeLocalDevice(this.device.deviceId);
            resultCode = 200;
        }
        final int finalResultCode = resultCode;
        this.activity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                UnbindDeviceTask.this.activity.emptyState.dismiss();
                // Only 200 counts as success and refreshes the list. Any other code, including -1,
                // only shows the failure toast. The loading state is dismissed in both cases.
                if (finalResultCode == 200) {
                    UnbindDeviceTask.this.activity.refreshDevices();
                    DeviceListFragment deviceListFragment = UnbindDeviceTask.this.activity;
                    deviceListFragment.showToastById(deviceListFragment.context, R.string.device_deleted);
                } else {
                    DeviceListFragment deviceListFragment = UnbindDeviceTask.this.activity;
                    deviceListFragment.showToastById(deviceListFragment.context, R.string.failed_delete_device);
                }
            }
        });
    }
}
