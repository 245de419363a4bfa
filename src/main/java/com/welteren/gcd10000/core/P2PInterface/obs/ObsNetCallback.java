package com.welteren.gcd10000.core.P2PInterface.obs;

import network.HttpResponse;

/**
 * Result callback for a request: onSuccess receives the whole response, onFail receives only the
 * status code.
 */
public interface ObsNetCallback {
    public void onSuccess(HttpResponse obsHttpResponse);
    public void onFail(int statusCode);
}
