package com.zaltatia.ipc.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: the knob follows the finger inside the view's circle and the direction of the
 * push is reported as a code: 1 centre (released or inside the dead zone), 2 up, 3 down,
 * 4 left, 5 right (Gran_PTZControlView turns them into the PTZ moves up, down, left and right).
 * directionMode 2 reports only left and right; any other value all four.
 */
public class Gran_RockerView extends View {

    public enum RockerCallBackMode {
        /** Report on every move. */
        CALL_BACK_MODE_MOVE,
        /** Report only when the direction code changes. */
        CALL_BACK_MODE_STATE_CHANGE
    }

    public interface RockerCallback {
        void onDirection(int direction);
    }

    public static final int DIRECTION_CENTER = 1;
    public static final int DIRECTION_UP = 2;
    public static final int DIRECTION_DOWN = 3;
    public static final int DIRECTION_LEFT = 4;
    public static final int DIRECTION_RIGHT = 5;

    public RockerCallback rockerCallback;
    public int directionMode = 4;
    /** 4: draw centerBitmap as the knob; any other value draws a plain pad and knob. */
    public int centerMode;
    public Bitmap centerBitmap;
    /** Knob size in px; 0 uses a third of the view. */
    public int centerSize;

    private RockerCallBackMode callBackMode = RockerCallBackMode.CALL_BACK_MODE_MOVE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float knobX = -1;
    private float knobY = -1;
    private int lastDirection = DIRECTION_CENTER;

    public Gran_RockerView(Context context) {
        this(context, null);
    }

    public Gran_RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBackMode(RockerCallBackMode mode) {
        this.callBackMode = mode;
    }

    private float knobRadius() {
        int size = centerSize > 0 ? centerSize : Math.min(getWidth(), getHeight()) / 3;
        return size / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float x = knobX < 0 ? cx : knobX;
        float y = knobY < 0 ? cy : knobY;
        float r = knobRadius();
        if (centerMode == 4 && centerBitmap != null) {
            canvas.drawBitmap(centerBitmap, new Rect(0, 0, centerBitmap.getWidth(), centerBitmap.getHeight()),
                    new RectF(x - r, y - r, x + r, y + r), paint);
        } else {
            // A plain pad, the circle the knob travels in, under a darker knob.
            paint.setColor(0xFFE0E0E0);
            canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
            paint.setColor(0xFF546E7A);
            canvas.drawCircle(x, y, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                getParent().requestDisallowInterceptTouchEvent(true);
                float dx = event.getX() - cx;
                float dy = event.getY() - cy;
                float max = Math.min(cx, cy) - knobRadius();
                float dist = (float) Math.hypot(dx, dy);
                if (max > 0 && dist > max) {
                    dx = dx * max / dist;
                    dy = dy * max / dist;
                    dist = max;
                }
                knobX = cx + dx;
                knobY = cy + dy;
                report(directionOf(dx, dy, dist, max));
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = -1;
                knobY = -1;
                report(DIRECTION_CENTER);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int directionOf(float dx, float dy, float dist, float max) {
        // A push of less than a fifth of the travel counts as centre.
        if (dist < Math.max(max, 1) / 5f) return DIRECTION_CENTER;
        if (directionMode == 2 || Math.abs(dx) >= Math.abs(dy)) {
            return dx >= 0 ? DIRECTION_RIGHT : DIRECTION_LEFT;
        }
        return dy < 0 ? DIRECTION_UP : DIRECTION_DOWN;
    }

    private void report(int direction) {
        boolean changed = direction != lastDirection;
        lastDirection = direction;
        if (rockerCallback == null) return;
        if (changed || callBackMode == RockerCallBackMode.CALL_BACK_MODE_MOVE) {
            rockerCallback.onDirection(direction);
        }
    }
}
