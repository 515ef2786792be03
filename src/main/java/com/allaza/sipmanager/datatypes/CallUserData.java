/*
 * Wraps a native call-user-data object held as a long pointer and defines five int-backed enums
 * for a call's hold, disconnect, replace, operation and filter state. The static *ToInt helpers
 * pass an enum's swigValue to DatatypesJNI and return its int result. Each enum's swigToEnum turns
 * an int back into a constant. Each enum numbers its constants through its own private counter
 * class.
 */
package com.allaza.sipmanager.datatypes;

public class CallUserData {
  /**
   * Native address of the wrapped object; it is zero once delete has reset it or when the wrapper
   * was built from a zero pointer.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper is responsible for the native object, as the public no-argument
   * constructor sets it.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an existing native pointer; cMemoryOwn decides which branch delete takes.
   */
  protected CallUserData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives the raw pointer for passing into native calls, with null mapped to 0.
   */
  protected static long getCPtr(CallUserData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * For an owned object, delete clears the ownership flag and throws UnsupportedOperationException
   * before the reset, so swigCPtr stays set. A second call then skips the owned branch and only
   * zeroes the pointer. It is synchronized so concurrent callers see the flag and pointer change
   * together.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a new native object and takes ownership of it, so the first delete on such an instance
   * takes the throwing branch.
   */
  public CallUserData() {
    this(DatatypesJNI.new_CallUserData(), true);
  }

  /**
   * Sends the constant's swigValue rather than its ordinal, e.g. FILTERED_BY_GUI goes out as 2. A
   * null argument throws NullPointerException at p.swigValue().
   */
  public static int filterTypeToInt(FilterType p) {
    return DatatypesJNI.CallUserData_filterTypeToInt(p.swigValue());
  }

  public static int operationTypeToInt(OperationType p) {
    return DatatypesJNI.CallUserData_operationTypeToInt(p.swigValue());
  }

  public static int replaceTypeToInt(ReplaceType p) {
    return DatatypesJNI.CallUserData_replaceTypeToInt(p.swigValue());
  }

  /**
   * Same shape as the other helpers: DISCONNECTED_BY_ERROR goes out as 3, and the native int comes
   * back unchanged.
   */
  public static int disconnectTypeToInt(DisconnectType p) {
    return DatatypesJNI.CallUserData_disconnectTypeToInt(p.swigValue());
  }

  /**
   * Last hold-related event, numbered NONE=0, HOLD=1, UNHOLD=2.
   */
  public enum LastCallHoldEvent {

    NONE(0), HOLD(1), UNHOLD(2);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * First tries the value as an array index and accepts the constant there only if it carries
     * that same value, e.g. 1 picks HOLD directly. Otherwise it scans every constant, and throws
     * IllegalArgumentException when none matches, as for -1 or 3.
     */
    public static LastCallHoldEvent swigToEnum(int swigValue) {
      LastCallHoldEvent[] swigValues = LastCallHoldEvent.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (LastCallHoldEvent swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + LastCallHoldEvent.class + " with value " + swigValue);
    }

    /**
     * Implicit numbering: takes the counter's current value, then advances it by one.
     */
    @SuppressWarnings("unused")
    private LastCallHoldEvent() {
      this.swigValue = SwigNext.next++;
    }

    /**
     * Besides storing the explicit value, moves the counter to value plus one, so an implicit
     * constant declared after UNHOLD(2) would get 3.
     */
    @SuppressWarnings("unused")
    private LastCallHoldEvent(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    /**
     * Copies another constant's value and likewise continues the counter after it.
     */
    @SuppressWarnings("unused")
    private LastCallHoldEvent(LastCallHoldEvent swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter lives in a nested holder because an enum constructor may not read the enum's own
     * non-constant static fields. The holder's static is initialized on first use from those
     * constructors.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

  
/**
 * Tells whether and by whom a call was disconnected
 */
  public enum DisconnectType {

    NOT_DISCONNECTED_YET(0), DISCONNECTED_BY_LOCAL(1), DISCONNECTED_BY_REMOTE(2), DISCONNECTED_BY_ERROR(3);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * For values coming back from native calls, 0 through 3 hit the indexed fast path; any other
     * int falls through the scan and throws.
     */
    public static DisconnectType swigToEnum(int swigValue) {
      DisconnectType[] swigValues = DisconnectType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (DisconnectType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + DisconnectType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private DisconnectType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private DisconnectType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private DisconnectType(DisconnectType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Three-way marker numbered NONE=0, OLD=1, NEW=2, looked up by the same index-then-scan method
   * as the other enums.
   */
  public enum ReplaceType {

    NONE(0), OLD(1), NEW(2);

    public final int swigValue() {
      return swigValue;
    }

    public static ReplaceType swigToEnum(int swigValue) {
      ReplaceType[] swigValues = ReplaceType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (ReplaceType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + ReplaceType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ReplaceType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ReplaceType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ReplaceType(ReplaceType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  
/**
 * Used to indicate that operation occured manually (by user interaction) or automatically (e.g. by SipManager)
 */
  public enum OperationType {

    /**
     * MANUAL is 0 and AUTOMATIC is 1; these ints are what operationTypeToInt sends.
     */
    MANUAL(0), AUTOMATIC(1);

    public final int swigValue() {
      return swigValue;
    }

    public static OperationType swigToEnum(int swigValue) {
      OperationType[] swigValues = OperationType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (OperationType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + OperationType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private OperationType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private OperationType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private OperationType(OperationType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  
/**
 * Used to indicate the call was not filtered, filtered by the GUI or filtered completely
 */
  public enum FilterType {

    /**
     * FILTERED_COMPLETELY is 1 and FILTERED_BY_GUI is 2, so the numeric order differs from the
     * order in the description above.
     */
    UNFILTERED(0), FILTERED_COMPLETELY(1), FILTERED_BY_GUI(2);

    public final int swigValue() {
      return swigValue;
    }

    public static FilterType swigToEnum(int swigValue) {
      FilterType[] swigValues = FilterType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (FilterType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + FilterType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private FilterType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private FilterType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private FilterType(FilterType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    /**
     * Fixed at construction; this value, not ordinal(), is what is exchanged with DatatypesJNI.
     */
    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
