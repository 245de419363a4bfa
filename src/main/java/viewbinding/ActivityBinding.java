package viewbinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatia.ipc.View.Gran_CustomEditTextView;

/**
 * View binding of the Gran_InputAccountActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class ActivityBinding {
    private final RelativeLayout rootView;
    public final Button confirmButton;
    public final Gran_CustomEditTextView accountInput;
    public final LinearLayout inputLayout;
    public final RelativeLayout topLayout;
    public final TextView titleText;

    public ActivityBinding(RelativeLayout rootView, Button confirmButton, Gran_CustomEditTextView accountInput, LinearLayout inputLayout, RelativeLayout topLayout, TextView titleText) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.accountInput = accountInput;
        this.inputLayout = inputLayout;
        this.topLayout = topLayout;
        this.titleText = titleText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
