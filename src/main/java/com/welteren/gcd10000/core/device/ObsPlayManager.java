/*
 * Plays back, records and downloads recorded video that is fetched from a storage bucket in byte
 * ranges, all through one lazily created shared instance. A download thread reads 50 KB ranges of
 * each listed file and passes them to a native stream parser, which calls readStream once per
 * frame. readStream appends audio frames to one shared audio FIFO and video frames to a per-key
 * FIFODecode thread, which decodes H.264 or H.265 into a slot-specific decoder, paces frames by
 * their timestamps and hands YUV frames to registered listeners. The decode thread throttles the
 * download through the shared enableObsDownload flag. HTTP queries fill obsList and mIFrameFile,
 * which startPlayback and obsSeekStart need, and recorded frames go to a file that is then
 * converted to MP4.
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
import com.welteren.gcd10000.core.P2PInterface.obs.ObsNetCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.welteren.gcd10000.core.utils.ObsJsonParser;
import com.welteren.gcd10000.core.utils.ObsTimeParser;
import com.obs.services.exception.ObsException;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ObsPlayManager {
    public static final String TAG = "ObsPlayManager";
    public static final int MAX_SIZE_READ = (int) ConstantsCore.lMaxMemory;
    public static final int MAX_SIZE_BUF = (int) ConstantsCore.lMaxVideoBuff;
    /**
     * Slots run from 0 to 15 because addLocation reduces every candidate modulo 16. The slot
     * indexes the ConstantsCore decoder arrays and, as text, names the FFmpeg channel.
     */
    public ConcurrentHashMap<String, Integer> m_locationList = new ConcurrentHashMap<String, Integer>(16); //did_channel对应的解码器位置
    /**
     * Holds a single entry, "location", which is the slot addLocation tries first. init must store
     * 0 under it before the first addLocation, because addLocation unboxes that value.
     */
    public ConcurrentHashMap<String, Integer> m_locations = new ConcurrentHashMap<String, Integer>(4);//分配定位的位置
    public ConcurrentHashMap<String, FIFODecode> m_fifoMap = new ConcurrentHashMap<String, FIFODecode>(16);  //did_channel对应的解码线程
    /**
     * Shared by every playback. readStream appends audio frames, ThreadPlayAudio removes them, and
     * obsSeekPrepare and stopPlayback empty it.
     */
    private FIFOVideoByObs m_fifoAudio = new FIFOVideoByObs(2400);//音频FIFO

    private Set<Integer> mp4ConvertIndexSet;//转换mp4ID集合
    private BufferedOutputStream bufferedOutputStream;//用于录制视频
    private FIFORecordByObs m_fifoRecord;//录像队列

    /**
     * Created on the first getInstance call.
     */
    private static ObsPlayManager obsManager = null;

    private boolean isPlayback = false;//是否在回放
    private boolean isPlaybackPauseByUser = false;//回放暂停
    /**
     * readStream, obsSeekPrepare and nextFilePrepare use this "deviceId_channel" key to find the
     * FIFODecode in m_fifoMap.
     */
    private String obsPlaybackKey = "";//回放key

    /**
     * A value of -1 means no playback parser exists. readStream compares each callback's
     * streamIndex with this field and with obsStreamParseConvertIndex to decide where the frame
     * goes.
     */
    private int obsStreamParseIndex = -1;//obs文件解析Id
    private int obsStreamParseConvertIndex = -1;//obs文件转换解析Id

    private BufferedOutputStream convertOutput = null;
    /**
     * Becomes true once a file download has finished feeding the parser, so writeFrame2File
     * ignores any frames that arrive later. obsConvertPrepare clears it.
     */
    private boolean obsDownEnd = false;
    private String obsDownFile = "";//OBS下载存储地址

    private String obsDevID = "";
    private String obsChannel = "";

    private ObsRetListener retListener;
    private List<OBS_FILE> obsList;//录像文件列表

    private ObsPlayListener playListener;
    /**
     * ObsDownloadThread starts at the file matching this entry and at its pos byte offset.
     * obsQueryIFrameByTime sets it, and getIndexByIFrameFile may replace it.
     */
    private OBS_FILE mIFrameFile;//向左移动I帧


    /**
     * Prefix of every HTTP query URL. While it is empty, the query methods return without calling
     * their listener.
     */
    public static String OBS_SERVER_IP = "";//obs服务器ip

    public static final String INDEX_AUTH = "/api/v1/index/auth";//认证地址
    private static final String INDEX_RESOURCE = "/api/v1/index/resource";//按天获取历史视频
    private static final String INDEX_IFRAME = "/api/v1/index/i-index";//向左移动I帧
    public static final String INDEX_MONTH = "/api/v1/query/calendar";//按月获取历史视频
    public static final String OBS_LOGIN = "/api/v1/userCenter/login";//obs用户登录验证
    public static final String OBS_THIRD_LOGIN = "/api/v1/userCenter/third-login";//obs第三方登录验证

    public static final String OBS_INDEX_SERVER = "/indexes-server";//服务器地址前一部分
    public static final String OBS_SALE_SERVER = "/sale-server";//服务器地址前一部分
    public static final String OBS_STORE_SERVER = "/store-server";//服务器地址前一部分
    public static final String OBS_USER_SERVER = "/users-center-server";//服务器地址前一部分

    public static String OBS_ak = "";
    public static String OBS_sk = "";

    private OnMp4ConvertOver mp4OverListener;
    /**
     * Kept so that nextFilePrepare can create the parser again with the same key after a file is
     * skipped.
     */
    private String secretKey = "";
    private byte[] obsVideoData;

    /**
     * obs下载使能
     * true:可以进行下载
     * false:数据填满时，禁止下载
     */
    private boolean enableObsDownload = true;

    private ObsPlayManager() {

    }

    /**
     * 添加当前视频的映射关系
     */
    private synchronized void addLocation(String obsDeviceID, String obsChanel) {
        // The key is cached even when it already has a slot, so the latest call decides which
        // decoder readStream feeds.
        String key = obsDeviceID + "_" + obsChanel;
        obsPlaybackKey = key;//缓存当前点击项
        // An existing key keeps its slot. Duplicate calls do not allocate a second slot.
        if (!m_locationList.containsKey(key)) {


            // Scans 16 candidates starting at the cursor, wrapping with % 16, and takes the first
            // slot no key holds. Example: cursor 14 with slots 14 and 15 taken tries 16 % 16 = 0;
            // if 0 is free the key gets 0 and the cursor becomes 1. When all 16 slots are held the
            // key gets none, and its FIFODecode keeps waiting in run.
            int max = m_locations.get("location") + 16;
            for (int i = m_locations.get("location"); i < max; i++) {
                if (!m_locationList.containsValue(i % 16)) {
                    m_locationList.put(key, i % 16);

                    m_locations.put("location", i % 16 + 1);
                    break;
                }
            }
        }
    }

    /**
     * 删除视频的映射关系
     */
    private synchronized void deleteLocation(String obsDevID, String obsChannel) {
        String key = obsDevID + "_" + obsChannel;
        // Frees the slot so addLocation can hand it to another key.
        if (m_locationList.containsKey(key)) {
            m_locationList.remove(key);
        }
        if (m_fifoMap.containsKey(key)) {
            // close only clears isRunning. The thread then leaves its loop, deletes its H.265
            // decoder and drops its buffers.
            m_fifoMap.get(key).close();
            m_fifoMap.remove(key);
        }

    }


    /**
     * Maps the start file to its position in obsList by beginTime. A null file selects index 0,
     * and a file with no match selects the last index. In both of those cases mIFrameFile is
     * replaced by the chosen entry, so the constructor reads pos from a file that is really in the
     * list. obsList must hold at least one file.
     */
    private int getIndexByIFrameFile(OBS_FILE iFrameFile) {
        if (iFrameFile == null) {
            mIFrameFile = obsList.get(0);
            return 0;
        }
        for (int i = 0; i < obsList.size(); i++) {
            if (obsList.get(i).beginTime == iFrameFile.beginTime) {
                return i;
            }
        }
        LogUtilsCore.e("core_", "desFile not match");
        mIFrameFile = obsList.get(obsList.size() - 1);
        return obsList.size() - 1;
    }

    /**
     * Creates the instance on the first call, with no locking.
     */
    public static ObsPlayManager getInstance() {
        if (obsManager == null) {
            obsManager = new ObsPlayManager();
        }
        return obsManager;
    }

    /**
     * Downloads obsList entries one after another in ranged requests, starting at mIFrameFile's
     * offset, and feeds each range to the playback parser. Setting enableRun to false stops it at
     * its next check.
     */
    public class ObsDownloadThread extends Thread {

        private List<OBS_FILE> srcList;
        /**
         * Ranges include both end bytes, so each request covers 51199 + 1 = 51200 bytes. Example:
         * readIndex 0 asks for bytes 0..51199, and the next request starts at 51200.
         */
        private final int READ_LENGTH = 50 * 1024 - 1;//分段下载长度50K

        public volatile boolean enableRun = true;//线程是否运行
        private int curIndex = 0;//当前处理文件的索引值
        private long curFileLastByteIndex = 0;//当前文件最后一个字节的索引值
        private long readIndex = 0;//读取位置
        private boolean isNeedChangeData = true;//是否需要改变数据
        private boolean isObsPrepared = false;//obs客户端是否就绪
        public boolean needIFrameDecode = false;

        public ObsDownloadThread(List<OBS_FILE> srcList) {
            this.srcList = srcList;

            // The index must be resolved before pos is read, because getIndexByIFrameFile may
            // replace a null mIFrameFile with the first list entry.
            curIndex = getIndexByIFrameFile(mIFrameFile);
            readIndex = mIFrameFile.pos;

            LogUtilsCore.e("core_", "download thread begin: curIndex:" + curIndex + " readIndex:" + readIndex);
        }

        @Override
        public void run() {


            // Stopping is cooperative. A request already in flight still completes, and the
            // enableRun check after the read discards its data.
            while (enableRun) {
                if (!enableObsDownload) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Waits for the shared client. It asks ObsOkhttpManager to authenticate, then
                // retries every 200 ms until obsClient is set.
                if (!isObsPrepared) {
                    if (ObsOkhttpManager.obsClient == null) {
                        ObsOkhttpManager.obs_auth();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    isObsPrepared = true;
                }
                OBS_FILE obsFile = srcList.get(curIndex);
                // Recomputed only when the thread moves to a new file.
                if (isNeedChangeData) {
                    curFileLastByteIndex = obsFile.size - 1;

                    isNeedChangeData = false;
                }

                GetObjectRequest getObjectRequest = new GetObjectRequest(ObsOkhttpManager.OBS_bucket, obsFile.fileUrl);
                getObjectRequest.setRangeStart(readIndex);
                // The requested file and offset are saved here because the position is advanced
                // before the request is sent. The error paths use them to retry the range or skip
                // past the file.
                long requestStart = readIndex;
                int requestIndex = curIndex;
                LogUtilsCore.w("download_", "obs readIndex:" + readIndex + " curFileLastByteIndex:" + curFileLastByteIndex
                        + " curIndex:" + curIndex + " size:" + srcList.size() + " len:" + obsFile.size);
                // When the rest of the file fits in one range, the request runs to the file's last
                // byte and the position moves to the next file at offset 0. Example: size 100000
                // gives last byte 99999; at readIndex 51200, 51200 + 51199 = 102399 ≥ 99999, so
                // bytes 51200..99999 are fetched and curIndex is increased.
                if (readIndex + READ_LENGTH >= curFileLastByteIndex) {
                    readIndex = curFileLastByteIndex;
                    getObjectRequest.setRangeEnd(curFileLastByteIndex);

                    curIndex++;
                    LogUtilsCore.w("download_", "obs downloadcurIndex:" + curIndex);
                    readIndex = 0;
                    isNeedChangeData = true;
                } else {
                    getObjectRequest.setRangeEnd(readIndex + READ_LENGTH);
                    readIndex = readIndex + READ_LENGTH + 1;
                }

                ObsObject obsObject;

                try {
                    obsObject = ObsOkhttpManager.obsClient.getObject(getObjectRequest);
                } catch (ObsException obsException) {

                    LogUtilsCore.w("core_", "obs download error. index:" + curIndex + "responsecode:" +
                            obsException.getResponseCode() + "e:" + obsException.toString());
                    // A 403 (as error code or HTTP status) or a 404 skips the file that was
                    // requested. The loop ends if no file follows. Otherwise nextFilePrepare
                    // creates a fresh parser and empties the video queue before the next file
                    // starts. Any other storage error ends the thread.
                    if ("403".equals(obsException.getErrorCode()) || 404 == obsException.getResponseCode() ||
                            403 == obsException.getResponseCode()) {

                        curIndex = requestIndex + 1;
                        readIndex = 0;
                        isNeedChangeData = true;
                        if (curIndex > srcList.size() - 1) {
                            LogUtilsCore.w("core_", "obs download break curIndex:" + curIndex);
                            break;
                        }

                        needIFrameDecode = true;//进行重置操作
                        nextFilePrepare();
                    } else {
                        LogUtilsCore.w("core_", "obs download break curIndex:" + curIndex);
                        return;
                    }

                    continue;
                }

                try {
                    InputStream inputStream = obsObject.getObjectContent();

                    ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int rc;
                    // Each range is read fully into memory before it is parsed. It is at most
                    // 51200 bytes.
                    while ((rc = inputStream.read(buff)) != -1) {
                        swapStream.write(buff, 0, rc);
                    }

                    byte[] obsData = swapStream.toByteArray();
                    swapStream.close();
                    inputStream.close();
                    // Data from a stopped thread is not passed on, so it cannot reach whatever
                    // parser obsStreamParseIndex names by then.
                    if (!enableRun) {
                        return;
                    }
                    obsPlaybackData(obsData, obsData.length);

                    LogUtilsCore.i("core_", "obs download: : curIndex:" + curIndex + " next readIndex:" + readIndex + " lastPos" + curFileLastByteIndex +
                            " file:" + obsFile.fileUrl + " download:" + obsData.length);
                    //退出下载线程
                    if (curIndex > srcList.size() - 1) {
                        LogUtilsCore.e("core_", "obs download break curIndex:" + curIndex);
                        return;
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    LogUtilsCore.e("core_", "obs download error. index:" + curIndex + " readIndex:" + readIndex);
                    try {
                        obsObject.getObjectContent().close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    curIndex = requestIndex;
                    readIndex = requestStart;
                    isNeedChangeData = true;
                }
            }

        }
    }


    /**
     * 单个数据流解析线程
     */
    public class FIFODecode extends Thread {
        private int m_width = 0;
        private int m_height = 0;
        private int[] arrDataSize = new int[4];
        private int nFrameSize;//读网络数据中的帧大小
        private long m_beginTick = 0;//上一帧结束的时际时间
        private long m_endTick = 0;//该帧结束时的实际时间
        private int m_nReSleepTime = 0;//本该sleep的时间
        private int m_nRemainTime = 0;//上次剩余的时间
        private int m_nSleepTime = 0;//本次sleep的时间
        private long currentFrameTime = 0;//当前帧的时间
        private long lastFrameTime = 0;//上一帧的时间

        private int m_nLastFrameNo = 0;//上一帧序列号
        private int[] dataSize = new int[2];
        private String m_stringLocation;//定位
        private int m_location;//定位
        private long m_dataSizes;
        private long m_curTimeMillis, m_lastTimeMillis;
        private int retH264 = -1;//编码正确返回值
        private int nFrameSizeH265 = 0;//读网络数据中的帧大小
        /**
         * Boxed copies of the three values that getSpsInfoFromFrame writes into spsTmpByte.
         */
        private Integer nsps_buf_offset = new Integer(0), sps_len = new Integer(0), codecType = new Integer(0);
        private int[] spsTmpByte = new int[3];    // nsps_buf_offset&sps_len&codecType 的临时变量
        private long time;
        private IAVListener listener;
        /**
         * Passed to listeners as the play-speed argument of every frame.
         */
        private static final byte position = 0x00;
        static private final int fps = 0x00;
        private String did;//设备ID
        private int channel;
        private String key;
        private FIFOVideoByObs m_fifoVideo;
        private int frametype;
        private int tv_sec, tv_msec;
        private int nTimeUsed;
        private int out_datasSize;
        private int retH265;
        private String m_default_one;
        private boolean isDecodeFail = false;
        private int codeRate = 0;

        /**
         * readStream passes 800 as the queue size during playback and 60 otherwise. open sets
         * isRunning before start, so run enters its loop.
         */
        public FIFODecode(String key, String did, int channel, int nMaxFrameSize) {
            m_fifoVideo = new FIFOVideoByObs(nMaxFrameSize);
            this.key = new String(key);
            this.did = new String(did);
            this.channel = channel;
            open();
        }

        public boolean isRunning = false;

        private byte[] out_datas = new byte[0];

        @Override
        public void run() {
            //获取解码的位置
            while (m_locationList.get(key) == null) {
                try {
                    Thread.sleep(50);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            m_location = m_locationList.get(key);
            m_stringLocation = String.valueOf(m_location);
            // Second listener key. updateAllDate also delivers every frame to a listener
            // registered under it.
            m_default_one = did + "_10000";
            m_lastTimeMillis = System.currentTimeMillis();
            m_dataSizes = 0;
            boolean isIFrame = true;
            boolean isBegin = true;
            while (isRunning) {
                try {
                    if (m_fifoVideo.isEmpty()) {
                        Thread.sleep(20);
                        LogUtilsCore.i("test_decode", " m_fifoVideo.isEmpty()= true enabedownload" + enableObsDownload);
                        continue;
                    }

                    // Startup phase: frames are discarded until one of type 1 arrives. That frame
                    // is decoded at once and onPlay fires. Steady playback then waits until at
                    // least 5 frames are queued, so pacing starts with some backlog.
                    if (isBegin) {
                        if (isIFrame) {
                            VideoNodeByProtocol data = m_fifoVideo.removeHead();
                            if (data.m_header.frametype == 1) {
                                if (playListener != null) {
                                    playListener.onPlay();
                                }
                                doVideoData(data.m_header, data.pAVData, data.nAVDataSize);
                                isIFrame = false;
                            }
                            continue;
                        } else {
                            if (m_fifoVideo.getSize() < 5) {
                                Thread.sleep(20);
                                continue;
                            }
                            isBegin = false;
                        }
                    }

                    if (isPlayback) {

                        LogUtilsCore.i("core_", "m_fifoVideo.getSize:" + m_fifoVideo.getSize() + " " + enableObsDownload);
                        // Hysteresis: downloads pause at 200 or more queued frames and resume at
                        // 30 or fewer. Between these levels the flag keeps its value, so it does
                        // not flip on every frame.
                        if (m_fifoVideo.getSize() >= 200) {
                            enableObsDownload = false;
                            LogUtilsCore.w("core_", "obs >= enableObsDownload" + enableObsDownload);
                        } else if (m_fifoVideo.getSize() <= 30) {
                            enableObsDownload = true;
                            LogUtilsCore.w("core_", "obs >= enableObsDownload" + enableObsDownload);
                        }
                        // While paused, the queue level still steers the download flag, but no
                        // frames are taken from the queue.
                        if (isPlaybackPauseByUser) {
                            Thread.sleep(200);
                            continue;
                        }
                    }

                    VideoNodeByProtocol data = m_fifoVideo.removeHead();
                    if (data != null) {
                        // Recording receives each frame before it is decoded, including frames the
                        // decoder later skips.
                        if (isRecording) {//录制
                            writeRecord2List(data);
                        }

                        doVideoData(data.m_header, data.pAVData, data.nAVDataSize);
                    }

                } catch (Exception e) {
                    // A failure on one frame is logged, and the loop goes on with the next frame.
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            // Runs only after close has cleared isRunning. It frees the slot's H.265 decoder and
            // then the queue and the output buffer.
            ReleaseDecode();
            //释放内存
            releaseResource();
        }

        public void close() {
            isRunning = false;
        }

        public void open() {
            isRunning = true;
        }

        private void ReleaseDecode() {
            // Only a slot whose ConstantsCore entry is not -1 is deleted. The entry is reset to -1
            // only when delete returns 0.
            if (m_location < 0) {
                Log.e("ReleaseDecode", " key=" + key + " m_location=" + m_location);
                return;
            }
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {

                if (HWH265_APIs.delete(m_location) == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                    Log.e(TAG, "销毁H265解码器：" + key + "  " + m_location);
                }
            }
        }

        private void doVideoData(RealMediaHeader header, byte[] nBufferData, int nFrameLength) {
            tv_sec = header.tv_sec;
            tv_msec = header.tv_msec;
            // Converts the header time to milliseconds, treating tv_msec as microseconds. Example:
            // tv_sec 100 with tv_msec 250000 gives 100250.
            currentFrameTime = ((long) tv_sec * 1000) + (long) (tv_msec / 1000);

            // obsQueryIFrameByTime sets mLastPlayTime to the end of the queried day plus 990 ms.
            // Frames later than that are dropped, and the value -1 turns the check off.
            if (mLastPlayTime != -1 && currentFrameTime > mLastPlayTime) {
                LogUtilsCore.i("core_", "other day not play");
                return;
            }

            //计算码率开始
            m_curTimeMillis = System.currentTimeMillis();
            // Bit rate in KB per second. Bytes accumulate until at least 1000 ms have passed, and
            // then m_dataSizes * 1000 / 1024 / time is taken. Example: 512000 bytes over 1000 ms
            // gives 500. The frame that closes a window is not added to it.
            time = m_curTimeMillis - m_lastTimeMillis;
            if (time >= 1000) {
                codeRate = (int) (m_dataSizes * 1000 / 1024 / time);

                m_lastTimeMillis = m_curTimeMillis;
                m_dataSizes = 0;
            } else {
                m_dataSizes += nFrameLength;
            }
            frametype = header.frametype;

            LogUtilsCore.w("core_", "doVideoData frameNo:" + header.frameno + "frameType:" + header.frametype +
                    "codec:" + header.codec_id);
            switch (header.codec_id) {
                case 0x4e: {//obs h264
                    // After a failed decode, every frame except type 1 is skipped until decoding
                    // restarts.
                    if (isDecodeFail && header.frametype != 1) {
                        break;
                    }
                    isDecodeFail = false;
                    nFrameSize = header.media_length;

                    if (nFrameSize <= 0) {
                        break;
                    }

                    try {
                        // On a type 1 frame, the native helper finds the offset and length of the
                        // sequence parameter set, and the second call reads the width and height
                        // from it. If parsing yields no size, 1920x1080 is assumed.
                        if (frametype == 1) {
                            int nRet_h264 = HWH265_GetWidth_APIs.getSpsInfoFromFrame(nBufferData, nFrameLength, spsTmpByte, 0x4e);
                            nsps_buf_offset = spsTmpByte[0];
                            sps_len = spsTmpByte[1];
                            codecType = spsTmpByte[2];
                            if (nRet_h264 >= 0) {

                                Arrays.fill(dataSize, 0);
                                HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(nBufferData, sps_len, dataSize, nsps_buf_offset);
                                m_width = dataSize[0];
                                m_height = dataSize[1];
                                LogUtilsCore.w("core_", "264 width:" + m_width + " height:" + m_height);

                            }
                            // lastFrameTime is still 0 until the first frame has been decoded, so
                            // pacing measures from here.
                            if (lastFrameTime == 0) {
                                m_beginTick = System.currentTimeMillis();
                            }
                            if (m_width <= 0 || m_height <= 0) {//以1920*1080作为默认值
                                m_width = 1920;
                                m_height = 1080;
                            }
                        }
                        // After the first frame, a gap in frame numbers lets only a type 1 frame
                        // through. Example: last 41, current 43 with type 2 is dropped.
                        if (header.frameno != m_nLastFrameNo + 1 && m_nLastFrameNo != 0) {
                            LogUtilsCore.w("core_", "丢帧或窜帧后从I帧开始解码" + "m_nLastFrameNo:" + m_nLastFrameNo
                                    + "cur frameno:" + header.frameno + "frametype:" + header.frametype + "key:" + key);

                            if (frametype != 1) {
                                break;
                            }
                        }
                        if (m_width > 0 && m_height > 0) {

                            // Size of a YUV 4:2:0 picture, width * height * 3 / 2. Example: 1920 *
                            // 1080 * 3 / 2 = 3110400 bytes. The buffer is reallocated only when
                            // this size changes.
                            out_datasSize = m_width * m_height * 3 / 2;
                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }
                            retH264 = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation, out_datas, out_datasSize, nBufferData, nFrameSize, arrDataSize);
                            if (retH264 > 0) {
                                decodeCount = 0;
                                // The size reported by the decoder replaces the parsed size.
                                if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
                                    m_width = arrDataSize[0];
                                    m_height = arrDataSize[1];
                                }
                                m_endTick = System.currentTimeMillis();
                                if (lastFrameTime != 0) {
                                    // Pacing: the wait is the timestamp gap to the previous frame,
                                    // set to 40 ms when it is 0 or less, over 1000 ms, or on the
                                    // first frame. A frame-number gap sets it to 0 and clears any
                                    // carried overrun. Time spent since the last frame, minus the
                                    // sleep already taken, is subtracted. Example: gap 40 and 15
                                    // ms used gives a 25 ms sleep. Gap 40 and 55 ms used carries
                                    // 15 ms, so the next frame with 10 ms used sleeps 40 - 10 - 15
                                    // = 15.
                                    m_nSleepTime = (int) (currentFrameTime - lastFrameTime);

                                    if (m_nSleepTime <= 0) {
                                        m_nSleepTime = 40;
                                    }
                                }
                                if (lastFrameTime == 0 || m_nSleepTime > 1000) {

                                    m_nSleepTime = 40;
                                }


                                if (header.frameno != m_nLastFrameNo + 1) {
                                    m_nSleepTime = 0;
                                    m_nRemainTime = 0;
                                }
                                m_nLastFrameNo = header.frameno;
                                lastFrameTime = currentFrameTime;
                                nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
                                if (nTimeUsed > 1000) {
                                    nTimeUsed = 40;
                                }
                                m_beginTick = System.currentTimeMillis();

                                if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                                    m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                    Thread.sleep(m_nReSleepTime);
                                    LogUtilsCore.w("core_", "obs_playback_m_nReSleepTime" + m_nReSleepTime + " m_nSleepTime:"
                                            + m_nSleepTime + " nTimeUsed:" + nTimeUsed + " m_nRemainTime:" + m_nRemainTime);
                                    m_nRemainTime = 0;
                                } else {
                                    m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                    m_nReSleepTime = 0;
                                    LogUtilsCore.i("core_", "obs_playback_m_nRemainTime" + m_nRemainTime + " nTimeUsed:"
                                            + nTimeUsed + " m_nRemainTime:" + m_nRemainTime + " m_nSleepTime:" + m_nSleepTime);
                                    // Carried overrun above one second is dropped, so a long stall
                                    // cannot cancel many later waits.
                                    if (m_nRemainTime > 1000) {
                                        m_nRemainTime = 0;
                                    }
                                }

                                updateAllDate(did, channel, nBufferData, nFrameSize, frametype, m_width, m_height, 0, 0x4e, tv_sec, position, codeRate, out_datas);

                            } else {
                                nFrameSize = 0;
                                // Counts consecutive failures, and the count goes back to 0 on any
                                // success. From the fifth failure on, each further failure
                                // releases and re-creates the FFmpeg context for this slot with
                                // the arguments shown.
                                decodeCount += 1;
                                isDecodeFail = true;
                                if (decodeCount >= 5) {//连续5次解码错误，重建解码器
                                    FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                                    ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360, 28); //初始化H.264解码器
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString(), ex);
                    }

                    break;
                }
                case 0x50: {//obs h265
                    // Without a decoder for this slot, only a type 1 frame can create one, so all
                    // other frames are dropped.
                    if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1 && frametype != 1) {
                        Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frametype);
                        break;
                    }

                    if (isDecodeFail && header.frametype != 1) {
                        break;
                    }
                    isDecodeFail = false;

                    if (frametype == 1) {

                        // On a type 1 frame the sequence parameter set is parsed. A decoder for
                        // the slot is created at that size if none exists, or deleted and created
                        // again when the size differs from the current one.
                        HWH265_GetWidth_APIs.getSpsInfoFromFrame(nBufferData, nFrameLength, spsTmpByte, 0x50);
                        nsps_buf_offset = spsTmpByte[0];
                        sps_len = spsTmpByte[1];
                        codecType = spsTmpByte[2];
                        Arrays.fill(this.dataSize, 0);
                        HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(nBufferData, sps_len, this.dataSize, nsps_buf_offset);
                        if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {//初始化H.265解码器
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                            m_width = dataSize[0];
                            m_height = dataSize[1];
                            LogUtilsCore.w("core_", "265 width:" + m_width + " height:" + m_height);
                        } else if (dataSize[0] != m_width || dataSize[1] != m_height) {
                            HWH265_APIs.delete(m_location);
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                            m_width = dataSize[0];
                            m_height = dataSize[1];
                            LogUtilsCore.w("core_", "265 width:" + m_width + " height:" + m_height);
                        }
                        if (lastFrameTime == 0) {
                            m_beginTick = System.currentTimeMillis();
                        }
                    }
                    if (header.frameno != m_nLastFrameNo + 1 && m_nLastFrameNo != 0) {
                        LogUtilsCore.w("core_", "丢帧或窜帧后从I帧开始解码" + "m_nLastFrameNo:" + m_nLastFrameNo
                                + "cur frameno:" + header.frameno + "frametype:" + header.frametype + "key:" + key);
                        if (frametype != 1) {
                            break;
                        }
                    }
                    nFrameSizeH265 = header.media_length;
                    // The loop body runs at most once: nFrameSizeH265 is set to 0 at its end. A
                    // zero size or a failed decode leaves early through break.
                    while (nFrameSizeH265 > 0) {

                        try {
                            if (m_width <= 0 || m_height <= 0) {
                                break;
                            }

                            out_datasSize = m_width * m_height * 3 / 2;
                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }
                            retH265 = HWH265_APIs.decodeAU(m_location, nBufferData, nFrameSizeH265, out_datas, out_datasSize, arrDataSize);
                            // A result of 0 or less marks the decode as failed, so the following
                            // frames are skipped until the next type 1 frame.
                            if (retH265 <= 0) {
                                nFrameSizeH265 = 0;
                                Log.e("test_decode", "retH265 no decode data");
                                isDecodeFail = true;
                                break;
                            } else {
                                // The reported size is taken only when the reported width is
                                // positive.
                                if (arrDataSize[0] > 0 && (m_width != arrDataSize[0] || m_height != arrDataSize[1])) {
                                    Log.e(TAG, "bmp width and height,change=" + arrDataSize[1]);
                                    m_width = arrDataSize[0];
                                    m_height = arrDataSize[1];
                                }

                                m_endTick = System.currentTimeMillis();//这里获取了系统的当前时间

                                if (lastFrameTime != 0) {
                                    m_nSleepTime = (int) (currentFrameTime - lastFrameTime);//获取每帧间的时间间隔
                                    if (m_nSleepTime <= 0) {
                                        m_nSleepTime = 40;
                                    }
                                }
                                if (lastFrameTime == 0 || m_nSleepTime > 1000) {

                                    m_nSleepTime = 40;//这里获取到的是毫秒数
                                }


                                if (header.getFrameno() != m_nLastFrameNo + 1) {
                                    m_nSleepTime = 0;
                                    m_nRemainTime = 0;
                                }
                                m_nLastFrameNo = header.getFrameno();
                                lastFrameTime = currentFrameTime;


                                nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
                                if (nTimeUsed > 1000) {
                                    nTimeUsed = 40;
                                }
                                m_beginTick = m_endTick;
                                if (m_nSleepTime > nTimeUsed + m_nRemainTime) {
                                    m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;//休眠时长
                                    Thread.sleep(m_nReSleepTime);
                                    LogUtilsCore.w("core_", "obs sleepTime:" + m_nReSleepTime);
                                    m_nRemainTime = 0;
                                } else {
                                    m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                    m_nReSleepTime = 0;
                                    if (m_nRemainTime > 1000) {
                                        m_nRemainTime = 0;
                                    }
                                }

                                updateAllDate(did, channel, nBufferData, nFrameSizeH265, frametype, m_width, m_height, 0, 0x50, tv_sec, position, codeRate, out_datas);
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString(), ex);
                        }
                        nFrameSizeH265 = 0;
                    }
                    break;
                }
            }
        }

        private int decodeCount = 0;

        /**
         * Delivers the frame to the listener registered under this thread's key and then to the
         * one under m_default_one. Both receive the thread's key as the last argument. Only the
         * device, channel, timestamp, play speed, YUV data, size and rate are passed on.
         */
        public void updateAllDate(String deviceId, int cha, byte[] pAVData, int nAVDataSize, int frameType,
                                  int imageWidth, int imageHeight, int audioSamples, int cCodecID, int timestamp, byte bPlaySpeed, int rate, byte[] pVideoData) {
            //绘图；
            listener = avListeners.get(key);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(deviceId, cha, timestamp, bPlaySpeed);
                listener.updateMoreYUVFrame(deviceId, cha, pVideoData, imageWidth, imageHeight, rate, key);

            }
            listener = avListeners.get(m_default_one);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(deviceId, cha, timestamp, bPlaySpeed);
                listener.updateMoreYUVFrame(deviceId, cha, pVideoData, imageWidth, imageHeight, rate, key);

            }
        }

        /**
         * 内存回收
         */
        public void releaseResource() {
            m_fifoVideo.removeAll();
            m_fifoVideo = null;
            out_datas = null;

        }
    }

    /**
     * Runs on the shared thread pool from init until deinit. It takes frames from m_fifoAudio and
     * paces them by their timestamps. When audio is enabled it decodes them to PCM and writes them
     * to audioTrack.
     */
    public class ThreadPlayAudio implements Runnable {
        /**
         * G.711 turns each encoded byte into one 16-bit sample, so 320 encoded bytes become 640
         * PCM bytes. The 5120-byte buffer holds 8 decoded blocks.
         */
        public static final int MAX_AUDIOBUF = 5 * 1024;
        public static final int ADPCM_ENCODE_BYTE_SIZE = 320;
        public static final int ADPCM_DECODE_BYTE_SIZE = 640;
        public byte[] pRaw = new byte[MAX_AUDIOBUF];
        public byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        private byte[] reAudioData = new byte[1];
        private int[] pOutLen = new int[1];
        private int nSize;
        private int rlength = 0;
        private long lastFrameTime = 0;
        private long lastAudioPlayTime = 0;
        private long remainTime = 0;
        private long timeUsed = 0;
        private int lastFrameNo = 0;
        private long sleepTime = 0;
        public ArrayList<byte[]> outList = new ArrayList<>();
        private volatile boolean stopped = false;

        /**
         * Only types 137 and 138 are played. floor(length / 320) blocks are decoded, each first
         * copied to the front of the input array, and the loop stops once 5120 PCM bytes are
         * filled. Example: 960 bytes give 3 blocks, and 1920 PCM bytes are written.
         */
        private void doAudioPlayer(int frameType, byte[] nAonsetInfo, int nOnestinfoLen) {
            if (frameType == 137 || frameType == 138) {
                int nAudioDataSize = nAonsetInfo.length;
                LogUtilsCore.i("core_", "nAudioDataSize:" + nAudioDataSize);
                nSize = 0;

                Arrays.fill(pOutLen, 0);
                for (int i = 0; i <( nAudioDataSize/ADPCM_ENCODE_BYTE_SIZE) && nSize < MAX_AUDIOBUF; i++){
                    System.arraycopy(nAonsetInfo, i * ADPCM_ENCODE_BYTE_SIZE, nAonsetInfo, 0, ADPCM_ENCODE_BYTE_SIZE);
                    if (frameType == 138)//G711a
                    {
                        AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, nAonsetInfo, ADPCM_ENCODE_BYTE_SIZE);
                    } else if (frameType == 137)//G711u
                    {
                        AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, nAonsetInfo, ADPCM_ENCODE_BYTE_SIZE);
                    }
                    System.arraycopy(bufTmp, 0, pRaw, nSize, ADPCM_DECODE_BYTE_SIZE);
                    nSize += ADPCM_DECODE_BYTE_SIZE;
                }
                //播放PCM数据
                audioTrack.write(pRaw, 0, nSize);
            }
        }

        /**
         * During playback, input over 320 bytes is cut into 320-byte pieces taken every 348 bytes,
         * skipping 28 bytes after each piece, and the pieces are packed together. Example: 696
         * bytes yield pieces at 0 and 348, giving 640 bytes. A short final piece is padded with
         * zeros.
         */
        private byte[] handlerAudioData(byte[] nAonsetInfo, int nOnestinfoLen) {
            byte[] tempData = nAonsetInfo;
            if (isPlayback && nOnestinfoLen > ADPCM_ENCODE_BYTE_SIZE) {
                outList.clear();
                rlength = 0;
                int limit = Math.min(nOnestinfoLen, nAonsetInfo.length);
                while (rlength < limit) {
                    byte temp[] = new byte[ADPCM_ENCODE_BYTE_SIZE];
                    System.arraycopy(nAonsetInfo, rlength, temp, 0, Math.min(ADPCM_ENCODE_BYTE_SIZE, limit - rlength));
                    outList.add(temp);
                    rlength += (320 + 28);//跳过每段后面的28个字节
                }
                size = outList.size();
                tempData = new byte[size * ADPCM_ENCODE_BYTE_SIZE];
                int index = 0;
                for (byte[] xb : outList) {
                    System.arraycopy(xb, 0, tempData, index * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                    index++;
                }
            }

            return tempData;
        }

        private int size;

        /**
         * stopPlayback and obsSeekPrepare call this so that timing from the old position does not
         * carry into the new one.
         */
        public void initRateCtr() {
            lastFrameTime = 0;
            lastAudioPlayTime = 0;
            remainTime = 0;
            timeUsed = 0;
            lastFrameNo = 0;
            sleepTime = 0;
        }

        /**
         * The queue is emptied first. While it stays empty the thread polls every 20 ms for 100
         * checks and then every second, and the count resets after each frame. While playback is
         * paused, no frames are taken.
         */
        @Override
        public void run() {
            m_fifoAudio.removeAll();
            int emptyCount = 0;
            boolean isAudioEventUpdate = true;
            while (audioThreadRun && !stopped) {
                if (m_fifoAudio.isEmpty()) {
                    if (emptyCount > 100) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        emptyCount += 1;
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }
                if (isPlaybackPauseByUser) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                VideoNodeByProtocol data = m_fifoAudio.removeHead();
                if (data == null) {
                    emptyCount = 0;
                    continue;
                }

                if (isAudioEventUpdate) {
                    // The device is opened when the first frame arrives, at 8000 Hz, mono
                    // (channelConfig 0) and 16-bit (sampleBits 1). The flag stays set until
                    // opening succeeds, so each frame retries.
                    if (initAudioDev(8000, 0, 1)) {
                        audioTrack.play();

                        isAudioEventUpdate = false;
                    }
                }
                RealMediaHeader header = data.m_header;
                int tv_sec = header.tv_sec;
                int tv_msec = header.tv_msec;
                int nFrame = header.frameno;

                // Milliseconds, with tv_msec treated as microseconds, as in FIFODecode.
                long frameTime = tv_sec * 1000l + tv_msec / 1000;
                long frameInterval = frameTime - lastFrameTime;

                // Recording receives audio frames whether or not audio playback is on.
                if (isRecording) {
                    writeRecord2List(data);
                }

                // With audio off, frames are taken and not played. The thread sleeps for each
                // timestamp gap of 1 to 1000 ms, so the queue drains at stream speed.
                if (!audioPlayControl) {
                    if ((frameInterval > 0) && (frameInterval <= 1000)) {
                        try {
                            LogUtilsCore.w("doAudioData2", " sleep=" + frameInterval);
                            Thread.sleep(frameInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        lastFrameTime = frameTime;
                    } else {
                        LogUtilsCore.w("doAudioData2", " auido > 1000");
                        lastFrameTime = frameTime;
                    }
                } else {
                    LogUtilsCore.w("doAudioData2", " play start");
                    // A frame-number gap or a jump over 1000 ms sets the interval to 0, so the
                    // accumulated remainTime is not reduced for that frame.
                    if (nFrame != lastFrameNo + 1 || frameInterval > 1000) {
                        frameInterval = 0;
                    }
                    long thisFrameTime = System.currentTimeMillis();
                    timeUsed = thisFrameTime - lastAudioPlayTime - sleepTime;
                    lastAudioPlayTime = thisFrameTime;
                    LogUtilsCore.w("core_", "audio: frameNo:" + header.frameno + "    frameInterval:" + frameInterval + " remainTime:" + remainTime + " timeUsed:" + timeUsed);
                    if (timeUsed > 1000) {
                        timeUsed = 40;
                    }
                    remainTime += timeUsed;
                    if (frameInterval > remainTime) {
                        remainTime = 0;
                    } else {
                        remainTime -= frameInterval;
                        if (remainTime > 1000) {
                            remainTime = 0;
                        }
                        sleepTime = 0;
                    }
                    int nAVDataSize = data.nAVDataSize;
                    if (reAudioData.length != nAVDataSize) {
                        reAudioData = new byte[nAVDataSize];
                    }
                    // reAudioData now refers to the frame's own buffer, which doAudioPlayer
                    // rewrites block by block while decoding.
                    reAudioData = data.pAVData;
                    // Every frame is decoded as type 137, whatever its header says.
                    doAudioPlayer(137, reAudioData, nAVDataSize);
                    lastFrameNo = nFrame;
                }
                emptyCount = 0;
            }
            // deinit sets audioThread to null before this thread leaves its loop, so the audio
            // device is released here after deinit.
            if (audioThread == null) {
                deinitAudioDev();
            }
            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }
    }

    private boolean audioThreadRun = false;
    private ThreadPlayAudio audioThread = null;
    private boolean audioTrackInit = false;
    private AudioTrack audioTrack = null;
    /**
     * setAudioEnable sets it, and stopPlayback turns it off.
     */
    public boolean audioPlayControl = false;

    /**
     * Returns false if the device is already open, if the minimum buffer size cannot be found, or
     * if AudioTrack rejects the arguments. A channelConfig of 1 selects stereo and anything else
     * mono; a sampleBits of 1 selects 16-bit and anything else 8-bit. The buffer is the minimum
     * size, and playback starts at once.
     */
    public synchronized boolean initAudioDev(int sampleRateInHz, int channelConfig, int sampleBits) {
        if (audioTrackInit) {
            return false;
        }
        int bufferSize;
        int channel;
        int bits;
        if (channelConfig == 1) {
            channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        } else {
            channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }
        if (sampleBits == 1) {
            bits = AudioFormat.ENCODING_PCM_16BIT;
        } else {
            bits = AudioFormat.ENCODING_PCM_8BIT;
        }
        bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channel, bits);

        if (bufferSize == AudioTrack.ERROR_BAD_VALUE||bufferSize== AudioTrack.ERROR) {
            return false;
        }
        try{
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                    channel, bits, bufferSize, AudioTrack.MODE_STREAM);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            return false;
        }

        audioTrack.play();
        audioTrackInit = true;
        return true;
    }

    /**
     * Clearing the flag allows a later initAudioDev to open a new device.
     */
    public synchronized void deinitAudioDev() {
        if (audioTrackInit) {
            if (null != audioTrack) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            audioTrackInit = false;
        }
    }

    /**
     * 初始化该类
     */
    public void init() {
        // Seeds the slot cursor that addLocation reads, prepares the native parser and its frame
        // callback, and starts one audio thread if none is running.
        m_locations.put("location", 0);

        ObsStreamParse.initialize();
        ObsStreamParse.getInstance().initCallback();

        if (null == audioThread) {
            audioThreadRun = true;
            audioThread = new ThreadPlayAudio();
            DevicesManage.getInstance().cachedThreadPool.execute(audioThread);
        }
    }


    /**
     * 销毁该类
     */
    public void deinit() {
        // The audio thread is stopped only through its flags. Because audioThread is already null
        // when it leaves its loop, the thread releases the audio device itself.
        ObsStreamParse.release();
        if (null != audioThread) {
            audioThreadRun = false;
            audioThread.stopped = true;
            audioThread = null;
        }
    }

    public void startDownload() {
    }

    /**
     * 注册音视频数据监听
     */
    public void regAVListener(String deviceId, int cha, IAVListener listener) {
        // One listener per key. A new listener replaces an existing one only if it is not already
        // registered under any key. Example: L2 registered under C does not replace L1 under A.
        String key = deviceId + "_" + cha;
        if (!avListeners.containsKey(key)) {
            avListeners.put(key, listener);
        } else {
            if (!avListeners.containsValue(listener)) {
                avListeners.put(key, listener);
            }
        }
    }

    /**
     * 清除所有音视频数据监听
     */
    public void unregAVListener() {
        if (null != avListeners) {
            avListeners.clear();
        }
    }

    private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();

    public void obsPlaybackPause(boolean isPause) {
        isPlaybackPauseByUser = isPause;
    }

    /**
     * Called from both the decode and audio threads. The queue is created on first use with a size
     * of 300.
     */
    private void writeRecord2List(VideoNodeByProtocol audioNode) {
        if (m_fifoRecord == null) {
            m_fifoRecord = new FIFORecordByObs(300);
        }
        m_fifoRecord.addLast(audioNode);
    }

    private boolean isRecording = false;
    private String recordFileName = "";
    public boolean isRecordPrepare = false;

    /**
     * Frames are queued only while isRecording is true, and the thread started here writes them
     * out. Each call starts another thread.
     */
    public void startRecord(String fileName) {
        {
            isRecording = true;
            recordFileName = fileName;
            new RecordThread().start();
        }
    }

    public void stopRecord() {
        isRecording = false;
    }


    /**
     * 录象线程
     */
    public class RecordThread extends Thread {

        public RecordThread() {
            LogUtilsCore.e("core_", "RecordThread create");
        }

        /**
         * Drains the queue until stopRecord. If a file was opened, it is then closed and handed to
         * convertPrv2Mp4, and any frames still queued are discarded.
         */
        @Override
        public void run() {
            super.run();

            while (isRecording) {
                //保存prv文件格式
                readRecordFromList();
            }
            LogUtilsCore.e("core_", "RecordThread end");
            if (isRecordPrepare) {
                saveRecordOver();
                // The queue is reset only when frames remain. An empty queue is kept for the next
                // recording.
                if (!m_fifoRecord.isEmpty()) {
                    m_fifoRecord.removeAll();
                    m_fifoRecord = null;
                }
                isRecordPrepare = false;
            }
        }
    }

    private void readRecordFromList() {
        if (m_fifoRecord == null || m_fifoRecord.isEmpty()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }
        VideoNodeByProtocol audioNode = null;

        audioNode = m_fifoRecord.removeHead();

        // Writing begins at the first type 1 frame, which opens the file. Frames queued before it
        // are dropped.
        if (!isRecordPrepare && audioNode != null) {
            int frametype = audioNode.m_header.frametype;


            if (1 == frametype) {
                isRecordPrepare = true;
                recorePrepare();
            }
        }
        if (isRecordPrepare) {
            saveRecord(audioNode.allData);
        }
    }

    private void recorePrepare() {
        try {
            // Opened in append mode, and ConstantsCore.LOCAL_FILE_HEAD is written before any
            // frame. If opening fails, recording stops and the MP4 listener gets onFail.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(recordFileName, true));
            bufferedOutputStream.write(ConstantsCore.LOCAL_FILE_HEAD);
            bufferedOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            isRecordPrepare = false;
            isRecording = false;
            if (mp4OverListener != null) {
                mp4OverListener.onFail();
            }
        }
    }

    private void saveRecord(byte[] datas) {
        try {
            bufferedOutputStream.write(datas);
            bufferedOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Conversion runs only after the stream is closed, so the converter reads a complete file.
     */
    private void saveRecordOver() {
        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
                convertPrv2Mp4(recordFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取得列表中每天是否有录象
     */
    public String getRecordDayByMonth(List<String> recordList, String time) {
        // Returns one character per day of the month, "1" if recordList holds "year-month-dd" for
        // that day and "0" otherwise; time must start with "year-month". Example: a 30-day month
        // gives 30 characters, and a recording on day 5 makes the fifth one "1". A null or empty
        // list gives null.
        if (recordList == null || recordList.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String year = time.split("-")[0];
        String month = time.split("-")[1];
        int days = ObsTimeParser.getDaysByYearMonth(Integer.parseInt(year), Integer.parseInt(month));

        for (int i = 0; i < days; i++) {
            String customerTime = year + "-" + month + "-" + String.format(Locale.ENGLISH, "%02d", (i + 1));
            if (recordList.contains(customerTime)) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }

        return sb.toString();
    }

    //-----------obs使用
    public void obsSeekPrepare() {
        //1、关闭下载线程
        //2、销毁obs解析，准备重新初始化
        if (mDownloadThrad != null) {
            mDownloadThrad.enableRun = false;
            mDownloadThrad = null;
        }
        if (obsStreamParseIndex != -1) {
            ObsStreamParse.destroy(obsStreamParseIndex);
            obsStreamParseIndex = -1;

        }
        FIFODecode fifoR = m_fifoMap.get(obsPlaybackKey);

        if (fifoR != null) {
            fifoR.m_fifoVideo.removeAll();
        }
        if (null != audioThread) {
            m_fifoAudio.removeAll();
            audioThread.initRateCtr();
        }
    }

    /**
     * Used when the download skips a file. The parser is created again in mode 1 with the cached
     * key so the next file is parsed from a clean state. The new index is stored only when the
     * returned status is 0.
     */
    private void nextFilePrepare() {
        if (obsStreamParseIndex != -1) {
            ObsStreamParse.destroy(obsStreamParseIndex);
        }
        FIFODecode fifoR = m_fifoMap.get(obsPlaybackKey);
        if (fifoR != null) {
            fifoR.m_fifoVideo.removeAll();
        }
        ObsStreamParse.getInstance();
        int[] param = ObsStreamParse.createStreamParse(1, secretKey);
        if (param[0] == 0) {
            obsStreamParseIndex = param[1];
        }
    }

    /**
     * streamMode must be a decimal number. The index is stored whatever the status, and the status
     * is returned to the caller. A parser that is still open is only logged, not destroyed.
     */
    public int obsPlaybackPrepare(String streamMode, String secretKey) {
        this.secretKey = secretKey;
        if (obsStreamParseIndex != -1) {
            LogUtilsCore.i("core_", "obs未正确关闭");
        }
        ObsStreamParse.getInstance();
        int[] param = ObsStreamParse.createStreamParse(Integer.parseInt(streamMode), secretKey);
        obsStreamParseIndex = param[1];
        return param[0];
    }

    /**
     * Input is dropped while no playback parser exists.
     */
    public void obsPlaybackData(byte[] data, int len) {
        if (obsStreamParseIndex != -1) {
            ObsStreamParse.input(obsStreamParseIndex, data, len);
        }
    }

    /**
     * Requires a parser from obsPlaybackPrepare and a non-empty obsList. It assigns the decoder
     * slot before the download starts, so frames produced by the parser find their key.
     */
    public void startPlayback(String deviceId, String channel, ObsPlayListener listener) {
        if (obsStreamParseIndex == -1) {
            return;
        }
        isPlayback = true;
        isPlaybackPauseByUser = false;
        obsDevID = deviceId;
        obsChannel = channel;
        playListener = listener;
        addLocation(deviceId, channel);//初始化定位key
        mDownloadThrad = new ObsDownloadThread(obsList);
        mDownloadThrad.start();
        enableObsDownload = true;
    }

    //停止回放：obsStreamParse设为-1,fifomap定位删除,停止obs下载线程
    public void stopPlayback(String deviceId, String channel) {
        // Cleared so that later I-frame queries leave out the type filter.
        queryType = "";
        isPlayback = false;
        //OBS流解析
        if (obsStreamParseIndex != -1) {
            ObsStreamParse.destroy(obsStreamParseIndex);
        }
        obsStreamParseIndex = -1;
        playListener = null;

        // Frees the decoder slot and stops the decode thread for this key.
        deleteLocation(deviceId, channel);
        if (mDownloadThrad != null) {
            mDownloadThrad.enableRun = false;
            mDownloadThrad = null;
        }
        isPlaybackPauseByUser = false;
        audioPlayControl = false;
        if (null != audioThread) {
            m_fifoAudio.removeAll();
            audioThread.initRateCtr();
        }
    }

    public void setAudioEnable(boolean isOn) {
        audioPlayControl = isOn;
    }

    public void setMp4OverListener(OnMp4ConvertOver over) {
        mp4OverListener = over;
    }

    /**
     * 转换prv文件到mp4格式
     *
     * @param path prv文件地址
     */
    public void convertPrv2Mp4(String path) {
        // The output path is the input path with its extension replaced, so "/a/b.prv" becomes
        // "/a/b.mp4"; the path must contain a '.'. A missing or empty file gives onFail.
        // Conversion finishes asynchronously through onMp4ConvertProgress, which accepts only
        // indexes recorded in mp4ConvertIndexSet.
        String dstPath = path.substring(0, path.lastIndexOf(".")) + ".mp4";
        //校验参数
        if (new File(path).length() == 0) {
            if (mp4OverListener != null) {
                LogUtilsCore.e("core_", "convertPrv2Mp4 srcPath null");
                mp4OverListener.onFail();
            }
            return;
        }
        int[] params = Mp4V2Converter.createFile(0, path, dstPath, 1, 8000, 0L);
        LogUtilsCore.w("core_", "mp4 array:" + params[0] + "/" + params[1]);
        int index = params[1];

        if (params[0] == 0) {
            if (mp4ConvertIndexSet == null) {
                mp4ConvertIndexSet = new HashSet<>();
            }
            mp4ConvertIndexSet.add(index);

            Mp4V2Converter.getInstance().setSrcPath(index, path);
            Mp4V2Converter.getInstance().setDesPath(index, dstPath);
        } else {
            LogUtilsCore.e("core_", "mp4 createFile error:" + params[0]);
            // On failure the converter is destroyed and its index forgotten before the listener is
            // told.
            int errorVal = Mp4V2Converter.destroy(index);
            if (mp4ConvertIndexSet != null) {
                mp4ConvertIndexSet.remove(index);
            }
            if (mp4OverListener != null) {
                mp4OverListener.onFail();
            }
            LogUtilsCore.i("core_", "mp4 createFile error destroy:" + errorVal);
        }
    }

    /**
     * 获取码流回调接口
     */
    public void readStream(int streamIndex, byte[] streamBuff, int nBufSize, int reserved1,
                           int frameType, int nSequence, int tv_sec, int tv_usec, int reserved7, int cCodecID) {

        // Frame callback shared by the playback parser and the conversion parser, told apart by
        // streamIndex. Frames from any other parser are ignored.
        LogUtilsCore.i("core_", "obs index" + streamIndex + " frametype" + frameType + " frameno" + nSequence + " code_id:" + cCodecID);

        // Each frame carries a 28-byte header, so the payload is the buffer length minus 28.
        // Example: 1028 bytes give 1000.
        int videoLength = nBufSize - 28;//减去obs数据帧头长度
        if (streamIndex == obsStreamParseIndex) {
            if (134 == frameType) {
                return;
            }
            if (streamBuff == null || videoLength < 0 || videoLength > streamBuff.length) {
                Log.w(TAG, "readStream invalid frame length: " + nBufSize);
                return;
            }

            RealMediaHeader header = null;
            // Codec 0 maps to 0x4e and codec 4 to 0x50, the two decoder branches in FIFODecode.
            // Codec 2 goes to the audio FIFO, and its header is then cleared so it is not queued
            // as video. Any other codec is dropped.
            if (cCodecID == 0) {
                //video
                int cha = Integer.parseInt(obsChannel);
                header = new RealMediaHeader(frameType, nSequence, cha, 0x4e, tv_sec, tv_usec, videoLength);

            } else if (0x04 == cCodecID) {

                int cha = Integer.parseInt(obsChannel);
                header = new RealMediaHeader(frameType, nSequence, cha, 0x50, tv_sec, tv_usec, videoLength);

            } else if (0x02 == cCodecID) {
                //audio
                int cha = Integer.parseInt(obsChannel);
                header = new RealMediaHeader(frameType, nSequence, cha, 0x89, tv_sec, tv_usec, videoLength);
                m_fifoAudio.addLast(new VideoNodeByProtocol(header, streamBuff, videoLength));
                header = null;
            } else {
                Log.w(TAG, "readStream 无法解码的类型: " + cCodecID);
                return;
            }

            // The decode thread is created on the first frame for the key, including an audio
            // frame. Its device id is the key's text before the last "_". It gets a queue of 800
            // during playback and 60 otherwise.
            FIFODecode fifoR = m_fifoMap.get(obsPlaybackKey);
            if (fifoR == null) {
                String temp = obsPlaybackKey.substring(0, obsPlaybackKey.lastIndexOf("_"));
                if (isPlayback) {
                    int cha = Integer.parseInt(obsChannel);
                    fifoR = new FIFODecode(obsPlaybackKey, temp, cha, 800);
                } else {
                    int cha = Integer.parseInt(obsChannel);
                    fifoR = new FIFODecode(obsPlaybackKey, temp, cha, 60);
                }

                m_fifoMap.put(obsPlaybackKey, fifoR);
                fifoR.start();
            }

            if (header != null && videoLength > 0) {
                // Only types 1 and 2 with a non-empty payload reach the decoder.
                if (frameType == 1 || frameType == 2) {

                    fifoR.m_fifoVideo.addLast(new VideoNodeByProtocol(header, streamBuff, videoLength));
                }
            }
        } else if (obsStreamParseConvertIndex == streamIndex) {
            // Conversion frames are written whole, header included, to the download's local file.
            writeFrame2File(obsDownFile, streamBuff);
        }
    }

    /**
     * The conversion parser is created before the thread starts, because the thread feeds data
     * only while obsStreamParseConvertIndex is not -1.
     */
    public void obsDownloadFile(String obsFile, String localPath, String secretKey, OnMp4ConvertOver over) {
        obsConvertPrepare(secretKey);

        new ObsDownloadFileThread(obsFile, localPath).start();
        setMp4OverListener(over);
    }

    /**
     * The file is created if it is missing. The output stream is opened once, in append mode, with
     * ConstantsCore.LOCAL_FILE_HEAD first, and stays open across calls until ObsDownloadFileThread
     * closes it. Frames are ignored once obsDownEnd is true.
     */
    public void writeFrame2File(String filePath, byte[] nBufferData) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (nBufferData == null) {
            return;
        }

        try {
            if (convertOutput == null) {
                LogUtilsCore.e("core_", "writeFrame2File init");
                convertOutput = new BufferedOutputStream(new FileOutputStream(filePath, true));
                convertOutput.write(ConstantsCore.LOCAL_FILE_HEAD);
                convertOutput.flush();
            }
            if (!obsDownEnd) {
                convertOutput.write(nBufferData);
                convertOutput.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a parser in mode 2. Its index is stored whatever the status, and the status is
     * returned.
     */
    public int obsConvertPrepare(String secretKey) {
        obsDownEnd = false;
        this.secretKey = secretKey;
        ObsStreamParse.getInstance();
        int[] param = ObsStreamParse.createStreamParse(Integer.parseInt("2"), secretKey);
        obsStreamParseConvertIndex = param[1];
        LogUtilsCore.w("core_", "obsStreamParseConvertIndex:" + obsStreamParseConvertIndex);
        return param[0];
    }

    /**
     * Downloads one whole object into the conversion parser in 1 KB reads. The parser writes the
     * frames through readStream and writeFrame2File. Progress below 100 is forwarded as it
     * arrives, and 100 is reported only after the local file is closed.
     */
    public class ObsDownloadFileThread extends Thread {

        private String obsFile;

        public ObsDownloadFileThread(String obsFile, String localPath) {
            this.obsFile = obsFile;
            obsDownFile = localPath;

        }

        @Override
        public void run() {
            super.run();

            GetObjectRequest getObjectRequest = new GetObjectRequest(ObsOkhttpManager.OBS_bucket, obsFile);

            getObjectRequest.setProgressListener(new ProgressListener() {
                @Override
                public void progressChanged(ProgressStatus progressStatus) {
                    if (mp4OverListener != null) {
                        LogUtilsCore.w("core_", "progress:" + progressStatus.getTransferPercentage());
                        if (100 != progressStatus.getTransferPercentage()) {
                            mp4OverListener.onProgress(progressStatus.getTransferPercentage());
                        }
                    }
                }
            });
            // Progress is reported every 20 KB transferred.
            getObjectRequest.setProgressInterval(20 * 1024);
            InputStream inputStream = null;
            try {
                // Without a client, the IOException path below tells the listener onFail.
                if (ObsOkhttpManager.obsClient == null) {
                    throw new IOException("obs client not ready");
                }
                ObsObject obsObject = ObsOkhttpManager.obsClient.getObject(getObjectRequest);
                inputStream = obsObject.getObjectContent();
                if (inputStream == null) {
                    return;
                }

                byte[] buff = new byte[1024];
                int rc;
                while ((rc = inputStream.read(buff)) > 0) {

                    if (obsStreamParseConvertIndex != -1) {
                        ObsStreamParse.input(obsStreamParseConvertIndex, buff, rc);
                    }
                }
                LogUtilsCore.e("core_", "writeFrame2File end");

                try {
                    // Waits 500 ms so the parser can deliver trailing frames before obsDownEnd
                    // blocks writes and the parser is destroyed.
                    Thread.sleep(500);

                    obsDownEnd = true;
                    LogUtilsCore.e("core_", "ObsStreamParse.destroy:" + ObsStreamParse.destroy(obsStreamParseConvertIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null stream means the parser wrote no frames, so the download counts as
                // failed.
                if (convertOutput != null) {
                    convertOutput.close();

                    if (mp4OverListener != null) {
                        mp4OverListener.onProgress(100);
                    }
                    convertOutput = null;
                    obsStreamParseConvertIndex = -1;
                    obsDownFile = "";
                } else {
                    if (mp4OverListener != null) {
                        LogUtilsCore.e("core_", " convertOutput null");
                        mp4OverListener.onFail();
                    }
                }
            } catch (ObsException e) {
                // Either failure destroys the parser, resets its index and closes any partly
                // written file.
                ObsStreamParse.destroy(obsStreamParseConvertIndex);
                if (mp4OverListener != null) {
                    LogUtilsCore.e("core_", " download e:" + e.toString());
                    mp4OverListener.onFail();
                }
                obsStreamParseConvertIndex = -1;
                if (convertOutput != null) {
                    try {
                        convertOutput.close();
                        convertOutput = null;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException e) {
                ObsStreamParse.destroy(obsStreamParseConvertIndex);
                if (mp4OverListener != null) {
                    LogUtilsCore.e("core_", " download e:" + e.toString());
                    mp4OverListener.onFail();
                }
                obsStreamParseConvertIndex = -1;
                if (convertOutput != null) {
                    try {
                        convertOutput.close();
                        convertOutput = null;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The current playback download thread. startPlayback and obsSeekStart replace it, and
     * obsSeekPrepare and stopPlayback stop it.
     */
    private ObsDownloadThread mDownloadThrad = null;

    /**
     * 按天获取历史视频
     */
    public void obsGetRecordInfoByDay(String beginTime, String endTime, String deviceId, String channel, String stream,
                                      long userId, final ObsNetCallback callback) {
        // Hands the raw response to the callback without parsing it and without changing obsList.
        // The limit parameter is sent as 0.
        if (TextUtils.isEmpty(OBS_SERVER_IP)) {
            return;
        }
        long startTime = ObsTimeParser.time2Mills(beginTime);
        long endTaime = ObsTimeParser.time2Mills(endTime);
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(OBS_SERVER_IP).append(OBS_INDEX_SERVER).append(INDEX_RESOURCE).append("?beginTime=").append(startTime)
                .append("&endTime=").append(endTaime)
                .append("&deviceId=").append(deviceId).append("&channel=").append(channel).append("&stream=").append(stream).append("&limit=")
                .append(0).append("&userId=").append(userId);
        final String url = urlBuilder.toString();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request httpRequest = builder.build();
        Call call = ObsOkhttpManager.okHttpClient.newCall(httpRequest);
        Callback callback1 = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(-1);
                LogUtilsCore.e("core_", "obsGetRecordInfoByDay onFailure:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.onSuccess(response);
            }
        };

        call.enqueue(callback1);
    }

    public void obsGetRecordInfoByDay(String beginTime, String endTime, String deviceId, String channel, String stream,
                                      long userId, final ObsRetListener listener) {
        // A non-empty parsed list replaces obsList, which the next playback downloads from, and is
        // also returned as converted records. An empty or unparsable result returns null.
        if (TextUtils.isEmpty(OBS_SERVER_IP)) {
            return;
        }
        long startTime = ObsTimeParser.time2Mills(beginTime);
        long endTaime = ObsTimeParser.time2Mills(endTime);
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(OBS_SERVER_IP).append(OBS_INDEX_SERVER).append(INDEX_RESOURCE).append("?beginTime=").append(startTime)
                .append("&endTime=").append(endTaime)
                .append("&deviceId=").append(deviceId).append("&channel=").append(channel).append("&stream=").append(stream).append("&limit=")
                .append(0).append("&userId=").append(userId);
        final String url = urlBuilder.toString();
        LogUtilsCore.e("core_", "day url:" + url);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request httpRequest = builder.build();
        Call call = ObsOkhttpManager.okHttpClient.newCall(httpRequest);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.retObsRecordList(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtilsCore.e("core_", "day result:" + data);

                List<OBS_FILE> files = ObsJsonParser.parseObsFileList(data);

                if (files != null && files.size() > 0) {
                    obsList = files;
                    List<RecordListVO> recordList = ObsJsonParser.obsFile2RemoteFile(files);
                    listener.retObsRecordList(recordList);
                } else {
                    listener.retObsRecordList(null);
                }
            }
        };

        call.enqueue(callback);
    }

    private String queryType = "";
    private long mLastPlayTime = -1L;

    public void obsGetRecordInfoByDayByType(String beginTime, String endTime, String deviceId, String channel, String type, String stream,
                                            long userId, final ObsRetListener listener) {
        // A non-empty type is kept in queryType, so later I-frame queries add the same filter
        // until stopPlayback clears it.
        if (TextUtils.isEmpty(OBS_SERVER_IP)) {
            return;
        }
        long startTime = ObsTimeParser.time2Mills(beginTime);
        long endTaime = ObsTimeParser.time2Mills(endTime);
        if (!TextUtils.isEmpty(type)) {
            queryType = type;
        }
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(OBS_SERVER_IP).append(OBS_INDEX_SERVER).append(INDEX_RESOURCE).append("?beginTime=").append(startTime)
                .append("&endTime=").append(endTaime)
                .append("&deviceId=").append(deviceId).append("&channel=").append(channel)
                .append("&type=").append(type).append("&stream=").append(stream).append("&limit=")
                .append(0).append("&userId=").append(userId);
        final String url = urlBuilder.toString();
        LogUtilsCore.e("core_", "day type url:" + url);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request httpRequest = builder.build();
        Call call = ObsOkhttpManager.okHttpClient.newCall(httpRequest);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.retObsRecordList(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtilsCore.e("core_", "day type return:" + data);

                List<OBS_FILE> files = ObsJsonParser.parseObsFileList(data);

                if (files != null && files.size() > 0) {
                    obsList = files;
                    List<RecordListVO> recordList = ObsJsonParser.obsFile2RemoteFile(files);
                    listener.retObsRecordList(recordList);
                } else {
                    listener.retObsRecordList(null);
                }
            }
        };

        call.enqueue(callback);
    }


    /**
     * 按月获取历史视频
     */
    public void obsGetRecordInfoByMonth(String time, String utc, String deviceId, String channel, String stream,
                                        String userId, final ObsRetListener listener) {
        // Returns the day string from getRecordDayByMonth. On a network failure the listener is
        // not called.
        if (TextUtils.isEmpty(OBS_SERVER_IP)) {
            return;
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(OBS_SERVER_IP).append(OBS_INDEX_SERVER).append(INDEX_MONTH).append("?time=").append(time).append("&utc=").append(utc)
                .append("&deviceId=").append(deviceId).append("&channel=").append(channel).append("&stream=")
                .append(stream).append("&userId=").append(userId);
        final String url = urlBuilder.toString();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        Request httpRequest = builder.build();
        Call call = ObsOkhttpManager.okHttpClient.newCall(httpRequest);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                List<String> monthList = ObsJsonParser.parseObsDayByMonthList(data);
                listener.getInfoByMonth(getRecordDayByMonth(monthList, time));
            }
        };

        call.enqueue(callback);
    }


    public void obsQueryIFrameByTime(String deviceId, String channel, String stream, String time, String minTime, String maxTIme,
                                     long userId, final ObsRetListener listener) {
        if (TextUtils.isEmpty(OBS_SERVER_IP)) {
            return;
        }
        // mLastPlayTime is set to the end of the day of minTime plus 990 ms, and FIFODecode drops
        // frames after that time.
        long startTime = ObsTimeParser.time2Mills(time);
        long minStartTime = ObsTimeParser.time2Mills(minTime);
        long maxStartTAime = ObsTimeParser.time2Mills(maxTIme);
        mLastPlayTime = ObsTimeParser.getDailyEndTime(minStartTime) + 990;

        String builfer = OBS_SERVER_IP + OBS_INDEX_SERVER + INDEX_IFRAME + "?time=" + startTime + "&deviceId=" + deviceId +
                "&channel=" + channel + "&stream=" + stream + "&astrictMinTime=" + minStartTime + "&astrictMaxTime=" + maxStartTAime
                + "&userId=" + userId;
        String url = builfer;
        // The URL gains a type filter only when an earlier typed day query stored one.
        if (!TextUtils.isEmpty(queryType)) {
            StringBuilder typebuilder = new StringBuilder();
            typebuilder.append(OBS_SERVER_IP).append(OBS_INDEX_SERVER).append(INDEX_IFRAME).append("?time=").append(startTime)
                    .append("&deviceId=").append(deviceId).append("&channel=").append(channel)
                    .append("&type=").append(queryType).append("&stream=").append(stream)
                    .append("&astrictMinTime=").append(minStartTime).append("&astrictMaxTime=").append(maxStartTAime)
                    .append("&userId=").append(userId);
            url = typebuilder.toString();
        }

        LogUtilsCore.e("core_", "IFrame requst:" + url);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request httpRequest = builder.build();
        Call call = ObsOkhttpManager.okHttpClient.newCall(httpRequest);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtilsCore.e("core_", "IFrame resutl:" + data);
                OBS_FILE iFrameFile = ObsJsonParser.parseObsIFile(data);
                // If no file is parsed, the last entry of obsList is used. If that list is empty
                // too, mIFrameFile becomes null, and the next download starts at the first file.
                if (iFrameFile == null && obsList != null && obsList.size() > 0) {
                    iFrameFile = obsList.get(obsList.size() - 1);
                }
                mIFrameFile = iFrameFile;
                listener.retObsFile(iFrameFile);
            }
        };

        call.enqueue(callback);

    }

    /**
     * Starts downloading from mIFrameFile again after obsSeekPrepare. The parser must already
     * exist again, or obsPlaybackData drops the data.
     */
    public void obsSeekStart() {
        mDownloadThrad = new ObsDownloadThread(obsList);
        mDownloadThrad.start();
        enableObsDownload = true;
    }

    /**
     * Ignores converters not started by convertPrv2Mp4. At exactly 100 percent, a pool thread
     * destroys the converter and forgets its index. If the MP4 exists, it deletes the source file
     * and reports onSuccess; if the MP4 is missing, no result is reported.
     */
    public void onMp4ConvertProgress(final int index, double percent, final String srcPath, final String dstPath) {
        LogUtilsCore.e("core_", "index:" + index + " progress:" + percent);
        if (mp4ConvertIndexSet == null || !mp4ConvertIndexSet.contains(index)) {
            return;
        }
        if (mp4OverListener != null) {
            mp4OverListener.onProgress((int) percent);
        }
        //结束
        if (percent == 100 && srcPath != null && dstPath != null) {
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int errVal = Mp4V2Converter.destroy(index);
                    mp4ConvertIndexSet.remove(index);
                    LogUtilsCore.e("onProgress_", "destroy:" + errVal);
                    if (new File(dstPath).exists()) {
                        File srcFile = new File(srcPath);
                        if (srcFile.exists()) {
                            srcFile.delete();
                        }
                        LogUtilsCore.d("core", "prv_delete" + srcPath);
                        if (mp4OverListener != null) {
                            mp4OverListener.onSuccess(dstPath);
                        }
                    }
                }
            });
        }
    }
}
