package app.device;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvedor.Gran_PushManager;
import com.velleno.pushcore.aipn.PushMsgModel;
import com.velleno.utils.xml.P2PV2;
import com.velleno.utils.xml.XmlUtils;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;

import androidx.appcompat.widget.l_2;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.util.DeviceStore;

/**
 * The app's device manager: it starts the cloud registry (DeviceManager2), keeps the P2P
 * connections of the devices in the active map (cloud devices when logged in, local devices
 * otherwise) and hands device events to the screen that listens.
 */
public final class DeviceManager implements ISettingListener {
    public static final DeviceManager INSTANCE = new DeviceManager();
    public static final DeviceManager instance = INSTANCE;

    public interface ResultListener {
        void onEvent(String type, String devId, JSONObject msg);
    }

    public final DeviceManager2 registry = DeviceManager2.INSTANCE;
    public final Object lock = new Object();
    public final HashSet<String> pendingDevices = new HashSet<>();
    public Context context;
    public ResultListener listener;
    public Runnable runningTask;
    public Handler handler;

    public final void init2(Context context, Application application) {
        this.context = context;
        registry.context = context;
        String id = DeviceStore.getString2(context, "g_machineIdKey");
        if (id == null) {
            id = UUID.randomUUID().toString();
            DeviceStore.setString(context, id, "g_machineIdKey");
        }
        registry.machineId = id;
        registry.serialNumber = context.getPackageName();
        registry.initServerUrls();
        File cache = new File(context.getExternalCacheDir(), "/server_region.json");
        if (cache.exists()) {
            try (FileInputStream in = new FileInputStream(cache)) {
                byte[] data = new byte[(int) cache.length()];
                in.read(data);
                registry.extraInfo = new JSONObject(new String(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new Thread(new RegionFetchTask(registry)).start();
        for (DeviceInfo device : DeviceStore.getUserDevices(context, false)) {
            registry.localDevices.put(device.deviceId, device);
        }
        for (DeviceInfo device : DeviceStore.getUserDevices(context, true)) {
            registry.devicesCache.put(device.deviceId, device);
        }
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 1002: the push service accepted a (un)subscription; 1001, or 1004 without a push
                // token, it refused it.
                if (msg.obj instanceof PushMsgModel) {
                    PushMsgModel model = (PushMsgModel) msg.obj;
                    boolean subscribe = "Subscribe".equals(model.getAction());
                    DeviceInfo device = findDevice(model.getDid());
                    if (msg.what == 1002 && device != null) {
                        DeviceStore.setDidSubscribed(context, subscribe, device.deviceId);
                        device.setSubscribeState(context, subscribe ? 2 : 0);
                    }
                    if (listener != null) {
                        listener.onEvent((subscribe ? "SubscribResult" : "UnSubscribResult")
                                + (msg.what == 1002 ? "OK" : "Fail"), model.getDid(), new JSONObject());
                    }
                }
            }
        };
        DeviceStateManager stateManager = DeviceStateManager.INSTANCE;
        stateManager.context = context;
        stateManager.handler = handler;
        stateManager.ticker = stateManager.new StateTicker();
        handler.postDelayed(stateManager.ticker, 1000L);
        // A push token (FCM, or DPS with its receive service) for the alarm subscriptions.
        Gran_PushManager.getInstance().init(context, handler);
        DevicesManage.getInstance().setCallBack(this);
        DevicesManage.getInstance().initAll();
    }

    public final void updateContext(Context context) {
        this.context = context;
    }

    /**
     * info is "account&&&&password", as the login screens pass it after the cloud login.
     */
    public final void login(String info) {
        String[] parts = info.split("&&&&", -1);
        registry.remoteMode = true;
        DeviceStore.setString(context, parts[0] + "_####_" + (parts.length > 1 ? parts[1] : ""), "g_accountinfoKey");
        DeviceStore.setLoginState(context, 1);
        refreshConnections(true);
    }

    public final void logout() {
        for (DeviceInfo device : getDevices()) {
            disconnectDevice(device.deviceId);
        }
        registry.remoteMode = false;
        registry.token = null;
        registry.tokenExpiresAt = 0;
        registry.account = null;
        registry.cloudDevices.clear();
        registry.shareEntries.clear();
        DeviceStore.setLoginState(context, 0);
    }

    public final DeviceInfo findDevice(String devId) {
        return registry.findDevice(devId);
    }

    public final Collection<DeviceInfo> getDevices() {
        Map map = registry.remoteMode ? registry.cloudDevices : registry.localDevices;
        return new ArrayList<DeviceInfo>(map.values());
    }

    public final ArrayList<DeviceInfo> getDeviceList() {
        return new ArrayList<>(getDevices());
    }

    /**
     * Connects every device of the active map that is offline, or every device when force is set.
     */
    public final void refreshConnections(boolean force) {
        for (DeviceInfo device : getDevices()) {
            if (force || DeviceStateManager.INSTANCE.getState(device.deviceId) == 2) {
                connectDevice(device.deviceId);
            }
        }
    }

    public final void reconnectAll(boolean force) {
        for (DeviceInfo device : getDevices()) {
            disconnectDevice2(device.deviceId);
        }
    }

    public final void connectDevice(String devId) {
        DeviceStateManager.INSTANCE.setState(1, devId, false);
        DevicesManage.getInstance().checkStatus(devId);
    }

    public final void disconnectDevice(String devId) {
        DevicesManage.getInstance().disconnectDevice(devId);
        DeviceStateManager.INSTANCE.setState(2, devId, false);
    }

    /**
     * Drops the connection and connects again, so a changed password or address takes effect.
     */
    public final void disconnectDevice2(String devId) {
        DevicesManage.getInstance().disconnectDevice(devId);
        connectDevice(devId);
    }

    /**
     * Forgets a device that the registry has taken out of its maps.
     */
    public final void removeDevice(String devId) {
        DevicesManage.getInstance().disconnectDevice(devId);
        DeviceStateManager.INSTANCE.clearDevice(devId);
        pendingDevices.remove(devId);
    }

    /**
     * Asks the push service to stop sending this device's alarms to the app.
     */
    public final void unsubscribe(String devId) {
        Gran_PushManager.getInstance().subOrUnSub(context, handler, "Notrika", devId, false, "");
    }

    /**
     * Asks each device (all of the active map when device is null) for its P2P information (the
     * P2PList reply holds its push subscribe key), and
     * subscribes the alarm push of those whose push the user has not turned off: the one device
     * asked for, or, for all, those subscribed before (renewing their subscription).
     */
    public final void requestP2PInfo(DeviceInfo device) {
        requestP2PInfo(device == null ? null : device.deviceId);
    }

    public final void requestP2PInfo(String devId) {
        List<DeviceInfo> devices = new ArrayList<>();
        if (devId == null) {
            devices.addAll(getDevices());
        } else if (findDevice(devId) != null) {
            devices.add(findDevice(devId));
        }
        for (DeviceInfo device : devices) {
            DevicesManage.getInstance().getDeviceInfo(device.deviceId);
            sendTransferRequest("/Network/P2PList", "GET", 0, null, "", device.deviceId);
            if (DeviceStore.isSubscribeEnabled(context, device.deviceId)
                    && (devId != null || DeviceStore.isPushEnabled(context, device.deviceId))) {
                Gran_PushManager.getInstance().subOrUnSub(context, handler, "Notrika", device.deviceId, true, "");
            }
        }
    }

    /**
     * Sends a settings request over the device's tunnelled HTTP (command 902), e.g.
     * ("/System/DeviceInfo", "GET", 0, null, tag, did). The reply comes back as an event named
     * after the root element of its XML.
     */
    /** Cloud firmware upgrade over cmd902; passport tags one download and its status polls. */
    public final void startCloudDownload(String devId, String firmwareName, String passport) {
        DevicesManage.getInstance().cmd902(devId, "PUT /System/CloudUpgradeDownloadStart\r\n\r\n<CloudUpgradeDownloadStart><Passport>"
                + passport + "</Passport><Name>" + firmwareName + "</Name></CloudUpgradeDownloadStart>", "");
    }

    public final void startCloudUpgrade(String devId, String passport) {
        DevicesManage.getInstance().cmd902(devId, "PUT /System/CloudUpgradeStartUpgrade\r\n\r\n<CloudUpgradeStartUpgrade><Passport>"
                + passport + "</Passport></CloudUpgradeStartUpgrade>", "");
    }

    public final void terminateCloudDownload(String devId, String passport) {
        DevicesManage.getInstance().cmd902(devId, "PUT /System/CloudUpgradeDownloadTerminate\r\n\r\n<CloudUpgradeDownloadTerminate><Passport>"
                + passport + "</Passport></CloudUpgradeDownloadTerminate>", "");
    }

    public final void sendTransferRequest(String path, String method, int channel, String body, String tag, String devId) {
        // A recorder hands the request on to its (zero-based) channel; a PUT's body follows a blank line.
        DevicesManage.getInstance().cmd902(devId, method + " " + path + "?channelID=" + channel + (body == null ? "" : "\r\n\r\n" + body), "");
    }

    /**
     * Turns a device's XML reply into JSON: child elements become keys, repeated ones an array,
     * leaves their text.
     */
    public final JSONObject xmlToJson(Element element) {
        JSONObject json = new JSONObject();
        try {
            for (Object child : element.elements()) {
                Element e = (Element) child;
                Object value = e.elements().isEmpty() ? e.getTextTrim() : xmlToJson(e);
                Object old = json.opt(e.getName());
                if (old == null) {
                    json.put(e.getName(), value);
                } else if (old instanceof JSONArray) {
                    ((JSONArray) old).put(value);
                } else {
                    json.put(e.getName(), new JSONArray().put(old).put(value));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // The device side: the replies of the cameras (DevicesManage.setCallBack(this) in init2).

    /** Sends com.welteren.gcd10000.<action> with DID and each key of the JSON reply as a string extra. */
    private void broadcast(String action, String did, String result) {
        broadcast(action, did, result, null);
    }

    private void broadcast(String action, String did, String result, ArrayList<NetworkVO> networks) {
        Intent intent = new Intent("com.welteren.gcd10000." + action);
        intent.putExtra("DID", did);
        if (networks != null) {
            intent.putExtra("network", networks);
        }
        try {
            JSONObject json = result == null ? new JSONObject() : new JSONObject(result);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, json.optString(key));
            }
        } catch (JSONException e) {
            intent.putExtra("result", result);
        }
        context.sendBroadcast(intent);
    }

    /** Hands an event to the screen that listens, on the main thread. */
    private void event(final String type, final String did, final JSONObject json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(type, did, json);
                }
            }
        });
    }

    /**
     * Connected (0, or -3 still waiting): logs in with the stored user and password, or, for the
     * device being added, those of the add screen (its pendingPassword field holds the user name and
     * pendingExtra the password, the order verificationV2 takes them in); a reset device being bound
     * (AppState.deviceId, not kept yet) as user admin with no password, as the bind screen keeps it;
     * else offline.
     */
    private void onStatus(String did, int ret) {
        AppState app = AppState.instance;
        DeviceInfo device = findDevice(did);
        boolean pending = app.pendingFlag && did.equals(app.pendingId);
        boolean binding = device == null && did.equals(app.deviceId);
        String user = pending ? app.pendingPassword : device != null ? device.username : binding ? "admin" : null;
        String password = pending ? app.pendingExtra : device != null ? device.password : binding ? "" : null;
        if ((ret == 0 || ret == -3) && user != null && password != null) {
            DevicesManage.getInstance().verification(did, user, password);
        } else {
            DeviceStateManager.INSTANCE.setState(2, did, false);
        }
    }

    /** "ok": online (3) and the device information is asked for; else a wrong password (4). */
    private void onAuth(String did, String result) {
        boolean ok = "ok".equals(parse(result).get("result"));
        DeviceStateManager.INSTANCE.setState(ok ? 3 : 4, did, false);
        if (ok) {
            DevicesManage.getInstance().regStreamOfflineListener(did, new OfflineNotifier(this, did));
            DevicesManage.getInstance().getDeviceInfo(did);
            DevicesManage.getInstance().getDeviceCap(did);
            DevicesManage.getInstance().cmd902(did, "GET /System/DeviceCap", "");
        }
        broadcast("RET_AUTH", did, result);
    }

    private static java.util.Map<String, Object> parse(String json) {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        try {
            JSONObject o = new JSONObject(json == null ? "{}" : json);
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, o.get(key) instanceof String ? o.getString(key) : o.get(key).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /** Command 200: dev_type, model, version ... kept in DeviceInfo.deviceInfo. */
    private void onDeviceInfo(String did, String result) {
        DeviceInfo device = findDevice(did);
        if (device != null) {
            device.deviceInfo = new java.util.HashMap<>(parse(result));
            // channel_num: how many channels a recorder has; kept for the next start (DeviceInfo.configure).
            device.channelNumber = l_2.Z(new JSONObject(device.deviceInfo), "channel_num", 1);
            DeviceStore.setInt(context, "g_channelNumberKey" + did, device.channelNumber);
        }
    }

    /** Command 502: the card type gives the network kind (retryCount 0 wired, 1 Wi-Fi, 2 4G). */
    private void onNetcard(String did, String result) {
        DeviceInfo device = findDevice(did);
        java.util.Map<String, Object> card = parse(result);
        if (device != null && device.cameraSettings != null) {
            String type = String.valueOf(card.get("type"));
            device.cameraSettings.netcardType = type;
            device.cameraSettings.netMode = String.valueOf(card.get("mode"));
            device.retryCount = type.matches("[345]G") ? 2 : type.equals("wifi") ? 1 : 0;
            event("RET_GET_NETCARD_INFO", did, new JSONObject(card));
        }
    }

    /** Command 703: the wired and wireless interfaces. */
    private void onNetcfg(String did, String result) {
        DeviceInfo device = findDevice(did);
        ArrayList<NetworkVO> networks = new ArrayList<>();
        try {
            JSONArray cards = new JSONObject(result).optJSONArray("netcard");
            for (int i = 0; cards != null && i < cards.length(); i++) {
                JSONObject c = cards.getJSONObject(i);
                NetworkVO vo = new NetworkVO(c.optString("type"), c.optString("dhcp"), c.optString("ip"), c.optString("netmask"),
                        c.optString("gw"), c.optString("mac"), c.optString("dns1"), c.optString("dns2"));
                networks.add(vo);
                if (device == null || device.cameraSettings == null) {
                    continue;
                }
                if ("wired".equals(vo.getType())) {
                    device.cameraSettings.wiredNetwork = vo;
                } else {
                    device.cameraSettings.wirelessNetwork = vo;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The interfaces also go along as "network" (the bind screen takes the wireless MAC from them).
        broadcast("RET_GET_NETCFG", did, result, networks);
    }

    /** Command 902: the reply text goes out as GET_SET_CONFIG_BY_HTTP, its XML as the event its root names. */
    private void onHttp(String did, String text) {
        Intent intent = new Intent("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        intent.putExtra("deviceId", did);
        intent.putExtra("http", text);
        context.sendBroadcast(intent);
        int start = text.indexOf('<');
        if (start < 0) {
            return;
        }
        try {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Element root = reader.read(new java.io.StringReader(text.substring(start))).getRootElement();
            JSONObject json = new JSONObject();
            json.put("xml", text.substring(start));
            json.put("capacity", xmlToJson(root));
            keep(root.getName(), did, json);
            event(root.getName(), did, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The settings the screens read from their DeviceInfo are kept there before the event goes out. */
    private void keep(final String root, final String did, final JSONObject json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DeviceInfo device = findDevice(did);
                if (device == null || device.alarmSettings == null) {
                    return;
                }
                String xml = json.optString("xml");
                JSONObject capacity = json.optJSONObject("capacity");
                if (root.equals("Motion")) {
                    device.alarmSettings.load(xml, capacity);
                } else if (root.equals("MotionRegionsV2")) {
                    device.alarmSettings.name = xml;
                    device.alarmSettings.regionJson = capacity;
                } else if (root.equals("PeopleDetect") || root.equals("PeopleDetectV1")) {
                    device.recordSettings.load(xml, capacity);
                } else if (root.equals("PolygonConfig")) {
                    device.timerSettings.load(xml, capacity);
                } else if (root.equals("PolygonSchedule")) {
                    device.scheduleSettings.load(xml, capacity);
                } else if (root.equals("PeopleDetectStayTime")) {
                    device.motionSettings.config = capacity;
                } else if (root.equals("WatchCarePreset")) {
                    device.motionSettings.presetData = capacity;
                } else if (root.equals("DeviceSleepInfo")) {
                    device.pushRegistry.load(xml, capacity);
                } else if (root.equals("AudioStream")) {
                    device.eventStore.load(xml, capacity);
                } else if (root.equals("DeviceIntercomMode")) {
                    device.eventStore.thirdOptions = capacity;
                } else if (root.equals("IrCutFilter") || root.equals("IrCutFillter")) {
                    device.alarmModeStore.load(xml, capacity);
                } else if (root.equals("_4GCardInfo")) {
                    device.apiClient = new app.clock.StreamConfig(context);
                    device.apiClient.load(xml, capacity);
                } else if (root.equals("DeviceInfo")) {
                    device.ptzController.load(xml, capacity);
                } else if (root.equals("DeviceCap")) {
                    device.functionList = capacity;
                } else if (root.equals("Channel")) {
                    // /System/AICap: what the (zero-based) channel detects.
                    device.channelConfigs.put(l_2.Z(capacity, "ChannelID", 0), capacity);
                } else if (root.equals("DevConnectList")) {
                    // The front devices of a recorder, each under its (one-based) channel.
                    ((Map) device.alarmMuteStore.channelMap).clear();
                    JSONArray list = l_2.U(capacity, "DevConnect");
                    for (int i = 0; i < list.length(); i++) {
                        ((Map) device.alarmMuteStore.channelMap).put(l_2.Z(list.optJSONObject(i), "Channel", 0), list.optJSONObject(i));
                    }
                } else if (root.equals("DevStatusList")) {
                    // The login status of channel n is entry n - 1 of the channel list.
                    List<Object> status = device.alarmMuteStore.channelList;
                    status.clear();
                    JSONArray list = l_2.U(capacity, "DevStatus");
                    for (int i = 0; i < list.length(); i++) {
                        int ch = l_2.Z(list.optJSONObject(i), "Channel", i + 1);
                        while (status.size() < ch) {
                            status.add(new JSONObject());
                        }
                        status.set(ch - 1, list.optJSONObject(i));
                    }
                } else if (root.equals("P2PList")) {
                    // The alarm-push subscribe key is the SubKey of P2P entry 1.
                    for (P2PV2 p2p : XmlUtils.parseP2p(xml)) {
                        if ("1".equals(p2p.id) && p2p.SubKey != null && p2p.SubKey.length() > 0) {
                            DeviceStore.setString(context, p2p.SubKey, "g_devicePushSubkeyKey" + did);
                            device.pushSubkey = p2p.SubKey;
                            device.hasPushKey = true;
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void retTooManyClient(String did, String result, short seq) {}

    @Override
    public final void retAuth(String did, String result, short seq) {
        onAuth(did, result);
    }

    @Override
    public final void retModifyPwd(String did, String result, short seq) {
        broadcast("RET_MODIFY_PWD", did, result);
    }

    @Override
    public final void retGetFirewareDescList(String did, String result, short seq) {}

    @Override
    public final void startUpgrade(String did, String result, short seq) {}

    @Override
    public final void stopUpgrade(String did, String result, short seq) {}

    @Override
    public final void getUpgradeStatus(String did, String result, short seq) {}

    @Override
    public final void resumeFactory(String did, String result, short seq) {}

    @Override
    public final void retAuthV2(String did, String result, short seq) {
        broadcast("RET_AUTHV2", did, result);
    }

    @Override
    public final void retMsgNotify(String did, String result, short seq) {}

    @Override
    public final void retModifyPwdByToken(String did, String result, short seq) {}

    @Override
    public final void retOpenStream(String did, String result, short seq) {}

    @Override
    public final void retCloseStream(String did, String result, short seq) {}

    @Override
    public final void retAudioStart(String did, String result, short seq) {}

    @Override
    public final void retAudioStop(String did, String result, short seq) {}

    @Override
    public final void startTalk(String did, String result, short seq) {}

    @Override
    public final void speak(String did, String result, short seq) {}

    @Override
    public final void stopTalk(String did, String result, short seq) {}

    @Override
    public final void retStartDownload(String did, String result, short seq) {
        broadcast("START_DOWNLOAD", did, result);
    }

    @Override
    public final void retDownload(String did, String result, short seq) {
        broadcast("DOWNLOAD", did, result);
    }

    @Override
    public final void retStopDownload(String did, String result, short seq) {
        broadcast("STOP_DOWNLOAD", did, result);
    }

    @Override
    public final void retDeviceInfo(String did, String result, short seq) {
        onDeviceInfo(did, result);
    }

    @Override
    public final void retDeviceCap(String did, String result, short seq) {
        // Command 201: the device's capabilities, kept in DeviceInfo.extraInfo when they name the ptz entry supportsPtz reads.
        DeviceInfo device = findDevice(did);
        java.util.Map<String, Object> caps = parse(result);
        if (device != null && caps.get("ptz") instanceof String) {
            device.extraInfo = new java.util.HashMap<>(caps);
        }
    }

    @Override
    public final void retGetDeviceTime(String did, String result, short seq) {}

    @Override
    public final void retSetDeviceTime(String did, String result, short seq) {}

    @Override
    public final void retGetDeviceQuality(String did, String result, short seq) {}

    @Override
    public final void retSetDeviceQuality(String did, String result, short seq) {}

    @Override
    public final void retGetRecordSchedule(String did, String result, short seq) {}

    @Override
    public final void retSetRecordSchedule(String did, String result, short seq) {}

    @Override
    public final void retGetIRcutSetting(String did, String result, short seq) {}

    @Override
    public final void retSetIRcutSetting(String did, String result, short seq) {}

    @Override
    public final void getMirrorMode(String did, String result, short seq) {
        // Command 210: the picture's mirror mode ("center" or "disable"), kept in DeviceInfo.eventMode.
        DeviceInfo device = findDevice(did);
        Object mode = parse(result).get("mode");
        if (device != null && mode != null) {
            device.eventMode = (String) mode;
        }
        event("RET_GET_MIRROR_MODE", did, new JSONObject(parse(result)));
    }

    @Override
    public final void setMirrorMode(String did, String result, short seq) {
        event("RET_SET_MIRROR_MODE", did, new JSONObject(parse(result)));
    }

    @Override
    public final void getEmailSetting(String did, String result, short seq) {}

    @Override
    public final void setEmailSetting(String did, String result, short seq) {}

    @Override
    public final void getMotion(String did, String result, short seq) {}

    @Override
    public final void setMotion(String did, String result, short seq) {}

    @Override
    public final void getDST(String did, String result, short seq) {}

    @Override
    public final void setDST(String did, String result, short seq) {}

    @Override
    public final void getCodecCfg(String did, String result, short seq) {}

    @Override
    public final void setCodecCfg(String did, String result, short seq) {}

    @Override
    public final void getOSD(String did, String result, short seq) {}

    @Override
    public final void setOSD(String did, String result, short seq) {}

    @Override
    public final void retPTZCap(String did, String result, short seq) {}

    @Override
    public final void retPTZNormal(String did, String result, short seq) {}

    @Override
    public final void retPTZPreset(String did, String result, short seq) {}

    @Override
    public final void retPTZTrack(String did, String result, short seq) {}

    @Override
    public final void retPTZCruise(String did, String result, short seq) {}

    @Override
    public final void retGetRecordInfoByMonth(String did, String result, short seq) {
        broadcast("RET_GET_RECORDINFO_BY_MONTH", did, result);
    }

    @Override
    public final void retPlaybackStart(String did, String result, short seq) {
        try {
            event("RET_PLAYBACK_START", did, new JSONObject(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void retPlaybackSpeed(String did, String result, short seq) {}

    @Override
    public final void retPlaybackManageChannel(String did, String result, short seq) {}

    @Override
    public final void retPlaybackSeek(String did, String result, short seq) {}

    @Override
    public final void retPlaybackClose(String did, String result, short seq) {}

    @Override
    public final void retPlaybackPause(String did, String result, short seq) {}

    @Override
    public final void retPlaybackInsert(String did, String result, short seq) {}

    @Override
    public final void retPlaybackRemove(String did, String result, short seq) {}

    @Override
    public final void retPlaybackCtl(String did, String result, short seq) {}

    @Override
    public final void remoteReboot(String did, String result, short seq) {
        broadcast("RET_REMOTE_REBOOT", did, result);
    }

    @Override
    public final void getNetcardInfo(String did, String result, short seq) {
        onNetcard(did, result);
    }

    @Override
    public final void retGetSDcardInfo(String did, String result, short seq) {}

    @Override
    public final void retFormatSDcard(String did, String result, short seq) {}

    @Override
    public final void retGetSDcardFormattingProcess(String did, String result, short seq) {}

    @Override
    public final void getWifiInfo(String did, String result, short seq) {
        broadcast("RET_GET_WIFI_INFO", did, result);
    }

    @Override
    public final void setWifiInfo(String did, String result, short seq) {
        broadcast("RET_SET_WIFI_INFO", did, result);
    }

    @Override
    public final void enterAPMode(String did, String result, short seq) {}

    @Override
    public final void getNetcfg(String did, String result, short seq) {
        onNetcfg(did, result);
    }

    @Override
    public final void setNetcfg(String did, String result, short seq) {}

    @Override
    public final void getAPList(String did, String result, short seq) {
        // The scanned networks ("aplist": ssid, signal) go out as the "apList" extra.
        ArrayList<com.welteren.gcd10000.core.entity.APListVO> list = new ArrayList<>();
        JSONArray aps = null;
        try {
            aps = new JSONObject(result).optJSONArray("aplist");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; aps != null && i < aps.length(); i++) {
            JSONObject ap = aps.optJSONObject(i);
            list.add(new com.welteren.gcd10000.core.entity.APListVO(ap.optString("ssid"), ap.optString("signal", "0")));
        }
        Intent intent = new Intent("com.welteren.gcd10000.RET_GET_AP_LIST");
        intent.putExtra("DID", did);
        intent.putExtra("apList", list);
        context.sendBroadcast(intent);
    }

    @Override
    public final void setWifiInfoV2(String did, String result, short seq) {
        broadcast("RET_SET_WIFI_INFO", did, result);
    }

    @Override
    public final void message(String did, String result, short seq) {}

    @Override
    public final void retEventSub(String did, String result, short seq) {}

    @Override
    public final void retEventUnSub(String did, String result, short seq) {}

    @Override
    public final void retClientStreamList(String did, String result, short seq) {}

    @Override
    public final void getVencPrompt(String did, String result, short seq) {}

    @Override
    public final void setVencPrompt(String did, String result, short seq) {}

    @Override
    public final void setDeviceUpdate(String did, String result, short seq) {}

    @Override
    public final void getLight(String did, String result, short seq) {}

    @Override
    public final void setLight(String did, String result, short seq) {}

    @Override
    public final void getChannelList(String did, String result, short seq) {}

    @Override
    public final void setChannelList(String did, String result, short seq) {}

    @Override
    public final void getDetectedDeviceList(String did, String result, short seq) {}

    @Override
    public final void getChanelStatusList(String did, String result, short seq) {}

    @Override
    public final void retGetRecordinfoByDay(String did, String result, com.welteren.gcd10000.core.DevRetCallback.GetRecordInfoByDayListener listener) {
        // The day's records ("record_list": channel, type, start_time, end_time) go to the asker.
        ArrayList<com.welteren.gcd10000.core.entity.RecordListVO> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray records = json.optJSONArray("record_list");
            for (int i = 0; records != null && i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                list.add(new com.welteren.gcd10000.core.entity.RecordListVO(r.optString("channel"), r.optString("type"),
                        r.optString("start_time"), r.optString("end_time")));
            }
            if (!"ok".equals(json.optString("result"))) {
                listener.onFail(json.optString("result"));
                return;
            }
        } catch (JSONException e) {
            listener.onFail(result);
            return;
        }
        listener.onSuccess(list);
    }

    @Override
    public final void retSnapshot(String did, byte[] data, short seq) {}

    @Override
    public final void getSetConfigByHttp(String did, String result, short seq) {
        onHttp(did, result);
    }

    @Override
    public final void getScreenShotByHttp(String did, byte[] data, int offset, int length, short seq) {}

    @Override
    public final void vRetGetDeviceStatus(String did, int ret) {
        onStatus(did, ret);
    }

    @Override
    public final void vRetGetDeviceServerStatus(String did, int ret) {
        DeviceStateManager.INSTANCE.onServerStatus(ret, did);
    }

    @Override
    public final void vRetGetDeviceServerOffline(String did, int ret) {}

    @Override
    public final void retLocalPlaybackFinish() {}

    @Override
    public final void retRemoteImageDownloadFinish() {
        broadcast("REMOTE_IMAGE_DOWNLOAD_FINISH", null, null);
    }
}
