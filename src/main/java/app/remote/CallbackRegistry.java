package app.remote;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Callback objects handed to remote calls, by the key sent with them.
 */
public final class CallbackRegistry {
    public static volatile CallbackRegistry instance;
    public final ConcurrentHashMap<String, Entry> callbacks = new ConcurrentHashMap<>();

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * A registered callback with the flags of its parameter (ParameterTagA) and of its method
     * (CallbackMarker).
     */
    public static final class Entry {
        public final boolean parameterTagged;
        public final Object callback;
        public final boolean methodMarked;

        public Entry(boolean parameterTagged, Object callback, boolean methodMarked) {
            this.parameterTagged = parameterTagged;
            this.callback = callback;
            this.methodMarked = methodMarked;
        }
    }
}
