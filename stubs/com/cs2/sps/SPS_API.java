// Stand-in for the SPS (subscribe/push server) client SDK (com.cs2.sps.SPS_API): not the real SDK. It talks to the in-memory standin.push.PushService.
package com.cs2.sps;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.push.PushService;

/**
 * Upload sends a command JSON ({"ACT":..., "Token", "AG", "APPName", "SubKey", "DevName" or
 * "MasterDevName", "Lang"}) for a device's channel and writes the server's reply, zero-terminated,
 * into resp; it returns the reply's length, or -1 for a bad parameter and -2 when resp is too
 * small. Replies are JSON with "RET" (1 = done; -113 = the token has no subscriptions; -1 with
 * "Desc" otherwise), except GetServerInfo, which answers "3CSInfo=...&SPS=...".
 */
public class SPS_API {
    public static int CS2_SPS_Initialize() {
        return 0;
    }

    public static int CS2_SPS_DeInitialize() {
        return 0;
    }

    public static int CS2_SPS_Upload(String spsInfo, String auth, String did, String extraNo, int ch, String cmd,
                                     Object unused1, Object unused2, int unused3, byte[] resp, int respSize) {
        if (did == null || cmd == null || resp == null) {
            return -1;
        }
        String reply;
        try {
            reply = handle(did, ch, new JSONObject(cmd));
        } catch (JSONException e) {
            return -1;
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        if (b.length >= Math.min(respSize, resp.length)) {
            return -2;
        }
        System.arraycopy(b, 0, resp, 0, b.length);
        resp[b.length] = 0;
        return b.length;
    }

    private static String handle(String did, int ch, JSONObject cmd) throws JSONException {
        String act = cmd.optString("ACT");
        String token = cmd.optString("Token");
        if ("GetServerInfo".equals(act)) {
            return "3CSInfo=3CS," + PushService.host + "&SPS=01,IP" + PushService.host + "Port0";
        }
        JSONObject r = new JSONObject();
        if (token.isEmpty()) {
            return r.put("RET", -1).put("Desc", "no token").toString();
        }
        switch (act) {
            case "Subscribe":
                PushService.subscribe(did, ch, token, cmd.optString("AG"), cmd.optString("APPName"), cmd.optString("Lang"),
                        cmd.has("MasterDevName") ? cmd.optString("MasterDevName") : cmd.optString("DevName"),
                        cmd.optString("SubKey"));
                break;
            case "UnSubscribe":
                PushService.unsubscribe(did, ch, token);
                break;
            case "UnSubscribeAll":
                PushService.unsubscribeAll(token);
                break;
            case "ChkSubscribe":
                List<String> subs = PushService.subscriptions(token);
                if (subs.isEmpty()) {
                    return r.put("RET", -113).put("Desc", "no subscription").toString();
                }
                r.put("Subs", new JSONArray(subs));
                break;
            case "EnablePush":
            case "DisablePush":
                PushService.setPush(token, "EnablePush".equals(act));
                break;
            case "CheckPush":
                r.put("PushStatus", PushService.isPushOn(token) ? 1 : 0);
                break;
            case "SetSubscribeKey":
                PushService.setSubKey(did, cmd.optString("SubKey"));
                break;
            case "ResetBadge":
                break;
            default:
                return r.put("RET", -1).put("Desc", "unknown ACT " + act).toString();
        }
        return r.put("RET", 1).toString();
    }

    /** Copies the named file of an alarm into buf and its length into size[0]; 0 = done, -1 = no such file, -2 = buf too small. */
    public static int CS2_SPS_Download(String dlInfo, String key, String fileName, byte[] buf, int[] size, char mode) {
        byte[] file = fileName == null ? null : PushService.file(fileName);
        if (file == null) {
            return -1;
        }
        if (buf == null || size == null || file.length > Math.min(size[0], buf.length)) {
            return -2;
        }
        System.arraycopy(file, 0, buf, 0, file.length);
        size[0] = file.length;
        return 0;
    }
}
