/*
 * Shows and edits a camera's wireless network settings and lets the user join an access point,
 * over the device command layer and app-local broadcasts. On first start it shows a loading dialog
 * and requests netcard info and network config. The config reply triggers a wifi-info request, and
 * that reply triggers an access-point list request; the config and AP-list replies each dismiss
 * the dialog and rebuild the rows. Address fields write straight into the shared `wirelessModel`,
 * which the save action validates and sends as a PUT request whose status comes back through
 * `onEvent`. Choosing a network runs `validateAndApply` and `applyWifiInfo`, and a successful
 * reply drives the delayed handler messages that drop or reinitialise the device connection.
 */
package com.zaltatia.ipc.Activity.Setting.Network;

import util.StringBuilders;
import codec.ByteEncoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.dialog.IndexClickListener;
import app.dialog.InputDialog;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.dialog.TwoInputDialog;
import app.device.DeviceManager;
import app.editbar.EditBarView;
import app.holder.PasswordFieldHolder;
import app.holder.SelectableHolder;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import app.util.AppUtil;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

import app.camera.CameraSettings;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;

import com.zaltatia.ipc.R;

import wifi.settings.WifiConnectCallback;
import wifi.settings.WirelessInputValidator;
import wifi.settings.WirelessStateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import settings.SettingItem;
import settings.SettingsAdapter;

public class Gran_WirelessActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {

    /**
     * Passed as the flag argument to `StatusBarUtil.getTopOffset` when the header margin is set in
     * `setupSubviews`.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * Replaced by the `RET_GET_AP_LIST` broadcast; each access-point row stores its index into
     * this list in its tag, so the rows must be rebuilt whenever the list is replaced.
     */
    public ArrayList<APListVO> apList = new ArrayList<>();

    /**
     * Created and registered in `onStart`, unregistered and set back to null in `onStop`, so each
     * start registers a fresh receiver.
     */
    public WifiReceiver receiver = null;

    /**
     * Set in `onCreate` to the device's own `cameraSettings` object; text watchers write user
     * edits into it and the save action reads from it.
     */
    public CameraSettings wirelessModel;

    public ListLayoutBinding binding;

    /* Adapter data generation API */

    @Override
    public final Object createViewHolder(int viewType, View convertView) {
        // `viewType` is used directly as an index into `items`, so this lookup treats the view
        // type as the row's position in that list.
        final SettingItem item = (SettingItem) items.get(viewType);

        // Type 34 is a selectable title/subtitle row; its height is forced to the edit-cell
        // dimension so it lines up with the text-field rows.
        if (item.type == 34) {

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    m_context.getResources().getDimensionPixelSize(R.dimen.setting_cell_height_edit)
            );
            convertView.setLayoutParams(params);

            final SelectableHolder holder = new SelectableHolder(m_context, convertView, item.style);
            // The icon starts hidden; `bindViewHolder` shows it only for access-point rows that
            // have a signal value.
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }

        // Type 8 rows are labelled text fields for the address settings and the MAC.
        if (item.type == 8) {
            final PasswordFieldHolder holder = new PasswordFieldHolder(m_context, convertView, item.type);

            // Every edit is pushed into the model at once, so `willEnterEditMode` validates and
            // sends what the user typed without reading the views again.
            holder.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    StringBuilders.of("..................").append(s.toString());

                    // Until the network config has loaded there is nothing to write into, so edits
                    // are dropped.
                    if (wirelessModel.getCurrentNetwork() == null) {
                        return;
                    }

                    String inputText = s.toString();

                    // `interfaceType` picks the target: 0 writes the wired network, 1 the wireless
                    // one, any other value writes nothing; `onCreate` sets 1. `g_mac_cell` has no
                    // branch here, so MAC edits never reach the model.
                    if (item.key.equals("g_ip_address_cell")) {
                        if (wirelessModel.interfaceType == 0) {
                            wirelessModel.wiredNetwork.setIp(inputText);
                        } else if (wirelessModel.interfaceType == 1) {
                            wirelessModel.wirelessNetwork.setIp(inputText);
                        }

                    } else if (item.key.equals("g_mask_cell")) {
                        if (wirelessModel.interfaceType == 0) {
                            wirelessModel.wiredNetwork.setNetmask(inputText);
                        } else if (wirelessModel.interfaceType == 1) {
                            wirelessModel.wirelessNetwork.setNetmask(inputText);
                        }
                    } else if (item.key.equals("g_gateway_cell")) {
                        if (wirelessModel.interfaceType == 0) {
                            wirelessModel.wiredNetwork.setGw(inputText);
                        } else if (wirelessModel.interfaceType == 1) {
                            wirelessModel.wirelessNetwork.setGw(inputText);
                        }
                    } else if (item.key.equals("g_dns_cell")) {
                        if (wirelessModel.interfaceType == 0) {
                            wirelessModel.wiredNetwork.setDns1(inputText);
                        } else if (wirelessModel.interfaceType == 1) {
                            wirelessModel.wirelessNetwork.setDns1(inputText);
                        }
                    } else if (item.key.equals("g_dns2_cell")) {
                        if (wirelessModel.interfaceType == 0) {
                            wirelessModel.wiredNetwork.setDns2(inputText);
                        } else if (wirelessModel.interfaceType == 1) {
                            wirelessModel.wirelessNetwork.setDns2(inputText);
                        }
                    }
                }
            });
            return holder;
        }

        // Split rows (type 17) and any other type get no holder; `bindViewHolder` returns at once
        // for a null holder.
        return null;
    }

    @Override
    public final void bindViewHolder(int viewType, Object viewHolder) {

        if (viewHolder == null) {
            return;
        }

        SettingItem item = (SettingItem) items.get(viewType);
        if (item == null) {
            return;
        }

        if (item.type == 34) {
            SelectableHolder holder = (SelectableHolder) viewHolder;

            holder.subtitleView.setVisibility(View.VISIBLE);
            // The subtitle is cleared first so a recycled row shows no stale value while the model
            // is still empty.
            holder.subtitleView.setText("");

            holder.titleView.setText((CharSequence) params.get(item.key));

            holder.applyTheme(m_context, item.style);


            // Before the config arrives, rows show only their titles from `params`.
            if (wirelessModel.getCurrentNetwork() == null) {
                return;
            }

            holder.iconView.setVisibility(View.GONE);

            switch (item.key) {
                case "g_netcard_type_cell":
                    // Mapping example: "wifi" shows the wifi string, "3G", "4G" and "5G" all show
                    // "4G", and any other value, such as "eth", shows the LAN string.
                    if (wirelessModel.netcardType.equals("wifi")) {
                        holder.subtitleView.setText(wirelessModel.context.getString(R.string.text_wifi));
                    } else if (wirelessModel.netcardType.equals("3G") || wirelessModel.netcardType.equals("4G") || wirelessModel.netcardType.equals("5G")) {
                        holder.subtitleView.setText("4G");
                    } else {
                        holder.subtitleView.setText(wirelessModel.context.getString(R.string.text_lan));
                    }
                    break;
                case "g_netmode_cell":
                    // Only "STA" is translated to the station string; any other mode value is
                    // shown as received.
                    holder.subtitleView.setText(wirelessModel.netMode.equals("STA") ? wirelessModel.context.getString(R.string.text_station) : wirelessModel.netMode);
                    break;
                case "g_dhdp_cell":
                    holder.subtitleView.setText(wirelessModel.getDhcpText());
                    break;
                case "g_other_cell":
                    // The tag is an index into `apList`, or -1 for the trailing add-network row,
                    // which keeps its title from `params` and shows no icon.
                    int order = (int) item.tag;
                    if (order >= 0) {
                        APListVO vo = apList.get(order);
                        holder.titleView.setText(vo.getSsid());

                        // `parseInt` throws NumberFormatException on a non-numeric signal.
                        // Thresholds: below 30 is low, 30 to 59 is medium, 60 and above is high;
                        // for example "45" gives the medium icon.
                        int signal = Integer.parseInt(vo.getSignal());

                        if (signal < 30) {
                            holder.iconView.setImageResource(R.drawable.wireless_signal_low);
                        } else if (signal < 60) {
                            holder.iconView.setImageResource(R.drawable.wireless_signal_medium);
                        } else {
                            holder.iconView.setImageResource(R.drawable.wireless_signal_high);
                        }
                        holder.iconView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "g_connected_cell":
                    // The SSID comes from the `RET_GET_WIFI_INFO` reply; a null or empty value
                    // means the camera is not on any network.
                    String ssid = (String) wirelessModel.wifiInfo.get("ssid");
                    if (ssid == null || ssid.length() <= 0) {
                        holder.subtitleView.setText(m_context.getString(R.string.text_disconnected));
                    } else {
                        holder.subtitleView.setText(ssid);
                    }
                    break;
            }

        } else if (item.type == 8) {
            PasswordFieldHolder holder = (PasswordFieldHolder) viewHolder;
            holder.applyTheme(m_context, item.style);

            holder.label.setText((CharSequence) params.get(item.key));

            holder.input.setHint(null);

            if (wirelessModel.getCurrentNetwork() == null) {
                return;
            }

            // Enable and darken the field first, because a recycled view may have been disabled by
            // an earlier binding.
            holder.input.setEnabled(true);
            holder.input.setTextColor(m_context.getColor(R.color.text_black));

            if (item.key.equals("g_ip_address_cell")) {
                holder.input.setText(wirelessModel.getIp());

                // In DHCP mode the IP, mask and gateway fields are shown but locked. The two DNS
                // fields stay editable in both modes, and the MAC field is always locked.
                if (wirelessModel.isDhcp()) {
                    holder.input.setEnabled(false);
                    holder.input.setTextColor(m_context.getColor(R.color.text_grey));
                }
            } else if (item.key.equals("g_mask_cell")) {
                holder.input.setText(wirelessModel.getNetmask());

                if (wirelessModel.isDhcp()) {
                    holder.input.setEnabled(false);
                    holder.input.setTextColor(m_context.getColor(R.color.text_silver));
                }
            } else if (item.key.equals("g_gateway_cell")) {
                holder.input.setText(wirelessModel.getGateway());

                if (wirelessModel.isDhcp()) {
                    holder.input.setEnabled(false);
                    holder.input.setTextColor(m_context.getColor(R.color.text_silver));
                }
            } else if (item.key.equals("g_dns_cell")) {
                holder.input.setText(wirelessModel.getDns1());
            } else if (item.key.equals("g_dns2_cell")) {
                holder.input.setText(wirelessModel.getDns2());
            } else if (item.key.equals("g_mac_cell")) {
                holder.input.setText(wirelessModel.getMac());
                holder.input.setEnabled(false);
                holder.input.setTextColor(m_context.getColor(R.color.text_silver));
            }
        }
    }

    /* EditMode related */

    @Override
    public final void willEnterEditMode(boolean isSaveBtn) {
        // Fields are checked in order (IP, mask, gateway, DNS, DNS2); the first invalid one stops
        // the save and its name is appended to the invalid-value message.
        hideKeyboard();

        if (!AppUtil.isValidIp(wirelessModel.getIp())) {
            showMessage(m_context, getString(R.string.invalid_value) + getString(R.string.text_ip_address));
            return;
        }

        if (!AppUtil.isValidIp(wirelessModel.getNetmask())) {
            showMessage(m_context, getString(R.string.invalid_value) + getString(R.string.text_mask));
            return;
        }

        if (!AppUtil.isValidIp(wirelessModel.getGateway())) {
            showMessage(m_context, getString(R.string.invalid_value) + getString(R.string.text_gateway));
            return;
        }

        if (!AppUtil.isValidIp(wirelessModel.getDns1())) {
            showMessage(m_context, getString(R.string.invalid_value) + getString(R.string.text_dns));
            return;
        }

        if (!AppUtil.isValidIp(wirelessModel.getDns2())) {
            showMessage(m_context, getString(R.string.invalid_value) + getString(R.string.text_dns2));
            return;
        }

        // This message dialog stays up until `onEvent` gets a status for the request, or the fail
        // branch dismisses it.
        mDialog.showMessage(m_context, null);

        // The command is a text request: a request line, an empty line (CRLF CRLF), then the
        // model's body, e.g. "PUT /Network/Interfaces/2/IPAddress\r\n\r\n" followed by the body
        // text.
        String url = "PUT " + "/Network/Interfaces/2/IPAddress";
        String header = url + "\r\n\r\n";
        String content = wirelessModel.toRequestBody();
        header = header + content;

        // The reply comes back through `onEvent` as a "ResponseStatus" whose requestURL starts
        // with this same path.
        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, header, "");
    }

    @Override
    public final void willReturnBack() {
        // The listener is cleared before leaving so `DeviceManager` stops sending `onEvent` calls
        // to this screen.
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    @Override
    public final void setupSubviews() {
        // 调整头部margin
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The header is pushed down by the status-bar offset because `onCreate` makes the status
        // bar translucent, so content would otherwise sit under it.
        headerParams.setMargins(0,
                StatusBarUtil.getTopOffset(m_context, DEFAULT_FLAG),
                0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(headerParams);

        // The adapter must exist before `refreshList` runs, since that method hands it the rows.
        // Setting this activity as its listener routes holder creation and binding back to the two
        // methods above.
        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);

        ((ListView) binding.listView).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {


                        // The click position indexes `items` directly; split rows and rows without
                        // a case below do nothing.
                        SettingItem item = (SettingItem) items.get(position);

                        if (item != null) {
                            switch (item.key) {
                                case "g_dhdp_cell":
                                    // Offers DHCP or static with the current mode preselected;
                                    // `WirelessStateListener` handles the choice.
                                    List<String> stateArr = Arrays.asList(
                                            getString(R.string.text_dhcp),
                                            getString(R.string.text_static)
                                    );
                                    String state;
                                    if (wirelessModel.isDhcp()) {
                                        state = stateArr.get(0);
                                    } else {
                                        state = stateArr.get(1);
                                    }
                                    new ListDialog(m_context, stateArr, state, new WirelessStateListener(Gran_WirelessActivity.this));
                                    break;
                                case "g_other_cell":
                                    int order = (int) item.tag;
                                    if (order >= 0) {
                                        // A password saved earlier by `applyWifiInfo` for this
                                        // SSID is prefilled, and `WifiConnectCallback` receives
                                        // the SSID with the user's input.
                                        String ssid = apList.get(order).getSsid();
                                        String pwd = DeviceStore.getWifiPassword(m_context, ssid);
                                        new InputDialog.Builder(m_context)
                                                .show(pwd, getString(R.string.desc_wireless_hint), new WifiConnectCallback(Gran_WirelessActivity.this, ssid))
                                                .show();
                                    } else {
                                        // The tag -1 row opens a two-field dialog for a manual
                                        // SSID and password, checked by `WirelessInputValidator`.
                                        Context context = m_context;
                                        getString(R.string.add_other_ssid);
                                        String firstHint = getString(R.string.ssid_constraint);
                                        String secondHint = getString(R.string.wifi_pwd);
                                        WirelessInputValidator validator = new WirelessInputValidator(Gran_WirelessActivity.this);

                                        // Two-field input dialog, full width with side margins
                                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        TwoInputDialog dialog = new TwoInputDialog(context);
                                        View layout = inflater.inflate(2131492962, null);
                                        int margin = (int) context.getResources().getDimension(2131099884);
                                        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layoutParams.setMarginEnd(margin);
                                        layoutParams.setMarginStart(margin);
                                        dialog.setContentView(layout, layoutParams);
                                        dialog.firstInput.setText("");
                                        dialog.firstInput.setHint(firstHint);
                                        dialog.secondInput.setText("");
                                        dialog.secondInput.setHint(secondHint);
                                        dialog.listener = validator;
                                        // Neither a touch outside nor the back key dismisses this
                                        // dialog.
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(false);
                                        // The window is widened to match the parent so the side
                                        // margins set on the content layout decide the dialog's
                                        // inset.
                                        Window window = dialog.getWindow();
                                        WindowManager.LayoutParams attributes = window.getAttributes();
                                        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        window.setGravity(Gravity.CENTER);
                                        window.setAttributes(attributes);
                                        dialog.show();
                                    }
                                    break;
                            }
                        }
                    }
                }
        );

        // `params` maps each row key to its title, which `bindViewHolder` reads. It must be filled
        // before rows are bound, or titles come out null.
        params.put("g_netcard_type_cell", getString(R.string.text_netcard_type));
        params.put("g_netmode_cell", getString(R.string.text_net_mode));
        params.put("g_connected_cell", getString(R.string.text_connected));
        params.put("g_dhdp_cell", getString(R.string.text_dhdp));

        params.put("g_ip_address_cell", getString(R.string.text_ip_address));
        params.put("g_mask_cell", getString(R.string.text_mask));
        params.put("g_gateway_cell", getString(R.string.text_gateway));
        params.put("g_dns_cell", getString(R.string.text_dns));
        params.put("g_dns2_cell", getString(R.string.text_dns2));
        params.put("g_mac_cell", getString(R.string.text_mac));
        params.put("g_other_cell", getString(R.string.add_other_ssid));

        // Builds the first rows before any data arrives; `onCreate` calls `refreshList` again
        // right after this method returns.
        refreshList();
    }

    public final void refreshList() {
        // The whole list is cleared and rebuilt while holding the `items` lock.
        synchronized (this.items) {
            items.clear();
            // Row order: split, three status rows, split, the DHCP row plus six fields, split,
            // access-point rows, split. The 3002/3001/3003 styles mark the first, middle and last
            // rows of each block.
            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(34, "g_netcard_type_cell", 3002));
            items.add(new SettingItem(34, "g_netmode_cell", 3001));
            items.add(new SettingItem(34, "g_connected_cell", 3003));
            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(34, "g_dhdp_cell", 3002));
            items.add(new SettingItem(8, "g_ip_address_cell", 3001));
            items.add(new SettingItem(8, "g_mask_cell", 3001));
            items.add(new SettingItem(8, "g_gateway_cell", 3001));
            items.add(new SettingItem(8, "g_dns_cell", 3001));
            items.add(new SettingItem(8, "g_dns2_cell", 3001));
            items.add(new SettingItem(8, "g_mac_cell", 3003));

            items.add(new SettingItem(17, "g_general_split_cell", false));

            // One row per access point, each tagged with its index in `apList`.
            ArrayList<SettingItem> tmpItems = new ArrayList<>();
            if (apList != null && apList.size() > 0) {
                for (int i = 0; i < apList.size(); i++) {
                    SettingItem item = new SettingItem(34, "g_other_cell", true);
                    item.tag = i;
                    tmpItems.add(item);
                }
            }

            // The add-network row is always appended, so `tmpItems` holds at least one row even
            // when `apList` is empty.
            SettingItem item = new SettingItem(34, "g_other_cell", true);
            item.tag = -1;
            tmpItems.add(item);

            // Block flags: 3004 single, 3002 first, 3003 last, 3001 middle
            for (int i = 0; i < tmpItems.size(); i++) {
                SettingItem newItem = tmpItems.get(i);
                // Example: with two access points there are three rows, styled 3002, 3001 and
                // 3003. With none, the single add-network row gets 3004.
                if ((i == 0) && (i == tmpItems.size() - 1)) {
                    newItem.style = 3004;
                } else if (i == 0) {
                    newItem.style = 3002;
                } else if (i == tmpItems.size() - 1) {
                    newItem.style = 3003;
                } else {
                    newItem.style = 3001;
                }
                items.add(newItem);
            }

            items.add(new SettingItem(17, "g_general_split_cell", false));
            adapter.setItems(items);
        }
    }

    /* Life cycle related */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is inflated before `setupSubviews`, which reads its header and list views.
        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        applayCustomActionBar(getString(R.string.text_wireless));
        translucentStatusBar();
        String btnText = getString(R.string.desc_save);
        ((EditBarView) mActionBar).setNormalRightBtnText(btnText);

        // The model is the device's own settings object, so changes made here remain on
        // `deviceInfo`. `interfaceType` 1 routes the text-watcher edits to the wireless network.
        wirelessModel = deviceInfo.cameraSettings;
        wirelessModel.interfaceType = 1;

        setupSubviews();

        refreshList();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Only registers when no receiver is held; `onStop` clears the field, so every start after
        // a stop registers again.
        if (receiver == null) {
            receiver = new WifiReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
            filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
            filter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
            filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
            // From API level 26 registration passes the non-exported flag.
            if (Build.VERSION.SDK_INT >= 26) {
                m_context.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                m_context.registerReceiver(receiver, filter);
            }
        }

        // While visible, this screen receives device events through `onEvent`.
        DeviceManager.instance.listener = this;

        // Data is fetched only on the first appearance. Dismissing the loading dialog leaves the
        // screen.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;

            // for wireless
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public void onDismiss() {
                    willReturnBack();
                }
            });

            // The `getNetcfg` reply (`RET_GET_NETCFG`) starts the receiver's chain of follow-up
            // requests.
            DevicesManage.getInstance().getNetcardInfo(deviceInfo.deviceId);
            DevicesManage.getInstance().getNetcfg(deviceInfo.deviceId);
        }
    }

    @Override
    public final void onStop() {
        try {
            // An unregister failure, such as when no receiver is registered, is ignored.
            m_context.unregisterReceiver(receiver);
        } catch (Exception ignore) {
        }
        receiver = null;
        super.onStop();
    }

    /*Device callback related operations*/

    public final class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each handled action checks the "DID" extra, so replies for other devices are
            // skipped.
            String action = intent.getAction();

            switch (action) {
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if (intent.getStringExtra("DID").equals(deviceInfo.deviceId)) {

                        // The wifi-info request needs the wireless interface's MAC. Without it the
                        // chain stops here, and the list is rebuilt with only the add-network row.
                        NetworkVO network = wirelessModel.wirelessNetwork;
                        if (network != null && network.getMac() != null)
                            DevicesManage.getInstance().getWifiInfo(deviceInfo.deviceId, wirelessModel.wirelessNetwork.getMac());

                        mDialog.dismiss();
                        refreshList();
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO":
                    if (intent.getStringExtra("DID").equals(deviceInfo.deviceId)) {
                        String result = intent.getStringExtra("result");
                        if (result.equals("ok")) {
                            // On "ok", message 111 is posted 6 seconds later and starts the
                            // reconnect sequence. Any other result dismisses the dialog and shows
                            // the failure message.
                            mUIHandler.sendEmptyMessageDelayed(111, 6000);
                        } else {
                            mDialog.dismiss();
                            showMessage(m_context, R.string.fail_to_set_params);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    if (intent.getStringExtra("DID").equals(deviceInfo.deviceId)) {
                        // "random" is stored for `applyWifiInfo`, which prefixes it to the
                        // password before encoding.
                        wirelessModel.wifiInfo.put("random", intent.getStringExtra("random"));
                        wirelessModel.wifiInfo.put("mac", intent.getStringExtra("mac"));
                        wirelessModel.wifiInfo.put("ssid", intent.getStringExtra("ssid"));

                        // The access-point list is requested only after wifi info has arrived,
                        // which completes the chain.
                        DevicesManage.getInstance().getAPList(deviceInfo.deviceId);
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_AP_LIST":
                    if (intent.getStringExtra("DID").equals(deviceInfo.deviceId)) {
                        // The whole list is replaced, and `refreshList` rebuilds the rows so their
                        // tags match the new indexes.
                        apList = (ArrayList<APListVO>) intent.getExtras().get("apList");
                        mDialog.dismiss();
                        refreshList();
                    }
                    break;
                default:
                    // Unhandled action: the extras are only read
                    intent.getAction();
                    for (String key : intent.getExtras().keySet()) {
                        try {
                            intent.getExtras().getString(key);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        // 110 follows a successful IP change. 111 and then 112 follow a successful wifi change.
        switch (msg.what) {
            case 110: {
                mDialog.dismiss();
                // The disconnect runs on a worker thread. The dialog's button index 1 returns
                // result 1 and leaves the screen.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceManager.instance.disconnectDevice2(deviceInfo.deviceId);
                    }
                }).start();
                AppUtil.showNonCancelableDialog(
                        m_context, getString(R.string.tip),
                        getString(R.string.wireless_reboot),
                        new IndexClickListener() {
                            @Override
                            public void didClickedIndex(int btnIndex) {
                                if (btnIndex == 1) {
                                    setResult(1);
                                    willReturnBack();
                                }
                            }
                        }
                );
            }
            break;
            case 111: {
                // Runs on a worker thread: it either tears down every device connection or only
                // this device's, then posts 112 four seconds later.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (wirelessModel.reinitRequired) {
                            DevicesManage.getInstance().deinitAll();
                        } else {
                            DeviceManager.instance.disconnectDevice2(deviceInfo.deviceId);
                        }
                        mUIHandler.sendEmptyMessageDelayed(112, 4000);
                    }
                }).start();
            }
            break;
            case 112: {
                // Back on the handler: if reinit is required, the connection layer is
                // reinitialised and connections refreshed; otherwise this device is disconnected
                // again. The user is then told the device is rebooting.
                if (wirelessModel.reinitRequired) {
                    DevicesManage.getInstance().initAll();
                    DeviceManager.instance.refreshConnections(true);
                } else {
                    DeviceManager.instance.disconnectDevice2(deviceInfo.deviceId);
                }

                mDialog.dismiss();
                AppUtil.showNonCancelableDialog(
                        m_context,
                        getString(R.string.tip),
                        getString(R.string.wireless_reboot),
                        new IndexClickListener() {
                            @Override
                            public void didClickedIndex(int btnIndex) {
                                if (btnIndex == 1) {
                                    setResult(1);
                                    willReturnBack();
                                }
                            }
                        }
                );
            }
            break;
        }
    }

    /* Generic listener operations */

    public final void applyWifiInfo(final String ssid, final String pwd) {
        // An empty password is not stored, so a later dialog for this SSID is not prefilled with
        // it.
        if (pwd.length() > 0) {
            DeviceStore.saveWifiPassword(m_context, ssid, pwd);
        }
        String random = (String) wirelessModel.wifiInfo.get("random");
        // Example: a random value "ab12" and password "secret12" give "ab12:secret12" before
        // encoding.
        String plainTxt = random + ":" + pwd;

        mDialog.showMessage(m_context, null);
        // The password is sent as "random:password", encoded
        byte[] encoded = ByteEncoder.INSTANCE.encode(plainTxt.getBytes());
        // The random value is also sent on its own next to the encoded pair. The reply arrives as
        // `RET_SET_WIFI_INFO`.
        DevicesManage.getInstance().setWifiInfo(
                deviceInfo.deviceId,
                wirelessModel.getMac(),
                ssid,
                random,
                new String(encoded, 0, 0, encoded.length)
        );
    }

    public final void validateAndApply(final String ssid, final String pwd) {

        // Password rules: an empty password asks for confirmation and proceeds only on button
        // index 1. Lengths 1 to 7 are rejected, e.g. "abc" with length 3. Eight or more characters
        // are applied at once.
        if (pwd.length() == 0) {

            String alertMessage = String.format(
                    Locale.ENGLISH,
                    "ssid: %s\npwd: %s\n%s",
                    ssid, pwd, getString(R.string.wifi_pwd_rule)
            );

            AppUtil.showDialog(
                    m_context, getString(R.string.tip),
                    alertMessage, new IndexClickListener() {
                        @Override
                        public void didClickedIndex(int index) {
                            if (index == 1)
                                applyWifiInfo(ssid, pwd);
                        }
                    });

        } else if (pwd.length() >= 1 && pwd.length() < 8) {

            showMessage(m_context, getString(R.string.tip_password_length));

        } else {
            applyWifiInfo(ssid, pwd);
        }
    }

    @Override
    public final void onEvent(String eventName, final String did, final JSONObject jsonObject) {
        // Events for other devices are ignored.
        if (!did.equals(deviceInfo.deviceId)) {
            return;
        }

        if (eventName.equals("ResponseStatus")) {

            try {
                JSONObject cap = jsonObject.getJSONObject("capacity");
                String requestURL = cap.getString("requestURL");
                String statusCode = cap.getString("statusCode");

                // Only the status for the IP-address PUT is handled here. statusCode "0" posts
                // message 110 six seconds later; any other code dismisses the dialog and shows the
                // failure message.
                if (requestURL.startsWith("/Network/Interfaces/2/IPAddress")) {
                    if (statusCode.equals("0")) {
                        mUIHandler.sendEmptyMessageDelayed(110, 6000);
                    } else {
                        mDialog.dismiss();
                        showMessage(m_context, R.string.fail_to_set_params);
                    }
                }
            } catch (JSONException e) {
                // On malformed JSON the trace is printed and the message dialog is left showing.
                e.printStackTrace();
            }
        }
    }
}
