/*
 * Shows one device's details from deviceInfo: alias and host rows, a header, then seven permission
 * rows whose button state comes from deviceInfo.isChannelAllowed(1) to isChannelAllowed(7), plus a
 * delete action. onCreate binds the layout, reads the "devid" and "isFromSetting" extras and looks
 * up deviceInfo, then setupSubviews fills labels and cells for the adapter. The adapter uses this
 * activity as its listener for createViewHolder and bindViewHolder. deleteBtnAction asks for
 * confirmation, then runs a SharedFromRemover on a new thread.
 */
package com.zaltatia.ipc.Activity.ShareDevice;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;

import settings.SettingItem;
import settings.SettingsAdapter;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import databinding.SharedFromDetailBinding;
import app.dialog.IndexClickListener;
import app.holder.ActionHolder;
import app.holder.LabelHolder;
import app.holder.SelectableHolder;
import v4.SharedFromRemover;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Gran_SharedFromDetailActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {
    public SharedFromDetailBinding binding;
    public SettingsAdapter adapter = null;
    /**
     * Row model handed to the adapter; the holder callbacks index it by list position.
     */
    public ArrayList cells = new ArrayList<>();
    /**
     * Maps row keys to display text; it is filled before the rows are built, because
     * bindViewHolder looks titles up here.
     */
    public HashMap labels = new HashMap<>();
    /**
     * Read from the "isFromSetting" extra, which defaults to false when absent; when true,
     * setupSubviews hides bottomLayout.
     */
    public boolean isFromSetting = false;
    /**
     * Found by the "devid" extra; bindViewHolder reads its alias, host and channel permissions.
     */
    public DeviceInfo deviceInfo = null;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = getLayoutInflater().inflate(2131492930, null, false);
        // The first required view that is missing is reported by its id
        int id = 2131296373;
        // This view is only checked for presence and is not stored in the binding.
        if ((Button) l_2.Q(root, 2131296373) != null) {
            id = 2131296678;
            ListView listView = (ListView) l_2.Q(root, 2131296678);
            if (listView != null) {
                id = 2131296688;
                LinearLayout bottomLayout = (LinearLayout) l_2.Q(root, 2131296688);
                if (bottomLayout != null) {
                    id = 2131296690;
                    LinearLayout contentLayout = (LinearLayout) l_2.Q(root, 2131296690);
                    if (contentLayout != null) {
                        RelativeLayout rootLayout = (RelativeLayout) root;
                        binding = new SharedFromDetailBinding(rootLayout, listView, bottomLayout, contentLayout);
                        setContentView(rootLayout);

                        applayCustomActionBar(getString(2131821371));
                        translucentStatusBar();

                        Intent itt = getIntent();
                        String devid = itt.getStringExtra("devid");
                        isFromSetting = itt.getBooleanExtra("isFromSetting", false);

                        // Set before setupSubviews builds the rows that bindViewHolder later fills
                        // from it.
                        deviceInfo = DeviceManager.instance.findDevice(devid);
                        setupSubviews();
                        return;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0 , StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        binding.contentLayout.setLayoutParams(params);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = (SettingItem) cells.get(position);
            }
        });

        if (isFromSetting) {
            binding.bottomLayout.setVisibility(View.GONE);
        }
        labels.put(ALIAS_TALK_CELL, getString(2131821377));
        labels.put(SHARED_FROM_CELL, getString(2131821376));
        labels.put(SELECT_GENERAL_KEY, getString(2131821381));
        labels.put(SELECT_PRIVACY_KEY, getString(2131821380));
        labels.put(SELECT_CLOUD_KEY, getString(2131821382));
        labels.put(SELECT_NOTIFICATION_KEY, getString(2131821391));
        labels.put(SELECT_CUSTOMER_KEY, getString(2131821375));
        labels.put(SELECT_LANGUAGE_KEY, getString(2131821390));
        labels.put(SELECT_SUB_KEY, getString(2131821385));
        synchronized (cells) {
            synchronized (cells) {
                cells.clear();

                cells.add(new SettingItem(17, "g_general_split_cell", false));
                cells.add(new SettingItem(34, ALIAS_TALK_CELL, 3002));
                cells.add(new SettingItem(34, SHARED_FROM_CELL, 3003));

                cells.add(new SettingItem(17, "g_general_split_cell", false));
                // The header row stores its display text as its key, and bindViewHolder shows the
                // key directly instead of looking it up in labels.
                cells.add(new SettingItem(10, getString(2131821384), false));

                // The permission rows map in order to `isChannelAllowed(1)` through
                // `isChannelAllowed(7)` in `bindViewHolder`.
                cells.add(new SettingItem(1, SELECT_GENERAL_KEY, 3002));
                cells.add(new SettingItem(1, SELECT_PRIVACY_KEY, 3001));
                cells.add(new SettingItem(1, SELECT_CLOUD_KEY, 3001));
                cells.add(new SettingItem(1, SELECT_NOTIFICATION_KEY, 3001));
                cells.add(new SettingItem(1, SELECT_CUSTOMER_KEY, 3001));

                cells.add(new SettingItem(1, SELECT_LANGUAGE_KEY, 3001));
                cells.add(new SettingItem(1, SELECT_SUB_KEY, 3003));

                adapter.setItems(cells);
            }
        }
    }

    /**
     * Row keys, used both as labels keys and as switch cases in bindViewHolder; the switch needs
     * them to be distinct strings.
     */
    final static String ALIAS_TALK_CELL                  = "g_device_name_cell";
    final static String SHARED_FROM_CELL                 = "g_master_cell";

    final static String SELECT_GENERAL_KEY               = "g_preview_permission_cell";
    final static String SELECT_PRIVACY_KEY               = "g_playback_permission_cell";
    final static String SELECT_CLOUD_KEY                 = "g_ptz_permission_cell";
    final static String SELECT_NOTIFICATION_KEY          = "g_talk_permission_cell";

    final static String SELECT_CUSTOMER_KEY              = "g_listen_permission_cell";
    final static String SELECT_LANGUAGE_KEY              = "g_subscrib_permission_cell";
    final static String SELECT_SUB_KEY                   = "g_setting_permission_cell";

    @Override
    public final Object createViewHolder(int position, View convertView) {
        SettingItem item = (SettingItem) cells.get(position);
        // Type 34 rows get a fixed height and no icon. Type 10 is restyled once here. Any other
        // type gets null and is skipped in `bindViewHolder`.
        if (item.type == 34) {

            // Replaces whatever layout params convertView had with a full-width row whose height
            // comes from a dimension resource.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(2131099896)));
            SelectableHolder holder = new SelectableHolder(m_context, convertView, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        } else if (item.type == 10) {
            LabelHolder holder = new LabelHolder(convertView);
            // Color and size are set once when the holder is made; bindViewHolder sets only the
            // text.
            holder.labelView.setTextColor(m_context.getColor(2131034245));
            holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131099825));
            return holder;
        } else if (item.type == 1) {
            return new ActionHolder(m_context, convertView, item.style);
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object holder) {
        if (holder == null) return;
        SettingItem item = (SettingItem) cells.get(position);
        if (item == null) return;
        if (item.type == 34) {
            SelectableHolder selectableHolder = (SelectableHolder)holder;
            // The subtitle is reset to empty before the switch, so a type 34 key with no case
            // shows a blank subtitle.
            selectableHolder.subtitleView.setVisibility(View.VISIBLE);
            selectableHolder.subtitleView.setText("");
            selectableHolder.titleView.setText((String)labels.get(item.key));
            selectableHolder.applyTheme(m_context, item.style);

            switch (item.key) {
                case SHARED_FROM_CELL:
                    selectableHolder.subtitleView.setText(deviceInfo.host);
                    break;
                case ALIAS_TALK_CELL: {
                    selectableHolder.subtitleView.setText(deviceInfo.alias);
                    break;
                }
            }
        } else if (item.type == 10) {
            LabelHolder labelHolder = (LabelHolder)holder;
            labelHolder.labelView.setText(item.key);
        } else if (item.type == 1) {
            ActionHolder actionHolder = (ActionHolder) holder;
            actionHolder.titleView.setText((String)labels.get(item.key));
            // The row key is kept as the button's tag so the button can be tied back to its row.
            actionHolder.moreButton.setTag(item.key);
            actionHolder.applyTheme(m_context, item.style);
            boolean onOff = false;
            // Maps the key to a channel index, e.g. SELECT_CLOUD_KEY reads isChannelAllowed(3). An
            // unknown key returns before setSelected, so the button keeps its previous state.
            switch (item.key) {
                case SELECT_GENERAL_KEY: {
                    onOff = deviceInfo.isChannelAllowed(1);
                    break;
                }
                case SELECT_PRIVACY_KEY:
                    onOff = deviceInfo.isChannelAllowed(2);
                    break;
                case SELECT_CLOUD_KEY:
                    onOff = deviceInfo.isChannelAllowed(3);
                    break;
                case SELECT_NOTIFICATION_KEY:
                    onOff = deviceInfo.isChannelAllowed(4);
                    break;
                case SELECT_CUSTOMER_KEY:
                    onOff = deviceInfo.isChannelAllowed(5);
                    break;
                case SELECT_LANGUAGE_KEY:
                    onOff = deviceInfo.isChannelAllowed(6);
                    break;
                case SELECT_SUB_KEY:
                    onOff = deviceInfo.isChannelAllowed(7);
                    break;
                default:
                    return;
            }

            actionHolder.moreButton.setSelected(onOff);
        }
    }

    /**
     * Shows a two-option dialog. Only index 1 starts removal, showing a message dialog while a
     * SharedFromRemover holding this activity runs on a new thread; any other index does nothing.
     */
    public void deleteBtnAction(View view){
        AppUtil.showDialog(m_context, getString(2131821452), getString(2131821367),
                new IndexClickListener() {
                    @Override
                    public void didClickedIndex(int index) {
                        if (index == 1) {
                            // 发送删除
                            mDialog.showMessage(m_context, null);
                            Thread workThread = new Thread(new SharedFromRemover(Gran_SharedFromDetailActivity.this));
                            workThread.start();
                        }
                    }
                });
    }
}
