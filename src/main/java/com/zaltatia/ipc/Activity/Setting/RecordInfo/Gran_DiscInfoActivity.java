/*
 * Shows the device's storage disk as total capacity, free capacity and status cells plus a format
 * button, and follows a format run until it ends. onStart claims DeviceManager's listener slot and
 * sends GET /Disk through cmd902. The reply comes back in onEvent as a DiskList event, is loaded
 * into diskModel, and the list is redrawn. While waitingForFormat is set, a reply that still
 * reports formatting schedules another query two seconds later through handleMessage, and
 * timerAction gives up once elapsedTicks reaches 30. willReturnBack releases the listener slot.
 */
package com.zaltatia.ipc.Activity.Setting.RecordInfo;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import app.settings.callbacks.DeviceSettingsBaseActivity;
import app.solver.ListLayoutBinding;
import callback.FormatDiskCallback;
import app.device.DeviceManager;
import app.dialog.LoadingDialog;
import app.holder.ButtonHolder;
import app.holder.SelectableHolder;
import model.DiskModel;
import settings.SettingItem;
import settings.SettingsAdapter;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_DiscInfoActivity extends DeviceSettingsBaseActivity
        implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {

    public ListLayoutBinding binding;

    public DiskModel diskModel;

    /**
     * True while a format run is being followed; onEvent clears it when the device rejects the
     * format call, and timerAction clears it on timeout.
     */
    public boolean waitingForFormat = false;

    /**
     * Counted up by timerAction, which declares failure at 30; each DiskList reply still reporting
     * formatting puts it back to 15.
     */
    public int elapsedTicks = 0;

    @Override
    public final Object createViewHolder(int type, View rootView) {
        // The type argument is used as a position in items, so the holder is built for the cell at
        // that index.
        SettingItem item = items.get(type);
        // 34: text cell, 7: button cell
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
                    // The tag is the item key set in bindViewHolder, so one listener can tell
                    // which button was pressed.
                    final String key = (String) view.getTag();
                    switch (key) {
                        case "g_format_btn_cell":
                            // Formatting is refused while the disk info has not loaded or the
                            // device reports nodisk; in both cases the current status text is
                            // shown instead.
                            if (!diskModel.loaded)
                                showMessage(m_context, diskModel.getStatusText());
                            else if (l_2.f0(diskModel.json, "Disk.DiskStorageAttribute").equals("nodisk"))
                                showMessage(m_context, diskModel.getStatusText());
                            else {
                                String title = getString(R.string.g_disc_format_btn);
                                String message = getString(R.string.g_disc_formatting_status_cell_warning);
                                // Formatting only goes ahead after the user answers this dialog,
                                // whose result is handed to FormatDiskCallback.
                                AppUtil.showDialog(m_context, title, message, new FormatDiskCallback(Gran_DiscInfoActivity.this));
                            }
                            break;
                    }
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
            // Cleared first so a reused view never keeps text from another cell; a key with no
            // case below stays blank.
            vh.subtitleView.setText("");
            vh.titleView.setText((CharSequence) params.get(item.key));
            vh.applyTheme(m_context, item.style);

            switch (item.key) {
                case "g_total_capacity_cell":
                    // Until diskModel has loaded, both capacity cells read 0 MB; afterwards the
                    // number is printed with Locale.ENGLISH so the digits stay ASCII, e.g. 1024
                    // becomes 1024 MB.
                    vh.subtitleView.setText(diskModel.loaded ? String.format(Locale.ENGLISH, "%d MB", l_2.Z(diskModel.json, "Disk.TotalCapacity", 0)) : "0 MB");
                    break;

                case "g_free_capacity_cell":
                    vh.subtitleView.setText(diskModel.loaded ? String.format(Locale.ENGLISH, "%d MB", l_2.Z(diskModel.json, "Disk.AvailableCapacity", 0)) : "0 MB");
                    break;

                case "g_status_cell":
                    vh.subtitleView.setText(diskModel.getStatusText());
                    break;
            }

        } else if (item.type == 7) {
            ButtonHolder holder2 = (ButtonHolder) holder;
            holder2.actionButton.setText((CharSequence) params.get(item.key));
            holder2.actionButton.setTag(item.key);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        // 110: query the disk again, 111: refresh the list
        switch (msg.what) {
            // Posted two seconds after a DiskList reply that still shows formatting, so the disk
            // is polled until its status changes.
            case 110:
                requestDiskList();
                break;

            // Posted 300 ms after the final DiskList reply, to redraw every cell from the new
            // model.
            case 111:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public final void onEvent(String eventName, String uid, JSONObject data) {
        // The listener slot is shared, so only events whose uid matches this screen's device are
        // handled.
        if (uid.equals(deviceInfo.deviceId) == false)
            return;

        if (eventName.equals("DiskList")) {
            try {
                diskModel.load(data.getString("xml"), data.getJSONObject("capacity"));

                // While a format is followed, a reply that failed to load is answered with another
                // query rather than shown.
                if (diskModel.loaded == false && waitingForFormat)
                    requestDiskList();
                else if (waitingForFormat && l_2.f0(diskModel.json, "Disk.DiskFormatStatus").equals("formatting")) {
                    // Putting the count back to 15 means timerAction allows 15 more ticks from
                    // this reply before it reports failure.
                    elapsedTicks = 15;

                    adapter.notifyDataSetChanged();
                    mUIHandler.sendEmptyMessageDelayed(110, 2 * 1000);

                } else {
                    // Any other reply ends the wait: the timer stops, the list is redrawn shortly
                    // after, and the loading dialog closes.
                    stopTimer();

                    mUIHandler.sendEmptyMessageDelayed(111, 300);
                    mDialog.dismiss();
                }

            } catch (JSONException e) {
                // A reply missing xml or capacity closes the dialog and rebuilds the list from
                // whatever the model still holds.
                e.printStackTrace();
                mDialog.dismiss();
                buildItemList();
            }

        } else if (eventName.equals("ResponseStatus")) {
            try {
                JSONObject json = data.getJSONObject("capacity");
                String requestURL= json.getString("requestURL");
                String statusCode = json.getString("statusCode");

                // Only replies to the format call are handled; a status code of 0 means the call
                // was accepted, so the disk is queried to follow progress.
                if (requestURL.startsWith("/Record/Format/Call")) {
                    if (waitingForFormat)
                        if (statusCode.equals("0"))
                            requestDiskList();
                        else {
                            // Any other code ends the wait and shows a failure dialog that cannot
                            // be cancelled.
                            waitingForFormat = false;

                            stopTimer();
                            AppUtil.showNonCancelableDialog(m_context,
                                    getString(R.string.g_fail),
                                    getString(R.string.g_disc_formatting_failure), null);

                            mDialog.dismiss();
                        }

                    else
                        stopTimer();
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

        applayCustomActionBar(getString(R.string.g_disc_info_title));
        translucentStatusBar();

        // Created before the list is built, since bindViewHolder reads it for every disk cell.
        diskModel = new DiskModel(m_context);

        setupSubviews();
        buildItemList();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Claimed on every start so device events reach onEvent; willReturnBack gives the slot up.
        DeviceManager.instance.listener = this;

        // Only the first start shows the loading dialog and queries the disk; dismissing that
        // dialog leaves the screen through willReturnBack.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            mDialog.showLoading(m_context, null, true, new LoadingDialog.DismissCallback() {
                @Override
                public void onDismiss() {
                    willReturnBack();
                }
            });

            requestDiskList();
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
            }
        });

        // bindViewHolder looks titles up by item key, so each key used in buildItemList needs an
        // entry here.
        params.put("g_total_capacity_cell", getString(R.string.g_disc_total_capacity_cell));
        params.put("g_free_capacity_cell", getString(R.string.g_disc_free_capacity_cell));
        params.put("g_status_cell", getString(R.string.g_disc_formatting_status_cell));
        params.put("g_format_btn_cell", getString(R.string.g_disc_format_btn));

        buildItemList();
    }

    @Override
    public final void timerAction()
    {
        // Outside a format run there is nothing to time, so the timer is stopped.
        if (waitingForFormat == false) {
            stopTimer();

        } else {
            // The pre-increment counts this tick before the check, so the timeout fires on the
            // tick that brings the count to 30.
            if (++elapsedTicks >= 30) {
                stopTimer();
                waitingForFormat = false;

                showMessage(m_context, R.string.g_disc_formatting_failure);
            }
        }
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

            List<SettingItem> fields = new ArrayList<>();
            fields.add(new SettingItem(34, "g_total_capacity_cell", 3002));
            fields.add(new SettingItem(34, "g_free_capacity_cell", 3002));
            fields.add(new SettingItem(34, "g_status_cell", 3002));

            // Cell background by position: 3004 single, 3002 first, 3003 last, 3001 middle
            for (int index = 0; index < fields.size(); ++index) {
                SettingItem item = fields.get(index);
                // With the three fields here the loop gives total 3002, free 3001 and status 3003.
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
            items.add(new SettingItem(7, "g_format_btn_cell", 3004));

            adapter.setItems(items);
        }
    }

    public final void requestDiskList() {
        // The answer does not come back from this call; it arrives later as a DiskList event in
        // onEvent.
        String url = "GET /Disk HTTP/1.1";
        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, url, "");
    }
}
