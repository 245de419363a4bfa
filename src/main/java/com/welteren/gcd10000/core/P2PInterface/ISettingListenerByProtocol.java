package com.welteren.gcd10000.core.P2PInterface;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.ArrayList;

/** Replies of devices reached by IP address (p6s DIDs); the last text argument is "ok" or "failed". */
public interface ISettingListenerByProtocol {
    void vRetGetDeviceStatus(String did, int ret);

    void retAuth(String did, int result, String status);

    void retOpenStream(String did, String channel, String status);

    void retCloseStream(String did, String channel, String status);

    void retSetDeviceQuality(String did, String channel, String status);

    void retGetDeviceQuality(String did, String channel, Integer mediaType);

    void retDeviceInfo(String did, DeviceInfoVO info);

    void retDeviceCap(String did, String cap);

    void getNetcardInfo(String did, int netCardNum, String status);

    void getNetcfg(String did, NetcfcVO netcfg, String status);

    void retGetRecordInfoByMonth(String did, int dayMask, String status);

    void retGetRecordinfoByDay(String did, ArrayList<RecordListVO> list, String status, DevRetCallback.GetRecordInfoByDayListener listener);

    void retPlaybackStart(String did, String status);

    void retPlaybackClose(String did, String status);

    void retPlaybackSeek(String did, String status);
}
