/*
 * Prepares a push channel, either an FCM token from Firebase Messaging or a DPS token from
 * WiPNSDK, and routes subscription calls to WiPNSDK or AiPNSDK. init reuses the "sub_token" in
 * default SharedPreferences when one exists, treating a token over 60 characters as FCM and any
 * shorter one as DPS. Otherwise it fetches a new token according to initMode, falling back from
 * FCM to DPS in "both" mode. Every init path sends its Message exactly once: what 1003 with the
 * mode in obj and the token in the "sub_token" data key, or what 1004 on failure. The prepare
 * steps copy the token and channel name into both SDK singletons, which subOrUnSub requires before
 * it will subscribe. The remaining helpers read the id "1" entry from a device's XML, test device
 * ids for IoT prefixes and split FCM push text.
 */
package com.velleno.pushclient;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velleno.pushcore.WiPNSDK;
import com.velleno.pushcore.aipn.AiPNSDK;
import com.velleno.utils.PushLog;
import com.velleno.utils.xml.HttpUtils;
import com.velleno.utils.xml.P2PV2;
import com.velleno.utils.xml.XmlUtils;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.List;

import org.json.JSONObject;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class PushManager {
    /**
     * Cached for the process: once true, fcmInit skips the Play Services check, and
     * setIsGoogleSupport can force it either way.
     */
    private static boolean isGoogleSupport = false;
    /**
     * Consulted only when no token is stored yet; changing it later does not replace an existing
     * token.
     */
    private String initMode = INIT_MODE_BOTH;
    private String fcm_token = "";

    public final static String INIT_MODE_DPS = "dps";
    public final static String INIT_MODE_FCM = "fcm";
    public final static String INIT_MODE_BOTH = "both";
    public final static String DPS_NORMAL = "DPS_NORMAL";
    public final static String DPS_GZ = "DPS_GZ";
    /**
     * Read by DPSMsg.DPS_Init when it chooses a server. init can switch it to DPS_GZ but never
     * switches it back.
     */
    public static String DPS_AG = DPS_NORMAL;

    private static volatile PushManager instance;

    private PushManager() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    //---------------------google-------------------------start------------------------------------

    private boolean checkGoogleServiceEnable(Context context) {
        // Any result other than 0 (ConnectionResult.SUCCESS) means Play Services cannot be used.
        if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) != 0)
            return false;
        isGoogleSupport = true;
        return true;
    }

    /**
     * Asynchronous, so the message is sent later from the completion listener, either here or
     * through dpsInit on the fallback path.
     */
    private void initFCMToken(final Context context, final SharedPreferences sp, final Message message, final String initMode) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            PushLog.e("push_", "Fetching FCM registration token failed:" + task.getException());
                            if (INIT_MODE_BOTH.equalsIgnoreCase(initMode)) {
                                dpsInit(context, sp, message);
                                return;
                            }
                            message.what = 1004;
                            message.sendToTarget();
                        } else {
                            // Storing the token lets the next init skip straight to the
                            // stored-token branch, relying on FCM tokens being longer than 60
                            // characters.
                            fcm_token = task.getResult();
                            PushLog.e("push_", "FCM init success token:" + fcm_token);
                            sp.edit().putString("sub_token", fcm_token).apply();
                            fcmPrepare(fcm_token);
                            message.what = 1003;
                            message.obj = PushManager.INIT_MODE_FCM;
                            Bundle bundle = new Bundle();
                            bundle.putString("sub_token", fcm_token);
                            message.setData(bundle);
                            message.sendToTarget();
                        }
                    }
                });
    }

    private void fcmPrepare(String token) {
        WiPNSDK.getInstance().sub_token = token;
        WiPNSDK.getInstance().AG_Name = "FCM";
        AiPNSDK.getInstance().sub_token = token;
        AiPNSDK.getInstance().AG_Name = "FCM";
    }


    private void fcmInit(Context context, SharedPreferences sp, Message message, String initMode) {
        if (isGoogleSupport || checkGoogleServiceEnable(context)) {
            //检测google服务 && 初始化 - fcm
            initFCMToken(context, sp, message, initMode);
        } else {
            if (this.INIT_MODE_BOTH.equalsIgnoreCase(initMode)) {
                //初始化dps.
                dpsInit(context, sp, message);
                return;
            } else {
                PushLog.e("push_", "FCM not support");
                message.what = 1004;
                message.sendToTarget();
            }
        }
    }
    //----------------------google------------------------end-------------------------------------

    //----------------------dps---------------------------start---------------------------------------

    private String initDPSToken() {
        String dpsToken = WiPNSDK.getInstance().getDPSToken();
        if (dpsToken.length() > 0) {
            return dpsToken;
        } else {
            return "";
        }
    }

    private void dpsPrepare(String token) {
        WiPNSDK.getInstance().sub_token = token;
        WiPNSDK.getInstance().AG_Name = "DPS";
        AiPNSDK.getInstance().sub_token = token;
        AiPNSDK.getInstance().AG_Name = "DPS";
    }

    /**
     * On failure what becomes 1004 with no obj or data; both branches reach the single
     * sendToTarget below.
     */
    private void dpsInit(Context context, SharedPreferences sp, Message message) {
        String dps_token = initDPSToken();
        if (!TextUtils.isEmpty(dps_token)) {
            dpsPrepare(dps_token);
            PushLog.e("push_", "DPS init success token:" + dps_token);
            message.what = 1003;
            message.obj = PushManager.INIT_MODE_DPS;

            Bundle bundle = new Bundle();
            bundle.putString("sub_token", dps_token);
            message.setData(bundle);

            sp.edit().putString("sub_token", dps_token).apply();
        } else {
            PushLog.e("push_", "DPS init fail");
            message.what = 1004;
        }
        message.sendToTarget();
    }

    //----------------------dps---------------------------end---------------------------------------
    public int setSubkey(String did, String key, String serverName) {
        return AiPNSDK.getInstance().setSubscribeKey(did, key, serverName);
    }

    public void subOrUnSub(Context context, Handler msgHandler, String appID, String did, boolean enable, String serviceName) {
        // The short form subscribes with the defaults chn_name "AiPN STG", no error push and
        // channel 0.
        subOrUnSub(context, msgHandler, appID, did, enable, serviceName, "AiPN STG", false, 0);
    }

    public void subOrUnSub(Context context, Handler msgHandler, String appID, String did, boolean enable, String serviceName, String chn_name, boolean is_err_push, int channel) {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("sub_token", "");
        WiPNSDK.getInstance().gAPP_Name = appID;
        AiPNSDK.getInstance().g_APPName = appID;
        // Returns without sending anything to msgHandler, so callers get no reply for an empty did
        // or a missing token.
        if (TextUtils.isEmpty(did)) {
            PushLog.e("push_", "did is null");
            return;
        }
        // The did prefix picks the SDK. Each SDK's sub_token is set only by fcmPrepare or
        // dpsPrepare, so init must have succeeded first.
        if (PushManager.isIOT(did)) {
            if (TextUtils.isEmpty(AiPNSDK.getInstance().sub_token)) {
                PushLog.e("push_", "token is null --- not init");
                return;
            }
            AiPNSDK.getInstance().subOrUnSub(msgHandler, did, chn_name, serviceName, enable, is_err_push, channel);
        } else {
            if (TextUtils.isEmpty(WiPNSDK.getInstance().sub_token)) {
                PushLog.e("push_", "token is null --- not init");
                return;
            }
            WiPNSDK.getInstance().subOrUnSub(msgHandler, did, enable);
        }
    }

    /**
     * Returns -1 when no token is stored. A 150-character token is sent as "FCM" and a
     * 20-character one as "DPS". Unlike subOrUnSub, routing here tests serverName rather than the
     * did.
     */
    public int enablePush(Context context, String did, String serverName) {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("sub_token", "");
        String tokenMode = "";
        if (token.length() > 60) {
            tokenMode = "FCM";
        } else if (token.length() > 0) {
            tokenMode = "DPS";
        } else {
            return -1;
        }
        if (isIOT(serverName)) {
            return AiPNSDK.getInstance().enablePush(tokenMode, did, token, serverName, true);
        } else {
            return WiPNSDK.getInstance().enablePush(tokenMode, did, token, serverName, true);
        }

    }

    public int checkSubscribe(Context context, Handler msgHandler, String did, String serverName) {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("sub_token", "");
        String tokenMode = "";
        if (token.length() > 60) {
            tokenMode = "FCM";
        } else if (token.length() > 0) {
            tokenMode = "DPS";
        } else {
            return -1;
        }
        if (isIOT(serverName)) {
            return AiPNSDK.getInstance().checkSubscribe(msgHandler, tokenMode, did, token, serverName);
        } else {
            return WiPNSDK.getInstance().checkSubscribe(msgHandler, tokenMode, did, token);
        }
    }

    /**
     * Always goes to AiPNSDK whatever the device type, and does nothing when no token is stored.
     */
    public void unSubAll(Context context, Handler msgHandler, String master_did) {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("sub_token", "");
        String tokenMode = "";
        if (token.length() > 60) {
            tokenMode = "FCM";
        } else if (token.length() > 0) {
            tokenMode = "DPS";
        }
        if (!TextUtils.isEmpty(token)) {
            AiPNSDK.getInstance().unSubAll(msgHandler, tokenMode, master_did, token);
        }
    }

    /**
     * Uses the last parsed entry whose id is "1" and treats the device as valid only if that
     * entry's uuid contains '#'.
     */
    public boolean checkDidValid(String uid_url) {
        String response = HttpUtils.getResponseXML(uid_url);
        List<P2PV2> parseP2p = XmlUtils.parseP2p(response);
        P2PV2 v2 = null;
        for (int i = 0; i < parseP2p.size(); i++) {
            if ("1".equals(parseP2p.get(i).id)) {
                v2 = parseP2p.get(i);
            }
        }
        if (v2 == null) {
            return false;
        }
        String uuid_str = v2.uuid;
        if (uuid_str != null && uuid_str.contains("#")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the SubKey only when the uuid check of checkDidValid passes and SubKey is non-empty;
     * every other case yields "".
     */
    public String checkDidValidAndSubKey(String uid_url) {
        String response = HttpUtils.getResponseXML(uid_url);
        List<P2PV2> parseP2p = XmlUtils.parseP2p(response);
        P2PV2 v2 = null;
        for (int i = 0; i < parseP2p.size(); i++) {
            if ("1".equals(parseP2p.get(i).id)) {
                v2 = parseP2p.get(i);
            }
        }
        if (v2 == null) {
            return "";
        }
        String uuid_str = v2.uuid;
        if (uuid_str != null && uuid_str.contains("#")) {
            if (v2.SubKey != null && v2.SubKey.length() > 0) {
                return v2.SubKey;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Unlike checkDidValidAndSubKey, it does not require '#' in the uuid and returns null rather
     * than "" when nothing is found.
     */
    public String getDeviceSubKey(String uid_url) {
        String response = HttpUtils.getResponseXML(uid_url);
        String subKey = null;
        List<P2PV2> parseP2p = XmlUtils.parseP2p(response);
        P2PV2 v2 = null;
        for (int i = 0; i < parseP2p.size(); i++) {
            if ("1".equals(parseP2p.get(i).id)) {
                v2 = parseP2p.get(i);
            }
        }
        if (v2 == null) {
            return subKey;
        }
        if (v2.SubKey != null && v2.SubKey.length() > 0) {
            subKey = v2.SubKey;
            return subKey;
        } else {
            return subKey;
        }
    }

    public String getLicence(String uid_url) {
        String response = HttpUtils.getResponseXML(uid_url);
        List<P2PV2> parseP2p = XmlUtils.parseP2p(response);
        P2PV2 v2 = null;
        for (int i = 0; i < parseP2p.size(); i++) {
            if ("1".equals(parseP2p.get(i).id)) {
                v2 = parseP2p.get(i);
            }
        }
        if (v2 == null) {
            return "";
        }
        String uuid_str = v2.uuid;
        if (uuid_str != null && uuid_str.contains("#")) {
            // Returns everything after the first '#', so uuid "ABC#xyz" gives "xyz".
            return v2.uuid.substring(uuid_str.indexOf("#") + 1);
        } else {
            return "";
        }
    }

    public void putBOTCServer(String bot_c) {
        AiPNSDK.getInstance().putBOTCInfo(bot_c);
    }

    public void putBOTEServer(String bot_e) {
        AiPNSDK.getInstance().putBOTEInfo(bot_e);
    }

    public void putGZServer(String sps) {
        AiPNSDK.getInstance().putGZSPSInfo(sps);
    }


    public String getVersion() {
        return "4.0.0_250707";
    }

    /**
     * Only the first ag_type element is read, and only "DPS_GZ" changes DPS_AG. That has to happen
     * before DPSMsg initializes. The message obtained here is sent exactly once on every path,
     * directly for a stored token, or later through dpsInit or the FCM listener.
     */
    public void init(Context context, Handler msgHandler, String... ag_type) {

        Message message = msgHandler.obtainMessage();
        //检测token, 不为空直接返回
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sp.getString("sub_token", "");
        if (ag_type != null && ag_type.length > 0) {
            String ag_ = ag_type[0];
            if (!TextUtils.isEmpty(ag_) && DPS_GZ.equals(ag_)) {
                DPS_AG = DPS_GZ;
            }
        }
        PushLog.e("push_", "init subToken:" + token);
        // Token length decides the channel: over 60 characters is FCM, 1 to 60 is DPS, and empty
        // means a new token must be fetched.
        if (token.length() > 60) {
            fcmPrepare(token);
            message.what = 1003;
            message.obj = PushManager.INIT_MODE_FCM;

            Bundle bundle = new Bundle();
            bundle.putString("sub_token", token);
            message.setData(bundle);
            message.sendToTarget();
        } else if (token.length() > 0) {
            dpsPrepare(token);
            message.what = 1003;
            message.obj = PushManager.INIT_MODE_DPS;

            Bundle bundle = new Bundle();
            bundle.putString("sub_token", token);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // init push
            PushLog.e("push_", "init initMode:" + initMode);
            // Compared case-insensitively; any value other than "dps" or "fcm" behaves as "both".
            if (INIT_MODE_DPS.equalsIgnoreCase(initMode)) {
                //初始化dps
                dpsInit(context, sp, message);
            } else {
                if (INIT_MODE_FCM.equalsIgnoreCase(initMode)) {
                    //初始化fcm
                    fcmInit(context, sp, message, INIT_MODE_FCM);
                } else {
                    fcmInit(context, sp, message, INIT_MODE_BOTH);
                }
            }
        }
    }

    public static boolean isIsGoogleSupport() {
        return isGoogleSupport;
    }

    public static void setIsGoogleSupport(boolean isGoogleSupport) {
        PushManager.isGoogleSupport = isGoogleSupport;
    }

    public String getInitMode() {
        return initMode;
    }

    public void setInitMode(String initMode) {
        this.initMode = initMode;
    }

    /**
     * Null or empty ids are never IoT; the four prefixes are matched case-sensitively at the
     * start.
     */
    public static boolean isIOT(String master_mac_imei) {
        if (TextUtils.isEmpty(master_mac_imei)) {
            return false;
        }
        if (master_mac_imei.startsWith("IOT") || master_mac_imei.startsWith("BOT") || master_mac_imei.startsWith("GZIOT") || master_mac_imei.startsWith("YLIOT")) {
            return true;
        }
        return false;
    }

    /**
     * Matches the running service's class name exactly, so className must be the fully qualified
     * name.
     */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList != null && serviceList.size() != 0)) {
            return false;
        }

        boolean isExisted = false;
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }

    /**
     * Reads text in key=value form. The body runs from after "body=" to the last '}', and the
     * payload from after "payload=" to the first comma in the whole string. For "{payload=abc,
     * body=hi}" the payload is substring(9, 12) = "abc" and the body is substring(19, 21) = "hi",
     * giving {"hi", "abc", ""}.
     */
    public static String[] parseFCMPush(String result) {
        if (result != null && result.length() > 0) {
            String body = "";
            String payload = "";
            String SPS = "";
            JSONObject sub_sps = null;
            String extrData = "";
            try {
                int payloadStartIndex = result.indexOf("payload=");
                int payloadindex = result.indexOf(",");

                int titleStartIndex = result.indexOf("body=");
                int titleindex = result.lastIndexOf("}");
                // If either key is absent, the result is three empty strings rather than a partial
                // one.
                if (payloadStartIndex == -1 || titleStartIndex == -1) {
                    return new String[]{"", "", ""};
                }
                body = result.substring(titleStartIndex + 5, titleindex);
                payload = result.substring(payloadStartIndex + 8, payloadindex);

                int index2 = result.indexOf("SPS=");

                if (index2 == -1) {
                    PushLog.d("push_", "no pic");
                } else {
                    // SPS text stops at the first '}' after "SPS=", and that brace is added back
                    // before the text is parsed as JSON; a parse failure just means no picture.
                    int index3 = result.indexOf("}", index2);
                    SPS = result.substring(index2 + 4, index3) + "}";

                    try {
                        sub_sps = new JSONObject(SPS);
                    } catch (Exception spse) {
                    }

                    if (sub_sps != null) {
                        String DLInfo = "";
                        String picName = "";
                        String picUrl = "";
                        int PicSize = 0;
                        DLInfo = sub_sps.optString("DLInfo");
                        picName = sub_sps.optString("FileName");
                        PicSize = sub_sps.optInt("FileSize");
                        String[] split = DLInfo.split("P");
                        if (picName != null && picName.length() > 0 && split != null && split.length > 1) {
                            // The URL is built exactly as in DPSMsg: the second 'P'-separated
                            // piece of DLInfo becomes the host, followed by the file name.
                            picUrl = "http://" + split[1] + "/" + picName;
                            extrData = picUrl;
                        }
                    }
                }


            } catch (Exception e) {
                PushLog.e("fcm", "Error json parser:" + e.toString());
                return new String[]{"", "", ""};
            }
            return new String[]{body, payload, extrData};
        }
        return new String[]{"", "", ""};
    }


    public void setPushLogLevel(int level) {
        PushLog.selLevel(level);
    }

    public boolean isSupportSub(String uid_url) {
        return true;
    }
}
