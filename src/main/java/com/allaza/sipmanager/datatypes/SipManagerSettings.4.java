package com.allaza.sipmanager.datatypes;

/**
 * A Java handle over a native settings object. Every member forwards swigCPtr to DatatypesJNI and
 * keeps no Java-side copy of any value, so reads always reflect the native state at call time.
 */
public class SipManagerSettings extends SipManagerObject {
  /**
   * Transient, so serialization never carries the native address. A deserialized instance holds 0
   * here rather than a usable pointer.
   */
  private transient long swigCPtr;

  public String getTlsCaListPath() {
    // Passing this alongside the raw pointer keeps this Java object reachable for the whole native
    // call, so it cannot be collected while the pointer is in use.
    return DatatypesJNI.SipManagerSettings_getTlsCaListPath(swigCPtr, this);
  }

  public String getTlsCertificateBuffer() {
    // Returned as a new Java String built from native data. Later native changes do not alter an
    // already returned String.
    return DatatypesJNI.SipManagerSettings_getTlsCertificateBuffer(swigCPtr, this);
  }

  public String getTlsPrivateKeyBuffer() {
    // Same conversion as the other string getters. The result is a Java String and is independent
    // of the native buffer once returned.
    return DatatypesJNI.SipManagerSettings_getTlsPrivateKeyBuffer(swigCPtr, this);
  }

  public String getTlsCaBuffer() {
    return DatatypesJNI.SipManagerSettings_getTlsCaBuffer(swigCPtr, this);
  }

  public String getPstnPrefix() {
    return DatatypesJNI.SipManagerSettings_getPstnPrefix(swigCPtr, this);
  }

  public String getPstnRegexOutgoing() {
    return DatatypesJNI.SipManagerSettings_getPstnRegexOutgoing(swigCPtr, this);
  }

  public String getPstnRegexIncoming() {
    return DatatypesJNI.SipManagerSettings_getPstnRegexIncoming(swigCPtr, this);
  }

  public StringVector getStunServers() {
    // The false flag marks the returned StringVector as not owning the native memory, so dropping
    // the wrapper never frees it. Use it only while this settings object is alive.
    return new StringVector(DatatypesJNI.SipManagerSettings_getStunServers(swigCPtr, this), false);
  }

  public StringVector getIncomingSipHeadersToObserve() {
    return new StringVector(DatatypesJNI.SipManagerSettings_getIncomingSipHeadersToObserve(swigCPtr, this), false);
  }

  public StringVector getOutgoingSipHeadersToObserve() {
    return new StringVector(DatatypesJNI.SipManagerSettings_getOutgoingSipHeadersToObserve(swigCPtr, this), false);
  }

  public StringVector getSipsTlsCiphers() {
    return new StringVector(DatatypesJNI.SipManagerSettings_getSipsTlsCiphers(swigCPtr, this), false);
  }

  public StringToIntMap getCodecPriority() {
    // Same non-owning wrap as the vectors. The map refers to native data held by this settings
    // object, so it must not outlive it.
    return new StringToIntMap(DatatypesJNI.SipManagerSettings_getCodecPriority(swigCPtr, this), false);
  }

  public StringToIntMap getDynamicPayloadTypes() {
    return new StringToIntMap(DatatypesJNI.SipManagerSettings_getDynamicPayloadTypes(swigCPtr, this), false);
  }


  /**
   * Unlike the get-prefixed accessors, this name has no prefix, but it wraps its result the same
   * way: a non-owning vector backed by this object's native data.
   */
  public StringVector srtpCryptoSuites() {
    return new StringVector(DatatypesJNI.SipManagerSettings_srtpCryptoSuites(swigCPtr, this), false);
  }

  public void setEchoCancellationType(EchoCancellationType type) {
    // The enum is sent as its swigValue() integer. A null type throws NullPointerException in Java
    // before the native call is made, leaving the setting unchanged.
    DatatypesJNI.SipManagerSettings_setEchoCancellationType(swigCPtr, this, type.swigValue());
  }

  public void setEchoCancellationAggressiveness(EchoCancellationAggressiveness aggressiveness) {
    DatatypesJNI.SipManagerSettings_setEchoCancellationAggressiveness(swigCPtr, this, aggressiveness.swigValue());
  }

  public void setDtmfType(DtmfType type) {
    DatatypesJNI.SipManagerSettings_setDtmfType(swigCPtr, this, type.swigValue());
  }


  public void setStunType(StunType type) {
    DatatypesJNI.SipManagerSettings_setStunType(swigCPtr, this, type.swigValue());
  }

  public void setSrtpType(SrtpType type) {
    DatatypesJNI.SipManagerSettings_setSrtpType(swigCPtr, this, type.swigValue());
  }

  public void setHandoverType(HandoverType type) {
    DatatypesJNI.SipManagerSettings_setHandoverType(swigCPtr, this, type.swigValue());
  }

  public void setHandoverMethod(HandoverMethod method) {
    DatatypesJNI.SipManagerSettings_setHandoverMethod(swigCPtr, this, method.swigValue());
  }

  public void setNatDetectionType(NatDetectionType type) {
    DatatypesJNI.SipManagerSettings_setNatDetectionType(swigCPtr, this, type.swigValue());
  }

  public void setSipEnginePluginType(SipEnginePluginType type) {
    DatatypesJNI.SipManagerSettings_setSipEnginePluginType(swigCPtr, this, type.swigValue());
  }

  public void setBusyToneStyle(BusyToneStyle style) {
    DatatypesJNI.SipManagerSettings_setBusyToneStyle(swigCPtr, this, style.swigValue());
  }

  public void setParkManagerPluginType(ParkManagerPluginType type) {
    DatatypesJNI.SipManagerSettings_setParkManagerPluginType(swigCPtr, this, type.swigValue());
  }

  public void setZrtpPluginType(ZrtpPluginType type) {
    DatatypesJNI.SipManagerSettings_setZrtpPluginType(swigCPtr, this, type.swigValue());
  }

  public void setSipMethodForReinviteOnHandover(SipMethod method) {
    // Takes a SipMethod enum and forwards its integer value. Which methods the native side accepts
    // is not checked in Java.
    DatatypesJNI.SipManagerSettings_setSipMethodForReinviteOnHandover(swigCPtr, this, method.swigValue());
  }

  public void setRecorderType(RecorderType type) {
    DatatypesJNI.SipManagerSettings_setRecorderType(swigCPtr, this, type.swigValue());
  }

  public void setRecordDuringHoldBehavior(RecordDuringHoldBehavior behavior) {
    DatatypesJNI.SipManagerSettings_setRecordDuringHoldBehavior(swigCPtr, this, behavior.swigValue());
  }

  public void setInternetProtocol(InternetProtocol protocol) {
    DatatypesJNI.SipManagerSettings_setInternetProtocol(swigCPtr, this, protocol.swigValue());
  }

  public void setPortGenerationAlgorithm(PortGenerationAlgorithm algorithm) {
    DatatypesJNI.SipManagerSettings_setPortGenerationAlgorithm(swigCPtr, this, algorithm.swigValue());
  }

  public void setConnectNullPortTiming(ConnectNullPortTiming timing) {
    DatatypesJNI.SipManagerSettings_setConnectNullPortTiming(swigCPtr, this, timing.swigValue());
  }

  public void setJitterBufferDiscardAlgorithm(JitterBufferDiscardAlgorithm algorithm) {
    DatatypesJNI.SipManagerSettings_setJitterBufferDiscardAlgorithm(swigCPtr, this, algorithm.swigValue());
  }

  public void setBlindTransferByeTiming(BlindTransferByeTiming timing) {
    DatatypesJNI.SipManagerSettings_setBlindTransferByeTiming(swigCPtr, this, timing.swigValue());
  }

  public void setIdleSpeakerRoute(SpeakerRoute route) {
    // Uses SpeakerRoute's integer value. The route is forwarded without any Java-side check
    // against the current audio state.
    DatatypesJNI.SipManagerSettings_setIdleSpeakerRoute(swigCPtr, this, route.swigValue());
  }

  public void setAutoDeclineReason(SipResponseCode code) {
    // The response code travels as its swigValue() integer, like every enum setter here. A null
    // code throws before reaching native code.
    DatatypesJNI.SipManagerSettings_setAutoDeclineReason(swigCPtr, this, code.swigValue());
  }



  public boolean setSipPort(int sipPort) {
    // The boolean comes straight from the native setter. This wrapper does no range check of its
    // own, so any bounds on the port are applied only on the native side. Unlike the enum and flag
    // setters, the numeric setters report a result that callers can inspect.
    return DatatypesJNI.SipManagerSettings_setSipPort(swigCPtr, this, sipPort);
  }

  public boolean setSipsPort(int sipsPort) {
    return DatatypesJNI.SipManagerSettings_setSipsPort(swigCPtr, this, sipsPort);
  }

  public boolean setQosDscpMedia(int qosDscpMedia) {
    return DatatypesJNI.SipManagerSettings_setQosDscpMedia(swigCPtr, this, qosDscpMedia);
  }

  public boolean setQosDscpSip(int qosDscpSip) {
    return DatatypesJNI.SipManagerSettings_setQosDscpSip(swigCPtr, this, qosDscpSip);
  }

  public boolean setMediaPortStart(int mediaPortStart) {
    return DatatypesJNI.SipManagerSettings_setMediaPortStart(swigCPtr, this, mediaPortStart);
  }

  public boolean setMediaPortRange(int portRange) {
    // Takes a range, not an end port. Whatever limits apply to start and range together are
    // decided natively, since the two values reach native code through separate calls.
    return DatatypesJNI.SipManagerSettings_setMediaPortRange(swigCPtr, this, portRange);
  }

  public boolean setPtime(int ptime) {
    return DatatypesJNI.SipManagerSettings_setPtime(swigCPtr, this, ptime);
  }

  public boolean setPayloadTypeForTelephoneEvents(int payloadTypeForTelephoneEvents) {
    return DatatypesJNI.SipManagerSettings_setPayloadTypeForTelephoneEvents(swigCPtr, this, payloadTypeForTelephoneEvents);
  }

  public boolean setRfc2833DtmfEbitTransmissionCount(int ebitTransmissionCount) {
    return DatatypesJNI.SipManagerSettings_setRfc2833DtmfEbitTransmissionCount(swigCPtr, this, ebitTransmissionCount);
  }

  public boolean setRtpSwitchThreshold(int threshold) {
    return DatatypesJNI.SipManagerSettings_setRtpSwitchThreshold(swigCPtr, this, threshold);
  }

  public boolean setRtcpSwitchThreshold(int threshold) {
    return DatatypesJNI.SipManagerSettings_setRtcpSwitchThreshold(swigCPtr, this, threshold);
  }

  public boolean setSrtpProbationCountInit(int init) {
    return DatatypesJNI.SipManagerSettings_setSrtpProbationCountInit(swigCPtr, this, init);
  }

  public boolean setWaitForSoundDeviceCallbackThreshold(int soundDeviceCallbackThreshold) {
    return DatatypesJNI.SipManagerSettings_setWaitForSoundDeviceCallbackThreshold(swigCPtr, this, soundDeviceCallbackThreshold);
  }

  public boolean setMaxSimultaneousCalls(long nrOfSimultaneousCalls) {
    // Takes a Java long where most count and size setters here take int. The value is handed over
    // without narrowing in Java.
    return DatatypesJNI.SipManagerSettings_setMaxSimultaneousCalls(swigCPtr, this, nrOfSimultaneousCalls);
  }

  public boolean setInbandDtmfVolume(float volume) {
    // Takes a float and, like the other numeric setters, returns the native result unchanged. Java
    // does no clamping here.
    return DatatypesJNI.SipManagerSettings_setInbandDtmfVolume(swigCPtr, this, volume);
  }

  public boolean setGeneralCodecQuality(int codecQuality) {
    return DatatypesJNI.SipManagerSettings_setGeneralCodecQuality(swigCPtr, this, codecQuality);
  }

  public boolean setSpeexQuality(int speexQuality) {
    return DatatypesJNI.SipManagerSettings_setSpeexQuality(swigCPtr, this, speexQuality);
  }

  public boolean setSpeexComplexity(int complexity) {
    return DatatypesJNI.SipManagerSettings_setSpeexComplexity(swigCPtr, this, complexity);
  }

  public boolean setOpusComplexity(int complexity) {
    return DatatypesJNI.SipManagerSettings_setOpusComplexity(swigCPtr, this, complexity);
  }

  public boolean setOpusBitRate(int bitRate) {
    return DatatypesJNI.SipManagerSettings_setOpusBitRate(swigCPtr, this, bitRate);
  }

  public boolean setOpusSampleRate(int sampleRate) {
    return DatatypesJNI.SipManagerSettings_setOpusSampleRate(swigCPtr, this, sampleRate);
  }

  public boolean setSampleRate(int sampleRate) {
    return DatatypesJNI.SipManagerSettings_setSampleRate(swigCPtr, this, sampleRate);
  }




  public boolean setProvisionalResponseRetransmissionDelay(long ms) {
    // One of a group of long-valued timing setters up to setWaitForSoundDeviceCallbackMaxDuration.
    // Each returns the native result, and none checks for negative input in Java.
    return DatatypesJNI.SipManagerSettings_setProvisionalResponseRetransmissionDelay(swigCPtr, this, ms);
  }

  public boolean setRingingActionTimeout(long ms) {
    return DatatypesJNI.SipManagerSettings_setRingingActionTimeout(swigCPtr, this, ms);
  }

  public boolean setRingingHangupTimeout(long ms) {
    return DatatypesJNI.SipManagerSettings_setRingingHangupTimeout(swigCPtr, this, ms);
  }

  public boolean setDialingHangupTimeout(long ms) {
    return DatatypesJNI.SipManagerSettings_setDialingHangupTimeout(swigCPtr, this, ms);
  }

  public boolean setDialingRetryOnDifferentServerTimeout(long ms) {
    return DatatypesJNI.SipManagerSettings_setDialingRetryOnDifferentServerTimeout(swigCPtr, this, ms);
  }

  public boolean setTcpKeepAliveIntervalWhenIdle(long ms) {
    return DatatypesJNI.SipManagerSettings_setTcpKeepAliveIntervalWhenIdle(swigCPtr, this, ms);
  }

  public boolean setTlsKeepAliveIntervalWhenIdle(long ms) {
    return DatatypesJNI.SipManagerSettings_setTlsKeepAliveIntervalWhenIdle(swigCPtr, this, ms);
  }

  public boolean setTcpKeepAliveIntervalDuringCall(long ms) {
    return DatatypesJNI.SipManagerSettings_setTcpKeepAliveIntervalDuringCall(swigCPtr, this, ms);
  }

  public boolean setTlsKeepAliveIntervalDuringCall(long ms) {
    return DatatypesJNI.SipManagerSettings_setTlsKeepAliveIntervalDuringCall(swigCPtr, this, ms);
  }

  public boolean setMaxJitterBuffer(long ms) {
    return DatatypesJNI.SipManagerSettings_setMaxJitterBuffer(swigCPtr, this, ms);
  }

  public boolean setJitterBufferPrefetch(long ms) {
    return DatatypesJNI.SipManagerSettings_setJitterBufferPrefetch(swigCPtr, this, ms);
  }

  public boolean setEchoCancellationTailLength(long ecTailLength) {
    return DatatypesJNI.SipManagerSettings_setEchoCancellationTailLength(swigCPtr, this, ecTailLength);
  }

  public boolean setInbandDtmfInterval(long ms) {
    return DatatypesJNI.SipManagerSettings_setInbandDtmfInterval(swigCPtr, this, ms);
  }

  public boolean setInbandDtmfDuration(long ms) {
    return DatatypesJNI.SipManagerSettings_setInbandDtmfDuration(swigCPtr, this, ms);
  }

  public boolean setRfc2833DtmfDuration(long duration) {
    return DatatypesJNI.SipManagerSettings_setRfc2833DtmfDuration(swigCPtr, this, duration);
  }

  public boolean setAudioFrameLength(long ms) {
    return DatatypesJNI.SipManagerSettings_setAudioFrameLength(swigCPtr, this, ms);
  }

  public boolean setCaptureLatency(long ms) {
    return DatatypesJNI.SipManagerSettings_setCaptureLatency(swigCPtr, this, ms);
  }

  public boolean setPlaybackLatency(long ms) {
    return DatatypesJNI.SipManagerSettings_setPlaybackLatency(swigCPtr, this, ms);
  }

  public boolean setWaitForSoundDeviceCallbackMaxDuration(long ms) {
    return DatatypesJNI.SipManagerSettings_setWaitForSoundDeviceCallbackMaxDuration(swigCPtr, this, ms);
  }

  public void setEnableRport(boolean enableRport) {
    // Flag setters return nothing, so the Java side gets no indication of whether the native
    // object applied the value.
    DatatypesJNI.SipManagerSettings_setEnableRport(swigCPtr, this, enableRport);
  }

  public void setEnableSecureDialogCheck(boolean enableSecureDialogCheck) {
    DatatypesJNI.SipManagerSettings_setEnableSecureDialogCheck(swigCPtr, this, enableSecureDialogCheck);
  }

  public void setEnableSwitchingToTcpTls(boolean tcpTls) {
    DatatypesJNI.SipManagerSettings_setEnableSwitchingToTcpTls(swigCPtr, this, tcpTls);
  }

  public void setEnableQosMedia(boolean qosMedia) {
    DatatypesJNI.SipManagerSettings_setEnableQosMedia(swigCPtr, this, qosMedia);
  }

  public void setEnableQosSip(boolean qosSip) {
    DatatypesJNI.SipManagerSettings_setEnableQosSip(swigCPtr, this, qosSip);
  }

  public void setEnableVad(boolean vad) {
    DatatypesJNI.SipManagerSettings_setEnableVad(swigCPtr, this, vad);
  }

  public void setOpusEnableCbr(boolean enable) {
    DatatypesJNI.SipManagerSettings_setOpusEnableCbr(swigCPtr, this, enable);
  }

  public void setEnableTransportUdp(boolean udp) {
    DatatypesJNI.SipManagerSettings_setEnableTransportUdp(swigCPtr, this, udp);
  }

  public void setEnableTransportTcp(boolean tcp) {
    DatatypesJNI.SipManagerSettings_setEnableTransportTcp(swigCPtr, this, tcp);
  }

  public void setEnableTransportTls(boolean tls) {
    DatatypesJNI.SipManagerSettings_setEnableTransportTls(swigCPtr, this, tls);
  }

  public void setCreateTransportTcpListener(boolean tcp) {
    DatatypesJNI.SipManagerSettings_setCreateTransportTcpListener(swigCPtr, this, tcp);
  }

  public void setCreateTransportTlsListener(boolean tlsListener) {
    DatatypesJNI.SipManagerSettings_setCreateTransportTlsListener(swigCPtr, this, tlsListener);
  }

  public void setTlsVerifyClient(boolean verifyClient) {
    DatatypesJNI.SipManagerSettings_setTlsVerifyClient(swigCPtr, this, verifyClient);
  }

  public void setTlsVerifyServer(boolean verifyServer) {
    DatatypesJNI.SipManagerSettings_setTlsVerifyServer(swigCPtr, this, verifyServer);
  }

  public void setTlsRequireClientCertificate(boolean clientCertificate) {
    DatatypesJNI.SipManagerSettings_setTlsRequireClientCertificate(swigCPtr, this, clientCertificate);
  }

  public void setEnableSipHeaderAllowOptions(boolean allowedOptions) {
    DatatypesJNI.SipManagerSettings_setEnableSipHeaderAllowOptions(swigCPtr, this, allowedOptions);
  }

  public void setEnableSipHeaderAllowSubscribe(boolean allowSubscribe) {
    DatatypesJNI.SipManagerSettings_setEnableSipHeaderAllowSubscribe(swigCPtr, this, allowSubscribe);
  }

  public void setEnableSipHeaderAllowNotify(boolean allowNotify) {
    DatatypesJNI.SipManagerSettings_setEnableSipHeaderAllowNotify(swigCPtr, this, allowNotify);
  }

  public void setEnableSipHeaderAllowInfo(boolean allowInfo) {
    DatatypesJNI.SipManagerSettings_setEnableSipHeaderAllowInfo(swigCPtr, this, allowInfo);
  }

  public void setEnableSipHeaderUserAgent(boolean userAgent) {
    DatatypesJNI.SipManagerSettings_setEnableSipHeaderUserAgent(swigCPtr, this, userAgent);
  }

  public void setEnableInbandDtmfDetector(boolean enable) {
    DatatypesJNI.SipManagerSettings_setEnableInbandDtmfDetector(swigCPtr, this, enable);
  }

  public void setEnableNoiseSuppressionForEchoCancellation(boolean suppression) {
    DatatypesJNI.SipManagerSettings_setEnableNoiseSuppressionForEchoCancellation(swigCPtr, this, suppression);
  }

  public void setEnableDialRetry(boolean enable) {
    DatatypesJNI.SipManagerSettings_setEnableDialRetry(swigCPtr, this, enable);
  }

  public void setEnableJitterBufferTrace(boolean trace) {
    DatatypesJNI.SipManagerSettings_setEnableJitterBufferTrace(swigCPtr, this, trace);
  }

  public void setDisableSoundDeviceForSpeakerRouting(boolean disable) {
    DatatypesJNI.SipManagerSettings_setDisableSoundDeviceForSpeakerRouting(swigCPtr, this, disable);
  }

  public void setPlayKnockingSound(boolean play) {
    DatatypesJNI.SipManagerSettings_setPlayKnockingSound(swigCPtr, this, play);
  }

  public void setPlayRemoteHoldMusicEvenIfPartnerIsStreaming(boolean play) {
    DatatypesJNI.SipManagerSettings_setPlayRemoteHoldMusicEvenIfPartnerIsStreaming(swigCPtr, this, play);
  }

  public void setAddRtpmapForStaticPt(boolean add) {
    DatatypesJNI.SipManagerSettings_setAddRtpmapForStaticPt(swigCPtr, this, add);
  }

  public void setDisconnectOnSdpValidationError(boolean disconnect) {
    DatatypesJNI.SipManagerSettings_setDisconnectOnSdpValidationError(swigCPtr, this, disconnect);
  }

  public void setAllowSendonlyForHold(boolean allow) {
    DatatypesJNI.SipManagerSettings_setAllowSendonlyForHold(swigCPtr, this, allow);
  }

  public void setTransferRequiresReplace(boolean required) {
    DatatypesJNI.SipManagerSettings_setTransferRequiresReplace(swigCPtr, this, required);
  }

  public void setPlaySoundEffectsFromMemoryBuffers(boolean play) {
    DatatypesJNI.SipManagerSettings_setPlaySoundEffectsFromMemoryBuffers(swigCPtr, this, play);
  }

  public void setFilterPeerToPeerCalls(boolean filter) {
    DatatypesJNI.SipManagerSettings_setFilterPeerToPeerCalls(swigCPtr, this, filter);
  }

  public void setPermitIncomingCallsDuringRegistration(boolean permit) {
    DatatypesJNI.SipManagerSettings_setPermitIncomingCallsDuringRegistration(swigCPtr, this, permit);
  }

  public void setPermitDialingIfThereAreUnconnectedCalls(boolean permit) {
    DatatypesJNI.SipManagerSettings_setPermitDialingIfThereAreUnconnectedCalls(swigCPtr, this, permit);
  }

  public void setAutoDeclineCallsIfThereIsAlreadyACall(boolean autoDecline) {
    DatatypesJNI.SipManagerSettings_setAutoDeclineCallsIfThereIsAlreadyACall(swigCPtr, this, autoDecline);
  }

  public void setAutoRecordAllCalls(boolean record) {
    DatatypesJNI.SipManagerSettings_setAutoRecordAllCalls(swigCPtr, this, record);
  }

  public void setNullAudio(boolean enable) {
    DatatypesJNI.SipManagerSettings_setNullAudio(swigCPtr, this, enable);
  }

  public void setHonorPartnersPtime(boolean honor) {
    DatatypesJNI.SipManagerSettings_setHonorPartnersPtime(swigCPtr, this, honor);
  }

  public void setAddPtimeForEachCodec(boolean add) {
    DatatypesJNI.SipManagerSettings_setAddPtimeForEachCodec(swigCPtr, this, add);
  }

  public void setIgnoreStunErrorForMediaTransport(boolean ignore) {
    DatatypesJNI.SipManagerSettings_setIgnoreStunErrorForMediaTransport(swigCPtr, this, ignore);
  }

  public void setWaitForServerResponseOnShutdown(boolean wait) {
    DatatypesJNI.SipManagerSettings_setWaitForServerResponseOnShutdown(swigCPtr, this, wait);
  }

  public void setSetSoundDevicesOnStartup(boolean set) {
    // The doubled "Set" is part of the native entry point's name and must match DatatypesJNI
    // exactly.
    DatatypesJNI.SipManagerSettings_setSetSoundDevicesOnStartup(swigCPtr, this, set);
  }

  public void setAutoAssignPorts(boolean autoAssign) {
    DatatypesJNI.SipManagerSettings_setAutoAssignPorts(swigCPtr, this, autoAssign);
  }

  public void setAcceptUnsolicitedMessageWaitingIndicator(boolean accept) {
    DatatypesJNI.SipManagerSettings_setAcceptUnsolicitedMessageWaitingIndicator(swigCPtr, this, accept);
  }

  public void setDeclineReinviteDuringTransfer(boolean decline) {
    DatatypesJNI.SipManagerSettings_setDeclineReinviteDuringTransfer(swigCPtr, this, decline);
  }

  public void setPreferRemoteCodecOrder(boolean prefer) {
    DatatypesJNI.SipManagerSettings_setPreferRemoteCodecOrder(swigCPtr, this, prefer);
  }

  public void setDoNotPlayLocalRingbacktone(boolean play) {
    // The parameter is passed through as given. Its meaning is whatever the native
    // setDoNotPlayLocalRingbacktone assigns to true.
    DatatypesJNI.SipManagerSettings_setDoNotPlayLocalRingbacktone(swigCPtr, this, play);
  }

}
