/*
 * Writes a live audio and video stream into a record file, putting a 28-byte header built by
 * FfmpegIF.P2PtoP6SHead before each frame's payload. Recording starts lazily: writeVideoData opens
 * the output through EasyCamRecordUtil on the first frame whose frametype is 1, if a file name is
 * set. Until then both write methods drop their frames. Each stream keeps its own running display
 * time, which starts at 90000 and grows by 90 per elapsed millisecond. stopRecord ends the output
 * through EasyCamRecordUtil and resets the state, including the file name, so a new name must be
 * set before another recording can start.
 */
package com.welteren.gcd10000.core.utils;

import android.text.TextUtils;

import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.entity.RealMediaHeader;

import java.io.BufferedOutputStream;

public class RecordManager {

    /**
     * Millisecond time of the previous video frame; 0 means no video frame has been written since
     * the last reset, which makes the next frame restart its display time at 90000.
     */
    private long lastVideoTime = 0;
    private int showVideoTime = 0;
    private long curVideotime = 0;
    private long lastAudioTime = 0;
    private int showAudioTime = 0;
    private long curAudiotime = 0;
    /**
     * Set by writeVideoData once the output is opened; both write methods ignore frames while it
     * is false.
     */
    private boolean isRecordPrepare;
    private byte[] videoFrameHead, audioFrameHead;
    private String recordFileName;

    private BufferedOutputStream recordOutput;

    public RecordManager(String recordFileName) {
        this.recordFileName = recordFileName;
    }

    private void releaseRecord() {
        isRecordPrepare = false;
        // Emptying the name keeps writeVideoData from opening a new file until setRecordFileName
        // supplies another name.
        recordFileName = "";
        lastVideoTime = 0;
        lastAudioTime = 0;
        showAudioTime = 0;
    }

    public void stopRecord() {
        EasyCamRecordUtil.easyCamStopRecord(recordOutput);
        releaseRecord();
    }

    public void writeAudioData(RealMediaHeader mediaHeader, byte[] data, int dataLen, boolean timeUsec) {
        if (!isRecordPrepare) {
            return;
        }
        // With timeUsec, tv_msec is added to tv_sec*1000 unchanged; otherwise it is divided by
        // 1000 first, so tv_sec 5 and tv_msec 250000 give 5250.
        if (timeUsec) {
            long tv_usec = mediaHeader.tv_msec;
            curAudiotime = (mediaHeader.tv_sec * 1000L) + tv_usec;
        } else {
            long tv_usec = mediaHeader.tv_msec / 1000L;
            curAudiotime = (mediaHeader.tv_sec * 1000L) + tv_usec;
        }
        // The first audio frame gets 90000; each later one adds 90 per elapsed millisecond, so
        // frames 20 ms apart step by 1800. The (int) cast applies to the difference before the
        // multiplication.
        if (lastAudioTime == 0) {
            showAudioTime = 90000;
        } else {
            showAudioTime += (int) (curAudiotime - lastAudioTime) * 90;
        }
        // With timeUsec the header gets tv_msec*1000 instead of tv_msec; codec id 138 maps to type
        // 1, and any other audio codec maps to 2.
        if (timeUsec) {
            if (138 == mediaHeader.codec_id) {
                //如果msec单位为微秒，这里解析后的头里面的tv_msec为usec
                audioFrameHead = FfmpegIF.P2PtoP6SHead(mediaHeader.frameno, mediaHeader.frametype, 1, showAudioTime,
                        mediaHeader.tv_sec, mediaHeader.tv_msec * 1000, mediaHeader.resevered[0], mediaHeader.media_length);
            } else {
                //如果msec单位为微秒，这里解析后的头里面的tv_msec为usec
                audioFrameHead = FfmpegIF.P2PtoP6SHead(mediaHeader.frameno, mediaHeader.frametype, 2, showAudioTime,
                        mediaHeader.tv_sec, mediaHeader.tv_msec * 1000, mediaHeader.resevered[0], mediaHeader.media_length);
            }
        } else {
            if (138 == mediaHeader.codec_id) {
                audioFrameHead = FfmpegIF.P2PtoP6SHead(mediaHeader.frameno, mediaHeader.frametype, 1, showAudioTime,
                        mediaHeader.tv_sec, mediaHeader.tv_msec, mediaHeader.resevered[0], mediaHeader.media_length);
            } else {
                audioFrameHead = FfmpegIF.P2PtoP6SHead(mediaHeader.frameno, mediaHeader.frametype, 2, showAudioTime,
                        mediaHeader.tv_sec, mediaHeader.tv_msec, mediaHeader.resevered[0], mediaHeader.media_length);
            }
        }

        // Stored before the null check, so the next delta is measured from this frame even when no
        // header was built.
        lastAudioTime = curAudiotime;
        // Header first, then payload, so each entry in the file is 28 header bytes followed by
        // dataLen payload bytes.
        if (null != audioFrameHead) {
            // the converted frame header is 28 bytes long
            EasyCamRecordUtil.easyCamSaveRecord(recordOutput, audioFrameHead, 0, 28);
            EasyCamRecordUtil.easyCamSaveRecord(recordOutput, data, 0, dataLen);
        }

    }

    public void writeVideoData(RealMediaHeader mediaHeader, byte[] data, int dataLen, boolean timeUsec) {
        if (!isRecordPrepare) {
            // Only a type-1 frame can open the file, so the recording begins at such a frame;
            // video and audio frames that arrive earlier are dropped.
            if (mediaHeader.frametype == 1) {
                if (!TextUtils.isEmpty(recordFileName)) {
                    isRecordPrepare = true;
                    recordOutput = EasyCamRecordUtil.easyCamRecordPrepare(recordFileName);
                }
            }
        }
        if (isRecordPrepare) {
            if (timeUsec) {
                long tv_usec = mediaHeader.tv_msec;
                curVideotime = (mediaHeader.tv_sec * 1000L) + tv_usec;
            } else {
                long tv_usec = mediaHeader.tv_msec / 1000L;
                curVideotime = (mediaHeader.tv_sec * 1000L) + tv_usec;
            }

            // Same display-time rule as for audio: 90000 on the first frame, then 90 per
            // millisecond, e.g. 40 ms apart adds 3600.
            if (lastVideoTime == 0) {
                showVideoTime = 90000;
            } else {
                showVideoTime += (int) (curVideotime - lastVideoTime) * 90;
            }
            // Codec 0x4e maps to type 0 and 0x50 to type 4; only these two ids build a new header
            // for the current frame.
            if (mediaHeader.codec_id == 0x4e) {
                if (timeUsec) {
                    //如果msec单位为微秒，这里解析后的头里面的tv_msec为usec
                    videoFrameHead = FfmpegIF.P2PtoP6SHead(mediaHeader.frameno, mediaHeader.frametype, 0, showVideoTime,
                            mediaHeader.tv_sec, mediaHeader.tv_msec * 1000, mediaHeader.resevered[0], mediaHeader.media_length);
                } else {
                    LogUtilsCore.i("core_", "recording frameno:" + mediaHeader.frameno
                            + " frameType:" + mediaHeader.frametype + " showVideoTime:" +
                            showVideoTime + " tv_sec:" + mediaHeader.tv_sec + " tv_msec:" + mediaHeader.tv_msec);
                    videoFrameHead = FfmpegIF.P2PtoP6SHead(mediaHeader.frameno, mediaHeader.frametype, 0, showVideoTime,
                            mediaHeader.tv_sec, mediaHeader.tv_msec, mediaHeader.resevered[0], mediaHeader.media_length);
                }
            } else if (mediaHeader.codec_id == 0x50) {
                if (timeUsec) {
                    //如果msec单位为微秒，这里解析后的头里面的tv_msec为usec
                    videoFrameHead = FfmpegIF.P2PtoP6SHead(mediaHeader.frameno, mediaHeader.frametype, 4, showVideoTime,
                            mediaHeader.tv_sec, mediaHeader.tv_msec * 1000, mediaHeader.resevered[0], mediaHeader.media_length);
                } else {
                    LogUtilsCore.i("core_", "recording frameno:" + mediaHeader.frameno
                            + " frameType:" + mediaHeader.frametype + " showVideoTime:" +
                            showVideoTime + " tv_sec:" + mediaHeader.tv_sec + " tv_msec:" + mediaHeader.tv_msec);
                    videoFrameHead = FfmpegIF.P2PtoP6SHead(mediaHeader.frameno, mediaHeader.frametype, 4, showVideoTime,
                            mediaHeader.tv_sec, mediaHeader.tv_msec, mediaHeader.resevered[0], mediaHeader.media_length);
                }
            }

            lastVideoTime = curVideotime;
            if (null != videoFrameHead) {
                // the converted frame header is 28 bytes long
                EasyCamRecordUtil.easyCamSaveRecord(recordOutput, videoFrameHead, 0, 28);
                EasyCamRecordUtil.easyCamSaveRecord(recordOutput, data, 0, dataLen);
            }
        }
    }

    public String getRecordFileName() {
        return recordFileName;
    }

    /**
     * Takes effect at the next type-1 video frame, and only while no recording is open.
     */
    public void setRecordFileName(String recordFileName) {
        this.recordFileName = recordFileName;
    }



}
