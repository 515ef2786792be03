/*
 * Wraps a native ringing configuration, exposing its ringtone and its ringing, vibration and popup
 * modes, plus static helpers that convert a Behavior to and from strings and ints in native code.
 * Each int returned by native code is turned back into a Behavior by Behavior.swigToEnum, which
 * throws on an unknown value. Its lifetime is shared with SipManagerObject: delete releases this
 * class's native object first, then calls the base's delete.
 */
package com.allaza.sipmanager.datatypes;

public class RingingBehavior extends SipManagerObject {
  /**
   * Native address of this object, or 0 once deleted.
   */
  private transient long swigCPtr;

  protected RingingBehavior(long cPtr, boolean cMemoryOwn) {
    // The base receives the pointer converted by RingingBehavior_SWIGUpcast to its own type, while
    // this class keeps the unconverted one.
    super(DatatypesJNI.RingingBehavior_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RingingBehavior obj) {
    // A null wrapper becomes the 0 pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object at most once. The inherited ownership flag is cleared before the
   * native delete and the pointer is then zeroed, so a second call or a later finalize skips both
   * steps. A non-owning wrapper only forgets its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_RingingBehavior(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Reached even when this pointer was already 0, so the base always gets to run its own delete.
    super.delete();
  }

  public static String getBehaviorDisabledString() {
    return DatatypesJNI.RingingBehavior_BehaviorDisabledString_get();
  }

  public static String getBehaviorSystemDefaultString() {
    return DatatypesJNI.RingingBehavior_BehaviorSystemDefaultString_get();
  }

  public String getRingtone() {
    return DatatypesJNI.RingingBehavior_getRingtone(swigCPtr, this);
  }

  public Behavior getRingingBehavior() {
    return Behavior.swigToEnum(DatatypesJNI.RingingBehavior_getRingingBehavior(swigCPtr, this));
  }

  public Behavior getVibrationBehavior() {
    return Behavior.swigToEnum(DatatypesJNI.RingingBehavior_getVibrationBehavior(swigCPtr, this));
  }

  public Behavior getPopupBehavior() {
    return Behavior.swigToEnum(DatatypesJNI.RingingBehavior_getPopupBehavior(swigCPtr, this));
  }

  public String getClassName() {
    return DatatypesJNI.RingingBehavior_getClassName(swigCPtr, this);
  }

  public String toString(long options) {
    return DatatypesJNI.RingingBehavior_toString(swigCPtr, this, options);
  }

  public String toJson() {
    return DatatypesJNI.RingingBehavior_toJson(swigCPtr, this);
  }

  public static String behaviorToString(Behavior mode) {
    return DatatypesJNI.RingingBehavior_behaviorToString(mode.swigValue());
  }

  public static int behaviorToInt(Behavior mode) {
    return DatatypesJNI.RingingBehavior_behaviorToInt(mode.swigValue());
  }

  public static Behavior behaviorFromInt(int mode) {
    return Behavior.swigToEnum(DatatypesJNI.RingingBehavior_behaviorFromInt(mode));
  }

  public static Behavior behaviorFromString(String mode, SWIGTYPE_p_bool ok) {
    // A null ok is passed as pointer 0.
    return Behavior.swigToEnum(DatatypesJNI.RingingBehavior_behaviorFromString__SWIG_0(mode, SWIGTYPE_p_bool.getCPtr(ok)));
  }

  public static Behavior behaviorFromString(String mode) {
    return Behavior.swigToEnum(DatatypesJNI.RingingBehavior_behaviorFromString__SWIG_1(mode));
  }

  /**
   * Ringing, vibration and popup modes: 0 for system default and 1 for disabled, the ints the
   * native getters return and swigToEnum maps back.
   */
  public enum Behavior {
    SYSTEM_DEFAULT(0),
    DISABLED(1);

    public final int swigValue() {
      return swigValue;
    }

    public static Behavior swigToEnum(int swigValue) {
      Behavior[] swigValues = Behavior.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Behavior swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Behavior.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Behavior() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private Behavior(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Behavior(Behavior swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }
}
