/*
 * Wraps a native ZrtpInfo object, a SipManagerObject subtype, behind its own long handle. Each
 * getter and setter makes one native call, and SecurityLevel crosses as an int through swigValue
 * and swigToEnum. Static helpers convert a SecurityLevel without needing an instance. delete frees
 * the derived native object when owned, then runs the superclass's delete.
 */
package com.allaza.sipmanager.datatypes;

public class ZrtpInfo extends SipManagerObject {
  /**
   * Handle typed as this class; the superclass keeps its own handle, which was obtained by
   * upcasting.
   */
  private transient long swigCPtr;

  protected ZrtpInfo(long cPtr, boolean cMemoryOwn) {
    // The superclass receives the handle converted by ZrtpInfo_SWIGUpcast, while this class stores
    // the unconverted one for its own calls.
    super(DatatypesJNI.ZrtpInfo_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ZrtpInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // swigCMemOwn is the superclass's flag; it is set to false here before the native delete, so
      // it is already false when super.delete() runs below.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_ZrtpInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
    // This runs even when this handle is already 0, so every call reaches the superclass's
    // cleanup.
    super.delete();
  }

  public ZrtpInfo() {
    this(DatatypesJNI.new_ZrtpInfo(), true);
  }

  public boolean isZrtpPluginIsActive() {
    return DatatypesJNI.ZrtpInfo_isZrtpPluginIsActive(swigCPtr, this);
  }

  public boolean isShortAuthenticationStringIsConfirmed() {
    return DatatypesJNI.ZrtpInfo_isShortAuthenticationStringIsConfirmed(swigCPtr, this);
  }

  public SecurityLevel getSecurityLevel() {
    // swigToEnum throws IllegalArgumentException if the native int matches no SecurityLevel
    // constant.
    return SecurityLevel.swigToEnum(DatatypesJNI.ZrtpInfo_getSecurityLevel(swigCPtr, this));
  }

  public long getSecureSince() {
    return DatatypesJNI.ZrtpInfo_getSecureSince(swigCPtr, this);
  }

  public String getPeerClientId() {
    return DatatypesJNI.ZrtpInfo_getPeerClientId(swigCPtr, this);
  }

  public String getHashName() {
    return DatatypesJNI.ZrtpInfo_getHashName(swigCPtr, this);
  }

  public String getCipherName() {
    return DatatypesJNI.ZrtpInfo_getCipherName(swigCPtr, this);
  }

  public String getAuthName() {
    return DatatypesJNI.ZrtpInfo_getAuthName(swigCPtr, this);
  }

  public String getShortAuthenticationStringName() {
    return DatatypesJNI.ZrtpInfo_getShortAuthenticationStringName(swigCPtr, this);
  }

  public String getPublicKeyExchangeName() {
    return DatatypesJNI.ZrtpInfo_getPublicKeyExchangeName(swigCPtr, this);
  }

  public String getShortAuthenticationString() {
    return DatatypesJNI.ZrtpInfo_getShortAuthenticationString(swigCPtr, this);
  }

  public void setZrtpPluginIsActive(boolean state) {
    DatatypesJNI.ZrtpInfo_setZrtpPluginIsActive(swigCPtr, this, state);
  }

  public void setShortAuthenticationStringIsConfirmed(boolean state) {
    DatatypesJNI.ZrtpInfo_setShortAuthenticationStringIsConfirmed(swigCPtr, this, state);
  }

  public void setSecurityLevel(SecurityLevel level) {
    // A null level throws NullPointerException before any native call is made.
    DatatypesJNI.ZrtpInfo_setSecurityLevel(swigCPtr, this, level.swigValue());
  }

  public void setSecureSince(long time) {
    DatatypesJNI.ZrtpInfo_setSecureSince(swigCPtr, this, time);
  }

  public void setPeerClientId(String value) {
    DatatypesJNI.ZrtpInfo_setPeerClientId(swigCPtr, this, value);
  }

  public void setHashName(String value) {
    DatatypesJNI.ZrtpInfo_setHashName(swigCPtr, this, value);
  }

  public void setCipherName(String value) {
    DatatypesJNI.ZrtpInfo_setCipherName(swigCPtr, this, value);
  }

  public void setAuthName(String value) {
    DatatypesJNI.ZrtpInfo_setAuthName(swigCPtr, this, value);
  }

  public void setShortAuthenticationStringName(String value) {
    DatatypesJNI.ZrtpInfo_setShortAuthenticationStringName(swigCPtr, this, value);
  }

  public void setPublicKeyExchangeName(String value) {
    DatatypesJNI.ZrtpInfo_setPublicKeyExchangeName(swigCPtr, this, value);
  }

  public void setShortAuthenticationString(String value) {
    DatatypesJNI.ZrtpInfo_setShortAuthenticationString(swigCPtr, this, value);
  }

  public static String securityLevelToString(SecurityLevel level) {
    // Returns the native description of the level's int value, and no instance is needed.
    return DatatypesJNI.ZrtpInfo_securityLevelToString(level.swigValue());
  }

  public static int securityLevelToInt(SecurityLevel level) {
    return DatatypesJNI.ZrtpInfo_securityLevelToInt(level.swigValue());
  }

  public static SecurityLevel securityLevelFromInt(int level) {
    // The int passes through the native conversion first, and its result is then mapped by
    // swigToEnum, which throws for any value outside 0 to 2.
    return SecurityLevel.swigToEnum(DatatypesJNI.ZrtpInfo_securityLevelFromInt(level));
  }

  @Override
  public String getClassName() {
    return DatatypesJNI.ZrtpInfo_getClassName(swigCPtr, this);
  }

  /**
   * The long argument is forwarded unchanged to the native formatter, while the no-argument
   * toString uses a separate native call.
   */
  public String toString(long level) {
    return DatatypesJNI.ZrtpInfo_toString__SWIG_0(swigCPtr, this, level);
  }

  @Override
  public String toString() {
    return DatatypesJNI.ZrtpInfo_toString__SWIG_1(swigCPtr, this);
  }

/**
 * Each constant uses the no-argument constructor, so the SwigNext counter gives PENDING,
 * NOT_SECURE and SECURE the values 0, 1 and 2. swigToEnum maps ints back, trying the value as an
 * index before scanning.
 */
public enum SecurityLevel {
    PENDING,
    NOT_SECURE,
    SECURE;

    public final int swigValue() {
      return swigValue;
    }

    public static SecurityLevel swigToEnum(int swigValue) {
      SecurityLevel[] swigValues = SecurityLevel.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (SecurityLevel swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + SecurityLevel.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private SecurityLevel() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private SecurityLevel(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private SecurityLevel(SecurityLevel swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
