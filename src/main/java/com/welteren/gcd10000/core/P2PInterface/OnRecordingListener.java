package com.welteren.gcd10000.core.P2PInterface;

/** Receives the raw frames of a recording made by callback. */
public interface OnRecordingListener {
    void onVideoInit(int codecId, int width, int height);

    void onVideoCallback(int codecId, int frameType, long timeStampUs, int width, int height, byte[] data, int length, int frameNo, Object extra);

    void onAudioInit(int codecId, int channels, int sampleRate, int bytesPerSample);

    void onAudioCallback(int codecId, int channels, int sampleRate, int bytesPerSample, Object extra, byte[] data, int length, long timeStampUs);
}
