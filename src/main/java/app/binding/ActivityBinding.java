package app.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View binding of the Gran_ShareQRCodeActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class ActivityBinding {
    private final RelativeLayout rootView;
    public final Button saveButton;
    public final RelativeLayout shareQrLayout;
    public final ImageView qrImage;
    public final RelativeLayout container;
    public final TextView deviceName;

    public ActivityBinding(RelativeLayout rootView, Button saveButton, RelativeLayout shareQrLayout, ImageView qrImage, RelativeLayout container, TextView deviceName) {
        this.rootView = rootView;
        this.saveButton = saveButton;
        this.shareQrLayout = shareQrLayout;
        this.qrImage = qrImage;
        this.container = container;
        this.deviceName = deviceName;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
