package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;

import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.threads.EasyCamAudioPlayThread;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.easycamsdk.IEasyCamStreamListener;
import com.p2p.h265_api.HWH265_APIs;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {
    private static final String     TAG;
    private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<String, P2PVO>();

    private LinkedHashMap<String, IAVListener> easyCamMonitorListenerMap = new LinkedHashMap<String, IAVListener>();
    private FIFO m_fifoAudio  = new FIFO();

    private EasyCamAudioPlayThread easyCamAudioThread;

    public   boolean m_isPlaybackPauseByUser = false;
    private IEasyCamStreamListener mEasyCamIvpListener;
    public boolean easyCamPBEnd = false;
    public int easyCamHandle = -1;

    public boolean isSuspendedByVideo = false;

    /**
     * Consumes frames from one EasyCam queue. It forwards each H.264/H.265 frame to the stream
     * listener and decodes from the first type-1 frame on.
     */
    public class EasyCamFIFODecode implements Runnable {
        public boolean isRunning = true;
        public boolean isPlayback = false;
        public FIFOVideoByEasyCam m_fifoVideo;
        private String key;
        private String did;
        private int channel;
        private int m_location;
        private String m_stringLocation;
        private IAVListener listener;
        private int out_datasSize;
        private int[] arrDataSize   = new int[4];
        private byte[] out_datas   = new byte[0];
        private long    mBeginMills;
        private long    mEndMills;
        private long    mLastFrameTime;
        private int     mLastSeq;
        private int     mRemainTime;
        private VideoNodeByEasyCam videoNode;
        private int decodeFailCount = 0;

        public long realSleepTime = 0;

        public EasyCamFIFODecode(final String key, final String did, final int channel, final int fifoSize, final int loc) {
            LogUtilsCore.i(TAG, "EasyCamFIFODecode create");
            this.key = key;
            this.did = did;
            this.channel = channel;
            // The queue is bound to the handle current at construction time.
            this.m_fifoVideo = new FIFOVideoByEasyCam(easyCamHandle,fifoSize);
            m_location = loc;
            m_stringLocation = String.valueOf(loc);
            // The listener is looked up once. Later changes to the map are not seen by this
            // thread.
            listener = easyCamMonitorListenerMap.get(did);
        }

        @Override
        public void run() {
            try {
                boolean first = true;
                while (isRunning) {
                    if (m_fifoVideo.isEmpty()) {
                        Thread.sleep(20);
                        LogUtilsCore.i(TAG, "  m_fifoVideo.isEmpty()= true key=" + this.key);
                        continue;
                    }
                    // While paused by the user, frames stay in the queue; nothing is consumed.
                    if (m_isPlaybackPauseByUser) {
                        Thread.sleep(20);
                        continue;
                    }

                    videoNode = m_fifoVideo.removeHead();

                    // The head is removed before the null check. The recording suspension is
                    // lifted once fewer than 100 frames remain queued.
                    if (isSuspendedByVideo && m_fifoVideo.getSize() < 100) {
                        LogUtilsCore.e("core", "SetRecordSuspended+handle:" + easyCamHandle + " false video");
                        isSuspendedByVideo = false;
                        EasyCamApi.getInstance().SetRecordSuspended(easyCamHandle, false);
                    }

                    if (videoNode == null) {
                        continue;
                    }

                    int payloadType = videoNode.m_header.codec_id;

                    if (easyCamAudioThread != null) {
                        LogUtilsCore.e("core_", "doVideoData seq:"+videoNode.seq+" fifo_size:"+m_fifoVideo.getSize()+" payloadType:" + payloadType+ " frameType:"+videoNode.m_header.frametype+
                                " a_size:"+ easyCamAudioThread.m_fifoAudio.getSize() + " easyCamPBEnd:" + easyCamPBEnd);
                    } else {
                        LogUtilsCore.e("core_", "doVideoData seq:"+videoNode.seq+" fifo_size:"+m_fifoVideo.getSize()+" payloadType:" + payloadType+ " frameType:"+videoNode.m_header.frametype+" easyCamPBEnd:" + easyCamPBEnd);
                    }

                    // Only codec 0 (H.264) and 1 (H.265) are handled. Other frames are dropped
                    // before the callback.
                    if (payloadType != 0 && 1 != payloadType) {
                        continue;
                    }

                    // The end flag is passed only for the frame that empties the queue after
                    // playback has ended.
                    if (m_fifoVideo.isEmpty() && easyCamPBEnd) {
                        easyCamCallback(videoNode, true);
                    } else {
                        // The raw frame goes to the stream listener even before decoding has
                        // started.
                        easyCamCallback(videoNode, false);
                    }
                    // decoding starts only at the first frame of type 1
                    if (first && videoNode.m_header.frametype == 1) {
                        first = false;
                        doVideoData(videoNode);
                    } else if (!first) {
                        doVideoData(videoNode);
                    }
                }
            } catch (InterruptedException e) {
                LogUtilsCore.e(TAG, "InterruptedException " + key + " " + e.getMessage());
            }
            // Reached after a normal stop or an interrupt. Any other exception ends the thread
            // without releasing the queue.
            releaseResource();
            LogUtilsCore.e("FIFODecode", "销毁解码线程：" + key + "  m_location=" + m_location);
        }

        /**
         * Passes every frame field unchanged, plus whether it is the last frame of playback. It
         * does nothing without a listener.
         */
        public final void easyCamCallback(VideoNodeByEasyCam videoNode, boolean end) {
            if (mEasyCamIvpListener != null) {
                mEasyCamIvpListener.callback(
                        videoNode.handle,
                        videoNode.pAVData,
                        videoNode.nAVDataSize,
                        videoNode.m_header.codec_id,
                        videoNode.timestamp,
                        videoNode.seq,
                        videoNode.width,
                        videoNode.height,
                        videoNode.wifiQuality,
                        videoNode.ivpType,
                        videoNode.ivpRectNum,
                        videoNode.ivpRects,
                        videoNode.uid,
                        videoNode.pbSessionNo,
                        end
                );
            }
        }

        /**
         * Paces playback frames to their timestamps. This must run after a successful decode and
         * before the frame is handed to the listener.
         */
        public void frameSync(long timeStamp, int seq) {
            mEndMills = System.currentTimeMillis();
            int diff = 0;
            int needSleepTime;
            int decodeTime;
            if (mLastFrameTime != 0) {
                diff = (int) (timeStamp - mLastFrameTime);
                // Timestamps that repeat or go backwards fall back to a 40 ms interval.
                if (diff <= 0) {
                    diff = 40;
                }
            }
            needSleepTime = diff;
            if (mLastFrameTime == 0) {
                needSleepTime = 40;
            }
            // A timestamp gap is capped at one second, so a jump in the stream cannot stall output
            // for longer.
            if (needSleepTime > 1000) {
                needSleepTime = 1000;
            }
            // The start tick was taken before the previous sleep, so the previous sleep is
            // subtracted to leave only decode time. Example: 70 ms elapsed minus a 30 ms sleep
            // gives 40 ms of decoding.
            decodeTime = (int) (mEndMills - mBeginMills - realSleepTime);
            // A negative or over-one-second decode time, such as after a pause, is treated as 40
            // ms.
            if (decodeTime > 1000 || decodeTime < 0) {
                decodeTime = 40;
            }
            // Sleeps only for the part of the frame interval not already spent decoding. Example:
            // timestamps 1000 then 1040 need 40 ms; after 15 ms of decoding it sleeps 25 ms. If
            // decoding already took the whole interval, there is no sleep.
            if (needSleepTime > decodeTime + mRemainTime) {
                realSleepTime = (needSleepTime - decodeTime - mRemainTime);
                LogUtilsCore.d("core_", "frameSync_seq:"+seq+" needSleepTime:" + needSleepTime + " decodeTime:"+decodeTime + " sleepTime:"+ realSleepTime);
                try {
                    Thread.sleep(realSleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mRemainTime = 0;
            } else {
                realSleepTime = 0;
                LogUtilsCore.d("core_", "frameSync_quickseq:"+seq+" needSleepTime:" + needSleepTime + " decodeTime:"+decodeTime + " sleepTime:"+ realSleepTime);
            }
            mBeginMills = mEndMills;
            mLastFrameTime = timeStamp;
            mLastSeq = seq;
        }

        private void doVideoData(VideoNodeByEasyCam videoNode) {
            byte[] pAVData          = videoNode.pAVData;
            int nAVDataSize         = videoNode.nAVDataSize;
            RealMediaHeader header  = videoNode.m_header;
            final int frametype     = header.frametype;
            final int codecType     = header.codec_id;
            int width               = videoNode.width;
            int height              = videoNode.height;

            if (nAVDataSize <= 0 || width <= 0 || height <= 0) {
                return;
            }

            // Buffer size for YUV 4:2:0 output, which is 1.5 bytes per pixel. Example: 1280x720
            // gives 1,382,400 bytes. The buffer is reallocated only when the size changes.
            out_datasSize = width * height * 3 / 2;
            if (out_datas.length != out_datasSize) {
                out_datas = new byte[out_datasSize];
            }
            switch (codecType) {
                case 0://264
                    int ret264 = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation,out_datas, out_datasSize,
                            pAVData, nAVDataSize, arrDataSize);
                    if (ret264 == 1) {
                        decodeFailCount = 0;
                        // The decoder reports the real frame size in arrDataSize[0] and [1]. That
                        // size overrides the size in the node header.
                        if (width != arrDataSize[0] || height != arrDataSize[1]) {
                            LogUtilsCore.e("doVideoData", "yuv width and height is change: " + width + " " + height + " " + arrDataSize[0] + " " + arrDataSize[1] + " " + this.key);
                            width = arrDataSize[0];
                            height = arrDataSize[1];
                        }
                        if (isPlayback) {
                            frameSync(videoNode.timestamp, videoNode.seq);
                        }
                        updateAllDate(did, channel, width, height, 0, 0, out_datas);
                    } else {
                        LogUtilsCore.e("core_", "doVideoData decodeAU 264_ Ret:" + ret264);
                        decodeFailCount++;
                        // The counter is not reset here. Every further failure reinitialises the
                        // decoder at 640x360 until a decode returns 1.
                        if (decodeFailCount >= 5) {
                            FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                            ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360, 28);
                            LogUtilsCore.e("doVideoData", "销毁解码器  m_location="+m_location+" key="+key);
                        }
                    }
                    break;
                case 1://265
                    // This body runs at most once: a failed decode breaks out, and the size is
                    // zeroed afterwards. Exceptions are logged and the frame is dropped.
                    while (nAVDataSize > 0) {
                        try {
                            int ret265 = HWH265_APIs.decodeAU(m_location, pAVData, nAVDataSize, out_datas, out_datasSize, arrDataSize);
                            if (ret265 <= 0) {
                                LogUtilsCore.e("core_", "decodeAU 265_ Ret:" + ret265);
                                break;
                            }
                            if (width != arrDataSize[0] || height != arrDataSize[1]) {
                                LogUtilsCore.e(TAG, "retH265 yuv width or height is chang: " + width + " " + height + " " + arrDataSize[0] + " " + arrDataSize[1] + " " + this.key);
                                width = arrDataSize[0];
                                height = arrDataSize[1];
                            }
                            if (isPlayback) {
                                frameSync(videoNode.timestamp, videoNode.seq);
                            }
                            updateAllDate(did, channel, width, height, 0, 0, out_datas);
                        } catch (Exception e) {
                            LogUtilsCore.e(TAG, e.toString());
                        }
                        nAVDataSize = 0;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Empties and drops the queue, so it must not be used after this.
         */
        public void releaseResource() {
            if (m_fifoVideo != null) {
                m_fifoVideo.removeAll();
                m_fifoVideo = null;
            }
            if (listener != null) {
                listener = null;
            }
        }

        public final void updateAllDate(String did, int channel, int w, int h, int length, int length1, byte[] buffer) {
            // Once isRunning is cleared, decoded frames are discarded instead of delivered.
            if (!isRunning)
            {
                LogUtilsCore.e("core_", "线程销毁 updateAllDate不再执行");
                return;
            }
            if(listener != null)
                listener.updateMoreYUVFrame(did, channel, buffer, w, h, length1, key);
            else
                LogUtilsCore.e(TAG, "listener = null");
        }
    }

	@SuppressLint("NewApi")
    public class FIFODecode implements Runnable {
        public  boolean    isRunning        = true;
        public  FIFOVideo  m_fifoVideo;
        private String     key;
        private String     keyTwo;
        private String     keyThree;
        private String     did;
        private int        channel,m_location;
        private String     m_stringLocation;
        private int        m_width=0,m_height=0;
        private IAVListener listener, listenerOne, listenerTwo, listenerThree;
        private ConcurrentHashMap<String, IAVListener> avListeners;
        private int        out_datasSize;
        private int[]      arrDataSize   = new int[4];
        private byte[]     out_datas   = new byte[0];
        private int        nFrameSize;
        private int        nTimeUsed;
        private long       time,m_lastTimeMillis,m_curTimeMillis,m_dataSizes;
        private byte[]     frameHead;
        private boolean    isDecodeFail = false;
        private int        frametype;
        private long m_beginTick = 0, m_endTick = 0;
        private int m_nReSleepTime = 0, m_nRemainTime = 0, m_nSleepTime = 0;
        private long m_lLastFrameTime = 0;
        private int m_nLastFrameNo = 0;
        private int        tv_sec,tv_msec;
        private int[]      dataSize      = new int[2];
        private byte 	   positionId = -1;
        private long 	   CurrentFramenTime = 0;
        private int        ret = -1;
        private Integer    nsps_buf_offset=new Integer(0);
		private Integer    sps_len=new Integer(0);
		private Integer    codecType=new Integer(0);
		private int[]      spsTmpByte=new int[3];
        private int        codeRate=0;
        private int        decodeCount = 0;
        private boolean    doubleSleep = false;
        public  boolean    isFirstLoad = true;
		private long       lastVideoTime = 0;
        private long       lastAudioTime = 0;
        private int        showVideoTime = 0;
        private int        showAudioTime = 0;
        private long       curVideotime = 0;
        private long       curAudiotime = 0;
        private Object[] logObjects = new Object[1];

        /**
         * Without a P2PVO for the device, the thread is marked not running and its listeners stay
         * unset.
         */
        public FIFODecode(String key, String did, int channel, int fifoSize, int loc, final String fileName) {
            m_fifoVideo = new FIFOVideo(fifoSize);
            this.key = new String(key);
            // Secondary keys are the device id with a suffix, for example "abc_10002" and
            // "abc_10003".
            this.keyTwo = did + "_" + 10002;
            this.keyThree = did + "_" + 10003;
            this.did = new String(did);
            this.channel = channel;
            m_location = loc;
            m_stringLocation = String.valueOf(loc);
            final P2PVO p2pvo = m_didMap.get(did);
            if (p2pvo == null) {
                isRunning = false;
                LogUtilsCore.e("FIFODecode", "p2pvo is null");
                return;
            }
            LogUtilsCore.e("core_","FIFODecode 创建解码线程 key:"+ key);
            avListeners = p2pvo.avListeners;
            listenerOne = avListeners.get(fileName);
        }

        private void ReleaseDecode()
        {
            // A value of -1 marks a slot with no H.265 decoder. The slot is cleared only when
            // delete returns 0, so a failed delete leaves it marked in use.
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
                int ret = HWH265_APIs.delete(m_location);
                if (ret == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                    LogUtilsCore.e(TAG, "FIFODecode 销毁H265解码器："+key +"  "+m_location);
                }
            }
        }
    }
}
