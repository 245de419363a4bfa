/*
 * Builds a bottom sheet whose text contains a tappable phrase that opens the config type selection
 * screen. The constructor does all the work. It inflates the layout, puts the select-config string
 * into a format string, attaches a click span over that phrase, and wires a close icon. Tapping
 * the phrase or the icon dismisses the sheet.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaltatia.ipc.Activity.Add.Gran_SelectConfigTypeActivity;
import com.zaltatia.ipc.R;

import java.util.Locale;

public final class ConfigTypeDialog {

    /**
     * Context.
     */
    public Context context;

    /**
     * Bottom sheet dialog.
     */
    public BottomSheetDialog dialog;

    public ConfigTypeDialog(Context context) {
        this.context = context;

        dialog = AppUtil.showBottomSheet(
                context,
                R.layout.dialog_config_type_setting,
                false
        );

        // Formatting with a lone %s yields the resource text unchanged. That text is both the
        // argument to the format below and the key used to find where the link goes.
        String registerDescription = String.format(
                Locale.ENGLISH,
                "%s",
                context.getString(R.string.select_config)
        );

        String content = String.format(
                Locale.ENGLISH,
                context.getString(R.string.forgot_config_format),
                registerDescription
        );

        SpannableString spannableString = new SpannableString(content);

        ClickableSpan registerSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppUtil.startActivity(context, Gran_SelectConfigTypeActivity.class, null);
                dialog.dismiss();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                int color = context.getColor(R.color.colorPrimary);
                ds.setColor(color);
                ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        };

        // lastIndexOf puts the link on the final occurrence if the phrase appears more than once.
        // If the phrase is absent the result is -1, setSpan throws, and the catch leaves the text
        // shown without a link.
        int registerStart = content.lastIndexOf(registerDescription);

        try {
            spannableString.setSpan(registerSpan, registerStart, registerStart + registerDescription.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
        }

        TextView createConfigTextView = dialog.findViewById(R.id.no_config_text);
        createConfigTextView.setText(spannableString);
        createConfigTextView.setHighlightColor(context.getResources().getColor(R.color.transparent));
        // LinkMovementMethod routes taps to the ClickableSpan, and the transparent highlight above
        // hides the tap background.
        createConfigTextView.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.agree_do_not_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }


}
