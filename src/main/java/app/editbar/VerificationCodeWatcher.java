/*
 * Mirrors an edit field's text into a six-box code display: after each change it copies the
 * field's full text into the view's code and writes one character per box, blanking boxes past the
 * end of the text.
 */
package app.editbar;

import android.text.Editable;
import android.text.TextWatcher;

import com.zaltatia.ipc.View.Gran_VerificationCodeView;

public final class VerificationCodeWatcher implements TextWatcher {

    public final Gran_VerificationCodeView codeView;

    public VerificationCodeWatcher(Gran_VerificationCodeView codeView) {
        this.codeView = codeView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads from codeView.editText rather than from s, so the result depends on the view's own
        // field.
        codeView.code = codeView.editText.getText().toString();

        // one box per code character, six boxes
        for (int i = 0; i < 6; i++) {
            // With code 42, boxes 0 and 1 show 4 and 2 and boxes 2 to 5 are blanked; characters
            // past the sixth stay in code but are not shown, and codeViews needs at least six
            // entries.
            if (i < codeView.code.length()) {
                codeView.codeViews[i].setText(String.valueOf(codeView.code.charAt(i)));
            } else {
                codeView.codeViews[i].setText("");
            }
        }
    }
}
