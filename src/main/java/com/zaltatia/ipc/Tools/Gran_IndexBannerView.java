package com.zaltatia.ipc.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import country.CountryBean;

/**
 * The index bar beside the country list: one letter per section (the first character of each
 * section title, in list order). Touching or sliding over a letter reports it.
 */
public class Gran_IndexBannerView extends View {

    public interface OnSlidedListener {
        void onSlided(String letter);
    }

    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSlidedListener listener;
    private int touched = -1;

    public Gran_IndexBannerView(Context context) {
        this(context, null);
    }

    public Gran_IndexBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSlidedListener(OnSlidedListener listener) {
        this.listener = listener;
    }

    public void setSelectAreaBeanList(ArrayList list) {
        letters.clear();
        for (Object item : list) {
            String group = ((CountryBean) item).group;
            if (group == null || group.isEmpty()) continue;
            String letter = group.charAt(0) + "";
            if (!letters.contains(letter)) letters.add(letter);
        }
        requestLayout();
        invalidate();
    }

    private float rowHeight() {
        return letters.isEmpty() ? 0 : (float) getHeight() / letters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = rowHeight();
        float shift = (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == touched ? Color.BLACK : Color.GRAY);
            canvas.drawText(letters.get(i), getWidth() / 2f, h * i + h / 2f - shift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int index = (int) (event.getY() / rowHeight());
                index = Math.max(0, Math.min(index, letters.size() - 1));
                if (index != touched) {
                    touched = index;
                    if (listener != null) listener.onSlided(letters.get(index));
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
