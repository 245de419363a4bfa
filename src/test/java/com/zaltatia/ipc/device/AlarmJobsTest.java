package com.zaltatia.ipc.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AlarmInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_CryDetectActivity;
import com.zaltatia.ipc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.device.DeviceInfo;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import settings.SettingItem;
import standin.camera.StandInCamera;

import static com.zaltatia.ipc.device.DeviceJobsTest.CAM1;
import static com.zaltatia.ipc.device.DeviceJobsTest.texts;
import static com.zaltatia.ipc.device.DeviceJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The alarm and detection settings through the real screens, saved on the stand-in camera and read back. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    @Before
    public void freshCameras() {
        StandInCamera.reset();
    }

    static DeviceInfo online() throws InterruptedException {
        DeviceJobsTest.add(CAM1, "Abcdefg1");
        until("the camera online", () -> DeviceManager.INSTANCE.findDevice(CAM1) != null
                && DeviceStateManager.INSTANCE.getState(CAM1) == 3);
        return DeviceManager.INSTANCE.findDevice(CAM1);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("devid", CAM1)).setup();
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

    static int index(DeviceSettingsBaseActivity s, String key) {
        for (int i = 0; i < s.items.size(); i++) {
            if (((SettingItem) s.items.get(i)).key.equals(key)) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** The row's view as the list shows it. */
    static View row(DeviceSettingsBaseActivity s, String key) {
        ListView lv = list(s.getWindow().getDecorView(), s.adapter);
        return s.adapter.getView(index(s, key), null, lv);
    }

    /** The holder the screen made for the row (createViewHolder/bindViewHolder). */
    static Object holder(DeviceSettingsBaseActivity s, String key) {
        return row(s, key).getTag();
    }

    static void tapRow(DeviceSettingsBaseActivity s, String key) {
        ListView lv = list(s.getWindow().getDecorView(), s.adapter);
        int i = index(s, key);
        lv.performItemClick(s.adapter.getView(i, null, lv), i, i);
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
}
