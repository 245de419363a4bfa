/*
 * Click handler for a six-wheel date-time picker. On click it reads each wheel's current index,
 * passes the values to the listener, then closes the dialog. The listener runs before dismiss, so
 * the dialog is still showing while it runs.
 */
package app.datetime;

import android.app.AlertDialog;
import android.view.View;

import com.zaltatia.ipc.View.DateTimeDialog.WheelView;

public final class ConfirmClickListener implements View.OnClickListener {
    public final WheelView yearWheel;
    public final WheelView monthWheel;
    public final WheelView dayWheel;
    public final WheelView hourWheel;
    public final WheelView minuteWheel;
    public final WheelView secondWheel;
    public final DateTimePickerDialogs.OnDateTimeSetListener listener;
    public final AlertDialog dialog;

    @Override
    public void onClick(View view) {
        // Only the year is shifted: wheel index 0 reports year 1, and index 2023 reports 2024.
        int year = this.yearWheel.getCurrentItem() + 1;
        // Month, day, hour, minute and second are passed as raw wheel indexes, so the listener
        // must apply any offset itself.
        int month = this.monthWheel.getCurrentItem();
        int day = this.dayWheel.getCurrentItem();
        int hour = this.hourWheel.getCurrentItem();
        int minute = this.minuteWheel.getCurrentItem();
        int second = this.secondWheel.getCurrentItem();
        this.listener.onDateTimeSet(year, month, day, hour, minute, second);
        this.dialog.dismiss();
    }

    public ConfirmClickListener(WheelView yearWheel,
                                WheelView monthWheel,
                                WheelView dayWheel,
                                WheelView hourWheel,
                                WheelView minuteWheel,
                                WheelView secondWheel,
                                DateTimePickerDialogs.OnDateTimeSetListener listener,
                                AlertDialog dialog) {
        this.yearWheel = yearWheel;
        this.monthWheel = monthWheel;
        this.dayWheel = dayWheel;
        this.hourWheel = hourWheel;
        this.minuteWheel = minuteWheel;
        this.secondWheel = secondWheel;
        this.listener = listener;
        this.dialog = dialog;
    }
}
