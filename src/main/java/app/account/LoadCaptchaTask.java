/*
 * Fetches a captcha bitmap and stores it in the registration activity's static captchaImage field.
 * When the fetch returns null, a bitmap decoded from a bundled resource is stored instead.
 */
package app.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.device.DeviceManager2;

import com.zaltatia.ipc.Activity.Login.Gran_RegistAccountActivity;

public final class LoadCaptchaTask implements Runnable {
    public final Gran_RegistAccountActivity activity;

    public LoadCaptchaTask(Gran_RegistAccountActivity registActivity) {
        this.activity = registActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bitmap bitmap = DeviceManager2.INSTANCE.fetchImageCode();
        Gran_RegistAccountActivity registActivity = this.activity;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(registActivity.getResources(), 2131624181);
        }
        // Only the field is written; no view is updated here.
        Gran_RegistAccountActivity.captchaImage = bitmap;
    }
}
