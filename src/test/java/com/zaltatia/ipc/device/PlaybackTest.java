package com.zaltatia.ipc.device;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zaltatia.ipc.Activity.Message.Gran_MessageDetailActivity;
import com.zaltatia.ipc.Activity.Playback.Gran_DeviceFilesActivity;
import com.zaltatia.ipc.Activity.Playback.Gran_RulerPlaybackActivity;
import com.zaltatia.ipc.View.Calendar.CalendarDayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.device.Chapter;
import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.device.EventRecord;
import app.device.MediaItem;
import app.device.PlaybackCenter;
import app.dialog.CalendarDialog;
import app.dialog.LoadingDialog;
import app.editbar.EditBarView;
import app.holder.DownloadItemHolder;
import app.message.MessageOptionHandler;
import app.util.LocalFileDbHelper;
import standin.camera.SdCard;
import standin.camera.StandInCamera;
import ui.ruler.RulerContainerView;

import static com.zaltatia.ipc.device.DeviceJobsTest.CAM1;
import static com.zaltatia.ipc.device.DeviceJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback of the stand-in camera's card (recordings.txt: yesterday 08:00-08:30 and 10:00-10:05,
 * the day before 12:00-12:01, today sixteen of 10 s from midnight), playback at an event's time,
 * and the card's file list with a download into the album.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    Context context;

    @Before
    public void fresh() {
        DeviceJobsTest.watchWorkers();
        context = RuntimeEnvironment.getApplication();
        LoadingDialog.instance.dialog = null; // the shared loading dialog's window went with the last test
        StandInCamera.reset();
    }

    /** The camera kept on the phone and online, as after the app's start. */
    static void online() throws InterruptedException {
        if (DeviceManager.INSTANCE.findDevice(CAM1) == null) {
            DeviceJobsTest.keep(CAM1, "Abcdefg1");
        }
        if (DeviceStateManager.INSTANCE.getState(CAM1) != 3) {
            DeviceManager.instance.connectDevice(CAM1);
        }
        until("the camera online", () -> DeviceStateManager.INSTANCE.getState(CAM1) == 3);
    }

    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
    }

    final List<ActivityController<?>> opened = new ArrayList<>();

    /** Leaving the screens closes their playback. */
    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
    }

    Gran_RulerPlaybackActivity playback(Intent intent) {
        ActivityController<Gran_RulerPlaybackActivity> c = Robolectric.buildActivity(Gran_RulerPlaybackActivity.class,
                intent.setClass(context, Gran_RulerPlaybackActivity.class)).setup();
        opened.add(c);
        return c.get();
    }

    /** The ruler's second of the day. */
    static int ruler(Gran_RulerPlaybackActivity s) {
        return s.rulerView.seekPosition;
    }

    static List<?> records(Gran_RulerPlaybackActivity s, String date) {
        return (List<?>) s.playbackDataModel.recordsByDay.get(date);
    }

    /** The screen takes one option tap a second. */
    static void tap(Gran_RulerPlaybackActivity s, View button) throws InterruptedException {
        until("a second since the last tap", () -> System.currentTimeMillis() - s.lastClickTime >= 1000);
        button.performClick();
    }

    /** Drags the ruler to a second of the day; it settles 200 ms after the last move. */
    static void drag(Gran_RulerPlaybackActivity s, int second) throws InterruptedException {
        RulerContainerView r = s.rulerView;
        r.onTouch(r.scrollView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        r.scrollView.scrollTo((int) (second * r.ruleView.tickSpacing / 60), 0);
        ShadowLooper.idleMainLooper(); // the frames' moves of the ruler posted before the finger came
        r.scrollView.scrollTo((int) (second * r.ruleView.tickSpacing / 60), 0);
        r.onTouch(r.scrollView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        while (r.scrolling) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The album's files of the camera ending in ext. */
    List<String> album(String ext) {
        List<String> paths = new ArrayList<>();
        try (Cursor c = LocalFileDbHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select filePath from LocalFileModel where devid = ?", new String[] {CAM1})) {
            while (c.moveToNext()) {
                if (c.getString(0).endsWith(ext) && new File(c.getString(0)).exists()) {
                    paths.add(c.getString(0));
                }
            }
        }
        return paths;
    }

    /** A day from the calendar, seek, speed, pause and flow control, the day before and after, listen, snapshot, record. */
    @Test
    public void playbackOfADayFromTheCard() throws Exception {
        online();
        Gran_RulerPlaybackActivity s = playback(new Intent().putExtra("devid", CAM1)); // as the device list's playback button
        String today = day(0, "yyyy-MM-dd"), yesterday = day(-1, "yyyy-MM-dd"), before = day(-2, "yyyy-MM-dd");
        until("today's recordings on the ruler", () -> records(s, today) != null);
        assertEquals(16, records(s, today).size());
        assertEquals(View.GONE, s.binding.channelLayout.getVisibility()); // the picker is for cameras of more channels

        s.binding.calendarButton.performClick();
        CalendarDialog calendar = s.calendarDialog;
        Set<Integer> marked = new HashSet<>();
        for (int d = 0; d >= -2; d--) {
            if (day(d, "MM").equals(day(0, "MM"))) {
                marked.add(Integer.parseInt(day(d, "d")));
            }
        }
        until("the days with recordings marked", () -> new HashSet<>(calendar.calendarView.recordData.recordDays).equals(marked));
        if (!day(-1, "MM").equals(day(0, "MM"))) {
            calendar.dialog.findViewById(2131296636).performClick(); // the month before
            until("last month's marks", () -> calendar.calendarView.recordData.recordDays.contains(Integer.parseInt(day(-1, "d"))));
        }
        for (CalendarDayView v : calendar.calendarView.dayViews) {
            if (v.month == Integer.parseInt(day(-1, "M")) - 1 && v.dayOfMonth == Integer.parseInt(day(-1, "d"))) {
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }
        calendar.selectedHour = 8; // as the hour and minute wheels set them
        calendar.selectedMinute = 1;
        calendar.dialog.findViewById(2131296370).performClick();
        until("yesterday played from 08:01", () -> yesterday.equals(s.playbackDataModel.currentDate) && s.playbackStarted
                && ruler(s) > 8 * 3600 + 62 && ruler(s) < 9 * 3600);
        assertEquals(2, records(s, yesterday).size());

        drag(s, 10 * 3600 + 20);
        until("frames from 10:00:20", () -> ruler(s) > 10 * 3600 + 22 && ruler(s) < 10 * 3600 + 300);

        // Paused, the screen takes no frames: with 100 waiting the app has the camera hold them, and
        // once resumed, with 30 left, send again.
        s.binding.pauseButton.performClick();
        until("the camera holding back", () -> SdCard.paused(CAM1));
        int at = ruler(s);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(at, ruler(s));
        s.binding.pauseButton.performClick();
        until("frames again", () -> ruler(s) > at && !SdCard.paused(CAM1));
        s.binding.speedButton.performClick();
        until("the camera at 8x", () -> SdCard.speed(CAM1) == 8);
        assertEquals(4, s.playbackSpeed);

        s.binding.prevDayButton.performClick();
        until("the day before from its recording", () -> before.equals(s.playbackDataModel.currentDate) && ruler(s) > 12 * 3600);
        s.binding.nextDayButton.performClick();
        until("yesterday again from 08:00", () -> yesterday.equals(s.playbackDataModel.currentDate) && s.playbackStarted
                && ruler(s) > 8 * 3600 && ruler(s) < 9 * 3600);

        List<byte[]> heard = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, data, format) -> heard.add(data);
        ShadowAudioTrack.addAudioDataListener(ear);
        try {
            tap(s, s.binding.listenButton);
            assertTrue(s.audioOn && s.binding.listenButton.isSelected());
            until("the recording's sound played", () -> heard.size() > 2);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(ear);
        }
        int jpg = album(".jpg").size(), mp4 = album(".mp4").size();
        tap(s, s.binding.snapButton);
        assertEquals(s.getString(2131820889), ShadowToast.getTextOfLatestToast());
        assertEquals(jpg + 1, album(".jpg").size());
        tap(s, s.binding.recordButton);
        assertTrue(s.recording && s.binding.recordButton.isSelected());
        Thread.sleep(500);
        tap(s, s.binding.recordButton);
        until("the recording in the album", () -> !s.recording && album(".mp4").size() == mp4 + 1);
    }

    /** An alarm message's playback opens at the event's time (30 s before it), live view's at the time it is opened. */
    @Test
    public void playbackAtAnEventsTime() throws Exception {
        online();
        Gran_MessageDetailActivity messages = Robolectric.buildActivity(Gran_MessageDetailActivity.class,
                new Intent(context, Gran_MessageDetailActivity.class).putExtra("devid", CAM1)).setup().get();
        EventRecord event = new EventRecord(context);
        event.dateTime = day(-1, "yyyy-MM-dd") + " 10:00:40";
        new MessageOptionHandler(messages, event).onItemSelected(1);
        Intent asked = shadowOf(messages).getNextStartedActivity();
        Gran_RulerPlaybackActivity s = playback(asked);
        until("frames from 10:00:10", () -> day(-1, "yyyy-MM-dd").equals(s.playbackDataModel.currentDate) && s.playbackStarted
                && ruler(s) > 10 * 3600 + 11 && ruler(s) < 10 * 3600 + 300);

        Calendar now = Calendar.getInstance();
        now.add(Calendar.SECOND, -30);
        int second = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        close();
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse("the month receiver left with its screen", registered.broadcastReceiver == s.playbackDataModel.receiver);
        }
        Gran_RulerPlaybackActivity live = playback(new Intent().putExtra("devid", CAM1).putExtra("channel", 0)); // live view's bundle
        until("today's ruler at the time it opened", () -> live.playbackDataModel.recordsByDay.containsKey(day(0, "yyyy-MM-dd"))
                && live.playbackStarted);
        assertTrue(Math.abs(ruler(live) - second) <= 2);
    }

    /** The playback screen's title button lists the card's files, page by page; a file downloads into the album as MP4. */
    @Test
    public void deviceFilesDownloadIntoTheAlbum() throws Exception {
        online();
        Gran_RulerPlaybackActivity s = playback(new Intent().putExtra("devid", CAM1));
        tap(s, ((EditBarView) s.mActionBar).rightIconButton);
        Intent asked = shadowOf(s).getNextStartedActivity();
        assertEquals(Gran_DeviceFilesActivity.class.getName(), asked.getComponent().getClassName());

        Gran_DeviceFilesActivity files = Robolectric.buildActivity(Gran_DeviceFilesActivity.class, asked).setup().get();
        ListView list = files.findViewById(2131296678);
        until("the first page", () -> list.getAdapter().getCount() == 15);
        ((SmartRefreshLayout) files.findViewById(2131296812)).autoLoadMore();
        until("the second page", () -> list.getAdapter().getCount() == 16);

        DownloadItemHolder row = row(list, 0);
        row.actionIcon.performClick();
        until("downloaded and converted", () -> row.task.state == 4);
        assertEquals(100, row.task.progress);
        MediaItem item = LocalFileDbHelper.getInstance(context).queryLocalFile(row.task.key);
        assertTrue(item.path.endsWith(".mp4"));
        byte[] mp4 = Files.readAllBytes(new File(item.path).toPath());
        assertEquals("ftyp", new String(mp4, 4, 4, "US-ASCII"));
        assertFalse(new File(row.task.localPath).exists()); // the .prv went once converted
    }

    /** Recording needs a started playback; while it records, listening and another channel are refused. */
    @Test
    public void recordingNeedsAPlaybackAndHoldsTheOtherOptions() throws Exception {
        online();
        String empty = day(-3, "yyyy-MM-dd");
        Gran_RulerPlaybackActivity s = playback(new Intent().putExtra("devid", CAM1).putExtra("playbacktime", empty + " 12:00:00"));
        until("a day without recordings", () -> empty.equals(s.playbackDataModel.currentDate) && s.playbackDataModel.state == 3);
        tap(s, s.binding.recordButton);
        assertEquals(s.getString(2131820855), ShadowToast.getTextOfLatestToast());
        assertFalse(s.recording);

        s.binding.nextDayButton.performClick();
        until("the next day's recording playing", () -> s.playbackStarted && ruler(s) > 12 * 3600 && ruler(s) < 12 * 3600 + 60);
        tap(s, s.binding.recordButton);
        assertTrue(s.recording);
        tap(s, s.binding.listenButton);
        assertEquals(s.getString(2131820886), ShadowToast.getTextOfLatestToast());
        assertFalse(s.audioOn);
        int dialogs = ShadowDialog.getShownDialogs().size();
        s.binding.channelLayout.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        tap(s, s.binding.recordButton);
        until("the recording stopped", () -> !s.recording);
    }

    /** A second file waits for the first and follows it, a waiting file tapped again is taken off, and a file in the album is listed as done. */
    @Test
    public void downloadsQueueOneAfterAnother() throws Exception {
        online();
        Intent intent = new Intent(context, Gran_DeviceFilesActivity.class).putExtra("devid", CAM1);
        ActivityController<Gran_DeviceFilesActivity> c = Robolectric.buildActivity(Gran_DeviceFilesActivity.class, intent).setup();
        ListView list = c.get().findViewById(2131296678);
        until("the first page", () -> list.getAdapter().getCount() == 15);
        DownloadItemHolder first = row(list, 1), second = row(list, 2), third = row(list, 3);
        first.actionIcon.performClick();
        second.actionIcon.performClick();
        third.actionIcon.performClick();
        assertEquals(3, third.task.state);
        third.actionIcon.performClick();
        assertEquals(0, third.task.state);
        until("both downloaded", () -> first.task.state == 4 && second.task.state == 4);
        assertEquals(0, third.task.state);
        c.pause().stop().destroy();

        ListView again = Robolectric.buildActivity(Gran_DeviceFilesActivity.class, intent).setup().get().findViewById(2131296678);
        until("the first page again", () -> again.getAdapter().getCount() == 15);
        assertEquals(4, row(again, 2).task.state);
        assertEquals(0, row(again, 3).task.state);
    }

    /** A day's answer that comes once a month query has started is dropped; the month's is kept. */
    @Test
    public void aDayAnswerAfterAMonthQueryIsDropped() throws Exception {
        online();
        PlaybackCenter center = new PlaybackCenter(context);
        center.setChannel(new Chapter(DeviceManager.INSTANCE.findDevice(CAM1), 0));
        String yesterday = day(-1, "yyyy-MM-dd");
        center.setDate(yesterday);
        center.loadDay(yesterday);
        center.loadMonth(yesterday);
        until("the month answered", () -> center.state == 3);
        assertTrue(((String) center.resultsByMonth.get(yesterday.substring(0, 7))).contains("1"));
        Thread.sleep(200);
        assertFalse(center.recordsByDay.containsKey(yesterday));
    }

    static DownloadItemHolder row(ListView list, int i) {
        return (DownloadItemHolder) list.getAdapter().getView(i, null, list).getTag();
    }
}
