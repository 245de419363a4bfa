// Stand-in camera behind the P2P SDK stand-in (com.p2p.pppp_api.PPCS_APIs): not a real device.
package standin.camera;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cameras listed in cameras.txt beside this file (or the file the system property
 * "ipc.camera.data" names), found by their DID. Channel 0 carries commands: a 16-byte
 * little-endian header (0xFF0001A3, cmd u16, seq u16, 0, payload length) and a JSON payload; each
 * reply has the same header with the seq echoed. 11 and 20 check auth = md5(DID:user:password),
 * 12 changes the password, a get command answers its stored JSON and the set command after it
 * (cmd+1) stores into it; a successful 11 or 20 also answers what the data holds for 20 (e.g. DeviceShared,
 * AutoBind); 701 sets up the Wi-Fi (WifiSetup). 902 tunnels "GET /path" (the stored XML) and "PUT /path\r\n\r\nbody" (stores
 * the body, answers a ResponseStatus; a PUT of /Record/Format/Call frees the whole /Disk, one of
 * /Network/Interfaces/1|2/IPAddress changes the wired|wireless card 703 reports; the cloud upgrade
 * downloads the firmware /System/CloudUpgradeFirmwareList names at once and installs its version;
 * /System/DeviceSleepControl sets the SleepStatus of /System/DeviceSleepInfo; /System/QRScanAuth checks a login by the QR code showLoginQr shows).
 * From 100 to 101 channel 1 carries the video frames of the channel named (32-byte header, H.264
 * SPS + slice), with G.711 A-law sound of the channel 102 names until 103; 301 turns the camera
 * (ptzMove) until its stop, as do the cruise, watch and preset-goto PUTs of /PTZ/<ch>/...;
 * channel 3 takes talk audio; after 107 channel 4 carries the stored text of file_path and an end header. SdCard
 * answers for the recordings on the card (400 to 410, 107 to 109 of its files, the file list). lan()
 * answers the LAN search packet over UDP. A recorder (a device whose data lists its front devices,
 * /System/FrontConnectDevicetList) keeps each channel's settings handed on with "?channelID=n" apart.
 */
public final class StandInCamera {
    private static final Map<String, StandInCamera> cameras = new LinkedHashMap<>();
    private static final String DATA = "stubs/standin/camera/cameras.txt";

    public final String did, user, mac;
    volatile String password;
    volatile boolean online = true;
    final Map<Integer, JSONObject> state = new HashMap<>();
    final Map<String, String> paths = new HashMap<>();
    public volatile long talkBytes;
    /** The way the camera is turning ("left", "up" ... at "speed"), from a 301 start to its stop; null when still. */
    public volatile String ptzMove;
    /** The time in the login QR code shown now (showLoginQr), until a login with it; the user it let in last. */
    private volatile String qrTime;
    public volatile String qrLoginUser;
    private final java.util.List<Session> sessions = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StandInCamera(String did, String user, String password, String mac) {
        this.did = did;
        this.user = user;
        this.password = password;
        this.mac = mac;
    }

    /** The camera with this DID, the data file read on first use; null when none has it. */
    public static synchronized StandInCamera find(String did) {
        if (cameras.isEmpty()) {
            load(System.getProperty("ipc.camera.data", DATA));
        }
        return did == null ? null : cameras.get(did.trim().toUpperCase());
    }

    /**
     * Forgets every change: the data file is read again, and a camera the app already has a
     * session with takes the data back in place, so that session sees it too.
     */
    public static synchronized void reset() {
        Map<String, StandInCamera> old = new HashMap<>(cameras);
        cameras.clear();
        if (old.isEmpty()) {
            return;
        }
        find("");
        for (StandInCamera cam : cameras.values()) {
            StandInCamera was = old.get(cam.did);
            if (was != null) {
                was.state.clear();
                was.state.putAll(cam.state);
                was.paths.clear();
                was.paths.putAll(cam.paths);
                was.password = cam.password;
                was.online = true;
                cameras.put(cam.did, was);
            }
        }
    }

    /** A camera line may name a data file beside cameras.txt whose lines replace the shared ones for that device (e.g. a recorder). */
    private static void load(String file) {
        try {
            java.util.List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
            for (String line : lines) {
                String[] c = line.trim().split("\\s+");
                if (c[0].equals("camera")) {
                    StandInCamera cam = new StandInCamera(c[1].toUpperCase(), c[2], c[3], c[4]);
                    cameras.put(cam.did, cam);
                    cam.data(lines);
                    if (c.length > 5) {
                        cam.data(Files.readAllLines(Paths.get(DATA).resolveSibling(c[5]), StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("camera data " + file, e);
        }
    }

    /** Takes the cmd and path lines of a data file. */
    private void data(java.util.List<String> lines) throws Exception {
        for (String line : lines) {
            String[] f = line.trim().split(" ", 3);
            if (f[0].equals("cmd")) {
                state.put(Integer.valueOf(f[1]), new JSONObject(f[2]));
            } else if (f[0].equals("path")) {
                paths.put(f[1], f[2]);
            }
        }
    }

    /** false: the camera stops answering; its sessions end and new connects find it offline. */
    public void setOnline(boolean online) {
        this.online = online;
        if (!online) {
            for (Session s : sessions) {
                s.close();
            }
            sessions.clear();
        }
    }

    public boolean isOnline() {
        return online;
    }

    public String password() {
        return password;
    }

    /** Whether the camera is sending sound with its video (between 102 and 103). */
    public boolean sounding() {
        for (Session s : sessions) {
            if (!s.videos.isEmpty() && s.audio >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Shows a QR code to log in from the phone, {"devid", "datetime"}: it stands until a login with it (PUT /System/QRScanAuth). */
    public String showLoginQr() {
        qrTime = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.ENGLISH).format(new java.util.Date());
        qrLoginUser = null;
        return "{\"devid\":\"" + did + "\",\"datetime\":\"" + qrTime + "\"}";
    }

    /** The answer to a get command from now on (its JSON), as if the camera had it from the start. */
    public void set(int cmd, String json) throws org.json.JSONException {
        state.put(cmd, new JSONObject(json));
    }

    /** What the get command answers now (its JSON text); null when the camera has no such command. */
    public String get(int cmd) {
        JSONObject json = state.get(cmd);
        return json == null ? null : json.toString();
    }

    /** The XML a 902 GET of this path answers from now on; null when the camera has none. */
    public String path(String path) {
        return paths.get(path);
    }

    public void setPath(String path, String xml) {
        paths.put(path, xml);
    }

    /** Whether the camera is sending live video (between 100 and 101) to the app. */
    public boolean streaming() {
        for (Session s : sessions) {
            if (!s.videos.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public Session open() {
        Session s = new Session();
        sessions.add(s);
        return s;
    }

    /**
     * Raises an alarm (e.g. main type 1, event type 0 for motion, as EventRecord names the types) on a channel and hands it to the
     * push service with its time; a snapshot, if given, goes with it as "<DID>_<time>". Returns how
     * many subscribers it reached.
     */
    public int alarm(int mainType, int eventType, int ch, String text, byte[] snapshot) {
        String tm = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.ENGLISH).format(new java.util.Date());
        return standin.push.PushService.alarm(did, ch, text, "DID=" + did + "#MT=" + mainType + "#TM=" + tm + "#ET="
                + eventType + "#CH=" + ch, snapshot == null ? null : did + "_" + tm, snapshot);
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** One P2P session with the app: what the app writes goes in, what the camera sends waits per channel. */
    public final class Session {
        private final Map<Integer, ByteArrayOutputStream> out = new HashMap<>();
        private final ByteArrayOutputStream cmdIn = new ByteArrayOutputStream();
        private volatile boolean closed;
        /** The video sender of each channel between its 100 and 101. */
        private final Map<Integer, Thread> videos = new java.util.concurrent.ConcurrentHashMap<>();
        /** The channel whose sound goes with its video (102 to 103), -1 for none. */
        private volatile int audio = -1;

        public StandInCamera camera() {
            return StandInCamera.this;
        }

        public boolean alive() {
            return !closed && online;
        }

        public synchronized void close() {
            closed = true;
            sessions.remove(this);
            notifyAll();
        }

        /** Bytes the app sends on a channel; commands are answered at once. */
        public int write(int channel, byte[] buf, int len) {
            if (!alive()) {
                return -1;
            }
            if (channel == 3) {
                talkBytes += len;
            } else if (channel == 0) {
                byte[] in;
                synchronized (cmdIn) {
                    cmdIn.write(buf, 0, len);
                    in = cmdIn.toByteArray();
                    cmdIn.reset();
                    int pos = 0;
                    while (in.length - pos >= 16) {
                        ByteBuffer h = ByteBuffer.wrap(in, pos, 16).order(ByteOrder.LITTLE_ENDIAN);
                        int n = h.getInt(pos + 12);
                        if (in.length - pos - 16 < n) {
                            break;
                        }
                        if (h.getInt(pos) == 0xFF0001A3) {
                            command(h.getShort(pos + 4) & 0xFFFF, h.getShort(pos + 6), new String(in, pos + 16, n, StandardCharsets.UTF_8));
                        }
                        pos += 16 + n;
                    }
                    cmdIn.write(in, pos, in.length - pos);
                }
            }
            return len;
        }

        /** Takes up to size[0] bytes of a channel: 0 when all came, -3 (time out) with what came. */
        public synchronized int read(int channel, byte[] buf, int[] size, int timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            ByteArrayOutputStream q = queue(channel);
            while (q.size() < size[0] && alive() && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            if (!alive()) {
                size[0] = 0;
                return -1;
            }
            byte[] all = q.toByteArray();
            int n = Math.min(size[0], all.length);
            System.arraycopy(all, 0, buf, 0, n);
            q.reset();
            q.write(all, n, all.length - n);
            boolean full = n == size[0];
            size[0] = n;
            return full ? 0 : -3;
        }

        private ByteArrayOutputStream queue(int channel) {
            ByteArrayOutputStream q = out.get(channel);
            if (q == null) {
                out.put(channel, q = new ByteArrayOutputStream());
            }
            return q;
        }

        synchronized void send(int channel, byte[] head, byte[] body) {
            queue(channel).write(head, 0, head.length);
            queue(channel).write(body, 0, body.length);
            notifyAll();
        }

        void reply(int cmd, short seq, byte[] body) {
            ByteBuffer h = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            h.putInt(0xFF0001A3).putShort((short) cmd).putShort(seq).putInt(0).putInt(body.length);
            send(0, h.array(), body);
        }

        private void command(int cmd, short seq, String text) {
            try {
                if (cmd == 902) {
                    String files = SdCard.of(this).files(text);
                    reply(cmd, seq, (files != null ? files : http(text)).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONObject req = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                JSONObject res = new JSONObject().put("result", "ok");
                if (cmd == 11 || cmd == 20) {
                    boolean ok = user.equals(req.optString("username"))
                            && req.optString("auth").equalsIgnoreCase(md5(did.toUpperCase() + ":" + user + ":" + password));
                    res.put("result", ok ? "ok" : "fail");
                    for (Iterator<String> k = ok && state.containsKey(20) ? state.get(20).keys() : null; k != null && k.hasNext(); ) {
                        String key = k.next();
                        res.put(key, state.get(20).get(key));
                    }
                } else if (cmd == 701) {
                    res = WifiSetup.of(StandInCamera.this).setWifi(req);
                } else if (cmd == 12) {
                    Base64.Decoder b64 = Base64.getMimeDecoder();
                    String auth = new String(b64.decode(req.optString("auth")), StandardCharsets.UTF_8);
                    String pwd = new String(b64.decode(req.optString("new_password")), StandardCharsets.UTF_8);
                    boolean ok = auth.equalsIgnoreCase(did + ":" + user + ":" + password) && !pwd.isEmpty()
                            && req.optString("new_password").equals(req.optString("confirm_password"));
                    if (ok) {
                        password = pwd;
                    }
                    res.put("result", ok ? "ok" : "fail");
                } else if (cmd == 100) {
                    startVideo(req.optInt("channel", 0));
                } else if (cmd == 101) {
                    videos.remove(req.optInt("channel", 0));
                } else if (cmd == 102 || cmd == 103) {
                    audio = cmd == 102 ? req.optInt("channel", 0) : -1;
                } else if (cmd == 301) {
                    ptzMove = "stop".equals(req.optString("action")) ? null : req.optString("cmd") + " at " + req.optString("speed");
                } else if (SdCard.handles(cmd) && (cmd != 107 || req.optString("file_path").startsWith("/mnt/sd/"))) {
                    SdCard.of(this).answer(cmd, seq, req);
                    return;
                } else if (cmd == 107) {
                    download(req.optString("file_path"));
                } else if (state.containsKey(cmd)) {
                    res = state.get(cmd);
                } else if (state.containsKey(cmd - 1)) {
                    for (Iterator<String> k = req.keys(); k.hasNext(); ) {
                        String key = k.next();
                        state.get(cmd - 1).put(key, req.get(key));
                    }
                }
                reply(cmd, seq, res.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                reply(cmd, seq, ("{\"result\":\"fail\",\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
            }
        }

        private String tag(String xml, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
            return m.find() ? m.group(1) : "";
        }

        private String http(String text) throws Exception {
            int split = text.indexOf("\r\n\r\n");
            String[] first = (split < 0 ? text : text.substring(0, split)).split("\r\n")[0].split(" ");
            String path = first.length > 1 ? first[1].split("\\?")[0] : "";
            // A recorder keeps what is handed on to a channel ("?channelID=n") under that channel.
            String key = first.length > 1 && first[1].contains("?channelID=") && paths.containsKey("/System/FrontConnectDevicetList") ? first[1] : path;
            if (first[0].equals("PUT")) {
                paths.put(key, split < 0 ? "" : text.substring(split + 4));
                java.util.regex.Matcher ptz = java.util.regex.Pattern.compile("/PTZ/\\d+/(Cruise|Watch|Presets)/(Start|Stop|Goto)\\w*").matcher(path);
                if (ptz.matches()) {
                    // Cruise and watch turn the camera until their stop; a goto turns it to the preset (Param1).
                    ptzMove = ptz.group(2).equals("Stop") ? null : ptz.group(2).equals("Goto")
                            ? "preset " + paths.get(key).replace("Param1=", "") : ptz.group(1).toLowerCase();
                }
                String disk = paths.get("/Disk");
                if (path.equals("/Record/Format/Call") && disk != null) {
                    // A format empties the card: all of it is free again.
                    paths.put("/Disk", disk.replaceAll("<AvailableCapacity>\\d*</AvailableCapacity>",
                            "<AvailableCapacity>" + tag(disk, "TotalCapacity") + "</AvailableCapacity>"));
                }
                String sleep = paths.get("/System/DeviceSleepInfo");
                if (path.equals("/System/DeviceSleepControl") && sleep != null) {
                    // The sleep switch puts the camera to sleep (0) or wakes it (1).
                    paths.put("/System/DeviceSleepInfo", sleep.replaceAll("<SleepStatus>[^<]*<",
                            "<SleepStatus>" + tag(paths.get(path), "SleepControl") + "<"));
                }
                String firmware = paths.getOrDefault("/System/CloudUpgradeFirmwareList", "");
                if (path.equals("/System/CloudUpgradeDownloadStart")) {
                    // The listed firmware downloads at once: its status (2, done) names the passport.
                    paths.put("/System/CloudUpgradeDownloadStatus", "<Status><Passport>" + tag(paths.get(path), "Passport")
                            + "</Passport><Status>2</Status><TotalSize>" + tag(firmware, "TotalSize") + "</TotalSize><SentSize>"
                            + tag(firmware, "TotalSize") + "</SentSize></Status>");
                } else if (path.equals("/System/CloudUpgradeStartUpgrade") && paths.containsKey("/System/DeviceInfo")) {
                    // The upgrade installs the listed version: the device information (200) reports it too.
                    paths.put("/System/DeviceInfo", paths.get("/System/DeviceInfo").replaceAll("<SoftWareVersion>[^<]*<",
                            "<SoftWareVersion>" + tag(firmware, "Version") + "<"));
                    if (state.containsKey(200)) {
                        state.get(200).put("version", state.get(200).optString("version").replaceFirst("[0-9].*", tag(firmware, "Version")));
                    }
                }
                JSONArray cards = state.containsKey(703) ? state.get(703).optJSONArray("netcard") : null;
                String body = paths.get(path);
                for (int i = 0; cards != null && path.matches("/Network/Interfaces/[12]/IPAddress") && i < cards.length(); i++) {
                    // An address PUT (1 wired, 2 wireless) changes what netcfg (703) reports for that card.
                    if (cards.getJSONObject(i).optString("type").equals(path.contains("/1/") ? "wired" : "wireless")) {
                        cards.getJSONObject(i).put("dhcp", tag(body, "AddressingType").equals("dhcp") ? "on" : "off")
                                .put("ip", tag(body, "IPv4Address")).put("netmask", tag(body, "SubnetMask"))
                                .put("gw", tag(body, "DefaultGateway")).put("dns1", tag(body, "PrimaryDNS"))
                                .put("dns2", tag(body, "SecondaryDNS"));
                    }
                }
                if (path.equals("/System/QRScanAuth")) {
                    // A QR login brings the user and md5(password + the code's time + SerialNum); a code lets one in once.
                    String auth = paths.get(path), serial = tag(paths.getOrDefault("/System/DeviceInfo", ""), "SerialNum");
                    boolean ok = qrTime != null && tag(auth, "Username").equals(user) && tag(auth, "Password").equalsIgnoreCase(md5(password + qrTime + serial));
                    qrLoginUser = ok ? user : qrLoginUser;
                    qrTime = ok ? null : qrTime;
                    return "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\n\r\n" + status(path, ok ? 0 : -36, ok ? "OK" : "Unauthorized");
                }
                return "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\n\r\n" + status(path, 0, "OK");
            }
            String xml = paths.get(key);
            if (!first[0].equals("GET") || xml == null) {
                return "HTTP/1.1 404 Not Found\r\nContent-Type: text/xml\r\n\r\n" + status(path, 4, "Not Found");
            }
            return "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\n\r\n" + xml;
        }

        private String status(String path, int code, String text) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResponseStatus><requestURL>" + path + "</requestURL><statusCode>"
                    + code + "</statusCode><statusString>" + text + "</statusString></ResponseStatus>";
        }

        private byte[] media(int sync, int type, int no, int channel, int len) {
            long now = System.currentTimeMillis();
            return ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).putInt(sync).putInt(type).putInt(no)
                    .putShort((short) channel).put((byte) 0).put((byte) 78).putInt((int) (now / 1000))
                    .putInt((int) (now % 1000) * 1000).putInt(0).putInt(len).array();
        }

        /** 10 frames a second on the channel, a key frame (SPS of 320x240 + IDR slice) every 10th, until its 101. */
        private void startVideo(final int channel) {
            Thread t = new Thread(() -> {
                byte[] sps = {0, 0, 0, 1, 0x67, 66, 0, 30, (byte) 0xDA, 0x05, 0x07, (byte) 0xE4};
                for (int no = 0; videos.get(channel) == Thread.currentThread() && alive(); no++) {
                    ByteArrayOutputStream f = new ByteArrayOutputStream();
                    if (no % 10 == 0) {
                        f.write(sps, 0, sps.length);
                    }
                    f.write(new byte[] {0, 0, 0, 1, (byte) (no % 10 == 0 ? 0x65 : 0x41), (byte) 0x88, (byte) no}, 0, 7);
                    send(1, media(0xFF0001A5, no % 10 == 0 ? 1 : 2, no, channel, f.size()), f.toByteArray());
                    if (audio == channel) {
                        // 40 ms of sound (320 G.711 A-law bytes, codec 138) from 102 to 103.
                        byte[] head = media(0xFF0001A5, 8, no, channel, 320);
                        head[15] = (byte) 138;
                        send(1, head, alaw(no));
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "standin-camera-video");
            videos.put(channel, t);
            t.setDaemon(true);
            t.start();
        }

        /** A 500 Hz tone, 320 samples of 8 kHz as G.711 A-law. */
        byte[] alaw(int no) {
            byte[] out = new byte[320];
            for (int i = 0; i < out.length; i++) {
                int pcm = (int) (8000 * Math.sin(2 * Math.PI * 500 * (no * 320 + i) / 8000.0));
                int mask = pcm >= 0 ? 0xD5 : 0x55;
                int v = pcm >= 0 ? pcm >> 3 : -(pcm >> 3) - 1;
                int seg = 0;
                while (seg < 8 && v > (0x20 << seg) - 1) {
                    seg++;
                }
                int a = seg >= 8 ? 0x7F : seg << 4 | (v >> (seg < 2 ? 1 : seg)) & 0x0F;
                out[i] = (byte) (a ^ mask);
            }
            return out;
        }

        private void download(String path) {
            byte[] data = paths.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            for (int pos = 0, no = 0; pos < data.length; pos += 1024, no++) {
                byte[] part = java.util.Arrays.copyOfRange(data, pos, Math.min(data.length, pos + 1024));
                send(4, media(0xFF0001A5, 1, no, 0, part.length), part);
            }
            send(4, media(0xFF0001A5, 129, 0, 0, 0), new byte[0]);
        }
    }

    /**
     * Answers the LAN search (8 bytes, main cmd 2) on a UDP port of this machine with one
     * 468-byte reply per online camera: MAC@17, IP@24, sid@97, DID@139, firmware@171, qrKey@463.
     * Runs until the returned socket is closed.
     */
    public static DatagramSocket lan(String host, int port) throws Exception {
        find("");
        final DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName(host));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[64];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    if (p.getLength() < 8 || buf[6] != 2) {
                        continue;
                    }
                    for (StandInCamera cam : cameras.values()) {
                        if (!cam.online) {
                            continue;
                        }
                        byte[] r = new byte[468];
                        String[] m = cam.mac.split(":");
                        for (int i = 0; i < 6; i++) {
                            r[17 + i] = (byte) Integer.parseInt(m[i], 16);
                        }
                        put(r, 24, host);
                        ByteBuffer.wrap(r, 97, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(cam.did.hashCode() & 0xFFFF);
                        put(r, 139, cam.did);
                        put(r, 171, cam.state.containsKey(200) ? cam.state.get(200).optString("version") : "");
                        put(r, 463, cam.did.substring(cam.did.length() - 5));
                        socket.send(new DatagramPacket(r, r.length, p.getAddress(), p.getPort()));
                    }
                } catch (Exception e) {
                    // closed, or a stray packet
                }
            }
        }, "standin-camera-lan");
        t.setDaemon(true);
        t.start();
        return socket;
    }

    private static void put(byte[] r, int at, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, r, at, Math.min(b.length, 32));
    }
}
