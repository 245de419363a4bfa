package com.welteren.gcd10000.core.P2PInterface.obs;

import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/** Results of cloud record queries. */
public interface ObsRetListener {
    void retObsRecordList(List<RecordListVO> list);

    void retObsFile(OBS_FILE file);

    void getInfoByMonth(String dayMask);
}
