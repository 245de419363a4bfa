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
    public final RelativeLayout root;
    public final ImageView icon;
    public final ImageView spinner;
    public final LinearLayout stepsLayout;
    public final TextView titleText;
    public final TextView tipText;
    public final Gran_BindingDeviceStateView stepOne;
    public final Gran_BindingDeviceStateView stepTwo;
    public final Gran_BindingDeviceStateView stepThree;

    public BindingDeviceLayout(RelativeLayout root, ImageView icon, ImageView spinner, LinearLayout stepsLayout, TextView titleText, TextView tipText, Gran_BindingDeviceStateView stepOne, Gran_BindingDeviceStateView stepTwo, Gran_BindingDeviceStateView stepThree) {
        this.root = root;
        this.icon = icon;
        this.spinner = spinner;
        this.stepsLayout = stepsLayout;
        this.titleText = titleText;
        this.tipText = tipText;
        this.stepOne = stepOne;
        this.stepTwo = stepTwo;
        this.stepThree = stepThree;
    }

    public RelativeLayout getRoot() {
        return root;
    }
}
