package com.welteren.gcd10000.core.device;

import logging.Logger;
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

@SuppressWarnings({ "deprecation", "unused" })
public class P2PNewDev {
	public static final byte CHANNEL_IOCTRL = 2;
	public static final String CONN_TYPE_LOGIN = "CONN_LOGIN";
	public static final String CONN_TYPE_SERVER = "CONN_SERVER";
	private static final int PLAY_FLAG_BACK = 1; // 回放
	private static final int PLAY_FLAG_LIVE = 0; // 判断是直播
	public static final int RESULT_5000 = -5000;
	public static final int RESULT_DEFAULT = -1;
	private static final String TAG = "P2PNewDev";

	public static final int MAX_SIZE_READ = (int) ConstantsCore.lMaxMemory;
	public static final int MAX_SIZE_BUF = (int) ConstantsCore.lMaxVideoBuff;

	private static P2PNewDev instance = null;
	private static final byte[] bytSyncCode = Utils.intToByteArrayLittle(0xff0001a3);
	private byte[] buffer;
	private BufferedOutputStream bufferedOutputStreamForRecord;
	public BufferedOutputStream bufferedOutputStreamNvr;
	private Class clazz;
	private String dualRecordDid;
	private RecordManager dualRecordManager;
	private int easyAudioTimeShow;
	private EasyCamAudioPlayThread easyCamAudioThread;
	private BufferedOutputStream easyCamRecordBuffer;
	private BufferedOutputStream easyCamShareRecordBuffer;
	private byte[] easyFrameHead;
	private int easyLastAudioTimeShow;
	private int easyLastTimeShow;
	private int easyTimeShow;
	private Apm mApm;
	private IEasyCamStreamListener mEasyCamIvpListener;
	private LinkedHashMap<String, Integer> m_didLanSessionMap;
	private Method method;
	private Method methodLog;
	private Set<Integer> mp4ConvertIndexSet;
	private OnMp4ConvertOver mp4OverListener;
	public IEasyCamMp4Stream mp4StreamListener;
	public String multiRecordChannel;
	private Map<Integer, RecordManager> multiRecordManagerMap;
	public boolean multiRecording = false;
	public int recordChannel = 0;
	public String recordDid;
	public String recordFileName;
	private OnRecordingListener recordingListener;
	private RemoteSpeakPlayThread remoteSpeakPlayThread;
	private ThreadReadFile threadReadFile;

	private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<String, P2PVO>();
	private LinkedHashMap<String, IAVListener> easyCamMonitorListenerMap = new LinkedHashMap<String, IAVListener>();
	// 声明一个用来存放FIFO数据的对象
	public ConcurrentHashMap<String, FIFODecode> m_fifoMap = new ConcurrentHashMap<String, FIFODecode>(16);

	public ConcurrentHashMap<String, EasyCamFIFODecode> m_easyCamFifoMap = new ConcurrentHashMap<String, EasyCamFIFODecode>(
			16);// EasyCam

	// 声明一个用来存放读取数据的对象
	public ConcurrentHashMap<String, ThreadReadStream> m_fifoReadStream = new ConcurrentHashMap<String, ThreadReadStream>(
			4);
	public ConcurrentHashMap<String, P2POfflineListener> m_offlineListenerMap = new ConcurrentHashMap<String, P2POfflineListener>(
			4);
	public ConcurrentHashMap<String, ThreadReadSpeak> m_fifoReadSpeakStream = new ConcurrentHashMap<String, ThreadReadSpeak>(
			4);

	private boolean m_playAudio = false;
	private ThreadPlayAudio m_threadPlayAudio = null;
	public boolean m_isPlayControl = true;
	private String playbackAudioChannel = "0";
	private boolean m_sendAudio = false;
	private ThreadSendAudio m_threadSendAudio = null;
	private boolean isSendAudio = false;
	private boolean remoteSpeakControl = false;
	private boolean m_bInitAudio = false;
	private boolean m_bInitAudioNvr = false;

	private int audioChannel = -1;

	private int audioLimitChannel = -1;

	private FIFO m_fifoAudio = new FIFO();
	private FIFO m_fifoNvrAudio = new FIFO();
	private FIFO tempFifoAudio = new FIFO();
	private AudioTrack m_AudioTrack = null;
	private AudioTrack m_AudioTrackNvr = null;
	private int m_playFlag = PLAY_FLAG_LIVE;
	public boolean m_isPlaybackSeek = false;
	public boolean m_isPlaybackPauseByUser = false;
	public boolean isRecording = false;
	public boolean recordVoiceEnable = true;
	public boolean isRecordingCallback = false;
	public boolean isRecordPrepare = false;
	public boolean isStopRecording = false;
	public ConcurrentHashMap<String, Integer> m_locationList = new ConcurrentHashMap<String, Integer>(16);
	public ConcurrentHashMap<String, Integer> m_locations = new ConcurrentHashMap<String, Integer>(4);
	private ConcurrentHashMap<Integer, String> easyCamPBHistorySessionMap = new ConcurrentHashMap<Integer, String>();
	private byte[] packet = new byte[1];
	private Set<Integer> destroySet = new HashSet<Integer>();
	private boolean recordingCallbackEnable = false;
	private boolean recordingAudioCallbackEnable = false;
	//录像的时候，记录分辨率;
	private int record_width = 0  ;
	private int record_heigth = 0 ;
	public int tempSpeed = 1;
	private int playbackSpeed = 1;
	private boolean playbackSpeedWaitForPFrame = false;
	private boolean playbackSpeedWaitForIFrame = false;
	public boolean easyCamPBEnd = false;
	public String easyCamMp4Path = "";
	public int easyCamMp4Index = -1;
	public int easyCamHandle = -1;
	public boolean isSuspendedByAudio = false;
	public boolean isSuspendedByVideo = false;
	public boolean isAov = false;
	private boolean is4GLive = false;
	private long aovSeekTime = 0L;

	private final int AEC_FRAME_SIZE = 160;
	private byte[] mAudioBuf = new byte[4096];
	private int mAudioBufSize = 0;
	public short[] aecTmpIn = new short[AEC_FRAME_SIZE];
	private Object mApmSyncObj = new Object();

	// region 本地录像
	public ThreadReadLocalStream threadReadLocalStream = null;
	private ConcurrentHashMap<String, IAVListener> m_avListeners = new ConcurrentHashMap<String, IAVListener>();
	private boolean isStopLocalPlayBack = false;
	private boolean isPauseLocalPlayBack = false;
	private boolean m_loaclPlayAudio = false;
	private int m_localSeekTime = -1;
	private boolean isLocalSeek = false;
	private int dualRecordChannel = -1;
	private FIFOLocalPlay m_localFifoAudio = new FIFOLocalPlay();
	public ConcurrentHashMap<String, IFileDownloadListener> fileDownloadListeners = new ConcurrentHashMap<String, IFileDownloadListener>();

	// endregion

	public P2PNewDev() {
	}

	// region private method
	// region private void addLocation(String did, String mask)
	private synchronized void addLocation(String did, String channel) {
		// Waits while an earlier reader for this did is still in the map but stopped, and reuses
		// it if it is still running. The wait holds this object's lock and keeps looping after an
		// interrupt.
		while (this.m_fifoReadStream.containsKey(did)) {
			if (!this.m_fifoReadStream.get(did).isReadRun) {
				try {
					Thread.sleep(150);
				    LogUtilsCore.e("test_location", "之前的码流接收线程还没有销毁： " + did);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		// Only one ThreadReadStream runs per did; the channels of a device share it.
		if (!this.m_fifoReadStream.containsKey(did)) {
			ThreadReadStream readStream = new ThreadReadStream(did);
			m_fifoReadStream.put(did, readStream);
			DevicesManage.getInstance().cachedThreadPool.execute(readStream);
		}
		if (channel.contains("mask")) {
			addChannel(did, channel);
		} else {
			String key = did + "_" + channel;
			if (!this.m_locationList.containsKey(key)) {
				// take the first of the 16 display slots that is free, starting at the current position
				int lastPos = m_locations.get("location") + 16;
				for (int i = m_locations.get("location"); i < lastPos; i++) {
					if (!m_locationList.containsValue(i % 16)) {
						m_locationList.put(key, i % 16);
						// The next search starts after the slot just taken and may be 16; the
						// modulo wraps it. For example, with location 14 and slots 14 and 15
						// taken, the key gets slot 0 and location becomes 1.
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
		String mask = channel.replace("mask", "");
		int lengthMask = mask.length();
		for (int i = 0; i < lengthMask; i++) {
			if ("1".equals(mask.substring(i, i + 1))) {
				String key = did + "_" + i;
				if (!this.m_locationList.containsKey(key)) {
					// A position of 16 restarts the search at slot 0; the modulo below would give
					// the same slots.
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
		return false;
    }
	// endregion

	// finds the offset of a frame head sync code (ff0001a5 or ff0001a6) in the first bytes
	private int checkHeadIndex(byte[] data) {
		for (int i = 1; i < 29; i++) {
			String head = Integer.toHexString(PublicFunction.byteToInt(data, i));
			if ("ff0001a5".equalsIgnoreCase(head) || "ff0001a6".equalsIgnoreCase(head)) {
				return i;
			}
		}
		return 0;
	}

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
			if (s.contains(did)) {
				bContains = true;
				break;
			}
		}
		if (!bContains) {
			ThreadReadStream readStream = this.m_fifoReadStream.get(did);
			if (readStream != null) {
				// The reader is only flagged to stop; addLocation waits while a stopped reader is
				// still in the map.
				readStream.isReadRun = false;
			}
		}
	}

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
					// The decoder leaves the map before it is flagged to stop.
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
		if (TextUtils.isEmpty(path)) {
			LogUtilsCore.e("core_", "convertPrv2Mp4 srcPath nullmp4OverListener onFail");
			return;
		}
		// The path must contain a dot, or substring throws. The extension is replaced by ".mp4"
		// next to the source file.
		String mp4Path = path.substring(0, path.lastIndexOf(".")) + ".mp4";
		File file = new File(path);
		long length = file.length();
		// Files of 0 or 19 bytes are not converted, and mp4OverListener is not told.
		if (length == 0 || length == 19) {
			LogUtilsCore.e("core_", "convertPrv2Mp4 mp4OverListener onFail");
			return;
		}
		int[] r = Mp4V2Converter.createFile(1, path, mp4Path, 1, 8000, 0L);
		Logger.logInt(Logger.builder("mp4 array:").append(r[0]).append("/"), r[1], "core_");
		int index = r[1];
		// r[0] is the status, with 0 meaning success, and r[1] is the converter index. A
		// successful index is kept in mp4ConvertIndexSet with its source and target paths. On
		// failure it is destroyed right away.
		if (r[0] == 0) {
			if (mp4ConvertIndexSet == null) {
				mp4ConvertIndexSet = new HashSet<>();
			}
			mp4ConvertIndexSet.add(index);
			Mp4V2Converter.getInstance().setSrcPath(index, path);
			Mp4V2Converter.getInstance().setDesPath(index, mp4Path);
		} else {
			LogUtilsCore.e("core_", "mp4 createFile error:" + r[0]);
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
		// recordDid must be non-null while isRecording is set.
		if (isRecording && recordDid.equals(did)) {
			// Writing starts only at a frame of type 1, and the clocks restart from zero then.
			if (!isRecordPrepare && type == 1) {
				if (recordFileName != null) {
					isRecordPrepare = true;
					easyCamRecordBuffer = EasyCamRecordUtil.easyCamRecordPrepare(recordFileName);
					easyLastTimeShow = 0;
					easyLastAudioTimeShow = 0;
				}
			}
			if (isRecordPrepare) {
				// Cleared for every frame so that channels other than 0, 1, 2 and 16 write
				// nothing.
				easyFrameHead = null;
				if (channel == 0) {
					// This reduces to type != 0, which gives 1, and type 0, which gives 2.
					int mType = (type == 1 || type != 0) ? 1 : 2;
					if (easyLastTimeShow == 0) {
						// Video time starts at 90000 and grows by 90 per timestamp unit. For
						// example, timestamps 1000 then 1040 give 90000 then 93600.
						easyTimeShow = 90000;
					} else {
						easyTimeShow += ((int) timeStamp - easyLastTimeShow) * 90;
					}
					easyFrameHead = FfmpegIF.P2PtoP6SHead(serial, mType, 0, easyTimeShow, 0, 0, 0, nByteFrameLen);
					easyLastTimeShow = (int) timeStamp;
				} else if (channel != 1 && channel != 2) {
					// Channel 16 is recorded with its own time base, kept apart from the video
					// one.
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
					// Channels 1 and 2 share the video time base of channel 0 but use 4 in place
					// of 0 in the header.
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
				if (easyFrameHead != null) {
					// Each frame is stored as a 28-byte header followed by the frame bytes.
					EasyCamRecordUtil.easyCamSaveRecord(easyCamRecordBuffer, easyFrameHead, 0, 28);
					EasyCamRecordUtil.easyCamSaveRecord(easyCamRecordBuffer, byFrame, 0, nByteFrameLen);
				}
			}
		}
	}

	// endregion

	public static long formatP6SToMills(String startTime) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH).parse(startTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar.getTimeInMillis();
	}

}
