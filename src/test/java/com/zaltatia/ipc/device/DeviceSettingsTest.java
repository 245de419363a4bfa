package com.zaltatia.ipc.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_ShareQRCodeActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_SystemSettingActivity;
import com.zaltatia.ipc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.dialog.InputDialog;
import app.dialog.MessageDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import settings.SettingItem;
import settings.SettingsAdapter;

import static com.zaltatia.ipc.device.DeviceJobsTest.CAM1;
import static com.zaltatia.ipc.device.DeviceJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The device settings screens on the stand-in camera: change a value, save, reopen, read it back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @Before
    public void cameraOnline() throws Exception {
        if (DeviceManager.INSTANCE.findDevice(CAM1) == null) {
            DeviceJobsTest.add(CAM1, "Abcdefg1");
        } else if (DeviceStateManager.INSTANCE.getState(CAM1) != 3) {
            DeviceManager.INSTANCE.connectDevice(CAM1);
        }
        until("the camera online", () -> DeviceManager.INSTANCE.findDevice(CAM1) != null
                && DeviceStateManager.INSTANCE.getState(CAM1) == 3);
    }

    /** Runs the main looper with its clock moving (delayed posts come due) until done. */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("devid", CAM1)).setup().get();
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

    @Test
    public void hubAliasPasswordReboot() throws Exception {
        Gran_DeviceSettingActivity hub = open(Gran_DeviceSettingActivity.class);
        click(hub.adapter, hub.binding.listView, "g_alias_cell");
        ((InputDialog) dialog()).inputField.setText("Porch");
        ((InputDialog) dialog()).confirmButton.performClick();
        hub.finish();
        hub = open(Gran_DeviceSettingActivity.class);
        assertTrue(texts(row(hub.adapter, hub.binding.listView, "g_alias_cell")).contains("Porch"));

        // A wrong password is used at the next login; the right one brings the camera back.
        for (String password : new String[] {"Wrong123", "Abcdefg1"}) {
            click(hub.adapter, hub.binding.listView, "g_user_pwd_cell");
            ((InputDialog) dialog()).inputField.setText(password);
            ((InputDialog) dialog()).confirmButton.performClick();
            int state = password.equals("Wrong123") ? 4 : 3;
            until("state " + state, () -> DeviceStateManager.INSTANCE.getState(CAM1) == state);
        }
        assertEquals("Abcdefg1", DeviceManager.INSTANCE.findDevice(CAM1).password);

        click(hub.adapter, hub.binding.listView, "g_reboot_cell");
        MessageDialog ask = (MessageDialog) dialog();
        ask.cancelButton.performClick();
        until("the reboot notice", () -> dialog() != ask && dialog().isShowing());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(hub.getString(R.string.g_reboot_device_s)));
        ((MessageDialog) dialog()).confirmButton.performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void systemMaintenanceSchedule() throws Exception {
        Gran_SystemSettingActivity screen = open(Gran_SystemSettingActivity.class);
        until("the schedule", () -> screen.settings.loaded);
        assertFalse(screen.settings.isEnabled());
        ((ActionHolder) row(screen.adapter, screen.binding.listView, "g_maintenance_enable_cell").getTag()).moreButton.performClick();
        ((ButtonHolder) row(screen.adapter, screen.binding.listView, "g_save_cell").getTag()).actionButton.performClick();
        until("the save", () -> screen.getString(R.string.set_succ).equals(ShadowToast.getTextOfLatestToast()));
        screen.finish();

        Gran_SystemSettingActivity again = open(Gran_SystemSettingActivity.class);
        until("the schedule", () -> again.settings.loaded);
        assertTrue(again.settings.isEnabled());
        assertTrue(texts(row(again.adapter, again.binding.listView, "g_maintenance_week_cell")).contains(again.getString(R.string.saturday)));
    }

    @Test
    public void deviceIdAsQrCode() throws Exception {
        Gran_ShareQRCodeActivity screen = open(Gran_ShareQRCodeActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.binding.qrImage).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
        assertEquals(CAM1, new QRCodeReader().decode(image).getText());
    }
}
