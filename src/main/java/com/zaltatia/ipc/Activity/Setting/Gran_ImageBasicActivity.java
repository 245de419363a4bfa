/*
 * An Android settings screen for the basic image options of one device channel: flip, a backlight
 * toggle, power-line frequency and its strength, and WDR. On first start it sends a GET through
 * cmd902 and waits behind a loading dialog. The device's reply arrives in onEvent, which loads it
 * into config and rebuilds the rows. refreshItems fills the shared items list, and the adapter
 * then calls createViewHolder and bindViewHolder with a view type that is used as an index into
 * that list. Edits change config locally, and the save button turns config into XML and sends it
 * with PUT; a ResponseStatus event then reports whether the save worked.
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

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;

import app.solver.ListLayoutBinding;
import app.device.DeviceManager;
import app.dialog.ListDialog;
import app.dialog.LoadingDialog;
import app.holder.ActionHolder;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import settings.SettingItem;
import settings.SettingsAdapter;
import app.clock.ImageConfig;
import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.settings.callbacks.FlipModeListener;
import app.settings.callbacks.ImageBasicClickListener;
import app.settings.callbacks.PowerLineFrequencyListener;
import app.settings.callbacks.WdrListener;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_ImageBasicActivity extends DeviceSettingsBaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {

    /**
     * View binding for the shared list layout; setupSubviews uses its header and list view.
     */
    public ListLayoutBinding binding;
    /**
     * Holds the image settings the device reported. Every row reads its displayed value from here,
     * and the save button builds its PUT body from it.
     */
    public ImageConfig config;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRootLayout());
        applayCustomActionBar(getString(R.string.image_basic_vc_title));
        translucentStatusBar();

        // config must exist before setupSubviews, because setupSubviews calls refreshItems, which
        // reads the power-line frequency mode from config.
        this.config = new ImageConfig(m_context, 1);
        setupSubviews();
        refreshItems();
    }

    @Override
    public final void setupSubviews() {
        // setup layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The status bar is made translucent in onCreate, so the header is pushed down by the
        // status bar height to stay clear of it.
        params.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(params);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same items list that refreshItems fills. Rows with no
                // handled key, such as the split, backlight and save rows, fall through the switch
                // and do nothing.
                SettingItem item = (SettingItem) items.get(position);
                if (item == null) {
                    return;
                }

                switch (item.key) {
                    case "g_flip_cell":
                        List<String> flip_options = (List<String>) config.extraOptions;
                        // The current flip mode is used as an index into extraOptions. The option
                        // order must therefore match the mode numbering, or the dialog preselects
                        // the wrong entry.
                        String flip_selected = (String) flip_options.get(config.getFlipMode());
                        new ListDialog(m_context, flip_options, flip_selected, new FlipModeListener(Gran_ImageBasicActivity.this));
                        break;

                    case "g_wdr_cell":
                        List<String> wdr_options = (List<String>) config.thirdOptions;
                        String wdr_selected = (String) wdr_options.get(config.getWdrMode());
                        new ListDialog(m_context, wdr_options, wdr_selected, new WdrListener(Gran_ImageBasicActivity.this));
                        break;

                    case "g_frequency_cell":
                        List<String> freq_options = config.firstOptions;
                        String freq_selected = (String) freq_options.get(config.getPowerLineFrequencyMode());
                        new ListDialog(m_context, freq_options, freq_selected, new PowerLineFrequencyListener(Gran_ImageBasicActivity.this));
                        break;

                    case "g_frequency_strength_cell":
                        // A strength of 2 (outdoor) asks for confirmation first; confirming opens
                        // the strength picker.
                        if (config.getPowerLineFrequencyStrength() == 2) {
                            AppUtil.showDialog(m_context,
                                    getString(R.string.image_basic_frequency_mode_outdoor_alert),
                                    getString(R.string.mine_cancel),
                                    new ImageBasicClickListener(Gran_ImageBasicActivity.this));
                        } else {
                            showStrengthPicker();
                        }
                        break;
                }
            }
        });

        // add data
        this.params.put("g_flip_cell", getString(R.string.image_basic_flip_title));
        // The g_bitrate_cell row is labelled with the backlight title, and its switch toggles the
        // BLC value, not a bitrate.
        this.params.put("g_bitrate_cell", getString(R.string.image_basic_backlight_title));
        this.params.put("g_frequency_cell", getString(R.string.image_basic_frequency_title));
        this.params.put("g_frequency_strength_cell", getString(R.string.image_basic_frequency_strength_title));
        this.params.put("g_wdr_cell", getString(R.string.image_basic_wdr_title));
        this.params.put("g_save_cell", getString(R.string.common_ok));

        refreshItems();
    }

    /**
     * The listener is set again on every start, so a screen returning to the foreground gets
     * device events again after another screen took the listener.
     */
    @Override
    public final void onStart() {
        super.onStart();
        DeviceManager.instance.listener = this;
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // The loading dialog is shown only once, on first appearance. Dismissing it while
            // waiting leaves the screen through willReturnBack.
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public void onDismiss() { willReturnBack(); }
            });
            // The channel is formatted with Locale.ENGLISH so the digits stay ASCII whatever the
            // device locale is. With channelId 1 the request is "GET /Images/1/Basic", and its
            // reply comes back as a "Basic" event.
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, String.format(Locale.ENGLISH, "GET /Images/%d/Basic", channelId), "");
        }
    }

    @Override
    public final void willReturnBack() {
        // The listener is cleared before leaving, so the DeviceManager singleton stops sending
        // events to a screen that is going away.
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }

    @Override
    public final void onEvent(final String action, final String deviceId, JSONObject parameters) {
        // Events for other devices are ignored, because the listener slot is shared by every
        // device.
        if (deviceId.equals(deviceInfo.deviceId) == false) {
            return;
        }
        if (action.equals("Basic")) {
            try {
                // If either JSON field is missing, the error is only printed. The dialog is still
                // dismissed and the rows are rebuilt from the config as it was before.
                config.load(parameters.getString("xml"), parameters.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDialog.dismiss();
            refreshItems();
        } else if (action.equals("ResponseStatus")) {
            try {
                JSONObject obj = parameters.getJSONObject("capacity");
                String url = obj.getString("requestURL");
                final String status = obj.getString("statusCode");
                // Only replies to the image-basic request are handled, for example requestURL
                // "/Images/1/Basic". Status replies for other URLs are ignored and leave any
                // dialog open.
                if (url.startsWith("/Images/") && url.endsWith("/Basic")) {
                    mDialog.dismiss();
                    // statusCode "0" means success. Any other code, including a non-numeric one,
                    // shows the failure message.
                    if (status.equals("0")) {
                        showMessage(m_context, R.string.image_basic_save_success);
                    } else {
                        showMessage(m_context, R.string.image_basic_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Item types: 17 section split, 34 title cell with value, 1 switch cell, 7 button cell
    public final void refreshItems() {
        // items is locked because the list is cleared and refilled here while the click handler
        // and holder callbacks also read it.
        synchronized (items) {
            items.clear();
            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(34, "g_flip_cell", 3004));

            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(1, "g_bitrate_cell", 3004));

            items.add(new SettingItem(17, "g_general_split_cell", false));
            // When the frequency mode is 2, the strength row is left out and the frequency row
            // gets a different style. Any other mode gives 11 rows: split, flip, split, backlight,
            // split, frequency, strength, split, WDR, split, save. Mode 2 gives 10.
            if (config.getPowerLineFrequencyMode() != 2) {
                items.add(new SettingItem(34, "g_frequency_cell", 3002));
                items.add(new SettingItem(34, "g_frequency_strength_cell", 3003));
            } else {
                items.add(new SettingItem(34, "g_frequency_cell", 3004));
            }

            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(34, "g_wdr_cell", 3004));

            items.add(new SettingItem(17, "g_general_split_cell", false));
            items.add(new SettingItem(7, "g_save_cell", 3004));

            // The adapter receives the rebuilt list. Row positions shift whenever the strength row
            // appears or disappears.
            this.adapter.setItems(items);
        }
    }

    @Override
    public final Object createViewHolder(int viewType, View itemView) {
        // The adapter passes the row position as viewType, so viewType indexes items directly.
        // Split rows (type 17) match no branch below and get a null holder.
        SettingItem item = (SettingItem) items.get(viewType);
        if (item.type == 34) {
            // Title-with-value rows get a fixed height from the cell_height_11title dimension
            // instead of the inflated layout height.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    m_context.getResources().getDimensionPixelSize(R.dimen.cell_height_11title)
            ));
            SelectableHolder holder = new SelectableHolder(m_context, itemView, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }
        else if (item.type == 7) {
            ButtonHolder holder = new ButtonHolder(itemView);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the row key set in bindViewHolder. A tap works only after the row
                    // has been bound.
                    String key = (String)v.getTag();
                    switch (key) {
                        case "g_save_cell":
                            // The message dialog stays up until the ResponseStatus event for the
                            // matching URL dismisses it.
                            mDialog.showMessage(m_context, null);
                            String xml = config.buildXml();
                            // The request line and the XML body are separated by a blank line
                            // ("\r\n\r\n"). With channelId 1 the command is "PUT /Images/1/Basic"
                            // followed by that blank line and the XML.
                            String url = String.format(Locale.ENGLISH, "PUT /Images/%d/Basic", channelId) + "\r\n\r\n" + xml;
                            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, url, "");
                            break;
                    }
                }
            });
            return holder;
        }
        else if (item.type == 1) {
            ActionHolder holder = new ActionHolder(m_context, itemView, item.style);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isOn is the opposite of the button's current selected state, so each tap
                    // flips it. refreshItems then rebinds the row from config.json.
                    boolean isOn = !v.isSelected();
                    String key = (String)v.getTag();
                    switch (key) {
                        case "g_bitrate_cell":
                            l_2.D0(config.json, "BLC", isOn ? "open" : "close");
                            break;
                    }
                    refreshItems();
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int viewType, Object holder) {
        // Split rows have a null holder from createViewHolder, so nothing is bound for them.
        if (holder == null) {
            return;
        }
        SettingItem item = (SettingItem) items.get(viewType);
        if (item == null) {
            return;
        }

        if (item.type == 34) {
            SelectableHolder view = (SelectableHolder)holder;
            view.subtitleView.setVisibility(View.VISIBLE);
            // The subtitle is cleared first so that a recycled holder for a key with no case below
            // does not keep an old value.
            view.subtitleView.setText("");

            view.titleView.setText((CharSequence) params.get(item.key));
            view.applyTheme(m_context, item.style);
            switch (item.key) {
                case "g_flip_cell":
                    view.subtitleView.setText(((List<CharSequence>) config.extraOptions).get(config.getFlipMode()));
                    break;

                case "g_wdr_cell":
                    view.subtitleView.setText(((List<CharSequence>) config.thirdOptions).get(config.getWdrMode()));
                    break;

                case "g_frequency_cell":
                    // The frequency mode indexes firstOptions and the strength indexes
                    // secondOptions, so both values must stay within their option lists.
                    view.subtitleView.setText((CharSequence) config.firstOptions.get(config.getPowerLineFrequencyMode()));
                    break;

                case "g_frequency_strength_cell":
                    view.subtitleView.setText((CharSequence) config.secondOptions.get(config.getPowerLineFrequencyStrength()));
                    break;
            }
        }
        else if (item.type == 7) {
            ButtonHolder view = (ButtonHolder) holder;
            view.actionButton.setText((CharSequence) params.get(item.key));
            // The tag carries the key to the button's click handler in createViewHolder.
            view.actionButton.setTag(item.key);
        }
        else if (item.type == 1) {
            ActionHolder view = (ActionHolder)holder;
            view.titleView.setText((CharSequence) params.get(item.key));
            view.moreButton.setTag(item.key);
            view.applyTheme(m_context, item.style);

            switch (item.key) {
                case "g_bitrate_cell":
                    // The switch appears selected only when the returned value equals "open", with
                    // "close" passed as the default, so an absent BLC value shows as off.
                    String blc = l_2.g0(config.json, "BLC", "close");
                    view.moreButton.setSelected(blc.equals("open"));
                    break;
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Offers the strength choices from secondOptions, preselecting the current strength by index.
     * It is reached directly, or after the outdoor confirmation dialog.
     */
    public final void showStrengthPicker() {
        final List<String> options = config.secondOptions;
        String selected = (String) options.get(config.getPowerLineFrequencyStrength());
        new ListDialog(m_context, options, selected, new ListDialog.ItemSelectedCallback() {
            @Override
            public void onItemSelected(int index) {
                // The choice only changes config. Nothing reaches the device until the save button
                // sends the PUT.
                config.setPowerLineFrequencyStrength(index);
                // Only the existing rows are redrawn here, not rebuilt, because the row set
                // depends on the frequency mode, which this choice does not change.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
//end of Gran_ImageBasicActivity.java
