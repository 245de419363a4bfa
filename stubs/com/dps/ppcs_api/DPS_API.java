// Stand-in for the DPS push client SDK (com.dps.ppcs_api.DPS_API): not the real SDK. It talks to the in-memory standin.push.PushService.
package com.dps.ppcs_api;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import standin.push.PushService;

/**
 * Returns 0 on success; -1 not initialized (the receive thread then initializes again), -2
 * already initialized, -3 nothing arrived within the timeout, -5 invalid parameter.
 */
public class DPS_API {
    private static boolean initialized;

    public static synchronized int DPS_Initialize(String server, int port, String key, int flags) {
        if (initialized) {
            return -2;
        }
        initialized = true;
        return 0;
    }

    public static synchronized int DPS_DeInitialize() {
        if (!initialized) {
            return -1;
        }
        initialized = false;
        return 0;
    }

    private static synchronized boolean isInitialized() {
        return initialized;
    }

    /** Writes a new token (32 ASCII characters, zero-padded) into buf. */
    public static int DPS_TokenAcquire(byte[] buf, int size) {
        if (!isInitialized()) {
            return -1;
        }
        if (buf == null || size < 32 || buf.length < size) {
            return -5;
        }
        byte[] token = PushService.newToken().getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(token, 0, buf, 0, token.length);
        return 0;
    }

    /**
     * Waits for the token's next notification and writes it as JSON: {"content": text,
     * "custom_content": payload, "SPS": {"DLInfo", "FileName", "FileSize"}} (SPS only when the
     * alarm carries a file); len[0] is set to its byte count (cut to the buffer).
     */
    public static int DPS_RecvNotify(String token, byte[] buf, int[] len, int timeoutMs) {
        if (token == null || token.isEmpty() || buf == null || len == null || len.length == 0) {
            return -5;
        }
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (isInitialized()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return -3;
                }
                PushService.Alarm a = PushService.receive(token, Math.min(left, 1000));
                if (a != null) {
                    byte[] msg = format(a).getBytes(StandardCharsets.UTF_8);
                    int n = Math.min(msg.length, Math.min(len[0], buf.length));
                    System.arraycopy(msg, 0, buf, 0, n);
                    len[0] = n;
                    return 0;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -3;
        }
        return -1;
    }

    /** Seconds since the server last answered: the in-memory server always answers. */
    public static int DPS_GetLastAliveTime(int[] seconds) {
        if (!isInitialized()) {
            return -1;
        }
        seconds[0] = 0;
        return 0;
    }

    private static String format(PushService.Alarm a) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", a.content == null ? "" : a.content);
            json.put("custom_content", a.payload == null ? "" : a.payload);
            if (a.fileName != null && a.file != null) {
                JSONObject sps = new JSONObject();
                sps.put("DLInfo", "IP" + PushService.host + "Port0");
                sps.put("FileName", a.fileName);
                sps.put("FileSize", a.file.length);
                json.put("SPS", sps);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
