package com.welteren.gcd10000.core.P2PInterface.obs;

/** Result of the cloud client setup. */
public interface ObsInitListener {
    void onSuccess();

    void onFail();
}
