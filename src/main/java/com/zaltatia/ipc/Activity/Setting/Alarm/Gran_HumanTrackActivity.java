/*
 * Lets the user turn a camera's auto-tracking on or off and set its starting preset and stay time,
 * then saves these to the device. On first start it sends GET commands for stay time, watch-care
 * preset and people detection, and keeps a loading dialog up until a PeopleDetect or
 * PeopleDetectV1 event arrives through onEvent, which then rebuilds the list. buildItems turns
 * trackSettings and peopleDetectData into SettingItem rows, and createViewHolder and
 * bindViewHolder draw those rows by type. Row taps open dialogs whose listeners get this activity,
 * and the save button sends up to three PUT commands to the device. Whether a device supports
 * human sensitivity selects the V1 resource for both reading and writing.
 */
package com.zaltatia.ipc.Activity.Setting.Alarm;

import app.config.MotionDetectConfig2;
import app.config.PresetConfig;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.Chapter;
import app.alarm.listener.CalibrationClickListener;
import app.alarm.listener.HumanTrackListener;
import app.alarm.listener.StayTimeListener;
import app.dialog.DismissOnClickListener;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.dialog.PresetConfirmListener;
import app.dialog.SensorPresetDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import android.content.Context;
import android.os.Bundle;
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

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.v0_2;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.PTZ.Gran_SensorPresetItemView;

import settings.SettingItem;
import settings.SettingsAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能追踪
 * This activity is used to configure the auto-tracking feature.
 */
public class Gran_HumanTrackActivity extends DeviceSettingsBaseActivity implements
        SettingsAdapter.SettingsAdapterListener,
        DeviceManager.ResultListener {

    /**
     * data bindings
     */
    public ListLayoutBinding binding;

    /**
     * data variables
     */
    public int timeoutCounter;
    /**
     * Holds the same object as deviceInfo.recordSettings, so changes made here, such as the Track
     * flag, are visible through deviceInfo too. Its isTrack() decides whether the position and
     * stay-time rows appear, and its toXml() is the body of the people-detect PUT.
     */
    public MotionDetectConfig2 trackSettings;
    /**
     * Holds the same object as deviceInfo.motionSettings. Its presetData and config being non-null
     * controls which rows are built and which PUTs the save button sends.
     */
    public PresetConfig peopleDetectData;

    /**
     * life cycles
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setContentView must run after the binding is inflated, because setupSubviews reads
        // binding.headerLayout and binding.listView.
        super.onCreate(savedInstanceState);

        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        applayCustomActionBar(getString(R.string.detect_auto_track));
        translucentStatusBar();

        // Both data fields must be set before setupSubviews, since setupSubviews ends by calling
        // buildItems, which reads trackSettings and peopleDetectData.
        DeviceInfo info = deviceInfo;
        trackSettings = info.recordSettings;
        peopleDetectData = info.motionSettings;
        setupSubviews();
        buildItems();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The listener is set again on every start, but the loading dialog and the GET commands
        // run only on the first start.
        DeviceManager.instance.listener = this;

        if(mIsFirstAppear) {
            mIsFirstAppear = false;
            // If the loading dialog is dismissed through its callback, the activity leaves through
            // willReturnBack, which also unregisters it as the device listener.
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback(){
                @Override
                public final void onDismiss() {
                    Gran_HumanTrackActivity.this.willReturnBack();
                }
            });

            // Stay time and preset are read first; the people-detect read comes last, and only its
            // event (PeopleDetect or PeopleDetectV1) closes the loading dialog in onEvent.
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /Pictures/1/PeopleDetectStayTime", "");
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /PTZ/1/WatchCarePreset", "");
            // The same supportsHumanSensitivity check picks PeopleDetectV1 or PeopleDetect on
            // save, so the settings are written back to the resource they were read from.
            if(deviceInfo.supportsHumanSensitivity()){
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /Pictures/1/PeopleDetectV1 HTTP/1.1", "");
            } else {
                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /Pictures/1/PeopleDetect HTTP/1.1", "");
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void willReturnBack() {
        // Clearing the listener before super.willReturnBack stops further device results from
        // reaching this activity as it closes.
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    /**
     * UI/UX implementation
     */
    @Override
    public final void setupSubviews() {

        // The header's top margin is the status bar offset, which keeps the header below the
        // status bar that translucentStatusBar made transparent.
        ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(lp);

        // The adapter must exist before buildItems runs at the end of this method, because
        // buildItems passes the list to adapter.setItems.
        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are looked up by position in items, the same list buildItems fills, so
                // positions match what the adapter shows.
                SettingItem item = (SettingItem) items.get(position);
                if(item != null){
                    switch (item.key){
                        case "g_position_cell":{
                            Context context = m_context;
                            // The builder starts from the current preset from
                            // peopleDetectData.getPreset(), and the HumanTrackListener it is given
                            // has a reference back to this activity.
                            SensorPresetDialog.PresetItemGroup builder = new SensorPresetDialog.PresetItemGroup(context, deviceInfo,
                                    peopleDetectData.getPreset(), new HumanTrackListener(Gran_HumanTrackActivity.this));
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            SensorPresetDialog dialog = new SensorPresetDialog(builder.context);
                            View contentView = inflater.inflate(2131492970, null);
                            int margin = (int) builder.context.getResources().getDimension(2131099873);
                            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMarginEnd(margin);
                            layoutParams.setMarginStart(margin);
                            dialog.setContentView(contentView, layoutParams);

                            // six selectable preset slots, numbered from 1
                            Chapter presetData = new Chapter(builder.store, 0);
                            // All six item views share one Chapter made from builder.store and are
                            // told their own slot number from 1 to 6, so each one reads its slot
                            // from the same data.
                            builder.preset1 = (Gran_SensorPresetItemView) contentView.findViewById(2131296607);
                            builder.preset1.bind(presetData, 1);
                            builder.preset1.setSelectMode(true);
                            builder.preset1.setInterface(builder);
                            builder.preset2 = (Gran_SensorPresetItemView) contentView.findViewById(2131296608);
                            builder.preset2.bind(presetData, 2);
                            builder.preset2.setSelectMode(true);
                            builder.preset2.setInterface(builder);
                            builder.preset3 = (Gran_SensorPresetItemView) contentView.findViewById(2131296609);
                            builder.preset3.bind(presetData, 3);
                            builder.preset3.setSelectMode(true);
                            builder.preset3.setInterface(builder);
                            builder.preset4 = (Gran_SensorPresetItemView) contentView.findViewById(2131296610);
                            builder.preset4.bind(presetData, 4);
                            builder.preset4.setSelectMode(true);
                            builder.preset4.setInterface(builder);
                            builder.preset5 = (Gran_SensorPresetItemView) contentView.findViewById(2131296611);
                            builder.preset5.bind(presetData, 5);
                            builder.preset5.setSelectMode(true);
                            builder.preset5.setInterface(builder);
                            builder.preset6 = (Gran_SensorPresetItemView) contentView.findViewById(2131296612);
                            builder.preset6.bind(presetData, 6);
                            builder.preset6.setSelectMode(true);
                            builder.preset6.setInterface(builder);
                            // onSelect runs only after all six preset fields of the builder are
                            // assigned, and is passed the builder's current selectedPosition.
                            builder.onSelect(builder.selectedPosition);

                            // One button dismisses the dialog; the other hands the builder and
                            // dialog to PresetConfirmListener.
                            contentView.findViewById(2131296369).setOnClickListener(new DismissOnClickListener(dialog));
                            contentView.findViewById(2131296370).setOnClickListener(new PresetConfirmListener(builder, dialog));
                            // With both cancel options off, neither a touch outside nor the back
                            // key closes the dialog, so only its two buttons do.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            // The window is set to full width and content height, centred, before
                            // show().
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            window.setGravity(Gravity.CENTER);
                            window.setAttributes(attributes);
                            dialog.show();
                        }
                        break;
                        case "g_stay_time_cell":{
                            // The labels in presetLabels are both the choices and the source of
                            // the current choice, so the current value is always one of the list's
                            // own strings.
                            ArrayList<String> sensitivities = peopleDetectData.presetLabels;
                            // stay time is kept in seconds; the list holds whole minutes starting at 1
                            int stayTime = l_2.Z(peopleDetectData.config, "StayTime", 0);
                            // Values under 60 count as 60, then integer division turns seconds
                            // into a 1-based minute that is shifted to a 0-based index. For
                            // example 300 gives 5 and index 4, while 0 and 90 both give index 0.
                            String currentSensitivity = sensitivities.get((stayTime < 60 ? 60 : stayTime) / 60 - 1);
                            new ListDialog(m_context, sensitivities, currentSensitivity,
                                    new StayTimeListener(Gran_HumanTrackActivity.this));
                        }
                        break;
                        case "g_calibrate_cell":
                            // The calibrate row asks for confirmation first;
                            // CalibrationClickListener gets this activity for its callback.
                            AppUtil.showDialog(m_context,
                                    getString(2131821452),
                                    getString(2131821165),
                                    new CalibrationClickListener(Gran_HumanTrackActivity.this));
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // cell titles
        params.put("g_enable_cell", getString(R.string.detect_auto_track));
        // bindViewHolder looks up row titles in params by item key, so each key used in buildItems
        // needs an entry here.
        params.put("g_position_cell", getString(R.string.staring_point_position));
        params.put("g_stay_time_cell", getString(R.string.leaving_timeout));
        params.put("g_calibrate_cell", getString(R.string.calibrate_motion_tracking));
        params.put("g_save_cell", getString(R.string.save));

        // buildItems is also called by onCreate after this method, so the list is built twice on
        // creation.
        buildItems();
    }

    public final void buildItems(){
        // items is rebuilt while its lock is held, so a row lookup synchronized on the same list
        // doesn't see it half-filled.
        synchronized (items) {
            items.clear();
            items.add(new SettingItem(17, "g_general_split_cell", false));
            ArrayList<SettingItem> group = new ArrayList<>();
            group.add(new SettingItem(1, "g_enable_cell", 3002));
            // The position and stay-time rows are shown only while tracking is on, and each only
            // when its data has arrived (presetData or config non-null).
            if(trackSettings.isTrack()){
                if(peopleDetectData.presetData != null){
                    group.add(new SettingItem(34, "g_position_cell", true));
                }
                if(peopleDetectData.config != null){
                    group.add(new SettingItem(34, "g_stay_time_cell", true));
                }
            }

            // theme by position in the group: single, top, bottom or middle cell
            for(int i = 0; i < group.size(); i++){
                SettingItem item = group.get(i);
                // Style depends on where a row sits in the group. With three rows they get 3002,
                // 3001 and 3003; with tracking off the group holds only the enable row, which gets
                // 3004.
                if(i == 0 && i == group.size() - 1){
                    item.style = 3004;
                } else if(i == 0){
                    item.style = 3002;
                } else if(i == group.size() - 1){
                    item.style = 3003;
                } else{
                    item.style = 3001;
                }

                items.add(item);
            }

            // The calibrate and save rows are added after the group whether tracking is on or off.
            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(34, "g_calibrate_cell", 3004));
            items.add(new SettingItem(7, "g_save_cell", 3004));
            adapter.setItems(items);
        }
    }

    @Override
    public final void timerAction(){
        // The counter is increased before the check, so the countdown ends at the 30th call. The
        // first call shows 29 seconds left and the 29th shows 1.
        if(++timeoutCounter < 30){
            int timeout = 30 - timeoutCounter;
            String message = String.format(Locale.ENGLISH, "%s(%d%s)", getString(R.string.camera_ready_wait), timeout,
                    getString(R.string.sec));
            mDialog.messageView.setText(message);
        }
        else{
            // Once 30 calls have passed without the dialog being dismissed, the timer stops, the
            // dialog closes and the device is reported offline.
            stopTimer();
            mDialog.dismiss();
            showMessage(m_context, R.string.test_device_offline);
        }
    }

    /**
     *
     * @param position item在列表中的位置
     */
    @Override
    public final Object createViewHolder(int position, View view) {
        // One holder class per row type: 34 selectable, 7 button, 1 action. Any other type, such
        // as the split rows of type 17, gets null, which bindViewHolder skips.
        SettingItem item = (SettingItem) items.get(position);
        // Selectable rows are given the fixed cell height and have no icon.
        if(item.type == 34){
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(R.dimen.cell_height));
            view.setLayoutParams(layoutParams);
            SelectableHolder holder = new SelectableHolder(m_context, view, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;

        } else if(item.type == 7){
            ButtonHolder holder = new ButtonHolder(view);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The tag is set in bindViewHolder to the row's key, so only a bound save row
                    // reaches the save branch.
                    String tag = (String)v.getTag();
                    switch (tag){
                        case "g_save_cell":{
                            // The message dialog is closed in onEvent when the response for the
                            // people-detect PUT arrives.
                            mDialog.showMessage(m_context, null);

                            // The stay-time PUT is sent only if config was loaded; its value goes
                            // into the XML as config holds it.
                            if(peopleDetectData.config != null) {
                                String timeXml;
                                try {
                                    // If reading StayTime fails, the body becomes empty and the
                                    // command is still sent.
                                    timeXml = "<PeopleDetectStayTime Version=\"1.0\"><StayTime>" + peopleDetectData.config.get("StayTime")
                                            + "</StayTime></PeopleDetectStayTime>";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    timeXml = "";
                                }
                                String request = v0_2.b("PUT /Pictures/1/PeopleDetectStayTime\r\n\r\n", timeXml);
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, request, "");
                            }

                            // The preset PUT follows the same pattern, with the Preset value from
                            // presetData.
                            if(peopleDetectData.presetData != null) {
                                String positionXml;
                                try {
                                    positionXml = "<WatchCarePreset Version=\"1.0\"><Preset>" + peopleDetectData.presetData.get("Preset")
                                            + "</Preset></WatchCarePreset>";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    positionXml = "";
                                }
                                String request = v0_2.b("PUT /PTZ/1/WatchCarePreset\r\n\r\n", positionXml);
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, request, "");
                            }

                            // The people-detect PUT is always sent, even when neither of the other
                            // two was.
                            String trackXml = trackSettings.toXml();
                            if(deviceInfo.supportsHumanSensitivity()){
                                String request = v0_2.b("PUT /Pictures/1/PeopleDetectV1\r\n\r\n", trackXml);
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, request, "");
                            } else {
                                String request = v0_2.b("PUT /Pictures/1/PeopleDetect\r\n\r\n", trackXml);
                                DevicesManage.getInstance().cmd902(deviceInfo.deviceId, request, "");
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            });

            return holder;

        } else if(item.type == 1){
            // Action rows hold the enable switch.
            ActionHolder holder = new ActionHolder(m_context, view, item.style);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The new state is the opposite of the button's current selected state. The
                    // button itself is not changed here; bindViewHolder sets it from
                    // trackSettings.isTrack().
                    boolean isSelected = !v.isSelected();
                    String tag = (String) v.getTag();
                    switch (tag) {
                        case "g_enable_cell":
                            String value = isSelected ? "true" : "false";
                            // The string is written into trackSettings.json under Track, which is
                            // what the saved XML and isTrack() rely on.
                            l_2.D0(trackSettings.json, "Track", value);
                            break;
                        default:
                            break;
                    }
                    // Rebuilding after the toggle adds or removes the position and stay-time rows
                    // to match the new Track value.
                    buildItems();
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object holder) {
        // Type 17 rows have no holder, so they stop here.
        if(holder == null){
            return;
        }
        SettingItem item = (SettingItem)items.get(position);
        if(item == null){
            return;
        }

        if(item.type == 34){
            SelectableHolder selectedHolder = (SelectableHolder)holder;
            selectedHolder.subtitleView.setVisibility(View.VISIBLE);
            // The subtitle is cleared before the key switch, so a key with no case of its own
            // shows an empty subtitle.
            selectedHolder.subtitleView.setText("");
            selectedHolder.titleView.setText((CharSequence)params.get(item.key));
            selectedHolder.applyTheme(m_context, item.style);

            switch (item.key) {
                case "g_position_cell":{
                    // A negative preset leaves the subtitle empty. Otherwise the stored index is
                    // shown plus one, so preset 0 is shown as position 1, in line with the
                    // dialog's slot numbers.
                    if(peopleDetectData.getPreset() < 0){
                        selectedHolder.subtitleView.setText("");
                    } else{
                        String desc = getString(R.string.remembered_position);
                        String subtitle = String.format(Locale.ENGLISH, "%s %d", desc, peopleDetectData.getPreset() + 1);
                        selectedHolder.subtitleView.setText(subtitle);
                    }
                }
                break;
                case "g_stay_time_cell":{
                    // seconds shown as whole minutes, at least one
                    int stayTime = l_2.Z(peopleDetectData.config, "StayTime", 0);
                    String unit = getString(R.string.min);
                    String subtitle = String.format(Locale.ENGLISH, "%d %s", (stayTime < 60 ? 60 : stayTime) / 60, unit);
                    selectedHolder.subtitleView.setText(subtitle);
                }
                    break;
                default:
                    break;
            }
        } else if(item.type == 7){
            // The tag set here is what the save button's click handler switches on.
            ButtonHolder buttonHolder = (ButtonHolder)holder;
            buttonHolder.actionButton.setText((CharSequence)params.get(item.key));
            buttonHolder.actionButton.setTag(item.key);
        } else if(item.type == 1){
            ActionHolder actionHolder = (ActionHolder)holder;
            actionHolder.titleView.setText((CharSequence)params.get(item.key));
            actionHolder.moreButton.setTag(item.key);
            actionHolder.applyTheme(m_context, item.style);
            switch ((String) item.key) {
                case "g_enable_cell":
                    // The switch's selected state comes from trackSettings each time the row is
                    // bound.
                    actionHolder.moreButton.setSelected(trackSettings.isTrack());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * IP camera configuration management
     */
    @Override
    public final void onEvent(String type, String deviceId, JSONObject event) {
        // Results for other devices are ignored, since the manager's listener is this one
        // activity.
        if(!deviceId.equals(deviceInfo.deviceId)){
            return;
        }

        // A people-detect read result ends the first-start loading and rebuilds the rows from the
        // data now in the settings objects.
        if(type.equals("PeopleDetect") || type.equals("PeopleDetectV1")){
            mDialog.dismiss();
            buildItems();
        } else if(type.equals("ResponseStatus")){
            try {
                // A missing capacity, requestURL or statusCode throws JSONException, and the event
                // is then only logged.
                JSONObject capacity = event.getJSONObject("capacity");
                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");
                // Only responses for the people-detect resource close the dialog and show a
                // result, so the stay-time and preset PUTs give no message of their own.
                if(requestURL.startsWith("/Pictures/") &&
                        (requestURL.endsWith("/PeopleDetect") ||
                                requestURL.endsWith("/PeopleDetectV1"))){
                    mDialog.dismiss();
                    // Only the status code "0" counts as success; any other code shows the failure
                    // message.
                    if(statusCode.equals("0")){
                        // succeed
                        showMessage(m_context, R.string.person_check_success);
                    } else{
                        // failed
                        showMessage(m_context, R.string.person_check_fail);
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
