package com.welteren.gcd10000.core.P2PInterface.obs;

/** Told when cloud playback starts showing frames. */
public interface ObsPlayListener {
    void onPlay();
}
