package util;

import android.annotation.SuppressLint;

/**
 * test() takes no argument, so implementations must carry their own state.
 */
public interface Condition<T> {
    /**
     * @return {@code true} if the condition is met.
     */
    @SuppressLint("UnknownNullness")
    boolean test();
}
