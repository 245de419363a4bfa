package com.welteren.gcd10000.core.P2PInterface.obs;

/** Told when the main channel of a multi-channel cloud playback changes. */
public interface ObsMainChannelListener {
    void onChannelChange(int mainIndex);
}
