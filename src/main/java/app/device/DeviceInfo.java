/*
 * Holds one camera or recorder entry: its identity, credentials, display order, per-channel
 * settings stores and capability checks. It is filled either from a locally saved JSON record
 * through the second constructor, or from a server record through applyJson, which passes the
 * identity fields to configure. Both paths read or persist per-device values through DeviceStore,
 * keyed by deviceId. Capability checks read functionList, channelConfigs, deviceInfo and
 * extraInfo, which no method here assigns. Connection state is not stored here; it is read from
 * DeviceStateManager by device id.
 */
package app.device;

import android.content.Context;

import app.camera.CameraSettings;
import app.clock.ImageConfig;
import app.clock.ModeConfig;
import app.clock.StreamConfig;
import app.clock.TimeSettings;
import app.config.AlarmConfig;
import app.config.ContextConfig;
import app.config.MotionDetectConfig;
import app.config.MotionDetectConfig2;
import app.config.PresetConfig;
import app.config.ScheduleConfig;
import app.config.TriggerConfig;
import app.util.DeviceStore;
import app.util.FileUtil;
import androidx.appcompat.widget.l_2;
import detection.config.MotionSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo implements Serializable, Comparable {

    /**
     * Shared by all instances and raised by both the JSON constructor and configure, so it holds
     * the highest orderIndex seen so far. configure uses it to give an unnumbered device the next
     * slot: with orders 3 and 7 loaded, maxOrder is 7 and configure with id 0 assigns 8.
     */
    public static int maxOrder = 0;

    public boolean enabled = false;
    public String deviceId = null;
    public String alias = "";
    public String username = "admin";
    public String password = "admin";
    /**
     * Built as thumbDir plus formatKey(deviceId, 0), so device "AB" gets thumbDir + "AB_0".
     */
    public String storageKey = null;
    public int channelNumber = 1;

    public boolean hasNickname = false;
    public String nickname = null;
    public boolean privacy = true;

    /**
     * Only 2 and 0 are produced when loading, from a stored boolean. setSubscribeState persists
     * only whether the value equals 2.
     */
    public int subscribeState = 0;
    public String pushSubkey = "";
    public String extraKey = "";
    public int shareNumber = 0;
    public String label = "";
    public boolean hasPushKey = false;
    public String eventMode = "disable";
    public int orderIndex = 0;
    public String encryptKey = null;

    public JSONObject config = null;
    public JSONObject privacyConfig = null;
    public String host = null;
    public String channelList = null;
    public JSONObject functionList = null;
    /**
     * Keyed by zero-based channel index; supportsSmartDetect looks up channel - 1 for a one-based
     * channel.
     */
    public HashMap channelConfigs = new HashMap();

    /**
     * When set, it must hold String values under "dev_type", and under "model" for isSpecialModel,
     * because those are cast and compared without a null check.
     */
    public HashMap deviceInfo;
    public HashMap extraInfo;
    public ModeConfig alarmModeStore = null;
    public TimeSettings zoneStore = null;
    public String nameTag = null;
    public HashMap sessionCache = new HashMap();
    public int retryCount = 0;

    // sub-settings stores
    public CameraSettings cameraSettings;
    public MotionDetectConfig alarmSettings;
    public MotionDetectConfig2 recordSettings;
    public PresetConfig motionSettings;
    public ImageConfig eventStore;
    public app.clock.ScheduleConfig pushRegistry;
    public MotionSettings ptzController;
    public AlarmConfig alarmMuteStore;
    public TriggerConfig timerSettings;
    public ScheduleConfig scheduleSettings;
    public ContextConfig photoSettings;
    public StreamConfig apiClient;

    /**
     * Builds only the settings stores. All other fields keep their declared defaults, such as
     * admin/admin credentials and one channel.
     */
    public DeviceInfo(Context context) {
        initStores(context);
    }

    public final boolean hasCustomHost() {
        // True only for a non-empty host that differs from the app's default host.
        // isChannelAllowed uses this to decide whether channelList applies.
        return this.host != null && this.host.length() > 0 && !this.host.equals(AppConstants.hostInfo.defaultHost);
    }

    public final int getOnlineState() {
        // A device the manager has never seen reports 2.
        return DeviceStateManager.INSTANCE.getState(this.deviceId);
    }

    public final boolean supportsFaceReco() {
        return this.functionList != null && l_2.n0(this.functionList,
                "FunctionList.FaceFunction.FaceReco", false);
    }

    /**
     * The field keeps the exact int, but the store keeps only state == 2. A value of 1 is
     * therefore saved as false and comes back as 0 on the next load.
     */
    public final void setSubscribeState(Context context, int state) {
        this.subscribeState = state;
        DeviceStore.setSubscribeState(context, this.deviceId, state == 2);
    }

    public final boolean isChannelOutOfRange(int channel) {
        // A channel that alarmMuteStore knows is never out of range. Otherwise the limit is
        // channelNumber minus getChannelCount(). For an HVR with channelNumber 16 and DChNum 4,
        // channels above 12 are out of range. For a plain camera with channelNumber 1, the count
        // is 0, so channel 2 is out of range.
        if (alarmMuteStore.getChannel(channel) != null) return false;
        return channel > (channelNumber - getChannelCount());
    }

    public final boolean isChannelAllowed(int ch) {
        // Without a custom host every channel is allowed. With one, channelList (taken from
        // "attr2") is a comma list such as "1,3", which allows only channels 1 and 3. Each entry
        // must be a bare integer, or parseInt throws.
        if (!this.hasCustomHost()) return true;
        if (this.channelList == null) return false;
        String[] parts = this.channelList.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (Integer.parseInt(parts[i]) == ch) return true;
        }
        return false;
    }

    // Upgrading, updating or waking states count as connecting.
    public final boolean isConnecting() {
        // Reads the manager's map directly under its lock, with the same default of 2 that
        // getState uses, so an unknown device is not connecting.
        DeviceStateManager manager = DeviceStateManager.INSTANCE;
        String devId = this.deviceId;
        synchronized (manager.lock) {
            int state;
            if (manager.states.containsKey(devId)) {
                state = (Integer) manager.states.get(devId);
            } else {
                state = 2;
            }
            return state == 3 || state == 4 || state == 6;
        }
    }

    /**
     * An NVR reports all channelNumber channels. An HVR reports XVRChnResource.DChNum, and optInt
     * yields 0 if that field is absent. Every other device reports 0.
     */
    public final int getChannelCount() {
        if (this.isNvr()) return this.channelNumber;

        if (this.isHvr() && this.functionList != null
                && this.functionList.has("XVRChnResource")) {
            return this.functionList.optJSONObject("XVRChnResource").optInt("DChNum");
        }
        return 0;
    }

    public final boolean isHvr() {
        if (this.deviceInfo == null) return false;
        return ((String) this.deviceInfo.get("dev_type")).equals("HVR");
    }

    public final boolean supportsAwakeSchedule() {
        if (this.functionList == null) return false;
        return l_2.n0(this.functionList,
                "FunctionList.AwakeSchedule.Support", false);
    }

    public final boolean supports4G() {
        if (this.functionList == null) return false;
        return l_2.n0(this.functionList,
                "FunctionList._4G", false);
    }

    /**
     * Loads a locally saved record. The keys are read in order, and the first missing one throws,
     * so the remaining fields keep their defaults; the exception is only printed. initStores still
     * runs after the try, so the stores exist either way. channelNumber and pushSubkey come from
     * DeviceStore preferences keyed by deviceId, not from the JSON.
     */
    public DeviceInfo(Context context, JSONObject json) {
        this.alarmModeStore = null;
        this.zoneStore = null;
        this.nameTag = null;
        this.sessionCache = new HashMap();
        this.retryCount = 0;
        try {
            deviceId = json.getString("g_devIdKey");
            alias = json.getString("g_camAliasKey");
            DeviceStore.setAlias(context, deviceId, alias);

            password = json.getString("g_camPwdKey");
            username = json.getString("g_camUsernameKey");
            orderIndex = json.getInt("g_orderIndexKey");

            // A saved true becomes 2 (subscribed) and false becomes 0, matching
            // setSubscribeState's rule.
            subscribeState = json.getBoolean("g_subscribStateKey") ? 2 : 0;
            // Keeps maxOrder at or above every loaded order, so a later configure with id 0 does
            // not reuse a slot.
            if (orderIndex > maxOrder) maxOrder = orderIndex;

            storageKey = FileUtil.thumbDir + formatKey(deviceId, 0);
            channelNumber = DeviceStore.getIntPref(context,
                    "g_channelNumberKey" + deviceId, 1);

            // Privacy stays on unless the record explicitly stores false.
            privacy = json.has("g_privacyKey")
                    ? json.getBoolean("g_privacyKey") : true;

            pushSubkey = DeviceStore.getString2(context,
                    "g_devicePushSubkeyKey" + deviceId);
            // hasPushKey is only ever switched on here, never back off, even if the stored subkey
            // later becomes empty.
            if (pushSubkey != null && pushSubkey.length() > 0) {
                hasPushKey = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initStores(context);
    }

    public final boolean supportsMaskDetect() {
        if (this.functionList == null) return false;
        return l_2.n0(this.functionList,
                "FunctionListAboutChannel.ChannelList.Channel.MaskDetect.Support",
                false);
    }

    @Override
    public final int compareTo(Object obj) {
        // Sorts in descending orderIndex. If a has order 3 and b has 7, a.compareTo(b) is 4, so a
        // sorts after b and the highest order comes first.
        return ((DeviceInfo) obj).orderIndex - this.orderIndex;
    }

    public final boolean supportsCarDetect() {
        if (this.functionList == null) return false;
        return l_2.n0(this.functionList,
                "FunctionList.CarDetect", false);
    }

    /**
     * Replaces each listed store with a fresh instance, discarding any earlier state in them. Both
     * constructors call it last.
     */
    public final void initStores(Context context) {
        this.alarmModeStore = new ModeConfig(context);
        this.zoneStore = new TimeSettings(context);
        this.cameraSettings = new CameraSettings(context);
        this.alarmSettings = new MotionDetectConfig(context);
        this.recordSettings = new MotionDetectConfig2(context);
        this.motionSettings = new PresetConfig(context);
        this.eventStore = new ImageConfig(context, 0);
        this.pushRegistry = new app.clock.ScheduleConfig();
        this.ptzController = new MotionSettings();
        this.alarmMuteStore = new AlarmConfig();
        this.timerSettings = new TriggerConfig();
        this.scheduleSettings = new ScheduleConfig(context);
    }

    /**
     * Applies a server record. If any of did, alias, username, pwd or id is missing, configure is
     * skipped entirely and the identity fields keep their previous values, while the optional
     * fields below are still applied. The whole record is kept in config.
     */
    public final void applyJson(Context context, JSONObject json) {
        try {
            configure(context,
                    json.getString("did"),
                    json.getString("alias"),
                    json.getString("username"),
                    json.getString("pwd"),
                    json.getInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!json.isNull("encrypt")) {
            try {
                encryptKey = json.getString("encrypt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        config = json;

        if (!json.isNull("attr1")) {
            try {
                String nick = json.getString("attr1");
                // An empty "attr1" leaves both hasNickname and nickname as they were.
                if (nick.length() > 0) {
                    hasNickname = true;
                    nickname = nick;
                }
            } catch (JSONException ignored) {}
        }

        try {
            // "attr5" is a nested object. privacy defaults to true when the object or its
            // "privacy" field is absent or null.
            privacyConfig = json.isNull("attr5") ? null : json.getJSONObject("attr5");
            privacy = (privacyConfig != null && !privacyConfig.isNull("privacy"))
                    ? privacyConfig.getBoolean("privacy") : true;
        } catch (JSONException ignored) {}

        // Uses the deviceId set by configure, so it reads the key for the wrong device if
        // configure was skipped above.
        pushSubkey = DeviceStore.getString2(context,
                "g_devicePushSubkeyKey" + deviceId);
        if (pushSubkey != null && pushSubkey.length() > 0) {
            hasPushKey = true;
        }

        try {
            // A JSON null or absent "host" clears host, which makes hasCustomHost false.
            host = json.isNull("host") ? null : json.getString("host");
            if (!json.isNull("shareNumber")) json.getInt("shareNumber");
            channelList = json.isNull("attr2") ? null : json.getString("attr2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void configure(
            Context context,
            String deviceId,
            String alias,
            String username,
            String password,
            int keyPrefix) {

        // The alias is also persisted through DeviceStore so it survives without this object.
        this.deviceId = deviceId;
        this.alias = alias;
        DeviceStore.setAlias(context, this.deviceId, this.alias);
        // A null username falls back to "admin", but a null password is stored as is.
        if (username == null) username = "admin";
        this.username = username;
        storageKey = FileUtil.thumbDir + formatKey(this.deviceId, 0);
        // An id of 0 or less means assign the next order. With maxOrder at 5, id 0 gives
        // orderIndex 6. An explicit id of 9 is kept, and it raises maxOrder to 9 on the next line.
        if (keyPrefix <= 0) {
            keyPrefix = ++maxOrder;
        }
        orderIndex = keyPrefix;
        if (orderIndex > maxOrder) maxOrder = orderIndex;

        this.password = password;
        this.channelNumber = DeviceStore.getIntPref(context,
                "g_channelNumberKey" + this.deviceId, 1);
        // The subscription state comes from the stored boolean, so only 2 or 0 result.
        subscribeState = DeviceStore.getSubscribeState(context, this.deviceId) ? 2 : 0;
    }

    /**
     * Always starts with "custom". Each AudioAlarmType key whose value reads "true" adds its
     * label, in the fixed order below; for example {"Alarm":"true","dog":"false"} gives [custom,
     * alarm]. If functionList is null or any level of the path is missing, the exception is thrown
     * before any label is added, and the fallback [custom, alarm, dog] is returned.
     */
    public final List<String> getAudioAlarmTypes() {
        ArrayList types = new ArrayList();
        types.add("custom");
        try {
            if (functionList == null) {
                throw new JSONException("no function list");
            }
            JSONObject audioType = functionList.getJSONObject("FunctionListAboutChannel")
                    .getJSONObject("ChannelList").getJSONObject("Channel")
                    .getJSONObject("AudioAlarmType");
            if (audioType.has("Alarm") && audioType.getString("Alarm").equals("true")) {
                types.add("alarm");
            }
            if (audioType.has("dog") && audioType.getString("dog").equals("true")) {
                types.add("dog");
            }
            if (audioType.has("warning") && audioType.getString("warning").equals("true")) {
                types.add("warning area");
            }
            if (audioType.has("monitoring") && audioType.getString("monitoring").equals("true")) {
                types.add("monitoring area");
            }
            if (audioType.has("welcome") && audioType.getString("welcome").equals("true")) {
                types.add("welcome");
            }
            if (audioType.has("DeepWater") && audioType.getString("DeepWater").equals("true")) {
                types.add("Deep Water Warning");
            }
            if (audioType.has("PrivateTerritory") && audioType.getString("PrivateTerritory").equals("true")) {
                types.add("Private territory");
            }
            if (audioType.has("DangerZone") && audioType.getString("DangerZone").equals("true")) {
                types.add("danger zone");
            }
            if (audioType.has("ValuableObjects") && audioType.getString("ValuableObjects").equals("true")) {
                types.add("Valuable objects");
            }
            if (audioType.has("HighWarning") && audioType.getString("HighWarning").equals("true")) {
                types.add("High Warning");
            }
            if (audioType.has("PrivateParking") && audioType.getString("PrivateParking").equals("true")) {
                types.add("Private Parking");
            }
        } catch (JSONException e) {
            types.add("alarm");
            types.add("dog");
        }
        return types;
    }

    public final String getPushSubkey() {
        return this.pushSubkey == null ? "" : this.pushSubkey;
    }

    public static String formatKey(String deviceId, int keyPrefix) {
        // The English locale keeps the number in ASCII digits, so ("X1", 0) gives "X1_0" on every
        // device locale.
        return String.format(Locale.ENGLISH, "%s_%d", deviceId, keyPrefix);
    }

    public final int loadQuality(Context context, int channel) {
        // The per-device, per-channel key falls back to the global "g_quality_key1" value, which
        // itself defaults to 5. Device "AB" on channel 1 reads "g_quality_key1AB1".
        int defaultQuality = DeviceStore.getIntPref(context, "g_quality_key1", 5);
        return DeviceStore.getIntPref(context, "g_quality_key1" + this.deviceId + channel, defaultQuality);
    }

    /**
     * Writes only the per-channel key; the global default read by loadQuality is left unchanged.
     */
    public final void saveQuality(Context context, int quality, int channel) {
        DeviceStore.setInt(context, "g_quality_key1"
                + this.deviceId + channel, quality);
    }

    public final boolean isDvr() {
        if (this.deviceInfo == null) return false;
        return ((String) this.deviceInfo.get("dev_type")).equals("DVR");
    }

    public final boolean isSpecialModel() {
        if (this.deviceInfo == null) return false;
        String model = (String) this.deviceInfo.get("model");
        // These three model prefixes are matched exactly and case-sensitively.
        return model.startsWith("G4S")
                || model.startsWith("H695GS")
                || model.startsWith("W2-46PHM-S");
    }

    public final boolean isNvr() {
        if (this.deviceInfo == null) return false;
        return ((String) this.deviceInfo.get("dev_type")).equals("NVR");
    }

    public final boolean supportsAec() {
        // Special models report AEC even with no functionList. Otherwise both Support must be set
        // and AppNoAEC must be unset.
        if (this.isSpecialModel()) return true;
        if (this.functionList == null) return false;
        return l_2.n0(this.functionList,
                "FunctionList.AEC.Support", false)
                && !l_2.n0(this.functionList,
                "FunctionList.AEC.AppNoAEC", false);
    }

    public final boolean supportsPtz() {
        // Recorders always report PTZ. A camera needs extraInfo with a "ptz" value equal to YES in
        // any letter case.
        if (this.isRecorder()) return true;
        if (this.extraInfo != null) {
            return ((String) this.extraInfo.get("ptz")).toUpperCase().equals("YES");
        }
        return false;
    }

    public final boolean supportsFlipSwitch() {
        return l_2.n0(this.functionList,
                "FunctionList.AppUI.FlipSwitch", false);
    }

    /** Basic image settings (/Images/%d/Basic); the same flag adds the image and PTZ config cells. */
    public final boolean supportsImageBasic() {
        return this.functionList != null && l_2.n0(this.functionList,
                "FunctionList.AppUI.CCTVIPCConfigV1", false);
    }

    public final boolean isRecorder() {
        return isNvr() || isDvr() || isHvr();
    }

    public final boolean supportsSmartDetect(String name, int channel) {
        // channel is one-based here. The lookup path is SmartDetect.<name>.support, so name "Car"
        // checks SmartDetect.Car.support. A channel with no config returns false.
        JSONObject chConfig = (JSONObject) this.channelConfigs.get(channel - 1);
        if (chConfig == null) return false;
        return l_2.n0(chConfig,
                "SmartDetect." + name + ".support", false);
    }

    public final boolean supportsHumanSensitivity() {
        if (this.functionList == null) return false;
        // HumanSensitivity is either an object with a Support field or a bare string. A missing
        // path leaves value null, which returns false.
        Object value = null;
        try {
            value = this.functionList.getJSONObject("FunctionListAboutChannel")
                    .getJSONObject("ChannelList").getJSONObject("Channel")
                    .get("HumanSensitivity");
        } catch (JSONException ignored) {}
        if (value == null) return false;
        // In object form, a missing Support keeps the "FALSE" default. In both forms, "true"
        // matches in any letter case.
        if (value.getClass() == JSONObject.class) {
            String support = "FALSE";
            try {
                support = ((JSONObject) value).getString("Support").toUpperCase();
            } catch (JSONException ignored) {}
            return support.equals("TRUE");
        }
        return ((String) value).toUpperCase().equals("TRUE");
    }
}
