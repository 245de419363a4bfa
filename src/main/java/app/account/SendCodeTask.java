/*
 * Requests a verification code for the given account through sendEmailCode on a worker thread. It
 * then posts to the UI thread to dismiss mDialog. On 200 it focuses the code field, labels the
 * code button 180 s and disables it, starts the timer and confirms. Any other code shows the
 * mapped error.
 */
package app.account;

import app.device.DeviceManager2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Login.Gran_RegistAccountActivity;

public final class SendCodeTask implements Runnable {
    public final Gran_RegistAccountActivity activity;
    public final String phone;

    public SendCodeTask(Gran_RegistAccountActivity registActivity, String account) {
        this.activity = registActivity;
        this.phone = account;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = Gran_RegistAccountActivity.registerMode;
        // Modes 2 and 4 map to code type 2 and all other modes to 1, the same rule
        // RegistCodeCallback uses for SMS codes.
        int codeType = mode != 2 && mode != 4 ? 1 : 2;
        final int resultCode = DeviceManager2.INSTANCE.sendEmailCode(this.phone, codeType);
        Gran_RegistAccountActivity registActivity = this.activity;
        // Reset on the worker thread before the UI runnable is posted, so the counter is zero when
        // startTimer runs.
        registActivity.elapsedSeconds = 0;
        registActivity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                SendCodeTask.this.activity.mDialog.dismiss();
                if (resultCode == 200) {
                    // Focus moves to the code field only on success.
                    SendCodeTask.this.activity.binding.secondEditText.setFocous(true);
                    SendCodeTask.this.activity.binding.secondEditText.updateCodeButton("180 s", false);
                    SendCodeTask.this.activity.startTimer(1000);
                    Gran_RegistAccountActivity current = SendCodeTask.this.activity;
                    current.showMessage(current.m_context, current.getString(2131820906));
                    return;
                }
                BaseActivity baseActivity = SendCodeTask.this.activity;
                baseActivity.showMessage(baseActivity.m_context, DeviceManager2.INSTANCE.errorMessage(resultCode, false));
            }
        });
    }
}
