package bindercache;

import android.net.Uri;
import android.os.IBinder;

import binder.RemoteBinder;

import q6.ProviderClient;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One RemoteBinder per remote IBinder, shared by every proxy of that binder.
 */
public final class BinderCache {
    public static final ConcurrentHashMap<IBinder, RemoteBinder> proxies = new ConcurrentHashMap<>();
    /** One ProviderClient per content provider Uri. */
    public static final ConcurrentHashMap<Uri, ProviderClient> uriClients = new ConcurrentHashMap<>();
}
