/*
 * Alert dialog with a message and either two buttons or one. The Builder stores the texts and the
 * mode, and show inflates the layout. The overridden setContentView binds the views and makes each
 * button dismiss and then report an index to the IndexClickListener. The button labelled by
 * positiveText reports 0, and the button labelled by negativeText reports 1 in both modes.
 * Portrait uses full width with side margins; landscape uses a fixed width from a dimension
 * resource.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MessageDialog extends Dialog {
    public LinearLayout buttonContainer;
    public IndexClickListener callback;
    public Button confirmButton = null;
    public Button cancelButton = null;
    public Button extraButton = null;
    public TextView messageView = null;

    public static final class Builder {
        /**
         * Two-button form that keeps the layout's own button labels and uses s1 as the message.
         */
        public Builder(Context context, String s1, IndexClickListener indexclicklistener)
        {
            this.context = context;
            callback = indexclicklistener;
            title = s1;
            singleButton = false;
        }

        /**
         * Two-button form with custom labels. s2 goes on the button reporting 0 and s3 on the one
         * reporting 1.
         */
        public Builder(Context context, String s, String s1, String s2, String s3, IndexClickListener indexclicklistener)
        {
            this.context = context;
            callback = indexclicklistener;
            title = s1;
            positiveText = s2;
            negativeText = s3;
            singleButton = false;
        }

        /**
         * One-button form. s2 labels the single visible button, which reports 1.
         */
        public Builder(Context context, String s, String s1, String s2, IndexClickListener indexclicklistener)
        {
            this.context = context;
            callback = indexclicklistener;
            title = s1;
            negativeText = s2;
            singleButton = true;
        }

        public final MessageDialog show() {
            LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService("layout_inflater");
            MessageDialog dialog = new MessageDialog(context);
            boolean flag = false;
            // Orientation 2 is landscape.
            if (context.getResources().getConfiguration().orientation == 2)
                flag = true;
            View view = layoutinflater.inflate(2131492959, null);
            android.view.ViewGroup.MarginLayoutParams marginlayoutparams = new android.view.ViewGroup.MarginLayoutParams(-1, -2);
            int i;
            // Side margins apply only in portrait. Landscape limits the window width further below
            // instead.
            if (!flag) {
                i = (int) context.getResources().getDimension(2131099865);
                marginlayoutparams.setMarginEnd(i);
                marginlayoutparams.setMarginStart(i);
            }
            dialog.setContentView(view, marginlayoutparams);
            dialog.callback = callback;
            TextView textview = dialog.messageView;
            String s = title;
            textview.setText(s);
            if(positiveText != null)
                dialog.confirmButton.setText(positiveText);
            // In single-button mode the negative text goes to extraButton, the one left visible.
            if(negativeText != null)
                (singleButton ? dialog.extraButton : dialog.cancelButton).setText(negativeText);
            // single-button mode hides the button row and shows the extra button
            boolean flag1 = singleButton;
            // 8 is GONE and 0 is VISIBLE, so the button row and extraButton are always in opposite
            // states.
            dialog.buttonContainer.setVisibility(flag1 ? 8 : 0);
            byte byte0;
            if(flag1)
                byte0 = 0;
            else
                byte0 = 8;
            dialog.extraButton.setVisibility(byte0);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutparams = window.getAttributes();
            int j;
            if (flag) {
                j = (int) context.getResources().getDimension(2131099888);
            } else {
                // -1 is MATCH_PARENT, giving the portrait window full width.
                j = -1;
            }
            layoutparams.width = j;
            layoutparams.height = -2;
            //noinspection WrongConstant
            window.setGravity(17);
            window.setAttributes(layoutparams);
            return dialog;
        }

        public Context context;
        public IndexClickListener callback;
        public String title;
        public String negativeText;
        public String positiveText;
        public boolean singleButton;
    }

    public MessageDialog(Context context)
    {
        super(context, 2131886791);
        // The gravity 5 (RIGHT) set here is replaced by CENTER in show.
        getWindow().getAttributes().gravity = 5;
    }

    @Override
    public final void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        messageView = (TextView)view.findViewById(2131297024);
        // confirmButton reports index 0 and cancelButton index 1. Listeners such as the album and
        // preview delete listeners act on 1, so they rely on this mapping.
        confirmButton = (Button)view.findViewById(2131296369);
        cancelButton = (Button)view.findViewById(2131296370);
        extraButton = (Button)view.findViewById(2131296371);
        buttonContainer = (LinearLayout)view.findViewById(2131296689);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Each handler dismisses before calling back, so the callback runs after the
                // dialog has been told to close.
                dismiss();
                if (callback != null)
                    callback.didClickedIndex(0);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                dismiss();
                if (callback != null)
                    callback.didClickedIndex(1);
            }
        });
        // extraButton reports 1, like cancelButton, so a single-button dialog answers the same way
        // as the second button of a pair.
        extraButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                dismiss();
                if (callback != null)
                    callback.didClickedIndex(1);
            }
        });
    }
}
