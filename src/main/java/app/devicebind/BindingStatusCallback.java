/*
 * Routes the binding-status reply for a device during binding. On status 200 the integer result
 * picks the next step. A result of 1 or 2 queries the device's host and forwards that reply. A
 * result of 3 fetches the device encrypts through BindingEncryptCallback. A result of 4, or any
 * other value, posts a failure text. A non-200 reply posts the device-online failure.
 */
package app.devicebind;

import android.os.Message;

import com.zaltatia.ipc.Activity.Add.Gran_BindingDeviceActivity;
import com.zaltatia.ipc.R;

import java.util.Locale;

import app.device.DeviceManager;
import app.device.DeviceManager2;

public final class BindingStatusCallback implements DeviceManager2.Callback {
    public final Gran_BindingDeviceActivity activity;
    public final String deviceId;

    @Override
    public void onResult(int status, Object result) {
        // The result is unboxed before the status is checked, so every reply must carry an
        // Integer.
        int bindingStatus = (Integer) result;
        if (status == 200) {
            if (bindingStatus == 1 || bindingStatus == 2) {
                // The host reply is forwarded unchanged as message 110, with its status in arg1
                // and its result in obj, for the activity's handler to act on.
                DeviceManager2.INSTANCE.queryHost(deviceId, new DeviceManager2.Callback() {
                    @Override
                    public void onResult(int status, Object result) {
                        Message message = new Message();
                        message.what = 110;
                        message.arg1 = status;
                        message.obj = result;
                        activity.mUIHandler.sendMessage(message);
                    }
                });
            } else if (bindingStatus == 3) {
                DeviceManager.instance.registry.queryDeviceEncrypt(this.deviceId, new BindingEncryptCallback(activity, deviceId));
            } else if (bindingStatus == 4) {
                Message message = new Message();
                message.what = 112;
                message.obj = "主人再次添加设备吗？不可能吧？";
                message.arg2 = 1;
                this.activity.mUIHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 112;
                // Unknown codes are shown with their value, e.g. code 5 ends the text with
                // status=5.
                message.obj = String.format(Locale.ENGLISH, "未知错误:status=%d", bindingStatus);
                message.arg2 = 1;
                this.activity.mUIHandler.sendMessage(message);
            }
        } else {
            Message message = new Message();
            message.what = 112;
            message.obj = this.activity.getString(R.string.str_waiting_device_online_failed);
            message.arg2 = 1;
            this.activity.mUIHandler.sendMessage(message);
        }

    }

    public BindingStatusCallback(Gran_BindingDeviceActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }
}
