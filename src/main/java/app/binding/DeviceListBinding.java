package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * View binding of the device list (DeviceListFragment) layout: its views, looked up by the screen
 * and handed over in the constructor.
 */
public final class DeviceListBinding {
    private final RelativeLayout rootView;
    public final RelativeLayout emptyView;
    public final ImageView addButton;
    public final ImageView mosaicButton;
    public final ImageView refreshButton;
    public final ListView deviceListView;
    public final LinearLayout addDeviceView;
    public final LinearLayout shareEventView;
    public final SmartRefreshLayout refreshLayout;
    public final TextView shareCountView;

    public DeviceListBinding(RelativeLayout rootView, RelativeLayout emptyView, ImageView addButton, ImageView mosaicButton, ImageView refreshButton, ListView deviceListView, LinearLayout addDeviceView, LinearLayout shareEventView, SmartRefreshLayout refreshLayout, TextView shareCountView) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.addButton = addButton;
        this.mosaicButton = mosaicButton;
        this.refreshButton = refreshButton;
        this.deviceListView = deviceListView;
        this.addDeviceView = addDeviceView;
        this.shareEventView = shareEventView;
        this.refreshLayout = refreshLayout;
        this.shareCountView = shareCountView;
    }
}
