/*
 * Shows and edits the video encoding settings of one device channel, with a tab for each of up to
 * three streams. On its first start the screen sends GET requests through DevicesManage.cmd902 for
 * each stream's settings and for the capability object. Replies come back through onEvent, which
 * stores them in the shared StreamParamModel and rebuilds the list. The selected tab decides which
 * stream every list row, choice dialog and save works on. Saving writes the current values into
 * that stream's stored XML and sends it as a PUT. A success reply turns the edited values into the
 * new backup, and switching tabs resets that tab's values from its backup.
 */
package com.zaltatia.ipc.Activity.Setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import com.welteren.gcd10000.core.global.DevicesManage;

import settings.SettingItem;
import settings.SettingsAdapter;
import app.settings.callbacks.BitrateListener;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.settings.callbacks.FixedQualityListener;
import app.settings.callbacks.FrameRateListener;
import app.settings.callbacks.ResolutionListener;
import app.settings.callbacks.VideoCodecListener;
import app.settings.callbacks.VideoModeListener;
import app.settings.callbacks.VideoToggleListener;
import app.clock.StreamParamModel;
import databinding.ActivityBinding;
import app.device.DeviceManager;
import app.dialog.ListDialog;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gran_VideoParamActivity extends DeviceSettingsBaseActivity
        implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener, View.OnClickListener {
    /**
     * Index of the selected tab (0, 1 or 2). Only selectTab changes it, and currentStreamIndex
     * turns it into a stream number from 1 to 3.
     */
    public int selectedTab = 0;
    public ActivityBinding binding;

    /**
     * Holds the values being edited, the backups, the stored XML and the capability data for all
     * three streams. rebuildItems keeps its currentStream in step with selectedTab.
     */
    public StreamParamModel settings;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each required child view is looked up in turn. missingId is set before each lookup, so
        // if any lookup returns null, the exception below names that view's resource.
        View rootView = getLayoutInflater().inflate(2131492939, null, false);
        int missingId = 2131296416;
        Button firstTab = (Button) l_2.Q(rootView, 2131296416);
        if (firstTab != null) {
            missingId = 2131296418;
            Button secondTab = (Button) l_2.Q(rootView, 2131296418);
            if (secondTab != null) {
                missingId = 2131296419;
                Button thirdTab = (Button) l_2.Q(rootView, 2131296419);
                if (thirdTab != null) {
                    missingId = 2131296678;
                    ListView listView = (ListView) l_2.Q(rootView, 2131296678);
                    if (listView != null) {
                        missingId = 2131296690;
                        LinearLayout layout = (LinearLayout) l_2.Q(rootView, 2131296690);
                        if (layout != null) {
                            binding = new ActivityBinding((RelativeLayout) rootView, firstTab, secondTab, thirdTab,
                                    listView, layout);
                            setContentView(binding.getRoot());
                            applayCustomActionBar(getString(2131821321));
                            translucentStatusBar();

                            // This must be created before setupSubviews, because setupSubviews
                            // ends by calling rebuildItems, which reads and writes
                            // settings.currentStream. Stream 1 matches tab 0, which starts out
                            // selected.
                            settings = new StreamParamModel(m_context);
                            settings.currentStream = 1;

                            setupSubviews();

                            rebuildItems();
                            return;
                        }
                    }
                }
            }
        }
        // a required child view is missing from the inflated layout
        String resourceName = rootView.getResources().getResourceName(missingId);
        // For example, if every lookup succeeds except the list view, missingId still holds the
        // list view's ID, so the message names that view.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The screen registers itself again on every start so that device replies reach onEvent.
        // willReturnBack clears the registration.
        DeviceManager.instance.listener = this;
        // 只有第一次进入此页面才刷新数据
        if (mIsFirstAppear) {
            mIsFirstAppear = false;

            // Cancelling the loading dialog leaves the screen through willReturnBack. The dialog
            // is otherwise dismissed when the StreamCapability reply arrives in onEvent.
            mDialog.showLoading(m_context, null, true, () -> {
                willReturnBack();
            });

            // Settings for streams 1 and 2 are always requested. Stream 3 is requested only under
            // the StreamCount check below.
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, String.format(Locale.ENGLISH, "GET /Streams/%d/1", channelId),"");
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, String.format(Locale.ENGLISH, "GET /Streams/%d/2", channelId),"");

            // With no capability object the device is treated as having 2 streams. The third
            // stream is requested whenever the count is more than 2.
            int streamCount = deviceInfo.functionList != null ? l_2.Z(deviceInfo.functionList, "StreamCount", 2) : 2;
            if (streamCount > 2) {
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, String.format(Locale.ENGLISH, "GET /Streams/%d/3", channelId),"");
            }

            // The capability request is sent last. Its reply is the one that dismisses the loading
            // dialog and rebuilds the list.
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, String.format(Locale.ENGLISH, "GET /Streams/%d/CapabilityV2", channelId),"");
        }
    }

    @Override
    public final void willReturnBack() {
        // The listener is cleared before going back, so later device replies no longer reach this
        // screen.
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Tab 0 maps to stream 1, tab 1 to stream 2 and tab 2 to stream 3. Any other value falls back
     * to stream 1. For example, after selectTab(2) this returns 3.
     */
    public final int currentStreamIndex() {
        if (selectedTab == 0) {
            return 1;
        } else if (selectedTab == 1) {
            return 2;
        } else if (selectedTab == 2) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin uses the offset from StatusBarUtil. This pairs with the translucent
        // status bar set in onCreate.
        params.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.layout).setLayoutParams(params);

        // The adapter calls back into createViewHolder and bindViewHolder on this class, through
        // its listener.
        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);

        ((ListView) binding.listView).setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the same items list that rebuildItems gives to the adapter, so
            // each row's key matches what is on screen. Split rows and the save row match no case
            // here; the save row is handled by its button.
            SettingItem item = (SettingItem) items.get(position);
            if (item != null) {
                switch (item.key) {
                    case "g_stream_type_cell": {
                        List<String> arrays = Arrays.asList(getString(2131821331), getString(2131821332));
                        // A stream type of 1 preselects the first label, and any other value
                        // preselects the second.
                        String selected = settings.getStreamType() == 1 ? arrays.get(0) : arrays.get(1);
                        new ListDialog(m_context, arrays, selected, new VideoModeListener(this));
                        return;
                    }
                    case "g_video_codec_cell": {
                        // The codec choices come from the capability object. The listener gets the
                        // same list, so a chosen entry maps back to its codec string.
                        JSONArray array = l_2.U(settings.capability,"CodecCapabilityList.streamCodecCapability");
                        List<String> arrays  = new ArrayList<>();
                        // If one entry throws a JSONException, it is logged and skipped, and the
                        // other codecs are still listed.
                        for (int i=0; i<array.length(); i++) {
                            try {
                                JSONObject object = array.getJSONObject(i);
                                String codec = object.getString("Codec");

                                // 第三码流不显示H.265+编码
                                if (settings.currentStream == 3 && codec.equals("H.265+")) {
                                    continue;
                                }

                                arrays.add(codec);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        new ListDialog(m_context, arrays, settings.getCodec(), new VideoCodecListener(this, arrays));
                        return;
                    }
                    case "g_resolution_cell": {
                        List<String> arrays = new ArrayList<>();
                        // Main stream resolutions are read from settings.capability, while streams
                        // 2 and 3 use settings.streamCapability(). Each entry is formatted as
                        // width*height; for example, 1920 and 1080 give "1920*1080".
                        if (settings.currentStream == 1) {
                            JSONArray array = l_2.U(settings.capability, "MainStreamCapabilityList.MainStreamCapability");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                arrays.add(String.format(Locale.ENGLISH, "%d*%d",
                                        l_2.Z(object, "ResolutionWidth", 0), l_2.Z(object, "ResolutionHeigth", 0)));
                            }
                        } else if (settings.currentStream == 2) {
                            JSONArray array = l_2.U(settings.streamCapability(), "SubStreamCapabilityList.StreamCapability");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                arrays.add(String.format(Locale.ENGLISH, "%d*%d",
                                        l_2.Z(object, "ResolutionWidth", 0), l_2.Z(object, "ResolutionHeigth", 0)));
                            }
                        } else if (settings.currentStream == 3) {
                            JSONArray array = l_2.U(settings.streamCapability(), "SecondStreamCapabilityList.StreamCapability");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                arrays.add(String.format(Locale.ENGLISH, "%d*%d",
                                        l_2.Z(object, "ResolutionWidth", 0), l_2.Z(object, "ResolutionHeigth", 0)));
                            }
                        }
                        // If currentStream is not 1, 2 or 3, the dialog opens with an empty list.
                        new ListDialog(m_context, arrays, settings.getResolution(), new ResolutionListener(this, arrays));
                        return;
                    }
                    case "g_framerate_cell": {
                        List<String> arrays = new ArrayList<>();
                        // Builds the choices "1" up to the stream's MaxFrameRate, reading the
                        // limit again on each pass. With no stream capability the limit is 25, so
                        // the choices run from "1" to "25".
                        for (int i=1; ; i++) {
                            JSONObject capability = settings.streamCapability();
                            int maxFrameRate = capability != null ? l_2.Z(capability, "MaxFrameRate", 25) : 25;
                            if (i > maxFrameRate) {
                                break;
                            }
                            arrays.add("" + i);
                        }
                        new ListDialog(m_context, arrays, "" + settings.getFrameRate(), new FrameRateListener(this, arrays));
                        return;
                    }
                    case "g_bitrate_type_cell": {
                        // A bitrate type of 1 preselects the first label, and any other value
                        // preselects the second.
                        List<String> arrays = Arrays.asList(getString(2131821316), getString(2131821317));
                        String selected = settings.getBitrateType() == 1 ? arrays.get(0) : arrays.get(1);
                        new ListDialog(m_context, arrays, selected, new VideoToggleListener(this));
                        return;
                    }
                    case "g_bitrate_value_cell": {
                        List<String> arrays;
                        if (settings.currentStream == 1) {
                            // The main stream offers 13 values from 128 to 12288. The other
                            // streams offer 7 values from 64 to 2048. Both lists end with one
                            // extra entry taken from a string resource.
                            arrays = Arrays.asList("128", "256", "512", "1024", "1536", "2048", "3072", "4096",
                                    "5120", "6144", "8192", "10240", "12288", settings.context.getString(2131821313));
                        } else {
                            arrays = Arrays.asList("64", "128", "256", "512", "1024", "1536", "2048",
                                    settings.context.getString(2131821313));
                        }
                        new ListDialog(m_context, arrays, "" + settings.getBitrateValue(), new BitrateListener(this, arrays));
                        break;
                    }
                    case "g_quality_cell": {
                        // The choices come from settings.qualityItems. getQualityIndex must return
                        // a valid index into that list, or get throws.
                        List<String> arrays = settings.qualityItems;
                        String selected = arrays.get(settings.getQualityIndex());
                        new ListDialog(m_context, arrays, selected, new FixedQualityListener(this));
                        break;
                    }
                }
            }
        });

        // Maps each row key to its title. bindViewHolder uses these for the row titles and for the
        // save button's text.
        this.params.put("g_stream_type_cell", getString(2131821330));
        this.params.put("g_video_codec_cell", getString(2131821335));
        this.params.put("g_resolution_cell", getString(2131821329));
        this.params.put("g_framerate_cell", getString(2131821319));
        this.params.put("g_bitrate_type_cell", getString(2131821315));
        this.params.put("g_bitrate_value_cell", getString(2131821318));
        this.params.put("g_quality_cell", getString(2131821322));
        this.params.put("g_save_cell", getString(2131821045));

        ((Button) binding.firstTab).setOnClickListener(this);
        ((Button) binding.secondTab).setOnClickListener(this);

        // Uses the same StreamCount rule as onStart. With 2 or fewer streams, the third tab is
        // hidden and has no click listener, so selectTab(2) cannot be reached.
        int streamCount = deviceInfo.functionList != null ? l_2.Z(deviceInfo.functionList, "StreamCount", 2) : 2;
        if (streamCount > 2) {
            ((Button) binding.thirdTab).setOnClickListener(this);
        } else {
            ((Button) binding.thirdTab).setVisibility(View.GONE);
        }

        ((Button) binding.firstTab).setSelected(true);

        rebuildItems();
    }

    public final void selectTab(int index) {
        // Exactly one of the three buttons ends up highlighted.
        selectedTab = index;
        ((Button) binding.firstTab).setSelected(index == 0);
        ((Button) binding.secondTab).setSelected(index == 1);
        ((Button) binding.thirdTab).setSelected(index == 2);

        // The newly selected stream's values are replaced by a copy of its backup, so unsaved
        // edits on that tab are dropped. The toString round-trip makes a separate object, so later
        // edits leave the backup untouched. On a JSONException the error is logged and the values
        // stay as they were.
        try {
            if (selectedTab == 0) {
                settings.mainStreamParams = new JSONObject(settings.mainStreamBackup.toString());
            } else if (selectedTab == 1) {
                settings.subStreamParams = new JSONObject(settings.subStreamBackup.toString());
            } else if (selectedTab == 2) {
                settings.thirdStreamParams = new JSONObject(settings.thirdStreamBackup.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rebuilding moves currentStream and the rows to the new tab.
        rebuildItems();
    }

    public final void rebuildItems() {
        // Clearing and refilling both happen while holding the lock on items.
        synchronized (items) {
            items.clear();

            // The rows are, in order: a split row, five selectable rows, either the bitrate value
            // row or the quality row, another split row, and the save button. That makes nine rows
            // in all.
            items.add(new SettingItem(17, "g_general_split_cell", false));

            // currentStream is set here, so every click handler and the save button work on the
            // stream chosen by the tab.
            settings.currentStream = currentStreamIndex();

            JSONObject params = null;
            if (settings.currentStream == 1) {
                params = settings.mainStreamParams;
            } else if (settings.currentStream == 2) {
                params = settings.subStreamParams;
            } else if (settings.currentStream == 3) {
                params = settings.thirdStreamParams;
            }

            items.add(new SettingItem(34, "g_stream_type_cell", 3002));
            items.add(new SettingItem(34, "g_video_codec_cell", 3001));
            items.add(new SettingItem(34, "g_resolution_cell", 3001));
            items.add(new SettingItem(34, "g_framerate_cell", 3001));
            items.add(new SettingItem(34, "g_bitrate_type_cell", 3001));

            // Defaults to "CBR" when no values have arrived yet or the key cannot be read, so the
            // bitrate value row is shown. Any other BitrateType value shows the quality row
            // instead.
            String bitrateType = "CBR";
            if (params != null) {
                try {
                    bitrateType = params.getString("BitrateType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (bitrateType.equals("CBR")) {
                items.add(new SettingItem(34, "g_bitrate_value_cell", 3001));
            } else {
                items.add(new SettingItem(34, "g_quality_cell", 3003));
            }

            items.add(new SettingItem(17, "g_general_split_cell", false));

            items.add(new SettingItem(7, "g_save_cell", 3004));

            // Gives the refilled list to the adapter.
            adapter.setItems(items);
        }
    }

    @Override
    public final Object createViewHolder(final int position, View cellView) {
        SettingItem item = (SettingItem) items.get(position);
        // Type 34 is a selectable row and type 7 is the save button. Other types, such as the type
        // 17 split rows, return null, and bindViewHolder skips them.
        switch (item.type) {
            case 34: {
                // Each selectable row gets a fixed height taken from a dimension resource.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(2131099896));
                cellView.setLayoutParams(params);
                SelectableHolder holder = new SelectableHolder(m_context, cellView, item.style);
                holder.iconView.setVisibility(View.GONE);
                return holder;
            }
            case 7: {
                ButtonHolder holder = new ButtonHolder(cellView);
                holder.actionButton.setOnClickListener(v->{
                    // The key comes from the tag that bindViewHolder sets, so the handler acts on
                    // whichever row the holder is currently showing.
                    String key = (String) v.getTag();

                    switch (key) {
                        case "g_save_cell": {
                            // 保存参数
                            mDialog.showMessage(m_context, null);

                            // Picks the edited values and the stored XML for the current stream.
                            JSONObject params = null;
                            String xml = null;

                            if (settings.currentStream == 1) {
                                params = settings.mainStreamParams;
                                xml = settings.mainStreamXml;
                            } else if (settings.currentStream == 2) {
                                params = settings.subStreamParams;
                                xml = settings.subStreamXml;
                            } else if (settings.currentStream == 3) {
                                params = settings.thirdStreamParams;
                                xml = settings.thirdStreamXml;
                            }

                            // Each replaceTag call swaps one named element for one holding the
                            // current value, in turn. If a key is missing, the JSONException skips
                            // the remaining replacements, and those tags keep their stored text in
                            // what is sent.
                            StringBuffer buf = new StringBuffer(xml);
                            try {
                                buf = settings.replaceTag(buf, "StreamType", "<StreamType>" + params.get("StreamType") + "</StreamType>");
                                buf = settings.replaceTag(buf, "VideoCodecType", "<VideoCodecType>" + params.get("VideoCodecType") + "</VideoCodecType>");
                                buf = settings.replaceTag(buf, "ResolutionWidth", "<ResolutionWidth>" + params.get("ResolutionWidth") + "</ResolutionWidth>");
                                buf = settings.replaceTag(buf, "ResolutionHeigth", "<ResolutionHeigth>" + params.get("ResolutionHeigth") + "</ResolutionHeigth>");
                                buf = settings.replaceTag(buf, "FrameRate", "<FrameRate>" + params.get("FrameRate") + "</FrameRate>");
                                buf = settings.replaceTag(buf, "BitrateType", "<BitrateType>" + params.get("BitrateType") + "</BitrateType>");
                                buf = settings.replaceTag(buf, "Bitrate", "<Bitrate>" + params.get("Bitrate") + "</Bitrate>");
                                buf = settings.replaceTag(buf, "FixedQuality", "<FixedQuality>" + params.get("FixedQuality") + "</FixedQuality>");
                                buf = settings.replaceTag(buf, "keyFrameInterval", "<keyFrameInterval>" + params.get("keyFrameInterval") + "</keyFrameInterval>");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The command is the request line, a blank line made of two CRLF
                            // pairs, and then the XML. For example, channel 1 and stream 2 give
                            // "PUT /Streams/1/2\r\n\r\n" followed by the XML. The reply is handled
                            // in the ResponseStatus branch of onEvent.
                            String cmd = buf.toString();
                            String uri = null;

                            if (currentStreamIndex() == 1) {
                                uri = String.format(Locale.ENGLISH,"PUT /Streams/%d/1", channelId) + "\r\n\r\n" + cmd;
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, uri, "");
                            } else if (currentStreamIndex() == 2) {
                                uri = String.format(Locale.ENGLISH,"PUT /Streams/%d/2", channelId) + "\r\n\r\n" + cmd;
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, uri, "");
                            } else if (currentStreamIndex() == 3) {
                                uri = String.format(Locale.ENGLISH,"PUT /Streams/%d/3", channelId) + "\r\n\r\n" + cmd;
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, uri, "");
                            }

                            break;
                        }
                    }
                });
                return holder;
            }
        }
        // Split rows and any other types get no holder.
        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object holder) {
        // A null holder comes from a split row, which has nothing to bind.
        if (holder == null) {
            return;
        }

        SettingItem item = (SettingItem) items.get(position);
        if (item == null) {
            return;
        }

        switch (item.type) {
            case 34: {
                SelectableHolder h = (SelectableHolder) holder;
                // The subtitle is cleared first, so a reused holder does not keep showing another
                // row's value while the settings are not ready.
                h.subtitleView.setVisibility(View.VISIBLE);
                h.subtitleView.setText("");

                h.titleView.setText((CharSequence) params.get(item.key));
                h.applyTheme(m_context, item.style);

                // Until the settings are ready, only the titles are shown.
                if (!settings.ready) {
                    return;
                }

                switch (item.key) {
                    case "g_stream_type_cell": {
                        // A stream type of 1 shows the first label, and any other value shows the
                        // second.
                        if (settings.getStreamType() == 1) {
                            h.subtitleView.setText(2131821331);
                        } else {
                            h.subtitleView.setText(2131821332);
                        }
                        break;
                    }
                    case "g_video_codec_cell": {
                        h.subtitleView.setText(settings.getCodec());
                        break;
                    }
                    case "g_resolution_cell": {
                        h.subtitleView.setText(settings.getResolution());
                        break;
                    }
                    case "g_framerate_cell": {
                        h.subtitleView.setText("" + settings.getFrameRate());
                        break;
                    }
                    case "g_bitrate_type_cell": {
                        // A bitrate type of 1 shows the first label, and any other value shows the
                        // second.
                        if (settings.getBitrateType() == 1) {
                            h.subtitleView.setText(2131821316);
                        } else {
                            h.subtitleView.setText(2131821317);
                        }
                        break;
                    }
                    case "g_bitrate_value_cell": {
                        h.subtitleView.setText("" + settings.getBitrateValue());
                        break;
                    }
                    case "g_quality_cell": {
                        h.subtitleView.setText((CharSequence) settings.qualityItems.get(settings.getQualityIndex()));
                        break;
                    }
                }
                break;
            }

            case 7: {
                ButtonHolder h = (ButtonHolder) holder;
                h.actionButton.setText((CharSequence) params.get(item.key));
                // The tag lets the button's click handler tell which row's button was pressed.
                h.actionButton.setTag(item.key);
                break;
            }
        }
    }

    @Override
    public final void onEvent(String msgType, String uid, JSONObject object) {
        // 1. 是否是正在操作的设备
        if (!uid.equals(deviceInfo.deviceId)) {
            return;
        }

        // This branch parses the settings XML and capacity into the model. It neither dismisses
        // the dialog nor rebuilds the list; both happen when StreamCapability arrives.
        if (msgType.equals("StreamConfig")) {
            try {
                settings.parseConfig(object.getString("xml"), object.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType.equals("StreamCapability")) {
            try {
                // The stored capability supplies the codec choices and the main stream
                // resolutions. Even if reading it fails, the dialog is still dismissed and the
                // list rebuilt.
                settings.capability = object.getJSONObject("capacity");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mDialog.dismiss();

            rebuildItems();
        } else if (msgType.equals("ResponseStatus")) {
            try {
                JSONObject capacity = object.getJSONObject("capacity");
                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");

                // Only replies for /Streams/ requests are handled here. A status of "0" copies the
                // current stream's edited values into its backup, so a later tab switch keeps
                // them. Any other status shows a different message.
                if (requestURL.startsWith("/Streams/")) {
                    mDialog.dismiss();
                    if (statusCode.equals("0")) {
                        if (currentStreamIndex() == 1) {
                            settings.mainStreamBackup = new JSONObject(settings.mainStreamParams.toString());
                        } else if (currentStreamIndex() == 2) {
                            settings.subStreamBackup = new JSONObject(settings.subStreamParams.toString());
                        } else if (currentStreamIndex() == 3) {
                            settings.thirdStreamBackup = new JSONObject(settings.thirdStreamParams.toString());
                        }
                        showMessage(m_context, 2131821047);
                    } else {
                        showMessage(m_context, 2131821046);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // These IDs are the same tab buttons found in onCreate. The third one only reaches here
        // when setupSubviews has attached its listener.
        int id = v.getId();
        if (id == 2131296416) {
            selectTab(0);
        } else if (id == 2131296418) {
            selectTab(1);
        } else if (id == 2131296419) {
            selectTab(2);
        }
    }
}
