// Stand-in for the wake-up client of the P2P SDK (com.welteren.gcd10000.core.utils.WakeupQuery): the makers' wake-up servers can't be had here.
package com.welteren.gcd10000.core.utils;

import java.util.ArrayList;

/**
 * Wake-up state query of a low-power device at the wake-up servers given by the caller.
 * The servers named in the code are not contacted from this build, so every query ends as
 * "no server answered".
 */
public class WakeupQuery {
    /** No wake-up server answered. */
    public static final int ERROR_NO_SERVER_ANSWER = -1;

    public int query(String did, String key, ArrayList<String> serverIps) {
        LogUtilsCore.e("core_", "wakeup query not sent for " + did + " (" + serverIps.size() + " servers)");
        return ERROR_NO_SERVER_ANSWER;
    }
}
