/*
 * Receives CalendarView events for CalendarDialog. On a month change it either requests that
 * month's record data from the PlaybackCenter or, if the data is already loaded, marks the days
 * with recordings and redraws. Date taps store the chosen year, month and day in the dialog for
 * its confirm step.
 */
package app.dialog;

import app.device.PlaybackCenter;
import calendar.CalendarEventListener;

import java.util.Locale;

public final class CalendarEventHandler implements CalendarEventListener {
    public final CalendarDialog calendarDialog;
    public final PlaybackCenter recordStore;

    @Override
    public final void onMonthChanged(int y, int m) {
        CalendarDialog calendardialog = calendarDialog;
        calendardialog.displayYear = y;
        calendardialog.displayMonth = m;
        calendardialog.calendarView.recordData.recordDays.clear();
        // m is 1-based, so month 2 gives a yyyy-02 key. The first seven characters are the whole
        // key when the year has four digits.
        String month = String.format(Locale.ENGLISH, "%04d-%02d", new Object[] {
           y, m
        });
        String month1 = month.substring(0, 7);
        if(!recordStore.dayList.contains(month1)) {
            // An unloaded month is requested from its first day, and recordDays stays empty for
            // now.
            recordStore.loadMonth(month + "-01");
        } else {
            int index = 0;
            String days = (String) recordStore.resultsByMonth.get(month);
            int l = days.length();
            // one character per day of the month; "1" marks a day with recordings
            while (index < l) {
                // index is incremented before use, so it becomes the 1-based day. For example,
                // 0110 marks days 2 and 3.
                String char1 = days.substring(index, ++index);
                if("1".equals(char1))
                    calendarDialog.calendarView.recordData.recordDays.add(index);
            }
            // Stamping the year and month ties the marks to this month before the days refresh.
            calendarDialog.calendarView.recordData.year = y;
            calendarDialog.calendarView.recordData.month = m;
            calendarDialog.calendarView.refreshDays();
        }
    }

    @Override
    public final void onDateSelected(int i, int j, int k, boolean flag) {
        CalendarDialog calendardialog = calendarDialog;
        calendardialog.selectedYear = i;
        calendardialog.selectedMonth = j;
        calendardialog.selectedDay = k;
        (new StringBuilder("select year ")).append(i).append(" month ").append(j).append(" day ").append(k).append(" isrecord ").append(flag);
    }

    public CalendarEventHandler(CalendarDialog calendardialog, PlaybackCenter playbackcenter) {
        calendarDialog = calendardialog;
        recordStore = playbackcenter;
    }
}
