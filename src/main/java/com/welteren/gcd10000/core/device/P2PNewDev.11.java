package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import java.util.Arrays;

public class P2PNewDev  {
    private static final String TAG;
    private int m_playFlag = 0;//直播 0 回放 1
    public boolean m_isPlaybackSeek = false;
    private int playbackSpeed = 1;

    public boolean isAov = false;
    private boolean is4GLive = false;
    private long aovSeekTime = 0;

    /*
     * Decodes received H.264 / H.265 frames and paces their display.
     */
    @SuppressLint("NewApi")
    public class FIFODecode implements Runnable {
        public FIFOVideo m_fifoVideo;
        private int m_location = 0;
        public boolean isFirstLoad = true;
        private String m_stringLocation;
        private int m_width = 0;
        private int m_height = 0;
        private int arrDataSize[] = new int[4];
        private byte[] out_datas = new byte[0];
        private boolean isDecodeFail = false;
        private long m_beginTick = 0;
        private long m_endTick = 0;

        private int nTimeUsed;
        private int out_datasSize;
        private int m_nReSleepTime = 0;
        private int m_nRemainTime = 0;
        private int m_nSleepTime = 0;
        private long m_lLastFrameTime = 0;
        private int  m_nLastFrameNo = 0;
        private long time;
        private long m_curTimeMillis;
        private long m_lastTimeMillis;
        private int tv_sec;
        private int tv_msec;
        private int nFrameSize;
        private int frametype;
        private String did;
        private int channel;
        private int dataSize[] =new int[2];
        private byte positionId = -1;
        private long CurrentFramenTime=0;
        private String key;
        private int ret=-1;
        private Integer nsps_buf_offset=new Integer(0);
        private Integer sps_len=new Integer(0);
        private Integer codecType=new Integer(0);
        private int spsTmpByte[]=new int[3];
        private int codeRate = 0;
        private int decodeCount = 0;
        private boolean doubleSleep = false;
        /**
         * Handles one received frame: passes it to handleVideoRecord before any filtering, so
         * dropped frames still reach it, then filters, decodes by codec_id (80 is H.265, 78 is
         * H.264), paces and publishes. Frames with any other codec_id are recorded but never
         * decoded.
         */
        private void doVideoData(RealMediaHeader realMedia, byte[] buffer, int offset) {
            handleVideoRecord(realMedia, buffer, offset);
            tv_sec = realMedia.tv_sec;
            tv_msec = realMedia.tv_msec;
            frametype = realMedia.frametype;
            // ToString yields lowercase hex without leading zeros, so this matches the full 32-bit
            // sync code. Live drops 0xff0001a6 frames and playback drops 0xff0001a5 frames.
            if (0 == m_playFlag && "ff0001a6".equalsIgnoreCase(Integer.toHexString(realMedia.sync_code)))  return; //直播
            if (1 == m_playFlag && "ff0001a5".equalsIgnoreCase(Integer.toHexString(realMedia.sync_code))) return; //回放
            if (1 == m_playFlag) {
                // In playback tv_msec is milliseconds: tv_sec=10, tv_msec=500 gives 10500.
                CurrentFramenTime = tv_sec * 1000L + tv_msec;
                if (m_isPlaybackSeek) {//seek不同步
                    if (positionId == realMedia.resevered[0]) {
                        m_fifoVideo.removeAll();
                        return;
                    }
                    if (frametype != 0x01) return; //seek 后 第一个I帧
                    positionId = realMedia.resevered[0];
                    m_isPlaybackSeek = false;
                } else {
                    positionId = realMedia.resevered[0];
                }
                if (m_nLastFrameNo + 1 != realMedia.frameno && frametype != 0x01) return;
            } else CurrentFramenTime = tv_sec * 1000L + tv_msec/1000;
            m_curTimeMillis = System.currentTimeMillis();
            time = m_curTimeMillis - m_lastTimeMillis;
            if(realMedia.codec_id==80){//265
                if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1 && frametype != 0x01) {
                    LogUtilsCore.d(TAG ,"clear not I frame data key=" + key+",framteType="+frametype);
                    return;
                }
                if (isDecodeFail && frametype != 0x01) return;
                isDecodeFail = false;

                if(frametype == 0x01){
                    // spsTmpByte receives the SPS offset, its length and a codec type, in that
                    // order.
                    int retH265_I=HWH265_GetWidth_APIs.getSpsInfoFromFrame(buffer, offset, spsTmpByte,80);
                    nsps_buf_offset=spsTmpByte[0];//h265 nsps_buf_offset
                    sps_len=spsTmpByte[1];//h265 sps_len
                    codecType=spsTmpByte[2];//h265 codecType
                    if(retH265_I < 0){
                        receiveLog("265_getSpsInfoFromFrame:"+retH265_I);
                        LogUtilsCore.i("core_", "getSpsInfoFromFrame 265_I Ret:" + retH265_I);
                        return;
                    }
                    Arrays.fill(dataSize,0);
                    int ret_265 = HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(buffer,sps_len,dataSize,nsps_buf_offset);
                    if(ret_265 < 0){
                        receiveLog("265_h265ParseSequenceParameterSet:"+ret_265);

                    }
                    // A failed SPS parse is only logged; non-positive sizes fall back to
                    // 1920x1080.
                    if(dataSize[0]<=0 || dataSize[1] <= 0){
                        dataSize[0]=1920;
                        dataSize[1]=1080;
                        LogUtilsCore.w("core_", "dataSize <= 0 resize 1920:1080");
                    }
                    if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {//新建h265
                        ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location,dataSize[0],dataSize[1]);
                        m_width = dataSize[0];
                        m_height =dataSize[1];
                    } else {
                        // The decoder is sized at creation, so a resolution change means deleting
                        // and recreating it for this m_location.
                        if (dataSize[0] != m_width || dataSize[1] != m_height) {//h265 w h 变化则重建
                            LogUtilsCore.e("core_", "h265 w h change decode reinit");
                            HWH265_APIs.delete(m_location);
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location,dataSize[0],dataSize[1]);
                            m_width = dataSize[0];
                            m_height =dataSize[1];
                        }
                    }
                    if (m_lLastFrameTime == 0)  m_beginTick = System.currentTimeMillis();
                }

                if (0 == m_playFlag && realMedia.frameno != m_nLastFrameNo + 1 && m_nLastFrameNo != 0) {
                    LogUtilsCore.e("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + m_nLastFrameNo + "cur frameno:" + realMedia.frameno + "frametype:" + realMedia.frametype + "key:" + key);
                    if (frametype != 0x01) return;
                }
                // After an AOV seek, frames more than 5 s before the seek time are dropped. Seek
                // 60000, frame 54000 gives a 6000 difference, so the frame is dropped. The first
                // kept frame clears aovSeekTime.
                if(isAov && aovSeekTime > 0 && (aovSeekTime - CurrentFramenTime > 5 * 1000) ){//剪掉 5 秒
                    LogUtilsCore.e("core_", "aov 定位后丢帧:" + CurrentFramenTime);
                    receiveLog("aovSeekTime - CurrentFramenTime > 5 * 1000");
                    return;
                }
                aovSeekTime = 0;
                // The body runs at most once, because temp_size is set to 0. The break statements
                // leave without decoding.
                for (int temp_size = realMedia.media_length; temp_size > 0; temp_size = 0) {
                    try {
                        if (m_width <= 0) break;
                        if (m_height <= 0) break;

                        // Sizes above 19200x10800 are treated as bogus.
                        if (m_width > 19200 || m_height > 10800){
                            m_width = 1920;
                            m_height =1080;
                        }
                        // YUV 4:2:0 needs w*h*3/2 bytes: 1920x1080 gives 3110400. The buffer is
                        // reallocated only when that size changes.
                        out_datasSize = m_width * m_height * 3 / 2;
                        if (out_datas.length != out_datasSize) out_datas = new byte[out_datasSize];
                        int myRet =HWH265_APIs.decodeAU(m_location,buffer,temp_size,out_datas, out_datasSize,arrDataSize);
                        if (myRet <= 0) {
                            receiveLog("265_decodeAU:" + myRet +" type:"+frametype);
                            LogUtilsCore.e("core_", "decodeAU 265_ Ret:"+myRet);
                            isDecodeFail = true;
                            return;
                        }
                        // The decoder's reported size wins. The next frame's buffer is sized from
                        // it.
                        if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
                            LogUtilsCore.e(TAG, "retH265 yuv width or height is chang: " + m_width + " " + m_height + " " + arrDataSize[0] + " " + arrDataSize[1] + " " + key);
                            m_width = arrDataSize[0];
                            m_height = arrDataSize[1];
                        }
                        m_endTick = System.currentTimeMillis();
                        if (m_lLastFrameTime != 0) {
                            // The frame interval comes from source timestamps. Duplicate or
                            // backward timestamps become 40 ms.
                            m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
                            if (m_nSleepTime <= 0) m_nSleepTime = 40;
                        }
                        // At normal speed, the first frame or a gap over 1 s is paced at 40 ms.
                        // AOV keeps long gaps.
                        if (!isAov && (m_lLastFrameTime == 0 || m_nSleepTime > 1000) && playbackSpeed == 1) {
                            LogUtilsCore.w("core_", "playbackSpeed:1 m_nSleepTime:40");
                            m_nSleepTime = 40;
                        }
                        if (m_nSleepTime > 8000 && playbackSpeed > 1) m_nSleepTime = 40;
                        // A frame-number jump at normal speed skips the sleep and drops the
                        // carried overrun.
                        if (!isAov && realMedia.frameno != m_nLastFrameNo + 1 && playbackSpeed == 1) {
                            m_nSleepTime = 0;
                            m_nRemainTime = 0;
                        }
                        m_nLastFrameNo = realMedia.frameno;
                        m_lLastFrameTime = CurrentFramenTime;
                        // Decode time is the wall time since the last tick minus the previous
                        // sleep, scaled by speed. Begin 1000, end 1070 and a 20 ms sleep at speed
                        // 1 give 50. Values over 1 s, non-positive values, or an unset start all
                        // become 40.
                        nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime / playbackSpeed);
                        if (nTimeUsed > 1000 || m_beginTick == 0 || nTimeUsed <= 0) nTimeUsed = 40;
                        // While isFirstLoad is set on 4G, a zero start tick forces the next
                        // nTimeUsed to 40.
                        if (is4GLive && isFirstLoad) m_beginTick = 0;
                        else m_beginTick = System.currentTimeMillis();
                        LogUtilsCore.w("H265_", "m_nSleepTime:" + m_nSleepTime +" nTimeUsed:" + nTimeUsed + " m_nRemainTime:" + m_nRemainTime + " sleep m_nReSleepTime: " + m_nReSleepTime + " m_nReSleepTime / playbackSpeed:" + (m_nReSleepTime / playbackSpeed) + "type:" + frametype + "size:" + m_fifoVideo.getSize() + " no:" + realMedia.frameno + " type:"+realMedia.frametype);
                         if (0 == m_playFlag){
                            // Live pacing happens only while the queue holds at most 15 frames (30
                            // on 4G). Beyond that, frames are shown without sleeping to drain the
                            // backlog.
                            if (m_fifoVideo.getSize() <= (is4GLive ? 30 : 15)) {
                                if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                                    // The sleep is the interval minus decode time minus the
                                    // carried overrun: 40 - 15 - 5 = 20.
                                    m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                    // Hysteresis: doubled sleeps start at 3 or fewer queued frames
                                    // and stop at 6 or more, so the 4G buffer can refill.
                                    if (is4GLive && m_fifoVideo.getSize() <= 3 && !doubleSleep){
                                        LogUtilsCore.d("live_H264_", "doubleSleep:" + doubleSleep);
                                        doubleSleep = true;
                                    }
                                    if (is4GLive && m_fifoVideo.getSize() >= 6 && doubleSleep){
                                        LogUtilsCore.d("live_H264_", "doubleSleep:" + doubleSleep);
                                        doubleSleep = false;
                                    }
                                    if (doubleSleep) m_nReSleepTime = 2 * m_nReSleepTime;
                                    // An InterruptedException here lands in the catch below, and
                                    // the frame is not published.
                                    Thread.sleep(m_nReSleepTime);
                                    m_nRemainTime = 0;
                                } else {
                                    // Overrun is carried into the next frame: 55 used with a 40 ms
                                    // interval leaves 15. In live mode it is not capped.
                                    m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                    m_nReSleepTime = 0;
                                }
                            } else {
                                m_nRemainTime = 0;
                                m_nReSleepTime = 0;

                            }
                        } else {
                            if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                                // AOV playback gaps of 900 ms or more get a 250 ms budget instead:
                                // 250 - 40 - 0 = 210.
                                if (isAov && m_nSleepTime >= 900) m_nReSleepTime = 250 - nTimeUsed - m_nRemainTime;
                                else m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                if (m_nReSleepTime < 0) m_nReSleepTime = 0;
                                // Faster playback divides the sleep: 200 ms at speed 2 sleeps 100.
                                Thread.sleep(m_nReSleepTime / playbackSpeed);
                                m_nRemainTime = 0;
                            } else {
                                m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                m_nReSleepTime = 0;
                                // A playback overrun above 1 s is discarded rather than carried.
                                if (m_nRemainTime > 1000) m_nRemainTime = 0;
                            }
                        }
                        updateAllDate(did, channel, m_width, m_height, tv_sec, codeRate, out_datas);
                    } catch (Exception e) {
                        LogUtilsCore.e(TAG, e.toString());
                    }
                }
            }else if(realMedia.codec_id==78){//264
                if (isDecodeFail && frametype != 0x01) return;
                isDecodeFail = false;
                nFrameSize =realMedia.media_length;
                if(nFrameSize<=0) return;

                if(frametype == 0x01){
                    int ret_264_I=HWH265_GetWidth_APIs.getSpsInfoFromFrame(buffer, offset, spsTmpByte, 78);
                    nsps_buf_offset=spsTmpByte[0];//
                    sps_len=spsTmpByte[1];//h264 sps_len
                    codecType=spsTmpByte[2];//h264 codecType
                    if(ret_264_I < 0){
                        receiveLog("264_getSpsInfoFromFrame:"+ret_264_I);
                        LogUtilsCore.e("core_", "getSpsInfoFromFrame 264_I Ret:" + ret_264_I);
                        return;
                    }
                    Arrays.fill(dataSize,0);
                    int ret_264 = HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(buffer,sps_len,dataSize,nsps_buf_offset);
                    if(ret_264 < 0){
                        LogUtilsCore.e("core_", "h264ParseSequenceParameterSet 264_I Ret:"+ret_264);
                        receiveLog("264_h264ParseSequenceParameterSet:" + ret_264);
                    }
                    // Unlike H.265, the size is taken straight from the SPS, and the decoder is
                    // not recreated on change.
                    m_width=dataSize[0];
                    m_height =dataSize[1];
                    if (m_lLastFrameTime == 0)  m_beginTick = System.currentTimeMillis();
                    if (m_width <= 0 || m_height <= 0) {
                        m_width = 1920;
                        m_height =1080;
                    }
                    if (m_width > 19200 || m_height > 10800){
                        m_width = 1920;
                        m_height = 1080;
                    }
                }

                if (m_width <= 0 || m_height <= 0) {//264 无 sps
                    receiveLog("264_m_width <= 0 || m_height <= 0");
                    return;
                }

                if (0 == m_playFlag && realMedia.frameno != m_nLastFrameNo + 1 && m_nLastFrameNo != 0) {
                    LogUtilsCore.e("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + m_nLastFrameNo + "cur frameno:" + realMedia.frameno + "frametype:" + realMedia.frametype + "key:" + key);
                    if (frametype != 0x01) return;
                }
                if(isAov && aovSeekTime > 0 && (aovSeekTime - CurrentFramenTime > 5 * 1000) ){//剪掉 5 秒
                    LogUtilsCore.e("core_", "aov 定位后丢帧:" + CurrentFramenTime);
                    receiveLog("264_ovSeekTime - CurrentFramenTime > 5 * 1000");
                    return;
                }
                aovSeekTime = 0;

                out_datasSize = m_width * m_height * 3 / 2;
                if (out_datas.length != out_datasSize) out_datas = new byte[out_datasSize];
                ret = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation, out_datas, out_datasSize, buffer, nFrameSize, arrDataSize);
                // This decoder reports success only as 1.
                if (ret != 1) {
                    receiveLog("264_DecodingNewYUVWithStringChannel:"+ret+" type:"+frametype);
                    LogUtilsCore.e("doVideoData264", " ret=" + ret + " m_width=" + m_width + " m_height=" + m_height
                            + " key=" + key + " arrDataSize[0]=" + arrDataSize[0] + "  arrDataSize[1]=" + arrDataSize[1] + " m_location=" + m_location + " frametype=" + frametype);
                    isDecodeFail = true;
                    decodeCount += 1;
                    // From the sixth consecutive failure on, the decoder is released and
                    // reinitialised at 640x360. decodeCount is reset only by a successful decode,
                    // so each further failure reinitialises again.
                    if(decodeCount > 5){
                        FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                        ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360, 28);
                        LogUtilsCore.e("doVideoData", "销毁解码器  m_location=" + m_location + " key=" + key);
                    }
                    return;
                }
                decodeCount = 0;
                if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
                    LogUtilsCore.e("doVideoData", "yuv width and height is change: " + m_width + " " + m_height + " " + arrDataSize[0] + " " + arrDataSize[1] + " " + key);
                    m_width = arrDataSize[0];
                    m_height = arrDataSize[1];
                }
                m_endTick = System.currentTimeMillis();
                if (m_lLastFrameTime != 0) {
                    m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
                    if (m_nSleepTime <= 0) m_nSleepTime = 40;
                }
                if (!isAov && (m_lLastFrameTime == 0 || m_nSleepTime > 1000) && playbackSpeed == 1) m_nSleepTime = 40;
                if (m_nSleepTime > 8000 && playbackSpeed > 1) m_nSleepTime = 40;
                if (!isAov && realMedia.frameno != m_nLastFrameNo + 1 && playbackSpeed == 1) {
                    m_nSleepTime = 0;
                    m_nRemainTime = 0;
                }
                m_nLastFrameNo = realMedia.frameno;
                m_lLastFrameTime = CurrentFramenTime;
                nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime / playbackSpeed);
                if (nTimeUsed > 1000 || m_beginTick == 0 || nTimeUsed <= 0) {
                    LogUtilsCore.e("core_", "nTimeUsed:" + nTimeUsed);
                    nTimeUsed = 40;
                }
                LogUtilsCore.w("264_", " m_nSleepTime" + m_nSleepTime + " nTimeUsed:" + nTimeUsed + " m_nRemainTime:" + m_nRemainTime + " key:" +  "   m_width:" + m_width + " m_height:" + m_height + "type:" + frametype + "size:" + m_fifoVideo.getSize() + " no:" + realMedia.frameno + " type:"+realMedia.frametype);
                if (is4GLive && isFirstLoad) m_beginTick = 0;
                else m_beginTick = System.currentTimeMillis();
                if (0 == m_playFlag){
                    if (m_fifoVideo.getSize() <= (is4GLive ? 30 : 15)) {
                        if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                            m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                            if (is4GLive && m_fifoVideo.getSize() <= 3 && !doubleSleep){
                                LogUtilsCore.d("live_H264_", "doubleSleep:" + doubleSleep);
                                doubleSleep = true;
                            }
                            if (is4GLive && m_fifoVideo.getSize() >= 6 && doubleSleep){
                                LogUtilsCore.d("live_H264_", "doubleSleep:" + doubleSleep);
                                doubleSleep = false;
                            }
                            // Here an interrupt is only printed, and the frame is still published,
                            // unlike the H.265 path.
                            try {
                                if (doubleSleep) m_nReSleepTime = 2 * m_nReSleepTime;
                                Thread.sleep(m_nReSleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            m_nRemainTime = 0;
                        } else {
                            m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                            LogUtilsCore.d("live_H264_", "m_nRemainTime: " + m_nRemainTime + " nTimeUsed:" + nTimeUsed + " m_nSleepTime" + m_nSleepTime);
                            m_nReSleepTime = 0;
                        }
                    } else {
                        m_nRemainTime = 0;
                        m_nReSleepTime = 0;

                    }
                } else {
                    if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                        if (isAov && m_nSleepTime >= 900) m_nReSleepTime = 250 - nTimeUsed - m_nRemainTime;
                        else m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                        if (m_nReSleepTime < 0) m_nReSleepTime = 0;
                        try {
                            Thread.sleep(m_nReSleepTime / playbackSpeed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        m_nRemainTime = 0;
                    } else {
                        m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                        m_nReSleepTime = 0;
                        if (m_nRemainTime > 1000) m_nRemainTime = 0;
                    }
                }
                updateAllDate(did, channel, m_width, m_height, tv_sec, codeRate, out_datas);
            }
        }
    }
}
