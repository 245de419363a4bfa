/*
 * Resets the password of the activity's static default account on a worker thread. It picks the
 * e-mail or phone reset endpoint by whether the account contains '@'. Both requests carry the
 * code, the serial number, and the new password twice, as pwd and confirmPwd. A result of 200
 * sends message 4 to the activity's UI handler. Anything else sends message 3, with the code in
 * arg1 and the account in obj.
 */
package app.account;

import android.os.Message;

import app.device.DeviceManager2;

import com.zaltatia.ipc.Activity.Login.Gran_RegistAccountActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class ForgetPasswordSubmitTask implements Runnable {
    public final Gran_RegistAccountActivity activity;
    public final String code;
    public final String password;

    public ForgetPasswordSubmitTask(Gran_RegistAccountActivity registActivity, String pwd, String verifyCode) {
        this.activity = registActivity;
        this.password = pwd;
        this.code = verifyCode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final DeviceManager2 deviceManager2 = DeviceManager2.INSTANCE;
        // defaultAccount is used without a null check, so it must be set before the task runs;
        // contains would throw on null.
        String account = Gran_RegistAccountActivity.defaultAccount;
        String pwd = this.password;
        String verifyCode = this.code;
        // Remains -1 if there is no response or no integer code, which routes to message 3 with
        // arg1 = -1.
        int resultCode = -1;
        if (account.contains("@")) {
            JSONObject request = new JSONObject();
            try {
                request.put("email", account);
                request.put("code", verifyCode);
                request.put("pwd", pwd);
                request.put("confirmPwd", pwd);
                request.put("sn", deviceManager2.serialNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passes false and has no refreshToken call before it, unlike the safe/ endpoints used
            // for delete and password change.
            JSONObject response = deviceManager2.sendJsonRequest("/api/mgr/lite/v1/user-forget-email-password", false, request);
            if (response != null) {
                try {
                    resultCode = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            JSONObject request = new JSONObject();
            try {
                request.put("phone", account);
                request.put("code", verifyCode);
                request.put("pwd", pwd);
                request.put("confirmPwd", pwd);
                request.put("sn", deviceManager2.serialNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject response = deviceManager2.sendJsonRequest("/api/mgr/lite/v1/user-forget-phone-password", false, request);
            if (response != null) {
                try {
                    resultCode = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (resultCode == 200) {
            this.activity.mUIHandler.sendEmptyMessage(4);
            return;
        }
        Message message = new Message();
        message.what = 3;
        message.arg1 = resultCode;
        // obj is read from the static field again rather than from the local copy, so it reflects
        // any change made while the request was running.
        message.obj = Gran_RegistAccountActivity.defaultAccount;
        this.activity.mUIHandler.sendMessage(message);
    }
}
