package com.zaltatia.ipc.Activity.Setting.Alarm;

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

import app.alarm.listener.CrySensitivityListener;
import app.clock.ConfigBase;
import app.device.DeviceManager;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import app.util.StatusBarUtil;

import settings.SettingItem;
import settings.SettingsAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baby-cry detection for one channel: on/off and sensitivity ("Senstive": low, middle, high),
 * read and saved through cmd902 at /Alarm/%d/CryDetect.
 */
public class Gran_CryDetectActivity extends DeviceSettingsBaseActivity implements
        SettingsAdapter.SettingsAdapterListener,
        DeviceManager.ResultListener {

    public ListLayoutBinding binding;
    public ConfigBase settings = new ConfigBase();
    public List<String> sensitivityLabels;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        applayCustomActionBar(getString(R.string.cry_detect));
        translucentStatusBar();
        // The human alarm screen passes the channel as "channel", not "channelID".
        channelId = getIntent().getIntExtra("channel", 1);
        // Row order matches CrySensitivityListener: 0 low, 1 middle, 2 high.
        sensitivityLabels = Arrays.asList(getString(R.string.sensitivity_low),
                getString(R.string.sensitivity_medium), getString(R.string.sensitivity_high));
        setupSubviews();
    }

    @Override
    public final void onStart() {
        super.onStart();
        DeviceManager.instance.listener = this;
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // Dismissing the loading dialog before the reply leaves the screen.
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public final void onDismiss() {
                    Gran_CryDetectActivity.this.willReturnBack();
                }
            });
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId,
                    String.format(Locale.ENGLISH, "GET /Alarm/%d/CryDetect", channelId), "");
        }
    }

    @Override
    public final void willReturnBack() {
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(lp);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = items.get(position);
                if (item != null && "g_cry_sensitivity_cell".equals(item.key)) {
                    new ListDialog(m_context, sensitivityLabels, sensitivityLabels.get(getSensitivity()),
                            new CrySensitivityListener(Gran_CryDetectActivity.this));
                }
            }
        });

        params.put("g_cry_enable_cell", getString(R.string.cry_detect));
        params.put("g_cry_sensitivity_cell", getString(R.string.sensitivity));
        params.put("g_save_cell", getString(R.string.save));
        buildItems();
    }

    /** The sensitivity row shows only while detection is on. */
    public final void buildItems() {
        synchronized (items) {
            items.clear();
            items.add(new SettingItem(17, "g_general_split_cell", false));
            if (isEnabled()) {
                items.add(new SettingItem(1, "g_cry_enable_cell", 3002));
                items.add(new SettingItem(34, "g_cry_sensitivity_cell", 3003));
            } else {
                items.add(new SettingItem(1, "g_cry_enable_cell", 3004));
            }
            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(7, "g_save_cell", 3004));
            adapter.setItems(items);
        }
    }

    public final boolean isEnabled() {
        return settings.json != null && l_2.n0(settings.json, "Enable", false);
    }

    /** "high" gives 2, "middle" 1, anything else 0. */
    public final int getSensitivity() {
        String value = settings.json == null ? "" : l_2.g0(settings.json, "Senstive", "low");
        return value.equals("high") ? 2 : (value.equals("middle") ? 1 : 0);
    }

    /** Sends the loaded XML back with Enable and Senstive replaced. */
    public final void saveSettings() {
        if (!settings.loaded) {
            return;
        }
        mDialog.showMessage(m_context, null);
        StringBuffer sb = new StringBuffer(settings.xml);
        sb = settings.replaceTag(sb, "Enable", "<Enable>" + l_2.i0(settings.json, "Enable") + "</Enable>");
        sb = settings.replaceTag(sb, "Senstive", "<Senstive>" + l_2.i0(settings.json, "Senstive") + "</Senstive>");
        String request = String.format(Locale.ENGLISH, "PUT /Alarm/%d/CryDetect", channelId) + "\r\n\r\n" + sb.toString();
        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, request, "");
    }

    @Override
    public final Object createViewHolder(int position, View view) {
        SettingItem item = items.get(position);
        if (item.type == 34) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(R.dimen.cell_height)));
            SelectableHolder holder = new SelectableHolder(m_context, view, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        } else if (item.type == 7) {
            ButtonHolder holder = new ButtonHolder(view);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    saveSettings();
                }
            });
            return holder;
        } else if (item.type == 1) {
            ActionHolder holder = new ActionHolder(m_context, view, item.style);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Nothing can change before the device has sent its settings.
                    if (settings.loaded) {
                        l_2.D0(settings.json, "Enable", isEnabled() ? "false" : "true");
                        buildItems();
                    }
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object holder) {
        if (holder == null) {
            return;
        }
        SettingItem item = items.get(position);
        if (item.type == 34) {
            SelectableHolder h = (SelectableHolder) holder;
            h.titleView.setText((CharSequence) params.get(item.key));
            h.subtitleView.setVisibility(View.VISIBLE);
            h.subtitleView.setText(settings.loaded ? sensitivityLabels.get(getSensitivity()) : "");
            h.applyTheme(m_context, item.style);
        } else if (item.type == 7) {
            ButtonHolder h = (ButtonHolder) holder;
            h.actionButton.setText((CharSequence) params.get(item.key));
        } else if (item.type == 1) {
            ActionHolder h = (ActionHolder) holder;
            h.titleView.setText((CharSequence) params.get(item.key));
            h.moreButton.setSelected(isEnabled());
            h.applyTheme(m_context, item.style);
        }
    }

    @Override
    public final void onEvent(String event, String did, JSONObject data) {
        if (!did.equals(deviceInfo.deviceId)) {
            return;
        }
        try {
            if (event.equals("CryDetect")) {
                settings.load(data.getString("xml"), data.getJSONObject("capacity"));
                mDialog.dismiss();
                buildItems();
            } else if (event.equals("ResponseStatus")) {
                JSONObject capacity = data.getJSONObject("capacity");
                if (capacity.getString("requestURL").endsWith("/CryDetect")) {
                    mDialog.dismiss();
                    showMessage(m_context, "0".equals(capacity.getString("statusCode")) ? R.string.save_succeeded : R.string.save_failed);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
