/*
 * Exposes event-type codes through a handle-backed class. Static methods convert EventType to and
 * from ints and strings, and read each type's string, all by calling DatatypesJNI. EventType
 * carries its own int code, and swigToEnum turns a code returned by DatatypesJNI back into a
 * constant. Instances hold a handle in swigCPtr. When they own it, they release it once through
 * delete(), which is called directly or from finalize().
 */
package com.allaza.sipmanager.datatypes;

public class Events {
  /**
   * Handle of the underlying Events object; 0 means there is no object or it was already released,
   * which delete() checks before acting.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must release the handle itself; the public constructor passes true.
   */
  protected transient boolean swigCMemOwn;

  protected Events(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets package code pass a wrapper's handle to DatatypesJNI; a null wrapper yields 0 instead of
   * throwing.
   */
  protected static long getCPtr(Events obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete() when the garbage collector finalizes the wrapper, so an owned handle that was
   * never released explicitly still gets released.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads cannot release the same handle together. The ownership flag is
   * cleared before DatatypesJNI.delete_Events, so a repeat call cannot free the object again. The
   * handle is zeroed even when it is not owned, so later calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_Events(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Converts via the constant's int code; a null argument throws NullPointerException at
   * swigValue().
   */
  public static String eventTypeToString(Events.EventType eventTypes) {
    return DatatypesJNI.Events_eventTypeToString(eventTypes.swigValue());
  }

  public static int eventTypeToInt(Events.EventType event) {
    return DatatypesJNI.Events_eventTypeToInt(event.swigValue());
  }

  /**
   * DatatypesJNI turns the string into an int code and swigToEnum maps it back; a code with no
   * matching constant throws IllegalArgumentException.
   */
  public static Events.EventType eventTypeFromString(String event) {
    return Events.EventType.swigToEnum(DatatypesJNI.Events_eventTypeFromString(event));
  }

  public static Events.EventType eventTypeFromInt(int event) {
    return Events.EventType.swigToEnum(DatatypesJNI.Events_eventTypeFromInt(event));
  }

  public static String getClassName() {
    return DatatypesJNI.Events_ClassName_get();
  }

  /**
   * Each getter below returns one event type's string as DatatypesJNI supplies it, read again on
   * every call.
   */
  public static String getEventTypeUnknownString() {
    return DatatypesJNI.Events_EventTypeUnknownString_get();
  }

  public static String getEventTypeOnPongString() {
    return DatatypesJNI.Events_EventTypeOnPongString_get();
  }

  public static String getEventTypeOnAccountRegistrationPendingString() {
    return DatatypesJNI.Events_EventTypeOnAccountRegistrationPendingString_get();
  }

  public static String getEventTypeOnAccountRegistrationSuccessfulString() {
    return DatatypesJNI.Events_EventTypeOnAccountRegistrationSuccessfulString_get();
  }

  public static String getEventTypeOnAccountUnregisterString() {
    return DatatypesJNI.Events_EventTypeOnAccountUnregisterString_get();
  }

  public static String getEventTypeOnCallIncomingString() {
    return DatatypesJNI.Events_EventTypeOnCallIncomingString_get();
  }

  public static String getEventTypeOnCallOutgoingPlacedString() {
    return DatatypesJNI.Events_EventTypeOnCallOutgoingPlacedString_get();
  }

  public static String getEventTypeOnCallEarlyString() {
    return DatatypesJNI.Events_EventTypeOnCallEarlyString_get();
  }

  public static String getEventTypeOnCallConnectingString() {
    return DatatypesJNI.Events_EventTypeOnCallConnectingString_get();
  }

  public static String getEventTypeOnCallEstablishedString() {
    return DatatypesJNI.Events_EventTypeOnCallEstablishedString_get();
  }

  public static String getEventTypeOnCallDisconnectedString() {
    return DatatypesJNI.Events_EventTypeOnCallDisconnectedString_get();
  }

  public static String getEventTypeOnCallHoldString() {
    return DatatypesJNI.Events_EventTypeOnCallHoldString_get();
  }

  public static String getEventTypeOnCallReplacedString() {
    return DatatypesJNI.Events_EventTypeOnCallReplacedString_get();
  }

  public static String getEventTypeOnCallReceivedDtmfDigitString() {
    return DatatypesJNI.Events_EventTypeOnCallReceivedDtmfDigitString_get();
  }

  public static String getEventTypeOnCallRequestsConnectionToOperatorString() {
    return DatatypesJNI.Events_EventTypeOnCallRequestsConnectionToOperatorString_get();
  }

  public static String getEventTypeOnCallOperationTypeChangedString() {
    return DatatypesJNI.Events_EventTypeOnCallOperationTypeChangedString_get();
  }

  public static String getEventTypeOnCallTransferCompleteString() {
    return DatatypesJNI.Events_EventTypeOnCallTransferCompleteString_get();
  }

  public static String getEventTypeOnCallWasConnectedToAnsweringMachineString() {
    return DatatypesJNI.Events_EventTypeOnCallWasConnectedToAnsweringMachineString_get();
  }

  public static String getEventTypeOnCallWasConnectedToAnnounceString() {
    return DatatypesJNI.Events_EventTypeOnCallWasConnectedToAnnounceString_get();
  }

  public static String getEventTypeOnCallRemoteInfoUpdateString() {
    return DatatypesJNI.Events_EventTypeOnCallRemoteInfoUpdateString_get();
  }

  public static String getEventTypeOnCallFilteredString() {
    return DatatypesJNI.Events_EventTypeOnCallFilteredString_get();
  }

  public static String getEventTypeOnZrtpProtocolEventString() {
    return DatatypesJNI.Events_EventTypeOnZrtpProtocolEventString_get();
  }

  public static String getEventTypeOnZrtpSecurityEventString() {
    return DatatypesJNI.Events_EventTypeOnZrtpSecurityEventString_get();
  }

  public static String getEventTypeOnConferenceUpdateString() {
    return DatatypesJNI.Events_EventTypeOnConferenceUpdateString_get();
  }

  public static String getEventTypeOnConferenceHoldAllExceptCompleteString() {
    return DatatypesJNI.Events_EventTypeOnConferenceHoldAllExceptCompleteString_get();
  }

  public static String getEventTypeOnConferenceRecordingString() {
    return DatatypesJNI.Events_EventTypeOnConferenceRecordingString_get();
  }

  public static String getEventTypeOnConferenceStreamingString() {
    return DatatypesJNI.Events_EventTypeOnConferenceStreamingString_get();
  }

  public static String getEventTypeOnConferenceActiveConferenceChangedString() {
    return DatatypesJNI.Events_EventTypeOnConferenceActiveConferenceChangedString_get();
  }

  public static String getEventTypeOnInstantMessageReceivedString() {
    return DatatypesJNI.Events_EventTypeOnInstantMessageReceivedString_get();
  }

  public static String getEventTypeOnInstantMessageSentString() {
    return DatatypesJNI.Events_EventTypeOnInstantMessageSentString_get();
  }

  public static String getEventTypeOnErrorString() {
    return DatatypesJNI.Events_EventTypeOnErrorString_get();
  }

  public static String getEventTypeOnReadyStatusChangedString() {
    return DatatypesJNI.Events_EventTypeOnReadyStatusChangedString_get();
  }

  public static String getEventTypeOnTransportStateChangedString() {
    return DatatypesJNI.Events_EventTypeOnTransportStateChangedString_get();
  }

  public static String getEventTypeOnMessageWaitingIndicatorString() {
    return DatatypesJNI.Events_EventTypeOnMessageWaitingIndicatorString_get();
  }

  public static String getEventTypeOnRecordingWaveFileStatusChangedString() {
    return DatatypesJNI.Events_EventTypeOnRecordingWaveFileStatusChangedString_get();
  }

  public static String getEventTypeOnPlayingWaveFileStatusChangedString() {
    return DatatypesJNI.Events_EventTypeOnPlayingWaveFileStatusChangedString_get();
  }

  /**
   * Creates a new underlying object and owns it, so delete() or finalize() will release it.
   */
  public Events() {
    this(DatatypesJNI.new_Events(), true);
  }

/**
 * Codes are grouped by range (1000s account, 2000s call, 3000s ZRTP, 4000s conference, 5000s
 * messages, 10000s general), and the gaps mean a code cannot be used as an ordinal.
 */
public enum EventType {
  UNKNOWN(-1),
  ON_PONG(1),
  ON_ACCOUNT_REGISTRATION_PENDING(1000),
  ON_ACCOUNT_REGISTRATION_SUCCESSFUL(1001),
  ON_ACCOUNT_UNREGISTER(1002),
  ON_CALL_INCOMING(2000),
  ON_CALL_OUTGOING_PLACED(2001),
  ON_CALL_EARLY(2002),
  ON_CALL_CONNECTING(2003),
  ON_CALL_ESTABLISHED(2004),
  ON_CALL_DISCONNECTED(2005),
  ON_CALL_HOLD(2006),
  ON_CALL_REPLACED(2007),
  ON_CALL_RECEIVED_DTMF_DIGIT(2008),
  ON_CALL_REQUESTS_CONNECTION_TO_OPERATOR(2009),
  ON_CALL_OPERATION_TYPE_CHANGED(2010),
  ON_CALL_TRANSFER_COMPLETE(2011),
  ON_CALL_WAS_CONNECTED_TO_ANSWERING_MACHINE(2012),
  ON_CALL_WAS_CONNECTED_TO_ANNOUNCE(2013),
  ON_CALL_REMOTE_INFO_UPDATE(2014),
  ON_CALL_FILTERED(2015),
  ON_ZRTP_PROTOCOL_EVENT(3001),
  ON_ZRTP_SECURITY_EVENT(3002),
  ON_CONFERENCE_UPDATE(4001),
  ON_CONFERENCE_HOLD_ALL_EXCEPT_COMPLETE(4002),
  ON_CONFERENCE_RECORDING(4003),
  ON_CONFERENCE_STREAMING(4004),
  ON_CONFERENCE_ACTIVE_CONFERENCE_CHANGED(4005),
  ON_INSTANT_MESSAGE_RECEIVED(5001),
  ON_INSTANT_MESSAGE_SENT(5002),
  ON_ERROR(10001),
  ON_READY_STATUS_CHANGED(10002),
  ON_TRANSPORT_STATE_CHANGED(10003),
  ON_MESSAGE_WAITING_INDICATOR(10004),
  ON_RECORDING_WAVE_FILE_STATUS_CHANGED(10005),
  ON_PLAYING_WAVE_FILE_STATUS_CHANGED(10006);

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the array index first, which succeeds only when a constant's code equals its ordinal:
   * swigToEnum(1) returns ON_PONG from index 1 directly. Otherwise it scans all 36 constants. 2004
   * lies past the array and is found as ON_CALL_ESTABLISHED. 0 is in range, but index 0 holds
   * UNKNOWN (-1) and no constant has code 0, so it throws.
   */
  public static EventType swigToEnum(int swigValue) {
    EventType[] swigValues = EventType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EventType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EventType.class + " with value " + swigValue);
  }

  /**
   * Numbers a constant that has no explicit code from the shared counter, then advances the
   * counter.
   */
  @SuppressWarnings("unused")
  private EventType() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Stores an explicit code and sets the counter one past it, so a following constant without a
   * code would continue from there.
   */
  @SuppressWarnings("unused")
  private EventType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  /**
   * Gives this constant the same code as another constant and moves the counter past it.
   */
  @SuppressWarnings("unused")
  private EventType(EventType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Holds the counter in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields; a nested class's field is allowed and starts at 0.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}

}
