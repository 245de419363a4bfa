/*
 * Draws one day cell of a month grid and turns taps or center/enter key presses into a date
 * selection. The parent grid fills in each cell's year, 0-based month, day number, label and
 * record flag. A selection goes through the click listener's back-reference to the parent grid. It
 * sets the parent's selected date, clears every other cell, and passes the 1-based date to the
 * parent's update listener. On each draw, a record day's highlight is worked out again from the
 * date held by that listener's dialog, so the highlight follows the dialog rather than the last
 * tap.
 */
package com.zaltatia.ipc.View.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.dialog.CalendarEventHandler;
import com.zaltatia.ipc.R;

import java.util.Calendar;

public final class CalendarDayView extends View {
    /**
     * Month is 0-based like Calendar.MONTH, because the parent's refreshDays copies it straight
     * from a Calendar.
     */
    public int year = 0;
    public int month = 0;
    public int dayOfMonth = 0;
    /**
     * Must be a CalendarView.ItemClickListener, because selectDate and onDraw cast it to that
     * class and would throw ClassCastException for any other implementation.
     */
    public OnItemClickListener clickListener = null;

    public Paint paint = new Paint();
    public RectF rect = new RectF();
    public String text = "";
    /**
     * Highlight flag kept apart from View's own selected state, because setSelected below never
     * calls super.
     */
    public boolean selected = false;
    public boolean recordDay = false;

    public void setItemClick(OnItemClickListener e) {
        clickListener = e;
    }

    public CalendarDayView(Context context, int width, int height)
    {
        super(context);
        this.setFocusable(true);
        // The cell is 40 pixels shorter than the height passed in, so a square 154 by 154 request
        // lays out as 154 by 114.
        this.setLayoutParams(new LinearLayout.LayoutParams(width, height-40));
    }

    /**
     * Does nothing without a listener. The parent's selectedCalendar is updated before the
     * callback, so code reading it from the callback already sees the new date.
     */
    public final void selectDate() {
        if (clickListener != null) {
            CalendarView.ItemClickListener uc = (CalendarView.ItemClickListener) clickListener;
            uc.calendarView.selectedCalendar.setTimeInMillis(getDate().getTimeInMillis());
            // Equality is not overridden in this class, so this compares identity and skips only
            // this cell.
            for (CalendarDayView v : uc.calendarView.dayViews) {
                if (v.equals(this))
                   continue;
                v.setSelected(false);
            }
            this.setSelected(true);
            if (uc.calendarView.updateListener != null) {

                int y = uc.calendarView.selectedCalendar.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based, so adding 1 reports March as 3.
                int m = uc.calendarView.selectedCalendar.get(Calendar.MONTH) + 1;
                int d = uc.calendarView.selectedCalendar.get(Calendar.DATE);

                ((CalendarEventHandler) uc.calendarView.updateListener).onDateSelected(y, m, d, this.getRecord());
            }
        }
    }

    public Calendar getDate() {
        // clear() zeroes the time fields, so two cells with the same date give equal millis: month
        // 2, day 5 gives midnight of 5 March in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, dayOfMonth);
        return cal;
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        rect.set(0, 0, this.getWidth(), this.getHeight());
        // Shrinks the area by one pixel on each side, so a 100-pixel cell gives a rect from 1 to
        // 99, 98 wide.
        rect.inset(1, 1);

        if ((recordDay == false) && (selected == true))
            selected = false; // prohibit selection if no record exists

        // For record days, the highlight is reset on every draw from the handler dialog's selected
        // year, 1-based month and day, overriding setSelected. With no update listener, it is
        // cleared.
        if (recordDay == true)
           if (clickListener != null) {
               CalendarView.ItemClickListener uc = (CalendarView.ItemClickListener) clickListener;
               Calendar cal;

               if (uc.calendarView.updateListener != null) {
                   cal = getDate();
                   CalendarEventHandler handler = (CalendarEventHandler) uc.calendarView.updateListener;
                   // selected when this day matches the date chosen in the handler
                   selected = handler.calendarDialog.selectedYear == cal.get(Calendar.YEAR)
                           && handler.calendarDialog.selectedMonth == cal.get(Calendar.MONTH)+1
                           && handler.calendarDialog.selectedDay == cal.get(Calendar.DAY_OF_MONTH);
               } else {
                   selected = false;
               }
           }

        if (selected == true)
        {
            // draw cycle rect
            paint.setColor(this.getResources().getColor(R.color.color_day_selected));
            canvas.drawRect(rect, paint);

            paint.setColor(getContext().getColor(R.color.white));
            // The circle's diameter is five eighths of the width, for example 61.25 for width 98.
            // A corner radius of half that size turns the rounded rectangle into a circle centred
            // in the cell.
            float size = rect.width() / 8 * 5;
            RectF myRect = new RectF((rect.width()-size)/2, (rect.height()-size)/2,
                                     (rect.width()-size)/2+size, (rect.height()-size)/2+size);

            canvas.drawRoundRect(myRect, size/2, size/2, paint);
        }

        // The text style is reset on every draw because the same Paint was just used for the
        // fills.
        paint.setTypeface(null);
        paint.setAntiAlias(true);
        paint.setShader(null);
        paint.setFakeBoldText(true);
        paint.setTextSize(this.getResources().getDimension(R.dimen.font_size_normal));
        paint.setUnderlineText(false);

        // Centres the label. For right 99, width 98 and a 20-pixel text, x = 99 - 20 - (49 - 10) =
        // 40, so the text spans 40 to 60. y likewise puts the ascent-to-descent box halfway down
        // the rect.
        int x = (int)rect.right - ((int)paint.measureText(this.text));
        int y = (int)rect.bottom + ((int)(-paint.ascent())) - getTextHeight();
        x = x - (((int)rect.width() >> 1) - ((int)paint.measureText(this.text) >> 1));
        y = y - (((int)rect.height() >> 1) - (getTextHeight() >> 1));

        // set color
        if (selected)
        {
            paint.setColor(Color.WHITE);
        }
        else if (recordDay)
        {
            paint.setColor(Color.BLACK);
        }
        else
            paint.setColor(getContext().getColor(R.color.white_grey));

        canvas.drawText(this.text, x, y + 1, paint);
    }

    /**
     * Full text height from ascent to descent at the current text size, truncated to int.
     */
    private int getTextHeight() {
        float topY = -paint.ascent();
        float bottomY = paint.descent();
        return (int)(topY + bottomY);
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean val = super.onKeyDown(keyCode, event);
        switch ( keyCode )
        {
            // The keyboard selects the date even on days without a record, unlike touch. The
            // result from super is still returned unchanged.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                selectDate();
                break;
        }
        return val;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean val = super.onKeyUp(keyCode, event);
        return val;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        // Returning true for every action claims the whole gesture, so ACTION_UP keeps reaching
        // this view. Only record days act on it.
        switch ( event.getAction() )
        {
            case MotionEvent.ACTION_UP:
                if (recordDay == true) {
                    invalidate();
                    selectDate();
                }
                break;
        }
        return true;
    }

    public void setRecordDay(boolean flag) {
        this.recordDay = flag;
        invalidate();
    }

    public boolean getRecord() {
        return this.recordDay;
    }

    @Override
    public void setSelected(boolean flag) {
        if (this.selected != flag) {
            this.selected = flag;
            invalidate();
        }
    }

    /**
     * Marker with no methods. The parent's ItemClickListener implements it to carry a reference
     * back to the grid.
     */
    public interface OnItemClickListener
    {
    }
}
