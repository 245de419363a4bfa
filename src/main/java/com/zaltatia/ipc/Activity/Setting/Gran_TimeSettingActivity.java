/*
 * Shows and edits a device's clock settings (system time, NTP sync and daylight saving) as a list
 * of setting rows, and sends the changes to the device as raw request text through
 * DevicesManage.cmd902. On first start it sends GET requests for /System/Time, /System/NTP and
 * /System/DST. onEvent stores each reply in the shared TimeSettings object, and the DST reply
 * closes the loading dialog and rebuilds the rows. rebuildItems picks the rows from simpleMode,
 * selectedTab, syncType and the two Enable flags. createViewHolder and bindViewHolder draw and
 * wire those rows, and the row click handler opens pickers whose listeners update the same state.
 * The save button turns that state into PUT requests, and pendingRequest tells onEvent which
 * ResponseStatus reply should close the dialog and show the result.
 */
package com.zaltatia.ipc.Activity.Setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.v0_2;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.DateTimeDialog.WheelView;

import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.util.AppUtil;
import app.util.StatusBarUtil;
import app.datetime.CancelClickListener;
import app.datetime.ConfirmClickListener;
import app.datetime.DateTimePickerDialogs;
import app.datetime.DateTimeValue;
import app.datetime.ListWheelAdapter;
import app.clock.TimeSettings;
import app.device.DeviceManager;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import app.settings.callbacks.DateFormatListener;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.settings.callbacks.DeviceTimePickListener;
import app.settings.callbacks.ServerNameListener;
import app.settings.callbacks.SyncIntervalListener;
import app.settings.callbacks.TimeApplyListener;
import app.settings.callbacks.TimeModeListener;
import app.settings.callbacks.TimeSettingFinishTask;
import app.settings.callbacks.TimeSettingTypeListener;
import app.settings.callbacks.TimeZoneListener;
import app.settings.callbacks.TimeZoneListener2;

import util.StringBuilders;

import settings.SettingItem;
import settings.SettingsAdapter;

import databinding.TimeSettingBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves three roles: it is the SettingsAdapterListener that builds and binds every row, the
 * DeviceManager.ResultListener that receives device replies through onEvent once onStart registers
 * it, and the click listener for the two tab buttons.
 */
public class Gran_TimeSettingActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener, View.OnClickListener {
    /**
     * Built by hand in onCreate; setupSubviews and selectTab read it, so they must only run after
     * onCreate has assigned it.
     */
    public TimeSettingBinding binding;
    /**
     * Set from deviceInfo.isSpecialModel(). When true, the list shows only the timezone and device
     * time rows, the tab bar is hidden, and save always takes the phone-time path.
     */
    public boolean simpleMode = false;
    /**
     * Holds the same object as deviceInfo.zoneStore, not a copy, so every edit made on this screen
     * changes that shared object directly.
     */
    public TimeSettings timeSettings;
    /**
     * Indexed by syncType, so the three labels added in onCreate must stay in the order 0, 1, 2.
     */
    public ArrayList syncTypeLabels = new ArrayList();
    /**
     * Indexed by timeSettings.dateFormat, which must therefore stay between 0 and 2.
     */
    public ArrayList dateFormatLabels = new ArrayList();
    /**
     * Time used in manual mode (syncType 1). It starts as the phone's clock in onCreate, is shown
     * in the device time row, seeds the date-time picker, and is what the manual save sends.
     */
    public Date deviceDate;
    /**
     * Selects the save path and the row set: 0 sends the phone's current time, 1 sends deviceDate,
     * and 2 sends the NTP configuration.
     */
    public int syncType = 0;

    // 0: time request, 1: NTP request, 2: DST request
    public int pendingRequest = 0;

    /**
     * 0 is the general time tab and 1 is the DST tab. It changes only through selectTab, and both
     * rebuildItems and the save button branch on it.
     */
    public int selectedTab = 0;

    @Override
    public final void onEvent(String cmd, String chId, JSONObject event) {
        // The listener slot on DeviceManager holds one listener for all devices, so replies for
        // any other device id are dropped here.
        if (!chId.equals(deviceInfo.deviceId)) {
            return;
        }

        if (cmd.equals("Time")) {
            try {
                // Hands the raw xml and the capability object to timeSettings. A JSON error is
                // logged and the screen keeps its previous values.
                timeSettings.setSystemTimeConfig(event.getString("xml"), event.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (cmd.equals("NTP")) {
            try {
                // If this throws, the syncType line below still runs and reads whatever Enable
                // state timeSettings already had.
                timeSettings.setTimeSyncConfig(event.getString("xml"), event.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The NTP reply sets the starting sync type: 2 when NTP is enabled, otherwise 1. Until
            // this reply arrives, syncType stays 0.
            syncType = timeSettings.enabled ? 2 : 1;
        } else if (cmd.equals("DST")) {
            try {
                String xml = event.getString("xml");
                JSONObject capability = event.getJSONObject("capacity");
                // The DST xml is kept as the template that the save button rewrites tag by tag.
                // The capability is copied by re-parsing its text, so later edits to modeConfig
                // never touch the event object.
                timeSettings.systemTimeConfig2 = xml;
                try {
                    timeSettings.modeConfig = new JSONObject(capability.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    new JSONObject(timeSettings.modeConfig.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The DST GET is the last of the requests sent in onStart, and only this reply
            // dismisses the loading dialog and rebuilds the rows. Time and NTP replies update
            // timeSettings without rebuilding.
            mDialog.dismiss();
            rebuildItems();
        } else if (cmd.equals("ResponseStatus")) {
            try {
                JSONObject resultObject = event.getJSONObject("capacity");
                String url = resultObject.getString("requestURL");
                String statusCode = resultObject.getString("statusCode");

                // ResponseStatus answers a PUT. Saves that leave pendingRequest at 0 (phone time
                // and manual) ignore it, and a delayed task closes the screen instead.
                if (this.simpleMode || pendingRequest == 0) {
                    return;
                }

                // A branch runs only when both the URL prefix and pendingRequest match, so a
                // status for some other request leaves the dialog open. Status "0" shows one
                // message and any other value shows the other.
                if (url.startsWith("/System/DST") && pendingRequest == 2) {
                    mDialog.dismiss();

                    if (statusCode.equals("0"))
                        showMessage(m_context, 2131821047);
                    else
                        showMessage(m_context, 2131821046);
                } else if (url.startsWith("/System/NTP") && pendingRequest == 1) {
                    mDialog.dismiss();

                    if (statusCode.equals("0"))
                        showMessage(m_context, 2131821047);
                    else
                        showMessage(m_context, 2131821046);
                } else if (url.startsWith("/System/Time") && pendingRequest == 0) {
                    mDialog.dismiss();

                    if (statusCode.equals("0"))
                        showMessage(m_context, 2131821047);
                    else
                        showMessage(m_context, 2131821046);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The int argument is used as an index into items. Each holder's button listener reads the row
     * key from the view tag set in bindViewHolder, so one listener works for any row of that type.
     */
    @Override
    public final Object createViewHolder(int itemType, View view) {
        SettingItem item = (SettingItem) this.items.get(itemType);

        // item types: 1 = switch cell, 7 = action button, 34 = text detail cell
        if (item.type == 1) {
            ActionHolder holder = new ActionHolder(this.m_context, view, item.style);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the opposite of the button's current selection. The button
                    // itself is not toggled here; rebuildItems rebinds it from timeSettings.
                    boolean selected = !v.isSelected();
                    String key = (String) v.getTag();

                    switch (key) {
                        case "g_dst_cell":
                            // rebuildItems reads the DST Enable flag from modeConfig to decide
                            // whether the mode, difference, start and end rows appear.
                            l_2.D0(timeSettings.modeConfig, "Enable", selected);
                            rebuildItems();
                            break;
                        case "g_NTP_sync_cell":
                            // With syncType 2, the timeSyncConfig Enable flag decides whether the
                            // interval, server and timezone rows appear, so the list is rebuilt
                            // right after the change.
                            timeSettings.setEnabled(selected);
                            rebuildItems();
                            break;
                    }
                }
            });
            return holder;
        } else if (item.type == 7) {
            ButtonHolder holder = new ButtonHolder(view);

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String key = (String) v.getTag();

                    switch (key) {
                        case "g_save_cell":
                            // Nothing is sent unless the online state is 3; otherwise only a
                            // message is shown.
                            if (deviceInfo.getOnlineState() != 3) {
                                showMessage(m_context, 2131820999);
                                return;
                            }

                            // Simple devices always take the phone-time branch, whatever syncType
                            // the NTP reply set.
                            if (simpleMode) {
                                syncType = 0;
                            }

                            // On the DST tab, save sends only the DST request and returns,
                            // whatever syncType is.
                            if (selectedTab == 1) {
                                pendingRequest = 2;
                                mDialog.showMessage(m_context, null);
                                StringBuilder builder = new StringBuilder().append("PUT /System/DST\r\n\r\n");
                                // The body starts from the DST xml the device returned, and seven
                                // tags are replaced with the current modeConfig values. If a key
                                // is missing, get throws: tags replaced so far stay replaced, the
                                // rest keep the device's values, and the request is still sent.
                                StringBuffer xml = new StringBuffer(timeSettings.systemTimeConfig2);

                                try {
                                    xml = timeSettings.replaceTag(xml, "Enable", "<Enable>" + timeSettings.modeConfig.get("Enable") + "</Enable>");
                                    xml = timeSettings.replaceTag(xml, "Mode", "<Mode>" + timeSettings.modeConfig.get("Mode") + "</Mode>");
                                    xml = timeSettings.replaceTag(xml, "TimeDifference", "<TimeDifference>" + timeSettings.modeConfig.get("TimeDifference") + "</TimeDifference>");
                                    xml = timeSettings.replaceTag(xml, "DateModeStart", "<DateModeStart>" + timeSettings.modeConfig.get("DateModeStart") + "</DateModeStart>");
                                    xml = timeSettings.replaceTag(xml, "DateModeStop", "<DateModeStop>" + timeSettings.modeConfig.get("DateModeStop") + "</DateModeStop>");
                                    xml = timeSettings.replaceTag(xml, "WeekModeStart", "<WeekModeStart>" + timeSettings.modeConfig.get("WeekModeStart") + "</WeekModeStart>");
                                    xml = timeSettings.replaceTag(xml, "WeekModeStop", "<WeekModeStop>" + timeSettings.modeConfig.get("WeekModeStop") + "</WeekModeStop>");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                builder.append(xml.toString());
                                // The reply arrives later in onEvent as a /System/DST
                                // ResponseStatus, which pendingRequest 2 lets through.
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, builder.toString(), "");
                                return;
                            }

                            if (syncType == 0) {
                                // this mode for simple device
                                if (simpleMode) {
                                    TimeZone tz = TimeZone.getDefault();
                                    // The raw offset in seconds leaves out daylight saving. For
                                    // UTC+8 it is 28800, so h=8, m=0 and the text is "GMT +08:00".
                                    // For −12600 the result is h=3, m=30, "GMT -03:30". An offset
                                    // of 0 gets a space instead of a sign.
                                    int offset = tz.getRawOffset() / 1000;

                                    // When the phone zone differs from the device zone, a dialog
                                    // comparing the two offsets appears first. The return means no
                                    // time is sent here, and TimeApplyListener receives the phone
                                    // offset.
                                    if (offset != timeSettings.getTimeZoneOffset()) {
                                        int h = Math.abs(offset) / 3600;
                                        int m = Math.abs(offset) % 3600 / 60;

                                        String gmtText = String.format(Locale.ENGLISH, "GMT %c%02d:%02d", offset > 0 ? '+' : (offset < 0 ? '-' : ' '), h, m);
                                        String message = getString(2131820790) + "\n\n" + getString(2131820945) + ": " + gmtText + "\n\n" + getString(2131820788) + ": " + timeSettings.getGmtOffsetText();

                                        AppUtil.showDialog(m_context, getString(2131821452), message, new TimeApplyListener(Gran_TimeSettingActivity.this, offset));
                                        return;
                                    }
                                }

                                // apply the phone's current time to the device
                                saveTimeSettings(false);
                            } else if (syncType == 1) {
                                // manual
                                Date date = deviceDate;
                                // Manual mode splits deviceDate into the yyyyMMdd and HHmmss parts
                                // that toSystemTimeXml takes.
                                String d = l_2.y0(date, "yyyyMMdd");
                                String h = l_2.y0(date, "HHmmss");

                                int offset1 = timeSettings.getTimeZoneOffset();
                                // The device offset held in timeSettings is compared with the
                                // value l_2.Z yields from formatCopy for "tz_offset". When they
                                // differ, an NTP request built with toTimeSyncXml(true) follows
                                // the time request.
                                int offset2 = l_2.Z(timeSettings.formatCopy, "tz_offset", 0);

                                // With pendingRequest 0, ResponseStatus replies are ignored, so
                                // closing the dialog is left to the TimeSettingFinishTask posted
                                // one second later.
                                pendingRequest = 0;
                                mDialog.showMessage(m_context, null);

                                String timeCommand = "PUT /System/Time\r\n\r\n" + timeSettings.toSystemTimeXml(d, h);
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, timeCommand, "");

                                if (offset1 != offset2) {
                                    StringBuilder builder2 = StringBuilders.of("PUT /System/NTP\r\n\r\n");
                                    builder2.append(timeSettings.toTimeSyncXml(true));
                                    DevicesManage.getInstance().cmd902(deviceInfo.deviceId, builder2.toString(), "");
                                }

                                mUIHandler.postDelayed(new TimeSettingFinishTask(Gran_TimeSettingActivity.this), 1000L);
                            } else if (syncType == 2) {
                                // NTP mode sends toTimeSyncXml(false). pendingRequest 1 lets the
                                // /System/NTP status reply close the dialog and report the result.
                                pendingRequest = 1;
                                mDialog.showMessage(m_context, null);
                                String ntpCommand = "PUT /System/NTP\r\n\r\n" + timeSettings.toTimeSyncXml(false);
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, ntpCommand, "");
                            }

                            break;
                    }
                }
            });
            return holder;
        } else if (item.type == 34) {
            // Detail rows get a fixed height from a dimension resource, and their icon is hidden.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(2131099896)));

            SelectableHolder holder = new SelectableHolder(this.m_context, view, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        } else {
            return null;
        }
    }

    /**
     * Fills a holder from its row and from timeSettings. Setting the row key as the button tag is
     * what lets the listeners from createViewHolder know which row was tapped.
     */
    @Override
    public final void bindViewHolder(int itemType, Object vh) {
        if (vh == null) {
            return;
        }

        SettingItem item = (SettingItem) this.items.get(itemType);

        if (item == null) {
            return;
        }

        if (item.type == 1) {
            ActionHolder holder = (ActionHolder) vh;
            // Titles come from the params map filled in setupSubviews, keyed by the same strings
            // as the rows.
            holder.titleView.setText((String) this.params.get(item.key));
            holder.moreButton.setTag(item.key);
            holder.applyTheme(this.m_context, item.style);

            String key = (String) item.key;

            switch (key) {
                case "g_dst_cell":
                    // Reads the same flag rebuildItems uses, so the switch state always agrees
                    // with which DST rows are shown.
                    holder.moreButton.setSelected(l_2.n0(this.timeSettings.modeConfig, "Enable", false));
                    break;
                case "g_NTP_sync_cell":
                    boolean valueFlag = l_2.n0(this.timeSettings.timeSyncConfig, "Enable", false);
                    holder.moreButton.setSelected(valueFlag);
                    break;
            }
        } else if (item.type == 7) {
            ButtonHolder holder = (ButtonHolder) vh;
            holder.actionButton.setText((String) this.params.get(item.key));
            holder.actionButton.setTag(item.key);
        } else if (item.type == 34) {
            String key;
            SelectableHolder holder = (SelectableHolder) vh;
            holder.subtitleView.setVisibility(View.VISIBLE);
            // The subtitle is cleared first because holders can be reused. Keys with no case below
            // keep an empty subtitle.
            holder.subtitleView.setText("");
            holder.titleView.setText((String) this.params.get(item.key));
            holder.applyTheme(this.m_context, item.style);
            holder.thumbView.setVisibility(View.VISIBLE);

            key = (String) item.key;

            switch (key) {
                case "g_time_server_cell":
                    String server = l_2.g0(this.timeSettings.timeSyncConfig, "ServerName", "");
                    holder.subtitleView.setText(server);
                    break;
                case "g_NTP_sync_space_cell":
                    // Shown as the count followed directly by a unit string, for example 6
                    // followed by that unit.
                    String interval = String.format(Locale.ENGLISH, "%d%s", l_2.Z(this.timeSettings.timeSyncConfig, "TimeSyncInterval", 0), (String) this.m_context.getString(2131820816));
                    holder.subtitleView.setText(interval);
                    break;
                case "g_device_time_cell":
                    // Simple devices hide the thumb on this row because the click handler ignores
                    // the row in simple mode.
                    if (this.simpleMode)
                        holder.thumbView.setVisibility(View.GONE);

                    // In manual mode the row shows the locally edited deviceDate instead of the
                    // time the device reported.
                    if (this.syncType == 1) {
                        holder.subtitleView.setText(l_2.y0(this.deviceDate, "yyyy-MM-dd HH:mm:ss"));
                        break;
                    }

                    // Slicing uses fixed positions: 0–3, 4–5 and 6–7 for the date, position 8 (the
                    // T) skipped, and 9–14 for the time. A non-empty value shorter than 15
                    // characters makes substring throw.
                    String time = l_2.g0(this.timeSettings.systemTimeConfig, "SystemTime", "");
                    String timeString = "";

                    if (!time.equals("")) {
                        // format: yyyyMMddTHHmmss
                        timeString = String.format(Locale.ENGLISH, "%s-%s-%s %s:%s:%s", time.substring(0, 4), time.substring(4, 6), time.substring(6, 8), time.substring(9, 11), time.substring(11, 13), time.substring(13, 15));
                    }

                    holder.subtitleView.setText(timeString);
                    break;
                case "g_dst_diffrent_cell":
                    // TimeDifference is in seconds and is shown in whole hours: 3600 gives 1 and
                    // 7200 gives 2. Integer division drops any remainder, so 5400 also gives 1.
                    String hour = String.format(Locale.ENGLISH, "%d%s", l_2.Z(this.timeSettings.modeConfig, "TimeDifference", 0) / 3600, (String) this.m_context.getString(2131820816));
                    holder.subtitleView.setText(hour);
                    break;
                case "g_dst_end_cell":
                    holder.subtitleView.setText(this.timeSettings.getStopTime());
                    break;
                case "g_dst_start_cell":
                    holder.subtitleView.setText(this.timeSettings.getStartTime());
                    break;
                case "g_timezone_cell":
                    if (this.simpleMode)
                        holder.thumbView.setVisibility(View.GONE);

                    String offset_text = this.timeSettings.getGmtOffsetText();
                    holder.subtitleView.setText(offset_text);
                    break;
                case "g_dst_mode_cell":
                    // Only the mode "week" picks the first label; any other value picks the
                    // second.
                    int mode = this.timeSettings.getMode().equals("week") ? 2131821442 : 2131821441;
                    holder.subtitleView.setText(mode);
                    break;
                case "g_date_mode_cell":
                    // dateFormat is used directly as a list index, so a value outside 0–2 throws.
                    String dateformat = (String) this.dateFormatLabels.get(this.timeSettings.dateFormat);
                    holder.subtitleView.setText(dateformat);
                    break;
                case "g_sync_time_type_cell":
                    // syncType is used as the index, so it must stay between 0 and 2.
                    String syncTypeText = (String) this.syncTypeLabels.get(this.syncType);
                    holder.subtitleView.setText(syncTypeText);
                    break;
            }
        }
    }

    /*************************************/
    /***********BaseActivity**********/
    /*************************************/
    @Override
    public final void willReturnBack() {
        // Clears the shared listener slot so device events stop reaching this screen. The loading
        // dialog's dismiss callback also calls this.
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each required view is looked up in turn. missingId always holds the id being looked up,
        // so the exception at the end names the first view that was missing.
        View rootView = getLayoutInflater().inflate(2131492936, null, false);
        int missingId = R.id.left_button;
        Button leftButton = (Button) l_2.Q(rootView, R.id.left_button);
        if (leftButton != null) {
            missingId = R.id.right_button;
            Button rightButton = (Button) l_2.Q(rootView, R.id.right_button);
            if (rightButton != null) {
                missingId = 2131296678;
                ListView listView = (ListView) l_2.Q(rootView, 2131296678);
                if (listView != null) {
                    missingId = 2131296690;
                    LinearLayout contentLayout = (LinearLayout) l_2.Q(rootView, 2131296690);
                    if (contentLayout != null) {
                        missingId = 2131296708;
                        LinearLayout modeLayout = (LinearLayout) l_2.Q(rootView, 2131296708);
                        if (modeLayout != null) {
                            binding = new TimeSettingBinding((RelativeLayout) rootView, leftButton, rightButton, listView, contentLayout, modeLayout);
                            setContentView(binding.getRoot());
                            this.applayCustomActionBar(getString(2131821302));
                            translucentStatusBar();
                            // setupSubviews and rebuildItems both read simpleMode, timeSettings
                            // and the label lists, so these assignments must come before those
                            // calls.
                            this.simpleMode = deviceInfo.isSpecialModel();
                            this.timeSettings = this.deviceInfo.zoneStore;
                            this.deviceDate = new Date(System.currentTimeMillis());

                            // The order must match syncType values 0, 1 and 2.
                            syncTypeLabels.add(m_context.getString(2131821448));
                            syncTypeLabels.add(m_context.getString(2131821447));
                            syncTypeLabels.add(m_context.getString(2131821449));

                            // The order must match dateFormat index values 0, 1 and 2.
                            this.dateFormatLabels.add("DD-MM-YYYY");
                            this.dateFormatLabels.add("MM-DD-YYYY");
                            this.dateFormatLabels.add("YYYY-MM-DD");

                            this.setupSubviews();
                            this.rebuildItems();
                            return;
                        }
                    }
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The listener is registered on every start. onStop does not remove it; only
        // willReturnBack does.
        DeviceManager.instance.listener = this;

        // Runs only on the first appearance. Dismissing the loading dialog leaves the screen, and
        // the DST reply in onEvent is what dismisses it normally.
        if (this.mIsFirstAppear) {
            this.mIsFirstAppear = false;
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public final void onDismiss() {
                    Gran_TimeSettingActivity.this.willReturnBack();
                }
            });
            DevicesManage.getInstance().getDeviceSysTime(deviceInfo.deviceId);
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/Time", "");
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/NTP", "");
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/DST", "");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /*************************************/
    /***********Local method**********/
    /*************************************/
    public final void rebuildItems() {
        // The list is rebuilt from scratch under the items lock and then handed to the adapter, so
        // row positions always match what the click handler indexes.
        synchronized (items) {
            items.clear();

            // item types: 1 = switch cell, 7 = action button, 17 = spacer, 34 = text detail cell
            if (this.simpleMode) {
                items.add(new SettingItem(34, "g_timezone_cell", 3002));
                items.add(new SettingItem(34, "g_device_time_cell", 3003));
            } else {
                if (selectedTab == 0) {
                    items.add(new SettingItem(17, "g_general_split_cell", false));
                    // Example: tab 0 with syncType 1 gives spacer, sync type, date format,
                    // timezone, device time and spacer, followed by the shared spacer and save
                    // button.
                    if (syncType == 0) {
                        items.add(new SettingItem(34, "g_sync_time_type_cell", 3002));
                        items.add(new SettingItem(34, "g_timezone_cell", 3001));
                        items.add(new SettingItem(34, "g_device_time_cell", 3003));
                    } else if (syncType == 1) {
                        items.add(new SettingItem(34, "g_sync_time_type_cell", 3002));
                        items.add(new SettingItem(34, "g_date_mode_cell", 3001));
                        items.add(new SettingItem(34, "g_timezone_cell", 3001));
                        items.add(new SettingItem(34, "g_device_time_cell", 3003));
                    } else if (syncType == 2) {
                        // With NTP mode chosen but Enable off, only the sync type row and the
                        // switch are shown.
                        boolean ntpEnabled = l_2.n0(timeSettings.timeSyncConfig, "Enable", false);

                        if (ntpEnabled) {
                            items.add(new SettingItem(34, "g_sync_time_type_cell", 3002));
                            items.add(new SettingItem(1, "g_NTP_sync_cell", 3001));
                            items.add(new SettingItem(34, "g_NTP_sync_space_cell", 3001));
                            items.add(new SettingItem(34, "g_time_server_cell", 3001));
                            items.add(new SettingItem(34, "g_timezone_cell", 3003));
                        } else {
                            items.add(new SettingItem(34, "g_sync_time_type_cell", 3002));
                            items.add(new SettingItem(1, "g_NTP_sync_cell", 3003));
                        }
                    }
                    items.add(new SettingItem(17, "g_general_split_cell", false));
                } else {
                    items.add(new SettingItem(17, "g_general_split_cell", true));
                    // The DST tab shows its four detail rows only while the DST Enable flag is on.
                    boolean dstEnabled = l_2.n0(timeSettings.modeConfig, "Enable", false);

                    if (dstEnabled) {
                        items.add(new SettingItem(1, "g_dst_cell", 3002));
                        items.add(new SettingItem(34, "g_dst_mode_cell", 3001));
                        items.add(new SettingItem(34, "g_dst_diffrent_cell", 3001));
                        items.add(new SettingItem(34, "g_dst_start_cell", 3001));
                        items.add(new SettingItem(34, "g_dst_end_cell", 3003));
                    } else {
                        items.add(new SettingItem(1, "g_dst_cell", 3004));
                    }
                }
            }

            // Every layout, simple or full, ends with a spacer and the save button.
            items.add(new SettingItem(17, "g_general_split_cell", true));
            items.add(new SettingItem(7, "g_save_cell", 3004));
            adapter.setItems(items);
        }
    }

    @Override
    public final void setupSubviews() {
        // The content is pushed down by the status bar offset because onCreate made the status bar
        // translucent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        binding.contentLayout.setLayoutParams(layoutParams);

        // Making this activity the adapter's listener routes row creation and binding to
        // createViewHolder and bindViewHolder.
        SettingsAdapter settingsAdapter = new SettingsAdapter(m_context);
        this.adapter = settingsAdapter;
        settingsAdapter.listener = this;
        binding.listView.setAdapter(settingsAdapter);
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly, which holds because rebuildItems passes this
                // same list to the adapter.
                SettingItem item = (SettingItem) items.get(position);

                if (item == null) {
                    return;
                }

                String key = (String) item.key;

                switch (key) {
                    case "g_sync_time_type_cell":
                        // Each list dialog gets its choices, the currently selected label, and a
                        // listener built around this activity.
                        new ListDialog(m_context, syncTypeLabels, (String) syncTypeLabels.get(syncType), new TimeSettingTypeListener(Gran_TimeSettingActivity.this));
                        break;
                    case "g_dst_diffrent_cell":
                        ArrayList diffrentList = new ArrayList();
                        diffrentList.add(String.format(Locale.ENGLISH, "1%s", getString(2131820816)));
                        diffrentList.add(String.format(Locale.ENGLISH, "2%s", getString(2131820816)));
                        int diffrenctIndex = 0;

                        // Index 0 is chosen only when TimeDifference is exactly 3600; any other
                        // value, including a missing one read as 0, selects the second entry.
                        if (l_2.Z(timeSettings.modeConfig, "TimeDifference", 0) != 3600) {
                            diffrenctIndex = 1;
                        }

                        new ListDialog(m_context, diffrentList, (String) diffrentList.get(diffrenctIndex), new TimeZoneListener(Gran_TimeSettingActivity.this));
                        break;
                    case "g_dst_end_cell":
                        if (timeSettings.getMode().equals("week")) {
                            showWeekPicker(false);
                        } else {
                            showDateTimePicker(false);
                        }
                        break;
                    case "g_dst_start_cell":
                        if (timeSettings.getMode().equals("week")) {
                            showWeekPicker(true);
                        } else {
                            showDateTimePicker(true);
                        }
                        break;
                    case "g_timezone_cell":
                        // The timezone cannot be edited in phone-time mode or on simple devices;
                        // the click is ignored.
                        if (syncType == 0 || simpleMode) {
                            break;
                        }

                        ArrayList myOffsetList = new ArrayList();
                        int offsetIndex = 0;
                        String language = Locale.getDefault().getLanguage();

                        for (int i = 0; i < timeSettings.timezoneList.length(); i++) {
                            try {
                                JSONObject tz = timeSettings.timezoneList.getJSONObject(i);
                                // Offsets are given in hours and converted to seconds. For
                                // example, 5.5 becomes 19800, shown as "+05:30" followed by the
                                // Chinese name when the phone language is zh, otherwise the
                                // English name. The last entry matching the device offset is
                                // preselected; if none matches, the first one is.
                                int offsetNow = (int) (tz.getDouble("offset") * 3600);

                                if (offsetNow == timeSettings.getTimeZoneOffset()) {
                                    offsetIndex = i;
                                }

                                int olseh = Math.abs(offsetNow) / 3600;
                                int olsem = Math.abs(offsetNow) % 3600 / 60;

                                if (language.equals("zh")) {
                                    myOffsetList.add(String.format(Locale.ENGLISH, "%c%02d:%02d%s", offsetNow > 0 ? '+' : (offsetNow < 0 ? '-' : ' '), olseh, olsem, tz.getString("ch")));
                                } else {
                                    myOffsetList.add(String.format(Locale.ENGLISH, "%c%02d:%02d%s", offsetNow > 0 ? '+' : (offsetNow < 0 ? '-' : ' '), olseh, olsem, tz.getString("en")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        new ListDialog(m_context, myOffsetList, (String) myOffsetList.get(offsetIndex), new TimeZoneListener2(Gran_TimeSettingActivity.this));
                        break;
                    case "g_device_time_cell":
                        // The device time can be picked only in manual mode on a full device.
                        if (syncType != 1 || simpleMode) {
                            break;
                        }

                        // deviceDate becomes 14 digits, split into year, month, day, hour, minute
                        // and second for the picker.
                        String date = l_2.y0(deviceDate, "yyyyMMddHHmmss");
                        DateTimeValue value1 = new DateTimeValue(Integer.parseInt(date.substring(0, 4)),
                                Integer.parseInt(date.substring(4, 6)),
                                Integer.parseInt(date.substring(6, 8)),
                                Integer.parseInt(date.substring(8, 10)),
                                Integer.parseInt(date.substring(10, 12)),
                                Integer.parseInt(date.substring(12, 14))
                        );
                        DateTimePickerDialogs.createDatePickerDialog(m_context, value1, new DeviceTimePickListener(Gran_TimeSettingActivity.this));
                        break;
                    case "g_NTP_sync_space_cell":
                        ArrayList syncList = new ArrayList();
                        int syncIndex = 0;

                        // Offers intervals from 1 to 12, each followed by the unit string.
                        for (int m = 1; m <= 12; m++) {
                            syncList.add(String.format(Locale.ENGLISH, "%d%s", m, (String) getString(2131820816)));
                        }

                        // The stored interval maps to index interval − 1, kept within range. A
                        // missing or 0 value gives −1 and so index 0, while 20 gives 19 and is
                        // clamped to index 11.
                        int position1 = l_2.Z(timeSettings.timeSyncConfig, "TimeSyncInterval", 0) - 1;

                        if (position1 >= syncList.size()) {
                            syncIndex = syncList.size() - 1;
                        } else if (position1 >= 0) {
                            syncIndex = position1;
                        }
                        new ListDialog(m_context, syncList, (String) syncList.get(syncIndex), new SyncIntervalListener(Gran_TimeSettingActivity.this));
                        break;

                    case "g_time_server_cell":
                        // The choices come from timeSettings.ntpServers, and the current server
                        // name is passed as the selected entry.
                        new ListDialog(m_context, timeSettings.ntpServers, l_2.g0(timeSettings.timeSyncConfig, "ServerName", ""), new ServerNameListener(Gran_TimeSettingActivity.this));
                        break;
                    case "g_dst_mode_cell":
                        // The list order matches bindViewHolder: the week label first, so index 0
                        // means "week" and 1 means any other mode.
                        List modeList = Arrays.asList(new String[]{m_context.getString(2131821442), m_context.getString(2131821441)});
                        int modeIndex = 1;

                        if (timeSettings.getMode().equals("week")) {
                            modeIndex = 0;
                        }

                        new ListDialog(m_context, modeList, (String) modeList.get(modeIndex), new TimeModeListener(Gran_TimeSettingActivity.this));
                        break;
                    case "g_date_mode_cell":
                        new ListDialog(m_context, dateFormatLabels, (String) dateFormatLabels.get(timeSettings.dateFormat), new DateFormatListener(Gran_TimeSettingActivity.this));
                        break;
                }
            }
        });

        // The tab bar exists only on full devices, where its buttons route through onClick to
        // selectTab.
        if (this.simpleMode) {
            binding.modeLayout.setVisibility(View.GONE);
        } else {
            binding.modeLayout.setVisibility(View.VISIBLE);
            binding.leftButton.setOnClickListener(this);
            binding.rightButton.setOnClickListener(this);
        }

        // Row titles, keyed by the same strings as the SettingItem keys, that bindViewHolder looks
        // up.
        this.params.put("g_sync_time_type_cell", getString(2131821446));
        this.params.put("g_date_mode_cell", getString(2131821435));
        this.params.put("g_timezone_cell", getString(2131821451));
        this.params.put("g_device_time_cell", getString(2131821436));

        this.params.put("g_NTP_sync_cell", getString(2131821432));
        this.params.put("g_NTP_sync_space_cell", getString(2131821433));
        this.params.put("g_time_server_cell", getString(2131821450));

        this.params.put("g_dst_cell", getString(2131821437));
        this.params.put("g_dst_mode_cell", getString(2131821440));
        this.params.put("g_dst_diffrent_cell", getString(2131821438));
        this.params.put("g_dst_start_cell", getString(2131821443));
        this.params.put("g_dst_end_cell", getString(2131821439));

        // In simple mode the save button uses the same string resource as the first sync type
        // label.
        if (this.simpleMode) {
            this.params.put("g_save_cell", getString(2131821448));
        } else {
            this.params.put("g_save_cell", getString(2131821045));
        }

        // Starts on the general tab; selectTab also rebuilds the rows.
        selectTab(0);
    }

    /**
     * getStartTime and getStopTime must return text in yyyy-MM-dd HH:mm:ss form, because the
     * fields are cut out at fixed positions and shorter text makes substring throw.
     */
    public final void showDateTimePicker(boolean isStart) {
        String text;
        if (isStart) {
            text = timeSettings.getStartTime();
        } else {
            text = timeSettings.getStopTime();
        }

        DateTimeValue value1 = new DateTimeValue(Integer.parseInt(text.substring(0, 4)),
                Integer.parseInt(text.substring(5, 7)),
                Integer.parseInt(text.substring(8, 10)),
                Integer.parseInt(text.substring(11, 13)),
                Integer.parseInt(text.substring(14, 16)),
                Integer.parseInt(text.substring(17, 19)));

        DateTimePickerDialogs.createDatePickerDialog(m_context, value1, new DateTimePickerDialogs.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int year, int month, int day, int hour, int minute, int second) {
                // The picker's seconds are ignored, and the fixed second is appended below.
                String dateTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
                // the start is stored at second 00, the end at second 59
                String fullDateTime;
                if (isStart) {
                    fullDateTime = v0_2.b(dateTime, ":00");
                } else {
                    fullDateTime = v0_2.b(dateTime, ":59");
                }
                l_2.z0(fullDateTime, "yyyy-MM-dd HH:mm:ss");
                // Converts to the device form by removing dashes from the date and colons from the
                // time, then joining them with T. A time of 07:30:00 becomes 073000.
                String datePart = fullDateTime.substring(0, 10).replace("-", "");
                String timePart = fullDateTime.substring(11, 19).replace(":", "");
                if (isStart) {
                    l_2.D0(timeSettings.modeConfig, "DateModeStart", String.format(Locale.ENGLISH, "%sT%s", datePart, timePart));
                } else {
                    l_2.D0(timeSettings.modeConfig, "DateModeStop", String.format(Locale.ENGLISH, "%sT%s", datePart, timePart));
                }
                // The set of rows does not change, so only a redraw is needed; bindViewHolder
                // reads the new start or end value.
                adapter.notifyDataSetChanged();
            }
        });
    }

    //时间格式是Month-WeekOfMonth-DayOfWeek-Hour-Minute-Second，如 5-3-4-1-2-3
    public final void showWeekPicker(boolean isStart) {
        TimeSettings timeSettings = this.timeSettings;
        int[] nowMonth = new int[1];
        int[] nowWeekOfMonth = new int[1];
        int[] nowDayOfWeek = new int[1];
        int[] nowHour = new int[1];
        int[] nowMinute = new int[1];
        int[] nowSecond = new int[1];
        String weekTimeString;
        if (isStart) {
            // If the stored string has fewer than six dash-separated fields, including when it is
            // empty, every initial wheel position stays 0.
            weekTimeString = l_2.g0(timeSettings.modeConfig, "WeekModeStart", "");
        } else {
            weekTimeString = l_2.g0(timeSettings.modeConfig, "WeekModeStop", "");
        }
        String[] weekTime = weekTimeString.split("-");
        if (weekTime.length >= 6) {
            nowMonth[0] = Integer.parseInt(weekTime[0]);
            nowWeekOfMonth[0] = Integer.parseInt(weekTime[1]);
            nowDayOfWeek[0] = Integer.parseInt(weekTime[2]);
            nowHour[0] = Integer.parseInt(weekTime[3]);
            nowMinute[0] = Integer.parseInt(weekTime[4]);
            nowSecond[0] = Integer.parseInt(weekTime[5]);
        }
        int initMonth = nowMonth[0];
        int initWeekOfMonth = nowWeekOfMonth[0];
        int initDayOfWeek = nowDayOfWeek[0];
        int initHour = nowHour[0];
        int initMinute = nowMinute[0];
        int initSecond = nowSecond[0];
        // The wheel labels come from lists kept in timeSettings.
        ArrayList<String> Months = timeSettings.monthNames;
        ArrayList<String> WeekOfMonths = timeSettings.weekOrdinals;
        ArrayList<String> DayOfWeeks = timeSettings.weekdayNames;
        ArrayList<String> str_hours = timeSettings.hourLabels;
        ArrayList<String> str_minutes = timeSettings.minuteLabels;
        ArrayList<String> str_seconds = timeSettings.secondLabels;
        DateTimePickerDialogs.OnDateTimeSetListener callback = new DateTimePickerDialogs.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int month, int weekOfMonth, int dayofWeek, int hour, int minute, int second) {
                // Writes the six values in the same dash-separated order they are parsed in above,
                // so the stored value can be read back the next time the picker opens.
                String weekTime = String.format(Locale.ENGLISH, "%d-%d-%d-%d-%d-%d", month, weekOfMonth, dayofWeek, hour, minute, second);
                if (isStart) {
                    l_2.D0(Gran_TimeSettingActivity.this.timeSettings.modeConfig, "WeekModeStart", weekTime);
                } else {
                    l_2.D0(Gran_TimeSettingActivity.this.timeSettings.modeConfig, "WeekModeStop", weekTime);
                }
                adapter.notifyDataSetChanged();
            }
        };
        // The dialog is shown before its content is set. Any exception during setup is logged and
        // the rest of the setup is skipped.
        AlertDialog dlg = new AlertDialog.Builder(m_context).create();
        try {
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.show();
            final View view = LayoutInflater.from(m_context).inflate(
                    2131492988, null, false);
            final WheelView month = (WheelView) view.findViewById(R.id.month);
            final WheelView weekOfMonth = (WheelView) view.findViewById(R.id.weekOfMonth);
            final WheelView dayOfWeek = (WheelView) view.findViewById(R.id.dayOfWeek);
            final WheelView hour = (WheelView) view.findViewById(R.id.hour);
            final WheelView minute = (WheelView) view.findViewById(R.id.minute);
            final WheelView second = (WheelView) view.findViewById(R.id.second);

            Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            // The confirm listener receives all six wheels, the callback and the dialog.
            btnSubmit.setOnClickListener(new ConfirmClickListener(month, weekOfMonth, dayOfWeek, hour, minute, second, callback, dlg));
            btnCancel.setOnClickListener(new CancelClickListener(dlg));

            // the month wheel is zero-based while the stored month starts at 1
            month.setViewAdapter(new ListWheelAdapter(Months));
            month.setCurrentItem(initMonth - 1);
            month.setCyclic(true);
            weekOfMonth.setViewAdapter(new ListWheelAdapter(WeekOfMonths));
            // Apart from the month, each wheel uses its stored value directly as a zero-based
            // position.
            weekOfMonth.setCurrentItem(initWeekOfMonth);
            weekOfMonth.setCyclic(true);
            dayOfWeek.setViewAdapter(new ListWheelAdapter(DayOfWeeks));
            dayOfWeek.setCurrentItem(initDayOfWeek);
            dayOfWeek.setCyclic(true);
            hour.setViewAdapter(new ListWheelAdapter(str_hours));
            hour.setCurrentItem(initHour);
            hour.setCyclic(true);
            minute.setViewAdapter(new ListWheelAdapter(str_minutes));
            minute.setCurrentItem(initMinute);
            minute.setCyclic(true);
            second.setViewAdapter(new ListWheelAdapter(str_seconds));
            second.setCurrentItem(initSecond);
            second.setCyclic(true);
            dlg.setContentView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the tab field, highlights the matching tab button and rebuilds the rows for that
     * tab.
     */
    public final void selectTab(int index) {
        selectedTab = index;

        binding.leftButton.setSelected(index == 0);
        binding.rightButton.setSelected(index == 1);

        rebuildItems();
    }

    /**
     * Uses the phone's clock at the moment of the call. Both paths set pendingRequest to 0, so
     * ResponseStatus is ignored. Each path posts a task that, one second later, closes the dialog,
     * shows the success message and finishes the screen, whatever the device answered.
     */
    public final void saveTimeSettings(boolean needSyncServer) {
        Date date = new Date(System.currentTimeMillis());
        String d = l_2.y0(date, "yyyyMMdd");
        String h = l_2.y0(date, "HHmmss");

        adapter.notifyDataSetChanged();

        if (needSyncServer) {
            pendingRequest = 0;
            mDialog.showMessage(m_context, null);

            // The sync-server path turns NTP on in timeSettings before building the NTP body, so
            // the request always carries Enable on.
            timeSettings.setEnabled(true);
            String ntpCommand = "PUT /System/NTP\r\n\r\n" + timeSettings.toTimeSyncXml(false);
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, ntpCommand, "");

            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDialog.dismiss();
                    showMessage(m_context, 2131821047);
                    finish();
                }
            }, 1000L);
        } else {
            pendingRequest = 0;
            mDialog.showMessage(m_context, null);

            // The time path sends the phone's date and time as yyyyMMdd and HHmmss through
            // toSystemTimeXml.
            String timeCommand = "PUT /System/Time\r\n\r\n" + timeSettings.toSystemTimeXml(d, h);
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, timeCommand, "");

            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDialog.dismiss();
                    showMessage(m_context, 2131821047);
                    finish();
                }
            }, 1000L);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                selectTab(0);
                break;
            case R.id.right_button:
                selectTab(1);
                break;
        }
    }
}
