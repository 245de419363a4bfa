/*
 * Plays several recorded video channels of one device in step, records those channels to local
 * files and converts them to MP4. Index-server queries fill recordListMap and IFrameMap.
 * startPlayback uses them to choose a main channel and starts one MultiObsDownloadThread per
 * channel. Parsed frames return through readStream, which paces the other channels against the
 * main channel's last frame time by blocking parser threads on per-channel monitors, then queues
 * video to a per-channel FIFODecode thread and channel-0 audio to ThreadPlayAudio. init must run
 * before playback, recordListMap must be filled before startPlayback, and stopPlayback resets the
 * shared maps and main-channel state.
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
import com.welteren.core.ObsStreamParse;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.obs.MultiObsRetListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsMainChannelListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.MULTI_OBS;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.threads.obs.MultiObsDownloadThread;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.welteren.gcd10000.core.utils.ObsJsonParser;
import com.welteren.gcd10000.core.utils.ObsTimeParser;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Process-wide singleton from getInstance. Its instance fields are shared by the calling thread,
 * OkHttp callback threads, the download, decode, record and audio threads, and the
 * NotifyMainThread watchdog.
 */
public class MultiObsManager {
    public static final String TAG = "ObsPlayManager";
    public static final int MAX_SIZE_READ = (int) ConstantsCore.lMaxMemory;
    public static final int MAX_SIZE_BUF = (int) ConstantsCore.lMaxVideoBuff;

    /**
     * Tolerance in milliseconds between a sub channel's frame time and the main channel's last
     * shown time. readStream blocks a sub channel that runs more than this ahead and drops its
     * frames when it runs more than this behind.
     */
    private static final int SYNC_INTERVAL = 2000;

    /**
     * Path prefix placed after ObsPlayManager.OBS_SERVER_IP in every index-server request built
     * below.
     */
    public static final String OBS_INDEX_SERVER = "/indexes-server";

    /**
     * Endpoint that returns the per-channel I-frame files for a time; both obsMultiIFrameByTime
     * and obsMultiIFrameBySeek query it.
     */
    public static final String OBS_MULTI_IFRAME = "/api/v1/index/iFreamAll";

    /**
     * Endpoint that returns every channel's record list for a time range; obsMultiRecordInfoByDay
     * queries it.
     */
    public static final String OBS_MULTI_RESOURCE = "/api/v1/index/resource-channel";

    //查询有录像的日期 GET
    public static final String INDEX_MONTH = "/api/v1/query/calendar";

    /**
     * Created lazily by getInstance on first use.
     */
    private static MultiObsManager obsManager = null;

    /**
     * Maps a "did_channel" key to a decoder slot from 0 to 15, assigned by addLocation.
     * FIFODecode.run waits until its key appears here and uses the slot to index the ConstantsCore
     * decoder arrays.
     */
    public ConcurrentHashMap<String, Integer> m_locationList = new ConcurrentHashMap<String, Integer>(16);
    /**
     * Holds one entry, "location": the slot where addLocation starts its next search. init seeds
     * it with 0, and addLocation unboxes it, so init must run first.
     */
    public ConcurrentHashMap<String, Integer> m_locations = new ConcurrentHashMap<>(4);

    /**
     * Channel to frame time in ms for channels currently blocked in readStream. Each main-channel
     * frame scans it to decide which channels to wake.
     */
    public ConcurrentHashMap<Integer, Long> waitShowTimeMap = new ConcurrentHashMap<Integer, Long>(4);

    /**
     * One FIFODecode thread per "did_channel" key. readStream creates it on the channel's first
     * frame, and deleteLocation closes and removes it.
     */
    public ConcurrentHashMap<String, FIFODecode> m_fifoMap = new ConcurrentHashMap<>(16);

    /**
     * Views registered under "did_index" keys. FIFODecode.updateAllDate reads its own key plus the
     * fixed did_10000 and did_10003 keys.
     */
    private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();

    /**
     * True between startPlayback and stopPlayback. It gates readStream, the NotifyMainThread loop,
     * the pause checks in the decode thread and the chunking in handlerAudioData.
     */
    private boolean isPlayback = false;

    private boolean isPlaybackPauseByUser = false;

    private byte[] obsVideoData;

    /**
     * Parser index returned by obsConvertPrepare. readStream writes frames for this channel to
     * obsDownFile instead of decoding them; -1 means no conversion is running.
     */
    private int obsStreamParseConvertIndex = -1;

    /**
     * Opened lazily by writeFrame2File and closed and reset only by obsConvertPrepare.
     */
    private BufferedOutputStream convertOutput = null;

    /**
     * When set, writeFrame2File stops appending payloads. obsConvertPrepare clears it.
     */
    private boolean obsDownEnd = false;

    private String obsDownFile = "";

    /**
     * Device id of the running playback. readStream and nextFilePrepare build m_fifoMap keys from
     * it.
     */
    private String obsDid = "";

    private ObsPlayListener playListener;

    /**
     * Number of channels given to startPlayback. Every per-channel loop runs over 0 to this value
     * minus 1.
     */
    private int mChannelSize = 0;

    /**
     * Only obsSeekStart touches this field; the per-channel download threads live in threadMap.
     */
    private MultiObsDownloadThread mDownloadThrad = null;

    /**
     * Loop condition of every RecordThread. While it is true, the decode and audio threads also
     * copy each node into the record queues.
     */
    private boolean isRecording = false;

    private String recordFileName = "";

    private FIFORecordByObs m_fifoRecord;

    /**
     * Per-channel queue of frames to record, keyed by the channel in each node's header.
     * startRecord replaces it.
     */
    private ConcurrentHashMap<Integer, FIFORecordByObs> m_fifoRecordMap;

    public boolean isRecordPrepare = false;

    private boolean audioThreadRun = false;

    private ThreadPlayAudio audioThread = null;

    /**
     * Stops initAudioDev from creating a second track. deinitAudioDev clears it.
     */
    private boolean audioTrackInit = false;

    private AudioTrack audioTrack = null;

    /**
     * Audio frames from channel 0 only. readStream fills this queue and ThreadPlayAudio drains it;
     * seek and stop empty it.
     */
    private FIFOVideoByObs m_fifoAudio = new FIFOVideoByObs(1200 * 2);

    /**
     * When false, the audio thread still drains and paces frames but does not write them to the
     * AudioTrack.
     */
    public boolean audioPlayControl = false;

    /**
     * Passed to createStreamParse for every parser. startPlayback sets it from the middle part of
     * the device id, and obsConvertPrepare sets it from its argument.
     */
    private String secretKey = "";

    /**
     * Open record file streams per channel. Each is created only when an I-frame reaches
     * readRecordFromList.
     */
    private Map<Integer, BufferedOutputStream> m_recordBufferMap;

    /**
     * Output file name per channel, from startRecord's names array.
     */
    private Map<Integer, String> m_recordNameMap;

    private OnMp4ConvertOver mp4OverListener;

    /**
     * Converter keys returned by Mp4V2Converter.createFile. onMp4ConvertProgress ignores progress
     * for any key not in this set.
     */
    private Set<Integer> mp4ConvertIndexSet;

    private ObsRetListener retListener;

    private boolean enableObsDownload = true;

    private String queryType = "";

    /**
     * Cut-off time in ms; FIFODecode skips frames stamped later. -1 disables it.
     * obsMultiIFrameByTime sets it to the day's end time plus 990 ms.
     */
    private long mLastPlayTime = -1;

    /**
     * Playback start in ms, set by obsMultiIFrameByTime. startPlayback uses it to choose each
     * channel's first file and the first main channel.
     */
    public long startPlayTime = 0;

    private ObsMainChannelListener channelListener;

    private boolean isInit = false;

    // 在线程初始化后,视频播放前, 记录要等待首帧的索引
    private List<Integer> needWaitFirstList = new ArrayList<>();

    private OBS_FILE mIFrameFile;


    /**
     * Channel to download thread. startPlayback fills it before starting the threads, and
     * stopPlayback clears it.
     */
    private Map<Integer, MultiObsDownloadThread> threadMap = new HashMap<>();

    /**
     * Channel to its list of recorded files, merged in by obsMultiRecordInfoByDay. startPlayback
     * returns early while it is empty.
     */
    private Map<Integer, List<OBS_FILE>> recordListMap = new HashMap<>();

    /**
     * Channel to the I-frame file the server picked for the start time, merged in by
     * obsMultiIFrameByTime. Where present, it replaces the time search for that channel's first
     * file.
     */
    private Map<Integer, OBS_FILE> IFrameMap = new HashMap<>();

    /**
     * Time in ms of the last video frame each channel queued for decoding. On the first
     * main-channel switch, mainShowTime jumps to the new main channel's cached value.
     */
    private Map<Integer, Long> cacheTimeMap = new HashMap<>();

    private BufferedOutputStream bufferedOutputStream;

    /**
     * Set when the main channel's parser blocks because its decode queue reached 15 frames. The
     * main decode thread clears it and wakes the parser once the queue drains to 5 or fewer.
     */
    private boolean isMainIndexSleep = false;

    /**
     * Channel whose timestamps drive synchronization. It is volatile because parser, decode and
     * watchdog threads read it while getMainIndex can change it.
     */
    private volatile int mainIndex = 0;
    /**
     * Time in ms of the last main-channel video frame accepted by readStream. A value of 0 means
     * no reference yet, which turns off sub-channel pacing.
     */
    private volatile long mainShowTime = 0;

    /**
     * Start file index per channel, appended to by getPlayIndex.
     */
    public List<Integer> playIndexList = new ArrayList<>();

    private MultiObsManager() {
    }

    /**
     * Watchdog started by startPlayback. Once a second while playing, if the main channel's decode
     * queue holds 5 or fewer frames, it calls notifyThread for that channel. notifyThread only
     * acts while the thread still waits for its first file. An interrupt is rethrown as an
     * unchecked exception, which ends the thread.
     */
    public class NotifyMainThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isPlayback) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                FIFODecode fifoDecode = m_fifoMap.get(obsDid + "_" + mainIndex);
                if (null != fifoDecode) {
                    if (fifoDecode.m_fifoVideo.getSize() <= 5) {
                        LogUtilsCore.e("core_", "obs th NotifyMainThread index:" + mainIndex);
                        notifyThread(mainIndex);
                    }
                }
            }
        }

        /**
         * This method declares a void return type, so it is an ordinary empty method and not a
         * constructor.
         */
        public void NotifyMainThread() {
        }
    }

    /**
     * Makes curMainIndex the main channel and wakes one thread waiting on that channel's parser
     * monitor. It holds the monitor while it does so.
     */
    @Deprecated
    private void notifyParse2Main(int curMainIndex) {
        ObsStreamParse.OnMultiParse onMultiParse = ObsStreamParse.getInstance().multiMap.get(curMainIndex);
        if (onMultiParse != null) {
            synchronized (onMultiParse) {
                mainIndex = curMainIndex;
                onMultiParse.notify();
            }
        }
    }

    /**
     * Acts only when curIndex is the main channel. For every channel it finds the file that
     * contains startTime, or else the first file that starts later. It keeps the main channel if
     * that channel's file contains startTime; otherwise it picks the channel whose file begins
     * closest to startTime, and on a tie the first one met in the map. Example: main 0 has nothing
     * at 10000, channel 1's file begins at 9000 and channel 2's at 12000; the distances are 1000
     * and 2000, so channel 1 becomes main.
     */
    public void getMainIndex(int curIndex, long startTime) {
        //先判断这个 channel 是否是当前 的 mainIndex ,不是就跳过, 是就计算当前 的 时间是否 在这个时间段内
        if (curIndex != mainIndex) {
            return;
        }
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < mChannelSize; i++) {
            int index = getIndexByTime(i, startTime);
            indexList.add(index);
        }
        Map<Integer, OBS_FILE> timeMap = new HashMap<>();// key -> channel , value -> OBS_FILE
        for (int i = 0; i < indexList.size(); i++) {
            int curIndex1 = indexList.get(i);
            if (curIndex1 != -1) {
                // An index other than -1 can only come from this channel's list, so the list
                // exists here.
                timeMap.put(i, recordListMap.get(i).get(curIndex1));
            } else {
                timeMap.put(i, null);
            }
        }
        // Null when the main channel has no file at or after startTime; the null test below keeps
        // the field reads from running on it.
        OBS_FILE obs_file = timeMap.get(mainIndex);
        // 如果当前 mainIndex 的 文件也满足这个时间范围, 就不更新 mainIndex
        if (timeMap.get(mainIndex) != null && obs_file.beginTime <= startTime && obs_file.endtime >= startTime) {
            LogUtilsCore.e("obs_", "getMainIndex no need change");
            return;
        }
        long time = 0;
        int curChannel = -1;
        for (Map.Entry<Integer, OBS_FILE> obsFileEntry : timeMap.entrySet()) {
            if (obsFileEntry.getValue() != null) {
                OBS_FILE obs_file1 = obsFileEntry.getValue();
                if (curChannel == -1) {
                    time = Math.abs(obs_file1.beginTime - startTime);
                    //这里获取到的  key 就是 channel
                    curChannel = obsFileEntry.getKey();
                } else {
                    // 取开始时间与当前时间相差最小的
                    long abs = Math.abs(obs_file1.beginTime - startTime);
                    if (abs < time) {
                        time = Math.abs(obs_file1.beginTime - startTime);
                        curChannel = obsFileEntry.getKey();
                    }
                }
            }
        }
        // If no channel has a file at or after startTime, the main channel stays as it is.
        if (curChannel != -1) {
            LogUtilsCore.e("obs_", "obs th change pre mainIndex:" + mainIndex + " curMain:" + curChannel);
            mainIndex = curChannel;
            // 当前 mainIndex 回调 用于提示更换了
            if (null != channelListener) {
                channelListener.onChannelChange(mainIndex);
            }

            // firstLoad is false only until the first switch after stopPlayback. That first switch
            // moves mainShowTime to the new main channel's cached time and wakes every parser;
            // later switches only update mainIndex and the listener.
            if (!firstLoad) {
                try {
                    // cacheTimeMap returns null for a channel that has not queued a frame yet.
                    // Unboxing that null throws, and the empty catch leaves mainShowTime
                    // unchanged.
                    mainShowTime = cacheTimeMap.get(curChannel);
                } catch (Exception e){}
                isMainIndexSleep = false;
                for (int i = 0; i < mChannelSize; i++) {
                    notifyParse(i);
                }
            }
            firstLoad = true;
        }
    }

    /**
     * Uses the same selection as getMainIndex, but it runs whatever the current main channel is.
     * Each channel's start file comes from IFrameMap when the server returned one; otherwise the
     * time search is used, which falls back to index 0 for a non-empty list. So a channel gets no
     * file only when its list is missing or empty. startPlayback calls it before any download
     * thread exists.
     */
    public void getMainIndexWhenFirstLoad(long startTime) {
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < mChannelSize; i++) {
            OBS_FILE iFrameFile = IFrameMap.get(i);
            int index;
            if (iFrameFile != null) {
                index = getIndexByIFrameFile(i, iFrameFile);
            } else {
                index = getIndexByTimeWhenFirstLoad(i, startTime);
            }
            LogUtilsCore.e("obs_", "obs getMainIndex curChannel:" + i + " curIndex:" + index);
            indexList.add(index);
        }
        Map<Integer, OBS_FILE> timeMap = new HashMap<>();// key -> channel , value -> OBS_FILE
        for (int i = 0; i < indexList.size(); i++) {
            int curIndex1 = indexList.get(i);
            if (curIndex1 != -1) {
                timeMap.put(i, recordListMap.get(i).get(curIndex1));
            } else {
                timeMap.put(i, null);
            }
        }
        OBS_FILE obs_file = timeMap.get(mainIndex);
        // 如果当前 mainIndex 的 文件也满足这个时间范围, 就不更新 mainIndex
        if (timeMap.get(mainIndex) != null && obs_file.beginTime <= startTime && obs_file.endtime >= startTime) {
            LogUtilsCore.e("obs_", "getMainIndex no need change");
            return;
        }
        long time = 0;
        int curChannel = -1;
        for (Map.Entry<Integer, OBS_FILE> obsFileEntry : timeMap.entrySet()) {
            if (obsFileEntry.getValue() != null) {
                OBS_FILE obs_file1 = obsFileEntry.getValue();
                if (curChannel == -1) {
                    time = Math.abs(obs_file1.beginTime - startTime);
                    curChannel = obsFileEntry.getKey();
                } else {
                    long abs = Math.abs(obs_file1.beginTime - startTime);
                    if (abs < time) {
                        time = Math.abs(obs_file1.beginTime - startTime);
                        curChannel = obsFileEntry.getKey();
                    }
                }
            }
        }
        // Like getMainIndex, this sets firstLoad, so later getMainIndex switches skip the resync
        // step.
        if (curChannel != -1) {
            LogUtilsCore.e("obs_", "obs th change pre mainIndex:" + mainIndex + " curMain:" + curChannel);
            mainIndex = curChannel;
            if (null != channelListener) {
                channelListener.onChannelChange(mainIndex);
            }

            if (!firstLoad) {
                try {
                    mainShowTime = cacheTimeMap.get(curChannel);
                } catch (Exception e){}
                isMainIndexSleep = false;
                for (int i = 0; i < mChannelSize; i++) {
                    notifyParse(i);
                }
            }
            firstLoad = true;
        }
    }

    /**
     * Wakes the parser of curIndex unless it is the current main channel.
     */
    private void changeIndex(final int curIndex) {
        if (curIndex != mainIndex) {
            notifyParse(curIndex);
        }
    }

    /**
     * Adds one start index per channel to playIndexList, from IFrameMap when available and
     * otherwise by time. The new entries go after whatever the list already holds.
     */
    private void getPlayIndex(long startTime) {
        new ArrayList<>();
        for (int i = 0; i < mChannelSize; i++) {
            OBS_FILE iFrameFile = IFrameMap.get(i);
            if (iFrameFile == null) {
                playIndexList.add(getIndexByTime(i, startTime));
            } else {
                playIndexList.add(getIndexByIFrameFile(i, iFrameFile));
            }
        }
    }

    /**
     * Returns the first file whose beginTime to endtime range contains startTime. Failing that, it
     * returns the first file that begins at or after startTime, or -1 when there is none or the
     * list is missing or empty. Example with files 0-100 and 200-300: t=150 gives 1 as the next
     * file, t=250 gives 1 by containment, and t=400 gives -1.
     */
    private int getIndexByTime(int channel, long startTime) {
        List<OBS_FILE> obs_files = recordListMap.get(channel);
        int curIndex = -1;
        if (null != obs_files && obs_files.size() > 0) {
            curIndex = -1;
            for (int i = 0; i < obs_files.size(); i++) {
                OBS_FILE obs_file = obs_files.get(i);
                // Only the first later-starting file is remembered; a containing file found
                // further on still wins through the early return.
                if (obs_file.beginTime >= startTime) {
                    if (curIndex == -1) {
                        curIndex = i;
                    }
                }
                if (obs_file.beginTime <= startTime && obs_file.endtime >= startTime) {
                    return i;
                }
            }
        }
        return curIndex;
    }

    /**
     * Same search as getIndexByTime, but a non-empty list never yields -1. Example with files
     * 0-100 and 200-300: t=400 finds neither a containing nor a later file and returns 0.
     */
    private int getIndexByTimeWhenFirstLoad(int channel, long startTime) {
        List<OBS_FILE> obs_files = recordListMap.get(channel);
        int curIndex = -1;
        if (null != obs_files && obs_files.size() > 0) {
            curIndex = -1;
            for (int i = 0; i < obs_files.size(); i++) {
                OBS_FILE obs_file = obs_files.get(i);
                if (obs_file.beginTime >= startTime) {
                    if (curIndex == -1) {
                        curIndex = i;
                    }
                }
                if (obs_file.beginTime <= startTime && obs_file.endtime >= startTime) {
                    return i;
                }
            }
            //通过时间没找到合适的区间, 默认 index 为 0
            if (curIndex == -1){
                curIndex = 0;
            }
        }
        return curIndex;
    }

    /**
     * Finds the position of the list entry whose beginTime equals the I-frame file's beginTime.
     * With no match or a null file it returns 0. The channel's list must exist whenever obs_file
     * is non-null.
     */
    private int getIndexByIFrameFile(int channel,OBS_FILE obs_file){
        int curIndex = 0;
        if (obs_file == null) {
            return curIndex;
        }
        List<OBS_FILE> obs_files = recordListMap.get(channel);
        for (int i = 0; i < obs_files.size(); i ++ ){
            OBS_FILE file = obs_files.get(i);
            if (file.beginTime == obs_file.beginTime){
                curIndex = i;
                return curIndex;
            }
        }
        return curIndex;
    }

    private void notifyAllParse() {
        ConcurrentHashMap<Integer, ObsStreamParse.OnMultiParse> multiMap = ObsStreamParse.getInstance().multiMap;
        Set<Map.Entry<Integer, ObsStreamParse.OnMultiParse>> entries = multiMap.entrySet();
        for (Map.Entry<Integer, ObsStreamParse.OnMultiParse> entry : entries) {
            synchronized (entry) {
                entry.getValue().notify();
            }
        }
    }

    /**
     * Wakes the channel's download thread only while it still has needWaitFirstFile set. The
     * channel must be present in threadMap.
     */
    private void notifyThread(int index) {
        MultiObsDownloadThread multiObsDownloadThread = threadMap.get(index);
        if (multiObsDownloadThread.needWaitFirstFile) {
            synchronized (multiObsDownloadThread) {
                multiObsDownloadThread.notify();
            }
        }
    }

    /**
     * Called from readStream, so the thread delivering that channel's frames waits here with no
     * timeout. It resumes after notifyParse, notifyParse2Main or stopPlayback. If no monitor is
     * registered for the index, it returns at once.
     */
    private void waitParse(int index) {
        ConcurrentHashMap<Integer, ObsStreamParse.OnMultiParse> map = ObsStreamParse.getInstance().multiMap;
        ObsStreamParse.OnMultiParse onMultiParse = map.get(index);
        if (onMultiParse != null) {
            try {
                synchronized (onMultiParse) {
                    onMultiParse.wait();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Wakes one thread waiting on the channel's monitor. If none is waiting the notify has no
     * effect, and a later waitParse still blocks.
     */
    private void notifyParse(int index) {
        ConcurrentHashMap<Integer, ObsStreamParse.OnMultiParse> map = ObsStreamParse.getInstance().multiMap;
        ObsStreamParse.OnMultiParse onMultiParse = map.get(index);
        if (onMultiParse != null) {
            synchronized (onMultiParse) {
                onMultiParse.notify();
            }
        }
    }

    /**
     * Runs when a RecordThread ends. It closes the channel's file, starts its MP4 conversion and
     * removes the channel from all three record maps. If no I-frame ever arrived, no stream exists
     * and nothing happens.
     */
    private void saveRecordOver(int i) {
        LogUtilsCore.e("record_", "saveRecordOver index:" + i);
        BufferedOutputStream bufferedOutputStream = m_recordBufferMap.get(i);
        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
                convertPrv2Mp4(i, m_recordNameMap.get(i));
                m_recordBufferMap.remove(i);
                m_recordNameMap.remove(i);
                m_fifoRecordMap.remove(i);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One step of a RecordThread loop: it sleeps 20 ms when the queue is empty, otherwise it takes
     * one node. The file is opened on the first I-frame (frametype 1), so frames taken before that
     * are dropped and the file starts at a decodable frame.
     */
    private void readRecordFromList(int key) {
        FIFORecordByObs fifoRecordByObs = m_fifoRecordMap.get(key);
        if (null == fifoRecordByObs || fifoRecordByObs.isEmpty()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            VideoNodeByProtocol videoNodeByLocal = fifoRecordByObs.removeHead();
            // 从 I 帧开始创建录制文件
            if (null == m_recordBufferMap.get(key) &&
                    null != videoNodeByLocal &&
                    1 == videoNodeByLocal.m_header.frametype) {
                recorePrepare(key, m_recordNameMap.get(key));
            }
            BufferedOutputStream bufferedOutputStream = m_recordBufferMap.get(key);
            if (bufferedOutputStream != null) {
                //写入录制的数据
                LogUtilsCore.e("record_", "saveRecord index:" + key);
                saveRecord(bufferedOutputStream, videoNodeByLocal.allData);
            }
        }
    }

    /**
     * Each frame is flushed at once, so the file on disk stays complete up to the last written
     * frame.
     */
    private void saveRecord(BufferedOutputStream bufferedOutputStream, byte[] data) {
        try {
            bufferedOutputStream.write(data);
            bufferedOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file in append mode and writes ConstantsCore.LOCAL_FILE_HEAD before any frame. If
     * this fails, no stream is stored and readRecordFromList tries again at the next I-frame.
     */
    private void recorePrepare(int k, String name) {
        LogUtilsCore.e("record_", "recorePrepare index:" + k + " name:" + name);
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(name, true));
            byte[] localFileHead = ConstantsCore.LOCAL_FILE_HEAD;
            bufferedOutputStream.write(localFileHead);
            bufferedOutputStream.flush();
            m_recordBufferMap.put(k, bufferedOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the channel's decoder slot and stops its decode thread. close only clears isRunning,
     * so the thread finishes its current loop pass and then releases its decoder and queue itself.
     */
    private synchronized void deleteLocation(String did, String channel) {
        String key = did + "_" + channel;
        if (m_locationList.containsKey(key)) {
            m_locationList.remove(key);
        }
        if (m_fifoMap.containsKey(key)) {
            FIFODecode fifoDecode = m_fifoMap.get(key);
            fifoDecode.close();
            m_fifoMap.remove(key);
        }
    }

    /**
     * Gives the key the first free slot, scanning 16 positions in a circle from the stored start,
     * and stores the slot after it as the next start. Example: start 14, with 14 taken and 15
     * free, gives slot 15 and stores 16, so the next scan tries 16 % 16 = 0 first. If all 16 slots
     * are taken, the key gets none and its FIFODecode keeps waiting.
     */
    private synchronized void addLocation(String did, String channel) {
        String key = did + "_" + channel;
        if (!m_locationList.containsKey(key)) {
            int startIndex = m_locations.get("location");
            int endIndex = startIndex + 16;
            for (int i = startIndex; i < endIndex; i++) {
                //位置最多 16 个, 0-15
                if (!m_locationList.containsValue((i % 16))) {
                    m_locationList.put(key, i % 16);
                    m_locations.put("location", (i % 16) + 1);
                    break;
                }
            }
        }
    }

    /**
     * Puts ObsStreamParse in multi mode and creates one parser per channel index with the key. It
     * registers a fresh monitor object per index, which waitParse and notifyParse lock on.
     */
    private void obsPlaybackPrepare(int channelSize) {
        ObsStreamParse instance = ObsStreamParse.getInstance();
        instance.isMulti = true;
        for (int i = 0; i < channelSize; i++) {
            instance = ObsStreamParse.getInstance();
            int[] intArray = instance.createStreamParse(i, secretKey);
            LogUtilsCore.e("core_", "createStreamParse:" + intArray[0] + ":" + intArray[1]);
            instance.multiMap.put(i, new ObsStreamParse.OnMultiParse());
        }
    }

    /**
     * Adds the frame to the queue of the channel named in its header. A channel with no queue is
     * ignored.
     */
    private void writeRecord2List(VideoNodeByProtocol newNodeItem) {
        FIFORecordByObs fifoRecordByObs = m_fifoRecordMap.get(newNodeItem.m_header.channel);
        if (null != fifoRecordByObs) {
            LogUtilsCore.e("record_", "writeRecord2List index:" + newNodeItem.m_header.channel);
            fifoRecordByObs.addLast(newNodeItem);
        }
    }

    public static MultiObsManager getInstance() {
        if (null == obsManager) {
            obsManager = new MultiObsManager();
        }
        return obsManager;
    }

    /**
     * Splits the device id on '-' and returns the second part only when there are at least three
     * parts; otherwise it returns a single space. Example: "AB-123-CD" gives "123", and "AB-123"
     * gives " ".
     */
    public static final String getDidMiddleNumber(String did) {
        String[] split = did.split("-");
        if (split != null && split.length > 2) {
            return split[1];
        }
        return " ";
    }

    /**
     * Formats epoch milliseconds as HH:mm:ss in the default time zone, for the sync log messages
     * in readStream.
     */
    public static String getVideoTime2(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return sdf.format(new Date(time));
    }

    /**
     * Removes the channel by value; Integer.valueOf selects remove(Object) rather than removal by
     * position. When no channel is left waiting, it clears needWaitFirstFile on every download
     * thread and wakes each one under its own monitor. Any exception is swallowed.
     */
    public void notifyNormalDownload(int index) {
        try {
            // 接收到一路首帧, 就先让其开始执行run方法
            needWaitFirstList.remove(Integer.valueOf(index));
            if (needWaitFirstList.size() == 0) {
                for (Map.Entry<Integer, MultiObsDownloadThread> entry : threadMap.entrySet()) {
                    MultiObsDownloadThread value = entry.getValue();
                    value.needWaitFirstFile = false;
                    synchronized (value) {
                        value.notify();
                    }
                }
            }
        } catch (Exception e){

        }
    }

    /**
     * Does nothing again until deinit clears isInit. It seeds the slot search at 0 and starts one
     * audio thread on the shared pool.
     */
    public void init() {
        if (isInit) {
            return;
        }
        isInit = true;
        m_locations.put("location", 0);
        if (audioThread == null) {
            audioThreadRun = true;
            audioThread = new ThreadPlayAudio();
            DevicesManage.getInstance().cachedThreadPool.execute(audioThread);
        }
    }

    /**
     * False after stopPlayback. The first main-channel switch sets it; see getMainIndex.
     */
    private boolean firstLoad = false;

    /**
     * Requires recordListMap to be filled by obsMultiRecordInfoByDay first; otherwise it returns
     * after setting only the key and channel count. The order matters: parsers and monitors exist
     * before the main channel is chosen, and slots are assigned before any thread starts, so each
     * FIFODecode can find its slot. A channel whose thread reports curIndex -1 is not added to the
     * waiting list.
     */
    public void startPlayback(String did, int channelSize, ObsPlayListener playListener) {
        init();
        secretKey = getDidMiddleNumber(did);

        mChannelSize = channelSize;
        if (recordListMap == null || recordListMap.size() == 0) {
            return;
        }
        obsPlaybackPrepare(mChannelSize);

        isPlayback = true;
        isPlaybackPauseByUser = false;
        obsDid = did;

        this.playListener = playListener;

        //清空等待解析集合
        waitShowTimeMap.clear();

        // Chooses the starting main channel from startPlayTime and IFrameMap.
        getMainIndexWhenFirstLoad(startPlayTime);

        for (int i = 0; i < mChannelSize; i++) {
            addLocation(did, "" + i);
            // 分别添加到线程集合中 并根据解析情况添加需要等待的 channel 集合
            MultiObsDownloadThread thread = new MultiObsDownloadThread(recordListMap.get(i), i, IFrameMap.get(i), startPlayTime);
            if (thread.curIndex != -1) {
                needWaitFirstList.add(i);
            }
            threadMap.put(i, thread);
        }
        // needWait returns false, so this block does not run and the threads start without waiting
        // for first files.
        if (needWait()) {
            Set<Map.Entry<Integer, MultiObsDownloadThread>> entries = threadMap.entrySet();
            for (Map.Entry<Integer, MultiObsDownloadThread> entry : entries) {
                entry.getValue().needWaitFirstFile = true;
            }
        }
        for (Map.Entry<Integer, MultiObsDownloadThread> entry : threadMap.entrySet()) {
            entry.getValue().start();
        }
        // Starts the watchdog; it runs until isPlayback turns false.
        NotifyMainThread notifyMainThread = new NotifyMainThread();
        notifyMainThread.start();
    }

    private boolean needWait() {
        return false;
    }

    /**
     * For each channel, stops the download thread and wakes its parser before syncDestroy, so a
     * parser blocked in waitParse can return. It then clears every per-playback map and resets the
     * main channel to 0. recordListMap and IFrameMap are cleared as well, so a new day query must
     * come before the next startPlayback.
     */
    public void stopPlayback(String did) {
        queryType = "";
        isPlayback = false;
        isMainIndexSleep = false;
        firstLoad = false;
        playListener = null;
        for (int i = 0; i < mChannelSize; i++) {
            MultiObsDownloadThread obsDownloadThreadThread = threadMap.get(i);
            if (obsDownloadThreadThread != null) {
                obsDownloadThreadThread.enableRun = false;
                obsDownloadThreadThread.obsStreamParseIndex = -1;
            }
            LogUtilsCore.e("download_4", "obs before notifyParse:" + i);
            notifyParse(i);
            LogUtilsCore.e("download_4", "obs before ObsStreamParse.destroy" + " index:" + i);
            int destroy = ObsStreamParse.getInstance().syncDestroy(i);
            LogUtilsCore.e("download_4", "obs end ObsStreamParse.destroy:" + destroy );
            waitShowTimeMap.clear();
            deleteLocation(did, "" + i);
        }
        ConcurrentHashMap<Integer, ObsStreamParse.OnMultiParse> multiMap = ObsStreamParse.getInstance().multiMap;
        multiMap.clear();
        ObsStreamParse.getInstance().isMulti = false;
        threadMap.clear();
        IFrameMap.clear();
        recordListMap.clear();
        needWaitFirstList.clear();
        cacheTimeMap.clear();


        //结束播放重置成 0;
        mainIndex = 0;
        mainShowTime = 0;

        isPlaybackPauseByUser = false;
        audioPlayControl = false;
        // Drops queued audio and resets audio pacing. The audio thread keeps running until deinit.
        if (audioThread != null) {
            m_fifoAudio.removeAll();
            audioThread.initRateCtr();
        }
    }

    public void obsPlaybackData(byte[] pData, int length) {
    }

    /**
     * Pausing stalls only the decode and audio threads. Parsers keep filling the decode queues
     * until readStream blocks them at 15 frames.
     */
    public void obsPlaybackPause(boolean pause) {
        isPlaybackPauseByUser = pause;
    }

    /**
     * names[i] is channel i's output file. Each channel gets a fresh 300-node queue and its own
     * RecordThread, which polls until stopRecord.
     */
    public void startRecord(String[] names, OnMp4ConvertOver listener) {
        isRecording = true;
        m_fifoRecordMap = new ConcurrentHashMap<>();
        m_recordNameMap = new ConcurrentHashMap<>();
        m_recordBufferMap = new ConcurrentHashMap<>();
        for (int i = 0; i < names.length; i++) {
            FIFORecordByObs fifoRecordByObs = new FIFORecordByObs(300);
            m_fifoRecordMap.put(i, fifoRecordByObs);
            m_recordNameMap.put(i, names[i]);
            //为每一路都开启一个线程去跑录制功能
            new RecordThread(i).start();
        }

        setMp4OverListener(listener);
    }

    /**
     * Ends every RecordThread loop; each thread then closes its file and starts MP4 conversion
     * through saveRecordOver. Frames still queued at that moment are not written.
     */
    public void stopRecord() {
        // 停止读录制文件
        isRecording = false;
    }

    /**
     * Builds the MP4 path by replacing everything after the last dot, so "/a/b.prv" becomes
     * "/a/b.mp4"; prv must contain a dot. A missing or empty source reports onFail. If createFile
     * succeeds, the returned key is remembered so onMp4ConvertProgress can finish the job. If it
     * fails, that converter is destroyed and onFail fires.
     */
    public synchronized void convertPrv2Mp4(int index, String prv) {
        String mp4 = prv.substring(0, prv.lastIndexOf(".")) + ".mp4";
        //判断源文件是否为0 为0时直接返回错误
        File file = new File(prv);
        if (file.length() == 0) {
            if (null != mp4OverListener) {
                LogUtilsCore.e("record_", "convertPrv2Mp4 srcPath null");
                mp4OverListener.onFail();
            }
            return;
        }
        int[] createFiles = Mp4V2Converter.createFile(index, prv, mp4, 1, 8000, 0);
        LogUtilsCore.e("record_", "mp4 array:" + createFiles[0] + "/" + createFiles[1]);
        // createFiles[0] is the status, where 0 means success, and createFiles[1] is the converter
        // key used by every later call.
        int key = createFiles[1];
        if (createFiles[0] == 0) {
            if (mp4ConvertIndexSet == null){
                mp4ConvertIndexSet = new HashSet<>();
            }
            mp4ConvertIndexSet.add(key);
            Mp4V2Converter.getInstance().setSrcPath(key, prv);
            Mp4V2Converter.getInstance().setDesPath(key, mp4);
        } else {
            LogUtilsCore.e("record_", "mp4 createFile error:" + createFiles[0]);
            //初始化失败直接 destory
            int result = Mp4V2Converter.destroy(key);
            if (mp4ConvertIndexSet != null){
                mp4ConvertIndexSet.remove(key);
            }
            if (mp4OverListener != null) {
                mp4OverListener.onFail();
            }
            LogUtilsCore.e("core_", "mp4 createFile error destroy:" + result);
        }
    }

    /**
     * Releases the parser state and clears audioThreadRun, so the audio thread leaves its loop and
     * releases the AudioTrack on its own thread. Clearing isInit lets a later init start a new
     * audio thread.
     */
    public void deinit() {
        ObsStreamParse.release();
        isInit = false;
        if (null != audioThread) {
            audioThreadRun = false;
            audioThread = null;
        }
    }

    /**
     * 多路播放器需要执行的准备方法
     */
    public int[] nextFilePrepare(int index) {
        // 多路播放器需要执行的 准备下一个 文件操作
        if (index != -1) {
            // Destroys the channel's current parser before a new one is created; an index of -1
            // skips this.
            ObsStreamParse.destroy(index);
        }

        // Empties the channel's decode queue so frames from the previous file are not shown once
        // the new file starts.
        FIFODecode fifoDecode = m_fifoMap.get(obsDid + "_" + index);
        if (null != fifoDecode) {
            // 销毁独立的播放线程中的 数据
            fifoDecode.m_fifoVideo.removeAll();
        }
        ObsStreamParse instance = ObsStreamParse.getInstance();
        // Returns createStreamParse's result unchanged; elsewhere in this class, element 1 is read
        // as the parser index.
        int[] intArray = instance.createStreamParse(index, secretKey);
        return intArray;
    }

    /**
     * Returns false if a track already exists or the parameters are rejected, and true after
     * creating and starting a track sized by getMinBufferSize. The audio thread's arguments (8000,
     * 0, 1) select an 8000 Hz mono 16-bit streaming track.
     */
    public synchronized boolean initAudioDev(int sampleRate, int channels, int bitsPerSample) {
        if (audioTrackInit) {
            return false;
        } else {

            int channelConfiguration = (channels == 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int encodingBitrate = (bitsPerSample == 1) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
            int bufSize = AudioTrack.getMinBufferSize(
                    sampleRate,
                    channelConfiguration,
                    encodingBitrate);
            if (bufSize == AudioTrack.ERROR_BAD_VALUE || bufSize == AudioTrack.ERROR) {
                return false;
            }
            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate,
                        channelConfiguration,
                        encodingBitrate,
                        bufSize,
                        AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            audioTrack.play();
            audioTrackInit = true;
        }
        return true;
    }

    /**
     * Per-frame callback from the parsers. Video with codec 0 or 4 is tagged 78 or 80 and queued
     * to the channel's FIFODecode; audio with codec 2 is kept only for channel 0. Before queuing
     * video, it paces channels against mainShowTime, and it blocks any channel whose decode queue
     * already holds 15 frames.
     */
    public void readStream(int channel, byte[] pData, int dataLength, int remoteVersion, int frametype, int frameno, int tvSecond, int tvMsec, int codeType, int codec_id) {
        if (!isPlayback) {
            return;
        }
        LogUtilsCore.i("core_", "obs index" + channel + " frametype" + frametype + " frameno" + frameno + " code_id:" + codec_id);
        // 去掉 28 字节的头
        int dataSize = dataLength - 28;
        // The conversion parser's output skips decoding and goes straight to the file, header
        // bytes included.
        if (obsStreamParseConvertIndex == channel) {
            writeFrame2File(obsDownFile, pData);
            return;
        }

        // Frames of type 134 are ignored completely.
        if (134 == frametype){
            return;
        }
        String key = obsDid + "_" + channel;
        RealMediaHeader header = null;
        if (codec_id == 0) {
            header = new RealMediaHeader(frametype, frameno, channel, 78, tvSecond, tvMsec, dataSize);
        } else if (4 == codec_id) {
            header = new RealMediaHeader(frametype, frameno, channel, 80, tvSecond, tvMsec, dataSize);
        } else if (2 == codec_id && channel == 0) {//只解一个通道的声音
            // Audio goes only to m_fifoAudio. header stays null, so the video step below skips
            // this frame, although its decode thread is still created.
            FIFOVideoByObs fifoAudio = m_fifoAudio;
            RealMediaHeader headerAu = new RealMediaHeader(frametype, frameno, channel, 137, tvSecond, tvMsec, dataSize);
            VideoNodeByProtocol videoNodeByLocalAu = new VideoNodeByProtocol(headerAu, pData, dataSize);
            fifoAudio.addLast(videoNodeByLocalAu);
        } else {
            Log.w(TAG, "readStream 无法解码的类型: " + codec_id);
            return;
        }
        // Created on the channel's first frame. The text before the last '_' is the device id,
        // passed as FIFODecode's did. The queue holds 800 nodes while playing and 60 otherwise.
        FIFODecode fifoDecode = m_fifoMap.get(key);
        if (null == fifoDecode) {
            key = key.substring(0, key.lastIndexOf("_"));
            if (isPlayback) {
                fifoDecode = new FIFODecode(obsDid + "_" + channel, key, channel, 800);
            } else {
                fifoDecode = new FIFODecode(obsDid + "_" + channel, key, channel, 60);
            }
            m_fifoMap.put(obsDid + "_" + channel, fifoDecode);
            fifoDecode.start();
        }
        //这里只算视频的
        if (null != header && dataSize > 0 && (frametype == 0x01 || frametype == 0x02)) {
            // 根据时间戳来等待
            long currentTime = tvSecond * 1000L + tvMsec / 1000L;
            // currentTime takes tvMsec divided by 1000, so tvMsec is treated as microseconds:
            // tvSecond 100 with tvMsec 500000 gives 100500 ms. Both volatile fields are read once
            // so the checks below use one consistent pair even if the main channel changes
            // meanwhile.
            int curMainIndex = mainIndex;
            long curMainShowTime = mainShowTime;
            // 如果是非 main 进行时间比较
            if (channel != curMainIndex) {
                // 如果还没要到第一个 main 的参考时间点
                if (curMainShowTime != 0) {
                    // Example with SYNC_INTERVAL 2000 and main at 10000: a sub frame at 12500
                    // gives l = -2500, so the sub waits; a sub frame at 7500 gives 2500, so it is
                    // dropped; anything within 2000 either way passes.
                    long l = curMainShowTime - currentTime;
                    LogUtilsCore.e("core_", "obs th sub diff:" + l + "main:" + getVideoTime2(curMainShowTime) + " cur:" + getVideoTime2(currentTime) + " index:" + channel);
                    if (l < -SYNC_INTERVAL) {
                        //非 main 快 则等待
                        LogUtilsCore.e("core_", "obs th sub wait index:" + channel);
                        waitShowTimeMap.put(channel, currentTime);//等待集合里放入当前时间
                        // Blocks this parser's thread until a main-channel frame catches up, the
                        // main switches, or stopPlayback wakes it. The frame is queued after
                        // waking.
                        waitParse(channel);
                    } else if (l > SYNC_INTERVAL) {
                        // 非 main 慢 则丢弃
                        LogUtilsCore.e("core_", "obs th sub return index:" + channel);
                        return;
                    }
                }
            } else {
                // 如果是 main 就 通知所有 wait 的 fifo
                for (Map.Entry<Integer, Long> entry : waitShowTimeMap.entrySet()) {
                    // Example: a main frame at 12000 and a sub waiting at 13500 give -1500, which
                    // is not below -2000, so the sub is woken; a sub waiting at 14500 gives -2500
                    // and keeps waiting.
                    long cur = currentTime - entry.getValue();
                    int key1 = entry.getKey();
                    if (channel != key1) {
                        LogUtilsCore.e("core_", "obs th main diff:" + cur + "main:" + getVideoTime2(currentTime) + " cur:" + getVideoTime2(entry.getValue()) + " index:" + channel + " sub:" + entry.getKey());
                        if (cur < -SYNC_INTERVAL){
                            LogUtilsCore.e("core_", "obs th main still wait index:" + channel);
                        } else {
                            LogUtilsCore.e("core_", "obs th main notify index:" + channel);
                            notifyParse(key1);
                        }
                    }
                }
                // Only main-channel frames move the reference time forward.
                this.mainShowTime = currentTime;
            }
            // Back-pressure: a queue of 15 or more frames blocks the parser. The main channel's
            // flag lets its decode thread wake it once the queue drains to 5, and blocked sub
            // channels are woken by later main frames through waitShowTimeMap.
            if (fifoDecode.m_fifoVideo.getSize() >= 15) {
                LogUtilsCore.e("core_", "obs th 200 wait index:" + channel + " tmpMainIndex:" + curMainIndex);
                if (channel == curMainIndex) {
                    isMainIndexSleep = true;
                }
                waitShowTimeMap.put(channel, currentTime);//等待集合里放入当前时间
                waitParse(channel);
            }
            cacheTimeMap.put(channel, currentTime);
            // 只要送 数据就说明不在等待 fifo 的状态了, 移除等待 fifo 集合
            waitShowTimeMap.remove(channel);
            VideoNodeByProtocol videoNodeByLocalDecode = new VideoNodeByProtocol(header, pData, dataSize);
            // The frame is queued only after the pacing above has let it through.
            fifoDecode.m_fifoVideo.addLast(videoNodeByLocalDecode);
        }
    }


    /**
     * Closes any earlier conversion output and clears obsDownEnd. It then creates a parser for
     * index 2 whose returned index, stored as obsStreamParseConvertIndex, routes readStream frames
     * to writeFrame2File. It returns createStreamParse's first value.
     */
    public int obsConvertPrepare(String secretKey) {
        obsDownEnd = false;
        if (convertOutput != null) {
            try {
                convertOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            convertOutput = null;
        }
        this.secretKey = secretKey;
        ObsStreamParse instance = ObsStreamParse.getInstance();
        int[] intArray = instance.createStreamParse(Integer.parseInt("2"), secretKey);
        obsStreamParseConvertIndex = intArray[1];
        LogUtilsCore.e("core_", "obsStreamParseConvertIndex:" + obsStreamParseConvertIndex);
        return intArray[0];
    }

    /**
     * Does nothing when the server address is empty. It sets startPlayTime and the day cut-off
     * before sending, then fills IFrameMap from the response asynchronously. The listener, called
     * on OkHttp's thread, gets a new empty OBS_FILE as a success marker when IFrameMap holds any
     * entry, and null otherwise.
     */
    public void obsMultiIFrameByTime(String deviceId, String stream, String encrypt,
                                     String time, String minTime, String maxTime, long uid,
                                     ObsRetListener listener) {
        if (TextUtils.isEmpty(ObsPlayManager.OBS_SERVER_IP)) {
            return;
        }
        long longTime = ObsTimeParser.time2Mills(time);
        long min_time = ObsTimeParser.time2Mills(minTime);
        long max_time = ObsTimeParser.time2Mills(maxTime);
        startPlayTime = longTime;
        // 当天的最后时间点
        mLastPlayTime = ObsTimeParser.getDailyEndTime(min_time) + 990;
        String queryStr = "";
        // An empty encrypt leaves the type parameter out of the query.
        if (!TextUtils.isEmpty(encrypt)) {
            queryStr = "&type=" + encrypt;
        }
        StringBuilder urlStr = new StringBuilder();
        urlStr.append(ObsPlayManager.OBS_SERVER_IP).append(OBS_INDEX_SERVER).append(OBS_MULTI_IFRAME).append("?time=").append(longTime)
                .append("&deviceId=").append(deviceId).append("&stream=").append(stream).append("&astrictMinTime=").append(min_time)
                .append("&astrictMaxTime=").append(max_time)
                .append("&userId=").append(uid).append(queryStr);
        LogUtilsCore.e("core_", "IFrame requst:" + urlStr.toString());
        Request.Builder requsBuilder = new Request.Builder();
        requsBuilder.url(urlStr.toString());
        requsBuilder.get();
        Request request = requsBuilder.build();
        Call call = ObsOkhttpManager.okHttpClient.newCall(request);
        Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // This runs on the HTTP client's thread.
                if (listener != null) {
                    listener.retObsFile(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp delivers any HTTP status here, so an error body is parsed like any other.
                // New entries are merged with any already in IFrameMap.
                String result = response.body().string();
                IFrameMap.putAll(ObsJsonParser.parseObsMultiIFrame(result));
                LogUtilsCore.e("core_", "IFrame resutl:" + result + " size:" + IFrameMap.size());
                if (listener != null && IFrameMap.size() > 0) {
                    OBS_FILE obs_file1 = new OBS_FILE();
                    listener.retObsFile(obs_file1);
                } else if (listener != null) {
                    listener.retObsFile(null);
                }
            }
        };
        Call realCall = call;
        realCall.enqueue(callback);
    }

    /**
     * Sends the same request as obsMultiIFrameByTime but changes neither startPlayTime,
     * mLastPlayTime nor IFrameMap. It only tells the listener whether the parsed map was
     * non-empty.
     */
    public void obsMultiIFrameBySeek(String deviceId, String stream, String encrypt,
                                     String time, String minTime, String maxTime, long uid,
                                     ObsRetListener listener) {
        if (TextUtils.isEmpty(ObsPlayManager.OBS_SERVER_IP)) {
            return;
        }
        long longTime = ObsTimeParser.time2Mills(time);
        long min_time = ObsTimeParser.time2Mills(minTime);
        long max_time = ObsTimeParser.time2Mills(maxTime);
        String queryStr = "";
        if (!TextUtils.isEmpty(encrypt)) {
            queryStr = "&type=" + encrypt;
        }
        StringBuilder urlStr = new StringBuilder();
        urlStr.append(ObsPlayManager.OBS_SERVER_IP).append(OBS_INDEX_SERVER).append(OBS_MULTI_IFRAME).append("?time=").append(longTime)
                .append("&deviceId=").append(deviceId).append("&stream=").append(stream).append("&astrictMinTime=").append(min_time)
                .append("&astrictMaxTime=").append(max_time)
                .append("&userId=").append(uid).append(queryStr);
        LogUtilsCore.e("core_", "IFrame requst:" + urlStr.toString());
        Request.Builder requsBuilder = new Request.Builder();
        requsBuilder.url(urlStr.toString());
        requsBuilder.get();
        Request request = requsBuilder.build();
        Call call = ObsOkhttpManager.okHttpClient.newCall(request);
        Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.retObsFile(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtilsCore.e("core_", "IFrame resutl:" + result);
                Map<Integer, OBS_FILE> obs_files = ObsJsonParser.parseObsMultiIFrame(result);
                if (listener != null) {
                    if (obs_files != null && obs_files.size() > 0) {
                        OBS_FILE obs_file1 = new OBS_FILE();
                        listener.retObsFile(obs_file1);
                    } else {
                        listener.retObsFile(null);
                    }
                }
            }
        };
        Call realCall = call;
        realCall.enqueue(callback);
    }

    /**
     * Fetches every channel's record list for the range asynchronously, with limit 0. The failure
     * path calls the listener without a null check, so listener must not be null.
     */
    public void obsMultiRecordInfoByDay(String beginTime, String endTime, String deviceId, String stream, String encrypt, long uid, MultiObsRetListener listener) {
        if (TextUtils.isEmpty(ObsPlayManager.OBS_SERVER_IP)) {
            return;
        }
        long begin_time = ObsTimeParser.time2Mills(beginTime);
        long end_time = ObsTimeParser.time2Mills(endTime);
        String queryStr = "";
        if (!TextUtils.isEmpty(encrypt)) {
            queryStr = "&type=" + encrypt;
        }
        StringBuilder urlStr = new StringBuilder();
        urlStr.append(ObsPlayManager.OBS_SERVER_IP).append(OBS_INDEX_SERVER).append(OBS_MULTI_RESOURCE).append("?beginTime=").append(begin_time)
                .append("&endTime=").append(end_time).append("&deviceId=")
                .append(deviceId).append("&stream=").append(stream).append("&limit=")
                .append(0).append("&userId=").append(uid).append(queryStr);
        LogUtilsCore.e("core_", "day url:" + urlStr.toString());
        Request.Builder requsBuilder = new Request.Builder();
        requsBuilder.url(urlStr.toString());
        requsBuilder.get();
        Request request = requsBuilder.build();
        Call call = ObsOkhttpManager.okHttpClient.newCall(request);
        Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.retObsRecordList(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtilsCore.e("core_", "day result:" + result);

                MULTI_OBS obs = ObsJsonParser.parseObsMultiList(result);
                // The per-channel lists are merged into recordListMap even when the merged list is
                // empty; startPlayback depends on this map.
                recordListMap.putAll(obs.recordMap);

                if (listener != null) {
                    if (obs.listMerge != null && obs.listMerge.size() > 0) {
                        List<RecordListVO> lists = ObsJsonParser.obsMulitFile2RemoteFile(obs.listMerge);
                        listener.retObsRecordList(lists);
                        listener.multiAll(obs);
                    } else {
                        listener.retObsRecordList(null);
                    }
                }

            }
        };
        Call realCall = call;
        realCall.enqueue(callback);
    }

    /**
     * Asks for the days with recordings in the month and passes the listener the per-day string
     * from getRecordDayByMonth. On a network failure it passes an empty string, and when no days
     * come back it passes null.
     */
    public void obsMultiRecordInfoByMonth(String time, String utc, String deviceId, String stream,
                                          ObsRetListener listener) {
        if (TextUtils.isEmpty(ObsPlayManager.OBS_SERVER_IP)) {
            return;
        }
        StringBuilder urlStr = new StringBuilder();
        urlStr.append(ObsPlayManager.OBS_SERVER_IP).append(OBS_INDEX_SERVER).append(INDEX_MONTH).append("?time=").append(time)
                .append("&utc=").append(utc).append("&deviceId=")
                .append(deviceId).append("&stream=").append(stream);

        Request.Builder requsBuilder = new Request.Builder();
        requsBuilder.url(urlStr.toString());
        requsBuilder.get();
        Request request = requsBuilder.build();
        Call call = ObsOkhttpManager.okHttpClient.newCall(request);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.getInfoByMonth("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                List<String> days = ObsJsonParser.parseObsDayByMonthList(result);
                listener.getInfoByMonth(getRecordDayByMonth(days, time));
            }
        };
        Call realCall = call;
        realCall.enqueue(callback);
    }

    /**
     * 将月份数据列表 返回成一个字符串，记录这个月 哪几天有 视频需要显示日期
     *
     * @param dayList
     * @param yearMonthStr yyyy-MM-dd
     * @return "1110010" 每一个字符 代表一天，"1" 表示有视频需要显示, "0" , 表示没有 ，
     */
    public String getRecordDayByMonth(List<String> dayList, String yearMonthStr) {
        if (dayList == null || dayList.size() == 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Year and month are reused exactly as written in the input, so list entries must use the
        // same spelling. Example: in a 30-day month where the list holds only day 03, the result
        // has 30 characters with a single '1' at the third position.
        String year = yearMonthStr.split("-")[0];
        String month = yearMonthStr.split("-")[1];
        int daysByYearMonth = ObsTimeParser.getDaysByYearMonth(Integer.parseInt(year), Integer.parseInt(month));
        for (int i = 0; i < daysByYearMonth; i++) {
            String s = year + "-" + month + "-" + String.format(Locale.ENGLISH, "%02d", (i + 1));
            if (dayList.contains(s)) {
                stringBuilder.append("1");
            } else {
                stringBuilder.append("0");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Prepares a seek on one channel. It clears mDownloadThrad, empties that channel's decode
     * queue and the audio queue, and resets audio pacing, so frames from before the seek are not
     * shown.
     */
    public void obsSeekStart(String channel, String did) {
        String key = did + "_" + channel;
        if (null != mDownloadThrad) {
            mDownloadThrad.enableRun = false;
            mDownloadThrad = null;
        }
        FIFODecode fifoDecode = m_fifoMap.get(key);
        if (null != fifoDecode) {
            fifoDecode.m_fifoVideo.removeAll();
        }

        if (audioThread != null) {
            m_fifoAudio.removeAll();
            audioThread.initRateCtr();
        }
    }

    /**
     * 更改音频播放状态
     *
     * @param play flase解码不播放
     */
    public void setAudioEnable(boolean play) {
        audioPlayControl = play;
    }

    /**
     * Stores the listener under "did_iLoop". For a key already present, it is replaced only when
     * this listener is not registered under any key.
     */
    public void regAVListener(String did, int iLoop, IAVListener listener) {

        String key = did + "_" + iLoop;
        if (!avListeners.containsKey(key)) {
            avListeners.put(key, listener);
        } else {
            //重复添加判断本地是否含有该视图
            if (!avListeners.containsValue(listener)) {
                avListeners.put(key, listener);
            }
        }
    }

    /**
     * Removes the did_iLoop entry when the key exists and this listener is registered under any
     * key.
     */
    public void unregAVListener(String did, int iLoop, IAVListener listener) {
        String key = did + "_" + iLoop;
        if (avListeners.containsKey(key) && avListeners.containsValue(listener)) {
            avListeners.remove(key);
        }
    }

    public void setMainChannelListener(ObsMainChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    public void setMp4OverListener(OnMp4ConvertOver mp4OverListener) {
        this.mp4OverListener = mp4OverListener;
    }

    /**
     * Stops and releases the track if one exists. It always clears the flag so initAudioDev can
     * create a new track.
     */
    public synchronized void deinitAudioDev() {
        if (audioTrackInit && audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        audioTrackInit = false;
    }

    /**
     * Progress callback for a converter key; keys not created through convertPrv2Mp4 are ignored.
     * At exactly 100, the converter is destroyed on the shared pool. If the MP4 exists, the source
     * file is deleted and onSuccess is reported; if it does not, no callback fires.
     */
    public void onMp4ConvertProgress(int index, double progress, String srcPath, String desPath) {
        LogUtilsCore.e("record_", "index:" + index + " progress:" + progress);
        if (mp4ConvertIndexSet != null && mp4ConvertIndexSet.contains(index)) {
            if (mp4OverListener != null) {
                mp4OverListener.onProgress((int) progress);
            }
            if (progress == 100 && srcPath != null && desPath != null) {
                // 转换结束后在线程池中销毁转换器并删除源文件
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        int out = Mp4V2Converter.destroy(index);
                        mp4ConvertIndexSet.remove(index);
                        LogUtilsCore.e("record_", "destroy:" + out);
                        // 判断目标文件是否存在，如果存在，则删除源文件并回调成功
                        File file = new File(desPath);
                        if (file.exists()) {
                            File srcFile = new File(srcPath);
                            if (srcFile.exists()) {
                                //删除源文件
                                srcFile.delete();
                            }
                            LogUtilsCore.d("record_", "prv_delete" + srcPath);
                            if (mp4OverListener != null) {
                                mp4OverListener.onSuccess(desPath);
                            }
                        }
                    }
                };
                // Destroying the converter and deleting the file run on the pool, not on the
                // callback's thread.
                DevicesManage.getInstance().cachedThreadPool.execute(runnable);
            }
        }
    }

    /**
     * Creates the file if needed. On first use it opens an appending stream and writes
     * LOCAL_FILE_HEAD once, then appends each payload until obsDownEnd is set. The stream opened
     * for the first file name is reused until obsConvertPrepare closes it.
     */
    public void writeFrame2File(String fileName, byte[] pData) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (pData == null) {
            return;
        }
        try {
            if (convertOutput == null) {
                LogUtilsCore.e("core_", "writeFrame2File init");
                convertOutput = new BufferedOutputStream(new FileOutputStream(fileName, true));
                byte[] localFileHead = ConstantsCore.LOCAL_FILE_HEAD;
                convertOutput.write(localFileHead);
                convertOutput.flush();
            }
            if (!obsDownEnd) {
                convertOutput.write(pData);
                convertOutput.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decode thread for one channel. It waits for its slot from addLocation, then drains
     * m_fifoVideo, decodes each frame into a width*height*3/2 byte buffer, sleeps to follow the
     * frame timestamps and hands the frame to the listeners. key is "did_channel" and did is the
     * device id.
     */
    public class FIFODecode extends Thread {
        public boolean isRunning = false;
        /**
         * Slot from 0 to 15 from m_locationList. It indexes the ConstantsCore decoder arrays, and
         * through m_stringLocation it names the H264 decoder channel.
         */
        private int m_location;
        private FIFOVideoByObs m_fifoVideo;
        private String m_stringLocation;
        private String m_default_one;
        //现在这个 key 是 对应 channel 下的 集合
        private String key;
        private String did;
        private int channel;
        private IAVListener listener;
        private IAVListener listenerOne;
        private IAVListener listenerThree;

        private String keyThree;

        private int m_width = 0;
        private int m_height = 0;
        private int nFrameSize;
        private int nFrameSizeH265;
        /**
         * Width and height of the decoded picture, as reported by the native decode calls.
         */
        private int[] arrDataSize = new int[4];
        private int retH265;
        private int nTimeUsed;
        private long m_beginTick = 0;
        private long m_endTick = 0;
        /**
         * m_nReSleepTime is the sleep taken after the previous frame and is subtracted from the
         * next elapsed time. m_nRemainTime carries how far behind the timestamps the thread
         * already runs.
         */
        private int m_nReSleepTime = 0;
        private int m_nRemainTime = 0;
        private int m_nSleepTime = 0;

        //根据时间戳帧率 方式有关的数据
        private long currentFrameTime = 0;
        private long lastFrameTime = 0;
        private int m_nLastFrameNo = 0;

        private int tv_sec;
        private int tv_msec;

        /**
         * Width and height parsed from an I-frame's SPS.
         */
        private int[] dataSize = new int[2];
        private int retH264 = -1;
        private Integer nsps_buf_offset = new Integer(0);
        private Integer sps_len = new Integer(0);
        private Integer codecType = new Integer(0);

        private int out_datasSize;
        private byte[] out_datas = new byte[0];

        private boolean isDecodeFail = false;
        private static final int fps = 0;
        private int frametype;
        private static final byte position = 0;

        /**
         * Filled by getSpsInfoFromFrame with the SPS offset, the SPS length and a codec type, in
         * that order.
         */
        private int[] spsTmpByte = new int[3];

        /**
         * Incoming data rate in KB/s, recomputed about once a second in doVideoData and passed to
         * listeners.
         */
        private int codeRate = 0;

        /**
         * Size of the last accepted I-frame, used when a parsed size falls below 352x288.
         */
        private int tmpWidth = 0;
        private int tmpHeight = 0;
        /**
         * Consecutive H264 decode failures; a successful decode resets it.
         */
        private int decodeCount = 0;

        private long time;
        private long m_lastTimeMillis;
        private long m_curTimeMillis;
        private long m_dataSizes;

        /**
         * Starts in the running state; the caller must still start the thread, as readStream does.
         */
        public FIFODecode(String key, String did, int channel, int capacity) {
            m_fifoVideo = new FIFOVideoByObs(capacity);
            this.key = new String(key);
            this.did = new String(did);
            this.channel = channel;


            keyThree = did + "_" + "10003";
            open();
        }

        /**
         * Called once the run loop has ended; it empties the queue and drops the queue and the
         * output buffer.
         */
        public void releaseResource() {
            m_fifoVideo.removeAll();
            m_fifoVideo = null;
            out_datas = null;
        }

        /**
         * Only clears the flag. run() sees it on its next loop pass and then releases the decoder
         * and queue.
         */
        public void close() {
            isRunning = false;
        }

        public void open() {
            isRunning = true;
        }

        /**
         * Decodes one frame and, on success, sleeps so output follows the frame timestamps, then
         * calls updateAllDate. Frames later than mLastPlayTime are skipped. After a decode failure
         * or a frame-number gap, frames are skipped until the next I-frame (frametype 1).
         */
        private void doVideoData(RealMediaHeader m_header, byte[] pAVData, int nAVDataSize) {
            tv_sec = m_header.tv_sec;
            tv_msec = m_header.tv_msec;

            currentFrameTime = tv_sec * 1000L + tv_msec / 1000L;

            if (currentFrameTime > mLastPlayTime && mLastPlayTime != -1) {
                LogUtilsCore.i("core_", "other day not play");
                return;
            }

            m_curTimeMillis = System.currentTimeMillis();
            time = m_curTimeMillis - m_lastTimeMillis;
            // Example: 512000 bytes counted over 1000 ms give 512000*1000/1024/1000 = 500 KB/s.
            // The frame that closes a window is not added to the next count.
            if (time >= 1000) {
                codeRate = (int) (m_dataSizes * 1000 / 1024 / time); //kb/s
                m_lastTimeMillis = m_curTimeMillis;
                m_dataSizes = 0;
            } else {
                m_dataSizes += nAVDataSize;
            }

            frametype = m_header.frametype;
            switch (m_header.codec_id) {
                case 78: {
                    // H264
                    if (isDecodeFail && frametype != 1) {
                        break;
                    }
                    // Execution reaches this line only with an I-frame or when no earlier failure
                    // is pending.
                    isDecodeFail = false;
                    nFrameSize = m_header.media_length;

                    if (nFrameSize <= 0) {
                        break;
                    }
                    try {
                        //获取宽高
                        if (frametype == 1) {
                            // The size is re-read from every I-frame's SPS; the decoder's reported
                            // size can override it further down.
                            int mret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, spsTmpByte, 78);
                            nsps_buf_offset = spsTmpByte[0];
                            sps_len = spsTmpByte[1];
                            codecType = spsTmpByte[2];

                            if (mret >= 0) {
                                Arrays.fill(dataSize, 0);
                                HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pAVData, sps_len, dataSize, nsps_buf_offset);

                                m_width = dataSize[0];
                                m_height = dataSize[1];
                            }

                            if (lastFrameTime == 0) {
                                m_beginTick = System.currentTimeMillis();
                            }
                            // An unreadable size falls back to 1920x1080.
                            if (m_width <= 0 || m_height <= 0) {
                                m_width = 1920;
                                m_height = 1080;
                            }
                            // A size under 352x288 reverts to the last accepted one, so 320x240
                            // after a 1280x720 I-frame keeps 1280x720. Before any size was
                            // accepted, this yields 0x0, and the check below then skips the frame.
                            if (m_width < 352 || m_height < 288) {
                                m_width = tmpWidth;
                                m_height = tmpHeight;
                            }
                            tmpWidth = m_width;
                            tmpHeight = m_height;
                        }

                        //判断 丢帧或跳帧 跳了就是 后面的帧直接不显示了 ，直到下一个关键帧到来
                        if (m_header.frameno != (m_nLastFrameNo + 1) && m_nLastFrameNo != 0) {
                            LogUtilsCore.w("core_", "丢帧或跳帧后从I帧开始解码m_nLastFrameNo:" + m_nLastFrameNo + "cur frameno:" + m_header.frameno + "frametype:" + m_header.frametype + "key:" + key);
                            // Example: last frame 10 and current 12 is a gap, so a P-frame is
                            // dropped and an I-frame continues. m_nLastFrameNo stays 0 until the
                            // first decode, so the first frame never counts as a gap.
                            if (frametype != 1) {
                                return;
                            }
                        }
                        if (m_width <= 0 || m_height <= 0) {
                            return;
                        }

                        if ((m_width > 0) && (m_height > 0)) {

                            // Example: 1920x1080 needs 1920*1080*3/2 = 3110400 bytes. The buffer
                            // is reallocated only when this size changes.
                            out_datasSize = m_width * m_height * 3 / 2;
                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }

                            retH264 = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation, out_datas, out_datasSize, pAVData, nFrameSize, arrDataSize);
                            if (retH264 <= 0) {
                                nFrameSize = 0;
                                isDecodeFail = true;
                                decodeCount++;
                                // 连续解码失败 5 次则重建解码器
                                if (decodeCount >= 5) {
                                    // From the fifth failure in a row, every further failure
                                    // reinitializes this slot's decoder at 640x360 and stores the
                                    // new handle. Decoding resumes at the next I-frame.
                                    FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                                    ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360, 28);
                                }
                                return;
                            } else {
                                decodeCount = 0;
                            }

                            if ((m_width != arrDataSize[0]) || (m_height != arrDataSize[1])) {
                                m_width = arrDataSize[0];
                                m_height = arrDataSize[1];
                            }

                            m_endTick = System.currentTimeMillis();
                            // The target interval is the timestamp gap to the previous decoded
                            // frame. It becomes 40 ms for the first frame, for non-positive gaps
                            // and for gaps over 1000 ms. A frame-number gap sets it to 0 and
                            // clears the carried lag, so playback resyncs at once.
                            if (lastFrameTime != 0)
                                m_nSleepTime = (int) (currentFrameTime - lastFrameTime);
                            else
                                m_nSleepTime = 40;
                            if (m_nSleepTime <= 0)
                                m_nSleepTime = 40;
                            if (lastFrameTime == 0 || m_nSleepTime > 1000)
                                m_nSleepTime = 40;
                            if (m_header.frameno != (m_nLastFrameNo + 1)) {
                                m_nSleepTime = 0;
                                m_nRemainTime = 0;
                            }
                            m_nLastFrameNo = m_header.frameno;
                            lastFrameTime = currentFrameTime;

                            // Elapsed time since the previous frame minus the sleep taken then.
                            // Example: interval 40, used 15, lag 0 sleeps 25 ms and clears the
                            // lag; interval 40, used 55, lag 10 does not sleep and leaves a lag of
                            // 25. A lag over 1000 ms is dropped.
                            nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
                            if (nTimeUsed > 1000)
                                nTimeUsed = 40;
                            m_beginTick = System.currentTimeMillis();
                            if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                Thread.sleep(m_nReSleepTime);
                                m_nRemainTime = 0;
                            } else {
                                m_nRemainTime = (nTimeUsed + m_nRemainTime) - m_nSleepTime;
                                m_nReSleepTime = 0;
                                if (m_nRemainTime > 1000) {
                                    m_nRemainTime = 0;
                                }
                            }
                            // The width and height passed on are the decoder's output size, which
                            // may differ from the SPS size.
                            updateAllDate(did, channel, pAVData, nFrameSize, frametype, m_width, m_height, fps, 78, tv_sec, position, codeRate, out_datas);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                    }

                    break;
                }
                // H265 path. Until this slot has a decoder, non-I frames are dropped; the decoder
                // is created from the first I-frame's SPS size, and a later I-frame with a
                // different size deletes and recreates it.
                case 80: {
                    // H265
                    if ((ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) && (frametype != 1)) {
                        Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frametype);
                        break;
                    }

                    if (isDecodeFail && frametype != 1) {
                        break;
                    }
                    isDecodeFail = false;
                    if (frametype == 1) {

                        HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, spsTmpByte, 80);

                        nsps_buf_offset = spsTmpByte[0];
                        sps_len = spsTmpByte[1];
                        codecType = spsTmpByte[2];
                        Arrays.fill(dataSize, 0);


                        HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pAVData, sps_len, dataSize, nsps_buf_offset);

                        // -1 in the slot means no H265 decoder exists yet; createWithChannel's
                        // return value replaces it.
                        if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {

                            ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);

                            m_width = dataSize[0];
                            m_height = dataSize[1];
                        } else if (dataSize[0] != m_width || dataSize[1] != m_height) {
                            // 分辨率变化, 重建解码器
                            HWH265_APIs.delete(m_location);
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                            m_width = dataSize[0];
                            m_height = dataSize[1];
                        }
                        if (lastFrameTime == 0) {
                            m_beginTick = System.currentTimeMillis();
                        }
                    }
                    //判断 丢帧或跳帧 跳了就是 后面的帧直接不显示了 ，直到下一个关键帧到来
                    if (m_header.frameno != (m_nLastFrameNo + 1) && m_nLastFrameNo != 0) {
                        LogUtilsCore.w("core_", "丢帧或跳帧后从I帧开始解码m_nLastFrameNo:" + m_nLastFrameNo + "cur frameno:" + m_header.frameno + "frametype:" + m_header.frametype + "key:" + key);
                        if (frametype != 1) {
                            return;
                        }
                    }

                    nFrameSizeH265 = m_header.media_length;

                    // The body runs at most once with a real decode. It breaks on a bad size, a
                    // failed decode or a finished update, and an exception sets the size to 0 so
                    // the next pass breaks.
                    while (true) {
                        if (nFrameSizeH265 <= 0) {
                            break;
                        }
                        if (m_width <= 0) {
                            break;
                        }
                        if (m_height <= 0) {
                            break;
                        }
                        try {

                            out_datasSize = m_width * m_height * 3 / 2;
                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }
                            retH265 = HWH265_APIs.decodeAU(m_location, pAVData, nFrameSizeH265, out_datas, out_datasSize, arrDataSize);

                            if (retH265 <= 0) {
                                nFrameSizeH265 = 0;
                                Log.e("test_decode", "retH265 no decode data");
                                isDecodeFail = true;
                                break;
                            }
                            // Only a positive decoded width replaces the stored size.
                            if ((arrDataSize[0] > 0) && ((m_width != arrDataSize[0]) || (m_height != arrDataSize[1]))) {

                                Log.e(TAG, "bmp width and height,change=" + arrDataSize[1]);
                                m_width = arrDataSize[0];
                                m_height = arrDataSize[1];
                            }

                            m_endTick = System.currentTimeMillis();
                            if (lastFrameTime != 0)
                                m_nSleepTime = (int) (currentFrameTime - lastFrameTime);
                            else
                                m_nSleepTime = 40;
                            if (m_nSleepTime <= 0)
                                m_nSleepTime = 40;
                            if (lastFrameTime == 0 || m_nSleepTime > 1000)
                                m_nSleepTime = 40;
                            if (m_header.frameno != (m_nLastFrameNo + 1)) {
                                m_nSleepTime = 0;
                                m_nRemainTime = 0;
                            }
                            m_nLastFrameNo = m_header.frameno;
                            lastFrameTime = currentFrameTime;

                            nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
                            if (nTimeUsed > 1000)
                                nTimeUsed = 40;
                            m_beginTick = m_endTick;
                            if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                Thread.sleep(m_nReSleepTime);
                                m_nRemainTime = 0;
                            } else {
                                m_nRemainTime = (nTimeUsed + m_nRemainTime) - m_nSleepTime;
                                m_nReSleepTime = 0;
                                if (m_nRemainTime > 1000) {
                                    m_nRemainTime = 0;
                                }
                            }
                            updateAllDate(did, channel, pAVData, nFrameSizeH265, frametype, m_width, m_height, fps, 80, tv_sec, position, codeRate, out_datas);
                            break;
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        nFrameSizeH265 = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Polls every 50 ms until addLocation has stored this key's slot, then loops until close.
         * The first I-frame is decoded at once and onPlay fires, and non-I frames before it are
         * discarded. After that it waits for 5 queued frames before normal decoding, so pacing
         * starts with a small buffer.
         */
        @Override
        public void run() {
            while (m_locationList.get(key) == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            m_location = m_locationList.get(key);
            m_stringLocation = String.valueOf(m_location);
            m_default_one = this.did + "_" + "10000";

            VideoNodeByProtocol m_CurVideoNode;
            // 是否还等待首帧, 防止 问题二次触发
            boolean isFirstFrame = true;
            // 是否等待I帧, 过滤丢弃不是I帧的数据
            boolean waitIFrame = true;
            m_lastTimeMillis = System.currentTimeMillis();
            m_dataSizes = 0;
            while (isRunning) {
                try {
                    if (m_fifoVideo.isEmpty()) {
                        Thread.sleep(20);
                        continue;
                    }
                    if (isFirstFrame) {
                        if (waitIFrame) {
                            VideoNodeByProtocol videoNodeByLocal = m_fifoVideo.removeHead();
                            if (videoNodeByLocal.m_header.frametype == 1) {
                                if (playListener != null) {
                                    playListener.onPlay();
                                }
                                doVideoData(videoNodeByLocal.m_header, videoNodeByLocal.pAVData, videoNodeByLocal.nAVDataSize);
                                waitIFrame = false;
                            }
                            continue;
                        } else {
                            // Accumulates at least 5 frames after the first I-frame, so decoding
                            // does not immediately stall on an empty queue.
                            if (m_fifoVideo.getSize() < 5) {
                                Thread.sleep(20);
                                continue;
                            } else {
                                isFirstFrame = false;
                            }
                        }
                    }

                    if (isPlayback) {
                        // For the main channel, a queue drained to 5 or fewer frames, after
                        // readStream blocked it on a full queue, wakes its parser again.
                        if (m_fifoVideo.getSize() < 200 && m_fifoVideo.getSize() <= 5 && channel == mainIndex && isMainIndexSleep) {
                            isMainIndexSleep = false;
                            LogUtilsCore.e("core_", "obs th notify 30 main index:" + channel );
                            notifyParse(channel);
                        }
                        // While paused nothing is removed, so the queue fills until readStream
                        // blocks the parser at 15 frames.
                        if (isPlaybackPauseByUser) {
                            Thread.sleep(200);
                            continue;
                        }
                    }
                    m_CurVideoNode = m_fifoVideo.removeHead();
                    if (null != m_CurVideoNode) {
                        // Frames are copied to the record queue before decoding, including frames
                        // that doVideoData then skips.
                        if (isRecording) {
                            writeRecord2List(m_CurVideoNode);
                        }
                        doVideoData(m_CurVideoNode.m_header, m_CurVideoNode.pAVData, m_CurVideoNode.nAVDataSize);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // The decoder and queue are released on this thread, only after the loop ends.
            ReleaseDecode();
            releaseResource();

        }

        /**
         * Deletes this slot's H265 decoder if one exists. The slot is marked -1 only when delete
         * returns 0.
         */
        private void ReleaseDecode() {
            if (m_location < 0) {
                Log.e("ReleaseDecode", " key=" + key + " m_location=" + m_location);
                return;
            }
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
                if (0 == HWH265_APIs.delete(m_location)) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                    Log.e(TAG, "销毁H265解码器：" + key + "  " + m_location);
                }
            }
        }

        /**
         * @param did           did
         * @param m_channel     通道号
         * @param pAVData       元素数据
         * @param nAVDataSize   元素数据长度
         * @param m_frametype   帧类型
         * @param m_width       解码之后的宽
         * @param m_height      解码之后的高
         * @param fps           帧率
         * @param m_code_id     编码方式
         * @param tv_sec        发送时间秒
         * @param flag          标志
         * @param codeRate      码流
         * @param decodeYUVData yuv数据
         */
        public void updateAllDate(String did, int m_channel, byte[] pAVData, int nAVDataSize, int m_frametype, int m_width, int m_height, int fps, int m_code_id, int tv_sec, byte flag, int codeRate, byte[] decodeYUVData) {
            // Each frame goes to up to three listeners: the one under this channel's key and those
            // under the fixed did_10000 and did_10003 keys. All of them get the same YUV buffer,
            // which the next decode overwrites unless the size changes.
            listener = avListeners.get(key);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(did, m_channel, tv_sec, flag);
                listener.updateMoreYUVFrame(did, m_channel, decodeYUVData, m_width, m_height, codeRate, key);
            } else {
                LogUtilsCore.e("obs_", "listener null");
            }
            listenerOne = avListeners.get(m_default_one);
            if (listenerOne != null) {
                listenerOne.updateMoreDataAVInfoDate(did, m_channel, tv_sec, flag);
                listenerOne.updateMoreYUVFrame(did, m_channel, decodeYUVData, m_width, m_height, codeRate, key);
            }

            listenerThree = avListeners.get(keyThree);
            if (listenerThree != null) {
                listenerThree.updateMoreDataAVInfoDate(did, m_channel, tv_sec, flag);
                listenerThree.updateMoreYUVFrame(did, m_channel, decodeYUVData, m_width, m_height, codeRate, key);
            } else {
                LogUtilsCore.i("obs_", "listenerThree null channel:" + m_channel);
            }
        }
    }


    /**
     * Polls its channel's record queue while isRecording holds, then finishes the file through
     * saveRecordOver.
     */
    public class RecordThread extends Thread {

        private int index;

        public RecordThread(int index) {
            this.index = index;
            LogUtilsCore.e("record_", "RecordThread create index:" + index);
        }

        @Override
        public void run() {
            super.run();
            while (isRecording) {
                readRecordFromList(index);
            }

            LogUtilsCore.e("record_", "RecordThread end index:" + index);
            saveRecordOver(index);
        }
    }

    /**
     * Audio loop on the shared pool. It drains m_fifoAudio, creates the AudioTrack on the first
     * frame and copies frames to recording. When audio is enabled it decodes and writes each
     * frame; when disabled it only sleeps by the frame interval, so the queue still drains at
     * real-time pace.
     */
    public class ThreadPlayAudio implements Runnable {
        /**
         * 320 encoded bytes decode to 640 bytes. pRaw holds 5120 decoded bytes, enough for 8
         * chunks per frame.
         */
        public static final int ADPCM_ENCODE_BYTE_SIZE = 320;
        public static final int ADPCM_DECODE_BYTE_SIZE = 640;
        public static final int MAX_AUDIOBUF = 5120;
        public byte[] pRaw = new byte[MAX_AUDIOBUF];
        public byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        private int nSize;
        private byte[] reAudioData = new byte[1];

        private int[] pOutLen = new int[1];
        private int rlength = 0;
        public ArrayList<byte[]> outList = new ArrayList<byte[]>();
        private int size;
        private long lastFrameTime = 0;

        /**
         * Uses G711A for 138 and G711U for 137, one 320-byte chunk at a time, then writes all
         * decoded bytes in a single call. Each chunk is first copied to the start of pAVData, so
         * the input array is overwritten. The chunk count comes from the whole array length: 960
         * bytes give 3 chunks and 1920 output bytes, with short remainders and chunks beyond 8
         * ignored.
         */
        private void doAudioPlayer(int codeID, byte[] pAVData, int nAVDataSize) {
            if (codeID != 137 && codeID != 138) {
                return;
            }
            int nAudioDataSize = pAVData.length;
            LogUtilsCore.i("core_", "nAudioDataSize:" + nAudioDataSize);

            nSize = 0;
            Arrays.fill(pOutLen, 0);

            for (int i = 0; i < (nAudioDataSize / ADPCM_ENCODE_BYTE_SIZE); ++i) {
                if (nSize >= MAX_AUDIOBUF) {
                    break;
                }
                System.arraycopy(pAVData, (i * ADPCM_ENCODE_BYTE_SIZE), pAVData, 0, ADPCM_ENCODE_BYTE_SIZE);

                if (codeID == 138) {
                    AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, pAVData, ADPCM_ENCODE_BYTE_SIZE);
                } else if (codeID == 137) {
                    AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, pAVData, ADPCM_ENCODE_BYTE_SIZE);
                }
                System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);

                nSize += ADPCM_DECODE_BYTE_SIZE;
            }
            audioTrack.write(pRaw, 0, nSize);
        }

        /**
         * Keeps the first 320 bytes of every 348-byte block and joins them. Example: length 696
         * has blocks at 0 and 348 and yields 640 bytes. When not playing, or when length is 320 or
         * less, the input is returned unchanged.
         */
        private byte[] handlerAudioData(byte[] datas, int length) {
            if (isPlayback && length > 320) {
                outList.clear();
                rlength = 0;
                while (rlength < length) {
                    byte[] dataLength = new byte[ADPCM_ENCODE_BYTE_SIZE];
                    System.arraycopy(datas, rlength, dataLength, 0, ADPCM_ENCODE_BYTE_SIZE);
                    outList.add(dataLength);
                    // 每段之间跳过 28 字节
                    rlength += 348;
                }
                size = outList.size();
                byte[] newData = new byte[size * ADPCM_ENCODE_BYTE_SIZE];
                int index = 0;
                for (byte[] mList : outList) {
                    System.arraycopy(mList, 0, newData, index * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                    index++;
                }
                return newData;
            }
            return datas;
        }

        /**
         * Resets pacing, so the next frame counts as a fresh start with no carried lag.
         * stopPlayback and obsSeekStart call it.
         */
        public void initRateCtr() {
            lastFrameTime = 0;
            lastAudioPlayTime = 0;
            remainTime = 0;
            timeUsed = 0;
            lastFrameNo = 0;
            sleepTime = 0;
        }

        private long sleepTime = 0;
        private long timeUsed = 0;
        private long remainTime = 0;
        private int lastFrameNo = 0;
        private long lastAudioPlayTime = 0;

        @Override
        public void run() {
            m_fifoAudio.removeAll();
            boolean isFrist = true;
            int sleepCount = 0;
            while (audioThreadRun) {
                if (m_fifoAudio.isEmpty()) {
                    // After more than 100 empty polls, the poll interval grows from 20 ms to 1 s.
                    // A taken node resets the count.
                    if (sleepCount > 100) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        sleepCount++;
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }
                // While paused, queued audio stays in place.
                if (isPlaybackPauseByUser) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                VideoNodeByProtocol m_CurAudioNode = m_fifoAudio.removeHead();
                // removeHead can still return null; that case only resets the idle counter.
                if (null == m_CurAudioNode) {
                    sleepCount = 0;
                } else {
                    if (isFrist) {
                        // On failure isFrist stays true, so the next frame tries again.
                        if (initAudioDev(8000, 0, 1)) {
                            //开始播放
                            audioTrack.play();
                            isFrist = false;
                        }
                    }

                    RealMediaHeader m_header = m_CurAudioNode.m_header;
                    long tv_sec = m_header.tv_sec;
                    long tv_msec = m_header.tv_msec;
                    int frameno = m_header.frameno;

                    // Uses the same millisecond conversion as the video path. lastFrameTime starts
                    // at 0, so the first interval is large and is not slept.
                    long currentFrameTime = tv_sec * 1000 + tv_msec / 1000;
                    long frameInterval = currentFrameTime - lastFrameTime;

                    if (isRecording) {
                        writeRecord2List(m_CurAudioNode);
                    }

                    // Muted: sleeping the frame interval, when it lies between 1 and 1000 ms,
                    // keeps consumption at real-time pace. Any other interval only updates the
                    // reference time.
                    if (!audioPlayControl) {
                        // 不播放时按帧间隔等待
                        if (frameInterval <= 1000 && frameInterval > 0) {
                            try {
                                Thread.sleep(frameInterval);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            lastFrameTime = currentFrameTime;
                        } else {
                            LogUtilsCore.w("doAudioData2", " auido > 1000");
                            lastFrameTime = currentFrameTime;
                        }
                    } else {
                        LogUtilsCore.w("doAudioData2", " play start");

                        //跳帧
                        if (frameno != (lastFrameNo + 1) || frameInterval > 1000) {
                            // A frame-number gap or an interval over 1000 ms sets the interval to
                            // 0, so no lag builds up from it.
                            frameInterval = 0;
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        // Example: interval 40, used 60, lag 0 leaves a lag of 20; interval 40,
                        // used 20 clears the lag. This playing path takes no sleep of its own.
                        timeUsed = currentTimeMillis - lastAudioPlayTime - sleepTime;
                        lastAudioPlayTime = currentTimeMillis;
                        LogUtilsCore.w("core_", "audio: frameNo:" + m_header.frameno + "    frameInterval:" + frameInterval + " remainTime:" + remainTime + " timeUsed:" + timeUsed);

                        if (timeUsed > 1000)
                            timeUsed = 40;

                        if (frameInterval > (timeUsed + remainTime)) {
                            remainTime = 0;
                        } else {
                            remainTime = (timeUsed + remainTime) - frameInterval;
                            if (remainTime > 1000) {
                                remainTime = 0;
                            }
                            sleepTime = 0;
                        }

                        int nAVDataSize = m_CurAudioNode.nAVDataSize;
                        if (reAudioData.length != nAVDataSize) {
                            reAudioData = new byte[nAVDataSize];
                        }
                        reAudioData = m_CurAudioNode.pAVData;
                        // Decodes with G711U (137) whatever tag the node carries; readStream tags
                        // all audio 137.
                        doAudioPlayer(137, reAudioData, nAVDataSize);

                        lastFrameNo = frameno;
                    }
                    sleepCount = 0;
                }
            }
            // Reached once deinit clears audioThreadRun; the track is released on this thread.
            deinitAudioDev();
            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }
    }
}
