/*
 * Looks up recording records for a device channel, by month and by day, and reports completion
 * through PlaybackCallback. setChannel must come first, since both queries read the channel's
 * device id, page index and channel number. A month answer arrives as a broadcast handled by
 * RecordInfoReceiver, while a day answer goes to a listener passed with the request. The state
 * field, guarded by lock, tells which answer is awaited, and PollTimer ends a query that never
 * answers so the callback still fires.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.widget.l_2;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;

import logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class PlaybackCenter {
    public int month;
    public int year;
    /**
     * Raw "queryResult" strings, keyed by "yyyy-MM".
     */
    public HashMap resultsByMonth;
    /**
     * Month keys whose query answered "ok", each listed once.
     */
    public ArrayList dayList;
    // 1: month query pending, 2: day query pending, 3: idle
    public int state;
    public String currentDate;
    public Object lock;
    /**
     * Lists of RecordInfo keyed by "yyyy-MM-dd". A day with no matching records gets no entry.
     */
    public HashMap recordsByDay;
    public long epochSeconds;
    public Chapter channel;
    public Context context;
    public String currentTimestamp;
    public RecordInfoReceiver receiver;
    public Handler handler;
    public PollTimer timer;
    /**
     * Counts timer ticks since the current query began; loadMonth and loadDay reset it.
     */
    public int pollCount;
    public int day;
    public PlaybackCallback callback;

    public PlaybackCenter(Context context) {
        this.lock = new Object();
        this.context = null;
        this.recordsByDay = new HashMap();
        this.resultsByMonth = new HashMap();
        this.dayList = new ArrayList();
        this.receiver = null;
        this.handler = null;
        this.timer = null;
        this.context = context;
        this.receiver = new RecordInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        // The flags overload of registerReceiver only exists from API 26, so older systems use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 26) {
            context.registerReceiver(this.receiver, filter, 2);
        } else {
            context.registerReceiver(this.receiver, filter);
        }
    }

    /**
     * Nulling handler also ends a PollTimer chain that is mid-run, because the timer re-posts
     * itself only while handler is non-null.
     */
    public void stopTimer() {
        Logger.debug("LuPlaybackCenter", "stopTimer...");
        if (this.timer != null) {
            this.handler.removeCallbacks(this.timer);
            this.timer = null;
            this.handler = null;
        }
    }

    public void startTimer() {
        if (this.handler == null) {
            this.handler = new Handler(this.context.getMainLooper());
        }
        // An existing timer is kept, so a new query reuses the running poll; only pollCount is
        // reset by the caller.
        if (this.timer == null) {
            this.timer = new PollTimer();
            this.handler.postDelayed(this.timer, 1000);
        }
    }

    public void setDate(String s) {
        this.currentDate = s;
        // Anchors the timestamp at midnight of the given day. epochSeconds is the resulting Date's
        // millisecond time divided by 1000.
        this.currentTimestamp = s + " " + "00:00:00";
        Date date = l_2.z0(this.currentTimestamp, "yyyy-MM-dd HH:mm:ss");
        this.epochSeconds = date.getTime() / 1000L;
    }

    public void loadToday() {
        String currentDay = this.currentDate;

        // Without a set date, the query uses today, formatted as yyyy-MM-dd.
        if (currentDay == null) {

            Date today = new Date(System.currentTimeMillis());
            currentDay = l_2.y0(today, "yyyy-MM-dd");

        }

        this.loadMonth(currentDay);
    }

    public void setChannel(Chapter centerChannel) {
        // The caches are cleared only when the device id or page index changes, so re-selecting
        // the same channel keeps earlier results.
        if (this.channel == null || !this.channel.book.deviceId.equals(centerChannel.book.deviceId) || this.channel.pageIndex != centerChannel.pageIndex) {
            this.channel = centerChannel;
            this.resultsByMonth.clear();
            this.recordsByDay.clear();
            this.dayList.clear();
        }
    }

    public void loadMonth(String currentDate) {
        this.state = 1;
        // Expects "yyyy-MM-dd": year from characters 0–3, month from 5–6, day from 8–9.
        this.year = Integer.parseInt(currentDate.substring(0, 4));
        this.month = Integer.parseInt(currentDate.substring(5, 7));
        this.day = Integer.parseInt(currentDate.substring(8, 10));
        this.pollCount = 0;
        // The timer is started before the request, so a lost answer still ends in onMonthLoaded.
        this.startTimer();
        DevicesManage manager = DevicesManage.getInstance();
        DeviceInfo device = this.channel.book;

        {
            String s = device.deviceId;

            int dex = channel.pageIndex;
            int dex1 = this.channel.book.channelNumber;

            String sz = String.format(Locale.ENGLISH, "%d", this.year);

            // Year and month are sent as plain decimal strings, so month 3 goes as "3", not "03".
            manager.getRecordinfoByMonth(s, dex, dex1, "all", sz, String.format(Locale.ENGLISH, "%d", this.month));
        }

    }

    public void loadDay(String currentDate) {
        // currentDate must already be set here, since it is dereferenced. A different date first
        // updates currentDate, currentTimestamp and epochSeconds.
        if (!this.currentDate.equals(currentDate)) {
            this.setDate(currentDate);
        }

        this.state = 2;
        this.pollCount = 0;
        this.startTimer();
        this.year = Integer.parseInt(currentDate.substring(0, 4));
        this.month = Integer.parseInt(currentDate.substring(5, 7));
        this.day = Integer.parseInt(currentDate.substring(8, 10));
        DevicesManage manager = DevicesManage.getInstance();
        String did = this.channel.book.deviceId;

        int dex = this.channel.pageIndex;

        int dex1 = this.channel.book.channelNumber;

        String sz = String.format(Locale.ENGLISH, "%d", this.year);
        String sz1 = String.format(Locale.ENGLISH, "%d", this.month);
        String sz2 = String.format(Locale.ENGLISH, "%d", this.day);

        manager.getRecordInfoByDay(did, dex, dex1, "all", sz, sz1, sz2, new DevRetCallback.GetRecordInfoByDayListener() {
            public final void onSuccess(List<RecordListVO> recordList) {
                synchronized (PlaybackCenter.this.lock) {
                    // Ignore answers that arrive after the query was replaced or for another device
                    if (PlaybackCenter.this.state != 2 || !did.equals(PlaybackCenter.this.channel.book.deviceId)) {
                        return;
                    }
                    ArrayList recordList2 = new ArrayList();
                    Iterator iterator = recordList.iterator();

                    while (iterator.hasNext()) {
                        RecordListVO record = (RecordListVO) iterator.next();
                        RecordInfo info = new RecordInfo();
                        info.applyRecord(record);
                        // Rebuilds each record's date as "yyyy-MM-dd" from the first eight
                        // characters of its startTime, so records that begin on another day are
                        // dropped.
                        String recordDate = String.format(Locale.ENGLISH, "%s-%s-%s", info.startTime.substring(0, 4), info.startTime.substring(4, 6), info.startTime.substring(6, 8));
                        if (recordDate.equals(currentDate)) {
                            recordList2.add(info);
                        }
                    }

                    // An empty result leaves any earlier list for that date untouched.
                    if (recordList2.size() > 0) {
                        PlaybackCenter.this.recordsByDay.put(currentDate, recordList2);
                    }

                    PlaybackCenter.this.state = 3;
                }
                // Runs outside the lock; answers ignored above return earlier and never reach it.
                if (PlaybackCenter.this.callback != null) {
                    PlaybackCenter.this.callback.onDayLoaded(currentDate);
                }
            }

            public final void onFail(String errorMessage) {
                // A failure ends the wait without touching recordsByDay, and the caller is still
                // told the date.
                PlaybackCenter.this.state = 3;
                if (PlaybackCenter.this.callback != null) {
                    PlaybackCenter.this.callback.onDayLoaded(currentDate);
                }
            }
        });
    }

    public interface PlaybackCallback {
        void onMonthLoaded(String month);

        void onDayLoaded(String date);
    }

    // Polls once a second and gives up on a pending query after 15 ticks, or after 2 when the device state is 2
    public final class PollTimer implements Runnable {

        public final void run() {
            synchronized (PlaybackCenter.this.lock) {
                // An idle state means the answer already arrived, so the chain just stops.
                if (state == 3) {
                    stopTimer();
                } else {
                    ++PlaybackCenter.this.pollCount;
                    // With the device state at 2, the query ends on the third tick, about three
                    // seconds in. Otherwise it ends on the sixteenth tick.
                    boolean offline = PlaybackCenter.this.pollCount > 2 && DeviceStateManager.INSTANCE.getState(PlaybackCenter.this.channel.book.deviceId) == 2;
                    if (offline || PlaybackCenter.this.pollCount > 15) {
                        stopTimer();
                        // The previous state picks which callback fires, so a timed-out query is
                        // reported the same way as an answered one.
                        int prevState = PlaybackCenter.this.state;
                        PlaybackCenter.this.state = 3;
                        if (prevState == 2) {
                            if (PlaybackCenter.this.callback != null) {
                                // Built from the stored fields, so the key is zero-padded; month 3
                                // gives "-03-".
                                String dateKey = String.format(Locale.ENGLISH, "%04d-%02d-%02d", PlaybackCenter.this.year, PlaybackCenter.this.month, PlaybackCenter.this.day);
                                PlaybackCenter.this.callback.onDayLoaded(dateKey);
                            }
                        } else if (prevState == 1) {
                            if (PlaybackCenter.this.callback != null) {
                                String monthKey = String.format(Locale.ENGLISH, "%04d-%02d", PlaybackCenter.this.year, PlaybackCenter.this.month);
                                PlaybackCenter.this.callback.onMonthLoaded(monthKey);
                            }
                        }
                    }
                }
            }

            // Read after stopTimer may have nulled it, which is how a finished poll stops
            // re-posting itself.
            Handler currentHandler = PlaybackCenter.this.handler;
            if (currentHandler != null) {
                currentHandler.postDelayed(this, 1000);
            }

        }
    }

    public final class RecordInfoReceiver extends BroadcastReceiver {

        public final void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
                    String DID = intent.getStringExtra("DID");
                    // Answers for another device, or arriving when no month query is pending, are
                    // dropped.
                    if (state == 1 && DID.equals(channel.book.deviceId)) {
                        String monthKey = String.format(Locale.ENGLISH, "%04d-%02d", year, month);
                        synchronized (lock) {
                            stopTimer();
                            // Any result other than "ok" still ends the query and fires
                            // onMonthLoaded, but stores nothing.
                            if (intent.getStringExtra("result").equals("ok")) {
                                if (!dayList.contains(monthKey)) {
                                    dayList.add(monthKey);
                                }

                                String queryResult = intent.getStringExtra("queryResult");
                                resultsByMonth.put(monthKey, queryResult);
                            }

                            state = 3;
                        }

                        if (callback != null) {
                            callback.onMonthLoaded(monthKey);
                        }
                    }
            }

        }
    }
}
