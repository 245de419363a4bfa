/*
 * Lists every channel of one device and opens the settings screen for a channel that can be
 * reached. onCreate looks up the device from the "devid" intent extra before setupSubviews and
 * buildItems, which both read it. buildItems makes one row per channel from 1 to channelNumber,
 * with split rows around them. On first appearance onStart makes this screen the DeviceManager
 * listener, shows a loading dialog and sends two GET requests, for the front-connected device list
 * and its status list. A "DevStatusList" event closes the dialog and rebuilds the rows, which
 * bindViewHolder fills from device.alarmMuteStore.
 */
package com.zaltatia.ipc.Activity.Setting.Channel;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;

import app.solver.ListLayoutBinding;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.holder.GridHolder;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import settings.SettingItem;
import settings.SettingsAdapter;

import com.zaltatia.ipc.Activity.BaseActivity;

/**
 * 通道管理
 */
public class Gran_ChannelListActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {

    public ListLayoutBinding binding;
    public SettingsAdapter adapter = null;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Rows handed to the adapter; the click handler and both holder methods index it by position.
     */
    public ArrayList<SettingItem> items = new ArrayList<>();
    public DeviceInfo device = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        String naviTitle = getString(R.string.title_channel_manage);
        this.applayCustomActionBar(naviTitle);
        this.translucentStatusBar();
        String did = getIntent().getStringExtra("devid");
        // The device must be set here, before setupSubviews and buildItems read it.
        this.device = DeviceManager.instance.findDevice(did);
        this.setupSubviews();
        this.buildItems();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // This replaces whichever screen held the single DeviceManager listener, so device events
        // reach onEvent here.
        DeviceManager.instance.listener = this;
        if (this.mIsFirstAppear) {
            this.mIsFirstAppear = false;
            this.mDialog.showLoading(this.m_context, null, true, () -> willReturnBack());
            // Both requests go out together, but only the status-list reply, handled in onEvent,
            // ends loading.
            DevicesManage.getInstance().cmd902(device.deviceId, "GET /System/FrontConnectDevicetList","");
            DevicesManage.getInstance().cmd902(device.deviceId, "GET /System/FrontConnectDeviceStatusList","");
        }
    }

    @Override
    public final void willReturnBack() {
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void setupSubviews() {

        //add translucent offset
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int topOffset = StatusBarUtil.getTopOffset(this.m_context, 0);
        headerParams.setMargins(0, topOffset, 0, 0);
        ((LinearLayout) this.binding.headerLayout).setLayoutParams(headerParams);

        this.adapter = new SettingsAdapter(this.m_context);
        this.adapter.listener = this;
        ((ListView) this.binding.listView).setAdapter(this.adapter);
        ((ListView) this.binding.listView).setOnItemClickListener((parent, view, position, id) -> {
            // position indexes items directly; each channel row keeps its channel number as a
            // decimal string in its key.
            SettingItem item = items.get(position);
            if (item == null) {
                return;
            }
            int targetChannel = Integer.parseInt(item.key);
            // A channel out of range shows a warning naming the channel and does not open.
            if (this.device.isChannelOutOfRange(targetChannel)) {
                this.showMessage(this.m_context, getString(R.string.warning_no_channel_permission, targetChannel));
                return;
            }

            // channels above the local range need a front device that is logged in
            boolean isIpcWired = (targetChannel > (this.device.channelNumber - this.device.getChannelCount()));
            if (isIpcWired && !this.device.alarmMuteStore.isLoginAllowed(targetChannel)) {
                this.showMessage(this.m_context, getString(R.string.warning_no_connection, targetChannel));
                return;
            }
            // The settings screen gets the device id under "devid" and the channel number under
            // "channelID".
            Bundle extras = new Bundle();
            extras.putString("devid", this.device.deviceId);
            extras.putInt("channelID",targetChannel);
            AppUtil.startActivity(this.m_context, Gran_ChannelSettingActivity.class, extras);
        });

        this.buildItems();
    }

    @Override
    public final Object createViewHolder(int viewType, View convertView) {
        SettingItem item = this.items.get(viewType);
        int type = item.type;
        // Only type 28 rows get a GridHolder; split rows get null and bindViewHolder then skips
        // them.
        if (type == 28) {
            return new GridHolder(convertView);
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int viewType, Object holderObject) {
        if (holderObject == null) {
            return;
        }
        SettingItem item = this.items.get(viewType);
        if (item == null) {
            return;
        }
        int type = item.type;
        if (type == 28) {
            GridHolder holder = (GridHolder) holderObject;
            int targetChannel = Integer.parseInt(item.key);
            // With no entry for the channel, the row shows only a title and a status line.
            JSONObject jsData = device.alarmMuteStore.getChannel(targetChannel);
            if (jsData == null) {
                if (device.isChannelOutOfRange(targetChannel)) {
                    // Locale.ENGLISH keeps the digits plain and %02d pads them, so channel 3 is
                    // titled with the label followed by "03".
                    String title = String.format(Locale.ENGLISH, "%s %02d", this.m_context.getString(R.string.video_channel), targetChannel);
                    // Both no-data branches hide the three extra rows and differ only in the
                    // subtitle: connection failed when out of range, offline otherwise.
                    holder.rowTwo.setVisibility(View.GONE);
                    holder.rowThree.setVisibility(View.GONE);
                    holder.rowOne.setVisibility(View.GONE);
                    holder.titleView.setText(title);
                    holder.subtitleView.setText(R.string.title_connection_faid);
                } else {
                    String title = String.format(Locale.ENGLISH, "%s %02d", this.m_context.getString(R.string.video_channel), targetChannel);
                    holder.rowTwo.setVisibility(View.GONE);
                    holder.rowThree.setVisibility(View.GONE);
                    holder.rowOne.setVisibility(View.GONE);
                    holder.titleView.setText(title);
                    holder.subtitleView.setText(R.string.status_offline);
                }
            } else {
                String title = String.format(Locale.ENGLISH, "%s %02d", this.m_context.getString(R.string.video_channel), targetChannel);
                String subtitle = this.device.alarmMuteStore.getLoginStatusText(m_context, targetChannel);
                // The rows are made visible again here because a reused view may have hidden them
                // in a no-data branch.
                holder.rowTwo.setVisibility(View.VISIBLE);
                holder.rowThree.setVisibility(View.VISIBLE);
                holder.rowOne.setVisibility(View.VISIBLE);
                holder.titleView.setText(title);
                holder.subtitleView.setText(subtitle);

                // optInt gives 0 when the key is missing, which shows as "0"; codes 3 and 6 get
                // fixed labels, and optString leaves the caption empty when IP is missing.
                int prtType = jsData.optInt("ProtocolType");
                if (prtType == 3) {
                    holder.valueView.setText("Notrika");
                } else if (prtType == 6) {
                    holder.valueView.setText("ONVIF");
                } else {
                    holder.valueView.setText(String.valueOf(prtType));
                }
                holder.captionView.setText(jsData.optString("IP"));
            }
        }
    }

    public final void buildItems() {
        synchronized (this.items) {
            this.items.clear();

            this.items.add(new SettingItem(17, "g_general_split_cell", false));
            // For channelNumber 4 the list has nine entries: a split row at index 0, channel i at
            // index 2i − 1 and a split row at 2i.
            for (int i = 1; i <= device.channelNumber; i++) {
                this.items.add(new SettingItem(28, i + "", 3002));
                this.items.add(new SettingItem(17, "g_general_split_cell", false));
            }
            this.adapter.setItems(this.items);
        }
    }


    @Override
    public final void onEvent(String type, String guName, JSONObject jsData) {
        if (!guName.equals(this.device.deviceId)) {
            return;
        }
        // The device-list reply does not close the dialog here; only the status-list event ends
        // loading and rebuilds the rows.
        if (type.equals("DevStatusList")) {
            this.mDialog.dismiss();
            this.buildItems();
        }
    }
}
