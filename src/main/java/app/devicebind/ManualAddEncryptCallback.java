/*
 * Handles the device-encrypt lookup in manual add. On status 200 it stores both encrypt strings on
 * the activity and clears restoredEncrypt. It then verifies the device with the old encrypt if
 * present, else the new one, using the activity's password and extra value. bindState becomes 7
 * for the old encrypt and 8 for the new, telling later steps which one is in use. Any other
 * outcome posts the device-online failure to the UI handler.
 */
package app.devicebind;

import android.os.Message;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Add.Gran_ManualAddActivity;
import com.zaltatia.ipc.R;

import org.json.JSONObject;

import app.device.DeviceManager2;
import util.StringBuilders;

public final class ManualAddEncryptCallback implements DeviceManager2.Callback {
    public final Gran_ManualAddActivity activity;
    public final String deviceId;

    @Override
    public void onResult(int status, Object result) {
        JSONObject encrypts = (JSONObject) result;
        if (status == 200) {
            // A JSON null or a missing key becomes a Java null, so the checks below treat both as
            // no encrypt.
            this.activity.newEncrypt = encrypts.isNull("newEncrypt") ? null : encrypts.optString("newEncrypt", null);
            this.activity.oldEncrypt = encrypts.isNull("oldEncrypt") ? null : encrypts.optString("oldEncrypt", null);
            this.activity.restoredEncrypt = null;
            if (this.activity.oldEncrypt != null) {
                this.activity.bindState = 7;
                StringBuilders.e("获取 safe/device-encrypt 成功，先用旧encrypt鉴权: ").append(this.activity.oldEncrypt);
                DevicesManage.getInstance().verificationV2(this.deviceId, activity.devicePassword, activity.deviceExtra, this.activity.oldEncrypt, "OWN");
                // Returning here skips the failure message below.
                return;
            } else if (this.activity.newEncrypt != null) {
                this.activity.bindState = 8;
                StringBuilders.e("获取 safe/device-encrypt 成功，没有旧encrypt，先用新encrypt鉴权: ").append(this.activity.newEncrypt);
                DevicesManage.getInstance().verificationV2(this.deviceId, activity.devicePassword, activity.deviceExtra, this.activity.newEncrypt, "OWN");
                return;
            }
        }
        // A failed fetch, or one that gives neither encrypt, reports the same device-online
        // failure as a failed status query.
        Message message = new Message();
        message.what = 112;
        message.obj = this.activity.getString(R.string.str_waiting_device_online_failed);
        message.arg2 = 1;
        this.activity.mUIHandler.sendMessage(message);

    }

    public ManualAddEncryptCallback(Gran_ManualAddActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }
}
