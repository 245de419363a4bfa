/*
 * Java handle over a native file struct. Each accessor reads or writes one field directly in
 * native memory, and an instance of this class is what DownloadFile and GetFileDownloadStatus
 * receive by address.
 */
package com.cs2;

public class st_AiPN_3CS_File {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public st_AiPN_3CS_File(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(st_AiPN_3CS_File obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // A borrowed wrapper, such as one from Event.getFiles or get_File_element, skips the native
      // free and only sets its address to 0.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AiPN_3CSJNI.delete_st_AiPN_3CS_File(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setEventID(long value) {
    AiPN_3CSJNI.st_AiPN_3CS_File_EventID_set(swigCPtr, this, value);
  }

  public long getEventID() {
    return AiPN_3CSJNI.st_AiPN_3CS_File_EventID_get(swigCPtr, this);
  }

  public void setFileIndex(int value) {
    AiPN_3CSJNI.st_AiPN_3CS_File_FileIndex_set(swigCPtr, this, value);
  }

  public int getFileIndex() {
    return AiPN_3CSJNI.st_AiPN_3CS_File_FileIndex_get(swigCPtr, this);
  }

  public void setFileExt(String value) {
    AiPN_3CSJNI.st_AiPN_3CS_File_FileExt_set(swigCPtr, this, value);
  }

  public String getFileExt() {
    return AiPN_3CSJNI.st_AiPN_3CS_File_FileExt_get(swigCPtr, this);
  }

  public void setFileSize(long value) {
    AiPN_3CSJNI.st_AiPN_3CS_File_FileSize_set(swigCPtr, this, value);
  }

  public long getFileSize() {
    return AiPN_3CSJNI.st_AiPN_3CS_File_FileSize_get(swigCPtr, this);
  }

  public st_AiPN_3CS_File() {
    // The wrapper owns the struct it allocates, so delete or finalization frees it.
    this(AiPN_3CSJNI.new_st_AiPN_3CS_File(), true);
  }

}
