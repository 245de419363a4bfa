/*
 * Shared state for recycling: phantom references are enqueued here and each maps to the name
 * RecycleTask reports after collection.
 */
package app.remote;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.concurrent.ConcurrentHashMap;

public final class ReferenceRegistry {

    public static volatile ReferenceRegistry instance;
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    public final ConcurrentHashMap<PhantomReference<Object>, String> referenceNames = new ConcurrentHashMap<>();

}
