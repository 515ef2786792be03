package com.allaza.sipmanager.datatypes;

/**
 * Java wrapper around a native settings object. Instances hold a native pointer and free it in
 * delete() only when they own it. The static getters read default values, names and limits kept in
 * native code.
 */
public class SipManagerSettings extends SipManagerObject {
	/**
	 * Transient because a native address means nothing after Java serialization. A deserialized
	 * copy would hold 0 here.
	 */
	private transient long swigCPtr;

	public SipManagerSettings(long cPtr, boolean cMemoryOwn) {
		// The base class is handed the upcast form of cPtr, which may differ from cPtr itself.
		// This class keeps the raw pointer for its own native calls, so the two values must not be
		// swapped. Both levels share the one ownership flag passed as cMemoryOwn.
		super(DatatypesJNI.SipManagerSettings_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	/**
	 * A null wrapper maps to 0, so callers can pass an absent settings object straight into a
	 * native call. A deleted wrapper also yields 0.
	 */
	public static long getCPtr(SipManagerSettings obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * The finalizer is a fallback for wrappers that were never deleted explicitly. Its timing is
	 * not guaranteed, so call delete() to release native memory at a known point. Object.finalize
	 * is deprecated in recent Java, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized so an explicit delete() and the finalizer thread cannot both reach the native
	 * free. The first call releases the memory and zeroes the pointer, so every later call skips
	 * this block.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			// The native object is freed only when this wrapper owns it. A wrapper built with
			// cMemoryOwn false leaves the native lifetime to whoever does own it.
			if (swigCMemOwn) {
				// The ownership flag is cleared before the native call. If that call throws, a
				// repeat delete() still will not free the same object twice.
				swigCMemOwn = false;
				DatatypesJNI.delete_SipManagerSettings(swigCPtr);
			}
			// The pointer is zeroed whether or not this wrapper owned the memory. After this,
			// getCPtr returns 0, and the wrapper no longer refers to the native object.
			swigCPtr = 0;
		}
		// This runs on every call, even when this pointer was already 0, so the base class always
		// gets to drop its own upcast pointer. The subclass pointer is cleared first, then the
		// base one.
		super.delete();
	}

	/**
	 * Every static getter here crosses JNI on each call and returns the value held natively. Cache
	 * the result if it is read often. Compare the returned names with equals(), not ==.
	 */
	public static String getCodecNamePcmu() {
		return DatatypesJNI.SipManagerSettings_CodecNamePcmu_get();
	}

	public static String getCodecNamePcma() {
		return DatatypesJNI.SipManagerSettings_CodecNamePcma_get();
	}

	public static String getCodecNameSpeex8000() {
		return DatatypesJNI.SipManagerSettings_CodecNameSpeex8000_get();
	}

	public static String getCodecNameSpeex16000() {
		return DatatypesJNI.SipManagerSettings_CodecNameSpeex16000_get();
	}

	public static String getCodecNameSpeex32000() {
		return DatatypesJNI.SipManagerSettings_CodecNameSpeex32000_get();
	}

	public static String getCodecNameSilk8000() {
		return DatatypesJNI.SipManagerSettings_CodecNameSilk8000_get();
	}

	public static String getCodecNameSilk12000() {
		return DatatypesJNI.SipManagerSettings_CodecNameSilk12000_get();
	}

	public static String getCodecNameSilk16000() {
		return DatatypesJNI.SipManagerSettings_CodecNameSilk16000_get();
	}

	public static String getCodecNameSilk24000() {
		return DatatypesJNI.SipManagerSettings_CodecNameSilk24000_get();
	}

	public static String getCodecNameIlbc() {
		return DatatypesJNI.SipManagerSettings_CodecNameIlbc_get();
	}

	public static String getCodecNameOpus() {
		return DatatypesJNI.SipManagerSettings_CodecNameOpus_get();
	}

	public static String getCodecNameGsm() {
		return DatatypesJNI.SipManagerSettings_CodecNameGsm_get();
	}

	public static String getCodecNameG722() {
		return DatatypesJNI.SipManagerSettings_CodecNameG722_get();
	}

	public static String getCodecNameG729() {
		return DatatypesJNI.SipManagerSettings_CodecNameG729_get();
	}

	public static String getCodecNameAmr() {
		return DatatypesJNI.SipManagerSettings_CodecNameAmr_get();
	}

	public static String getCodecNameL16() {
		return DatatypesJNI.SipManagerSettings_CodecNameL16_get();
	}

	public static String getCodecNameTelephoneEvent() {
		return DatatypesJNI.SipManagerSettings_CodecNameTelephoneEvent_get();
	}

	public static String getSoundFileRingTone0Default() {
		return DatatypesJNI.SipManagerSettings_SoundFileRingTone0Default_get();
	}

	public static String getSoundFileRingTone1Default() {
		return DatatypesJNI.SipManagerSettings_SoundFileRingTone1Default_get();
	}

	public static String getSoundFileRingbackToneDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileRingbackToneDefault_get();
	}

	public static String getSoundFileProgressToneDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileProgressToneDefault_get();
	}

	public static String getSoundFileBusyToneDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileBusyToneDefault_get();
	}

	public static String getSoundFileHangupToneDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileHangupToneDefault_get();
	}

	public static String getSoundFileLocalHoldMusicDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileLocalHoldMusicDefault_get();
	}

	public static String getSoundFileRemoteHoldMusicDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileRemoteHoldMusicDefault_get();
	}

	public static String getSoundFileStreamingHoldMusicDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileStreamingHoldMusicDefault_get();
	}

	public static String getSoundFileKnockingDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileKnockingDefault_get();
	}

	public static String getSoundFileZrtpSecureDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileZrtpSecureDefault_get();
	}

	public static String getSoundFileZrtpNotSecureDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileZrtpNotSecureDefault_get();
	}

	public static String getSoundFileAnsweringMachineAnnounceDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileAnsweringMachineAnnounceDefault_get();
	}

	public static String getSoundFileAnsweringMachineBeepDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileAnsweringMachineBeepDefault_get();
	}

	public static String getSoundFileAnnounceAnnounceDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileAnnounceAnnounceDefault_get();
	}

	public static String getPublicAddressDefault() {
		return DatatypesJNI.SipManagerSettings_PublicAddressDefault_get();
	}

	public static String getPublicMediaAddressDefault() {
		return DatatypesJNI.SipManagerSettings_PublicMediaAddressDefault_get();
	}

	public static String getBoundAddressDefault() {
		return DatatypesJNI.SipManagerSettings_BoundAddressDefault_get();
	}

	public static String getBoundMediaAddressDefault() {
		return DatatypesJNI.SipManagerSettings_BoundMediaAddressDefault_get();
	}

	public static String getCallRecordingFileNameFormatDefault() {
		return DatatypesJNI.SipManagerSettings_CallRecordingFileNameFormatDefault_get();
	}

	public static String getExternalFilePathDefault() {
		return DatatypesJNI.SipManagerSettings_ExternalFilePathDefault_get();
	}

	public static String getInternalFilePathDefault() {
		return DatatypesJNI.SipManagerSettings_InternalFilePathDefault_get();
	}

	/**
	 * Compare a codec priority against this value rather than a literal, because the number is
	 * defined only in native code.
	 */
	public static int getCodecDisabledPriority() {
		return DatatypesJNI.SipManagerSettings_CodecDisabledPriority_get();
	}

	public static int getCodecPriorityPcmuDefault() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityPcmuDefault_get();
	}

	public static int getCodecPriorityPcmaDefault() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityPcmaDefault_get();
	}

	public static int getCodecPrioritySpeex8000Default() {
		return DatatypesJNI.SipManagerSettings_CodecPrioritySpeex8000Default_get();
	}

	public static int getCodecPrioritySpeex16000Default() {
		return DatatypesJNI.SipManagerSettings_CodecPrioritySpeex16000Default_get();
	}

	public static int getCodecPrioritySpeex32000Default() {
		return DatatypesJNI.SipManagerSettings_CodecPrioritySpeex32000Default_get();
	}

	public static int getCodecPrioritySilk8000Default() {
		return DatatypesJNI.SipManagerSettings_CodecPrioritySilk8000Default_get();
	}

	public static int getCodecPrioritySilk12000Default() {
		return DatatypesJNI.SipManagerSettings_CodecPrioritySilk12000Default_get();
	}

	public static int getCodecPrioritySilk16000Default() {
		return DatatypesJNI.SipManagerSettings_CodecPrioritySilk16000Default_get();
	}

	public static int getCodecPrioritySilk24000Default() {
		return DatatypesJNI.SipManagerSettings_CodecPrioritySilk24000Default_get();
	}

	public static int getCodecPriorityOpusDefault() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityOpusDefault_get();
	}

	public static int getCodecPriorityIlbcDefault() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityIlbcDefault_get();
	}

	public static int getCodecPriorityGsmDefault() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityGsmDefault_get();
	}

	public static int getCodecPriorityG722Default() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityG722Default_get();
	}

	public static int getCodecPriorityG729Default() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityG729Default_get();
	}

	public static int getCodecPriorityAmrDefault() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityAmrDefault_get();
	}

	public static int getCodecPriorityL16Default() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityL16Default_get();
	}

	public static int getCodecPriorityTelephoneEventDefault() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityTelephoneEventDefault_get();
	}

	/**
	 * The native default arrives as an int and is mapped through swigToEnum. The Java enum must
	 * list the native value for this to give a constant. The same holds for every enum getter
	 * below.
	 */
	public static DtmfType getDtmfTypeDefault() {
		return DtmfType.swigToEnum(DatatypesJNI.SipManagerSettings_DtmfTypeDefault_get());
	}

	public static StunType getStunTypeDefault() {
		return StunType.swigToEnum(DatatypesJNI.SipManagerSettings_StunTypeDefault_get());
	}

	public static SrtpType getSrtpTypeDefault() {
		return SrtpType.swigToEnum(DatatypesJNI.SipManagerSettings_SrtpTypeDefault_get());
	}

	public static HandoverType getHandoverTypeDefault() {
		return HandoverType.swigToEnum(DatatypesJNI.SipManagerSettings_HandoverTypeDefault_get());
	}

	public static HandoverMethod getHandoverMethodDefault() {
		return HandoverMethod.swigToEnum(DatatypesJNI.SipManagerSettings_HandoverMethodDefault_get());
	}

	public static NatDetectionType getNatDetectionTypeDefault() {
		return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_NatDetectionTypeDefault_get());
	}

	public static SipEnginePluginType getSipEnginePluginTypeDefault() {
		return SipEnginePluginType.swigToEnum(DatatypesJNI.SipManagerSettings_SipEnginePluginTypeDefault_get());
	}

	public static BusyToneStyle getBusyToneStyleDefault() {
		return BusyToneStyle.swigToEnum(DatatypesJNI.SipManagerSettings_BusyToneStyleDefault_get());
	}

	public static ParkManagerPluginType getParkManagerPluginTypeDefault() {
		return ParkManagerPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_ParkManagerPluginTypeDefault_get());
	}

	public static ZrtpPluginType getZrtpPluginTypeDefault() {
		return ZrtpPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_ZrtpPluginTypeDefault_get());
	}

	public static SipMethod getSipMethodForReinviteOnHandoverDefault() {
		return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_SipMethodForReinviteOnHandoverDefault_get());
	}

	public static RecorderType getRecorderTypeDefault() {
		return RecorderType.swigToEnum(DatatypesJNI.SipManagerSettings_RecorderTypeDefault_get());
	}

	public static RecordDuringHoldBehavior getRecordDuringHoldBehaviorDefault() {
		return RecordDuringHoldBehavior.swigToEnum(DatatypesJNI.SipManagerSettings_RecordDuringHoldBehaviorDefault_get());
	}

	public static InternetProtocol getInternetProtocolDefault() {
		return InternetProtocol.swigToEnum(DatatypesJNI.SipManagerSettings_InternetProtocolDefault_get());
	}

	public static PortGenerationAlgorithm getPortGenerationAlgorithmDefault() {
		return PortGenerationAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_PortGenerationAlgorithmDefault_get());
	}

	public static ConnectNullPortTiming getConnectNullPortTimingDefault() {
		return ConnectNullPortTiming.swigToEnum(DatatypesJNI.SipManagerSettings_ConnectNullPortTimingDefault_get());
	}

	public static JitterBufferDiscardAlgorithm getJitterBufferDiscardAlgorithmDefault() {
		return JitterBufferDiscardAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_JitterBufferDiscardAlgorithmDefault_get());
	}

	public static BlindTransferByeTiming getBlindTransferByeTimingDefault() {
		return BlindTransferByeTiming.swigToEnum(DatatypesJNI.SipManagerSettings_BlindTransferByeTimingDefault_get());
	}

	public static SpeakerRoute getIdleSpeakerRouteDefault() {
		return SpeakerRoute.swigToEnum(DatatypesJNI.SipManagerSettings_IdleSpeakerRouteDefault_get());
	}

	public static SipResponseCode getAutoDeclineReasonDefault() {
		return SipResponseCode.swigToEnum(DatatypesJNI.SipManagerSettings_AutoDeclineReasonDefault_get());
	}

	/**
	 * Default, Min and Max come as a triple. Check user input against the Min and Max read here
	 * rather than against numbers copied into Java, so native limits and Java checks cannot drift
	 * apart.
	 */
	public static int getGeneralCodecQualityDefault() {
		return DatatypesJNI.SipManagerSettings_GeneralCodecQualityDefault_get();
	}

	public static int getGeneralCodecQualityMin() {
		return DatatypesJNI.SipManagerSettings_GeneralCodecQualityMin_get();
	}

	public static int getGeneralCodecQualityMax() {
		return DatatypesJNI.SipManagerSettings_GeneralCodecQualityMax_get();
	}

	/**
	 * This is returned as an int, not a boolean, while getOpusEnableCbrDefault returns boolean.
	 * Handle it with the int type it has.
	 */
	public static int getUseDefaultSpeexSettings() {
		return DatatypesJNI.SipManagerSettings_UseDefaultSpeexSettings_get();
	}

	public static int getSpeexQualityDefault() {
		return DatatypesJNI.SipManagerSettings_SpeexQualityDefault_get();
	}

	public static int getSpeexQualityMin() {
		return DatatypesJNI.SipManagerSettings_SpeexQualityMin_get();
	}

	public static int getSpeexQualityMax() {
		return DatatypesJNI.SipManagerSettings_SpeexQualityMax_get();
	}

	public static int getSpeexComplexityDefault() {
		return DatatypesJNI.SipManagerSettings_SpeexComplexityDefault_get();
	}

	public static int getSpeexComplexityMin() {
		return DatatypesJNI.SipManagerSettings_SpeexComplexityMin_get();
	}

	public static int getSpeexComplexityMax() {
		return DatatypesJNI.SipManagerSettings_SpeexComplexityMax_get();
	}

	/**
	 * Like getUseDefaultSpeexSettings, this is an int. The Opus settings that follow each have
	 * their own Default, Min and Max.
	 */
	public static int getUseDefaultOpusSettings() {
		return DatatypesJNI.SipManagerSettings_UseDefaultOpusSettings_get();
	}

	public static int getOpusComplexityDefault() {
		return DatatypesJNI.SipManagerSettings_OpusComplexityDefault_get();
	}

	public static int getOpusComplexityMin() {
		return DatatypesJNI.SipManagerSettings_OpusComplexityMin_get();
	}

	public static int getOpusComplexityMax() {
		return DatatypesJNI.SipManagerSettings_OpusComplexityMax_get();
	}

	public static int getOpusBitRateDefault() {
		return DatatypesJNI.SipManagerSettings_OpusBitRateDefault_get();
	}

	public static int getOpusBitRateMin() {
		return DatatypesJNI.SipManagerSettings_OpusBitRateMin_get();
	}

	public static int getOpusBitRateMax() {
		return DatatypesJNI.SipManagerSettings_OpusBitRateMax_get();
	}

	public static int getOpusSampleRateDefault() {
		return DatatypesJNI.SipManagerSettings_OpusSampleRateDefault_get();
	}

	public static int getOpusSampleRateMin() {
		return DatatypesJNI.SipManagerSettings_OpusSampleRateMin_get();
	}

	public static int getOpusSampleRateMax() {
		return DatatypesJNI.SipManagerSettings_OpusSampleRateMax_get();
	}

	public static int getOpusFramePtimeDefault() {
		return DatatypesJNI.SipManagerSettings_OpusFramePtimeDefault_get();
	}

	public static int getOpusFramePtimeMin() {
		return DatatypesJNI.SipManagerSettings_OpusFramePtimeMin_get();
	}

	public static int getOpusFramePtimeMax() {
		return DatatypesJNI.SipManagerSettings_OpusFramePtimeMax_get();
	}

	public static int getOpusFramesPerPacketDefault() {
		return DatatypesJNI.SipManagerSettings_OpusFramesPerPacketDefault_get();
	}

	public static int getOpusFramesPerPacketMin() {
		return DatatypesJNI.SipManagerSettings_OpusFramesPerPacketMin_get();
	}

	public static int getOpusFramesPerPacketMax() {
		return DatatypesJNI.SipManagerSettings_OpusFramesPerPacketMax_get();
	}

	/**
	 * A plain boolean; unlike the enum getters, no conversion is applied.
	 */
	public static boolean getOpusEnableCbrDefault() {
		return DatatypesJNI.SipManagerSettings_OpusEnableCbrDefault_get();
	}

	/**
	 * These two getters end in DefaultValue rather than Default. Search for both suffixes when
	 * looking for a default.
	 */
	public static EchoCancellationType getEchoCancellationTypeDefaultValue() {
		return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_EchoCancellationTypeDefaultValue_get());
	}

	public static EchoCancellationAggressiveness getEchoCancellationAggressivenessDefaultValue() {
		return EchoCancellationAggressiveness.swigToEnum(DatatypesJNI.SipManagerSettings_EchoCancellationAggressivenessDefaultValue_get());
	}

	/**
	 * SIP and SIPS each have their own default port, read separately.
	 */
	public static int getSipPortDefault() {
		return DatatypesJNI.SipManagerSettings_SipPortDefault_get();
	}

	public static int getSipsPortDefault() {
		return DatatypesJNI.SipManagerSettings_SipsPortDefault_get();
	}

	public static int getQosDscpMediaDefault() {
		return DatatypesJNI.SipManagerSettings_QosDscpMediaDefault_get();
	}

	public static int getQosDscpSipDefault() {
		return DatatypesJNI.SipManagerSettings_QosDscpSipDefault_get();
	}

	/**
	 * The media port start has only a default here. Only the range width has Min and Max bounds,
	 * below.
	 */
	public static int getMediaPortStartDefault() {
		return DatatypesJNI.SipManagerSettings_MediaPortStartDefault_get();
	}

	public static int getMediaPortRangeDefault() {
		return DatatypesJNI.SipManagerSettings_MediaPortRangeDefault_get();
	}

	public static int getMediaPortRangeMin() {
		return DatatypesJNI.SipManagerSettings_MediaPortRangeMin_get();
	}

	public static int getMediaPortRangeMax() {
		return DatatypesJNI.SipManagerSettings_MediaPortRangeMax_get();
	}

	public static int getUseDefaultPtime() {
		return DatatypesJNI.SipManagerSettings_UseDefaultPtime_get();
	}

	public static int getPtimeDefault() {
		return DatatypesJNI.SipManagerSettings_PtimeDefault_get();
	}

	public static int getBusyToneCountDefault() {
		return DatatypesJNI.SipManagerSettings_BusyToneCountDefault_get();
	}

	public static int getBusyToneCountMin() {
		return DatatypesJNI.SipManagerSettings_BusyToneCountMin_get();
	}

	public static int getBusyToneCountMax() {
		return DatatypesJNI.SipManagerSettings_BusyToneCountMax_get();
	}

	public static int getSampleRateDefault() {
		return DatatypesJNI.SipManagerSettings_SampleRateDefault_get();
	}

	public static String getRingtoneDeviceDefault() {
		return DatatypesJNI.SipManagerSettings_RingtoneDeviceDefault_get();
	}

	public static String getCaptureDeviceDefault() {
		return DatatypesJNI.SipManagerSettings_CaptureDeviceDefault_get();
	}

	public static String getPlaybackDeviceDefault() {
		return DatatypesJNI.SipManagerSettings_PlaybackDeviceDefault_get();
	}

	public static String getTlsCertificateFileDefault() {
		return DatatypesJNI.SipManagerSettings_TlsCertificateFileDefault_get();
	}

	public static String getTlsPrivateKeyFileDefault() {
		return DatatypesJNI.SipManagerSettings_TlsPrivateKeyFileDefault_get();
	}

	public static String getTlsPrivateKeyPasswordDefault() {
		return DatatypesJNI.SipManagerSettings_TlsPrivateKeyPasswordDefault_get();
	}

	public static String getTlsCaListFileDefault() {
		return DatatypesJNI.SipManagerSettings_TlsCaListFileDefault_get();
	}

	public static String getTlsCaListPathDefault() {
		return DatatypesJNI.SipManagerSettings_TlsCaListPathDefault_get();
	}

	/**
	 * These bounds describe the dynamic payload type range. The telephone event payload type has
	 * its own separate Min and Max further down.
	 */
	public static int getDynamicPayloadTypeMin() {
		return DatatypesJNI.SipManagerSettings_DynamicPayloadTypeMin_get();
	}

	public static int getDynamicPayloadTypeMax() {
		return DatatypesJNI.SipManagerSettings_DynamicPayloadTypeMax_get();
	}

	public static int getDynamicPayloadTypeOpusDefault() {
		return DatatypesJNI.SipManagerSettings_DynamicPayloadTypeOpusDefault_get();
	}

	public static int getPayloadTypeForTelephoneEventsDefault() {
		return DatatypesJNI.SipManagerSettings_PayloadTypeForTelephoneEventsDefault_get();
	}

	public static int getPayloadTypeForTelephoneEventsMin() {
		return DatatypesJNI.SipManagerSettings_PayloadTypeForTelephoneEventsMin_get();
	}

	public static int getPayloadTypeForTelephoneEventsMax() {
		return DatatypesJNI.SipManagerSettings_PayloadTypeForTelephoneEventsMax_get();
	}

	/**
	 * The RFC 2833 end-of-event retransmission count has its own bounds. Keep configured values
	 * between the Min and Max read here.
	 */
	public static int getRfc2833DtmfEbiTransmissionCountDefault() {
		return DatatypesJNI.SipManagerSettings_Rfc2833DtmfEbiTransmissionCountDefault_get();
	}

	public static int getRfc2833DtmfEbiTransmissionCountMin() {
		return DatatypesJNI.SipManagerSettings_Rfc2833DtmfEbiTransmissionCountMin_get();
	}

	public static int getRfc2833DtmfEbiTransmissionCountMax() {
		return DatatypesJNI.SipManagerSettings_Rfc2833DtmfEbiTransmissionCountMax_get();
	}

	public static int getRtpSwitchThresholdDefault() {
		return DatatypesJNI.SipManagerSettings_RtpSwitchThresholdDefault_get();
	}

	public static int getRtcpSwitchThresholdDefault() {
		return DatatypesJNI.SipManagerSettings_RtcpSwitchThresholdDefault_get();
	}

	/**
	 * RTP and RTCP share this one lower bound, and no upper bound is exposed. Check both
	 * thresholds against this Min.
	 */
	public static int getRtpRtcpSwitchThresholdMin() {
		return DatatypesJNI.SipManagerSettings_RtpRtcpSwitchThresholdMin_get();
	}

}
