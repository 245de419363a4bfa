// Stand-in for the NDT_API_PPCS native library behind com.jaldario.ppcs_api.NDT_API: not the real library.
package standin.natives;

import com.jaldario.ppcs_api.st_NDT_NetInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The NDT calls the app makes. This stand-in reaches no NDT server: it keeps its initialised state
 * and reports this machine's LAN address, while sending to a server fails and, as nothing was sent,
 * no session handle exists to receive on. The server time in the version string is therefore 0.
 */
public final class NdtStandIn {
    static final int NO_ERROR = 0;
    static final int ALREADY_INITIALIZED = -1;
    static final int NOT_INITIALIZED = -2;
    static final int TIME_OUT = -3;
    static final int INVALID_PARAMETER = -5;
    static final int INVALID_SESSION_HANDLE = -11;

    private static boolean initialized;

    static synchronized int initialize(String initString, int timeout, String loadPath, String key) {
        if (initialized) {
            return ALREADY_INITIALIZED;
        }
        if (initString == null || initString.isEmpty()) {
            return INVALID_PARAMETER;
        }
        initialized = true;
        return NO_ERROR;
    }

    static synchronized int deInitialize() {
        if (!initialized) {
            return NOT_INITIALIZED;
        }
        initialized = false;
        return NO_ERROR;
    }

    /** "UTCT=0x" and 8 hex digits of the server's time, unknown (0) here; version[0] = the stand-in's version. */
    static String apiVersion(int[] version) {
        if (version != null && version.length > 0) {
            version[0] = 0x01000000;
        }
        return "NDT stand-in 1.0.0.0 UTCT=0x00000000";
    }

    /** address = this machine's first non-loopback IPv4 address; name (the WAN address) stays empty. */
    static int networkDetect(st_NDT_NetInfo info, int timeout) {
        if (!initialized) {
            return NOT_INITIALIZED;
        }
        try {
            for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(n.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        byte[] s = a.getHostAddress().getBytes();
                        System.arraycopy(s, 0, info.address, 0, Math.min(s.length, info.address.length - 1));
                        return NO_ERROR;
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces readable: nothing to report
        }
        return NO_ERROR;
    }

    static int sendTo(String did, byte[] buf, int len, int mode, String server, String key) {
        if (!initialized) {
            return NOT_INITIALIZED;
        }
        if (did == null || buf == null || len <= 0 || len > buf.length) {
            return INVALID_PARAMETER;
        }
        return TIME_OUT;
    }

    static int recvFrom(int handle, byte[] buf, int[] len, int timeout) {
        return initialized ? INVALID_SESSION_HANDLE : NOT_INITIALIZED;
    }

    static int closeHandle(int handle) {
        return initialized ? INVALID_SESSION_HANDLE : NOT_INITIALIZED;
    }
}
