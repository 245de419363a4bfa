package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View binding of the Gran_BLEListActivity layout: its views, looked up by the screen and handed
 * over in the constructor.
 */
public final class BleListBinding {
    private final RelativeLayout rootView;
    public final Button nextButton;
    public final ListView listView;
    public final LinearLayout contentLayout;
    public final LinearLayout listLayout;
    public final ProgressBar progressBar;
    public final RelativeLayout scanningLayout;
    public final TextView tipText;
    public final TextView titleText;

    public BleListBinding(RelativeLayout rootView, Button nextButton, ListView listView, LinearLayout contentLayout, LinearLayout listLayout, ProgressBar progressBar, RelativeLayout scanningLayout, TextView tipText, TextView titleText) {
        this.rootView = rootView;
        this.nextButton = nextButton;
        this.listView = listView;
        this.contentLayout = contentLayout;
        this.listLayout = listLayout;
        this.progressBar = progressBar;
        this.scanningLayout = scanningLayout;
        this.tipText = tipText;
        this.titleText = titleText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
