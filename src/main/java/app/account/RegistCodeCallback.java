/*
 * Receives the captcha dialog's result on the registration screen. Result 1 sends an SMS code on a
 * worker thread, using the entered captcha. On 200 the UI thread labels the code button 180 s and
 * disables it, starts the timer, closes the captcha dialog and shows a confirmation; any other
 * code shows the mapped error. Other results only reload the captcha image.
 */
package app.account;

import app.device.DeviceManager2;
import app.dialog.CaptchaDialog;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Login.Gran_RegistAccountActivity;

public final class RegistCodeCallback implements CaptchaDialog.CaptchaResultListener {
    public final Gran_RegistAccountActivity activity;
    public final String phone;

    public RegistCodeCallback(Gran_RegistAccountActivity registActivity, String account) {
        this.activity = registActivity;
        this.phone = account;
    }

    @Override // app.dialog.CaptchaDialog.CaptchaResultListener
    public final void onResult(int result, final String captcha) {
        if (result == 1) {
            new Thread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    int mode = Gran_RegistAccountActivity.registerMode;
                    // Modes 2 and 4 ask for code type 2 and every other mode for type 1; for
                    // example mode 3 gives 1 and mode 4 gives 2.
                    int codeType = mode != 2 && mode != 4 ? 1 : 2;
                    RegistCodeCallback callback = RegistCodeCallback.this;
                    // The elapsed counter is reset before the request, so it is zero whatever the
                    // outcome.
                    callback.activity.elapsedSeconds = 0;
                    final int resultCode = DeviceManager2.INSTANCE.sendSmsCode(callback.phone, captcha, codeType);
                    RegistCodeCallback.this.activity.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            if (resultCode == 200) {
                                RegistCodeCallback.this.activity.binding.secondEditText.updateCodeButton("180 s", false);
                                RegistCodeCallback.this.activity.startTimer(1000);
                                // The captcha dialog closes only on success, so after a failure it
                                // stays open for another captcha.
                                RegistCodeCallback.this.activity.captchaDialog.dismiss();
                                Gran_RegistAccountActivity registActivity = RegistCodeCallback.this.activity;
                                registActivity.showMessage(registActivity.m_context, registActivity.getString(2131820907));
                                return;
                            }
                            BaseActivity baseActivity = RegistCodeCallback.this.activity;
                            // errorMessage gets true on this SMS path; the e-mail code paths pass
                            // false.
                            baseActivity.showMessage(baseActivity.m_context, DeviceManager2.INSTANCE.errorMessage(resultCode, true));
                        }
                    });
                }
            }).start();
        } else {
            // reload the captcha image
            new Thread(new LoadCaptchaTask(this.activity)).start();
        }
    }
}
