/*
 * Base for events handled only on the main looper; worker dispatch throws
 * UnsupportedOperationException.
 */
package app.event2;

public abstract class MainEventBase extends LooperDispatcher {
    @Override
    public final void onWorker(Object... objArr) {
        throw new UnsupportedOperationException();
    }
}
