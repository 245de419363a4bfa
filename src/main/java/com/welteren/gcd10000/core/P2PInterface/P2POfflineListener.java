package com.welteren.gcd10000.core.P2PInterface;

/** Told when a P2P session reports an error that ends it. */
public interface P2POfflineListener {
    void onOffline(int errorCode);
}
