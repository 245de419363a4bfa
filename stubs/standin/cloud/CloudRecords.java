// Stand-in for the cloud recording index server and its object store: not the real services.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The index server's calls under /indexes-server/api/v1/ (index/auth, index/resource, index/i-index,
 * query/calendar, index/resource-channel, index/iFreamAll), answered from the recordings listed in
 * records.txt beside this file (or the file the system property "ipc.cloud.records" names), and an
 * object store on a port of its own that serves each recording as an object of the bucket index/auth
 * hands out, path-style (/bucket/key), byte ranges included, only to requests signed with the key
 * pair index/auth hands out (the client's V2 signature, OBS or AWS form: HMAC-SHA1 of verb,
 * Content-MD5, Content-Type, Date, the x-obs-/x-amz- headers and the resource). An object is the
 * camera's stream: records of a 32-byte little-endian media header (sync 0xFF0001A6, frame type,
 * frame number, channel, codec 78, seconds, milliseconds, 0, length) and the payload, 10 frames a
 * second, a key frame (SPS of 704x576 + IDR slice) every 10th. Times are epoch milliseconds.
 * Refusals: 2004 missing field, 2021 no recording there.
 */
final class CloudRecords implements HttpHandler {
    static final String BUCKET = "ipc-records";

    static final class Rec {
        String did, key;
        int channel, type, seconds;
        long begin;
        byte[] data;
        /** {milliseconds, byte offset} of each key frame. */
        final List<long[]> keys = new ArrayList<>();

        long end() {
            return begin + seconds * 1000L;
        }
    }

    private final List<Rec> recs = new ArrayList<>();
    final String accessKey, secretKey;
    private HttpServer store;

    CloudRecords() {
        SecureRandom random = new SecureRandom();
        accessKey = token(random, 20);
        secretKey = token(random, 40);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String file = System.getProperty("ipc.cloud.records", "stubs/standin/cloud/records.txt");
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                String[] c = line.trim().split("\\s+");
                if (!c[0].equals("record")) continue;
                Rec r = new Rec();
                r.did = c[1].toUpperCase();
                r.channel = Integer.parseInt(c[2]);
                r.begin = f.parse(c[3] + " " + c[4]).getTime();
                r.seconds = Integer.parseInt(c[5]);
                r.type = Integer.parseInt(c[6]);
                r.key = r.did + "/" + r.channel + "/" + c[3].replace("-", "") + c[4].replace(":", "") + ".obs";
                r.data = stream(r);
                recs.add(r);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cloud records " + file, e);
        }
        recs.sort((a, b) -> Long.compare(a.begin, b.begin));
    }

    private static String token(SecureRandom random, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(36)));
        return sb.toString();
    }

    private static byte[] stream(Rec r) {
        byte[] sps = {0, 0, 0, 1, 0x67, 66, 0, 30, (byte) 0xF4, 0x05, (byte) 0x80, (byte) 0x93, 0x20};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < r.seconds * 10; i++) {
            long ms = r.begin + i * 100L;
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            if (i % 10 == 0) {
                r.keys.add(new long[] {ms, out.size()});
                f.write(sps, 0, sps.length);
            }
            f.write(new byte[] {0, 0, 0, 1, (byte) (i % 10 == 0 ? 0x65 : 0x41), (byte) 0x88, (byte) i}, 0, 7);
            f.write(new byte[120], 0, 120);
            out.write(ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).putInt(0xFF0001A6).putInt(i % 10 == 0 ? 1 : 2)
                    .putInt(i + 1).putShort((short) r.channel).put((byte) 0).put((byte) 78).putInt((int) (ms / 1000))
                    .putInt((int) (ms % 1000)).putInt(0).putInt(f.size()).array(), 0, 32);
            out.write(f.toByteArray(), 0, f.size());
        }
        return out.toByteArray();
    }

    /** The store's base URL, started on first use on 127.0.0.1. */
    synchronized String storeUrl() throws java.io.IOException {
        if (store == null) {
            store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            store.createContext("/", this);
            store.start();
        }
        return "http://127.0.0.1:" + store.getAddress().getPort();
    }

    synchronized void stop() {
        if (store != null) store.stop(0);
        store = null;
    }

    /** name: the path after /indexes-server/api/v1/; in: the query. */
    JSONObject call(String name, JSONObject in) throws Exception {
        String type = in.optString("type", "");
        switch (name) {
            case "index/auth":
                return CloudServer.reply(200, new JSONObject().put("endpoint", "https://obs.cloud.example").put("bucket", BUCKET)
                        .put("accesskey", accessKey).put("secretkey", secretKey));
            case "index/resource": {
                JSONArray entries = new JSONArray();
                for (Rec r : find(in, ms(in, "beginTime"), ms(in, "endTime"), channel(in), type)) entries.put(file(r, 0, r.begin));
                return CloudServer.reply(200, new JSONObject().put("entries", entries));
            }
            case "index/i-index": {
                JSONObject f = iFrame(in, channel(in), type);
                CloudServer.need(f != null, 2021);
                return CloudServer.reply(200, f);
            }
            case "query/calendar": {
                String month = CloudServer.field(in, "time");
                CloudServer.need(month.length() >= 7, 2004);
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                List<String> days = new ArrayList<>();
                for (Rec r : find(in, 0, Long.MAX_VALUE, in.has("channel") ? channel(in) : 0, type)) {
                    String d = day.format(new Date(r.begin));
                    if (d.startsWith(month.substring(0, 7)) && !days.contains(d)) days.add(d);
                }
                JSONArray entries = new JSONArray();
                for (String d : days) entries.put(new JSONObject().put("time", d));
                return CloudServer.reply(200, new JSONObject().put("entries", entries));
            }
            case "index/resource-channel": {
                Map<Integer, JSONArray> byChannel = new TreeMap<>();
                JSONArray merge = new JSONArray();
                long mergedEnd = Long.MIN_VALUE;
                for (Rec r : find(in, ms(in, "beginTime"), ms(in, "endTime"), 0, type)) {
                    byChannel.computeIfAbsent(r.channel, c -> new JSONArray()).put(file(r, 0, r.begin).put("stream", 0));
                    // Spans of all channels, overlapping ones joined.
                    if (r.begin <= mergedEnd) {
                        JSONObject last = merge.getJSONObject(merge.length() - 1);
                        mergedEnd = Math.max(mergedEnd, r.end());
                        last.put("endtime", mergedEnd);
                    } else {
                        mergedEnd = r.end();
                        merge.put(new JSONObject().put("beginTime", r.begin).put("endtime", mergedEnd).put("type", r.type));
                    }
                }
                JSONArray channels = new JSONArray();
                for (Map.Entry<Integer, JSONArray> e : byChannel.entrySet()) {
                    channels.put(new JSONObject().put("channel", e.getKey()).put("channelFiles", e.getValue()));
                }
                return CloudServer.reply(200, new JSONObject().put("channelMerge", merge).put("channes", channels));
            }
            case "index/iFreamAll": {
                JSONArray entries = new JSONArray();
                for (int ch = 1; ch <= 16; ch++) {
                    JSONObject f = iFrame(in, ch, type);
                    if (f != null) entries.put(new JSONObject().put("channel", ch).put("iFrameObject", f.put("stream", 0)));
                }
                return CloudServer.reply(200, new JSONObject().put("entries", entries));
            }
            default:
                throw new CloudServer.Refused(404);
        }
    }

    private static long ms(JSONObject in, String key) throws CloudServer.Refused {
        try {
            return Long.parseLong(CloudServer.field(in, key));
        } catch (NumberFormatException e) {
            throw new CloudServer.Refused(2004);
        }
    }

    private static int channel(JSONObject in) throws CloudServer.Refused {
        return (int) ms(in, "channel");
    }

    /** The device's recordings overlapping [from, to], of one channel (0: all) and type ("": all). */
    private List<Rec> find(JSONObject in, long from, long to, int channel, String type) throws CloudServer.Refused {
        String did = CloudServer.field(in, "deviceId").toUpperCase();
        List<Rec> out = new ArrayList<>();
        for (Rec r : recs) {
            if (r.did.equals(did) && (channel == 0 || r.channel == channel) && (type.isEmpty() || type.equals("" + r.type))
                    && r.end() >= from && r.begin <= to) out.add(r);
        }
        return out;
    }

    /**
     * Where playback at "time" starts, within [astrictMinTime, astrictMaxTime]: the recording holding
     * it from its last key frame at or before that time, else the next recording from its start.
     */
    private JSONObject iFrame(JSONObject in, int channel, String type) throws Exception {
        long time = ms(in, "time");
        for (Rec r : find(in, ms(in, "astrictMinTime"), ms(in, "astrictMaxTime"), channel, type)) {
            if (r.end() <= time) continue;
            long[] at = r.keys.get(0);
            for (long[] k : r.keys) {
                if (k[0] <= time) at = k;
            }
            return file(r, at[1], at[0]);
        }
        return null;
    }

    private static JSONObject file(Rec r, long pos, long time) throws Exception {
        return new JSONObject().put("duration", r.seconds).put("size", r.data.length).put("indexes", r.key.replace(".obs", ".idx"))
                .put("endtime", r.end()).put("fileUrl", r.key).put("beginTime", r.begin).put("type", r.type).put("pos", pos)
                .put("i", r.keys.size()).put("time", time)
                .put("dueTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(r.begin + 30 * 24 * CloudServer.HOUR)));
    }

    /** The object store: GET /bucket/key with an optional "Range: bytes=a-b". */
    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            int status = 200;
            String error = null;
            byte[] body = null;
            Rec found = null;
            for (Rec r : recs) {
                if (ex.getRequestURI().getPath().equals("/" + BUCKET + "/" + r.key)) found = r;
            }
            if (!signed(ex, path)) {
                status = 403;
                error = "SignatureDoesNotMatch";
            } else if (!ex.getRequestMethod().equals("GET")) {
                status = 405;
                error = "MethodNotAllowed";
            } else if (found == null) {
                status = 404;
                error = "NoSuchKey";
            } else {
                long from = 0, to = found.data.length - 1;
                String range = ex.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=")) {
                    String[] ab = range.substring(6).split("-", -1);
                    from = ab[0].isEmpty() ? 0 : Long.parseLong(ab[0]);
                    to = ab[1].isEmpty() ? to : Math.min(to, Long.parseLong(ab[1]));
                    status = 206;
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + found.data.length);
                }
                if (from > to) {
                    status = 416;
                    error = "InvalidRange";
                } else {
                    body = java.util.Arrays.copyOfRange(found.data, (int) from, (int) to + 1);
                    ex.getResponseHeaders().set("Content-Type", "binary/octet-stream");
                }
            }
            if (error != null) {
                body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + error + "</Code><Message>" + error
                        + "</Message><Resource>" + path + "</Resource></Error>").getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/xml");
            }
            CloudServer.send(ex, status, body);
        } catch (Exception e) {
            CloudServer.fail(ex, e);
        }
    }

    /**
     * "Authorization: OBS ak:signature" (x-obs- headers) or its V2 twin "AWS ak:signature" (x-amz-
     * headers), made with this server's key pair.
     */
    private boolean signed(HttpExchange ex, String path) throws Exception {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String scheme = auth.startsWith("OBS ") ? "OBS" : "AWS", prefix = scheme.equals("OBS") ? "x-obs-" : "x-amz-";
        if (!auth.startsWith(scheme + " " + accessKey + ":")) return false;
        TreeMap<String, String> own = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (h.getKey().toLowerCase(Locale.ENGLISH).startsWith(prefix)) {
                own.put(h.getKey().toLowerCase(Locale.ENGLISH), String.join(",", h.getValue()).trim());
            }
        }
        StringBuilder sts = new StringBuilder(ex.getRequestMethod()).append('\n');
        for (String h : new String[] {"Content-MD5", "Content-Type", "Date"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            sts.append(v == null || (h.equals("Date") && own.containsKey(prefix + "date")) ? "" : v).append('\n');
        }
        for (Map.Entry<String, String> h : own.entrySet()) sts.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        sts.append(path);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sig = Base64.getEncoder().encodeToString(mac.doFinal(sts.toString().getBytes(StandardCharsets.UTF_8)));
        return auth.equals(scheme + " " + accessKey + ":" + sig);
    }
}
