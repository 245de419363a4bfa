/*
 * Fetches a captcha bitmap and stores it in the unbind activity's captchaImage field. When the
 * fetch returns null, a bitmap decoded from a bundled resource is stored instead.
 */
package app.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.device.DeviceManager2;

import com.zaltatia.ipc.Activity.Login.Gran_UnbindDeviceActivity;

public final class UnbindLoadCaptchaTask implements Runnable {
    public final Gran_UnbindDeviceActivity activity;

    public UnbindLoadCaptchaTask(Gran_UnbindDeviceActivity unbindActivity) {
        this.activity = unbindActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bitmap bitmap = DeviceManager2.INSTANCE.fetchImageCode();
        Gran_UnbindDeviceActivity unbindActivity = this.activity;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(unbindActivity.getResources(), 2131624181);
        }
        // This is an instance field on the given activity, not the static field that
        // LoadCaptchaTask writes.
        unbindActivity.captchaImage = bitmap;
    }
}
