/*
 * Shows a centered, non-cancelable agreement dialog whose text links to the terms and privacy
 * screens, with two buttons that report agree or decline. Builder.create inflates the layout and
 * passes it to the overridden two-argument setContentView. That method finds the buttons, builds
 * the linked text and wires the clicks. The listener is assigned afterwards, which works because
 * it is read only when a button is pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatia.ipc.Activity.More.Gran_PrivacyActivity;
import com.zaltatia.ipc.R;

import java.util.Locale;

public final class PrivacyPolicyDialog extends Dialog {

    /**
     * Context.
     */
    public Context context;

    /**
     * Button.
     */
    public Button positiveButton = null;
    public Button negativeButton = null;

    /**
     * Receives 1 from the agree button and 0 from the decline button. It may be null, and then a
     * click only dismisses the dialog.
     */
    public IndexClickListener listener;

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.DialogStyle);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Builder.create later sets the window gravity to CENTER, so dialogs built there are
        // centered.
        params.gravity = Gravity.RIGHT;

        this.context = context;

    }

    /**
     * Only this two-argument overload wires the buttons and link text. The layout must therefore
     * be passed this way and must contain the agree_icon, agree_do_not_icon and agree_text_privacy
     * ids.
     */
    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        positiveButton = view.findViewById(R.id.agree_icon);
        negativeButton = view.findViewById(R.id.agree_do_not_icon);

        // The bracketed titles are both format arguments and search keys for the link spans. terms
        // fills the first placeholder and policy the second.
        String terms = String.format(Locale.ENGLISH, "《%s》", context.getString(R.string.agreement_term_of_service));
        String policy = String.format(Locale.ENGLISH, "《%s》", context.getString(R.string.agreement_privacy_policy));

        String content = String.format(Locale.ENGLISH, context.getString(R.string.agreement_content_format_new), terms, policy);

        SpannableString spannableString = new SpannableString(content);
        // The URL is empty because onClick is overridden to open the privacy screen with type 1,
        // the terms page, instead of following a link.
        URLSpan agreementSpan = new URLSpan("") {
            @Override
            public void onClick(@NonNull View widget) {
                Intent mIntent = new Intent(context, Gran_PrivacyActivity.class);
                mIntent.putExtra("type", 1);
                context.startActivity(mIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                int color = context.getColor(R.color.colorPrimary);
                // Setting only the color, without calling super, draws the link without the
                // underline that URLSpan adds by default.
                ds.setColor(color);
            }
        };

        URLSpan policySpan = new URLSpan("") {
            @Override
            public void onClick(@NonNull View widget) {
                Intent mIntent = new Intent(context, Gran_PrivacyActivity.class);
                // Type 2 selects the privacy policy page.
                mIntent.putExtra("type", 2);
                context.startActivity(mIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                int color = context.getColor(R.color.colorPrimary);
                ds.setColor(color);
            }
        };

        int agreementIndex = content.lastIndexOf(terms);
        int policyIndex = content.lastIndexOf(policy);
        // If a title is not found its index is -1 and setSpan throws. The catch then skips the
        // remaining span, so a missing terms title also leaves the policy unlinked.
        try {
            spannableString.setSpan(agreementSpan, agreementIndex, agreementIndex + terms.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(policySpan, policyIndex, policyIndex + policy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
        }

        TextView contentTextView = view.findViewById(R.id.agree_text_privacy);
        contentTextView.setText(spannableString);
        // Without LinkMovementMethod the spans would be drawn but would not respond to taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.didClickedIndex(1);
                }
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.didClickedIndex(0);
                }
                dismiss();
            }
        });
    }

    public static final class Builder {
        /**
         * Context.
         */
        public Context context = null;

        /**
         * Dialog.
         */
        public PrivacyPolicyDialog dialog = null;

        /**
         * ClickListener.
         */
        public IndexClickListener listener;

        public Builder(Context context, IndexClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public final PrivacyPolicyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new PrivacyPolicyDialog(context);
            View layout = inflater.inflate(R.layout.dialog_privacy, null);


            int padding = (int) context.getResources().getDimension(R.dimen.dimens_20dp);

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(padding);
            lp.setMarginStart(padding);

            // This call goes through the overridden setContentView, which wires the buttons before
            // the listener is assigned on the next line.
            dialog.setContentView(layout, lp);

            dialog.listener = listener;
            dialog.setCanceledOnTouchOutside(false);
            // Back presses and outside taps do not close the dialog, so the user must press one of
            // the two buttons.
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Full width, content height and CENTER gravity override the RIGHT gravity set in the
            // constructor.
            window.setGravity(Gravity.CENTER);
            window.setAttributes(windowAttributes);


            return dialog;
        }
    }

}
