/*
 * Lets the user drag two labels, a time label and a name label, inside this view, and reports
 * their positions scaled to a fixed 703 by 575 space. The view registers itself as the touch
 * listener of both labels. onTouch moves the touched label by the finger's offset from the down
 * point and clamps it inside this view; on up or cancel it stores the label's final top-left in
 * timePoint or namePoint. getTimePos and getNamePos read only those stored points, so they reflect
 * finished drags.
 */
package com.zaltatia.ipc.View;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatia.ipc.R;

import app.editbar.NamedFrameLayout;

import java.util.Locale;
import java.util.Objects;

public class Gran_OSDCoverView extends NamedFrameLayout implements View.OnTouchListener  {

    public Context context = null;
    public TextView timeView = null;
    public TextView nameView = null;

    /**
     * Top-left of each label in this view's pixels after its last finished drag. Both start at
     * 0,0, and both are used for placement during a drag and by the scaled getters.
     */
    public PointF timePoint      = new PointF();      //时间戳控件的位置
    public PointF namePoint      = new PointF();
    /**
     * Raw screen position of the most recent ACTION_DOWN, shared by both labels.
     */
    public PointF touchDownPoint = new PointF();      //触摸点

    public Gran_OSDCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        View view = LayoutInflater.from(context).inflate(2131493081,
                this, true);

        nameView = view.findViewById(R.id.osd_cover_name);
        timeView = view.findViewById(R.id.osd_cover_time);

        //注册监听接口
        timeView.setOnTouchListener(this);
        nameView.setOnTouchListener(this);



    }

    /**
     * 设置View位置
     */
    public static void setViewPosition(float x, float y, final View view) {
        // Replaces the view's layout params with new wrap-content FrameLayout params, so the
        // position comes only from the left and top margins, truncated to int (12.9 becomes 12).
        if (view == null) {
            return;
        }
        int size = ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);

        params.setMargins((int)x, (int)y, 0, 0);

        view.setLayoutParams(params);
    }

    public PointF getTimePos() {
        PointF point = new PointF();
        // Scales by the fixed size over this view's size: in a view 1406 px wide, x 200 gives 200
        // * 703 / 1406 = 100. Call it only after layout; with getWidth() 0 the float division
        // gives Infinity, or NaN when x is 0.
        point.x = timePoint.x * 703 / getWidth();
        point.y = timePoint.y * 575/ getHeight();
        return point;
    }

    public PointF getNamePos() {
        PointF point = new PointF();
        point.x = namePoint.x * 703 / getWidth();
        point.y = namePoint.y * 575/ getHeight();
        return point;
    }


    public float viewX;
    public float viewY;
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Any view other than timeView is treated as the name label.
        PointF saveView = v == timeView? timePoint: namePoint;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On a down event the offset below is 0, so the label is placed at its stored
                // point and viewX and viewY are reset, even for a tap with no move.
                touchDownPoint = new PointF(event.getRawX(), event.getRawY());
                Objects.toString(touchDownPoint);
                // falls through: place the view at its saved position
            case MotionEvent.ACTION_MOVE:
                String.format(Locale.ENGLISH, "--------move--------(%f, %f)",
                        event.getRawX(),
                        event.getRawY());
                //event.getRawX()和getRawY()获取触屏点相对于屏幕最左上角的位置
                float offsetX = event.getRawX() - touchDownPoint.x;
                float offsetY = event.getRawY() - touchDownPoint.y;

                // The offset is added to the point stored at the end of the last drag, so each
                // move is measured from where this drag began. For example, stored x 50, down at
                // raw 300 and a move to raw 340 give viewX 90.
                viewX = saveView.x + offsetX;
                viewY = saveView.y + offsetY;

                // Keeps the label inside this view: with a view 400 wide and a label 100 wide,
                // viewX 350 becomes 300.
                if (viewX < 0) {
                    viewX = 0;
                } else if (viewX + v.getWidth() > getWidth()) {
                    viewX = getWidth() - v.getWidth();
                }

                if (viewY < 0) {
                    viewY = 0;
                } else if (viewY + v.getHeight() > getHeight()) {
                    viewY = getHeight() - v.getHeight();
                }

                setViewPosition(viewX, viewY, v);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stores the last clamped position; without this the next drag would start again
                // from the old stored point.
                if (v == timeView) {
                    timePoint.x = viewX;
                    timePoint.y = viewY;
                } else {
                    namePoint.x = viewX;
                    namePoint.y = viewY;
                }
                break;
        }
        // Returning true consumes the down event, which is needed to keep receiving the move and
        // up events of the same gesture.
        return true;
    }
}
