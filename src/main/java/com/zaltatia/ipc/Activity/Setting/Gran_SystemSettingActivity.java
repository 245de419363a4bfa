package com.zaltatia.ipc.Activity.Setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import settings.SettingItem;
import settings.SettingsAdapter;
import app.config.MaintenanceConfig;
import app.datetime.DateTimePickerDialogs;
import app.datetime.DateTimeValue;
import app.device.DeviceManager;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.dialog.MultiSelectDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.settings.callbacks.MaintenanceClockListener;
import app.settings.callbacks.MaintenanceTimeListener;
import app.settings.callbacks.RecordModeListener;
import app.settings.callbacks.WeekDayMaskListener;
import app.solver.ListLayoutBinding;
import app.util.StatusBarUtil;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's maintenance (automatic restart) schedule: enable, repeat mode (once, every day,
 * every week), weekdays and time. It is read with GET /System/MaintenanceConfig and written back
 * with a PUT; replies arrive through onEvent.
 */
public class Gran_SystemSettingActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {
    public ListLayoutBinding binding;
    public MaintenanceConfig settings;
    /** Weekday labels in the order of the seven WeekDayMask characters. */
    public List<String> weekDays;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        applayCustomActionBar(getString(R.string.g_device_system_string));
        translucentStatusBar();

        settings = new MaintenanceConfig(m_context, 1);
        weekDays = Arrays.asList(getString(R.string.sunday), getString(R.string.monday), getString(R.string.tuesday), getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday), getString(R.string.saturday));
        setupSubviews();
    }

    @Override
    public final void onStart() {
        super.onStart();
        DeviceManager.instance.listener = this;
        if (!mIsFirstAppear) {
            return;
        }
        mIsFirstAppear = false;
        // Dismissing the loading dialog by hand leaves the screen.
        mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                willReturnBack();
            }
        });
        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/MaintenanceConfig", "");
    }

    @Override
    public final void willReturnBack() {
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        // The content sits below the translucent status bar.
        layoutParams.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(layoutParams);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = (SettingItem) items.get(position);
                if (item == null || !settings.loaded) {
                    return;
                }
                switch (item.key) {
                    case "g_maintenance_mode_cell": {
                        // The rows run everyweek, everyday, once, the order RecordModeListener reads.
                        List<String> options = new ArrayList<>((List<String>) settings.options);
                        java.util.Collections.reverse(options);
                        new ListDialog(m_context, options, options.get(settings.getModeIndex()), new RecordModeListener(Gran_SystemSettingActivity.this));
                        break;
                    }
                    case "g_maintenance_week_cell": {
                        List<String> selected = new ArrayList<>();
                        List days = settings.getWeekDays();
                        for (int i = 0; i < 7; i++) {
                            if ((Boolean) days.get(i)) selected.add(weekDays.get(i));
                        }
                        new MultiSelectDialog(m_context, weekDays, selected, new WeekDayMaskListener(Gran_SystemSettingActivity.this, weekDays));
                        break;
                    }
                    case "g_maintenance_time_cell": {
                        String digits = settings.getTimeDigits() + "000000";
                        DateTimeValue time = new DateTimeValue(Integer.parseInt(digits.substring(0, 2)), Integer.parseInt(digits.substring(2, 4)), Integer.parseInt(digits.substring(4, 6)));
                        // Once: date and time are picked together; otherwise only the time of day.
                        if (settings.getModeIndex() == 2) {
                            String date = settings.getDateDigits();
                            DateTimePickerDialogs.createDatePickerDialog(m_context, new DateTimeValue(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)), Integer.parseInt(date.substring(6, 8)), time.hour, time.minute, time.second), new MaintenanceTimeListener(Gran_SystemSettingActivity.this));
                        } else {
                            DateTimePickerDialogs.createTimePickerDialog(m_context, time, new MaintenanceClockListener(Gran_SystemSettingActivity.this));
                        }
                        break;
                    }
                }
            }
        });

        params.put("g_maintenance_enable_cell", getString(R.string.g_reboot_s));
        params.put("g_maintenance_mode_cell", getString(R.string.timer_repeat));
        params.put("g_maintenance_week_cell", getString(R.string.maintenance_mode_everyweek));
        params.put("g_maintenance_time_cell", getString(R.string.g_device_time_string));
        params.put("g_save_cell", getString(R.string.str_save));

        refreshView();
    }

    /** Rebuilds the rows; the mode decides whether the weekday row is shown. */
    public void refreshView() {
        synchronized (items) {
            items.clear();
            items.add(new SettingItem(17, "g_general_split_cell", false));
            if (settings.loaded && settings.isEnabled()) {
                items.add(new SettingItem(1, "g_maintenance_enable_cell", 3002));
                items.add(new SettingItem(34, "g_maintenance_mode_cell", 3001));
                if (settings.getModeIndex() == 0) {
                    items.add(new SettingItem(34, "g_maintenance_week_cell", 3001));
                }
                items.add(new SettingItem(34, "g_maintenance_time_cell", 3003));
            } else {
                items.add(new SettingItem(1, "g_maintenance_enable_cell", 3004));
            }
            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(7, "g_save_cell", 3004));
            adapter.setItems(items);
        }
    }

    @Override
    public final Object createViewHolder(int viewType, View convertView) {
        SettingItem item = (SettingItem) items.get(viewType);
        if (item.type == 34) {
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    m_context.getResources().getDimensionPixelSize(R.dimen.settings_cell_height)));
            SelectableHolder holder = new SelectableHolder(m_context, convertView, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }
        if (item.type == 1) {
            ActionHolder holder = new ActionHolder(m_context, convertView, item.style);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!settings.loaded) return;
                    l_2.D0(settings.json, "Enable", !v.isSelected() ? "true" : "false");
                    refreshView();
                }
            });
            return holder;
        }
        if (item.type == 7) {
            ButtonHolder holder = new ButtonHolder(convertView);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!settings.loaded) return;
                    mDialog.showMessage(m_context, null);
                    DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "PUT /System/MaintenanceConfig\r\n\r\n" + settings.toXml(), "");
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object viewHolder) {
        if (viewHolder == null) return;
        SettingItem item = (SettingItem) items.get(position);
        if (item == null) return;

        if (item.type == 34) {
            SelectableHolder holder = (SelectableHolder) viewHolder;
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.titleView.setText((CharSequence) params.get(item.key));
            holder.applyTheme(m_context, item.style);
            switch (item.key) {
                case "g_maintenance_mode_cell": {
                    List<String> options = (List<String>) settings.options;
                    holder.subtitleView.setText(options.get(options.size() - 1 - settings.getModeIndex()));
                    break;
                }
                case "g_maintenance_week_cell": {
                    StringBuilder text = new StringBuilder();
                    List days = settings.getWeekDays();
                    for (int i = 0; i < 7; i++) {
                        if ((Boolean) days.get(i)) text.append(text.length() > 0 ? " " : "").append(weekDays.get(i));
                    }
                    holder.subtitleView.setText(text.toString());
                    break;
                }
                case "g_maintenance_time_cell":
                    holder.subtitleView.setText(settings.getModeIndex() == 2 ? settings.getDate() + " " + settings.getTime() : settings.getTime());
                    break;
            }
        } else if (item.type == 1) {
            ActionHolder holder = (ActionHolder) viewHolder;
            holder.titleView.setText((CharSequence) params.get(item.key));
            holder.applyTheme(m_context, item.style);
            holder.moreButton.setSelected(settings.loaded && settings.isEnabled());
        } else if (item.type == 7) {
            ButtonHolder holder = (ButtonHolder) viewHolder;
            holder.actionButton.setText((CharSequence) params.get(item.key));
        }
    }

    @Override
    public final void onEvent(String event, String devId, JSONObject data) {
        if (!devId.equals(deviceInfo.deviceId)) return;
        try {
            if (event.equals("MaintenanceConfig")) {
                settings.load(data.getString("xml"), data.getJSONObject("capacity"));
                mDialog.dismiss();
                refreshView();
            } else if (event.equals("ResponseStatus")) {
                JSONObject capacity = data.getJSONObject("capacity");
                if (capacity.getString("requestURL").endsWith("/System/MaintenanceConfig")) {
                    mDialog.dismiss();
                    showMessage(m_context, capacity.getString("statusCode").equals("0") ? R.string.set_succ : R.string.set_fail);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
