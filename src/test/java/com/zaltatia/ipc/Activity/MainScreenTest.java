package com.zaltatia.ipc.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zaltatia.ipc.Activity.Add.Gran_SelectDeviceTypeActivity;
import com.zaltatia.ipc.Activity.Album.Gran_LocalAlbumActivity;
import com.zaltatia.ipc.Activity.Liveview.Gran_LiveViewActivity;
import com.zaltatia.ipc.Activity.More.Gran_AboutActivity;
import com.zaltatia.ipc.Activity.More.Gran_AppSettingActivity;
import com.zaltatia.ipc.Activity.More.Gran_LanguageActivity;
import com.zaltatia.ipc.Activity.More.Gran_PrivacyActivity;
import com.zaltatia.ipc.Activity.Playback.Gran_RulerPlaybackActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_ShareQRCodeActivity;
import com.zaltatia.ipc.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.device.DeviceStateManager;
import app.util.DevMessageDbHelper;
import app.util.DeviceStore;
import app.util.FileUtil;
import standin.camera.StandInCamera;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs, each through the real screens against the stand-in cloud and camera. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static CloudServer server;
    static final String CAM = "SIMA-000001-ABCDE", CAM2 = "SIMA-000002-FGHJK";
    static volatile Throwable crash;
    Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudServer();
        server.start(0);
        System.setProperty("ipc.cloud.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshRegistry() {
        context = RuntimeEnvironment.getApplication();
        // A crash on a worker thread fails the test here instead of ending the test process.
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        DeviceManager2 registry = DeviceManager2.INSTANCE;
        registry.initServerUrls();
        registry.remoteMode = false;
        registry.localDevices.clear();
        registry.cloudDevices.clear();
        registry.devicesCache.clear();
        registry.shareEntries.clear();
        DevMessageDbHelper.instance = null;
        StandInCamera.reset();
    }

    @After
    public void noCrash() {
        if (crash != null) throw new AssertionError("a worker thread crashed", crash);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    DeviceInfo saveLocal(String did, String alias, String pwd, int order) {
        DeviceInfo d = new DeviceInfo(context);
        d.configure(context, did, alias, "admin", pwd, order);
        DeviceManager2.INSTANCE.saveDevice(d);
        return d;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row whose text is given in a ListView (list dialogs, settings lists). */
    public static void clickRow(ListView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static ListView listOf(Dialog dialog) {
        return dialog.findViewById(R.id.list);
    }

    MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static Class<?> next(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Three tabs, the device list first; the upgrade host and the daily version check reach the server; back twice leaves. */
    @Test
    public void mainScreenTabsBackgroundChecksAndDoubleBackExit() throws Exception {
        server.publishVersion("notrika_pro", "9.9.9", "Faster");
        MainActivity main = startMain();
        BottomNavigationView nav = main.findViewById(2131297091);
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        assertTrue(main.deviceFragment.isVisible());
        nav.setSelectedItemId(R.id.navigation_message);
        ShadowLooper.idleMainLooper();
        assertTrue(main.settingsFragment.isVisible());
        assertTrue(main.deviceFragment.isHidden());
        nav.setSelectedItemId(R.id.navigation_mine);
        ShadowLooper.idleMainLooper();
        assertTrue(main.mineFragment.isVisible());

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(new JSONObject(DeviceManager2.INSTANCE.pendingMessage).getJSONObject("data").has("host"));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Faster"));

        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(2131820795), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            main.onBackPressed();
            throw new AssertionError("second back within 2 s did not leave");
        } catch (SecurityException left) {
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(old);
        }
    }

    /** Rows sorted by orderIndex with their states; empty view adds; pull to refresh syncs the cloud list and the share count. */
    @Test
    public void deviceListRowsStatesEmptyViewAndPullToRefresh() throws Exception {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.deviceFragment.binding.emptyView.getVisibility());
        main.deviceFragment.binding.addDeviceView.performClick();
        assertEquals(Gran_SelectDeviceTypeActivity.class, next(main));

        saveLocal(CAM, "Old", "Abcdefg1", 1);
        saveLocal(CAM2, "New", "wrong", 2);
        DeviceStateManager.INSTANCE.states.clear(); // states left by earlier test classes
        main.deviceFragment.onStart();
        ListView list = (ListView) main.deviceFragment.binding.deviceListView;
        assertEquals(2, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertNotNull(find(list.getChildAt(0), "New"));
        assertNotNull(find(list.getChildAt(1), "Old"));
        assertNotNull(find(list.getChildAt(1), main.getString(2131820999)));

        // Pull to refresh connects: the right password brings the camera online (3), the wrong one asks again (4).
        ((SmartRefreshLayout) main.deviceFragment.binding.refreshLayout).autoRefresh(0, 1, 1, false);
        waitFor(() -> DeviceStateManager.INSTANCE.getState(CAM) == 3 && DeviceStateManager.INSTANCE.getState(CAM2) == 4);
        list.layout(0, 0, 1080, 4000);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(2131296390).getVisibility());
        assertNotNull(find(list.getChildAt(0), main.getString(2131820828)));

        // Remote mode: the cloud list and the pending shares come with the next pull.
        server.createAccount("me@mail.example", "Abcdefg1");
        server.createAccount("owner@mail.example", "Abcdefg1");
        DeviceManager2 registry = DeviceManager2.INSTANCE;
        assertEquals(200, registry.login("owner@mail.example", "Abcdefg1"));
        server.bindDevice("owner@mail.example", CAM2, "Shared", "admin", "Abcdefg2");
        JSONObject share = new JSONObject().put("did", CAM2).put("visitor", "me@mail.example").put("share", "1,2").put("sn", registry.serialNumber);
        assertEquals(200, registry.sendJsonRequest("/api/mgr/lite/v1/safe/device-share-enter", true, share).getInt("code"));
        assertEquals(200, registry.login("me@mail.example", "Abcdefg1"));
        DeviceManager.instance.login("me@mail.example&&&&Abcdefg1");
        server.bindDevice("me@mail.example", CAM, "Cloud cam", "admin", "Abcdefg1");
        ((SmartRefreshLayout) main.deviceFragment.binding.refreshLayout).autoRefresh(0, 1, 1, false);
        waitFor(() -> main.deviceFragment.binding.shareEventView.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(main.deviceFragment.binding.shareCountView.getText().toString().startsWith("1 "));
    }

    /** The main screen with the camera kept on the phone under alias, online, and its device list laid out. */
    private MainActivity mainWithCameraOnline(String alias) throws Exception {
        saveLocal(CAM, alias, "Abcdefg1", 1);
        MainActivity main = startMain();
        DeviceManager.instance.refreshConnections(true);
        waitFor(() -> DeviceStateManager.INSTANCE.getState(CAM) == 3);
        ListView list = (ListView) main.deviceFragment.binding.deviceListView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return main;
    }

    /** A row's menu deletes the device, opens its album; the row buttons reach live view, playback and settings. */
    @Test
    public void deviceMenuAndRowButtons() throws Exception {
        MainActivity main = mainWithCameraOnline("Front door");
        View row = ((ListView) main.deviceFragment.binding.deviceListView).getChildAt(0);
        int[][] buttons = {{2131296390}, {2131296391}, {2131296422}};
        Class<?>[] screens = {Gran_LiveViewActivity.class, Gran_RulerPlaybackActivity.class, Gran_DeviceSettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            row.findViewById(buttons[i][0]).performClick();
            assertEquals(screens[i], next(main));
        }

        row.findViewById(2131296384).performClick();
        clickRow(listOf(ShadowDialog.getLatestDialog()), main.getString(2131820679));
        assertEquals(Gran_LocalAlbumActivity.class, next(main));

        row.findViewById(2131296384).performClick();
        clickRow(listOf(ShadowDialog.getLatestDialog()), main.getString(2131820939));
        ShadowDialog.getLatestDialog().findViewById(2131296370).performClick();
        waitFor(() -> main.deviceFragment.devices.isEmpty());
        assertEquals(View.VISIBLE, main.deviceFragment.binding.emptyView.getVisibility());
        assertTrue(DeviceStore.getUserDevices(context, false).isEmpty());
    }

    /** The menu offers to subscribe the alarm push only once the camera's P2PList reply brought its push key. */
    @Test
    public void deviceMenuOffersSubscribeWithThePushKey() throws Exception {
        MainActivity main = mainWithCameraOnline("Hall");
        ListView list = (ListView) main.deviceFragment.binding.deviceListView;
        list.getChildAt(0).findViewById(2131296384).performClick();
        ListView menu = listOf(ShadowDialog.getLatestDialog());
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 4000);
        assertNotNull(find(menu, main.getString(2131820939)));
        assertNull(find(menu, main.getString(2131820965)));
        ShadowDialog.getLatestDialog().dismiss();

        DeviceManager.instance.requestP2PInfo(CAM);
        waitFor(() -> DeviceManager.instance.findDevice(CAM).hasPushKey);
        assertEquals("SK7F3A", DeviceStore.getString2(context, "g_devicePushSubkeyKey" + CAM));
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(0).findViewById(2131296384).performClick();
        clickRow(listOf(ShadowDialog.getLatestDialog()), main.getString(2131820965));
        assertTrue(DeviceStore.isSubscribeEnabled(context, CAM));
    }

    /** In cloud mode: a bound device's menu saves its QR code and unbinds it from the account. */
    @Test
    public void deviceMenuInCloudModeSavesQrAndUnbinds() throws Exception {
        server.createAccount("holder@mail.example", "Abcdefg1");
        server.bindDevice("holder@mail.example", CAM, "Porch", "admin", "Abcdefg1");
        DeviceManager2 registry = DeviceManager2.INSTANCE;
        assertEquals(200, registry.login("holder@mail.example", "Abcdefg1"));
        assertEquals(200, registry.syncDeviceList());
        DeviceManager.instance.login("holder@mail.example&&&&Abcdefg1");
        MainActivity main = startMain();
        ListView list = (ListView) main.deviceFragment.binding.deviceListView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View more = list.getChildAt(0).findViewById(2131296384);
        more.performClick();
        clickRow(listOf(ShadowDialog.getLatestDialog()), main.getString(2131821312));
        Intent qr = shadowOf(main).getNextStartedActivity();
        assertEquals(Gran_ShareQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertTrue(qr.getBooleanExtra("isSaveMode", false));

        more.performClick();
        clickRow(listOf(ShadowDialog.getLatestDialog()), main.getString(2131820939));
        ShadowDialog.getLatestDialog().findViewById(2131296370).performClick();
        waitFor(() -> main.deviceFragment.devices.isEmpty());
        assertEquals(200, registry.syncDeviceList());
        assertTrue(registry.cloudDevices.isEmpty());
    }

    /** The messages tab counts a device's messages from DevMessage.db; edit mode clears them and their files. */
    @Test
    public void messagesTabCountsAndClears() throws Exception {
        saveLocal(CAM, "Yard", "Abcdefg1", 1);
        String[][] rows = {{"a", "2026-12-01 10:00:00", "1"}, {"b", "2026-12-02 11:00:00", "0"}, {"c", "2026-12-03 12:00:00", "0"}};
        for (String[] r : rows) {
            ContentValues v = new ContentValues();
            v.put("identify", r[0]);
            v.put("datetime", r[1]);
            v.put("devid", CAM);
            v.put("readflag", Integer.valueOf(r[2]));
            v.put("delflag", 0);
            DevMessageDbHelper.getInstance(context).getWritableDatabase().insert("DevMessageTable", null, v);
        }
        File files = new File(FileUtil.tempDir + CAM);
        files.mkdirs();
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(2131297091)).setSelectedItemId(R.id.navigation_message);
        ShadowLooper.idleMainLooper();
        ListView list = main.settingsFragment.binding.listView;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(2, main.settingsFragment.devices.get(0).shareNumber);
        assertEquals("2026-12-03 12:00:00", main.settingsFragment.devices.get(0).label);

        main.settingsFragment.binding.editButton.performClick();
        clickRow(list, "Yard");
        main.settingsFragment.binding.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(2131296370).performClick();
        waitFor(() -> main.settingsFragment.devices.isEmpty());
        assertFalse(files.exists());
        assertFalse(main.settingsFragment.editMode);
    }

    /** The Mine tab shows the account (or offline) and its rows open their screens. */
    @Test
    public void mineTabHeaderAndRows() throws Exception {
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(2131297091)).setSelectedItemId(R.id.navigation_mine);
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.settings_offline), ((TextView) main.mineFragment.binding.titleView).getText().toString());
        ListView list = (ListView) main.mineFragment.binding.listView;
        String[] rows = {main.getString(R.string.text_local_set), main.getString(R.string.localalbum), main.getString(R.string.language), main.getString(R.string.text_about)};
        Class<?>[] screens = {Gran_AppSettingActivity.class, Gran_LocalAlbumActivity.class, Gran_LanguageActivity.class, Gran_AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            clickRow(list, rows[i]);
            assertEquals(screens[i], next(main));
        }
        clickRow(list, main.getString(R.string.feedback));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        server.createAccount("mine@mail.example", "Abcdefg1");
        assertEquals(200, DeviceManager2.INSTANCE.login("mine@mail.example", "Abcdefg1"));
        DeviceManager.instance.login("mine@mail.example&&&&Abcdefg1");
        MainActivity again = startMain();
        ((BottomNavigationView) again.findViewById(2131297091)).setSelectedItemId(R.id.navigation_mine);
        ShadowLooper.idleMainLooper();
        assertEquals("mine@mail.example", ((TextView) again.mineFragment.binding.titleView).getText().toString());
    }

    /** Each app setting is stored and shown again when the screen opens anew. */
    @Test
    public void appSettingsStoredAndReadBack() throws Exception {
        Gran_AppSettingActivity a = Robolectric.buildActivity(Gran_AppSettingActivity.class).setup().get();
        ListView list = (ListView) a.binding.listView;
        clickRow(list, a.getString(2131821023));
        clickRow(listOf(ShadowDialog.getLatestDialog()), "8");
        clickRow(list, a.getString(2131820755));
        clickRow(listOf(ShadowDialog.getLatestDialog()), a.getString(2131821028));
        list.layout(0, 0, 1080, 4000);
        for (int key : new int[] {2131820815, 2131820754}) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), a.getString(key)) != null) {
                    ((app.holder.SelectableHolder) list.getChildAt(i).getTag()).actionButton.performClick();
                }
            }
        }
        assertEquals(8, DeviceStore.getIntPref(context, "g_ptz_speed_key", 5));
        assertEquals(6, DeviceStore.getIntPref(context, "g_quality_key1", 5));
        assertFalse(DeviceStore.isHideInvalidChannel(context));
        assertTrue(DeviceStore.isListening(context));

        Gran_AppSettingActivity again = Robolectric.buildActivity(Gran_AppSettingActivity.class).setup().get();
        ListView list2 = (ListView) again.binding.listView;
        list2.measure(0, 0);
        list2.layout(0, 0, 1080, 4000);
        assertNotNull(find(list2, "8"));
        assertNotNull(find(list2, again.getString(2131821028)));
        assertNotNull(find(list2, again.getString(2131821466)));
        assertEquals(null, find(list2, again.getString(2131821454)));

        clickRow(list2, again.getString(2131821466));
        ShadowDialog.getLatestDialog().findViewById(2131296370).performClick();
        waitFor(() -> again.getString(R.string.unsubscribe_all_succeeded).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picking a language stores it and restarts the main screen, which then speaks it. */
    @Test
    public void languageRestartsInThatLocale() throws Exception {
        Gran_LanguageActivity a = Robolectric.buildActivity(Gran_LanguageActivity.class).setup().get();
        clickRow((ListView) a.binding.listView, a.getString(2131820832));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("fa", DeviceStore.getLanguage(context));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(new Locale("fa", "IR"), main.getResources().getConfiguration().getLocales().get(0));
        Gran_LanguageActivity again = Robolectric.buildActivity(Gran_LanguageActivity.class).setup().get();
        assertEquals("g_persian_cell", again.currentKey);
    }

    /** About shows the version, checks for an update and opens the pages the stand-in server serves. */
    @Test
    public void aboutVersionUpdateAndPrivacyPages() throws Exception {
        server.publishVersion("notrika_pro", "9.9.9", "Brighter");
        Gran_AboutActivity a = Robolectric.buildActivity(Gran_AboutActivity.class).setup().get();
        ListView list = (ListView) a.binding.g;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertNotNull(find(list, app.util.AppUtil.getAppVersion(context)));
        clickRow(list, a.getString(2131820721));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Brighter") != null);

        String[][] pages = {{a.getString(2131821021), "/privacy/app_privacy_en.html", "Privacy Policy"},
                {a.getString(2131821022), "/privacy/app_service_en.html", "Terms of Service"}};
        for (String[] p : pages) {
            clickRow(list, p[0]);
            Intent intent = shadowOf(a).getNextStartedActivity();
            Gran_PrivacyActivity page = Robolectric.buildActivity(Gran_PrivacyActivity.class, intent).setup().get();
            String url = shadowOf((WebView) page.binding.h).getLastLoadedUrl();
            assertEquals(server.baseUrl() + p[1], url);
            try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
                assertTrue(in.useDelimiter("\\A").next().contains(p[2]));
            }
        }
    }
}
