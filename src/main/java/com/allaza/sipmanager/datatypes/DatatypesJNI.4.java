package com.allaza.sipmanager.datatypes;

/**
 * JNI bridge class declaring the native accessors of the datatypes types.
 */
public class DatatypesJNI {

  /**
   * Every method is a static JNI entry point that binds at runtime by class, package and method
   * name, so renaming a method or moving the class fails only when called, with
   * UnsatisfiedLinkError, never at compile time. The same error is thrown if any method runs
   * before the native library is loaded. A native object is passed as a long address together with
   * its Java proxy. JNI holds the proxy as a local reference, so the proxy cannot be collected and
   * free its native object while the call is still running.
   */
  public static final native void ScreenHelper_setAddressBookResolver(long jarg1, ScreenHelper jarg1_, long jarg2, ScreenHelper.AddressBookResolver jarg2_);
  public static final native void ScreenHelper_setLocalizationDictionary(long jarg1, ScreenHelper jarg1_, long jarg2, StringToStringMap jarg2_);
  /**
   * capacity and reserve take and return long, while size, index and range arguments are int.
   * Convert between them explicitly when sizing a Java view of the vector.
   */
  public static final native long ServerSetVector_capacity(long jarg1, ServerSetVector jarg1_);
  public static final native void ServerSetVector_clear(long jarg1, ServerSetVector jarg1_);
  /**
   * Overloads of one native operation cannot share a JNI symbol, so the __SWIG_0 and __SWIG_1
   * suffixes keep them distinct. _SWIG_0 takes only the element; _SWIG_1 also takes an int
   * position before it. The element is passed as both its address and its proxy, like the vector
   * itself.
   */
  public static final native void ServerSetVector_doAdd__SWIG_0(long jarg1, ServerSetVector jarg1_, long jarg2, AccountSettings.ServerSet jarg2_);
  public static final native void ServerSetVector_doAdd__SWIG_1(long jarg1, ServerSetVector jarg1_, int jarg2, long jarg3, AccountSettings.ServerSet jarg3_);
  /**
   * The long returned here is a native address, not a Java object, so the caller must wrap it
   * before use. No index check happens on this side, so an out-of-range index is handled entirely
   * by the native code.
   */
  public static final native long ServerSetVector_doGet(long jarg1, ServerSetVector jarg1_, int jarg2);
  /**
   * Like doGet, the removed element comes back as a raw native address that the caller must wrap.
   */
  public static final native long ServerSetVector_doRemove(long jarg1, ServerSetVector jarg1_, int jarg2);
  /**
   * The range is given as two int positions. No ordering or bounds check is made on the Java side.
   */
  public static final native void ServerSetVector_doRemoveRange(long jarg1, ServerSetVector jarg1_, int jarg2, int jarg3);
  /**
   * doSet takes the index and the new element, and returns a long address like doGet. Keep the
   * argument order: vector, index, then element.
   */
  public static final native long ServerSetVector_doSet(long jarg1, ServerSetVector jarg1_, int jarg2, long jarg3, AccountSettings.ServerSet jarg3_);
  /**
   * The size is an int, so a Java list view over this vector cannot report more than
   * Integer.MAX_VALUE elements even though capacity is a long.
   */
  public static final native int ServerSetVector_doSize(long jarg1, ServerSetVector jarg1_);
  public static final native boolean ServerSetVector_isEmpty(long jarg1, ServerSetVector jarg1_);
  public static final native void ServerSetVector_reserve(long jarg1, ServerSetVector jarg1_, long jarg2);
  /**
   * This method takes only a long and no proxy, so no Java owner is kept reachable during the
   * call.
   */
  public static final native String SipManagerObject_generatePrefix(long jarg1);
  public static final native String SipManagerObject_getClassName(long jarg1, SipManagerObject jarg1_);
  public static final native void SipManagerObject_printToLog(long jarg1, SipManagerObject jarg1_);
  /**
   * _SWIG_0 takes an extra long argument that _SWIG_1 does not. The suffix is what separates the
   * two overloads at the JNI level.
   */
  public static final native String SipManagerObject_toString__SWIG_0(long jarg1, SipManagerObject jarg1_, long jarg2);
  public static final native String SipManagerObject_toString__SWIG_1(long jarg1, SipManagerObject jarg1_);
  /**
   * Each settings getter below crosses into native code on every call, and nothing here caches the
   * result. Read a value once and reuse it instead of calling the getter inside a hot loop.
   */
  public static final native boolean SipManagerSettings_AcceptAnyNotifyDefault_get();
  public static final native boolean SipManagerSettings_AcceptUnsolicitedMessageWaitingIndicatorDefault_get();
  public static final native boolean SipManagerSettings_AddPtimeForEachCodecDefault_get();
  public static final native boolean SipManagerSettings_AddRtpmapForStaticPtDefault_get();
  public static final native boolean SipManagerSettings_AllowSendonlyForHoldDefault_get();
  /**
   * Many settings come as Default, Min and Max getters of the same Java type. Check a user value
   * against the Min and Max of the same name, not against a neighbour's. Some of these groups use
   * long and others int, so do not mix them in one comparison without a cast.
   */
  public static final native long SipManagerSettings_AudioFrameLengthDefault_get();
  public static final native long SipManagerSettings_AudioFrameLengthMax_get();
  public static final native long SipManagerSettings_AudioFrameLengthMin_get();
  public static final native boolean SipManagerSettings_AutoAssignPortsDefault_get();
  public static final native boolean SipManagerSettings_AutoDeclineCallsIfThereIsAlreadyACallDefault_get();
  public static final native int SipManagerSettings_AutoDeclineReasonDefault_get();
  public static final native boolean SipManagerSettings_AutoRecordAllCallsDefault_get();
  public static final native int SipManagerSettings_BlindTransferByeTimingDefault_get();
  /**
   * String defaults are produced by native code on each call, so every read returns a new Java
   * string. Compare them with equals, not ==.
   */
  public static final native String SipManagerSettings_BoundAddressDefault_get();
  public static final native String SipManagerSettings_BoundMediaAddressDefault_get();
  public static final native int SipManagerSettings_BusyToneCountDefault_get();
  public static final native int SipManagerSettings_BusyToneCountMax_get();
  public static final native int SipManagerSettings_BusyToneCountMin_get();
  public static final native int SipManagerSettings_BusyToneStyleDefault_get();
  public static final native String SipManagerSettings_CallRecordingFileNameFormatDefault_get();
  public static final native String SipManagerSettings_CaptureDeviceDefault_get();
  public static final native long SipManagerSettings_CaptureLatencyDefault_get();
  public static final native boolean SipManagerSettings_CnonceUseDigitsOnlyDefault_get();
  /**
   * The disabled-priority value is an int of the same type as the codec priority defaults below.
   * Treating it as an ordinary priority in arithmetic or sorting changes which codecs are counted
   * as disabled.
   */
  public static final native int SipManagerSettings_CodecDisabledPriority_get();
  public static final native String SipManagerSettings_CodecNameAmr_get();
  public static final native String SipManagerSettings_CodecNameG722_get();
  public static final native String SipManagerSettings_CodecNameG729_get();
  public static final native String SipManagerSettings_CodecNameGsm_get();
  public static final native String SipManagerSettings_CodecNameIlbc_get();
  public static final native String SipManagerSettings_CodecNameL16_get();
  public static final native String SipManagerSettings_CodecNameOpus_get();
  public static final native String SipManagerSettings_CodecNamePcma_get();
  public static final native String SipManagerSettings_CodecNamePcmu_get();
  public static final native String SipManagerSettings_CodecNameSilk12000_get();
  public static final native String SipManagerSettings_CodecNameSilk16000_get();
  public static final native String SipManagerSettings_CodecNameSilk24000_get();
  public static final native String SipManagerSettings_CodecNameSilk8000_get();
  public static final native String SipManagerSettings_CodecNameSpeex16000_get();
  public static final native String SipManagerSettings_CodecNameSpeex32000_get();
  public static final native String SipManagerSettings_CodecNameSpeex8000_get();
  public static final native String SipManagerSettings_CodecNameTelephoneEvent_get();
  public static final native int SipManagerSettings_CodecPriorityAmrDefault_get();
  public static final native int SipManagerSettings_CodecPriorityG722Default_get();
  public static final native int SipManagerSettings_CodecPriorityG729Default_get();
  public static final native int SipManagerSettings_CodecPriorityGsmDefault_get();
  public static final native int SipManagerSettings_CodecPriorityIlbcDefault_get();
  public static final native int SipManagerSettings_CodecPriorityL16Default_get();
  public static final native int SipManagerSettings_CodecPriorityOpusDefault_get();
  public static final native int SipManagerSettings_CodecPriorityPcmaDefault_get();
  public static final native int SipManagerSettings_CodecPriorityPcmuDefault_get();
  public static final native int SipManagerSettings_CodecPrioritySilk12000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySilk16000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySilk24000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySilk8000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySpeex16000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySpeex32000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySpeex8000Default_get();
  public static final native int SipManagerSettings_CodecPriorityTelephoneEventDefault_get();
  public static final native int SipManagerSettings_ConnectNullPortTimingDefault_get();
  public static final native boolean SipManagerSettings_CreateTransportTcpListenerDefault_get();
  public static final native boolean SipManagerSettings_CreateTransportTlsListenerDefault_get();
  public static final native boolean SipManagerSettings_DeclineReinviteDuringTransferDefault_get();
  public static final native long SipManagerSettings_DialingHangupTimeoutDefault_get();
  public static final native long SipManagerSettings_DialingRetryOnDifferentServerTimeoutDefault_get();
  /**
   * The dialing and ringing timeouts expose only Max and Min here, with no Default getter of the
   * same name.
   */
  public static final native long SipManagerSettings_DialingRingingTimeoutsMax_get();
  public static final native long SipManagerSettings_DialingRingingTimeoutsMin_get();
  public static final native boolean SipManagerSettings_DisableSoundDeviceForSpeakerRoutingDefault_get();
  public static final native boolean SipManagerSettings_DisconnectOnSdpValidationErrorDefault_get();
  public static final native boolean SipManagerSettings_DoNotPlayLocalRingbacktoneDefault_get();
  public static final native long SipManagerSettings_DtmfDurationMax_get();
  public static final native long SipManagerSettings_DtmfDurationMin_get();
  public static final native int SipManagerSettings_DtmfTypeDefault_get();
  public static final native int SipManagerSettings_DynamicPayloadTypeMax_get();
  public static final native int SipManagerSettings_DynamicPayloadTypeMin_get();
  public static final native int SipManagerSettings_DynamicPayloadTypeOpusDefault_get();
  public static final native int SipManagerSettings_EchoCancellationAggressivenessDefaultValue_get();
  public static final native long SipManagerSettings_EchoCancellationTailLengthDefault_get();
  public static final native long SipManagerSettings_EchoCancellationTailLengthMax_get();
  public static final native long SipManagerSettings_EchoCancellationTailLengthMin_get();
  public static final native int SipManagerSettings_EchoCancellationTypeDefaultValue_get();
  public static final native boolean SipManagerSettings_EnableDialRetryDefault_get();
  public static final native boolean SipManagerSettings_EnableInbandDtmfDetectorDefault_get();
  public static final native boolean SipManagerSettings_EnableJitterBufferTraceDefault_get();
  public static final native boolean SipManagerSettings_EnableNoiseSuppressionForEchoCancellationDefault_get();
  public static final native boolean SipManagerSettings_EnableQosMediaDefault_get();
  public static final native boolean SipManagerSettings_EnableQosSipDefault_get();
  public static final native boolean SipManagerSettings_EnableRportDefault_get();
  public static final native boolean SipManagerSettings_EnableSecureDialogCheckDefault_get();
  public static final native boolean SipManagerSettings_EnableSipHeaderAllowInfoDefault_get();
  public static final native boolean SipManagerSettings_EnableSipHeaderAllowNotifyDefault_get();
  public static final native boolean SipManagerSettings_EnableSipHeaderAllowOptionsDefault_get();
  public static final native boolean SipManagerSettings_EnableSipHeaderAllowSubscribeDefault_get();
  public static final native boolean SipManagerSettings_EnableSipHeaderUserAgentDefault_get();
  public static final native boolean SipManagerSettings_EnableSoundManagerDefault_get();
  public static final native boolean SipManagerSettings_EnableSwitchingToTcpTlsDefault_get();
  public static final native boolean SipManagerSettings_EnableTransportTcpDefault_get();
  public static final native boolean SipManagerSettings_EnableTransportTlsDefault_get();
  public static final native boolean SipManagerSettings_EnableTransportUdpDefault_get();
  public static final native boolean SipManagerSettings_EnableVadDefault_get();
  public static final native String SipManagerSettings_ExternalFilePathDefault_get();
  public static final native boolean SipManagerSettings_FilterPeerToPeerCallsDefault_get();
  public static final native int SipManagerSettings_GeneralCodecQualityDefault_get();
  public static final native int SipManagerSettings_GeneralCodecQualityMax_get();
  public static final native int SipManagerSettings_GeneralCodecQualityMin_get();
  public static final native int SipManagerSettings_HandoverMethodDefault_get();
  public static final native int SipManagerSettings_HandoverTypeDefault_get();
  public static final native boolean SipManagerSettings_HangupUnconnectedCallsOnHandoverDefault_get();
  public static final native boolean SipManagerSettings_HideAnsweringMachineDefault_get();
  public static final native boolean SipManagerSettings_HonorPartnersPtimeDefault_get();
  public static final native int SipManagerSettings_IdleSpeakerRouteDefault_get();
  public static final native boolean SipManagerSettings_IgnoreStunErrorForMediaTransportDefault_get();
  public static final native long SipManagerSettings_InbandDtmfDurationDefault_get();
  public static final native long SipManagerSettings_InbandDtmfIntervalDefault_get();
  public static final native long SipManagerSettings_InbandDtmfIntervalMax_get();
  public static final native long SipManagerSettings_InbandDtmfIntervalMin_get();
  /**
   * The in-band DTMF volume is the only float group in this class. Its Min and Max bounds are
   * floats too, so range checks must compare floats.
   */
  public static final native float SipManagerSettings_InbandDtmfVolumeDefault_get();
  public static final native float SipManagerSettings_InbandDtmfVolumeMax_get();
  public static final native float SipManagerSettings_InbandDtmfVolumeMin_get();
  public static final native long SipManagerSettings_IncomingSipHeadersToObserveDefault_get();
  public static final native String SipManagerSettings_InternalFilePathDefault_get();
  public static final native int SipManagerSettings_InternetProtocolDefault_get();
  public static final native int SipManagerSettings_JitterBufferDiscardAlgorithmDefault_get();
  public static final native long SipManagerSettings_JitterBufferMax_get();
  public static final native long SipManagerSettings_JitterBufferMin_get();
  public static final native long SipManagerSettings_JitterBufferPrefetchDefault_get();
  public static final native long SipManagerSettings_LatencyMax_get();
  public static final native long SipManagerSettings_LatencyMin_get();
  public static final native boolean SipManagerSettings_ManageActiveConferencesDefault_get();
  public static final native long SipManagerSettings_MaxJitterBufferDefault_get();
  public static final native long SipManagerSettings_MaxSimultaneousCallsDefault_get();
  public static final native long SipManagerSettings_MaxSimultaneousCallsMax_get();
  public static final native long SipManagerSettings_MaxSimultaneousCallsMin_get();
  public static final native int SipManagerSettings_MediaPortRangeDefault_get();
  public static final native int SipManagerSettings_MediaPortRangeMax_get();
  public static final native int SipManagerSettings_MediaPortRangeMin_get();
  public static final native int SipManagerSettings_MediaPortStartDefault_get();
  public static final native int SipManagerSettings_NatDetectionTypeDefault_get();
  public static final native boolean SipManagerSettings_NullAudioDefault_get();
  public static final native int SipManagerSettings_OpusBitRateDefault_get();
  public static final native int SipManagerSettings_OpusBitRateMax_get();
  public static final native int SipManagerSettings_OpusBitRateMin_get();
  public static final native int SipManagerSettings_OpusComplexityDefault_get();
  public static final native int SipManagerSettings_OpusComplexityMax_get();
  public static final native int SipManagerSettings_OpusComplexityMin_get();
  public static final native boolean SipManagerSettings_OpusEnableCbrDefault_get();
  public static final native int SipManagerSettings_OpusFramePtimeDefault_get();
  public static final native int SipManagerSettings_OpusFramePtimeMax_get();
  public static final native int SipManagerSettings_OpusFramePtimeMin_get();
  public static final native int SipManagerSettings_OpusFramesPerPacketDefault_get();
  public static final native int SipManagerSettings_OpusFramesPerPacketMax_get();
  public static final native int SipManagerSettings_OpusFramesPerPacketMin_get();
  public static final native int SipManagerSettings_OpusSampleRateDefault_get();
  public static final native int SipManagerSettings_OpusSampleRateMax_get();
  public static final native int SipManagerSettings_OpusSampleRateMin_get();
  public static final native long SipManagerSettings_OutgoingSipHeadersToObserveDefault_get();
  public static final native int SipManagerSettings_ParkManagerPluginTypeDefault_get();
  public static final native int SipManagerSettings_PayloadTypeForTelephoneEventsDefault_get();
  public static final native int SipManagerSettings_PayloadTypeForTelephoneEventsMax_get();
  public static final native int SipManagerSettings_PayloadTypeForTelephoneEventsMin_get();
  public static final native boolean SipManagerSettings_PerformHandoverForRingingCallsDefault_get();
  public static final native boolean SipManagerSettings_PermitDialingIfThereAreUnconnectedCalls_get();
  public static final native boolean SipManagerSettings_PermitIncomingCallsDuringRegistrationDefault_get();
  public static final native boolean SipManagerSettings_PlayKnockingSoundDefault_get();
  public static final native boolean SipManagerSettings_PlayRemoteHoldMusicEvenIfPartnerIsStreamingDefault_get();
  public static final native boolean SipManagerSettings_PlaySoundEffectsFromMemoryBuffersDefault_get();
  public static final native String SipManagerSettings_PlaybackDeviceDefault_get();
  public static final native long SipManagerSettings_PlaybackLatencyDefault_get();
  public static final native int SipManagerSettings_PortGenerationAlgorithmDefault_get();
  public static final native boolean SipManagerSettings_PreferRemoteCodecOrderDefault_get();
  public static final native long SipManagerSettings_ProvisionalResponseRetransmissionDelayDefault_get();
  public static final native long SipManagerSettings_ProvisionalResponseRetransmissionDelayMax_get();
  public static final native long SipManagerSettings_ProvisionalResponseRetransmissionDelayMin_get();
  public static final native int SipManagerSettings_PtimeDefault_get();
  public static final native String SipManagerSettings_PublicAddressDefault_get();
  public static final native String SipManagerSettings_PublicMediaAddressDefault_get();
  public static final native int SipManagerSettings_QosDscpMediaDefault_get();
  public static final native int SipManagerSettings_QosDscpSipDefault_get();
  public static final native int SipManagerSettings_RecordDuringHoldBehaviorDefault_get();
  public static final native int SipManagerSettings_RecorderTypeDefault_get();
  public static final native boolean SipManagerSettings_RestartSrtpSessionOnAuthErrorDefault_get();
  public static final native long SipManagerSettings_Rfc2833DtmfDurationDefault_get();
  public static final native int SipManagerSettings_Rfc2833DtmfEbiTransmissionCountDefault_get();
  public static final native int SipManagerSettings_Rfc2833DtmfEbiTransmissionCountMax_get();
  public static final native int SipManagerSettings_Rfc2833DtmfEbiTransmissionCountMin_get();
  public static final native long SipManagerSettings_RingingActionTimeoutDefault_get();
  public static final native long SipManagerSettings_RingingHangupTimeoutDefault_get();
  public static final native String SipManagerSettings_RingtoneDeviceDefault_get();
  public static final native int SipManagerSettings_RtcpSwitchThresholdDefault_get();
  public static final native int SipManagerSettings_RtpRtcpSwitchThresholdMax_get();
  public static final native int SipManagerSettings_RtpRtcpSwitchThresholdMin_get();
  public static final native int SipManagerSettings_RtpSwitchThresholdDefault_get();
  /**
   * This takes the native address of a settings object and returns the address to be used for its
   * native base type. The two addresses are not guaranteed to be equal, so the base-type proxy
   * must be built from the returned value, not from the input.
   */
  public static final native long SipManagerSettings_SWIGUpcast(long jarg1);
  public static final native int SipManagerSettings_SampleRateDefault_get();
  public static final native boolean SipManagerSettings_SetSoundDevicesOnStartupDefault_get();
  public static final native int SipManagerSettings_SipEnginePluginTypeDefault_get();
  public static final native int SipManagerSettings_SipMethodForReinviteOnHandoverDefault_get();
  public static final native int SipManagerSettings_SipPortDefault_get();
  public static final native int SipManagerSettings_SipsPortDefault_get();
  public static final native String SipManagerSettings_SoundFileAnnounceAnnounceDefault_get();
  public static final native String SipManagerSettings_SoundFileAnsweringMachineAnnounceDefault_get();
  public static final native String SipManagerSettings_SoundFileAnsweringMachineBeepDefault_get();
  public static final native String SipManagerSettings_SoundFileBusyToneDefault_get();
  public static final native String SipManagerSettings_SoundFileHangupToneDefault_get();
  public static final native String SipManagerSettings_SoundFileKnockingDefault_get();
  public static final native String SipManagerSettings_SoundFileLocalHoldMusicDefault_get();
  public static final native String SipManagerSettings_SoundFileProgressToneDefault_get();
  public static final native String SipManagerSettings_SoundFileRemoteHoldMusicDefault_get();
  public static final native String SipManagerSettings_SoundFileRingTone0Default_get();
  public static final native String SipManagerSettings_SoundFileRingTone1Default_get();
  public static final native String SipManagerSettings_SoundFileRingbackToneDefault_get();
  public static final native String SipManagerSettings_SoundFileStreamingHoldMusicDefault_get();
  public static final native String SipManagerSettings_SoundFileZrtpNotSecureDefault_get();
  public static final native String SipManagerSettings_SoundFileZrtpSecureDefault_get();
  public static final native int SipManagerSettings_SpeexComplexityDefault_get();
  public static final native int SipManagerSettings_SpeexComplexityMax_get();
  public static final native int SipManagerSettings_SpeexComplexityMin_get();
  public static final native int SipManagerSettings_SpeexQualityDefault_get();
  public static final native int SipManagerSettings_SpeexQualityMax_get();
  public static final native int SipManagerSettings_SpeexQualityMin_get();
  public static final native long SipManagerSettings_SrtpCryptoSuitesDefault_get();
  public static final native int SipManagerSettings_SrtpProbationCountInitDefault_get();
  public static final native int SipManagerSettings_SrtpProbationCountInitMax_get();
  public static final native int SipManagerSettings_SrtpProbationCountInitMin_get();
  public static final native int SipManagerSettings_SrtpTypeDefault_get();
  public static final native int SipManagerSettings_StunTypeDefault_get();
  public static final native long SipManagerSettings_TcpKeepAliveIntervalDuringCallDefault_get();
  public static final native long SipManagerSettings_TcpKeepAliveIntervalWhenIdleDefault_get();
  public static final native String SipManagerSettings_TlsCaListFileDefault_get();
  public static final native String SipManagerSettings_TlsCaListPathDefault_get();
  public static final native String SipManagerSettings_TlsCertificateFileDefault_get();
  public static final native long SipManagerSettings_TlsKeepAliveIntervalDuringCallDefault_get();
  public static final native long SipManagerSettings_TlsKeepAliveIntervalWhenIdleDefault_get();
  public static final native String SipManagerSettings_TlsPrivateKeyFileDefault_get();
  public static final native String SipManagerSettings_TlsPrivateKeyPasswordDefault_get();
  public static final native boolean SipManagerSettings_TlsRequireClientCertificateDefault_get();
  public static final native boolean SipManagerSettings_TlsVerifyClientDefault_get();
  public static final native boolean SipManagerSettings_TlsVerifyServerDefault_get();
  public static final native boolean SipManagerSettings_TransferRequiresReplaceDefault_get();
  public static final native long SipManagerSettings_TransportKeepAliveIntervalMax_get();
  public static final native long SipManagerSettings_TransportKeepAliveIntervalMin_get();
  /**
   * These three UseDefault getters return plain int values of the same type as the Opus, ptime and
   * Speex settings they go with. A setting equal to this value is distinguished only by that
   * comparison, so do not pick a real setting value that matches it.
   */
  public static final native int SipManagerSettings_UseDefaultOpusSettings_get();
  public static final native int SipManagerSettings_UseDefaultPtime_get();
  public static final native int SipManagerSettings_UseDefaultSpeexSettings_get();
  public static final native boolean SipManagerSettings_UseInactiveForHandoverReinviteDuringRemoteHoldDefault_get();
  /**
   * The Valid*Values getters return a long native address, not the values themselves. Each result
   * must be wrapped as a native collection proxy before its contents can be read.
   */
  public static final native long SipManagerSettings_ValidDscpValues_get();
  public static final native long SipManagerSettings_ValidOpusSampleRateValues_get();
  public static final native long SipManagerSettings_ValidPtimeValues_get();
  public static final native long SipManagerSettings_ValidSampleRateValues_get();
  public static final native boolean SipManagerSettings_WaitForServerResponseOnShutdownDefault_get();
  public static final native long SipManagerSettings_WaitForSoundDeviceCallbackMaxDurationDefault_get();
  public static final native long SipManagerSettings_WaitForSoundDeviceCallbackMaxDurationMax_get();
  public static final native long SipManagerSettings_WaitForSoundDeviceCallbackMaxDurationMin_get();

}
