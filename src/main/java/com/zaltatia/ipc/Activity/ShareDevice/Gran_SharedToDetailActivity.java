/*
 * Shows one device share in detail and lets the user change its permission channels, save them to
 * the server, or delete the share. onCreate inflates and checks the layout, looks up the device
 * from the "devid" intent extra and calls setupSubviews, which fills the title map and builds the
 * rows through refreshItems. The adapter then calls back createViewHolder and bindViewHolder for
 * each row, and both read the static session, whose channel set the toggle buttons change in
 * place. The save action turns that channel set into a comma-separated string. Save and delete run
 * their network work on a new thread behind the progress dialog, and save reports back through
 * runOnUiThread.
 */
package com.zaltatia.ipc.Activity.ShareDevice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;

import databinding.SharedToDetailBinding;

import app.device.AccountInfo;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;

import app.dialog.IndexClickListener;

import app.holder.ActionHolder;
import app.holder.LabelHolder;
import app.holder.SelectableHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import settings.SettingItem;
import settings.SettingsAdapter;

import v4.SharedToRemover;

import app.util.AppUtil;
import app.util.StatusBarUtil;

public class Gran_SharedToDetailActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {
    /**
     * The share being shown; this class reads it but never assigns it, so it has to be set before
     * the activity opens.
     */
    public static AccountInfo session;

    public SharedToDetailBinding binding;
    public SettingsAdapter adapter = null;
    /**
     * Row models, rebuilt by refreshItems and indexed by adapter position in both holder
     * callbacks.
     */
    public ArrayList items = new ArrayList<>();
    /**
     * Maps a row key to its translated title; filled once in setupSubviews and read when binding
     * rows.
     */
    public HashMap labels = new HashMap<>();

    public DeviceInfo device = null;

    @Override
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        View view = this.getLayoutInflater().inflate(2131492932, null, false);
        // every bound view must exist in the inflated layout
        int missingId = 2131296373;
        // missingId is moved forward before each lookup, so when a check fails it still holds the
        // id of that view for the exception message below.
        if ((Button) l_2.Q(view, 2131296373) != null) {
            missingId = 2131296412;
            Button button = (Button) l_2.Q(view, 2131296412);
            if (button != null) {
                missingId = 2131296678;
                ListView listView = (ListView) l_2.Q(view, 2131296678);
                if (listView != null) {
                    missingId = 2131296690;
                    LinearLayout layout = (LinearLayout) l_2.Q(view, 2131296690);
                    if (layout != null) {
                        // The inflated root is cast straight to RelativeLayout and becomes the
                        // content view.
                        RelativeLayout root = (RelativeLayout) view;
                        this.binding = new SharedToDetailBinding(root, button, listView, layout);
                        this.setContentView(root);
                        this.applayCustomActionBar(this.getString(R.string.g_shared_to_detail_title));
                        this.translucentStatusBar();

                        final String devid = (String) this.getIntent().getStringExtra("devid");
                        // The device found here supplies the alias shown in the name row and the
                        // deviceId sent when saving.
                        this.device = DeviceManager.instance.findDevice(devid);
                        this.setupSubviews();
                        return;
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void setupSubviews() {
        // The content layout gets a top margin from StatusBarUtil, which goes with the translucent
        // status bar set in onCreate.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, StatusBarUtil.getTopOffset(m_context,0), 0, 0);
        this.binding.contentLayout.setLayoutParams(params);

        adapter = new SettingsAdapter(m_context);
        // Registering this activity as the listener lets the adapter call createViewHolder and
        // bindViewHolder below.
        adapter.listener = this;
        ((ListView) this.binding.listView).setAdapter(adapter);
        ((ListView) this.binding.listView).setOnItemClickListener((adapterView, view, index, i) -> {
            SettingItem item = (SettingItem) this.items.get(index);
        });


        // Keys must match the keys used in refreshItems. The header label row has no entry here
        // because its key is already display text.
        labels.put("g_device_name_cell", getString(R.string.g_device_auth_device_name));
        labels.put("g_account_cell", getString(R.string.g_shared_account));
        labels.put("g_share_time_cell", getString(R.string.g_shared_time));

        labels.put("g_preview_permission_cell", getString(R.string.g_share_preview_channel));
        labels.put("g_playback_permission_cell", getString(R.string.g_share_replay_channel));
        labels.put("g_ptz_permission_cell", getString(R.string.g_share_ptz_channel));
        labels.put("g_talk_permission_cell", getString(R.string.g_share_talk_channel));
        labels.put("g_listen_permission_cell", getString(R.string.g_share_listen_channel));
        labels.put("g_subscrib_permission_cell", getString(R.string.g_share_subscribe_channel));
        labels.put("g_setting_permission_cell", getString(R.string.g_share_control_channel));

        // Must run after the adapter is created, since refreshItems hands the list to it.
        this.refreshItems();
    }

    @Override
    public final Object createViewHolder(int position, View view) {
        // position indexes the same list that refreshItems gave to the adapter.
        SettingItem item = (SettingItem) this.items.get(position);
        // Rows of type 34 get a fixed cell height and a hidden icon.
        if (item.type == 34) {
            int cellHeight = this.m_context.getResources().getDimensionPixelSize(R.dimen.g_cell_height);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
            SelectableHolder holder = new SelectableHolder(this.m_context, view, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        }
        else if (item.type == 10) {
            LabelHolder holder = new LabelHolder(view);
            holder.labelView.setTextColor(this.m_context.getColor(R.color.g_text_body));
            holder.labelView.setTextSize(0, this.getResources().getDimension(R.dimen.g_h5));
            return holder;
        }
        else if (item.type == 1) {
            ActionHolder holder = new ActionHolder(this.m_context, view, item.style);
            // The tapped cell is found from the key stored in the button tag by bindViewHolder. b
            // is the opposite of the button's current state, so one tap flips that channel.
            holder.moreButton.setOnClickListener(view1 -> {
                String s = (String)view1.getTag();
                boolean b = !view1.isSelected();
                // each cell toggles its permission channel; preview cannot be changed
                switch (s) {
                    // The preview cell never changes its channel; a tap only shows a message.
                    case "g_preview_permission_cell":
                        this.showMessage(m_context, R.string.g_feature_limitation);
                        break;

                    case "g_listen_permission_cell":
                        session.setChannelEnabled(5, b);
                        break;

                    case "g_talk_permission_cell":
                        session.setChannelEnabled(4, b);
                        break;

                    case "g_ptz_permission_cell":
                        session.setChannelEnabled(3, b);
                        break;

                    case "g_playback_permission_cell":
                        session.setChannelEnabled(2, b);
                        break;

                    case "g_subscrib_permission_cell":
                        session.setChannelEnabled(6, b);
                        break;

                    case "g_setting_permission_cell":
                        session.setChannelEnabled(7, b);
                        break;
                }

                // Rebuilding the rows makes bindViewHolder read isChannelEnabled again, so each
                // button's selected state follows the session.
                this.refreshItems();
            });
            return holder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object object) {
        // createViewHolder returns null for types it does not handle, such as the type 17 split
        // rows, so those rows have nothing to bind.
        if (object == null) {
            return ;
        }
        SettingItem item = (SettingItem) this.items.get(position);
        if (item == null) {
            return ;
        }

        if (item.type == 34) {
            SelectableHolder holder = (SelectableHolder)object;
            holder.subtitleView.setVisibility(View.VISIBLE);
            // Cleared first so that a reused holder does not keep an old subtitle when its key
            // matches no case below.
            holder.subtitleView.setText("");
            holder.titleView.setText((String) this.labels.get(item.key));
            holder.applyTheme(this.m_context, item.style);
            switch (item.key) {
                case "g_device_name_cell":
                    holder.subtitleView.setText(device.alias);
                    break;

                case "g_account_cell":
                    holder.subtitleView.setText(session.getAccount());
                    break;

                case "g_share_time_cell":
                    // create_time is shown as-is when it is a String. Otherwise it is cast to long
                    // and used as epoch milliseconds for a Date, and that Date is shown through
                    // the given pattern.
                    Object obj = session.json.opt("create_time");
                    if (obj.getClass().equals(String.class)) {
                        holder.subtitleView.setText((String) obj);
                    }
                    else {
                        String stime = l_2.y0(new Date(((long)obj)), "yyyy-MM-dd HH:mm:ss");
                        holder.subtitleView.setText(stime);
                    }
                    break;
            }
        }
        else if (item.type == 10) {
            LabelHolder holder = (LabelHolder)object;
            // Label rows carry translated text in their key, so it is shown directly and not
            // looked up in labels.
            holder.labelView.setText(item.key);
        }
        else if (item.type == 1) {
            ActionHolder holder = (ActionHolder)object;
            holder.titleView.setText((String)this.labels.get(item.key));
            holder.moreButton.setTag(item.key);
            holder.applyTheme(this.m_context, item.style);

            // Each button's selected state mirrors its channel number. Preview reads channel 1
            // even though its click never changes it.
            switch (item.key) {
                case "g_preview_permission_cell":
                    holder.moreButton.setSelected(session.isChannelEnabled(1));
                    break;

                case "g_listen_permission_cell":
                    holder.moreButton.setSelected(session.isChannelEnabled(5));
                    break;

                case "g_talk_permission_cell":
                    holder.moreButton.setSelected(session.isChannelEnabled(4));
                    break;

                case "g_ptz_permission_cell":
                    holder.moreButton.setSelected(session.isChannelEnabled(3));
                    break;

                case "g_playback_permission_cell":
                    holder.moreButton.setSelected(session.isChannelEnabled(2));
                    break;

                case "g_subscrib_permission_cell":
                    holder.moreButton.setSelected(session.isChannelEnabled(6));
                    break;

                case "g_setting_permission_cell":
                    holder.moreButton.setSelected(session.isChannelEnabled(7));
                    break;
            }
        }
    }

    /**
     * Clears and rebuilds the same 13 rows on every call: two split rows, three info rows, one
     * header label and seven permission rows. The values come from session and device at bind
     * time, not from here.
     */
    public final void refreshItems() {
		synchronized (this.items) {
			synchronized (this.items) {
				this.items.clear();

                this.items.add(new SettingItem(17, "g_general_split_cell", false));
                this.items.add(new SettingItem(34, "g_device_name_cell", 3002));
                this.items.add(new SettingItem(34, "g_account_cell", 3001));
                this.items.add(new SettingItem(34, "g_share_time_cell", 3003));

                this.items.add(new SettingItem(17, "g_general_split_cell", false));
                this.items.add(new SettingItem(10, getString(R.string.g_shared_to_detail_permission), false));
                this.items.add(new SettingItem(1, "g_preview_permission_cell", 3002));
                this.items.add(new SettingItem(1, "g_playback_permission_cell", 3001));
                this.items.add(new SettingItem(1, "g_ptz_permission_cell", 3001));
                this.items.add(new SettingItem(1, "g_talk_permission_cell", 3001));
                this.items.add(new SettingItem(1, "g_listen_permission_cell", 3001));
                this.items.add(new SettingItem(1, "g_subscrib_permission_cell", 3001));
                this.items.add(new SettingItem(1, "g_setting_permission_cell", 3003));

				// The adapter gets the same list object that the holder callbacks index into.
				this.adapter.setItems(this.items);
			}
		}
	}

    /**
     * Shows the progress dialog, then on a worker thread sends the device id, share id, visitor
     * account and permission string, and reports the response code on the UI thread.
     */
    public void saveBtnAction(View view) {
        this.mDialog.showMessage(m_context,null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceManager2 manager = DeviceManager.instance.registry;
                String devid = device.deviceId;

                // If the session JSON has no "id", shareid stays empty and the request path ends
                // with a bare slash.
                String shareid = "";
                try {
                    shareid = session.json.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String account = session.getAccount();

                // For example, with channels "1", "3" and "5" present, the loop builds "1,3,5,"
                // and the trailing comma is cut to give "1,3,5". With no channels the string stays
                // empty.
                StringBuffer permission = new StringBuffer();
                for (int i = 1; i <= 7; i++) {
                    if (session.channels.contains(""+i)) {
                        permission.append(""+i + ",");
                    }
                }
                String authString = permission.toString();
                if (authString.endsWith(",")) {
                    authString = authString.substring(0, authString.length() - 1);
                }

                // The token is refreshed before the request is built and sent.
                manager.refreshToken();
                JSONObject params = new JSONObject();
                try {
                    params.put("attr2", authString);
                    params.put("visitor", account);
                    params.put("did", devid);
                    params.put("sn", manager.serialNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject json = manager.sendJsonRequest("/api/mgr/lite/v1/safe/device-share-modify" + "/" + shareid, true, params);
                // Stays -1 when there is no response or it has no "code", and that value takes the
                // error branch below.
                int code = -1;
                if (json != null) {
                    try {
                        code = json.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                final int resultCode = code;
                Gran_SharedToDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gran_SharedToDetailActivity.this.mDialog.dismiss();
                        // Only 200 counts as success; every other code, -1 included, is turned
                        // into text by errorMessage.
                        if (resultCode == 200) {
                            Gran_SharedToDetailActivity.this.showMessage(m_context, R.string.g_otp_device_success);
                        }
                        else {
                            String emsg = DeviceManager.instance.registry.errorMessage(resultCode, false);
                            Gran_SharedToDetailActivity.this.showMessage(m_context, emsg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks for confirmation first. Only index 1 shows the progress dialog and starts
     * SharedToRemover on a new thread with this activity.
     */
    public void deleteBtnAction(View view) {
        String title = this.getString(R.string.g_delete_device_cell);
        String message = this.getString(R.string.g_delete_device_message);
        AppUtil.showDialog(m_context, title, message, new IndexClickListener() {
            @Override
            public void didClickedIndex(int index) {
                if (index == 1) {
                    Gran_SharedToDetailActivity.this.mDialog.showMessage(m_context,null);
                    new Thread(new SharedToRemover(Gran_SharedToDetailActivity.this)).start();
                }
            }
        });
    }
}
