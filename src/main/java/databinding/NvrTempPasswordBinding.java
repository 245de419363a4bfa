package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View binding of the Gran_NVRTempPasswordActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class NvrTempPasswordBinding {
    private final LinearLayout rootView;
    public final LinearLayout container;
    public final Button copyButton;
    public final TextView textView;

    public NvrTempPasswordBinding(LinearLayout rootView, LinearLayout container, Button copyButton, TextView textView) {
        this.rootView = rootView;
        this.container = container;
        this.copyButton = copyButton;
        this.textView = textView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
