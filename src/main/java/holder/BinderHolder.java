package holder;

import android.os.Binder;

/**
 * The binder of this process that is sent along with callback arguments, so the remote side can
 * call back into the registered callbacks.
 */
public final class BinderHolder extends Binder {
    public static volatile BinderHolder instance;
}
