/*
 * Copies each new minute picker value into CalendarDialog's selectedMinute, which the dialog's
 * confirm step formats as the minutes of its time string.
 */
package app.dialog;

import com.shawnlin.numberpicker.NumberPicker;

public final class MinuteChangeListener implements NumberPicker.OnValueChangeListener {
    public final CalendarDialog calendarDialog;

    @Override
    public final void onValueChange(NumberPicker picker, int i, int j) {
        calendarDialog.selectedMinute = j;
    }

    public MinuteChangeListener(CalendarDialog calendardialog) {
        calendarDialog = calendardialog;
    }
}
