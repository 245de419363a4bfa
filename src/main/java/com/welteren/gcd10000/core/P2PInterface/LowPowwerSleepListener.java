package com.welteren.gcd10000.core.P2PInterface;

/** Told when a low-power device goes to sleep. */
public interface LowPowwerSleepListener {
    void onSleep();
}
