/*
 * Wraps three native libraries behind one singleton. SPS_API sends JSON push commands (subscribe,
 * unsubscribe, push on/off, badge reset, subscription check) to servers chosen per device ID.
 * DPS_API supplies the push token, and AiPN_3CS syncs, lists, downloads and deletes stored events.
 * A command is built by getCommand from the shared static token, agent and app name, then sent by
 * sendSPSCommand or sendMultiSPSCommand: they pick SPS info from the cached maps, refresh it
 * through checkSPSQuery when missing or older than a day, upload, and pass the reply to
 * procCommandResult. The 3CS event calls initialize lazily through init3CS, which needs the
 * 3CSInfo that checkSPSQuery caches for the same DID.
 */
package com.velleno.pushcore.aipn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cs2.AiPN_3CS;
import com.cs2.AiPN_3CSConstants;
import com.cs2.sps.SPS_API;
import com.cs2.st_AiPN_3CS_Event;
import com.cs2.st_AiPN_3CS_EventList;
import com.cs2.st_AiPN_3CS_File;
import com.dps.ppcs_api.DPS_API;
import com.velleno.utils.PushLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiPNSDK {
    private static final String TAG = AiPNSDK.class.getSimpleName();
    /**
     * Suffix appended to a DID to key that DID's cached SPS info in m_queryInfoMap; the BOTC, BOTE
     * and GZ keys below are used bare, as shared entries set through putBOTCInfo, putBOTEInfo and
     * putGZSPSInfo.
     */
    private static final String g_AiPNSPSInfoKey = "g_AiPNSPSInfoKey";
    private static final String g_AiPNSPSInfoKey_BOTC = "g_AiPNSPSInfoKey_BOTC";//BOTC的SPSinfo
    private static final String g_AiPNSPSInfoKey_BOTE = "g_AiPNSPSInfoKey_BOTE";//BOTE的SPSinfo
    private static final String g_AiPNSPSInfoKey_GZ = "g_AiPNSPSInfoKey_GZ";//GZ的SPSinfo
    /**
     * Suffix for the Subs value that checkSPSQuery stores per DID.
     */
    private static final String g_AiPNSubStringKey = "g_AiPNSubStringKey";
    /**
     * Suffix for the per-DID 3CSInfo string that init3CS passes to AiPN_3CS_Initialize.
     */
    private static final String g_AiPN3CSInfoKey = "g_AiPN3CSInfoKey";

    /**
     * Used only when neither prefix map has an entry for the DID's platform prefix; it still goes
     * through the day-old check and the ',IP' test in the send methods.
     */
    private static final String SPS_YLIOT = "04,IP203.0.113.10Port32002,IP203.0.113.11Port32002,IP203.0.113.12Port32002,IP203.0.113.13Port32002";//YLIOT/YLTB 设备默认的SPS

    /**
     * Server, port and key for DPS_Initialize, read only by getDPSToken.
     */
    public static final String g_dpsServer = "203.0.113.20";
    public static final int g_dpsPort = 32750;
    public static final String g_dpsKey = "YOUR_DPS_KEY";
    /**
     * SharedPreferences key under which the acquired DPS token is persisted between launches.
     */
    private static final String m_dpsTokenKey = "m_dpsTokenKey";
    private static final String g_postURL = "https://www.cs2-aipn.com/AiPN/sendto.php";
    private static final String g_queryURL = "https://www.cs2-aipn.com/AiPN/query.php";

    /**
     * Endpoints for accodeCheckDID and accodeCheckHistoryForDID; both are queried with the same
     * Ver, CID, CKey and DID parameters.
     */
    private static final String g_checkDIDURL = "https://www.cs2-aipn.com/AC/DIDCheck.php";
    private static final String g_checkDIDHistoryURL = "https://www.cs2-aipn.com/AC/DIDCheck_History.php";

    /**
     * Auth string passed on every CS2_SPS_Upload call, both for commands and for the GetServerInfo
     * query.
     */
    public static final String g_spsAuth = "YOUR_SPS_AUTH_KEY";
    /**
     * Auth word handed to AiPN_3CS_Initialize.
     */
    private static final String m_3CSAuthWord = "YOUR_3CS_AUTH_WORD";

    /**
     * Substituted whenever a caller passes an empty DID, so prefix routing and the CK_PLATFORM
     * choice still have a DID to inspect.
     */
    private static final String DEFAULT_DID = "IOTBAA-235365-ZPCPD";
    /**
     * Character class of double quote, tilde, single quote, percent, dollar, hash and backslash;
     * the send methods strip these from device names before they go into the JSON command.
     */
    private static final String REGEX_DEV_NAME = "[\"~'%$#\\\\]";

    /**
     * Eagerly created instance returned by getInstance; all instance state below is shared by
     * every caller.
     */
    private static final AiPNSDK g_AiPNSDK = new AiPNSDK();

    /**
     * Guards initSPSSDK and deInitSPS so the native SPS library is set up and torn down once per
     * cycle; both read and write it under the instance lock.
     */
    private boolean isInitSPSOK = false;

    /**
     * Hold the persisted DPS token; checkDPSToken and getDPSToken dereference them, so they must
     * be set before either runs.
     */
    private SharedPreferences m_share = null;
    private SharedPreferences.Editor m_shareEdit = null;

    /**
     * Cache keyed by DID plus a suffix (SPS info, Subs, 3CSInfo, fetch time) and by the bare BOTC,
     * BOTE and GZ keys; deInit3CS clears all of it, so later commands query the servers again.
     */
    private Map<String, String> m_queryInfoMap = new HashMap<>();
    /**
     * Prefix-keyed SPS info consulted when the channel number is 200; filled only by
     * putRealtimeSpsMap.
     */
    private Map<String, String> m_realtimeQueryInfoMap = new HashMap<>();
    /**
     * Prefix-keyed SPS info for other channels and for multi-channel commands; filled only by
     * putGenericSpsMap.
     */
    private Map<String, String> m_genericQueryInfoMap = new HashMap<>();
    /**
     * Last Subs value parsed by checkSPSQuery, overwritten on each query whatever the DID.
     */
    private String g_subString = null;

    /**
     * Set by procCommandResult from a successful CheckPush, EnablePush or DisablePush reply.
     */
    public boolean isEnablePush = false;
    /**
     * Desc text of the last non-success reply, or empty when that reply had none.
     */
    public String lastErrorStr = null;
    /**
     * Subscriptions from the last ChkSubscribe reply as objects with DID and CH; replaced, not
     * merged, on each reply and emptied on code -113.
     */
    public JSONArray subDIDArr = new JSONArray();
    /**
     * Trace of commands and upload results; it grows across calls until subOrUnSub, subOrUnSubNvr
     * or unSubAll copies it into a PushMsgModel and clears it.
     */
    private StringBuilder localLog = new StringBuilder();

    /**
     * Read by init3CS to find the external Cache folder, so it must be non-null before any 3CS
     * call that initializes.
     */
    private static Context m_context = null;
    /**
     * True after AiPN_3CS_Initialize reports no error or already initialized; the event methods
     * check it to decide whether to call init3CS.
     */
    private boolean isInit3CSOK = false;
    private String init3CSDID = null;


    /**
     * Shared static token, agent and app name that getCommand writes into every command;
     * checkSubscribe, enablePush and unSubAll overwrite them, so the last caller's values apply to
     * all later commands.
     */
    public static String sub_token = null;
    /**
     * Default device name sent with Subscribe when callers pass none.
     */
    public static String g_dName = "AiPN STG";

    public static String g_APPName = "";
    public static String AG_Name = "";
    /**
     * Optional language code, added to Subscribe commands only when non-empty.
     */
    public static String LANG = "";
    /**
     * Repository folder handed to AiPN_3CS_Initialize; init3CS recomputes it each time it actually
     * initializes.
     */
    public static String cacheDir = null;

    /**
     * Formats epoch milliseconds with an English locale, defaulting to yyyy-MM-dd HH:mm:ss when
     * format is empty; returns null when the pattern is rejected.
     */
    public static String TimeLong2Str(String format, long timeLong) {
        Date date = new Date(timeLong);
        String str = null;
        try {
            if (TextUtils.isEmpty(format)) format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            str = sdf.format(date);

        } catch (Exception e) {
            PushLog.e(TAG, "TimeLong2Str: 转换失败,可能'format'参数(" + format + ")不对! 正确格式如:yyyy-MM-dd HH:mm:ss");
        }
        return str;
    }

    /**
     * Parses timeStr with the given pattern into epoch milliseconds; returns 0 when either
     * argument is empty or parsing fails, so 0 doubles as the error value.
     */
    public static long TimeStr2Long(String format, String timeStr) {
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(timeStr))
            return 0L;
        long timeLong = 0L;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            timeLong = sdf.parse(timeStr).getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeLong;
    }

    /**
     * Compares the text after the last dot case-insensitively with each of types; clip.MP4 gives
     * MP4, which matches mp4. A name without a dot counts as its own type, and an empty types list
     * returns false.
     */
    public static boolean checkFType(String fileUrl, String... types) {
        String type = getFileType(fileUrl);
        if (type == null || type.equals("") || types == null || types.length == 0)
            return false;
        for (String ty : types)
            if (type.equalsIgnoreCase(ty))
                return true;
        return false;
    }

    /**
     * Returns null when no token is set. Action-specific fields go in first, then ACT, Token, AG
     * and APPName, which every action carries; actions such as ChkSubscribe or CheckPush get only
     * those four. For Subscribe, isNvr selects MasterDevName instead of DevName.
     */
    private String getCommand(String action, String subkey, String devName, boolean isNvr) {
        String strCmd = null;
        if (sub_token == null) return strCmd;
        JSONObject jsonObject = new JSONObject();
        try {
            if (action.equals("Subscribe")) {
                jsonObject.put("SubKey", subkey);
                if (isNvr) {
                    jsonObject.put("MasterDevName", devName);
                } else {
                    jsonObject.put("DevName", devName);
                }
                if (!TextUtils.isEmpty(LANG)) {
                    jsonObject.put("Lang", LANG);
                }
            }else if (action.equals("UnSubscribe")) {

            }else if (action.equals("ResetBadge")) {
                jsonObject.put("Badge", 0);
            }
            else if (action.equals("SetSubscribeKey")) {
                jsonObject.put("SubKey", subkey);
            }
        } catch (Exception e) {
        }
        try {
            jsonObject.put("ACT", action);
            jsonObject.put("Token", sub_token);
            jsonObject.put("AG", AG_Name);
            jsonObject.put("APPName", g_APPName);

        } catch (Exception e) {
        }

        // The indented form is only for the log; the command sent is the compact string below.
        try {
            PushLog.d(TAG, "CMD: " + jsonObject.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        strCmd = jsonObject.toString();
        return strCmd;
    }

    /**
     * Initializes DPS and reads a token into a 48-byte zero-filled buffer, keeping its first 32
     * bytes as the token and committing it to SharedPreferences synchronously. Any negative init
     * result other than -2 returns early and leaves sub_token unchanged.
     */
    private void getDPSToken() {

        int iRet = DPS_API.DPS_Initialize(g_dpsServer, g_dpsPort, g_dpsKey, 0);
        if (iRet < 0 && iRet != -2) {
            return;
        }
        byte[] abToken = new byte[48];
        Arrays.fill(abToken, (byte) 0x0);
        DPS_API.DPS_TokenAcquire(abToken, abToken.length);
        sub_token = new String(Arrays.copyOf(abToken, 32));
        m_shareEdit.putString(m_dpsTokenKey, sub_token);
        m_shareEdit.commit();
    }

    /**
     * Returns the text after the last dot, or null for a null or empty name; for archive.tar.gz
     * the split gives archive, tar, gz and the result is gz.
     */
    public static String getFileType(String fileName) {
        String fType = null;
        String[] str = null;
        if (fileName == null || fileName.equals(""))
            return fType;
        str = fileName.split("\\.");
        if (str != null && str.length > 0)
            fType = str[str.length - 1];
        return fType;
    }

    public static boolean isGifFile(String fileName) {
        return checkFType(fileName, "gif");
    }

    public static boolean isImageFile(String fileName) {
        return checkFType(fileName, "png", "jpg", "jpeg");
    }

    public static boolean isVideoFile(String fileName) {
        return checkFType(fileName, "mov", "mp4", "avi", "ts");
    }

    /**
     * Returns false for null or empty paths and when the existence check throws, so an error and a
     * missing file look the same to callers.
     */
    public static boolean isFileExists(String fullFileName) {
        if (fullFileName != null && !fullFileName.equals(""))
            try {
                if (new File(fullFileName).exists()) {
                    return true;
                }
            } catch (Exception e) {
                PushLog.e(TAG, "IsExists() : " + e);
            }
        return false;
    }

    /**
     * Counts bytes before the first zero, which is where the native reply buffers end their text;
     * for bytes 41 42 00 the result is 2, and a buffer with no zero gives its full length.
     */
    private int getValidLength(byte[] test) {
        if (test == null || test.length == 0)
            return 0;
        int i = 0;
        for (i = 0; i < test.length; i++) {
            if (test[i] == 0)
                break;
        }
        return i;
    }

    /**
     * Returns the reply's RET, or -1 when the string is null or lacks RET. RET 1 updates state by
     * action; any other value records Desc in lastErrorStr. A parse error after RET was read keeps
     * that RET as the result.
     */
    private int procCommandResult(String jsonStr, String action) {
        int ret = -1;
        if (jsonStr == null)
            return -1;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            if (obj.has("RET"))
                ret = obj.getInt("RET");
            if (ret == 1) {
                if (action.equals("CheckPush"))
                    isEnablePush = (obj.getInt("PushStatus") == 1);
                else if (action.equals("DisablePush") || action.equals("EnablePush"))
                    isEnablePush = action.equals("EnablePush");
                else if (action.equals("ChkSubscribe")) {
                    // Each Subs entry is DID:CH; for ABC-123:2 the object is DID ABC-123 and CH 2.
                    // An entry without a colon throws and leaves only the entries read before it.
                    Object objSub = obj.getJSONArray("Subs");
                    subDIDArr = new JSONArray();
                    JSONArray arr = (JSONArray) objSub;
                    for (int j = 0; j < arr.length(); j++) {
                        String[] pair = arr.getString(j).split(":");
                        JSONObject obj2 = new JSONObject();
                        obj2.put("DID", pair[0]);
                        obj2.put("CH", pair[1]);
                        subDIDArr.put(obj2);
                    }

                }
            } else {
                if (obj.has("Desc"))
                    lastErrorStr = obj.getString("Desc");
                else
                    lastErrorStr = "";
                if (ret == -113) {//清空订阅列表
                    subDIDArr = new JSONArray();
                }
            }
        } catch (Exception e) {
            PushLog.d(TAG, e.toString());
        }
        return ret;
    }

    /**
     * Stores token, agent and app name in the shared statics, sends ChkSubscribe on the calling
     * thread and posts one message: what 1006 for -118, 1007 for -113, 1009 for -120, 1008 for
     * other negatives and 1005 otherwise. The Bundle with the subscription JSON and a CK_PLATFORM
     * chosen by DID prefix is attached only when at least one subscription was parsed.
     */
    public int checkSubscribe(Handler handler, String AG,String appName, String strToken, String did) {
        sub_token = strToken;
        AG_Name = AG;
        g_APPName = appName;
        int ret = -1;
        // Cleared before sending so a failed call cannot carry the previous list into the message.
        subDIDArr = new JSONArray();
        Message msg = handler.obtainMessage();//obtain message
        ret = sendSPSCommand("ChkSubscribe",did,null,0);
        localLog.append("checkSubscribe:"+ ret);
        if( ret ==  -118 )
        {
            msg.what = 1006;
        }else if( ret == -113 ) {
            msg.what = 1007;
        } else if (ret == -120) {
            msg.what = 1009;
        } else if( ret < 0 ) {
            msg.what = 1008;
        }else {
            msg.what = 1005;
        }
        if(subDIDArr != null && subDIDArr.length() > 0){
            Bundle data = new Bundle();
            data.putString("sub_json_array", subDIDArr.toString());
            // The same empty-DID fallback as the send path, so CK_DID is never empty.
            if(TextUtils.isEmpty(did)) did = DEFAULT_DID;
            if(did.startsWith("BOTC"))
            {
                data.putString("CK_PLATFORM", "CK_BOTC");
            } else if(did.startsWith("BOTE"))
            {
                data.putString("CK_PLATFORM", "CK_BOTE");
            } else if(did.startsWith("GZ"))
            {
                data.putString("CK_PLATFORM", "CK_GZ");
            } else {
                data.putString("CK_PLATFORM", "CK_AIPN");
            }
            data.putString("CK_DID", did);
            msg.setData(data);
        }
        msg.sendToTarget();
        return ret;
    }

    /**
     * Sends ResetBadge for the default DID; getCommand adds Badge 0.
     */
    public int resetBadge() {
        return sendSPSCommand("ResetBadge",null,null,0);
    }

    /**
     * The subkey argument travels as gid into getCommand's SubKey field, while gid goes in as the
     * extra parameter that becomes the upload's fourth argument.
     */
    public int setSubscribeKey(String devID, String gid,String subkey) {
        return sendSPSCommand("SetSubscribeKey",devID,subkey,0,"",false,gid);
    }

    /**
     * On success procCommandResult sets isEnablePush from the reply's PushStatus.
     */
    public int checkPushState() {
        return sendSPSCommand("CheckPush",null,null,0);
    }

    /**
     * Turns push on or off for did. Like checkSubscribe, it stores the token, agent and app name
     * in the shared static fields first. Returns the reply's RET or a negative code.
     */
    public int enablePush(String AG, String appName, String strToken, String did, boolean enable) {
        sub_token = strToken;
        AG_Name = AG;
        g_APPName = appName;
        return sendSPSCommand(enable ? "EnablePush" : "DisablePush", did, null, 0);
    }


    /**
     * chStr is a per-channel mask: channel i is uploaded only where character i is '1', so mask
     * 0101 uploads channels 1 and 3. Returns a map from channel index to RET or to the negative
     * upload code, or null when no SPS info is found. BOTC and BOTE return null at once when their
     * shared entry is missing. Prefix lookup here reads only the generic map, never the realtime
     * one.
     */
    private Map<Integer, Integer> sendMultiSPSCommand(String action, String did, String gid, String chStr, String devName, boolean isNvr)
    {
        if (devName != null) {
            devName = devName.replaceAll(REGEX_DEV_NAME, "");
        }
        Date dt = new Date();
        String key = String.format(Locale.ENGLISH, "%x", dt.getTime() / 1000);
        if(TextUtils.isEmpty(did)) did = DEFAULT_DID;
        String cmd = getCommand(action,gid,devName,isNvr);
        int ret = -1;
        byte[] sz = new byte[1280];
        Arrays.fill(sz, (byte)0x00);

        localLog.append("CMD:"+ cmd + "\n");
        String SPSInfo = null;
        if(did.startsWith("BOTC")){
            SPSInfo = m_queryInfoMap.get(g_AiPNSPSInfoKey_BOTC);
            if( TextUtils.isEmpty(SPSInfo)) return null;
        } else if(did.startsWith("BOTE")){
            SPSInfo = m_queryInfoMap.get(g_AiPNSPSInfoKey_BOTE);
            if( TextUtils.isEmpty(SPSInfo)) return null;
        }
        else if(did.startsWith("GZ")){
            SPSInfo = getMapValueByKeyHead("GZ",m_genericQueryInfoMap);
            if( TextUtils.isEmpty(SPSInfo))  SPSInfo = m_queryInfoMap.get(g_AiPNSPSInfoKey_GZ);
            if( TextUtils.isEmpty(SPSInfo)) return null;
        }
        else if(did.startsWith("YLIOT") || did.startsWith("YLTB")){

            try{
                // Platform is the text before the first dash; the lookup then takes the first map
                // key starting with it.
                String platform = did.split("-")[0];
                SPSInfo = getMapValueByKeyHead(platform,m_genericQueryInfoMap);
            }catch (Exception ignored){}

            if( TextUtils.isEmpty(SPSInfo)){
                SPSInfo = SPS_YLIOT;//返回默认的
            }
        }
        else {
            try{
                String platform = did.split("-")[0];
                SPSInfo = getMapValueByKeyHead(platform,m_genericQueryInfoMap);
            }catch (Exception ignored){}
            if(TextUtils.isEmpty(SPSInfo))
                SPSInfo = m_queryInfoMap.get(did+g_AiPNSPSInfoKey);
        }

        // A fetch time older than 24 hours (1000*60*60*24 = 86,400,000 ms) discards whatever SPS
        // info was chosen above, including the BOTC, BOTE, GZ and fallback values, forcing the
        // refresh below.
        try{
            String sTime = m_queryInfoMap.get(did+"time");
            if(sTime != null && sTime.length() > 0) {
                long oldTS = Long.parseLong(sTime);
                long newTS = System.currentTimeMillis();
                long totalTS = newTS - oldTS;
                long maxTS = 1000*60*60*24;
                if( totalTS > maxTS ) {
                    SPSInfo = null;
                }
            }
        }catch (Exception ignored){}
        // After refreshing through checkSPSQuery only the per-DID entry is read, so a refresh
        // replaces any prefix or fallback choice.
        if (TextUtils.isEmpty(SPSInfo) || !SPSInfo.contains(",IP")) {
            checkQuery(did);
            SPSInfo = m_queryInfoMap.get(did+g_AiPNSPSInfoKey);
        }
        if (!TextUtils.isEmpty(SPSInfo) && SPSInfo.contains(",IP")) {
            Map<Integer,Integer> result = new HashMap<>();
            for (int i = 0; i < chStr.length(); i++) {
                if('1'!=chStr.charAt(i))continue;
                ret = SPS_API.CS2_SPS_Upload(SPSInfo,
                        g_spsAuth,
                        did, null,
                        i,
                        cmd,
                        null,
                        null,
                        0,
                        sz, sz.length);
                PushLog.d(TAG, String.format(Locale.ENGLISH, "will do action %s with spsinfo %s for device %s for channel %s",action,SPSInfo,did,chStr));
                localLog.append("upload:"+ ret);
                PushLog.e(TAG, "SPS_API " + ret);
                if (ret < 0) {
                    PushLog.d(TAG, String.format(Locale.ENGLISH, "CS2_SPS_Upload return %d", ret));
                    try {
                        String strRet = new String(Arrays.copyOf(sz, getValidLength(sz)));
                        localLog.append("upload error:"+ strRet+"\n");
                    }catch (Exception e){
                        localLog.append("upload error:exception");
                    }
                    result.put(i,ret);
                } else {
                    String strRet = new String(Arrays.copyOf(sz, getValidLength(sz)));
                    localLog.append("upload suc:"+ strRet+"\n");
                    PushLog.e(TAG, "strRet " + strRet);
                    result.put(i,procCommandResult(strRet, action));
                }
            }
            return  result;
        }else{
            PushLog.d(TAG, "SPSInfo is null");
            return  null;
        }
    }

    /**
     * Single-channel form using the default device name g_dName and non-NVR naming.
     */
    private int sendSPSCommand(String action, String did,String gid, int chNo) {
        return sendSPSCommand(action, did, gid, chNo,g_dName,false);
    }

    /**
     * Picks SPS info, uploads one command and returns RET from procCommandResult. It returns -40
     * when a BOTC, BOTE or GZ DID has no info, and -1 when no info containing ',IP' is found even
     * after a query. On a failed upload it returns the negative upload code. Channel 200 selects
     * the realtime prefix map instead of the generic one.
     */
    private int sendSPSCommand(String action, String did,String gid, int chNo, String devName, boolean isNvr, String... params) {
        if (devName != null) {
            devName = devName.replaceAll(REGEX_DEV_NAME, "");
        }
        Date dt = new Date();
        String key = String.format(Locale.ENGLISH, "%x", dt.getTime() / 1000);
        if(TextUtils.isEmpty(did)) did = DEFAULT_DID;
        String extraNo = "";
        String cmd;
        // Both branches build the same command; the branch only pulls params[0], which must then
        // be present, and every other action ignores params.
        if ("SetSubscribeKey".equals(action)) {
            extraNo = params[0];
            cmd = getCommand(action,gid, devName, isNvr);
        } else {
            cmd = getCommand(action,gid, devName, isNvr);
        }
        int ret = -1;
        byte[] sz = new byte[1280];
        Arrays.fill(sz, (byte)0x00);

        localLog.append("CMD:"+ cmd + "\n");
        String SPSInfo = null;
        if(did.startsWith("BOTC")){
            SPSInfo = m_queryInfoMap.get(g_AiPNSPSInfoKey_BOTC);
            if( TextUtils.isEmpty(SPSInfo)) return -40;
        } else if(did.startsWith("BOTE")){
            SPSInfo = m_queryInfoMap.get(g_AiPNSPSInfoKey_BOTE);
            if( TextUtils.isEmpty(SPSInfo)) return -40;
        }
        else if(did.startsWith("GZ")){
            // For GZ the prefix map wins, then the shared GZ entry.
            if(chNo == 200)
                SPSInfo = getMapValueByKeyHead("GZ",m_realtimeQueryInfoMap);
            else SPSInfo = getMapValueByKeyHead("GZ",m_genericQueryInfoMap);
            if( TextUtils.isEmpty(SPSInfo))  SPSInfo = m_queryInfoMap.get(g_AiPNSPSInfoKey_GZ);
            if( TextUtils.isEmpty(SPSInfo)) return -40;
        }
        else if(did.startsWith("YLIOT") || did.startsWith("YLTB")){

            try{
                String platform = did.split("-")[0];
                if(chNo == 200)
                    SPSInfo = getMapValueByKeyHead(platform,m_realtimeQueryInfoMap);
                else  SPSInfo = getMapValueByKeyHead(platform,m_genericQueryInfoMap);
            }catch (Exception ignored){}

            if( TextUtils.isEmpty(SPSInfo)){
                SPSInfo = SPS_YLIOT;//返回默认的
            }
        }
        else {
            // Other platforms try the prefix before the first dash, then the DID's own cached
            // entry.
            try{
                String platform = did.split("-")[0];
                if(chNo == 200)
                    SPSInfo = getMapValueByKeyHead(platform,m_realtimeQueryInfoMap);
                else SPSInfo = getMapValueByKeyHead(platform,m_genericQueryInfoMap);
            }catch (Exception ignored){}
            if(TextUtils.isEmpty(SPSInfo))
                SPSInfo = m_queryInfoMap.get(did+g_AiPNSPSInfoKey);
        }


        // With a fetch time 25 hours old, totalTS is 90,000,000 ms, above maxTS of 86,400,000, so
        // the selection is dropped and re-queried.
        try{
            String sTime = m_queryInfoMap.get(did+"time");
            if(sTime != null && sTime.length() > 0) {
                long oldTS = Long.parseLong(sTime);
                long newTS = System.currentTimeMillis();
                long totalTS = newTS - oldTS;
                long maxTS = 1000*60*60*24;
                if( totalTS > maxTS ) {
                    SPSInfo = null;
                }
            }
        }catch (Exception ignored){}
        // Any string without the ',IP' marker counts as unusable, including the empty values
        // checkSPSQuery stores when a field is absent.
        if (TextUtils.isEmpty(SPSInfo) || !SPSInfo.contains(",IP")) {
            checkQuery(did);
            SPSInfo = m_queryInfoMap.get(did+g_AiPNSPSInfoKey);
        }
        if (!TextUtils.isEmpty(SPSInfo) && SPSInfo.contains(",IP")) {
            Arrays.fill(sz, (byte) 0x00);
            PushLog.d(TAG, String.format(Locale.ENGLISH, "will do action %s with spsinfo %s for device %s for channel %s",action,SPSInfo,did,chNo));
            ret = SPS_API.CS2_SPS_Upload(SPSInfo,
                    g_spsAuth,
                    did, TextUtils.isEmpty(extraNo)?null:extraNo,
                    chNo,
                    cmd,
                    null,
                    null,
                    0,
                    sz, sz.length);
            localLog.append("upload:"+ ret);
            PushLog.e(TAG, "SPS_API " + ret);
            // On failure the reply text goes only into localLog, and ret stays the negative upload
            // code.
            if (ret < 0) {
                PushLog.d(TAG, String.format(Locale.ENGLISH, "CS2_SPS_Upload return %d", ret));
                try {
                    String strRet = new String(Arrays.copyOf(sz, getValidLength(sz)));
                    localLog.append("upload error:"+ strRet+"\n");
                }catch (Exception e){
                    localLog.append("upload error:exception");
                }
            } else {
                String strRet = new String(Arrays.copyOf(sz, getValidLength(sz)));
                localLog.append("upload suc:"+ strRet+"\n");
                PushLog.e(TAG, "strRet " + strRet);
                ret = procCommandResult(strRet, action);
            }
        }else{
            PushLog.d(TAG, "SPSInfo is null");
        }

        return ret;
    }

    /**
     * Maps the flag to Subscribe or UnSubscribe and sends it with the default name and non-NVR
     * settings.
     */
    private int enableSubscrib(boolean isSub, String did,String gid, int chNo) {
        String act = "Subscribe";
        if ( !isSub ) act = "UnSubscribe";
        return sendSPSCommand(act,did,gid,chNo);
    }

    /**
     * Delegates with g_dName, non-NVR naming and channel 0.
     */
    public void subOrUnSub(Handler handler, String did,String gid, boolean enable) {
        subOrUnSub(handler,did,g_dName,gid,enable,false,0);
    }
    /**
     * Subscribes or unsubscribes every channel flagged '1' in chList and posts one message. The
     * model's channel status is chList with each channel whose RET is not 1 set to '0'; for 0110
     * where channel 2 returns -113 it becomes 0100. The result is 1 if any channel returned 1,
     * otherwise the last RET visited. It is -40 when no SPS info was found, and 0 when info was
     * found but no channel is flagged.
     */
    public void subOrUnSubNvr(Handler handler,String did,String devName,String gid, boolean enable,boolean isNvr,String chList) {
        Message msg = handler.obtainMessage();
        Map<Integer, Integer> retMap = null;
        if(enable){
            retMap = sendMultiSPSCommand("Subscribe",did,gid,chList,devName,isNvr);
        }else{
            retMap = sendMultiSPSCommand("UnSubscribe",did,gid,chList,devName,isNvr);
        }
        StringBuilder sb = new StringBuilder(chList);
        int ret = 0;
        if(retMap==null){//数据源为空，请检查数据。
            ret= -40;
        }else{
            for (Map.Entry<Integer,Integer> entry:retMap.entrySet()) {
                int key = entry.getKey();
                int val = entry.getValue();
                // Once ret is 1 it is kept, so HashMap iteration order matters only when no
                // channel succeeded.
                if(ret!=1)ret = val;
                if(val!=1){//发生异常
                    sb.replace(key, key + 1, "0");
                }
            }
        }
        PushMsgModel PushMsgModel = new PushMsgModel();
        if (ret != 1) {
            msg.what = 1001;
            PushMsgModel.setErrorCode(""+ret);
        } else {
            msg.what = 1002;
        }
        PushMsgModel.setDid(did);
        PushMsgModel.setAgent(AG_Name);
        PushMsgModel.setToken(sub_token);
        PushMsgModel.setSubKey(gid);
        PushMsgModel.setLocalLog(localLog.toString());
        PushMsgModel.setNultiChannelStatus(sb.toString());

        // Clearing after the copy starts the next call's trace empty.
        if(localLog.length()>0)
            localLog.delete(0,localLog.length());

        if (enable)
            PushMsgModel.setAction("Subscribe");
        else PushMsgModel.setAction("UnSubscribe");

        msg.obj = PushMsgModel;
        msg.sendToTarget();
    }

    /**
     * Posts what 1002 on RET 1 and 1001 with the code otherwise. Channel 200 always posts 1010,
     * replacing either value, so on that channel success and failure differ only in the model's
     * error code.
     */
    public void subOrUnSub(Handler handler, String did, String devName,String subkey, boolean enable,boolean isNvr,int chno)
    {
        Message msg = handler.obtainMessage();
        int ret = -1;
        if(enable)
            ret = sendSPSCommand("Subscribe",did,subkey,chno,devName,isNvr);
        else ret = sendSPSCommand("UnSubscribe",did,subkey,chno,devName,isNvr);

        PushMsgModel PushMsgModel = new PushMsgModel();
        if (ret != 1) {
            msg.what = 1001;
            PushMsgModel.setErrorCode(""+ret);
        } else {
            msg.what = 1002;
        }
        PushMsgModel.setDid(did);
        PushMsgModel.setAgent(AG_Name);
        PushMsgModel.setToken(sub_token);
        PushMsgModel.setSubKey(subkey);
        PushMsgModel.setLocalLog(localLog.toString());

        if(localLog.length()>0)
            localLog.delete(0,localLog.length());

        if (enable)
            PushMsgModel.setAction("Subscribe");
        else PushMsgModel.setAction("UnSubscribe");
        msg.obj = PushMsgModel;

        if( 200 == chno )
            msg.what = 1010;
        msg.sendToTarget();
    }

    /**
     * Sends UnSubscribeAll with an empty DID, which becomes DEFAULT_DID, and an empty device name.
     * Success posts 1011, failure 1001 with the code, and the model's action is UnSubscribe either
     * way.
     */
    public void unSubAll(Handler handler,String AG, String appName, String token) {
        sub_token = token;
        AG_Name = AG;
        AiPNSDK.g_APPName = appName;
        Message msg = handler.obtainMessage();//obtain message
        int ret = -1;
        ret = sendSPSCommand("UnSubscribeAll","","",0,"",false);

        PushMsgModel PushMsgModel = new PushMsgModel();
        if (ret != 1) {
            msg.what = 1001;
            PushMsgModel.setErrorCode(""+ret);
        } else {
            msg.what = 1011;
        }
        PushMsgModel.setDid(DEFAULT_DID);
        PushMsgModel.setAgent(AG);
        PushMsgModel.setToken(token);
        PushMsgModel.setSubKey("");
        PushMsgModel.setLocalLog(localLog.toString());

        if(localLog.length()>0)
            localLog.delete(0,localLog.length());

        PushMsgModel.setAction("UnSubscribe");
        msg.obj = PushMsgModel;

        msg.sendToTarget();
    }

    /**
     * Loads the persisted token and asks DPS for one only when the stored value is the empty
     * default; returns 0 when a non-empty token results and -1 otherwise.
     */
    public int checkDPSToken() {

        sub_token = m_share.getString(m_dpsTokenKey, "");
        if( sub_token == "" )
        {
            getDPSToken();
        }

        PushLog.d(TAG, "get dps token: " + sub_token);
        if ( sub_token != null && sub_token.length() > 0)
            return 0;
        return -1;
    }

    /**
     * Opens the URL in cmd, writes cmd's bytes as the body and returns the response text only for
     * HTTP 200; any other status or any exception gives null. The connect timeout is 10 seconds.
     */
    private String httpRequest(String cmd) {
        try {
            StringBuffer stringBuffer = new StringBuffer(cmd);
            byte[] data = stringBuffer.toString().getBytes();

            HttpURLConnection urlCon = (HttpURLConnection) new URL(cmd).openConnection();
            urlCon.setRequestMethod("GET");

            urlCon.setRequestProperty("Charset", "UTF-8");
            urlCon.setRequestProperty("Content-Length", String.valueOf(data.length));
            urlCon.setDoOutput(true);
            urlCon.setDoInput(true);
            urlCon.setUseCaches(false);
            urlCon.setConnectTimeout(10 * 1000);

            OutputStream os = urlCon.getOutputStream();
            os.write(data);
            os.close();

            int responseCode = urlCon.getResponseCode();
            if (responseCode != 200){
                urlCon.disconnect();
                return null;
            }
            InputStream is = urlCon.getInputStream();
            String result = streamToString(is);
            is.close();
            urlCon.disconnect();
            return result;
        } catch (Exception e) {
            PushLog.d(TAG, e.toString());
            return null;
        }
    }

    /**
     * Public entry to checkSPSQuery, also used by the send methods and init3CS to refresh the
     * cache.
     */
    public int checkQuery(String did) {
        return checkSPSQuery(did);
    }

    /**
     * Copies the stream in 1024-byte chunks and decodes with the platform default charset; returns
     * null on a read error.
     */
    private String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //  将输入流转移到内存输出流中
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            //  将内存流转换为字符串
            baos.close();
            is.close();
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray);
        } catch (Exception e) {
            PushLog.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Returns the raw response text or null; DID, auth key and CID are formatted into the query
     * string as given.
     */
    public String accodeCheckDID(String did, String authKey, String cid) {
        String queryBCcmd = String.format(Locale.ENGLISH, "%s?Ver=0.1&CID=%s&CKey=%s&DID=%s", g_checkDIDURL, cid, authKey, did);
        String result = httpRequest(queryBCcmd);
        return result;
    }

    /**
     * Same request as accodeCheckDID, sent to the history endpoint.
     */
    public String accodeCheckHistoryForDID(String did, String authKey, String cid) {
        String queryBCcmd = String.format(Locale.ENGLISH, "%s?Ver=0.1&CID=%s&CKey=%s&DID=%s", g_checkDIDHistoryURL, cid, authKey, did);
        String result = httpRequest(queryBCcmd);
        return result;
    }



    //3CS private and public API



    public void initSPSSDK() {
        // The instance lock makes concurrent first calls initialize the native SPS library once;
        // later calls return early until deInitSPS resets the flag.
        synchronized (this) {
            if (isInitSPSOK) return;
            SPS_API.CS2_SPS_Initialize();
            PushLog.d(TAG, "CS2_SPS_Initialize succeed...");
            isInitSPSOK = true;
        }
    }


    /**
     * Tears down the SPS library only after initSPSSDK succeeded, under the same lock.
     */
    public void deInitSPS() {
        synchronized (this) {
            if (isInitSPSOK) {
                SPS_API.CS2_SPS_DeInitialize();
                PushLog.d(TAG, "CS2_SPS_DeInitialize() done.");
                isInitSPSOK = false;
            }
        }
    }

    /**
     * Uploads GetServerInfo with no SPS info, parses the &-separated key=value reply and caches
     * 3CSInfo, Subs, trimmed SPS info and the current time under DID-prefixed keys. Returns -1 on
     * upload failure and 0 otherwise, even when fields are missing, which are then stored empty.
     * For a reply SPS=a&Subs=b, 3CSInfo is stored as an empty string.
     */
    public int checkSPSQuery(String did) {
        byte[] sz = new byte[1280];
        Arrays.fill(sz, (byte) 0x00);

        int ret = SPS_API.CS2_SPS_Upload(null,
                g_spsAuth,
                did,
                null,
                0,
                "{\"ACT\":\"GetServerInfo\"}",
                null,
                null,
                0,
                sz, sz.length);
        localLog.append("SPS:"+ ret);
        if (ret < 0) {
            PushLog.d(TAG, "CS2_SPS_Upload return " + ret);
            return -1;
        }

        String result = new String(Arrays.copyOf(sz, getValidLength(sz)));
        PushLog.d(TAG, "CS2_SPS_Upload sps str: " + result);
        String[] strs = result.split("&");
        String _3CSInfo = "";
        String SPSInfo = "";
        String SpsSub = "";
        for (String str : strs) {
            // Only the text between the first and second '=' is kept, and the 3CSInfo test runs
            // first, so a field containing both markers counts as 3CSInfo.
            if (str.contains("3CSInfo=")) {
                String[] s_3CSInfo = str.split("=", -1);
                _3CSInfo =  s_3CSInfo[1];
            }
            else if(str.contains("SPS=")){
                String[] s_SPSInfo = str.split("=", -1);
                SPSInfo =  s_SPSInfo[1];
            }else if(str.contains("Subs=")){
                String[] s_SPSInfo = str.split("=", -1);
                SpsSub =  s_SPSInfo[1];
            }
        }
        g_subString = SpsSub;
        m_queryInfoMap.put(did+g_AiPN3CSInfoKey, _3CSInfo);
        m_queryInfoMap.put(did+g_AiPNSubStringKey, SpsSub);
        m_queryInfoMap.put(did+g_AiPNSPSInfoKey, SPSInfo.trim());
        // This timestamp drives the 24-hour refresh in the send methods.
        m_queryInfoMap.put(did+"time", (""+System.currentTimeMillis()));
        return 0;
    }

    /**
     * Initializes AiPN_3CS using the DID's cached 3CSInfo, querying the servers first when none is
     * cached. The flag is set for NoError or AlreadyInitialize, and the native code is returned.
     * Because the flag is global, later DIDs reuse the library set up for the first one until
     * deInit3CS or syncEvents resets it.
     */
    public int init3CS(String did) {
        if (isInit3CSOK) return 0;

        String _3CSInfo = m_queryInfoMap.get(did+g_AiPN3CSInfoKey);
        cacheDir = m_context.getExternalFilesDir(
                "Cache").getAbsolutePath();

        if (_3CSInfo == null) {
            checkQuery(did);
            _3CSInfo = m_queryInfoMap.get(did+g_AiPN3CSInfoKey);
        }
        // The version is read only for the log line.
        long[] version = new long[1];
        PushLog.d(TAG, "AiPN_3CS Version1: " + AiPN_3CS.AiPN_3CS_GetAPIVersion(version));
        int ret = 0;
        PushLog.d(TAG, did + " AiPN_3CS_Initialize(): AiPN_3CSInfo=" + _3CSInfo + " ______RepositoryFolder=" + cacheDir);

        if (_3CSInfo == null) {
            PushLog.d(TAG, "no 3csinfo for DID " + did);
            return -1;
        }
        int[] sktErrno = new int[1];
        ret = AiPN_3CS.AiPN_3CS_Initialize(_3CSInfo, m_3CSAuthWord, cacheDir, sktErrno);
        PushLog.d(TAG, "AiPN_3CS_Initialize: " + ret);

        if (ret == AiPN_3CSConstants.ERROR_AiPN_3CS_NoError || ret == AiPN_3CSConstants.ERROR_AiPN_3CS_AlreadyInitialize) {
            isInit3CSOK = true;
        } else {
            isInit3CSOK = false;
        }

        return ret;
    }

    /**
     * Asks the 3CS library to interrupt its running call and returns its code; isInit3CSOK is left
     * unchanged.
     */
    public int break3CSAPI() {
        PushLog.d(TAG, "will AiPN_3CS_APIBreak...");
        int ret = AiPN_3CS.AiPN_3CS_APIBreak();
        PushLog.d(TAG, String.format(Locale.ENGLISH, "did AiPN_3CS_APIBreak...(%d)", ret));
        return ret;
    }

    /**
     * Also clears m_queryInfoMap, dropping cached SPS info, the BOTC, BOTE and GZ entries and
     * fetch times, so the next command or init3CS queries again.
     */
    public void deInit3CS() {
        if (isInit3CSOK) {
            AiPN_3CS.AiPN_3CS_DeInitialize();
            m_queryInfoMap.clear();
            PushLog.d(TAG, "did AiPN_3CS_DeInitialize");
        }
        isInit3CSOK = false;
    }

    /**
     * Tears down and reinitializes 3CS for this DID before syncing, so the sync uses this DID's
     * 3CSInfo; the teardown also empties m_queryInfoMap. Returns the init code when it is not
     * NoError, else the sync code.
     */
    public int syncEvents(String did, String subKey, int syncOption) {
        int ret = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;

        if (isInit3CSOK) {
            deInit3CS();
        }

        if (!isInit3CSOK) {
            ret = init3CS(did);
        }

        if (ret != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError)
            return ret;

        // sync
        PushLog.d(TAG, "will sync DID " + did + " with subscribkey " + subKey + " syncOption = " + syncOption);
        int[] sktErrno = new int[1];
        ret = AiPN_3CS.AiPN_3CS_Sync(did, subKey, syncOption, sktErrno);
        PushLog.d(TAG, "AiPN_3CS_Sync 1ret=" + ret + " SktErrno=" + sktErrno[0]);

        return ret;
    }

    /**
     * Returns the value of the first key starting with keyHead, or null; with several matching
     * keys the one returned follows HashMap iteration order. Key YLIOT_01 matches head YLIOT.
     */
    public String getMapValueByKeyHead(String keyHead,Map<String, String> map){
        if(map != null && map.size() > 0 ) {
            for (Map.Entry<String,String> entry:map.entrySet()) {
                String v = entry.getKey();
                if(v.startsWith(keyHead)){
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Merges entries, overwriting equal keys; deInit3CS does not clear this map or the generic
     * one.
     */
    public void putRealtimeSpsMap(Map<String, String> m_sps) {
        m_realtimeQueryInfoMap.putAll(m_sps);
    }

    public void putGenericSpsMap(Map<String, String> m_sps) {
        m_genericQueryInfoMap.putAll(m_sps);
    }

    public static String getG_AiPNSPSInfoKey_GZ() {
        return g_AiPNSPSInfoKey_GZ;
    }

    public static AiPNSDK getInstance() {
        return g_AiPNSDK;
    }

    /**
     * Shared entry that sendSPSCommand requires for BOTC DIDs; deInit3CS clears it, so it has to
     * be put again after a teardown, as do the BOTE and GZ entries.
     */
    public void putBOTCInfo(String botc_spsinfo) {
        if(m_queryInfoMap != null)
            m_queryInfoMap.put(g_AiPNSPSInfoKey_BOTC,botc_spsinfo);
    }

    public void putBOTEInfo(String bote_spsinfo) {
        if(m_queryInfoMap != null)
            m_queryInfoMap.put(g_AiPNSPSInfoKey_BOTE,bote_spsinfo);
    }

    public void putGZSPSInfo(String gz_spsinfo) {
        if(m_queryInfoMap != null)
            m_queryInfoMap.put(g_AiPNSPSInfoKey_GZ,gz_spsinfo);
    }

    /**
     * Initializes 3CS for deviceID when needed, then loads the event's file list into evt; returns
     * the init or native code.
     */
    public int loadEventFileList(st_AiPN_3CS_Event evt, String deviceID) {
        int ret = (int) AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;

        if (!isInit3CSOK)
            ret = init3CS(deviceID);

        if (ret != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError)
            return ret;

        int[] sktErrno = new int[1];
        ret = (int) AiPN_3CS.AiPN_3CS_LoadEventFileList(evt, deviceID, sktErrno);
        PushLog.d(TAG, String.format(Locale.ENGLISH, "AiPN_3CS_LoadEventFileList DID %1$s return %2$d sktErrno %3$d", deviceID, ret, sktErrno[0]));
        return ret;
    }

    /**
     * Same lazy init, then loads the push content into evt and logs its UTC time.
     */
    public int loadEventPushContent(st_AiPN_3CS_Event evt, String deviceID) {
        int ret = (int) AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;

        if (!isInit3CSOK)
            ret = init3CS(deviceID);

        if (ret != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError)
            return ret;

        int[] sktErrno = new int[1];
        ret = (int) AiPN_3CS.AiPN_3CS_LoadEventPushContent(evt, deviceID, sktErrno);


        PushLog.d(TAG, String.format(Locale.ENGLISH, "AiPN_3CS_LoadEventPushContent UTCT %1$d  DID %2$s return %3$d sktErrno %4$d", evt.getUTCT(), deviceID, ret, sktErrno[0]));
        return ret;
    }

    public int releaseEventList(st_AiPN_3CS_EventList list) {
        int ret = AiPN_3CS.AiPN_3CS_ReleaseEventList(list);
        return ret;
    }

    /**
     * Finds the event by querying exactly its UTC time with a limit of 1, deletes it from cloud,
     * local storage or both per deleteOption, then releases the query list. A failed query returns
     * its code before release. Otherwise the release code is returned, so delete results appear
     * only in the log, and an option outside 1 to 3 deletes nothing.
     */
    public int deleteEvent(st_AiPN_3CS_Event evt, int deleteOption, String deviceID) {
        st_AiPN_3CS_EventList list = new st_AiPN_3CS_EventList();
        // query one item, return value store in "list"
        int ret = (int) AiPN_3CS.AiPN_3CS_QueryEventList(list, deviceID, evt.getUTCT(), evt.getUTCT(), 1, 1, 0);
        PushLog.d(TAG, "deleteEvent UTC" + evt.getUTCT() + " step1, query result " + ret + ", event number " + list.getNumEvents());

        if (ret != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError)
            return ret;

        // 2: cloud, 3: cloud and local
        if (deleteOption == 2 || deleteOption == 3) {
            int[] SktErrno = new int[1];
            ret = (int) AiPN_3CS.AiPN_3CS_DeleteEventsCloud(list, SktErrno);
            PushLog.d(TAG, "deleteEvent step2, delete cloud event result " + ret + ", SktErrno " + SktErrno[0]);
        }

        // 1: local, 3: cloud and local
        if (deleteOption == 1 || deleteOption == 3) {
            ret = (int) AiPN_3CS.AiPN_3CS_DeleteEvents(list);
            PushLog.d(TAG, "deleteEvent step3, delete local event result " + ret);
        }


        ret = (int) AiPN_3CS.AiPN_3CS_ReleaseEventList(list);
        PushLog.d(TAG, "deleteEvent step4, release event result " + ret);

        return ret;
    }

    /**
     * start and end are passed in seconds; they are multiplied by 1000 only to format them for the
     * log. reverseOrder and noNets reach the native call as 1 or 0.
     */
    public int queryEventList(st_AiPN_3CS_EventList list, String did, long start, long end, int maxSize, boolean reverseOrder, boolean noNets) {
        int ret = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;

        if (!isInit3CSOK)
            ret = init3CS(did);

        if (ret != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError)
            return ret;

        String sStartDate = AiPNSDK.TimeLong2Str("yyyy-MM-dd HH:mm:ss", start * 1000);
        String sEndDate = AiPNSDK.TimeLong2Str("yyyy-MM-dd HH:mm:ss", end * 1000);
        ret = (int) AiPN_3CS.AiPN_3CS_QueryEventList(list, did, start, end, maxSize, reverseOrder ? 1 : 0, noNets ? 1 : 0);
        PushLog.d(TAG, String.format(Locale.ENGLISH, "AiPN_3CS_QueryEventList DID %1$s \n" +
                        "from time %2$s(%3$d) to %4$s(%5$d) \nlimit %6$d desc %7$b \n" +
                        "auto load local %8$b \nreturn %9$d \nevent number = %10$d",
                did, sStartDate, start, sEndDate, end, maxSize, reverseOrder, noNets, ret, list.getNumEvents()));

        return ret;
    }


    /**
     * Lazy init, then downloads file for did to savePath with downloadOption; returns the init or
     * native code.
     */
    public int downloadEventFile(st_AiPN_3CS_File file, String did, String savePath, int downloadOption) {
        int ret = AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;

        if (!isInit3CSOK)
            ret = init3CS(did);

        if (ret != AiPN_3CSConstants.ERROR_AiPN_3CS_NoError)
            return ret;
        PushLog.d(TAG, "will AiPN_3CS_DownloadFile EventID: " + file.getEventID()
                + "\nFileExt: " + file.getFileExt() + "\nFileIndex: " + file.getFileIndex()
                + "\nFileSize: " + file.getFileSize());
        int[] sktErrno = new int[1];
        ret = (int) AiPN_3CS.AiPN_3CS_DownloadFile(file, did, savePath, downloadOption, sktErrno);
        PushLog.d(TAG, "did AiPN_3CS_DownloadFile return " + ret + " sktErrno = " + sktErrno[0] + " \nsavePath = " + savePath);

        return ret;


    }

    /**
     * Progress lands in the first element of each array; no 3CS initialization is attempted first.
     */
    public int getDownloadState(st_AiPN_3CS_File file, String did, String savePath, long[] iSizeDownloaded, long[] iSizeTotal) {
        int ret = AiPN_3CS.AiPN_3CS_GetFileDownloadStatus(file, did, savePath, iSizeDownloaded, iSizeTotal);
        return ret;
    }

}
