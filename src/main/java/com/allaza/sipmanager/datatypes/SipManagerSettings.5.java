package com.allaza.sipmanager.datatypes;

/**
 * Java-side handle for a native settings object. Apart from swigCPtr this class keeps no state of
 * its own. Every setter, adder and clear call writes straight through DatatypesJNI into native
 * memory. So toString() and toJson() read the same state that the setters last wrote, and nothing
 * here needs re-syncing before a read.
 */
public class SipManagerSettings extends SipManagerObject {
  /**
   * Transient, so Java serialization leaves out the native address. A deserialized copy does not
   * point at the native object this one wraps and cannot stand in for it.
   */
  private transient long swigCPtr;

  public void setPerformHandoverForRingingCalls(boolean perform) {
    // Each call passes this next to the raw pointer. As an argument, the wrapper stays reachable
    // for the whole native call, so it cannot be collected while the native side still uses
    // swigCPtr. Keep that argument if the call pattern is copied to a new setter.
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

  public void setApplicationName(String applicationName) {
    DatatypesJNI.SipManagerSettings_setApplicationName(swigCPtr, this, applicationName);
  }

  public void setUserAgent(String userAgent) {
    DatatypesJNI.SipManagerSettings_setUserAgent(swigCPtr, this, userAgent);
  }

  public void setSoundFileRingToneDefault(String soundFileRingToneDefault) {
    DatatypesJNI.SipManagerSettings_setSoundFileRingToneDefault(swigCPtr, this, soundFileRingToneDefault);
  }

  public void setSoundFileRingToneExtension(String soundFileRingToneExtension) {
    DatatypesJNI.SipManagerSettings_setSoundFileRingToneExtension(swigCPtr, this, soundFileRingToneExtension);
  }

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

  public void setCallRecordingFileNameFormat(String callRecordingFileNameFormat) {
    DatatypesJNI.SipManagerSettings_setCallRecordingFileNameFormat(swigCPtr, this, callRecordingFileNameFormat);
  }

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

  public void setTlsCertificateFile(String certFile) {
    DatatypesJNI.SipManagerSettings_setTlsCertificateFile(swigCPtr, this, certFile);
  }

  public void setTlsPrivateKeyFile(String pkFile) {
    DatatypesJNI.SipManagerSettings_setTlsPrivateKeyFile(swigCPtr, this, pkFile);
  }

  public void setTlsPrivateKeyPassword(String tlsPrivateKeyPassword) {
    // The password travels as a Java String into native memory through the same path as the other
    // string settings.
    DatatypesJNI.SipManagerSettings_setTlsPrivateKeyPassword(swigCPtr, this, tlsPrivateKeyPassword);
  }

  public void setTlsCaListFile(String tlsCaListFile) {
    DatatypesJNI.SipManagerSettings_setTlsCaListFile(swigCPtr, this, tlsCaListFile);
  }

  public void setTlsCaListPath(String tlsCaListPath) {
    DatatypesJNI.SipManagerSettings_setTlsCaListPath(swigCPtr, this, tlsCaListPath);
  }

  /**
   * Buffer setters carry the TLS material itself as a string, next to the file-based setters
   * above. Both kinds land in the same native object.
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

  public void setPstnPrefix(String plsnPrefix) {
    DatatypesJNI.SipManagerSettings_setPstnPrefix(swigCPtr, this, plsnPrefix);
  }

  public void setPstnRegexOutgoing(String plsnRegex) {
    DatatypesJNI.SipManagerSettings_setPstnRegexOutgoing(swigCPtr, this, plsnRegex);
  }

  public void setPstnRegexIncoming(String plsnRegex) {
    DatatypesJNI.SipManagerSettings_setPstnRegexIncoming(swigCPtr, this, plsnRegex);
  }

  public void setIncomingSipHeadersToObserve(StringVector sipHeaders) {
    // The vector goes across both as its native address and as the Java object. Passing the object
    // keeps it reachable until the native call returns, so its native storage is not freed
    // mid-call.
    DatatypesJNI.SipManagerSettings_setIncomingSipHeadersToObserve(swigCPtr, this, StringVector.getCPtr(sipHeaders), sipHeaders);
  }

  public void addIncomingSipHeaderToObserve(String headerName) {
    // Adds one header name per call, alongside the whole-vector setter above. Both reach the same
    // native settings object.
    DatatypesJNI.SipManagerSettings_addIncomingSipHeaderToObserve(swigCPtr, this, headerName);
  }

  public void setOutgoingSipHeadersToObserve(StringVector sipHeaders) {
    // Same pairing of native address and Java object as the incoming-header setter. It keeps the
    // vector alive for the duration of the call.
    DatatypesJNI.SipManagerSettings_setOutgoingSipHeadersToObserve(swigCPtr, this, StringVector.getCPtr(sipHeaders), sipHeaders);
  }

  public void addOutgoingSipHeaderToObserve(String headerName) {
    DatatypesJNI.SipManagerSettings_addOutgoingSipHeaderToObserve(swigCPtr, this, headerName);
  }

  /**
   * Touches only codec priorities. Dynamic payload types are cleared separately by
   * clearDynamicPayloadTypes.
   */
  public void clearCodecPriorities() {
    DatatypesJNI.SipManagerSettings_clearCodecPriorities(swigCPtr, this);
  }

  /**
   * The int result is passed back unchanged from the native side, which alone decides what it
   * signals.
   */
  public int setPriorityForCodec(String codecString, int priority) {
    return DatatypesJNI.SipManagerSettings_setPriorityForCodec(swigCPtr, this, codecString, priority);
  }

  /**
   * Returns whatever the native side holds for codecString. Interpret the value together with
   * setPriorityForCodec.
   */
  public int getPriorityForCodec(String codecString) {
    return DatatypesJNI.SipManagerSettings_getPriorityForCodec(swigCPtr, this, codecString);
  }

  public void clearDynamicPayloadTypes() {
    DatatypesJNI.SipManagerSettings_clearDynamicPayloadTypes(swigCPtr, this);
  }

  /**
   * The boolean result comes straight from the native side. This wrapper does no checking of
   * codecName or sampleRate before the call.
   */
  public boolean setDynamicPayloadType(String codecName, int sampleRate) {
    return DatatypesJNI.SipManagerSettings_setDynamicPayloadType(swigCPtr, this, codecName, sampleRate);
  }

  /**
   * codecName is the key, so look it up with the same spelling used in setDynamicPayloadType.
   */
  public int getDynamicPayloadType(String codecName) {
    return DatatypesJNI.SipManagerSettings_getDynamicPayloadType(swigCPtr, this, codecName);
  }

  /**
   * The STUN list is changed only through this add call and clearStunServers. No setter in this
   * class replaces it wholesale.
   */
  public void addStunServer(String stunServer) {
    DatatypesJNI.SipManagerSettings_addStunServer(swigCPtr, this, stunServer);
  }

  public void clearStunServers() {
    DatatypesJNI.SipManagerSettings_clearStunServers(swigCPtr, this);
  }

  /**
   * Crypto suites are collected one at a time. Clear them first with clearSrtpCryptoSuites if a
   * fresh list is wanted.
   */
  public void addSrtpCryptoSuite(String srtpCryptoSuite) {
    DatatypesJNI.SipManagerSettings_addSrtpCryptoSuite(swigCPtr, this, srtpCryptoSuite);
  }

  public void clearSrtpCryptoSuites() {
    DatatypesJNI.SipManagerSettings_clearSrtpCryptoSuites(swigCPtr, this);
  }

  /**
   * Ciphers are collected one at a time. Clear them first with clearSipsTlsCiphers if a fresh list
   * is wanted.
   */
  public void addSipsTlsCipher(String tlsCipher) {
    DatatypesJNI.SipManagerSettings_addSipsTlsCipher(swigCPtr, this, tlsCipher);
  }

  public void clearSipsTlsCiphers() {
    DatatypesJNI.SipManagerSettings_clearSipsTlsCiphers(swigCPtr, this);
  }

  /**
   * Runs on the native object as it stands. Settings made after this call are not covered by it.
   */
  public void validateSettings() {
    DatatypesJNI.SipManagerSettings_validateSettings(swigCPtr, this);
  }

  /**
   * Reads the answer from native state at call time, so it follows later addStunServer and
   * clearStunServers calls.
   */
  public boolean isHasAtLeastOneStunServer() {
    return DatatypesJNI.SipManagerSettings_isHasAtLeastOneStunServer(swigCPtr, this);
  }

  @Override
  public String getClassName() {
    return DatatypesJNI.SipManagerSettings_getClassName(swigCPtr, this);
  }

  @Override
  public String toString(long recursionDepth) {
    // Overrides the base class's depth-limited form. recursionDepth goes across unchanged, as an
    // unsigned long on the native side, and a Java long cannot carry values above Long.MAX_VALUE.
    return DatatypesJNI.SipManagerSettings_toString__SWIG_0(swigCPtr, this, recursionDepth);
  }

  @Override
  public String toString() {
    // Overrides Object.toString, so string concatenation, logging and debuggers all go through a
    // native call on this object.
    return DatatypesJNI.SipManagerSettings_toString__SWIG_1(swigCPtr, this);
  }

  public String toJson(boolean minimal) {
    // The minimal flag is interpreted natively. The no-argument overload below calls a separate
    // native entry point rather than forwarding to this one with a fixed flag.
    return DatatypesJNI.SipManagerSettings_toJson__SWIG_0(swigCPtr, this, minimal);
  }

  public String toJson() {
    return DatatypesJNI.SipManagerSettings_toJson__SWIG_1(swigCPtr, this);
  }

  /**
   * Static, with no swigCPtr, so these conversions work without any settings instance. The int
   * from the native side is mapped back to a Java constant by swigToEnum.
   */
  public static String echoCancellationTypeToString(EchoCancellationType type) {
    // A null type throws NullPointerException here, from swigValue(), before the native side is
    // reached. The same holds for every enum-to-string and enum-to-int helper below.
    return DatatypesJNI.SipManagerSettings_echoCancellationTypeToString(type.swigValue());
  }

  public static int echoCancellationTypeToInt(EchoCancellationType type) {
    return DatatypesJNI.SipManagerSettings_echoCancellationTypeToInt(type.swigValue());
  }

  public static EchoCancellationType echoCancellationTypeFromInt(int value, SWIGTYPE_p_bool success) {
    // success is a native bool pointer, not a Java boolean. Only its address goes across, so the
    // caller must hold a native-backed SWIGTYPE_p_bool and read the flag through it after the
    // call.
    return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static EchoCancellationType echoCancellationTypeFromInt(int value) {
    // This overload passes no success flag. Its Java signature gives the caller no way to tell a
    // failed conversion from a real result. Use the two-argument form when the input may be out of
    // range. The same applies to every single-argument FromInt and FromString helper below.
    return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationTypeFromInt__SWIG_1(value));
  }

  public static EchoCancellationType echoCancellationTypeFromString(String value, SWIGTYPE_p_bool success) {
    return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static EchoCancellationType echoCancellationTypeFromString(String value) {
    return EchoCancellationType.swigToEnum(DatatypesJNI.SipManagerSettings_echoCancellationTypeFromString__SWIG_1(value));
  }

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

  public static String dtmfTypeToString(DtmfType type) {
    return DatatypesJNI.SipManagerSettings_dtmfTypeToString(type.swigValue());
  }

  public static int dtmfTypeToInt(DtmfType type) {
    return DatatypesJNI.SipManagerSettings_dtmfTypeToInt(type.swigValue());
  }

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

  public static String natDetectionTypeToString(NatDetectionType type) {
    return DatatypesJNI.SipManagerSettings_natDetectionTypeToString(type.swigValue());
  }

  public static int natDetectionTypeToInt(NatDetectionType type) {
    return DatatypesJNI.SipManagerSettings_natDetectionTypeToInt(type.swigValue());
  }

  /**
   * Like the other FromInt helpers, success is filled in on the native side through its address
   * only.
   */
  public static NatDetectionType natDetectionTypeFromInt(int value, SWIGTYPE_p_bool success) {
    return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_natDetectionTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(success)));
  }

  public static NatDetectionType natDetectionTypeFromInt(int value) {
    return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_natDetectionTypeFromInt__SWIG_1(value));
  }

}
