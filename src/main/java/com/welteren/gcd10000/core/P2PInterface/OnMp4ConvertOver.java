package com.welteren.gcd10000.core.P2PInterface;

/** Result of converting a recording to MP4. */
public interface OnMp4ConvertOver {
    void onSuccess(String mp4Path);

    void onFail();

    void onProgress(int percent);
}
