package app.remote;

import android.net.Uri;
import android.os.IBinder;

import p6.ClientCache;
import q6.BaseContentClient;
import q6.BinderClient;
import q6.ContentClient;
import q6.ProviderClient;
import q6.RemoteClient;
import u6.IpcException;
import w6.Logger;
import x6.StatReporter;

import java.lang.ref.PhantomReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the names of collected phantom references to the remote side in one batch, so it can
 * release them.
 */
public final class RecycleTask implements Runnable {
    public final Object target;
    public final ReferenceRegistry registry;

    public RecycleTask(ReferenceRegistry registry, Object target) {
        this.registry = registry;
        this.target = target;
    }

    @Override
    public final void run() {
        ReferenceRegistry registry = this.registry;
        Object chatServer = this.target;
        Objects.requireNonNull(registry);
        ArrayList<String> arrayList = new ArrayList<>();
        // Each name is removed from the map as its reference is drained, so it is sent at most
        // once. References without a name are skipped.
        synchronized (registry.referenceQueue) {
            while (true) {
                PhantomReference reference = (PhantomReference) registry.referenceQueue.poll();
                if (reference == null) {
                    break;
                }
                String str = registry.referenceNames.remove(reference);
                if (str != null) {
                    arrayList.add(str);
                }
            }
        }
        // No remote call and no stat when nothing was collected.
        if (!arrayList.isEmpty()) {
            try {
                // A target that is neither an IBinder nor a Uri drops the drained names without a
                // call.
                if (chatServer instanceof IBinder) {
                    IBinder iBinder = (IBinder) chatServer;
                    ConcurrentHashMap<IBinder, RemoteClient> binderClients = ClientCache.binderClients;
                    RemoteClient binderClient = binderClients.get(iBinder);
                    if (binderClient == null) {
                        binderClient = new BinderClient(iBinder);
                        // If two threads race, putIfAbsent keeps the first cached client, and this
                        // run still uses its own instance.
                        binderClients.putIfAbsent(iBinder, binderClient);
                    }
                    // The stat is committed on success and on failure. Error code 0 means success,
                    // and costTime is wall-clock milliseconds.
                    StatReporter.Stat stat = new StatReporter.Stat(5);
                    long currentTimeMillis = System.currentTimeMillis();
                    IpcException error = null;
                    try {
                        ((BinderClient) binderClient).recycle(arrayList);
                        stat.errorCode = 0;
                    } catch (IpcException ex) {
                        error = ex;
                    }
                    if (error != null) {
                        stat.errorCode = error.errorCode;
                    }
                    stat.costTime = System.currentTimeMillis() - currentTimeMillis;
                    stat.commit();
                    // Rethrown only after the commit, so the failure is both reported and logged
                    // below.
                    if (error != null) {
                        throw error;
                    }
                } else if (chatServer instanceof Uri) {
                    Uri uri = (Uri) chatServer;
                    ConcurrentHashMap uriClients = ClientCache.uriClients;
                    ContentClient contentClient = (BaseContentClient) uriClients.get(uri);
                    if (contentClient == null) {
                        contentClient = new ProviderClient(uri);
                        uriClients.putIfAbsent(uri, contentClient);
                    }
                    StatReporter.Stat stat = new StatReporter.Stat(4);
                    long currentTimeMillis2 = System.currentTimeMillis();
                    IpcException error2 = null;
                    try {
                        contentClient.recycle(arrayList);
                    } catch (IpcException ex) {
                        error2 = ex;
                    }
                    stat.errorCode = error2 != null ? error2.errorCode : 0;
                    // Records ProviderClient.stateFlag as it stands when the call returns.
                    stat.state = ProviderClient.stateFlag ? 1 : 0;
                    stat.costTime = System.currentTimeMillis() - currentTimeMillis2;
                    stat.extra = 0L;
                    stat.commit();
                    if (error2 != null) {
                        throw error2;
                    }
                }
            } catch (IpcException e) {
                // Failures are logged and swallowed. The names were already removed from the
                // registry, so they are not sent again.
                Logger.error("c", "[recycle][recycleClient]", e);
            }
        }
    }
}
