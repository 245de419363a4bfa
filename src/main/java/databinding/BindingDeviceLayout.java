package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatia.ipc.View.Gran_BindingDeviceStateView;

/**
 * View binding of the Gran_BindingDeviceActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class BindingDeviceLayout {
    public final RelativeLayout rootView;
    public final ImageView icon;
    public final ImageView spinner;
    /** The content (layout_content) the screen places below the status bar. */
    public final LinearLayout root;
    public final TextView titleText;
    public final TextView tipText;
    public final Gran_BindingDeviceStateView stepOne;
    public final Gran_BindingDeviceStateView stepTwo;
    public final Gran_BindingDeviceStateView stepThree;

    public BindingDeviceLayout(RelativeLayout rootView, ImageView icon, ImageView spinner, LinearLayout root, TextView titleText, TextView tipText, Gran_BindingDeviceStateView stepOne, Gran_BindingDeviceStateView stepTwo, Gran_BindingDeviceStateView stepThree) {
        this.rootView = rootView;
        this.icon = icon;
        this.spinner = spinner;
        this.root = root;
        this.titleText = titleText;
        this.tipText = tipText;
        this.stepOne = stepOne;
        this.stepTwo = stepTwo;
        this.stepThree = stepThree;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
