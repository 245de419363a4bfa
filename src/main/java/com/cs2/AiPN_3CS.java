/*
 * Static entry points to a native library. Each method passes its arguments unchanged to the
 * matching native method in AiPN_3CSJNI and returns that method's int or String result. A struct
 * argument crosses the boundary as two values: its native address from getCPtr and the wrapper
 * itself. The int[] and long[] parameters are arrays, so native code can write values into them
 * that the caller reads after the call returns.
 */
package com.cs2;

public class AiPN_3CS implements AiPN_3CSConstants {
  public static int AiPN_3CS_APIBreak() {
    return AiPN_3CSJNI.AiPN_3CS_APIBreak();
  }

  public static int AiPN_3CS_DeInitialize() {
    return AiPN_3CSJNI.AiPN_3CS_DeInitialize();
  }

  public static int AiPN_3CS_DeleteEvents(st_AiPN_3CS_EventList pEvtList) {
    // Passing the wrapper next to its address keeps it reachable for the whole native call, so its
    // finalizer cannot free the struct during the call. A null list reaches native code as address
    // 0.
    return AiPN_3CSJNI.AiPN_3CS_DeleteEvents(st_AiPN_3CS_EventList.getCPtr(pEvtList), pEvtList);
  }

  public static int AiPN_3CS_DeleteEventsCloud(st_AiPN_3CS_EventList pEvtList, int[] p_err) {
    return AiPN_3CSJNI.AiPN_3CS_DeleteEventsCloud(st_AiPN_3CS_EventList.getCPtr(pEvtList), pEvtList, p_err);
  }

  public static int AiPN_3CS_DownloadFile(st_AiPN_3CS_File pFile, String pDID, String pLocalFilename, int timeout, int[] p_err) {
    return AiPN_3CSJNI.AiPN_3CS_DownloadFile(st_AiPN_3CS_File.getCPtr(pFile), pFile, pDID, pLocalFilename, timeout, p_err);
  }

  public static String AiPN_3CS_GetAPIVersion(long[] pTimestamp) {
    return AiPN_3CSJNI.AiPN_3CS_GetAPIVersion(pTimestamp);
  }

  public static int AiPN_3CS_GetFileDownloadStatus(st_AiPN_3CS_File pFile, String pDID, String pLocalFilename, long[] p_downloaded, long[] p_filesize) {
    // p_downloaded and p_filesize are arrays, so any values native code writes into them are
    // visible to the caller after the call.
    return AiPN_3CSJNI.AiPN_3CS_GetFileDownloadStatus(st_AiPN_3CS_File.getCPtr(pFile), pFile, pDID, pLocalFilename, p_downloaded, p_filesize);
  }

  public static int AiPN_3CS_Initialize(String pAPIKey, String pDID, String pAuthInfo, int[] p_err) {
    return AiPN_3CSJNI.AiPN_3CS_Initialize(pAPIKey, pDID, pAuthInfo, p_err);
  }

  public static int AiPN_3CS_LoadEventFileList(st_AiPN_3CS_Event pEvt, String pDID, int[] p_err) {
    return AiPN_3CSJNI.AiPN_3CS_LoadEventFileList(st_AiPN_3CS_Event.getCPtr(pEvt), pEvt, pDID, p_err);
  }

  public static int AiPN_3CS_LoadEventPushContent(st_AiPN_3CS_Event pEvt, String pDID, int[] p_err) {
    return AiPN_3CSJNI.AiPN_3CS_LoadEventPushContent(st_AiPN_3CS_Event.getCPtr(pEvt), pEvt, pDID, p_err);
  }

  public static int AiPN_3CS_QueryEventList(st_AiPN_3CS_EventList pEvtList, String pDID, long beginUTCT, long endUTCT, int skipCount, int maxEvent, int descending) {
    // The begin and end bounds, skip count, maximum and descending flag go to native code as
    // given, with no range or sign check on the Java side.
    return AiPN_3CSJNI.AiPN_3CS_QueryEventList(st_AiPN_3CS_EventList.getCPtr(pEvtList), pEvtList, pDID, beginUTCT, endUTCT, skipCount, maxEvent, descending);
  }

  public static int AiPN_3CS_ReleaseEventList(st_AiPN_3CS_EventList pEvtList) {
    return AiPN_3CSJNI.AiPN_3CS_ReleaseEventList(st_AiPN_3CS_EventList.getCPtr(pEvtList), pEvtList);
  }

  public static int AiPN_3CS_Sync(String pDID, String pAuth_after, int timeout, int[] p_err) {
    return AiPN_3CSJNI.AiPN_3CS_Sync(pDID, pAuth_after, timeout, p_err);
  }

}
