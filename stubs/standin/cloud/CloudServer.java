// Stand-in for the app's account and device cloud server, kept in memory: not the real service.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welteren.gcd10000.core.utils.DESUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the calls of app.device.DeviceManager2 and the screens that use it, on one port:
 * the lite API under any prefix ending in /api/mgr/lite/v1/ (legacy: plain token in data.token,
 * refresh-token) or /api/v1/lite/ (new: the token goes out only in the "token" response header,
 * DESUtils.encrypt(alias + "TOKEN_KEY_SUFFIX", token), and is renewed the same way), the QR
 * CipherText login, GetCloudUpgradeHost, createTemporaryPassword, the privacy pages and the cloud
 * recording index (/indexes-server/api/v1/..., see CloudRecords, whose object store storeUrl() gives).
 * Replies are {code, msg, data}. It refuses with the code whose text DeviceManager2.errorMessage
 * shows for that case: 201 token missing/unknown/expired or for another account, 2004 device not
 * held by the caller, 2006 wrong old password, 2007 bad e-mail, 2008 code expired, 2011 account
 * already registered, 2014 wrong verification, image or reset code or an unknown QR login,
 * 2021 device held by another account, 2022 no such device or entry, 2102 login with no such
 * account, 2103 code or password reset for an account not registered, 2104 login with a wrong
 * password, 2202 already shared (or, for add-device, already in your list: the app takes it as
 * added), 2203 share or transfer to yourself, 2204 share or transfer to no such account, 2207 no
 * such share, invitation or transfer. Where the app maps no text to the case it answers 400
 * (missing or malformed field, bad phone, password rule or confirmation, attribute missing or
 * already there), which it shows as its generic text with the code; 404/405 unknown path or
 * wrong method.
 */
public final class CloudServer implements HttpHandler {
    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE;
    static final String PWD_RULE = "^(?=.*[0-9])(?=.*[A-Z])[a-zA-Z0-9]{8,16}$";
    private static final Pattern API = Pattern.compile("^.*?/api/(mgr/lite/v1|v1/lite)/(safe/[a-z-]+|[a-z-]+)(?:/([^/]+))?$");
    private static final Pattern CIPHER = Pattern.compile("^.*?/api/(?:v1/user|mgr/loginv1)/([^/]+)/CipherText$");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("^[0-9]{5,15}$");
    private static final Pattern RECORDS = Pattern.compile("^.*?/indexes-server/api/v1/(.+)$");
    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    /** Endpoint name, a space, its method. Every "safe/" one needs a valid token. */
    private static final String ENDPOINTS = "countries GET,get-image-code GET,send-sms POST,send-email POST,"
            + "user-enroll-email POST,user-enroll POST,user-forget-email-password POST,user-forget-phone-password POST,"
            + "user-login POST,refresh-token GET,get-new-version GET,safe/get-device-list GET,safe/get-share-info GET,"
            + "safe/get-share-list GET,safe/user-modify-password POST,safe/delete-user DELETE,safe/add-device POST,"
            + "safe/device-to-host POST,safe/modify-device POST,safe/encrypt-to-host POST,safe/device-reset POST,"
            + "safe/device-delete DELETE,safe/device-encrypt GET,safe/get-host GET,safe/get-device-host-status GET,"
            + "safe/device-self-unbind DELETE,safe/device-share-enter POST,safe/device-share-modify POST,"
            + "safe/device-share-delete DELETE,safe/device-info-cancel DELETE,safe/device-confire-share POST,"
            + "safe/device-confire-transfer POST,safe/device-to-transfer POST,safe/device-attribute-modify POST,"
            + "safe/device-attribute-add POST";

    /** A refusal: the handler answers with its code. */
    static final class Refused extends Exception {
        final int code;
        Refused(int code) { super(null, null, false, false); this.code = code; }
    }

    static final class Account {
        String name, pwd, alias;
    }

    static final class Session {
        String token, account;
        long expires;
        boolean newApi;
    }

    static final class Code {
        final String value;
        final long expires;
        Code(String value, long expires) { this.value = value; this.expires = expires; }
    }

    private HttpServer server;
    private ExecutorService pool;
    private long clockOffset;
    private int nextAlias = 10000001;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> methods = new HashMap<>();
    final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Code> captchas = new HashMap<>();
    private final Map<String, String[]> versions = new HashMap<>();
    private final Map<String, String> vmsLogins = new HashMap<>();
    private final Map<String, Code> tempPasswords = new HashMap<>();
    private final DeviceCloud devices = new DeviceCloud(this);
    private final CloudRecords records = new CloudRecords();

    public CloudServer() {
        for (String e : ENDPOINTS.split(",")) {
            methods.put(e.substring(0, e.indexOf(' ')), e.substring(e.indexOf(' ') + 1));
        }
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public synchronized void start(int port) throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public synchronized int port() { return server.getAddress().getPort(); }

    /** The URL to give the app as its base URL, e.g. http://127.0.0.1:8089 */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        records.stop();
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    /** The base URL of the object store holding the cloud recordings (started on first use). */
    public String storeUrl() throws java.io.IOException { return records.storeUrl(); }

    /** The last verification code mailed or texted to this e-mail address or phone number. */
    public synchronized String lastCode(String target) { return lastCodes.get(target); }

    /** The characters drawn in the last captcha image made for this uuid (the app's machineId). */
    public synchronized String lastCaptcha(String uuid) {
        Code c = captchas.get(String.valueOf(uuid));
        return c == null ? null : c.value;
    }

    /** Publishes the newest version of an app, answered by get-new-version for that appName. */
    public synchronized void publishVersion(String appName, String version, String notesEn) {
        versions.put(appName, new String[] {version, notesEn});
    }

    /** A VMS client shows a QR with this time and cipher text and waits for an app to confirm it. */
    public synchronized void offerVmsLogin(String dateTime, String cipherText) {
        vmsLogins.put(dateTime + "|" + cipherText, "");
    }

    /** The account that confirmed the VMS login, or null while none has. */
    public synchronized String vmsLoginAccount(String dateTime, String cipherText) {
        String a = vmsLogins.get(dateTime + "|" + cipherText);
        return a == null || a.isEmpty() ? null : a;
    }

    /** Registers an account directly, as if it had enrolled. */
    public synchronized void createAccount(String account, String pwd) {
        Account a = new Account();
        a.name = account;
        a.pwd = pwd;
        a.alias = "U" + nextAlias++;
        accounts.put(account, a);
    }

    /** Puts a device in an account's list and binds it to that account, as the add flow does. */
    public synchronized void bindDevice(String account, String did, String alias, String username, String pwd) {
        devices.bind(account, did, alias, username, pwd);
    }

    /** Moves the server's clock forward (code, captcha, token and invitation expiry). */
    public synchronized void advanceClock(long ms) { clockOffset += ms; }

    long now() { return System.currentTimeMillis() + clockOffset; }

    static void need(boolean ok, int code) throws Refused {
        if (!ok) throw new Refused(code);
    }

    static JSONObject reply(int code, Object data) throws Exception {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", code == 200 ? "success" : "refused");
        if (data != null) o.put("data", data);
        return o;
    }

    static String field(JSONObject in, String key) throws Refused {
        String v = in.optString(key, "").trim();
        need(!v.isEmpty() && !in.isNull(key), 400);
        return v;
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            String type = "application/json; charset=utf-8";
            byte[] body;
            int status = 200;
            String page = page(path);
            if (page != null) {
                type = "text/html; charset=utf-8";
                body = page.getBytes(StandardCharsets.UTF_8);
            } else {
                String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject out;
                synchronized (this) {
                    out = route(ex, path, raw);
                }
                status = out.optInt("code") == 404 ? 404 : 200;
                body = out.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            send(ex, status, body);
        } catch (Exception e) {
            fail(ex, e);
        }
    }

    /** Sends the status and body and closes the exchange. */
    static void send(HttpExchange ex, int status, byte[] body) throws java.io.IOException {
        try {
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** An answer that could not be built or sent: a bare 500, and the exchange closed. */
    static void fail(HttpExchange ex, Exception e) {
        e.printStackTrace();
        try {
            ex.sendResponseHeaders(500, -1);
        } catch (Exception ignored) {
        }
        ex.close();
    }

    private JSONObject route(HttpExchange ex, String path, String raw) throws Exception {
        String method = ex.getRequestMethod();
        String query = ex.getRequestURI().getRawQuery();
        try {
            Matcher m = API.matcher(path);
            if (m.matches()) {
                String name = m.group(2), arg = m.group(3);
                need(methods.containsKey(name), 404);
                need(arg == null || name.equals("safe/get-device-list") || name.equals("safe/get-share-info")
                        || name.equals("safe/device-share-modify"), 404);
                need(methods.get(name).equals(method), 405);
                JSONObject in = method.equals("GET") ? params(query, true) : body(raw);
                boolean newApi = m.group(1).equals("v1/lite");
                if (!name.startsWith("safe/")) return open(name, in, newApi, ex);
                Session s = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
                need(s != null && s.expires > now() && accounts.containsKey(s.account), 201);
                JSONObject out = name.equals("safe/user-modify-password") || name.equals("safe/delete-user")
                        ? own(name, in, accounts.get(s.account), s)
                        : devices.call(name, arg, in, s.account);
                if (s.newApi && s.expires - now() < 12 * HOUR && sessions.containsKey(s.token)) {
                    sessions.remove(s.token);
                    sendToken(ex, session(accounts.get(s.account), true));
                }
                return out;
            }
            if ((m = CIPHER.matcher(path)).matches() && method.equals("POST")) {
                JSONObject in = body(raw);
                Session s = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
                need(s != null && s.expires > now(), 201);
                need(s.account.equals(in.optString("account")), 201);
                String key = m.group(1) + "|" + field(in, "cipherText");
                need("".equals(vmsLogins.get(key)), 2014);
                vmsLogins.put(key, s.account);
                return reply(200, null);
            }
            if (path.endsWith("/UtilERP/device/GetCloudUpgradeHost")) {
                return reply(200, new JSONObject().put("host", "127.0.0.1").put("port", port()));
            }
            if ((m = RECORDS.matcher(path)).matches()) {
                need(method.equals("GET"), 405);
                return records.call(m.group(1), params(query, false));
            }
            if (path.endsWith("/server/password/createTemporaryPassword")) {
                return temporaryPassword(params(query, false));
            }
            return reply(404, null);
        } catch (Refused r) {
            return reply(r.code, null);
        }
    }

    /** Endpoints without a token. */
    private JSONObject open(String name, JSONObject in, boolean newApi, HttpExchange ex) throws Exception {
        switch (name) {
            case "countries":
                return reply(200, countries());
            case "get-image-code": {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < 4; i++) text.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
                captchas.put(in.optString("uuid", "null"), new Code(text.toString(), now() + 5 * MINUTE));
                return reply(200, "data:image/png;base64," + Base64.getEncoder().encodeToString(captcha(text.toString())));
            }
            case "send-sms": {
                String phone = field(in, "phone");
                need(PHONE.matcher(phone).matches(), 400);
                Code cap = captchas.get(in.optString("uuid", "null"));
                need(cap != null && cap.expires > now() && cap.value.equalsIgnoreCase(in.optString("imgCode").trim()), 2014);
                captchas.remove(in.optString("uuid", "null"));
                issue(phone, field(in, "sendType"), "SMS to +" + in.optString("areaCode", "") + " " + phone);
                return reply(200, null);
            }
            case "send-email": {
                String email = field(in, "email");
                need(EMAIL.matcher(email).matches(), 2007);
                issue(email, field(in, "type"), "e-mail to " + email);
                return reply(200, null);
            }
            case "user-enroll-email":
            case "user-enroll": {
                boolean mail = name.equals("user-enroll-email");
                String account = field(in, mail ? "account" : "phone");
                need(mail ? EMAIL.matcher(account).matches() : PHONE.matcher(account).matches(), mail ? 2007 : 400);
                need(!accounts.containsKey(account), 2011);
                String pwd = in.optString(mail ? "pwd" : "password");
                checkPassword(pwd, mail ? in.optString("confirmPwd") : pwd);
                checkCode(account, 1, in.optString(mail ? "emailCode" : "code"));
                createAccount(account, pwd);
                return reply(200, null);
            }
            case "user-forget-email-password":
            case "user-forget-phone-password": {
                Account a = accounts.get(field(in, name.contains("email") ? "email" : "phone"));
                need(a != null, 2103);
                checkPassword(in.optString("pwd"), in.optString("confirmPwd"));
                checkCode(a.name, 2, in.optString("code"));
                a.pwd = in.optString("pwd");
                dropSessions(a.name, null);
                return reply(200, null);
            }
            case "user-login": {
                Account a = accounts.get(field(in, "account"));
                need(a != null, 2102);
                need(a.pwd.equals(in.optString("pwd")), 2104);
                Session s = session(a, newApi);
                if (!newApi) return reply(200, new JSONObject().put("token", s.token).put("account", a.name));
                sendToken(ex, s);
                return reply(200, new JSONObject().put("account", a.alias));
            }
            case "refresh-token": {
                Session s = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
                need(s != null && !s.newApi && s.token.equals(in.optString("token"))
                        && s.account.equals(in.optString("account")) && s.expires + 720 * HOUR > now(), 201);
                sessions.remove(s.token);
                return reply(200, new JSONObject().put("token", session(accounts.get(s.account), false).token));
            }
            default: { // get-new-version
                String[] v = versions.get(field(in, "appName"));
                if (v == null) return reply(200, new JSONObject()); // nothing published: no version to offer
                return reply(200, new JSONObject().put("appName", in.optString("appName"))
                        .put("platform", in.optString("platform")).put("appVersion", v[0]).put("en", v[1]));
            }
        }
    }

    /** The account's own calls: password change and deletion. */
    private JSONObject own(String name, JSONObject in, Account a, Session s) throws Exception {
        if (name.equals("safe/user-modify-password")) {
            need(a.pwd.equals(in.optString("pwd")), 2006);
            checkPassword(in.optString("npwd"), in.optString("confirepwd"));
            a.pwd = in.optString("npwd");
            dropSessions(a.name, s.token);
            return reply(200, null);
        }
        checkCode(a.name, 2, in.optString("code"));
        devices.dropAccount(a.name);
        accounts.remove(a.name);
        dropSessions(a.name, null);
        return reply(200, null);
    }

    private void issue(String target, String type, String how) throws Refused {
        need(type.equals("1") || type.equals("2") || type.equals("5"), 400);
        need(type.equals("1") != accounts.containsKey(target), type.equals("1") ? 2011 : 2103);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(type + ":" + target, new Code(code, now() + 10 * MINUTE));
        lastCodes.put(target, code);
        System.out.println("[cloud stand-in] " + how + ": verification code " + code + " (type " + type + ")");
    }

    /** A code is used once; the caller checks everything else first. */
    void checkCode(String target, int type, String value) throws Refused {
        Code c = codes.get(type + ":" + target);
        need(c != null && !value.trim().isEmpty(), 2014);
        need(c.expires > now(), 2008);
        need(c.value.equals(value.trim()), 2014);
        codes.remove(type + ":" + target);
    }

    private static void checkPassword(String pwd, String confirm) throws Refused {
        need(pwd.matches(PWD_RULE), 400);
        need(pwd.equals(confirm), 400);
    }

    private Session session(Account a, boolean newApi) {
        Session s = new Session();
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        s.token = t.toString();
        s.account = a.name;
        s.newApi = newApi;
        s.expires = now() + (newApi ? 24 * HOUR : HOUR);
        sessions.put(s.token, s);
        return s;
    }

    /** The new API's token header: the app decrypts it with its alias and this key suffix. */
    private void sendToken(HttpExchange ex, Session s) {
        ex.getResponseHeaders().set("token", DESUtils.encrypt(accounts.get(s.account).alias + "TOKEN_KEY_SUFFIX", s.token));
    }

    private void dropSessions(String account, String keep) {
        sessions.values().removeIf(s -> s.account.equals(account) && !s.token.equals(keep));
    }

    private JSONObject temporaryPassword(JSONObject in) throws Exception {
        String secret = in.optString("secret", "");
        if (secret.isEmpty()) return new JSONObject().put("code", 2004).put("error", "secret missing");
        Code c = tempPasswords.get(secret);
        if (c == null || c.expires <= now()) {
            c = new Code(String.format("%08d", random.nextInt(100_000_000)), now() + HOUR);
            tempPasswords.put(secret, c);
            System.out.println("[cloud stand-in] temporary NVR password " + c.value + " for secret " + secret);
        }
        return new JSONObject().put("code", 200).put("msg", c.value);
    }

    /** GET query as the app builds it: k=v pairs, a trailing '&', values not encoded by the app. */
    private static JSONObject params(String query, boolean plusIsPlus) throws Exception {
        JSONObject o = new JSONObject();
        if (query == null) return o;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq < 0) continue;
            String v = pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(plusIsPlus ? v.replace("+", "%2B") : v, "UTF-8");
            } catch (IllegalArgumentException e) {
                throw new Refused(400);
            }
            o.put(pair.substring(0, eq), v);
        }
        return o;
    }

    private static JSONObject body(String raw) throws Refused {
        try {
            return new JSONObject(raw);
        } catch (Exception e) {
            throw new Refused(400);
        }
    }

    /** Grouped by first letter; area 2 and 3 are the regions with their own servers. */
    private static JSONObject countries() throws Exception {
        Object[][] rows = {
                {1, 86, "CN", "China", 45, "^86\\d{11}$", true},
                {2, 49, "DE", "Germany", 81, "^49\\d{6,13}$", false},
                {1, 98, "IR", "جمهوری اسلامی ایران", 113, "^98\\d{6,11}$", true},
                {1, 65, "SG", "Singapore", 192, "^65\\d{8}$", false},
                {1, 90, "TR", "Turkey", 215, "^90\\d{10}$", true},
                {3, 1, "US", "United States", 226, "^1\\d{10}$", false}};
        JSONObject data = new JSONObject();
        for (Object[] r : rows) {
            String group = ((String) r[2]).equals("IR") ? "I" : ((String) r[3]).substring(0, 1);
            JSONObject c = new JSONObject().put("area", r[0]).put("areaCode", r[1]).put("countryCode", r[2])
                    .put("countryName", r[3]).put("id", r[4]).put("phoneRegular", r[5]).put("sms", r[6]);
            if (!data.has(group)) data.put(group, new JSONArray());
            data.getJSONArray(group).put(c);
        }
        return data;
    }

    /** A 100x40 PNG of the text, each character turned a little, over noise lines. */
    private byte[] captcha(String text) throws Exception {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 40);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(160) + 80, random.nextInt(160) + 80, random.nextInt(160) + 80));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < text.length(); i++) {
            Graphics2D c = (Graphics2D) g.create();
            c.translate(10 + i * 22, 30);
            c.rotate((random.nextInt(41) - 20) * Math.PI / 180);
            c.setColor(new Color(random.nextInt(110), random.nextInt(110), random.nextInt(110)));
            c.drawString(String.valueOf(text.charAt(i)), 0, 0);
            c.dispose();
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String page(String path) {
        String[][] pages = {
                {"/privacy/app_service_en.html", "Terms of Service",
                        "By using the app and its cloud account you agree to use the service lawfully and to keep your password safe. The service may change or end these terms with notice in the app."},
                {"/privacy/app_privacy_en.html", "Privacy Policy",
                        "The cloud keeps your account name, password and the devices you bind or share, only to run the service. Nothing is sold or given to third parties."},
                {"/privacy/app_delete_en.html", "Account Deletion",
                        "You can delete your account in the app under account info. A verification code confirms it; your account, bindings and shares are then removed."}};
        for (String[] p : pages) {
            if (path.endsWith(p[0])) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p[1] + "</title></head><body><h1>"
                        + p[1] + "</h1><p>" + p[2] + "</p></body></html>";
            }
        }
        return null;
    }

    /** Starts on the port given as the first argument (default 0) and prints the base URL. */
    public static void main(String[] args) throws Exception {
        CloudServer s = new CloudServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }
}
