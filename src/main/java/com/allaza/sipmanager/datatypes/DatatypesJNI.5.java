package com.allaza.sipmanager.datatypes;

// Native JNI bindings for SipManagerSettings: default and range constants, list add and clear
// calls, value conversions between ints and strings, getters and boolean flag checks.
public class DatatypesJNI {
  /**
   * These bound and default getters take no handle, so they can be read before any settings
   * instance exists. The same bounds apply to the value returned by
   * getWaitForSoundDeviceCallbackThreshold. Nothing on the Java side here checks that the instance
   * value stays within them.
   */
  public final static native int SipManagerSettings_WaitForSoundDeviceCallbackThresholdMin_get();
  public final static native int SipManagerSettings_WaitForSoundDeviceCallbackThresholdMax_get();
  public final static native int SipManagerSettings_WaitForSoundDeviceCallbackThresholdDefault_get();
  /**
   * Every per-instance call passes the raw handle and also the SipManagerSettings object it
   * belongs to. The object argument keeps that owner reachable for the length of the native call,
   * so the handle is not left without its owner while native code reads it. Callers must pass the
   * same object the handle came from.
   */
  public final static native void SipManagerSettings_clearCodecPriorities(long jarg1, SipManagerSettings jarg1_);
  /**
   * List-valued settings come back as a bare long, not a Java collection, so wrapper code must
   * turn the long into an object before use. The long is not a size. Read it only through code
   * that knows what it refers to.
   */
  public final static native long SipManagerSettings_getCodecPriority(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_clearDynamicPayloadTypes(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getDynamicPayloadTypes(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_clearSipsTlsCiphers(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_clearSrtpCryptoSuites(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_clearStunServers(long jarg1, SipManagerSettings jarg1_);
  /**
   * The add calls pass one entry at a time as a String. Nothing on the Java side rejects a
   * duplicate or null entry, so whether one is kept is left to native code. To replace a list
   * instead of extending it, call the matching clear method first.
   */
  public final static native void SipManagerSettings_addOutgoingSipHeaderToObserve(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native long SipManagerSettings_getOutgoingSipHeadersToObserve(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_addIncomingSipHeaderToObserve(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native long SipManagerSettings_getIncomingSipHeadersToObserve(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_addSrtpCryptoSuite(long jarg1, SipManagerSettings jarg1_, String jarg2);
  /**
   * Unlike the list getters, this one returns an int count setting rather than a handle, although
   * it sits among the list calls.
   */
  public final static native int SipManagerSettings_getSrtpProbationCountInit(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_addStunServer(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_addSipsTlsCipher(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native String SipManagerSettings_getClassName(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isFilterPeerToPeerCalls(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAcceptAnyNotify(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAcceptUnsolicitedMessageWaitingIndicator(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAllowSendonlyForHold(long jarg1, SipManagerSettings jarg1_);
  /**
   * Numeric settings declared long here hold values wider than an int. Narrowing one to int in
   * Java can change a large value.
   */
  public final static native long SipManagerSettings_getMaxSimultaneousCalls(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isDeclineReinviteDuringTransfer(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isCnonceUseDigitsOnly(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isHangupUnconnectedCallsOnHandover(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSipPort(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSipsPort(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getBoundAddress(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPublicAddress(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getUserAgent(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableTransportUdp(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableTransportTcp(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableTransportTls(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isCreateTransportTcpListener(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isCreateTransportTlsListener(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAddPtimeForEachCodec(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isDoNotPlayLocalRingbacktone(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getMaxJitterBuffer(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getJitterBufferPrefetch(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getJitterBufferDiscardAlgorithm(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getRingingActionTimeout(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getRingingHangupTimeout(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getDialingRetryOnDifferentServerTimeout(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getDialingHangupTimeout(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableNoiseSuppressionForEchoCancellation(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableVad(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getPtime(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAddRtpmapForStaticPt(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableInbandDtmfDetector(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getInbandDtmfDuration(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getInbandDtmfInterval(long jarg1, SipManagerSettings jarg1_);
  /**
   * This is the only setting that crosses as a float. Round-tripping it through an int field would
   * drop its fraction.
   */
  public final static native float SipManagerSettings_getInbandDtmfVolume(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isDisableSoundDeviceForSpeakerRouting(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSwitchingToTcpTls(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getRtpSwitchThreshold(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getRtcpSwitchThreshold(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableQosSip(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableQosMedia(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getQosDscpSip(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getQosDscpMedia(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSipHeaderAllowInfo(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSipHeaderAllowSubscribe(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSipHeaderAllowNotify(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSipHeaderAllowOptions(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSipHeaderUserAgent(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getInternalFilePath(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getExternalFilePath(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsCertificateFile(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsPrivateKeyFile(long jarg1, SipManagerSettings jarg1_);
  /**
   * The key password comes back as an ordinary Java String. Once returned it lives in the Java
   * heap like any other string, outside native control.
   */
  public final static native String SipManagerSettings_getTlsPrivateKeyPassword(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsCaListFile(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsCaListPath(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsCaBuffer(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsCertificateBuffer(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsPrivateKeyBuffer(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getSipsTlsCiphers(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSecureDialogCheck(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getStunServers(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableRport(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAutoAssignPorts(long jarg1, SipManagerSettings jarg1_);
  /**
   * The media port range and start come back as separate ints. The last usable port depends on
   * both, so read them together rather than caching one alone.
   */
  public final static native int SipManagerSettings_getMediaPortRange(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getMediaPortStart(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getPortGenerationAlgorithm(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getBoundMediaAddress(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPublicMediaAddress(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getCaptureDevice(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPlaybackDevice(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getRingtoneDevice(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSampleRate(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getPlaybackLatency(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getCaptureLatency(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getAudioFrameLength(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableDialRetry(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getGeneralCodecQuality(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSpeexQuality(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSpeexComplexity(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getOpusSampleRate(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getOpusBitRate(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getOpusComplexity(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getInternetProtocol(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getEchoCancellationType(long jarg1, SipManagerSettings jarg1_);
  /**
   * The codec priority and payload type lookups key on a codec name given as a String, one lookup
   * per call. getCodecPriority and getDynamicPayloadTypes return the whole list as a handle
   * instead.
   */
  public final static native int SipManagerSettings_getPriorityForCodec(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native int SipManagerSettings_getDynamicPayloadType(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native int SipManagerSettings_getDtmfType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getPayloadTypeForTelephoneEvents(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSipMethodForReinviteOnHandover(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getApplicationName(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPstnPrefix(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPstnRegexIncoming(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPstnRegexOutgoing(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSrtpType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getNatDetectionType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getStunType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getParkManagerPluginType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSipEnginePluginType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getEchoCancellationAggressiveness(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getEchoCancellationTailLength(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getWaitForSoundDeviceCallbackMaxDuration(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getWaitForSoundDeviceCallbackThreshold(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAutoRecordAllCalls(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getRecorderType(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getCallRecordingFileNameFormat(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getRecordDuringHoldBehavior(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileRingToneDefault(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileRingToneExtension(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileAnnounceAnnounce(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileLocalHoldMusic(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileRemoteHoldMusic(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileStreamingHoldMusic(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileRingbackTone(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileBusyTone(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileHangupTone(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileProgressTone(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileKnocking(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileAnsweringMachineAnnounce(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileAnsweringMachineBeep(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileZrtpSecure(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileZrtpNotSecure(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getAutoDeclineReason(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isDisconnectOnSdpValidationError(long jarg1, SipManagerSettings jarg1_);
  /**
   * Setting types such as handover type cross the boundary as plain ints. A stored or transmitted
   * int keeps its meaning only while the native numbering behind it stays the same. Use the ToInt
   * and FromInt pairs instead of hard-coding numbers.
   */
  public final static native int SipManagerSettings_getHandoverType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getHandoverMethod(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getTcpKeepAliveIntervalWhenIdle(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getTcpKeepAliveIntervalDuringCall(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getTlsKeepAliveIntervalWhenIdle(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getTlsKeepAliveIntervalDuringCall(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getProvisionalResponseRetransmissionDelay(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getConnectNullPortTiming(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getBlindTransferByeTiming(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableJitterBufferTrace(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getRfc2833DtmfDuration(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getRfc2833DtmfEbitTransmissionCount(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAutoDeclineCallsIfThereIsAlreadyACall(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getIdleSpeakerRoute(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getBusyToneStyle(long jarg1, SipManagerSettings jarg1_);
  /**
   * The int-to-value and string-to-value conversions come in pairs for each setting type. The
   * __SWIG_0 form takes an extra long argument that the __SWIG_1 form lacks. Because the suffixes
   * give every Java name its own spelling, no two natives here share a name, so each binds to a
   * short JNI symbol with no signature part. Each underscore in that symbol is escaped as _1. For
   * example, SipManagerSettings_handoverTypeFromInt__SWIG_0 binds to
   * Java_com_allaza_sipmanager_datatypes_DatatypesJNI_SipManagerSettings_1handoverTypeFromInt_1_1SWIG_10.
   * Renaming, moving or retyping any method here changes the symbol it looks for, unless the
   * library registers its natives by hand. The mismatch only shows up as UnsatisfiedLinkError on
   * the first call, not at load time.
   */
  public final static native int SipManagerSettings_handoverTypeFromInt__SWIG_0(int jarg1, long jarg2);
  /**
   * ToInt and ToString go from the value to its int or text form, and take only that value. They
   * read no settings handle, so they can be used without an instance.
   */
  public final static native int SipManagerSettings_handoverTypeToInt(int jarg1);
  public final static native int SipManagerSettings_handoverTypeFromInt__SWIG_1(int jarg1);
  /**
   * The string forms parse text into the same int values the FromInt forms produce. How unknown
   * text, empty text or null is handled is decided entirely in native code. Nothing on the Java
   * side guards these arguments.
   */
  public final static native int SipManagerSettings_handoverTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_handoverTypeToString(int jarg1);
  public final static native int SipManagerSettings_handoverTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_handoverMethodFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_handoverMethodToInt(int jarg1);
  public final static native int SipManagerSettings_handoverMethodFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_handoverMethodFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_handoverMethodToString(int jarg1);
  public final static native int SipManagerSettings_handoverMethodFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_connectNullPortTimingFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_connectNullPortTimingToInt(int jarg1);
  public final static native int SipManagerSettings_connectNullPortTimingFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_connectNullPortTimingFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_connectNullPortTimingToString(int jarg1);
  public final static native int SipManagerSettings_connectNullPortTimingFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_blindTransferByeTimingFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_blindTransferByeTimingToInt(int jarg1);
  public final static native int SipManagerSettings_blindTransferByeTimingFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_blindTransferByeTimingFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_blindTransferByeTimingToString(int jarg1);
  public final static native int SipManagerSettings_blindTransferByeTimingFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_dtmfTypeToInt(int jarg1);
  public final static native int SipManagerSettings_dtmfTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_dtmfTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_dtmfTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_dtmfTypeToString(int jarg1);
  public final static native int SipManagerSettings_dtmfTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_echoCancellationAggressivenessToInt(int jarg1);
  public final static native int SipManagerSettings_echoCancellationAggressivenessFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_echoCancellationAggressivenessFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_echoCancellationAggressivenessFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_echoCancellationAggressivenessToString(int jarg1);
  public final static native int SipManagerSettings_echoCancellationAggressivenessFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_echoCancellationTypeToInt(int jarg1);
  public final static native int SipManagerSettings_echoCancellationTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_echoCancellationTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_echoCancellationTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_echoCancellationTypeToString(int jarg1);
  public final static native int SipManagerSettings_echoCancellationTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_busyToneStyleToInt(int jarg1);
  public final static native int SipManagerSettings_busyToneStyleFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_busyToneStyleFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_busyToneStyleFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_busyToneStyleToString(int jarg1);
  public final static native int SipManagerSettings_busyToneStyleFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_internetProtocolToInt(int jarg1);
  public final static native int SipManagerSettings_internetProtocolFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_internetProtocolFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_internetProtocolFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_internetProtocolToString(int jarg1);
  public final static native int SipManagerSettings_internetProtocolFromString__SWIG_1(String jarg1);
  /**
   * This default is read without a handle, like the threshold bounds above. The per-instance value
   * comes from getZrtpPluginType, and the two can differ.
   */
  public final static native int SipManagerSettings_ZrtpPluginTypeDefault_get();
  public final static native int SipManagerSettings_getZrtpPluginType(long jarg1, SipManagerSettings jarg1_);
}
