/*
 * Edits one device channel's motion and human detection alarm settings in a list screen, then
 * writes them back to the device. On its first onStart it shows a loading dialog and sends GET
 * requests for the push interval, overlay, polygon, schedule, human and motion data. Replies come
 * back through onEvent; the Motion reply syncs the trigger flags, closes that dialog and calls
 * buildItems, which picks the rows from the current config state. The adapter draws each row
 * through createViewHolder and bindViewHolder from the same config objects, and toggle clicks
 * change those objects in memory and rebuild the list. Nothing reaches the device until
 * saveSettings sends a PUT per config; both the save button and onModesChanged call it, and the
 * PolygonSchedule reply closes the dialog and reports the result.
 */
package com.zaltatia.ipc.Activity.Setting.Alarm;

import app.alarm.listener.HumanAlarmSelectListener;
import app.alarm.listener.HumanAlarmValueListener;
import app.alarm.listener.HumanSensitivityListener;
import app.config.AlarmConfig;
import app.config.MaintenanceConfig;
import app.config.MotionDetectConfig;
import app.config.MotionDetectConfig2;
import app.config.ScheduleConfig;
import app.config.TriggerConfig;
import app.device.DeviceManager;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.editbar.EditBarView;
import app.editbar.RecordPanel;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_PolygonAreaActivity;
import com.zaltatia.ipc.Activity.Setting.DetectTime.Gran_ScheduleTimeActivity;

import settings.SettingItem;
import settings.SettingsAdapter;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_HumanAlarmInfoActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener, Gran_ScheduleTimeActivity.ScheduleListener {

    /**
     * True only between onResume and onPause; saveSettings and the PolygonSchedule reply check it
     * so the dialog and result message appear only while the screen is in front.
     */
    public boolean isResumed = false;

    /**
     * The first four configs are the very objects held by deviceInfo, assigned in onCreate, so
     * edits made here are seen by anything else holding deviceInfo; overlayConfig and
     * pushIntervalConfig are created fresh and filled only from onEvent.
     */
    public MotionDetectConfig2 humanDetectConfig;
    public TriggerConfig alarmConfig;
    public ScheduleConfig scheduleConfig;
    public MotionDetectConfig motionConfig;
    public MaintenanceConfig overlayConfig;
    public AlarmConfig pushIntervalConfig;
    /**
     * While this is visible, a back press or entering edit mode hides it instead of doing anything
     * else.
     */
    public RecordPanel bottomBar;

    public ListLayoutBinding binding;   //得到list_layout中的相关视图

    /**
     * Registered as the schedule screen's listener in the row click handler; i is the chosen mode
     * and, for mode 3, list.get(0) holds the custom range. It rewrites the schedule json and then
     * saves every config, not only the schedule.
     */
    @Override
    public final void onModesChanged(int i, List<Map<String, String>> list) {

        // each day is a string of 48 half-hour slots, '1' marks an active slot
        if (i == 0) {
            // Mode 0 changes only AllDay; the stored time blocks stay as they were.
            l_2.D0(scheduleConfig.json, "AllDay", "true");
        } else {
            l_2.D0(scheduleConfig.json, "AllDay", "false");
            // Every mode other than 0, including 3 and any unknown value, passes AllDay false;
            // modes 1 and 2 then give all seven days the same fixed string.
            if (i == 1) {
                for (int day = 0; day <= 6; day++) {
                    // Mode 1 has a single run of active slots inside the day, while mode 2 below
                    // is active at both ends and idle in the middle.
                    l_2.D0(scheduleConfig.json, "TimeBlockList.TimeBlock_" + day, "000000000000000011111111111111111111111100000000");
                }
            } else if (i == 2) {
                for (int day = 0; day <= 6; day++) {
                    l_2.D0(scheduleConfig.json, "TimeBlockList.TimeBlock_" + day, "111111111111111100000000000000000000000011111111");
                }
            }
        }

        if (i == 3) {
            // Only the first map is read; Weekday holds one '0' or '1' per day with index 0 for
            // day 0, and a string shorter than seven characters throws here.
            Map<String, String> configItem = list.get(0);
            String daysString = configItem.get("Weekday");
            boolean[] days = new boolean[7];
            for (int day = 0; day < 7; day++) {
                days[day] = daysString.substring(day, day + 1).equals("1");
            }

            // Times are split at the colon into hour and minute; a value without a colon or with
            // non-digit parts throws before any time block is written, though AllDay false has
            // already been passed above.
            String startstamp = configItem.get("StartTime");
            String endstamp = configItem.get("EndTime");
            String[] start = startstamp.split(":");
            int startHour = Integer.parseInt(start[0]);
            int startMinute = Integer.parseInt(start[1]);
            String[] end = endstamp.split(":");
            int endHour = Integer.parseInt(end[0]);
            int endMinute = Integer.parseInt(end[1]);

            String timeBlock = "";
            // Strings compare character by character, so this follows time order only when both
            // use the same two-digit HH:mm form; equal times take this branch, and 08:00 to 08:00
            // gives all zeros.
            if (startstamp.compareTo(endstamp) <= 0) {
                // Two characters per hour, one for each half hour. A start minute above zero
                // starts at the half hour, and an end minute above zero ends at it. So 08:15 to
                // 17:45 gives "01" for hour 8, "11" for hours 9 to 16, "10" for hour 17 and "00"
                // elsewhere. When start and end fall in the same hour, both rules apply.
                for (int hour = 0; hour <= 23; hour++) {
                    if (hour >= startHour && hour <= endHour) {
                        if (hour == startHour && hour == endHour) {
                            // For example 08:00 to 08:30 gives "10", while 08:15 to 08:45 gives
                            // "00", so a range inside one half hour marks no slot.
                            timeBlock += startMinute == 0 && endMinute != 0 ? "10" : "00";
                        } else if (hour == startHour) {
                            timeBlock += startMinute == 0 ? "11" : "01";
                        } else if (hour == endHour) {
                            timeBlock += endMinute == 0 ? "00" : "10";
                        } else {
                            timeBlock += "11";
                        }
                    } else {
                        timeBlock += "00";
                    }
                }
            } else {
                // the range runs past midnight
                for (int hour = 0; hour <= 23; hour++) {
                    // For 22:00 to 06:30, hours 0 to 5 and hour 23 get "11", hour 6 gets "10"
                    // because its end minute is 30, hours 7 to 21 get "00" and hour 22 gets "11".
                    if (hour >= endHour && hour <= startHour) {
                        if (hour == endHour && hour == startHour) {
                            // Start later in the same hour, such as 08:45 to 08:15, gives "11";
                            // 08:30 to 08:00 has end minute zero and gives "01".
                            timeBlock += endMinute == 0 ? "01" : "11";
                        } else if (hour == endHour) {
                            timeBlock += endMinute == 0 ? "00" : "10";
                        } else if (hour == startHour) {
                            timeBlock += startMinute == 0 ? "11" : "01";
                        } else {
                            timeBlock += "00";
                        }
                    } else {
                        timeBlock += "11";
                    }
                }
            }

            // no day selected means every day
            boolean anyDay = false;
            for (int day = 0; day < 7; day++) {
                if (days[day]) {
                    anyDay = true;
                    break;
                }
            }
            if (!anyDay) {
                for (int day = 0; day < 7; day++) {
                    days[day] = true;
                }
            }

            // Unselected days get 48 zeros, so they have no active slot; all selected days share
            // the same computed string.
            for (int day = 0; day < 7; day++) {
                l_2.D0(scheduleConfig.json, "TimeBlockList.TimeBlock_" + day,
                        days[day] ? timeBlock : "000000000000000000000000000000000000000000000000");
            }
        }
        // Runs for every mode, so choosing a schedule also sends the motion, human, overlay,
        // polygon and push interval configs.
        saveSettings();
    }

    /**
     * Builds a holder by row type: 34 is a fixed 48dp selectable row with its icon hidden, 7 the
     * save button, 1 a row with a toggle; any other type, such as the 17 rows, gets null, which
     * bindViewHolder skips. Listeners attached here find their row through the view tag that
     * bindViewHolder sets, not through i.
     */
    @Override
    public final Object createViewHolder(int i, View view) {

        SettingItem item = (SettingItem) items.get(i);

        final int type = item.type;

        if (type == 34) {
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    m_context.getResources().getDimensionPixelSize( R.dimen.sz_48dp )));
            SelectableHolder holder = new SelectableHolder(m_context, view, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }

        if (type == 7) {
            ButtonHolder holder = new ButtonHolder(view);

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the row key bindViewHolder stored on the button; only the save
                    // key is handled.
                    final String key = (String)view.getTag();

                    switch(key) {

                        case "g_save_cell":
                            saveSettings();
                            break;
                    }
                }
            });
            return holder;
        }

        if (type == 1) {
            ActionHolder holder = new ActionHolder(m_context, view, item.style);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new value is the inverse of the selected state bindViewHolder took from
                    // the config; the button itself is not flipped here, it follows the config at
                    // its next bind.
                    boolean on = view.isSelected();
                    on = !on;

                    final String key = (String)view.getTag();

                    switch(key) {

                        // Motion and human detection exclude each other: turning one on turns the
                        // other off along with its trigger flag, while turning one off leaves the
                        // other as it is.
                        case "g_motion_enable_cell":
                            motionConfig.setEnabled(on);
                            alarmConfig.useForMotionDetect = on;
                            if( on ) {
                                l_2.D0(humanDetectConfig.json, "Enable", "false");
                                alarmConfig.useForPeopleDetect = false;
                            }
                            break;

                        case "g_human_enable_cell":
                            l_2.D0(humanDetectConfig.json, "Enable", on ? "true" : "false");
                            alarmConfig.useForPeopleDetect = on;
                            if( on ) {
                                motionConfig.setEnabled(false);
                                alarmConfig.useForMotionDetect = false;
                            }
                            break;

                        // The trigger toggles pass "true" or "false" under Trigger.<Name>.Enable
                        // paths of alarmConfig's json, the same paths bindViewHolder reads back.
                        case "g_fullscreen_cell":
                            l_2.D0(alarmConfig.json, "Trigger.FullScreen.Enable", on ? "true" : "false");
                            break;
                        case "g_ptz_cell":
                            l_2.D0(alarmConfig.json, "Trigger.PTZ.Enable", on ? "true" : "false");
                            break;
                        case "g_send_email_cell":
                            l_2.D0(alarmConfig.json, "Trigger.Mail.Enable", on ? "true" : "false");
                            break;
                        case "g_send_ftp_cell":
                            l_2.D0(alarmConfig.json, "Trigger.Ftp.Enable", on ? "true" : "false");
                            break;
                        case "g_sdcard_capture_cell":
                            l_2.D0(alarmConfig.json, "Trigger.Snapshot.Enable", on ? "true" : "false");
                            break;
                        case "g_sdcard_record_cell":
                            l_2.D0(alarmConfig.json, "Trigger.Record.Enable", on ? "true" : "false");
                            break;
                        case "g_enable_push_cell":
                            l_2.D0(alarmConfig.json, "Trigger.Push.Enable", on ? "true" : "false");
                            break;
                        case "g_stream_overlay_cell":
                            overlayConfig.setPeopleOverlay(on);
                            break;

                        case "g_audio_alarm_cell":
                            alarmConfig.setBeepAlertEnabled(on);
                            break;
                    }
                    // Rebuilt because the enable toggles add or remove the sensitivity, overlay
                    // and trigger rows; the change stays in memory until saveSettings.
                    buildItems();
                }
            });
            return holder;
        }
        return null;
    }

    /**
     * Fills a holder that createViewHolder made for the row at i: the title comes from params by
     * the row key, the subtitle or toggle state from the current config objects.
     */
    @Override
    public final void bindViewHolder(int i, Object o) {
        if (o == null) return;

        SettingItem item = (SettingItem) items.get(i);
        if (item == null) return;

        final int type = item.type;
        if (type == 34) {
            SelectableHolder holder = (SelectableHolder)o;
            holder.subtitleView.setVisibility(View.VISIBLE);
            // Cleared first so that any key without a case below shows an empty subtitle.
            holder.subtitleView.setText("");
            holder.titleView.setText((CharSequence) params.get(item.key));
            holder.applyTheme(m_context, item.style);

            final String key = item.key;

            switch(key) {
                case "g_motion_schedule_cell":

                    // Each label list is indexed by the config's current value, so that value must
                    // lie inside the list or get throws.
                    holder.subtitleView.setText(scheduleConfig.timeRangeLabels.get(scheduleConfig.getScheduleType()));
                    break;

                case "g_human_sensitivity_cell":
                    // Sensitivity text appears only while that detection is on; otherwise the
                    // subtitle stays empty.
                    if (humanDetectConfig.isEnabled()) {
                        holder.subtitleView.setText(humanDetectConfig.sensitivityLabels.get(humanDetectConfig.getSensitivityLevel()));
                    }
                    break;

                case "g_motion_sensitivity_cell":

                    if (motionConfig.isEnabled()) {
                        holder.subtitleView.setText(motionConfig.sensivityLabels.get(motionConfig.getSensitivity()));
                    }
                    break;

                case "g_alarm_space_cell":

                    holder.subtitleView.setText((CharSequence) pushIntervalConfig.channelList.get(pushIntervalConfig.getMotionLevel()));
                    break;
            }
            return;
        }

        if (type == 7) {
            ButtonHolder holder = (ButtonHolder)o;
            holder.actionButton.setText((CharSequence) params.get(item.key));

            // This tag is the key the save click listener switches on.
            holder.actionButton.setTag(item.key);
            return;
        }

        if (type == 1) {
            ActionHolder holder = (ActionHolder)o;

            holder.titleView.setText((CharSequence) params.get(item.key));
            // The toggle's tag is the key its click listener switches on.
            holder.moreButton.setTag(item.key);
            holder.applyTheme(m_context, item.style);

            final String key = item.key;

            switch( key ) {

                case "g_motion_enable_cell":
                    holder.moreButton.setSelected(motionConfig.isEnabled());
                    break;
                case "g_human_enable_cell":
                    holder.moreButton.setSelected(humanDetectConfig.isEnabled());
                    break;
                case "g_stream_overlay_cell":
                    holder.moreButton.setSelected(overlayConfig.isPeopleOverlayOn());
                    break;
                case "g_audio_alarm_cell":
                    holder.moreButton.setSelected(alarmConfig.isBeepAlertEnabled());
                    break;
                case "g_fullscreen_cell":
                    holder.moreButton.setSelected(l_2.n0(alarmConfig.json, "Trigger.FullScreen.Enable", false));
                    break;
                case "g_ptz_cell":
                    holder.moreButton.setSelected(l_2.n0(alarmConfig.json, "Trigger.PTZ.Enable", false));
                    break;
                case "g_send_email_cell":
                    holder.moreButton.setSelected(l_2.n0(alarmConfig.json, "Trigger.Mail.Enable", false));
                    break;
                case "g_send_ftp_cell":
                    holder.moreButton.setSelected(l_2.n0(alarmConfig.json, "Trigger.Ftp.Enable", false));
                    break;
                case "g_sdcard_capture_cell":
                    holder.moreButton.setSelected(l_2.n0(alarmConfig.json, "Trigger.Snapshot.Enable", false));
                    break;
                case "g_sdcard_record_cell":
                    holder.moreButton.setSelected(l_2.n0(alarmConfig.json, "Trigger.Record.Enable", false));
                    break;
                case "g_enable_push_cell":
                    holder.moreButton.setSelected(l_2.n0(alarmConfig.json, "Trigger.Push.Enable", false));
                    break;
            }
            return;
        }
    }

    /**
     * Replies for any other device id are dropped, since DeviceManager delivers them all to its
     * single listener.
     */
    @Override
    public final void onEvent(String event, String deviceID, JSONObject jsonObject) {
        if( !deviceID.equals(deviceInfo.deviceId) )
            return;

        if( event.equals("Motion") ) {

            // The trigger flags are synced from both enable states, the loading dialog from
            // onStart is closed and the rows are rebuilt, because which rows exist depends on
            // those states.
            alarmConfig.useForMotionDetect = motionConfig.isEnabled();
            alarmConfig.useForPeopleDetect = humanDetectConfig.isEnabled();

            mDialog.dismiss();

            buildItems();
        } else if( event.equals("PushEventInterval") ) {
            try {
                // No rebuild happens here, so the push interval row, which buildItems adds only
                // when loaded is true, appears at the next buildItems call.
                pushIntervalConfig.load( jsonObject.getString("xml"), jsonObject.getJSONObject("capacity") );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if( event.equals("AlarmOverlayInfo") ) {

            try {
                overlayConfig.load( jsonObject.getString("xml"), jsonObject.getJSONObject("capacity") );

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if( event.equals( "ResponseStatus" ) ) {

            try {
                JSONObject capacity = jsonObject.getJSONObject("capacity");
                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");

                // Only replies whose URL has the /Alarm/.../PolygonSchedule shape count;
                // saveSettings sends that request last, so its reply is what closes the dialog.
                if( !requestURL.startsWith("/Alarm/") || !requestURL.endsWith("/PolygonSchedule") )
                    return;

                Intent intent = new Intent();
                // statusCode "0" counts as success; the result is broadcast with action
                // g_didSaveDetectTimerNotification whether or not this screen is in front.
                boolean status = statusCode.equals("0");
                intent.putExtra("result", status);
                intent.setAction("g_didSaveDetectTimerNotification");
                m_context.sendBroadcast(intent);

                // Off screen the dialog is closed without a message.
                if( isResumed == false ) {
                    mDialog.dismiss();
                    return;
                }

                mDialog.dismiss();
                if (statusCode.equals("0")) {
                    showMessage(m_context, R.string.success);
                } else {
                    showMessage(m_context, R.string.operate_try_again);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the row list from the current config state while holding the items lock and hands
     * it to the adapter; it runs in setup, after each toggle and on the Motion reply. Type 34 rows
     * open a dialog or screen on click, type 1 rows are toggles, the single type 7 row is save,
     * and type 17 rows get no holder.
     */
    public final void buildItems() {
        synchronized (items) {
            items.clear();

            items.add(new SettingItem(17, "g_general_split_cell", false));

            // The push interval row shows only once pushIntervalConfig is loaded.
            if(pushIntervalConfig.loaded == true) {

                items.add(new SettingItem(34, "g_alarm_space_cell", 3004));

                items.add(new SettingItem(17, "g_general_split_cell", false));
            }

            // Motion sensitivity is listed only while motion detection is on.
            if(motionConfig.isEnabled() == true) {

                items.add(new SettingItem(1, "g_motion_enable_cell", 3002));

                items.add(new SettingItem(34, "g_motion_sensitivity_cell", 3003));
            }else {

                items.add(new SettingItem(1, "g_motion_enable_cell", 3004));
            }

            items.add(new SettingItem(17, "g_general_split_cell", false));

            if(humanDetectConfig.isEnabled() == true) {

                items.add(new SettingItem(1, "g_human_enable_cell", 3002));

                // The overlay toggle is offered only when the human config's json has
                // MainStreamOverlay; a null json counts as absent.
                boolean enableStreamOverlay = humanDetectConfig.json != null && humanDetectConfig.json.has("MainStreamOverlay");
                if (enableStreamOverlay) {

                    items.add(new SettingItem(34, "g_human_sensitivity_cell", 3001));

                    items.add(new SettingItem(1, "g_stream_overlay_cell", 3003));
                }else {

                    items.add(new SettingItem(34, "g_human_sensitivity_cell", 3003));
                }
            }else {

                items.add(new SettingItem(1, "g_human_enable_cell", 3004));
            }

            // The action, area and schedule rows exist only while at least one detection is on.
            if((motionConfig.isEnabled() == true) || (humanDetectConfig.isEnabled() == true)) {

                items.add(new SettingItem(17, "g_general_split_cell", false));

                // theme starts at 3002 and becomes 3001 when the recorder rows come first, so the
                // email row gets 3001 after them and 3002 when it heads the group.
                int theme = 3002;
                if( deviceInfo.isRecorder() ) {
                    items.add(new SettingItem(1, "g_fullscreen_cell", 3002));
                    items.add(new SettingItem(1, "g_ptz_cell", 3001));
                    theme = 3001;
                }
                // Special models get only the capture and record toggles here and a light alarm
                // row below; others get the email, capture, record, audio and push toggles.
                if( deviceInfo.isSpecialModel() ) {

                    items.add(new SettingItem(1, "g_sdcard_capture_cell", 3002));
                    items.add(new SettingItem(1, "g_sdcard_record_cell", 3003));
                } else {

                    items.add(new SettingItem(1, "g_send_email_cell", theme));
                    items.add(new SettingItem(1, "g_sdcard_capture_cell", 3001));
                    items.add(new SettingItem(1, "g_sdcard_record_cell", 3001));
                    items.add(new SettingItem(1, "g_audio_alarm_cell", 3001));
                    items.add(new SettingItem(1, "g_enable_push_cell", 3003));
                }

                items.add(new SettingItem(17, "g_general_split_cell", false));

                items.add(new SettingItem(34, "g_motion_area_cell", 3002));
                items.add(new SettingItem(34, "g_motion_schedule_cell", 3003));
            }

            if( deviceInfo.isSpecialModel() ) {

                items.add(new SettingItem(17, "g_general_split_cell", false));

                items.add(new SettingItem(34, "g_light_alarm_cell", 3004));

            } else {
                JSONObject functionList = deviceInfo.functionList;
                // A null function list counts as no cry detect support.
                boolean hasCryDetect = functionList != null && l_2.n0(functionList, "FunctionList.Push.CryDetect.Support", false);

                if( hasCryDetect ) {

                    items.add(new SettingItem(17, "g_general_split_cell", false));

                    items.add(new SettingItem(34, "g_cry_detect_cell", 3004));
                }
            }
            items.add(new SettingItem(17, "g_general_split_cell", false));

            items.add(new SettingItem(7, "g_save_cell", 3004));

            // The click handler indexes items by list position, so the adapter's rows and items
            // must stay in the same order.
            adapter.setItems( items );
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Order matters: binding is inflated before setupSubviews reads its views, and the config
        // fields are set before setupSubviews, whose buildItems reads them.
        super.onCreate( savedInstanceState );

        binding = ListLayoutBinding.inflate(getLayoutInflater()) ;  //从list_layout中获取所有的名称为id的视图
        View view = binding.getRootLayout();
        setContentView(view);//将view放到当前视图中

        applayCustomActionBar(getString(R.string.human_alarm_info));  //设置页顶，返回页，按钮
        translucentStatusBar();

        humanDetectConfig = deviceInfo.recordSettings;    // human alarm
        alarmConfig = deviceInfo.timerSettings;      // set actions for motion/human detection
        scheduleConfig = deviceInfo.scheduleSettings;
        motionConfig = deviceInfo.alarmSettings;      // motion detection
        // These two start empty; the AlarmOverlayInfo and PushEventInterval replies fill them
        // through load.
        overlayConfig = new MaintenanceConfig( m_context, 2);
        pushIntervalConfig = new AlarmConfig( m_context );       // PushEventInterval

        setupSubviews();
        buildItems();
    }

    @Override
    public final void onStart() {

        super.onStart();

        // DeviceManager keeps one listener, so this replaces whatever screen held it and routes
        // every reply to onEvent.
        DeviceManager.instance.listener = this;

        // Only the first appearance loads from the device; later starts, such as returning from
        // the schedule or area screen, just redraw the rows from the shared configs.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // The dismiss callback leaves the screen through willReturnBack.
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public void onDismiss() {
                    Gran_HumanAlarmInfoActivity.this.willReturnBack();
                }
            });

            // Channel numbers are formatted with Locale.ENGLISH so the digits in each path stay
            // ASCII whatever the phone's locale.
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId,String.format(Locale.ENGLISH,"GET /System/%d/PushEventInterval",channelId),"");
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId,"GET /Alarm/OverlayInfo HTTP/1.1","");
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId,String.format(Locale.ENGLISH,"GET /Alarm/%d/PolygonConfig HTTP/1.1",channelId),"");
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId,String.format(Locale.ENGLISH,"GET /Alarm/%d/PolygonSchedule HTTP/1.1",channelId),"");

            // The human config is read from PeopleDetectV1 or PeopleDetect depending on
            // supportsHumanSensitivity, and saveSettings writes to the same path.
            if( deviceInfo.supportsHumanSensitivity() ) {

                DevicesManage.getInstance().cmd902(deviceInfo.deviceId,String.format(Locale.ENGLISH,"GET /Pictures/%d/PeopleDetectV1 HTTP/1.1",channelId),"");
            }else {

                DevicesManage.getInstance().cmd902(deviceInfo.deviceId,String.format(Locale.ENGLISH,"GET /Pictures/%d/PeopleDetect HTTP/1.1",channelId),"");
            }
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId,String.format(Locale.ENGLISH,"GET /Pictures/%d/Motion HTTP/1.1",channelId),"");

        }else {

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        isResumed = true;
        // The configs may have changed while another screen was on top, so rows are redrawn on
        // each resume once the adapter exists.
        if (adapter != null) adapter.notifyDataSetChanged();
    }


    @Override
    public final void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Sends each config to the device as one raw request: a request line, a blank line
     * ("\r\n\r\n") and the XML body, passed through cmd902 for this device. No reply is read here;
     * the dialog shown below is closed in onEvent when the PolygonSchedule reply arrives.
     */
    public final void saveSettings() {

        // The trigger flags are set from the enable states before alarmConfig's XML is taken for
        // PolygonConfig below.
        alarmConfig.useForMotionDetect = motionConfig.isEnabled();
        alarmConfig.useForPeopleDetect = humanDetectConfig.isEnabled();

        if( isResumed == true )
            mDialog.showMessage(m_context,null);

        // Sent only once the GET reply has loaded it, so unloaded default values are not written
        // to the device.
        if (pushIntervalConfig.loaded) {
            String url = String.format(Locale.ENGLISH, "PUT /System/%d/PushEventInterval", channelId);
            String xml = pushIntervalConfig.toXml();
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, url + "\r\n\r\n" + xml,"");
        }

        String url = String.format(Locale.ENGLISH,"PUT /Pictures/%d/Motion",channelId);
        String xml = motionConfig.toXml();
        DevicesManage.getInstance().cmd902(deviceInfo.deviceId,url+"\r\n\r\n"+ xml,"");

        // The human config goes to the same PeopleDetectV1 or PeopleDetect path it was read from
        // in onStart.
        if( deviceInfo.supportsHumanSensitivity() ) {

            xml = humanDetectConfig.toXml();
            url = String.format(Locale.ENGLISH, "PUT /Pictures/%d/PeopleDetectV1", channelId);
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, url + "\r\n\r\n" + xml,"");
        }else {

            xml = humanDetectConfig.toXml();
            url = String.format(Locale.ENGLISH, "PUT /Pictures/%d/PeopleDetect", channelId);
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, url + "\r\n\r\n" + xml,"");
        }
        String  str2 = "PUT /Alarm/OverlayInfo HTTP/1.1"+"\r\n\r\n"+ overlayConfig.toXml();
        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, str2 ,"");

        url = "/Alarm";
        url = String.format(Locale.ENGLISH, "PUT " + url + "/%d/PolygonConfig", channelId);
        xml = alarmConfig.getXml();
        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, url + "\r\n\r\n" + xml,"");

        // The schedule body starts from the stored XML text, then AllDay and the seven TimeBlock_N
        // elements are replaced with values from the json that onModesChanged edited; each call's
        // output is the next call's input.
        url = String.format(Locale.ENGLISH,"PUT /Alarm/%d/PolygonSchedule",channelId);

        xml = scheduleConfig.xml;

        xml = scheduleConfig.replaceTag(new StringBuffer(xml),"AllDay", "<AllDay>"+l_2.n0(scheduleConfig.json,"AllDay",false)+"</AllDay>").toString();

        xml = scheduleConfig.replaceNestedTag(new StringBuffer(xml),"TimeBlockList","TimeBlock_0", "<TimeBlock_0>"+l_2.f0(scheduleConfig.json,"TimeBlockList.TimeBlock_0")+"</TimeBlock_0>").toString();
        xml = scheduleConfig.replaceNestedTag(new StringBuffer(xml),"TimeBlockList","TimeBlock_1", "<TimeBlock_1>"+l_2.f0(scheduleConfig.json,"TimeBlockList.TimeBlock_1")+"</TimeBlock_1>").toString();
        xml = scheduleConfig.replaceNestedTag(new StringBuffer(xml),"TimeBlockList","TimeBlock_2", "<TimeBlock_2>"+l_2.f0(scheduleConfig.json,"TimeBlockList.TimeBlock_2")+"</TimeBlock_2>").toString();
        xml = scheduleConfig.replaceNestedTag(new StringBuffer(xml),"TimeBlockList","TimeBlock_3", "<TimeBlock_3>"+l_2.f0(scheduleConfig.json,"TimeBlockList.TimeBlock_3")+"</TimeBlock_3>").toString();
        xml = scheduleConfig.replaceNestedTag(new StringBuffer(xml),"TimeBlockList","TimeBlock_4", "<TimeBlock_4>"+l_2.f0(scheduleConfig.json,"TimeBlockList.TimeBlock_4")+"</TimeBlock_4>").toString();
        xml = scheduleConfig.replaceNestedTag(new StringBuffer(xml),"TimeBlockList","TimeBlock_5", "<TimeBlock_5>"+l_2.f0(scheduleConfig.json,"TimeBlockList.TimeBlock_5")+"</TimeBlock_5>").toString();
        xml = scheduleConfig.replaceNestedTag(new StringBuffer(xml),"TimeBlockList","TimeBlock_6", "<TimeBlock_6>"+l_2.f0(scheduleConfig.json,"TimeBlockList.TimeBlock_6")+"</TimeBlock_6>").toString();

        DevicesManage.getInstance().cmd902(deviceInfo.deviceId,url+"\r\n\r\n"+ xml,"");
    }

    /**
     * Hides the bottom bar and the action bar's right text button; mActionBar is cast to
     * EditBarView, so it must be one.
     */
    public final void hideBottomBar( boolean animated ) {

        View view = bottomBar;

        if (view != null) view.setVisibility(View.GONE);

        EditBarView actionBar = (EditBarView)mActionBar;
        actionBar.rightTextButton.setVisibility(View.GONE);
    }

    @Override
    public final void setupSubviews() {

        LinearLayout headerLayout = (LinearLayout) binding.headerLayout;

        RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The header's top margin is the status bar offset from StatusBarUtil, paired with
        // translucentStatusBar in onCreate.
        layout1.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);

        headerLayout.setLayoutParams(layout1);//将layout1放到headerLayout中

        adapter = new SettingsAdapter(m_context );

        // Through this listener the adapter calls back createViewHolder and bindViewHolder.
        adapter.listener = this;

        ((ListView) binding.listView).setAdapter(adapter);

        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes items directly; rows without a case below, such as
                // toggles and type 17 rows, do nothing on click.
                SettingItem item = (SettingItem) items.get(i);
                if (item == null) return;

                final String key = item.key;

                switch( key ) {

                    case "g_motion_sensitivity_cell":
                        // Each list dialog opens with the current label as its message, and the
                        // chosen value comes back through the listener built on this activity.
                        List<String> sensitivityLabel = motionConfig.sensivityLabels;
                        String msg = sensitivityLabel.get(motionConfig.getSensitivity() );
                        new ListDialog( m_context, sensitivityLabel, msg, new HumanAlarmSelectListener(Gran_HumanAlarmInfoActivity.this) );
                        break;

                    case "g_human_sensitivity_cell":
                            List<String> sensitivityLabel2 = humanDetectConfig.sensitivityLabels;
                            String msg2 = sensitivityLabel2.get(humanDetectConfig.getSensitivityLevel());

                            new ListDialog(m_context, sensitivityLabel2, msg2, new HumanSensitivityListener(Gran_HumanAlarmInfoActivity.this));
                            break;

                    case "g_motion_area_cell":
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", deviceInfo.deviceId);
                        bundle.putInt("channel", channelId);

                        // Configs reach the next screen through static fields set before it
                        // starts, not through the bundle; they are the same objects, so any change
                        // made there is seen here on return.
                        Gran_PolygonAreaActivity.overlayConfig = overlayConfig;

                        AppUtil.startActivity(m_context, Gran_PolygonAreaActivity.class,bundle);
                        break;

                    case "g_light_alarm_cell":

                        Bundle bundle3 = new Bundle();
                        bundle3.putString("devid", deviceInfo.deviceId);
                        bundle3.putInt("channelID", channelId);

                        Gran_GeneralAudioAlarmActivity.triggerConfig = alarmConfig;
                        AppUtil.startActivity(m_context, Gran_GeneralAudioAlarmActivity.class,bundle3);
                        break;

                    case "g_motion_schedule_cell":

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("devid", deviceInfo.deviceId);
                        bundle2.putInt("channelID", channelId);

                        // Earlier static sources are cleared before this schedule is set as the
                        // tertiary one, and this activity becomes the listener that receives
                        // onModesChanged.
                        Gran_ScheduleTimeActivity.clearScheduleSources();
                        Gran_ScheduleTimeActivity.tertiaryScheduleSource = scheduleConfig;
                        Gran_ScheduleTimeActivity.scheduleListener = Gran_HumanAlarmInfoActivity.this;
                        AppUtil.startActivity(m_context, Gran_ScheduleTimeActivity.class,bundle2);
                        break;

                    case  "g_alarm_space_cell":

                        List<String> motionLabel = pushIntervalConfig.channelList;
                        String msg3 = motionLabel.get(pushIntervalConfig.getMotionLevel());
                        new ListDialog( m_context, motionLabel, msg3, new HumanAlarmValueListener(Gran_HumanAlarmInfoActivity.this));
                        break;

                    case "g_cry_detect_cell":

                        Bundle bundle4 = new Bundle();
                        bundle4.putString("devid", deviceInfo.deviceId);
                        bundle4.putInt("channel", channelId);
                        AppUtil.startActivity(m_context, Gran_CryDetectActivity.class, bundle4);
                        break;
                }
            }
        });

        // Row titles by row key; bindViewHolder looks titles up here, so each key that buildItems
        // adds needs an entry.
        params.put("g_motion_enable_cell", getString(R.string.motion_alarm));
        params.put("g_motion_sensitivity_cell", getString(R.string.sensitivity));
        params.put("g_human_enable_cell", getString(R.string.human_alarm));
        params.put("g_human_sensitivity_cell", getString(R.string.sensitivity));

        params.put("g_send_email_cell", getString(R.string.send_email));
        params.put("g_send_ftp_cell", getString(R.string.send_ftp));
        params.put("g_sdcard_capture_cell", getString(R.string.sdcard_capture));
        params.put("g_sdcard_record_cell", getString(R.string.sdcard_record));
        params.put("g_audio_alarm_cell", getString(R.string.audio_alarm));
        params.put("g_enable_push_cell", getString(R.string.cell_enable_push));

        params.put("g_motion_area_cell", getString(R.string.motion_area));
        params.put("g_motion_schedule_cell", getString(R.string.motion_schedule));

        params.put("g_fullscreen_cell", getString(R.string.fullscreen_opt));
        params.put("g_ptz_cell", getString(R.string.ptz_opt));

        params.put("g_cry_detect_cell", getString(R.string.cry_detect));
        params.put("g_save_cell", getString(R.string.save));

        params.put("g_light_alarm_cell", getString(R.string.light_alarm));
        params.put("g_alarm_space_cell", getString(R.string.alarm_space));
        params.put("g_stream_overlay_cell", getString(R.string.stream_overlay));

        // buildItems runs here and once more right after setupSubviews returns in onCreate.
        buildItems();
    }

    @Override
    public final void willEnterEditMode(boolean b) {
        // Entering edit mode only hides a visible bottom bar.
        if( bottomBar != null && bottomBar.getVisibility() == View.VISIBLE ) {
            hideBottomBar(false);
        }
    }

    @Override
    public final void willReturnBack() {
        // Back first hides a visible bottom bar; only when it is already hidden does the screen
        // drop its DeviceManager listener, so replies stop reaching it, and go back.
        if( bottomBar != null && bottomBar.getVisibility() == View.VISIBLE ) {
            hideBottomBar(false);
        }else {

            DeviceManager.instance.listener = null;
            super.willReturnBack();
        }
    }
}
