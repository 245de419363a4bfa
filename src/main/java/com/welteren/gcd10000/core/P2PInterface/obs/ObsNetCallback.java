/*
 * Receives the okhttp Response of a network call, or an int status code when the call fails.
 */
package com.welteren.gcd10000.core.P2PInterface.obs;

import okhttp3.Response;

public interface ObsNetCallback {
    public void onSuccess(Response obsHttpResponse);
    public void onFail(int statusCode);
}
