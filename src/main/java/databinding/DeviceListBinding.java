package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatia.ipc.View.Gran_CustomEditTextView;

/**
 * View binding of the Gran_UnbindDeviceActivity layout: its views, looked up by the screen and
 * handed over in the constructor.
 */
public final class DeviceListBinding {
    private final RelativeLayout rootView;
    public final Button confirmButton;
    public final Gran_CustomEditTextView didEdit;
    public final Gran_CustomEditTextView phoneEdit;
    public final Gran_CustomEditTextView codeEdit;
    public final LinearLayout didRow;
    public final LinearLayout accountRow;
    public final LinearLayout codeRow;
    public final RelativeLayout contentLayout;
    public final TextView tipView;

    public DeviceListBinding(RelativeLayout rootView, Button confirmButton, Gran_CustomEditTextView didEdit, Gran_CustomEditTextView phoneEdit, Gran_CustomEditTextView codeEdit, LinearLayout didRow, LinearLayout accountRow, LinearLayout codeRow, RelativeLayout contentLayout, TextView tipView) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
        this.didEdit = didEdit;
        this.phoneEdit = phoneEdit;
        this.codeEdit = codeEdit;
        this.didRow = didRow;
        this.accountRow = accountRow;
        this.codeRow = codeRow;
        this.contentLayout = contentLayout;
        this.tipView = tipView;
    }
}
