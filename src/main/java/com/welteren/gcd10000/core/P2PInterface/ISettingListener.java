package com.welteren.gcd10000.core.P2PInterface;

import com.welteren.gcd10000.core.DevRetCallback;

/**
 * Receives the replies of the devices: (did, reply text, command sequence number) for each command
 * reply, and the status results of the connection checks.
 */
public interface ISettingListener {
    void retTooManyClient(String did, String result, short seq);

    void retAuth(String did, String result, short seq);

    void retModifyPwd(String did, String result, short seq);

    void retGetFirewareDescList(String did, String result, short seq);

    void startUpgrade(String did, String result, short seq);

    void stopUpgrade(String did, String result, short seq);

    void getUpgradeStatus(String did, String result, short seq);

    void resumeFactory(String did, String result, short seq);

    void retAuthV2(String did, String result, short seq);

    void retMsgNotify(String did, String result, short seq);

    void retModifyPwdByToken(String did, String result, short seq);

    void retOpenStream(String did, String result, short seq);

    void retCloseStream(String did, String result, short seq);

    void retAudioStart(String did, String result, short seq);

    void retAudioStop(String did, String result, short seq);

    void startTalk(String did, String result, short seq);

    void speak(String did, String result, short seq);

    void stopTalk(String did, String result, short seq);

    void retStartDownload(String did, String result, short seq);

    void retDownload(String did, String result, short seq);

    void retStopDownload(String did, String result, short seq);

    void retDeviceInfo(String did, String result, short seq);

    void retDeviceCap(String did, String result, short seq);

    void retGetDeviceTime(String did, String result, short seq);

    void retSetDeviceTime(String did, String result, short seq);

    void retGetDeviceQuality(String did, String result, short seq);

    void retSetDeviceQuality(String did, String result, short seq);

    void retGetRecordSchedule(String did, String result, short seq);

    void retSetRecordSchedule(String did, String result, short seq);

    void retGetIRcutSetting(String did, String result, short seq);

    void retSetIRcutSetting(String did, String result, short seq);

    void getMirrorMode(String did, String result, short seq);

    void setMirrorMode(String did, String result, short seq);

    void getEmailSetting(String did, String result, short seq);

    void setEmailSetting(String did, String result, short seq);

    void getMotion(String did, String result, short seq);

    void setMotion(String did, String result, short seq);

    void getDST(String did, String result, short seq);

    void setDST(String did, String result, short seq);

    void getCodecCfg(String did, String result, short seq);

    void setCodecCfg(String did, String result, short seq);

    void getOSD(String did, String result, short seq);

    void setOSD(String did, String result, short seq);

    void retPTZCap(String did, String result, short seq);

    void retPTZNormal(String did, String result, short seq);

    void retPTZPreset(String did, String result, short seq);

    void retPTZTrack(String did, String result, short seq);

    void retPTZCruise(String did, String result, short seq);

    void retGetRecordInfoByMonth(String did, String result, short seq);

    void retPlaybackStart(String did, String result, short seq);

    void retPlaybackSpeed(String did, String result, short seq);

    void retPlaybackManageChannel(String did, String result, short seq);

    void retPlaybackSeek(String did, String result, short seq);

    void retPlaybackClose(String did, String result, short seq);

    void retPlaybackPause(String did, String result, short seq);

    void retPlaybackInsert(String did, String result, short seq);

    void retPlaybackRemove(String did, String result, short seq);

    void retPlaybackCtl(String did, String result, short seq);

    void remoteReboot(String did, String result, short seq);

    void getNetcardInfo(String did, String result, short seq);

    void retGetSDcardInfo(String did, String result, short seq);

    void retFormatSDcard(String did, String result, short seq);

    void retGetSDcardFormattingProcess(String did, String result, short seq);

    void getWifiInfo(String did, String result, short seq);

    void setWifiInfo(String did, String result, short seq);

    void enterAPMode(String did, String result, short seq);

    void getNetcfg(String did, String result, short seq);

    void setNetcfg(String did, String result, short seq);

    void getAPList(String did, String result, short seq);

    void setWifiInfoV2(String did, String result, short seq);

    void message(String did, String result, short seq);

    void retEventSub(String did, String result, short seq);

    void retEventUnSub(String did, String result, short seq);

    void retClientStreamList(String did, String result, short seq);

    void getVencPrompt(String did, String result, short seq);

    void setVencPrompt(String did, String result, short seq);

    void setDeviceUpdate(String did, String result, short seq);

    void getLight(String did, String result, short seq);

    void setLight(String did, String result, short seq);

    void getChannelList(String did, String result, short seq);

    void setChannelList(String did, String result, short seq);

    void getDetectedDeviceList(String did, String result, short seq);

    void getChanelStatusList(String did, String result, short seq);

    void retGetRecordinfoByDay(String did, String result, DevRetCallback.GetRecordInfoByDayListener listener);

    void retSnapshot(String did, byte[] data, short seq);

    void getSetConfigByHttp(String did, String result, short seq);

    void getScreenShotByHttp(String did, byte[] data, int offset, int length, short seq);

    void vRetGetDeviceStatus(String did, int ret);

    void vRetGetDeviceServerStatus(String did, int ret);

    void vRetGetDeviceServerOffline(String did, int ret);

    void retLocalPlaybackFinish();

    void retRemoteImageDownloadFinish();
}
