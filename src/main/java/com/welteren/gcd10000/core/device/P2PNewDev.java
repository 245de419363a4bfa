package com.welteren.gcd10000.core.device;

import logging.Logger;
import util.StringBuilders;
import android.media.AudioTrack;
import android.text.TextUtils;
import com.welteren.core.FfmpegIF;
import com.welteren.core.Mp4V2Converter;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.OnRecordingListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.threads.EasyCamAudioPlayThread;
import com.welteren.gcd10000.core.utils.EasyCamRecordUtil;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.welteren.gcd10000.core.utils.RecordManager;
import com.welteren.gcd10000.core.utils.Utils;
import com.linkwil.audio_process.Apm;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.linkwil.easycamsdk.IEasyCamStreamListener;
import com.p2p.pppp_api.PPCS_APIs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.easycamsdk.IVPRect;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.p2p.protocol.Protocol_APIs;
import com.welteren.core.AdpcmCodec;
import com.welteren.gcd10000.core.P2PInterface.IPCallback;
import com.welteren.gcd10000.core.entity.CodeRate;
import com.welteren.gcd10000.core.entity.LocalAudioNode;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.SpeakHeader;
import com.welteren.gcd10000.core.entity.TalkHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.global.DevicesOperate;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * （P2p相关）
 * Singleton that keeps P2P session state per DID, one decoder queue per "did_channel" location and
 * one stream-reading thread per DID.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class P2PNewDev {
	// Channel number for IO-control packets. sendIOCtrl writes to channel 2 with a literal rather
	// than through this constant. The read threads use channel 0 for command replies, 1 for media,
	// 3 for talk-back and 4 for file downloads.
	public static final byte CHANNEL_IOCTRL = 2;
	// connectDevByType switches on this same literal text. If the value changes without the case
	// label, calls fall to its default branch and use search code 0.
	public static final String CONN_TYPE_LOGIN = "CONN_LOGIN";
	public static final String CONN_TYPE_SERVER = "CONN_SERVER";
	// Value of m_playFlag in playback. In this mode tv_msec in frame heads is taken as
	// milliseconds, and only frames with sync code ff0001a6 are queued and decoded.
	private static final int PLAY_FLAG_BACK = 1; // 回放
	// Value of m_playFlag in live view. tv_msec is divided by 1000 before use, so it is read as
	// microseconds, and only frames with sync code ff0001a5 are queued and decoded.
	private static final int PLAY_FLAG_LIVE = 0; // 判断是直播
	// Returned by sendCommand, checkStatus and sendIOCtrl when the DID has no P2PVO or when the
	// length or command is negative.
	public static final int RESULT_5000 = -5000;
	public static final int RESULT_DEFAULT = -1;
	private static final String TAG = "P2PNewDev";

	// Largest chunk requested from a single PPCS_Read. Each read loop trims its request to this
	// size and allocates its scratch buffer at this size.
	public static final int MAX_SIZE_READ = (int) ConstantsCore.lMaxMemory;
	// Largest total a read loop may place in its output buffer, head offset included. A chunk that
	// would go past it makes the loop return -5000.
	public static final int MAX_SIZE_BUF = (int) ConstantsCore.lMaxVideoBuff;

	// Refers to the same object as P2PNewDev and sInstance once getInstance has run.
	// ThreadReadStream locks on it while it fires offline listeners.
	private static P2PNewDev instance = null;
	private static P2PNewDev P2PNewDev = null;
	// ThreadReceiveAction locks on this reference while it fires offline listeners. Until
	// getInstance has run it is null, and synchronizing on it would throw a NullPointerException.
	private static P2PNewDev sInstance;
	// First four bytes of every packet that sendCommand builds.
	private static final byte[] bytSyncCode = Utils.intToByteArrayLittle(0xff0001a3); // 帧同步码
	// Microphone buffer read by ThreadSendAudio. openRemoteSpeakThread makes it 320 bytes when
	// echo cancellation is on, which is 160 16-bit samples or one 20 ms frame at 8 kHz, and 640
	// bytes otherwise.
	private byte[] buffer;
	// Record file stream opened by FIFODecode.handleVideoRecord at the first I-frame.
	// ThreadPlayAudio.handleAudioRecord writes to it as well, so video and audio of one recording
	// share one file. stopRecord closes it.
	private BufferedOutputStream bufferedOutputStreamForRecord;
	// Opened lazily in append mode by nvrSaveRecord; nvrSaveRecordOver closes it and sets it back
	// to null.
	public BufferedOutputStream bufferedOutputStreamNvr;
	// Target passed to Method.invoke for the reflective callbacks. Because the target is a Class
	// object, the methods looked up by init work only if they are static, since invoke ignores its
	// target only for static methods.
	private Class clazz;
	// DID of the dual recording. FIFODecode writes video of dualRecordChannel to dualRecordManager
	// only while isRecording is also set.
	private String dualRecordDid;
	private RecordManager dualRecordManager;
	// Audio presentation time for easyHandlerRecord and easyCamPBShare, on a 90 kHz clock that
	// advances 90 ticks per millisecond of frame time.
	private int easyAudioTimeShow;
	private EasyCamAudioPlayThread easyCamAudioThread;
	private BufferedOutputStream easyCamRecordBuffer;
	private BufferedOutputStream easyCamShareRecordBuffer;
	private byte[] easyFrameHead;
	// Frame time of the previous audio frame that was written. A value of 0 makes
	// easyHandlerRecord start the audio clock at 90000.
	private int easyLastAudioTimeShow;
	// Frame time of the previous video frame that was written. A value of 0 makes
	// easyHandlerRecord start the video clock at 90000.
	private int easyLastTimeShow;
	// Video presentation time on the same 90 kHz clock. A 40 ms step between frames adds 3600.
	private int easyTimeShow;
	//回声消除相关变量
	private Apm mApm;
	// Receives every frame of codec 0 or 1 that an EasyCamFIFODecode takes from its queue, before
	// the frame is decoded.
	private IEasyCamStreamListener mEasyCamIvpListener;
	// Maps a DID to the LAN status session opened by checkDevStatusByLan. The map is created on
	// the first successful check, and disconnectDev closes and removes each DID's entry.
	private LinkedHashMap<String, Integer> m_didLanSessionMap;
	// receiveCommand(String, byte[]) found on DevicesOperate by init. ThreadReceiveAction invokes
	// it once for each command reply.
	private Method method;
	// sendLog(String) found by init. receiveLog in the read and decode threads does nothing while
	// this is null.
	private Method methodLog;
	// Converter indices started by convertPrv2Mp4 or convertDualPrv2Mp4. onMp4ConvertProgress
	// ignores any index that is not in this set and removes an index once its conversion
	// completes.
	private Set<Integer> mp4ConvertIndexSet;
	private OnMp4ConvertOver mp4OverListener;
	public IEasyCamMp4Stream mp4StreamListener; // MP4流
	// Digit string given to startMultiRecord. A '1' at position i means channel i is recorded.
	public String multiRecordChannel;
	// Keyed by the digit position in multiRecordChannel. The audio and video record paths look it
	// up by the frame's channel number.
	private Map<Integer, RecordManager> multiRecordManagerMap;
	// While true, handleVideoRecord and handleAudioRecord send frames to multiRecordManagerMap
	// instead of the single or dual recording.
	public boolean multiRecording = false;
	// Channel whose frames go to the single recording and to the recording listener. stopRecord
	// and stopRecordByCallback set it to -1.
	public int recordChannel = 0;
	// DID being recorded. easyHandlerRecord, handleVideoRecord and the multi-record path compare
	// each incoming frame's DID with it.
	public String recordDid;
	// Path of the single recording. It stays set while the recording waits for its first I-frame,
	// and it is handed to convertPrv2Mp4 when recording stops.
	public String recordFileName;
	// 回调监听
	private OnRecordingListener recordingListener;
	// Talk-back playback thread. openRemoteSpeakThread creates it in full-duplex mode, and
	// closeRemoteSpeakThread stops it through its isRun flag.
	private RemoteSpeakPlayThread remoteSpeakPlayThread;
	/***********************************************
	 * 录音
	 ***********************************************/
	private ThreadReadFile threadReadFile;

	// Maps a DID to its session record. connectDevWithCode creates entries; disconnectDev and
	// deinit remove them. Most methods return early or return -5000 when the DID is missing.
	private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<String, P2PVO>();
	// Maps a DID to its listener for DIDs whose prefix sends regAVListener down its alternate
	// path. EasyCamFIFODecode reads this map only once, in its constructor.
	private LinkedHashMap<String, IAVListener> easyCamMonitorListenerMap = new LinkedHashMap<String, IAVListener>();
	// 声明一个用来存放FIFO数据的对象
	public ConcurrentHashMap<String, FIFODecode> m_fifoMap = new ConcurrentHashMap<String, FIFODecode>(16);

	// Maps "key_0" to the decoder that easyCamAddLocation starts when iType is 1.
	// easyCamDeleteLocation stops and removes it.
	public ConcurrentHashMap<String, EasyCamFIFODecode> m_easyCamFifoMap = new ConcurrentHashMap<String, EasyCamFIFODecode>(
			16);// EasyCam

	// 声明一个用来存放读取数据的对象
	public ConcurrentHashMap<String, ThreadReadStream> m_fifoReadStream = new ConcurrentHashMap<String, ThreadReadStream>(
			4); //视音频流
	// Offline listeners by DID. Each fires at most once, because the thread that reports the error
	// removes the listener right after calling onOffline. ThreadReceiveAction also removes it when
	// it exits.
	public ConcurrentHashMap<String, P2POfflineListener> m_offlineListenerMap = new ConcurrentHashMap<String, P2POfflineListener>(
			4); //离线监听
	// 语音
	public ConcurrentHashMap<String, ThreadReadSpeak> m_fifoReadSpeakStream = new ConcurrentHashMap<String, ThreadReadSpeak>(
			4);

	// Loop flag of ThreadPlayAudio. init sets it before starting the thread, and deinit clears it.
	private boolean m_playAudio = false;
	/**
	 * 音频线程
	 */
	private ThreadPlayAudio m_threadPlayAudio = null;
	/***********************************************
	 * 回放相关
	 ***********************************************/
	public boolean m_isPlayControl = true;
	// In playback, ThreadReadStream queues only audio frames whose channel equals this value
	// parsed as a number. Command 406 resets it to "0", and setPlayControl empties the audio queue
	// whenever it changes.
	private String playbackAudioChannel = "0"; //回放声道
	// Set by command 104 and cleared by command 106. While it is false, ThreadSendAudio sleeps in
	// one-second steps and reads no microphone data.
	private boolean m_sendAudio = false;
	// Created once by openRemoteSpeakThread and kept across talk sessions. closeRemoteSpeakThread
	// only detaches it from the session and releases its recorder.
	private ThreadSendAudio m_threadSendAudio = null;
	private volatile boolean isSendAudio = false; //true：开始向当前通道发送语音流
	// RemoteSpeakPlayThread keeps draining its queue while this is true but drops each frame.
	// openRemoteSpeakThread resets it to false.
	private boolean remoteSpeakControl = false; //true: 回放的通道对讲数据是否 不 直连 发送给设备
	/**
	 * 是否已经初始化audio device
	 */
	private boolean m_bInitAudio = false;
	/**
	 * 是否已经初始化audio device for Nvr
	 */
	private boolean m_bInitAudioNvr = false;

	// Commands 102 and 402 set it from params[0] when that text is a number; otherwise the
	// previous value stays.
	private int audioChannel = -1; // 将要 发送/正在发送 语音流的 通道号

	// ThreadPlayAudio drops frames whose head channel equals this value. The default -1 is
	// compared like any other channel number.
	private int audioLimitChannel = -1; //不播放该通道的声音

	// Whole audio frames, a 32-byte head plus payload, queued by ThreadReadStream and taken by
	// ThreadPlayAudio.
	private FIFO m_fifoAudio = new FIFO();
	/**
	 * 语音对讲的Nvr播放相关
	 */
	private FIFO m_fifoNvrAudio = new FIFO();
	// Scratch queue for handleDataForAudioRecord. Each frame is added and then taken straight back
	// out, and the returned array is parsed as head plus payload.
	private FIFO tempFifoAudio = new FIFO();
	// Live and playback audio track. initAudioDev builds it on the first audio frame, and
	// deinitAudioDev releases it when ThreadPlayAudio exits.
	private AudioTrack m_AudioTrack = null;
	// Talk-back track. RemoteSpeakPlayThread builds it through initAudioDevNvr, and
	// deinitAudioDevNvr releases it.
	private AudioTrack m_AudioTrackNvr = null;
	// Shared by the reader, decoder and audio threads. It also decides how tv_msec becomes
	// milliseconds: playback uses the value as is, live view divides it by 1000.
	private int m_playFlag = PLAY_FLAG_LIVE; //直播 0 回放 1
	// Set by command 405. FIFODecode clears it at the first I-frame whose reserved position byte
	// differs from the one seen before the seek. Until then, FIFODecode and ThreadPlayAudio flush
	// frames that still carry the old position.
	public boolean m_isPlaybackSeek = false;
	// Read by the decoder and audio threads. While it is true in playback, they leave frames
	// queued instead of consuming them.
	public boolean m_isPlaybackPauseByUser = false;
	// Set by startRecord. The single and dual record paths write only while it is true.
	public boolean isRecording = false;
	// handleAudioRecord writes audio to the single recording only while this is true. stopRecord
	// and easyCamStopRecord set it back to true.
	public boolean recordVoiceEnable = true; // true-不录制语音     false-录制语音
	public boolean isRecordingCallback = false; //true开始录屏
	// Set once the first I-frame of the recorded channel has opened the file. Until then a stop
	// reports failure instead of converting.
	public boolean isRecordPrepare = false; //true 准备录制
	// Set at the start of easyCamStopRecord and cleared at its end.
	public boolean isStopRecording = false;
	// Maps "did_channel" to a display slot from 0 to 15. ThreadReadStream drops frames of keys
	// without a slot. The slot number is also the decoder index passed to the native decode calls.
	public ConcurrentHashMap<String, Integer> m_locationList = new ConcurrentHashMap<String, Integer>(16);
	// Holds only the key "location", the slot where the next search starts. init puts 0 there.
	// addLocation and easyCamAddLocation unbox this value, so they throw a NullPointerException if
	// init has not run.
	public ConcurrentHashMap<String, Integer> m_locations = new ConcurrentHashMap<String, Integer>(4);
	// Maps a playback handle to its session text. easyCamOnPBAV drops every frame whose session is
	// a key in this map.
	private ConcurrentHashMap<Integer, String> easyCamPBHistorySessionMap = new ConcurrentHashMap<Integer, String>();
	// Send buffer reused by sendCommand and grown to the largest packet so far. sendCommand is
	// synchronized, so two commands do not use the buffer at the same time.
	private byte[] packet = new byte[1];
	private Set<Integer> destroySet = new HashSet<Integer>();
	// Set once onVideoInit has been called for the current callback recording. Video and audio
	// callbacks start only after this.
	private boolean recordingCallbackEnable = false;
	// Set once onAudioInit has been called. handleDataForAudioRecord sets it only after video init
	// has happened.
	private boolean recordingAudioCallbackEnable = false;
	//录像的时候，记录分辨率;
	private int record_width = 0  ;
	// Width and height parsed from the last I-frame's SPS for callback recording. While either is
	// 0, callbacks are held back until an I-frame sets the size.
	private int record_heigth = 0 ;
	// Speed waiting to be applied. ThreadReadStream copies it to playbackSpeed after clearing the
	// decoder queue, then puts 1 back.
	public int tempSpeed = 1;
	// The playback pacing sleep is divided by this value, so a 40 ms gap at speed 2 sleeps at most
	// 20 ms.
	private int playbackSpeed = 1;
	private boolean playbackSpeedWaitForPFrame = false;
	private boolean playbackSpeedWaitForIFrame = false;
	// Playback end flag. EasyCamFIFODecode reports the end with the last queued frame, and
	// onMp4Stream stops writing and closes the share file once it is set. easyCamAddLocation
	// clears it.
	public boolean easyCamPBEnd = false;
	// A non-empty path turns on share recording in easyCamPBShare. onMp4Stream empties it when
	// playback ends.
	public String easyCamMp4Path = "";
	public int easyCamMp4Index = -1;
	// Handle given to new EasyCamFIFODecode queues, to EasyCamAudioPlayThread and to
	// SetRecordSuspended.
	public int easyCamHandle = -1;
	public boolean isSuspendedByAudio = false;
	// While true, EasyCamFIFODecode calls SetRecordSuspended(handle, false) and clears the flag as
	// soon as fewer than 100 frames remain queued.
	public boolean isSuspendedByVideo = false;
	// AOV mode changes decoder pacing: it is not reset after long gaps or frame-number jumps, gaps
	// of 900 ms or more play in a 250 ms budget, and aovSeekTime is applied. Command 406 clears
	// it.
	public boolean isAov = false;
	// 4G live mode, set by setIs4GLive and cleared by command 101. Decoders wait for more than 8
	// queued frames before playing, pace while up to 30 frames are queued instead of 15, and
	// double sleeps when the queue runs low.
	private boolean is4GLive = false;
	// Target time in milliseconds. Decoders drop frames more than 5000 ms earlier than it, then
	// reset it to 0 at the first frame they keep.
	private long aovSeekTime = 0L;

	// 160 samples of 16-bit audio, which is 320 bytes or 20 ms at 8000 Hz.
	private final int AEC_FRAME_SIZE = 160;
	// Decoded talk-back PCM waiting to be cut into 320-byte blocks by processPCMAudioData.
	// mAudioBufSize counts its valid bytes.
	private byte[] mAudioBuf = new byte[4096];
	private int mAudioBufSize = 0;
	// One block of 160 samples passed to the echo canceller as the far-end signal.
	public short[] aecTmpIn = new short[AEC_FRAME_SIZE];
	// Lock that guards mApm between closeRemoteSpeakThread and RemoteSpeakPlayThread.
	private Object mApmSyncObj = new Object();

	// region 本地录像
	public ThreadReadLocalStream threadReadLocalStream = null;
	// avListeners
	private ConcurrentHashMap<String, IAVListener> m_avListeners = new ConcurrentHashMap<String, IAVListener>();
	// 是否在进行本地回放
	private boolean isStopLocalPlayBack = false;
	// Local playback pause. FIFODecodeLocalPlayBack stops taking frames while it is true, and
	// isLocalPlaying reports 2.
	private boolean isPauseLocalPlayBack = false;
	// While false, the local reader drops audio frames. setLocalPlayAudio(false) also empties the
	// local audio queue.
	private boolean m_loaclPlayAudio = false;
	// Seek target in seconds, compared with each frame's tv_sec. -1 means no seek is pending.
	private int m_localSeekTime = -1;
	// While true, the local reader holds and empties both queues every 20 ms.
	private boolean isLocalSeek = false;
	// Channel of the dual recording; stopDualRecord sets it back to -1.
	private int dualRecordChannel = -1;
	// Local audio frames queued by ThreadReadLocalStream and played by ThreadLocalPlayAudio.
	private FIFOLocalPlay m_localFifoAudio = new FIFOLocalPlay();
	// fileDownloadListeners
	public ConcurrentHashMap<String, IFileDownloadListener> fileDownloadListeners = new ConcurrentHashMap<String, IFileDownloadListener>();

	// endregion

	public P2PNewDev() {
	}

	// region private method
	// region private void addLocation(String did, String mask)
	private synchronized void addLocation(String did, String channel) {
		// Waits while an earlier reader for this did is still in the map but stopped, and reuses
		// it if it is still running. The wait releases this object's lock, which the reader may
		// need to end, and keeps looping after an interrupt.
		while (this.m_fifoReadStream.containsKey(did)) {
			if (!this.m_fifoReadStream.get(did).isReadRun) {
				try {
					wait(150);
				    LogUtilsCore.e("test_location", "之前的码流接收线程还没有销毁： " + did);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		// A reader is started only when none is registered, so every channel of a DID shares one
		// running reader. The reader reads the session handle when it starts, so the DID must
		// already be connected or the reader exits at once.
		if (!this.m_fifoReadStream.containsKey(did)) {
			ThreadReadStream readStream = new ThreadReadStream(did);
			m_fifoReadStream.put(did, readStream);
			DevicesManage.getInstance().cachedThreadPool.execute(readStream);
		}
		// Channel text containing "mask" stands for several channels and goes to addChannel; plain
		// text is one channel number.
		if (channel.contains("mask")) {
			addChannel(did, channel);
		} else {
			String key = did + "_" + channel;
			if (!this.m_locationList.containsKey(key)) {
				// take the first of the 16 display slots that is free, starting at the current position
				int lastPos = m_locations.get("location") + 16;
				// Example: with the cursor at 14 and slots 14 and 15 taken, i runs 14, 15, 16, and
				// 16 % 16 gives slot 0, after which the cursor becomes 1. When all 16 slots are
				// taken, the key gets no slot and its frames are dropped.
				for (int i = m_locations.get("location"); i < lastPos; i++) {
					if (!m_locationList.containsValue(i % 16)) {
						m_locationList.put(key, i % 16);
						// The cursor can become 16 here; the modulo in the next search wraps it.
						m_locations.put("location", i % 16 + 1);
						break;
					}
				}
                LogUtilsCore.e("test_location", " addLocation  key="+key +" location="+m_locationList.get(key));
			}
		}
	}

	// each '1' in the mask marks a channel that gets a display slot
	private synchronized boolean addChannel(String did, String channel) {
		// For "mask0101" the digits are "0101", so keys did_1 and did_3 get slots; the position in
		// the string is the channel number.
		String mask = channel.replace("mask", "");
		int lengthMask = mask.length();
		for (int i = 0; i < lengthMask; i++) {
			if ("1".equals(mask.substring(i, i + 1))) {
				String key = did + "_" + i;
				if (!this.m_locationList.containsKey(key)) {
					// Puts a cursor of 16 back to 0 before the search; the modulo in the loop
					// would give the same slots either way.
					if (m_locations.get("location") == 16) {
						m_locations.put("location", 0);
					}
					int lastPos = m_locations.get("location") + 16;
					for (int j = m_locations.get("location"); j < lastPos; j++) {
						if (!m_locationList.containsValue(j % 16)) {
							m_locationList.put(key, j % 16);
							m_locations.put("location", j % 16 + 1);
							LogUtilsCore.e("test_location", " addChannel  key=" + key + " location=" + m_locationList.get(key));
							break;
						}
					}
				}
			}
		}
		// Returns false in every case, and callers ignore the result.
		return false;
    }
	// endregion

	// finds the offset of a frame head sync code (ff0001a5 or ff0001a6) in the first bytes
	private int checkHeadIndex(byte[] data) {
		// Tries offsets 1 through 28 and reads four bytes at each, so a match must lie inside the
		// 32-byte head just read. A return of 0 means no sync code was found, and the caller drops
		// this head.
		for (int i = 1; i < 29; i++) {
			String head = Integer.toHexString(PublicFunction.byteToInt(data, i));
			if ("ff0001a5".equalsIgnoreCase(head) || "ff0001a6".equalsIgnoreCase(head)) {
				return i;
			}
		}
		return 0;
	}

	// Connects through the server with a JSON init string. firstFlag and secondFlag become isIOTE
	// and skipServer in getInitStringByAdd, and isLowPower becomes skipConnByNew. For a low-power
	// DID this gives search mode 125, a relay skip, and a timeout of 40 or 15 depending on
	// firstFlag.
	private int connectByServerWithParam(String did, byte lanSearchMode, String initString, boolean firstFlag,
			boolean secondFlag) {
		boolean isLowPower = false;
		for (String prefix : DevicesManage.getInstance().getLowPowerDidList()) {
			if (did.startsWith(prefix)) {
				// low power devices connect with their own mode
				lanSearchMode = 125;
				isLowPower = true;
				break;
			}
		}
		return PPCS_APIs.PPCS_ConnectByServer(did, lanSearchMode, 0,
				getInitStringByAdd(initString, lanSearchMode, firstFlag, secondFlag, isLowPower));
	}

	// region private void deleteLocation(String did, String channel)
	private synchronized void deleteLocation(String did, String channel) {
		// Frees the slot of one channel, or of each channel in a mask, and stops its decoder. When
		// no slot of the DID remains, it also flags the DID's reader to stop, and the reader
		// removes itself from m_fifoReadStream as it exits.
		LogUtilsCore.e("core_", "FIFODecode deleteLocation did:" + did + "channel:" + channel);
		if (channel.contains("mask")) {
			deleteChannel(did, channel);
		} else {
			String key = did + "_" + channel;
			if (this.m_locationList.containsKey(key)) {
				LogUtilsCore.e("test_location",
						"  deleteLocation  key="+key+" location="+m_locationList.get(key));
				this.m_locationList.remove(key);
			}
			FIFODecode decode = this.m_fifoMap.get(key);
			if (decode != null) {
				LogUtilsCore.e("core_", "FIFODecode != null deleteLocation key:" + key);
				// The decoder leaves its loop on the next pass, then releases its H.265 decoder
				// and its queue; any frames still queued are discarded.
				decode.isRunning = false;
				this.m_fifoMap.remove(key);
			} else {
				LogUtilsCore.e("core_", "FIFODecode null key:" + key);
			}
		}
		// stop the stream reader once no channel of this device is shown any more
		boolean bContains = false;
		Set<String> keySet = m_locationList.keySet();
		for (String s : keySet) {
			// A key counts for this DID when it contains the DID text anywhere, not only as its
			// prefix.
			if (s.contains(did)) {
				bContains = true;
				break;
			}
		}
		if (!bContains) {
			ThreadReadStream readStream = this.m_fifoReadStream.get(did);
			if (readStream != null) {
				readStream.isReadRun = false;
			}
		}
	}

	// Mask form of deleteLocation's single-channel branch. Each '1' at position i frees did_i's
	// slot and stops its decoder. Returns false.
	private synchronized boolean deleteChannel(String did, String channel) {
		String mask = channel.replace("mask", "");
		int lengthMask = mask.length();
		for (int i = 0; i < lengthMask; i++) {
			if ("1".equals(mask.substring(i, i + 1))) {
				String key = did + "_" + i;
				if (this.m_locationList.containsKey(key)) {
					LogUtilsCore.e("test_location",
							" deleteChannel  key=" + key + " location=" + m_locationList.get(key) + "  mask= " + mask);
					this.m_locationList.remove(key);
				}
				if (this.m_fifoMap.containsKey(key)) {
					FIFODecode decode = this.m_fifoMap.get(key);
					this.m_fifoMap.remove(key);
					decode.isRunning = false;
				}
			}
		}
		return false;
	}

	// endregion

	// endregion

	private void convertDualPrv2Mp4(String path) {
		// Starts an MP4 conversion of a finished multi or dual record file. Unlike convertPrv2Mp4,
		// it tells no listener when the path is empty or when the file is empty or 19 bytes long.
		if (TextUtils.isEmpty(path)) {
			LogUtilsCore.e("core_", "convertPrv2Mp4 srcPath nullmp4OverListener onFail");
			return;
		}
		// The path must contain a dot: "rec/a.prv" becomes "rec/a.mp4".
		String mp4Path = path.substring(0, path.lastIndexOf(".")) + ".mp4";
		File file = new File(path);
		long length = file.length();
		// 19 bytes matches the file head that the local readers skip, so a file of that size holds
		// no frames.
		if (length == 0 || length == 19) {
			LogUtilsCore.e("core_", "convertPrv2Mp4 mp4OverListener onFail");
			return;
		}
		// createFile returns a status in r[0], where 0 means success, and a converter index in
		// r[1]. The index keys the later progress calls and the stored source and target paths.
		int[] r = Mp4V2Converter.createFile(1, path, mp4Path, 1, 8000, 0L);
		StringBuilders.appendAndLog(StringBuilders.newBuilder("mp4 array:").append(r[0]).append("/"), r[1], "core_");
		int index = r[1];
		if (r[0] == 0) {
			if (mp4ConvertIndexSet == null) {
				mp4ConvertIndexSet = new HashSet<>();
			}
			mp4ConvertIndexSet.add(index);
			Mp4V2Converter.getInstance().setSrcPath(index, path);
			Mp4V2Converter.getInstance().setDesPath(index, mp4Path);
		} else {
			LogUtilsCore.e("core_", "mp4 createFile error:" + r[0]);
			// On failure the index is destroyed and removed from the tracked set, so no later
			// progress call acts on it.
			int ref = Mp4V2Converter.destroy(index);
			if (mp4ConvertIndexSet != null) {
				mp4ConvertIndexSet.remove(index);
			}
			if (mp4OverListener != null) {
				mp4OverListener.onFail();
			}
			android.support.v4.media.a_2.i("mp4 createFile error destroy:", ref, "core_");
		}
	}

	// region private void easyHandlerRecord(byte[] byFrame, int nByteFrameLen, int
	// channel, long timeStamp,int serial, int type, String did)
	private void easyHandlerRecord(byte[] byFrame, int nByteFrameLen, int channel, long timeStamp, int serial, int type,
			String did) {
		// Writes frames of recordDid to easyCamRecordBuffer, each as a 28-byte head followed by
		// the payload. easyCamOnAV and easyCamOnPBAV pass their iType as channel, ilSec as
		// timeStamp, iMSec as serial and iChn as type. So "channel" 0 builds a video head with
		// codec flag 0, 1 and 2 build video heads with flag 4, and 16 builds an audio head.
		if (isRecording && recordDid.equals(did)) {
			// The file opens only at the first call whose type argument is 1; frames that arrive
			// before it are not written.
			if (!isRecordPrepare && type == 1) {
				if (recordFileName != null) {
					isRecordPrepare = true;
					easyCamRecordBuffer = EasyCamRecordUtil.easyCamRecordPrepare(recordFileName);
					easyLastTimeShow = 0;
					easyLastAudioTimeShow = 0;
				}
			}
			if (isRecordPrepare) {
				easyFrameHead = null;
				if (channel == 0) {
					// The condition is true for any nonzero type, so mType is 2 only when type is
					// 0.
					int mType = (type == 1 || type != 0) ? 1 : 2;
					// Example: the first frame at timestamp 1000 gets 90000, and the next one at
					// 1040 adds 40 * 90 and gets 93600.
					if (easyLastTimeShow == 0) {
						easyTimeShow = 90000;
					} else {
						easyTimeShow += ((int) timeStamp - easyLastTimeShow) * 90;
					}
					easyFrameHead = FfmpegIF.P2PtoP6SHead(serial, mType, 0, easyTimeShow, 0, 0, 0, nByteFrameLen);
					easyLastTimeShow = (int) timeStamp;
				} else if (channel != 1 && channel != 2) {
					if (channel == 16) {
						if (easyLastAudioTimeShow == 0) {
							easyAudioTimeShow = 90000;
						} else {
							easyAudioTimeShow += ((int) timeStamp - easyLastAudioTimeShow) * 90;
						}
						easyFrameHead = FfmpegIF.P2PtoP6SHead(serial, 8, 9, easyAudioTimeShow, 0, 0, 0, nByteFrameLen);
						easyLastAudioTimeShow = (int) timeStamp;
					}
				} else {
					int mType = 2;
					if (type == 1 || type != 0) {
						mType = 1;
					}
					if (easyLastTimeShow == 0) {
						easyTimeShow = 90000;
					} else {
						easyTimeShow += ((int) timeStamp - easyLastTimeShow) * 90;
					}
					easyFrameHead = FfmpegIF.P2PtoP6SHead(serial, mType, 4, easyTimeShow, 0, 0, 0, nByteFrameLen);
					easyLastTimeShow = (int) timeStamp;
				}
				// Any other channel value leaves the head null, and the frame is not written.
				if (easyFrameHead != null) {
					EasyCamRecordUtil.easyCamSaveRecord(easyCamRecordBuffer, easyFrameHead, 0, 28);
					EasyCamRecordUtil.easyCamSaveRecord(easyCamRecordBuffer, byFrame, 0, nByteFrameLen);
				}
			}
		}
	}

	// endregion

	public static long formatP6SToMills(String startTime) {
		// Parses "yyyyMMdd HH:mm:ss" in the default time zone. On a parse error it returns the
		// current time, because the calendar keeps the value that getInstance gave it.
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH).parse(startTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar.getTimeInMillis();
	}

    // Builds the 8-character binary text of a byte, most significant bit first. Each pass tests
    // the lowest bit by clearing it and comparing, then shifts right by one. 5 gives "00000101"
    // and -1 gives "11111111", because the arithmetic shift keeps copying the sign bit.
    public static String getBinaryStrFromByte(byte b) {
        String result = "";
        byte a = b;
        for (int i = 0; i < 8; i++) {
            byte c = a;
            a = (byte) (a >> 1);
            a = (byte) (a << 1);
            if (a == c) {
                result = "0" + result;
            } else {
                result = "1" + result;
            }
            a = (byte) (a >> 1);
        }
        return result;
    }

    // Returns the text before the first '-'. "ABC-123" gives "ABC", a DID without '-' comes back
    // whole, and null or empty input gives "".
    public static String getDidPrefix(String src) {
        String prefix = "";
        if (TextUtils.isEmpty(src)) {
            return prefix;
        }
        String[] didString = src.split("-");
        if (null != didString && didString.length > 0) {
            prefix = didString[0];
        }
        return prefix;
    }

    // Chooses the connect call by DID prefix. An NGL anywhere in the first six characters wins;
    // each other listed prefix gets its own init string through connectByServerWithParam; any
    // other DID uses plain PPCS_Connect. DIDs of five characters or fewer return -1, and that
    // check keeps the substring calls in range. keepConnect is the search mode, and skipServer and
    // skipConnByNew become the isIOTE and skipServer flags of the JSON.
    private int ppcsConnect(String did, byte keepConnect, boolean skipServer, boolean skipConnByNew) {
        int sessionIndex = -1;
        if (TextUtils.isEmpty(did) || did.length() <= 5) {
            return sessionIndex;
        }
        if (!did.substring(0, 6).contains("NGL") && !did.substring(0, 6).contains("NGLS")) {
            if ("KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
                String initString = "EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if ("SZWAAA".equalsIgnoreCase(did.substring(0, 6))) {
                String initString = "EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("IOTB")) {
                String initString = "EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("IOTD")) {
                String initString = "EJGNFJBAKMIIGMJFFPHKFBEGGONJHINJHJFABICAAGJCLNLPDDAGCIOIGOLPJEKPAHMCLDCBONMCACDIJCNLIPBMMO:RSIOTDPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("IOTE")) {
                String initString = "EBGDENBNKCJJGFJKEOGLFJEGHDMBHPNOGEFCBICNALJELKKODPANDLPGGIKGIPLJBBNDKHCDPDNKAC:RSIOTEPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("IOTF")) {
                String initString = "EBGAEKBKKGJNGBJOEJHDFNEHHFNPHMNNGDFFBBCCAEJALOLNDBAECJOOGILJJBKHAPMKLNCFOJMGACDGJMNGICBDMB:RSIOTFPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("GZIOTA")) {
                String initString = "ECGCEKBKKDJPHLJLEOGDEMEMHNMOHANKGEEOBNCNBDIDLDLICDBECAOBHPLDJPKNBJMDLACMPIMIANDGIBNHIEBBMD:RSGZIOPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("YLIOTA")) {
                String initString = "EBGJEGBGKGICGBJIEIHCFMEDHDNJHKNLGBFHBPDAAJJILDKHDEACDEPBGCLGIGLBBJNPKNDCPONEBCDM:RSYLIOPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("BOTD")) {
                String initString = "EBGAEMBMKGJMHLJLEOGMEEEEHBMEGFNBGOEEAKCFBPINKKLOCNBJDHONHGKCIIKGBBNMKOCKPBNNAHDHICMJIBBDNPPB:RSBOTDPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("BOTC")) {
                String initString = "EBGEEOBOKHJOHKJKEPGPEDEDHFMHGHNDGKEHBECEBMILLLLDCBBDCHOCHOKMJOKNBNNNLBCKPNNBALDIIFNDIAAK:RSBOTCPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("BOTE")) {
                String initString = "EIGBFFBKKEJGGKJBECHIFFEOHINCHDMFHKFABODBAIJMLFKBDBABCLPDGILLJFLJAJMMKADLOLMGBMCLJHMD:RSBOTEPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("YLTB")) {
                String initString = "EJGNFJBAKMIIGLJBEAHKFHENHONEHPNDHDFMBFDKADJBLKKODNANCPPHGELAIALFAHNNKODAOHNHBCCFJDMH:RSYLTBPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            } else if (did.startsWith("IOTG")) {
                String initString = "EBGCEBBBKIJHHMJMEKGOECECHHMFGANEGLEGACCNBEIBKHLDCABEDNOHHLKNJPKMBINMLACOPKMKAPDFIJNPILBONDPN:RSIOTGPKEY@";
                sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
            }
            else {
                LogUtilsCore.e("core_", "PPCS_APIs.PPCS_Connect default");
                sessionIndex = PPCS_APIs.PPCS_Connect(did, keepConnect, 0);

            }
        } else {
            String initString = "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH";
            sessionIndex = connectByServerWithParam(did, keepConnect, initString, skipServer, skipConnByNew);
        }
        return sessionIndex;
    }

    // Wraps the init string as JSON {"InitString": ...}. When skipConnByNew is set, it adds
    // "0x7X_Timeout" (40 when isIOTE, else 15) and forces the relay skip. "SkipDeviceRelay": 1 is
    // added when isIOTE or skipServer is true. Example: isIOTE false, skipServer true and
    // skipConnByNew false give InitString and SkipDeviceRelay only. On a JSON error the bare
    // string is returned; m_connectStyle is only logged.
    private String getInitStringByAdd(String addStr, byte m_connectStyle, boolean isIOTE, boolean skipServer, boolean skipConnByNew) {
        LogUtilsCore.e("core_", "getInitStringByAdd");
        JSONObject conn = new JSONObject();
        try {
            conn.accumulate("InitString", addStr);
            if (skipConnByNew) {
                if (isIOTE) {
                    conn.accumulate("0x7X_Timeout", 40);
                } else {
                    conn.accumulate("0x7X_Timeout", 15);
                }
                skipServer = true;
            }
            if (isIOTE || skipServer) {
                conn.accumulate("SkipDeviceRelay", 1);
            }

            LogUtilsCore.e("core_", "conn:" + conn.toString() + " search:" + m_connectStyle);
            return conn.toString();
        } catch (Exception e) {
            LogUtilsCore.e("core_", "conn json e:" + e.toString());
        }
        return addStr;
    }


    // Creates the object on first use and points all three static references at it. The worker
    // threads lock on instance and sInstance, which stay null until this has run.
    public static P2PNewDev getInstance() {
        if (null == P2PNewDev) {
            P2PNewDev = new P2PNewDev();
            instance = P2PNewDev;
            sInstance = P2PNewDev;
        }
        return P2PNewDev;
    }

    private void getRecordDataForCallback(RealMediaHeader header, byte[] data, int len) {
        // Drives the recording listener for one video frame. On recordChannel, the first I-frame
        // (frametype 1) after startRecordByCallback calls onVideoInit with the size parsed from
        // its SPS, and that frame and the following ones go to onVideoCallback. Codecs other than
        // 78 and 80 are ignored.
        int time_sec = header.tv_sec;
        int time_msec = header.tv_msec;
        int frametype = header.frametype;

        Integer h265_nalu_index = new Integer(0);
        Integer h265_nalu_len = new Integer(0);
        Integer codec_id = new Integer(0);
        int[] sps_info = new int[3];
        int[] width_heigth = new int[2];
        int ret;
        long nTimeStampUs;

        // Example: tv_sec 10 with live tv_msec 500000 gives 10000 + 500 = 10500 ms, and the same
        // frame in playback with tv_msec 500 also gives 10500. Multiplying by 1000 yields
        // 10,500,000 microseconds.
        nTimeStampUs = time_sec * 1000L;
        if (1 == m_playFlag)
            nTimeStampUs += time_msec;
        else
            nTimeStampUs += (time_msec / 1000);
        nTimeStampUs = nTimeStampUs * 1000;

        int saveLen = header.media_length;

        switch (header.codec_id) {
            case 78:
                if (header.media_length > 0) {
                    if (frametype == 1) {
                        ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(data, len, sps_info, 78);
                        h265_nalu_index = sps_info[0];
                        h265_nalu_len = sps_info[1];
                        if (ret < 0) {
                            return;
                        }
                        Arrays.fill(width_heigth, 0);
                        HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(data, h265_nalu_len, width_heigth, h265_nalu_index);
                        record_width = width_heigth[0];
                        record_heigth = width_heigth[1];

                        // For codec 78 an unparsable size falls back to 1920x1080 so the recording
                        // can start. Codec 80 has no fallback and returns while the size is still
                        // 0.
                        if (record_width <= 0 || record_heigth <= 0) {
                            record_width = 1920;
                            record_heigth = 1080;
                        }
                    }


                    // Frames that arrive before the first I-frame of a recording return here,
                    // because the size is still 0.
                    if (record_width <= 0 || record_heigth <= 0) {
                        return;
                    }
                    if (isRecordingCallback) {
                        if (!recordingCallbackEnable && null != recordingListener && recordChannel == header.channel) {
                            if (frametype == 1) {
                                recordingListener.onVideoInit(header.codec_id, record_width, record_heigth);
                                recordingCallbackEnable = true;
                            }
                        }
                    }
                    if (recordingCallbackEnable && null != recordingListener && recordChannel == header.channel) {
                        recordingListener.onVideoCallback(header.codec_id, frametype, nTimeStampUs, record_width, record_heigth, data, len, header.frameno, null);
                    }
                }

                break;
            case 80:
                if (frametype == 1) {
                    ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(data, len, sps_info, 80);
                    h265_nalu_index = sps_info[0];
                    h265_nalu_len = sps_info[1];
                    if (ret < 0) {
                        LogUtilsCore.e("core_", "getSpsInfoFromFrame 265_I Ret:" + ret);
                        return;
                    }
                    Arrays.fill(width_heigth, 0);
                    HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(data, h265_nalu_len, width_heigth, h265_nalu_index);
                    record_width = width_heigth[0];
                    record_heigth = width_heigth[1];
                }

                // the frame is handed over at most once, and only when it carries data
                while (saveLen > 0) {
                    try {
                        if (isRecordingCallback) {
                            if (!recordingCallbackEnable && null != recordingListener && recordChannel == header.channel) {
                                if (frametype == 1) {
                                    recordingListener.onVideoInit(header.codec_id, record_width, record_heigth);
                                    recordingCallbackEnable = true;
                                }
                            }
                        }
                        if (record_width <= 0 || record_heigth <= 0) {
                            return;
                        }
                        if (recordingCallbackEnable && null != recordingListener && recordChannel == header.channel) {
                            recordingListener.onVideoCallback(header.codec_id, frametype, nTimeStampUs, record_width, record_heigth, data, len, header.frameno, null);
                        }
                    } catch (Exception e) {
                        LogUtilsCore.e(TAG, e.toString());
                    }
                    saveLen = 0;
                }
                break;
            default:
                break;
        }
    }

    // Formats whole seconds as HH:mm:ss in the default time zone and appends the raw millisecond
    // value, for example " mSec:250".
    public static String getVideoTime(int time, int time_msec) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(time * 1000L)) + " mSec:" + time_msec;
    }

    public static String getVideoTime2(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(time));
    }

    // Appends the last three digits of the millisecond value, so 1234567 gives its HH:mm:ss
    // followed by ":567". A value with fewer than three digits makes substring throw.
    public static String getVideoTime3(long time) {
        String sTime = String.valueOf(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(time)) + ":" + sTime.substring(sTime.length() - 3);
    }

    // Sends one audio frame to the recording listener; nLentgh[0] is the payload length, and a
    // 32-byte head sits in front of it. onAudioInit fires once, with arguments 1, 8000 and 2, and
    // only after onVideoInit, so audio callbacks begin after video callbacks.
    private void handleDataForAudioRecord(byte[] data, int[] nLentgh) {
        if (null == tempFifoAudio) {
            tempFifoAudio = new FIFO();
        }

        tempFifoAudio.addLast(data, nLentgh[0] + 32);
        byte[] pAVData = tempFifoAudio.removeHead();
        if (null != pAVData) {
            RealMediaHeader mHeader = new RealMediaHeader();
            mHeader.setData(pAVData);

            if (isRecordingCallback) {
                if (!recordingAudioCallbackEnable && null != recordingListener && recordingCallbackEnable) {
                    recordingListener.onAudioInit(mHeader.codec_id, 1, 8000, 2);
                    recordingAudioCallbackEnable = true;
                }
            }
            int audioLen = pAVData.length - 32;
            byte[] tempAudioBytes = (1 == audioLen ? new byte[1] : new byte[audioLen]);
            System.arraycopy(pAVData, 32, tempAudioBytes, 0, audioLen);
            long timeStampUs;
            // Same timestamp rule as for video: playback adds tv_msec as milliseconds, live view
            // divides it by 1000 first.
            if (1 == m_playFlag) {
                timeStampUs = mHeader.tv_msec + mHeader.tv_sec * 1000L;
            } else {
                timeStampUs = mHeader.tv_msec / 1000 + mHeader.tv_sec * 1000L;
            }

            timeStampUs = timeStampUs * 1000;
            if (recordingAudioCallbackEnable && null != recordingListener) {
                recordingListener.onAudioCallback(mHeader.codec_id, 1, 8000, 2, null, tempAudioBytes, audioLen, timeStampUs);
            }
        }
    }

    // Wraps the frame in a VideoNode and passes its header, data and length on; nLentgh[0] is the
    // payload length.
    private void handleDataForVideoRecord(RealMediaHeader header, byte[] data, int[] nLentgh) {
        VideoNode mVideoNode = new VideoNode(header, data, nLentgh[0]);
        getRecordDataForCallback(mVideoNode.m_header, mVideoNode.pAVData, mVideoNode.nAVDataSize);
    }

    // Formats epoch milliseconds as yyyy_MM_dd_HH_mm_ss in the default time zone, a form with no
    // spaces or colons.
    public static String long2ObsString(long timeMillis) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return sdf.format(timeMillis);
    }

    // Appends to fileName, but the stream is opened only on the first call. Later calls keep
    // writing to that first file until nvrSaveRecordOver closes it, and each write is flushed.
    private void nvrSaveRecord(String fileName, byte[] mVideoDatas, int offset, int len) {
        try {
            if (null == bufferedOutputStreamNvr) {
                bufferedOutputStreamNvr = new BufferedOutputStream(new FileOutputStream(fileName, true));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            bufferedOutputStreamNvr.write(mVideoDatas, offset, len);
            bufferedOutputStreamNvr.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Closes the stream and drops it, so the next nvrSaveRecord opens a file again. If close
    // throws, the reference is kept.
    private void nvrSaveRecordOver() {
        if (null != bufferedOutputStreamNvr) {
            try {
                bufferedOutputStreamNvr.close();
                bufferedOutputStreamNvr = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


	// Returns the cached LAN status session for the DID when it is non-negative. Otherwise it
	// connects with search mode 63 using the prefix's init string and caches the handle on
	// success. It returns -2 when nothing is cached and the DID has five characters or fewer. Only
	// the NGL, KYPTP, SZWAAA and IOTB prefixes get an init string here; the rest use PPCS_Connect.
	public int checkDevStatusByLan(String did) {
		int statusSession = -2;

		if (m_didLanSessionMap != null && m_didLanSessionMap.containsKey(did)) {

			try {
				statusSession = m_didLanSessionMap.get(did);
			} catch (Exception e) {
				statusSession = -2;
			}
		}
		if (statusSession < 0 && !TextUtils.isEmpty(did) && did.length() > 5) {
			String didPrefix = did.substring(0, 6);
			if ((didPrefix.contains("NGL") || didPrefix.contains("NGLS"))) {
				statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 63, 0,
						"EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
			} else if ("KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
				statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 63, 0,
						"EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH");//KYPTP通道
			} else if ("SZWAAA".equalsIgnoreCase(didPrefix)) {
				statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 63, 0,
						"EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@");//SZWAA通道
			} else if (didPrefix.contains("IOTB")) {
				statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 63, 0,
						"EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@");
			} else {

				statusSession = PPCS_APIs.PPCS_Connect(did, (byte) 63, 0);
			}
			LogUtilsCore.e("connectDev_", "checkDevStatusByLan did:" + did + " statusSession:" + statusSession);
			if (statusSession >= 0) {
				if (m_didLanSessionMap == null) {
					m_didLanSessionMap = new LinkedHashMap<>();
				}
				m_didLanSessionMap.put(did, statusSession);
			}
		}

		return statusSession;
	}

	// Returns -5000 for an unknown DID; otherwise returns the PPCS_Check result for the stored
	// handle and session struct.
	public synchronized int checkStatus(String did) {
		P2PVO p2pVO = m_didMap.get(did);
		if (p2pVO == null) {
			return -5000;
		}
		int session = p2pVO.handleSession;
		int ret = PPCS_APIs.PPCS_Check(session, p2pVO.ppcsSession);
		LogUtilsCore.i("checkStatus_", "did:" + did + " session:" + session + " ret:" + ret);

		return ret;
	}

	// Empties the live and playback audio queue.
	public void clearAudioData() {
		if (m_fifoAudio != null) {
			m_fifoAudio.removeAll();
		}
	}

	//停止远程说话
	public void closeRemoteSpeakThread(String remote, boolean stopAudioTrack) {
		// Ends talk-back. The sender is detached from its session, its duplex and echo flags go
		// back to their defaults, and its microphone is released, but the thread keeps running for
		// the next openRemoteSpeakThread.
		if (m_threadSendAudio != null) {
			m_threadSendAudio.handleSession = -1;
			m_threadSendAudio.fullDuplex = false;
			m_threadSendAudio.aec = true;
			m_threadSendAudio.releaseAudio();
		}
		// The reader for the remote DID stops at its next read and removes itself from the map as
		// it exits.
		if (m_fifoReadSpeakStream != null) {
			ThreadReadSpeak threadReadSpeak = m_fifoReadSpeakStream.get(remote);
			if (threadReadSpeak != null && threadReadSpeak.isReadRun) {
				threadReadSpeak.isReadRun = false;
			}
		}
		// Stopping the talk-back player and closing the echo canceller happen only when asked. The
		// close runs under mApmSyncObj, so the player cannot use a closed instance between its
		// null check and its call.
		if (stopAudioTrack) {
			if (remoteSpeakPlayThread != null && remoteSpeakPlayThread.isRun) {
				remoteSpeakPlayThread.isRun = false;
			}

			//回收消除器
			synchronized (mApmSyncObj) {
				if (mApm != null) {
					mApm.close();
					mApm = null;
				}
			}
		}
		// Dropping queued talk-back audio and clearing the init flag lets the next initAudioDevNvr
		// build a new track.
		m_fifoNvrAudio.removeAll();
		m_bInitAudioNvr = false;
	}

	public int connectDev(String did, boolean lan, boolean needSetSkipRelayFlag) {
		// IOTDBB DIDs connect with search mode 94 and no LAN or relay flags. LAN mode uses mode
		// 122 with both flags set. Otherwise mode 122 is used with the LAN flag that
		// SearchCodeManager remembers for this DID and the caller's relay flag.
		if (did.startsWith("IOTDBB")) {
			return connectDevWithCode(did, (byte) 94, false, false);

		}
		if (lan) {
			return connectDevWithCode(did, (byte) 122, true, true);
		} else {
			boolean preSCode = SearchCodeManager.getInstance().getSearchCodeBeforeConn(did);
			return connectDevWithCode(did, (byte) 122, preSCode, needSetSkipRelayFlag);
		}
	}

	/**
	 * 按连接类型连接设备
	 *
	 * @param did
	 * @param connectType
	 * @return 会话句柄或错误码
	 */
	public int connectDevByType(String did, String connectType) {
		// Starting results and search codes by type: CONN_LOGIN starts at -1 with code 121,
		// CONN_SERVER at -2 with code 127, and any other type at 0 with code 0. The starting value
		// is returned for DIDs of five characters or fewer. A new handle is only returned and is
		// not stored in m_didMap.
		int searchCode = 0;
		int ret = 0;
		switch (connectType) {
			case "CONN_LOGIN":
				ret = -1;
				searchCode = 121;
				break;
			case "CONN_SERVER":
				ret = -2;
				searchCode = 127;
				break;
			default:
				break;
		}
		if (TextUtils.isEmpty(did) || did.length() <= 5) {
			return ret;
		}

		String didPrefix = did.substring(0, 6);

		if ((didPrefix.contains("NGL") || didPrefix.contains("NGLS"))) {

			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0,
					"EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
		} else if ("KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0,
					"EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH");//KYPTP通道
		} else if ("SZWAAA".equalsIgnoreCase(didPrefix)) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0,
					"EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@");//SZWAA通道
		} else if (didPrefix.startsWith("IOTB")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@");
		} else if (didPrefix.startsWith("IOTD")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EJGNFJBAKMIIGMJFFPHKFBEGGONJHINJHJFABICAAGJCLNLPDDAGCIOIGOLPJEKPAHMCLDCBONMCACDIJCNLIPBMMO:RSIOTDPKEY@");
		} else if (didPrefix.startsWith("IOTE")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGDENBNKCJJGFJKEOGLFJEGHDMBHPNOGEFCBICNALJELKKODPANDLPGGIKGIPLJBBNDKHCDPDNKAC:RSIOTEPKEY@");
		} else if (didPrefix.startsWith("IOTF")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGAEKBKKGJNGBJOEJHDFNEHHFNPHMNNGDFFBBCCAEJALOLNDBAECJOOGILJJBKHAPMKLNCFOJMGACDGJMNGICBDMB:RSIOTFPKEY@");
		} else if (didPrefix.startsWith("IOTG")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGCEBBBKIJHHMJMEKGOECECHHMFGANEGLEGACCNBEIBKHLDCABEDNOHHLKNJPKMBINMLACOPKMKAPDFIJNPILBONDPN:RSIOTGPKEY@");
		} else if (didPrefix.startsWith("BOTD")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGAEMBMKGJMHLJLEOGMEEEEHBMEGFNBGOEEAKCFBPINKKLOCNBJDHONHGKCIIKGBBNMKOCKPBNNAHDHICMJIBBDNPPB:RSBOTDPKEY@");
		} else if (didPrefix.startsWith("BOTC")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGEEOBOKHJOHKJKEPGPEDEDHFMHGHNDGKEHBECEBMILLLLDCBBDCHOCHOKMJOKNBNNNLBCKPNNBALDIIFNDIAAK:RSBOTCPKEY@");
		} else if (didPrefix.startsWith("BOTE")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EIGBFFBKKEJGGKJBECHIFFEOHINCHDMFHKFABODBAIJMLFKBDBABCLPDGILLJFLJAJMMKADLOLMGBMCLJHMD:RSBOTEPKEY@");
		} else if (didPrefix.startsWith("GZIOTA")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "ECGCEKBKKDJPHLJLEOGDEMEMHNMOHANKGEEOBNCNBDIDLDLICDBECAOBHPLDJPKNBJMDLACMPIMIANDGIBNHIEBBMD:RSGZIOPKEY@");
		} else if (didPrefix.startsWith("YLIOTA")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGJEGBGKGICGBJIEIHCFMEDHDNJHKNLGBFHBPDAAJJILDKHDEACDEPBGCLGIGLBBJNPKNDCPONEBCDM:RSYLIOPKEY@");
		} else if (didPrefix.startsWith("YLTB")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EJGNFJBAKMIIGLJBEAHKFHENHONEHPNDHDFMBFDKADJBLKKODNANCPPHGELAIALFAHNNKODAOHNHBCCFJDMH:RSYLTBPKEY@");
		} else {

			ret = PPCS_APIs.PPCS_Connect(did, (byte) searchCode, 0);
		}
		return ret;

	}

	public int connectDevWithCode(String did, byte searchType, boolean onlyLan, boolean needSetSkipRelayFlag) {
		// Connects the DID unless its P2PVO already has a session. A new session is stored with
		// its search code and relay flag, and a ThreadReceiveAction is started unless one is
		// already running. Returns 0 both after connecting and when already connected, or the
		// negative connect error; callers read the handle from m_didMap.
		int handleSession;
		P2PVO p2pVO = m_didMap.get(did);
		if (p2pVO == null) {
			p2pVO = new P2PVO();
			p2pVO.did = did;
			m_didMap.put(did, p2pVO);
		}
		// A negative handle means not connected; both the default -1 and clear() give that state.
		if (p2pVO.handleSession < 0) {
			handleSession = p2pVO.handleSession;
			LogUtilsCore.i("connectDev_", "conn start did:" + did + " session:" + handleSession + " search:" + searchType);
			int ret = ppcsConnect(p2pVO.did, searchType, onlyLan, needSetSkipRelayFlag);
			LogUtilsCore.i("connectDev_", "conn over did:" + did + " session:" + ret);
			if (ret < 0) {
				return ret;
			}
			// Remembers for this DID whether a LAN-only connection worked; connectDev reads it
			// back on the next connect.
			SearchCodeManager.getInstance().putSearchCodeWhenSucc(did, onlyLan);
			st_PPCS_Session ppcsSession = new st_PPCS_Session();
			ppcsSession.searchCode = searchType;
			// Relay is skipped for LAN-only connections and for DIDs whose prefix is on the
			// low-power list.
			if (onlyLan) {
				ppcsSession.skipDeviceRelay = 1;
			} else if (DevicesManage.getInstance().getLowPowerDidList().contains(getDidPrefix(did))) {
				ppcsSession.skipDeviceRelay = 1;
			} else {
				ppcsSession.skipDeviceRelay = 0;
			}

			p2pVO.handleSession = ret;
			p2pVO.ppcsSession = ppcsSession;
			did = p2pVO.did;
			m_didMap.put(did, p2pVO);
			// isLoadThread keeps a second receive thread from starting. clear and clearData reset
			// it, which also ends the running thread's loop.
			if (!p2pVO.isLoadThread) {
				p2pVO.isLoadThread = true;
				p2pVO.receiveThread = new ThreadReceiveAction(did);
				DevicesManage.getInstance().cachedThreadPool.execute(p2pVO.receiveThread);
				//循环接收线程
			}
		}
		return 0;
	}

	// Starts converting a recording into an MP4 next to it; the path must contain a dot. An empty
	// path, or a file of 0 or 19 bytes (head only), reports onFail. hasAudio selects 16000 instead
	// of 8000 for the converter's rate argument. Progress and completion arrive later through
	// onMp4ConvertProgress for the returned index.
	public void convertPrv2Mp4(String srcPath, boolean hasAudio) {
		if (TextUtils.isEmpty(srcPath)) {
			LogUtilsCore.e("core_", "convertPrv2Mp4 srcPath null" + "mp4OverListener onFail");
			if (mp4OverListener != null) {
				mp4OverListener.onFail();
			}
			return;
		}
		String desPath = srcPath.substring(0, srcPath.lastIndexOf(".")) + ".mp4";
		File srcFile = new File(srcPath);

		long length = srcFile.length();
		if (length == 0 || length == 19) {
			LogUtilsCore.e("core_", "convertPrv2Mp4 " + "mp4OverListener onFail");
			if (mp4OverListener != null) {
				mp4OverListener.onFail();
			}
			return;
		}
		int[] mp4Array;
		if (hasAudio) {
			mp4Array = Mp4V2Converter.createFile(0, srcPath, desPath, 1, 16000, 0L);
		} else {//无声音
			mp4Array = Mp4V2Converter.createFile(0, srcPath, desPath, 1, 8000, 0L);

		}

		LogUtilsCore.e("core_", "mp4 array:" + mp4Array[0] + "/" + mp4Array[1]);
		int index = mp4Array[1];
		// On failure the converter slot is destroyed, and both listeners are told, through onFail
		// and onMp4End(false).
		if (mp4Array[0] == 0) {
			if (mp4ConvertIndexSet == null) {
				mp4ConvertIndexSet = new HashSet<>();
			}
			mp4ConvertIndexSet.add(index);
			Mp4V2Converter.getInstance().setSrcPath(index, srcPath);
			Mp4V2Converter.getInstance().setDesPath(index, desPath);
		} else {
			LogUtilsCore.e("core_", "mp4 createFile error:" + mp4Array[0]);
			int destroy = Mp4V2Converter.destroy(index);
			if (mp4ConvertIndexSet != null) {
				mp4ConvertIndexSet.remove(index);
			}
			if (mp4OverListener != null) {
				mp4OverListener.onFail();
			}
			if (mp4StreamListener != null) {
				mp4StreamListener.onMp4End(false);
			}
			LogUtilsCore.i("core_", "mp4 createFile error destroy:" + destroy);
		}

	}

	// Stops and releases the playback track if initAudioDev built one, so a later initAudioDev can
	// build a new one.
	public synchronized void deinitAudioDev() {
		if (m_bInitAudio == true) {
			if (m_AudioTrack != null) {
				m_AudioTrack.stop();
				m_AudioTrack.release();
				m_AudioTrack = null;
			}
			m_bInitAudio = false;
		}
	}


	// Same as deinitAudioDev for the talk-back track. Errors from stop or release are logged, and
	// the flag is cleared anyway.
	public synchronized void deinitAudioDevNvr() {
		if (m_bInitAudioNvr == true) {
			if (m_AudioTrackNvr != null) {
				try {
					m_AudioTrackNvr.stop();
					m_AudioTrackNvr.release();
					m_AudioTrackNvr = null;
				} catch (Exception e) {
					LogUtilsCore.e("core_", "deinitAudioDevNvr fail");
				}
			}
			m_bInitAudioNvr = false;
		}
	}

	public void deinit() {
		// Threads are stopped through their loop flags and are not joined, so they can still be
		// finishing their current step when this returns.
		if (m_threadPlayAudio != null) {
			m_playAudio = false;
			m_threadPlayAudio = null;
		}
		if (m_threadSendAudio != null) {
			m_threadSendAudio.isRun = false;
			m_threadSendAudio = null;
		}
		// The SDK's deinit ends every session: their handles must not be taken again after the next init.
		for (P2PVO p2pVO : new ArrayList<P2PVO>(m_didMap.values())) {
			p2pVO.clear();
		}
		m_didMap.clear();
	}

	// 断开P2P channel
	public void disconnectDev(String... dids) {
		// For each DID with a session: sends IO-control types 2 and 4 with no data, closes the
		// session, clears the P2PVO (which ends its receive thread) and removes it. A cached LAN
		// status session goes through the same steps. DIDs not in m_didMap are skipped entirely,
		// LAN session included, and errors in the LAN part are ignored.
		LogUtilsCore.e("core_", "disconnectDev");
		if (dids != null && dids.length > 0) {
			for (String aDid : dids) {
				if (m_didMap.containsKey(aDid)) {
					P2PVO p2pVO = m_didMap.get(aDid);
					int handleSession = p2pVO.handleSession;
					int ret;
					// The two control packets need the open handle, so they are sent before
					// PPCS_Close.
					if (handleSession >= 0) {
						// 先向设备发送控制命令，再关闭会话
						sendIOCtrl(handleSession, 2, null, 0);
						sendIOCtrl(handleSession, 4, null, 0);
						ret = PPCS_APIs.PPCS_Close(handleSession);
						p2pVO.clear();
						LogUtilsCore.e("core_", "disconnectDev and clear did:" + aDid + " ret:" + ret);
						m_didMap.remove(p2pVO.did);
					}
					try {
						if (m_didLanSessionMap != null && m_didLanSessionMap.containsKey(aDid)) {
							int statusSession = m_didLanSessionMap.get(aDid);
							if (statusSession >= 0) {
								sendIOCtrl(statusSession, 2, null, 0);
								sendIOCtrl(statusSession, 4, null, 0);
								PPCS_APIs.PPCS_Close(statusSession);
								m_didLanSessionMap.remove(aDid);
								LogUtilsCore.e("core_", "disconnectDev Lan did:" + aDid);
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

    public synchronized void easyCamAddLocation(String key, int iType, int
            iType2) {
        easyCamPBEnd = false;
        String tempkey = key + "_" + 0;
        if (null != key && key.length() > 0 && !m_locationList.containsKey(tempkey)) {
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
        // With a share path set, the old share stream reference is dropped, so easyCamPBShare
        // opens a new file on the next playback frame.
        if (!TextUtils.isEmpty(easyCamMp4Path)) {
            if (easyCamShareRecordBuffer != null) {
                easyCamShareRecordBuffer = null;
            }
        }
    }

    // Switches the audio thread's play flag; it has no effect until easyCamAddLocation has started
    // that thread.
    public void easyCamAudioPlay(boolean play){
        if(easyCamAudioThread != null){
            easyCamAudioThread.isPlay = play;
        }
    }

    // Frees key_0's slot and stops its decoder and the shared audio thread; the audio thread stops
    // even if other keys are still playing.
    public synchronized void easyCamDeleteLocation(String key) {
        String temkey = key + "_" + 0;
        if (m_locationList.containsKey(temkey)) {
            LogUtilsCore.e("test_location", "  deleteLocation  key=" + temkey + " location=" + m_locationList.get(temkey));
            m_locationList.remove(temkey);
        }
        EasyCamFIFODecode easyFIFOManage = m_easyCamFifoMap.get(temkey);
        if (easyFIFOManage != null) {
            easyFIFOManage.isRunning = false;
            m_easyCamFifoMap.remove(temkey);
        }
        if (easyCamAudioThread != null) {
            easyCamAudioThread.isRun = false;
            easyCamAudioThread = null;
        }
    }

    public void easyCamOnAV(int iSessionID, byte[] data, int iLength,
                            int iType, long ilSec, int iMSec, int iChn, int iW, int iH, int iFM5,
                            int iMaxFM5, int iAvg, IVPRect rects[], String key) {

        // Entry point for live frames. Frames are dropped when key_0 has no slot; types 0 to 2 go
        // to the decoder queue and type 16 to the audio thread's queue. Every frame that has a
        // slot also reaches easyHandlerRecord, which writes only while this key is being recorded.
        VideoNodeByEasyCam videoNodeByEasyCam = null;
        String strKey = StringBuilders.join(key, "_", 0);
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
        easyHandlerRecord(data, iLength, iType, ilSec, iMSec, iChn, key);
    }

    public void easyCamOnPBAV(int iSessionID, byte[] data, int iLength,
                              int iType, long ilSec, int iMSec, int iSession, int iChn, int
                                      iW, int iH, int iFM5, int iMaxFM5, IVPRect rects[], String key) {
        // Entry point for playback frames. Handles registered through easyCamPBHistorySession are
        // dropped first. Next the frame goes to share recording, even when key_0 has no slot, and
        // then into the queues as in easyCamOnAV. Playback raises both queue limits to 240 frames
        // and marks the decoder as playback, so it paces frames by timestamp.
        if(easyCamPBHistorySessionMap.containsKey(iSession)){
            return;
        }
        easyCamPBShare(iSessionID, data, iLength, iType, ilSec, iMSec, iSession, iChn, iW, iH, iFM5, iMaxFM5, rects, key);
        VideoNodeByEasyCam videoNodeByEasyCam = null;
        String strKey = StringBuilders.join(key, "_", 0);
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
    public synchronized void easyCamPBHistorySession(String session, int uHandle){
        // Registers a playback handle whose frames easyCamOnPBAV ignores from then on; nothing in
        // this class removes entries.
        easyCamPBHistorySessionMap.put(uHandle, session);
    }
    public void easyCamPBShare(int iSessionID, byte[] data, int iLength, int iType, long ilSec, int iMSec, int iSession, int iChn, int iW, int iH,
                                int iFM5, int iMaxFM5, IVPRect rects[], String key){
        // While easyCamMp4Path is set, opens the share file on the first frame and appends each
        // frame as one array holding a 28-byte head plus the payload, also handing the raw frame
        // to mp4StreamListener. The head's frame kind is 2 when iChn is 0 and 1 otherwise. Type 0
        // uses codec flag 0, types 1 and 2 use 4, type 16 builds an audio head, and other types
        // are not written.
        if (!TextUtils.isEmpty(easyCamMp4Path)) {
            if (easyCamShareRecordBuffer == null) {
                easyCamShareRecordBuffer = EasyCamRecordUtil.easyCamRecordPrepare(easyCamMp4Path);
                easyLastTimeShow = 0;
                easyLastAudioTimeShow = 0;
            }
            easyFrameHead = null;
            if (iType == 0) {
                int IP = 1 != iChn ? (0 == iChn ? 2 : 1) : 1;
                // The clock advances 90 ticks per unit of ilSec difference, as in
                // easyHandlerRecord.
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
        // Ends share recording: tells mp4StreamListener, closes the share stream and starts
        // converting easyCamMp4Path with audio.
        if (easyCamMp4Path != null && easyCamMp4Path.length() > 0) {
            LogUtilsCore.e("core_", "easyCamPBShare onPBEnd:true");
            if(mp4StreamListener != null){
                mp4StreamListener.onPBEnd(true);
            }
            EasyCamRecordUtil.easyCamStopRecord(easyCamShareRecordBuffer);
            convertPrv2Mp4(easyCamMp4Path, true);
        }
    }
    public void easyCamStopRecord() {
        LogUtilsCore.e("core_", "stopRecord");
        isStopRecording = true;
        // If recording never reached its first type-1 frame and a conversion listener exists, it
        // reports onFail and resets the flags without converting. Otherwise it closes the file,
        // converts it with audio, and clears the name and clocks for the next recording.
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
        // key is the DID, since readers are stored per DID. chn selects a channel's byte counter,
        // and 10003 holds a copy of channel 1's count. Returns 0 when no reader or counter exists.
        ThreadReadStream stream = m_fifoReadStream.get(key);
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
        // Walks a local record file: skips the 19-byte file head, then reads each 28-byte frame
        // head and skips its payload. Returns the seconds between the first I-frame (type 1) and
        // the last frame of type 1 or 2, for example 160 - 100 = 60. Returns -1 on an I/O error.
        try {
            inputStream = new FileInputStream(fileName);
            fileHandle = inputStream.getChannel();
            long fileSize = fileHandle.size();
            inputStream.skip(19);
            byte[] prvHead = new byte[28];
            for (long i = 19; i < fileSize; ) {
                inputStream.read(prvHead);
                playHead = Protocol_APIs.getLocalPlayHead(prvHead);
                if (playHead == null) {
                    break;
                }
                inputStream.skip(playHead.media_length);
                i += (28 + playHead.media_length);
                if ((startTime == 0) && (playHead.frametype == 1)) {
                    startTime = playHead.tv_sec;
                } else if ((playHead.frametype == 1)
                        || (playHead.frametype == 2)) {
                    endTime = playHead.tv_sec;
                }
            }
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
    public void init() {
        // Must run before any slot is assigned. It puts the slot cursor at 0, starts
        // ThreadPlayAudio once, and looks up DevicesOperate.receiveCommand and sendLog for the
        // reflective callbacks. A missing method is only logged, which leaves its field null.
        m_locations.put("location", 0);
        if (m_threadPlayAudio == null) {
            m_playAudio = true;
            m_threadPlayAudio = new ThreadPlayAudio();
            DevicesManage.getInstance().cachedThreadPool
                    .execute(m_threadPlayAudio);
        }
        try {
            clazz = DevicesOperate.class;
            method = DevicesOperate.class.getMethod("receiveCommand", String.class,byte[].class);
            methodLog = clazz.getMethod("sendLog",String.class);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean initAudioDev(int samplerate, int channel, int samplewidth) {
        // Builds and starts the playback track. channel 1 means stereo and anything else mono;
        // samplewidth 1 means 16-bit and anything else 8-bit. Returns false when a track already
        // exists, when the buffer size is invalid, or when the constructor rejects the arguments.
        // ThreadPlayAudio asks for 8000 Hz mono 16-bit.
        if (m_bInitAudio) {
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
    public synchronized boolean initAudioDevNvr(int samplerate, int channel, int samplewidth) {
        // Talk-back version of initAudioDev with its own track and flag; RemoteSpeakPlayThread
        // asks for the same 8000 Hz mono 16-bit format.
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

    public int isLocalPlaying() {
        // Returns 0 when no local playback thread exists, 2 when paused and 1 when playing.
        if (threadReadLocalStream == null) {
            return 0;
        }
        if (isPauseLocalPlayBack) {
            return 2;
        }
        return 1;
    }

    public void localPlaySeekToTime(int seektime) {
        // Stores the seek target in seconds; the local reader rescans the file for it on its next
        // pass.
        if (threadReadLocalStream == null) {
            LogUtilsCore.e("test_position","没有开始回放");
            return;
        }

        m_localSeekTime = seektime;

    }

    public void onMp4ConvertProgress(final int index, double progress, final String srcPath, final String desPath) {

        // Converter progress callback, in percent. Only tracked indices are handled. At exactly
        // 100, a pool task destroys the converter slot and, when the MP4 exists, deletes the
        // source file and reports success to both listeners.
        LogUtilsCore.d("onProgress_", "index:" + index + " progress:" + progress);
        if (mp4ConvertIndexSet != null && mp4ConvertIndexSet.contains(index)) {
            if (mp4OverListener != null) {
                mp4OverListener.onProgress((int) progress);
            }
            if (progress == 100 && srcPath != null && desPath != null) {
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable()  {
                    @Override
                    public void run() {
                        int status = Mp4V2Converter.destroy(index);
                        mp4ConvertIndexSet.remove(index);
                        LogUtilsCore.e("onProgress_", "destroy:" + status);
                        File f = new File(desPath);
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
        // Receives converter output and writes each chunk to the share stream until easyCamPBEnd
        // is set. Once it is set, this empties the share path, destroys the converter index,
        // reports the end and closes the stream.
        LogUtilsCore.e(TAG, "onMp4Stream index:" + index + " len:" + len);
        try {
            if (easyCamShareRecordBuffer != null && !easyCamPBEnd) {
                easyCamShareRecordBuffer.write(data, 0, data.length);
                easyCamShareRecordBuffer.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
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
        if (aecFlags != null && aecFlags.length > 0) {
            aec = aecFlags[0];
        } else {
            aec = true;
        }
        if (m_threadSendAudio == null) {
            m_threadSendAudio = new ThreadSendAudio();
            m_threadSendAudio.start();
        }
        // A new recorder is opened and started on every call.
        m_threadSendAudio.initAudioRecord();
        P2PVO pvo = m_didMap.get(did);
        // For an unknown DID the sender keeps its previous handle, which is -1 after
        // closeRemoteSpeakThread, and sends nothing.
        if (pvo != null) {
            m_threadSendAudio.handleSession = pvo.handleSession;
        }
        m_threadSendAudio.fullDuplex = fullDuplex;
        // aec is written only when false, so it stays false until closeRemoteSpeakThread sets it
        // back to true.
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
            m_fifoReadSpeakStream.put(did, speak);
        }
        DevicesManage.getInstance().cachedThreadPool.execute(speak);
        remoteSpeakControl = false;
        // Echo cancellation needs full duplex. 320-byte capture blocks then match the canceller's
        // 160-sample frame, and its settings are high-pass filtering, drift compensation,
        // speakerphone routing, low noise suppression and voice detection off. Otherwise 640-byte
        // blocks are captured.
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
        // Closes the current session after sending control packets 2 and 4, but keeps the P2PVO
        // and its listeners because it calls clearData rather than clear. Resetting isLoadThread
        // ends the old receive thread, so the next connectDevWithCode opens a new session and
        // starts a new receiver.
        if (!m_didMap.containsKey(did)) {
            return;
        }
        P2PVO pvo = m_didMap.get(did);
        int handleSession = pvo.handleSession;
        LogUtilsCore.i("reconnectDev_Close", "did: handleSession" + handleSession);
        if (handleSession >= 0) {
            sendIOCtrl(handleSession, 2, null, 0);
            sendIOCtrl(handleSession, 4, null, 0);
            PPCS_APIs.PPCS_Close(handleSession);
            pvo.clearData();
        }
    }

    public void regAVListener(String did, int channel, IAVListener listener) {
        // For normal DIDs, the listener is stored in the session's map under did_channel, and
        // nothing happens when the DID has no P2PVO yet. A different listener replaces the one
        // under an existing key unless it is already stored under some key. LBCS, LECS and GZIOTB
        // DIDs and link-list prefixes keep one listener per DID instead.
        String key = StringBuilders.join(did, "_", channel);
        LogUtilsCore.e("core_", "regAVListener" + key + " listener:" + listener);
        if (!did.startsWith("LBCS") && !did.startsWith("LECS") && !did.startsWith("GZIOTB")
                && !DevicesManage.getInstance().getLinkDidList().contains(getDidPrefix(did))) {
            P2PVO pvo = m_didMap.get(did);
            if (pvo == null) {
                return;
            }
            ConcurrentHashMap<String, IAVListener> avListeners = pvo.avListeners;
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
        // Stores a local playback listener under did_channel. A different listener replaces the
        // one under an existing key unless it is already stored under some key.
        String key = StringBuilders.join(did, "_", channel);
        if (!m_avListeners.containsKey(key)) {
            m_avListeners.put(key, listener);
        } else if (!m_avListeners.containsValue(listener)) {
            m_avListeners.put(key, listener);
        }
    }

    public void regFileDownloadListener(String did, IFileDownloadListener listener) {
        // Same rule as regAVListenerPlayBack, keyed by DID. ThreadReadFile reads the listener only
        // once, when it is created.
        if (!fileDownloadListeners.containsKey(did)) {
            fileDownloadListeners.put(did, listener);
        } else if (!fileDownloadListeners.containsValue(listener)) {
            fileDownloadListeners.put(did, listener);
        }
    }

    public void releasePlaybackSpeed() {
        // Returns to normal speed with no speed change pending.
        playbackSpeed = 1;
        tempSpeed = 1;
        playbackSpeedWaitForIFrame = false;
        playbackSpeedWaitForPFrame = false;
    }

    public synchronized short sendCommand(String did, int cmd, byte[] data, int length, String... params) {
        // Sends one command on channel 0 and returns its sequence number, or a negative error.
        // Some codes change local state first: 100 and 409 add a slot (100 also selects live
        // view), 402 selects playback and adds a slot, 101, 410 and 406 free one, 405 starts a
        // seek, 104 and 106 toggle talk audio, 107 starts a download, 109 stops writing it, and
        // 102 sets the talk channel.
        try {
            LogUtilsCore.i("sendCommand_", "did:" + did + " code:" + cmd + " data:" + new String(data));
        } catch (Exception e) {
            LogUtilsCore.i("sendCommand_", "did:" + did + " code:" + cmd);
        }
        P2PVO pvo = m_didMap.get(did);
        if (pvo == null) {
            // Without a session, stop commands 101, 410 and 406 still free the slot and stop the
            // decoder; every other command just returns -5000. These codes require params[0].
            if (101 == cmd || 410 == cmd || 406 == cmd) {
                LogUtilsCore.e("core", "did:" + did + " cmd:" + cmd + " 连接断开后关流");
                deleteLocation(did, params[0]);
            }
            return -5000;
        }
        // A negative length or command returns -5000 without sending.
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
                // Command 107 replaces any running download. The old reader's loop flag is
                // cleared, and a new ThreadReadFile writes to the path in params[0].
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
            // Packet layout: bytes 0 to 3 are the sync code, 4 and 5 the command code low byte
            // first, the sequence bytes start at 6, bytes 12 to 15 hold the payload length
            // little-endian, and the payload starts at 16. For example, command 101 with 4 data
            // bytes makes a 20-byte packet with 0x65 and 0x00 at bytes 4 and 5.
            if (packet.length < packetLength) {
                packet = new byte[packetLength];
            }
            System.arraycopy(bytSyncCode, 0, packet, 0, 4);
            packet[4] = (byte) cmd;
            packet[5] = (byte) (cmd >>> 8);
            // This sequence number is what the method returns on success.
            short seq = CmdSeqManager.getInstance().getAndIncrement();
            byte[] seqBytes = Utils.shortToByte(seq);
            System.arraycopy(seqBytes, 0, packet, 6, seqBytes.length);
            System.arraycopy(Utils.intToByteArrayLittle(length), 0, packet, 12, 4);
            if (data != null) {
                System.arraycopy(data, 0, packet, 16, length);
            }
            int ret = PPCS_APIs.PPCS_Write(pvo.handleSession, (byte) 0, packet, packetLength);
            if (ret < 0) {
                LogUtilsCore.e(TAG, "send command failed,did=" + did + " nCommandCode:" + cmd + ",ret=" + ret);
                // Timeouts -12 and -13 make SearchCodeManager change the search code remembered
                // for this DID.
                if (-12 == ret || -13 == ret) {
                    SearchCodeManager.getInstance().updateSearchCodeWhenTimeout(did);
                }
                // Errors below -23768 become -9999 before the cast to short.
                return (short) (ret < -23768 ? -9999 : ret);
            }
            return seq;
        }
        return -5000;
    }

    public int sendIOCtrl(int handleSession, int type, byte[] data, int length) {
        // Builds an IO-control packet for channel 2. Bytes 0 to 3 hold length + 4 little-endian
        // with byte 3 overwritten by 3, bytes 4 and 5 hold the type, and bytes 6 and 7 hold the
        // data length only when data is given. Example: type 2 with no data gives 8 bytes: 04 00
        // 00 03 02 00 00 00.
        if (length >= 0 && type >= 0) {
            // 包头8字节：长度(最高字节为3)、类型、数据长度
            int packetLength = length + 8;
            byte[] ioPacket = new byte[packetLength];
            Arrays.fill(ioPacket, (byte) 0);
            System.arraycopy(Utils.intToByteArrayLittle(length + 4), 0, ioPacket, 0, 4);
            ioPacket[3] = 3;
            ioPacket[4] = (byte) type;
            ioPacket[5] = (byte) (type >>> 8);
            if (data != null) {
                ioPacket[6] = (byte) length;
                ioPacket[7] = (byte) (length >>> 8);
                System.arraycopy(data, 0, ioPacket, 8, length);
            }
            return PPCS_APIs.PPCS_Write(handleSession, (byte) 2, ioPacket, packetLength);
        }
        return -5000;
    }

    public void setAovSeekTime(long aovSeekTime) {
        // Stored only in AOV mode; at other times the call is ignored.
        if (isAov) {
            this.aovSeekTime = aovSeekTime;
            LogUtilsCore.e("core_", StringBuilders.newBuilder("back aovSeekTime:").append(this.aovSeekTime).toString());
        }
    }

    public void setLocalPlayAudio(boolean m_loaclPlayAudio) {
        // Turning sound off also empties the local audio queue, so old audio does not play when it
        // is turned on again.
        this.m_loaclPlayAudio = m_loaclPlayAudio;
        if (!m_loaclPlayAudio) {
            m_localFifoAudio.removeAll();
        }
    }

    public void setOfflineListener(String did, P2POfflineListener listener) {
        // A null listener removes the DID's entry.
        if (listener == null) {
            m_offlineListenerMap.remove(did);
        } else {
            m_offlineListenerMap.put(did, listener);
        }
    }

    public void setPlayControl(String playbackAudioChannel, boolean m_isPlayControl) {
        // Changing the playback audio channel empties the audio queue, so frames of the old
        // channel are not played.
        this.m_isPlayControl = m_isPlayControl;
        if (!this.playbackAudioChannel.equalsIgnoreCase(playbackAudioChannel)) {
            clearAudioData();
        }
        this.playbackAudioChannel = playbackAudioChannel;
    }

    public void setPlaybackSpeedAndClear(String did, int channel, int tempSpeed) {
        // Only stores the speed as pending. The DID's reader applies it at its next video frame
        // that has a decoder, and empties that decoder's queue first. Nothing happens when no
        // reader is running.
        if (m_fifoReadStream != null && m_fifoReadStream.containsKey(did)) {
            ThreadReadStream stream = m_fifoReadStream.get(did);
            if (stream != null && stream.isReadRun) {
                android.support.v4.media.a_2.i("setPlaybackSpeedAndClear playbackSpeed:", tempSpeed, TAG);
                stream.needClearBySpeed = true;
                this.tempSpeed = tempSpeed;
            }
        }
    }

    public void setlocalPlaySeek(boolean isLocalSeek) {
        // While true, the local reader holds and keeps both queues empty. It has no effect before
        // local playback starts.
        if (threadReadLocalStream == null) {
            LogUtilsCore.e("setlocalPlaySeek", "没有开始回放");
            return;
        }
        this.isLocalSeek = isLocalSeek;
    }

    public void startDualRecord(String dualRecordDid, int dualRecordChannel, String path) {
        // The dual manager then receives this channel's video from FIFODecode while isRecording is
        // set, and its audio from ThreadPlayAudio.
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
            m_localFifoAudio.removeAll();
            threadReadLocalStream = new ThreadReadLocalStream(obj, pswd);
            threadReadLocalStream.start();
        }
    }

    public void setmEasyCamIvpListener(IEasyCamStreamListener mEasyCamIvpListener) {
        this.mEasyCamIvpListener = mEasyCamIvpListener;
    }

    public void setOnRecordingListener(OnRecordingListener mRecordingListener) {
        this.recordingListener = mRecordingListener;
    }
    public void startMultiRecord(String recordDid, String multiRecordChannel, String[] recordFileNames) {
        // multiRecordChannel is a string of digits. For each position holding 1, a RecordManager
        // is opened on recordFileNames at the same index and keyed by that index. "0110" records
        // channels 1 and 2 into recordFileNames[1] and [2]. A character that is not a digit makes
        // parseInt throw.
        multiRecording = true;
        this.recordDid = recordDid;
        this.multiRecordChannel = multiRecordChannel;

        if (multiRecordManagerMap == null) {
            multiRecordManagerMap = new HashMap<>();
        }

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
        // The file itself is opened later, at the first I-frame of this channel, by
        // FIFODecode.handleVideoRecord.
        LogUtilsCore.e("core_", "startRecord");
        this.recordDid = recordDid;
        this.recordChannel = recordChannel;
        this.recordFileName = recordFileName;
        this.isRecording = true;
        // The audio path writes voice while recordVoiceEnable is true, so true records voice too.
        this.recordVoiceEnable = onlyVideo;
    }

    public void startRecordByCallback(String recordDid, int recordChannel) {
        // Resets the callback state, so the next I-frame on recordChannel calls onVideoInit again
        // with a freshly parsed size.
        this.recordDid = recordDid;
        this.recordChannel = recordChannel;
        this.isRecordingCallback = true;
        this.recordingCallbackEnable = false;
        this.recordingAudioCallbackEnable = false;
        this.record_width = 0;
        this.record_heigth = 0;
    }

    public void stopMultiRecord() {
        // Needs a previous startMultiRecord for the same channel string. Each recorded channel's
        // file is closed and converted, and the map is emptied.
        multiRecording = false;
        recordDid = "";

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
        // Needs a previous startDualRecord. The file is closed, then converted.
        String recordFileName = dualRecordManager.getRecordFileName();
        dualRecordManager.stopRecord();
        dualRecordDid = "";
        dualRecordChannel = -1;
        convertDualPrv2Mp4(recordFileName);
    }
    public boolean stopRecord() {
        LogUtilsCore.e("core_", "stopRecord");
        // Returns false after onFail when the recording never reached its first I-frame and a
        // listener exists. Otherwise it closes the file and converts it without audio. isRecording
        // is cleared first, so the writer threads stop adding to the stream.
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
        // Clears all callback recording state; later frames produce no callbacks.
        this.recordDid = "";
        this.recordChannel = -1;
        this.isRecordingCallback = false;
        this.recordingCallbackEnable = false;
        this.recordingAudioCallbackEnable = false;
        this.record_width = 0;
        this.record_heigth = 0;
    }

    public void stopLocalPalyBack() {
        // Only sets the flag; the local reader closes itself at its next check.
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
        // Removal needs the key to exist and the given listener to be among the stored values,
        // though not necessarily under this key.
        String avTag = StringBuilders.join(did, "_", channel);
        LogUtilsCore.e("core_", "unregAVListener" + avTag + " listener:" + listener);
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
        if (avListeners.containsKey(avTag) && avListeners.containsValue(listener)) {
            LogUtilsCore.e("core_", "listenerOne remove key:" + avTag);
            avListeners.remove(avTag);
        } else {
            LogUtilsCore.e("core_", "listener remove fail key:" + avTag + " size:" + avListeners.size());
        }
    }

    public void unregAVListenerPlayBack(String did, int channel, IAVListener listener) {
        String avTag = StringBuilders.join(did, "_", channel);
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

    // Downloads a file from channel 4 into filePath. Each frame is a 32-byte head whose
    // media_length bytes of payload are appended to the file, with progress reported per frame.
    // The loop ends on frametype 129 with an empty payload, after more than one head timeout, or
    // on any other head error; a finished download is then reported unless stopWrite was set.
    @SuppressLint("NewApi")
    public class ThreadReadFile implements Runnable {
        /**
         * Result of the last PPCS_Read, returned when the loop gives up.
         */
        private int nRet;
        public boolean isReadRun = true;
        private String filePath;
        public BufferedOutputStream bufferedOutputStream;
        public boolean stopWrite = false;
        private String did = null;
        private IFileDownloadListener fileDownloadListener;
        private int[] m_tmp_iReadLength = new int[1];
        /**
         * Head timeouts seen so far; this count is not reset after a good frame.
         */
        public int timeOutCount = 0;

        private int tmp_iReadSum;
        private int tmp_iTotalLength;
        private int tmp_iTimeOutCount;

        public ThreadReadFile(String did, String filePath) {
            this.did = did;
            this.filePath = filePath;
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
            // chunks of at most MAX_SIZE_READ. A timeout with zero bytes counts toward the limit
            // of 400; past it, the method returns the timeout code with data_length[0] set to the
            // bytes read so far. A chunk that would pass MAX_SIZE_BUF returns -5000.
            tmp_iReadSum = 0;
            tmp_iTotalLength = data_length[0];
            m_tmp_iReadLength[0] = data_length[0];
            tmp_iTimeOutCount = 0;

            while (tmp_iReadSum < tmp_iTotalLength) {
                // isReadRun is checked only here and on timeouts, so a stop takes effect when the
                // read waits on the network.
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
                StringBuilders.appendAndLog(StringBuilders.newBuilder("readP2PVideoData:  nRet:"), nRet, TAG);
                if (nRet < 0 && nRet != PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                    data_length[0] = tmp_iReadSum;
                    return nRet;
                }
                if (m_tmp_iReadLength[0] == 0 && ((PPCS_APIs.ERROR_PPCS_TIME_OUT) == nRet)) {
                    tmp_iTimeOutCount++;
                    StringBuilders.appendAndLog(StringBuilders.newBuilder("readP2PVideoData:  tmp_iTimeOutCount:"), tmp_iTimeOutCount, TAG);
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
                    if (startFlag + m_tmp_iReadLength[0] > MAX_SIZE_BUF) {
                        LogUtilsCore.e(TAG, "====nRecvSize>1024000");
                        return -5000;
                    }
                    System.arraycopy(tmp_data, 0, out_pBuf, startFlag, m_tmp_iReadLength[0]);
                    tmp_iReadSum += m_tmp_iReadLength[0];
                    // After each chunk the request is set to the remainder: wanting 32 and getting
                    // 20 asks for 12 next.
                    m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
                } else {
                    m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
                }
            }
            data_length[0] = tmp_iReadSum;
            return 0;
        }

        private void recorePrepare() {
            // Append mode. On failure the stream stays null and saveRecord writes nothing.
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(filePath, true);
                bufferedOutputStream = new BufferedOutputStream(outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * The payload sits after the 32-byte head, which the caller passes as the offset; progress
         * is reported in payload bytes.
         */
        private void saveRecord(byte[] bufGetRecord_data, int in_iBeginPostion, int recvSize) {
            if (filePath == null)
                return;
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.write(bufGetRecord_data, in_iBeginPostion, recvSize);
                    bufferedOutputStream.flush();
                    if (fileDownloadListener != null) {
                        fileDownloadListener.updateFileDownProgress(did, recvSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Closes the stream and sets it to null, so calling it again does nothing.
         */
        private void saveRecordOver() {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                    bufferedOutputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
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
            // Buffers are allocated once per download.
            byte[] tmp_data = new byte[MAX_SIZE_READ];
            byte[] result = new byte[MAX_SIZE_BUF];
            recorePrepare();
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
                    // The payload length comes from the head just read and is read into the buffer
                    // after it.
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
                    if (ret != 0) {
                        continue;
                    }

                    // An empty frame of type 129 ends the download; other empty frames are
                    // skipped.
                    if (data_length[0] <= 0) {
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
                        timeOutCount++;
                        // More than one head timeout in total ends the download. One head timeout
                        // is up to 400 empty reads of 20 ms, about 8 seconds.
                        if (timeOutCount > 1) {
                            isReadRun = false;
                        }
                    } else {
                        isReadRun = false;
                    }
                }
                // stopWrite closes the file. Frames keep being read but are dropped, because
                // saveRecord finds no stream.
                if (stopWrite) {
                    saveRecordOver();
                }
            }
            saveRecordOver();
            // Only a download that ended without stopWrite reports completion.
            if (!stopWrite) {
                DevicesManage.getInstance();
                DevicesManage.mSettingListener.retRemoteImageDownloadFinish();
            }
            threadReadFile = null;
            LogUtilsCore.e("ThreadReadFile","test_fileDownload 码流接收线程销毁了: " + did);
        }
    }

    public void setPlaybackSpeed(int playbackSpeed) {
        // Stored directly; setPlaybackSpeedAndClear instead defers the change to the reader.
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
        // Same check as checkStatus(did), and also hands the stored session struct to the callback
        // after the check.
        P2PVO p2PVO = m_didMap.get(did);
        if (p2PVO == null) {
            return -5000;
        }
        int sessionHandle = p2PVO.handleSession;
        st_PPCS_Session ppcsSession = p2PVO.ppcsSession;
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

    // Plays live and playback audio from m_fifoAudio through one 8 kHz mono 16-bit AudioTrack.
    // Each queued item is a 32-byte head plus a G.711 payload; the head drives recording, pacing
    // and channel filtering. The loop ends when m_playAudio is cleared, and the track is then
    // released.
    public class ThreadPlayAudio implements Runnable {

        /**
         * 320 G.711 bytes decode to 640 bytes of 16-bit PCM. MAX_AUDIOBUF caps one write at 5120
         * bytes, which is 8 blocks.
         */
        public final static int ADPCM_DECODE_BYTE_SIZE = 640;
        public final static int ADPCM_ENCODE_BYTE_SIZE = 320;

        public final static int MAX_AUDIOBUF = 5120;

        public byte[] pRaw = new byte[MAX_AUDIOBUF];
        public byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        /**
         * Payload copy, reallocated only when the frame size changes.
         */
        private byte[] reAudioData = new byte[1];

        private byte[] frameHead;

        private int nSize;
        private int[] pOutLen = new int[1];

        private int rlength = 0;
        private int size;    //分包个数

        /**
         * Reserved byte 0 of the last frame played, used to spot stale frames after a seek.
         */
        private byte positionId = -1;
        /**
         * Frame time in milliseconds of the previous playback frame, used to sleep for the gap to
         * the next one.
         */
        private long lastAudioFrameTime = 0;

        /**
         * Frame time, 90 kHz clock and current time for the single recording's audio heads.
         */
        private long lastAudioTime = 0;
        private int showAudioTime = 0;
        private long curAudiotime = 0;

        public ArrayList<byte[]> outList = new ArrayList<>();

        @Override
        public void run() {
            m_fifoAudio.removeAll();
            RealMediaHeader realMediaHeader = new RealMediaHeader();
            int nJump = 0; // 队列连续为空的次数
            boolean initFlag = true;

            while (m_playAudio) {
                if (m_fifoAudio.isEmpty()) {

                    // After more than 100 empty polls, about 2 seconds at 20 ms each, polling
                    // slows to once per second until audio arrives.
                    if (nJump > 100) {

                        try {
                            Thread.sleep(1 * 1000); // 1 s
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        nJump++;

                        try {
                            Thread.sleep(20); // 20 ms
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }

                // A user pause in playback leaves frames queued.
                if (1 == m_playFlag) {
                    if (m_isPlaybackPauseByUser) {

                        try {
                            Thread.sleep(200); // 200 ms
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                byte[] audioData = m_fifoAudio.removeHead();
                nJump = 0;

                // Frames shorter than the 32-byte head are dropped.
                if (audioData == null || audioData.length < 32) {
                    continue;
                }

                // The track is built on the first audio frame. When initAudioDev returns false,
                // for example because a track already exists, it is tried again on the next frame.
                if (initFlag) {

                    LogUtilsCore.e(TAG, "--initAudioDev(.)=");
                    boolean result = initAudioDev(8000, 0, 1);
                    if (result) {
                        m_AudioTrack.play();
                        initFlag = false;
                    }
                    LogUtilsCore.e(TAG, "--initAudioDev(.)=" + result);
                }

                realMediaHeader.setData(audioData);

                // 跳过32字节的帧头
                int audLen = audioData.length - 32;

                if (reAudioData.length != audLen) {
                    reAudioData = new byte[audLen];
                }
                System.arraycopy(audioData, 32, reAudioData, 0, audLen);

                // 录像相关代码
                handleAudioRecord(realMediaHeader, reAudioData, audLen);

                // While m_isPlayControl is true, nothing is played. Playback frames only sleep for
                // the gap between frame times when it is between 1 and 1000 ms; frames at 10.000 s
                // and 10.040 s sleep 40 ms.
                if (m_isPlayControl) {
                    if (1 == m_playFlag) {    //回放
                        long audioFrameTime = realMediaHeader.tv_msec + realMediaHeader.tv_sec * 1000L;
                        long audioSleep = audioFrameTime - lastAudioFrameTime;
                        if (audioSleep <= 1000 && audioSleep > 0) {  //处理相邻两个数据帧的时间间隔差
                            try {
                                LogUtilsCore.d("doAuidoData", " sleep=" + audioSleep);
                                Thread.sleep(audioSleep);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            lastAudioFrameTime = audioFrameTime;
                        } else {
                            LogUtilsCore.d("doAuidoData", " auido > 1000");
                            lastAudioFrameTime = audioFrameTime;
                        }
                    }
                    continue;
                }

                // During a seek, a frame that still carries the pre-seek position empties the
                // queue; after the seek each frame's position is remembered.
                if (m_isPlaybackSeek) {
                    if (positionId == realMediaHeader.resevered[0]) {
                        m_fifoAudio.removeAll();
                        StringBuilders.appendAndLog(new StringBuilder().append(" m_isPlaybackSeek positionId="), positionId,
                                "doAuidoData");
                        continue;
                    }
                } else {
                    positionId = realMediaHeader.resevered[0];
                }

                if (audioLimitChannel == realMediaHeader.channel) {
                    LogUtilsCore.e("doAuidoData",
                            StringBuilders.newBuilder(" audioLimitChannel:").append(audioLimitChannel).toString());
                    continue;
                }

                doAudioPlayer(realMediaHeader.codec_id, reAudioData, audLen);
            }

            deinitAudioDev();

            LogUtilsCore.e(TAG, "---ThreadPlayAudio is exit.");
        }

        /**
         * Decodes the payload in 320-byte blocks, each adding 640 PCM bytes to pRaw, for at most 8
         * blocks, then writes them in one call. 960 bytes give 3 blocks and 1920 PCM bytes.
         * Leftover bytes short of a block and codecs other than 137 and 138 are not played.
         */
        private void doAudioPlayer(int audioFormat, byte[] audioData, int audLen) {
            int i = 0;
            // 138为G711A，137为G711U
            if (audioFormat == 137 || audioFormat == 138) {

                byte[] reSetSoundData = handlerAudioData(audioData, audLen);

                int lengthsize = reSetSoundData.length / ADPCM_ENCODE_BYTE_SIZE;
                nSize = 0;
                Arrays.fill(pOutLen, 0);
                for (i = 0; i < lengthsize && nSize < MAX_AUDIOBUF; i++) {
                    // Each block is first copied to the start of the array, which is where the
                    // decoder reads from.
                    System.arraycopy(reSetSoundData, i * ADPCM_ENCODE_BYTE_SIZE, reSetSoundData, 0, ADPCM_ENCODE_BYTE_SIZE);
                    if (audioFormat == 138) {
                        AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, reSetSoundData, ADPCM_ENCODE_BYTE_SIZE);
                    } else if (audioFormat == 137) {
                        AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, reSetSoundData, ADPCM_ENCODE_BYTE_SIZE);
                    }
                    System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
                    nSize += ADPCM_DECODE_BYTE_SIZE;
                }

                m_AudioTrack.write(pRaw, 0, nSize);
            }
        }

        /**
         * 回放时按320字节分包（每包后跳过28字节），拼接后返回；否则原样返回
         * @param audioData 音频数据
         * @param audioLen 音频数据长度
         * @return 处理后的音频数据
         */
        private byte[] handlerAudioData(byte[] audioData,int audioLen) {
            byte[] reSetSoundData  = null;

            if (1 == m_playFlag && audioLen > ADPCM_ENCODE_BYTE_SIZE) {
                outList.clear();
                rlength = 0;
                // Example with 1000 bytes: blocks are taken at 0 and at 348; at 696, 696 + 320 is
                // not below 1000, so the result holds 2 blocks, 640 bytes.
                while (rlength + ADPCM_ENCODE_BYTE_SIZE < audioLen) {
                    byte[] tmp = new byte[ADPCM_ENCODE_BYTE_SIZE];

                    System.arraycopy(audioData, rlength, tmp, 0, ADPCM_ENCODE_BYTE_SIZE);
                    outList.add(tmp);
                    rlength += ADPCM_ENCODE_BYTE_SIZE + 28;
                }

                size = outList.size();

                reSetSoundData = new byte[size * ADPCM_ENCODE_BYTE_SIZE];

                int n = 0;
                for (byte[] out : outList) {
                    System.arraycopy(out, 0, reSetSoundData, n * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                    n++;
                }
            }else{
                reSetSoundData = audioData;
            }
            return reSetSoundData;
        }

        private void handleAudioRecord(RealMediaHeader realMediaHeader, byte[] reAudioData, int audLen) {
            // Multi-recording comes first, then the dual channel, then the single recording, which
            // needs a prepared file, voice enabled and the recorded channel.
            if (multiRecording && multiRecordManagerMap != null) { //多通道录像
                RecordManager recordManager = multiRecordManagerMap.get(realMediaHeader.channel);
                if (recordManager != null) {
                    recordManager.writeAudioData(realMediaHeader, reAudioData, audLen, 1 == m_playFlag ? true : false);
                }
            } else {
                if (isRecording && realMediaHeader.channel == dualRecordChannel && dualRecordManager != null) {
                    dualRecordManager.writeAudioData(realMediaHeader, reAudioData, audLen, 1 == m_playFlag ? true : false);
                    return;
                }

                if (isRecording && isRecordPrepare && recordVoiceEnable && realMediaHeader.channel == recordChannel) {
                    if (1 == m_playFlag) {
                        curAudiotime = realMediaHeader.tv_msec + realMediaHeader.tv_sec * 1000L;
                    } else {
                        curAudiotime = realMediaHeader.tv_msec / 1000 + realMediaHeader.tv_sec * 1000L;
                    }

                    // 90 kHz clock: the first frame gets 90000, and each later one adds 90 per
                    // millisecond since the previous one.
                    if (lastAudioTime == 0) {
                        showAudioTime = 90000;
                    } else {
                        showAudioTime += (int) (curAudiotime - lastAudioTime) * 90;
                    }

                    // Playback heads pass tv_msec * 1000 so they match the microsecond field of
                    // live heads. Codec 138 gets head flag 1 and any other codec gets 2.
                    if (1 == m_playFlag) {//回放
                        if (138 == realMediaHeader.codec_id) {
                            frameHead = FfmpegIF.P2PtoP6SHead(realMediaHeader.frameno, realMediaHeader.frametype, 1, showAudioTime, realMediaHeader.tv_sec, realMediaHeader.tv_msec * 1000, realMediaHeader.resevered[0], realMediaHeader.media_length);
                        } else {
                            frameHead = FfmpegIF.P2PtoP6SHead(realMediaHeader.frameno, realMediaHeader.frametype, 2, showAudioTime, realMediaHeader.tv_sec, realMediaHeader.tv_msec * 1000, realMediaHeader.resevered[0], realMediaHeader.media_length);
                        }
                    } else {
                        if (138 == realMediaHeader.codec_id) {
                            frameHead = FfmpegIF.P2PtoP6SHead(realMediaHeader.frameno, realMediaHeader.frametype, 1, showAudioTime, realMediaHeader.tv_sec, realMediaHeader.tv_msec, realMediaHeader.resevered[0], realMediaHeader.media_length);
                        } else {
                            frameHead = FfmpegIF.P2PtoP6SHead(realMediaHeader.frameno, realMediaHeader.frametype, 2, showAudioTime, realMediaHeader.tv_sec, realMediaHeader.tv_msec, realMediaHeader.resevered[0], realMediaHeader.media_length);
                        }
                    }
                    lastAudioTime = curAudiotime;

                    if (frameHead != null) {
                        EasyCamRecordUtil.easyCamSaveRecord(bufferedOutputStreamForRecord, frameHead, 0, 28);
                        EasyCamRecordUtil.easyCamSaveRecord(bufferedOutputStreamForRecord, reAudioData, 0, audLen);
                    }
                } else {
                    // Outside a recording the clock is reset to 0.
                    showAudioTime = 0;
                }
            }
        }
    }

    // Captures 8 kHz mono 16-bit microphone audio, optionally runs echo cancellation, raises the
    // level by 4 dB, encodes it as G.711 mu-law and writes talk packets to channel 3 of
    // handleSession. While m_sendAudio is false it sleeps one second at a time. It reads only
    // while isSendAudio is set and a recorder and buffer exist.
    public class ThreadSendAudio extends Thread {

        private AudioRecord mAudioRecord;
        public boolean isRun = true;

        /**
         * Session handle talk packets go to; -1 means nothing is written.
         */
        private int handleSession = -1;
        private boolean isFirst = true;

        public boolean fullDuplex = false;
        public boolean aec = true;

        /**
         * Scales little-endian 16-bit samples by amplify and clips them to the short range; only
         * byteNum 16 is handled, otherwise outData is left untouched. At 4 dB the factor is
         * 10^(4/20), about 1.585, so 20000 becomes 31698 and 25000 clips to 32767.
         */
        public int amplifyPCMData(byte[] audioData,int audioLength,byte[] outData,int byteNum,double amplify){
            if (byteNum == 16) {
                for (int i = 0; i < audioLength; i += 2) {
                    int data = (int)(getShort(audioData, i) * amplify);
                    if (data > Short.MAX_VALUE) {
                        data = Short.MAX_VALUE;
                    } else if (data < Short.MIN_VALUE) {
                        data = Short.MIN_VALUE;
                    }

                    outData[i] = (byte) (data & 0xff);   // low byte
                    outData[i + 1] = (byte) ((data >> 8) & 0xff);   // high byte
                }
            }
            return 0;
        }

        /**
         * Opens a new microphone recorder at the minimum buffer size and starts it right away.
         */
        public synchronized void initAudioRecord(){
            int bufferSize= AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            LogUtilsCore.e("core_", "send audio bufferSize:"+bufferSize);
            mAudioRecord.startRecording();
        }

        /**
         * Like initAudioRecord(), but isCallVoice selects the voice-communication source instead
         * of the plain microphone.
         */
        public synchronized void initAudioRecord(boolean isCallVoice){
            int bufferSize= AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            if (isCallVoice) {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } else {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            }
            LogUtilsCore.e("core_", "send audio bufferSize:"+bufferSize);
            mAudioRecord.startRecording();
        }

        /**
         * Stops and releases the recorder; an error is logged and leaves the reference set.
         */
        public synchronized void releaseAudio(){
            if(mAudioRecord != null) {
                try {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    mAudioRecord = null;
                } catch (Exception e) {
                    LogUtilsCore.e("core_", "releaseAudioRecord fail");
                }
            }
        }
        /**
         * Little-endian short: the low byte is masked, and the high byte keeps its sign.
         */
        private short getShort(byte[] buf, int index) {
            return (short) ((buf[index] & 0xff) | (buf[index + 1] << 8));
        }

        @Override
        public void run() {
            int[] pOutLen = new int[1];
            byte[] PCMBuffer = new byte[320];
            int readCount = 0;
            while (isRun) {
                if(!m_sendAudio){
                    try {
                        LogUtilsCore.e("core_", "send audio sleep");
                        Thread.sleep(1000);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (isSendAudio&&mAudioRecord != null&&buffer!=null) {
                    //只支持8khz录音
                    mAudioRecord.read(buffer, 0, buffer.length);

                    //回声消除
                    if (fullDuplex) {
                        // With echo cancellation the 320-byte buffer is handled as 160 samples,
                        // processed in place with a 30 ms delay hint. Without a canceller the
                        // block is skipped.
                        if(aec){
                            if (mApm == null) {
                                continue;
                            }
                            short[] pcmShorts = new short[160];
                            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmShorts);
                            mApm.SetStreamDelay(30);
                            mApm.ProcessCaptureStream(pcmShorts, 0);
                            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmShorts);
                            readCount++;
                        }
                    }

                    //对语音简单的音频进行放大，目前先写死4db
                    byte[] rawTemp = new byte[buffer.length];
                    double sound_gain = Math.pow(10.0, 4 / 20.0);
                    amplifyPCMData(buffer, buffer.length, rawTemp, 16, sound_gain);
                    final byte[] result = new byte[buffer.length];
                    AdpcmCodec.G711U_AudioEncode(result, pOutLen, rawTemp, rawTemp.length);

                    TalkHeader talkHeader = new TalkHeader();
                    if (fullDuplex) {
                        if (aec) {
                            // With echo cancellation, two encoded 160-byte blocks are joined into
                            // one 320-byte packet. readCount 1 fills the first half, readCount 2
                            // fills the second half and sends. Any other count starts over.
                            if (readCount == 1 || readCount == 2) {
                                //对数据进行合并再发送
                                System.arraycopy(result, 0, PCMBuffer, (readCount - 1) * 160, 160);
                                if (readCount == 2) {
                                    byte[] bufTalk = talkHeader.getData(PCMBuffer, 320);
                                    if (handleSession > -1) {
                                        PPCS_APIs.PPCS_Write(handleSession, (byte) 0x03, bufTalk, bufTalk.length);
                                    }
                                    readCount = 0;
                                }
                            } else {
                                readCount = 0;
                            }
                        } else {
                            // Without echo cancellation each encoded block is sent alone, sized by
                            // pOutLen.
                            byte[] bufTalk = talkHeader.getData(result, pOutLen[0]);
                            if (handleSession > -1) {
                                PPCS_APIs.PPCS_Write(handleSession, (byte) 0x03, bufTalk, bufTalk.length);
                            }
                        }
                    } else {
                        byte[] bufTalk = talkHeader.getData(result, pOutLen[0]);
                        if (handleSession > -1) {
                            PPCS_APIs.PPCS_Write(handleSession, (byte) 0x03, bufTalk, bufTalk.length);
                        }
                    }
                }
            }
        }
    }

	// Per-DID session record. handleSession -1 means no session. isLoadThread is also the loop
	// flag of receiveThread, so clear and clearData stop that thread.
	public class P2PVO implements Serializable {

		private static final long serialVersionUID = -4742548729710406686L;
		
		public String did;

		public int handleSession = -1;

		public st_PPCS_Session ppcsSession;
		/**
		 * Live listeners of this session keyed by did_channel; FIFODecode looks them up for each
		 * frame.
		 */
		public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
		
		public boolean isLoadThread = false;
		public ThreadReceiveAction receiveThread = null;
		
		/**
		 * Full reset that also drops the listeners; used on disconnect and deinit.
		 */
		public void clear() {
			this.handleSession = -1;
			this.ppcsSession = null;
			this.isLoadThread = false;
			this.avListeners.clear();
		}
		
		/**
		 * Reset that keeps the listeners, used by reconnectDev so views stay registered.
		 */
		public void clearData() {
			this.handleSession = -1;
			this.ppcsSession = null;
			this.isLoadThread = false;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality is by DID only, and the argument is cast without a type check.
			if (did == null || o == null) return false;
			return did.equals(((P2PVO)o).did);
		}

		@Override
		public String toString() {
			return "P2PVO [did=" + did + ", handleSession="
					+ handleSession + ", ppcsSession=" + ppcsSession
					+ ", avListeners=" + avListeners + "]";
		}
	}
		// Plays a local record file. It skips the 19-byte file head, then reads 28-byte frame
		// heads and payloads. Video of types 1 and 2 goes to a FIFODecodeLocalPlayBack, and type-8
		// audio goes to ThreadLocalPlayAudio when sound is on. It keeps about 10 frames queued,
		// handles seeks by rescanning from the file start, and stops on the stop flag or at end of
		// file once the queue is drained.
		public class ThreadReadLocalStream extends Thread{
		    private FileInputStream fileInputStream;
			private String did;
			private String filenName;
			private long readLength;

			/**
			 * Each frame in the file has a 28-byte head, unlike the 32-byte network head.
			 */
			private byte[] frameHead = new byte[28];//帧头的长度
			private byte[] frameBody = new byte[P2PNewDev.MAX_SIZE_BUF];

			private ThreadLocalPlayAudio m_threadLocalPlayAudio;
			private FIFODecodeLocalPlayBack decode;
			public ThreadReadLocalStream(String did , String filenName) {
				this.did = did;
				this.filenName = filenName;
			}
			
			/**
			 * Stops both workers and clears the outer reference, so isLocalPlaying reports 0 and a
			 * new local playback can start.
			 */
			public void close(){
				if(decode != null){
					decode.close();
				}
				if(m_threadLocalPlayAudio != null){
					m_threadLocalPlayAudio.close();
				}
				threadReadLocalStream = null;
				decode = null;
				m_threadLocalPlayAudio = null;
			}
			@Override
			public void run() {
				 FileChannel fc = null;
				 try {
					 fileInputStream = new FileInputStream(filenName);
					 fileInputStream.skip(19);
					 readLength = 19;
					 
					 fc =fileInputStream.getChannel();
					 long filesize=fc.size();
					 
						String ccurrchannel = did + "_0";
						// The 20 passed as the last argument goes to the queue constructor; the
						// decoder uses slot 0.
						decode = new FIFODecodeLocalPlayBack(ccurrchannel, did, 0, 20);
						decode.start();
						
						m_threadLocalPlayAudio = new ThreadLocalPlayAudio();
						m_threadLocalPlayAudio.start();
				
						readLoop:
						while(true){
							// At end of file the reader waits for the decoder to drain, then
							// leaves the loop; a stop request during the wait ends playback at
							// once.
							if(readLength >= filesize){
								 // 文件读完，等待解码队列播放完
								 while(true){
									 if(decode.m_fifoVideo.getSize() <= 0){
										break readLoop;
									 }
									 if( isStopLocalPlayBack == true){
										 close();
										 isStopLocalPlayBack = false;
										 return;
									 }
									 Thread.sleep(20);
								 }
							}
							if( isStopLocalPlayBack == true){
								fc.close();
								if(fileInputStream != null){
									fileInputStream.close();
								}
								close();
								return;
							}
							while(isLocalSeek == true){// seeking
								if(decode.m_fifoVideo.getSize() > 0){
									decode.m_fifoVideo.removeAll();
									m_localFifoAudio.removeAll();
								}
								Thread.sleep(20);
							}
							if(m_localSeekTime != -1){
								decode.isFirstLoad = true;
								decode.isNotDecode = true;
								 // 回到文件头后查找跳转时间之后的第一个 I 帧
								 fileInputStream.skip(-readLength + 19);
								 int k = 19;
								 while(true){
									 if(k < filesize){
										 fileInputStream.read(frameHead);
										 RealMediaHeader RealMediaHeader  =  Protocol_APIs.getLocalPlayHead(frameHead);
										 if (RealMediaHeader.media_length < 0 || RealMediaHeader.media_length > frameBody.length) {
											 m_localSeekTime = -1;
											 break readLoop;
										 }
										 // Frames earlier than the target and frames that are not
										 // I-frames are skipped. The first matching I-frame is
										 // queued and reading resumes after it. If none is found,
										 // playback ends.
										 if (RealMediaHeader.tv_sec < m_localSeekTime || RealMediaHeader.frametype != 1  ) {
											 fileInputStream.skip(RealMediaHeader.media_length);
											 k  += 28;
											 k += RealMediaHeader.media_length;
											 continue;
										 }
										 fileInputStream.read(frameBody, 0, RealMediaHeader.media_length);
										 k  += 28;
										 k += RealMediaHeader.media_length;
										 if (m_loaclPlayAudio) {// 开启声音时同时缓存音频帧
											switch (RealMediaHeader.frametype) {
											case 1:
											case 2:
												 decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(RealMediaHeader ,frameBody, RealMediaHeader.media_length));
												break;
											case 8:
												m_localFifoAudio.addLast(new LocalAudioNode(frameBody, RealMediaHeader.media_length, 137));
												break;
											}
										}else{
											switch (RealMediaHeader.frametype) {
											case 1:
											case 2:
												decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(RealMediaHeader ,frameBody, RealMediaHeader.media_length));
												break;
												
											}
										}
										 readLength = k;
										 m_localSeekTime = -1;
										 decode.m_lLastFrameTime = 0;
									 }
									 if(m_localSeekTime != -1){ // 没有找到跳转位置
										 m_localSeekTime = -1;
										 close();
										 return;
									 }
									 break;
								 }
							}

							while(decode.m_fifoVideo.getSize() > 10){// 最多存10帧
								Thread.sleep(20);
							}
							 fileInputStream.read(frameHead);
							 RealMediaHeader  RealMediaHeader = Protocol_APIs.getLocalPlayHead(frameHead);
							 // A length outside the body buffer ends the loop, so playback stops
							 // rather than reading a misaligned head.
							 if (RealMediaHeader.media_length < 0 || RealMediaHeader.media_length > frameBody.length) {
								 break readLoop;
							 }
							 fileInputStream.read(frameBody, 0,RealMediaHeader.media_length);
							 // readLength tracks the file position: 28 plus the payload length per
							 // frame.
							 readLength = readLength + 28+RealMediaHeader.media_length;
							 switch (RealMediaHeader.frametype) {
								case 8:
								if (m_loaclPlayAudio == true) {// 开启声音时才缓存音频帧
									m_localFifoAudio.addLast(new LocalAudioNode(frameBody, RealMediaHeader.media_length, 137));
								}
				                 break;
								case 1:
								case 2:
									 decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(RealMediaHeader ,frameBody, RealMediaHeader.media_length));
								break;
	
							}
						}
				   } catch (Exception e) {
					   e.printStackTrace();
				   }finally{
					   if(fc != null){
						   try {
							   fc.close();
							   LogUtilsCore.e("ThreadReadLocalStream" , " fc is close ");
						 } catch (IOException e1) {
							 e1.printStackTrace();
						  }
					   }
					   if(fileInputStream != null){
						   try {
							fileInputStream.close();
							LogUtilsCore.e("ThreadReadLocalStream" , " fileInputStream is close ");
						} catch (IOException e) {
							e.printStackTrace();
						}
					   }
				   }
				 close();
			}
		}

	/***
	 * 读p2p服务端返回的数据
	 */
	public class ThreadReceiveAction implements Runnable {
		/**
		 * Size of both receive buffers. A command longer than 256000 - 16 bytes makes the read
		 * return -5000.
		 */
		private static final int ZWP2P_MAX_RECV_BUFFER_LENGTH = 256000;
		
		private int[] m_tmp_iReadLength = new int[1];
		/**
		 * Progress of the current read, shared by the head and payload reads of this thread only.
		 */
		private int tmp_iTotalLength, tmp_iReadSum, tmp_iTimeOutCount;
		
		private int nRet;
		/**
		 * Argument array reused for every reflective call on this thread.
		 */
		private Object[] commandObjects = new Object[2];
		
		private String did;
		private P2PVO p2pvo;
		/**
		 * @param did:当前 设备的did
		 */
		public ThreadReceiveAction(String did) {
			LogUtilsCore.e(TAG, "---ThreadReceive create.  " + did);
			this.did = did;
		}

		/**
		 * 读 P2P 数据
		 */
		public int readP2PActionData(int P2PHandle, byte nChannel, byte[] in_pPacket, int in_iOffset, byte[] tmpReadBuffer,
									 int[] out_iMsgSize, int in_iTimeOut_ms) {
			// Reads exactly out_iMsgSize[0] bytes into in_pPacket at in_iOffset. Each chunk is
			// limited to MAX_SIZE_READ and to the scratch buffer. Timeout -3 with no data counts;
			// after 400 of them, or as soon as isLoadThread is cleared, it returns -3. Any other
			// negative result is returned at once, with the bytes read so far in out_iMsgSize[0].
			this.tmp_iTotalLength = out_iMsgSize[0];
			// 数据长度
			this.m_tmp_iReadLength[0] = out_iMsgSize[0];
			tmp_iReadSum = 0;
			tmp_iTimeOutCount = 0;
			while (true)  {
				if(tmp_iReadSum >= tmp_iTotalLength) {
					//返回读的长度
					out_iMsgSize[0] = tmp_iReadSum;
					return 0;
				}
				if (this.m_tmp_iReadLength[0] > MAX_SIZE_READ) {
					this.m_tmp_iReadLength[0] = MAX_SIZE_READ;
				}
				if (this.m_tmp_iReadLength[0] > tmpReadBuffer.length) {
					this.m_tmp_iReadLength[0] = tmpReadBuffer.length;
				}
				nRet = PPCS_APIs.PPCS_Read(P2PHandle, nChannel, tmpReadBuffer, this.m_tmp_iReadLength, in_iTimeOut_ms);
				if (nRet < 0 && nRet != -3)
				{
					//返回读的长度
					out_iMsgSize[0] = tmp_iReadSum;
					return nRet;
				}
				// 判断是否退出循环
				if(this.m_tmp_iReadLength[0] == 0 &&
						-3 == nRet) {
					if(++tmp_iTimeOutCount > 400) {
						out_iMsgSize[0] = tmp_iReadSum;
						return nRet;
					} else if(!p2pvo.isLoadThread) {
						LogUtilsCore.e("ThreadReceiveAction", "readP2PVideoData is Run isReadRun=" 
					+ p2pvo.isLoadThread + " in_iTimeOut_ms=" + in_iTimeOut_ms);
						return nRet;
					}
				}
				if (this.m_tmp_iReadLength[0] > 0)
				{
					// A chunk that would pass either MAX_SIZE_BUF or the packet buffer returns
					// -5000.
					if(in_iOffset + tmp_iReadSum + this.m_tmp_iReadLength[0] > MAX_SIZE_BUF
							|| in_iOffset + tmp_iReadSum + this.m_tmp_iReadLength[0] > in_pPacket.length) {
						// 大于包缓冲区
						LogUtilsCore.e(TAG,"====nRecvSize>1024000");
						return -5000;
					}
					System.arraycopy(tmpReadBuffer, 0, in_pPacket, in_iOffset + tmp_iReadSum, this.m_tmp_iReadLength[0]);
					tmp_iReadSum = tmp_iReadSum + this.m_tmp_iReadLength[0];
					// 指向下一个接收位置
					this.m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				} else {
					this.m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				}
			}
		}

		/**
		 * 把收到的命令数据交给回调方法
		 * @param did: 标记设备
		 * @param m_nCMDBuffer:数据字节流
		 */
		public void receiveCommand(String did, byte[] m_nCMDBuffer) {
			// Hands the whole receive buffer, 16-byte head and payload, to
			// DevicesOperate.receiveCommand. The same array is overwritten by the next command, so
			// the callee has to copy anything it keeps. Errors from the callee are only logged.
			commandObjects[0] = did;		// 为设备的did(设备的唯一标记)
			commandObjects[1] = m_nCMDBuffer;	// 收到的数据
			try {
				// 通过反射回调
				method.invoke(clazz, commandObjects);
			} catch (IllegalAccessException e) {
				LogUtilsCore.e(TAG, "---ThreadReceive is IllegalAccessException.");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				LogUtilsCore.e(TAG, "---ThreadReceive is InvocationTargetException.");
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// The session handle is read once at start, so a reconnect is served by a new thread.
			p2pvo = m_didMap.get(did);
			if (p2pvo == null) return;
			int handle = p2pvo.handleSession;
			if (handle == -1) return;
			byte[] m_nCMDBuffer = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];	//分配buffer
			byte[] tmpReadBuffer = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];
			int errCode;
			int nHeadLength = 16;	//帧头的长度为16个字节
			int[] len = new int[1];
			while (p2pvo.isLoadThread) {
				try {
					// Polls every 40 ms. Reads a 16-byte head on channel 0, takes the payload
					// length from bytes 12 to 15 as sendCommand lays them out, reads that many
					// bytes after the head, and dispatches them.
					Thread.sleep(40);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
				//读取帧头
				len[0] = nHeadLength;
				errCode = readP2PActionData(handle, (byte)0, m_nCMDBuffer, 0, tmpReadBuffer, len, 20);
				if(errCode == 0) {
					// 帧头中的数据长度
					len[0] = PublicFunction.byteToInt(m_nCMDBuffer, 12);
					//继续读取帧头后的数据
					errCode = readP2PActionData(handle, (byte)0, m_nCMDBuffer, nHeadLength, tmpReadBuffer, len, 20);
					if(errCode == 0) {
						receiveCommand(p2pvo.did, m_nCMDBuffer);
					} else {
						if (-12 == errCode ||
								-13 == errCode) {
							SearchCodeManager.getInstance().updateSearchCodeWhenTimeout(did);
						}
						// 离线通知
						if(offlineCallbackByError(errCode)) {
							break;
						}
					}
				} else {		//读取帧头失败
					if (-12 == errCode ||
							-13 == errCode) {
						SearchCodeManager.getInstance().updateSearchCodeWhenTimeout(did);
					}
					if(offlineCallbackByError(errCode)) {
						break;
					}
				}
			}
			LogUtilsCore.e(TAG, "---ThreadReceive is exit.  " + did);
			// 移除掉
			if (m_offlineListenerMap.containsKey(did)) {
				m_offlineListenerMap.remove(did);
			}
		}
		
		/**
		 * 错误码不是 -3 时回调并移除离线监听器
		 * @param errCode
		 * @return 是否已按离线处理
		 */
		private boolean offlineCallbackByError(int errCode) {
			// 离线通知
			if (-3 != errCode) {
				// Fires the DID's offline listener once under the sInstance lock, and removes it
				// so later errors don't fire it again.
				synchronized(sInstance) {
					if (m_offlineListenerMap.containsKey(did)) {
						LogUtilsCore.e("core_", "offlineCallbackByError : " + errCode);
						m_offlineListenerMap.get(did).onOffline(errCode);
						//删除map中的离线监听器
						m_offlineListenerMap.remove(did);
					} else {
						LogUtilsCore.e("core_", "offlineCallbackByError null ");
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}

    // One reader per DID on channel 1. It reads 32-byte media heads and payloads, resynchronises
    // on a misaligned head, and routes video to the FIFODecode of did_channel, creating it on the
    // first frame, and audio to m_fifoAudio. It also feeds recording callbacks and counts bytes
    // per channel. Frames of channels without a slot are read and dropped, and the reader removes
    // itself from m_fifoReadStream when it ends.
    @SuppressLint("NewApi")
    public class ThreadReadStream implements Runnable {

        /**
         * did_10000, passed to each FIFODecode as the key of an extra listener that receives every
         * frame.
         */
        private String m_default_one;

        public boolean isReadRun = true;

        private int tmp_iTimeOutCount;

        private int[] m_tmp_iReadLength = new int[1];

        private int tmp_iTotalLength;

        private int tmp_iReadSum;

        private byte[] frameHead;

        private int nRet;

        /**
         * Maps a channel to the bytes received since the last rate read, head included; key 10003
         * mirrors channel 1. getCodeRateByChannel reads it from another thread.
         */
        public Map<Integer, CodeRate> codeRateMap;

        private long lastVideoTime = 0;
        private long lastAudioTime = 0;
        private int showVideoTime = 0;
        private int showAudioTime = 0;
        private long curVideotime = 0;
        private long curAudiotime = 0;
        private BufferedOutputStream bufferedOutputStream;
        private Object[] logObjects = new Object[1];

        /**
         * Set by setPlaybackSpeedAndClear. The next playback video frame with a decoder empties
         * that decoder's queue and applies tempSpeed.
         */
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

            // Besides the chunked reads, a stop request is noticed only on timeouts or oversized
            // requests, and a chunk that would pass MAX_SIZE_BUF returns -5000 without setting the
            // byte count.
            tmp_iTotalLength = inout_iBufWantToReadSize[0];
            m_tmp_iReadLength[0] = inout_iBufWantToReadSize[0];
            tmp_iReadSum = 0;
            tmp_iTimeOutCount = 0;
            while (tmp_iReadSum < tmp_iTotalLength) {
                if (m_tmp_iReadLength[0] > MAX_SIZE_READ) {
                    m_tmp_iReadLength[0] = MAX_SIZE_READ;
                    LogUtilsCore.e(TAG, "readP2PVideoData:  " + m_tmp_iReadLength[0] + "  " + MAX_SIZE_READ + " nRet=" + nRet + " in_iTimeOut_ms=" + in_iTimeOut_ms);
                    if (!isReadRun) {
                        LogUtilsCore.w("test_location", "readP2PVideoData is Run isReadRun=" + isReadRun);
                        return nRet;
                    }
                }

                nRet = PPCS_APIs.PPCS_Read(nSessionHandle, out_nChannel, in_Buf, m_tmp_iReadLength, in_iTimeOut_ms);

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
                    if ((tmp_iReadSum + in_iOutBufBeginPos + m_tmp_iReadLength[0]) > MAX_SIZE_BUF) {
                        LogUtilsCore.e(TAG, "====nRecvSize>1024000");
                        return -5000;
                    }

                    int pos = tmp_iReadSum + in_iOutBufBeginPos;
                    System.arraycopy(in_Buf, 0, out_Buf, pos, m_tmp_iReadLength[0]);

                    tmp_iReadSum += m_tmp_iReadLength[0];
                    m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;

                } else m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
            }
            inout_iBufWantToReadSize[0] = tmp_iReadSum;
            return 0;
        }

        private boolean offlineCallbackByError(int code) {
            // 0 and -3 are not errors. Any other code fires the DID's offline listener once, under
            // the instance lock, and tells the caller to stop reading.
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

        private void recorePrepare() {
            // Opens recordFileName for appending and writes the local file head first, so the file
            // starts with the head that the local readers skip.
            try {
                LogUtilsCore.d("core_", "recorePrepare");
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(recordFileName, true));
                bufferedOutputStream.write(ConstantsCore.LOCAL_FILE_HEAD);
                bufferedOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes only while recordFileName is set; each write is flushed.
         */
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
         * Closes the stream and converts recordFileName. With no stream, it reports onFail
         * instead.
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
         * Forwards text to DevicesOperate.sendLog by reflection; it does nothing while init has
         * not found that method.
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
            // Without a session the reader removes itself at once, so a later addLocation can
            // start a new one.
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
            byte[] bReadBuf = new byte[MAX_SIZE_READ];
            byte[] body = new byte[MAX_SIZE_BUF];

            Map<Integer, String> channelMap = new HashMap<>();
            String location;
            while (isReadRun) {
                readLengthForFrame[0] = 32;
                // Head read with a 20 ms timeout per chunk, body read with 150 ms.
                nRet = readP2PVideoData(nSessionHandle, (byte) 1, body, 0, bReadBuf, readLengthForFrame, 20);
                if (nRet == 0) {

                    RealMediaHeader mediaHeader = new RealMediaHeader();
                    mediaHeader.setData(body);
                    String b = Integer.toHexString(mediaHeader.sync_code);
                    // Resync example: the sync code found at index 5 means bytes 5 to 31 (27
                    // bytes) move to the front and 5 more bytes are read after them, completing a
                    // 32-byte head.
                    if (!"ff0001a5".equalsIgnoreCase(b) && !"ff0001a6".equalsIgnoreCase(b)) {
                        int index = checkHeadIndex(body);
                        if (index == 0) {
                            continue;
                        } else {
                            readLengthForFrame[0] = index;

                            byte[] tmp = new byte[MAX_SIZE_BUF];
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
                    // A body length below 0 or above the buffer space after the head skips the
                    // frame without reading its body.
                    if (mediaHeader.media_length < 0 || mediaHeader.media_length > MAX_SIZE_BUF - 32) {
                        receiveLog("body length error:" + mediaHeader.media_length);
                        continue;
                    }
                    readLengthForFrame[0] = mediaHeader.media_length;
                    nRet = readP2PVideoData(nSessionHandle, (byte) 1, body, 32, bReadBuf, readLengthForFrame, 150);

                    // A body read error other than timeout fires the offline listener and ends the
                    // reader before the frame is routed.
                    if (offlineCallbackByError(nRet)) break;

                    nIDStream = mediaHeader.channel;

                    // The location string is cached per channel, so it is built only once for each
                    // channel.
                    location = channelMap.get(nIDStream);
                    if (location == null) {
                        location = did + "_" + nIDStream;
                        channelMap.put(nIDStream, location);
                    }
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
                                    // A pending speed change empties this decoder's queue, then
                                    // applies the new speed and puts tempSpeed back to 1.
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
                                case 2:
                                case 1:
                                    FIFODecode decode = m_fifoMap.get(location);
                                    if (null == decode) {
                                        receiveLog("decode create");
                                        try {
                                            // A new decoder gets a 300-frame queue in playback and
                                            // 60 in live view, and uses the key's slot as its
                                            // decoder index.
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
                                        // Only frames whose sync code matches the current mode are
                                        // queued; the mode switch in FIFODecode drops any that
                                        // still get through.
                                        if((m_playFlag==0&&"ff0001a5".equalsIgnoreCase(b))||(m_playFlag==1&&"ff0001a6".equalsIgnoreCase(b))) {
                                            decode.m_fifoVideo.addLast(new VideoNode(mediaHeader, body, readLengthForFrame[0]));
                                        }else{
                                        	LogUtilsCore.e("core_","receive sync not match cur playback:"+m_playFlag);
                                        }
                                    }
                                    nLen = readLengthForFrame[0] + 32;
                                    if(isRecordingCallback) {
                                        handleDataForVideoRecord(mediaHeader, body, readLengthForFrame);
                                    }
                                    break;
                                case 8:

                                    // In playback only the selected audio channel is queued; a
                                    // channel text that is not a number queues nothing.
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

                            // Counts payload plus 32 head bytes per frame; other frame types add
                            // 0.
                            codeRate = codeRateMap.get(nIDStream);

                            if (codeRate == null) {
                                codeRate = new CodeRate();
                                codeRate.setSumSize(nLen);
                                codeRate.setLastLong(System.currentTimeMillis());
                                codeRateMap.put(nIDStream, codeRate);
                            } else codeRate.setSumSize(codeRate.getSumSize() + nLen);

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

            if (m_offlineListenerMap.contains(did)) {
                m_offlineListenerMap.remove(did);
            }
            m_fifoReadStream.remove(did);
            LogUtilsCore.e("ThreadReadStream","test_location "+"码流接收线程销毁了: "+did);
        }
    }

    // Decoder thread for one key_0 slot fed by easyCamOnAV and easyCamOnPBAV. It passes every
    // frame of codec 0 or 1 to mEasyCamIvpListener, then decodes from the first frametype-1 frame
    // on, codec 0 through FfmpegIF and codec 1 through HWH265_APIs, and hands the YUV to the
    // listener captured at construction. In playback it paces frames by their timestamps through
    // frameSync.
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

        /**
         * Sleep applied after the previous frame, subtracted from the next frame's measured decode
         * time.
         */
        public long realSleepTime = 0;

        public EasyCamFIFODecode(final String key, final String did, final int channel, final int fifoSize, final int loc) {
            LogUtilsCore.i(TAG, "EasyCamFIFODecode create");
            this.key = key;
            this.did = did;
            this.channel = channel;
            this.m_fifoVideo = new FIFOVideoByEasyCam(easyCamHandle,fifoSize);
            m_location = loc;
            m_stringLocation = String.valueOf(loc);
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
                    if (m_isPlaybackPauseByUser) {
                        Thread.sleep(20);
                        continue;
                    }

                    videoNode = m_fifoVideo.removeHead();

                    // Resumes a suspended stream once fewer than 100 frames are queued.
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

                    if (payloadType != 0 && 1 != payloadType) {
                        continue;
                    }

                    // The last queued frame after playback has ended is reported with end set.
                    if (m_fifoVideo.isEmpty() && easyCamPBEnd) {
                        easyCamCallback(videoNode, true);
                    } else {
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
            releaseResource();
            LogUtilsCore.e("FIFODecode", "销毁解码线程：" + key + "  m_location=" + m_location);
        }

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

        public void frameSync(long timeStamp, int seq) {
            // Sleeps so that the wall time between frames matches their timestamp gap minus decode
            // time. A gap of 0 or less becomes 40, the first frame uses 40, and gaps are capped at
            // 1000. A decode time outside 0 to 1000 counts as 40. Example: gap 40, decode 15, no
            // remainder gives a 25 ms sleep.
            mEndMills = System.currentTimeMillis();
            int diff = 0;
            int needSleepTime;
            int decodeTime;
            if (mLastFrameTime != 0) {
                diff = (int) (timeStamp - mLastFrameTime);
                if (diff <= 0) {
                    diff = 40;
                }
            }
            needSleepTime = diff;
            if (mLastFrameTime == 0) {
                needSleepTime = 40;
            }
            if (needSleepTime > 1000) {
                needSleepTime = 1000;
            }
            decodeTime = (int) (mEndMills - mBeginMills - realSleepTime);
            if (decodeTime > 1000 || decodeTime < 0) {
                decodeTime = 40;
            }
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

            // Frames without data or size are skipped, since the output size comes from the node's
            // width and height.
            if (nAVDataSize <= 0 || width <= 0 || height <= 0) {
                return;
            }

            // YUV 4:2:0 needs 1.5 bytes per pixel, so 1920x1080 needs 3,110,400 bytes; the array
            // is reallocated only when the size changes.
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
                        // From the fifth failure in a row on, every failure re-creates the H.264
                        // decoder for this slot at 640x360.
                        if (decodeFailCount >= 5) {
                            FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                            ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360, 28);
                            LogUtilsCore.e("doVideoData", "销毁解码器  m_location="+m_location+" key="+key);
                        }
                    }
                    break;
                case 1://265
                    // Runs once: nAVDataSize is set to 0 at the end of the pass.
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
         * Empties and drops the queue and the listener; after this the thread can no longer be
         * fed.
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
            // Frames decoded after the thread was told to stop are not delivered.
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

    /*
     * Decodes received H.264 / H.265 frames and paces their display.
     */
	@SuppressLint("NewApi")
    public class FIFODecode implements Runnable {
        /**
         * Cleared by deleteLocation or deleteChannel; the loop ends on its next pass.
         */
        public  boolean    isRunning        = true;
        /**
         * 60 frames in live view, 300 in playback, as chosen by ThreadReadStream.
         */
        public  FIFOVideo  m_fifoVideo;
        private String     key;
        /**
         * did_10002 and did_10003 are listener keys that also receive every frame of this decoder.
         */
        private String     keyTwo;
        private String     keyThree;
        private String     did;
        private int        channel,m_location;
        private String     m_stringLocation;
        private int        m_width=0,m_height=0;
        /**
         * listenerOne is fixed at construction from the did_10000 key; the other three are looked
         * up for every frame.
         */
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
        /**
         * Pacing state: sleep applied, time carried over, and target gap between frames.
         */
        private int m_nReSleepTime = 0, m_nRemainTime = 0, m_nSleepTime = 0;
        private long m_lLastFrameTime = 0;
        private int m_nLastFrameNo = 0;
        private int        tv_sec,tv_msec;
        private int[]      dataSize      = new int[2];
        /**
         * Reserved position byte of the last accepted frame, used to spot stale frames after a
         * seek.
         */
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
        /**
         * Start-up gate: discard frames until the first I-frame is decoded, then wait for a few
         * queued frames before steady playback.
         */
        public  boolean    isFirstLoad = true;
		private long       lastVideoTime = 0;
        private long       lastAudioTime = 0;
        private int        showVideoTime = 0;
        private int        showAudioTime = 0;
        private long       curVideotime = 0;
        private long       curAudiotime = 0;
        private Object[] logObjects = new Object[1];

        /**
         * Without a session the thread is marked stopped and exits at once without reading
         * listeners.
         */
        public FIFODecode(String key, String did, int channel, int fifoSize, int loc, final String fileName) {
            m_fifoVideo = new FIFOVideo(fifoSize);
            this.key = new String(key);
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
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
                int ret = HWH265_APIs.delete(m_location);
                if (ret == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                    LogUtilsCore.e(TAG, "FIFODecode 销毁H265解码器："+key +"  "+m_location);
                }
            }
        }

        private void doVideoData(RealMediaHeader realMedia, byte[] buffer, int offset) {
            // Decodes and paces one frame. The recording is fed first, so frames reach the file
            // even when display drops them. Frames of the other mode's sync code are ignored.
            handleVideoRecord(realMedia, buffer, offset);
            tv_sec = realMedia.tv_sec;
            tv_msec = realMedia.tv_msec;
            frametype = realMedia.frametype;
            if (0 == m_playFlag && "ff0001a6".equalsIgnoreCase(Integer.toHexString(realMedia.sync_code)))  return; //直播
            if (1 == m_playFlag && "ff0001a5".equalsIgnoreCase(Integer.toHexString(realMedia.sync_code))) return; //回放
            // Frame time in milliseconds: playback adds tv_msec directly, live view adds tv_msec /
            // 1000. Live tv_sec 5 with tv_msec 250000 gives 5250.
            if (1 == m_playFlag) {
                CurrentFramenTime = tv_sec * 1000L + tv_msec;
                // During a seek, frames with the old position empty the queue, and the first
                // I-frame with a new position ends the seek.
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
                // In playback a jump in frame number drops frames until an I-frame: after frame
                // 10, a P-frame numbered 12 is dropped.
                if (m_nLastFrameNo + 1 != realMedia.frameno && frametype != 0x01) return;
            } else CurrentFramenTime = tv_sec * 1000L + tv_msec/1000;
            m_curTimeMillis = System.currentTimeMillis();
            time = m_curTimeMillis - m_lastTimeMillis;
            if(realMedia.codec_id==80){//265
                // No H.265 decoder exists until an I-frame arrives, and after a failed decode only
                // an I-frame is accepted.
                if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1 && frametype != 0x01) {
                    LogUtilsCore.d(TAG ,"clear not I frame data key=" + key+",framteType="+frametype);
                    return;
                }
                if (isDecodeFail && frametype != 0x01) return;
                isDecodeFail = false;

                if(frametype == 0x01){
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
                    // An unparsable size falls back to 1920x1080 so a decoder can still be
                    // created.
                    if(dataSize[0]<=0 || dataSize[1] <= 0){
                        dataSize[0]=1920;
                        dataSize[1]=1080;
                        LogUtilsCore.w("core_", "dataSize <= 0 resize 1920:1080");
                    }
                    // The decoder is created on the first I-frame and rebuilt when an I-frame
                    // brings a different size.
                    if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {//新建h265
                        ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location,dataSize[0],dataSize[1]);
                        m_width = dataSize[0];
                        m_height =dataSize[1];
                    } else {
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

                // In live view a gap in frame numbers drops frames until the next I-frame; frame
                // number 0 as last counts as no history.
                if (0 == m_playFlag && realMedia.frameno != m_nLastFrameNo + 1 && m_nLastFrameNo != 0) {
                    LogUtilsCore.e("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + m_nLastFrameNo + "cur frameno:" + realMedia.frameno + "frametype:" + realMedia.frametype + "key:" + key);
                    if (frametype != 0x01) return;
                }
                // In AOV mode, frames more than 5 seconds before the seek target are dropped.
                if(isAov && aovSeekTime > 0 && (aovSeekTime - CurrentFramenTime > 5 * 1000) ){//剪掉 5 秒
                    LogUtilsCore.e("core_", "aov 定位后丢帧:" + CurrentFramenTime);
                    receiveLog("aovSeekTime - CurrentFramenTime > 5 * 1000");
                    return;
                }
                aovSeekTime = 0;
                // Runs once: temp_size is set to 0 after the pass.
                for (int temp_size = realMedia.media_length; temp_size > 0; temp_size = 0) {
                    try {
                        if (m_width <= 0) break;
                        if (m_height <= 0) break;

                        // Sizes above 19200x10800 are treated as 1920x1080.
                        if (m_width > 19200 || m_height > 10800){
                            m_width = 1920;
                            m_height =1080;
                        }
                        out_datasSize = m_width * m_height * 3 / 2;
                        if (out_datas.length != out_datasSize) out_datas = new byte[out_datasSize];
                        int myRet =HWH265_APIs.decodeAU(m_location,buffer,temp_size,out_datas, out_datasSize,arrDataSize);
                        if (myRet <= 0) {
                            receiveLog("265_decodeAU:" + myRet +" type:"+frametype);
                            LogUtilsCore.e("core_", "decodeAU 265_ Ret:"+myRet);
                            isDecodeFail = true;
                            return;
                        }
                        if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
                            LogUtilsCore.e(TAG, "retH265 yuv width or height is chang: " + m_width + " " + m_height + " " + arrDataSize[0] + " " + arrDataSize[1] + " " + key);
                            m_width = arrDataSize[0];
                            m_height = arrDataSize[1];
                        }
                        // Pacing example: frame times 1000 and 1040 ms with 10 ms spent since the
                        // last begin and nothing carried over give a 30 ms sleep. When work
                        // overruns the gap, the excess carries to the next frame.
                        m_endTick = System.currentTimeMillis();
                        if (m_lLastFrameTime != 0) {
                            m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
                            if (m_nSleepTime <= 0) m_nSleepTime = 40;
                        }
                        // Outside AOV at normal speed, the first frame and gaps over a second are
                        // paced at 40 ms.
                        if (!isAov && (m_lLastFrameTime == 0 || m_nSleepTime > 1000) && playbackSpeed == 1) {
                            LogUtilsCore.w("core_", "playbackSpeed:1 m_nSleepTime:40");
                            m_nSleepTime = 40;
                        }
                        if (m_nSleepTime > 8000 && playbackSpeed > 1) m_nSleepTime = 40;
                        // A frame-number jump at normal speed resets pacing so the frame shows at
                        // once.
                        if (!isAov && realMedia.frameno != m_nLastFrameNo + 1 && playbackSpeed == 1) {
                            m_nSleepTime = 0;
                            m_nRemainTime = 0;
                        }
                        m_nLastFrameNo = realMedia.frameno;
                        m_lLastFrameTime = CurrentFramenTime;
                        // Time used is the time since the last begin minus the sleep already
                        // applied at the current speed; values outside 1 to 1000 count as 40.
                        nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime / playbackSpeed);
                        if (nTimeUsed > 1000 || m_beginTick == 0 || nTimeUsed <= 0) nTimeUsed = 40;
                        // During 4G start-up, m_beginTick 0 makes the next frame count 40 ms as
                        // time used.
                        if (is4GLive && isFirstLoad) m_beginTick = 0;
                        else m_beginTick = System.currentTimeMillis();
                        LogUtilsCore.w("H265_", "m_nSleepTime:" + m_nSleepTime +" nTimeUsed:" + nTimeUsed + " m_nRemainTime:" + m_nRemainTime + " sleep m_nReSleepTime: " + m_nReSleepTime + " m_nReSleepTime / playbackSpeed:" + (m_nReSleepTime / playbackSpeed) + "type:" + frametype + "size:" + m_fifoVideo.getSize() + " no:" + realMedia.frameno + " type:"+realMedia.frametype);
                         if (0 == m_playFlag){
                            // Live view sleeps only while the queue is short (15 frames, or 30 in
                            // 4G mode); a longer queue plays without sleeping to catch up.
                            if (m_fifoVideo.getSize() <= (is4GLive ? 30 : 15)) {
                                if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                                    m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                    // In 4G mode sleeps are doubled from 3 or fewer queued frames
                                    // until 6 or more are queued, which lets the queue refill.
                                    if (is4GLive && m_fifoVideo.getSize() <= 3 && !doubleSleep){
                                        LogUtilsCore.d("live_H264_", "doubleSleep:" + doubleSleep);
                                        doubleSleep = true;
                                    }
                                    if (is4GLive && m_fifoVideo.getSize() >= 6 && doubleSleep){
                                        LogUtilsCore.d("live_H264_", "doubleSleep:" + doubleSleep);
                                        doubleSleep = false;
                                    }
                                    if (doubleSleep) m_nReSleepTime = 2 * m_nReSleepTime;
                                    Thread.sleep(m_nReSleepTime);
                                    m_nRemainTime = 0;
                                } else {
                                    m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                    m_nReSleepTime = 0;
                                }
                            } else {
                                m_nRemainTime = 0;
                                m_nReSleepTime = 0;

                            }
                        } else {
                            if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                                // In AOV playback a gap of 900 ms or more is played within a 250
                                // ms budget; the sleep is then divided by playbackSpeed.
                                if (isAov && m_nSleepTime >= 900) m_nReSleepTime = 250 - nTimeUsed - m_nRemainTime;
                                else m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                if (m_nReSleepTime < 0) m_nReSleepTime = 0;
                                Thread.sleep(m_nReSleepTime / playbackSpeed);
                                m_nRemainTime = 0;
                            } else {
                                m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                m_nReSleepTime = 0;
                                if (m_nRemainTime > 1000) m_nRemainTime = 0;
                            }
                        }
                        updateAllDate(did, channel, m_width, m_height, tv_sec, codeRate, out_datas);
                    } catch (Exception e) {
                        LogUtilsCore.e(TAG, e.toString());
                    }
                }
            }else if(realMedia.codec_id==78){//264
                // H.264 path: same gating and pacing as H.265, with the size taken from each
                // I-frame's SPS.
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

                // Without an SPS seen yet there is no size, so frames are dropped until the first
                // I-frame.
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
                if (ret != 1) {
                    receiveLog("264_DecodingNewYUVWithStringChannel:"+ret+" type:"+frametype);
                    LogUtilsCore.e("doVideoData264", " ret=" + ret + " m_width=" + m_width + " m_height=" + m_height
                            + " key=" + key + " arrDataSize[0]=" + arrDataSize[0] + "  arrDataSize[1]=" + arrDataSize[1] + " m_location=" + m_location + " frametype=" + frametype);
                    isDecodeFail = true;
                    decodeCount += 1;
                    // From the sixth failure in a row on, every failure re-creates the H.264
                    // decoder for this slot at 640x360.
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

        /**
         * 处理视频录像
         */
        private void handleVideoRecord(RealMediaHeader header, byte[] szBuf, int frameCount) {
            // Multi-recording comes first, then the dual channel, then the single recording. The
            // single recording opens its file on the first I-frame and then writes each frame as a
            // 28-byte head plus payload, on a 90 kHz clock that starts at 90000 and adds 90 per
            // millisecond, so 40 ms adds 3600.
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
                    if (1 == m_playFlag) {
                        curVideotime = header.tv_sec * 1000L + header.tv_msec;
                    } else {
                        curVideotime = header.tv_sec * 1000L + header.tv_msec / 1000;
                    }
                    if (lastVideoTime == 0) {
                        showVideoTime = 90000;
                    } else {
                        showVideoTime = (int) (curVideotime - lastVideoTime) * 90 + showVideoTime;
                    }

                    // Codec 78 gets head flag 0 and codec 80 gets 4. Playback heads pass tv_msec *
                    // 1000 to match the microsecond field of live heads.
                    if (header.codec_id == 78) {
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
                    lastVideoTime = curVideotime;
                    if (frameHead != null) {
                        EasyCamRecordUtil.easyCamSaveRecord(bufferedOutputStreamForRecord, frameHead, 0,
                                28);
                        EasyCamRecordUtil.easyCamSaveRecord(bufferedOutputStreamForRecord, szBuf, 0,
                                frameCount);
                    }
                }

            } else {
                // Outside a recording the clock reference is reset, so the next recording starts
                // again at 90000.
                lastVideoTime = 0;
            }

        }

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
            // Drops the queue, output buffer and listeners once the loop has ended.
            m_fifoVideo = null;
            out_datas = null;
            listener = null;
            listenerOne = null;
            LogUtilsCore.w("core_","listenerOne set null");
        }

        /**
         * Start-up: frames are discarded until an I-frame is decoded, then the loop waits for more
         * than 3 queued frames (8 in 4G mode). In playback, 100 or more queued frames ask the
         * device to pause and 30 or fewer ask it to resume; a seek lifts a pending pause.
         */
        @Override
        public void run() {
            VideoNode node = null;
            m_lastTimeMillis = System.currentTimeMillis();
            m_dataSizes = 0;
            StringBuilders.appendAndLog(StringBuilders.newBuilder("创建解码线程：").append(key).append("  m_location="), m_location,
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
            ReleaseDecode();
            releaseResource();
            StringBuilders.appendAndLog(StringBuilders.newBuilder("FIFODecode 销毁解码线程：").append(key).append("  m_location="),
                    m_location, "core_");

        }

        /**
         * 推送解码数据给各监听器
         */
        public final void updateAllDate(String did, int channelNumber,
                                        int width, int height, int size, int state, byte[] value) {
            if(!isRunning){
                LogUtilsCore.e("core_","线程销毁 updateAllDate不再执行");
                return;
            }
            // Listeners are looked up for each frame, so a view registered after the decoder
            // started still receives frames.
            listener = avListeners.get(key);
            listenerTwo = avListeners.get(keyTwo);
            listenerThree = avListeners.get(keyThree);
            if (null != listener) {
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

    // Reads talk-back frames from channel 3. A 76-byte SpeakHeader comes first, then its payload.
    // Frames with sync code ff0001a7 are queued for RemoteSpeakPlayThread in full-duplex mode and
    // dropped otherwise. Read errors don't end the loop; only clearing isReadRun does.
    @SuppressLint("NewApi")
    public class ThreadReadSpeak implements Runnable {
        public boolean isReadRun = true;
        private String did;
        private int tmp_iTimeOutCount;
        private int tmp_iTotalLength;
        private int tmp_iReadSum;
        private int[] m_tmp_iReadLength = new int[1];
        private int nRet;
        private boolean isFullDuplex;

        public ThreadReadSpeak(String did, boolean isFullDuplex) {
            this.did = did;
            this.isFullDuplex = isFullDuplex;
        }

        private int readP2PVideoData(int handleSession, byte channel, byte[] destBuff, int destOffect, byte[] mSrcBuff, int[] Param, int in_iTimeOut_ms) {
            int ret = 0;
            // Same chunked read as the other readers: 400 empty timeouts give up, a stop is
            // noticed only on timeouts or oversized requests, and passing MAX_SIZE_BUF returns
            // -5000.
            tmp_iTotalLength = Param[0];
            m_tmp_iReadLength[0] = Param[0];
            tmp_iReadSum = 0;
            tmp_iTimeOutCount = 0;
            while (tmp_iReadSum < tmp_iTotalLength) {
                if (m_tmp_iReadLength[0] > MAX_SIZE_READ) {
                    m_tmp_iReadLength[0] = MAX_SIZE_READ;
                    LogUtilsCore.e(TAG, "readP2PVideoData:  " + m_tmp_iReadLength[0] + "  " + MAX_SIZE_READ + " nRet=" + nRet + " in_iTimeOut_ms=" + in_iTimeOut_ms);
                    if (!isReadRun) {
                        LogUtilsCore.e("test_location", "readP2PVideoData is Run isReadRun=" + isReadRun);
                        return nRet;
                    }
                }
                nRet = PPCS_APIs.PPCS_Read(handleSession, channel, mSrcBuff, m_tmp_iReadLength, in_iTimeOut_ms);
                ret = nRet;
                // -3 is the read timeout code
                if (nRet < 0 && nRet != -3) {
                    Param[0] = tmp_iReadSum;
                    return nRet;
                }


                if (m_tmp_iReadLength[0] == 0 && -3 == nRet) {
                    tmp_iTimeOutCount++;
                    if (tmp_iTimeOutCount > 400) {
                        Param[0] = tmp_iReadSum;
                        return nRet;
                    } else if (!isReadRun) {
                        return ret;
                    }
                }

                if (m_tmp_iReadLength[0] > 0) {
                    if (tmp_iReadSum + m_tmp_iReadLength[0] + destOffect > MAX_SIZE_BUF) {
                        LogUtilsCore.e(TAG, "====nRecvSize>" + 1024000);
                        return -5000;
                    }
                    System.arraycopy(mSrcBuff, 0, destBuff, tmp_iReadSum + destOffect, m_tmp_iReadLength[0]);
                    tmp_iReadSum += m_tmp_iReadLength[0];
                    m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
                } else {
                    m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
                }
            }
            Param[0] = tmp_iReadSum;
            return 0;
        }

        @Override
        public void run() {
            // Without a session the reader removes itself at once.
            if (m_didMap.get(did) == null) {
                isReadRun = false;
                m_fifoReadSpeakStream.remove(did);
                return;
            }
            int handleSession = m_didMap.get(did).handleSession;
            if (handleSession == -1) {
                isReadRun = false;
                m_fifoReadSpeakStream.remove(did);
                return;
            }
            int len[] = new int[1];
            byte[] mSrcBuff = new byte[MAX_SIZE_READ];
            int iBufSize = MAX_SIZE_BUF;
            byte[] mDestBuff = new byte[iBufSize];
            while (isReadRun) {
                // 76-byte speak header on channel 3
                len[0] = 76;
                int ret = readP2PVideoData(handleSession, (byte) 3, mDestBuff, 0, mSrcBuff, len, 20);
                LogUtilsCore.w("core_", "readP2PData ret = " + ret);
                if (ret == 0) {
                    SpeakHeader head = new SpeakHeader();
                    LogUtilsCore.w("core_", "readP2PData mDestBuff = " + iBufSize);
                    head.setData(mDestBuff);
                    if ("ff0001a7".equalsIgnoreCase(Integer.toHexString(head.sync_code))) {
                        len[0] = head.media_length;
                        ret = readP2PVideoData(handleSession, (byte) 3, mDestBuff, 76, mSrcBuff, len, 150);
                        LogUtilsCore.w("core_", "readP2PData2 ret = " + ret + " tmp_iReadLength[0]" + len[0]);
                        // The whole frame, head and payload, is queued, so the player can skip the
                        // 76-byte head.
                        if (ret == 0 && len[0] > 0 && len[0] < MAX_SIZE_BUF) {
                            if (isFullDuplex) {
                                m_fifoNvrAudio.addLast(mDestBuff, len[0] + 76);
                            }
                        }
                    }
                }
            } // end while() ----------------------------

            m_fifoReadSpeakStream.remove(did);
        }
    }

    // Plays incoming talk-back audio through the talk-back AudioTrack. It waits 50 ms before the
    // first frame, builds the track on first use, and decodes every payload as code 137. With echo
    // cancellation, the played PCM goes to the canceller as the far-end signal in 20 ms blocks.
    public class RemoteSpeakPlayThread implements Runnable {
        public static final int MAX_AUDIOBUF = 5120;
        public static final int ADPCM_DECODE_BYTE_SIZE = 640;
        public static final int ADPCM_ENCODE_BYTE_SIZE = 320;
        public byte[] pRaw = new byte[MAX_AUDIOBUF];
        public byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        private byte[] reAudioData = new byte[1];
        private int[] pOutLen = new int[1];
        private int nSize, size, rlength = 0;
        public boolean isRun = true;
        public boolean isNvr = false;
        private boolean fullDuplex = false;
        public boolean aec = true;
        public ArrayList<byte[]> outList = new ArrayList<byte[]>();

        public RemoteSpeakPlayThread(boolean fullDuplex) {
            this.fullDuplex = fullDuplex;
        }

        /**
         * Decodes 320-byte blocks to 640 PCM bytes each, up to 8 blocks. With echo cancellation
         * the PCM goes through processPCMAudioData; otherwise it is written directly. Nothing is
         * written while the track is missing.
         */
        private void doAudioPlayer(int codeId, byte[] audioData, int nAudioDataSize) {
            switch (codeId) {
                case 137: //G711U格式
                case 138: //G711A格式
                    LogUtilsCore.w("core_", "doAudioPlayer");
                    byte[] audiobufArray = handlerAudioData(audioData, nAudioDataSize);
                    int length = audiobufArray.length;
                    nSize = 0;
                    Arrays.fill(pOutLen, 0);
                    int size1 = length / ADPCM_ENCODE_BYTE_SIZE;
                    for (int i = 0; i < size1; i++) {
                        if (nSize >= MAX_AUDIOBUF)
                            break;
                        System.arraycopy(audiobufArray, i * ADPCM_ENCODE_BYTE_SIZE, audiobufArray, 0, ADPCM_ENCODE_BYTE_SIZE);
                        if (codeId == 138) {
                            AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, audiobufArray, ADPCM_ENCODE_BYTE_SIZE);
                        } else if (codeId == 137) {
                            AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, audiobufArray, ADPCM_ENCODE_BYTE_SIZE);
                        }
                        System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
                        nSize += ADPCM_DECODE_BYTE_SIZE;
                    }
                    if (null != m_AudioTrackNvr) {
                        if (fullDuplex && aec) { // 回声消除
                            processPCMAudioData(pRaw, nSize);
                        } else {
                            m_AudioTrackNvr.write(pRaw, 0, nSize);
                        }
                    }
                    break;
            }
        }

        private byte[] handlerAudioData(byte[] audiobufArray, int nAudioDataSize) {
            // Only in playback: keeps 320 bytes out of every 348. For 1016 bytes, blocks at 0, 348
            // and 696 are kept because 696 + 320 is at most 1016, giving 960 bytes.
            if (1 == m_playFlag && nAudioDataSize > ADPCM_ENCODE_BYTE_SIZE) {
                outList.clear();
                rlength = 0;
                while (rlength + ADPCM_ENCODE_BYTE_SIZE <= nAudioDataSize) {
                    byte[] reData = new byte[ADPCM_ENCODE_BYTE_SIZE];
                    System.arraycopy(audiobufArray, rlength, reData, 0, ADPCM_ENCODE_BYTE_SIZE);
                    outList.add(reData);
                    rlength += 348;
                }
                size = outList.size();
                audiobufArray = new byte[ADPCM_ENCODE_BYTE_SIZE * size];
                int tmp = 0;
                for (byte[] bs : outList) {
                    System.arraycopy(bs, 0, audiobufArray, tmp * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                    tmp++;
                }
            }
            return audiobufArray;
        }

        private void processPCMAudioData(byte[] audioData, int audioSize) {
            // Appends PCM to mAudioBuf, dropping the chunk if the total would reach 4096. It then
            // writes each full 320-byte block to the track and passes it as 160 samples to
            // ProcessRenderStream, keeping any leftover. With 100 bytes left and 1280 new, four
            // blocks are played and 100 bytes stay.
            if (mAudioBufSize + audioSize < 4096) {
                System.arraycopy(audioData, 0, mAudioBuf, mAudioBufSize, audioSize);
                mAudioBufSize += audioSize;
            }

            int i = 0;
            do {
                if (mAudioBufSize - i >= 320) {
                    if (null != m_AudioTrackNvr) {
                        m_AudioTrackNvr.write(mAudioBuf, i, 320);
                    }
                    ShortBuffer shortBuf = ByteBuffer.wrap(mAudioBuf, i, 320)
                            .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    shortBuf.get(aecTmpIn);
                    i += 320;
                    try {
                        synchronized (mApmSyncObj) {
                            if (null != mApm) {
                                mApm.ProcessRenderStream(aecTmpIn, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            } while (i < mAudioBufSize);

            // The leftover is moved to the front for the next call.
            System.arraycopy(mAudioBuf, i, mAudioBuf, 0, mAudioBufSize - i);
            mAudioBufSize -= i;
        }

        @Override
        public void run() {
            // Talk-back audio queued before this thread started is discarded.
            m_fifoNvrAudio.removeAll();
            SpeakHeader header = new SpeakHeader();
            LogUtilsCore.w("core_", "RemoteSpeakPlayThread is create");
            int wait = 1, init = 1, i = 0;
            while (isRun) {
                if (!m_fifoNvrAudio.isEmpty()) {
                    byte[] byteArray = m_fifoNvrAudio.removeHead();
                    i = 0;
                    LogUtilsCore.w("core_", "RemoteSpeakPlayThread is in while");
                    if (byteArray != null && !remoteSpeakControl) {
                        if (wait == 1) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            wait = 0;
                        }
                        // The track is built on the first frame; if building fails it is tried
                        // again on the next frame.
                        if (init == 1) {
                            if (initAudioDevNvr(8000, 0, 1)) {
                                m_AudioTrackNvr.play();
                                init = 0;
                            }
                        }
                        header.setData(byteArray);
                        int nAudioDataSize = byteArray.length - 76;
                        LogUtilsCore.w("core_", "nAudioDataSize" + nAudioDataSize);
                        if (reAudioData.length != nAudioDataSize) {
                            reAudioData = new byte[nAudioDataSize];
                        }
                        System.arraycopy(byteArray, 76, reAudioData, 0, nAudioDataSize);
                        doAudioPlayer(137, reAudioData, nAudioDataSize);
                    }
                } else {
                    // After more than 100 empty polls, about 2 seconds, polling slows to once a
                    // second.
                    if (i > 100) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        i++;
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            deinitAudioDevNvr();
            LogUtilsCore.e(TAG, "---ThreadPlayAudio is exit.");
        }

    }

    // Plays local-file audio from m_localFifoAudio through its own 8 kHz mono 16-bit track, built
    // on the first frame. On close it empties the queue and releases the track.
    public class ThreadLocalPlayAudio extends Thread {
        public static final int MAX_AUDIOBUF = 5120;
        public static final int ADPCM_DECODE_BYTE_SIZE = 640;
        public static final int ADPCM_ENCODE_BYTE_SIZE = 320;
        public byte[] pRaw = new byte[MAX_AUDIOBUF];
        public byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        private int[] pOutLen = new int[1];
        private int nSize, size, rlength = 0;
        private AudioTrack m_localAudioTrack = null;
        private boolean m_localbInitAudio = false;
        private boolean isRunning = true;
        public ArrayList<byte[]> outList = new ArrayList<byte[]>();

        /**
         * Decodes each 320-byte block to 640 PCM bytes and writes them in one call.
         */
        private void doAudioPlayer(int codeId, byte[] audioData, int nAudioDataSize) {
            switch (codeId) {
                case 137: //G711U格式
                case 138: //G711A格式
                    byte[] au = handlerLocalAudioData(audioData, nAudioDataSize);
                    int length = au.length;
                    nSize = 0;
                    Arrays.fill(pOutLen, 0);
                    int size1 = length / ADPCM_ENCODE_BYTE_SIZE;
                    for (int i = 0; i < size1; i++) {
                        System.arraycopy(au, i * ADPCM_ENCODE_BYTE_SIZE, au, 0, ADPCM_ENCODE_BYTE_SIZE);
                        if (codeId == 138)
                            AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, au, ADPCM_ENCODE_BYTE_SIZE);
                        else if (codeId == 137)
                            AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, au, ADPCM_ENCODE_BYTE_SIZE);
                        System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
                        nSize += ADPCM_DECODE_BYTE_SIZE;
                    }
                    m_localAudioTrack.write(pRaw, 0, nSize);
                    break;
            }
        }

        private byte[] handlerLocalAudioData(byte[] au, int nAudioDataSize) {
            // Unlike the network paths, this always keeps 320 bytes out of every 348 when the
            // payload is larger than one block.
            if (nAudioDataSize > ADPCM_ENCODE_BYTE_SIZE) {
                outList.clear();
                rlength = 0;
                while (rlength + ADPCM_ENCODE_BYTE_SIZE <= nAudioDataSize) {
                    byte[] reData = new byte[ADPCM_ENCODE_BYTE_SIZE];
                    System.arraycopy(au, rlength, reData, 0, ADPCM_ENCODE_BYTE_SIZE);
                    outList.add(reData);
                    rlength += 348;
                }
                size = outList.size();
                au = new byte[ADPCM_ENCODE_BYTE_SIZE * size];
                int tmp = 0;
                for (byte[] bs : outList) {
                    System.arraycopy(bs, 0, au, tmp * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                    tmp++;
                }
            }
            return au;
        }

        /**
         * Stops and releases the local track once it exists.
         */
        public synchronized void deinitLocalAudioDev() {
            if (m_localbInitAudio) {
                if (m_localAudioTrack != null) {
                    m_localAudioTrack.stop();
                    m_localAudioTrack.release();
                    m_localAudioTrack = null;
                }
                m_localbInitAudio = false;
            }
        }

        /**
         * channel 1 means stereo and anything else mono; format 1 means 16-bit and anything else
         * 8-bit. Returns false when the track already exists or cannot be built.
         */
        public synchronized boolean initLocalAudioDev(int nSampleRateInHz, int nChannelConfig, int nAudioFormat) {
            if (!m_localbInitAudio) {
                int channelConfiguration;
                if (nChannelConfig == 1)
                    channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                else
                    channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                int audioEncoding;
                if (nAudioFormat == 1)
                    audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
                else
                    audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
                int iBufSizeInBytes = android.media.AudioTrack.getMinBufferSize(nSampleRateInHz, channelConfiguration, audioEncoding);
                if (iBufSizeInBytes == AudioTrack.ERROR || iBufSizeInBytes == AudioTrack.ERROR_BAD_VALUE) {
                    return false;
                }
                try {
                    m_localAudioTrack = new android.media.AudioTrack(AudioManager.STREAM_MUSIC,
                            nSampleRateInHz,
                            channelConfiguration,
                            audioEncoding,
                            iBufSizeInBytes,
                            android.media.AudioTrack.MODE_STREAM);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }
                m_localAudioTrack.play();
                m_localbInitAudio = true;
                return true;
            }
            return false;
        }

        @Override
        public void run() {
            // Errors while playing are logged and the loop continues.
            while (isRunning) {
                try {
                    if (!m_localFifoAudio.isEmpty()) {
                        LocalAudioNode lnode = m_localFifoAudio.removeHead();
                        if (lnode != null) {
                            if (!m_localbInitAudio)
                                initLocalAudioDev(8000, 0, 1);
                            doAudioPlayer(lnode.codeId, lnode.audioData, lnode.nAudioDataSize);
                        }
                    } else {
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                    LogUtilsCore.e(TAG, e.getMessage());
                }

            }

            m_localFifoAudio.removeAll();
            deinitLocalAudioDev();
        }

        public void close() {
            // Stops the loop after its current frame; the track is released on the way out.
            isRunning = false;
        }
    }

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
        /**
         * Fixed at 0 by the constructor, so local playback decodes in slot 0.
         */
        private int m_location;
        private String m_stringLocation;
        /**
         * did_10000; a listener whose key contains it receives every local frame.
         */
        private String m_default_one;

        private int m_width		 				= 0;
        private int m_height					= 0;
        /**
         * 为了在视频加载时，消除画面加载
         */
        public boolean isFirstLoad 				= true;
        /**
         * True until the first I-frame has been decoded; frames before it are discarded.
         */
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
        /**
         * Public so the reader can reset pacing to 0 after a seek.
         */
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

        public FIFODecodeLocalPlayBack(String key_, String did_, int channel_, int location_) {
            // location_ sizes the queue; open marks the thread as running before it starts.
            m_fifoVideo = new FIFOVideoByLocalPlayBack(location_);
            this.key = new String(key_);
            this.did = new String(did_);
            this.channel = channel_;
            this.m_location = 0;
            this.m_stringLocation = String.valueOf(this.m_location);
            m_default_one = StringBuilders.join(did_, "_", 10000);
            open();
        }

        private Set<Map.Entry<String, IAVListener>> entrySet;
        private String avListeners_keys;
        private IAVListener listener;
        public void updateAllDate(final String mDid, final int channel,
                                  final byte[] dataVideo, final int length, final int frameType,
                                  int width, int height, final int fps, final int codecType,
                                  final int timeSec, byte recordType, int codeRate, byte[] yuv) {

            // Sends the frame to every local playback listener whose key contains this decoder's
            // key or did_10000, as raw data, as a time and position, and as YUV.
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

        private void ReleaseDecode(){
            // Releases the H.265 decoder of slot 0 when one exists.
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
                int nRet = HWH265_APIs.delete(m_location);
                if (nRet == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                    StringBuilders.appendAndLog(StringBuilders.newBuilder("销毁H265解码器：").append(key).append("  "), m_location, TAG);
                }
            }
        }

        private void doVideoData(RealMediaHeader realMediaHeader, byte[] AVData, int nAVDataSize){
            // Decodes and paces one local frame. The time is in milliseconds from tv_msec / 1000.
            // Pacing matches FIFODecode without the live, 4G and speed rules.
            position = realMediaHeader.getResevered()[0];
            tv_sec = realMediaHeader.getTv_sec();
            tv_msec = realMediaHeader.getTv_msec();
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

                            // A failing SPS parse on an I-frame ends the frame; an unknown size
                            // falls back to 1920x1080.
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

                            if (m_width <= 0 || m_height <= 0) {
                                m_width = 1920;
                                m_height = 1080;
                            }
                        }

                        // 初始化数据
                        if (m_width > 0 && m_height > 0) {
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
                                // From the fifth failure in a row on, every failure re-creates the
                                // H.264 decoder of slot 0 at 640x360.
                                if(decodeCount >= 5){
                                    FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                                    ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360, 28);
                                }
                                return;
                            }else{
                                decodeCount = 0;
                            }

                            if(m_width != arrDataSize[0] || m_height != arrDataSize[1]){
                                m_width  = arrDataSize[0];
                                m_height = arrDataSize[1];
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
                            // Example: gap 40, time used 12, nothing carried over gives a 28 ms
                            // sleep; an overrun carries forward and resets above 1000.
                            if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                                m_nReSleepTime = m_nSleepTime - nTimeUsed- m_nRemainTime;
                                Thread.sleep(m_nReSleepTime);
                                m_nRemainTime = 0;
                            } else {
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
                    // No H.265 decoder exists until an I-frame arrives; after a failed decode only
                    // an I-frame is accepted.
                    if(ConstantsCore.m_nInitH265DecoderMore[m_location] == -1
                            && frametype != 1) {
                        LogUtilsCore.d(TAG, StringBuilders.newBuilder("clear not I frame data key=").append(key)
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

                        // The decoder is created on the first I-frame and rebuilt when an I-frame
                        // brings a different size.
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

                            // A frame decoded at a size different from the current one is not
                            // shown.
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

        public void releaseResource(){
            // Empties and drops the queue and output buffer when the loop ends.
            m_fifoVideo.removeAll();	// 妹的，把所有的东西清空吧
            m_fifoVideo = null;
            out_datas = null;
        }

        @Override
        public void run() {
            // Until the first I-frame is decoded, frames are taken and discarded. After that,
            // playback waits for 5 queued frames. When the loop ends, the decoder is released and
            // local playback is reported finished.
            m_beginTick = System.currentTimeMillis();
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

            ReleaseDecode();
            releaseResource();
            DevicesManage.getInstance();
            DevicesManage.mSettingListener.retLocalPlaybackFinish();
        }

        /**
         * 关闭本地播放线程
         */
        public void close(){
            // Stops the loop after its current frame.
            isRunning = false;
        }

        public void open(){
            // Marks the thread as running; the constructor calls this before start.
            isRunning = true;
        }

    }

}
