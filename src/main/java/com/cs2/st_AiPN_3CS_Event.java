/*
 * Java handle over a native event struct: it holds the struct's address and an ownership flag.
 * Every getter and setter reads or writes the field in native memory through AiPN_3CSJNI, so the
 * handle keeps no copies of the field values. Nested file structs come back as non-owning
 * wrappers, so freeing stays with whoever owns the event's memory.
 */
package com.cs2;

public class st_AiPN_3CS_Event {
  private transient long swigCPtr;
  /**
   * When true, delete frees the native struct. Wrappers built with false only borrow memory they
   * must not free.
   */
  public transient boolean swigCMemOwn;

  public st_AiPN_3CS_Event(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(st_AiPN_3CS_Event obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The flag is cleared before the native free, and the address is set to 0 afterwards. A
      // second delete, whether called directly or through finalize, then does nothing, and
      // synchronized stops two threads from freeing the struct at once.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AiPN_3CSJNI.delete_st_AiPN_3CS_Event(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setUTCT(long value) {
    AiPN_3CSJNI.st_AiPN_3CS_Event_UTCT_set(swigCPtr, this, value);
  }

  public long getUTCT() {
    return AiPN_3CSJNI.st_AiPN_3CS_Event_UTCT_get(swigCPtr, this);
  }

  public void setContentSize(long value) {
    AiPN_3CSJNI.st_AiPN_3CS_Event_ContentSize_set(swigCPtr, this, value);
  }

  public long getContentSize() {
    return AiPN_3CSJNI.st_AiPN_3CS_Event_ContentSize_get(swigCPtr, this);
  }

  public void setPPushContent(String value) {
    AiPN_3CSJNI.st_AiPN_3CS_Event_pPushContent_set(swigCPtr, this, value);
  }

  public String getPPushContent() {
    return AiPN_3CSJNI.st_AiPN_3CS_Event_pPushContent_get(swigCPtr, this);
  }

  public void setNumFiles(long value) {
    AiPN_3CSJNI.st_AiPN_3CS_Event_numFiles_set(swigCPtr, this, value);
  }

  public long getNumFiles() {
    return AiPN_3CSJNI.st_AiPN_3CS_Event_numFiles_get(swigCPtr, this);
  }

  public void setFiles(st_AiPN_3CS_File value) {
    AiPN_3CSJNI.st_AiPN_3CS_Event_Files_set(swigCPtr, this, st_AiPN_3CS_File.getCPtr(value), value);
  }

  public st_AiPN_3CS_File getFiles() {
    long cPtr = AiPN_3CSJNI.st_AiPN_3CS_Event_Files_get(swigCPtr, this);
    return (cPtr == 0) ? null : new st_AiPN_3CS_File(cPtr, false);
  }

  public st_AiPN_3CS_File get_File_element(int index) {
    // The index is passed to native code with no check on the Java side. A result of 0 becomes
    // null; any other result becomes a borrowed wrapper that is usable only while the event's
    // native memory is alive.
    long cPtr = AiPN_3CSJNI.st_AiPN_3CS_Event_get_File_element(swigCPtr, this, index);
    return (cPtr == 0) ? null : new st_AiPN_3CS_File(cPtr, false);
  }

  public st_AiPN_3CS_Event() {
    // Allocates a new native struct and owns it, so delete or finalization frees it.
    this(AiPN_3CSJNI.new_st_AiPN_3CS_Event(), true);
  }

}
