package com.welteren.gcd10000.core.P2PInterface.obs;

import com.welteren.gcd10000.core.entity.MULTI_OBS;

/**
 * Results of multi-channel cloud record queries: the ObsRetListener results (the I-frame and
 * month queries take it as one) and the records of all channels.
 */
public interface MultiObsRetListener extends ObsRetListener {
    void multiAll(MULTI_OBS all);
}
