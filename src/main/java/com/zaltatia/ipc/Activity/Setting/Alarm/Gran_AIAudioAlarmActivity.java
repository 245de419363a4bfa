/*
 * Shows and edits one device channel's audio alarm, light warning, alarm output and alarm schedule
 * settings as a list of toggle and selectable rows. onStart requests the current configuration,
 * onEvent loads each reply into its model and rebuilds the rows, and row clicks open list dialogs
 * or the schedule screen, whose result arrives in onModesChanged. Toggles and schedule changes end
 * in sendConfig, which writes the configuration back: recorders get four PUT transfer requests,
 * other devices one PUT command. Recorders show all sections and need the static audioAlarmDevice
 * set beforehand, while other devices show only the audio alarm rows backed by audioAlarmModel.
 */
package com.zaltatia.ipc.Activity.Setting.Alarm;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import app.settings.callbacks.DeviceSettingsBaseActivity;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Setting.DetectTime.Gran_ScheduleTimeActivity;
import com.zaltatia.ipc.R;

import app.config.AudioAlarmConfig;
import app.config.ContextConfig;
import app.config.MaintenanceConfig;

import app.solver.ListLayoutBinding;

import detection.config.AlarmSettings;
import detection.config.MotionSettings;
import detection.config.SensitivityCfg;

import app.device.DeviceManager;

import app.dialog.ListDialog;
import app.dialog.LoadingDialog;

import app.holder.ActionHolder;
import app.holder.SelectableHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.alarm.listener.AlarmOutDelayListener;
import app.alarm.listener.AudioDelayListener;
import app.alarm.listener.AudioSourceListener;
import app.alarm.listener.DelayTimeListener;
import app.alarm.listener.LightModeListener;

import org.json.JSONException;
import org.json.JSONObject;

import settings.SettingItem;
import settings.SettingsAdapter;

import app.util.AppUtil;
import app.util.StatusBarUtil;

/**
 * Serves as the adapter's listener for building rows, as the DeviceManager listener for device
 * replies, and as the schedule screen's listener for a chosen schedule mode.
 */
public class Gran_AIAudioAlarmActivity
        extends DeviceSettingsBaseActivity
        implements
        SettingsAdapter.SettingsAdapterListener,
        DeviceManager.ResultListener,
        Gran_ScheduleTimeActivity.ScheduleListener {
    /**
     * Static, so it is filled in from outside this screen; on recorders rebuildItems,
     * bindViewHolder and the toggle handler read and change its json, so it must be set before the
     * screen opens for a recorder.
     */
    public static AlarmSettings audioAlarmDevice;
    public ListLayoutBinding binding;
    /**
     * Created for every device type; its peopleMode flag is set again in onStart and onEvent
     * before each load.
     */
    public AudioAlarmConfig audioAlarmModel;
    /**
     * This and the three models below are created only for recorders in onCreate and stay null
     * otherwise; the non-recorder rows and the non-recorder branch of sendConfig do not read them.
     */
    public MaintenanceConfig alarmContentModel;
    public MotionSettings lightWarningModel;
    public ContextConfig alarmOutModel;
    /**
     * Handed to the schedule screen as its secondary source and rewritten by onModesChanged.
     */
    public MotionSettings alarmTimeModel;
    /**
     * True between onResume and onPause; sendConfig and the LightWarning reply show a dialog or
     * message only while it is true.
     */
    public boolean isResumed = false;
    /**
     * When set, sendConfig asks it to send its own updates before this screen's requests go out.
     */
    public static Gran_AIConfigActivity configActivity;

    @Override
    public void setupSubviews() {
        // Pushes the header below the status bar by the status bar's top offset.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(layoutParams);

        // The adapter calls back into createViewHolder and bindViewHolder through this listener.
        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are dispatched by key rather than by position, because positions shift
                // whenever rebuildItems adds or removes sub-rows.
                SettingItem item = items.get(position);

                if ("g_alarm_content_cell".equals(item.key)) {
                    List<String> types;
                    if (deviceInfo.isRecorder()) {
                        // channelId counts from 1, while channelConfigs and every request payload
                        // use channelId - 1, so channel 1 is index 0.
                        JSONObject channelConfig = (JSONObject) deviceInfo.channelConfigs.get(channelId - 1);
                        types = new ArrayList<String>();
                        // custom is always offered first; the other entries follow in the order of
                        // the checks below, each added only when its check passes.
                        types.add("custom");
                        JSONObject types2 = null;
                        if (channelConfig != null) {
                            Object obj = l_2.i0(channelConfig,
                                    "AudioAlarm.AudioAlarmType.ForHuman.AudioType");
                            if (obj instanceof JSONObject) {
                                types2 = (JSONObject) obj;
                            }
                        }
                        // When the channel config or its type section is missing, the fallback
                        // list is custom, alarm and dog.
                        if (types2 == null) {
                            types.add("alarm");
                            types.add("dog");
                        } else {
                            if (l_2.n0(types2, "Alarm", false))
                                types.add("alarm");
                            if (l_2.n0(types2, "dog", false))
                                types.add("dog");
                            if (l_2.n0(types2, "warning", false))
                                types.add("warning area");
                            if (l_2.n0(types2, "monitoring", false))
                                types.add("monitoring area");
                            if (l_2.n0(types2, "welcome", false))
                                types.add("welcome");
                            if (l_2.n0(types2, "DeepWater", false))
                                types.add("Deep Water Warning");
                            if (l_2.n0(types2, "PrivateTerritory", false))
                                types.add("Private territory");
                            if (l_2.n0(types2, "DangerZone", false))
                                types.add("danger zone");
                            if (l_2.n0(types2, "ValuableObjects", false))
                                types.add("Valuable objects");
                            if (l_2.n0(types2, "HighWarning", false))
                                types.add("High Warning");
                            if (l_2.n0(types2, "PrivateParking", false))
                                types.add("Private Parking");
                            if (l_2.n0(types2,"MindPersonalBelongings",false))
                                types.add("MindPersonalBelongings");
                            if (l_2.n0(types2,"CatchThief",false))
                                types.add("CatchThief");
                            if (l_2.n0(types2, "Help", false))
                                types.add("Help");
                            if (l_2.n0(types2,"Classification",false))
                                types.add("Classification");
                            if (l_2.n0(types2,"RecyclableWaste",false))
                                types.add("RecyclableWaste");
                            if (l_2.n0(types2,"HouseholdFoodWaste",false))
                                types.add("HouseholdFoodWaste");
                            if (l_2.n0(types2,"HazardousWaste",false))
                                types.add("HazardousWaste");
                            if (l_2.n0(types2,"ResidualWaste",false))
                                types.add("ResidualWaste");
                            if (l_2.n0(types2,"ClassificationAll",false))
                                types.add("ClassificationAll");
                        }
                    } else {
                        // Non-recorders report their available types directly.
                        types = deviceInfo.getAudioAlarmTypes();
                    }
                    // The dialog shows the translated labels, the current value is compared as a
                    // label, and the listener is given the raw type list.
                    List<String> names = audioAlarmModel.translateLabels(types);
                    String value = audioAlarmModel.getAudioTypeLabel();

                    new ListDialog(m_context, names, value,
                                           new AudioSourceListener(Gran_AIAudioAlarmActivity.this, types));
                } else if ("g_alarm_duration_cell".equals(item.key)) {
                    // Duration labels are indexed by the model's delay level, so getDelayLevel
                    // must stay within the bounds of durations.
                    new ListDialog(m_context, audioAlarmModel.durations,
                                           audioAlarmModel.durations.get(audioAlarmModel.getDelayLevel()),
                                           new AudioDelayListener(Gran_AIAudioAlarmActivity.this));
                } else if ("g_light_warning_type_cell".equals(item.key)) {
                    // The selected entry is index 1 when the light mode is Twinkle and index 0
                    // otherwise, so extra needs at least two labels.
                    new ListDialog(m_context, ((List<String>) lightWarningModel.extra),
                                           ((List<String>) lightWarningModel.extra).get("Twinkle".equals(
                                                   l_2.g0(lightWarningModel.json, "LightMode", "AlwaysOpen")) ? 1 : 0),
                                           new LightModeListener(Gran_AIAudioAlarmActivity.this));
                } else if ("g_light_warning_duration_cell".equals(item.key)) {
                    // Offers 1 to 60 seconds; the current value uses the same format, so a stored
                    // DelayTime of 5 gives the same text as the fifth entry, while 0 matches no
                    // entry.
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 1; i <= 60; i += 1)
                        list.add(String.format(Locale.ENGLISH, "%d%s", i, getString(R.string.seconds)));
                    new ListDialog(m_context, list,
                                           String.format(Locale.ENGLISH, "%d%s", l_2.Z(lightWarningModel.json, "DelayTime", 0), getString(R.string.seconds)),
                                           new DelayTimeListener(Gran_AIAudioAlarmActivity.this));
                }  else if ("g_alarm_out_duration_cell".equals(item.key)) {
                    // Same scheme with 1 to 120 seconds for the alarm output delay.
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 1; i <= 120; i += 1)
                        list.add(String.format(Locale.ENGLISH, "%d%s", i, getString(R.string.seconds)));
                    new ListDialog(m_context, list,
                                           String.format(Locale.ENGLISH, "%d%s", l_2.Z(alarmOutModel.json, "AlarmOut.Delay", 0), getString(R.string.seconds)),
                                           new AlarmOutDelayListener(Gran_AIAudioAlarmActivity.this));
                } else if ("g_alarm_time_cell".equals(item.key)) {
                    Bundle params = new Bundle();

                    params.putString("devid", deviceInfo.deviceId);
                    params.putInt("channelID", channelId);

                    // The schedule screen's static sources are cleared first so a previous
                    // caller's sources are not reused, then this screen registers to receive
                    // onModesChanged.
                    Gran_ScheduleTimeActivity.clearScheduleSources();

                    Gran_ScheduleTimeActivity.secondaryScheduleSource = alarmTimeModel;
                    Gran_ScheduleTimeActivity.scheduleListener = Gran_AIAudioAlarmActivity.this;
                    AppUtil.startActivity(m_context, Gran_ScheduleTimeActivity.class, params);
                }
            }
        });

        // Row titles by key, read by bindViewHolder.
        params.put("g_light_warning_cell", getString(R.string.lightMode));
        params.put("g_audio_alarm_cell", getString(R.string.audioAlarm));
        params.put("g_alarm_content_cell", getString(R.string.alarmContent));
        params.put("g_alarm_duration_cell", getString(R.string.alarmDelay));
        params.put("g_alarm_time_cell", getString(R.string.alarmTime));
        params.put("g_light_warning_duration_cell", getString(R.string.lightWarningDelay));
        params.put("g_light_warning_type_cell", getString(R.string.lightWarningType));
        params.put("g_alarm_out_enable_cell", getString(R.string.alarmOutDevice));
        params.put("g_alarm_out_duration_cell", getString(R.string.alarmOutDelay));

        rebuildItems();
    }

    /**
     * Rebuilds rows from the current enable flags while holding the items lock. Recorders get
     * three sections separated by split rows, and sub-rows appear only under an enabled toggle.
     * For example, beep on and light off gives ten rows: split, audio toggle, content, duration,
     * time, split, light toggle, split, alarm out toggle, alarm out duration.
     */
    public void rebuildItems() {
        synchronized (items) {
            items.clear();

            if (deviceInfo.isRecorder()) {
                items.add(new SettingItem(17, "g_general_split_cell", false));

                if (audioAlarmDevice.isBeepAlertEnabled()) {
                    items.add(new SettingItem(1, "g_audio_alarm_cell", 3002));
                    items.add(new SettingItem(34, "g_alarm_content_cell", 3001));
                    items.add(new SettingItem(34, "g_alarm_duration_cell", 3001));
                    items.add(new SettingItem(34, "g_alarm_time_cell", 3003));
                } else {
                    items.add(new SettingItem(1, "g_audio_alarm_cell", 3004));
                }

                items.add(new SettingItem(17, "g_general_split_cell", false));

                if (audioAlarmDevice.isLightAlarmEnabled()) {
                    items.add(new SettingItem(1, "g_light_warning_cell", 3002));
                    items.add(new SettingItem(34, "g_light_warning_type_cell", 3001));
                    items.add(new SettingItem(34, "g_light_warning_duration_cell", 3003));
                } else {
                    items.add(new SettingItem(1, "g_light_warning_cell", 3004));
                }

                items.add(new SettingItem(17, "g_general_split_cell", false));

                // Both alarm output rows are always shown, whatever their enable flag.
                items.add(new SettingItem(1, "g_alarm_out_enable_cell", 3002));
                items.add(new SettingItem(34, "g_alarm_out_duration_cell", 3003));
            } else {
                // Non-recorders get only the audio alarm section, driven by audioAlarmModel.
                if (audioAlarmModel.isEnabled()) {
                    items.add(new SettingItem(1, "g_audio_alarm_cell", 3002));
                    items.add(new SettingItem(34, "g_alarm_content_cell", 3001));
                    items.add(new SettingItem(34, "g_alarm_duration_cell", 3003));
                } else {
                    items.add(new SettingItem(1, "g_audio_alarm_cell", 3004));
                }
            }

            adapter.setItems(items);
        }
    }

    /**
     * Handles replies for this device only: ResponseStatus acknowledges writes, and named
     * configuration events load into their models. Branch order matters, since an event matching
     * audioAlarmDevice.name is taken before the fixed names further down.
     */
    @Override
    public void onEvent(String eventName, String deviceId, JSONObject obj) {
        if (!deviceId.equals(deviceInfo.deviceId)) {
            return;
        }

        try {
            if ("ResponseStatus".equals(eventName)) {
                // capacity carries the request URL and a status code, and only code 0 is reported
                // as success.
                JSONObject capacity = obj.getJSONObject("capacity");
                String url = capacity.getString("requestURL");
                String code = capacity.getString("statusCode");

                // On non-recorders, the reply to the single audio alarm PUT closes the dialog.
                // Recorder replies reach only the LightWarning branch, so on recorders the dialog
                // closes when the light warning write is answered.
                if (!deviceInfo.isRecorder() && (url.equals("/System/AudioAlarmConfig") || url.endsWith("/AudioAlarmConfigV1"))) {
                    mDialog.dismiss();

                    if (code.equals("0")) {
                        showMessage(m_context, R.string.opsuccess);
                    } else {
                        showMessage(m_context, R.string.opfail);
                    }
                } else if (url.endsWith("/LightWarning")) {
                    // Broadcasts the outcome, with result true only for code 0, so any receiver
                    // registered for this action learns whether the save worked.
                    Intent intent = new Intent();
                    intent.putExtra("result", code.equals("0"));
                    intent.setAction("g_didSaveDetectTimerNotification");
                    m_context.sendBroadcast(intent);

                    // The dialog is dismissed either way; the message is shown only while this
                    // screen is in the foreground.
                    if (isResumed) {
                        mDialog.dismiss();
                        if (code.equals("0")) {
                            showMessage(m_context, R.string.opsuccess);
                        } else {
                            showMessage(m_context, R.string.opfail);
                        }
                    } else {
                        mDialog.dismiss();
                    }
                }

            } else if (audioAlarmDevice != null && eventName.equals(audioAlarmDevice.name)) {
                if("AIIntelligentTrack".equals(eventName)){
                    // Cut the VoiceAlarm section out of the tracking config
                    SensitivityCfg cfg = (SensitivityCfg) audioAlarmDevice;
                    String trackXml = cfg.xml;
                    int fromIdx = trackXml.indexOf("<VoiceAlarm");
                    int toIdx = trackXml.indexOf("</VoiceAlarm>");
                    String xml;
                    // The end index adds the closing tag's length so the substring keeps the whole
                    // element; if either tag is absent, the model is loaded with an empty string.
                    if (fromIdx != -1 && toIdx != -1) {
                        xml = trackXml.substring(fromIdx, toIdx + "</VoiceAlarm>".length());
                    } else {
                        xml = "";
                    }
                    alarmContentModel.load(xml, l_2.a0(cfg.json, "VoiceAlarm"));
                }else{
                    // Other matching events carry their own xml and capacity.
                    alarmContentModel.load(obj.getString("xml"), obj.getJSONObject("capacity"));
                }
            } else if ("AlarmOutList".equals(eventName)) {
                alarmOutModel.load(obj.getString("xml"), obj.getJSONObject("capacity"));
            } else if ("AlarmSchedule".equals(eventName)) {
                alarmTimeModel.load(obj.getString("xml"), obj.getJSONObject("capacity"));
            } else if ("AudioAlarm".equals(eventName)) {
                // peopleMode is set before load so the load sees the mode for this event: false
                // for AudioAlarm and true for AudioAlarmConfig.
                audioAlarmModel.peopleMode = false;
                audioAlarmModel.load(obj.getString("xml"), obj.getJSONObject("capacity"));

                // Recorders wait for the LightWarning event to rebuild the rows and dismiss the
                // loading dialog.
                if (!deviceInfo.isRecorder()) {
                    rebuildItems();
                    mDialog.dismiss();
                }
            } else if ("AudioAlarmConfig".equals(eventName)) {
                audioAlarmModel.peopleMode = true;
                audioAlarmModel.load(obj.getString("xml"), obj.getJSONObject("capacity"));

                if (!deviceInfo.isRecorder()) {
                    rebuildItems();
                    mDialog.dismiss();
                }
            } else if ("LightWarning".equals(eventName)) {
                // A light warning reply rebuilds the rows and closes the loading dialog for every
                // device type.
                lightWarningModel.load(obj.getString("xml"), obj.getJSONObject("capacity"));
                rebuildItems();
                mDialog.dismiss();
            }
        } catch (JSONException e) {
            // A reply missing an expected field ends handling silently, with no message shown.
            e.getMessage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        applayCustomActionBar(getString(R.string.audioAlarm));
        translucentStatusBar();

        if (deviceInfo.isRecorder()) {
            alarmContentModel = new MaintenanceConfig(this, 0);
            lightWarningModel = new MotionSettings(this, 1);
            alarmOutModel = new ContextConfig(this);
            alarmTimeModel = new MotionSettings(this, 0);
        }
        // peopleMode starts true and is set again in onStart, according to the device type, before
        // the first request.
        audioAlarmModel = new AudioAlarmConfig(this);
        audioAlarmModel.peopleMode=true;
        setupSubviews();
        rebuildItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        if (adapter != null) {
            // Refreshes the visible rows on return, for example after the schedule screen has
            // changed alarmTimeModel.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-registered on every start, because the manager holds a single listener field and
        // willReturnBack clears it.
        DeviceManager.instance.listener = this;

        // Configuration is fetched only on the first appearance; later starts keep the models
        // already loaded.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // If the loading dialog's dismiss callback fires, willReturnBack runs and unregisters
            // this screen.
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public void onDismiss() {
                    willReturnBack();
                }
            });

            // Recorders read four resources through transfer requests, each carrying the
            // zero-based channel in its JSON argument, and the replies are handled in onEvent.
            if (deviceInfo.isRecorder()) {
                audioAlarmModel.peopleMode=true;
                DeviceManager.instance.sendTransferRequest("/System/1/AudioAlarmConfigV1",
                                                                "GET",
                                                                channelId - 1,
                                                                null,
                                                                "{\"channelID\": " + (channelId - 1) + "}",
                                                                deviceInfo.deviceId);

                DeviceManager.instance.sendTransferRequest("/Alarm/1/AlarmSchedule",
                                                                "GET",
                                                                channelId - 1,
                                                                null,
                                                                "{\"channelID\": " + (channelId - 1) + "}",
                                                                deviceInfo.deviceId);

                DeviceManager.instance.sendTransferRequest("/Alarm/AlarmOut",
                                                                "GET",
                                                                channelId - 1,
                                                                null,
                                                                "{\"channelID\": " + (channelId - 1) + "}",
                                                                deviceInfo.deviceId);

                DeviceManager.instance.sendTransferRequest("/Alarm/1/LightWarning",
                                                                "GET",
                                                                channelId - 1,
                                                                null,
                                                                "{\"channelID\": " + (channelId - 1) + "}",
                                                                deviceInfo.deviceId);
            } else if(deviceInfo.supportsCarDetect()) {
                // Car-detect devices use the V1 path with people mode, and other devices use the
                // older path without it; sendConfig picks the same path for writes.
                audioAlarmModel.peopleMode=true;
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId,"GET /System/1/AudioAlarmConfigV1","");
            } else {
                audioAlarmModel.peopleMode=false;
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId,"GET /System/AudioAlarmConfig","");
            }
        }
    }

    @Override
    public Object createViewHolder(int position, View view) {
        SettingItem item = items.get(position);

        if (item.type == 1) {
            ActionHolder holder = new ActionHolder(m_context, view, item.type);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row key comes from the tag set in bindViewHolder, so a reused holder
                    // acts on the row it currently shows.
                    String selectedKey = (String) v.getTag();

                    if ("g_audio_alarm_cell".equals(selectedKey)) {
                        // Audio alarm
                        if (deviceInfo.isRecorder()) {
                            // Each toggle flips the current flag and writes it back as the string
                            // true or false.
                            boolean enabled = !Gran_AIAudioAlarmActivity.audioAlarmDevice.isBeepAlertEnabled();

                            l_2.D0(Gran_AIAudioAlarmActivity.audioAlarmDevice.json, "Trigger.BeepAlert.Enable", enabled ? "true" : "false");
                        } else {
                            boolean enabled = !audioAlarmModel.isEnabled();

                            l_2.D0(audioAlarmModel.json, "Enable", enabled ? "true" : "false");
                        }
                    } else if ("g_light_warning_cell".equals(selectedKey)) {
                        // Light warning
                        boolean enabled = !Gran_AIAudioAlarmActivity.audioAlarmDevice.isLightAlarmEnabled();

                        l_2.D0(Gran_AIAudioAlarmActivity.audioAlarmDevice.json, "Trigger.LightAlarm.Enable", enabled ? "true" : "false");
                    } else if ("g_alarm_out_enable_cell".equals(selectedKey)) {
                        // Alarm out
                        boolean enabled = !l_2.n0(Gran_AIAudioAlarmActivity.audioAlarmDevice.json, "Trigger.AlarmOut.Enable", false);

                        l_2.D0(Gran_AIAudioAlarmActivity.audioAlarmDevice.json, "Trigger.AlarmOut.Enable", enabled ? "true" : "false");
                    }

                    // Rows are rebuilt before sending, so enabling a section shows its sub-rows at
                    // once, before the device answers.
                    rebuildItems();
                    sendConfig();
                }
            });

            return holder;
        }

        if (item.type == 34) {
            Resources resources = m_context.getResources();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_48)));

            return new SelectableHolder(m_context, view, item.type);
        }

        return null;
    }

    @Override
    public void bindViewHolder(int position, Object wrapper) {
        SettingItem item = items.get(position);

        if (item.type == 1) {
            ActionHolder holder = (ActionHolder) wrapper;
            holder.titleView.setText((CharSequence) params.get(item.key));
            holder.moreButton.setTag(item.key);
            holder.applyTheme(m_context, item.style);
            // The subtitle is visible by default and is hidden only for the non-recorder audio
            // toggle.
            holder.subtitleView.setVisibility(View.VISIBLE);

            if ("g_audio_alarm_cell".equals(item.key)) {
                if (deviceInfo.isRecorder()) {
                    holder.moreButton.setSelected(audioAlarmDevice.isBeepAlertEnabled());
                    holder.subtitleView.setText(R.string.alarmContentAudioAlarmDesc);
                } else {
                    holder.moreButton.setSelected(audioAlarmModel.isEnabled());
                    holder.subtitleView.setVisibility(View.GONE);
                }
            } else if ("g_light_warning_cell".equals(item.key)) {
                holder.moreButton.setSelected(audioAlarmDevice.isLightAlarmEnabled());
                holder.subtitleView.setText(R.string.checkOutLightWhenAlarm);
            } else if ("g_alarm_out_enable_cell".equals(item.key)) {
                holder.moreButton.setSelected(l_2.n0(audioAlarmDevice.json, "Trigger.AlarmOut.Enable", false));
                holder.subtitleView.setText(R.string.alarmCounterDevicesDesc);
            }
        } else if (item.type == 34) {
            SelectableHolder holder = (SelectableHolder) wrapper;
            holder.titleView.setText((CharSequence) params.get(item.key));
            holder.subtitleView.setVisibility(View.VISIBLE);
            // The subtitle is cleared first because the holder may be reused, and only some keys
            // set a new value.
            holder.subtitleView.setText("");
            holder.iconView.setVisibility(View.GONE);
            holder.applyTheme(m_context, item.style);

            if ("g_alarm_content_cell".equals(item.key)) {
                holder.subtitleView.setText(audioAlarmModel.getAudioTypeLabel());
            } else if ("g_alarm_duration_cell".equals(item.key)) {
                holder.subtitleView.setText(audioAlarmModel.durations.get(audioAlarmModel.getDelayLevel()));
            } else if ("g_alarm_time_cell".equals(item.key)) {
                // extra holds the labels of the schedule modes and is indexed by the current mode.
                holder.subtitleView.setText(((List<String>) alarmTimeModel.extra).get(alarmTimeModel.getScheduleMode()));
            } else if ("g_light_warning_type_cell".equals(item.key)) {
                holder.subtitleView.setText(((List<String>) lightWarningModel.extra).get(
                        "Twinkle".equals(l_2.g0(lightWarningModel.json, "LightMode", "AlwaysOpen")) ? 1 : 0));
            } else if ("g_light_warning_duration_cell".equals(item.key)) {
                holder.subtitleView.setText(String.format(
                        Locale.ENGLISH, "%d%s", l_2.Z(lightWarningModel.json, "DelayTime", 0), getString(R.string.seconds)));
            } else if ("g_alarm_out_duration_cell".equals(item.key)) {
                holder.subtitleView.setText(String.format(
                        Locale.ENGLISH, "%d%s", l_2.Z(alarmOutModel.json, "AlarmOut.Delay", 0), getString(R.string.seconds)));
            }
        }
    }

    /**
     * Writes the current models back to the device.
     */
    public void sendConfig() {
        // The message dialog appears only in the foreground, and the reply handling in onEvent
        // dismisses it.
        if (isResumed) {
            mDialog.showMessage(m_context, null);
        }

        if (configActivity != null) {
            configActivity.sendConfigUpdates();
        }

        // Recorders get four PUTs in the same order as the GETs in onStart, with the light warning
        // last.
        if (deviceInfo.isRecorder()) {
            DeviceManager.instance
                    .sendTransferRequest("/System/1/AudioAlarmConfigV1",
                                         "PUT",
                                         channelId - 1,
                                         audioAlarmModel.toXml(),
                                         "{\"channelID\": " + (channelId - 1) + "}",
                                         deviceInfo.deviceId);

            DeviceManager.instance
                    .sendTransferRequest("/Alarm/1/AlarmSchedule",
                                         "PUT",
                                         channelId - 1,
                                         alarmTimeModel.toXml(),
                                         "{\"channelID\": " + (channelId - 1) + "}",
                                         deviceInfo.deviceId);

            // The alarm output body is built by replaceTag on a copy of the stored xml, passing a
            // new Delay element that holds the current delay from json.
            DeviceManager.instance
                    .sendTransferRequest("/Alarm/AlarmOut",
                                         "PUT",
                                         channelId - 1,
                                         alarmOutModel.replaceTag(new StringBuffer(alarmOutModel.xml), "Delay",
                                                 "<Delay>" + l_2.i0(alarmOutModel.json, "AlarmOut.Delay") + "</Delay>").toString(),
                                         "{\"channelID\": " + (channelId - 1) + "}",
                                         deviceInfo.deviceId);

            DeviceManager.instance
                    .sendTransferRequest("/Alarm/1/LightWarning",
                                         "PUT",
                                         channelId - 1,
                                         lightWarningModel.toXml(),
                                         "{\"channelID\": " + (channelId - 1) + "}",
                                         deviceInfo.deviceId);
        } else {
            if (deviceInfo.supportsCarDetect()) {
                // The command is a request line, an empty line and the XML body, separated by CRLF
                // pairs.
                String cmd = "PUT /System/1/AudioAlarmConfigV1\r\n\r\n" + audioAlarmModel.toXml();
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId,cmd,"");
            } else {
                String cmd = "PUT /System/AudioAlarmConfig\r\n\r\n" + audioAlarmModel.toXml();
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId,cmd,"");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void willReturnBack() {
        // Unregisters before leaving so later replies are not delivered to this screen.
        DeviceManager.instance.listener = null;

        super.willReturnBack();
    }

    @Override
    public void onModesChanged(int mode, List<Map<String, String>> customSchedules) {
        if (mode == 0) {
            // Full-time
            l_2.D0(alarmTimeModel.json, "AllDay", "true");
        } else {
            l_2.D0(alarmTimeModel.json, "AllDay", "false");

            if (mode == 1) {
                // Day
                for (int i = 0; i <= 6; i += 1) {
                    // TimeBlock_0 through TimeBlock_6 all get the same string.
                    l_2.D0(alarmTimeModel.json, "TimeBlockList.TimeBlock_" + i, "000000000000000011111111111111111111111100000000");
                }
            } else if (mode == 2) {
                // Night
                for (int i = 0; i <= 6; i += 1) {
                    l_2.D0(alarmTimeModel.json, "TimeBlockList.TimeBlock_" + i, "111111111111111100000000000000000000000011111111");
                }
            }
        }

        // Mode 3 has already passed the else branch above, so AllDay is already false.
        if (mode == 3) {
            // Custom
            String timeBlcokString = "";
            // Only the first custom schedule is used; the list must not be empty, Weekday needs at
            // least seven characters, and both times must be in HH:mm form.
            Map<String, String> schedule = customSchedules.get(0);
            String week = schedule.get("Weekday");
            boolean[] seletedDate = new boolean[7];
            boolean groupEnable = false;

            for (int i = 0; i < 7; i += 1) {
                // Day i is selected when character i of Weekday is 1.
                seletedDate[i] = week.substring(i, i + 1).equals("1");
            }

            String startTime = schedule.get("StartTime");
            String endTime = schedule.get("EndTime");
            String[] startTimeArray = startTime.split(":");
            int startTimeHour = Integer.parseInt(startTimeArray[0]);
            int startTimeMin = Integer.parseInt(startTimeArray[1]);
            String[] endTimeArray = endTime.split(":");
            int endTimeHour = Integer.parseInt(endTimeArray[0]);
            int endTimeMin = Integer.parseInt(endTimeArray[1]);

            // Times are compared as strings, which orders them correctly only when both are
            // zero-padded; equal or increasing times take the same-day branch, and otherwise the
            // range wraps past midnight.
            if (startTime.compareTo(endTime) <= 0) {
                // Each hour adds two characters, giving 48. For example, 08:30 to 17:00: hours 0
                // to 7 add 00, hour 8 adds 01 since the start minute is not 0, hours 9 to 16 add
                // 11, hour 17 adds 00 since the end minute is 0, and hours 18 to 23 add 00.
                for (int i = 0; i <= 23; i += 1) {
                    if (i < startTimeHour || i > endTimeHour) {
                        timeBlcokString += "00";
                    } else if (i == startTimeHour && i == endTimeHour) {
                        timeBlcokString += startTimeMin == 0 && endTimeMin != 0 ? "10" : "00";
                    } else if (i == startTimeHour) {
                        timeBlcokString += startTimeMin == 0 ? "11" : "01";
                    } else if (i == endTimeHour) {
                        timeBlcokString += endTimeMin == 0 ? "00" : "10";
                    } else {
                        timeBlcokString += "11";
                    }
                }
            } else {
                // The wrapped range is filled the other way round. For example, 22:00 to 06:30:
                // hours 0 to 5 add 11, hour 6 adds 10, hours 7 to 21 add 00, and hours 22 and 23
                // add 11.
                for (int i = 0; i <= 23; i += 1) {
                    if (i < endTimeHour || i > startTimeHour) {
                        timeBlcokString += "11";
                    } else if (i == endTimeHour && i == startTimeHour) {
                        timeBlcokString += endTimeMin == 0 ? "01" : "11";
                    } else if (i == endTimeHour) {
                        timeBlcokString += endTimeMin == 0 ? "00" : "10";
                    } else if (i == startTimeHour) {
                        timeBlcokString += startTimeMin == 0 ? "11" : "01";
                    } else {
                        timeBlcokString += "00";
                    }
                }
            }

            groupEnable = seletedDate[0] || seletedDate[1] || seletedDate[2] || seletedDate[3] || seletedDate[4] || seletedDate[5] || seletedDate[6];

            // If no day is selected, all seven days are enabled instead.
            if (!groupEnable) {
                for (int i = 0; i < 7; i += 1) {
                    seletedDate[i] = true;
                }
            }

            // Selected days get the built string, and unselected days get 48 zeros.
            for (int i = 0; i < 7; i += 1) {
                boolean enabled = seletedDate[i];

                l_2.D0(alarmTimeModel.json,
                        "TimeBlockList.TimeBlock_" + i, enabled ? timeBlcokString : "000000000000000000000000000000000000000000000000");
            }
        }

        // Sent at once, so each mode change triggers a full write.
        sendConfig();
    }
}
