package com.velleno.blelibrary.callback;

import java.util.HashMap;

/**
 * What BleNative reports: a parsed reply of the camera (cmd, keyId, and "code" in the map), and
 * the bytes it wants written to the camera.
 */
public interface OnNativeCallback {
    void onRecvData(int cmd, int keyId, HashMap<String, Object> hashMap);

    void onSendData(byte[] value);
}
