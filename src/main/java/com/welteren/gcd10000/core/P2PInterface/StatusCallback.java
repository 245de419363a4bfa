package com.welteren.gcd10000.core.P2PInterface;

/** Receives the result code of a status check. */
public interface StatusCallback {
    void onResult(int ret);
}
