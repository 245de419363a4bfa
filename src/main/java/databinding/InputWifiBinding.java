package databinding;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * View binding of the Gran_InputWifiActivity layout: its views, looked up by the screen and handed
 * over in the constructor.
 */
public final class InputWifiBinding {
    private final RelativeLayout rootView;
    public final ImageButton passwordToggleButton;
    public final EditText passwordEdit;
    public final EditText ssidEdit;
    public final LinearLayout contentLayout;

    public InputWifiBinding(RelativeLayout rootView, ImageButton passwordToggleButton, EditText passwordEdit, EditText ssidEdit, LinearLayout contentLayout) {
        this.rootView = rootView;
        this.passwordToggleButton = passwordToggleButton;
        this.passwordEdit = passwordEdit;
        this.ssidEdit = ssidEdit;
        this.contentLayout = contentLayout;
    }
}
