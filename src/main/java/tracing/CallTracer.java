package tracing;

import logging.Logger;

/**
 * Records how remote calls went.
 */
public final class CallTracer {
    public static final String TAG = "CallTracer";

    /**
     * One call of the given kind: its result code (0 = success), the time it took in milliseconds,
     * the bytes sent and, for provider calls, the provider state and an extra value.
     */
    public static final class Record {
        public final int kind;
        public int code;
        public long costTime;
        public long dataSize;
        public int state;
        public long extra;

        public Record(int kind) {
            this.kind = kind;
        }

        public final void commit() {
            Logger.debug(TAG, "kind=" + kind + " code=" + code + " costTime=" + costTime
                    + " dataSize=" + dataSize + " state=" + state + " extra=" + extra);
        }
    }
}
