/*
 * Plays back a device's recorded video along a day-long time ruler. onCreate binds the views,
 * builds the PlaybackCenter model and registers a broadcast receiver; onResume then calls
 * initPlayback and playChannel, which load the day's record list on a worker thread. The model's
 * onDayLoaded posts message 113, and handleMessage, on the UI thread, gives the records and a
 * start offset to the ruler. When the user stops scrolling, onScrollEnd turns the ruler position
 * into an absolute time and either starts device playback or seeks, all through the DevicesManage
 * singleton. Toolbar buttons and the fullscreen bars share onOptionToggled for audio, recording,
 * snapshots, speed and pause, and willReturnBack, run from onPause, stops recording and playback
 * once.
 */
package com.zaltatia.ipc.Activity.Playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.editbar.EditBarView;
import databinding.ActivityBinding3;
import app.device.Chapter;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.device.MediaItem;
import app.device.PagedChannelList;
import app.device.PlaybackCenter;
import app.device.RecordInfo;
import app.dialog.CalendarDialog;
import app.dialog.ListDialog;
import listener.ChannelSelectListener;
import logging.Logger;
import ui.ruler.RulerContainerView;
import app.util.AppUtil;
import app.util.ConstraintLayoutUtil;
import app.util.DeviceStore;
import app.util.FileUtil;
import app.util.LocalFileDbHelper;
import app.util.StatusBarUtil;
import app.widget.PreviewControlView;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.DisplayManager.Gran_ConnectView;
import com.zaltatia.ipc.DisplayManager.Gran_DisplayManager;
import com.zaltatia.ipc.DisplayManager.Gran_DisplayView;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;
import com.zaltatia.ipc.View.Calendar.CalendarView;
import com.zaltatia.ipc.View.Gran_LinearLayoutButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the callbacks of the display manager, device manager, display view, control bars,
 * ruler and playback model, so each of these event sources reports back to this one activity.
 */
public class Gran_RulerPlaybackActivity extends BaseActivity implements Gran_DisplayManager.Gran_DisplayManagerCallback, DeviceManager.ResultListener, Gran_DisplayView.Gran_DisplayViewCallback, PreviewControlView.ControlListener, View.OnClickListener, RulerContainerView.RulerCallback, PlaybackCenter.PlaybackCallback {
    /**
     * Built in onCreate from the looked-up views; every later method reads it without a null
     * check, so nothing may run before onCreate finishes.
     */
    public ActivityBinding3 binding;
    public DeviceInfo device;
    /**
     * Shared singleton instance. onCreate clears its lists and page index before regrouping for
     * this device, so entries left by an earlier screen are dropped; its items feed the channel
     * picker.
     */
    public PagedChannelList playbackState = PagedChannelList.instance;
    /**
     * Non-null only while the calendar dialog is open. The dismiss listener set in showCalendar
     * resets it, and onMonthLoaded does nothing while it is null.
     */
    public CalendarDialog calendarDialog = null;
    /**
     * Last time string passed to jumpToDateTime; handed to the next calendar dialog as its
     * preselected time.
     */
    public String selectedTime = null;
    /**
     * Both fullscreen bars are created lazily on the first switch to landscape and stay null until
     * then, which is why every use checks for null.
     */
    public PreviewControlView fullscreenTopBar = null;
    public PreviewControlView fullscreenBottomBar = null;
    public RulerContainerView rulerView = null;
    public Gran_DisplayView displayView = null;
    /**
     * Latch set by willReturnBack so teardown runs once, and so setRecording(false) skips its 111
     * message after the screen is being left.
     */
    public boolean returnedBack = false;
    public boolean recording = false;
    /**
     * Device id of the running recording, set after startRecord; stopRecord uses it, and both
     * record callbacks and message 110 clear it.
     */
    public String recordingDeviceId = null;
    public boolean audioOn = false;
    /**
     * False until the first onScrollEnd over a non-empty day starts device playback. It decides
     * between start and seek, and it gates speed changes and recording.
     */
    public boolean playbackStarted = false;
    public DeviceStateReceiver deviceStateReceiver = null;
    /**
     * Starts at construction time, so option toggles within the first second of the screen's life
     * are ignored by the debounce in onOptionToggled.
     */
    public long lastClickTime = System.currentTimeMillis();
    /**
     * Maps each playback speed (1, 4, 8, 16) to an icon resource id; filled in onCreate and read
     * whenever the speed icon is refreshed.
     */
    public HashMap speedIcons = new HashMap();
    public boolean fullscreen = false;
    /**
     * Absolute seconds at which to place the ruler when the next day list arrives; -1 means none.
     * handleMessage 113 consumes it and resets it to -1.
     */
    public long pendingSeekTime = -1;
    /**
     * Always one of 1, 4, 8 or 16 as set in this class; cycled by cyclePlaybackSpeed and reset to
     * 1 on init, channel change and stop.
     */
    public int playbackSpeed;
    /**
     * Channel built in onCreate from the intent's device and channel index; used for the first
     * playChannel and for recording and snapshot file names.
     */
    public Chapter channelBinding = null;
    /**
     * Time string in "yyyy-MM-dd HH:mm:ss" form, taken from the intent or, if absent, the current
     * time.
     */
    public String playbackTime = null;
    /**
     * Holds the per-day record lists, the current date with its epoch seconds and the current
     * channel; reports back through onDayLoaded and onMonthLoaded.
     */
    public PlaybackCenter playbackDataModel = null;

    public final class DeviceStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Device state updates are received but not acted on in this screen.
            switch (action) {
                case "LuDeviceStateUpdateIntentAction":
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onScrollDirection(boolean backward) {
        // Tells the display which way the ruler is being dragged: 1 for backward, 2 otherwise.
        // onScrollEnd sets the status back to 0 once a position is chosen.
        this.displayView.setPlaybackStatus(backward ? 1 : 2);
    }

    @Override
    public final void onScrollStart() {
    }

    @Override
    public final void onScrollEnd(int pointSeconds) {
        // Converts the ruler position pointSeconds (seconds since the start of the shown day) into
        // an absolute epoch second, then starts or seeks device playback.
        PlaybackCenter playbackCenter = this.playbackDataModel;
        // Null when the current date's list has not been loaded yet.
        List records = (List) playbackCenter.recordsByDay.get(playbackCenter.currentDate);
        long playSeconds = 0;
        long latestEnd;
        boolean found;
        if (records != null) {
            found = false;
            long recordPlaySeconds = 0;
            // Takes the first record whose day range contains pointSeconds; both ends are
            // inclusive, so a point exactly on a boundary matches the earlier record.
            for (RecordInfo record : (List<RecordInfo>) records) {
                int startSecondOfDay = record.startSecondOfDay;
                if (startSecondOfDay > pointSeconds || pointSeconds > record.endSecondOfDay) {
                    continue;
                }
                long startSeconds = record.startSeconds;
                // Maps the day offset into the record's absolute time. Example: startSeconds =
                // E+3600 with startSecondOfDay 3600 and pointSeconds 3700 gives E+3700.
                recordPlaySeconds = startSeconds - startSecondOfDay + pointSeconds;
                String.format(Locale.ENGLISH, "(%d, %d) will play %d", Long.valueOf(startSeconds), Long.valueOf(record.endSeconds), Long.valueOf(recordPlaySeconds));
                found = true;
                break;
            }
            latestEnd = 0;
            // Finds the largest endSeconds across all of the day's records; it becomes the
            // playback end time.
            for (RecordInfo record : (List<RecordInfo>) records) {
                long endSeconds = record.endSeconds;
                if (latestEnd < endSeconds) {
                    latestEnd = endSeconds;
                }
            }
            playSeconds = recordPlaySeconds;
        } else {
            String.format(Locale.ENGLISH, "\u6ca1\u6709\u8be5\u65e5\u671f(%s)\u7684\u6570\u636e", this.playbackDataModel.currentDate);
            // Without a list for the date nothing is found, and the size check below then sends no
            // playback command.
            latestEnd = 0;
            found = false;
        }
        Chapter chapter = this.playbackDataModel.channel;
        if (records != null && records.size() > 0) {
            // If the point lies in a gap between records, it plays from the day's epoch plus the
            // point. A point of 86400 or more is treated as 0, the start of the day; for example
            // epochSeconds E with point 43200 gives E+43200.
            long seconds = !found ? this.playbackDataModel.epochSeconds + (pointSeconds >= 86400 ? 0 : pointSeconds) : playSeconds;
            // Device commands take local time strings in "yyyyMMdd HH:mm:ss" form.
            String startTime = l_2.y0(new Date(seconds * 1000L), "yyyyMMdd HH:mm:ss");
            this.displayView.setPlaybackStatus(0);
            // The first scroll end after init or stop opens the playback stream; later ones only
            // seek.
            if (!this.playbackStarted) {
                this.playbackStarted = true;
                this.binding.pauseButton.setSelected(true);
                String endTime = l_2.y0(new Date(latestEnd * 1000L), "yyyyMMdd HH:mm:ss");
                String channelMask = "";
                // Builds one character per device channel with "1" at the selected index; for 4
                // channels and pageIndex 2 this gives "0010".
                for (int i = 0; i < chapter.book.channelNumber; i++) {
                    if (i == chapter.pageIndex) {
                        channelMask = channelMask + "1";
                    } else {
                        channelMask = channelMask + "0";
                    }
                }
                DevicesManage devicesManage = DevicesManage.getInstance();
                DeviceInfo deviceInfo = chapter.book;
                // Requests playback from the chosen time up to the end of the day's last record,
                // passing the literals "all" and "main" as they stand.
                devicesManage.playbackStart(deviceInfo.deviceId, chapter.pageIndex, deviceInfo.channelNumber, "all", startTime, endTime, "main");
                // Turns audio on again if the stored listening setting is set for this context.
                if (DeviceStore.isListening(this.m_context)) {
                    setAudioListening(true);
                }
            } else {
                // Already playing: first resumes (pause=false), which also marks the pause button
                // as playing, then seeks the stream to the new time.
                togglePlayPause(false);
                DevicesManage.getInstance().playbackSeek(chapter.book.deviceId, startTime);
            }
        }
    }

    @Override
    public final void updatePlaybackTimestamp(long time, int type) {
        // Only type 0 timestamps move the ruler; any other type is ignored.
        if (type != 0) {
            return;
        }
        // Converts an absolute time to the ruler's day offset; E+3700 on a day starting at E
        // places the ruler at 3700.
        this.rulerView.seekTo((int) (time - this.playbackDataModel.epochSeconds));
    }

    public final void initPlayback() {
        // The body runs only while pendingInit is true, and nothing in this class sets it back to
        // true, so later resumes do not restart playback here.
        if (this.pendingInit) {
            this.pendingInit = false;
            // Registers as the device manager's listener so onEvent receives RET_PLAYBACK_START;
            // willReturnBack clears this again.
            DeviceManager.instance.listener = this;
            this.displayView.setPlaybackStatus(0);
            this.playbackStarted = false;
            this.binding.pauseButton.setSelected(false);
            this.playbackSpeed = 1;
            // The first argument uses key 1 directly; it equals the current speed here because the
            // speed was just set to 1.
            this.binding.speedButton.setIconRes((Integer) this.speedIcons.get(1), (Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)), (Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)));
            PreviewControlView previewControlView = this.fullscreenTopBar;
            if (previewControlView != null) {
                previewControlView.setPlaybackSpeed(this.playbackSpeed);
            }
            // Opens the channel that onCreate built from the intent.
            playChannel(this.channelBinding);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, which selects the fullscreen
        // layout.
        applyOrientation(newConfig.orientation == 2);
    }

    @Override
    public final void didEnterExlusive(boolean isActive, Gran_DisplayView view) {
    }

    /**
     * True until initPlayback first runs; onResume relies on it to delay the first start until the
     * device is connecting.
     */
    public boolean pendingInit = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(2131492921, null, false);
        // missingId always holds the id about to be looked up, so if any lookup returns null the
        // exception after the chain names that view.
        int missingId = 2131296372;
        Gran_LinearLayoutButton calendarButton = (Gran_LinearLayoutButton) l_2.Q(contentView, 2131296372);
        if (calendarButton != null) {
            missingId = 2131296378;
            Gran_LinearLayoutButton listenButton = (Gran_LinearLayoutButton) l_2.Q(contentView, 2131296378);
            if (listenButton != null) {
                missingId = 2131296386;
                ImageButton nextDayButton = (ImageButton) l_2.Q(contentView, 2131296386);
                if (nextDayButton != null) {
                    missingId = 2131296390;
                    ImageButton pauseButton = (ImageButton) l_2.Q(contentView, 2131296390);
                    if (pauseButton != null) {
                        missingId = 2131296407;
                        ImageButton prevDayButton = (ImageButton) l_2.Q(contentView, 2131296407);
                        if (prevDayButton != null) {
                            missingId = 2131296410;
                            Gran_LinearLayoutButton recordButton = (Gran_LinearLayoutButton) l_2.Q(contentView, 2131296410);
                            if (recordButton != null) {
                                missingId = 2131296425;
                                Gran_LinearLayoutButton snapButton = (Gran_LinearLayoutButton) l_2.Q(contentView, 2131296425);
                                if (snapButton != null) {
                                    missingId = 2131296426;
                                    Gran_LinearLayoutButton speedButton = (Gran_LinearLayoutButton) l_2.Q(contentView, 2131296426);
                                    if (speedButton != null) {
                                        ConstraintLayout rootLayout = (ConstraintLayout) contentView;
                                        missingId = 2131296627;
                                        ImageView orientationButton = (ImageView) l_2.Q(contentView, 2131296627);
                                        if (orientationButton != null) {
                                            missingId = 2131296687;
                                            LinearLayout channelLayout = (LinearLayout) l_2.Q(contentView, 2131296687);
                                            if (channelLayout != null) {
                                                missingId = 2131296702;
                                                // Some looked-up views are not stored in the binding
                                                // but must still exist, or creation fails with the
                                                // same exception.
                                                if ((LinearLayout) l_2.Q(contentView, 2131296702) != null) {
                                                    missingId = 2131296790;
                                                    RelativeLayout videoLayout = (RelativeLayout) l_2.Q(contentView, 2131296790);
                                                    if (videoLayout != null) {
                                                        missingId = 2131296822;
                                                        RelativeLayout controlLayout = (RelativeLayout) l_2.Q(contentView, 2131296822);
                                                        if (controlLayout != null) {
                                                            missingId = 2131296823;
                                                            if ((RelativeLayout) l_2.Q(contentView, 2131296823) != null) {
                                                                missingId = 2131296847;
                                                                RelativeLayout rulerLayout = (RelativeLayout) l_2.Q(contentView, 2131296847);
                                                                if (rulerLayout != null) {
                                                                    missingId = 2131296978;
                                                                    if ((TextView) l_2.Q(contentView, 2131296978) != null) {
                                                                        missingId = 2131297006;
                                                                        TextView titleText = (TextView) l_2.Q(contentView, 2131297006);
                                                                        if (titleText != null) {
                                                                            // The root ConstraintLayout is passed twice, once as
                                                                            // the binding root and once as the rootLayout field
                                                                            // used for adding the fullscreen bars.
                                                                            this.binding = new ActivityBinding3(rootLayout, calendarButton, listenButton, nextDayButton, pauseButton, prevDayButton, recordButton, snapButton, speedButton, rootLayout, orientationButton, channelLayout, videoLayout, controlLayout, rulerLayout, titleText);
                                                                            setContentView(rootLayout);
                                                                            Gran_BasicApplication.debugMode = false;
                                                                            applayCustomActionBar(getString(2131821050));
                                                                            translucentStatusBar();
                                                                            ((EditBarView) this.mActionBar).setNormalRightBtnSrc(2131624026);
                                                                            Intent intent = getIntent();
                                                                            String deviceId = intent.getStringExtra("devid");
                                                                            if (deviceId != null) {
                                                                                // Stays null when the intent has no "devid" extra.
                                                                                this.device = DeviceManager.instance.findDevice(deviceId);
                                                                            }
                                                                            PagedChannelList pagedChannelList = this.playbackState;
                                                                            // Empties the shared list and sets its page index to
                                                                            // -1 before updateGroup fills it for this device.
                                                                            pagedChannelList.items.clear();
                                                                            pagedChannelList.pageItems.clear();
                                                                            pagedChannelList.pageIndex = -1;
                                                                            this.playbackState.updateGroup(this.device);
                                                                            // Icon for each speed step; cyclePlaybackSpeed only
                                                                            // produces these four keys.
                                                                            this.speedIcons.put(1, Integer.valueOf(2131624108));
                                                                            this.speedIcons.put(4, Integer.valueOf(2131624110));
                                                                            this.speedIcons.put(8, Integer.valueOf(2131624111));
                                                                            this.speedIcons.put(16, Integer.valueOf(2131624109));
                                                                            int channel = intent.getIntExtra("channel", 0);
                                                                            this.playbackTime = intent.getStringExtra("playbacktime");
                                                                            if (this.playbackTime == null) {
                                                                                this.playbackTime = l_2.y0(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
                                                                            }
                                                                            this.channelBinding = new Chapter(this.device, channel);
                                                                            PlaybackCenter playbackCenter = new PlaybackCenter(this.m_context);
                                                                            this.playbackDataModel = playbackCenter;
                                                                            String time = this.playbackTime;
                                                                            // The first ten characters are the "yyyy-MM-dd" date
                                                                            // part of playbackTime.
                                                                            playbackCenter.setDate(time.substring(0, 10));
                                                                            playbackCenter.currentTimestamp = time;
                                                                            PlaybackCenter dataModel = this.playbackDataModel;
                                                                            dataModel.callback = this;
                                                                            dataModel.setChannel(this.channelBinding);
                                                                            // Places the first ruler position 30 seconds before
                                                                            // the requested time; for example a requested
                                                                            // 10:00:00 becomes 09:59:30 on the same day.
                                                                            this.pendingSeekTime = (l_2.z0(this.playbackTime, "yyyy-MM-dd HH:mm:ss").getTime() / 1000) - 30;
                                                                            Gran_ConnectView.g_bEnableAddChannel = true;
                                                                            // Must come after the playback model exists, because
                                                                            // setupSubviews reads its current date. It also
                                                                            // creates displayView and rulerView, which
                                                                            // initPlayback and handleMessage need.
                                                                            setupSubviews();
                                                                            this.deviceStateReceiver = new DeviceStateReceiver();
                                                                            IntentFilter intentFilter = new IntentFilter();
                                                                            intentFilter.addAction("LuDeviceStateUpdateIntentAction");
                                                                            // From API 26 the receiver is registered through the
                                                                            // overload that takes a flags argument, here 2;
                                                                            // older versions use the two-argument form.
                                                                            if (Build.VERSION.SDK_INT >= 26) {
                                                                                this.m_context.registerReceiver(this.deviceStateReceiver, intentFilter, 2);
                                                                            } else {
                                                                                this.m_context.registerReceiver(this.deviceStateReceiver, intentFilter);
                                                                            }
                                                                            // Applies the layout for the orientation the
                                                                            // activity starts in.
                                                                            applyOrientation(getResources().getConfiguration().orientation == 2);
                                                                            return;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null; the message names the missing view's
        // resource.
        throw new NullPointerException("Missing required view with ID: ".concat(contentView.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered. Any exception is
            // ignored so super.onDestroy is always reached. The playback center's month receiver
            // goes with this screen.
            this.m_context.unregisterReceiver(this.deviceStateReceiver);
            this.m_context.unregisterReceiver(this.playbackDataModel.receiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pausing tears down playback through willReturnBack, whose latch keeps the teardown to
        // the first call.
        willReturnBack();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only the first appearance checks the device: a device that is not connecting gets a
        // dialog instead of playback, and a later resume retries initPlayback.
        if (!this.mIsFirstAppear) {
            initPlayback();
        } else {
            DeviceInfo deviceInfo = this.device;
            if (deviceInfo != null) {
                if (deviceInfo.isConnecting()) {
                    initPlayback();
                } else {
                    // pendingInit stays true on this path, so the next onResume starts playback.
                    this.mDialog.showMessage(this.m_context, null);
                }
            } else {
                initPlayback();
            }
        }
        if (this.mIsFirstAppear) {
            this.mIsFirstAppear = false;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Keeps the screen on only between onStart and onStop.
        setKeepScreenOn(true);
    }

    @Override
    public final void onStop() {
        super.onStop();
        setKeepScreenOn(false);
    }

    public final void playChannel(Chapter channel) {
        // The loading dialog stays up until handleMessage 113 dismisses it after the day list
        // arrives.
        this.mDialog.showMessage(this.m_context, null);
        // The model and display are bound to the new channel before any playback state is reset.
        this.playbackDataModel.setChannel(channel);
        this.displayView.setBindingInfo(channel);
        this.displayView.resumeVideo();
        this.displayView.playVideo();
        this.displayView.setPlaybackStatus(0);
        this.playbackStarted = false;
        this.binding.pauseButton.setSelected(false);
        this.binding.titleText.setText(channel.getLabel());
        this.playbackSpeed = 1;
        DeviceInfo deviceInfo = channel.book;
        // i holds a visibility value: 8 (GONE) by default, 0 (VISIBLE) when the device has more
        // than one channel and the screen is not fullscreen.
        int i = 8;
        if (!deviceInfo.isDvr() && deviceInfo.functionList != null && !l_2.n0(deviceInfo.functionList, "FunctionListAboutChannel.FunctionListSdCard.fast_playback", false)) {
            if (!l_2.n0(deviceInfo.functionList, "PlaybackSpeed.Support", false)) {
                l_2.n0(deviceInfo.functionList, "FunctionList.PlaybackSpeed.Support", false);
            }
        }
        // Refreshes the speed icon for the reset speed of 1.
        this.binding.speedButton.setIconRes((Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)), (Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)), (Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)));
        ActivityBinding3 activityBinding3 = this.binding;
        LinearLayout linearLayout = activityBinding3.channelLayout;
        if (this.device.channelNumber != 1 && !this.fullscreen) {
            i = 0;
        }
        linearLayout.setVisibility(i);
        PreviewControlView previewControlView = this.fullscreenTopBar;
        if (previewControlView != null) {
            previewControlView.setPlaybackSpeed(this.playbackSpeed);
        }
        // Loads the day's records on a worker thread; the result arrives through onDayLoaded,
        // which hands it back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                PlaybackCenter playbackCenter = Gran_RulerPlaybackActivity.this.playbackDataModel;
                String date = playbackCenter.currentDate;
                if (date != null) {
                    playbackCenter.loadDay(date);
                } else {
                    // With no current date the model loads today's date in "yyyy-MM-dd" form.
                    playbackCenter.loadDay(l_2.y0(new Date(System.currentTimeMillis()), "yyyy-MM-dd"));
                }
            }
        }).start();
    }

    public final void applyOrientation(boolean perferLandscape) {
        // Portrait branch: leaves fullscreen and restores every portrait control.
        if (!perferLandscape) {
            this.fullscreen = false;
            // Clears window flag 1024 (FLAG_FULLSCREEN) and sets 2048 (FLAG_FORCE_NOT_FULLSCREEN);
            // the landscape branch does the reverse.
            getWindow().clearFlags(1024);
            getWindow().addFlags(2048);
            hideActionBar(false);
            PreviewControlView previewControlView = this.fullscreenTopBar;
            if (previewControlView != null) {
                previewControlView.setVisibility(8);
                this.fullscreenBottomBar.setVisibility(8);
            }
            // The ruler is shown again here because a single tap in fullscreen may have hidden it.
            this.binding.controlLayout.setVisibility(0);
            this.binding.rulerLayout.setVisibility(0);
            this.binding.orientationButton.setVisibility(0);
            // The channel picker is hidden only for single-channel devices.
            this.binding.channelLayout.setVisibility(this.device.channelNumber == 1 ? 8 : 0);
        } else {
            this.fullscreen = true;
            getWindow().clearFlags(2048);
            getWindow().addFlags(1024);
            hideActionBar(true);
            // The bars are created once, on the first landscape switch; later switches only change
            // their visibility.
            if (this.fullscreenTopBar == null) {
                this.fullscreenTopBar = new PreviewControlView(this.m_context, 1);
                this.fullscreenTopBar.setId(2131296662);
                // The top bar is full width (-1) with a fixed height, pinned to the top edge and
                // both sides of the same anchor view used by the constraint edits below.
                ConstraintLayout.LayoutParams topParams = new ConstraintLayout.LayoutParams(-1, (int) getResources().getDimension(2131099896));
                topParams.topToTop = 2131296463;
                topParams.startToStart = 2131296463;
                topParams.endToEnd = 2131296463;
                this.fullscreenTopBar.setLayoutParams(topParams);
                this.fullscreenTopBar.setInterface(this);
                this.binding.rootLayout.addView(this.fullscreenTopBar);
                this.fullscreenBottomBar = new PreviewControlView(this.m_context, 5);
                this.fullscreenBottomBar.setId(2131296660);
                // The bottom bar's layout direction is set to 1 (right-to-left) when
                // AppUtil.initialized is true.
                if (AppUtil.initialized) {
                    this.fullscreenBottomBar.setLayoutDirection(1);
                }
                // The bottom bar has a fixed width and wraps its content height (-2), pinned to
                // the anchor's top, end and bottom with an end margin.
                ConstraintLayout.LayoutParams bottomParams = new ConstraintLayout.LayoutParams((int) getResources().getDimension(2131099897), -2);
                bottomParams.topToTop = 2131296463;
                bottomParams.endToEnd = 2131296463;
                bottomParams.bottomToBottom = 2131296463;
                bottomParams.setMarginEnd((int) getResources().getDimension(2131099892));
                this.fullscreenBottomBar.setLayoutParams(bottomParams);
                this.fullscreenBottomBar.setInterface(this);
                this.binding.rootLayout.addView(this.fullscreenBottomBar);
                // New bars start out of sync with the screen, so their listen, record and speed
                // states are copied from the current fields.
                if (this.audioOn) {
                    this.fullscreenTopBar.selectOption("g_listenIdentifier");
                } else {
                    this.fullscreenTopBar.deselectOption("g_listenIdentifier");
                }
                if (this.recording) {
                    this.fullscreenBottomBar.selectOption("g_recIdentifier");
                } else {
                    this.fullscreenBottomBar.deselectOption("g_recIdentifier");
                }
                this.fullscreenTopBar.setPlaybackSpeed(this.playbackSpeed);
            }
            this.fullscreenTopBar.setVisibility(0);
            this.fullscreenBottomBar.setVisibility(0);
            // Hides the portrait controls; the ruler stays visible until a single tap hides it.
            this.binding.controlLayout.setVisibility(8);
            this.binding.orientationButton.setVisibility(8);
            this.binding.channelLayout.setVisibility(8);
        }
        // The video and ruler constraints are rebuilt on every call, so each orientation starts
        // from a clean set.
        ConstraintLayoutUtil layoutUtil = new ConstraintLayoutUtil(this.binding.rootLayout);
        ConstraintLayoutUtil.ConstraintSetEditor editor = layoutUtil.getBuilder();
        editor.removeConstraints(2131296790);
        editor.leftToLeft(2131296790, 2131296463);
        editor.rightToRight(2131296790, 2131296463);
        if (this.fullscreen) {
            editor.topToTop(2131296790, 2131296463);
            editor.bottomToBottom(2131296790, 2131296463);
        } else {
            editor.topToTop(2131296790, 2131296463);
            // In portrait the video takes the ratio string "w,9:16" and a top margin from the
            // status bar offset instead of filling the parent.
            editor.setLabel(2131296790, "w,9:16");
            editor.setTopMargin(2131296790, StatusBarUtil.getTopOffset(this.m_context, -1));
        }
        editor.removeConstraints(2131296847);
        editor.leftToLeft(2131296847, 2131296463);
        editor.rightToRight(2131296847, 2131296463);
        if (this.fullscreen) {
            editor.bottomToBottom(2131296847, 2131296463);
            int size = (int) getResources().getDimension(2131099897);
            layoutUtil.constraints.constrainHeight(2131296847, size);
        } else {
            // In portrait the ruler sits directly below the video; in fullscreen it is pinned to
            // the bottom. Both cases use the same fixed height.
            editor.topToBottom(2131296847, 2131296790);
            int size2 = (int) getResources().getDimension(2131099897);
            layoutUtil.constraints.constrainHeight(2131296847, size2);
        }
        // Nothing in the layout changes until the editor is applied.
        editor.apply();
    }

    public final void jumpToDateTime(final String dateString, final String timeString) {
        boolean cached;
        this.selectedTime = timeString;
        PlaybackCenter playbackCenter = this.playbackDataModel;
        String today = l_2.y0(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
        // Today's list is always reloaded; for other days a list already in recordsByDay is
        // reused.
        if (today.equals(dateString)) {
            cached = false;
        } else {
            cached = playbackCenter.recordsByDay.containsKey(dateString);
        }
        // Stops the stream but keeps the last frame (stopDisplay=false); the next scroll end then
        // starts a fresh playback.
        if (this.playbackStarted) {
            stopPlayback(false);
            this.displayView.setPlaybackStatus(0);
        }
        // Unlike onCreate, no 30-second lead is taken: "yyyy-MM-dd" plus "10:00:00" gives exactly
        // 10:00:00 of that day in epoch seconds.
        this.pendingSeekTime = l_2.z0(String.format(Locale.ENGLISH, "%s %s", dateString, timeString), "yyyy-MM-dd HH:mm:ss").getTime() / 1000;
        this.binding.calendarButton.setTitleText(dateString);
        // Cached path: switches the model's date and positions the ruler at once, without a
        // loading dialog.
        if (cached) {
            this.playbackDataModel.setDate(dateString);
            List recordsList = (List) this.playbackDataModel.recordsByDay.get(dateString);
            // The ruler offset is the target relative to the day's start: a target of E+36000 on a
            // day starting at E gives 36000.
            this.rulerView.setRecords(recordsList, (int) (this.pendingSeekTime - this.playbackDataModel.epochSeconds));
            return;
        }
        // Uncached path: the background load ends in handleMessage 113, which reads
        // pendingSeekTime to place the ruler.
        this.mDialog.showMessage(this.m_context, null);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                Gran_RulerPlaybackActivity.this.playbackDataModel.loadDay(dateString);
            }
        }).start();
    }

    public final void stopPlayback(boolean stopDisplay) {
        // Audio is turned off before the stream goes away.
        if (this.audioOn) {
            setAudioListening(false);
        }
        DevicesManage.getInstance().playbackRemove(this.device.deviceId, 1);
        // The second stream is removed only for devices with more than two channels.
        if (this.device.channelNumber > 2) {
            DevicesManage.getInstance().playbackRemove(this.device.deviceId, 2);
        }
        DevicesManage.getInstance().playbackClose(this.device.deviceId, 0);
        // true when leaving the screen, which also clears the picture; false on a date jump, which
        // keeps the last frame visible.
        if (stopDisplay) {
            this.displayView.stopVideo();
            this.displayView.clearVideo();
        }
        // After a stop the speed is back to 1 and the next scroll end starts playback rather than
        // seeking.
        this.playbackSpeed = 1;
        this.playbackStarted = false;
        this.binding.pauseButton.setSelected(false);
        this.binding.speedButton.setIconRes((Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)), (Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)), (Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)));
        PreviewControlView previewControlView = this.fullscreenTopBar;
        if (previewControlView != null) {
            previewControlView.setPlaybackSpeed(this.playbackSpeed);
        }
    }

    @Override
    public final void onEvent(String event, final String deviceId, final JSONObject data) {
        // Once the device confirms playback start, stream 1 is inserted, and stream 2 as well only
        // when the device has exactly three channels.
        if (event.equals("RET_PLAYBACK_START")) {
            DevicesManage.getInstance().playbackInsert(this.device.deviceId, 1);
            if (this.device.channelNumber == 3) {
                DevicesManage.getInstance().playbackInsert(this.device.deviceId, 2);
            }
        }
        if (deviceId != null) {
            deviceId.equals(this.device.deviceId);
        }
    }

    @Override
    public final void onMonthLoaded(String month) {
        // Fills the open calendar with the days that have records once a month's data arrives.
        CalendarDialog calendar = this.calendarDialog;
        if (calendar != null) {
            PlaybackCenter playbackCenterInstance = this.playbackDataModel;
            String strFormat = String.format(Locale.ENGLISH, "%04d-%02d", Integer.valueOf(calendar.displayYear), Integer.valueOf(calendar.displayMonth));
            // Only applies when the dialog is showing exactly the loaded "yyyy-MM" month.
            if (calendar.calendarView != null && strFormat.equals(month)) {
                // One character per day of the month: a value of "0110" marks days 2 and 3, and a
                // missing entry gives length 0, so no day is marked.
                String dayFlags = (String) playbackCenterInstance.resultsByMonth.get(month.substring(0, 7));
                int length = dayFlags != null ? dayFlags.length() : 0;
                for (int i = 0; i < length; i++) {
                    if ("1".equals(dayFlags.substring(i, i + 1))) {
                        calendar.calendarView.recordData.recordDays.add(Integer.valueOf(i + 1));
                    }
                }
                // "yyyy-MM" is split into year (characters 0 to 3) and month (characters 5 and 6)
                // before the view redraws.
                calendar.calendarView.recordData.year = Integer.parseInt(month.substring(0, 4));
                calendar.calendarView.recordData.month = Integer.parseInt(month.substring(5, 7));
                calendar.calendarView.refreshDays();
            }
        }
    }

    @Override
    public final void onDayLoaded(String dateString) {
        // Called from the model's loading thread, so it only posts message 113 with the date to
        // the UI handler.
        Message message = new Message();
        message.what = 113;
        message.obj = dateString;
        this.mUIHandler.sendMessage(message);
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            // 110 clears the recording state and also forgets recordingDeviceId; 111 leaves that
            // id as it is.
            case 110: {
                this.displayView.setRecordState(false);
                this.binding.recordButton.setSelected(false);
                PreviewControlView previewControlView = this.fullscreenBottomBar;
                if (previewControlView != null) {
                    previewControlView.deselectOption("g_recIdentifier");
                }
                this.recordingDeviceId = null;
                showMessage(this.m_context, getString(2131820855));
                break;
            }
            // Sent by setRecording(false) unless the screen is being left.
            case 111: {
                this.displayView.setRecordState(false);
                this.binding.recordButton.setSelected(false);
                PreviewControlView previewControlView = this.fullscreenBottomBar;
                if (previewControlView != null) {
                    previewControlView.deselectOption("g_recIdentifier");
                }
                showMessage(this.m_context, getString(2131820856));
                break;
            }
            case 112: {
                Chapter channel = (Chapter) message.obj;
                break;
            }
            case 113: {
                String date = (String) message.obj;
                PlaybackCenter playbackCenter = this.playbackDataModel;
                // The records come from the model's current date, not from the date carried in the
                // message.
                List records = (List) playbackCenter.recordsByDay.get(playbackCenter.currentDate);
                if (records == null || records.size() == 0) {
                    // Status 4 is shown when the day has no records.
                    this.displayView.setPlaybackStatus(4);
                }
                long seekTime = this.pendingSeekTime;
                // A pending jump target takes priority and is used once, then reset to -1.
                if (seekTime > 0) {
                    this.rulerView.setRecords(records, (int) (seekTime - this.playbackDataModel.epochSeconds));
                    this.pendingSeekTime = -1;
                } else if (l_2.y0(new Date(System.currentTimeMillis()), "yyyy-MM-dd").equals(date)) {
                    long nowSeconds = System.currentTimeMillis() / 1000;
                    PlaybackCenter current = this.playbackDataModel;
                    List todayRecords = (List) current.recordsByDay.get(current.currentDate);
                    long latestEnd = 0;
                    if (todayRecords != null) {
                        for (RecordInfo record : (List<RecordInfo>) todayRecords) {
                            long endSeconds = record.endSeconds;
                            if (latestEnd < endSeconds) {
                                latestEnd = endSeconds;
                            }
                        }
                    }
                    // Start two minutes before the latest recording (or now).
                    long offset = (latestEnd != 0 ? latestEnd : nowSeconds) - this.playbackDataModel.epochSeconds - 120;
                    this.rulerView.setRecords(records, (int) offset);
                } else {
                    // Other days without a pending target get -1 as the ruler position.
                    this.rulerView.setRecords(records, -1);
                }
                // Closes the loading dialog opened by playChannel or jumpToDateTime.
                this.mDialog.dismiss();
                break;
            }
            case 114:
                // 4 is SCREEN_ORIENTATION_SENSOR, letting the sensor choose the orientation again.
                setRequestedOrientation(4);
                break;
            default:
                break;
        }
    }

    @Override
    public final void doubleTapOnDisplayView(Gran_DisplayView displayView) {
    }

    @Override
    public final void singleTapOnDisplayView(Gran_DisplayView displayView) {
        // Only acts in fullscreen. The top bar's visibility decides whether the ruler and both
        // bars are hidden or all shown together.
        if (this.fullscreen) {
            if (this.fullscreenTopBar.getVisibility() == 0) {
                this.binding.rulerLayout.setVisibility(8);
                this.fullscreenTopBar.setVisibility(8);
                this.fullscreenBottomBar.setVisibility(8);
            } else {
                this.binding.rulerLayout.setVisibility(0);
                this.fullscreenTopBar.setVisibility(0);
                this.fullscreenBottomBar.setVisibility(0);
            }
        }
    }

    @Override
    public final void focusOnDisplayView(Gran_DisplayView view) {
        // Ignores taps on views with no channel bound.
        if (view == null || view.bindingInfo == null) {
            return;
        }
        Chapter chapter = view.bindingInfo;
        new StringBuilder("did focus on display ").append(chapter.getLabel());
        DeviceStateManager.INSTANCE.getState(chapter.book.deviceId);
    }

    @Override
    public final boolean enableSelectDisplayView(Gran_DisplayView displayView) {
        // Every display view may be selected.
        return true;
    }

    @Override
    public final void willChange2LayoutType(int windowNumber) {
    }

    @Override
    public final void willShowNextDisplayGroup(boolean isRight) {
    }

    @Override
    public final void addChannelForDisplayView(Gran_DisplayView displayView, int index) {
    }

    @Override
    public final void digitZoomValueChanged(float value) {
    }

    @Override
    public final void onTouchInfo(Gran_DisplayView view, int event, float x, float y) {
    }

    @Override
    public final void setupSubviews() {
        // All toolbar buttons share onClick, which switches on the view ids looked up in onCreate.
        this.binding.speedButton.setOnClickListener(this);
        this.binding.listenButton.setOnClickListener(this);
        this.binding.recordButton.setOnClickListener(this);
        this.binding.snapButton.setOnClickListener(this);
        this.binding.pauseButton.setOnClickListener(this);
        this.binding.channelLayout.setOnClickListener(this);
        this.binding.orientationButton.setOnClickListener(this);
        this.binding.calendarButton.setOnClickListener(this);
        this.binding.prevDayButton.setOnClickListener(this);
        this.binding.nextDayButton.setOnClickListener(this);
        // Uses other arrow images under the same AppUtil.initialized condition that sets the
        // fullscreen bottom bar's layout direction.
        if (AppUtil.initialized) {
            this.binding.prevDayButton.setImageResource(2131624104);
            this.binding.nextDayButton.setImageResource(2131624107);
        }
        // Single-channel devices have no channel picker.
        if (this.device.channelNumber == 1) {
            this.binding.channelLayout.setVisibility(8);
        }
        // The display view is created here, so setupSubviews must run before initPlayback and
        // playChannel.
        Gran_DisplayView gran_DisplayView = new Gran_DisplayView(this.m_context, true);
        this.displayView = gran_DisplayView;
        this.binding.videoLayout.addView(gran_DisplayView);
        this.displayView.setInterface(this);
        // The ruler is given the TextView looked up in onCreate; cyclePlaybackSpeed later reads
        // the time from the ruler's timeText.
        RulerContainerView rulerContainerView = new RulerContainerView(this.m_context, (TextView) findViewById(2131296978));
        this.rulerView = rulerContainerView;
        rulerContainerView.setInterface(this);
        this.binding.rulerLayout.addView(this.rulerView);
        // The calendar button shows the model's current date, which onCreate set from
        // playbackTime.
        this.binding.calendarButton.setTitleText(this.playbackDataModel.currentDate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131296372:
                // Opens the calendar dialog and then asks the model to load today, which leads to
                // onMonthLoaded.
                showCalendar();
                this.playbackDataModel.loadToday();
                break;
            case 2131296378:
                // Passes the current audio state; onOptionToggled inverts it.
                onOptionToggled("g_listenIdentifier", this.audioOn);
                break;
            case 2131296386: {
                // Moves exactly 86400000 ms forward from the model's current timestamp, keeping
                // the time of day: 10:15:00 on one day becomes 10:15:00 on the next.
                Date date = l_2.z0(this.playbackDataModel.currentTimestamp, "yyyy-MM-dd HH:mm:ss");
                Date nextDay = new Date(date.getTime() + 86400000L);
                jumpToDateTime(l_2.y0(nextDay, "yyyy-MM-dd"), l_2.y0(nextDay, "HH:mm:ss"));
                break;
            }
            case 2131296390:
                // A selected pause button means the stream is playing, so pressing it pauses; an
                // unselected one resumes.
                togglePlayPause(this.binding.pauseButton.isSelected());
                break;
            case 2131296407: {
                Date date = l_2.z0(this.playbackDataModel.currentTimestamp, "yyyy-MM-dd HH:mm:ss");
                Date previousDay = new Date(date.getTime() - 86400000L);
                jumpToDateTime(l_2.y0(previousDay, "yyyy-MM-dd"), l_2.y0(previousDay, "HH:mm:ss"));
                break;
            }
            case 2131296410:
                onOptionToggled("g_recIdentifier", this.recording);
                break;
            case 2131296425:
                onOptionToggled("g_snapIdentifier", false);
                break;
            case 2131296426:
                cyclePlaybackSpeed();
                break;
            case 2131296627:
                // 6 is SCREEN_ORIENTATION_SENSOR_LANDSCAPE; the resulting configuration change
                // runs applyOrientation(true).
                setRequestedOrientation(6);
                break;
            case 2131296687: {
                // The channel cannot be changed while recording.
                if (this.recording) {
                    showMessage(this.m_context, getString(2131820886));
                    break;
                }
                ArrayList labels = new ArrayList<>();
                ArrayList items = this.playbackState.items;
                for (Chapter item : (ArrayList<Chapter>) items) {
                    labels.add(item.getLabel());
                }
                // With no channels in the shared list no dialog is shown.
                if (labels.isEmpty()) {
                    break;
                }
                // The dialog marks the current channel's label; ChannelSelectListener gets the
                // same items list the labels were built from.
                new ListDialog(this.m_context, labels, this.playbackDataModel.channel.getLabel(), new ChannelSelectListener(this, items));
                break;
            }
            default:
                break;
        }
    }

    public final void setRecording(boolean recording) {
        // Starting a recording needs no recording in progress and playback already started; each
        // failed check shows a message and returns.
        if (recording) {
            if (this.recording) {
                showMessage(this.m_context, getString(2131820886));
                return;
            }
            if (!this.playbackStarted) {
                showMessage(this.m_context, getString(2131820855));
                return;
            }
            this.recording = true;
            this.displayView.setRecordState(true);
            String cacheDir = FileUtil.cacheDir;
            String timeString = l_2.y0(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss");
            // Saves into the cache directory; device "D", channel 2 and alias "A" give
            // "D*MOV_<yyyyMMdd_HHmmss>_CH02_A.prv".
            String strJoinPath = FileUtil.joinPath(cacheDir, String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.prv", this.channelBinding.book.deviceId, timeString, Integer.valueOf(this.channelBinding.pageIndex), this.channelBinding.book.alias));
            DevicesManage.getInstance().startRecord(this.channelBinding.book.deviceId, this.channelBinding.pageIndex, strJoinPath, true, new OnMp4ConvertOver() {
                @Override
                public final void onSuccess(String localPath) {
                    Logger.debug(Gran_RulerPlaybackActivity.this.TAG, "record onSuccess: " + localPath);
                    // A finished recording is stored in the local file database with type 1, while
                    // snapshots use 0; both callbacks clear the recording flag and id.
                    LocalFileDbHelper.getInstance(Gran_RulerPlaybackActivity.this.m_context).insertLocalFile(new MediaItem(localPath, Gran_RulerPlaybackActivity.this.recordingDeviceId, 1, null));
                    Gran_RulerPlaybackActivity.this.recording = false;
                    Gran_RulerPlaybackActivity.this.recordingDeviceId = null;
                }

                @Override
                public final void onFail() {
                    Logger.debug(Gran_RulerPlaybackActivity.this.TAG, "record onFail");
                    Gran_RulerPlaybackActivity.this.recording = false;
                    Gran_RulerPlaybackActivity.this.recordingDeviceId = null;
                }

                @Override
                public final void onProgress(int progress) {
                    Logger.debug(Gran_RulerPlaybackActivity.this.TAG, "record onProgress: " + progress);
                }
            });
            // The command path uses a 1-based channel number: pageIndex 0 gives "PUT
            // /System/1/RemoteForceIFrame".
            String command = "PUT /System/" + (this.channelBinding.pageIndex + 1) + "/RemoteForceIFrame";
            DevicesManage.getInstance().cmd902(this.channelBinding.book.deviceId, command, "");
            this.recordingDeviceId = this.channelBinding.book.deviceId;
            // Both the toolbar button and, if it exists, the fullscreen bar show the recording
            // state.
            this.binding.recordButton.setSelected(true);
            PreviewControlView previewControlView = this.fullscreenBottomBar;
            if (previewControlView != null) {
                previewControlView.selectOption("g_recIdentifier");
                return;
            }
            return;
        }
        // The stop path does not clear the recording flag itself; the startRecord callbacks and
        // message 110 do that.
        String deviceId = this.recordingDeviceId;
        if (deviceId != null) {
            DevicesManage.getInstance().stopRecord(deviceId);
        }
        // Posts message 111 only while the screen is still shown.
        if (!this.returnedBack) {
            this.mUIHandler.sendEmptyMessage(111);
        }
    }

    public final void showCalendar() {
        PlaybackCenter playbackCenter = this.playbackDataModel;
        // The calendar's static base time is set from the current day before the dialog is built.
        CalendarView.baseTimeMillis = playbackCenter.epochSeconds * 1000L;
        CalendarDialog calendar = this.calendarDialog = new CalendarDialog(this.m_context, playbackCenter, this.selectedTime, new CalendarDialog.DateSelectCallback() {
            @Override
            public final void selectTime(String date, String time) {
                Gran_RulerPlaybackActivity.this.jumpToDateTime(date, time);
            }
        });
        // Clearing the field on dismiss stops onMonthLoaded from updating a closed dialog.
        calendar.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                Gran_RulerPlaybackActivity.this.calendarDialog = null;
            }
        });
    }

    public final void cyclePlaybackSpeed() {
        // Ignored until playback has started.
        if (!this.playbackStarted) {
            return;
        }
        int speed = this.playbackSpeed;
        // Cycles 1 → 4 → 8 → 16 → 1; any other value is left unchanged.
        if (speed == 1) {
            this.playbackSpeed = 4;
        } else if (speed == 4) {
            this.playbackSpeed = 8;
        } else if (speed == 8) {
            this.playbackSpeed = 16;
        } else if (speed == 16) {
            this.playbackSpeed = 1;
        }
        // The time argument joins the model's date with hyphens removed ("yyyy-MM-dd" becomes
        // "yyyyMMdd"), a space and the ruler's current time text.
        DevicesManage.getInstance().playbackSpeed(this.device.deviceId, this.playbackSpeed, this.playbackDataModel.currentDate.replace("-", "") + " " + this.rulerView.timeText.getText().toString());
        this.binding.speedButton.setIconRes((Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)), (Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)), (Integer) this.speedIcons.get(Integer.valueOf(this.playbackSpeed)));
        PreviewControlView previewControlView = this.fullscreenTopBar;
        if (previewControlView != null) {
            previewControlView.setPlaybackSpeed(this.playbackSpeed);
        }
    }

    public final void togglePlayPause(boolean pause) {
        Chapter chapter = this.playbackDataModel.channel;
        // The device command is sent first; audio decoding then follows the pause state when
        // listening is on.
        DevicesManage.getInstance().playbackPauseControl(chapter.book.deviceId, pause);
        if (pause) {
            if (this.audioOn) {
                setAudioDecode(chapter.book.deviceId, false);
            }
            // An unselected pause button means paused; the resume path below selects it.
            this.binding.pauseButton.setSelected(false);
            return;
        }
        if (this.audioOn) {
            setAudioDecode(chapter.book.deviceId, true);
        }
        this.binding.pauseButton.setSelected(true);
    }

    public final void setAudioListening(boolean listening) {
        // Does nothing if the requested state is already set.
        if (this.audioOn == listening) {
            return;
        }
        // Shows a message and leaves audio unchanged if the channel's device does not allow check
        // 5.
        if (!this.playbackDataModel.channel.book.isChannelAllowed(5)) {
            showMessage(this.m_context, getString(2131821378));
            return;
        }
        // The flag changes before the device commands, so the UI update below reads the new state.
        this.audioOn = listening;
        if (listening) {
            // playAudioClose gets false when enabling and true when disabling; audio decoding
            // follows the same state.
            DevicesManage.getInstance().playAudioClose(this.playbackDataModel.channel.book.deviceId, this.playbackDataModel.channel.pageIndex + "", false);
            setAudioDecode(this.playbackDataModel.channel.book.deviceId, true);
        } else {
            DevicesManage.getInstance().playAudioClose(this.playbackDataModel.channel.book.deviceId, this.playbackDataModel.channel.pageIndex + "", true);
            setAudioDecode(this.playbackDataModel.channel.book.deviceId, false);
        }
        // The button state is updated through runOnUiThread, whichever thread made the call.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Gran_RulerPlaybackActivity activity = Gran_RulerPlaybackActivity.this;
                if (activity.audioOn) {
                    activity.binding.listenButton.setSelected(true);
                    PreviewControlView previewControlView = activity.fullscreenTopBar;
                    if (previewControlView != null) {
                        previewControlView.selectOption("g_listenIdentifier");
                        return;
                    }
                    return;
                }
                activity.binding.listenButton.setSelected(false);
                PreviewControlView previewControlView2 = activity.fullscreenTopBar;
                if (previewControlView2 != null) {
                    previewControlView2.deselectOption("g_listenIdentifier");
                }
            }
        });
    }

    public final void setAudioDecode(String deviceId, boolean enable) {
        if (enable) {
            DevicesManage.getInstance().openAudioDecode(deviceId);
        } else {
            DevicesManage.getInstance().closeAudioDecode(deviceId);
        }
    }

    @Override
    public final void willReturnBack() {
        // Runs the teardown only on the first call; the base class's willReturnBack runs every
        // time.
        if (!this.returnedBack) {
            this.returnedBack = true;
            // Stops device events such as RET_PLAYBACK_START from reaching this activity.
            DeviceManager.instance.listener = null;
            if (this.recording) {
                // A running recording is stopped before the playback stream is closed.
                setRecording(false);
            }
            stopPlayback(true);
        }
        super.willReturnBack();
    }

    @Override
    public final void onOptionToggled(String identifier, boolean isListening) {
        // Toolbar and fullscreen bar presses share one timer: a press 800 ms after the previous
        // accepted one is dropped, while one at 1000 ms goes through.
        if (System.currentTimeMillis() - this.lastClickTime < 1000) {
            return;
        }
        this.lastClickTime = System.currentTimeMillis();
        // When the device state manager reports 4 for this device, every option is ignored.
        if (DeviceStateManager.INSTANCE.getState(this.device.deviceId) == 4) {
            return;
        }
        // While recording, listen, quality, date, download and settings options only show a
        // message.
        if (this.recording && (identifier.equals("g_listenIdentifier") || identifier.equals("g_qualityIdentifier") || identifier.equals("g_dateIdentifier") || identifier.equals("g_downloadIdentifier") || identifier.equals("g_settingIdentifier"))) {
            showMessage(this.m_context, getString(2131820886));
            return;
        }
        // For listen, record and pause, isListening carries the current state and the handler
        // applies its opposite.
        switch (identifier) {
            case "g_listenIdentifier":
                setAudioListening(!isListening);
                break;
            case "g_speedIdentifier":
                cyclePlaybackSpeed();
                break;
            case "g_recIdentifier":
                setRecording(!isListening);
                break;
            case "g_dateIdentifier":
                showCalendar();
                this.playbackDataModel.loadToday();
                break;
            case "g_snapIdentifier": {
                boolean saved = false;
                String rootDir = FileUtil.rootDir;
                // Millisecond precision keeps snapshot names distinct even for quick successive
                // shots.
                String timeString = l_2.y0(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss.SSS");
                String fileName = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.jpg", this.channelBinding.book.deviceId, timeString, Integer.valueOf(this.channelBinding.pageIndex), this.channelBinding.book.alias);
                Bitmap bitmap = this.displayView.getBitmap();
                if (bitmap != null) {
                    String path = FileUtil.joinPath(rootDir, fileName);
                    FileUtil.saveJpeg(bitmap, path);
                    // Saved snapshots are stored in the local file database with type 0.
                    MediaItem mediaItem = new MediaItem(path, this.channelBinding.book.deviceId, 0, null);
                    LocalFileDbHelper.getInstance(this.m_context).insertLocalFile(mediaItem);
                    saved = true;
                }
                // Reports success only when the display returned a bitmap; otherwise the failure
                // message is shown.
                if (saved) {
                    showMessage(this.m_context, getString(2131820889));
                    break;
                }
                showMessage(this.m_context, getString(2131821010));
                break;
            }
            case "g_exiFullscrenIdentifier":
                // 1 is SCREEN_ORIENTATION_PORTRAIT, which leads to applyOrientation(false).
                setRequestedOrientation(1);
                break;
            case "g_pauseIdentifier":
                // Same inversion as the listen and record options: the bar passes the current
                // state.
                togglePlayPause(!isListening);
                break;
            case "g_downloadIdentifier": {
                // Opens the device file list for the same device id this screen received.
                Bundle bundle = new Bundle();
                bundle.putString("devid", this.device.deviceId);
                AppUtil.startActivity(this.m_context, Gran_DeviceFilesActivity.class, bundle);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The title bar's right button opens the device's file list.
     */
    @Override
    public final void willEnterEditMode(boolean edit) {
        onOptionToggled("g_downloadIdentifier", false);
    }

    @Override
    public final void onPressChanged(boolean isMoving) {
    }
}
