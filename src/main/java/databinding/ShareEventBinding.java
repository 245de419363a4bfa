package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * View binding of the Gran_ShareEventActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class ShareEventBinding {
    private final RelativeLayout rootView;
    public final Button mainButton;
    public final Button secondButton;
    public final Button btnMyDevice;
    public final Button btnOthersDevice;
    public final ListView listView;
    public final LinearLayout contentLayout;

    public ShareEventBinding(RelativeLayout rootView, Button mainButton, Button secondButton, Button btnMyDevice, Button btnOthersDevice, ListView listView, LinearLayout contentLayout) {
        this.rootView = rootView;
        this.mainButton = mainButton;
        this.secondButton = secondButton;
        this.btnMyDevice = btnMyDevice;
        this.btnOthersDevice = btnOthersDevice;
        this.listView = listView;
        this.contentLayout = contentLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
