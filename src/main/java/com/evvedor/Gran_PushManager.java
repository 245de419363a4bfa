/*
 * Obtains a push registration token for the app and routes device subscription calls to one of two
 * push SDKs. When no token is stored, init uses initMode to choose its source: a DPS token, an FCM
 * token, or FCM with DPS as the fallback. A token already stored in the default SharedPreferences
 * under "sub_token" and "sub_type" is reused instead. Each init outcome reaches the caller's
 * Handler as one Message: what 1003 with the token type, or 1004 when no token was obtained. The
 * subscription methods read the stored token back and post 1004 with a PushMsgModel when there is
 * none; otherwise isIOT on the DID picks AiPNSDK or WiPNSDK.
 */
package com.evvedor;

import util.StringBuilders;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velleno.pushclient.PushManager;
import com.velleno.pushcore.WiPNSDK;
import com.velleno.pushcore.aipn.AiPNSDK;
import com.velleno.pushcore.aipn.PushMsgModel;

import logging.Logger;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class Gran_PushManager {

    /**
     * Set true once a token is obtained or found stored; no code here sets it back to false.
     */
    public boolean isInitOK = false;
    public static final String INIT_MODE_BOTH = "both";
    public static final String INIT_MODE_DPS = "DPS";
    public static final String INIT_MODE_FCM = "FCM";
    public static final String INIT_MODE_HuaWei = "Huawei";
    /**
     * Static and mutable: init sets it to DPS_GZ when the first mode argument is DPS_GZ, and
     * nothing here sets it back, so the value carries over to later init calls.
     */
    public static String DPS_AG = "DPS_NORMAL";
    public static final String DPS_GZ = "DPS_GZ";
    public static final String DPS_NORMAL = "DPS_NORMAL";

    private static Gran_PushManager instance;
    private Handler targetHandler;
    /**
     * Chooses the init path when no token is stored. "DPS" and "FCM" (any case) each pick one
     * source; any other value, INIT_MODE_HuaWei included, runs FCM with DPS as the fallback.
     */
    private String initMode = INIT_MODE_BOTH;
    private String fcm_token = "";
    /**
     * Static cache of a successful Play Services check; once it is true, fcmInit skips the check.
     * A failed check is not cached, so it runs again on the next init.
     */
    private static boolean isGoogleSupport = false;


    private static final String TAG = "Gran_PushManager";

    private Gran_PushManager() {
    }

    /**
     * Creates the shared instance lazily under the class lock; the inner null check stops two
     * threads that both passed the outer check from each creating one.
     */
    public static Gran_PushManager getInstance() {
        if (instance == null) {
            synchronized (Gran_PushManager.class) {
                if (instance == null) {
                    instance = new Gran_PushManager();
                }
            }
        }
        return instance;
    }

    public String getVersion() {
        return PushManager.getInstance().getVersion();
    }

    /**
     * Returns true for every DID; the argument is not read.
     */
    public boolean isSupportSub(String did) {
        return true;
    }

    public boolean checkDidValid(String did) {
        return PushManager.getInstance().checkDidValid(did);
    }

    public String checkDidValidAndSubKey(String did) {
        return PushManager.getInstance().checkDidValidAndSubKey(did);
    }

    public String getDeviceSubKey(String did) {
        return PushManager.getInstance().getDeviceSubKey(did);
    }

    /**
     * A result of 0 is ConnectionResult.SUCCESS; only that case is cached in isGoogleSupport.
     */
    private boolean checkGoogleServiceEnable(Context context) {
        int avNum = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        if (avNum != 0) {
            return false;
        } else {
            isGoogleSupport = true;
        }
        return true;
    }


    /**
     * Turns an empty DPS token from WiPNSDK into ""; callers test the result with
     * TextUtils.isEmpty.
     */
    private String initDPSToken() {
        String token = WiPNSDK.getInstance().getDPSToken();
        if (token.length() <= 0) {

            return "";
        }
        return token;
    }

    /**
     * The Message taken from handler.obtainMessage is passed down whichever path runs and sent
     * exactly once: directly in the stored-token branch, by dpsInit, or by the FCM callback or its
     * fallback.
     */
    public void init(Context context, Handler handler, String... mode) {
        getInstance().targetHandler = handler;
        final Message message = handler.obtainMessage();
        final SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        final String remoteSubKey = session.getString("sub_token", "");
        // Only the first mode argument is read, and only DPS_GZ has an effect; null or empty
        // varargs leave DPS_AG unchanged.
        if (mode != null && mode.length > 0 && !TextUtils.isEmpty(mode[0])) {
            if (mode[0].equals(DPS_GZ)) {
                DPS_AG = DPS_GZ;
            }
        }

        String subType = session.getString("sub_type", "");
        // A stored token short-circuits init: it reports 1003 with the stored type without
        // fetching a new token, and starts the DPS service only when that type is DPS (any case).
        if (remoteSubKey.length() > 0) {
            isInitOK = true;
            message.what = 1003;
            message.obj = subType;
            message.sendToTarget();
            if (subType.equalsIgnoreCase(INIT_MODE_DPS)) {
                startDPSService(context);
            }
        } else if (INIT_MODE_DPS.equalsIgnoreCase(initMode)) {
            dpsInit(context, session, message);
            return;
        } else if (INIT_MODE_FCM.equalsIgnoreCase(initMode)) {
            fcmInit(context, session, message, INIT_MODE_FCM);
        } else {
            fcmInit(context, session, message, INIT_MODE_BOTH);
        }
    }

    private void startDPSService(Context context) {
        Intent dpsStartIntent = new Intent();
        // The explicit package limits the intent to a service inside this app; startId carries the
        // current time in milliseconds as a string.
        dpsStartIntent.setAction("com.dps.ppcs_api.ZWDPSService.START_SERVICE");
        dpsStartIntent.setPackage(context.getPackageName());
        dpsStartIntent.putExtra("startId", "" + System.currentTimeMillis());
        // From Android 8.0 a background start needs startForegroundService, and the started
        // service must then call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(dpsStartIntent);
        } else {
            context.startService(dpsStartIntent);
        }
    }

    private void dpsInit(Context context, SharedPreferences session,
                         Message message) {
        // On a token it saves sub_token and sub_type DPS, so later init calls take the
        // stored-token branch, then starts the DPS service; an empty token sends 1004 with no obj.
        String dpsToken = initDPSToken();
        if (!TextUtils.isEmpty(dpsToken)) {
            isInitOK = true;
            message.what = 1003;
            message.obj = INIT_MODE_DPS;
            session.edit().putString("sub_token", dpsToken).apply();
            session.edit().putString("sub_type", INIT_MODE_DPS).apply();
            startDPSService(context);
        } else {
            message.what = 1004;
        }
        message.sendToTarget();
    }

    private void fcmInit(final Context context, final SharedPreferences session,
                         final Message message, final String initMode) {
        // When Play Services is missing, only BOTH mode falls back to DPS (through huaweiInit);
        // FCM mode reports 1004 at once.
        if (isGoogleSupport || checkGoogleServiceEnable(context)) {
            initFCMToken(context, session, message, initMode);
        } else {
            Logger.warn(TAG, "fcm init failed...., will init dps");
            if (INIT_MODE_BOTH.equalsIgnoreCase(initMode)) {
                huaweiInit(context, session, message, initMode);
            } else {
                message.what = 1004;
                message.sendToTarget();
            }
        }
    }

    private void initFCMToken(final Context context, final SharedPreferences session, final Message message, final String initMode) {
        // getToken completes asynchronously, so on FCM paths init returns before the Message is
        // sent; a listener added without an executor runs on the main thread.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed fetch is handled as in fcmInit: BOTH falls back to DPS, while
                        // FCM reports 1004.
                        if (!task.isSuccessful()) {
                            StringBuilders.newBuilder("Fetching FCM registration token failed:").append(task.getException());
                            if (INIT_MODE_BOTH.equalsIgnoreCase(initMode)) {
                                huaweiInit(context, session, message, initMode);
                            } else {
                                message.what = 1004;
                                message.sendToTarget();
                            }
                            return;
                        }

                        // The token is kept in fcm_token and saved with sub_type FCM, so the next
                        // init reuses it instead of asking Firebase again.
                        isInitOK = true;
                        fcm_token = task.getResult();
                        session.edit().putString("sub_token", fcm_token).apply();
                        session.edit().putString("sub_type", INIT_MODE_FCM).apply();
                        message.what = 1003;
                        message.obj = INIT_MODE_FCM;
                        message.sendToTarget();
                    }
                });

    }

    /**
     * Passes straight to dpsInit; initMode is not used.
     */
    private void huaweiInit(Context context, SharedPreferences session, Message message, String initMode) {
        dpsInit(context, session, message);
    }

    private void initHuaweiToken(final Context context, final SharedPreferences session, final Message message, final String initMode) {
        Logger.i(TAG, "Fetching HuaWei token failed");
    }


    /**
     * Copies the app name, token and sub type into both SDK singletons and sets their static LANG
     * to "zh". subOrUnSub calls this before each request, whereas checkSubscribe and enablePush
     * pass these values as arguments.
     */
    private void subscribPrepare(String appName, String remoteToken, String subType) {
        WiPNSDK.getInstance().gAPP_Name = appName;
        WiPNSDK.getInstance().sub_token = remoteToken;
        WiPNSDK.getInstance().AG_Name = subType;
        WiPNSDK.LANG = "zh";
        AiPNSDK.getInstance().g_APPName = appName;
        AiPNSDK.getInstance().sub_token = remoteToken;
        AiPNSDK.getInstance().AG_Name = subType;
        AiPNSDK.LANG = "zh";

    }

    /**
     * Returns the AG_Name that subscribPrepare last copied into WiPNSDK.
     */
    public String getAGName() {
        return WiPNSDK.getInstance().AG_Name;
    }


    /**
     * Without a stored token it posts 1004 carrying a PushMsgModel with the DID and the action
     * ChkSubscribe, then returns -1; otherwise it returns the SDK's result. IoT DIDs go to AiPNSDK
     * together with the DID, and all others to WiPNSDK without it.
     */
    public int checkSubscribe(Context context, Handler handler, String appName, String didNumber) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        final String remoteSubKey = session.getString("sub_token", "");
        String subType = session.getString("sub_type", "");
        if (remoteSubKey.length() <= 0) {
            Logger.i("push_", "token is null --- not init");
            Message msg = handler.obtainMessage();
            msg.what = 1004;
            PushMsgModel model = new PushMsgModel();
            model.setDid(didNumber);
            model.setAction("ChkSubscribe");
            msg.obj = model;
            msg.sendToTarget();
            return -1;
        }
        if (isIOT(didNumber)) {
            return AiPNSDK.getInstance().checkSubscribe(handler, subType, appName, remoteSubKey, didNumber);
        }

        return WiPNSDK.getInstance().checkSubscribe(handler, subType, appName, remoteSubKey);
    }


    /**
     * Uses the same token guard as checkSubscribe, including the ChkSubscribe action; the enable
     * flag passed on is always true.
     */
    public int enablePush(Context context, Handler handler, String appName, String didNumber) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        final String remoteSubKey = session.getString("sub_token", "");
        String subType = session.getString("sub_type", "");
        if (remoteSubKey.length() <= 0) {
            Logger.i("push_", "token is null --- not init");
            Message msg = handler.obtainMessage();
            msg.what = 1004;
            PushMsgModel model = new PushMsgModel();
            model.setDid(didNumber);
            model.setAction("ChkSubscribe");
            msg.obj = model;
            msg.sendToTarget();
            return -1;
        }
        if (isIOT(didNumber)) {
            return AiPNSDK.getInstance().enablePush(subType, appName, remoteSubKey, didNumber, true);
        }
        return WiPNSDK.getInstance().enablePush(subType, appName, remoteSubKey, didNumber, true);
    }

    /**
     * Case-sensitive prefix test: "IOT1" and "GZIOT1" are IoT, "iot1" is not, and null or empty
     * gives false. GZIOT needs its own check because it does not start with IOT.
     */
    public static boolean isIOT(String did) {
        if (TextUtils.isEmpty(did)) {
            return false;
        }
        if (did.startsWith("IOT") || did.startsWith("BOT") || did.startsWith("GZIOT") || did.startsWith("YL")) {
            return true;
        }
        return false;
    }

    /**
     * Without a token, the 1004 model's action is Subscribe or UnSubscribe according to subOrNot.
     */
    public void subOrUnSub(Context context, Handler handler, String appName, String didNumber,
                           boolean subOrNot, String serverUrlPrefix) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        final String remoteSubKey = session.getString("sub_token", "");
        String subType = session.getString("sub_type", "");
        if (remoteSubKey.length() <= 0) {
            Logger.i("push_", "token is null --- not init");
            Message msg = handler.obtainMessage();
            msg.what = 1004;
            PushMsgModel model = new PushMsgModel();
            model.setDid(didNumber);
            if (subOrNot) {
                model.setAction("Subscribe");
            } else {
                model.setAction("UnSubscribe");
            }
            msg.obj = model;
            msg.sendToTarget();
            return;
        }

        // The SDK state is filled in before the DID check, so an empty DID still updates it but
        // sends nothing and posts no message.
        subscribPrepare(appName, remoteSubKey, subType);
        if (TextUtils.isEmpty(didNumber)) {
            Logger.i("push_", "did is null");
            return;
        } else {
            if (isIOT(didNumber)) {
                // Only the AiPNSDK path receives serverUrlPrefix.
                AiPNSDK.getInstance().subOrUnSub(handler, didNumber, serverUrlPrefix, subOrNot);
            } else {
                WiPNSDK.getInstance().subOrUnSub(handler, didNumber, subOrNot);
            }
        }
    }

    /**
     * Returns without posting a message when no token is stored; otherwise it passes the type FCM
     * whatever sub_type holds.
     */
    public void unSubAll(Context context, Handler handler, String appName) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        final String remoteSubKey = session.getString("sub_token", "");
        if (TextUtils.isEmpty(remoteSubKey)) {
            return;
        }
        AiPNSDK.getInstance().unSubAll(handler, INIT_MODE_FCM, appName, remoteSubKey);

    }

    /**
     * Overwrites the stored token and type, so the next init takes the stored-token branch and
     * reports 1003 with tokenType.
     */
    public void updatePushToken(Context context, String token, String tokenType) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(context);
        session.edit().putString("sub_token", token).apply();
        session.edit().putString("sub_type", tokenType).apply();
    }

    public void putBOTCServer(String gzForABC) {
        AiPNSDK.getInstance().putBOTCInfo(gzForABC);
    }

    public void putBOTEServer(String eSurlPrefix) {
        AiPNSDK.getInstance().putBOTEInfo(eSurlPrefix);
    }
    public void putGZServer(String gzUrl){
        AiPNSDK.getInstance().putGZSPSInfo(gzUrl);
    }

    public void setInitMode(String mode) {
        initMode = mode;
    }

    public String getInitMode() {
        return initMode;
    }

    public static boolean isHuaWeiDevice() {
        return android.os.Build.BRAND.equalsIgnoreCase("huawei") || android.os.Build.BRAND.equalsIgnoreCase("honor") ;
    }

    /**
     * Matches the fully qualified class name exactly. Since Android 8.0, getRunningServices
     * returns only the caller's own services.
     */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Setting true makes fcmInit skip the Play Services check.
     */
    public static void setIsGoogleSupport(boolean isGoogleSupport) {
        Gran_PushManager.isGoogleSupport = isGoogleSupport;
    }
    public static boolean isIsGoogleSupport(){
        return isGoogleSupport;
    }
    /**
     * Returns {body, did, fileURL}; null or empty input, or any exception from the index
     * arithmetic, gives three empty strings.
     */
    public static String[] parseFCMPush(String result) {
        if (result == null || result.length() <= 0) {
            return new String[] { "", "", "" };
        }

        try {
            String did;
            String fileURL;
            String body;
            // Worked case: for "{payload=X1, body=hi}", payloadIndex is 1, bodyIndex 13, the first
            // comma 11 and the last brace 20, so did = chars 9..10 = "X1" and body = chars 18..19
            // = "hi". The DID must therefore end at the first comma, and the body runs to the last
            // closing brace.
            int payloadIndex = result.indexOf("payload=");
            int bodyIndex = result.indexOf("body=");
            int endIndex = result.lastIndexOf("}");
            int bodyIndex2 = result.indexOf(",");
            body = result.substring(bodyIndex + 5, endIndex);
            did = result.substring(payloadIndex + 8, bodyIndex2);

            int spsIndex = result.indexOf("SPS=");
            if (spsIndex != -1) {
                // The SPS text runs from after "SPS=" to the first closing brace, which is then
                // added back, so only a flat object parses; a parse failure leaves jObject null
                // and the URL empty.
                int sbIndex = result.indexOf("}", spsIndex);
                String spsJS = result.substring(spsIndex + 4, sbIndex) + "}";
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(spsJS);
                } catch (Exception e) {
                }
                if (jObject != null) {
                    String zpsSacuInfo = jObject.optString("DLInfo");
                    String fileName = jObject.optString("FileName");
                    int fileSize = jObject.optInt("FileSize");
                    // The host is the piece after the first "P" in DLInfo: "xPy" with FileName
                    // "f.jpg" gives host y and path f.jpg. An empty FileName or no "P" leaves the
                    // URL empty.
                    String[] arrInfo = zpsSacuInfo.split("P");
                    if (fileName != null && fileName.length() > 0 && arrInfo != null
                            && arrInfo.length > 1) {
                        // The host and file name are passed as arguments, so a "%" in them is kept
                        // as is.
                        fileURL = String.format(Locale.ENGLISH, "http://%s/%s", arrInfo[1], fileName);
                    } else {
                        fileURL = "";
                    }
                } else {
                    fileURL = "";
                }
            } else {
                fileURL = "";
            }

            return new String[] { body, did, fileURL };
        } catch (Exception e) {
            StringBuilders.newBuilder("Error json parser:").append(e.toString());
        }
        return new String[] { "", "", "" };
    }
}
