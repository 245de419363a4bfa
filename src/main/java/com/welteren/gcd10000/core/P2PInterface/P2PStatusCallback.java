package com.welteren.gcd10000.core.P2PInterface;

/** Receives a P2P connection status. */
public interface P2PStatusCallback {
    void onStatus(int status);
}
