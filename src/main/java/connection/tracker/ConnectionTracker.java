/*
 * Binds and unbinds Android services through one shared tracker. Before binding to an explicit
 * component, it refuses packages that are marked stopped. Connections other than zzt are recorded
 * in a concurrent map for the life of a successful binding. Unbinding a recorded connection
 * unbinds the mapped value and then drops the entry. Errors the platform raises when a connection
 * is not bound are swallowed on unbind.
 */
package connection.tracker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.zzt;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.wrappers.Wrappers;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

public final class ConnectionTracker {
    /**
     * Guards only the lazy creation of the singleton.
     */
    public static final Object lock = new Object();
    @Nullable
    public static volatile ConnectionTracker instance;

    /**
     * Each recorded connection maps to itself; the value is the instance that was stored first.
     */
    public ConcurrentHashMap<ServiceConnection, ServiceConnection> bindings = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        ConnectionTracker tracker = instance;
        Preconditions.checkNotNull(tracker);
        return tracker;
    }

    public final void unbind(Context context, ServiceConnection conn) {
        // A zzt connection or one that was never recorded is unbound directly, with no map update.
        if (conn instanceof zzt || !bindings.containsKey(conn)) {
            try {
                context.unbindService(conn);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
            }
        } else {
            try {
                ServiceConnection mappedConn = bindings.get(conn);
                try {
                    context.unbindService(mappedConn);
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
                }
            } finally {
                // Runs in finally so the entry is dropped even if unbindService throws something
                // not caught above.
                bindings.remove(conn);
            }
        }
    }

    /**
     * Returns false without binding when the target package has the stopped flag set. If the
     * package is not found, binding still goes ahead. An intent with no explicit component skips
     * this check.
     */
    public final boolean bind(Context context, String callerName, Intent intent, ServiceConnection conn, int flags, @Nullable Executor executor) {
        boolean isStopped = false;
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                ApplicationInfo appInfo = Wrappers.packageManager(context).getApplicationInfo(packageName, 0);
                if ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    isStopped = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (isStopped) {
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                return false;
            }
        }

        if (conn instanceof zzt) {
            // Connections of type zzt are never recorded. The Executor overload is used only when
            // PlatformVersion.isAtLeastQ() holds and an executor was given.
            return PlatformVersion.isAtLeastQ() && executor != null ? context.bindService(intent, flags, executor, conn) : context.bindService(intent, conn, flags);
        } else {
            // putIfAbsent keeps the first instance; a warning is logged only when an equal but
            // distinct connection object is already recorded, not when the same instance binds
            // twice.
            ServiceConnection prevConn = bindings.putIfAbsent(conn, conn);
            if (prevConn != null && conn != prevConn) {
                Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", new Object[]{conn, callerName, intent.getAction()}));
            }

            boolean bound;
            try {
                bound = PlatformVersion.isAtLeastQ() && executor != null ? context.bindService(intent, flags, executor, conn) : context.bindService(intent, conn, flags);
            } catch (Throwable e) {
                // The two-argument remove drops the entry only while it still maps to this exact
                // instance, so an entry recorded by an equal, earlier object survives.
                bindings.remove(conn, conn);
                throw e;
            }

            // A binding the platform refused is not kept as recorded.
            if (!bound) {
                bindings.remove(conn, conn);
            }

            return bound;
        }
    }
}
