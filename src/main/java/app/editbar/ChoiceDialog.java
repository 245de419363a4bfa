/*
 * A dialog whose content holds two tappable views. Tapping one reports index 1 and tapping the
 * other reports index 0 to the IndexClickListener, if one is set. Either tap then dismisses the
 * dialog.
 */
package app.editbar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.dialog.IndexClickListener;

public final class ChoiceDialog extends Dialog {

    /**
     * Read at click time, so it can be assigned before or after the content is set, and it may
     * stay null.
     */
    public IndexClickListener listener;

    public ChoiceDialog(Context context) {
        super(context, 2131886791);
        this.getWindow().getAttributes().gravity = 5;
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        view.findViewById(2131296370).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                IndexClickListener listener = ChoiceDialog.this.listener;
                if(listener!= null) {
                    listener.didClickedIndex(1);
                }
                // Dismisses whether or not a listener is set, so each tap closes the dialog
                // exactly once.
                ChoiceDialog.this.dismiss();
            }
        });
        view.findViewById(2131296590).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                IndexClickListener listener = ChoiceDialog.this.listener;
                if (listener != null) {
                    listener.didClickedIndex(0);
                }
                ChoiceDialog.this.dismiss();
            }
        });
    }
}
