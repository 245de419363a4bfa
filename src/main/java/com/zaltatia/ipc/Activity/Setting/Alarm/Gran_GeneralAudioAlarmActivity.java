/*
 * Shows a device's alarm settings as a list of switch rows, letting the user pick between an audio
 * alarm, a light alarm and the audio content played. On first start it registers with
 * DeviceManager and sends GET requests. onEvent loads the replies into the motion and audio
 * configs, redraws the list and closes the loading dialog. Each tap on a row switch changes
 * triggerConfig and motionSettings, rebuilds the rows through refreshItems, then sends four PUT
 * commands from saveSettings. createViewHolder and bindViewHolder build and fill the row views
 * from the same state, and triggerConfig must be set before onCreate runs because refreshItems
 * reads it.
 */
package com.zaltatia.ipc.Activity.Setting.Alarm;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import settings.SettingItem;
import settings.SettingsAdapter;

import app.settings.callbacks.DeviceSettingsBaseActivity;

import app.solver.ListLayoutBinding;

import com.welteren.gcd10000.core.global.DevicesManage;

import app.config.AudioAlarmConfig;
import app.config.MaintenanceConfig;
import app.config.TriggerConfig;

import detection.config.MotionSettings;

import app.device.DeviceManager;

import app.dialog.ListDialog;
import app.dialog.LoadingDialog;

import app.holder.ActionHolder;
import app.holder.SelectableHolder;

import java.util.List;
import java.util.Locale;

import app.alarm.listener.GeneralAudioSourceListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StatusBarUtil;

public class Gran_GeneralAudioAlarmActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {
    /**
     * Static and never assigned here, so the caller fills it before starting the screen; its beep
     * flag decides which rows exist and what is saved.
     */
    public static TriggerConfig triggerConfig;

    public ListLayoutBinding binding;

    public MotionSettings motionSettings;
    public AudioAlarmConfig audioAlarmConfig;
    /**
     * Kept by onResume and onPause so saveSettings only shows its message dialog while the screen
     * is in front.
     */
    public boolean isResumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        applayCustomActionBar(getString(2131821226));
        translucentStatusBar();

        new MaintenanceConfig(this, 0);
        motionSettings = new MotionSettings(this, 1);
        audioAlarmConfig = new AudioAlarmConfig(this);
        // Only a starting value: onStart sets it again from the device type, and each config event
        // in onEvent sets it to match the reply.
        audioAlarmConfig.peopleMode = true;

        setupSubviews();
        refreshItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        if (adapter != null) {
            // Re-binds the visible rows so the switch states follow any config change made while
            // paused.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set on every start so device events reach onEvent; willReturnBack clears it again.
        DeviceManager.instance.listener = this;
        // The GET requests go out only on the first start, not each time the screen comes back
        // from the background.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // The loading dialog's dismiss callback leaves the screen through willReturnBack.
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public void onDismiss() {
                    willReturnBack();
                }
            });

            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /Alarm/1/LightWarning","");

            // Devices with car detection use the numbered V1 path. saveSettings makes the same
            // choice for its PUT, and onEvent accepts replies from both paths.
            if (deviceInfo.supportsCarDetect()) {
                audioAlarmConfig.peopleMode = true;
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/1/AudioAlarmConfigV1","");
            } else {
                audioAlarmConfig.peopleMode = false;
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/AudioAlarmConfig","");
            }
        }
    }

    @Override
    public void willReturnBack() {
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pushes the whole current state as four commands, each a request line, a blank line and an
     * XML body.
     */
    public void saveSettings() {
        if (isResumed) {
            mDialog.showMessage(m_context, null);
        }

        boolean enabled = triggerConfig.isBeepAlertEnabled();
        // The beep flag is passed as the text true or false, with the key Enable and the audio
        // config's json.
        androidx.appcompat.widget.l_2.D0(audioAlarmConfig.json, "Enable", enabled ? "true" : "false");

        // With channelId 1 this gives "PUT /Alarm/1/PolygonConfig", and the trigger XML follows
        // after "\r\n\r\n".
        String parts = String.format(Locale.ENGLISH, "PUT /Alarm/%d/PolygonConfig", channelId);
        String q = triggerConfig.getXml();
        parts = parts + "\r\n\r\n" + q;

        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, parts, "");

        String cmd = "PUT /Alarm/1/LightWarning\r\n\r\n" + motionSettings.toXml();
        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, cmd, "");

        // Only one of the two audio PUTs is sent. onEvent closes the dialog when the reply for
        // that path arrives.
        if (deviceInfo.supportsCarDetect()) {
            String xml = audioAlarmConfig.toXml();
            cmd = "PUT /System/1/AudioAlarmConfigV1" + "\r\n\r\n" + xml;

            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, cmd,"");
        } else {
            String xml = audioAlarmConfig.toXml();
            cmd = "PUT /System/AudioAlarmConfig" + "\r\n\r\n" + xml;

            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, cmd, "");
        }
    }

    @Override
    public void setupSubviews() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Pushes the header below the status bar, since the screen draws under a translucent one.
        lp.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(lp);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = (SettingItem) items.get(position);
                String key = item.key;
                // Only the audio content row reacts to a row tap; the switch rows act through
                // their own button listener.
                if ("g_alarm_content_cell".equals(key)) {
                    List<String> labelList = deviceInfo.getAudioAlarmTypes();
                    List<String> valueList = audioAlarmConfig.translateLabels(labelList);

                    String selectOption = audioAlarmConfig.getAudioTypeLabel();

                    // The dialog shows the translated labels, while the listener gets the
                    // untranslated list in the same order.
                    new ListDialog(Gran_GeneralAudioAlarmActivity.this.m_context, valueList, selectOption, new GeneralAudioSourceListener(Gran_GeneralAudioAlarmActivity.this, labelList));
                }
            }
        });

        // Row titles are looked up by key in params from bindViewHolder.
        params.put("g_light_alarm_cell", getString(2131821225));
        params.put("g_audio_alarm_cell", getString(2131821089));
        params.put("g_alarm_content_cell", getString(2131820692));
        refreshItems();
    }

    public void refreshItems() {
        synchronized (items) {
            items.clear();
            // The content picker row and its divider exist only while the beep alert is on, so
            // turning both modes off hides it.
            if (triggerConfig.isBeepAlertEnabled()) {
                items.add(new SettingItem(1, "g_audio_alarm_cell", 3002));
                items.add(new SettingItem(1, "g_light_alarm_cell", 3003));
                items.add(new SettingItem(17, "g_general_split_cell", false));
                items.add(new SettingItem(34, "g_alarm_content_cell", 3004));
            } else {
                items.add(new SettingItem(1, "g_audio_alarm_cell", 3002));
                items.add(new SettingItem(1, "g_light_alarm_cell", 3003));
            }
            // Runs under the items lock because the adapter callbacks read rows from the same list
            // by position.
            adapter.setItems(items);
        }
    }

    @Override
    public Object createViewHolder(int position, View view) {
        Object holder = null;
        SettingItem item = (SettingItem) items.get(position);
        switch (item.type) {
            case 1: {
                // Only type 1 rows get a switch listener, and the tag set in bindViewHolder tells the
                // rows apart. Types other than 1 and 34 get a null holder.
                holder = new ActionHolder(m_context, view, item.type);
                ((ActionHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();

                        // Audio alarm and light alarm are exclusive modes of the beep alert
                        if ("g_audio_alarm_cell".equals(tag)) {
                            // The audio switch flips the audio state shown in bindViewHolder. Turning it
                            // on also clears the motion flag, which turns the light mode off.
                            // Turning it off only clears the beep flag and leaves the motion flag
                            // as it was.
                            boolean enable = !(triggerConfig.isBeepAlertEnabled() && !motionSettings.isEnabled());
                            triggerConfig.setBeepAlertEnabled(enable);
                            if (enable) {
                                motionSettings.setEnabled(false);
                            }
                        } else if ("g_light_alarm_cell".equals(tag)) {
                            // Example: beep on and motion off (audio mode) gives enable true, so
                            // light mode turns on. Beep and motion both on gives enable false, and
                            // both flags are cleared.
                            boolean enable = !(triggerConfig.isBeepAlertEnabled() && motionSettings.isEnabled());
                            triggerConfig.setBeepAlertEnabled(enable);
                            motionSettings.setEnabled(enable);
                        }

                        // The rows are rebuilt before saving so the content row shows or hides at
                        // once with the new beep flag.
                        refreshItems();
                        saveSettings();
                    }
                });
                break;
            }
            case 34: {
                // Selectable rows get a fixed height from a dimension resource rather than their
                // layout's own height.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(2131099896)));
                holder = new SelectableHolder(m_context, view, item.type);
                break;
            }
        }

        return holder;
    }

    @Override
    public void bindViewHolder(int position, Object data) {
        SettingItem item = (SettingItem) items.get(position);
        String key = item.key;

        switch (item.type) {
            case 1: {
                ActionHolder holder = (ActionHolder) data;
                holder.titleView.setText((CharSequence) params.get(key));
                // The click listener in createViewHolder reads this key to know which switch was
                // pressed.
                holder.moreButton.setTag(item.key);
                holder.applyTheme(m_context, item.style);
                holder.subtitleView.setVisibility(View.VISIBLE);

                if ("g_audio_alarm_cell".equals(key)) {
                    // Audio mode shows as on only when the beep is on and motion is off, and light
                    // mode only when both are on, so at most one switch appears selected.
                    holder.moreButton.setSelected(triggerConfig.isBeepAlertEnabled() && !motionSettings.isEnabled());
                    holder.subtitleView.setText(2131820674);
                } else if ("g_light_alarm_cell".equals(key)) {
                    holder.moreButton.setSelected(triggerConfig.isBeepAlertEnabled() && motionSettings.isEnabled());
                    holder.subtitleView.setText(2131820673);
                }
                break;
            }
            case 34: {
                SelectableHolder holder = (SelectableHolder) data;
                holder.titleView.setText((CharSequence) params.get(key));
                holder.subtitleView.setVisibility(View.VISIBLE);
                // The subtitle is cleared first; only the audio content row then gets the current
                // audio type label.
                holder.subtitleView.setText("");

                holder.actionButton.setVisibility(View.GONE);
                holder.applyTheme(m_context, item.style);

                if ("g_alarm_content_cell".equals(key)) {
                    holder.subtitleView.setText(audioAlarmConfig.getAudioTypeLabel());
                }
                break;
            }
        }
    }

    @Override
    public void onEvent(String event, String uid, JSONObject jsonObject) {
        // Events for other devices are ignored, because the listener receives replies for every
        // device.
        if (!uid.equals(deviceInfo.deviceId)) {
            return;
        }

        try {
            if ("ResponseStatus".equals(event)) {
                JSONObject capacity = jsonObject.getJSONObject("capacity");
                String requestUrl = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");

                // For recorders no status reply closes the dialog or shows a message, and the
                // config events below also skip the refresh.
                if (deviceInfo.isRecorder()) {
                    return;
                }

                // Matches both audio config paths. The V1 check uses endsWith because the PUT path
                // carries a channel number. Replies for PolygonConfig and LightWarning are
                // ignored.
                if (requestUrl.equals("/System/AudioAlarmConfig") || requestUrl.endsWith("/AudioAlarmConfigV1")) {
                    mDialog.dismiss();
                    // A status code of "0" counts as success; any other code shows the failure
                    // message.
                    if ("0".equals(statusCode)) {
                        showMessage(m_context, 2131821047);
                    } else {
                        showMessage(m_context, 2131821010);
                    }
                }

            } else if ("AudioAlarm".equals(event)) {
                // An AudioAlarm event carries the plain-path reply, so the people mode is turned
                // off before the XML is parsed.
                audioAlarmConfig.peopleMode = false;
                audioAlarmConfig.load(jsonObject.getString("xml"), jsonObject.getJSONObject("capacity"));
                if (!deviceInfo.isRecorder()) {
                    refreshItems();
                    mDialog.dismiss();
                }

            } else if ("AudioAlarmConfig".equals(event)) {
                audioAlarmConfig.peopleMode = true;
                audioAlarmConfig.load(jsonObject.getString("xml"), jsonObject.getJSONObject("capacity"));
                if (!deviceInfo.isRecorder()) {
                    refreshItems();
                    mDialog.dismiss();
                }

            } else if ("LightWarning".equals(event)) {
                // The light warning reply only loads the state and does not redraw; the audio
                // reply's refreshItems shows it later.
                motionSettings.load(jsonObject.getString("xml"), jsonObject.getJSONObject("capacity"));
            }
        } catch (JSONException e) {
            // A missing or malformed field ends handling of this event, so no refresh or dismiss
            // happens for it.
            e.getMessage();
        }
    }
}
