package com.allaza.sipmanager.datatypes;

/**
 * Generated JNI bridge class. It declares native static entry points for reading and writing
 * SipManagerSettings values and for converting their enum-like values to and from ints and strings.
 */
public class DatatypesJNI {

  /**
   * Every entry here is bound by name to an exported native function, so renaming a method,
   * changing its parameter list or return type, or moving the class to another package breaks the
   * binding with the native library. This one returns a raw native address rather than an object.
   * Under SWIG's convention an address of 0 carries a null pointer, so callers must check for 0
   * before wrapping or using it.
   */
  public final static native long SipManagerSettings_parseSipManagerSettingsFromJson(String jarg1);
  /**
   * Instance calls pass the native address in the long and the Java proxy beside it. SWIG passes
   * the proxy so it stays reachable for the whole call, and the garbage collector cannot finalize
   * it and free the native object while native code still uses the address. Keep both arguments,
   * in this order, on every instance entry.
   */
  public final static native boolean SipManagerSettings_isManageActiveConferences(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setManageActiveConferences(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setApplicationName(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setBoundAddress(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setPublicAddress(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setFilterPeerToPeerCalls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableSecureDialogCheck(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setAcceptAnyNotify(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setAcceptUnsolicitedMessageWaitingIndicator(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  /**
   * Getters take only the address and proxy pair and return a JNI boolean. Their Java return type
   * must stay boolean to match the native side.
   */
  public final static native boolean SipManagerSettings_isWaitForServerResponseOnShutdown(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setEnableSipHeaderAllowOptions(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableSipHeaderAllowInfo(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableSipHeaderAllowSubscribe(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableSipHeaderAllowNotify(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableSipHeaderUserAgent(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setBoundMediaAddress(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setPublicMediaAddress(long jarg1, SipManagerSettings jarg1_, String jarg2);
  /**
   * Setters for ports, timeouts, latencies, rates and other numbers return boolean, while flag and
   * string setters return void. The return type is part of the native contract, so changing it in
   * the Java declaration alone makes the two sides disagree.
   */
  public final static native boolean SipManagerSettings_setSipPort(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setSipsPort(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setCreateTransportTcpListener(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setCreateTransportTlsListener(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  /**
   * Some numeric setters take a Java long and others an int. Each width matches what the native
   * function reads, so narrowing a long parameter to int here would cut off values above
   * 2147483647 before they cross the boundary.
   */
  public final static native boolean SipManagerSettings_setProvisionalResponseRetransmissionDelay(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setInternalFilePath(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setExternalFilePath(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native boolean SipManagerSettings_isNullAudio(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setNullAudio(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setCaptureDevice(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native boolean SipManagerSettings_setCaptureLatency(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setPlaybackDevice(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native boolean SipManagerSettings_setPlaybackLatency(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setRingtoneDevice(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native boolean SipManagerSettings_setSampleRate(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setAudioFrameLength(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_isHasAtLeastOneStunServer(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setEnableTransportUdp(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableTransportTcp(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableTransportTls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setRtpSwitchThreshold(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setRtcpSwitchThreshold(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setEnableSwitchingToTcpTls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setMediaPortStart(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setMediaPortRange(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setMaxSimultaneousCalls(long jarg1, SipManagerSettings jarg1_, long jarg2);
  /**
   * Enum-like settings cross as plain int codes. Nothing on this side checks the int, so any Java
   * constants passed here must use the same numbering as the native enum.
   */
  public final static native void SipManagerSettings_setNatDetectionType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setInternetProtocol(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setAutoDeclineCallsIfThereIsAlreadyACall(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setDisconnectOnSdpValidationError(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setDialingHangupTimeout(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setRingingHangupTimeout(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setRingingActionTimeout(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setRfc2833DtmfEbitTransmissionCount(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_isHonorPartnersPtime(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setHonorPartnersPtime(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setAddPtimeForEachCodec(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_isPreferRemoteCodecOrder(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setPreferRemoteCodecOrder(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableVad(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setPayloadTypeForTelephoneEvents(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setAddRtpmapForStaticPt(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  /**
   * A codec is named by a string with an int beside it. This entry returns boolean but
   * setPriorityForCodec returns int, so the two are not interchangeable, and each keeps its own
   * return type.
   */
  public final static native boolean SipManagerSettings_setDynamicPayloadType(long jarg1, SipManagerSettings jarg1_, String jarg2, int jarg3);
  public final static native int SipManagerSettings_setPriorityForCodec(long jarg1, SipManagerSettings jarg1_, String jarg2, int jarg3);
  public final static native void SipManagerSettings_setEnableRport(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_isIgnoreStunErrorForMediaTransport(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setIgnoreStunErrorForMediaTransport(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setSoundFileBusyTone(long jarg1, SipManagerSettings jarg1_, String jarg2);

  public final static native boolean SipManagerSettings_isHideAnsweringMachine(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isOpusEnableCbr(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPerformHandoverForRingingCalls(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPermitDialingIfThereAreUnconnectedCalls(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPermitIncomingCallsDuringRegistration(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPlayKnockingSound(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPlayRemoteHoldMusicEvenIfPartnerIsStreaming(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPlaySoundEffectsFromMemoryBuffers(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isRestartSrtpSessionOnAuthError(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isTlsRequireClientCertificate(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isTlsVerifyClient(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isTlsVerifyServer(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isTransferRequiresReplace(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isUseInactiveForHandoverReinviteDuringRemoteHold(long jarg1, SipManagerSettings jarg1_);

  /**
   * The __SWIG_0 and __SWIG_1 suffixes are SWIG's numbering for overloads of one native name. The
   * _0 form takes a trailing long and the _1 form leaves it out. Each suffixed name is a separate
   * native symbol, so neither can be dropped or renamed without breaking whichever overload still
   * calls it.
   */
  public final static native int SipManagerSettings_jitterBufferDiscardAlgorithmFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_jitterBufferDiscardAlgorithmFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_jitterBufferDiscardAlgorithmFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_jitterBufferDiscardAlgorithmFromString__SWIG_1(String jarg1);
  /**
   * The ToInt and ToString converters take the enum as its int code, the same code the FromInt and
   * FromString entries return.
   */
  public final static native int SipManagerSettings_jitterBufferDiscardAlgorithmToInt(int jarg1);
  public final static native String SipManagerSettings_jitterBufferDiscardAlgorithmToString(int jarg1);
  /**
   * Log types get only the FromInt pair here, with no FromString, ToInt or ToString converters
   * like the other enum families.
   */
  public final static native int SipManagerSettings_logTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_logTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_natDetectionTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_natDetectionTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_natDetectionTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_natDetectionTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_natDetectionTypeToInt(int jarg1);
  public final static native String SipManagerSettings_natDetectionTypeToString(int jarg1);
  public final static native int SipManagerSettings_parkManagerPluginTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_parkManagerPluginTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_parkManagerPluginTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_parkManagerPluginTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_parkManagerPluginTypeToInt(int jarg1);
  public final static native String SipManagerSettings_parkManagerPluginTypeToString(int jarg1);
  public final static native int SipManagerSettings_portGenerationAlgorithmFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_portGenerationAlgorithmFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_portGenerationAlgorithmFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_portGenerationAlgorithmFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_portGenerationAlgorithmToInt(int jarg1);
  public final static native String SipManagerSettings_portGenerationAlgorithmToString(int jarg1);
  public final static native int SipManagerSettings_recordDuringHoldBehaviorFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_recordDuringHoldBehaviorFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_recordDuringHoldBehaviorFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_recordDuringHoldBehaviorFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_recordDuringHoldBehaviorToInt(int jarg1);
  public final static native String SipManagerSettings_recordDuringHoldBehaviorToString(int jarg1);
  public final static native int SipManagerSettings_recorderTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_recorderTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_recorderTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_recorderTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_recorderTypeToInt(int jarg1);
  public final static native String SipManagerSettings_recorderTypeToString(int jarg1);

  public final static native void SipManagerSettings_setAllowSendonlyForHold(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setAutoAssignPorts(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  /**
   * Like the other int-coded settings, the reason, timing, style and type values below must use
   * the native enum numbering.
   */
  public final static native void SipManagerSettings_setAutoDeclineReason(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setAutoRecordAllCalls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setBlindTransferByeTiming(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setBusyToneStyle(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setCallRecordingFileNameFormat(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setCnonceUseDigitsOnly(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setConnectNullPortTiming(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setDeclineReinviteDuringTransfer(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setDialingRetryOnDifferentServerTimeout(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setDisableSoundDeviceForSpeakerRouting(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setDoNotPlayLocalRingbacktone(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setDtmfType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setEchoCancellationAggressiveness(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setEchoCancellationTailLength(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setEchoCancellationType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setEnableDialRetry(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableInbandDtmfDetector(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableJitterBufferTrace(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableNoiseSuppressionForEchoCancellation(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableQosMedia(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableQosSip(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setGeneralCodecQuality(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setHandoverMethod(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setHandoverType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setHangupUnconnectedCallsOnHandover(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setHideAnsweringMachine(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setIdleSpeakerRoute(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setInbandDtmfDuration(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setInbandDtmfInterval(long jarg1, SipManagerSettings jarg1_, long jarg2);
  /**
   * This is the only setter here that takes a float.
   */
  public final static native boolean SipManagerSettings_setInbandDtmfVolume(long jarg1, SipManagerSettings jarg1_, float jarg2);
  /**
   * The string vector crosses the boundary the same way the settings object does: its native
   * address in the long and its Java proxy next to it. The proxy keeps the vector alive until the
   * native side has read it.
   */
  public final static native void SipManagerSettings_setIncomingSipHeadersToObserve(long jarg1, SipManagerSettings jarg1_, long jarg2, StringVector jarg2_);
  public final static native void SipManagerSettings_setJitterBufferDiscardAlgorithm(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setJitterBufferPrefetch(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setMaxJitterBuffer(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setOpusBitRate(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setOpusComplexity(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setOpusEnableCbr(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setOpusSampleRate(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setOutgoingSipHeadersToObserve(long jarg1, SipManagerSettings jarg1_, long jarg2, StringVector jarg2_);
  public final static native void SipManagerSettings_setParkManagerPluginType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setPerformHandoverForRingingCalls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPermitDialingIfThereAreUnconnectedCalls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPermitIncomingCallsDuringRegistration(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPlayKnockingSound(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPlayRemoteHoldMusicEvenIfPartnerIsStreaming(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPlaySoundEffectsFromMemoryBuffers(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPortGenerationAlgorithm(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setPstnPrefix(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setPstnRegexIncoming(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setPstnRegexOutgoing(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native boolean SipManagerSettings_setPtime(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setQosDscpMedia(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setQosDscpSip(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setRecordDuringHoldBehavior(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setRecorderType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setRestartSrtpSessionOnAuthError(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setRfc2833DtmfDuration(long jarg1, SipManagerSettings jarg1_, long jarg2);
  /**
   * This stores a flag and takes a boolean. Despite the similar name, it is a different native
   * entry from setSoundDevicesOnStartup further down, and the two must not be merged.
   */
  public final static native void SipManagerSettings_setSetSoundDevicesOnStartup(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setSipEnginePluginType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setSipMethodForReinviteOnHandover(long jarg1, SipManagerSettings jarg1_, int jarg2);
  /**
   * This takes no value and returns a boolean, unlike setSetSoundDevicesOnStartup, which takes the
   * flag and returns nothing.
   */
  public final static native boolean SipManagerSettings_setSoundDevicesOnStartup(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setSoundFileAnnounceAnnounce(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileAnsweringMachineAnnounce(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileAnsweringMachineBeep(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileHangupTone(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileKnocking(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileLocalHoldMusic(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileProgressTone(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileRemoteHoldMusic(long jarg1, SipManagerSettings jarg1_, String jarg2);

}
