/*
 * Lets the user pick one of four detection schedule modes (automatic, day, night or timed) and
 * shows the current choice and time range. The mode and range come from whichever of three static
 * schedule sources is set, checked in a fixed order, so callers fill those statics before opening
 * the screen and can reset them with clearScheduleSources. Tapping a preset row reports the new
 * mode to the static scheduleListener. Tapping the timed row opens Gran_EditTimerActivity, which
 * calls back onTimerSaved with the chosen times. A receiver registered between onStart and onStop
 * closes the progress dialog and shows a success or error message when a save result is broadcast.
 */
package com.zaltatia.ipc.Activity.Setting.DetectTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.l_2;

import app.device.DeviceManager;
import app.config.ScheduleConfig;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.util.AppUtil;
import app.util.StatusBarUtil;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_ConnectTypeView;
import detection.binding.DetectAreaBinding;
import detection.config.AlarmSettings;
import detection.config.MotionSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for all four rows and as the timer editor's save listener; row tags
 * 1000 to 1003 become modes 0 to 3 by subtracting 1000.
 */
public class Gran_ScheduleTimeActivity extends BaseActivity implements View.OnClickListener, Gran_EditTimerActivity.TimerSaveListener {

    public DetectAreaBinding binding;

    /**
     * 0 is automatic, 1 day, 2 night and 3 timed, matching the checks in refreshViews; it stays 0
     * when no schedule source is set.
     */
    public int selectedMode;
    /**
     * Null means no receiver is registered: onStart registers one only when this is null, and
     * onStop unregisters it and clears the field.
     */
    public DetectTimerReceiver detectTimerReceiver = null;

    /**
     * These statics are shared with whoever opens this screen and outlive the activity until
     * clearScheduleSources runs.
     */
    public static AlarmSettings primaryScheduleSource;
    public static MotionSettings secondaryScheduleSource;
    public static ScheduleConfig tertiaryScheduleSource;

    /**
     * It is cast to ScheduleListener at each call, so the stored object must implement that
     * interface or the cast throws ClassCastException.
     */
    public static DeviceSettingsBaseActivity scheduleListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the LinearLayout root becomes the content view itself.
        View view = getLayoutInflater().inflate(2131492924, null, false);
        // Look up every required child view; the first missing one is reported by its resource name.
        int missingId = 2131296690;
        LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
        if (contentLayout != null) {
            missingId = 2131297083;
            Gran_ConnectTypeView dayPatrolView = (Gran_ConnectTypeView) l_2.Q(view, 2131297083);
            if (dayPatrolView != null) {
                missingId = 2131297088;
                Gran_ConnectTypeView nightPatrolView = (Gran_ConnectTypeView) l_2.Q(view, 2131297088);
                if (nightPatrolView != null) {
                    missingId = 2131297089;
                    Gran_ConnectTypeView automaticPatrolView = (Gran_ConnectTypeView) l_2.Q(view, 2131297089);
                    if (automaticPatrolView != null) {
                        missingId = 2131297092;
                        Gran_ConnectTypeView timedModeView = (Gran_ConnectTypeView) l_2.Q(view, 2131297092);
                        if (timedModeView != null) {
                            // The cast assumes the inflated root is a LinearLayout and throws
                            // ClassCastException if it is not.
                            LinearLayout rootLayout = (LinearLayout) view;
                            binding = new DetectAreaBinding(rootLayout, contentLayout, dayPatrolView, nightPatrolView, automaticPatrolView, timedModeView);
                            setContentView(rootLayout);
                            applayCustomActionBar(getString(R.string.SCHEDULE_TIME));
                            translucentStatusBar();

                            Intent intent = getIntent();
                            String devid = intent.getStringExtra("devid");
                            DeviceManager.instance.findDevice(devid);
                            intent.getIntExtra("channelID", 1);

                            if (primaryScheduleSource != null) {  //获取摄像机本身的工作时间模式，来初始化底部那个模式的选中标志位
                                selectedMode = primaryScheduleSource.getScheduleMode();
                            } else if (secondaryScheduleSource != null) {
                                selectedMode = secondaryScheduleSource.getScheduleMode();
                            } else if (tertiaryScheduleSource != null) {
                                selectedMode = tertiaryScheduleSource.getScheduleType();
                            }

                            // setupSubviews runs first because it sets each row's title, tag and
                            // listener; refreshViews then sets the checked flags and the timed
                            // detail.
                            setupSubviews();
                            refreshViews();
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; missingId still holds the id of the first view
        // that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The null guard prevents a second registration if onStart runs again before onStop has
        // cleared the field.
        if (detectTimerReceiver == null) {
            detectTimerReceiver = new DetectTimerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("g_didSaveDetectTimerNotification");
            filter.addAction("g_autoPopupNotification");
            // The flags overload of registerReceiver is used from API 26; RECEIVER_NOT_EXPORTED
            // keeps broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= 26) {
                m_context.registerReceiver(detectTimerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                m_context.registerReceiver(detectTimerReceiver, filter);
            }
        }
        // Refreshing on every start shows values changed through the static sources while this
        // screen was stopped.
        refreshViews();
    }

    @Override
    public final void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch lets onStop always finish.
        try {
            m_context.unregisterReceiver(detectTimerReceiver);
        } catch (Exception e) {

        }
        detectTimerReceiver = null;

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The editor's static listener is cleared only if it still points here, so a listener set
        // by another instance stays in place.
        if (Gran_EditTimerActivity.saveListener == this) {
            Gran_EditTimerActivity.saveListener = null;
        }
        super.onDestroy();
    }

    /**
     * Exactly one row is checked for modes 0 to 3, and any other value leaves all four unchecked.
     * The timed row's detail becomes "start~end", for example "00:00~24:00" when no source changes
     * the defaults.
     */
    public final void refreshViews() {
        ((Gran_ConnectTypeView) binding.automaticPatrol).setChecked(selectedMode == 0);
        ((Gran_ConnectTypeView) binding.dayPatrol).setChecked(selectedMode == 1);
        ((Gran_ConnectTypeView) binding.nightPatrol).setChecked(selectedMode == 2);
        ((Gran_ConnectTypeView) binding.timedMode).setChecked(selectedMode == 3);
        String[] startTime = {"00:00"};
        String[] endTime = {"24:00"};
        boolean[] weekday = new boolean[7];
        for (int index = 0; index < weekday.length; index++) {
            weekday[index] = true;
        }
        // Source order is primary, then secondary, then tertiary; only the first non-null one
        // fills the arrays. With none, the whole day 00:00~24:00 stays, as a source without data
        // gives. All seven weekdays start as true, so a source that leaves them alone means every
        // day.
        if (primaryScheduleSource != null) {
            primaryScheduleSource.computeTimeRange(startTime, endTime, weekday);
        } else if (secondaryScheduleSource != null) {
            secondaryScheduleSource.computeTimeRange(startTime, endTime, weekday);
        } else if (tertiaryScheduleSource != null) {
            tertiaryScheduleSource.getTimeRange(startTime, endTime, weekday);
        }
        String timer = startTime[0] + "~" + endTime[0];
        ((Gran_ConnectTypeView) binding.timedMode).setDetail(timer);
    }

    @Override
    public final void setupSubviews() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The top margin equals the status bar offset, so the content starts below the translucent
        // status bar set in onCreate.
        int statusHeight = StatusBarUtil.getTopOffset(m_context, 0);
        params.setMargins(0, statusHeight, 0, 0);
        ((LinearLayout) binding.rootView).setLayoutParams(params);

        ((Gran_ConnectTypeView) binding.automaticPatrol).setInfo(getString(R.string.AUTOMATIC_PATROL), getString(R.string.MODE_INFO_AUTOMATIC_PATROL), 2131624143);
        ((Gran_ConnectTypeView) binding.automaticPatrol).setOnClickListener(this);
        ((Gran_ConnectTypeView) binding.automaticPatrol).setTag(1000);

        ((Gran_ConnectTypeView) binding.dayPatrol).setInfo(getString(R.string.DAY_PATROL), getString(2131821283) + "08:00~20:00", 2131624145);
        ((Gran_ConnectTypeView) binding.dayPatrol).setOnClickListener(this);
        ((Gran_ConnectTypeView) binding.dayPatrol).setTag(1001);

        ((Gran_ConnectTypeView) binding.nightPatrol).setInfo(getString(R.string.NIGHT_PATROL), getString(2131821283) + "20:00~08:00", 2131624146);
        ((Gran_ConnectTypeView) binding.nightPatrol).setOnClickListener(this);
        ((Gran_ConnectTypeView) binding.nightPatrol).setTag(1002);

        // Uses the same source lookup as refreshViews to seed the timed row's detail when the row
        // is first set up.
        String[] startTime = {"00:00"};
        String[] endTime = {"24:00"};
        boolean[] weekday = new boolean[7];
        for (int index = 0; index < weekday.length; index++) {
            weekday[index] = true;
        }
        if (primaryScheduleSource != null) {
            primaryScheduleSource.computeTimeRange(startTime, endTime, weekday);
        } else if (secondaryScheduleSource != null) {
            secondaryScheduleSource.computeTimeRange(startTime, endTime, weekday);
        } else if (tertiaryScheduleSource != null) {
            tertiaryScheduleSource.getTimeRange(startTime, endTime, weekday);
        }

        String timer = startTime[0] + "~" + endTime[0];
        ((Gran_ConnectTypeView) binding.timedMode).setInfo(getString(R.string.TIMED_MODE), timer, 2131624144);
        ((Gran_ConnectTypeView) binding.timedMode).setOnClickListener(this);
        ((Gran_ConnectTypeView) binding.timedMode).setTag(1003);
    }

    @Override
    public final void onTimerSaved(String startTime, String endTime, String week) {
        // A saved timer always switches the screen to timed mode (3) before redrawing.
        selectedMode = 3;
        refreshViews();

        // The schedule goes out as one map of strings; Weekday holds the week string the editor
        // returned, and Enable is always "true".
        Map map = new HashMap();
        map.put("StartTime", startTime);
        map.put("EndTime", endTime);
        map.put("Weekday", week);
        map.put("Enable", "true");

        // Unlike a preset tap in onClick, this path shows no progress dialog before notifying.
        if (scheduleListener != null) {
            ((ScheduleListener)scheduleListener).onModesChanged(selectedMode, Arrays.asList(map));
        }

    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set in setupSubviews; for example, the night row's tag 1002 gives
        // mode 2.
        int id = (int) view.getTag();
        int mode = id - 1000;
        // The timed row never changes selectedMode here; it opens the editor, and mode 3 applies
        // only once onTimerSaved runs.
        if (mode == 3) {
            String[] startTime = {"00:00"};
            String[] endTime = {"24:00"};
            boolean[] weekday = new boolean[7];
            for (int index = 0; index < weekday.length; index++) {
                weekday[index] = true;
            }
            if (primaryScheduleSource != null) {
                primaryScheduleSource.computeTimeRange(startTime, endTime, weekday);
            } else if (secondaryScheduleSource != null) {
                secondaryScheduleSource.computeTimeRange(startTime, endTime, weekday);
            } else if (tertiaryScheduleSource != null) {
                tertiaryScheduleSource.getTimeRange(startTime, endTime, weekday);
            }
            // Builds one character per weekday, "1" when the flag is set: seven true flags give
            // "1111111", and only the first and last set give "1000001".
            String week = "";
            for (int index = 0; index < weekday.length; index++) {
                week = week + (weekday[index] ? "1" : "0");
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isAddMode", true);
            bundle.putBoolean("supportWeek", true);
            bundle.putString("startTime", startTime[0]);
            bundle.putString("endTime", endTime[0]);
            bundle.putString("week", week);
            bundle.putBoolean("needSave", true);
            AppUtil.startActivity(m_context, Gran_EditTimerActivity.class, bundle);
            // Pointing the editor's static saveListener here lets a save reach onTimerSaved;
            // onDestroy clears it again.
            Gran_EditTimerActivity.saveListener = this;
            return;
        }
        // Tapping the preset that is already selected does nothing, so no duplicate change is
        // sent.
        if (mode == selectedMode) {
            return;
        }
        selectedMode = mode;

        refreshViews();

        if (scheduleListener != null) {
            // The progress dialog stays up until DetectTimerReceiver gets the save-result
            // broadcast and dismisses it.
            mDialog.showMessage(m_context, null);
            ((ScheduleListener)scheduleListener).onModesChanged(mode, null);
        }
    }

    /**
     * After this reset the screen falls back to the default 00:00~24:00 range with all days set,
     * and selectedMode keeps its last value.
     */
    public static void clearScheduleSources() {
        primaryScheduleSource = null;
        secondaryScheduleSource = null;
        tertiaryScheduleSource = null;
    }

    public final class DetectTimerReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {

            // Only the save notification is handled; the second registered action reaches this
            // method but takes no branch.
            if ("g_didSaveDetectTimerNotification".equals(intent.getAction())) {
                mDialog.dismiss();

                // A missing "result" extra counts as a failure.
                boolean result = intent.getBooleanExtra("result", false);
                if (result) {
                    showMessage(m_context, R.string.SUCCEEDED);
                } else {
                    showMessage(m_context, R.string.ERROR_SET_PARAM);
                }
            }
        }
    }


    public interface ScheduleListener {
        /**
         * selectedMode is 0 to 3. schedules is null for preset modes and, for timed mode, a
         * one-entry list with the keys StartTime, EndTime, Weekday and Enable.
         */
        void onModesChanged(int selectedMode, List<Map<String, String>> schedules);
    }
}
