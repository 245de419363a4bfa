/*
 * Two-field input dialog whose buttons report to a listener that must be a WirelessInputValidator.
 * Confirm passes both texts with code 1 and closes only when validate returns true; with no
 * listener it just closes. Cancel passes code 0 with null texts and always closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatia.ipc.View.Gran_CustomEditTextView;

import app.R;

import wifi.settings.WirelessInputValidator;

public final class TwoInputDialog extends Dialog {

    /**
     * This is an empty marker type. The buttons cast the listener to WirelessInputValidator, so
     * any other implementation throws ClassCastException on click.
     */
    public interface InputListener { }

    public Button confirmButton = null;
    public Button cancelButton = null;
    public Gran_CustomEditTextView firstInput = null;
    public Gran_CustomEditTextView secondInput = null;
    public InputListener listener;

    public TwoInputDialog(Context context) {
        super(context, R.style.dialog_theme);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The base setContentView runs first, then both inputs and both buttons are looked up on
        // the view; each of these ids must exist in the layout, or the calls that follow fail.
        super.setContentView(view, params);
        firstInput = (Gran_CustomEditTextView) view.findViewById(R.id.firstInput);
        firstInput.hideLeftIcon();firstInput.setRightIconVisible(false);
        firstInput.setCodeVisible(false);
        secondInput = (Gran_CustomEditTextView) view.findViewById(R.id.secondInput);
        secondInput.hideLeftIcon();secondInput.setRightIconVisible(false);
        secondInput.setCodeVisible(false);
        confirmButton = (Button) view.findViewById(R.id.confirmButton);
        cancelButton = (Button) view.findViewById(R.id.dismissButton);
        TextView titleTextView = (TextView) view.findViewById(R.id.inputTitleText);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOK = true;
                if (listener !=null) {
                    String first = firstInput.getText();
                    String second = secondInput.getText();
                    isOK = ((WirelessInputValidator)listener).validate(1,first,second);
                }
                // When validate returns false the dialog stays open.
                if (isOK) dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener !=null) {
                    ((WirelessInputValidator)listener).validate(0,null,null);
                }
                // The dialog closes whatever validate returns.
                dismiss();
            }
        });
    }

}
