/*
 * Wraps a native call-status snapshot as a SipManagerObject subclass. Construction upcasts the
 * derived native address for the base class while this class keeps the original for its own calls.
 * Queries about calls and conferences are forwarded to DatatypesJNI. getCallInfos and
 * getAssociatedCalls return non-owning vector wrappers, while the conference and state queries
 * return vectors the caller's wrapper owns. Two nested enums map native integer codes to Java
 * constants through swigToEnum.
 */
package com.allaza.sipmanager.datatypes;

public class CallStatus extends SipManagerObject {
   /**
    * Address of the derived native object; the base class keeps its own, upcast address.
    */
   private transient long swigCPtr;
 
   public CallStatus(long cPtr, boolean cMemoryOwn)
   {
      // The upcast turns the derived address into the base-class address, which can differ, and
      // the base stores that; this class keeps cPtr for CallStatus calls.
      super(DatatypesJNI.CallStatus_SWIGUpcast(cPtr), cMemoryOwn);
      swigCPtr = cPtr;
   }
 
   /**
    * Returns 0 for a null wrapper.
    */
   public static long getCPtr(CallStatus obj)
   {
      return (obj == null) ? 0 : obj.swigCPtr;
   }
 
   @SuppressWarnings("deprecation")
   protected void finalize() {
      delete();
   }
 
   /**
    * Synchronized so concurrent delete() and finalize() can't free twice.
    */
   public synchronized void delete() {
      if (swigCPtr != 0) {
         if (swigCMemOwn) {
            // Clears the inherited ownership flag before the native free, so super.delete() below
            // sees it already false.
            swigCMemOwn = false;
            DatatypesJNI.delete_CallStatus(swigCPtr);
         }
         swigCPtr = 0;
      }
      // Always called, even when this class's pointer was already 0, so the base can release its
      // own state.
      super.delete();
   }

  public CallStatus() {
    // New native status object, owned by this wrapper.
    this(DatatypesJNI.new_CallStatus__SWIG_0(), true);
  }

  public CallStatus(Events.EventType event, IntVector idsOfNewCalls, CallInfoVector callInfos) {
    // Calls event.swigValue() directly, so a null event throws NullPointerException before any
    // native call.
    this(DatatypesJNI.new_CallStatus__SWIG_1(event.swigValue(), IntVector.getCPtr(idsOfNewCalls), idsOfNewCalls, CallInfoVector.getCPtr(callInfos), callInfos), true);
  }

  public CallStatus(Events.EventType event, IntVector idsOfNewCalls) {
    this(DatatypesJNI.new_CallStatus__SWIG_2(event.swigValue(), IntVector.getCPtr(idsOfNewCalls), idsOfNewCalls), true);
  }

  public String getId() {
    return DatatypesJNI.CallStatus_getId(swigCPtr, this);
  }

  public CallInfoVector getCallInfos() {
    // Ownership false: a view of the vector held inside this status, so the wrapper never frees
    // it.
    return new CallInfoVector(DatatypesJNI.CallStatus_getCallInfos(swigCPtr, this), false);
  }

  public IntVector getAssociatedCalls() {
    return new IntVector(DatatypesJNI.CallStatus_getAssociatedCalls(swigCPtr, this), false);
  }

  public long getCallCount() {
    return DatatypesJNI.CallStatus_getCallCount(swigCPtr, this);
  }

  public long getTotalBusyCallCount() {
    return DatatypesJNI.CallStatus_getTotalBusyCallCount(swigCPtr, this);
  }

  public long getBusyCallCountWithoutFilteredCalls() {
    return DatatypesJNI.CallStatus_getBusyCallCountWithoutFilteredCalls(swigCPtr, this);
  }

  public int getNextCallIdInSequence() {
    return DatatypesJNI.CallStatus_getNextCallIdInSequence(swigCPtr, this);
  }

  public int getNextConferenceIdInSequence() {
    return DatatypesJNI.CallStatus_getNextConferenceIdInSequence(swigCPtr, this);
  }

  public int getActiveConferenceId() {
    return DatatypesJNI.CallStatus_getActiveConferenceId(swigCPtr, this);
  }

  public OverallCallState getOverallCallState() {
    return OverallCallState.swigToEnum(DatatypesJNI.CallStatus_getOverallCallState(swigCPtr, this));
  }

  public RingingBehavior.Behavior getOverallVibrationBehavior() {
    return RingingBehavior.Behavior.swigToEnum(DatatypesJNI.CallStatus_getOverallVibrationBehavior(swigCPtr, this));
  }

  public Events.EventType getEventType() {
    return Events.EventType.swigToEnum(DatatypesJNI.CallStatus_getEventType(swigCPtr, this));
  }

  public boolean isDoesCallExist(int aCallId) {
    // Per-id queries pass the id straight through; what an unknown id yields is decided natively.
    return DatatypesJNI.CallStatus_isDoesCallExist(swigCPtr, this, aCallId);
  }

  public boolean isIsOnlyCallInConference(int aConferenceId) {
    return DatatypesJNI.CallStatus_isIsOnlyCallInConference(swigCPtr, this, aConferenceId);
  }

  public boolean isConferenceCanSendDtmf(int aConferenceId) {
    return DatatypesJNI.CallStatus_isConferenceCanSendDtmf(swigCPtr, this, aConferenceId);
  }

  public boolean isConferenceIsHold(int aConferenceId) {
    return DatatypesJNI.CallStatus_isConferenceIsHold(swigCPtr, this, aConferenceId);
  }

  public boolean isConferenceIsLocalHold(int aConferenceId) {
    return DatatypesJNI.CallStatus_isConferenceIsLocalHold(swigCPtr, this, aConferenceId);
  }

  public boolean isConferenceIsTryingToUnhold(int aConferenceId) {
    return DatatypesJNI.CallStatus_isConferenceIsTryingToUnhold(swigCPtr, this, aConferenceId);
  }

  public boolean isConferenceIsRemoteHold(int aConferenceId) {
    return DatatypesJNI.CallStatus_isConferenceIsRemoteHold(swigCPtr, this, aConferenceId);
  }

  public boolean isConferenceIsRecording(int aConferenceId) {
    return DatatypesJNI.CallStatus_isConferenceIsRecording(swigCPtr, this, aConferenceId);
  }

  public boolean isConferenceIsMute(int aConferenceId) {
    return DatatypesJNI.CallStatus_isConferenceIsMute(swigCPtr, this, aConferenceId);
  }

  public boolean isConferenceIsSilent(int aConferenceId) {
    return DatatypesJNI.CallStatus_isConferenceIsSilent(swigCPtr, this, aConferenceId);
  }

  public boolean isConferenceIsConnectedToAnsweringMachine(int aConferenceId) {
    return DatatypesJNI.CallStatus_isConferenceIsConnectedToAnsweringMachine(swigCPtr, this, aConferenceId);
  }

  public boolean isEventIsForActiveConference() {
    return DatatypesJNI.CallStatus_isEventIsForActiveConference(swigCPtr, this);
  }

  public OverallCallState getOverallCallStateForConference(int aConferenceId) {
    return OverallCallState.swigToEnum(DatatypesJNI.CallStatus_getOverallCallStateForConference(swigCPtr, this, aConferenceId));
  }

  public CallInfoVector getCallsInConference(int aConferenceId, boolean ignoreFilteredCalls) {
    // Ownership true: native code returns a new vector that the returned wrapper frees on delete()
    // or finalization.
    return new CallInfoVector(DatatypesJNI.CallStatus_getCallsInConference__SWIG_0(swigCPtr, this, aConferenceId, ignoreFilteredCalls), true);
  }

  public CallInfoVector getCallsInConference(int aConferenceId) {
    // Same query with the native default for ignoreFilteredCalls.
    return new CallInfoVector(DatatypesJNI.CallStatus_getCallsInConference__SWIG_1(swigCPtr, this, aConferenceId), true);
  }

  public CallInfoVector getAllCallsInState(DesiredCallStateVector desiredCallStates, int conferenceId, int numberOfCalls) {
    // Overloads differ only in trailing arguments; shorter forms take native defaults for
    // conferenceId and numberOfCalls.
    return new CallInfoVector(DatatypesJNI.CallStatus_getAllCallsInState__SWIG_0(swigCPtr, this, DesiredCallStateVector.getCPtr(desiredCallStates), desiredCallStates, conferenceId, numberOfCalls), true);
  }

  public CallInfoVector getAllCallsInState(DesiredCallStateVector desiredCallStates, int conferenceId) {
    return new CallInfoVector(DatatypesJNI.CallStatus_getAllCallsInState__SWIG_1(swigCPtr, this, DesiredCallStateVector.getCPtr(desiredCallStates), desiredCallStates, conferenceId), true);
  }

  public CallInfoVector getAllCallsInState(DesiredCallStateVector desiredCallStates) {
    return new CallInfoVector(DatatypesJNI.CallStatus_getAllCallsInState__SWIG_2(swigCPtr, this, DesiredCallStateVector.getCPtr(desiredCallStates), desiredCallStates), true);
  }

  public IntVector getTalkingConferenceIds(boolean aSortResultBySequence) {
    // Owned result vector, as with the other query methods.
    return new IntVector(DatatypesJNI.CallStatus_getTalkingConferenceIds__SWIG_0(swigCPtr, this, aSortResultBySequence), true);
  }

  public IntVector getTalkingConferenceIds() {
    return new IntVector(DatatypesJNI.CallStatus_getTalkingConferenceIds__SWIG_1(swigCPtr, this), true);
  }

  public int loadFromSipEngine(IntVector idsOfNewCalls) {
    // Reloads this status from the engine; the int result is native and returned unchanged.
    return DatatypesJNI.CallStatus_loadFromSipEngine(swigCPtr, this, IntVector.getCPtr(idsOfNewCalls), idsOfNewCalls);
  }

  public void updateRecordingDuration() {
    DatatypesJNI.CallStatus_updateRecordingDuration(swigCPtr, this);
  }

  public String getClassName() {
    return DatatypesJNI.CallStatus_getClassName(swigCPtr, this);
  }

  public String toString(long verbosity) {
    // verbosity is passed through to native code; the no-argument overload uses the native
    // default.
    return DatatypesJNI.CallStatus_toString__SWIG_0(swigCPtr, this, verbosity);
  }

  public String toString() {
    return DatatypesJNI.CallStatus_toString__SWIG_1(swigCPtr, this);
  }

  public void printToLog(String aContext) {
    DatatypesJNI.CallStatus_printToLog(swigCPtr, this, aContext);
  }

  public String getShortDescription() {
    return DatatypesJNI.CallStatus_getShortDescription(swigCPtr, this);
  }

  public String getLongDescription(long verbosity) {
    return DatatypesJNI.CallStatus_getLongDescription(swigCPtr, this, verbosity);
  }

  public static String overallCallStateToString(OverallCallState aOverallCallState) {
    // Static converters send the constant's swigValue; a null argument throws NullPointerException
    // in Java before the native call.
    return DatatypesJNI.CallStatus_overallCallStateToString(aOverallCallState.swigValue());
  }

  public static int overallCallStateToInt(OverallCallState aOverallCallState) {
    return DatatypesJNI.CallStatus_overallCallStateToInt(aOverallCallState.swigValue());
  }

  public static OverallCallState overallCallStateFromInt(int value) {
    // The native result goes through swigToEnum, which throws IllegalArgumentException for a code
    // with no constant.
    return OverallCallState.swigToEnum(DatatypesJNI.CallStatus_overallCallStateFromInt(value));
  }

  public static String desiredCallStateToString(DesiredCallState aDesiredCallState) {
    return DatatypesJNI.CallStatus_desiredCallStateToString(aDesiredCallState.swigValue());
  }

  /**
   * Constants take no arguments, so the no-argument constructor numbers them in order: IDLE 0,
   * TALKING 1, DIALING 2, RINGING 3.
   */
  public static enum OverallCallState {
    IDLE,
    TALKING,
    DIALING,
    RINGING;

    public final int swigValue() {
      return swigValue;
    }

    public static OverallCallState swigToEnum(int swigValue) {
      OverallCallState[] swigValues = OverallCallState.class.getEnumConstants();
      // Fast path: the code is used as an index when that constant carries the same code, for
      // example 2 gives DIALING; otherwise a linear scan runs, and then it throws.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (OverallCallState swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + OverallCallState.class + " with value " + swigValue);
    }

    private OverallCallState() {
      // The counter sits in a nested holder class because an enum constructor may not read the
      // enum's own non-constant static fields.
      this.swigValue = SwigNext.next++;
    }

    private OverallCallState(int swigValue) {
      // Explicit value; constants declared after it continue numbering from swigValue + 1.
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    private OverallCallState(OverallCallState swigEnum) {
      // Reuses another constant's code and continues numbering after it.
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }


  /**
   * Numbered ANY 0, DIALING 1, RINGING 2, CONNECTED 3; DIALING here is 1 but 2 in
   * OverallCallState, so codes can't be swapped between the two enums.
   */
  public static enum DesiredCallState {
    ANY,
    DIALING,
    RINGING,
    CONNECTED;

    public final int swigValue() {
      return swigValue;
    }

    public static DesiredCallState swigToEnum(int swigValue) {
      DesiredCallState[] swigValues = DesiredCallState.class.getEnumConstants();
      // Same lookup as OverallCallState: index if the codes match, then a scan, then
      // IllegalArgumentException.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (DesiredCallState swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + DesiredCallState.class + " with value " + swigValue);
    }

    private DesiredCallState() {
      // Sequential numbering through this enum's own SwigNext counter, separate from
      // OverallCallState's.
      this.swigValue = SwigNext.next++;
    }

    private DesiredCallState(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    private DesiredCallState(DesiredCallState swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
