package com.welteren.gcd10000.core.device;

import helper.Logger;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.EasyCamRecordUtil;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.welteren.gcd10000.core.utils.RecordManager;

import java.io.BufferedOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {
    private static final String TAG;
    private boolean is4GLive = false;
    private int dualRecordChannel;
    public boolean isRecordPrepare = false;
    private int m_playFlag = 0;
    private String dualRecordDid;
    private RecordManager dualRecordManager;
    public String recordDid;
    public String recordFileName;
    public boolean multiRecording;
    private Map<Integer, RecordManager> multiRecordManagerMap;
    public int recordChannel;
    private BufferedOutputStream bufferedOutputStreamForRecord;
    public boolean m_isPlaybackSeek = false;
    public boolean m_isPlaybackPauseByUser = false;
    public boolean isRecording = false;
    private Class clazz;
    private Method methodLog;
    @SuppressLint("NewApi")
    public class FIFODecode implements Runnable {
        private int m_location;
        public FIFOVideo m_fifoVideo;

        public boolean isRunning = true;
        private int frametype;
        private IAVListener listener, listenerTwo, listenerThree, listenerOne;
        private ConcurrentHashMap<String, IAVListener> avListeners;

        private byte[] out_datas = new byte[0];

        private byte positionId = (byte) 0XFF;
        private int tv_sec;

        private int tv_msec;

        private byte[] frameHead ;

        private int channel;
        private String key;
        private String keyTwo;
        private String keyThree;
        private long m_lastTimeMillis;

        private long m_dataSizes;

        public boolean isFirstLoad = true;
        private String did;
        private long lastVideoTime = 0;
        private int showVideoTime = 0;
        private long curVideotime = 0;


        private Object [] logObjects = new Object[1];

        /**
         * 处理视频录像
         */
        private void handleVideoRecord(RealMediaHeader header, byte[] szBuf, int frameCount) {
            // Multi-channel recording takes precedence. While it is active, the dual and single
            // recording branches are never reached for this device.
            if (multiRecording && did.equals(recordDid) && multiRecordManagerMap != null) {
                RecordManager manager = multiRecordManagerMap.get(header.channel);
                if (manager != null)
                    manager.writeVideoData(header, szBuf, frameCount, 1 == m_playFlag);
            } else if (isRecording && did.equals(dualRecordDid) && (header.channel == dualRecordChannel)
                    && dualRecordManager != null) {
                dualRecordManager.writeVideoData(header, szBuf, frameCount, 1 == m_playFlag);
            } else if (isRecording && did.equals(recordDid) && (header.channel == recordChannel)) {
                if (!isRecordPrepare && header.frametype == 1 && !TextUtils.isEmpty(recordFileName)) {// 检测到视频帧为I帧
                    isRecordPrepare = true;
                    bufferedOutputStreamForRecord = EasyCamRecordUtil.easyCamRecordPrepare(recordFileName); // 对录像数据进行处理
                }
                if (isRecordPrepare) {
                    // Playback headers carry tv_msec in milliseconds. Live headers carry a value
                    // that is divided by 1000 to reach milliseconds. For example, live tv_sec 10
                    // with tv_msec 500000 gives 10500 ms.
                    if (1 == m_playFlag) {
                        curVideotime = header.tv_sec * 1000L + header.tv_msec;
                    } else {
                        curVideotime = header.tv_sec * 1000L + header.tv_msec / 1000;
                    }
                    if (lastVideoTime == 0) {
                        showVideoTime = 90000;
                    } else {
                        // Presentation time runs on a 90 kHz clock. The first recorded frame is
                        // stamped 90000, and each later frame adds the elapsed milliseconds times
                        // 90. For example, a 40 ms gap adds 3600. The difference is cast to int
                        // before the multiply.
                        showVideoTime = (int) (curVideotime - lastVideoTime) * 90 + showVideoTime;
                    }

                    if (header.codec_id == 78) {
                        // Playback multiplies tv_msec by 1000 while live passes it unchanged, so
                        // the head builder gets the same unit in both modes.
                        if (1 == m_playFlag)
                            frameHead = FfmpegIF
                                    .P2PtoP6SHead(
                                            header.frameno,
                                            header.frametype,
                                            0,
                                            showVideoTime,
                                            header.tv_sec,
                                            header.tv_msec * 1000,
                                            header.resevered[0], header.media_length);
                        else {
                            LogUtilsCore.i("core_","recording frameno:" + header.frameno +" frameType:"+header.frametype + " showVideoTime:"+showVideoTime
                                    +" tv_sec:" + header.tv_sec + " tv_msec:" + header .tv_msec);
                            frameHead = FfmpegIF
                                    .P2PtoP6SHead(
                                            header.frameno,
                                            header.frametype,
                                            0,
                                            showVideoTime,
                                            header.tv_sec,
                                            header.tv_msec,
                                            header.resevered[0], header.media_length);
                        }

                    } else if (header.codec_id == 80) {
                        if (1 == m_playFlag)
                            frameHead = FfmpegIF
                                    .P2PtoP6SHead(
                                            header.frameno,
                                            header.frametype,
                                            4,
                                            showVideoTime,
                                            header.tv_sec,
                                            header.tv_msec * 1000,
                                            header.resevered[0], header.media_length);
                        else {
                            LogUtilsCore.i("core_","recording frameno:" + header.frameno +" frameType:"+header.frametype + " showVideoTime:"+showVideoTime
                                    +" tv_sec:" + header.tv_sec + " tv_msec:" + header .tv_msec);
                            frameHead = FfmpegIF
                                    .P2PtoP6SHead(
                                            header.frameno,
                                            header.frametype,
                                            4,
                                            showVideoTime,
                                            header.tv_sec,
                                            header.tv_msec,
                                            header.resevered[0], header.media_length);
                        }
                    }
                    // The timestamp advances even when no head is written, so the next gap is
                    // measured from this frame.
                    lastVideoTime = curVideotime;
                    if (frameHead != null) {
                        // The 28-byte head must be written before the payload it describes.
                        // frameHead stays null until the first frame with codec id 78 or 80.
                        EasyCamRecordUtil.easyCamSaveRecord(bufferedOutputStreamForRecord, frameHead, 0,
                                28);
                        EasyCamRecordUtil.easyCamSaveRecord(bufferedOutputStreamForRecord, szBuf, 0,
                                frameCount);
                    }
                }

            } else {
                // Any frame that is not recorded clears the last timestamp. The next recorded
                // frame therefore restarts the clock at 90000 instead of adding a gap that spans
                // the pause.
                lastVideoTime = 0;
            }

        }

        /**
         * When no log method is registered, this does nothing. Exceptions are caught so logging
         * cannot stop the decode thread. The argument array is reused on every call.
         */
        public void receiveLog(String msg) {
            // 通过反射把日志信息交给已注册的方法
            logObjects[0] = msg;
            try {
                if(methodLog == null ) return;
                methodLog.invoke(clazz, logObjects);
            }catch (IllegalAccessException e) {
                LogUtilsCore.e(TAG,"---ThreadReceive is IllegalAccessException.");
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                LogUtilsCore.e(TAG,"---ThreadReceive is InvocationTargetException.");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 释放当前FIFODecode对象持有的资源
         */
        public void releaseResource() {
            m_fifoVideo = null;
            out_datas = null;
            listener = null;
            listenerOne = null;
            LogUtilsCore.w("core_","listenerOne set null");
        }

        @Override
        public void run() {
            VideoNode node = null;
            m_lastTimeMillis = System.currentTimeMillis();
            m_dataSizes = 0;
            Logger.appendAndLog(Logger.newBuilder("创建解码线程：").append(key).append("  m_location="), m_location,
                    "FIFODecode");
            boolean m_is_play_Iframe = true;
            boolean m_is_play_warn_something = false;
            try {
                while (isRunning) {
                    if (m_fifoVideo.isEmpty()) {
                        Thread.sleep(20);
                        continue;
                    }
                    if(isFirstLoad) {
                        if(m_is_play_Iframe) {
                            node = m_fifoVideo.removeHead();
                            if (node.m_header.frametype == 1) {
                                LogUtilsCore.e("core_", "第一个I帧 frameNo:" + node.m_header.frameno);
                                receiveLog("first I frame");
                                m_is_play_Iframe = false;
                                doVideoData(node.m_header, node.pAVData, node.nAVDataSize);
                            } else {
                                LogUtilsCore.e("core_", "其他帧类型" + node.m_header.frametype);
                            }
                            continue;
                        }else {
                            if(m_fifoVideo.getSize() <= (is4GLive ? 8 : 3) ) {
                                Thread.sleep(20);
                                continue;
                            }else{
                                isFirstLoad = false;
                            }
                        }
                    }
                    // In playback, the device is paused when 100 or more frames are queued and
                    // resumed once 30 or fewer remain. The gap between the two limits stops the
                    // requests from toggling on every frame. The flag ensures each request is sent
                    // once.
                    if (1 == m_playFlag) {
                        if(m_isPlaybackSeek == false) {
                            if(m_fifoVideo.getSize() >= 100 && m_is_play_warn_something == false) {
                                DevicesManage.getInstance().playbackPause(did,"true");
                                m_is_play_warn_something = true;
                            }else if(m_fifoVideo.getSize() <= 30 && m_is_play_warn_something == true) {
                                DevicesManage.getInstance().playbackPause(did,"false");
                                m_is_play_warn_something = false;
                            }
                        }else {
                            if(m_is_play_warn_something) {
                                DevicesManage.getInstance().playbackPause(did,"false");//向播放组件发送请求播放的消息
                                m_is_play_warn_something = false;
                            }
                        }
                        // A user pause stops consumption only. The flow control above still runs
                        // on each pass.
                        if(m_isPlaybackPauseByUser) {
                            Thread.sleep(20);
                            continue;
                        }
                    }
                    if (null != (node = m_fifoVideo.removeHead())) {
                        doVideoData(node.m_header, node.pAVData,
                                node.nAVDataSize);
                    }
                }
            } catch (InterruptedException e) {
                LogUtilsCore.e("FIFODecode",  "InterruptedException "+key + " "
                        + e.getMessage());
            }
            // This cleanup runs whether the loop ends through isRunning or through an interrupt.
            // releaseResource nulls the queue, so this object must not be run again.
            ReleaseDecode();
            releaseResource();
            Logger.appendAndLog(Logger.newBuilder("FIFODecode 销毁解码线程：").append(key).append("  m_location="),
                    m_location, "core_");

        }

        /**
         * 推送解码数据给各监听器
         */
        public final void updateAllDate(String did, int channelNumber,
                                        int width, int height, int size, int state, byte[] value) {
            // Once the thread is stopped, decoded frames are dropped instead of being delivered.
            if(!isRunning){
                LogUtilsCore.e("core_","线程销毁 updateAllDate不再执行");
                return;
            }
            // Listeners are looked up for every frame, so map changes take effect on the next
            // frame. ConcurrentHashMap rejects null lookups, so key, keyTwo and keyThree must be
            // non-null. listenerOne is not taken from the map.
            listener = avListeners.get(key);
            listenerTwo = avListeners.get(keyTwo);
            listenerThree = avListeners.get(keyThree);
            if (null != listener) {
                // Every listener receives the primary key, not its own.
                listener.updateMoreDataAVInfoDate(did, channelNumber, size, positionId);
                listener.updateMoreYUVFrame(did, channelNumber, value, width, height, state, key);
            }else {
                receiveLog("listener == null");
                LogUtilsCore.e("core_","listener null"+key);
            }
            if (null != listenerTwo) {
                listenerTwo.updateMoreDataAVInfoDate(did, channelNumber, size, positionId);
                listenerTwo.updateMoreYUVFrame(did, channelNumber, value, width, height, state, key);
            }
            if (null != listenerThree) {
                listenerThree.updateMoreDataAVInfoDate(did, channelNumber, size, positionId);
                listenerThree.updateMoreYUVFrame(did, channelNumber, value, width, height, state, key);
            }
            if (null != listenerOne) {
                listenerOne.updateMoreDataAVInfoDate(did, channelNumber, size, positionId);
                listenerOne.updateMoreYUVFrame(did, channelNumber, value, width, height, state, key);
            }
        }
    }


}
