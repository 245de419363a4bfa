/*
 * Decodes, paces, plays and records a stream of audio and video frames that callers push in one at
 * a time. readStream wraps each frame in a RealMediaHeader and queues it on a FIFODecode thread
 * for the current device key. That thread paces video frames by their timestamps and decodes them,
 * 78 through FfmpegIF and 0x0050 through HWH265_APIs, into a reused YUV buffer that it hands to
 * IAVListener objects. Type-8 audio frames move to the shared m_fifoAudio queue, which
 * ThreadPlayAudio drains into an AudioTrack. Recording writes a 28-byte header plus the payload
 * for each frame, starting at a keyframe, and stopping converts the file to MP4 through
 * Mp4V2Converter. startPlayback must run before the first readStream, because it seeds the slot
 * counter that addLocation reads.
 */
package com.welteren.gcd10000.core.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.core.Mp4V2Converter;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnTsConvert;
import com.welteren.gcd10000.core.P2PInterface.OnTsParseListener;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.TsNode;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.EasyCamRecordUtil;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TsPlayManager 视频流管理
 *
 */
public class TsPlayManager {

	public static final String TAG = "TsPlayManager";
	public static final int MIN_CACHE_SIZE = 120;
	/**
	 * Queue depth at which FIFODecode.run asks tsListener to stop parsing (enableParse(false));
	 * below it, every loop pass re-enables parsing.
	 */
	public static final int MAX_CACHE_SIZE = 600;
	/**
	 * Capacity passed to each FIFODecode's video queue when readStream creates the decoder.
	 */
	public static final int MAX_FIFO_SIZE = 800;
	/**
	 * Lazily created by getInstance; all playback, recording and conversion state below lives on
	 * this one instance.
	 */
	private static TsPlayManager obsManager = null;
	private TsReaderThread mTsReaderThread;
	private Set<Integer> mp4ConvertIndexSet;

	private TsPlayManager() {
	}

	/**
	 * One thread per device key that drains m_fifoVideo, writes frames to the recording while
	 * isRecording is set, decodes and paces video, and forwards audio nodes to the outer
	 * m_fifoAudio.
	 */
	public class FIFODecode extends Thread {

		private final static byte position = 0;
		private final static int fps = 0;
		/**
		 * While true, P-frames (type 2) are dropped until the first keyframe (type 1) arrives;
		 * playbackSeek sets it back to true after clearing the queue.
		 */
		public boolean isFirstLoad = true;
		/**
		 * Loop condition of run(); open() sets it in the constructor and close() clears it, after
		 * which run releases the H.265 decoder and the queue.
		 */
		public boolean isRunning = false;
		/**
		 * Tracks whether tsListener was last told onLoding(true), so the callback fires only when
		 * the queue switches between empty and non-empty.
		 */
		public boolean isLoading = false;
		/** H265 用到的成员变量 ------------------------------ */
		private int m_width = 0; // 视频的宽度
		private int m_height = 0;// 视频的高度
		/**
		 * Filled by the native decode calls; indexes 0 and 1 are read back as the decoded width
		 * and height.
		 */
		private int[] arrDataSize = new int[4]; // 解码输出的宽高
		private int out_datasSize;
		/**
		 * Decoded YUV output, sized width*height*3/2 and reallocated only when that size changes,
		 * so frames of the same size reuse one array.
		 */
		private byte[] out_datas = new byte[0];// 解码后数据
		/**
		 * Set when a decode returns <= 0; until it is cleared, non-keyframes are skipped so
		 * decoding restarts from an I-frame.
		 */
		private boolean isDecodeFail = false;
		private int nFrameSize;
		private long m_beginTick = 0L;
		private long m_endTick = 0L;
		private int nTimeUsed; // 解码本帧耗时
		/**
		 * Part of the pacing state: m_nReSleepTime is the sleep actually taken after the last
		 * frame and is subtracted from the next measured decode time.
		 */
		private int m_nReSleepTime = 0;
		private int m_nRemainTime = 0; // 上一帧播放剩余的时间，本帧需要减去这一部分时间
		private int m_nSleepTime = 0; // 本帧需要播放的时间
		private long currentFrameTime = 0L; // 当前帧的相对时间
		private long lastFrameTime = 0L; // 记时用，上帧时间（0：未开始，其它：有效时间戳）
		private int m_nLastFrameNo = 0;
		// end H265 用到的成员变量 ------------------------------

		// begin h.264 和 h.265分别用到的变量
		private int[] dataSize = new int[2];
		private int retH265;

		private int retH264 = -1;
		// end h.264 和 h.265分别用到的变量
		private int[] spsTmpByte = new int[3];
		private IAVListener listener;
		// 帧类型
		private int frametype;
		// SPS 偏移
		private Integer nsps_buf_offset = new Integer(0);
		// SPS 长度
		private Integer sps_len = new Integer(0);
		// 编码类型
		private Integer codecType = new Integer(0);
		// 位置
		private int m_location;
		private String did;
		private int channel;
		// key,形如deviceId_channel
		private String key;
		/**
		 * Second listener key, did + "_10000"; updateAllDate also notifies any listener registered
		 * under it.
		 */
		private String m_default_one;
		private String m_stringLocation;
		/**
		 * Video queue fed by readStream via addLast and drained by run(); it is set to null in
		 * releaseResource once the thread ends.
		 */
		private FIFOVideoByObs m_fifoVideo;
		private long m_curTimeMillis;
		private long m_lastTimeMillis;// 用于每秒更新一次码率
		/**
		 * Bytes counted in the current one-second window for the bitrate in codeRate.
		 */
		private long m_dataSizes;
		private long time;
		private int tv_sec;
		private int tv_msec;
		private int codeRate = 0;// default
		/**
		 * 连续解码5次失败，重新初始化一次解码器
		 */
		private int decodeCount = 0;

		/** 录制相关 */
		public byte[] easyFrameHead;
		/**
		 * Millisecond timestamp of the last recorded video frame; zero means no frame yet, so the
		 * next one starts the 90-ticks-per-ms clock at 90000. startRecord resets these four
		 * fields.
		 */
		private int easyLastTimeShow;
		private int easyTimeShow;
		private int easyLastAudioTimeShow;
		private int easyAudioTimeShow;

		/**
		 * Creates the queue and marks the thread running; the decoder slot is not known yet and is
		 * looked up in run().
		 */
		public FIFODecode(String key, String did, int channel, int fifoIfaceSize) {
			m_fifoVideo = new FIFOVideoByObs(fifoIfaceSize);
			this.key = new String(key);
			this.did = new String(did);
			this.channel = channel;
			open();
		}

		/**
		 * ReleaseDecode 方法描述：销毁H265硬解码器
		 */
		private void ReleaseDecode() {
			// A negative slot has no decoder entry to release, so the method only logs.
			if (m_location < 0) {
				Log.e("ReleaseDecode", " key=" + key + " m_location="+ m_location);
				return;
			}
			// -1 in m_nInitH265DecoderMore means no H.265 decoder exists for this slot; the entry
			// is reset only when delete reports 0.
			if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
				int nRt = HWH265_APIs.delete(m_location);
				if (nRt == 0) {
					ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
					Log.e(TAG, "销毁H265解码器：" + key+ "  " + m_location);
				}
			}
		}

		/**
		 * Called only at the end of run(); after this the queue reference is null.
		 */
		public void releaseResource() {
			m_fifoVideo.removeAll();
			m_fifoVideo = null;
			out_datas = null;
		}

		/**
		 * Polls every 50 ms until addLocation has assigned a slot for this key, because the slot
		 * index selects the native decoder instance and its entry in the ConstantsCore arrays.
		 */
		@Override
		public void run() {
			// 等待分配解码位置
			while (m_locationList.get(key) == null) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			m_location = m_locationList.get(key);
			m_stringLocation = String.valueOf(m_location);
			m_default_one = did + "_10000";

			m_lastTimeMillis = System.currentTimeMillis();
			m_dataSizes = 0L;

			// Each pass handles at most one node; exceptions are logged and the loop continues, so
			// one bad frame does not stop the thread.
			while (isRunning) {
				try {
					// 循环读取数据
					if (m_fifoVideo.isEmpty()) {
						Thread.sleep(20L);
						if (!isLoading) {
							isLoading = true;
							if (tsListener != null) {
								tsListener.onLoding(true);
							}
						}
						continue;
					} else {
						if (isLoading) {
							isLoading = false;
							if (tsListener != null) {
								tsListener.onLoding(false);
							}
						}
					}
					// Back-pressure: with 600 or more queued nodes the parser is paused, and it is
					// resumed on the next pass where the queue is smaller.
					if(m_fifoVideo.getSize() >= MAX_CACHE_SIZE){
						if (tsListener != null) {
							tsListener.enableParse(false);
						}
					}else{
						if (tsListener != null) {
							tsListener.enableParse(true);
						}
					}
					// While paused by the user, nodes stay queued and the thread re-checks every
					// 200 ms.
					if (isPlaybackPauseByUser) {
						Thread.sleep(200);
						continue;
					}
					VideoNodeByProtocol node = m_fifoVideo.removeHead();
					// Recording opens its file only on a keyframe, so a saved stream never begins
					// with a P-frame.
					if (isRecording) {
						if(!isRecordPrepare){
							if(1 == node.m_header.frametype){
								isRecordPrepare = true;
								easyCamRecordBuffer = EasyCamRecordUtil.easyCamRecordPrepare(recordFileName);
							}
						}
						if(isRecordPrepare){
							// tv_msec carries the millisecond remainder times 1000 (see
							// readStream), so this rebuilds milliseconds; e.g. tv_sec 5 and
							// tv_msec 250000 give 5250.
							long second = node.m_header.tv_msec / 1000 + node.m_header.tv_sec * 1000L;
							easyFrameHead = null;
							if(78 == node.m_header.codec_id){
								if(easyLastTimeShow == 0){
									easyTimeShow = 90000;
								}else{
									// Advances the record clock by 90 ticks per elapsed
									// millisecond; e.g. easyTimeShow 90000, last 5250, now 5290
									// gives 90000 + 40*90 = 93600.
									easyTimeShow = easyTimeShow + (((int) second) - easyLastTimeShow) * 90;
								}
								easyFrameHead = FfmpegIF.P2PtoP6SHead(node.m_header.frameno, node.m_header.frametype, 0, easyTimeShow, node.m_header.tv_sec, node.m_header.tv_msec, node.m_header.resevered[0], node.nAVDataSize);
								easyLastTimeShow = ((int) second);
							}else if(80 == node.m_header.codec_id){
								if(easyLastTimeShow == 0){
									easyTimeShow = 90000;
								}else{
									easyTimeShow = easyTimeShow + (((int) second) - easyLastTimeShow) * 90;
								}
								easyFrameHead = FfmpegIF.P2PtoP6SHead(node.m_header.frameno, node.m_header.frametype, 4, easyTimeShow, node.m_header.tv_sec, node.m_header.tv_msec, node.m_header.resevered[0], node.nAVDataSize);
								easyLastTimeShow = ((int) second);
							}else if(140 == node.m_header.codec_id){
								if(easyLastAudioTimeShow == 0){
									easyAudioTimeShow = 90000;
								}else{
									easyAudioTimeShow = easyAudioTimeShow + (((int) second) - easyLastAudioTimeShow) * 90;
								}
								easyFrameHead = FfmpegIF.P2PtoP6SHead(node.m_header.frameno, node.m_header.frametype, 9, easyAudioTimeShow, node.m_header.tv_sec, node.m_header.tv_msec, node.m_header.resevered[0], node.nAVDataSize);
								easyLastAudioTimeShow = ((int) second);
							}
							// Writes under recordLock and re-checks isRecordPrepare, so a
							// concurrent stopRecord cannot close the buffer between the check and
							// the two writes: the 28-byte header, then the payload.
							if(easyFrameHead != null){
								synchronized (recordLock) {
									if (isRecordPrepare) {
										EasyCamRecordUtil.easyCamSaveRecord(easyCamRecordBuffer, easyFrameHead, 0, 28);
										EasyCamRecordUtil.easyCamSaveRecord(easyCamRecordBuffer, node.pAVData, 0, node.nAVDataSize);
									}
								}
							}
						}
					}

					// Types 1 and 2 are video keyframes and non-keyframes, and 8 is audio; any
					// other type is dropped after the optional recording step.
					int frametype = node.m_header.frametype;
					if (1 == frametype || 2 == frametype) {
						if (isFirstLoad) {
							if (frametype == 1) {
								isFirstLoad = false;
							}else{
								continue;
							}
						}
						doVideoData(node.m_header, node.pAVData, node.nAVDataSize);
					} else if (8 == frametype) {
						m_fifoAudio.addLast(node);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			// Runs only after close() ends the loop; it frees the H.265 decoder slot, while any
			// H.264 decoder for the slot is not released here.
			ReleaseDecode();
			releaseResource();
		}

		/**
		 * 关闭解码
		 */
		public void close() {
			isRunning = false;
		}

		/**
		 * 开启解码
		 */
		public void open() {
			isRunning = true;
		}

		/**
		 * 普通视频数据
		 *
		 * @param pRealMediaHeader
		 *            视频信息头
		 * @param pData
		 *            视频数据
		 * @param datalength
		 *            视频数据长
		 */
		private void doVideoData(RealMediaHeader pRealMediaHeader, byte[] pData, int datalength) {
			tv_sec = pRealMediaHeader.tv_sec;
			tv_msec = pRealMediaHeader.tv_msec;
			// Frame time in ms from the header; e.g. tv_sec 5 and tv_msec 250000 give 5000 + 250 =
			// 5250, which drives the pacing below.
			currentFrameTime = tv_sec * 1000L + tv_msec / 1000L;

			// 每秒更新一次码率
			m_curTimeMillis = System.currentTimeMillis();
			time = m_curTimeMillis - m_lastTimeMillis;
			// Once a second or more has passed, codeRate becomes KB per second; e.g. 256000 bytes
			// over 1000 ms gives 250. The window then restarts, and the frame that closed it is
			// not counted.
			if (time >= 1 * 1000) {
				codeRate = (int) (m_dataSizes * 1000L / 1024L / time);
				// 一次取完后，从新来过
				m_lastTimeMillis = m_curTimeMillis;
				m_dataSizes = 0L;
			} else {
				m_dataSizes = m_dataSizes + (long) datalength;
			}

			int nRt = 0;
			frametype = pRealMediaHeader.frametype;

			LogUtilsCore.w("core_","doVideoData frameNo:"+pRealMediaHeader.frameno + "frameType:"+pRealMediaHeader.frametype+"codec:"+pRealMediaHeader.codec_id);
			// Codec ids other than 78 (H.264) and 0x0050 (H.265) are ignored here.
			switch (pRealMediaHeader.codec_id) {
				// H.264
				case 78:
					// After a failed decode, frames are skipped until the next keyframe.
					if(isDecodeFail){
						if(frametype != 1) {
							break;
						}
					}
					isDecodeFail = false;
					nFrameSize = pRealMediaHeader.media_length;
					if (nFrameSize > 0) {
						try {
							// Only keyframes carry the SPS; spsTmpByte returns offset, length and
							// codec type, and the SPS parse writes width and height into dataSize.
							if (frametype == 1) {
								// jni 调用，返回sps
								nRt = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pData, datalength, spsTmpByte, 78);
								LogUtilsCore.e("core_","getSpsInfoFromFrame ret"+nRt);
								nsps_buf_offset = spsTmpByte[0];
								sps_len = spsTmpByte[1];
								codecType = spsTmpByte[2];
								if (nRt >= 0) {
									// jni 调用，传入sps，sps_len 返回 dataSize
									Arrays.fill(dataSize, 0);
									HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pData, sps_len, dataSize, nsps_buf_offset);
									m_width = dataSize[0];
									m_height = dataSize[1];
								}
								if (lastFrameTime == 0L) {
									m_beginTick = System.currentTimeMillis();
								}
								// 解析不到宽高时使用默认分辨率
								if (m_width <= 0 || m_height <= 0) {
									// If the SPS gave no usable size, 1920x1080 is assumed so that
									// an output buffer can still be allocated.
									m_width = 1920;
									m_height = 1080;
								}
								LogUtilsCore.e("core_","m_width:" + m_width + " m_height:" + m_height);
							}
							if (m_width <= 0 || m_height <= 0) {
								break;
							}
							// 1.5 bytes per pixel for a 4:2:0 YUV frame; e.g. 1920x1080 gives
							// 3110400 bytes.
							out_datasSize = m_width * m_height * 3 / 2;
							if (out_datas.length != out_datasSize) {
								out_datas =new byte[out_datasSize];
							}

							retH264 = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation,out_datas, out_datasSize, pData, nFrameSize,arrDataSize);
							LogUtilsCore.i("core_","retH264:"+retH264);
							// On each failure the frame is dropped; from the fifth consecutive
							// failure on, every further failure releases and re-creates the slot's
							// H.264 decoder until a decode succeeds and resets the count.
							if(retH264 <= 0){
								nFrameSize = 0;
								isDecodeFail = true;
								decodeCount ++;
								if(decodeCount >= 5){
									FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
									ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360, 28);
								}
								break;
							}
							decodeCount = 0;

							// The decoder's reported size wins over the SPS size and sets the
							// buffer size for the next frame.
							if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
								m_width = arrDataSize[0];
								m_height = arrDataSize[1];
							}

							m_endTick = System.currentTimeMillis();
							// The sleep target is the gap between frame timestamps; the first
							// frame, a non-positive gap, or a gap above 1000 ms after the first
							// frame all fall back to 40 ms.
							if (lastFrameTime == 0L) { // 先保存当前帧时间 (SOC时间)，以便与下一帧时间比较。
								m_nSleepTime = 0;
							} else {
								m_nSleepTime = (int) (currentFrameTime - lastFrameTime);
							}
							if (m_nSleepTime <= 0) {
								m_nSleepTime = 40;
							}
							if (lastFrameTime != 0L && m_nSleepTime > 1000) {
								m_nSleepTime = 40;
							}
							// 不连续了
							int nCurrentFrameNo = pRealMediaHeader.getFrameno();
							// A gap in frame numbers, such as after a seek or a dropped frame,
							// cancels both the wait and any carried-over overrun, so playback
							// resumes at once.
							if (nCurrentFrameNo != m_nLastFrameNo + 1) {
								m_nSleepTime = 0;
								m_nRemainTime = 0;
							}
							m_nLastFrameNo = pRealMediaHeader.getFrameno();
							lastFrameTime = currentFrameTime; // 先保存当前帧时间 (SOC时间)，以便与下一帧时间比较。

							// Time spent since the previous frame minus the sleep taken then,
							// which approximates decode and queue time; values over 1000 ms count
							// as 40.
							nTimeUsed = (int) (m_endTick - m_beginTick	- m_nReSleepTime); // 解码本帧耗时
							if (nTimeUsed > 1000) {
								nTimeUsed = 40;
							}
							m_beginTick = System.currentTimeMillis();

							// Sleeps only the remainder; e.g. gap 40, used 15, carry 0 gives a 25
							// ms sleep. With used 55 instead, no sleep happens and 15 ms carries
							// over to shorten the next frame's wait.
							if ((m_nSleepTime) > (nTimeUsed + m_nRemainTime)) {
								m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
								Thread.sleep(m_nReSleepTime);
								LogUtilsCore.w("core_","ts_playback_m_nReSleepTime"	+ m_nReSleepTime + " m_nSleepTime:"	+ m_nSleepTime + " nTimeUsed:"	+ nTimeUsed + " m_nRemainTime:" + m_nRemainTime);
								m_nRemainTime = 0;
							} else {
								m_nRemainTime = nTimeUsed + m_nRemainTime- m_nSleepTime;
								m_nReSleepTime = 0;
								LogUtilsCore.w("core_","ts_playback_m_nRemainTime" + m_nRemainTime + " nTimeUsed:"	+ nTimeUsed	+ " m_nRemainTime:"	+ m_nRemainTime + " m_nSleepTime:"	+ m_nSleepTime);
								if (m_nRemainTime > 1000) {
									m_nRemainTime = 0;
								}
								// 多余的时间，留给下一帧抵消。
							}

							if(tsListener != null){
								tsListener.updateMoreDataAVInfoDate(currentFrameTime);
							}
							// Hands the decoded out_datas buffer (not pData) to the listeners,
							// with 78 as the codec id.
							updateAllDate(did, channel, pData,nFrameSize, frametype, m_width, m_height,0, 78, tv_sec, position,codeRate, out_datas);
						} catch (Exception e) {
							Log.e(TAG, e.toString(), e);
						}
					}
					break;
				// H.265
				case 0x0050:
					// With no H.265 decoder created yet, only a keyframe can create one, so other
					// frames are dropped.
					if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1 && frametype != 1) {
						Log.e(TAG, "clear not I frame data key="+ key + ",framteType="+ frametype);

					} else if (isDecodeFail && frametype != 1) {
						// 上一帧解码失败，期望是i帧
					} else {
						isDecodeFail = false;
						// On a keyframe the decoder is created on first use or re-created when the
						// SPS reports a different size, and its handle is stored in the slot's
						// m_nInitH265DecoderMore entry.
						if (frametype == 1) {
							// jni 调用，返回sps
							HWH265_GetWidth_APIs.getSpsInfoFromFrame(pData, datalength, spsTmpByte,0x0050);
							nsps_buf_offset = spsTmpByte[0];
							sps_len = spsTmpByte[1];
							codecType = spsTmpByte[2];
							// jni 调用，传入sps，sps_len 返回 dataSize
							Arrays.fill(dataSize, 0);
							HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pData, sps_len, dataSize,nsps_buf_offset);
							if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
								int nLoc = HWH265_APIs.createWithChannel(m_location, dataSize[0],dataSize[1]);
								ConstantsCore.m_nInitH265DecoderMore[m_location] = nLoc;

								m_width = dataSize[0];
								m_height = dataSize[1];
							} else if (dataSize[0] != m_width || dataSize[1] != m_height) {
								// 分辨率变化，重建解码器
								HWH265_APIs.delete(m_location);
								ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;

								int nLoc = HWH265_APIs.createWithChannel(m_location, dataSize[0],dataSize[1]);
								ConstantsCore.m_nInitH265DecoderMore[m_location] = nLoc;

								m_width = dataSize[0];
								m_height = dataSize[1];
							}
							if (lastFrameTime == 0L) {
								m_beginTick = System.currentTimeMillis();
							}
							LogUtilsCore.e("core_","m_width:" + m_width + " m_height:" + m_height);
						}

						// The loop body runs at most once: it either breaks or sets nFrameSizeH265
						// to 0 at the end.
						nFrameSizeH265 = pRealMediaHeader.media_length;
						while (nFrameSizeH265 > 0) {
							try {
								if (m_width <= 0 || m_height <= 0) {
									break;
								}
								out_datasSize = m_width * m_height * 3 / 2;
								if (out_datas.length != out_datasSize) {
									out_datas = new byte[out_datasSize];
								}
								// Decodes the whole access unit into out_datas; a result <= 0
								// marks the failure, and the next keyframe is awaited.
								retH265 = HWH265_APIs.decodeAU(m_location, pData, nFrameSizeH265, out_datas, out_datasSize,arrDataSize);
								LogUtilsCore.i("core_","HWH265_APIs retH265:"+retH265);
								if (retH265 <= 0) {
									nFrameSizeH265 = 0;
									Log.e("test_decode", "retH265 no decode data");
									isDecodeFail = true;
									break;
								}

								// The decoded size replaces the stored one only when the decoder
								// reports a positive width.
								if (arrDataSize[0] > 0&& (m_width != arrDataSize[0] ||m_height != arrDataSize[1])) {
									m_width = arrDataSize[0];
									m_height = arrDataSize[1];
									Log.e(TAG, "bmp width and height,change w"+ arrDataSize[0] + " h:"+ arrDataSize[1]);
								}

								m_endTick = System.currentTimeMillis();
								if (lastFrameTime == 0L) { // 先保存当前帧时间
									// (SOC时间)，以便与下一帧时间比较。
									m_nSleepTime = 0;
								} else {
									m_nSleepTime = (int) (currentFrameTime - lastFrameTime);
								}
								if (m_nSleepTime <= 0) {
									m_nSleepTime = 40;
								}
								if (lastFrameTime != 0L && m_nSleepTime > 1000) {
									m_nSleepTime = 40;
								}

								// 不连续了
								int nCurrentFrameNo = pRealMediaHeader.getFrameno();
								if (nCurrentFrameNo != m_nLastFrameNo + 1) {
									m_nSleepTime = 0;
									m_nRemainTime = 0;
								}
								m_nLastFrameNo = pRealMediaHeader.getFrameno();
								lastFrameTime = currentFrameTime; // 先保存当前帧时间
								// (SOC时间)，以便与下一帧时间比较。

								nTimeUsed = (int) (m_endTick - m_beginTick- m_nReSleepTime); // 解码本帧耗时
								if (nTimeUsed > 1000) {
									nTimeUsed = 40;
								}
								// Unlike the H.264 branch, the next measurement starts at
								// m_endTick, so the time spent sleeping is removed only through
								// m_nReSleepTime.
								m_beginTick = m_endTick;
								if ((m_nSleepTime) > (nTimeUsed + m_nRemainTime)) {
									m_nReSleepTime = m_nSleepTime - nTimeUsed- m_nRemainTime;
									Thread.sleep(m_nReSleepTime);
									LogUtilsCore.w("core_","obs sleepTime:" + m_nReSleepTime);
									m_nRemainTime = 0;
								} else {
									m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
									m_nReSleepTime = 0;
									if (m_nRemainTime > 1000) {
										m_nRemainTime = 0;
									}
									// 多余的时间，留给下一帧抵消。
								}

								if (tsListener != null) {
									tsListener.updateMoreDataAVInfoDate(currentFrameTime);
								}
								updateAllDate(did, channel, pData,nFrameSizeH265, frametype, m_width, m_height,0, 80, tv_sec, position,codeRate, out_datas);

							} catch (Exception e) {
								Log.e(TAG, e.toString(), e);
							}
							nFrameSizeH265 = 0;
						}
					}
					break;
				default:
					break;
			}
		}

		private int nFrameSizeH265;

		/**
		 * Notifies the listener for this key and the one for did_10000; both receive mNV21, the
		 * decoded buffer that the next frame of the same size overwrites.
		 */
		public void updateAllDate(String devId, int nChn,byte[] yuv, int yuvLen, int frameNum,int nWidth, int nHeight, int ret, int enCodeType,int timestamp, byte index, int codeRate,byte[] mNV21) {
			listener = avListeners.get(key);
			if(listener != null){
				listener.updateMoreDataAVInfoDate(devId, nChn, timestamp,index);
				listener.updateMoreYUVFrame(devId, nChn, mNV21, nWidth,nHeight, codeRate,key);
			}

			listener = avListeners.get(m_default_one);
			if(listener != null){
				listener.updateMoreDataAVInfoDate(devId, nChn, timestamp,index);
				listener.updateMoreYUVFrame(devId, nChn, mNV21, nWidth,nHeight, codeRate,key);
			}

		}
	}

	/**
	 * Device key to decoder slot 0–15; a slot value appears at most once because addLocation skips
	 * values already present.
	 */
	public ConcurrentHashMap<String, Integer> m_locationList = new ConcurrentHashMap<String, Integer>(16);
	/**
	 * Holds only "location", the slot where the next search starts; startPlayback sets it to 0.
	 */
	public ConcurrentHashMap<String, Integer> m_locations = new ConcurrentHashMap<String, Integer>(4);
	/**
	 * Device key to its running FIFODecode; readStream creates entries and deleteLocation closes
	 * and removes them.
	 */
	public ConcurrentHashMap<String, FIFODecode> m_fifoMap = new ConcurrentHashMap<String, FIFODecode>(16);
	private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();

	/**
	 * Also makes the key current for readStream (tsPlaybackKey) and resets obsChannel to "0". It
	 * scans at most 16 slots from the stored start, wrapping with %16; e.g. start 3 with slots 3
	 * and 4 taken gives slot 5 and start 6. If all 16 are taken, the key gets no slot.
	 */
	private synchronized void addLocation(String did, String channel) {
		String strKey = did + "_" + channel;
		tsPlaybackKey = strKey;
		obsChannel = "0";
		if (!m_locationList.containsKey(strKey)) {
			// Unboxing this value requires startPlayback to have stored "location" first.
			int loc = m_locations.get("location");
			for (int i = loc; i < loc + 16; i++) {
				if (!m_locationList.containsValue(i % 16)) {
					m_locationList.put(strKey, i % 16);
					m_locations.put("location", i % 16 + 1);
					break;
				}
			}
		}
	}

	/**
	 * Frees the slot and stops the key's decoder; the thread finishes its current pass, then
	 * releases its decoder and queue by itself.
	 */
	private synchronized void deleteLocation(String did, String channel) {
		String strKey = did + "_" + channel;
		if (m_locationList.containsKey(strKey)) {
			m_locationList.remove(strKey);
		}
		if (m_fifoMap.containsKey(strKey)) {
			FIFODecode m_decode = m_fifoMap.get(strKey);
			m_decode.close();
			m_fifoMap.remove(strKey);
		}
	}

	public static TsPlayManager getInstance() {
		if (obsManager == null) {
			obsManager = new TsPlayManager();
		}
		return obsManager;
	}

	/**
	 * Receives loading, parse-throttling and frame-time callbacks from FIFODecode.
	 */
	private OnTsParseListener tsListener ;
	/** 暂停播放*/
	private boolean isPlaybackPauseByUser = false;
	/**
	 * Stores the listener when the key is new, or replaces the current one when this listener is
	 * not registered under any key; the same listener registered under another key leaves the
	 * existing entry unchanged.
	 */
	public void regAVListener(String did, int channel, IAVListener listener) {
		String key = did + "_" + channel;
		if (!avListeners.containsKey(key)) {
			avListeners.put(key, listener);
		} else if(!avListeners.containsValue(listener)){
			avListeners.put(key, listener);
		}
	}

	public void unregAVListener() {
		if (avListeners != null) {
			avListeners.clear();
		}
	}

	/** 播放相关数据 */
	private String tsPlaybackKey = "";
	/**
	 * Channel put into every RealMediaHeader and used for decoder creation; addLocation sets it to
	 * "0".
	 */
	private String obsChannel = "0" ;
	/** 录制相关 */
	private boolean isRecording  = false;
	/**
	 * Target of startRecord; FIFODecode opens it at the next keyframe and convertPrv2Mp4 converts
	 * it after stopRecord.
	 */
	private String recordFileName = "";
	/**
	 * Open record writer between the keyframe that sets isRecordPrepare and easyCamStopRecord.
	 */
	private BufferedOutputStream easyCamRecordBuffer ;
	private BufferedOutputStream bufferedOutputStream;
	/**
	 * Serialises the FIFODecode frame writes with stopRecord closing the writer.
	 */
	private final Object recordLock = new Object();
	/**
	 * True from the first recorded keyframe until the writer is closed; frames before it are not
	 * saved.
	 */
	public boolean isRecordPrepare = false;
	private boolean audioThreadRun = false;
	private ThreadPlayAudio audioThread = null;
	private boolean audioTrackInit = false;
	private AudioTrack audioTrack = null;
	private OnMp4ConvertOver mp4OverListener;
	/**
	 * Audio nodes from FIFODecode, drained by ThreadPlayAudio and cleared on seek, stop and
	 * restart.
	 */
	private FIFOVideoByObs m_fifoAudio = new FIFOVideoByObs(10);


	/**
	 * Record-clock state for readStreamByRecord, kept separately from each FIFODecode's own copy
	 * and reset by startRecordConvert.
	 */
	public byte[] easyFrameHead ;
	private int easyLastTimeShow ;
	private int easyTimeShow ;
	private int easyLastAudioTimeShow ;
	private int easyAudioTimeShow ;

	private String tsCloudRecordPath;
	private OnTsConvert convertListener;

	/** 播放时对音频的控制 */
	public boolean audioPlayControl = false;
	/**
	 * stopPlayback clears it; while it is false readStream creates no new decoder thread and drops
	 * frames for keys without one.
	 */
	public boolean enableDecodeThread = true;
	
	/**
	 * Sample rate for the AudioTrack and the MP4 audio track; readStream updates it for 8000 or
	 * 16000 only.
	 */
	private int mSampleRate = 8000;

	/**
	 * Starts a player only when none exists; a running player keeps its rate until
	 * restartAudioPlayBySample replaces it.
	 */
	private void initAudioThread(int sample) {
		if (audioThread == null) {
			mSampleRate = sample;
			audioThreadRun = true;
			audioThread = new ThreadPlayAudio();
			DevicesManage.getInstance().cachedThreadPool.execute(audioThread);
		}
	}

	/**
	 * Replacing audioThread makes the old thread's loop condition (audioThread == this) false, so
	 * it exits while the new one starts with an empty queue.
	 */
	private void restartAudioPlayBySample(){
		if (audioThread != null) {
			audioThreadRun = false;
			audioThread = null;
			m_fifoAudio.removeAll();
			audioThreadRun = true;
			audioThread = new ThreadPlayAudio();
			DevicesManage.getInstance().cachedThreadPool.execute(audioThread);
		}
	}

	/**
	 * Runnable that drains m_fifoAudio, opens the AudioTrack on the first playable node, and
	 * writes decoded PCM to it.
	 */
	public class ThreadPlayAudio implements Runnable {

		/**
		 * pRaw holds eight 640-byte decoded chunks before it must be written to the AudioTrack.
		 */
		public static final int MAX_AUDIOBUF = 5120;
		public static final int ADPCM_DECODE_BYTE_SIZE = 640;// 解码数据 640
		public static final int ADPCM_ENCODE_BYTE_SIZE = 320;// 编码数据 320

		public byte[] pRaw = new byte[MAX_AUDIOBUF];
		public byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
		private byte[] reAudioData = new byte[1];
		private int[] pOutLen = new int[1];
		private int nSize;
		private int rlength = 0;

		private long lastFrameTime = 0L;
		private long lastAudioPlayTime = 0L;
		private long remainTime = 0L;
		private long timeUsed = 0L;
		private long sleepTime = 0L;
		// 上一帧的帧号
		private int lastFrameNo = 0;
		public ArrayList<byte[]> outList = new ArrayList<byte[]>();
		private int size;

		/**
		 * 音频播放器
		 *
		 * @param codec
		 *            音频编码
		 * @param data
		 *            音频数据
		 * @param datalength
		 *            音频数据长
		 */
		private void doAudioPlayer(int codec,byte[] data,int datalength) {
			// Only codec ids 0x89, 0x8a and 0x8c are played; any other audio codec is silently
			// skipped.
			switch (codec) {
				case 0x89:
				case 0x8a:
					{
						int audioLen = data.length;
						LogUtilsCore.i("core_","nAudioDataSize:"+audioLen);
						int i = 0;
						nSize = 0;
						Arrays.fill(pOutLen, 0);
						// Input is taken in whole 320-byte chunks and each decodes to 640 bytes;
						// e.g. 960 bytes gives 3 chunks, written as one 1920-byte block. Trailing
						// bytes under 320 are not played.
						int count = audioLen / ADPCM_ENCODE_BYTE_SIZE;
						for (i = 0; i < count; i++) {
							// Each chunk is first moved to the start of data, because the decode
							// calls read from offset 0.
							System.arraycopy(data,i * ADPCM_ENCODE_BYTE_SIZE, data, 0, ADPCM_ENCODE_BYTE_SIZE);
							if (0x8a == codec) {
								AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen,data,ADPCM_ENCODE_BYTE_SIZE);
							} else if (0x89 == codec) {
								AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen,data,ADPCM_ENCODE_BYTE_SIZE);
							}
							// Flushes pRaw before a chunk would overflow it; with 5120 bytes that
							// happens after every 8 chunks.
							if (nSize + ADPCM_DECODE_BYTE_SIZE > pRaw.length) {
								audioTrack.write(pRaw, 0, nSize);
								nSize = 0;
							}
							System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
							nSize += ADPCM_DECODE_BYTE_SIZE;
						}
						audioTrack.write(pRaw, 0, nSize);
					}
					break;
				// PCM 编码
				case 0x8c:
					{
						// Raw PCM is copied in pieces of at most 5120 bytes; e.g. 12000 bytes are
						// written as 5120, 5120 and 1760.
						int pcmLen = Math.min(datalength, data.length);
						for (int off = 0; off < pcmLen; off += pRaw.length) {
							int n = Math.min(pRaw.length, pcmLen - off);
							System.arraycopy(data, off, pRaw, 0, n);
							audioTrack.write(pRaw, 0, n);
						}
					}
					break;
			}
		}

		private byte[] handlerAudioData(byte[] pData, int len) {
			if (len > ADPCM_ENCODE_BYTE_SIZE) {
				outList.clear();
				rlength = 0;
				while (rlength < len) {
					byte[] newOutPut = new byte[ADPCM_ENCODE_BYTE_SIZE];
					System.arraycopy(pData, rlength, newOutPut, 0,
							ADPCM_ENCODE_BYTE_SIZE);
					outList.add(newOutPut);
					// 每段数据后跳过 28 字节
					rlength += ADPCM_ENCODE_BYTE_SIZE + 28;
				}
				size = outList.size();
				byte[] newOutPut = new byte[ADPCM_ENCODE_BYTE_SIZE * size];
				int m = 0;
				for (byte[] b : outList) {
					System.arraycopy(b, 0, newOutPut, m * ADPCM_ENCODE_BYTE_SIZE,
							ADPCM_ENCODE_BYTE_SIZE);
					m++;
				}
				return newOutPut;
			}
			return pData;
		}

		/**
		 * 初始化时间属性
		 */
		public void initRateCtr() {
			lastFrameTime = 0L;
			lastAudioPlayTime = 0L;
			remainTime = 0L;
			timeUsed = 0L;
			lastFrameNo = 0;
			sleepTime = 0L;
		}

		@Override
		public void run() {

			m_fifoAudio.removeAll();
			LogUtilsCore.i("core_","ThreadPlayAudio is run");
			boolean isFirst = true;
			// 空闲数据数据休眠次数
			int countSleep = 0;
			// The loop ends when releasePlayback clears the flag or when a restart installs
			// another thread.
			while (audioThreadRun && audioThread == this) {
				try {
					if (m_fifoAudio.isEmpty()) {
						// Idle back-off: the first 101 empty polls wait 5 ms each and later ones
						// wait a second; the count resets once a node is taken.
						if (countSleep > 100) {
							Thread.sleep(1000);
						} else {
							countSleep += 1;
							Thread.sleep(5);
						}
						continue;
					}
					if (isPlaybackPauseByUser) {
						continue;
					}
					LogUtilsCore.i("core_","audio size:"+m_fifoAudio.getSize());

					VideoNodeByProtocol node = m_fifoAudio.removeHead();
					countSleep = 0;
					if (node == null) {
						continue;
					}
					// With audio output switched off, nodes are still removed and discarded, so
					// the queue does not fill.
					if (!audioPlayControl) {
						continue;
					}
					// The device is opened lazily with the current mSampleRate, mono and 16-bit;
					// if that fails, the node is dropped and the next one tries again.
					if (isFirst) {
						if (initAudioDev(mSampleRate, 0, 1)) {
							audioTrack.play();
							isFirst = false;
						} else {
							continue;
						}
					}
					int dataSize = node.nAVDataSize;
					if (reAudioData.length != dataSize) {
						reAudioData = new byte[dataSize];
					}
					// The node's own array is played, so the length passed is nAVDataSize rather
					// than the array size.
					reAudioData = node.pAVData;
					doAudioPlayer(node.m_header.codec_id, reAudioData,dataSize);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The device is released only when releasePlayback cleared audioThread; a thread
			// superseded by a restart leaves it alone.
			if (audioThread == null) {
				deinitAudioDev();
			}
			Log.e(TAG, "---ThreadPlayAudio is exit.");
		}
	}

	/**
	 * initAudioDev 方法描述：初始化音频
	 */
	public synchronized boolean initAudioDev(int frequency, int userSdk,
			int channels) {
		// Returns true only when it creates the track; once it is initialised, calls return false
		// until deinitAudioDev runs.
		if (!audioTrackInit) {
			LogUtilsCore.e("core_","initAudioDev start");
			// userSdk == 1 selects stereo and channels == 1 selects 16-bit samples, so the
			// argument named channels picks the sample format, not the channel count.
			int inChannel = 0;
			int inSampFmt = 0;
			int minBufSize = 0;
			inChannel = (userSdk == 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO
					: AudioFormat.CHANNEL_CONFIGURATION_MONO;
			inSampFmt = (channels == 1) ? AudioFormat.ENCODING_PCM_16BIT
					: AudioFormat.ENCODING_PCM_8BIT;

			minBufSize = AudioTrack.getMinBufferSize(frequency, inChannel,
					inSampFmt);

			// getMinBufferSize reports unsupported parameters through these error codes, and no
			// track is created then.
			if (minBufSize == AudioTrack.ERROR
					|| minBufSize == AudioTrack.ERROR_BAD_VALUE) {
				return false;
			}
			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,frequency, inChannel, inSampFmt, minBufSize,AudioTrack.MODE_STREAM);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
			audioTrack.play();
			audioTrackInit = true;
			LogUtilsCore.e("core_","initAudioDev stop");
			return true;
		}
		return false;
	}

	/**
	 * deinitAudioDev 方法描述：销毁音频
	 *
	 * @return void
	 */
	public synchronized void deinitAudioDev() {
		// Stops and releases the track once, then allows initAudioDev to create a new one.
		if (audioTrackInit) {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
			audioTrackInit = false;
		}
	}

	/**
	 * Entry for live playback frames: registers the key, starts or restarts audio for 8000 or
	 * 16000 Hz, and queues frames of types 1, 2 and 8 on the key's decoder.
	 */
	public void readStream(byte[] data, int length, String devId, int channel,long seconds, long msec, int frameNo, int frameType,
			int codeType, int sampleRate) {
		/** 首先，播放功能需要一个改变播放设备号与播放窗口的过程 */
		addLocation(devId, "0");
		// Splits the millisecond time into seconds and the remainder times 1000; e.g. seconds 5000
		// and msec 250 sum to 5250, giving seconds1 5 and mSec 250000.
		int seconds1 = (int) ((seconds + msec) / 1000);
		int mSec = (int) ((seconds + msec) - seconds1 * 1000L) * 1000;
		// initAudioThread already sets mSampleRate when it creates the thread, so the restart
		// below happens only when an existing player runs at another rate.
		if (8000 == sampleRate || 16000 == sampleRate) {
			initAudioThread(sampleRate);
			if (sampleRate != mSampleRate) {
				LogUtilsCore.i("core_","audio sample:"+sampleRate);
				mSampleRate =  sampleRate ;
				restartAudioPlayBySample();
			}
		}
		RealMediaHeader header = new RealMediaHeader(frameType, frameNo,Integer.parseInt(obsChannel), codeType, seconds1, mSec,length);
		// 1，是视频关键帧	2，是视频非关键帧  8，是音频
		if (1 == frameType || 2 == frameType || 8 == frameType) {
			// Uses tsPlaybackKey, which addLocation just set, so frames always go to the key built
			// from devId and channel "0".
			FIFODecode mFIFODecode = m_fifoMap.get(tsPlaybackKey);
			if (mFIFODecode == null && enableDecodeThread) {
				mFIFODecode = new FIFODecode(tsPlaybackKey, devId,
						Integer.parseInt(obsChannel), MAX_FIFO_SIZE);
				m_fifoMap.put(tsPlaybackKey, mFIFODecode);
				mFIFODecode.start();
			}
			// Zero-length frames are not queued.
			if (length > 0 &&  mFIFODecode != null) {
				VideoNodeByProtocol vNode = new VideoNodeByProtocol(header, data, length, 1);
				mFIFODecode.m_fifoVideo.addLast(vNode);
			}
		}
	}

	/**
	 * Both worker threads keep their queues while paused: video waits in 200 ms steps and audio
	 * keeps polling.
	 */
	public void playbackPause(boolean pauseByUser) {
		isPlaybackPauseByUser = pauseByUser;
	}

	/**
	 * Must precede readStream: it seeds the slot search at 0 and clears pause and recording state
	 * from a previous session.
	 */
	public void startPlayback() {
		m_locations.put("location", 0);
		isPlaybackPauseByUser = false ;
		isRecording = false;
		isRecordPrepare = false ;
	}

	/**
	 * Stops the decoder for the key and drops queued audio; new decoder threads stay disabled
	 * while enableDecodeThread is false.
	 */
	public void stopPlayback(String did, String channel) {
		enableDecodeThread = false;
		deleteLocation(did, channel);
		m_fifoAudio.removeAll();
	}

	/**
	 * Drops all queued video and audio and makes the decoder wait for a keyframe, so no frames
	 * from before the seek are shown.
	 */
	public void playbackSeek() {
		FIFODecode mFIFODecode  = m_fifoMap.get(tsPlaybackKey);
		if(mFIFODecode != null){
			mFIFODecode.m_fifoVideo.removeAll();
			mFIFODecode.isFirstLoad = true;
		}
		m_fifoAudio.removeAll();
	}

	private int videoFrameNo;
	private int audioFrameNo;
	
	/**
	 * Starts the TS reader thread and resets the frame counters and the record clock; the record
	 * file itself opens at the first keyframe given to readStreamByRecord.
	 */
	public void startRecordConvert(String path,OnTsConvert convert) {
		mTsReaderThread = new TsReaderThread();
		mTsReaderThread.start();
		audioFrameNo = 0 ;
		videoFrameNo = 0 ;
		easyLastTimeShow = 0 ;
		easyTimeShow = 0 ;
		easyLastAudioTimeShow = 0 ;
		easyAudioTimeShow = 0 ;
		tsCloudRecordPath = path ;
		convertListener = convert ;
		isRecording = true;
	}

	/**
	 * Resets the decoder's record clock so the new file starts again at 90000; FIFODecode opens
	 * recordPath at the next keyframe it dequeues.
	 */
	public void startRecord(String recordPath) {
		FIFODecode mFIFODecode = m_fifoMap.get(tsPlaybackKey);
		if (mFIFODecode != null) {
			mFIFODecode.easyLastTimeShow = 0;
			mFIFODecode.easyTimeShow = 0;
			mFIFODecode.easyLastAudioTimeShow = 0;
			mFIFODecode.easyAudioTimeShow = 0;
		}
		isRecording = true;
		recordFileName = recordPath ;
	}

	/**
	 * Thread that takes queued TS file nodes one at a time and passes each to
	 * FfmpegIF.parseTSByRecord, polling once a second while the queue is empty.
	 */
	public class TsReaderThread extends Thread{

		private FIFOTsRecord tsFifo ;
		public boolean isRun = false ;
		public TsReaderThread() {
			LogUtilsCore.e("ts_","TsReaderThread create");
			tsFifo = new  FIFOTsRecord() ;
			isRun = true;
		}

		@Override
		public void run() {
			super.run();
			while(isRun){
				if(tsFifo.isEmpty()){
					try {
						Thread.sleep(1000);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				TsNode node = tsFifo.removeHead();
				if(node == null || TextUtils.isEmpty(node.filePath)){
					continue;
				}
				LogUtilsCore.e("ts_","parseTSByRecord:"+node.filePath);
				// convertSuccess is reported after each parse; ret is only logged.
				int ret = FfmpegIF.parseTSByRecord("did", 0, node.filePath, node.timeMills);
				if(convertListener != null){
					convertListener.convertSuccess(node.filePath);
				}
				LogUtilsCore.i("ts_","parseTSByRecord ret:"+ret);
			}
			LogUtilsCore.e("ts_","TsReaderThread stop");
		}
	} 

	/**
	 * Requires startRecordConvert to have created the reader thread first.
	 */
	public void addRecordConvertFile(TsNode node) {
		mTsReaderThread.tsFifo.addLast(node);
	}
	
	public void audioControl(boolean play) {
		audioPlayControl = play ;
	}
	public void setTsListener(OnTsParseListener listener) {
		this.tsListener = listener ;
	}

	/**
	 * Closes the writer under recordLock so it cannot interleave with a frame write in FIFODecode,
	 * then converts the file; if no keyframe was ever recorded, nothing is closed or converted.
	 */
	public void stopRecord() {
		isRecording = false;
		if(isRecordPrepare){
			synchronized (recordLock) {
				EasyCamRecordUtil.easyCamStopRecord(easyCamRecordBuffer);
				isRecordPrepare = false;
			}
			convertPrv2Mp4(recordFileName);
		}
	}

	/**
	 * Recording-only path: frames are written straight to tsCloudRecordPath on the calling thread
	 * without decoding, using the same header and timestamp rules as FIFODecode.run.
	 */
	public void readStreamByRecord(byte[] data, int length,String devId, int channel, long seconds, long msec,int frameNo, int frameType, int codeType, int sampleRate) {
		int seconds1 = (int) ((seconds + msec) / 1000);
		int mSec = (int) ((seconds + msec) - seconds1 * 1000L) * 1000;
		// Counts frames seen per kind, whether or not recording has started.
		if(1 == frameType || 2 == frameType){
			videoFrameNo ++ ;
		}
		if(8 == frameType){
			audioFrameNo ++;
		}
		
		if (8000 == sampleRate || 16000 == sampleRate) {
			if (sampleRate != mSampleRate) {
				mSampleRate =  sampleRate ;
				restartAudioPlayBySample();
			}
		}

		RealMediaHeader header = new RealMediaHeader(frameType, frameNo, Integer.parseInt(obsChannel), codeType, seconds1, mSec, length);
		VideoNodeByProtocol node = new VideoNodeByProtocol(header, data, length, 1);
		// 1，是视频关键帧	2，是视频非关键帧  8，是音频
		if(isRecording){
			// 从关键帧开始录制
			if(!isRecordPrepare){
				// The file is opened only on a keyframe, so earlier P-frames and audio are not
				// saved.
				if(1 == frameType){
					isRecordPrepare = true;
					easyCamRecordBuffer = EasyCamRecordUtil.easyCamRecordPrepare(tsCloudRecordPath);
				}
			}
		    if(isRecordPrepare){
		    	RealMediaHeader mHeader = node.m_header;
		    	// Milliseconds rebuilt as in FIFODecode.run; the clocks then advance by 90 ticks
		    	// per elapsed millisecond from a start of 90000.
		    	long timeMillis = mHeader.tv_msec / 1000 + mHeader.tv_sec * 1000L;
		    	easyFrameHead = null;
		    	if(78 == mHeader.codec_id){
		    		if(easyLastTimeShow == 0){
		    			easyTimeShow = 90000;
		    		}else{
		    			easyTimeShow = easyTimeShow + (((int) timeMillis) - easyLastTimeShow) * 90;
		    		}
		    		easyFrameHead = FfmpegIF.P2PtoP6SHead(mHeader.frameno, mHeader.frametype, 0, easyTimeShow, mHeader.tv_sec, mHeader.tv_msec, mHeader.resevered[0], node.nAVDataSize);
		    		easyLastTimeShow = (int) timeMillis;
		    	}else if(80 == mHeader.codec_id){
		    		if(easyLastTimeShow == 0){
		    			easyTimeShow = 90000;
		    		}else{
		    			easyTimeShow = easyTimeShow + (((int) timeMillis) - easyLastTimeShow) * 90;
		    		}
		    		easyFrameHead = FfmpegIF.P2PtoP6SHead(mHeader.frameno, mHeader.frametype, 4, easyTimeShow, mHeader.tv_sec, mHeader.tv_msec, mHeader.resevered[0], node.nAVDataSize);
		    		easyLastTimeShow = (int) timeMillis;
		    	}else if(140 == mHeader.codec_id){
		    		if(easyLastAudioTimeShow == 0){
		    			easyAudioTimeShow = 90000 ;
		    		}else{
		    			easyAudioTimeShow = easyAudioTimeShow + (((int) timeMillis) - easyLastAudioTimeShow) * 90;
		    		}
		    		easyFrameHead = FfmpegIF.P2PtoP6SHead(mHeader.frameno, mHeader.frametype, 9, easyAudioTimeShow, mHeader.tv_sec, mHeader.tv_msec, mHeader.resevered[0], node.nAVDataSize);
		    		easyLastAudioTimeShow = (int) timeMillis;
		    	}
		    	// Frames of other types are not written even when a header was built.
		    	if(easyFrameHead != null && (1 == frameType || 2 == frameType || 8 == frameType)){
		    		EasyCamRecordUtil.easyCamSaveRecord(easyCamRecordBuffer, easyFrameHead, 0, 28);
		    		EasyCamRecordUtil.easyCamSaveRecord(easyCamRecordBuffer, node.pAVData, 0, node.nAVDataSize);
		    	}
		    }
		}
	}
	
	public void setMp4OverListener(OnMp4ConvertOver listener) {
		mp4OverListener = listener ;
	}
	
	/**
	 * Stops the reader after its current item, closes the writer and starts MP4 conversion, whose
	 * result goes to listener.
	 */
	public void stopRecordConvert(OnMp4ConvertOver listener) {
		mTsReaderThread.isRun = false;
		isRecording = false;
		isRecordPrepare = false;
		TsPlayManager.getInstance().setMp4OverListener(listener);
		EasyCamRecordUtil.easyCamStopRecord(easyCamRecordBuffer);
		convertPrv2Mp4(tsCloudRecordPath);
	}
	
	/**
	 * Stops the audio player; its loop sees the cleared flag and releases the AudioTrack on the
	 * way out.
	 */
	public void releasePlayback() {
		if(audioThread != null){
			audioThreadRun = false ;
			audioThread = null ;
		}
	}
	
	/**
	 * Starts an asynchronous conversion to MP4 and reports failure at once through
	 * mp4OverListener; success and progress arrive later via onMp4ConvertProgress.
	 */
	public void convertPrv2Mp4(final String prvPath) {
		int ret ;
		final int index ;
		// Replaces the text after the last dot; e.g. "/a/rec.prv" gives "/a/rec.mp4". The path
		// must contain a dot for the substring call.
		final String mp4Path = prvPath.substring(0, prvPath.lastIndexOf("."))+".mp4";
		File file = new File(prvPath);
		// A zero length (File.length also gives 0 for a missing file) means nothing to convert, so
		// onFail fires.
		if(file.length() == 0){
			if(mp4OverListener != null){
				mp4OverListener.onFail();
			}
			return ;
		}
		// Returns a status in [0] and a converter index in [1]; status 0 means the conversion
		// started.
		int[] result = Mp4V2Converter.createFile(0, prvPath, mp4Path,1, mSampleRate, 0L);
		LogUtilsCore.e("core_","mp4 array:"+result[0]+"/"+result[1]);
		index = result[1];
		// The index is remembered so that progress callbacks for conversions started elsewhere are
		// ignored.
		if(result[0] == 0){
			if(mp4ConvertIndexSet == null){
				mp4ConvertIndexSet = new  HashSet<Integer>();
			}
			mp4ConvertIndexSet.add(index);
			Mp4V2Converter.getInstance().setSrcPath(index, prvPath);
			Mp4V2Converter.getInstance().setDesPath(index, mp4Path);
		}else{
			LogUtilsCore.e("core_","mp4 createFile error:"+result[0]);
			// On a failed start the index is destroyed and forgotten before onFail is reported.
			ret = Mp4V2Converter.destroy(index);
			if(mp4ConvertIndexSet != null){
				mp4ConvertIndexSet.remove(index);
			}
			if(mp4OverListener != null){
				mp4OverListener.onFail();
			}
			LogUtilsCore.i("core_","mp4 createFile error destroy:"+ret);
		}
	}
	

	/**
	 * Forwards progress for indexes started by convertPrv2Mp4; at 100 it finishes on a pool
	 * thread.
	 */
	public void onMp4ConvertProgress(final int index,final double progress,final String prvPath,final String mp4Path) {
		LogUtilsCore.w("onProgress_","index:"+index+" progress:"+progress);
		if(mp4ConvertIndexSet!=null&&mp4ConvertIndexSet.contains(index)){
			if(mp4OverListener != null){
				mp4OverListener.onProgress((int) progress);
			}
			if(progress == 100&&prvPath!= null&&mp4Path!= null){
				DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						int ret = -1 ;
						// The converter index is destroyed and unregistered before the result is
						// checked.
						ret = Mp4V2Converter.destroy(index);
						mp4ConvertIndexSet.remove(index);
						LogUtilsCore.e("onProgress_","destroy:"+ret);
						File srcFile = null ;
						File desFile = new File(mp4Path);
						// The source file is deleted and onSuccess sent only when the MP4 exists;
						// otherwise neither happens and no callback follows.
						if(desFile.exists()){
							srcFile = new File(prvPath) ;
							if(srcFile.exists()){
								srcFile.delete();
							}
							LogUtilsCore.d("core","prv_delete"+prvPath);
							if(mp4OverListener != null){
								mp4OverListener.onSuccess(mp4Path);
							}
						}

					}
				});
				
			}
		}
	}
	

}
