/*
 * Holds one event log entry read from a database row. loadFromCursor copies the columns and then
 * calls parseParams, which extracts parameters from locArgs for event types 205 and 206.
 * getEventDescription turns eventType into a localized or fixed label.
 */
package app.device;

import android.content.Context;
import android.database.Cursor;

import androidx.appcompat.widget.l_2;
import com.zaltatia.ipc.R;
import app.util.FileUtil;

public final class EventRecord {
    public boolean flagged = false;
    public String dateTime;
    public int eventType;
    public String locArgs;
    public int mainEventType;
    public String spsFileName;
    public String eventParam;
    public String extraParam;
    public String devId;
    public boolean isRead;
    public String identify;
    public int resourceType;
    public long resourceId;
    public int channel;
    public Context context;

    public EventRecord(Context context) {
        this.context = context;
    }

    public final void loadFromCursor(Cursor cursor) {
        this.channel = cursor.getInt(cursor.getColumnIndex("channel"));
        this.mainEventType = cursor.getInt(cursor.getColumnIndex("maineventtype"));
        this.eventType = cursor.getInt(cursor.getColumnIndex("eventtype"));
        this.resourceType = cursor.getInt(cursor.getColumnIndex("resourcetype"));
        this.resourceId = cursor.getLong(cursor.getColumnIndex("resourceid"));
        // Only a stored 1 counts as read; any other value leaves the record unread.
        this.isRead = cursor.getInt(cursor.getColumnIndex("readflag")) == 1;
        this.identify = cursor.getString(cursor.getColumnIndex("identify"));
        this.dateTime = cursor.getString(cursor.getColumnIndex("datetime"));
        this.locArgs = cursor.getString(cursor.getColumnIndex("locargs"));
        this.spsFileName = cursor.getString(cursor.getColumnIndex("spsfilename"));
        this.eventParam = "";
        this.extraParam = "";

        l_2.z0(this.dateTime, "yyyy-MM-dd HH:mm:ss");

        this.devId = cursor.getString(cursor.getColumnIndex("devid"));
        // Must run after eventType is set, because parseParams branches on it.
        parseParams(this.locArgs);
    }

    public final void parseParams(String str) {
        // For 205, the text after "event[param=" loses its last character and is split on
        // TemperatureAbnormal. "event[param=12TemperatureAbnormal34)]" gives eventParam "12" and
        // extraParam "34)".
        if (this.eventType == 205 && str != null) {
            if (str.contains("event[param=")
                    && str.contains("TemperatureAbnormal")
                    && str.endsWith(")]")) {
                String q = str.split("event\\[param=")[1];
                String[] parts = q.substring(0, q.length() - 1).split("TemperatureAbnormal");
                this.eventParam = parts[0];
                this.extraParam = parts[1];
            }
        } else if (this.eventType == 206 && str != null) {
            // For 206, the same cut is made, and the part before "[BlackList]" is kept:
            // "event[param=[7][BlackList]]" gives "[7]".
            if (str.contains("event[param=") && str.contains("[BlackList]")) {
                String q = str.split("event\\[param=")[1];
                this.eventParam = q.substring(0, q.length() - 1).split("\\[BlackList\\]")[0];
            }
        }
        // An empty bracket pair is stored as an empty string, so callers only need to test for
        // empty.
        if (this.eventParam != null && this.eventParam.equals("[]")) {
            this.eventParam = "";
        }
    }

    public final String getSpsFilePath() {
        // An empty file name yields an empty path rather than the temp directory itself.
        return this.spsFileName.length() > 0
                ? FileUtil.joinPath(FileUtil.tempDir, this.spsFileName)
                : "";
    }

    public final String getEventDescription() {

        // An unmatched value falls through to the 100–104 table, then to the 200–204 table, and
        // finally to "Unknow-" plus the number, so 999 gives "Unknow-999". Labels written after
        // the default arm still match directly: 702 returns the low battery string.
        return switch (this.eventType) {
            case 0 -> this.context.getString(R.string.log_event_motion_detection);
            case 1 -> this.context.getString(R.string.log_event_pir);
            case 2 -> this.context.getString(R.string.log_event_wired_alarm);
            case 3 -> this.context.getString(R.string.log_event_smartdetect_or_filemove);
            case 4 -> "非法访问";
            case 5 -> "设备恢复到默认";
            case 6 -> "编码错误";
            case 7 -> "IP冲突";
            default -> switch (this.eventType) {
                case 100 -> this.context.getString(R.string.log_event_1113_no_sound);
                case 101 -> "视频丢失";
                case 102 -> "跨线监测";
                case 103 -> "视频异常";
                case 104 -> "报警输入";
                default -> switch (this.eventType) {
                    case 200 -> this.context.getString(R.string.log_event_backup_completed);
                    case 201 -> this.context.getString(R.string.log_event_conversion_completed);
                    case 202 -> this.context.getString(R.string.log_event_loitering);
                    case 203 -> this.context.getString(R.string.log_event_1113_no_sound);
                    case 204 -> this.context.getString(R.string.log_event_backup_completed);
                    default -> "Unknow-" + this.eventType;
                };
            };
            case 500 -> "系统消息";
            case 602 -> this.context.getString(R.string.log_event_sleep_mode);
            case 702 -> this.context.getString(R.string.log_event_low_battery);
            case 707 -> this.context.getString(R.string.log_event_human_detection);
            case 709 -> this.context.getString(R.string.log_event_sleep_mode);
            case 710 -> this.context.getString(R.string.log_event_loitering);
        };
    }
}
