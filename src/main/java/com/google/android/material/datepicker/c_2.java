package com.google.android.material.datepicker;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatia.ipc.View.Gran_CustomEditTextView;

/**
 * View binding of the Gran_ManualAddActivity layout under the short name the screen uses (not a
 * material class): its views, looked up by the screen and handed over in the constructor.
 */
public final class c_2 {
    private final RelativeLayout a;
    public final Button b;
    public final Gran_CustomEditTextView c;
    public final Gran_CustomEditTextView d;
    public final Gran_CustomEditTextView e;
    public final Gran_CustomEditTextView f;
    public final LinearLayout g;
    public final TextView h;

    public c_2(RelativeLayout a, Button b, Gran_CustomEditTextView c, Gran_CustomEditTextView d, Gran_CustomEditTextView e, Gran_CustomEditTextView f, LinearLayout g, TextView h) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
    }
}
