package calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;

/**
 * A header cell of the month grid showing a weekday's short name. Weekdays follow Calendar:
 * 1 Sunday to 7 Saturday.
 */
public final class WeekdayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public WeekdayView(Context context, int width, int height) {
        super(context);
        // Same row height as the day cells below it.
        setLayoutParams(new LinearLayout.LayoutParams(width, height - 40));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(int weekday) {
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        text = weekday >= 1 && weekday < names.length ? names[weekday] : "";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, paint);
    }
}
