package com.welteren.gcd10000.core.device;

import logging.Logger;

import android.annotation.SuppressLint;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.IPCallback;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnRecordingListener;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.EasyCamRecordUtil;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.welteren.gcd10000.core.utils.RecordManager;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.linkwil.easycamsdk.IEasyCamStreamListener;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {

    private static final String TAG;
    public static final int MAX_SIZE_READ;
    public static final int MAX_SIZE_BUF;
    private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<>();

    private IEasyCamStreamListener mEasyCamIvpListener;

    private LinkedHashMap<String, IAVListener> easyCamMonitorListenerMap = new LinkedHashMap<>();

    // avListeners
    private ConcurrentHashMap<String, IAVListener> m_avListeners;
    private BufferedOutputStream bufferedOutputStreamForRecord;
    // fileDownloadListeners
    public ConcurrentHashMap<String, IFileDownloadListener> fileDownloadListeners;

    // 回调监听
    private OnRecordingListener recordingListener;
    private OnMp4ConvertOver mp4OverListener;

    private boolean isSendAudio = false; //true：开始向当前通道发送语音流

    private boolean remoteSpeakControl = false; //true: 回放的通道对讲数据是否 不 直连 发送给设备

    private int audioChannel = -1; // 将要 发送/正在发送 语音流的 通道号

    private int audioLimitChannel = -1;

    public IEasyCamMp4Stream mp4StreamListener;

    public boolean isRecording = false;

    public boolean recordVoiceEnable = true; // true-不录制语音     false-录制语音

    public boolean isRecordingCallback = false; //true开始录屏

    public boolean isRecordPrepare = false; //true 准备录制

    private boolean recordingCallbackEnable = false;
    private boolean recordingAudioCallbackEnable = false;

    private int record_width = 0;
    private int record_heigth = 0;

    private int playbackSpeed = 1;

    private boolean is4GLive = false;

    public String recordDid;
    public int recordChannel;
    public String recordFileName;

    public boolean multiRecording;
    public String multiRecordChannel;
    private Map<Integer, RecordManager> multiRecordManagerMap;

    private String dualRecordDid;
    private RecordManager dualRecordManager;
    private int dualRecordChannel;

    private ThreadReadFile threadReadFile;

    private boolean isStopLocalPlayBack;
    private boolean isPauseLocalPlayBack;

    public void setmEasyCamIvpListener(IEasyCamStreamListener mEasyCamIvpListener) {
        this.mEasyCamIvpListener = mEasyCamIvpListener;
    }

    public void setOnRecordingListener(OnRecordingListener mRecordingListener) {
        this.recordingListener = mRecordingListener;
    }
    public void startMultiRecord(String recordDid, String multiRecordChannel, String[] recordFileNames) {
        multiRecording = true;
        this.recordDid = recordDid;
        this.multiRecordChannel = multiRecordChannel;

        if (multiRecordManagerMap == null) {
            multiRecordManagerMap = new HashMap<>();
        }

        // multiRecordChannel holds one digit per channel, and '1' means record that channel. For
        // example, "101" records channels 0 and 2 into recordFileNames[0] and recordFileNames[2].
        // A non-digit character throws NumberFormatException.
        int strLen = multiRecordChannel.length();
        for (int index = 0; index < strLen; index++) {
            String waitRecordChan = multiRecordChannel.substring(index, index + 1);
            int recordChan = Integer.parseInt(waitRecordChan);
            if (recordChan == 1) {
                RecordManager recordManager = new RecordManager(recordFileNames[index]);
                multiRecordManagerMap.put(index, recordManager);
            }
        }
    }

    public void startRecord(String recordDid, int recordChannel, String recordFileName, boolean onlyVideo) {
        LogUtilsCore.e("core_", "startRecord");
        this.recordDid = recordDid;
        this.recordChannel = recordChannel;
        this.recordFileName = recordFileName;
        this.isRecording = true;
        // Per the field's meaning, true records video without voice.
        this.recordVoiceEnable = onlyVideo;
    }

    public void startRecordByCallback(String recordDid, int recordChannel) {
        this.recordDid = recordDid;
        this.recordChannel = recordChannel;
        this.isRecordingCallback = true;
        // Callback recording starts with both stream callbacks disabled and the size unknown (0x0)
        // until the stream sets them.
        this.recordingCallbackEnable = false;
        this.recordingAudioCallbackEnable = false;
        this.record_width = 0;
        this.record_heigth = 0;
    }

    public void stopMultiRecord() {
        multiRecording = false;
        recordDid = "";

        // This walks the same channel string that startMultiRecord used, so each '1' position must
        // still have its RecordManager in the map.
        int recordChanLen = multiRecordChannel.length();
        for (int i = 0; i < recordChanLen; i++) {
            if (Integer.parseInt(multiRecordChannel.substring(i, i + 1)) == 1) {
                RecordManager recordManager = multiRecordManagerMap.get(i);
                String recordFileName = recordManager.getRecordFileName();
                recordManager.stopRecord();
                convertDualPrv2Mp4(recordFileName);
            }
        }
        multiRecordChannel = "";
        multiRecordManagerMap.clear();
    }

    public void stopDualRecord() {
        String recordFileName = dualRecordManager.getRecordFileName();
        dualRecordManager.stopRecord();
        dualRecordDid = "";
        dualRecordChannel = -1;
        convertDualPrv2Mp4(recordFileName);
    }
    public boolean stopRecord() {
        LogUtilsCore.e("core_", "stopRecord");
        // If recording was requested but never prepared, this only reports failure and returns
        // false. The DID, channel and file name are left set, and no conversion runs.
        if (isRecording && !isRecordPrepare && mp4OverListener != null){
            LogUtilsCore.e("core_", "stopRecord mp4OverListener onFail not Prepared");
            isRecording = false;
            mp4OverListener.onFail();
            return false;
        }
        LogUtilsCore.e("core_", "stopRecord convertPrv2Mp4");
        isRecording = false;
        EasyCamRecordUtil.easyCamStopRecord(bufferedOutputStreamForRecord);
        convertPrv2Mp4(recordFileName, false);
        recordVoiceEnable = true;
        isRecordPrepare = false;
        recordDid = "";
        recordChannel = -1;
        recordFileName = "";
        return true;
    }

    public void setOnMp4ConvertOverListener(OnMp4ConvertOver convertOver) {
        this.mp4OverListener = convertOver;
    }

    public void stopRecordByCallback() {
        this.recordDid = "";
        this.recordChannel = -1;
        this.isRecordingCallback = false;
        this.recordingCallbackEnable = false;
        this.recordingAudioCallbackEnable = false;
        this.record_width = 0;
        this.record_heigth = 0;
    }

    public void stopLocalPalyBack() {
        this.isStopLocalPlayBack = true;
    }

    public void setRemoteSpeakNotPlay(boolean close) {
        this.remoteSpeakControl = close;
    }

    /**
     * 向指定设备上的 指定通道 发送语音数据
     */
    public void setSendAudio(boolean sendAudio) {
        this.isSendAudio = sendAudio;
    }

    /**
     * 禁止本设备播放音频数据
     *
     * @param single 该标志位
     */
    public void setAudioLimitChannel(int single) {
        this.audioLimitChannel = single;
    }

    public void setAudioChannel(int channelNumber) {
        this.audioChannel = channelNumber;
    }

    @Deprecated
    public int wakeupDev(String did) {
        int resultBack = ppcsConnect(did, (byte) 122, true, false);
        return resultBack;
    }

    public void unregAVListener(String did, int channel, IAVListener listener) {
        String avTag = Logger.join(did, "_", channel);
        LogUtilsCore.e("core_", "unregAVListener" + avTag + " listener:" + listener);
        // For these DID prefixes, listeners are kept per DID only. The entry is removed whatever
        // the channel or listener passed.
        if (did.startsWith("LBCS") || did.startsWith("LECS") || did.startsWith("GZIOTB") || DevicesManage.getInstance().getLinkDidList().contains(getDidPrefix(did))) {
            if (easyCamMonitorListenerMap != null) {
                LogUtilsCore.e("core_", "easyCamMonitorListenerMap remove " + did);
                easyCamMonitorListenerMap.remove(did);
            }
            return;
        }
        P2PVO p2PVO = m_didMap.get(did);
        if (p2PVO == null) {
            LogUtilsCore.e("core_", "unregAVListener p2pvo null");
            return;
        }
        ConcurrentHashMap<String, IAVListener> avListeners = p2PVO.avListeners;
        // containsValue matches the listener under any tag, so the tag is removed as long as this
        // listener is registered somewhere.
        if (avListeners.containsKey(avTag) && avListeners.containsValue(listener)) {
            LogUtilsCore.e("core_", "listenerOne remove key:" + avTag);
            avListeners.remove(avTag);
        } else {
            LogUtilsCore.e("core_", "listener remove fail key:" + avTag + " size:" + avListeners.size());
        }
    }

    public void unregAVListenerPlayBack(String did, int channel, IAVListener listener) {
        String avTag = Logger.join(did, "_", channel);
        if (m_avListeners.containsKey(avTag) && m_avListeners.containsValue(listener)) {
            m_avListeners.remove(avTag);
        }
    }

    public void unregFileDownloadListener(String tag, IFileDownloadListener listener) {
        if (fileDownloadListeners.containsKey(tag) && fileDownloadListeners.containsValue(listener)) {
            fileDownloadListeners.remove(tag);
        }
    }

    public void unregisterRecordingListener() {
        recordingListener = null;
    }

    @SuppressLint("NewApi")
    public class ThreadReadFile implements Runnable {
        private int nRet;
        public boolean isReadRun = true;
        private String filePath;
        public BufferedOutputStream bufferedOutputStream;
        public boolean stopWrite = false;
        private String did = null;
        private IFileDownloadListener fileDownloadListener;
        private int[] m_tmp_iReadLength = new int[1];
        public int timeOutCount = 0;

        private int tmp_iReadSum;
        private int tmp_iTotalLength;
        private int tmp_iTimeOutCount;

        public ThreadReadFile(String did, String filePath) {
            this.did = did;
            this.filePath = filePath;
            // The listener is looked up once, by DID, when the reader is constructed; a listener
            // registered later is not seen by this reader.
            fileDownloadListener = fileDownloadListeners.get(did);
        }

        private int readP2PVideoData(
                int iSessionHandle,
                byte in_btChannelID,
                byte[] out_pBuf,
                int in_iBeginPostion,
                byte[] tmp_data,
                int[] data_length,
                int in_iTimeOut_ms
        ) {
            // Reads exactly data_length[0] bytes into out_pBuf starting at in_iBeginPostion, in
            // chunks of at most MAX_SIZE_READ staged through tmp_data. Returns 0 on success, a
            // negative PPCS code on error or timeout, or -5000 if the data would run past
            // MAX_SIZE_BUF. data_length[0] is rewritten with the bytes actually read on success,
            // on a non-timeout error and on the timeout limit, but not on the isReadRun exits or
            // on -5000.
            tmp_iReadSum = 0;
            tmp_iTotalLength = data_length[0];
            m_tmp_iReadLength[0] = data_length[0];
            // The timeout counter is reset only here, so it counts every empty timeout during this
            // call, not just consecutive ones.
            tmp_iTimeOutCount = 0;

            while (tmp_iReadSum < tmp_iTotalLength) {
                // Each request is clamped to the size of tmp_data. The isReadRun check sits inside
                // this branch, so it is only reached when the remaining length is larger than one
                // chunk.
                if (m_tmp_iReadLength[0] > MAX_SIZE_READ) {
                    m_tmp_iReadLength[0] = MAX_SIZE_READ;
                    LogUtilsCore.e(TAG, "readP2PVideoData:  " + m_tmp_iReadLength[0] + "  " + MAX_SIZE_READ + " nRet=" + nRet + " in_iTimeOut_ms=" + in_iTimeOut_ms);
                    if (!isReadRun) {
                        return nRet;
                    }
                }

                nRet = PPCS_APIs.PPCS_Read(
                        iSessionHandle,         //会话句柄，通过PPCS_Connect。
                        in_btChannelID,            //获取指定频道的数据，录像传递通道为4
                        tmp_data,                //－－输出,数据Buf
                        m_tmp_iReadLength,        //－－输入输出, 输入想要接收数据的长度，输出从远端接收到数据的长度。
                        in_iTimeOut_ms            //timeout 超时等待，单位毫秒,超时返回。
                );
                Logger.appendLog(Logger.builder("readP2PVideoData:  nRet:"), nRet, TAG);
                // Any negative result other than a timeout aborts the read and keeps the partial
                // count.
                if (nRet < 0 && nRet != PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                    data_length[0] = tmp_iReadSum;
                    return nRet;
                }
                // An empty timeout only counts toward the limit. The loop then asks again for the
                // remaining length. With the 20 ms header timeout, 401 empty reads wait about 8 s;
                // with the 150 ms body timeout, about 60 s.
                if (m_tmp_iReadLength[0] == 0 && ((PPCS_APIs.ERROR_PPCS_TIME_OUT) == nRet)) {
                    tmp_iTimeOutCount++;
                    Logger.appendLog(Logger.builder("readP2PVideoData:  tmp_iTimeOutCount:"), tmp_iTimeOutCount, TAG);
                    if (tmp_iTimeOutCount > 400) {
                        data_length[0] = tmp_iReadSum;
                        return nRet;
                    }
                    if (!isReadRun) {
                        return nRet;
                    }
                }
                if (m_tmp_iReadLength[0] > 0) {
                    int startFlag = tmp_iReadSum + in_iBeginPostion;
                    // Guards the arraycopy below. For example, a frame at offset 32 can hold at
                    // most MAX_SIZE_BUF - 32 bytes.
                    if (startFlag + m_tmp_iReadLength[0] > MAX_SIZE_BUF) {
                        LogUtilsCore.e(TAG, "====nRecvSize>1024000");
                        return -5000;
                    }
                    System.arraycopy(tmp_data, 0, out_pBuf, startFlag, m_tmp_iReadLength[0]);
                    tmp_iReadSum += m_tmp_iReadLength[0];
                    // Asks for whatever is still missing; the next pass clamps it again to
                    // MAX_SIZE_READ.
                    m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
                } else {
                    m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
                }
            }
            data_length[0] = tmp_iReadSum;
            return 0;
        }

        private void recorePrepare() {
            OutputStream outputStream = null;
            try {
                // Opens in append mode, so an existing file at filePath is extended, not replaced.
                // If opening fails, the stream stays null and frames are still read but not
                // written.
                outputStream = new FileOutputStream(filePath, true);
                bufferedOutputStream = new BufferedOutputStream(outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        private void saveRecord(byte[] bufGetRecord_data, int in_iBeginPostion, int recvSize) {
            if (filePath == null)
                return;
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.write(bufGetRecord_data, in_iBeginPostion, recvSize);
                    // Flushed after every frame so the file on disk matches the progress reported.
                    // The progress value is this frame's size, not a running total.
                    bufferedOutputStream.flush();
                    if (fileDownloadListener != null) {
                        fileDownloadListener.updateFileDownProgress(did, recvSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void saveRecordOver() {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                    // Nulling the stream makes a second call a no-op and makes saveRecord skip
                    // writes once stopWrite has closed it.
                    bufferedOutputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // The session must already exist for this DID; without it the reader stops before
            // reading anything and the finish callback is never sent.
            P2PVO p2PVO = m_didMap.get(did);
            if (p2PVO == null) {
                LogUtilsCore.e(TAG, " ThreadReadFile test_fileDownload P2PVO is null,0006,DID=" + did);
                isReadRun = false;
                return;
            }
            int m_session = p2PVO.handleSession;
            if (m_session == -1) {
                LogUtilsCore.e(TAG, " ThreadReadFile handleSession is -1 " + did);
                isReadRun = false;
                return;
            }
            LogUtilsCore.e("ThreadReadFile","test_fileDownload 创建了码流接收线程: " + did + "  handleSession=" + m_session);
            int[] data_length = new int[1];
            byte[] tmp_data = new byte[MAX_SIZE_READ];
            byte[] result = new byte[MAX_SIZE_BUF];
            recorePrepare();
            // Each frame is a 32-byte header followed by header.media_length payload bytes, both
            // read on channel 4. The payload is placed at offset 32, right after the header in the
            // same buffer.
            while (isReadRun) {
                // 先读取32字节的帧头
                data_length[0] = 32;
                int ret = readP2PVideoData(
                        m_session,     //会话句柄，通过PPCS_Connect。
                        (byte) 4,     //录像传递通道为4
                        result,        //－－输出,数据Buf
                        0,            //-输入, 为Buf的写入数据的偏移位置。
                        tmp_data,
                        data_length,
                        20        //timeout 超时等待，单位毫秒,超时返回。
                );
                if (ret == 0) {
                    RealMediaHeader m_realHeader = new RealMediaHeader();
                    m_realHeader.setData(result);
                    data_length[0] = m_realHeader.media_length;
                    ret = readP2PVideoData(
                            m_session,//会话句柄，通过PPCS_Connect。
                            (byte) 4,//录像传递通道为4
                            result,        //－－输出,数据Buf
                            32,        //-输入, 为Buf的写入数据的偏移位置。
                            tmp_data,
                            data_length,
                            150//timeout 超时等待，单位毫秒,超时返回。
                    );
                    // A failed payload read drops this frame and starts again with a new header.
                    if (ret != 0) {
                        continue;
                    }

                    if (data_length[0] <= 0) {
                        // An empty payload only ends the loop when the header's frametype is 129;
                        // other empty frames are skipped.
                        if (m_realHeader.frametype == 129) {
                            LogUtilsCore.e("test_fileDownload", "m_realHeader.frametype == 129");
                            isReadRun = false;
                        }
                        LogUtilsCore.e("test_fileDownload", "tmp_iReadLength[0] <= 0 continue isReadRun:" + isReadRun);
                        continue;
                    }

                    if (data_length[0] >= MAX_SIZE_BUF) {
                        LogUtilsCore.e("test_fileDownload","tmp_iReadLength[0] >= MAX_SIZE_BUF continue");
                        continue;
                    }
                    saveRecord(result, 32, data_length[0]);

                } else {
                    android.support.v4.media.a_2.i("read head ret:", ret, "test_fileDownload");
                    if ((PPCS_APIs.ERROR_PPCS_TIME_OUT) == ret) {
                        // timeOutCount is never reset while this reader runs, so a second header
                        // timeout ends it, even if frames arrived in between. Any other header
                        // error ends it at once.
                        timeOutCount++;
                        if (timeOutCount > 1) {
                            isReadRun = false;
                        }
                    } else {
                        isReadRun = false;
                    }
                }
                // Setting stopWrite closes the file, but the loop keeps reading until isReadRun
                // turns false.
                if (stopWrite) {
                    saveRecordOver();
                }
            }
            saveRecordOver();
            // The download-finished callback is sent only when writing was not stopped from
            // outside.
            if (!stopWrite) {
                DevicesManage.getInstance();
                DevicesManage.mSettingListener.retRemoteImageDownloadFinish();
            }
            threadReadFile = null;
            LogUtilsCore.e("ThreadReadFile","test_fileDownload 码流接收线程销毁了: " + did);
        }
    }

    public void setPlaybackSpeed(int playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    /**
     * true 当前设备为4G直播模式
     */
    public void setIs4GLive(boolean is4GLive) {
        this.is4GLive = is4GLive;
    }

    public void setLocalpause(boolean localpause) {
        this.isPauseLocalPlayBack = localpause;
    }

    public void setMp4StreamListener(IEasyCamMp4Stream mp4StreamListener) {
        this.mp4StreamListener = mp4StreamListener;
    }

    /**
     * 检查设备状态
     */
    public synchronized int checkStatus(String did, IPCallback callBack) {
        P2PVO p2PVO = m_didMap.get(did);
        if (p2PVO == null) {
            return -5000;
        }
        int sessionHandle = p2PVO.handleSession;
        st_PPCS_Session ppcsSession = p2PVO.ppcsSession;
        // The callback always receives the session object passed to PPCS_Check, whatever the
        // result code. -5000 above means the DID has no entry.
        int n = PPCS_APIs.PPCS_Check(sessionHandle, ppcsSession);
        if (callBack != null) {
            callBack.onResult(ppcsSession);
        }
        LogUtilsCore.i("checkStatus_", "did:" + did + " session:" + sessionHandle + " ret:" + n);
        return n;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public int getAudioLimitChannel() {
        return audioLimitChannel;
    }

    public int getPlaybackSpeed() {
        return playbackSpeed;
    }


    public IEasyCamStreamListener getmEasyCamIvpListener() {
        return mEasyCamIvpListener;
    }
}
