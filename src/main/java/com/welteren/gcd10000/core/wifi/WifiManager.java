/*
 * Keeps one shared search setup and runs at most one WifiThread at a time. Call setHandler,
 * setWifiData and setSearchTime before shaking, because the thread takes them when it is created.
 * WifiThread calls stopShaking itself when it ends, so isShaking turns false without the caller
 * doing anything.
 */
package com.welteren.gcd10000.core.wifi;

import android.os.Handler;

public class WifiManager {
    public static final int WIFI_SEARCH_END = 161;
    public static final int WIFI_RECEIVE_DEVICE_INFO = 162;
    public static final int WIFI_APDEVICE_END = 163;
    private static WifiManager manager;
    private WifiThread wifiThread;
    private WifiData wifiData;
    private Handler handler;
    /**
     * The 10 s default becomes 10 broadcasts in WifiThread.
     */
    private long searchTime = 10 * 1000;

    private WifiManager() {
    }

    public static WifiManager getInstance() {
        synchronized (WifiManager.class) {
            if (manager == null) {
                synchronized (WifiManager.class) {
                    manager = new WifiManager();
                }
            }
            return manager;
        }
    }

    /**
     * Returns false and changes nothing while a search is running.
     */
    public boolean shaking() {
        if (wifiThread == null) {
            wifiThread = new WifiThread(handler, wifiData);
            wifiThread.setSearchTime(searchTime);
            wifiThread.start();
            return true;
        }
        return false;
    }

    /**
     * Only asks the thread to stop; it may still post messages until it notices.
     */
    public void stopShaking() {
        if (wifiThread != null) {
            wifiThread.killThread();
            wifiThread = null;
        }
    }

    public boolean isShaking() {
        return wifiThread != null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSearchTime(long time) {
        this.searchTime = time;
    }

    public void setWifiData(WifiData wifiData) {
        this.wifiData = wifiData;
    }
}
