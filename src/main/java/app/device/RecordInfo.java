/*
 * Converts one cloud record list entry into a numeric record type, parsed start and end dates,
 * epoch seconds and seconds since midnight. All values are derived from the entry's "yyyyMMdd
 * HH:mm:ss" start and end strings.
 */
package app.device;

import com.welteren.gcd10000.core.entity.RecordListVO;

import androidx.appcompat.widget.l_2;
import logging.Logger;

import java.util.Date;

public final class RecordInfo {
    public Date endDate;
    public String endTime;
    public int endSecondOfDay;
    public long endSeconds;
    public int recordType = 0;
    public Date startDate;
    public String startTime;
    public int startSecondOfDay;
    public long startSeconds;

    public final void applyRecord(RecordListVO vo) {
        this.startTime = vo.getStart_time();
        this.endTime = vo.getEnd_time();
        Integer.parseInt(vo.getChannel());
        String typeStr = vo.getType();
        Logger.h("cloudtime", "typeStr = " + typeStr);
        // Maps normal to 0, time to 2, motion to 3, alarm to 4 and ai to 5; any other type keeps
        // the previous recordType, which starts at 0.
        if (typeStr.equals("normal")) {
            this.recordType = 0;
        } else if (typeStr.equals("motion")) {
            this.recordType = 3;
        } else if (typeStr.equals("time")) {
            this.recordType = 2;
        } else if (typeStr.equals("alarm")) {
            this.recordType = 4;
        } else if (typeStr.equals("ai")) {
            this.recordType = 5;
        }
        this.startDate = l_2.z0(this.startTime, "yyyyMMdd HH:mm:ss");
        this.endDate = l_2.z0(this.endTime, "yyyyMMdd HH:mm:ss");
        // Integer division truncates milliseconds, so the values are whole epoch seconds.
        this.startSeconds = this.startDate.getTime() / 1000;
        this.endSeconds = this.endDate.getTime() / 1000;
        // Characters 9–10, 12–13 and 15–16 are the hour, minute and second after the eight-digit
        // date and a space. A time part of 01:02:03 gives 1*3600 + 2*60 + 3 = 3723.
        this.startSecondOfDay = (Integer.valueOf(this.startTime.substring(9, 11)).intValue() * 3600)
                + (Integer.valueOf(this.startTime.substring(12, 14)).intValue() * 60)
                + Integer.valueOf(this.startTime.substring(15, 17)).intValue();
        this.endSecondOfDay = (Integer.valueOf(this.endTime.substring(9, 11)).intValue() * 3600)
                + (Integer.valueOf(this.endTime.substring(12, 14)).intValue() * 60)
                + Integer.valueOf(this.endTime.substring(15, 17)).intValue();
    }
}
