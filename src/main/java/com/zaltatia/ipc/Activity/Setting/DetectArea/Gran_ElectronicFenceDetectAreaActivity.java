/*
 * Lets the user draw a detection polygon over a live video view of one device channel and edit the
 * options of one of three detection configs, then uploads the result as XML. The static
 * currentSetting holds that config, and its runtime type chooses the rows, JSON keys and upload
 * path. refreshItems builds the row list, and the adapter calls createViewHolder and
 * bindViewHolder to draw it. Toggles and the save button change currentSetting.json in place, and
 * save sends it through DeviceManager or DevicesManage. onEvent reports the device's answer.
 * setupSubviews opens the video stream and willReturnBack closes it, so the two must stay paired.
 */
package com.zaltatia.ipc.Activity.Setting.DetectArea;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import app.settings.callbacks.DeviceSettingsBaseActivity;

import settings.SettingItem;
import settings.SettingsAdapter;

import app.device.DeviceManager;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.DetectArea.Gran_PolygonAreaCoverView;

import detection.config.AlarmSettings;
import detection.config.ElectronicDenceCfg;
import detection.config.OffDutyDetectCfg;
import detection.config.PassengerFlowStatisticsCfg;

import databinding.DetectAreaBinding;

import app.dialog.ListDialog;

import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;

import listener.AlarmModePickerListener;
import listener.DetectDirectPickerListener;
import listener.DetectTargetPickerListener;
import listener.IntrusionDurationPickerListener;
import listener.OffDutyTimePickerListener;

import app.clock.ConfigBase;

import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As SettingsAdapterListener it supplies row holders to the list adapter; as
 * DeviceManager.ResultListener it receives device responses in onEvent while registered from
 * onStart.
 */
public class Gran_ElectronicFenceDetectAreaActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {
    /**
     * Static and read by every handler below; its runtime type (ElectronicDenceCfg,
     * OffDutyDetectCfg or PassengerFlowStatisticsCfg) decides which rows, keys and paths are used,
     * and all edits go into its json in place. If it is none of the three, only the clear and save
     * rows appear and saving sends nothing.
     */
    public static AlarmSettings currentSetting;

    /**
     * Inflated in onCreate before setupSubviews, which reads its list, polygon and monitor views.
     */
    public DetectAreaBinding binding;

    /**
     * Builds a holder by item type: 34 gets a fixed-height SelectableHolder, 1 a toggle
     * ActionHolder and 7 a ButtonHolder; any other type, such as the 17 separators, gets null,
     * which bindViewHolder skips. Listeners are attached once here and read the row key from the
     * view tag at click time, so a reused holder acts for whichever key bindViewHolder tagged it
     * with last.
     */
    @Override
    public final Object createViewHolder(int index, View view) {

        SettingItem si = items.get(index);
        int type = si.type;

        if (type == 34) {
            // Width -1 is ViewGroup.LayoutParams.MATCH_PARENT; the height comes from a dimension
            // resource so every selectable row has the same height.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, m_context.getResources().getDimensionPixelSize(R.dimen.setting_item_height_1)));
            SelectableHolder holder = new SelectableHolder(m_context, view, si.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        } else if (type == 1) {
            ActionHolder holder = new ActionHolder(m_context, view, type);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the item key that bindViewHolder stored on this button.
                    String tag = (String) v.getTag();
                    ConfigBase cfg = null;
                    // Each config type maps row keys to its own flag: the fence uses WarningFrame
                    // and TargetFrame, off-duty maps its detect-frame row to WarningFrame too, and
                    // passenger flow uses DetectArea and StatisticalResults. A key that does not
                    // belong to the current type changes nothing.
                    if (currentSetting instanceof ElectronicDenceCfg) {
                        cfg = (ElectronicDenceCfg) currentSetting;
                        if ("g_warning_frame_cell".equals(tag)) {
                            // The flag is read with false as fallback, negated, and passed to
                            // l_2.D0 under the same key as the text "true" or "false" rather than
                            // a boolean.
                            boolean enabled = l_2.n0(cfg.json, "WarningFrame", false);
                            enabled = !enabled;
                            l_2.D0(cfg.json, "WarningFrame", enabled ? "true" : "false");
                        } else if ("g_target_frame_cell".equals(tag)) {
                            boolean enabled = l_2.n0(cfg.json, "TargetFrame", false);
                            enabled = !enabled;
                            l_2.D0(cfg.json, "TargetFrame", enabled ? "true" : "false");
                        }
                    } else if (currentSetting instanceof OffDutyDetectCfg) {
                        cfg = (OffDutyDetectCfg) currentSetting;
                        if ("g_detect_frame_cell".equals(tag)) {
                            boolean enabled = l_2.n0(cfg.json, "WarningFrame", false);
                            enabled = !enabled;
                            l_2.D0(cfg.json, "WarningFrame", enabled ? "true" : "false");
                        } else if ("g_target_frame_cell".equals(tag)) {
                            boolean enabled = l_2.n0(cfg.json, "TargetFrame", false);
                            enabled = !enabled;
                            l_2.D0(cfg.json, "TargetFrame", enabled ? "true" : "false");
                        }
                    } else if (currentSetting instanceof PassengerFlowStatisticsCfg) {
                        cfg = (PassengerFlowStatisticsCfg) currentSetting;
                        if ("g_statistical_frame_cell".equals(tag)) {
                            boolean enabled = l_2.n0(cfg.json, "DetectArea", false);
                            enabled = !enabled;
                            l_2.D0(cfg.json, "DetectArea", enabled ? "true" : "false");
                        } else if ("g_statistical_result_cell".equals(tag)) {
                            boolean enabled = l_2.n0(cfg.json, "StatisticalResults", false);
                            enabled = !enabled;
                            l_2.D0(cfg.json, "StatisticalResults", enabled ? "true" : "false");
                        }
                    }
                    // Rebuilding the rows makes bindViewHolder reread the flag and show the new
                    // selected state; the change stays in memory until the save row uploads it.
                    refreshItems();
                }
            });
            return holder;
        } else if (type == 7) {
            ButtonHolder holder = new ButtonHolder(view);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag comes from bindViewHolder; only the clear and save keys have a case,
                    // other tags fall through.
                    String tag = (String) v.getTag();
                    switch (tag) {
                        case "g_clear_cell":
                            ((Gran_PolygonAreaCoverView) binding.polygonView).setDefaultPolygon(0);
                            break;
                        case "g_save_cell":
                            // If the view returns null, the whole save is skipped without any
                            // message.
                            List<Point> points = ((Gran_PolygonAreaCoverView) binding.polygonView).getPolygonPoints();
                            if (points != null) {
                                ConfigBase cfg = null;
                                if (currentSetting instanceof ElectronicDenceCfg) {
                                    cfg = (ElectronicDenceCfg) currentSetting;
                                    try {
                                        // First pass keys each vertex by its index as a string, so
                                        // three points give entries "0", "1" and "2", each with
                                        // PosX, PosY and ID.
                                        JSONObject json = new JSONObject();
                                        for (int i = 0; i < points.size(); i++) {
                                            JSONObject pt = new JSONObject();
                                            pt.put("PosX", points.get(i).x);
                                            pt.put("PosY", points.get(i).y);
                                            pt.put("ID", i);
                                            json.put(String.valueOf(i), pt);
                                        }
                                        // At least four points are sent; missing ones are zeroed
                                        JSONArray ptArray = new JSONArray();
                                        // With three drawn points the loop runs to 4: IDs 0 to 2
                                        // copy the drawn coordinates and ID 3 is added at (0,0).
                                        // With six points all six are copied and nothing is added.
                                        for (int i = 0; i < Math.max(4, points.size()); i++) {
                                            JSONObject pt;
                                            if (json.has(String.valueOf(i))) {
                                                pt = json.getJSONObject(String.valueOf(i));
                                            } else {
                                                pt = new JSONObject();
                                                pt.put("ID", i);
                                                pt.put("PosX", 0);
                                                pt.put("PosY", 0);
                                            }
                                            ptArray.put(pt);
                                        }
                                        // The result has the shape {"Point":[...]}; stored under
                                        // Polygon, it replaces any earlier polygon in the config.
                                        json = new JSONObject();
                                        json.put("Point", ptArray);
                                        cfg.json.put("Polygon", json);

                                    } catch (JSONException e) {
                                        // A JSONException is only printed; cfg is already set, so
                                        // the upload below still runs with whatever json holds at
                                        // that point.
                                        e.printStackTrace();
                                    }

                                } else if (currentSetting instanceof OffDutyDetectCfg) {
                                    // Same encoding and four-point padding as the fence branch,
                                    // written into the off-duty config.
                                    cfg = (OffDutyDetectCfg) currentSetting;
                                    try {
                                        JSONObject json = new JSONObject();
                                        for (int i = 0; i < points.size(); i++) {
                                            JSONObject pt = new JSONObject();
                                            pt.put("PosX", points.get(i).x);
                                            pt.put("PosY", points.get(i).y);
                                            pt.put("ID", i);
                                            json.put(String.valueOf(i), pt);
                                        }
                                        JSONArray ptArray = new JSONArray();
                                        for (int i = 0; i < Math.max(4, points.size()); i++) {
                                            JSONObject pt;
                                            if (json.has(String.valueOf(i))) {
                                                pt = json.getJSONObject(String.valueOf(i));
                                            } else {
                                                pt = new JSONObject();
                                                pt.put("ID", i);
                                                pt.put("PosX", 0);
                                                pt.put("PosY", 0);
                                            }
                                            ptArray.put(pt);
                                        }
                                        json = new JSONObject();
                                        json.put("Point", ptArray);
                                        cfg.json.put("Polygon", json);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else if (currentSetting instanceof PassengerFlowStatisticsCfg) {
                                    // Same encoding for passenger flow; setupSubviews sets both
                                    // the minimum and maximum vertex count to 4 for this type.
                                    cfg = (PassengerFlowStatisticsCfg) currentSetting;
                                    try {
                                        JSONObject json = new JSONObject();
                                        for (int i = 0; i < points.size(); i++) {
                                            JSONObject pt = new JSONObject();
                                            pt.put("PosX", points.get(i).x);
                                            pt.put("PosY", points.get(i).y);
                                            pt.put("ID", i);
                                            json.put(String.valueOf(i), pt);
                                        }
                                        JSONArray ptArray = new JSONArray();
                                        for (int i = 0; i < Math.max(4, points.size()); i++) {
                                            JSONObject pt;
                                            if (json.has(String.valueOf(i))) {
                                                pt = json.getJSONObject(String.valueOf(i));
                                            } else {
                                                pt = new JSONObject();
                                                pt.put("ID", i);
                                                pt.put("PosX", 0);
                                                pt.put("PosY", 0);
                                            }
                                            ptArray.put(pt);
                                        }
                                        json = new JSONObject();
                                        json.put("Point", ptArray);
                                        cfg.json.put("Polygon", json);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // cfg is non-null only when currentSetting matched one of the
                                // three types above.
                                if (cfg != null) {
                                    // The dialog opened here is closed in onEvent once a response
                                    // for one of the three UIDesignCfg paths arrives.
                                    mDialog.showMessage(m_context, null);
                                    String xml;
                                    // Each type serialises its own json; the final else can only
                                    // be passenger flow, because a non-null cfg excludes every
                                    // other type.
                                    if (currentSetting instanceof ElectronicDenceCfg) {
                                        xml = ((ElectronicDenceCfg) cfg).toXml();
                                    } else if (currentSetting instanceof OffDutyDetectCfg) {
                                        xml = ((OffDutyDetectCfg) cfg).toXml();
                                    } else {
                                        xml = ((PassengerFlowStatisticsCfg) cfg).toXml();
                                    }
                                    // Recorders get the PUT as a DeviceManager transfer request with
                                    // the channel as a JSON header. Other devices get one raw string:
                                    // the request line, a blank line (the CRLF pair), then the XML
                                    // body.
                                    if (deviceInfo.isRecorder()) {
                                        if (currentSetting instanceof ElectronicDenceCfg) {
                                            // The channel index is the intent's channel minus one;
                                            // for channel 1 both the argument and the header
                                            // become 0, giving {"channelID": 0}.
                                            DeviceManager.instance.sendTransferRequest("/System/ElectronicDenceUIDesignCfg", "PUT", channelId - 1, xml, "{\"channelID\": " + (channelId - 1) + "}", deviceInfo.deviceId);
                                        } else if (currentSetting instanceof OffDutyDetectCfg) {
                                            DeviceManager.instance.sendTransferRequest("/System/OffDutyDetectUIDesignCfg", "PUT", channelId - 1, xml, "{\"channelID\": " + (channelId - 1) + "}", deviceInfo.deviceId);
                                        } else if (currentSetting instanceof PassengerFlowStatisticsCfg) {
                                            DeviceManager.instance.sendTransferRequest("/System/PassengerFlowStatisticsUIDesignCfg", "PUT", channelId - 1, xml, "{\"channelID\": " + (channelId - 1) + "}", deviceInfo.deviceId);
                                        }
                                    } else {
                                        String cmd = "";
                                        if (currentSetting instanceof ElectronicDenceCfg) {
                                            cmd = "PUT /System/ElectronicDenceUIDesignCfg\r\n\r\n";
                                        } else if (currentSetting instanceof OffDutyDetectCfg) {
                                            cmd = "PUT /System/OffDutyDetectUIDesignCfg\r\n\r\n";
                                        } else if (currentSetting instanceof PassengerFlowStatisticsCfg) {
                                            cmd = "PUT /System/PassengerFlowStatisticsUIDesignCfg\r\n\r\n";
                                        }
                                        // For a fence config the sent string is "PUT
                                        // /System/ElectronicDenceUIDesignCfg", two CRLFs, then the
                                        // XML; no channel is carried on this path.
                                        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, cmd + xml, "");
                                    }
                                }
                            }
                            break;
                    }
                }
            });
            return holder;
        }
        return null;
    }

    /**
     * Fills a holder from the item at index and the current config. It returns early on null, so
     * rows without a holder keep their view as inflated.
     */
    @Override
    public final void bindViewHolder(int index, Object holder) {
        if (holder == null) {
            return;
        }
        SettingItem si = items.get(index);
        if (si == null) {
            return;
        }
        int type = si.type;
        if (type == 34) {
            SelectableHolder h = (SelectableHolder) holder;
            // The subtitle is blanked first so a reused holder never shows the previous row's
            // value; only the keys below set a new one.
            h.subtitleView.setVisibility(View.VISIBLE);
            h.subtitleView.setText("");
            // Titles come from the params map filled in setupSubviews; a key missing there gives a
            // null title.
            h.titleView.setText((CharSequence) params.get(si.key));
            h.applyTheme(m_context, si.style);
            if ("g_alarm_mode_cell".equals(si.key)) {
                // The casts rely on refreshItems adding these keys only for the matching type:
                // alarm mode, direction, target and duration only for ElectronicDenceCfg, off-duty
                // time only for OffDutyDetectCfg.
                ElectronicDenceCfg cfg = (ElectronicDenceCfg) currentSetting;
                // The stored mode number is used directly as the index into the option list.
                h.subtitleView.setText(cfg.alarmModeOptions.get(cfg.getAlarmMode()));
            } else if ("g_detect_direct_cell".equals(si.key)) {
                ElectronicDenceCfg cfg = (ElectronicDenceCfg) currentSetting;
                h.subtitleView.setText(cfg.directionOptions.get(cfg.getDetectDirection()));
            } else if ("g_detect_target_cell".equals(si.key)) {
                ElectronicDenceCfg cfg = (ElectronicDenceCfg) currentSetting;
                // DetectTarget "car" selects option 0, and any other value, including the "human"
                // fallback, selects option 1; the picker in setupSubviews uses the same mapping.
                h.subtitleView.setText(cfg.sensitivityOptions.get("car".equals(l_2.g0(cfg.json, "DetectTarget", "human")) ? 0 : 1));
            } else if ("g_intrusion_duration_cell".equals(si.key)) {
                ElectronicDenceCfg cfg = (ElectronicDenceCfg) currentSetting;
                // Shown as a whole number followed by the localized seconds unit, so 5 becomes "5"
                // plus the R.string.second text.
                h.subtitleView.setText(String.format("%d%s", l_2.Z(cfg.json, "IntrusionDuration", 0), m_context.getString(R.string.second)));
            } else if ("g_offduty_time_cell".equals(si.key)) {
                OffDutyDetectCfg cfg = (OffDutyDetectCfg) currentSetting;
                int offdutyTime = l_2.Z(cfg.json, "OffDutyTime", 0);
                // OffDutyTime is treated as seconds and shown in whole minutes: 150 gives 2 by
                // integer division, and anything under 60 gives 0. The picker uses the same rule.
                h.subtitleView.setText(String.format("%d%s", offdutyTime < 60 ? 0 : offdutyTime / 60, m_context.getString(R.string.min)));
            }
        } else if (type == 1) {
            ActionHolder h = (ActionHolder) holder;
            h.titleView.setText((CharSequence) params.get(si.key));
            // The tag tells the listener from createViewHolder which flag this button toggles.
            h.moreButton.setTag(si.key);
            h.applyTheme(m_context, si.style);
            if (currentSetting instanceof ElectronicDenceCfg) {
                ElectronicDenceCfg cfg = (ElectronicDenceCfg) currentSetting;
                if ("g_warning_frame_cell".equals(si.key)) {
                    boolean enabled = l_2.n0(cfg.json, "WarningFrame", false);
                    // The selected state mirrors the stored flag with the same false fallback used
                    // when toggling.
                    h.moreButton.setSelected(enabled);
                } else if ("g_target_frame_cell".equals(si.key)) {
                    boolean enabled = l_2.n0(cfg.json, "TargetFrame", false);
                    h.moreButton.setSelected(enabled);
                }
            } else if (currentSetting instanceof OffDutyDetectCfg) {
                OffDutyDetectCfg cfg = (OffDutyDetectCfg) currentSetting;
                if ("g_detect_frame_cell".equals(si.key)) {
                    boolean enabled = l_2.n0(cfg.json, "WarningFrame", false);
                    h.moreButton.setSelected(enabled);
                } else if ("g_target_frame_cell".equals(si.key)) {
                    boolean enabled = l_2.n0(cfg.json, "TargetFrame", false);
                    h.moreButton.setSelected(enabled);
                }
            } else if (currentSetting instanceof PassengerFlowStatisticsCfg) {
                PassengerFlowStatisticsCfg cfg = (PassengerFlowStatisticsCfg) currentSetting;
                if ("g_statistical_frame_cell".equals(si.key)) {
                    boolean enabled = l_2.n0(cfg.json, "DetectArea", false);
                    h.moreButton.setSelected(enabled);
                } else if ("g_statistical_result_cell".equals(si.key)) {
                    boolean enabled = l_2.n0(cfg.json, "StatisticalResults", false);
                    h.moreButton.setSelected(enabled);
                }
            }
        } else if (type == 7) {
            ButtonHolder h = (ButtonHolder) holder;
            h.actionButton.setText((CharSequence) params.get(si.key));
            // The tag drives the switch in the button listener set in createViewHolder.
            h.actionButton.setTag(si.key);
        }
    }

    /**
     * Responses for other devices are dropped. Only ResponseStatus events whose
     * capacity.requestURL ends with one of the three UIDesignCfg paths close the save dialog,
     * showing success when statusCode is "0" and failure otherwise. Other URLs leave the dialog
     * open, and a missing capacity, requestURL or statusCode raises a JSONException that is
     * printed and also leaves it open.
     */
    @Override
    public final void onEvent(String cid, String did, JSONObject event) {
        if (!did.equals(deviceInfo.deviceId)) return;
        if (cid.equals("ResponseStatus")) {

            try {
                JSONObject capacity = event.getJSONObject("capacity");
                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");

                if (requestURL.endsWith("/ElectronicDenceUIDesignCfg") ||
                        requestURL.endsWith("/OffDutyDetectUIDesignCfg") ||
                        requestURL.endsWith("/PassengerFlowStatisticsUIDesignCfg")) {

                    mDialog.dismiss();
                    if (statusCode.equals("0")) {
                        showMessage(m_context, R.string.operation_succeed);
                    } else {
                        showMessage(m_context, R.string.operation_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the whole row list from currentSetting and hands it to the adapter; it runs at
     * start-up and after each frame toggle. Holding the items lock keeps the clear-and-refill from
     * interleaving with other code that locks the same list. For a fence in alarm mode 0 the rows
     * are: separator, alarm mode, direction, separator, target, warning frame, target frame,
     * separator, restore, submit.
     */
    public final void refreshItems() {
        synchronized (items) {
            items.clear();
            if (currentSetting instanceof ElectronicDenceCfg) {
                ElectronicDenceCfg cfg = (ElectronicDenceCfg) currentSetting;
                items.add(new SettingItem(17, "g_general_split_cell", false));
                items.add(new SettingItem(34, "g_alarm_mode_cell", 3002));
                // Mode 0 shows the direction row and any other mode shows intrusion duration
                // instead, so the two rows are never listed together.
                if (cfg.getAlarmMode() == 0) {
                    items.add(new SettingItem(34, "g_detect_direct_cell", 3003));
                } else {
                    items.add(new SettingItem(34, "g_intrusion_duration_cell", 3003));
                }
                items.add(new SettingItem(17, "g_general_split_cell", false));
                items.add(new SettingItem(34, "g_detect_target_cell", 3002));
                items.add(new SettingItem(1, "g_warning_frame_cell", 3001));
                items.add(new SettingItem(1, "g_target_frame_cell", 3003));
            } else if (currentSetting instanceof OffDutyDetectCfg) {
                items.add(new SettingItem(17, "g_general_split_cell", false));
                items.add(new SettingItem(34, "g_offduty_time_cell", 3004));
                items.add(new SettingItem(17, "g_general_split_cell", false));
                items.add(new SettingItem(1, "g_detect_frame_cell", 3002));
                items.add(new SettingItem(1, "g_target_frame_cell", 3003));
            } else if (currentSetting instanceof PassengerFlowStatisticsCfg) {
                items.add(new SettingItem(17, "g_general_split_cell", false));
                items.add(new SettingItem(1, "g_statistical_frame_cell", 3002));
                items.add(new SettingItem(1, "g_statistical_result_cell", 3003));
            }
            // The restore and submit rows are added after a separator for every config type, and
            // also when currentSetting matches none.
            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(7, "g_clear_cell", 3004));
            items.add(new SettingItem(7, "g_save_cell", 3004));
            // The adapter gets the same list object, which is why items is locked while it is
            // refilled.
            adapter.setItems(items);
        }
    }

    /**
     * deviceInfo is looked up before setupSubviews, which needs its deviceId for the monitor and
     * the video stream; the intent supplies "devid", "channel" and "title".
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DetectAreaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Intent in = getIntent();
        String did = in.getStringExtra("devid");
        // Defaults to 1, so the derived index channelId - 1 is 0 when the extra is missing.
        channelId = in.getIntExtra("channel", 1);
        deviceInfo = DeviceManager.instance.findDevice(did);
        String title = in.getStringExtra("title");
        applayCustomActionBar(title);

        // With a translucent status bar, setupSubviews pushes the content down by
        // StatusBarUtil.getDefaultTopOffset.
        translucentStatusBar();
        setupSubviews();
        refreshItems();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Keeps the screen awake while the live view is visible; onStop clears it again.
        setKeepScreenOn(true);
        // This activity becomes the receiver of DeviceManager results while visible. willReturnBack
        // clears the listener.
        DeviceManager.instance.listener = this;
    }

    @Override
    public final void onStop() {
        setKeepScreenOn(false);
        super.onStop();
    }

    @Override
    public final void setupSubviews() {
        // Both dimensions are MATCH_PARENT, with only a top margin equal to the status-bar offset.
        ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        lp.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        binding.contentLayout.setLayoutParams(lp);

        // Setting this activity as the adapter listener routes row creation to createViewHolder
        // and row filling to bindViewHolder.
        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the selectable rows open a picker here; the toggle and button rows are
                // handled by their own listeners, and any other key does nothing.
                SettingItem si = items.get(i);
                if (si == null) return;

                if ("g_alarm_mode_cell".equals(si.key)) {
                    ElectronicDenceCfg cfg = (ElectronicDenceCfg) currentSetting;
                    // Each picker gets the option labels, the label now selected and a listener
                    // built from this activity and the config; that listener handles what the user
                    // picks.
                    new ListDialog(m_context, cfg.alarmModeOptions, cfg.alarmModeOptions.get(cfg.getAlarmMode()), new AlarmModePickerListener(Gran_ElectronicFenceDetectAreaActivity.this, cfg));
                } else if ("g_detect_target_cell".equals(si.key)) {
                    ElectronicDenceCfg cfg = (ElectronicDenceCfg) currentSetting;
                    new ListDialog(m_context, cfg.sensitivityOptions, cfg.sensitivityOptions.get("car".equals(l_2.g0(cfg.json, "DetectTarget", "human")) ? 0 : 1), new DetectTargetPickerListener(Gran_ElectronicFenceDetectAreaActivity.this, cfg));
                } else if ("g_detect_direct_cell".equals(si.key)) {
                    ElectronicDenceCfg cfg = (ElectronicDenceCfg) currentSetting;
                    new ListDialog(m_context, cfg.directionOptions, cfg.directionOptions.get(cfg.getDetectDirection()), new DetectDirectPickerListener(Gran_ElectronicFenceDetectAreaActivity.this, cfg));
                } else if ("g_intrusion_duration_cell".equals(si.key)) {
                    ElectronicDenceCfg cfg = (ElectronicDenceCfg) currentSetting;
                    ArrayList<String> options = new ArrayList<String>();
                    // 61 labels cover 0 to 60 seconds, so the stored IntrusionDuration is used
                    // directly as the index of the current label.
                    int MAX_SECOND = 60;
                    for (int i2 = 0; i2 <= MAX_SECOND; i2++) {
                        options.add(i2 + getString(R.string.second));
                    }
                    new ListDialog(m_context, options, options.get(l_2.Z(cfg.json, "IntrusionDuration", 0)), new IntrusionDurationPickerListener(Gran_ElectronicFenceDetectAreaActivity.this, cfg));
                } else if ("g_offduty_time_cell".equals(si.key)) {
                    OffDutyDetectCfg cfg = (OffDutyDetectCfg) currentSetting;
                    ArrayList<String> options = new ArrayList<String>();
                    // 11 labels cover 0 to 10 minutes; the current index is derived from
                    // OffDutyTime as in bindViewHolder, so 300 seconds selects index 5.
                    int MAX_MINS = 10;
                    for (int i2 = 0; i2 <= MAX_MINS; i2++) {
                        options.add(i2 + getString(R.string.min));
                    }
                    int offdutyTime = l_2.Z(cfg.json, "OffDutyTime", 0);
                    new ListDialog(m_context, options, options.get(offdutyTime < 60 ? 0 : offdutyTime / 60), new OffDutyTimePickerListener(Gran_ElectronicFenceDetectAreaActivity.this, cfg));
                }
            }
        });

        // Row titles by key, read in bindViewHolder; they are filled before refreshItems so the
        // first binding already has them.
        params.put("g_alarm_mode_cell", getString(R.string.alarm_mode));
        params.put("g_detect_direct_cell", getString(R.string.detect_direction));
        params.put("g_intrusion_duration_cell", getString(R.string.intrusion_duration));
        params.put("g_detect_target_cell", getString(R.string.detect_target_cell));
        params.put("g_warning_frame_cell", getString(R.string.warning_frame));
        params.put("g_target_frame_cell", getString(R.string.target_frame));
        params.put("g_clear_cell", getString(R.string.restore));
        params.put("g_save_cell", getString(R.string.submit));
        params.put("g_detect_frame_cell", getString(R.string.detect_frame));
        params.put("g_offduty_time_cell", getString(R.string.offtime));
        params.put("g_statistical_frame_cell", getString(R.string.statistical_frame));
        params.put("g_statistical_result_cell", getString(R.string.statistical_result));

        refreshItems();

        ((Monitor) binding.monitor).setDID(deviceInfo.deviceId);
        // For fence and off-duty configs the vertex limits come from the device capability,
        // falling back to 4, with a minimum of 3. The starting shape is read from the config's
        // Polygon.Point array, taking each entry's PosX and PosY with 0 as fallback. A missing
        // array gives the view an empty list, and points padded at (0,0) by an earlier save are
        // read back as vertices.
        if (currentSetting instanceof ElectronicDenceCfg) {
            ConfigBase cfg = (ElectronicDenceCfg) currentSetting;
            // The device capability may limit how many polygon vertices are allowed
            ((Gran_PolygonAreaCoverView) binding.polygonView).maxPoints = deviceInfo.functionList != null ? l_2.Z(deviceInfo.functionList, "FunctionList.DetectRegion.PolygonRegion.MaxLine", 4) : 4;
            ((Gran_PolygonAreaCoverView) binding.polygonView).minPoints = 3;
            ArrayList<Point> points = new ArrayList<>();
            JSONArray ptArray = l_2.U(cfg.json, "Polygon.Point");
            if (ptArray != null) {
                for (int i = 0; i < ptArray.length(); i++) {
                    JSONObject pt = ptArray.optJSONObject(i);
                    Point point = new Point();
                    point.x = l_2.Z(pt, "PosX", 0);
                    point.y = l_2.Z(pt, "PosY", 0);
                    points.add(point);
                }
            }
            ((Gran_PolygonAreaCoverView) binding.polygonView).setPolygonPoints(points);
        } else if (currentSetting instanceof OffDutyDetectCfg) {
            ConfigBase cfg = (OffDutyDetectCfg) currentSetting;
            ((Gran_PolygonAreaCoverView) binding.polygonView).maxPoints = deviceInfo.functionList != null ? l_2.Z(deviceInfo.functionList, "FunctionList.DetectRegion.PolygonRegion.MaxLine", 4) : 4;
            ((Gran_PolygonAreaCoverView) binding.polygonView).minPoints = 3;
            ArrayList<Point> points = new ArrayList<>();
            JSONArray ptArray = l_2.U(cfg.json, "Polygon.Point");
            if (ptArray != null) {
                for (int i = 0; i < ptArray.length(); i++) {
                    JSONObject pt = ptArray.optJSONObject(i);
                    Point point = new Point();
                    point.x = l_2.Z(pt, "PosX", 0);
                    point.y = l_2.Z(pt, "PosY", 0);
                    points.add(point);
                }
            }
            ((Gran_PolygonAreaCoverView) binding.polygonView).setPolygonPoints(points);
        } else if (currentSetting instanceof PassengerFlowStatisticsCfg) {
            ConfigBase cfg = (PassengerFlowStatisticsCfg) currentSetting;
            ((Gran_PolygonAreaCoverView) binding.polygonView).setShowPassengerFlowDirector(true);
            Gran_PolygonAreaCoverView polygonView = (Gran_PolygonAreaCoverView) binding.polygonView;
            polygonView.maxPoints = 4;
            polygonView.minPoints = 4;
            ArrayList<Point> points = new ArrayList<>();
            JSONArray ptArray = l_2.U(cfg.json, "Polygon.Point");
            if (ptArray != null) {
                for (int i = 0; i < ptArray.length(); i++) {
                    JSONObject pt = ptArray.optJSONObject(i);
                    Point point = new Point();
                    point.x = l_2.Z(pt, "PosX", 0);
                    point.y = l_2.Z(pt, "PosY", 0);
                    points.add(point);
                }
            }
            polygonView.setPolygonPoints(points);
        }
        ((Monitor) binding.monitor).setMchannel(channelId - 1);
        DevicesManage.getInstance().regAVListener(deviceInfo.deviceId, channelId - 1, (Monitor) binding.monitor);
        DevicesManage.getInstance().openVideoStream(deviceInfo.deviceId, Integer.toString(channelId - 1), "1", null);
    }

    /**
     * Clears the result listener so onEvent stops, then unregisters the monitor and closes the
     * stream opened in setupSubviews, all before the superclass handles the return.
     */
    @Override
    public final void willReturnBack() {
        DeviceManager.instance.listener = null;
        DevicesManage.getInstance().unregAVListener(deviceInfo.deviceId, channelId - 1, (Monitor) binding.monitor);
        DevicesManage.getInstance().closeVideoStream(deviceInfo.deviceId, Integer.toString(channelId - 1));
        super.willReturnBack();
    }

}
