/*
 * Receives the captcha dialog's result on the unbind-device screen. Result 1 sends an SMS code of
 * type 5 with the entered captcha on a worker thread. On 200 the UI thread labels the code button
 * 180 s and disables it, starts the timer, closes the captcha dialog and shows a confirmation; any
 * other code shows the mapped error. Other results only reload the captcha image.
 */
package app.account;

import app.device.DeviceManager2;
import app.dialog.CaptchaDialog;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Login.Gran_UnbindDeviceActivity;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;

public final class UnbindCodeCallback implements CaptchaDialog.CaptchaResultListener {
    public final Gran_UnbindDeviceActivity activity;
    public final String phone;

    public UnbindCodeCallback(Gran_UnbindDeviceActivity unbindActivity, String account) {
        this.activity = unbindActivity;
        this.phone = account;
    }

    @Override // app.dialog.CaptchaDialog.CaptchaResultListener
    public final void onResult(int result, final String captcha) {
        if (result == 1) {
            new Thread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    UnbindCodeCallback callback = UnbindCodeCallback.this;
                    // Reset before the request, so the counter starts from zero whatever the
                    // outcome.
                    callback.activity.elapsedSeconds = 0;
                    // Type 5 is fixed here, while registration picks 1 or 2 from the register
                    // mode.
                    final int resultCode = DeviceManager2.INSTANCE.sendSmsCode(callback.phone, captcha, 5);
                    UnbindCodeCallback.this.activity.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            // codeEdit is cast to the custom edit view to reach updateCodeButton,
                            // so the binding must hold that view type, or the cast throws.
                            if (resultCode == 200) {
                                ((Gran_CustomEditTextView) UnbindCodeCallback.this.activity.binding.codeEdit).updateCodeButton("180 s", false);
                                UnbindCodeCallback.this.activity.startTimer(1000);
                                // Closed only on success, so after a failure the captcha dialog
                                // stays open for another try.
                                UnbindCodeCallback.this.activity.captchaDialog.dismiss();
                                Gran_UnbindDeviceActivity unbindActivity = UnbindCodeCallback.this.activity;
                                unbindActivity.showMessage(unbindActivity.m_context, unbindActivity.getString(2131820907));
                                return;
                            }
                            BaseActivity baseActivity = UnbindCodeCallback.this.activity;
                            // true is passed as on the registration SMS path; the e-mail send
                            // paths pass false.
                            baseActivity.showMessage(baseActivity.m_context, DeviceManager2.INSTANCE.errorMessage(resultCode, true));
                        }
                    });
                }
            }).start();
        } else {
            // reload the captcha image
            new Thread(new UnbindLoadCaptchaTask(this.activity)).start();
        }
    }
}
