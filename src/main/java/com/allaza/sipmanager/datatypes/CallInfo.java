/*
 * Wraps a native call-information record so Java code can read one call's identity, parties,
 * state, media, hold, recording and forwarding details. Each getter passes swigCPtr and this to a
 * DatatypesJNI method and converts the result. Ints, longs, booleans and Strings come back as they
 * are, enum codes go through swigToEnum, timestamps become Date, and nested records come back as
 * CalledNumber, StringToStringMap, ZrtpInfo or RingingBehavior wrappers. The object frees its
 * native record at most once through delete, and only if it owns it; after delete swigCPtr is 0,
 * so later native calls receive a zero pointer. A nested enum and static helpers convert
 * forwarding types to and from strings and ints.
 */
package com.allaza.sipmanager.datatypes;

import java.util.Date;

public class CallInfo extends SipManagerObject {
  /**
   * Address of the native record; 0 after delete.
   */
  private transient long swigCPtr;

  /**
   * The base class receives the pointer cast to its own type by CallInfo_SWIGUpcast, while this
   * class keeps the uncast pointer for its own native calls; cMemoryOwn says whether delete must
   * free the record.
   */
  protected CallInfo(long cPtr, boolean cMemoryOwn) {
    super(DatatypesJNI.CallInfo_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers pass a CallInfo to native calls; a null argument maps to pointer 0.
   */
  protected static long getCPtr(CallInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Finalization frees native memory the wrapper still owns when delete was never called
   * explicitly.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so a finalizer and an explicit call cannot both free the record. The inherited
   * ownership flag is cleared before the native delete and the pointer is zeroed afterwards, so a
   * second call skips straight to the base class, which then releases its own part.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_CallInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Allocates a fresh native record that this wrapper owns.
   */
  public CallInfo() {
    this(DatatypesJNI.new_CallInfo(), true);
  }

  public int getCallId() {
    return DatatypesJNI.CallInfo_getCallId(swigCPtr, this);
  }

  public String getAssociatedScriptThreadId() {
    return DatatypesJNI.CallInfo_getAssociatedScriptThreadId(swigCPtr, this);
  }

  /**
   * The map wrapper is built with ownership false, so deleting it never frees the native map; the
   * CalledNumber and ZrtpInfo getters below follow the same rule.
   */
  public StringToStringMap getIncomingSipHeaders() {
    return new StringToStringMap(DatatypesJNI.CallInfo_getIncomingSipHeaders(swigCPtr, this), false);
  }

  public StringToStringMap getOutgoingSipHeaders() {
    return new StringToStringMap(DatatypesJNI.CallInfo_getOutgoingSipHeaders(swigCPtr, this), false);
  }

  public String getCustomData() {
    return DatatypesJNI.CallInfo_getCustomData(swigCPtr, this);
  }

  public int getConferenceId() {
    return DatatypesJNI.CallInfo_getConferenceId(swigCPtr, this);
  }

  public int getReplaces() {
    return DatatypesJNI.CallInfo_getReplaces(swigCPtr, this);
  }

  public int getReplacedBy() {
    return DatatypesJNI.CallInfo_getReplacedBy(swigCPtr, this);
  }

  public int getRole() {
    return DatatypesJNI.CallInfo_getRole(swigCPtr, this);
  }

  public int getAccountId() {
    return DatatypesJNI.CallInfo_getAccountId(swigCPtr, this);
  }

  public CalledNumber getDialedNumber() {
    return new CalledNumber(DatatypesJNI.CallInfo_getDialedNumber(swigCPtr, this), false);
  }

  public CalledNumber getLocalInfo() {
    return new CalledNumber(DatatypesJNI.CallInfo_getLocalInfo(swigCPtr, this), false);
  }

  public CalledNumber getLocalContact() {
    return new CalledNumber(DatatypesJNI.CallInfo_getLocalContact(swigCPtr, this), false);
  }

  public CalledNumber getLocalPPreferredIdentity() {
    return new CalledNumber(DatatypesJNI.CallInfo_getLocalPPreferredIdentity(swigCPtr, this), false);
  }

  public CalledNumber getLocalPAssociatedUri() {
    return new CalledNumber(DatatypesJNI.CallInfo_getLocalPAssociatedUri(swigCPtr, this), false);
  }

  public CalledNumber getLocalPCalledPartyId() {
    return new CalledNumber(DatatypesJNI.CallInfo_getLocalPCalledPartyId(swigCPtr, this), false);
  }

  public CalledNumber getRemoteInfo() {
    return new CalledNumber(DatatypesJNI.CallInfo_getRemoteInfo(swigCPtr, this), false);
  }

  public CalledNumber getRemoteContact() {
    return new CalledNumber(DatatypesJNI.CallInfo_getRemoteContact(swigCPtr, this), false);
  }

  public CalledNumber getRemotePAssertedIdentity() {
    return new CalledNumber(DatatypesJNI.CallInfo_getRemotePAssertedIdentity(swigCPtr, this), false);
  }

  public String getUuid() {
    return DatatypesJNI.CallInfo_getUuid(swigCPtr, this);
  }

  public String getSipCallId() {
    return DatatypesJNI.CallInfo_getSipCallId(swigCPtr, this);
  }

  public int getState() {
    return DatatypesJNI.CallInfo_getState(swigCPtr, this);
  }

  public int getLastState() {
    return DatatypesJNI.CallInfo_getLastState(swigCPtr, this);
  }

  public String getStateText() {
    return DatatypesJNI.CallInfo_getStateText(swigCPtr, this);
  }

  public int getLastStatus() {
    return DatatypesJNI.CallInfo_getLastStatus(swigCPtr, this);
  }

  public String getLastStatusText() {
    return DatatypesJNI.CallInfo_getLastStatusText(swigCPtr, this);
  }

  public String getForwardedTo() {
    return DatatypesJNI.CallInfo_getForwardedTo(swigCPtr, this);
  }

  public int getMediaStatus() {
    return DatatypesJNI.CallInfo_getMediaStatus(swigCPtr, this);
  }

  public int getMediaDirection() {
    return DatatypesJNI.CallInfo_getMediaDirection(swigCPtr, this);
  }

  public int getConferenceSlot() {
    return DatatypesJNI.CallInfo_getConferenceSlot(swigCPtr, this);
  }

  public long getConnectDuration() {
    return DatatypesJNI.CallInfo_getConnectDuration(swigCPtr, this);
  }

  public long getTotalDuration() {
    return DatatypesJNI.CallInfo_getTotalDuration(swigCPtr, this);
  }

  public long getRecordingDuration() {
    return DatatypesJNI.CallInfo_getRecordingDuration(swigCPtr, this);
  }

  /**
   * The native int code is turned back into an enum by swigToEnum; the hold, filter, operation,
   * replace, disconnect and forwarding getters below decode their codes the same way.
   */
  public PrivacyType getPrivacyType() {
    return PrivacyType.swigToEnum(DatatypesJNI.CallInfo_getPrivacyType(swigCPtr, this));
  }

  public String getRecordFileName() {
    return DatatypesJNI.CallInfo_getRecordFileName(swigCPtr, this);
  }

  public boolean isBusy() {
    return DatatypesJNI.CallInfo_isBusy(swigCPtr, this);
  }

  public boolean isRinging() {
    return DatatypesJNI.CallInfo_isRinging(swigCPtr, this);
  }

  public boolean isOutgoing() {
    return DatatypesJNI.CallInfo_isOutgoing(swigCPtr, this);
  }

  public boolean isIncoming() {
    return DatatypesJNI.CallInfo_isIncoming(swigCPtr, this);
  }

  public boolean isDialing() {
    return DatatypesJNI.CallInfo_isDialing(swigCPtr, this);
  }

  public boolean isTalking() {
    return DatatypesJNI.CallInfo_isTalking(swigCPtr, this);
  }

  public boolean isHold() {
    return DatatypesJNI.CallInfo_isHold(swigCPtr, this);
  }

  public boolean isRemoteHold() {
    return DatatypesJNI.CallInfo_isRemoteHold(swigCPtr, this);
  }

  public boolean isLocalHold() {
    return DatatypesJNI.CallInfo_isLocalHold(swigCPtr, this);
  }

  public boolean isMute() {
    return DatatypesJNI.CallInfo_isMute(swigCPtr, this);
  }

  public boolean isSilent() {
    return DatatypesJNI.CallInfo_isSilent(swigCPtr, this);
  }

  public boolean isUiMute() {
    return DatatypesJNI.CallInfo_isUiMute(swigCPtr, this);
  }

  public boolean isUiSilent() {
    return DatatypesJNI.CallInfo_isUiSilent(swigCPtr, this);
  }

  public boolean isRecording() {
    return DatatypesJNI.CallInfo_isRecording(swigCPtr, this);
  }

  public boolean wasRecorded() {
    return DatatypesJNI.CallInfo_wasRecorded(swigCPtr, this);
  }

  public boolean isStreaming() {
    return DatatypesJNI.CallInfo_isStreaming(swigCPtr, this);
  }

  public boolean isConnectedToAnsweringMachine() {
    return DatatypesJNI.CallInfo_isConnectedToAnsweringMachine(swigCPtr, this);
  }

  public boolean wasAutoDeclined() {
    return DatatypesJNI.CallInfo_wasAutoDeclined(swigCPtr, this);
  }

  public boolean wasHandover() {
    return DatatypesJNI.CallInfo_wasHandover(swigCPtr, this);
  }

  public boolean wasConnectedToRemote() {
    return DatatypesJNI.CallInfo_wasConnectedToRemote(swigCPtr, this);
  }

  public boolean isMissedCall() {
    return DatatypesJNI.CallInfo_isMissedCall(swigCPtr, this);
  }

  public LocalSipHoldStatus getLocalSipHoldStatus() {
    return LocalSipHoldStatus.swigToEnum(DatatypesJNI.CallInfo_getLocalSipHoldStatus(swigCPtr, this));
  }

  public MediaHoldStatus getMediaHoldStatus() {
    return MediaHoldStatus.swigToEnum(DatatypesJNI.CallInfo_getMediaHoldStatus(swigCPtr, this));
  }

  public CallUserData.FilterType getFilterType() {
    return CallUserData.FilterType.swigToEnum(DatatypesJNI.CallInfo_getFilterType(swigCPtr, this));
  }

  public CallUserData.OperationType getOperationType() {
    return CallUserData.OperationType.swigToEnum(DatatypesJNI.CallInfo_getOperationType(swigCPtr, this));
  }

  public CallUserData.ReplaceType getReplaceType() {
    return CallUserData.ReplaceType.swigToEnum(DatatypesJNI.CallInfo_getReplaceType(swigCPtr, this));
  }

  public CallUserData.DisconnectType getDisconnectType() {
    return CallUserData.DisconnectType.swigToEnum(DatatypesJNI.CallInfo_getDisconnectType(swigCPtr, this));
  }

  public CallForwardingType getCallForwardingType() {
    return CallForwardingType.swigToEnum(DatatypesJNI.CallInfo_getCallForwardingType(swigCPtr, this));
  }

  /**
   * Unlike the other record getters, this one builds its wrapper with ownership true, so each
   * returned object frees its native object on delete or finalization.
   */
  public RingingBehavior getRingingBehavior() {
    return new RingingBehavior(DatatypesJNI.CallInfo_getRingingBehavior(swigCPtr, this), true);
  }

  /**
   * The native long is handed to java.util.Date, which reads it as milliseconds since the epoch; a
   * value of 0 gives the epoch itself.
   */
  public Date getCallStartedTimestamp() {
    return new Date(DatatypesJNI.CallInfo_getCallStartedTimestamp(swigCPtr, this));
  }

  public Date getCallConnectedTimestamp() {
    return new Date(DatatypesJNI.CallInfo_getCallConnectedTimestamp(swigCPtr, this));
  }

  public ZrtpInfo getZrtpInfo() {
    return new ZrtpInfo(DatatypesJNI.CallInfo_getZrtpInfo(swigCPtr, this), false);
  }

  /**
   * The header name goes to native code unchanged, and the String result comes back as is.
   */
  public String getIncomingSipHeaderValue(String sipHeaderName) {
    return DatatypesJNI.CallInfo_getIncomingSipHeaderValue(swigCPtr, this, sipHeaderName);
  }

  public String getOutgoingSipHeaderValue(String sipHeaderName) {
    return DatatypesJNI.CallInfo_getOutgoingSipHeaderValue(swigCPtr, this, sipHeaderName);
  }

  /**
   * Passes both the raw pointer and the Java object; a null number maps to pointer 0 through
   * CalledNumber.getCPtr.
   */
  public void setDialedNumber(CalledNumber number) {
    DatatypesJNI.CallInfo_setDialedNumber(swigCPtr, this, CalledNumber.getCPtr(number), number);
  }

  public void setRemoteInfo(CalledNumber number) {
    DatatypesJNI.CallInfo_setRemoteInfo(swigCPtr, this, CalledNumber.getCPtr(number), number);
  }

  public int init(int callId) {
    return DatatypesJNI.CallInfo_init(swigCPtr, this, callId);
  }

  public void treatAsDisconnected() {
    DatatypesJNI.CallInfo_treatAsDisconnected(swigCPtr, this);
  }

  public void clearDataForDisconnectedState() {
    DatatypesJNI.CallInfo_clearDataForDisconnectedState(swigCPtr, this);
  }

  public void updateRecordingDuration() {
    DatatypesJNI.CallInfo_updateRecordingDuration(swigCPtr, this);
  }

  public String getClassName() {
    return DatatypesJNI.CallInfo_getClassName(swigCPtr, this);
  }

  /**
   * This overload, which takes a long id, calls a different native entry (toString__SWIG_0) from
   * the no-argument toString (toString__SWIG_1), which overrides Object.toString.
   */
  public String toString(long id) {
    return DatatypesJNI.CallInfo_toString__SWIG_0(swigCPtr, this, id);
  }

  public String toString() {
    return DatatypesJNI.CallInfo_toString__SWIG_1(swigCPtr, this);
  }

  public String getShortDescription() {
    return DatatypesJNI.CallInfo_getShortDescription(swigCPtr, this);
  }

  /**
   * Uses its own native entry, separate from getIncomingSipHeaderValue; both take a header name
   * and return a String.
   */
  public String getValueOfIncomingSipHeader(String sHeaderName) {
    return DatatypesJNI.CallInfo_getValueOfIncomingSipHeader(swigCPtr, this, sHeaderName);
  }

  public String getValueOfOutgoingSipHeader(String sHeaderName) {
    return DatatypesJNI.CallInfo_getValueOfOutgoingSipHeader(swigCPtr, this, sHeaderName);
  }

  public CalledNumber getRuleConditionTargetNumber() {
    return new CalledNumber(DatatypesJNI.CallInfo_getRuleConditionTargetNumber(swigCPtr, this), false);
  }

  public CalledNumber getRuleActionTargetNumber() {
    return new CalledNumber(DatatypesJNI.CallInfo_getRuleActionTargetNumber(swigCPtr, this), false);
  }

  /**
   * Sends the enum's swigValue code to native code; a null argument throws NullPointerException
   * before any native call.
   */
  public static String callForwardingTypeToString(CallForwardingType eCallForwardingType) {
    return DatatypesJNI.CallInfo_callForwardingTypeToString(eCallForwardingType.swigValue());
  }

  public static int callForwardingTypeToInt(CallForwardingType eCallForwardingType) {
    return DatatypesJNI.CallInfo_callForwardingTypeToInt(eCallForwardingType.swigValue());
  }

  /**
   * The native result is decoded by swigToEnum, so any code other than 0 through 6 throws
   * IllegalArgumentException.
   */
  public static CallForwardingType callForwardingTypeFromString(String sCallForwardingType) {
    return CallForwardingType.swigToEnum(DatatypesJNI.CallInfo_callForwardingTypeFromString(sCallForwardingType));
  }

  public static CallForwardingType callForwardingTypeFromInt(int iCallForwardingType) {
    return CallForwardingType.swigToEnum(DatatypesJNI.CallInfo_callForwardingTypeFromInt(iCallForwardingType));
  }

  /**
   * Each constant has an explicit code equal to its ordinal, 0 through 6, which lets swigToEnum
   * take its direct index path.
   */
  public enum CallForwardingType {
    NONE(0),
    DEACTIVATED(1),
    UNCONDITIONAL(2),
    ON_BUSY(3),
    ON_NO_ANSWER(4),
    ON_NOT_REGISTERED(5),
    ON_TEMPORARILY_UNAVAILABLE(6);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * First tries the array slot at index swigValue and accepts it only if that constant's code
     * matches, then falls back to a scan of all constants. For example, 3 hits slot 3, ON_BUSY; 9
     * is out of range, the scan finds nothing and IllegalArgumentException is thrown.
     */
    public static CallForwardingType swigToEnum(int swigValue) {
      CallForwardingType[] swigValues = CallForwardingType.class.getEnumConstants();
      if(swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for(CallForwardingType swigEnum : swigValues)
        if(swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + CallForwardingType.class + " with value " + swigValue);
    }

    /**
     * Implicit numbering: takes the counter's current value and advances it, so such a constant
     * follows the previous one.
     */
    CallForwardingType() {
      this.swigValue = SwigNext.next++;
    }

    /**
     * Stores the explicit code and sets the next implicit code to one past it; ON_BUSY(3), for
     * example, leaves next at 4.
     */
    CallForwardingType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    /**
     * Reuses another constant's code and advances the counter past it.
     */
    CallForwardingType(CallForwardingType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter lives in a nested class because an enum constructor may not read or write the
     * enum's own non-constant static fields.
     */
    private static class SwigNext {
      private static int next;
    }
  }

}
