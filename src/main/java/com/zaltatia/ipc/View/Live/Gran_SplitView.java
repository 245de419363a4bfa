package com.zaltatia.ipc.View.Live;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The live view's split picker: one button per layout (1, 4, 9 or 16 views). A tap asks the
 * listener to change to that layout; setSplit marks the layout in use.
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
        setOrientation(VERTICAL);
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
            addView(button, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
            buttons[i].setTextColor(current ? Color.WHITE : Color.GRAY);
        }
    }
}
