/*
 * Loads one channel's PTZ configuration from a device, shows it as an editable settings list and
 * sends the edited configuration back. onStart registers the activity as DeviceManager's listener
 * and, on first start only, shows a loading dialog and sends a GET for /PTZ/<channelId>/Config
 * through cmd902. onEvent loads the PTZConfigChannel reply into settings and rebuilds the rows.
 * Row clicks and dialog listeners write values into settings.json, and rebuildItems redraws the
 * list, whose rows depend on Enable. Save patches the received XML with those json values and PUTs
 * it, and the ResponseStatus reply closes the dialog and reports the result; willReturnBack
 * unregisters the listener.
 */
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
import app.clock.ConfigBase;
import app.clock.PtzConfig;
import app.device.DeviceManager;
import app.dialog.InputDialog;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import app.settings.callbacks.AddressInputValidator;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.settings.callbacks.ProtocolListener;
import app.settings.callbacks.PtzBitrateListener;
import app.settings.callbacks.PtzCalibrationClickListener;
import app.settings.callbacks.PtzSpeedListener;
import app.solver.ListLayoutBinding;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gran_PTZConfigActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {
    public ListLayoutBinding binding;
    /**
     * Holds the device's raw XML in settings.xml and the values that the cells read and edit in
     * settings.json. It is created empty in onCreate and filled only when a PTZConfigChannel event
     * arrives.
     */
    public PtzConfig settings;

    @Override
    public final Object createViewHolder(int viewType, View convertView) {
        // viewType is used as an index into items, so each holder matches the row at that
        // position. Types 34, 7 and 1 get holders; any other type, such as the type 17 split rows,
        // returns null, which bindViewHolder skips.
        SettingItem item = (SettingItem) items.get(viewType);
        if (item.type == 34) {
            // Type 34 rows get the fixed maxCellHeight height and have their icon hidden, so only
            // a title and a subtitle show.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    m_context.getResources().getDimensionPixelSize(R.dimen.maxCellHeight)));
            SelectableHolder holder = new SelectableHolder(m_context, convertView, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }
        if (item.type == 7) {
            ButtonHolder buttonHolder = new ButtonHolder(convertView);
            buttonHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // bindViewHolder sets the tag to the row key, so the button's click is routed
                    // by key and only g_save_cell does anything here.
                    switch ((String) v.getTag()) {
                        case "g_save_cell": {
                            // This dialog stays up until a ResponseStatus whose URL ends in
                            // /Config reaches onEvent, or until a lookup below fails.
                            mDialog.showMessage(m_context, null);
                            final ConfigBase settings = Gran_PTZConfigActivity.this.settings;
                            // The patch works on a copy of the received XML, so settings.xml
                            // itself is left as the device sent it. Each replaceNestedTag result
                            // becomes the buffer for the next tag.
                            StringBuffer buffer = new StringBuffer(settings.xml);

                            try {
                                // A tag that the device did not send is skipped; the others still
                                // take their values.
                                for (String tag : new String[]{"Enable", "Protocol", "Address", "Bitrate", "Speed"}) {
                                    if (settings.json.has(tag)) {
                                        // For example, with Speed 7 in json, the text passed for
                                        // that tag is <Speed>7</Speed>, and PTZConfigChannel is
                                        // the enclosing element name.
                                        buffer = settings.replaceNestedTag(buffer, "PTZConfigChannel", tag,
                                                "<" + tag + ">" + settings.json.get(tag) + "</" + tag + ">");
                                    }
                                }
                            } catch (Exception e) {
                                // If a lookup fails, nothing is sent and the save is reported
                                // as failed.
                                e.printStackTrace();
                                mDialog.dismiss();
                                showMessage(m_context, R.string.set_fail);
                                return;
                            }
                            String xml = buffer.toString();

                            String url = String.format(Locale.ENGLISH, "PUT /PTZ/%d/Config HTTP/1.1", channelId);
                            // The request is an HTTP-style PUT line, a blank line (\r\n\r\n), then
                            // the XML body. For channel 1 it begins "PUT /PTZ/1/Config HTTP/1.1".
                            String req = url + "\r\n\r\n" + xml;
                            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, req, "");
                        }
                        break;
                    }
                }
            });
            return buttonHolder;
        }

        if (item.type == 1) {
            ActionHolder actionHolder = new ActionHolder(m_context, convertView, item.style);
            actionHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The new state is the inverse of the button's current selection, which
                    // bindViewHolder set from Enable.
                    boolean checked = !v.isSelected();
                    switch ((String) v.getTag()) {
                        case "g_enable_cell":
                            // Enable is stored as the text "true" or "false". Rebuilding then
                            // changes which rows are listed, because rebuildItems branches on
                            // Enable.
                            l_2.D0(settings.json, "Enable", checked ? "true" : "false");
                            rebuildItems();
                        break;
                    }
                    rebuildItems();
                }
            });
            return actionHolder;
        }

        return null;
    }

    @Override
    public final void bindViewHolder(int viewType, Object holder) {
        // A null holder arrives for row types that createViewHolder does not build, such as the
        // split rows.
        if (holder == null) return;
        SettingItem item = (SettingItem) items.get(viewType);
        if (item == null) return;
        if (item.type == 34) {
            SelectableHolder holder1 = (SelectableHolder) holder;
            holder1.subtitleView.setVisibility(View.VISIBLE);
            holder1.subtitleView.setText("");
            holder1.titleView.setText((CharSequence) params.get(item.key));
            holder1.applyTheme(m_context, item.style);

            // The same keys and fallback strings are used by the list dialogs in setupSubviews, so
            // each subtitle and the choice preselected in its dialog come from the same value.
            switch (item.key) {
                case "g_protocol_cell":
                    holder1.subtitleView.setText(l_2.g0(settings.json, "Protocol", ""));
                    break;
                case "g_speed_cell":
                    holder1.subtitleView.setText(l_2.g0(settings.json, "Speed", "5"));
                    break;
                case "g_bitrate_cell":
                    holder1.subtitleView.setText(l_2.g0(settings.json, "Bitrate", "115200"));
                    break;
                case "g_address_cell":
                    holder1.subtitleView.setText(l_2.g0(settings.json, "Address", ""));
                    break;
            }
        }
        else if (item.type == 7) {
            ButtonHolder buttonHolder = (ButtonHolder) holder;
            buttonHolder.actionButton.setText((CharSequence) params.get(item.key));
            buttonHolder.actionButton.setTag(item.key);
        }
        else if (item.type == 1) {
            ActionHolder actionHolder = (ActionHolder) holder;
            actionHolder.titleView.setText((CharSequence) params.get(item.key));
            actionHolder.moreButton.setTag(item.key);
            actionHolder.applyTheme(m_context, item.style);

            switch (item.key) {
                case "g_enable_cell":
                    // The toggle's state comes from Enable with false as the fallback, the same
                    // check rebuildItems uses to choose the rows.
                    actionHolder.moreButton.setSelected(l_2.n0(settings.json, "Enable", false));
                    break;
            }
        }
    }

    @Override
    public final void onEvent(String event, String devId, JSONObject obj) {
        // Events whose devId differs from this screen's device are dropped before any dialog or
        // state is touched.
        if (!devId.equals(deviceInfo.deviceId)) {
            return;
        }

        if (event.equals("PTZConfigChannel")) {
            try {
                // If xml or capacity is missing, the exception is only logged. The dialog is still
                // dismissed and the list is rebuilt from whatever settings already holds.
                settings.load(obj.getString("xml"), obj.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDialog.dismiss();
            rebuildItems();
        }
        else if (event.equals("ResponseStatus")) {
            try {
                JSONObject json = obj.getJSONObject("capacity");
                String requestURL = json.getString("requestURL");
                String statusCode = json.getString("statusCode");

                // Save and calibration replies are matched by URL prefix and suffix, so any
                // channel number matches. A statusCode of "0" counts as success and any other
                // string as failure. A ResponseStatus for any other URL leaves the dialog as it
                // is.
                if (requestURL.startsWith("/PTZ/") && requestURL.endsWith("/Config")) {
                    // 配置保存返回
                    mDialog.dismiss();
                    if (statusCode.equals("0")) {
                        showMessage(m_context, R.string.set_succ);
                    }
                    else {
                        showMessage(m_context, R.string.set_fail);
                    }
                }
                else if (requestURL.startsWith("/PTZ/") && requestURL.endsWith("/Calibration")) {
                    // 云台校准返回
                    mDialog.dismiss();
                    if (statusCode.equals("0")) {
                        showMessage(m_context, R.string.g_ptz_calibration_return_message);
                    }
                    else {
                        showMessage(m_context, R.string.set_fail);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Regenerates the row list from settings.json while holding a lock on items, which
     * createViewHolder, bindViewHolder and onItemClick read by position. With Enable true there
     * are 11 rows: splits plus enable, bitrate, speed, protocol, address, calibration and save.
     * Otherwise there are four: split, enable, split, save.
     */
    public final void rebuildItems() {
        synchronized (items) {
            items.clear();
            items.add(new SettingItem(17, "g_general_split_cell", false));

            if (l_2.n0(settings.json, "Enable", false)) {
                items.add(new SettingItem(1, "g_enable_cell", 3002));
                items.add(new SettingItem(34, "g_bitrate_cell", 3001));
                items.add(new SettingItem(34, "g_speed_cell", 3001));
                items.add(new SettingItem(34, "g_protocol_cell", 3003));
                items.add(new SettingItem(17, "g_general_split_cell", false));
                items.add(new SettingItem(34, "g_address_cell", 3004));
                items.add(new SettingItem(17, "g_general_split_cell", false));
                items.add(new SettingItem(34, "g_auto_check_cell", 3004));
            }
            else {
                items.add(new SettingItem(1, "g_enable_cell", 3004));
            }

            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(7, "g_save_cell", 3004));
            // The adapter is handed the list only after it is complete, still inside the lock.
            adapter.setItems(items);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        applayCustomActionBar(getString(R.string.g_ptz_config_title));
        translucentStatusBar();
        // settings must exist before setupSubviews and rebuildItems run, since both read
        // settings.json.
        settings = new PtzConfig(m_context);
        setupSubviews();
        rebuildItems();
    }

    @Override
    public final void setupSubviews() {
        // set layout margin
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        containerParams.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(containerParams);

        adapter = new SettingsAdapter(m_context);
        // Registering as listener is how the adapter reaches createViewHolder and bindViewHolder
        // above.
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);

        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the same items list that rebuildItems filled, so
                // the key identifies which row was tapped.
                SettingItem item = (SettingItem) items.get(position);
                if (item == null) {
                    return;
                }
                switch (item.key) {
                    case "g_speed_cell": {
                        PtzConfig settings = Gran_PTZConfigActivity.this.settings;
                        List<String> datas = settings.speeds;
                        String speed = l_2.g0(settings.json, "Speed", "5");
                        // The dialog opens with the current Speed preselected. PtzSpeedListener is
                        // given the same list that the dialog shows.
                        new ListDialog(m_context, datas, speed, new PtzSpeedListener(Gran_PTZConfigActivity.this, datas));
                    }
                    break;
                    case "g_bitrate_cell": {
                        PtzConfig settings = Gran_PTZConfigActivity.this.settings;
                        List<String> datas = settings.bitrates;
                        String bitrate = l_2.g0(settings.json, "Bitrate", "115200");
                        new ListDialog(m_context, datas, bitrate, new PtzBitrateListener(Gran_PTZConfigActivity.this, datas));
                    }
                    break;
                    case "g_protocol_cell": {
                        ConfigBase settings = Gran_PTZConfigActivity.this.settings;
                        List<String> titles = new ArrayList<>();
                        JSONObject json = settings.json;
                        // Protocol names come from ProtocolName in each entry under
                        // PTZProtocolList.PTZProtocol. With null json the dialog opens with an
                        // empty list.
                        if (json != null) {
                            JSONArray array = l_2.U(json, "PTZProtocolList.PTZProtocol");
                            for (int i = 0; i < array.length(); i++) {
                                titles.add(array.optJSONObject(i).optString("ProtocolName"));
                            }
                        }
                        String protocol = l_2.g0(Gran_PTZConfigActivity.this.settings.json, "Protocol", "");
                        new ListDialog(m_context, titles, protocol, new ProtocolListener(Gran_PTZConfigActivity.this, titles));
                    }
                    break;
                    case "g_address_cell": {
                        InputDialog.Builder builder = new InputDialog.Builder(m_context);
                        String title = (String) params.get("g_address_cell");
                        // The input starts from the current Address, and the entered text goes to
                        // AddressInputValidator along with this activity.
                        builder.show(l_2.g0(Gran_PTZConfigActivity.this.settings.json, "Address", ""), getString(R.string.g_ptz_address_input_title), new AddressInputValidator(Gran_PTZConfigActivity.this)).show();
                    }
                    break;
                    case "g_auto_check_cell": {
                        // After confirmation, PtzCalibrationClickListener handles the request. Its
                        // reply arrives in onEvent's /Calibration branch.
                        AppUtil.showDialog(m_context, getString(R.string.frisker_title), getString(R.string.g_ptz_calibration_message), new PtzCalibrationClickListener(Gran_PTZConfigActivity.this));
                    }
                    break;
                }
            }
        });

        // params maps each row key to its label; bindViewHolder reads titles from it by item.key.
        params.put("g_enable_cell", getString(R.string.g_ptz_config_enable_label));
        params.put("g_bitrate_cell", getString(R.string.g_ptz_config_bitrate_label));
        params.put("g_speed_cell", getString(R.string.g_ptz_config_option_speed));
        params.put("g_protocol_cell", getString(R.string.g_ptz_config_protocol_label));
        params.put("g_address_cell", getString(R.string.g_enviro_config_sensor_add_me_serial_label));
        params.put("g_auto_check_cell", getString(R.string.g_ptz_config_option_check));
        params.put("g_save_cell", getString(R.string.conv_save));
        rebuildItems();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Registering here lets onEvent receive the GET and PUT replies; willReturnBack clears the
        // registration.
        DeviceManager.instance.listener = this;

        // mIsFirstAppear limits the loading dialog and the GET to the first onStart, so a later
        // start does not reload the configuration.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // If the loading dialog's dismiss callback fires, the screen leaves through
            // willReturnBack.
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public final void onDismiss() {
                    willReturnBack();
                }
            });
            String url = String.format(Locale.ENGLISH, "GET /PTZ/%d/Config HTTP/1.1", channelId);
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, url, "");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void willReturnBack() {
        // The listener is cleared before the base class handles leaving, so later device events no
        // longer reach this activity.
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }
}
