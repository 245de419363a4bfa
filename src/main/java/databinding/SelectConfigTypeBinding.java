package databinding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * View binding of the Gran_SelectConfigTypeActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class SelectConfigTypeBinding {
    private final RelativeLayout rootView;
    public final RelativeLayout apLayout;
    public final RelativeLayout bleLayout;
    public final LinearLayout contentLayout;
    public final RelativeLayout qrcodeLayout;

    public SelectConfigTypeBinding(RelativeLayout rootView, RelativeLayout apLayout, RelativeLayout bleLayout, LinearLayout contentLayout, RelativeLayout qrcodeLayout) {
        this.rootView = rootView;
        this.apLayout = apLayout;
        this.bleLayout = bleLayout;
        this.contentLayout = contentLayout;
        this.qrcodeLayout = qrcodeLayout;
    }
}
