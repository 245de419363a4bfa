/*
 * OkHttp interceptor that keeps a session token in ObsOkhttpManager's static fields. It attaches
 * the current token as a "token" header, re-logs in and retries once on a 401, and adopts any
 * token the server returns in a "token" response header. The token, the error counter and the
 * credentials are shared static state across all requests.
 */
package com.welteren.gcd10000.core.utils;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// 通用的token拦截器，和特殊业务无关
public class OkHttpResponseIntercepter implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LogUtilsCore.e("TokenInterceptor", "request url:" + request.url().toString());
        // The header is added only when a non-empty token exists. Otherwise the request goes out
        // unchanged.
        if (ObsOkhttpManager.token != null && ObsOkhttpManager.token.length() > 0) {
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.header("token", ObsOkhttpManager.token);
            request = requestBuilder.build();
            LogUtilsCore.e("TokenInterceptor", "request token attached");
        }
        Response response = chain.proceed(request);
        if (response != null) {
            if (401 == response.code()) {
                // The counter rises on each 401. Once it exceeds 15, the 401 is returned untouched
                // with no re-login.
                if (++ObsOkhttpManager.errorCount > 15) {
                    return response;
                }
                LogUtilsCore.e("TokenInterceptor", "reLogin prepare" + request.url().toString());

                String tokenTemp = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName, ObsOkhttpManager.passwd);
                // If either the new login token or the current token is empty, the login token is
                // taken as is. Otherwise the two are merged by replaceTokenByTimestamp.
                if (Utils.isEmpty(tokenTemp) || Utils.isEmpty(ObsOkhttpManager.token)) {
                    ObsOkhttpManager.token = tokenTemp;
                } else {
                    ObsOkhttpManager.token = DESUtils.replaceTokenByTimestamp(ObsOkhttpManager.token, tokenTemp);
                }

                LogUtilsCore.e("TokenInterceptor", "reLogin token refreshed");
                // The retry starts from the chain's original request, so its header carries the
                // freshly obtained login token. The first response is closed beforehand, because
                // OkHttp will not proceed again while it is open.
                request = chain.request();
                Request.Builder requestBuilderTemp = request.newBuilder();
                requestBuilderTemp.header("token", tokenTemp);
                response.close();
                response = chain.proceed(requestBuilderTemp.build());
            }

            // This is checked on whichever response is final, including the retried one.
            final String newToken = response.header("token");
            if (null != newToken && newToken.length() > 0) {
                try {
                    String temp;
                    // The decryption key is the account name, or the user name when the account is
                    // empty, followed by a fixed suffix.
                    if (ObsOkhttpManager.account.length() > 0) {
                        temp = DESUtils.decrypt(newToken, ObsOkhttpManager.account + "DES_KEY_SUFFIX_PLACEHOLDER");
                    } else {
                        temp = DESUtils.decrypt(newToken, ObsOkhttpManager.userName + "DES_KEY_SUFFIX_PLACEHOLDER");
                    }

                    LogUtilsCore.i("TokenInterceptor", "new token received");
                    // A decrypted value containing "-" is adopted or merged. Any other value
                    // triggers a fresh login instead. A decryption failure is only printed, and
                    // the token stays as it was.
                    if (temp.contains("-")) {
                        if (Utils.isEmpty(temp) || Utils.isEmpty(ObsOkhttpManager.token)) {
                            ObsOkhttpManager.token = temp;
                        } else {
                            ObsOkhttpManager.token = DESUtils.replaceTokenByTimestamp(ObsOkhttpManager.token, temp);
                        }
                    } else {
                        ObsOkhttpManager.token = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName, ObsOkhttpManager.passwd);
                    }
                    LogUtilsCore.e("TokenInterceptor", "update ObsOkhttpManager.token done");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return response;
    }

}
