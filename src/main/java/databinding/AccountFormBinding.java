package databinding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatia.ipc.View.Gran_CustomEditTextView;

/**
 * View binding of the account form of Gran_RegistAccountActivity and Gran_ModifyUserPwdActivity
 * (two layouts of the same shape) layout: its views, looked up by the screen and handed over in
 * the constructor.
 */
public final class AccountFormBinding {
    private final RelativeLayout rootView;
    public final Gran_CustomEditTextView firstEditText;
    public final Gran_CustomEditTextView secondEditText;
    public final Gran_CustomEditTextView thirdEditText;
    public final LinearLayout inputLayout;
    public final RelativeLayout contentLayout;
    public final TextView hintTextView;
    public final TextView titleTextView;

    public AccountFormBinding(RelativeLayout rootView, Gran_CustomEditTextView firstEditText, Gran_CustomEditTextView secondEditText, Gran_CustomEditTextView thirdEditText, LinearLayout inputLayout, RelativeLayout contentLayout, TextView hintTextView, TextView titleTextView) {
        this.rootView = rootView;
        this.firstEditText = firstEditText;
        this.secondEditText = secondEditText;
        this.thirdEditText = thirdEditText;
        this.inputLayout = inputLayout;
        this.contentLayout = contentLayout;
        this.hintTextView = hintTextView;
        this.titleTextView = titleTextView;
    }
}
