/*
 * Runs on the worker looper: the second payload element is the key code, and codes 10 and 13 first
 * trigger the key controller's special-key hook.
 */
package app.event2;

import q5.KeyController;

public abstract class KeyCodeEvent extends WorkerEvent {
    public abstract void onKeyCode(int i);

    @Override
    public final void onWorker(Object... objArr) {
        ((Integer) objArr[0]).intValue();
        int intValue = ((Integer) objArr[1]).intValue();
        if (intValue == 10 || intValue == 13) {
            KeyController.getInstance(null).onSpecialKey();
        }
        onKeyCode(intValue);
    }

    @Override
    public final String getEventName() {
        return KeyCodeEvent.class.getSimpleName();
    }
}
