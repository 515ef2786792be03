/*
 * Holds native per-account data, built empty or from an AccountSettings. Static helpers turn the
 * registration status, handover status and handover reason enums into text by passing each
 * constant's number to native code. The three nested enums map constants to those numbers in both
 * directions. There is no finalize(), so garbage collection never calls delete().
 */
package com.allaza.sipmanager.datatypes;

public class AccountUserData {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AccountUserData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AccountUserData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * On an owning instance, the first call clears the flag and throws UnsupportedOperationException
   * with the pointer still set. A second call then finds the flag clear and only zeroes the
   * pointer.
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

  public AccountUserData() {
    this(DatatypesJNI.new_AccountUserData__SWIG_0(), true);
  }

  public AccountUserData(AccountSettings account) {
    this(DatatypesJNI.new_AccountUserData__SWIG_1(AccountSettings.getCPtr(account), account), true);
  }

  /**
   * Calls swigValue() on the argument, so a null status throws NullPointerException before any
   * native call.
   */
  public static String registrationStatusToString(RegistrationStatus status) {
    return DatatypesJNI.AccountUserData_registrationStatusToString(status.swigValue());
  }

  public static String handoverStatusToString(HandoverStatus handoverStatus) {
    return DatatypesJNI.AccountUserData_handoverStatusToString(handoverStatus.swigValue());
  }

  public static String handoverReasonToString(HandoverReason handoverReason) {
    return DatatypesJNI.AccountUserData_handoverReasonToString(handoverReason.swigValue());
  }

  public enum RegistrationStatus {
    UNREGISTERED(0),
    REGISTERING(1),
    REGISTERED(2),
    UNREGISTERING(3);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Tries the constant at the value's own position first, then scans all constants, then throws.
     * For example, 2 lands on REGISTERED directly, while -1 or 4 fails both steps and raises
     * IllegalArgumentException.
     */
    public static RegistrationStatus swigToEnum(int swigValue) {
      RegistrationStatus[] swigValues = RegistrationStatus.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (RegistrationStatus swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + RegistrationStatus.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private RegistrationStatus() {
      this.swigValue = SwigNext.next++;
    }

    /**
     * Records the next free number, so a constant declared later without a value would continue
     * from this one.
     */
    @SuppressWarnings("unused")
    private RegistrationStatus(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private RegistrationStatus(RegistrationStatus swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter sits in a nested class because an enum constructor may not read or write the
     * enum's own non-constant static fields.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

  public enum HandoverReason {
    NONE(0),
    IP_ADDRESS_CHANGE(1),
    TRANSPORT_DISCONNECT(2),
    RETRY(3);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Same lookup as in RegistrationStatus: 3 returns RETRY at once, and 7 throws.
     */
    public static HandoverReason swigToEnum(int swigValue) {
      HandoverReason[] swigValues = HandoverReason.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (HandoverReason swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + HandoverReason.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private HandoverReason() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private HandoverReason(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private HandoverReason(HandoverReason swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public enum HandoverStatus {
    NO_HANDOVER(0),
    UNREGISTERING_FOR_HANDOVER(1),
    REREGISTERING_FOR_HANDOVER(2);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Valid inputs are 0 to 2; for example, 1 returns UNREGISTERING_FOR_HANDOVER.
     */
    public static HandoverStatus swigToEnum(int swigValue) {
      HandoverStatus[] swigValues = HandoverStatus.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (HandoverStatus swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + HandoverStatus.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private HandoverStatus() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private HandoverStatus(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private HandoverStatus(HandoverStatus swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
