package databinding;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.zaltatia.ipc.View.DetectArea.Gran_CrossBorderCoverView;

/**
 * View binding of the Gran_CrossBorderDetectAreaActivity layout: its views, looked up by the
 * screen and handed over in the constructor.
 */
public final class CrossBorderAreaBinding {
    private final RelativeLayout rootView;
    public final Gran_CrossBorderCoverView coverView;
    public final ListView listView;
    public final LinearLayout contentLayout;
    public final Monitor monitorView;
    public final RelativeLayout rootLayout;

    public CrossBorderAreaBinding(RelativeLayout rootView, Gran_CrossBorderCoverView coverView, ListView listView, LinearLayout contentLayout, Monitor monitorView, RelativeLayout rootLayout) {
        this.rootView = rootView;
        this.coverView = coverView;
        this.listView = listView;
        this.contentLayout = contentLayout;
        this.monitorView = monitorView;
        this.rootLayout = rootLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
