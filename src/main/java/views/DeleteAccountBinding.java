package views;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View binding of the Gran_DeleteAccountActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class DeleteAccountBinding {
    private final RelativeLayout rootView;
    public final Button confirmButton;
    public final LinearLayout contentLayout;
    public final TextView tipsText;

    public DeleteAccountBinding(RelativeLayout rootView, Button confirmButton, LinearLayout contentLayout, TextView tipsText) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.contentLayout = contentLayout;
        this.tipsText = tipsText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
