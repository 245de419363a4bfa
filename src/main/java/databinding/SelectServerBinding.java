package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View binding of the Gran_SelectServerActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class SelectServerBinding {
    private final RelativeLayout rootView;
    public final ImageView logo;
    public final ImageView agreeCheck;
    public final LinearLayout agreeLayout;
    public final RelativeLayout contentLayout;
    public final TextView countryCode;
    public final TextView countryName;
    public final TextView policyText;

    public SelectServerBinding(RelativeLayout rootView, ImageView logo, ImageView agreeCheck, LinearLayout agreeLayout, RelativeLayout contentLayout, TextView countryCode, TextView countryName, TextView policyText) {
        this.rootView = rootView;
        this.logo = logo;
        this.agreeCheck = agreeCheck;
        this.agreeLayout = agreeLayout;
        this.contentLayout = contentLayout;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.policyText = policyText;
    }
}
