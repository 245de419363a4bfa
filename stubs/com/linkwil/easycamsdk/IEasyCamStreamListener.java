// Stand-in for the EasyCam SDK's stream listener (com.linkwil.easycamsdk.IEasyCamStreamListener): not the real SDK.
package com.linkwil.easycamsdk;

/** Receives the frames of an EasyCam stream. */
public interface IEasyCamStreamListener {
    void callback(int handle, byte[] data, int size, int codecId, long timestamp, int seq, int width, int height,
                  int wifiQuality, int ivpType, int ivpRectNum, IVPRect[] rects, String uid, int pbSessionNo, boolean end);
}
