/*
 * Edits one channel's recording schedule through an enable switch, then record type, video quality
 * and schedule cells when recording is on, and a Save button. onStart claims DeviceManager's
 * listener slot and sends GET /Record/channelId/RecordScheduleV2. The RecordScheduleV2 reply is
 * loaded into recordModel and the list is rebuilt from it. Cell taps open choice dialogs or the
 * detect-time screen, handing this activity to their callbacks. Save writes recordModel's json
 * values into its stored XML and sends it back with a PUT, and the matching ResponseStatus event
 * closes the dialog and reports the outcome.
 */
package com.zaltatia.ipc.Activity.Setting.RecordInfo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import callback.DetectTimeCallback;
import callback.QualityCallback;
import callback.RecordTypeCallback;
import app.clock.StreamConfig;
import app.device.DeviceManager;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import settings.SettingItem;
import settings.SettingsAdapter;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Setting.DetectTime.Gran_DetectTimeActivity;
import com.zaltatia.ipc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_RecordInfoV2Activity extends DeviceSettingsBaseActivity
        implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {

    public static final int defaultMode = 0;

    public ListLayoutBinding binding;

    /**
     * Keeps the loaded schedule both as raw xml, used as the template when saving, and as json,
     * which the cells read and the switch edits.
     */
    public StreamConfig recordModel;

    @Override
    public final Object createViewHolder(int type, View rootView) {
        // The type argument is used as a position in items, so the holder is built for the cell at
        // that index.
        SettingItem item = items.get(type);
        // 34: text cell, 7: button cell, 1: switch cell
        if (item.type == 34) {
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    m_context.getResources().getDimensionPixelSize(R.dimen.list_item_height)));

            SelectableHolder holder = new SelectableHolder(m_context, rootView, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;

        } else if (item.type == 7) {
            ButtonHolder holder = new ButtonHolder(rootView);

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the item key set in bindViewHolder, so one listener serves every
                    // button.
                    final String key = (String) view.getTag();
                    switch (key) {
                        case "g_save_cell":
                            // This dialog stays up until the ResponseStatus for the PUT arrives,
                            // or until submitSettings fails to build the request and dismisses it.
                            mDialog.showMessage(m_context, null);
                            submitSettings();
                            break;
                    }
                }
            });

            return holder;

        } else if (item.type == 1) {
            ActionHolder holder = new ActionHolder(m_context, rootView, item.style);

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new value is the opposite of the button's selected state, which
                    // bindViewHolder sets from Enable.
                    boolean enable = !view.isSelected();
                    final String key = (String) view.getTag();
                    switch (key) {
                        case "g_enable_record_cell":
                            l_2.D0(recordModel.json, "Enable", enable);
                            break;
                    }

                    // Rebuilt so the detail cells appear or vanish with the switch; the change
                    // stays on the phone until Save is pressed.
                    buildItemList();
                }
            });

            return holder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int type, Object holder) {
        if (holder == null)
            return;

        SettingItem item = items.get(type);
        if (item == null)
            return;

        if (item.type == 34) {
            SelectableHolder vh = (SelectableHolder) holder;

            vh.subtitleView.setVisibility(View.VISIBLE);
            // Cleared first so a reused view never keeps text from another cell.
            vh.subtitleView.setText("");
            vh.titleView.setText((CharSequence) params.get(item.key));
            vh.applyTheme(m_context, item.style);

            switch (item.key) {
                case "g_video_quality_cell":
                    vh.subtitleView.setText(recordModel.getStreamName());
                    break;

                case "g_record_type_cell":
                    // Any RecordType other than SequenceRecord is shown as event recording.
                    vh.subtitleView.setText(l_2.f0(recordModel.json, "RecordType").equals("SequenceRecord") ? R.string.g_timer_record : R.string.g_event_record);
                    break;

                case "g_record_schedule_cell":
                    vh.subtitleView.setText(recordModel.getTimeBlock());
                    break;
            }

        } else if (item.type == 7) {
            ButtonHolder vb = (ButtonHolder) holder;

            vb.actionButton.setText((CharSequence) params.get(item.key));
            vb.actionButton.setTag(item.key);

        } else if (item.type == 1) {
            ActionHolder vh = (ActionHolder) holder;

            vh.titleView.setText((CharSequence) params.get(item.key));
            vh.moreButton.setTag(item.key);
            vh.applyTheme(m_context, item.style);

            switch (item.key) {
                case "g_enable_record_cell":
                    // A json without Enable shows the switch as off.
                    boolean selected = l_2.n0(recordModel.json, "Enable", false);

                    vh.moreButton.setSelected(selected);
                    break;
            }
        }
    }

    @Override
    public final void onEvent(String eventName, String uid, JSONObject data) {
        // The listener slot is shared, so only events for this screen's device are handled.
        if (uid.equals(deviceInfo.deviceId) == false)
            return;

        if (eventName.equals("RecordScheduleV2")) {
            try {
                // A reply without xml or capacity leaves the model as it was; the dialog still
                // closes and the list is redrawn either way.
                recordModel.load(data.getString("xml"), data.getJSONObject("capacity"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            mDialog.dismiss();
            buildItemList();

        } else if (eventName.equals("ResponseStatus")) {
            try {
                JSONObject json = data.getJSONObject("capacity");
                String requestURL= json.getString("requestURL");
                String statusCode = json.getString("statusCode");

                // Matches the PUT sent by submitSettings, e.g. /Record/1/RecordScheduleV2, and
                // treats a status code of 0 as success.
                if (requestURL.startsWith("/Record/") && requestURL.endsWith("/RecordScheduleV2")) {
                    mDialog.dismiss();
                    if (statusCode.equals("0"))
                        showMessage(m_context, R.string.g_submit_success);
                    else
                        showMessage(m_context, R.string.g_submit_failure);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        applayCustomActionBar(getString(R.string.g_record_info_title));
        translucentStatusBar();

        // Created before the list is built, since buildItemList and bindViewHolder read its json.
        recordModel = new StreamConfig(m_context);

        setupSubviews();
        buildItemList();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Claimed on every start so device events reach onEvent; willReturnBack gives the slot up.
        DeviceManager.instance.listener = this;

        // Only the first start shows the loading dialog and sends the query; dismissing that
        // dialog leaves the screen through willReturnBack.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public void onDismiss() {
                    willReturnBack();
                }
            });

            // For channelId 1 this sends GET /Record/1/RecordScheduleV2; the answer arrives as a
            // RecordScheduleV2 event.
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId,
                    String.format(Locale.ENGLISH, "GET /Record/%d/RecordScheduleV2", channelId), "");
        }
    }

    @Override
    public final void setupSubviews() {
        ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The header is pushed down by the status bar height because translucentStatusBar lets
        // content draw beneath it.
        layoutParams.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((View) binding.headerLayout).setLayoutParams(layoutParams);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;

        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                SettingItem item = items.get(index);
                if (item != null)
                    switch (item.key) {
                        case "g_record_type_cell":
                            List<String> typeParams = Arrays.asList(
                                    getString(R.string.g_timer_record),
                                    getString(R.string.g_event_record));

                            // Preselects the first option for SequenceRecord and the second for
                            // any other type, the same rule bindViewHolder uses for the subtitle.
                            String selectedTypeText = typeParams.get(l_2.f0(recordModel.json, "RecordType").equals("SequenceRecord") ? 0 : 1);

                            new ListDialog(m_context, typeParams, selectedTypeText, new RecordTypeCallback(Gran_RecordInfoV2Activity.this));
                            break;

                        case "g_video_quality_cell":
                            List<String> streamParams = Arrays.asList(
                                    getString(R.string.g_main_stream),
                                    getString(R.string.g_sub_stream));

                            String selectedStreamText = recordModel.getStreamName();

                            // The current stream name is preselected, and the choice is handed to
                            // QualityCallback together with the option list.
                            new ListDialog(m_context, streamParams, selectedStreamText, new QualityCallback(Gran_RecordInfoV2Activity.this, streamParams));
                            break;


                        case "g_record_schedule_cell":
                            String timeBlock = recordModel.getTimeBlock();
                            String[] block = timeBlock.split("-");
                            // Stays 3 when the block is none of the three preset strings below,
                            // e.g. 09:30-17:00.
                            int timeMode = 3;

                            Bundle bundle = new Bundle();
                            if (timeBlock.equals("00:00-24:00")) // All day
                                timeMode = 0;
                            else if (timeBlock.equals("08:00-20:00"))
                                timeMode = 1;
                            else if (timeBlock.equals("20:00-08:00"))
                                timeMode = 2;
                            // The time screen is told this schedule holds a single range with no
                            // week days.
                            bundle.putInt("timeMode", timeMode);
                            bundle.putBoolean("supportMultiTimer", false);
                            bundle.putBoolean("supportWeek", false);

                            // For 09:30-17:00 the split gives StartTime 09:30 and EndTime 17:00.
                            String StartTime = block[0];
                            String EndTime = block[1];
                            HashMap<String, String> taskTimeInfo = new HashMap<>();
                            taskTimeInfo.put("StartTime", StartTime);
                            taskTimeInfo.put("EndTime", EndTime);
                            List<Map<String, String>> items = Arrays.asList(taskTimeInfo);
                            // The range goes through the static timeEntries field rather than the
                            // bundle, and the result returns with request code 110.
                            Gran_DetectTimeActivity.timeEntries = items;
                            AppUtil.startActivityForResult(Gran_RecordInfoV2Activity.this, Gran_DetectTimeActivity.class, bundle, 110);
                            // A DetectTimeCallback bound to this activity is placed in the static
                            // modeListener of the time screen.
                            Gran_DetectTimeActivity.modeListener = new DetectTimeCallback(Gran_RecordInfoV2Activity.this);

                            break;
                    }
            }
        });

        // bindViewHolder looks titles up by item key, so each key used in buildItemList needs an
        // entry here.
        params.put("g_video_quality_cell", getString(R.string.g_record_info_video_quality_cell));
        params.put("g_enable_record_cell", getString(R.string.g_record_info_enable_record_cell));
        params.put("g_record_type_cell", getString(R.string.g_record_info_record_type_cell));
        params.put("g_record_schedule_cell", getString(R.string.g_record_info_record_schedule_cell));
        params.put("g_save_cell", getString(R.string.g_save));

        buildItemList();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void willReturnBack() {
        // Released before the base handling so no further device events reach this activity.
        DeviceManager.instance.listener = null;

        super.willReturnBack();
    }

    public final void buildItemList()
    {
        // Locked on items so other code that synchronizes on the same list never sees it half
        // filled.
        synchronized (items) {
            items.clear();

            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(1, "g_enable_record_cell", 3004));
            items.add(new SettingItem(17, "g_general_split_cell", false));

            List<SettingItem> fields = new ArrayList<>();
            // With recording off, fields stays empty, the loop below adds nothing, and the list
            // holds only the switch and Save.
            if (l_2.n0(recordModel.json, "Enable", false)) {
                fields.add(new SettingItem(34, "g_record_type_cell", 3002));
                fields.add(new SettingItem(34, "g_video_quality_cell", 3002));
                fields.add(new SettingItem(34, "g_record_schedule_cell", 3002));
            }

            // Cell background by position: 3004 single, 3002 first, 3003 last, 3001 middle
            for (int index = 0; index < fields.size(); ++index) {
                SettingItem item = fields.get(index);
                // With all three fields the styles come out 3002 for type, 3001 for quality and
                // 3003 for schedule.
                if (index == 0 && index == fields.size() - 1)
                    item.style = 3004;
                else if (index == 0)
                    item.style = 3002;
                else if (index == fields.size() - 1)
                    item.style = 3003;
                else
                    item.style = 3001;

                items.add(item);
            }

            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(7, "g_save_cell", 3004));

            adapter.setItems(items);
        }
    }

    private void submitSettings() {
        // Works on a copy of the XML last received from the device, so only the tags replaced
        // below change and the rest goes back as received.
        StringBuffer xml = new StringBuffer(recordModel.xml);
        try {
            // ChannelID is always taken from this screen's channelId, whatever the received XML
            // held.
            xml = recordModel.replaceTag(xml, "ChannelID", "<ChannelID>" + channelId + "</ChannelID>");
            // A key that the device did not send is skipped; the other tags still take their values.
            for (String tag : new String[]{"Enable", "RecordType", "StreamType", "TimeBlock_0"}) {
                if (recordModel.json.has(tag)) {
                    // Each value is written as a whole element, e.g. Enable true becomes
                    // <Enable>true</Enable>.
                    xml = recordModel.replaceTag(xml, tag, "<" + tag + ">" + recordModel.json.get(tag) + "</" + tag + ">");
                }
            }

        } catch (JSONException e) {
            // A failed read stops the save before anything is sent, closing the dialog and
            // reporting failure.
            e.printStackTrace();
            mDialog.dismiss();
            showMessage(m_context, R.string.g_submit_failure);
            return;
        }

        String url = String.format(Locale.ENGLISH, "PUT /Record/%d/RecordScheduleV2", channelId);
        // The blank line made by the two CRLF pairs separates the request line from the XML body,
        // as in an HTTP message.
        url += "\r\n\r\n" + xml.toString();

        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, url, "");
    }
}
