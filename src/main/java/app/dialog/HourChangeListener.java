/*
 * Copies each new hour picker value into CalendarDialog's selectedHour, which the dialog's confirm
 * step formats into its time string.
 */
package app.dialog;

import com.shawnlin.numberpicker.NumberPicker;

public final class HourChangeListener implements NumberPicker.OnValueChangeListener {
    public final CalendarDialog calendarDialog;

    @Override
    public final void onValueChange(NumberPicker picker, int i, int j) {
        calendarDialog.selectedHour = j;
    }

    public HourChangeListener(CalendarDialog calendardialog) {
        calendarDialog = calendardialog;
    }
}
