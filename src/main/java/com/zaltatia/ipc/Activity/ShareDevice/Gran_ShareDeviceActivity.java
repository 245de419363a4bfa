/*
 * Shows one device's name and the accounts it is shared with, and links to pages for adding a
 * share, viewing one share and transferring the admin role. onCreate finds the device from the
 * "devid" extra and builds the list. Unless returning is set, each onStart shows a loading dialog
 * and hands this activity to a ShareListLoader on a new thread. Share rows are keyed by their
 * index in shares as a decimal string, which the click handler and bindViewHolder parse back to an
 * index. A result of 1 from the transfer page sets returning and finishes the screen.
 */
package com.zaltatia.ipc.Activity.ShareDevice;

import android.app.Dialog;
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

import settings.SettingItem;
import settings.SettingsAdapter;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;

import databinding.ShareDeviceBinding;

import app.device.AccountInfo;
import app.device.DeviceInfo;
import app.device.DeviceManager;

import app.dialog.LoadingDialog;

import app.holder.LabelHolder;
import app.holder.SelectableHolder;

import v4.ShareListLoader;

import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Gran_ShareDeviceActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {
    /**
     * Request code passed to the transfer page and checked in onActivityResult. Results arriving
     * under any other code are ignored.
     */
    private static final int REQUEST_TRANSFER_DEVICE = 10010;

    public ShareDeviceBinding binding;
    public SettingsAdapter adapter = null;
    public ArrayList items = new ArrayList();
    public HashMap<String, String> labels = new HashMap<>(); // 当前显示的标签
    /**
     * Each share row's key is its index in this list, so the list must not change between
     * refreshItems and any use of those indices.
     */
    public ArrayList<AccountInfo> shares = new ArrayList<AccountInfo>();    // 分享人列表

    public DeviceInfo device = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 绑定视图，缺少必需的控件时抛出异常
        View view = getLayoutInflater().inflate(2131492929, null, false);
        // missingId is updated ahead of each lookup, so the throw below reports the first view
        // that came back null.
        int missingId = 2131296423;
        Button button = (Button) l_2.Q(view, 2131296423);
        if (button != null) {
            missingId = 2131296435;
            Button transferButton = (Button) l_2.Q(view, 2131296435);
            if (transferButton != null) {
                missingId = 2131296678;
                ListView listView = (ListView) l_2.Q(view, 2131296678);
                if (listView != null) {
                    missingId = 2131296690;
                    LinearLayout layout = (LinearLayout) l_2.Q(view, 2131296690);
                    if (layout != null) {
                        RelativeLayout rootLayout = (RelativeLayout) view;
                        binding = new ShareDeviceBinding(rootLayout, button, transferButton, listView, layout);
                        setContentView(rootLayout);
                        applayCustomActionBar(getString(R.string.shared_setting));
                        translucentStatusBar();
                        // 获取设备
                        String _id = getIntent().getStringExtra("devid");
                        // This device's deviceId and alias are used by the name row and by every
                        // handler that opens another page.
                        device = DeviceManager.instance.findDevice(_id);

                        setupSubviews();
                        refreshItems();
                        return;
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    /** 界面即将出现 */
    @Override
    public final void onStart() {
        super.onStart();

        // returning is set by willReturnBack or by a transfer result, and it stops a reload while
        // the screen is leaving.
        if (returning) { return; }

        // Dismissing the loading dialog calls willReturnBack, which sets returning before running
        // the base behaviour.
        mDialog.showLoading(m_context, null, true,
                new LoadingDialog.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        willReturnBack();
                    }
                });

        new Thread(new ShareListLoader(Gran_ShareDeviceActivity.this)).start();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_TRANSFER_DEVICE != requestCode) {
            return;
        }

        // Result 1 from the transfer page closes this screen. returning is set first so onStart
        // starts no reload, and the dialog is dismissed only if it is showing.
        if (1 == resultCode) {
            returning = true;
            Dialog dialog = mDialog.dialog;
            if (dialog != null && dialog.isShowing()) {
                mDialog.dismiss();
            }
            finish();
        }
    }

    // 加载数据
    public final void refreshItems() {
        synchronized (items) {
            synchronized (items) {
                // count drives both the heading text and the number of share rows. With 0, only
                // the heading follows the name row.
                int count = shares.size();

                // 分享人数提示
                String label = getString(R.string.device_share_tips, count);
                String kt;

                items.clear();

                items.add(new SettingItem(17, "", false));

                // [s] 名称
                kt = "g_device_name_cell";
                items.add(new SettingItem(34, kt, 3004));
                // [e]

                items.add(new SettingItem(17, "", false));

                items.add(new SettingItem(10, label, 3001));

                // Style depends on position: a lone row gets 3004. Otherwise, with count 3 for
                // example, keys "0", "1" and "2" get 3002, 3001 and 3003.
                if (count == 1) {
                    // 分享列表只有一个元素时使用单独的样式
                    items.add(new SettingItem(34, "0", 3004));
                } else {
                    for (int i = 0; i < count; i++) {
                        if (i == 0) {
                            items.add(new SettingItem(34, "" + i, 3002));
                        } else if (i == count - 1) {
                            items.add(new SettingItem(34, "" + i, 3003));
                        } else {
                            // 中间项
                            items.add(new SettingItem(34, "" + i, 3001));
                        }
                    }
                }
                // items is passed as the same list object, which each call rebuilds in place.
                adapter.setItems(items);
            }
        }
    }

    /** 初始化界面 */
    @Override
    public final void setupSubviews() {
        // [s] 适配透明状态栏
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        binding.contentLayout.setLayoutParams(lp);
        // [e]

        // [s] 初始化列表
        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;

        ListView listView = (ListView) binding.listView;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item被单击
                SettingItem item = (SettingItem) items.get(position);
                // Only type 34 rows open anything, and the device name row is excluded, so every
                // key reaching parseInt is a share index.
                if (item == null || item.type != 34) { return; }

                // 如果不是设备名称列，需要打开子页面
                String kt = (String) item.key;
                if (kt.equals("g_device_name_cell")) { return; }

                int index = Integer.parseInt(kt);

                // The chosen account is handed over through a static field rather than the bundle,
                // so it must be assigned before the page is started.
                Gran_SharedToDetailActivity.session = shares.get(index);
                Bundle bundle = new Bundle();
                bundle.putString("devid", device.deviceId);

                AppUtil.startActivity(m_context, Gran_SharedToDetailActivity.class, bundle);
            }
        });
        // [e]

        labels.put("g_device_name_cell", getString(R.string.device_name));
        refreshItems();
    }

    @Override
    public final Object createViewHolder(int position, View view) {
        SettingItem item = (SettingItem)items.get(position);

        int index = item.type;
        if (index == 34) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(R.dimen.list_cell_height)));
            SelectableHolder viewHolder = new SelectableHolder(m_context, view, item.style);
            viewHolder.iconView.setVisibility(View.GONE);
            return viewHolder;
        } else if (index == 10) {
            LabelHolder viewHolder = new LabelHolder(view);
            viewHolder.labelView.setTextColor(m_context.getColor(2131034245));
            viewHolder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.paragraph_size));
            return viewHolder;
        }
        // Other types get no holder, and bindViewHolder returns early on a null holder.
        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object holder) {
        if (holder == null) { return; }

        SettingItem item = (SettingItem)items.get(position);
        if (item == null) { return; }

        int type =  item.type;
        if (type == 34) {
            SelectableHolder viewHolder = (SelectableHolder) holder;
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText("");

            // labels holds only the device name key, so share rows get a null title here, which
            // the account replaces just below.
            viewHolder.titleView.setText(labels.get(item.key));
            viewHolder.applyTheme(m_context, item.style);

            String k = (String) item.key;
            if (k.equals("g_device_name_cell")) {
                viewHolder.subtitleView.setText(device.alias);
            } else {
                // The key parses back to the index refreshItems gave it, so "2" reads
                // shares.get(2).
                int index = Integer.parseInt(k);
                AccountInfo session = shares.get(index);
                viewHolder.titleView.setText(session.getAccount());
            }
        } else if (type == 10) {
            LabelHolder viewHolder = (LabelHolder) holder;
            String s = (String) item.key;
            viewHolder.labelView.setText(s);
        }
    }

    public void shareBtnAction(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("devid", device.deviceId);

        // Opens the add-share page with the same "devid" extra that this page reads in onCreate.
        AppUtil.startActivity(m_context, Gran_AddSharedUserActivity.class, bundle);
    }

    public void transferAdminBtnAction(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("devid", device.deviceId);

        // Started for a result so that onActivityResult can close this page when the transfer page
        // returns 1.
        AppUtil.startActivityForResult(this, Gran_TransferAdminActivity.class, bundle, REQUEST_TRANSFER_DEVICE);
    }

    /**
     * Set to true and never cleared in this class, so once it turns true onStart stops reloading
     * the share list.
     */
    public boolean returning = false;
    @Override
    public final void willReturnBack() {
        this.returning = true;

        super.willReturnBack();
    }
}
