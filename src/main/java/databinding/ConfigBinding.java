package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.zaltatia.ipc.View.Gran_OSDCoverView;

/**
 * View binding of the Gran_OSDInfoActivity layout: its views, looked up by the screen and handed
 * over in the constructor.
 */
public final class ConfigBinding {
    private final RelativeLayout rootView;
    public final Button saveButton;
    public final Gran_OSDCoverView coverView;
    public final ListView listView;
    public final LinearLayout layout;
    public final Monitor monitor;
    public final RelativeLayout rootLayout;

    public ConfigBinding(RelativeLayout rootView, Button saveButton, Gran_OSDCoverView coverView, ListView listView, LinearLayout layout, Monitor monitor, RelativeLayout rootLayout) {
        this.rootView = rootView;
        this.saveButton = saveButton;
        this.coverView = coverView;
        this.listView = listView;
        this.layout = layout;
        this.monitor = monitor;
        this.rootLayout = rootLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
