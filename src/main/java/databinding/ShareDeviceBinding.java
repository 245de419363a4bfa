package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * View binding of the Gran_ShareDeviceActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class ShareDeviceBinding {
    private final RelativeLayout rootView;
    public final Button shareButton;
    public final Button transferButton;
    public final ListView listView;
    public final LinearLayout contentLayout;

    public ShareDeviceBinding(RelativeLayout rootView, Button shareButton, Button transferButton, ListView listView, LinearLayout contentLayout) {
        this.rootView = rootView;
        this.shareButton = shareButton;
        this.transferButton = transferButton;
        this.listView = listView;
        this.contentLayout = contentLayout;
    }
}
