/*
 * Requests a verification code of fixed type 5 for the given account through sendEmailCode on a
 * worker thread. It then posts to the UI thread to dismiss mDialog. On 200 it focuses the code
 * field, labels the code button 180 s and disables it, starts the timer and confirms. Any other
 * code shows the mapped error.
 */
package app.account;

import app.device.DeviceManager2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Login.Gran_UnbindDeviceActivity;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;

public final class UnbindSendCodeTask implements Runnable {
    public final Gran_UnbindDeviceActivity activity;
    public final String phone;

    public UnbindSendCodeTask(Gran_UnbindDeviceActivity unbindActivity, String account) {
        this.activity = unbindActivity;
        this.phone = account;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Type 5 matches the SMS request in UnbindCodeCallback; the registration task picks 1 or 2
        // instead.
        final int resultCode = DeviceManager2.INSTANCE.sendEmailCode(this.phone, 5);
        Gran_UnbindDeviceActivity unbindActivity = this.activity;
        // Reset on the worker thread before the UI runnable is posted, so it is zero when
        // startTimer runs.
        unbindActivity.elapsedSeconds = 0;
        unbindActivity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // Dismissed on both outcomes, before either message is shown.
                UnbindSendCodeTask.this.activity.mDialog.dismiss();
                // codeEdit is cast to the custom edit view for the focus and button calls, so the
                // binding must hold that type.
                if (resultCode == 200) {
                    ((Gran_CustomEditTextView) UnbindSendCodeTask.this.activity.binding.codeEdit).setFocous(true);
                    ((Gran_CustomEditTextView) UnbindSendCodeTask.this.activity.binding.codeEdit).updateCodeButton("180 s", false);
                    UnbindSendCodeTask.this.activity.startTimer(1000);
                    Gran_UnbindDeviceActivity current = UnbindSendCodeTask.this.activity;
                    current.showMessage(current.m_context, current.getString(2131820906));
                    return;
                }
                BaseActivity baseActivity = UnbindSendCodeTask.this.activity;
                // errorMessage gets false here, as on the other e-mail code path.
                baseActivity.showMessage(baseActivity.m_context, DeviceManager2.INSTANCE.errorMessage(resultCode, false));
            }
        });
    }
}
