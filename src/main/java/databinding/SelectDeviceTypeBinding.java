package databinding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatia.ipc.View.Gran_LinearLayoutButton;

/**
 * View binding of the Gran_SelectDeviceTypeActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class SelectDeviceTypeBinding {
    private final RelativeLayout rootView;
    public final Gran_LinearLayoutButton manualAddButton;
    public final Gran_LinearLayoutButton scanButton;
    public final LinearLayout qrcodeLayout;
    public final LinearLayout scanLayout;
    public final LinearLayout manualAddLayout;
    public final LinearLayout scanCodeLayout;
    public final LinearLayout contentLayout;
    public final LinearLayout resetLayout;

    public SelectDeviceTypeBinding(RelativeLayout rootView, Gran_LinearLayoutButton manualAddButton, Gran_LinearLayoutButton scanButton, LinearLayout qrcodeLayout, LinearLayout scanLayout, LinearLayout manualAddLayout, LinearLayout scanCodeLayout, LinearLayout contentLayout, LinearLayout resetLayout) {
        this.rootView = rootView;
        this.manualAddButton = manualAddButton;
        this.scanButton = scanButton;
        this.qrcodeLayout = qrcodeLayout;
        this.scanLayout = scanLayout;
        this.manualAddLayout = manualAddLayout;
        this.scanCodeLayout = scanCodeLayout;
        this.contentLayout = contentLayout;
        this.resetLayout = resetLayout;
    }
}
