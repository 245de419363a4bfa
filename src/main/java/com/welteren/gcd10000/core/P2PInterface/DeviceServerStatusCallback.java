package com.welteren.gcd10000.core.P2PInterface;

/** Receives the result code of a device server status check. */
public interface DeviceServerStatusCallback {
    void onResult(int ret);
}
