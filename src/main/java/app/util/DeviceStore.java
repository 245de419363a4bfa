/*
 * Reads and writes the app's settings and device records in the private "APPPreference"
 * SharedPreferences file, with each method opening the file by name on its own. Simple values sit
 * under fixed keys, per-device subscription flags use "g_subscribStateKey" followed by the device
 * id, and collections are packed into one string or string set: a Base64 JSON array for device
 * lists, JSON objects keyed by SSID or device id for Wi-Fi passwords and aliases, and id sets for
 * disabled and completed subscriptions. Every write ends in commit(), so it is stored
 * synchronously before the method returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.device.DeviceInfo;

import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class DeviceStore {
    /**
     * A device counts as enabled until disableSubscribe puts its id in the disabled set;
     * enableSubscribe takes it out again.
     */
    public static boolean isSubscribeEnabled(Context context, String devId) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        Set<String> set = prefer.getStringSet("g_disableSubscribKey", new HashSet<String>());
        return !set.contains(devId);
    }

    /**
     * Defaults to true, so invalid channels are hidden until the key is stored as false.
     */
    public static boolean isHideInvalidChannel(Context context) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        return prefer.getBoolean("g_hide_invalid_channel_key", true);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanPref(Context context, String key) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        return prefer.getBoolean(key, false);
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        return prefer.getInt(key, defaultValue);
    }

    /**
     * Falls back to the device locale on the first call and stores the result, so later calls
     * return the stored value even if the locale changes.
     */
    public static String getLanguage2(Context context) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);

        String lan = prefer.getString("g_LanguageKey", null);
        if (lan == null) {
            lan = Locale.getDefault().getLanguage();
            // Only en, fa and zh-Hans are accepted: a "zh" locale becomes "zh-Hans" and anything
            // else, such as "de", becomes "en".
            if ("zh".equals(lan)) lan = "zh-Hans";
            final List<String> langList = Arrays.asList("en", "fa", "zh-Hans");
            if (!langList.contains(lan)) lan = "en";
            prefer.edit().putString("g_LanguageKey", lan).commit();
        }

        return lan;
    }

    public static boolean isListening(Context context) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        boolean isListening = prefer.getBoolean("g_ListenStateKey", false);
        return isListening;
    }

    /**
     * useCache picks between the cache key and the main key, matching the isCache flag of
     * saveUserDevices, which writes the Base64 JSON array read here.
     */
    public static List<DeviceInfo> getUserDevices(Context context, boolean useCache) {
        List<DeviceInfo> userDevinfo = new ArrayList<>();

        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        String devsEncode = prefer.getString(useCache ? "g_userDeviceInfo_cache" : "g_userDeviceInfo", null);
        if (devsEncode != null) {
            String devArr = new String(Base64.decode(devsEncode, Base64.DEFAULT));
            try {
                JSONArray arr = new JSONArray(devArr);
                // If one entry fails to parse, parsing stops there and the devices read before it
                // are still returned; with nothing stored the list is empty.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jobj = arr.getJSONObject(i);
                    userDevinfo.add(new DeviceInfo(context, jobj));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return userDevinfo;
    }

    /**
     * Returns "" for a null SSID, a missing Wi-Fi list, an unknown SSID or an unparsable list;
     * passwords come from the JSON object that saveWifiPassword maintains.
     */
    public static String getWifiPassword(Context context, String ssid) {
        if (ssid == null) return "";

        String pwd = "";
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        String wifiList = prefer.getString("g_configedWifiInfoKey", null);
        if (wifiList != null) {
            try {
                JSONObject jobj = new JSONObject(wifiList);
                if (jobj.has(ssid)) pwd = jobj.getString(ssid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The password is masked in the log line; only the SSID is written.
        Logger.write("Gran_DefaultSetting", "ssid = " + ssid + " pwd = ******");

        return pwd;
    }

    /**
     * Reads the per-device flag written by setSubscribeState, false when absent, and logs the
     * value with the device id.
     */
    public static boolean getSubscribeState(Context context, String deviceId) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        boolean subscribStateForDevice = prefer.getBoolean("g_subscribStateKey" + deviceId, false);
        Logger.print("Gran_DefaultSetting", deviceId + " getSubscribStateForDevice: " + subscribStateForDevice);

        return subscribStateForDevice;
    }

    /**
     * Returns null when the key is missing.
     */
    public static String getString2(Context context, String key) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        return prefer.getString(key, null);
    }

    /**
     * 获取单前服务器地区及分区信息
     */
    public static JSONObject getServerRegion(Context context) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        String region = prefer.getString("g_serverRegionKey", null);
        // A stored region is returned as parsed; when none is stored or it fails to parse, the
        // default region is saved and returned, so the next call finds it.
        if (region != null) {
            try {
                JSONObject jobj = new JSONObject(region);

                return jobj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject defaultRegion = getDefaultRegion();
        setServerRegion(context, defaultRegion);
        return defaultRegion;
    }

    /**
     * Builds the fallback region object; phoneRegular accepts 98 followed by 6 to 11 digits, so
     * "98912345678" (nine digits after 98) matches and "9812345" does not.
     */
    public static JSONObject getDefaultRegion() {
        try {
            JSONObject area = new JSONObject();
            area.put("area", 1);
            area.put("areaCode", 98);
            area.put("countryCode", "IR");
            area.put("countryName", "جمهوری اسلامی ایران");
            area.put("id", 113);
            area.put("phoneRegular", "^98\\d{6,11}$");
            area.put("sms", true);

            return area;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Aliases live in one JSON object keyed by device id; setting an alias for an id that already
     * has one replaces it. A null id or alias leaves storage unchanged.
     */
    public static void setAlias(Context context, String devId, String alias) {
        if (devId == null || alias == null) return;

        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        String aliasList = prefer.getString("g_aliasInfoKey", null);
        JSONObject jobj = null;
        if (aliasList != null) {
            try {
                jobj = new JSONObject(aliasList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jobj = new JSONObject();
        }

        try {
            jobj.put(devId, alias);

            SharedPreferences.Editor editor = prefer.edit();
            editor.putString("g_aliasInfoKey", jobj.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void enableSubscribe(Context context, String devid){
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified in place, so it is copied before
        // removing the id and written back as a new set.
        Set<String> set = new HashSet<String>(prefer.getStringSet("g_disableSubscribKey", new HashSet<String>()));
        set.remove(devid);
        prefer.edit().putStringSet("g_disableSubscribKey", set).commit();
    }

    public static void setDidSubscribed(Context context, boolean didSubscribed, String devid) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);

        // Copied for the same reason as in enableSubscribe.
        Set<String> set = new HashSet<String>(prefer.getStringSet("g_didSubscribKey", new HashSet<String>()));
        // Adds or removes the id to match didSubscribed; the set is committed even when nothing
        // changed.
        if (didSubscribed && !set.contains(devid)) {
            set.add(devid);
        } else if (!didSubscribed && set.contains(devid)) {
            set.remove(devid);
        }

        prefer.edit().putStringSet("g_didSubscribKey", set).commit();
    }

    public static void disableSubscribe(Context context, String devid){
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        // Copied for the same reason as in enableSubscribe.
        Set<String> set = new HashSet<String>(prefer.getStringSet("g_disableSubscribKey", new HashSet<String>()));
        if (!set.contains(devid)) {
            set.add(devid);
        }

        prefer.edit().putStringSet("g_disableSubscribKey", set).commit();
    }

    /**
     * Returns null when nothing is stored. The stored string is split on "_####_": "user_####_pw"
     * gives account "user" and password "pw", while "user_####_" gives only an account because
     * split drops trailing empty pieces.
     */
    public static Map<String, String> getAccountInfo(Context context) {
        Map<String, String> accountinfo = null;
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        String info = prefer.getString("g_accountinfoKey", null);
        if (info != null) {
            String[] accounts = info.split("_####_");
            accountinfo = new HashMap<>();
            if (accounts.length > 0)
                accountinfo.put("account", accounts[0]);
            if (accounts.length > 1)
                accountinfo.put("password", accounts[1]);
        }
        return accountinfo;
    }

    /**
     * Writes each device as a JSON object; a subscribeState of 2 is stored as true and any other
     * state as false, so the exact state is not kept.
     */
    public static void saveUserDevices(Context context, boolean isCache, List<DeviceInfo> donors) {
        JSONArray arr = new JSONArray();
        for (DeviceInfo dev : donors) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("g_devIdKey", dev.deviceId);
                jobj.put("g_camAliasKey", dev.alias);
                jobj.put("g_camUsernameKey", dev.username);
                jobj.put("g_camPwdKey", dev.password);
                jobj.put("g_orderIndexKey", dev.orderIndex);
                jobj.put("g_subscribStateKey", dev.subscribeState == 2);
                jobj.put("g_privacyKey", dev.privacy);
            } catch (JSONException e) {
            }
            arr.put(jobj);
        }

        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        // The array text is Base64 encoded before storing; isCache chooses between the same two
        // keys that getUserDevices reads.
        editor.putString(isCache ? "g_userDeviceInfo_cache" : "g_userDeviceInfo", Base64.encodeToString(arr.toString().getBytes(), Base64.DEFAULT));
        editor.commit();
    }

    /**
     * A null region removes the stored key, so the next getServerRegion call stores and returns
     * the default again.
     */
    public static void setServerRegion(Context context, JSONObject region) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        if (region != null)
            editor.putString("g_serverRegionKey", region.toString());
        else
            editor.remove("g_serverRegionKey");
        editor.commit();
    }

    /**
     * Each device has its own boolean key made of "g_subscribStateKey" plus the id;
     * clearDeviceData removes it.
     */
    public static void setSubscribeState(Context context, String id, boolean opened) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean("g_subscribStateKey" + id, opened);
        Logger.print("Gran_DefaultSetting", "g_subscribStateKey " + id + " setSubscribStateForDevice: " + opened);
        editor.commit();
    }

    public static void setLoginState(Context context, int state) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt("g_loginStateKey", state);
        editor.commit();
    }

    /**
     * A null SSID or password leaves storage unchanged; an existing entry for the SSID is
     * overwritten.
     */
    public static void saveWifiPassword(Context context, String ssid, String password) {
        if (ssid == null || password == null) return;

        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        String wifiList = prefer.getString("g_configedWifiInfoKey", null);

        JSONObject jobj = null;
        if (wifiList != null) {
            try {
                jobj = new JSONObject(wifiList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jobj = new JSONObject();
        }

        try {
            jobj.put(ssid, password);

            SharedPreferences.Editor editor = prefer.edit();
            editor.putString("g_configedWifiInfoKey", jobj.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Note the argument order: value comes before key. A null value removes the key instead of
     * storing null.
     */
    public static void setString(Context context, String value, String key) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        if (value == null)
            editor.remove(key);
        else
            editor.putString(key, value);
        editor.commit();
    }

    public static String getLanguage(Context context) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        // "" until a language is chosen, unlike getLanguage2, which stores a default.
        return prefer.getString("g_LanguageKey", "");
    }

    /**
     * True only when setDidSubscribed has added the id to the completed-subscription set, which is
     * separate from the disabled set that isSubscribeEnabled checks.
     */
    public static boolean isPushEnabled(Context context, String devid) {
        SharedPreferences prefer = context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        return prefer.getStringSet("g_didSubscribKey", new HashSet<String>()).contains(devid);
    }

    /**
     * Removes the device from the completed-subscription set and deletes its per-device flag; the
     * disabled set and alias entry are left as they are.
     */
    public static void clearDeviceData(Context context, String devid) {
        setDidSubscribed(context, false, devid);
        context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE).edit().remove("g_subscribStateKey" + devid).commit();
    }
}
