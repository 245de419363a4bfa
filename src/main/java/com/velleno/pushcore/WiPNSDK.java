/*
 * Manages push subscriptions for device DIDs by sending text commands to servers through the NDT
 * library, reporting results as return codes or Handler messages. enablePush, checkSubscribe and
 * subOrUnSub set the query-server list, init string and key, re-initialize NDT and SPS via
 * initNDT, then call subQuary, which asks a query server for the subscribe-server group and, on a
 * Subs= reply, stores it in gSubsString. WiPN_API_Send then tries that group's servers in order
 * until one accepts the command, and reads one reply. Both send routines hold mutex_SendTo.
 * Settings, token and current DID live in singleton fields and statics, so each call inherits what
 * earlier calls left.
 */
package com.velleno.pushcore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cs2.sps.SPS_API;
import com.dps.ppcs_api.DPS_API;
import com.jaldario.ppcs_api.NDT_API;
import com.jaldario.ppcs_api.st_NDT_NetInfo;
import com.velleno.pushcore.aipn.PushMsgModel;
import com.velleno.utils.PushLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WiPNSDK {
    private static final String TAG = WiPNSDK.class.getSimpleName();
    public static String LANG = "";
    /**
     * Init string handed to NDT_PPCS_Initialize by initNDT; the public entry points overwrite it
     * with one of the preset strings before each re-initialization.
     */
    private String initString;
    private String initString_ZWAP;
    private String initString_GLS;
    private String initString_iotb;
    /**
     * Query-server DIDs tried by WiPN_QueryAll; replaced by enablePush, checkSubscribe and
     * subOrUnSub before each query, and left as it was when a DID prefix matches no known family.
     */
    private String[] QueryDID;
    private String[] QueryDID_ZWIOTB;
    private static final String aes128key_old = "PLACEHOLDER_KEY1";
    private static final String aes128key_ZWIOTB = "PLACEHOLDER_KEY2";

    private static final String gEncDecKey = "PLACEHOLDER_KEY1";

    /**
     * Static, so the key chosen by the last call applies to every later initNDT in the process;
     * every selection branch shown sets it to aes128key_old.
     */
    private static String aes128key = aes128key_old;
    private WiPN_StringEncDec iPNStringEncDec = new WiPN_StringEncDec();
    /**
     * Sent as the CH field by Subscribe and the private enablePush; no code in this class assigns
     * it after this line, so those requests carry CH=0.
     */
    private long gEventCH = 0; //Subscribe Channel for IoT Device
    /**
     * When null or empty, commands are sent and replies read as plain bytes; a 16-character value
     * switches both send methods to iPN_StringEnc and iPN_StringDnc, and any other length makes
     * them return -1000.
     */
    private String gWiPN_Key = null; //WiPN Key for AES encryption
    /**
     * Server-group string parsed by WiPN_API_Send as its ServerDID; while it is null every send
     * returns WiPN_ERROR_InvalidParameter before touching the network.
     */
    private String gSubsString; //Subscribe Server Information
    /**
     * Set true once a query reply with a Subs= field is parsed; nothing here sets it back to
     * false.
     */
    private boolean querySuccess = false;
    /**
     * Held by WiPN_API_Send and WiPN_QueryAll for their whole send and receive, so two NDT
     * exchanges on this instance never overlap.
     */
    private Lock mutex_SendTo = new ReentrantLock();
    /**
     * Passed unchanged as the mode argument of every NDT_PPCS_SendTo and NDT_PPCS_SendToByServer
     * call.
     */
    private int SendToMode = 1;
    /**
     * Static, overwritten by enablePush and checkSubscribe, and sent as the APP field of every
     * command.
     */
    public static String gAPP_Name = "";//需要给CS知道app名称
    /**
     * Sent as the AG field; set by enablePush and checkSubscribe, while subOrUnSub only reads it,
     * so it must have been set by one of those first.
     */
    public String AG_Name = "";
    /**
     * Written by subOrUnSub and read by Subscribe, which takes no DID parameter of its own.
     */
    private String curDid = "";
    /**
     * Filled with DID-to-channel pairs from a ChkSubscribe reply, cleared at the start of
     * checkSubscribe, and reported to the handler as the sub_list keys.
     */
    public Map<String, String> gSubscribed_DID_CH = new HashMap();//keep real subscribed did and ch
    private boolean gDID_Subscribed = false; //the did is subscribed?
    /**
     * RET value from a ChkSubscribe reply that had no List= field; reset in checkSubscribe and
     * forwarded as chk_error only with result 1008.
     */
    private String chkErrorStr = "";
    public static final int WiPN_ERROR_InvalidParameter = -1000;
    /**
     * Push token sent as INFO; written by enablePush, checkSubscribe and getDPSToken, and read by
     * every command builder.
     */
    public static String sub_token = "";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile WiPNSDK instance;

    /**
     * 返回WiPNSDK的单例
     */
    public static WiPNSDK getInstance() {
        // The unlocked test skips synchronization once the instance exists; the second test inside
        // the lock makes two racing threads create only one instance.
        if (instance == null) {
            synchronized (WiPNSDK.class) {
                if (instance == null) {
                    instance = new WiPNSDK();
                }
            }
        }
        return instance;
    }

    /**
     * initString and QueryDID here are only starting values, since each entry point reassigns
     * them; initString_ZWAP, initString_GLS and the key constants are the sources those
     * reassignments copy from.
     */
    private WiPNSDK() {
        initString = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
        initString_ZWAP = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
        initString_GLS = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGGBBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDBFHIDHFPILOEBNGAFG";
        initString_iotb = "EEGDFHBLKGJOGCJEFOHCFOFMDBNIDOMEBFGMGCAHGKLKIKMKBOHDAMIPEGMKLLMMCOPENFBAJPKNDAFNKNLHIOEPMLKNBMGOEKDCHOBLIEPPAKHGADAIOEMAHBNAFJGB";
        QueryDID = new String[]{"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};
        QueryDID_ZWIOTB = new String[]{"IOTBAA-000003-HDLYX", "IOTBAA-000004-ZZRGJ", "IOTBAA-000005-WYYUC", "IOTBAA-000006-ZMJFF", "IOTBAA-000007-GGWCG", "IOTBAA-000008-MLJWK", "IOTBAA-000009-MKFYV", "IOTBAA-000010-MTDEF"};
    }

    /**
     * 开启或关闭设备推送
     *
     * @param agName       客户号
     * @param app_name     APP名称
     * @param token        推送Token
     * @param did          设备的DID号
     * @param isEnablePush true 开启 false 关闭
     * @return WiPN_API_Send 的返回值，参数无效时返回 -1000
     */
    public int enablePush(String agName, String app_name, String token, String did,boolean isEnablePush) {
        // Stored in shared fields so later calls such as subOrUnSub, which take no token, agent or
        // app name, reuse them.
        sub_token = token;
        AG_Name = agName;
        gAPP_Name = app_name;
        // The family is the text before the first '-'; for a DID "ZWYZ-1-X" it is "ZWYZ" and picks
        // the first branch. A prefix matching neither branch keeps the configuration left by the
        // previous call.
        String prefix = did.split("-")[0];
        if (prefix != null) {
            if (prefix.contains("ZWYZ")) {
                QueryDID = new String[]{"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};
                initString = initString_ZWAP;
                aes128key = aes128key_old;
            } else if (prefix.contains("NGL") || prefix.contains("NGLS")) {
                QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
                initString = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGGBBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDBFHIDHFPILOEBNGAFG";
                aes128key = aes128key_old;
            }
            // Both libraries are shut down first, and initNDT starts both again with the
            // initString and aes128key selected above.
            NDT_API.NDT_PPCS_DeInitialize();
            SPS_API.CS2_SPS_DeInitialize();
            int ret_NDT_Init = initNDT();
            // Only codes below -1 abort; initNDT logs 0 and -1 alike as success.
            if (ret_NDT_Init < -1) {
                return ret_NDT_Init;
            }
            // The query result is not checked: on failure gSubsString keeps its earlier value
            // (null on first use), and the send below either goes to that older group or returns
            // -1000.
            subQuary(did, QueryDID);
            // With four arguments this resolves to the private overload, which builds and sends
            // the command.
            return enablePush(agName, token,did,isEnablePush);
        } else {
            return WiPNSDK.WiPN_ERROR_InvalidParameter;
        }
    }

    /**
     * 开启关闭推送
     *
     * @param agName    客户号
     * @param sub_token 推送Token
     * @param curDid    设备的DID号
     * @param isOpen    true 开启 false 关闭
     * @return WiPN_API_Send 的返回值
     */
    private int enablePush(String agName, String sub_token,  String curDid,boolean isOpen) {
        String ACT = "";
        if (isOpen) {
            ACT = "EnablePush";
        } else {
            ACT = "DisablePush";
        }
        // WiPN_API_Send appends a UTCT field to this text. With DID "A-1", channel 0, agent "X",
        // app "P", token "T" and isOpen true it reads
        // "DID=A-1&CH=0&AG=X&APP=P&INFO=T&ACT=EnablePush&".
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("DID=").append(curDid).append("&CH=").append(gEventCH).append("&AG=").append(agName).append("&APP=")
                .append(gAPP_Name).append("&INFO=").append(sub_token).append("&ACT=").append(ACT).append("&");
        String SubsString = sBuilder.toString();
        PushLog.e(TAG, "enablePush:" + SubsString);
        // The reply must fit in 128 bytes; ResultSize tells WiPN_API_Send that capacity.
        byte[] Result = new byte[128];
        int[] ResultSize = new int[1];
        ResultSize[0] = 128;
        int ret = -1;
        ret = WiPN_API_Send(gSubsString, SubsString, Result, ResultSize,
                null, null, null);
        // The OK check only selects the log line; the method returns the send code, so a
        // non-negative result means a reply arrived, not that the server accepted it.
        if (ret >= 0) {
            String ResultString = getAvailableString(Result);
            if (ResultString.contains("OK")) {
                PushLog.e(TAG, "enablePush:" + ", CH:" + gEventCH+", set "+ACT+" OK");
            } else {
                PushLog.e(TAG, "enablePush:" + ", CH:" + gEventCH+", set "+ACT+" failed:" + ResultString);
            }
        }else {
            PushLog.e(TAG, "enablePush:" + ", CH:" + gEventCH+", set "+ACT+" failed:" + ret);
        }
        return ret;
    }

    /**
     * 检查设备是否订阅
     *
     * @param handler
     * @param agName       客户号
     * @param app_name     APP名称
     * @param token        推送Token
     * @return 返回想下功能参数
     * 1005 ：订阅
     * 1007 : 未订阅
     * 1008 : 失败
     */
    public int checkSubscribe(Handler handler, String agName, String app_name, String token) {
        // Error text and the subscribed map are reset so an earlier check cannot leak into this
        // message.
        sub_token = token;
        AG_Name = agName;
        gAPP_Name = app_name;
        chkErrorStr = "";

        if (gSubscribed_DID_CH != null) {
            gSubscribed_DID_CH.clear();
        }
        // One Message is obtained here and sent exactly once on whichever path returns, with what
        // holding the result code.
        Message msg = handler.obtainMessage();
        // This check always uses the GLS query servers and init string, whatever family earlier
        // calls selected, and leaves that configuration for the calls that follow.
        QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
        initString = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGGBBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDBFHIDHFPILOEBNGAFG";
        aes128key = aes128key_old;
        NDT_API.NDT_PPCS_DeInitialize();
        SPS_API.CS2_SPS_DeInitialize();
        int ret_NDT_Init = initNDT();
        // On init failure the handler gets the raw init code as what, with no Bundle attached.
        if (ret_NDT_Init < -1) {
            msg.what = ret_NDT_Init;
            msg.sendToTarget();
            return ret_NDT_Init;
        }
        // The query result is ignored; when no server group is known, the send inside ChkSubscribe
        // returns -1000 and the check reports 1008.
        subQuary("NGLSPP-545104-BENFH", QueryDID);
        //查询出来当前支持推送的did
        int ret = ChkSubscribe("NGLSPP-545104-BENFH");
        Bundle bundle = new Bundle();
        // Keys are joined with commas; {A=1, B=2} gives "A,B" or "B,A", since HashMap iteration
        // order need not match the reply order.
        if (gSubscribed_DID_CH != null && gSubscribed_DID_CH.size() > 0) {
            Set<String> keys = gSubscribed_DID_CH.keySet();
            StringBuilder sBuilder = new StringBuilder();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                sBuilder.append(key);
                if (iterator.hasNext()) {
                    sBuilder.append(",");
                }
            }
            bundle.putString("sub_list", sBuilder.toString());
        }
        // ChkSubscribe returns only 1005, 1007 or 1008, so what always equals ret on this path.
        if (1005 == ret) {
            msg.what = 1005;
        } else if (1007 == ret) {
            msg.what = 1007;
        } else {
            msg.what = 1008;
            if (chkErrorStr != null && chkErrorStr.length() > 0) {
                bundle.putString("chk_error", chkErrorStr);
            }
        }
        // CK_PLATFORM and CK_DID are added whatever the result, alongside sub_list when the map is
        // not empty.
        bundle.putString("CK_PLATFORM", "CK_WIPN");
        bundle.putString("CK_DID", "NGLSPP-545104-BENFH");
        msg.setData(bundle);
        msg.sendToTarget();
        return ret;
    }

    /**
     * 订阅或者取消订阅，结果通过 handler 发送
     * 1001 : 失败
     * 1002 : 成功
     *
     * @param handler
     * @param curDid       设备的did号
     * @param isSubscribe       true 订阅 false 取消订阅
     */
    public void subOrUnSub(Handler handler, String curDid, boolean isSubscribe) {
        // Kept in the field because Subscribe reads the DID from curDid.
        this.curDid = curDid;
        Message msg = handler.obtainMessage();
        // Same family selection as enablePush, except that any prefix containing "GLS", NGLS
        // included, picks the GLS set; other prefixes keep the previous configuration.
        String prefix = curDid.split("-")[0];
        if (prefix != null) {
            if (prefix.contains("ZWYZ")) {
                QueryDID = new String[]{"ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC"};
                initString = initString_ZWAP;
                aes128key = aes128key_old;
            } else if (prefix.contains("GLS")) {
                QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
                initString = initString_GLS;
                aes128key = aes128key_old;
            }
            // Everything from here runs on the caller's thread: re-initialization, query and
            // subscribe exchange all block, and only the outcome travels to the handler's thread.
            NDT_API.NDT_PPCS_DeInitialize();
            SPS_API.CS2_SPS_DeInitialize();
            int ret_NDT_Init = initNDT();
            // Exactly one message is sent on every path below: 1002 with error "0" on success,
            // otherwise 1001 carrying the init code, the query code or the server reply text.
            if (ret_NDT_Init < -1) {
                sendMsg(msg, 1001, isSubscribe ? "Subscribe" : "UnSubscribe", AG_Name, sub_token, curDid, "" + ret_NDT_Init);
            } else {
                if (isSubscribe) {
                    // A non-zero query result skips the request; a failed network check in
                    // subQuary arrives here as error "-1".
                    int ret = subQuary(curDid, QueryDID);
                    if (ret == 0) {
                        // Subscribe returns the reply text or a send code as text; either way a
                        // result without "OK" is reported as 1001 with that text.
                        String resultString = Subscribe("Subscribe");
                        if (resultString.contains("OK")) {
                            sendMsg(msg, 1002, "Subscribe", AG_Name, sub_token, curDid, "0");
                        } else {
                            sendMsg(msg, 1001, "Subscribe", AG_Name, sub_token, curDid, resultString);
                        }
                    } else {
                        sendMsg(msg, 1001, "Subscribe", AG_Name, sub_token, curDid, "" + ret);
                    }
                } else {
                    // Same sequence as the subscribe branch, differing only in the action string
                    // sent and reported.
                    int ret = subQuary(curDid, QueryDID);
                    if (ret == 0) {
                        String resultString = Subscribe("UnSubscribe");
                        if (resultString.contains("OK")) {
                            sendMsg(msg, 1002, "UnSubscribe", AG_Name, sub_token, curDid, "0");
                        } else {
                            sendMsg(msg, 1001, "UnSubscribe", AG_Name, sub_token, curDid, resultString);
                        }
                    } else {
                        sendMsg(msg, 1001, "UnSubscribe", AG_Name, sub_token, curDid, "" + ret);
                    }
                }
            }
        }
    }

    /**
     * 消息分发
     *
     * @param msg
     * @param flag         状态标志
     * @param action       功能
     * @param agName    客户号
     * @param token        注册标识
     * @param did          设备号
     * @param err          错误代码
     */
    private void sendMsg(Message msg, int flag, String action, String agName, String token, String did, String err) {
        // what carries the status flag and obj the details; the subKey field is always empty.
        msg.what = flag;
        PushMsgModel eventMsg = new PushMsgModel();
        eventMsg.setDid(did);
        eventMsg.setAction(action);
        eventMsg.setAgent(agName);
        eventMsg.setToken(token);
        eventMsg.setSubKey("");
        eventMsg.setErrorCode(err);
        msg.obj = eventMsg;
        // A Message from obtainMessage already targets its handler, so sendToTarget delivers it;
        // each Message built here is sent only once.
        msg.sendToTarget();
    }


    /**
     * 检查设备是否订阅
     *
     * @return
     * 1005 ：订阅
     * 1007 : 未订阅
     * 1008 : 失败
     */
    private int ChkSubscribe(String curDid) {
        gDID_Subscribed = false;
        // Unlike Subscribe and the private enablePush, this request carries no CH field.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("DID=").append(curDid).append("&AG=").append(AG_Name).append("&APP=").append(gAPP_Name)
                .append("&INFO=").append(sub_token).append("&ACT=").append("ChkSubscribe").append("&");
        String SubsString = sBuilder.toString();

        // Capacity 512 bytes, four times Subscribe's 128, passed through ResultSize as the receive
        // limit.
        byte[] Result = new byte[512];
        int[] ResultSize = new int[1];
        ResultSize[0] = 512;
        int ret = WiPN_API_Send(gSubsString, SubsString, Result, ResultSize,
                null, null, null);
        int connectState = 1008;
        if (ret >= 0) {
            String ResultString = getAvailableString(Result);
            System.out.println("WiPN ChkSubscribe: DID:" + curDid + ", " + ResultString);
            // A "List=" containing "00," means not subscribed (1007). Otherwise "List=A:1,B:2&"
            // fills gSubscribed_DID_CH with {A=1, B=2} and gives 1005, skipping entries without
            // ':'. The list ends at the first '&' after "List=". A reply without "List="
            // stores its RET value in chkErrorStr and gives 1008, as does a failed send.
            if (ResultString.contains("List=")) {
                // substring needs a '&' after "List=": without one the end index is -1 and
                // StringIndexOutOfBoundsException is thrown. For "RET=0&List=A:1,B:2&" the list is
                // "A:1,B:2".
                String listString = ResultString.substring(ResultString.indexOf("List=") + 5, ResultString.indexOf("&", ResultString.indexOf("List=")));
                if (listString.contains("00,")) {
                    connectState = 1007;
                    PushLog.e(TAG, curDid + ", CH:" + gEventCH + " 尚未订阅." + listString);
                } else {
                    String[] channels = listString.split(",");
                    // Cleared again so the map holds only this reply's pairs, even when the caller
                    // did not clear it.
                    gSubscribed_DID_CH.clear();
                    for (String channel : channels) {
                        String[] v = channel.split(":");
                        if (v.length > 1) {
                            PushLog.e(TAG, curDid + ", v[0]:" + v[0] + " v[1]." + v[1]);
                            gSubscribed_DID_CH.put(v[0], v[1]);
                        }
                    }
                    connectState = 1005;
                }
            } else {
                // The RET value is read up to the next '&'; for "RET=-5&" chkErrorStr becomes
                // "-5".
                chkErrorStr = ResultString.substring(ResultString.indexOf("RET=") + 4, ResultString.indexOf("&", ResultString.indexOf("RET=")));
                PushLog.e(TAG, curDid + ", ChkSubscribe failed: RET=" + chkErrorStr);

            }
        } else {
            connectState = 1008;
            PushLog.e(TAG, curDid + ", ChkSubscribe failed: " + connectState);
        }
        return connectState;
    }

    /**
     * Length of a NUL-terminated buffer: {0x41, 0x42, 0, 0x43} gives 2, a buffer with no zero
     * gives its full length, and null or empty gives 0.
     */
    public static int getValidLength(byte[] arrays) {
        int i = 0;
        if (arrays == null || arrays.length == 0) {
            return i;
        }
        while ((i < arrays.length) && (arrays[i] != 0)) {
            i++;
        }
        return i;
    }

    /**
     * Fetches a new push token from the DPS service with a fixed server, port and gEncDecKey, and
     * stores it in sub_token. Returns the token, or "" on any failure, leaving sub_token unchanged
     * then. DPS is shut down after acquisition whether it succeeded or failed.
     */
    public static String getDPSToken() {
        int ret = DPS_API.DPS_Initialize("203.0.113.10", 32750, gEncDecKey, 0);
        // -2 from DPS_Initialize passes like success; any other negative returns "" at once,
        // without calling DPS_DeInitialize.
        if (ret < 0 && ret != -2) {
            PushLog.d(TAG, "" + String.format(Locale.ENGLISH, "DPS_Initialize fail ret=%d[%s]", ret, ret));
            return "";
        }
        byte s[] = new byte[48];
        Arrays.fill(s, (byte) 0);
        ret = DPS_API.DPS_TokenAcquire(s, 48);
        if (ret >= 0) {
            // Exactly 32 of the 48 bytes become the token, decoded with the platform default
            // charset, and any zero bytes among them stay in the string.
            WiPNSDK.sub_token = new String(Arrays.copyOf(s, 32));
            PushLog.e(TAG, new StringBuilder().append("get new token:").append(WiPNSDK.sub_token).toString());
        } else {
            PushLog.e(TAG, "DPS_TokenAcquire fail ret = " + ret);
            DPS_API.DPS_DeInitialize();
            return "";
        }
        DPS_API.DPS_DeInitialize();
        return WiPNSDK.sub_token;
    }

    /**
     * Runs the network check, then queries QueryDIDs for curDid and, when the reply holds Subs=,
     * stores the server group through getSubsString. Returns -1 without any query if the check
     * does not report 1, otherwise the WiPN_QueryAll code.
     */
    private int subQuary(String curDid, String[] QueryDIDs) {
        int ret_NDT_CheckNet = -1;
        int[] NDT_CheckNet = new int[1];
        // NetworkDetect writes its verdict into the one-element array; only 1 lets the query
        // proceed.
        NetworkDetect(NDT_CheckNet);
        if (1 == NDT_CheckNet[0]) {
            ret_NDT_CheckNet = 0;
        }
        if (0 != ret_NDT_CheckNet) {
            return ret_NDT_CheckNet;
        }
        byte[] _QS_Result = new byte[1280];
        Arrays.fill(_QS_Result, (byte) 0);
        int[] _QS_ResultSize = new int[1];
        _QS_ResultSize[0] = 1280;
        int ret = WiPN_QueryAll(curDid, QueryDIDs,
                _QS_Result, _QS_ResultSize, null, null);
        // Only bytes up to the first zero are decoded, which works because the buffer was
        // zero-filled before the receive.
        String ResultString = new String(java.util.Arrays.copyOf(_QS_Result, getValidLength(_QS_Result)));
        PushLog.d(TAG, new StringBuilder().
                append("WiPN_QueryAll (").append(_QS_ResultSize[0])
                .append(" byte): ").append(ResultString).toString());

        if (ret >= 0) {
            // indexOf > 0 needs Subs= after at least one other character; otherwise gSubsString is
            // left as it was, and a non-negative ret is still returned.
            if (ResultString.indexOf("Subs=") > 0) {
                getSubsString(ResultString);
                PushLog.d(TAG, "WiPN Query SubsString=" + gSubsString);
                querySuccess = true;
            } else {
                PushLog.d(TAG, "WiPN Query failed:" + ResultString);
            }
        } else {
            PushLog.d(TAG, "WiPN Query failed:" + ret);
        }
        return ret;
    }

    /**
     * Reads the NDT provider time from the API version text: the eight characters starting seven
     * places after "UTCT" are parsed as hex, so text containing "UTCT=0x0000001F" yields 31.
     * Long.parseLong throws NumberFormatException when those characters are not hex; initNDT
     * treats 0 as not yet available.
     */
    public static long time_NDT(long[] Src1970Time) {
        String API_Ver = NDT_API
                .NDT_PPCS_GetAPIVersion(null);
        int idx_NDT_time1970 = API_Ver.indexOf("UTCT") + 7;
        String hex_NDT_ProviderSrvTime = API_Ver.substring(
                idx_NDT_time1970, idx_NDT_time1970 + 8);
        long NDT_time1970 = Long.parseLong(hex_NDT_ProviderSrvTime, 16);
        if (Src1970Time != null) {
            Src1970Time[0] = NDT_time1970;
        }
        return NDT_time1970;
    }

    /**
     * Runs NDT_PPCS_NetworkDetect with a 3000 ms timeout and logs the LAN and WAN strings from the
     * result structure; the call's return value is not examined, and CheckNet[0] is written as 0
     * regardless of what detection found.
     */
    public void NetworkDetect(int[] CheckNet) {
        PushLog.d(TAG, "------------------ NDT_NetInfo:-------------------");
        //PPCS Network Detect
        st_NDT_NetInfo NetInfo = new st_NDT_NetInfo();
        NDT_API.NDT_PPCS_NetworkDetect(NetInfo, 3000);
        PushLog.d(TAG, "My Lan IP:"
                + st_NDT_NetInfo.decodeNulTerminated(NetInfo.address)
                + ",Port=0");
        PushLog.d(TAG, "My Wan IP:"
                + st_NDT_NetInfo.decodeNulTerminated(NetInfo.name)
                + ",Port=0");

        PushLog.d(TAG, "Server Hello Ack: " + "No");

        CheckNet[0] = 0;
        PushLog.d(TAG, "*** Warning!! CS didn't response!!");
        PushLog.d(TAG, "--------------------------------------------------");
    }

    //Get the returned string for subscribe server
    public void getSubsString(String QSResultString) {
        // A null or empty reply is only logged; gSubsString keeps its previous value.
        if (QSResultString == null || QSResultString.length() == 0) {
            PushLog
                    .d(TAG,
                            "in getSubsString: Invalid QSResultString parameter!!");
            return;
        }

        //subs is valid
        String Subs = QSResultString.substring(QSResultString.indexOf("Subs="));
        // The value runs from after "Subs=" to the next '&': for "RET=0&Subs=2,A,B&" gSubsString
        // becomes "2,A,B". Without a later '&' substring throws.
        gSubsString = Subs.substring(Subs.indexOf("Subs=") + 5, Subs.indexOf("&"));
        PushLog.d(TAG, "SubscribeServerString=" + gSubsString);
    }

    /**
     * Initializes NDT with the current initString and aes128key, then polls time_NDT up to 300
     * times with 10 ms sleeps, about 3 seconds at most, until the provider time is non-zero.
     * Polling and SPS initialization happen even when NDT initialization failed. Returns the NDT
     * code, where 0 and -1 count as success.
     */
    public int initNDT() {
        int ret_NDT_Init = NDT_API.NDT_PPCS_Initialize(initString, 0, null, aes128key);
        for (int i = 0; i < 300; i++) {
            long NPT_TimeNow = time_NDT(null);
            if (0 != NPT_TimeNow) {
                PushLog.d(TAG, "UTCT=0x" + Long.toHexString(NPT_TimeNow));
                break;
            } else {
                try {
                    // An interrupt only prints the stack trace; polling carries on.
                    Thread.sleep(10); // 睡眠ms
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Started after the wait whatever the NDT result was; every caller shuts SPS down before
        // calling initNDT again.
        SPS_API.CS2_SPS_Initialize();
        if (ret_NDT_Init != 0 && ret_NDT_Init != -1) {
            PushLog.d(TAG, "NDT_PPCS_Initialize fail, ret:" + ret_NDT_Init + ", 请查看 NDT 错误码");
        } else {
            PushLog.d(TAG, "NDT_PPCS_Initialize Success");
        }
        return ret_NDT_Init;
    }

    /**
     * 订阅消息func
     *
     * @param subState Subscribe/UnSubscribe
     */
    public String Subscribe(String subState) {
        // Builds the Subscribe or UnSubscribe command for curDid with the stored channel, agent,
        // app and token; with the enablePush example values it ends in "&ACT=Subscribe&". Returns
        // the reply text or, after a send error, the error code as text.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("DID=").append(curDid).append("&CH=").append(gEventCH).append("&AG=").append(AG_Name).append("&APP=")
                .append(gAPP_Name).append("&INFO=").append(sub_token).append("&ACT=").append(subState).append("&");
        String SubsString = sBuilder.toString();
        String ResultString_Subscribe = "";
        if (subState.equals("Subscribe")) {
        }
        // One 128-byte buffer shared by all attempts.
        byte[] Result = new byte[128];
        int ret = -1;
        int[] ResultSize = new int[1];
        int tryCount = 0;
        // Up to three attempts, and only -36 or -3 leads to another; any reply, OK or not, and any
        // other error end the loop. Three -36 results in a row return "-36".
        while (tryCount < 3) {
            // Reset before every attempt because WiPN_API_Send can overwrite the size with the
            // length it received.
            ResultSize[0] = 128;
            ret = WiPN_API_Send(gSubsString, SubsString, Result, ResultSize,
                    null, null, null);
            if (ret >= 0) {
                ResultString_Subscribe = getAvailableString(Result);
                PushLog.d(TAG, "WiPN " + subState + ": DID:" + curDid + ", CH:" + gEventCH + ", "
                        + ResultString_Subscribe);
                if (ResultString_Subscribe.contains("OK")) {
                    PushLog.e(TAG, curDid + ", CH:" + gEventCH + ", " + subState + " OK");
                } else {
                    PushLog.e(TAG, curDid + ", CH:" + gEventCH + ", " + subState + " failed:" + ResultString_Subscribe);
                }
                break;
            } else {
                PushLog.d(TAG, curDid + ", CH:" + gEventCH + " " + subState + " failed:" + ret);
                ResultString_Subscribe = "" + ret;
                if (-36 == ret || -3 == ret) {
                    tryCount++;
                    continue;
                } else {
                    break;
                }
            }
        }
        return ResultString_Subscribe;
    }

    /**
     * Turns a NUL-terminated reply buffer into text, which callers then search for markers such as
     * "OK" and "List=".
     */
    public static String getAvailableString(byte[] arrays) {
        int realLen = getValidLength(arrays);
        // With no zero byte the whole buffer is decoded as UTF-8. Otherwise the bytes before the
        // first zero are decoded as UTF-8. If decoding fails, null is returned.
        String returnData = null;
        try {
            returnData = new String(arrays, 0, realLen, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnData;
    }

    /**
     * Sends one command to a server group and reads one reply into ResultBuf. ServerDID gives a
     * count and a comma-separated DID list; the first count DIDs are tried in order, each attempt
     * with a fresh UTCT field, the text encrypted when gWiPN_Key is set. The first server that
     * accepts yields the handle for a single 6000 ms receive. Returns the receive code, the last
     * send error when no server accepted, or -1000 for invalid input.
     */
    public int WiPN_API_Send(String ServerDID, String SendString,
                             byte[] ResultBuf, int[] ResultBufSize, String Reserved, String NDTByServerString, String NDTByAES128Key) {

        if (ServerDID == null || ServerDID.length() == 0) {
            PushLog.d(TAG, "WiPN_API_Send: Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (SendString == null || SendString.length() == 0) {
            PushLog.d(TAG, "WiPN_API_Send: Invalid Cmd!!");
            return WiPN_ERROR_InvalidParameter;
        }
        // A zero capacity in ResultBufSize[0] is rejected like a null buffer.
        if (ResultBuf == null || ResultBufSize[0] == 0) {
            PushLog.d(TAG, "WiPN_API_Send: Invalid ResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // The by-server route needs a server string of at least 48 characters plus a 16-character
        // key; giving the string without the key is rejected.
        if (NDTByServerString != null && 48 > NDTByServerString.length()) {
            PushLog.d(TAG,
                    "WiPN_API_Send: Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByAES128Key != null && 16 != NDTByAES128Key.length()) {
            PushLog.d(TAG, "WiPN_API_Send: Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByServerString != null && NDTByAES128Key == null) {
            PushLog.d(TAG, "WiPN_API_Send: NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        //get cmd server group
        int Idx_ServerDID_Sep = ServerDID.indexOf(",");
        // The count runs from just after the first '=' (or from the start when there is none, as
        // indexOf gives -1) to the first comma. For "N=2,A,B,C" the count is 2 and only A and B
        // are tried; a count above the DID count is rejected, and 0 sends nothing and returns -1.
        int Idx_ServerNum = ServerDID.indexOf("=") + 1;
        if (Idx_ServerDID_Sep < Idx_ServerNum) {
            PushLog.d(TAG, "WiPN_API_Send: Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        String strServerNum = ServerDID.substring(
                Idx_ServerNum, Idx_ServerDID_Sep);
        int iServerNum;
        try {
            // trim allows spaces around the count; any non-numeric text is an invalid parameter.
            iServerNum = Integer.valueOf(strServerNum.trim());
        } catch (NumberFormatException e) {
            PushLog.d(TAG, "WiPN_API_Send: Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        String Server_Group = ServerDID
                .substring(Idx_ServerDID_Sep + 1);
        String strCmdSrvDIDs[] = Server_Group.split(",");
        if (iServerNum < 0 || iServerNum > strCmdSrvDIDs.length) {
            PushLog.d(TAG, "WiPN_API_Send: Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        // Per-server state: 0 not yet tried, -1 failed with -27 and owed one retry, 1 finished
        // (sent or given up). The extra slot at index iServerNum starts finished.
        byte[] bCmdSrvSend = new byte[iServerNum + 1];
        Arrays.fill(bCmdSrvSend, (byte) 0);
        bCmdSrvSend[iServerNum] = 1; //sentinel entry, marked as sent
        int Handle = -1;
        int SND_SELECT_ERR_Counter = 0;
        String strSendStringUTCT;
        byte[] pBuffer;
        int PktSize;
        int ret = -1;
        // The finally block releases the lock on every exit, including the -1000 return for a key
        // of the wrong length.
        mutex_SendTo.lock();
        PushLog.d(TAG, "WiPN_API_Send: get the mutex_SendTo lock!");
        try {
            int Idx_ServerDID = 0;
            while (Handle < 0) {
                //send cmd to server DID
                for (Idx_ServerDID = 0; Idx_ServerDID < iServerNum; Idx_ServerDID++) {
                    if (1 == bCmdSrvSend[Idx_ServerDID]) {
                        continue;
                    }
                    //send cmd to server DID
                    //Add UTCT
                    strSendStringUTCT = SendString
                            + "UTCT=0x"
                            + Long.toHexString(WiPNSDK.time_NDT(null))
                            + "&";
                    // Because the time is read per attempt, a retried command carries a newer UTCT
                    // than the first try; toHexString prints lower case, so time 0x1F gives
                    // "UTCT=0x1f&".
                    PushLog.d(TAG, "WiPN_API_Send: " + strSendStringUTCT);
                    //AES, To pBuffer
                    PktSize = strSendStringUTCT.length();
                    // Room for twice the text length plus 3 bytes of encrypted output; after
                    // encryption the packet size becomes the bytes before the first zero.
                    int BufSize = strSendStringUTCT.length() * 2 + 3;
                    pBuffer = new byte[BufSize];
                    Arrays.fill(pBuffer, (byte) 0);
                    // Without a key the default-charset bytes are sent and PktSize stays the
                    // character count.
                    if (gWiPN_Key == null || gWiPN_Key.length() == 0) {
                        pBuffer = strSendStringUTCT.getBytes();
                    } else {
                        PushLog.d(TAG, "WiPN_API_Send: WiPN_Key=******");
                        if (16 == gWiPN_Key.length()) {
                            iPNStringEncDec.iPN_StringEnc(gWiPN_Key.getBytes(),
                                    strSendStringUTCT.getBytes(), pBuffer,
                                    BufSize);
                            PktSize = getValidLength(pBuffer);
                        } else {
                            PushLog.d(TAG, "WiPN_API_Send: Invalid WiPN Key!!");
                            return -1000;
                        }
                    }
                    PushLog
                            .d(TAG,
                                    "WiPN_API_Send: send cmd to SN["
                                            + Idx_ServerDID + "]="
                                            + strCmdSrvDIDs[Idx_ServerDID]
                                            + ", cmdSize=" + PktSize
                                            + ", NDT_PPCS_SendTo ...");
                    if (NDTByServerString == null) {
                        ret = NDT_API.NDT_PPCS_SendTo(
                                strCmdSrvDIDs[Idx_ServerDID], pBuffer, PktSize,
                                SendToMode);
                    } else {
                        ret = NDT_API.NDT_PPCS_SendToByServer(
                                strCmdSrvDIDs[Idx_ServerDID], pBuffer, PktSize,
                                SendToMode, NDTByServerString, NDTByAES128Key);
                    }
                    if (ret < 0) {
                        PushLog
                                .d(TAG,
                                        "WiPN_API_Send: send cmd to SN["
                                                + Idx_ServerDID
                                                + "]="
                                                + strCmdSrvDIDs[Idx_ServerDID]
                                                + " failed: ret=" + ret);
                        // A server already owed its -27 retry is given up on any second failure,
                        // whatever its code.
                        if (-1 == bCmdSrvSend[Idx_ServerDID]) {
                            //already retried once, set as finished
                            bCmdSrvSend[Idx_ServerDID] = 1;
                        } else {
                            switch (ret) {
                                // The server is marked as owed a retry and the index stepped back,
                                // so the loop's increment lands on the same server again.
                                case -27:
                                    // retry this cmd server once more
                                    bCmdSrvSend[Idx_ServerDID] = -1;
                                    Idx_ServerDID--;
                                    SND_SELECT_ERR_Counter = 0;
                                    break;
                                // While the counter is below 5 the same server is re-sent, so one
                                // that keeps returning -23 gets six sends before it is marked
                                // finished. The counter is shared across servers and reset only on
                                // give-up or -27.
                                case -23:
                                    if (5 <= SND_SELECT_ERR_Counter) {
                                        //Send failed, set as finished
                                        bCmdSrvSend[Idx_ServerDID] = 1;
                                        SND_SELECT_ERR_Counter = 0;
                                    } else {
                                        SND_SELECT_ERR_Counter++;
                                        Idx_ServerDID--;
                                    }
                                    break;
                            }
                        }
                        // Any other negative code leaves the flag at 0 and moves on to the next
                        // server.
                        continue;
                    } else {
                        // A non-negative result is the NDT handle for the reply, and the first
                        // accepting server ends the sending loop.
                        bCmdSrvSend[Idx_ServerDID] = 1;
                        Handle = ret;
                        break;
                    }
                }   //end of (Idx_ServerDID < iServerNum)
                if (Handle >= 0) {
                    //get the result and server info
                    byte[] TmpBuf = new byte[1280];
                    Arrays.fill(TmpBuf, (byte) 0);
                    int[] TmpBufSize = new int[1];
                    TmpBufSize[0] = 1280;
                    // One receive on the handle with no retry; the reply goes straight to
                    // ResultBuf without a key, otherwise into TmpBuf for decryption.
                    int Timeout = 6000;
                    PushLog
                            .d(TAG,
                                    "WiPN_API_Send: send cmd to SN["
                                            + Idx_ServerDID
                                            + "]="
                                            + strCmdSrvDIDs[Idx_ServerDID]
                                            + " success! Handle="
                                            + Handle
                                            + ", NDT_PPCS_RecvFrom set Timeout:"
                                            + Timeout + " ms ...");
                    if (gWiPN_Key == null || gWiPN_Key.length() == 0) {
                        ret = NDT_API.NDT_PPCS_RecvFrom(Handle, ResultBuf,
                                ResultBufSize, Timeout); // Timeout > 5 sec
                    } else {
                        ret = NDT_API.NDT_PPCS_RecvFrom(Handle, TmpBuf,
                                TmpBufSize, Timeout); // Timeout > 5 sec
                    }
                    if (ret < 0) {
                        PushLog
                                .d(TAG,
                                        "WiPN_API_Send: NDT_PPCS_RecvFrom: SN["
                                                + Idx_ServerDID
                                                + "]="
                                                + strCmdSrvDIDs[Idx_ServerDID]
                                                + ", ret=" + ret);
                    } else {
                        // Decryption writes into ResultBuf up to its stated capacity, then
                        // ResultBufSize[0] is set to the length before the first zero.
                        if (gWiPN_Key != null && gWiPN_Key.length() != 0) {
                            iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(),
                                    TmpBuf, ResultBuf, ResultBufSize[0]);
                            ResultBufSize[0] = getValidLength(ResultBuf);
                        }
                        PushLog.d(TAG, "WiPN_API_Send: From Server(Handle="
                                + Handle + ",SN[" + Idx_ServerDID + "]="
                                + strCmdSrvDIDs[Idx_ServerDID]
                                + ",Size=" + ResultBufSize[0] + "):"
                                + getAvailableString(ResultBuf));
                    }
                }
                // every cmd server is tried at most in a single pass
                break;
            } //end of (Handle < 0)
        } finally {
            mutex_SendTo.unlock();
            PushLog.d(TAG, "WiPN_API_Send: release the mutex_SendTo lock!");
        }

        if (Handle >= 0) {
            // Closed after the lock is released; the handle exists whenever a send succeeded,
            // whether or not the receive did.
            NDT_API.NDT_PPCS_CloseHandle(Handle); //for exit, need close all handles
            PushLog.d(TAG, "WiPN_API_Send: NDT_PPCS_CloseHandle(" + Handle
                    + ") done!");
        }
        // The last NDT result: the receive code after a successful send, or the final send error
        // otherwise.
        return ret;
    }

    /**
     * Asks the query servers in _QS_DID, starting from a random one, about the DID passed as
     * ServerDIDs, writing the reply to QSResultBuf. The command is built and optionally encrypted
     * once, then sent under mutex_SendTo to successive untried servers until one accepts;
     * depending on the receive error, the same handle is read again or dropped for the next
     * server. Returns the last receive code, the last send error when every server refused, or
     * -1000 for invalid input.
     */
    public int WiPN_QueryAll(String ServerDIDs, String[] _QS_DID,
                             byte[] QSResultBuf, int[] QSResultBufSize, String NDTByServerString,
                             String NDTByAES128Key) {

        if (ServerDIDs == null || ServerDIDs.length() == 0) {
            PushLog.d(TAG, "WiPN_QueryAll: Invalid Device DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (_QS_DID == null || _QS_DID.length == 0) {
            PushLog.d(TAG, "WiPN_QueryAll: Invalid QS DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        int idx = 0;
        // The first null entry makes the call invalid; {"A", null} fails at index 1.
        for (idx = 0; idx < _QS_DID.length; idx++) {
            if (null == _QS_DID[idx]) {
                break;
            }
        }
        if (idx != _QS_DID.length) {
            PushLog.d(TAG, "WiPN_QueryAll: _QS_DID[" + idx
                    + "] have no DID!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (QSResultBuf == null || QSResultBufSize[0] == 0) {
            PushLog.d(TAG, "WiPN_QueryAll: Invalid QSResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }

        if (NDTByServerString != null && 48 > NDTByServerString.length()) {
            PushLog.d(TAG,
                    "WiPN_QueryAll: Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByAES128Key != null && 16 != NDTByAES128Key.length()) {
            PushLog.d(TAG, "WiPN_QueryAll: Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (NDTByServerString != null && NDTByAES128Key == null) {
            PushLog.d(TAG,
                    "WiPN_QueryAll: NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // Unlike WiPN_API_Send, no UTCT field is added, and the same packet serves every attempt.
        String QueryCmd = "DID=" + ServerDIDs + "&";
        PushLog.d(TAG, "WiPN_QueryAll: QueryCmd: " + QueryCmd);
        int PktSize = QueryCmd.length();
        byte[] pBuffer = null;
        int BufSize = 0;
        if (gWiPN_Key == null || gWiPN_Key.length() == 0) {
            pBuffer = QueryCmd.getBytes();
        } else {
            PushLog.d(TAG, "WiPN_QueryAll: " + "WiPN_Key=******");
            if (16 == gWiPN_Key.length()) {
                BufSize = QueryCmd.length() * 2 + 3;
                pBuffer = new byte[BufSize];
                Arrays.fill(pBuffer, (byte) 0);
                iPNStringEncDec.iPN_StringEnc(gWiPN_Key.getBytes(),
                        QueryCmd.getBytes(), pBuffer, BufSize);
                PktSize = getValidLength(pBuffer);
            } else {
                PushLog.d(TAG, "WiPN_QueryAll: Invalid WiPN Key!!");
                return -1000;
            }
        }

        //QS
        int iQSDIDNum = _QS_DID.length;
        // Same 0, -1 and 1 server flags as in WiPN_API_Send, with the extra slot marked finished.
        byte[] bQSSrvSend = new byte[iQSDIDNum + 1];
        Arrays.fill(bQSSrvSend, (byte) 0);
        bQSSrvSend[iQSDIDNum] = 1; //sentinel entry, marked as sent
        int Handle = -1;
        int SND_SELECT_ERR_Counter = 0;
        int RCV_ERR_Counter = 0;
        int Timeout = 3000;
        byte[] _QSResultBuf;
        int[] _QSResultBufSize;
        int Idx_QSDID = 0;
        Random RndGen = new Random();
        RndGen.setSeed(System.currentTimeMillis());
        // The mask keeps the random value non-negative before the modulo. Since the loop
        // increments before use, with 6 servers and a random 5 the first server tried is index 0,
        // then 1, 2 and onward, wrapping around.
        Idx_QSDID = (RndGen.nextInt() & 0x7fffffff)
                % iQSDIDNum;  //get the random index
        int ret = -1;
        mutex_SendTo.lock();
        PushLog.d(TAG, "WiPN_QueryAll: get the mutex_SendTo lock!");

        try {
            // Each pass sends when no handle is open and then receives, or only receives again on
            // the open handle; every exit is a break from this loop.
            while (true) {
                if (Handle < 0) {
                    //send cmd to QS
                    for (idx = 0; idx < iQSDIDNum; idx++) {
                        // idx counts servers looked at in this pass while Idx_QSDID cycles through
                        // the array; both step back together on a retry so it does not use up one
                        // of the iQSDIDNum slots.
                        Idx_QSDID++;  //get next QS
                        Idx_QSDID = Idx_QSDID % iQSDIDNum;
                        if (1 == bQSSrvSend[Idx_QSDID]) {
                            continue;
                        }
                        //send cmd to QS
                        PushLog.d(TAG, "WiPN_QueryAll: " + "send cmd to QS[" + Idx_QSDID + "]=" + _QS_DID[Idx_QSDID] + ", cmdSize=" + PktSize + ", NDT_PPCS_SendTo ...");
                        if (NDTByServerString == null) {
                            ret = NDT_API.NDT_PPCS_SendTo(_QS_DID[Idx_QSDID], pBuffer, PktSize, SendToMode);
                        } else {
                            ret = NDT_API.NDT_PPCS_SendToByServer(
                                    _QS_DID[Idx_QSDID], pBuffer, PktSize,
                                    SendToMode, NDTByServerString, NDTByAES128Key);
                        }

                        if (ret < 0) {

                            PushLog.d(TAG, "WiPN_QueryAll: " + "send cmd to QS(" + _QS_DID[Idx_QSDID] + ") failed: ret=" + ret);
                            if (-1 == bQSSrvSend[Idx_QSDID]) {
                                //already retried once, set as finished
                                bQSSrvSend[Idx_QSDID] = 1;
                            } else {
                                switch (ret) {
                                    case -27:
                                        // retry this QS once more
                                        bQSSrvSend[Idx_QSDID] = -1;
                                        // Retry rules match WiPN_API_Send; when Idx_QSDID is 0 it
                                        // drops to -1, and the next increment and modulo return it
                                        // to 0.
                                        idx--;
                                        Idx_QSDID--;
                                        SND_SELECT_ERR_Counter = 0;
                                        break;
                                    case -23:
                                        if (5 <= SND_SELECT_ERR_Counter) {
                                            //Send failed, set as finished
                                            bQSSrvSend[Idx_QSDID] = 1;
                                            SND_SELECT_ERR_Counter = 0;
                                        } else {
                                            SND_SELECT_ERR_Counter++;
                                            Idx_QSDID--; // Call QS again
                                            idx--;
                                        }
                                        break;
                                }
                            }
                            continue;
                        } else {
                            Handle = ret;
                            bQSSrvSend[Idx_QSDID] = 1;
                            break;
                        }
                    } //end of QS (idx < iQSDIDNum)
                    // ret still holds the last send error, and that is what the caller receives.
                    if (Handle < 0) {
                        // no QS accepted the cmd
                        break;
                    }
                }
                //get the result and server info
                _QSResultBuf = new byte[1280];
                Arrays.fill(_QSResultBuf, (byte) 0);
                _QSResultBufSize = new int[1];
                _QSResultBufSize[0] = 1280;
                PushLog.d(TAG,
                        "WiPN_QueryAll: " + "send cmd to QS("
                                + _QS_DID[Idx_QSDID]
                                + ") success! Handle="
                                + Handle
                                + ", NDT_PPCS_RecvFrom set Timeout: "
                                + Timeout + " ms ...");
                // The receive timeout is 3000 ms, half of what WiPN_API_Send waits.
                if (gWiPN_Key == null || gWiPN_Key.length() == 0) {
                    ret = NDT_API.NDT_PPCS_RecvFrom(Handle, QSResultBuf,
                            QSResultBufSize, Timeout);
                } else {
                    ret = NDT_API.NDT_PPCS_RecvFrom(Handle,
                            _QSResultBuf, _QSResultBufSize, Timeout);
                }
                if (ret >= 0) {
                    if (gWiPN_Key != null && gWiPN_Key.length() != 0) {
                        iPNStringEncDec.iPN_StringDnc(
                                gWiPN_Key.getBytes(), _QSResultBuf,
                                QSResultBuf, QSResultBufSize[0]);
                        QSResultBufSize[0] = getValidLength(QSResultBuf);
                    }
                    PushLog.d(TAG, "WiPN_QueryAll: From Server(Handle="
                                    + Handle + ",QS[" + idx + "]=" + _QS_DID[idx]
                                    + ",Size="
                                    + QSResultBufSize[0] + "):"
                                    + getAvailableString(QSResultBuf));
                    break;
                }
                PushLog
                        .d(TAG,
                                "WiPN_QueryAll: NDT_PPCS_RecvFrom: "
                                        + "QS["
                                        + Idx_QSDID
                                        + "]="
                                        + _QS_DID[Idx_QSDID]
                                        + ", ret=" + ret);
                // -27, -29 and -3 get one more receive on the same handle: the first continues
                // (counter 0 to 1), the second breaks (1 to 2). -36 closes the handle so the next
                // pass sends to the next untried server; with none left the loop ends and -36 is
                // returned. Any other error ends the loop.
                switch (ret) {
                    case -27:
                    case -29:
                    case -3:
                        // receive once more on the same handle
                        if (1 != RCV_ERR_Counter++) {
                            continue;
                        }
                        break;
                    case -36:
                        NDT_API.NDT_PPCS_CloseHandle(Handle);
                        PushLog.d(TAG,
                                "WiPN_QueryAll: NDT_PPCS_CloseHandle("
                                        + Handle
                                        + ")! retry to send ...");
                        // Cleared after closing so the close after the loop does not run on this
                        // handle a second time.
                        Handle = -1;
                        continue;
                }
                break;
            } //end of query loop
        } finally {
            mutex_SendTo.unlock();
            PushLog.d(TAG, "WiPN_QueryAll: release the mutex_SendTo lock!");
        }

        // The handle from the last successful send is closed here, outside the lock, whether its
        // receive succeeded or not.
        if (Handle >= 0) {
            NDT_API.NDT_PPCS_CloseHandle(Handle); //for exit, need close all handles
            PushLog.d(TAG, "WiPN_QueryAll: " + "NDT_PPCS_CloseHandle(" + Handle + ") done!");
        }
        return ret;
    }
}
