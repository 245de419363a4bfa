package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * View binding of the Gran_VideoParamActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class ActivityBinding {
    private final RelativeLayout rootView;
    public final Button firstTab;
    public final Button secondTab;
    public final Button thirdTab;
    public final ListView listView;
    public final LinearLayout layout;

    public ActivityBinding(RelativeLayout rootView, Button firstTab, Button secondTab, Button thirdTab, ListView listView, LinearLayout layout) {
        this.rootView = rootView;
        this.firstTab = firstTab;
        this.secondTab = secondTab;
        this.thirdTab = thirdTab;
        this.listView = listView;
        this.layout = layout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
