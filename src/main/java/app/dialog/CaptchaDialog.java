/*
 * Shows a captcha image with a code entry field and reports the outcome through
 * CaptchaResultListener. Builder.create constructs the dialog with an optional bitmap and then
 * calls setContentView. setContentView looks up the views and wires the buttons, and when no
 * bitmap was given it starts a CaptchaLoader thread. The loader fetches an image off the calling
 * thread and sends it to the dialog's handler, which puts it in the image view. Confirm reports
 * code 1 with the trimmed text and leaves the dialog open; close reports code 0 with null and
 * dismisses it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatia.ipc.View.Gran_VerificationCodeView;

import app.R;

public final class CaptchaDialog extends Dialog {

    public static final class Builder {

        public Context context;
        public Bitmap captcha;
        public CaptchaResultListener listener;
        public CaptchaDialog dialog;

        public Builder(Context context, Bitmap captcha, CaptchaResultListener listener) {
            this.context = context;
            this.captcha = captcha;
            this.listener = listener;
        }

        /**
         * The dialog is constructed with the bitmap before setContentView, because setContentView
         * decides between showing that bitmap and starting a load. The listener is attached
         * afterwards, which works because the click handlers read the field only when a button is
         * clicked.
         */
        public CaptchaDialog create() {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new CaptchaDialog(context, captcha);
            int layoutId = R.layout.custom_sub_verification_code_dialog_layout;
            View layout = inflater.inflate(layoutId, null);

            int width = (int) context.getResources().getDimension(R.dimen.dimen_40);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; dimen_40 is used as both the start and
            // the end margin of the content.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -2);
            params.setMarginEnd(width);
            params.setMarginStart(width);
            dialog.setContentView(layout, params);

            dialog.listener = listener;
            dialog.setCanceledOnTouchOutside(false);
            // Back cancels the dialog without calling the listener, and a touch outside does
            // nothing.
            dialog.setCancelable(true);

            Window win = dialog.getWindow();
            WindowManager.LayoutParams pm = win.getAttributes();
            pm.width = -1;
            pm.height = -2;
            // This centred gravity replaces the RIGHT gravity set in the constructor.
            win.setGravity(Gravity.CENTER);
            win.setAttributes(pm);

            return dialog;
        }

    }

    public interface CaptchaResultListener {

        void onResult(int resultCode, String captchaCode);

    }

    public Context context;

    public Bitmap captcha;

    public Button confirmButton = null;
    public ImageButton closeButton = null;

    public ImageView captchaView = null;

    public CaptchaResultListener listener;

    public Gran_VerificationCodeView codeView = null;

    public CaptchaDialog(Context context, Bitmap captcha) {
        super(context, R.style.dialog_theme);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
        this.context = context;
        this.captcha = captcha;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        // Each of these ids must exist in the layout; a missing one leaves a null field, and the
        // calls on it below fail.
        codeView = (Gran_VerificationCodeView) view.findViewById(R.id.verification_code_view);
        codeView.setViewNum(4);

        captchaView = (ImageView) view.findViewById(R.id.captcha);
        confirmButton = (Button) view.findViewById(R.id.confirmButton);
        closeButton = (ImageButton) view.findViewById(R.id.closeButton);

        // A null bitmap triggers a load at once, and the refresh button below starts a fresh load
        // on every click, each on its own thread.
        if (captcha != null) {
            captchaView.setImageBitmap(captcha);
        }
        else {
            new Thread(new CaptchaLoader(this)).start();
        }

        View captchaRefreshButton = view.findViewById(R.id.refresh);
        captchaRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new CaptchaLoader(CaptchaDialog.this)).start();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input made only of whitespace counts as empty, so it shows a toast and reports
                // nothing.
                String text = codeView.getText().trim();
                if (text.length()==0) {
                    Toast.makeText(context, context.getString(R.string.code_cannot_be_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener !=null) listener.onResult(1, text);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener !=null) listener.onResult(0, null);
                dismiss();
            }
        });
    }

    // Shows the captcha image delivered by CaptchaLoader
    public Handler handler = new Handler(new Handler.Callback() {
        // The Handler is created without a looper argument, so this runs on the thread that
        // constructed the dialog, not on the loader thread.
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what 1 that carry a non-null bitmap change the image.
            if (msg.what ==1) {
                if (msg.obj!=null) {
                    captchaView.setImageBitmap((Bitmap) msg.obj);
                }
            }
            return false;
        }
    });

}
