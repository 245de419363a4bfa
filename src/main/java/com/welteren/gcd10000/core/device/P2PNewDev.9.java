package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.entity.CodeRate;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.p2p.pppp_api.PPCS_APIs;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that keeps P2P session state per DID, one decoder queue per "did_channel" location and
 * one stream-reading thread per DID.
 */
public class P2PNewDev {

    private static final String TAG;

    private static P2PNewDev instance;
    private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<>();

    public ConcurrentHashMap<String, FIFODecode> m_fifoMap = new ConcurrentHashMap<>(16);

    public ConcurrentHashMap<String, ThreadReadStream> m_fifoReadStream = new ConcurrentHashMap<>(4);

    public ConcurrentHashMap<String, P2POfflineListener> m_offlineListenerMap = new ConcurrentHashMap<>(4);

    private String playbackAudioChannel = "0";

    private FIFO m_fifoAudio = new FIFO();

    public boolean isRecordingCallback = false;

    public String recordFileName;

    private int m_playFlag = 0;

    public static final int MAX_SIZE_BUF;
    public static final int MAX_SIZE_READ;

    private OnMp4ConvertOver mp4OverListener;

    private Class clazz;
    private Method methodLog;

    public ConcurrentHashMap<String, Integer> m_locationList = new ConcurrentHashMap<>(16);

    public int tempSpeed = 1;
    private int playbackSpeed = 1;

    /**
     * Reader for one DID. It reads a 32-byte header and then the payload from channel 1, sends
     * video to a FIFODecode per location and audio to the shared m_fifoAudio. It runs until
     * isReadRun is false or a read fails with an offline error, then removes itself from
     * m_fifoReadStream.
     */
    @SuppressLint("NewApi")
    public class ThreadReadStream implements Runnable {

        private String m_default_one;

        public boolean isReadRun = true;

        private int tmp_iTimeOutCount;

        private int[] m_tmp_iReadLength = new int[1];

        private int tmp_iTotalLength;

        private int tmp_iReadSum;

        private byte[] frameHead;

        private int nRet;

        public Map<Integer, CodeRate> codeRateMap;

        private long lastVideoTime = 0;
        private long lastAudioTime = 0;
        private int showVideoTime = 0;
        private int showAudioTime = 0;
        private long curVideotime = 0;
        private long curAudiotime = 0;
        private BufferedOutputStream bufferedOutputStream;
        private Object[] logObjects = new Object[1];

        public boolean needClearBySpeed = false;

        private String did;

        public ThreadReadStream(String did) {
            this.did = did;
            m_default_one = did + "_" + 10000;
            codeRateMap = new HashMap<>();
        }


        // Reads the wanted number of bytes in chunks into out_Buf starting at in_iOutBufBeginPos;
        // a result of -3 is a read timeout and is retried up to 400 times.
        private int readP2PVideoData(int nSessionHandle,
                                     byte out_nChannel,
                                     byte[] out_Buf,
                                     int in_iOutBufBeginPos,
                                     final byte[] in_Buf,
                                     int[] inout_iBufWantToReadSize,
                                     int in_iTimeOut_ms) {

            // The read state is kept in fields, so this method must only be called from this
            // reader's own thread.
            tmp_iTotalLength = inout_iBufWantToReadSize[0];
            m_tmp_iReadLength[0] = inout_iBufWantToReadSize[0];
            tmp_iReadSum = 0;
            tmp_iTimeOutCount = 0;
            while (tmp_iReadSum < tmp_iTotalLength) {
                // Each chunk is capped at MAX_SIZE_READ because in_Buf (bReadBuf) holds only that
                // many bytes.
                if (m_tmp_iReadLength[0] > MAX_SIZE_READ) {
                    m_tmp_iReadLength[0] = MAX_SIZE_READ;
                    LogUtilsCore.e(TAG, "readP2PVideoData:  " + m_tmp_iReadLength[0] + "  " + MAX_SIZE_READ + " nRet=" + nRet + " in_iTimeOut_ms=" + in_iTimeOut_ms);
                    if (!isReadRun) {
                        LogUtilsCore.w("test_location", "readP2PVideoData is Run isReadRun=" + isReadRun);
                        return nRet;
                    }
                }

                nRet = PPCS_APIs.PPCS_Read(nSessionHandle, out_nChannel, in_Buf, m_tmp_iReadLength, in_iTimeOut_ms);

                // Any negative result other than -3 stops the read and reports the bytes gathered
                // so far. A stop request returns -3, which offlineCallbackByError does not treat
                // as offline.
                if (nRet < 0 && nRet != -3) {
                    inout_iBufWantToReadSize[0] = tmp_iReadSum;
                    LogUtilsCore.w("test_location", "readP2PVideoData nRet=" + nRet);
                    return nRet;
                } else if (m_tmp_iReadLength[0] == 0 && -3 == nRet) {
                    tmp_iTimeOutCount++;
                    if (tmp_iTimeOutCount > 400) {
                        inout_iBufWantToReadSize[0] = tmp_iReadSum;
                        LogUtilsCore.w("test_location", "readP2PVideoData ERROR_PPCS_TIME_OUT 400");
                        return nRet;
                    } else if (!isReadRun) {
                        LogUtilsCore.w("test_location", "readP2PVideoData is Run isReadRun=" + isReadRun + " in_iTimeOut_ms=" + in_iTimeOut_ms);
                        return nRet;
                    }
                }
                if (m_tmp_iReadLength[0] > 0) {
                    // Data must fit in body. -5000 is neither 0 nor -3, so the caller treats it as
                    // offline and ends the loop.
                    if ((tmp_iReadSum + in_iOutBufBeginPos + m_tmp_iReadLength[0]) > MAX_SIZE_BUF) {
                        LogUtilsCore.e(TAG, "====nRecvSize>1024000");
                        return -5000;
                    }

                    int pos = tmp_iReadSum + in_iOutBufBeginPos;
                    System.arraycopy(in_Buf, 0, out_Buf, pos, m_tmp_iReadLength[0]);

                    tmp_iReadSum += m_tmp_iReadLength[0];
                    // The next request is the remaining byte count; it is capped again at the top
                    // of the loop.
                    m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;

                } else m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
            }
            inout_iBufWantToReadSize[0] = tmp_iReadSum;
            return 0;
        }

        /**
         * Any code other than 0 or -3 returns true, so the caller stops reading even when no
         * listener is registered. The listener is removed after it is called, so it fires at most
         * once.
         */
        private boolean offlineCallbackByError(int code) {
            if (code != -3 &&
                    code != 0) {
                synchronized (instance) {
                    if (m_offlineListenerMap.containsKey(did)) {
                        LogUtilsCore.e("core_", "offlineCallbackByError : " + code);
                        m_offlineListenerMap.get(did).onOffline(code);
                        m_offlineListenerMap.remove(did);
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Opens the file in append mode and writes LOCAL_FILE_HEAD before any frame data. Failures
         * are only printed.
         */
        private void recorePrepare() {
            try {
                LogUtilsCore.d("core_", "recorePrepare");
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(recordFileName, true));
                bufferedOutputStream.write(ConstantsCore.LOCAL_FILE_HEAD);
                bufferedOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void saveRecord(byte[] bs, int from, int length) {
            if (recordFileName != null) {
                LogUtilsCore.d("core_", "saveRecord");
                try {
                    bufferedOutputStream.write(bs, from, length);
                    bufferedOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * If the stream was never opened, conversion is skipped and the listener gets onFail.
         */
        private void saveRecordOver() {
            if (bufferedOutputStream != null) {
                LogUtilsCore.d("core_", "saveRecordOver");
                try {
                    bufferedOutputStream.close();
                    convertPrv2Mp4(recordFileName, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                LogUtilsCore.e("core_", "saveRecordOver mp4OverListener onFail");
                if (mp4OverListener != null) {
                    mp4OverListener.onFail();
                }
            }
        }

        /**
         * Passes s by reflection to methodLog. The one-element argument array is reused for every
         * call.
         */
        public void receiveLog(String s) {
            logObjects[0] = s;
            try {
                if (methodLog != null) {
                    methodLog.invoke(clazz, logObjects);
                }
            } catch (IllegalAccessException e) {
                LogUtilsCore.e(TAG, "---ThreadReceive is IllegalAccessException.");
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                LogUtilsCore.e(TAG, "---ThreadReceive is InvocationTargetException.");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            LogUtilsCore.e("ThreadReadStream","test_location "+"创建了码流接收线程: "+did);
            // Without a session entry the thread quits and removes itself from the map, so a new
            // reader can be registered for this DID.
            if (m_didMap.get(did) == null) {
                LogUtilsCore.e(TAG, "test_location ThreadReadStream P2PVO is null,0006,DID=" + did);
                isReadRun = false;
                m_fifoReadStream.remove(did);
                return;
            }
            int nSessionHandle = m_didMap.get(did).handleSession;
            if (nSessionHandle == -1) {
                LogUtilsCore.e(TAG, "test_location ThreadReadStream handleSession is -1 " + did);
                isReadRun = false;
                m_fifoReadStream.remove(did);
                return;
            }
            CodeRate codeRate = null;
            int nIDStream;
            int nRet = -1;
            int[] readLengthForFrame = new int[1];
            // body holds the 32-byte header at 0..31 and the payload from offset 32.
            byte[] bReadBuf = new byte[MAX_SIZE_READ];
            byte[] body = new byte[MAX_SIZE_BUF];

            Map<Integer, String> channelMap = new HashMap<>();
            String location;
            while (isReadRun) {
                // Short 20 ms timeout for headers. The body read below uses 150 ms.
                readLengthForFrame[0] = 32;
                nRet = readP2PVideoData(nSessionHandle, (byte) 1, body, 0, bReadBuf, readLengthForFrame, 20);
                if (nRet == 0) {

                    RealMediaHeader mediaHeader = new RealMediaHeader();
                    mediaHeader.setData(body);
                    String b = Integer.toHexString(mediaHeader.sync_code);
                    // Resync: when the sync code is not one of the two accepted values,
                    // checkHeadIndex looks for a header start inside the 32 bytes read. Index 0
                    // means nothing usable was found, so the bytes are dropped.
                    if (!"ff0001a5".equalsIgnoreCase(b) && !"ff0001a6".equalsIgnoreCase(b)) {
                        int index = checkHeadIndex(body);
                        if (index == 0) {
                            continue;
                        } else {
                            readLengthForFrame[0] = index;

                            byte[] tmp = new byte[MAX_SIZE_BUF];
                            // length = 32 - index. Example: index 8 moves body[8..31] to 0..23 (24
                            // bytes), then reads 8 more bytes at 24 to complete the header.
                            int temp = 32 - index - 4;
                            int length = temp + 4;
                            System.arraycopy(body, index, tmp, 0, length);
                            System.arraycopy(tmp, 0, body, 0, MAX_SIZE_BUF);
                            nRet = readP2PVideoData(nSessionHandle, (byte) 1, body, length, bReadBuf, readLengthForFrame, 20);
                            if (nRet != 0) {
                                receiveLog("head error:" + nRet);
                                if (offlineCallbackByError(nRet)) break;
                                continue;
                            }
                            mediaHeader.setData(body);
                        }
                    }
                    // The payload must fit after the header, so it can be at most MAX_SIZE_BUF -
                    // 32 bytes.
                    if (mediaHeader.media_length < 0 || mediaHeader.media_length > MAX_SIZE_BUF - 32) {
                        receiveLog("body length error:" + mediaHeader.media_length);
                        continue;
                    }
                    readLengthForFrame[0] = mediaHeader.media_length;
                    nRet = readP2PVideoData(nSessionHandle, (byte) 1, body, 32, bReadBuf, readLengthForFrame, 150);

                    // Checked before the channel filter, so an offline error ends the loop for any
                    // channel.
                    if (offlineCallbackByError(nRet)) break;

                    nIDStream = mediaHeader.channel;

                    location = channelMap.get(nIDStream);
                    if (location == null) {
                        location = did + "_" + nIDStream;
                        channelMap.put(nIDStream, location);
                    }
                    // Frames for locations not in m_locationList are still read, which keeps the
                    // stream aligned, and then dropped.
                    if (m_locationList.get(location) == null) {
                        continue;
                    }
                    if (nRet != 0) {
                        receiveLog("body error:" + nRet);
                    } else {
                        if (readLengthForFrame[0] > 0 && readLengthForFrame[0] < MAX_SIZE_BUF) {

                            if (null != location) {
                                FIFODecode decode = m_fifoMap.get(location);
                                if (decode != null) {
                                    // After a playback speed change, queued video is cleared once,
                                    // tempSpeed is applied and then reset to 1. The flag is
                                    // cleared only when a decoder exists for this frame.
                                    if (1 == m_playFlag && needClearBySpeed) {
                                        decode.m_fifoVideo.removeAll();
                                        needClearBySpeed = false;
                                        setPlaybackSpeed(tempSpeed);
                                        tempSpeed = 1;
                                        LogUtilsCore.e(TAG, "m_fifoVideo.removeAll() and playbackSpeed:" + playbackSpeed);
                                    }
                                }
                            }
                            int nLen = 0;
                            switch (mediaHeader.frametype) {
                                // Frame types 1 and 2 are video. The decoder is created on first
                                // use, with a queue size of 300 in playback and 60 live. If
                                // creation throws, decode stays null and the frame is not queued.
                                case 2:
                                case 1:
                                    FIFODecode decode = m_fifoMap.get(location);
                                    if (null == decode) {
                                        receiveLog("decode create");
                                        try {
                                            if (1 == m_playFlag) {
                                                decode = new FIFODecode(location, did, nIDStream, 300, m_locationList.get(location), m_default_one);
                                            } else {
                                                LogUtilsCore.e("core_","FIFODecode create");
                                                decode = new FIFODecode(location, did, nIDStream, 60, m_locationList.get(location), m_default_one);
                                            }
                                            m_fifoMap.put(location, decode);
                                            DevicesManage.getInstance().cachedThreadPool.execute(decode);
                                        } catch (Exception e) {
                                        	LogUtilsCore.e("core_","FIFODecode Integer.intvalue error");
                                        }
                                    }
                                    if (null != decode) {
                                        // Live mode queues only the a5 sync code and playback only
                                        // a6. Mismatched frames are still recorded and counted.
                                        if((m_playFlag==0&&"ff0001a5".equalsIgnoreCase(b))||(m_playFlag==1&&"ff0001a6".equalsIgnoreCase(b))) {
                                            decode.m_fifoVideo.addLast(new VideoNode(mediaHeader, body, readLengthForFrame[0]));
                                        }else{
                                        	LogUtilsCore.e("core_","receive sync not match cur playback:"+m_playFlag);
                                        }
                                    }
                                    // The byte count includes the 32-byte header.
                                    nLen = readLengthForFrame[0] + 32;
                                    if(isRecordingCallback) {
                                        handleDataForVideoRecord(mediaHeader, body, readLengthForFrame);
                                    }
                                    break;
                                // Type 8 is audio. In playback only the channel named by
                                // playbackAudioChannel is queued, and a non-numeric value drops
                                // all audio. Live audio from every channel goes into the one
                                // shared FIFO.
                                case 8:

                                    if (1 == m_playFlag) {
                                        if (!TextUtils.isEmpty(playbackAudioChannel)) {
                                            try {
                                                if (Integer.parseInt(playbackAudioChannel) == mediaHeader.channel) {
                                                    m_fifoAudio.addLast(body, readLengthForFrame[0] + 32);
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    } else {
                                        m_fifoAudio.addLast(body, readLengthForFrame[0] + 32);
                                    }

                                    nLen = readLengthForFrame[0] + 32;
                                    if(isRecordingCallback) {
                                        handleDataForAudioRecord(body, readLengthForFrame);
                                    }
                                    break;

                            }

                            // Byte totals are kept per stream. Frame types other than 1, 2 and 8
                            // add 0 but still create an entry.
                            codeRate = codeRateMap.get(nIDStream);

                            if (codeRate == null) {
                                codeRate = new CodeRate();
                                codeRate.setSumSize(nLen);
                                codeRate.setLastLong(System.currentTimeMillis());
                                codeRateMap.put(nIDStream, codeRate);
                            } else codeRate.setSumSize(codeRate.getSumSize() + nLen);

                            // Channel 1 is also totaled under key 10003.
                            if (nIDStream == 1) {
                                codeRate = codeRateMap.get(10003);
                                if (codeRate == null) {
                                    codeRate = new CodeRate();
                                    codeRate.setSumSize(nLen);
                                    codeRate.setLastLong(System.currentTimeMillis());
                                    codeRateMap.put(10003, codeRate);
                                } else codeRate.setSumSize(codeRate.getSumSize() + nLen);
                            }
                        }
                    }
                } else {
                    if (offlineCallbackByError(nRet)) break;
                    receiveLog("head error:" + nRet);
                }
            }

            // Cleanup on exit: unregister this reader so another one can be started for the DID.
            if (m_offlineListenerMap.contains(did)) {
                m_offlineListenerMap.remove(did);
            }
            m_fifoReadStream.remove(did);
            LogUtilsCore.e("ThreadReadStream","test_location "+"码流接收线程销毁了: "+did);
        }
    }
}
