package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatia.ipc.View.Gran_CustomEditTextView;

/**
 * View binding of the Gran_BindingDeviceResultActivity layout: its views, looked up by the screen
 * and handed over in the constructor.
 */
public final class BindingDeviceResultBinding {
    private final LinearLayout rootView;
    public final Button confirmButton;
    public final Button exitButton;
    public final Gran_CustomEditTextView nameEdit;
    public final ImageView statusIcon;
    public final TextView titleText;

    public BindingDeviceResultBinding(LinearLayout rootView, Button confirmButton, Button exitButton, Gran_CustomEditTextView nameEdit, ImageView statusIcon, TextView titleText) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.exitButton = exitButton;
        this.nameEdit = nameEdit;
        this.statusIcon = statusIcon;
        this.titleText = titleText;
    }
}
