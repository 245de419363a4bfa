// Stand-in for the AiPN 3CS SDK's native layer (com.cs2.AiPN_3CSJNI, cloud event store): not the real SDK. Events come from the in-memory standin.push.PushService.
package com.cs2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.push.PushService;

/**
 * The structs live in a table keyed by their "pointer" (0 = none). An event list holds the
 * pointers of its events and an event those of its files. Errors: -1 not initialized, -3 no such
 * event or file, -4 the local file can't be written, -5 invalid parameter.
 */
public class AiPN_3CSJNI {
    private static final int NOT_INITIALIZED = -1, NO_SUCH_EVENT = -3, WRITE_FAILED = -4, INVALID_PARAMETER = -5;

    private static final class Event {
        long utct, contentSize, numFiles;
        String pushContent;
        long[] files = new long[0];
    }

    private static final class File {
        long eventID, fileSize;
        int fileIndex;
        String fileExt;
    }

    private static final class EventList {
        String did;
        long numEvents;
        long[] events = new long[0];
    }

    private static final Map<Long, Object> MEM = new HashMap<>();
    private static final Map<String, long[]> DOWNLOADS = new HashMap<>();
    private static long next = 1;
    private static boolean initialized;

    private static synchronized long alloc(Object o) {
        MEM.put(next, o);
        return next++;
    }

    private static synchronized void free(long p) {
        MEM.remove(p);
    }

    private static synchronized Event ev(long p) {
        Object o = MEM.get(p);
        return o instanceof Event ? (Event) o : new Event();
    }

    private static synchronized File fl(long p) {
        Object o = MEM.get(p);
        return o instanceof File ? (File) o : new File();
    }

    private static synchronized EventList lst(long p) {
        Object o = MEM.get(p);
        return o instanceof EventList ? (EventList) o : new EventList();
    }

    private static long element(long[] a, int i) {
        return i >= 0 && i < a.length ? a[i] : 0;
    }

    private static PushService.Alarm find(String did, long utct) {
        for (PushService.Alarm a : PushService.events(did)) {
            if (a.utct == utct) {
                return a;
            }
        }
        return null;
    }

    public static long new_st_AiPN_3CS_Event() { return alloc(new Event()); }
    public static long new_st_AiPN_3CS_File() { return alloc(new File()); }
    public static long new_st_AiPN_3CS_EventList() { return alloc(new EventList()); }
    public static void delete_st_AiPN_3CS_Event(long p) { free(p); }
    public static void delete_st_AiPN_3CS_File(long p) { free(p); }
    public static void delete_st_AiPN_3CS_EventList(long p) { free(p); }

    public static void st_AiPN_3CS_Event_UTCT_set(long p, st_AiPN_3CS_Event o, long v) { ev(p).utct = v; }
    public static long st_AiPN_3CS_Event_UTCT_get(long p, st_AiPN_3CS_Event o) { return ev(p).utct; }
    public static void st_AiPN_3CS_Event_ContentSize_set(long p, st_AiPN_3CS_Event o, long v) { ev(p).contentSize = v; }
    public static long st_AiPN_3CS_Event_ContentSize_get(long p, st_AiPN_3CS_Event o) { return ev(p).contentSize; }
    public static void st_AiPN_3CS_Event_pPushContent_set(long p, st_AiPN_3CS_Event o, String v) { ev(p).pushContent = v; }
    public static String st_AiPN_3CS_Event_pPushContent_get(long p, st_AiPN_3CS_Event o) { return ev(p).pushContent; }
    public static void st_AiPN_3CS_Event_numFiles_set(long p, st_AiPN_3CS_Event o, long v) { ev(p).numFiles = v; }
    public static long st_AiPN_3CS_Event_numFiles_get(long p, st_AiPN_3CS_Event o) { return ev(p).numFiles; }
    public static void st_AiPN_3CS_Event_Files_set(long p, st_AiPN_3CS_Event o, long f, st_AiPN_3CS_File fo) { ev(p).files = f == 0 ? new long[0] : new long[]{f}; }
    public static long st_AiPN_3CS_Event_Files_get(long p, st_AiPN_3CS_Event o) { return element(ev(p).files, 0); }
    public static long st_AiPN_3CS_Event_get_File_element(long p, st_AiPN_3CS_Event o, int i) { return element(ev(p).files, i); }

    public static void st_AiPN_3CS_File_EventID_set(long p, st_AiPN_3CS_File o, long v) { fl(p).eventID = v; }
    public static long st_AiPN_3CS_File_EventID_get(long p, st_AiPN_3CS_File o) { return fl(p).eventID; }
    public static void st_AiPN_3CS_File_FileIndex_set(long p, st_AiPN_3CS_File o, int v) { fl(p).fileIndex = v; }
    public static int st_AiPN_3CS_File_FileIndex_get(long p, st_AiPN_3CS_File o) { return fl(p).fileIndex; }
    public static void st_AiPN_3CS_File_FileExt_set(long p, st_AiPN_3CS_File o, String v) { fl(p).fileExt = v; }
    public static String st_AiPN_3CS_File_FileExt_get(long p, st_AiPN_3CS_File o) { return fl(p).fileExt; }
    public static void st_AiPN_3CS_File_FileSize_set(long p, st_AiPN_3CS_File o, long v) { fl(p).fileSize = v; }
    public static long st_AiPN_3CS_File_FileSize_get(long p, st_AiPN_3CS_File o) { return fl(p).fileSize; }

    public static void st_AiPN_3CS_EventList_DID_set(long p, st_AiPN_3CS_EventList o, String v) { lst(p).did = v; }
    public static String st_AiPN_3CS_EventList_DID_get(long p, st_AiPN_3CS_EventList o) { return lst(p).did; }
    public static void st_AiPN_3CS_EventList_numEvents_set(long p, st_AiPN_3CS_EventList o, long v) { lst(p).numEvents = v; }
    public static long st_AiPN_3CS_EventList_numEvents_get(long p, st_AiPN_3CS_EventList o) { return lst(p).numEvents; }
    public static void st_AiPN_3CS_EventList_Events_set(long p, st_AiPN_3CS_EventList o, long e, st_AiPN_3CS_Event eo) { lst(p).events = e == 0 ? new long[0] : new long[]{e}; }
    public static long st_AiPN_3CS_EventList_Events_get(long p, st_AiPN_3CS_EventList o) { return element(lst(p).events, 0); }
    public static long st_AiPN_3CS_EventList_get_Event_element(long p, st_AiPN_3CS_EventList o, int i) { return element(lst(p).events, i); }

    public static synchronized int AiPN_3CS_Initialize(String info, String auth, String repositoryDir, int[] err) {
        if (initialized) {
            return AiPN_3CSConstants.ERROR_AiPN_3CS_AlreadyInitialize;
        }
        if (info == null || info.isEmpty()) {
            return INVALID_PARAMETER;
        }
        initialized = true;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static synchronized int AiPN_3CS_DeInitialize() {
        initialized = false;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    /** Nothing here blocks, so there is nothing to break. */
    public static int AiPN_3CS_APIBreak() {
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static String AiPN_3CS_GetAPIVersion(long[] timestamp) {
        if (timestamp != null && timestamp.length > 0) {
            timestamp[0] = System.currentTimeMillis() / 1000;
        }
        return "AiPN_3CS stand-in 1.0";
    }

    private static synchronized boolean ready() {
        return initialized;
    }

    /** The events stay on the in-memory server, so there is no local copy to bring up to date. */
    public static int AiPN_3CS_Sync(String did, String auth, int option, int[] err) {
        if (!ready()) {
            return NOT_INITIALIZED;
        }
        return did == null ? INVALID_PARAMETER : AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    /** Fills the list with at most maxEvent of the device's events in [begin, end] (seconds), newest first when descending is 1. */
    public static int AiPN_3CS_QueryEventList(long p, st_AiPN_3CS_EventList o, String did, long begin, long end,
                                              int maxEvent, int descending, int autoLoad) {
        if (!ready()) {
            return NOT_INITIALIZED;
        }
        if (p == 0 || did == null) {
            return INVALID_PARAMETER;
        }
        AiPN_3CS_ReleaseEventList(p, o);
        List<PushService.Alarm> all = PushService.events(did);
        if (descending == 1) {
            Collections.reverse(all);
        }
        long[] out = new long[all.size()];
        int n = 0;
        for (PushService.Alarm a : all) {
            if (a.utct >= begin && a.utct <= end && n < maxEvent) {
                Event e = new Event();
                e.utct = a.utct;
                e.contentSize = a.payload == null ? 0 : a.payload.length();
                e.numFiles = a.file == null ? 0 : 1;
                out[n++] = alloc(e);
            }
        }
        EventList l = lst(p);
        l.did = did;
        l.numEvents = n;
        l.events = Arrays.copyOf(out, n);
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_LoadEventPushContent(long p, st_AiPN_3CS_Event o, String did, int[] err) {
        if (!ready()) {
            return NOT_INITIALIZED;
        }
        Event e = ev(p);
        PushService.Alarm a = find(did, e.utct);
        if (a == null) {
            return NO_SUCH_EVENT;
        }
        e.pushContent = a.payload;
        e.contentSize = a.payload == null ? 0 : a.payload.length();
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_LoadEventFileList(long p, st_AiPN_3CS_Event o, String did, int[] err) {
        if (!ready()) {
            return NOT_INITIALIZED;
        }
        Event e = ev(p);
        PushService.Alarm a = find(did, e.utct);
        if (a == null) {
            return NO_SUCH_EVENT;
        }
        for (long f : e.files) {
            free(f);
        }
        e.files = new long[0];
        if (a.file != null) {
            File f = new File();
            f.eventID = a.utct;
            f.fileSize = a.file.length;
            int dot = a.fileName.lastIndexOf('.');
            f.fileExt = dot < 0 ? "" : a.fileName.substring(dot + 1);
            e.files = new long[]{alloc(f)};
        }
        e.numFiles = e.files.length;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    /** The local copies: there are none, the events stay on the server. */
    public static int AiPN_3CS_DeleteEvents(long p, st_AiPN_3CS_EventList o) {
        return p == 0 ? INVALID_PARAMETER : AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_DeleteEventsCloud(long p, st_AiPN_3CS_EventList o, int[] err) {
        if (!ready()) {
            return NOT_INITIALIZED;
        }
        EventList l = lst(p);
        for (long e : l.events) {
            PushService.deleteEvent(l.did, ev(e).utct);
        }
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static int AiPN_3CS_ReleaseEventList(long p, st_AiPN_3CS_EventList o) {
        EventList l = lst(p);
        for (long e : l.events) {
            for (long f : ev(e).files) {
                free(f);
            }
            free(e);
        }
        l.events = new long[0];
        l.numEvents = 0;
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    /** Writes the event's file to localName. */
    public static int AiPN_3CS_DownloadFile(long p, st_AiPN_3CS_File o, String did, String localName, int timeout, int[] err) {
        if (!ready()) {
            return NOT_INITIALIZED;
        }
        PushService.Alarm a = find(did, fl(p).eventID);
        if (a == null || a.file == null) {
            return NO_SUCH_EVENT;
        }
        synchronized (AiPN_3CSJNI.class) {
            DOWNLOADS.put(localName, new long[]{0, a.file.length});
        }
        try (FileOutputStream out = new FileOutputStream(localName)) {
            out.write(a.file);
        } catch (IOException e) {
            return WRITE_FAILED;
        }
        synchronized (AiPN_3CSJNI.class) {
            DOWNLOADS.put(localName, new long[]{a.file.length, a.file.length});
        }
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }

    public static synchronized int AiPN_3CS_GetFileDownloadStatus(long p, st_AiPN_3CS_File o, String did, String localName,
                                                                  long[] downloaded, long[] total) {
        long[] s = DOWNLOADS.get(localName);
        downloaded[0] = s == null ? 0 : s[0];
        total[0] = s == null ? fl(p).fileSize : s[1];
        return AiPN_3CSConstants.ERROR_AiPN_3CS_NoError;
    }
}
