package com.welteren.gcd10000.core.P2PInterface;

import android.graphics.Bitmap;

/** Receives the decoded frames and stream information of one device channel. */
public interface IAVListener {
    void updateMoreDataAVInfo(String did, int channel, byte[] data, int length, int frameType, int width, int height, int fps, int codecId);

    void updateMoreDataAVInfoDate(String did, int channel, int timeSec, byte position);

    void updateMoreVFrame(String did, int channel, Bitmap bitmap);

    void updateMoreYUVFrame(String did, int channel, byte[] yuv420p, int width, int height, int rate, String key);

    void updateAVInfo(String did, int channel, int arg2, int arg3, String arg4);
}
