/*
 * Keeps one shared session with a cloud device service and the app's lists of registered devices.
 * initServerUrls chooses the base URL and whether the newer API is used, and it must run before
 * any request. login then stores the account and token. The device methods send blocking OkHttp
 * requests through sendRequest (GET) or sendJsonRequest (POST/DELETE). After a successful change
 * they refresh cloudDevices through syncDeviceList or edit the maps directly, then save them with
 * DeviceStore. The token is renewed by refreshToken on the legacy API and from a "token" response
 * header on the newer one.
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zaltatia.ipc.Tools.Gran_BasicApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import app.util.AppUtil;
import app.util.Crypto;
import app.util.DeviceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceManager2{
    /**
     * Single shared instance; every field below is session state read and written by all methods
     * without locking.
     */
    public static final DeviceManager2 INSTANCE = new DeviceManager2();
    /**
     * Stays null until initServerUrls runs, and every request URL is built by prefixing this.
     */
    public String baseUrl;
    public Context context = null;
    /**
     * Sent as the "token" header on authenticated requests; set by login and replaced by
     * refreshToken or by a token header in a response.
     */
    public String token;
    public String serialNumber;
    public String machineId;
    public String account = null;
    public String accountAlias = null;
    /**
     * Chooses which device map findDevice searches, cloudDevices when true and localDevices when
     * false, and whether modifyDevice calls the server.
     */
    public boolean remoteMode = false;
    /**
     * Set only by initServerUrls; rewrites request paths and switches how login builds its payload
     * and how the token is obtained and renewed.
     */
    public boolean newApiMode = false;
    /**
     * Epoch milliseconds; starting at 0 means the first refreshToken call on the legacy API always
     * contacts the server.
     */
    public long tokenExpiresAt;
    public String pendingMessage = null;
    public JSONObject extraInfo;
    /**
     * Devices from the server keyed by deviceId, rebuilt by syncDeviceList; devicesCache holds the
     * same entries and is the copy saved with the true flag.
     */
    public HashMap cloudDevices = new HashMap();
    public HashMap devicesCache = new HashMap();
    /**
     * Devices kept only on this device, saved with the false flag of DeviceStore.saveUserDevices.
     */
    public HashMap localDevices = new HashMap();
    /**
     * Filled by loadShareEntries, which clears and refills this same list and returns it, so
     * callers hold a live reference.
     */
    public ArrayList shareEntries = new ArrayList();
    /**
     * Read by sendSmsCode to choose the SMS signing fields.
     */
    public boolean isChinaArea = true;

    /**
     * Receives a result code, usually the server's "code" or -1 when nothing was parsed, together
     * with a method-specific payload that may be null.
     */
    public interface Callback {
        void onResult(int i, Object obj);
    }

    /**
     * Maps the stored region to a base URL and API flavour. Area 2 or 3 always selects the newer
     * API, whatever the area code. Otherwise area code 86 selects the legacy API and 98 the newer
     * one, and any other code falls back to the legacy host. For example, area 1 with areaCode 98
     * sets newApiMode true. The stored test-server flag picks the test host of the same branch.
     * When the "ipc.cloud.url" property is set, it replaces the whole base URL, but newApiMode
     * keeps the value chosen here.
     */
    public final void initServerUrls() {
        JSONObject jSONObject = DeviceStore.getServerRegion(context);
        int optInt = jSONObject.optInt("areaCode");
        // Only area code 86 keeps isChinaArea true; a missing areaCode reads as 0 and makes it
        // false.
        isChinaArea = optInt == 86;
        int optInt2 = jSONObject.optInt("area", 1);
        boolean isTestServer = DeviceStore.getBooleanPref(context, "g_isTestServerKey");
        // Reset first so that every branch not setting it true leaves the legacy API selected.
        newApiMode = false;
        if (isTestServer) {
            if (optInt2 == 2) {
                newApiMode = true;
                baseUrl = "https://eu-test.cloud.example:8089/cloud-server";
            } else if (optInt2 == 3) {
                newApiMode = true;
                baseUrl = "https://us-test.cloud.example:8089/cloud-server";
            } else if (optInt == 86) {
                baseUrl = "https://cn-test.erp.example/service";
            } else if (optInt == 98) {
                newApiMode = true;
                baseUrl = "https://store-test.partner.example:8089/cloud-server";
            } else {
                baseUrl = "https://sg-test.erp.example/service";
            }
        } else if (optInt2 == 2) {
            newApiMode = true;
            baseUrl = "https://eu.cloud.example:8089/cloud-server";
        } else if (optInt2 == 3) {
            newApiMode = true;
            baseUrl = "https://us.cloud.example:8089/cloud-server";
        } else if (optInt == 86) {
            baseUrl = "https://cn.erp.example/service";
        } else if (optInt == 98) {
            newApiMode = true;
            baseUrl = "https://store.partner.example:8089/cloud-server";
        } else {
            baseUrl = "https://sg.erp.example/service";
        }
        // A server on this machine (system property "ipc.cloud.url") replaces the region's host.
        baseUrl = System.getProperty("ipc.cloud.url", baseUrl);
    }

    /**
     * Registers a device with its credentials on the account. The returned value is the add
     * request's code, or -1 if there was no response or no code. A failing sync does not change
     * that result.
     */
    public final int addDevice(String str, String str2, String str3, String str4) {
        refreshToken();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("alias", str2);
            jSONObject.put("did", str);
            jSONObject.put("username", str3);
            jSONObject.put("pwd", str4);
            jSONObject.put("dtype", "1");
            jSONObject.put("sn", serialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendJsonRequest = sendJsonRequest("/api/mgr/lite/v1/safe/add-device", true, jSONObject);
        int i = -1;
        if (sendJsonRequest != null) {
            try {
                i = sendJsonRequest.getInt("code");
                // After a successful add, the device list is synced and retried once if the first
                // sync does not return 200, so cloudDevices includes the new device.
                if (i == 200 && syncDeviceList() != 200) {
                    syncDeviceList();
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Returns the server code, or -1 when the request fails or the response has no integer "code";
     * no local state changes.
     */
    public final int bindDeviceToHost(String str) {
        refreshToken();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("did", str);
            jSONObject.put("sn", serialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendJsonRequest = sendJsonRequest("/api/mgr/lite/v1/safe/device-to-host", true, jSONObject);
        int i = -1;
        if (sendJsonRequest != null) {
            try {
                i = sendJsonRequest.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Renews the legacy token only after it has expired; the newer API renews it from response
     * headers inside sendRequest and sendJsonRequest instead. A failed renewal leaves token and
     * expiry unchanged, so the next call tries again.
     */
    public final void refreshToken() {
        if (newApiMode) {
            return;
        }
        // Negative while now is before tokenExpiresAt, so a token still valid returns without a
        // request.
        if (System.currentTimeMillis() - tokenExpiresAt < 0) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("account", account);
        hashMap.put("token", token);
        JSONObject sendRequest = sendRequest("/api/mgr/lite/v1/refresh-token", true, hashMap);
        if (sendRequest != null) {
            try {
                if (sendRequest.getInt("code") == 200) {
                    token = sendRequest.getJSONObject("data").getString("token");
                    // 3,300,000 ms is 55 minutes until the next renewal is attempted.
                    tokenExpiresAt = System.currentTimeMillis() + 3300000;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates only the non-null fields among username, password and alias for the device keyed by
     * the fourth argument. In remote mode it sends the change and mirrors it into cloudDevices on
     * 200. In local mode it edits localDevices, saves them, and always returns 200.
     */
    public final int modifyDevice(String str, String str2, String str3, String str4) {
        int code = 200;
        if (remoteMode) {
            refreshToken();
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("did", str4);
                jSONObject.put("sn", serialNumber);
                if (str3 != null) {
                    jSONObject.put("username", str3);
                }
                if (str2 != null) {
                    jSONObject.put("pwd", str2);
                }
                if (str != null) {
                    jSONObject.put("alias", str);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject sendJsonRequest = sendJsonRequest("/api/mgr/lite/v1/safe/modify-device", true, jSONObject);
            // From here a missing or unparsable response reports -1 instead of the 200 preset for
            // local mode.
            code = -1;
            if (sendJsonRequest != null) {
                try {
                    code = sendJsonRequest.getInt("code");
                    // The local copy is only patched when the server accepted the change and the
                    // device is in the current map; an unknown id leaves the maps untouched.
                    if (code == 200 && findDevice(str4) != null) {
                        DeviceInfo findDevice = findDevice(str4);
                        if (str3 != null) {
                            findDevice.username = str3;
                        }
                        if (str2 != null) {
                            findDevice.password = str2;
                        }
                        if (str != null) {
                            findDevice.alias = str;
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            // Local mode edits the object held in localDevices in place and then saves the whole
            // map, so the change reaches storage and any holder of that object.
            DeviceInfo findDevice2 = findDevice(str4);
            if (str3 != null) {
                findDevice2.username = str3;
            }
            if (str2 != null) {
                findDevice2.password = str2;
            }
            if (str != null) {
                findDevice2.alias = str;
            }
            DeviceStore.saveUserDevices(context, false, new ArrayList(localDevices.values()));
        }
        return code;
    }

    /**
     * Sends the device and its credentials with an "encrypt" value. On 200 it syncs the device
     * list, retrying once, and then passes the response's "data" object to the callback. Any other
     * code reaches the callback with null.
     */
    public final void encryptToHost(String str, String str2, String str3, String str4, String str5, Callback callback) {
        refreshToken();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("alias", str2);
            jSONObject.put("did", str);
            jSONObject.put("username", str3);
            jSONObject.put("pwd", str4);
            jSONObject.put("dtype", "1");
            jSONObject.put("sn", serialNumber);
            jSONObject.put("encrypt", str5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendJsonRequest = sendJsonRequest("/api/mgr/lite/v1/safe/encrypt-to-host", true, jSONObject);
        // The callback is only invoked when a response was parsed and contained "code" and, on
        // 200, "data"; otherwise the caller hears nothing.
        if (sendJsonRequest != null) {
            try {
                int i = sendJsonRequest.getInt("code");
                if (i == 200) {
                    JSONObject jSONObject2 = sendJsonRequest.getJSONObject("data");
                    if (syncDeviceList() != 200) {
                        syncDeviceList();
                    }
                    callback.onResult(i, jSONObject2);
                } else {
                    callback.onResult(i, null);
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Looks the key up in cloudDevices in remote mode and localDevices otherwise; a null key or
     * absent entry gives null.
     */
    public final DeviceInfo findDevice(String str) {
        Map map;
        if (str == null) {
            return null;
        }
        if (remoteMode) {
            map = cloudDevices;
        } else {
            map = localDevices;
        }
        if (map == null || !map.containsKey(str)) {
            return null;
        }
        return (DeviceInfo) map.get(str);
    }

    /**
     * Turns a server code into a localized message. The flag only matters for code 2103, where it
     * picks between two messages. Unlisted codes give a generic text with the code appended, so
     * code 9999 yields "<generic text>(9999)". Several codes share one message. context must be
     * set.
     */
    public final String errorMessage(int code, boolean z) {
        // The fallback text is built before any code is checked, so the generic string is looked
        // up on every call.
        String format = String.format(Locale.ENGLISH, "%s(%d)", context.getString(2131820991), Integer.valueOf(code));
        if (code == 201) {
            return context.getString(2131820904);
        }
        if (code == 2004) {
            return context.getString(2131821409);
        }
        if (code == 2011) {
            return context.getString(2131820903);
        }
        if (code == 2016) {
            return context.getString(2131820908);
        }
        if (code == 2207) {
            return context.getString(2131821368);
        }
        if (code == 3002) {
            return context.getString(2131820908);
        }
        if (code == 2013) {
            return context.getString(2131821408);
        }
        if (code == 2014) {
            return context.getString(2131820908);
        }
        if (code == 2102) {
            return context.getString(2131820900);
        }
        if (code == 2104) {
            return context.getString(2131820900);
        }
        if (code == 2103) {
            return context.getString(z ? 2131820894 : 2131820898);
        } else if (code == 2105) {
            return context.getString(2131821387);
        } else {
            if (code == 2024) {
                return context.getString(2131821408);
            }
            if (code == 2202) {
                return context.getString(2131820620);
            }
            if (code == 2203) {
                return context.getString(2131821363);
            }
            if (code == 2204) {
                return context.getString(2131821403);
            }
            if (code == 2205) {
                return context.getString(2131821402);
            }
            switch (code) {
                case 2006:
                    return context.getString(2131821410);
                case 2007:
                    return context.getString(2131820901);
                case 2008:
                    return context.getString(2131820913);
                default:
                    switch (code) {
                        case 2021:
                            return context.getString(2131820822);
                        case 2022:
                            return context.getString(2131820823);
                        case 2023:
                            return context.getString(2131820908);
                        default:
                            // Any code not matched above, including 200 and -1, ends here with the
                            // generic text and the number.
                            return format;
                    }
            }
        }
    }

    /**
     * The first argument is the id sent to the server and the second is the map key removed
     * locally. On 200 it updates both device maps, the stored cache, the other device manager and
     * the push subscription. Any other result changes nothing locally.
     */
    public final int deleteDevice(String str, String str2) {
        refreshToken();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("id", str);
            jSONObject.put("sn", serialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendJsonRequest = sendJsonRequest("/api/mgr/lite/v1/safe/device-delete", true, jSONObject);
        int i = -1;
        if (sendJsonRequest != null) {
            try {
                i = sendJsonRequest.getInt("code");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        // Local cleanup only follows a confirmed delete, so a failed request keeps the device
        // listed.
        if (i == 200) {
            cloudDevices.remove(str2);
            devicesCache.remove(str2);
            DeviceStore.saveUserDevices(context, true, new ArrayList(devicesCache.values()));
            DeviceManager deviceStore = DeviceManager.INSTANCE;
            deviceStore.removeDevice(str2);
            // Unsubscribes on the calling thread, unlike removeLocalDevice, which starts a
            // ReleaseTask thread for the same step.
            if (DeviceStore.isPushEnabled(context, str2)) {
                deviceStore.unsubscribe(str2);
            }
            DeviceStore.setDidSubscribed(context, false, str2);
        }
        return i;
    }

    /**
     * Fetches the device's encryption info. The callback always runs, with the code and "data" on
     * 200. Without a response it gets -1 and null, and on another code it gets that code and null.
     */
    public final void queryDeviceEncrypt(String str, Callback callback) {
        refreshToken();
        HashMap hashMap = new HashMap();
        hashMap.put("did", str);
        hashMap.put("sn", serialNumber);
        JSONObject sendRequest = sendRequest("/api/mgr/lite/v1/safe/device-encrypt", true, hashMap);
        int i = -1;
        JSONObject jSONObject = null;
        if (sendRequest != null) {
            try {
                i = sendRequest.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (i == 200) {
                try {
                    jSONObject = sendRequest.getJSONObject("data");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // Reached on every path, so callers can rely on exactly one callback per call.
        callback.onResult(i, jSONObject);
    }

    /**
     * Same flow as queryDeviceEncrypt but without the serial number: code and "data" on 200,
     * otherwise null data, with -1 when nothing was parsed.
     */
    public final void queryHost(String str, Callback callback) {
        refreshToken();
        HashMap hashMap = new HashMap();
        hashMap.put("did", str);
        JSONObject sendRequest = sendRequest("/api/mgr/lite/v1/safe/get-host", true, hashMap);
        int i = -1;
        JSONObject jSONObject = null;
        if (sendRequest != null) {
            try {
                i = sendRequest.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (i == 200) {
                try {
                    jSONObject = sendRequest.getJSONObject("data");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
        callback.onResult(i, jSONObject);
    }

    /**
     * This runs DeviceManager.unsubscribe off the caller's thread, keyed by the device key given
     * to the constructor.
     */
    public static final class ReleaseTask implements Runnable {
        public final String key;

        @Override
        public final void run() {
            DeviceManager.INSTANCE.unsubscribe(key);
        }

        public ReleaseTask(String str) {
            this.key = str;
        }
    }

    /**
     * Requests an email code without a token. The request type goes out as a decimal string, so 3
     * is sent as "3". The result is -1 when no response is parsed.
     */
    public final int sendEmailCode(String str, int i) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("mode", "Sample_Pro");
            jSONObject.put("email", str);
            jSONObject.put("type", "" + i);
            jSONObject.put("sn", serialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendJsonRequest = sendJsonRequest("/api/mgr/lite/v1/send-email", false, jSONObject);
        int i2 = -1;
        if (sendJsonRequest != null) {
            try {
                i2 = sendJsonRequest.getInt("code");
                // 2025 is treated as success
                if (i2 == 2025) {
                    i2 = 200;
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return i2;
    }

    /**
     * Like encryptToHost, but it sends the verification value as "sCode" to the reset endpoint. On
     * 200 it resyncs the list, retrying once, then calls back with "data". The callback is skipped
     * when no response is parsed.
     */
    public final void resetDevice(String deviceId, String alias, String username, String extraParam, String pendingMessage, Callback callback) {
        refreshToken();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("alias", alias);
            jSONObject.put("did", deviceId);
            jSONObject.put("username", username);
            jSONObject.put("pwd", extraParam);
            jSONObject.put("dtype", "1");
            jSONObject.put("sn", serialNumber);
            jSONObject.put("sCode", pendingMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendJsonRequest = sendJsonRequest("/api/mgr/lite/v1/safe/device-reset", true, jSONObject);
        if (sendJsonRequest != null) {
            try {
                int i = sendJsonRequest.getInt("code");
                if (i == 200) {
                    JSONObject jSONObject2 = sendJsonRequest.getJSONObject("data");
                    if (syncDeviceList() != 200) {
                        syncDeviceList();
                    }
                    callback.onResult(i, jSONObject2);
                } else {
                    callback.onResult(i, null);
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Stores the device under its deviceId in both localDevices and devicesCache, replacing any
     * entry with the same id, and saves each map after changing it.
     */
    public final void saveDevice(DeviceInfo deviceInfo) {
        localDevices.put(deviceInfo.deviceId, deviceInfo);
        DeviceStore.saveUserDevices(context, false, new ArrayList(localDevices.values()));
        devicesCache.put(deviceInfo.deviceId, deviceInfo);
        DeviceStore.saveUserDevices(context, true, new ArrayList(devicesCache.values()));
    }

    /**
     * Gets a captcha image for machineId. It returns null on a non-200 code, empty data, a decode
     * failure or no response. Otherwise it decodes the text after the first 22 characters as
     * Base64 into a Bitmap.
     */
    public final Bitmap fetchImageCode() {
        HashMap hashMap = new HashMap();
        hashMap.put("uuid", machineId);
        JSONObject sendRequest = sendRequest("/api/mgr/lite/v1/get-image-code", false, hashMap);
        if (sendRequest != null) {
            try {
                if (sendRequest.getInt("code") != 200) {
                    return null;
                }
                String string = sendRequest.getString("data");
                if (string.length() <= 0) {
                    return null;
                }
                // the Base64 payload follows a 22-character prefix
                String encoded = string.substring(22);
                try {
                    byte[] decode = Base64.decode(encoded, 0);
                    // BitmapFactory returns null when the bytes are not a decodable image, and
                    // that null is returned as is.
                    return BitmapFactory.decodeByteArray(decode, 0, decode.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Asks for an SMS code using the image captcha text, with the send type as a decimal string.
     * The legacy signing fields are replaced when the region is outside area code 86.
     */
    public final int sendSmsCode(String str, String str2, int i) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("signType", "1");
            jSONObject.put("phone", str);
            jSONObject.put("imgCode", str2);
            jSONObject.put("sendType", "" + i);
            jSONObject.put("uuid", machineId);
            jSONObject.put("sn", serialNumber);
            // If the stored region has no "areaCode", getString throws before the later puts. The
            // request then still goes out with signType "1" and no areaCode.
            if (!isChinaArea) {
                jSONObject.put("areaCode", DeviceStore.getServerRegion(context).getString("areaCode"));
                jSONObject.put("signType", "10");
                jSONObject.put("signature", "Sample Pro");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendJsonRequest = sendJsonRequest("/api/mgr/lite/v1/send-sms", false, jSONObject);
        int i2 = -1;
        if (sendJsonRequest != null) {
            try {
                i2 = sendJsonRequest.getInt("code");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return i2;
    }

    /**
     * Sends an authenticated or anonymous GET and parses the body as JSON, whatever the HTTP
     * status. It returns null only on an I/O or JSON parse failure. With the newer API, a
     * successful response carrying a "token" header renews token for 24 hours. That is why
     * refreshToken skips renewal in that mode.
     */
    public final JSONObject sendRequest(String str, boolean z, Map<String, String> map) {
        String str2;
        // the newer servers use a different path prefix
        String str4 = newApiMode ? str.replace("/api/mgr/lite/v1/", "/api/v1/lite/") : str;
        String str5 = "";
        // Each entry becomes "key=value&" in HashMap iteration order. For example, {did=A1} gives
        // "did=A1&", and the trailing '&' stays in the URL.
        if (map != null) {
            for (Map.Entry entry : map.entrySet()) {
                str5 = new StringBuilder(str5).append(String.format(Locale.ENGLISH, "%s=%s&", entry.getKey(), entry.getValue())).toString();
            }
        }
        try {
            Request.Builder requestBuilder2 = new Request.Builder();
            // Only authenticated calls carry the token and a JSON content type; anonymous ones
            // such as fetchImageCode send neither.
            if (z) {
                requestBuilder2.header("token", token);
                requestBuilder2.header("Content-Type", "application/json; charset=utf-8");
            }
            // The serial-number check below compares the original legacy path, so it matches in
            // both API modes after the prefix rewrite.
            str2 = baseUrl + str4;
            // these endpoints take the serial number as an extra path segment
            if (str.equals("/api/mgr/lite/v1/safe/get-device-list") || str.equals("/api/mgr/lite/v1/safe/get-share-info")) {
                str2 = str2 + "/" + serialNumber;
            }
            if (str5.length() > 0) {
                str2 = str2 + "?" + str5;
            }
            requestBuilder2.url(str2);
            requestBuilder2.get();
            Request httpRequest = requestBuilder2.build();
            Objects.toString(map);
            // A fresh client with 20-second connect, read and write timeouts is built on every
            // call, and execute() blocks the calling thread until the response or a timeout.
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            TimeUnit unit = TimeUnit.SECONDS;
            clientBuilder.connectTimeout(20L, unit);
            clientBuilder.readTimeout(20L, unit);
            clientBuilder.writeTimeout(20L, unit);
            OkHttpClient client = clientBuilder.build();
            Response rsp = client.newCall(httpRequest).execute();
            if (rsp.isSuccessful()) {
                // headers are read but not used
                Iterator it = rsp.headers().names().iterator();
                while (it.hasNext()) {
                    rsp.header((String) it.next());
                }
            }
            // Non-2xx responses are parsed too, so callers see the server's own code; a non-JSON
            // body throws JSONException and yields null.
            String w = rsp.body().string();
            if (w != null) {
                JSONObject jSONObject = new JSONObject(w);
                // 86,400,000 ms is 24 hours; the header value is decrypted with accountAlias plus
                // a fixed suffix, so accountAlias must already be set by login.
                if (newApiMode && rsp.isSuccessful() && rsp.headers().names().contains("token")) {
                    token = Crypto.decrypt(rsp.header("token"), accountAlias + "TOKEN_KEY_SUFFIX");
                    tokenExpiresAt = System.currentTimeMillis() + 86400000;
                }
                return jSONObject;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Returns shareEntries. On a 200 response it holds the entries just downloaded. On any other
     * code or no response it keeps the previous contents.
     */
    public final List<JSONObject> loadShareEntries() {
        refreshToken();
        JSONObject sendRequest = sendRequest("/api/mgr/lite/v1/safe/get-share-info", true, null);
        if (sendRequest != null) {
            try {
                if (sendRequest.getInt("code") == 200) {
                    // Cleared only after a 200 code, but a JSONException while reading entries can
                    // leave the list partly refilled.
                    shareEntries.clear();
                    JSONArray jSONArray = sendRequest.getJSONObject("data").getJSONArray("entries");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);
                        shareEntries.add(jSONObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shareEntries;
    }

    /**
     * Rebuilds cloudDevices and devicesCache from the server list and saves the cache. It returns
     * the server code, or -1 when both attempts got no parsable response.
     */
    public final int syncDeviceList() {
        refreshToken();
        JSONObject sendRequest = sendRequest("/api/mgr/lite/v1/safe/get-device-list", true, null);
        // one retry when the first request fails
        if (sendRequest == null) {
            sendRequest = sendRequest("/api/mgr/lite/v1/safe/get-device-list", true, null);
        }
        int i = -1;
        if (sendRequest != null) {
            try {
                i = sendRequest.getInt("code");
                if (i == 200) {
                    JSONArray jSONArray = sendRequest.getJSONObject("data").getJSONArray("entries");
                    ArrayList arrayList = new ArrayList();
                    for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i2);
                        String string = jSONObject.getString("did");
                        // Existing DeviceInfo objects are reused by "did" and updated through
                        // applyJson, so references held elsewhere see the new data.
                        DeviceInfo deviceInfo = (DeviceInfo) cloudDevices.get(string);
                        if (deviceInfo == null) {
                            deviceInfo = new DeviceInfo(Gran_BasicApplication.appContext);
                        }
                        deviceInfo.applyJson(context, jSONObject);
                        arrayList.add(deviceInfo);
                    }
                    // The maps are cleared only after every entry was parsed, so a JSONException
                    // mid-list leaves them as they were. Reused entries may already have been
                    // updated by applyJson.
                    cloudDevices.clear();
                    devicesCache.clear();
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        DeviceInfo deviceInfo2 = (DeviceInfo) it.next();
                        cloudDevices.put(deviceInfo2.deviceId, deviceInfo2);
                        devicesCache.put(deviceInfo2.deviceId, deviceInfo2);
                    }
                    // Only the cloud cache is saved here; localDevices is neither read nor changed
                    // by a sync.
                    DeviceStore.saveUserDevices(context, true, new ArrayList(devicesCache.values()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Reports the host status as an int. The callback always runs: with the code and "data.status"
     * on 200, otherwise with status 0, and -1 as the code when nothing was parsed.
     */
    public final void queryHostStatus(String str, Callback callback) {
        refreshToken();
        HashMap hashMap = new HashMap();
        hashMap.put("did", str);
        JSONObject sendRequest = sendRequest("/api/mgr/lite/v1/safe/get-device-host-status", true, hashMap);
        int i = -1;
        int i2 = 0;
        if (sendRequest != null) {
            try {
                i = sendRequest.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (i == 200) {
                try {
                    i2 = sendRequest.getJSONObject("data").getInt("status");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
        callback.onResult(i, i2);
    }

    /**
     * Logs in without a token and returns the server code, or -1. On 200 it stores the account and
     * the token with its expiry, then loads the share entries, which needs the new token. Legacy
     * tokens last 55 minutes and newer-API tokens 24 hours.
     */
    public final int login(String account, String pwd) {
        JSONObject jSONObject = new JSONObject();
        try {
            // The newer API identifies the client by source and app version, the legacy one by
            // machineId; both send the serial number.
            if (newApiMode) {
                jSONObject.put("account", account);
                jSONObject.put("pwd", pwd);
                jSONObject.put("source", 1);
                jSONObject.put("clientVersion", AppUtil.getAppVersion(context));
                jSONObject.put("sn", serialNumber);
            } else {
                jSONObject.put("account", account);
                jSONObject.put("pwd", pwd);
                jSONObject.put("mid", machineId);
                jSONObject.put("sn", serialNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject sendJsonRequest = sendJsonRequest("/api/mgr/lite/v1/user-login", false, jSONObject);
        int i = -1;
        if (sendJsonRequest != null) {
            try {
                i = sendJsonRequest.getInt("code");
                if (i == 200) {
                    this.account = account;
                    JSONObject jSONObject2 = sendJsonRequest.getJSONObject("data");
                    if (!newApiMode) {
                        token = jSONObject2.getString("token");
                        tokenExpiresAt = System.currentTimeMillis() + 3300000;
                    } else {
                        // accountAlias is set before decrypting because it forms the decryption
                        // key; sendJsonRequest returns the raw header as "token" for this reason.
                        accountAlias = jSONObject2.optString("account");
                        token = Crypto.decrypt(sendJsonRequest.optString("token"), accountAlias + "TOKEN_KEY_SUFFIX");
                        tokenExpiresAt = System.currentTimeMillis() + 86400000;
                    }
                    // Runs on the calling thread after login; its outcome does not change the code
                    // login returns.
                    loadShareEntries();
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Drops a locally kept device from localDevices and devicesCache, saves both, and removes it
     * from the other device manager. If push is enabled for it, unsubscribing runs on a new
     * thread, and it is marked not subscribed at once.
     */
    public final void removeLocalDevice(String str) {
        localDevices.remove(str);
        DeviceStore.saveUserDevices(context, false, new ArrayList(localDevices.values()));
        devicesCache.remove(str);
        DeviceStore.saveUserDevices(context, true, new ArrayList(devicesCache.values()));
        DeviceManager deviceStore = DeviceManager.INSTANCE;
        deviceStore.removeDevice(str);
        if (DeviceStore.isPushEnabled(context, str)) {
            new Thread(new ReleaseTask(str)).start();
        }
        DeviceStore.setDidSubscribed(context, false, str);
    }

    /**
     * Sends the JSON body with DELETE for the five listed endpoints and POST for all others, and
     * returns the parsed body whatever the HTTP status. It returns null on an I/O or JSON failure.
     * Newer-API token headers renew the session here too, except on login.
     */
    public final JSONObject sendJsonRequest(String str, boolean z, JSONObject jSONObject) {
        // the newer servers use a different path prefix
        String str1 = newApiMode ? str.replace("/api/mgr/lite/v1/", "/api/v1/lite/") : str;
        String str2 = baseUrl + str1;
        try {
            Request.Builder requestBuilder2 = new Request.Builder();
            // Unlike sendRequest, no separate Content-Type header is added; the body's media type
            // sets it.
            if (z) {
                requestBuilder2.header("token", token);
            }
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            Request httpRequest;
            // these endpoints are called with DELETE, all others with POST
            if (str.equals("/api/mgr/lite/v1/safe/device-delete") || str.equals("/api/mgr/lite/v1/safe/delete-user") || str.equals("/api/mgr/lite/v1/safe/device-share-delete") || str.equals("/api/mgr/lite/v1/safe/device-info-cancel") || str.equals("/api/mgr/lite/v1/safe/device-self-unbind")) {
                requestBuilder2.url(str2);
                requestBuilder2.method("DELETE", RequestBody.create(mediaType, jSONObject.toString()));
                httpRequest = requestBuilder2.build();
            } else {
                requestBuilder2.url(str2);
                requestBuilder2.method("POST", RequestBody.create(mediaType, jSONObject.toString()));
                httpRequest = requestBuilder2.build();
            }
            jSONObject.toString();
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            TimeUnit unit = TimeUnit.SECONDS;
            clientBuilder.connectTimeout(20L, unit);
            clientBuilder.readTimeout(20L, unit);
            clientBuilder.writeTimeout(20L, unit);
            OkHttpClient client = clientBuilder.build();
            // Blocks until the server answers or a 20-second timeout ends with an IOException,
            // which the method turns into null.
            Response rsp = client.newCall(httpRequest).execute();
            String w = rsp.body().string();
            if (w != null) {
                JSONObject jSONObject2 = new JSONObject(w);
                if (newApiMode && rsp.isSuccessful() && rsp.headers().names().contains("token")) {
                    String j = rsp.header("token");
                    // login passes the raw token on to the caller
                    if (str.equals("/api/mgr/lite/v1/user-login")) {
                        jSONObject2.put("token", j);
                    } else {
                        // For every endpoint other than login, a returned token header is
                        // decrypted and replaces the session token for 24 hours.
                        token = Crypto.decrypt(j, accountAlias + "TOKEN_KEY_SUFFIX");
                        tokenExpiresAt = System.currentTimeMillis() + 86400000;
                    }
                }
                return jSONObject2;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return null;
    }
}
