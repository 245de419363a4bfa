/*
 * Shows the recorded video or snapshot files a device holds for today and lets the user download
 * or preview them. onCreate sends an XML list request for today's time range through
 * DevicesManage.cmd902, and the device's answer comes back through onEvent as JSON. onEvent hands
 * that JSON to RemoteFileDownloader.parseTaskList and then points fileList at the downloader's
 * matching task list before the rows are rebuilt. SettingsAdapter calls back into createViewHolder
 * and bindViewHolder, which read fileList by row position, while download progress comes in on
 * postDownloadState and is passed through a Handler to the visible row only. The downloader's
 * currentTask and pendingTasks are shared with the row buttons under downloader.lock, and leaving
 * the screen unregisters the listeners and cancels every download.
 */
package com.zaltatia.ipc.Activity.Playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Album.Gran_ImagePreviewActivity;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;
import com.zaltatia.ipc.View.Gran_AlbumToolView;
import com.zaltatia.ipc.View.Gran_EmptyView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import connect.DeviceConnectTask;
import databinding.ActivityBinding2;
import app.device.DelayedStarter;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DownloadTask;
import app.device.MediaItem;
import app.device.RemoteFileDownloader;
import app.dialog.IndexClickListener;
import app.editbar.EditBarView;
import app.holder.DownloadItemHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.SettingItem;
import settings.SettingsAdapter;

import app.util.AppUtil;
import app.util.LocalFileDbHelper;
import app.util.StatusBarUtil;

public class Gran_DeviceFilesActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener, RemoteFileDownloader.DownloadListener {

    /**
     * Message code for progress updates; the same code is used with removeMessages to drop the
     * queued updates of a cancelled file.
     */
    private static final int DOWNLOAD_EVENT = 10010;
    /**
     * Chooses between the video and the picture request, both for the first page and for later
     * pages; onCreate sets it to true.
     */
    private boolean isVideo = true;
    private DeviceInfo device;

    private ActivityBinding2 binding;

    private RemoteFileDownloader downloader;
    /**
     * Shown as "yyyy-MM-dd HH:mm:ss" text in timeText, and sent to the device with '-' and ':'
     * removed, so that pattern becomes "yyyyMMdd HHmmss" with the space kept.
     */
    private String beginTime, endTime;

    private SettingsAdapter adapter = null;
    /**
     * One SettingItem per fileList entry, carrying only the entry's index as a string, so adapter
     * positions and fileList indices match one to one.
     */
    private ArrayList<SettingItem> items = new ArrayList<>();

    /**
     * After a list arrives this is the same list object as downloader.videoTasks or pictureTasks,
     * not a copy, so row positions index straight into the downloader's data.
     */
    private ArrayList<DownloadTask> fileList = new ArrayList<>();
    private ArrayList<DownloadTask> selectList = new ArrayList<>();
    /**
     * Static so it survives the preview screen; it is set when a picture preview opens, and
     * onResume redraws the list once and clears it.
     */
    private static DownloadTask previewItem = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityBinding2.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String deviceId = getIntent().getStringExtra("devid");
        isVideo = true;
        device = DeviceManager.instance.findDevice(deviceId);
        Gran_BasicApplication.debugMode = false;

        applayCustomActionBar(device.alias);
        translucentStatusBar();
        ((EditBarView)mActionBar).setNormalRightBtnSrc(R.mipmap.filter);

        // The downloader must exist before setupSubviews, because refreshList reads
        // downloader.hasMore.
        downloader = new RemoteFileDownloader(m_context);
        downloader.register(device);
        downloader.listener = this;

        setupSubviews();

        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        beginTime = l_2.y0(date, "yyyy-MM-dd") + " 00:00:00";
        endTime = l_2.y0(date, "yyyy-MM-dd HH:mm:ss");

        // Holds the compact, separator-free forms of the two times that go into the XML body.
        HashMap<String, Object> setting = new HashMap<>();
        setting.put("begin_time", beginTime.replace("-", "").replace(":", ""));
        setting.put("end_time", endTime.replace("-", "").replace(":", ""));

        // Ask the device for today's file list, 15 entries per page
        String type = isVideo ? "video" : "picture";
        // The two commands differ only in their path and element names; both ask for 15 files per
        // page and send a sum count of 0.
        String command = type.equals("video")
                ? "PUT /RecordFileList/Attribute\r\n\r\n"
                + "<RecordFileListAttribute Version=\"1.0\"><RecordFileCountPerPage>" + 15
                + "</RecordFileCountPerPage><RecordFileSumCount>0</RecordFileSumCount><begin_time>"
                + (String) setting.get("begin_time") + "</begin_time><end_time>"
                + (String) setting.get("end_time")
                + "</end_time><timezone_min_between_utc>480</timezone_min_between_utc></RecordFileListAttribute>"
                : "PUT /SnapshotFileList/Attribute\r\n\r\n"
                + "<SnapshotFileListAttribute Version=\"1.0\"><SnapshotFileCountPerPage>" + 15
                + "</SnapshotFileCountPerPage><SnapshotFileSumCount>0</SnapshotFileSumCount><begin_time>"
                + (String) setting.get("begin_time") + "</begin_time><end_time>"
                + (String) setting.get("end_time")
                + "</end_time><timezone_min_between_utc>480</timezone_min_between_utc></SnapshotFileListAttribute>";
        // Nothing comes back from this call; the list arrives later as a RecordFileList or
        // SnapshotFileList event in onEvent, which also dismisses the dialog shown below.
        DevicesManage.getInstance().cmd902(downloader.device.deviceId, command, "");
        binding.timeText.setText(String.format(Locale.ENGLISH,"%s ~ %s", beginTime, endTime));
        // Stays up until onEvent receives a list, or a ResponseStatus for a page request.
        mDialog.showMessage(m_context, null);

        // DeviceConnectTask runs on its own thread so that onCreate does not wait on it.
        DeviceConnectTask connect = new DeviceConnectTask(this);
        new Thread(connect).start();
    }

    @Override
    public void onDestroy() {
        // Cleared only while it still points here, so another screen that has registered itself
        // since then is not cut off.
        if (DeviceManager.instance.listener == this) {
            DeviceManager.instance.listener = null;
        }
        releaseDownloads();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume, because closeActivity and onDestroy clear it.
        DeviceManager.instance.listener = this;

        // Set only when a picture preview was opened, so the rows are redrawn once after returning
        // from it.
        if (previewItem != null) {
            adapter.notifyDataSetChanged();
        }
        previewItem = null;
    }

    private void refreshList() {
        items.clear();

        for (int idx = 0; idx < fileList.size(); idx ++) {
            // The flag is true for every row but the last; for 3 files it is true, true, false.
            items.add(new SettingItem(14, Integer.valueOf(idx).toString(), idx < (fileList.size() - 1)));
        }

        adapter.setItems(items);

        // Ends the footer's loading state from a page request, then allows more loading only while
        // the downloader reports more pages.
        binding.refreshLayout.finishLoadMore();
        binding.refreshLayout.setEnableLoadMore(downloader.hasMore);
    }

    /**
     * Created on the main thread, so progress posted from postDownloadState is applied there.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_EVENT:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int state = bundle.getInt("state");
                        int progress = bundle.getInt("progress");
                        int position = bundle.getInt("position");
                        String fileid = bundle.getString("fileid");

                        // Rows off screen are skipped; bindViewHolder draws them from the task's
                        // own fields when they scroll back in.
                        if (position >= binding.listView.getFirstVisiblePosition() && position <= binding.listView.getLastVisiblePosition()) {
                            // Turns the list position into a child index, for example first
                            // visible 10 and position 12 gives child 2.
                            int index = position - binding.listView.getFirstVisiblePosition();
                            View view = binding.listView.getChildAt(index);
                            // The tag check skips a child that is not a download row.
                            if (view != null && view.getTag() instanceof DownloadItemHolder) {
                                DownloadItemHolder holder = (DownloadItemHolder) view.getTag();
                                holder.updateProgress(state, progress, fileid);
                            }
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void willEnterEditMode(boolean enter) {

    }

    @Override
    public void setupSubviews() {
        // Moves the content down by the status bar height, since onCreate makes the status bar
        // translucent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int offset = StatusBarUtil.getTopOffset(m_context, -1);
        params.setMargins(0, offset, 0, 0);
        binding.contentLayout.setLayoutParams(params);

        Gran_AlbumToolView toolView = (Gran_AlbumToolView)binding.toolView;
        toolView.setToolViewType(1);
        ((Gran_EmptyView)binding.emptyView).showMessage(2131820683);

        adapter = new SettingsAdapter(m_context);
        adapter.listener = this;
        binding.listView.setAdapter(adapter);
        binding.listView.setEmptyView((Gran_EmptyView)binding.emptyView);
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as a fileList index directly, which relies on refreshList
                // building one item per file.
                DownloadTask task = fileList.get(position);

                if (task.isPicture()) {
                    // Only a fully downloaded picture can be previewed
                    if (task.state != 4) {
                        showMessage(m_context, R.string.device_folder_syncwarn);
                        return;
                    }

                    // Remembered so that onResume refreshes the rows after the preview closes.
                    previewItem = task;
                    LocalFileDbHelper dbHelper = LocalFileDbHelper.getInstance(m_context);
                    // The preview gets the single local path stored for this task's key, opened at
                    // index 0.
                    MediaItem item = dbHelper.queryLocalFile(task.key);

                    ArrayList<String> fileList = new ArrayList<>();
                    ArrayList<String> fileids = new ArrayList<>();
                    fileList.add(item.path);
                    fileids.add(item.name);

                    Bundle bundle = new Bundle();
                    bundle.putString("title", task.fileName);
                    bundle.putInt("index", 0);
                    bundle.putStringArrayList("dataArray", fileList);
                    bundle.putStringArrayList("fileidArray", fileids);
                    AppUtil.startActivity(m_context, Gran_ImagePreviewActivity.class, bundle);
                } else {
                    String clistMessage = getString(R.string.device_folder_noclick);
                }
            }
        });

        // These are static fields, so the texts apply to every ClassicsHeader and ClassicsFooter
        // created after this point.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.loadheader_pulling);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.loadheader_refreshing);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.loadheader_release);
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.loadfooter_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.loadheader_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loadheader_refreshing);

        // Only pull-up loading of further pages is used; pull-down refresh is turned off.
        binding.refreshLayout.setEnableRefresh(false);
        binding.refreshLayout.setEnableAutoLoadMore(true);

        ClassicsFooter footer = new ClassicsFooter(m_context);
        // A finish duration of 0 ends the footer animation as soon as finishLoadMore is called.
        footer.setFinishDuration(0);
        binding.refreshLayout.setRefreshFooter(footer);
        binding.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                boolean isVideo = Gran_DeviceFilesActivity.this.isVideo;
                // The footer keeps loading until refreshList calls finishLoadMore.
                downloader.requestPage(isVideo ? "video" : "picture");
        }});

        // Runs once with an empty fileList, so the empty view shows and load-more follows
        // downloader.hasMore.
        refreshList();
    }

    private void closeActivity() {
        DeviceManager.instance.listener = null;
        releaseDownloads();
        // Calls the base class directly, skipping this class's override and its confirmation
        // dialog.
        super.willReturnBack();
    }

    /** Stops taking download broadcasts and reports, and cancels the downloads. */
    private void releaseDownloads() {
        try {
            downloader.context.unregisterReceiver(downloader.receiver);
        } catch (Exception e) {
            // the receiver may not be registered
        }
        // Also removes the downloader as this device's file-download listener before the remaining
        // tasks are cancelled.
        DevicesManage.getInstance().unregFileDownloadListener(downloader.device.deviceId, downloader);
        downloader.cancelAll();
    }

    @Override
    public void willReturnBack() {
        // Downloads count as running while a task is in progress or any task is queued.
        boolean running = ((downloader.currentTask != null || downloader.pendingTasks.size() > 0) ? true : false);
        if (running) {
            AppUtil.showDialog(m_context, getString(R.string.car_remind_title), getString(R.string.device_folder_cancelall), new IndexClickListener() {
                @Override
                public void didClickedIndex(int index) {
                    // Only index 1 cancels and closes; any other choice leaves the screen open
                    // with its downloads running.
                    if (index == 1) {
                        downloader.cancelAll();
                        closeActivity();
                    }
                }
            });
        } else {
            closeActivity();
        }
    }

    @Override
    public void onEvent(String type, String version, JSONObject capacity) {
        // The parameter named version carries the device id, so events from other devices are
        // ignored.
        if (!version.equals(device.deviceId)) {
            return;
        }

        if (type.equals("SnapshotFileList")) {
            try {
                JSONObject jsonFileList = capacity.getJSONObject("capacity");
                JSONArray fileListArray = null;
                try {
                    fileListArray = jsonFileList.getJSONArray("SnapshotFile");
                } catch (Exception e) {
                    // a single file comes as an object instead of an array
                    fileListArray = new JSONArray();
                    fileListArray.put(jsonFileList.getJSONObject("SnapshotFile"));
                }
                // The picture list is always handed over as a JSONArray, since a single file is
                // wrapped into one first.
                downloader.parseTaskList(fileListArray, "picture");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The reference is replaced, not refilled, so the row clicks and bindViewHolder read
            // the downloader's list from here on.
            fileList = downloader.pictureTasks;
            mDialog.dismiss();
            refreshList();
        }
        else if (type.equals("RecordFileList")) {
            try {
                JSONObject jsonFileList = capacity.getJSONObject("capacity");
                // RecordFile is passed in as whatever JSON value it holds; unlike pictures, no
                // array wrapping is done here.
                downloader.parseTaskList(jsonFileList.get("RecordFile"), "video");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fileList = downloader.videoTasks;
            mDialog.dismiss();
            refreshList();
        }
        else if (type.equals("ResponseStatus")) {
            try {
                JSONObject jsonFileList = capacity.getJSONObject("capacity");
                String requestURL = jsonFileList.getString("requestURL");
                String statusCode = jsonFileList.getString("statusCode");
                // Only page requests matter here; statusCode "0" just closes the dialog, and any
                // other value opens a dialog that cannot be cancelled and whose button leaves the
                // screen.
                if (requestURL.startsWith("/SnapshotFileList/Pages/") || requestURL.startsWith("/RecordFileList/Pages/")) {
                    mDialog.dismiss();
                    if (!statusCode.equals("0")) {
                        AppUtil.showNonCancelableDialog(m_context, getString(R.string.car_remind_title), getString(R.string.device_reqtimeout), new IndexClickListener() {
                            @Override
                            public void didClickedIndex(int index) {
                                willReturnBack();
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object createViewHolder(int type, View convertView) {
        DownloadItemHolder holder = new DownloadItemHolder(convertView);
        // One listener per holder; the position is read from the tag that bindViewHolder sets, so
        // a reused row view acts on its current file.
        holder.actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                DownloadTask task = fileList.get(position);

                // A queued or running task (2, 3) is cancelled; an idle one (0, 1) is queued,
                // or started at once when nothing else is downloading
                int state = task.state;
                if (state != 3 && state != 2) {
                    if (state == 0 || state == 1) {
                        // The state and queue are checked again under the lock, so a task that
                        // finished or was queued since the first check is not added twice. For
                        // example, tapping an idle file while another one downloads puts it in
                        // pendingTasks with state 3.
                        synchronized (downloader.lock) {
                            if (task.state != 4 && !downloader.pendingTasks.contains(task)) {
                                DownloadTask current = downloader.currentTask;
                                if (current != task) {
                                    if (current != null) {
                                        downloader.pendingTasks.add(task);
                                        task.state = 3;
                                    } else {
                                        downloader.currentTask = task;
                                        downloader.beginDownload(task);
                                        task.state = 3;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    synchronized (downloader.lock) {
                        if (downloader.currentTask == task) {
                            downloader.cancelDownload(task);
                            task.state = 0;
                            task.progress = 0;
                            downloader.currentTask = null;
                            // The cleared slot is handed to DelayedStarter on a separate thread
                            // once the lock is released.
                            new Thread(new DelayedStarter(downloader)).start();
                        } else {
                            downloader.pendingTasks.remove(task);
                            task.state = 0;
                        }
                    }
                    // Drops this file's queued progress messages so a stale one cannot overwrite
                    // the row that was just reset.
                    handler.removeMessages(DOWNLOAD_EVENT, task.key.intern());
                }

                // Redraws the tapped row at once from the task's new state, without waiting for a
                // progress message.
                holder.updateProgress(task.state, task.progress, task.key);
            }
        });

        return holder;
    }

    @Override
    public void bindViewHolder(int position, Object item) {
        // A null holder is skipped, so nothing is read from fileList for that row.
        if (item == null) {
            return;
        }

        DownloadTask task = fileList.get(position);
        // The slot is passed back in postDownloadState as the row position.
        task.slot = position;

        DownloadItemHolder holder = (DownloadItemHolder) item;
        // Read back by the action icon's click listener to find the task.
        holder.actionIcon.setTag(Integer.valueOf(position));
        holder.task = task;
        if (task.isPicture()) {
            holder.thumbView.setImageResource(2131623962);
            holder.statusView.setText(task.stopTime);
        } else {
            holder.thumbView.setImageResource(2131623962);
            // Videos show start and stop time joined by a string resource, while pictures show
            // only the stop time.
            holder.statusView.setText(task.startTime + m_context.getString(2131820723) + task.stopTime);
        }
        holder.titleView.setText(task.fileName);
        holder.updateState(task.state);
        holder.progressBar.setProgress(task.progress);
    }

    @Override
    public void postDownloadState(int state, int progress, String fileName, int slot) {
        // Can be called from any thread; the Handler turns it into a UI update on the thread it
        // was created on.
        Message msg = new Message();
        msg.what = DOWNLOAD_EVENT;
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putInt("progress", progress);
        bundle.putInt("position", slot);
        bundle.putString("fileid", fileName);
        msg.setData(bundle);
        // The interned name is stored as obj so that a cancel can remove this file's pending
        // messages by reference.
        msg.obj = fileName == null ? null : fileName.intern();
        handler.sendMessage(msg);
    }
}
