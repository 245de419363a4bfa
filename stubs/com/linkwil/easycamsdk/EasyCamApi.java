// Stand-in for the EasyCam SDK entry point (com.linkwil.easycamsdk.EasyCamApi): not the real SDK.
package com.linkwil.easycamsdk;

import java.util.HashSet;
import java.util.Set;

/** Keeps which playback sessions the app asked to suspend; no EasyCam session is opened here. */
public class EasyCamApi {
    private static final EasyCamApi INSTANCE = new EasyCamApi();
    private final Set<Integer> suspended = new HashSet<>();

    public static EasyCamApi getInstance() {
        return INSTANCE;
    }

    /** Suspends or resumes the delivery of the recording played on handle. */
    public synchronized int SetRecordSuspended(int handle, boolean suspend) {
        if (suspend) {
            suspended.add(handle);
        } else {
            suspended.remove(handle);
        }
        return 0;
    }
}
