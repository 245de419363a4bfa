/*
 * Removes a device on a worker thread and reports the outcome on the UI thread. In remote mode,
 * deleteDevice in the registry returns an HTTP status. In local mode the device is removed locally
 * and the result counts as HTTP 200. On 200 the activity shows success, returns the device id and
 * channel count with result code 1, and goes back; any other status shows an error.
 */
package app.settings.callbacks;

import android.content.Intent;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;
import com.zaltatia.ipc.R;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceUnbindTask implements Runnable {
    public final Gran_DeviceSettingActivity activity;
    public final DeviceInfo deviceInfo;

    public DeviceUnbindTask(Gran_DeviceSettingActivity activity, DeviceInfo deviceInfo) {
        this.activity = activity;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void run() {
        int http_code;
        DeviceManager2 registry = DeviceManager.instance.registry;
        if (registry.remoteMode) {
            JSONObject config = this.deviceInfo.config;
            try {
                // The config must hold an "id" string. If it does not, getString throws, the
                // status becomes -1, and the error message is shown.
                http_code = registry.deleteDevice(config.getString("id"), this.deviceInfo.deviceId);
            } catch (JSONException e) {
                e.printStackTrace();
                http_code = -1;
            }
        } else {
            registry.removeLocalDevice(deviceInfo.deviceId);
            http_code = HttpURLConnection.HTTP_OK;
        }
        // Copied to a final local so that the anonymous Runnable can capture it.
        final int result = http_code;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The progress dialog is dismissed first, whichever outcome follows.
                DeviceUnbindTask.this.activity.mDialog.dismiss();
                if (result == HttpURLConnection.HTTP_OK) {
                    BaseActivity baseActivity = DeviceUnbindTask.this.activity;
                    baseActivity.showMessage(baseActivity.m_context, R.string.delete_OK);
                    Intent intent = new Intent();
                    // These extras come from activity.device, not from the deviceInfo given to the
                    // constructor.
                    intent.putExtra("devid", DeviceUnbindTask.this.activity.device.deviceId);
                    intent.putExtra("channelNum", DeviceUnbindTask.this.activity.device.channelNumber);
                    DeviceUnbindTask.this.activity.setResult(1, intent);
                    DeviceUnbindTask.this.activity.willReturnBack();
                    return;
                }
                BaseActivity baseActivity = DeviceUnbindTask.this.activity;
                baseActivity.showMessage(baseActivity.m_context, R.string.delete_error);
            }
        });
    }
}
