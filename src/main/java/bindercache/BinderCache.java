package bindercache;

import android.os.IBinder;

import binder.RemoteBinder;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One RemoteBinder per remote IBinder, shared by every proxy of that binder.
 */
public final class BinderCache {
    public static final ConcurrentHashMap<IBinder, RemoteBinder> proxies = new ConcurrentHashMap<>();
}
