/*
 * Background task that fetches a captcha bitmap through DeviceManager2 and substitutes a bundled
 * image when the fetch returns null. It stores the result on the dialog and sends it to the
 * dialog's handler as a what-1 message for display.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import app.R;
import app.device.DeviceManager2;

public final class CaptchaLoader implements Runnable {

    public CaptchaLoader(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    public final CaptchaDialog dialog;
    public void run() {
        Bitmap bitmap = DeviceManager2.INSTANCE.fetchImageCode();
        dialog.captcha = bitmap!=null? bitmap : BitmapFactory.decodeResource(dialog.context.getResources(), R.mipmap.icon_caliging);
        Message message = new Message();
        message.what = 1;
        message.obj = dialog.captcha;
        dialog.handler.sendMessage(message);
    }

}
