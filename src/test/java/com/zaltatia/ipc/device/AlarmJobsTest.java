package com.zaltatia.ipc.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIAudioAlarmActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AlarmInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_CryDetectActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_CustomAudioActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_GeneralAudioAlarmActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanAlarmInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanTrackActivity;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_PolygonAreaActivity;
import com.zaltatia.ipc.Activity.Setting.DetectTime.Gran_DetectTimeActivity;
import com.zaltatia.ipc.Activity.Setting.DetectTime.Gran_EditTimerActivity;
import com.zaltatia.ipc.Activity.Setting.DetectTime.Gran_ScheduleTimeActivity;
import com.zaltatia.ipc.Activity.Setting.RecordInfo.Gran_RecordInfoV2Activity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_ConnectTypeView;
import com.zaltatia.ipc.View.DetectArea.Gran_PolygonAreaCoverView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.dialog.LoadingDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import settings.SettingItem;
import settings.SettingsAdapter;
import standin.camera.StandInCamera;

import static com.zaltatia.ipc.device.DeviceJobsTest.CAM1;
import static com.zaltatia.ipc.device.DeviceJobsTest.SPECIAL;
import static com.zaltatia.ipc.device.DeviceJobsTest.texts;
import static com.zaltatia.ipc.device.DeviceJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm and detection settings through the real screens, saved on the stand-in camera and read back. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    /** Each test starts on the camera as its data file has it. */
    @Before
    public void freshCameras() {
        DeviceJobsTest.watchWorkers();
        LoadingDialog.instance.dialog = null; // the shared loading dialog's window went with the last test
        StandInCamera.reset();
    }

    static DeviceInfo online() throws InterruptedException {
        if (DeviceManager.INSTANCE.findDevice(CAM1) == null) {
            DeviceJobsTest.add(CAM1, "Abcdefg1");
        }
        return online(CAM1);
    }

    static DeviceInfo online(String did) throws InterruptedException {
        until("the camera online", () -> DeviceManager.INSTANCE.findDevice(did) != null
                && DeviceStateManager.INSTANCE.getState(did) == 3);
        DeviceInfo cam = DeviceManager.INSTANCE.findDevice(did);
        cam.initStores(RuntimeEnvironment.getApplication()); // as on a fresh start: nothing loaded yet
        return cam;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return open(screen, CAM1);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, String did) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("devid", did)).setup();
    }

    static ListView list(View v, Object adapter) {
        if (v instanceof ListView && ((ListView) v).getAdapter() == adapter) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int index(SettingsAdapter adapter, String key) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SettingItem) adapter.getItem(i)).key.equals(key)) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** The row's view as the list shows it. */
    static View row(Activity a, SettingsAdapter adapter, String key) {
        return adapter.getView(index(adapter, key), null, list(a.getWindow().getDecorView(), adapter));
    }

    static View row(DeviceSettingsBaseActivity s, String key) {
        return row(s, s.adapter, key);
    }

    /** The holder the screen made for the row (createViewHolder/bindViewHolder). */
    static Object holder(DeviceSettingsBaseActivity s, String key) {
        return row(s, key).getTag();
    }

    static void tapRow(Activity a, SettingsAdapter adapter, String key) {
        int i = index(adapter, key);
        list(a.getWindow().getDecorView(), adapter).performItemClick(row(a, adapter, key), i, i);
    }

    static void tapRow(DeviceSettingsBaseActivity s, String key) {
        tapRow(s, s.adapter, key);
    }

    /** Picks a row of the ListDialog sheet showing now. */
    static void pick(int i) {
        AdapterView<?> lv = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        lv.performItemClick(null, i, i);
    }

    @Test
    public void motionAlarm() throws Exception {
        DeviceInfo cam = online();
        ActivityController<Gran_AlarmInfoActivity> c = open(Gran_AlarmInfoActivity.class);
        Gran_AlarmInfoActivity s = c.get();
        until("the motion settings", () -> s.config.loaded && s.config.regionJson != null);

        ((ActionHolder) holder(s, "g_enable_push_cell")).moreButton.performClick();
        tapRow(s, "g_motion_sensitivity_cell");
        pick(0);
        tapRow(s, "g_motion_schedule_cell");
        pick(1);
        until("the schedule laid out", () -> s.overlayView.isLaidOut());
        // The schedule panel starts where the list does, below the bar, not under it.
        assertEquals(((View) s.binding.headerLayout).getTop(), s.overlayView.getTop());
        s.overlayView.findViewById(R.id.row_1_slot_2).performClick();
        tapRow(s, "g_motion_area_cell");
        Dialog regions = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) regions.findViewById(2131296574)).performItemClick(null, 17, 17);
        regions.findViewById(2131296462).performClick();
        ((ButtonHolder) holder(s, "g_save_cell")).actionButton.performClick();
        until("both saves answered", () -> ShadowToast.shownToastCount() >= 2);
        assertEquals(s.getString(2131821047), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();

        cam.initStores(RuntimeEnvironment.getApplication());
        Gran_AlarmInfoActivity again = open(Gran_AlarmInfoActivity.class).get();
        until("the motion settings again", () -> again.config.loaded && again.config.regionJson != null);
        assertTrue(((ActionHolder) holder(again, "g_enable_push_cell")).moreButton.isSelected());
        assertFalse(((ActionHolder) holder(again, "g_audio_alarm_cell")).moreButton.isSelected());
        assertTrue(texts(row(again, "g_motion_sensitivity_cell")).contains(again.getString(R.string.motion_detect_sensivity_low)));
        assertTrue(texts(row(again, "g_motion_schedule_cell")).contains(again.getString(2131821069)));
        assertEquals(1, again.config.getTimeBlockValue(0, 23));
        assertEquals(0, again.config.getTimeBlockValue(1, 0));
        assertTrue(again.config.isRegionCellOn(1, 1));
        assertFalse(again.config.isRegionCellOn(1, 0));
    }

    @Test
    public void cryDetection() throws Exception {
        online();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gran_CryDetectActivity.class).putExtra("devid", CAM1).putExtra("channel", 1);
        ActivityController<Gran_CryDetectActivity> c = Robolectric.buildActivity(Gran_CryDetectActivity.class, intent).setup();
        Gran_CryDetectActivity s = c.get();
        until("the cry settings", () -> s.settings.loaded);
        ((ActionHolder) holder(s, "g_cry_enable_cell")).moreButton.performClick();
        tapRow(s, "g_cry_sensitivity_cell");
        pick(1);
        ((ButtonHolder) holder(s, "g_save_cell")).actionButton.performClick();
        until("the save answered", () -> ShadowToast.shownToastCount() >= 1);
        assertEquals(s.getString(R.string.save_succeeded), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();

        Gran_CryDetectActivity again = Robolectric.buildActivity(Gran_CryDetectActivity.class, intent).setup().get();
        until("the cry settings again", () -> again.settings.loaded);
        assertTrue(((ActionHolder) holder(again, "g_cry_enable_cell")).moreButton.isSelected());
        assertTrue(texts(row(again, "g_cry_sensitivity_cell")).contains(again.getString(R.string.sensitivity_medium)));
    }

    @Test
    public void humanAlarm() throws Exception {
        DeviceInfo cam = online();
        // A model with stream overlays but without people-flow statistics.
        StandInCamera camera = StandInCamera.find(CAM1);
        camera.setPath("/Pictures/1/PeopleDetect", camera.path("/Pictures/1/PeopleDetect").replace("</Track>", "</Track><MainStreamOverlay>false</MainStreamOverlay>"));
        camera.setPath("/Alarm/OverlayInfo", camera.path("/Alarm/OverlayInfo").replaceAll("<(\\w+)PFStatisticsOverlay>false</\\1PFStatisticsOverlay>", ""));
        ActivityController<Gran_HumanAlarmInfoActivity> c = open(Gran_HumanAlarmInfoActivity.class);
        Gran_HumanAlarmInfoActivity s = c.get();
        until("the human alarm settings", () -> s.motionConfig.loaded && s.humanDetectConfig.loaded
                && s.scheduleConfig.loaded && s.alarmConfig.loaded && s.overlayConfig.loaded);
        ((ActionHolder) holder(s, "g_human_enable_cell")).moreButton.performClick();
        ((ActionHolder) holder(s, "g_stream_overlay_cell")).moreButton.performClick();
        ((ActionHolder) holder(s, "g_enable_push_cell")).moreButton.performClick();
        tapRow(s, "g_motion_schedule_cell");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Gran_ScheduleTimeActivity schedule = Robolectric.buildActivity(Gran_ScheduleTimeActivity.class, next).setup().get();
        ((View) schedule.binding.dayPatrol).performClick();
        until("the batch saved", () -> ShadowToast.shownToastCount() >= 1);
        assertEquals(schedule.getString(R.string.SUCCEEDED), ShadowToast.getTextOfLatestToast());
        // Only the chosen mode's check shows it: the day check and the automatic one look apart.
        assertTrue(((Gran_ConnectTypeView) schedule.binding.dayPatrol).checkIcon.isSelected());
        assertNotSame(((Gran_ConnectTypeView) schedule.binding.dayPatrol).checkIcon.getDrawable().getCurrent().getConstantState(),
                ((Gran_ConnectTypeView) schedule.binding.automaticPatrol).checkIcon.getDrawable().getCurrent().getConstantState());
        c.pause().stop().destroy();

        cam.initStores(RuntimeEnvironment.getApplication());
        Gran_HumanAlarmInfoActivity again = open(Gran_HumanAlarmInfoActivity.class).get();
        until("the human alarm settings again", () -> again.motionConfig.loaded && again.humanDetectConfig.loaded
                && again.scheduleConfig.loaded && again.alarmConfig.loaded);
        assertTrue(((ActionHolder) holder(again, "g_human_enable_cell")).moreButton.isSelected());
        assertFalse(((ActionHolder) holder(again, "g_motion_enable_cell")).moreButton.isSelected());
        assertTrue(((ActionHolder) holder(again, "g_enable_push_cell")).moreButton.isSelected());
        assertEquals(1, again.scheduleConfig.getScheduleType());
        assertTrue(androidx.appcompat.widget.l_2.n0(again.alarmConfig.json, "PolygonUseful.UseForPeopleDetect", false));
        assertTrue(camera.path("/Alarm/OverlayInfo").contains("<SubStreamPeopleOverlay>true</SubStreamPeopleOverlay>"));
    }

    @Test
    public void humanTracking() throws Exception {
        DeviceInfo cam = online();
        ActivityController<Gran_HumanTrackActivity> c = open(Gran_HumanTrackActivity.class);
        Gran_HumanTrackActivity s = c.get();
        until("the tracking settings", () -> s.trackSettings.loaded && s.peopleDetectData.config != null && s.peopleDetectData.presetData != null);
        ((ActionHolder) holder(s, "g_enable_cell")).moreButton.performClick();
        tapRow(s, "g_position_cell");
        Dialog presets = ShadowDialog.getLatestDialog();
        presets.findViewById(2131296609).findViewById(R.id.btn_sensor_item_check).performClick();
        presets.findViewById(2131296370).performClick();
        tapRow(s, "g_stay_time_cell");
        pick(2);
        ((ButtonHolder) holder(s, "g_save_cell")).actionButton.performClick();
        until("the save answered", () -> ShadowToast.shownToastCount() >= 1);
        assertEquals(s.getString(R.string.person_check_success), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();

        cam.initStores(RuntimeEnvironment.getApplication());
        Gran_HumanTrackActivity again = open(Gran_HumanTrackActivity.class).get();
        until("the tracking settings again", () -> again.trackSettings.loaded && again.peopleDetectData.config != null);
        assertTrue(((ActionHolder) holder(again, "g_enable_cell")).moreButton.isSelected());
        assertTrue(texts(row(again, "g_stay_time_cell")).contains("3 " + again.getString(R.string.min)));
        assertTrue(texts(row(again, "g_position_cell")).contains(again.getString(R.string.remembered_position) + " 3"));
    }

    @Test
    public void audioAlarm() throws Exception {
        DeviceInfo cam = online();
        ActivityController<Gran_AIAudioAlarmActivity> c = open(Gran_AIAudioAlarmActivity.class);
        Gran_AIAudioAlarmActivity s = c.get();
        until("the audio alarm settings", () -> s.audioAlarmModel.loaded);
        ((ActionHolder) holder(s, "g_audio_alarm_cell")).moreButton.performClick();
        tapRow(s, "g_alarm_duration_cell");
        pick(2);
        tapRow(s, "g_alarm_content_cell");
        pick(2);
        until("three saves answered", () -> ShadowToast.shownToastCount() >= 3);
        assertEquals(s.getString(R.string.opsuccess), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();

        Gran_AIAudioAlarmActivity again = open(Gran_AIAudioAlarmActivity.class).get();
        until("the audio alarm settings again", () -> again.audioAlarmModel.loaded);
        assertTrue(((ActionHolder) holder(again, "g_audio_alarm_cell")).moreButton.isSelected());
        assertTrue(texts(row(again, "g_alarm_duration_cell")).contains("20s"));
        assertTrue(texts(row(again, "g_alarm_content_cell")).contains(again.getString(R.string.audio_type_dog)));
    }

    /** A timed schedule: the human alarm's schedule screen, its timer editor (start, end, days), saved and read back. */
    @Test
    public void scheduleTimer() throws Exception {
        DeviceInfo cam = online();
        ActivityController<Gran_HumanAlarmInfoActivity> c = open(Gran_HumanAlarmInfoActivity.class);
        Gran_HumanAlarmInfoActivity s = c.get();
        until("the human alarm settings", () -> s.motionConfig.loaded && s.scheduleConfig.loaded && s.alarmConfig.loaded && s.overlayConfig.loaded);
        if (!s.motionConfig.isEnabled()) {
            ((ActionHolder) holder(s, "g_motion_enable_cell")).moreButton.performClick();
        }
        tapRow(s, "g_motion_schedule_cell");
        Gran_ScheduleTimeActivity schedule = Robolectric.buildActivity(Gran_ScheduleTimeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((View) schedule.binding.timedMode).performClick();
        Gran_EditTimerActivity timer = Robolectric.buildActivity(Gran_EditTimerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        setTime(timer, "g_start_time_cell", 9, 0);
        setTime(timer, "g_end_time_cell", 17, 0);
        String before = timer.week;
        tapRow(timer, timer.adapter, "g_week_cell");
        Dialog days = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) days.findViewById(R.id.itemList)).performItemClick(null, 0, 0);
        days.findViewById(R.id.confirmButton).performClick();
        assertEquals(before.charAt(0) == '1' ? '0' : '1', timer.week.charAt(0));
        assertEquals("09:00", timer.startTime);
        ((ButtonHolder) row(timer, timer.adapter, "g_save_cell").getTag()).actionButton.performClick();
        until("the schedule saved", () -> ShadowToast.shownToastCount() >= 1);
        assertEquals(timer.getString(2131821047), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();

        cam.initStores(RuntimeEnvironment.getApplication());
        Gran_HumanAlarmInfoActivity again = open(Gran_HumanAlarmInfoActivity.class).get();
        until("the schedule again", () -> again.scheduleConfig.loaded && again.motionConfig.loaded);
        String hours = "000000000000000000" + "1111111111111111" + "00000000000000";
        for (int day = 0; day < 7; day++) {
            assertEquals(timer.week.charAt(day) == '1' ? hours : "000000000000000000000000000000000000000000000000",
                    androidx.appcompat.widget.l_2.f0(again.scheduleConfig.json, "TimeBlockList.TimeBlock_" + day));
        }
        assertEquals(3, again.scheduleConfig.getScheduleType());

        // Recreated without a source (the statics go with the process), the timed row shows the whole day.
        Gran_ScheduleTimeActivity.clearScheduleSources();
        Gran_ScheduleTimeActivity bare = Robolectric.buildActivity(Gran_ScheduleTimeActivity.class, new Intent().putExtra("devid", CAM1)).setup().get();
        assertTrue(texts((View) bare.binding.timedMode).contains("00:00~24:00"));
    }

    /** Picks hour and half-hour index in the timer editor's time picker and confirms. */
    static void setTime(Gran_EditTimerActivity timer, String key, int hour, int half) {
        tapRow(timer, timer.adapter, key);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((com.shawnlin.numberpicker.NumberPicker) picker.findViewById(2131296787)).setValue(hour);
        ((com.shawnlin.numberpicker.NumberPicker) picker.findViewById(2131296788)).setValue(half);
        picker.findViewById(2131296370).performClick();
    }

    /** A custom alarm sound: chosen as the alarm content, recorded, uploaded, then the alarm set to it. */
    @Test
    public void customAlarmSound() throws Exception {
        online();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ActivityController<Gran_AIAudioAlarmActivity> c = open(Gran_AIAudioAlarmActivity.class);
        Gran_AIAudioAlarmActivity s = c.get();
        until("the audio alarm settings", () -> s.audioAlarmModel.loaded);
        if (!s.audioAlarmModel.isEnabled()) {
            ((ActionHolder) holder(s, "g_audio_alarm_cell")).moreButton.performClick();
        }
        tapRow(s, "g_alarm_content_cell");
        pick(0);
        Gran_CustomAudioActivity custom = Robolectric.buildActivity(Gran_CustomAudioActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((ActionHolder) holder(custom, "g_record_cell")).moreButton.performClick();
        assertTrue(custom.recording);
        Thread.sleep(2000); // the recorder's two seconds as a person waits them
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        ((ActionHolder) holder(custom, "g_record_cell")).moreButton.performClick();
        assertEquals(2, custom.recordedSeconds);
        int toasts = ShadowToast.shownToastCount();
        ((ButtonHolder) holder(custom, "g_save_cell")).actionButton.performClick();
        until("the sound uploaded and chosen", () -> ShadowToast.shownToastCount() > toasts
                && custom.getString(R.string.save_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the sound at the camera is empty", StandInCamera.find(CAM1).path("/System/CustomAudio").isEmpty());
        c.pause().stop().destroy();

        Gran_AIAudioAlarmActivity again = open(Gran_AIAudioAlarmActivity.class).get();
        until("the audio alarm settings again", () -> again.audioAlarmModel.loaded);
        assertEquals("custom", again.audioAlarmModel.getAudioType());
    }

    /** The recording time through the detection time screen: a preset, then a custom timer, handed back and saved. */
    @Test
    public void detectionTime() throws Exception {
        online();
        ActivityController<Gran_RecordInfoV2Activity> c = open(Gran_RecordInfoV2Activity.class);
        Gran_RecordInfoV2Activity s = c.get();
        until("the recording settings", () -> s.recordModel.loaded);
        if (!androidx.appcompat.widget.l_2.n0(s.recordModel.json, "Enable", false)) {
            ((ActionHolder) holder(s, "g_enable_record_cell")).moreButton.performClick();
        }
        tapRow(s, "g_record_schedule_cell");
        Gran_DetectTimeActivity time = Robolectric.buildActivity(Gran_DetectTimeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        time.binding.nightView.performClick();
        assertTrue(texts(row(s, "g_record_schedule_cell")).contains("20:00-08:00"));
        time.binding.customView.performClick();
        Gran_EditTimerActivity timer = Robolectric.buildActivity(Gran_EditTimerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        setTime(timer, "g_start_time_cell", 10, 0);
        setTime(timer, "g_end_time_cell", 12, 0);
        ((ButtonHolder) row(timer, timer.adapter, "g_save_cell").getTag()).actionButton.performClick();
        assertEquals(3, time.mode);
        ((ButtonHolder) holder(s, "g_save_cell")).actionButton.performClick();
        until("the recording saved", () -> s.getString(R.string.g_submit_success).equals(ShadowToast.getTextOfLatestToast()));
        c.pause().stop().destroy();

        Gran_RecordInfoV2Activity again = open(Gran_RecordInfoV2Activity.class).get();
        until("the recording settings again", () -> again.recordModel.loaded);
        assertTrue(texts(row(again, "g_record_schedule_cell")).contains("10:00-12:00"));
    }

    /** The human alarm's polygon area: a vertex dragged, the warning frame switched on, saved and read back. */
    @Test
    public void humanAlarmArea() throws Exception {
        DeviceInfo cam = online();
        Gran_PolygonAreaActivity area = areaScreen();
        Gran_PolygonAreaCoverView cover = area.binding.polygonView;
        cover.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        android.graphics.PointF p = cover.points.get(0);
        float x = p.x, y = p.y;
        cover.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        cover.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, x + 40, y + 30, 0));
        cover.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, x + 40, y + 30, 0));
        ((ActionHolder) holder(area, "g_warning_frame_cell")).moreButton.performClick();
        String edited = String.valueOf(cover.getPolygonPoints());
        ((ButtonHolder) holder(area, "g_save_cell")).actionButton.performClick();
        until("the area saved", () -> area.getString(2131821047).equals(ShadowToast.getTextOfLatestToast()));

        cam.initStores(RuntimeEnvironment.getApplication());
        Gran_PolygonAreaActivity again = areaScreen();
        List<android.graphics.Point> read = new java.util.ArrayList<>();
        org.json.JSONArray points = androidx.appcompat.widget.l_2.U(again.areaSettings.json, "Point");
        for (int i = 0; i < points.length(); i++) {
            read.add(new android.graphics.Point(points.getJSONObject(i).getInt("PosX"), points.getJSONObject(i).getInt("PosY")));
        }
        assertEquals(edited, String.valueOf(read));
        assertTrue(edited, read.get(0).x > 2500 && read.get(0).y > 2500);
        assertTrue(((ActionHolder) holder(again, "g_warning_frame_cell")).moreButton.isSelected());
    }

    /** A hand-drawn near-rectangle, whose opposite edges almost run parallel, is not taken for an outline that crosses itself. */
    @Test
    public void nearRectangleAreaDoesNotCross() throws Exception {
        online();
        Gran_PolygonAreaCoverView cover = areaScreen().binding.polygonView;
        cover.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        cover.points.clear();
        for (float[] p : new float[][]{{19, 4}, {1429, 18}, {1421, 801}, {28, 787}}) {
            cover.points.add(new android.graphics.PointF(p[0], p[1]));
        }
        cover.updatePolygon();
        assertFalse(cover.intersecting);
    }

    static Gran_PolygonAreaActivity areaScreen() throws InterruptedException {
        Gran_HumanAlarmInfoActivity s = open(Gran_HumanAlarmInfoActivity.class).get();
        until("the human alarm settings", () -> s.motionConfig.loaded && s.alarmConfig.loaded && s.overlayConfig.loaded);
        tapRow(s, "g_motion_area_cell");
        return Robolectric.buildActivity(Gran_PolygonAreaActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The light alarm row of the human alarm on the model the app treats as special: switched on, saved, read back. */
    @Test
    public void lightAlarm() throws Exception {
        if (DeviceManager.INSTANCE.findDevice(SPECIAL) == null) {
            DeviceJobsTest.addOnline(SPECIAL, "Abcdefg6");
        }
        DeviceInfo cam = online(SPECIAL);
        ActivityController<Gran_GeneralAudioAlarmActivity> c = generalAudio();
        Gran_GeneralAudioAlarmActivity s = c.get();
        ((ActionHolder) holder(s, "g_light_alarm_cell")).moreButton.performClick();
        until("the light alarm saved", () -> s.getString(2131821047).equals(ShadowToast.getTextOfLatestToast()));
        c.pause().stop().destroy();

        cam.initStores(RuntimeEnvironment.getApplication());
        Gran_GeneralAudioAlarmActivity again = generalAudio().get();
        assertTrue(((ActionHolder) holder(again, "g_light_alarm_cell")).moreButton.isSelected());
        assertFalse(((ActionHolder) holder(again, "g_audio_alarm_cell")).moreButton.isSelected());
        assertTrue(again.audioAlarmConfig.isEnabled());
    }

    /** Opened from the human alarm screen's light alarm row. */
    static ActivityController<Gran_GeneralAudioAlarmActivity> generalAudio() throws InterruptedException {
        Gran_HumanAlarmInfoActivity human = open(Gran_HumanAlarmInfoActivity.class, SPECIAL).get();
        until("the human alarm settings", () -> human.alarmConfig.loaded && human.motionConfig.loaded);
        tapRow(human, "g_light_alarm_cell");
        ActivityController<Gran_GeneralAudioAlarmActivity> c = Robolectric.buildActivity(Gran_GeneralAudioAlarmActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        until("the audio and light alarm settings", () -> c.get().audioAlarmConfig.loaded && c.get().motionSettings.loaded);
        return c;
    }
}
