package com.allaza.sipmanager.datatypes;

/**
 * Static converters between Java enums and their native names and integers. Every call crosses JNI
 * through DatatypesJNI. A null enum argument throws NullPointerException when swigValue() is
 * called, before anything reaches the native side.
 */
public class SipManagerSettings extends SipManagerObject {
  /**
   * Each converter comes in two overloads. This form also passes the native side a pointer to a
   * native bool, isValid; the single-argument form passes none. Either way the result goes through
   * swigToEnum, which throws IllegalArgumentException if the returned number is not a constant of
   * the Java enum.
   */
  public static NatDetectionType natDetectionTypeFromString(String value, SWIGTYPE_p_bool isValid) {
    return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_natDetectionTypeFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static NatDetectionType natDetectionTypeFromString(String value) {
    return NatDetectionType.swigToEnum(DatatypesJNI.SipManagerSettings_natDetectionTypeFromString__SWIG_1(value));
  }

  public static String sipEnginePluginTypeToString(SipEnginePluginType sipEnginePluginType) {
    return DatatypesJNI.SipManagerSettings_sipEnginePluginTypeToString(sipEnginePluginType.swigValue());
  }

  /**
   * The int returned is computed on the native side from swigValue(). When storing integers, pair
   * this method with its matching FromInt method.
   */
  public static int sipEnginePluginTypeToInt(SipEnginePluginType sipEnginePluginType) {
    return DatatypesJNI.SipManagerSettings_sipEnginePluginTypeToInt(sipEnginePluginType.swigValue());
  }

  public static SipEnginePluginType sipEnginePluginTypeFromInt(int sipEnginePluginType, SWIGTYPE_p_bool isValid) {
    return SipEnginePluginType.swigToEnum(DatatypesJNI.SipManagerSettings_sipEnginePluginTypeFromInt__SWIG_0(sipEnginePluginType, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static SipEnginePluginType sipEnginePluginTypeFromInt(int sipEnginePluginType) {
    return SipEnginePluginType.swigToEnum(DatatypesJNI.SipManagerSettings_sipEnginePluginTypeFromInt__SWIG_1(sipEnginePluginType));
  }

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

  public static String sipMethodToString(SipMethod sipMethod) {
    return DatatypesJNI.SipManagerSettings_sipMethodToString(sipMethod.swigValue());
  }

  public static int sipMethodToInt(SipMethod sipMethod) {
    return DatatypesJNI.SipManagerSettings_sipMethodToInt(sipMethod.swigValue());
  }

  public static SipMethod sipMethodFromInt(int sipMethod, SWIGTYPE_p_bool isValid) {
    return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_sipMethodFromInt__SWIG_0(sipMethod, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static SipMethod sipMethodFromInt(int sipMethod) {
    return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_sipMethodFromInt__SWIG_1(sipMethod));
  }

  public static SipMethod sipMethodFromString(String value, SWIGTYPE_p_bool isValid) {
    return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_sipMethodFromString__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static SipMethod sipMethodFromString(String value) {
    return SipMethod.swigToEnum(DatatypesJNI.SipManagerSettings_sipMethodFromString__SWIG_1(value));
  }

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

  public static String sipResponseCodeToString(SipResponseCode sipCode) {
    return DatatypesJNI.SipManagerSettings_sipResponseCodeToString(sipCode.swigValue());
  }

  public static int sipResponseCodeToInt(SipResponseCode sipCode) {
    return DatatypesJNI.SipManagerSettings_sipResponseCodeToInt(sipCode.swigValue());
  }

  /**
   * Response codes convert only from integers here; this class has no string parser for them.
   */
  public static SipResponseCode sipResponseCodeFromInt(int sipCode, SWIGTYPE_p_bool isValid) {
    return SipResponseCode.swigToEnum(DatatypesJNI.SipManagerSettings_sipResponseCodeFromInt__SWIG_0(sipCode, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static SipResponseCode sipResponseCodeFromInt(int sipCode) {
    return SipResponseCode.swigToEnum(DatatypesJNI.SipManagerSettings_sipResponseCodeFromInt__SWIG_1(sipCode));
  }

  /**
   * Same pair of overloads as the other FromInt methods. Logger.LogLevel.swigToEnum decides what
   * happens with a number it does not know.
   */
  public static Logger.LogLevel logTypeFromInt(int logType, SWIGTYPE_p_bool isValid) {
    return Logger.LogLevel.swigToEnum(DatatypesJNI.SipManagerSettings_logTypeFromInt__SWIG_0(logType, SWIGTYPE_p_bool.getCPtr(isValid)));
  }

  public static Logger.LogLevel logTypeFromInt(int logType) {
    return Logger.LogLevel.swigToEnum(DatatypesJNI.SipManagerSettings_logTypeFromInt__SWIG_1(logType));
  }

  /**
   * Each call returns a new wrapper around the native result of parsing json. No existing
   * SipManagerSettings instance is reused or changed.
   */
  public static SipManagerSettings parseSipManagerSettingsFromJson(String json) {
    return new SipManagerSettings(DatatypesJNI.SipManagerSettings_parseSipManagerSettingsFromJson(json), true);
  }

  /**
   * Its swigValue is the integer exchanged with the native layer by the converters above, so
   * renumbering a constant changes what the native side sees.
   */
  public enum BlindTransferByeTiming {
    AFTER_SIPFRAG_100_TRYING(0),
    AFTER_SIPFRAG_200_OK(1);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Maps a native integer back to a constant. An unknown value throws instead of falling back to
     * a default, so an out-of-range native result fails here.
     */
    public static BlindTransferByeTiming swigToEnum(int swigValue) {
      BlindTransferByeTiming[] swigValues = BlindTransferByeTiming.class.getEnumConstants();
      // Fast path for when constants are numbered by declaration position, so the value doubles as
      // an array index. For 1, swigValues[1] is AFTER_SIPFRAG_200_OK with swigValue 1, and it is
      // returned without scanning. The bounds checks keep negative or too-large values from
      // throwing ArrayIndexOutOfBoundsException.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      // Linear scan for values whose numbering has gaps or differs from declaration order.
      // Reordering constants or giving them non-sequential values stays correct, only slower.
      for (BlindTransferByeTiming swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      // The message names both the enum class and the value, e.g. "with value 7", so a failure
      // shows which mapping and which number were involved.
      throw new IllegalArgumentException("No enum " + BlindTransferByeTiming.class + " with value " + swigValue);
    }

    /**
     * Used by constants declared without a value: they take the counter's current number.
     */
    private BlindTransferByeTiming() {
      // Takes the next number in sequence, then advances it. This depends on constants being
      // initialised in declaration order, which happens once when the enum class loads.
      this.swigValue = SwigNext.next++;
    }

    /**
     * Explicit numbering, as both constants here use.
     */
    private BlindTransferByeTiming(int swigValue) {
      this.swigValue = swigValue;
      // Re-seeds the counter so a later constant declared without a value continues from here.
      // After AFTER_SIPFRAG_200_OK(1), next becomes 2.
      SwigNext.next = swigValue+1;
    }

    /**
     * Gives this constant the same number as another constant, so two names share one value.
     * swigToEnum will only ever return one of them for that number.
     */
    private BlindTransferByeTiming(BlindTransferByeTiming swigEnum) {
      this.swigValue = swigEnum.swigValue;
      // Continues numbering after the copied value, so a following no-argument constant gets that
      // value plus one.
      SwigNext.next = this.swigValue+1;
    }

    /**
     * This is the number exchanged with the native side, not ordinal(). The two coincide for the
     * two constants here, which is what lets the fast path in swigToEnum succeed.
     */
    private final int swigValue;

    /**
     * The counter lives in a nested class because an enum constructor may not refer to the enum's
     * own non-constant static fields. SwigNext is initialised on first use, before the first
     * constructor reads or writes next.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

}
