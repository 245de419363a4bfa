package com.zaltatia.ipc.View.Live;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatia.ipc.R;

/**
 * The live view's split picker: one button per layout (1, 4, 9 or 16 views). A tap asks the
 * listener to change to that layout; setSplit marks the layout in use. Built in code (the
 * landscape picker) it stacks its buttons on a dark ground; from XML it takes the layout's
 * orientation.
 */
public class Gran_SplitView extends LinearLayout {

    public interface SplitViewListener {
        void willChange2LayoutType(int multi);
    }

    private static final int[] SPLITS = {1, 4, 9, 16};
    private final TextView[] buttons = new TextView[SPLITS.length];
    private SplitViewListener listener;

    public Gran_SplitView(Context context) {
        this(context, null);
    }

    public Gran_SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            setOrientation(VERTICAL);
            // Over video or empty tiles, the buttons need a ground of their own to be read.
            setBackgroundColor(getResources().getColor(R.color.color_222222, null));
        }
        boolean row = getOrientation() == HORIZONTAL;
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < SPLITS.length; i++) {
            final int split = SPLITS[i];
            TextView button = new TextView(context);
            button.setText(String.valueOf(split));
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(v -> {
                if (listener != null) listener.willChange2LayoutType(split);
            });
            addView(button, new LayoutParams(row ? 0 : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, row ? 1 : 0));
            buttons[i] = button;
        }
        setSplit(1);
    }

    public void setInterface(SplitViewListener listener) {
        this.listener = listener;
    }

    public void setSplit(int multi) {
        for (int i = 0; i < SPLITS.length; i++) {
            boolean current = SPLITS[i] == multi;
            buttons[i].setSelected(current);
            // The layout in use is white on the accent colour, readable on a light or a dark bar.
            buttons[i].setTextColor(current ? Color.WHITE : Color.GRAY);
            buttons[i].setBackgroundColor(current ? getResources().getColor(R.color.accent, null) : Color.TRANSPARENT);
        }
    }
}
