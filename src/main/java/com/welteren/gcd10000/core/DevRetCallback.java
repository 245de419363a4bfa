package com.welteren.gcd10000.core;

import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/** Callbacks for single device requests. */
public class DevRetCallback {

    /** Result of the query of the records of one day. */
    public interface GetRecordInfoByDayListener {
        void onSuccess(List<RecordListVO> recordList);

        void onFail(String reason);
    }

    /** Result of a wake-up state query of a low-power device. */
    public interface GetWakeupStateListener {
        void onWakeUpResult(String did, int ret);
    }
}
