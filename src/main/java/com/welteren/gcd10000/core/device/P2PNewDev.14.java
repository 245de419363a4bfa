package com.welteren.gcd10000.core.device;

import helper.Logger;
import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {

    private static final String TAG;

    private ConcurrentHashMap<String, IAVListener> m_avListeners = null;

    private boolean isPauseLocalPlayBack = false;

    /**
     * 具备解码能力的线程
     */
    public class FIFODecodeLocalPlayBack extends Thread {

        /**
         * 视频存放的容器
         */
        private FIFOVideoByLocalPlayBack m_fifoVideo;

        /**
         * 代表当前线程运行的状态
         */
        public boolean isRunning 				= false;

        /**
         * 需要解码的设备的序列号、通道、位置
         */
        private String key, did;
        private int channel;
        private int m_location;
        private String m_stringLocation;
        private String m_default_one;

        private int m_width		 				= 0;
        private int m_height					= 0;
        /**
         * 为了在视频加载时，消除画面加载
         */
        public boolean isFirstLoad 				= true;
        public boolean isNotDecode 				= true;

        private VideoNodeByLocalPlayBack videoNode;
        private int position;
        private int tv_msec;

        private int 	tv_sec;
        private int 	frametype;
        private int 	nFrameSize;
        private int[] 	arrDataSize		= new int[4];
        private byte[] 	out_datas		= new byte[0];
        private int 	out_datasSize;
        private boolean isDecodeFail	= false;



        private long m_beginTick		= 0;
        private long m_endTick			= 0;
        private int  m_nReSleepTime		= 0;
        private int  m_nRemainTime		= 0;
        private int	 m_nSleepTime		= 0;
        public long m_lLastFrameTime   = 0;
        private int m_nLastFrameNo	    = 0;

        private int		 nTimeUsed;

        private int[]    dataSize      = new int[2];
        private int 	 fps			= 0;
        private int 	 codeRate		= 0;
        private long 	 CurrentFramenTime  = 0;
        private int ret = -1;
        private Integer nsps_buf_offset = new Integer(0);
        private Integer sps_len = new Integer(0);
        private Integer codecType = new Integer(0);
        private int[] spsTmpByte = new int[3];
        private int decodeCount = 0;

        /**
         * location_ only sizes or places the FIFO. The decoder slot and the FFmpeg channel string
         * always use 0.
         */
        public FIFODecodeLocalPlayBack(String key_, String did_, int channel_, int location_) {
            m_fifoVideo = new FIFOVideoByLocalPlayBack(location_);
            this.key = new String(key_);
            this.did = new String(did_);
            this.channel = channel_;
            this.m_location = 0;
            this.m_stringLocation = String.valueOf(this.m_location);
            m_default_one = Logger.splitKey(did_, "_", 10000);
            open();
        }

        private Set<Map.Entry<String, IAVListener>> entrySet;
        private String avListeners_keys;
        private IAVListener listener;
        /**
         * Delivers one decoded frame to every listener whose key contains this decoder's key or
         * m_default_one. The loop variables are fields, so this is meant to be called only from
         * the decoding thread.
         */
        public void updateAllDate(final String mDid, final int channel,
                                  final byte[] dataVideo, final int length, final int frameType,
                                  int width, int height, final int fps, final int codecType,
                                  final int timeSec, byte recordType, int codeRate, byte[] yuv) {

            entrySet = m_avListeners.entrySet();
            for (Map.Entry<String, IAVListener> entry : entrySet) {
                avListeners_keys = entry.getKey();
                if (avListeners_keys.contains(key) ||
                        avListeners_keys.contains(m_default_one)) {
                    listener = entry.getValue();

                    listener.updateMoreDataAVInfo(mDid, channel, dataVideo,
                            length, frameType, width, height, fps, codecType);
                    listener.updateMoreDataAVInfoDate(mDid, channel, timeSec,
                            recordType);

                    listener.updateMoreYUVFrame(mDid, channel, yuv,
                            width, height, codeRate, key);
                }
            }
        }

        /**
         * The slot is reset to -1 only when delete returns 0, so after a failed delete the slot
         * still counts as holding a decoder.
         */
        private void ReleaseDecode(){
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
                int nRet = HWH265_APIs.delete(m_location);
                if (nRet == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                    Logger.appendAndLog(Logger.builder("销毁H265解码器：").append(key).append("  "), m_location, TAG);
                }
            }
        }

        /**
         * Decodes one buffered frame, paces it against the recording's own timestamps, then hands
         * it to the listeners. After a failed decode, frames are dropped until the next frame with
         * frametype 1.
         */
        private void doVideoData(RealMediaHeader realMediaHeader, byte[] AVData, int nAVDataSize){
            position = realMediaHeader.getResevered()[0];
            tv_sec = realMediaHeader.getTv_sec();
            tv_msec = realMediaHeader.getTv_msec();
            // tv_msec is divided by 1000, so it is read as microseconds. For example, tv_sec 10
            // and tv_msec 250000 give 10250 ms. The 1000L keeps the product in long arithmetic.
            CurrentFramenTime = tv_sec * 1000L + tv_msec / 1000;
            frametype = realMediaHeader.frametype;
            switch (realMediaHeader.codec_id) {
                // h264
                case 78:
                    if(isDecodeFail && frametype != 1){ // 如果上一次送解码的帧没有成功，只有传完整的帧信息
                        return;
                    }

                    isDecodeFail = false;

                    nFrameSize = realMediaHeader.getMedia_length();
                    if (nFrameSize <= 0) {
                        return;
                    }

                    try {
                        if (frametype == 1) {

                            // A successful SPS parse updates the size. A failed parse abandons
                            // this frame before decoding.
                            int spsRet = HWH265_GetWidth_APIs.getSpsInfoFromFrame(AVData, nAVDataSize, spsTmpByte, 78);
                            nsps_buf_offset = spsTmpByte[0];
                            sps_len = spsTmpByte[1];
                            codecType = spsTmpByte[2];
                            if (spsRet >= 0) {

                                Arrays.fill(dataSize, 0);
                                if (HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(AVData,
                                        sps_len, dataSize, nsps_buf_offset) < 0) {
                                    return;
                                } else {
                                    m_width  = dataSize[0];
                                    m_height = dataSize[1];
                                }
                            }

                            if (m_lLastFrameTime == 0) {
                                m_beginTick = System.currentTimeMillis();
                            }

                            // If no usable size is known yet, fall back to 1920x1080 so an output
                            // buffer can still be sized.
                            if (m_width <= 0 || m_height <= 0) {
                                m_width = 1920;
                                m_height = 1080;
                            }
                        }

                        // 初始化数据
                        if (m_width > 0 && m_height > 0) {
                            // YUV420 needs 1.5 bytes per pixel: 1920x1080 gives 3110400 bytes. The
                            // buffer is reallocated only when the size changes.
                            out_datasSize = m_width * m_height * 3 / 2;
                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }
                            ret = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation,
                                    out_datas, out_datasSize, AVData, nFrameSize, arrDataSize);
                            if (ret <= 0) {
                                nFrameSize = 0;
                                isDecodeFail = true;
                                decodeCount ++;
                                // decodeCount is not cleared here, so from the fifth straight
                                // failure on, every further failure re-initialises the decoder.
                                if(decodeCount >= 5){
                                    FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                                    ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360, 28);
                                }
                                return;
                            }else{
                                decodeCount = 0;
                            }

                            // Keep the size the decoder reported, so the next buffer matches it.
                            if(m_width != arrDataSize[0] || m_height != arrDataSize[1]){
                                m_width  = arrDataSize[0];
                                m_height = arrDataSize[1];
                            }

                            m_endTick = System.currentTimeMillis();
                            if (m_lLastFrameTime != 0) {
                                // The sleep target is the timestamp gap to the previous frame.
                                // Gaps of zero, negative or over 1000 ms fall back to 40 ms.
                                m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
                                if (m_nSleepTime <= 0)
                                    m_nSleepTime = 40;
                            }

                            if (m_lLastFrameTime == 0 || m_nSleepTime > 1000)
                                m_nSleepTime = 40;

                            // A break in frame numbering (seek or dropped frame) clears both sleep
                            // and carried-over time, so the frame is shown at once.
                            if (realMediaHeader.getFrameno() != m_nLastFrameNo + 1) {
                                m_nSleepTime = 0;
                                m_nRemainTime = 0;
                            }
                            m_nLastFrameNo = realMediaHeader.getFrameno();

                            m_lLastFrameTime = CurrentFramenTime;

                            // m_beginTick was taken before the last sleep, so that sleep is
                            // subtracted to leave only processing time. For example, with a 40 ms
                            // gap, 15 ms used and nothing carried, the thread sleeps 25 ms.
                            nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
                            if (nTimeUsed > 1000)
                                nTimeUsed = 40;
                            m_beginTick = System.currentTimeMillis();
                            if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                                m_nReSleepTime = m_nSleepTime - nTimeUsed- m_nRemainTime;
                                Thread.sleep(m_nReSleepTime);
                                m_nRemainTime = 0;
                            } else {
                                // Overrun is carried forward. If decoding took 60 ms against a 40
                                // ms gap, 20 ms is carried, and the next frame with 15 ms used
                                // sleeps only 5 ms.
                                m_nRemainTime = (nTimeUsed + m_nRemainTime) - m_nSleepTime;
                                m_nReSleepTime = 0;
                                if (m_nRemainTime > 1000) {
                                    m_nRemainTime = 0;
                                }
                            }
                            updateAllDate(did, channel, AVData, nFrameSize, frametype, m_width, m_height,
                                    fps, 78, tv_sec, (byte)position, codeRate, out_datas);
                        }
                    } catch (Exception e) {
                        LogUtilsCore.e(TAG, e.toString());
                    }

                    break;
                // h265
                case 80:
                    // Without an H265 decoder, only a frametype 1 frame can create one, so other
                    // frames are dropped.
                    if(ConstantsCore.m_nInitH265DecoderMore[m_location] == -1
                            && frametype != 1) {
                        LogUtilsCore.d(TAG, Logger.builder("clear not I frame data key=").append(key)
                                .append(",framteType=").append(frametype).toString());
                        return;
                    }
                    if(isDecodeFail && frametype != 1){ // 如果上一次送解码的帧没有成功，只有传完整的帧信息
                        return;
                    }

                    isDecodeFail = false;

                    if (frametype == 1) {
                        HWH265_GetWidth_APIs.getSpsInfoFromFrame(AVData, nAVDataSize, spsTmpByte, 80);
                        nsps_buf_offset = spsTmpByte[0];
                        sps_len = spsTmpByte[1];
                        codecType = spsTmpByte[2];

                        Arrays.fill(dataSize, 0);
                        HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(AVData,
                                sps_len, dataSize, nsps_buf_offset);

                        // The decoder is created from the SPS size, and deleted and recreated
                        // whenever a frametype 1 frame carries a different size.
                        if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(
                                    m_location, dataSize[0], dataSize[1]);
                            m_width = dataSize[0];
                            m_height = dataSize[1];
                        } else {
                            if(dataSize[0] != m_width || dataSize[1] != m_height){
                                HWH265_APIs.delete(m_location);
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(
                                        m_location, dataSize[0], dataSize[1]);
                                m_width = dataSize[0];
                                m_height = dataSize[1];
                            }
                        }

                        if (m_lLastFrameTime == 0) {
                            m_beginTick = System.currentTimeMillis();
                        }
                    }
                    // The loop body runs at most once, and only when the media length is positive.
                    for (int length = realMediaHeader.getMedia_length(); length > 0; length = 0) {
                        try {
                            if(m_width <= 0) return;
                            if(m_height <= 0) return;

                            out_datasSize = m_width * m_height * 3 / 2;	// YUV420
                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }
                            ret = HWH265_APIs.decodeAU(m_location, AVData,
                                    length, out_datas, out_datasSize, arrDataSize);

                            if (ret <= 0) {
                                LogUtilsCore.e(TAG, "no decode data");
                                isDecodeFail = true;
                                return;
                            }

                            // A decoded size that differs from the SPS size is logged, and the
                            // frame is not delivered.
                            if(arrDataSize[0] > 0 && (m_width != arrDataSize[0] || m_height != arrDataSize[1])) {
                                LogUtilsCore.e(TAG, "bmp width and height,change=" + arrDataSize[2]);
                                return;
                            }

                            m_endTick = System.currentTimeMillis();
                            if (m_lLastFrameTime != 0) {
                                m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
                                if (m_nSleepTime <= 0)
                                    m_nSleepTime = 40;
                            }

                            if (m_lLastFrameTime == 0 || m_nSleepTime > 1000)
                                m_nSleepTime = 40;

                            if (realMediaHeader.getFrameno() != m_nLastFrameNo + 1) {
                                m_nSleepTime = 0;
                                m_nRemainTime = 0;
                            }
                            m_nLastFrameNo = realMediaHeader.getFrameno();

                            m_lLastFrameTime = CurrentFramenTime;

                            nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
                            if (nTimeUsed > 1000)
                                nTimeUsed = 40;
                            m_beginTick = System.currentTimeMillis();
                            if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                                m_nReSleepTime = m_nSleepTime - nTimeUsed  - m_nRemainTime;
                                Thread.sleep(m_nReSleepTime);
                                m_nRemainTime = 0;
                            } else {
                                m_nRemainTime = (nTimeUsed + m_nRemainTime) - m_nSleepTime;
                                m_nReSleepTime = 0;
                                if (m_nRemainTime > 1000) {
                                    m_nRemainTime = 0;
                                }
                            }
                            updateAllDate(did, channel, AVData, length, frametype, m_width, m_height,
                                    fps, 80, tv_sec, (byte)position, codeRate, out_datas);
                        } catch (Exception e) {
                            LogUtilsCore.e(TAG, e.toString());
                        }
                    }
                    break;
            }
        }

        /**
         * After this the FIFO is null, so the thread cannot be run again.
         */
        public void releaseResource(){
            m_fifoVideo.removeAll();	// 妹的，把所有的东西清空吧
            m_fifoVideo = null;
            out_datas = null;
        }

        @Override
        public void run() {
            m_beginTick = System.currentTimeMillis();
            // The loop stops only after its current pass once close() clears isRunning. It is not
            // interrupted.
            while(isRunning) {
                try {
                    // 当没有数据可以取出的时候，睡眠一段时间，减少性能消耗
                    if(m_fifoVideo.isEmpty() == true) {
                        Thread.sleep(20L);
                        continue;
                    }
                    // UI点击暂停后 视频也暂停
                    if(isPauseLocalPlayBack){
                        Thread.sleep(20L);
                        continue;
                    }
                    // 解决播放开始卡顿
                    if(isFirstLoad){
                        if(isNotDecode){
                            VideoNodeByLocalPlayBack videoNode = m_fifoVideo.removeHead();	// 此处不释放
                            RealMediaHeader header = videoNode.m_header;
                            if(header.frametype == 1){
                                doVideoData(header, videoNode.pAVData, videoNode.nAVDataSize);
                                isNotDecode = false;
                            }
                            continue;
                        }else{
                            if(m_fifoVideo.getSize() < 5) {
                                Thread.sleep(20L);
                                continue;
                            }
                            isFirstLoad = false;
                        }
                    }


                    videoNode = m_fifoVideo.removeHead();	// 此处不释放

                    if(null != videoNode){
                        doVideoData(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
                    }

                } catch (Exception e) {
                    LogUtilsCore.e(TAG, e.getMessage());

                }
            }

            // Order matters here: release the decoder slot first, then free buffers, then report
            // that playback has finished.
            ReleaseDecode();
            releaseResource();
            DevicesManage.getInstance();
            DevicesManage.mSettingListener.retLocalPlaybackFinish();
        }

        /**
         * 关闭本地播放线程
         */
        public void close(){
            isRunning = false;
        }

        public void open(){
            isRunning = true;
        }

    }




}
