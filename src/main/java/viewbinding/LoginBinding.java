package viewbinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltatia.ipc.View.Gran_CustomEditTextView;
import com.zaltatia.ipc.View.Gran_LinearLayoutButton;

/**
 * View binding of the Gran_LoginActivity layout: its views, looked up by the screen and handed
 * over in the constructor.
 */
public final class LoginBinding {
    private final ConstraintLayout rootView;
    public final Gran_LinearLayoutButton localLoginButton;
    public final Button accountLoginButton;
    public final Gran_CustomEditTextView accountInput;
    public final Gran_CustomEditTextView passwordInput;
    public final ImageView logoImage;
    public final ImageView agreePrivacyImage;
    public final ConstraintLayout rootLayout;
    public final RelativeLayout areaCodeLayout;
    public final TextView areaCodeText;
    public final TextView privacyText;
    public final TextView forgetPasswordText;
    public final TextView registerText;

    public LoginBinding(ConstraintLayout rootView, Gran_LinearLayoutButton localLoginButton, Button accountLoginButton, Gran_CustomEditTextView accountInput, Gran_CustomEditTextView passwordInput, ImageView logoImage, ImageView agreePrivacyImage, ConstraintLayout rootLayout, RelativeLayout areaCodeLayout, TextView areaCodeText, TextView privacyText, TextView forgetPasswordText, TextView registerText) {
        this.rootView = rootView;
        this.localLoginButton = localLoginButton;
        this.accountLoginButton = accountLoginButton;
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.logoImage = logoImage;
        this.agreePrivacyImage = agreePrivacyImage;
        this.rootLayout = rootLayout;
        this.areaCodeLayout = areaCodeLayout;
        this.areaCodeText = areaCodeText;
        this.privacyText = privacyText;
        this.forgetPasswordText = forgetPasswordText;
        this.registerText = registerText;
    }
}
