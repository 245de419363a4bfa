/*
 * Unpacks a worker-thread payload of a String and an Integer into onStringInt; wrong element types
 * throw ClassCastException.
 */
package app.event2;

public abstract class StringIntEvent extends WorkerEvent {
    public abstract void onStringInt(String str, int i);

    @Override
    public final void onWorker(Object... objArr) {
        onStringInt((String) objArr[0], ((Integer) objArr[1]).intValue());
    }

    @Override
    public final String getEventName() {
        return StringIntEvent.class.getSimpleName();
    }
}
