/*
 * Builds a bottom-sheet date and time picker seeded from a PlaybackCenter. The selected day comes
 * from its currentTimestamp, the month title and highlighted day come from its currentDate, and
 * the time comes from the given text or the current clock. The month arrows step the CalendarView
 * one month at a time and clear its record marks. CalendarEventHandler, installed as the view's
 * update interface, loads record days and writes tapped dates back into this object, while
 * HourChangeListener and MinuteChangeListener write the picker values. Confirm formats the
 * selected fields into date and time strings for the callback.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaltatia.ipc.View.Calendar.CalendarDayView;
import com.zaltatia.ipc.View.Calendar.CalendarView;
import com.shawnlin.numberpicker.NumberPicker;

import app.device.PlaybackCenter;
import app.util.AppUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class CalendarDialog implements android.view.View.OnClickListener {
    /**
     * Receives the formatted date and time on confirm. It may be null, in which case confirm only
     * dismisses.
     */
    public DateSelectCallback callback;
    public BottomSheetDialog dialog;
    /**
     * The month on display with a 1-based month, overwritten by CalendarEventHandler on each month
     * change.
     */
    public int displayMonth;
    public int displayYear;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    public TextView titleView;
    public CalendarView calendarView;
    /**
     * The selected fields start at -1 and are filled in the constructor. Afterwards the date part
     * (with a 1-based month) changes through onDateSelected, and the hour and minute through the
     * picker listeners.
     */
    public int selectedDay;
    public int selectedHour;
    public int selectedMinute;
    public int selectedMonth;
    public int selectedYear;

    @Override
    public final void onClick(View v)
    {
        String date1;
        // Dispatches on view id. One id dismisses, one confirms, and the other two step the
        // calendar forward or back one month.
        switch(v.getId())
        {
        default:
            break;

        case 2131296369:
            dialog.dismiss();
            break;

        case 2131296370:
            // selectedMonth is already 1-based, so it is formatted as is. Hour 9 and minute 5 give
            // 09:05:00, with seconds fixed at zero.
            date1 = String.format(Locale.ENGLISH, "%04d-%02d-%02d", Integer.valueOf(selectedYear), Integer.valueOf(selectedMonth), Integer.valueOf(selectedDay));
            String time1 = String.format(Locale.ENGLISH, "%02d:%02d:00", Integer.valueOf(selectedHour), Integer.valueOf(selectedMinute));
            if(callback != null)
                callback.selectTime(date1, time1);
            dialog.dismiss();
            break;

        case 2131296633:
            {
                // next month
                TextView title = titleView;
                CalendarView calendarview = calendarView;
                // currentMonth is 0-based, so stepping past 11 wraps to 0 and advances the year.
                if (++calendarview.currentMonth == 12) {
                    calendarview.currentMonth = 0;
                    calendarview.currentYear++;
                }
                // The day is pinned to 1 before the month and year change. This stops a late day
                // such as the 31st from overflowing into the month after the target.
                calendarview.displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
                calendarview.displayCalendar.set(Calendar.MONTH, calendarview.currentMonth);
                calendarview.displayCalendar.set(Calendar.YEAR, calendarview.currentYear);
                // Zeroing the record year and month and clearing the record days drops the old
                // month's marks until the handler refills them.
                calendarview.recordData.year = 0;
                calendarview.recordData.month = 0;
                calendarview.recordData.recordDays.clear();
                String text1 = calendarview.formatMonthTitle();
                calendarview.refreshDays();
                // The listener receives a 1-based month, hence the +1.
                if (calendarview.updateListener != null)
                    calendarview.updateListener.onMonthChanged(calendarview.currentYear, calendarview.currentMonth + 1);
                title.setText(text1);
                break;
            }

        case 2131296636:
            {
                // previous month
                TextView title = titleView;
                CalendarView calendarview = calendarView;
                // Mirrors the next-month case: stepping below 0 wraps to 11 and moves back one
                // year.
                if (--calendarview.currentMonth == -1) {
                    calendarview.currentMonth = 11;
                    calendarview.currentYear--;
                }
                calendarview.displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
                calendarview.displayCalendar.set(Calendar.MONTH, calendarview.currentMonth);
                calendarview.displayCalendar.set(Calendar.YEAR, calendarview.currentYear);
                calendarview.recordData.year = 0;
                calendarview.recordData.month = 0;
                calendarview.recordData.recordDays.clear();
                String text = calendarview.formatMonthTitle();
                calendarview.refreshDays();
                if (calendarview.updateListener != null)
                    calendarview.updateListener.onMonthChanged(calendarview.currentYear, calendarview.currentMonth + 1);
                title.setText(text);
                break;
            }
        }
    }

    public CalendarDialog(Context context, PlaybackCenter playbackcenter, String time, DateSelectCallback dateselectcallback) {
        // -1 marks each field as unset until the parsing below.
        displayYear = -1;
        displayMonth = -1;
        selectedYear = -1;
        selectedMonth = -1;
        selectedDay = -1;
        selectedHour = -1;
        selectedMinute = -1;
        callback = dateselectcallback;
        dialog = AppUtil.showBottomSheet(context, 2131492968, true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(2131296369).setOnClickListener(this);
        dialog.findViewById(2131296370).setOnClickListener(this);
        dialog.findViewById(2131296636).setOnClickListener(this);
        dialog.findViewById(2131296633).setOnClickListener(this);
        // When AppUtil.initialized is set, the previous and next arrow views get alternate images.
        if (AppUtil.initialized) {
            ((ImageView) dialog.findViewById(2131296636)).setImageResource(2131623950);
            ((ImageView) dialog.findViewById(2131296633)).setImageResource(2131623949);
        }
        titleView = (TextView) dialog.findViewById(2131297019);
        calendarView = (CalendarView) dialog.findViewById(2131296440);
        // currentTimestamp is read by fixed character positions (year 0-4, month 5-7, day 8-10),
        // so it must start in yyyy-MM-dd shape. A shorter or non-numeric string throws. The month
        // stays 1-based, matching what onDateSelected stores.
        selectedYear = Integer.parseInt(playbackcenter.currentTimestamp.substring(0, 4));
        displayYear = selectedYear;
        selectedMonth = Integer.parseInt(playbackcenter.currentTimestamp.substring(5, 7));
        displayMonth = selectedMonth;
        selectedDay = Integer.parseInt(playbackcenter.currentTimestamp.substring(8, 10));
        // Without a given time, the current clock is formatted through l_2.y0 with the HH:mm
        // pattern.
        if (time == null)
            time = androidx.appcompat.widget.l_2.y0(new Date(System.currentTimeMillis()), "HH:mm");
        // The time text must have the hour digits at character positions 0-1 and the minute digits
        // at 3-4.
        selectedHour = Integer.parseInt(time.substring(0, 2));
        selectedMinute = Integer.parseInt(time.substring(3, 5));
        // The title and the highlighted day use currentDate rather than currentTimestamp, so the
        // month shown can differ from the seeded selection.
        String s1 = playbackcenter.currentDate;
        String s2 = String.format(Locale.ENGLISH, "%s-%s", new Object[] {
           s1.substring(0, 4), s1.substring(5, 7)
        });
        titleView.setText(s2);
        CalendarView calendarview;
        int i;
        int j;
        int k;
        CalendarDayView next;
        // find the day view of the current date
        Iterator: {
            calendarview = calendarView;
            i = Integer.parseInt(s1.substring(0, 4));
            j = Integer.parseInt(s1.substring(5, 7)) - 1;
            k = Integer.parseInt(s1.substring(8, 10));
            // The month is made 0-based to match the day views. Breaking out of the labelled block
            // keeps the match, while finishing the loop falls through and sets next to null.
            for(Iterator iterator = calendarview.dayViews.iterator(); iterator.hasNext();) {
                next = (CalendarDayView)iterator.next();
                if(next.year == i && next.month == j && next.dayOfMonth == k)
                    break Iterator;
            }
            next = null;
        }
        // A found day is selected exclusively. The selected calendar takes its time and every
        // other view is deselected. Any existing update listener is then told the date with a
        // 1-based month, where fields 2 and 5 are MONTH and DAY_OF_MONTH.
        if(null != next) {
            calendarview.selectedCalendar.setTimeInMillis(next.getDate().getTimeInMillis());
            for (Iterator iterator1 = calendarview.dayViews.iterator(); iterator1.hasNext(); ){
                CalendarDayView calendardayview = (CalendarDayView)iterator1.next();
                if(!calendardayview.equals(next))
                    calendardayview.setSelected(false);
            }
            next.setSelected(true);
            if(calendarview.updateListener != null) {
                int l = calendarview.selectedCalendar.get(Calendar.YEAR);
                j = 1 + calendarview.selectedCalendar.get(2);
                k = calendarview.selectedCalendar.get(5);
                boolean flag = next.getRecord();
                calendarview.updateListener.onDateSelected(l, j, k, flag);
            }
        }
        // From here on, month changes and date taps flow into CalendarEventHandler.
        calendarView.setUpdateCalendarInterface(new CalendarEventHandler(this,playbackcenter));
        hourPicker = (NumberPicker)dialog.findViewById(2131296787);
        // Hours run 0-23 with zero-padded labels, and each index equals its hour, so setValue
        // takes selectedHour directly.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        String ahour[] = new String[24];
        for(int j1 = 0; j1 < 24; j1++)
            ahour[j1] = String.format(Locale.ENGLISH, "%02d", new Object[] {
                            Integer.valueOf(j1)
            });
        hourPicker.setDisplayedValues(ahour);
        hourPicker.setValue(selectedHour);
        // The picker listeners keep selectedHour and selectedMinute current for the confirm case.
        hourPicker.setOnValueChangedListener(new HourChangeListener(this));
        minutePicker = (NumberPicker)dialog.findViewById(2131296788);
        // Minutes run 0-59 the same way, with each index equal to its minute.
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        String aminute[] = new String[60];
        for(int k1 = 0; k1 < 60; k1++)
            aminute[k1] = String.format(Locale.ENGLISH, "%02d", new Object[] {
                            Integer.valueOf(k1)
            });
        minutePicker.setDisplayedValues(aminute);
        minutePicker.setValue(selectedMinute);
        minutePicker.setOnValueChangedListener(new MinuteChangeListener(this));
    }

    /**
     * Called on confirm with date text shaped yyyy-MM-dd and time text shaped HH:mm:00.
     */
    public interface DateSelectCallback {
        void selectTime(String date, String time);
    }
}
