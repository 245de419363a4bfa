package com.welteren.gcd10000.core.device;

import com.welteren.core.Mp4V2Converter;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.welteren.gcd10000.core.utils.RecordManager;
import com.welteren.gcd10000.core.utils.Utils;
import com.linkwil.audio_process.Apm;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.p2p.pppp_api.PPCS_APIs;

import helper.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {
    private static final String TAG;

    private static final byte[] bytSyncCode;// 帧同步码

    private byte[] buffer;
    private String dualRecordDid;
    private RecordManager dualRecordManager;
    private BufferedOutputStream easyCamShareRecordBuffer;
    private Apm mApm;
    private Set<Integer> mp4ConvertIndexSet;
    private OnMp4ConvertOver mp4OverListener;
    public IEasyCamMp4Stream mp4StreamListener;// MP4流
    private RemoteSpeakPlayThread remoteSpeakPlayThread;

    /***********************************************
     * 录音
     ***********************************************/
    private ThreadReadFile threadReadFile;

    private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<>();
    private LinkedHashMap<String, IAVListener> easyCamMonitorListenerMap = new LinkedHashMap<>();
    public ConcurrentHashMap<String, ThreadReadStream> m_fifoReadStream = new ConcurrentHashMap<>(4);//视音频流
    public ConcurrentHashMap<String, P2POfflineListener> m_offlineListenerMap = new ConcurrentHashMap<>(4);//离线监听
    // 语音
    public ConcurrentHashMap<String, ThreadReadSpeak> m_fifoReadSpeakStream = new ConcurrentHashMap<>(4);

    /***********************************************
     * 回放相关
     ***********************************************/
    public boolean m_isPlayControl = true;
    private String playbackAudioChannel = "0";//回放声道
    private boolean m_sendAudio = false;
    private ThreadSendAudio m_threadSendAudio = null;
    private boolean remoteSpeakControl = false;
    private int audioChannel = -1;
    private int m_playFlag = 0;
    public boolean m_isPlaybackSeek = false;
    private byte[] packet = new byte[1];
    public int tempSpeed = 1;
    private int playbackSpeed = 1;
    private boolean playbackSpeedWaitForPFrame = false;
    private boolean playbackSpeedWaitForIFrame = false;
    public boolean easyCamPBEnd = false;
    public String easyCamMp4Path = "";
    public boolean isAov = false;
    private boolean is4GLive = false;
    private long aovSeekTime = 0L;
    private byte[] mAudioBuf;
    private int mAudioBufSize;
    public ThreadReadLocalStream threadReadLocalStream;
    private ConcurrentHashMap<String, IAVListener> m_avListeners;

    // 是否在进行本地回放
    private boolean isStopLocalPlayBack;

    private boolean isPauseLocalPlayBack;

    private boolean m_loaclPlayAudio;

    private int m_localSeekTime;

    private boolean isLocalSeek;

    private int dualRecordChannel;
    private FIFOLocalPlay m_localFifoAudio;
    public ConcurrentHashMap<String, IFileDownloadListener> fileDownloadListeners;

    /**
     * Returns 0 when no local playback exists, 2 when paused, 1 when playing.
     */
    public int isLocalPlaying() {
        if (threadReadLocalStream == null) {
            return 0;
        }
        if (isPauseLocalPlayBack) {
            return 2;
        }
        return 1;
    }

    public void localPlaySeekToTime(int seektime) {
        if (threadReadLocalStream == null) {
            LogUtilsCore.e("test_position","没有开始回放");
            return;
        }

        // Only records the target. The value is reset to -1 when playback starts, and -1 means no
        // pending seek.
        m_localSeekTime = seektime;

    }

    public void onMp4ConvertProgress(final int index, double progress, final String srcPath, final String desPath) {

        LogUtilsCore.d("onProgress_", "index:" + index + " progress:" + progress);
        // Only conversions whose index is registered in mp4ConvertIndexSet are reported or cleaned
        // up.
        if (mp4ConvertIndexSet != null && mp4ConvertIndexSet.contains(index)) {
            if (mp4OverListener != null) {
                mp4OverListener.onProgress((int) progress);
            }
            // Completion is recognised only at exactly 100. Cleanup runs on the pool thread, not
            // the caller's thread.
            if (progress == 100 && srcPath != null && desPath != null) {
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable()  {
                    @Override
                    public void run() {
                        int status = Mp4V2Converter.destroy(index);
                        mp4ConvertIndexSet.remove(index);
                        LogUtilsCore.e("onProgress_", "destroy:" + status);
                        File f = new File(desPath);
                        // The source is deleted, and success reported, only if the destination
                        // file exists. Otherwise the converter is destroyed without notifying
                        // anyone.
                        if (f.exists()) {
                            //转换成功后删除源文件
                            File temp = new File(srcPath);
                            if (temp.exists()) {
                                temp.delete();
                            }
                            LogUtilsCore.d("core", "prv_delete" + srcPath);
                            if (mp4OverListener != null) {
                                mp4OverListener.onSuccess(desPath);
                            }
                            IEasyCamMp4Stream streamListener = mp4StreamListener;
                            if (streamListener != null) {
                                streamListener.onMp4End(true);
                            }
                        }
                    }
                });
            }
        }
    }

    public void onMp4Stream(int index, double progress, byte[] data, long len, long end) {
        LogUtilsCore.e(TAG, "onMp4Stream index:" + index + " len:" + len);
        try {
            if (easyCamShareRecordBuffer != null && !easyCamPBEnd) {
                // The whole data array is written regardless of len, and it is flushed after each
                // chunk.
                easyCamShareRecordBuffer.write(data, 0, data.length);
                easyCamShareRecordBuffer.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Once easyCamPBEnd is set, the incoming chunk is not written, the converter is destroyed
        // and the share stream is closed.
        if (easyCamPBEnd) {
            LogUtilsCore.e(TAG, "onMp4Stream index:" + index + " end");
            easyCamMp4Path = "";
            Mp4V2Converter.destroy(index);
            if (mp4StreamListener != null) {
                mp4StreamListener.onMp4End(true);
            }
            if (easyCamShareRecordBuffer != null) {
                try {
                    easyCamShareRecordBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void openRemoteSpeakThread(String did, int channel, boolean fullDuplex, boolean... aecFlags) {
        // 未指定时默认开启回声消除
        boolean aec;
        // Echo cancellation defaults to on. Only an explicit false is pushed into the threads, so
        // their own defaults apply otherwise.
        if (aecFlags != null && aecFlags.length > 0) {
            aec = aecFlags[0];
        } else {
            aec = true;
        }
        // The send thread is created once and reused. Later calls only re-initialise recording and
        // rebind the session.
        if (m_threadSendAudio == null) {
            m_threadSendAudio = new ThreadSendAudio();
            m_threadSendAudio.start();
        }
        m_threadSendAudio.initAudioRecord();
        P2PVO pvo = m_didMap.get(did);
        // If the did has no session, the send thread keeps its previous handle.
        if (pvo != null) {
            m_threadSendAudio.handleSession = pvo.handleSession;
        }
        m_threadSendAudio.fullDuplex = fullDuplex;
        if (!aec) {
            m_threadSendAudio.aec = aec;
        }
        if (fullDuplex) {
            remoteSpeakPlayThread = new RemoteSpeakPlayThread(true);
            if (!aec) {
                remoteSpeakPlayThread.aec = false;
            }
            DevicesManage.getInstance().cachedThreadPool.execute(remoteSpeakPlayThread);
        }
        ThreadReadSpeak speak = new ThreadReadSpeak(did, fullDuplex);
        if (m_fifoReadSpeakStream != null) {
            // put replaces any earlier speak entry for this did.
            m_fifoReadSpeakStream.put(did, speak);
        }
        DevicesManage.getInstance().cachedThreadPool.execute(speak);
        remoteSpeakControl = false;
        // Full duplex with AEC uses 320-byte frames, otherwise 640. If the Apm setup throws, the
        // error is only logged and the 320-byte buffer stays.
        if (fullDuplex && aec) {
            buffer = new byte[320];
            try {
                mApm = new Apm(true, true, true, false, true, true, false);
                mApm.HighPassFilter(true);
                mApm.AECClockDriftCompensation(true);
                mApm.AECMSetSuppressionLevel(Apm.AECM_RoutingMode.Speakerphone);
                mApm.AECM(true);
                mApm.NSSetLevel(Apm.NS_Level.Low);
                mApm.NS(true);
                mApm.VAD(false);
                mAudioBuf = new byte[4096];
                mAudioBufSize = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            buffer = new byte[640];
        }
    }

    public void reconnectDev(String did) {
        if (!m_didMap.containsKey(did)) {
            return;
        }
        P2PVO pvo = m_didMap.get(did);
        int handleSession = pvo.handleSession;
        LogUtilsCore.i("reconnectDev_Close", "did: handleSession" + handleSession);
        // A negative handle means no open session, so nothing is sent or cleared. IO commands 2
        // and 4 go out before the session is closed, and the device data is cleared last.
        if (handleSession >= 0) {
            sendIOCtrl(handleSession, 2, null, 0);
            sendIOCtrl(handleSession, 4, null, 0);
            PPCS_APIs.PPCS_Close(handleSession);
            pvo.clearData();
        }
    }

    public void regAVListener(String did, int channel, IAVListener listener) {
        String key = Logger.join(did, "_", channel);
        LogUtilsCore.e("core_", "regAVListener" + key + " listener:" + listener);
        // Dids with these prefixes, or whose prefix is in the link list, go to
        // easyCamMonitorListenerMap keyed by did alone, so channel is ignored there. Other dids
        // need a connected P2PVO, otherwise the call does nothing.
        if (!did.startsWith("LBCS") && !did.startsWith("LECS") && !did.startsWith("GZIOTB")
                && !DevicesManage.getInstance().getLinkDidList().contains(getDidPrefix(did))) {
            P2PVO pvo = m_didMap.get(did);
            if (pvo == null) {
                return;
            }
            ConcurrentHashMap<String, IAVListener> avListeners = pvo.avListeners;
            // A different listener under an existing key replaces it. A listener object already
            // stored under any other key is not added again.
            if (!avListeners.containsKey(key)) {
                LogUtilsCore.e("core_", "listenerOne put key:" + key);
                avListeners.put(key, listener);
            } else if (!avListeners.containsValue(listener)) {
                LogUtilsCore.e("core_", "listenerOne put key:" + key);
                avListeners.put(key, listener);
            } else {
                LogUtilsCore.e("core_", "listenerOne put exist");
            }
            return;
        }
        if (easyCamMonitorListenerMap != null) {
            LogUtilsCore.e("core_", "easyCamMonitorListenerMap put " + did);
            easyCamMonitorListenerMap.put(did, listener);
        }
    }

    public void regAVListenerPlayBack(String did, int channel, IAVListener listener) {
        String key = Logger.join(did, "_", channel);
        // Same rule as regAVListener: one listener per key, and no listener object stored twice.
        if (!m_avListeners.containsKey(key)) {
            m_avListeners.put(key, listener);
        } else if (!m_avListeners.containsValue(listener)) {
            m_avListeners.put(key, listener);
        }
    }

    public void regFileDownloadListener(String did, IFileDownloadListener listener) {
        // Same rule, keyed by did: one download listener per device.
        if (!fileDownloadListeners.containsKey(did)) {
            fileDownloadListeners.put(did, listener);
        } else if (!fileDownloadListeners.containsValue(listener)) {
            fileDownloadListeners.put(did, listener);
        }
    }

    public void releasePlaybackSpeed() {
        playbackSpeed = 1;
        tempSpeed = 1;
        playbackSpeedWaitForIFrame = false;
        playbackSpeedWaitForPFrame = false;
    }

    public synchronized short sendCommand(String did, int cmd, byte[] data, int length, String... params) {
        try {
            LogUtilsCore.i("sendCommand_", "did:" + did + " code:" + cmd + " data:" + new String(data));
        } catch (Exception e) {
            LogUtilsCore.i("sendCommand_", "did:" + did + " code:" + cmd);
        }
        P2PVO pvo = m_didMap.get(did);
        if (pvo == null) {
            // With no known session, the stop commands still remove the stream location so local
            // state matches the closed link.
            if (101 == cmd || 410 == cmd || 406 == cmd) {
                LogUtilsCore.e("core", "did:" + did + " cmd:" + cmd + " 连接断开后关流");
                deleteLocation(did, params[0]);
            }
            return -5000;
        }
        // Commands 100, 409, 101, 410, 402, 406 and 107 read params[0], so callers must pass at
        // least one param with them.
        if (length >= 0 && cmd >= 0) {
            if (100 == cmd) {
                m_playFlag = 0;
                addLocation(did, params[0]);
            } else if (409 == cmd) {
                addLocation(did, params[0]);
            } else if (101 == cmd) {
                is4GLive = false;
                deleteLocation(did, params[0]);
            } else if (410 == cmd) {
                deleteLocation(did, params[0]);
            } else if (402 == cmd) {
                m_playFlag = 1;
                m_isPlayControl = true;
                addLocation(did, params[0]);
                try {
                    audioChannel = Integer.parseInt(params[0]);
                } catch (Exception e) {
                    // 非数字声道时保留原值
                }
            } else if (406 == cmd) {
                // Stopping playback clears AOV and seek state and resets the playback channel to
                // "0".
                isAov = false;
                aovSeekTime = 0L;
                m_isPlayControl = true;
                m_isPlaybackSeek = false;
                playbackAudioChannel = "0";
                deleteLocation(did, params[0]);
            } else if (405 == cmd) {
                m_playFlag = 1;
                m_isPlaybackSeek = true;
            } else if (104 == cmd) {
                m_sendAudio = true;
            } else if (106 == cmd) {
                m_sendAudio = false;
            } else if (107 == cmd) {
                if (threadReadFile != null) {
                    threadReadFile.isReadRun = false;
                    threadReadFile = null;
                }
                // Any earlier file reader is told to stop through its isReadRun flag before the
                // new one is started.
                threadReadFile = new ThreadReadFile(did, params[0]);
                DevicesManage.getInstance().cachedThreadPool.execute(threadReadFile);
            } else if (109 == cmd) {
                if (threadReadFile != null) {
                    threadReadFile.stopWrite = true;
                }
            } else if (102 == cmd) {
                try {
                    audioChannel = Integer.parseInt(params[0]);
                } catch (Exception e) {
                    // 非数字声道时保留原值
                }
            }
            // 包头16字节：同步码、命令码、序号、数据长度
            int packetLength = length + 16;
            // The packet buffer is shared across calls and only ever grows. The method is
            // synchronized because every call writes into it.
            if (packet.length < packetLength) {
                packet = new byte[packetLength];
            }
            System.arraycopy(bytSyncCode, 0, packet, 0, 4);
            packet[4] = (byte) cmd;
            packet[5] = (byte) (cmd >>> 8);
            short seq = CmdSeqManager.getInstance().getAndIncrement();
            byte[] seqBytes = Utils.shortToByte(seq);
            System.arraycopy(seqBytes, 0, packet, 6, seqBytes.length);
            if (data != null) {
                System.arraycopy(Utils.intToByteArrayLittle(length), 0, packet, 12, 4);
                System.arraycopy(data, 0, packet, 16, length);
            }
            int ret = PPCS_APIs.PPCS_Write(pvo.handleSession, (byte) 0, packet, packetLength);
            if (ret < 0) {
                LogUtilsCore.e(TAG, "send command failed,did=" + did + " nCommandCode:" + cmd + ",ret=" + ret);
                // Timeout codes -12 and -13 refresh the search code for this did.
                if (-12 == ret || -13 == ret) {
                    SearchCodeManager.getInstance().updateSearchCodeWhenTimeout(did);
                }
                // A failed write returns the negative code narrowed to short, and codes below
                // -23768 become -9999. Success returns the sequence number used for this packet.
                return (short) (ret < -23768 ? -9999 : ret);
            }
            return seq;
        }
        return -5000;
    }

    public int sendIOCtrl(int handleSession, int type, byte[] data, int length) {
        if (length >= 0 && type >= 0) {
            // 包头8字节：长度(最高字节为3)、类型、数据长度
            int packetLength = length + 8;
            byte[] ioPacket = new byte[packetLength];
            Arrays.fill(ioPacket, (byte) 0);
            System.arraycopy(Utils.intToByteArrayLittle(length + 4), 0, ioPacket, 0, 4);
            // Byte 3 of the little-endian length is overwritten with 3, so length + 4 must fit in
            // 24 bits. For example, length 0 gives an 8-byte packet starting 04 00 00 03.
            ioPacket[3] = 3;
            ioPacket[4] = (byte) type;
            ioPacket[5] = (byte) (type >>> 8);
            if (data != null) {
                // The 16-bit data length is written only when data is present. With null data it
                // stays 0, while the first field still holds length + 4.
                ioPacket[6] = (byte) length;
                ioPacket[7] = (byte) (length >>> 8);
                System.arraycopy(data, 0, ioPacket, 8, length);
            }
            return PPCS_APIs.PPCS_Write(handleSession, (byte) 2, ioPacket, packetLength);
        }
        return -5000;
    }

    public void setAovSeekTime(long aovSeekTime) {
        // Ignored outside AOV playback. Command 406 resets the value to 0.
        if (isAov) {
            this.aovSeekTime = aovSeekTime;
            LogUtilsCore.e("core_", Logger.builder("back aovSeekTime:").append(this.aovSeekTime).toString());
        }
    }

    public void setLocalPlayAudio(boolean m_loaclPlayAudio) {
        this.m_loaclPlayAudio = m_loaclPlayAudio;
        // Turning audio off also drops any queued local audio.
        if (!m_loaclPlayAudio) {
            m_localFifoAudio.removeAll();
        }
    }

    public void setOfflineListener(String did, P2POfflineListener listener) {
        if (listener == null) {
            m_offlineListenerMap.remove(did);
        } else {
            m_offlineListenerMap.put(did, listener);
        }
    }

    public void setPlayControl(String playbackAudioChannel, boolean m_isPlayControl) {
        this.m_isPlayControl = m_isPlayControl;
        // Queued audio is cleared only when the channel actually changes, ignoring case.
        if (!this.playbackAudioChannel.equalsIgnoreCase(playbackAudioChannel)) {
            clearAudioData();
        }
        this.playbackAudioChannel = playbackAudioChannel;
    }

    public void setPlaybackSpeedAndClear(String did, int channel, int tempSpeed) {
        if (m_fifoReadStream != null && m_fifoReadStream.containsKey(did)) {
            ThreadReadStream stream = m_fifoReadStream.get(did);
            // Speed changes apply only while this did's read thread is running. The channel
            // argument is not used.
            if (stream != null && stream.isReadRun) {
                android.support.v4.media.a_2.i("setPlaybackSpeedAndClear playbackSpeed:", tempSpeed, TAG);
                stream.needClearBySpeed = true;
                this.tempSpeed = tempSpeed;
            }
        }
    }

    public void setlocalPlaySeek(boolean isLocalSeek) {
        if (threadReadLocalStream == null) {
            LogUtilsCore.e("setlocalPlaySeek", "没有开始回放");
            return;
        }
        this.isLocalSeek = isLocalSeek;
    }

    public void startDualRecord(String dualRecordDid, int dualRecordChannel, String path) {
        this.dualRecordDid = dualRecordDid;
        this.dualRecordChannel = dualRecordChannel;
        dualRecordManager = new RecordManager(path);
    }

    public void startLocalPalyBack(String obj, String pswd) {
        /*************************************
         * 本地播放
         ********************************************/
        if (threadReadLocalStream == null) {
            isStopLocalPlayBack = false;
            isPauseLocalPlayBack = false;
            m_loaclPlayAudio = false;
            m_localSeekTime = -1;

            isLocalSeek = false;
            // State flags are reset and the audio queue emptied before the thread starts, so it
            // begins with no stale seek or audio.
            m_localFifoAudio.removeAll();
            threadReadLocalStream = new ThreadReadLocalStream(obj, pswd);
            threadReadLocalStream.start();
        }
    }
}
