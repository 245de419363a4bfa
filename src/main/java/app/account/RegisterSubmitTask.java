/*
 * Registers the static default account on a worker thread and, if that succeeds, logs in and syncs
 * the device list. Accounts containing '@' post account, emailCode, pwd twice and source "2" to
 * user-enroll-email. Other accounts post phone, code and password to user-enroll. Both requests
 * add the serial number and, when a server region is stored, its codes. The UI handler gets
 * message 2 on full success, 1 if login or sync fails, and 3 with the code if registration fails.
 */
package app.account;

import android.os.Message;

import app.device.DeviceManager2;
import app.util.DeviceStore;

import com.zaltatia.ipc.Activity.Login.Gran_RegistAccountActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterSubmitTask implements Runnable {
    public final Gran_RegistAccountActivity activity;
    public final String code;
    public final String password;

    public RegisterSubmitTask(Gran_RegistAccountActivity registActivity, String pwd, String verifyCode) {
        this.activity = registActivity;
        this.password = pwd;
        this.code = verifyCode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final DeviceManager2 deviceManager2 = DeviceManager2.INSTANCE;
        String account = Gran_RegistAccountActivity.defaultAccount;
        String pwd = this.password;
        String verifyCode = this.code;
        // Remains -1 if there is no response or no integer code, which ends in message 3 with arg1
        // = -1.
        int resultCode = -1;
        // accounts containing '@' register by e-mail, all others by phone
        if (account.contains("@")) {
            JSONObject request = new JSONObject();
            try {
                request.put("account", account);
                request.put("emailCode", verifyCode);
                request.put("pwd", pwd);
                request.put("confirmPwd", pwd);
                request.put("source", "2");
                request.put("sn", deviceManager2.serialNumber);
                // A null region just leaves the country field out. A region without countryCode
                // throws JSONException, which is caught below, so the request is still sent with
                // the fields already added.
                JSONObject region = DeviceStore.getServerRegion(deviceManager2.context);
                if (region != null) {
                    request.put("country", region.getString("countryCode"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject response = deviceManager2.sendJsonRequest("/api/mgr/lite/v1/user-enroll-email", false, request);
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
                request.put("password", pwd);
                request.put("sn", deviceManager2.serialNumber);
                JSONObject region = DeviceStore.getServerRegion(deviceManager2.context);
                if (region != null) {
                    // areaCode is read first, so if it is missing, neither areaCode nor country is
                    // added.
                    request.put("areaCode", region.getString("areaCode"));
                    request.put("country", region.getString("countryCode"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject response = deviceManager2.sendJsonRequest("/api/mgr/lite/v1/user-enroll", false, request);
            if (response != null) {
                try {
                    resultCode = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (resultCode == 200) {
            // Registration alone does not give message 2: a login with the same account and
            // password must also return 200, or message 1 is sent with no code.
            if (deviceManager2.login(Gran_RegistAccountActivity.defaultAccount, this.password) != 200) {
                this.activity.mUIHandler.sendEmptyMessage(1);
                return;
            }
            // The sync runs only after a successful login.
            final int syncDeviceList = deviceManager2.syncDeviceList();
            if (syncDeviceList == 200) {
                Message message = new Message();
                message.what = 2;
                message.arg1 = syncDeviceList;
                message.obj = Gran_RegistAccountActivity.defaultAccount + "&&&&" + this.password;
                this.activity.mUIHandler.sendMessage(message);
                return;
            }
            // A failed sync sends the same message 1 as a failed login, with no code attached.
            this.activity.mUIHandler.sendEmptyMessage(1);
            return;
        }
        Message failMessage = new Message();
        failMessage.what = 3;
        failMessage.arg1 = resultCode;
        failMessage.obj = Gran_RegistAccountActivity.defaultAccount;
        this.activity.mUIHandler.sendMessage(failMessage);
    }
}
