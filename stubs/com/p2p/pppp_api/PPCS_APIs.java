// Stand-in for the CS2 PPCS P2P SDK (com.p2p.pppp_api.PPCS_APIs): not the real SDK.
package com.p2p.pppp_api;

import java.util.ArrayList;
import java.util.List;

import standin.camera.StandInCamera;

/**
 * The calls the app makes on the P2P SDK, with the SDK's error codes. The devices reachable are
 * the stand-in cameras (standin.camera.StandInCamera), found by their DID; a handle is the index
 * of a session opened with one of them.
 */
public class PPCS_APIs {
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_TIMEOUT = -13;
    public static final int ERROR_PPCS_USER_CONNECT_BREAK = -19;

    private static boolean initialized;
    private static final List<StandInCamera.Session> sessions = new ArrayList<>();

    public static synchronized int PPCS_Initialize(byte[] parameter) {
        if (initialized) {
            return ERROR_PPCS_ALREADY_INITIALIZED;
        }
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static synchronized int PPCS_DeInitialize() {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        initialized = false;
        // As the SDK's: every session ends with it, so a handle from before is dead after the next init.
        for (StandInCamera.Session s : sessions) {
            s.close();
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Stops connect attempts in progress; none can be in progress here. */
    public static int PPCS_Connect_Break() {
        return initialized ? ERROR_PPCS_SUCCESSFUL : ERROR_PPCS_NOT_INITIALIZED;
    }

    /** Returns a session handle (>= 0) or an error code. */
    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        return connect(did);
    }

    /** As PPCS_Connect; serverString is the init string or a JSON object holding it. */
    public static int PPCS_ConnectByServer(String did, byte enableLanSearch, int udpPort, String serverString) {
        if (serverString == null || serverString.isEmpty()) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        return connect(did);
    }

    private static synchronized int connect(String did) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        if (did == null || did.trim().isEmpty()) {
            return ERROR_PPCS_INVALID_ID;
        }
        StandInCamera camera = StandInCamera.find(did);
        if (camera == null || !camera.isOnline()) {
            return ERROR_PPCS_DEVICE_NOT_ONLINE;
        }
        sessions.add(camera.open());
        return sessions.size() - 1;
    }

    private static synchronized StandInCamera.Session session(int handle) {
        return initialized && handle >= 0 && handle < sessions.size() ? sessions.get(handle) : null;
    }

    /** The SDK's answer for a handle that has no live session. */
    private static int dead(StandInCamera.Session s) {
        return !initialized ? ERROR_PPCS_NOT_INITIALIZED : s == null ? ERROR_PPCS_INVALID_SESSION_HANDLE : ERROR_PPCS_SESSION_CLOSED_TIMEOUT;
    }

    /** Fills session with the state of the session; 0 while it is alive. */
    public static int PPCS_Check(int handle, st_PPCS_Session session) {
        StandInCamera.Session s = session(handle);
        if (s == null || !s.alive()) {
            return dead(s);
        }
        session.Skt = handle;
        session.RemoteIP = "127.0.0.1";
        session.MyLocalIP = "127.0.0.1";
        session.DID = s.camera().did;
        session.bMode = 0;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Reads up to size[0] bytes of channel into buf; size[0] is set to the bytes read. */
    public static int PPCS_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
        StandInCamera.Session s = session(handle);
        try {
            int ret = s == null ? -1 : s.read(channel, buf, size, timeoutMs);
            if (ret != -1) {
                return ret;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        size[0] = 0;
        return dead(s);
    }

    /** Sends len bytes of buf on channel; returns the bytes sent or an error code. */
    public static int PPCS_Write(int handle, byte channel, byte[] buf, int len) {
        StandInCamera.Session s = session(handle);
        return s != null && s.alive() ? s.write(channel, buf, len) : dead(s);
    }

    public static int PPCS_Close(int handle) {
        StandInCamera.Session s = session(handle);
        if (s == null) {
            return dead(null);
        }
        s.close();
        return ERROR_PPCS_SUCCESSFUL;
    }
}
