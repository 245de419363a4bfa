/*
 * Upgrade prompt that shows a version and a description, then switches between a progress view and
 * message views. Builder.build inflates the layout, binds the views to the dialog's fields, and
 * routes all four buttons to the dialog's onClick. It fills the text from one of two JSON formats,
 * chosen by apkSkip. A DialogResizer is posted to fit the description area after layout. Callers
 * then use setState to move the dialog into download or message mode, while onClick reports skip,
 * update and close to UpgradeListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.R;
import com.velleno.commons.codec.binary.Base64;

import org.json.JSONObject;

public final class UpgradeDialog extends Dialog implements View.OnClickListener {

    public interface UpgradeListener {

        void onConfirm();

        void onClose();

        void onSkip();

    }

    public Context context;
    public LinearLayout contentLayout;
    public LinearLayout buttonLayout;
    public UpgradeDialog.UpgradeListener listener;

    public ImageButton closeButton;

    public TextView versionText = null;
    public TextView titleText;
    public TextView descText;
    public ScrollView scrollView;
    public TextView statusText;
    public TextView messageText;
    public Button cancelButton;

    public ProgressBar progressBar;

    /**
     * It is set from apkSkip, and only when it is true does the skip button also dismiss.
     */
    public boolean skippable = false;

    /**
     * 2 shows download progress. 3 to 6 show a message with a cancel button: 4 is version info, 5
     * a failed query, 6 bad parameters, and 3 the camera installing the firmware it accepted.
     */
    public int state = 0;

    /**
     * The RIGHT gravity set here is replaced by CENTER in Builder.build.
     */
    public UpgradeDialog(Context context) {
        super(context, R.style.dialog_theme);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
        this.context = context;
    }

    /**
     * The close button is hidden in every state. In state 2, value is ignored. In state 4 it is
     * appended unless it is -1, so value 12 yields the version_info text followed by 12. A state
     * outside 2 to 6 only records the number and hides the close button.
     */
    public void setState(int state, int value) {
        this.state = state;
        this.closeButton.setVisibility(View.GONE);
        if (state== 2) {
            this.contentLayout.setVisibility(View.GONE);
            this.descText.setVisibility(View.GONE);
            this.titleText.setVisibility(View.GONE);

            this.statusText.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
        }
        else if (state == 4 || state == 3 || state == 5 || state == 6) {
            this.contentLayout.setVisibility(View.GONE);
            this.buttonLayout.setVisibility(View.GONE);
            this.messageText.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
            if (this.state == 4) {
                this.messageText.setText(context.getString(R.string.version_info) + (value != -1 ? value : ""));
            }
            else if (this.state == 5) {
                this.messageText.setText(R.string.version_query_fail);
            }
            else if (this.state == 6) {
                this.messageText.setText(R.string.version_query_param_fail);
            }
            else {
                this.messageText.setText(R.string.version_query_network_fail);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // dismissButton is the id of closeButton: it only notifies onClose and leaves the dialog
        // open. cancelButton dismisses without notifying the listener.
        switch (view.getId()) {
            case R.id.skipButton:
                // onSkip is reported even when skippable is false and the dialog stays open.
                if (this.listener != null) this.listener.onSkip();
                if (this.skippable) dismiss();
                break;
            case R.id.updateButton:
                // The listener is told before dismiss, so it runs while the dialog is still
                // showing.
                if (this.listener != null) this.listener.onConfirm();
                dismiss();
                break;
            case R.id.dismissButton:
                if (this.listener != null) this.listener.onClose();
                break;
            case R.id.cancelButton:
                dismiss();
                break;
            default:
                break;
        }
    }

    static public final class Builder {

        public Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * info must be non-null. With apkSkip true it reads appVersion and en; with false it reads
         * Version, Desc and TotalSize. A missing version key gives just "V".
         */
        public UpgradeDialog build(JSONObject info, boolean apkSkip, UpgradeDialog.UpgradeListener listener) {

            boolean isLandscape = context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            UpgradeDialog dialog = new UpgradeDialog(context);
            View layout = inflater.inflate(R.layout.dialog_upgrade_layout, null);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -2);
            // Portrait adds dimen_40 side margins, while landscape instead fixes the window width
            // at dimen_360 below.
            if (!isLandscape) {
                int margin = (int) context.getResources().getDimension(R.dimen.dimen_40);
                params.setMarginEnd(margin);
                params.setMarginStart(margin);
            }
            // The views are looked up on layout directly, and each id must exist, or the later
            // calls on its field fail.
            dialog.setContentView(layout, params);
            dialog.skippable = apkSkip;
            dialog.versionText = (TextView) layout.findViewById(R.id.versionText);
            dialog.titleText = (TextView) layout.findViewById(R.id.titleText);
            dialog.descText = (TextView) layout.findViewById(R.id.descText);
            dialog.statusText = (TextView) layout.findViewById(R.id.statusText);
            dialog.progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            dialog.contentLayout = (LinearLayout) layout.findViewById(R.id.contentLayout);

            dialog.closeButton = (ImageButton) layout.findViewById(R.id.dismissButton);

            dialog.buttonLayout = (LinearLayout) layout.findViewById(R.id.buttonLayout);
            dialog.messageText = (TextView) layout.findViewById(R.id.messageText);
            dialog.cancelButton = (Button) layout.findViewById(R.id.cancelButton);
            dialog.scrollView = (ScrollView) layout.findViewById(R.id.scrollView);

            View confirmButton = layout.findViewById(R.id.updateButton);
            confirmButton.setOnClickListener(dialog);
            View skipButton = layout.findViewById(R.id.skipButton);
            skipButton.setOnClickListener(dialog);
            dialog.closeButton.setOnClickListener(dialog);
            dialog.cancelButton.setOnClickListener(dialog);

            if (apkSkip) {
                String version = "V" + info.optString("appVersion", "");
                // optString without a fallback returns an empty string when en is missing, so the
                // description is then blank.
                String descForEN = info.optString("en");
                ((Button) skipButton).setText(R.string.me_update_skip);
                dialog.versionText.setText(version);
                dialog.descText.setText(descForEN);
            } else {
                String version = "V" + info.optString("Version", "");
                String desc = info.optString("Desc", null);
                String text = null;
                if (desc != null) {
                    // The English description is stored encoded between <langEn> tags
                    String token = "<langEn>";
                    // When the tag is absent, indexOf gives -1 and start becomes 7, which is below
                    // the token length and fails the check. With the tag at 0 and the closing tag
                    // at 30, the characters from 8 to 30 are decoded.
                    int start = desc.indexOf(token) + token.length();
                    int end = desc.indexOf("</langEn>");
                    if (start >= token.length() && end >= start) {
                        String encoded = desc.substring(start, end);
                        byte[] bytes = Base64.decodeBase64(encoded.getBytes());
                        // The decoded bytes become a string in the platform default charset.
                        text = new String(bytes);
                    }
                    // Without a usable tag pair, the whole Desc is shown as it is; a missing Desc
                    // leaves text null.
                    if (text == null) {
                        text = desc;
                    }
                }
                // TotalSize becomes the progress bar maximum, 0 when absent, and progress starts
                // at 0.
                int max = info.optInt("TotalSize", 0);
                dialog.progressBar.setMax(max);
                dialog.progressBar.setProgress(0);
                dialog.versionText.setText(version);
                dialog.descText.setText(text);
            }
            if (dialog.scrollView != null && dialog.descText != null) {
                // Posted so that it runs after descText has been laid out, when its measured
                // height is available.
                dialog.descText.post(new DialogResizer(dialog));
            }
            dialog.contentLayout.setVisibility(View.VISIBLE);
            dialog.listener = listener;
            dialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside touch closes the dialog; only the buttons do.
            dialog.setCancelable(false);

            Window win = dialog.getWindow();
            WindowManager.LayoutParams pm = win.getAttributes();
            // -1 is a MATCH_PARENT width in portrait, and a height of -2 is WRAP_CONTENT.
            pm.width = isLandscape? (int) context.getResources().getDimension(R.dimen.dimen_360) : -1;
            pm.height = -2;
            win.setGravity(Gravity.CENTER);
            win.setAttributes(pm);

            return dialog;
        }

    }
}
