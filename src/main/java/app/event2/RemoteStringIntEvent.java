/*
 * Unpacks a worker-thread payload of a String and an Integer into onRemoteStringInt; wrong element
 * types throw ClassCastException.
 */
package app.event2;

public abstract class RemoteStringIntEvent extends WorkerEvent {
    public abstract void onRemoteStringInt(String str, int i);

    @Override
    public final void onWorker(Object... objArr) {
        onRemoteStringInt((String) objArr[0], ((Integer) objArr[1]).intValue());
    }

    @Override
    public final String getEventName() {
        return RemoteStringIntEvent.class.getSimpleName();
    }
}
