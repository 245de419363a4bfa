package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View binding of the Gran_ConfigByQRCodeActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class ConfigByQRCodeBinding {
    private final RelativeLayout rootView;
    public final Button confirmButton;
    public final ImageView imageView;
    public final RelativeLayout contentLayout;
    public final TextView tipText;
    public final TextView helpText;
    public final TextView titleText;

    public ConfigByQRCodeBinding(RelativeLayout rootView, Button confirmButton, ImageView imageView, RelativeLayout contentLayout, TextView tipText, TextView helpText, TextView titleText) {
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
