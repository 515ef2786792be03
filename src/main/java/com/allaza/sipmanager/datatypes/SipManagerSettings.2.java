package com.allaza.sipmanager.datatypes;

/**
 * Java view of a native settings object held by address. Besides per-instance getters, it exposes
 * native Default, Min and Max constants, plus lists of allowed values, for checking settings
 * before they are applied.
 */
public class SipManagerSettings extends SipManagerObject {
    /**
     * Address of the native settings object, handed to every instance getter. Being transient, it
     * is not written if the object is ever serialized, so a restored copy would hold 0 and point
     * at nothing.
     */
    private transient long swigCPtr;

    /**
     * Every static getter calls into the native library on each use, with no caching on the Java
     * side, so the values always match the loaded library. This threshold comes with a maximum
     * only; no default or minimum sits beside it.
     */
    public static int getRtpRtcpSwitchThresholdMax() {
        return DatatypesJNI.SipManagerSettings_RtpRtcpSwitchThresholdMax_get();
    }

    /**
     * Settings follow one pattern: Default is the starting value, and Min and Max bound what may
     * be set. Range checks should use these calls rather than copied literals, so they stay in
     * step with the native side.
     */
    public static int getSrtpProbationCountInitDefault() {
        return DatatypesJNI.SipManagerSettings_SrtpProbationCountInitDefault_get();
    }

    public static int getSrtpProbationCountInitMin() {
        return DatatypesJNI.SipManagerSettings_SrtpProbationCountInitMin_get();
    }

    public static int getSrtpProbationCountInitMax() {
        return DatatypesJNI.SipManagerSettings_SrtpProbationCountInitMax_get();
    }

    public static int getWaitForSoundDeviceCallbackThresholdDefault() {
        return DatatypesJNI.SipManagerSettings_WaitForSoundDeviceCallbackThresholdDefault_get();
    }

    public static int getWaitForSoundDeviceCallbackThresholdMin() {
        return DatatypesJNI.SipManagerSettings_WaitForSoundDeviceCallbackThresholdMin_get();
    }

    public static int getWaitForSoundDeviceCallbackThresholdMax() {
        return DatatypesJNI.SipManagerSettings_WaitForSoundDeviceCallbackThresholdMax_get();
    }

    /**
     * These come back as long. Narrowing one to int before comparing against Max would change any
     * value above Integer.MAX_VALUE and could let an out-of-range count pass.
     */
    public static long getMaxSimultaneousCallsDefault() {
        return DatatypesJNI.SipManagerSettings_MaxSimultaneousCallsDefault_get();
    }

    public static long getMaxSimultaneousCallsMin() {
        return DatatypesJNI.SipManagerSettings_MaxSimultaneousCallsMin_get();
    }

    public static long getMaxSimultaneousCallsMax() {
        return DatatypesJNI.SipManagerSettings_MaxSimultaneousCallsMax_get();
    }

    /**
     * The volume bounds are float. Compare float against float so that rounding through another
     * type cannot move a value across Min or Max.
     */
    public static float getInbandDtmfVolumeDefault() {
        return DatatypesJNI.SipManagerSettings_InbandDtmfVolumeDefault_get();
    }

    public static float getInbandDtmfVolumeMin() {
        return DatatypesJNI.SipManagerSettings_InbandDtmfVolumeMin_get();
    }

    public static float getInbandDtmfVolumeMax() {
        return DatatypesJNI.SipManagerSettings_InbandDtmfVolumeMax_get();
    }

    public static long getProvisionalResponseRetransmissionDelayDefault() {
        return DatatypesJNI.SipManagerSettings_ProvisionalResponseRetransmissionDelayDefault_get();
    }

    public static long getProvisionalResponseRetransmissionDelayMin() {
        return DatatypesJNI.SipManagerSettings_ProvisionalResponseRetransmissionDelayMin_get();
    }

    public static long getProvisionalResponseRetransmissionDelayMax() {
        return DatatypesJNI.SipManagerSettings_ProvisionalResponseRetransmissionDelayMax_get();
    }

    /**
     * Four timeout defaults share the single Min and Max pair below. None of them has bounds of
     * its own here.
     */
    public static long getRingingActionTimeoutDefault() {
        return DatatypesJNI.SipManagerSettings_RingingActionTimeoutDefault_get();
    }

    public static long getRingingHangupTimeoutDefault() {
        return DatatypesJNI.SipManagerSettings_RingingHangupTimeoutDefault_get();
    }

    public static long getDialingHangupTimeoutDefault() {
        return DatatypesJNI.SipManagerSettings_DialingHangupTimeoutDefault_get();
    }

    public static long getDialingRetryOnDifferentServerTimeoutDefault() {
        return DatatypesJNI.SipManagerSettings_DialingRetryOnDifferentServerTimeoutDefault_get();
    }

    /**
     * Bounds for the ringing, hangup and retry timeout defaults above.
     */
    public static long getDialingRingingTimeoutsMin() {
        return DatatypesJNI.SipManagerSettings_DialingRingingTimeoutsMin_get();
    }

    public static long getDialingRingingTimeoutsMax() {
        return DatatypesJNI.SipManagerSettings_DialingRingingTimeoutsMax_get();
    }

    /**
     * Four keep-alive defaults, TCP and TLS, idle and during a call, share the single transport
     * Min and Max pair below.
     */
    public static long getTcpKeepAliveIntervalWhenIdleDefault() {
        return DatatypesJNI.SipManagerSettings_TcpKeepAliveIntervalWhenIdleDefault_get();
    }

    public static long getTlsKeepAliveIntervalWhenIdleDefault() {
        return DatatypesJNI.SipManagerSettings_TlsKeepAliveIntervalWhenIdleDefault_get();
    }

    public static long getTcpKeepAliveIntervalDuringCallDefault() {
        return DatatypesJNI.SipManagerSettings_TcpKeepAliveIntervalDuringCallDefault_get();
    }

    public static long getTlsKeepAliveIntervalDuringCallDefault() {
        return DatatypesJNI.SipManagerSettings_TlsKeepAliveIntervalDuringCallDefault_get();
    }

    public static long getTransportKeepAliveIntervalMin() {
        return DatatypesJNI.SipManagerSettings_TransportKeepAliveIntervalMin_get();
    }

    public static long getTransportKeepAliveIntervalMax() {
        return DatatypesJNI.SipManagerSettings_TransportKeepAliveIntervalMax_get();
    }

    public static long getEchoCancellationTailLengthDefault() {
        return DatatypesJNI.SipManagerSettings_EchoCancellationTailLengthDefault_get();
    }

    public static long getEchoCancellationTailLengthMin() {
        return DatatypesJNI.SipManagerSettings_EchoCancellationTailLengthMin_get();
    }

    public static long getEchoCancellationTailLengthMax() {
        return DatatypesJNI.SipManagerSettings_EchoCancellationTailLengthMax_get();
    }

    /**
     * The maximum and prefetch jitter buffer defaults are both bounded by the one JitterBufferMin
     * and JitterBufferMax pair.
     */
    public static long getMaxJitterBufferDefault() {
        return DatatypesJNI.SipManagerSettings_MaxJitterBufferDefault_get();
    }

    public static long getJitterBufferPrefetchDefault() {
        return DatatypesJNI.SipManagerSettings_JitterBufferPrefetchDefault_get();
    }

    public static long getJitterBufferMin() {
        return DatatypesJNI.SipManagerSettings_JitterBufferMin_get();
    }

    public static long getJitterBufferMax() {
        return DatatypesJNI.SipManagerSettings_JitterBufferMax_get();
    }

    /**
     * Inband and RFC 2833 DTMF durations have separate defaults but share one DtmfDurationMin and
     * DtmfDurationMax range.
     */
    public static long getInbandDtmfDurationDefault() {
        return DatatypesJNI.SipManagerSettings_InbandDtmfDurationDefault_get();
    }

    public static long getRfc2833DtmfDurationDefault() {
        return DatatypesJNI.SipManagerSettings_Rfc2833DtmfDurationDefault_get();
    }

    public static long getDtmfDurationMin() {
        return DatatypesJNI.SipManagerSettings_DtmfDurationMin_get();
    }

    public static long getDtmfDurationMax() {
        return DatatypesJNI.SipManagerSettings_DtmfDurationMax_get();
    }

    public static long getInbandDtmfIntervalDefault() {
        return DatatypesJNI.SipManagerSettings_InbandDtmfIntervalDefault_get();
    }

    public static long getInbandDtmfIntervalMin() {
        return DatatypesJNI.SipManagerSettings_InbandDtmfIntervalMin_get();
    }

    public static long getInbandDtmfIntervalMax() {
        return DatatypesJNI.SipManagerSettings_InbandDtmfIntervalMax_get();
    }

    public static long getAudioFrameLengthDefault() {
        return DatatypesJNI.SipManagerSettings_AudioFrameLengthDefault_get();
    }

    public static long getAudioFrameLengthMin() {
        return DatatypesJNI.SipManagerSettings_AudioFrameLengthMin_get();
    }

    public static long getAudioFrameLengthMax() {
        return DatatypesJNI.SipManagerSettings_AudioFrameLengthMax_get();
    }

    /**
     * Capture and playback latency defaults share one LatencyMin and LatencyMax range.
     */
    public static long getCaptureLatencyDefault() {
        return DatatypesJNI.SipManagerSettings_CaptureLatencyDefault_get();
    }

    public static long getPlaybackLatencyDefault() {
        return DatatypesJNI.SipManagerSettings_PlaybackLatencyDefault_get();
    }

    public static long getLatencyMin() {
        return DatatypesJNI.SipManagerSettings_LatencyMin_get();
    }

    public static long getLatencyMax() {
        return DatatypesJNI.SipManagerSettings_LatencyMax_get();
    }

    public static long getWaitForSoundDeviceCallbackMaxDurationDefault() {
        return DatatypesJNI.SipManagerSettings_WaitForSoundDeviceCallbackMaxDurationDefault_get();
    }

    public static long getWaitForSoundDeviceCallbackMaxDurationMin() {
        return DatatypesJNI.SipManagerSettings_WaitForSoundDeviceCallbackMaxDurationMin_get();
    }

    public static long getWaitForSoundDeviceCallbackMaxDurationMax() {
        return DatatypesJNI.SipManagerSettings_WaitForSoundDeviceCallbackMaxDurationMax_get();
    }

    /**
     * Boolean settings carry only a default. There is no range to check.
     */
    public static boolean getEnableRportDefault() {
        return DatatypesJNI.SipManagerSettings_EnableRportDefault_get();
    }

    public static boolean getEnableSecureDialogCheckDefault() {
        return DatatypesJNI.SipManagerSettings_EnableSecureDialogCheckDefault_get();
    }

    public static boolean getEnableSwitchingToTcpTlsDefault() {
        return DatatypesJNI.SipManagerSettings_EnableSwitchingToTcpTlsDefault_get();
    }

    public static boolean getEnableQosMediaDefault() {
        return DatatypesJNI.SipManagerSettings_EnableQosMediaDefault_get();
    }

    public static boolean getEnableQosSipDefault() {
        return DatatypesJNI.SipManagerSettings_EnableQosSipDefault_get();
    }

    public static boolean getEnableVadDefault() {
        return DatatypesJNI.SipManagerSettings_EnableVadDefault_get();
    }

    public static boolean getEnableTransportUdpDefault() {
        return DatatypesJNI.SipManagerSettings_EnableTransportUdpDefault_get();
    }

    public static boolean getEnableTransportTcpDefault() {
        return DatatypesJNI.SipManagerSettings_EnableTransportTcpDefault_get();
    }

    public static boolean getEnableTransportTlsDefault() {
        return DatatypesJNI.SipManagerSettings_EnableTransportTlsDefault_get();
    }

    public static boolean getCreateTransportTcpListenerDefault() {
        return DatatypesJNI.SipManagerSettings_CreateTransportTcpListenerDefault_get();
    }

    public static boolean getCreateTransportTlsListenerDefault() {
        return DatatypesJNI.SipManagerSettings_CreateTransportTlsListenerDefault_get();
    }

    public static boolean getTlsVerifyClientDefault() {
        return DatatypesJNI.SipManagerSettings_TlsVerifyClientDefault_get();
    }

    public static boolean getTlsVerifyServerDefault() {
        return DatatypesJNI.SipManagerSettings_TlsVerifyServerDefault_get();
    }

    public static boolean getTlsRequireClientCertificateDefault() {
        return DatatypesJNI.SipManagerSettings_TlsRequireClientCertificateDefault_get();
    }

    public static boolean getEnableSipHeaderAllowOptionsDefault() {
        return DatatypesJNI.SipManagerSettings_EnableSipHeaderAllowOptionsDefault_get();
    }

    public static boolean getEnableSipHeaderAllowSubscribeDefault() {
        return DatatypesJNI.SipManagerSettings_EnableSipHeaderAllowSubscribeDefault_get();
    }

    public static boolean getEnableSipHeaderAllowNotifyDefault() {
        return DatatypesJNI.SipManagerSettings_EnableSipHeaderAllowNotifyDefault_get();
    }

    public static boolean getEnableSipHeaderAllowInfoDefault() {
        return DatatypesJNI.SipManagerSettings_EnableSipHeaderAllowInfoDefault_get();
    }

    public static boolean getEnableSipHeaderUserAgentDefault() {
        return DatatypesJNI.SipManagerSettings_EnableSipHeaderUserAgentDefault_get();
    }

    public static boolean getEnableSoundManagerDefault() {
        return DatatypesJNI.SipManagerSettings_EnableSoundManagerDefault_get();
    }

    public static boolean getEnableInbandDtmfDetectorDefault() {
        return DatatypesJNI.SipManagerSettings_EnableInbandDtmfDetectorDefault_get();
    }

    public static boolean getEnableNoiseSuppressionForEchoCancellationDefault() {
        return DatatypesJNI.SipManagerSettings_EnableNoiseSuppressionForEchoCancellationDefault_get();
    }

    public static boolean getEnableDialRetryDefault() {
        return DatatypesJNI.SipManagerSettings_EnableDialRetryDefault_get();
    }

    public static boolean getEnableJitterBufferTraceDefault() {
        return DatatypesJNI.SipManagerSettings_EnableJitterBufferTraceDefault_get();
    }

    public static boolean getDisableSoundDeviceForSpeakerRoutingDefault() {
        return DatatypesJNI.SipManagerSettings_DisableSoundDeviceForSpeakerRoutingDefault_get();
    }

    public static boolean getPlayKnockingSoundDefault() {
        return DatatypesJNI.SipManagerSettings_PlayKnockingSoundDefault_get();
    }

    public static boolean getPlayRemoteHoldMusicEvenIfPartnerIsStreamingDefault() {
        return DatatypesJNI.SipManagerSettings_PlayRemoteHoldMusicEvenIfPartnerIsStreamingDefault_get();
    }

    public static boolean getAddRtpmapForStaticPtDefault() {
        return DatatypesJNI.SipManagerSettings_AddRtpmapForStaticPtDefault_get();
    }

    public static boolean getDisconnectOnSdpValidationErrorDefault() {
        return DatatypesJNI.SipManagerSettings_DisconnectOnSdpValidationErrorDefault_get();
    }

    public static boolean getAllowSendonlyForHoldDefault() {
        return DatatypesJNI.SipManagerSettings_AllowSendonlyForHoldDefault_get();
    }

    public static boolean getTransferRequiresReplaceDefault() {
        return DatatypesJNI.SipManagerSettings_TransferRequiresReplaceDefault_get();
    }

    public static boolean getPlaySoundEffectsFromMemoryBuffersDefault() {
        return DatatypesJNI.SipManagerSettings_PlaySoundEffectsFromMemoryBuffersDefault_get();
    }

    public static boolean getFilterPeerToPeerCallsDefault() {
        return DatatypesJNI.SipManagerSettings_FilterPeerToPeerCallsDefault_get();
    }

    public static boolean getPermitIncomingCallsDuringRegistrationDefault() {
        return DatatypesJNI.SipManagerSettings_PermitIncomingCallsDuringRegistrationDefault_get();
    }

    public static boolean getPermitDialingIfThereAreUnconnectedCalls() {
        return DatatypesJNI.SipManagerSettings_PermitDialingIfThereAreUnconnectedCalls_get();
    }

    public static boolean getAutoDeclineCallsIfThereIsAlreadyACallDefault() {
        return DatatypesJNI.SipManagerSettings_AutoDeclineCallsIfThereIsAlreadyACallDefault_get();
    }

    public static boolean getAutoRecordAllCallsDefault() {
        return DatatypesJNI.SipManagerSettings_AutoRecordAllCallsDefault_get();
    }

    public static boolean getNullAudioDefault() {
        return DatatypesJNI.SipManagerSettings_NullAudioDefault_get();
    }

    public static boolean getHonorPartnersPtimeDefault() {
        return DatatypesJNI.SipManagerSettings_HonorPartnersPtimeDefault_get();
    }

    public static boolean getAddPtimeForEachCodecDefault() {
        return DatatypesJNI.SipManagerSettings_AddPtimeForEachCodecDefault_get();
    }

    public static boolean getIgnoreStunErrorForMediaTransportDefault() {
        return DatatypesJNI.SipManagerSettings_IgnoreStunErrorForMediaTransportDefault_get();
    }

    public static boolean getWaitForServerResponseOnShutdownDefault() {
        return DatatypesJNI.SipManagerSettings_WaitForServerResponseOnShutdownDefault_get();
    }

    public static boolean getSetSoundDevicesOnStartupDefault() {
        return DatatypesJNI.SipManagerSettings_SetSoundDevicesOnStartupDefault_get();
    }

    public static boolean getAutoAssignPortsDefault() {
        return DatatypesJNI.SipManagerSettings_AutoAssignPortsDefault_get();
    }

    public static boolean getAcceptUnsolicitedMessageWaitingIndicatorDefault() {
        return DatatypesJNI.SipManagerSettings_AcceptUnsolicitedMessageWaitingIndicatorDefault_get();
    }

    public static boolean getDeclineReinviteDuringTransferDefault() {
        return DatatypesJNI.SipManagerSettings_DeclineReinviteDuringTransferDefault_get();
    }

    public static boolean getPreferRemoteCodecOrderDefault() {
        return DatatypesJNI.SipManagerSettings_PreferRemoteCodecOrderDefault_get();
    }

    public static boolean getDoNotPlayLocalRingbacktoneDefault() {
        return DatatypesJNI.SipManagerSettings_DoNotPlayLocalRingbacktoneDefault_get();
    }

    public static boolean getPerformHandoverForRingingCallsDefault() {
        return DatatypesJNI.SipManagerSettings_PerformHandoverForRingingCallsDefault_get();
    }

    public static boolean getHangupUnconnectedCallsOnHandoverDefault() {
        return DatatypesJNI.SipManagerSettings_HangupUnconnectedCallsOnHandoverDefault_get();
    }

    public static boolean getUseInactiveForHandoverReinviteDuringRemoteHoldDefault() {
        return DatatypesJNI.SipManagerSettings_UseInactiveForHandoverReinviteDuringRemoteHoldDefault_get();
    }

    public static boolean getAcceptAnyNotifyDefault() {
        return DatatypesJNI.SipManagerSettings_AcceptAnyNotifyDefault_get();
    }

    public static boolean getCnonceUseDigitsOnlyDefault() {
        return DatatypesJNI.SipManagerSettings_CnonceUseDigitsOnlyDefault_get();
    }

    public static boolean getRestartSrtpSessionOnAuthErrorDefault() {
        return DatatypesJNI.SipManagerSettings_RestartSrtpSessionOnAuthErrorDefault_get();
    }

    public static boolean getHideAnsweringMachineDefault() {
        return DatatypesJNI.SipManagerSettings_HideAnsweringMachineDefault_get();
    }

    public static boolean getManageActiveConferencesDefault() {
        return DatatypesJNI.SipManagerSettings_ManageActiveConferencesDefault_get();
    }

    /**
     * A native address of 0 becomes null, so callers must handle a missing list. The false flag,
     * unlike the true the constructor passes, means this wrapper does not own the native list. A
     * new wrapper is built on every call.
     */
    public static StringVector getIncomingSipHeadersToObserveDefault() {
        long cPtr = DatatypesJNI.SipManagerSettings_IncomingSipHeadersToObserveDefault_get();
        return (cPtr == 0) ? null : new StringVector(cPtr, false);
    }

    public static StringVector getOutgoingSipHeadersToObserveDefault() {
        long cPtr = DatatypesJNI.SipManagerSettings_OutgoingSipHeadersToObserveDefault_get();
        return (cPtr == 0) ? null : new StringVector(cPtr, false);
    }

    public static StringVector getSrtpCryptoSuitesDefault() {
        long cPtr = DatatypesJNI.SipManagerSettings_SrtpCryptoSuitesDefault_get();
        return (cPtr == 0) ? null : new StringVector(cPtr, false);
    }

    /**
     * These lists hold discrete allowed values, not a range. A setting is checked by membership,
     * and a value between two entries is not allowed just because it lies within them. A null
     * return must be handled as with the lists above.
     */
    public static IntVector getValidDscpValues() {
        long cPtr = DatatypesJNI.SipManagerSettings_ValidDscpValues_get();
        return (cPtr == 0) ? null : new IntVector(cPtr, false);
    }

    public static IntVector getValidPtimeValues() {
        long cPtr = DatatypesJNI.SipManagerSettings_ValidPtimeValues_get();
        return (cPtr == 0) ? null : new IntVector(cPtr, false);
    }

    public static IntVector getValidSampleRateValues() {
        long cPtr = DatatypesJNI.SipManagerSettings_ValidSampleRateValues_get();
        return (cPtr == 0) ? null : new IntVector(cPtr, false);
    }

    public static IntVector getValidOpusSampleRateValues() {
        long cPtr = DatatypesJNI.SipManagerSettings_ValidOpusSampleRateValues_get();
        return (cPtr == 0) ? null : new IntVector(cPtr, false);
    }

    /**
     * Creates a fresh native settings object. The true flag gives this wrapper ownership of it,
     * unlike the static lists, which are wrapped with false.
     */
    public SipManagerSettings() {
        this(DatatypesJNI.new_SipManagerSettings(), true);
    }

    /**
     * Each instance getter passes this along with the address. That keeps the wrapper reachable
     * until the native call returns, so nothing tied to its collection can run during the call.
     */
    public int getSipPort() {
        return DatatypesJNI.SipManagerSettings_getSipPort(swigCPtr, this);
    }

    public int getSipsPort() {
        return DatatypesJNI.SipManagerSettings_getSipsPort(swigCPtr, this);
    }

    /**
     * getValidDscpValues gives the list of allowed DSCP values to check this against.
     */
    public int getQosDscpMedia() {
        return DatatypesJNI.SipManagerSettings_getQosDscpMedia(swigCPtr, this);
    }

    public int getQosDscpSip() {
        return DatatypesJNI.SipManagerSettings_getQosDscpSip(swigCPtr, this);
    }

    /**
     * Start and range together describe the block of media ports. Change them as a pair, so the
     * block stays within the 0 to 65535 port space.
     */
    public int getMediaPortStart() {
        return DatatypesJNI.SipManagerSettings_getMediaPortStart(swigCPtr, this);
    }

    public int getMediaPortRange() {
        return DatatypesJNI.SipManagerSettings_getMediaPortRange(swigCPtr, this);
    }

    /**
     * The native integer is turned into a Java constant by swigToEnum. The Java enum and the
     * native enum must list the same values for this to map correctly.
     */
    public EchoCancellationType getEchoCancellationType() {
        return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_getEchoCancellationType(swigCPtr, this));
    }

    public EchoCancellationAggressiveness getEchoCancellationAggressiveness() {
        return EchoCancellationAggressiveness.swigToEnum(DatatypesJNI.SipManagerSettings_getEchoCancellationAggressiveness(swigCPtr, this));
    }

    public DtmfType getDtmfType() {
        return DtmfType.swigToEnum(DatatypesJNI.SipManagerSettings_getDtmfType(swigCPtr, this));
    }

    public StunType getStunType() {
        return StunType.swigToEnum(DatatypesJNI.SipManagerSettings_getStunType(swigCPtr, this));
    }

    public SrtpType getSrtpType() {
        return SrtpType.swigToEnum(DatatypesJNI.SipManagerSettings_getSrtpType(swigCPtr, this));
    }

    public HandoverType getHandoverType() {
        return HandoverType.swigToEnum(DatatypesJNI.SipManagerSettings_getHandoverType(swigCPtr, this));
    }

    public HandoverMethod getHandoverMethod() {
        return HandoverMethod.swigToEnum(DatatypesJNI.SipManagerSettings_getHandoverMethod(swigCPtr, this));
    }

    public NatDetectionType getNatDetectionType() {
        return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_getNatDetectionType(swigCPtr, this));
    }

    public SipEnginePluginType getSipEnginePluginType() {
        return SipEnginePluginType.swigToEnum(DatatypesJNI.SipManagerSettings_getSipEnginePluginType(swigCPtr, this));
    }

    public BusyToneStyle getBusyToneStyle() {
        return BusyToneStyle.swigToEnum(DatatypesJNI.SipManagerSettings_getBusyToneStyle(swigCPtr, this));
    }

    public ParkManagerPluginType getParkManagerPluginType() {
        return ParkManagerPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_getParkManagerPluginType(swigCPtr, this));
    }

}
