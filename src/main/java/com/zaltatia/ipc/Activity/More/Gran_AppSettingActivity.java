/*
 * Runs the app settings screen as a list of rows served by a SettingsAdapter that calls back into
 * createViewHolder and bindViewHolder with an index into items. Row state is read from DeviceStore
 * and the APPPreference preferences on each bind; switch rows change it through the holder's
 * action button, whose tag carries the row key. Row clicks open selection dialogs whose listener
 * classes receive this activity and the value lists, or open Gran_UnbindDeviceActivity. The
 * handler field dismisses mDialog and shows a result message for two message codes.
 */
package com.zaltatia.ipc.Activity.More;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import settings.SettingItem;
import settings.SettingsAdapter;
import app.solver.ListLayoutBinding;
import app.device.DeviceManager;
import app.dialog.ListDialog;
import app.holder.SelectableHolder;
import app.settings.PtzSpeedSelectListener;
import app.settings.QrScanClickListener;
import app.settings.QualitySelectListener;
import app.settings.UnsubscribePushListener;
import app.util.AppUtil;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Login.Gran_UnbindDeviceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Gran_AppSettingActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {
    /**
     * Null until setupSubviews; the action-button listeners call notifyDataSetChanged on it.
     */
    public SettingsAdapter adapter = null;
    /**
     * Rows in display order; adapter indices and click positions both index this list.
     */
    public ArrayList<SettingItem> items = new ArrayList<>();
    public HashMap<String, String> titles = new HashMap<>();
    /**
     * Supplies the root, the header layout and the list view used by setupSubviews.
     */
    public ListLayoutBinding binding;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListLayoutBinding.inflate(getLayoutInflater());
        // The binding must exist before setupSubviews, which reads its header layout and list
        // view.
        setContentView(binding.getRootLayout());
        this.applayCustomActionBar(getString(2131820687));
        this.translucentStatusBar();

        this.setupSubviews();
    }

    @Override
    public Object createViewHolder(int itemTag, View theView) {
        SettingItem item = items.get(itemTag);
        int type = item.type;

        Object holder = null;
        // Only type 34 rows get a SelectableHolder with a fixed height from a dimension resource;
        // other types return null and are skipped by bindViewHolder.
        if (type == 34) {
            theView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(2131099896)));
            holder = new SelectableHolder(m_context, theView, item.style);
            SelectableHolder myHolder = (SelectableHolder) holder;
            // Installed once per holder, the listener reads the row key from the button tag that
            // bindViewHolder sets on each bind, so a reused holder acts for whichever row it now
            // shows.
            myHolder.actionButton.setOnClickListener(view -> {
                String key = (String) view.getTag();
                if (key.equals("g_default_listen_cell")) {
                    // Flips the holder's check first and then stores the new checked state under
                    // g_ListenStateKey, so the preference follows what the user sees;
                    // notifyDataSetChanged redraws the list.
                    myHolder.setChecked(!myHolder.isChecked());
                    SharedPreferences.Editor mEditor = m_context.getSharedPreferences("APPPreference", MODE_PRIVATE).edit();
                    mEditor.putBoolean("g_ListenStateKey", myHolder.isChecked());
                    mEditor.commit();
                    adapter.notifyDataSetChanged();
                } else if ("g_hide_invalid_channel_cell".equals(key)) {
                    myHolder.setChecked(! myHolder.isChecked());
                    // This branch stores the negation of DeviceStore's current value rather than
                    // the holder's state, and bindViewHolder later sets the check from DeviceStore
                    // again.
                    boolean isHide = !DeviceStore.isHideInvalidChannel(m_context);
                    DeviceStore.setBoolean(m_context, "g_hide_invalid_channel_key", isHide);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        return holder;
    }

    @Override
    public void bindViewHolder(int itemTag, Object holder) {
        if (null == holder) {
            return;
        }

        SettingItem item = items.get(itemTag);
        if (null == item) {
            return;
        }

        int type = item.type;
        if (type == 34) {
            SelectableHolder myHolder = (SelectableHolder) holder;
            myHolder.iconView.setVisibility(View.GONE);
            myHolder.titleView.setText(titles.get(item.key));
            // The tag set on every bind is the key the action-button listener reads back.
            myHolder.actionButton.setTag(item.key);
            if (item.key.equals("g_ptz_step_cell")) {
                myHolder.subtitleView.setVisibility(View.VISIBLE);
                // Shows the stored PTZ speed as text, default 5, matching the default the click
                // handler uses.
                String value = DeviceStore.getIntPref(m_context, "g_ptz_speed_key", 5) + "";
                myHolder.subtitleView.setText(value);
            } else if (item.key.equals("g_hide_invalid_channel_cell")) {
                // Switch rows hide the thumb and show the action button, whose checked state is
                // reloaded from DeviceStore on each bind.
                myHolder.thumbView.setVisibility(View.GONE);
                myHolder.actionButton.setVisibility(View.VISIBLE);
                boolean hide = DeviceStore.isHideInvalidChannel(m_context);
                myHolder.setChecked(hide);
            } else if (item.key.equals("g_default_listen_cell")) {
                myHolder.thumbView.setVisibility(View.GONE);
                myHolder.actionButton.setVisibility(View.VISIBLE);
                boolean listen = DeviceStore.isListening(m_context);
                myHolder.setChecked(listen);
            } else if (item.key.equals("g_default_quality_cell")) {
                myHolder.subtitleView.setVisibility(View.VISIBLE);
                // Maps stored quality values 5, 1 and 6 to their labels; a stored value outside
                // these three has no label in the map.
                HashMap<Integer, String> map = new HashMap<>();
                map.put(5, getString(2131821030));
                map.put(1, getString(2131821029));
                map.put(6, getString(2131821028));
                // Same key g_quality_key1 and default 5 as the click handler reads.
                int quality = DeviceStore.getIntPref(m_context, "g_quality_key1", 5);
                myHolder.subtitleView.setText(map.get(quality));
            } else if (item.key.equals("g_recover_nvr_pwd_cell")) {
            }
        }
    }

    @Override
    public void setupSubviews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);

        ((LinearLayout) binding.headerLayout).setLayoutParams(params);

        this.adapter = new SettingsAdapter(m_context);
        this.adapter.listener = Gran_AppSettingActivity.this;
        ((ListView) binding.listView).setAdapter(this.adapter);
        ((ListView) binding.listView).setOnItemClickListener((adapterView, view, position, l) -> {
            SettingItem item = items.get(position);
            if (item == null)
                return;

            if (item.key.equals("g_ptz_step_cell")) {
                ArrayList<String> list = new ArrayList<>();
                // Speed choices are the strings 1 through 10; the stored speed, default 5, is
                // passed as the preselected string, and PtzSpeedSelectListener gets the same list
                // to map the pick back.
                for (int i = 1; i <= 10; i++) {
                    list.add(i + "");
                }
                int selectPtzSpeed = DeviceStore.getIntPref(m_context, "g_ptz_speed_key", 5);
                String currentSelected = selectPtzSpeed + "";
                new ListDialog(m_context, list, currentSelected, new PtzSpeedSelectListener(Gran_AppSettingActivity.this, list));
            } else if (item.key.equals("g_default_quality_cell")) {
                final List<String> options = Arrays.asList(getString(2131821030),  getString(2131821029), getString(2131821028));
                // options and values are parallel lists, so index i pairs a label with the stored
                // value it stands for.
                final List<Integer> values = Arrays.asList(5, 1, 6);
                int quality = DeviceStore.getIntPref(m_context, "g_quality_key1", 5);
                // currentkey starts at 1 and becomes the stored value's index if that value is 5,
                // 1 or 6; stored 6 gives index 2 and preselects the third label, while an unlisted
                // value preselects the second.
                int currentkey = 1;
                if (values.contains(quality)) {
                    currentkey = values.indexOf(quality);
                }
                String currentSelected = options.get(currentkey);
                new ListDialog(m_context, options, currentSelected, new QualitySelectListener(Gran_AppSettingActivity.this, values));
            } else if (item.key.equals("g_recover_nvr_pwd_cell")){
                String title = "";
                String message = getString(2131821034);
                String firstBtnText = getString(2131820703);
                String secondBtnText = getString(2131820725);
                // Two-button dialog with an empty title; QrScanClickListener receives this
                // activity and handles the chosen button.
                AppUtil.showDialogWithButtons(m_context, title, message, firstBtnText, secondBtnText, new QrScanClickListener(Gran_AppSettingActivity.this));
            } else if (item.key.equals("g_unsubscrib_all_cell")) {
                // Asks for confirmation first; UnsubscribePushListener receives this activity and
                // handles the answer.
                AppUtil.showDialog(m_context, getString(2131821452), getString(2131821467), new UnsubscribePushListener(Gran_AppSettingActivity.this));
            } else if (item.key.equals("g_unbound_device_cell")) {
                AppUtil.startActivity(m_context, Gran_UnbindDeviceActivity.class, null);
            }
        });

        titles.put("g_ptz_step_cell", getString(2131821023));
        titles.put("g_default_listen_cell", getString(2131820754));
        titles.put("g_default_quality_cell", getString(2131820755));
        titles.put("g_recover_nvr_pwd_cell", getString(2131821033));
        titles.put("g_unbound_device_cell", getString(2131821454));
        titles.put("g_unsubscrib_all_cell", getString(2131821466));
        titles.put("g_hide_invalid_channel_cell", getString(2131820815));

        items.clear();
        // Clicks and binds index items by position, so this order fixes what each list position
        // does; rows made with the no-argument constructor get no holder from createViewHolder
        // unless their type is 34.
        this.items.add(new SettingItem(17, "g_general_split_cell", 3003));
        this.items.add(new SettingItem(34, "g_ptz_step_cell", 3004));
        this.items.add(new SettingItem());
        this.items.add(new SettingItem(34, "g_hide_invalid_channel_cell", 3002));
        this.items.add(new SettingItem(34, "g_default_listen_cell", 3001));
        this.items.add(new SettingItem(34, "g_default_quality_cell", 3003));
        this.items.add(new SettingItem());
        this.items.add(new SettingItem(34, "g_recover_nvr_pwd_cell", 3004));
        this.items.add(new SettingItem());

        // The unbind row appears only when logged in to a cloud account (its calls need the
        // token). The unsubscribe row uses theme 3003 after the unbind row and 3004 when alone.
        boolean hasChannel = DeviceManager.instance.registry.remoteMode;
        if (hasChannel) {
            this.items.add(new SettingItem(34, "g_unbound_device_cell", 3002));
            this.items.add(new SettingItem(34, "g_unsubscrib_all_cell", 3003));
        } else {
            this.items.add(new SettingItem(34, "g_unsubscrib_all_cell", 3004));
        }
        // setItems is called only after every row, including the conditional ones, has been added.
        adapter.setItems(this.items);
    }

    /**
     * Codes 1001 and 1011 each dismiss mDialog and show a different message; any other code
     * matches no case and still returns true, marking the message as handled.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_context);
            String regId = sp.getString("sub_token", "");
            switch(msg.what) {
                case 1001:
                    mDialog.dismiss();
                    showMessage(m_context, 2131821468);
                    break;
                case 1011:
                    mDialog.dismiss();
                    showMessage(m_context, 2131821469);
                    break;
            }
            return true;
        }
    });
}
