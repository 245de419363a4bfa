/*
 * Binds the Java side to native functions in the "bleLibrary" library and turns native results and
 * outgoing frames into OnNativeCallback calls.
 */
package com.velleno.blelibrary.nativeClass;

import android.util.Log;

import com.velleno.blelibrary.callback.OnNativeCallback;

import java.util.HashMap;

public class BleNative
{
    private OnNativeCallback callback;

    public BleNative()
    {
        try {
            // If loading fails, the error is only printed; later calls to the native methods then
            // throw UnsatisfiedLinkError.
            System.loadLibrary("bleLibrary");
        } catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }

    public native int init();

    public native void initCallback();
    public native int unInit();

    public native int getBle5GInfo();

    public native void onRecvData(byte[] value);

    public native int setWifiSsid(String ssid);
    public native int setWifiPassword(String pwd);
    public native int setTimeZone(int timezone);
    public native int getVersion(byte[] value);

    /**
     * Packs errCode into a map under "code" and passes cmd and keyId positionally. If no callback
     * is set, the result is only logged.
     */
    public void onRecvBLEData(int cmd, int keyId, int errCode)
    {
        Log.e("TAG", "cmd = " + cmd + "  keyId = " + keyId + " code = " + errCode);
        if (callback != null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("code", errCode);
            callback.onRecvData(cmd, keyId, hashMap);
        }
    }

    /**
     * Forwards the frame even when it is null; the receiver decides what to do with null.
     */
    public void onSendData(byte[] value) {
        Log.e("TAG", "onSendData  bleNative");
        if (callback != null) {
            callback.onSendData(value);
        }
    }

    public void setCallback(OnNativeCallback callback)
    {
        this.callback = callback;
    }
}
