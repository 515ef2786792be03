/*
 * Wraps a native set of dial parameters: a called number, account id, uuid, prefix, display name,
 * custom data, call identifier, connect flags, custom headers and two boolean switches. Getters
 * and setters pass this object's pointer to DatatypesJNI. Wrapper arguments are turned into raw
 * pointers with their getCPtr. Object-valued getters return wrappers built with ownership false,
 * and toString returns the native text form.
 */
package com.allaza.sipmanager.datatypes;

public class DialParams {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an existing pointer; cMemoryOwn decides whether delete, and so finalize, frees it.
   */
  public DialParams(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DialParams obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Releases the native object only when owned, then zeroes the pointer so later calls, including
   * the one from finalize, change nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_DialParams(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DialParams() {
    this(DatatypesJNI.new_DialParams(), true);
  }

  /**
   * The returned CalledNumber is created with ownership false and points at native data reached
   * through this DialParams.
   */
  public CalledNumber getCalledNumber() {
    return new CalledNumber(DatatypesJNI.DialParams_getCalledNumber(swigCPtr, this), false);
  }

  public boolean isSkipOutgoingCallingRules() {
    return DatatypesJNI.DialParams_isSkipOutgoingCallingRules(swigCPtr, this);
  }

  public boolean isMakeActiveCallForSound() {
    return DatatypesJNI.DialParams_isMakeActiveCallForSound(swigCPtr, this);
  }

  public int getAccountId() {
    return DatatypesJNI.DialParams_getAccountId(swigCPtr, this);
  }

  public String getUuid() {
    return DatatypesJNI.DialParams_getUuid(swigCPtr, this);
  }

  public String getPrefix() {
    return DatatypesJNI.DialParams_getPrefix(swigCPtr, this);
  }

  public String getDisplayName() {
    return DatatypesJNI.DialParams_getDisplayName(swigCPtr, this);
  }

  public String getCustomData() {
    return DatatypesJNI.DialParams_getCustomData(swigCPtr, this);
  }

  public String getCallIdentifier() {
    return DatatypesJNI.DialParams_getCallIdentifier(swigCPtr, this);
  }

  /**
   * Returns a non-owning wrapper over the connect flags; new flags go in by pointer through
   * setConnectFlags.
   */
  public CallConnectFlagsSet getConnectFlags() {
    return new CallConnectFlagsSet(DatatypesJNI.DialParams_getConnectFlags(swigCPtr, this), false);
  }

  public StringToStringMultimap getCustomHeaders() {
    return new StringToStringMultimap(DatatypesJNI.DialParams_getCustomHeaders(swigCPtr, this), false);
  }

  /**
   * Sends both the raw pointer and the wrapper; a null calledNumber becomes pointer 0 through
   * getCPtr.
   */
  public void setCalledNumber(CalledNumber calledNumber) {
    DatatypesJNI.DialParams_setCalledNumber(swigCPtr, this, CalledNumber.getCPtr(calledNumber), calledNumber);
  }

  public void setSkipOutgoingCallingRules(boolean skipOutgoingCallingRules) {
    DatatypesJNI.DialParams_setSkipOutgoingCallingRules(swigCPtr, this, skipOutgoingCallingRules);
  }

  public void setMakeActiveCallForSound(boolean makeActiveCallForSound) {
    DatatypesJNI.DialParams_setMakeActiveCallForSound(swigCPtr, this, makeActiveCallForSound);
  }

  public void setAccountId(int accountId) {
    DatatypesJNI.DialParams_setAccountId(swigCPtr, this, accountId);
  }

  public void setUuid(String uuid) {
    DatatypesJNI.DialParams_setUuid(swigCPtr, this, uuid);
  }

  public void setPrefix(String prefix) {
    DatatypesJNI.DialParams_setPrefix(swigCPtr, this, prefix);
  }

  public void setDisplayName(String displayName) {
    DatatypesJNI.DialParams_setDisplayName(swigCPtr, this, displayName);
  }

  public void setCustomData(String customData) {
    DatatypesJNI.DialParams_setCustomData(swigCPtr, this, customData);
  }

  public void setCallIdentifier(String callIdentifier) {
    DatatypesJNI.DialParams_setCallIdentifier(swigCPtr, this, callIdentifier);
  }

  /**
   * Same pointer-plus-wrapper convention as setCalledNumber, with null mapped to 0.
   */
  public void setConnectFlags(CallConnectFlagsSet connectFlags) {
    DatatypesJNI.DialParams_setConnectFlags(swigCPtr, this, CallConnectFlagsSet.getCPtr(connectFlags), connectFlags);
  }

  public void setCustomHeaders(StringToStringMultimap customHeaders) {
    DatatypesJNI.DialParams_setCustomHeaders(swigCPtr, this, StringToStringMultimap.getCPtr(customHeaders), customHeaders);
  }

  /**
   * Text comes from DatatypesJNI rather than from Object's default format.
   */
  public String toString() {
    return DatatypesJNI.DialParams_toString(swigCPtr, this);
  }

}
