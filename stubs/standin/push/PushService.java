// Stand-in for the push servers behind the push SDKs (token issue, subscriptions, delivery, event store), kept in memory: not the real service.
package standin.push;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps each device's subscribers (token, agent, app, language, channel) and delivers an alarm a
 * device raises to every subscriber of its channel whose push is on: the alarm waits in the
 * token's inbox until the token's client (DPS receive thread, or a Firebase bridge) takes it.
 * Alarms are kept per device as its event history, and an alarm's file by its name.
 */
public final class PushService {
    /** The server name the SDK stand-ins report in their server info and download info. */
    public static String host = "localhost";

    public static final class Subscriber {
        public final String did, token;
        public final int ch;
        public String ag, app, lang, devName, subKey;

        Subscriber(String did, int ch, String token) {
            this.did = did;
            this.ch = ch;
            this.token = token;
        }
    }

    public static final class Alarm {
        public final String did, content, payload, fileName;
        public final int ch;
        public final long utct;
        public final byte[] file;

        Alarm(String did, int ch, long utct, String content, String payload, String fileName, byte[] file) {
            this.did = did;
            this.ch = ch;
            this.utct = utct;
            this.content = content;
            this.payload = payload;
            this.fileName = fileName;
            this.file = file;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, List<Subscriber>> SUBS = new HashMap<>();
    private static final Map<String, String> SUB_KEYS = new HashMap<>();
    private static final Set<String> PUSH_OFF = new HashSet<>();
    private static final Map<String, LinkedBlockingQueue<Alarm>> INBOX = new HashMap<>();
    private static final Map<String, List<Alarm>> EVENTS = new HashMap<>();
    private static final Map<String, byte[]> FILES = new HashMap<>();

    private PushService() {
    }

    /** A new 32-character token, with an empty inbox. */
    public static synchronized String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        INBOX.put(sb.toString(), new LinkedBlockingQueue<>());
        return sb.toString();
    }

    /** Adds or updates the token's subscription to the device's channel. */
    public static synchronized void subscribe(String did, int ch, String token, String ag, String app, String lang,
                                              String devName, String subKey) {
        Subscriber s = find(did, ch, token);
        if (s == null) {
            s = new Subscriber(did, ch, token);
            SUBS.computeIfAbsent(did, k -> new ArrayList<>()).add(s);
        }
        s.ag = ag;
        s.app = app;
        s.lang = lang;
        s.devName = devName;
        s.subKey = subKey;
        INBOX.computeIfAbsent(token, k -> new LinkedBlockingQueue<>());
    }

    private static Subscriber find(String did, int ch, String token) {
        for (Subscriber s : SUBS.getOrDefault(did, new ArrayList<>())) {
            if (s.ch == ch && s.token.equals(token)) {
                return s;
            }
        }
        return null;
    }

    /** Returns whether the token was subscribed to the device's channel. */
    public static synchronized boolean unsubscribe(String did, int ch, String token) {
        List<Subscriber> list = SUBS.get(did);
        return list != null && list.remove(find(did, ch, token));
    }

    /** Removes every subscription of the token; returns how many there were. */
    public static synchronized int unsubscribeAll(String token) {
        int n = 0;
        for (List<Subscriber> list : SUBS.values()) {
            for (Iterator<Subscriber> it = list.iterator(); it.hasNext(); ) {
                if (it.next().token.equals(token)) {
                    it.remove();
                    n++;
                }
            }
        }
        return n;
    }

    /** The token's subscriptions as "DID:CH". */
    public static synchronized List<String> subscriptions(String token) {
        List<String> out = new ArrayList<>();
        for (List<Subscriber> list : SUBS.values()) {
            for (Subscriber s : list) {
                if (s.token.equals(token)) {
                    out.add(s.did + ":" + s.ch);
                }
            }
        }
        return out;
    }

    public static synchronized List<Subscriber> subscribers(String did) {
        List<Subscriber> list = SUBS.get(did);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static synchronized void setPush(String token, boolean on) {
        if (on) {
            PUSH_OFF.remove(token);
        } else {
            PUSH_OFF.add(token);
        }
    }

    public static synchronized boolean isPushOn(String token) {
        return !PUSH_OFF.contains(token);
    }

    public static synchronized void setSubKey(String did, String key) {
        SUB_KEYS.put(did, key);
    }

    public static synchronized String getSubKey(String did) {
        return SUB_KEYS.get(did);
    }

    /**
     * A device raises an alarm: it is kept in the device's event history (and its file, if any,
     * under fileName) and put in the inbox of each subscriber of that channel whose push is on.
     * Returns how many subscribers it was delivered to.
     */
    public static synchronized int alarm(String did, int ch, String content, String payload, String fileName, byte[] file) {
        Alarm a = new Alarm(did, ch, System.currentTimeMillis() / 1000, content, payload, fileName, file);
        EVENTS.computeIfAbsent(did, k -> new ArrayList<>()).add(a);
        if (fileName != null && file != null) {
            FILES.put(fileName, file);
        }
        int n = 0;
        for (Subscriber s : subscribers(did)) {
            if (s.ch == ch && isPushOn(s.token)) {
                INBOX.computeIfAbsent(s.token, k -> new LinkedBlockingQueue<>()).add(a);
                n++;
            }
        }
        return n;
    }

    /** Waits up to timeoutMs for the token's next alarm; null when none came. */
    public static Alarm receive(String token, long timeoutMs) throws InterruptedException {
        LinkedBlockingQueue<Alarm> q;
        synchronized (PushService.class) {
            q = INBOX.computeIfAbsent(token, k -> new LinkedBlockingQueue<>());
        }
        return q.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public static synchronized byte[] file(String fileName) {
        return FILES.get(fileName);
    }

    /** The device's events, oldest first. */
    public static synchronized List<Alarm> events(String did) {
        List<Alarm> list = EVENTS.get(did);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static synchronized void deleteEvent(String did, long utct) {
        List<Alarm> list = EVENTS.get(did);
        if (list != null) {
            list.removeIf(a -> a.utct == utct);
        }
    }
}
