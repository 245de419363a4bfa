/*
 * Describes one remote file offered for download. parseJson fills it from a device listing entry
 * and the owning DeviceInfo, deriving display text (size, time range, duration), a lookup key, the
 * device path and the local target path. It then sets the starting state from the local file
 * database. RemoteFileDownloader later moves state, progress and downloadedBytes as the transfer
 * runs.
 */
package app.device;

import android.content.Context;

import androidx.appcompat.widget.l_2;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtil;
import app.util.LocalFileDbHelper;

public final class DownloadTask {
    public int progress;
    public String startTime;
    public String timeRange;
    public int slot;
    public String sizeText;
    public String key;
    public String durationText;
    public String fileName;
    public long size;
    /**
     * Set to 0 when the file is not yet stored locally and to 4 when its key already has a local
     * record. RemoteFileDownloader sets 3 when the task is taken from the queue and 2 while bytes
     * arrive.
     */
    public int state;
    public int taskId;
    public String pathName;
    public long downloadedBytes;
    public String localPath;
    public String stopTime;
    public Context context;

    public DownloadTask(Context context) {
        this.progress = 0;
        this.context = context;
    }

    public boolean isPicture() {
        return FileUtil.isImageFile(this.fileName);
    }

    public void parseJson(JSONObject jsonObj, DeviceInfo deviceInfo) throws JSONException {
        this.fileName = jsonObj.getString("FileName");
        this.size = jsonObj.getLong("FileSize");
        // The unit is chosen by size: 512 gives "512.0 B", 1536 gives "1.5 KB", 5242880 gives "5.0
        // MB".
        if (this.size < 1024L) {
            this.sizeText = String.format(Locale.ENGLISH, "%.1f B", (double) this.size);
        } else if (this.size < 1048576L) {
            this.sizeText = String.format(Locale.ENGLISH, "%.1f KB", (float) this.size / 1024.0F);
        } else {
            this.sizeText = String.format(Locale.ENGLISH, "%.1f MB", (float) this.size / 1048576.0F);
        }

        this.pathName = jsonObj.getString("PathName") + "/" + this.fileName;
        // Joins deviceId, size and fileName with underscores. RemoteFileDownloader uses this key
        // to skip entries already listed, and it also keys the local file database and the cached
        // task ids.
        this.key = String.format(Locale.ENGLISH, "%s_%d_%s", deviceInfo.deviceId, this.size, this.fileName);
        String dateString;
        long epoch;
        int year;
        int month;
        int day;
        int hour;
        int mint;
        int sec;
        if (FileUtil.isImageFile(this.fileName)) {
            this.startTime = jsonObj.getString("SnapshotTime");
            // Fixed character positions are read: year 0–3, month 4–5, day 6–7, hour 9–10, minute
            // 12–13, second 15–16. These match the "yyyyMMdd HH:mm:ss" pattern used for
            // recordings, and a shorter string throws StringIndexOutOfBoundsException.
            year = Integer.parseInt(this.startTime.substring(0, 4));
            month = Integer.parseInt(this.startTime.substring(4, 6));
            day = Integer.parseInt(this.startTime.substring(6, 8));
            hour = Integer.parseInt(this.startTime.substring(9, 11));
            mint = Integer.parseInt(this.startTime.substring(12, 14));
            sec = Integer.parseInt(this.startTime.substring(15, 17));
            this.timeRange = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, mint, sec);
            dateString = String.format(Locale.ENGLISH, "%04d%02d%02d_%02d%02d%02d", year, month, day, hour, mint, sec);
        } else {

            this.startTime = jsonObj.getString("StartTime");
            this.stopTime = jsonObj.getString("StopTime");
            year = Integer.parseInt(this.startTime.substring(0, 4));
            month = Integer.parseInt(this.startTime.substring(4, 6));
            day = Integer.parseInt(this.startTime.substring(6, 8));
            hour = Integer.parseInt(this.startTime.substring(9, 11));
            mint = Integer.parseInt(this.startTime.substring(12, 14));
            sec = Integer.parseInt(this.startTime.substring(15, 17));
            this.timeRange = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, mint, sec);
            this.timeRange.substring(0, 10);
            // Appends the stop time's part after index 9, its time of day, giving "start date and
            // time~HH:mm:ss".
            this.timeRange = this.timeRange + "~" + this.stopTime.substring(9);
            Date startTime = l_2.z0(this.startTime, "yyyyMMdd HH:mm:ss");
            Date stopTime = l_2.z0(this.stopTime, "yyyyMMdd HH:mm:ss");
            epoch = stopTime.getTime();


            // Whole seconds between the two Date values. For example, 3725 becomes 1 h 2 min 5 s,
            // shown as "01:02:05", while 125 shows as "02:05" because a zero hour part is dropped.
            int timestamp = (int) ((epoch - startTime.getTime()) / 1000L);
            String durationText;
            String hourText;
            String minuteText;
            String secondText;
            if (timestamp >= 0) {
                hour = timestamp / 3600;
                mint = timestamp % 3600 / 60;
                sec = timestamp % 60;
                if (hour > 0) {
                    hourText = String.format(Locale.ENGLISH,"%02d", hour);
                    minuteText = String.format(Locale.ENGLISH,"%02d", mint);
                    secondText = String.format(Locale.ENGLISH,"%02d", sec);
                    durationText = hourText + ":" + minuteText + ":" + secondText;
                } else {
                    minuteText = String.format(Locale.ENGLISH,"%02d", mint);
                    secondText = String.format(Locale.ENGLISH,"%02d", sec);
                    durationText = minuteText + ":" + secondText;
                }
            } else {
                // A stop time earlier than the start time is shown as zero length.
                durationText = "00:00:00";
            }

            this.durationText = durationText;
            dateString = l_2.y0(startTime, "yyyyMMdd_HHmmss");
            epoch = startTime.getTime() / 1000L;

        }

        String rootDir = this.isPicture() ? FileUtil.photoDir : FileUtil.videoDir;
        // Files whose names end in "mp4" keep that extension. Other recordings get "prv" and are
        // converted after download.
        String ext = this.isPicture() ? "jpg" : (this.fileName.endsWith("mp4") ? "mp4" : "prv");
        // For example, channelNumber 3 becomes "CH03". dateString is the start time in
        // yyyyMMdd_HHmmss form.
        this.localPath = rootDir + "/" + String.format(Locale.ENGLISH,"%s*MOV_%s_CH%02d_%s.%s", deviceInfo.deviceId, dateString, deviceInfo.channelNumber, deviceInfo.alias, ext);
        this.isPicture();

        // Files already stored locally are marked as finished
        final MediaItem item = LocalFileDbHelper.getInstance(this.context).queryLocalFile(this.key);
        if (item != null) {
            this.state = 4;
        } else {
            this.state = 0;
        }

    }
}
