/*
 * Wraps one native SIP-manager settings object behind Java getters and setters, and adds static
 * accessors for the native side's defaults, minimums, maximums, codec names and lists of valid
 * values. Every call goes through DatatypesJNI: instance methods pass the native address held in
 * swigCPtr together with this wrapper, while static methods pass no address at all. A wrapper
 * either owns its native object (the public no-argument constructor and JSON parsing) or only
 * borrows it, and delete() frees the object only in the owning case; finalize runs delete() if
 * nothing else did. Enum values cross the bridge as plain ints: swigValue() sends them, and each
 * nested enum's swigToEnum maps returned ints back, throwing IllegalArgumentException for an int
 * it does not know.
 */
package com.allaza.sipmanager.datatypes;

/**
 * The superclass SipManagerObject receives the upcast base address and the ownership flag. This
 * class keeps the derived address for its own calls, so the two classes can hold different numbers
 * for the same native object.
 */
@SuppressWarnings("javadoc")
public class SipManagerSettings extends SipManagerObject {
	/**
	 * Native address of the settings object. Zero means there was none or it has already been
	 * deleted. The field is transient, so Java serialization skips it. Every instance method below
	 * passes it unchanged to DatatypesJNI, so after delete() those methods pass 0.
	 */
	private transient long swigCPtr;

	/**
	 * Takes a raw native address and an ownership flag. When cMemoryOwn is true, this wrapper
	 * becomes responsible for freeing the native object in delete(). When it is false, the wrapper
	 * only borrows an object that something else keeps alive.
	 */
	public SipManagerSettings(long cPtr, boolean cMemoryOwn) {
		// The base class is given the address produced by SipManagerSettings_SWIGUpcast rather
		// than cPtr itself. In C++, the base part of a derived object is not always at the same
		// address as the whole object, so the base-class calls need their own converted address.
		super(DatatypesJNI.SipManagerSettings_SWIGUpcast(cPtr), cMemoryOwn);
		// The unconverted address is kept here, and every SipManagerSettings_* native call uses
		// it.
		swigCPtr = cPtr;
	}

	/**
	 * Static so that callers can pass a wrapper that may be null. A null argument yields 0 rather
	 * than a NullPointerException, and a deleted wrapper also yields 0 because delete() zeroes the
	 * field.
	 */
	public static long getCPtr(SipManagerSettings obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Lets the garbage collector release an owned native object if delete() was never called.
	 * Because delete() clears both the pointer and the ownership flag, an earlier explicit
	 * delete() leaves nothing for this call to free in this class.
	 */
	@SuppressWarnings("deprecation")
	protected void finalize() {
		// Calls the same synchronized delete() as user code, so a finalizer call and an explicit
		// call cannot both free the native object.
		delete();
	}

	/**
	 * Synchronized so that two threads, or a thread and the finalizer, cannot both pass the
	 * pointer and ownership checks and free the same native object twice.
	 */
	public synchronized void delete() {
		// A zero pointer means the object was never attached or is already deleted, so this
		// class's cleanup is skipped entirely.
		if (swigCPtr != 0) {
			// Only an owning wrapper frees the native object. A borrowing wrapper, such as one
			// created with cMemoryOwn false, just forgets the address in the step below.
			if (swigCMemOwn) {
				// The ownership flag is cleared before the native delete call, so no later path
				// through this method can reach the native delete a second time.
				swigCMemOwn = false;
				DatatypesJNI.delete_SipManagerSettings(swigCPtr);
			}
			// Zeroing the address makes later delete() calls skip this block, makes getCPtr return
			// 0, and means later instance calls pass 0 to native code.
			swigCPtr = 0;
		}
		// Runs whether or not this class freed anything, so the base wrapper always gets the
		// chance to clear its own state.
		super.delete();
	}

	/**
	 * Each codec-name getter reads a string constant from the native side on every call. Nothing
	 * is cached in Java, so repeated calls cross JNI every time.
	 */
	public static String getCodecNamePcmu() {
		// The returned String comes straight from DatatypesJNI; this method neither checks it for
		// null nor trims it.
		return DatatypesJNI.SipManagerSettings_CodecNamePcmu_get();
	}

	public static String getCodecNamePcma() {
		return DatatypesJNI.SipManagerSettings_CodecNamePcma_get();
	}

	/**
	 * The Speex getters, and the SILK getters further down, differ only in the rate suffix of
	 * their names. Each one is a separate native constant rather than a base name with a number
	 * appended in Java.
	 */
	public static String getCodecNameSpeex8000() {
		return DatatypesJNI.SipManagerSettings_CodecNameSpeex8000_get();
	}

	public static String getCodecNameSpeex16000() {
		return DatatypesJNI.SipManagerSettings_CodecNameSpeex16000_get();
	}

	public static String getCodecNameSpeex32000() {
		return DatatypesJNI.SipManagerSettings_CodecNameSpeex32000_get();
	}

	/**
	 * Four SILK variants follow, one native constant each; this class does not compose these names
	 * from parts.
	 */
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

	/**
	 * In this list iLBC comes before Opus. The priority-default getters further down use the
	 * opposite order, so match them by name rather than by position.
	 */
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

	/**
	 * Paired by name with getCodecPriorityTelephoneEventDefault, so telephone events get a name
	 * and a default priority in the same way as the audio codecs.
	 */
	public static String getCodecNameTelephoneEvent() {
		return DatatypesJNI.SipManagerSettings_CodecNameTelephoneEvent_get();
	}

	/**
	 * The sound-file defaults are plain Strings read natively on each call. The instance setters,
	 * such as setSoundFileBusyTone, take the same type, so a default can be passed straight back
	 * to restore a setting.
	 */
	public static String getSoundFileRingTone0Default() {
		return DatatypesJNI.SipManagerSettings_SoundFileRingTone0Default_get();
	}

	/**
	 * There are two static ring-tone defaults, numbered 0 and 1. The instance side instead has
	 * getSoundFileRingToneDefault and getSoundFileRingToneExtension, and this class maps neither
	 * static onto either instance accessor.
	 */
	public static String getSoundFileRingTone1Default() {
		return DatatypesJNI.SipManagerSettings_SoundFileRingTone1Default_get();
	}

	/**
	 * Ringback, progress, busy and hangup tone defaults follow the same one-native-call pattern as
	 * the ring tones.
	 */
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

	/**
	 * Three separate hold-music defaults exist: local, remote and streaming. Each matches an
	 * instance accessor of the same base name.
	 */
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

	/**
	 * The ZRTP secure and not-secure sound defaults are independent constants; nothing here ties
	 * them to the ZrtpPluginType setting.
	 */
	public static String getSoundFileZrtpSecureDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileZrtpSecureDefault_get();
	}

	public static String getSoundFileZrtpNotSecureDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileZrtpNotSecureDefault_get();
	}

	/**
	 * Answering-machine announce and beep defaults, plus the announce default below, are read one
	 * native constant at a time.
	 */
	public static String getSoundFileAnsweringMachineAnnounceDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileAnsweringMachineAnnounceDefault_get();
	}

	public static String getSoundFileAnsweringMachineBeepDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileAnsweringMachineBeepDefault_get();
	}

	public static String getSoundFileAnnounceAnnounceDefault() {
		return DatatypesJNI.SipManagerSettings_SoundFileAnnounceAnnounceDefault_get();
	}

	/**
	 * The address defaults are Strings of the same type that setPublicAddress,
	 * setPublicMediaAddress, setBoundAddress and setBoundMediaAddress accept.
	 */
	public static String getPublicAddressDefault() {
		return DatatypesJNI.SipManagerSettings_PublicAddressDefault_get();
	}

	public static String getPublicMediaAddressDefault() {
		return DatatypesJNI.SipManagerSettings_PublicMediaAddressDefault_get();
	}

	/**
	 * The bound-address defaults are separate from the public ones; no Java code here derives one
	 * from the other.
	 */
	public static String getBoundAddressDefault() {
		return DatatypesJNI.SipManagerSettings_BoundAddressDefault_get();
	}

	public static String getBoundMediaAddressDefault() {
		return DatatypesJNI.SipManagerSettings_BoundMediaAddressDefault_get();
	}

	/**
	 * The default recording file-name format comes back as a raw String. Java does no formatting
	 * or validation of it.
	 */
	public static String getCallRecordingFileNameFormatDefault() {
		return DatatypesJNI.SipManagerSettings_CallRecordingFileNameFormatDefault_get();
	}

	/**
	 * The external and internal file-path defaults match the setExternalFilePath and
	 * setInternalFilePath instance setters.
	 */
	public static String getExternalFilePathDefault() {
		return DatatypesJNI.SipManagerSettings_ExternalFilePathDefault_get();
	}

	public static String getInternalFilePathDefault() {
		return DatatypesJNI.SipManagerSettings_InternalFilePathDefault_get();
	}

	/**
	 * The priority value used for a disabled codec is its own native constant. Read it here
	 * instead of assuming a number when comparing results of getPriorityForCodec.
	 */
	public static int getCodecDisabledPriority() {
		return DatatypesJNI.SipManagerSettings_CodecDisabledPriority_get();
	}

	/**
	 * One default priority per codec name above. Opus and iLBC appear in a different order here
	 * than among the name getters, so pair them by name.
	 */
	public static int getCodecPriorityPcmuDefault() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityPcmuDefault_get();
	}

	public static int getCodecPriorityPcmaDefault() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityPcmaDefault_get();
	}

	/**
	 * The Speex priority defaults are split by rate exactly as the Speex name getters are.
	 */
	public static int getCodecPrioritySpeex8000Default() {
		return DatatypesJNI.SipManagerSettings_CodecPrioritySpeex8000Default_get();
	}

	public static int getCodecPrioritySpeex16000Default() {
		return DatatypesJNI.SipManagerSettings_CodecPrioritySpeex16000Default_get();
	}

	public static int getCodecPrioritySpeex32000Default() {
		return DatatypesJNI.SipManagerSettings_CodecPrioritySpeex32000Default_get();
	}

	/**
	 * The SILK priority defaults are likewise one per rate suffix.
	 */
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

	/**
	 * The Opus priority default comes before iLBC here, the reverse of the name-getter order.
	 */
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

	/**
	 * The telephone-event priority default lets that entry take part in the same priority scheme
	 * as the audio codecs.
	 */
	public static int getCodecPriorityTelephoneEventDefault() {
		return DatatypesJNI.SipManagerSettings_CodecPriorityTelephoneEventDefault_get();
	}

	/**
	 * Enum defaults arrive from native code as ints and go through the nested enum's swigToEnum. A
	 * native value with no matching Java constant therefore throws IllegalArgumentException here
	 * instead of returning null.
	 */
	public static DtmfType getDtmfTypeDefault() {
		return DtmfType.swigToEnum(DatatypesJNI.SipManagerSettings_DtmfTypeDefault_get());
	}

	/**
	 * A StunType default of 0, 1 or 2 resolves through swigToEnum's direct-index path, because
	 * StunType numbers its constants in declaration order.
	 */
	public static StunType getStunTypeDefault() {
		return StunType.swigToEnum(DatatypesJNI.SipManagerSettings_StunTypeDefault_get());
	}

	public static SrtpType getSrtpTypeDefault() {
		return SrtpType.swigToEnum(DatatypesJNI.SipManagerSettings_SrtpTypeDefault_get());
	}

	/**
	 * HandoverType values run 0 to 3 in declaration order, so any valid default resolves without a
	 * scan.
	 */
	public static HandoverType getHandoverTypeDefault() {
		return HandoverType.swigToEnum(DatatypesJNI.SipManagerSettings_HandoverTypeDefault_get());
	}

	public static HandoverMethod getHandoverMethodDefault() {
		return HandoverMethod.swigToEnum(DatatypesJNI.SipManagerSettings_HandoverMethodDefault_get());
	}

	/**
	 * The NatDetectionType default resolves the same way: values 0 to 3 are stored at matching
	 * positions.
	 */
	public static NatDetectionType getNatDetectionTypeDefault() {
		return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_NatDetectionTypeDefault_get());
	}

	/**
	 * SipEnginePluginType has only two values, 0 and 1. Any other native default throws
	 * IllegalArgumentException here.
	 */
	public static SipEnginePluginType getSipEnginePluginTypeDefault() {
		return SipEnginePluginType.swigToEnum(DatatypesJNI.SipManagerSettings_SipEnginePluginTypeDefault_get());
	}

	public static BusyToneStyle getBusyToneStyleDefault() {
		return BusyToneStyle.swigToEnum(DatatypesJNI.SipManagerSettings_BusyToneStyleDefault_get());
	}

	/**
	 * ParkManagerPluginType numbers its constants from -1. A native default of 0 is therefore
	 * found by swigToEnum's linear scan and resolves to the second declared constant, not the
	 * first.
	 */
	public static ParkManagerPluginType getParkManagerPluginTypeDefault() {
		return ParkManagerPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_ParkManagerPluginTypeDefault_get());
	}

	/**
	 * ZrtpPluginType numbers 0 to 3 in order, so its default resolves by direct index.
	 */
	public static ZrtpPluginType getZrtpPluginTypeDefault() {
		return ZrtpPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_ZrtpPluginTypeDefault_get());
	}

	/**
	 * SipMethod starts at 1, so a native default of 0 has no matching constant and this getter
	 * would throw IllegalArgumentException. Values 1 and 2 resolve by linear scan.
	 */
	public static SipMethod getSipMethodForReinviteOnHandoverDefault() {
		return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_SipMethodForReinviteOnHandoverDefault_get());
	}

	/**
	 * RecorderType has two values, 0 and 1. Anything else throws.
	 */
	public static RecorderType getRecorderTypeDefault() {
		return RecorderType.swigToEnum(DatatypesJNI.SipManagerSettings_RecorderTypeDefault_get());
	}

	public static RecordDuringHoldBehavior getRecordDuringHoldBehaviorDefault() {
		return RecordDuringHoldBehavior.swigToEnum(DatatypesJNI.SipManagerSettings_RecordDuringHoldBehaviorDefault_get());
	}

	/**
	 * A native default of 2 maps to IPV4_IPV6, whose number comes from the implicit increment
	 * after IPV6_ONLY(1).
	 */
	public static InternetProtocol getInternetProtocolDefault() {
		return InternetProtocol.swigToEnum(DatatypesJNI.SipManagerSettings_InternetProtocolDefault_get());
	}

	/**
	 * PortGenerationAlgorithm defaults of 0 or 1 resolve by direct index.
	 */
	public static PortGenerationAlgorithm getPortGenerationAlgorithmDefault() {
		return PortGenerationAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_PortGenerationAlgorithmDefault_get());
	}

	/**
	 * ConnectNullPortTiming values 0 to 2 sit at matching positions, so the lookup needs no scan.
	 */
	public static ConnectNullPortTiming getConnectNullPortTimingDefault() {
		return ConnectNullPortTiming.swigToEnum(DatatypesJNI.SipManagerSettings_ConnectNullPortTimingDefault_get());
	}

	/**
	 * JitterBufferDiscardAlgorithm defaults of 0 to 2 resolve directly.
	 */
	public static JitterBufferDiscardAlgorithm getJitterBufferDiscardAlgorithmDefault() {
		return JitterBufferDiscardAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_JitterBufferDiscardAlgorithmDefault_get());
	}

	/**
	 * BlindTransferByeTiming accepts only 0 or 1 from native code.
	 */
	public static BlindTransferByeTiming getBlindTransferByeTimingDefault() {
		return BlindTransferByeTiming.swigToEnum(DatatypesJNI.SipManagerSettings_BlindTransferByeTimingDefault_get());
	}

	public static SpeakerRoute getIdleSpeakerRouteDefault() {
		return SpeakerRoute.swigToEnum(DatatypesJNI.SipManagerSettings_IdleSpeakerRouteDefault_get());
	}

	/**
	 * The default auto-decline reason is converted through SipResponseCode.swigToEnum, which
	 * decides how a code it does not know is handled.
	 */
	public static SipResponseCode getAutoDeclineReasonDefault() {
		return SipResponseCode.swigToEnum(DatatypesJNI.SipManagerSettings_AutoDeclineReasonDefault_get());
	}

	/**
	 * Default, Min and Max are three separate native constants. This class never checks that Min
	 * <= Default <= Max, and setGeneralCodecQuality does no Java-side check against them either.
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
	 * Returned as an int rather than a boolean, from its own native constant, and kept next to the
	 * Speex quality and complexity bounds.
	 */
	public static int getUseDefaultSpeexSettings() {
		return DatatypesJNI.SipManagerSettings_UseDefaultSpeexSettings_get();
	}

	/**
	 * The Speex quality has its own default and bounds, separate from the general codec quality
	 * above.
	 */
	public static int getSpeexQualityDefault() {
		return DatatypesJNI.SipManagerSettings_SpeexQualityDefault_get();
	}

	public static int getSpeexQualityMin() {
		return DatatypesJNI.SipManagerSettings_SpeexQualityMin_get();
	}

	public static int getSpeexQualityMax() {
		return DatatypesJNI.SipManagerSettings_SpeexQualityMax_get();
	}

	/**
	 * The Speex complexity bounds work like the quality ones: plain native ints, not enforced in
	 * Java.
	 */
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
	 * An int flag for Opus, in the same form as getUseDefaultSpeexSettings.
	 */
	public static int getUseDefaultOpusSettings() {
		return DatatypesJNI.SipManagerSettings_UseDefaultOpusSettings_get();
	}

	/**
	 * The Opus complexity default and bounds are not checked by setOpusComplexity in Java.
	 */
	public static int getOpusComplexityDefault() {
		return DatatypesJNI.SipManagerSettings_OpusComplexityDefault_get();
	}

	public static int getOpusComplexityMin() {
		return DatatypesJNI.SipManagerSettings_OpusComplexityMin_get();
	}

	public static int getOpusComplexityMax() {
		return DatatypesJNI.SipManagerSettings_OpusComplexityMax_get();
	}

	/**
	 * The Opus bit-rate default, Min and Max are ints read fresh from native code on every call.
	 */
	public static int getOpusBitRateDefault() {
		return DatatypesJNI.SipManagerSettings_OpusBitRateDefault_get();
	}

	public static int getOpusBitRateMin() {
		return DatatypesJNI.SipManagerSettings_OpusBitRateMin_get();
	}

	public static int getOpusBitRateMax() {
		return DatatypesJNI.SipManagerSettings_OpusBitRateMax_get();
	}

	/**
	 * The Opus sample rate has both Min/Max bounds and a separate list from
	 * getValidOpusSampleRateValues. The list can exclude values that lie between the bounds.
	 */
	public static int getOpusSampleRateDefault() {
		return DatatypesJNI.SipManagerSettings_OpusSampleRateDefault_get();
	}

	public static int getOpusSampleRateMin() {
		return DatatypesJNI.SipManagerSettings_OpusSampleRateMin_get();
	}

	public static int getOpusSampleRateMax() {
		return DatatypesJNI.SipManagerSettings_OpusSampleRateMax_get();
	}

	/**
	 * The Opus frame ptime and frames-per-packet settings below have static bounds only; this
	 * class has no instance accessor for either.
	 */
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
	 * The constant-bit-rate default is a boolean and matches isOpusEnableCbr and setOpusEnableCbr.
	 */
	public static boolean getOpusEnableCbrDefault() {
		return DatatypesJNI.SipManagerSettings_OpusEnableCbrDefault_get();
	}

	/**
	 * Named DefaultValue rather than Default, unlike the other enum defaults. It may return any of
	 * the five EchoCancellationType constants, including the one called DEFAULT.
	 */
	public static EchoCancellationType getEchoCancellationTypeDefaultValue() {
		return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_EchoCancellationTypeDefaultValue_get());
	}

	/**
	 * The aggressiveness default likewise uses the DefaultValue suffix. Its constant called
	 * DEFAULT has value 0.
	 */
	public static EchoCancellationAggressiveness getEchoCancellationAggressivenessDefaultValue() {
		return EchoCancellationAggressiveness.swigToEnum(DatatypesJNI.SipManagerSettings_EchoCancellationAggressivenessDefaultValue_get());
	}

	/**
	 * The SIP and SIPS port defaults are separate ints; no Java code derives one from the other.
	 */
	public static int getSipPortDefault() {
		return DatatypesJNI.SipManagerSettings_SipPortDefault_get();
	}

	public static int getSipsPortDefault() {
		return DatatypesJNI.SipManagerSettings_SipsPortDefault_get();
	}

	/**
	 * The DSCP defaults for media and SIP are plain ints. The allowed set comes as a list from
	 * getValidDscpValues, not as Min/Max.
	 */
	public static int getQosDscpMediaDefault() {
		return DatatypesJNI.SipManagerSettings_QosDscpMediaDefault_get();
	}

	public static int getQosDscpSipDefault() {
		return DatatypesJNI.SipManagerSettings_QosDscpSipDefault_get();
	}

	/**
	 * The media port start default is paired with a range default. Java only passes these numbers
	 * through and computes no port from them.
	 */
	public static int getMediaPortStartDefault() {
		return DatatypesJNI.SipManagerSettings_MediaPortStartDefault_get();
	}

	public static int getMediaPortRangeDefault() {
		return DatatypesJNI.SipManagerSettings_MediaPortRangeDefault_get();
	}

	/**
	 * Only the range has Min/Max bounds here; the start port has none among these getters.
	 */
	public static int getMediaPortRangeMin() {
		return DatatypesJNI.SipManagerSettings_MediaPortRangeMin_get();
	}

	public static int getMediaPortRangeMax() {
		return DatatypesJNI.SipManagerSettings_MediaPortRangeMax_get();
	}

	/**
	 * An int, not a boolean, in the same form as the Speex and Opus use-default getters.
	 */
	public static int getUseDefaultPtime() {
		return DatatypesJNI.SipManagerSettings_UseDefaultPtime_get();
	}

	/**
	 * The ptime default is an int. The accepted values come as the list from getValidPtimeValues.
	 */
	public static int getPtimeDefault() {
		return DatatypesJNI.SipManagerSettings_PtimeDefault_get();
	}

	/**
	 * The busy-tone count default and bounds are ints and are not enforced anywhere in this class.
	 */
	public static int getBusyToneCountDefault() {
		return DatatypesJNI.SipManagerSettings_BusyToneCountDefault_get();
	}

	public static int getBusyToneCountMin() {
		return DatatypesJNI.SipManagerSettings_BusyToneCountMin_get();
	}

	public static int getBusyToneCountMax() {
		return DatatypesJNI.SipManagerSettings_BusyToneCountMax_get();
	}

	/**
	 * The sample-rate default has no Min/Max pair. Valid rates come only as the list from
	 * getValidSampleRateValues.
	 */
	public static int getSampleRateDefault() {
		return DatatypesJNI.SipManagerSettings_SampleRateDefault_get();
	}

	/**
	 * The device-name defaults are Strings matching setRingtoneDevice, setCaptureDevice and
	 * setPlaybackDevice.
	 */
	public static String getRingtoneDeviceDefault() {
		return DatatypesJNI.SipManagerSettings_RingtoneDeviceDefault_get();
	}

	public static String getCaptureDeviceDefault() {
		return DatatypesJNI.SipManagerSettings_CaptureDeviceDefault_get();
	}

	public static String getPlaybackDeviceDefault() {
		return DatatypesJNI.SipManagerSettings_PlaybackDeviceDefault_get();
	}

	/**
	 * The TLS file defaults are Strings. The private-key password default is delivered through the
	 * same kind of call as the file paths.
	 */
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

	/**
	 * The CA list path default is separate from the CA list file default; both are plain Strings.
	 */
	public static String getTlsCaListPathDefault() {
		return DatatypesJNI.SipManagerSettings_TlsCaListPathDefault_get();
	}

	/**
	 * Lower and upper bounds for dynamic payload types. No method in this class applies them.
	 */
	public static int getDynamicPayloadTypeMin() {
		return DatatypesJNI.SipManagerSettings_DynamicPayloadTypeMin_get();
	}

	public static int getDynamicPayloadTypeMax() {
		return DatatypesJNI.SipManagerSettings_DynamicPayloadTypeMax_get();
	}

	/**
	 * The dynamic payload type default for Opus is a single native constant.
	 * getDynamicPayloadTypes returns the full map.
	 */
	public static int getDynamicPayloadTypeOpusDefault() {
		return DatatypesJNI.SipManagerSettings_DynamicPayloadTypeOpusDefault_get();
	}

	/**
	 * The telephone-event payload type has its own default and Min/Max, independent of the dynamic
	 * payload bounds above.
	 */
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
	 * The static constants spell this Ebi, while the instance accessors spell it Ebit. Both are
	 * used exactly as named.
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

	/**
	 * RTP and RTCP have separate switch-threshold defaults but share the single Min/Max pair
	 * below.
	 */
	public static int getRtpSwitchThresholdDefault() {
		return DatatypesJNI.SipManagerSettings_RtpSwitchThresholdDefault_get();
	}

	public static int getRtcpSwitchThresholdDefault() {
		return DatatypesJNI.SipManagerSettings_RtcpSwitchThresholdDefault_get();
	}

	public static int getRtpRtcpSwitchThresholdMin() {
		return DatatypesJNI.SipManagerSettings_RtpRtcpSwitchThresholdMin_get();
	}

    public static int getRtpRtcpSwitchThresholdMax() {
        return DatatypesJNI.SipManagerSettings_RtpRtcpSwitchThresholdMax_get();
    }

    /**
     * The SRTP probation count has a default with its own bounds. setSrtpProbationCountInit does
     * not check them in Java.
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

    /**
     * The sound-device callback threshold is an int. The companion max duration further down is a
     * long.
     */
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
     * The maximum simultaneous calls is returned as a long, like its instance getter. Callers that
     * narrow it to an int do so themselves.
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
     * The in-band DTMF volume is the only float among these defaults. Its Min and Max are floats
     * too.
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

    /**
     * The retransmission delay default and bounds are longs, matching the millisecond-style long
     * parameter of the instance setter.
     */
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
     * The four ringing and dialing timeout defaults share the single DialingRingingTimeoutsMin/Max
     * pair.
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
     * One pair of bounds for all four timeouts above. Java never applies them.
     */
    public static long getDialingRingingTimeoutsMin() {
        return DatatypesJNI.SipManagerSettings_DialingRingingTimeoutsMin_get();
    }

    public static long getDialingRingingTimeoutsMax() {
        return DatatypesJNI.SipManagerSettings_DialingRingingTimeoutsMax_get();
    }

    /**
     * The four keep-alive defaults (TCP or TLS, idle or during a call) share the
     * TransportKeepAliveInterval Min/Max pair.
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

    /**
     * The echo-cancellation tail length default and bounds are longs.
     */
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
     * The max jitter buffer and jitter buffer prefetch defaults share the JitterBufferMin/Max
     * pair.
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
     * The in-band and RFC 2833 DTMF durations have separate defaults but share the
     * DtmfDurationMin/Max pair.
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

    /**
     * The in-band DTMF interval has its own default and bounds, distinct from the duration bounds.
     */
    public static long getInbandDtmfIntervalDefault() {
        return DatatypesJNI.SipManagerSettings_InbandDtmfIntervalDefault_get();
    }

    public static long getInbandDtmfIntervalMin() {
        return DatatypesJNI.SipManagerSettings_InbandDtmfIntervalMin_get();
    }

    public static long getInbandDtmfIntervalMax() {
        return DatatypesJNI.SipManagerSettings_InbandDtmfIntervalMax_get();
    }

    /**
     * The audio frame length default and bounds are longs.
     */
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
     * The capture and playback latency defaults share the single LatencyMin/Max pair.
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

    /**
     * The maximum wait duration for the sound-device callback has its own long bounds.
     */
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
     * Each boolean default here is read fresh from the native side. For example,
     * getEnableRportDefault corresponds to isEnableRport and setEnableRport further down.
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

    /**
     * The transport-enable defaults cover UDP, TCP and TLS separately. The listener-creation
     * defaults for TCP and TLS follow below.
     */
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

    /**
     * The TLS verification defaults cover the client and server sides and requiring a client
     * certificate, one native constant each.
     */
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

    /**
     * Unlike its neighbours this has no Default suffix, but it is still a static native constant
     * read like the others.
     */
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
     * A native address of 0 yields null, so callers must check for null. Otherwise the
     * StringVector is built with ownership false, meaning this wrapper is not the one responsible
     * for freeing the native vector.
     */
    public static StringVector getIncomingSipHeadersToObserveDefault() {
        long cPtr = DatatypesJNI.SipManagerSettings_IncomingSipHeadersToObserveDefault_get();
        // The false flag marks the returned wrapper as borrowing; holding or dropping it does not
        // transfer ownership to the caller.
        return (cPtr == 0) ? null : new StringVector(cPtr, false);
    }

    public static StringVector getOutgoingSipHeadersToObserveDefault() {
        long cPtr = DatatypesJNI.SipManagerSettings_OutgoingSipHeadersToObserveDefault_get();
        return (cPtr == 0) ? null : new StringVector(cPtr, false);
    }

    /**
     * The default SRTP crypto suites use the same null-or-borrowed rule as the header lists above.
     */
    public static StringVector getSrtpCryptoSuitesDefault() {
        long cPtr = DatatypesJNI.SipManagerSettings_SrtpCryptoSuitesDefault_get();
        return (cPtr == 0) ? null : new StringVector(cPtr, false);
    }

    /**
     * The valid DSCP, ptime and sample-rate values come as IntVectors rather than Min/Max pairs,
     * so the allowed values may have gaps and a check means a membership test.
     */
    public static IntVector getValidDscpValues() {
        long cPtr = DatatypesJNI.SipManagerSettings_ValidDscpValues_get();
        // Null when native code reports no list. Otherwise a borrowed wrapper around the native
        // vector.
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

    /**
     * A separate list for Opus, independent of the general valid sample rates.
     */
    public static IntVector getValidOpusSampleRateValues() {
        long cPtr = DatatypesJNI.SipManagerSettings_ValidOpusSampleRateValues_get();
        return (cPtr == 0) ? null : new IntVector(cPtr, false);
    }

    /**
     * Allocates a new native settings object and takes ownership, so delete() or the finalizer
     * will free it. Its starting values are set natively and can be compared with the static
     * ...Default getters.
     */
    public SipManagerSettings() {
        // Ownership is true, unlike the borrowed vector wrappers this class hands out.
        this(DatatypesJNI.new_SipManagerSettings(), true);
    }

    /**
     * Instance getters pass swigCPtr along with this. Passing the wrapper keeps it reachable until
     * the native call returns, so the finalizer cannot free the object while the call is running.
     */
    public int getSipPort() {
        return DatatypesJNI.SipManagerSettings_getSipPort(swigCPtr, this);
    }

    /**
     * After delete() this and every other instance method pass a pointer of 0 to native code. This
     * class performs no check of its own first.
     */
    public int getSipsPort() {
        return DatatypesJNI.SipManagerSettings_getSipsPort(swigCPtr, this);
    }

    /**
     * The media and SIP DSCP values are read as separate ints.
     */
    public int getQosDscpMedia() {
        return DatatypesJNI.SipManagerSettings_getQosDscpMedia(swigCPtr, this);
    }

    public int getQosDscpSip() {
        return DatatypesJNI.SipManagerSettings_getQosDscpSip(swigCPtr, this);
    }

    /**
     * The media port start and range are read independently. Nothing here adds them together.
     */
    public int getMediaPortStart() {
        return DatatypesJNI.SipManagerSettings_getMediaPortStart(swigCPtr, this);
    }

    public int getMediaPortRange() {
        return DatatypesJNI.SipManagerSettings_getMediaPortRange(swigCPtr, this);
    }

    /**
     * Enum getters convert the native int with swigToEnum, so a value missing from the Java enum
     * throws IllegalArgumentException instead of returning null.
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

    /**
     * The STUN type as an enum; values 0 to 2 resolve directly by index.
     */
    public StunType getStunType() {
        return StunType.swigToEnum(DatatypesJNI.SipManagerSettings_getStunType(swigCPtr, this));
    }

    /**
     * The SRTP type resolves the same way over its three constants.
     */
    public SrtpType getSrtpType() {
        return SrtpType.swigToEnum(DatatypesJNI.SipManagerSettings_getSrtpType(swigCPtr, this));
    }

    /**
     * The handover type and method getters below follow the same int-to-enum conversion.
     */
    public HandoverType getHandoverType() {
        return HandoverType.swigToEnum(DatatypesJNI.SipManagerSettings_getHandoverType(swigCPtr, this));
    }

    public HandoverMethod getHandoverMethod() {
        return HandoverMethod.swigToEnum(DatatypesJNI.SipManagerSettings_getHandoverMethod(swigCPtr, this));
    }

    /**
     * NAT detection values 0 to 3 map directly onto the four constants.
     */
    public NatDetectionType getNatDetectionType() {
        return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_getNatDetectionType(swigCPtr, this));
    }

    /**
     * Only the values 0 and 1 are known to SipEnginePluginType.
     */
    public SipEnginePluginType getSipEnginePluginType() {
        return SipEnginePluginType.swigToEnum(DatatypesJNI.SipManagerSettings_getSipEnginePluginType(swigCPtr, this));
    }

    /**
     * BusyToneStyle values 0 to 3 resolve by direct index.
     */
    public BusyToneStyle getBusyToneStyle() {
        return BusyToneStyle.swigToEnum(DatatypesJNI.SipManagerSettings_getBusyToneStyle(swigCPtr, this));
    }

    /**
     * A native value of -1 maps to the first declared constant, and 0 maps to the second, both
     * through swigToEnum's linear scan.
     */
    public ParkManagerPluginType getParkManagerPluginType() {
        return ParkManagerPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_getParkManagerPluginType(swigCPtr, this));
    }

/*
 * Getters that read enum, numeric, boolean and string settings through the native bridge.
 */
public long getMaxSimultaneousCalls() {
    // The long return type matches the static default and its Min/Max getters.
    return DatatypesJNI.SipManagerSettings_getMaxSimultaneousCalls(swigCPtr, this);
}

public int getPayloadTypeForTelephoneEvents() {
    return DatatypesJNI.SipManagerSettings_getPayloadTypeForTelephoneEvents(swigCPtr, this);
}

/**
 * Spelled Ebit here and in the setter, while the static constants use Ebi.
 */
public int getRfc2833DtmfEbitTransmissionCount() {
    return DatatypesJNI.SipManagerSettings_getRfc2833DtmfEbitTransmissionCount(swigCPtr, this);
}

/**
 * The TLS file getters return whatever String the native side holds, without any path checks in
 * Java.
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

/**
 * The SRTP probation count is read as an int.
 */
public int getSrtpProbationCountInit() {
    return DatatypesJNI.SipManagerSettings_getSrtpProbationCountInit(swigCPtr, this);
}

/**
 * The Opus complexity, bit rate and sample rate are ints read one native call each.
 */
public int getOpusComplexity() {
    return DatatypesJNI.SipManagerSettings_getOpusComplexity(swigCPtr, this);
}

public int getOpusBitRate() {
    return DatatypesJNI.SipManagerSettings_getOpusBitRate(swigCPtr, this);
}

public int getOpusSampleRate() {
    return DatatypesJNI.SipManagerSettings_getOpusSampleRate(swigCPtr, this);
}

/**
 * The Speex quality and complexity follow the same pass-through pattern.
 */
public int getSpeexQuality() {
    return DatatypesJNI.SipManagerSettings_getSpeexQuality(swigCPtr, this);
}

public int getSpeexComplexity() {
    return DatatypesJNI.SipManagerSettings_getSpeexComplexity(swigCPtr, this);
}

/**
 * The general codec quality uses the bounds given by getGeneralCodecQualityMin/Max, though those
 * are not consulted here.
 */
public int getGeneralCodecQuality() {
    return DatatypesJNI.SipManagerSettings_getGeneralCodecQuality(swigCPtr, this);
}

/**
 * Boolean getters use the is prefix and return the native flag directly. Each pairs with a void
 * setter below that reports no success value.
 */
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

/**
 * One flag for switching to TCP/TLS, separate from the transport-enable flags further down.
 */
public boolean isEnableSwitchingToTcpTls() {
    return DatatypesJNI.SipManagerSettings_isEnableSwitchingToTcpTls(swigCPtr, this);
}

public boolean isEnableQosMedia() {
    return DatatypesJNI.SipManagerSettings_isEnableQosMedia(swigCPtr, this);
}

public boolean isEnableQosSip() {
    return DatatypesJNI.SipManagerSettings_isEnableQosSip(swigCPtr, this);
}

/**
 * The listener-creation flags are separate from the transport-enable flags for the same protocols.
 */
public boolean isCreateTransportTcpListener() {
    return DatatypesJNI.SipManagerSettings_isCreateTransportTcpListener(swigCPtr, this);
}

public boolean isCreateTransportTlsListener() {
    return DatatypesJNI.SipManagerSettings_isCreateTransportTlsListener(swigCPtr, this);
}

/**
 * TLS client verification, server verification and the client-certificate requirement are three
 * independent flags.
 */
public boolean isTlsVerifyClient() {
    return DatatypesJNI.SipManagerSettings_isTlsVerifyClient(swigCPtr, this);
}

public boolean isTlsVerifyServer() {
    return DatatypesJNI.SipManagerSettings_isTlsVerifyServer(swigCPtr, this);
}

public boolean isTlsRequireClientCertificate() {
    return DatatypesJNI.SipManagerSettings_isTlsRequireClientCertificate(swigCPtr, this);
}

/**
 * Matches setOpusEnableCbr and the static getOpusEnableCbrDefault.
 */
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

/**
 * The transport flags are read here in the order TLS, TCP, UDP; each is an independent boolean.
 */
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

/**
 * The auto-record flag is independent of the recorder type and the record-during-hold behaviour
 * enums.
 */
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
 * Despite the set prefix, this takes no argument and returns a boolean from the native side. The
 * method that stores a value is setSetSoundDevicesOnStartup.
 */
public boolean setSoundDevicesOnStartup() {
    return DatatypesJNI.SipManagerSettings_setSoundDevicesOnStartup(swigCPtr, this);
}

/**
 * The automatic port assignment flag is separate from the port generation algorithm enum below.
 */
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
 * A native 2 resolves to IPV4_IPV6, whose number is assigned by the implicit increment in
 * InternetProtocol.
 */
public InternetProtocol getInternetProtocol() {
    return InternetProtocol.swigToEnum(DatatypesJNI.SipManagerSettings_getInternetProtocol(swigCPtr, this));
}

public boolean isManageActiveConferences() {
    return DatatypesJNI.SipManagerSettings_isManageActiveConferences(swigCPtr, this);
}

/**
 * Values 0 and 1 map directly onto the two algorithms.
 */
public PortGenerationAlgorithm getPortGenerationAlgorithm() {
    return PortGenerationAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_getPortGenerationAlgorithm(swigCPtr, this));
}

/**
 * The four keep-alive intervals are longs, matching the static defaults and the single Min/Max
 * pair.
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

/**
 * ConnectNullPortTiming values 0 to 2 resolve by direct index.
 */
public ConnectNullPortTiming getConnectNullPortTiming() {
    return ConnectNullPortTiming.swigToEnum(DatatypesJNI.SipManagerSettings_getConnectNullPortTiming(swigCPtr, this));
}

/**
 * The discard algorithm resolves directly for values 0 to 2.
 */
public JitterBufferDiscardAlgorithm getJitterBufferDiscardAlgorithm() {
    return JitterBufferDiscardAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_getJitterBufferDiscardAlgorithm(swigCPtr, this));
}

/**
 * The jitter buffer maximum and prefetch are independent longs. This class does not compare them.
 */
public long getMaxJitterBuffer() {
    return DatatypesJNI.SipManagerSettings_getMaxJitterBuffer(swigCPtr, this);
}

public long getJitterBufferPrefetch() {
    return DatatypesJNI.SipManagerSettings_getJitterBufferPrefetch(swigCPtr, this);
}

public long getEchoCancellationTailLength() {
    return DatatypesJNI.SipManagerSettings_getEchoCancellationTailLength(swigCPtr, this);
}

/**
 * The in-band DTMF duration and interval and the RFC 2833 duration are separate longs.
 */
public long getInbandDtmfDuration() {
    return DatatypesJNI.SipManagerSettings_getInbandDtmfDuration(swigCPtr, this);
}

public long getInbandDtmfInterval() {
    return DatatypesJNI.SipManagerSettings_getInbandDtmfInterval(swigCPtr, this);
}

public long getRfc2833DtmfDuration() {
    return DatatypesJNI.SipManagerSettings_getRfc2833DtmfDuration(swigCPtr, this);
}

/**
 * The file-path getters return native Strings without any normalisation in Java.
 */
public String getInternalFilePath() {
    return DatatypesJNI.SipManagerSettings_getInternalFilePath(swigCPtr, this);
}

public String getExternalFilePath() {
    return DatatypesJNI.SipManagerSettings_getExternalFilePath(swigCPtr, this);
}

/**
 * The ptime is returned as an int. Allowed values are listed by getValidPtimeValues.
 */
public int getPtime() {
    return DatatypesJNI.SipManagerSettings_getPtime(swigCPtr, this);
}

/**
 * The sample rate is an int. Allowed values come from getValidSampleRateValues.
 */
public int getSampleRate() {
    return DatatypesJNI.SipManagerSettings_getSampleRate(swigCPtr, this);
}

/**
 * The audio frame length and the capture and playback latencies are longs.
 */
public long getAudioFrameLength() {
    return DatatypesJNI.SipManagerSettings_getAudioFrameLength(swigCPtr, this);
}

public long getCaptureLatency() {
    return DatatypesJNI.SipManagerSettings_getCaptureLatency(swigCPtr, this);
}

public long getPlaybackLatency() {
    return DatatypesJNI.SipManagerSettings_getPlaybackLatency(swigCPtr, this);
}

/**
 * The provisional-response retransmission delay is a long, like its setter parameter named ms.
 */
public long getProvisionalResponseRetransmissionDelay() {
    return DatatypesJNI.SipManagerSettings_getProvisionalResponseRetransmissionDelay(swigCPtr, this);
}

/**
 * The ringing and dialing timeouts are four independent longs.
 */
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

/**
 * Values 0 and 1 map onto the two bye-timing constants.
 */
public BlindTransferByeTiming getBlindTransferByeTiming() {
    return BlindTransferByeTiming.swigToEnum(DatatypesJNI.SipManagerSettings_getBlindTransferByeTiming(swigCPtr, this));
}

/**
 * The address getters return raw Strings; Java does no address parsing.
 */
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
 * A float, the only float getter on the instance side.
 */
public float getInbandDtmfVolume() {
    return DatatypesJNI.SipManagerSettings_getInbandDtmfVolume(swigCPtr, this);
}

/**
 * The application name and user agent have no static defaults among the getters above.
 */
public String getApplicationName() {
    return DatatypesJNI.SipManagerSettings_getApplicationName(swigCPtr, this);
}

public String getUserAgent() {
    return DatatypesJNI.SipManagerSettings_getUserAgent(swigCPtr, this);
}

/**
 * The device names are native Strings, matched by setters of the same base name.
 */
public String getCaptureDevice() {
    return DatatypesJNI.SipManagerSettings_getCaptureDevice(swigCPtr, this);
}

public String getRingtoneDevice() {
    return DatatypesJNI.SipManagerSettings_getRingtoneDevice(swigCPtr, this);
}

public String getPlaybackDevice() {
    return DatatypesJNI.SipManagerSettings_getPlaybackDevice(swigCPtr, this);
}

/**
 * Converted through SpeakerRoute.swigToEnum.
 */
public SpeakerRoute getIdleSpeakerRoute() {
    return SpeakerRoute.swigToEnum(DatatypesJNI.SipManagerSettings_getIdleSpeakerRoute(swigCPtr, this));
}

/**
 * SipMethod values are 1 and 2, so a native 0 would throw IllegalArgumentException here.
 */
public SipMethod getSipMethodForReinviteOnHandover() {
    return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_getSipMethodForReinviteOnHandover(swigCPtr, this));
}

/**
 * Converted through SipResponseCode.swigToEnum.
 */
public SipResponseCode getAutoDeclineReason() {
    return SipResponseCode.swigToEnum(DatatypesJNI.SipManagerSettings_getAutoDeclineReason(swigCPtr, this));
}

/**
 * RecorderType accepts 0 or 1 from native code.
 */
public RecorderType getRecorderType() {
    return RecorderType.swigToEnum(DatatypesJNI.SipManagerSettings_getRecorderType(swigCPtr, this));
}

/**
 * The three hold behaviours are numbered 0 to 2 in declaration order.
 */
public RecordDuringHoldBehavior getRecordDuringHoldBehavior() {
    return RecordDuringHoldBehavior.swigToEnum(DatatypesJNI.SipManagerSettings_getRecordDuringHoldBehavior(swigCPtr, this));
}

/**
 * The RTP and RTCP switch thresholds are separate ints that share one static Min/Max pair.
 */
public int getRtpSwitchThreshold() {
    return DatatypesJNI.SipManagerSettings_getRtpSwitchThreshold(swigCPtr, this);
}

public int getRtcpSwitchThreshold() {
    return DatatypesJNI.SipManagerSettings_getRtcpSwitchThreshold(swigCPtr, this);
}

/**
 * The threshold is an int while the companion max duration below is a long.
 */
public int getWaitForSoundDeviceCallbackThreshold() {
    return DatatypesJNI.SipManagerSettings_getWaitForSoundDeviceCallbackThreshold(swigCPtr, this);
}

public long getWaitForSoundDeviceCallbackMaxDuration() {
    return DatatypesJNI.SipManagerSettings_getWaitForSoundDeviceCallbackMaxDuration(swigCPtr, this);
}

/**
 * The instance ring-tone setting has a default and an extension String, unlike the numbered static
 * defaults.
 */
public String getSoundFileRingToneDefault() {
    return DatatypesJNI.SipManagerSettings_getSoundFileRingToneDefault(swigCPtr, this);
}

public String getSoundFileRingToneExtension() {
    return DatatypesJNI.SipManagerSettings_getSoundFileRingToneExtension(swigCPtr, this);
}

/**
 * Each sound-file getter returns the native String for one effect, with no file checks in Java.
 */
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

/**
 * The recording file-name format is returned raw; any placeholders in it are interpreted
 * elsewhere.
 */
public String getCallRecordingFileNameFormat() {
    return DatatypesJNI.SipManagerSettings_getCallRecordingFileNameFormat(swigCPtr, this);
}

/**
 * ZrtpPluginType values 0 to 3 resolve by direct index.
 */
public ZrtpPluginType getZrtpPluginType() {
    return ZrtpPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_getZrtpPluginType(swigCPtr, this));
}

  /**
   * The CA list path is distinct from the CA list file returned by getTlsCaListFile.
   */
  public String getTlsCaListPath() {
    return DatatypesJNI.SipManagerSettings_getTlsCaListPath(swigCPtr, this);
  }

  /**
   * The buffer getters hold TLS material as Strings, the in-memory counterparts of the file
   * settings.
   */
  public String getTlsCertificateBuffer() {
    return DatatypesJNI.SipManagerSettings_getTlsCertificateBuffer(swigCPtr, this);
  }

  public String getTlsPrivateKeyBuffer() {
    return DatatypesJNI.SipManagerSettings_getTlsPrivateKeyBuffer(swigCPtr, this);
  }

  public String getTlsCaBuffer() {
    return DatatypesJNI.SipManagerSettings_getTlsCaBuffer(swigCPtr, this);
  }

  /**
   * The PSTN prefix and the two regex Strings are returned as stored. Java never compiles the
   * regexes.
   */
  public String getPstnPrefix() {
    return DatatypesJNI.SipManagerSettings_getPstnPrefix(swigCPtr, this);
  }

  public String getPstnRegexOutgoing() {
    return DatatypesJNI.SipManagerSettings_getPstnRegexOutgoing(swigCPtr, this);
  }

  public String getPstnRegexIncoming() {
    return DatatypesJNI.SipManagerSettings_getPstnRegexIncoming(swigCPtr, this);
  }

  /**
   * Unlike the static vector getters, this does no check for 0. The native result is always
   * wrapped, with ownership false, so this wrapper does not free the vector.
   */
  public StringVector getStunServers() {
    return new StringVector(DatatypesJNI.SipManagerSettings_getStunServers(swigCPtr, this), false);
  }

  /**
   * The incoming and outgoing observed-header lists are returned as borrowed StringVectors.
   * Compare setIncomingSipHeadersToObserve and addIncomingSipHeaderToObserve below.
   */
  public StringVector getIncomingSipHeadersToObserve() {
    return new StringVector(DatatypesJNI.SipManagerSettings_getIncomingSipHeadersToObserve(swigCPtr, this), false);
  }

  public StringVector getOutgoingSipHeadersToObserve() {
    return new StringVector(DatatypesJNI.SipManagerSettings_getOutgoingSipHeadersToObserve(swigCPtr, this), false);
  }

  /**
   * The SIPS TLS cipher list is borrowed in the same way. addSipsTlsCipher and clearSipsTlsCiphers
   * change it.
   */
  public StringVector getSipsTlsCiphers() {
    return new StringVector(DatatypesJNI.SipManagerSettings_getSipsTlsCiphers(swigCPtr, this), false);
  }

  /**
   * Codec name to priority, as a borrowed StringToIntMap. setPriorityForCodec and
   * clearCodecPriorities change the native map.
   */
  public StringToIntMap getCodecPriority() {
    return new StringToIntMap(DatatypesJNI.SipManagerSettings_getCodecPriority(swigCPtr, this), false);
  }

  /**
   * Codec name to dynamic payload type, borrowed. setDynamicPayloadType and
   * clearDynamicPayloadTypes change it.
   */
  public StringToIntMap getDynamicPayloadTypes() {
    return new StringToIntMap(DatatypesJNI.SipManagerSettings_getDynamicPayloadTypes(swigCPtr, this), false);
  }


  /**
   * Named without a get prefix. It returns a borrowed StringVector of the SRTP crypto suites,
   * which addSrtpCryptoSuite and clearSrtpCryptoSuites change.
   */
  public StringVector srtpCryptoSuites() {
    return new StringVector(DatatypesJNI.SipManagerSettings_srtpCryptoSuites(swigCPtr, this), false);
  }

  /**
   * Enum setters send swigValue(), so a null argument throws NullPointerException in Java before
   * any native call. They return nothing, so whether the native side accepted the value is not
   * reported.
   */
  public void setEchoCancellationType(EchoCancellationType type) {
    DatatypesJNI.SipManagerSettings_setEchoCancellationType(swigCPtr, this, type.swigValue());
  }

  public void setEchoCancellationAggressiveness(EchoCancellationAggressiveness aggressiveness) {
    DatatypesJNI.SipManagerSettings_setEchoCancellationAggressiveness(swigCPtr, this, aggressiveness.swigValue());
  }

  /**
   * Sends 0, 1 or 2 for the three DTMF transports.
   */
  public void setDtmfType(DtmfType type) {
    DatatypesJNI.SipManagerSettings_setDtmfType(swigCPtr, this, type.swigValue());
  }


  /**
   * Sends the StunType number, 0 to 2.
   */
  public void setStunType(StunType type) {
    DatatypesJNI.SipManagerSettings_setStunType(swigCPtr, this, type.swigValue());
  }

  /**
   * Sends 0, 1 or 2 for disabled, voluntary or mandatory SRTP.
   */
  public void setSrtpType(SrtpType type) {
    DatatypesJNI.SipManagerSettings_setSrtpType(swigCPtr, this, type.swigValue());
  }

  /**
   * Sends the handover trigger number, 0 to 3.
   */
  public void setHandoverType(HandoverType type) {
    DatatypesJNI.SipManagerSettings_setHandoverType(swigCPtr, this, type.swigValue());
  }

  /**
   * Sends 0 for built-in or 1 for custom.
   */
  public void setHandoverMethod(HandoverMethod method) {
    DatatypesJNI.SipManagerSettings_setHandoverMethod(swigCPtr, this, method.swigValue());
  }

  /**
   * Sends the NAT detection number, 0 to 3.
   */
  public void setNatDetectionType(NatDetectionType type) {
    DatatypesJNI.SipManagerSettings_setNatDetectionType(swigCPtr, this, type.swigValue());
  }

  /**
   * Sends 0 or 1.
   */
  public void setSipEnginePluginType(SipEnginePluginType type) {
    DatatypesJNI.SipManagerSettings_setSipEnginePluginType(swigCPtr, this, type.swigValue());
  }

  /**
   * Sends the busy-tone style number, 0 to 3.
   */
  public void setBusyToneStyle(BusyToneStyle style) {
    DatatypesJNI.SipManagerSettings_setBusyToneStyle(swigCPtr, this, style.swigValue());
  }

  /**
   * The first declared constant sends -1. Every other constant sends one less than its declaration
   * position.
   */
  public void setParkManagerPluginType(ParkManagerPluginType type) {
    DatatypesJNI.SipManagerSettings_setParkManagerPluginType(swigCPtr, this, type.swigValue());
  }

  /**
   * Sends the ZRTP plugin number, 0 to 3.
   */
  public void setZrtpPluginType(ZrtpPluginType type) {
    DatatypesJNI.SipManagerSettings_setZrtpPluginType(swigCPtr, this, type.swigValue());
  }

  /**
   * Sends 1 for INVITE or 2 for UPDATE, never 0.
   */
  public void setSipMethodForReinviteOnHandover(SipMethod method) {
    DatatypesJNI.SipManagerSettings_setSipMethodForReinviteOnHandover(swigCPtr, this, method.swigValue());
  }

  /**
   * Sends 0 or 1.
   */
  public void setRecorderType(RecorderType type) {
    DatatypesJNI.SipManagerSettings_setRecorderType(swigCPtr, this, type.swigValue());
  }

  /**
   * Sends the hold behaviour number, 0 to 2.
   */
  public void setRecordDuringHoldBehavior(RecordDuringHoldBehavior behavior) {
    DatatypesJNI.SipManagerSettings_setRecordDuringHoldBehavior(swigCPtr, this, behavior.swigValue());
  }

  /**
   * IPV4_IPV6 sends 2, the value it took from the implicit increment.
   */
  public void setInternetProtocol(InternetProtocol protocol) {
    DatatypesJNI.SipManagerSettings_setInternetProtocol(swigCPtr, this, protocol.swigValue());
  }

  /**
   * Sends 0 for range-based or 1 for random.
   */
  public void setPortGenerationAlgorithm(PortGenerationAlgorithm algorithm) {
    DatatypesJNI.SipManagerSettings_setPortGenerationAlgorithm(swigCPtr, this, algorithm.swigValue());
  }

  /**
   * Sends the timing number, 0 to 2.
   */
  public void setConnectNullPortTiming(ConnectNullPortTiming timing) {
    DatatypesJNI.SipManagerSettings_setConnectNullPortTiming(swigCPtr, this, timing.swigValue());
  }

  /**
   * Sends the discard algorithm number, 0 to 2.
   */
  public void setJitterBufferDiscardAlgorithm(JitterBufferDiscardAlgorithm algorithm) {
    DatatypesJNI.SipManagerSettings_setJitterBufferDiscardAlgorithm(swigCPtr, this, algorithm.swigValue());
  }

  /**
   * Sends 0 or 1.
   */
  public void setBlindTransferByeTiming(BlindTransferByeTiming timing) {
    DatatypesJNI.SipManagerSettings_setBlindTransferByeTiming(swigCPtr, this, timing.swigValue());
  }

  /**
   * Sends route.swigValue(); SpeakerRoute supplies that number.
   */
  public void setIdleSpeakerRoute(SpeakerRoute route) {
    DatatypesJNI.SipManagerSettings_setIdleSpeakerRoute(swigCPtr, this, route.swigValue());
  }

  /**
   * Sends code.swigValue() from SipResponseCode.
   */
  public void setAutoDeclineReason(SipResponseCode code) {
    DatatypesJNI.SipManagerSettings_setAutoDeclineReason(swigCPtr, this, code.swigValue());
  }



  /**
   * Numeric setters return the native call's boolean. This class does no Java-side check against
   * the static Min/Max or valid-value getters, so any validation happens in native code.
   */
  public boolean setSipPort(int sipPort) {
    return DatatypesJNI.SipManagerSettings_setSipPort(swigCPtr, this, sipPort);
  }

  public boolean setSipsPort(int sipsPort) {
    return DatatypesJNI.SipManagerSettings_setSipsPort(swigCPtr, this, sipsPort);
  }

  /**
   * The DSCP setters take an int. Valid values are listed by getValidDscpValues rather than
   * bounded.
   */
  public boolean setQosDscpMedia(int qosDscpMedia) {
    return DatatypesJNI.SipManagerSettings_setQosDscpMedia(swigCPtr, this, qosDscpMedia);
  }

  public boolean setQosDscpSip(int qosDscpSip) {
    return DatatypesJNI.SipManagerSettings_setQosDscpSip(swigCPtr, this, qosDscpSip);
  }

  /**
   * The start and range are set independently; Java keeps no combined state for them.
   */
  public boolean setMediaPortStart(int mediaPortStart) {
    return DatatypesJNI.SipManagerSettings_setMediaPortStart(swigCPtr, this, mediaPortStart);
  }

  public boolean setMediaPortRange(int portRange) {
    return DatatypesJNI.SipManagerSettings_setMediaPortRange(swigCPtr, this, portRange);
  }

  /**
   * The int ptime is compared in native code, if anywhere, against getValidPtimeValues.
   */
  public boolean setPtime(int ptime) {
    return DatatypesJNI.SipManagerSettings_setPtime(swigCPtr, this, ptime);
  }

  /**
   * The telephone-event payload type has its own static Min/Max, unused in Java.
   */
  public boolean setPayloadTypeForTelephoneEvents(int payloadTypeForTelephoneEvents) {
    return DatatypesJNI.SipManagerSettings_setPayloadTypeForTelephoneEvents(swigCPtr, this, payloadTypeForTelephoneEvents);
  }

  /**
   * Ebit spelling, as in the getter.
   */
  public boolean setRfc2833DtmfEbitTransmissionCount(int ebitTransmissionCount) {
    return DatatypesJNI.SipManagerSettings_setRfc2833DtmfEbitTransmissionCount(swigCPtr, this, ebitTransmissionCount);
  }

  /**
   * The RTP and RTCP thresholds are set separately but share static bounds.
   */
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

  /**
   * Takes a long, matching the long getter and static constants.
   */
  public boolean setMaxSimultaneousCalls(long nrOfSimultaneousCalls) {
    return DatatypesJNI.SipManagerSettings_setMaxSimultaneousCalls(swigCPtr, this, nrOfSimultaneousCalls);
  }

  /**
   * The only float setter. The static bounds are floats as well.
   */
  public boolean setInbandDtmfVolume(float volume) {
    return DatatypesJNI.SipManagerSettings_setInbandDtmfVolume(swigCPtr, this, volume);
  }

  /**
   * The general, Speex and Opus quality settings below each return the native boolean result.
   */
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

  /**
   * The Opus sample rate has both Min/Max bounds and a valid-value list. Java checks neither.
   */
  public boolean setOpusSampleRate(int sampleRate) {
    return DatatypesJNI.SipManagerSettings_setOpusSampleRate(swigCPtr, this, sampleRate);
  }

  /**
   * Valid rates come from getValidSampleRateValues.
   */
  public boolean setSampleRate(int sampleRate) {
    return DatatypesJNI.SipManagerSettings_setSampleRate(swigCPtr, this, sampleRate);
  }




  /**
   * Long millisecond setters return the native boolean. Their bounds are the static Min/Max
   * getters, which are not consulted here.
   */
  public boolean setProvisionalResponseRetransmissionDelay(long ms) {
    return DatatypesJNI.SipManagerSettings_setProvisionalResponseRetransmissionDelay(swigCPtr, this, ms);
  }

  /**
   * The four ringing and dialing timeouts share one static Min/Max pair.
   */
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

  /**
   * The four keep-alive setters share the TransportKeepAliveInterval bounds.
   */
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

  /**
   * The jitter buffer maximum and prefetch share JitterBufferMin/Max. Java does not check that
   * prefetch stays at or below the maximum.
   */
  public boolean setMaxJitterBuffer(long ms) {
    return DatatypesJNI.SipManagerSettings_setMaxJitterBuffer(swigCPtr, this, ms);
  }

  public boolean setJitterBufferPrefetch(long ms) {
    return DatatypesJNI.SipManagerSettings_setJitterBufferPrefetch(swigCPtr, this, ms);
  }

  /**
   * The parameter is named without a unit, unlike its ms-named neighbours, but is passed through
   * the same way.
   */
  public boolean setEchoCancellationTailLength(long ecTailLength) {
    return DatatypesJNI.SipManagerSettings_setEchoCancellationTailLength(swigCPtr, this, ecTailLength);
  }

  public boolean setInbandDtmfInterval(long ms) {
    return DatatypesJNI.SipManagerSettings_setInbandDtmfInterval(swigCPtr, this, ms);
  }

  public boolean setInbandDtmfDuration(long ms) {
    return DatatypesJNI.SipManagerSettings_setInbandDtmfDuration(swigCPtr, this, ms);
  }

  /**
   * The RFC 2833 and in-band durations share the DtmfDurationMin/Max bounds.
   */
  public boolean setRfc2833DtmfDuration(long duration) {
    return DatatypesJNI.SipManagerSettings_setRfc2833DtmfDuration(swigCPtr, this, duration);
  }

  public boolean setAudioFrameLength(long ms) {
    return DatatypesJNI.SipManagerSettings_setAudioFrameLength(swigCPtr, this, ms);
  }

  /**
   * The capture and playback latency share LatencyMin/Max.
   */
  public boolean setCaptureLatency(long ms) {
    return DatatypesJNI.SipManagerSettings_setCaptureLatency(swigCPtr, this, ms);
  }

  public boolean setPlaybackLatency(long ms) {
    return DatatypesJNI.SipManagerSettings_setPlaybackLatency(swigCPtr, this, ms);
  }

  public boolean setWaitForSoundDeviceCallbackMaxDuration(long ms) {
    return DatatypesJNI.SipManagerSettings_setWaitForSoundDeviceCallbackMaxDuration(swigCPtr, this, ms);
  }

  /**
   * Boolean setters return void and pass the flag straight to native code. They report no success,
   * in contrast to the numeric setters above.
   */
  public void setEnableRport(boolean enableRport) {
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

  /**
   * The transport-enable flags are independent of the listener-creation flags set below.
   */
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

  /**
   * The three TLS verification flags are set one native call each.
   */
  public void setTlsVerifyClient(boolean verifyClient) {
    DatatypesJNI.SipManagerSettings_setTlsVerifyClient(swigCPtr, this, verifyClient);
  }

  public void setTlsVerifyServer(boolean verifyServer) {
    DatatypesJNI.SipManagerSettings_setTlsVerifyServer(swigCPtr, this, verifyServer);
  }

  public void setTlsRequireClientCertificate(boolean clientCertificate) {
    DatatypesJNI.SipManagerSettings_setTlsRequireClientCertificate(swigCPtr, this, clientCertificate);
  }

  /**
   * Each SIP header toggle has its own native setter; none of them affects another here.
   */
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

  /**
   * The method that stores this flag. setSoundDevicesOnStartup, despite its name, only returns a
   * value.
   */
  public void setSetSoundDevicesOnStartup(boolean set) {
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
    DatatypesJNI.SipManagerSettings_setDoNotPlayLocalRingbacktone(swigCPtr, this, play);
  }

  public void setPerformHandoverForRingingCalls(boolean perform) {
    DatatypesJNI.SipManagerSettings_setPerformHandoverForRingingCalls(swigCPtr, this, perform);
  }

  public void setHangupUnconnectedCallsOnHandover(boolean hangupUnconnected) {
    DatatypesJNI.SipManagerSettings_setHangupUnconnectedCallsOnHandover(swigCPtr, this, hangupUnconnected);
  }

  public void setUseInactiveForHandoverReinviteDuringRemoteHold(boolean useInactive) {
    DatatypesJNI.SipManagerSettings_setUseInactiveForHandoverReinviteDuringRemoteHold(swigCPtr, this, useInactive);
  }

  public void setAcceptAnyNotify(boolean acceptAnyNotify) {
    DatatypesJNI.SipManagerSettings_setAcceptAnyNotify(swigCPtr, this, acceptAnyNotify);
  }

  public void setCnonceUseDigitsOnly(boolean cnonceUseDigitsOnly) {
    DatatypesJNI.SipManagerSettings_setCnonceUseDigitsOnly(swigCPtr, this, cnonceUseDigitsOnly);
  }

  public void setRestartSrtpSessionOnAuthError(boolean restartSrtpSessionOnAuthError) {
    DatatypesJNI.SipManagerSettings_setRestartSrtpSessionOnAuthError(swigCPtr, this, restartSrtpSessionOnAuthError);
  }

  public void setHideAnsweringMachine(boolean hide) {
    DatatypesJNI.SipManagerSettings_setHideAnsweringMachine(swigCPtr, this, hide);
  }

  public void setManageActiveConferences(boolean manage) {
    DatatypesJNI.SipManagerSettings_setManageActiveConferences(swigCPtr, this, manage);
  }

  /**
   * String setters pass the Java String as is. This class does not guard against null, so what a
   * null does is up to DatatypesJNI.
   */
  public void setPublicAddress(String publicAddress) {
    DatatypesJNI.SipManagerSettings_setPublicAddress(swigCPtr, this, publicAddress);
  }

  public void setPublicMediaAddress(String publicMediaAddress) {
    DatatypesJNI.SipManagerSettings_setPublicMediaAddress(swigCPtr, this, publicMediaAddress);
  }

  public void setBoundAddress(String boundAddress) {
    DatatypesJNI.SipManagerSettings_setBoundAddress(swigCPtr, this, boundAddress);
  }

  public void setBoundMediaAddress(String boundMediaAddress) {
    DatatypesJNI.SipManagerSettings_setBoundMediaAddress(swigCPtr, this, boundMediaAddress);
  }

  /**
   * The application name and user agent have no static defaults in this class.
   */
  public void setApplicationName(String applicationName) {
    DatatypesJNI.SipManagerSettings_setApplicationName(swigCPtr, this, applicationName);
  }

  public void setUserAgent(String userAgent) {
    DatatypesJNI.SipManagerSettings_setUserAgent(swigCPtr, this, userAgent);
  }

  /**
   * The ring-tone default and extension are two Strings stored separately.
   */
  public void setSoundFileRingToneDefault(String soundFileRingToneDefault) {
    DatatypesJNI.SipManagerSettings_setSoundFileRingToneDefault(swigCPtr, this, soundFileRingToneDefault);
  }

  public void setSoundFileRingToneExtension(String soundFileRingToneExtension) {
    DatatypesJNI.SipManagerSettings_setSoundFileRingToneExtension(swigCPtr, this, soundFileRingToneExtension);
  }

  /**
   * The sound-file setters below store one String per effect, with no file checks in Java.
   */
  public void setSoundFileRingbackTone(String soundFileRingbackTone) {
    DatatypesJNI.SipManagerSettings_setSoundFileRingbackTone(swigCPtr, this, soundFileRingbackTone);
  }

  public void setSoundFileProgressTone(String soundFileProgressTone) {
    DatatypesJNI.SipManagerSettings_setSoundFileProgressTone(swigCPtr, this, soundFileProgressTone);
  }

  public void setSoundFileBusyTone(String soundFileBusyTone) {
    DatatypesJNI.SipManagerSettings_setSoundFileBusyTone(swigCPtr, this, soundFileBusyTone);
  }

  public void setSoundFileHangupTone(String soundFileHangupTone) {
    DatatypesJNI.SipManagerSettings_setSoundFileHangupTone(swigCPtr, this, soundFileHangupTone);
  }

  public void setSoundFileLocalHoldMusic(String soundFileLocalHoldMusic) {
    DatatypesJNI.SipManagerSettings_setSoundFileLocalHoldMusic(swigCPtr, this, soundFileLocalHoldMusic);
  }

  public void setSoundFileRemoteHoldMusic(String soundFileRemoteHoldMusic) {
    DatatypesJNI.SipManagerSettings_setSoundFileRemoteHoldMusic(swigCPtr, this, soundFileRemoteHoldMusic);
  }

  public void setSoundFileStreamingHoldMusic(String soundFileStreamingHoldMusic) {
    DatatypesJNI.SipManagerSettings_setSoundFileStreamingHoldMusic(swigCPtr, this, soundFileStreamingHoldMusic);
  }

  public void setSoundFileKnocking(String soundFileKnocking) {
    DatatypesJNI.SipManagerSettings_setSoundFileKnocking(swigCPtr, this, soundFileKnocking);
  }

  public void setSoundFileZrtpSecure(String soundFileZrtpSecure) {
    DatatypesJNI.SipManagerSettings_setSoundFileZrtpSecure(swigCPtr, this, soundFileZrtpSecure);
  }

  public void setSoundFileZrtpNotSecure(String soundFileZrtpNotSecure) {
    DatatypesJNI.SipManagerSettings_setSoundFileZrtpNotSecure(swigCPtr, this, soundFileZrtpNotSecure);
  }

  public void setSoundFileAnsweringMachineAnnounce(String soundFileAnsweringMachineAnnounce) {
    DatatypesJNI.SipManagerSettings_setSoundFileAnsweringMachineAnnounce(swigCPtr, this, soundFileAnsweringMachineAnnounce);
  }

  public void setSoundFileAnsweringMachineBeep(String soundFileAnsweringMachineBeep) {
    DatatypesJNI.SipManagerSettings_setSoundFileAnsweringMachineBeep(swigCPtr, this, soundFileAnsweringMachineBeep);
  }

  public void setSoundFileAnnounceAnnounce(String soundFileAnnounceAnnounce) {
    DatatypesJNI.SipManagerSettings_setSoundFileAnnounceAnnounce(swigCPtr, this, soundFileAnnounceAnnounce);
  }

  /**
   * The recording file-name format is stored raw.
   */
  public void setCallRecordingFileNameFormat(String callRecordingFileNameFormat) {
    DatatypesJNI.SipManagerSettings_setCallRecordingFileNameFormat(swigCPtr, this, callRecordingFileNameFormat);
  }

  /**
   * The external and internal paths match the static path defaults.
   */
  public void setExternalFilePath(String externalFilePath) {
    DatatypesJNI.SipManagerSettings_setExternalFilePath(swigCPtr, this, externalFilePath);
  }

  public void setInternalFilePath(String internalFilePath) {
    DatatypesJNI.SipManagerSettings_setInternalFilePath(swigCPtr, this, internalFilePath);
  }

  public void setCaptureDevice(String captureDevice) {
    DatatypesJNI.SipManagerSettings_setCaptureDevice(swigCPtr, this, captureDevice);
  }

  public void setPlaybackDevice(String playbackDevice) {
    DatatypesJNI.SipManagerSettings_setPlaybackDevice(swigCPtr, this, playbackDevice);
  }

  public void setRingtoneDevice(String ringtoneDevice) {
    DatatypesJNI.SipManagerSettings_setRingtoneDevice(swigCPtr, this, ringtoneDevice);
  }

  /**
   * The TLS file paths are stored as given; Java does not read the files.
   */
  public void setTlsCertificateFile(String certFile) {
    DatatypesJNI.SipManagerSettings_setTlsCertificateFile(swigCPtr, this, certFile);
  }

  public void setTlsPrivateKeyFile(String pkFile) {
    DatatypesJNI.SipManagerSettings_setTlsPrivateKeyFile(swigCPtr, this, pkFile);
  }

  /**
   * The password is passed to native code as an ordinary String argument.
   */
  public void setTlsPrivateKeyPassword(String tlsPrivateKeyPassword) {
    DatatypesJNI.SipManagerSettings_setTlsPrivateKeyPassword(swigCPtr, this, tlsPrivateKeyPassword);
  }

  public void setTlsCaListFile(String tlsCaListFile) {
    DatatypesJNI.SipManagerSettings_setTlsCaListFile(swigCPtr, this, tlsCaListFile);
  }

  public void setTlsCaListPath(String tlsCaListPath) {
    DatatypesJNI.SipManagerSettings_setTlsCaListPath(swigCPtr, this, tlsCaListPath);
  }

  /**
   * The buffer setters take TLS material as Strings, the alternative to the file-path setters
   * above.
   */
  public void setTlsCertificateBuffer(String certBuffer) {
    DatatypesJNI.SipManagerSettings_setTlsCertificateBuffer(swigCPtr, this, certBuffer);
  }

  public void setTlsPrivateKeyBuffer(String pkBuffer) {
    DatatypesJNI.SipManagerSettings_setTlsPrivateKeyBuffer(swigCPtr, this, pkBuffer);
  }

  public void setTlsCaBuffer(String caBuffer) {
    DatatypesJNI.SipManagerSettings_setTlsCaBuffer(swigCPtr, this, caBuffer);
  }

  /**
   * The PSTN prefix and regex Strings are stored without being compiled or checked in Java.
   */
  public void setPstnPrefix(String plsnPrefix) {
    DatatypesJNI.SipManagerSettings_setPstnPrefix(swigCPtr, this, plsnPrefix);
  }

  public void setPstnRegexOutgoing(String plsnRegex) {
    DatatypesJNI.SipManagerSettings_setPstnRegexOutgoing(swigCPtr, this, plsnRegex);
  }

  public void setPstnRegexIncoming(String plsnRegex) {
    DatatypesJNI.SipManagerSettings_setPstnRegexIncoming(swigCPtr, this, plsnRegex);
  }

  /**
   * Passes both the vector's native address and the wrapper itself. The second argument keeps the
   * vector reachable until the call returns.
   */
  public void setIncomingSipHeadersToObserve(StringVector sipHeaders) {
    DatatypesJNI.SipManagerSettings_setIncomingSipHeadersToObserve(swigCPtr, this, StringVector.getCPtr(sipHeaders), sipHeaders);
  }

  /**
   * Passes a single header name, where the setter above hands over a whole StringVector.
   */
  public void addIncomingSipHeaderToObserve(String headerName) {
    DatatypesJNI.SipManagerSettings_addIncomingSipHeaderToObserve(swigCPtr, this, headerName);
  }

  /**
   * The outgoing counterpart of setIncomingSipHeadersToObserve, with the same two-argument
   * handoff.
   */
  public void setOutgoingSipHeadersToObserve(StringVector sipHeaders) {
    DatatypesJNI.SipManagerSettings_setOutgoingSipHeadersToObserve(swigCPtr, this, StringVector.getCPtr(sipHeaders), sipHeaders);
  }

  public void addOutgoingSipHeaderToObserve(String headerName) {
    DatatypesJNI.SipManagerSettings_addOutgoingSipHeaderToObserve(swigCPtr, this, headerName);
  }

  /**
   * Clears the native codec-priority map that getCodecPriority exposes.
   */
  public void clearCodecPriorities() {
    DatatypesJNI.SipManagerSettings_clearCodecPriorities(swigCPtr, this);
  }

  /**
   * Returns an int from native code rather than a boolean.
   */
  public int setPriorityForCodec(String codecString, int priority) {
    return DatatypesJNI.SipManagerSettings_setPriorityForCodec(swigCPtr, this, codecString, priority);
  }

  /**
   * Looks up the codec name in native code. Compare the result with getCodecDisabledPriority
   * instead of assuming a number.
   */
  public int getPriorityForCodec(String codecString) {
    return DatatypesJNI.SipManagerSettings_getPriorityForCodec(swigCPtr, this, codecString);
  }

  /**
   * Clears the native map that getDynamicPayloadTypes returns.
   */
  public void clearDynamicPayloadTypes() {
    DatatypesJNI.SipManagerSettings_clearDynamicPayloadTypes(swigCPtr, this);
  }

  /**
   * Takes a codec name and an int parameter named sampleRate, and returns the native boolean.
   */
  public boolean setDynamicPayloadType(String codecName, int sampleRate) {
    return DatatypesJNI.SipManagerSettings_setDynamicPayloadType(swigCPtr, this, codecName, sampleRate);
  }

  /**
   * Returns the int that native code holds for the codec name.
   */
  public int getDynamicPayloadType(String codecName) {
    return DatatypesJNI.SipManagerSettings_getDynamicPayloadType(swigCPtr, this, codecName);
  }

  /**
   * Adds one STUN server. clearStunServers empties the list, and isHasAtLeastOneStunServer reports
   * whether the list has any entry.
   */
  public void addStunServer(String stunServer) {
    DatatypesJNI.SipManagerSettings_addStunServer(swigCPtr, this, stunServer);
  }

  public void clearStunServers() {
    DatatypesJNI.SipManagerSettings_clearStunServers(swigCPtr, this);
  }

  /**
   * The SRTP crypto-suite list is grown one entry at a time and read back through
   * srtpCryptoSuites.
   */
  public void addSrtpCryptoSuite(String srtpCryptoSuite) {
    DatatypesJNI.SipManagerSettings_addSrtpCryptoSuite(swigCPtr, this, srtpCryptoSuite);
  }

  public void clearSrtpCryptoSuites() {
    DatatypesJNI.SipManagerSettings_clearSrtpCryptoSuites(swigCPtr, this);
  }

  /**
   * The SIPS TLS cipher list is read back through getSipsTlsCiphers.
   */
  public void addSipsTlsCipher(String tlsCipher) {
    DatatypesJNI.SipManagerSettings_addSipsTlsCipher(swigCPtr, this, tlsCipher);
  }

  public void clearSipsTlsCiphers() {
    DatatypesJNI.SipManagerSettings_clearSipsTlsCiphers(swigCPtr, this);
  }

  /**
   * Returns nothing, so the caller gets no result from this call itself.
   */
  public void validateSettings() {
    DatatypesJNI.SipManagerSettings_validateSettings(swigCPtr, this);
  }

  /**
   * Named with both is and Has; it returns the native boolean for the STUN server list.
   */
  public boolean isHasAtLeastOneStunServer() {
    return DatatypesJNI.SipManagerSettings_isHasAtLeastOneStunServer(swigCPtr, this);
  }

  /**
   * Overrides the base class so the native class name of this object is reported.
   */
  @Override
  public String getClassName() {
    return DatatypesJNI.SipManagerSettings_getClassName(swigCPtr, this);
  }

  /**
   * Overrides the base form that takes a recursion depth, passed as a long to a native overload.
   */
  @Override
  public String toString(long recursionDepth) {
    return DatatypesJNI.SipManagerSettings_toString__SWIG_0(swigCPtr, this, recursionDepth);
  }

  /**
   * Uses a different native overload from toString(long). It does not call the Java method above.
   */
  @Override
  public String toString() {
    return DatatypesJNI.SipManagerSettings_toString__SWIG_1(swigCPtr, this);
  }

  /**
   * The minimal flag selects the native output form. The no-argument version below calls its own
   * native overload rather than this method.
   */
  public String toJson(boolean minimal) {
    return DatatypesJNI.SipManagerSettings_toJson__SWIG_0(swigCPtr, this, minimal);
  }

  /**
   * A separate native entry point, not a Java call to toJson(boolean).
   */
  public String toJson() {
    return DatatypesJNI.SipManagerSettings_toJson__SWIG_1(swigCPtr, this);
  }

  /**
   * Static helpers convert each settings enum to and from strings and ints on the native side. The
   * ToString and ToInt forms send swigValue(), so a null argument throws NullPointerException
   * before the native call.
   */
  public static String echoCancellationTypeToString(EchoCancellationType type) {
    return DatatypesJNI.SipManagerSettings_echoCancellationTypeToString(type.swigValue());
  }

  public static int echoCancellationTypeToInt(EchoCancellationType type) {
    return DatatypesJNI.SipManagerSettings_echoCancellationTypeToInt(type.swigValue());
  }

  /**
   * The success flag is passed as the native address behind a SWIGTYPE_p_bool. The returned int is
   * then mapped by swigToEnum, which throws IllegalArgumentException when the int matches no
   * constant, whatever the flag says.
   */
  public static EchoCancellationType echoCancellationTypeFromInt(int value, SWIGTYPE_p_bool success) {
    return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  /**
   * Same conversion without a flag. An unknown int still ends in IllegalArgumentException from
   * swigToEnum.
   */
  public static EchoCancellationType echoCancellationTypeFromInt(int value) {
    return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationTypeFromInt__SWIG_1(value));
  }

  /**
   * Parses the String natively and then maps the int result through swigToEnum.
   */
  public static EchoCancellationType echoCancellationTypeFromString(String value, SWIGTYPE_p_bool success) {
    return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static EchoCancellationType echoCancellationTypeFromString(String value) {
    return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationTypeFromString__SWIG_1(value));
  }

  /**
   * Aggressiveness helpers follow the same four-way pattern: to string, to int, from int and from
   * string.
   */
  public static String echoCancellationAggressivenessToString(EchoCancellationAggressiveness value) {
    return DatatypesJNI.SipManagerSettings_echoCancellationAggressivenessToString(value.swigValue());
  }

  public static int echoCancellationAggressivenessToInt(EchoCancellationAggressiveness value) {
    return DatatypesJNI.SipManagerSettings_echoCancellationAggressivenessToInt(value.swigValue());
  }

  public static EchoCancellationAggressiveness echoCancellationAggressivenessFromInt(int value, SWIGTYPE_p_bool success) {
    return EchoCancellationAggressiveness.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationAggressivenessFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static EchoCancellationAggressiveness echoCancellationAggressivenessFromInt(int value) {
    return EchoCancellationAggressiveness.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationAggressivenessFromInt__SWIG_1(value));
  }

  public static EchoCancellationAggressiveness echoCancellationAggressivenessFromString(String value, SWIGTYPE_p_bool success) {
    return EchoCancellationAggressiveness.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationAggressivenessFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static EchoCancellationAggressiveness echoCancellationAggressivenessFromString(String value) {
    return EchoCancellationAggressiveness.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationAggressivenessFromString__SWIG_1(value));
  }

  /**
   * The DTMF helpers: ToInt returns the native int for the constant sent in.
   */
  public static String dtmfTypeToString(DtmfType type) {
    return DatatypesJNI.SipManagerSettings_dtmfTypeToString(type.swigValue());
  }

  public static int dtmfTypeToInt(DtmfType type) {
    return DatatypesJNI.SipManagerSettings_dtmfTypeToInt(type.swigValue());
  }

  /**
   * For DtmfType, a native result outside 0 to 2 throws IllegalArgumentException here.
   */
  public static DtmfType dtmfTypeFromInt(int value, SWIGTYPE_p_bool success) {
    return DtmfType.swigToEnum(DatatypesJNI.SipManagerSettings_dtmfTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static DtmfType dtmfTypeFromInt(int value) {
    return DtmfType.swigToEnum(DatatypesJNI.SipManagerSettings_dtmfTypeFromInt__SWIG_1(value));
  }

  public static DtmfType dtmfTypeFromString(String value, SWIGTYPE_p_bool success) {
    return DtmfType.swigToEnum(DatatypesJNI.SipManagerSettings_dtmfTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static DtmfType dtmfTypeFromString(String value) {
    return DtmfType.swigToEnum(DatatypesJNI.SipManagerSettings_dtmfTypeFromString__SWIG_1(value));
  }

  /**
   * The STUN helpers map over values 0 to 2.
   */
  public static String stunTypeToString(StunType type) {
    return DatatypesJNI.SipManagerSettings_stunTypeToString(type.swigValue());
  }

  public static int stunTypeToInt(StunType type) {
    return DatatypesJNI.SipManagerSettings_stunTypeToInt(type.swigValue());
  }

  public static StunType stunTypeFromInt(int value, SWIGTYPE_p_bool success) {
    return StunType.swigToEnum(DatatypesJNI.SipManagerSettings_stunTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static StunType stunTypeFromInt(int value) {
    return StunType.swigToEnum(DatatypesJNI.SipManagerSettings_stunTypeFromInt__SWIG_1(value));
  }

  public static StunType stunTypeFromString(String value, SWIGTYPE_p_bool success) {
    return StunType.swigToEnum(DatatypesJNI.SipManagerSettings_stunTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static StunType stunTypeFromString(String value) {
    return StunType.swigToEnum(DatatypesJNI.SipManagerSettings_stunTypeFromString__SWIG_1(value));
  }

  /**
   * The SRTP helpers map over values 0 to 2.
   */
  public static String srtpTypeToString(SrtpType type) {
    return DatatypesJNI.SipManagerSettings_srtpTypeToString(type.swigValue());
  }

  public static int srtpTypeToInt(SrtpType type) {
    return DatatypesJNI.SipManagerSettings_srtpTypeToInt(type.swigValue());
  }

  public static SrtpType srtpTypeFromInt(int value, SWIGTYPE_p_bool success) {
    return SrtpType.swigToEnum(DatatypesJNI.SipManagerSettings_srtpTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static SrtpType srtpTypeFromInt(int value) {
    return SrtpType.swigToEnum(DatatypesJNI.SipManagerSettings_srtpTypeFromInt__SWIG_1(value));
  }

  public static SrtpType srtpTypeFromString(String value, SWIGTYPE_p_bool success) {
    return SrtpType.swigToEnum(DatatypesJNI.SipManagerSettings_srtpTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static SrtpType srtpTypeFromString(String value) {
    return SrtpType.swigToEnum(DatatypesJNI.SipManagerSettings_srtpTypeFromString__SWIG_1(value));
  }

  /**
   * The handover type helpers map over 0 to 3.
   */
  public static String handoverTypeToString(HandoverType type) {
    return DatatypesJNI.SipManagerSettings_handoverTypeToString(type.swigValue());
  }

  public static int handoverTypeToInt(HandoverType type) {
    return DatatypesJNI.SipManagerSettings_handoverTypeToInt(type.swigValue());
  }

  public static HandoverType handoverTypeFromInt(int value, SWIGTYPE_p_bool success) {
    return HandoverType.swigToEnum(DatatypesJNI.SipManagerSettings_handoverTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static HandoverType handoverTypeFromInt(int value) {
    return HandoverType.swigToEnum(DatatypesJNI.SipManagerSettings_handoverTypeFromInt__SWIG_1(value));
  }

  public static HandoverType handoverTypeFromString(String value, SWIGTYPE_p_bool success) {
    return HandoverType.swigToEnum(DatatypesJNI.SipManagerSettings_handoverTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static HandoverType handoverTypeFromString(String value) {
    return HandoverType.swigToEnum(DatatypesJNI.SipManagerSettings_handoverTypeFromString__SWIG_1(value));
  }

  /**
   * The handover method helpers map over 0 and 1.
   */
  public static String handoverMethodToString(HandoverMethod method) {
    return DatatypesJNI.SipManagerSettings_handoverMethodToString(method.swigValue());
  }

  public static int handoverMethodToInt(HandoverMethod method) {
    return DatatypesJNI.SipManagerSettings_handoverMethodToInt(method.swigValue());
  }

  public static HandoverMethod handoverMethodFromInt(int value, SWIGTYPE_p_bool success) {
    return HandoverMethod.swigToEnum(DatatypesJNI.SipManagerSettings_handoverMethodFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static HandoverMethod handoverMethodFromInt(int value) {
    return HandoverMethod.swigToEnum(DatatypesJNI.SipManagerSettings_handoverMethodFromInt__SWIG_1(value));
  }

  public static HandoverMethod handoverMethodFromString(String value, SWIGTYPE_p_bool success) {
    return HandoverMethod.swigToEnum(DatatypesJNI.SipManagerSettings_handoverMethodFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static HandoverMethod handoverMethodFromString(String value) {
    return HandoverMethod.swigToEnum(DatatypesJNI.SipManagerSettings_handoverMethodFromString__SWIG_1(value));
  }

  /**
   * The NAT detection helpers map over 0 to 3.
   */
  public static String natDetectionTypeToString(NatDetectionType type) {
    return DatatypesJNI.SipManagerSettings_natDetectionTypeToString(type.swigValue());
  }

  public static int natDetectionTypeToInt(NatDetectionType type) {
    return DatatypesJNI.SipManagerSettings_natDetectionTypeToInt(type.swigValue());
  }

  public static NatDetectionType natDetectionTypeFromInt(int value, SWIGTYPE_p_bool success) {
    return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_natDetectionTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static NatDetectionType natDetectionTypeFromInt(int value) {
    return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_natDetectionTypeFromInt__SWIG_1(value));
  }

  /**
   * Here the flag is named isValid rather than success. It is passed the same way.
   */
  public static NatDetectionType natDetectionTypeFromString(String value, SWIGTYPE_p_bool isValid) {
    return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_natDetectionTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static NatDetectionType natDetectionTypeFromString(String value) {
    return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_natDetectionTypeFromString__SWIG_1(value));
  }

  /**
   * SipEnginePluginType has ToString, ToInt and FromInt helpers but no FromString.
   */
  public static String sipEnginePluginTypeToString(SipEnginePluginType sipEnginePluginType) {
    return DatatypesJNI.SipManagerSettings_sipEnginePluginTypeToString(sipEnginePluginType.swigValue());
  }

  public static int sipEnginePluginTypeToInt(SipEnginePluginType sipEnginePluginType) {
    return DatatypesJNI.SipManagerSettings_sipEnginePluginTypeToInt(sipEnginePluginType.swigValue());
  }

  /**
   * A native result other than 0 or 1 throws IllegalArgumentException.
   */
  public static SipEnginePluginType sipEnginePluginTypeFromInt(int sipEnginePluginType, SWIGTYPE_p_bool isValid) {
    return SipEnginePluginType.swigToEnum(DatatypesJNI.SipManagerSettings_sipEnginePluginTypeFromInt__SWIG_0(sipEnginePluginType, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static SipEnginePluginType sipEnginePluginTypeFromInt(int sipEnginePluginType) {
    return SipEnginePluginType.swigToEnum(DatatypesJNI.SipManagerSettings_sipEnginePluginTypeFromInt__SWIG_1(sipEnginePluginType));
  }

  /**
   * The busy-tone style helpers map over 0 to 3.
   */
  public static String busyToneStyleToString(BusyToneStyle busyToneStyle) {
    return DatatypesJNI.SipManagerSettings_busyToneStyleToString(busyToneStyle.swigValue());
  }

  public static int busyToneStyleToInt(BusyToneStyle busyToneStyle) {
    return DatatypesJNI.SipManagerSettings_busyToneStyleToInt(busyToneStyle.swigValue());
  }

  public static BusyToneStyle busyToneStyleFromInt(int busyToneStyle, SWIGTYPE_p_bool isValid) {
    return BusyToneStyle.swigToEnum(DatatypesJNI.SipManagerSettings_busyToneStyleFromInt__SWIG_0(busyToneStyle, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static BusyToneStyle busyToneStyleFromInt(int busyToneStyle) {
    return BusyToneStyle.swigToEnum(DatatypesJNI.SipManagerSettings_busyToneStyleFromInt__SWIG_1(busyToneStyle));
  }

  public static BusyToneStyle busyToneStyleFromString(String value, SWIGTYPE_p_bool isValid) {
    return BusyToneStyle.swigToEnum(DatatypesJNI.SipManagerSettings_busyToneStyleFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static BusyToneStyle busyToneStyleFromString(String value) {
    return BusyToneStyle.swigToEnum(DatatypesJNI.SipManagerSettings_busyToneStyleFromString__SWIG_1(value));
  }

  /**
   * For ParkManagerPluginType, FromInt results in the range -1 to 9 resolve through the linear
   * scan in swigToEnum.
   */
  public static String parkManagerPluginTypeToString(ParkManagerPluginType parkManagerPluginType) {
    return DatatypesJNI.SipManagerSettings_parkManagerPluginTypeToString(parkManagerPluginType.swigValue());
  }

  public static int parkManagerPluginTypeToInt(ParkManagerPluginType parkManagerPluginType) {
    return DatatypesJNI.SipManagerSettings_parkManagerPluginTypeToInt(parkManagerPluginType.swigValue());
  }

  public static ParkManagerPluginType parkManagerPluginTypeFromInt(int parkManagerPlugin, SWIGTYPE_p_bool isValid) {
    return ParkManagerPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_parkManagerPluginTypeFromInt__SWIG_0(parkManagerPlugin, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static ParkManagerPluginType parkManagerPluginTypeFromInt(int parkManagerPlugin) {
    return ParkManagerPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_parkManagerPluginTypeFromInt__SWIG_1(parkManagerPlugin));
  }

  public static ParkManagerPluginType parkManagerPluginTypeFromString(String value, SWIGTYPE_p_bool isValid) {
    return ParkManagerPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_parkManagerPluginTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static ParkManagerPluginType parkManagerPluginTypeFromString(String value) {
    return ParkManagerPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_parkManagerPluginTypeFromString__SWIG_1(value));
  }

  /**
   * The ZRTP plugin helpers map over 0 to 3.
   */
  public static String zrtpPluginTypeToString(ZrtpPluginType zrtpPluginType) {
    return DatatypesJNI.SipManagerSettings_zrtpPluginTypeToString(zrtpPluginType.swigValue());
  }

  public static int zrtpPluginTypeToInt(ZrtpPluginType zrtpPluginType) {
    return DatatypesJNI.SipManagerSettings_zrtpPluginTypeToInt(zrtpPluginType.swigValue());
  }

  public static ZrtpPluginType zrtpPluginTypeFromInt(int zrtpPlugin, SWIGTYPE_p_bool isValid) {
    return ZrtpPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_zrtpPluginTypeFromInt__SWIG_0(zrtpPlugin, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static ZrtpPluginType zrtpPluginTypeFromInt(int zrtpPlugin) {
    return ZrtpPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_zrtpPluginTypeFromInt__SWIG_1(zrtpPlugin));
  }

  public static ZrtpPluginType zrtpPluginTypeFromString(String value, SWIGTYPE_p_bool isValid) {
    return ZrtpPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_zrtpPluginTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static ZrtpPluginType zrtpPluginTypeFromString(String value) {
    return ZrtpPluginType.swigToEnum(DatatypesJNI.SipManagerSettings_zrtpPluginTypeFromString__SWIG_1(value));
  }

  /**
   * The SipMethod helpers: ints 1 and 2 are the only ones that resolve.
   */
  public static String sipMethodToString(SipMethod sipMethod) {
    return DatatypesJNI.SipManagerSettings_sipMethodToString(sipMethod.swigValue());
  }

  public static int sipMethodToInt(SipMethod sipMethod) {
    return DatatypesJNI.SipManagerSettings_sipMethodToInt(sipMethod.swigValue());
  }

  public static SipMethod sipMethodFromInt(int sipMethod, SWIGTYPE_p_bool isValid) {
    return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_sipMethodFromInt__SWIG_0(sipMethod, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  /**
   * Passing 0 here reaches swigToEnum with a value no constant carries, unless native code returns
   * a different int.
   */
  public static SipMethod sipMethodFromInt(int sipMethod) {
    return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_sipMethodFromInt__SWIG_1(sipMethod));
  }

  public static SipMethod sipMethodFromString(String value, SWIGTYPE_p_bool isValid) {
    return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_sipMethodFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static SipMethod sipMethodFromString(String value) {
    return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_sipMethodFromString__SWIG_1(value));
  }

  /**
   * The recorder type helpers map over 0 and 1.
   */
  public static String recorderTypeToString(RecorderType recorderType) {
    return DatatypesJNI.SipManagerSettings_recorderTypeToString(recorderType.swigValue());
  }

  public static int recorderTypeToInt(RecorderType recorderType) {
    return DatatypesJNI.SipManagerSettings_recorderTypeToInt(recorderType.swigValue());
  }

  public static RecorderType recorderTypeFromInt(int recorderType, SWIGTYPE_p_bool isValid) {
    return RecorderType.swigToEnum(DatatypesJNI.SipManagerSettings_recorderTypeFromInt__SWIG_0(recorderType, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static RecorderType recorderTypeFromInt(int recorderType) {
    return RecorderType.swigToEnum(DatatypesJNI.SipManagerSettings_recorderTypeFromInt__SWIG_1(recorderType));
  }

  public static RecorderType recorderTypeFromString(String value, SWIGTYPE_p_bool isValid) {
    return RecorderType.swigToEnum(DatatypesJNI.SipManagerSettings_recorderTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static RecorderType recorderTypeFromString(String value) {
    return RecorderType.swigToEnum(DatatypesJNI.SipManagerSettings_recorderTypeFromString__SWIG_1(value));
  }

  /**
   * The hold-behaviour helpers map over 0 to 2.
   */
  public static String recordDuringHoldBehaviorToString(RecordDuringHoldBehavior recordDuringHoldBehavior) {
    return DatatypesJNI.SipManagerSettings_recordDuringHoldBehaviorToString(recordDuringHoldBehavior.swigValue());
  }

  public static int recordDuringHoldBehaviorToInt(RecordDuringHoldBehavior recordDuringHoldBehavior) {
    return DatatypesJNI.SipManagerSettings_recordDuringHoldBehaviorToInt(recordDuringHoldBehavior.swigValue());
  }

  public static RecordDuringHoldBehavior recordDuringHoldBehaviorFromInt(int recordDuringHoldBehavior, SWIGTYPE_p_bool isValid) {
    return RecordDuringHoldBehavior.swigToEnum(DatatypesJNI.SipManagerSettings_recordDuringHoldBehaviorFromInt__SWIG_0(recordDuringHoldBehavior, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static RecordDuringHoldBehavior recordDuringHoldBehaviorFromInt(int recordDuringHoldBehavior) {
    return RecordDuringHoldBehavior.swigToEnum(DatatypesJNI.SipManagerSettings_recordDuringHoldBehaviorFromInt__SWIG_1(recordDuringHoldBehavior));
  }

  public static RecordDuringHoldBehavior recordDuringHoldBehaviorFromString(String value, SWIGTYPE_p_bool isValid) {
    return RecordDuringHoldBehavior.swigToEnum(DatatypesJNI.SipManagerSettings_recordDuringHoldBehaviorFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static RecordDuringHoldBehavior recordDuringHoldBehaviorFromString(String value) {
    return RecordDuringHoldBehavior.swigToEnum(DatatypesJNI.SipManagerSettings_recordDuringHoldBehaviorFromString__SWIG_1(value));
  }

  /**
   * The internet protocol helpers map over 0 to 2, with 2 being IPV4_IPV6.
   */
  public static String internetProtocolToString(InternetProtocol internetProtocol) {
    return DatatypesJNI.SipManagerSettings_internetProtocolToString(internetProtocol.swigValue());
  }

  public static int internetProtocolToInt(InternetProtocol internetProtocol) {
    return DatatypesJNI.SipManagerSettings_internetProtocolToInt(internetProtocol.swigValue());
  }

  public static InternetProtocol internetProtocolFromInt(int internetProtocol, SWIGTYPE_p_bool isValid) {
    return InternetProtocol.swigToEnum(DatatypesJNI.SipManagerSettings_internetProtocolFromInt__SWIG_0(internetProtocol, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static InternetProtocol internetProtocolFromInt(int internetProtocol) {
    return InternetProtocol.swigToEnum(DatatypesJNI.SipManagerSettings_internetProtocolFromInt__SWIG_1(internetProtocol));
  }

  public static InternetProtocol internetProtocolFromString(String value, SWIGTYPE_p_bool isValid) {
    return InternetProtocol.swigToEnum(DatatypesJNI.SipManagerSettings_internetProtocolFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static InternetProtocol internetProtocolFromString(String value) {
    return InternetProtocol.swigToEnum(DatatypesJNI.SipManagerSettings_internetProtocolFromString__SWIG_1(value));
  }

  /**
   * The port generation helpers map over 0 and 1.
   */
  public static String portGenerationAlgorithmToString(PortGenerationAlgorithm portGenerationAlgorithm) {
    return DatatypesJNI.SipManagerSettings_portGenerationAlgorithmToString(portGenerationAlgorithm.swigValue());
  }

  public static int portGenerationAlgorithmToInt(PortGenerationAlgorithm portGenerationAlgorithm) {
    return DatatypesJNI.SipManagerSettings_portGenerationAlgorithmToInt(portGenerationAlgorithm.swigValue());
  }

  public static PortGenerationAlgorithm portGenerationAlgorithmFromInt(int portGenerationAlgorithm, SWIGTYPE_p_bool isValid) {
    return PortGenerationAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_portGenerationAlgorithmFromInt__SWIG_0(portGenerationAlgorithm, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static PortGenerationAlgorithm portGenerationAlgorithmFromInt(int portGenerationAlgorithm) {
    return PortGenerationAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_portGenerationAlgorithmFromInt__SWIG_1(portGenerationAlgorithm));
  }

  public static PortGenerationAlgorithm portGenerationAlgorithmFromString(String value, SWIGTYPE_p_bool isValid) {
    return PortGenerationAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_portGenerationAlgorithmFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static PortGenerationAlgorithm portGenerationAlgorithmFromString(String value) {
    return PortGenerationAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_portGenerationAlgorithmFromString__SWIG_1(value));
  }

  /**
   * The null-port timing helpers map over 0 to 2.
   */
  public static String connectNullPortTimingToString(ConnectNullPortTiming connectNullPortTiming) {
    return DatatypesJNI.SipManagerSettings_connectNullPortTimingToString(connectNullPortTiming.swigValue());
  }

  public static int connectNullPortTimingToInt(ConnectNullPortTiming connectNullPortTiming) {
    return DatatypesJNI.SipManagerSettings_connectNullPortTimingToInt(connectNullPortTiming.swigValue());
  }

  public static ConnectNullPortTiming connectNullPortTimingFromInt(int connectNullPortTiming, SWIGTYPE_p_bool isValid) {
    return ConnectNullPortTiming.swigToEnum(DatatypesJNI.SipManagerSettings_connectNullPortTimingFromInt__SWIG_0(connectNullPortTiming, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static ConnectNullPortTiming connectNullPortTimingFromInt(int connectNullPortTiming) {
    return ConnectNullPortTiming.swigToEnum(DatatypesJNI.SipManagerSettings_connectNullPortTimingFromInt__SWIG_1(connectNullPortTiming));
  }

  public static ConnectNullPortTiming connectNullPortTimingFromString(String value, SWIGTYPE_p_bool isValid) {
    return ConnectNullPortTiming.swigToEnum(DatatypesJNI.SipManagerSettings_connectNullPortTimingFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static ConnectNullPortTiming connectNullPortTimingFromString(String value) {
    return ConnectNullPortTiming.swigToEnum(DatatypesJNI.SipManagerSettings_connectNullPortTimingFromString__SWIG_1(value));
  }

  /**
   * The discard algorithm helpers map over 0 to 2.
   */
  public static String jitterBufferDiscardAlgorithmToString(JitterBufferDiscardAlgorithm algorithm) {
    return DatatypesJNI.SipManagerSettings_jitterBufferDiscardAlgorithmToString(algorithm.swigValue());
  }

  public static int jitterBufferDiscardAlgorithmToInt(JitterBufferDiscardAlgorithm algorithm) {
    return DatatypesJNI.SipManagerSettings_jitterBufferDiscardAlgorithmToInt(algorithm.swigValue());
  }

  public static JitterBufferDiscardAlgorithm jitterBufferDiscardAlgorithmFromInt(int algorithm, SWIGTYPE_p_bool isValid) {
    return JitterBufferDiscardAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_jitterBufferDiscardAlgorithmFromInt__SWIG_0(algorithm, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static JitterBufferDiscardAlgorithm jitterBufferDiscardAlgorithmFromInt(int algorithm) {
    return JitterBufferDiscardAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_jitterBufferDiscardAlgorithmFromInt__SWIG_1(algorithm));
  }

  public static JitterBufferDiscardAlgorithm jitterBufferDiscardAlgorithmFromString(String value, SWIGTYPE_p_bool isValid) {
    return JitterBufferDiscardAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_jitterBufferDiscardAlgorithmFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static JitterBufferDiscardAlgorithm jitterBufferDiscardAlgorithmFromString(String value) {
    return JitterBufferDiscardAlgorithm.swigToEnum(DatatypesJNI.SipManagerSettings_jitterBufferDiscardAlgorithmFromString__SWIG_1(value));
  }

  /**
   * The bye-timing helpers map over 0 and 1.
   */
  public static String blindTransferByeTimingToString(BlindTransferByeTiming blindTransferByeTiming) {
    return DatatypesJNI.SipManagerSettings_blindTransferByeTimingToString(blindTransferByeTiming.swigValue());
  }

  public static int blindTransferByeTimingToInt(BlindTransferByeTiming blindTransferByeTiming) {
    return DatatypesJNI.SipManagerSettings_blindTransferByeTimingToInt(blindTransferByeTiming.swigValue());
  }

  public static BlindTransferByeTiming blindTransferByeTimingFromInt(int blindTransferByeTiming, SWIGTYPE_p_bool isValid) {
    return BlindTransferByeTiming.swigToEnum(DatatypesJNI.SipManagerSettings_blindTransferByeTimingFromInt__SWIG_0(blindTransferByeTiming, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static BlindTransferByeTiming blindTransferByeTimingFromInt(int blindTransferByeTiming) {
    return BlindTransferByeTiming.swigToEnum(DatatypesJNI.SipManagerSettings_blindTransferByeTimingFromInt__SWIG_1(blindTransferByeTiming));
  }

  public static BlindTransferByeTiming blindTransferByeTimingFromString(String value, SWIGTYPE_p_bool isValid) {
    return BlindTransferByeTiming.swigToEnum(DatatypesJNI.SipManagerSettings_blindTransferByeTimingFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static BlindTransferByeTiming blindTransferByeTimingFromString(String value) {
    return BlindTransferByeTiming.swigToEnum(DatatypesJNI.SipManagerSettings_blindTransferByeTimingFromString__SWIG_1(value));
  }

  /**
   * The SipResponseCode helpers have FromInt but no FromString in this class.
   */
  public static String sipResponseCodeToString(SipResponseCode sipCode) {
    return DatatypesJNI.SipManagerSettings_sipResponseCodeToString(sipCode.swigValue());
  }

  public static int sipResponseCodeToInt(SipResponseCode sipCode) {
    return DatatypesJNI.SipManagerSettings_sipResponseCodeToInt(sipCode.swigValue());
  }

  public static SipResponseCode sipResponseCodeFromInt(int sipCode, SWIGTYPE_p_bool isValid) {
    return SipResponseCode.swigToEnum(DatatypesJNI.SipManagerSettings_sipResponseCodeFromInt__SWIG_0(sipCode, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static SipResponseCode sipResponseCodeFromInt(int sipCode) {
    return SipResponseCode.swigToEnum(DatatypesJNI.SipManagerSettings_sipResponseCodeFromInt__SWIG_1(sipCode));
  }

  /**
   * Maps a native int to Logger.LogLevel through that enum's own swigToEnum.
   */
  public static Logger.LogLevel logTypeFromInt(int logType, SWIGTYPE_p_bool isValid) {
    return Logger.LogLevel.swigToEnum(DatatypesJNI.SipManagerSettings_logTypeFromInt__SWIG_0(logType, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static Logger.LogLevel logTypeFromInt(int logType) {
    return Logger.LogLevel.swigToEnum(DatatypesJNI.SipManagerSettings_logTypeFromInt__SWIG_1(logType));
  }

  /**
   * Parses JSON in native code and wraps the result with ownership true, so delete() or the
   * finalizer frees it. If native code returns 0, the wrapper holds 0 and delete() skips the free.
   */
  public static SipManagerSettings parseSipManagerSettingsFromJson(String json) {
    return new SipManagerSettings(DatatypesJNI.SipManagerSettings_parseSipManagerSettingsFromJson(json), true);
  }

  /**
   * Values 0 and 1 match the declaration positions, so swigToEnum resolves both by direct index.
   */
  public enum BlindTransferByeTiming {
    AFTER_SIPFRAG_100_TRYING(0),
    AFTER_SIPFRAG_200_OK(1);

    /**
     * Final, so no constant body can change the number sent to native code.
     */
    public final int swigValue() {
      return swigValue;
    }

    /**
     * Fast path: if the value is a valid index and the constant at that index carries the same
     * value, it is returned without a scan. Otherwise a linear scan searches by value. For
     * example, 1 checks index 1, finds AFTER_SIPFRAG_200_OK with value 1 and returns it. 5 fails
     * the bounds test, scans both constants and throws.
     */
    public static BlindTransferByeTiming swigToEnum(int swigValue) {
      BlindTransferByeTiming[] swigValues = BlindTransferByeTiming.class.getEnumConstants();
      // The bounds are tested before the array is read, so a negative value or one that is too
      // large never causes an ArrayIndexOutOfBoundsException.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (BlindTransferByeTiming swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      // Reached only when no constant carries the value. The message names the enum class and the
      // value.
      throw new IllegalArgumentException("No enum " + BlindTransferByeTiming.class + " with value " + swigValue);
    }

    /**
     * Used by constants declared without a number. Such a constant takes the next value after the
     * previous constant, read from SwigNext.
     */
    private BlindTransferByeTiming() {
      this.swigValue = SwigNext.next++;
    }

    /**
     * Stores an explicit value and sets SwigNext.next to one past it, so a following constant
     * without a number continues the sequence.
     */
    private BlindTransferByeTiming(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    /**
     * Copies another constant's value, making an alias with the same number, and moves the counter
     * past it.
     */
    private BlindTransferByeTiming(BlindTransferByeTiming swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    /**
     * The number sent to and received from native code. It is independent of ordinal().
     */
    private final int swigValue;

    /**
     * The counter lives in a nested class because an enum constructor may not touch its own enum's
     * static fields, while a nested class's static field is allowed. The counter starts at 0.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

    public enum EchoCancellationType {
        /**
         * no echo cancellation
         */
        DISABLED(0),
        /**
         * simple built-in echo cancellation algorithm
         */
        SIMPLE(1),
        /**
         * algorithm of SpeeX library
         */
        SPEEX(2),
        /**
         * default algorithm
         */
        DEFAULT(3),
        /**
         * algorithm of WebRtc library
         */
        WEBRTC(4);

        /**
         * Set once per constant from the number given in its declaration.
         */
        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * All five constants are numbered 0 to 4 in declaration order, so every valid value takes
         * the fast path. For example, 4 reads index 4 and returns WEBRTC. -1 fails the bounds
         * test, the scan finds nothing, and the method throws.
         */
        public static EchoCancellationType swigToEnum(int swigValue) {
            EchoCancellationType[] swigValues = EchoCancellationType.class.getEnumConstants();
            // For this enum the bounds check and the value match succeed together for every valid
            // input.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (EchoCancellationType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            // Any native value outside 0 to 4 ends here.
            throw new IllegalArgumentException("No enum " + EchoCancellationType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private EchoCancellationType() {
            // No constant here omits its number, so this runs only if such a constant is added.
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private EchoCancellationType(int swigValue) {
            // Each declared constant runs this, which leaves SwigNext.next at 5 after WEBRTC(4).
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private EchoCancellationType(EchoCancellationType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int            next = 0;
        }
    }

    /**
     * Four constants numbered 0 to 3 in order. This DEFAULT is 0, unlike EchoCancellationType's
     * DEFAULT, which is 3.
     */
    public enum EchoCancellationAggressiveness {
        DEFAULT(0),
        CONSERVATIVE(1),
        MODERATE(2),
        AGGRESSIVE(3);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * Values 0 to 3 resolve by direct index. For example, 2 reads index 2 and returns
         * MODERATE.
         */
        public static EchoCancellationAggressiveness swigToEnum(int swigValue) {
            EchoCancellationAggressiveness[] swigValues = EchoCancellationAggressiveness.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (EchoCancellationAggressiveness swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            // Thrown for any value other than 0 to 3.
            throw new IllegalArgumentException(
                    "No enum " + EchoCancellationAggressiveness.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private EchoCancellationAggressiveness() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private EchoCancellationAggressiveness(int swigValue) {
            // After AGGRESSIVE(3) the counter stands at 4.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private EchoCancellationAggressiveness(EchoCancellationAggressiveness swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum DtmfType {
        /**
         * Transmits DTMF digits as In-band DTMF in the RTP payload.
         */
        INBAND(0),

        /**
         * Transmits DTMF digits as RFC2833 compliant telephony events in RTP payload.
         */
        RFC2833(1),

        /**
         * Transmits DTMF with SIP INFO messages.
         */
        SIP_INFO(2);

        /**
         * The number matching the native DTMF transport value.
         */
        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * Values 0 to 2 take the fast path. For example, 1 returns RFC2833 straight from index 1,
         * while 3 fails the bounds test, finds nothing in the scan and throws.
         */
        public static DtmfType swigToEnum(int swigValue) {
            DtmfType[] swigValues = DtmfType.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (DtmfType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + DtmfType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private DtmfType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private DtmfType(int swigValue) {
            // After SIP_INFO(2) the counter is 3.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private DtmfType(DtmfType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum StunType {
        /**
         * Do not use STUN
         */
        DISABLED(0),
        /**
         * STUN version of RFC3489
         */
        RFC3489(1),

        /**
         * STUN version of RFC 5389
         */
        RFC5389(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * 0 to 2 resolve by index. For example, 2 gives RFC5389, and anything else throws after
         * the scan.
         */
        public static StunType swigToEnum(int swigValue) {
            StunType[] swigValues = StunType.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (StunType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + StunType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private StunType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private StunType(int swigValue) {
            // Leaves the counter at 3 after the last constant.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private StunType(StunType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum SrtpType {
        /**
         * Do not use SRTP
         */
        DISABLED(0),
        /**
         * SRTP is used when available, dropping to unencrypted RTP otherwise.
         */
        VOLUNTARY(1),
        /**
         * Do only use SRTP
         */
        MANDATORY(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * For example, 2 reads index 2 and returns MANDATORY. Negative values go straight to the
         * scan and then throw.
         */
        public static SrtpType swigToEnum(int swigValue) {
            SrtpType[] swigValues = SrtpType.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (SrtpType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + SrtpType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private SrtpType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private SrtpType(int swigValue) {
            // The counter ends at 3.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private SrtpType(SrtpType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum HandoverType {
        /**
         * disable handover
         */
        DISABLED(0),

        /**
         * enable handover to a different IP address
         */
        ON_IP_ADDRESS_CHANGE(1),

        /**
         * enable handover on transport disconnect
         */
        ON_TRANSPORT_DISCONNECT(2),

        /**
         * enable handover to a different IP address or on transport disconnect
         */
        ON_BOTH(3);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * Four constants at positions matching their numbers, 0 to 3. For example, 3 returns
         * ON_BOTH directly.
         */
        public static HandoverType swigToEnum(int swigValue) {
            HandoverType[] swigValues = HandoverType.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (HandoverType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + HandoverType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private HandoverType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private HandoverType(int swigValue) {
            // After ON_BOTH(3) the counter is 4.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private HandoverType(HandoverType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum HandoverMethod {
        /**
         * Handover using built-in mechanisms
         */
        BUILT_IN(0),

        /**
         * Handover using a custom mechanism
         */
        CUSTOM(1);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * Two constants, 0 and 1. For example, 1 returns CUSTOM directly, and 2 fails the bounds
         * test and throws.
         */
        public static HandoverMethod swigToEnum(int swigValue) {
            HandoverMethod[] swigValues = HandoverMethod.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (HandoverMethod swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + HandoverMethod.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private HandoverMethod() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private HandoverMethod(int swigValue) {
            // The counter ends at 2.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private HandoverMethod(HandoverMethod swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum NatDetectionType {
        /**
         * disable NAT detection
         */
        DISABLED(0),

        /**
         * Detect using RFC3489-style technique
         */
        RFC3489(1),

        /**
         * Use a custom mechanism for NAT detection
         */
        CUSTOM(2),

        /**
         * Assume a Symmetric NAT
         */
        ASSUME_SYMMETRIC(3);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * 0 to 3 resolve by index. For example, 3 returns ASSUME_SYMMETRIC.
         */
        public static NatDetectionType swigToEnum(int swigValue) {
            NatDetectionType[] swigValues = NatDetectionType.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (NatDetectionType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + NatDetectionType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private NatDetectionType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private NatDetectionType(int swigValue) {
            // The counter ends at 4.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private NatDetectionType(NatDetectionType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum SipEnginePluginType {
        /**
         * PJSIPs SIP engine
         */
        PJSIP(0),

        /**
         * A mock plugin, only for test purposes.
         */
        MOCK(1);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * 0 and 1 resolve by index; any other value throws.
         */
        public static SipEnginePluginType swigToEnum(int swigValue) {
            SipEnginePluginType[] swigValues = SipEnginePluginType.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (SipEnginePluginType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + SipEnginePluginType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private SipEnginePluginType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private SipEnginePluginType(int swigValue) {
            // The counter ends at 2.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private SipEnginePluginType(SipEnginePluginType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    /**
     * Four styles numbered 0 to 3 in declaration order.
     */
    public enum BusyToneStyle {
        ON_ERROR(0),

        NEVER(1),

        ALWAYS(2),

        ON_REMOTE_DISCONNECT_OR_ERROR(3);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * 0 to 3 take the fast path. For example, 3 returns ON_REMOTE_DISCONNECT_OR_ERROR from
         * index 3.
         */
        public static BusyToneStyle swigToEnum(int swigValue) {
            BusyToneStyle[] swigValues = BusyToneStyle.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (BusyToneStyle swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + BusyToneStyle.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private BusyToneStyle() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private BusyToneStyle(int swigValue) {
            // The counter ends at 4.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private BusyToneStyle(BusyToneStyle swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    /**
     * Eleven constants numbered -1 to 9. Each value is one less than its declaration position, so
     * swigToEnum never takes its fast path here.
     */
    public enum ParkManagerPluginType {
        /**
         * Sets SwigNext.next to 0; every later constant then supplies its own number anyway.
         */
        NONE(-1),

        ASTERISK(0),

        ISLENET(1),

        BRASTEL_BASIX(2),

        MOCK(3),

        ICOM_SR60VN(4),

        ICOM_SR7100VN(5),

        INNOVERA(6),

        SAXA(7),

        C1000_LINEINFO(8),

        C1000_DIALOG(9);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * For example, 0 passes the bounds test, but index 0 holds the constant with value -1, so
         * the match fails and the scan returns the second constant. -1 fails the bounds test and
         * the scan finds the first constant. 10 passes the bounds test, index 10 holds 9, and the
         * scan finds nothing, so the method throws.
         */
        public static ParkManagerPluginType swigToEnum(int swigValue) {
            ParkManagerPluginType[] swigValues = ParkManagerPluginType.class.getEnumConstants();
            // For this enum the value comparison always fails, so the lookup always falls through
            // to the loop.
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (ParkManagerPluginType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            // Reached for any value outside -1 to 9.
            throw new IllegalArgumentException("No enum " + ParkManagerPluginType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private ParkManagerPluginType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private ParkManagerPluginType(int swigValue) {
            // After the last constant, numbered 9, the counter is 10.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private ParkManagerPluginType(ParkManagerPluginType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    /**
     * Four constants numbered 0 to 3 in declaration order.
     */
    public enum ZrtpPluginType {
        NONE(0),

        ETHON(1),

        ZRTPCPP(2),

        MOCK(3);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * 0 to 3 resolve by direct index. For example, 0 returns NONE.
         */
        public static ZrtpPluginType swigToEnum(int swigValue) {
            ZrtpPluginType[] swigValues = ZrtpPluginType.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (ZrtpPluginType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + ZrtpPluginType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private ZrtpPluginType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private ZrtpPluginType(int swigValue) {
            // The counter ends at 4.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private ZrtpPluginType(ZrtpPluginType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    /**
     * Numbered from 1, not 0, so each value is one more than its declaration position.
     */
    public enum SipMethod {
        /**
         * Use INVITE Method.
         */
        INVITE(1),
        
        /**
         * Use UPDATE Method.
         */
        UPDATE(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * For example, 1 passes the bounds test, but index 1 is UPDATE with value 2, so the scan
         * returns INVITE. 2 fails the bounds test (2 < 2 is false) and the scan returns UPDATE. 0
         * hits index 0, finds value 1, scans without a match and throws.
         */
        public static SipMethod swigToEnum(int swigValue) {
            SipMethod[] swigValues = SipMethod.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (SipMethod swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            // Reached for 0 and for anything above 2.
            throw new IllegalArgumentException("No enum " + SipMethod.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private SipMethod() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private SipMethod(int swigValue) {
            // After UPDATE(2) the counter is 3.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private SipMethod(SipMethod swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    /**
     * Two recorder formats numbered 0 and 1.
     */
    public enum RecorderType {
        PCM_WAVE(0),
        OGG_VORBIS(1);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * 0 and 1 resolve by index; anything else throws.
         */
        public static RecorderType swigToEnum(int swigValue) {
            RecorderType[] swigValues = RecorderType.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (RecorderType swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + RecorderType.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private RecorderType() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private RecorderType(int swigValue) {
            // The counter ends at 2.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private RecorderType(RecorderType swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    /**
     * Three behaviours numbered 0 to 2 in order.
     */
    public enum RecordDuringHoldBehavior {
         PAUSE_RECORDING(0),
         CONTINUE_SILENT_RECORDING(1),
         CONTINUE_NORMAL_RECORDING(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * For example, 1 returns CONTINUE_SILENT_RECORDING from index 1.
         */
        public static RecordDuringHoldBehavior swigToEnum(int swigValue) {
            RecordDuringHoldBehavior[] swigValues = RecordDuringHoldBehavior.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (RecordDuringHoldBehavior swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + RecordDuringHoldBehavior.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private RecordDuringHoldBehavior() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private RecordDuringHoldBehavior(int swigValue) {
            // The counter ends at 3.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private RecordDuringHoldBehavior(RecordDuringHoldBehavior swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum PortGenerationAlgorithm {
        RANGE_BASED(0),
        RANDOM(1);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * 0 and 1 resolve directly; other values throw.
         */
        public static PortGenerationAlgorithm swigToEnum(int swigValue) {
            PortGenerationAlgorithm[] swigValues = PortGenerationAlgorithm.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (PortGenerationAlgorithm swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + PortGenerationAlgorithm.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private PortGenerationAlgorithm() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private PortGenerationAlgorithm(int swigValue) {
            // The counter ends at 2.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private PortGenerationAlgorithm(PortGenerationAlgorithm swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    public enum ConnectNullPortTiming {
        ON_RECEIVE_INCOMING_CALL(0),

        ON_ACCEPT_INCOMING_CALL(1),

        NEVER(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * 0 to 2 resolve by index. For example, 2 returns NEVER.
         */
        public static ConnectNullPortTiming swigToEnum(int swigValue) {
            ConnectNullPortTiming[] swigValues = ConnectNullPortTiming.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (ConnectNullPortTiming swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + ConnectNullPortTiming.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private ConnectNullPortTiming() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private ConnectNullPortTiming(int swigValue) {
            // The counter ends at 3.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private ConnectNullPortTiming(ConnectNullPortTiming swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }

    /**
     * Two explicit numbers followed by one implicit one, which is the only place in this class
     * where the SwigNext counter sets a value.
     */
    public enum InternetProtocol {
        IPV4_ONLY(0),
        IPV6_ONLY(1),
        // takes the value following the previous constant
        IPV4_IPV6;

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * For example, 2 reads index 2, where IPV4_IPV6 holds 2, and returns it. 3 fails the
         * bounds test and throws.
         */
        public static InternetProtocol swigToEnum(int swigValue) {
            InternetProtocol[] swigValues = InternetProtocol.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (InternetProtocol swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException("No enum " + InternetProtocol.class + " with value " + swigValue);
        }

        /**
         * Runs for IPV4_IPV6. IPV6_ONLY(1) left SwigNext.next at 2, so this constant takes 2 and
         * advances the counter to 3.
         */
        @SuppressWarnings("unused")
        private InternetProtocol() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private InternetProtocol(int swigValue) {
            // IPV4_ONLY(0) sets the counter to 1 and IPV6_ONLY(1) sets it to 2, ready for the
            // constant without a number.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private InternetProtocol(InternetProtocol swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            /**
             * Initialised to 0 when first used, then overwritten by each numbered constant before
             * the implicit one reads it.
             */
            private static int next = 0;
        }
    }

    public enum JitterBufferDiscardAlgorithm {
        NONE(0),
        STATIC(1),
        PROGRESSIVE(2);

        private final int swigValue;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * 0 to 2 resolve by index. For example, 1 returns STATIC.
         */
        public static JitterBufferDiscardAlgorithm swigToEnum(int swigValue) {
            JitterBufferDiscardAlgorithm[] swigValues = JitterBufferDiscardAlgorithm.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
                return swigValues[swigValue];
            }
            for (JitterBufferDiscardAlgorithm swigEnum : swigValues) {
                if (swigEnum.swigValue == swigValue) {
                    return swigEnum;
                }
            }
            throw new IllegalArgumentException(
                    "No enum " + JitterBufferDiscardAlgorithm.class + " with value " + swigValue);
        }

        @SuppressWarnings("unused")
        private JitterBufferDiscardAlgorithm() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
        private JitterBufferDiscardAlgorithm(int swigValue) {
            // The counter ends at 3.
            this.swigValue = swigValue;
            SwigNext.next = swigValue + 1;
        }

        @SuppressWarnings("unused")
        private JitterBufferDiscardAlgorithm(JitterBufferDiscardAlgorithm swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue + 1;
        }

        private static class SwigNext {
            private static int next = 0;
        }
    }
}
