package databinding;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * View binding of the Gran_SharedFromDetailActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class SharedFromDetailBinding {
    private final RelativeLayout rootView;
    public final ListView listView;
    public final LinearLayout bottomLayout;
    public final LinearLayout contentLayout;

    public SharedFromDetailBinding(RelativeLayout rootView, ListView listView, LinearLayout bottomLayout, LinearLayout contentLayout) {
        this.rootView = rootView;
        this.listView = listView;
        this.bottomLayout = bottomLayout;
        this.contentLayout = contentLayout;
    }
}
