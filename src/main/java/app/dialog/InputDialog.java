/*
 * Single-field text input dialog. Builder.show inflates the layout and passes it to the overridden
 * setContentView, which binds the input field and both buttons and wires their clicks to the
 * InputCallback. Confirm reports index 1 with the entered text and closes only if the callback
 * allows it. Cancel reports index 0 with null and closes regardless.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zaltatia.ipc.View.Gran_CustomEditTextView;

public final class InputDialog extends Dialog {
    /**
     * Set by Builder.show after setContentView. A null callback makes confirm simply dismiss.
     */
    public InputCallback callback;
    public Button confirmButton = null;
    public Button cancelButton = null;
    /**
     * These view fields stay null until setContentView runs, so they are usable only after the
     * layout is attached.
     */
    public Gran_CustomEditTextView inputField = null;

    public static final class Builder {
        public Context context;
        public InputDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * s is the initial text and s1 the hint. The dialog is configured and returned, but its
         * show() is not called here.
         */
        public final InputDialog show(String s, String s1, InputCallback f) {
            LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
            dialog = new InputDialog(context);
            View view = layoutinflater.inflate(2131492963, null);
            int i = (int) context.getResources().getDimension(2131099884);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Equal start and end margins from a
            // dimension resource inset the content.
            android.view.ViewGroup.MarginLayoutParams marginlayoutparams = new android.view.ViewGroup.MarginLayoutParams(-1, -2);
            marginlayoutparams.setMarginEnd(i);
            marginlayoutparams.setMarginStart(i);
            // Must run before inputField is touched, since the override is what looks the field
            // up.
            dialog.setContentView(view, marginlayoutparams);
            dialog.inputField.setText(s);
            dialog.inputField.setHint(s1);
            dialog.callback = f;
            // Touching outside and pressing back do not close it, so closing goes through the
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            // The window is made full width and wrap-content height, and its gravity is set to 17
            // (CENTER), replacing the RIGHT gravity (5) set in the constructor.
            android.view.WindowManager.LayoutParams layoutparams = window.getAttributes();
            layoutparams.width = -1;
            layoutparams.height = -2;
            //noinspection WrongConstant
            window.setGravity(17);
            window.setAttributes(layoutparams);
            return dialog;
        }
    }

    public interface InputCallback {
        boolean onConfirm(int i, String s);
    }

    public InputDialog(Context context) {
        super(context, 2131886791);
        getWindow().getAttributes().gravity = 5;
    }

    @Override
    public final void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        inputField = (Gran_CustomEditTextView)view.findViewById(2131296546);
        inputField.hideLeftIcon();
        inputField.setRightIconVisible(false);
        inputField.setCodeVisible(false);
        confirmButton = (Button) view.findViewById(2131296370);
        cancelButton = (Button) view.findViewById(2131296369);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                InputDialog dialog = InputDialog.this;
                InputDialog.InputCallback f = dialog.callback;
                boolean flag = true;
                // the callback may keep the dialog open by returning false
                if (f != null)
                    flag = f.onConfirm(1, dialog.inputField.getText());
                if (flag)
                    dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The cancel callback's return value is ignored.
                InputDialog.InputCallback f = InputDialog.this.callback;
                if (f != null)
                    f.onConfirm(0, null);
                dismiss();
            }
        });
    }
}
