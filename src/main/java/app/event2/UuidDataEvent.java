/*
 * Unpacks a worker-thread payload of a String, two UUIDs and a byte array, in that order, into
 * onUuidData.
 */
package app.event2;

import java.util.UUID;

public abstract class UuidDataEvent extends WorkerEvent {
    public abstract void onUuidData(String str, UUID uuid, UUID uuid2, byte[] bArr);

    @Override
    public final void onWorker(Object... objArr) {
        onUuidData((String) objArr[0], (UUID) objArr[1], (UUID) objArr[2], (byte[]) objArr[3]);
    }

    @Override
    public final String getEventName() {
        return UuidDataEvent.class.getSimpleName();
    }
}
