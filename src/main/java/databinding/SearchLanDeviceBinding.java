package databinding;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View binding of the Gran_SearchLanDeiviceActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class SearchLanDeviceBinding {
    private final RelativeLayout rootView;
    public final ListView listView;
    public final LinearLayout contentLayout;
    public final ProgressBar progressBar;
    public final RelativeLayout noDataLayout;
    public final TextView titleText;
    public final TextView hintText;

    public SearchLanDeviceBinding(RelativeLayout rootView, ListView listView, LinearLayout contentLayout, ProgressBar progressBar, RelativeLayout noDataLayout, TextView titleText, TextView hintText) {
        this.rootView = rootView;
        this.listView = listView;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.noDataLayout = noDataLayout;
        this.titleText = titleText;
        this.hintText = hintText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
