package com.zaltatia.ipc.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.editbar.VerificationCodeWatcher;

/**
 * A code input shown as a row of boxes, one character per box. Typing goes to an invisible
 * EditText over the boxes; VerificationCodeWatcher copies its text into code and the boxes.
 * There are six boxes; setViewNum shows the first n and limits the input to n characters.
 */
public class Gran_VerificationCodeView extends FrameLayout {
    private static final int MAX_BOXES = 6;

    public final TextView[] codeViews = new TextView[MAX_BOXES];
    public final EditText editText;
    public String code = "";

    public Gran_VerificationCodeView(Context context) {
        this(context, null);
    }

    public Gran_VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < MAX_BOXES; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) dp, Color.GRAY);
            border.setCornerRadius(4 * dp);
            box.setBackground(border);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp));
            lp.setMargins((int) (4 * dp), 0, (int) (4 * dp), 0);
            row.addView(box, lp);
            codeViews[i] = box;
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.addTextChangedListener(new VerificationCodeWatcher(this));
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setViewNum(MAX_BOXES);
    }

    /** Shows n boxes (at most six) and accepts at most n characters. */
    public void setViewNum(int n) {
        int count = Math.max(1, Math.min(n, MAX_BOXES));
        for (int i = 0; i < MAX_BOXES; i++) {
            codeViews[i].setVisibility(i < count ? VISIBLE : GONE);
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
    }

    public String getText() {
        return code;
    }
}
