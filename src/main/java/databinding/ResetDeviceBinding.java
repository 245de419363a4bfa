package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View binding of the Gran_ResetDeviceActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class ResetDeviceBinding {
    private final RelativeLayout rootView;
    public final Button confirmButton;
    public final ImageView imageView;
    public final LinearLayout contentLayout;
    public final TextView tipText;
    public final TextView helpText;
    public final TextView titleText;

    public ResetDeviceBinding(RelativeLayout rootView, Button confirmButton, ImageView imageView, LinearLayout contentLayout, TextView tipText, TextView helpText, TextView titleText) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.imageView = imageView;
        this.contentLayout = contentLayout;
        this.tipText = tipText;
        this.helpText = helpText;
        this.titleText = titleText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
