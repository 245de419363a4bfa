/*
 * Lazily creates one process-wide registry that maps string keys to object proxies in a concurrent
 * map.
 */
package app.remote;

import com.taobao.aranger.intf.IObjectProxy;

import java.util.concurrent.ConcurrentHashMap;

public final class ObjectProxyRegistry {
    public static volatile ObjectProxyRegistry instance;
    public final ConcurrentHashMap<String, IObjectProxy> proxies = new ConcurrentHashMap<>();

    public static ObjectProxyRegistry getInstance() {
        // The field is volatile and is checked again under the lock, so concurrent first calls
        // create only one registry.
        if (instance == null) {
            synchronized (ObjectProxyRegistry.class) {
                if (instance == null) {
                    instance = new ObjectProxyRegistry();
                }
            }
        }
        return instance;
    }
}
