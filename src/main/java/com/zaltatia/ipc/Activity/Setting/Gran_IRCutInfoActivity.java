/*
 * Shows and edits the IR-cut and night-vision settings of one device channel as a list of rows.
 * onCreate builds the list and its adapter. On the first onStart, the screen shows a loading
 * dialog and sends GET requests through DevicesManage.cmd902. Replies come back through onEvent,
 * which either loads the image options or dismisses the loading dialog and rebuilds the rows.
 * refreshCells picks rows from the mode stored in settings, bindViewHolder copies stored values
 * into each row, and the listeners made in createViewHolder write user edits straight into
 * settings.json or modeOptions. The save button sends both configs back as PUT requests with XML
 * bodies, and the ResponseStatus reply reports the result.
 */
package com.zaltatia.ipc.Activity.Setting;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.v0_2;

import com.welteren.gcd10000.core.global.DevicesManage;

import settings.SettingItem;
import settings.SettingsAdapter;
import app.clock.ImageConfig;
import app.clock.ModeConfig;
import app.solver.ListLayoutBinding;
import app.device.DeviceManager;
import app.settings.callbacks.ColorTimeInputListener;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.settings.callbacks.ImageModeListener;
import app.settings.callbacks.IrCutClickListener;
import app.settings.callbacks.IrCutTimeListener2;
import app.settings.callbacks.IrCutListListener;
import app.settings.callbacks.IrCutModeListener;
import app.settings.callbacks.IrCutTimeListener;
import app.settings.callbacks.IrCutWorkModeListener;
import app.settings.callbacks.SensitivityListener;
import app.settings.callbacks.WhiteLightModeListener;
import app.dialog.InputDialog;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.ProgressHolder;
import app.holder.SelectableHolder;
import util.StringBuilders;
import app.datetime.DateTimePickerDialogs;
import app.datetime.DateTimeValue;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's listener for building and binding rows, and as the DeviceManager result
 * listener that receives device replies in onEvent.
 */
public class Gran_IRCutInfoActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {
    public ListLayoutBinding binding;
    /**
     * Shared IR-cut config that refreshCells, bindViewHolder and every row listener read or edit.
     * Its loaded flag gates which rows appear and whether values are bound.
     */
    public ModeConfig settings;
    /**
     * Image options built in onCreate, filled from the Basic reply in onEvent and turned into XML
     * by buildXml when saving. The frequency strength row reads and writes this object rather than
     * settings.
     */
    public ImageConfig modeOptions;
    // Set while a cell is being bound so seek bar callbacks do not write back into the config.
    public boolean updating = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRootLayout());
        applayCustomActionBar(getString(2131821182));
        translucentStatusBar();
        // This is the same object as deviceInfo.alarmModeStore, so every edit on this screen changes
        // that config directly.
        this.settings = this.deviceInfo.alarmModeStore;
        this.modeOptions = new ImageConfig(this.m_context, 1);
        // setupSubviews has to run before refreshCells, because refreshCells hands the items to
        // this.adapter and setupSubviews is what creates that adapter.
        setupSubviews();
        refreshCells();
    }

    @Override
    public final void setupSubviews() {
        // Both -1 values are MATCH_PARENT. The top margin moves the header down by the offset that
        // StatusBarUtil reports.
        ViewGroup.MarginLayoutParams marginLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        marginLayoutParams.setMargins(0, StatusBarUtil.getTopOffset(this.m_context, 0), 0, 0);
        LinearLayout headView = (LinearLayout) this.binding.headerLayout;
        headView.setLayoutParams(marginLayoutParams);
        this.adapter = new SettingsAdapter(this.m_context);
        // Registers this activity as the adapter's listener, so the overridden createViewHolder
        // and bindViewHolder serve as its callbacks.
        this.adapter.listener = this;
        ((ListView) this.binding.listView).setAdapter(this.adapter);
        ((ListView) this.binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int n, long l) {
                // Looks up the clicked row by its list position. A null entry ends the click
                // without doing anything.
                SettingItem item = (SettingItem) Gran_IRCutInfoActivity.this.items.get(n);
                if (item == null) {
                    return;
                }
                String string = item.key;
                // Each case opens a picker seeded with the current value and hands it a listener
                // that takes this activity. Keys with no case, such as the seek bar and toggle
                // rows, do nothing on a row click.
                switch (string) {
                    default: {
                        break;
                    }
                    case "g_ircut_start_time_cell": {
                        // The stored time must be in HH:MM:SS form, since the substrings are taken
                        // at 0-2, 3-5 and 6-8. For example, "18:30:00" opens the picker at 18, 30
                        // and 0. A shorter string makes substring throw.
                        String time = Gran_IRCutInfoActivity.this.settings.getStartTime();
                        DateTimePickerDialogs.createTimePickerDialog(Gran_IRCutInfoActivity.this.m_context, new DateTimeValue(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3, 5)), Integer.parseInt(time.substring(6, 8))), new IrCutTimeListener(Gran_IRCutInfoActivity.this));
                        break;
                    }
                    case "g_work_mode_cell": {
                        ArrayList<String> labels = Gran_IRCutInfoActivity.this.settings.switchLabels;
                        // The picker only opens when there is more than one choice. With zero or
                        // one label, the click does nothing.
                        if (labels.size() <= 1) break;
                        // Preselects the label at index getWhiteWorkMode, so that value must be a
                        // valid index into switchLabels.
                        new ListDialog(Gran_IRCutInfoActivity.this.m_context, labels, labels.get(Gran_IRCutInfoActivity.this.settings.getWhiteWorkMode()), new WhiteLightModeListener(Gran_IRCutInfoActivity.this));
                        break;
                    }
                    case "g_control_mode_cell": {
                        List<String> options = Gran_IRCutInfoActivity.this.settings.getModeOptions();
                        if (options.size() <= 1) break;
                        // The preselected option is the entry at index getWorkMode of the list
                        // returned by getModeOptions.
                        new ListDialog(Gran_IRCutInfoActivity.this.m_context, options, options.get(Gran_IRCutInfoActivity.this.settings.getWorkMode()), new IrCutWorkModeListener(Gran_IRCutInfoActivity.this));
                        break;
                    }
                    case "g_night_mode_cell": {
                        List<String> modes = Gran_IRCutInfoActivity.this.settings.getModeDisplayNames();
                        if (((ArrayList) modes).size() <= 1) break;
                        // The same modes list that fills the dialog is passed to
                        // IrCutListListener. The preselected text comes from getModeDisplayName,
                        // not from an index.
                        new ListDialog(Gran_IRCutInfoActivity.this.m_context, modes, Gran_IRCutInfoActivity.this.settings.getModeDisplayName(), new IrCutListListener(Gran_IRCutInfoActivity.this, modes));
                        break;
                    }
                    case "g_ircut_mode_cell": {
                        ArrayList<String> labels = Gran_IRCutInfoActivity.this.settings.labels;
                        if (labels.size() <= 1) break;
                        // Preselects the entry of settings.labels at getModeIndex, which is the
                        // same index that refreshCells uses to choose the time or sensitivity
                        // rows.
                        new ListDialog(Gran_IRCutInfoActivity.this.m_context, labels, labels.get(Gran_IRCutInfoActivity.this.settings.getModeIndex()), new IrCutModeListener(Gran_IRCutInfoActivity.this));
                        break;
                    }
                    case "g_ircut_end_time_cell": {
                        String time = Gran_IRCutInfoActivity.this.settings.getEndTime();
                        DateTimePickerDialogs.createTimePickerDialog(Gran_IRCutInfoActivity.this.m_context, new DateTimeValue(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3, 5)), Integer.parseInt(time.substring(6, 8))), new IrCutTimeListener2(Gran_IRCutInfoActivity.this));
                        break;
                    }
                    case "g_smart_sensitivity_cell": {
                        ArrayList<String> labels = Gran_IRCutInfoActivity.this.settings.workModeLabels;
                        if (labels.size() <= 1) break;
                        int n2 = 0;
                        // levels and workModeLabels are used as parallel lists by index. This
                        // finds the level whose integer value equals the stored sensitivity. For
                        // example, levels "1","3","5" with sensitivity 3 give n2 = 1 and preselect
                        // labels.get(1). If no level matches, n2 stays 0 and the first label is
                        // preselected.
                        for (int i = 0; i < Gran_IRCutInfoActivity.this.settings.levels.size(); ++i) {
                            if (Integer.parseInt(Gran_IRCutInfoActivity.this.settings.levels.get(i)) == Gran_IRCutInfoActivity.this.settings.getSensitivity()) {
                                n2 = i;
                                break;
                            }
                        }
                        new ListDialog(Gran_IRCutInfoActivity.this.m_context, labels, labels.get(n2), new SensitivityListener(Gran_IRCutInfoActivity.this));
                        break;
                    }
                    case "g_smart_delay_cell": {
                        InputDialog.Builder builder = new InputDialog.Builder(Gran_IRCutInfoActivity.this.m_context);
                        String title = (String) Gran_IRCutInfoActivity.this.params.get("g_smart_delay_cell");
                        StringBuilder stringBuilder = new StringBuilder();
                        int n3 = 0;
                        try {
                            // Reads the stored ColorLastTime. If the key is missing, the exception
                            // is printed and n3 stays 0.
                            n3 = Gran_IRCutInfoActivity.this.settings.json.getInt("ColorLastTime");
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                        // Opens the input dialog seeded from n3 through v0_2.c, with
                        // ColorTimeInputListener receiving whatever the user enters.
                        builder.show(v0_2.c(stringBuilder, n3, ""), "", new ColorTimeInputListener(Gran_IRCutInfoActivity.this)).show();
                        break;
                    }
                    case "g_image_mode_cell": {
                        ArrayList<String> names = new ArrayList<>();
                        // Choices are the values of the imageModeNames map, in the map's iteration
                        // order. The same list goes to ImageModeListener so it can match a picked
                        // position.
                        names.addAll(Gran_IRCutInfoActivity.this.settings.imageModeNames.values());
                        if (names.size() <= 1) break;
                        new ListDialog(Gran_IRCutInfoActivity.this.m_context, names, Gran_IRCutInfoActivity.this.settings.getImageModeName(), new ImageModeListener(Gran_IRCutInfoActivity.this, names));
                        break;
                    }
                    case "g_frequency_strength_cell": {
                        // When getPowerLineFrequencyStrength returns 2, a dialog using
                        // IrCutClickListener is shown instead of the list. Any other value opens
                        // the strength list directly through showModeDialog.
                        if (Gran_IRCutInfoActivity.this.modeOptions.getPowerLineFrequencyStrength() == 2) {
                            AppUtil.showDialog(Gran_IRCutInfoActivity.this.m_context, Gran_IRCutInfoActivity.this.getString(2131821452), Gran_IRCutInfoActivity.this.getString(2131821180), new IrCutClickListener(Gran_IRCutInfoActivity.this));
                            break;
                        }
                        Gran_IRCutInfoActivity.this.showModeDialog();
                        break;
                    }
                }
            }
        });
        // Maps each row key to its title string. bindViewHolder uses these as row and button
        // titles, so every key added in refreshCells needs an entry here or its title is set from
        // null.
        this.params.put("g_night_mode_cell", this.getString(2131821205));
        this.params.put("g_image_mode_cell", this.getString(2131821192));
        this.params.put("g_ircut_mode_cell", this.getString(2131821199));
        this.params.put("g_ircut_sensitivity_cell", this.getString(2131821213));
        this.params.put("g_ircut_switch_time_cell", this.getString(2131821223));
        this.params.put("g_ircut_reverse_cell", this.getString(2131821212));
        this.params.put("g_ircut_light_cell", this.getString(2131821197));
        this.params.put("g_ircut_start_time_cell", this.getString(2131821222));
        this.params.put("g_ircut_end_time_cell", this.getString(2131821191));
        this.params.put("g_smart_sensitivity_cell", this.getString(2131821216));
        this.params.put("g_smart_delay_cell", this.getString(2131821214));
        this.params.put("g_variable_white_threshold_cell", this.getString(2131821224));
        this.params.put("g_open_light_threshold_cell", this.getString(2131821211));
        this.params.put("g_close_light_threshold_cell", this.getString(2131821184));
        this.params.put("g_control_mode_cell", this.getString(2131821185));
        this.params.put("g_light_bright_cell", this.getString(2131821198));
        this.params.put("g_infrared_bright_cell", this.getString(2131821196));
        this.params.put("g_work_mode_cell", this.getString(2131821188));
        this.params.put("g_save_cell", this.getString(2131821045));
        this.params.put("g_frequency_strength_cell", this.getString(2131821179));
        // Builds the rows right away, so the list shows its not-loaded layout until the
        // IrCutFilter reply arrives.
        this.refreshCells();
    }

    @Override
    public final void onStart() {
        int n;
        super.onStart();
        // Registers for device replies on every start, including returns from other screens.
        // willReturnBack clears the registration.
        DeviceManager.instance.listener = this;
        // The GET requests go out only on the first appearance. Clearing the flag stops later
        // onStart calls from reloading the data and overwriting unsaved edits.
        if (this.mIsFirstAppear) {
            this.mIsFirstAppear = false;
            // The loading dialog's dismiss callback leaves the screen through willReturnBack.
            this.mDialog.showLoading(this.m_context, null, true, new LoadingDialog.DismissCallback(){

                @Override
                public final void onDismiss() {
                    Gran_IRCutInfoActivity.this.willReturnBack();
                }
            });
            // Recorders get a per-channel capability path. For example, channel 2 gives "GET
            // /System/DeviceCap/2". Other devices get the plain path, plus a Basic image request
            // when supportsImageBasic holds.
            if (this.deviceInfo.isRecorder()) {
                DevicesManage.getInstance().cmd902(this.deviceInfo.deviceId, String.format(Locale.ENGLISH, "GET /System/DeviceCap/%d", this.channelId), "");
            } else {
                DevicesManage.getInstance().cmd902(this.deviceInfo.deviceId, "GET /System/DeviceCap", "");
                if (this.deviceInfo.supportsImageBasic()) {
                    n = this.channelId;
                    DevicesManage.getInstance().cmd902(this.deviceInfo.deviceId, String.format(Locale.ENGLISH, "GET /Images/%d/Basic", n), "");
                }
            }
            n = this.channelId;
            // The IrCutFilter request goes out on every first appearance. Its reply is the one
            // that dismisses the loading dialog and rebuilds the rows in onEvent.
            DevicesManage.getInstance().cmd902(this.deviceInfo.deviceId, String.format(Locale.ENGLISH, "GET /Images/%d/IrCutFilter", n), "");
        }
    }

    /**
     * Lists modeOptions.secondOptions and preselects the entry at the stored strength index. A
     * pick only stores the index and redraws the list; nothing reaches the device until save.
     */
    public final void showModeDialog() {
        final List<String> items = this.modeOptions.secondOptions;
        // The stored strength must be a valid index into secondOptions, or get throws before the
        // dialog opens.
        String item = items.get(this.modeOptions.getPowerLineFrequencyStrength());
        new ListDialog(this.m_context, items, item, new ListDialog.ItemSelectedCallback(){

            @Override
            public final void onItemSelected(int n) {
                Gran_IRCutInfoActivity.this.modeOptions.setPowerLineFrequencyStrength(n);
                Gran_IRCutInfoActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public final void willReturnBack() {
        // Unregisters before the base class leaves the screen, so later device replies no longer
        // reach this activity.
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    @Override
    public final void onEvent(String string, String string2, JSONObject jSONObject) {
        // Replies tagged with another device's id are ignored.
        if (!string2.equals(this.deviceInfo.deviceId)) {
            return;
        }
        // A Basic reply only reloads modeOptions from its xml and capacity fields and does not
        // rebuild the rows. An IrCutFilter reply, in either of the two spellings accepted here,
        // dismisses the loading dialog and rebuilds the rows from settings.
        if (!string.equals("Basic")) {
            if (string.equals("IrCutFilter") || string.equals("IrCutFillter")) {
                this.mDialog.dismiss();
                this.refreshCells();
            }
        } else {
            try {
                this.modeOptions.load(jSONObject.getString("xml"), jSONObject.getJSONObject("capacity"));
            }
            catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }
        // Checked on its own after the branches above. Only status replies whose requestURL
        // matches /Images/<n>/IrCutFilter, such as "/Images/1/IrCutFilter", close the dialog and
        // show a message. Status replies for the Basic PUT show nothing.
        if (string.equals("ResponseStatus")) {
            try {
                int n = 2131821046;
                jSONObject = jSONObject.getJSONObject("capacity");
                string = jSONObject.getString("requestURL");
                String statusCode = jSONObject.getString("statusCode");
                if (string.startsWith("/Images/") && string.endsWith("/IrCutFilter")) {
                    this.mDialog.dismiss();
                    // A statusCode of "0" selects the other message resource. Any other code keeps
                    // the first one.
                    if (statusCode.equals("0")) {
                        n = 2131821047;
                    }
                    this.showMessage(this.m_context, n);
                }
            }
            catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }
    }

    @Override
    public final void bindViewHolder(int n, Object object) {
        // Rows that got no holder from createViewHolder, such as the split rows, are skipped.
        if (object == null) {
            return;
        }
        SettingItem settingItem = (SettingItem) this.items.get(n);
        if (settingItem == null) {
            return;
        }
        // The item type picks the holder class to cast to, and it must match the type that
        // createViewHolder used when it built the holder for that row.
        if (settingItem.type == 34) {
            SelectableHolder selectableHolder = (SelectableHolder) object;
            // The subtitle is made visible (0) and cleared first, so a reused holder doesn't keep
            // the previous row's value when settings aren't loaded or the key has no case below.
            selectableHolder.subtitleView.setVisibility(0);
            selectableHolder.subtitleView.setText("");
            selectableHolder.titleView.setText((CharSequence) this.params.get(settingItem.key));
            selectableHolder.applyTheme(this.m_context, settingItem.style);
            // Subtitles are filled only once the config is loaded. Until then, only titles and
            // themes are set.
            if (this.settings.loaded) {
                switch (settingItem.key) {
                    default: {
                        break;
                    }
                    case "g_work_mode_cell": {
                        // Shows the label at the stored white work mode, the same lookup the click
                        // handler uses for preselection.
                        selectableHolder.subtitleView.setText((CharSequence) this.settings.switchLabels.get(this.settings.getWhiteWorkMode()));
                        break;
                    }
                    case "g_control_mode_cell": {
                        selectableHolder.subtitleView.setText((CharSequence) this.settings.getModeOptions().get(this.settings.getWorkMode()));
                        break;
                    }
                    case "g_ircut_start_time_cell": {
                        selectableHolder.subtitleView.setText(this.settings.getStartTime());
                        break;
                    }
                    case "g_night_mode_cell": {
                        selectableHolder.subtitleView.setText(this.settings.getModeDisplayName());
                        break;
                    }
                    case "g_ircut_mode_cell": {
                        selectableHolder.subtitleView.setText((CharSequence) this.settings.labels.get(this.settings.getModeIndex()));
                        break;
                    }
                    case "g_ircut_end_time_cell": {
                        selectableHolder.subtitleView.setText(this.settings.getEndTime());
                        break;
                    }
                    case "g_smart_sensitivity_cell": {
                        // Repeats the click handler's level-to-index search, so the subtitle and
                        // the preselected dialog label agree. A stored sensitivity that matches no
                        // level shows the first label.
                        ModeConfig irCutConfig = this.settings;
                        int index = 0;
                        for (int i = 0; i < irCutConfig.levels.size(); ++i) {
                            if (Integer.parseInt(irCutConfig.levels.get(i)) == irCutConfig.getSensitivity()) {
                                index = i;
                                break;
                            }
                        }
                        selectableHolder.subtitleView.setText((String) irCutConfig.workModeLabels.get(index));
                        break;
                    }
                    case "g_smart_delay_cell": {
                        StringBuilder stringBuilder = new StringBuilder();
                        int colorLastTime = 0;
                        try {
                            colorLastTime = this.settings.json.getInt("ColorLastTime");
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                        // Shows ColorLastTime as decimal text, or 0 when the key is missing.
                        selectableHolder.subtitleView.setText(stringBuilder.append(colorLastTime).append("").toString());
                        break;
                    }
                    case "g_frequency_strength_cell": {
                        ImageConfig imageConfig = this.modeOptions;
                        // Reads from modeOptions, so the subtitle follows showModeDialog's pick as
                        // soon as the adapter is notified.
                        selectableHolder.subtitleView.setText((CharSequence) imageConfig.secondOptions.get(imageConfig.getPowerLineFrequencyStrength()));
                        break;
                    }
                    case "g_image_mode_cell": {
                        selectableHolder.subtitleView.setText(this.settings.getImageModeName());
                        break;
                    }
                }
            }
        } else if (settingItem.type == 7) {
            ButtonHolder buttonHolder = (ButtonHolder) object;
            buttonHolder.actionButton.setText((CharSequence) this.params.get(settingItem.key));
            // The key is stored as the button's tag because a single click listener serves the
            // holder, and it reads the tag to decide what to do.
            buttonHolder.actionButton.setTag(settingItem.key);
        } else if (settingItem.type == 2) {
            ProgressHolder progressHolder = (ProgressHolder) object;
            progressHolder.titleView.setText((CharSequence) this.params.get(settingItem.key));
            // The tag routes later onProgressChanged values to the matching JSON key.
            progressHolder.seekBar.setTag(settingItem.key);
            progressHolder.applyTheme(this.m_context, settingItem.style);
            // Raised before setMin, setMax and setProgress, since those can fire
            // onProgressChanged. It is lowered on both exits: the not-loaded return and the end of
            // the switch.
            this.updating = true;
            if (settingItem.key.equals("g_ircut_switch_time_cell")) {
                // SeekBar.setMin exists only from API level 26. The switch time bar is 3 to 15
                // there, and on older systems only the maximum of 15 is set.
                if (Build.VERSION.SDK_INT >= 26) {
                    progressHolder.seekBar.setMin(3);
                }
                progressHolder.seekBar.setMax(15);
            } else {
                if (Build.VERSION.SDK_INT >= 26) {
                    progressHolder.seekBar.setMin(0);
                }
                progressHolder.seekBar.setMax(100);
            }
            // Without a loaded config, the bar keeps only its range and shows no stored value.
            if (!this.settings.loaded) {
                this.updating = false;
                return;
            }
            switch (settingItem.key) {
                default: {
                    break;
                }
                case "g_variable_white_threshold_cell": {
                    progressHolder.seekBar.setProgress(this.settings.getThreshold());
                    progressHolder.valueView.setText(StringBuilders.of("").append(this.settings.getThreshold()).toString());
                    break;
                }
                case "g_infrared_bright_cell": {
                    int progress;
                    try {
                        // The brightness is read once for the bar and once for the text. A missing
                        // key shows 0 in both.
                        progress = this.settings.json.getInt("VarInfraredBrightness");
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                        progress = 0;
                    }
                    progressHolder.seekBar.setProgress(progress);
                    StringBuilder stringBuilder = StringBuilders.of("");
                    int value;
                    try {
                        value = this.settings.json.getInt("VarInfraredBrightness");
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                        value = 0;
                    }
                    progressHolder.valueView.setText(stringBuilder.append(value).toString());
                    break;
                }
                case "g_light_bright_cell": {
                    int progress;
                    try {
                        // Same pattern for white brightness: a missing VarWhiteBrightness shows 0
                        // on the bar and in the label.
                        progress = this.settings.json.getInt("VarWhiteBrightness");
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                        progress = 0;
                    }
                    progressHolder.seekBar.setProgress(progress);
                    StringBuilder stringBuilder = StringBuilders.of("");
                    int value;
                    try {
                        value = this.settings.json.getInt("VarWhiteBrightness");
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                        value = 0;
                    }
                    progressHolder.valueView.setText(stringBuilder.append(value).toString());
                    break;
                }
                case "g_close_light_threshold_cell": {
                    int progress;
                    try {
                        // The off threshold reads VarWhiteLightOffThreshold, the same key
                        // onProgressChanged writes for this row.
                        progress = this.settings.json.getInt("VarWhiteLightOffThreshold");
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                        progress = 0;
                    }
                    progressHolder.seekBar.setProgress(progress);
                    StringBuilder stringBuilder = StringBuilders.of("");
                    int value;
                    try {
                        value = this.settings.json.getInt("VarWhiteLightOffThreshold");
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                        value = 0;
                    }
                    progressHolder.valueView.setText(stringBuilder.append(value).toString());
                    break;
                }
                case "g_open_light_threshold_cell": {
                    int progress;
                    try {
                        // The on threshold reads VarWhiteLightOnThreshold, the key written back by
                        // onProgressChanged for this row.
                        progress = this.settings.json.getInt("VarWhiteLightOnThreshold");
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                        progress = 0;
                    }
                    progressHolder.seekBar.setProgress(progress);
                    StringBuilder stringBuilder = StringBuilders.of("");
                    int value;
                    try {
                        value = this.settings.json.getInt("VarWhiteLightOnThreshold");
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                        value = 0;
                    }
                    progressHolder.valueView.setText(stringBuilder.append(value).toString());
                    break;
                }
                case "g_ircut_sensitivity_cell": {
                    progressHolder.seekBar.setProgress(this.settings.getSensitivity());
                    progressHolder.valueView.setText(StringBuilders.of("").append(this.settings.getSensitivity()).toString());
                    break;
                }
                case "g_ircut_switch_time_cell": {
                    // The switch time comes from getSwitchTime, while dragging writes SwitchTime
                    // and possibly a mode-specific key in onProgressChanged.
                    progressHolder.seekBar.setProgress(this.settings.getSwitchTime());
                    progressHolder.valueView.setText(StringBuilders.of("").append(this.settings.getSwitchTime()).toString());
                    break;
                }
            }
            this.updating = false;
        } else if (settingItem.type == 1) {
            ActionHolder actionHolder = (ActionHolder) object;
            actionHolder.titleView.setText((CharSequence) this.params.get(settingItem.key));
            actionHolder.moreButton.setTag(settingItem.key);
            actionHolder.applyTheme(this.m_context, settingItem.style);
            // Toggle state is only set once loaded. Before that, a reused holder keeps whatever
            // selection it had.
            if (!this.settings.loaded) {
                return;
            }
            switch (settingItem.key) {
                default: {
                    break;
                }
                case "g_ircut_reverse_cell": {
                    boolean selected = false;
                    try {
                        // The reverse toggle shows as on for "true" or "reverse". Any other value,
                        // or a missing key, shows it off.
                        if (this.settings.json.getString("IrCutReverse").equals("true")
                                || this.settings.json.getString("IrCutReverse").equals("reverse")) {
                            selected = true;
                        }
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                    }
                    actionHolder.moreButton.setSelected(selected);
                    break;
                }
                case "g_ircut_light_cell": {
                    boolean selected = false;
                    try {
                        // The light toggle is on only when EnableLight is the string "true".
                        selected = this.settings.json.getString("EnableLight").equals("true");
                    } catch (JSONException jSONException) {
                        jSONException.printStackTrace();
                    }
                    actionHolder.moreButton.setSelected(selected);
                    break;
                }
            }
        }
    }

    /**
     * Builds one holder per item type and attaches its listeners once. Listeners read the view's
     * tag when they fire, so a reused holder acts for whichever row last bound it. Types with no
     * branch here, such as the split rows, get null.
     */
    @Override
    public final Object createViewHolder(int n, View view) {
        SettingItem settingItem = (SettingItem) this.items.get(n);
        if (settingItem.type == 34) {
            // Selectable rows fill the width (-1) and get a fixed height from a dimension
            // resource. The icon is hidden (8).
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, this.m_context.getResources().getDimensionPixelSize(2131099896)));
            SelectableHolder selectableHolder = new SelectableHolder(this.m_context, view, settingItem.style);
            selectableHolder.iconView.setVisibility(8);
            return selectableHolder;
        }
        if (settingItem.type == 7) {
            ButtonHolder buttonHolder = new ButtonHolder(view);
            buttonHolder.actionButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public final void onClick(View object) {
                    String string = (String) object.getTag();
                    // Only the save button reacts. If Basic is supported, the Basic PUT with
                    // modeOptions.buildXml goes first, then the IrCutFilter PUT with
                    // settings.toXml. Each command is a request line, a blank line, then the body,
                    // for example "PUT /Images/1/IrCutFilter\r\n\r\n" followed by the XML.
                    if (string.equals("g_save_cell")) {
                        Gran_IRCutInfoActivity.this.mDialog.showMessage(Gran_IRCutInfoActivity.this.m_context, null);
                        if (Gran_IRCutInfoActivity.this.deviceInfo.supportsImageBasic()) {
                            String command = String.format(Locale.ENGLISH, "PUT /Images/%d/Basic", Gran_IRCutInfoActivity.this.channelId) + "\r\n\r\n" + Gran_IRCutInfoActivity.this.modeOptions.buildXml();
                            DevicesManage.getInstance().cmd902(Gran_IRCutInfoActivity.this.deviceInfo.deviceId, command, "");
                        }
                        String command = String.format(Locale.ENGLISH, "PUT /Images/%d/IrCutFilter", Gran_IRCutInfoActivity.this.channelId) + "\r\n\r\n" + Gran_IRCutInfoActivity.this.settings.toXml();
                        DevicesManage.getInstance().cmd902(Gran_IRCutInfoActivity.this.deviceInfo.deviceId, command, "");
                    }
                }
            });
            return buttonHolder;
        }
        if (settingItem.type == 2) {
            final ProgressHolder progressHolder = new ProgressHolder(this.m_context, view, settingItem.style);
            // 100 is only the starting maximum. bindViewHolder sets the range for each row key.
            progressHolder.seekBar.setMax(100);
            progressHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                @Override
                public final void onProgressChanged(SeekBar seekBar, int n, boolean bl) {
                    String string = Gran_IRCutInfoActivity.this.TAG;
                    // Skips the write while bindViewHolder is pushing stored values into the bar, so
                    // binding never edits the config.
                    if (Gran_IRCutInfoActivity.this.updating) {
                        return;
                    }
                    String tag = (String) seekBar.getTag();
                    // Routes the value by the bar's tag to the JSON key of its row. Tags with no
                    // branch only update the label.
                    if (tag.equals("g_ircut_sensitivity_cell")) {
                        try {
                            Gran_IRCutInfoActivity.this.settings.json.put("Sensitivity", n);
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                    } else if (tag.equals("g_ircut_switch_time_cell")) {
                        try {
                            // The switch time goes to InitiveSwitchTime under the initiative mode,
                            // or PassivitySwitchTime under passivity, and to SwitchTime in either
                            // case. A missing Mode makes getString throw, so nothing is written.
                            String mode = Gran_IRCutInfoActivity.this.settings.json.getString("Mode");
                            if (mode.equals("initiative")) {
                                Gran_IRCutInfoActivity.this.settings.json.put("InitiveSwitchTime", n);
                            } else if (mode.equals("passivity")) {
                                Gran_IRCutInfoActivity.this.settings.json.put("PassivitySwitchTime", n);
                            }
                            Gran_IRCutInfoActivity.this.settings.json.put("SwitchTime", n);
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                    } else if (tag.equals("g_variable_white_threshold_cell")) {
                        try {
                            // The threshold goes to VariableInfraredThreshold under
                            // variableinfraredlight and to VariableWhiteThreshold under passivity.
                            // Under any other mode, no key is written.
                            String mode = Gran_IRCutInfoActivity.this.settings.json.getString("Mode");
                            if (mode.equals("variableinfraredlight")) {
                                Gran_IRCutInfoActivity.this.settings.json.put("VariableInfraredThreshold", n);
                            } else if (mode.equals("passivity")) {
                                Gran_IRCutInfoActivity.this.settings.json.put("VariableWhiteThreshold", n);
                            }
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                    } else if (tag.equals("g_open_light_threshold_cell")) {
                        try {
                            Gran_IRCutInfoActivity.this.settings.json.put("VarWhiteLightOnThreshold", n);
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                    } else if (tag.equals("g_close_light_threshold_cell")) {
                        try {
                            Gran_IRCutInfoActivity.this.settings.json.put("VarWhiteLightOffThreshold", n);
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                    } else if (tag.equals("g_light_bright_cell")) {
                        try {
                            Gran_IRCutInfoActivity.this.settings.json.put("VarWhiteBrightness", n);
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                    } else if (tag.equals("g_infrared_bright_cell")) {
                        try {
                            Gran_IRCutInfoActivity.this.settings.json.put("VarInfraredBrightness", n);
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                    }
                    // The label shows the new value even when the JSON write failed.
                    progressHolder.valueView.setText("" + n);
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                    String string = Gran_IRCutInfoActivity.this.TAG;
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                    String string = Gran_IRCutInfoActivity.this.TAG;
                }
            });
            return progressHolder;
        }
        if (settingItem.type == 1) {
            ActionHolder actionHolder = new ActionHolder(this.m_context, view, settingItem.style);
            actionHolder.moreButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public final void onClick(View object) {
                    // The new state is the opposite of the button's current selection. The button
                    // isn't toggled here; refreshCells rebinds it and bindViewHolder sets the
                    // selection from the stored value.
                    boolean bl = !object.isSelected();
                    String string = (String) object.getTag();
                    if (!string.equals("g_ircut_light_cell")) {
                        if (string.equals("g_ircut_reverse_cell")) {
                            try {
                                // Binding treats "reverse" or "true" as on, so writing "reverse"
                                // or "positive" round-trips through bindViewHolder.
                                Gran_IRCutInfoActivity.this.settings.json.put("IrCutReverse", bl ? "reverse" : "positive");
                            } catch (JSONException jSONException) {
                                jSONException.printStackTrace();
                            }
                            Gran_IRCutInfoActivity.this.refreshCells();
                        }
                    } else {
                        try {
                            // EnableLight is stored as the string "true" or "false", which is the
                            // form bindViewHolder compares against.
                            Gran_IRCutInfoActivity.this.settings.json.put("EnableLight", bl ? "true" : "false");
                        } catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                        Gran_IRCutInfoActivity.this.refreshCells();
                    }
                }
            });
            return actionHolder;
        }
        return null;
    }

    /**
     * Rebuilds the row list from scratch while holding the items lock, then hands it to the
     * adapter. The rows depend on the loaded flag, Basic image support, the mode name and the mode
     * or work indices. settingItem tracks the last cell added to the group.
     */
    public final void refreshCells() {
        Object object = this.items;
        synchronized (object) {
            this.items.clear();
            SettingItem settingItem = null;
            this.items.add(new SettingItem(17, "g_general_split_cell", false));
            // The full editor appears only for a loaded config on a device without Basic image
            // support. Otherwise the list is the night mode row, an optional frequency strength
            // row, and the save button.
            if (this.settings.loaded && !this.deviceInfo.supportsImageBasic()) {
                this.items.add(new SettingItem(34, "g_night_mode_cell", 3002));
                if (this.settings.colorEnabled) {
                    settingItem = new SettingItem(34, "g_image_mode_cell", 3001);
                    this.items.add(settingItem);
                }
                // Under NormalMode, the mode index chooses the extra rows: 3 adds start and end
                // times, 0 adds switch time, 4 adds sensitivity and switch time, and any other
                // index adds nothing.
                if (this.settings.getModeName().equals("NormalMode")) {
                    settingItem = new SettingItem(34, "g_ircut_mode_cell", 3001);
                    this.items.add(settingItem);
                    if (this.settings.getModeIndex() == 3) {
                        this.items.add(new SettingItem(34, "g_ircut_start_time_cell", 3001));
                        settingItem = new SettingItem(34, "g_ircut_end_time_cell", 3001);
                        this.items.add(settingItem);
                    } else if (this.settings.getModeIndex() == 0) {
                        settingItem = new SettingItem(2, "g_ircut_switch_time_cell", 3001);
                        this.items.add(settingItem);
                    } else if (this.settings.getModeIndex() == 4) {
                        this.items.add(new SettingItem(2, "g_ircut_sensitivity_cell", 3001));
                        settingItem = new SettingItem(2, "g_ircut_switch_time_cell", 3001);
                        this.items.add(settingItem);
                    }
                } else if (this.settings.getModeName().equals("intelligent")) {
                    this.items.add(new SettingItem(34, "g_smart_sensitivity_cell", 3001));
                    settingItem = new SettingItem(34, "g_smart_delay_cell", 3001);
                    this.items.add(settingItem);
                } else if (this.settings.getModeName().equals("color")) {
                    if (this.settings.thresholdEnabled) {
                        settingItem = new SettingItem(34, "g_control_mode_cell", 3001);
                        this.items.add(settingItem);
                        if (this.settings.getWorkMode() == 1) {
                            this.items.add(new SettingItem(34, "g_ircut_start_time_cell", 3001));
                            settingItem = new SettingItem(34, "g_ircut_end_time_cell", 3001);
                            this.items.add(settingItem);
                        }
                    }
                } else if (this.settings.getModeName().equals("variableinfraredlight")) {
                    // Under variableinfraredlight, timingEnabled adds the control row, work mode 1
                    // adds infrared brightness, and the threshold row is added either way.
                    if (this.settings.timingEnabled) {
                        this.items.add(new SettingItem(34, "g_control_mode_cell", 3001));
                        if (this.settings.getWorkMode() == 1) {
                            this.items.add(new SettingItem(2, "g_infrared_bright_cell", 3001));
                        }
                    }
                    settingItem = new SettingItem(2, "g_variable_white_threshold_cell", 3001);
                    this.items.add(settingItem);
                } else if (this.settings.getModeName().equals("variablewhitelight")) {
                    // Under variablewhitelight, autoEnabled adds the control row. Work mode 1 then
                    // adds the white work mode row and brightness, with thresholds when the white
                    // work mode is 1 or times when it is 0.
                    if (this.settings.autoEnabled) {
                        this.items.add(new SettingItem(34, "g_control_mode_cell", 3001));
                        if (this.settings.getWorkMode() == 1) {
                            this.items.add(new SettingItem(34, "g_work_mode_cell", 3001));
                            if (this.settings.getWhiteWorkMode() == 1) {
                                this.items.add(new SettingItem(2, "g_open_light_threshold_cell", 3001));
                                this.items.add(new SettingItem(2, "g_close_light_threshold_cell", 3001));
                            } else if (this.settings.getWhiteWorkMode() == 0) {
                                this.items.add(new SettingItem(34, "g_ircut_start_time_cell", 3001));
                                this.items.add(new SettingItem(34, "g_ircut_end_time_cell", 3001));
                            }
                            this.items.add(new SettingItem(2, "g_light_bright_cell", 3001));
                        }
                    }
                    settingItem = new SettingItem(2, "g_variable_white_threshold_cell", 3001);
                    this.items.add(settingItem);
                }
                boolean reverseSupported;
                try {
                    // The reverse row is hidden only when IrCutReverse is "notsupport" or the key
                    // is missing.
                    reverseSupported = !this.settings.json.getString("IrCutReverse").equals("notsupport");
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                    reverseSupported = false;
                }
                if (reverseSupported) {
                    settingItem = new SettingItem(1, "g_ircut_reverse_cell", 3001);
                    this.items.add(settingItem);
                }
                // The light row appears only when the config contains an EnableLight key.
                if (this.settings.json.has("EnableLight")) {
                    settingItem = new SettingItem(1, "g_ircut_light_cell", 3001);
                    this.items.add(settingItem);
                }
                // The last cell of the group gets the closing style.
                if (settingItem != null) {
                    settingItem.style = 3003;
                }
                // A split row separates the settings group from the save button.
                this.items.add(new SettingItem(17, "g_general_split_cell", false));
                this.items.add(new SettingItem(7, "g_save_cell", 3004));
            } else {
                this.items.add(new SettingItem(34, "g_night_mode_cell", 3004));
                if (this.deviceInfo.supportsImageBasic()) {
                    this.items.add(new SettingItem(17, "g_general_split_cell", false));
                    this.items.add(new SettingItem(34, "g_frequency_strength_cell", 3004));
                }
                this.items.add(new SettingItem(17, "g_general_split_cell", false));
                this.items.add(new SettingItem(7, "g_save_cell", 3004));
            }
            // Passes the rebuilt list to the adapter, which makes it draw the new rows.
            this.adapter.setItems(this.items);
            return;
        }
    }

    @Override
    public final void onStop() {
        // The DeviceManager listener stays registered after stopping. Only willReturnBack clears
        // it.
        super.onStop();
    }
}
