/*
 * Dispatches Object-array payloads to subclass callbacks on one of two threads. The worker handler
 * uses the looper of the constructing thread and the main handler uses the application main
 * looper. Both handlers share this object as their callback, so handleMessage tells them apart
 * only by the message code.
 */
package app.event2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class LooperDispatcher implements Handler.Callback {
    public Handler mainHandler;
    public Handler workerHandler;

    public abstract void onMain(Object... objArr);

    public abstract void onWorker(Object... objArr);

    @Override
    public final boolean handleMessage(Message msg) {
        Object[] objArr = (Object[]) msg.obj;
        switch (msg.what) {
            case 1:
                // Code 1 is the worker-thread path used by sendToWorker.
                onWorker(objArr);
                return true;
            case 2:
                onMain(objArr);
                return true;
            default:
                // Unknown codes are still reported as handled, so the handler does no further
                // processing of them.
                return true;
        }
    }

    public LooperDispatcher() {
        // Construction needs a Looper on the current thread; without one this throws
        // IllegalStateException.
        if (Looper.myLooper() == null) {
            throw new IllegalStateException();
        }
        this.workerHandler = new Handler(Looper.myLooper(), this);
        this.mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    public final void sendToWorker(Object... objArr) {
        this.workerHandler.obtainMessage(1, objArr).sendToTarget();
    }

    public final void sendToMain(Object... objArr) {
        this.mainHandler.obtainMessage(2, objArr).sendToTarget();
    }
}
