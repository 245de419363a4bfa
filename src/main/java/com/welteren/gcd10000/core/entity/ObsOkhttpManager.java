/*
 * Keeps process-wide login and object-storage state in static fields and talks to the server whose
 * base address is ObsPlayManager.OBS_SERVER_IP. getLoginToken posts credentials synchronously and
 * returns a decrypted token or an empty string. Both obs_auth overloads request storage
 * credentials asynchronously on the shared client, and on the first good reply they store the
 * endpoint and bucket and create the single ObsClient under the class lock. Each request method
 * does nothing while the server address is empty, so that address must be set first.
 */
package com.welteren.gcd10000.core.entity;

import android.text.TextUtils;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsInitListener;
import com.welteren.gcd10000.core.device.ObsPlayManager;
import com.welteren.gcd10000.core.utils.DESUtils;
import com.welteren.gcd10000.core.utils.ObsJsonParser;
import com.welteren.gcd10000.core.utils.OkHttpResponseIntercepter;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ObsOkhttpManager {
    public static final String OBS_KEY="OBS_KEY_PLACEHOLDER";
    /**
     * Volatile and written last inside the class lock, so a thread that sees a non-null client
     * also sees the endpoint and bucket written just before it.
     */
    public static volatile ObsClient obsClient = null;
    public static String OBS_bucket = "";
    public static String OBS_endPoint = "";
    public static String OBS_ak = "";
    public static String OBS_sk = "";

    public static int errorCount = 0;

    public static String userName="";
    public static String passwd="";
    public static String account="";
    public static String token="";
    public static String erpSn="";

    public static String fomalSaleDomainUrl="";//正式版销售端app的服务器域名
    public static String fomalStoreDomainUrl="";//正式版专卖店app的服务器域名

    public static String testIpObsUrl = "";
    public static String testIpStoreUrl = "";

    public static OkHttpClient okHttpClient=null;
    static {
        // Runs once when the class loads, so okHttpClient is built before any static method runs;
        // its requests time out after 10 seconds to connect or to read, and every response passes
        // through OkHttpResponseIntercepter.
        if (okHttpClient==null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 连接与读取超时，单位秒
            TimeUnit unit = TimeUnit.SECONDS;
            builder.connectTimeout(10L, unit);
            builder.readTimeout(10L, unit);
            builder.interceptors().add(new OkHttpResponseIntercepter());
            okHttpClient = builder.build();
        }

    }

    /**
     * Blocks the calling thread until the reply or a failure, and returns an empty string on every
     * failure: no server address, a non-success status, a missing token header, a decrypted token
     * without '-', or any exception.
     */
    public static String getLoginToken(String sn, String id, String pw) {
        if(TextUtils.isEmpty(ObsPlayManager.OBS_SERVER_IP)){
            return"";
        }
        JSONObject param = new JSONObject();
        try {
            param.accumulate("sn", sn);
            // A non-empty account switches to the third-party login, where id is sent as
            // thirdAccount and no password goes out; otherwise id and pw are sent as account and
            // pwd, and the URL below follows the same test.
            if(account.length() > 0) {
                param.accumulate("thirdAccount", id);
            }else{
                param.accumulate("account", id);
                param.accumulate("pwd", pw);
            }
        } catch (Exception e) {
        }
        String postData = param.toString();

        //网络请求json参数body封装
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, postData);
        //登录token请求地址
        String LOGIN_POST="";
        if(account.length() > 0) {
            LOGIN_POST = ObsPlayManager.OBS_SERVER_IP + "/users-center-server/api/v1/userCenter/third-login";
        }else{
            LOGIN_POST = ObsPlayManager.OBS_SERVER_IP + "/users-center-server/api/v1/userCenter/login";
        }

        Request.Builder rBuilder = new Request.Builder();
        rBuilder.url(LOGIN_POST);
        rBuilder.method("POST", requestBody);
        Request request = rBuilder.build();

        // Builds a fresh client with OkHttp's defaults, so the shared client's timeouts and
        // interceptor do not apply to login.
        Call call = (new OkHttpClient()).newCall(request);
        try (Response response = call.execute()) {
            if (response != null && response.isSuccessful()) {
                // This local token hides the static field, so the static token is not updated here
                // and only the return value carries it.
                String token = response.header("token");
                if(token!=null&&token.length() > 0){
                    // The decryption key is account or userName followed by OBS_KEY, matching the
                    // login kind chosen above, so userName must hold the login name before a plain
                    // login.
                    if(account.length() > 0) {
                        token = DESUtils.decrypt(token, account+OBS_KEY);
                    }else {
                        token = DESUtils.decrypt(token, userName + OBS_KEY);
                    }
                    if (token.contains("-")){
                        return token;
                    }else{
                        return "";
                    }
                } else {
                    return  "";
                }
            } else {
                return  "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A store on this machine (system property "ipc.obs.url") replaces the endpoint of the auth
     * reply; it is addressed path-style, without the auth type probe.
     */
    private static ObsClient newObsClient(OBS_AUTH auth) {
        String local = System.getProperty("ipc.obs.url");
        // Without the property, the endpoint comes straight from the auth reply and the client
        // uses default settings.
        if (local == null) {
            return new ObsClient(auth.accesskey, auth.secretkey, auth.endpoint);
        }
        ObsConfiguration config = new ObsConfiguration();
        config.setEndPoint(local);
        config.setPathStyle(true);
        config.setAuthTypeNegotiation(false);
        return new ObsClient(auth.accesskey, auth.secretkey, config);
    }

    /**
     * Sends the request and returns at once, ignoring failures; because a client is created only
     * while obsClient is null, later calls after a success keep the first client.
     */
    public static void obs_auth() {
        if(TextUtils.isEmpty(ObsPlayManager.OBS_SERVER_IP)){
            return;
        }
        //创建OBS鉴权请求
        Request.Builder rBuilder = new Request.Builder();
        rBuilder.url(ObsPlayManager.OBS_SERVER_IP + "/indexes-server/api/v1/index/auth");
        Request request = rBuilder.build();

        Call call = okHttpClient.newCall(request);
        Callback callback = new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as text, and a null parse result leaves every field
                // unchanged.
                OBS_AUTH obs_auth = ObsJsonParser.parseObsAuth(response.body().string());
                if(null != obs_auth) {
                    synchronized (ObsOkhttpManager.class) {
                        if(null == obsClient) {
                            // The bucket is set first: download threads start once obsClient is set.
                            OBS_endPoint = obs_auth.endpoint;
                            OBS_bucket = obs_auth.bucket;
                            obsClient = newObsClient(obs_auth);
                        }
                    }
                }
            }
        };
        call.enqueue(callback);
    }

    /**
     * The listener runs on OkHttp's callback thread: onSuccess fires once a client exists, whether
     * it was created now or earlier, and onFail fires on a network failure or on a reply that
     * parses to null.
     */
    public static void obs_auth(ObsInitListener obsInit) {
        if(TextUtils.isEmpty(ObsPlayManager.OBS_SERVER_IP)){
            return;
        }
        //创建OBS鉴权请求
        Request.Builder rBuilder = new Request.Builder();
        rBuilder.url(ObsPlayManager.OBS_SERVER_IP + "/indexes-server/api/v1/index/auth");
        Request request = rBuilder.build();

        Call call = okHttpClient.newCall( request);
        Callback callback = new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                obsInit.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                OBS_AUTH obs_auth = ObsJsonParser.parseObsAuth(response.body().string());
                if(null != obs_auth) {
                    synchronized (ObsOkhttpManager.class) {
                        if(null== obsClient) {
                            // The bucket is set first: download threads start once obsClient is set.
                            OBS_endPoint = obs_auth.endpoint;
                            OBS_bucket = obs_auth.bucket;
                            obsClient = newObsClient(obs_auth);
                            obsInit.onSuccess();
                        }else{
                            obsInit.onSuccess();
                        }
                    }
                }else{
                    obsInit.onFail();
                }
            }
        };
        call.enqueue(callback);
    }
}
