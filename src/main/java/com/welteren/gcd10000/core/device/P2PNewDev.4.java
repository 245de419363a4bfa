package com.welteren.gcd10000.core.device;

import util.Logger;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.entity.CodeRate;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.DevicesOperate;
import com.welteren.gcd10000.core.threads.EasyCamAudioPlayThread;
import com.welteren.gcd10000.core.utils.EasyCamRecordUtil;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.linkwil.easycamsdk.IVPRect;
import com.p2p.protocol.Protocol_APIs;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {
    private static final String TAG;

    private OnMp4ConvertOver mp4OverListener;

    private byte[] easyFrameHead;
    private int easyTimeShow;
    private int easyLastTimeShow;
    private int easyAudioTimeShow;
    private int easyLastAudioTimeShow;
    private BufferedOutputStream easyCamRecordBuffer;
    private BufferedOutputStream easyCamShareRecordBuffer;
    private EasyCamAudioPlayThread easyCamAudioThread;
    public IEasyCamMp4Stream mp4StreamListener;

    public boolean easyCamPBEnd = false;
    public String easyCamMp4Path = "";
    public int easyCamHandle = -1;

    private AudioTrack m_AudioTrack = null;

    public synchronized void easyCamAddLocation(String key, int iType, int
            iType2) {
        easyCamPBEnd = false;
        String tempkey = key + "_" + 0;
        if (null != key && key.length() > 0 && !m_locationList.containsKey(tempkey)) {
            // Slots 0 to 15 are tried round-robin from the stored cursor. For example, with a
            // cursor of 14 and slots 14 and 15 taken, i reaches 16, so slot 0 is used and the
            // cursor becomes 1. This needs init() to have run first, or the cursor lookup has no
            // value to unbox.
            int max = m_locations.get("location") + 16;
            for (int i = m_locations.get("location"); i < max; i++) {
                if (!m_locationList.containsValue(i % 16)) {
                    m_locationList.put(tempkey, i % 16);
                    m_locations.put("location", i % 16 + 1);
                    break;
                }
            }
            LogUtilsCore.e("test_location", " addLocation  key=" + tempkey + " location=" + m_locationList.get(tempkey));
        }

        if (1 == iType) {
            EasyCamFIFODecode easyCamFIFODecode = m_easyCamFifoMap.get(tempkey);
            try {
                if (null == easyCamFIFODecode) {
                    int iPlayPorl = 0;
                    int framePort = 60;
                    easyCamFIFODecode = new EasyCamFIFODecode(tempkey,
                            key, iPlayPorl, framePort, m_locationList.get(tempkey));
                    m_easyCamFifoMap.put(tempkey, easyCamFIFODecode);
                    DevicesManage.getInstance().cachedThreadPool
                            .execute(easyCamFIFODecode);
                }
            } catch (Exception e) {
                LogUtilsCore.e("core_", "FIFODecode Integer.intvalue error");

            }
        }

        if(1 == iType2){
            if(easyCamAudioThread == null){
                easyCamAudioThread = new EasyCamAudioPlayThread(easyCamHandle);
                DevicesManage.getInstance().cachedThreadPool
                        .execute(easyCamAudioThread);
            }
        }
        // Dropping the share buffer makes the next easyCamPBShare call prepare a fresh one and
        // reset both timestamp bases.
        if (!TextUtils.isEmpty(easyCamMp4Path)) {
            if (easyCamShareRecordBuffer != null) {
                easyCamShareRecordBuffer = null;
            }
        }
    }

    public void easyCamAudioPlay(boolean play){
        if(easyCamAudioThread != null){
            easyCamAudioThread.isPlay = play;
        }
    }

    public synchronized void easyCamDeleteLocation(String key) {
        String temkey = key + "_" + 0;
        if (m_locationList.containsKey(temkey)) {
            LogUtilsCore.e("test_location", "  deleteLocation  key=" + temkey + " location=" + m_locationList.get(temkey));
            m_locationList.remove(temkey);
        }
        EasyCamFIFODecode easyFIFOManage = m_easyCamFifoMap.get(temkey);
        if (easyFIFOManage != null) {
            // The decoder is stopped through its flag and is then removed from the map.
            easyFIFOManage.isRunning = false;
            m_easyCamFifoMap.remove(temkey);
        }
        // There is a single audio thread for all keys, so deleting any key stops audio for every
        // stream.
        if (easyCamAudioThread != null) {
            easyCamAudioThread.isRun = false;
            easyCamAudioThread = null;
        }
    }

    public void easyCamOnAV(int iSessionID, byte[] data, int iLength,
                            int iType, long ilSec, int iMSec, int iChn, int iW, int iH, int iFM5,
                            int iMaxFM5, int iAvg, IVPRect rects[], String key) {

        VideoNodeByEasyCam videoNodeByEasyCam = null;
        String strKey = Logger.getPart(key, "_", 0);
        // Frames are dropped unless the derived key was registered through easyCamAddLocation.
        if (!m_locationList.containsKey(strKey)) {
            return;
        }
        EasyCamFIFODecode easyCamFIFODecode = m_easyCamFifoMap.get(strKey);
        if (0 == iType || 1 == iType || 2 == iType) {
            if (null != easyCamFIFODecode) {
                RealMediaHeader headerVideo = new RealMediaHeader(iChn,
                        iMSec, iType, 0, 0, iLength);
                videoNodeByEasyCam = new VideoNodeByEasyCam(headerVideo,
                        data, iLength, iSessionID, ilSec, iMSec, iW, iH,
                        iFM5, iMaxFM5, iAvg, rects, key, -1, false);
            }
            if (null != easyCamFIFODecode && null != videoNodeByEasyCam) {
                easyCamFIFODecode.m_fifoVideo.addLast(videoNodeByEasyCam);
            }
        } else if (16 == iType) {
            if (null != easyCamAudioThread) {
                RealMediaHeader realHeader = new RealMediaHeader(iChn,
                        iMSec, iType, (int) ilSec, 0, iLength);
                VideoNodeByEasyCam videoNode = new VideoNodeByEasyCam(realHeader,
                        data, iLength, iSessionID, ilSec, iMSec, iW, iH,
                        -1, iMaxFM5, iAvg, rects, key, -1, false);
                if (null != easyCamAudioThread) {
                    easyCamAudioThread.m_fifoAudio.addLast(videoNode);
                }
            }
        }
        // Recording is handled for every frame type that passes the location check, even when no
        // decoder or audio thread takes the frame.
        easyHandlerRecord(data, iLength, iType, ilSec, iMSec, iChn, key);
    }

    public void easyCamOnPBAV(int iSessionID, byte[] data, int iLength,
                              int iType, long ilSec, int iMSec, int iSession, int iChn, int
                                      iW, int iH, int iFM5, int iMaxFM5, IVPRect rects[], String key) {
        // Frames from a session registered in the history map are dropped entirely, including
        // share recording.
        if(easyCamPBHistorySessionMap.containsKey(iSession)){
            return;
        }
        // Share recording runs before the location check, so playback frames are still written to
        // the MP4 path when no decoder is registered for the key.
        easyCamPBShare(iSessionID, data, iLength, iType, ilSec, iMSec, iSession, iChn, iW, iH, iFM5, iMaxFM5, rects, key);
        VideoNodeByEasyCam videoNodeByEasyCam = null;
        String strKey = Logger.getPart(key, "_", 0);
        if (!m_locationList.containsKey(strKey)) {
            return;
        }
        EasyCamFIFODecode easyCamFIFODecode = m_easyCamFifoMap.get(strKey);
        if (0 == iType || 1 == iType || 2 == iType) {
            if (null != easyCamFIFODecode) {
                RealMediaHeader headerVideo = new RealMediaHeader(iChn,
                        iMSec, iType, (int) ilSec, 0, iLength);
                videoNodeByEasyCam = new VideoNodeByEasyCam(headerVideo,
                        data, iLength, iSessionID, ilSec, iMSec, iW, iH,
                        -1, iFM5, iMaxFM5, rects, key, iSession, true);
            }
            if (null != easyCamFIFODecode && null != videoNodeByEasyCam) {
                easyCamFIFODecode.isPlayback = true;
                // Playback raises both queue caps to 240 entries and marks the decoder as
                // playback. The cap is only written when it differs.
                if (easyCamFIFODecode.m_fifoVideo.getMAXSIZE_COUNT() !=
                        240) {
                    easyCamFIFODecode.m_fifoVideo.setMAXSIZE_COUNT(240);
                }
                easyCamFIFODecode.m_fifoVideo.addLast(videoNodeByEasyCam);
            }
        } else if (16 == iType) {
            if (null != easyCamAudioThread) {
                RealMediaHeader realHeader = new RealMediaHeader(iChn,
                        iMSec, iType, (int) ilSec, 0, iLength);
                VideoNodeByEasyCam videoNode = new VideoNodeByEasyCam(realHeader,
                        data, iLength, iSessionID, ilSec, iMSec, iW, iH,
                        -1, iFM5, iMaxFM5, rects, key, iSession, true);
                if (null != easyCamAudioThread) {
                    if (easyCamAudioThread.m_fifoAudio.getMAXSIZE_COUNT() !=
                            240) {
                        easyCamAudioThread.m_fifoAudio.setMAXSIZE_COUNT(240);
                    }
                    easyCamAudioThread.m_fifoAudio.addLast(videoNode);
                }
            }
        }

        easyHandlerRecord(data, iLength, iType, ilSec, iMSec, iChn, key);
    }

    /**
     * Maps a playback handle to its session. Frames from any handle in this map are ignored.
     */
    private ConcurrentHashMap<Integer, String> easyCamPBHistorySessionMap = new ConcurrentHashMap<>();
    public synchronized void easyCamPBHistorySession(String session, int uHandle){
        easyCamPBHistorySessionMap.put(uHandle, session);
    }
    public void easyCamPBShare(int iSessionID, byte[] data, int iLength, int iType, long ilSec, int iMSec, int iSession, int iChn, int iW, int iH,
                                int iFM5, int iMaxFM5, IVPRect rects[], String key){
        if (!TextUtils.isEmpty(easyCamMp4Path)) {
            if (easyCamShareRecordBuffer == null) {
                easyCamShareRecordBuffer = EasyCamRecordUtil.easyCamRecordPrepare(easyCamMp4Path);
                easyLastTimeShow = 0;
                easyLastAudioTimeShow = 0;
            }
            easyFrameHead = null;
            if (iType == 0) {
                // Channel 1 maps to 1, channel 0 maps to 2, and any other channel maps to 1.
                int IP = 1 != iChn ? (0 == iChn ? 2 : 1) : 1;
                // The clock advances by the change in ilSec times 90. For example, ilSec going
                // from 1000 to 1040 adds 3600. The first frame after a new share buffer counts
                // from 0, because easyLastTimeShow is reset there.
                easyTimeShow += ((int) ilSec - easyLastTimeShow) * 90;
                easyFrameHead = FfmpegIF
                        .P2PtoP6SHead(iMSec, IP, 0, easyTimeShow, 0, 0, 0,
                                iLength);
                easyLastTimeShow = (int) ilSec;
            } else if ((iType != 1) && (iType != 2)) {
                if (16 == iType) {
                    easyAudioTimeShow += ((int) ilSec - easyLastAudioTimeShow)
                            * 90;
                    easyFrameHead = FfmpegIF
                            .P2PtoP6SHead(iMSec, 8, 9, easyAudioTimeShow, 0, 0, 0,
                                    iLength);
                    easyLastAudioTimeShow = (int) ilSec;
                }
            } else {
                int IP = 1 != iChn ? (0 == iChn ? 2 : 1) : 1;
                easyTimeShow += ((int) ilSec - easyLastTimeShow) * 90;
                easyFrameHead = FfmpegIF
                        .P2PtoP6SHead(iMSec, IP, 4, easyTimeShow, 0, 0, 0,
                                iLength);
                easyLastTimeShow = (int) ilSec;
            }
            if (easyFrameHead != null) {
                if(mp4StreamListener != null){
                    mp4StreamListener.onMp4Receive(iSessionID, data, iLength, iType,ilSec, iMSec, iSession, iChn, iW, iH, iFM5, iMaxFM5, rects, key);
                }
                // The 28-byte frame header is followed by the payload. For example, an iLength of
                // 1000 gives a 1028-byte record.
                byte[] dataHead = new byte[iLength + 28];
                System.arraycopy(easyFrameHead, 0, dataHead, 0, 28);
                System.arraycopy(data, 0, dataHead, 28, iLength);
                LogUtilsCore.e("core_", "easyCamPBShare easyCamSaveRecord:" + dataHead.length);
                EasyCamRecordUtil.easyCamSaveRecord(easyCamShareRecordBuffer, dataHead, 0,
                        dataHead.length);
            }
        }
    }

    public void easyCamShareEnd(){
        if (easyCamMp4Path != null && easyCamMp4Path.length() > 0) {
            LogUtilsCore.e("core_", "easyCamPBShare onPBEnd:true");
            if(mp4StreamListener != null){
                mp4StreamListener.onPBEnd(true);
            }
            // The buffer reference is kept here. It is only dropped by the next easyCamAddLocation
            // call while a path is set.
            EasyCamRecordUtil.easyCamStopRecord(easyCamShareRecordBuffer);
            convertPrv2Mp4(easyCamMp4Path, true);
        }
    }

    public String recordFileName;
    public boolean isRecording = false;
    public boolean recordVoiceEnable = true;
    public boolean isRecordPrepare = false;
    public boolean isStopRecording = false;
    public void easyCamStopRecord() {
        LogUtilsCore.e("core_", "stopRecord");
        isStopRecording = true;
        // A stop that arrives before preparation has finished reports failure and resets the flags
        // without stopping or converting the file.
        if (isRecording && !isRecordPrepare) {
            if (mp4OverListener != null) {
                LogUtilsCore.e("core_", "stopRecord mp4OverListener onFail");
                mp4OverListener.onFail();
                isRecording = false;
                recordVoiceEnable = true;
                isRecordPrepare = false;
                isStopRecording = false;
                return;
            }
        }
        EasyCamRecordUtil.easyCamStopRecord(easyCamRecordBuffer);
        // Conversion uses recordFileName before it is cleared below, so the clearing must stay
        // after this call.
        convertPrv2Mp4(recordFileName, true);
        isRecording = false;
        recordVoiceEnable = true;
        isRecordPrepare = false;
        isStopRecording = false;
        recordFileName = null;
        easyLastTimeShow = 0;
        easyLastAudioTimeShow = 0;
    }

    public int getCodeRateByChannel(String key, int chn) {
        ThreadReadStream stream = m_fifoReadStream.get(key);
        // Returns 0 when there is no stream for the key or no rate for the channel.
        if (stream == null) {
            return 0;
        }
        CodeRate rate = stream.codeRateMap.get(chn);
        if (rate != null) {
            return rate.getAndSetRate();
        }
        return 0;
    }

    public int getLocalPlayTotolTime(String fileName) {
        FileChannel fileHandle = null;
        FileInputStream inputStream = null;
        RealMediaHeader playHead;
        int startTime = 0;
        int endTime = 0;
        int totlteTime = -1;
        try {
            inputStream = new FileInputStream(fileName);
            fileHandle = inputStream.getChannel();
            long fileSize = fileHandle.size();
            // The file starts with a 19-byte header. After it, each record is a 28-byte header
            // followed by media_length bytes of payload.
            inputStream.skip(19);
            byte[] prvHead = new byte[28];
            for (long i = 19; i < fileSize; ) {
                inputStream.read(prvHead);
                playHead = Protocol_APIs.getLocalPlayHead(prvHead);
                // The scan ends at the first header that can't be parsed, or when the size is
                // reached.
                if (playHead == null) {
                    break;
                }
                inputStream.skip(playHead.media_length);
                i += (28 + playHead.media_length);
                // The start is the tv_sec of the first type-1 frame, and the end is the latest
                // type-1 or type-2 frame after it. For example, a start of 100 and a last frame at
                // 160 give 60.
                if ((startTime == 0) && (playHead.frametype == 1)) {
                    startTime = playHead.tv_sec;
                } else if ((playHead.frametype == 1)
                        || (playHead.frametype == 2)) {
                    endTime = playHead.tv_sec;
                }
            }
            // The result is 0 when no qualifying frames are found, and -1 when reading throws.
            totlteTime = endTime - startTime;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileHandle != null) {
                try {
                    fileHandle.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return totlteTime;
    }

    public ConcurrentHashMap<String, EasyCamFIFODecode> m_easyCamFifoMap = new ConcurrentHashMap<String, EasyCamFIFODecode>(
            16);

    public ConcurrentHashMap<String, ThreadReadStream> m_fifoReadStream = new ConcurrentHashMap<String, ThreadReadStream>(
            4);
    private boolean m_playAudio = false;
    /**
     * 音频线程
     */
    private ThreadPlayAudio m_threadPlayAudio = null;
    /**
     * 是否已经初始化audio device
     */
    private boolean m_bInitAudio = false;

    private Class clazz;
    private Method method;
    private Method methodLog;
    public void init() {
        // This resets the slot cursor that easyCamAddLocation reads. It must run before any
        // location is added.
        m_locations.put("location", 0);
        // The playback thread is only started once per instance.
        if (m_threadPlayAudio == null) {
            m_playAudio = true;
            m_threadPlayAudio = new ThreadPlayAudio();
            DevicesManage.getInstance().cachedThreadPool
                    .execute(m_threadPlayAudio);
        }
        try {
            clazz = DevicesOperate.class;
            // A lookup failure is only printed, so these fields stay null.
            method = DevicesOperate.class.getMethod("receiveCommand", String.class,byte[].class);
            methodLog = clazz.getMethod("sendLog",String.class);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean initAudioDev(int samplerate, int channel, int samplewidth) {
        // Only the first successful call configures the track. Later calls return false until the
        // flag is cleared.
        if (m_bInitAudio) {
            return false;
        }
        int iSmpF = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int iSmpW = AudioFormat.ENCODING_PCM_16BIT;
        // A channel value of 1 selects stereo, and anything else selects mono. A samplewidth of 1
        // selects 16-bit, and anything else selects 8-bit.
        if (channel == 1) {
            iSmpF = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        } else {
            iSmpF = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }

        if (1 == samplewidth) {
            iSmpW = AudioFormat.ENCODING_PCM_16BIT;
        } else {
            iSmpW = AudioFormat.ENCODING_PCM_8BIT;
        }

        int iMinBuff = AudioTrack.getMinBufferSize(samplerate, iSmpF, iSmpW);
        // Returns false when the platform rejects the rate and format combination. In that case
        // the flag stays unset, so a later call can retry.
        if (iMinBuff == AudioTrack.ERROR_BAD_VALUE
                || iMinBuff == AudioTrack.ERROR) {
            return false;
        }

        try {
            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    samplerate, iSmpF, iSmpW, iMinBuff,
                    AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException iae) {
            LogUtilsCore.e(TAG, "AudioTrack iae" + iae.toString());
            iae.printStackTrace();
            return false;
        }

        m_AudioTrack.play();
        m_bInitAudio = true;
        return true;
    }


    private AudioTrack m_AudioTrackNvr = null;
    public synchronized boolean initAudioDevNvr(int samplerate, int channel, int samplewidth) {
        // This has its own track and flag, independent of initAudioDev.
        if (m_bInitAudioNvr) {
            return false;
        }
        int iSmpF = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int iSmpW = AudioFormat.ENCODING_PCM_16BIT;
        if (channel == 1) {
            iSmpF = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        } else {
            iSmpF = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }

        if (1 == samplewidth) {
            iSmpW = AudioFormat.ENCODING_PCM_16BIT;
        } else {
            iSmpW = AudioFormat.ENCODING_PCM_8BIT;
        }

        int iMinBuff = AudioTrack.getMinBufferSize(samplerate, iSmpF, iSmpW);
        if (iMinBuff == AudioTrack.ERROR_BAD_VALUE
                || iMinBuff == AudioTrack.ERROR) {
            return false;
        }

        try {
            m_AudioTrackNvr = new AudioTrack(AudioManager.STREAM_MUSIC,
                    samplerate, iSmpF, iSmpW, iMinBuff,
                    AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            return false;
        }

        m_AudioTrackNvr.play();
        m_bInitAudioNvr = true;
        return true;
    }

    /**
     * 是否已经初始化audio device for Nvr
     */
    private boolean m_bInitAudioNvr = false;

    /**
     * Maps a key with the "_0" suffix to its slot, 0 to 15.
     */
    public ConcurrentHashMap<String, Integer> m_locationList = new ConcurrentHashMap<String, Integer>(
            16);
    /**
     * Holds under "location" the next slot to try.
     */
    public ConcurrentHashMap<String, Integer> m_locations = new ConcurrentHashMap<String, Integer>(
            4);
}
