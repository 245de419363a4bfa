/*
 * Shows one connection choice as an icon, a title, a detail line and a check icon. setInfo fills
 * all four views in one call, and setDetail changes only the detail line. setChecked only sets the
 * check icon's selected flag and leaves its image as setInfo chose it.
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

public class Gran_ConnectTypeView extends NamedFrameLayout {

    public boolean highlighted;

    public ImageView iconView = null;
    public ImageView checkIcon = null;
    public TextView titleView = null;
    public TextView detailView = null;

    public Gran_ConnectTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(2131493059,
                this, true);

        iconView = view.findViewById(R.id.connect_type_view_icon);
        checkIcon = view.findViewById(R.id.connect_type_view_check_icon);
        titleView = view.findViewById(R.id.common_title_text);
        detailView = view.findViewById(R.id.common_detail_text);


    }
    /**
     * Uses all four views without null checks, so it depends on the constructor's lookups having
     * succeeded.
     */
    public final void setInfo(String title, String detail, int iconRes) {
        highlighted = true;

        titleView.setText(title);
        detailView.setText(detail);
        iconView.setImageResource(iconRes);
        if (highlighted)
            checkIcon.setImageResource(2131165285);
        else
            checkIcon.setImageResource(2131623953);

    }

    /**
     * Changes only the view's selected flag; the image set by setInfo stays.
     */
    public void setChecked(boolean checked) {
        checkIcon.setSelected(checked);
    }

    public void setDetail(String detail) {
        detailView.setText(detail);
    }
}
