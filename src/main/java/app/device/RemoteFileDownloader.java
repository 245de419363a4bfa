/*
 * Downloads remote device files one at a time. parseTaskList turns device listings into
 * DownloadTask objects in videoTasks or pictureTasks, and startNextTask runs pendingTasks in order
 * while keeping at most one currentTask. Each transfer goes from beginDownload, to a
 * START_DOWNLOAD broadcast that supplies the task id, to progress in updateFileDownProgress, to
 * REMOTE_IMAGE_DOWNLOAD_FINISH. That last step records the file locally, converting .prv
 * recordings first, and finishCurrent then starts the next task. register must be called first,
 * since it sets the device and the receivers; lock guards currentTask and the queue.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Playback.Gran_DeviceFilesActivity;

import logging.Logger;
import app.util.LocalFileDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteFileDownloader implements IFileDownloadListener {
    /**
     * Static map from task key to the id the device returned. It is shared by every instance, and
     * an entry is removed when its download finishes.
     */
    public static HashMap taskIds;
    public DeviceInfo device;
    public Object lock;
    public int pageNumber;
    public ArrayList pendingTasks;
    public Context context;
    public ArrayList videoTasks;
    public ArrayList pictureTasks;
    public DownloadListener listener;
    public DownloadCommandReceiver receiver;
    /**
     * Set only by parseTaskList; a single-object listing always clears it.
     */
    public boolean hasMore;
    public DownloadTask currentTask;

    public RemoteFileDownloader(Context context) {
        this.pageNumber = 1;
        this.hasMore = false;
        this.pictureTasks = new ArrayList();
        this.videoTasks = new ArrayList();
        this.pendingTasks = new ArrayList();
        this.lock = new Object();
        this.context = context;
    }

    static {
        taskIds = new HashMap();
    }

    public void startNextTask() {
        synchronized (this.lock) {
            // While a task is active, the call does nothing. finishCurrent and the conversion
            // failure path clear currentTask before calling it again.
            if (this.currentTask != null) {
            } else {
                if (this.pendingTasks.size() > 0) {
                    // Takes the head of the queue, so tasks run in the order queued; an empty
                    // queue leaves the downloader idle.
                    this.currentTask = (DownloadTask) this.pendingTasks.get(0);
                    this.currentTask.state = 3;
                    String fileName = this.currentTask.fileName;
                    this.pendingTasks.remove(0);
                    this.beginDownload(this.currentTask);
                }

            }
        }
    }

    public void cancelAll() {
        synchronized (this.lock) {
            DownloadTask task = this.currentTask;
            if (task != null) {
                // The device is told to stop the active transfer. Queued tasks were never started,
                // so they only need their state and progress reset.
                this.cancelDownload(task);
                this.currentTask.state = 0;
                this.currentTask.progress = 0;
                this.currentTask = null;
            }

            for (Object item : this.pendingTasks) {
                DownloadTask pending = (DownloadTask) item;
                pending.state = 0;
                pending.progress = 0;
            }

            this.pendingTasks.clear();
        }
    }

    public void beginDownload(DownloadTask tsk) {
        // A cached id from an earlier attempt on the same key is reused until START_DOWNLOAD
        // supplies a new one.
        if (taskIds.containsKey(tsk.key)) {
            tsk.taskId = (Integer) taskIds.get(tsk.key);
        }

        tsk.progress = 0;
        tsk.downloadedBytes = 0L;
        String.format(Locale.ENGLISH, "prepare to download %s", tsk.fileName);
        File localFile = new File(tsk.localPath);
        // Any file already at the target path is deleted before the transfer begins.
        if (localFile.exists()) {
            localFile.delete();
        }

        // Only the type string differs: "picture" for image files, "video" otherwise. The "start"
        // command itself is sent from the START_DOWNLOAD handler once the device returns a task
        // id.
        if (tsk.isPicture()) {
            DevicesManage.getInstance().startDownload(this.device.deviceId, tsk.pathName, "picture", "0", tsk.localPath);
        } else {
            DevicesManage.getInstance().startDownload(this.device.deviceId, tsk.pathName, "video", "0", tsk.localPath);
        }

    }

    public void finishCurrent() {
        // Needs currentTask to be set. The listener is cast to Gran_DeviceFilesActivity, so any
        // other listener type throws ClassCastException.
        this.currentTask.state = 4;
        if (this.listener != null) {
            Logger.info("RemoteFileCenter", "..........will update down load state...doDownloadFinish.");
            ((Gran_DeviceFilesActivity) listener).postDownloadState(this.currentTask.state, this.currentTask.progress, this.currentTask.key, this.currentTask.slot);
        }

        // Clearing currentTask before the delayed thread runs lets startNextTask take the next
        // queued task.
        this.currentTask = null;

        // The pause runs on a new thread, so the caller returns at once and releases lock before
        // startNextTask takes it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startNextTask();
            }
        }).start();
    }

    public void cancelDownload(DownloadTask task) {
        new StringBuilder().append(device.deviceId).append(" will cancel download with taskid = ").append(task.taskId);
        // Sends both a "stop" command and stopDownload for the same task id.
        DevicesManage.getInstance().download(this.device.deviceId, task.taskId + "", "stop");
        DevicesManage.getInstance().stopDownload(this.device.deviceId, task.taskId + "");
    }

    public void startDownload2(DownloadTask task) {
        new StringBuilder().append(device.deviceId).append("will download file with taskid = ").append(task.taskId);
        // Sends "start" for the id just received in the START_DOWNLOAD broadcast.
        DevicesManage.getInstance().download(this.device.deviceId, task.taskId + "", "start");
    }

    public void parseTaskList(Object list, String type) {
        ArrayList taskList;
        if (type.equals("video")) {
            taskList = this.videoTasks;
        } else {
            taskList = this.pictureTasks;
        }

        // Collects the keys of tasks already in the list, so a listing page seen again adds no
        // duplicates.
        ArrayList keys = new ArrayList();
        DownloadTask task;
        Iterator iterator = taskList.iterator();

        while (iterator.hasNext()) {
            task = (DownloadTask) iterator.next();
            keys.add(task.key);
        }

        // A multi-entry page comes as a JSONArray; anything else is cast to JSONObject and handled
        // as a single entry.
        if (list.getClass().equals(JSONArray.class)) {
            JSONArray array = (JSONArray) list;

            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    DownloadTask t = new DownloadTask(this.context);
                    t.parseJson(object, this.device);
                    // Zero-size entries are skipped, which keeps the progress division in
                    // updateFileDownProgress defined for listed tasks. A JSONException drops only
                    // that entry.
                    if (!keys.contains(t.key) && t.size != 0L) {
                        taskList.add(t);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            // A full page of 15 entries means further pages may follow
            this.hasMore = array.length() >= 15;
        } else {
            try {
                JSONObject object = (JSONObject) list;
                DownloadTask singleTask = new DownloadTask(this.context);
                singleTask.parseJson(object, this.device);
                if (!keys.contains(singleTask.key) && singleTask.size > 0L) {
                    taskList.add(singleTask);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            this.hasMore = false;
        }

    }

    public void requestPage(String type) {
        // The counter is incremented before use, so the first call asks for page 2, e.g. "GET
        // /RecordFileList/Pages/2?Pathtype=1". Any type other than "video" asks for
        // SnapshotFileList.
        ++this.pageNumber;
        String cmd = String.format(Locale.ENGLISH, "GET /%s/Pages/%d?Pathtype=1", type.equals("video") ? "RecordFileList" : "SnapshotFileList", this.pageNumber);
        DevicesManage.getInstance().cmd902(this.device.deviceId, cmd, "");
    }

    public void register(DeviceInfo tsk) {
        this.device = tsk;
        this.receiver = new DownloadCommandReceiver();
        IntentFilter fil = new IntentFilter();
        fil.addAction("com.welteren.gcd10000.START_DOWNLOAD");
        fil.addAction("com.welteren.gcd10000.DOWNLOAD");
        fil.addAction("com.welteren.gcd10000.STOP_DOWNLOAD");
        fil.addAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
        if (Build.VERSION.SDK_INT >= 26) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
            this.context.registerReceiver(this.receiver, fil, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.receiver, fil);
        }

        // Progress for this device then arrives through updateFileDownProgress.
        DevicesManage.getInstance().regFileDownloadListener(tsk.deviceId, this);
    }

    @Override
    public final void updateFileDownProgress(String deviceId, int size) {
        synchronized (this.lock) {
            // Progress for another device, or arriving with no active task, is ignored.
            if (this.device == null || this.currentTask == null || !deviceId.equals(this.device.deviceId)) {
            } else {
                this.currentTask.state = 2;
                // size is an increment, not a running total. For example, 524288 bytes received of
                // a 1048576-byte file gives progress 50.
                this.currentTask.downloadedBytes += (long) size;
                this.currentTask.progress = (int) (this.currentTask.downloadedBytes * 100L / this.currentTask.size);
                if (listener != null) {
                    ((Gran_DeviceFilesActivity) listener).postDownloadState(this.currentTask.state, this.currentTask.progress, this.currentTask.key, this.currentTask.slot);
                }

            }
        }
    }


    public interface DownloadListener {
        void postDownloadState(int state, int progress, String key, int slot);
    }

    public final class DownloadCommandReceiver extends BroadcastReceiver {

        public final void onReceive(Context context, Intent intent) {
            String line = intent.getAction();
            Iterator keys = intent.getExtras().keySet().iterator();

            String key;
            while (keys.hasNext()) {
                key = (String) keys.next();

                try {
                    intent.getExtras().getString(key);
                } catch (Exception exception) {
                }
            }

            switch (line) {
                case "com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH":
                    synchronized (RemoteFileDownloader.this.lock) {
                        if (RemoteFileDownloader.this.currentTask != null) {
                            // The device transfer is stopped and the cached id dropped, so a later
                            // download of the same key waits for a fresh id.
                            cancelDownload(RemoteFileDownloader.this.currentTask);
                            RemoteFileDownloader.this.currentTask.taskId = 0;
                            RemoteFileDownloader.taskIds.remove(RemoteFileDownloader.this.currentTask.key);
                            // Pictures are stored right away with media type 0 and .mp4 recordings
                            // with type 1; anything else goes through conversion first.
                            if (RemoteFileDownloader.this.currentTask.isPicture()) {
                                final MediaItem item1 = new MediaItem(RemoteFileDownloader.this.currentTask.localPath, RemoteFileDownloader.this.device.deviceId, 0, RemoteFileDownloader.this.currentTask.key);
                                LocalFileDbHelper.getInstance(RemoteFileDownloader.this.context).insertLocalFile(item1);
                                RemoteFileDownloader.this.finishCurrent();
                            } else if (RemoteFileDownloader.this.currentTask.localPath.endsWith(".mp4")) {
                                final MediaItem item = new MediaItem(RemoteFileDownloader.this.currentTask.localPath, RemoteFileDownloader.this.device.deviceId, 1, RemoteFileDownloader.this.currentTask.key);
                                LocalFileDbHelper.getInstance(RemoteFileDownloader.this.context).insertLocalFile(item);
                                RemoteFileDownloader.this.finishCurrent();
                            } else {
                                // Downloaded .prv recordings are converted to .mp4 before being stored
                                P2PNewDev.getInstance().setOnMp4ConvertOverListener(new OnMp4ConvertOver() {
                                    public final void onSuccess(String newLocalFilePath) {
                                        synchronized (RemoteFileDownloader.this.lock) {
                                            // A task cancelled in the meantime leaves nothing to
                                            // record.
                                            if (RemoteFileDownloader.this.currentTask == null) {
                                                return;
                                            }
                                            // The stored path is the task's local path with its
                                            // extension replaced, so ".../x.prv" becomes
                                            // ".../x.mp4".
                                            String convertedFilePath = RemoteFileDownloader.this.currentTask.localPath.substring(0, RemoteFileDownloader.this.currentTask.localPath.lastIndexOf(".")) + ".mp4";
                                            final MediaItem item = new MediaItem(convertedFilePath, RemoteFileDownloader.this.device.deviceId, 1, RemoteFileDownloader.this.currentTask.key);
                                            LocalFileDbHelper.getInstance(RemoteFileDownloader.this.context).insertLocalFile(item);
                                            RemoteFileDownloader.this.finishCurrent();
                                        }
                                    }

                                    // After a failed conversion the task is reset and the queue
                                    // advances.
                                    public final void onFail() {
                                        Logger.verbose("RemoteFileCenter", "download convert onFail..");
                                        synchronized (RemoteFileDownloader.this.lock) {
                                            if (RemoteFileDownloader.this.currentTask != null) {
                                                RemoteFileDownloader.this.currentTask.state = 0;
                                                RemoteFileDownloader.this.currentTask.progress = 0;
                                                RemoteFileDownloader.this.currentTask = null;
                                            }
                                        }
                                        RemoteFileDownloader.this.startNextTask();
                                    }

                                    public final void onProgress(int progress) {
                                        Logger.verbose("RemoteFileCenter", "download convert onProgress.." + progress);
                                    }
                                });
                                // The listener is set before conversion starts, so its callbacks
                                // find it in place.
                                P2PNewDev.getInstance().convertPrv2Mp4(RemoteFileDownloader.this.currentTask.localPath, false);
                            }
                        }

                    }
                    break;
                case "com.welteren.gcd10000.START_DOWNLOAD":
                    // The device-issued id arrives as a string and is parsed here; a non-numeric
                    // value throws NumberFormatException.
                    int taskId = Integer.parseInt(intent.getStringExtra("task_id"));
                    synchronized (RemoteFileDownloader.this.lock) {
                        if (RemoteFileDownloader.this.currentTask != null) {
                            // The id is saved both on the task and in taskIds, so cancelDownload
                            // and a retry of the same key use it.
                            RemoteFileDownloader.this.currentTask.taskId = taskId;
                            RemoteFileDownloader.taskIds.put(RemoteFileDownloader.this.currentTask.key, taskId);
                            startDownload2(RemoteFileDownloader.this.currentTask);
                        }

                    }
                    break;

            }

        }
    }
}
