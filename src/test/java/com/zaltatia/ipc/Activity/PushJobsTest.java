package com.zaltatia.ipc.Activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dps.ppcs_api.ZWDPSService;
import com.evvedor.Gran_PushManager;
import com.evvedor.MyFirebaseMessagingService;
import com.evvedor.Notifications;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zaltatia.ipc.Activity.Album.Gran_ImagePreviewActivity;
import com.zaltatia.ipc.Activity.Liveview.Gran_LiveViewActivity;
import com.zaltatia.ipc.Activity.Login.Gran_LoginActivity;
import com.zaltatia.ipc.Activity.Message.Gran_MessageDetailActivity;
import com.zaltatia.ipc.Activity.More.Gran_AppSettingActivity;
import com.zaltatia.ipc.Activity.Playback.Gran_RulerPlaybackActivity;
import com.zaltatia.ipc.device.DeviceJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.device.DeviceStateManager;
import app.device.EventRecord;
import app.util.DevMessageDbHelper;
import app.util.DeviceStore;
import app.util.FileUtil;
import standin.camera.StandInCamera;
import standin.push.PushService;

import static com.zaltatia.ipc.Activity.MainScreenTest.clickRow;
import static com.zaltatia.ipc.Activity.MainScreenTest.listOf;
import static com.zaltatia.ipc.Activity.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarm push: subscribe, an alarm from the stand-in camera to a notification, the message list and its actions. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /** The shipped IOT-prefixed camera: its push goes through the AiPN servers (SPS). */
    static final String IOT = "IOTSIM-000005-WXYZA";
    Context context;
    String token;

    @Before
    public void onlineCamera() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DeviceManager2.INSTANCE.remoteMode = false;
        DeviceManager2.INSTANCE.localDevices.clear();
        DevMessageDbHelper.instance = null;
        java.lang.reflect.Field notifications = Notifications.class.getDeclaredField("notifications");
        notifications.setAccessible(true);
        notifications.set(null, null);
        // The app's start took a push token (no Play services here, so DPS).
        token = PreferenceManager.getDefaultSharedPreferences(context).getString("sub_token", "");
        assertEquals(32, token.length());
        DeviceJobsTest.addOnline(IOT, "Abcdefg5");
    }

    @After
    public void noSubscribers() {
        for (PushService.Subscriber sub : PushService.subscribers(IOT)) {
            PushService.unsubscribe(IOT, sub.ch, sub.token);
        }
    }

    Gran_MessageDetailActivity messages() {
        return Robolectric.buildActivity(Gran_MessageDetailActivity.class,
                new Intent(context, Gran_MessageDetailActivity.class).putExtra("devid", IOT)).setup().get();
    }

    void menu(Gran_MessageDetailActivity screen, int label) {
        screen.titleBar.rightIconButton.performClick();
        clickRow(listOf(ShadowDialog.getLatestDialog()), screen.getString(label));
    }

    void store(String identify, String dateTime, String spsFileName) {
        ContentValues v = new ContentValues();
        v.put("identify", identify);
        v.put("datetime", dateTime);
        v.put("devid", IOT);
        v.put("eventtype", 100);
        v.put("spsfilename", spsFileName);
        v.put("locargs", "");
        v.put("readflag", 0);
        v.put("delflag", 0);
        DevMessageDbHelper.getInstance(context).getWritableDatabase().insert("DevMessageTable", null, v);
    }

    /** The message screen subscribes the device's push and its menu unsubscribes it; app settings unsubscribe all. */
    @Test
    public void subscribeUnsubscribeAndUnsubscribeAll() throws Exception {
        Gran_MessageDetailActivity screen = messages();
        ShadowDialog.getLatestDialog().findViewById(2131296370).performClick();
        waitFor(() -> screen.device.subscribeState == 2);
        assertEquals(1, PushService.subscribers(IOT).size());
        assertEquals(token, PushService.subscribers(IOT).get(0).token);
        assertTrue(DeviceStore.isPushEnabled(context, IOT));

        menu(screen, 2131820961);
        waitFor(() -> screen.device.subscribeState == 0);
        assertTrue(PushService.subscribers(IOT).isEmpty());

        menu(screen, 2131820965);
        waitFor(() -> PushService.subscribers(IOT).size() == 1);
        Gran_AppSettingActivity settings = Robolectric.buildActivity(Gran_AppSettingActivity.class).setup().get();
        clickRow((ListView) settings.binding.listView, settings.getString(2131821466));
        ShadowDialog.getLatestDialog().findViewById(2131296370).performClick();
        waitFor(() -> PushService.subscriptions(token).isEmpty() && screen.device.subscribeState == 0);
    }

    /** A camera alarm reaches the DPS receive service, is stored and notified; a tap opens live view, or login when the app is not running. */
    @Test
    public void alarmNotificationOpensLiveViewOrLogin() throws Exception {
        DeviceManager.instance.requestP2PInfo(IOT);
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ZWDPSService.class.getName(), context.getPackageManager().resolveService(start, 0).serviceInfo.name);
        Robolectric.buildService(ZWDPSService.class, start).create().startCommand(0, 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(1, StandInCamera.find(IOT).alarm(1, 0, 0, "Motion", new byte[] {1, 2, 3}));
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        List<EventRecord> stored = DevMessageDbHelper.getInstance(context).queryMessages(IOT, 0);
        assertEquals(1, stored.size());
        assertEquals(context.getString(com.zaltatia.ipc.R.string.log_event_motion_detection), stored.get(0).getEventDescription());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(DeviceManager.INSTANCE.findDevice(IOT).alias, n.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Class<?> push = MainScreenTest.classOf(tap);
        assertEquals(IOT, tap.getStringExtra("devid"));
        assertEquals(Gran_LiveViewActivity.class, launched(push, tap));
        main.pause().stop().destroy();
        assertEquals(Gran_LoginActivity.class, launched(push, tap));
    }

    /** Over FCM, where Play services are present: the token's alarm reaches MyFirebaseMessagingService and is notified. */
    @Test
    public void fcmAlarmReachesMessagingService() throws Exception {
        // The system creates Firebase's init provider with the process.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Gran_PushManager.setIsGoogleSupport(true);
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            Gran_PushManager.getInstance().init(context, DeviceManager.instance.handler);
            ShadowLooper.idleMainLooper();
            assertEquals("FCM", PreferenceManager.getDefaultSharedPreferences(context).getString("sub_type", ""));
        } finally {
            Gran_PushManager.setIsGoogleSupport(false);
        }
        DeviceManager.instance.requestP2PInfo(IOT);
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        assertEquals(1, StandInCamera.find(IOT).alarm(1, 0, 0, "Motion", null));
        Intent[] event = new Intent[1];
        waitFor(() -> (event[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null);
        assertEquals(MyFirebaseMessagingService.class.getName(), context.getPackageManager().resolveService(event[0], 0).serviceInfo.name);
        Robolectric.buildService(MyFirebaseMessagingService.class, event[0]).create().startCommand(0, 1);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals(IOT, shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("devid"));
    }

    @SuppressWarnings("unchecked")
    Class<?> launched(Class<?> screen, Intent intent) {
        android.app.Activity a = Robolectric.buildActivity((Class<android.app.Activity>) screen, intent).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(IOT, next.getStringExtra("devid"));
        return MainScreenTest.classOf(next);
    }

    /** The device's messages in pages of 50, read once shown, deleted in edit mode. */
    @Test
    public void messageListPagesMarksReadAndDeletes() throws Exception {
        for (int i = 0; i < 51; i++) {
            store("m" + i, String.format("2026-12-01 10:%02d:00", i), "");
        }
        DeviceStore.setSubscribeState(context, IOT, true);
        Gran_MessageDetailActivity screen = messages();
        assertEquals(50, screen.messages.size());
        ShadowLooper.idleMainLooper();
        for (app.device.EventRecord r : DevMessageDbHelper.getInstance(context).queryMessages(IOT, 0)) {
            assertTrue(r.identify, r.isRead);
        }
        screen.binding.refreshLayout.autoLoadMore();
        waitFor(() -> screen.messages.size() == 51);

        menu(screen, 2131820960);
        ListView list = (ListView) screen.binding.listView;
        list.performItemClick(null, 0, 0);
        screen.binding.toolView.mainButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(2131296370).performClick();
        waitFor(() -> DevMessageDbHelper.getInstance(context).queryMessages(IOT, 0).size() == 50 && !screen.editMode);
        assertEquals(50, screen.messages.size());
    }

    /** A message's options open live view, playback at the event's time, and its snapshot. */
    @Test
    public void messageOptionsLivePlaybackSnapshot() throws Exception {
        store("a1", "2026-12-01 10:20:30", IOT + "_20261201102030.jpg");
        File snapshot = new File(FileUtil.joinPath(FileUtil.tempDir, IOT + "_20261201102030.jpg"));
        snapshot.getParentFile().mkdirs();
        Files.write(snapshot.toPath(), new byte[] {1, 2, 3});
        DeviceStore.setSubscribeState(context, IOT, true);
        Gran_MessageDetailActivity screen = messages();
        ListView list = (ListView) screen.binding.listView;
        int[] labels = {2131820969, 2131820970, 2131820971};
        Class<?>[] screens = {Gran_LiveViewActivity.class, Gran_RulerPlaybackActivity.class, Gran_ImagePreviewActivity.class};
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, 0, 0);
            clickRow(listOf(ShadowDialog.getLatestDialog()), screen.getString(labels[i]));
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i], MainScreenTest.classOf(next));
            if (i == 1) {
                assertEquals("2026-12-01 10:20:30", next.getStringExtra("playbacktime"));
            }
        }
        snapshot.delete();
    }
}
