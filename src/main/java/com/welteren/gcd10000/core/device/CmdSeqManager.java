/*
 * Hands out command sequence numbers from one process-wide counter that cycles from SEQ_MIN to
 * SEQ_MAX. Callers reach it through a lazily created singleton.
 */
package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.utils.LogUtilsCore;

public class CmdSeqManager {

    public static final String SERIAL = "serialNo";
    public static final short SEQ_MIN = 1;
    public static final short SEQ_MAX = 23767;

    private static volatile CmdSeqManager instance;

    private static short seq;

    private CmdSeqManager() {}

    /**
     * The volatile field and the second null check inside the lock ensure only one instance is
     * created, even when threads race here.
     */
    public static CmdSeqManager getInstance() {
        if (instance == null) {
            synchronized (CmdSeqManager.class) {
                if (instance == null) {
                    instance = new CmdSeqManager();
                }
            }
        }
        return instance;
    }

    /**
     * Increments first and returns the new value, so the first call returns 1 because seq starts
     * at 0. At SEQ_MAX the next call returns SEQ_MIN, e.g. 23767 -> 1. Locking on the class object
     * guards the static counter for every caller.
     */
    public short getAndIncrement() {
        synchronized (CmdSeqManager.class) {
            if (seq == SEQ_MAX) {
                seq = SEQ_MIN;
            } else {
                seq++;
            }
            LogUtilsCore.d("core_", "seq getAndIncrement:" + seq);
            return seq;
        }
    }
}
