/*
 * Builds two picker dialogs from inflated wheel layouts: one for hour, minute and second, and one
 * for year, month, day, hour and minute. Each factory shows the dialog and finds the wheels and
 * buttons. It wires confirm to read the wheels and call the listener, and cancel to dismiss. It
 * then fills each wheel from a NumericWheelAdapter and the given DateTimeValue, and each confirm
 * handler converts indexes back to values with the same offsets used to set them. The returned
 * dialog is already showing.
 */
package app.datetime;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.DateTimeDialog.WheelView;

/**
 * Utility class for date/time picker dialogs
 */
public final class DateTimePickerDialogs {

    /**
     * Callback for a confirmed selection; a field that a dialog does not show arrives as 0.
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day, int hour, int minute, int second);
    }

    public static AlertDialog createTimePickerDialog(Context context, DateTimeValue dateTimeValue, OnDateTimeSetListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();

        try {
            // The no-title feature is requested before show, since a window's features must be set
            // before its content is created.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is shown before its own view is set, because AlertDialog installs its
            // standard layout when first shown and would replace a view set earlier.
            dialog.show();
            View view = LayoutInflater.from(context).inflate(R.layout.wheel_time_picker, null, false);
            WheelView hourWheel = (WheelView) view.findViewById(R.id.wheel_hour);
            WheelView minuteWheel = (WheelView) view.findViewById(R.id.wheel_minute);
            WheelView secondWheel = (WheelView) view.findViewById(R.id.wheel_second);

            // Button处理
            Button btnConfirm = (Button) view.findViewById(R.id.id_btn_ok);
            Button btnCancel = (Button) view.findViewById(R.id.id_btn_cancel);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = hourWheel.getCurrentItem();
                    int minute = minuteWheel.getCurrentItem();
                    int second = secondWheel.getCurrentItem();
                    // Year, month and day are reported as 0. Hour, minute and second are wheel
                    // indexes, which equal the values because each adapter starts at 0.
                    listener.onDateTimeSet(0, 0, 0, hour, minute, second);
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
            hourWheel.setViewAdapter(hourAdapter);
            // Here the index is the value itself, e.g. hour 14 selects index 14 of the 0..23
            // adapter.
            hourWheel.setCurrentItem(dateTimeValue.hour);
            hourWheel.setCyclic(true);

            NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59);
            minuteWheel.setViewAdapter(minuteAdapter);
            minuteWheel.setCurrentItem(dateTimeValue.minute);
            minuteWheel.setCyclic(true);

            NumericWheelAdapter secondAdapter = new NumericWheelAdapter(0, 59);
            secondWheel.setViewAdapter(secondAdapter);
            secondWheel.setCurrentItem(dateTimeValue.second);
            secondWheel.setCyclic(true);

            dialog.setContentView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    public static AlertDialog createDatePickerDialog(Context context, DateTimeValue dateTimeValue, OnDateTimeSetListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            final LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.wheel_date_picker, null, false);
            final WheelView wheelViewYear = (WheelView) view.findViewById(R.id.wheel_year);
            final WheelView wheelViewMonth = (WheelView) view.findViewById(R.id.wheel_month);
            final WheelView wheelViewDay = (WheelView) view.findViewById(R.id.wheel_day);
            final WheelView wheelViewHour = (WheelView) view.findViewById(R.id.wheel_hour);
            final WheelView wheelViewMinute = (WheelView) view.findViewById(R.id.wheel_minute);

            // Button处理
            Button btnConfirm = (Button) view.findViewById(R.id.id_btn_ok);
            Button btnCancel = (Button) view.findViewById(R.id.id_btn_cancel);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm reverses the offsets used when filling the wheels: year index 24
                    // gives 2024, month index 0 gives 1 and day index 0 gives 1. Seconds are
                    // always reported as 0.
                    int year = 2000 + wheelViewYear.getCurrentItem();
                    int month = 1 + wheelViewMonth.getCurrentItem();
                    int day = 1 + wheelViewDay.getCurrentItem();
                    int hour = wheelViewHour.getCurrentItem();
                    int minute = wheelViewMinute.getCurrentItem();
                    listener.onDateTimeSet(year, month, day, hour, minute, 0);
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // year处理
            NumericWheelAdapter yearAdapter =
                    new NumericWheelAdapter( 2000, 2100);
            wheelViewYear.setViewAdapter(yearAdapter);
            // The year adapter covers 2000 to 2100, which is 101 items, so the index is the year
            // minus 2000, e.g. 2024 selects index 24.
            wheelViewYear.setCurrentItem(dateTimeValue.year - 2000);
            wheelViewYear.setCyclic(true);

            // month处理
            NumericWheelAdapter monthAdapter =
                    new NumericWheelAdapter( 1, 12);
            wheelViewMonth.setViewAdapter(monthAdapter);
            // Months 1 to 12 sit at indexes 0 to 11.
            wheelViewMonth.setCurrentItem(dateTimeValue.month - 1);
            wheelViewMonth.setCyclic(true);

            // The day wheel always offers 1 to 31, whatever month is selected.
            NumericWheelAdapter dayAdapter = new NumericWheelAdapter(1, 31);
            wheelViewDay.setViewAdapter(dayAdapter);
            wheelViewDay.setCurrentItem(dateTimeValue.day - 1);
            wheelViewDay.setCyclic(true);

            NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
            wheelViewHour.setViewAdapter(hourAdapter);
            wheelViewHour.setCurrentItem(dateTimeValue.hour);
            wheelViewHour.setCyclic(true);

            NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59);
            wheelViewMinute.setViewAdapter(minuteAdapter);
            wheelViewMinute.setCurrentItem(dateTimeValue.minute);
            wheelViewMinute.setCyclic(true);

            dialog.setContentView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }
}
