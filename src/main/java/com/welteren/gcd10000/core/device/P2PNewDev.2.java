package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.welteren.gcd10000.core.P2PInterface.OnRecordingListener;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.pppp_api.PPCS_APIs;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class P2PNewDev {
    private static final String TAG;
    private static P2PNewDev P2PNewDev = null;
    private FIFO tempFifoAudio = new FIFO();
    /**
     * Selects the unit of tv_msec in media headers: 1 means milliseconds, any other value
     * microseconds.
     */
    private int m_playFlag = 0;

    public int recordChannel;
    public boolean isRecordingCallback = false;
    private boolean recordingCallbackEnable = false;
    private boolean recordingAudioCallbackEnable = false;
    public BufferedOutputStream bufferedOutputStreamNvr;
    private int record_width = 0;
    private int record_heigth = 0;
    private OnRecordingListener recordingListener;

    /**
     * Builds the eight bits of b, most significant first; for example 5 gives "00000101" and -1
     * gives "11111111". Each step clears the low bit by shifting right and left; if the value is
     * unchanged, that bit was 0.
     */
    public static String getBinaryStrFromByte(byte b) {
        String result = "";
        byte a = b;
        for (int i = 0; i < 8; i++) {
            byte c = a;
            a = (byte) (a >> 1);
            a = (byte) (a << 1);
            if (a == c) {
                result = "0" + result;
            } else {
                result = "1" + result;
            }
            a = (byte) (a >> 1);
        }
        return result;
    }

    /**
     * Returns the text before the first '-'. "ABC-123" gives "ABC", an id with no '-' comes back
     * whole, and null or empty input gives "".
     */
    public static String getDidPrefix(String src) {
        String prefix = "";
        if (TextUtils.isEmpty(src)) {
            return prefix;
        }
        String[] didString = src.split("-");
        if (null != didString && didString.length > 0) {
            prefix = didString[0];
        }
        return prefix;
    }

    private int ppcsConnect(String did, byte keepConnect, boolean skipServer, boolean skipConnByNew) {
        int sessionIndex = -1;
        // The prefix checks take substring(0, 6), so ids of six characters or fewer... at least
        // six characters are required; shorter ids return -1 without connecting.
        if (TextUtils.isEmpty(did) || did.length() <= 5) {
            return sessionIndex;
        }
        // A device id with "NGL" anywhere in its first six characters takes the final branch
        // before any other prefix is tested. The prefix tests below are checked in order and the
        // first match wins.
        if (!did.substring(0, 6).contains("NGL") && !did.substring(0, 6).contains("NGLS")) {
            // Only this test and the next are case-insensitive; the startsWith tests below are
            // case-sensitive.
            if ("KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
                String initString = "EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if ("SZWAAA".equalsIgnoreCase(did.substring(0, 6))) {
                String initString = "EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("IOTB")) {
                String initString = "EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("IOTD")) {
                String initString = "EJGNFJBAKMIIGMJFFPHKFBEGGONJHINJHJFABICAAGJCLNLPDDAGCIOIGOLPJEKPAHMCLDCBONMCACDIJCNLIPBMMO:RSIOTDPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("IOTE")) {
                String initString = "EBGDENBNKCJJGFJKEOGLFJEGHDMBHPNOGEFCBICNALJELKKODPANDLPGGIKGIPLJBBNDKHCDPDNKAC:RSIOTEPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("IOTF")) {
                String initString = "EBGAEKBKKGJNGBJOEJHDFNEHHFNPHMNNGDFFBBCCAEJALOLNDBAECJOOGILJJBKHAPMKLNCFOJMGACDGJMNGICBDMB:RSIOTFPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("GZIOTA")) {
                String initString = "ECGCEKBKKDJPHLJLEOGDEMEMHNMOHANKGEEOBNCNBDIDLDLICDBECAOBHPLDJPKNBJMDLACMPIMIANDGIBNHIEBBMD:RSGZIOPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("YLIOTA")) {
                String initString = "EBGJEGBGKGICGBJIEIHCFMEDHDNJHKNLGBFHBPDAAJJILDKHDEACDEPBGCLGIGLBBJNPKNDCPONEBCDM:RSYLIOPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("BOTD")) {
                String initString = "EBGAEMBMKGJMHLJLEOGMEEEEHBMEGFNBGOEEAKCFBPINKKLOCNBJDHONHGKCIIKGBBNMKOCKPBNNAHDHICMJIBBDNPPB:RSBOTDPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("BOTC")) {
                String initString = "EBGEEOBOKHJOHKJKEPGPEDEDHFMHGHNDGKEHBECEBMILLLLDCBBDCHOCHOKMJOKNBNNNLBCKPNNBALDIIFNDIAAK:RSBOTCPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("BOTE")) {
                String initString = "EIGBFFBKKEJGGKJBECHIFFEOHINCHDMFHKFABODBAIJMLFKBDBABCLPDGILLJFLJAJMMKADLOLMGBMCLJHMD:RSBOTEPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("YLTB")) {
                String initString = "EJGNFJBAKMIIGLJBEAHKFHENHONEHPNDHDFMBFDKADJBLKKODNANCPPHGELAIALFAHNNKODAOHNHBCCFJDMH:RSYLTBPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("IOTG")) {
                String initString = "EBGCEBBBKIJHHMJMEKGOECECHHMFGANEGLEGACCNBEIBKHLDCABEDNOHHLKNJPKMBINMLACOPKMKAPDFIJNPILBONDPN:RSIOTGPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            }
            else {
                LogUtilsCore.e("core_", "PPCS_APIs.PPCS_Connect default");
                sessionIndex = PPCS_APIs.PPCS_Connect(did, keepConnect, 0);

            }
        } else {
            String initString = "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH";
            sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
        }
        return sessionIndex;
    }

    private String getInitStringByAdd(String addStr, byte m_connectStyle, boolean isIOTE, boolean skipServer, boolean skipConnByNew) {
        LogUtilsCore.e("core_", "getInitStringByAdd");
        JSONObject conn = new JSONObject();
        try {
            conn.accumulate("InitString", addStr);
            if (skipConnByNew) {
                if (isIOTE) {
                    conn.accumulate("0x7X_Timeout", 40);
                } else {
                    conn.accumulate("0x7X_Timeout", 15);
                }
                // Skipping the new-style connection also forces SkipDeviceRelay into the JSON
                // below.
                skipServer = true;
            }
            if (isIOTE || skipServer) {
                conn.accumulate("SkipDeviceRelay", 1);
            }

            LogUtilsCore.e("core_", "conn:" + conn.toString() + " search:" + m_connectStyle);
            return conn.toString();
        } catch (Exception e) {
            LogUtilsCore.e("core_", "conn json e:" + e.toString());
        }
        return addStr;
    }


    /**
     * Created on first call and shared afterwards.
     */
    public static P2PNewDev getInstance() {
        if (null == P2PNewDev) {
            P2PNewDev = new P2PNewDev();
        }
        return P2PNewDev;
    }

    private void getRecordDataForCallback(RealMediaHeader header, byte[] data, int len) {
        int time_sec = header.tv_sec;
        int time_msec = header.tv_msec;
        int frametype = header.frametype;

        Integer h265_nalu_index = new Integer(0);
        Integer h265_nalu_len = new Integer(0);
        Integer codec_id = new Integer(0);
        int[] sps_info = new int[3];
        int[] width_heigth = new int[2];
        int ret;
        long nTimeStampUs;

        // Timestamp in microseconds. With m_playFlag 1, tv_msec is taken as milliseconds;
        // otherwise as microseconds and cut to milliseconds. Example: tv_sec 10 with tv_msec 250
        // (flag 1) or 250000 (flag 0) both give 10250 ms, so 10250000 us.
        nTimeStampUs = time_sec * 1000L;
        if (1 == m_playFlag)
            nTimeStampUs += time_msec;
        else
            nTimeStampUs += (time_msec / 1000);
        nTimeStampUs = nTimeStampUs * 1000;

        int saveLen = header.media_length;

        switch (header.codec_id) {
            case 78:
                if (header.media_length > 0) {
                    // The resolution is read only from key frames (frametype 1). Later frames
                    // reuse it, and frames arriving before the first key frame are dropped by the
                    // size check below.
                    if (frametype == 1) {
                        ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(data, len, sps_info, 78);
                        h265_nalu_index = sps_info[0];
                        h265_nalu_len = sps_info[1];
                        // sps_info is read before ret is checked; on failure the frame is dropped
                        // and the earlier resolution is kept.
                        if (ret < 0) {
                            return;
                        }
                        Arrays.fill(width_heigth, 0);
                        HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(data, h265_nalu_len, width_heigth, h265_nalu_index);
                        record_width = width_heigth[0];
                        record_heigth = width_heigth[1];

                        // A parse that yields no usable size falls back to 1920x1080, so this
                        // codec path never stays at zero after a key frame.
                        if (record_width <= 0 || record_heigth <= 0) {
                            record_width = 1920;
                            record_heigth = 1080;
                        }
                    }


                    if (record_width <= 0 || record_heigth <= 0) {
                        return;
                    }
                    if (isRecordingCallback) {
                        // onVideoInit fires once, on the first key frame of recordChannel; after
                        // that, every frame of that channel is passed to onVideoCallback.
                        if (!recordingCallbackEnable && null != recordingListener && recordChannel == header.channel) {
                            if (frametype == 1) {
                                recordingListener.onVideoInit(header.codec_id, record_width, record_heigth);
                                recordingCallbackEnable = true;
                            }
                        }
                    }
                    if (recordingCallbackEnable && null != recordingListener && recordChannel == header.channel) {
                        recordingListener.onVideoCallback(header.codec_id, frametype, nTimeStampUs, record_width, record_heigth, data, len, header.frameno, null);
                    }
                }

                break;
            case 80:
                if (frametype == 1) {
                    ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(data, len, sps_info, 80);
                    h265_nalu_index = sps_info[0];
                    h265_nalu_len = sps_info[1];
                    if (ret < 0) {
                        LogUtilsCore.e("core_", "getSpsInfoFromFrame 265_I Ret:" + ret);
                        return;
                    }
                    Arrays.fill(width_heigth, 0);
                    HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(data, h265_nalu_len, width_heigth, h265_nalu_index);
                    record_width = width_heigth[0];
                    // Unlike the case above, there is no fallback size, and zero sizes from the
                    // parser are kept.
                    record_heigth = width_heigth[1];
                }

                // the frame is handed over at most once, and only when it carries data
                while (saveLen > 0) {
                    try {
                        if (isRecordingCallback) {
                            if (!recordingCallbackEnable && null != recordingListener && recordChannel == header.channel) {
                                if (frametype == 1) {
                                    recordingListener.onVideoInit(header.codec_id, record_width, record_heigth);
                                    recordingCallbackEnable = true;
                                }
                            }
                        }
                        if (record_width <= 0 || record_heigth <= 0) {
                            return;
                        }
                        if (recordingCallbackEnable && null != recordingListener && recordChannel == header.channel) {
                            recordingListener.onVideoCallback(header.codec_id, frametype, nTimeStampUs, record_width, record_heigth, data, len, header.frameno, null);
                        }
                    } catch (Exception e) {
                        LogUtilsCore.e(TAG, e.toString());
                    }
                    saveLen = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * time is in seconds and is formatted in the default time zone. The millisecond value is
     * appended as given.
     */
    public static String getVideoTime(int time, int time_msec) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(time * 1000L)) + " mSec:" + time_msec;
    }

    public static String getVideoTime2(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Appends the last three digits of time, so 1234567 ends in ":567". time needs at least three
     * decimal digits, or substring throws.
     */
    public static String getVideoTime3(long time) {
        String sTime = String.valueOf(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(time)) + ":" + sTime.substring(sTime.length() - 3);
    }

    private void handleDataForAudioRecord(byte[] data, int[] nLentgh) {
        if (null == tempFifoAudio) {
            tempFifoAudio = new FIFO();
        }

        // Each entry is stored as a 32-byte media header followed by nLentgh[0] payload bytes, so
        // the audio payload starts at offset 32 of what removeHead returns.
        tempFifoAudio.addLast(data, nLentgh[0] + 32);
        byte[] pAVData = tempFifoAudio.removeHead();
        if (null != pAVData) {
            RealMediaHeader mHeader = new RealMediaHeader();
            mHeader.setData(pAVData);

            if (isRecordingCallback) {
                // Audio init waits until the video callback is enabled, so no audio reaches the
                // listener before onVideoInit has fired.
                if (!recordingAudioCallbackEnable && null != recordingListener && recordingCallbackEnable) {
                    recordingListener.onAudioInit(mHeader.codec_id, 1, 8000, 2);
                    recordingAudioCallbackEnable = true;
                }
            }
            int audioLen = pAVData.length - 32;
            byte[] tempAudioBytes = (1 == audioLen ? new byte[1] : new byte[audioLen]);
            System.arraycopy(pAVData, 32, tempAudioBytes, 0, audioLen);
            long timeStampUs;
            // Same unit rule as the video timestamp, so audio and video stamps share one
            // microsecond scale.
            if (1 == m_playFlag) {
                timeStampUs = mHeader.tv_msec + mHeader.tv_sec * 1000L;
            } else {
                timeStampUs = mHeader.tv_msec / 1000 + mHeader.tv_sec * 1000L;
            }

            timeStampUs = timeStampUs * 1000;
            if (recordingAudioCallbackEnable && null != recordingListener) {
                recordingListener.onAudioCallback(mHeader.codec_id, 1, 8000, 2, null, tempAudioBytes, audioLen, timeStampUs);
            }
        }
    }

    private void handleDataForVideoRecord(RealMediaHeader header, byte[] data, int[] nLentgh) {
        // Video goes through a VideoNode, and the callback receives the node's header, data and
        // size.
        VideoNode mVideoNode = new VideoNode(header, data, nLentgh[0]);
        getRecordDataForCallback(mVideoNode.m_header, mVideoNode.pAVData, mVideoNode.nAVDataSize);
    }

    /**
     * Produces names shaped like yyyy_MM_dd_HH_mm_ss in the default time zone.
     */
    public static String long2ObsString(long timeMillis) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return sdf.format(timeMillis);
    }

    /**
     * The stream is opened once, in append mode. Later calls ignore fileName and write to the open
     * stream until nvrSaveRecordOver. If opening fails, this chunk is skipped and the next call
     * tries again.
     */
    private void nvrSaveRecord(String fileName, byte[] mVideoDatas, int offset, int len) {
        try {
            if (null == bufferedOutputStreamNvr) {
                bufferedOutputStreamNvr = new BufferedOutputStream(new FileOutputStream(fileName, true));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            bufferedOutputStreamNvr.write(mVideoDatas, offset, len);
            // Flushed after each chunk so that written data reaches the file without waiting for
            // close.
            bufferedOutputStreamNvr.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void nvrSaveRecordOver() {
        if (null != bufferedOutputStreamNvr) {
            try {
                bufferedOutputStreamNvr.close();
                // The field is cleared only when close succeeds; after an IOException, later
                // writes still go to the same stream.
                bufferedOutputStreamNvr = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
