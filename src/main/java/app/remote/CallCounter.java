package app.remote;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the callback arguments sent, so each gets its own key.
 */
public final class CallCounter {
    public static final AtomicInteger counter = new AtomicInteger();
}
