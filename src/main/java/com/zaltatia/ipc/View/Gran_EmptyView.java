/*
 * Shows an empty-state icon above a text line. showMessage sets the text from a string resource
 * and sets the same image every time.
 */
package com.zaltatia.ipc.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatia.ipc.R;

import app.editbar.NamedFrameLayout;

public class Gran_EmptyView extends NamedFrameLayout {

    /**
     * It declares no methods, so any object can implement it.
     */
    public interface EmptyListener {
    }

    public ImageView iconView = null;
    public TextView textView = null;

    public Gran_EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(2131493074,
                this, true);

        iconView = view.findViewById(R.id.empty_view_icon);
        textView = view.findViewById(R.id.empty_view_text);

    }
    /**
     * Uses both views without null checks. The image does not depend on resid.
     */
    public final void showMessage(int resid) {
        textView.setText(resid);
        iconView.setImageResource(2131623982);
    }

    // The listener is not kept.
    public void setInterface(EmptyListener listener) {
    }

}
