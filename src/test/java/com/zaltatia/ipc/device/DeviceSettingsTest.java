package com.zaltatia.ipc.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaltatia.ipc.Activity.Setting.Gran_AudioParamActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_OSDInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_ImageBasicActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_PTZConfigActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_ShareQRCodeActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_SystemSettingActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;
import com.zaltatia.ipc.Activity.Setting.Network.Gran_WiredActivity;
import com.zaltatia.ipc.Activity.Setting.Network.Gran_WirelessActivity;
import com.zaltatia.ipc.Activity.Setting.RecordInfo.Gran_DiscInfoActivity;
import com.zaltatia.ipc.Activity.Setting.RecordInfo.Gran_RecordInfoV2Activity;
import com.zaltatia.ipc.Activity.Setting.Sleep.Gran_SleepControlActivity;
import com.zaltatia.ipc.Activity.Setting.Sleep.Gran_SleepTimerActivity;
import com.zaltatia.ipc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.dialog.InputDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.PasswordFieldHolder;
import app.holder.ProgressHolder;
import app.holder.SelectableHolder;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.util.DeviceStore;
import settings.SettingItem;
import settings.SettingsAdapter;
import standin.camera.StandInCamera;

import static com.zaltatia.ipc.device.DeviceJobsTest.CAM1;
import static com.zaltatia.ipc.device.DeviceJobsTest.PTZ;
import static com.zaltatia.ipc.device.DeviceJobsTest.SPECIAL;
import static com.zaltatia.ipc.device.DeviceJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The device settings screens on the stand-in camera: change a value, save, reopen, read it back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @Before
    public void cameraOnline() throws Exception {
        if (DeviceManager.INSTANCE.findDevice(CAM1) == null) {
            DeviceJobsTest.addOnline(CAM1, "Abcdefg1");
        } else if (DeviceStateManager.INSTANCE.getState(CAM1) != 3) {
            DeviceManager.INSTANCE.connectDevice(CAM1);
        }
        until("the camera online", () -> DeviceManager.INSTANCE.findDevice(CAM1) != null
                && DeviceStateManager.INSTANCE.getState(CAM1) == 3 && DeviceManager.INSTANCE.findDevice(CAM1).deviceInfo != null);
        // The loading panel is a process-wide singleton; one left by an earlier test belongs to a torn-down window.
        LoadingDialog.instance.dialog = null;
    }

    /** Runs the main looper with its clock moving (delayed posts come due) until done. */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, CAM1);
    }

    static <T extends Activity> T open(Class<T> screen, String did) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("devid", did)).setup().get();
    }

    static int at(SettingsAdapter adapter, String key) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SettingItem) adapter.getItem(i)).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a cell as the screen's adapter draws it. */
    static View row(SettingsAdapter adapter, Object list, String key) {
        assertTrue("no cell " + key, at(adapter, key) >= 0);
        return adapter.getView(at(adapter, key), null, (ListView) list);
    }

    static void click(SettingsAdapter adapter, Object list, String key) {
        ((ListView) list).performItemClick(row(adapter, list, key), at(adapter, key), at(adapter, key));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a row of the list dialog (ListDialog) on top. */
    static void choose(int index) {
        ListView list = dialog().findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    static boolean idle() {
        return LoadingDialog.instance.dialog == null || !LoadingDialog.instance.dialog.isShowing();
    }

    /** Opens a settings screen and waits for its GET to come back. */
    static <T extends DeviceSettingsBaseActivity> T load(Class<T> screen) throws InterruptedException {
        T s = open(screen);
        until("the settings of " + screen.getSimpleName(), DeviceSettingsTest::idle);
        return s;
    }

    static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    static View row(DeviceSettingsBaseActivity s, String key) {
        return row(s.adapter, list(s.getWindow().getDecorView()), key);
    }

    static void click(DeviceSettingsBaseActivity s, String key) {
        click(s.adapter, list(s.getWindow().getDecorView()), key);
    }

    static void flip(DeviceSettingsBaseActivity s, String key) {
        ((ActionHolder) row(s, key).getTag()).moreButton.performClick();
    }

    static boolean on(DeviceSettingsBaseActivity s, String key) {
        return ((ActionHolder) row(s, key).getTag()).moreButton.isSelected();
    }

    /** Presses the save row and waits for the toast the screen shows on success. */
    static void save(DeviceSettingsBaseActivity s, String key, int toast) throws InterruptedException {
        ((ButtonHolder) row(s, key).getTag()).actionButton.performClick();
        until("the save", () -> s.getString(toast).equals(ShadowToast.getTextOfLatestToast()) && idle());
        s.finish();
    }

    @Test
    public void hubAliasAndPassword() throws Exception {
        Gran_DeviceSettingActivity hub = open(Gran_DeviceSettingActivity.class);
        click(hub.adapter, hub.binding.listView, "g_alias_cell");
        ((InputDialog) dialog()).inputField.setText("Porch & Gate");
        ((InputDialog) dialog()).confirmButton.performClick();
        hub.finish();
        hub = open(Gran_DeviceSettingActivity.class);
        assertTrue(texts(row(hub.adapter, hub.binding.listView, "g_alias_cell")).contains("Porch & Gate"));

        // A wrong password is used at the next login; the right one brings the camera back.
        for (String password : new String[] {"Wrong123", "Abcdefg1"}) {
            click(hub.adapter, hub.binding.listView, "g_user_pwd_cell");
            ((InputDialog) dialog()).inputField.setText(password);
            ((InputDialog) dialog()).confirmButton.performClick();
            int state = password.equals("Wrong123") ? 4 : 3;
            until("state " + state, () -> DeviceStateManager.INSTANCE.getState(CAM1) == state);
        }
        assertEquals("Abcdefg1", DeviceManager.INSTANCE.findDevice(CAM1).password);

    }

    /**
     * The hub's optional cells follow the capabilities the camera reports (/System/DeviceCap): wired, Wi-Fi, motion alarm and no
     * image or polygon cells on the first camera; the human alarm (polygon), tracking, image, PTZ, sleep and recording schedule on the PTZ camera.
     */
    @Test
    public void hubCellsFollowTheCameraCapabilities() throws Exception {
        until("the camera's capabilities", () -> DeviceManager.INSTANCE.findDevice(CAM1).functionList != null);
        Gran_DeviceSettingActivity hub = open(Gran_DeviceSettingActivity.class);
        for (String key : new String[] {"g_wired_cell", "g_wireless_cell", "g_alarm_cell"}) {
            assertTrue(key, at(hub.adapter, key) >= 0);
        }
        for (String key : new String[] {"g_image_basic_cell", "g_human_alarm_cell", "g_ptz_config_cell", "g_channel_list_cell"}) {
            assertEquals(key, -1, at(hub.adapter, key));
        }
        DeviceJobsTest.addOnline(PTZ, "Abcdefg5");
        Gran_DeviceSettingActivity ptz = open(Gran_DeviceSettingActivity.class, PTZ);
        for (String key : new String[] {"g_human_alarm_cell", "g_people_track_cell", "g_image_basic_cell", "g_ptz_config_cell",
                "g_sleep_control_cell", "g_record_v2_cell"}) {
            assertTrue(key, at(ptz.adapter, key) >= 0);
        }
        assertEquals(-1, at(ptz.adapter, "g_alarm_cell"));
    }

    @Test
    public void hubUnbind() throws Exception {
        Gran_DeviceSettingActivity hub = open(Gran_DeviceSettingActivity.class);
        click(hub.adapter, hub.binding.listView, "g_unbound_cell");
        ((MessageDialog) dialog()).cancelButton.performClick();
        until("the screen closed", hub::isFinishing);
        assertEquals(hub.getString(R.string.delete_OK), ShadowToast.getTextOfLatestToast());
        assertNull(DeviceManager.INSTANCE.findDevice(CAM1));
        assertTrue(DeviceStore.getUserDevices(hub, false).stream().noneMatch(d -> d.deviceId.equals(CAM1)));
    }

    @Test
    public void hubRebootOnModelWithRebootCell() throws Exception {
        // The shipped camera of a model whose hub offers reboot.
        DeviceJobsTest.addOnline(SPECIAL, "Abcdefg6");
        Gran_DeviceSettingActivity hub = open(Gran_DeviceSettingActivity.class, SPECIAL);
        click(hub.adapter, hub.binding.listView, "g_reboot_cell");
        MessageDialog ask = (MessageDialog) dialog();
        ask.cancelButton.performClick();
        until("the reboot notice", () -> dialog() instanceof MessageDialog && dialog() != ask && dialog().isShowing());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(hub.getString(R.string.g_reboot_device_s)));
        ((MessageDialog) dialog()).confirmButton.performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void firmwareCloudUpgrade() throws Exception {
        Gran_DeviceSettingActivity hub = open(Gran_DeviceSettingActivity.class);
        until("the firmware offer", () -> hub.device.ptzController.hasFirmwareUpdate());
        assertTrue(((SelectableHolder) row(hub.adapter, hub.binding.listView, "g_device_version_cell").getTag()).badgeView.getVisibility() == View.VISIBLE);
        click(hub.adapter, hub.binding.listView, "g_device_version_cell");
        assertEquals("V1.0.2", hub.upgradeDialog.versionText.getText().toString());
        hub.upgradeDialog.findViewById(R.id.skipButton).performClick();
        until("the upgrade started", () -> hub.upgradeDialog.state == 3);
        assertTrue(hub.upgradeDialog.messageText.isShown() && hub.upgradeDialog.cancelButton.isShown());
        // Closing the notice reconnects the camera, which now reports the new version.
        hub.upgradeDialog.cancelButton.performClick();
        until("back online", () -> DeviceStateManager.INSTANCE.getState(CAM1) == 3
                && "V1.0.2".equals(DeviceManager.INSTANCE.findDevice(CAM1).deviceInfo.get("version")));

        Gran_DeviceSettingActivity again = open(Gran_DeviceSettingActivity.class);
        assertTrue(texts(row(again.adapter, again.binding.listView, "g_device_version_cell")).contains("V1.0.2"));
        until("the new version", () -> "1.0.2".equals(again.device.ptzController.json.optString("SoftWareVersion")));
        assertFalse(again.device.ptzController.hasFirmwareUpdate());
    }

    @Test
    public void systemMaintenanceSchedule() throws Exception {
        Gran_SystemSettingActivity screen = load(Gran_SystemSettingActivity.class);
        assertFalse(on(screen, "g_maintenance_enable_cell"));
        flip(screen, "g_maintenance_enable_cell");
        save(screen, "g_save_cell", R.string.set_succ);

        screen = load(Gran_SystemSettingActivity.class);
        assertTrue(on(screen, "g_maintenance_enable_cell"));
        assertTrue(texts(row(screen, "g_maintenance_week_cell")).contains(screen.getString(R.string.saturday)));
    }

    @Test
    public void imageBacklightAndFlip() throws Exception {
        Gran_ImageBasicActivity screen = load(Gran_ImageBasicActivity.class);
        flip(screen, "g_bitrate_cell");
        click(screen, "g_flip_cell");
        choose(1);
        save(screen, "g_save_cell", R.string.image_basic_save_success);

        screen = load(Gran_ImageBasicActivity.class);
        assertTrue(on(screen, "g_bitrate_cell"));
        assertTrue(texts(row(screen, "g_flip_cell")).contains(((List<?>) screen.config.extraOptions).get(1).toString()));
    }

    @Test
    public void ptzEnableAndBitrate() throws Exception {
        Gran_PTZConfigActivity screen = load(Gran_PTZConfigActivity.class);
        flip(screen, "g_enable_cell");
        click(screen, "g_bitrate_cell");
        choose(3);
        save(screen, "g_save_cell", R.string.set_succ);

        screen = load(Gran_PTZConfigActivity.class);
        assertTrue(on(screen, "g_enable_cell"));
        assertTrue(texts(row(screen, "g_bitrate_cell")).contains("9600"));
    }

    @Test
    public void sleepSchedule() throws Exception {
        Gran_SleepControlActivity screen = load(Gran_SleepControlActivity.class);
        assertFalse(on(screen, "g_sleep_enable_cell"));
        flip(screen, "g_sleep_enable_cell");
        until("the schedule saved and read again", DeviceSettingsTest::idle);
        screen.finish();

        screen = load(Gran_SleepControlActivity.class);
        assertTrue(on(screen, "g_sleep_enable_cell"));
        assertTrue(texts(row(screen, "g_sleep_setting_cell")).contains(screen.getString(R.string.dialog_sleep_day)));
        flip(screen, "g_sleep_control_cell");
        until("the camera asleep and read again", DeviceSettingsTest::idle);
        screen.finish();
        Gran_SleepTimerActivity timer = open(Gran_SleepTimerActivity.class);
        timer.findViewById(R.id.btnNight).performClick();
        until("the night period saved", DeviceSettingsTest::idle);
        timer.finish();

        screen = load(Gran_SleepControlActivity.class);
        assertTrue(on(screen, "g_sleep_control_cell"));
        assertTrue(texts(row(screen, "g_sleep_setting_cell")).contains(screen.getString(R.string.dialog_sleep_night)));
        flip(screen, "g_sleep_control_cell");
        until("the camera awake again", DeviceSettingsTest::idle);
    }

    @Test
    public void timeServerAndDaylightSaving() throws Exception {
        Gran_TimeSettingActivity screen = load(Gran_TimeSettingActivity.class);
        click(screen, "g_time_server_cell");
        choose(1);
        click(screen, "g_timezone_cell");
        choose(22); // +05:30 in timezone.json
        save(screen, "g_save_cell", R.string.save_succeeded);

        screen = load(Gran_TimeSettingActivity.class);
        assertTrue(texts(row(screen, "g_time_server_cell")).contains("time.windows.com"));
        assertEquals("CST-05:30:00", screen.timeSettings.timeSyncConfig.optString("TimeZone"));
        screen.binding.rightButton.performClick();
        flip(screen, "g_dst_cell");
        save(screen, "g_save_cell", R.string.save_succeeded);

        screen = load(Gran_TimeSettingActivity.class);
        screen.binding.rightButton.performClick();
        assertTrue(on(screen, "g_dst_cell"));
        assertTrue(texts(row(screen, "g_dst_start_cell")).contains("2026-03-29 02:00:00"));
    }

    @Test
    public void audioInputAndVolume() throws Exception {
        Gran_AudioParamActivity screen = load(Gran_AudioParamActivity.class);
        click(screen, "g_audio_in_method_cell");
        choose(1);
        ((ProgressHolder) row(screen, "g_audio_in_volume_cell").getTag()).seekBar.setProgress(70);
        save(screen, "g_save_cell", R.string.save_succeeded);

        screen = load(Gran_AudioParamActivity.class);
        assertEquals(70, ((ProgressHolder) row(screen, "g_audio_in_volume_cell").getTag()).seekBar.getProgress());
        assertTrue(texts(row(screen, "g_audio_in_method_cell")).contains(screen.audioSettings.firstOptions.get(1).toString()));
    }

    @Test
    public void videoCodecAndResolution() throws Exception {
        Gran_VideoParamActivity screen = load(Gran_VideoParamActivity.class);
        click(screen, "g_video_codec_cell");
        choose(1);
        click(screen, "g_resolution_cell");
        choose(1);
        int bitrate = screen.settings.getBitrateValue();
        click(screen, "g_bitrate_value_cell");
        choose(13); // the custom entry
        InputDialog custom = (InputDialog) dialog();
        custom.inputField.setText("99999999999"); // too long for an int: the tip shows, nothing is taken
        custom.confirmButton.performClick();
        assertEquals(bitrate, screen.settings.getBitrateValue());
        custom.dismiss();
        save(screen, "g_save_cell", R.string.save_succeeded);

        screen = load(Gran_VideoParamActivity.class);
        assertTrue(texts(row(screen, "g_video_codec_cell")).contains("H.265"));
        assertTrue(texts(row(screen, "g_resolution_cell")).contains("1280*720"));

        ((View) screen.binding.secondTab).performClick(); // the sub stream takes 64 to 2048
        click(screen, "g_bitrate_type_cell");
        choose(0); // a constant bitrate, which has a value
        click(screen, "g_bitrate_value_cell");
        choose(7);
        custom = (InputDialog) dialog();
        custom.inputField.setText("100");
        custom.confirmButton.performClick();
        assertEquals(100, screen.settings.getBitrateValue());
    }

    @Test
    public void recordingSchedule() throws Exception {
        Gran_RecordInfoV2Activity screen = load(Gran_RecordInfoV2Activity.class);
        flip(screen, "g_enable_record_cell");
        click(screen, "g_record_type_cell");
        choose(0);
        save(screen, "g_save_cell", R.string.g_submit_success);

        screen = load(Gran_RecordInfoV2Activity.class);
        assertTrue(on(screen, "g_enable_record_cell"));
        assertTrue(texts(row(screen, "g_record_type_cell")).contains(screen.getString(R.string.g_timer_record)));
    }

    @Test
    public void nightModeSwitchTime() throws Exception {
        Gran_IRCutInfoActivity screen = load(Gran_IRCutInfoActivity.class);
        ((ProgressHolder) row(screen, "g_ircut_switch_time_cell").getTag()).seekBar.setProgress(9);
        save(screen, "g_save_cell", R.string.save_succeeded);

        screen = load(Gran_IRCutInfoActivity.class);
        assertEquals(9, ((ProgressHolder) row(screen, "g_ircut_switch_time_cell").getTag()).seekBar.getProgress());
        assertTrue(StandInCamera.find(CAM1).path("/Images/1/IrCutFilter").contains("<SwitchTime>9</SwitchTime>"));
    }

    @Test
    public void sdCardFormat() throws Exception {
        Gran_DiscInfoActivity screen = load(Gran_DiscInfoActivity.class);
        assertTrue(texts(row(screen, "g_free_capacity_cell")).contains("1200 MB"));
        ((ButtonHolder) row(screen, "g_format_btn_cell").getTag()).actionButton.performClick();
        ((MessageDialog) dialog()).cancelButton.performClick();
        until("the format", DeviceSettingsTest::idle);
        screen.finish();

        screen = load(Gran_DiscInfoActivity.class);
        assertTrue(texts(row(screen, "g_free_capacity_cell")).contains("30000 MB"));
    }

    @Test
    public void wiredStaticAddress() throws Exception {
        Gran_WiredActivity screen = load(Gran_WiredActivity.class);
        click(screen, "g_dhdp_cell");
        choose(1);
        ((PasswordFieldHolder) row(screen, "g_ip_address_cell").getTag()).input.setText("192.168.7.20");
        ((ButtonHolder) row(screen, "g_save_cell").getTag()).actionButton.performClick();
        until("the reconnect notice", () -> dialog() instanceof MessageDialog && dialog().isShowing());
        screen.finish();
        until("the camera back online", () -> DeviceStateManager.INSTANCE.getState(CAM1) == 3);

        Gran_WiredActivity again = load(Gran_WiredActivity.class);
        assertTrue(texts(row(again, "g_dhdp_cell")).contains(again.getString(R.string.str_static)));
        assertEquals("192.168.7.20", ((PasswordFieldHolder) row(again, "g_ip_address_cell").getTag()).input.getText().toString());
    }

    @Test
    public void wirelessJoinNetwork() throws Exception {
        Gran_WirelessActivity screen = load(Gran_WirelessActivity.class);
        until("the scanned networks", () -> screen.apList != null && screen.apList.size() == 2);
        assertTrue(texts(row(screen, "g_connected_cell")).contains("HomeNet"));
        click(screen, "g_other_cell");
        ((InputDialog) dialog()).inputField.setText("officepass1");
        ((InputDialog) dialog()).confirmButton.performClick();
        until("the reconnect notice", () -> dialog() instanceof MessageDialog && dialog().isShowing()
                && texts(dialog().getWindow().getDecorView()).contains(screen.getString(R.string.wireless_reboot)));
        screen.finish();
        until("the camera back online", () -> DeviceStateManager.INSTANCE.getState(CAM1) == 3);

        Gran_WirelessActivity again = load(Gran_WirelessActivity.class);
        until("the joined network", () -> texts(row(again, "g_connected_cell")).contains("Office"));
    }

    @Test
    public void osdNameAndTime() throws Exception {
        Gran_OSDInfoActivity screen = load(Gran_OSDInfoActivity.class);
        click(screen, "g_osd_name_cell");
        ((InputDialog) dialog()).inputField.setText("Porch & Gate");
        ((InputDialog) dialog()).confirmButton.performClick();
        flip(screen, "g_show_osd_time_cell");
        screen.binding.saveButton.performClick();
        until("the save", () -> screen.getString(R.string.g_notice_operate_success).equals(ShadowToast.getTextOfLatestToast()) && idle());
        screen.finish();

        Gran_OSDInfoActivity again = load(Gran_OSDInfoActivity.class);
        assertTrue(texts(row(again, "g_osd_name_cell")).contains("Porch & Gate"));
        assertFalse(on(again, "g_show_osd_time_cell"));
    }

    @Test
    public void deviceIdAsQrCode() throws Exception {
        Gran_ShareQRCodeActivity screen = open(Gran_ShareQRCodeActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.binding.qrImage).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
        assertEquals(CAM1, new QRCodeReader().decode(image).getText());

        screen.binding.saveButton.performClick();
        assertTrue(new java.io.File(app.util.FileUtil.logDir + "/share_" + CAM1 + ".jpg").length() > 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
