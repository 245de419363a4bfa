/*
 * Base for events handled only on the worker looper; main dispatch throws
 * UnsupportedOperationException.
 */
package app.event2;

public abstract class WorkerEvent extends LooperDispatcher {
    public abstract String getEventName();

    @Override
    public final void onMain(Object... objArr) {
        throw new UnsupportedOperationException();
    }
}
