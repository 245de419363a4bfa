/*
 * Collects a target account and a set of numbered permissions for one device, then sends a share
 * request. onCreate looks up the device from the "devid" extra, preselects permissions "1" to "7",
 * then calls setupSubviews, which builds the list and fills items through refreshItems. The
 * adapter calls back into createViewHolder and bindViewHolder, which read items, labels,
 * selectedPermissions and visitorAccount. Toggling a permission button edits selectedPermissions
 * and rebuilds the list. shareBtnAction checks visitorAccount, posts the request on a worker
 * thread and reports the result on the UI thread.
 */
package com.zaltatia.ipc.Activity.ShareDevice;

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

import app.solver.ListLayoutBinding;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;

import app.dialog.InputDialog;

import app.holder.ActionHolder;
import app.holder.LabelHolder;
import app.holder.SelectableHolder;

import v4.SharedUserInputCallback;

import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_AddSharedUserActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener {

    public ListLayoutBinding binding;
    public SettingsAdapter adapter = null;
    /**
     * Raw list of SettingItem rows. The same object is handed to the adapter, and every position
     * the adapter reports is used as an index into it, so the two must stay in step.
     */
    public ArrayList items = new ArrayList();
    /**
     * Maps row keys to their titles and is filled in setupSubviews before the first refreshItems.
     * Rows of type 10 carry their text in the key itself and are not looked up here.
     */
    public HashMap<String, String> labels = new HashMap<>();        // 当前显示的标签
    /**
     * Holds permission numbers as decimal strings such as "3", not Integers, so every lookup
     * builds the string with "" + type. Order in this list carries no meaning, because
     * shareBtnAction rebuilds the share value by counting from 1 to 7.
     */
    public ArrayList<String> selectedPermissions = new ArrayList<>();   // 当选中的权限

    public DeviceInfo device = null;
    /**
     * Starts empty, which shareBtnAction rejects. It is shown under the visitor row and read again
     * on the UI thread when the success dialog is built.
     */
    public String visitorAccount = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 绑定视图，缺少必需的控件时抛出异常
        View view = getLayoutInflater().inflate(2131492894, null, false);
        // missingId is updated ahead of each lookup, so if any lookup yields null the nested
        // checks fall through to the throw below with the id of the first absent view.
        int missingId = 2131296423;
        Button button = (Button) l_2.Q(view, 2131296423);
        if (button != null) {
            missingId = 2131296678;
            ListView listView = (ListView) l_2.Q(view, 2131296678);
            if (listView != null) {
                missingId = 2131296690;
                LinearLayout layout = (LinearLayout) l_2.Q(view, 2131296690);
                if (layout != null) {
                    binding = new ListLayoutBinding((RelativeLayout) view, button, listView, layout, 2);
                    setContentView(binding.getRootLayout());
                    applayCustomActionBar(getString(R.string.shared_setting));
                    translucentStatusBar();

                    // 接收上一个页面传过来的参数
                    String _id = getIntent().getStringExtra("devid");
                    // This device is kept for the screen's lifetime: bindViewHolder reads its
                    // alias and shareBtnAction reads its deviceId.
                    device = DeviceManager.instance.findDevice(_id);

                    // 默认全选
                    selectedPermissions.add("1");   // 实况
                    selectedPermissions.add("2");   // 回放
                    selectedPermissions.add("3");   // 云台
                    selectedPermissions.add("4");   // 广播
                    selectedPermissions.add("5");   // 监听
                    selectedPermissions.add("6");   // 订阅报警
                    selectedPermissions.add("7");   // 配置

                    // Runs last so that device and the default permissions already exist when
                    // refreshItems and the binding code read them.
                    setupSubviews();
                    return;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /** 初始化界面 */
    @Override
    public final void setupSubviews() {
        // [s] 适配透明状态栏
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.container).setLayoutParams(lp);
        // [e]

        // [s] 初始化列表
        adapter = new SettingsAdapter(m_context);
        // Registering this activity as the listener routes holder creation and binding to
        // createViewHolder and bindViewHolder below.
        adapter.listener = this;

        ListView listView = (ListView) binding.headerLayout;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item被单击
                SettingItem item = (SettingItem) items.get(position);
                if (item == null) { return; }

                // Only the visitor row reacts to a row click. Permission rows change through their
                // own button listener, set in createViewHolder.
                if (item.key.equals("g_visitor_cell")) {
                    // 当点击了访问账号时，弹框
                    InputDialog.Builder dialog = new InputDialog.Builder(m_context);
                    String tile = labels.get("g_visitor_cell");
                    // The dialog is prefilled with the current visitorAccount, and its result goes
                    // to a SharedUserInputCallback built around this activity.
                    dialog.show(visitorAccount, getString(R.string.account_name_hint), new SharedUserInputCallback(Gran_AddSharedUserActivity.this)).show();
                }
            }
        });
        // [e]

        labels.put("g_device_name_cell", getString(R.string.device_name));
        labels.put("g_preview_permission_cell", getString(R.string.real_time_monitor));
        labels.put("g_playback_permission_cell", getString(R.string.device_play_back));
        labels.put("g_ptz_permission_cell", getString(R.string.control_cloud_platform));
        labels.put("g_talk_permission_cell", getString(R.string.talks));
        labels.put("g_listen_permission_cell", getString(R.string.listen));
        labels.put("g_subscrib_permission_cell", getString(R.string.subscription_alarm));
        labels.put("g_setting_permission_cell", getString(R.string.device_parameters));
        labels.put("g_visitor_cell", getString(R.string.visit_account));

        refreshItems();
    }

    // 重新加载数据
    public final void refreshItems() {
        // Rebuilds the whole row list each time. Rows store only a key and a style, so permission
        // and visitor state is read only when rows are bound.
        synchronized (items) {
            synchronized (items) {
                String kt;
                items.clear();

                items.add(new SettingItem(17, "g_general_split_cell", false));

                // [s] 名称
                kt = "g_device_name_cell";
                items.add(new SettingItem(34, kt, 3004));
                // [e]


                items.add(new SettingItem(17, "g_general_split_cell", false));

                // [s] 权限设置
                items.add(new SettingItem(10, getString(R.string.permission_setting), false));

                kt = "g_preview_permission_cell";      // 实时预览
                // The first permission row gets style 3002, the last gets 3003 and the five
                // between get 3001, so adding or removing a row means moving these styles too.
                items.add(new SettingItem(1, kt, 3002));

                kt = "g_playback_permission_cell";      // 回放
                items.add(new SettingItem(1, kt, 3001));

                kt = "g_ptz_permission_cell";           // 云台
                items.add(new SettingItem(1, kt, 3001));

                kt = "g_talk_permission_cell";          // 对讲
                items.add(new SettingItem(1, kt, 3001));

                kt = "g_listen_permission_cell";        // 监听
                items.add(new SettingItem(1, kt, 3001));

                kt = "g_subscrib_permission_cell";     // 订阅报警
                items.add(new SettingItem(1, kt, 3001));

                kt = "g_setting_permission_cell";      // 配置
                items.add(new SettingItem(1, kt, 3003));
                // [e]


                items.add(new SettingItem(17, "g_general_split_cell", false));

                // [s] 访问账号
                kt = "g_visitor_cell";
                items.add(new SettingItem(34, kt, 3004));
                // [e]

                adapter.setItems(items);
            }
        }
    }

    @Override
    public final Object createViewHolder(int position, View view) {
        // Only types 34, 10 and 1 get a holder. Any other type returns null, and bindViewHolder
        // returns early on a null holder.
        SettingItem item = (SettingItem)items.get(position);
        int type = item.type;

        if (type == 34) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(R.dimen.list_cell_height)));
            SelectableHolder holder = new SelectableHolder(m_context, view, item.style);
            holder.iconView.setVisibility(View.GONE);
            return holder;
        } else if (type == 10) {
            LabelHolder viewHolder = new LabelHolder(view);
            viewHolder.labelView.setTextColor(m_context.getColor(2131034245));
            viewHolder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.paragraph_size));
            return viewHolder;
        } else if (type == 1) {
            ActionHolder viewHolder = new ActionHolder(m_context, view, item.style);
            // The listener is attached once per holder and does not capture a row. It reads the
            // row key from the button's tag, which bindViewHolder sets each time the holder is
            // bound.
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // 权限设置
                    String key = (String) v.getTag();
                    // The new state is the inverse of the button's selected state, which
                    // bindViewHolder copied from selectedPermissions. For example, a selected
                    // playback button gives flag false and removes "2".
                    boolean flag = !v.isSelected();

                    switch (key) {
                        case "g_subscrib_permission_cell": setPermissionSelected(6, flag); break;        // 订阅报警
                        case "g_playback_permission_cell": setPermissionSelected(2, flag); break;     // 回放
                        case "g_ptz_permission_cell": setPermissionSelected(3, flag); break;             // 云台
                        case "g_talk_permission_cell": setPermissionSelected(4, flag); break;           // 对讲
                        case "g_listen_permission_cell": setPermissionSelected(5, flag); break;      // 监听
                        case "g_preview_permission_cell": {
                            // !! 实况选项不能取消选中
                            showMessage(m_context, R.string.preview_permission_not_allow_cancel);
                            break;
                        }
                        case "g_setting_permission_cell": setPermissionSelected(7, flag); break;    // 配置
                    }

                    // The button itself is not changed here. The list is rebuilt so the new
                    // selection is read from selectedPermissions when rows are next bound.
                    refreshItems();
                }
            });

            return viewHolder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object holder) {
        if (holder == null) { return; }

        SettingItem item = (SettingItem)items.get(position);
        if (item == null) { return; }

        int type = item.type;

        if (type == 34) {
            // [s] 绑定数据
            SelectableHolder viewHolder = (SelectableHolder) holder;
            // The subtitle is cleared first, so a row that sets none shows none. Only the device
            // name and visitor rows set it again below.
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText("");
            viewHolder.titleView.setText(labels.get(item.key));
            viewHolder.applyTheme(m_context, item.style);

            switch (item.key) {
                // This relies on onCreate having found the device.
                case "g_device_name_cell": viewHolder.subtitleView.setText(device.alias); break;
                case "g_visitor_cell": viewHolder.subtitleView.setText(visitorAccount); break;
            }
            // [e]
        } else if (type == 10) {
            LabelHolder viewHolder = (LabelHolder) holder;
            viewHolder.labelView.setText(item.key);
        } else if (type == 1) {
            ActionHolder viewHolder = (ActionHolder) holder;
            viewHolder.titleView.setText(labels.get(item.key));
            // The tag carries the row key to the click listener attached in createViewHolder.
            viewHolder.moreButton.setTag(item.key);
            viewHolder.applyTheme(m_context, item.style);

            switch (item.key) {
                case "g_subscrib_permission_cell": viewHolder.moreButton.setSelected(isPermissionSelected(6)); break;     // 订阅报警
                case "g_playback_permission_cell": viewHolder.moreButton.setSelected(isPermissionSelected(2)); break;    // 回放
                case "g_ptz_permission_cell": viewHolder.moreButton.setSelected(isPermissionSelected(3));  break;          // 云台
                case "g_talk_permission_cell": viewHolder.moreButton.setSelected(isPermissionSelected(4));  break;        // 对讲
                case "g_listen_permission_cell": viewHolder.moreButton.setSelected(isPermissionSelected(5));  break;    // 监听
                // Reads "1", which no call in this class removes, so the preview button stays
                // selected.
                case "g_preview_permission_cell":viewHolder.moreButton.setSelected(isPermissionSelected(1));  break;    // 实况
                case "g_setting_permission_cell": viewHolder.moreButton.setSelected(isPermissionSelected(7)); break; // 配置
            }
        }
    }

    // 判断权限是否选中
    public final boolean isPermissionSelected(int type) {
        // Compares against the decimal string, so type 4 looks for "4".
        return selectedPermissions.contains("" + type);
    }

    // 选中或取消某个权限
    public final void setPermissionSelected(int type, boolean flag) {
        // Removing first keeps at most one copy of each number. A re-selected number moves to the
        // end, so [1,2,3] with 2 toggled off then on becomes [1,3,2].
        selectedPermissions.remove("" + type);
        if (flag) {
            selectedPermissions.add("" + type);
        }
    }

    // 点击了共享按钮
    public void shareBtnAction(final View button) {
        // An empty or null account stops here with a message, and no dialog or thread starts.
        if (visitorAccount == null || visitorAccount.isEmpty()) {
            showMessage(m_context, R.string.device_share_target_no_input);
            return;
        }

        // An account equal to registry.account is refused before any request is sent.
        if (visitorAccount.equals(DeviceManager.instance.registry.account)) {
            showMessage(m_context, R.string.can_not_shared_to_yourself);
            return;
        }

        // The progress dialog opened here is closed only in the UI-thread runnable at the end of
        // the worker thread.
        mDialog.showMessage(m_context, null);

        // 发送请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the UI thread, and device, visitorAccount and
                // selectedPermissions are read from this worker thread.
                DeviceManager2 manager = DeviceManager.instance.registry;
                String deviceId = device.deviceId;
                String visitor = visitorAccount;
                // 拼装 share 参数
                StringBuffer buffer = new StringBuffer();
                // Counting from 1 to 7 emits numbers in ascending order whatever the list order.
                // For example, [1,3,2] gives "1,2,3," and the trailing comma is then cut to give
                // "1,2,3".
                for (int i = 1; i <= 7; i++) {
                    if (selectedPermissions.contains("" + i)) {
                        buffer.append(i + ",");
                    }
                }

                String sharePermission = buffer.toString();
                // The check leaves an empty string unchanged when nothing is selected.
                if (sharePermission.endsWith(",")) {
                    sharePermission = sharePermission.substring(0, sharePermission.length() - 1);
                }

                // refreshToken runs before serialNumber is put into params, so the request carries the
                // refreshed value.
                manager.refreshToken();
                JSONObject params = new JSONObject();
                // A failed put is only printed, and the request is still sent with whatever fields
                // were added.
                try {
                    params.put("did", deviceId);
                    params.put("visitor", visitor);
                    params.put("share", sharePermission);
                    params.put("sn", manager.serialNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject response = manager.sendJsonRequest("/api/mgr/lite/v1/safe/device-share-enter", true, params);
                // A null response, or one whose code is missing or not an integer, leaves code at
                // -1, which then goes to errorMessage like any other failure code.
                int code = -1;
                if (response != null) {
                    try {
                        code = response.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Copied to a final local so that the UI-thread runnable can capture it.
                final int result = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                        // Only code 200 counts as success. The message uses visitorAccount as it
                        // is when this runnable runs.
                        if (result == 200) {
                            AppUtil.showNonCancelableDialog(m_context, getString(R.string.success), getString(R.string.send_visit_request_success, visitorAccount), null);
                        } else {
                            showMessage(m_context, DeviceManager.instance.registry.errorMessage(result, false));
                        }
                    }
                });
            }
        }).start();
    }
}
