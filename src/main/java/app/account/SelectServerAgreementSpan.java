/*
 * A clickable text span on the server-selection screen. A tap opens the privacy activity with type
 * 1 in its extras. The span's text is drawn in a fixed colour resource, the same type and colour
 * LoginAgreementSpan uses on the login screen.
 */
package app.account;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.AppUtil;

import com.zaltatia.ipc.Activity.Login.Gran_SelectServerActivity;
import com.zaltatia.ipc.Activity.More.Gran_PrivacyActivity;

public final class SelectServerAgreementSpan extends ClickableSpan {
    public final Gran_SelectServerActivity activity;

    public SelectServerAgreementSpan(Gran_SelectServerActivity selectServerActivity) {
        this.activity = selectServerActivity;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        // Type 1 here, and type 2 in SelectServerPolicySpan, is the only thing that tells the two
        // spans apart.
        bundle.putInt("type", 1);
        AppUtil.startActivity(this.activity.m_context, Gran_PrivacyActivity.class, bundle);
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        // super.updateDrawState is not called, so the span gets this colour but no underline.
        textPaint.setColor(this.activity.getColor(2131034249));
    }
}
