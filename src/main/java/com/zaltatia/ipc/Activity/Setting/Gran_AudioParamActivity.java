/*
 * Shows and edits one device's audio stream settings as a list of rows, fetching them on first
 * start and writing them back when the save row is pressed. onStart makes this activity
 * DeviceManager.instance.listener and sends GET requests: a transfer request for recorders, or
 * cmd902 commands otherwise, with an extra intercom-mode GET when supportsAec is true. onEvent
 * takes replies for this device only, closes the loading dialog and rebuilds or reports status.
 * buildItems chooses the rows from the device kind, and willReturnBack clears the shared listener
 * slot.
 */
package com.zaltatia.ipc.Activity.Setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.v0_2;

import com.welteren.gcd10000.core.global.DevicesManage;

import app.device.DeviceManager;
import app.dialog.ListDialog;
import app.holder.ButtonHolder;
import app.holder.LabelHolder;
import app.holder.ProgressHolder;
import app.holder.SelectableHolder;
import settings.SettingItem;
import settings.SettingsAdapter;
import settings.SettingsAdapter.SettingsAdapterListener;
import app.settings.callbacks.AudioInMethodListener;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.settings.callbacks.IntercomModeListener;
import app.clock.ImageConfig;
import app.solver.ListLayoutBinding;
import util.StringBuilders;
import app.util.StatusBarUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Audio settings screen for one device channel. Rows come from buildItems, and createViewHolder and
 * bindViewHolder draw them. Values are edited in audioSettings and sent only when the save row is
 * pressed.
 */
public class Gran_AudioParamActivity extends DeviceSettingsBaseActivity
        implements SettingsAdapterListener, DeviceManager.ResultListener {
    /**
     * Inflated in onCreate before setupSubviews, which reads headerLayout and listView from it, so
     * that order must hold.
     */
    public ListLayoutBinding binding;

    /**
     * Same object as deviceInfo.eventStore. json carries AudioInVolume, AudioOutVolume,
     * AudioInMethod and AudioInCodec; firstOptions and secondOptions feed the two list dialogs,
     * and thirdOptions is read as a JSONObject for IntercomMode on save.
     */
    public ImageConfig audioSettings;

    @Override
    public Object createViewHolder(int position, View convertView) {
        // position indexes the same items list handed to the adapter in buildItems, so the holder
        // built here matches the row type at that position.
        SettingItem item = (SettingItem) items.get(position);

        // Type 34 rows are fixed-height selectable rows with the icon hidden. Both this method and
        // bindViewHolder branch on the same type codes, so a new row type needs a case in each.
        if (item.type == 34) {
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(2131099896)));
            SelectableHolder holder = new SelectableHolder(m_context, convertView, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }

        if (item.type == 7) {
            ButtonHolder holder = new ButtonHolder(convertView);
            // The tag is the item key that bindViewHolder sets, so only the row with key "g_save_cell"
            // sends anything.
            holder.actionButton.setOnClickListener(view -> {
                String tag = (String) view.getTag();
                switch (tag) {
                    case "g_save_cell": {
                        // This dialog is dismissed in onEvent when a ResponseStatus with a
                        // requestURL starting with /Streams/AudioStream arrives, or when a
                        // /System/TransferRequest status is not "0".
                        mDialog.showMessage(m_context, null);
                        if (deviceInfo.isRecorder()) {
                            // Recorders send the PUT through sendTransferRequest with channelId
                            // lowered by one, matching the GET in onStart; for example channelId 1
                            // goes out as channel 0.
                            String xml = audioSettings.buildXml();
                            DeviceManager.instance.sendTransferRequest("/Streams/AudioStream", "PUT", channelId - 1, xml, "p2p_AudioStream", deviceInfo.deviceId);
                        } else {
                            if(deviceInfo.supportsAec()) {
                                String xml;
                                try {
                                    // If thirdOptions has no IntercomMode key, get throws
                                    // JSONException, xml becomes empty and the intercom command is
                                    // still sent with an empty body.
                                    xml = "<DeviceIntercomMode Version=\"1.0\"><IntercomMode>"
                                            + ((JSONObject) audioSettings.thirdOptions).get("IntercomMode")
                                            + "</IntercomMode></DeviceIntercomMode>";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    xml = "";
                                }
                                xml = v0_2.b("PUT /System/DeviceIntercomMode\r\n\r\n", xml);
                                // 900协议
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, xml, "");
                            }
                            // Every non-recorder sends this audio stream PUT, after the
                            // intercom-mode PUT when supportsAec is true; both go through cmd902
                            // to the same device id.
                            String audioXml = v0_2.b("PUT /Streams/AudioStream\r\n\r\n", audioSettings.buildXml());
                            // 900协议
                            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, audioXml, "");
                        }
                    }
                    break;
                }
            });
            return holder;
        }

        if (item.type == 2) {
            ProgressHolder holder = new ProgressHolder(m_context, convertView, item.style);
            // Progress is written straight into the volume keys, so volumes set from this screen
            // range from 0 to 100.
            holder.seekBar.setMax(100);
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    String tag = (String) seekBar.getTag();
                    // The tag is the item key set in bindViewHolder; any key other than the
                    // input-volume row writes AudioOutVolume.
                    if (tag.equals("g_audio_in_volume_cell")) {
                        l_2.D0(audioSettings.json, "AudioInVolume", progress);
                    } else {
                        l_2.D0(audioSettings.json, "AudioOutVolume", progress);
                    }
                    // This also runs when bindViewHolder calls setProgress, so binding writes the
                    // same value back into the JSON.
                    holder.valueView.setText(progress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            return holder;
        }

        // Label rows carry only text and have no listener.
        if (item.type == 10) {
            LabelHolder holder = new LabelHolder(convertView);
            return holder;
        }

        // Separator rows (type 17) get no holder, and bindViewHolder returns early for them.
        return null;
    }

    @Override
    public void bindViewHolder(int position, Object holder) {
        // A null holder is a separator row, which createViewHolder leaves without a holder.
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
            // The subtitle is cleared first so a reused row whose key has no case below does not
            // keep text from its previous binding.
            row.subtitleView.setText("");
            // Titles come from params, filled in setupSubviews under the same keys that buildItems
            // uses.
            row.titleView.setText((CharSequence) params.get(item.key));
            row.applyTheme(m_context, item.style);

            switch (item.key) {
                case "g_audio_codec_cell":
                    row.subtitleView.setText(l_2.f0(audioSettings.json, "AudioInCodec"));
                    break;
                case "g_audio_in_method_cell":
                    String value = l_2.f0(audioSettings.json, "AudioInMethod");
                    // AudioInMethod "microphone" maps to firstOptions index 1 and any other value
                    // to index 0; the click handler in setupSubviews uses the same mapping, so
                    // both must change together.
                    if (value.equals("microphone")) {
                        row.subtitleView.setText((CharSequence) audioSettings.firstOptions.get(1));
                    } else {
                        row.subtitleView.setText((CharSequence) audioSettings.firstOptions.get(0));
                    }
                    break;
                case "g_speak_type_cell":
                    // getIntercomMode is used directly as an index into secondOptions, so it has
                    // to lie within that list.
                    row.subtitleView.setText((CharSequence) audioSettings.secondOptions.get(audioSettings.getIntercomMode()));
                    break;
            }
        } else if (item.type == 7) {
            ButtonHolder row = (ButtonHolder) holder;
            row.actionButton.setText((CharSequence) params.get(item.key));
            // The click listener in createViewHolder reads this tag to decide what the button
            // sends.
            row.actionButton.setTag(item.key);

        } else if (item.type == 2) {
            ProgressHolder row = (ProgressHolder) holder;
            row.titleView.setText((CharSequence) params.get(item.key));
            // The tag is set before setProgress because setProgress triggers the change listener,
            // which reads the tag to pick the JSON key.
            row.seekBar.setTag(item.key);
            row.applyTheme(m_context, item.style);

            switch (item.key) {
                case "g_audio_in_volume_cell":
                    // For example an AudioInVolume of 60 moves the slider to 60 and shows "60";
                    // the listener then writes 60 back under the same key.
                    row.seekBar.setProgress(l_2.Z(audioSettings.json, "AudioInVolume", 0));
                    row.valueView.setText(StringBuilders.of("").append(l_2.Z(audioSettings.json, "AudioInVolume", 0)).toString());
                    break;
                case "g_audio_out_volume_cell":
                    row.seekBar.setProgress(l_2.Z(audioSettings.json, "AudioOutVolume", 0));
                    row.valueView.setText(StringBuilders.of("").append(l_2.Z(audioSettings.json, "AudioOutVolume", 0)).toString());
                    break;
            }
        } else if (item.type == 10) {
            LabelHolder row = (LabelHolder) holder;
            row.labelView.setText((CharSequence) params.get(item.key));

        }
    }

    @Override
    public void onEvent(String event, String p2p_did, JSONObject jsonData) {
        // DeviceManager.instance has one listener slot, so replies for other devices can reach
        // this screen and are dropped here.
        if (!p2p_did.equals(deviceInfo.deviceId)) {
            return;
        }
        if (event.equals("AudioStream")) {
            mDialog.dismiss();
            // Rebuilding resets the adapter's rows so they rebind from audioSettings.
            buildItems();
        }
        if (event.equals("ResponseStatus")) {
            try {
                // Expects a capacity object holding requestURL and statusCode as strings; if
                // either is missing, JSONException is caught and printed and the dialog stays
                // open.
                JSONObject data = jsonData.getJSONObject("capacity");
                String requestURL = data.getString("requestURL");
                String statusCode = data.getString("statusCode");

                if (requestURL.startsWith("/Streams/AudioStream")) {
                    mDialog.dismiss();
                    // Status "0" shows the success message, and any other code shows the failure
                    // message.
                    if (statusCode.equals("0")) {
                        showMessage(m_context, 2131821047);
                    } else {
                        showMessage(m_context, 2131821046);

                    }
                } else if (requestURL.equals("/System/TransferRequest")) {
                    // 设备返回透传的执行结果， statusCode 为 0 成功，其他失败
                    if (!statusCode.equals("0")) {
                        mDialog.dismiss();
                        showMessage(m_context, 2131821000);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        applayCustomActionBar(getString(2131821112));
        translucentStatusBar();

        // This is the same object as deviceInfo.eventStore, so unsaved slider edits stay on the
        // device info after leaving the screen.
        this.audioSettings = deviceInfo.eventStore;

        // setupSubviews creates the adapter that buildItems needs, so it must run first; it
        // already calls buildItems, so this second call rebuilds the same list.
        setupSubviews();
        this.buildItems();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set on every start so replies reach whichever screen started last.
        DeviceManager.instance.listener = this;

        // mIsFirstAppear is cleared here so the GET requests go out once per activity instance,
        // not on each return to the foreground.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // Cancelling the loading dialog leaves through willReturnBack, which also clears the
            // listener.
            mDialog.showLoading(m_context, null, true, () -> Gran_AudioParamActivity.this.willReturnBack());

            if (deviceInfo.isRecorder()) {
                // Same path and channel offset as the save PUT, with no body for the GET.
                DeviceManager.instance.sendTransferRequest("/Streams/AudioStream", "GET", channelId - 1, null, "p2p_AudioStream", deviceInfo.deviceId);
            } else {
                if(deviceInfo.supportsAec()) {
                    // 900 协议
                    DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/DeviceIntercomMode", "");
                }
                // 900 协议 /Streams/AudioStream
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /Streams/AudioStream", "");
            }

        }
    }

    @Override
    public void setupSubviews() {
        ViewGroup.MarginLayoutParams mp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The header is pushed down by StatusBarUtil's top offset, since onCreate makes the status
        // bar translucent.
        mp.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(mp);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener((adapterView, view, i, l) -> {
            // i is the list position, the same index as items.
            SettingItem item = (SettingItem) items.get(i);

            if (item != null) {
                switch (item.key) {
                    case "g_audio_in_method_cell":
                        // This local items hides the activity's items field inside this case.
                        List<String> items = audioSettings.firstOptions;
                        String audioInMethod = l_2.f0(audioSettings.json, "AudioInMethod");
                        String value = null;
                        if (audioInMethod.equals("microphone")) {
                            value = items.get(1);
                        } else {
                            value = items.get(0);
                        }
                        // The current label is chosen with the same microphone-to-index-1 mapping
                        // that bindViewHolder uses.
                        new ListDialog(m_context, items, value, new AudioInMethodListener(Gran_AudioParamActivity.this));
                        break;
                    case "g_speak_type_cell": {
                        // This local copy hides the field and points to the same object.
                        ImageConfig audioSettings = this.audioSettings;
                        List<String> options2 = audioSettings.secondOptions;
                        String ss = options2.get(audioSettings.getIntercomMode());
                        new ListDialog(m_context, options2, ss, new IntercomModeListener(Gran_AudioParamActivity.this));
                        break;
                    }
                }

            }
        });

        // Each key must match a key used in buildItems, or that row's title is looked up with no
        // entry; g_tip_info_cell supplies the text of the label row.
        params.put("g_audio_in_method_cell", getString(2131821108));
        params.put("g_audio_codec_cell", getString(2131821106));
        params.put("g_audio_in_volume_cell", getString(2131821107));
        params.put("g_audio_out_volume_cell", getString(2131821111));
        params.put("g_speak_type_cell", getString(2131821414));
        params.put("g_tip_info_cell", getString(2131821413));
        params.put("g_save_cell", getString(2131821045));

        this.buildItems();
    }

    @Override
    public void willReturnBack() {
        // Cleared before super so no further replies are delivered to this screen once it leaves;
        // onStop leaves the listener in place.
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    public final void buildItems() {
        // The clear and refill happen under the lock on items, so other code that locks the same
        // object never sees a half-built list.
        synchronized (items) {
            items.clear();

            SettingItem item = new SettingItem(17, "g_general_split_cell", false);
            this.items.add(item);
            // Recorders get a separator, two sliders, a separator and save. Other devices get
            // speak type, tip and a separator when supportsAec is true, then method, codec and a
            // separator unless isSpecialModel is true, then the same sliders, separator and save.
            if (deviceInfo.isRecorder()) {
                this.items.add(new SettingItem(2, "g_audio_in_volume_cell", 3002));
                this.items.add(new SettingItem(2, "g_audio_out_volume_cell", 3003));
                item = new SettingItem(17, "g_general_split_cell", false);
                this.items.add(item);
                this.items.add(new SettingItem(7, "g_save_cell", 3004));
            } else {
                if(deviceInfo.supportsAec()) {
                    // 音频对讲模式
                    this.items.add(new SettingItem(34, "g_speak_type_cell", 3004));
                    this.items.add(new SettingItem(10, "g_tip_info_cell", false));
                    item = new SettingItem(17, "g_general_split_cell", false);
                    this.items.add(item);
                }
                if(!deviceInfo.isSpecialModel()){
                    this.items.add(new SettingItem(34, "g_audio_in_method_cell", 3002));
                    this.items.add(new SettingItem(34, "g_audio_codec_cell", 3003));
                    item = new SettingItem(17, "g_general_split_cell", false);
                    this.items.add(item);
                }
                this.items.add(new SettingItem(2, "g_audio_in_volume_cell", 3002));
                this.items.add(new SettingItem(2, "g_audio_out_volume_cell", 3003));
                item = new SettingItem(17, "g_general_split_cell", false);
                this.items.add(item);
                this.items.add(new SettingItem(7, "g_save_cell", 3004));
            }

            // The adapter must already exist, which setupSubviews guarantees.
            this.adapter.setItems(this.items);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
