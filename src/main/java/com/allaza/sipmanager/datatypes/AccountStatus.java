/*
 * Wraps a native account status object, a SipManagerObject subclass, behind a pointer that every
 * accessor forwards to DatatypesJNI. It is built empty or from an event type and account number,
 * then filled by loadFromSipEngine with a list of account ids. After that it is read through
 * counts, descriptions and an AccountInfoVector view.
 */
package com.allaza.sipmanager.datatypes;

public class AccountStatus extends SipManagerObject {
  private transient long swigCPtr;

  public AccountStatus(long cPtr, boolean cMemoryOwn) {
    // The superclass gets the upcast pointer, while this class keeps the original one for its own
    // native calls.
    super(DatatypesJNI.AccountStatus_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(AccountStatus obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears the inherited ownership flag before the native delete so a repeat call skips it, then
   * always hands on to the superclass's delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_AccountStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public AccountStatus() {
    this(DatatypesJNI.new_AccountStatus__SWIG_0(), true);
  }

  public AccountStatus(Events.EventType eventType, int associatedAccount) {
    this(DatatypesJNI.new_AccountStatus__SWIG_1(eventType.swigValue(), associatedAccount), true);
  }

  public int loadFromSipEngine(IntVector accountIds) {
    return DatatypesJNI.AccountStatus_loadFromSipEngine(swigCPtr, this, IntVector.getCPtr(accountIds), accountIds);
  }

  public String getShortDescription() {
    return DatatypesJNI.AccountStatus_getShortDescription(swigCPtr, this);
  }

  public String getLongDescription(long indentationLevel) {
    return DatatypesJNI.AccountStatus_getLongDescription(swigCPtr, this, indentationLevel);
  }

  public void printToLog(String description) {
    DatatypesJNI.AccountStatus_printToLog(swigCPtr, this, description);
  }

  public String getId() {
    return DatatypesJNI.AccountStatus_getId(swigCPtr, this);
  }

  public Events.EventType getEventType() {
    // A number with no matching constant makes swigToEnum throw IllegalArgumentException.
    return Events.EventType.swigToEnum(DatatypesJNI.AccountStatus_getEventType(swigCPtr, this));
  }

  public int getAssociatedAccount() {
    return DatatypesJNI.AccountStatus_getAssociatedAccount(swigCPtr, this);
  }

  public long getAccountCount() {
    return DatatypesJNI.AccountStatus_getAccountCount(swigCPtr, this);
  }

  public AccountInfoVector getAccountInfos() {
    // The returned vector does not own the native memory
    return new AccountInfoVector(DatatypesJNI.AccountStatus_getAccountInfos(swigCPtr, this), false);  
  }

  /**
   * Returns the class name reported by native code, not by Java reflection.
   */
  public String getClassName() {
    return DatatypesJNI.AccountStatus_getClassName(swigCPtr, this);
  }

  public String toString(long indentationLevel) {
    return DatatypesJNI.AccountStatus_toString__SWIG_0(swigCPtr, this, indentationLevel);
  }

  public String toString() {
    return DatatypesJNI.AccountStatus_toString__SWIG_1(swigCPtr, this);
  }

}
