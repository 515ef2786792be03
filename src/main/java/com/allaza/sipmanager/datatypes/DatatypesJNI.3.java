package com.allaza.sipmanager.datatypes;

/**
 * Every method here binds to a native symbol built from the package, class and method name, so
 * renaming any of them breaks linkage at the first call. Underscores inside a name are escaped as
 * "_1" in that symbol, so ScreenHelper_getSettings resolves to
 * Java_com_allaza_sipmanager_datatypes_DatatypesJNI_ScreenHelper_1getSettings. This class does not
 * load the native library itself. It must be loaded before any method here runs, otherwise the
 * call throws UnsatisfiedLinkError.
 */
public class DatatypesJNI {
  /**
   * Instance calls take two arguments for one object. The long is the native object's address and
   * is what the native code uses. The proxy passed next to it only keeps that Java object
   * reachable until the call returns, so it cannot be collected and its native memory freed
   * mid-call. Pass both from the same proxy and never a stale address.
   */
  public final static native long ScreenHelper_AddressBookResolver_lookup(long jarg1, ScreenHelper.AddressBookResolver jarg1_, String jarg2);
  public final static native String ScreenHelper_CallDisplayData_getRemoteScreenId(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_getRemoteNumberForCallkit(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_getRemoteContactPicture(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_getRemoteHistoryScreenInfo(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_getRemoteScreenName(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_getLocalScreenId(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_toString(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_Contact_getName(long jarg1, ScreenHelper.Contact jarg1_);
  public final static native void ScreenHelper_Contact_setName(long jarg1, ScreenHelper.Contact jarg1_, String jarg2);
  public final static native String ScreenHelper_Contact_getPicture(long jarg1, ScreenHelper.Contact jarg1_);
  public final static native void ScreenHelper_Contact_setPicture(long jarg1, ScreenHelper.Contact jarg1_, String jarg2);
  public final static native String ScreenHelper_Contact_toString(long jarg1, ScreenHelper.Contact jarg1_);
  public final static native boolean ScreenHelper_Settings_isDomainIsForbidden(long jarg1, ScreenHelper.Settings jarg1_);
  public final static native void ScreenHelper_Settings_setDomainIsForbidden(long jarg1, ScreenHelper.Settings jarg1_, boolean jarg2);
  public final static native boolean ScreenHelper_Settings_isUserIdIsForbidden(long jarg1, ScreenHelper.Settings jarg1_);
  public final static native void ScreenHelper_Settings_setUserIdIsForbidden(long jarg1, ScreenHelper.Settings jarg1_, boolean jarg2);
  public final static native boolean ScreenHelper_Settings_isTruncateAfterDot(long jarg1, ScreenHelper.Settings jarg1_);
  public final static native void ScreenHelper_Settings_setTruncateAfterDot(long jarg1, ScreenHelper.Settings jarg1_, boolean jarg2);
  public final static native boolean ScreenHelper_Settings_isDebug(long jarg1, ScreenHelper.Settings jarg1_);
  public final static native void ScreenHelper_Settings_setDebug(long jarg1, ScreenHelper.Settings jarg1_, boolean jarg2);
  public final static native String ScreenHelper_Settings_toString(long jarg1, ScreenHelper.Settings jarg1_);
  /**
   * A returned long is a raw native address, not a Java object. Zero stands for a native null.
   * Whoever wraps the value decides whether the Java side owns that memory and frees it.
   */
  public final static native long ScreenHelper_getSettings(long jarg1, ScreenHelper jarg1_);
  /**
   * The eight strings are passed positionally. Swapping two of them still compiles and links,
   * because nothing on this side checks their meaning.
   */
  public final static native long ScreenHelper_generateCallDisplayData(long jarg1, ScreenHelper jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, String jarg8, String jarg9);
  public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodStandardDeviation(long jarg1, RtpStreamInfo jarg1_);
  public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodMin(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getTotalBytesCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getTotalBytesCountWithIpHeader(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getTotalPacketCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsLostCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDiscardedCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDuplicateCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsReorderedCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPayloadType(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPtime(long jarg1, RtpStreamInfo jarg1_);
  /**
   * The percentages come back as float, while the matching counts above come back as int. The two
   * are computed natively and are not derived from each other here.
   */
  public final static native float CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsLostPercent(long jarg1, RtpStreamInfo jarg1_);
  public final static native float CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDiscardedPercent(long jarg1, RtpStreamInfo jarg1_);
  public final static native float CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDuplicatePercent(long jarg1, RtpStreamInfo jarg1_);
  public final static native float CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsReorderedPercent(long jarg1, RtpStreamInfo jarg1_);
  public final static native String CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_toString(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_getCallId(long jarg1, CallMediaDump jarg1_);
  public final static native String CallMediaDumpSwigImpl_getCodecInfo(long jarg1, CallMediaDump jarg1_);
  public final static native String CallMediaDumpSwigImpl_getCryptoSuite(long jarg1, CallMediaDump jarg1_);
  public final static native String CallMediaDumpSwigImpl_getDirection(long jarg1, CallMediaDump jarg1_);
  public final static native String CallMediaDumpSwigImpl_getRemoteAddress(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getRoundTripTimeAverage(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getRoundTripTimeLast(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getRoundTripTimeMax(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getRoundTripTimeMin(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getRoundTripTimeStandardDeviation(long jarg1, CallMediaDump jarg1_);
  public final static native boolean CallMediaDumpSwigImpl_isSrtpActive(long jarg1, CallMediaDump jarg1_);
  /**
   * Both stream getters return a native address for an RtpStreamInfo. Zero means no stream info
   * object.
   */
  public final static native long CallMediaDumpSwigImpl_getRxStreamInfo(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getTxStreamInfo(long jarg1, CallMediaDump jarg1_);
  public final static native String CallMediaDumpSwigImpl_toString(long jarg1, CallMediaDump jarg1_);
  /**
   * Enum arguments and results cross as plain ints holding the native enumerator value. These
   * ToInt/FromInt/ToString helpers do the mapping natively, so Java code must not substitute an
   * ordinal for the value.
   */
  public final static native int CallUserData_operationTypeToInt(int jarg1);
  public final static native int CallUserData_filterTypeToInt(int jarg1);
  public final static native int CallUserData_disconnectTypeToInt(int jarg1);
  public final static native int CallUserData_replaceTypeToInt(int jarg1);
  public final static native int Logger_LogLevelToInt(int jarg1);
  public final static native String Logger_LogLevelToString(int jarg1);
  public final static native int Logger_LogLevelFromInt(int jarg1);
  /**
   * An upcast converts the address of a CallStatus into the address of its native base class. With
   * multiple inheritance the two addresses can differ, so reuse this result for the base type and
   * not the derived address.
   */
  public final static native long CallStatus_SWIGUpcast(long jarg1);
  public final static native int CallStatus_overallCallStateToInt(int jarg1);
  public final static native String CallStatus_desiredCallStateToString(int jarg1);
  public final static native String CallStatus_overallCallStateToString(int jarg1);
  public final static native int CallStatus_overallCallStateFromInt(int jarg1);
  public final static native void CallStatus_updateRecordingDuration(long jarg1, CallStatus jarg1_);
  public final static native long CallStatus_getTotalBusyCallCount(long jarg1, CallStatus jarg1_);
  public final static native long CallStatus_getBusyCallCountWithoutFilteredCalls(long jarg1, CallStatus jarg1_);
  public final static native String CallStatus_getId(long jarg1, CallStatus jarg1_);
  public final static native String CallStatus_getClassName(long jarg1, CallStatus jarg1_);
  public final static native String CallStatus_getLongDescription(long jarg1, CallStatus jarg1_, long jarg2);
  public final static native String CallStatus_getShortDescription(long jarg1, CallStatus jarg1_);
  public final static native int CallStatus_getOverallCallState(long jarg1, CallStatus jarg1_);
  public final static native int CallStatus_getOverallVibrationBehavior(long jarg1, CallStatus jarg1_);
  public final static native int CallStatus_getActiveConferenceId(long jarg1, CallStatus jarg1_);
  public final static native boolean CallStatus_isEventIsForActiveConference(long jarg1, CallStatus jarg1_);
  /**
   * The __SWIG_n suffixes split one overloaded native method into distinct Java symbols. _0 takes
   * the extra long argument and _1 omits it.
   */
  public final static native String CallStatus_toString__SWIG_0(long jarg1, CallStatus jarg1_, long jarg2);
  public final static native String CallStatus_toString__SWIG_1(long jarg1, CallStatus jarg1_);
  public final static native long CallStatus_getCallCount(long jarg1, CallStatus jarg1_);
  /**
   * The three getAllCallsInState variants share one native method. Each lower-numbered variant
   * passes one more trailing int than the next.
   */
  public final static native long CallStatus_getAllCallsInState__SWIG_0(long jarg1, CallStatus jarg1_, long jarg2, DesiredCallStateVector jarg2_, int jarg3, int jarg4);
  public final static native long CallStatus_getAllCallsInState__SWIG_1(long jarg1, CallStatus jarg1_, long jarg2, DesiredCallStateVector jarg2_, int jarg3);
  public final static native long CallStatus_getAllCallsInState__SWIG_2(long jarg1, CallStatus jarg1_, long jarg2, DesiredCallStateVector jarg2_);
  public final static native int CallStatus_getNextCallIdInSequence(long jarg1, CallStatus jarg1_);
  public final static native int CallStatus_getNextConferenceIdInSequence(long jarg1, CallStatus jarg1_);
  public final static native boolean CallStatus_isDoesCallExist(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isIsOnlyCallInConference(long jarg1, CallStatus jarg1_, int jarg2);
  /**
   * The _1 variant omits the boolean argument that the _0 variant takes.
   */
  public final static native long CallStatus_getCallsInConference__SWIG_0(long jarg1, CallStatus jarg1_, int jarg2, boolean jarg3);
  public final static native long CallStatus_getCallsInConference__SWIG_1(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native long CallStatus_getAssociatedCalls(long jarg1, CallStatus jarg1_);
  public final static native void CallStatus_printToLog(long jarg1, CallStatus jarg1_, String jarg2);
  public final static native boolean CallStatus_isConferenceIsSilent(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsTryingToUnhold(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsMute(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsRemoteHold(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsLocalHold(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsHold(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native int CallStatus_getOverallCallStateForConference(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsRecording(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceCanSendDtmf(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsConnectedToAnsweringMachine(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native long CallStatus_getCallInfos(long jarg1, CallStatus jarg1_);
  /**
   * The IntVector is passed as address plus proxy, like the object itself, so the proxy stays
   * reachable while the native code reads it.
   */
  public final static native int CallStatus_loadFromSipEngine(long jarg1, CallStatus jarg1_, long jarg2, IntVector jarg2_);
  public final static native int CallStatus_getEventType(long jarg1, CallStatus jarg1_);
  /**
   * The _1 variant omits the boolean argument that the _0 variant takes.
   */
  public final static native long CallStatus_getTalkingConferenceIds__SWIG_0(long jarg1, CallStatus jarg1_, boolean jarg2);
  public final static native long CallStatus_getTalkingConferenceIds__SWIG_1(long jarg1, CallStatus jarg1_);
  /**
   * Same rule as the other upcasts: use this result, not the CalledNumber address, wherever the
   * base class is expected.
   */
  public final static native long CalledNumber_SWIGUpcast(long jarg1);
  public final static native String CalledNumber_generate(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getClassName(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getDisplayName(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getDomain(long jarg1, CalledNumber jarg1_);
  public final static native long CalledNumber_getHeaderParameters(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getInputName(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getPassword(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getRawData(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getUri(long jarg1, CalledNumber jarg1_);
  public final static native long CalledNumber_getUriParameters(long jarg1, CalledNumber jarg1_);
  public final static native int CalledNumber_getUriScheme(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getUserId(long jarg1, CalledNumber jarg1_);
  /**
   * The _1 variant passes only the first of the two strings.
   */
  public final static native void CalledNumber_init__SWIG_0(long jarg1, CalledNumber jarg1_, String jarg2, String jarg3);
  public final static native void CalledNumber_init__SWIG_1(long jarg1, CalledNumber jarg1_, String jarg2);
  public final static native boolean CalledNumber_isIsEmpty(long jarg1, CalledNumber jarg1_);
  public final static native boolean CalledNumber_isIsSipOrSipsUri(long jarg1, CalledNumber jarg1_);
  public final static native boolean CalledNumber_isIsSupportedUri(long jarg1, CalledNumber jarg1_);
  public final static native void CalledNumber_removeHeaderParameter(long jarg1, CalledNumber jarg1_, String jarg2);
  public final static native void CalledNumber_removeUriParameter(long jarg1, CalledNumber jarg1_, String jarg2);
  public final static native void CalledNumber_setDisplayName(long jarg1, CalledNumber jarg1_, String jarg2);
  public final static native void CalledNumber_setUserId(long jarg1, CalledNumber jarg1_, String jarg2);
  /**
   * The _1 variant omits the long argument that the _0 variant takes.
   */
  public final static native String CalledNumber_toString__SWIG_0(long jarg1, CalledNumber jarg1_, long jarg2);
  public final static native String CalledNumber_toString__SWIG_1(long jarg1, CalledNumber jarg1_);
  public final static native int RingingBehavior_behaviorToInt(int jarg1);
  public final static native int RingingBehavior_behaviorFromInt(int jarg1);
  public final static native String RingingBehavior_behaviorToString(int jarg1);
  /**
   * The _0 variant pairs the string with an extra long. The _1 variant passes only the string.
   */
  public final static native int RingingBehavior_behaviorFromString__SWIG_0(String jarg1, long jarg1_);
  public final static native int RingingBehavior_behaviorFromString__SWIG_1(String jarg1);
  public final static native String RingingBehavior_getRingtone(long jarg1, RingingBehavior jarg1_);
  public final static native int RingingBehavior_getRingingBehavior(long jarg1, RingingBehavior jarg1_);
  public final static native int RingingBehavior_getVibrationBehavior(long jarg1, RingingBehavior jarg1_);
  public final static native int RingingBehavior_getPopupBehavior(long jarg1, RingingBehavior jarg1_);
  public final static native String RingingBehavior_toString(long jarg1, RingingBehavior jarg1_, long jarg2);
  public final static native String RingingBehavior_toJson(long jarg1, RingingBehavior jarg1_);
  public final static native String RingingBehavior_getClassName(long jarg1, RingingBehavior jarg1_);
  /**
   * Same rule as the other upcasts: the base-class address may differ from the RingingBehavior
   * address.
   */
  public final static native long RingingBehavior_SWIGUpcast(long jarg1);
  public final static native String Events_eventTypeToString(int jarg1);
  public final static native int Events_eventTypeFromString(String jarg1);
  public final static native int Events_eventTypeFromInt(int jarg1);
  public final static native int Events_eventTypeToInt(int jarg1);
  /**
   * Each _get call reads the native constant again and builds a new Java String from it. Callers
   * that need it often should keep the result instead of calling this repeatedly.
   */
  public final static native String Events_EventTypeOnErrorString_get();
  public final static native String Events_EventTypeOnPongString_get();
  public final static native String Events_EventTypeOnReadyStatusChangedString_get();
  public final static native String Events_EventTypeOnRecordingWaveFileStatusChangedString_get();
  public final static native String Events_EventTypeOnPlayingWaveFileStatusChangedString_get();
  public final static native String Events_EventTypeOnTransportStateChangedString_get();
  public final static native String Events_EventTypeOnZrtpSecurityEventString_get();
  public final static native String Events_EventTypeOnZrtpProtocolEventString_get();
  public final static native String Events_EventTypeOnAccountRegistrationSuccessfulString_get();
  public final static native String Events_EventTypeOnAccountRegistrationPendingString_get();
  public final static native String Events_EventTypeOnAccountUnregisterString_get();
  public final static native String Events_EventTypeOnCallIncomingString_get();
  public final static native String Events_EventTypeOnCallOutgoingPlacedString_get();
  public final static native String Events_EventTypeOnCallEarlyString_get();
  public final static native String Events_EventTypeOnCallConnectingString_get();
  public final static native String Events_EventTypeOnCallEstablishedString_get();
  public final static native String Events_EventTypeOnCallDisconnectedString_get();
  public final static native String Events_EventTypeOnCallOperationTypeChangedString_get();
  public final static native String Events_EventTypeOnCallTransferCompleteString_get();
  public final static native String Events_EventTypeOnCallHoldString_get();
  public final static native String Events_EventTypeOnCallReceivedDtmfDigitString_get();
  public final static native String Events_EventTypeOnCallRemoteInfoUpdateString_get();
  public final static native String Events_EventTypeOnCallRequestsConnectionToOperatorString_get();
  public final static native String Events_EventTypeOnCallFilteredString_get();
  public final static native String Events_EventTypeOnCallWasConnectedToAnnounceString_get();
  public final static native String Events_EventTypeOnCallWasConnectedToAnsweringMachineString_get();
  public final static native String Events_EventTypeOnCallReplacedString_get();
  public final static native String Events_EventTypeOnConferenceActiveConferenceChangedString_get();
  public final static native String Events_EventTypeOnConferenceStreamingString_get();
  public final static native String Events_EventTypeOnConferenceRecordingString_get();
  public final static native String Events_EventTypeOnConferenceUpdateString_get();
  public final static native String Events_EventTypeOnConferenceHoldAllExceptCompleteString_get();
  public final static native String Events_EventTypeOnMessageWaitingIndicatorString_get();
  public final static native String Events_EventTypeOnInstantMessageReceivedString_get();
  public final static native String Events_EventTypeOnInstantMessageSentString_get();
  public final static native String Events_EventTypeUnknownString_get();
  /**
   * Read from native memory on each call, like the event-type strings above.
   */
  public final static native String Events_ClassName_get();
  public final static native boolean IntVector_isEmpty(long jarg1, IntVector jarg1_);
  /**
   * IntVector operations act directly on the native vector, with indexes passed as Java ints.
   */
  public final static native int IntVector_doGet(long jarg1, IntVector jarg1_, int jarg2);
  /**
   * doSet takes an index and a value, in that order. Its int result comes from the native side.
   */
  public final static native int IntVector_doSet(long jarg1, IntVector jarg1_, int jarg2, int jarg3);
  /**
   * The range is given by two int indexes, in the order the native method defines.
   */
  public final static native void IntVector_doRemoveRange(long jarg1, IntVector jarg1_, int jarg2, int jarg3);
  /**
   * Capacity and reserve use long, while doSize uses int, so the two values are not directly
   * interchangeable.
   */
  public final static native long IntVector_capacity(long jarg1, IntVector jarg1_);
  public final static native void IntVector_reserve(long jarg1, IntVector jarg1_, long jarg2);
  public final static native void IntVector_clear(long jarg1, IntVector jarg1_);
  public final static native void IntVector_doAdd__SWIG_0(long jarg1, IntVector jarg1_, int jarg2);
  /**
   * This overload takes two ints, while the _0 overload takes only the value to add.
   */
  public final static native void IntVector_doAdd__SWIG_1(long jarg1, IntVector jarg1_, int jarg2, int jarg3);
  /**
   * The removed position is given as an index. The int result comes from the native side.
   */
  public final static native int IntVector_doRemove(long jarg1, IntVector jarg1_, int jarg2);
  /**
   * The size comes back as an int.
   */
  public final static native int IntVector_doSize(long jarg1, IntVector jarg1_);
  /**
   * DesiredCallStateVector mirrors IntVector, but its elements are enum values carried as ints.
   */
  public final static native int DesiredCallStateVector_doRemove(long jarg1, DesiredCallStateVector jarg1_, int jarg2);
  public final static native int DesiredCallStateVector_doGet(long jarg1, DesiredCallStateVector jarg1_, int jarg2);
  public final static native int DesiredCallStateVector_doSet(long jarg1, DesiredCallStateVector jarg1_, int jarg2, int jarg3);
  public final static native void DesiredCallStateVector_doRemoveRange(long jarg1, DesiredCallStateVector jarg1_, int jarg2, int jarg3);
  public final static native long DesiredCallStateVector_capacity(long jarg1, DesiredCallStateVector jarg1_);
  public final static native void DesiredCallStateVector_reserve(long jarg1, DesiredCallStateVector jarg1_, long jarg2);
  public final static native boolean DesiredCallStateVector_isEmpty(long jarg1, DesiredCallStateVector jarg1_);
  public final static native void DesiredCallStateVector_clear(long jarg1, DesiredCallStateVector jarg1_);
  public final static native void DesiredCallStateVector_doAdd__SWIG_0(long jarg1, DesiredCallStateVector jarg1_, int jarg2);
  /**
   * This overload takes two ints, while the _0 overload takes only the value to add.
   */
  public final static native void DesiredCallStateVector_doAdd__SWIG_1(long jarg1, DesiredCallStateVector jarg1_, int jarg2, int jarg3);
  public final static native int DesiredCallStateVector_doSize(long jarg1, DesiredCallStateVector jarg1_);
  /**
   * The length is read from native code, so Java code must not hard-code its own copy of this
   * value.
   */
  public final static native long Constants_StringIdLength_get();
  public final static native String RingingBehavior_BehaviorSystemDefaultString_get();
  public final static native String RingingBehavior_BehaviorDisabledString_get();
  public final static native String DialParams_toString(long jarg1, DialParams jarg1_);
  public final static native long DialParams_getConnectFlags(long jarg1, DialParams jarg1_);
  public final static native long DialParams_getCalledNumber(long jarg1, DialParams jarg1_);
  public final static native String DialParams_getDisplayName(long jarg1, DialParams jarg1_);
  public final static native String DialParams_getPrefix(long jarg1, DialParams jarg1_);
  public final static native String DialParams_getCustomData(long jarg1, DialParams jarg1_);
  public final static native int DialParams_getAccountId(long jarg1, DialParams jarg1_);
  public final static native String DialParams_getCallIdentifier(long jarg1, DialParams jarg1_);
  public final static native String DialParams_getUuid(long jarg1, DialParams jarg1_);
  public final static native void DialParams_setUuid(long jarg1, DialParams jarg1_, String jarg2);
  public final static native boolean DialParams_isMakeActiveCallForSound(long jarg1, DialParams jarg1_);
  public final static native void DialParams_setMakeActiveCallForSound(long jarg1, DialParams jarg1_, boolean jarg2);
  /**
   * The flags set is passed as address plus proxy so it stays reachable during the call.
   */
  public final static native void DialParams_setConnectFlags(long jarg1, DialParams jarg1_, long jarg2, CallConnectFlagsSet jarg2_);
  public final static native void DialParams_setCustomData(long jarg1, DialParams jarg1_, String jarg2);
  public final static native void DialParams_setDisplayName(long jarg1, DialParams jarg1_, String jarg2);
  public final static native void DialParams_setPrefix(long jarg1, DialParams jarg1_, String jarg2);
  /**
   * The CalledNumber is passed as address plus proxy so it stays reachable during the call.
   */
  public final static native void DialParams_setCalledNumber(long jarg1, DialParams jarg1_, long jarg2, CalledNumber jarg2_);
  public final static native void DialParams_setCallIdentifier(long jarg1, DialParams jarg1_, String jarg2);
  public final static native void DialParams_setAccountId(long jarg1, DialParams jarg1_, int jarg2);
  public final static native void DialParams_setSkipOutgoingCallingRules(long jarg1, DialParams jarg1_, boolean jarg2);
  public final static native boolean DialParams_isSkipOutgoingCallingRules(long jarg1, DialParams jarg1_);
  /**
   * The multimap is passed as address plus proxy so it stays reachable during the call.
   */
  public final static native void DialParams_setCustomHeaders(long jarg1, DialParams jarg1_, long jarg2, StringToStringMultimap jarg2_);
  public final static native long DialParams_getCustomHeaders(long jarg1, DialParams jarg1_);
}
