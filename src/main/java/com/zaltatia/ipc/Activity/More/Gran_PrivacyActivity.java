/*
 * Shows one of three web pages, chosen by the "type" intent extra, each with a matching bar title.
 * Type 2 (also the default when the extra is absent) gives the privacy page, 1 the service page
 * and 3 the deletion page. onCreate checks the views, builds the binding and sets the title, then
 * calls setupSubviews, which sets the margin, attaches PrivacyWebViewClient and loads the page.
 * Any other type value leaves both the title and the page unset.
 */
package com.zaltatia.ipc.Activity.More;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.g0_2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;

import app.util.StatusBarUtil;

public class Gran_PrivacyActivity extends BaseActivity {

    /**
     * Assigned in onCreate before setupSubviews runs, since setupSubviews reads it.
     */
    public g0_2 binding;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = getLayoutInflater().inflate(2131492918, null, false);
        // viewId always holds the id of the lookup in progress, so the exception below names the
        // first missing view.
        int viewId = 2131296824;
        RelativeLayout contentLayout = (RelativeLayout) l_2.Q(rootView, 2131296824);
        if (contentLayout != null) {
            viewId = 2131297108;
            WebView webView = (WebView) l_2.Q(rootView, 2131297108);
            if (webView != null) {
                RelativeLayout root = (RelativeLayout) rootView;
                binding = new g0_2(root, contentLayout, webView);
                setContentView(root);

                int type = getIntent().getIntExtra("type", 2);

                if (type == 2) {
                    applayCustomActionBar(getString(R.string.privacy_1));
                } else if (type == 1) {
                    applayCustomActionBar(getString(R.string.privacy_0));
                } else if (type == 3) {
                    applayCustomActionBar(getString(R.string.remove_privacy));
                }

                translucentStatusBar();
                setupSubviews();
                return;
            }
        }
        String resourceName = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams subViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Unlike the password screen, the top margin comes from getTopOffset with 0 as its second
        // argument.
        subViewLayoutParams.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((RelativeLayout) binding.g).setLayoutParams(subViewLayoutParams);

        ((WebView)binding.h).setWebViewClient(new PrivacyWebViewClient());

        // The type is read again with the same default of 2, so the title set in onCreate and the
        // page loaded here stay in step.
        int type = getIntent().getIntExtra("type", 2);
        // A server on this machine (system property "ipc.cloud.url") replaces the host.
        String host = System.getProperty("ipc.cloud.url", "http://privacy.example");

        // All three pages share one host and differ only in their path.
        if (type == 2) {
            ((WebView)binding.h).loadUrl(host + "/privacy/app_privacy_en.html");
        } else if (type == 1) {
            ((WebView)binding.h).loadUrl(host + "/privacy/app_service_en.html");
        } else if (type == 3) {
            ((WebView)binding.h).loadUrl(host + "/privacy/app_delete_en.html");
        }
    }
}
