/*
 * Runs a background receive loop on the DPS_API native push interface and passes each parsed
 * notification to a registered callback. startMsgReceiveThread reads the stored "sub_token" and
 * starts a DPSReceiveThread. That thread initializes DPS, starts a MyWatchDogThread, then blocks
 * on DPS_RecvNotify and splits each JSON message into content, payload and an optional picture
 * URL. The volatile flags RUN_THREAD and RUN_DOG are shared by the caller and both threads;
 * clearing them ends each loop once its current blocking call or sleep returns. Deinit/init pairs
 * lock the enum instance so the two threads cannot interleave them.
 */
package com.velleno.pushclient;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dps.ppcs_api.DPS_API;
import com.velleno.utils.PushLog;

import java.util.Arrays;

import org.json.JSONObject;

public enum DPSMsg {
    INSTANCE;

    private static final String TAG = "DPSMsg";

    /**
     * Picks the host and key from PushManager.DPS_AG, which PushManager.init switches to DPS_GZ
     * when its first extra argument is "DPS_GZ". It returns DPS_Initialize's result unchanged, and
     * callers only log it or ignore it.
     */
    public int DPS_Init() {
        String DPS_Host, DPS_Key;
        if (PushManager.DPS_GZ.equals(PushManager.DPS_AG)) {
            DPS_Host = "203.0.113.1";
            DPS_Key = "<DPS_GZ_KEY>";
        } else {
            DPS_Host = "203.0.113.2";
            DPS_Key = "<DPS_KEY>";
        }
        String host = DPS_Host;
        int port = 32750;
        String key = DPS_Key;
        return DPS_API.DPS_Initialize(host, port, key, 0);
    }

    /**
     * Written by the caller, the receive thread and the watchdog, so both are volatile; RUN_DOG
     * ensures at most one watchdog loop is started per receive session.
     */
    private volatile Boolean RUN_THREAD = false;
    private volatile Boolean RUN_DOG = false;

    private OnDpsMsgCallback msgCallback;

    /**
     * Synchronized so two callers cannot both see RUN_THREAD false and start two receivers. The
     * callback is replaced on every call, even when a thread is already running. The token is read
     * only when a new thread starts, so a later token change does not reach a running thread.
     */
    public synchronized void startMsgReceiveThread(Context context, OnDpsMsgCallback msgCallback) {
        this.msgCallback = msgCallback;
        if (!RUN_THREAD) {
            // With an empty token the thread still initializes DPS, but both loops exit at once
            // and it deinitializes again.
            String DPS_Token = PreferenceManager.getDefaultSharedPreferences(context).getString("sub_token", "");
            RUN_THREAD = true;
            new DPSReceiveThread(DPS_Token).start();
        }

    }

    /**
     * Only clears the flags and interrupts nothing, so a receiver blocked in DPS_RecvNotify stops
     * only after that call returns.
     */
    public void stopMsgReceiveThread() {
        RUN_THREAD = false;
        RUN_DOG = false;
    }


    public boolean getMsgReceiveThreadStatus() {
        return RUN_THREAD;
    }

    /**
     * Every 30 seconds it asks DPS for the last alive time and reinitializes when the value is
     * above 40 or the query returns a negative code.
     */
    public class MyWatchDogThread extends Thread {
        public String DPS_token;

        public MyWatchDogThread(String token) {
            DPS_token = token;
        }

        private int syncDeinitAndInitDPS() {
            synchronized (DPSMsg.this) {
                DPS_API.DPS_DeInitialize();
                return DPS_Init();
            }
        }

        @Override
        public void run() {
            while (RUN_DOG && !TextUtils.isEmpty(DPS_token)) {
                int[] lastalivetime = new int[1];
                int nRet = DPS_API.DPS_GetLastAliveTime(lastalivetime);
                PushLog.d(TAG, "dog:" + lastalivetime[0]);
                if (lastalivetime[0] > 40 || nRet < 0) {
                    syncDeinitAndInitDPS();
                }
                try {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public class DPSReceiveThread extends Thread {
        public String DPS_token;

        public DPSReceiveThread(String token) {
            DPS_token = token;
        }

        private int syncDeinitAndInitDPS() {
            synchronized (DPSMsg.this) {
                DPS_API.DPS_DeInitialize();
                return DPS_Init();
            }
        }

        @Override
        public void run() {
            PushLog.v(TAG, "thread.start");
            try {
                // A single notification is capped at 1408 bytes; the buffer is zeroed and reused
                // on each pass.
                byte[] mRecvBuf = new byte[1408];
                int[] mRecvLen = new int[1];

                int ret = DPS_Init();
                if (!RUN_DOG) {
                    RUN_DOG = true;
                    new MyWatchDogThread(DPS_token).start();
                }
                PushLog.v(TAG, "Thread - Init: " + ret);

                String recvStr = null;
                while (RUN_THREAD && !TextUtils.isEmpty(DPS_token)) {

                    PushLog.v(TAG, "Thread is in a while ");
                    Arrays.fill(mRecvBuf, (byte) 0);
                    // Length is an in/out parameter: it goes in as the buffer capacity and comes
                    // back as the number of bytes received.
                    mRecvLen[0] = mRecvBuf.length;
                    // The timeout is 24 * 60 * 60 * 1000 = 86,400,000 ms, so one call may block
                    // for up to a day.
                    ret = DPS_API.DPS_RecvNotify(DPS_token, mRecvBuf, mRecvLen, 24 * 60 * 60 * 1000);
                    PushLog.d(TAG, "DPS_RecvNotify ret:" + ret);
                    // Code -12 ends the loop. Codes -1, -8 and -7 force a reinit, and any other
                    // negative code just retries. Every failure waits 10 seconds first.
                    if (ret < 0) {
                        if (ret == -12) {
                            RUN_THREAD = false;
                        } else if (ret == -1 || ret == -8 || ret == -7) {
                            syncDeinitAndInitDPS();
                        }
                        Thread.sleep(10 * 1000);
                        continue;
                    }

                    recvStr = new String(Arrays.copyOf(mRecvBuf, mRecvLen[0]));
                    PushLog.i(TAG, "recvStr:" + recvStr);
                    try {
                        String content = null;
                        String payload = "";
                        String picUrl = "";

                        // The exact text "custom_content":" means its value is a quoted string.
                        // getJSONObject then throws, so the catch keeps the raw string as payload
                        // and reads SPS from the top level; otherwise payload and SPS come from
                        // the nested object.
                        if (recvStr.contains("\"custom_content\":\"")) {

                            JSONObject dpsJson = new JSONObject(recvStr);
                            JSONObject sub_json = null;
                            boolean custom_content_is_string = false;
                            content = dpsJson.optString("content");
                            try {
                                sub_json = dpsJson.getJSONObject("custom_content");
                                if (sub_json != null) {
                                    payload = sub_json.optString("payload");
                                } else {
                                    payload = dpsJson.optString("custom_content");
                                    custom_content_is_string = true;
                                }
                            } catch (Exception cce) {
                                payload = dpsJson.optString("custom_content");
                                custom_content_is_string = true;
                            }
                            JSONObject sub_sps = null;

                            try {
                                if (custom_content_is_string) {
                                    sub_sps = dpsJson.getJSONObject("SPS");
                                } else {
                                    sub_sps = sub_json.getJSONObject("SPS");
                                }
                            } catch (Exception spse) {
                            }

                            if (sub_sps != null) {
                                String DLInfo = "";
                                String picName = "";
                                int PicSize = 0;
                                DLInfo = sub_sps.optString("DLInfo");
                                picName = sub_sps.optString("FileName");
                                PicSize = sub_sps.optInt("FileSize");
                                String[] split = DLInfo.split("P");
                                if (picName != null && picName.length() > 0 && split != null && split.length > 1) {
                                    picUrl = "http://" + split[1] + "/" + picName;
                                }
                            }
                        } else {
                            // Here custom_content is read as text and parsed again as an object; a
                            // missing key throws into the onError branch.
                            JSONObject dpsJson = new JSONObject(recvStr);
                            content = dpsJson.getString("content");
                            String custom_content = dpsJson.getString("custom_content");
                            JSONObject custemJson = new JSONObject(custom_content);
                            payload = custemJson.getString("payload");
                        }

                        if (msgCallback != null) {
                            msgCallback.onMsg(content, payload, picUrl, recvStr);
                        }

                    } catch (Exception e) {
                        if (msgCallback != null) {
                            msgCallback.onError(recvStr);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing both flags stops the watchdog and lets startMsgReceiveThread start a fresh
            // thread; DPS is then deinitialized.
            RUN_THREAD = false;
            RUN_DOG = false;
            DPS_API.DPS_DeInitialize();
        }
    }

    public static DPSMsg getInstance() {
        return INSTANCE;
    }

    /**
     * onMsg's first argument gets the message's content field, picUrl is "" when there is no
     * picture, and the last argument is the raw received text.
     */
    public interface OnDpsMsgCallback {
        void onMsg(String json, String payload, String picUrl, String msg);

        void onError(String msg);
    }
}
