/*
 * Lets the user choose a detection time mode (all day, day, night or custom) and reports each
 * change to the static modeListener. onCreate inflates the layout and fails fast if any of the
 * five required views is missing. It then reads mode, supportMultiTimer and needSave from the
 * intent, and setupSubviews fills the rows and checks the one that matches mode. The first entry
 * of the static timeEntries list supplies the custom range. A preset choice sets Enable to "false"
 * on every entry, while a save from Gran_EditTimerActivity writes a new range into that first
 * entry and switches to custom. A broadcast receiver registered in onCreate is unregistered again
 * in willReturnBack.
 */
package com.zaltatia.ipc.Activity.Setting.DetectTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.l_2;

import bindings.ActivityBinding;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_ConnectTypeView;

import app.device.AppState;

import logging.Logger;

import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Gran_DetectTimeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * binding
     */
    public ActivityBinding binding;

    /**
     * Timers
     */
    public static List<Map<String, String>> timeEntries = new ArrayList<>();
    /**
     * mode: 0 = 24h, 1 = day, 2 = night, 3 = custom
     */
    public int mode;
    /**
     * supportMultiTimer
     */
    public boolean supportMultiTimer = false;
    /**
     * needSave
     */
    public boolean needSave = false;
    /**
     * TimeReceiver
     */
    public TimeReceiver receiver = null;
    /**
     * Keeps the listener this instance last put into Gran_EditTimerActivity.saveListener, so
     * onDestroy can tell whether that static slot still holds it.
     */
    private Gran_EditTimerActivity.TimerSaveListener timerSaveListener;

    public interface ModeListener {
        /**
         * entries is null for the three presets, and for custom it is a one-element list holding
         * StartTime, EndTime and week.
         */
        void onModesChanged(int mode, List<Map<String, String>> entries);
    }

    /**
     * Static and set from outside this class; while it is null, a mode change only updates the
     * check marks and timeEntries.
     */
    public static ModeListener modeListener = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         *  binding
         * */
        View rootView = getLayoutInflater().inflate(2131492902, null, false);
        // Any of these lookups may return null, and all five results are checked below before the
        // binding is built.
        LinearLayout container = (LinearLayout) l_2.Q(rootView, 2131296690);
        Gran_ConnectTypeView allDayView = (Gran_ConnectTypeView) l_2.Q(rootView, R.id.view_connect_type_24h);
        Gran_ConnectTypeView customView = (Gran_ConnectTypeView) l_2.Q(rootView, R.id.view_connect_type_custom);
        Gran_ConnectTypeView dayView = (Gran_ConnectTypeView) l_2.Q(rootView, R.id.view_connect_type_day);
        Gran_ConnectTypeView nightView = (Gran_ConnectTypeView) l_2.Q(rootView, R.id.view_connect_type_night);
        // the first required view that is missing, in layout order
        int missingId = -1;
        if (container == null) {
            missingId = 2131296690;
        } else if (allDayView == null) {
            missingId = R.id.view_connect_type_24h;
        } else if (customView == null) {
            missingId = R.id.view_connect_type_custom;
        } else if (dayView == null) {
            missingId = R.id.view_connect_type_day;
        } else if (nightView == null) {
            missingId = R.id.view_connect_type_night;
        }
        if (missingId != -1) {
            // The message uses the resource name of the first missing view, so a layout without
            // one of these views fails here rather than later in setupSubviews.
            String resourceName = rootView.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        binding = new ActivityBinding((LinearLayout) rootView, container, allDayView, customView, dayView, nightView);
        setContentView(binding.getRoot());
        applayCustomActionBar(getString(2131820752));
        translucentStatusBar();

        /**
         *  Setting variable
         * */
        {
            Intent intent = this.getIntent();
            {
                supportMultiTimer = intent.getBooleanExtra("supportMultiTimer", false);
                boolean supportWeek = intent.getBooleanExtra("supportWeek", false);
                {
                    // Without a timeMode extra the screen opens in mode 1, the day range.
                    this.mode = intent.getIntExtra("timeMode", 1);
                }
                this.needSave = intent.getBooleanExtra("needSave", false);
            }
        }

        // setupSubviews reads timeEntries.get(0), so timeEntries must hold at least one entry
        // before this activity is created.
        this.setupSubviews();

        /** TimeReceiver */
        {
            // receiver is null on a new instance, so registration happens here; willReturnBack
            // sets it back to null after unregistering.
            if (this.receiver == null) {
                this.receiver = new Gran_DetectTimeActivity.TimeReceiver();
                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction("g_autoPopupNotification");
                // From API 26 the receiver is registered as not exported, so broadcasts from other
                // apps do not reach it.
                if (Build.VERSION.SDK_INT >= 26) {
                    m_context.registerReceiver(this.receiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    m_context.registerReceiver(this.receiver, iFilter);
                }
            }
        }
    }

    /**
     * 設定子視圖
     */
    @Override
    public final void setupSubviews() {
        LinearLayout.LayoutParams layoutParams;
        int top;

        {
            layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A top margin equal to StatusBarUtil's offset keeps the content below the translucent
            // status bar.
            top = StatusBarUtil.getTopOffset(m_context, 0);
            layoutParams.setMargins(0, top, 0, 0);
            ((LinearLayout) binding.container).setLayoutParams(layoutParams);
        }

        {
            ((Gran_ConnectTypeView) binding.allDayView).setInfo(
                    getString(2131820737),
                    getString(2131821283) + "00:00~24:00",
                    2131624143
            );
            ((Gran_ConnectTypeView) binding.allDayView).setOnClickListener(this);

            ((Gran_ConnectTypeView) binding.nightView).setInfo(
                    getString(2131820748),
                    getString(2131821283) + "20:00~08:00",
                    2131624146
            );
            ((Gran_ConnectTypeView) binding.nightView).setOnClickListener(this);

            ((Gran_ConnectTypeView) binding.dayView).setInfo(
                    getString(2131820741),
                    getString(2131821283) + "08:00~20:00",
                    2131624145
            );
            ((Gran_ConnectTypeView) binding.dayView).setOnClickListener(this);

            {
                // The custom row shows the first timer's range: StartTime 22:00 and EndTime 06:00
                // give "22:00~06:00", and a missing key shows as "null".
                Map<String, String> item = timeEntries.get(0);
                String start_time = item.get("StartTime");
                String end_time = item.get("EndTime");

                ((Gran_ConnectTypeView) binding.customView).setInfo(
                        getString(2131820739),
                        start_time + "~" + end_time,
                        2131624144
                );
                ((Gran_ConnectTypeView) binding.customView).setOnClickListener(this);
            }
            // Runs on every rebuild, including the one after a custom save, so the check marks
            // always follow mode.
            this.updateModeChecks();
        }
    }

    /**
     * from model update UI
     */
    public final void updateModeChecks() {
        ((Gran_ConnectTypeView) this.binding.allDayView).setChecked(this.mode == 0);
        ((Gran_ConnectTypeView) this.binding.dayView).setChecked(this.mode == 1);
        ((Gran_ConnectTypeView) this.binding.nightView).setChecked(this.mode == 2);
        ((Gran_ConnectTypeView) this.binding.customView).setChecked(this.mode == 3);
    }


    @Override
    public void onClick(View v) {

        // The three preset branches work the same way. A click on the mode already set returns at
        // once. Otherwise mode changes, every timer in timeEntries is disabled, the checks
        // refresh, and the listener receives the mode with null entries.
        if (v.getId() == R.id.view_connect_type_24h) {
            if (this.mode == 0) {
                return;
            }
            this.mode = 0;
            for (Map<String, String> i : timeEntries) {
                i.put("Enable", "false");
            }
            this.updateModeChecks();

            if (modeListener != null) {
                if (this.needSave) {
                    // When needSave is set, mDialog.showMessage runs before the listener is
                    // notified, but only if a listener exists.
                    mDialog.showMessage(m_context, null);
                }
                modeListener.onModesChanged(this.mode, null);
            }

        }

        if (v.getId() == R.id.view_connect_type_day) {

            if (this.mode == 1) {
                return;
            }
            this.mode = 1;
            for (Map<String, String> i : timeEntries) {
                i.put("Enable", "false");
            }
            this.updateModeChecks();

            if (modeListener != null) {
                if (this.needSave) {
                    mDialog.showMessage(m_context, null);
                }
                modeListener.onModesChanged(this.mode, null);
            }
        }

        if (v.getId() == R.id.view_connect_type_night) {

            if (this.mode == 2) {
                return;
            }
            this.mode = 2;
            for (Map<String, String> i : timeEntries) {
                i.put("Enable", "false");
            }
            this.updateModeChecks();

            if (modeListener != null) {
                if (this.needSave) {
                    mDialog.showMessage(m_context, null);
                }
                modeListener.onModesChanged(this.mode, null);
            }
        }

        // Custom opens the editor only when supportMultiTimer is false, passing the first timer's
        // range and needSave; unlike the presets it goes ahead even when mode is already 3.
        if (v.getId() == R.id.view_connect_type_custom) {
            if (this.supportMultiTimer == false) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAddMode", true);
                bundle.putBoolean("supportWeek", false);
                bundle.putString("startTime", timeEntries.get(0).get("StartTime"));
                bundle.putString("endTime", timeEntries.get(0).get("EndTime"));
                bundle.putBoolean("needSave", this.needSave);
                AppUtil.startActivity(m_context, Gran_EditTimerActivity.class, bundle);
                // The new listener goes into both the editor's static slot and this instance's
                // field, which onDestroy compares.
                Gran_EditTimerActivity.saveListener = timerSaveListener = new Gran_EditTimerActivity.TimerSaveListener() {

                    @Override
                    public void onTimerSaved(String startTime, String endTime, String week) {

                        // A save always switches to custom and enables the first timer;
                        // setupSubviews then rebuilds the rows so the custom subtitle shows the
                        // new range.
                        mode = 3;
                        Map<String, String> first = timeEntries.get(0);
                        first.put("StartTime", startTime);
                        first.put("EndTime", endTime);
                        first.put("week", week);
                        first.put("Enable", "true");
                        setupSubviews();

                        if (modeListener != null) {
                            // The listener gets a new map without an Enable key, not the shared
                            // first entry.
                            Map<String, String> entry = new HashMap<>();
                            entry.put("StartTime", startTime);
                            entry.put("EndTime", endTime);
                            entry.put("week", week);
                            modeListener.onModesChanged(mode, Arrays.asList(entry));
                        }
                    }
                };
            }
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        AppState st = AppState.instance;
        // Only request code 1111 with a positive result code is handled, and this activity then
        // finishes with that same code as its result.
        if (requestCode == 1111) {
            if (resultCode > 0) {
                this.setResult(resultCode);
                this.finish();
            }
        }
    }

    /**
     * Registered only for g_autoPopupNotification, which closes this screen through
     * willReturnBack.
     */
    public final class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            {
                String action = intent.getAction();

                switch (action) {
                    case "g_autoPopupNotification": {
                        willReturnBack();
                        break;
                    }
                    default: {
                        intent.getAction();
                        Iterator<String> iter = intent.getExtras().keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                intent.getExtras().getString(key);
                            } catch (Exception e) {
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The static listener is cleared only if no other instance has replaced it since, so a
        // newer detect-time screen keeps its own callback.
        if (Gran_EditTimerActivity.saveListener == timerSaveListener) {
            Gran_EditTimerActivity.saveListener = null;
        }
        super.onDestroy();
    }

    @Override
    public final void willReturnBack() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; swallowing it lets willReturnBack run more than once.
        try {
            this.m_context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }

        this.receiver = null;

        super.willReturnBack();
    }

}
