/*
 * Shows and edits the on-screen display settings of one device channel: whether the channel name
 * and the clock are drawn over the video, the name text, and where both labels sit. onCreate binds
 * the views and creates an empty OsdConfig, setupSubviews wires the list and opens a live video
 * stream behind the cover view, and onStart sends one GET for the OSD configuration. The reply
 * comes back through onEvent, which loads the config and calls reloadItems to rebuild the rows and
 * place the labels. Toggle buttons and saveBtnAction push values through settings.json, and
 * saveBtnAction then patches the device's XML and sends it as a PUT, whose status also returns
 * through onEvent. Both requests pick the multi-OSD or plain path from the same function-list
 * flag.
 */
package com.zaltatia.ipc.Activity.Setting;

import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_OSDCoverView;

import app.clock.OsdConfig;
import databinding.ConfigBinding;
import app.device.DeviceManager;
import app.dialog.InputDialog;
import app.holder.ActionHolder;
import app.holder.SelectableHolder;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.settings.callbacks.OsdNameInputListener;
import app.util.StatusBarUtil;

import settings.SettingItem;
import settings.SettingsAdapter;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gran_OSDInfoActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {

    /**
     * Built in onCreate from the inflated layout, and read by every later method for the list, the
     * cover view and the monitor.
     */
    public ConfigBinding binding;

    /**
     * Created empty in onCreate before setupSubviews runs, because reloadItems and bindViewHolder
     * read settings.loaded and would fail on a null config; it is filled only when onEvent
     * receives an OSD reply.
     */
    public OsdConfig settings;

    @Override
    public final void setupSubviews() {
        // Fills the parent but pushes the layout down by the top offset StatusBarUtil reports,
        // since onCreate turns on a translucent status bar.
        RelativeLayout.LayoutParams buildingSettingBaseLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        buildingSettingBaseLayoutParams.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        binding.layout.setLayoutParams(buildingSettingBaseLayoutParams);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions match the order reloadItems builds, so only the second row,
                        // the name cell, reacts here; split rows and toggle rows fall to the
                        // default case.
                        SettingItem item = (SettingItem) items.get(position);
                        if (item == null) {
                            return;
                        }
                        switch (item.key) {
                            case "g_osd_name_cell":
                                InputDialog.Builder builder = new InputDialog.Builder(m_context);
                                String title = (String) params.get("g_osd_name_cell");
                                // The dialog starts with the current display name and hands the
                                // result to an OsdNameInputListener bound to this activity.
                                builder.show(settings.getDisplayName(), getString(R.string.g_prompt_input_title), new OsdNameInputListener(Gran_OSDInfoActivity.this)).show();
                                break;
                            default:
                                break;
                        }
                    }
                }
        );

        // Maps each row key to its title string; bindViewHolder looks titles up here by item.key,
        // so a new row needs an entry with the same key.
        params.put("g_osd_name_cell", getString(R.string.g_osd_name_setting));
        params.put("g_show_osd_name_cell", getString(R.string.g_osd_name_enable));
        params.put("g_show_osd_time_cell", getString(R.string.g_osd_time_enable));

        reloadItems();
        // The stream side counts channels from zero while the request paths use channelId as is;
        // for channelId 1 the monitor uses channel 0 and the paths use /Pictures/1/OSD.
        binding.monitor.setDID(deviceInfo.deviceId);
        binding.monitor.setMchannel(channelId - 1);
        // The listener is registered before the stream opens, and willReturnBack unregisters it
        // and closes the stream for the same zero-based channel.
        DevicesManage.getInstance().regAVListener(deviceInfo.deviceId, channelId - 1, binding.monitor);
        DevicesManage.getInstance().openVideoStream(deviceInfo.deviceId, Integer.toString(channelId - 1), "1", null);
    }

    /**
     * Called from setupSubviews, from onCreate, after each toggle click and after an OSD reply, so
     * it must stay cheap and repeatable.
     */
    public final void reloadItems() {

        // Adapter positions are indexes into items, so the click handler, createViewHolder and
        // bindViewHolder all depend on this order: split, name, show-name, show-time, split.
        synchronized ((Object)items) {
            items.clear();

            // Rows of type 17 get no view holder, so they are drawn as plain separators; only
            // types 34 and 1 are handled in createViewHolder.
            items.add(new SettingItem(17, "g_general_split_cell", false));

            SettingItem nameItem = new SettingItem(34, "g_osd_name_cell", 3002);
            items.add(nameItem);

            SettingItem showNameItem = new SettingItem(1, "g_show_osd_name_cell", 3001);
            items.add(showNameItem);

            SettingItem showTimeItem = new SettingItem(1, "g_show_osd_time_cell", 3003);
            items.add(showTimeItem);

            items.add(new SettingItem(17, "g_general_split_cell", false));

            adapter.setItems(items);
        }

        // Until the device reply is loaded the labels keep their current position and text, and
        // only the rows are rebuilt.
        if (settings.loaded) {
            Gran_OSDCoverView coverView = binding.coverView;

            // Device coordinates span 704x576; scale them to the cover view and keep the labels inside it
            PointF namePosition = settings.getDisplayNamePosition();
            String name = settings.getDisplayName();
            // Dividing by 703 and 575 maps the largest device coordinate onto the full view size;
            // a device x of 351.5 on a 1080 pixel wide view gives 351.5 / 703 * 1080 = 540.
            coverView.namePoint.x = namePosition.x / 703.0F * coverView.getWidth();
            coverView.namePoint.y = namePosition.y / 575.0F * coverView.getHeight();
            // The same label size is used for both labels; clamping keeps the far edge inside, so
            // with width 1080 and label width 200 an x of 1000 becomes 880.
            float labelWidth = coverView.context.getResources().getDimension(2131099884);
            float labelHeight = coverView.context.getResources().getDimension(2131099857);
            if (coverView.namePoint.x < 0.0F) {
                coverView.namePoint.x = 0.0F;
            } else if (coverView.namePoint.x + labelWidth > coverView.getWidth()) {
                coverView.namePoint.x = coverView.getWidth() - labelWidth;
            }
            if (coverView.namePoint.y < 0.0F) {
                coverView.namePoint.y = 0.0F;
            } else if (coverView.namePoint.y + labelHeight > coverView.getHeight()) {
                coverView.namePoint.y = coverView.getHeight() - labelHeight;
            }
            coverView.nameView.setText(name);
            // Moves the name label to the clamped point after its text is set.
            Gran_OSDCoverView.setViewPosition(coverView.namePoint.x, coverView.namePoint.y, coverView.nameView);

            PointF timePosition = settings.getDisplayTimePosition();
            // The preview shows the phone's time at the moment reloadItems runs, not a running
            // clock, so it only changes on the next reload.
            String time = l_2.y0(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
            // Same scaling and clamping as the name label, using the label size read above.
            coverView.timePoint.x = timePosition.x / 703.0F * coverView.getWidth();
            coverView.timePoint.y = timePosition.y / 575.0F * coverView.getHeight();
            if (coverView.timePoint.x < 0.0F) {
                coverView.timePoint.x = 0.0F;
            } else if (coverView.timePoint.x + labelWidth > coverView.getWidth()) {
                coverView.timePoint.x = coverView.getWidth() - labelWidth;
            }
            if (coverView.timePoint.y < 0.0F) {
                coverView.timePoint.y = 0.0F;
            } else if (coverView.timePoint.y + labelHeight > coverView.getHeight()) {
                coverView.timePoint.y = coverView.getHeight() - labelHeight;
            }
            coverView.timeView.setText(time);
            Gran_OSDCoverView.setViewPosition(coverView.timePoint.x, coverView.timePoint.y, coverView.timeView);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each required child is looked up in turn, and missingId is moved to the next ID before
        // each lookup, so if any lookup returns null the chain falls through to the throw with the
        // ID that failed.
        View view = getLayoutInflater().inflate(2131492916, null, false);
        int missingId = 2131296380;
        Button saveButton = (Button) l_2.Q(view, 2131296380);
        if (saveButton != null) {
            missingId = 2131296470;
            Gran_OSDCoverView coverView = (Gran_OSDCoverView) l_2.Q(view, 2131296470);
            if (coverView != null) {
                missingId = 2131296678;
                ListView listView = (ListView) l_2.Q(view, 2131296678);
                if (listView != null) {
                    missingId = 2131296690;
                    LinearLayout layout = (LinearLayout) l_2.Q(view, 2131296690);
                    if (layout != null) {
                        missingId = 2131296728;
                        Monitor monitor = (Monitor) l_2.Q(view, 2131296728);
                        if (monitor != null) {
                            RelativeLayout root = (RelativeLayout) view;
                            // The inflated root is passed twice, once as the binding root and once
                            // as the layout field.
                            binding = new ConfigBinding(root, saveButton, coverView, listView, layout, monitor, root);
                            setContentView(binding.getRoot());
                            applayCustomActionBar(getString(R.string.g_osd_set));
                            translucentStatusBar();

                            settings = new OsdConfig();

                            setupSubviews();
                            // Runs reloadItems again after setupSubviews has already called it; at
                            // this point settings is still unloaded, so only the rows are rebuilt.
                            reloadItems();
                            return;
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The screen stays on while the preview is visible and is released in onStop.
        setKeepScreenOn(true);
        // Makes this activity receive DeviceManager results through onEvent; willReturnBack clears
        // it again before the stream is closed.
        DeviceManager.instance.listener = this;
        // Only the first appearance fetches the config, so returning to this screen later keeps
        // what was loaded and what was changed.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // The loading dialog stays up until onEvent gets an OSD reply, and it is given
            // willReturnBack as its callback.
            mDialog.showLoading(m_context, null, true, this::willReturnBack);
            JSONObject capabilities = deviceInfo.functionList;

            // A missing function list or a missing flag falls back to the plain OSD path; for
            // channelId 2 with the flag set the command is GET /Pictures/2/MultiOSDV2, and
            // Locale.ENGLISH keeps the digits ASCII.
            if (capabilities != null && l_2.n0(capabilities, "FunctionListAboutChannel.ChannelList.Channel.multi_osd", false)) {
                String path = String.format(Locale.ENGLISH, "GET /Pictures/%d/MultiOSDV2", channelId);
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, path, "");
            } else {
                String path = String.format(Locale.ENGLISH, "GET /Pictures/%d/OSD", channelId);
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, path, "");
            }
        }
    }

    @Override
    public final void onStop() {
        setKeepScreenOn(false);
        super.onStop();
    }

    @Override
    public final void willReturnBack() {
        // Stops result delivery before the stream is torn down and the base class handles the
        // return.
        DeviceManager.instance.listener = null;

        DevicesManage.getInstance().unregAVListener(deviceInfo.deviceId, channelId - 1, binding.monitor);
        DevicesManage.getInstance().closeVideoStream(deviceInfo.deviceId, Integer.toString(channelId - 1));

        super.willReturnBack();
    }

    @Override
    public final Object createViewHolder(int position, View convertView) {
        SettingItem item = (SettingItem) items.get(position);
        // Type 34 is the name cell at a fixed button height, and type 1 is a toggle row. Other
        // types, such as the 17 split rows, get no holder, and bindViewHolder skips a null holder.
        switch (item.type) {
            case 34:
                convertView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(R.dimen.g_bean_button_size)));
                // The name row shows a title and the current name as subtitle, with no icon.
                SelectableHolder holder = new SelectableHolder(m_context, convertView, item.style);
                holder.iconView.setVisibility(View.GONE);
                return holder;
            case 1:
                ActionHolder ahHolder = new ActionHolder(m_context, convertView, item.style);
                // The listener is attached once per holder, while the holder can later be bound to
                // a different toggle row, so the row is read from the tag at click time.
                ahHolder.moreButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // The new value is the opposite of the button's current selected
                                // state. The tag set in bindViewHolder tells which cell was pressed.
                                boolean enable = !v.isSelected();
                                switch ((String) v.getTag()) {
                                    case "g_show_osd_time_cell":
                                        if (settings.json != null) {
                                            l_2.D0(settings.json, "DisplayTime.Enable", enable);
                                        }
                                        break;
                                    case "g_show_osd_name_cell":
                                        if (settings.json != null) {
                                            // In multi-line mode the name switch belongs to the
                                            // first element of the OSD array, and an empty array
                                            // leaves the config unchanged; otherwise it uses the
                                            // DisplayName.Enable path.
                                            if (settings.osdMode) {
                                                JSONArray array = l_2.U(settings.json, "OSD");
                                                if (array.length() > 0) {
                                                    l_2.D0(array.optJSONObject(0), "Enable", enable);
                                                }
                                            } else {
                                                l_2.D0(settings.json, "DisplayName.Enable", enable);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Rebuilds the rows so bindViewHolder sets the button's selected
                                // state from settings again instead of trusting the clicked view.
                                reloadItems();
                            }
                        }
                );
                return ahHolder;
            default:
                break;
        }

        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object viewHolder) {
        if (viewHolder == null) {
            return;
        }
        SettingItem item = (SettingItem) items.get(position);
        if (item == null) {
            return;
        }

        switch (item.type) {
            case 34:
                SelectableHolder holder1 = (SelectableHolder)viewHolder;
                holder1.subtitleView.setVisibility(View.VISIBLE);
                // The subtitle is cleared first so a reused view shows no stale name before the
                // config is loaded.
                holder1.subtitleView.setText("");
                holder1.titleView.setText((CharSequence) params.get(item.key));
                holder1.applyTheme(m_context, item.style);
                if (settings.loaded) {
                    switch (item.key) {
                        case "g_osd_name_cell":
                            holder1.subtitleView.setText(settings.getDisplayName());
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                ActionHolder holder2 = (ActionHolder)viewHolder;
                holder2.titleView.setText((CharSequence) params.get(item.key));
                // The key stored here is what the click handler in createViewHolder switches on.
                holder2.moreButton.setTag(item.key);
                holder2.applyTheme(m_context, item.style);
                if (settings.loaded) {
                    switch (item.key) {
                        case "g_show_osd_time_cell":
                            // Before the config is loaded the button keeps whatever selected state
                            // the reused view had.
                            holder2.moreButton.setSelected(settings.isDisplayTimeEnabled());
                            break;
                        case "g_show_osd_name_cell":
                            holder2.moreButton.setSelected(settings.isDisplayNameEnabled());
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void saveBtnAction(View v) {
        // In multi-line mode the name position goes to x and y of the first OSD element, skipped
        // when the array is empty; otherwise it goes to DisplayName.PosX and PosY.
        PointF pf = binding.coverView.getNamePos();
        if (settings.json != null) {
            if (settings.osdMode) {
                JSONArray array = l_2.U(settings.json, "OSD");
                if (array.length() > 0) {
                    l_2.D0(array.optJSONObject(0), "x", pf.x);
                    l_2.D0(array.optJSONObject(0), "y", pf.y);
                }
            } else {
                l_2.D0(settings.json, "DisplayName.PosX", pf.x);
                l_2.D0(settings.json, "DisplayName.PosY", pf.y);
            }
        }

        // The time position uses the DisplayTime keys in both modes.
        pf = binding.coverView.getTimePos();
        if (settings.json != null) {
            l_2.D0(settings.json, "DisplayTime.PosX", pf.x);
            l_2.D0(settings.json, "DisplayTime.PosY", pf.y);
        }

        mDialog.showMessage(m_context, null);

        // Patch the values into the XML received from the device
        StringBuffer buffer = new StringBuffer(settings.xml);
        // Multi-line mode patches the DisplayTime and OSD blocks, plain mode the DisplayName and
        // DisplayTime blocks; every value is read back through the settings getters, switches are
        // written as literal true or false, and names are HTML-encoded so a name like A&B is sent
        // as A&amp;B.
        if (settings.osdMode) {
            buffer = settings.replaceNestedTag(buffer, "DisplayTime", "Enable", "<Enable>" + (settings.isDisplayTimeEnabled() ? "true" : "false") + "</Enable>");
            buffer = settings.replaceNestedTag(buffer, "DisplayTime", "PosX", "<PosX>" + settings.getDisplayTimePosition().x + "</PosX>");
            buffer = settings.replaceNestedTag(buffer, "DisplayTime", "PosY", "<PosY>" + settings.getDisplayTimePosition().y + "</PosY>");
            buffer = settings.replaceNestedTag(buffer, "OSD", "Enable", "<Enable>" + (settings.isDisplayNameEnabled() ? "true" : "false") + "</Enable>");
            buffer = settings.replaceNestedTag(buffer, "OSD", "Text", "<Text>" + TextUtils.htmlEncode(settings.getDisplayName()) + "</Text>");
            buffer = settings.replaceNestedTag(buffer, "OSD", "x", "<x>" + settings.getDisplayNamePosition().x + "</x>");
            buffer = settings.replaceNestedTag(buffer, "OSD", "y", "<y>" + settings.getDisplayNamePosition().y + "</y>");
        } else {
            buffer = settings.replaceNestedTag(buffer, "DisplayName", "Enable", "<Enable>" + (settings.isDisplayNameEnabled() ? "true" : "false") + "</Enable>");
            buffer = settings.replaceNestedTag(buffer, "DisplayName", "PosX", "<PosX>" + settings.getDisplayNamePosition().x + "</PosX>");
            buffer = settings.replaceNestedTag(buffer, "DisplayName", "PosY", "<PosY>" + settings.getDisplayNamePosition().y + "</PosY>");
            buffer = settings.replaceNestedTag(buffer, "DisplayName", "Name", "<Name>" + TextUtils.htmlEncode(settings.getDisplayName()) + "</Name>");
            buffer = settings.replaceNestedTag(buffer, "DisplayTime", "Enable", "<Enable>" + (settings.isDisplayTimeEnabled() ? "true" : "false") + "</Enable>");
            buffer = settings.replaceNestedTag(buffer, "DisplayTime", "PosX", "<PosX>" + settings.getDisplayTimePosition().x + "</PosX>");
            buffer = settings.replaceNestedTag(buffer, "DisplayTime", "PosY", "<PosY>" + settings.getDisplayTimePosition().y + "</PosY>");
        }
        // The patched XML becomes the request body.
        String cmd = buffer.toString();

        JSONObject capabilities = deviceInfo.functionList;
        // Uses the same path choice as onStart; the request line, a blank CRLF line and then the
        // XML body make up the command, for example PUT /Pictures/1/OSD followed by two CRLF pairs
        // and the XML.
        if (capabilities != null && l_2.n0(capabilities, "FunctionListAboutChannel.ChannelList.Channel.multi_osd", false)) {
            String path = String.format(Locale.ENGLISH, "PUT /Pictures/%d/MultiOSDV2", channelId);
            cmd = path + "\r\n\r\n" + cmd;
        } else {
            String path = String.format(Locale.ENGLISH, "PUT /Pictures/%d/OSD", channelId);
            cmd = path + "\r\n\r\n" + cmd;
        }

        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, cmd, "");
    }

    @Override
    public final void onEvent(String action, String deviceId, JSONObject event) {
        // Results for other devices are ignored, since DeviceManager delivers to a single
        // listener.
        if (!deviceId.equals(deviceInfo.deviceId)) {
            return;
        }
        if (action.equals("OSD") || action.equals("MultiLineOSD")) {
            try {
                // MultiLineOSD sets osdMode, which decides whether the toggle handler and
                // saveBtnAction use the OSD array or the DisplayName keys.
                settings.osdMode = action.equals("MultiLineOSD");
                // If the event lacks xml or capacity the stack trace is printed, and the dialog is
                // still dismissed and the rows reloaded with the old state.
                settings.load(event.getString("xml"), event.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mDialog.dismiss();
            reloadItems();
        } else if (action.equals("ResponseStatus")) {
            try {
                JSONObject capacity = event.getJSONObject("capacity");
                String url = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");
                // Only replies to an OSD path close the dialog; a requestURL such as
                // /Pictures/1/MultiOSDV2 matches, while other URLs leave it open.
                if (url.startsWith("/Pictures/") && (url.endsWith("/OSD") || url.endsWith("/MultiOSDV2"))) {
                    mDialog.dismiss();
                    // A statusCode of exactly the string 0 counts as success; any other code shows
                    // the failure notice.
                    if (statusCode.equals("0")) {
                        showMessage(m_context, R.string.g_notice_operate_success);
                    } else {
                        showMessage(m_context, R.string.g_notice_operate_fail);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
