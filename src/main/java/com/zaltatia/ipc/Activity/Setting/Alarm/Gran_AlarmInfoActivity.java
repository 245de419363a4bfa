/*
 * Drives the motion-detection alarm settings screen for one device channel, shown as a list of
 * toggle, selectable and button rows. onCreate takes the shared config from
 * deviceInfo.alarmSettings and builds the list. On the first onStart it shows a loading dialog and
 * sends two GET requests through cmd902, and the "Motion" event in onEvent closes that dialog and
 * rebuilds the rows. Toggles and pickers change config only in memory, and the save button sends
 * the regions and then the motion config as two PUT requests. onStart registers this activity as
 * DeviceManager's listener, and willReturnBack clears it.
 */
package com.zaltatia.ipc.Activity.Setting.Alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.v0_2;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;

import logging.Logger;

import app.config.MotionDetectConfig;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import app.editbar.EditBarView;
import app.editbar.RecordPanel;
import app.util.StatusBarUtil;
import app.device.DeviceManager;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import app.alarm.listener.AllDayListener;
import app.alarm.listener.AlarmInfoSelectListener;
import app.alarm.listener.ScreenOffDismissListener;
import app.dialog.DismissClickListener2;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.dialog.RegionDialog;
import app.dialog.RegionItemClickListener;
import app.dialog.SelectAllClickListener;
import app.dialog.SelectNoneClickListener;
import app.dialog.VideoStopDismissListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.GridAdapter;
import settings.SettingItem;
import settings.SettingsAdapter;

/**
 * Acts as the SettingsAdapter's listener, so the adapter calls createViewHolder and bindViewHolder
 * for each row, and as the DeviceManager listener that receives device events in onEvent.
 */
public class Gran_AlarmInfoActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {
    /**
     * Inflated in onCreate; its container, headerLayout and listView views are cast to concrete
     * layout types where they are used.
     */
    public ListLayoutBinding binding;
    /**
     * The same object as deviceInfo.alarmSettings, so edits here change the device's settings
     * object. It must be set before setupSubviews or rebuildItems runs, because rebuildItems calls
     * config.isEnabled().
     */
    public MotionDetectConfig config;
    /**
     * Stays null until the first setOverlayVisible(true) creates it. Whether it is visible decides
     * if back closes it or leaves the screen.
     */
    public RecordPanel overlayView;

    /**
     * Type 34 is a selectable row with its icon hidden, type 7 is the save button and type 1 is a
     * toggle. Any other type gets no holder, and bindViewHolder then skips it.
     */
    @Override
    public final Object createViewHolder(int i, View view) {
        SettingItem listItem = this.items.get(i);
        int i2 = listItem.type;
        if (i2 == 34) {
            // Width -1 fills the parent, and the height is a fixed dimension resource, so every
            // selectable row has the same height.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, this.m_context.getResources().getDimensionPixelSize(2131099896)));
            SelectableHolder selectableHolder = new SelectableHolder(this.m_context, view, listItem.style);
            // 8 is View.GONE, so the icon takes no space.
            selectableHolder.iconView.setVisibility(8);
            return selectableHolder;
        } else if (i2 == 7) {
            ButtonHolder buttonHolder = new ButtonHolder(view);
            buttonHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    // bindViewHolder tags the button with its row key. Only the key "g_save_cell"
                    // triggers a save.
                    String str = (String) view2.getTag();
                    if (str.equals("g_save_cell")) {
                        MotionDetectConfig motionDetectConfig = Gran_AlarmInfoActivity.this.config;
                        // Twelve region tags, RegionX_0 through RegionX_11, each replaced in turn
                        // in the template below.
                        List<String> asList = Arrays.asList("RegionX_0", "RegionX_1", "RegionX_2", "RegionX_3", "RegionX_4", "RegionX_5", "RegionX_6", "RegionX_7", "RegionX_8", "RegionX_9", "RegionX_10", "RegionX_11");
                        // The request body starts as a copy of config.name. Each replaceTag call
                        // returns the buffer that the next iteration works on.
                        StringBuffer stringBuffer = new StringBuffer(motionDetectConfig.name);
                        for (String str2 : asList) {
                            // The format numbers are argument positions, so each value is written
                            // as it is, without padding. Each tag becomes
                            // "<RegionX_0>value</RegionX_0>", with the value read from regionJson
                            // under the same name.
                            stringBuffer = motionDetectConfig.replaceTag(stringBuffer, str2, String.format(Locale.ENGLISH, "<%1$s>%2$s</%3$s>", str2, l_2.f0(motionDetectConfig.regionJson, str2), str2));
                        }
                        // The channel number goes into the path unchanged. For channel 1 the
                        // request is "PUT /Pictures/1/Motion/RegionsV2", followed by a blank line
                        // (CRLF CRLF) and the XML body.
                        String format = String.format(Locale.ENGLISH, "PUT /Pictures/%d/Motion/RegionsV2", Integer.valueOf(Gran_AlarmInfoActivity.this.channelId));
                        String d2 = format + "\r\n\r\n" + stringBuffer.toString();
                        Gran_AlarmInfoActivity gran_AlarmInfoActivity = Gran_AlarmInfoActivity.this;
                        // The two PUTs are sent one after the other without waiting for a reply.
                        // onEvent shows a message for each response whose requestURL starts with
                        // /Pictures/, so one save can show two messages.
                        DevicesManage.getInstance().cmd902(gran_AlarmInfoActivity.deviceInfo.deviceId, d2, "");
                        String format2 = String.format(Locale.ENGLISH, "PUT /Pictures/%d/Motion", Integer.valueOf(Gran_AlarmInfoActivity.this.channelId));
                        // The second body is the whole motion config as XML, including every
                        // trigger flag set by the toggles.
                        String d3 = format2 + "\r\n\r\n" + Gran_AlarmInfoActivity.this.config.toXml();
                        String str3 = Gran_AlarmInfoActivity.this.TAG;
                        Logger.log(str3, "set alarm config: " + d3);
                        Gran_AlarmInfoActivity gran_AlarmInfoActivity2 = Gran_AlarmInfoActivity.this;
                        DevicesManage.getInstance().cmd902(gran_AlarmInfoActivity2.deviceInfo.deviceId, d3, "");
                    }
                }
            });
            return buttonHolder;
        } else if (i2 != 1) {
            return null;
        } else {
            // The toggle row holder gets one click listener for its whole life. The row it
            // controls is read from the button tag on each click.
            ActionHolder actionHolder = new ActionHolder(this.m_context, view, listItem.style);
            actionHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    // bindViewHolder set this selected state from config, so it shows the value
                    // currently held in memory.
                    boolean isSelected = view2.isSelected();
                    // the switch toggles, so the new value is the opposite of the current state
                    boolean enable = !isSelected;
                    String str = (String) view2.getTag();
                    switch (str) {
                        case "g_sdcard_record_cell":
                            l_2.D0(Gran_AlarmInfoActivity.this.config.json, "Trigger.Record.Enable", enable ? "true" : "false");
                            break;
                        case "g_ptz_cell":
                            l_2.D0(Gran_AlarmInfoActivity.this.config.json, "Trigger.PTZ.Enable", enable ? "true" : "false");
                            break;
                        case "g_send_email_cell":
                            l_2.D0(Gran_AlarmInfoActivity.this.config.json, "Trigger.Mail.Enable", enable ? "true" : "false");
                            break;
                        case "g_send_ftp_cell":
                            l_2.D0(Gran_AlarmInfoActivity.this.config.json, "Trigger.Ftp.Enable", enable ? "true" : "false");
                            break;
                        case "g_sdcard_capture_cell":
                            l_2.D0(Gran_AlarmInfoActivity.this.config.json, "Trigger.Snapshot.Enable", enable ? "true" : "false");
                            break;
                        case "g_enable_push_cell":
                            l_2.D0(Gran_AlarmInfoActivity.this.config.json, "Trigger.Push.Enable", enable ? "true" : "false");
                            break;
                        case "g_audio_alarm_cell":
                            l_2.D0(Gran_AlarmInfoActivity.this.config.json, "Trigger.BeepAlert.Enable", enable ? "true" : "false");
                            break;
                        case "g_fullscreen_cell":
                            // Unlike the other triggers, the fullscreen key is given the boolean
                            // itself rather than the text "true" or "false".
                            l_2.D0(Gran_AlarmInfoActivity.this.config.json, "Trigger.FullScreen.Enable", enable);
                            break;
                        case "g_motion_enable_cell":
                            // The motion on/off switch goes through config.setEnabled rather than
                            // a Trigger key, and rebuildItems then shows or hides all the other
                            // rows.
                            Gran_AlarmInfoActivity.this.config.setEnabled(enable);
                            break;
                        // A tag with no case changes nothing, but the list is still rebuilt below.
                        default:
                            break;
                    }
                    // The toggle never sets its own selected state. The list is rebuilt,
                    // bindViewHolder reads the new value back from config, and switching motion on or
                    // off changes which rows exist. Changes stay in memory until the save button
                    // sends them.
                    Gran_AlarmInfoActivity.this.rebuildItems();
                }
            });
            return actionHolder;
        }
    }

    /**
     * obj is null for rows where createViewHolder returned no holder, such as the type 17 split
     * rows, so those rows are never bound.
     */
    @Override
    public final void bindViewHolder(int i, Object obj) {
        if (obj != null) {
            SettingItem listItem = this.items.get(i);
            if (listItem == null) {
                return;
            }
            int i2 = listItem.type;
            if (i2 == 34) {
                SelectableHolder selectableHolder = (SelectableHolder) obj;
                // 0 is View.VISIBLE. The subtitle is cleared first so a recycled holder does not
                // keep text from another row when the key has no subtitle.
                selectableHolder.subtitleView.setVisibility(0);
                selectableHolder.subtitleView.setText("");
                // The title is looked up by row key in params, which setupSubviews fills.
                selectableHolder.titleView.setText((CharSequence) this.params.get(listItem.key));
                selectableHolder.applyTheme(this.m_context, listItem.style);
                // Until config.loaded is true no subtitle values are shown, so rows stay blank
                // while the first GETs are pending.
                if (this.config.loaded) {
                    String str = listItem.key;
                    if (str.equals("g_motion_schedule_cell")) {
                        // The all-day string and the other schedule string are the same two
                        // options that the schedule picker in setupSubviews offers.
                        if (this.config.isAllDay()) {
                            selectableHolder.subtitleView.setText(2131821068);
                        } else {
                            selectableHolder.subtitleView.setText(2131821069);
                        }
                    } else if (str.equals("g_motion_sensitivity_cell")) {
                        MotionDetectConfig motionDetectConfig = this.config;
                        // getSensitivity() is used as an index into sensivityLabels, so it must
                        // lie within the label list or the get call throws.
                        selectableHolder.subtitleView.setText(motionDetectConfig.sensivityLabels.get(motionDetectConfig.getSensitivity()));
                    }
                }
            } else if (i2 != 7) {
                if (i2 != 1) {
                    return;
                }
                ActionHolder actionHolder = (ActionHolder) obj;
                actionHolder.titleView.setText((CharSequence) this.params.get(listItem.key));
                // The click listener is attached once in createViewHolder, and a recycled holder can
                // move to another row. This tag is the only thing that tells the listener which
                // trigger it now controls.
                actionHolder.moreButton.setTag(listItem.key);
                actionHolder.applyTheme(this.m_context, listItem.style);
                // Each toggle's selected state is read from config for its row key. The
                // motion-enable row uses config.isEnabled() instead of a Trigger key.
                if (this.config.loaded) {
                    String str2 = listItem.key;
                    switch (str2) {
                        case "g_audio_alarm_cell":
                            actionHolder.moreButton.setSelected(l_2.n0(this.config.json, "Trigger.BeepAlert.Enable", false));
                            return;
                        case "g_send_email_cell":
                            actionHolder.moreButton.setSelected(l_2.n0(this.config.json, "Trigger.Mail.Enable", false));
                            return;
                        case "g_fullscreen_cell":
                            actionHolder.moreButton.setSelected(l_2.n0(this.config.json, "Trigger.FullScreen.Enable", false));
                            return;
                        case "g_sdcard_record_cell":
                            actionHolder.moreButton.setSelected(l_2.n0(this.config.json, "Trigger.Record.Enable", false));
                            return;
                        case "g_enable_push_cell":
                            actionHolder.moreButton.setSelected(l_2.n0(this.config.json, "Trigger.Push.Enable", false));
                            return;
                        case "g_sdcard_capture_cell":
                            actionHolder.moreButton.setSelected(l_2.n0(this.config.json, "Trigger.Snapshot.Enable", false));
                            return;
                        case "g_motion_enable_cell":
                            actionHolder.moreButton.setSelected(this.config.isEnabled());
                            return;
                        case "g_ptz_cell":
                            actionHolder.moreButton.setSelected(l_2.n0(this.config.json, "Trigger.PTZ.Enable", false));
                            return;
                        case "g_send_ftp_cell":
                            actionHolder.moreButton.setSelected(l_2.n0(this.config.json, "Trigger.Ftp.Enable", false));
                            return;
                        default:
                            return;
                    }
                }
            } else {
                // The save row's text comes from params, and its tag is the key that the save
                // click listener checks.
                ButtonHolder buttonHolder = (ButtonHolder) obj;
                buttonHolder.actionButton.setText((CharSequence) this.params.get(listItem.key));
                buttonHolder.actionButton.setTag(listItem.key);
            }
        }
    }

    /**
     * str is the event name and str2 the device id. Events for any other device are ignored.
     */
    @Override
    public final void onEvent(String str, String str2, JSONObject jSONObject) {
        if (str2.equals(this.deviceInfo.deviceId)) {
            if (str.equals("Motion")) {
                // A "Motion" event ends the loading shown in onStart and rebuilds the rows, so
                // rows that depend on isEnabled and bindings gated by loaded show current values.
                this.mDialog.dismiss();
                rebuildItems();
            } else if (str.equals("ResponseStatus")) {
                try {
                    // Expects a "capacity" object with "requestURL" and "statusCode". A missing
                    // field throws JSONException, which is only printed, so no message appears.
                    JSONObject jSONObject2 = jSONObject.getJSONObject("capacity");
                    String string = jSONObject2.getString("requestURL");
                    String string2 = jSONObject2.getString("statusCode");
                    // Only replies to /Pictures/ requests are handled. Any other request URL
                    // leaves the dialog and the screen untouched.
                    if (string.startsWith("/Pictures/")) {
                        this.mDialog.dismiss();
                        // Status "0" shows the success string, and any other code shows the
                        // failure string.
                        if (string2.equals("0")) {
                            showMessage(this.m_context, 2131821047);
                        } else {
                            showMessage(this.m_context, 2131821046);
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the whole row list from config and the device's PTZ support. With motion enabled
     * and PTZ supported there are 16 rows, 14 without PTZ, and with motion off only 4: split,
     * enable toggle, split, save.
     */
    public final void rebuildItems() {
        int i;
        synchronized (this.items) {
            this.items.clear();
            this.items.add(new SettingItem(17, "g_general_split_cell", false));
            if (this.config.isEnabled()) {
                // The enable toggle's style depends on the branch: 3002 when motion is on and it
                // heads a group, 3004 when it is the only row before the save.
                this.items.add(new SettingItem(1, "g_motion_enable_cell", 3002));
                this.items.add(new SettingItem(34, "g_motion_sensitivity_cell", 3003));
                this.items.add(new SettingItem(17, "g_general_split_cell", false));
                if (this.deviceInfo.supportsPtz()) {
                    this.items.add(new SettingItem(1, "g_fullscreen_cell", 3002));
                    // With PTZ the email row gets style 3001 and follows the fullscreen and PTZ
                    // rows. Without PTZ it gets 3002 and is the first row of its group.
                    i = 3001;
                    this.items.add(new SettingItem(1, "g_ptz_cell", 3001));
                } else {
                    i = 3002;
                }
                this.items.add(new SettingItem(1, "g_send_email_cell", i));
                this.items.add(new SettingItem(1, "g_sdcard_capture_cell", 3001));
                this.items.add(new SettingItem(1, "g_sdcard_record_cell", 3001));
                this.items.add(new SettingItem(1, "g_audio_alarm_cell", 3001));
                this.items.add(new SettingItem(1, "g_enable_push_cell", 3003));
                this.items.add(new SettingItem(17, "g_general_split_cell", false));
                this.items.add(new SettingItem(34, "g_motion_area_cell", 3002));
                this.items.add(new SettingItem(34, "g_motion_schedule_cell", 3003));
            } else {
                this.items.add(new SettingItem(1, "g_motion_enable_cell", 3004));
            }
            this.items.add(new SettingItem(17, "g_general_split_cell", false));
            this.items.add(new SettingItem(7, "g_save_cell", 3004));
            // The adapter is given this same list. The click handler in setupSubviews indexes
            // items by list position, so both must stay in step.
            this.adapter.setItems(this.items);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The binding must exist before setupSubviews, which uses its header and list views.
        this.binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRootLayout());
        applayCustomActionBar(getString(2131821057));
        translucentStatusBar();
        // setupSubviews also calls rebuildItems, so the list is built twice during creation. Both
        // calls need config set first.
        this.config = this.deviceInfo.alarmSettings;
        setupSubviews();
        rebuildItems();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Re-registers on every start so device events reach onEvent after the screen returns to
        // the foreground.
        DeviceManager.instance.listener = this;
        // The initial load runs once per activity instance, not on each return to the screen.
        if (this.mIsFirstAppear) {
            this.mIsFirstAppear = false;
            // The callback given here calls willReturnBack, which leaves the screen when no
            // overlay is visible.
            this.mDialog.showLoading(this.m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public final void onDismiss() {
                    Gran_AlarmInfoActivity.this.willReturnBack();
                }
            });
            DevicesManage instance = DevicesManage.getInstance();
            String str = this.deviceInfo.deviceId;
            // Regions are requested before the motion config. Both use the channel number
            // unchanged, for example "GET /Pictures/1/Motion" for channel 1.
            instance.cmd902(str, String.format(Locale.ENGLISH, "GET /Pictures/%d/Motion/RegionsV2", Integer.valueOf(this.channelId)), "");
            DevicesManage instance2 = DevicesManage.getInstance();
            String str2 = this.deviceInfo.deviceId;
            instance2.cmd902(str2, String.format(Locale.ENGLISH, "GET /Pictures/%d/Motion", Integer.valueOf(this.channelId)), "");
        }
    }

    /**
     * true creates the overlay if needed, binds it to config and shows it. false hides the overlay
     * and the action bar's right text button.
     */
    public final void setOverlayVisible(boolean z) {
        if (z) {
            if (this.overlayView == null) {
                this.overlayView = new RecordPanel(this.m_context);
                ((RelativeLayout) this.binding.container).addView(this.overlayView);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                // Rule 6 is RelativeLayout.ALIGN_TOP, so the full-size overlay starts at the
                // header's top edge and covers the header and list.
                layoutParams.addRule(6, R.id.headerLayout);
                this.overlayView.setLayoutParams(layoutParams);
            }
            // Binds config again each time the overlay is shown, so it reflects edits made since
            // it was last visible.
            this.overlayView.bindData(this.config, 1);
            this.overlayView.setVisibility(0);
            ((EditBarView) this.mActionBar).setNormalRightBtnText(getString(2131820791));
            return;
        }
        View view = this.overlayView;
        if (view != null) {
            view.setVisibility(8);
        }
        ((EditBarView) this.mActionBar).rightTextButton.setVisibility(8);
    }

    /**
     * Sets up the header offset, the adapter, row clicks and row titles, then builds the rows.
     */
    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        // Pushes the header below the status bar, which onCreate made translucent before this
        // runs.
        layoutParams.setMargins(0, StatusBarUtil.getTopOffset(this.m_context, 0), 0, 0);
        ((LinearLayout) this.binding.headerLayout).setLayoutParams(layoutParams);
        this.adapter = new SettingsAdapter(this.m_context);
        this.adapter.listener = this;
        ((ListView) this.binding.listView).setAdapter(this.adapter);
        ((ListView) this.binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The clicked position indexes items directly. A null entry does nothing.
                SettingItem listItem = Gran_AlarmInfoActivity.this.items.get(i);
                if (listItem != null) {
                    String str = listItem.key;
                    switch (str) {
                        case "g_motion_sensitivity_cell": {
                            MotionDetectConfig motionDetectConfig = Gran_AlarmInfoActivity.this.config;
                            // Opens a picker over the sensitivity labels with the current one
                            // preselected. AlarmInfoSelectListener receives the choice.
                            new ListDialog(Gran_AlarmInfoActivity.this.m_context, motionDetectConfig.sensivityLabels, motionDetectConfig.sensivityLabels.get(motionDetectConfig.getSensitivity()), new AlarmInfoSelectListener(Gran_AlarmInfoActivity.this));
                            return;
                        }
                        case "g_motion_schedule_cell": {
                            List asList = Arrays.asList(Gran_AlarmInfoActivity.this.getString(2131821068), Gran_AlarmInfoActivity.this.getString(2131821069));
                            // The first option is preselected when config.isAllDay() is true,
                            // otherwise the second.
                            new ListDialog(Gran_AlarmInfoActivity.this.m_context, asList, (String) (Gran_AlarmInfoActivity.this.config.isAllDay() ? asList.get(0) : asList.get(1)), new AllDayListener(Gran_AlarmInfoActivity.this));
                            return;
                        }
                        case "g_motion_area_cell": {
                            // The screen is kept on while the live video in the area dialog plays.
                            // ScreenOffDismissListener is attached to the dismiss below.
                            Gran_AlarmInfoActivity.this.setKeepScreenOn(true);
                            Context context = Gran_AlarmInfoActivity.this.m_context;
                            // The dialog uses a channel one lower than channelId, while the
                            // request paths use channelId itself. For channel 1 the stream and
                            // monitor use channel 0 and the paths use /Pictures/1/.
                            RegionDialog.Params dialogParams = new RegionDialog.Params(context, Gran_AlarmInfoActivity.this.config, Gran_AlarmInfoActivity.this.deviceInfo, Gran_AlarmInfoActivity.this.channelId - 1);
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
                            RegionDialog regionDialog = new RegionDialog(dialogParams.context);
                            View dialogView = inflater.inflate(2131493079, null);
                            dialogParams.monitor = (Monitor) dialogView.findViewById(2131296728);
                            dialogParams.monitor.setDID(dialogParams.device.deviceId);
                            dialogParams.monitor.setMchannel(dialogParams.channel);
                            // The monitor is registered for audio/video on the device and channel
                            // before the stream is opened, so it is already listening when frames
                            // arrive.
                            DevicesManage.getInstance().regAVListener(dialogParams.device.deviceId, dialogParams.channel, dialogParams.monitor);
                            DevicesManage.getInstance().openVideoStream(dialogParams.device.deviceId, v0_2.c(new StringBuilder(), dialogParams.channel, ""), "1", null);
                            dialogParams.gridView = (GridView) dialogView.findViewById(2131296574);
                            GridAdapter gridAdapter = dialogParams.adapter = new GridAdapter(dialogParams.context);
                            dialogParams.gridView.setAdapter(gridAdapter);
                            dialogParams.gridView.setOnItemClickListener(new RegionItemClickListener(dialogParams));
                            // The grid adapter shares the same config object, so region edits in
                            // the dialog land in the config that the save button serializes.
                            gridAdapter.config = dialogParams.settings;
                            gridAdapter.items.clear();
                            // motion region grid: 12 rows of 16 columns
                            for (int row = 0; row < 12; row++) {
                                for (int column = 0; column < 16; column++) {
                                    // Each cell map stores "row" and "colum" under these exact
                                    // keys. Cells are added row by row, so row 2, column 3 sits at
                                    // index 2 × 16 + 3 = 35 of the 192 cells.
                                    HashMap map = new HashMap<>();
                                    map.put("row", row);
                                    map.put("colum", column);
                                    gridAdapter.items.add(map);
                                }
                            }
                            gridAdapter.notifyDataSetChanged();
                            // The three buttons select all cells, clear all cells, and close the
                            // dialog.
                            dialogView.findViewById(2131296456).setOnClickListener(new SelectAllClickListener(dialogParams));
                            dialogView.findViewById(2131296343).setOnClickListener(new SelectNoneClickListener(dialogParams));
                            dialogView.findViewById(2131296462).setOnClickListener(new DismissClickListener2(regionDialog));
                            regionDialog.addContentView(dialogView, new WindowManager.LayoutParams(-2, -2));
                            regionDialog.setContentView(dialogView);
                            regionDialog.setCanceledOnTouchOutside(true);
                            regionDialog.setCancelable(true);
                            regionDialog.setOnDismissListener(new VideoStopDismissListener(dialogParams));
                            Window window = regionDialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            // Dialog width is the screen width minus a dimension margin; for
                            // example, 1080 px minus 48 px gives 1032 px. Height -2 wraps the
                            // content, and gravity 17 is Gravity.CENTER.
                            attributes.width = dialogParams.context.getResources().getDisplayMetrics().widthPixels - ((int) dialogParams.context.getResources().getDimension(2131099884));
                            attributes.height = -2;
                            window.setGravity(17);
                            window.setAttributes(attributes);
                            final DialogInterface.OnDismissListener videoStopListener = new VideoStopDismissListener(dialogParams);
                            final DialogInterface.OnDismissListener screenOffListener = new ScreenOffDismissListener(Gran_AlarmInfoActivity.this);
                            // A Dialog holds one dismiss listener, so this one replaces the
                            // listener set above. It runs the video-stop listener first and then
                            // the screen listener.
                            regionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    videoStopListener.onDismiss(dialogInterface);
                                    screenOffListener.onDismiss(dialogInterface);
                                }
                            });
                            regionDialog.show();
                            return;
                        }
                        default:
                            return;
                    }
                }
            }
        });
        // These are the titles bindViewHolder shows for each row key. Every key added in rebuildItems
        // needs an entry here.
        this.params.put("g_motion_enable_cell", getString(2131821059));
        this.params.put("g_motion_sensitivity_cell", getString(2131821081));
        this.params.put("g_send_email_cell", getString(2131821079));
        this.params.put("g_send_ftp_cell", getString(2131821080));
        this.params.put("g_sdcard_capture_cell", getString(2131821077));
        this.params.put("g_sdcard_record_cell", getString(2131821078));
        this.params.put("g_audio_alarm_cell", getString(2131821058));
        this.params.put("g_enable_push_cell", getString(2131821060));
        this.params.put("g_motion_area_cell", getString(2131821065));
        this.params.put("g_motion_schedule_cell", getString(2131821067));
        this.params.put("g_fullscreen_cell", getString(2131821061));
        this.params.put("g_ptz_cell", getString(2131821076));
        this.params.put("g_save_cell", getString(2131821045));
        // Builds rows only after params is filled, so every bound row finds its title.
        rebuildItems();
    }

    /**
     * Entering edit mode closes a visible overlay (0 is View.VISIBLE) and otherwise does nothing.
     */
    @Override
    public final void willEnterEditMode(boolean z) {
        View view = this.overlayView;
        if (view != null && view.getVisibility() == 0) {
            setOverlayVisible(false);
        }
    }

    /**
     * Back first closes a visible overlay and stays on the screen. Only with no visible overlay
     * does it clear the device listener and go back through super. For example, with the overlay
     * shown, the first press hides it and the second leaves.
     */
    @Override
    public final void willReturnBack() {
        View view = this.overlayView;
        if (view == null || view.getVisibility() != 0) {
            DeviceManager.instance.listener = null;
            super.willReturnBack();
            return;
        }
        setOverlayVisible(false);
    }

    /**
     * Nothing is unregistered here. The device listener set in onStart is cleared only in
     * willReturnBack.
     */
    @Override
    public final void onStop() {
        super.onStop();
    }
}
