package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.protocol.Protocol_APIs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("all")
public class P2PNewDevProtocol {
    private final static String TAG = P2PNewDevProtocol.class.getSimpleName();
    private static P2PNewDevProtocol instance;
    /**
     * Keyed by the device id given to verification. An entry is added only after a login returns 0
     * and removed only after a logout returns 0, so its presence is what the "not logged in"
     * checks test.
     */
    public ConcurrentHashMap<String, ProtocolVO> m_didMap = new ConcurrentHashMap<String, ProtocolVO>();
    /**
     * Native stream handle (live or history) to its "did_channel" key. readStream routes frames by
     * this map alone, so a handle that is missing here has all of its video dropped.
     */
    public ConcurrentHashMap<Integer, String> m_hUserMap = new ConcurrentHashMap<>(16);
    /**
     * Key to decoder slot 0..15, taken by reference from P2PNewDev in init and null until then; a
     * FIFODecode cannot start decoding until its key has an entry here.
     */
    public ConcurrentHashMap<String, Integer> m_locationList;
    /**
     * Holds under the key "location" the slot number where the next addLocation search begins, so
     * slots are handed out in rotation instead of always reusing the lowest free one.
     */
    public ConcurrentHashMap<String, Integer> m_locations;
    /**
     * One FIFODecode thread per key, created lazily by readStream on the first frame and stopped
     * and removed by deleteLocation.
     */
    public ConcurrentHashMap<String, FIFODecode> m_fifoMap = new ConcurrentHashMap<>(16);
    private OnMp4ConvertOver mp4ConvertOverListener;
    /**
     * True while a history stream is active. It is a single flag for the whole instance, and it
     * switches new decoders to a 300-frame queue, changes their pacing, gates audio in
     * readAudioStream and enables the header stripping in handlerAudioData.
     */
    private boolean m_isPlaybackFlag = false;
    /**
     * Set by a successful playbackSeek; FIFODecode.run clears it and flushes its queue once so
     * frames from before the seek are not shown.
     */
    private boolean m_isPlaybackSeek = false;
    /**
     * When true in playback mode, FIFODecode stops taking frames from its queue while readStream
     * keeps filling it.
     */
    public boolean m_isPlaybackPauseByUser = false;
    /**
     * Shared queue between the network audio callbacks (readAudioStream and readTalkAudioStream)
     * and ThreadPlayAudio, which is the only consumer.
     */
    private FIFOByProtocol m_fifoAudio = new FIFOByProtocol();
    private boolean m_playAudio = false;
    /**
     * Mutes playback audio when true; readAudioStream drops history-stream audio while
     * m_isPlaybackFlag and this are both set. playbackStart and playbackClose set it,
     * setPlayControl changes it.
     */
    private boolean m_isPlayControl = false;
    /**
     * Mutes live audio when true, which is the starting value, so live audio is dropped until a
     * caller clears it.
     */
    public boolean m_isPlayAudioControl = true;
    /**
     * The only stream handle whose audio readAudioStream queues; -1 means none, which is also the
     * condition that lets readTalkAudioStream queue talk audio.
     */
    private int audiohStream = -1;
    /**
     * Tracks whether m_AudioTrack was created, so initAudioDev runs once and deinitAudioDev
     * releases only a track that exists.
     */
    private boolean m_bInitAudio = false;
    private ThreadPlayAudio m_threadPlayAudio = null;
    private AudioTrack m_AudioTrack = null;
    private boolean isPtzControl = false;
    /**
     * Ids whose login is running in the pool; a second verification for the same id while one is
     * in progress is ignored rather than starting a parallel login.
     */
    private ConcurrentHashMap<String, Integer> m_didMapVerification = new ConcurrentHashMap<>(16);
    /**
     * Non-null for as long as local file playback runs; ThreadReadLocalStream.close sets it back
     * to null, and isLocalPlaying, localPlaySeekToTime and setlocalPlaySeek all test it.
     */
    public ThreadReadLocalStream threadReadLocalStream = null;
    /**
     * Listeners for local file playback only, keyed "did_channel"; live and history frames use the
     * per-device ProtocolVO.avListeners instead.
     */
    private ConcurrentHashMap<String, IAVListener> m_avListeners = new ConcurrentHashMap<>();
    private boolean isStopLocalPlayBack = false;
    private boolean isPauseLocalPlayBack = false;
    private boolean m_loaclPlayAudio = false;
    /**
     * Target tv_sec for a local seek, or -1 when no seek is pending; ThreadReadLocalStream reads
     * it and resets it to -1.
     */
    private int m_localSeekTime = -1;
    private boolean islocalSeek = false;
    /**
     * Local-playback audio payloads queued by ThreadReadLocalStream and consumed by
     * ThreadLocalPlayAudio.
     */
    private FIFOByProtocol m_localFifoAudio = new FIFOByProtocol();

    /**
     * Gives the key a free decoder slot, trying 16 candidates starting from the stored next slot
     * and wrapping with % 16. Example: next slot 14, slots 14 and 15 taken, 0 free: i reaches 16,
     * 16 % 16 = 0 is assigned and the next slot becomes 1. A key that already has a slot keeps it,
     * and when all 16 are taken the key gets none, so readStream drops its frames.
     */
    private synchronized void addLocation(String did, String channel) {
        String key = did + "_" + channel;
        if (!m_locationList.containsKey(key)) {
            int loc = m_locations.get("location");
            for (int i = loc; i < loc + 16; i++) {
                // containsValue scans every assigned slot, so each candidate is checked against
                // all keys currently holding one.
                if (!m_locationList.containsValue(i % 16)) {
                    m_locationList.put(key, i % 16);
                    // Can store 16 when slot 15 is taken; the next call reduces it with % 16, so
                    // the search then starts at 0.
                    m_locations.put("location", (i % 16) + 1);
                    return;
                }

            }
        }

    }

    /**
     * Frees the key's slot and stops its decoder. FIFODecode.close only ends the loop, and the
     * thread itself releases the H.265 decoder and its queue afterwards, so this returns before
     * the decoder is gone.
     */
    private synchronized void deleteLocation(String did, String channel) {
        String key = did + "_" + channel;
        if (m_locationList.containsKey(key)) {
            m_locationList.remove(key);
        }

        if (m_fifoMap.containsKey(key)) {
            m_fifoMap.get(key).close();
            m_fifoMap.remove(key);
        }
    }

    /**
     * Lazily creates the instance on first call and returns the same object afterwards.
     */
    public static P2PNewDevProtocol getInstance() {
        if (instance == null) {
            instance = new P2PNewDevProtocol();
        }
        return instance;
    }

    /**
     * Treats the string as milliseconds since the epoch and formats it in the device's default
     * time zone; a non-numeric string throws NumberFormatException from the Long constructor.
     * Example: "0" formats as "1970-01-01 00:00:00" when the zone is UTC.
     */
    public static String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);


        return res;
    }

    /**
     * 设备状态
     */
    public int checkStatus(String di) {
        if (!m_didMap.containsKey(di)) {
            int lastIndexOf = di.lastIndexOf(":");
            String ip = di.substring(6, lastIndexOf);
            String port = di.substring(lastIndexOf + 1);
            return Protocol_APIs.videoNetClientDeviceIsOnline(ip.getBytes(), Integer.parseInt(port), 10000);
        } else {
            ProtocolVO protocolVO = m_didMap.get(di);
            return Protocol_APIs.videoNetClientDeviceIsOnline(protocolVO.ip, protocolVO.port, 10000);
        }

    }

    /**
     * Both parameters are ignored. Resetting the handle to -1 makes readAudioStream stop queueing,
     * and clearing the queue stops ThreadPlayAudio from playing what is already buffered.
     */
    public void closeAudioStream(String mDeviceID, String mChannelNo) {
        audiohStream = -1;
        m_fifoAudio.removeAll();
    }

    /**
     * 关闭通道
     */
    public void closeVideoStream(final String mDeviceID, final String mChannelNo) {
        // Returns without a callback when the device or the channel's stream is unknown; otherwise
        // retCloseStream reports the outcome from a pool thread.
        if (!m_didMap.containsKey(mDeviceID)) {
            Log.e(TAG, "closeVideoStream: 设备还没有登录" + mDeviceID);
            return;
        }

        final ProtocolVO protocolVO = m_didMap.get(mDeviceID);
        final String key = mDeviceID + "_" + mChannelNo;
        if (!protocolVO.hStreams.containsKey(key)) {
            Log.e(TAG, "closeVideoStream: 设备还没有连接成功 " + key);
            return;
        }
        final int cur_hStream = protocolVO.hStreams.get(key);
        // Removing the handle mapping and the slot before disconnecting means frames that still
        // arrive for this handle are dropped in readStream, and the decoder thread is already told
        // to stop.
        m_hUserMap.remove(cur_hStream);
        deleteLocation(protocolVO.did, mChannelNo);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The hStreams entry is removed only when the disconnect returns 0, so after a
                // failure the key remains there while its slot and handle mapping are already
                // gone.
                if (Protocol_APIs.videoNetClientRealStreamDisconnect(cur_hStream) == 0) {
                    protocolVO.hStreams.remove(key);
                    DevicesManage.getInstance().mSettingListenerByProtocol.retCloseStream(mDeviceID, mChannelNo, "ok");
                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.retCloseStream(mDeviceID, mChannelNo, "failed");
                }


            }
        });
        // eMediaType is a plain HashMap, so every read and write in this class synchronizes on the
        // map object itself.
        synchronized (protocolVO.eMediaType) {
            protocolVO.eMediaType.remove(mChannelNo);
        }
    }

    /**
     * Ends the audio thread's loop. That thread then clears its queue and releases the AudioTrack;
     * deInit waits for it to finish.
     */
    public void deInit() {
        if (m_threadPlayAudio != null) {
            m_threadPlayAudio.stopPlay();
        }
        // init only starts a new audio thread when m_threadPlayAudio is null, so clearing the
        // reference here is what allows a later init to play audio again.
        m_playAudio = false;
        m_threadPlayAudio = null;

    }

    /**
     * 销毁音频播放设备
     */
    public synchronized void deinitAudioDev() {

        // synchronized together with initAudioDev, so a release cannot run in the middle of
        // creating the track.
        if (m_bInitAudio) {
            if (m_AudioTrack != null) {
                m_AudioTrack.stop();
                m_AudioTrack.release();
                m_AudioTrack = null;
            }
            m_bInitAudio = false;
        }
    }

    /**
     * Logout runs in the pool and the m_didMap entry is removed only if it returns 0; open streams
     * and decoders for the device are not touched here, and no callback reports the result.
     */
    public synchronized void disconnectDev(final String mDeviceID) {

        if (!m_didMap.containsKey(mDeviceID)) {
            Log.e(TAG, "disconnectDev: 设备还没有登录" + mDeviceID);
            return;
        }
        final ProtocolVO protocolVO = m_didMap.get(mDeviceID);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (Protocol_APIs.videoNetClientUserLogout(protocolVO.hUser) == 0) {
                    m_didMap.remove(mDeviceID);
                }
            }
        });

    }

    /**
     * Returns 0 once the device is known, even when no quality is stored; the value itself goes to
     * retGetDeviceQuality on the calling thread. The stored value is the media type last written
     * by openVideoStream (4) or setDeviceImageQuality (1 or 4).
     */
    public int getDeviceImageQuality(String mDeviceID, String mChannelNo) {
        if (!m_didMap.containsKey(mDeviceID)) {
            Log.e(TAG, "getDeviceImageQuality: 设备还没有登录" + mDeviceID);
            return -1;
        }

        ProtocolVO protocolVO = m_didMap.get(mDeviceID);
        Integer quality;
        synchronized (protocolVO.eMediaType) {
            quality = protocolVO.eMediaType.get(mChannelNo);
        }
        if (quality == null) {
            Log.e(TAG, "getDeviceImageQuality: 没有通道的画质" + mDeviceID + "  " + mChannelNo);
        } else {
            DevicesManage.getInstance().mSettingListenerByProtocol.retGetDeviceQuality(mDeviceID, mChannelNo, quality);
        }

        return 0;
    }

    /**
     * The first successful fetch is cached in the ProtocolVO, so later calls answer synchronously
     * from the cache. A fetch that returns null sends no callback and leaves the cache empty, so
     * the next call tries again.
     */
    public void getDeviceInfo(final String mDeviceID) {
        if (!m_didMap.containsKey(mDeviceID)) {
            Log.e(TAG, "getDeviceInfo: 设备还没有登录" + mDeviceID);
            return;
        }
        final ProtocolVO protocolVO = m_didMap.get(mDeviceID);
        if (protocolVO.deviceInfoVO == null) {
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoVO vo = Protocol_APIs.videoNetClientGetDeviceInfo(protocolVO.hUser);
                    if (vo != null) {
                        protocolVO.deviceInfoVO = vo;
                        DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceInfo(protocolVO.did, vo);
                    }
                }
            });
        } else {
            DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceInfo(protocolVO.did, protocolVO.deviceInfoVO);
        }

    }

    public int getLocalPlayTotolTime(String filePath) {
        FileInputStream fileInputStream = null;
        FileChannel fc = null;
        int total_time = -1;
        int media_length;
        int first_time_stamp = 0;
        int last_time_stamp = 0;
        try {
            fileInputStream = new FileInputStream(filePath);
            fc = fileInputStream.getChannel();
            long fileLength = fc.size();
            // Counts bytes consumed from the start, including the skipped 19, so the loop ends
            // once the headers and payloads seen add up to the channel's size.
            long fileReadLength = 19;
            fileInputStream.skip(19);
            byte[] head = new byte[28];
            RealMediaHeader realMediaHeader;
            while (fileReadLength < fileLength) {
                fileInputStream.read(head);
                realMediaHeader = Protocol_APIs.getLocalPlayHead(head);
                // A header that cannot be parsed or has a negative length ends the scan, and the
                // span is computed from the frames seen so far.
                if (realMediaHeader == null || realMediaHeader.media_length < 0) {
                    break;
                }
                media_length = realMediaHeader.media_length;
                fileInputStream.skip(media_length);
                fileReadLength = fileReadLength + 28 + media_length;
                if (first_time_stamp == 0 && realMediaHeader.frametype == 1) {
                    first_time_stamp = realMediaHeader.tv_sec;
                } else {
                    if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2) {
                        last_time_stamp = realMediaHeader.tv_sec;
                    }
                }
            }
            total_time = last_time_stamp - first_time_stamp;
        } catch (Exception e) {
            Log.e("getLocalPlayTotolTime", " " + e.toString());
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                    Log.e("getLocalPlayTotolTime", " fc is close ");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                    Log.e("getLocalPlayTotolTime", " fileInputStream is close " + filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return total_time;
    }

    /**
     * Returns 0 when the request is queued; the card count arrives through getNetcardInfo on the
     * listener, with 0 and "failed" when the native call does not return 0.
     */
    public synchronized int getNetcardInfo(final String did) {

        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "getNetcardInfo: 设备还没有登录" + did);
            return -1;
        }
        final ProtocolVO protocolVO = m_didMap.get(did);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int[] nNetCardNum = new int[1];
                if (Protocol_APIs.videoNetClientGetNetcardInfo(protocolVO.hUser, nNetCardNum) == 0) {
                    DevicesManage.getInstance().mSettingListenerByProtocol.getNetcardInfo(did, nNetCardNum[0], "ok");
                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.getNetcardInfo(did, 0, "failed");
                }
            }
        });
        return 0;
    }

    /**
     * Returns 0 when the request is queued; the NetcfcVO arrives through the listener, or null
     * with "failed" when the native call returns none.
     */
    public synchronized int getNetcfg(final String did) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "getNetcfg: 设备还没有登录" + did);
            return -1;
        }
        final ProtocolVO protocolVO = m_didMap.get(did);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                NetcfcVO vo = Protocol_APIs.videoNetClientGetNetcfg(protocolVO.hUser);
                if (vo != null) {
                    DevicesManage.getInstance().mSettingListenerByProtocol.getNetcfg(did, vo, "ok");
                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.getNetcfg(did, null, "failed");
                }
            }
        });
        return 0;
    }

    /**
     * dbType is ignored. The query covers the whole day, built as a four-digit year and two-digit
     * month and day followed by 000000 and 235959, and results are delivered through
     * retGetRecordinfoByDay once every page has been read.
     */
    public synchronized int getRecordInfoByDay(final String did, final String channel, String dbType, final String year, final String month, final String day) {

        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "getRecordInfoByDay: 设备还没有登录" + did);
            return -1;
        }
        final ProtocolVO protocolVO = m_didMap.get(did);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The channel number sent to the device is the index of the first '1' in the
                // channel string: "1" gives 0, "0010" gives 2, and a string without '1' gives -1.
                int ch = channel.indexOf("1");
                String p_qsdate = String.format(Locale.ENGLISH, "%04d%02d%02d000000", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
                String p_sddate = String.format(Locale.ENGLISH, "%04d%02d%02d235959", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
                int[] p_nDataNum = new int[1];
                if (Protocol_APIs.videoNetClientHistoryStreamQueryConnect(protocolVO.hUser, ch, 1, 1, p_qsdate.getBytes(), p_sddate.getBytes(), p_nDataNum) == 0) {
                    ArrayList<RecordListVO> list = new ArrayList<>();
                    ArrayList<RecordListVO> next;
                    // p_nDataNum[0] filled by the connect call is used as the query handle. Pages
                    // are read until one returns fewer than 128 records, so a day with exactly 128
                    // records takes a second, empty read.
                    do {
                        next = Protocol_APIs.videoNetClientHistoryStreamMultiTypeQueryNext(p_nDataNum[0]);
                        list.addAll(next);
                    } while (next.size() >= 128);
                    DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordinfoByDay(did, list, "ok", null);
                    // The query is closed only after the list was handed to the listener, and only
                    // on the success path.
                    Protocol_APIs.videoNetClientHistoryStreamQueryDisconnect(p_nDataNum[0]);

                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordinfoByDay(did, null, "failed", null);
                }
            }
        });

        return 0;
    }

    /**
     * dbType and channel are ignored; the device is asked which days of the month hold recordings,
     * and the number it fills in is passed to retGetRecordInfoByMonth, or -1 with "failed".
     */
    public synchronized int getRecordinfoByMonth(final String did, final String channel, String dbType, final String year, final String month) {

        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "getRecordinfoByMonth: 设备还没有登录" + did);
            return -1;
        }

        final ProtocolVO protocolVO = m_didMap.get(did);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Year and month are joined as given with no padding, so a month passed as "3"
                // stays one digit, unlike the zero-padded dates of the day query.
                String date = year + month;
                int[] dayNum = new int[1];
                if (Protocol_APIs.videoNetClientDataExistCheck(protocolVO.hUser, date.getBytes(), dayNum) == 0) {
                    DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordInfoByMonth(did, dayNum[0], "ok");
                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordInfoByMonth(did, -1, "failed");
                }
            }
        });

        return 0;
    }

    /**
     * Must run before any stream is opened: it binds the slot maps that addLocation, readStream
     * and FIFODecode dereference, registers the native callbacks, and starts the single audio
     * playback thread if none is running.
     */
    public void init() {
        m_locationList = P2PNewDev.getInstance().m_locationList;
        m_locations = P2PNewDev.getInstance().m_locations;
        Protocol_APIs.getInstance().initCallBack();

        if (m_threadPlayAudio == null) {
            m_playAudio = true;
            m_threadPlayAudio = new ThreadPlayAudio();
            m_threadPlayAudio.setName("ThreadPlayAudioByProtocol");
            m_threadPlayAudio.start();
        }

    }

    /**
     * 初始化音频播放设备
     *
     * @param channel 声道数
     * @param format  采样位数
     * @return 是否成功
     */
    public synchronized boolean initAudioDev(int sampleRate, int channel, int format) {
        // Returns false when a track already exists, so repeated calls from ThreadPlayAudio keep
        // the first configuration.
        if (m_bInitAudio) {
            return false;
        }

        int Channel;
        int Format;

        // channel 1 selects stereo and any other value mono; format 1 selects 16-bit PCM and any
        // other value 8-bit. ThreadPlayAudio passes (8000, 0, 1), which gives 8000 Hz mono 16-bit.
        if (channel == 1) {
            Channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        } else {
            Channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }

        if (format == 1) {
            Format = AudioFormat.ENCODING_PCM_16BIT;
        } else {
            Format = AudioFormat.ENCODING_PCM_8BIT;
        }

        // The track's buffer is exactly the platform minimum for these settings; an error code
        // from getMinBufferSize aborts before any track is created.
        int minBufSize = AudioTrack.getMinBufferSize(
                sampleRate, Channel, Format);
        if (minBufSize == AudioTrack.ERROR_BAD_VALUE || minBufSize == AudioTrack.ERROR) {
            return false;
        }
        final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
        final int MODE = AudioTrack.MODE_STREAM;
        try {
            m_AudioTrack = new AudioTrack(STREAM_TYPE, sampleRate,
                    Channel, Format, minBufSize, MODE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        m_AudioTrack.play();

        m_bInitAudio = true;

        return true;
    }

    /**
     * Returns 0 when no local playback thread exists, 1 while it plays and 2 while
     * setLocalpause(true) is in effect.
     */
    public int isLocalPlaying() {
        if (threadReadLocalStream == null) {
            return 0;
        } else if (!isPauseLocalPlayBack) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Only records the target tv_sec. ThreadReadLocalStream acts on it on its next loop pass by
     * rescanning the file from the start for a frame whose tv_sec matches exactly; when none
     * matches, playback ends.
     */
    public void localPlaySeekToTime(int time) {
        if (threadReadLocalStream == null) {
            Log.e("test_position", "没有开始回放");
            return;
        }
        m_localSeekTime = time;

    }

    /**
     * Does nothing for an unknown device. OpenAudioThread selects the channel's live stream handle
     * as the audio source once that handle exists, so this can be called before openVideoStream
     * has finished.
     */
    public void openAudioStream(String mDeviceID, String mChannelNo) {
        if (m_didMap.containsKey(mDeviceID)) {
            OpenAudioThread openAudioThread = new OpenAudioThread(mDeviceID, mChannelNo);
            DevicesManage.getInstance().cachedThreadPool.execute(openAudioThread);
        }
    }

    /**
     * Runs the connect synchronously on the caller's thread. mEncoderType is ignored and media
     * type 4 is always requested and recorded in eMediaType.
     */
    public void openVideoStream(final String mDeviceID, final String mChannelNo, String mEncoderType) {
        if (!m_didMap.containsKey(mDeviceID)) {
            Log.e(TAG, "openVideoStream: 设备还没有登录" + mDeviceID);
            return;
        }
        final ProtocolVO protocolVO = m_didMap.get(mDeviceID);
        // The slot is taken before connecting so the FIFODecode created by the first readStream
        // frame finds its slot without waiting.
        addLocation(protocolVO.did, mChannelNo);
        int[] lpStreamHandle = new int[1];
        int result = Protocol_APIs.videoNetClientRealStreamConnect(protocolVO.hUser, Integer.parseInt(mChannelNo), 1, 4, lpStreamHandle);

        String key = mDeviceID + "_" + mChannelNo;
        protocolVO.hStreams.put(key, lpStreamHandle[0]);
        LogUtilsCore.w("dev_", "key:" + key + ":value:" + lpStreamHandle[0]);
        synchronized (protocolVO.eMediaType) {
            protocolVO.eMediaType.put(mChannelNo, 4);
        }

        if (result == 0) {
            if (Protocol_APIs.videoNetClientStreamMediaCB(lpStreamHandle[0]) == 0) {
                // Control value 1 starts delivery; it is also the value playbackPause sends for
                // "false", while 2 is the value it sends to pause.
                Protocol_APIs.videoNetClientStreamMediaControl(lpStreamHandle[0], 1);
                // The handle is mapped to its key only after the callback registration succeeds,
                // so readStream drops any frames that arrive before this line.
                m_hUserMap.put(lpStreamHandle[0], key);
                DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(mDeviceID, mChannelNo, "ok");
            } else {
                DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(mDeviceID, mChannelNo, "failed");
            }
        } else {
            DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(mDeviceID, mChannelNo, "failed");
        }

    }

    /**
     * sessionId is the channel part of the key, matching playbackStart. The slot and decoder are
     * released even when no history stream exists, and the method returns 0 after the destroy call
     * whatever its result, with the outcome sent to retPlaybackClose.
     */
    public int playbackClose(String did, int sessionId) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "playbackClose: 设备还没有登录" + did);
            return -1;
        }

        ProtocolVO protocolVO = m_didMap.get(did);
        if (protocolVO.hHistory == -1) {
            Log.e(TAG, "playbackStart: 设备还没有开启历史流" + did);
            deleteLocation(protocolVO.did, String.valueOf(sessionId));
            return -2;
        }

        m_hUserMap.remove(protocolVO.hHistory);
        deleteLocation(protocolVO.did, String.valueOf(sessionId));
        if (Protocol_APIs.videoNetClientHistoryStreamDestroy(protocolVO.hHistory) == 0) {

            protocolVO.hHistory = -1;
            m_isPlaybackFlag = false;
            m_isPlaybackSeek = false;
            // m_isPlayControl is left true, so playback audio stays muted for the next history
            // stream until setPlayControl(false) is called.
            m_isPlayControl = true;

            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackClose(did, "ok");
        } else {
            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackClose(did, "failed");
        }

        return 0;
    }

    /**
     * Sends control 1 when bPause is exactly "false" and 2 for any other string. FIFODecode.run
     * also calls this through DevicesManage to throttle the device when its queue fills up.
     */
    public synchronized int playbackPause(final String mDeviceID, final String bPause) {
        if (!m_didMap.containsKey(mDeviceID)) {
            Log.e(TAG, "playbackPause: 设备还没有登录" + mDeviceID);
            return -1;
        }

        final ProtocolVO protocolVO = m_didMap.get(mDeviceID);
        if (protocolVO.hHistory == -1) {
            Log.e(TAG, "playbackPause: 设备还没有开启历史流" + mDeviceID);
            return -2;
        }
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int controlType = 1;

                if (bPause.equals("false")) {
                    controlType = 1;
                } else {
                    controlType = 2;
                }
                Protocol_APIs.videoNetClientStreamMediaControl(protocolVO.hHistory, controlType);
            }
        });

        return 0;
    }

    /**
     * time must have the shape yyyyMMdd HH:mm:ss: digits 0-3 year, 4-5 month, 6-7 day, 9-10 hour,
     * 12-13 minute and 15 to the end second, with the separators at 8, 11 and 14 skipped. A
     * shorter string throws inside the pool task, so no callback is sent.
     */
    public synchronized int playbackSeek(final String did, final String time) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "playbackSeek: 设备还没有登录" + did);
            return -1;
        }

        final ProtocolVO protocolVO = m_didMap.get(did);
        if (protocolVO.hHistory == -1) {
            Log.e(TAG, "playbackSeek: 设备还没有开启历史流" + did);
            return -2;
        }
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int year = Integer.parseInt(time.substring(0, 4));
                int month = Integer.parseInt(time.substring(4, 6));
                int day = Integer.parseInt(time.substring(6, 8));
                int hour = Integer.parseInt(time.substring(9, 11));
                int minute = Integer.parseInt(time.substring(12, 14));
                int second = Integer.parseInt(time.substring(15));
                if (Protocol_APIs.videoNetClientHistoryStreamPosition(protocolVO.hHistory, 2, year, month, day, hour, minute, second) == 0) {
                    // Setting m_isPlaybackSeek makes the running FIFODecode flush frames queued
                    // from before the new position.
                    m_isPlaybackFlag = true;
                    m_isPlaybackSeek = true;
                    DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackSeek(did, "ok");
                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackSeek(did, "failed");
                }

            }
        });


        return 0;
    }

    /**
     * session_id and mode are ignored. sessionId is both the channel passed to the native create
     * call and the channel part of the key, and filetype is passed through. Returns 0 right after
     * queueing, and the result comes through retPlaybackStart.
     */
    public int playbackStart(final String did, String session_id, String mode, final String startTime, final String endTime, final int sessionId, final int filetype) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "playbackStart: 设备还没有登录" + did);
            return -1;
        }

        final ProtocolVO protocolVO = m_didMap.get(did);

        final String key = did + "_" + sessionId;
        // The slot is taken before the stream exists so the decoder created for the first history
        // frame can start immediately.
        addLocation(protocolVO.did, String.valueOf(sessionId));

        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // startTime and endTime share playbackSeek's yyyyMMdd HH:mm:ss layout.
                int sTimeOfYear = Integer.parseInt(startTime.substring(0, 4));
                int sTimeOfMonth = Integer.parseInt(startTime.substring(4, 6));
                int sTimeOfDay = Integer.parseInt(startTime.substring(6, 8));


                int sTimeOfHour = Integer.parseInt(startTime.substring(9, 11));
                int sTimeOfMin = Integer.parseInt(startTime.substring(12, 14));
                int sTimeOfSec = Integer.parseInt(startTime.substring(15));
                int eTimeOfYear = Integer.parseInt(endTime.substring(0, 4));
                int eTimeOfMonth = Integer.parseInt(endTime.substring(4, 6));
                int eTimeOfDay = Integer.parseInt(endTime.substring(6, 8));
                int eTimeOfHour = Integer.parseInt(endTime.substring(9, 11));
                int eTimeOfMin = Integer.parseInt(endTime.substring(12, 14));
                int eTimeOfSec = Integer.parseInt(endTime.substring(15));
                int[] hHistory = new int[1];
                // The stream always opens at 00:00:00 on the start day; a start time of day is
                // reached with a separate seek once the stream is running.
                if (Protocol_APIs.videoNetClientHistoryStreamMultiTypeCreate(hHistory, protocolVO.hUser,
                        sessionId, sTimeOfYear, sTimeOfMonth, sTimeOfDay, 0, 0, 0, eTimeOfYear,
                        eTimeOfMonth, eTimeOfDay, eTimeOfHour, eTimeOfMin, eTimeOfSec, filetype) == 0) {
                    // Stored before the callback registration so playbackClose can destroy the
                    // stream even when that registration fails.
                    protocolVO.hHistory = hHistory[0];
                    if (Protocol_APIs.videoNetClientHistoryStreamCB(hHistory[0]) == 0) {

                        m_isPlaybackFlag = true;
                        m_isPlayControl = true;

                        Protocol_APIs.videoNetClientStreamMediaControl(hHistory[0], 1);
                        m_hUserMap.put(hHistory[0], key);
                        DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "ok");

                        // A start at exactly midnight needs no seek because the stream already
                        // opens there.
                        if (sTimeOfHour != 0 || sTimeOfMin != 0 || sTimeOfSec != 0) {
                            playbackSeek(did, startTime);
                        }
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "failed");
                    }

                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "failed");
                }

            }
        });


        return 0;
    }

    /**
     * Returns -2 while a move is running, -1 for an unknown device and otherwise 0 before the move
     * is sent. Each move is a start command, a sleep of lasttime milliseconds and a stop command
     * on the same code, all on a pool thread.
     */
    public synchronized int ptzNormal(final String mDeviceID, final String channel, final String cmd, final String lens, final String lasttime) {

        // One move at a time: isPtzControl is held from the call until the worker ends the move,
        // and calls made meanwhile get -2.
        if (isPtzControl) {
            return -2;
        }

        if (!m_didMap.containsKey(mDeviceID)) {
            Log.e(TAG, "ptzNormal: 设备还没有登录" + mDeviceID);
            return -1;
        }

        final ProtocolVO protocolVO = m_didMap.get(mDeviceID);

        isPtzControl = true;
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                isPtzControl = true;

                // Unrecognised cmd strings keep this initial value, so they move the same way as
                // "up"; the mapping is up 21, down 22, left 23, right 24, zoomin 11, zoomout 12,
                // focus_near 13, focus_far 14.
                int realOp = 21;

                if (cmd.equals("up")) {
                    realOp = 21;
                } else if (cmd.equals("down")) {
                    realOp = 22;
                } else if (cmd.equals("left")) {
                    realOp = 23;
                } else if (cmd.equals("right")) {
                    realOp = 24;
                } else if (cmd.equals("zoomin")) {
                    realOp = 11;
                } else if (cmd.equals("zoomout")) {
                    realOp = 12;
                } else if (cmd.equals("focus_near")) {
                    realOp = 13;
                } else if (cmd.equals("focus_far")) {
                    realOp = 14;
                }

                // The fourth argument is 1 to start the move and 0 to stop it; lens is passed
                // through unchanged as the last argument.
                Protocol_APIs.videoNetClientPTZControl(protocolVO.hUser, Integer.parseInt(channel), realOp, 1, Integer.parseInt(lens));
                try {
                    Thread.sleep(Long.parseLong(lasttime));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Protocol_APIs.videoNetClientPTZControl(protocolVO.hUser, Integer.parseInt(channel), realOp, 0, Integer.parseInt(lens));

                isPtzControl = false;

            }
        });

        return 0;
    }

    /**
     * 音频数据入队  ---> 播放
     *
     * @param bufferStream     音频数据
     * @param buferStreamTotal 音频总长度
     * @param m_hStream        对应通道码流句柄
     */
    public void readAudioStream(byte[] bufferStream, int buferStreamTotal, int m_hStream) {

        // During playback, audio is dropped while m_isPlayControl is true; in live mode it is
        // dropped while m_isPlayAudioControl is true. Example: live view with m_isPlayAudioControl
        // false and a matching audiohStream queues the buffer; the same call during playback with
        // m_isPlayControl true is dropped.
        if (m_isPlaybackFlag && m_isPlayControl) {
            return;
        }

        if (!m_isPlaybackFlag && m_isPlayAudioControl) {
            return;
        }

        // Only the handle chosen by OpenAudioThread or setPlayControl is queued, so audio from
        // other channels is ignored.
        if (m_hStream == this.audiohStream) {
            m_fifoAudio.addLast(bufferStream, buferStreamTotal);
        }

    }


    /**
     * 视频数据处理   ----> 解码
     *
     * @param bufferStream     视频数据
     * @param buferStreamTotal 视频总长度（含28字节帧头）
     * @param tvSec            时间戳
     * @param tvMsec           时间戳
     * @param reserve          逻辑通道号
     * @param reserveMain      主逻辑通道号
     * @param reserveExt       预留的扩展字段
     * @param m_hStream        对应通道码流句柄
     * @param codeType         编码类型 -- 目前只支持 0 H264 ， 4 H265
     */
    public void readStream(byte[] bufferStream, int buferStreamTotal, int tvSec, int tvMsec, int
            reserve, int reserveMain, int reserveExt, final int m_hStream, int
                                   codeType) {

        // Frames are routed by handle to their key, then dropped when the key has no slot, which
        // happens after a close or when all 16 slots are taken.
        String key = m_hUserMap.get(m_hStream);

        if (key == null) {
            Log.e(TAG, "readStream m_hUserMap.get(hStream) = null hStream =" + m_hStream);
            return;
        }

        if (!m_locationList.containsKey(key)) {
            Log.e(TAG, "readStream m_locationList.containsKey(key) = null key =" + key);
            return;
        }

        RealMediaHeader realMediaHeader;

        int codecId = 0;
        // codeType 0 is tagged 78, which FIFODecode decodes with FfmpegIF, and codeType 4 is
        // tagged 80 for the HWH265 decoder; the header's media length excludes the 28-byte frame
        // header counted in buferStreamTotal.
        if (codeType == 0) {
            codecId = 78;
            realMediaHeader = new RealMediaHeader(tvSec, tvMsec, reserve, codecId, reserveMain,
                    reserveExt, buferStreamTotal - 28);
        } else if (codeType == 4) {
            codecId = 80;

            realMediaHeader = new RealMediaHeader(tvSec, tvMsec, reserve, codecId, reserveMain,
                    reserveExt, buferStreamTotal - 28);
        } else {
            Log.e(TAG, "readStream 无法解码的类型: " + codeType);
            return;
        }

        // The first frame for a key creates its decoder. The device id is everything before the
        // last underscore of the key, reserve becomes the channel reported to listeners, and the
        // queue holds 300 frames in playback or 60 live.
        FIFODecode fifoDecode = m_fifoMap.get(key);
        if (fifoDecode == null) {
            String did = key.substring(0, key.lastIndexOf("_"));
            if (m_isPlaybackFlag) {
                fifoDecode = new FIFODecode(key, did, reserve, 300);
            } else {
                fifoDecode = new FIFODecode(key, did, reserve, 60);
            }
            m_fifoMap.put(key, fifoDecode);
            fifoDecode.start();
        }

        // The node keeps the whole buffer with a length that excludes the 28 header bytes; the
        // parsed header travels alongside it.
        fifoDecode.m_fifoVideo.addLast(new VideoNodeByProtocol(realMediaHeader, bufferStream, buferStreamTotal - 28));
    }

    public void readTalkAudioStream(byte[] bufferStream, int buferStreamTotal, int
            lpAVFrameHandle) {

        // Talk-back audio from the device is queued only while no stream audio is selected and
        // speak("start") is in effect, so it plays through the same ThreadPlayAudio.
        if (-1 == audiohStream && isSendAudio) {
            m_fifoAudio.addLast(bufferStream, buferStreamTotal);
        }

    }

    /**
     * Keeps one listener per "did_channel" key. An existing listener is replaced only when av is
     * not registered under any key, since containsValue searches the whole map. Registering under
     * "did_10000" receives every channel of the device, because FIFODecode.updateAllDate also
     * notifies that key.
     */
    public void regAVListener(String did, int channel, IAVListener av) {
        ProtocolVO protocolVO = m_didMap.get(did);
        if (protocolVO == null) {
            return;
        }
        String key = did + "_" + channel;
        Map<String, IAVListener> map = protocolVO.avListeners;
        if (!map.containsKey(key)) {
            map.put(key, av);
        } else {
            if (!map.containsValue(av)) {
                map.put(key, av);
            }
        }

    }

    /**
     * Same replacement rule as regAVListener, applied to the local-playback map; a key containing
     * "did_10000" receives frames from every local playback of that device.
     */
    public void regAVListenerPlayBack(String did, int channel, IAVListener av) {
        String key = did + "_" + channel;
        Map<String, IAVListener> map = this.m_avListeners;
        if (!map.containsKey(key)) {
            map.put(key, av);
        } else {
            if (!map.containsValue(av)) {
                map.put(key, av);
            }
        }

    }

    /**
     * Fire and forget: iframe is passed unchanged to the native call, the result is discarded and
     * no callback is made.
     */
    public int remoteForceIFrame(String did, final int iframe) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "remoteForceIFrame: 设备还没有登录" + did);
            return -1;
        }

        final ProtocolVO protocolVO = m_didMap.get(did);

        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Protocol_APIs.videoNetClientForceIFrame(protocolVO.hUser, iframe);
            }
        });

        return 0;
    }

    /**
     * Returns -1 for an unknown device, -2 when the channel has no open stream and 0 once the
     * change is queued. The change is made by disconnecting and reconnecting the stream, and
     * retSetDeviceQuality reports whether the disconnect succeeded.
     */
    public int setDeviceImageQuality(final String mDeviceID, final String mChannelNo, final int mEncoderType) {

        if (!m_didMap.containsKey(mDeviceID)) {
            Log.e(TAG, "setDeviceImageQuality: 设备还没有登录" + mDeviceID);
            return -1;
        }

        final ProtocolVO protocolVO = m_didMap.get(mDeviceID);
        final String key = mDeviceID + "_" + mChannelNo;
        if (!protocolVO.hStreams.containsKey(key)) {
            Log.e(TAG, "setDeviceImageQuality: 设备没有开流" + mDeviceID);
            return -2;
        }

        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // The new handle is mapped to the same key, so the existing decoder slot and
                // FIFODecode thread keep running across the reconnect and simply receive frames
                // from the new stream.
                int streamId = protocolVO.hStreams.get(key);
                if (Protocol_APIs.videoNetClientRealStreamDisconnect(streamId) == 0) {
                    protocolVO.hStreams.remove(key);
                    int mediaType = 4;
                    // Encoder type 6 selects media type 1 and every other value selects 4; the
                    // chosen value is also recorded in eMediaType.
                    if (mEncoderType == 6) {
                        mediaType = 1;
                    } else {
                        mediaType = 4;
                    }
                    int[] hStream = new int[1];

                    Protocol_APIs.videoNetClientRealStreamConnect(protocolVO.hUser, Integer.parseInt(mChannelNo), 1, mediaType, hStream);
                    protocolVO.hStreams.put(key, hStream[0]);
                    synchronized (protocolVO.eMediaType) {
                        protocolVO.eMediaType.put(mChannelNo, mediaType);
                    }

                    Protocol_APIs.videoNetClientStreamMediaCB(hStream[0]);
                    Protocol_APIs.videoNetClientStreamMediaControl(hStream[0], 1);
                    m_hUserMap.put(hStream[0], key);

                    DevicesManage.getInstance().mSettingListenerByProtocol.retSetDeviceQuality(mDeviceID, mChannelNo, "ok");
                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.retSetDeviceQuality(mDeviceID, mChannelNo, "failed");
                }
            }
        });


        return 0;
    }

    /**
     * Turning audio off also drops queued local audio; ThreadReadLocalStream checks this flag per
     * frame to decide whether frametype 8 payloads are queued.
     */
    public void setLocalPlayAudio(boolean localPlayAudio) {
        m_loaclPlayAudio = localPlayAudio;
        if (!localPlayAudio) {
            m_localFifoAudio.removeAll();
        }
    }

    /**
     * true mutes playback audio and drops anything queued; false selects the device's history
     * handle as the audio source so readAudioStream queues playback audio. An unknown device
     * leaves the audio handle unchanged.
     */
    public void setPlayControl(String mDeviceID, String mChannelNo, boolean isControl) {
        this.m_isPlayControl = isControl;

        if (isControl) {
            audiohStream = -1;
            m_fifoAudio.removeAll();
        } else {
            if (m_didMap.containsKey(mDeviceID)) {
                audiohStream = m_didMap.get(mDeviceID).hHistory;
            }
        }

    }

    /**
     * While the flag is true, ThreadReadLocalStream keeps discarding queued video and audio and
     * reads nothing; it acts on a pending localPlaySeekToTime target only after the flag is false
     * again.
     */
    public void setlocalPlaySeek(boolean isLocalPlaySeek) {
        if (threadReadLocalStream == null) {
            Log.e("setlocalPlaySeek", "没有开始回放");
            return;
        }
        islocalSeek = isLocalPlaySeek;
    }

    /**
     * Set by speak; ThreadSendAudio sends microphone audio only while it is true, and
     * readTalkAudioStream queues device audio only while it is true.
     */
    private boolean isSendAudio = false;

    /**
     * Status strings other than "start" and "stop" leave the flag unchanged; both still return 0
     * for a known device.
     */
    public synchronized int speak(String mDeviceID, String status) {

        if (!m_didMap.containsKey(mDeviceID)) {
            Log.e("test_talk", "speak: 设备还没有登录" + mDeviceID);
            return -1;
        }


        if ("start".equals(status)) {
            isSendAudio = true;
        } else if ("stop".equals(status)) {
            isSendAudio = false;
        }

        return 0;
    }

    /**
     * Ignored while a playback is already running. All local playback flags and the local audio
     * queue are reset so state from a previous file does not carry over, and mDeviceID only names
     * the listener keys, with channel 0 giving "did_0".
     */
    public void startLocalPalyBack(final String mDeviceID, String filePath) {
        if (threadReadLocalStream == null) {
            isStopLocalPlayBack = false;
            isPauseLocalPlayBack = false;
            m_loaclPlayAudio = false;
            m_localSeekTime = -1;
            islocalSeek = false;
            m_localFifoAudio.removeAll();
            threadReadLocalStream = new ThreadReadLocalStream(mDeviceID, filePath);
            threadReadLocalStream.start();
        }

    }

    /**
     * Requires a live stream for the channel to be mapped in m_hUserMap. When a history stream
     * exists its handle is recorded instead of the live one; the recording itself is driven by the
     * fields set on Protocol_APIs.
     */
    public void startRecord(String mDeviceID, int channel, String filePath) {

        if (!m_didMap.containsKey(mDeviceID)) {
            Log.e(TAG, "startRecord: 设备还没有登录" + mDeviceID);
            return;
        }

        final ProtocolVO protocolVO = m_didMap.get(mDeviceID);
        final String key = mDeviceID + "_" + channel;

        if (!m_hUserMap.containsValue(key)) {
            Log.e(TAG, "startRecord: 设备没有开流" + mDeviceID);
            return;
        }

        if (protocolVO.hHistory == -1) {
            Protocol_APIs.getInstance().recordhStream = protocolVO.hStreams.get(key);
            Protocol_APIs.getInstance().recordFileName = filePath;
            Protocol_APIs.getInstance().isRecording = true;
        } else {
            Protocol_APIs.getInstance().recordhStream = protocolVO.hHistory;
            Protocol_APIs.getInstance().recordFileName = filePath;
            Protocol_APIs.getInstance().isRecording = true;
        }

    }

    /**
     * Returns 0 as soon as the connect is queued. On success the voice handle is stored, audio
     * delivery is started and ThreadSendAudio is launched with the device id embedded in its
     * thread name, which is how that thread finds the ProtocolVO.
     */
    public synchronized int startTalk(String did) {
        if (!m_didMap.containsKey(did)) {
            Log.e("test_talk", "startTalk: 设备还没有登录" + did);
            return -1;
        }

        final ProtocolVO protocolVO = m_didMap.get(did);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int[] hVoice = new int[1];
                if (Protocol_APIs.videoNetClientVoiceStreamConnect(hVoice, protocolVO.hUser) == 0) {
                    protocolVO.hTalk = hVoice[0];
                    Protocol_APIs.videoNetClientVoiceStreamCB(hVoice[0]);
                    Protocol_APIs.videoNetClientStreamMediaControl(hVoice[0], 1);


                    // m_sendAudio must be true before start, because ThreadSendAudio's loop runs
                    // only while it is set.
                    m_sendAudio = true;
                    m_threadSendAudio = new ThreadSendAudio();
                    m_threadSendAudio.setName("ThreadSendAudio_" + did);
                    m_threadSendAudio.start();

                }
            }
        });


        return 0;
    }

    /**
     * Clearing m_sendAudio ends ThreadSendAudio's loop, which then releases the microphone; the
     * voice stream is stopped with control 2, disconnected and its handle reset to -1 on a pool
     * thread.
     */
    public synchronized int stopTalk(String did) {
        if (!m_didMap.containsKey(did)) {
            Log.e(TAG, "stopTalk: 设备还没有登录" + did);
            return -1;
        }
        m_sendAudio = false;

        final ProtocolVO protocolVO = m_didMap.get(did);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Protocol_APIs.videoNetClientStreamMediaControl(protocolVO.hTalk, 2);
                Protocol_APIs.videoNetClientVoiceStreamDisconnect(protocolVO.hTalk);
                protocolVO.hTalk = -1;

            }
        });


        return 0;
    }


    /**
     * Removes the key's listener only when av is registered under some key of the map, not
     * necessarily this one, because containsValue searches every entry.
     */
    public void unregAVListener(String did, int channel, IAVListener av) {
        ProtocolVO protocolVO = m_didMap.get(did);
        if (protocolVO == null) {
            return;
        }
        String key = did + "_" + channel;
        Map<String, IAVListener> map = protocolVO.avListeners;

        if (map.containsKey(key)) {
            if (map.containsValue(av)) {
                map.remove(key);
            }
        }

    }

    /**
     * Same removal rule as unregAVListener, applied to the local-playback listener map.
     */
    public void unregAVListenerPlayBack(String did, int channel, IAVListener av) {
        String key = did + "_" + channel;
        Map<String, IAVListener> map = this.m_avListeners;

        if (map.containsKey(key)) {
            if (map.containsValue(av)) {
                map.remove(key);
            }
        }

    }

    /**
     * Returns -1 on every path; the outcome arrives through retAuth. A logged-in device gets 0 and
     * "ok" immediately on the caller's thread, and a login already in progress is only logged,
     * with no callback.
     */
    public int verification(final String did, final String username, final String password) {
        if (!m_didMap.containsKey(did)) {
            int val;
            if (!m_didMapVerification.containsKey(did)) {
                val = 0;
                m_didMapVerification.put(did, val);

                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {

                        // Same address parsing as checkStatus: six characters skipped, IP up to
                        // the last colon, port after it.
                        int lastIndexOf = did.lastIndexOf(":");
                        final String ip = did.substring(6, lastIndexOf);
                        String port = did.substring(lastIndexOf + 1);

                        int[] lpUserHandle = new int[1];
                        int result = Protocol_APIs.transmitUserLoginInfo(ip, Integer.parseInt(port), username, password, lpUserHandle);
                        if (result == 0) {
                            ProtocolVO protocolVO = new ProtocolVO();
                            protocolVO.did = did;
                            protocolVO.ip = ip.getBytes();
                            protocolVO.port = Integer.parseInt(port);
                            protocolVO.hUser = lpUserHandle[0];
                            protocolVO.userName = username;
                            protocolVO.password = password;

                            m_didMap.put(did, protocolVO);

                            DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, result, "ok");
                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, result, "failed");
                        }

                        // The in-progress mark is cleared after both outcomes, so a failed login
                        // can be retried.
                        m_didMapVerification.remove(did);
                    }
                });
            } else {
                Log.e(TAG, "verification:  did=" + did + "正在验证");
            }

        } else {
            DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, 0, "ok");
        }

        return -1;
    }

    /**
     * Always reports "no" without contacting the device.
     */
    public void getDeviceCap(String mDeviceID) {
        DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceCap(mDeviceID, "no");
    }

    public void setLocalpause(boolean isPause) {
        this.isPauseLocalPlayBack = isPause;
    }

    public void setMp4ConvertOverListener(OnMp4ConvertOver listener) {
        this.mp4ConvertOverListener = listener;
    }

    /**
     * Only raises the flag; ThreadReadLocalStream notices it on its next loop pass, closes the
     * file and stops its decode and audio threads.
     */
    public void stopLocalPalyBack() {
        isStopLocalPlayBack = true;
    }

    /**
     * Only sets the stop flag on Protocol_APIs, which owns the recording.
     */
    public void stopRecord() {
        Protocol_APIs.getInstance().isStopRecording = true;
    }

    /**
     * Runs in the pool and polls every 500 ms, with no limit, until the channel's live stream
     * handle appears, then selects it as the audio source read by readAudioStream.
     */
    public class OpenAudioThread implements Runnable {

        private String did;
        private String channel;

        public OpenAudioThread(String did, String channel) {
            this.did = did;
            this.channel = channel;
        }

        @Override
        public void run() {
            String key = did + "_" + channel;
            ProtocolVO protocolVO;
            if (m_didMap.get(did) != null) {
                LogUtilsCore.w("dev_", did + " is going to play audio");
                protocolVO = m_didMap.get(did);
                while (protocolVO.hStreams.get(key) == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                audiohStream = protocolVO.hStreams.get(key);
            }
        }

    }

    /**
     * Loop condition for ThreadSendAudio, set by startTalk and cleared by stopTalk.
     */
    private boolean m_sendAudio = false;
    private ThreadSendAudio m_threadSendAudio = null;

    /**
     * Decodes one key's queued frames on its own thread, paces them to their timestamps and hands
     * each YUV frame to the key's listener. The decoder slot is taken from m_locationList once run
     * starts, and the thread releases the H.265 decoder and its queue itself after close.
     */
    @SuppressLint("NewApi")
    public class FIFODecode extends Thread {
        private static final int fps = 0;
        private static final byte position = 0;
        private final String key;
        public boolean isRunning = false;
        private IAVListener listener;
        private int nFrameSize;
        private int frametype;
        private long time;
        private int tv_sec;
        private int tv_msec;
        private ConcurrentHashMap<String, IAVListener> avListeners;
        private long m_curTimeMillis, m_lastTimeMillis;
        private int m_width = 0, m_height = 0;
        private long m_dataSizes;
        private int[] arrDataSize = new int[4];
        private byte[] out_datas = new byte[0];
        private int out_datasSize;
        private boolean isDecodeFail = false;
        private long m_beginTick = 0;    //开始时间
        private long m_endTick = 0;        //结束时间
        private int nTimeUsed;
        private int m_nReSleepTime = 0;
        private int m_nRemainTime = 0;
        private int m_nSleepTime = 0;
        private long m_lLastFrameTime = 0;
        private int m_nLastFrameNo = 0;
        private int[] dataSize = new int[2];
        private long CurrentFramenTime = 0;
        private int retH265;
        private int nFrameSizeH265;
        private int retH264 = -1;
        private Integer nsps_buf_offset = new Integer(0);
        private Integer sps_len = new Integer(0);
        private Integer codecType = new Integer(0);
        private String m_stringLocation;
        /**
         * Decoder slot from m_locationList; it indexes the ConstantsCore decoder tables and, as a
         * string, names the FfmpegIF channel.
         */
        private int m_location;
        private int[] spsTmpByte = new int[3];
        private String m_default_one;
        private FIFOVideoByProtocol m_fifoVideo;
        private String did;
        private int channel;
        private int codeRate = 0;
        private int decodeCount = 0;

        /**
         * open runs in the constructor, so the loop in run is armed before start is called;
         * maxCount bounds the queue.
         */
        public FIFODecode(String key, String did, int channel, int maxCount) {
            m_fifoVideo = new FIFOVideoByProtocol(maxCount);
            this.key = new String(key);
            this.did = new String(did);
            this.channel = channel;
            open();
        }


        /**
         * Only the H.265 decoder is released here; the table entry is reset to -1 only when delete
         * returns 0.
         */
        private void ReleaseDecode() {
            if (m_location < 0) {
                Log.e("ReleaseDecode", " key=" + key + " m_location=" + m_location);
                return;
            }
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
                int ret = HWH265_APIs.delete(m_location);
                if (ret == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                    Log.e(TAG, "销毁H265解码器：" + key + "  " + m_location);
                }
            }

        }

        /**
         * Updates the throughput figure, then decodes one frame with the decoder for its codec
         * tag, sleeps to keep frame spacing, and delivers the YUV frame to listeners.
         */
        @SuppressWarnings("deprecation")
        private void doVideoData(RealMediaHeader realMediaHeader, byte[] audioBuf, int nBufSize) {

            tv_sec = realMediaHeader.tv_sec;

            tv_msec = realMediaHeader.tv_msec;
            // tv_msec is divided by 1000 before being added, so tv_sec 10 with tv_msec 40000 gives
            // 10040 ms.
            CurrentFramenTime = (long) tv_sec * 1000 + (long) tv_msec / 1000;
            m_curTimeMillis = System.currentTimeMillis();
            // codeRate is KB/s over a window of at least one second. Example: 512000 bytes
            // gathered over 1000 ms gives 512000 * 1000 / 1024 / 1000 = 500. The frame that closes
            // a window is not added to the next one.
            time = m_curTimeMillis - m_lastTimeMillis;
            if (time >= 1000) {
                codeRate = (int) (m_dataSizes * 1000 / 1024 / time);
                m_dataSizes = 0;
                m_lastTimeMillis = m_curTimeMillis;
            } else {
                m_dataSizes += nBufSize;
            }

            frametype = realMediaHeader.frametype;
            switch (realMediaHeader.codec_id) {
                case 80:
                    if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1 && frametype != 1) {
                        Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frametype);
                        break;
                    }

                    if (isDecodeFail && frametype != 1) {
                        break;
                    }
                    isDecodeFail = false;

                    if (frametype == 1) {
                        HWH265_GetWidth_APIs.getSpsInfoFromFrame(audioBuf, nBufSize, spsTmpByte, 80);
                        nsps_buf_offset = spsTmpByte[0];
                        sps_len = spsTmpByte[1];
                        codecType = spsTmpByte[2];

                        Arrays.fill(dataSize, 0);
                        HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(audioBuf, sps_len, dataSize, nsps_buf_offset);
                        if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                            m_width = dataSize[0];
                            m_height = dataSize[1];
                        } else {
                            if (dataSize[0] != m_width || dataSize[1] != m_height) {
                                int ceshiRet = HWH265_APIs.delete(m_location);
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                                m_width = dataSize[0];
                                m_height = dataSize[1];
                            }

                        }
                        if (m_lLastFrameTime == 0)
                            m_beginTick = System.currentTimeMillis();
                    }

                    nFrameSizeH265 = realMediaHeader.media_length;

                    while (nFrameSizeH265 > 0) {
                        try {
                            if (m_width <= 0 || m_height <= 0) {
                                return;
                            }
                            // The output buffer holds one and a half bytes per pixel and is
                            // reallocated only when the size changes; 1920x1080 gives 3110400
                            // bytes.
                            out_datasSize = m_width * m_height * 3 / 2;
                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }
                            retH265 = HWH265_APIs.decodeAU(m_location, audioBuf, nFrameSizeH265, out_datas, out_datasSize, arrDataSize);

                            if (retH265 <= 0) {
                                nFrameSizeH265 = 0;
                                Log.e("test_decode", "retH265 no decode data");

                                isDecodeFail = true;
                                return;
                            }

                            if (arrDataSize[0] > 0 && (m_width != arrDataSize[0] || m_height != arrDataSize[1])) {
                                Log.e(TAG, "bmp width and height,change=" + arrDataSize[2]);
                                return;
                            }

                            m_endTick = System.currentTimeMillis();

                            // m_nSleepTime is the timestamp gap to the previous frame, forced to
                            // 40 ms on the first frame, for gaps of zero or less and for gaps over
                            // 1000 ms. A break in frame numbering sets it to 0 and clears the
                            // carried overrun so the frame shows at once.
                            if (m_lLastFrameTime != 0) {
                                m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
                                if (m_nSleepTime <= 0) {
                                    m_nSleepTime = 40;
                                }
                            }
                            if (m_lLastFrameTime == 0 || m_nSleepTime > 1000)
                                m_nSleepTime = 40;

                            if (realMediaHeader.getFrameno() != m_nLastFrameNo + 1) {
                                m_nSleepTime = 0;
                                m_nRemainTime = 0;
                            }

                            m_nLastFrameNo = realMediaHeader.getFrameno();
                            m_lLastFrameTime = CurrentFramenTime;
                            // nTimeUsed is the wall time since the previous frame minus the sleep
                            // already taken, capped by mapping anything over 1000 ms to 40.
                            nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
                            if (nTimeUsed > 1000) {
                                nTimeUsed = 40;
                            }

                            m_beginTick = System.currentTimeMillis();

                            // Live mode sleeps only when 5 or fewer frames are queued, so a
                            // backlog is drained without delay. Example: gap 40, used 15, no
                            // overrun: sleep 25. Used 55 instead: no sleep and an overrun of 15
                            // carried to the next frame.
                            if (!m_isPlaybackFlag) {
                                if (m_fifoVideo.getSize() <= 5) {
                                    if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                        m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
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
                                // Playback always paces; an overrun above 1000 ms is discarded so
                                // a long stall does not make later frames skip their waits.
                                if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                    m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                    Thread.sleep(m_nReSleepTime);
                                    m_nRemainTime = 0;
                                } else {
                                    m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                    m_nReSleepTime = 0;
                                    if (m_nRemainTime > 1000) {
                                        m_nRemainTime = 0;
                                    }
                                }
                            }

                            updateAllDate(did, channel, audioBuf, nFrameSizeH265,
                                    frametype, m_width, m_height, 0,
                                    80, tv_sec, (byte) 0, codeRate, out_datas);

                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }

                        // Setting the size to 0 ends the loop, so each call decodes exactly one
                        // access unit.
                        nFrameSizeH265 = 0;//=0代表一帧解码完成
                    }

                    break;
                case 78:
                    if (isDecodeFail && frametype != 1) {
                        break;
                    }

                    isDecodeFail = false;
                    if ((nFrameSize = realMediaHeader.media_length) > 0) {
                        try {
                            if (frametype == 1) {
                                int ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(audioBuf, nBufSize, spsTmpByte, 78);
                                nsps_buf_offset = spsTmpByte[0];
                                sps_len = spsTmpByte[1];
                                codecType = spsTmpByte[2];
                                if (ret >= 0) {
                                    Arrays.fill(dataSize, 0);
                                    HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(audioBuf, sps_len, dataSize, nsps_buf_offset);
                                    m_width = dataSize[0];
                                    m_height = dataSize[1];
                                }

                                if (m_lLastFrameTime == 0)
                                    m_beginTick = System.currentTimeMillis();

                                if (m_width <= 0 || m_height <= 0) {
                                    m_width = 1920;
                                    m_height = 1080;
                                }
                            }

                            if (m_width <= 0 || m_height <= 0) {
                                return;
                            }

                            out_datasSize = m_width * m_height * 3 / 2;

                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }
                            // The decoder is addressed by the slot number as a string, so two keys
                            // never share an FfmpegIF channel while their slots differ.
                            retH264 = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation,
                                    out_datas, out_datasSize, audioBuf, nFrameSize, arrDataSize);

                            if (retH264 <= 0) {
                                nFrameSize = 0;
                                isDecodeFail = true;
                                Log.e("decode fail", " retH264=" + retH264 + " m_width=" + m_width + " m_height=" + m_height + " key=" + key + " arrDataSize[0]=" + arrDataSize[0] + "  arrDataSize[1]=" + arrDataSize[1] + " m_location=" + m_location + " frametype=" + frametype);
                                decodeCount++;
                                // From the fifth consecutive failure on, every further failure
                                // releases and reinitialises the decoder with the arguments shown,
                                // because decodeCount is only reset by a successful decode.
                                if (decodeCount >= 5) {
                                    FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                                    ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360, 28);
                                }
                                return;
                            }

                            decodeCount = 0;

                            if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
                                m_width = arrDataSize[0];
                                m_height = arrDataSize[1];
                            }

                            m_endTick = System.currentTimeMillis();

                            if (m_lLastFrameTime != 0) {
                                m_nSleepTime = (int) (CurrentFramenTime - m_lLastFrameTime);
                                if (m_nSleepTime <= 0) {
                                    m_nSleepTime = 40;
                                }
                            }
                            if (m_lLastFrameTime == 0 || m_nSleepTime > 1000)
                                m_nSleepTime = 40;

                            if (realMediaHeader.frameno != m_nLastFrameNo + 1) {
                                m_nSleepTime = 0;
                                m_nRemainTime = 0;
                            }

                            m_nLastFrameNo = realMediaHeader.frameno;
                            m_lLastFrameTime = CurrentFramenTime;
                            nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
                            if (nTimeUsed > 1000) {
                                nTimeUsed = 40;
                            }
                            m_beginTick = System.currentTimeMillis();

                            if (!m_isPlaybackFlag) {
                                if (m_fifoVideo.getSize() <= 5) {
                                    if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                        m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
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
                                if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                    m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                    Thread.sleep(m_nReSleepTime);
                                    m_nRemainTime = 0;
                                } else {
                                    m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                    m_nReSleepTime = 0;
                                    if (m_nRemainTime > 1000) {
                                        m_nRemainTime = 0;
                                    }
                                }
                            }

                            updateAllDate(did, channel, audioBuf, nFrameSize,
                                    frametype, m_width, m_height, 0,
                                    78, tv_sec, (byte) 0, codeRate, out_datas);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Runs on the decode thread after its loop ends; the queue and output buffer are dropped
         * along with the decoder.
         */
        public void releaseResource() {
            m_fifoVideo.removeAll();
            m_fifoVideo = null;
            out_datas = null;
        }

        /**
         * Exits at once when the device has left m_didMap. Otherwise it polls every 50 ms until
         * its key has a slot, then loops until close, sleeping 20 ms whenever the queue is empty.
         */
        @Override
        public void run() {
            ProtocolVO protocolVO = m_didMap.get(did);
            if (protocolVO == null) {
                Log.e(TAG, "FIFODecode  protocolVO is null");
                return;
            }
            avListeners = protocolVO.avListeners;
            while (m_locationList.get(key) == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            m_location = m_locationList.get(key);
            m_stringLocation = String.valueOf(m_location);
            // Listeners registered under this "did_10000" key receive the frames of every channel
            // of the device.
            m_default_one = did + "_10000";
            m_lastTimeMillis = System.currentTimeMillis();
            m_dataSizes = 0;
            boolean isFirstLoad = true;
            boolean isStopPlay = false;
            boolean isNotDecode = true;
            while (isRunning) {
                try {
                    if (m_fifoVideo.isEmpty()) {
                        Thread.sleep(20);
                        continue;
                    }

                    if (isFirstLoad) {
                        if (isNotDecode) {
                            VideoNodeByProtocol vnByP = m_fifoVideo.removeHead();
                            RealMediaHeader realMediaHeader = vnByP.m_header;
                            if (realMediaHeader.frametype == 1) {
                                doVideoData(realMediaHeader, vnByP.pAVData, vnByP.nAVDataSize);
                                isNotDecode = false;
                            }
                            continue; //丢弃首个I帧之前的帧
                        } else {
                            if (m_fifoVideo.getSize() < 5) {
                                Thread.sleep(20);
                                continue;
                            }
                            isFirstLoad = false;
                        }
                    }

                    if (m_isPlaybackFlag) {
                        // 缓存过多时暂停回放，缓存回落后恢复
                        if (m_fifoVideo.getSize() >= 100 && !isStopPlay) {
                            // The 100 and 30 thresholds give hysteresis, so the device is paused
                            // and resumed once per swing instead of on every frame near one limit.
                            isStopPlay = true;
                            DevicesManage.getInstance().playbackPause(did, "true");
                        } else if (m_fifoVideo.getSize() <= 30 && isStopPlay) {
                            isStopPlay = false;
                            DevicesManage.getInstance().playbackPause(did, "false");
                        }

                        // A user pause only stops consuming; the device is still paused through
                        // the thresholds above once the queue reaches 100.
                        if (m_isPlaybackPauseByUser) {
                            Thread.sleep(20);
                            continue;
                        }

                        // After a seek the whole queue is flushed and a throttling pause is
                        // lifted, so new-position frames arrive immediately.
                        if (m_isPlaybackSeek) {
                            m_isPlaybackSeek = false;
                            m_fifoVideo.removeAll();
                            if (m_fifoVideo.getSize() <= 30 && isStopPlay) {
                                isStopPlay = false;
                                DevicesManage.getInstance().playbackPause(did, "false");
                            }
                            continue;
                        }
                        VideoNodeByProtocol vnByP = m_fifoVideo.removeHead();
                        if (vnByP != null) {
                            doVideoData(vnByP.m_header, vnByP.pAVData, vnByP.nAVDataSize);
                        }
                    } else {
                        // Live mode takes frames straight from the queue with no throttling; the
                        // bounded queue and the pacing in doVideoData are the only controls.
                        VideoNodeByProtocol vnByP = m_fifoVideo.removeHead();
                        if (vnByP != null) {
                            doVideoData(vnByP.m_header, vnByP.pAVData, vnByP.nAVDataSize);
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // The decoder and buffers are released on this thread after the loop, so they are not
            // freed while doVideoData may still use them.
            ReleaseDecode();
            releaseResource();
        }

        /**
         * Notifies the listener under this key and then the listener under "did_10000"; one
         * listener registered under both receives each frame twice.
         */
        public void updateAllDate(String did, int channel, byte[] data, int length,
                                  int frameType, int width, int height, int fps, int codecId, int tvSec, byte position, int codeRate, byte[] yuv) {
            listener = avListeners.get(key);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(did, channel, tvSec, position);
                listener.updateMoreYUVFrame(did, channel, yuv, width, height, codeRate, key);
            }

            listener = avListeners.get(m_default_one);
            if (listener != null) {
                listener.updateMoreDataAVInfoDate(did, channel, tvSec, position);
                listener.updateMoreYUVFrame(did, channel, yuv, width, height, codeRate, key);
            }
        }

        /**
         * Only ends the loop; the frame being decoded finishes first and cleanup then runs on the
         * decode thread.
         */
        public void close() {
            isRunning = false;
        }

        public void open() {
            isRunning = true;
        }
    }

    /**
     * Decodes and paces frames from a local file for the listeners in m_avListeners. It always
     * uses decoder slot 0, and when its loop ends it reports retLocalPlaybackFinish.
     */
    public class FIFODecodeLocalPlayBack extends Thread {
        private int frametype;
        private IAVListener listener;
        private int nFrameSize;
        private Set<Map.Entry<String, IAVListener>> entrySet;
        public boolean isRunning = false;
        private VideoNodeByLocalPlayBack videoNode;
        private int tv_sec;
        private int tv_msec;
        private int position;
        private int m_width = 0, m_height = 0;
        private String avListeners_keys;
        private boolean isFirstLoad = true;
        private boolean isNotDecode = true;
        private int[] arrDataSize = new int[4];
        private byte[] out_datas = new byte[0];
        private int out_datasSize;
        private boolean isDecodeFail = false;
        private long m_beginTick = 0;    //开始时间
        private long m_endTick = 0;        //结束时间
        private int nTimeUsed;
        private int m_nReSleepTime = 0;
        private int m_nRemainTime = 0;
        private int m_nSleepTime = 0;
        public long m_lLastFrameTime = 0;
        private int m_nLastFrameNo = 0;
        private int[] dataSize = new int[2];
        private int fps = 0, codeRate = 0;
        private long CurrentFramenTime = 0;
        private int ret = -1;
        private int nFrameSizeH265;
        private Integer nsps_buf_offset = new Integer(0);
        private Integer sps_len = new Integer(0);
        private Integer codecType = new Integer(0);
        private int[] spsTmpByte = new int[3];
        private int decodeCount = 0;

        private String did;
        private String key;
        private int channel;
        private String m_default_one;
        private FIFOVideoByLocalPlayBack m_fifoVideo;
        private int m_location;
        private String m_stringLocation;

        /**
         * 通道解码视频数据
         */
        public FIFODecodeLocalPlayBack(String key, String did, int channel, int maxCount) {
            // The queue is created with the reader's capacity; ThreadReadLocalStream passes 20 and
            // stops reading while more than 10 frames are queued.
            m_fifoVideo = new FIFOVideoByLocalPlayBack(maxCount);
            this.key = new String(key);
            this.did = new String(did);
            this.channel = channel;
            m_location = 0;
            m_stringLocation = String.valueOf(m_location);
            m_default_one = did + "_" + 10000;
            open();
        }

        /**
         * Releases the H.265 decoder in slot 0 when one exists.
         */
        private void ReleaseDecode() {

            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
                int ret = HWH265_APIs.delete(m_location);
                if (ret == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                    Log.e(TAG, "销毁H265解码器：" + key + "  " + m_location);
                }
            }

        }

        @SuppressWarnings("deprecation")
        private void doVideoData(RealMediaHeader header, byte[] audioBuf, int nBufSize) {
            // The first reserved byte of the header is reported to listeners as the playback
            // position.
            position = header.getResevered()[0];//当前回放位置
            tv_sec = header.getTv_sec();
            tv_msec = header.getTv_msec();
            CurrentFramenTime = (long) tv_sec * 1000 + (long) tv_msec / 1000;
            frametype = header.frametype;
            switch (header.getCodec_id()) {
                case 80:
                    if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1 && frametype != 1) {
                        Log.e(TAG, "clear not I frame data key=" + key + ",framteType=" + frametype);
                        break;
                    }

                    if (isDecodeFail && frametype != 1) {
                        break;
                    }
                    isDecodeFail = false;

                    if (frametype == 1) {
                        HWH265_GetWidth_APIs.getSpsInfoFromFrame(audioBuf, nBufSize, spsTmpByte, 80);
                        nsps_buf_offset = spsTmpByte[0];
                        sps_len = spsTmpByte[1];
                        codecType = spsTmpByte[2];

                        Arrays.fill(dataSize, 0);
                        HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(audioBuf, sps_len, dataSize, nsps_buf_offset);
                        if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
                            ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                            m_width = dataSize[0];
                            m_height = dataSize[1];
                        } else {
                            if (dataSize[0] != m_width || dataSize[1] != m_height) {
                                int ceshiRet = HWH265_APIs.delete(m_location);
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, dataSize[0], dataSize[1]);
                                m_width = dataSize[0];
                                m_height = dataSize[1];
                            }

                        }
                        if (m_lLastFrameTime == 0)
                            m_beginTick = System.currentTimeMillis();
                    }

                    nFrameSizeH265 = header.getMedia_length();

                    while (nFrameSizeH265 > 0) {
                        try {
                            if (m_width <= 0 || m_height <= 0) {
                                return;
                            }
                            out_datasSize = m_width * m_height * 3 / 2;
                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }
                            int retH265 = HWH265_APIs.decodeAU(m_location, audioBuf, nFrameSizeH265, out_datas, out_datasSize, arrDataSize);

                            if (retH265 <= 0) {
                                Log.e(TAG, "no decode data");

                                isDecodeFail = true;
                                return;
                            }

                            if (arrDataSize[0] > 0 && (m_width != arrDataSize[0] || m_height != arrDataSize[1])) {
                                Log.e(TAG, "bmp width and height,change=" + arrDataSize[2]);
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

                            if (header.getFrameno() != m_nLastFrameNo + 1) {
                                m_nSleepTime = 0;
                                m_nRemainTime = 0;
                            }

                            m_nLastFrameNo = header.getFrameno();
                            m_lLastFrameTime = CurrentFramenTime;
                            nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
                            if (nTimeUsed > 1000) {
                                nTimeUsed = 40;
                            }

                            // Logs every decoded H.265 frame with its pacing values and queue
                            // size.
                            Log.e("H265 m_nSleepTime", " " + m_nSleepTime + " nTimeUsed:" + nTimeUsed + " m_nRemainTime:" + m_nRemainTime + " key:" + key + "   m_width:" + m_width + " m_height:" + m_height + "  size:" + m_fifoVideo.getSize());

                            m_beginTick = System.currentTimeMillis();
                            // Local playback always paces, like network playback, and discards an
                            // overrun above 1000 ms.
                            if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                Log.e("m_nReSleepTime", " " + m_nReSleepTime + " key:" + key);
                                Thread.sleep(m_nReSleepTime);
                                m_nRemainTime = 0;
                            } else {
                                m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                m_nReSleepTime = 0;
                                if (m_nRemainTime > 1000) {
                                    m_nRemainTime = 0;
                                }
                            }

                            updateAllDate(did, channel, audioBuf, nFrameSizeH265,
                                    frametype, m_width, m_height, fps,
                                    80, tv_sec, (byte) position, codeRate, out_datas);

                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }

                        nFrameSizeH265 = 0;//=0代表一帧解码完成
                    }

                    break;
                case 78:
                    if (isDecodeFail && (frametype != 1)) {
                        break;
                    }

                    isDecodeFail = false;
                    ret = -1;
                    // Same H.264 sequence as FIFODecode, including the 1920x1080 fallback and the
                    // reinitialisation after the fifth consecutive failure.
                    if ((nFrameSize = header.getMedia_length()) > 0) {
                        try {
                            if (frametype == 1) {

                                int ret = HWH265_GetWidth_APIs.getSpsInfoFromFrame(audioBuf, nBufSize, spsTmpByte, 78);
                                nsps_buf_offset = spsTmpByte[0];
                                sps_len = spsTmpByte[1];
                                codecType = spsTmpByte[2];
                                if (ret >= 0) {
                                    Arrays.fill(dataSize, 0);
                                    HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(audioBuf, sps_len, dataSize, nsps_buf_offset);
                                    m_width = dataSize[0];
                                    m_height = dataSize[1];
                                }

                                if (m_lLastFrameTime == 0)
                                    m_beginTick = System.currentTimeMillis();

                                if (m_width <= 0 || m_height <= 0) {
                                    m_width = 1920;
                                    m_height = 1080;
                                }
                            }

                            if (m_width <= 0 || m_height <= 0) {
                                return;
                            }

                            out_datasSize = m_width * m_height * 3 / 2;

                            if (out_datas.length != out_datasSize) {
                                out_datas = new byte[out_datasSize];
                            }
                            ret = FfmpegIF.DecodingNewYUVWithStringChannel(m_stringLocation,
                                    out_datas, out_datasSize, audioBuf, nFrameSize, arrDataSize);

                            if (ret <= 0) {
                                nFrameSize = 0;
                                isDecodeFail = true;
                                decodeCount++;
                                if (decodeCount >= 5) {
                                    FfmpegIF.DecodeReleaseWithStringChannel(m_stringLocation);
                                    ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(m_stringLocation, 640, 360, 28);
                                }
                                return;
                            }
                            decodeCount = 0;
                            if (m_width != arrDataSize[0] || m_height != arrDataSize[1]) {
                                m_width = arrDataSize[0];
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

                            if (header.getFrameno() != m_nLastFrameNo + 1) {
                                m_nSleepTime = 0;
                                m_nRemainTime = 0;
                            }

                            m_nLastFrameNo = header.getFrameno();
                            m_lLastFrameTime = CurrentFramenTime;
                            nTimeUsed = (int) (m_endTick - m_beginTick - m_nReSleepTime);
                            if (nTimeUsed > 1000)
                                nTimeUsed = 40;

                            m_beginTick = System.currentTimeMillis();

                            if (m_nSleepTime > (nTimeUsed + m_nRemainTime)) {
                                m_nReSleepTime = m_nSleepTime - nTimeUsed - m_nRemainTime;
                                Thread.sleep(m_nReSleepTime);
                                m_nRemainTime = 0;
                            } else {
                                m_nRemainTime = nTimeUsed + m_nRemainTime - m_nSleepTime;
                                m_nReSleepTime = 0;
                                if (m_nRemainTime > 1000) {
                                    m_nRemainTime = 0;
                                }
                            }


                            updateAllDate(did, channel, audioBuf, nFrameSize,
                                    frametype, m_width, m_height, fps,
                                    78, tv_sec, (byte) position, codeRate, out_datas);

                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        public void releaseResource() {
            m_fifoVideo.removeAll();
            m_fifoVideo = null;
            out_datas = null;
        }

        @Override
        public void run() {
            m_beginTick = System.currentTimeMillis();    //开始时间

            while (isRunning) {
                try {
                    if (m_fifoVideo.isEmpty()) {
                        Thread.sleep(20);
                        continue;
                    }

                    // While paused, queued frames stay in place and the reader stops once the
                    // queue passes 10 frames, so nothing is lost.
                    if (isPauseLocalPlayBack) {
                        Thread.sleep(20);
                        continue;
                    }

                    if (isFirstLoad) {
                        if (isNotDecode) {
                            videoNode = m_fifoVideo.removeHead();
                            RealMediaHeader realMediaHeader = videoNode.m_header;
                            if (realMediaHeader.frametype == 1) {
                                doVideoData(realMediaHeader, videoNode.pAVData, videoNode.nAVDataSize);
                                isNotDecode = false;
                            }
                            continue; //丢弃首个I帧之前的帧
                        } else {
                            if (m_fifoVideo.getSize() < 5) {
                                Thread.sleep(20);
                                continue;
                            }
                            isFirstLoad = false;
                        }
                    }
                    videoNode = m_fifoVideo.removeHead();
                    if (videoNode != null) {
                        doVideoData(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

            }
            // Runs after close or after the reader finishes, and reports the end of playback
            // through mSettingListener rather than the protocol listener.
            ReleaseDecode();
            releaseResource();
            DevicesManage.getInstance().mSettingListener.retLocalPlaybackFinish();
        }

        /**
         * Every listener whose key contains this key or "did_10000" as a substring is notified, so
         * with key "did_0" a listener under "did_01" also matches. Unlike the live decoder it also
         * passes the raw encoded frame through updateMoreDataAVInfo.
         */
        public void updateAllDate(String did, int channel, byte[] data, int length,
                                  int frameType, int width, int height, int fps, int codecId, int tvSec, byte position, int codeRate, byte[] yuv) {
            try {
                entrySet = m_avListeners.entrySet();
                for (Map.Entry<String, IAVListener> entry : entrySet) {
                    avListeners_keys = entry.getKey();
                    if (avListeners_keys.contains(key) || avListeners_keys.contains(m_default_one)) {
                        listener = entry.getValue();
                        listener.updateMoreDataAVInfo(did, channel, data, length, frameType, width, height, fps, codecId);
                        listener.updateMoreDataAVInfoDate(did, channel, tvSec, position);
                        listener.updateMoreYUVFrame(did, channel, yuv, width, height, codeRate, key);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        public void close() {
            isRunning = false;
        }

        public void open() {
            isRunning = true;
        }
    }

    /**
     * Per-device login state and handles; a handle of -1 means not open. hStreams maps
     * "did_channel" to the live handle and eMediaType maps channel to the media type requested.
     */
    public class ProtocolVO implements Serializable {
        public String did;
        public byte[] ip;
        public int port;
        public int hUser = -1;
        public ConcurrentHashMap<String, Integer> hStreams = new ConcurrentHashMap<String, Integer>();
        public int hHistory = -1;
        public int hTalk = -1;//对讲句柄
        public String userName;
        public String password;
        public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
        public HashMap<String, Integer> eMediaType = new HashMap<>();
        public DeviceInfoVO deviceInfoVO;//设备信息
    }

    /**
     * Plays local-file audio: takes payloads from m_localFifoAudio, opens an 8000 Hz mono 16-bit
     * track on first use, decodes each payload with G711U and writes it, then releases the track
     * when closed.
     */
    public class ThreadLocalPlayAudio extends Thread {
        private AudioTrack m_localAudioTrack = null;
        private boolean m_localbInitAudio = false;
        public byte[] bufTmp = new byte[640];
        private boolean isRunning = true;
        private int[] pOutLen = new int[1];

        /**
         * bufTmp is 640 bytes and is reused for every payload; the write length is whatever the
         * decoder reports in pOutLen[0].
         */
        private void doAudioPlayer(int codecId, byte[] buf, int nSize) {
            // 只处理 G711U 音频
            if (codecId == 137) {
                pOutLen[0] = 0;
                AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, buf, nSize);
                m_localAudioTrack.write(bufTmp, 0, pOutLen[0]);
            }
        }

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

        public synchronized boolean initLocalAudioDev(int sampleRate, int channel, int format) {
            if (m_localbInitAudio) {
                return false;
            }

            int Channel;
            int Format;

            if (channel == 1) {
                Channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            } else {
                Channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            }

            if (format == 1) {
                Format = AudioFormat.ENCODING_PCM_16BIT;
            } else {
                Format = AudioFormat.ENCODING_PCM_8BIT;
            }

            int minBufSize = AudioTrack.getMinBufferSize(
                    sampleRate, Channel, Format);
            if (minBufSize == AudioTrack.ERROR_BAD_VALUE || minBufSize == AudioTrack.ERROR) {
                return false;
            }
            final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
            final int MODE = AudioTrack.MODE_STREAM;
            try {
                m_localAudioTrack = new AudioTrack(STREAM_TYPE, sampleRate,
                        Channel, Format, minBufSize, MODE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            m_localAudioTrack.play();

            m_localbInitAudio = true;

            return true;
        }

        /**
         * Polls every 20 ms while the queue is empty. On close the remaining audio is dropped and
         * the track released on this thread.
         */
        @Override
        public void run() {
            while (isRunning) {
                try {
                    if (m_localFifoAudio.isEmpty()) {
                        Thread.sleep(20);
                        continue;
                    }

                    byte[] Buf = m_localFifoAudio.removeHead();

                    if (Buf == null) {
                        continue;
                    }

                    if (!m_localbInitAudio) {
                        initLocalAudioDev(8000, 0, 1);
                    }

                    doAudioPlayer(137, Buf, Buf.length);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            m_localFifoAudio.removeAll();
            deinitLocalAudioDev();
        }

        public void close() {
            isRunning = false;
        }
    }

    /**
     * Plays everything queued in m_fifoAudio: strips the 28-byte header from each buffer, decodes
     * the audio in 320-byte blocks into 640-byte PCM blocks and writes them to the shared
     * m_AudioTrack.
     */
    public class ThreadPlayAudio extends Thread {
        public static final int ADPCM_ENCODE_BYTE_SIZE = 320;
        public static final int ADPCM_DECODE_BYTE_SIZE = 640;
        public List<byte[]> outList;
        /**
         * Holds up to 5120 bytes of decoded audio, which is 8 decoded blocks of 640 bytes.
         */
        public byte[] pRaw = new byte[5120];
        public byte[] bufTmp = new byte[640];
        public static final int MAX_AUDIOBUF = 5 * 1024;
        private byte[] reAudioData = new byte[1];
        private int[] pOutLen = new int[1];
        private int nSize;
        private int rlength = 0;
        private int size;

        /**
         * Codes 137 and 138 pick the G711U and G711A decoders; other codes are ignored. Example:
         * 960 input bytes give 3 blocks and 1920 PCM bytes written; trailing bytes short of a full
         * block are not played.
         */
        private void doAudioPlayer(int codecId, byte[] buf, int nSize) {
            switch (codecId) {
                case 137:
                case 138:
                    byte[] newBuf = handlerAudioData(buf, nSize);
                    byte[] tmp = new byte[ADPCM_ENCODE_BYTE_SIZE];
                    this.nSize = 0;
                    Arrays.fill(pOutLen, 0);
                    int len = newBuf.length / ADPCM_ENCODE_BYTE_SIZE;
                    for (int i = 0; i < len; i++) {
                        System.arraycopy(newBuf, i * ADPCM_ENCODE_BYTE_SIZE, tmp, 0, ADPCM_ENCODE_BYTE_SIZE);
                        if (codecId == 138)
                            AdpcmCodec.G711A_AudioDecode(bufTmp, pOutLen, tmp, ADPCM_ENCODE_BYTE_SIZE);
                        else if (codecId == 137)
                            AdpcmCodec.G711U_AudioDecode(bufTmp, pOutLen, tmp, ADPCM_ENCODE_BYTE_SIZE);
                        System.arraycopy(bufTmp, 0, pRaw, this.nSize, ADPCM_DECODE_BYTE_SIZE);
                        this.nSize = this.nSize + ADPCM_DECODE_BYTE_SIZE;
                    }
                    m_AudioTrack.write(pRaw, 0, this.nSize);
                    break;
                default:
                    break;
            }
        }

        /**
         * In playback mode a buffer longer than 320 bytes is read with a stride of 348, taking the
         * first 320 bytes of each step. Example: 1044 bytes read offsets 0, 348 and 696 and yield
         * 960 bytes. Live audio and short buffers are returned unchanged.
         */
        private byte[] handlerAudioData(byte[] data, int length) {
            byte[] myaudio = data;
            if (m_isPlaybackFlag && length > ADPCM_ENCODE_BYTE_SIZE) {
                if (outList == null) {
                    outList = new ArrayList<>(length);
                } else {
                    outList.clear();
                }
                rlength = 0;
                // 回放音频每段后跟 28 字节帧头，逐段取出音频数据
                while (rlength < length) {
                    byte[] newData = new byte[ADPCM_ENCODE_BYTE_SIZE];
                    System.arraycopy(myaudio, rlength, newData, 0, ADPCM_ENCODE_BYTE_SIZE);
                    outList.add(newData);
                    rlength += 28 + ADPCM_ENCODE_BYTE_SIZE;
                }
                size = outList.size();
                myaudio = new byte[ADPCM_ENCODE_BYTE_SIZE * size];
                int iu = 0;
                for (byte[] datas : outList) {
                    System.arraycopy(datas, 0, myaudio, iu * ADPCM_ENCODE_BYTE_SIZE, ADPCM_ENCODE_BYTE_SIZE);
                    iu++;
                }
            }

            return myaudio;
        }

        /**
         * The codec is fixed at 137, so all stream audio takes the G711U path. The track is
         * created lazily on the first buffer.
         */
        @Override
        public void run() {
            int nMaxSleepTime = 100, nSleepTime = 0;
            int nFailCnt = 0;

            m_fifoAudio.removeAll();

            while (m_playAudio) {
                try {

                    if (m_fifoAudio.isEmpty()) {
                        // Idle backoff: up to 100 sleeps of 20 ms (about 2 s) after the queue
                        // empties, then 1 s sleeps until audio arrives; any buffer resets the
                        // count.
                        if (nFailCnt >= nMaxSleepTime) {
                            Thread.sleep(1000);
                            continue;
                        }
                        nFailCnt++;
                        nSleepTime = 20;
                        Thread.sleep(nSleepTime);

                        continue;
                    }

                    nFailCnt = 0;

                    byte[] Buf = m_fifoAudio.removeHead();

                    if (Buf == null) {
                        continue;
                    }

                    if (!m_bInitAudio) {
                        initAudioDev(8000, 0, 1);
                    }

                    // Each queued buffer starts with a 28-byte frame header that is not audio;
                    // reAudioData is reused while the payload length stays the same.
                    int m_avFrameLen = Buf.length - 28;

                    if (reAudioData.length != m_avFrameLen) {
                        reAudioData = new byte[m_avFrameLen];
                    }

                    System.arraycopy(Buf, 28, reAudioData, 0, m_avFrameLen);

                    doAudioPlayer(137, reAudioData, m_avFrameLen);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            m_fifoAudio.removeAll();
            deinitAudioDev();
            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }

        /**
         * Ends the loop and joins, so cleanup by run has finished when this returns, unless the
         * join is interrupted.
         */
        public void stopPlay() {
            m_playAudio = false;
            if (this.isAlive()) {
                try {
                    this.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a local recording frame by frame: after the first 19 bytes, each frame is a 28-byte
     * header parsed by Protocol_APIs.getLocalPlayHead followed by media_length bytes. Video frames
     * go to a FIFODecodeLocalPlayBack and audio to ThreadLocalPlayAudio, with stop, pause and seek
     * driven by the outer flags.
     */
    public class ThreadReadLocalStream extends Thread {
        /**
         * 文件句柄
         */
        private FileInputStream fileInputStream;

        /**
         * 每帧头部长度28字节
         */
        private byte[] frameHead = new byte[28];

        /**
         * 每帧数据流（头部除外）
         */
        private byte[] frameBody = new byte[P2PNewDev.getInstance().MAX_SIZE_BUF];
        /**
         * frameBody is reused for every frame, so checkFrameLength must reject lengths it cannot
         * hold before each read.
         */
        private String filenName;
        private String did;
        private FIFODecodeLocalPlayBack decode;
        private ThreadLocalPlayAudio m_threadLocalPlayAudio;
        private long readLength;

        public ThreadReadLocalStream(String did, String filenName) {
            this.did = did;
            this.filenName = filenName;
        }

        /**
         * A missing header or a length outside 0..frameBody.length throws; run catches it, closes
         * the file and ends playback.
         */
        private void checkFrameLength(RealMediaHeader header) throws IOException {
            if (header == null || header.media_length < 0 || header.media_length > frameBody.length) {
                throw new IOException("invalid frame length");
            }
        }

        /**
         * 停止解码线程和音频线程
         */
        public void close() {
            // Also clears threadReadLocalStream, after which isLocalPlaying reports 0 and
            // startLocalPalyBack can start a new file.
            if (decode != null) {
                decode.close();
            }
            if (m_threadLocalPlayAudio != null) {
                m_threadLocalPlayAudio.close();
            }
            decode = null;
            threadReadLocalStream = null;
            m_threadLocalPlayAudio = null;
        }

        /**
         * The key is always did_0 on channel 0, and the decode queue holds 20 frames. Each pass
         * checks stop, waits out a seek drag, handles a pending seek, waits for queue space and
         * then reads one frame.
         */
        @Override
        public void run() {
            FileChannel fc = null;
            long fileLength;

            try {
                fileInputStream = new FileInputStream(filenName);
                fileInputStream.skip(19);
                readLength = (long) 19;
                fc = fileInputStream.getChannel();
                fileLength = fc.size();

                String key = did + "_" + 0;
                int channel = 0;
                decode = new FIFODecodeLocalPlayBack(key, did, channel, 20);
                decode.start();

                m_threadLocalPlayAudio = new ThreadLocalPlayAudio();
                m_threadLocalPlayAudio.start();

                while (readLength < fileLength) {
                    if (isStopLocalPlayBack) {
                        isStopLocalPlayBack = false;
                        fc.close();
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        close();
                        return;
                    }

                    // Spins in 20 ms steps while a seek drag is active, emptying both queues so
                    // the old position is not shown after the jump.
                    while (islocalSeek) {
                        if (decode.m_fifoVideo.getSize() > 0) {
                            decode.m_fifoVideo.removeAll();   //丢弃定位点前
                            m_localFifoAudio.removeAll();
                        }
                        Thread.sleep(20);
                    }

                    // A negative skip moves the read position back, here from readLength to just
                    // after the 19-byte prelude, so the target is searched from the start of the
                    // file.
                    if (m_localSeekTime != -1) {
                        fileInputStream.skip(-readLength + 19);
                        int skip = 19;
                        while (skip < fileLength) {
                            fileInputStream.read(frameHead);
                            RealMediaHeader realMediaHeader = Protocol_APIs.getLocalPlayHead(frameHead);
                            checkFrameLength(realMediaHeader);
                            // Only an exact tv_sec match is taken. The matched frame is queued,
                            // readLength is set to the byte after it so normal reading continues
                            // there, and m_lLastFrameTime is reset so the decoder does not wait
                            // across the jump.
                            if (realMediaHeader.tv_sec == m_localSeekTime) {
                                fileInputStream.read(frameBody, 0, realMediaHeader.media_length);
                                skip = skip + 28 + realMediaHeader.media_length;

                                if (m_loaclPlayAudio) {  //包含音频
                                    if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2) {
                                        decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(realMediaHeader, frameBody, realMediaHeader.media_length));
                                    } else if (realMediaHeader.frametype == 8) {
                                        m_localFifoAudio.addLast(frameBody, realMediaHeader.media_length);
                                    }
                                } else {//只包含视频
                                    if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2) {
                                        decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(realMediaHeader, frameBody, realMediaHeader.media_length));
                                    }
                                }
                                readLength = skip;
                                m_localSeekTime = -1;
                                decode.m_lLastFrameTime = 0;
                                break;
                            } else {  //向前找
                                fileInputStream.skip(realMediaHeader.media_length);
                                skip = skip + 28 + realMediaHeader.media_length;
                            }
                        }
                        // No frame with the target second was found, so playback ends instead of
                        // continuing at the old position.
                        if (m_localSeekTime != -1) {
                            m_localSeekTime = -1;
                            Log.e("test_position", "没有找到定位时间");
                            fc.close();
                            fileInputStream.close();
                            close();
                            return;
                        }
                    }

                    // Backpressure: reading stops while more than 10 video frames are queued,
                    // keeping the decoder's queue below its capacity of 20.
                    while ((decode.m_fifoVideo.getSize()) > 10) {
                        Thread.sleep(20);
                    }

                    fileInputStream.read(frameHead);
                    RealMediaHeader realMediaHeader = Protocol_APIs.getLocalPlayHead(frameHead);
                    checkFrameLength(realMediaHeader);
                    fileInputStream.read(frameBody, 0, realMediaHeader.media_length);
                    // The position advances by header plus payload, matching the file layout, so
                    // the loop ends exactly at the file's size.
                    readLength = readLength + frameHead.length + realMediaHeader.media_length;

                    // frametype 1 and 2 are queued as video, and 8 is queued as audio only while
                    // local audio is on; any other type is read and dropped.
                    if (m_loaclPlayAudio) {  //包含音频
                        if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2) {
                            decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(realMediaHeader, frameBody, realMediaHeader.media_length));
                        } else if (realMediaHeader.frametype == 8) {
                            m_localFifoAudio.addLast(frameBody, realMediaHeader.media_length);
                        }
                    } else {//只包含视频
                        if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2) {
                            decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(realMediaHeader, frameBody, realMediaHeader.media_length));
                        }
                    }

                }
                fc.close();
                fileInputStream.close();

                // After the last frame is read, waits for the decoder to drain, still honouring a
                // stop request, before close ends the decoder and audio threads.
                while ((decode.m_fifoVideo.getSize()) > 0) {
                    if (isStopLocalPlayBack) {
                        isStopLocalPlayBack = false;
                        close();
                        return;
                    }
                    Thread.sleep(20);
                }

            } catch (Exception e) {
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e1) {
                        e.printStackTrace();
                    }
                }

                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            }

            // Reached after a normal end and after an exception; paths that already called close
            // return before it.
            close();
        }

    }

    /*********************************对讲******************************************/
    public class ThreadSendAudio extends Thread {
        /**
         * Captures microphone audio at 8000 Hz mono 16-bit, encodes it with G711U and sends it on
         * the device's voice handle while talk is on.
         */
        private AudioRecord mAudioRecord;
        private byte[] buffer;

        @Override
        public void run() {
            boolean init = true;
            int[] encodeLength = new int[1];
            // The device id is recovered from the name set in startTalk by removing the
            // "ThreadSendAudio_" prefix.
            String name = m_threadSendAudio.getName();
            String did = name.replace("ThreadSendAudio_", "");
            ProtocolVO protocolVO = m_didMap.get(did);
            while (m_sendAudio) {
                try {
                    Thread.sleep(20);
                    // The recorder is created once, on the first pass, with a buffer of exactly
                    // the platform minimum size; each send carries one such buffer.
                    if (init) {
                        int receptionTime = AudioRecord.getMinBufferSize(
                                8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                AudioFormat.ENCODING_PCM_16BIT);
                        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                receptionTime);
                        buffer = new byte[receptionTime];
                        init = false;
                    }

                    // While speak has not started talk, the loop keeps the recorder but sends
                    // nothing, waking every 20 ms.
                    if (!isSendAudio)
                        continue;

                    mAudioRecord.startRecording();
                    mAudioRecord.read(buffer, 0, buffer.length);

                    byte[] outputBuffer = new byte[buffer.length];
                    // The encoder writes its output length into encodeLength[0], and only that
                    // many bytes of outputBuffer are sent.
                    AdpcmCodec.G711U_AudioEncode(outputBuffer, encodeLength, buffer, buffer.length);


                    Protocol_APIs.videoNetClientVoiceStreamSend(protocolVO.hTalk, outputBuffer, encodeLength[0]);
                } catch (Exception e) {
                    Log.e(TAG, "ThreadSendAudio," + e.toString());
                }
            }

            releaseAudio();
        }

        /**
         * Runs once the loop ends after stopTalk, stopping and releasing the recorder if it was
         * created.
         */
        private void releaseAudio() {
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }

    }


}
