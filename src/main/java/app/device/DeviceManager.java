package app.device;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvedor.Gran_PushManager;
import com.velleno.pushcore.aipn.PushMsgModel;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.util.DeviceStore;

/**
 * The app's device manager: it starts the cloud registry (DeviceManager2), keeps the P2P
 * connections of the devices in the active map (cloud devices when logged in, local devices
 * otherwise) and hands device events to the screen that listens.
 */
public final class DeviceManager {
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
                // 1003: the push service accepted a (un)subscription, 1004: it refused it.
                if (msg.obj instanceof PushMsgModel && listener != null) {
                    PushMsgModel model = (PushMsgModel) msg.obj;
                    String type = ("Subscribe".equals(model.getAction()) ? "SubscribResult" : "UnSubscribResult")
                            + (msg.what == 1003 ? "OK" : "Fail");
                    listener.onEvent(type, model.getDid(), new JSONObject());
                }
            }
        };
        DeviceStateManager stateManager = DeviceStateManager.INSTANCE;
        stateManager.context = context;
        stateManager.handler = handler;
        stateManager.ticker = stateManager.new StateTicker();
        handler.postDelayed(stateManager.ticker, 1000L);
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
        DevicesManage.connectDevice(devId, false);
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
     * Asks each device (all of the active map when device is null) for its P2P information, and
     * subscribes the alarm push of those whose push is enabled.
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
            if (DeviceStore.isPushEnabled(context, device.deviceId)) {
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
        DevicesManage.getInstance().cmd902(devId, method + " " + path, body == null ? "" : body);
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
}
