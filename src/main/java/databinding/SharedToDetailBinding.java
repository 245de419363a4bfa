package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * View binding of the Gran_SharedToDetailActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class SharedToDetailBinding {
    private final RelativeLayout rootView;
    public final Button saveButton;
    public final ListView listView;
    public final LinearLayout contentLayout;

    public SharedToDetailBinding(RelativeLayout rootView, Button saveButton, ListView listView, LinearLayout contentLayout) {
        this.rootView = rootView;
        this.saveButton = saveButton;
        this.listView = listView;
        this.contentLayout = contentLayout;
    }
}
