/*
 * Finds the current process name and caches it in a static field. It first looks for the process's
 * own pid in the activity manager's running-process list. If that gives no match, it reads the
 * kernel command line for the pid instead.
 */
package app.remote;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Process;

import app.util.ContextHolder;

import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ProcessUtils {
    public static String processName;
    public static CopyOnWriteArrayList observers;

    static {
        new CopyOnWriteArraySet<>();
        observers = new CopyOnWriteArrayList<>();
    }

    public static String getProcessName() {
        // A null or empty cached name causes a fresh lookup on every call, so a failed lookup is
        // retried next time.
        if (processName == null || processName.length() == 0) {
            int pid = Process.myPid();
            ActivityManager activityManager = (ActivityManager) ContextHolder.getContext().getSystemService("activity");
            if (activityManager != null) {
                List<RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
                // A null or empty process list falls through to the /proc lookup.
                if (!(appProcessList == null || appProcessList.isEmpty())) {
                    for (RunningAppProcessInfo appProcess : appProcessList) {
                        if (appProcess != null && appProcess.pid == pid) {
                            processName = appProcess.processName;
                            return processName;
                        }
                    }
                }
            }
            // Fall back to the process command line
            byte[] b = new byte[128];
            FileInputStream in = null;
            try {
                in = new FileInputStream("/proc/" + pid + "/cmdline");

                // Reads at most 128 bytes, so a longer command line is cut to that size.
                int len = in.read(b);
                if (len > 0) {
                    // Setting len to i ends the loop, so the name stops at the first zero or
                    // negative byte. For example, a 12-byte read of "app:service" followed by NUL
                    // finds byte 11 is 0, len becomes 11 and the name is "app:service".
                    for (int i = 0; i < len; i++) {
                        if (b[i] <= 0) {
                            len = i;
                        }
                    }
                    processName = new String(b, 0, len);
                } else {
                    // A read returning 0 or -1 leaves the name null.
                    processName = null;
                }

                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e3) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e22) {
                        e22.printStackTrace();
                    }
                }
                // Any exception while opening or reading leaves the name null after the stream is
                // closed.
                processName = null;
            } catch (Throwable th) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e222) {
                        e222.printStackTrace();
                    }
                }
                // Non-Exception throwables are rethrown once the stream is closed.
                throw th;
            }
        }
        return processName;
    }

}
