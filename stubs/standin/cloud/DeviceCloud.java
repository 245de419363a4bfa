// Stand-in for the app's cloud server, its device part (bindings, shares, transfers), kept in memory: not the real service.
package standin.cloud;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static standin.cloud.CloudServer.field;
import static standin.cloud.CloudServer.need;
import static standin.cloud.CloudServer.reply;

/**
 * One account at most holds a device (it added it; "bound" once bound to the host, which sets
 * attr1). Others see it through shares the holder offers and they accept, or take it over by a
 * transfer. Host status: 3 free, 4 held by the caller, 1 bound by another account, 2 added by
 * another account without binding. Invitations and transfers lapse after 72 hours.
 */
final class DeviceCloud {
    static final class Dev {
        String did, holder, alias, username, pwd, nickname, encrypt, sCode;
        int id;
        JSONObject attrs = new JSONObject();
    }

    static final class Share {
        final int id;
        final String did, visitor;
        String owner, attr2, alias, username, pwd;
        final long created, expires;
        boolean accepted;

        Share(int id, String did, String owner, String visitor, String attr2, long now) {
            this.id = id;
            this.did = did;
            this.owner = owner;
            this.visitor = visitor;
            this.attr2 = attr2;
            created = now;
            expires = now + 72 * CloudServer.HOUR;
        }
    }

    static final class Transfer {
        final int id;
        final String did, from, to;
        final boolean deleteVisitor;
        final long created, expires;

        Transfer(int id, String did, String from, String to, boolean deleteVisitor, long now) {
            this.id = id;
            this.did = did;
            this.from = from;
            this.to = to;
            this.deleteVisitor = deleteVisitor;
            created = now;
            expires = now + 72 * CloudServer.HOUR;
        }
    }

    private final CloudServer cloud;
    private final Map<String, Dev> devs = new HashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1001;

    DeviceCloud(CloudServer cloud) { this.cloud = cloud; }

    JSONObject call(String name, String arg, JSONObject in, String me) throws Exception {
        long now = cloud.now();
        shares.removeIf(s -> !s.accepted && s.expires <= now);
        transfers.removeIf(t -> t.expires <= now);
        JSONArray list = new JSONArray();
        switch (name) {
            case "safe/get-device-list":
                for (Dev d : devs.values()) if (me.equals(d.holder)) list.put(entry(d, null));
                for (Share s : shares) if (s.accepted && s.visitor.equals(me)) list.put(entry(devs.get(s.did), s));
                return reply(200, new JSONObject().put("entries", list));
            case "safe/get-share-info":
                for (Share s : shares) if (!s.accepted && s.visitor.equals(me)) list.put(info(s.id, 1, s.did, s.owner, s.created, s.expires));
                for (Transfer t : transfers) if (t.to.equals(me)) list.put(info(t.id, 2, t.did, t.from, t.created, t.expires));
                return reply(200, new JSONObject().put("entries", list));
            case "safe/get-share-list": {
                Dev d = held(in, me);
                for (Share s : shares) {
                    if (s.did.equals(d.did)) list.put(new JSONObject().put("id", s.id).put("account", s.visitor)
                            .put("attr2", s.attr2).put("create_time", s.created).put("accepted", s.accepted));
                }
                return reply(200, new JSONObject().put("entries", list));
            }
            case "safe/add-device": {
                Dev d = devs.get(did(in));
                if (d != null && d.holder != null) throw new CloudServer.Refused(me.equals(d.holder) ? 2202 : 2021);
                take(did(in), me, field(in, "alias"), in.optString("username", "admin"), in.optString("pwd"));
                return reply(200, null);
            }
            case "safe/device-to-host": {
                Dev d = held(in, me);
                d.nickname = d.alias;
                return reply(200, null);
            }
            case "safe/encrypt-to-host": {
                Dev d = devs.get(did(in));
                need(d == null || d.holder == null || me.equals(d.holder), 2021);
                String encrypt = field(in, "encrypt");
                d = take(did(in), me, field(in, "alias"), in.optString("username", "admin"), in.optString("pwd"));
                d.nickname = d.alias;
                d.encrypt = encrypt;
                d.sCode = secret(4);
                return reply(200, new JSONObject().put("sCode", d.sCode));
            }
            case "safe/device-reset": {
                Dev d = devs.get(did(in));
                if (d != null && d.holder != null && !me.equals(d.holder)) {
                    need(in.optString("sCode").equals(d.sCode), 2014);
                    release(d);
                }
                d = take(did(in), me, field(in, "alias"), in.optString("username", "admin"), in.optString("pwd"));
                d.nickname = d.alias;
                d.encrypt = secret(16);
                d.sCode = secret(4);
                return reply(200, new JSONObject().put("sCode", d.sCode).put("encrypt", d.encrypt));
            }
            case "safe/device-encrypt": {
                Dev d = devs.get(did(in));
                need(d == null || d.holder == null || me.equals(d.holder), 2021);
                JSONObject data = new JSONObject().put("newEncrypt", secret(16));
                if (d != null && d.encrypt != null) data.put("oldEncrypt", d.encrypt);
                return reply(200, data);
            }
            case "safe/get-host": {
                Dev d = devs.get(did(in));
                need(d != null && d.holder != null, 2022);
                return reply(200, new JSONObject().put("account", d.holder).put("did", d.did));
            }
            case "safe/get-device-host-status": {
                Dev d = devs.get(did(in));
                int status = d == null || d.holder == null ? 3 : me.equals(d.holder) ? 4 : d.nickname != null ? 1 : 2;
                return reply(200, new JSONObject().put("status", status));
            }
            case "safe/device-delete": {
                int id = ids(in).get(0);
                for (Dev d : devs.values()) {
                    if (me.equals(d.holder) && d.id == id) {
                        release(d);
                        return reply(200, null);
                    }
                }
                need(shares.removeIf(s -> s.accepted && s.visitor.equals(me) && s.id == id), 2022);
                return reply(200, null);
            }
            case "safe/device-self-unbind": {
                Dev d = devs.get(did(in));
                need(d != null && d.holder != null, 2022);
                cloud.checkCode(d.holder, 5, in.optString("code"));
                release(d);
                return reply(200, null);
            }
            case "safe/modify-device": {
                Dev d = devs.get(did(in));
                Share s = null;
                for (Share x : shares) if (x.accepted && x.visitor.equals(me) && x.did.equals(did(in))) s = x;
                need(s != null || d != null && me.equals(d.holder), 2022);
                need(!in.has("alias") || !in.optString("alias").trim().isEmpty(), 400);
                if (s != null) {
                    s.alias = in.optString("alias", s.alias);
                    s.username = in.optString("username", s.username);
                    s.pwd = in.optString("pwd", s.pwd);
                } else {
                    d.alias = in.optString("alias", d.alias);
                    d.username = in.optString("username", d.username);
                    d.pwd = in.optString("pwd", d.pwd);
                }
                return reply(200, null);
            }
            case "safe/device-share-enter": {
                Dev d = held(in, me);
                String visitor = other(in, me);
                String perms = perms(in, "share");
                for (Share s : shares) need(!(s.did.equals(d.did) && s.visitor.equals(visitor)), 2202);
                shares.add(new Share(nextId++, d.did, me, visitor, perms, now));
                return reply(200, null);
            }
            case "safe/device-share-modify": {
                Dev d = held(in, me);
                String perms = perms(in, "attr2");
                for (Share s : shares) {
                    if (String.valueOf(s.id).equals(arg) && s.did.equals(d.did) && s.visitor.equals(in.optString("visitor"))) {
                        s.attr2 = perms;
                        return reply(200, null);
                    }
                }
                return reply(2207, null);
            }
            case "safe/device-share-delete": {
                Dev d = held(in, me);
                need(shares.removeIf(s -> s.did.equals(d.did) && s.visitor.equals(in.optString("visitor"))), 2207);
                return reply(200, null);
            }
            case "safe/device-info-cancel":
            case "safe/device-confire-share": {
                boolean accept = name.endsWith("share");
                List<Integer> ids = ids(in);
                for (int id : ids) {
                    boolean found = false;
                    for (Share s : shares) found |= s.id == id && !s.accepted && s.visitor.equals(me) && s.owner.equals(devs.get(s.did).holder);
                    for (Transfer t : transfers) found |= !accept && t.id == id && t.to.equals(me);
                    need(found, 2207);
                }
                for (Share s : shares) {
                    if (accept && ids.contains(s.id)) {
                        Dev d = devs.get(s.did);
                        s.accepted = true;
                        s.alias = d.alias;
                        s.username = d.username;
                        s.pwd = d.pwd;
                    }
                }
                if (!accept) {
                    shares.removeIf(s -> ids.contains(s.id));
                    transfers.removeIf(t -> ids.contains(t.id));
                }
                return reply(200, null);
            }
            case "safe/device-to-transfer": {
                Dev d = held(in, me);
                String visitor = other(in, me);
                transfers.removeIf(t -> t.did.equals(d.did));
                transfers.add(new Transfer(nextId++, d.did, me, visitor, in.optBoolean("deleteVisitor"), now));
                return reply(200, null);
            }
            case "safe/device-confire-transfer": {
                String did = did(in);
                Transfer t = null;
                for (Transfer x : transfers) if (x.did.equals(did) && x.to.equals(me)) t = x;
                need(t != null, 2207);
                boolean all = t.deleteVisitor;
                shares.removeIf(s -> s.did.equals(did) && (all || s.visitor.equals(me)));
                for (Share s : shares) if (s.did.equals(did)) s.owner = me;
                transfers.remove(t);
                devs.get(did).holder = me;
                return reply(200, null);
            }
            default: { // safe/device-attribute-modify, safe/device-attribute-add
                Dev d = held(in, me);
                String attr = field(in, "attr");
                need(attr.matches("[A-Za-z0-9_]{1,32}") && in.has("value"), 400);
                need(name.endsWith("modify") == d.attrs.has(attr), 400);
                d.attrs.put(attr, in.get("value"));
                return reply(200, null);
            }
        }
    }

    /** Seeds a device held and bound by an account. */
    void bind(String account, String did, String alias, String username, String pwd) {
        Dev d = take(did, account, alias, username, pwd);
        d.nickname = alias;
        d.encrypt = secret(16);
        d.sCode = secret(4);
    }

    /** A deleted account gives up what it holds, its shares and its pending transfers. */
    void dropAccount(String account) {
        for (Dev d : devs.values()) if (account.equals(d.holder)) release(d);
        shares.removeIf(s -> s.visitor.equals(account));
        transfers.removeIf(t -> t.to.equals(account));
    }

    private Dev take(String did, String holder, String alias, String username, String pwd) {
        Dev d = devs.computeIfAbsent(did, k -> new Dev());
        if (!holder.equals(d.holder)) d.id = nextId++;
        d.did = did;
        d.holder = holder;
        d.alias = alias;
        d.username = username;
        d.pwd = pwd;
        return d;
    }

    /** The device becomes free; the cloud still knows its encrypt and reset code. */
    private void release(Dev d) {
        d.holder = null;
        d.nickname = null;
        d.attrs = new JSONObject();
        shares.removeIf(s -> s.did.equals(d.did));
        transfers.removeIf(t -> t.did.equals(d.did));
    }

    private JSONObject entry(Dev d, Share s) throws Exception {
        int visitors = 0;
        for (Share x : shares) if (x.did.equals(d.did) && x.accepted) visitors++;
        return new JSONObject().put("id", s == null ? d.id : s.id).put("did", d.did)
                .put("alias", s == null ? d.alias : s.alias).put("username", s == null ? d.username : s.username)
                .put("pwd", s == null ? d.pwd : s.pwd).put("encrypt", orNull(d.encrypt)).put("attr1", orNull(d.nickname))
                .put("attr5", d.attrs.length() == 0 ? JSONObject.NULL : new JSONObject(d.attrs.toString()))
                .put("host", s == null ? JSONObject.NULL : s.owner).put("shareNumber", s == null ? (Object) visitors : JSONObject.NULL)
                .put("attr2", s == null ? JSONObject.NULL : s.attr2);
    }

    private JSONObject info(int id, int type, String did, String from, long created, long expires) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("did", did).put("host", from)
                .put("alias", devs.get(did).alias).put("create_time", created).put("expire_time", expires);
    }

    private Dev held(JSONObject in, String me) throws Exception {
        Dev d = devs.get(did(in));
        need(d != null && d.holder != null, 2022);
        need(me.equals(d.holder), 2004);
        return d;
    }

    private String other(JSONObject in, String me) throws Exception {
        String visitor = field(in, "visitor");
        need(cloud.accounts.containsKey(visitor), 2204);
        need(!visitor.equals(me), 2203);
        return visitor;
    }

    private static String did(JSONObject in) throws Exception {
        String did = field(in, "did");
        need(did.matches("[A-Za-z0-9-]{4,40}"), 400);
        return did;
    }

    private static String perms(JSONObject in, String key) throws Exception {
        String p = field(in, key);
        need(p.matches("[1-7](,[1-7])*"), 400);
        return p;
    }

    private static List<Integer> ids(JSONObject in) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (String id : field(in, "id").split(",")) {
            need(id.trim().matches("[0-9]{1,9}"), 400);
            ids.add(Integer.parseInt(id.trim()));
        }
        return ids;
    }

    private String secret(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02X", random.nextInt(256)));
        return b.toString();
    }

    private static Object orNull(String s) { return s == null ? JSONObject.NULL : s; }
}
