/*
 * Lays out a month calendar: one header row of seven weekday labels, then enough seven-cell rows
 * of day views to cover a month. The constructor builds the grid once. getCalendarStartDate then
 * moves displayCalendar back to the first day of the week containing the first of the month.
 * refreshDays walks forward from there one day per cell, giving each cell its date, label and
 * record flag. Record flags come from recordData, which names one year, a 1-based month and the
 * days in it that have records. Day cells reach back here through ItemClickListener to update
 * selectedCalendar and notify updateListener.
 */
package com.zaltatia.ipc.View.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import calendar.CalendarEventListener;
import calendar.WeekdayView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CalendarView extends LinearLayout {

    /**
     * Cells in row order, left to right, which is the order refreshDays gives them consecutive
     * dates.
     */
    public ArrayList<CalendarDayView> dayViews = new ArrayList<>();
    /**
     * After construction this holds the first date shown in the grid, which can fall in the
     * previous month.
     */
    public Calendar displayCalendar = Calendar.getInstance();
    public Calendar todayCalendar = Calendar.getInstance();
    public Calendar cellCalendar = Calendar.getInstance();
    public Calendar selectedCalendar = Calendar.getInstance();
    public ItemClickListener itemClickListener;
    public LinearLayout rowsContainer = null;
    /**
     * 1 means Sunday and 2 means Monday, matching Calendar.SUNDAY and Calendar.MONDAY.
     */
    public int firstDayOfWeek = 1;
    public int currentMonth = 0;
    public int currentYear = 0;
    public int cellSize = 110;
    public Context context;
    public CalendarEventListener updateListener;
    public RecordData recordData = new RecordData();

    /**
     * Static, so it is shared by every CalendarView. 0 means unset, and the first
     * getCalendarStartDate stores the current time, so later instances open on that same month.
     */
    public static long baseTimeMillis = 0;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        itemClickListener = new ItemClickListener(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // Seven equal columns across the screen, for example 1080 pixels gives 154 per cell.
        cellSize = screenWidth / 7;

        // Fixed at 1, so only the Sunday branch below runs and the header reads Sunday through
        // Saturday.
        int locale_week_index = 1;

        firstDayOfWeek = locale_week_index;

        // draw weekdays
        LinearLayout row = createRow(LinearLayout.VERTICAL);
        rowsContainer = row;
        LinearLayout calendarRow = createRow(LinearLayout.HORIZONTAL);
        for (int i=0; i< 7; i++) {
            WeekdayView dayView = new WeekdayView(this.context, cellSize, cellSize);
            int weekday_index = -1;

            // A Monday start shifts labels by one and wraps 8 back to 1, giving Monday through
            // Sunday.
            if (locale_week_index == 2) { // 2 for monday
                weekday_index = i + 2;
                if (weekday_index > 7) // SAT
                    weekday_index = 1; // SUN
            }

            if (locale_week_index == 1) { // 1 for sunday
                weekday_index = i + 1;
            }

            dayView.setData(weekday_index);
            calendarRow.addView(dayView);
        }
        row.addView(calendarRow);

        // draw days
        dayViews.clear();
        Calendar start_calendar = Calendar.getInstance();
        // The row count comes from displayCalendar as first initialised to the current time,
        // before getCalendarStartDate moves it.
        start_calendar.setTimeInMillis(displayCalendar.getTimeInMillis());
        int max_days = start_calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        start_calendar.set(Calendar.DAY_OF_MONTH, 1);
        int first_day = start_calendar.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs from 1 for Sunday to 7. A 31-day month starting on Saturday gives (7 +
        // 31 + 7) / 7 = 6 rows, and a 28-day month starting on Sunday gives (1 + 28 + 7) / 7 = 5.
        int renderWeeks = (first_day + max_days + 7) / 7;
        for (int i = 0; i < renderWeeks; i++) { // draw calendar rows
            LinearLayout calendarRow1 = createRow(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 7; j++) {
                CalendarDayView dayView = new CalendarDayView(this.context, cellSize, cellSize);
                dayView.setItemClick(this.itemClickListener);
                dayViews.add(dayView);
                calendarRow1.addView(dayView);
            }

            row.addView(calendarRow1);
        }

        addView(row);
        // set defaults
        displayCalendar = getCalendarStartDate();
        refreshDays();
    }

    private Calendar getCalendarStartDate() {
        if (baseTimeMillis == 0) {
            baseTimeMillis = System.currentTimeMillis();
        }

        todayCalendar.setTimeInMillis(baseTimeMillis);
        todayCalendar.setFirstDayOfWeek(firstDayOfWeek);

        displayCalendar.setTimeInMillis(baseTimeMillis);
        // Moves to the first of the month first, so formatMonthTitle reads the right month and
        // weekday.
        displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        displayCalendar.setFirstDayOfWeek(firstDayOfWeek);

        formatMonthTitle();

        return displayCalendar;
    }

    /**
     * Stores the month and year, then returns them as a four-digit year and two-digit 1-based
     * month, so month index 2 gives "-03". It then moves displayCalendar back to the grid's start.
     * Call it only while displayCalendar is inside the target month.
     */
    public final String formatMonthTitle() {
        this.currentMonth = displayCalendar.get(Calendar.MONTH);
        this.currentYear = displayCalendar.get(Calendar.YEAR);

        displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        String json = String.format(Locale.ENGLISH, "%04d-%02d", displayCalendar.get(Calendar.YEAR), displayCalendar.get(Calendar.MONTH)+1);

        // go back to the first day of the week that contains the first of the month
        int current_week_index = 0;
        // Sunday start with the first on a Wednesday (DAY_OF_WEEK 4) gives 3, moving back to
        // Sunday. Monday start with the first on a Sunday gives -1, corrected to 6, moving back
        // six days to Monday.
        if (firstDayOfWeek == 2) { // 2 for monday
            current_week_index = displayCalendar.get(Calendar.DAY_OF_WEEK) - 2;
            if (current_week_index < 0)
                current_week_index = 6;
        } else if (firstDayOfWeek == 1) { // 1 for sunday
            current_week_index = displayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (current_week_index < 0)
                current_week_index = 6;
        }

        displayCalendar.add(Calendar.DATE, -current_week_index);
        return json;
    }

    public final LinearLayout createRow(int orientation) {
        LinearLayout row = new LinearLayout(this.context);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setOrientation(orientation);
        return row;
    }

    public final void refreshDays() {
        // Works on a copy so walking the cells leaves displayCalendar at the grid start.
        cellCalendar.setTimeInMillis(displayCalendar.getTimeInMillis());

        for(CalendarDayView aDayView : dayViews) {
            int year = cellCalendar.get(Calendar.YEAR);
            int month = cellCalendar.get(Calendar.MONTH);
            int today = cellCalendar.get(Calendar.DAY_OF_MONTH);
            int day_of_week = cellCalendar.get(Calendar.DAY_OF_WEEK);

            boolean is_today = (todayCalendar.get(Calendar.YEAR) == year)
                    && (todayCalendar.get(Calendar.MONTH) == month)
                    && (todayCalendar.get(Calendar.DATE) == today);

            // recordData.month is 1-based while Calendar.MONTH is 0-based. Cells from neighbouring
            // months fail this check unless recordData names their month.
            if (recordData.year == year && recordData.month == (month + 1)) { // only the same month is recorded
                // recordDays is a raw list and contains compares with a boxed Integer, so only
                // Integer entries can match.
                if (recordData.recordDays.contains(today)) {
                    aDayView.setRecordDay(true);
                } else
                    aDayView.setRecordDay(false);
            } else {
                aDayView.setRecordDay(false);
            }

            aDayView.year = year;
            aDayView.month = month;
            aDayView.dayOfMonth = today;
            aDayView.text = Integer.toString(today);
            // Calendar rolls past month and year ends, so cells after the last day get the next
            // month's dates.
            cellCalendar.add(Calendar.DATE, 1);
        }

        // Each cell has already requested its own redraw through setRecordDay.
        rowsContainer.invalidate();
    }

    public int getCurrentMonth() {
        // Converts the stored 0-based month to 1-based.
        return this.currentMonth+1;
    }

    public int getCurrentYear() {
        return this.currentYear;
    }

    /**
     * Day cells cast this listener to CalendarEventHandler when selecting or drawing.
     */
    public void setUpdateCalendarInterface(CalendarEventListener calendarEventListener) {
        this.updateListener = calendarEventListener;
    }

    public final class RecordData {
        public int year;
        public int month;
        public ArrayList recordDays = new ArrayList();
    }

    /**
     * Holds the grid, so day cells that keep only the marker interface can reach dayViews,
     * selectedCalendar and updateListener.
     */
    public final class ItemClickListener implements CalendarDayView.OnItemClickListener {
        final CalendarView calendarView;

        public ItemClickListener(CalendarView calendarView)
        {
            this.calendarView = calendarView;
        }
    }
}
