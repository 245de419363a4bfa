/*
 * Changes the account password through the safe/user-modify-password endpoint on a worker thread,
 * then posts to the UI thread to dismiss mDialog and report. A non-200 code shows the text that
 * DeviceManager2.errorMessage gives for it. A code of 200 shows a non-cancelable dialog, and its
 * button logs out, sets result 1001 and finishes the activity.
 */
package app.account;

import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.dialog.IndexClickListener;
import app.util.AppUtil;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Login.Gran_ModifyUserPwdActivity;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModifyPasswordTask implements Runnable {
    public final Gran_ModifyUserPwdActivity activity;
    public final String newPassword;
    public final String oldPassword;

    public ModifyPasswordTask(Gran_ModifyUserPwdActivity modifyActivity, String oldPwd, String newPwd) {
        this.activity = modifyActivity;
        this.oldPassword = oldPwd;
        this.newPassword = newPwd;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DeviceManager2 deviceManager2 = DeviceManager2.INSTANCE;
        String oldPwd = this.oldPassword;
        String newPwd = this.newPassword;
        // The token is refreshed before the request is built, as in the delete-account call, which
        // also posts to a safe/ path with the flag true.
        deviceManager2.refreshToken();
        Logger.info("P6SServerCenter", "will modify password");
        JSONObject request = new JSONObject();
        try {
            request.put("pwd", oldPwd);
            // The new password goes out twice, as npwd and under the confirmation key, so both
            // hold the same value.
            request.put("npwd", newPwd);
            request.put("confirepwd", newPwd);
            request.put("sn", deviceManager2.serialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject response = deviceManager2.sendJsonRequest("/api/mgr/lite/v1/safe/user-modify-password", true, request);
        // Stays -1 when the response is null or has no integer code, and -1 is then passed to
        // errorMessage.
        int code = -1;
        if (response != null) {
            try {
                code = response.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Copied to a final local so the UI-thread runnable can capture it.
        final int resultCode = code;
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // Dismissed on both outcomes, before either the error message or the success
                // dialog appears.
                ModifyPasswordTask.this.activity.mDialog.dismiss();
                if (resultCode != 200) {
                    BaseActivity baseActivity = ModifyPasswordTask.this.activity;
                    baseActivity.showMessage(baseActivity.m_context, DeviceManager2.INSTANCE.errorMessage(resultCode, false));
                    return;
                }
                Gran_ModifyUserPwdActivity modifyActivity = ModifyPasswordTask.this.activity;
                AppUtil.showNonCancelableDialog(modifyActivity.m_context, modifyActivity.getString(2131821452), ModifyPasswordTask.this.activity.getString(2131820946), new IndexClickListener() {
                    // Runs for any index, so every button of the success dialog leads to logout
                    // and finish.
                    @Override // app.dialog.IndexClickListener
                    public final void didClickedIndex(int index) {
                        // the password changed, so the session is dropped
                        DeviceManager.instance.logout();
                        // 1001 is set as the activity result before finish closes the screen.
                        ModifyPasswordTask.this.activity.setResult(1001);
                        ModifyPasswordTask.this.activity.finish();
                    }
                });
            }
        });
    }
}
