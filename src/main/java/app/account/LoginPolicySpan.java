/*
 * A clickable text span on the login screen. A tap opens the privacy activity with type 2 in its
 * extras. The span's text is drawn in the same colour resource as LoginAgreementSpan.
 */
package app.account;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.AppUtil;

import com.zaltatia.ipc.Activity.Login.Gran_LoginActivity;
import com.zaltatia.ipc.Activity.More.Gran_PrivacyActivity;

public final class LoginPolicySpan extends ClickableSpan {
    public final Gran_LoginActivity activity;

    public LoginPolicySpan(Gran_LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        // Type 2 is the only difference from LoginAgreementSpan, which sends type 1 to the same
        // activity.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        AppUtil.startActivity(this.activity.m_context, Gran_PrivacyActivity.class, bundle);
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        // Without a super.updateDrawState call the text keeps this colour and is drawn with no
        // underline.
        textPaint.setColor(this.activity.getColor(2131034249));
    }
}
