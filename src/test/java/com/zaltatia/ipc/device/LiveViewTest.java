package com.zaltatia.ipc.device;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Liveview.Gran_LiveViewActivity;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.Activity.MainScreenTest;
import com.zaltatia.ipc.Activity.Playback.Gran_RulerPlaybackActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;
import com.zaltatia.ipc.DisplayManager.Gran_ConnectView;
import com.zaltatia.ipc.DisplayManager.Gran_DisplayManager;
import com.zaltatia.ipc.DisplayManager.Gran_DisplayView;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_RockerView;
import com.zaltatia.ipc.View.PTZ.Gran_PTZControlView;
import com.zaltatia.ipc.View.PTZ.PtzControlPanel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.device.AppState;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.device.DeviceStateManager;
import app.util.DeviceStore;
import app.util.LocalFileDbHelper;
import standin.camera.StandInCamera;

import static com.zaltatia.ipc.device.DeviceJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live view jobs, from the device list to the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    static final String CAM = "SIMA-000001-ABCDE", CAM2 = "SIMA-000002-FGHJK", NVR = "SIMN-000003-LMNPQ", PTZ = DeviceJobsTest.PTZ;

    @BeforeClass
    public static void startCloud() throws Exception {
        DeviceJobsTest.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        DevicesManage.getInstance().disconnectDevice(CAM, CAM2, NVR, PTZ);
        DeviceManager2.INSTANCE.localDevices.clear();
        DeviceJobsTest.cloud.stop();
        System.clearProperty("ipc.cloud.url");
    }

    @Before
    public void fresh() throws InterruptedException {
        DeviceJobsTest.watchWorkers();
        // Video an earlier screen left open would keep its decoder, bound to the old session, for the channel.
        DevicesManage.getInstance().closeVideoStream(CAM, "0");
        DevicesManage.getInstance().closeVideoStream(CAM2, "0");
        DevicesManage.getInstance().closeVideoStream(PTZ, "0");
        DevicesManage.getInstance().disconnectDevice(CAM, CAM2, NVR, PTZ);
        // Gone from the phone first: logging out with them still there would mark them offline and reconnect them 2 s later, in the next test.
        DeviceManager2.INSTANCE.localDevices.clear();
        DeviceManager.instance.logout();
        // A device an earlier test saw go offline is reconnected 2 s later (RecheckAfter2s); that comes now, not amid this test.
        Thread.sleep(2100);
        DevicesManage.getInstance().disconnectDevice(CAM, CAM2, NVR, PTZ);
        DeviceManager2.INSTANCE.initServerUrls();
        DeviceStateManager.INSTANCE.states.clear();
        AppState.instance.reset();
        StandInCamera.reset();
    }

    static final List<ActivityController<Gran_LiveViewActivity>> opened = new ArrayList<>();

    static ActivityController<Gran_LiveViewActivity> start(Intent intent) {
        ActivityController<Gran_LiveViewActivity> c = Robolectric.buildActivity(Gran_LiveViewActivity.class, intent);
        opened.add(c);
        return c.setup();
    }

    /** Each live view a test opened is left, so that its streams and receivers end with the test. */
    @After
    public void leave() {
        for (ActivityController<Gran_LiveViewActivity> c : opened) {
            if (!c.get().isDestroyed()) {
                if (!c.get().isFinishing()) {
                    c.pause();
                }
                c.stop().destroy();
            }
        }
        opened.clear();
    }

    static void keep(String did, String alias, String password) {
        DeviceInfo device = new DeviceInfo(RuntimeEnvironment.getApplication());
        device.configure(RuntimeEnvironment.getApplication(), did, alias, "admin", password, 0);
        DeviceManager2.INSTANCE.saveDevice(device);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row with this text in the latest list dialog. */
    static void pick(String text) {
        MainScreenTest.clickRow(MainScreenTest.listOf(ShadowDialog.getLatestDialog()), text);
    }

    /** The device list's live button opens live view on the camera. */
    static ActivityController<Gran_LiveViewActivity> openLive() throws Exception {
        return openLive(CAM, "Door", "Abcdefg1");
    }

    static ActivityController<Gran_LiveViewActivity> openLive(String did, String alias, String password) throws Exception {
        keep(did, alias, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceManager.instance.refreshConnections(true);
        StandInCamera cam = StandInCamera.find(did);
        until("online with its information and capabilities", () -> {
            DeviceInfo device = DeviceManager.INSTANCE.findDevice(did);
            return DeviceStateManager.INSTANCE.getState(did) == 3 && device.deviceInfo != null
                    && (cam.get(201) == null || device.extraInfo != null)
                    && (cam.path("/System/DeviceCap") == null || device.functionList != null);
        });
        ListView list = (ListView) main.deviceFragment.binding.deviceListView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(0).findViewById(2131296390).performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(Gran_LiveViewActivity.class.getName(), live.getComponent().getClassName());
        return start(live);
    }

    /** The camera's frames go through the decoder to the selected view's renderer; offline shows; leaving closes the stream. */
    @Test
    public void liveVideoFromTheDeviceList() throws Exception {
        ActivityController<Gran_LiveViewActivity> c = openLive();
        Gran_DisplayView view = c.get().binding.displayManager.curDisplayView;
        until("playing", () -> view.mConnectView.connectSate == Gran_ConnectView.Gran_ConnectViewState_play);
        assertTrue(StandInCamera.find(CAM).streaming());
        assertEquals(320, view.mLiveMonitor.m_width);
        assertEquals(240, view.mLiveMonitor.m_height);
        assertEquals(320 * 240 * 3 / 2, view.mLiveMonitor.m_yuvDatas.length);

        StandInCamera.find(CAM).setOnline(false);
        until("offline shown", () -> view.mConnectView.connectSate == Gran_ConnectView.Gran_ConnectViewState_offline);
        StandInCamera.find(CAM).setOnline(true);
        DeviceManager.instance.refreshConnections(false);
        until("playing again", () -> view.mConnectView.connectSate == Gran_ConnectView.Gran_ConnectViewState_play);

        c.pause();
        until("the stream closed", () -> !StandInCamera.find(CAM).streaming());
    }

    static boolean playing(Gran_DisplayView view) {
        return view.bindingInfo != null && view.mConnectView.connectSate == Gran_ConnectView.Gran_ConnectViewState_play;
    }

    /** Mosaic mode from the device list, channels added to empty views, split 1/4/9/16, paging and full screen. */
    @Test
    public void splitGridPagingAndMosaic() throws Exception {
        keep(CAM, "Door", "Abcdefg1");
        keep(CAM2, "Yard", "Abcdefg2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceManager.instance.refreshConnections(true);
        BooleanSupplier online = () -> DeviceStateManager.INSTANCE.getState(CAM) == 3 && DeviceStateManager.INSTANCE.getState(CAM2) == 3;
        until("online", online);
        main.findViewById(2131296632).performClick();
        Intent mosaic = shadowOf(main).getNextStartedActivity();
        Gran_LiveViewActivity live = start(mosaic).get();
        Gran_DisplayManager grid = live.binding.displayManager;
        assertEquals(4, grid.layoutType);
        until("still online", online); // an empty view offers the channels of the devices online when it is tapped
        grid.displayViewAtIndex(0).mConnectView.performClick();
        pick("Door(CH01)");
        until("still online", online);
        grid.displayViewAtIndex(1).mConnectView.performClick();
        pick("Yard(CH01)");
        until("both playing", () -> playing(grid.displayViewAtIndex(0)) && playing(grid.displayViewAtIndex(1)));

        live.binding.toggleButton.performClick();
        assertEquals(View.VISIBLE, live.binding.splitLayout.getVisibility());
        assertTrue(find(live.binding.splitLayout, "4").isSelected());
        find(live.binding.splitLayout, "1").performClick();
        assertEquals(1, grid.layoutType);
        // One view a page keeps the focused channel (the last added); the pages step through the two cameras.
        assertEquals(CAM2, grid.curDisplayView.bindingInfo.book.deviceId);
        assertEquals(View.GONE, live.binding.nextGroupButton.getVisibility());
        live.binding.prevGroupButton.performClick();
        until("the first camera on the page", () -> CAM.equals(grid.curDisplayView.bindingInfo.book.deviceId) && playing(grid.curDisplayView));
        assertEquals(View.VISIBLE, live.binding.nextGroupButton.getVisibility());
        live.binding.nextGroupButton.performClick();
        until("the second camera again", () -> CAM2.equals(grid.curDisplayView.bindingInfo.book.deviceId) && playing(grid.curDisplayView));
        for (String split : new String[] {"9", "16", "4"}) {
            find(live.binding.splitLayout, split).performClick();
            assertEquals(Integer.parseInt(split), grid.layoutType);
        }
        until("both playing", () -> playing(grid.displayViewAtIndex(0)) && playing(grid.displayViewAtIndex(1)));

        live.binding.fullscreenButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        // The turn the screen asked for (it handles orientation changes itself).
        Configuration turned = new Configuration(live.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        live.onConfigurationChanged(turned);
        assertEquals(View.VISIBLE, live.topToolbar.getVisibility());
        assertEquals(View.VISIBLE, live.bottomToolbar.getVisibility());
        assertEquals(View.GONE, live.binding.fullscreenButton.getVisibility());
        // The landscape chooser marks the split chosen in portrait, then the one chosen in it.
        live.topToolbar.findViewById(R.id.previewcontrol_multiscreenBtn).performClick();
        assertTrue(find(live.splitView, "4").isSelected());
        for (String split : new String[] {"1", "4"}) {
            find(live.splitView, split).performClick();
            assertEquals(Integer.parseInt(split), grid.layoutType);
            assertTrue(find(live.splitView, split).isSelected());
        }
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        live.onConfigurationChanged(turned);
        assertEquals(View.GONE, live.topToolbar.getVisibility());

        // The mosaic is kept: live view opened again in mosaic mode shows the same two channels.
        Gran_LiveViewActivity again = start(mosaic).get();
        assertEquals(CAM, again.binding.displayManager.displayViewAtIndex(0).bindingInfo.book.deviceId);
        assertEquals(CAM2, again.binding.displayManager.displayViewAtIndex(1).bindingInfo.book.deviceId);
    }

    /** Live view hands over to playback and to device settings; settings returning 1 drops the device. */
    @Test
    public void fromLiveViewToPlaybackAndSettings() throws Exception {
        ActivityController<Gran_LiveViewActivity> c = openLive();
        Gran_LiveViewActivity live = c.get();
        until("streaming", () -> StandInCamera.find(CAM).streaming());
        live.binding.playbackButton.performClick();
        Intent playback = shadowOf(live).getNextStartedActivity();
        assertEquals(Gran_RulerPlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(CAM, playback.getStringExtra("devid"));
        assertEquals(0, playback.getIntExtra("channel", -1));
        c.pause();
        until("the stream closed", () -> !StandInCamera.find(CAM).streaming());
        c.resume();
        until("streaming again", () -> StandInCamera.find(CAM).streaming());

        live.binding.settingsButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(Gran_DeviceSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(110, settings.requestCode);
        c.pause();
        shadowOf(live).receiveResult(settings.intent, 1, new Intent().putExtra("devid", CAM).putExtra("channelNum", 1));
        assertNull(live.binding.displayManager.bindInfoForIdentify(DeviceInfo.formatKey(CAM, 0)));
        assertTrue(live.isFinishing());
    }

    /** Waits out the screen's one-second guard against repeated option taps. */
    static void settle(Gran_LiveViewActivity live) throws InterruptedException {
        while (System.currentTimeMillis() - live.lastClickTime < 1000) {
            Thread.sleep(50);
        }
    }

    static ActivityController<Gran_LiveViewActivity> openPlaying() throws Exception {
        return openPlaying(CAM, "Door", "Abcdefg1");
    }

    static ActivityController<Gran_LiveViewActivity> openPlaying(String did, String alias, String password) throws Exception {
        ActivityController<Gran_LiveViewActivity> c = openLive(did, alias, password);
        until("playing", () -> playing(c.get().binding.displayManager.curDisplayView));
        return c;
    }

    /** Listen plays the camera's G.711 sound, decoded to 16-bit PCM; a second tap stops it. */
    @Test
    public void listenToTheCamera() throws Exception {
        List<short[]> heard = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, data, format) -> {
            short[] pcm = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            heard.add(pcm);
        };
        ShadowAudioTrack.addAudioDataListener(ear);
        try {
            Gran_LiveViewActivity live = openPlaying().get();
            settle(live);
            live.binding.listenButton.performClick();
            assertTrue(live.binding.listenButton.isSelected());
            until("the sound played", () -> heard.size() > 2);
            assertTrue(StandInCamera.find(CAM).sounding());
            int peak = 0;
            for (short v : heard.get(1)) {
                peak = Math.max(peak, Math.abs(v));
            }
            assertEquals(320, heard.get(1).length);
            assertTrue("peak " + peak, peak > 7500 && peak < 8500);

            settle(live);
            live.binding.listenButton.performClick();
            assertFalse(live.binding.listenButton.isSelected());
            until("the camera stops the sound", () -> !StandInCamera.find(CAM).sounding());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(ear);
        }
    }

    static void touch(View v, int action) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Holding the talk button sends the microphone, G.711-coded, to the camera's channel 3 until released. */
    @Test
    public void holdToTalk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Gran_LiveViewActivity live = openPlaying().get();
        StandInCamera cam = StandInCamera.find(CAM);
        assertEquals(View.VISIBLE, live.binding.speakButton.getVisibility());
        long before = cam.talkBytes;
        touch(live.binding.speakButton, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, live.binding.speakAnimView.getVisibility());
        until("the voice reaching the camera", () -> cam.talkBytes > before + 1000);
        touch(live.binding.speakButton, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, live.binding.speakAnimView.getVisibility());
        long stopped = cam.talkBytes;
        Thread.sleep(300);
        assertTrue(cam.talkBytes - stopped < 400);
    }

    /** What the camera of the 4G test can do (command 201 and /System/DeviceCap). */
    static final String CAPS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceCap><FunctionList><AppUI><FlipSwitch>true</FlipSwitch></AppUI>"
            + "<_4G>true</_4G><_4GConfig><Power><Support>true</Support></Power></_4GConfig></FunctionList><FunctionListAboutChannel>"
            + "<ChannelList><Channel><PTZ_Advance_Cruise>true</PTZ_Advance_Cruise><PTZ_Advance_Watch>true</PTZ_Advance_Watch>"
            + "<ColorNight>true</ColorNight><IntelligentNight>true</IntelligentNight><SmartEvent><PeopleTrack>true</PeopleTrack></SmartEvent>"
            + "</Channel></ChannelList></FunctionListAboutChannel></DeviceCap>";

    static StandInCamera ptzCamera() throws Exception {
        StandInCamera cam = StandInCamera.find(CAM);
        cam.set(201, "{\"result\":\"ok\",\"ptz\":\"YES\"}");
        cam.setPath("/System/DeviceCap", CAPS);
        return cam;
    }

    /** The rocker turns the camera at the speed of the app settings; presets are set and gone to; cruise and watch start and stop. */
    @Test
    public void ptzRockerPresetsCruiseAndWatch() throws Exception {
        StandInCamera cam = StandInCamera.find(PTZ);
        DeviceStore.setInt(RuntimeEnvironment.getApplication(), "g_ptz_speed_key", 3);
        Gran_LiveViewActivity live = openPlaying(PTZ, "Porch", "Abcdefg5").get();
        assertEquals(View.VISIBLE, live.binding.ptzButton.getVisibility());
        settle(live);
        live.binding.ptzButton.performClick();
        assertEquals(View.VISIBLE, live.binding.ptzContainer.getVisibility());
        PtzControlPanel panel = live.ptzView;

        Gran_RockerView rocker = ((Gran_PTZControlView) panel.findViewById(R.id.ptz_control_layout)).rockerView;
        rocker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rocker.layout(0, 0, 300, 300);
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 10, 0);
        rocker.dispatchTouchEvent(up);
        until("turning up", () -> "up at 3".equals(cam.ptzMove));
        MotionEvent release = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 10, 0);
        rocker.dispatchTouchEvent(release);
        until("still", () -> cam.ptzMove == null);

        panel.findViewById(R.id.classic_preset_button).performClick();
        panel.findViewById(R.id.btn_preset_index_5).performClick();
        panel.findViewById(R.id.btn_preset_index_ok).performClick();
        until("preset 5 kept", () -> "Param1=4".equals(cam.path("/PTZ/1/Presets/Set")));
        panel.findViewById(R.id.btn_preset_index_fetch).performClick();
        until("turning to preset 5", () -> "preset 4".equals(cam.ptzMove));

        panel.findViewById(R.id.back_image_button).performClick();
        panel.findViewById(R.id.cruise_watch_button).performClick();
        panel.findViewById(R.id.cruise_start_button).performClick();
        until("cruising", () -> "cruise".equals(cam.ptzMove));
        panel.findViewById(R.id.cruise_stop_button).performClick();
        until("still", () -> cam.ptzMove == null);
        panel.findViewById(R.id.watch_start_button).performClick();
        until("watching", () -> "watch".equals(cam.ptzMove));
        panel.findViewById(R.id.watch_stop_button).performClick();
        until("still", () -> cam.ptzMove == null);
    }

    /** Quality, mirror and human tracking change the camera's settings; the 4G row shows the card's signal. */
    @Test
    public void qualityMirrorTrackingAnd4G() throws Exception {
        StandInCamera cam = ptzCamera();
        cam.set(210, "{\"result\":\"ok\",\"channel\":\"0\",\"mode\":\"center\"}");
        cam.setPath("/Pictures/1/PeopleDetect", cam.path("/Pictures/1/PeopleDetect").replace("<Enable>false</Enable><Senstive>", "<Enable>true</Enable><Senstive>"));
        cam.setPath("/Network/Interfaces/3/4GCardInfo", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><_4GCardInfo><IMEI>861234567890123</IMEI>"
                + "<ICCID>8986000000000000000</ICCID><_4GSignalStrength>3</_4GSignalStrength></_4GCardInfo>");
        Gran_LiveViewActivity live = openPlaying().get();
        Gran_DisplayView view = live.binding.displayManager.curDisplayView;
        until("the camera's mirror shown", () -> live.binding.mirrorButton.isSelected());
        until("the 4G signal shown", () -> view.batteryAnd4GView.getVisibility() == View.VISIBLE);

        live.binding.qualityButton.performClick();
        pick(live.getString(2131821028));
        until("the camera sending quality 6", () -> cam.get(204).contains("\"quality\":\"6\""));
        assertEquals(6, DeviceManager.INSTANCE.findDevice(CAM).loadQuality(live, 0));

        settle(live);
        live.binding.mirrorButton.performClick();
        until("the mirror off on the camera and shown", () -> cam.get(210).contains("\"mode\":\"disable\"") && !live.binding.mirrorButton.isSelected());

        assertEquals(View.VISIBLE, live.binding.humanFlowButton.getVisibility());
        assertFalse(live.binding.humanFlowButton.isSelected());
        settle(live);
        live.binding.humanFlowButton.performClick();
        until("tracking on", () -> cam.path("/Pictures/1/PeopleDetect").contains("<Track>true</Track>") && live.binding.humanFlowButton.isSelected());
    }

    /** The album's entries of the camera: path -> type (0 picture, 1 video). */
    static Map<String, Integer> album() {
        Map<String, Integer> files = new HashMap<>();
        try (Cursor c = LocalFileDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT filePath, filetype FROM LocalFileModel WHERE devid=?", new String[] {CAM})) {
            while (c.moveToNext()) {
                files.put(c.getString(0), c.getInt(1));
            }
        }
        return files;
    }

    static byte[] head(String path, int n) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] b = new byte[n];
            assertEquals(n, in.read(b));
            return b;
        }
    }

    /** A snapshot of the decoded picture and a local recording, converted to MP4, land in the album. */
    @Test
    public void snapshotAndRecordingIntoTheAlbum() throws Exception {
        Gran_LiveViewActivity live = openPlaying().get();
        settle(live);
        live.binding.snapButton.performClick();
        Map<String, Integer> files = album();
        assertEquals(1, files.size());
        String jpeg = files.keySet().iterator().next();
        assertEquals(0, (int) files.get(jpeg));
        assertTrue(jpeg.endsWith("_CH00_Door.jpg"));
        assertTrue(jpeg, jpeg.contains("MOV_" + PlaybackTest.day(0, "yyyyMMdd") + "_"));
        byte[] magic = head(jpeg, 2);
        assertEquals((byte) 0xFF, magic[0]);
        assertEquals((byte) 0xD8, magic[1]);

        settle(live);
        live.binding.recordButton.performClick();
        assertTrue(live.isRecording);
        Thread.sleep(1500); // about 15 frames of the camera's video
        settle(live);
        live.binding.recordButton.performClick();
        until("the recording in the album", () -> album().containsValue(1) && !live.isRecording);
        String mp4 = null;
        for (Map.Entry<String, Integer> e : album().entrySet()) {
            if (e.getValue() == 1) {
                mp4 = e.getKey();
            }
        }
        assertTrue(mp4, mp4.endsWith(".mp4"));
        assertEquals("ftyp", new String(head(mp4, 8), 4, 4, StandardCharsets.US_ASCII));
    }

    /** Rules the options rest on: a tap within a second of the last is dropped; a recording refuses listen, playback and settings. */
    @Test
    public void quickTapsDroppedAndARecordingRefusesOtherOptions() throws Exception {
        Gran_LiveViewActivity live = openPlaying().get();
        settle(live);
        live.binding.listenButton.performClick();
        live.binding.listenButton.performClick();
        assertTrue(live.isListening);
        settle(live);
        live.binding.listenButton.performClick();
        assertFalse(live.isListening);
        settle(live);
        live.binding.recordButton.performClick();
        assertTrue(live.isRecording);
        String busy = live.getString(2131820886);

        settle(live);
        live.binding.listenButton.performClick();
        assertFalse(live.isListening);
        assertEquals(busy, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        live.binding.playbackButton.performClick();
        live.binding.settingsButton.performClick();
        assertNull(shadowOf(live).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(StandInCamera.find(CAM).streaming());

        settle(live);
        live.binding.recordButton.performClick();
        until("the recording over", () -> !live.isRecording);
    }

    /** A shared device without channel permission 7 opens the information screen instead of the settings; without 5 it cannot listen. */
    @Test
    public void channelPermissionsOfASharedDevice() throws Exception {
        ActivityController<Gran_LiveViewActivity> c = openLive();
        Gran_LiveViewActivity live = c.get();
        DeviceInfo device = DeviceManager.INSTANCE.findDevice(CAM);
        device.host = "shared.host.invalid";
        device.channelList = "1,2,3";
        until("playing", () -> playing(live.binding.displayManager.curDisplayView));
        settle(live);
        live.binding.listenButton.performClick();
        assertFalse(live.isListening);
        assertEquals(live.getString(2131821378), ShadowToast.getTextOfLatestToast());

        live.binding.settingsButton.performClick();
        Intent info = shadowOf(live).getNextStartedActivity();
        assertEquals(Gran_DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
    }

    /** A camera with echo cancelling in full-duplex intercom mode talks by a toggle: the voice goes out and the sound comes in at once. */
    @Test
    public void fullDuplexTalkOnAnEchoCancellingCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StandInCamera cam = StandInCamera.find(CAM);
        cam.setPath("/System/DeviceCap", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceCap><FunctionList><AEC><Support>true</Support>"
                + "</AEC></FunctionList></DeviceCap>");
        cam.setPath("/System/DeviceIntercomMode", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceIntercomMode>"
                + "<IntercomMode>FullDuplex</IntercomMode></DeviceIntercomMode>");
        Gran_LiveViewActivity live = openPlaying().get();
        until("the talk toggle", () -> live.binding.speakAecIcon.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, live.binding.speakButton.getVisibility());
        long before = cam.talkBytes;
        settle(live);
        live.binding.speakAecIcon.performClick();
        assertTrue(live.isTalking && live.isListening);
        until("the voice reaching the camera", () -> cam.talkBytes > before + 1000);
        settle(live);
        live.binding.speakAecIcon.performClick();
        assertFalse(live.isTalking);
    }

    /** The view shows its channel's pictures (a recorder's channel without a known front device is marked invalid, state 9). */
    static boolean shows(Gran_DisplayView view) {
        return view.bindingInfo != null && view.playState == Gran_DisplayView.LuVideoPlayState_connected && view.mLiveMonitor != null
                && view.mLiveMonitor.m_width == 320;
    }

    /** A recorder's four channels open together on a page of four; one view a page steps through them. */
    @Test
    public void recorderChannelsOnOnePageAndOneByOne() throws Exception {
        Gran_LiveViewActivity live = openLive(NVR, "Shop", "Abcdefg3").get();
        Gran_DisplayManager grid = live.binding.displayManager;
        assertEquals(4, grid.layoutType);
        until("all four channels playing", () -> {
            for (int i = 0; i < 4; i++) {
                if (!shows(grid.displayViewAtIndex(i)) || grid.displayViewAtIndex(i).bindingInfo.pageIndex != i) {
                    return false;
                }
            }
            return true;
        });
        live.binding.toggleButton.performClick();
        find(live.binding.splitLayout, "1").performClick();
        assertEquals(0, grid.curDisplayView.bindingInfo.pageIndex);
        for (int ch = 1; ch < 4; ch++) {
            live.binding.nextGroupButton.performClick();
            int want = ch;
            until("channel " + (ch + 1) + " playing", () -> grid.curDisplayView.bindingInfo.pageIndex == want && shows(grid.curDisplayView));
        }
        assertEquals(View.GONE, live.binding.nextGroupButton.getVisibility());
    }
}
