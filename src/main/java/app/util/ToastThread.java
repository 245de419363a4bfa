/*
 * Shows the centered crash warning toast on a fresh thread that ContextHolder starts while it
 * writes the crash log.
 */
package app.util;

import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.zaltatia.ipc.R;

public final class ToastThread extends Thread {
    public final ContextHolder crashHandler;

    @Override
    final public void run() {
        // Toast needs a Looper on the calling thread; loop() then keeps this thread alive, since
        // nothing here quits it.
        Looper.prepare();
        Toast toast = Toast.makeText(crashHandler.context, crashHandler.context.getString(R.string.CrashWarning), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Looper.loop();
    }

    public ToastThread(ContextHolder crashHandler) {
        this.crashHandler = crashHandler;
    }
}
