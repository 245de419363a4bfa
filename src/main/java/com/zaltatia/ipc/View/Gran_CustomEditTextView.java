/*
 * Wraps an EditText together with a left icon, a right icon and a clickable text view (codeView),
 * and offers small setters over them. setSecret switches between masked and plain input and swaps
 * the right icon's image to match; setRightIconVisible(true) wires that icon to toggleSecret.
 * setCodeVisible also hides the right icon whenever it is VISIBLE, so calling it after
 * setRightIcon or setRightIconVisible(true) hides the icon again. The constructor's call to it
 * starts the view with codeView hidden.
 */
package com.zaltatia.ipc.View;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatia.ipc.R;

public class Gran_CustomEditTextView extends FrameLayout {

    public Context context = null;
    public EditText editText = null;
    public ImageView leftIcon = null;
    public ImageView rightIcon = null;
    public TextView codeView = null;
    /**
     * Holds the mode setSecret last applied. It starts false before any transformation is set, so
     * the first toggleSecret call switches to masked input.
     */
    public boolean secret = false;

    public Gran_CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        View view = LayoutInflater.from(context).inflate(2131493060,
                this, true);

        editText = view.findViewById(R.id.custom_edittext_view_edittext);
        leftIcon = view.findViewById(R.id.common_left_icon);
        rightIcon = view.findViewById(R.id.common_right_icon);
        codeView = view.findViewById(R.id.common_code);

        setCodeVisible(false);
    }


    public String getText() {
        return editText.getText().toString();
    }
    public void setEnable(boolean enable) {
        editText.setEnabled(enable);
    }

    public void setFocous(boolean focous) {
        if (focous) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }
    }

    /**
     * A null string is shown as empty text instead of being passed on.
     */
    public void setText(String str) {
        if (str == null) {
            editText.setText("");
        } else {
            editText.setText(str);
        }
    }

    // A null hint clears the text instead.
    public void setHint(String str) {
        if (str == null) {
            editText.setText("");
        } else {
            editText.setHint(str);
        }
    }


    public void setCodeButtonClickedListen(View.OnClickListener clickedListener) {
        codeView.setOnClickListener(clickedListener);
    }

    /**
     * addTextChangedListener adds a watcher rather than replacing one, so each call stacks another
     * watcher.
     */
    public void setEditTextChangeListen(TextWatcher changeListenr) {
        editText.addTextChangedListener(changeListenr);
    }

    public void setLeftIcon(int icon) {
        leftIcon.setImageResource(icon);

    }

    public void setLeftViewClickedListen(OnClickListener clickedListener) {
        leftIcon.setOnClickListener(clickedListener);
    }

    public final void hideLeftIcon() {
        leftIcon.setVisibility(GONE);
    }

    /**
     * Setting the handler here replaces one set earlier through setRightViewClickedListen, and
     * hiding the icon removes the handler.
     */
    public final void setRightIconVisible(boolean visible) {
        rightIcon.setVisibility(visible ? VISIBLE : GONE);

        if (visible) {
            rightIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSecret();
                }
            });
        } else {
            rightIcon.setOnClickListener(null);
        }

    }

    /**
     * Shows the icon but sets no click handler; toggling needs setRightIconVisible(true) or
     * setRightViewClickedListen.
     */
    public void setRightIcon(int icon) {
        rightIcon.setImageResource(icon);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setRightViewClickedListen(OnClickListener clickedListener) {
        rightIcon.setOnClickListener(clickedListener);
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
        if (!secret) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            rightIcon.setImageResource(2131623984);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            rightIcon.setImageResource(2131624100);
        }

        editText.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        editText.setTextDirection(TextView.TEXT_DIRECTION_LOCALE);

        // Moves the cursor to the end of the current text after each switch, so with five
        // characters entered the caret sits at index 5.
        Editable text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }

    }

    /**
     * ok sets both clickability and color: true enables codeView and false disables it, and each
     * case uses its own color resource.
     */
    public final void updateCodeButton(String title, boolean ok) {
        codeView.setText(title);
        codeView.setEnabled(ok);
        codeView.setTextColor(context.getColor(!ok ? 2131034250 : 2131034249));
    }

    public final void setCodeVisible(boolean visible) {
        codeView.setVisibility(visible ? VISIBLE : GONE);
        if(rightIcon.getVisibility() == VISIBLE) {
            rightIcon.setVisibility(GONE);
        }
    }

    /**
     * Depends on the secret field matching what is shown. Calling setSecret directly keeps the two
     * in step.
     */
    public final void toggleSecret() {
        setSecret(!secret);
    }
}
