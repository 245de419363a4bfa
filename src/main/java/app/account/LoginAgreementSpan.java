/*
 * A clickable text span on the login screen. A tap opens the privacy activity with type 1 in its
 * extras. The span's text is drawn in a fixed colour resource.
 */
package app.account;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.AppUtil;

import com.zaltatia.ipc.Activity.Login.Gran_LoginActivity;
import com.zaltatia.ipc.Activity.More.Gran_PrivacyActivity;

public final class LoginAgreementSpan extends ClickableSpan {
    public final Gran_LoginActivity activity;

    public LoginAgreementSpan(Gran_LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        // LoginPolicySpan is the same except that it sends type 2, so the type value alone tells
        // the privacy activity which of the two spans was tapped.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        AppUtil.startActivity(this.activity.m_context, Gran_PrivacyActivity.class, bundle);
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        // super.updateDrawState is not called, so the span gets only this colour and not
        // ClickableSpan's default link colour and underline.
        textPaint.setColor(this.activity.getColor(2131034249));
    }
}
