package com.zaltatia.ipc.Activity.Setting.Alarm;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.DisplayManager.audio.Gran_AMRAudioRecorder;
import com.zaltatia.ipc.R;

import app.config.AudioAlarmConfig;
import app.device.DeviceManager;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import app.util.StatusBarUtil;

import settings.SettingItem;
import settings.SettingsAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a custom alarm sound as G.711 (Gran_AMRAudioRecorder) and uploads it to the device as
 * the body of a cmd902 PUT to /System/CustomAudio. Once the device accepts it, audioConfig is set
 * to the "custom" type and saved the way the audio alarm screens save it.
 */
public class Gran_CustomAudioActivity extends DeviceSettingsBaseActivity implements
        SettingsAdapter.SettingsAdapterListener,
        DeviceManager.ResultListener {

    /**
     * The audio alarm config of the screen that opened this one; it must be set before start.
     */
    public static AudioAlarmConfig audioConfig;
    // recordings stop by themselves after this many seconds
    public static final int maxSeconds = 10;

    public ListLayoutBinding binding;
    public Gran_AMRAudioRecorder recorder;
    public boolean recording = false;
    public int recordedSeconds = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        applayCustomActionBar(getString(R.string.audio_type_custom));
        translucentStatusBar();
        recorder = new Gran_AMRAudioRecorder(m_context, Gran_AMRAudioRecorder.LuAudioRecorder_g711);
        setupSubviews();
    }

    @Override
    public final void onStart() {
        super.onStart();
        DeviceManager.instance.listener = this;
    }

    @Override
    public final void willReturnBack() {
        stopRecording();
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

        params.put("g_record_cell", getString(R.string.g_alarm_speech_s));
        params.put("g_save_cell", getString(R.string.save));
        synchronized (items) {
            items.clear();
            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(1, "g_record_cell", 3004));
            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(7, "g_save_cell", 3004));
            adapter.setItems(items);
        }
    }

    public final void startRecording() {
        recordedSeconds = 0;
        recorder.startRecord();
        recording = true;
        startTimer(1000);
        adapter.notifyDataSetChanged();
    }

    public final void stopRecording() {
        if (!recording) {
            return;
        }
        recorder.stopRecord();
        recording = false;
        stopTimer();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void timerAction() {
        super.timerAction();
        if (recording) {
            recordedSeconds++;
            if (recordedSeconds >= maxSeconds) {
                stopRecording();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /** Sends the recorded G.711 bytes; nothing is sent while recording or before a recording. */
    public final void uploadRecording() {
        if (recording || recorder.destRecordPath == null || recordedSeconds == 0) {
            return;
        }
        File file = new File(recorder.destRecordPath);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int n = in.read(data, offset, data.length - offset);
                if (n < 0) break;
                offset += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            showMessage(m_context, R.string.save_failed);
            return;
        }
        mDialog.showMessage(m_context, null);
        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "PUT /System/CustomAudio\r\n\r\n", data);
    }

    /** Selects the uploaded sound in the audio alarm config and saves that config. */
    public final void saveAudioConfig() {
        audioConfig.setAudioType(AudioAlarmConfig.Keys.custom);
        String xml = audioConfig.toXml();
        if (deviceInfo.isRecorder()) {
            DeviceManager.instance.sendTransferRequest("/System/1/AudioAlarmConfigV1", "PUT", channelId - 1, xml,
                    "{\"channelID\": " + (channelId - 1) + "}", deviceInfo.deviceId);
        } else if (audioConfig.peopleMode) {
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "PUT /System/1/AudioAlarmConfigV1\r\n\r\n" + xml, "");
        } else {
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "PUT /System/AudioAlarmConfig\r\n\r\n" + xml, "");
        }
    }

    @Override
    public final Object createViewHolder(int position, View view) {
        SettingItem item = items.get(position);
        if (item.type == 1) {
            ActionHolder holder = new ActionHolder(m_context, view, item.style);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (recording) {
                        stopRecording();
                        return;
                    }
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            startRecording();
                        }

                        @Override
                        public void onDenied() {
                            showMessage(m_context, R.string.permission_microphone_needed);
                        }
                    });
                }
            });
            return holder;
        } else if (item.type == 7) {
            ButtonHolder holder = new ButtonHolder(view);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    uploadRecording();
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
        if (item.type == 1) {
            ActionHolder h = (ActionHolder) holder;
            h.titleView.setText((CharSequence) params.get(item.key));
            h.subtitleView.setVisibility(View.VISIBLE);
            h.subtitleView.setText(String.format(Locale.ENGLISH, "%d/%d%s", recordedSeconds, maxSeconds, getString(R.string.sec)));
            h.moreButton.setSelected(recording);
            h.applyTheme(m_context, item.style);
        } else if (item.type == 7) {
            ((ButtonHolder) holder).actionButton.setText((CharSequence) params.get(item.key));
        }
    }

    @Override
    public final void onEvent(String event, String did, JSONObject data) {
        if (!did.equals(deviceInfo.deviceId) || !event.equals("ResponseStatus")) {
            return;
        }
        try {
            JSONObject capacity = data.getJSONObject("capacity");
            String url = capacity.getString("requestURL");
            boolean ok = "0".equals(capacity.getString("statusCode"));
            if (url.endsWith("/System/CustomAudio")) {
                // The config is changed only after the device has the sound.
                if (ok) {
                    saveAudioConfig();
                } else {
                    mDialog.dismiss();
                    showMessage(m_context, R.string.save_failed);
                }
            } else if (url.endsWith("/AudioAlarmConfig") || url.endsWith("/AudioAlarmConfigV1")) {
                mDialog.dismiss();
                showMessage(m_context, ok ? R.string.save_succeeded : R.string.save_failed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
