/*
 * Reports the names of objects the garbage collector has reclaimed to a remote endpoint. It drains
 * the registry's reference queue and collects the name mapped to each phantom reference. It then
 * sends the whole list in one recycle call, through a cached binder proxy or a content-provider
 * client. Each call is timed and committed as a trace record before any failure is logged.
 */
package app.remote;

import android.net.Uri;
import android.os.IBinder;

import binder.BinderProxy;
import binder.RemoteBinder;
import bindercache.BinderCache;
import errors.ServiceException;
import logging.Logger;
import q6.ProviderClient;
import tracing.CallTracer;

import java.lang.ref.PhantomReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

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
        // The queue is drained under its own lock, so two tasks running at once never report the
        // same reference twice.
        synchronized (registry.referenceQueue) {
            while (true) {
                PhantomReference reference = (PhantomReference) registry.referenceQueue.poll();
                if (reference == null) {
                    break;
                }
                // Removing the entry makes the report for each reference happen once. References
                // with no registered name are dropped.
                String str = registry.referenceNames.remove(reference);
                if (str != null) {
                    arrayList.add(str);
                }
            }
        }
        // No remote call is made when nothing was reclaimed.
        if (!arrayList.isEmpty()) {
            try {
                // Only IBinder and Uri targets are handled. A target of any other type drops the
                // drained names without a report.
                if (chatServer instanceof IBinder) {
                    IBinder iBinder = (IBinder) chatServer;
                    ConcurrentHashMap<IBinder, RemoteBinder> binderClients = BinderCache.proxies;
                    RemoteBinder binderClient = binderClients.get(iBinder);
                    // putIfAbsent keeps the first cached client. If another thread won the race,
                    // this call uses its own new proxy once and the map keeps the other one.
                    if (binderClient == null) {
                        binderClient = new BinderProxy(iBinder);
                        binderClients.putIfAbsent(iBinder, binderClient);
                    }
                    // Binder recycles are traced with record type 5 and provider recycles with
                    // type 4. The code field is 0 on success or the exception's code on failure.
                    CallTracer.Record stat = new CallTracer.Record(5);
                    long currentTimeMillis = System.currentTimeMillis();
                    ServiceException error = null;
                    try {
                        ((BinderProxy) binderClient).recycle(arrayList);
                        stat.code = 0;
                    } catch (ServiceException ex) {
                        error = ex;
                    }
                    if (error != null) {
                        stat.code = error.code;
                    }
                    stat.costTime = System.currentTimeMillis() - currentTimeMillis;
                    stat.commit();
                    // The exception is rethrown only after the record is committed, so failed
                    // calls are traced too. The outer catch then logs it.
                    if (error != null) {
                        throw error;
                    }
                } else if (chatServer instanceof Uri) {
                    Uri uri = (Uri) chatServer;
                    ConcurrentHashMap uriClients = BinderCache.uriClients;
                    ProviderClient contentClient = (ProviderClient) uriClients.get(uri);
                    if (contentClient == null) {
                        contentClient = new ProviderClient(uri);
                        uriClients.putIfAbsent(uri, contentClient);
                    }
                    CallTracer.Record stat = new CallTracer.Record(4);
                    long currentTimeMillis2 = System.currentTimeMillis();
                    ServiceException error2 = null;
                    try {
                        contentClient.recycle(arrayList);
                    } catch (ServiceException ex) {
                        error2 = ex;
                    }
                    stat.code = error2 != null ? error2.code : 0;
                    // The state field records the provider client's static flag at the time of the
                    // call.
                    stat.state = ProviderClient.stateFlag ? 1 : 0;
                    stat.costTime = System.currentTimeMillis() - currentTimeMillis2;
                    stat.extra = 0L;
                    stat.commit();
                    if (error2 != null) {
                        throw error2;
                    }
                }
            } catch (ServiceException e) {
                Logger.error("c", "[recycle][recycleClient]", e);
            }
        }
    }
}
