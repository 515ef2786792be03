/*
 * Wraps a native called-number object whose DatatypesJNI accessors expose a raw string, user id,
 * password, display name, domain, URI, URI and header parameters, and a scheme. Values are loaded
 * through the constructors or either init overload. Some can then be changed by the setters and
 * removers and rebuilt into a string with generate. The superclass SipManagerObject is handed a
 * separately upcast pointer to the same object. delete releases this level before calling
 * super.delete.
 */
package com.allaza.sipmanager.datatypes;

public class CalledNumber extends SipManagerObject {
  /**
   * Pointer typed for this class; the superclass keeps the upcast form of the same address.
   */
  private transient long swigCPtr;

  /**
   * Gives the superclass the pointer converted by CalledNumber_SWIGUpcast and keeps the
   * unconverted one here, so each level passes native calls the pointer it was given.
   */
  public CalledNumber(long cPtr, boolean cMemoryOwn) {
    super(DatatypesJNI.CalledNumber_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CalledNumber obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete on collection, so an owned native object is released even if the caller never
   * called delete.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only when the inherited ownership flag is set, and clears that flag
   * first so a later call from finalize cannot free it again. The pointer is zeroed either way,
   * and super.delete then runs for the base class.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_CalledNumber(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public CalledNumber() {
    this(DatatypesJNI.new_CalledNumber__SWIG_0(), true);
  }

  /**
   * Builds from a single string, the same kind of input that the one-argument init takes.
   */
  public CalledNumber(String calledNumber) {
    this(DatatypesJNI.new_CalledNumber__SWIG_1(calledNumber), true);
  }

  /**
   * Builds from a separate URI and display name instead of one combined string.
   */
  public CalledNumber(String uri, String displayName) {
    this(DatatypesJNI.new_CalledNumber__SWIG_2(uri, displayName), true);
  }

  public String getRawData() {
    return DatatypesJNI.CalledNumber_getRawData(swigCPtr, this);
  }

  public String getInputName() {
    return DatatypesJNI.CalledNumber_getInputName(swigCPtr, this);
  }

  public String getUserId() {
    return DatatypesJNI.CalledNumber_getUserId(swigCPtr, this);
  }

  public String getPassword() {
    return DatatypesJNI.CalledNumber_getPassword(swigCPtr, this);
  }

  public String getDisplayName() {
    return DatatypesJNI.CalledNumber_getDisplayName(swigCPtr, this);
  }

  public String getDomain() {
    return DatatypesJNI.CalledNumber_getDomain(swigCPtr, this);
  }

  public String getUri() {
    return DatatypesJNI.CalledNumber_getUri(swigCPtr, this);
  }

  /**
   * The map wrapper is created with ownership false, so it is not the owner of the native data it
   * points to; the same holds for getHeaderParameters.
   */
  public StringToStringMap getUriParameters() {
    return new StringToStringMap(DatatypesJNI.CalledNumber_getUriParameters(swigCPtr, this), false);
  }

  public StringToStringMap getHeaderParameters() {
    return new StringToStringMap(DatatypesJNI.CalledNumber_getHeaderParameters(swigCPtr, this), false);
  }

  /**
   * Maps the native int through UriScheme.swigToEnum; a value outside 0 to 3 throws
   * IllegalArgumentException.
   */
  public UriScheme getUriScheme() {
    return UriScheme.swigToEnum(DatatypesJNI.CalledNumber_getUriScheme(swigCPtr, this));
  }

  /**
   * Reinitializes from a user id and a domain name, instead of from the single string the other
   * overload takes.
   */
  public void init(String userId, String domainName) {
    DatatypesJNI.CalledNumber_init__SWIG_0(swigCPtr, this, userId, domainName);
  }

  public void init(String calledNumber) {
    DatatypesJNI.CalledNumber_init__SWIG_1(swigCPtr, this, calledNumber);
  }

  /**
   * Each of these predicates returns the native boolean unchanged.
   */
  public boolean isIsEmpty() {
    return DatatypesJNI.CalledNumber_isIsEmpty(swigCPtr, this);
  }

  public boolean isIsSupportedUri() {
    return DatatypesJNI.CalledNumber_isIsSupportedUri(swigCPtr, this);
  }

  public boolean isIsSipOrSipsUri() {
    return DatatypesJNI.CalledNumber_isIsSipOrSipsUri(swigCPtr, this);
  }

  public void setUserId(String userId) {
    DatatypesJNI.CalledNumber_setUserId(swigCPtr, this, userId);
  }

  public void setDisplayName(String displayName) {
    DatatypesJNI.CalledNumber_setDisplayName(swigCPtr, this, displayName);
  }

  /**
   * Removes one URI parameter by name; header parameters have their own remover below.
   */
  public void removeUriParameter(String name) {
    DatatypesJNI.CalledNumber_removeUriParameter(swigCPtr, this, name);
  }

  public void removeHeaderParameter(String name) {
    DatatypesJNI.CalledNumber_removeHeaderParameter(swigCPtr, this, name);
  }

  public String generate() {
    return DatatypesJNI.CalledNumber_generate(swigCPtr, this);
  }

  public String getClassName() {
    return DatatypesJNI.CalledNumber_getClassName(swigCPtr, this);
  }

  /**
   * expansionMode is forwarded as given, while the no-argument form calls a separate native
   * overload.
   */
  public String toString(long expansionMode) {
    return DatatypesJNI.CalledNumber_toString__SWIG_0(swigCPtr, this, expansionMode);
  }

  public String toString() {
    return DatatypesJNI.CalledNumber_toString__SWIG_1(swigCPtr, this);
  }

  /**
   * Declared without values, so the no-argument constructor numbers them from the counter:
   * UNKNOWN=0, SIP=1, SIPS=2, TEL=3.
   */
  public enum UriScheme {

    UNKNOWN, SIP, SIPS, TEL;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Because each value equals its position, any int from 0 to 3 is found by index; all others
     * throw after the scan.
     */
    public static UriScheme swigToEnum(int swigValue) {
      UriScheme[] swigValues = UriScheme.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (UriScheme swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + UriScheme.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private UriScheme() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private UriScheme(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private UriScheme(UriScheme swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * Per-enum counter that the implicit constructor reads and advances.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Also implicitly numbered: URI is 0 and HEADER is 1.
   */
  public enum ParameterType {

    URI, HEADER;

    public final int swigValue() {
      return swigValue;
    }

    public static ParameterType swigToEnum(int swigValue) {
      ParameterType[] swigValues = ParameterType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (ParameterType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + ParameterType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ParameterType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ParameterType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ParameterType(ParameterType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
