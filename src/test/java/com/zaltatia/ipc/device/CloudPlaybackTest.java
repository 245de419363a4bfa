package com.zaltatia.ipc.device;

import android.graphics.Bitmap;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.obs.MultiObsRetListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsInitListener;
import com.welteren.gcd10000.core.device.ObsPlayManager;
import com.welteren.gcd10000.core.entity.MULTI_OBS;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.ObsTimeParser;
import com.zaltatia.ipc.Activity.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.util.FileUtil;

import static com.zaltatia.ipc.device.DeviceJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Cloud playback against the stand-in index server and object store
 * (standin.cloud.CloudRecords, recordings in records.txt). No screen of the app opens cloud
 * playback, so after the app has started to its device list each job is run through the SDK's own
 * entry points (DevicesManage obs* and multi*), the way a screen would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlaybackTest {
    static final String CAM = "SIMA-000001-ABCDE", DAY = "20261210 000000", DAY_END = "20261210 235959";

    @BeforeClass
    public static void startCloud() throws Exception {
        DeviceJobsTest.startCloud();
        System.setProperty("ipc.obs.url", DeviceJobsTest.cloud.storeUrl());
        // The OBS client's log4j would register JMX beans, which the test run's security manager refuses.
        System.setProperty("log4j2.disable.jmx", "true");
        ObsOkhttpManager.obsClient = null;
    }

    @AfterClass
    public static void stopCloud() {
        DevicesManage.getInstance().disconnectDevice(CAM);
        ObsOkhttpManager.obsClient = null;
        DeviceManager2.INSTANCE.localDevices.clear();
        DeviceJobsTest.cloud.stop();
        System.clearProperty("ipc.cloud.url");
        System.clearProperty("ipc.obs.url");
    }

    @Before
    public void fresh() {
        DeviceJobsTest.watchWorkers();
        DeviceManager2.INSTANCE.localDevices.clear();
    }

    static int sec(String time) {
        return (int) (ObsTimeParser.time2Mills(time) / 1000);
    }

    /** The app started to its device list with the camera in it; the cloud client set up from the index server. */
    static DevicesManage startApp() throws Exception {
        DeviceInfo device = new DeviceInfo(RuntimeEnvironment.getApplication());
        device.configure(RuntimeEnvironment.getApplication(), CAM, CAM, "admin", "Abcdefg1", 0);
        DeviceManager.instance.registry.saveDevice(device);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.deviceFragment.isVisible());
        DevicesManage dm = DevicesManage.getInstance();
        dm.initObsServerIp(DeviceJobsTest.cloud.baseUrl());
        AtomicBoolean ready = new AtomicBoolean();
        dm.initObsClient(new ObsInitListener() {
            @Override public void onSuccess() { ready.set(true); }
            @Override public void onFail() { }
        });
        until("the cloud client", ready::get);
        return dm;
    }

    static class Ret implements MultiObsRetListener {
        volatile List<RecordListVO> list;
        volatile boolean listed, fileSeen, monthSeen;
        volatile OBS_FILE file;
        volatile String month;
        volatile MULTI_OBS all;

        @Override public void retObsRecordList(List<RecordListVO> l) { list = l; listed = true; }
        @Override public void retObsFile(OBS_FILE f) { file = f; fileSeen = true; }
        @Override public void getInfoByMonth(String mask) { month = mask; monthSeen = true; }
        @Override public void multiAll(MULTI_OBS a) { all = a; }
    }

    /** The frame times (seconds) and picture width handed to the screen's listener. */
    static class Frames implements IAVListener {
        final List<Integer> times = new CopyOnWriteArrayList<>();
        volatile int width;

        @Override public void updateMoreDataAVInfoDate(String did, int channel, int timeSec, byte position) { times.add(timeSec); }
        @Override public void updateMoreYUVFrame(String did, int channel, byte[] yuv, int w, int h, int rate, String key) { width = w; }
        @Override public void updateMoreDataAVInfo(String did, int channel, byte[] data, int length, int frameType, int w, int h, int fps, int codecId) { }
        @Override public void updateMoreVFrame(String did, int channel, Bitmap bitmap) { }
        @Override public void updateAVInfo(String did, int channel, int a, int b, String c) { }

        int firstFrom(int fromSec) {
            for (int t : times) if (t >= fromSec) return t;
            return -1;
        }
    }

    static void stillFor(Frames frames) throws InterruptedException {
        Thread.sleep(400);
        int n = frames.times.size();
        Thread.sleep(800);
        assertEquals(n, frames.times.size());
    }

    @Test
    public void cloudPlaybackOfADayWithSeekPauseAndStop() throws Exception {
        DevicesManage dm = startApp();
        Ret month = new Ret();
        dm.obsGetRecordInfoByMonth("2026-12", "0", CAM, "1", "0", "7", month);
        until("the month", () -> month.monthSeen);
        assertEquals("0000000001010000000000000000000", month.month);

        Ret day = new Ret();
        dm.obsGetRecordInfoByDay(DAY, DAY_END, CAM, "1", "0", 7L, day);
        until("the day", () -> day.listed);
        assertEquals(2, day.list.size());
        assertEquals("" + ObsTimeParser.time2Mills("20261210 080040"), day.list.get(1).getStart_time());
        assertEquals("2", day.list.get(1).getType());

        // Playback at a time starts from the key frame the index server names for it.
        Ret start = new Ret();
        dm.obsGetIFrameByTime(CAM, "1", "0", "20261210 080000", DAY, DAY_END, 7L, start);
        until("the start", () -> start.fileSeen);
        assertEquals(0, start.file.pos);
        Frames frames = new Frames();
        dm.obsRegAVListener(CAM, 1, frames);
        assertEquals(0, dm.obsPlaybackPrepare("1", "000001"));
        AtomicBoolean playing = new AtomicBoolean();
        dm.obsPlaybackStart(CAM, "1", () -> playing.set(true));
        until("a second of pictures", () -> playing.get() && frames.times.size() >= 10);
        assertEquals(sec("20261210 080000"), (int) frames.times.get(0));
        assertEquals(704, frames.width);

        dm.obsPlaybackPause(CAM, "1", true);
        stillFor(frames);
        int paused = frames.times.size();
        dm.obsPlaybackPause(CAM, "1", false);
        until("playing again", () -> frames.times.size() > paused);

        // Seek into the second recording: playback goes on from its key frame at that second.
        dm.obsSeekPrepare();
        Ret at = new Ret();
        dm.obsGetIFrameByTime(CAM, "1", "0", "20261210 080055", DAY, DAY_END, 7L, at);
        until("the key frame", () -> at.fileSeen);
        assertEquals(day.list.get(1).fileUrl, at.file.fileUrl);
        assertTrue(at.file.pos > 0);
        dm.obsPlaybackPrepare("1", "000001");
        dm.obsSeekPlaybackStart();
        until("pictures after the seek", () -> frames.firstFrom(sec("20261210 080040")) > 0);
        assertEquals(sec("20261210 080055"), frames.firstFrom(sec("20261210 080040")));

        dm.obsPlaybackStop(CAM, "1");
        stillFor(frames);
        assertFalse(ObsPlayManager.getInstance().m_fifoMap.containsKey(CAM + "_1"));
        dm.obsUnregAVListener();
    }

    /** A recording that runs past midnight plays only up to the end of the day asked for. */
    @Test
    public void playbackOfADayEndsAtMidnight() throws Exception {
        DevicesManage dm = startApp();
        String cam = "SIMA-000002-FGHJK";
        Ret day = new Ret();
        dm.obsGetRecordInfoByDay("20261211 000000", "20261211 235959", cam, "1", "0", 7L, day);
        until("the day", () -> day.listed);
        Ret at = new Ret();
        dm.obsGetIFrameByTime(cam, "1", "0", "20261211 235957", "20261211 000000", "20261211 235959", 7L, at);
        until("the key frame", () -> at.fileSeen);
        Frames frames = new Frames();
        dm.obsRegAVListener(cam, 1, frames);
        dm.obsPlaybackPrepare("1", "000002");
        dm.obsPlaybackStart(cam, "1", () -> { });
        until("the day's last second", () -> frames.times.contains(sec("20261211 235959")));
        Thread.sleep(1500);
        assertEquals(sec("20261211 235957"), (int) frames.times.get(0));
        assertEquals(sec("20261211 235959"), (int) java.util.Collections.max(frames.times));
        dm.obsPlaybackStop(cam, "1");
        dm.obsUnregAVListener();
    }

    @Test
    public void multiChannelCloudPlaybackStartsEveryChannelAtTheTime() throws Exception {
        DevicesManage dm = startApp();
        Ret day = new Ret();
        dm.multiQueryDay(DAY, DAY_END, CAM, "0", "", 7L, day);
        until("the day of all channels", () -> day.all != null);
        assertEquals(2, day.all.recordMap.size());
        assertEquals(2, day.all.recordMap.get(0).size());
        // Channel 2's recording lies inside channel 1's two: one span on the ruler.
        assertEquals(1, day.list.size());

        Ret at = new Ret();
        dm.multiQueryIFrame(CAM, "0", "", "20261210 080010", DAY, DAY_END, 7L, at);
        until("the key frames", () -> at.fileSeen);
        Frames one = new Frames(), two = new Frames();
        dm.multiReg(CAM, 0, one);
        dm.multiReg(CAM, 1, two);
        dm.multiPlaybackStart(CAM, 2, () -> { });
        until("pictures on both channels", () -> one.times.size() >= 5 && two.times.size() >= 5);
        assertEquals(sec("20261210 080010"), (int) one.times.get(0));
        assertEquals(sec("20261210 080010"), (int) two.times.get(0));

        dm.multiPlaybackStop(CAM);
        stillFor(one);
        dm.multiUnReg(CAM, 0, one);
        dm.multiUnReg(CAM, 1, two);
    }

    static class Convert implements OnMp4ConvertOver {
        volatile String mp4;
        volatile boolean failed;
        final List<Integer> progress = new CopyOnWriteArrayList<>();

        @Override public void onSuccess(String path) { mp4 = path; }
        @Override public void onFail() { failed = true; }
        @Override public void onProgress(int percent) { progress.add(percent); }
    }

    @Test
    public void downloadACloudRecordingAsMp4() throws Exception {
        DevicesManage dm = startApp();
        Ret day = new Ret();
        dm.obsGetRecordInfoByDay(DAY, DAY_END, CAM, "1", "0", 7L, day);
        until("the day", () -> day.listed);
        String prv = FileUtil.joinPath(FileUtil.cacheDir, CAM + "*MOV_20261210_080000_CH01_cloud.prv");
        Convert convert = new Convert();
        dm.obsDownloadFile(day.list.get(0).fileUrl, prv, "000001", convert);
        until("the download", () -> convert.progress.contains(100) || convert.failed);
        assertFalse(convert.failed);
        // The .prv head, then each of the 400 frames with a 28-byte record head instead of its 32-byte media head.
        assertEquals(19 + day.list.get(0).getObs_file().size - 400 * 4, new File(prv).length());

        dm.obsConvertDownload(prv);
        until("the MP4", () -> convert.mp4 != null || convert.failed);
        assertTrue(new File(convert.mp4).length() > 0);
        assertFalse(new File(prv).exists());
    }

    /** What the queries answer when nothing is there, and a download of an object the store lacks. */
    @Test
    public void emptyAnswersTypeFilterAndAMissingObject() throws Exception {
        DevicesManage dm = startApp();
        Ret month = new Ret();
        dm.obsGetRecordInfoByMonth("2026-11", "0", CAM, "1", "0", "7", month);
        until("the month", () -> month.monthSeen);
        assertNull(month.month);

        Ret empty = new Ret();
        dm.obsGetRecordInfoByDay("20261211 000000", "20261211 235959", CAM, "1", "0", 7L, empty);
        until("the empty day", () -> empty.listed);
        assertNull(empty.list);

        Ret motion = new Ret();
        dm.obsGetRecordInfoByDayWithType(DAY, DAY_END, CAM, "1", "2", "0", 7L, motion);
        until("the motion records", () -> motion.listed);
        assertEquals(1, motion.list.size());
        // No recording after 23:00 that day: playback falls back to the day's last file.
        Ret late = new Ret();
        dm.obsGetIFrameByTime(CAM, "1", "0", "20261210 230000", DAY, DAY_END, 7L, late);
        until("the fallback", () -> late.fileSeen);
        assertEquals(motion.list.get(0).fileUrl, late.file.fileUrl);
        dm.obsPlaybackStop(CAM, "1");

        Convert convert = new Convert();
        dm.obsDownloadFile(CAM + "/1/none.obs", FileUtil.joinPath(FileUtil.cacheDir, "none.prv"), "000001", convert);
        until("the failed download", () -> convert.failed);
        assertNull(convert.mp4);
    }
}
