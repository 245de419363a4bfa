package com.welteren.gcd10000.core.shake;

import android.net.wifi.WifiManager;
import android.os.Handler;

/** Runs the LAN device search (ShakeThread); at most one search runs at a time. */
public class ShakeManager {
    private static ShakeManager manager;
    private ShakeThread shakeThread;
    private Handler handler;
    private WifiManager.MulticastLock lock;
    /**
     * In milliseconds. ShakeThread sends one broadcast per second.
     */
    private long searchTime = 10 * 1000;

    private ShakeManager() {
    }

    public static ShakeManager getInstance() {
        synchronized (ShakeManager.class) {
            if (manager == null) {
                manager = new ShakeManager();
            }
            return manager;
        }
    }

    /**
     * The handler, search time and lock must be set before this call. Returns false while a search
     * is already running.
     */
    public synchronized boolean shaking() {
        if (shakeThread == null) {
            shakeThread = new ShakeThread(handler);
            shakeThread.setHandler(handler);
            shakeThread.setWifiLock(lock);
            shakeThread.setSearchTime(searchTime);
            shakeThread.start();
            return true;
        }
        return false;
    }

    /**
     * Stops the search thread; the thread also calls this itself when it finishes.
     */
    public void stopShaking() {
        ShakeThread thread;
        synchronized (this) {
            Object current = Thread.currentThread();
            if (shakeThread == null || (current instanceof ShakeThread && current != shakeThread)) {
                return;
            }
            thread = shakeThread;
            shakeThread = null;
        }
        thread.killThread();
    }

    public synchronized boolean isShaking() {
        return shakeThread != null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSearchTime(long time) {
        this.searchTime = time;
    }

    public void setLock(WifiManager.MulticastLock lock) {
        this.lock = lock;
    }
}
