/*
 * Keeps one loading panel at a time, reached through the static instance. showLoading builds the
 * view, dismisses any panel still showing, creates and shows a new one, and stores the caller's
 * callback. Cancelability is applied only after the panel is shown. The callback runs either from
 * LoadingCancelListener when a cancellable panel is cancelled, or from DismissHandler when any
 * message reaches the handler, which also dismisses the panel.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.noober.background.drawable.DrawableCreator;

import app.R;

import java.lang.ref.WeakReference;

public final class LoadingDialog {

    public interface DismissCallback {

        void onDismiss();

    }

    public final class LoadingPanel extends Dialog {

        public LoadingPanel(Context context) {
            super(context, R.style.common_dialog);
        }

    }

    /**
     * Every message, whatever its what, runs the callback and dismisses the panel. The callback is
     * not cleared here, so a second message runs it again.
     */
    public static final class DismissHandler extends Handler {

        public WeakReference<LoadingDialog> ref;

        public DismissHandler(LoadingDialog owner) {
            ref = new WeakReference<LoadingDialog>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LoadingDialog owner = ref.get();
            if (owner == null) return;

            if (owner.callback != null) owner.callback.onDismiss();
            owner.dismiss();
        }
    }

    public static final LoadingDialog instance = new LoadingDialog();

    public DismissCallback callback = null;
    public LoadingDialog.LoadingPanel dialog = null;
    /**
     * It is created during static initialisation of instance, so it binds to the looper of
     * whichever thread first loads LoadingDialog.
     */
    public final LoadingDialog.DismissHandler handler = new LoadingDialog.DismissHandler(this);
    public TextView messageView;

    public void showMessage(Context context, String message) {
        showLoading(context, message, false, null);
    }

    public void showLoading(Context context, String message, boolean cms, DismissCallback callback) {
        if (context == null) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lodaing, null);
        View loading_layout = (View) view.findViewById(R.id.loading_layout);
        messageView = (TextView) view.findViewById(R.id.message);
        // A null or empty message hides the text view.
        messageView.setVisibility(message==null || message.equals("")? View.GONE : View.VISIBLE);
        messageView.setText(message);

        Drawable drawableCreatorLoading = new DrawableCreator.Builder()
                .setCornersRadius(context.getResources().getDimension(R.dimen.dimen_3))
                .setSolidColor(Color.parseColor("#8C000000"))
                .build();
        loading_layout.setBackground(drawableCreatorLoading);

        // The old panel must be dismissed before the field is overwritten, because dismiss() only
        // reaches the panel held in the field.
        if (dialog !=null) dismiss();

        dialog = new LoadingDialog.LoadingPanel(context);
        // The panel stays non-cancellable while it is set up; the cms flag is applied only after
        // show.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        dialog.setContentView(view, params);
        // This replaces any earlier callback, even with null, without running the old one.
        this.callback = callback;

        Window window = dialog.getWindow();
        // The panel is shown only when it has a window.
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(attributes);
            window.setWindowAnimations(R.style.center_Animation);
            dialog.show();
        }

        if (dialog !=null) {
            dialog.setCancelable(cms);
            if (cms) {
                dialog.setOnCancelListener(new LoadingCancelListener(this));
            }
        }
    }

    public void dismiss() {
        // This clears neither the callback nor the field, and the isShowing check makes a second
        // call do nothing.
        if (dialog !=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
