/*
 * Public facade for an Android camera SDK that routes each call by the device ID. IDs starting
 * with "p6s---" go to P2PNewDevProtocol. Every other ID gets a small JSON request tagged with a
 * numeric command code and sent through P2PNewDev.sendCommand. Replies come back through
 * receiveCommand, which parses the 16-byte header and hands off to receiveCmd; receiveCmd calls
 * the single static ISettingListener method that matches the command code, passing the sequence
 * number taken from the header. Status, wakeup and server checks run on cachedThreadPool and are
 * de-duplicated per device ID through concurrent maps, so initAll must run before any of them.
 * Cloud (OBS), TS-file, multi-channel and EasyCam playback calls are thin pass-throughs to their
 * managers.
 */
package com.welteren.gcd10000.core.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import okhttp3.Credentials;

import okhttp3.RequestBody;

import okhttp3.Call;

import com.welteren.core.FfmpegIF;
import com.welteren.core.Mp4V2Converter;
import com.welteren.core.utils.PublicFunction;
import com.welteren.core.utils.PwdPolicyUtils;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.DeviceServerStatusCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.IPCallback;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListenerByProtocol;
import com.welteren.gcd10000.core.P2PInterface.LowPowwerSleepListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnRecordingListener;
import com.welteren.gcd10000.core.P2PInterface.OnTsConvert;
import com.welteren.gcd10000.core.P2PInterface.OnTsParseListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.P2PInterface.P2PStatusCallback;
import com.welteren.gcd10000.core.P2PInterface.StatusCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.MultiObsRetListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsInitListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsMainChannelListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsNetCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.MultiObsManager;
import com.welteren.gcd10000.core.device.ObsPlayManager;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.SearchCodeManager;
import com.welteren.gcd10000.core.device.TsPlayManager;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.TsNode;
import com.welteren.gcd10000.core.threads.AudioRecorderManager;
import com.welteren.gcd10000.core.utils.DESUtils;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.welteren.gcd10000.core.utils.Utils;
import com.welteren.gcd10000.core.utils.WakeupQuery;
import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.linkwil.easycamsdk.IEasyCamStreamListener;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.pppp_api.PPCS_APIs;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesManage {
    /**
     * Log levels run from 1 (VERBOSE) to 6 (Nothing); a caller passes one of them to setLogLevel,
     * which forwards it to LogUtilsCore.
     */
    public static final int DEBUG = 2;
    public static final int ERROR = 5;
    public static final int INFO = 3;
    public static final String KEY_BOTC = "EBGEEOBOKHJOHKJKEPGPEDEDHFMHGHNDGKEHBECEBMILLLLDCBBDCHOCHOKMJOKNBNNNLBCKPNNBALDIIFNDIAAK:RSBOTCPKEY@";
    public static final String KEY_BOTD = "EBGAEMBMKGJMHLJLEOGMEEEEHBMEGFNBGOEEAKCFBPINKKLOCNBJDHONHGKCIIKGBBNMKOCKPBNNAHDHICMJIBBDNPPB:RSBOTDPKEY@";
    public static final String KEY_BOTE = "EIGBFFBKKEJGGKJBECHIFFEOHINCHDMFHKFABODBAIJMLFKBDBABCLPDGILLJFLJAJMMKADLOLMGBMCLJHMD:RSBOTEPKEY@";
    public static final String KEY_GZIOTA = "ECGCEKBKKDJPHLJLEOGDEMEMHNMOHANKGEEOBNCNBDIDLDLICDBECAOBHPLDJPKNBJMDLACMPIMIANDGIBNHIEBBMD:RSGZIOPKEY@";
    public static final String KEY_IOTB = "EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@";
    public static final String KEY_IOTD = "EJGNFJBAKMIIGMJFFPHKFBEGGONJHINJHJFABICAAGJCLNLPDDAGCIOIGOLPJEKPAHMCLDCBONMCACDIJCNLIPBMMO:RSIOTDPKEY@";
    public static final String KEY_IOTE = "EBGDENBNKCJJGFJKEOGLFJEGHDMBHPNOGEFCBICNALJELKKODPANDLPGGIKGIPLJBBNDKHCDPDNKAC:RSIOTEPKEY@";
    public static final String KEY_IOTF = "EBGAEKBKKGJNGBJOEJHDFNEHHFNPHMNNGDFFBBCCAEJALOLNDBAECJOOGILJJBKHAPMKLNCFOJMGACDGJMNGICBDMB:RSIOTFPKEY@";
    public static final String KEY_IOTG = "EBGCEBBBKIJHHMJMEKGOECECHHMFGANEGLEGACCNBEIBKHLDCABEDNOHHLKNJPKMBINMLACOPKMKAPDFIJNPILBONDPN:RSIOTGPKEY@";
    public static final String KEY_KYPTP = "EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH";
    public static final String KEY_NGL = "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH";
    public static final String KEY_SZWAAA = "EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@";
    public static final String KEY_YLIOTA = "EBGJEGBGKGICGBJIEIHCFMEDHDNJHKNLGBFHBPDAAJJILDKHDEACDEPBGCLGIGLBBJNPKNDCPONEBCDM:RSYLIOPKEY@";
    public static final String KEY_YLTB = "EJGNFJBAKMIIGLJBEAHKFHENHONEHPNDHDFMBFDKADJBLKKODNANCPPHGELAIALFAHNNKODAOHNHBCCFJDMH:RSYLTBPKEY@";
    public static final int Nothing = 6;
    public static final String TAG = "SDK";
    public static final int VERBOSE = 1;
    public static final int WARN = 4;
    /**
     * initAll and initByResume copy the bytes of this string into a buffer four bytes longer than
     * the string and pass that buffer to PPCS_Initialize.
     */
    private static final String initPpcsKey = "EBGDEKBKKHJKGGJJEIGKFIEEHCMHHJNAGMEFBGCDBIJALHLLDHALCEPMGHLFJLLHAGMEKIDDODMLBBCFJDMH";
    /**
     * Each key has the form "<did>_<index>_<sequence>" and each value is the caller's listener.
     * getRecordInfoByDay and getRecordInfoByDayWithTime create the map lazily and add to it. Case
     * 401 of receiveCmd finds the entry by its trailing sequence number and removes it once the
     * reply has been delivered.
     */
    public static ConcurrentHashMap<String, DevRetCallback.GetRecordInfoByDayListener> getRecordInfoByDayListenerMap = null;
    /**
     * Static listeners are read from pool threads and from the receive path, so replacing one
     * through its setter takes effect for the next reply. A null listener makes the code skip the
     * callback.
     */
    public static DevRetCallback.GetWakeupStateListener getWakeupStateListener = null;
    public static ISettingListener mSettingListener = null;
    public static ISettingListenerByProtocol mSettingListenerByProtocol = null;
    public static LowPowwerSleepListener sleepListener = null;
    /**
     * Lazily created singleton returned by getInstance.
     */
    private static DevicesManage manager = null;
    private static String tag_902 = "";
    /**
     * Empty array passed to sendCommand as its trailing string argument when a request carries no
     * channel or sequence tag.
     */
    private static final String[] DEFAULT_STRING = new String[0];
    /**
     * Created only in initAll, so every method that submits work to it (the checks, wakeupQuery,
     * the p6s branch of cmd902) needs initAll to have run first. initByResume reuses whatever pool
     * already exists.
     */
    public ThreadPoolExecutor cachedThreadPool;
    /**
     * Replaced by startG711Record on every start; stopG711Record stops only the most recent
     * manager.
     */
    public AudioRecorderManager g711Manager;
    /**
     * Presence of a device ID means a status-style check for that device is already running; the
     * value is always 0. The checkStatus variants, checkStatusForDirectTraffic, checkStatusForYL
     * and onlyWakeup all share this map, so only one of them can run per device at a time and
     * later calls are dropped until the worker removes the key.
     */
    private ConcurrentHashMap<String, Integer> m_didMapStatus = new ConcurrentHashMap<>(16);
    /**
     * In-flight marker for wakeupQuery, keyed by the registered device ID.
     */
    private ConcurrentHashMap<String, Integer> m_didMapWakeup = new ConcurrentHashMap<>(16);
    /**
     * In-flight marker for checkServerStatus.
     */
    private ConcurrentHashMap<String, Integer> m_didMapServerStatus = new ConcurrentHashMap<>(16);
    /**
     * In-flight marker for checkServerOffline.
     */
    private ConcurrentHashMap<String, Integer> m_didMapServerOffline = new ConcurrentHashMap<>(16);
    /**
     * Upper-cased device IDs without duplicates. setLinkDidList only appends to it, and
     * getLinkDidList returns this live list itself.
     */
    private List<String> linkDidList = new ArrayList();
    private List<String> lowPowerDidList = new ArrayList();

    /**
     * Private so that instances come only from getInstance.
     */
    private DevicesManage() {
    }

    /**
     * Returns -1 for a null or empty ID without touching the transport; otherwise it returns
     * P2PNewDev's connect result unchanged. The "add" flag is fixed to false and isSkipDR is
     * passed through.
     */
    public static final int connectDevice(String did, boolean isSkipDR) {
        int nRet;
        if (!TextUtils.isEmpty(did)) {
            nRet = P2PNewDev.getInstance().connectDev(did, false, isSkipDR);
            LogUtilsCore.i("connectDevice_", "did:" + did + " ret:" + nRet);
        } else {
            nRet = -1;
        }
        return nRet;
    }

    /**
     * Same as connectDevice except that the caller picks the "add" flag and the third argument to
     * connectDev is fixed to true.
     */
    public static final int connectDeviceByAdd(String did, boolean isAdd) {
        int nRet;
        if (!TextUtils.isEmpty(did)) {
            nRet = P2PNewDev.getInstance().connectDev(did, isAdd, true);
            LogUtilsCore.i("connectDevice_", "did:" + did + " ret:" + nRet);
        } else {
            nRet = -1;
        }
        return nRet;
    }

    /**
     * Returns 0 as soon as a reconnect has been requested, whatever P2PNewDev does with it; only a
     * null or empty ID gives -1.
     */
    public static final int reconnectDev(String did) {
        int nRet;
        if (!TextUtils.isEmpty(did)) {
            nRet = 0;
            P2PNewDev.getInstance().reconnectDev(did);
        } else {
            nRet = -1;
        }
        return nRet;
    }

    /**
     * Takes the class lock on every call, then creates the instance the first time, so concurrent
     * first callers all get the same object.
     */
    public static DevicesManage getInstance() {
        DevicesManage devicesManage;
        synchronized (DevicesManage.class) {
            if (manager == null) {
                synchronized (DevicesManage.class) {
                    manager = new DevicesManage();
                }
            }
            devicesManage = manager;
        }
        return devicesManage;
    }

    /**
     * Writes a fixed 19-byte prefix into the shared ConstantsCore.LOCAL_FILE_HEAD array in place;
     * bytes beyond index 18 are left as they were. initAll calls this, but initByResume does not.
     */
    public static final void initLocalHead() {
        byte[] bArr = ConstantsCore.LOCAL_FILE_HEAD;
        bArr[0] = 0;
        bArr[1] = 0;
        bArr[2] = 1;
        bArr[3] = -74;
        bArr[4] = 72;
        bArr[5] = 50;
        bArr[6] = 54;
        bArr[7] = 52;
        bArr[8] = 19;
        bArr[9] = 0;
        bArr[10] = 0;
        bArr[11] = 0;
        bArr[12] = 1;
        bArr[13] = 1;
        bArr[14] = 0;
        bArr[15] = -128;
        bArr[16] = 7;
        bArr[17] = 56;
        bArr[18] = 4;
    }

    /**
     * Builds a per-channel flag string of length maxChannelCount with "1" only at atChannel. For
     * example, atChannel 2 and maxChannelCount 5 give "00100". An atChannel outside
     * 0..maxChannelCount-1 gives all zeros, and a count of 0 or less gives an empty string.
     */
    private static final String makeNeedQueryChannel(int atChannel, int maxChannelCount) {
        StringBuilder sb = new StringBuilder(maxChannelCount);
        for (int i = 0; i < maxChannelCount; i++) {
            if (i == atChannel) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    /**
     * Routes one parsed device reply to the listener. strResult is the payload decoded as UTF-8,
     * and data is the full packet including its 16-byte header.
     */
    public static void receiveCmd(String strDid, int iOpCode, int iCmdCode, int dataCnt, String strResult, byte[] data) {
        if (strResult != null) {
            LogUtilsCore.i("receiveCmd", "did:" + strDid + "iCmdCode:" + iCmdCode + "string:" + strResult);
        }
        // Replies are dropped when no listener is registered or when the opcode is not the one
        // fixed value this SDK handles.
        if (mSettingListener == null || -16776797 != iOpCode) {
            return;
        }
        // The sequence number sits in header bytes 6 and 7. If the packet is shorter than 8 bytes,
        // dst stays all zeros and that is what gets converted.
        byte[] dst = new byte[2];
        if (data != null && data.length >= 8) {
            System.arraycopy(data, 6, dst, 0, 2);
        }
        short iSequenceNo = Utils.byteToShort(dst);
        // Each command code answers the request method that sent the same code (for example, 200
        // answers getDeviceInfo and 401 answers getRecordInfoByDay). Codes not listed here are
        // ignored.
        switch (iCmdCode) {
            case 0:
                // a reply without command code is reported as too many clients
                mSettingListener.retTooManyClient(strDid, strResult, iSequenceNo);
                return;
            case 11:
                // Version-1 authentication replies are checked for the device's client-limit text
                // first, so a full device goes to retTooManyClient instead of retAuth.
                LogUtilsCore.e("WifiAdd", "Core V1鉴权返回 tmp_strResult: " + strResult);
                if (strResult != null && strResult.contains("Too many client connections")) {
                    mSettingListener.retTooManyClient(strDid, strResult, iSequenceNo);
                    return;
                }
                mSettingListener.retAuth(strDid, strResult, iSequenceNo);
                return;
            case 12:
                mSettingListener.retModifyPwd(strDid, strResult, iSequenceNo);
                return;
            case 13:
                mSettingListener.retGetFirewareDescList(strDid, strResult, iSequenceNo);
                return;
            case 14:
                mSettingListener.startUpgrade(strDid, strResult, iSequenceNo);
                return;
            case 15:
                mSettingListener.stopUpgrade(strDid, strResult, iSequenceNo);
                return;
            case 16:
                mSettingListener.getUpgradeStatus(strDid, strResult, iSequenceNo);
                return;
            case 17:
                mSettingListener.resumeFactory(strDid, strResult, iSequenceNo);
                return;
            case 20:
                LogUtilsCore.e("WifiAdd", "Core V2鉴权返回 tmp_strResult: " + strResult);
                mSettingListener.retAuthV2(strDid, strResult, iSequenceNo);
                return;
            case 21:
                mSettingListener.retMsgNotify(strDid, strResult, iSequenceNo);
                return;
            case 22:
                mSettingListener.retModifyPwdByToken(strDid, strResult, iSequenceNo);
                return;
            case 100:
                mSettingListener.retOpenStream(strDid, strResult, iSequenceNo);
                return;
            case 101:
                mSettingListener.retCloseStream(strDid, strResult, iSequenceNo);
                return;
            case 102:
                mSettingListener.retAudioStart(strDid, strResult, iSequenceNo);
                return;
            case 103:
                mSettingListener.retAudioStop(strDid, strResult, iSequenceNo);
                return;
            case 104:
                mSettingListener.startTalk(strDid, strResult, iSequenceNo);
                return;
            case 105:
                mSettingListener.speak(strDid, strResult, iSequenceNo);
                return;
            case 106:
                mSettingListener.stopTalk(strDid, strResult, iSequenceNo);
                return;
            case 107:
                mSettingListener.retStartDownload(strDid, strResult, iSequenceNo);
                return;
            case 108:
                mSettingListener.retDownload(strDid, strResult, iSequenceNo);
                return;
            case 109:
                mSettingListener.retStopDownload(strDid, strResult, iSequenceNo);
                return;
            case 200:
                mSettingListener.retDeviceInfo(strDid, strResult, iSequenceNo);
                return;
            case 201:
                mSettingListener.retDeviceCap(strDid, strResult, iSequenceNo);
                return;
            case 202:
                mSettingListener.retGetDeviceTime(strDid, strResult, iSequenceNo);
                return;
            case 203:
                mSettingListener.retSetDeviceTime(strDid, strResult, iSequenceNo);
                return;
            case 204:
                mSettingListener.retGetDeviceQuality(strDid, strResult, iSequenceNo);
                return;
            case 205:
                mSettingListener.retSetDeviceQuality(strDid, strResult, iSequenceNo);
                return;
            case 206:
                mSettingListener.retGetRecordSchedule(strDid, strResult, iSequenceNo);
                return;
            case 207:
                mSettingListener.retSetRecordSchedule(strDid, strResult, iSequenceNo);
                return;
            case 208:
                mSettingListener.retGetIRcutSetting(strDid, strResult, iSequenceNo);
                return;
            case 209:
                mSettingListener.retSetIRcutSetting(strDid, strResult, iSequenceNo);
                return;
            case 210:
                mSettingListener.getMirrorMode(strDid, strResult, iSequenceNo);
                return;
            case 211:
                mSettingListener.setMirrorMode(strDid, strResult, iSequenceNo);
                return;
            case 212:
                mSettingListener.getEmailSetting(strDid, strResult, iSequenceNo);
                return;
            case 213:
                mSettingListener.setEmailSetting(strDid, strResult, iSequenceNo);
                return;
            case 214:
                mSettingListener.getMotion(strDid, strResult, iSequenceNo);
                return;
            case 215:
                mSettingListener.setMotion(strDid, strResult, iSequenceNo);
                return;
            case 216:
                mSettingListener.getDST(strDid, strResult, iSequenceNo);
                return;
            case 217:
                mSettingListener.setDST(strDid, strResult, iSequenceNo);
                return;
            case 218:
                mSettingListener.getCodecCfg(strDid, strResult, iSequenceNo);
                return;
            case 219:
                mSettingListener.setCodecCfg(strDid, strResult, iSequenceNo);
                return;
            case 220:
                mSettingListener.getOSD(strDid, strResult, iSequenceNo);
                return;
            case 221:
                mSettingListener.setOSD(strDid, strResult, iSequenceNo);
                return;
            case 300:
                mSettingListener.retPTZCap(strDid, strResult, iSequenceNo);
                return;
            case 301:
                mSettingListener.retPTZNormal(strDid, strResult, iSequenceNo);
                return;
            case 302:
                mSettingListener.retPTZPreset(strDid, strResult, iSequenceNo);
                return;
            case 303:
                mSettingListener.retPTZTrack(strDid, strResult, iSequenceNo);
                return;
            case 304:
                mSettingListener.retPTZCruise(strDid, strResult, iSequenceNo);
                return;
            case 400:
                mSettingListener.retGetRecordInfoByMonth(strDid, strResult, iSequenceNo);
                return;
            case 401:
                // Day-record replies go to the listener stored when the request was sent, not to a
                // sequence-numbered callback. If the map was never created, the reply is dropped.
                if (getRecordInfoByDayListenerMap != null) {
                    try {
                        Iterator<Map.Entry<String, DevRetCallback.GetRecordInfoByDayListener>> it = getRecordInfoByDayListenerMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, DevRetCallback.GetRecordInfoByDayListener> next = it.next();
                            String key = next.getKey();
                            // The key must end in "_" plus the reply's sequence number. For
                            // sequence 17, the key "CAM_3_17" matches but "CAM_3_117" does not,
                            // because its last three characters are "117" and not "_17".
                            if (key.endsWith("_" + ((int) iSequenceNo))) {
                                mSettingListener.retGetRecordinfoByDay(strDid, strResult, next.getValue());
                                // The entry is removed after delivery, so a second reply with the
                                // same sequence finds nothing. Only the first matching entry is
                                // used.
                                getRecordInfoByDayListenerMap.remove(key);
                                return;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                return;
            case 402:
                mSettingListener.retPlaybackStart(strDid, strResult, iSequenceNo);
                return;
            case 403:
                mSettingListener.retPlaybackSpeed(strDid, strResult, iSequenceNo);
                return;
            case 404:
                mSettingListener.retPlaybackManageChannel(strDid, strResult, iSequenceNo);
                return;
            case 405:
                mSettingListener.retPlaybackSeek(strDid, strResult, iSequenceNo);
                return;
            case 406:
                mSettingListener.retPlaybackClose(strDid, strResult, iSequenceNo);
                return;
            case 407:
                mSettingListener.retPlaybackPause(strDid, strResult, iSequenceNo);
                return;
            case 409:
                mSettingListener.retPlaybackInsert(strDid, strResult, iSequenceNo);
                return;
            case 410:
                mSettingListener.retPlaybackRemove(strDid, strResult, iSequenceNo);
                return;
            case 412:
                mSettingListener.retPlaybackCtl(strDid, strResult, iSequenceNo);
                return;
            case 500: {
                // The snapshot bytes start right after the 16-byte header. The bounds check
                // rejects a dataCnt that would read past the packet.
                if (data == null || dataCnt < 0 || dataCnt > data.length - 16) {
                    return;
                }
                byte[] bArr = new byte[dataCnt];
                // Copies exactly dataCnt image bytes out of the packet, so the listener gets a
                // standalone array.
                System.arraycopy(data, 16, bArr, 0, dataCnt);
                mSettingListener.retSnapshot(strDid, bArr, iSequenceNo);
                return;
            }
            case 501:
                mSettingListener.remoteReboot(strDid, strResult, iSequenceNo);
                return;
            case 502:
                mSettingListener.getNetcardInfo(strDid, strResult, iSequenceNo);
                return;
            case 600:
                mSettingListener.retGetSDcardInfo(strDid, strResult, iSequenceNo);
                return;
            case 601:
                mSettingListener.retFormatSDcard(strDid, strResult, iSequenceNo);
                return;
            case 602:
                mSettingListener.retGetSDcardFormattingProcess(strDid, strResult, iSequenceNo);
                return;
            case 700:
                mSettingListener.getWifiInfo(strDid, strResult, iSequenceNo);
                return;
            case 701:
                mSettingListener.setWifiInfo(strDid, strResult, iSequenceNo);
                return;
            case 702:
                mSettingListener.enterAPMode(strDid, strResult, iSequenceNo);
                return;
            case 703:
                mSettingListener.getNetcfg(strDid, strResult, iSequenceNo);
                return;
            case 704:
                mSettingListener.setNetcfg(strDid, strResult, iSequenceNo);
                return;
            case 705:
                mSettingListener.getAPList(strDid, strResult, iSequenceNo);
                return;
            case 707:
                mSettingListener.setWifiInfoV2(strDid, strResult, iSequenceNo);
                return;
            case 800:
                mSettingListener.message(strDid, strResult, iSequenceNo);
                // Besides the normal message callback, any message containing "devicegotosleep"
                // also fires the low-power sleep listener, if one is set.
                if (!TextUtils.isEmpty(strResult) && strResult.contains("devicegotosleep")) {
                    LowPowwerSleepListener lowPowwerSleepListener = sleepListener;
                    if (lowPowwerSleepListener != null) {
                        lowPowwerSleepListener.onSleep();
                    }
                }
                return;
            case 802:
                mSettingListener.retEventSub(strDid, strResult, iSequenceNo);
                return;
            case 803:
                mSettingListener.retEventUnSub(strDid, strResult, iSequenceNo);
                return;
            case 805:
                mSettingListener.retClientStreamList(strDid, strResult, iSequenceNo);
                return;
            case 900:
                mSettingListener.getVencPrompt(strDid, strResult, iSequenceNo);
                return;
            case 901:
                mSettingListener.setVencPrompt(strDid, strResult, iSequenceNo);
                return;
            case 902: {
                String str = strResult;
                // Payloads of 3000 bytes or fewer are always treated as text. Only larger ones are
                // inspected for an embedded HTTP response.
                if (dataCnt <= 3000) {
                    mSettingListener.getSetConfigByHttp(strDid, str, iSequenceNo);
                    return;
                }
                // large replies may carry an HTTP response with a JPEG body
                boolean z = false;
                // The HTTP header block ends at the first blank line (CRLF CRLF). Only that header
                // text is searched for the JPEG content type.
                int indexOf = str.indexOf("\r\n\r\n");
                if (indexOf != -1) {
                    String substring = str.substring(0, indexOf);
                    z = substring.contains("image/jpeg");
                    LogUtilsCore.e("core_", "image head:" + substring);
                }
                if (z) {
                    // The "Content-Length:" header gives the image size. Without it, or without a
                    // line ending after it, the reply is dropped.
                    int indexOf2 = str.indexOf("Content-Length:");
                    int indexOf3 = indexOf2 == -1 ? -1 : str.indexOf("\r\n", indexOf2);
                    if (indexOf3 == -1) {
                        return;
                    }
                    int parseInt;
                    try {
                        // The offset 15 is the length of "Content-Length:", so only the number
                        // that follows is parsed. A value that is not a number drops the reply.
                        parseInt = Integer.parseInt(str.substring(indexOf2 + 15, indexOf3).trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // i2 is where the JPEG body starts in data: the 16-byte header plus however
                    // many payload bytes come before the image. For example, dataCnt 5000 with
                    // Content-Length 4800 gives an offset of 216.
                    int i2 = dataCnt - parseInt + 16;
                    if (i2 < 0 || parseInt < 0 || data == null || dataCnt > data.length - 16) {
                        return;
                    }
                    LogUtilsCore.i("core", "image" + data.length);
                    mSettingListener.getScreenShotByHttp(strDid, data, i2, parseInt, iSequenceNo);
                    return;
                } else if (!str.contains("<") || !str.contains(">")) {
                    LogUtilsCore.i("core", "其他数据，暂不处理" + data.length);
                    return;
                } else {
                    LogUtilsCore.i("core", "text" + data.length);
                    mSettingListener.getSetConfigByHttp(strDid, str, iSequenceNo);
                    return;
                }
            }
            case 903:
                mSettingListener.setDeviceUpdate(strDid, strResult, iSequenceNo);
                return;
            case 905:
                mSettingListener.getLight(strDid, strResult, iSequenceNo);
                return;
            case 906:
                mSettingListener.setLight(strDid, strResult, iSequenceNo);
                return;
            case 1100:
                mSettingListener.getChannelList(strDid, strResult, iSequenceNo);
                return;
            case 1101:
                mSettingListener.setChannelList(strDid, strResult, iSequenceNo);
                return;
            case 1102:
                mSettingListener.getDetectedDeviceList(strDid, strResult, iSequenceNo);
                return;
            case 1104:
                mSettingListener.getChanelStatusList(strDid, strResult, iSequenceNo);
                return;
            default:
                return;
        }
    }

    /**
     * Entry point for raw packets from the transport. It reads the opcode from bytes 0–3, the
     * command code from bytes 4–5 and the payload length from bytes 12–15; the payload starts at
     * byte 16.
     */
    public static void receiveCommand(String did, byte[] data) {
        String nval;
        int opCode = PublicFunction.getLong(data, 0, 3);
        int cmdCode = PublicFunction.getLong(data, 4, 5);
        int dataCnt = PublicFunction.getLong(data, 12, 15);
        // A zero or negative length, or one that runs past the packet, drops the packet, so
        // receiveCmd only ever sees a non-empty payload.
        if (dataCnt <= 0 || dataCnt > data.length - 16) {
            return;
        }
        try {
            // Payload bytes are decoded as UTF-8 even for binary replies; receiveCmd reads binary
            // content such as snapshots from data, not from this string.
            nval = new String(data, 16, dataCnt, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showLog(6, "SDK", e.toString());
            return;
        }
        receiveCmd(did, opCode, cmdCode, dataCnt, nval, data);
    }

    public static DevRetCallback.GetWakeupStateListener getGetWakeupStateListener() {
        return getWakeupStateListener;
    }

    public static LowPowwerSleepListener getSleepListener() {
        return sleepListener;
    }

    public static void setGetWakeupStateListener(DevRetCallback.GetWakeupStateListener getWakeupStateListener) {
        DevicesManage.getWakeupStateListener = getWakeupStateListener;
    }

    public static void setSleepListener(LowPowwerSleepListener sleepListener) {
        DevicesManage.sleepListener = sleepListener;
    }

    /**
     * Limits audio playback to the given channel; closeAudioStream and playbackClose reset the
     * limit to -1 when their channel matches it.
     */
    public void audioPlayLimit(int nChannel) {
        P2PNewDev.getInstance().setAudioLimitChannel(nChannel);
    }

    /**
     * Returns the native break result directly.
     */
    public int breakConnect() {
        return PPCS_APIs.PPCS_Connect_Break();
    }

    public void changePlaybackSpeedSuccess(String did, int nSpeedBefore, int nSpeed) {
        P2PNewDev.getInstance().setPlaybackSpeedAndClear(did, nSpeedBefore, nSpeed);
    }

    /**
     * Runs a login-type connection attempt off the caller's thread and reports its return code
     * through vRetGetDeviceServerOffline. A second call for the same device while one is in flight
     * does nothing.
     */
    public void checkServerOffline(final String deviceDID) {
        if (!m_didMapServerOffline.containsKey(deviceDID)) {
            m_didMapServerOffline.put(deviceDID, 0);
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // connectDevByType blocks this pool thread until the attempt finishes, which
                    // is why the check runs on the executor.
                    int ret = P2PNewDev.getInstance().connectDevByType(deviceDID, "CONN_LOGIN");
                    ISettingListener settingListener = DevicesManage.mSettingListener;
                    if (settingListener != null) {
                        settingListener.vRetGetDeviceServerOffline(deviceDID, ret);
                    }
                    // The marker is removed only after the listener has been called, so a new
                    // check can start from inside that callback only once it returns.
                    DevicesManage.this.m_didMapServerOffline.remove(deviceDID);
                    LogUtilsCore.i("checkServerOffline", "checkoffline over remove did:" + deviceDID);
                }
            });
        }
    }

    public void checkServerStatus(final String deviceDID) {
        checkServerStatus(deviceDID, null);
    }

    public void checkStatus(String did) {
        checkStatus(did, false);
    }

    public void checkStatusByAdd(String did) {
        checkStatus(did, true);
    }

    /**
     * Status check used during Wi-Fi provisioning. Unlike checkStatus, it puts no marker in
     * m_didMapStatus, so repeated calls each start a worker. Its result goes only to the given
     * callback, not to mSettingListener.
     */
    public void checkStatusByWifiAdd(final String did, final StatusCallback callback) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Protocol devices skip the connect step; the worker returns the protocol check
                // result and clears any status marker for the device.
                if (did.startsWith("p6s---")) {
                    int ret = P2PNewDevProtocol.getInstance().checkStatus(did);
                    if (callback != null) {
                        callback.onResult(ret);
                    }
                    DevicesManage.this.m_didMapStatus.remove(did);
                    return;
                }
                // Connects with the "add" flag set. A negative result is returned to the callback
                // as is, and the status check is skipped.
                int snedRet = DevicesManage.connectDeviceByAdd(did, true);
                LogUtilsCore.i("WifiAdd", "Core 连接设备尚云返回码:" + snedRet);
                if (snedRet < 0) {
                    StatusCallback statusCallback = callback;
                    if (statusCallback != null) {
                        statusCallback.onResult(snedRet);
                        return;
                    }
                    return;
                }
                // After a successful connect, any check result other than 0 or -3 triggers a
                // reconnect before the result is reported.
                int ret2 = P2PNewDev.getInstance().checkStatus(did);
                LogUtilsCore.i("WifiAdd", "Core 获取设备状态尚云返回码:" + ret2);
                if (!(ret2 == 0 || -3 == ret2)) {
                    DevicesManage.reconnectDev(did);
                }
                StatusCallback statusCallback2 = callback;
                if (statusCallback2 != null) {
                    statusCallback2.onResult(ret2);
                }
            }
        });
    }

    /**
     * Status check that connects with a fixed connection code (94) and the caller's "add" flag.
     * The outcome is reported through mSettingListener, and the IPCallback is handed to
     * checkStatus.
     */
    public void checkStatusForDirectTraffic(final String did, final IPCallback callback, final boolean IsAdd) {
        if (!m_didMapStatus.containsKey(did)) {
            m_didMapStatus.put(did, 0);
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int nRet;
                    if (!TextUtils.isEmpty(did)) {
                        nRet = P2PNewDev.getInstance().connectDevWithCode(did, (byte) 94, IsAdd, false);
                        LogUtilsCore.i("connectDevice_", "did:" + did + " ret:" + nRet);
                    } else {
                        nRet = -1;
                    }
                    // A failed connect is reported as -5000 rather than the raw connect code, so
                    // listeners see one value for "could not connect".
                    if (nRet < 0) {
                        ISettingListener settingListener = DevicesManage.mSettingListener;
                        if (settingListener != null) {
                            settingListener.vRetGetDeviceStatus(did, -5000);
                        }
                    } else {
                        int ret2 = P2PNewDev.getInstance().checkStatus(did, callback);
                        if (!(ret2 == 0 || -3 == ret2)) {
                            DevicesManage.reconnectDev(did);
                        }
                        ISettingListener settingListener2 = DevicesManage.mSettingListener;
                        if (settingListener2 != null) {
                            settingListener2.vRetGetDeviceStatus(did, ret2);
                        }
                    }
                    LogUtilsCore.i("checkStatus_", "checkStatus over remove did:" + did);
                    DevicesManage.this.m_didMapStatus.remove(did);
                }
            });
        }
    }

    /**
     * Maps a check result to the callback status: only 0 gives 1, and every other value, including
     * -3 and -5000, gives 2.
     */
    private void changeStatusForCallback(P2PStatusCallback callback, int ret) {
        int iStatus = 2;
        if (ret != -5000 && -3 != ret && ret == 0) {
            iStatus = 1;
        }
        callback.onStatus(iStatus);
    }

    /**
     * Same flow as checkStatusForDirectTraffic but with connection code 65 and no "add" flag.
     * Protocol devices report through mSettingListenerByProtocol instead.
     */
    public void checkStatusForYL(final String did, final IPCallback callback) {
        LogUtilsCore.i("checkStatus_", "did:" + did);
        if (!m_didMapStatus.containsKey(did)) {
            m_didMapStatus.put(did, 0);
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (did.startsWith("p6s---")) {
                        String deviceId = did;
                        int ret = P2PNewDevProtocol.getInstance().checkStatus(deviceId);
                        ISettingListenerByProtocol iSettingListenerByProtocol = DevicesManage.mSettingListenerByProtocol;
                        if (iSettingListenerByProtocol != null) {
                            iSettingListenerByProtocol.vRetGetDeviceStatus(deviceId, ret);
                        }
                        DevicesManage.this.m_didMapStatus.remove(did);
                        return;
                    }
                    int ret2 = -1;
                    if (!TextUtils.isEmpty(did)) {
                        // ret2 stays -1 for an empty ID, which leads to the -5000 report below.
                        ret2 = P2PNewDev.getInstance().connectDevWithCode(did, (byte) 65, false, false);
                        LogUtilsCore.i("connectDevice_", "did:" + did + " ret:" + ret2);
                    }
                    if (ret2 < 0) {
                        ISettingListener settingListener = DevicesManage.mSettingListener;
                        if (settingListener != null) {
                            settingListener.vRetGetDeviceStatus(did, -5000);
                        }
                    } else {
                        int ret3 = P2PNewDev.getInstance().checkStatus(did, callback);
                        if (!(ret3 == 0 || -3 == ret3)) {
                            DevicesManage.reconnectDev(did);
                        }
                        ISettingListener settingListener2 = DevicesManage.mSettingListener;
                        if (settingListener2 != null) {
                            settingListener2.vRetGetDeviceStatus(did, ret3);
                        }
                    }
                    LogUtilsCore.i("checkStatus_", "checkStatus over remove did:" + did);
                    DevicesManage.this.m_didMapStatus.remove(did);
                }
            });
        }
    }

    /**
     * Synchronous check on the caller's thread with no connect step and no in-flight marker. A
     * reconnect is requested for any result other than 0, -3 or -5000, and the raw result is
     * returned.
     */
    public int onlyCheck(String did) {
        int ret = P2PNewDev.getInstance().checkStatus(did);
        if (!(ret == 0 || -3 == ret || -5000 == ret)) {
            reconnectDev(did);
        }
        return ret;
    }

    /**
     * Only connects with the "add" flag, to wake the device, and logs the result. It shares the
     * status marker map, so it cannot overlap a checkStatus for the same device.
     */
    public void onlyWakeup(final String deviceDID) {
        LogUtilsCore.i("onlyWakeup_", "did:" + deviceDID);
        if (!m_didMapStatus.containsKey(deviceDID)) {
            m_didMapStatus.put(deviceDID, 0);
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtilsCore.i("WifiAdd", "Core 连接设备尚云返回码:" + DevicesManage.connectDeviceByAdd(deviceDID, true));
                    DevicesManage.this.m_didMapStatus.remove(deviceDID);
                }
            });
        }
    }

    /**
     * Sets the play-control flag on the matching transport to true; openAudioDecode sets the same
     * flag back to false.
     */
    public void closeAudioDecode(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().m_isPlayAudioControl = true;
        } else {
            P2PNewDev.getInstance().m_isPlayControl = true;
        }
    }

    /**
     * Protocol devices close audio directly and the method returns 0. Other devices get command
     * 103 with the channel, after the audio limit and buffered audio are cleared.
     */
    public short closeAudioStream(String did, String channel) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().closeAudioStream(did, channel);
            return 0;
        }
        try {
            // If this channel is the one audio is limited to, the limit is reset to -1. A channel
            // that is not numeric is ignored here and does not stop the close.
            if (Integer.parseInt(channel) == P2PNewDev.getInstance().getAudioLimitChannel()) {
                P2PNewDev.getInstance().setAudioLimitChannel(-1);
            }
        } catch (Exception ignored) {
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            String strRequest = json.toString();
            // Buffered audio is dropped before the close request goes out, so stale samples are
            // not played after the stream stops.
            clearAudioData(did);
            return P2PNewDev.getInstance().sendCommand(did, 103, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    /**
     * Synchronized on the instance, like openVideoStream and getDeviceImageQuality, so open and
     * close requests are not interleaved by concurrent callers.
     */
    public synchronized short closeVideoStream(String did, String channel) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().closeVideoStream(did, channel);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            String strRequest = json.toString();
            // The channel is passed as the trailing tag, unlike most requests, which pass
            // DEFAULT_STRING.
            return P2PNewDev.getInstance().sendCommand(did, 101, strRequest.getBytes(), strRequest.length(), channel);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    /**
     * Starts a conversion on P2PNewDev, then registers the listener. The listener is set after the
     * conversion is requested and replaces any listener set earlier.
     */
    public void convertPrv2Mp4(String prvPath, OnMp4ConvertOver listener) {
        P2PNewDev.getInstance().convertPrv2Mp4(prvPath, false);
        P2PNewDev.getInstance().setOnMp4ConvertOverListener(listener);
    }

    /**
     * Undoes initAll: it shuts down the P2P library, then releases the 16 decoder channels opened
     * by initAll. Each H.265 decoder is deleted only if its slot no longer holds -1, the value
     * initAll stores for "none created".
     */
    public int deinitAll() {
        int ret = PPCS_APIs.PPCS_DeInitialize();
        for (int i = 0; i < 16; i++) {
            FfmpegIF.DecodeReleaseWithStringChannel(Integer.toString(i));
            if (ConstantsCore.m_nInitH265DecoderMore[i] != -1) {
                HWH265_APIs.delete(i);
            }
        }
        P2PNewDev.getInstance().deinit();
        ObsPlayManager.getInstance().deinit();
        Mp4V2Converter.release();
        return ret;
    }

    /**
     * Routing is decided by the first ID only. Protocol devices disconnect just that one ID, while
     * P2PNewDev receives the whole array. A null or empty array is ignored.
     */
    public void disconnectDevice(String... did) {
        if (did != null && did.length > 0) {
            if (did[0].startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().disconnectDev(did[0]);
            } else {
                P2PNewDev.getInstance().disconnectDev(did);
            }
        }
    }

    /**
     * No-op for protocol devices, which return 0. The JSON is serialized twice, once for the bytes
     * and once for the length, giving the same text both times.
     */
    public short download(String did, String taskId, String action) {
        if (did.startsWith("p6s---")) {
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("task_id", taskId);
            json.accumulate("action", action);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 108, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Removes the location for this device and resets the shared EasyCam handle to -1; the handle
     * is a single field, not per device.
     */
    public void easyCamCloseStream(String did) {
        P2PNewDev.getInstance().easyCamDeleteLocation(did);
        P2PNewDev.getInstance().easyCamHandle = -1;
    }

    /**
     * Ends the playback history session first, then clears the location and handle the same way as
     * easyCamCloseStream.
     */
    public void easyCamCloseStreamWithPBSession(String did, int iSession) {
        P2PNewDev.getInstance().easyCamPBHistorySession(did, iSession);
        P2PNewDev.getInstance().easyCamDeleteLocation(did);
        P2PNewDev.getInstance().easyCamHandle = -1;
    }

    public void easyCamConvertPrv2Mp4(String prvPath, OnMp4ConvertOver listener) {
        P2PNewDev.getInstance().convertPrv2Mp4(prvPath, true);
        P2PNewDev.getInstance().setOnMp4ConvertOverListener(listener);
    }

    /**
     * Sets up local MP4 sharing: the path is stored, the index is reset to -1, and a location is
     * added with an empty ID and zero channel and stream. This is the reverse of
     * easyCamOpenStream, which clears the MP4 path.
     */
    public void easyCamOpenShare(String mp4Path, IEasyCamMp4Stream mEasyCamMp4StreamListener) {
        P2PNewDev.getInstance().easyCamMp4Path = mp4Path;
        P2PNewDev.getInstance().easyCamMp4Index = -1;
        P2PNewDev.getInstance().setMp4StreamListener(mEasyCamMp4StreamListener);
        P2PNewDev.getInstance().easyCamAddLocation("", 0, 0);
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
    }

    /**
     * Stores the handle and location, then clears every pause and suspend flag, so a newly opened
     * stream starts unpaused.
     */
    public void easyCamOpenStream(int easyCamHandle, String did, int nChannel, int nStreamType) {
        P2PNewDev.getInstance().easyCamHandle = easyCamHandle;
        P2PNewDev.getInstance().easyCamAddLocation(did, nChannel, nStreamType);
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDev.getInstance().easyCamMp4Path = "";
        P2PNewDev.getInstance().easyCamMp4Index = -1;
        P2PNewDev.getInstance().isSuspendedByAudio = false;
        P2PNewDev.getInstance().isSuspendedByVideo = false;
    }

    /**
     * Pauses in the native player and records the user's pause flag, so both sides hold the same
     * state.
     */
    public void easyCamPlaybackSetPause(int easyCamHandle, boolean isPause) {
        EasyCamApi.getInstance().SetRecordSuspended(easyCamHandle, isPause);
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = isPause;
    }

    /**
     * Starts recording, then registers the conversion-complete listener.
     */
    public void easyCamStartRecord(String did, int channel, String strRecordPath, boolean isHD, OnMp4ConvertOver mOnMp4ConvertOverListener) {
        P2PNewDev.getInstance().startRecord(did, channel, strRecordPath, isHD);
        P2PNewDev.getInstance().setOnMp4ConvertOverListener(mOnMp4ConvertOverListener);
    }

    /**
     * Sends an empty object, "{}", as the request body.
     */
    public short enterAPMode(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 702, json.toString().getBytes(), json.toString().length());
    }

    /**
     * The body has the shape {"event_list":[{"event_type":enable,"event_channel":channel}]}. A
     * JSON failure returns 0 without sending anything.
     */
    public short eventSubscribe(String did, String enable, String channel) {
        JSONObject json = new JSONObject();
        try {
            JSONObject jobj = new JSONObject();
            jobj.accumulate("event_type", enable);
            jobj.accumulate("event_channel", channel);
            JSONArray jArray = new JSONArray();
            jArray.put(jobj);
            json.accumulate("event_list", jArray);
            LogUtilsCore.e("core_", "eventSubscribe:" + json.toString());
            return P2PNewDev.getInstance().sendCommand(did, 802, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
        } catch (Exception e) {
            Log.e("SDK", e.toString());
            return 0;
        }
    }

    /**
     * Same body as eventSubscribe, sent with the unsubscribe code 803.
     */
    public short eventUnSubscribe(String did, String enable, String channel) {
        JSONObject json = new JSONObject();
        try {
            JSONObject jobj = new JSONObject();
            jobj.accumulate("event_type", enable);
            jobj.accumulate("event_channel", channel);
            JSONArray jArray = new JSONArray();
            jArray.put(jobj);
            json.accumulate("event_list", jArray);
            LogUtilsCore.e("core_", "eventUnSubscribe:" + json.toString());
            return P2PNewDev.getInstance().sendCommand(did, 803, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
        } catch (Exception e) {
            Log.e("SDK", e.toString());
            return 0;
        }
    }

    public short formatSDcard(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 601, json.toString().getBytes(), json.toString().length());
    }

    public short getAPList(String did) {
        JSONObject json = new JSONObject();
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 705, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
    }

    public short getChanelList(String did, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            String strRequest = json.toString();
            return P2PNewDev.getInstance().sendCommand(did, 1100, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
        } catch (Exception e) {
            Log.e("SDK", e.toString());
            return 0;
        }
    }

    public short getChanelStatusList(String did, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            return P2PNewDev.getInstance().sendCommand(did, 1104, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
        } catch (Exception e) {
            Log.e("SDK", e.toString());
            return 0;
        }
    }

    public short getCodecCfg(String did, String channel, String which_stream) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("which_stream", which_stream);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 218, json.toString().getBytes(), json.toString().length());
    }

    public short getDST(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 216, json.toString().getBytes(), json.toString().length());
    }

    /**
     * The body is an empty object; the channel argument is not placed in it.
     */
    public short getDetectedDeviceList(String did, String channel) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 1102, json.toString().getBytes(), json.toString().length());
    }

    public short getDeviceCap(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getDeviceCap(did);
            return 0;
        }
        JSONObject json = new JSONObject();
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 201, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
    }

    /**
     * Synchronized with the stream open and close methods. Protocol devices are queried directly
     * and the method returns 0.
     */
    public synchronized short getDeviceImageQuality(String did, String channel) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getDeviceImageQuality(did, channel);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            String strRequest = json.toString();
            return P2PNewDev.getInstance().sendCommand(did, 204, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    public short getDeviceInfo(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getDeviceInfo(did);
            return 0;
        }
        JSONObject json = new JSONObject();
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 200, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
    }

    public short getDeviceSysTime(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 202, json.toString().getBytes(), json.toString().length());
    }

    public short getEmailSetting(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 212, json.toString().getBytes(), json.toString().length());
    }

    public short getFirewareDescList(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 13, json.toString().getBytes(), json.toString().length());
    }

    public short getIRcutSetting(String did, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 208, json.toString().getBytes(), json.toString().length());
    }

    public short getLight(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 905, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Protocol devices read the total time from P2PNewDevProtocol and others from P2PNewDev; only
     * the prefix of the ID decides which.
     */
    public int getLocalPlayTotolTime(String did, String filePath) {
        return did.startsWith("p6s---") ? P2PNewDevProtocol.getInstance().getLocalPlayTotolTime(filePath) : P2PNewDev.getInstance().getLocalPlayTotolTime(filePath);
    }

    public short getMirrorMode(String did, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 210, json.toString().getBytes(), json.toString().length());
    }

    public short getMotion(String did, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 214, json.toString().getBytes(), json.toString().length());
    }

    public short getNetcardInfo(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getNetcardInfo(did);
            return 0;
        }
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 502, json.toString().getBytes(), json.toString().length());
    }

    public short getNetcfg(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getNetcfg(did);
            return 0;
        }
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 703, json.toString().getBytes(), json.toString().length());
    }

    public short getOSD(String did, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 220, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Requests one day of recordings for a single channel. The reply is delivered to
     * getRecordInfoByDayListener through the map, not through mSettingListener.
     */
    public short getRecordInfoByDay(String did, int index, int maxChannelCount, String record_type, String year, String month, String day, DevRetCallback.GetRecordInfoByDayListener getRecordInfoByDayListener) {
        if (getRecordInfoByDayListenerMap == null) {
            getRecordInfoByDayListenerMap = new ConcurrentHashMap<>();
        }
        // Protocol devices get the full-length mask and the method returns -8. No listener is
        // stored for them.
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getRecordInfoByDay(did, makeNeedQueryChannel(index, maxChannelCount), record_type, year, month, day);
            return -8;
        }
        JSONObject json = new JSONObject();
        try {
            // Channels 0–31 use a mask capped at 32 flags. Higher channels send 32 zeros in
            // "channel" and their own flag in "high_channel". For example, index 35 with 40
            // channels gives high_channel makeNeedQueryChannel(3, 8) = "00010000".
            if (index < 32) {
                int iMaxChannelCount = maxChannelCount;
                if (maxChannelCount > 32) {
                    iMaxChannelCount = 32;
                }
                json.accumulate("channel", makeNeedQueryChannel(index, iMaxChannelCount));
            } else {
                json.accumulate("channel", "00000000000000000000000000000000");
                json.accumulate("high_channel", makeNeedQueryChannel(index % 32, maxChannelCount - 32));
            }
            json.accumulate("record_type", record_type);
            json.accumulate("year", year);
            json.accumulate("month", month);
            json.accumulate("day", day);
            String strRequest = json.toString();
            // The listener is stored only for a positive sequence number; zero or negative results
            // are returned without a map entry, so no callback can follow.
            short iSequenceNo = P2PNewDev.getInstance().sendCommand(did, 401, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
            if (iSequenceNo > 0) {
                getRecordInfoByDayListenerMap.put(did + "_" + index + "_" + ((int) iSequenceNo), getRecordInfoByDayListener);
            }
            return iSequenceNo;
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return -8;
        }
    }

    /**
     * Same as getRecordInfoByDay but limited to a window from startHour:00:00 to endHour:59:59.
     * Protocol devices ignore the hours.
     */
    public short getRecordInfoByDayWithTime(String did, int index, int maxChannelCount, String record_type, String year, String month, String day, String startHour, String endHour, DevRetCallback.GetRecordInfoByDayListener getRecordInfoByDayListener) {
        if (getRecordInfoByDayListenerMap == null) {
            getRecordInfoByDayListenerMap = new ConcurrentHashMap<>();
        }
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getRecordInfoByDay(did, makeNeedQueryChannel(index, maxChannelCount), record_type, year, month, day);
            return -8;
        }
        JSONObject json = new JSONObject();
        try {
            if (index < 32) {
                int iMaxChannelCount = maxChannelCount;
                if (maxChannelCount > 32) {
                    iMaxChannelCount = 32;
                }
                json.accumulate("channel", makeNeedQueryChannel(index, iMaxChannelCount));
            } else {
                json.accumulate("channel", "00000000000000000000000000000000");
                json.accumulate("high_channel", makeNeedQueryChannel(index % 32, maxChannelCount - 32));
            }
            json.accumulate("record_type", record_type);
            json.accumulate("year", year);
            json.accumulate("month", month);
            json.accumulate("day", day);
            json.accumulate("beginHour", startHour);
            json.accumulate("beginMin", "0");
            json.accumulate("beginSec", "0");
            json.accumulate("endHour", endHour);
            json.accumulate("endMin", "59");
            json.accumulate("endSec", "59");
            String strRequest = json.toString();
            short iSequenceNo = P2PNewDev.getInstance().sendCommand(did, 401, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
            if (iSequenceNo > 0) {
                getRecordInfoByDayListenerMap.put(did + "_" + index + "_" + ((int) iSequenceNo), getRecordInfoByDayListener);
            }
            return iSequenceNo;
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return -8;
        }
    }

    public short getRecordSchedule(String did, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 206, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Month query with the same channel-mask rules. Protocol devices are asked for "all" channels,
     * and the method returns 0.
     */
    public short getRecordinfoByMonth(String did, int index, int maxChannelCount, String record_type, String year, String month) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getRecordinfoByMonth(did, "all", record_type, year, month);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            if (index < 32) {
                int iMaxChannelCount = maxChannelCount;
                if (maxChannelCount > 32) {
                    iMaxChannelCount = 32;
                }
                json.accumulate("channel", makeNeedQueryChannel(index, iMaxChannelCount));
            } else {
                json.accumulate("channel", "00000000000000000000000000000000");
                json.accumulate("high_channel", makeNeedQueryChannel(index % 32, maxChannelCount - 32));
            }
            json.accumulate("record_type", record_type);
            json.accumulate("year", year);
            json.accumulate("month", month);
            String strRequest = json.toString();
            return P2PNewDev.getInstance().sendCommand(did, 400, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    public short getSDcardFormattingProcess(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 602, json.toString().getBytes(), json.toString().length());
    }

    public short getSDcardInfo(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 600, json.toString().getBytes(), json.toString().length());
    }

    public short getUpgradeStatus(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 16, json.toString().getBytes(), json.toString().length());
    }

    public short getVencPrompt(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 900, json.toString().getBytes(), json.toString().length());
    }

    public short getWifiInfo(String did, String mac) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("mac", mac);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 700, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Full start-up sequence. It initializes the P2P library, creates the worker pool, prepares 16
     * decoder channels, marks every H.265 decoder slot as uncreated (-1), then initializes both
     * device managers, the local file header and the MP4 converter. deinitAll undoes it.
     */
    public int initAll() {
        // The new array starts zeroed, so the four extra bytes after the copied key stay 0.
        byte[] stInitString = new byte[(initPpcsKey.getBytes().length + 4)];
        System.arraycopy(initPpcsKey.getBytes(), 0, stInitString, 0, initPpcsKey.getBytes().length);
        int ret = PPCS_APIs.PPCS_Initialize(stInitString);
        // The pool has a core size equal to the CPU count and no upper bound. Because a
        // SynchronousQueue holds no tasks, each submission either goes to an idle thread or starts
        // a new one, so blocking checks never wait in a queue. Extra threads die after 1 second
        // idle.
        this.cachedThreadPool = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(), Integer.MAX_VALUE, 1, TimeUnit.SECONDS, new SynchronousQueue());
        FfmpegIF.getInstance().initTsCallback();
        // Opens decoder channels "0" to "15" at 640x360; deinitAll releases the same 16 names.
        for (int i = 0; i < 16; i++) {
            FfmpegIF.DecodeInitWithStringChannel(Integer.toString(i), 640, 360, 28);
        }
        Arrays.fill(ConstantsCore.m_nInitH265DecoderMore, -1);
        P2PNewDev.getInstance().init();
        ObsPlayManager.getInstance().init();
        initLocalHead();
        Mp4V2Converter.initialize();
        Mp4V2Converter.getInstance().initCallback();
        return ret;
    }

    /**
     * Repeats the library, decoder, manager and converter set-up from initAll, but does not create
     * the thread pool, register the TS callback or rewrite the local header. It therefore depends
     * on an earlier initAll for the pool.
     */
    public int initByResume() {
        byte[] stInitString = new byte[(initPpcsKey.getBytes().length + 4)];
        System.arraycopy(initPpcsKey.getBytes(), 0, stInitString, 0, initPpcsKey.getBytes().length);
        int ret = PPCS_APIs.PPCS_Initialize(stInitString);
        for (int i = 0; i < 16; i++) {
            FfmpegIF.DecodeInitWithStringChannel(Integer.toString(i), 640, 360, 28);
        }
        Arrays.fill(ConstantsCore.m_nInitH265DecoderMore, -1);
        P2PNewDev.getInstance().init();
        ObsPlayManager.getInstance().init();
        Mp4V2Converter.initialize();
        Mp4V2Converter.getInstance().initCallback();
        return ret;
    }

    /**
     * Sets the video buffer limit to 2 MiB (2097152) and the memory limit to 1 MiB (1048576).
     */
    public void initMaxMemory() {
        ConstantsCore.lMaxVideoBuff = 2097152;
        ConstantsCore.lMaxMemory = 1048576;
    }

    public void initObsClient() {
        ObsOkhttpManager.obs_auth();
    }

    public void initObsServerIp(String obsIp) {
        ObsPlayManager.OBS_SERVER_IP = obsIp;
    }

    public void initSearchCodeManager(Context context) {
        SearchCodeManager.getInstance().initSearchCode(context);
    }

    public int isLocalPlaying(String did) {
        return did.startsWith("p6s---") ? P2PNewDevProtocol.getInstance().isLocalPlaying() : P2PNewDev.getInstance().isLocalPlaying();
    }

    public void localPlaySeekToTime(String did, int nTime) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().localPlaySeekToTime(nTime);
        } else {
            P2PNewDev.getInstance().localPlaySeekToTime(nTime);
        }
    }

    public short message(String did, String channel, String type, String state, String time) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("type", type);
            json.accumulate("state", state);
            json.accumulate("time", time);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 800, json.toString().getBytes(), json.toString().length());
    }

    public void multiAudioPlayEnable(boolean isPlayAudio) {
        MultiObsManager.getInstance().setAudioEnable(isPlayAudio);
    }

    public void multiChannelChangeListener(ObsMainChannelListener listener) {
        MultiObsManager.getInstance().setMainChannelListener(listener);
    }

    /**
     * The old credentials are sent as Base64 of "did:userName:oldPwd", and the new password is
     * also Base64-encoded. Flag 0 is Base64.DEFAULT, which wraps lines and ends the output with a
     * newline.
     */
    public short modifyPwd(String did, String userName, String oldPwd, String newPwd) {
        String authOld = Base64.encodeToString(new StringBuffer().append(did).append(":").append(userName).append(":").append(oldPwd).toString().getBytes(), 0);
        String newPwd2 = Base64.encodeToString(newPwd.getBytes(), 0);
        JSONObject json = new JSONObject();
        try {
            json.accumulate("username", userName);
            json.accumulate("auth", authOld);
            json.accumulate("new_password", newPwd2);
            json.accumulate("confirm_password", newPwd2);
            String strRequest = json.toString();
            return P2PNewDev.getInstance().sendCommand(did, 12, strRequest.getBytes(), strRequest.length());
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    /**
     * Token-based change, sending code 22. The new password is encoded the same way as in
     * modifyPwd, and the same value goes in both the new and confirm fields.
     */
    public short modifyPwdByToken(String did, String token, String newPwd) {
        String newPwd2 = Base64.encodeToString(newPwd.getBytes(), 0);
        JSONObject json = new JSONObject();
        try {
            json.accumulate("token", token);
            json.accumulate("new_password", newPwd2);
            json.accumulate("confirm_password", newPwd2);
            String strRequest = json.toString();
            return P2PNewDev.getInstance().sendCommand(did, 22, strRequest.getBytes(), strRequest.length());
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    public void multiPlaybackPause(boolean isPause) {
        MultiObsManager.getInstance().obsPlaybackPause(isPause);
    }

    public void multiPlaybackStart(String did, int nMasterIdx, ObsPlayListener listener) {
        MultiObsManager.getInstance().startPlayback(did, nMasterIdx, listener);
    }

    public void multiPlaybackStop(String did) {
        MultiObsManager.getInstance().stopPlayback(did);
    }

    public void multiQueryDay(String innerDid, String names, String days, String types, String channels, long timeOffer, MultiObsRetListener listener) {
        MultiObsManager.getInstance().obsMultiRecordInfoByDay(innerDid, names, days, types, channels, timeOffer, listener);
    }

    public void multiQueryIFrame(String innerDid, String channel, String names, String days, String startTime, String endTime, long timeOffer, MultiObsRetListener listener) {
        MultiObsManager.getInstance().obsMultiIFrameByTime(innerDid, channel, names, days, startTime, endTime, timeOffer, listener);
    }

    public void multiQueryIFrameBySeek(String innerDid, String channel, String names, String days, String startTime, String endTime, long timeOffer, ObsRetListener listener) {
        MultiObsManager.getInstance().obsMultiIFrameBySeek(innerDid, channel, names, days, startTime, endTime, timeOffer, listener);
    }

    public void multiQueryMonth(String innerDid, String startTime, String days, String names, MultiObsRetListener listener) {
        MultiObsManager.getInstance().obsMultiRecordInfoByMonth(innerDid, startTime, days, names, listener);
    }

    public void multiReg(String innerDid, int nIndex, IAVListener listener) {
        MultiObsManager.getInstance().regAVListener(innerDid, nIndex, listener);
    }

    public void multiUnReg(String innerDid, int nMasterIdx, IAVListener listener) {
        MultiObsManager.getInstance().unregAVListener(innerDid, nMasterIdx, listener);
    }

    /**
     * Forwards the URL to ObsPlayManager's conversion.
     */
    public void obsConvertDownload(String url) {
        ObsPlayManager.getInstance().convertPrv2Mp4(url);
    }

    public void obsDownloadFile(String url, String savePath, String name, OnMp4ConvertOver listener) {
        ObsPlayManager.getInstance().obsDownloadFile(url, savePath, name, listener);
    }

    public void obsGetIFrameByTime(String innerDid, String channel, String names, String days, String startTime, String endTime, long timeOffer, ObsRetListener listener) {
        ObsPlayManager.getInstance().obsQueryIFrameByTime(innerDid, channel, names, days, startTime, endTime, timeOffer, listener);
    }

    public void obsGetRecordInfoByDay(String innerDid, String channel, String type, String dateStart, String dateEnd, long timeOffer, ObsRetListener listener) {
        ObsPlayManager.getInstance().obsGetRecordInfoByDay(innerDid, channel, type, dateStart, dateEnd, timeOffer, listener);
    }

    public void obsGetRecordInfoByDayWithType(String innerDid, String channel, String types, String typesIndex, String days, String fms, long timeOffer, ObsRetListener listener) {
        ObsPlayManager.getInstance().obsGetRecordInfoByDayByType(innerDid, channel, types, typesIndex, days, fms, timeOffer, listener);
    }

    public void obsGetRecordInfoByMonth(String innerDid, String channel, String startTime, String days, String names, String fms, ObsRetListener listener) {
        ObsPlayManager.getInstance().obsGetRecordInfoByMonth(innerDid, channel, startTime, days, names, fms, listener);
    }

    public void obsIsAudioPlayEnable(boolean isPlayAudio) {
        ObsPlayManager.getInstance().setAudioEnable(isPlayAudio);
    }

    /**
     * The device and channel arguments are not used; pause state is held once in ObsPlayManager.
     */
    public void obsPlaybackPause(String innerDid, String channel, boolean isPause) {
        ObsPlayManager.getInstance().obsPlaybackPause(isPause);
    }

    public int obsPlaybackPrepare(String innerDid, String channel) {
        return ObsPlayManager.getInstance().obsPlaybackPrepare(innerDid, channel);
    }

    public void obsPlaybackStart(String innerDid, String channel, ObsPlayListener listener) {
        ObsPlayManager.getInstance().startPlayback(innerDid, channel, listener);
    }

    public void obsPlaybackStop(String innerDid, String channel) {
        ObsPlayManager.getInstance().stopPlayback(innerDid, channel);
    }

    public void obsRegAVListener(String innerDid, int nIndex, IAVListener listener) {
        ObsPlayManager.getInstance().regAVListener(innerDid, nIndex, listener);
    }

    public void obsSeekPlaybackStart() {
        ObsPlayManager.getInstance().obsSeekStart();
    }

    public void obsSeekPrepare() {
        ObsPlayManager.getInstance().obsSeekPrepare();
    }

    public void obsStartRecord(String path, OnMp4ConvertOver mOnMp4ConvertOverListener) {
        ObsPlayManager.getInstance().startRecord(path);
        ObsPlayManager.getInstance().setMp4OverListener(mOnMp4ConvertOverListener);
    }

    public void obsStopRecord() {
        ObsPlayManager.getInstance().stopRecord();
    }

    /**
     * The arguments are not used; it unregisters the same way as obsUnregAVListener.
     */
    public void obsUnRegAVListener(String innerDid, int nIndex, IAVListener listener) {
        ObsPlayManager.getInstance().unregAVListener();
    }

    public void obsUnregAVListener() {
        ObsPlayManager.getInstance().unregAVListener();
    }

    /**
     * Clears the play-control flag that closeAudioDecode set.
     */
    public void openAudioDecode(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().m_isPlayAudioControl = false;
        } else {
            P2PNewDev.getInstance().m_isPlayControl = false;
        }
    }

    public short openAudioStream(String did, String channel) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().openAudioStream(did, channel);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            String strRequest = json.toString();
            return P2PNewDev.getInstance().sendCommand(did, 102, strRequest.getBytes(), strRequest.length(), channel);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    public void openRemoteSpeakStream(String did, int channel, boolean isSub) {
        P2PNewDev.getInstance().openRemoteSpeakThread(did, channel, isSub);
    }

    /**
     * Synchronized with closeVideoStream. The "force" key is added only when force is non-null,
     * and the channel is passed as the trailing tag.
     */
    public synchronized short openVideoStream(String did, String channel, String quality, String force) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().openVideoStream(did, channel, quality);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("quality", quality);
            if (force != null) {
                json.accumulate("force", force);
            }
            String strRequest = json.toString();
            return P2PNewDev.getInstance().sendCommand(did, 100, strRequest.getBytes(), strRequest.length(), channel);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    /**
     * Turns on the TS decode thread before parsing starts, so frames produced by parseTS have a
     * consumer.
     */
    public void parseTsByFile(String filePath, int index, String tag, long timestamp) {
        LogUtilsCore.e("ts_", "parseTsByFile timestamp:" + timestamp);
        TsPlayManager.getInstance().enableDecodeThread = true;
        FfmpegIF.parseTS(filePath, index, tag, timestamp);
    }

    /**
     * Protocol devices take the device, channel and flag; P2PNewDev takes only the channel and
     * flag.
     */
    public void playAudioClose(String did, String channel, boolean isClose) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setPlayControl(did, channel, isClose);
        } else {
            P2PNewDev.getInstance().setPlayControl(channel, isClose);
        }
    }

    /**
     * For other devices it resets the audio limit if it matches this channel, clears the
     * user-pause flag, the playback speed and buffered audio, then sends close code 406 with an
     * empty body, tagged with the channel number.
     */
    public short playbackClose(String did, int channel) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
            P2PNewDevProtocol.getInstance().playbackClose(did, channel);
            return 0;
        }
        if (channel == P2PNewDev.getInstance().getAudioLimitChannel()) {
            P2PNewDev.getInstance().setAudioLimitChannel(-1);
        }
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDev.getInstance().releasePlaybackSpeed();
        clearAudioData(did);
        String strRequest = new JSONObject().toString();
        return P2PNewDev.getInstance().sendCommand(did, 406, strRequest.getBytes(), strRequest.length(), Integer.toString(channel));
    }

    /**
     * Adds a channel to an ongoing playback with code 409; the channel goes both into the body as
     * text and into the trailing tag.
     */
    public short playbackInsert(String did, int channel) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", "" + channel);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 409, strRequest.getBytes(), strRequest.length(), Integer.toString(channel));
    }

    public short playbackManageChannel(String did, String channel, String action) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("action", action);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 404, json.toString().getBytes(), json.toString().length());
    }

    /**
     * The pause value is both the body field and the trailing tag. Protocol devices pause directly
     * and the method returns 0.
     */
    public short playbackPause(String did, String pause) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().playbackPause(did, pause);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("pause", pause);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 407, strRequest.getBytes(), strRequest.length(), pause);
    }

    /**
     * Local flag only; it sends nothing to the device.
     */
    public void playbackPauseControl(String did, boolean isPause) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = isPause;
        } else {
            P2PNewDev.getInstance().m_isPlaybackPauseByUser = isPause;
        }
    }

    public short playbackRemove(String did, int channel) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", "" + channel);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 410, strRequest.getBytes(), strRequest.length(), Integer.toString(channel));
    }

    /**
     * Seeks to the given time with code 405. Protocol devices seek directly and the method returns
     * 0.
     */
    public short playbackSeek(String did, String time) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().playbackSeek(did, time);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("time", time);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 405, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
    }

    /**
     * Seeks to time first and then sets the speed. Only speed 1 is sent as "1"; any other value,
     * such as 2 or 4, is sent as "8". The returned number is the speed request's result.
     */
    public short playbackSpeed(String did, int speed, String time) {
        playbackSeek(did, time);
        JSONObject json = new JSONObject();
        try {
            if (1 == speed) {
                json.accumulate("speed", "1");
            } else {
                json.accumulate("speed", "8");
            }
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 403, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Starts remote playback for one channel with code 402, using the same low/high channel masks
     * as the record queries.
     */
    public short playbackStart(String did, int index, int maxChannelCount, String record_type, String start_time, String end_time, String which_stream) {
        if (did.startsWith("p6s---")) {
            // For protocol devices, only "main" maps to stream type 0; null or anything else maps
            // to 1.
            int streamType = which_stream != null && "main".equals(which_stream) ? 0 : 1;
            P2PNewDevProtocol.getInstance().playbackStart(did, makeNeedQueryChannel(index, maxChannelCount), record_type, start_time, end_time, index, streamType);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            if (index < 32) {
                json.accumulate("channel", makeNeedQueryChannel(index, maxChannelCount > 32 ? 32 : maxChannelCount));
            } else {
                json.accumulate("channel", "00000000000000000000000000000000");
                json.accumulate("high_channel", makeNeedQueryChannel(index % 32, maxChannelCount - 32));
            }
            json.accumulate("record_type", record_type);
            json.accumulate("start_time", start_time);
            json.accumulate("end_time", end_time);
            // which_stream is added only when it is non-empty, so a null or empty value sends no
            // stream preference.
            if (which_stream != null && which_stream.length() > 0) {
                json.accumulate("which_stream", which_stream);
            }
            LogUtilsCore.e("back_", "json:" + json.toString());
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        String strRequest = json.toString();
        // The channel index goes in as the trailing tag, which distinguishes it from
        // tfMultiPlaybackStart, whose tag starts with "mask".
        return P2PNewDev.getInstance().sendCommand(did, 402, strRequest.getBytes(), strRequest.length(), Integer.toString(index));
    }

    public short ptzCap(String did, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 300, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Uses the same command code 301 as ptzNormal. The id argument is sent as "lasttime" and
     * timestamp as "action", both without null checks.
     */
    public short ptzControl(String did, String channel, String cmd, String speed, String id, String timestamp) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("cmd", cmd);
            json.accumulate("speed", speed);
            json.accumulate("lasttime", id);
            json.accumulate("action", timestamp);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 301, json.toString().getBytes(), json.toString().length());
    }

    /**
     * preset_id, preset_speed and preset_time are added only when they are non-null and non-empty;
     * channel, cmd and cruise_id are always present.
     */
    public short ptzCruise(String did, String channel, String cmd, String cruise_id, String preset_id, String preset_speed, String preset_time) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("cmd", cmd);
            json.accumulate("cruise_id", cruise_id);
            if (preset_id != null && !"".equals(preset_id)) {
                json.accumulate("preset_id", preset_id);
            }
            if (preset_speed != null && !"".equals(preset_speed)) {
                json.accumulate("speed", preset_speed);
            }
            if (preset_time != null && !"".equals(preset_time)) {
                json.accumulate("lasttime", preset_time);
            }
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 304, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Same code as ptzControl, but "action" is added only for a non-null timestamp, and the
     * request is sent with DEFAULT_STRING. Protocol devices get the first five values directly.
     */
    public short ptzNormal(String did, String channel, String cmd, String speed, String id, String timestamp) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().ptzNormal(did, channel, cmd, speed, id);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("cmd", cmd);
            json.accumulate("speed", speed);
            json.accumulate("lasttime", id);
            if (timestamp != null) {
                json.accumulate("action", timestamp);
            }
            String strRequest = json.toString();
            return P2PNewDev.getInstance().sendCommand(did, 301, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    public short ptzPreset(String did, String channel, String cmd, String id) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("cmd", cmd);
            json.accumulate("id", id);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 302, json.toString().getBytes(), json.toString().length());
    }

    public short ptzTrack(String did, String channel, String cmd, String id) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("cmd", cmd);
            json.accumulate("id", id);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 303, json.toString().getBytes(), json.toString().length());
    }

    /**
     * No-op for protocol devices, which return 0.
     */
    public short pushNotify(String did, String message_type) {
        if (did.startsWith("p6s---")) {
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("message_type", message_type);
            String strRequest = json.toString();
            return P2PNewDev.getInstance().sendCommand(did, 21, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    public short pushNotify(String did, String message_type, String channel) {
        if (did.startsWith("p6s---")) {
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("message_type", message_type);
            // An empty channel sends only message_type. Otherwise the subchannel support flag "1"
            // and the channel are added.
            if (!TextUtils.isEmpty(channel)) {
                json.accumulate("support_subchannel", "1");
                json.accumulate("channel", channel);
            }
            String strRequest = json.toString();
            return P2PNewDev.getInstance().sendCommand(did, 21, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    /**
     * Null or empty IDs are ignored; otherwise the prefix decides which transport gets the
     * listener.
     */
    public void regAVListener(String did, int nIndex, IAVListener listener) {
        if (!TextUtils.isEmpty(did)) {
            if (did.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().regAVListener(did, nIndex, listener);
            } else {
                P2PNewDev.getInstance().regAVListener(did, nIndex, listener);
            }
        }
    }

    public void regAVListenerPlayBack(String did, int nMasterIdx, IAVListener listener) {
        if (!TextUtils.isEmpty(did)) {
            if (did.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().regAVListenerPlayBack(did, nMasterIdx, listener);
            } else {
                P2PNewDev.getInstance().regAVListenerPlayBack(did, nMasterIdx, listener);
            }
        }
    }

    /**
     * File download listeners exist only on P2PNewDev, so protocol devices and empty IDs are
     * skipped.
     */
    public void regFileDownloadListener(String did, IFileDownloadListener listener) {
        if (!TextUtils.isEmpty(did) && !did.startsWith("p6s---")) {
            P2PNewDev.getInstance().regFileDownloadListener(did, listener);
        }
    }

    /**
     * Only P2PNewDev receives offline listeners, whatever the prefix.
     */
    public void regStreamOfflineListener(String did, P2POfflineListener listener) {
        if (!TextUtils.isEmpty(did)) {
            P2PNewDev.getInstance().setOfflineListener(did, listener);
        }
    }

    public short remoteReboot(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 501, json.toString().getBytes(), json.toString().length());
    }

    public short resumeFactory(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 17, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Sends caller-built text as is. The length is the string's char count.
     */
    public short sendCommand(String did, int iCmdCode, String commmand) {
        try {
            return P2PNewDev.getInstance().sendCommand(did, iCmdCode, commmand.getBytes(), commmand.length());
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
            return 0;
        }
    }

    /**
     * A null or empty list sends an empty JSON array; any other text must parse as a JSON array,
     * or the exception returns 0 without sending.
     */
    public short setChanelList(String did, String channel, String list) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            JSONArray jarrayDefault = new JSONArray();
            Object jarray = jarrayDefault;
            if (list != null) {
                jarray = jarrayDefault;
                if (!"".equals(list)) {
                    jarray = new JSONArray(list);
                }
            }
            json.accumulate("list", jarray);
            // The length passed is the encoded byte count, not the char count, so multi-byte list
            // text is not cut short.
            return P2PNewDev.getInstance().sendCommand(did, 1101, json.toString().getBytes(), json.toString().getBytes().length, DEFAULT_STRING);
        } catch (Exception e) {
            Log.e("SDK", e.toString());
            return 0;
        }
    }

    /**
     * Stream settings are nested under "video" while channel and which_stream stay top-level. An
     * exception leaves whatever keys were already added and still sends.
     */
    public short setCodecCfg(String did, String channel, String which_stream, String type, String audio, String resolution, String frame_rate, String bitrate_type, String bitrate_type_vbr, String bitrate_type_cbr) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("which_stream", which_stream);
            JSONObject hash = new JSONObject();
            hash.accumulate("codec", type);
            hash.accumulate("only_video", audio);
            hash.accumulate("resolution", resolution);
            hash.accumulate("fps", frame_rate);
            hash.accumulate("bitrate_type", bitrate_type);
            hash.accumulate("picture_quality_when_vbr", bitrate_type_vbr);
            hash.accumulate("bitrate_when_cbr", bitrate_type_cbr);
            json.put("video", hash);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 219, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Sends the thirteen daylight-saving fields as given, with code 217; no value is checked.
     */
    public short setDST(String did, String begin_month, String begin_week, String begin_week_day, String begin_hour, String begin_minute, String begin_second, String end_month, String end_week, String end_week_day, String end_hour, String end_minute, String end_second, String adjust_minutes) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("begin_month", begin_month);
            json.accumulate("begin_week", begin_week);
            json.accumulate("begin_week_day", begin_week_day);
            json.accumulate("begin_hour", begin_hour);
            json.accumulate("begin_minute", begin_minute);
            json.accumulate("begin_second", begin_second);
            json.accumulate("end_month", end_month);
            json.accumulate("end_week", end_week);
            json.accumulate("end_week_day", end_week_day);
            json.accumulate("end_hour", end_hour);
            json.accumulate("end_minute", end_minute);
            json.accumulate("end_second", end_second);
            json.accumulate("adjust_minutes", adjust_minutes);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 217, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Protocol devices get the quality parsed as an int, and a value that is not a number throws
     * out of this method. Other devices are sent code 205 only when quality is a single character.
     */
    public short setDeviceImageQuality(String did, int channel, String quality) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setDeviceImageQuality(did, Integer.toString(channel), Integer.parseInt(quality));
        } else if (quality.length() == 1) {
            JSONObject json = new JSONObject();
            try {
                JSONObject hash = new JSONObject();
                hash.accumulate("codec", "h264");
                hash.accumulate("quality", quality);
                json.accumulate("audio", new JSONObject());
                json.accumulate("video", hash);
                json.accumulate("channel", Integer.toString(channel));
                String strRequest = json.toString();
                return P2PNewDev.getInstance().sendCommand(did, 205, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
            } catch (Exception e) {
                Utils.showLog(6, "SDK", e.toString(), e);
            }
        }
        // Reached for protocol devices, for multi-character qualities and after a JSON error:
        // nothing is sent and 0 is returned.
        return 0;
    }

    /**
     * A null calendar sends "{}".
     */
    public short setDeviceSysTime(String did, Calendar c) {
        JSONObject json = new JSONObject();
        if (c != null) {
            try {
                // Calendar field numbers: 1 YEAR, 2 MONTH (zero-based, hence the +1), 5
                // DAY_OF_MONTH, 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND.
                int year = c.get(1);
                int month = c.get(2) + 1;
                int day = c.get(5);
                int hour = c.get(11);
                int minute = c.get(12);
                int second = c.get(13);
                // The raw zone offset is in milliseconds and excludes daylight saving, so UTC+8
                // gives 28800 seconds whatever the date.
                int tz_offset = c.getTimeZone().getRawOffset() / 1000;
                json.accumulate("year", Integer.toString(year));
                json.accumulate("month", Integer.toString(month));
                json.accumulate("day", Integer.toString(day));
                json.accumulate("hour", Integer.toString(hour));
                json.accumulate("minute", Integer.toString(minute));
                json.accumulate("second", Integer.toString(second));
                json.accumulate("tz_offset", Integer.toString(tz_offset));
            } catch (Exception e) {
                Utils.showLog(6, "SDK", e.toString(), e);
            }
        }
        return P2PNewDev.getInstance().sendCommand(did, 203, json.toString().getBytes(), json.toString().length());
    }

    public short setDeviceUpdate(String did, String random) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("random", random);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 903, json.toString().getBytes(), json.toString().length());
    }

    /**
     * email and action must each be JSON object text. If parsing fails, the request is still sent
     * with whichever of the two keys was added before the failure.
     */
    public short setEmailSetting(String did, String email, String action) {
        JSONObject json = new JSONObject();
        try {
            JSONObject jsonEmail = new JSONObject(email);
            JSONObject jsonAction = new JSONObject(action);
            json.accumulate("email", jsonEmail);
            json.accumulate("action", jsonAction);
        } catch (Exception ignored) {
        }
        // Byte length, like setOSD and the Wi-Fi setters, so non-ASCII text is counted correctly.
        return P2PNewDev.getInstance().sendCommand(did, 213, json.toString().getBytes(), json.toString().getBytes().length);
    }

    public short setIRcutSetting(String did, String channel, String mode, String start, String stop) {
        JSONObject json = new JSONObject();
        try {
            // Start and stop must be "H:M" text; "18:30" gives hour "18" and minute "30", and
            // seconds are fixed to "0". A value without a colon throws inside the try, and the
            // request is sent with only the keys added up to that point.
            String[] startParts = start.split(":");
            String[] stopParts = stop.split(":");
            json.accumulate("channel", channel);
            json.accumulate("mode", mode);
            json.accumulate("start_hour", startParts[0]);
            json.accumulate("start_min", startParts[1]);
            json.accumulate("start_sec", "0");
            json.accumulate("stop_hour", stopParts[0]);
            json.accumulate("stop_min", stopParts[1]);
            json.accumulate("stop_sec", "0");
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 209, json.toString().getBytes(), json.toString().length());
    }

    public short setLight(String did, String _switch) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("switch", _switch);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 906, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Upper-cases each ID and appends it only if it is not already present; a null or empty input
     * changes nothing, and nothing is ever removed.
     */
    public void setLinkDidList(List<String> linkDidList2) {
        if (linkDidList2 != null && linkDidList2.size() != 0) {
            for (String tmpDID : linkDidList2) {
                if (!this.linkDidList.contains(tmpDID.toUpperCase())) {
                    this.linkDidList.add(tmpDID.toUpperCase());
                }
            }
        }
    }

    public void setLocalPause(String did, boolean pause) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setLocalpause(pause);
        } else {
            P2PNewDev.getInstance().setLocalpause(pause);
        }
    }

    public void setLocalPlayAudio(String did, boolean audio) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setLocalPlayAudio(audio);
        } else {
            P2PNewDev.getInstance().setLocalPlayAudio(audio);
        }
    }

    /**
     * Same upper-case, no-duplicate append as setLinkDidList, applied to the low-power list.
     */
    public void setLowPowerDidList(List<String> lowPowerDidList2) {
        if (lowPowerDidList2 != null && lowPowerDidList2.size() != 0) {
            for (String tmpDID : lowPowerDidList2) {
                if (!this.lowPowerDidList.contains(tmpDID.toUpperCase())) {
                    this.lowPowerDidList.add(tmpDID.toUpperCase());
                }
            }
        }
    }

    public short setMirrorMode(String did, String channel, String mode) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("mode", mode);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 211, json.toString().getBytes(), json.toString().length());
    }

    public short setMotion(String did, String channel, String sensitivity) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("sensitivity", sensitivity);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 215, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Uses put, so the given text becomes the "netcard" value directly.
     */
    public short setNetcfg(String did, String version) {
        JSONObject json = new JSONObject();
        try {
            json.put("netcard", version);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 704, json.toString().getBytes(), json.toString().length());
    }

    public short setOSD(String did, String channel, String name_show, String name, String name_x, String name_y, String time_show, String time_x, String time_y) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("osd_name_show", name_show);
            json.accumulate("osd_name_text", name);
            json.accumulate("osd_name_x", name_x);
            json.accumulate("osd_name_y", name_y);
            json.accumulate("osd_time_show", time_show);
            json.accumulate("osd_time_x", time_x);
            json.accumulate("osd_time_y", time_y);
        } catch (Exception ignored) {
        }
        // Byte length, because the OSD name text may contain multi-byte characters.
        return P2PNewDev.getInstance().sendCommand(did, 221, json.toString().getBytes(), json.toString().getBytes().length);
    }

    public short setRecordSchedule(String did, String channel, String strem_type, String schedule, String... what) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("streamtype", strem_type);
            // A non-empty varargs list must hold at least two values, the switch and the stream
            // format; a single value throws inside the try.
            if (what != null && what.length > 0) {
                json.accumulate("switch", what[0]);
                json.accumulate("streamformat", what[1]);
            }
            JSONArray jsonArrayDefault = new JSONArray();
            Object jArray = jsonArrayDefault;
            // Schedule handling matches setChanelList: null or empty gives an empty array,
            // otherwise the text is parsed as a JSON array.
            if (schedule != null) {
                jArray = jsonArrayDefault;
                if (!"".equals(schedule)) {
                    jArray = new JSONArray(schedule);
                }
            }
            json.put("schedule", jArray);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 207, json.toString().getBytes(), json.toString().length());
    }

    public short setVencPrompt(String did, String _switch) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("switch", _switch);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 901, json.toString().getBytes(), json.toString().length());
    }

    /**
     * The argument order differs from the keys: pas is sent as "ssid", enable as "random" and
     * nertype as "password".
     */
    public short setWifiInfo(String did, String mac, String pas, String enable, String nertype) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("mac", mac);
            json.accumulate("random", enable);
            json.accumulate("password", nertype);
            json.accumulate("ssid", pas);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 701, json.toString().getBytes(), json.toString().getBytes().length);
    }

    public short setWifiInfoV2(String did, String mac, String pas, String enable, String nertype) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("mac", mac);
            // Flag 2 is Base64.NO_WRAP, so the encoded value has no line breaks, unlike the
            // DEFAULT encoding used for passwords.
            json.accumulate("ssid", Base64.encodeToString(pas.getBytes(), 2));
            json.accumulate("random", enable);
            json.accumulate("password", nertype);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 707, json.toString().getBytes(), json.toString().getBytes().length);
    }

    public void setlocalPlaySeek(String did, boolean localPlaySeek) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setlocalPlaySeek(localPlaySeek);
        } else {
            P2PNewDev.getInstance().setlocalPlaySeek(localPlaySeek);
        }
    }

    /**
     * Sets the isAov flag on P2PNewDev directly.
     */
    public void setAov(boolean aov) {
        P2PNewDev.getInstance().isAov = aov;
    }

    public void setAovSeekTime(long time) {
        P2PNewDev.getInstance().setAovSeekTime(time);
    }

    /**
     * Replaces the single static listener used by receiveCmd and by all the asynchronous checks.
     */
    public void setCallBack(ISettingListener settingListener) {
        mSettingListener = settingListener;
    }

    public void setCallBackByProtocol(ISettingListenerByProtocol settingListener) {
        mSettingListenerByProtocol = settingListener;
    }

    /**
     * The reply (case 500 in receiveCmd) delivers the image bytes, not text.
     */
    public short snapshot(String did, String channel, String quality) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("quality", quality);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 500, json.toString().getBytes(), json.toString().length());
    }

    public short speak(String did, String action) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().speak(did, action);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("action", action);
        } catch (Exception ignored) {
        }
        // Local audio sending is switched on or off before the request is sent. Any action other
        // than "start" or "stop" leaves it unchanged.
        if ("start".equals(action)) {
            P2PNewDev.getInstance().setSendAudio(true);
        } else if ("stop".equals(action)) {
            P2PNewDev.getInstance().setSendAudio(false);
        }
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 105, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
    }

    /**
     * No-op for protocol devices. media_format goes only into the trailing tag, not into the body.
     */
    public short startDownload(String did, String file_path, String file_type, String file_index, String media_format) {
        if (did.startsWith("p6s---")) {
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("file_path", file_path);
            json.accumulate("file_type", file_type);
            json.accumulate("file_index", file_index);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 107, json.toString().getBytes(), json.toString().length(), media_format);
    }

    /**
     * The HD path records channel 0 and the SD path records channel 1; one conversion listener
     * covers both. stopDualRecord stops them in the same order.
     */
    public void startDualRecord(String did, String strHDRecordPath, String strSDRecordPath, boolean isHDRecord, OnMp4ConvertOver mOnMp4ConvertOverListener) {
        P2PNewDev.getInstance().startRecord(did, 0, strHDRecordPath, isHDRecord);
        P2PNewDev.getInstance().startDualRecord(did, 1, strSDRecordPath);
        P2PNewDev.getInstance().setOnMp4ConvertOverListener(mOnMp4ConvertOverListener);
    }

    /**
     * Starts a new capture each time, replacing the previous manager reference without stopping
     * it.
     */
    public void startG711Record(String did) {
        this.g711Manager = new AudioRecorderManager(did);
        this.g711Manager.startCapture();
    }

    public void startLocalPalyBack(String did, String fileName) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().startLocalPalyBack(did, fileName);
        } else {
            P2PNewDev.getInstance().startLocalPalyBack(did, fileName);
        }
    }

    public void startMultiObsRecord(String[] path, OnMp4ConvertOver mOnMp4ConvertOverListener) {
        MultiObsManager.getInstance().startRecord(path, mOnMp4ConvertOverListener);
    }

    public void startMultiRecord(String did, String strRecordPath, String[] index, OnMp4ConvertOver mOnMp4ConvertOverListener) {
        P2PNewDev.getInstance().startMultiRecord(did, strRecordPath, index);
        P2PNewDev.getInstance().setOnMp4ConvertOverListener(mOnMp4ConvertOverListener);
    }

    public void startRecord(String did, int nChannel, String strRecordPath, boolean isHD, OnMp4ConvertOver mOnMp4ConvertOverListener) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().startRecord(did, nChannel, strRecordPath);
            P2PNewDevProtocol.getInstance().setMp4ConvertOverListener(mOnMp4ConvertOverListener);
            return;
        }
        P2PNewDev.getInstance().startRecord(did, nChannel, strRecordPath, isHD);
        P2PNewDev.getInstance().setOnMp4ConvertOverListener(mOnMp4ConvertOverListener);
    }

    public void startRecordByCallback(String did, int nChannel, OnRecordingListener listener) {
        if (!did.startsWith("p6s---")) {
            P2PNewDev.getInstance().startRecordByCallback(did, nChannel);
            P2PNewDev.getInstance().setOnRecordingListener(listener);
        }
    }

    public short startTalk(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().startTalk(did);
            return 0;
        }
        JSONObject json = new JSONObject();
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 104, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
    }

    public short startTalkByChannel(String did, int channel) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().startTalk(did);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("channel", String.valueOf(channel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 104, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
    }

    public short startUpgrade(String did, String md5) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("package_md5", md5);
        } catch (Exception ignored) {
        }
        return P2PNewDev.getInstance().sendCommand(did, 14, json.toString().getBytes(), json.toString().length());
    }

    public short stopDownload(String did, String taskId) {
        if (did.startsWith("p6s---")) {
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.accumulate("task_id", taskId);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(did, 109, json.toString().getBytes(), json.toString().length());
    }

    public void stopDualRecord() {
        P2PNewDev.getInstance().stopRecord();
        P2PNewDev.getInstance().stopDualRecord();
    }

    public void stopMultiObsRecord() {
        MultiObsManager.getInstance().stopRecord();
    }

    public void stopMultiRecord() {
        P2PNewDev.getInstance().stopMultiRecord();
    }

    /**
     * Returns the stop result of the latest manager, or "" if capture was never started.
     */
    public String stopG711Record() {
        AudioRecorderManager audioRecorderManager = this.g711Manager;
        if (audioRecorderManager != null) {
            return audioRecorderManager.stopCapture();
        }
        return "";
    }

    public void stopLocalPalyBack(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().stopLocalPalyBack();
        } else {
            P2PNewDev.getInstance().stopLocalPalyBack();
        }
    }

    /**
     * Protocol devices always report true; P2PNewDev returns its own result.
     */
    public boolean stopRecord(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().stopRecord();
            return true;
        }
        return P2PNewDev.getInstance().stopRecord();
    }

    /**
     * Stops the callback recording, then removes the listener set by startRecordByCallback.
     */
    public void stopRecordByCallback() {
        P2PNewDev.getInstance().stopRecordByCallback();
        P2PNewDev.getInstance().unregisterRecordingListener();
    }

    public short stopTalk(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().stopTalk(did);
            return 0;
        }
        JSONObject json = new JSONObject();
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 106, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
    }

    /**
     * Same as stopTalk, but it puts the channel in the body as text.
     */
    public short stopTalkByChannel(String did, int channel) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().stopTalk(did);
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("channel", String.valueOf(channel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 106, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
    }

    public short stopUpgrade(String did) {
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(did, 15, json.toString().getBytes(), json.toString().length());
    }

    /**
     * Builds two flag strings of the given length. In main mode only channel[0] is set, in the
     * main mask; otherwise every listed channel is set in the sub mask. For example, length 4 with
     * channels {1,3} in sub mode gives main "0000" and sub "0101".
     */
    public short tfMultiPlaybackCtl(String did, int[] channel, boolean mainOrSub, int length) {
        JSONObject json = new JSONObject();
        try {
            StringBuffer lStringBufferMainChannel = new StringBuffer();
            StringBuffer lStringBufferSubChannel = new StringBuffer();
            for (int i = 0; i < length; i++) {
                lStringBufferMainChannel.append("0");
                lStringBufferSubChannel.append("0");
            }
            if (mainOrSub) {
                lStringBufferMainChannel.replace(channel[0], channel[0] + 1, "1");
            } else {
                for (int i2 : channel) {
                    lStringBufferSubChannel.replace(i2, i2 + 1, "1");
                }
            }
            // The StringBuffers are stored as objects, and JSON output writes them through their
            // toString text.
            json.accumulate("main_channel", lStringBufferMainChannel);
            json.accumulate("sub_channel", lStringBufferSubChannel);
            LogUtilsCore.e("back_", "json:" + json);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        String strRequest = json.toString();
        // An index at or beyond length throws inside the try, leaving a partial body that is still
        // sent with an empty tag.
        return P2PNewDev.getInstance().sendCommand(did, 412, strRequest.getBytes(), strRequest.length(), "");
    }

    /**
     * Starts playback of several channels at once with code 402 and "SinglePlayback" set to "1".
     * The trailing tag is "mask" followed by the low and high masks.
     */
    public short tfMultiPlaybackStart(String did, int[] channel, int length, String type, String startDate, String endDate) {
        int i;
        JSONObject json = new JSONObject();
        StringBuffer lStringBufferChannel = new StringBuffer();
        StringBuffer lStringBufferHighChannel = new StringBuffer();
        try {
            int i2 = channel.length;
            int i3 = 0;
            // Sets i to 1 as soon as any channel is above 31; that selects the split low/high mask
            // layout.
            while (true) {
                if (i3 < i2) {
                    if (channel[i3] > 31) {
                        i = 1;
                        break;
                    }
                    i3++;
                } else {
                    i = 0;
                    break;
                }
            }
            // Split layout: 32 low flags plus length-32 high flags, with channel n above 31 set at
            // n-32. Channels {2,33} with length 40 give a 1 at position 2 in the low mask and high
            // mask "01000000".
            if (i != 0) {
                for (int i4 = 0; i4 < 32; i4++) {
                    lStringBufferChannel.append("0");
                }
                for (int i5 = 0; i5 < length - 32; i5++) {
                    lStringBufferHighChannel.append("0");
                }
                for (int i6 : channel) {
                    if (i6 > 31) {
                        int i7 = i6 - 32;
                        lStringBufferHighChannel.replace(i7, i7 + 1, "1");
                    } else {
                        lStringBufferChannel.replace(i6, i6 + 1, "1");
                    }
                }
            } else {
                // Without high channels the mask is capped at 32 flags.
                if (length > 32) {
                    length = 32;
                }
                for (int i8 = 0; i8 < length; i8++) {
                    lStringBufferChannel.append("0");
                }
                for (int i9 : channel) {
                    lStringBufferChannel.replace(i9, i9 + 1, "1");
                }
            }
            json.accumulate("channel", lStringBufferChannel.toString());
            if (i != 0) {
                json.accumulate("high_channel", lStringBufferHighChannel.toString());
            }
            json.accumulate("record_type", type);
            json.accumulate("start_time", startDate);
            json.accumulate("end_time", endDate);
            json.accumulate("SinglePlayback", "1");
            LogUtilsCore.e("back_", "json:" + json);
        } catch (Exception e) {
            Utils.showLog(6, "SDK", e.toString(), e);
        }
        String strRequest = json.toString();
        return P2PNewDev.getInstance().sendCommand(did, 402, strRequest.getBytes(), strRequest.length(), "mask" + lStringBufferChannel + lStringBufferHighChannel);
    }

    /**
     * Builds the same low and high masks as tfMultiPlaybackStart, so the close tag matches the one
     * used to start.
     */
    public short tfMultiPlaybackStop(String did, int[] channel, int length) {
        boolean iMore32Channel = false;
        StringBuffer lStringBufferChannel = new StringBuffer();
        StringBuffer lStringBufferHighChannel = new StringBuffer();
        int i = channel.length;
        int i2 = 0;
        while (true) {
            if (i2 >= i) {
                break;
            } else if (channel[i2] > 31) {
                iMore32Channel = true;
                break;
            } else {
                i2++;
            }
        }
        if (iMore32Channel) {
            for (int i3 = 0; i3 < 32; i3++) {
                lStringBufferChannel.append("0");
            }
            for (int i4 = 0; i4 < length - 32; i4++) {
                lStringBufferHighChannel.append("0");
            }
            for (int i5 : channel) {
                if (i5 > 31) {
                    int i6 = i5 - 32;
                    lStringBufferHighChannel.replace(i6, i6 + 1, "1");
                } else {
                    lStringBufferChannel.replace(i5, i5 + 1, "1");
                }
            }
        } else {
            if (length > 32) {
                length = 32;
            }
            for (int i7 = 0; i7 < length; i7++) {
                lStringBufferChannel.append("0");
            }
            for (int i8 : channel) {
                lStringBufferChannel.replace(i8, i8 + 1, "1");
            }
        }
        // Clears the user-pause flag, the playback speed and buffered audio the same way
        // playbackClose does, then sends 406 with an empty body.
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDev.getInstance().releasePlaybackSpeed();
        clearAudioData(did);
        String strRequest = new JSONObject().toString();
        return P2PNewDev.getInstance().sendCommand(did, 406, strRequest.getBytes(), strRequest.length(), "mask" + lStringBufferChannel + lStringBufferHighChannel);
    }

    /**
     * TS-file playback calls from here down delegate straight to the TsPlayManager singleton.
     */
    public void tsAudioPlayEnable(boolean isPlayAudio) {
        TsPlayManager.getInstance().audioControl(isPlayAudio);
    }

    public void tsConvertRecordPath(TsNode lTsNode) {
        TsPlayManager.getInstance().addRecordConvertFile(lTsNode);
    }

    public void tsConvertRecordStart(String did, OnTsConvert lOnMp4ConvertOverListener) {
        TsPlayManager.getInstance().startRecordConvert(did, lOnMp4ConvertOverListener);
    }

    public void tsConvertRecordStop(OnMp4ConvertOver not) {
        TsPlayManager.getInstance().stopRecordConvert(not);
    }

    public void tsPlaybackPauseCtl(boolean isPause) {
        TsPlayManager.getInstance().playbackPause(isPause);
    }

    public void tsPlaybackRelease() {
        TsPlayManager.getInstance().releasePlayback();
    }

    public void tsPlaybackSeek() {
        TsPlayManager.getInstance().playbackSeek();
    }

    public void tsPlaybackStart() {
        TsPlayManager.getInstance().startPlayback();
    }

    public void tsPlaybackStop(String did, String path) {
        TsPlayManager.getInstance().stopPlayback(did, path);
    }

    public void tsRegAVListener(String did, int nIndex, IAVListener listener) {
        TsPlayManager.getInstance().regAVListener(did, nIndex, listener);
    }

    public void tsStartRecord(String path, OnMp4ConvertOver mOnMp4ConvertOverListener) {
        TsPlayManager.getInstance().startRecord(path);
        TsPlayManager.getInstance().setMp4OverListener(mOnMp4ConvertOverListener);
    }

    public void tsStopRecord() {
        TsPlayManager.getInstance().stopRecord();
    }

    /**
     * The arguments are not used; the manager unregisters its single listener.
     */
    public void tsUnRegAVListener(String did, int nIndex, IAVListener listener) {
        TsPlayManager.getInstance().unregAVListener();
    }

    /**
     * Reverses regAVListener with the same empty-ID and prefix rules.
     */
    public void unregAVListener(String did, int nIndex, IAVListener listener) {
        if (!TextUtils.isEmpty(did)) {
            if (did.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().unregAVListener(did, nIndex, listener);
            } else {
                P2PNewDev.getInstance().unregAVListener(did, nIndex, listener);
            }
        }
    }

    public void unregAVListenerPlayBack(String did, int nMasterIdx, IAVListener listener) {
        if (!TextUtils.isEmpty(did)) {
            if (did.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().unregAVListenerPlayBack(did, nMasterIdx, listener);
            } else {
                P2PNewDev.getInstance().unregAVListenerPlayBack(did, nMasterIdx, listener);
            }
        }
    }

    public void unregFileDownloadListener(String did, IFileDownloadListener listener) {
        if (!TextUtils.isEmpty(did) && !did.startsWith("p6s---")) {
            P2PNewDev.getInstance().unregFileDownloadListener(did, listener);
        }
    }

    /**
     * Version-1 authentication with code 11. Protocol devices are handed the raw credentials and 0
     * is returned.
     */
    @SuppressLint({"DefaultLocale"})
    public short verification(String did, String userName, String password) {
        LogUtilsCore.e("WifiAdd", "Core V1鉴权 did: " + did + ", userName: " + userName);
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().verification(did, userName, password);
        } else {
            // The auth value is the MD5 of "DID:userName:password" with the device ID upper-cased,
            // so "cam1" and "CAM1" produce the same hash. An empty hash sends nothing and returns
            // 0.
            String authentication = PwdPolicyUtils.md5(new StringBuffer().append(did.toUpperCase()).append(":").append(userName).append(":").append(password).toString());
            if (!TextUtils.isEmpty(authentication)) {
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("username", userName);
                    json.accumulate("auth", authentication);
                    String strRequest = json.toString();
                    return P2PNewDev.getInstance().sendCommand(did, 11, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
                } catch (Exception e) {
                    Utils.showLog(6, "SDK", e.toString(), e);
                }
            }
        }
        return 0;
    }

    /**
     * Version-2 authentication with code 20. It uses the same hash as verification and also sends
     * the role fields; protocol devices return 0 without sending.
     */
    public short verificationV2(String did, String userName, String password, String nCheckPwdStatus, String param) {
        LogUtilsCore.e("WifiAdd", "Core V2鉴权 did: " + did + ", userName: " + userName);
        if (did.startsWith("p6s---")) {
            return 0;
        }
        String authentication = PwdPolicyUtils.md5(new StringBuffer().append(did.toUpperCase()).append(":").append(userName).append(":").append(password).toString());
        if (!TextUtils.isEmpty(authentication)) {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("username", userName);
                json.accumulate("auth", authentication);
                json.accumulate("user_role_info", nCheckPwdStatus);
                json.accumulate("role", param);
                String strRequest = json.toString();
                return P2PNewDev.getInstance().sendCommand(did, 20, strRequest.getBytes(), strRequest.length(), DEFAULT_STRING);
            } catch (Exception e) {
                Utils.showLog(6, "SDK", e.toString(), e);
            }
        }
        return 0;
    }

    /**
     * Runs a wakeup query for a low-power device on the pool and reports the result through
     * getWakeupStateListener. Empty IDs and IDs with a query already in flight are ignored.
     */
    public void wakeupQuery(final String regDid) {
        if (!TextUtils.isEmpty(regDid) && !this.m_didMapWakeup.containsKey(regDid)) {
            this.m_didMapWakeup.put(regDid, 0);
            this.cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String keyStr = "";
                    WakeupQuery wakeup = new WakeupQuery();
                    ArrayList<String> iplist = new ArrayList<>();
                    // The ID prefix selects a fixed set of three servers and a key. IDs with none
                    // of these prefixes query with an empty server list.
                    if (regDid.startsWith("IOTG")) {
                        iplist.add("203.0.113.1");
                        iplist.add("203.0.113.2");
                        iplist.add("203.0.113.3");
                        keyStr = "<IOTG_WAKEUP_KEY>";
                    } else if (regDid.startsWith("BOTD")) {
                        iplist.add("203.0.113.4");
                        iplist.add("203.0.113.5");
                        iplist.add("203.0.113.6");
                        keyStr = "<BOTD_WAKEUP_KEY>";
                    } else if (regDid.startsWith("YLTB")) {
                        iplist.add("203.0.113.7");
                        iplist.add("203.0.113.8");
                        iplist.add("203.0.113.9");
                        keyStr = "<YLTB_WAKEUP_KEY>";
                    } else if (regDid.startsWith("BOTC")) {
                        iplist.add("203.0.113.10");
                        iplist.add("203.0.113.11");
                        iplist.add("203.0.113.12");
                        keyStr = "<BOTC_WAKEUP_KEY>";
                    } else if (regDid.startsWith("BOTE")) {
                        iplist.add("203.0.113.13");
                        iplist.add("203.0.113.14");
                        iplist.add("203.0.113.15");
                        keyStr = "<BOTE_WAKEUP_KEY>";
                    }
                    // wakeup.query blocks until it answers, which is why this runs on the
                    // executor. Its return code is passed to the listener unchanged.
                    int ret = wakeup.query(regDid, keyStr, iplist);
                    LogUtilsCore.e("core_", "wakeupQuery did:" + regDid + " ret:" + ret);
                    DevRetCallback.GetWakeupStateListener wakeupStateListener = DevicesManage.getWakeupStateListener;
                    if (wakeupStateListener != null) {
                        wakeupStateListener.onWakeUpResult(regDid, ret);
                    }
                    // The marker is cleared after the listener returns, so a new query for this
                    // device can start only after that.
                    DevicesManage.this.m_didMapWakeup.remove(regDid);
                }
            });
        }
    }

    /**
     * Four-argument variant that also passes isLimited to the speak thread.
     */
    public void openRemoteSpeakStream(String did, int channel, boolean isSub, boolean isLimited) {
        P2PNewDev.getInstance().openRemoteSpeakThread(did, channel, isSub, isLimited);
    }

    /**
     * Runs a server-type connection attempt on the pool. It reports the same code to the optional
     * callback first and then to mSettingListener. A check already in flight for this device makes
     * later calls no-ops.
     */
    public void checkServerStatus(final String did, final DeviceServerStatusCallback callback) {
        if (!this.m_didMapServerStatus.containsKey(did)) {
            this.m_didMapServerStatus.put(did, 0);
            this.cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int ret = P2PNewDev.getInstance().connectDevByType(did, "CONN_SERVER");
                    DeviceServerStatusCallback deviceServerStatusCallback = callback;
                    if (deviceServerStatusCallback != null) {
                        deviceServerStatusCallback.onResult(ret);
                    }
                    ISettingListener settingListener = DevicesManage.mSettingListener;
                    if (settingListener != null) {
                        settingListener.vRetGetDeviceServerStatus(did, ret);
                    }
                    DevicesManage.this.m_didMapServerStatus.remove(did);
                    LogUtilsCore.i("checkServerStatus", "checkStatus over remove did:" + did + " ret:" + ret);
                }
            });
        }
    }

    /**
     * Main status check. Protocol devices report through mSettingListenerByProtocol. Other devices
     * connect, check and report through mSettingListener. Calls overlap-protected by
     * m_didMapStatus are dropped.
     */
    public void checkStatus(final String did, final boolean isAdd) {
        LogUtilsCore.i("checkStatus_", "did:" + did);
        if (!this.m_didMapStatus.containsKey(did)) {
            this.m_didMapStatus.put(did, 0);
            this.cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (did.startsWith("p6s---")) {
                        String deviceId = did;
                        int ret = P2PNewDevProtocol.getInstance().checkStatus(deviceId);
                        ISettingListenerByProtocol iSettingListenerByProtocol = DevicesManage.mSettingListenerByProtocol;
                        if (iSettingListenerByProtocol != null) {
                            iSettingListenerByProtocol.vRetGetDeviceStatus(deviceId, ret);
                        }
                        DevicesManage.this.m_didMapStatus.remove(did);
                        return;
                    }
                    // isAdd is passed as connectDevice's second argument, which that method
                    // forwards as isSkipDR.
                    int ret2 = DevicesManage.connectDevice(did, isAdd);
                    if (ret2 < 0) {
                        ISettingListener settingListener = DevicesManage.mSettingListener;
                        if (settingListener != null) {
                            // Connect failures are offset by -6000 so they do not collide with
                            // check results. For example, a connect result of -3 is reported as
                            // -6003.
                            settingListener.vRetGetDeviceStatus(did, ret2 - 6000);
                        }
                    } else {
                        int ret3 = P2PNewDev.getInstance().checkStatus(did);
                        // Any check result other than 0 or -3 requests a reconnect before
                        // reporting; the reported value is still the check result.
                        if (!(ret3 == 0 || -3 == ret3)) {
                            DevicesManage.reconnectDev(did);
                        }
                        ISettingListener settingListener2 = DevicesManage.mSettingListener;
                        if (settingListener2 != null) {
                            settingListener2.vRetGetDeviceStatus(did, ret3);
                        }
                    }
                    LogUtilsCore.i("checkStatus_", "checkStatus over remove did:" + did);
                    DevicesManage.this.m_didMapStatus.remove(did);
                }
            });
        }
    }

    /**
     * Variant that passes the IPCallback to the check and reports connect failures as a flat -5000
     * instead of offsetting them.
     */
    public void checkStatus(final String did, final boolean isSkipDR, final IPCallback callback) {
        LogUtilsCore.i("checkStatus_", "did:" + did);
        if (!this.m_didMapStatus.containsKey(did)) {
            this.m_didMapStatus.put(did, 0);
            this.cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (did.startsWith("p6s---")) {
                        String deviceId = did;
                        int ret = P2PNewDevProtocol.getInstance().checkStatus(deviceId);
                        ISettingListenerByProtocol iSettingListenerByProtocol = DevicesManage.mSettingListenerByProtocol;
                        if (iSettingListenerByProtocol != null) {
                            iSettingListenerByProtocol.vRetGetDeviceStatus(deviceId, ret);
                        }
                        DevicesManage.this.m_didMapStatus.remove(did);
                        return;
                    }
                    if (DevicesManage.connectDevice(did, isSkipDR) < 0) {
                        ISettingListener settingListener = DevicesManage.mSettingListener;
                        if (settingListener != null) {
                            settingListener.vRetGetDeviceStatus(did, -5000);
                        }
                    } else {
                        int ret2 = P2PNewDev.getInstance().checkStatus(did, callback);
                        if (!(ret2 == 0 || -3 == ret2)) {
                            DevicesManage.reconnectDev(did);
                        }
                        ISettingListener settingListener2 = DevicesManage.mSettingListener;
                        if (settingListener2 != null) {
                            settingListener2.vRetGetDeviceStatus(did, ret2);
                        }
                    }
                    LogUtilsCore.i("checkStatus_", "checkStatus over remove did:" + did);
                    DevicesManage.this.m_didMapStatus.remove(did);
                }
            });
        }
    }

    /**
     * Overload that takes an ObsNetCallback instead of an ObsRetListener; it is otherwise
     * forwarded the same way.
     */
    public void obsGetRecordInfoByDay(String innerDid, String channel, String type, String dateStart, String dateEnd, long timeOffer, ObsNetCallback listener) {
        ObsPlayManager.getInstance().obsGetRecordInfoByDay(innerDid, channel, type, dateStart, dateEnd, timeOffer, listener);
    }

    /**
     * Sends caller-built bytes with code 902; a large reply containing an image goes to
     * getScreenShotByHttp in receiveCmd.
     */
    public short cmd902ForImg(String did, byte[] postData) {
        return P2PNewDev.getInstance().sendCommand(did, 902, postData, postData.length, DEFAULT_STRING);
    }

    /**
     * Sends the request text followed directly by postData in one buffer. For example, 40 text
     * bytes and 100 post bytes give 140 bytes.
     */
    public short cmd902(String p6Url, String http, byte[] postData) {
        byte[] tmpBuffer = http.getBytes();
        byte[] urlPostBuffer = new byte[(tmpBuffer.length + postData.length)];
        System.arraycopy(tmpBuffer, 0, urlPostBuffer, 0, tmpBuffer.length);
        System.arraycopy(postData, 0, urlPostBuffer, tmpBuffer.length, postData.length);
        return P2PNewDev.getInstance().sendCommand(p6Url, 902, urlPostBuffer, urlPostBuffer.length, DEFAULT_STRING);
    }

    /**
     * For protocol devices, the embedded HTTP request is carried out over plain HTTP on port 80
     * from a pool thread, and the method returns 0 at once. The response reaches
     * getSetConfigByHttp with sequence 0. Other devices send the text with code 902.
     */
    public short cmd902(final String did, final String http, String s_result) {
        if (did.startsWith("p6s---")) {
            // Anything that does not start with "GET" is treated as a PUT of an XML body.
            if ("GET".equals(http.substring(0, 3))) {
                this.cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The host is the part of the ID between the six-character prefix and
                            // the first colon, so "p6s---camhost:x" gives "camhost".
                            // http.substring(4) keeps the path after "GET ".
                            String URL = new StringBuilder(http.length() + 20).append("http://").append(did.substring(6, did.indexOf(":"))).append(":").append(80).append(http.substring(4)).toString();
                            P2PNewDevProtocol.ProtocolVO protocolVO = P2PNewDevProtocol.getInstance().m_didMap.get(did);
                            // Basic-auth credentials come from the protocol device record stored
                            // for this ID. A device with no record throws here, and the exception
                            // is only logged.
                            String auth = Credentials.basic(protocolVO.userName, protocolVO.password, Charset.defaultCharset());
                            OkHttpClient client = new OkHttpClient();
                            Request.Builder builder = new Request.Builder();
                            builder.header("Authorization", auth);
                            builder.url(URL);
                            builder.get();
                            Response response = ((Call) client.newCall(builder.build())).execute();
                            int respcode = response.code();
                            String respone = response.body().string();
                            // The response is wrapped as "HTTP/1.0 <code>" followed by
                            // "\n\r\n\r\n" and the body. The wrapping contains a CRLF CRLF pair,
                            // so code that splits headers at the first blank line finds the body
                            // after it.
                            DevicesManage.mSettingListener.getSetConfigByHttp(did, new StringBuilder(respone.length() + 20).append("HTTP/1.0 ").append(respcode).append("\n\r\n\r\n").append(respone).toString(), (short) 0);
                        } catch (Exception e) {
                            Log.e("cmd902", "Exception=" + e.toString());
                        }
                    }
                });
            } else {
                this.cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            P2PNewDevProtocol.ProtocolVO protocolVO = P2PNewDevProtocol.getInstance().m_didMap.get(did);
                            String userName = protocolVO.userName;
                            String password = protocolVO.password;
                            // The request text is "PUT <path>" followed by a blank line and the
                            // body, so the path runs from offset 4 to the blank line and the body
                            // starts four characters after it.
                            int index = http.indexOf("\r\n\r\n");
                            String url = http.substring(4, index);
                            String URL = new StringBuilder(url.length() + 25).append("http://").append(did.substring(6, did.indexOf(":"))).append(":").append(80).append(url).toString();
                            String boundyValue = http.substring(index + 4);
                            String auth = Credentials.basic(userName, password, Charset.defaultCharset());
                            OkHttpClient client = new OkHttpClient();
                            // The body is sent as UTF-8 XML with the same basic-auth header as the
                            // GET branch.
                            RequestBody requestBody = RequestBody.create(MediaType.get("text/xml; charset=UTF-8"), boundyValue);
                            Request.Builder builder = new Request.Builder();
                            builder.header("Authorization", auth);
                            builder.url(URL);
                            builder.method("PUT", requestBody);
                            Response response = ((Call) client.newCall(builder.build())).execute();
                            int respcode = response.code();
                            String respone = response.body().string();
                            DevicesManage.mSettingListener.getSetConfigByHttp(did, new StringBuilder(respone.length() + 20).append("HTTP/1.0 ").append(respcode).append("\n\r\n\r\n").append(respone).toString(), (short) 0);
                        } catch (Exception e) {
                            Log.e("cmd902", "Exception=" + e.toString());
                        }
                    }
                });
            }
            return 0;
        }
        // Non-protocol devices get the raw request text with code 902, measured in bytes.
        return P2PNewDev.getInstance().sendCommand(did, 902, http.getBytes(), http.getBytes().length, DEFAULT_STRING);
    }

    /**
     * Puts the caller's sequence number, as text, in the trailing tag; s_result is not used.
     */
    public short cmd902(String did, String http, String s_result, int sequence) {
        return P2PNewDev.getInstance().sendCommand(did, 902, http.getBytes(), http.getBytes().length, String.valueOf(sequence));
    }

    /**
     * The device ID is not used; P2PNewDev clears its single audio buffer.
     */
    public void clearAudioData(String did) {
        P2PNewDev.getInstance().clearAudioData();
    }

    public void closeRemoteSpeakStream(String did, boolean isSub) {
        P2PNewDev.getInstance().closeRemoteSpeakThread(did, isSub);
    }

    /**
     * Delegates to DESUtils; every listed checked exception propagates to the caller.
     */
    public String decodeServerData(String encodeStr, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return DESUtils.decrypt(encodeStr, key);
    }

    public void deleteSearchCode(String did) {
        SearchCodeManager.getInstance().removeSearchCode(did);
    }

    public void easyCamAudioPlay(boolean isAudioPlay) {
        P2PNewDev.getInstance().easyCamAudioPlay(isAudioPlay);
    }

    public void easyCamRegStreamListener(IEasyCamStreamListener lIEasyCamStreamListener) {
        P2PNewDev.getInstance().setmEasyCamIvpListener(lIEasyCamStreamListener);
    }

    public void easyCamStopRecord(String path) {
        P2PNewDev.getInstance().easyCamStopRecord();
    }

    public void easyCamUnRegStreamListener() {
        P2PNewDev.getInstance().setmEasyCamIvpListener(null);
    }

    public int getCodeRateByChannel(String did, int index) {
        return P2PNewDev.getInstance().getCodeRateByChannel(did, index);
    }

    /**
     * Returns the live internal list, so changes the caller makes are visible to this class.
     */
    public List<String> getLinkDidList() {
        return this.linkDidList;
    }

    public List<String> getLowPowerDidList() {
        return this.lowPowerDidList;
    }

    public int getTsVideoInfo(String path, int[] info) {
        return FfmpegIF.parseTSForWidth(path, info);
    }

    public String getVersion() {
        return "3.2.0_241121";
    }

    public void initObsClient(ObsInitListener listener) {
        ObsOkhttpManager.obs_auth(listener);
    }

    /**
     * Takes one of the level constants defined at the top of this class.
     */
    public void setLogLevel(int level) {
        LogUtilsCore.setLevel(level);
    }

    public void setTsParseListener(OnTsParseListener lOnTsParseListener) {
        TsPlayManager.getInstance().setTsListener(lOnTsParseListener);
    }

    /**
     * Forwards the 4G live-mode flag to P2PNewDev.
     */
    public void set4GLive(boolean is4GLive) {
        P2PNewDev.getInstance().setIs4GLive(is4GLive);
    }

    public void remoteSpeakNotPlay(boolean isPlaying) {
        P2PNewDev.getInstance().setRemoteSpeakNotPlay(isPlaying);
    }
}
