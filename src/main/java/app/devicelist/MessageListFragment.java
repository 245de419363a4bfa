package app.devicelist;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.Activity.Message.Gran_MessageDetailActivity;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.EventRecord;
import app.holder.InfoHolder;
import app.util.AppUtil;
import app.util.DevMessageDbHelper;

import androidx.appcompat.widget.l_2;

import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import app.databinding.MessageListBinding;

import settings.SettingItem;
import settings.SettingsAdapter;

public class MessageListFragment extends BaseToastFragment implements SettingsAdapter.SettingsAdapterListener, View.OnClickListener {

    public MessageListBinding binding;
    public MainActivity mainActivity = null;
    public SettingsAdapter adapter = null;
    public ArrayList<SettingItem> listItems = new ArrayList<>();
    public ArrayList<DeviceInfo> devices = new ArrayList<>();
    public boolean editMode = false;
    public ArrayList<String> selectedIds = new ArrayList<>();
    public RelativeLayout rootView = null;

    @Override
    public final Object createViewHolder(int position, View view) {
        if (listItems.get(position).type == 19) {
            InfoHolder holder = new InfoHolder(view);
            holder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    String deviceId = (String) view.getTag();
                    if (selectedIds.contains(deviceId)) {
                        selectedIds.remove(deviceId);
                        ((ImageView) view).setSelected(false);
                    } else {
                        selectedIds.add(deviceId);
                        ((ImageView) view).setSelected(true);
                    }
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int position, Object rawHolder) {
        InfoHolder holder;
        SettingItem item;
        DeviceInfo device;
        if (rawHolder == null) {
            return;
        }

        item = this.listItems.get(position);
        if (item == null) {
            return;
        }

        if (item.type == 19) {
            device = this.devices.get((Integer) item.tag);
            holder = (InfoHolder) rawHolder;
            holder.nameView.setText(device.alias);
            holder.aliasView.setText(device.label);
            holder.hostView.setText(device.shareNumber + "");
            holder.hostView.setVisibility(device.shareNumber > 0 ? View.VISIBLE : View.GONE);
            if (new File(device.storageKey).exists()) {
                ObjectKey objectKey =  new ObjectKey(new File(device.storageKey).lastModified());
                Glide.with(this.context).load(device.storageKey).signature(objectKey).fitCenter().into(holder.iconView);
            } else {
                holder.iconView.setImageResource(2131623962);
            }
            holder.thumbView.setTag(device.deviceId);
            holder.thumbView.setSelected(selectedIds.contains(device.deviceId));
            holder.thumbView.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        }
    }

    public final void loadMessageCounts() {
        int messageCount;
        ArrayList<DeviceInfo> results = new ArrayList<>();
        ArrayList<DeviceInfo> devices = DeviceManager.instance.getDeviceList();
        for (DeviceInfo device : devices) {
            SQLiteOpenHelper sqLiteOpenHelper = DevMessageDbHelper.getInstance(this.context);
            Cursor cursor = sqLiteOpenHelper.getWritableDatabase().query("DevMessageTable", null, "devid=? and delflag=0", new String[]{device.deviceId}, null, null, null);
            messageCount = cursor.getCount();
            cursor.close();
            // Only devices that still have messages are listed
            if (messageCount > 0) {
                sqLiteOpenHelper = DevMessageDbHelper.getInstance(this.context);
                cursor = sqLiteOpenHelper.getWritableDatabase().query("DevMessageTable", null, "devid=? and delflag=0 and readflag = 0", new String[]{device.deviceId}, null, null, null);
                messageCount = cursor.getCount();
                cursor.close();
                device.shareNumber = messageCount;

                DevMessageDbHelper dbHelper = DevMessageDbHelper.getInstance(this.context);
                cursor = dbHelper.getWritableDatabase().query("DevMessageTable", null, "devid=? and delflag=0", new String[]{device.deviceId}, null, null, "datetime desc limit 1");
                EventRecord record = null;
                while (cursor.moveToNext()) {
                    record = new EventRecord(dbHelper.context);
                    record.loadFromCursor(cursor);
                }
                cursor.close();
                device.label = record == null ? "" : record.dateTime;
                results.add(device);
            }
        }
        this.devices = results;
        this.refreshList();
    }

    public final void refreshList() {
        if (this.adapter == null) {
            return;
        }

        this.binding.editButton.setEnabled(this.devices.size() > 0);
        synchronized (this.listItems) {
            this.listItems.clear();

            for (int index = 0; index < this.devices.size(); index += 1) {
                DeviceInfo info = this.devices.get(index);
                SettingItem item = new SettingItem(19, info.deviceId, false);
                item.tag = index;
                this.listItems.add(item);
            }

            this.adapter.setItems(this.listItems);
        }
    }

    public final void setEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
        this.selectedIds.clear();
        this.binding.deleteButton.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        this.binding.cancelButton.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        this.binding.editButton.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_button:
                if (this.selectedIds.size() != 0) {
                    AppUtil.showDialog(this.context, this.getString(R.string.prompt), this.getString(R.string.confirm_clear_message), new ClearMessagesConfirmListener(this));
                }

                break;
            case R.id.cancel_button:
                this.setEditMode(false);
                break;
            case R.id.edit_button:
                this.setEditMode(true);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(this.tag, "onCreate");
        this.mainActivity = MainActivity.instance;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Objects.toString(this.rootView);
        if (this.rootView != null) {
            return this.rootView;
        }
        View view = inflater.inflate(2131492977, parent, false);
        // Look up the required child views; the id of the first missing one is reported
        int missingId = R.id.edit_button;
        ImageView editButton = (ImageView) l_2.Q(view, R.id.edit_button);
        if (editButton != null) {
            missingId = 2131296678;
            ListView listView = (ListView) l_2.Q(view, 2131296678);
            if (listView != null) {
                missingId = 2131296812;
                SmartRefreshLayout refreshLayout = (SmartRefreshLayout) l_2.Q(view, 2131296812);
                if (refreshLayout != null) {
                    missingId = 2131296829;
                    RelativeLayout emptyView = (RelativeLayout) l_2.Q(view, 2131296829);
                    if (emptyView != null) {
                        missingId = 2131296841;
                        if ((RelativeLayout) l_2.Q(view, 2131296841) != null) {
                            missingId = R.id.cancel_button;
                            TextView cancelButton = (TextView) l_2.Q(view, R.id.cancel_button);
                            if (cancelButton != null) {
                                missingId = R.id.clear_button;
                                TextView deleteButton = (TextView) l_2.Q(view, R.id.clear_button);
                                if (deleteButton != null) {
                                    RelativeLayout root = (RelativeLayout) view;
                                    this.binding = new MessageListBinding(root, editButton, listView, refreshLayout, emptyView, cancelButton, deleteButton);
                                    this.rootView = root;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (this.rootView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
        adapter = new SettingsAdapter(this.context);
        adapter.listener = this;
        binding.listView.setAdapter(adapter);
        binding.listView.setEmptyView(binding.emptyView);
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = listItems.get(position);
                if (item != null) {
                    DeviceInfo device = devices.get((Integer) item.tag);
                    if (editMode) {
                        if (selectedIds.contains(device.deviceId)) {
                            selectedIds.remove(device.deviceId);
                        } else {
                            selectedIds.add(device.deviceId);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(context, Gran_MessageDetailActivity.class, bundle);
                    }
                }
            }
        });
        binding.deleteButton.setOnClickListener(this);
        binding.cancelButton.setOnClickListener(this);
        binding.editButton.setOnClickListener(this);
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.refresh_header_pulling);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refresh_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.refresh_header_release);
        ClassicsHeader header = new ClassicsHeader(context);
        header.setEnableLastTime(false);
        header.setFinishDuration(0);
        header.setAccentColor(context.getColor(R.color.accentHighlight));
        binding.refreshLayout.setRefreshHeader(header);
        binding.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMessageCounts();
                binding.refreshLayout.finishRefresh();
            }
        });
        refreshList();

        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.loadMessageCounts();
        this.binding.refreshLayout.finishRefresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.setEditMode(false);
    }
}
