// Stand-in for the EasyCam SDK's MP4 stream listener (com.linkwil.easycamsdk.IEasyCamMp4Stream): not the real SDK.
package com.linkwil.easycamsdk;

/** Receives the frames of a shared EasyCam playback and the end of its MP4. */
public interface IEasyCamMp4Stream {
    void onMp4Receive(int sessionId, byte[] data, int length, int type, long sec, int msec, int session, int channel,
                      int width, int height, int fm5, int maxFm5, IVPRect[] rects, String key);

    void onMp4End(boolean success);

    void onPBEnd(boolean end);
}
