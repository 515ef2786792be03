package com.allaza.sipmanager.datatypes;

/*
 * JNI bridge declaring the native entry points of the datatypes bindings.
 */
public class DatatypesJNI {

    // AccountSettings
    public final static native boolean AccountSettings_setExtensionMaxDigitCount(long jarg1, AccountSettings jarg1_, int jarg2);
    /**
     * Each instance method takes the native object's address as a long followed by the Java proxy
     * that holds it. The proxy argument keeps that object reachable, so the garbage collector
     * cannot finalize it and free the native memory while the call is still running. Nothing on
     * the Java side checks that the address belongs to the proxy or is non-zero. Calling any
     * method here before the native library that holds it is loaded throws UnsatisfiedLinkError.
     */
    public final static native boolean AccountSettings_setIceMaxHostCandidates(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native boolean AccountSettings_setKeepAliveInterval(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setRegisterRetryLimit(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native boolean AccountSettings_setRegisterRetryIntervalMin(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setRegisterRetryIntervalMax(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setRegistrationExpires(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setRegistrationQParam(long jarg1, AccountSettings jarg1_, float jarg2);
    public final static native boolean AccountSettings_setReverseKeepAliveInterval(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setSessionExpires(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setUnregistrationTimeout(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setRealm(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setRegistrar(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setSipDomain(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setPassword(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setSipProxy(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setTurnDomain(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setTurnPassword(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setTurnRealm(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setTurnUser(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setUserId(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setExternalCallPrefix(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setInitialServerSetIndex(long jarg1, AccountSettings jarg1_, int jarg2);
    /**
     * Object arguments also travel as an address and proxy pair: the vector's native address, then
     * its proxy, for the same reachability reason.
     */
    public final static native boolean AccountSettings_setUserServerSets(long jarg1, AccountSettings jarg1_, long jarg2, ServerSetVector jarg2_);
    /**
     * Overloads share one native name, so each gets a numbered suffix. This form takes an extra
     * long argument that the one-argument form, __SWIG_1, lacks. Go through the proxy class rather
     * than picking a suffix, because the numbering follows declaration order and shifts when an
     * overload is added or removed.
     */
    public final static native int AccountSettings_transportTypeFromInt__SWIG_0(int jarg1, long jarg2);
    public final static native int AccountSettings_transportTypeFromString__SWIG_0(String jarg1, long jarg2);
    public final static native int AccountSettings_switchToNextServerSet(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native int AccountSettings_switchToSpecificServerSet(long jarg1, AccountSettings jarg1_, int jarg2, String jarg3);
    /**
     * Enum values cross the boundary as plain ints. These static helpers convert between the
     * native enum and its int or string form without needing an AccountSettings instance.
     */
    public final static native int AccountSettings_transportTypeToInt(int jarg1);
    public final static native String AccountSettings_transportTypeToString(int jarg1);
    public final static native int AccountSettings_transportTypeFromInt__SWIG_1(int jarg1);
    public final static native int AccountSettings_transportTypeFromString__SWIG_1(String jarg1);
    /**
     * The two toJson entries differ only in the trailing boolean. The form without it leaves that
     * choice to the native side.
     */
    public final static native String AccountSettings_toJson__SWIG_0(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native String AccountSettings_toJson__SWIG_1(long jarg1, AccountSettings jarg1_);
    /**
     * This toString form takes an extra long argument; the one-argument form below it does not.
     */
    public final static native String AccountSettings_toString__SWIG_0(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native String AccountSettings_toString__SWIG_1(long jarg1, AccountSettings jarg1_);
    /**
     * Unlike the setters above, which return a boolean from native code, these return nothing. The
     * Java caller gets no signal of whether the value was taken.
     */
    public final static native void AccountSettings_setEnableIce(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableMessageWaitingIndicator(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableMultipleStreamsInSdpMedia(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableRandomUserInfoInContactHeader(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableRtcpAttributeInSdpMedia(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableSsrcAttributeInSdpMedia(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableStun(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableTurn(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setIncrementSipPortForSymmetricNat(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setOmitTransportSuffixForSips(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setPrivacyType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setHoldType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setRegisterType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setReliableProvisionalResponseType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setRequireSessionExpires(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setTransportType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setUseExplicitTransportEqualsUdp(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setUseInitialAuthorization(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setUseRfc5626Outbound(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setUseSipsPrefixForTls(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setUseTcpSourcePortAsInitialContactAddress(long jarg1, AccountSettings jarg1_, boolean jarg2);

    // AccountStatus
    public final static native long AccountStatus_getAccountInfos(long jarg1, AccountStatus jarg1_);
    /**
     * The count comes back as a plain long, while the long from getAccountInfos is a native
     * address for a proxy to wrap. The two must not be mixed up.
     */
    public final static native long AccountStatus_getAccountCount(long jarg1, AccountStatus jarg1_);
    public final static native String AccountStatus_getId(long jarg1, AccountStatus jarg1_);
    public final static native int AccountStatus_getEventType(long jarg1, AccountStatus jarg1_);
    /**
     * The IntVector goes in by native address, so the native side works on the vector the proxy
     * wraps; no Java-side copy is made here.
     */
    public final static native int AccountStatus_loadFromSipEngine(long jarg1, AccountStatus jarg1_, long jarg2, IntVector jarg2_);
    /**
     * Converts an AccountStatus address into the address of its native base class. With multiple
     * inheritance the two can differ, so the raw address must not be reused as a base pointer
     * without this step.
     */
    public final static native long AccountStatus_SWIGUpcast(long jarg1);
    public final static native int AccountStatus_getAssociatedAccount(long jarg1, AccountStatus jarg1_);
    public final static native String AccountStatus_getClassName(long jarg1, AccountStatus jarg1_);
    public final static native void AccountStatus_printToLog(long jarg1, AccountStatus jarg1_, String jarg2);
    public final static native String AccountStatus_getShortDescription(long jarg1, AccountStatus jarg1_);
    public final static native String AccountStatus_getLongDescription(long jarg1, AccountStatus jarg1_, long jarg2);
    public final static native String AccountStatus_toString__SWIG_0(long jarg1, AccountStatus jarg1_, long jarg2);
    public final static native String AccountStatus_toString__SWIG_1(long jarg1, AccountStatus jarg1_);

    // AccountUserData
    public final static native String AccountUserData_handoverReasonToString(int jarg1);
    public final static native String AccountUserData_handoverStatusToString(int jarg1);
    public final static native String AccountUserData_registrationStatusToString(int jarg1);

    // AndroidAudioSettings
    public final static native int AndroidAudioSettings_getEncoding(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setEncoding(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getFramesPerBuffer(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setFramesPerBuffer(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native long AndroidAudioSettings_getPlaybackLatency(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setPlaybackLatency(long jarg1, AndroidAudioSettings jarg1_, long jarg2);
    public final static native long AndroidAudioSettings_getCaptureLatency(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setCaptureLatency(long jarg1, AndroidAudioSettings jarg1_, long jarg2);
    public final static native long AndroidAudioSettings_getFrameLength(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setFrameLength(long jarg1, AndroidAudioSettings jarg1_, long jarg2);
    public final static native int AndroidAudioSettings_getSampleRate(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setSampleRate(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getAudioSource(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setAudioSource(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getAudioSourceForOpensl(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setAudioSourceForOpensl(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getAudioManagerMode(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setAudioManagerMode(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getAudioEngine(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setAudioEngine(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getStream(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setStream(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    /**
     * Same base-address conversion as AccountStatus_SWIGUpcast, here for AndroidAudioSettings.
     */
    public final static native long AndroidAudioSettings_SWIGUpcast(long jarg1);
    public final static native int AndroidAudioSettings_validate(long jarg1, AndroidAudioSettings jarg1_);
    public final static native String AndroidAudioSettings_getClassName(long jarg1, AndroidAudioSettings jarg1_);
    public final static native String AndroidAudioSettings_toString__SWIG_0(long jarg1, AndroidAudioSettings jarg1_, long jarg2);
    public final static native String AndroidAudioSettings_toString__SWIG_1(long jarg1, AndroidAudioSettings jarg1_);

    // CallConnectFlagsSet
    public final static native long CallConnectFlagsSet_begin(long jarg1, CallConnectFlagsSet jarg1_);
    public final static native long CallConnectFlagsSet_end(long jarg1, CallConnectFlagsSet jarg1_);
    /**
     * Nothing in these declarations guards against stepping past end(). Compare with isNot before
     * calling derefUnchecked or incrementUnchecked.
     */
    public final static native boolean CallConnectFlagsSet_Iterator_isNot(long jarg1, CallConnectFlagsSet.Iterator jarg1_, long jarg2, CallConnectFlagsSet.Iterator jarg2_);
    public final static native void CallConnectFlagsSet_Iterator_incrementUnchecked(long jarg1, CallConnectFlagsSet.Iterator jarg1_);
    /**
     * The flag comes back as its int value and must be mapped to the enum by the caller.
     */
    public final static native int CallConnectFlagsSet_Iterator_derefUnchecked(long jarg1, CallConnectFlagsSet.Iterator jarg1_);
    public final static native boolean CallConnectFlagsSet_addImpl(long jarg1, CallConnectFlagsSet jarg1_, int jarg2);
    public final static native void CallConnectFlagsSet_clear(long jarg1, CallConnectFlagsSet jarg1_);
    public final static native boolean CallConnectFlagsSet_containsImpl(long jarg1, CallConnectFlagsSet jarg1_, int jarg2);
    public final static native boolean CallConnectFlagsSet_isEmpty(long jarg1, CallConnectFlagsSet jarg1_);
    public final static native boolean CallConnectFlagsSet_removeImpl(long jarg1, CallConnectFlagsSet jarg1_, int jarg2);
    public final static native int CallConnectFlagsSet_sizeImpl(long jarg1, CallConnectFlagsSet jarg1_);
    /**
     * hasNextImpl takes both the set and an iterator, so both proxies stay reachable for the
     * duration of the call.
     */
    public final static native boolean CallConnectFlagsSet_hasNextImpl(long jarg1, CallConnectFlagsSet jarg1_, long jarg2, CallConnectFlagsSet.Iterator jarg2_);

    // CallInfoVector
    public final static native long CallInfoVector_capacity(long jarg1, CallInfoVector jarg1_);
    public final static native void CallInfoVector_reserve(long jarg1, CallInfoVector jarg1_, long jarg2);
    public final static native boolean CallInfoVector_isEmpty(long jarg1, CallInfoVector jarg1_);
    public final static native void CallInfoVector_clear(long jarg1, CallInfoVector jarg1_);
    /**
     * __SWIG_0 takes only the element, while __SWIG_1 takes an int position before it. Both pass
     * the CallInfo as an address and proxy pair.
     */
    public final static native void CallInfoVector_doAdd__SWIG_0(long jarg1, CallInfoVector jarg1_, long jarg2, CallInfo jarg2_);
    public final static native void CallInfoVector_doAdd__SWIG_1(long jarg1, CallInfoVector jarg1_, int jarg2, long jarg3, CallInfo jarg3_);
    /**
     * doRemove, doGet and doSet hand back a CallInfo by native address for the caller to wrap.
     * Positions are ints and are not range-checked on the Java side here.
     */
    public final static native long CallInfoVector_doRemove(long jarg1, CallInfoVector jarg1_, int jarg2);
    public final static native int CallInfoVector_doSize(long jarg1, CallInfoVector jarg1_);
    public final static native void CallInfoVector_doRemoveRange(long jarg1, CallInfoVector jarg1_, int jarg2, int jarg3);
    public final static native long CallInfoVector_doGet(long jarg1, CallInfoVector jarg1_, int jarg2);
    public final static native long CallInfoVector_doSet(long jarg1, CallInfoVector jarg1_, int jarg2, long jarg3, CallInfo jarg3_);

    // CallInfo
    public final static native int CallInfo_init(long jarg1, CallInfo jarg1_, int jarg2);
    public final static native void CallInfo_treatAsDisconnected(long jarg1, CallInfo jarg1_);
    /**
     * Header values can be read by name here and through getValueOfIncomingSipHeader and
     * getValueOfOutgoingSipHeader further down. These are separate native entries, so a change in
     * one's behaviour does not carry over to the other.
     */
    public final static native String CallInfo_getIncomingSipHeaderValue(long jarg1, CallInfo jarg1_, String jarg2);
    public final static native String CallInfo_getOutgoingSipHeaderValue(long jarg1, CallInfo jarg1_, String jarg2);
    public final static native int CallInfo_callForwardingTypeFromInt(int jarg1);
    public final static native int CallInfo_callForwardingTypeFromString(String jarg1);
    public final static native int CallInfo_callForwardingTypeToInt(int jarg1);
    public final static native String CallInfo_callForwardingTypeToString(int jarg1);
    public final static native boolean CallInfo_isMute(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isSilent(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isUiMute(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isUiSilent(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isStreaming(long jarg1, CallInfo jarg1_);
    /**
     * Object-typed getters like this one return a native address rather than an object on the Java
     * heap. The proxy class wraps that address.
     */
    public final static native long CallInfo_getRemoteInfo(long jarg1, CallInfo jarg1_);
    public final static native void CallInfo_setRemoteInfo(long jarg1, CallInfo jarg1_, long jarg2, CalledNumber jarg2_);
    public final static native long CallInfo_getZrtpInfo(long jarg1, CallInfo jarg1_);
    public final static native void CallInfo_clearDataForDisconnectedState(long jarg1, CallInfo jarg1_);
    /**
     * Same base-address conversion as AccountStatus_SWIGUpcast, here for CallInfo.
     */
    public final static native long CallInfo_SWIGUpcast(long jarg1);
    public final static native boolean CallInfo_wasHandover(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_wasAutoDeclined(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isConnectedToAnsweringMachine(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getRecordFileName(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_wasConnectedToRemote(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getConnectDuration(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRecordingDuration(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getTotalDuration(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_wasRecorded(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isMissedCall(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isRecording(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getCustomData(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getUuid(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getSipCallId(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getCallId(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getAccountId(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getRole(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isIncoming(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isOutgoing(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getConferenceId(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getConferenceSlot(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getDialedNumber(long jarg1, CallInfo jarg1_);
    public final static native void CallInfo_setDialedNumber(long jarg1, CallInfo jarg1_, long jarg2, CalledNumber jarg2_);
    public final static native String CallInfo_getForwardedTo(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getMediaStatus(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getMediaDirection(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getMediaHoldStatus(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getLocalSipHoldStatus(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getState(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getStateText(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isDialing(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isBusy(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isRinging(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isTalking(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isHold(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isLocalHold(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isRemoteHold(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getLastState(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getLastStatus(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getLastStatusText(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getLocalInfo(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getLocalContact(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getLocalPAssociatedUri(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getLocalPCalledPartyId(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getLocalPPreferredIdentity(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRemoteContact(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRemotePAssertedIdentity(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getAssociatedScriptThreadId(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRingingBehavior(long jarg1, CallInfo jarg1_);
    public final static native void CallInfo_updateRecordingDuration(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getClassName(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getShortDescription(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_toString__SWIG_0(long jarg1, CallInfo jarg1_, long jarg2);
    public final static native String CallInfo_toString__SWIG_1(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getOperationType(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getPrivacyType(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getReplaces(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getReplacedBy(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getFilterType(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRuleConditionTargetNumber(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRuleActionTargetNumber(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getDisconnectType(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getReplaceType(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getCallConnectedTimestamp(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getCallStartedTimestamp(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getCallForwardingType(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getOutgoingSipHeaders(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getValueOfOutgoingSipHeader(long jarg1, CallInfo jarg1_, String jarg2);
    public final static native long CallInfo_getIncomingSipHeaders(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getValueOfIncomingSipHeader(long jarg1, CallInfo jarg1_, String jarg2);

    // CallMediaDumpSwigImpl
    public final static native long CallMediaDumpSwigImpl_CallMediaDump_GetInterfaceCPtr(long jarg1);
    /**
     * These getters take the proxy typed as the RtpStreamInfo interface rather than a concrete
     * class, so any proxy of that type can be passed along with its address.
     */
    public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getAverageBps(long jarg1, RtpStreamInfo jarg1_);
    public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getAverageIbps(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLastUpdate(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterLast(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterAverage(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterMin(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterMax(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterStandardDeviation(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodLast(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodAverage(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodMax(long jarg1, RtpStreamInfo jarg1_);
    /**
     * Maps the address passed in to its RtpStreamInfo interface address, for the same reason as
     * CallMediaDump_GetInterfaceCPtr.
     */
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_RtpStreamInfo_GetInterfaceCPtr(long jarg1);
}
