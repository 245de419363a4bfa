package com.welteren.gcd10000.core.entity;

import android.text.TextUtils;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsInitListener;
import com.welteren.gcd10000.core.device.ObsPlayManager;
import com.welteren.gcd10000.core.utils.DESUtils;
import com.welteren.gcd10000.core.utils.ObsJsonParser;
import com.welteren.gcd10000.core.utils.OkHttpResponseIntercepter;
import com.obs.services.ObsClient;

import f3.s_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import n7.d_2;
import n7.t_2;
import n7.v_2;
import n7.x_2;

import org.json.JSONObject;

import r7.e_2;

public class ObsOkhttpManager {
    public static final String OBS_KEY="OBS_KEY_PLACEHOLDER";
    public static ObsClient obsClient = null;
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

    public static t_2 okHttpClient=null;
    static {
        if (okHttpClient==null){
            t_2.a_2 builder = new t_2.a_2();
            // 连接与读取超时，单位秒
            TimeUnit unit = TimeUnit.SECONDS;
            builder.a(10L);
            builder.b(10L);
            builder.c.add(new OkHttpResponseIntercepter());
            okHttpClient = new t_2(builder);
        }

    }

    public static String getLoginToken(String sn, String id, String pw) {
        if(TextUtils.isEmpty(ObsPlayManager.OBS_SERVER_IP)){
            return"";
        }
        JSONObject param = new JSONObject();
        try {
            param.accumulate("sn", sn);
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
        n7.s_2 mediaType = n7.s_2.e.b("application/json; charset=utf-8");
        s_2 requestBody = s_2.h(mediaType, postData);
        //登录token请求地址
        String LOGIN_POST="";
        if(account.length() > 0) {
            LOGIN_POST = ObsPlayManager.OBS_SERVER_IP + "/users-center-server/api/v1/userCenter/third-login";
        }else{
            LOGIN_POST = ObsPlayManager.OBS_SERVER_IP + "/users-center-server/api/v1/userCenter/login";
        }

        v_2.a_2 rBuilder = new v_2.a_2();
        rBuilder.f(LOGIN_POST);
        rBuilder.e("POST", requestBody);
        v_2 request = rBuilder.b();

        d_2 call = (new t_2()).b(request);
        try {
            x_2 response = ((e_2) call).e();
            if (response != null && response.q()) {
                String token = response.i("token");
                if(token!=null&&token.length() > 0){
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

    public static void obs_auth() {
        if(TextUtils.isEmpty(ObsPlayManager.OBS_SERVER_IP)){
            return;
        }
        //创建OBS鉴权请求
        v_2.a_2 rBuilder = new v_2.a_2();
        rBuilder.f(ObsPlayManager.OBS_SERVER_IP + "/indexes-server/api/v1/index/auth");
        v_2 request = rBuilder.b();

        d_2 call = okHttpClient.b(request);
        n7.e_2 callback = new n7.e_2(){
            @Override
            public void onFailure(d_2 call, IOException e) {
            }

            @Override
            public void onResponse(d_2 call, x_2 response) {
                OBS_AUTH obs_auth = ObsJsonParser.parseObsAuth(response.l.w());
                if(null != obs_auth) {
                    if(null == obsClient) {
                        obsClient = new ObsClient(obs_auth.accesskey,obs_auth.secretkey,obs_auth.endpoint);
                        OBS_endPoint = obs_auth.endpoint;
                        OBS_bucket = obs_auth.bucket;
                    }
                }
            }
        };
        ((e_2) call).d(callback);
    }

    public static void obs_auth(ObsInitListener obsInit) {
        if(TextUtils.isEmpty(ObsPlayManager.OBS_SERVER_IP)){
            return;
        }
        //创建OBS鉴权请求
        v_2.a_2 rBuilder = new v_2.a_2();
        rBuilder.f(ObsPlayManager.OBS_SERVER_IP + "/indexes-server/api/v1/index/auth");
        v_2 request = rBuilder.b();

        d_2 call = okHttpClient.b( request);
        n7.e_2 callback = new n7.e_2(){
            @Override
            public void onFailure(d_2 call, IOException e) {
                obsInit.onFail();
            }

            @Override
            public void onResponse(d_2 call, x_2 response) {
                OBS_AUTH obs_auth = ObsJsonParser.parseObsAuth(response.l.w());
                if(null != obs_auth) {
                    if(null== obsClient) {
                        obsClient = new ObsClient(obs_auth.accesskey,obs_auth.secretkey,obs_auth.endpoint);
                        OBS_endPoint = obs_auth.endpoint;
                        OBS_bucket = obs_auth.bucket;
                        obsInit.onSuccess();
                    }else{
                        obsInit.onSuccess();
                    }
                }
            }
        };
        ((e_2) call).d(callback);
    }
}
