/*
 * Shows and edits a device's wired network settings (DHCP mode, IP, netmask, gateway, two DNS
 * servers, MAC) as a settings list, backed by the device's shared CameraSettings object. onCreate
 * binds that object and selects the wired interface; onStart registers a broadcast receiver,
 * becomes the DeviceManager listener and, on first appearance only, shows a loading dialog and
 * requests the current configuration, which the receiver answers by dismissing the dialog and
 * rebuilding the rows. Text edits write straight into the settings object; Save validates five
 * addresses and sends a PUT command. The matching ResponseStatus event in onEvent posts UI-handler
 * messages that disconnect the device and report success.
 */
package com.zaltatia.ipc.Activity.Setting.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;

import app.settings.callbacks.DeviceSettingsBaseActivity;
import wifi.settings.WiredStateListener;
import app.camera.CameraSettings;
import app.solver.ListLayoutBinding;
import app.device.DeviceManager;
import app.dialog.IndexClickListener;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.holder.ButtonHolder;
import app.holder.PasswordFieldHolder;
import app.holder.SelectableHolder;
import util.StringBuilders;
import settings.SettingItem;
import settings.SettingsAdapter;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_WiredActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {

    public static final int noneValue = 0;
    /**
     * Inflated in onCreate; setupSubviews takes the header layout and list view from it, so it
     * must exist before setupSubviews runs.
     */
    public ListLayoutBinding binding;
    /**
     * The same CameraSettings instance held by deviceInfo, not a copy made here, so edits made in
     * the text watchers are what Save validates and serialises.
     */
    public CameraSettings viewModel;
    /**
     * Null means not registered: onStart registers only when null, and onStop unregisters and
     * nulls it, so there is one registration per started period.
     */
    public Gran_WiredActivity.NetcfgReceiver netcfgReceiver = null;


    /**
     * viewType is used directly as an index into items, so the adapter must pass the row position
     * as the view type. Holders are built for item types 34, 8 and 7 only; the split rows (type
     * 17) get null, which bindViewHolder then skips.
     */
    @Override
    public final Object createViewHolder(int viewType, View viewCell ) {

        SettingItem item = (SettingItem)items.get(viewType);

        //custom text
        if (item.type == 34) {
            // -1 is MATCH_PARENT, so the selectable row spans the width with a fixed height taken
            // from the settings_cell_height dimension.
            viewCell.setLayoutParams(new ViewGroup.LayoutParams(-1, m_context.getResources().getDimensionPixelSize(R.dimen.settings_cell_height)));
            SelectableHolder holder = new SelectableHolder(m_context, viewCell, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }

        //password field
        else if (item.type == 8) {
            PasswordFieldHolder holder = new PasswordFieldHolder(m_context, viewCell, item.type);
            // The watcher also fires when bindViewHolder calls setText, so each rebind writes the
            // shown value back into the model unchanged.
            holder.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    StringBuilders.e("..................").append(s.toString());
                    // Before any configuration has loaded there is no current network, and typed
                    // text is not stored anywhere.
                    if(viewModel.getCurrentNetwork() == null){
                        return;
                    }

                    String value = s.toString();
                    // g_mac_cell has no branch here, so MAC text is never written back;
                    // bindViewHolder also disables that field.
                    if (item.key.equals("g_ip_address_cell")) {
                        // Edits go to wiredNetwork when interfaceType is 0 and to
                        // wirelessNetwork when it is 1; any other index drops the edit. onCreate
                        // sets the index to 0.
                        if(viewModel.interfaceType == 0) viewModel.wiredNetwork.setIp(value);
                        else if(viewModel.interfaceType == 1) viewModel.wirelessNetwork.setIp(value);
                    }else if (item.key.equals("g_mask_cell")) {
                        if(viewModel.interfaceType == 0) viewModel.wiredNetwork.setNetmask(value);
                        else if(viewModel.interfaceType == 1) viewModel.wirelessNetwork.setNetmask(value);
                    }else if (item.key.equals("g_gateway_cell")) {
                        if(viewModel.interfaceType == 0) viewModel.wiredNetwork.setGw(value);
                        else if(viewModel.interfaceType == 1) viewModel.wirelessNetwork.setGw(value);
                    }else if (item.key.equals("g_dns_cell")) {
                        if(viewModel.interfaceType == 0) viewModel.wiredNetwork.setDns1(value);
                        else if(viewModel.interfaceType == 1) viewModel.wirelessNetwork.setDns1(value);
                    }else if (item.key.equals("g_dns2_cell")) {
                        if(viewModel.interfaceType == 0) viewModel.wiredNetwork.setDns2(value);
                        else if(viewModel.interfaceType == 1) viewModel.wirelessNetwork.setDns2(value);
                    }
                }
            });
            return holder;
        }

        //button
        else if (item.type == 7) {
            ButtonHolder holder = new ButtonHolder(viewCell);
            holder.actionButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The tag is the item key set in bindViewHolder; g_save_cell is the only key
                    // handled, so other buttons do nothing.
                    String key = (String)view.getTag();
                    switch (key){
                        case "g_save_cell":
                            // Checks run in a fixed order: offline first, then IP, netmask,
                            // gateway, DNS1, DNS2. The first failure stops the save and names that
                            // field, e.g. a valid IP with a bad netmask shows the invalid text
                            // joined to the netmask label.
                            if(viewModel.getCurrentNetwork() == null) {
                                showMessage(m_context, R.string.str_camera_is_offline);
                                return;
                            }
                            hideKeyboard();
                            if(!AppUtil.isValidIp(viewModel.getIp())){
                                showMessage(m_context, getString(R.string.str_invalid) + getString(R.string.g_ip_address_cell));
                                return;
                            }
                            if(!AppUtil.isValidIp(viewModel.getNetmask())){
                                showMessage(m_context, getString(R.string.str_invalid) + getString(R.string.g_mask_cell));
                                return;
                            }
                            if(!AppUtil.isValidIp(viewModel.getGateway())){
                                showMessage(m_context, getString(R.string.str_invalid) + getString(R.string.g_gateway_cell));
                                return;
                            }
                            if(!AppUtil.isValidIp(viewModel.getDns1())){
                                showMessage(m_context, getString(R.string.str_invalid) + getString(R.string.g_dns_cell));
                                return;
                            }
                            if(!AppUtil.isValidIp(viewModel.getDns2())){
                                showMessage(m_context, getString(R.string.str_invalid) + getString(R.string.g_dns2_cell));
                                return;
                            }

                            // The dialog stays up until onEvent reports a failure or message 110
                            // dismisses it after success.
                            mDialog.showMessage(m_context, null);
                            // The command is an HTTP-style request line, a blank line, then the
                            // JSON body from the settings object; onEvent recognises the reply by
                            // this same path in requestURL.
                            String url = "PUT /Network/Interfaces/1/IPAddress HTTP/1.1\r\n\r\n";
                            String body = viewModel.toRequestBody();
                            String cmd = url + body;
                            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, cmd, "");
                            break;
                    }
                }
            });
            return holder;
        }

        return null;
    }


    /**
     * Fills a holder for row pos, taking labels from params and values from the settings object;
     * offline rows show labels only.
     */
    @Override
    public final void bindViewHolder(int pos, Object viewHolder) {

        // Split rows have no holder (createViewHolder returned null), so nothing is bound for
        // them.
        if (viewHolder == null) {
            return;
        }

        SettingItem item = (SettingItem)items.get(pos);
        if (item == null) {
            return;
        }

        //custom text
        if (item.type == 34) {

            SelectableHolder holder = (SelectableHolder)viewHolder;

            // The subtitle text is cleared before the offline return, so a reused cell never shows a
            // stale DHCP mode.
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText("");
            // Labels come from the params map filled in setupSubviews, keyed by the item key.
            holder.titleView.setText((CharSequence) params.get(item.key));
            holder.applyTheme(m_context, item.style);

            if(viewModel.getCurrentNetwork() == null) {
                return;
            }

            switch (item.key){
                case "g_dhdp_cell": {
                    // Only the DHCP row has a value subtitle; any other type-34 key keeps the
                    // empty text.
                    holder.subtitleView.setText(viewModel.getDhcpText());
                    break;
                }
            }

        }

        // text field
        else if (item.type == 8) {

            PasswordFieldHolder holder = (PasswordFieldHolder)viewHolder;
            holder.applyTheme(m_context, item.style);

            holder.label.setText((CharSequence) params.get(item.key));
            // The hint is cleared so the field shows only the model value, or nothing.
            holder.input.setHint(null);

            if(viewModel.getCurrentNetwork() == null) {
                return;
            }

            // Enabled state and colour are reset before each key is handled because a reused
            // holder may come from a disabled DHCP or MAC row.
            holder.input.setEnabled(true);
            holder.input.setTextColor(m_context.getColor(2131034248));

            if (item.key.equals("g_ip_address_cell")) {
                holder.input.setText(viewModel.getIp());

                // In DHCP mode the IP, netmask and gateway are shown but read-only; the two DNS
                // fields stay editable in either mode.
                if(viewModel.isDhcp()) {
                    holder.input.setEnabled(false);
                    holder.input.setTextColor(m_context.getColor(2131034237));
                }

            }else if(item.key.equals("g_mask_cell")){
                holder.input.setText(viewModel.getNetmask());

                if(viewModel.isDhcp()) {
                    holder.input.setEnabled(false);
                    holder.input.setTextColor(m_context.getColor(2131034245));
                }

            }else if(item.key.equals("g_gateway_cell")){
                holder.input.setText(viewModel.getGateway());

                if(viewModel.isDhcp()) {
                    holder.input.setEnabled(false);
                    holder.input.setTextColor(m_context.getColor(2131034245));
                }

            }else if(item.key.equals("g_dns_cell")){
                holder.input.setText(viewModel.getDns1());

            }else if(item.key.equals("g_dns2_cell")){
                holder.input.setText(viewModel.getDns2());

            }else if(item.key.equals("g_mac_cell")){
                holder.input.setText(viewModel.getMac());

                // The MAC field is always read-only.
                holder.input.setEnabled(false);
                holder.input.setTextColor(m_context.getColor(2131034245));

            }
        }

        // button
        else if (item.type == 7) {

            ButtonHolder holder = (ButtonHolder)viewHolder;
            holder.actionButton.setText((CharSequence) params.get(item.key));
            // The click listener from createViewHolder reads this tag to know which action to run.
            holder.actionButton.setTag(item.key);
        }
    }


    /**
     * Runs on the UI handler. 110 follows a confirmed save; 111 tears connections down and posts
     * 112 after 4000 ms; 112 restores them and reports success.
     */
    @Override
    public final void handleMessage(Message msg) {

        int what = msg.what;
        switch (what) {

            // settings applied: drop the connection and report success
            case 110:

                mDialog.dismiss();

                // The disconnect runs on a new thread so the success dialog is shown without
                // waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceManager.instance.disconnectDevice2(deviceInfo.deviceId);
                    }
                }).start();

                AppUtil.showNonCancelableDialog(m_context, getString(R.string.str_set_success), getString(R.string.str_ok), new IndexClickListener() {
                    @Override
                    public void didClickedIndex(int index) {
                        // Only index 1 sets result 1 and leaves the screen; any other index leaves
                        // it open.
                        if(index == 1){
                            setResult(1);
                            willReturnBack();
                        }

                    }
                });

                break;

            // settings applied: tear down connections, then reconnect after a delay
            case 111:
                // The teardown runs off the UI thread, and the follow-up 112 is posted from that
                // thread only after the teardown call returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // reinitRequired picks a full deinit of every connection over dropping just
                        // this device.
                        if(viewModel.reinitRequired) {
                            DevicesManage.getInstance().deinitAll();
                        }else {
                            DeviceManager.instance.disconnectDevice2(deviceInfo.deviceId);
                        }
                        mUIHandler.sendEmptyMessageDelayed(112, 4000);
                    }
                }).start();

                break;

            // With reinitRequired, everything deinitialised in 111 is initialised again and all
            // devices reconnect; otherwise this device is disconnected once more.
            case 112:
                if(viewModel.reinitRequired) {
                    DevicesManage.getInstance().initAll();
                    DeviceManager.instance.reconnectAll(true);
                }else {
                    DeviceManager.instance.disconnectDevice2(deviceInfo.deviceId);
                }

                mDialog.dismiss();

                AppUtil.showNonCancelableDialog(m_context, getString(R.string.str_set_success), getString(R.string.str_ok), new IndexClickListener() {
                    @Override
                    public void didClickedIndex(int index) {
                        if(index == 1){
                            setResult(1);
                            willReturnBack();
                        }

                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * Receives events for every device through the DeviceManager listener, so anything not for
     * this screen's deviceId is dropped first.
     */
    @Override
    public final void onEvent(String str, String devbub, JSONObject json) {

        if(!devbub.equals(deviceInfo.deviceId)) {
            return;
        }

        if(str.equals("ResponseStatus")) {
            try {
                // The status sits under "capacity" as the strings requestURL and statusCode; a
                // missing key throws JSONException, which is only logged, and the loading dialog
                // stays up.
                JSONObject obj_payload = json.getJSONObject("capacity");

                String requestURL = obj_payload.getString("requestURL");
                String statusCode = obj_payload.getString("statusCode");

                if (requestURL.startsWith("/Network/Interfaces/1/IPAddress")) {
                    // Status "0" means success; the success flow starts 6 s later through message
                    // 110, while any other code dismisses the dialog at once and shows the failure
                    // text.
                    if(statusCode.equals("0")){
                        mUIHandler.sendEmptyMessageDelayed(110, 6 * 1000);
                    }else {
                        mDialog.dismiss();
                        showMessage(m_context, R.string.g_set_failed);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The binding is inflated before setContentView, and the settings object is set before
     * setupSubviews, whose row builds and click handlers read it. interfaceType 0 sends text edits
     * to wiredNetwork.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        applayCustomActionBar(getString(R.string.str_wired));
        translucentStatusBar();
        viewModel = deviceInfo.cameraSettings;
        viewModel.interfaceType = 0;

        setupSubviews();

        buildItems();
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (netcfgReceiver == null) {
            netcfgReceiver = new Gran_WiredActivity.NetcfgReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
            // The three-argument registerReceiver with a flag exists from API 26; older versions
            // use the two-argument form.
            if(android.os.Build.VERSION.SDK_INT >= 26) {
                m_context.registerReceiver(netcfgReceiver, filter, Context.RECEIVER_EXPORTED);
            }else {
                m_context.registerReceiver(netcfgReceiver, filter);
            }
        }


        // Makes this activity the receiver of onEvent; willReturnBack clears it again.
        DeviceManager.instance.listener = this;

        // Loading and the fetch happen once per activity instance; later restarts only register
        // the receiver and the listener.
        if (!mIsFirstAppear) {
            return;
        }

        mIsFirstAppear = false;

        // Cancelling the loading dialog leaves the screen rather than showing an empty form.
        mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                willReturnBack();
            }
        });

        // Two requests are sent, but only the netcfg broadcast handled by NetcfgReceiver dismisses
        // the loading dialog.
        DevicesManage.getInstance().getNetcardInfo(deviceInfo.deviceId);
        DevicesManage.getInstance().getNetcfg(deviceInfo.deviceId);
    }

    @Override
    public final void onStop() {
        // Unregistering a receiver that is not registered throws; the exception is swallowed and
        // the field is nulled either way.
        try{
            m_context.unregisterReceiver(netcfgReceiver);
        }catch (Exception ignored){}
        netcfgReceiver = null;

        super.onStop();
    }

    @Override
    public final void setupSubviews() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        // The header is pushed down by the status bar offset because onCreate makes the status bar
        // translucent, letting content draw under it.
        layoutParams.setMargins(0, StatusBarUtil.getTopOffset(m_context,0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(layoutParams);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;

        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the DHCP row reacts to taps; it opens a two-entry list with the current
                // mode preselected, and WiredStateListener receives the choice.
                SettingItem item = (SettingItem)items.get(position);
                if (item == null) {
                    return;
                }

                switch (item.key) {
                    case "g_dhdp_cell":
                        List<String> list = Arrays.asList(getString(R.string.str_dhcp), getString(R.string.str_static));
                        // DHCP mode preselects the first entry, static the second.
                        String item2 = viewModel.isDhcp() ? list.get(0):list.get(1);
                        new ListDialog(m_context, list, item2, new WiredStateListener(Gran_WiredActivity.this));
                        break;
                }
            }
        });

        // These labels are what bindViewHolder shows; the save row uses the generic save text
        // rather than its own key.
        params.put("g_dhdp_cell", getString(R.string.g_dhdp_cell));
        params.put("g_ip_address_cell", getString(R.string.g_ip_address_cell));
        params.put("g_mask_cell", getString(R.string.g_mask_cell));
        params.put("g_gateway_cell", getString(R.string.g_gateway_cell));
        params.put("g_dns_cell", getString(R.string.g_dns_cell));
        params.put("g_dns2_cell", getString(R.string.g_dns2_cell));
        params.put("g_mac_cell", getString(R.string.g_mac_cell));
        params.put("g_save_cell", getString(R.string.str_save));

        buildItems();
    }

    /**
     * Rebuilds the ten rows in display order under the items lock and hands them to the adapter,
     * so every visible cell rebinds against the current settings object. setupSubviews runs it,
     * onCreate runs it again, and the receiver runs it after each configuration reply.
     */
    public final void buildItems() {

        synchronized (items) {
            items.clear();

            // Type 17 rows are separators; createViewHolder returns no holder for them.
            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(34, "g_dhdp_cell", 3002));

            items.add(new SettingItem(8, "g_ip_address_cell", 3001));
            items.add(new SettingItem(8, "g_mask_cell", 3001));
            items.add(new SettingItem(8, "g_gateway_cell", 3001));
            items.add(new SettingItem(8, "g_dns_cell", 3001));
            items.add(new SettingItem(8, "g_dns2_cell", 3001));
            items.add(new SettingItem(8, "g_mac_cell", 3003));

            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(7, "g_save_cell", 3004));

            adapter.setItems(items);
        }
    }

    @Override
    public final void willReturnBack(){
        // Cleared before leaving so later device events stop reaching this screen.
        DeviceManager.instance.listener = null;

        super.willReturnBack();
    }

    /**
     * Handles configuration replies broadcast by the device library; it is active only between
     * onStart and onStop.
     */
    public final class NetcfgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                case "com.welteren.gcd10000.RET_GET_NETCFG":

                    String did = intent.getStringExtra("DID");
                    // Replies for other devices are ignored, so their arrival neither dismisses
                    // the loading dialog nor rebuilds the list.
                    if(did.equals(deviceInfo.deviceId) == false) {
                        return;
                    }

                    // The reply ends loading; rebuilding the rows makes every cell rebind, showing
                    // the values the settings object now holds.
                    mDialog.dismiss();
                    buildItems();

                    break;

                default:

                    // reads every extra; the values are not used
                    Bundle bundle = intent.getExtras();
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        try {
                            intent.getExtras().getString(key);
                        }catch (Exception ignored){
                        }
                    }
            }
        }
    }

}
