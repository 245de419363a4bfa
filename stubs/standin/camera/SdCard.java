// Stand-in for the SD card of the stand-in camera (standin.camera.StandInCamera): not a real device.
package standin.camera;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recordings on a camera's card, as recordings.txt beside this file (or the file the system
 * property "ipc.camera.records" names) lists them: "record DID day start end type [count]", day
 * counted from today (0 today, -1 yesterday), times HH:mm:ss, count recordings of that length one
 * after the other. A recording is 25 frames a second of H.264, a key frame each second (each
 * with 40 ms of a G.711 A-law tone in playback), and its file a .prv (19-byte file head, then a
 * 28-byte record head per frame).
 * Per session: 400 marks the days of a month with recordings ("queryResult", one character a
 * day), 401 lists a day's recordings ("record_list"); PUT /RecordFileList/Attribute lists the
 * recordings starting between begin_time and end_time, 15 to a page, answering with the first
 * page, GET /RecordFileList/Pages/N with page N; 107 gives a file a task id, 108 "start" sends it
 * on channel 4, 109 forgets the task. 402 plays start_time to end_time on channel 1 (sync
 * 0xFF0001A6, the camera's local time in tv_sec, milliseconds in tv_msec) faster than real time,
 * 405 seeks (a new seek id in reserved[0], from a key frame), 403 sets the speed (recorded time
 * per frame), 407 pauses or resumes, 406 stops, 409/410 add or remove a channel.
 */
public final class SdCard {
    private static final Map<StandInCamera.Session, SdCard> cards = new WeakHashMap<>();
    private static List<String[]> lines;
    private static final byte[] FILE_HEAD = {0, 0, 1, (byte) 0xB6, 'H', '2', '6', '4', 13, 0, 0, 0, 1, 1, 0, (byte) 0x80, 7, 0x38, 4};

    private final StandInCamera.Session session;
    private final List<long[]> listed = new ArrayList<>();
    private final Map<Integer, long[]> tasks = new java.util.HashMap<>();
    private final java.util.Set<Integer> channels = new java.util.TreeSet<>();
    private volatile Thread player;
    private volatile long position, end;
    private volatile int speed = 1, seekId;
    private volatile boolean paused, seeked;

    private SdCard(StandInCamera.Session session) {
        this.session = session;
    }

    static synchronized SdCard of(StandInCamera.Session session) {
        SdCard card = cards.get(session);
        if (card == null) {
            cards.put(session, card = new SdCard(session));
        }
        return card;
    }

    /** The speed the camera plays a playback of the camera at (1 or 8), 0 when none plays. */
    public static synchronized int speed(String did) {
        for (SdCard card : cards.values()) {
            if (card.player != null && card.session.alive() && card.session.camera().did.equalsIgnoreCase(did)) {
                return card.speed;
            }
        }
        return 0;
    }

    /** Whether the camera holds back the frames of its playback (407 "true"). */
    public static synchronized boolean paused(String did) {
        for (SdCard card : cards.values()) {
            if (card.player != null && card.session.alive() && card.session.camera().did.equalsIgnoreCase(did)) {
                return card.paused;
            }
        }
        return false;
    }

    static boolean handles(int cmd) {
        return cmd >= 400 && cmd <= 410 || cmd >= 107 && cmd <= 109;
    }

    /** The camera's recordings, oldest first: {start ms, end ms, type index}. */
    private List<long[]> recordings() throws Exception {
        synchronized (SdCard.class) {
            if (lines == null) {
                lines = new ArrayList<>();
                for (String line : Files.readAllLines(Paths.get(System.getProperty("ipc.camera.records",
                        "stubs/standin/camera/recordings.txt")), StandardCharsets.UTF_8)) {
                    if (line.startsWith("record ")) {
                        lines.add(line.trim().split("\\s+"));
                    }
                }
            }
        }
        List<long[]> out = new ArrayList<>();
        for (String[] f : lines) {
            if (!f[1].equalsIgnoreCase(session.camera().did)) {
                continue;
            }
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, Integer.parseInt(f[2]));
            long start = time(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(day.getTime()) + " " + f[3]);
            long length = time("20000101 " + f[4]) - time("20000101 " + f[3]);
            for (int i = 0; i < (f.length > 6 ? Integer.parseInt(f[6]) : 1); i++) {
                out.add(new long[] {start + i * length, start + (i + 1) * length, java.util.Arrays.asList(TYPES).indexOf(f[5])});
            }
        }
        out.sort((a, b) -> Long.compare(a[0], b[0]));
        return out;
    }

    private static final String[] TYPES = {"normal", "motion", "time", "alarm", "ai"};

    private static long time(String text) throws Exception {
        return new SimpleDateFormat(text.contains(":") ? "yyyyMMdd HH:mm:ss" : "yyyyMMdd HHmmss", Locale.ENGLISH).parse(text).getTime();
    }

    private static String text(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(ms));
    }

    /**
     * Does what a command asks at once and answers it 20 ms later, as a camera across a network
     * would (the app files the listener of a 401 under its seq only after sending it).
     */
    void answer(int cmd, short seq, JSONObject req) throws Exception {
        byte[] res = command(cmd, req).toString().getBytes(StandardCharsets.UTF_8);
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(20);
                session.reply(cmd, seq, res);
            } catch (InterruptedException e) {
                // the test run ends
            }
        }, "standin-camera-card");
        t.setDaemon(true);
        t.start();
    }

    /** The JSON reply to a command. */
    JSONObject command(int cmd, JSONObject req) throws Exception {
        JSONObject res = new JSONObject().put("result", "ok");
        // 400 to 402 name the channel by a mask ("0100" is channel 1), the others by its number.
        int channel = cmd <= 402 ? req.optString("channel").indexOf('1') : req.optInt("channel");
        if (cmd == 400 || cmd == 401) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(req.getInt("year"), req.getInt("month") - 1, cmd == 400 ? 1 : req.getInt("day"));
            char[] days = new char[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
            java.util.Arrays.fill(days, '0');
            JSONArray list = new JSONArray();
            String type = req.optString("record_type", "all");
            for (long[] r : channel == 0 ? recordings() : new ArrayList<long[]>()) {
                String day = text(r[0], "yyyyMMdd");
                if (!type.equals("all") && !type.equals(TYPES[(int) r[2]])) {
                    continue;
                }
                if (day.startsWith(text(c.getTimeInMillis(), "yyyyMM"))) {
                    days[Integer.parseInt(day.substring(6)) - 1] = '1';
                }
                if (day.equals(text(c.getTimeInMillis(), "yyyyMMdd"))) {
                    list.put(new JSONObject().put("channel", "" + channel).put("type", TYPES[(int) r[2]])
                            .put("start_time", text(r[0], "yyyyMMdd HH:mm:ss")).put("end_time", text(r[1], "yyyyMMdd HH:mm:ss")));
                }
            }
            return cmd == 400 ? res.put("queryResult", new String(days)) : res.put("record_list", list);
        } else if (cmd == 107) {
            for (long[] r : recordings()) {
                if (req.optString("file_path").equals(path(r))) {
                    int id = tasks.size() + 1;
                    tasks.put(id, r);
                    return res.put("task_id", "" + id);
                }
            }
            return res.put("result", "fail");
        } else if (cmd == 108 || cmd == 109) {
            long[] r = tasks.get(req.optInt("task_id"));
            if (r == null) {
                return res.put("result", "fail");
            }
            if (cmd == 109) {
                tasks.remove(req.optInt("task_id"));
            } else if (req.optString("action").equals("start")) {
                byte[] file = file(r);
                for (int pos = 0, no = 0; pos < file.length; pos += 16384, no++) {
                    byte[] part = java.util.Arrays.copyOfRange(file, pos, Math.min(file.length, pos + 16384));
                    session.send(4, head(0xFF0001A5, 1, no, 0, pos, 0, part.length), part);
                }
                session.send(4, head(0xFF0001A5, 129, 0, 0, 0, 0, 0), new byte[0]);
            }
            return res;
        } else if (cmd == 402) {
            synchronized (this) {
                channels.clear();
                channels.add(channel);
                position = time(req.getString("start_time"));
                end = time(req.getString("end_time"));
                speed = 1;
                paused = false;
                seeked = true;
                Thread t = new Thread(this::play, "standin-camera-playback");
                player = t;
                t.setDaemon(true);
                t.start();
            }
        } else if (cmd == 405) {
            synchronized (this) {
                position = time(req.getString("time"));
                seekId++;
                seeked = true;
            }
        } else if (cmd == 403) {
            speed = req.getInt("speed");
        } else if (cmd == 407) {
            paused = req.optString("pause").equals("true");
        } else if (cmd == 406) {
            player = null;
        } else if (cmd == 409 || cmd == 410) {
            synchronized (this) {
                if (cmd == 409) {
                    channels.add(channel);
                } else {
                    channels.remove(channel);
                }
            }
        }
        return res;
    }

    private static String path(long[] r) {
        return "/mnt/sd/record/" + text(r[0], "yyyyMMdd") + "/" + text(r[0], "yyyyMMdd_HHmmss") + ".prv";
    }

    /** The 902 reply for the file list, or null when the request is another one. */
    String files(String text) throws Exception {
        String first = text.split("\r\n")[0];
        java.util.regex.Matcher page = java.util.regex.Pattern.compile("^GET /RecordFileList/Pages/(\\d+)").matcher(first);
        int n;
        if (first.startsWith("PUT /RecordFileList/Attribute")) {
            long begin = time(tag(text, "begin_time")), until = time(tag(text, "end_time"));
            synchronized (listed) {
                listed.clear();
                for (long[] r : recordings()) {
                    if (r[0] >= begin && r[0] <= until) {
                        listed.add(r);
                    }
                }
            }
            n = 1;
        } else if (page.find()) {
            n = Integer.parseInt(page.group(1));
        } else {
            return null;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RecordFileList Version=\"1.0\">");
        synchronized (listed) {
            for (int i = (n - 1) * 15; i >= 0 && i < Math.min(listed.size(), n * 15); i++) {
                long[] r = listed.get(i);
                String path = path(r);
                xml.append("<RecordFile><FileName>").append(path.substring(path.lastIndexOf('/') + 1)).append("</FileName><FileSize>")
                        .append(file(r).length).append("</FileSize><PathName>").append(path, 0, path.lastIndexOf('/'))
                        .append("</PathName><StartTime>").append(text(r[0], "yyyyMMdd HH:mm:ss")).append("</StartTime><StopTime>")
                        .append(text(r[1], "yyyyMMdd HH:mm:ss")).append("</StopTime></RecordFile>");
            }
        }
        return "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\n\r\n" + xml.append("</RecordFileList>");
    }

    private static String tag(String xml, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** One frame at ms of a recording: SPS (320x240) + IDR slice for a key frame, else a P slice. */
    private static byte[] frame(long ms, boolean key) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        if (key) {
            f.write(new byte[] {0, 0, 0, 1, 0x67, 66, 0, 30, (byte) 0xDA, 0x05, 0x07, (byte) 0xE4}, 0, 12);
        }
        f.write(new byte[] {0, 0, 0, 1, (byte) (key ? 0x65 : 0x41), (byte) 0x88, (byte) (ms / 40)}, 0, 7);
        return f.toByteArray();
    }

    /** The recording's .prv file. */
    private static byte[] file(long[] r) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(FILE_HEAD, 0, FILE_HEAD.length);
        int no = 0;
        for (long ms = r[0]; ms < r[1]; ms += 40, no++) {
            byte[] f = frame(ms, (ms - r[0]) % 1000 == 0);
            byte[] h = standin.natives.FfmpegStandIn.recordHead(no, f.length > 7 ? 1 : 2, 0, (int) ((ms - r[0]) * 90),
                    (int) (ms / 1000), (int) (ms % 1000) * 1000, 0, f.length);
            out.write(h, 0, h.length);
            out.write(f, 0, f.length);
        }
        return out.toByteArray();
    }

    private static byte[] head(int sync, int type, int no, int channel, long ms, int seek, int len) {
        long local = ms + TimeZone.getDefault().getOffset(ms);
        return ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).putInt(sync).putInt(type).putInt(no)
                .putShort((short) channel).put((byte) 0).put((byte) 78).putInt((int) (local / 1000))
                .putInt((int) (local % 1000)).put((byte) seek).put(new byte[3]).putInt(len).array();
    }

    /** Sends the recorded frames from position on, a frame each 10 ms, until 406, the end or a new 402. */
    private void play() {
        int no = 0;
        try {
            List<long[]> recs = recordings();
            while (player == Thread.currentThread() && session.alive()) {
                if (paused) {
                    Thread.sleep(10);
                    continue;
                }
                long[] rec = null;
                long at;
                boolean key;
                int id;
                synchronized (this) {
                    at = position;
                    for (long[] r : recs) {
                        if (r[1] > at && r[0] < end) {
                            rec = r;
                            break;
                        }
                    }
                    if (rec == null) {
                        player = player == Thread.currentThread() ? null : player;
                        return;
                    }
                    // Frames fall on the recording's 40 ms grid; a seek or a jump to the next recording starts on a key frame.
                    at = Math.max(at, rec[0]);
                    at = rec[0] + (at - rec[0]) / 40 * 40;
                    key = seeked || at != position || (at - rec[0]) % 1000 == 0;
                    seeked = false;
                    position = at + 40L * speed;
                    id = seekId;
                }
                for (int ch : new ArrayList<>(channels)) {
                    if (ch == 0) {
                        byte[] f = frame(at, key);
                        session.send(1, head(0xFF0001A6, key ? 1 : 2, no, ch, at, id, f.length), f);
                        // The frame's 40 ms of sound: 320 G.711 A-law bytes (codec 138).
                        byte[] h = head(0xFF0001A6, 8, no++, ch, at, id, 320);
                        h[15] = (byte) 138;
                        session.send(1, h, session.alaw(no));
                    }
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // the session ended
        }
    }
}
