/*
 * Turns a call's remote and local identifiers into display strings by passing them to a native
 * helper. The helper is built with Settings flags, a localization string map and an
 * AddressBookResolver, and the last two can be replaced later. generateCallDisplayData then
 * returns the computed strings as a CallDisplayData. ScreenHelper and each nested class wrap one
 * native pointer plus an ownership flag, and their delete methods free native memory only when
 * that flag is set.
 */
package com.allaza.sipmanager.datatypes;

public class ScreenHelper {
  /**
   * Whether delete must free the native object; the public constructors set it to true.
   */
  protected transient boolean swigCMemOwn;
  /**
   * Native address, or 0 once deleted. Each method passes it to DatatypesJNI, so a call made after
   * delete hands native code a 0 pointer.
   */
  private transient long swigCPtr;

  protected ScreenHelper(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, which is how a missing argument reaches native code.
   */
  protected static long getCPtr(ScreenHelper obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Clears the ownership flag before freeing and then zeroes the pointer, so the native delete
   * runs at most once, whether delete is called again or finalize follows.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DatatypesJNI.delete_ScreenHelper(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates an owning wrapper around a native helper built with no arguments.
   */
  public ScreenHelper() {
    this(DatatypesJNI.new_ScreenHelper__SWIG_0(), true);
  }

  /**
   * Each argument goes in as both its native pointer and its Java object; a null argument becomes
   * pointer 0.
   */
  public ScreenHelper(ScreenHelper.Settings settings, StringToStringMap localizationDict, ScreenHelper.AddressBookResolver contactResolver) {
    this(DatatypesJNI.new_ScreenHelper__SWIG_1(ScreenHelper.Settings.getCPtr(settings), settings, StringToStringMap.getCPtr(localizationDict), localizationDict, ScreenHelper.AddressBookResolver.getCPtr(contactResolver), contactResolver), true);
  }

  /**
   * Replaces the dictionary in the native helper; passing null sends pointer 0.
   */
  public void setLocalizationDictionary(StringToStringMap localizationDict) {
    DatatypesJNI.ScreenHelper_setLocalizationDictionary(swigCPtr, this, StringToStringMap.getCPtr(localizationDict), localizationDict);
  }

  public void setAddressBookResolver(ScreenHelper.AddressBookResolver contactResolver) {
    DatatypesJNI.ScreenHelper_setAddressBookResolver(swigCPtr, this, ScreenHelper.AddressBookResolver.getCPtr(contactResolver), contactResolver);
  }

  /**
   * The returned Settings is built with ownership false, so deleting it never frees the native
   * settings it points to.
   */
  public ScreenHelper.Settings getSettings() {
    return new ScreenHelper.Settings(DatatypesJNI.ScreenHelper_getSettings(swigCPtr, this), false);
  }

  /**
   * The result owns its native memory, which its own delete or finalize frees.
   */
  public ScreenHelper.CallDisplayData generateCallDisplayData(String remoteUser, String remoteDisplayName, String identity, String picture, String history, String localUser, String screenHint, String sanitizedUser) {
    return new ScreenHelper.CallDisplayData(DatatypesJNI.ScreenHelper_generateCallDisplayData(swigCPtr, this, remoteUser, remoteDisplayName, identity, picture, history, localUser, screenHint, sanitizedUser), true);
  }

  /**
   * Wraps a native contact lookup handed to ScreenHelper through its constructor or
   * setAddressBookResolver. Only the protected pointer constructor exists.
   */
  public static class AddressBookResolver {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected AddressBookResolver(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(ScreenHelper.AddressBookResolver obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }

    /**
     * Same once-only release as ScreenHelper.delete, freeing through this type's own native
     * destructor.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          DatatypesJNI.delete_ScreenHelper_AddressBookResolver(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Returns a new owning Contact wrapper around the native lookup result.
     */
    public ScreenHelper.Contact lookup(String remoteUser) {
      return new ScreenHelper.Contact(DatatypesJNI.ScreenHelper_AddressBookResolver_lookup(swigCPtr, this, remoteUser), true);
    }
  }

  /**
   * A name and picture pair held in native memory. The getters and setters read and write that
   * native object rather than Java fields.
   */
  public static class Contact {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected Contact(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(ScreenHelper.Contact obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          DatatypesJNI.delete_ScreenHelper_Contact(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public Contact() {
      this(DatatypesJNI.new_ScreenHelper_Contact__SWIG_0(), true);
    }

    public Contact(String name, String picture) {
      this(DatatypesJNI.new_ScreenHelper_Contact__SWIG_1(name, picture), true);
    }

    public String getName() {
      return DatatypesJNI.ScreenHelper_Contact_getName(swigCPtr, this);
    }

    public String getPicture() {
      return DatatypesJNI.ScreenHelper_Contact_getPicture(swigCPtr, this);
    }

    public void setName(String name) {
      DatatypesJNI.ScreenHelper_Contact_setName(swigCPtr, this, name);
    }

    public void setPicture(String picture) {
      DatatypesJNI.ScreenHelper_Contact_setPicture(swigCPtr, this, picture);
    }

    public String toString() {
      return DatatypesJNI.ScreenHelper_Contact_toString(swigCPtr, this);
    }
  }

  /**
   * Holds the display strings produced by generateCallDisplayData, each read back through its own
   * native getter.
   */
  public static class CallDisplayData {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected CallDisplayData(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(ScreenHelper.CallDisplayData obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          DatatypesJNI.delete_ScreenHelper_CallDisplayData(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public CallDisplayData() {
      this(DatatypesJNI.new_ScreenHelper_CallDisplayData__SWIG_0(), true);
    }

    public CallDisplayData(String remoteScreenForCallkit, String remoteScreenName, String remoteScreenText, String remoteContactPicture, String remoteHistoryScreenInfo, String localScreenText) {
      this(DatatypesJNI.new_ScreenHelper_CallDisplayData__SWIG_1(remoteScreenForCallkit, remoteScreenName, remoteScreenText, remoteContactPicture, remoteHistoryScreenInfo, localScreenText), true);
    }

    public String getRemoteNumberForCallkit() {
      return DatatypesJNI.ScreenHelper_CallDisplayData_getRemoteNumberForCallkit(swigCPtr, this);
    }

    public String getRemoteScreenName() {
      return DatatypesJNI.ScreenHelper_CallDisplayData_getRemoteScreenName(swigCPtr, this);
    }

    public String getRemoteScreenId() {
      return DatatypesJNI.ScreenHelper_CallDisplayData_getRemoteScreenId(swigCPtr, this);
    }

    public String getRemoteContactPicture() {
      return DatatypesJNI.ScreenHelper_CallDisplayData_getRemoteContactPicture(swigCPtr, this);
    }

    public String getRemoteHistoryScreenInfo() {
      return DatatypesJNI.ScreenHelper_CallDisplayData_getRemoteHistoryScreenInfo(swigCPtr, this);
    }

    public String getLocalScreenId() {
      return DatatypesJNI.ScreenHelper_CallDisplayData_getLocalScreenId(swigCPtr, this);
    }

    public String toString() {
      return DatatypesJNI.ScreenHelper_CallDisplayData_toString(swigCPtr, this);
    }
  }

  /**
   * Four flags kept in native memory, each read and written through its own DatatypesJNI call. The
   * no-argument constructor leaves their values to native code.
   */
  public static class Settings {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected Settings(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(ScreenHelper.Settings obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          DatatypesJNI.delete_ScreenHelper_Settings(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public Settings() {
      this(DatatypesJNI.new_ScreenHelper_Settings__SWIG_0(), true);
    }

    public Settings(boolean user_id_is_forbidden, boolean domain_is_forbidden, boolean truncate_after_dot, boolean debug) {
      this(DatatypesJNI.new_ScreenHelper_Settings__SWIG_1(user_id_is_forbidden, domain_is_forbidden, truncate_after_dot, debug), true);
    }

    public boolean isUserIdIsForbidden() {
      return DatatypesJNI.ScreenHelper_Settings_isUserIdIsForbidden(swigCPtr, this);
    }

    public boolean isDomainIsForbidden() {
      return DatatypesJNI.ScreenHelper_Settings_isDomainIsForbidden(swigCPtr, this);
    }

    public boolean isTruncateAfterDot() {
      return DatatypesJNI.ScreenHelper_Settings_isTruncateAfterDot(swigCPtr, this);
    }

    public boolean isDebug() {
      return DatatypesJNI.ScreenHelper_Settings_isDebug(swigCPtr, this);
    }

    public void setUserIdIsForbidden(boolean user_id_is_forbidden) {
      DatatypesJNI.ScreenHelper_Settings_setUserIdIsForbidden(swigCPtr, this, user_id_is_forbidden);
    }

    public void setDomainIsForbidden(boolean domain_is_forbidden) {
      DatatypesJNI.ScreenHelper_Settings_setDomainIsForbidden(swigCPtr, this, domain_is_forbidden);
    }

    public void setTruncateAfterDot(boolean truncate_after_dot) {
      DatatypesJNI.ScreenHelper_Settings_setTruncateAfterDot(swigCPtr, this, truncate_after_dot);
    }

    public void setDebug(boolean debug) {
      DatatypesJNI.ScreenHelper_Settings_setDebug(swigCPtr, this, debug);
    }

    public String toString() {
      return DatatypesJNI.ScreenHelper_Settings_toString(swigCPtr, this);
    }
  }
}
