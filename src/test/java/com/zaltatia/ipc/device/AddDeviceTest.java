package com.zaltatia.ipc.device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltatia.ipc.Activity.Add.Gran_BLEListActivity;
import com.zaltatia.ipc.Activity.Add.Gran_BindingDeviceActivity;
import com.zaltatia.ipc.Activity.Add.Gran_BindingDeviceResultActivity;
import com.zaltatia.ipc.Activity.Add.Gran_ConfigByAPActivity;
import com.zaltatia.ipc.Activity.Add.Gran_ConfigByQRCodeActivity;
import com.zaltatia.ipc.Activity.Add.Gran_InputWifiActivity;
import com.zaltatia.ipc.Activity.Add.Gran_ManualAddActivity;
import com.zaltatia.ipc.Activity.Add.Gran_ResetDeviceActivity;
import com.zaltatia.ipc.Activity.Add.Gran_SelectConfigTypeActivity;
import com.zaltatia.ipc.Activity.Add.Gran_SelectDeviceTypeActivity;
import com.zaltatia.ipc.Activity.Login.Gran_ScanLoginVMSClientActivity;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.Activity.More.Gran_AppSettingActivity;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;
import com.zxing.activity.Gran_QRCodeScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.welteren.gcd10000.core.global.DevicesManage;

import app.device.AppState;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.device.DeviceStateManager;
import app.dialog.LoadingDialog;
import standin.ble.BleAir;
import standin.camera.StandInCamera;
import standin.camera.WifiSetup;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Adding a new camera, from the device list's "+" through the real screens, on the stand-in camera and cloud. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    static final String CAM = "SIMA-000002-FGHJK", BINDABLE = "SIMA-000004-RSTUV";
    CloudServer cloud;
    Application app;
    static volatile Throwable crash;
    /** Each screen started for a result, with the screen that started it and its request. */
    final Map<Activity, Object[]> started = new IdentityHashMap<>();

    @Before
    public void fresh() throws Exception {
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        cloud = new CloudServer();
        cloud.start(0);
        System.setProperty("ipc.cloud.url", cloud.baseUrl());
        DeviceManager2 registry = DeviceManager2.INSTANCE;
        registry.initServerUrls();
        registry.remoteMode = false;
        registry.localDevices.clear();
        registry.cloudDevices.clear();
        DeviceStateManager.INSTANCE.states.clear();
        AppState.instance.reset();
        DevicesManage.getInstance().disconnectDevice(CAM, BINDABLE, NVR);
        StandInCamera.reset();
        BleAir.remove(StandInCamera.find(CAM).mac);
        BleAir.remove(StandInCamera.find(BINDABLE).mac);
        LoadingDialog.instance.dialog = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        phoneWifi("HomeNet");
    }

    @After
    public void stop() {
        cloud.stop();
        System.clearProperty("ipc.cloud.url");
        DeviceManager2.INSTANCE.remoteMode = false;
        if (crash != null) {
            throw new AssertionError("a worker thread failed", crash);
        }
    }

    /** The phone's Wi-Fi: its SSID, and this machine's address. */
    void phoneWifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo wifi = Shadow.extract(info);
        wifi.setSSID(ssid);
        wifi.setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The screen `from` started next, now started in turn. */
    <T extends Activity> T open(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), asked);
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, asked.intent).setup().get();
        started.put(screen, new Object[] {from, asked});
        return screen;
    }

    /** Hands the result of a screen that finished to the screen that started it. */
    void back(Activity finished) {
        assertTrue(finished.getClass().getSimpleName() + " still open", finished.isFinishing());
        Object[] by = started.get(finished);
        shadowOf((Activity) by[0]).receiveResult(((ShadowActivity.IntentForResult) by[1]).intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The device list's "+" on the main screen. */
    Gran_SelectDeviceTypeActivity addFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.deviceFragment.binding.addDeviceView.performClick();
        return open(main, Gran_SelectDeviceTypeActivity.class);
    }

    /** Shows a QR code of the text to the phone camera: one NV21 preview frame. */
    static void showToCamera(Gran_QRCodeScanActivity scan, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= 20 && y >= 20 && x - 20 < side && y - 20 < side && code.get(x - 20, y - 20);
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
    }

    /** Reset screen → Wi-Fi (SSID and password) → the way to configure the camera, chosen by its row. */
    Gran_SelectConfigTypeActivity resetAndEnterWifi(Gran_SelectDeviceTypeActivity select, String password) {
        select.findViewById(2131296717).performClick();
        Gran_ResetDeviceActivity reset = open(select, Gran_ResetDeviceActivity.class);
        reset.confirmBtnAction(reset.findViewById(2131296462));
        Gran_InputWifiActivity wifi = open(reset, Gran_InputWifiActivity.class);
        wifi.binding.passwordEdit.setText(password);
        wifi.confirmBtnAction(wifi.findViewById(2131296462));
        return open(wifi, Gran_SelectConfigTypeActivity.class);
    }

    /** The bind screen to its result; a name is given there and the app returns to the main screen, the chain closing. */
    Gran_BindingDeviceResultActivity bindAndName(Gran_BindingDeviceActivity binding, String did, String name) throws Exception {
        until("the result screen", () -> shadowOf(binding).peekNextStartedActivityForResult() != null);
        Gran_BindingDeviceResultActivity result = open(binding, Gran_BindingDeviceResultActivity.class);
        assertTrue(result.succeed);
        assertEquals(did, result.deviceId);
        ((Gran_CustomEditTextView) result.binding.nameEdit).setText(name);
        result.confirmBtnAction(null);
        until("back to the main screen", () -> result.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(result).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(1, shadowOf(result).getResultCode());
        return result;
    }

    void closesChain(Activity last) {
        for (Activity a = last; started.containsKey(a); a = (Activity) started.get(a)[0]) {
            back(a);
        }
    }

    static int state(String did) {
        return DeviceStateManager.INSTANCE.getState(did);
    }

    /** Scan the code on the camera; its ID goes into the add screen; added, online, and the add chain closes. */
    @Test
    public void addByScanningTheCameraQrCode() throws Exception {
        Gran_SelectDeviceTypeActivity select = addFromMain();
        select.findViewById(2131296413).performClick();
        Gran_QRCodeScanActivity scan = open(select, Gran_QRCodeScanActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(findSurface(scan))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : surface.getCallbacks()) {
            c.surfaceCreated(surface);
        }
        showToCamera(scan, CAM);
        Gran_ManualAddActivity add = open(scan, Gran_ManualAddActivity.class);
        assertEquals(CAM, ((Gran_CustomEditTextView) add.findViewById(2131296543)).getText());
        ((Gran_CustomEditTextView) add.findViewById(2131296549)).setText("Abcdefg2");
        add.findViewById(2131296462).performClick();
        until("the camera added and online", () -> DeviceManager.INSTANCE.findDevice(CAM) != null && state(CAM) == 3);
        until("the added dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && add.bindState == 0);
        ShadowDialog.getLatestDialog().findViewById(2131296371).performClick();
        closesChain(add);
        assertTrue(scan.isFinishing());
        assertTrue(select.isFinishing());
    }

    void signIn() {
        cloud.createAccount("me@mail.test", "Abcdefg9");
        assertEquals(200, DeviceManager.instance.registry.login("me@mail.test", "Abcdefg9"));
        DeviceManager.instance.login("me@mail.test&&&&Abcdefg9");
    }

    /** A reset camera over BLE: it takes the SSID, password and time zone, joins, and is bound to the account. */
    @Test
    public void resetAndProvisionOverBleThenBindToTheAccount() throws Exception {
        signIn();
        WifiSetup camera = WifiSetup.factoryReset(BINDABLE);
        closesChain(bindAndName(overBle(), BINDABLE, "Porch"));
        assertEquals("HomeNet", camera.ssid());
        assertEquals("Wifi12345", camera.password());
        assertEquals(java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000, (int) camera.timeZone());
        // Bound with the code the cloud gave for it.
        assertTrue(StandInCamera.find(BINDABLE).path("/System/DeviceBindConfig").matches(".*<SCode>\\w+</SCode>.*"));
        until("the camera in the account under its name, online", () -> DeviceManager.INSTANCE.registry.cloudDevices.containsKey(BINDABLE)
                && "Porch".equals(DeviceManager.INSTANCE.findDevice(BINDABLE).alias) && state(BINDABLE) == 3);
    }

    /** From the device list's "+" through reset, Wi-Fi and the BLE list (the one camera found) to the bind screen. */
    Gran_BindingDeviceActivity overBle() throws InterruptedException {
        Gran_SelectConfigTypeActivity way = resetAndEnterWifi(addFromMain(), "Wifi12345");
        way.findViewById(2131296684).performClick();
        Gran_BLEListActivity ble = open(way, Gran_BLEListActivity.class);
        until("the camera listed", () -> ble.deviceListView.getAdapter().getCount() == 1);
        ble.binding.nextButton.performClick();
        return open(ble, Gran_BindingDeviceActivity.class);
    }

    /** The bind ends on the result screen's failure state, whose button hands result 2 back; the camera is not kept. */
    void failsCleanly(Gran_BindingDeviceActivity binding, String did) {
        Gran_BindingDeviceResultActivity result = open(binding, Gran_BindingDeviceResultActivity.class);
        assertFalse(result.succeed);
        result.confirmBtnAction(null);
        assertEquals(2, shadowOf(result).getResultCode());
        back(result);
        assertTrue(binding.isFinishing());
        assertNull(DeviceManager.INSTANCE.findDevice(did));
    }

    /** A camera bound to another account is not taken over: the bind fails. */
    @Test
    public void bindingACameraHeldByAnotherAccountFails() throws Exception {
        cloud.createAccount("owner@mail.test", "Abcdefg9");
        cloud.bindDevice("owner@mail.test", BINDABLE, "Theirs", "admin", "");
        signIn();
        WifiSetup.factoryReset(BINDABLE);
        Gran_BindingDeviceActivity binding = overBle();
        until("the result screen", () -> shadowOf(binding).peekNextStartedActivityForResult() != null);
        failsCleanly(binding, BINDABLE);
    }

    /** A camera that kept its owner's password refuses the bind's login: the bind fails, and nothing is kept. */
    @Test
    public void bindingACameraWithAnotherPasswordFails() throws Exception {
        WifiSetup.factoryReset(CAM);
        ReflectionHelpers.setField(StandInCamera.find(CAM), "password", "Owner123");
        Gran_BindingDeviceActivity binding = overBle();
        until("the result screen", () -> shadowOf(binding).peekNextStartedActivityForResult() != null);
        failsCleanly(binding, CAM);
    }

    /** The camera's own AP: the phone joins it, the app hands the camera the Wi-Fi, and adds it once the phone is back home. */
    @Test
    public void provisionThroughTheCameraAp() throws Exception {
        WifiSetup camera = WifiSetup.factoryReset(CAM);
        Gran_SelectConfigTypeActivity way = resetAndEnterWifi(addFromMain(), "Wifi12345");
        way.findViewById(2131296682).performClick();
        Gran_ConfigByAPActivity ap = open(way, Gran_ConfigByAPActivity.class);
        phoneWifi("ZWAP_" + CAM);
        camera.phoneOnAp(true);
        ap.confirmBtnAction(null);
        Gran_BindingDeviceActivity binding = open(ap, Gran_BindingDeviceActivity.class);
        until("the camera given the Wi-Fi", () -> camera.ssid() != null);
        phoneWifi("HomeNet");
        camera.phoneOnAp(false);
        closesChain(bindAndName(binding, CAM, "Garage"));
        assertEquals("Wifi12345", camera.password());
        until("the camera kept under its name, online", () -> DeviceManager.INSTANCE.findDevice(CAM) != null
                && "Garage".equals(DeviceManager.INSTANCE.findDevice(CAM).alias) && state(CAM) == 3);
    }

    static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The image is the code alone (1-module margin), which the finder-pattern search misses now and then.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** A QR code shown to the camera: it joins and answers over UDP with its ID, which starts the bind. */
    @Test
    public void provisionThroughAQrCodeShownToTheCamera() throws Exception {
        WifiSetup camera = WifiSetup.factoryReset(CAM);
        Gran_SelectConfigTypeActivity way = resetAndEnterWifi(addFromMain(), "Wifi12345");
        way.findViewById(2131296707).performClick();
        Gran_ConfigByQRCodeActivity qr = open(way, Gran_ConfigByQRCodeActivity.class);
        assertTrue(camera.showQr(decode(((BitmapDrawable) ((ImageView) qr.binding.imageView).getDrawable()).getBitmap())));
        until("the camera's answer", () -> shadowOf(qr).peekNextStartedActivityForResult() != null);
        Gran_BindingDeviceActivity binding = open(qr, Gran_BindingDeviceActivity.class);
        closesChain(bindAndName(binding, CAM, "Hall"));
        assertEquals("HomeNet", camera.ssid());
        assertEquals("Wifi12345", camera.password());
        until("the camera kept under its name, online", () -> DeviceManager.INSTANCE.findDevice(CAM) != null
                && "Hall".equals(DeviceManager.INSTANCE.findDevice(CAM).alias) && state(CAM) == 3);
    }

    /** The scan acts on its scanType: 2 hands the ID back, 1 opens what an NVR's code asks for; a code that fits nothing is skipped. */
    @Test
    public void scanActsOnItsScanType() {
        Gran_QRCodeScanActivity unbind = Robolectric.buildActivity(Gran_QRCodeScanActivity.class,
                new Intent().putExtra("scanType", 2)).setup().get();
        assertTrue(unbind.useCode(CAM));
        assertTrue(unbind.isFinishing());
        assertEquals(1, shadowOf(unbind).getResultCode());
        assertEquals(CAM, shadowOf(unbind).getResultIntent().getStringExtra("devid"));

        Gran_QRCodeScanActivity settings = Robolectric.buildActivity(Gran_QRCodeScanActivity.class,
                new Intent().putExtra("scanType", 1)).setup().get();
        assertFalse(settings.useCode(CAM));
        assertFalse(settings.isFinishing());
        assertTrue(settings.useCode("{\"secret\":\"S3CRET\"}"));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(com.zaltatia.ipc.Activity.More.Gran_NVRTempPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S3CRET", next.getStringExtra("secret"));
    }

    /** The Wi-Fi screen refuses a password of 1 to 7 characters and asks before going on without one. */
    @Test
    public void wifiPasswordRules() throws Exception {
        Gran_InputWifiActivity wifi = Robolectric.buildActivity(Gran_InputWifiActivity.class).setup().get();
        wifi.binding.passwordEdit.setText("short");
        wifi.confirmBtnAction(null);
        assertNull(shadowOf(wifi).peekNextStartedActivityForResult());
        wifi.binding.passwordEdit.setText("");
        wifi.confirmBtnAction(null);
        assertNull(shadowOf(wifi).peekNextStartedActivityForResult());
        ShadowDialog.getLatestDialog().findViewById(2131296370).performClick();
        assertEquals(Gran_SelectConfigTypeActivity.class.getName(), shadowOf(wifi).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("", AppState.instance.password);
    }

    /** Only cameras named ZWBLE are listed; a reply over UDP to another phone's QR code (another code) is ignored. */
    @Test
    public void onlyThisSetupsCamerasAreTaken() throws Exception {
        WifiSetup.factoryReset(CAM);
        BleAir.add(new BleAir.Peripheral() {
            public String name() { return "Headset"; }
            public String mac() { return "0A:1B:2C:3D:4E:99"; }
            public void onWrite(java.util.UUID s, java.util.UUID c, byte[] v, BleAir.Link l) { }
        });
        try {
            Gran_BLEListActivity ble = Robolectric.buildActivity(Gran_BLEListActivity.class).setup().get();
            until("the scan done", () -> !ble.scanning);
            assertEquals(1, ble.devices.size());
            assertEquals("ZWBLE_" + CAM, ble.devices.get(0).getName());
        } finally {
            BleAir.remove("0A:1B:2C:3D:4E:99");
        }

        AppState.instance.ssid = "HomeNet";
        AppState.instance.password = "Wifi12345";
        Gran_ConfigByQRCodeActivity qr = Robolectric.buildActivity(Gran_ConfigByQRCodeActivity.class).setup().get();
        try (java.net.DatagramSocket s = new java.net.DatagramSocket()) {
            for (String code : new String[] {qr.randomCode.equals("AAAAA") ? "BBBBB" : "AAAAA", qr.randomCode}) {
                byte[] answer = ("K=" + code + "&DID=" + (code.equals(qr.randomCode) ? CAM : BINDABLE) + "\0").getBytes();
                s.send(new java.net.DatagramPacket(answer, answer.length, InetAddress.getByName("127.0.0.1"), qr.udpPort));
            }
        }
        until("the answer to this code", () -> shadowOf(qr).peekNextStartedActivityForResult() != null);
        assertEquals(CAM, AppState.instance.deviceId);
    }

    /** A camera given a network it can't reach never comes online: the bind ends on the result screen's failure state. */
    @Test
    public void bindingACameraThatNeverComesOnlineFails() throws Exception {
        phoneWifi("FarAway");
        WifiSetup camera = WifiSetup.factoryReset(CAM);
        Gran_BindingDeviceActivity binding = overBle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertNull(camera.ssid());
        failsCleanly(binding, CAM);
    }

    static final String NVR = "SIMN-000003-LMNPQ";

    /** The next screen of this type started (by any screen), now started; other screens started before it are passed over. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static int row(java.util.List<settings.SettingItem> items, String key) {
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).key)) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Mine tab → app settings → "recover NVR password" → scan: the code is shown to the phone camera; the login screen it opens. */
    Gran_ScanLoginVMSClientActivity scanFromSettings(MainActivity main, String code) throws Exception {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(2131297091)).setSelectedItemId(com.zaltatia.ipc.R.id.navigation_mine);
        shadowOf(Looper.getMainLooper()).idle();
        int mine = row(main.mineFragment.items, "g_local_set_cell");
        ((android.widget.ListView) main.mineFragment.binding.listView).performItemClick(null, mine, mine);
        Gran_AppSettingActivity settings = next(Gran_AppSettingActivity.class);
        int nvr = row(settings.items, "g_recover_nvr_pwd_cell");
        ((android.widget.ListView) settings.binding.listView).performItemClick(null, nvr, nvr);
        ShadowDialog.getLatestDialog().findViewById(2131296370).performClick();
        Gran_QRCodeScanActivity scan = next(Gran_QRCodeScanActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(findSurface(scan))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : surface.getCallbacks()) {
            c.surfaceCreated(surface);
        }
        showToCamera(scan, code);
        assertTrue(scan.isFinishing());
        return next(Gran_ScanLoginVMSClientActivity.class);
    }

    static void savedRecorder() {
        DeviceInfo d = new DeviceInfo(RuntimeEnvironment.getApplication());
        d.configure(RuntimeEnvironment.getApplication(), NVR, "Recorder", "admin", "Abcdefg3", 1);
        DeviceManager2.INSTANCE.saveDevice(d);
    }

    /** The settings scan logs the recorder in from the code it shows (QRScanAuth), and a VMS client from its code (the cloud's CipherText). */
    @Test
    public void logInAnNvrAndAVmsClientFromTheSettingsScan() throws Exception {
        savedRecorder();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceManager.INSTANCE.refreshConnections(true);
        until("the recorder online", () -> state(NVR) == 3);
        Gran_ScanLoginVMSClientActivity nvr = scanFromSettings(main, StandInCamera.find(NVR).showLoginQr());
        nvr.findViewById(2131296370).performClick();
        until("the recorder's answer", nvr::isFinishing);
        assertEquals("admin", StandInCamera.find(NVR).qrLoginUser);
        assertEquals(nvr.getString(com.zaltatia.ipc.R.string.scanLoginVms_success), ShadowToast.getTextOfLatestToast());

        signIn();
        cloud.offerVmsLogin("20261217074500", "C1PHER");
        Gran_ScanLoginVMSClientActivity vms = scanFromSettings(main, "{\"cipherText\":\"C1PHER\",\"datetime\":\"20261217074500\"}");
        vms.findViewById(2131296370).performClick();
        until("the cloud's answer", vms::isFinishing);
        assertEquals("me@mail.test", cloud.vmsLoginAccount("20261217074500", "C1PHER"));
    }

    static Gran_ScanLoginVMSClientActivity login(String code) throws Exception {
        org.json.JSONObject c = new org.json.JSONObject(code);
        Intent intent = new Intent().putExtra("isLoginNVR", c.has("devid")).putExtra("devid", c.optString("devid", null))
                .putExtra("cipherText", c.optString("cipherText", null)).putExtra("datetime", c.optString("datetime"));
        return Robolectric.buildActivity(Gran_ScanLoginVMSClientActivity.class, intent).setup().get();
    }

    /** A code let in once, or one no client offered, is refused and the screen stays; a recorder not in the list or offline is not asked. */
    @Test
    public void scanLoginRefusals() throws Exception {
        savedRecorder();
        DeviceManager.INSTANCE.refreshConnections(true);
        until("the recorder online", () -> state(NVR) == 3);
        String code = StandInCamera.find(NVR).showLoginQr();
        Gran_ScanLoginVMSClientActivity first = login(code);
        first.confirmBtnAction(null);
        until("the first login", first::isFinishing);
        Gran_ScanLoginVMSClientActivity again = login(code);
        again.confirmBtnAction(null);
        String refused = again.getString(com.zaltatia.ipc.R.string.scanLoginVms_userPassError);
        until("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        Gran_ScanLoginVMSClientActivity unknown = login("{\"devid\":\"SIMN-000009-ZZZZZ\",\"datetime\":\"1\"}");
        unknown.confirmBtnAction(null);
        assertEquals(unknown.getString(com.zaltatia.ipc.R.string.scanLogin_choiceDeviceTip), ShadowToast.getTextOfLatestToast());

        StandInCamera.find(NVR).setOnline(false);
        DeviceManager.INSTANCE.refreshConnections(true);
        until("the recorder offline", () -> state(NVR) == 2);
        Gran_ScanLoginVMSClientActivity offline = login(StandInCamera.find(NVR).showLoginQr());
        offline.confirmBtnAction(null);
        assertEquals(offline.getString(com.zaltatia.ipc.R.string.scanlogin_wait_deviceinfo), ShadowToast.getTextOfLatestToast());

        signIn();
        Gran_ScanLoginVMSClientActivity vms = login("{\"cipherText\":\"NOBODY\",\"datetime\":\"20261217074500\"}");
        vms.confirmBtnAction(null);
        String noSuchLogin = DeviceManager2.INSTANCE.errorMessage(2014, false);
        until("the cloud's refusal", () -> noSuchLogin.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(vms.isFinishing());
    }

    static android.view.SurfaceView findSurface(Activity a) {
        return (android.view.SurfaceView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }
}
