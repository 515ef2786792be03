package com.allaza.sipmanager.datatypes;

/*
 * Getters that read enum, numeric, boolean and string settings through the native bridge.
 */
public class SipManagerSettings extends SipManagerObject {
    /**
     * Address of the native settings object that every getter below reads. It is transient, so
     * Java serialization skips it and a deserialized instance holds 0 here instead of an address.
     * Such a copy has no native object behind it. Every getter relies on this field holding a live
     * native address.
     */
    private transient long swigCPtr;

/**
 * Each getter passes both the raw address and this. Passing this keeps the wrapper reachable for
 * the length of the native call while the call reads through swigCPtr. Nothing is cached on the
 * Java side, so every call crosses into native code and returns the value current at that moment.
 * The long return type can hold values above Integer.MAX_VALUE that an int could not.
 */
public long getMaxSimultaneousCalls() {
    return DatatypesJNI.SipManagerSettings_getMaxSimultaneousCalls(swigCPtr, this);
}

public int getPayloadTypeForTelephoneEvents() {
    return DatatypesJNI.SipManagerSettings_getPayloadTypeForTelephoneEvents(swigCPtr, this);
}

public int getRfc2833DtmfEbitTransmissionCount() {
    return DatatypesJNI.SipManagerSettings_getRfc2833DtmfEbitTransmissionCount(swigCPtr, this);
}

/**
 * String getters return whatever the bridge hands back. The Java side adds no null or empty-string
 * check of its own, so callers see the native result unchanged.
 */
public String getTlsCertificateFile() {
    return DatatypesJNI.SipManagerSettings_getTlsCertificateFile(swigCPtr, this);
}

public String getTlsPrivateKeyFile() {
    return DatatypesJNI.SipManagerSettings_getTlsPrivateKeyFile(swigCPtr, this);
}

public String getTlsPrivateKeyPassword() {
    return DatatypesJNI.SipManagerSettings_getTlsPrivateKeyPassword(swigCPtr, this);
}

public String getTlsCaListFile() {
    return DatatypesJNI.SipManagerSettings_getTlsCaListFile(swigCPtr, this);
}

public int getSrtpProbationCountInit() {
    return DatatypesJNI.SipManagerSettings_getSrtpProbationCountInit(swigCPtr, this);
}

public int getOpusComplexity() {
    return DatatypesJNI.SipManagerSettings_getOpusComplexity(swigCPtr, this);
}

public int getOpusBitRate() {
    return DatatypesJNI.SipManagerSettings_getOpusBitRate(swigCPtr, this);
}

public int getOpusSampleRate() {
    return DatatypesJNI.SipManagerSettings_getOpusSampleRate(swigCPtr, this);
}

public int getSpeexQuality() {
    return DatatypesJNI.SipManagerSettings_getSpeexQuality(swigCPtr, this);
}

public int getSpeexComplexity() {
    return DatatypesJNI.SipManagerSettings_getSpeexComplexity(swigCPtr, this);
}

public int getGeneralCodecQuality() {
    return DatatypesJNI.SipManagerSettings_getGeneralCodecQuality(swigCPtr, this);
}

public boolean isEnableSipHeaderAllowInfo() {
    return DatatypesJNI.SipManagerSettings_isEnableSipHeaderAllowInfo(swigCPtr, this);
}

public boolean isEnableSipHeaderAllowNotify() {
    return DatatypesJNI.SipManagerSettings_isEnableSipHeaderAllowNotify(swigCPtr, this);
}

public boolean isEnableSipHeaderAllowSubscribe() {
    return DatatypesJNI.SipManagerSettings_isEnableSipHeaderAllowSubscribe(swigCPtr, this);
}

public boolean isEnableSipHeaderAllowOptions() {
    return DatatypesJNI.SipManagerSettings_isEnableSipHeaderAllowOptions(swigCPtr, this);
}

public boolean isEnableSwitchingToTcpTls() {
    return DatatypesJNI.SipManagerSettings_isEnableSwitchingToTcpTls(swigCPtr, this);
}

public boolean isEnableQosMedia() {
    return DatatypesJNI.SipManagerSettings_isEnableQosMedia(swigCPtr, this);
}

public boolean isEnableQosSip() {
    return DatatypesJNI.SipManagerSettings_isEnableQosSip(swigCPtr, this);
}

public boolean isCreateTransportTcpListener() {
    return DatatypesJNI.SipManagerSettings_isCreateTransportTcpListener(swigCPtr, this);
}

public boolean isCreateTransportTlsListener() {
    return DatatypesJNI.SipManagerSettings_isCreateTransportTlsListener(swigCPtr, this);
}

public boolean isTlsVerifyClient() {
    return DatatypesJNI.SipManagerSettings_isTlsVerifyClient(swigCPtr, this);
}

public boolean isTlsVerifyServer() {
    return DatatypesJNI.SipManagerSettings_isTlsVerifyServer(swigCPtr, this);
}

public boolean isTlsRequireClientCertificate() {
    return DatatypesJNI.SipManagerSettings_isTlsRequireClientCertificate(swigCPtr, this);
}

public boolean isOpusEnableCbr() {
    return DatatypesJNI.SipManagerSettings_isOpusEnableCbr(swigCPtr, this);
}

public boolean isEnableInbandDtmfDetector() {
    return DatatypesJNI.SipManagerSettings_isEnableInbandDtmfDetector(swigCPtr, this);
}

public boolean isEnableNoiseSuppressionForEchoCancellation() {
    return DatatypesJNI.SipManagerSettings_isEnableNoiseSuppressionForEchoCancellation(swigCPtr, this);
}

public boolean isEnableRport() {
    return DatatypesJNI.SipManagerSettings_isEnableRport(swigCPtr, this);
}

public boolean isEnableSecureDialogCheck() {
    return DatatypesJNI.SipManagerSettings_isEnableSecureDialogCheck(swigCPtr, this);
}

public boolean isEnableVad() {
    return DatatypesJNI.SipManagerSettings_isEnableVad(swigCPtr, this);
}

public boolean isEnableTransportTls() {
    return DatatypesJNI.SipManagerSettings_isEnableTransportTls(swigCPtr, this);
}

public boolean isEnableTransportTcp() {
    return DatatypesJNI.SipManagerSettings_isEnableTransportTcp(swigCPtr, this);
}

public boolean isEnableTransportUdp() {
    return DatatypesJNI.SipManagerSettings_isEnableTransportUdp(swigCPtr, this);
}

public boolean isEnableSipHeaderUserAgent() {
    return DatatypesJNI.SipManagerSettings_isEnableSipHeaderUserAgent(swigCPtr, this);
}

public boolean isEnableDialRetry() {
    return DatatypesJNI.SipManagerSettings_isEnableDialRetry(swigCPtr, this);
}

public boolean isEnableJitterBufferTrace() {
    return DatatypesJNI.SipManagerSettings_isEnableJitterBufferTrace(swigCPtr, this);
}

public boolean isDisableSoundDeviceForSpeakerRouting() {
    return DatatypesJNI.SipManagerSettings_isDisableSoundDeviceForSpeakerRouting(swigCPtr, this);
}

public boolean isPlayKnockingSound() {
    return DatatypesJNI.SipManagerSettings_isPlayKnockingSound(swigCPtr, this);
}

public boolean isPlayRemoteHoldMusicEvenIfPartnerIsStreaming() {
    return DatatypesJNI.SipManagerSettings_isPlayRemoteHoldMusicEvenIfPartnerIsStreaming(swigCPtr, this);
}

public boolean isAddRtpmapForStaticPt() {
    return DatatypesJNI.SipManagerSettings_isAddRtpmapForStaticPt(swigCPtr, this);
}

public boolean isDisconnectOnSdpValidationError() {
    return DatatypesJNI.SipManagerSettings_isDisconnectOnSdpValidationError(swigCPtr, this);
}

public boolean isAllowSendonlyForHold() {
    return DatatypesJNI.SipManagerSettings_isAllowSendonlyForHold(swigCPtr, this);
}

public boolean isTransferRequiresReplace() {
    return DatatypesJNI.SipManagerSettings_isTransferRequiresReplace(swigCPtr, this);
}

public boolean isPlaySoundEffectsFromMemoryBuffers() {
    return DatatypesJNI.SipManagerSettings_isPlaySoundEffectsFromMemoryBuffers(swigCPtr, this);
}

public boolean isFilterPeerToPeerCalls() {
    return DatatypesJNI.SipManagerSettings_isFilterPeerToPeerCalls(swigCPtr, this);
}

public boolean isPermitIncomingCallsDuringRegistration() {
    return DatatypesJNI.SipManagerSettings_isPermitIncomingCallsDuringRegistration(swigCPtr, this);
}

public boolean isPermitDialingIfThereAreUnconnectedCalls() {
    return DatatypesJNI.SipManagerSettings_isPermitDialingIfThereAreUnconnectedCalls(swigCPtr, this);
}

public boolean isAutoDeclineCallsIfThereIsAlreadyACall() {
    return DatatypesJNI.SipManagerSettings_isAutoDeclineCallsIfThereIsAlreadyACall(swigCPtr, this);
}

public boolean isAutoRecordAllCalls() {
    return DatatypesJNI.SipManagerSettings_isAutoRecordAllCalls(swigCPtr, this);
}

public boolean isNullAudio() {
    return DatatypesJNI.SipManagerSettings_isNullAudio(swigCPtr, this);
}

public boolean isHonorPartnersPtime() {
    return DatatypesJNI.SipManagerSettings_isHonorPartnersPtime(swigCPtr, this);
}

public boolean isAddPtimeForEachCodec() {
    return DatatypesJNI.SipManagerSettings_isAddPtimeForEachCodec(swigCPtr, this);
}

public boolean isIgnoreStunErrorForMediaTransport() {
    return DatatypesJNI.SipManagerSettings_isIgnoreStunErrorForMediaTransport(swigCPtr, this);
}

public boolean isWaitForServerResponseOnShutdown() {
    return DatatypesJNI.SipManagerSettings_isWaitForServerResponseOnShutdown(swigCPtr, this);
}

/**
 * Despite the set prefix, this has the same shape as the boolean getters around it: it takes no
 * argument and returns the boolean that the bridge call yields. It passes no value to store.
 */
public boolean setSoundDevicesOnStartup() {
    return DatatypesJNI.SipManagerSettings_setSoundDevicesOnStartup(swigCPtr, this);
}

public boolean isAutoAssignPorts() {
    return DatatypesJNI.SipManagerSettings_isAutoAssignPorts(swigCPtr, this);
}

public boolean isAcceptUnsolicitedMessageWaitingIndicator() {
    return DatatypesJNI.SipManagerSettings_isAcceptUnsolicitedMessageWaitingIndicator(swigCPtr, this);
}

public boolean isDeclineReinviteDuringTransfer() {
    return DatatypesJNI.SipManagerSettings_isDeclineReinviteDuringTransfer(swigCPtr, this);
}

public boolean isPreferRemoteCodecOrder() {
    return DatatypesJNI.SipManagerSettings_isPreferRemoteCodecOrder(swigCPtr, this);
}

public boolean isDoNotPlayLocalRingbacktone() {
    return DatatypesJNI.SipManagerSettings_isDoNotPlayLocalRingbacktone(swigCPtr, this);
}

public boolean isPerformHandoverForRingingCalls() {
    return DatatypesJNI.SipManagerSettings_isPerformHandoverForRingingCalls(swigCPtr, this);
}

public boolean isHangupUnconnectedCallsOnHandover() {
    return DatatypesJNI.SipManagerSettings_isHangupUnconnectedCallsOnHandover(swigCPtr, this);
}

public boolean isUseInactiveForHandoverReinviteDuringRemoteHold() {
    return DatatypesJNI.SipManagerSettings_isUseInactiveForHandoverReinviteDuringRemoteHold(swigCPtr, this);
}

public boolean isAcceptAnyNotify() {
    return DatatypesJNI.SipManagerSettings_isAcceptAnyNotify(swigCPtr, this);
}

public boolean isCnonceUseDigitsOnly() {
    return DatatypesJNI.SipManagerSettings_isCnonceUseDigitsOnly(swigCPtr, this);
}

public boolean isRestartSrtpSessionOnAuthError() {
    return DatatypesJNI.SipManagerSettings_isRestartSrtpSessionOnAuthError(swigCPtr, this);
}

public boolean isHideAnsweringMachine() {
    return DatatypesJNI.SipManagerSettings_isHideAnsweringMachine(swigCPtr, this);
}

/**
 * Enum getters get a plain integer from native code and turn it into a Java constant through the
 * enum's swigToEnum. The integers that map to constants are defined in that enum class, so the
 * native values and the Java enum must stay in step.
 */
public InternetProtocol getInternetProtocol() {
    return InternetProtocol.swigToEnum(DatatypesJNI.SipManagerSettings_getInternetProtocol(swigCPtr, this));
}

public boolean isManageActiveConferences() {
    return DatatypesJNI.SipManagerSettings_isManageActiveConferences(swigCPtr, this);
}

public PortGenerationAlgorithm getPortGenerationAlgorithm() {
    return PortGenerationAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_getPortGenerationAlgorithm(swigCPtr, this));
}

/**
 * Keep-alive intervals are four separate native values, split by transport (TCP or TLS) and by
 * state (idle or during a call). Each is read on its own, so a caller that needs the value for the
 * current state must pick the matching getter.
 */
public long getTcpKeepAliveIntervalWhenIdle() {
    return DatatypesJNI.SipManagerSettings_getTcpKeepAliveIntervalWhenIdle(swigCPtr, this);
}

public long getTlsKeepAliveIntervalWhenIdle() {
    return DatatypesJNI.SipManagerSettings_getTlsKeepAliveIntervalWhenIdle(swigCPtr, this);
}

public long getTcpKeepAliveIntervalDuringCall() {
    return DatatypesJNI.SipManagerSettings_getTcpKeepAliveIntervalDuringCall(swigCPtr, this);
}

public long getTlsKeepAliveIntervalDuringCall() {
    return DatatypesJNI.SipManagerSettings_getTlsKeepAliveIntervalDuringCall(swigCPtr, this);
}

public ConnectNullPortTiming getConnectNullPortTiming() {
    return ConnectNullPortTiming.swigToEnum(DatatypesJNI.SipManagerSettings_getConnectNullPortTiming(swigCPtr, this));
}

public JitterBufferDiscardAlgorithm getJitterBufferDiscardAlgorithm() {
    return JitterBufferDiscardAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_getJitterBufferDiscardAlgorithm(swigCPtr, this));
}

public long getMaxJitterBuffer() {
    return DatatypesJNI.SipManagerSettings_getMaxJitterBuffer(swigCPtr, this);
}

public long getJitterBufferPrefetch() {
    return DatatypesJNI.SipManagerSettings_getJitterBufferPrefetch(swigCPtr, this);
}

public long getEchoCancellationTailLength() {
    return DatatypesJNI.SipManagerSettings_getEchoCancellationTailLength(swigCPtr, this);
}

public long getInbandDtmfDuration() {
    return DatatypesJNI.SipManagerSettings_getInbandDtmfDuration(swigCPtr, this);
}

public long getInbandDtmfInterval() {
    return DatatypesJNI.SipManagerSettings_getInbandDtmfInterval(swigCPtr, this);
}

public long getRfc2833DtmfDuration() {
    return DatatypesJNI.SipManagerSettings_getRfc2833DtmfDuration(swigCPtr, this);
}

public String getInternalFilePath() {
    return DatatypesJNI.SipManagerSettings_getInternalFilePath(swigCPtr, this);
}

public String getExternalFilePath() {
    return DatatypesJNI.SipManagerSettings_getExternalFilePath(swigCPtr, this);
}

public int getPtime() {
    return DatatypesJNI.SipManagerSettings_getPtime(swigCPtr, this);
}

public int getSampleRate() {
    return DatatypesJNI.SipManagerSettings_getSampleRate(swigCPtr, this);
}

public long getAudioFrameLength() {
    return DatatypesJNI.SipManagerSettings_getAudioFrameLength(swigCPtr, this);
}

public long getCaptureLatency() {
    return DatatypesJNI.SipManagerSettings_getCaptureLatency(swigCPtr, this);
}

public long getPlaybackLatency() {
    return DatatypesJNI.SipManagerSettings_getPlaybackLatency(swigCPtr, this);
}

public long getProvisionalResponseRetransmissionDelay() {
    return DatatypesJNI.SipManagerSettings_getProvisionalResponseRetransmissionDelay(swigCPtr, this);
}

public long getRingingActionTimeout() {
    return DatatypesJNI.SipManagerSettings_getRingingActionTimeout(swigCPtr, this);
}

public long getRingingHangupTimeout() {
    return DatatypesJNI.SipManagerSettings_getRingingHangupTimeout(swigCPtr, this);
}

public long getDialingHangupTimeout() {
    return DatatypesJNI.SipManagerSettings_getDialingHangupTimeout(swigCPtr, this);
}

public long getDialingRetryOnDifferentServerTimeout() {
    return DatatypesJNI.SipManagerSettings_getDialingRetryOnDifferentServerTimeout(swigCPtr, this);
}

public BlindTransferByeTiming getBlindTransferByeTiming() {
    return BlindTransferByeTiming.swigToEnum(DatatypesJNI.SipManagerSettings_getBlindTransferByeTiming(swigCPtr, this));
}

public String getPublicAddress() {
    return DatatypesJNI.SipManagerSettings_getPublicAddress(swigCPtr, this);
}

public String getPublicMediaAddress() {
    return DatatypesJNI.SipManagerSettings_getPublicMediaAddress(swigCPtr, this);
}

public String getBoundAddress() {
    return DatatypesJNI.SipManagerSettings_getBoundAddress(swigCPtr, this);
}

public String getBoundMediaAddress() {
    return DatatypesJNI.SipManagerSettings_getBoundMediaAddress(swigCPtr, this);
}

/**
 * This is the only getter here that returns a float. The others return int, long, boolean, String
 * or an enum constant.
 */
public float getInbandDtmfVolume() {
    return DatatypesJNI.SipManagerSettings_getInbandDtmfVolume(swigCPtr, this);
}

public String getApplicationName() {
    return DatatypesJNI.SipManagerSettings_getApplicationName(swigCPtr, this);
}

public String getUserAgent() {
    return DatatypesJNI.SipManagerSettings_getUserAgent(swigCPtr, this);
}

public String getCaptureDevice() {
    return DatatypesJNI.SipManagerSettings_getCaptureDevice(swigCPtr, this);
}

public String getRingtoneDevice() {
    return DatatypesJNI.SipManagerSettings_getRingtoneDevice(swigCPtr, this);
}

/**
 * Capture, ringtone and playback devices are read as three separate strings, so ringtone output
 * can name a different device from call playback.
 */
public String getPlaybackDevice() {
    return DatatypesJNI.SipManagerSettings_getPlaybackDevice(swigCPtr, this);
}

public SpeakerRoute getIdleSpeakerRoute() {
    return SpeakerRoute.swigToEnum(DatatypesJNI.SipManagerSettings_getIdleSpeakerRoute(swigCPtr, this));
}

public SipMethod getSipMethodForReinviteOnHandover() {
    return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_getSipMethodForReinviteOnHandover(swigCPtr, this));
}

public SipResponseCode getAutoDeclineReason() {
    return SipResponseCode.swigToEnum(DatatypesJNI.SipManagerSettings_getAutoDeclineReason(swigCPtr, this));
}

public RecorderType getRecorderType() {
    return RecorderType.swigToEnum(DatatypesJNI.SipManagerSettings_getRecorderType(swigCPtr, this));
}

public RecordDuringHoldBehavior getRecordDuringHoldBehavior() {
    return RecordDuringHoldBehavior.swigToEnum(DatatypesJNI.SipManagerSettings_getRecordDuringHoldBehavior(swigCPtr, this));
}

/**
 * The RTP and RTCP switch thresholds are separate int values read independently. Reading one says
 * nothing about the other.
 */
public int getRtpSwitchThreshold() {
    return DatatypesJNI.SipManagerSettings_getRtpSwitchThreshold(swigCPtr, this);
}

public int getRtcpSwitchThreshold() {
    return DatatypesJNI.SipManagerSettings_getRtcpSwitchThreshold(swigCPtr, this);
}

public int getWaitForSoundDeviceCallbackThreshold() {
    return DatatypesJNI.SipManagerSettings_getWaitForSoundDeviceCallbackThreshold(swigCPtr, this);
}

public long getWaitForSoundDeviceCallbackMaxDuration() {
    return DatatypesJNI.SipManagerSettings_getWaitForSoundDeviceCallbackMaxDuration(swigCPtr, this);
}

public String getSoundFileRingToneDefault() {
    return DatatypesJNI.SipManagerSettings_getSoundFileRingToneDefault(swigCPtr, this);
}

public String getSoundFileRingToneExtension() {
    return DatatypesJNI.SipManagerSettings_getSoundFileRingToneExtension(swigCPtr, this);
}

public String getSoundFileRingbackTone() {
    return DatatypesJNI.SipManagerSettings_getSoundFileRingbackTone(swigCPtr, this);
}

public String getSoundFileProgressTone() {
    return DatatypesJNI.SipManagerSettings_getSoundFileProgressTone(swigCPtr, this);
}

public String getSoundFileBusyTone() {
    return DatatypesJNI.SipManagerSettings_getSoundFileBusyTone(swigCPtr, this);
}

public String getSoundFileHangupTone() {
    return DatatypesJNI.SipManagerSettings_getSoundFileHangupTone(swigCPtr, this);
}

public String getSoundFileLocalHoldMusic() {
    return DatatypesJNI.SipManagerSettings_getSoundFileLocalHoldMusic(swigCPtr, this);
}

public String getSoundFileRemoteHoldMusic() {
    return DatatypesJNI.SipManagerSettings_getSoundFileRemoteHoldMusic(swigCPtr, this);
}

public String getSoundFileStreamingHoldMusic() {
    return DatatypesJNI.SipManagerSettings_getSoundFileStreamingHoldMusic(swigCPtr, this);
}

public String getSoundFileKnocking() {
    return DatatypesJNI.SipManagerSettings_getSoundFileKnocking(swigCPtr, this);
}

public String getSoundFileZrtpSecure() {
    return DatatypesJNI.SipManagerSettings_getSoundFileZrtpSecure(swigCPtr, this);
}

public String getSoundFileZrtpNotSecure() {
    return DatatypesJNI.SipManagerSettings_getSoundFileZrtpNotSecure(swigCPtr, this);
}

public String getSoundFileAnsweringMachineAnnounce() {
    return DatatypesJNI.SipManagerSettings_getSoundFileAnsweringMachineAnnounce(swigCPtr, this);
}

public String getSoundFileAnsweringMachineBeep() {
    return DatatypesJNI.SipManagerSettings_getSoundFileAnsweringMachineBeep(swigCPtr, this);
}

public String getSoundFileAnnounceAnnounce() {
    return DatatypesJNI.SipManagerSettings_getSoundFileAnnounceAnnounce(swigCPtr, this);
}

public String getCallRecordingFileNameFormat() {
    return DatatypesJNI.SipManagerSettings_getCallRecordingFileNameFormat(swigCPtr, this);
}

public ZrtpPluginType getZrtpPluginType() {
    return ZrtpPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_getZrtpPluginType(swigCPtr, this));
}

}
