package com.allaza.sipmanager.datatypes;

// JNI bridge for the SipManager datatypes.
// This file contains the SipManagerSettings, string map and vector, and ZRTP info bindings,
// together with the native constructors and destructors of the datatypes.
public class DatatypesJNI {
  /**
   * Convention for every method here: a long parameter followed by a proxy parameter is the native
   * address of that object. The proxy is passed as well so the Java object stays reachable while
   * the call runs, and its native memory cannot be released mid-call. Enum values cross as their
   * int codes. Names ending in __SWIG_0 and __SWIG_1 are overloads of one native function, and the
   * one with fewer parameters leaves the trailing argument at its native default. Until the native
   * library is loaded, every call here throws UnsatisfiedLinkError.
   */
  public final static native int SipManagerSettings_sipEnginePluginTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_sipEnginePluginTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_sipEnginePluginTypeToInt(int jarg1);
  public final static native String SipManagerSettings_sipEnginePluginTypeToString(int jarg1);
  /**
   * Each FromInt and FromString pair follows the overload rule above and yields the enum's int
   * code. ToInt and ToString turn that code back into a number or a name.
   */
  public final static native int SipManagerSettings_stunTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_stunTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_stunTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_stunTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_stunTypeToInt(int jarg1);
  public final static native String SipManagerSettings_stunTypeToString(int jarg1);
  public final static native int SipManagerSettings_sipMethodFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_sipMethodFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_sipMethodFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_sipMethodFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_sipMethodToInt(int jarg1);
  public final static native String SipManagerSettings_sipMethodToString(int jarg1);
  public final static native int SipManagerSettings_sipResponseCodeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_sipResponseCodeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_sipResponseCodeToInt(int jarg1);
  public final static native String SipManagerSettings_sipResponseCodeToString(int jarg1);
  public final static native int SipManagerSettings_srtpTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_srtpTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_srtpTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_srtpTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_srtpTypeToInt(int jarg1);
  public final static native String SipManagerSettings_srtpTypeToString(int jarg1);
  public final static native int SipManagerSettings_zrtpPluginTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_zrtpPluginTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_zrtpPluginTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_zrtpPluginTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_zrtpPluginTypeToInt(int jarg1);
  public final static native String SipManagerSettings_zrtpPluginTypeToString(int jarg1);
  /**
   * Frees the native object at this address, after which the address is invalid. Call it exactly
   * once, and only for an object Java owns. Freeing twice, or freeing an object still owned on the
   * native side, corrupts native memory.
   */
  public final static native void delete_SipManagerSettings(long jarg1);
  /**
   * Returns the address of a new native object. The caller owns it and must release it with
   * delete_SipManagerSettings.
   */
  public final static native long new_SipManagerSettings();
  public final static native String SipManagerSettings_toString__SWIG_0(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native String SipManagerSettings_toString__SWIG_1(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_toJson__SWIG_0(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native String SipManagerSettings_toJson__SWIG_1(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_validateSettings(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_setSpeexQuality(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setSpeexComplexity(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setWaitForSoundDeviceCallbackThreshold(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setWaitForSoundDeviceCallbackMaxDuration(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setTcpKeepAliveIntervalDuringCall(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setTcpKeepAliveIntervalWhenIdle(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setTlsKeepAliveIntervalDuringCall(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setTlsKeepAliveIntervalWhenIdle(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setSrtpProbationCountInit(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setSrtpType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setTlsCaBuffer(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setTlsCaListFile(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setTlsCaListPath(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setTlsCertificateBuffer(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setTlsCertificateFile(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setTlsPrivateKeyBuffer(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setTlsPrivateKeyFile(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setTlsPrivateKeyPassword(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setTlsRequireClientCertificate(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setTlsVerifyClient(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setTlsVerifyServer(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setSoundFileRingToneDefault(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileRingToneExtension(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileRingbackTone(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileStreamingHoldMusic(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileZrtpNotSecure(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileZrtpSecure(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setStunType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setTransferRequiresReplace(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setUseInactiveForHandoverReinviteDuringRemoteHold(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setUserAgent(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setWaitForServerResponseOnShutdown(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setZrtpPluginType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native long SipManagerSettings_srtpCryptoSuites(long jarg1, SipManagerSettings jarg1_);
  /**
   * __SWIG_1 copies the given map, so later changes to either map do not show in the other.
   */
  public final static native long new_StringToIntMap__SWIG_0();
  public final static native long new_StringToIntMap__SWIG_1(long jarg1, StringToIntMap jarg1_);
  /**
   * Returns a newly allocated iterator that equals end() when the key is absent. Test the result
   * with isNot against end(), not by checking the address for zero. Every iterator from find,
   * begin, end or getNextUnchecked is a separate native object and needs its own
   * delete_StringToIntMap_Iterator.
   */
  public final static native long StringToIntMap_find(long jarg1, StringToIntMap jarg1_, String jarg2);
  public final static native long StringToIntMap_end(long jarg1, StringToIntMap jarg1_);
  public final static native void StringToIntMap_clear(long jarg1, StringToIntMap jarg1_);
  public final static native boolean StringToIntMap_isEmpty(long jarg1, StringToIntMap jarg1_);
  /**
   * The count comes back as int to match Java collection sizes, while the multimap below reports
   * its size as long.
   */
  public final static native int StringToIntMap_sizeImpl(long jarg1, StringToIntMap jarg1_);
  public final static native long StringToIntMap_begin(long jarg1, StringToIntMap jarg1_);
  public final static native boolean StringToIntMap_containsImpl(long jarg1, StringToIntMap jarg1_, String jarg2);
  /**
   * Stores the value under the key and replaces any value already there, without reporting the old
   * one. A caller that needs the previous value must read it through find first.
   */
  public final static native void StringToIntMap_putUnchecked(long jarg1, StringToIntMap jarg1_, String jarg2, int jarg3);
  /**
   * Erases the entry the iterator points at, without checking it, as the name says. The iterator
   * must come from this same map and must not equal end(). In C++ erasing end() or another map's
   * iterator is undefined behaviour. After the call the iterator refers to a removed entry, so it
   * must not be read, advanced or compared again; only its own delete is still allowed.
   */
  public final static native void StringToIntMap_removeUnchecked(long jarg1, StringToIntMap jarg1_, long jarg2, StringToIntMap.Iterator jarg2_);
  public final static native void delete_StringToIntMap(long jarg1);
  /**
   * getKey, getValue and setValue dereference the iterator, so they must not be called on end().
   * setValue writes straight into the map entry.
   */
  public final static native String StringToIntMap_Iterator_getKey(long jarg1, StringToIntMap.Iterator jarg1_);
  public final static native int StringToIntMap_Iterator_getValue(long jarg1, StringToIntMap.Iterator jarg1_);
  public final static native void StringToIntMap_Iterator_setValue(long jarg1, StringToIntMap.Iterator jarg1_, int jarg2);
  /**
   * Returns a new native iterator one step past this one and leaves this one where it was. Both
   * must be freed separately. Calling it on an end() iterator steps past the end, which C++ does
   * not allow.
   */
  public final static native long StringToIntMap_Iterator_getNextUnchecked(long jarg1, StringToIntMap.Iterator jarg1_);
  /**
   * This is the loop test for walking from begin() to end(). It is true while the two iterators
   * point at different entries, and both must belong to the same map.
   */
  public final static native boolean StringToIntMap_Iterator_isNot(long jarg1, StringToIntMap.Iterator jarg1_, long jarg2, StringToIntMap.Iterator jarg2_);
  public final static native void delete_StringToIntMap_Iterator(long jarg1);
  public final static native long new_StringToStringMap__SWIG_0();
  public final static native long new_StringToStringMap__SWIG_1(long jarg1, StringToStringMap jarg1_);
  public final static native long StringToStringMap_find(long jarg1, StringToStringMap jarg1_, String jarg2);
  public final static native long StringToStringMap_end(long jarg1, StringToStringMap jarg1_);
  public final static native void StringToStringMap_clear(long jarg1, StringToStringMap jarg1_);
  public final static native boolean StringToStringMap_isEmpty(long jarg1, StringToStringMap jarg1_);
  public final static native int StringToStringMap_sizeImpl(long jarg1, StringToStringMap jarg1_);
  public final static native long StringToStringMap_begin(long jarg1, StringToStringMap jarg1_);
  public final static native boolean StringToStringMap_containsImpl(long jarg1, StringToStringMap jarg1_, String jarg2);
  public final static native void StringToStringMap_putUnchecked(long jarg1, StringToStringMap jarg1_, String jarg2, String jarg3);
  /**
   * Same rule as StringToIntMap_removeUnchecked. The iterator must come from this map and must not
   * be end(), and after the call it may only be deleted.
   */
  public final static native void StringToStringMap_removeUnchecked(long jarg1, StringToStringMap jarg1_, long jarg2, StringToStringMap.Iterator jarg2_);
  public final static native void delete_StringToStringMap(long jarg1);
  public final static native String StringToStringMap_Iterator_getKey(long jarg1, StringToStringMap.Iterator jarg1_);
  public final static native String StringToStringMap_Iterator_getValue(long jarg1, StringToStringMap.Iterator jarg1_);
  public final static native void StringToStringMap_Iterator_setValue(long jarg1, StringToStringMap.Iterator jarg1_, String jarg2);
  public final static native long StringToStringMap_Iterator_getNextUnchecked(long jarg1, StringToStringMap.Iterator jarg1_);
  public final static native boolean StringToStringMap_Iterator_isNot(long jarg1, StringToStringMap.Iterator jarg1_, long jarg2, StringToStringMap.Iterator jarg2_);
  public final static native void delete_StringToStringMap_Iterator(long jarg1);
  public final static native long new_StringToStringMultimap__SWIG_0();
  public final static native long new_StringToStringMultimap__SWIG_1(long jarg1, StringToStringMultimap jarg1_);
  public final static native long StringToStringMultimap_getValues(long jarg1, StringToStringMultimap jarg1_, String jarg2);
  public final static native long StringToStringMultimap_erase(long jarg1, StringToStringMultimap jarg1_, String jarg2);
  public final static native void StringToStringMultimap_emplace(long jarg1, StringToStringMultimap jarg1_, String jarg2, String jarg3);
  public final static native boolean StringToStringMultimap_empty(long jarg1, StringToStringMultimap jarg1_);
  /**
   * The size comes back as long rather than int, so a caller needing an int has to narrow it.
   */
  public final static native long StringToStringMultimap_size(long jarg1, StringToStringMultimap jarg1_);
  public final static native boolean StringToStringMultimap_hasKey(long jarg1, StringToStringMultimap jarg1_, String jarg2);
  public final static native void StringToStringMultimap_clear(long jarg1, StringToStringMultimap jarg1_);
  public final static native void delete_StringToStringMultimap(long jarg1);
  public final static native long new_StringVector__SWIG_0();
  public final static native long new_StringVector__SWIG_1(long jarg1, StringVector jarg1_);
  /**
   * Builds a vector of jarg1 copies of jarg2. For example, (2, "x") gives ["x", "x"].
   */
  public final static native long new_StringVector__SWIG_2(int jarg1, String jarg2);
  public final static native int StringVector_doSize(long jarg1, StringVector jarg1_);
  public final static native long StringVector_capacity(long jarg1, StringVector jarg1_);
  /**
   * Only preallocates storage. Size and contents stay the same.
   */
  public final static native void StringVector_reserve(long jarg1, StringVector jarg1_, long jarg2);
  public final static native boolean StringVector_isEmpty(long jarg1, StringVector jarg1_);
  public final static native void StringVector_clear(long jarg1, StringVector jarg1_);
  /**
   * Replaces the element at the index and returns the value it held before. The index must lie in
   * 0..size-1.
   */
  public final static native String StringVector_doSet(long jarg1, StringVector jarg1_, int jarg2, String jarg3);
  /**
   * The index must lie in 0..size-1.
   */
  public final static native String StringVector_doGet(long jarg1, StringVector jarg1_, int jarg2);
  public final static native void StringVector_doAdd__SWIG_0(long jarg1, StringVector jarg1_, String jarg2);
  /**
   * Inserts before the given index and shifts later elements up by one. The index may equal size,
   * which appends.
   */
  public final static native void StringVector_doAdd__SWIG_1(long jarg1, StringVector jarg1_, int jarg2, String jarg3);
  /**
   * Removes and returns the element at the index, and later elements shift down by one.
   */
  public final static native String StringVector_doRemove(long jarg1, StringVector jarg1_, int jarg2);
  /**
   * Removes elements from the first index up to, but not including, the second. For example, (1,
   * 3) on five elements removes positions 1 and 2 and leaves three.
   */
  public final static native void StringVector_doRemoveRange(long jarg1, StringVector jarg1_, int jarg2, int jarg3);
  public final static native void delete_StringVector(long jarg1);
  /**
   * The ZrtpInfo setters write into the native object at the given address. Its values live only
   * there and vanish once delete_ZrtpInfo frees it.
   */
  public final static native long new_ZrtpInfo();
  public final static native long ZrtpInfo_getSecureSince(long jarg1, ZrtpInfo jarg1_);
  public final static native void ZrtpInfo_setSecureSince(long jarg1, ZrtpInfo jarg1_, long jarg2);
  public final static native int ZrtpInfo_getSecurityLevel(long jarg1, ZrtpInfo jarg1_);
  public final static native void ZrtpInfo_setSecurityLevel(long jarg1, ZrtpInfo jarg1_, int jarg2);
  public final static native boolean ZrtpInfo_isZrtpPluginIsActive(long jarg1, ZrtpInfo jarg1_);
  public final static native void ZrtpInfo_setZrtpPluginIsActive(long jarg1, ZrtpInfo jarg1_, boolean jarg2);
  public final static native String ZrtpInfo_getCipherName(long jarg1, ZrtpInfo jarg1_);
  public final static native void ZrtpInfo_setCipherName(long jarg1, ZrtpInfo jarg1_, String jarg2);
  public final static native String ZrtpInfo_getAuthName(long jarg1, ZrtpInfo jarg1_);
  public final static native void ZrtpInfo_setAuthName(long jarg1, ZrtpInfo jarg1_, String jarg2);
  public final static native String ZrtpInfo_getHashName(long jarg1, ZrtpInfo jarg1_);
  public final static native void ZrtpInfo_setHashName(long jarg1, ZrtpInfo jarg1_, String jarg2);
  public final static native String ZrtpInfo_getPublicKeyExchangeName(long jarg1, ZrtpInfo jarg1_);
  public final static native void ZrtpInfo_setPublicKeyExchangeName(long jarg1, ZrtpInfo jarg1_, String jarg2);
  public final static native void ZrtpInfo_setShortAuthenticationStringName(long jarg1, ZrtpInfo jarg1_, String jarg2);
  public final static native String ZrtpInfo_getShortAuthenticationStringName(long jarg1, ZrtpInfo jarg1_);
  public final static native String ZrtpInfo_getShortAuthenticationString(long jarg1, ZrtpInfo jarg1_);
  public final static native void ZrtpInfo_setShortAuthenticationString(long jarg1, ZrtpInfo jarg1_, String jarg2);
  public final static native boolean ZrtpInfo_isShortAuthenticationStringIsConfirmed(long jarg1, ZrtpInfo jarg1_);
  public final static native void ZrtpInfo_setShortAuthenticationStringIsConfirmed(long jarg1, ZrtpInfo jarg1_, boolean jarg2);
  public final static native String ZrtpInfo_getClassName(long jarg1, ZrtpInfo jarg1_);
  public final static native String ZrtpInfo_getPeerClientId(long jarg1, ZrtpInfo jarg1_);
  public final static native void ZrtpInfo_setPeerClientId(long jarg1, ZrtpInfo jarg1_, String jarg2);
  public final static native String ZrtpInfo_toString__SWIG_0(long jarg1, ZrtpInfo jarg1_, long jarg2);
  public final static native String ZrtpInfo_toString__SWIG_1(long jarg1, ZrtpInfo jarg1_);
  public final static native int ZrtpInfo_securityLevelFromInt(int jarg1);
  public final static native int ZrtpInfo_securityLevelToInt(int jarg1);
  public final static native String ZrtpInfo_securityLevelToString(int jarg1);
  public final static native void delete_ZrtpInfo(long jarg1);
  /**
   * Converts a ZrtpInfo address into the address of its native base class. The two can differ, so
   * a ZrtpInfo pointer has to pass through this before it is used where the base type is expected.
   * It must never be handed on unchanged.
   */
  public final static native long ZrtpInfo_SWIGUpcast(long jarg1);
  /**
   * Each of these destructors follows the same rule as delete_SipManagerSettings: call it once,
   * and only for an object Java owns.
   */
  public final static native void delete_AccountInfo(long jarg1);
  public final static native void delete_AccountInfoVector(long jarg1);
  public final static native void delete_AccountSettings(long jarg1);
  public final static native void delete_AccountSettingsVector(long jarg1);
  public final static native void delete_AccountSettings_ServerSet(long jarg1);
  public final static native void delete_AccountStatus(long jarg1);
  public final static native void delete_AndroidAudioSettings(long jarg1);
  public final static native void delete_CallConnectFlagsSet(long jarg1);
  public final static native void delete_CallConnectFlagsSet_Iterator(long jarg1);
  public final static native void delete_CallInfo(long jarg1);
  public final static native void delete_CallInfoVector(long jarg1);
  public final static native void delete_CallMediaDumpSwigImpl(long jarg1);
  public final static native void delete_CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl(long jarg1);
  public final static native void delete_CallStatus(long jarg1);
  public final static native void delete_CalledNumber(long jarg1);
  public final static native void delete_Constants(long jarg1);
  public final static native void delete_DesiredCallStateVector(long jarg1);
  public final static native void delete_DialParams(long jarg1);
  public final static native void delete_Events(long jarg1);
  public final static native void delete_IntVector(long jarg1);
  public final static native void delete_RingingBehavior(long jarg1);
  public final static native void delete_ScreenHelper(long jarg1);
  public final static native void delete_ScreenHelper_AddressBookResolver(long jarg1);
  public final static native void delete_ScreenHelper_CallDisplayData(long jarg1);
  public final static native void delete_ScreenHelper_Contact(long jarg1);
  public final static native void delete_ScreenHelper_Settings(long jarg1);
  public final static native void delete_ServerSetVector(long jarg1);
  public final static native void delete_SipManagerObject(long jarg1);
  /**
   * Each new_ function returns the address of a fresh native object owned by the caller. An
   * overload taking an object of its own type copies it, so the original and the copy change and
   * are freed independently. The __SWIG_2 vector overloads build a given count of copies of one
   * element; for example (3, x) gives three elements equal to x.
   */
  public final static native long new_AccountInfoVector__SWIG_0();
  public final static native long new_AccountInfoVector__SWIG_1(long jarg1, AccountInfoVector jarg1_);
  public final static native long new_AccountInfoVector__SWIG_2(int jarg1, long jarg2, AccountInfo jarg2_);
  public final static native long new_AccountInfo__SWIG_0();
  public final static native long new_AccountInfo__SWIG_1(int jarg1, boolean jarg2, String jarg3, boolean jarg4, int jarg5, int jarg6, int jarg7, String jarg8, boolean jarg9, String jarg10, String jarg11, int jarg12);
  public final static native long new_AccountSettingsVector__SWIG_0();
  public final static native long new_AccountSettingsVector__SWIG_1(long jarg1, AccountSettingsVector jarg1_);
  public final static native long new_AccountSettingsVector__SWIG_2(int jarg1, long jarg2, AccountSettings jarg2_);
  public final static native long new_AccountSettings_ServerSet__SWIG_0();
  public final static native long new_AccountSettings_ServerSet__SWIG_1(String jarg1, String jarg2, String jarg3, String jarg4);
  public final static native long new_AccountSettings_ServerSet__SWIG_2(String jarg1, String jarg2, String jarg3);
  public final static native long new_AccountSettings__SWIG_0();
  public final static native long new_AccountSettings__SWIG_1(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, String jarg8);
  public final static native long new_AccountStatus__SWIG_0();
  public final static native long new_AccountStatus__SWIG_1(int jarg1, int jarg2);
  public final static native long new_AccountUserData__SWIG_0();
  public final static native long new_AccountUserData__SWIG_1(long jarg1, AccountSettings jarg1_);
  public final static native long new_AndroidAudioSettings();
  public final static native long new_CallConnectFlagsSet__SWIG_0();
  public final static native long new_CallConnectFlagsSet__SWIG_1(long jarg1, CallConnectFlagsSet jarg1_);
  public final static native long new_CallInfo();
  public final static native long new_CallInfoVector__SWIG_0();
  public final static native long new_CallInfoVector__SWIG_1(long jarg1, CallInfoVector jarg1_);
  public final static native long new_CallInfoVector__SWIG_2(int jarg1, long jarg2, CallInfo jarg2_);
  public final static native long new_CallMediaDumpSwigImpl();
  public final static native long new_CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl();
  public final static native long new_CallStatus__SWIG_0();
  public final static native long new_CallStatus__SWIG_1(int jarg1, long jarg2, IntVector jarg2_, long jarg3, CallInfoVector jarg3_);
  public final static native long new_CallStatus__SWIG_2(int jarg1, long jarg2, IntVector jarg2_);
  public final static native long new_CallUserData();
  public final static native long new_CalledNumber__SWIG_0();
  public final static native long new_CalledNumber__SWIG_1(String jarg1);
  public final static native long new_CalledNumber__SWIG_2(String jarg1, String jarg2);
  public final static native long new_Constants();
  public final static native long new_DesiredCallStateVector__SWIG_0();
  public final static native long new_DesiredCallStateVector__SWIG_1(long jarg1, DesiredCallStateVector jarg1_);
  public final static native long new_DesiredCallStateVector__SWIG_2(int jarg1, int jarg2);
  public final static native long new_DialParams();
  public final static native long new_Events();
  public final static native long new_IntVector__SWIG_0();
  public final static native long new_IntVector__SWIG_1(long jarg1, IntVector jarg1_);
  public final static native long new_IntVector__SWIG_2(int jarg1, int jarg2);
  public final static native long new_ScreenHelper_CallDisplayData__SWIG_0();
  public final static native long new_ScreenHelper_CallDisplayData__SWIG_1(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6);
  public final static native long new_ScreenHelper_Contact__SWIG_0();
  public final static native long new_ScreenHelper_Contact__SWIG_1(String jarg1, String jarg2);
  public final static native long new_ScreenHelper_Settings__SWIG_0();
  public final static native long new_ScreenHelper_Settings__SWIG_1(boolean jarg1, boolean jarg2, boolean jarg3, boolean jarg4);
  public final static native long new_ScreenHelper__SWIG_0();
  public final static native long new_ScreenHelper__SWIG_1(long jarg1, ScreenHelper.Settings jarg1_, long jarg2, StringToStringMap jarg2_, long jarg3, ScreenHelper.AddressBookResolver jarg3_);
  public final static native long new_ServerSetVector__SWIG_0();
  public final static native long new_ServerSetVector__SWIG_1(long jarg1, ServerSetVector jarg1_);
  public final static native long new_ServerSetVector__SWIG_2(int jarg1, long jarg2, AccountSettings.ServerSet jarg2_);
}
