/*
 * Bottom-sheet time picker on a half-hour grid with hours 0 through 24. It seeds the pickers from
 * colon-separated hour and minute text or from the current clock. It limits the minute picker to
 * 00 while hour 24 is chosen. On confirm it passes the hour and 0 or 30 minutes to the
 * TimeSelectListener; cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shawnlin.numberpicker.NumberPicker;

import app.util.AppUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public final class TimePickerDialog {
    public final BottomSheetDialog dialog;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;

    public TimePickerDialog(Context context, String s, TimeSelectListener timeselectlistener) {
        int j = 0;
        int i = 0;
        dialog = AppUtil.showBottomSheet(context, 2131492972, true);
        // A null string, or one without a colon, falls back to the device's current hour and
        // minute.
        if (s == null || !s.contains(":")) {
            Calendar calendar = Calendar.getInstance();
            i = calendar.get(Calendar.HOUR_OF_DAY);
            j = calendar.get(Calendar.MINUTE);
        } else {
            String as[] = s.split(":");
            // The text on each side of the colon must parse as an integer, so 13:45 gives hour 13
            // and minute 45.
            i = Integer.parseInt(as[0]);
            j = Integer.parseInt(as[1]);
        }
        hourPicker = (NumberPicker) dialog.findViewById(2131296787);
        hourPicker.setMinValue(0);
        // Twenty-five values allow 24 to be picked as an end-of-day hour. Each label is the
        // zero-padded index.
        hourPicker.setMaxValue(24);
        String as1[] = new String[25];
        for (int k = 0; k < 25; k++)
            as1[k] = String.format(Locale.ENGLISH, "%02d", new Object[] {
                            Integer.valueOf(k)
            });
        hourPicker.setDisplayedValues(as1);
        hourPicker.setValue(i);
        // hour 24 only allows ":00"
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public final void onValueChange(NumberPicker picker, int i, int j) {
                // j is the new hour. The minute range shrinks to index 0 only for hour 24, and
                // this runs on user changes after minutePicker has been assigned.
                if (j == 24)
                    minutePicker.setMaxValue(0);
                else
                    minutePicker.setMaxValue(1);
            }
        });
        minutePicker = (NumberPicker) dialog.findViewById(2131296788);
        minutePicker.setMinValue(0);
        // The minute picker holds indexes rather than minutes: 0 shows 00 and 1 shows 30.
        minutePicker.setDisplayedValues((String[]) Arrays.asList(new String[] {
           "00", "30"
        }).toArray(new String[0]));
        if (i == 24)
            minutePicker.setMaxValue(0);
        else
            minutePicker.setMaxValue(1);
        // Minutes round down to the half hour: 45 selects index 1 (30) and 10 selects index 0. At
        // hour 24, index 0 is kept whatever the minutes are.
        if (j < 30) {
            minutePicker.setValue(0);
        } else {
            if (i == 24)
                minutePicker.setValue(0);
            else
                minutePicker.setValue(1);
        }
        dialog.findViewById(2131296370).setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                int i = 0;
                TimeSelectListener timeselectlistener1 = timeselectlistener;
                int j = hourPicker.getValue();
                int k = minutePicker.getValue();
                // Index 1 is turned back into 30 minutes. The hour and minutes reach the listener
                // before the sheet closes.
                if(k != 0)
                    i = 30;
                timeselectlistener1.onTimeSet(j, i);
                dialog.dismiss();
            }
        });
        dialog.findViewById(2131296369).setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public interface TimeSelectListener {
        void onTimeSet(int hour, int minute);
    }
}
