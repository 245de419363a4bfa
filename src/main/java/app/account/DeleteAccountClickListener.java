/*
 * Deletes the current account when button index 1 of a dialog is pressed; any other index does
 * nothing. The code typed into the activity's second edit field is trimmed and, if it is not
 * empty, posted with the device serial number to the delete-user endpoint on a new thread. The
 * result goes to the activity's UI handler. Codes 200 and 2102 send message 5. Any other code
 * sends message 6, with the code in arg1 and the static default account in obj.
 */
package app.account;

import android.os.Message;

import app.device.DeviceManager2;
import app.dialog.IndexClickListener;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Login.Gran_RegistAccountActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteAccountClickListener implements IndexClickListener {
    public final Gran_RegistAccountActivity activity;

    public DeleteAccountClickListener(Gran_RegistAccountActivity registActivity) {
        this.activity = registActivity;
    }

    @Override // app.dialog.IndexClickListener
    public final void didClickedIndex(int index) {
        if (index == 1) {
            final String code = this.activity.binding.secondEditText.getText().trim();
            // Whitespace-only input trims to length 0, so it is rejected here with a message
            // before any dialog, thread or request is started.
            if (code.length() == 0) {
                Gran_RegistAccountActivity registActivity = this.activity;
                registActivity.showMessage(registActivity.m_context, registActivity.getString(2131820908));
                return;
            }
            BaseActivity baseActivity = this.activity;
            // mDialog is shown before the thread starts, and nothing in this listener dismisses
            // it, on either outcome.
            baseActivity.mDialog.showMessage(baseActivity.m_context, null);
            new Thread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    DeviceManager2 deviceManager2 = DeviceManager2.INSTANCE;
                    String verifyCode = code;
                    // The token is refreshed before the request is built, as ModifyPasswordTask
                    // also does before its own safe/ path call with the flag true.
                    deviceManager2.refreshToken();
                    JSONObject request = new JSONObject();
                    try {
                        request.put("code", verifyCode);
                        request.put("sn", deviceManager2.serialNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject response = deviceManager2.sendJsonRequest("/api/mgr/lite/v1/safe/delete-user", true, request);
                    // Stays -1 when the response is null or has no integer code, so those cases
                    // fall to message 6 with arg1 = -1.
                    int resultCode = -1;
                    if (response != null) {
                        try {
                            resultCode = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // 2102 is handled like a successful deletion
                    if (resultCode == 200 || resultCode == 2102) {
                        DeleteAccountClickListener.this.activity.mUIHandler.sendEmptyMessage(5);
                        return;
                    }
                    Message message = new Message();
                    message.what = 6;
                    message.arg1 = resultCode;
                    message.obj = Gran_RegistAccountActivity.defaultAccount;
                    DeleteAccountClickListener.this.activity.mUIHandler.sendMessage(message);
                }
            }).start();
        }
    }
}
