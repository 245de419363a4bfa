package com.zaltatia.ipc.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Add.Gran_ManualAddActivity;
import com.zaltatia.ipc.Activity.Add.Gran_SearchLanDeiviceActivity;
import com.zaltatia.ipc.Activity.Login.Gran_ModifyUserPwdActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceInfoActivity;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.device.AppState;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.device.DeviceStateManager;
import app.dialog.MessageDialog;
import standin.camera.StandInCamera;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The device jobs through the real screens, the app talking to the stand-in camera and cloud. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    static final String CAM1 = "SIMA-000001-ABCDE", CAM2 = "SIMA-000002-FGHJK";
    /** The shipped PTZ camera with the fuller capabilities, and the one of a model the app treats as special (stand-in data). */
    static final String PTZ = "IOTSIM-000005-WXYZA", SPECIAL = "SIMA-000006-GHJKM";
    static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new CloudServer();
        cloud.start(0);
        System.setProperty("ipc.cloud.url", cloud.baseUrl());
    }

    @AfterClass
    public static void stopCloud() {
        DevicesManage.getInstance().disconnectDevice(CAM1, CAM2);
        DeviceManager2.INSTANCE.localDevices.clear();
        cloud.stop();
        System.clearProperty("ipc.cloud.url");
    }

    static volatile Throwable crash;

    /** A worker thread's exception fails the test instead of ending the process (the app's handler exits); one an earlier test left is not this test's. */
    static void watchWorkers() {
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
    }

    @Before
    public void fresh() {
        watchWorkers();
        DevicesManage.getInstance().disconnectDevice(CAM1, CAM2);
        // Gone from the phone first: logging out with them still there would mark them offline and reconnect them 2 s later, in the next test.
        DeviceManager2.INSTANCE.localDevices.clear();
        DeviceManager.instance.logout();
        DeviceStateManager.INSTANCE.states.clear();
        AppState.instance.reset();
        StandInCamera.reset();
    }

    static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (crash != null) {
                throw new AssertionError("a worker thread failed", crash);
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static Gran_ManualAddActivity add(String did, String password) {
        Gran_ManualAddActivity screen = Robolectric.buildActivity(Gran_ManualAddActivity.class).setup().get();
        ((Gran_CustomEditTextView) screen.findViewById(2131296543)).setText(did);
        // The field the screen calls devicePassword holds the user ("admin" at start), deviceExtra the password.
        ((Gran_CustomEditTextView) screen.findViewById(2131296549)).setText(password);
        screen.findViewById(2131296462).performClick();
        return screen;
    }

    /** Adds a camera through the add screen and taps the notice that it was added, then waits for it online with its information and capabilities. */
    public static void addOnline(String did, String password) throws InterruptedException {
        Gran_ManualAddActivity screen = add(did, password);
        DeviceSettingsTest.until("the added notice", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MessageDialog) ShadowDialog.getLatestDialog()).extraButton.performClick();
        assertTrue(screen.isFinishing());
        BooleanSupplier online = () -> DeviceManager.INSTANCE.findDevice(did) != null && state(did) == 3
                && DeviceManager.INSTANCE.findDevice(did).deviceInfo != null && DeviceManager.INSTANCE.findDevice(did).functionList != null;
        DeviceSettingsTest.until(did + " online", online);
        // The notice reconnected the camera: an offline report of the session it closed brings a reconnect 2 s later
        // (RecheckAfter2s), which comes now, not amid the test.
        Thread.sleep(2100);
        DeviceSettingsTest.until(did + " online again", online);
    }

    static void keep(String did, String password) {
        DeviceInfo device = new DeviceInfo(RuntimeEnvironment.getApplication());
        device.configure(RuntimeEnvironment.getApplication(), did, did, "admin", password, 0);
        DeviceManager.instance.registry.saveDevice(device);
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static int state(String did) {
        return DeviceStateManager.INSTANCE.getState(did);
    }

    @Test
    public void addCameraByIdLocallyAndAWrongPasswordIsReported() throws Exception {
        add(CAM1, "Abcdefg1");
        until("the camera added and online", () -> DeviceManager.INSTANCE.findDevice(CAM1) != null && state(CAM1) == 3);
        assertEquals("Abcdefg1", DeviceManager.INSTANCE.findDevice(CAM1).password);

        Activity screen = add(CAM2, "Wrong123");
        String error = screen.getString(com.zaltatia.ipc.R.string.password_error);
        until("the error dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error));
        assertEquals(4, state(CAM2));
        assertNull(DeviceManager.INSTANCE.findDevice(CAM2));
    }

    @Test
    public void addCameraByIdToTheCloudAccount() throws Exception {
        cloud.createAccount("dev@mail.test", "Abcdefg9");
        assertEquals(200, DeviceManager.instance.registry.login("dev@mail.test", "Abcdefg9"));
        DeviceManager.instance.login("dev@mail.test&&&&Abcdefg9");
        add(CAM2, "Abcdefg2");
        until("the camera in the account and online", () -> DeviceManager.INSTANCE.registry.cloudDevices.containsKey(CAM2)
                && state(CAM2) == 3);
        assertTrue(DeviceManager2.INSTANCE.localDevices.isEmpty());
    }

    @Test
    public void searchTheLanAndPickACamera() throws Exception {
        // An address of its own in 127/8, so that runs at the same time on this machine don't meet on port 5555.
        String host = "127.0." + (1 + (int) (Math.random() * 250)) + "." + (1 + (int) (Math.random() * 250));
        System.setProperty("ipc.lan.host", host);
        try (DatagramSocket camera = StandInCamera.lan(host, 5555)) {
            Gran_ManualAddActivity add = Robolectric.buildActivity(Gran_ManualAddActivity.class).setup().get();
            ((Gran_CustomEditTextView) add.findViewById(2131296543)).rightIcon.performClick();
            ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
            Gran_SearchLanDeiviceActivity search = Robolectric.buildActivity(Gran_SearchLanDeiviceActivity.class, asked.intent).setup().get();
            ListView list = search.findViewById(2131296678);
            until("the first two devices of the stand-in data listed", () -> list.getAdapter().getCount() >= 2);
            list.performItemClick(null, 1, 1);
            assertTrue(search.isFinishing());
            shadowOf(add).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
            assertEquals(CAM2, ((Gran_CustomEditTextView) add.findViewById(2131296543)).getText());
        } finally {
            System.clearProperty("ipc.lan.host");
        }
    }

    @Test
    public void deviceStatesFollowTheCamera() throws Exception {
        List<Integer> seen = new CopyOnWriteArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (CAM1.equals(intent.getStringExtra("devid"))) {
                    seen.add(intent.getIntExtra("state", -1));
                }
            }
        }, new IntentFilter("LuDeviceStateUpdateIntentAction"));
        keep(CAM1, "Abcdefg1");
        keep(CAM2, "Stale1234");
        DeviceManager.instance.refreshConnections(true);
        until("online and wrong password", () -> state(CAM1) == 3 && state(CAM2) == 4);
        assertEquals(1, (int) seen.get(0));

        StandInCamera.find(CAM1).setOnline(false);
        until("offline", () -> state(CAM1) == 2);
        StandInCamera.find(CAM1).setOnline(true);
        DeviceManager.instance.refreshConnections(false);
        until("online again", () -> state(CAM1) == 3);
    }

    @Test
    public void changeTheAdminPasswordOfACamera() throws Exception {
        keep(CAM1, "Abcdefg1");
        DeviceManager.instance.connectDevice(CAM1);
        until("online", () -> state(CAM1) == 3);
        Intent intent = new Intent().putExtra("isModifyUserPwd", false).putExtra("devid", CAM1);
        Activity screen = Robolectric.buildActivity(Gran_ModifyUserPwdActivity.class, intent).setup().get();
        ((Gran_CustomEditTextView) screen.findViewById(2131296548)).setText("Abcdefg1");
        ((Gran_CustomEditTextView) screen.findViewById(2131296549)).setText("Newpass22");
        ((Gran_CustomEditTextView) screen.findViewById(2131296541)).setText("Newpass22");
        screen.findViewById(2131296370).performClick();
        until("the new password kept and the camera online with it", () -> "Newpass22".equals(DeviceManager.instance.findDevice(CAM1).password)
                && state(CAM1) == 3);
        assertEquals("Newpass22", StandInCamera.find(CAM1).password());
        until("the success tip", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(screen.getString(com.zaltatia.ipc.R.string.DevModifyPwdOK)));
    }

    @Test
    public void deviceInformationReadFromTheCamera() throws Exception {
        keep(CAM1, "Abcdefg1");
        DeviceManager.instance.connectDevice(CAM1);
        until("online with its information", () -> state(CAM1) == 3 && DeviceManager.instance.findDevice(CAM1).deviceInfo != null);
        Activity screen = Robolectric.buildActivity(Gran_DeviceInfoActivity.class, new Intent().putExtra("devid", CAM1)).setup().get();
        until("model, firmware and address shown", () -> {
            String shown = texts(screen.getWindow().getDecorView());
            return shown.contains("SIM-C1") && shown.contains("V1.0.1") && shown.contains("127.0.0.1");
        });
    }
}
