/*
 * Java handle over a native event-list struct. It uses the same address-plus-ownership scheme as
 * the event wrapper, and its fields live in native memory, read or written through AiPN_3CSJNI on
 * each call.
 */
package com.cs2;

public class st_AiPN_3CS_EventList {
  private transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public st_AiPN_3CS_EventList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(st_AiPN_3CS_EventList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // A list that does not own its memory only drops its address here and leaves the native
      // struct alone.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AiPN_3CSJNI.delete_st_AiPN_3CS_EventList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setDID(String value) {
    AiPN_3CSJNI.st_AiPN_3CS_EventList_DID_set(swigCPtr, this, value);
  }

  public String getDID() {
    return AiPN_3CSJNI.st_AiPN_3CS_EventList_DID_get(swigCPtr, this);
  }

  public void setNumEvents(long value) {
    AiPN_3CSJNI.st_AiPN_3CS_EventList_numEvents_set(swigCPtr, this, value);
  }

  public long getNumEvents() {
    return AiPN_3CSJNI.st_AiPN_3CS_EventList_numEvents_get(swigCPtr, this);
  }

  public void setEvents(st_AiPN_3CS_Event value) {
    AiPN_3CSJNI.st_AiPN_3CS_EventList_Events_set(swigCPtr, this, st_AiPN_3CS_Event.getCPtr(value), value);
  }

  public st_AiPN_3CS_Event getEvents() {
    long cPtr = AiPN_3CSJNI.st_AiPN_3CS_EventList_Events_get(swigCPtr, this);
    return (cPtr == 0) ? null : new st_AiPN_3CS_Event(cPtr, false);
  }

  public st_AiPN_3CS_Event get_Event_element(int index) {
    // The index goes to native code unchecked. A native result of 0 becomes null; any other result
    // becomes a borrowed Event wrapper, which must not be used after the list's native memory is
    // gone.
    long cPtr = AiPN_3CSJNI.st_AiPN_3CS_EventList_get_Event_element(swigCPtr, this, index);
    return (cPtr == 0) ? null : new st_AiPN_3CS_Event(cPtr, false);
  }

  public st_AiPN_3CS_EventList() {
    // The new native list is owned by this wrapper, so delete or finalization frees it.
    this(AiPN_3CSJNI.new_st_AiPN_3CS_EventList(), true);
  }

}
