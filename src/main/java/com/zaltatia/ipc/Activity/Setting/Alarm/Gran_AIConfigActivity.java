/*
 * Per-channel AI alarm settings screen. It asks the device for the ElectronicFence, TraversePlane,
 * OffDutyDetect and PassengerFlowStatics configurations, the ObjectTrack setting and, on
 * non-recorder devices, the alarm push interval. It then lists feature switches and detail rows
 * derived from whichever feature is enabled. Replies come back through onEvent from the
 * DeviceManager singleton, which this activity registers with in onStart and detaches from in
 * willReturnBack. Each reply is loaded into its model, and the DeviceInfo reply rebuilds the rows
 * and closes the loading dialog. Edits made here, or in child screens that receive the shared
 * models through static fields, end in saveConfig, which sends each loaded model back to the
 * device.
 */
package com.zaltatia.ipc.Activity.Setting.Alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import app.alarm.listener.AiConfigTogglesListener;
import app.alarm.listener.AiConfigValueListener;
import app.config.AlarmConfig;
import app.config.MotionDetectConfig;
import app.device.DeviceManager;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import detection.config.AlarmSettings;
import detection.config.CrossBorderDetectCfg;
import detection.config.ElectronicDenceCfg;
import detection.config.OffDutyDetectCfg;
import detection.config.PassengerFlowStatisticsCfg;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_CrossBorderDetectAreaActivity;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_ElectronicFenceDetectAreaActivity;
import com.zaltatia.ipc.Activity.Setting.DetectTime.Gran_DetectTimeActivity;
import com.zaltatia.ipc.Activity.Setting.DetectTime.Gran_ScheduleTimeActivity;

import app.holder.ActionHolder;
import app.holder.SelectableHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.SettingItem;
import settings.SettingsAdapter;

/**
 * Acts as the adapter's row factory and binder, as the DeviceManager event sink, and as the
 * callback target for the two detection-time editor screens, so the mode or schedule picked there
 * comes back into onModesChanged.
 */
public class Gran_AIConfigActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener, Gran_DetectTimeActivity.ModeListener, Gran_ScheduleTimeActivity.ScheduleListener {
    public static final int initialIndex = 0;

    /**
     * View binding holding the header layout and the list view, inflated once in onCreate before
     * anything touches the views.
     */
    public ListLayoutBinding binding;
    /**
     * True only between onResume and onPause. saveConfig and onEvent read it to decide whether the
     * progress message and save-result toasts belong on this screen.
     */
    public boolean resumed = false;

    /**
     * Push-interval model. It is loaded only from the PushEventInterval reply, which is requested
     * only for non-recorder devices, and is written back only for them.
     */
    public AlarmConfig alarmSpaceModel;
    public CrossBorderDetectCfg traversePlaneModel;
    public ElectronicDenceCfg electronicFenceModel;
    public OffDutyDetectCfg offDutyDetectModel;
    public PassengerFlowStatisticsCfg passengerFlowModel;
    /**
     * The model whose detail rows are shown and which the child editors edit. rebuildItemList sets
     * it to the last enabled feature in fence, trip line, off-duty, passenger order, and leaves it
     * unchanged when none is enabled. It is null until some feature has been enabled.
     */
    public AlarmSettings currentModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be inflated and set as content before setupSubviews, which reaches into
        // its header and list views.
        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        String title = getString(R.string.gran_ipc_alarm_config);
        applayCustomActionBar(title);
        translucentStatusBar();

        MotionDetectConfig cfg = deviceInfo.alarmSettings;

        // The four feature models are created empty here. Their enabled flags stay at whatever the
        // constructors give until the device replies, so the first row build reflects that default
        // state.
        alarmSpaceModel = new AlarmConfig(m_context);
        traversePlaneModel = new CrossBorderDetectCfg(m_context);
        electronicFenceModel = new ElectronicDenceCfg(m_context);
        offDutyDetectModel = new OffDutyDetectCfg(m_context);
        passengerFlowModel = new PassengerFlowStatisticsCfg(m_context);

        setupSubviews();
        rebuildItemList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering this activity as the singleton's listener routes every device reply to
        // onEvent. willReturnBack undoes it.
        DeviceManager helper = DeviceManager.instance;
        helper.listener = this;

        // The flag is cleared on the first pass, so the queries and the loading dialog run once
        // per activity instance and not again when the user returns from a child screen.
        if(mIsFirstAppear) {
            mIsFirstAppear = false;
            // The loading dialog stays up until the DeviceInfo reply dismisses it. Its dismiss
            // callback is wired to willReturnBack, so dismissing it routes through the screen's
            // exit path.
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public void onDismiss() {
                    willReturnBack();
                }
            });
            // Recorder devices are addressed through transfer requests with a zero-based channel
            // (channelId - 1), passed both as an argument and inside the JSON params. Other
            // devices take a plain "GET path" string through cmd902.
            if(deviceInfo.isRecorder()) {
                if(deviceInfo.supportsSmartDetect("ElectronicFence", channelId)) {
                    // 查询电子围栏配置
                    String uri = "/System/ElectronicDenceUIDesignCfg";
                    // Example: channelId 3 gives params {"channelID": 2}.
                    String params = "{\"channelID\": " + (channelId - 1) + "}";
                    helper.sendTransferRequest(uri, "GET", channelId - 1, null, params, deviceInfo.deviceId);
                }

                if(deviceInfo.supportsSmartDetect("TraversePlane", channelId)) {
                    String uri = "/System/CrossBorderDetectUIDesignInfo";
                    String params = "{\"channelID\": " + (channelId - 1) + "}";
                    helper.sendTransferRequest(uri, "GET", channelId - 1, null, params, deviceInfo.deviceId);
                }

                if(deviceInfo.supportsSmartDetect("OffDutyDetect", channelId)) {
                    String uri = "/System/OffDutyDetectUIDesignCfg";
                    String params = "{\"channelID\": " + (channelId - 1) + "}";
                    helper.sendTransferRequest(uri, "GET", channelId - 1, null, params, deviceInfo.deviceId);
                }

                if(deviceInfo.supportsSmartDetect("PassengerFlowStatics", channelId)) {
                    String uri = "/System/PassengerFlowStatisticsUIDesignCfg";
                    String params = "{\"channelID\": " + (channelId - 1) + "}";
                    helper.sendTransferRequest(uri, "GET", channelId - 1, null, params, deviceInfo.deviceId);
                }
                if(deviceInfo.supportsSmartDetect("ObjectTrack", channelId)) {
                    String uri = "/AI/IntelligentTrack";
                    String params = "{\"channelID\": " + (channelId - 1) + "}";
                    helper.sendTransferRequest(uri, "GET", channelId - 1, null, params, deviceInfo.deviceId);
                }
            } else {
                // 查询告警间隔
                String uri = String.format("GET /System/%d/PushEventInterval", channelId);
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, uri, "");

                if(deviceInfo.supportsSmartDetect("ElectronicFence", channelId)) {
                    DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/ElectronicDenceUIDesignCfg", "");
                }

                if(deviceInfo.supportsSmartDetect("TraversePlane", channelId)) {
                    DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/CrossBorderDetectUIDesignInfo", "");
                }

                if(deviceInfo.supportsSmartDetect("OffDutyDetect", channelId)) {
                    DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/OffDutyDetectUIDesignCfg", "");
                }

                if(deviceInfo.supportsSmartDetect("PassengerFlowStatics", channelId)) {
                    DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/PassengerFlowStatisticsUIDesignCfg", "");
                }
                if(deviceInfo.supportsSmartDetect("ObjectTrack", channelId)) {
                    DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /AI/IntelligentTrack", "");
                }
            }
            // DeviceInfo is queried after all configuration queries have been sent. Its reply is
            // the point where onEvent rebuilds the list and closes the loading dialog.
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/DeviceInfo", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Child screens edit the shared models directly, so redrawing on return is enough to show
        // their changes in the subtitles and switches.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setupSubviews() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pushes the header down by the status bar offset, because the status bar was made
        // translucent and would otherwise overlap it.
        layoutParams.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(layoutParams);

        adapter = new SettingsAdapter(m_context);
        // The adapter delegates row creation and binding back to createViewHolder and
        // bindViewHolder through this listener.
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);

        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = (SettingItem) items.get(position);
                final String key = item.key;
                // Area editing goes to the cross-border editor when TraversePlane is on. The other
                // three features share the fence area editor, which receives currentModel. If no
                // feature is enabled, the tap does nothing.
                if ("g_detect_area_cell".equals(key)) {
                    if(traversePlaneModel.isEnabled()) {
                        // Child screens read their model from static fields, so each field is
                        // assigned before startActivity and the child edits the same object this
                        // screen later saves.
                        Gran_CrossBorderDetectAreaActivity.lineConfig = traversePlaneModel;

                        Bundle bundle = new Bundle();
                        bundle.putString("devid", deviceInfo.deviceId);
                        bundle.putInt("channel", channelId);
                        AppUtil.startActivity(m_context, Gran_CrossBorderDetectAreaActivity.class, bundle);
                    } else if(electronicFenceModel.isEnabled() || offDutyDetectModel.isEnabled() || passengerFlowModel.isEnabled()) {
                        Gran_ElectronicFenceDetectAreaActivity.currentSetting = currentModel;

                        Bundle bundle = new Bundle();
                        // The key looked up is the tapped row's own key, so the title passed is
                        // the label of the area row.
                        bundle.putString("title", (String) params.get(item.key));
                        bundle.putString("devid", deviceInfo.deviceId);
                        bundle.putInt("channel", channelId);
                        AppUtil.startActivity(m_context, Gran_ElectronicFenceDetectAreaActivity.class, bundle);
                    }
                } else if ("g_detect_time_cell".equals(key)) {
                    // Cleared before launching the editor. The save triggered from its callback
                    // then skips the progress message here, and its reply only dismisses the
                    // dialog instead of showing a toast.
                    resumed = false;
                    // Models without an event slot list are edited as a weekly block schedule in
                    // the schedule editor. Models with a slot list go to the mode and time-range
                    // editor below.
                    if(currentModel.isEventScheduleAbsent()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", deviceInfo.deviceId);
                        bundle.putInt("channelID", channelId);

                        Gran_ScheduleTimeActivity.clearScheduleSources();
                        Gran_ScheduleTimeActivity.primaryScheduleSource = currentModel;
                        Gran_ScheduleTimeActivity.scheduleListener = Gran_AIConfigActivity.this;
                        AppUtil.startActivity(m_context, Gran_ScheduleTimeActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("supportMultiTimer", true);
                        bundle.putBoolean("supportWeek", true);
                        // The current mode index tells the editor which preset (slot IDs 1 to 3)
                        // or custom mode is active, matching how onModesChanged interprets the
                        // returned index.
                        bundle.putInt("timeMode", currentModel.getScheduleMode());

                        // 收集ID为1~3以外且不为00:00-00:00的时间段
                        AlarmSettings model = currentModel;
                        ArrayList<Map<String, String>> timeEntries = new ArrayList<>();
                        JSONArray nodes = l_2.U(model.json, "EventTimeSlotList.SchedTimeSlot");
                        for (int i = 0; i < nodes.length(); ++i) {
                            JSONObject node = nodes.optJSONObject(i);
                            // IDs 1 to 3 are the preset slots that onModesChanged switches on and
                            // off by mode index. The remaining slots hold the custom ranges.
                            int slotId = l_2.Z(node, "ID", 0);
                            if (slotId != 1 && slotId != 2 && slotId != 3) {
                                String startTime = l_2.f0(node, "StartTime");
                                String endTime = l_2.f0(node, "EndTime");
                                // A slot is skipped only when both ends are 00:00, which is the
                                // cleared state onModesChanged writes into unused slots. Cleared
                                // slots are therefore not shown as ranges.
                                if (!"00:00".equals(startTime) || !"00:00".equals(endTime)) {
                                    Map<String, String> entry = new HashMap<>();
                                    entry.put("StartTime", startTime);
                                    entry.put("EndTime", endTime);
                                    timeEntries.add(entry);
                                }
                            }
                        }
                        Gran_DetectTimeActivity.timeEntries = timeEntries;
                        Gran_DetectTimeActivity.modeListener = Gran_AIConfigActivity.this;
                        AppUtil.startActivity(m_context, Gran_DetectTimeActivity.class, bundle);
                    }
                } else if ("g_light_alarm_cell".equals(key)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("devid", deviceInfo.deviceId);
                    bundle.putInt("channelID", channelId);

                    Gran_AIAudioAlarmActivity.audioAlarmDevice = currentModel;
                    Gran_AIAudioAlarmActivity.configActivity = Gran_AIConfigActivity.this;
                    AppUtil.startActivity(m_context, Gran_AIAudioAlarmActivity.class, bundle);
                } else if ("g_alarm_space_cell".equals(key)) {
                    List<String> channels = alarmSpaceModel.channelList;
                    // getMotionLevel is used as an index into channelList, so it must lie within
                    // that list's bounds or get throws IndexOutOfBoundsException.
                    int idx = alarmSpaceModel.getMotionLevel();
                    String selectValue = channels.get(idx);
                    // The selected value is reported through AiConfigTogglesListener, which is
                    // given this activity.
                    ListDialog dialog = new ListDialog(m_context, channels, selectValue, new AiConfigTogglesListener(Gran_AIConfigActivity.this));
                } else if ("g_sensitivity_cell".equals(key)) {
                    AlarmSettings model = currentModel;
                    // There is nothing to edit until some feature has been enabled and made
                    // current.
                    if(model == null) return;

                    List<String> channels = model.timeBlockLabels;
                    // getState indexes timeBlockLabels here and in bindViewHolder. The two must
                    // stay in sync for the highlighted choice to match the subtitle.
                    int idx = model.getState();
                    String selectValue = channels.get(idx);
                    ListDialog dialog = new ListDialog(m_context, channels, selectValue, new AiConfigValueListener(Gran_AIConfigActivity.this));
                }
            }
        });

        // Maps each row key to its localized label. bindViewHolder looks titles up here, so a row
        // key without an entry gets a null title.
        params.put("g_ElectronicFence_cell", getString(R.string.gran_ipc_multi_ai_intelligent_fence));
        params.put("g_TraversePlane_cell", getString(R.string.gran_ipc_multi_ai_trip_wire));
        params.put("g_OffDutyDetect_cell", getString(R.string.gran_ipc_multi_ai_intelligent_sentry));
        params.put("g_PassengerFlowStatics_cell", getString(R.string.gran_ipc_multi_ai_intelligent_flow));
        params.put("g_ObjectTrack_cell", getString(R.string.gran_ipc_multi_ai_intelligent_tracking));
        params.put("g_alarm_space_cell", getString(R.string.gran_ipc_main_alarm_space));
        params.put("g_audio_alarm_cell", getString(R.string.gran_ipc_main_alarm_sound));
        params.put("g_light_alarm_cell", getString(R.string.gran_ipc_multi_ai_voice_alarm));
        params.put("g_sensitivity_cell", getString(R.string.gran_ipc_main_alarm_sensitivity));
        params.put("g_detect_time_cell", getString(R.string.gran_ipc_main_alarm_time));
        params.put("g_detect_area_cell", getString(R.string.gran_ipc_main_area));
        params.put("g_watch_preset_cell", getString(R.string.gran_ipc_multi_ai_stare_point));
        params.put("g_track_time_cell", getString(R.string.gran_ipc_multi_ai_stare_time));
        params.put("g_calibration_cell", getString(R.string.gran_ipc_multi_ai_stare_adjust));
        params.put("g_welcome_audio_cell", getString(R.string.gran_ipc_multi_ai_welcome_sound));

        rebuildItemList();
    }

    public void rebuildItemList() {
        synchronized (items) {
            items.clear();
            // Row types: 0x11 is a spacer, 0x01 a feature switch row drawn by ActionHolder, and
            // 0x22 a tappable value row drawn by SelectableHolder. The int passed with a row is
            // its position style within its group.
            items.add(new SettingItem(0x11, "g_general_split_cell", false));
            if(!deviceInfo.isRecorder()) {
                items.add(new SettingItem(0x22, "g_alarm_space_cell", 3004));
                items.add(new SettingItem(0x11, "g_general_split_cell", false));
            }

            // cells collects the switch rows for every supported feature. cells2 collects the
            // detail rows of the enabled feature or features.
            List<String> cells = new ArrayList<>();
            List<String> cells2 = new ArrayList<>();

            if(deviceInfo.supportsSmartDetect("ElectronicFence", channelId)) {
                cells.add("g_ElectronicFence_cell");
                if(electronicFenceModel.isEnabled()) {
                    // A later enabled feature overwrites currentModel, so with several enabled the
                    // last one in this order wins.
                    currentModel = electronicFenceModel;

                    List<String> keys = Arrays.asList("g_sensitivity_cell", "g_detect_time_cell", "g_detect_area_cell", "g_light_alarm_cell");
                    cells2.addAll(keys);
                }
            }

            if(deviceInfo.supportsSmartDetect("TraversePlane", channelId)) {
                cells.add("g_TraversePlane_cell");
                if(traversePlaneModel.isEnabled()) {
                    currentModel = traversePlaneModel;

                    List<String> keys = Arrays.asList("g_sensitivity_cell", "g_detect_time_cell", "g_detect_area_cell", "g_light_alarm_cell");
                    cells2.addAll(keys);
                }
            }

            if(deviceInfo.supportsSmartDetect("OffDutyDetect", channelId)) {
                cells.add("g_OffDutyDetect_cell");
                if(offDutyDetectModel.isEnabled()) {
                    currentModel = offDutyDetectModel;

                    List<String> keys = Arrays.asList("g_sensitivity_cell", "g_detect_time_cell", "g_detect_area_cell", "g_light_alarm_cell");
                    cells2.addAll(keys);
                }
            }

            if(deviceInfo.supportsSmartDetect("PassengerFlowStatics", channelId)) {
                cells.add("g_PassengerFlowStatics_cell");
                if(passengerFlowModel.isEnabled()) {
                    currentModel = passengerFlowModel;

                    // Passenger flow offers only sensitivity and area rows, without detection time
                    // or the alarm row.
                    List<String> keys = Arrays.asList("g_sensitivity_cell", "g_detect_area_cell");
                    cells2.addAll(keys);
                }
            }

            if(!cells.isEmpty()) {
                for (int i = 0; i < cells.size(); ++i) {
                    String key = cells.get(i);

                    // Position style within a group: 3004 for a lone row, 3002 for the first, 3003
                    // for the last, 3001 for the middle. Three switches give 3002, 3001, 3003; one
                    // switch gives 3004.
                    int type = 0;
                    if ((i == 0) && (i == (cells.size() - 1))) type = 3004;
                    else if (i == 0) type = 3002;
                    else if (i == (cells.size() - 1)) type = 3003;
                    else type = 3001;

                    items.add(new SettingItem(0x01, key, type));
                }
                items.add(new SettingItem(0x11, "g_general_split_cell", false));
            }

            if(!cells2.isEmpty()) {
                for (int i = 0; i < cells2.size(); ++i) {
                    String key = cells2.get(i);

                    int type = 0;
                    if ((i == 0) && (i == (cells2.size() - 1))) type = 3004;
                    else if (i == 0) type = 3002;
                    else if (i == (cells2.size() - 1)) type = 3003;
                    else type = 3001;

                    items.add(new SettingItem(0x22, key, type));
                }
            }

            // The list is edited under the items lock and handed to the adapter while still held,
            // so a rebuild never exposes a half-filled list.
            adapter.setItems(items);
        }
    }

    @Override
    public Object createViewHolder(int position, View view) {
        SettingItem item = (SettingItem) items.get(position);
        // Only switch rows get a click handler on their button. The button's tag, set in
        // bindViewHolder to the row key, tells the shared handler which feature was tapped.
        if(item.type == 0x01) {
            ActionHolder viewHolder = new ActionHolder(m_context, view, item.type);
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tag = (String)view.getTag();
                    if ("g_ElectronicFence_cell".equals(tag)) {
                        boolean isOn = !electronicFenceModel.isEnabled();
                        electronicFenceModel.setEnabled(isOn);
                        // Switching one feature on switches the other three off. Switching one off
                        // leaves the others untouched.
                        if(isOn) {
                            traversePlaneModel.setEnabled(false);
                            offDutyDetectModel.setEnabled(false);
                            passengerFlowModel.setEnabled(false);
                        }
                    } else if ("g_TraversePlane_cell".equals(tag)) {
                        boolean isOn = !traversePlaneModel.isEnabled();
                        traversePlaneModel.setEnabled(isOn);
                        if(isOn) {
                            electronicFenceModel.setEnabled(false);
                            offDutyDetectModel.setEnabled(false);
                            passengerFlowModel.setEnabled(false);
                        }
                    } else if ("g_OffDutyDetect_cell".equals(tag)) {
                        boolean isOn = !offDutyDetectModel.isEnabled();
                        offDutyDetectModel.setEnabled(isOn);
                        if(isOn) {
                            traversePlaneModel.setEnabled(false);
                            electronicFenceModel.setEnabled(false);
                            passengerFlowModel.setEnabled(false);
                        }
                    } else if ("g_PassengerFlowStatics_cell".equals(tag)) {
                        boolean isOn = !passengerFlowModel.isEnabled();
                        passengerFlowModel.setEnabled(isOn);
                        if(isOn) {
                            traversePlaneModel.setEnabled(false);
                            electronicFenceModel.setEnabled(false);
                            offDutyDetectModel.setEnabled(false);
                        }
                    }
                    // The rebuild comes first so that currentModel and the detail rows follow the
                    // new switch state. Then the whole configuration is sent to the device.
                    rebuildItemList();
                    saveConfig();
                }
            });
            return viewHolder;
        } else if(item.type == 0x22) {
            // Value rows use the taller list height so the title and subtitle both fit.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(R.dimen.gran_ui_list_tall_height));
            view.setLayoutParams(params);

            return new SelectableHolder(m_context, view, item.type);
        }

        // Spacer rows and any other type get no holder.
        return null;
    }

    @Override
    public void bindViewHolder(int position, Object object) {
        SettingItem item = (SettingItem) items.get(position);
        String key = item.key;
        if(item.type == 0x01) {
            ActionHolder vh = (ActionHolder) object;
            vh.titleView.setText((CharSequence) params.get(key));
            // The tag must be refreshed on every bind because recycled views can move to another
            // feature's row, and the click handler reads only the tag.
            vh.moreButton.setTag(item.key);

            vh.applyTheme(m_context, item.style);
            if ("g_ElectronicFence_cell".equals(key)) {
                vh.moreButton.setSelected(electronicFenceModel.isEnabled());
            } else if ("g_TraversePlane_cell".equals(key)) {
                vh.moreButton.setSelected(traversePlaneModel.isEnabled());
            } else if ("g_OffDutyDetect_cell".equals(key)) {
                vh.moreButton.setSelected(offDutyDetectModel.isEnabled());
            } else if ("g_PassengerFlowStatics_cell".equals(key)) {
                vh.moreButton.setSelected(passengerFlowModel.isEnabled());
            }
        } else if(item.type == 0x22) {
            SelectableHolder vh = (SelectableHolder) object;

            vh.titleView.setText((CharSequence) params.get(key));
            vh.subtitleView.setVisibility(View.VISIBLE);
            // The subtitle is cleared first because recycled views keep the previous row's text,
            // and only three keys fill it below.
            vh.subtitleView.setText("");
            vh.iconView.setVisibility(View.GONE);
            vh.applyTheme(m_context, item.style);

            if ("g_alarm_space_cell".equals(key)) {
                List<String> channels = alarmSpaceModel.channelList;
                int idx = alarmSpaceModel.getMotionLevel();
                vh.subtitleView.setText(channels.get(idx));
            } else if ("g_sensitivity_cell".equals(key)) {
                if(currentModel != null) {
                    List<String> modes = currentModel.timeBlockLabels;
                    int idx = currentModel.getState();
                    vh.subtitleView.setText(modes.get(idx));
                }
            } else if ("g_detect_time_cell".equals(key)) {
                if(currentModel != null) {
                    List<String> modes = currentModel.schedulePeriodLabels;
                    // getScheduleMode indexes schedulePeriodLabels, the same index the
                    // detection-time editor receives as timeMode.
                    int idx = currentModel.getScheduleMode();
                    vh.subtitleView.setText(modes.get(idx));
                }
            }
        }
    }

    @Override
    public void willReturnBack() {
        // Detaching before the base exit logic stops further device replies from reaching a screen
        // that is leaving.
        DeviceManager.instance.listener = null;

        super.willReturnBack();
    }

    @Override
    public void onEvent(String key, String devid, JSONObject param) {
        // Replies for other devices share the singleton listener and are ignored.
        if(!devid.equals(deviceInfo.deviceId)) return;

        try {
            if ("ResponseStatus".equals(key)) {
                JSONObject clz = param.getJSONObject("capacity");
                String requestURL = clz.getString("requestURL");
                String statusCode = clz.getString("statusCode");
                // 只检查第一个支持的功能对应的请求
                boolean needUpdate = deviceInfo.supportsSmartDetect("ElectronicFence", channelId) ? requestURL.endsWith("/ElectronicDenceUIDesignCfg")
                        : deviceInfo.supportsSmartDetect("TraversePlane", channelId) ? requestURL.endsWith("/CrossBorderDetectUIDesignInfo")
                        : deviceInfo.supportsSmartDetect("OffDutyDetect", channelId) ? requestURL.endsWith("/OffDutyDetectUIDesignCfg")
                        : deviceInfo.supportsSmartDetect("PassengerFlowStatics", channelId) ? requestURL.endsWith("/PassengerFlowStatisticsUIDesignCfg")
                        : deviceInfo.supportsSmartDetect("ObjectTrack", channelId) && requestURL.endsWith("/IntelligentTrack");

                if(needUpdate) {
                    Intent intent = new Intent();
                    // The broadcast's result is true only for status code "0".
                    intent.putExtra("result", statusCode.equals("0"));
                    intent.setAction("g_didSaveDetectTimerNotification");
                    m_context.sendBroadcast(intent);

                    // Either way the dialog is dismissed. The success or failure toast is shown
                    // only while this screen is in front.
                    if(resumed) {
                        mDialog.dismiss();
                        if(statusCode.equals("0")) {
                            showMessage(m_context, R.string.gran_ipc_main_save_cfg_success);
                        } else {
                            showMessage(m_context, R.string.gran_ipc_main_save_cfg_fail);
                        }
                    } else {
                        mDialog.dismiss();
                    }
                }
            } else if("PushEventInterval".equals(key)) {
                // Each configuration reply carries the raw XML plus its parsed form under
                // capacity. The model's load receives both.
                String xml = param.getString("xml");
                JSONObject capacity = param.getJSONObject("capacity");
                alarmSpaceModel.load(xml, capacity);
            } else if("CrossBorderDetectUIDesignInfo".equals(key)) {
                String xml = param.getString("xml");
                // The cross-border reply is unwrapped to its nested CrossBorderDetectUIDesignCfg
                // object before loading, unlike the other replies, which pass capacity as is.
                JSONObject clz = l_2.a0(param, "capacity.CrossBorderDetectUIDesignList.CrossBorderDetectUIDesignCfg");
                traversePlaneModel.load(xml, clz);
            } else if("ElectronicDenceUIDesignCfg".equals(key)) {
                String xml = param.getString("xml");
                JSONObject capacity = param.getJSONObject("capacity");
                electronicFenceModel.load(xml, capacity);
            } else if("OffDutyDetecUIDesignCfg".equals(key)) {
                String xml = param.getString("xml");
                JSONObject capacity = param.getJSONObject("capacity");
                offDutyDetectModel.load(xml, capacity);
            } else if("PassengerFlowStatisticsUIDesignCfg".equals(key)) {
                String xml = param.getString("xml");
                JSONObject capacity = param.getJSONObject("capacity");
                passengerFlowModel.load(xml, capacity);
            }else if("DeviceInfo".equals(key)){
                // Loading a model does not redraw the list, so the rows only reflect the loaded
                // configurations once this reply arrives.
                rebuildItemList();
                mDialog.dismiss();
            }
        } catch (JSONException e) {
            // A reply missing an expected field throws JSONException and is dropped here, leaving
            // the models and dialog as they were.
            e.getMessage();
        }
    }

    @Override
    public void onModesChanged(int index, List<Map<String, String>> times) {
        AlarmSettings model = currentModel;
        // Block-schedule models store an AllDay flag plus one pattern string per weekday under
        // Schedule.TimeBlockList, keyed TimeBlock_0 to TimeBlock_6.
        if(model.isEventScheduleAbsent()) {
            if(index == 0) {
                l_2.D0(model.json, "Schedule.AllDay", "true");
            } else {
                l_2.D0(model.json, "Schedule.AllDay", "false");
                if(index == 1) {
                    for(int i = 0; i <= 6; ++i) {
                        String key = "TimeBlock_" + i;
                        // Modes 1 and 2 write fixed 48-character patterns, the same length as the
                        // one built for custom ranges below, to all seven days.
                        String value = "000000000000000011111111111111111111111100000000";
                        l_2.D0(model.json, "Schedule.TimeBlockList." + key, value);
                    }
                } else if(index == 2) {
                    for(int i = 0; i <= 6; ++i) {
                        String key = "TimeBlock_" + i;
                        String value = "111111111111111100000000000000000000000011111111";
                        l_2.D0(model.json, "Schedule.TimeBlockList." + key, value);
                    }
                }
            }
        } else {
            // Slot-list models enable exactly the preset slot matching the index: ID 1 for index
            // 0, ID 2 for index 1, ID 3 for index 2. Every non-preset slot is disabled unless the
            // index is 3.
            JSONArray nodes = l_2.U(model.json, "EventTimeSlotList.SchedTimeSlot");
            for(int i = 0; i < nodes.length(); ++i) {
                JSONObject node = nodes.optJSONObject(i);
                int id = l_2.Z(node, "ID", 0);
                if(id == 1) {
                    l_2.D0(node,"Enable", index == 0 ? "true" : "false");
                } else if(id == 2) {
                    l_2.D0(node,"Enable", index == 1 ? "true" : "false");
                } else if(id == 3) {
                    l_2.D0(node,"Enable", index == 2 ? "true" : "false");
                } else {
                    if(index == 3) {
                        // 在下方按时间段设置
                    } else {
                        l_2.D0(node,"Enable", "false");
                    }
                }
            }
        }

        // Custom mode. Block schedules get one range, copied to the selected weekdays. Slot lists
        // get every range in order.
        if(index == 3) {
            AlarmSettings model2 = currentModel;
            if(model2.isEventScheduleAbsent()) {
                // Only the first range is used for block schedules, so times must hold at least
                // one entry.
                Map<String, String> data = times.get(0);
                String strUsing = (String) data.get("Weekday");
                boolean[] isUsedArray = new boolean[7];
                for (int j = 0; j < 7; j++) {
                    // Weekday must have at least seven characters, one per day, with "1" marking
                    // an active day. A shorter string throws StringIndexOutOfBoundsException.
                    isUsedArray[j] = strUsing.substring(j, j+1).equals("1");
                }
                String sTime = (String) data.get("StartTime");
                String eTime = (String) data.get("EndTime");
                String[] sTimes = sTime.split(":");
                int sHour = Integer.parseInt(sTimes[0]);
                int sMin = Integer.parseInt(sTimes[1]);
                String[] eTimes = eTime.split(":");
                int eHour = Integer.parseInt(eTimes[0]);
                int eMin = Integer.parseInt(eTimes[1]);
                // String comparison orders the times correctly only when both are zero-padded
                // "HH:MM". A start after the end means the range wraps past midnight.
                int ret = sTime.compareTo(eTime);

                String hourValue = "";
                // Builds two characters per hour, 48 in all. Example 08:30 to 10:00: hours 0 to 7
                // give "00", hour 8 gives "01" (start at half past), hour 9 gives "11", and hour
                // 10 gives "00" because the end falls on the hour.
                if (ret <= 0) {
                    // 正序
                    for (int hour = 0; hour <= 23; hour++) {
                        if (hour >= sHour && hour <= eHour) {
                            if (hour == sHour && hour == eHour) {
                                // Start and end in the same hour: only 08:00 to 08:30 style ranges
                                // mark the first half ("10"). Other same-hour cases mark nothing.
                                hourValue = hourValue + (sMin == 0 && eMin != 0 ? "10" : "00");
                            } else if (hour == sHour) {
                                hourValue = hourValue + (sMin == 0 ? "11" : "01");
                            } else if (hour == eHour) {
                                hourValue = hourValue + (eMin == 0 ? "00" : "10");
                            } else {
                                hourValue += "11";
                            }
                        } else {
                            hourValue += "00";
                        }
                    }
                } else {
                    // 逆序
                    for (int hour = 0; hour <= 23; hour++) {
                        if (hour >= eHour && hour <= sHour) {
                            if (hour == eHour && hour == sHour) {
                                // Same hour with start after end, such as 08:30 to 08:00: eMin 0
                                // yields "01".
                                hourValue = hourValue + (eMin == 0 ? "01" : "11");
                            } else if (hour == eHour) {
                                hourValue = hourValue + (eMin == 0 ? "00" : "10");
                            } else if (hour == sHour) {
                                hourValue = hourValue + (sMin == 0 ? "11" : "01");
                            } else {
                                hourValue += "00";
                            }
                        } else {
                            hourValue += "11";
                        }
                    }
                }
                boolean hasUsedDay = false;
                for (int j = 0; j < 7; j++) {
                    if (isUsedArray[j]) {
                        hasUsedDay = true;
                        break;
                    }
                }
                // A range with no day selected is applied to all seven days rather than none.
                if (!hasUsedDay) {
                    for (int j = 0; j < 7; j++) {
                        isUsedArray[j] = true;
                    }
                }
                for (int i = 0; i < 7; ++i) {
                    String key = "TimeBlock_" + i;
                    if (isUsedArray[i]) {
                        l_2.D0(model2.json, "Schedule.TimeBlockList." + key, hourValue);
                    } else {
                        // Unselected days get an all-zero pattern of the same 48-character length.
                        String value = "000000000000000000000000000000000000000000000000";
                        l_2.D0(model2.json, "Schedule.TimeBlockList." + key, value);
                    }
                }
            } else {
                JSONArray nodes = l_2.U(model2.json, "EventTimeSlotList.SchedTimeSlot");
                int currentIdx = 0;
                for(int i = 0; i < nodes.length(); ++i) {
                    JSONObject node = nodes.optJSONObject(i);
                    int id = l_2.Z(node, "ID", 0);
                    // Preset slots keep the Enable values set above. Every other slot, in array
                    // order, takes the next range or is cleared.
                    if(id != 1 && id != 2 && id != 3) {
                        if (currentIdx < times.size()) {
                            l_2.D0(node,"StartTime", times.get(currentIdx).get("StartTime"));
                            l_2.D0(node,"EndTime", times.get(currentIdx).get("EndTime"));
                            l_2.D0(node,"Weekday", times.get(currentIdx).get("Weekday"));
                            l_2.D0(node,"Enable", times.get(currentIdx).get("Enable"));
                        } else {
                            l_2.D0(node,"StartTime", "00:00");
                            l_2.D0(node,"EndTime", "00:00");
                            l_2.D0(node,"Weekday", "0000000");
                            l_2.D0(node,"Enable", "false");
                        }
                        // Non-preset slots are renumbered consecutively from 4. Example: slot IDs
                        // 1, 2, 3, 7, 9 with one range give ID 7 the range and ID 4, and ID 9
                        // cleared and ID 5.
                        l_2.D0(node,"ID", 4 + currentIdx);
                        currentIdx++;
                    }
                }
            }
        }

        // The edited model is sent together with every other loaded model.
        saveConfig();
    }

    public void saveConfig() {
        // The progress message appears only when this screen is in front. Saves started from a
        // child editor's callback run without it.
        if(resumed) {
            mDialog.showMessage(m_context, null);
        }

        if(!deviceInfo.isRecorder()) {
            // The push interval goes back on the same one-based path it was read from, and only
            // for non-recorder devices.
            String uri = String.format("PUT /System/%d/PushEventInterval", channelId);
            String xml = alarmSpaceModel.toXml();
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, uri, xml);
        }

        sendConfigUpdates();
    }

    /**
     * Sends every model whose loaded flag is set, not only the changed one, so the device receives
     * all four configurations after any edit. Models never loaded are not sent.
     */
    public void sendConfigUpdates() {
        DeviceManager helper = DeviceManager.instance;
        // Recorder devices take the XML as the transfer body with the zero-based channel,
        // mirroring the GET requests in onStart.
        if(deviceInfo.isRecorder()) {
            if(passengerFlowModel.loaded) {
                String uri = "/System/PassengerFlowStatisticsUIDesignCfg";
                String params = "{\"channelID\": " + (channelId - 1) + "}";
                helper.sendTransferRequest(uri, "PUT", channelId - 1, passengerFlowModel.toXml(), params, deviceInfo.deviceId);
            }

            if(offDutyDetectModel.loaded) {
                String uri = "/System/OffDutyDetectUIDesignCfg";
                String params = "{\"channelID\": " + (channelId - 1) + "}";
                helper.sendTransferRequest(uri, "PUT", channelId - 1, offDutyDetectModel.toXml(), params, deviceInfo.deviceId);
            }

            if(traversePlaneModel.loaded) {
                String uri = "/System/CrossBorderDetectUIDesignInfo";
                String params = "{\"channelID\": " + (channelId - 1) + "}";
                helper.sendTransferRequest(uri, "PUT", channelId - 1, traversePlaneModel.toXml(), params, deviceInfo.deviceId);
            }

            if(electronicFenceModel.loaded) {
                String uri = "/System/ElectronicDenceUIDesignCfg";
                String params = "{\"channelID\": " + (channelId - 1) + "}";
                helper.sendTransferRequest(uri, "PUT", channelId - 1, electronicFenceModel.toXml(), params, deviceInfo.deviceId);
            }

        } else {
            if (passengerFlowModel.loaded) {
                // Non-recorder devices take one string holding the request line, an empty line,
                // and then the XML body.
                String request = "PUT /System/PassengerFlowStatisticsUIDesignCfg\r\n\r\n" + passengerFlowModel.toXml();
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, request, "");
            }

            if (offDutyDetectModel.loaded) {
                String request = "PUT /System/OffDutyDetectUIDesignCfg\r\n\r\n" + offDutyDetectModel.toXml();
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, request, "");
            }

            if (traversePlaneModel.loaded) {
                String request = "PUT /System/CrossBorderDetectUIDesignInfo\r\n\r\n" + traversePlaneModel.toXml();
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, request, "");
            }

            if (electronicFenceModel.loaded) {
                String request = "PUT /System/ElectronicDenceUIDesignCfg\r\n\r\n" + electronicFenceModel.toXml();
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, request, "");
            }
        }
    }
}
