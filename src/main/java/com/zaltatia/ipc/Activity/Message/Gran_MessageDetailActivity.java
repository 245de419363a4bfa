/*
 * Shows the stored event messages of one device, named by the "devid" intent extra, in a
 * pull-to-refresh list, and lets the user open per-message options or select and delete messages
 * in edit mode. onCreate binds the views and the device, setupSubviews wires the adapter, item
 * clicks and the refresh and load-more listeners, and onResume registers for DeviceManager events
 * and calls loadMessages for the first page of 50. The messages and rows lists are kept parallel:
 * refreshAdapter rebuilds one type-20 SettingItem per message, and the view holder callbacks index
 * both lists by the same position. Selection lives in each record's flagged field, which the tool
 * view's delete and select-all actions read and write. A subscription request runs
 * DeviceManager.requestP2PInfo on a background thread, and onEvent dismisses the progress dialog
 * on the UI thread when a result for this device arrives.
 */
package com.zaltatia.ipc.Activity.Message;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.v0_2;

import com.bumptech.glide.Glide;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.View.Gran_AlbumToolView;
import com.zaltatia.ipc.View.Gran_EmptyView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.dialog.IndexClickListener;
import app.dialog.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.message.DeleteMessagesListener;
import app.message.MessageActionHandler;
import app.message.MessageOptionHandler;

import org.json.JSONObject;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.device.EventRecord;
import app.editbar.EditBarView;
import app.holder.MediaHolder;
import app.util.AppUtil;
import app.util.DevMessageDbHelper;
import app.util.DeviceStore;
import app.util.StatusBarUtil;
import databinding.MessageDetailBinding;
import settings.SettingItem;
import settings.SettingsAdapter;

public class Gran_MessageDetailActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener, Gran_AlbumToolView.ToolListener, DeviceManager.ResultListener {
    /**
     * Taken from mActionBar after applayCustomActionBar in onCreate; its right button shows an
     * icon normally and a text label while in edit mode.
     */
    public EditBarView titleBar = null;
    public MessageDetailBinding binding;
    public SettingsAdapter adapter = null;
    /**
     * Holds one SettingItem per entry of messages, at the same index; any change to messages has
     * to be followed by refreshAdapter before the adapter reads these rows.
     */
    public ArrayList rows = new ArrayList();
    /**
     * Replaced wholesale by loadMessages and appended to by load more; load more treats the last
     * entry as the oldest one shown.
     */
    public ArrayList messages = new ArrayList();

    public DeviceInfo device = null;

    public boolean editMode = false;
    /**
     * Mirrors whether every message is flagged; setEditMode resets it to false each time it runs.
     */
    public boolean allSelected = false;

    /**
     * The int argument is used as a row index; only type-20 rows get a MediaHolder, and for any
     * other type the null result makes bindViewHolder return early.
     */
    @Override
    public final Object createViewHolder(int type, View cell) {
        SettingItem item = (SettingItem)this.rows.get(type);
        if (item.type == 20) {
            return new MediaHolder(cell);
        }
        return null;
    }

    @Override
    public final void bindViewHolder(int type, Object thisHolder) {
        if (thisHolder == null) return;
        SettingItem item = (SettingItem)this.rows.get(type);
        if (item == null) return;

        if (item.type == 20) {
            boolean found = false;
            MediaHolder holder = (MediaHolder)thisHolder;
            {
                // Reads messages at the same index as rows, so both lists must have equal length
                // and order, which refreshAdapter keeps.
                EventRecord message = (EventRecord)this.messages.get(type);
                // The selected state of the icon shows whether the record is flagged for deletion.
                holder.iconView.setSelected(message.flagged);
                holder.titleView.setText(message.getEventDescription());
                holder.subtitleView.setText(message.dateTime);
                // An empty spsFileName means the record has no snapshot, so the placeholder image
                // is used.
                if (message.spsFileName.length() > 0) {
                    String filePath = message.getSpsFilePath();
                    // A finished download may still carry its temporary suffix
                    if (!new File(filePath).exists()) {
                        String tmpPath = v0_2.b(filePath, "tmp");
                        File tmpFile = new File(tmpPath);
                        // When only the temporary file exists it is renamed to the final path, so
                        // this bind and later ones load the final file.
                        if (tmpFile.exists()) {
                            tmpFile.renameTo(new File(filePath));
                        }
                    }
                    if (new File(filePath).exists()) {
                        // found is set once the file is handed to Glide, so the placeholder below
                        // is skipped.
                        Glide.with(m_context).load(filePath).fitCenter().into(holder.coverView);
                        found = true;
                    }
                }
                if (!found) {
                    holder.coverView.setImageResource(2131623962);
                }
            }
            // In edit mode the selection icon replaces the thumb view; outside edit mode the
            // reverse.
            boolean isEditing = this.editMode;
            holder.iconView.setVisibility(isEditing ? View.VISIBLE : View.GONE);
            holder.thumbView.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Type 1 deletes the flagged records and type 5 toggles select-all; any other type does
     * nothing.
     */
    @Override
    public final void onToolClick(int type) {
        if (type != 1) {
            if (type == 5) {
                // Select-all flips the shared flag and copies it to every record, so a second tap
                // clears all selections; the tool view is enabled only while everything is
                // selected.
                boolean flag = !this.allSelected;
                this.allSelected = flag;
                Gran_AlbumToolView toolView = (Gran_AlbumToolView) this.binding.toolView;
                toolView.setSelectAll(flag);
                Gran_AlbumToolView toolView2 = (Gran_AlbumToolView) this.binding.toolView;
                toolView2.setEnabled(this.allSelected);
                Iterator it = this.messages.iterator();
                while (it.hasNext()) {
                    EventRecord s2 = (EventRecord)it.next();
                    s2.flagged = this.allSelected;
                }
                this.refreshAdapter();
            }
            return;
        }
        // Collects every flagged record for the confirmation dialog.
        ArrayList deletemessageList = new ArrayList();
        ArrayList deleteremidList = new ArrayList();
        Iterator it = this.messages.iterator();
        while (it.hasNext()) {
            EventRecord s2 = (EventRecord)it.next();
            if (!s2.flagged) continue;
            deletemessageList.add(s2);
            deleteremidList.add(s2.identify);
        }
        int num = deletemessageList.size();
        // With nothing flagged no dialog is shown.
        if (num == 0) return;
        // The records are removed only if the user confirms, through the listener that receives
        // the collected list.
        AppUtil.showDialog(this.m_context, getString(2131821452), getString(2131820769), new DeleteMessagesListener(this, deletemessageList));
    }


    /**
     * Events for other devices are dropped, as are unknown event names. Each of the four
     * subscription results dismisses the progress dialog that requestSubscribe showed; failures
     * show a short message and successes a non-cancelable dialog, all posted to the UI thread
     * because dialogs must be touched there.
     */
    @Override
    public final void onEvent(String event, String devid, JSONObject data) {
        if (!devid.equals(this.device.deviceId)) return;
        if (event.equals("SubscribResultFail")) {
            this.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Gran_MessageDetailActivity.this.mDialog.dismiss();

                    showMessage(m_context, 2131820966);
                }
            });
        } else if (event.equals("SubscribResultOK")) {
            this.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Gran_MessageDetailActivity.this.mDialog.dismiss();

                    AppUtil.showNonCancelableDialog(Gran_MessageDetailActivity.this.m_context, getString(2131821452), getString(2131820967), null);
                }
            });
        } else if (event.equals("UnSubscribResultOK")) {
            this.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Gran_MessageDetailActivity.this.mDialog.dismiss();

                    AppUtil.showNonCancelableDialog(Gran_MessageDetailActivity.this.m_context, getString(2131821452), getString(2131820963), null);
                }
            });
        } else if (event.equals("UnSubscribResultFail")) {
            this.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Gran_MessageDetailActivity.this.mDialog.dismiss();

                    showMessage(m_context, 2131820962);
                }
            });
        }
    }

    /**
     * Replaces messages with up to 50 records of this device from the database and rebuilds the
     * rows. Load more is enabled only when a full page of 50 came back, since a shorter page means
     * nothing older remains; for example 37 records disable it. Also ends any running
     * pull-to-refresh.
     */
    public final void loadMessages() {
        DevMessageDbHelper db = DevMessageDbHelper.getInstance(this.m_context);
        this.messages = (ArrayList)db.queryMessages(this.device.deviceId, 50);
        int n = this.messages.size();

        this.refreshAdapter();
        ((SmartRefreshLayout) this.binding.refreshLayout).setEnableLoadMore(this.messages.size() < 50 ? false : true);
        ((SmartRefreshLayout) this.binding.refreshLayout).finishRefresh();

        // Queued on the UI thread after the list is shown: fetches this device's records again
        // with a limit argument of 0, marks them read in the database and sets isRead on the
        // returned objects.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                List list = DevMessageDbHelper.getInstance(Gran_MessageDetailActivity.this.m_context).queryMessages(Gran_MessageDetailActivity.this.device.deviceId, 0);
                DevMessageDbHelper instance = DevMessageDbHelper.getInstance(Gran_MessageDetailActivity.this.m_context);
                instance.markAsRead(list);
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    EventRecord s = (EventRecord)it.next();
                    s.isRead = true;
                }
            }
        });
    }

    /**
     * Inflates the layout and looks up the five required children in order; missingId always holds
     * the id being looked up, so the exception names the first view that was absent.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = this.getLayoutInflater().inflate(2131492914, null, false);
        int missingId = 2131296531;
        Gran_EmptyView emptyView = (Gran_EmptyView) l_2.Q(root, 2131296531);
        if (emptyView != null) {
            missingId = 2131296678;
            ListView listView = (ListView) l_2.Q(root, 2131296678);
            if (listView != null) {
                missingId = 2131296812;
                SmartRefreshLayout refreshLayout = (SmartRefreshLayout) l_2.Q(root, 2131296812);
                if (refreshLayout != null) {
                    missingId = 2131296824;
                    RelativeLayout contentLayout = (RelativeLayout) l_2.Q(root, 2131296824);
                    if (contentLayout != null) {
                        missingId = 2131296989;
                        Gran_AlbumToolView toolView = (Gran_AlbumToolView) l_2.Q(root, 2131296989);
                        if (toolView != null) {
                            this.binding = new MessageDetailBinding((LinearLayout) root, emptyView, listView, refreshLayout, contentLayout, toolView);
                            this.setContentView(this.binding.getRoot());
                            this.translucentStatusBar();

                            String devid = this.getIntent().getStringExtra("devid");
                            // The device is looked up by the intent's "devid" extra and its alias
                            // becomes the title.
                            this.device = DeviceManager.instance.findDevice(devid);
                            this.applayCustomActionBar(this.device.alias);
                            this.titleBar = (EditBarView) mActionBar;
                            this.titleBar.setNormalRightBtnSrc(2131624093);
                            ((Gran_AlbumToolView) this.binding.toolView).setToolViewType(2);

                            // setupSubviews has to run before refreshAdapter, because the adapter
                            // that refreshAdapter fills is created there.
                            this.setupSubviews();
                            this.refreshAdapter();

                            // For an unsubscribed device (state 0) a two-button dialog offers a
                            // subscription; only the button at index 1 calls requestSubscribe.
                            if (this.device.subscribeState == 0) {
                                AppUtil.showDialogWithButtons(this.m_context, getString(2131821452), getString(2131820968), getString(2131820818), getString(2131820794), new IndexClickListener(){

                                    @Override
                                    public void didClickedIndex(int index) {
                                        if (index == 1)
                                            Gran_MessageDetailActivity.this.requestSubscribe();
                                    }
                                });
                            }
                            return;
                        }
                    }
                }
            }
        }
        // A required child view is missing from the inflated layout
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Leaving the screen exits edit mode, so no selection survives a pause.
     */
    @Override
    public final void onPause() {
        this.setEditMode(false);
        super.onPause();
    }

    /**
     * Registers this activity as DeviceManager's listener, replacing any earlier one, and reloads
     * the list on every resume; willReturnBack clears the registration.
     */
    @Override
    public final void onResume() {
        super.onResume();
        DeviceManager.instance.listener = this;
        this.loadMessages();
    }

    /**
     * Each row carries type 20 and the record's identify; the rebuilt list is handed to the
     * adapter while the lock on rows is held.
     */
    public final void refreshAdapter() {
        synchronized (this.rows) {
            this.rows.clear();
            for (int i = 0; i < this.messages.size(); ++i) {
                EventRecord message = (EventRecord)this.messages.get(i);
                SettingItem text = new SettingItem(20, message.identify, false);
                this.rows.add(text);
            }
            this.adapter.setItems(this.rows);
        }
    }

    /**
     * Always clears allSelected and disables the tool view, so a fresh edit session starts with
     * delete and the select-all state inactive.
     */
    public final void setEditMode(boolean on) {
        this.allSelected = false;
        this.editMode = on;
        if (this.editMode) {
            this.titleBar.setNormalRightBtnText(getString(2131820703));
        } else {
            this.titleBar.setNormalRightBtnSrc(2131624093);
        }
        ((Gran_AlbumToolView) this.binding.toolView).setVisibility(on ? View.VISIBLE : View.GONE);
        ((Gran_AlbumToolView) this.binding.toolView).setEnabled(false);
        // Leaving edit mode unflags every record and unchecks select-all.
        if (!on) {
            Iterator it = this.messages.iterator();
            while (it.hasNext()) {
                EventRecord s = (EventRecord)it.next();
                s.flagged = false;
            }
            ((Gran_AlbumToolView) this.binding.toolView).setSelectAll(false);
        }
        this.refreshAdapter();
    }

    /**
     * Requires channel 6 to be allowed and an online state of exactly 3; any other state shows the
     * text from describeState and stops. On success the subscription is recorded through
     * DeviceStore, a progress dialog is shown, and the P2P info request runs on a new thread; its
     * result arrives later through onEvent.
     */
    public final void requestSubscribe() {
        if (!this.device.isChannelAllowed(6)) {
            showMessage(this.m_context, getString(2131821378));
            return;
        }
        int state = this.device.getOnlineState();
        if (state != 3) {
            DeviceStateManager holder = DeviceStateManager.INSTANCE;
            DeviceStateManager mgr = holder;
            String reason = mgr.describeState(state);
            showMessage(this.m_context, reason);
            return;
        }
        DeviceStore.enableSubscribe(this.m_context, this.device.deviceId);
        this.mDialog.showMessage(this.m_context, null);
        new Thread(new Runnable(){

            @Override
            public void run() {
                DeviceManager manager = DeviceManager.instance;
                manager.requestP2PInfo(Gran_MessageDetailActivity.this.device);
            }
         }).start();
    }

    /**
     * Pushes the content below the status bar with a top margin, keeps the tool view hidden until
     * edit mode, and wires the adapter, empty view, item clicks, pull-to-refresh and load more.
     */
    @Override
    public final void setupSubviews() {
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.setMargins(0, StatusBarUtil.getDefaultTopOffset(this.m_context), 0, 0);
        ((RelativeLayout) this.binding.contentLayout).setLayoutParams(params);
        ((Gran_AlbumToolView) this.binding.toolView).setVisibility(View.GONE);
        ((Gran_AlbumToolView) this.binding.toolView).setInterface(this);

        ((Gran_EmptyView) this.binding.emptyView).showMessage(2131820964);
        this.adapter = new SettingsAdapter(this.m_context);
        this.adapter.listener = this;
        ((ListView) this.binding.listView).setEmptyView((Gran_EmptyView) this.binding.emptyView);
        ((ListView) this.binding.listView).setAdapter(this.adapter);
        ((ListView) this.binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                // The click position indexes messages directly, matching the row order built by
                // refreshAdapter.
                EventRecord message = (EventRecord)Gran_MessageDetailActivity.this.messages.get(position);
                if (Gran_MessageDetailActivity.this.editMode) {
                    // In edit mode a tap toggles the record's flag, then counts the flagged
                    // records: the tool view is enabled when the count is above 0 and select-all
                    // is checked only when it equals the list size, so 3 of 3 flagged sets
                    // allSelected to true while 2 of 3 clears it.
                    boolean bl = !message.flagged;
                    message.flagged = bl;
                    Gran_MessageDetailActivity.this.adapter.notifyDataSetChanged();
                    int num = 0;
                    Iterator iterator = Gran_MessageDetailActivity.this.messages.iterator();
                    while (iterator.hasNext()) {
                        EventRecord i = (EventRecord)iterator.next();
                        if (!i.flagged) continue;
                        ++num;
                    }
                    ((Gran_AlbumToolView) Gran_MessageDetailActivity.this.binding.toolView).setEnabled(num > 0);
                    boolean allSelected = num == Gran_MessageDetailActivity.this.messages.size();
                    Gran_MessageDetailActivity.this.allSelected = allSelected;
                    Gran_AlbumToolView toolView2 = (Gran_AlbumToolView) Gran_MessageDetailActivity.this.binding.toolView;
                    toolView2.setSelectAll(allSelected);
                } else if (!Gran_MessageDetailActivity.this.editMode) {
                    // Outside edit mode, opening an unread message marks it read in the database
                    // and in memory once, then offers three options handled by
                    // MessageOptionHandler.
                    if (!message.isRead) {
                        List list = Arrays.asList(new EventRecord[] { message });
                        DevMessageDbHelper db = DevMessageDbHelper.getInstance(Gran_MessageDetailActivity.this.m_context);
                        db.markAsRead(list);
                        message.isRead = true;
                    }
                    List list3 = Arrays.asList(new String[] { getString(2131820969), getString(2131820970), getString(2131820971) });
                    ListDialog dialog = new ListDialog(Gran_MessageDetailActivity.this.m_context, (List<String>)list3, "", new MessageOptionHandler(Gran_MessageDetailActivity.this, message));
                }
            }

        });
        // These labels are static fields of ClassicsHeader, so they apply to every header created
        // after this point, not just this one.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(2131821038);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(2131821036);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(2131821039);
        ClassicsHeader rheader = new ClassicsHeader(this.m_context);
        rheader.setEnableLastTime(false);
        rheader.setFinishDuration(0);
        ((SmartRefreshLayout) this.binding.refreshLayout).setRefreshHeader(rheader);
        ((SmartRefreshLayout) this.binding.refreshLayout).setOnRefreshListener(new OnRefreshListener(){

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pulling down reloads the first page from scratch.
                Gran_MessageDetailActivity.this.loadMessages();
            }
        });
        // As with the header, these footer labels are static and shared.
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(2131821037);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(2131821039);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(2131821036);
        ClassicsFooter footer = new ClassicsFooter(this.m_context);
        footer.setFinishDuration(0);
        ((SmartRefreshLayout) this.binding.refreshLayout).setRefreshFooter(footer);
        ((SmartRefreshLayout) this.binding.refreshLayout).setOnLoadMoreListener(new OnLoadMoreListener(){

            @Override
            public void onLoadMore(RefreshLayout refresh) {
                DevMessageDbHelper dbhelper;
                // Expects messages to be non-empty; the last record's dateTime is the paging
                // cursor.
                EventRecord last = (EventRecord)Gran_MessageDetailActivity.this.messages.get(Gran_MessageDetailActivity.this.messages.size() - 1);
                dbhelper = DevMessageDbHelper.getInstance(Gran_MessageDetailActivity.this.m_context);
                String devid = Gran_MessageDetailActivity.this.device.deviceId;
                String datetime = last.dateTime;
                SQLiteDatabase db = dbhelper.getWritableDatabase();
                String query = "devid=? and delflag=0 and %s";
                Object[] q = new Object[] { "datetime < ?" };
                // Only the fixed "datetime < ?" clause is formatted into the selection; devid and
                // datetime are passed as bind arguments.
                String sql = String.format(Locale.ENGLISH, query, q);
                String[] args = new String[] { devid, datetime };
                ArrayList records = new ArrayList();
                String sort = "datetime desc limit 50";
                // Next page: messages older than the last one shown
                Cursor c = db.query("DevMessageTable", null, sql, args, null, null, sort);
                while (c.moveToNext()) {
                    EventRecord st = new EventRecord(dbhelper.context);
                    st.loadFromCursor(c);
                    records.add(st);
                }
                c.close();
                int i = records.size();
                // Older records are appended after the ones already shown, keeping the list
                // ordered newest first.
                if (records.size() > 0) {
                    Gran_MessageDetailActivity.this.messages.addAll(records);
                }
                Gran_MessageDetailActivity.this.refreshAdapter();
                ((SmartRefreshLayout) Gran_MessageDetailActivity.this.binding.refreshLayout).finishLoadMore();
                // A short page means nothing older remains, so load more is switched off; for
                // example 12 records end paging.
                if (records.size() < 50) {
                    ((SmartRefreshLayout) Gran_MessageDetailActivity.this.binding.refreshLayout).setEnableLoadMore(false);
                }
            }

        });
        this.refreshAdapter();
    }

    /**
     * If edit mode is on, the title bar button acts as an exit. Otherwise a list dialog always
     * offers its first option, adds the option held in s1 when subscribeState is 2 or the one held
     * in s2 when it is 0, and adds nothing more for any other state; MessageActionHandler receives
     * the list and all three strings to tell which one was chosen.
     */
    @Override
    public final void willEnterEditMode(boolean editable) {
        if (this.editMode) {
            this.setEditMode(false);
            return;
        }
        String s3 = getString(2131820960);
        String s2 = getString(2131820965);
        String s1 = getString(2131820961);
        ArrayList list = new ArrayList();
        list.add(s3);
        int subscstate = this.device.subscribeState;
        if (subscstate == 2) {
            list.add(s1);
        } else if (subscstate == 0) {
            list.add(s2);
        }
        ListDialog dialog = new ListDialog(this.m_context, list, "", new MessageActionHandler(this, list, s3, s2, s1));
    }

    /**
     * Unregisters from DeviceManager before leaving, so no more events reach this activity.
     */
    @Override
    public final void willReturnBack() {
        DeviceManager.instance.listener = null;
        super.willReturnBack();
    }
}
