/*
 * Shows one channel's details as a read-only list of title and value rows. onCreate inflates the
 * layout. setupSubviews then creates the adapter and fills params with row titles, and buildItems
 * lays out the rows. bindViewHolder fills each value from the JSON that
 * deviceInfo.alarmMuteStore.getChannel(channelId) returns. On first appearance onStart makes this
 * screen the DeviceManager listener, shows a cancelable loading dialog and requests the
 * front-connected device list; a "DevConnectList" event for this device closes the dialog and
 * rebuilds the rows, and willReturnBack clears the listener on the way out.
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

import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import app.device.DeviceManager;
import app.holder.SelectableHolder;
import app.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

import settings.SettingItem;
import settings.SettingsAdapter;

/**
 * Read-only detail screen for one channel. Each row takes its title from params and its value from
 * the channel info in deviceInfo.alarmMuteStore for channelId.
 */
public class Gran_ChannelInfoActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {
    public ListLayoutBinding binding = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setupSubviews runs, because setupSubviews reads its header
        // and list views.
        this.binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        String naviTitle = getString(R.string.title_channel_manage);
        this.applayCustomActionBar(naviTitle);
        this.translucentStatusBar();
        // setupSubviews must run before buildItems because it creates the adapter that buildItems
        // hands the rows to; buildItems clears the list first, so this second call still leaves
        // the same nine rows.
        this.setupSubviews();
        this.buildItems();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // DeviceManager holds a single listener field, so this replaces whichever screen was
        // listening and routes device events to onEvent here.
        DeviceManager.instance.listener = this;
        // The request goes out only on the first appearance, so returning from another activity
        // keeps the current rows without another loading dialog.
        if (this.mIsFirstAppear) {
            this.mIsFirstAppear = false;
            // Cancelling the loading dialog leaves through willReturnBack, which also drops the
            // listener.
            mDialog.showLoading(this.m_context, null, true, () -> willReturnBack());
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/FrontConnectDevicetList","");
        }
    }

    @Override
    public final void willReturnBack() {
        // Cleared before leaving so device events stop reaching this screen.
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
        // The header is pushed down by the status bar offset so it does not sit under the
        // translucent status bar set in onCreate.
        int topOffset = StatusBarUtil.getTopOffset(this.m_context, 0);
        headerParams.setMargins(0, topOffset, 0, 0);
        ((LinearLayout) this.binding.headerLayout).setLayoutParams(headerParams);

        this.adapter = new SettingsAdapter(this.m_context);
        this.adapter.listener = this;
        ((ListView) this.binding.listView).setAdapter(this.adapter);
        ((ListView) this.binding.listView).setOnItemClickListener((parent, view, position, id) -> {
            // rows on this screen are informational only
        });

        // Each key must match a key given to SettingItem in buildItems and a case in
        // bindViewHolder, since bindViewHolder looks up a row's title by item.key.
        this.params.put("g_protocol_type_cell", getString(R.string.remote_protocol));
        this.params.put("g_dev_type_cell", getString(R.string.device_type_title));
        this.params.put("g_firmware_version_cell", getString(R.string.device_version));
        this.params.put("g_device_id_cell", "DID");
        this.params.put("g_state_cell", getString(R.string.state));
        this.params.put("g_ip_address_cell", getString(R.string.caption_ip_address));
        this.params.put("g_netmask_cell", getString(R.string.caption_network_mask));
        this.params.put("g_gateway_cell", getString(R.string.caption_gateway));
        this.buildItems();
    }

    @Override
    public final Object createViewHolder(int viewType, View convertView) {
        // viewType is used as an index into items, so items must stay in the adapter's row order.
        SettingItem item = (SettingItem) items.get(viewType);
        int type = item.type;
        // Only type 34 rows get a holder; any other row, such as the leading split row, gets null,
        // and bindViewHolder then returns at once.
        if (type == 34) {
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.m_context.getResources().getDimensionPixelSize(R.dimen.default_table_row_height)));
            SelectableHolder holder = new SelectableHolder(m_context, convertView, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int viewType, Object holderObject) {
        if (holderObject == null) {
            return;
        }
        SettingItem item = (SettingItem) this.items.get(viewType);
        if (item == null) {
            return;
        }
        int type = item.type;
        if (type == 34) {
            SelectableHolder holder = (SelectableHolder) holderObject;
            holder.subtitleView.setVisibility(View.VISIBLE);
            // The subtitle is blanked first so a reused view does not keep the previous value when
            // the channel data is missing or a lookup fails.
            holder.subtitleView.setText("");
            CharSequence text = (CharSequence) this.params.get(item.key);
            // The title is set before the data check, so titles still show while no channel info
            // has arrived.
            holder.titleView.setText(text);
            JSONObject jsData = deviceInfo.alarmMuteStore.getChannel(channelId);
            if (jsData == null) {
                return;
            }
            switch (item.key) {
                case "g_protocol_type_cell": {
                    try {
                        // getInt and getString throw JSONException when the key is absent or of
                        // the wrong kind; the exception is only printed and the value stays blank.
                        int prtType = jsData.getInt("ProtocolType");
                        // Codes 3 and 6 get fixed labels; any other code is shown as its number,
                        // so 4 shows as "4".
                        if (prtType == 3) {
                            holder.subtitleView.setText("Notrika");
                        } else if (prtType == 6) {
                            holder.subtitleView.setText("ONVIF");
                        } else {
                            holder.subtitleView.setText(String.valueOf(prtType));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "g_dev_type_cell":{
                    try {
                        holder.subtitleView.setText(jsData.getString("DevType"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case "g_firmware_version_cell":{
                    try {
                        holder.subtitleView.setText(jsData.getString("SoftwareVersion"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case "g_device_id_cell": {
                    try {
                        String did = jsData.getString("DID");
                        // Only the part before the first comma is shown, so "AB12,CD34" displays
                        // "AB12"; an empty string shows the text_null resource instead.
                        if (did.contains(",")) {
                            holder.subtitleView.setText(did.split(",")[0]);
                        } else {
                            holder.subtitleView.setText(did.isEmpty() ? getText(R.string.text_null) : did);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "g_state_cell": {
                    // The state comes from the store's login status text rather than from jsData,
                    // but this case is still reached only when jsData is not null.
                    String statusTitle = deviceInfo.alarmMuteStore.getLoginStatusText(m_context, channelId);
                    holder.subtitleView.setText(statusTitle);
                    break;
                }
                case "g_ip_address_cell": {
                    try {
                        holder.subtitleView.setText(jsData.getString("IP"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "g_netmask_cell":{
                    try {
                        holder.subtitleView.setText(jsData.getString("SubnetMask"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case "g_gateway_cell": {
                    try {
                        holder.subtitleView.setText(jsData.getString("Gateway"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    public final void buildItems() {
        // Clearing and refilling under the items lock keeps two rebuilds from interleaving on the
        // same list.
        synchronized (this.items) {
            this.items.clear();

            // The split row comes first, then one type 34 row per params key; the number given to
            // each row is the style passed on to SelectableHolder.
            this.items.add(new SettingItem(17, "g_general_split_cell", false));
            this.items.add(new SettingItem(34, "g_protocol_type_cell", 3002));
            this.items.add(new SettingItem(34, "g_dev_type_cell", 3001));
            this.items.add(new SettingItem(34, "g_firmware_version_cell", 3001));
            this.items.add(new SettingItem(34, "g_device_id_cell", 3001));
            this.items.add(new SettingItem(34, "g_state_cell", 3001));
            this.items.add(new SettingItem(34, "g_ip_address_cell", 3001));
            this.items.add(new SettingItem(34, "g_netmask_cell", 3001));
            this.items.add(new SettingItem(34, "g_gateway_cell", 3003));

            this.adapter.setItems(this.items);
        }

    }

    @Override
    public final void onEvent(String type, String guName, JSONObject jsData) {
        if (!guName.equals(deviceInfo.deviceId)) {
            return;
        }
        // Only the connect-list reply ends loading; other event types for this device leave the
        // dialog and the rows as they are.
        if (type.equals("DevConnectList")) {
            this.mDialog.dismiss();
            this.buildItems();
        }
    }
}
