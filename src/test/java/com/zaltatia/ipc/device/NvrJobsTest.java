package com.zaltatia.ipc.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIAudioAlarmActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIConfigActivity;
import com.zaltatia.ipc.Activity.Setting.Channel.Gran_ChannelInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Channel.Gran_ChannelListActivity;
import com.zaltatia.ipc.Activity.Setting.Channel.Gran_ChannelSettingActivity;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_CrossBorderDetectAreaActivity;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_ElectronicFenceDetectAreaActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.DetectArea.Gran_CrossBorderCoverView;
import com.zaltatia.ipc.View.DetectArea.Gran_PolygonAreaCoverView;

import androidx.appcompat.widget.l_2;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.device.DeviceStateManager;
import app.dialog.LoadingDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import settings.SettingsAdapter;
import standin.camera.StandInCamera;

import static com.zaltatia.ipc.device.AlarmJobsTest.pick;
import static com.zaltatia.ipc.device.AlarmJobsTest.row;
import static com.zaltatia.ipc.device.AlarmJobsTest.tapRow;
import static com.zaltatia.ipc.device.DeviceJobsTest.texts;
import static com.zaltatia.ipc.device.DeviceJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recorder's channels and their AI detections, from the device list on the stand-in recorder (four channels). */
@RunWith(RobolectricTestRunner.class)
public class NvrJobsTest {
    static final String NVR = "SIMN-000003-LMNPQ";

    @BeforeClass
    public static void startCloud() throws Exception {
        DeviceJobsTest.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        DeviceManager.INSTANCE.disconnectDevice(NVR);
        DeviceManager2.INSTANCE.localDevices.remove(NVR);
        DeviceJobsTest.cloud.stop();
        System.clearProperty("ipc.cloud.url");
    }

    @Before
    public void recorderSaved() {
        DeviceJobsTest.watchWorkers();
        LoadingDialog.instance.dialog = null; // the shared loading dialog's window went with the last test
        StandInCamera.reset();
        DeviceManager2 registry = DeviceManager2.INSTANCE;
        registry.initServerUrls();
        registry.remoteMode = false;
        registry.localDevices.clear();
        registry.cloudDevices.clear();
        DeviceInfo d = new DeviceInfo(RuntimeEnvironment.getApplication());
        d.configure(RuntimeEnvironment.getApplication(), NVR, "Recorder", "admin", "Abcdefg3", 1);
        registry.saveDevice(d);
    }

    static <T extends Activity> T next(Class<T> screen) {
        Intent intent;
        do { // the screens started before (e.g. by the main screen) are passed over
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue("no " + screen.getSimpleName() + " started", intent != null);
        } while (!screen.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The app's start: the device list, the recorder online, its settings button. */
    static Gran_DeviceSettingActivity hub() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceManager.INSTANCE.refreshConnections(true);
        until("the recorder online with its capabilities", () -> DeviceStateManager.INSTANCE.getState(NVR) == 3
                && DeviceManager.INSTANCE.findDevice(NVR).deviceInfo != null && DeviceManager.INSTANCE.findDevice(NVR).functionList != null);
        ListView list = (ListView) main.deviceFragment.binding.deviceListView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(0).findViewById(2131296422).performClick();
        return next(Gran_DeviceSettingActivity.class);
    }

    /** The hub's channel cell, the channel list once the front device and status lists came back. */
    static Gran_ChannelListActivity channels() throws InterruptedException {
        Gran_DeviceSettingActivity hub = hub();
        tapRow(hub, hub.adapter, "g_channel_list_cell");
        Gran_ChannelListActivity list = next(Gran_ChannelListActivity.class);
        until("the channel status", () -> list.device.alarmMuteStore.channelList.size() == 3 && idle());
        return list;
    }

    static boolean idle() {
        return LoadingDialog.instance.dialog == null || !LoadingDialog.instance.dialog.isShowing();
    }

    static View channelRow(Gran_ChannelListActivity list, int ch) {
        return row(list, list.adapter, String.valueOf(ch));
    }

    static void tapChannel(Gran_ChannelListActivity list, int ch) {
        tapRow(list, list.adapter, String.valueOf(ch));
    }

    /** Four channels from command 200, each with its front device and status; a channel's information. */
    @Test
    public void recorderChannels() throws Exception {
        Gran_ChannelListActivity list = channels();
        assertEquals(4, list.device.channelNumber);
        assertEquals(9, list.adapter.getCount());
        String one = texts(channelRow(list, 1));
        assertTrue(one, one.contains("ONVIF") && one.contains("127.0.0.11") && one.contains("online"));
        assertTrue(texts(channelRow(list, 2)).contains(list.getString(R.string.SECURITY_HIGH_RISK_PASSWORD)));
        assertTrue(texts(channelRow(list, 4)).contains(list.getString(R.string.title_connection_faid)));

        tapChannel(list, 1);
        Gran_ChannelSettingActivity channel = next(Gran_ChannelSettingActivity.class);
        tapRow(channel, channel.adapter, "g_devinfo_cell");
        Gran_ChannelInfoActivity info = next(Gran_ChannelInfoActivity.class);
        until("the channel's front device", NvrJobsTest::idle);
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("ONVIF") && shown.contains("127.0.0.11") && shown.contains("255.0.0.0") && shown.contains("V1.0.1"));
        assertTrue(shown.contains("SIMA-000001-ABCDE") && !shown.contains("SIMA-000001-ABCDE,"));
    }

    /** A channel without a front device or with its device cut off stays closed; another takes its alarm kind from the device capabilities. */
    @Test
    public void channelsOpenOnlyWithALoggedInFrontDevice() throws Exception {
        Gran_ChannelListActivity list = channels();
        // A divider row takes no tap: touched, it opens nothing.
        View divider = ((ListView) list.binding.listView).getChildAt(0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((ListView) list.binding.listView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, divider.getTop() + 1, 0));
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        tapChannel(list, 4);
        assertEquals(list.getString(R.string.warning_no_channel_permission, 4), ShadowToast.getTextOfLatestToast());
        tapChannel(list, 3);
        assertEquals(list.getString(R.string.warning_no_connection, 3), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);

        // Weak password still logs in; this channel has no AI capabilities, and the recorder's polygon regions give the human alarm.
        tapChannel(list, 2);
        Gran_ChannelSettingActivity channel = next(Gran_ChannelSettingActivity.class);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(hasRow(channel.adapter, "g_human_alarm_cell"));
        assertFalse(hasRow(channel.adapter, "g_ai_config_cell"));
    }

    /** The channel's AI detections: the cross-border line switched on (the fence goes off), sensitivity high, the line moved; read back. */
    @Test
    public void aiDetections() throws Exception {
        Gran_ChannelListActivity list = channels();
        tapChannel(list, 1);
        Gran_ChannelSettingActivity channel = next(Gran_ChannelSettingActivity.class);
        until("the channel's AI capabilities", () -> channel.adapter.getCount() > 0 && hasRow(channel.adapter, "g_ai_config_cell"));
        tapRow(channel, channel.adapter, "g_ai_config_cell");
        Gran_AIConfigActivity ai = next(Gran_AIConfigActivity.class);
        until("the four detections", () -> ai.electronicFenceModel.loaded && ai.traversePlaneModel.loaded
                && ai.offDutyDetectModel.loaded && ai.passengerFlowModel.loaded && idle());
        assertTrue(((ActionHolder) row(ai, "g_ElectronicFence_cell").getTag()).moreButton.isSelected());
        assertTrue(texts(row(ai, "g_sensitivity_cell")).contains(ai.electronicFenceModel.timeBlockLabels.get(1)));

        int toasts = ShadowToast.shownToastCount();
        ((ActionHolder) row(ai, "g_TraversePlane_cell").getTag()).moreButton.performClick();
        tapRow(ai, "g_sensitivity_cell");
        pick(2);
        until("both saves answered", () -> ShadowToast.shownToastCount() >= toasts + 2);
        assertEquals(ai.getString(R.string.gran_ipc_main_save_cfg_success), ShadowToast.getTextOfLatestToast());

        // The line over the channel's video: its begin point dragged, the warning frame on, saved.
        tapRow(ai, "g_detect_area_cell");
        Gran_CrossBorderDetectAreaActivity area = next(Gran_CrossBorderDetectAreaActivity.class);
        Gran_CrossBorderCoverView cover = (Gran_CrossBorderCoverView) area.binding.coverView;
        cover.draw(new Canvas(Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888)));
        PointF p = cover.points.get(0);
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, p.x, p.y + 40, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, p.x, p.y + 40, 0));
        ((ActionHolder) row(area, area.adapter, "g_warning_frame_cell").getTag()).moreButton.performClick();
        ((ButtonHolder) row(area, area.adapter, "g_save_cell").getTag()).actionButton.performClick();
        until("the line saved", () -> area.getString(2131821047).equals(ShadowToast.getTextOfLatestToast()) && idle());
        int beginY = cover.polygonPoints.get(0).y; // as sent, on the 0..10000 scale

        tapRow(channel, channel.adapter, "g_ai_config_cell");
        Gran_AIConfigActivity again = next(Gran_AIConfigActivity.class);
        until("the detections again", () -> again.traversePlaneModel.loaded && again.electronicFenceModel.loaded && idle());
        assertTrue(((ActionHolder) row(again, "g_TraversePlane_cell").getTag()).moreButton.isSelected());
        assertFalse(((ActionHolder) row(again, "g_ElectronicFence_cell").getTag()).moreButton.isSelected());
        assertTrue(again.currentModel == again.traversePlaneModel);
        assertTrue(texts(row(again, "g_sensitivity_cell")).contains(again.traversePlaneModel.timeBlockLabels.get(2)));
        assertEquals(beginY, l_2.Z(again.traversePlaneModel.json, "CrossBorderLine.BeginPoint.Y", 0));
        assertTrue(beginY > 5000);
        assertTrue(l_2.n0(again.traversePlaneModel.json, "WarningFrame", false));
    }

    /** The light alarm of the detection on (the fence's trigger and the channel's light warning), read back. */
    @Test
    public void aiLightAlarm() throws Exception {
        Gran_AIConfigActivity ai = aiConfig();
        tapRow(ai, "g_light_alarm_cell");
        Gran_AIAudioAlarmActivity alarm = next(Gran_AIAudioAlarmActivity.class);
        until("the channel's alarm output settings", () -> alarm.lightWarningModel.loaded && alarm.audioAlarmModel.loaded
                && alarm.alarmOutModel.loaded && alarm.alarmTimeModel.loaded && idle());
        assertFalse(((ActionHolder) row(alarm, "g_light_warning_cell").getTag()).moreButton.isSelected());
        assertTrue(texts(row(alarm, "g_alarm_out_duration_cell")).contains("10"));
        ((ActionHolder) row(alarm, "g_light_warning_cell").getTag()).moreButton.performClick();
        until("the light warning saved", () -> alarm.getString(R.string.opsuccess).equals(ShadowToast.getTextOfLatestToast()) && idle());

        Gran_AIConfigActivity again = aiConfig();
        assertTrue(again.electronicFenceModel.isLightAlarmEnabled());
        tapRow(again, "g_light_alarm_cell");
        Gran_AIAudioAlarmActivity alarmAgain = next(Gran_AIAudioAlarmActivity.class);
        until("the light warning again", () -> alarmAgain.lightWarningModel.loaded && idle());
        assertTrue(((ActionHolder) row(alarmAgain, "g_light_warning_cell").getTag()).moreButton.isSelected());
        assertTrue(texts(row(alarmAgain, "g_light_warning_duration_cell")).contains("10"));
    }

    /** The electronic fence's polygon over the channel's video: a corner dragged, saved, read back on reopening. */
    @Test
    public void fenceArea() throws Exception {
        Gran_AIConfigActivity ai = aiConfig();
        tapRow(ai, "g_detect_area_cell");
        Gran_ElectronicFenceDetectAreaActivity area = next(Gran_ElectronicFenceDetectAreaActivity.class);
        Gran_PolygonAreaCoverView cover = area.binding.polygonView;
        cover.draw(new Canvas(Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(4, cover.points.size());
        PointF p = cover.points.get(0);
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, p.x + 30, p.y - 40, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, p.x + 30, p.y - 40, 0));
        ((ButtonHolder) row(area, area.adapter, "g_save_cell").getTag()).actionButton.performClick();
        until("the fence saved", () -> area.getString(R.string.operation_succeed).equals(ShadowToast.getTextOfLatestToast()) && idle());
        android.graphics.Point sent = new android.graphics.Point(cover.resultPoints.get(0));
        assertTrue(sent.x > 2500 && sent.y < 2500);

        Gran_AIConfigActivity again = aiConfig();
        tapRow(again, "g_detect_area_cell");
        Gran_ElectronicFenceDetectAreaActivity reopened = next(Gran_ElectronicFenceDetectAreaActivity.class);
        assertEquals(4, reopened.binding.polygonView.resultPoints.size());
        assertEquals(sent, reopened.binding.polygonView.resultPoints.get(0));
        assertEquals(new android.graphics.Point(7500, 2500), reopened.binding.polygonView.resultPoints.get(1));
    }

    /** From the device list to channel 1's AI detections, all four read. */
    static Gran_AIConfigActivity aiConfig() throws InterruptedException {
        Gran_ChannelListActivity list = channels();
        tapChannel(list, 1);
        Gran_ChannelSettingActivity channel = next(Gran_ChannelSettingActivity.class);
        until("the channel's AI capabilities", () -> hasRow(channel.adapter, "g_ai_config_cell"));
        tapRow(channel, channel.adapter, "g_ai_config_cell");
        Gran_AIConfigActivity ai = next(Gran_AIConfigActivity.class);
        until("the four detections", () -> ai.electronicFenceModel.loaded && ai.traversePlaneModel.loaded
                && ai.offDutyDetectModel.loaded && ai.passengerFlowModel.loaded && idle());
        return ai;
    }

    static boolean hasRow(SettingsAdapter adapter, String key) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((settings.SettingItem) adapter.getItem(i)).key.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
