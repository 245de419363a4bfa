/*
 * Keeps every followed link inside the same WebView by loading it there and returning true.
 */
package com.zaltatia.ipc.Activity.More;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PrivacyWebViewClient extends WebViewClient {

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        view.loadUrl(url);
        return true;
    }
}
