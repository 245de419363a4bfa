package com.welteren.gcd10000.core.P2PInterface;

import com.p2p.pppp_api.st_PPCS_Session;

/** Receives the session information of a checked P2P connection. */
public interface IPCallback {
    void onResult(st_PPCS_Session session);
}
