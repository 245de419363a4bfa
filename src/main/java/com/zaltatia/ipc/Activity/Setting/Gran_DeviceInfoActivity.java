/*
 * Shows read-only device details: alias, id, model, network kind and firmware, followed by either
 * 4G card rows or IP settings rows. onStart registers a broadcast receiver and the DeviceManager
 * listener, and on first appearance sends info and network requests. onEvent reacts to replies for
 * this device by rebuilding or rebinding rows. bindViewHolder reads values from deviceInfo fields,
 * the current network in cameraSettings and apiClient's json, so new data appears only after a
 * rebuild or notify. A retryCount of 2 selects the 4G rows in buildItems and the "4G" label in the
 * network row.
 */
package com.zaltatia.ipc.Activity.Setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.holder.SelectableHolder;
import settings.SettingItem;
import settings.SettingsAdapter;
import settings.SettingsAdapter.SettingsAdapterListener;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import app.util.StatusBarUtil;

import java.util.Objects;

import org.json.JSONObject;

public class Gran_DeviceInfoActivity extends DeviceSettingsBaseActivity
        implements SettingsAdapterListener, DeviceManager.ResultListener {
    /**
     * Inflated in onCreate before setupSubviews reads headerLayout and listView from it.
     */
    public ListLayoutBinding binding;

    @Override
    public Object createViewHolder(int position, View convertView) {
        // Only type 34 rows get a holder; separator rows get null and bindViewHolder skips them.
        SettingItem item = (SettingItem) items.get(position);

        if (item.type == 34) {
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(2131099896)));
            SelectableHolder holder = new SelectableHolder(m_context, convertView, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }

        return null;
    }

    @Override
    public void bindViewHolder(int position, Object holder) {
        if (holder == null) {
            return;
        }

        SettingItem item = (SettingItem) items.get(position);
        if (item == null) {
            return;
        }

        if (item.type == 34) {
            SelectableHolder row = (SelectableHolder) holder;
            row.subtitleView.setVisibility(View.VISIBLE);
            row.subtitleView.setText("");
            row.titleView.setText((CharSequence) params.get(item.key));
            // Read once per bind; when it is null the IP, netmask, gateway and DNS rows stay blank
            // because the subtitle was cleared.
            NetworkVO networkVO = deviceInfo.cameraSettings.getCurrentNetwork();
            switch (item.key) {
                case "g_device_alias_cell":
                    //设备昵称
                    row.subtitleView.setText(deviceInfo.alias);
                    break;
                case "g_firmware_version_cell":
                    //当前固件版本号
                    row.subtitleView.setText((CharSequence) deviceInfo.deviceInfo.get("version"));
                    break;
                case "g_model_cell":
                    //设备型号
                    row.subtitleView.setText((CharSequence) deviceInfo.deviceInfo.get("model"));
                    break;
                case "g_device_id_cell":
                    row.subtitleView.setText(deviceInfo.deviceId);
                    break;
                case "g_ip_address_cell":
                    if (networkVO != null) {
                        row.subtitleView.setText(networkVO.getIp());
                    }
                    break;
                case "g_netmask_cell": {
                    if (networkVO != null) {
                        row.subtitleView.setText(networkVO.getNetmask());
                    }
                    break;
                }
                case "g_gateway_cell":
                    if (networkVO != null) {
                        row.subtitleView.setText(networkVO.getGw());
                    }
                    break;
                case "g_dns_cell":
                    if (networkVO != null) {
                        StringBuffer sbuffer = new StringBuffer();
                        sbuffer.append(networkVO.getDns1());
                        sbuffer.append(",");
                        sbuffer.append(networkVO.getDns2());
                        row.subtitleView.setText(sbuffer.toString());
                    }
                    break;
                case "g_network_cell":
                    // retryCount 2 shows "4G", 0 shows one string resource, and any other value
                    // shows the other.
                    if (deviceInfo.retryCount == 2) { // 4G
                        row.subtitleView.setText("4G");
                    } else if (deviceInfo.retryCount == 0) {
                        row.subtitleView.setText(2131821136);
                    } else {
                        row.subtitleView.setText(2131821137);
                    }
                    break;
                case "g_4G_signal_cell":
                if(deviceInfo.apiClient!=null){
                    // The stored signal level is multiplied by 25, so a level of 3 shows "75%" and
                    // 4 shows "100%"; %% prints a literal percent sign.
                    row.subtitleView.setText(String.format("%d%%", 25 * l_2.Z(deviceInfo.apiClient.json, "_4GSignalStrength", 0)));
                }
                    break;
                case "g_4G_version_cell":
                    if(deviceInfo.apiClient!=null){
                        row.subtitleView.setText(l_2.f0(deviceInfo.apiClient.json, "_4GModuleVersion"));
                    }
                    break;
                case "g_imei_cell":
                    if(deviceInfo.apiClient!=null){
                        row.subtitleView.setText(l_2.f0(deviceInfo.apiClient.json, "IMEI"));
                    }
                    break;
                case "g_iccid_cell":
                    if(deviceInfo.apiClient!=null){
                        row.subtitleView.setText(l_2.f0(deviceInfo.apiClient.json, "ICCID"));
                    }
                    break;
            }
        }
    }

    @Override
    public void onEvent(String event, String p2p_did, JSONObject jsonData) {

        // Replies for other devices share the single listener slot and are ignored here.
        if (!p2p_did.equals(deviceInfo.deviceId)) {
            return;
        }
        if (event.equals("_4GCardInfo")) {//获取设备4G网络信息
            // Only rebinds, because the choice of 4G rows was already made from retryCount when
            // the rows were built.
            adapter.notifyDataSetChanged();
        } else if (event.equals("DeviceInfo")) {//获取设备的信息
            // The loading dialog from onStart closes only on the DeviceInfo reply.
            mDialog.dismiss();
            buildItems();
        } else if (event.equals("RET_GET_NETCARD_INFO")) {//获取设备网络信息
            DeviceInfo deviceInfo = this.deviceInfo;
            // Copies retryCount into cameraSettings.interfaceType before the rebuild picks 4G or
            // IP rows; this local is the same object as the field.
            deviceInfo.cameraSettings.interfaceType = deviceInfo.retryCount;
            buildItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        applayCustomActionBar(getString(2131821127));
        translucentStatusBar();

        setupSubviews();
        buildItems();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only while infoReceiver is null; onStop unregisters it and sets it back to
        // null, so each start and stop pair registers once.
        if (infoReceiver == null) {
            infoReceiver = new DeviceInfoReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // The registerReceiver overload with a flags argument exists from API 26, so older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                m_context.registerReceiver(infoReceiver, intentFilter, Context.RECEIVER_EXPORTED); // Android 8.0及以上版本
            } else {
                m_context.registerReceiver(infoReceiver, intentFilter); // Android 8.0以下版本
            }
        }

        DeviceManager.instance.listener = this;

        // Requests go out once per activity instance, not on every return to the foreground.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;

            mDialog.showLoading(m_context, null, true, () -> Gran_DeviceInfoActivity.this.willReturnBack());

            // 请求设备信息
            if (deviceInfo.isSpecialModel() || deviceInfo.supports4G()) {
                // 900 协议
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /Network/Interfaces/3/4GCardInfo", "");
            }
            // Network card and network config requests go out for every device, whatever its 4G
            // support.
            DevicesManage.getInstance().getNetcardInfo(deviceInfo.deviceId);
            DevicesManage.getInstance().getNetcfg(deviceInfo.deviceId);
            // 900 协议
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/DeviceInfo", "");
        }
    }

    @Override
    public void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any exception here is ignored so onStop always reaches super.
        try {
            m_context.unregisterReceiver(infoReceiver);
        } catch (Exception e) {

        }
        infoReceiver = null;
        super.onStop();
    }

    @Override
    public void setupSubviews() {
        ViewGroup.MarginLayoutParams mp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mp.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(mp);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener((adapterView, view, i, l) -> {
        });

        // Keys must match those in buildItems; the DID, IMEI and ICCID titles are literal text
        // rather than string resources.
        params.put("g_device_alias_cell", getString(2131821128));
        params.put("g_model_cell", getString(2131821134));
        params.put("g_network_cell", getString(2131821135));
        params.put("g_firmware_version_cell", getString(2131821130));
        params.put("g_ip_address_cell", getString(2131821132));
        params.put("g_netmask_cell", getString(2131821133));
        params.put("g_gateway_cell", getString(2131821131));
        params.put("g_dns_cell", getString(2131821129));
        params.put("g_device_id_cell", "DID");
        params.put("g_imei_cell", "IMEI");
        params.put("g_iccid_cell", "ICCID");
        params.put("g_4G_version_cell", getString(2131821055));
        params.put("g_4G_signal_cell", getString(2131821054));
        this.buildItems();
    }

    @Override
    public void willReturnBack() {
        // Cleared before super so replies stop reaching this screen; onStop leaves the listener in
        // place.
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }


    public final void buildItems() {
        // Clears and refills under the lock on items, so other code that locks the same object
        // never sees a partial list.
        synchronized (items) {
            items.clear();
            SettingItem item = new SettingItem(17, "g_general_split_cell", false);
            this.items.add(item);

            this.items.add(new SettingItem(34, "g_device_alias_cell", 3002));

            this.items.add(new SettingItem(34, "g_device_id_cell", 3001));
            this.items.add(new SettingItem(34, "g_model_cell", 3001));
            this.items.add(new SettingItem(34, "g_network_cell", 3001));
            this.items.add(new SettingItem(34, "g_firmware_version_cell", 3001));
            // retryCount 2 adds signal, ICCID, IMEI and module version rows; any other value adds
            // IP, netmask, gateway and DNS rows instead.
            if (deviceInfo.retryCount == 2) {
                this.items.add(new SettingItem(34, "g_4G_signal_cell", 3001));
                this.items.add(new SettingItem(34, "g_iccid_cell", 3001));
                this.items.add(new SettingItem(34, "g_imei_cell", 3001));
                this.items.add(new SettingItem(34, "g_4G_version_cell", 3003));
            } else {
                this.items.add(new SettingItem(34, "g_ip_address_cell", 3001));
                this.items.add(new SettingItem(34, "g_netmask_cell", 3001));
                this.items.add(new SettingItem(34, "g_gateway_cell", 3001));
                this.items.add(new SettingItem(34, "g_dns_cell", 3003));
            }
            this.adapter.setItems(this.items);
        }
    }

    /**
     * Non-null only between registration in onStart and onStop.
     */
    public DeviceInfoReceiver infoReceiver = null;

    /**
     * Reads the action and each extra of an incoming broadcast but changes no state on this
     * screen.
     */
    public final class DeviceInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent with no action throws NullPointerException here, before the extras are
            // read.
            Objects.requireNonNull(action);

            // The extras are only read, nothing is done with them
            for (String key : intent.getExtras().keySet()) {
                try {
                    intent.getExtras().getString(key);
                } catch (Exception e) {
                }
            }
        }
    }
}
