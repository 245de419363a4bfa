/*
 * Lists device entries split into two tabs by each entry's integer "type" (1 or 2, tracked in
 * mMode), lets the user toggle entries into a selection, and sends accept or reject requests for
 * that selection. onCreate binds the layout and calls setupSubviews, which wires the tab buttons
 * and list and builds rows through refreshCells, while onStart starts a ShareEventLoader thread.
 * Each row is a SettingItem in mCells whose key is an index into devices, and the adapter uses
 * this activity as its listener for createViewHolder and bindViewHolder. Accept and reject make
 * their requests on a worker thread, then on the UI thread replace devices, clear the selection,
 * rebuild rows and finish once no entries remain.
 */
package com.zaltatia.ipc.Activity.ShareDevice;

import android.os.Bundle;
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
import app.device.DeviceManager;
import app.device.DeviceManager2;
import databinding.ShareEventBinding;
import app.holder.DeviceInfoHolder;
import v4.ShareEventLoader;
import app.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_ShareEventActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener, View.OnClickListener {
    public ShareEventBinding binding;
    /**
     * Active tab, set to 1 by the my-device button and 2 by the others-device button; refreshCells
     * shows only devices whose "type" equals it.
     */
    public int mMode = 1;
    public SettingsAdapter adapter = null;
    /**
     * Row model handed to the adapter; refreshCells rebuilds it under its own lock, and the click
     * and holder callbacks index it by list position.
     */
    public ArrayList mCells = new ArrayList<>();
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = getLayoutInflater().inflate(2131492933, null, false);
        // The first required view that is missing is reported by its id
        int id = 2131296373;
        Button mainButton = (Button) l_2.Q(root, 2131296373);
        if (mainButton != null) {
            id = 2131296412;
            Button secondButton = (Button) l_2.Q(root, 2131296412);
            if (secondButton != null) {
                id = 2131296417;
                Button myDeviceButton = (Button) l_2.Q(root, 2131296417);
                if (myDeviceButton != null) {
                    id = 2131296420;
                    Button othersDeviceButton = (Button) l_2.Q(root, 2131296420);
                    if (othersDeviceButton != null) {
                        id = 2131296678;
                        ListView listView = (ListView) l_2.Q(root, 2131296678);
                        if (listView != null) {
                            id = 2131296690;
                            LinearLayout contentLayout = (LinearLayout) l_2.Q(root, 2131296690);
                            if (contentLayout != null) {
                                // Reached only when all six lookups returned non-null, so every
                                // binding field is set; the root is cast to RelativeLayout.
                                binding = new ShareEventBinding((RelativeLayout) root, mainButton, secondButton,
                                        myDeviceButton, othersDeviceButton, listView, contentLayout);
                                setContentView(binding.getRoot());

                                applayCustomActionBar(getString(2131821369));
                                translucentStatusBar();

                                // getStringExtra yields null when the starting Intent has no
                                // "devid" extra.
                                String devid = getIntent().getStringExtra("devid");
                                DeviceManager.instance.findDevice(devid);

                                // Runs after binding is assigned and set as content, because
                                // setupSubviews reads binding's views.
                                setupSubviews();
                                return;
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Runs on every start, so each return to this activity starts another loader thread, which
        // is handed this activity.
        mDialog.showLoading(m_context, null,true, this::willReturnBack);
        mDialog.showMessage(m_context, null);
        Thread workThread = new Thread(new ShareEventLoader(this));
        workThread.start();
    }

    @Override
    public final void setupSubviews() {
        // The top margin is the offset from StatusBarUtil, which moves the content down by that
        // amount; the other three margins are 0.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0 , StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        binding.contentLayout.setLayoutParams(params);

        binding.btnMyDevice.setOnClickListener(this);
        binding.btnOthersDevice.setOnClickListener(this);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key of a device row is the index refreshCells gave it, e.g. key "2" selects
                // devices.get(2). A tap toggles that entry in selected_devices, and
                // notifyDataSetChanged re-runs bindViewHolder to update the icon.
                SettingItem item = (SettingItem) mCells.get(position);
                if (item != null) {
                    JSONObject device = (JSONObject) devices.get(Integer.parseInt(item.key));
                    // contains and remove go through equals, which JSONObject does not override,
                    // so matching is by instance; this works because the selection holds the same
                    // objects as devices.
                    if (selected_devices.contains(device)) {
                        selected_devices.remove(device);
                    } else {
                        selected_devices.add(device);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        refreshCells();
    }

    final HashMap mLabels = new HashMap<>();

    /**
     * Entries behind the rows, each a JSONObject read for "type", "id" and, on tab 2, "did". While
     * it is null, refreshCells builds no rows.
     */
    public ArrayList devices = null;
    /**
     * Holds instances taken from devices. It is cleared whenever devices is replaced or the tab
     * changes, so it never refers to entries outside the current list and tab.
     */
    public ArrayList selected_devices = new ArrayList<>();
    @Override
    public final Object createViewHolder(int position, View convertView) {
        SettingItem item = (SettingItem) mCells.get(position);
        // Only device rows (type 38) get a holder. Split rows get null, and `bindViewHolder` skips
        // them.
        if (item.type == 38) {
            return new DeviceInfoHolder(convertView);
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object holder) {
        if (holder == null) return;
        SettingItem item = (SettingItem) mCells.get(position);
        if (item == null) return;
        if (item.type == 38) {
            DeviceInfoHolder deviceHolder = (DeviceInfoHolder)holder;
            try {
                // If bindInfo or the "id" read throws JSONException, the icon state is skipped,
                // but the divider below is still set.
                JSONObject device = (JSONObject) devices.get(Integer.parseInt(item.key));
                deviceHolder.bindInfo(device);

                device.getString("id");

                // The icon's selected state mirrors membership in selected_devices, which the row
                // click toggles.
                deviceHolder.iconView.setSelected(selected_devices.contains(device));
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            deviceHolder.divider.setVisibility(item.showDivider ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds rows for the current tab: each matching device adds a split row and then a device
     * row keyed by its index in devices. E.g. types [1, 2, 1] with mMode 1 give split, "0", split,
     * "2".
     */
    public final void refreshCells() {
        // The tab buttons reflect mMode even when there are no rows.
        binding.btnMyDevice.setSelected(mMode == 1);
        binding.btnOthersDevice.setSelected(mMode == 2);

        synchronized (mCells) {
            mCells.clear();

            if (devices != null && devices.size() > 0) {
                for (int i = 0; i < devices.size(); i++) {
                    try {
                        JSONObject device = (JSONObject) devices.get(i);
                        // An entry with no integer "type" throws here and gets no rows, but the
                        // loop goes on with the rest.
                        int type = device.getInt("type");
                        if (type == mMode) {
                            mCells.add(new SettingItem(17, "g_general_split_cell", false));
                            mCells.add(new SettingItem(38, i + "", 3004));
                        }
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            // setItems is called even with no rows, so an empty or null devices leaves an empty
            // list.
            adapter.setItems(mCells);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == 2131296417) {
            if (mMode != 1) {
                mMode = 1;
                selected_devices.clear();
                refreshCells();
            }
        } else if (view.getId() == 2131296420) {
            if (mMode != 2) {
                mMode = 2;
                selected_devices.clear();
                refreshCells();
            }
        }
    }

    public void rejectBtnAction(View view) {
        // With an empty selection, only a message is shown and no request is sent.
        if (selected_devices.size() == 0) {
            showMessage(m_context, 2131821379);
            return;
        }

        mDialog.showMessage(m_context, null);
        // Copy of the selection for the worker, so toggles on the UI thread while the request runs
        // do not change what is sent.
        final ArrayList selection = new ArrayList<>(selected_devices);
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceManager manager = DeviceManager.instance;
                DeviceManager2 registry = manager.registry;
                ArrayList selected = selection;
                registry.refreshToken();

                String id = "";
                // Joins ids with commas and drops the trailing one, e.g. ids 12 and 15 become
                // "12,15". An entry with no integer "id" is left out of the list.
                for (int i = 0; i < selected.size(); i++) {
                    JSONObject device = (JSONObject) selected.get(i);
                    try {
                        id = id + device.getInt("id") + ",";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (id.endsWith(",")) {
                    id = id.substring(0, id.length() - 1);
                }

                JSONObject bodyObj = new JSONObject();
                try {
                    bodyObj.put("id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // code stays -1 when there is no response or no integer "code", and -1 then goes
                // to errorMessage on the UI thread.
                JSONObject responseObj = registry.sendJsonRequest("/api/mgr/lite/v1/safe/device-info-cancel", true, bodyObj);
                int code = -1;
                if (responseObj != null) {
                    try {
                        code = responseObj.getInt("code");

                        if (code == 200) {
                            // After a 200, the rejected entries leave the registry's list before
                            // loadShareEntries runs below.
                            registry.shareEntries.removeAll(selected);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ArrayList loaded = null;
                if (code == 200) {
                    // The entries are loaded on this worker thread. `devices` is replaced with them,
                    // and the rows are rebuilt, on the UI thread below.
                    loaded = (ArrayList) DeviceManager.instance.registry.loadShareEntries();
                }
                final ArrayList newDevices = loaded;

                int result = code;
                // devices, selected_devices and the rows change only in this UI-thread block,
                // never on the worker.
                Gran_ShareEventActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                        if (result == 200) {
                            // If loadShareEntries returns null, devices becomes null, refreshCells
                            // builds no rows, and the check below finishes the activity.
                            devices = newDevices;
                            selected_devices.clear();
                            refreshCells();

                            showMessage(m_context, 2131821011);

                            if (devices == null || devices.size() == 0) {
                                // 所有权限都拒绝后返回列表界面
                                finish();
                            }
                        } else {
                            showMessage(m_context, DeviceManager.instance.registry.errorMessage(result, false));
                        }
                    }
                });
            }
        });
        workThread.start();
    }

    /**
     * Follows the same flow as rejectBtnAction, but the request depends on mMode: tab 1 confirms a
     * share for all selected ids in one request, and tab 2 confirms a transfer with one request
     * per selected device.
     */
    public void acceptBtnAction(View view) {
        if (selected_devices.size() == 0) {
            showMessage(m_context, 2131821379);
            return;
        }

        mDialog.showMessage(m_context, null);
        final ArrayList selection = new ArrayList<>(selected_devices);
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int result = -1;
                // mMode is read on the worker thread when it runs, not when the button is pressed.
                if (mMode == 1) {
                    DeviceManager2 registry = DeviceManager.instance.registry;
                    ArrayList selected = selection;
                    registry.refreshToken();

                    String id = "";
                    for (int i = 0; i < selected.size(); i++) {
                        JSONObject device = (JSONObject) selected.get(i);
                        try {
                            id = id + device.getInt("id") + ",";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (id.endsWith(",")) {
                        id = id.substring(0, id.length() - 1);
                    }

                    // Sends the same comma-joined "id" body as the reject path, e.g. "12,15".
                    JSONObject bodyObj = new JSONObject();
                    try {
                        bodyObj.put("id", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject responseObj = registry.sendJsonRequest("/api/mgr/lite/v1/safe/device-confire-share", true, bodyObj);
                    if (responseObj != null) {
                        try {
                            result = responseObj.getInt("code");

                            if (result == 200) {
                                // 删除选中列表
                                registry.shareEntries.removeAll(selected);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Walks devices in list order and sends one request for each entry found in
                    // the snapshot, with "sn" from the registry and that entry's "did". result
                    // keeps the code of the last request. E.g. two selected devices answering 500
                    // then 200 end with 200, and a null response or a non-integer code sets -1.
                    for (int i = 0; i < devices.size(); i++) {
                        try {
                            JSONObject device = (JSONObject) devices.get(i);
                            if (selection.contains(device)) {
                                DeviceManager2 registry = DeviceManager.instance.registry;
                                String did = device.getString("did");
                                registry.refreshToken();

                                JSONObject bodyObj = new JSONObject();
                                try {
                                    bodyObj.put("sn", registry.serialNumber);
                                    bodyObj.put("did", did);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JSONObject responseObj = registry.sendJsonRequest("/api/mgr/lite/v1/safe/device-confire-transfer", true, bodyObj);
                                if (responseObj != null) {
                                    try {
                                        result = responseObj.getInt("code");
                                        // continue skips the reset to -1 below, so only a response
                                        // with a readable code keeps its value.
                                        continue;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                result = -1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                ArrayList loaded = null;
                // After a 200 in either mode, entries are reloaded here. Unlike the reject path,
                // the device list is also synced and connections refreshed on this worker thread,
                // before the UI update.
                if (result == 200) {
                    DeviceManager manager = DeviceManager.instance;
                    loaded = (ArrayList) manager.registry.loadShareEntries();
                    manager.registry.syncDeviceList();
                    manager.refreshConnections(false);
                }
                final ArrayList newDevices = loaded;

                int code = result;
                Gran_ShareEventActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                        if (code == 200) {
                            devices = newDevices;
                            selected_devices.clear();
                            refreshCells();

                            showMessage(m_context, 2131821011);

                            if (devices == null || devices.size() == 0) {
                                finish();
                            }
                        } else {
                            showMessage(m_context, DeviceManager.instance.registry.errorMessage(code, false));
                        }
                    }
                });
            }
        });
        workThread.start();
    }
}
