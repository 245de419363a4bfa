/*
 * Removes a device shared from another account. It reads the share id from the device config and
 * passes it with the device id to deleteDevice. On code 200 it resyncs the device list and
 * connections before the UI thread shows the outcome.
 */
package v4;

import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Activity.ShareDevice.Gran_SharedFromDetailActivity;

import org.json.JSONException;

import app.device.DeviceManager;

public final class SharedFromRemover implements Runnable {
    public final Gran_SharedFromDetailActivity activity;

    public SharedFromRemover(Gran_SharedFromDetailActivity act) {
        this.activity = act;
    }

    @Override
    public final void run() {
        String did = null;
        try {
            // If "id" is missing, the exception is logged and did stays null, but it is still
            // passed to deleteDevice.
            did = this.activity.deviceInfo.config.getString("id");
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        String safeId = this.activity.deviceInfo.deviceId;
        DeviceManager dm = DeviceManager.instance;
        final int result = dm.registry.deleteDevice(did, safeId);
        if (result == 200) {
            dm.registry.syncDeviceList();
            dm.refreshConnections(false);
        }

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.mDialog.dismiss();
                // On 200 a fixed message is shown and the screen closes; any other code is turned
                // into text by errorMessage.
                if (result == 200) {
                    activity.showMessage(activity.m_context, R.string.share_from_removed);
                    activity.finish();
                } else {
                    DeviceManager dm = DeviceManager.instance;
                    String msg = dm.registry.errorMessage(result, false);
                    activity.showMessage(activity.m_context, msg);
                }
            }
        });
    }
};
