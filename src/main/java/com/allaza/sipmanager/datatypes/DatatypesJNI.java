/*
 * Declares the static native entry points through which the Java proxy types of the datatypes
 * package reach native objects and values. Instance operations take the object's native address as
 * a long together with its Java proxy, while class-level constants and enum conversions take plain
 * ints, longs, floats or Strings. Native objects come from new_ calls or from getters and parsers
 * that return a long address. They are read and changed through the accessor natives and released
 * through the matching delete_ call, after which their address must not be passed again. The
 * vector, map, set and multimap families follow SWIG's container naming, so list, map and set
 * proxies drive them through size, get, set, add, remove and iterator calls.
 */
package com.allaza.sipmanager.datatypes;

/**
 * Holds no fields and no Java logic, since its members are static natives, so there is nothing to
 * instantiate it for. JNI resolves these methods by a symbol that contains this class's fully
 * qualified name, so moving the class to another package or renaming it changes the prefix of the
 * symbol for every method here, even if no single method changes.
 */
public class DatatypesJNI {

    /**
     * Under SWIG's std::vector mapping, doGet reads the element at the given index. For an object
     * element type such as AccountInfo it returns the address of that element inside the vector,
     * not of a copy. The address stays valid only while the vector's storage does. An insert that
     * grows past capacity, or a removal at or before that index, moves elements, and the address
     * then no longer points at the same AccountInfo. An index outside 0 to size-1 surfaces in Java
     * as an IndexOutOfBoundsException under that mapping.
     */
    public final static native long AccountInfoVector_doGet(long jarg1, AccountInfoVector jarg1_, int jarg2);
    /**
     * Replaces the element at jarg2 with a copy of the AccountInfo at jarg3 and returns the
     * address of a copy of the element it replaced, which the Java side wraps separately from the
     * vector. jarg3_ is the replacement's proxy and keeps it reachable while its address is being
     * copied. Example: a vector holding A, B, C after doSet(1, D) holds A, D, C, and the call
     * returns a fresh copy of B.
     */
    public final static native long AccountInfoVector_doSet(long jarg1, AccountInfoVector jarg1_, int jarg2, long jarg3, AccountInfo jarg3_);
    /**
     * Appends a copy of the AccountInfo at jarg2, growing size by one. The __SWIG_0 and __SWIG_1
     * suffixes give the two add forms distinct Java names, so each binds to its own native symbol
     * even though both are "add". If size equals capacity before the call, the append reallocates
     * the storage, and addresses obtained earlier from doGet no longer refer to the vector's
     * elements.
     */
    public final static native void AccountInfoVector_doAdd__SWIG_0(long jarg1, AccountInfoVector jarg1_, long jarg2, AccountInfo jarg2_);
    /**
     * Inserts a copy at index jarg2 and shifts later elements up by one. Valid indices run from 0
     * to size inclusive, and index size appends. Example: with A, B, inserting C at 1 gives A, C,
     * B. Inserting at 2 gives A, B, C. Inserting at 3 is out of range and is reported as an
     * IndexOutOfBoundsException rather than extending the vector.
     */
    public final static native void AccountInfoVector_doAdd__SWIG_1(long jarg1, AccountInfoVector jarg1_, int jarg2, long jarg3, AccountInfo jarg3_);
    /**
     * Removes the element at jarg2 and returns the address of a copy of it, so Java can still read
     * the removed AccountInfo after the vector has dropped it. Example: on A, B, C, doRemove(0)
     * returns a copy of A and leaves B, C with size 2. Later elements shift down, so an address
     * taken from doGet(1) before the call now sees the slot that holds C.
     */
    public final static native long AccountInfoVector_doRemove(long jarg1, AccountInfoVector jarg1_, int jarg2);
    /**
     * Erases the half-open range from index jarg2 up to but not including jarg3. Example: on five
     * elements, doRemoveRange(1, 3) removes indices 1 and 2 and leaves three. A negative start, a
     * start greater than the end or an end past size is rejected as out of range. An empty range
     * such as (2, 2) removes nothing.
     */
    public final static native void AccountInfoVector_doRemoveRange(long jarg1, AccountInfoVector jarg1_, int jarg2, int jarg3);
    /**
     * Returns the element count as a Java int, the type java.util.List.size requires. A native
     * count above 2147483647 cannot be represented in an int, and under SWIG's mapping it raises
     * an error instead of wrapping to a negative size.
     */
    public final static native int AccountInfoVector_doSize(long jarg1, AccountInfoVector jarg1_);
    public final static native boolean AccountInfoVector_isEmpty(long jarg1, AccountInfoVector jarg1_);
    public final static native void AccountInfoVector_clear(long jarg1, AccountInfoVector jarg1_);
    /**
     * Asks the vector to hold at least jarg2 elements without reallocating. It does not change
     * size. Reserving before a run of doAdd calls keeps doGet addresses valid while the size stays
     * within the reserved capacity: after reserve(10) on an empty vector, eight appends move
     * nothing. The count travels as a Java long so values beyond the int range can be expressed.
     */
    public final static native void AccountInfoVector_reserve(long jarg1, AccountInfoVector jarg1_, long jarg2);
    /**
     * Returns how many elements the current storage holds before the next reallocation, which is
     * not less than doSize. The gap between the two is the number of further appends that can
     * happen while addresses taken from doGet stay valid. For example, with capacity 8 and size 5,
     * three appends are possible.
     */
    public final static native long AccountInfoVector_capacity(long jarg1, AccountInfoVector jarg1_);

    /**
     * Instance natives take the object as two arguments: jarg1 is the native address held by the
     * proxy and jarg1_ is the proxy itself. Under SWIG's convention the native side works through
     * jarg1. jarg1_ keeps the proxy strongly reachable for the whole call, so the garbage
     * collector cannot finalize it and free the native AccountInfo while this read is still
     * running.
     */
    public final static native int AccountInfo_getAccountId(long jarg1, AccountInfo jarg1_);
    public final static native String AccountInfo_getAccountUri(long jarg1, AccountInfo jarg1_);
    public final static native int AccountInfo_getRegistrationStatus(long jarg1, AccountInfo jarg1_);
    public final static native int AccountInfo_getRegistrationLastError(long jarg1, AccountInfo jarg1_);
    public final static native int AccountInfo_getStatus(long jarg1, AccountInfo jarg1_);
    public final static native int AccountInfo_getExpires(long jarg1, AccountInfo jarg1_);
    public final static native boolean AccountInfo_isDefault(long jarg1, AccountInfo jarg1_);
    public final static native String AccountInfo_getServerHeader(long jarg1, AccountInfo jarg1_);
    public final static native String AccountInfo_getStatusText(long jarg1, AccountInfo jarg1_);
    public final static native boolean AccountInfo_isOnlineStatus(long jarg1, AccountInfo jarg1_);
    public final static native String AccountInfo_getOnlineStatusText(long jarg1, AccountInfo jarg1_);
    public final static native boolean AccountInfo_hasRegistration(long jarg1, AccountInfo jarg1_);
    public final static native String AccountInfo_getShortDescription(long jarg1, AccountInfo jarg1_);
    /**
     * The two toString natives differ by the trailing long argument: __SWIG_0 passes it explicitly
     * and __SWIG_1 leaves it out, so the native function supplies that value itself. A
     * one-argument Java call therefore reaches __SWIG_1 and cannot be reproduced by passing zero
     * to __SWIG_0, because zero may not be the value the native side would have chosen.
     */
    public final static native String AccountInfo_toString__SWIG_0(long jarg1, AccountInfo jarg1_, long jarg2);
    public final static native String AccountInfo_toString__SWIG_1(long jarg1, AccountInfo jarg1_);
    public final static native String AccountInfo_getClassName(long jarg1, AccountInfo jarg1_);
    /**
     * Converts an AccountInfo address into the address of its base-class part, so the proxy's
     * superclass can hold a pointer it can pass to base-class natives. With C++ multiple
     * inheritance a base part can start at a different offset than the derived object, so reusing
     * the raw derived address for base-class calls could read the wrong bytes. It takes no proxy
     * argument because it only adjusts a pointer value.
     */
    public final static native long AccountInfo_SWIGUpcast(long jarg1);

    /**
     * Mirrors the AccountInfoVector natives with AccountSettings elements. JNI performs no type
     * check between a long and the object passed beside it. Passing an AccountInfo address here,
     * or a proxy that does not match its address, compiles and links but makes native code treat
     * the bytes as the wrong type.
     */
    public final static native long AccountSettingsVector_doGet(long jarg1, AccountSettingsVector jarg1_, int jarg2);
    public final static native long AccountSettingsVector_doSet(long jarg1, AccountSettingsVector jarg1_, int jarg2, long jarg3, AccountSettings jarg3_);
    public final static native void AccountSettingsVector_doAdd__SWIG_0(long jarg1, AccountSettingsVector jarg1_, long jarg2, AccountSettings jarg2_);
    public final static native void AccountSettingsVector_doAdd__SWIG_1(long jarg1, AccountSettingsVector jarg1_, int jarg2, long jarg3, AccountSettings jarg3_);
    public final static native long AccountSettingsVector_doRemove(long jarg1, AccountSettingsVector jarg1_, int jarg2);
    public final static native void AccountSettingsVector_doRemoveRange(long jarg1, AccountSettingsVector jarg1_, int jarg2, int jarg3);
    public final static native int AccountSettingsVector_doSize(long jarg1, AccountSettingsVector jarg1_);
    public final static native boolean AccountSettingsVector_isEmpty(long jarg1, AccountSettingsVector jarg1_);
    public final static native void AccountSettingsVector_clear(long jarg1, AccountSettingsVector jarg1_);
    public final static native void AccountSettingsVector_reserve(long jarg1, AccountSettingsVector jarg1_, long jarg2);
    public final static native long AccountSettingsVector_capacity(long jarg1, AccountSettingsVector jarg1_);
    /**
     * Natives ending in _get with no parameters read class-level constants. They take no object
     * address, so they can be called before any AccountSettings exists. The Java code runs the
     * native function on each call instead of caching a value. A Java static field filled from one
     * of these therefore keeps whatever was returned when the field was initialized.
     */
    public final static native boolean AccountSettings_AllowSdpNatRewriteDefault_get();
    public final static native boolean AccountSettings_AllowViaRewriteDefault_get();
    public final static native boolean AccountSettings_BindMediaAddresstoContactAddressDefault_get();
    public final static native int AccountSettings_ContactRewriteTypeDefault_get();
    public final static native int AccountSettings_ContactRewriteMethodDefault_get();
    public final static native boolean AccountSettings_DeclineVideoCallsDefault_get();
    public final static native boolean AccountSettings_EnableAllowEventsHeaderDefault_get();
    public final static native boolean AccountSettings_EnableBandwidthInfoInSdpMediaDefault_get();
    public final static native boolean AccountSettings_EnableCodecLockdownDefault_get();
    public final static native boolean AccountSettings_EnableMessageWaitingIndicatorDefault_get();
    public final static native boolean AccountSettings_EnableRandomUserInfoInContactHeaderDefault_get();
    public final static native boolean AccountSettings_EnableRtcpAttributeInSdpMediaDefault_get();
    public final static native boolean AccountSettings_EnableSsrcAttributeInSdpMediaDefault_get();
    public final static native boolean AccountSettings_EnableMultipleStreamsInSdpMediaDefault_get();
    public final static native boolean AccountSettings_IncrementSipPortForSymmetricNatDefault_get();
    public final static native boolean AccountSettings_EnableIceDefault_get();
    /**
     * Default, Min, Max and Unlimited are read through four separate natives. Code that validates
     * a value for setIceMaxHostCandidates should read all four rather than assume that Unlimited
     * falls between Min and Max, because their relative order is decided in native code.
     */
    public final static native int AccountSettings_IceMaxHostCandidatesDefault_get();
    public final static native int AccountSettings_IceMaxHostCandidatesMin_get();
    public final static native int AccountSettings_IceMaxHostCandidatesMax_get();
    public final static native int AccountSettings_IceMaxHostCandidatesUnlimited_get();
    public final static native boolean AccountSettings_EnableStunDefault_get();
    public final static native boolean AccountSettings_EnableTurnDefault_get();
    public final static native boolean AccountSettings_OmitTransportSuffixForSipsDefault_get();
    public final static native boolean AccountSettings_UseInitialAuthorizationDefault_get();
    public final static native boolean AccountSettings_UseExplicitTransportEqualsUdpDefault_get();
    public final static native boolean AccountSettings_UseSipsPrefixForTls_get();
    public final static native boolean AccountSettings_UseTcpSourcePortAsInitialContactAddressDefault_get();
    public final static native boolean AccountSettings_UseRfc5626OutboundDefault_get();
    public final static native int AccountSettings_TransportTypeDefault_get();
    /**
     * String constants come back as new Java String objects built from native text. Two results
     * with the same text can therefore be different objects, and comparing them with == can be
     * false where equals is true. The Invite and Register values beside this key are separate
     * reads of separate constants.
     */
    public final static native String AccountSettings_CustomSipHeaderSupportedKey_get();
    public final static native String AccountSettings_CustomSipHeaderInviteSupportedValueDefault_get();
    public final static native String AccountSettings_CustomSipHeaderRegisterSupportedValueDefault_get();
    /**
     * These duration limits come back as Java long, and getRegistrationExpires and
     * setRegistrationExpires use long as well. A value can therefore pass from a constant to the
     * setter, or from the getter into a comparison, without a narrowing cast. Casting to int would
     * turn any value above 2147483647 negative.
     */
    public final static native long AccountSettings_RegistrationExpiresDefault_get();
    public final static native long AccountSettings_RegistrationExpiresMax_get();
    public final static native long AccountSettings_RegistrationExpiresMin_get();
    public final static native long AccountSettings_UnregistrationTimeoutDefault_get();
    public final static native long AccountSettings_UnregistrationTimeoutMax_get();
    public final static native long AccountSettings_UnregistrationTimeoutMin_get();
    public final static native int AccountSettings_RegisterRetryLimitDefault_get();
    public final static native int AccountSettings_RegisterRetryLimitUnlimited_get();
    public final static native int AccountSettings_RegisterRetryLimitMin_get();
    public final static native int AccountSettings_RegisterRetryLimitMax_get();
    public final static native long AccountSettings_RegisterRetryIntervalMinDefault_get();
    public final static native long AccountSettings_RegisterRetryIntervalMaxDefault_get();
    public final static native long AccountSettings_RegisterRetryIntervalRangeMin_get();
    public final static native long AccountSettings_RegisterRetryIntervalRangeMax_get();
    public final static native int AccountSettings_ExtensionMaxDigitCountDefault_get();
    public final static native int AccountSettings_ExtensionMaxDigitCountMin_get();
    public final static native int AccountSettings_ExtensionMaxDigitCountMax_get();
    public final static native int AccountSettings_HoldTypeDefault_get();
    public final static native int AccountSettings_PrivacyTypeDefault_get();
    public final static native String AccountSettings_AnonymousUri_get();
    public final static native int AccountSettings_RegisterTypeDefault_get();
    /**
     * The q-parameter bounds and default travel as 32-bit Java floats, setRegistrationQParam takes
     * a float, and getRegistrationQParamText returns a text form. Comparing such a float with a
     * double literal widens the float first, so 0.1f == 0.1 is false in Java. Comparisons against
     * these bounds should stay in float.
     */
    public final static native float AccountSettings_RegistrationQParamMin_get();
    public final static native float AccountSettings_RegistrationQParamMax_get();
    public final static native float AccountSettings_RegistrationQParamDefault_get();
    public final static native long AccountSettings_KeepAliveIntervalMin_get();
    public final static native long AccountSettings_KeepAliveIntervalMax_get();
    public final static native long AccountSettings_KeepAliveIntervalDefault_get();
    public final static native long AccountSettings_ReverseKeepAliveIntervalDefault_get();
    public final static native long AccountSettings_ReverseKeepAliveIntervalMin_get();
    public final static native long AccountSettings_ReverseKeepAliveIntervalMax_get();
    public final static native int AccountSettings_ReliableProvisionalResponseTypeDefault_get();
    public final static native boolean AccountSettings_RequireSessionExpiresDefault_get();
    public final static native long AccountSettings_SessionExpiresDefault_get();
    public final static native long AccountSettings_SessionExpiresMax_get();
    public final static native long AccountSettings_SessionExpiresMin_get();
    /**
     * AccountSettings.ServerSet is a nested Java class, but its natives use one flat name joined
     * by underscores, and the nesting appears nowhere in the JNI symbol. This method binds to
     * Java_com_allaza_sipmanager_datatypes_DatatypesJNI_AccountSettings_1ServerSet_1getRealm.
     * Renaming the nested class in Java therefore needs no change here, but renaming this method
     * does.
     */
    public final static native String AccountSettings_ServerSet_getRealm(long jarg1, AccountSettings.ServerSet jarg1_);
    public final static native String AccountSettings_ServerSet_getSipDomain(long jarg1, AccountSettings.ServerSet jarg1_);
    public final static native String AccountSettings_ServerSet_getRegistrar(long jarg1, AccountSettings.ServerSet jarg1_);
    public final static native String AccountSettings_ServerSet_getSipProxy(long jarg1, AccountSettings.ServerSet jarg1_);
    public final static native String AccountSettings_ServerSet_toString__SWIG_0(long jarg1, AccountSettings.ServerSet jarg1_, long jarg2);
    public final static native String AccountSettings_ServerSet_toString__SWIG_1(long jarg1, AccountSettings.ServerSet jarg1_);
    /**
     * __SWIG_0 passes a boolean that __SWIG_1 leaves to the native side, so the two forms can
     * produce different text for the same ServerSet. Code that stores JSON and compares or diffs
     * it later should use one form consistently.
     */
    public final static native String AccountSettings_ServerSet_toJson__SWIG_0(long jarg1, AccountSettings.ServerSet jarg1_, boolean jarg2);
    public final static native String AccountSettings_ServerSet_toJson__SWIG_1(long jarg1, AccountSettings.ServerSet jarg1_);
    /**
     * Enum values cross JNI as plain ints. The Java side passes the constant's numeric value, and
     * int results come back for the proxy to map to a constant. ToInt converts that numeric value
     * into the integer form the native side defines. The two need not be equal, so stored or
     * transmitted privacy types should go through ToInt and FromInt rather than the Java enum's
     * own number.
     */
    public final static native int AccountSettings_privacyTypeToInt(int jarg1);
    /**
     * Returns the text form of an enum value passed as its int, and FromString converts text back.
     * The exact strings are defined in native code. Java code that matches text should compare
     * against a ToString result rather than a hand-written literal, so a changed native spelling
     * cannot silently break the match.
     */
    public final static native String AccountSettings_privacyTypeToString(int jarg1);
    /**
     * FromInt maps an integer back to an enum value, and this __SWIG_0 variant carries the extra
     * long argument while __SWIG_1 lets the native side fill it. Java can see the result for an
     * integer outside the known range only as the returned int, so callers that accept stored or
     * external numbers should check it.
     */
    public final static native int AccountSettings_privacyTypeFromInt__SWIG_0(int jarg1, long jarg2);
    public final static native int AccountSettings_privacyTypeFromInt__SWIG_1(int jarg1);
    public final static native int AccountSettings_privacyTypeFromString__SWIG_0(String jarg1, long jarg2);
    public final static native int AccountSettings_privacyTypeFromString__SWIG_1(String jarg1);
    public final static native int AccountSettings_holdTypeToInt(int jarg1);
    public final static native String AccountSettings_holdTypeToString(int jarg1);
    public final static native int AccountSettings_holdTypeFromInt__SWIG_0(int jarg1, long jarg2);
    public final static native int AccountSettings_holdTypeFromInt__SWIG_1(int jarg1);
    public final static native int AccountSettings_holdTypeFromString__SWIG_0(String jarg1, long jarg2);
    public final static native int AccountSettings_holdTypeFromString__SWIG_1(String jarg1);
    public final static native int AccountSettings_contactRewriteTypeToInt(int jarg1);
    public final static native String AccountSettings_contactRewriteTypeToString(int jarg1);
    public final static native int AccountSettings_contactRewriteTypeFromInt__SWIG_0(int jarg1, long jarg2);
    public final static native int AccountSettings_contactRewriteTypeFromInt__SWIG_1(int jarg1);
    public final static native int AccountSettings_contactRewriteTypeFromString__SWIG_0(String jarg1, long jarg2);
    public final static native int AccountSettings_contactRewriteTypeFromString__SWIG_1(String jarg1);
    public final static native int AccountSettings_contactRewriteMethodToInt(int jarg1);
    public final static native String AccountSettings_contactRewriteMethodToString(int jarg1);
    public final static native int AccountSettings_contactRewriteMethodFromInt__SWIG_0(int jarg1, long jarg2);
    public final static native int AccountSettings_contactRewriteMethodFromInt__SWIG_1(int jarg1);
    public final static native int AccountSettings_contactRewriteMethodFromString__SWIG_0(String jarg1, long jarg2);
    public final static native int AccountSettings_contactRewriteMethodFromString__SWIG_1(String jarg1);
    public final static native int AccountSettings_registerTypeToInt(int jarg1);
    public final static native String AccountSettings_registerTypeToString(int jarg1);
    public final static native int AccountSettings_registerTypeFromInt__SWIG_0(int jarg1, long jarg2);
    public final static native int AccountSettings_registerTypeFromInt__SWIG_1(int jarg1);
    public final static native int AccountSettings_registerTypeFromString__SWIG_0(String jarg1, long jarg2);
    public final static native int AccountSettings_registerTypeFromString__SWIG_1(String jarg1);
    public final static native int AccountSettings_reliableProvisionalResponseTypeToInt(int jarg1);
    public final static native String AccountSettings_reliableProvisionalResponseTypeToString(int jarg1);
    public final static native int AccountSettings_reliableProvisionalResponseTypeFromInt__SWIG_0(int jarg1, long jarg2);
    public final static native int AccountSettings_reliableProvisionalResponseTypeFromInt__SWIG_1(int jarg1);
    public final static native int AccountSettings_reliableProvisionalResponseTypeFromString__SWIG_0(String jarg1, long jarg2);
    public final static native int AccountSettings_reliableProvisionalResponseTypeFromString__SWIG_1(String jarg1);
    /**
     * Builds its result from the JSON string alone, so it takes no object argument, and returns a
     * native address for the Java side to wrap. parseAccountSettingsListFromJson handles a list in
     * the same way, and accountSettingsListToJson goes the other direction from an
     * AccountSettingsVector, with a boolean in its __SWIG_0 form.
     */
    public final static native long AccountSettings_parseAccountSettingsFromJson(String jarg1);
    public final static native long AccountSettings_parseAccountSettingsListFromJson(String jarg1);
    public final static native String AccountSettings_accountSettingsListToJson__SWIG_0(long jarg1, AccountSettingsVector jarg1_, boolean jarg2);
    public final static native String AccountSettings_accountSettingsListToJson__SWIG_1(long jarg1, AccountSettingsVector jarg1_);
    /**
     * Returns a native address for this account's server sets. getInitialServerSetIndex and
     * getCurrentServerSetIndex return int positions, getCurrentServerSet returns the address of
     * one entry, and getSafeServerSetIndex takes a candidate int and returns an int. A change to
     * how sets are stored has to keep all of these in step with the collection returned here.
     */
    public final static native long AccountSettings_getServerSets(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getInitialServerSetIndex(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getCurrentServerSetIndex(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getCurrentServerSet(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getSafeServerSetIndex(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native String AccountSettings_getServerSetDescription(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native String AccountSettings_getDisplayName(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getUserId(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getAuthId(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getPassword(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getRealm(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getSipDomain(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getRegistrar(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getSipProxy(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getExternalCallPrefix(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getTurnDomain(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getTurnRealm(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getTurnUser(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getTurnPassword(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getTransportType(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getIceMaxHostCandidates(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getContactRewriteType(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getContactRewriteMethod(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getRegistrationQParamText(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getClassName(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_SWIGUpcast(long jarg1);
    /**
     * The plural getter returns a native address of a collection, while getAllowEventsHeaderValue
     * further down returns one String. Writing values back goes through
     * setAllowEventsHeaderValues, which takes a StringVector address and proxy. A Java list has to
     * be copied into a StringVector first.
     */
    public final static native long AccountSettings_getAllowEventsHeaderValues(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getCustomSipHeadersForRegister(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getCustomSipHeadersForInvite(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getCustomSipHeadersForHangup(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getRegistrationExpires(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getUnregistrationTimeout(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getRegisterRetryLimit(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getRegisterRetryIntervalMin(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getRegisterRetryIntervalMax(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getExtensionMaxDigitCount(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getHoldType(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getPrivacyType(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getRegisterType(long jarg1, AccountSettings jarg1_);
    public final static native float AccountSettings_getRegistrationQParam(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getKeepAliveInterval(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getReverseKeepAliveInterval(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getReliableProvisionalResponseType(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getSessionExpires(long jarg1, AccountSettings jarg1_);
    /**
     * Takes the header collection as a StringToStringMultimap address plus its proxy, which stays
     * reachable for the duration of the call. StringToStringMultimap_getValues returns a
     * collection for a single key, where StringToStringMap holds one value per key. This multimap
     * type therefore lets a custom header name carry several values.
     */
    public final static native void AccountSettings_setCustomSipHeadersForRegister(long jarg1, AccountSettings jarg1_, long jarg2, StringToStringMultimap jarg2_);
    public final static native void AccountSettings_setCustomSipHeadersForInvite(long jarg1, AccountSettings jarg1_, long jarg2, StringToStringMultimap jarg2_);
    public final static native void AccountSettings_setCustomSipHeadersForHangup(long jarg1, AccountSettings jarg1_, long jarg2, StringToStringMultimap jarg2_);
    public final static native void AccountSettings_setAllowEventsHeaderValues(long jarg1, AccountSettings jarg1_, long jarg2, StringVector jarg2_);
    public final static native String AccountSettings_getAllowEventsHeaderValue(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getContactUriParams(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_getContactHeaderParams(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isBindMediaAddressToContactAddress(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isDeclineVideoCalls(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableAllowEventsHeader(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableBandwidthInfoInSdpMedia(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableCodecLockdown(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableMessageWaitingIndicator(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableRandomUserInfoInContactHeader(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableRtcpAttributeInSdpMedia(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableSsrcAttributeInSdpMedia(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isAllowSdpNatRewrite(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isAllowViaRewrite(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableMultipleStreamsInSdpMedia(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isIncrementSipPortForSymmetricNat(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableIce(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableStun(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isEnableTurn(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isOmitTransportSuffixForSips(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isUseInitialAuthorization(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isUseExplicitTransportEqualsUdp(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isUseTcpSourcePortAsInitialContactAddress(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isUseRfc5626Outbound(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isRequireSessionExpires(long jarg1, AccountSettings jarg1_);
    public final static native boolean AccountSettings_isUseSipsPrefixForTls(long jarg1, AccountSettings jarg1_);
    /**
     * Setters for this class come in two shapes. String and numeric setters such as this one
     * return a boolean, while flag and enum setters such as setContactRewriteType return void. The
     * boolean is computed natively. A caller that discards it loses the only result the call
     * reports.
     */
    public final static native boolean AccountSettings_setDisplayName(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setAuthId(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setContactUriParams(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setContactHeaderParams(long jarg1, AccountSettings jarg1_, String jarg2);
    /**
     * The enum is passed as its int value. Because the setter returns void, a value the native
     * side does not recognize gives no signal at the call. Reading it back with
     * getContactRewriteType is the way to see what was stored.
     */
    public final static native void AccountSettings_setContactRewriteType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setContactRewriteMethod(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setBindMediaAddressToContactAddress(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setDeclineVideoCalls(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableAllowEventsHeader(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableBandwidthInfoInSdpMedia(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableCodecLockdown(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setAllowSdpNatRewrite(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setAllowViaRewrite(long jarg1, AccountSettings jarg1_, boolean jarg2);

/*
 * JNI bridge declaring the native entry points of the datatypes bindings.
 */
    // AccountSettings
    public final static native boolean AccountSettings_setExtensionMaxDigitCount(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native boolean AccountSettings_setIceMaxHostCandidates(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native boolean AccountSettings_setKeepAliveInterval(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setRegisterRetryLimit(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native boolean AccountSettings_setRegisterRetryIntervalMin(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setRegisterRetryIntervalMax(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setRegistrationExpires(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setRegistrationQParam(long jarg1, AccountSettings jarg1_, float jarg2);
    public final static native boolean AccountSettings_setReverseKeepAliveInterval(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setSessionExpires(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setUnregistrationTimeout(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native boolean AccountSettings_setRealm(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setRegistrar(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setSipDomain(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setPassword(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setSipProxy(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setTurnDomain(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setTurnPassword(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setTurnRealm(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setTurnUser(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setUserId(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setExternalCallPrefix(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setInitialServerSetIndex(long jarg1, AccountSettings jarg1_, int jarg2);
    /**
     * Takes a ServerSetVector address and proxy and returns a boolean. The proxy argument protects
     * the vector only until the native call returns. If the native side keeps a reference to the
     * caller's vector rather than copying it, the Java side must keep that vector alive and
     * unmodified afterwards.
     */
    public final static native boolean AccountSettings_setUserServerSets(long jarg1, AccountSettings jarg1_, long jarg2, ServerSetVector jarg2_);
    /**
     * JNI binds by name and parameter types, not by declaration order. This __SWIG_0 form sitting
     * apart from its __SWIG_1 partner further down therefore has no effect on linkage. Groups may
     * be reordered freely as long as each name and signature still matches a native symbol.
     */
    public final static native int AccountSettings_transportTypeFromInt__SWIG_0(int jarg1, long jarg2);
    public final static native int AccountSettings_transportTypeFromString__SWIG_0(String jarg1, long jarg2);
    /**
     * Takes this AccountSettings and a String and returns an int produced natively. The object is
     * passed by address, so changes the native side makes are seen by later calls on the same
     * proxy. A getCurrentServerSetIndex value read before this call should be read again
     * afterwards.
     */
    public final static native int AccountSettings_switchToNextServerSet(long jarg1, AccountSettings jarg1_, String jarg2);
    /**
     * Takes a target index and a String. Unlike getSafeServerSetIndex, nothing in the signature
     * suggests the index is adjusted first, so a caller holding an index from getServerSets should
     * check the returned int to see how the native side handled it.
     */
    public final static native int AccountSettings_switchToSpecificServerSet(long jarg1, AccountSettings jarg1_, int jarg2, String jarg3);
    public final static native int AccountSettings_transportTypeToInt(int jarg1);
    public final static native String AccountSettings_transportTypeToString(int jarg1);
    public final static native int AccountSettings_transportTypeFromInt__SWIG_1(int jarg1);
    public final static native int AccountSettings_transportTypeFromString__SWIG_1(String jarg1);
    /**
     * The boolean in __SWIG_0 is forwarded to the native serializer, and __SWIG_1 leaves it to the
     * native side. The result is a fresh Java String, and parseAccountSettingsFromJson takes such
     * text back, so a toJson then parse round trip rebuilds the settings through native code.
     */
    public final static native String AccountSettings_toJson__SWIG_0(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native String AccountSettings_toJson__SWIG_1(long jarg1, AccountSettings jarg1_);
    public final static native String AccountSettings_toString__SWIG_0(long jarg1, AccountSettings jarg1_, long jarg2);
    public final static native String AccountSettings_toString__SWIG_1(long jarg1, AccountSettings jarg1_);
    public final static native void AccountSettings_setEnableIce(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableMessageWaitingIndicator(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableMultipleStreamsInSdpMedia(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableRandomUserInfoInContactHeader(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableRtcpAttributeInSdpMedia(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableSsrcAttributeInSdpMedia(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableStun(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setEnableTurn(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setIncrementSipPortForSymmetricNat(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setOmitTransportSuffixForSips(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setPrivacyType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setHoldType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setRegisterType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setReliableProvisionalResponseType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setRequireSessionExpires(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setTransportType(long jarg1, AccountSettings jarg1_, int jarg2);
    public final static native void AccountSettings_setUseExplicitTransportEqualsUdp(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setUseInitialAuthorization(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setUseRfc5626Outbound(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setUseSipsPrefixForTls(long jarg1, AccountSettings jarg1_, boolean jarg2);
    public final static native void AccountSettings_setUseTcpSourcePortAsInitialContactAddress(long jarg1, AccountSettings jarg1_, boolean jarg2);

    // AccountStatus
    public final static native long AccountStatus_getAccountInfos(long jarg1, AccountStatus jarg1_);
    public final static native long AccountStatus_getAccountCount(long jarg1, AccountStatus jarg1_);
    public final static native String AccountStatus_getId(long jarg1, AccountStatus jarg1_);
    public final static native int AccountStatus_getEventType(long jarg1, AccountStatus jarg1_);
    /**
     * Takes an IntVector by address and proxy and returns an int. The proxy argument keeps the
     * IntVector reachable, so its native storage cannot be freed by the garbage collector while
     * the native side reads it. An IntVector passed here must not be deleted from another thread
     * during the call.
     */
    public final static native int AccountStatus_loadFromSipEngine(long jarg1, AccountStatus jarg1_, long jarg2, IntVector jarg2_);
    public final static native long AccountStatus_SWIGUpcast(long jarg1);
    public final static native int AccountStatus_getAssociatedAccount(long jarg1, AccountStatus jarg1_);
    public final static native String AccountStatus_getClassName(long jarg1, AccountStatus jarg1_);
    /**
     * Only the object and a String cross JNI. Whatever gets written is produced by native code, so
     * Java logging settings have no effect on it.
     */
    public final static native void AccountStatus_printToLog(long jarg1, AccountStatus jarg1_, String jarg2);
    public final static native String AccountStatus_getShortDescription(long jarg1, AccountStatus jarg1_);
    /**
     * The long argument is passed to native code as a plain number, with no proxy beside it, so it
     * is treated as a value here rather than as the address of a Java-owned object.
     */
    public final static native String AccountStatus_getLongDescription(long jarg1, AccountStatus jarg1_, long jarg2);
    public final static native String AccountStatus_toString__SWIG_0(long jarg1, AccountStatus jarg1_, long jarg2);
    public final static native String AccountStatus_toString__SWIG_1(long jarg1, AccountStatus jarg1_);

    // AccountUserData
    public final static native String AccountUserData_handoverReasonToString(int jarg1);
    public final static native String AccountUserData_handoverStatusToString(int jarg1);
    public final static native String AccountUserData_registrationStatusToString(int jarg1);

    // AndroidAudioSettings
    public final static native int AndroidAudioSettings_getEncoding(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setEncoding(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getFramesPerBuffer(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setFramesPerBuffer(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    /**
     * Latencies and frame length travel as Java long, while encoding, frames per buffer, sample
     * rate and the source, mode, engine and stream fields travel as int. Keep those widths when
     * copying a value from a getter into the matching setter, so no cast silently truncates it.
     */
    public final static native long AndroidAudioSettings_getPlaybackLatency(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setPlaybackLatency(long jarg1, AndroidAudioSettings jarg1_, long jarg2);
    public final static native long AndroidAudioSettings_getCaptureLatency(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setCaptureLatency(long jarg1, AndroidAudioSettings jarg1_, long jarg2);
    public final static native long AndroidAudioSettings_getFrameLength(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setFrameLength(long jarg1, AndroidAudioSettings jarg1_, long jarg2);
    public final static native int AndroidAudioSettings_getSampleRate(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setSampleRate(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getAudioSource(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setAudioSource(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getAudioSourceForOpensl(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setAudioSourceForOpensl(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getAudioManagerMode(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setAudioManagerMode(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getAudioEngine(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setAudioEngine(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native int AndroidAudioSettings_getStream(long jarg1, AndroidAudioSettings jarg1_);
    public final static native void AndroidAudioSettings_setStream(long jarg1, AndroidAudioSettings jarg1_, int jarg2);
    public final static native long AndroidAudioSettings_SWIGUpcast(long jarg1);
    public final static native int AndroidAudioSettings_validate(long jarg1, AndroidAudioSettings jarg1_);
    public final static native String AndroidAudioSettings_getClassName(long jarg1, AndroidAudioSettings jarg1_);
    public final static native String AndroidAudioSettings_toString__SWIG_0(long jarg1, AndroidAudioSettings jarg1_, long jarg2);
    public final static native String AndroidAudioSettings_toString__SWIG_1(long jarg1, AndroidAudioSettings jarg1_);

    // CallConnectFlagsSet
    public final static native long CallConnectFlagsSet_begin(long jarg1, CallConnectFlagsSet jarg1_);
    public final static native long CallConnectFlagsSet_end(long jarg1, CallConnectFlagsSet jarg1_);
    /**
     * Compares two iterator addresses and returns true when they differ. The iterators must belong
     * to the same set, because comparing iterators of two different containers is undefined in
     * C++.
     */
    public final static native boolean CallConnectFlagsSet_Iterator_isNot(long jarg1, CallConnectFlagsSet.Iterator jarg1_, long jarg2, CallConnectFlagsSet.Iterator jarg2_);
    public final static native void CallConnectFlagsSet_Iterator_incrementUnchecked(long jarg1, CallConnectFlagsSet.Iterator jarg1_);
    public final static native int CallConnectFlagsSet_Iterator_derefUnchecked(long jarg1, CallConnectFlagsSet.Iterator jarg1_);
    /**
     * Inserts an int flag and returns true when it was not present yet and false when it was, as
     * std::set::insert reports. Example: on an empty set, addImpl(3) returns true, a second
     * addImpl(3) returns false, and sizeImpl then returns 1. removeImpl likewise reports whether
     * an element was erased.
     */
    public final static native boolean CallConnectFlagsSet_addImpl(long jarg1, CallConnectFlagsSet jarg1_, int jarg2);
    public final static native void CallConnectFlagsSet_clear(long jarg1, CallConnectFlagsSet jarg1_);
    public final static native boolean CallConnectFlagsSet_containsImpl(long jarg1, CallConnectFlagsSet jarg1_, int jarg2);
    public final static native boolean CallConnectFlagsSet_isEmpty(long jarg1, CallConnectFlagsSet jarg1_);
    public final static native boolean CallConnectFlagsSet_removeImpl(long jarg1, CallConnectFlagsSet jarg1_, int jarg2);
    public final static native int CallConnectFlagsSet_sizeImpl(long jarg1, CallConnectFlagsSet jarg1_);
    /**
     * Compares the given iterator with this set's end and returns whether elements remain. The
     * iterator passed as jarg2 must come from this same set's begin. An iterator kept across
     * removeImpl of its current element points at an erased node, and using it afterwards is
     * undefined.
     */
    public final static native boolean CallConnectFlagsSet_hasNextImpl(long jarg1, CallConnectFlagsSet jarg1_, long jarg2, CallConnectFlagsSet.Iterator jarg2_);

    // CallInfoVector
    public final static native long CallInfoVector_capacity(long jarg1, CallInfoVector jarg1_);
    public final static native void CallInfoVector_reserve(long jarg1, CallInfoVector jarg1_, long jarg2);
    public final static native boolean CallInfoVector_isEmpty(long jarg1, CallInfoVector jarg1_);
    public final static native void CallInfoVector_clear(long jarg1, CallInfoVector jarg1_);
    public final static native void CallInfoVector_doAdd__SWIG_0(long jarg1, CallInfoVector jarg1_, long jarg2, CallInfo jarg2_);
    public final static native void CallInfoVector_doAdd__SWIG_1(long jarg1, CallInfoVector jarg1_, int jarg2, long jarg3, CallInfo jarg3_);
    public final static native long CallInfoVector_doRemove(long jarg1, CallInfoVector jarg1_, int jarg2);
    public final static native int CallInfoVector_doSize(long jarg1, CallInfoVector jarg1_);
    public final static native void CallInfoVector_doRemoveRange(long jarg1, CallInfoVector jarg1_, int jarg2, int jarg3);
    public final static native long CallInfoVector_doGet(long jarg1, CallInfoVector jarg1_, int jarg2);
    public final static native long CallInfoVector_doSet(long jarg1, CallInfoVector jarg1_, int jarg2, long jarg3, CallInfo jarg3_);

    // CallInfo
    public final static native int CallInfo_init(long jarg1, CallInfo jarg1_, int jarg2);
    public final static native void CallInfo_treatAsDisconnected(long jarg1, CallInfo jarg1_);
    /**
     * This native and getValueOfIncomingSipHeader further down both take a header name and return
     * a String. They bind to different native functions, so their results for a missing or
     * repeated header can differ. Code should use one of them consistently for a given purpose,
     * and the same applies to the two outgoing variants.
     */
    public final static native String CallInfo_getIncomingSipHeaderValue(long jarg1, CallInfo jarg1_, String jarg2);
    public final static native String CallInfo_getOutgoingSipHeaderValue(long jarg1, CallInfo jarg1_, String jarg2);
    /**
     * The call-forwarding conversions have a single FromInt and a single FromString with no
     * __SWIG_0 form. Their native functions take exactly the one argument shown, and no extra long
     * has to be supplied or defaulted.
     */
    public final static native int CallInfo_callForwardingTypeFromInt(int jarg1);
    public final static native int CallInfo_callForwardingTypeFromString(String jarg1);
    public final static native int CallInfo_callForwardingTypeToInt(int jarg1);
    public final static native String CallInfo_callForwardingTypeToString(int jarg1);
    public final static native boolean CallInfo_isMute(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isSilent(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isUiMute(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isUiSilent(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isStreaming(long jarg1, CallInfo jarg1_);
    /**
     * Returns a CalledNumber address, while setRemoteInfo takes one as address plus proxy. Whether
     * a CalledNumber changed through its own setters after this getter also changes the stored
     * value depends on whether the native getter hands out an inner address or a copy.
     * setRemoteInfo is the explicit way to store a change.
     */
    public final static native long CallInfo_getRemoteInfo(long jarg1, CallInfo jarg1_);
    public final static native void CallInfo_setRemoteInfo(long jarg1, CallInfo jarg1_, long jarg2, CalledNumber jarg2_);
    public final static native long CallInfo_getZrtpInfo(long jarg1, CallInfo jarg1_);
    public final static native void CallInfo_clearDataForDisconnectedState(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_SWIGUpcast(long jarg1);
    public final static native boolean CallInfo_wasHandover(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_wasAutoDeclined(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isConnectedToAnsweringMachine(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getRecordFileName(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_wasConnectedToRemote(long jarg1, CallInfo jarg1_);
    /**
     * Durations come back as Java long. Comparing getConnectDuration with getTotalDuration or
     * getRecordingDuration should stay in long, since a cast to int turns any value above
     * 2147483647 negative. updateRecordingDuration has no return value, so a fresh recording
     * duration has to be read with the getter afterwards.
     */
    public final static native long CallInfo_getConnectDuration(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRecordingDuration(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getTotalDuration(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_wasRecorded(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isMissedCall(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isRecording(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getCustomData(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getUuid(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getSipCallId(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getCallId(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getAccountId(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getRole(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isIncoming(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isOutgoing(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getConferenceId(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getConferenceSlot(long jarg1, CallInfo jarg1_);
    /**
     * getDialedNumber returns a CalledNumber address, and setDialedNumber takes one with its
     * proxy. A CalledNumber from this getter and one from getRemoteInfo are separate addresses, so
     * changing one through CalledNumber setters does not change the other through Java.
     */
    public final static native long CallInfo_getDialedNumber(long jarg1, CallInfo jarg1_);
    public final static native void CallInfo_setDialedNumber(long jarg1, CallInfo jarg1_, long jarg2, CalledNumber jarg2_);
    public final static native String CallInfo_getForwardedTo(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getMediaStatus(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getMediaDirection(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getMediaHoldStatus(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getLocalSipHoldStatus(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getState(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getStateText(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isDialing(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isBusy(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isRinging(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isTalking(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isHold(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isLocalHold(long jarg1, CallInfo jarg1_);
    public final static native boolean CallInfo_isRemoteHold(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getLastState(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getLastStatus(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getLastStatusText(long jarg1, CallInfo jarg1_);
    /**
     * This getter and the P-header and contact getters after it return native addresses rather
     * than Strings. Each result has to be wrapped before it can be read. The wrapped object is
     * tied to this CallInfo's native lifetime unless the native side returns an independent copy.
     */
    public final static native long CallInfo_getLocalInfo(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getLocalContact(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getLocalPAssociatedUri(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getLocalPCalledPartyId(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getLocalPPreferredIdentity(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRemoteContact(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRemotePAssertedIdentity(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getAssociatedScriptThreadId(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRingingBehavior(long jarg1, CallInfo jarg1_);
    public final static native void CallInfo_updateRecordingDuration(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getClassName(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getShortDescription(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_toString__SWIG_0(long jarg1, CallInfo jarg1_, long jarg2);
    public final static native String CallInfo_toString__SWIG_1(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getOperationType(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getPrivacyType(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getReplaces(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getReplacedBy(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getFilterType(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRuleConditionTargetNumber(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getRuleActionTargetNumber(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getDisconnectType(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getReplaceType(long jarg1, CallInfo jarg1_);
    /**
     * Timestamps come back as Java long. The time from start to connect is
     * getCallConnectedTimestamp minus getCallStartedTimestamp in long arithmetic. A difference
     * computed in int overflows once either value exceeds 2147483647.
     */
    public final static native long CallInfo_getCallConnectedTimestamp(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getCallStartedTimestamp(long jarg1, CallInfo jarg1_);
    public final static native int CallInfo_getCallForwardingType(long jarg1, CallInfo jarg1_);
    public final static native long CallInfo_getOutgoingSipHeaders(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getValueOfOutgoingSipHeader(long jarg1, CallInfo jarg1_, String jarg2);
    public final static native long CallInfo_getIncomingSipHeaders(long jarg1, CallInfo jarg1_);
    public final static native String CallInfo_getValueOfIncomingSipHeader(long jarg1, CallInfo jarg1_, String jarg2);

    // CallMediaDumpSwigImpl
    public final static native long CallMediaDumpSwigImpl_CallMediaDump_GetInterfaceCPtr(long jarg1);
    /**
     * These getters take the interface type RtpStreamInfo as the proxy argument, so the
     * reachability guard accepts any Java object implementing that interface. jarg1 must be the
     * interface address produced by RtpStreamInfo_GetInterfaceCPtr, not the raw
     * RtpStreamInfoSwigImpl address.
     */
    public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getAverageBps(long jarg1, RtpStreamInfo jarg1_);
    public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getAverageIbps(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLastUpdate(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterLast(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterAverage(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterMin(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterMax(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getJitterStandardDeviation(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodLast(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodAverage(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodMax(long jarg1, RtpStreamInfo jarg1_);
    public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_RtpStreamInfo_GetInterfaceCPtr(long jarg1);

/**
 * Every method here binds to a native symbol built from the package, class and method name, so
 * renaming any of them breaks linkage at the first call. Underscores inside a name are escaped as
 * "_1" in that symbol, so ScreenHelper_getSettings resolves to
 * Java_com_allaza_sipmanager_datatypes_DatatypesJNI_ScreenHelper_1getSettings. This class does not
 * load the native library itself. It must be loaded before any method here runs, otherwise the
 * call throws UnsatisfiedLinkError.
 */
  public final static native long ScreenHelper_AddressBookResolver_lookup(long jarg1, ScreenHelper.AddressBookResolver jarg1_, String jarg2);
  public final static native String ScreenHelper_CallDisplayData_getRemoteScreenId(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_getRemoteNumberForCallkit(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_getRemoteContactPicture(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_getRemoteHistoryScreenInfo(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_getRemoteScreenName(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_getLocalScreenId(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_CallDisplayData_toString(long jarg1, ScreenHelper.CallDisplayData jarg1_);
  public final static native String ScreenHelper_Contact_getName(long jarg1, ScreenHelper.Contact jarg1_);
  public final static native void ScreenHelper_Contact_setName(long jarg1, ScreenHelper.Contact jarg1_, String jarg2);
  public final static native String ScreenHelper_Contact_getPicture(long jarg1, ScreenHelper.Contact jarg1_);
  public final static native void ScreenHelper_Contact_setPicture(long jarg1, ScreenHelper.Contact jarg1_, String jarg2);
  public final static native String ScreenHelper_Contact_toString(long jarg1, ScreenHelper.Contact jarg1_);
  public final static native boolean ScreenHelper_Settings_isDomainIsForbidden(long jarg1, ScreenHelper.Settings jarg1_);
  public final static native void ScreenHelper_Settings_setDomainIsForbidden(long jarg1, ScreenHelper.Settings jarg1_, boolean jarg2);
  public final static native boolean ScreenHelper_Settings_isUserIdIsForbidden(long jarg1, ScreenHelper.Settings jarg1_);
  public final static native void ScreenHelper_Settings_setUserIdIsForbidden(long jarg1, ScreenHelper.Settings jarg1_, boolean jarg2);
  public final static native boolean ScreenHelper_Settings_isTruncateAfterDot(long jarg1, ScreenHelper.Settings jarg1_);
  public final static native void ScreenHelper_Settings_setTruncateAfterDot(long jarg1, ScreenHelper.Settings jarg1_, boolean jarg2);
  public final static native boolean ScreenHelper_Settings_isDebug(long jarg1, ScreenHelper.Settings jarg1_);
  public final static native void ScreenHelper_Settings_setDebug(long jarg1, ScreenHelper.Settings jarg1_, boolean jarg2);
  public final static native String ScreenHelper_Settings_toString(long jarg1, ScreenHelper.Settings jarg1_);
  public final static native long ScreenHelper_getSettings(long jarg1, ScreenHelper jarg1_);
  /**
   * Takes eight Strings distinguished only by position. A caller that swaps two of them still
   * compiles and links and yields wrong display data without any error. The result is a native
   * address, and the CallDisplayData getters above read fields from such an object.
   */
  public final static native long ScreenHelper_generateCallDisplayData(long jarg1, ScreenHelper jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, String jarg8, String jarg9);
  public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodStandardDeviation(long jarg1, RtpStreamInfo jarg1_);
  public final static native long CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getLossPeriodMin(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getTotalBytesCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getTotalBytesCountWithIpHeader(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getTotalPacketCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsLostCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDiscardedCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDuplicateCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsReorderedCount(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPayloadType(long jarg1, RtpStreamInfo jarg1_);
  public final static native int CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPtime(long jarg1, RtpStreamInfo jarg1_);
  /**
   * The loss, discard, duplicate and reorder percentages come back as float, while the matching
   * counts come back as int. Deriving a percentage from counts in Java needs floating-point
   * division. For example, 5 lost of 200 packets is 2.5 percent, but 5 / 200 in int arithmetic is
   * 0.
   */
  public final static native float CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsLostPercent(long jarg1, RtpStreamInfo jarg1_);
  public final static native float CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDiscardedPercent(long jarg1, RtpStreamInfo jarg1_);
  public final static native float CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsDuplicatePercent(long jarg1, RtpStreamInfo jarg1_);
  public final static native float CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_getPacketsReorderedPercent(long jarg1, RtpStreamInfo jarg1_);
  public final static native String CallMediaDumpSwigImpl_RtpStreamInfoSwigImpl_toString(long jarg1, RtpStreamInfo jarg1_);
  /**
   * Like the stream getters, the media dump getters take the interface type CallMediaDump as the
   * proxy. jarg1 must be the address returned by
   * CallMediaDumpSwigImpl_CallMediaDump_GetInterfaceCPtr rather than the raw implementation
   * address.
   */
  public final static native int CallMediaDumpSwigImpl_getCallId(long jarg1, CallMediaDump jarg1_);
  public final static native String CallMediaDumpSwigImpl_getCodecInfo(long jarg1, CallMediaDump jarg1_);
  public final static native String CallMediaDumpSwigImpl_getCryptoSuite(long jarg1, CallMediaDump jarg1_);
  public final static native String CallMediaDumpSwigImpl_getDirection(long jarg1, CallMediaDump jarg1_);
  public final static native String CallMediaDumpSwigImpl_getRemoteAddress(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getRoundTripTimeAverage(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getRoundTripTimeLast(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getRoundTripTimeMax(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getRoundTripTimeMin(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getRoundTripTimeStandardDeviation(long jarg1, CallMediaDump jarg1_);
  public final static native boolean CallMediaDumpSwigImpl_isSrtpActive(long jarg1, CallMediaDump jarg1_);
  /**
   * Returns a native address for the receive-side stream info, and getTxStreamInfo does the same
   * for the transmit side. Reading either requires wrapping the address and calling the
   * RtpStreamInfoSwigImpl getters. The result is tied to this media dump's native object unless
   * the native side copies it.
   */
  public final static native long CallMediaDumpSwigImpl_getRxStreamInfo(long jarg1, CallMediaDump jarg1_);
  public final static native long CallMediaDumpSwigImpl_getTxStreamInfo(long jarg1, CallMediaDump jarg1_);
  public final static native String CallMediaDumpSwigImpl_toString(long jarg1, CallMediaDump jarg1_);
  /**
   * For these CallUserData enums there is a ToInt direction and no FromInt, FromString or ToString
   * here. Java code that receives a stored integer for one of these types has no native conversion
   * back through this class.
   */
  public final static native int CallUserData_operationTypeToInt(int jarg1);
  public final static native int CallUserData_filterTypeToInt(int jarg1);
  public final static native int CallUserData_disconnectTypeToInt(int jarg1);
  public final static native int CallUserData_replaceTypeToInt(int jarg1);
  /**
   * The log level conversions cover ToInt, ToString and FromInt but no FromString. Parsing a level
   * from configuration text has to map the text in Java, or compare against ToString results.
   */
  public final static native int Logger_LogLevelToInt(int jarg1);
  public final static native String Logger_LogLevelToString(int jarg1);
  public final static native int Logger_LogLevelFromInt(int jarg1);
  /**
   * Adjusts a CallStatus address to its base-class address for the proxy's superclass, as the
   * other SWIGUpcast natives do. A CallStatus proxy must pass the upcast value, not its own
   * address, to base-class natives.
   */
  public final static native long CallStatus_SWIGUpcast(long jarg1);
  public final static native int CallStatus_overallCallStateToInt(int jarg1);
  public final static native String CallStatus_desiredCallStateToString(int jarg1);
  public final static native String CallStatus_overallCallStateToString(int jarg1);
  public final static native int CallStatus_overallCallStateFromInt(int jarg1);
  public final static native void CallStatus_updateRecordingDuration(long jarg1, CallStatus jarg1_);
  public final static native long CallStatus_getTotalBusyCallCount(long jarg1, CallStatus jarg1_);
  public final static native long CallStatus_getBusyCallCountWithoutFilteredCalls(long jarg1, CallStatus jarg1_);
  public final static native String CallStatus_getId(long jarg1, CallStatus jarg1_);
  public final static native String CallStatus_getClassName(long jarg1, CallStatus jarg1_);
  public final static native String CallStatus_getLongDescription(long jarg1, CallStatus jarg1_, long jarg2);
  public final static native String CallStatus_getShortDescription(long jarg1, CallStatus jarg1_);
  public final static native int CallStatus_getOverallCallState(long jarg1, CallStatus jarg1_);
  public final static native int CallStatus_getOverallVibrationBehavior(long jarg1, CallStatus jarg1_);
  public final static native int CallStatus_getActiveConferenceId(long jarg1, CallStatus jarg1_);
  public final static native boolean CallStatus_isEventIsForActiveConference(long jarg1, CallStatus jarg1_);
  public final static native String CallStatus_toString__SWIG_0(long jarg1, CallStatus jarg1_, long jarg2);
  public final static native String CallStatus_toString__SWIG_1(long jarg1, CallStatus jarg1_);
  public final static native long CallStatus_getCallCount(long jarg1, CallStatus jarg1_);
  /**
   * The three getAllCallsInState forms follow SWIG's numbering for trailing optional arguments.
   * __SWIG_0 passes both ints, __SWIG_1 passes the first, and __SWIG_2 passes neither and leaves
   * both to native code. A Java call with just the DesiredCallStateVector reaches __SWIG_2 and
   * returns a native address.
   */
  public final static native long CallStatus_getAllCallsInState__SWIG_0(long jarg1, CallStatus jarg1_, long jarg2, DesiredCallStateVector jarg2_, int jarg3, int jarg4);
  public final static native long CallStatus_getAllCallsInState__SWIG_1(long jarg1, CallStatus jarg1_, long jarg2, DesiredCallStateVector jarg2_, int jarg3);
  public final static native long CallStatus_getAllCallsInState__SWIG_2(long jarg1, CallStatus jarg1_, long jarg2, DesiredCallStateVector jarg2_);
  public final static native int CallStatus_getNextCallIdInSequence(long jarg1, CallStatus jarg1_);
  public final static native int CallStatus_getNextConferenceIdInSequence(long jarg1, CallStatus jarg1_);
  /**
   * Takes a call id as an int, the same type CallInfo_getCallId returns. Passing that value checks
   * the call against this CallStatus's data, which can differ from a newer status object if the
   * call has changed since this one was built.
   */
  public final static native boolean CallStatus_isDoesCallExist(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isIsOnlyCallInConference(long jarg1, CallStatus jarg1_, int jarg2);
  /**
   * __SWIG_0 passes an explicit boolean after the conference id, and __SWIG_1 omits it so the
   * native side chooses. Both return a native address, so the caller must wrap the result.
   */
  public final static native long CallStatus_getCallsInConference__SWIG_0(long jarg1, CallStatus jarg1_, int jarg2, boolean jarg3);
  public final static native long CallStatus_getCallsInConference__SWIG_1(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native long CallStatus_getAssociatedCalls(long jarg1, CallStatus jarg1_);
  public final static native void CallStatus_printToLog(long jarg1, CallStatus jarg1_, String jarg2);
  public final static native boolean CallStatus_isConferenceIsSilent(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsTryingToUnhold(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsMute(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsRemoteHold(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsLocalHold(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsHold(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native int CallStatus_getOverallCallStateForConference(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsRecording(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceCanSendDtmf(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native boolean CallStatus_isConferenceIsConnectedToAnsweringMachine(long jarg1, CallStatus jarg1_, int jarg2);
  public final static native long CallStatus_getCallInfos(long jarg1, CallStatus jarg1_);
  /**
   * Has the same shape as AccountStatus_loadFromSipEngine: an IntVector by address and proxy, and
   * an int result. The two bind to different native functions, so a change to one signature does
   * not carry over to the other.
   */
  public final static native int CallStatus_loadFromSipEngine(long jarg1, CallStatus jarg1_, long jarg2, IntVector jarg2_);
  public final static native int CallStatus_getEventType(long jarg1, CallStatus jarg1_);
  /**
   * __SWIG_0 passes an explicit boolean, and __SWIG_1 lets the native side supply it. The result
   * is a native address rather than a Java array, so it has to be wrapped to read the ids.
   */
  public final static native long CallStatus_getTalkingConferenceIds__SWIG_0(long jarg1, CallStatus jarg1_, boolean jarg2);
  public final static native long CallStatus_getTalkingConferenceIds__SWIG_1(long jarg1, CallStatus jarg1_);
  public final static native long CalledNumber_SWIGUpcast(long jarg1);
  public final static native String CalledNumber_generate(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getClassName(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getDisplayName(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getDomain(long jarg1, CalledNumber jarg1_);
  /**
   * Returns a native address for the header parameters, and removeHeaderParameter takes a
   * parameter name as a String. getUriParameters and removeUriParameter work the same way for URI
   * parameters. The two groups are independent, so removing a name from one leaves the other
   * untouched.
   */
  public final static native long CalledNumber_getHeaderParameters(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getInputName(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getPassword(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getRawData(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getUri(long jarg1, CalledNumber jarg1_);
  public final static native long CalledNumber_getUriParameters(long jarg1, CalledNumber jarg1_);
  public final static native int CalledNumber_getUriScheme(long jarg1, CalledNumber jarg1_);
  public final static native String CalledNumber_getUserId(long jarg1, CalledNumber jarg1_);
  /**
   * init with one or two Strings reinitializes an existing CalledNumber, matching the shapes of
   * the new_CalledNumber__SWIG_1 and __SWIG_2 constructors. Reusing an object this way keeps its
   * address, so proxies already holding it see the new content.
   */
  public final static native void CalledNumber_init__SWIG_0(long jarg1, CalledNumber jarg1_, String jarg2, String jarg3);
  public final static native void CalledNumber_init__SWIG_1(long jarg1, CalledNumber jarg1_, String jarg2);
  public final static native boolean CalledNumber_isIsEmpty(long jarg1, CalledNumber jarg1_);
  public final static native boolean CalledNumber_isIsSipOrSipsUri(long jarg1, CalledNumber jarg1_);
  public final static native boolean CalledNumber_isIsSupportedUri(long jarg1, CalledNumber jarg1_);
  public final static native void CalledNumber_removeHeaderParameter(long jarg1, CalledNumber jarg1_, String jarg2);
  public final static native void CalledNumber_removeUriParameter(long jarg1, CalledNumber jarg1_, String jarg2);
  public final static native void CalledNumber_setDisplayName(long jarg1, CalledNumber jarg1_, String jarg2);
  public final static native void CalledNumber_setUserId(long jarg1, CalledNumber jarg1_, String jarg2);
  public final static native String CalledNumber_toString__SWIG_0(long jarg1, CalledNumber jarg1_, long jarg2);
  public final static native String CalledNumber_toString__SWIG_1(long jarg1, CalledNumber jarg1_);
  public final static native int RingingBehavior_behaviorToInt(int jarg1);
  public final static native int RingingBehavior_behaviorFromInt(int jarg1);
  public final static native String RingingBehavior_behaviorToString(int jarg1);
  public final static native int RingingBehavior_behaviorFromString__SWIG_0(String jarg1, long jarg1_);
  public final static native int RingingBehavior_behaviorFromString__SWIG_1(String jarg1);
  public final static native String RingingBehavior_getRingtone(long jarg1, RingingBehavior jarg1_);
  public final static native int RingingBehavior_getRingingBehavior(long jarg1, RingingBehavior jarg1_);
  public final static native int RingingBehavior_getVibrationBehavior(long jarg1, RingingBehavior jarg1_);
  public final static native int RingingBehavior_getPopupBehavior(long jarg1, RingingBehavior jarg1_);
  /**
   * Unlike most toString natives here, this one has no __SWIG_1 form. The long argument has to be
   * supplied by every Java caller. toJson takes only the object.
   */
  public final static native String RingingBehavior_toString(long jarg1, RingingBehavior jarg1_, long jarg2);
  public final static native String RingingBehavior_toJson(long jarg1, RingingBehavior jarg1_);
  public final static native String RingingBehavior_getClassName(long jarg1, RingingBehavior jarg1_);
  public final static native long RingingBehavior_SWIGUpcast(long jarg1);
  /**
   * The event-type conversions each have a single form with no __SWIG variants.
   * eventTypeFromString and eventTypeFromInt return an int that Java maps back to an event type.
   */
  public final static native String Events_eventTypeToString(int jarg1);
  public final static native int Events_eventTypeFromString(String jarg1);
  public final static native int Events_eventTypeFromInt(int jarg1);
  public final static native int Events_eventTypeToInt(int jarg1);
  /**
   * Each event type has its own String constant read through a no-argument native. These are
   * separate native reads from eventTypeToString, so code matching incoming text should compare
   * against one source consistently.
   */
  public final static native String Events_EventTypeOnErrorString_get();
  public final static native String Events_EventTypeOnPongString_get();
  public final static native String Events_EventTypeOnReadyStatusChangedString_get();
  public final static native String Events_EventTypeOnRecordingWaveFileStatusChangedString_get();
  public final static native String Events_EventTypeOnPlayingWaveFileStatusChangedString_get();
  public final static native String Events_EventTypeOnTransportStateChangedString_get();
  public final static native String Events_EventTypeOnZrtpSecurityEventString_get();
  public final static native String Events_EventTypeOnZrtpProtocolEventString_get();
  public final static native String Events_EventTypeOnAccountRegistrationSuccessfulString_get();
  public final static native String Events_EventTypeOnAccountRegistrationPendingString_get();
  public final static native String Events_EventTypeOnAccountUnregisterString_get();
  public final static native String Events_EventTypeOnCallIncomingString_get();
  public final static native String Events_EventTypeOnCallOutgoingPlacedString_get();
  public final static native String Events_EventTypeOnCallEarlyString_get();
  public final static native String Events_EventTypeOnCallConnectingString_get();
  public final static native String Events_EventTypeOnCallEstablishedString_get();
  public final static native String Events_EventTypeOnCallDisconnectedString_get();
  public final static native String Events_EventTypeOnCallOperationTypeChangedString_get();
  public final static native String Events_EventTypeOnCallTransferCompleteString_get();
  public final static native String Events_EventTypeOnCallHoldString_get();
  public final static native String Events_EventTypeOnCallReceivedDtmfDigitString_get();
  public final static native String Events_EventTypeOnCallRemoteInfoUpdateString_get();
  public final static native String Events_EventTypeOnCallRequestsConnectionToOperatorString_get();
  public final static native String Events_EventTypeOnCallFilteredString_get();
  public final static native String Events_EventTypeOnCallWasConnectedToAnnounceString_get();
  public final static native String Events_EventTypeOnCallWasConnectedToAnsweringMachineString_get();
  public final static native String Events_EventTypeOnCallReplacedString_get();
  public final static native String Events_EventTypeOnConferenceActiveConferenceChangedString_get();
  public final static native String Events_EventTypeOnConferenceStreamingString_get();
  public final static native String Events_EventTypeOnConferenceRecordingString_get();
  public final static native String Events_EventTypeOnConferenceUpdateString_get();
  public final static native String Events_EventTypeOnConferenceHoldAllExceptCompleteString_get();
  public final static native String Events_EventTypeOnMessageWaitingIndicatorString_get();
  public final static native String Events_EventTypeOnInstantMessageReceivedString_get();
  public final static native String Events_EventTypeOnInstantMessageSentString_get();
  public final static native String Events_EventTypeUnknownString_get();
  /**
   * Events_ClassName_get reads a class-level constant without an instance, while the getClassName
   * natives of other classes take an object address. The Events type has new_Events and
   * delete_Events natives, yet this name can be read without either.
   */
  public final static native String Events_ClassName_get();
  /**
   * IntVector holds ints, so doGet and doSet return the value itself rather than an address.
   * Values read here stay valid after later inserts or removals, unlike the element addresses
   * returned by the object vectors.
   */
  public final static native boolean IntVector_isEmpty(long jarg1, IntVector jarg1_);
  public final static native int IntVector_doGet(long jarg1, IntVector jarg1_, int jarg2);
  /**
   * Stores jarg3 at jarg2 and returns the value previously there. Example: on 4, 5, 6, doSet(1, 9)
   * returns 5 and leaves 4, 9, 6. Indices outside 0 to size-1 are reported as out of range under
   * SWIG's mapping.
   */
  public final static native int IntVector_doSet(long jarg1, IntVector jarg1_, int jarg2, int jarg3);
  public final static native void IntVector_doRemoveRange(long jarg1, IntVector jarg1_, int jarg2, int jarg3);
  public final static native long IntVector_capacity(long jarg1, IntVector jarg1_);
  public final static native void IntVector_reserve(long jarg1, IntVector jarg1_, long jarg2);
  public final static native void IntVector_clear(long jarg1, IntVector jarg1_);
  public final static native void IntVector_doAdd__SWIG_0(long jarg1, IntVector jarg1_, int jarg2);
  public final static native void IntVector_doAdd__SWIG_1(long jarg1, IntVector jarg1_, int jarg2, int jarg3);
  public final static native int IntVector_doRemove(long jarg1, IntVector jarg1_, int jarg2);
  public final static native int IntVector_doSize(long jarg1, IntVector jarg1_);
  /**
   * DesiredCallStateVector stores enum values as ints, so elements are passed as the int form of
   * each state. CallStatus_getAllCallsInState takes this vector, so its contents decide which
   * states the query looks for.
   */
  public final static native int DesiredCallStateVector_doRemove(long jarg1, DesiredCallStateVector jarg1_, int jarg2);
  public final static native int DesiredCallStateVector_doGet(long jarg1, DesiredCallStateVector jarg1_, int jarg2);
  public final static native int DesiredCallStateVector_doSet(long jarg1, DesiredCallStateVector jarg1_, int jarg2, int jarg3);
  public final static native void DesiredCallStateVector_doRemoveRange(long jarg1, DesiredCallStateVector jarg1_, int jarg2, int jarg3);
  public final static native long DesiredCallStateVector_capacity(long jarg1, DesiredCallStateVector jarg1_);
  public final static native void DesiredCallStateVector_reserve(long jarg1, DesiredCallStateVector jarg1_, long jarg2);
  public final static native boolean DesiredCallStateVector_isEmpty(long jarg1, DesiredCallStateVector jarg1_);
  public final static native void DesiredCallStateVector_clear(long jarg1, DesiredCallStateVector jarg1_);
  public final static native void DesiredCallStateVector_doAdd__SWIG_0(long jarg1, DesiredCallStateVector jarg1_, int jarg2);
  public final static native void DesiredCallStateVector_doAdd__SWIG_1(long jarg1, DesiredCallStateVector jarg1_, int jarg2, int jarg3);
  public final static native int DesiredCallStateVector_doSize(long jarg1, DesiredCallStateVector jarg1_);
  /**
   * Returned as a Java long, and no instance is needed. Length comparisons against it should stay
   * in long, or check that the value fits in an int before casting.
   */
  public final static native long Constants_StringIdLength_get();
  public final static native String RingingBehavior_BehaviorSystemDefaultString_get();
  public final static native String RingingBehavior_BehaviorDisabledString_get();
  public final static native String DialParams_toString(long jarg1, DialParams jarg1_);
  /**
   * getConnectFlags returns a native address, and setConnectFlags takes a CallConnectFlagsSet
   * address and proxy. Building a set with CallConnectFlagsSet_addImpl and then passing it to
   * setConnectFlags is the Java path for changing the flags.
   */
  public final static native long DialParams_getConnectFlags(long jarg1, DialParams jarg1_);
  public final static native long DialParams_getCalledNumber(long jarg1, DialParams jarg1_);
  public final static native String DialParams_getDisplayName(long jarg1, DialParams jarg1_);
  public final static native String DialParams_getPrefix(long jarg1, DialParams jarg1_);
  public final static native String DialParams_getCustomData(long jarg1, DialParams jarg1_);
  public final static native int DialParams_getAccountId(long jarg1, DialParams jarg1_);
  public final static native String DialParams_getCallIdentifier(long jarg1, DialParams jarg1_);
  public final static native String DialParams_getUuid(long jarg1, DialParams jarg1_);
  /**
   * The uuid is exchanged as a String in both directions. The native side owns the stored value,
   * so changing a Java String read from getUuid has no effect until it is passed back through
   * setUuid.
   */
  public final static native void DialParams_setUuid(long jarg1, DialParams jarg1_, String jarg2);
  public final static native boolean DialParams_isMakeActiveCallForSound(long jarg1, DialParams jarg1_);
  public final static native void DialParams_setMakeActiveCallForSound(long jarg1, DialParams jarg1_, boolean jarg2);
  public final static native void DialParams_setConnectFlags(long jarg1, DialParams jarg1_, long jarg2, CallConnectFlagsSet jarg2_);
  public final static native void DialParams_setCustomData(long jarg1, DialParams jarg1_, String jarg2);
  public final static native void DialParams_setDisplayName(long jarg1, DialParams jarg1_, String jarg2);
  public final static native void DialParams_setPrefix(long jarg1, DialParams jarg1_, String jarg2);
  public final static native void DialParams_setCalledNumber(long jarg1, DialParams jarg1_, long jarg2, CalledNumber jarg2_);
  public final static native void DialParams_setCallIdentifier(long jarg1, DialParams jarg1_, String jarg2);
  public final static native void DialParams_setAccountId(long jarg1, DialParams jarg1_, int jarg2);
  public final static native void DialParams_setSkipOutgoingCallingRules(long jarg1, DialParams jarg1_, boolean jarg2);
  public final static native boolean DialParams_isSkipOutgoingCallingRules(long jarg1, DialParams jarg1_);
  /**
   * Takes a StringToStringMultimap by address and proxy, and getCustomHeaders returns a native
   * address. Code that reads headers, edits them and writes them back should hand the edited
   * multimap to setCustomHeaders, because writes to the getter's result may not reach the
   * DialParams.
   */
  public final static native void DialParams_setCustomHeaders(long jarg1, DialParams jarg1_, long jarg2, StringToStringMultimap jarg2_);
  public final static native long DialParams_getCustomHeaders(long jarg1, DialParams jarg1_);

/**
 * JNI bridge class declaring the native accessors of the datatypes types.
 */
  public static final native void ScreenHelper_setAddressBookResolver(long jarg1, ScreenHelper jarg1_, long jarg2, ScreenHelper.AddressBookResolver jarg2_);
  /**
   * Takes a StringToStringMap by address and proxy. As with the resolver, the proxy argument
   * guards the map only during the call. A map the native side keeps using afterwards must stay
   * reachable and must not be deleted from Java.
   */
  public static final native void ScreenHelper_setLocalizationDictionary(long jarg1, ScreenHelper jarg1_, long jarg2, StringToStringMap jarg2_);
  /**
   * ServerSetVector repeats the object-vector operations for AccountSettings.ServerSet elements.
   * Element addresses from doGet become invalid after a growing insert or a removal before them. A
   * vector handed to AccountSettings_setUserServerSets is still subject to that rule.
   */
  public static final native long ServerSetVector_capacity(long jarg1, ServerSetVector jarg1_);
  public static final native void ServerSetVector_clear(long jarg1, ServerSetVector jarg1_);
  public static final native void ServerSetVector_doAdd__SWIG_0(long jarg1, ServerSetVector jarg1_, long jarg2, AccountSettings.ServerSet jarg2_);
  public static final native void ServerSetVector_doAdd__SWIG_1(long jarg1, ServerSetVector jarg1_, int jarg2, long jarg3, AccountSettings.ServerSet jarg3_);
  public static final native long ServerSetVector_doGet(long jarg1, ServerSetVector jarg1_, int jarg2);
  public static final native long ServerSetVector_doRemove(long jarg1, ServerSetVector jarg1_, int jarg2);
  public static final native void ServerSetVector_doRemoveRange(long jarg1, ServerSetVector jarg1_, int jarg2, int jarg3);
  public static final native long ServerSetVector_doSet(long jarg1, ServerSetVector jarg1_, int jarg2, long jarg3, AccountSettings.ServerSet jarg3_);
  public static final native int ServerSetVector_doSize(long jarg1, ServerSetVector jarg1_);
  public static final native boolean ServerSetVector_isEmpty(long jarg1, ServerSetVector jarg1_);
  public static final native void ServerSetVector_reserve(long jarg1, ServerSetVector jarg1_, long jarg2);
  /**
   * Takes a bare long with no proxy beside it, so nothing here keeps a Java object reachable
   * during the call. If the long is the address of a native object, the caller must keep that
   * object's proxy alive until the call returns.
   */
  public static final native String SipManagerObject_generatePrefix(long jarg1);
  public static final native String SipManagerObject_getClassName(long jarg1, SipManagerObject jarg1_);
  /**
   * Takes only the object, unlike the AccountStatus and CallStatus printToLog natives, which also
   * take a String. Because the names differ in class prefix, each binds to its own native
   * function.
   */
  public static final native void SipManagerObject_printToLog(long jarg1, SipManagerObject jarg1_);
  public static final native String SipManagerObject_toString__SWIG_0(long jarg1, SipManagerObject jarg1_, long jarg2);
  public static final native String SipManagerObject_toString__SWIG_1(long jarg1, SipManagerObject jarg1_);
  /**
   * The SipManagerSettings defaults are no-argument natives and can be read before
   * new_SipManagerSettings is called. A default read here and the value in a freshly constructed
   * object come from separate native reads, so a test that compares them checks both paths.
   */
  public static final native boolean SipManagerSettings_AcceptAnyNotifyDefault_get();
  public static final native boolean SipManagerSettings_AcceptUnsolicitedMessageWaitingIndicatorDefault_get();
  public static final native boolean SipManagerSettings_AddPtimeForEachCodecDefault_get();
  public static final native boolean SipManagerSettings_AddRtpmapForStaticPtDefault_get();
  public static final native boolean SipManagerSettings_AllowSendonlyForHoldDefault_get();
  public static final native long SipManagerSettings_AudioFrameLengthDefault_get();
  public static final native long SipManagerSettings_AudioFrameLengthMax_get();
  public static final native long SipManagerSettings_AudioFrameLengthMin_get();
  public static final native boolean SipManagerSettings_AutoAssignPortsDefault_get();
  public static final native boolean SipManagerSettings_AutoDeclineCallsIfThereIsAlreadyACallDefault_get();
  public static final native int SipManagerSettings_AutoDeclineReasonDefault_get();
  public static final native boolean SipManagerSettings_AutoRecordAllCallsDefault_get();
  public static final native int SipManagerSettings_BlindTransferByeTimingDefault_get();
  public static final native String SipManagerSettings_BoundAddressDefault_get();
  public static final native String SipManagerSettings_BoundMediaAddressDefault_get();
  public static final native int SipManagerSettings_BusyToneCountDefault_get();
  public static final native int SipManagerSettings_BusyToneCountMax_get();
  public static final native int SipManagerSettings_BusyToneCountMin_get();
  public static final native int SipManagerSettings_BusyToneStyleDefault_get();
  public static final native String SipManagerSettings_CallRecordingFileNameFormatDefault_get();
  public static final native String SipManagerSettings_CaptureDeviceDefault_get();
  public static final native long SipManagerSettings_CaptureLatencyDefault_get();
  public static final native boolean SipManagerSettings_CnonceUseDigitsOnlyDefault_get();
  /**
   * CodecDisabledPriority is an int read on its own, and setPriorityForCodec takes a codec name
   * and an int priority. Comparing a codec's priority from getPriorityForCodec with this constant
   * is how Java code tells whether that priority matches it.
   */
  public static final native int SipManagerSettings_CodecDisabledPriority_get();
  /**
   * The codec name constants are the Strings that getPriorityForCodec, setPriorityForCodec and
   * getDynamicPayloadType take as keys. Passing these constants rather than hand-typed names keeps
   * the keys matched to native spelling.
   */
  public static final native String SipManagerSettings_CodecNameAmr_get();
  public static final native String SipManagerSettings_CodecNameG722_get();
  public static final native String SipManagerSettings_CodecNameG729_get();
  public static final native String SipManagerSettings_CodecNameGsm_get();
  public static final native String SipManagerSettings_CodecNameIlbc_get();
  public static final native String SipManagerSettings_CodecNameL16_get();
  public static final native String SipManagerSettings_CodecNameOpus_get();
  public static final native String SipManagerSettings_CodecNamePcma_get();
  public static final native String SipManagerSettings_CodecNamePcmu_get();
  public static final native String SipManagerSettings_CodecNameSilk12000_get();
  public static final native String SipManagerSettings_CodecNameSilk16000_get();
  public static final native String SipManagerSettings_CodecNameSilk24000_get();
  public static final native String SipManagerSettings_CodecNameSilk8000_get();
  public static final native String SipManagerSettings_CodecNameSpeex16000_get();
  public static final native String SipManagerSettings_CodecNameSpeex32000_get();
  public static final native String SipManagerSettings_CodecNameSpeex8000_get();
  public static final native String SipManagerSettings_CodecNameTelephoneEvent_get();
  /**
   * The per-codec default priorities are separate ints, one native per codec name above. Adding a
   * codec needs a name constant, a priority default and the matching natives, each bound by its
   * own symbol.
   */
  public static final native int SipManagerSettings_CodecPriorityAmrDefault_get();
  public static final native int SipManagerSettings_CodecPriorityG722Default_get();
  public static final native int SipManagerSettings_CodecPriorityG729Default_get();
  public static final native int SipManagerSettings_CodecPriorityGsmDefault_get();
  public static final native int SipManagerSettings_CodecPriorityIlbcDefault_get();
  public static final native int SipManagerSettings_CodecPriorityL16Default_get();
  public static final native int SipManagerSettings_CodecPriorityOpusDefault_get();
  public static final native int SipManagerSettings_CodecPriorityPcmaDefault_get();
  public static final native int SipManagerSettings_CodecPriorityPcmuDefault_get();
  public static final native int SipManagerSettings_CodecPrioritySilk12000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySilk16000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySilk24000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySilk8000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySpeex16000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySpeex32000Default_get();
  public static final native int SipManagerSettings_CodecPrioritySpeex8000Default_get();
  public static final native int SipManagerSettings_CodecPriorityTelephoneEventDefault_get();
  public static final native int SipManagerSettings_ConnectNullPortTimingDefault_get();
  public static final native boolean SipManagerSettings_CreateTransportTcpListenerDefault_get();
  public static final native boolean SipManagerSettings_CreateTransportTlsListenerDefault_get();
  public static final native boolean SipManagerSettings_DeclineReinviteDuringTransferDefault_get();
  public static final native long SipManagerSettings_DialingHangupTimeoutDefault_get();
  public static final native long SipManagerSettings_DialingRetryOnDifferentServerTimeoutDefault_get();
  public static final native long SipManagerSettings_DialingRingingTimeoutsMax_get();
  public static final native long SipManagerSettings_DialingRingingTimeoutsMin_get();
  public static final native boolean SipManagerSettings_DisableSoundDeviceForSpeakerRoutingDefault_get();
  public static final native boolean SipManagerSettings_DisconnectOnSdpValidationErrorDefault_get();
  public static final native boolean SipManagerSettings_DoNotPlayLocalRingbacktoneDefault_get();
  public static final native long SipManagerSettings_DtmfDurationMax_get();
  public static final native long SipManagerSettings_DtmfDurationMin_get();
  public static final native int SipManagerSettings_DtmfTypeDefault_get();
  public static final native int SipManagerSettings_DynamicPayloadTypeMax_get();
  public static final native int SipManagerSettings_DynamicPayloadTypeMin_get();
  public static final native int SipManagerSettings_DynamicPayloadTypeOpusDefault_get();
  public static final native int SipManagerSettings_EchoCancellationAggressivenessDefaultValue_get();
  public static final native long SipManagerSettings_EchoCancellationTailLengthDefault_get();
  public static final native long SipManagerSettings_EchoCancellationTailLengthMax_get();
  public static final native long SipManagerSettings_EchoCancellationTailLengthMin_get();
  public static final native int SipManagerSettings_EchoCancellationTypeDefaultValue_get();
  public static final native boolean SipManagerSettings_EnableDialRetryDefault_get();
  public static final native boolean SipManagerSettings_EnableInbandDtmfDetectorDefault_get();
  public static final native boolean SipManagerSettings_EnableJitterBufferTraceDefault_get();
  public static final native boolean SipManagerSettings_EnableNoiseSuppressionForEchoCancellationDefault_get();
  public static final native boolean SipManagerSettings_EnableQosMediaDefault_get();
  public static final native boolean SipManagerSettings_EnableQosSipDefault_get();
  public static final native boolean SipManagerSettings_EnableRportDefault_get();
  public static final native boolean SipManagerSettings_EnableSecureDialogCheckDefault_get();
  public static final native boolean SipManagerSettings_EnableSipHeaderAllowInfoDefault_get();
  public static final native boolean SipManagerSettings_EnableSipHeaderAllowNotifyDefault_get();
  public static final native boolean SipManagerSettings_EnableSipHeaderAllowOptionsDefault_get();
  public static final native boolean SipManagerSettings_EnableSipHeaderAllowSubscribeDefault_get();
  public static final native boolean SipManagerSettings_EnableSipHeaderUserAgentDefault_get();
  public static final native boolean SipManagerSettings_EnableSoundManagerDefault_get();
  public static final native boolean SipManagerSettings_EnableSwitchingToTcpTlsDefault_get();
  public static final native boolean SipManagerSettings_EnableTransportTcpDefault_get();
  public static final native boolean SipManagerSettings_EnableTransportTlsDefault_get();
  public static final native boolean SipManagerSettings_EnableTransportUdpDefault_get();
  public static final native boolean SipManagerSettings_EnableVadDefault_get();
  public static final native String SipManagerSettings_ExternalFilePathDefault_get();
  public static final native boolean SipManagerSettings_FilterPeerToPeerCallsDefault_get();
  public static final native int SipManagerSettings_GeneralCodecQualityDefault_get();
  public static final native int SipManagerSettings_GeneralCodecQualityMax_get();
  public static final native int SipManagerSettings_GeneralCodecQualityMin_get();
  public static final native int SipManagerSettings_HandoverMethodDefault_get();
  public static final native int SipManagerSettings_HandoverTypeDefault_get();
  public static final native boolean SipManagerSettings_HangupUnconnectedCallsOnHandoverDefault_get();
  public static final native boolean SipManagerSettings_HideAnsweringMachineDefault_get();
  public static final native boolean SipManagerSettings_HonorPartnersPtimeDefault_get();
  public static final native int SipManagerSettings_IdleSpeakerRouteDefault_get();
  public static final native boolean SipManagerSettings_IgnoreStunErrorForMediaTransportDefault_get();
  public static final native long SipManagerSettings_InbandDtmfDurationDefault_get();
  public static final native long SipManagerSettings_InbandDtmfIntervalDefault_get();
  public static final native long SipManagerSettings_InbandDtmfIntervalMax_get();
  public static final native long SipManagerSettings_InbandDtmfIntervalMin_get();
  public static final native float SipManagerSettings_InbandDtmfVolumeDefault_get();
  public static final native float SipManagerSettings_InbandDtmfVolumeMax_get();
  public static final native float SipManagerSettings_InbandDtmfVolumeMin_get();
  /**
   * Returns a native address rather than a value. Whether writes through a proxy wrapping it reach
   * the default depends on native code, so treating it as read-only avoids changing defaults for
   * every later settings object.
   */
  public static final native long SipManagerSettings_IncomingSipHeadersToObserveDefault_get();
  public static final native String SipManagerSettings_InternalFilePathDefault_get();
  public static final native int SipManagerSettings_InternetProtocolDefault_get();
  public static final native int SipManagerSettings_JitterBufferDiscardAlgorithmDefault_get();
  public static final native long SipManagerSettings_JitterBufferMax_get();
  public static final native long SipManagerSettings_JitterBufferMin_get();
  public static final native long SipManagerSettings_JitterBufferPrefetchDefault_get();
  public static final native long SipManagerSettings_LatencyMax_get();
  public static final native long SipManagerSettings_LatencyMin_get();
  public static final native boolean SipManagerSettings_ManageActiveConferencesDefault_get();
  public static final native long SipManagerSettings_MaxJitterBufferDefault_get();
  public static final native long SipManagerSettings_MaxSimultaneousCallsDefault_get();
  public static final native long SipManagerSettings_MaxSimultaneousCallsMax_get();
  public static final native long SipManagerSettings_MaxSimultaneousCallsMin_get();
  public static final native int SipManagerSettings_MediaPortRangeDefault_get();
  public static final native int SipManagerSettings_MediaPortRangeMax_get();
  public static final native int SipManagerSettings_MediaPortRangeMin_get();
  public static final native int SipManagerSettings_MediaPortStartDefault_get();
  public static final native int SipManagerSettings_NatDetectionTypeDefault_get();
  public static final native boolean SipManagerSettings_NullAudioDefault_get();
  public static final native int SipManagerSettings_OpusBitRateDefault_get();
  public static final native int SipManagerSettings_OpusBitRateMax_get();
  public static final native int SipManagerSettings_OpusBitRateMin_get();
  public static final native int SipManagerSettings_OpusComplexityDefault_get();
  public static final native int SipManagerSettings_OpusComplexityMax_get();
  public static final native int SipManagerSettings_OpusComplexityMin_get();
  public static final native boolean SipManagerSettings_OpusEnableCbrDefault_get();
  public static final native int SipManagerSettings_OpusFramePtimeDefault_get();
  public static final native int SipManagerSettings_OpusFramePtimeMax_get();
  public static final native int SipManagerSettings_OpusFramePtimeMin_get();
  public static final native int SipManagerSettings_OpusFramesPerPacketDefault_get();
  public static final native int SipManagerSettings_OpusFramesPerPacketMax_get();
  public static final native int SipManagerSettings_OpusFramesPerPacketMin_get();
  public static final native int SipManagerSettings_OpusSampleRateDefault_get();
  public static final native int SipManagerSettings_OpusSampleRateMax_get();
  public static final native int SipManagerSettings_OpusSampleRateMin_get();
  public static final native long SipManagerSettings_OutgoingSipHeadersToObserveDefault_get();
  public static final native int SipManagerSettings_ParkManagerPluginTypeDefault_get();
  public static final native int SipManagerSettings_PayloadTypeForTelephoneEventsDefault_get();
  public static final native int SipManagerSettings_PayloadTypeForTelephoneEventsMax_get();
  public static final native int SipManagerSettings_PayloadTypeForTelephoneEventsMin_get();
  public static final native boolean SipManagerSettings_PerformHandoverForRingingCallsDefault_get();
  public static final native boolean SipManagerSettings_PermitDialingIfThereAreUnconnectedCalls_get();
  public static final native boolean SipManagerSettings_PermitIncomingCallsDuringRegistrationDefault_get();
  public static final native boolean SipManagerSettings_PlayKnockingSoundDefault_get();
  public static final native boolean SipManagerSettings_PlayRemoteHoldMusicEvenIfPartnerIsStreamingDefault_get();
  public static final native boolean SipManagerSettings_PlaySoundEffectsFromMemoryBuffersDefault_get();
  public static final native String SipManagerSettings_PlaybackDeviceDefault_get();
  public static final native long SipManagerSettings_PlaybackLatencyDefault_get();
  public static final native int SipManagerSettings_PortGenerationAlgorithmDefault_get();
  public static final native boolean SipManagerSettings_PreferRemoteCodecOrderDefault_get();
  public static final native long SipManagerSettings_ProvisionalResponseRetransmissionDelayDefault_get();
  public static final native long SipManagerSettings_ProvisionalResponseRetransmissionDelayMax_get();
  public static final native long SipManagerSettings_ProvisionalResponseRetransmissionDelayMin_get();
  public static final native int SipManagerSettings_PtimeDefault_get();
  public static final native String SipManagerSettings_PublicAddressDefault_get();
  public static final native String SipManagerSettings_PublicMediaAddressDefault_get();
  public static final native int SipManagerSettings_QosDscpMediaDefault_get();
  public static final native int SipManagerSettings_QosDscpSipDefault_get();
  public static final native int SipManagerSettings_RecordDuringHoldBehaviorDefault_get();
  public static final native int SipManagerSettings_RecorderTypeDefault_get();
  public static final native boolean SipManagerSettings_RestartSrtpSessionOnAuthErrorDefault_get();
  public static final native long SipManagerSettings_Rfc2833DtmfDurationDefault_get();
  public static final native int SipManagerSettings_Rfc2833DtmfEbiTransmissionCountDefault_get();
  public static final native int SipManagerSettings_Rfc2833DtmfEbiTransmissionCountMax_get();
  public static final native int SipManagerSettings_Rfc2833DtmfEbiTransmissionCountMin_get();
  public static final native long SipManagerSettings_RingingActionTimeoutDefault_get();
  public static final native long SipManagerSettings_RingingHangupTimeoutDefault_get();
  public static final native String SipManagerSettings_RingtoneDeviceDefault_get();
  public static final native int SipManagerSettings_RtcpSwitchThresholdDefault_get();
  public static final native int SipManagerSettings_RtpRtcpSwitchThresholdMax_get();
  public static final native int SipManagerSettings_RtpRtcpSwitchThresholdMin_get();
  public static final native int SipManagerSettings_RtpSwitchThresholdDefault_get();
  public static final native long SipManagerSettings_SWIGUpcast(long jarg1);
  public static final native int SipManagerSettings_SampleRateDefault_get();
  public static final native boolean SipManagerSettings_SetSoundDevicesOnStartupDefault_get();
  public static final native int SipManagerSettings_SipEnginePluginTypeDefault_get();
  public static final native int SipManagerSettings_SipMethodForReinviteOnHandoverDefault_get();
  public static final native int SipManagerSettings_SipPortDefault_get();
  public static final native int SipManagerSettings_SipsPortDefault_get();
  public static final native String SipManagerSettings_SoundFileAnnounceAnnounceDefault_get();
  public static final native String SipManagerSettings_SoundFileAnsweringMachineAnnounceDefault_get();
  public static final native String SipManagerSettings_SoundFileAnsweringMachineBeepDefault_get();
  public static final native String SipManagerSettings_SoundFileBusyToneDefault_get();
  public static final native String SipManagerSettings_SoundFileHangupToneDefault_get();
  public static final native String SipManagerSettings_SoundFileKnockingDefault_get();
  public static final native String SipManagerSettings_SoundFileLocalHoldMusicDefault_get();
  public static final native String SipManagerSettings_SoundFileProgressToneDefault_get();
  public static final native String SipManagerSettings_SoundFileRemoteHoldMusicDefault_get();
  public static final native String SipManagerSettings_SoundFileRingTone0Default_get();
  public static final native String SipManagerSettings_SoundFileRingTone1Default_get();
  public static final native String SipManagerSettings_SoundFileRingbackToneDefault_get();
  public static final native String SipManagerSettings_SoundFileStreamingHoldMusicDefault_get();
  public static final native String SipManagerSettings_SoundFileZrtpNotSecureDefault_get();
  public static final native String SipManagerSettings_SoundFileZrtpSecureDefault_get();
  public static final native int SipManagerSettings_SpeexComplexityDefault_get();
  public static final native int SipManagerSettings_SpeexComplexityMax_get();
  public static final native int SipManagerSettings_SpeexComplexityMin_get();
  public static final native int SipManagerSettings_SpeexQualityDefault_get();
  public static final native int SipManagerSettings_SpeexQualityMax_get();
  public static final native int SipManagerSettings_SpeexQualityMin_get();
  public static final native long SipManagerSettings_SrtpCryptoSuitesDefault_get();
  public static final native int SipManagerSettings_SrtpProbationCountInitDefault_get();
  public static final native int SipManagerSettings_SrtpProbationCountInitMax_get();
  public static final native int SipManagerSettings_SrtpProbationCountInitMin_get();
  public static final native int SipManagerSettings_SrtpTypeDefault_get();
  public static final native int SipManagerSettings_StunTypeDefault_get();
  public static final native long SipManagerSettings_TcpKeepAliveIntervalDuringCallDefault_get();
  public static final native long SipManagerSettings_TcpKeepAliveIntervalWhenIdleDefault_get();
  public static final native String SipManagerSettings_TlsCaListFileDefault_get();
  public static final native String SipManagerSettings_TlsCaListPathDefault_get();
  public static final native String SipManagerSettings_TlsCertificateFileDefault_get();
  public static final native long SipManagerSettings_TlsKeepAliveIntervalDuringCallDefault_get();
  public static final native long SipManagerSettings_TlsKeepAliveIntervalWhenIdleDefault_get();
  public static final native String SipManagerSettings_TlsPrivateKeyFileDefault_get();
  public static final native String SipManagerSettings_TlsPrivateKeyPasswordDefault_get();
  public static final native boolean SipManagerSettings_TlsRequireClientCertificateDefault_get();
  public static final native boolean SipManagerSettings_TlsVerifyClientDefault_get();
  public static final native boolean SipManagerSettings_TlsVerifyServerDefault_get();
  public static final native boolean SipManagerSettings_TransferRequiresReplaceDefault_get();
  public static final native long SipManagerSettings_TransportKeepAliveIntervalMax_get();
  public static final native long SipManagerSettings_TransportKeepAliveIntervalMin_get();
  /**
   * These UseDefault constants are ints read without an instance. They are passed through the same
   * int parameters as real values, so Java code can compare against them to tell them apart from
   * ordinary settings.
   */
  public static final native int SipManagerSettings_UseDefaultOpusSettings_get();
  public static final native int SipManagerSettings_UseDefaultPtime_get();
  public static final native int SipManagerSettings_UseDefaultSpeexSettings_get();
  public static final native boolean SipManagerSettings_UseInactiveForHandoverReinviteDuringRemoteHoldDefault_get();
  /**
   * Returns a native address for the collection of accepted values rather than a Java array. The
   * address has to be wrapped to iterate it. ValidOpusSampleRateValues, ValidPtimeValues and
   * ValidSampleRateValues follow the same shape.
   */
  public static final native long SipManagerSettings_ValidDscpValues_get();
  public static final native long SipManagerSettings_ValidOpusSampleRateValues_get();
  public static final native long SipManagerSettings_ValidPtimeValues_get();
  public static final native long SipManagerSettings_ValidSampleRateValues_get();
  public static final native boolean SipManagerSettings_WaitForServerResponseOnShutdownDefault_get();
  public static final native long SipManagerSettings_WaitForSoundDeviceCallbackMaxDurationDefault_get();
  public static final native long SipManagerSettings_WaitForSoundDeviceCallbackMaxDurationMax_get();
  public static final native long SipManagerSettings_WaitForSoundDeviceCallbackMaxDurationMin_get();

// Native JNI bindings for SipManagerSettings: default and range constants, list add and clear
// calls, value conversions between ints and strings, getters and boolean flag checks.
  public final static native int SipManagerSettings_WaitForSoundDeviceCallbackThresholdMin_get();
  public final static native int SipManagerSettings_WaitForSoundDeviceCallbackThresholdMax_get();
  public final static native int SipManagerSettings_WaitForSoundDeviceCallbackThresholdDefault_get();
  /**
   * clearCodecPriorities takes only the object and returns nothing. Priorities read afterwards
   * through getCodecPriority or getPriorityForCodec reflect the cleared state, so a clear followed
   * by setPriorityForCodec calls rebuilds the list.
   */
  public final static native void SipManagerSettings_clearCodecPriorities(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getCodecPriority(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_clearDynamicPayloadTypes(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getDynamicPayloadTypes(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_clearSipsTlsCiphers(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_clearSrtpCryptoSuites(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_clearStunServers(long jarg1, SipManagerSettings jarg1_);
  /**
   * Adds one header name, while setOutgoingSipHeadersToObserve further down replaces the
   * collection with a StringVector. A set call after several adds discards those adds, so the
   * order of the calls decides the final list.
   */
  public final static native void SipManagerSettings_addOutgoingSipHeaderToObserve(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native long SipManagerSettings_getOutgoingSipHeadersToObserve(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_addIncomingSipHeaderToObserve(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native long SipManagerSettings_getIncomingSipHeadersToObserve(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_addSrtpCryptoSuite(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native int SipManagerSettings_getSrtpProbationCountInit(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_addStunServer(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_addSipsTlsCipher(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native String SipManagerSettings_getClassName(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isFilterPeerToPeerCalls(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAcceptAnyNotify(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAcceptUnsolicitedMessageWaitingIndicator(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAllowSendonlyForHold(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getMaxSimultaneousCalls(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isDeclineReinviteDuringTransfer(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isCnonceUseDigitsOnly(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isHangupUnconnectedCallsOnHandover(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSipPort(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSipsPort(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getBoundAddress(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPublicAddress(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getUserAgent(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableTransportUdp(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableTransportTcp(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableTransportTls(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isCreateTransportTcpListener(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isCreateTransportTlsListener(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAddPtimeForEachCodec(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isDoNotPlayLocalRingbacktone(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getMaxJitterBuffer(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getJitterBufferPrefetch(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getJitterBufferDiscardAlgorithm(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getRingingActionTimeout(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getRingingHangupTimeout(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getDialingRetryOnDifferentServerTimeout(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getDialingHangupTimeout(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableNoiseSuppressionForEchoCancellation(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableVad(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getPtime(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAddRtpmapForStaticPt(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableInbandDtmfDetector(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getInbandDtmfDuration(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getInbandDtmfInterval(long jarg1, SipManagerSettings jarg1_);
  public final static native float SipManagerSettings_getInbandDtmfVolume(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isDisableSoundDeviceForSpeakerRouting(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSwitchingToTcpTls(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getRtpSwitchThreshold(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getRtcpSwitchThreshold(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableQosSip(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableQosMedia(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getQosDscpSip(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getQosDscpMedia(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSipHeaderAllowInfo(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSipHeaderAllowSubscribe(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSipHeaderAllowNotify(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSipHeaderAllowOptions(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSipHeaderUserAgent(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getInternalFilePath(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getExternalFilePath(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsCertificateFile(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsPrivateKeyFile(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsPrivateKeyPassword(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsCaListFile(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsCaListPath(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsCaBuffer(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsCertificateBuffer(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getTlsPrivateKeyBuffer(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getSipsTlsCiphers(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableSecureDialogCheck(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getStunServers(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableRport(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAutoAssignPorts(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getMediaPortRange(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getMediaPortStart(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getPortGenerationAlgorithm(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getBoundMediaAddress(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPublicMediaAddress(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getCaptureDevice(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPlaybackDevice(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getRingtoneDevice(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSampleRate(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getPlaybackLatency(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getCaptureLatency(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getAudioFrameLength(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableDialRetry(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getGeneralCodecQuality(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSpeexQuality(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSpeexComplexity(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getOpusSampleRate(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getOpusBitRate(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getOpusComplexity(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getInternetProtocol(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getEchoCancellationType(long jarg1, SipManagerSettings jarg1_);
  /**
   * Takes a codec name as a String and returns an int. For the result to refer to an existing
   * codec entry, the name should come from a CodecName constant.
   */
  public final static native int SipManagerSettings_getPriorityForCodec(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native int SipManagerSettings_getDynamicPayloadType(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native int SipManagerSettings_getDtmfType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getPayloadTypeForTelephoneEvents(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSipMethodForReinviteOnHandover(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getApplicationName(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPstnPrefix(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPstnRegexIncoming(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getPstnRegexOutgoing(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSrtpType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getNatDetectionType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getStunType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getParkManagerPluginType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getSipEnginePluginType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getEchoCancellationAggressiveness(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getEchoCancellationTailLength(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getWaitForSoundDeviceCallbackMaxDuration(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getWaitForSoundDeviceCallbackThreshold(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAutoRecordAllCalls(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getRecorderType(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getCallRecordingFileNameFormat(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getRecordDuringHoldBehavior(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileRingToneDefault(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileRingToneExtension(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileAnnounceAnnounce(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileLocalHoldMusic(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileRemoteHoldMusic(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileStreamingHoldMusic(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileRingbackTone(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileBusyTone(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileHangupTone(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileProgressTone(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileKnocking(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileAnsweringMachineAnnounce(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileAnsweringMachineBeep(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileZrtpSecure(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_getSoundFileZrtpNotSecure(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getAutoDeclineReason(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isDisconnectOnSdpValidationError(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getHandoverType(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getHandoverMethod(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getTcpKeepAliveIntervalWhenIdle(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getTcpKeepAliveIntervalDuringCall(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getTlsKeepAliveIntervalWhenIdle(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getTlsKeepAliveIntervalDuringCall(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getProvisionalResponseRetransmissionDelay(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getConnectNullPortTiming(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getBlindTransferByeTiming(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isEnableJitterBufferTrace(long jarg1, SipManagerSettings jarg1_);
  public final static native long SipManagerSettings_getRfc2833DtmfDuration(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getRfc2833DtmfEbitTransmissionCount(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isAutoDeclineCallsIfThereIsAlreadyACall(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getIdleSpeakerRoute(long jarg1, SipManagerSettings jarg1_);
  public final static native int SipManagerSettings_getBusyToneStyle(long jarg1, SipManagerSettings jarg1_);
  /**
   * The int-to-value and string-to-value conversions come in pairs for each setting type. The
   * __SWIG_0 form takes an extra long argument that the __SWIG_1 form lacks. Because the suffixes
   * give every Java name its own spelling, no two natives here share a name, so each binds to a
   * short JNI symbol with no signature part. Each underscore in that symbol is escaped as _1. For
   * example, SipManagerSettings_handoverTypeFromInt__SWIG_0 binds to
   * Java_com_allaza_sipmanager_datatypes_DatatypesJNI_SipManagerSettings_1handoverTypeFromInt_1_1SWIG_10.
   * Renaming, moving or retyping any method here changes the symbol it looks for, unless the
   * library registers its natives by hand. The mismatch only shows up as UnsatisfiedLinkError on
   * the first call, not at load time.
   */
  public final static native int SipManagerSettings_handoverTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_handoverTypeToInt(int jarg1);
  public final static native int SipManagerSettings_handoverTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_handoverTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_handoverTypeToString(int jarg1);
  public final static native int SipManagerSettings_handoverTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_handoverMethodFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_handoverMethodToInt(int jarg1);
  public final static native int SipManagerSettings_handoverMethodFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_handoverMethodFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_handoverMethodToString(int jarg1);
  public final static native int SipManagerSettings_handoverMethodFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_connectNullPortTimingFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_connectNullPortTimingToInt(int jarg1);
  public final static native int SipManagerSettings_connectNullPortTimingFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_connectNullPortTimingFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_connectNullPortTimingToString(int jarg1);
  public final static native int SipManagerSettings_connectNullPortTimingFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_blindTransferByeTimingFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_blindTransferByeTimingToInt(int jarg1);
  public final static native int SipManagerSettings_blindTransferByeTimingFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_blindTransferByeTimingFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_blindTransferByeTimingToString(int jarg1);
  public final static native int SipManagerSettings_blindTransferByeTimingFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_dtmfTypeToInt(int jarg1);
  public final static native int SipManagerSettings_dtmfTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_dtmfTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_dtmfTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_dtmfTypeToString(int jarg1);
  public final static native int SipManagerSettings_dtmfTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_echoCancellationAggressivenessToInt(int jarg1);
  public final static native int SipManagerSettings_echoCancellationAggressivenessFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_echoCancellationAggressivenessFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_echoCancellationAggressivenessFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_echoCancellationAggressivenessToString(int jarg1);
  public final static native int SipManagerSettings_echoCancellationAggressivenessFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_echoCancellationTypeToInt(int jarg1);
  public final static native int SipManagerSettings_echoCancellationTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_echoCancellationTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_echoCancellationTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_echoCancellationTypeToString(int jarg1);
  public final static native int SipManagerSettings_echoCancellationTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_busyToneStyleToInt(int jarg1);
  public final static native int SipManagerSettings_busyToneStyleFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_busyToneStyleFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_busyToneStyleFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_busyToneStyleToString(int jarg1);
  public final static native int SipManagerSettings_busyToneStyleFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_internetProtocolToInt(int jarg1);
  public final static native int SipManagerSettings_internetProtocolFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_internetProtocolFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_internetProtocolFromString__SWIG_0(String jarg1, long jarg2);
  public final static native String SipManagerSettings_internetProtocolToString(int jarg1);
  public final static native int SipManagerSettings_internetProtocolFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_ZrtpPluginTypeDefault_get();
  public final static native int SipManagerSettings_getZrtpPluginType(long jarg1, SipManagerSettings jarg1_);

/**
 * Generated JNI bridge class. It declares native static entry points for reading and writing
 * SipManagerSettings values and for converting their enum-like values to and from ints and strings.
 */
  public final static native long SipManagerSettings_parseSipManagerSettingsFromJson(String jarg1);
  public final static native boolean SipManagerSettings_isManageActiveConferences(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setManageActiveConferences(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setApplicationName(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setBoundAddress(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setPublicAddress(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setFilterPeerToPeerCalls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableSecureDialogCheck(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setAcceptAnyNotify(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setAcceptUnsolicitedMessageWaitingIndicator(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_isWaitForServerResponseOnShutdown(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setEnableSipHeaderAllowOptions(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableSipHeaderAllowInfo(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableSipHeaderAllowSubscribe(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableSipHeaderAllowNotify(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableSipHeaderUserAgent(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setBoundMediaAddress(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setPublicMediaAddress(long jarg1, SipManagerSettings jarg1_, String jarg2);
  /**
   * Takes the port as a Java int and returns a boolean computed natively. setSipsPort has the same
   * shape. The boolean is the only result either call reports.
   */
  public final static native boolean SipManagerSettings_setSipPort(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setSipsPort(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setCreateTransportTcpListener(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setCreateTransportTlsListener(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setProvisionalResponseRetransmissionDelay(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setInternalFilePath(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setExternalFilePath(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native boolean SipManagerSettings_isNullAudio(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setNullAudio(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setCaptureDevice(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native boolean SipManagerSettings_setCaptureLatency(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setPlaybackDevice(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native boolean SipManagerSettings_setPlaybackLatency(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setRingtoneDevice(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native boolean SipManagerSettings_setSampleRate(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setAudioFrameLength(long jarg1, SipManagerSettings jarg1_, long jarg2);
  /**
   * Reports on the stun server list that addStunServer extends and clearStunServers empties.
   * Checking it after a clear followed by adds confirms the list is not empty before the settings
   * are used.
   */
  public final static native boolean SipManagerSettings_isHasAtLeastOneStunServer(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setEnableTransportUdp(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableTransportTcp(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableTransportTls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setRtpSwitchThreshold(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setRtcpSwitchThreshold(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setEnableSwitchingToTcpTls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setMediaPortStart(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setMediaPortRange(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setMaxSimultaneousCalls(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setNatDetectionType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setInternetProtocol(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setAutoDeclineCallsIfThereIsAlreadyACall(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setDisconnectOnSdpValidationError(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setDialingHangupTimeout(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setRingingHangupTimeout(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setRingingActionTimeout(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setRfc2833DtmfEbitTransmissionCount(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_isHonorPartnersPtime(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setHonorPartnersPtime(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setAddPtimeForEachCodec(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_isPreferRemoteCodecOrder(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setPreferRemoteCodecOrder(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableVad(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setPayloadTypeForTelephoneEvents(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setAddRtpmapForStaticPt(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  /**
   * setDynamicPayloadType returns a boolean, while setPriorityForCodec on the next line returns an
   * int. Both take a codec name and an int, so callers must not assume the same kind of result
   * from the two.
   */
  public final static native boolean SipManagerSettings_setDynamicPayloadType(long jarg1, SipManagerSettings jarg1_, String jarg2, int jarg3);
  public final static native int SipManagerSettings_setPriorityForCodec(long jarg1, SipManagerSettings jarg1_, String jarg2, int jarg3);
  public final static native void SipManagerSettings_setEnableRport(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_isIgnoreStunErrorForMediaTransport(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setIgnoreStunErrorForMediaTransport(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setSoundFileBusyTone(long jarg1, SipManagerSettings jarg1_, String jarg2);

  /**
   * These boolean readers pair with setters of the same names further down. The getters take only
   * the object, so the value they report is whatever the native object holds at the moment of the
   * call.
   */
  public final static native boolean SipManagerSettings_isHideAnsweringMachine(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isOpusEnableCbr(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPerformHandoverForRingingCalls(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPermitDialingIfThereAreUnconnectedCalls(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPermitIncomingCallsDuringRegistration(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPlayKnockingSound(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPlayRemoteHoldMusicEvenIfPartnerIsStreaming(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isPlaySoundEffectsFromMemoryBuffers(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isRestartSrtpSessionOnAuthError(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isTlsRequireClientCertificate(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isTlsVerifyClient(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isTlsVerifyServer(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isTransferRequiresReplace(long jarg1, SipManagerSettings jarg1_);
  public final static native boolean SipManagerSettings_isUseInactiveForHandoverReinviteDuringRemoteHold(long jarg1, SipManagerSettings jarg1_);

  /**
   * The jitter buffer discard algorithm has both FromInt and FromString in __SWIG_0 and __SWIG_1
   * forms, plus ToInt and ToString. That is the full set needed for a value to round-trip through
   * numbers and text.
   */
  public final static native int SipManagerSettings_jitterBufferDiscardAlgorithmFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_jitterBufferDiscardAlgorithmFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_jitterBufferDiscardAlgorithmFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_jitterBufferDiscardAlgorithmFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_jitterBufferDiscardAlgorithmToInt(int jarg1);
  public final static native String SipManagerSettings_jitterBufferDiscardAlgorithmToString(int jarg1);
  /**
   * logType has FromInt forms only. Here there is no ToInt, ToString or FromString for it, so a
   * log type cannot be turned into text or parsed from text through this class.
   */
  public final static native int SipManagerSettings_logTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_logTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_natDetectionTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_natDetectionTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_natDetectionTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_natDetectionTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_natDetectionTypeToInt(int jarg1);
  public final static native String SipManagerSettings_natDetectionTypeToString(int jarg1);
  public final static native int SipManagerSettings_parkManagerPluginTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_parkManagerPluginTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_parkManagerPluginTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_parkManagerPluginTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_parkManagerPluginTypeToInt(int jarg1);
  public final static native String SipManagerSettings_parkManagerPluginTypeToString(int jarg1);
  public final static native int SipManagerSettings_portGenerationAlgorithmFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_portGenerationAlgorithmFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_portGenerationAlgorithmFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_portGenerationAlgorithmFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_portGenerationAlgorithmToInt(int jarg1);
  public final static native String SipManagerSettings_portGenerationAlgorithmToString(int jarg1);
  public final static native int SipManagerSettings_recordDuringHoldBehaviorFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_recordDuringHoldBehaviorFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_recordDuringHoldBehaviorFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_recordDuringHoldBehaviorFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_recordDuringHoldBehaviorToInt(int jarg1);
  public final static native String SipManagerSettings_recordDuringHoldBehaviorToString(int jarg1);
  public final static native int SipManagerSettings_recorderTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_recorderTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_recorderTypeFromString__SWIG_0(String jarg1, long jarg2);
  public final static native int SipManagerSettings_recorderTypeFromString__SWIG_1(String jarg1);
  public final static native int SipManagerSettings_recorderTypeToInt(int jarg1);
  public final static native String SipManagerSettings_recorderTypeToString(int jarg1);

  /**
   * Flag and enum setters in this block return void, while range-type setters such as
   * setDialingRetryOnDifferentServerTimeout return a boolean. That boolean is the signal Java gets
   * for those calls, so callers should not discard it.
   */
  public final static native void SipManagerSettings_setAllowSendonlyForHold(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setAutoAssignPorts(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setAutoDeclineReason(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setAutoRecordAllCalls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setBlindTransferByeTiming(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setBusyToneStyle(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setCallRecordingFileNameFormat(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setCnonceUseDigitsOnly(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setConnectNullPortTiming(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setDeclineReinviteDuringTransfer(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setDialingRetryOnDifferentServerTimeout(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setDisableSoundDeviceForSpeakerRouting(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setDoNotPlayLocalRingbacktone(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setDtmfType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setEchoCancellationAggressiveness(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setEchoCancellationTailLength(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native void SipManagerSettings_setEchoCancellationType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setEnableDialRetry(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableInbandDtmfDetector(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableJitterBufferTrace(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableNoiseSuppressionForEchoCancellation(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableQosMedia(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setEnableQosSip(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setGeneralCodecQuality(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setHandoverMethod(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setHandoverType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setHangupUnconnectedCallsOnHandover(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setHideAnsweringMachine(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setIdleSpeakerRoute(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setInbandDtmfDuration(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setInbandDtmfInterval(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setInbandDtmfVolume(long jarg1, SipManagerSettings jarg1_, float jarg2);
  public final static native void SipManagerSettings_setIncomingSipHeadersToObserve(long jarg1, SipManagerSettings jarg1_, long jarg2, StringVector jarg2_);
  public final static native void SipManagerSettings_setJitterBufferDiscardAlgorithm(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setJitterBufferPrefetch(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setMaxJitterBuffer(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native boolean SipManagerSettings_setOpusBitRate(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setOpusComplexity(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setOpusEnableCbr(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setOpusSampleRate(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setOutgoingSipHeadersToObserve(long jarg1, SipManagerSettings jarg1_, long jarg2, StringVector jarg2_);
  public final static native void SipManagerSettings_setParkManagerPluginType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setPerformHandoverForRingingCalls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPermitDialingIfThereAreUnconnectedCalls(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPermitIncomingCallsDuringRegistration(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPlayKnockingSound(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPlayRemoteHoldMusicEvenIfPartnerIsStreaming(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPlaySoundEffectsFromMemoryBuffers(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setPortGenerationAlgorithm(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setPstnPrefix(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setPstnRegexIncoming(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setPstnRegexOutgoing(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native boolean SipManagerSettings_setPtime(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setQosDscpMedia(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setQosDscpSip(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setRecordDuringHoldBehavior(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setRecorderType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setRestartSrtpSessionOnAuthError(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native boolean SipManagerSettings_setRfc2833DtmfDuration(long jarg1, SipManagerSettings jarg1_, long jarg2);
  /**
   * setSetSoundDevicesOnStartup takes a boolean and returns void, while setSoundDevicesOnStartup
   * further down takes no value and returns a boolean. They bind to different native functions, so
   * calling one in place of the other changes which operation runs.
   */
  public final static native void SipManagerSettings_setSetSoundDevicesOnStartup(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native void SipManagerSettings_setSipEnginePluginType(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native void SipManagerSettings_setSipMethodForReinviteOnHandover(long jarg1, SipManagerSettings jarg1_, int jarg2);
  public final static native boolean SipManagerSettings_setSoundDevicesOnStartup(long jarg1, SipManagerSettings jarg1_);
  public final static native void SipManagerSettings_setSoundFileAnnounceAnnounce(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileAnsweringMachineAnnounce(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileAnsweringMachineBeep(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileHangupTone(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileKnocking(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileLocalHoldMusic(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileProgressTone(long jarg1, SipManagerSettings jarg1_, String jarg2);
  public final static native void SipManagerSettings_setSoundFileRemoteHoldMusic(long jarg1, SipManagerSettings jarg1_, String jarg2);

// JNI bridge for the SipManager datatypes.
// This file contains the SipManagerSettings, string map and vector, and ZRTP info bindings,
// together with the native constructors and destructors of the datatypes.
  public final static native int SipManagerSettings_sipEnginePluginTypeFromInt__SWIG_0(int jarg1, long jarg2);
  public final static native int SipManagerSettings_sipEnginePluginTypeFromInt__SWIG_1(int jarg1);
  public final static native int SipManagerSettings_sipEnginePluginTypeToInt(int jarg1);
  public final static native String SipManagerSettings_sipEnginePluginTypeToString(int jarg1);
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
  /**
   * The SIP response code conversions have FromInt, ToInt and ToString but no FromString. A code
   * received as text has to be parsed to an int in Java first.
   */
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
   * Frees the native SipManagerSettings at jarg1. Passing the same address twice frees it twice,
   * and calling any accessor with that address afterwards reads freed memory. The Java side must
   * stop using the address after this call.
   */
  public final static native void delete_SipManagerSettings(long jarg1);
  /**
   * Allocates a native SipManagerSettings and returns its address. The object stays allocated
   * until delete_SipManagerSettings is called with that address, so a proxy that drops the address
   * without deleting it leaks the native object.
   */
  public final static native long new_SipManagerSettings();
  public final static native String SipManagerSettings_toString__SWIG_0(long jarg1, SipManagerSettings jarg1_, long jarg2);
  public final static native String SipManagerSettings_toString__SWIG_1(long jarg1, SipManagerSettings jarg1_);
  public final static native String SipManagerSettings_toJson__SWIG_0(long jarg1, SipManagerSettings jarg1_, boolean jarg2);
  public final static native String SipManagerSettings_toJson__SWIG_1(long jarg1, SipManagerSettings jarg1_);
  /**
   * Returns void, so anything the native check finds is not reported through a return value here.
   * It acts on the object's current fields, so it should run after the last setter.
   */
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
  /**
   * Returns a native address for the object's SRTP crypto suites. addSrtpCryptoSuite and
   * clearSrtpCryptoSuites change the same settings object. SrtpCryptoSuitesDefault_get is a
   * separate class-level read that does not reflect those changes.
   */
  public final static native long SipManagerSettings_srtpCryptoSuites(long jarg1, SipManagerSettings jarg1_);
  /**
   * __SWIG_0 creates an empty map, and __SWIG_1 copies the map passed by address and proxy. After
   * a copy the two maps are independent, so puts on one do not appear in the other.
   */
  public final static native long new_StringToIntMap__SWIG_0();
  public final static native long new_StringToIntMap__SWIG_1(long jarg1, StringToIntMap jarg1_);
  /**
   * find returns an iterator address for the key, equal to end when the key is absent. The Java
   * side checks presence by comparing with end through Iterator_isNot, so a find result must be
   * compared before reading its value.
   */
  public final static native long StringToIntMap_find(long jarg1, StringToIntMap jarg1_, String jarg2);
  public final static native long StringToIntMap_end(long jarg1, StringToIntMap jarg1_);
  public final static native void StringToIntMap_clear(long jarg1, StringToIntMap jarg1_);
  public final static native boolean StringToIntMap_isEmpty(long jarg1, StringToIntMap jarg1_);
  public final static native int StringToIntMap_sizeImpl(long jarg1, StringToIntMap jarg1_);
  public final static native long StringToIntMap_begin(long jarg1, StringToIntMap jarg1_);
  public final static native boolean StringToIntMap_containsImpl(long jarg1, StringToIntMap jarg1_, String jarg2);
  /**
   * Inserts the key or overwrites its value, as the map subscript does. Example: putUnchecked("a",
   * 1) then putUnchecked("a", 2) leaves sizeImpl at 1 with value 2 for "a". The name signals that
   * no presence check is made first.
   */
  public final static native void StringToIntMap_putUnchecked(long jarg1, StringToIntMap jarg1_, String jarg2, int jarg3);
  /**
   * Erases the entry at the given iterator. That iterator is invalid afterwards, so it must not be
   * passed to getKey, getValue or getNextUnchecked once the entry is gone.
   */
  public final static native void StringToIntMap_removeUnchecked(long jarg1, StringToIntMap jarg1_, long jarg2, StringToIntMap.Iterator jarg2_);
  public final static native void delete_StringToIntMap(long jarg1);
  public final static native String StringToIntMap_Iterator_getKey(long jarg1, StringToIntMap.Iterator jarg1_);
  public final static native int StringToIntMap_Iterator_getValue(long jarg1, StringToIntMap.Iterator jarg1_);
  public final static native void StringToIntMap_Iterator_setValue(long jarg1, StringToIntMap.Iterator jarg1_, int jarg2);
  /**
   * Returns the address of the next iterator without testing for end. The caller must compare with
   * end through isNot before advancing again, or native code steps past the last entry.
   */
  public final static native long StringToIntMap_Iterator_getNextUnchecked(long jarg1, StringToIntMap.Iterator jarg1_);
  public final static native boolean StringToIntMap_Iterator_isNot(long jarg1, StringToIntMap.Iterator jarg1_, long jarg2, StringToIntMap.Iterator jarg2_);
  /**
   * Frees an iterator object. Iterator addresses from begin, end, find and getNextUnchecked are
   * separate native objects, so each needs its own delete when the proxy releases it.
   */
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
  public final static native void StringToStringMap_removeUnchecked(long jarg1, StringToStringMap jarg1_, long jarg2, StringToStringMap.Iterator jarg2_);
  public final static native void delete_StringToStringMap(long jarg1);
  public final static native String StringToStringMap_Iterator_getKey(long jarg1, StringToStringMap.Iterator jarg1_);
  public final static native String StringToStringMap_Iterator_getValue(long jarg1, StringToStringMap.Iterator jarg1_);
  public final static native void StringToStringMap_Iterator_setValue(long jarg1, StringToStringMap.Iterator jarg1_, String jarg2);
  public final static native long StringToStringMap_Iterator_getNextUnchecked(long jarg1, StringToStringMap.Iterator jarg1_);
  public final static native boolean StringToStringMap_Iterator_isNot(long jarg1, StringToStringMap.Iterator jarg1_, long jarg2, StringToStringMap.Iterator jarg2_);
  public final static native void delete_StringToStringMap_Iterator(long jarg1);
  /**
   * The multimap has an empty constructor and a copy constructor, like the maps. It is driven
   * through getValues, emplace, erase, hasKey, size and clear rather than the iterator natives, so
   * it uses a separate access pattern from the maps.
   */
  public final static native long new_StringToStringMultimap__SWIG_0();
  public final static native long new_StringToStringMultimap__SWIG_1(long jarg1, StringToStringMultimap jarg1_);
  /**
   * Returns a native address for the values stored under one key rather than a single String. A
   * key can therefore yield several values, and the result has to be wrapped before it can be
   * read.
   */
  public final static native long StringToStringMultimap_getValues(long jarg1, StringToStringMultimap jarg1_, String jarg2);
  public final static native long StringToStringMultimap_erase(long jarg1, StringToStringMultimap jarg1_, String jarg2);
  /**
   * Adds a key and value and returns nothing. Any duplicate handling happens in native code, and
   * hasKey or getValues afterwards shows what was stored.
   */
  public final static native void StringToStringMultimap_emplace(long jarg1, StringToStringMultimap jarg1_, String jarg2, String jarg3);
  public final static native boolean StringToStringMultimap_empty(long jarg1, StringToStringMultimap jarg1_);
  public final static native long StringToStringMultimap_size(long jarg1, StringToStringMultimap jarg1_);
  public final static native boolean StringToStringMultimap_hasKey(long jarg1, StringToStringMultimap jarg1_, String jarg2);
  public final static native void StringToStringMultimap_clear(long jarg1, StringToStringMultimap jarg1_);
  public final static native void delete_StringToStringMultimap(long jarg1);
  public final static native long new_StringVector__SWIG_0();
  public final static native long new_StringVector__SWIG_1(long jarg1, StringVector jarg1_);
  /**
   * Builds a vector of jarg1 copies of jarg2. Example: new_StringVector__SWIG_2(3, "x") yields
   * "x", "x", "x". A negative count is rejected under SWIG's mapping rather than producing an
   * empty vector.
   */
  public final static native long new_StringVector__SWIG_2(int jarg1, String jarg2);
  public final static native int StringVector_doSize(long jarg1, StringVector jarg1_);
  public final static native long StringVector_capacity(long jarg1, StringVector jarg1_);
  public final static native void StringVector_reserve(long jarg1, StringVector jarg1_, long jarg2);
  public final static native boolean StringVector_isEmpty(long jarg1, StringVector jarg1_);
  public final static native void StringVector_clear(long jarg1, StringVector jarg1_);
  /**
   * Stores jarg3 at jarg2 and returns the previous String. Strings come back as new Java objects,
   * so the result holds the old text even after the vector changes.
   */
  public final static native String StringVector_doSet(long jarg1, StringVector jarg1_, int jarg2, String jarg3);
  public final static native String StringVector_doGet(long jarg1, StringVector jarg1_, int jarg2);
  public final static native void StringVector_doAdd__SWIG_0(long jarg1, StringVector jarg1_, String jarg2);
  public final static native void StringVector_doAdd__SWIG_1(long jarg1, StringVector jarg1_, int jarg2, String jarg3);
  public final static native String StringVector_doRemove(long jarg1, StringVector jarg1_, int jarg2);
  public final static native void StringVector_doRemoveRange(long jarg1, StringVector jarg1_, int jarg2, int jarg3);
  public final static native void delete_StringVector(long jarg1);
  /**
   * Allocates a ZrtpInfo and returns its address. Its getters and setters move each field as a
   * String, boolean, int or long. delete_ZrtpInfo releases it.
   */
  public final static native long new_ZrtpInfo();
  /**
   * The secure-since value comes back as a Java long, and setSecureSince takes a long. A value
   * read from one can be written back with the other without narrowing.
   */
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
  /**
   * The security level conversions have FromInt, ToInt and ToString with no __SWIG variants.
   * getSecurityLevel and setSecurityLevel move the level as an int, so ToString gives the text
   * form.
   */
  public final static native int ZrtpInfo_securityLevelFromInt(int jarg1);
  public final static native int ZrtpInfo_securityLevelToInt(int jarg1);
  public final static native String ZrtpInfo_securityLevelToString(int jarg1);
  public final static native void delete_ZrtpInfo(long jarg1);
  public final static native long ZrtpInfo_SWIGUpcast(long jarg1);
  /**
   * Each delete_ native frees the native object at its address and takes no proxy. The address
   * must come from the matching new_ call or from a getter whose result the Java side owns.
   * Freeing an address that points inside a container such as a vector element corrupts that
   * container.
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
  /**
   * Constants and Events have constructors and destructors even though their readers need no
   * instance. An object created with new_Constants or new_Events has to be released with its
   * delete_ like any other.
   */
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
   * The three vector constructors create an empty vector, copy an existing vector passed by
   * address and proxy, or fill jarg1 copies of one AccountInfo. After the copy constructor, the
   * new vector holds its own elements, independent of the source.
   */
  public final static native long new_AccountInfoVector__SWIG_0();
  public final static native long new_AccountInfoVector__SWIG_1(long jarg1, AccountInfoVector jarg1_);
  public final static native long new_AccountInfoVector__SWIG_2(int jarg1, long jarg2, AccountInfo jarg2_);
  public final static native long new_AccountInfo__SWIG_0();
  /**
   * Takes twelve arguments by position, mixing ints, booleans and Strings. Swapping two of the
   * same type still compiles and links, so a caller must follow the native parameter order
   * exactly.
   */
  public final static native long new_AccountInfo__SWIG_1(int jarg1, boolean jarg2, String jarg3, boolean jarg4, int jarg5, int jarg6, int jarg7, String jarg8, boolean jarg9, String jarg10, String jarg11, int jarg12);
  public final static native long new_AccountSettingsVector__SWIG_0();
  public final static native long new_AccountSettingsVector__SWIG_1(long jarg1, AccountSettingsVector jarg1_);
  public final static native long new_AccountSettingsVector__SWIG_2(int jarg1, long jarg2, AccountSettings jarg2_);
  /**
   * ServerSet has an empty constructor and String constructors taking four or three arguments. The
   * three-argument form leaves the last value to the native constructor, so passing an empty
   * fourth String to the four-argument form is not the same call.
   */
  public final static native long new_AccountSettings_ServerSet__SWIG_0();
  public final static native long new_AccountSettings_ServerSet__SWIG_1(String jarg1, String jarg2, String jarg3, String jarg4);
  public final static native long new_AccountSettings_ServerSet__SWIG_2(String jarg1, String jarg2, String jarg3);
  public final static native long new_AccountSettings__SWIG_0();
  /**
   * Takes eight Strings by position, so a swapped pair still compiles and links. The empty
   * constructor __SWIG_0 builds an object whose fields come from native defaults.
   */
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
  /**
   * __SWIG_1 takes an int, an IntVector and a CallInfoVector, while __SWIG_2 omits the
   * CallInfoVector. Both vectors are passed with their proxies, which keeps them reachable only
   * during construction, so whether the new CallStatus copies them is decided natively.
   */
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
  /**
   * Takes a Settings, a StringToStringMap and an AddressBookResolver, each with its proxy. As with
   * the setters, those proxies are guarded only during the call. A resolver or map the native
   * ScreenHelper keeps must stay reachable from Java afterwards.
   */
  public final static native long new_ScreenHelper__SWIG_1(long jarg1, ScreenHelper.Settings jarg1_, long jarg2, StringToStringMap jarg2_, long jarg3, ScreenHelper.AddressBookResolver jarg3_);
  public final static native long new_ServerSetVector__SWIG_0();
  public final static native long new_ServerSetVector__SWIG_1(long jarg1, ServerSetVector jarg1_);
  public final static native long new_ServerSetVector__SWIG_2(int jarg1, long jarg2, AccountSettings.ServerSet jarg2_);
  /**
   * CallMediaDumpVector elements are CallMediaDumpSwigImpl objects, not the CallMediaDump
   * interface. To call the media dump getters on an element, the element address from doGet has to
   * go through GetInterfaceCPtr first.
   */
  public final static native void CallMediaDumpVector_doAdd__SWIG_0(long jarg1, CallMediaDumpVector jarg1_, long jarg2, CallMediaDumpSwigImpl jarg2_);
  public final static native void CallMediaDumpVector_doAdd__SWIG_1(long jarg1, CallMediaDumpVector jarg1_, int jarg2, long jarg3, CallMediaDumpSwigImpl jarg3_);
  public final static native long CallMediaDumpVector_doGet(long jarg1, CallMediaDumpVector jarg1_, int jarg2);
  public final static native long CallMediaDumpVector_doRemove(long jarg1, CallMediaDumpVector jarg1_, int jarg2);
  public final static native void CallMediaDumpVector_doRemoveRange(long jarg1, CallMediaDumpVector jarg1_, int jarg2, int jarg3);
  public final static native long CallMediaDumpVector_doSet(long jarg1, CallMediaDumpVector jarg1_, int jarg2, long jarg3, CallMediaDumpSwigImpl jarg3_);
  public final static native int CallMediaDumpVector_doSize(long jarg1, CallMediaDumpVector jarg1_);
  public final static native void CallMediaDumpVector_clear(long jarg1, CallMediaDumpVector jarg1_);
  public final static native boolean CallMediaDumpVector_isEmpty(long jarg1, CallMediaDumpVector jarg1_);
  public final static native void delete_CallMediaDumpVector(long jarg1);
  /**
   * Takes the interface type CallQualityVerdict as the proxy, so jarg1 must be the interface-side
   * address. Quality and reason come back as ints for the Java side to map to values.
   */
  public final static native int CallQualityVerdictSwigImpl_getQuality(long jarg1, CallQualityVerdict jarg1_);
  public final static native int CallQualityVerdictSwigImpl_getReason(long jarg1, CallQualityVerdict jarg1_);
  /**
   * Returns a Java long, and getMediaDump on the next line returns a native address. The media
   * dump from that getter is read through the CallMediaDump getters once converted to the
   * interface address.
   */
  public final static native long CallQualityVerdictSwigImpl_getDate(long jarg1, CallQualityVerdict jarg1_);
  public final static native long CallQualityVerdictSwigImpl_getMediaDump(long jarg1, CallQualityVerdict jarg1_);
  public final static native void delete_CallQualityVerdictSwigImpl(long jarg1);
  /**
   * Elements are CallQualityVerdictSwigImpl objects, handled like the other object vectors.
   * Element addresses become invalid after a growing insert or after a removal at or before their
   * index.
   */
  public final static native void CallQualityVerdictVector_doAdd__SWIG_0(long jarg1, CallQualityVerdictVector jarg1_, long jarg2, CallQualityVerdictSwigImpl jarg2_);
  public final static native void CallQualityVerdictVector_doAdd__SWIG_1(long jarg1, CallQualityVerdictVector jarg1_, int jarg2, long jarg3, CallQualityVerdictSwigImpl jarg3_);
  public final static native long CallQualityVerdictVector_doGet(long jarg1, CallQualityVerdictVector jarg1_, int jarg2);
  public final static native long CallQualityVerdictVector_doRemove(long jarg1, CallQualityVerdictVector jarg1_, int jarg2);
  public final static native void CallQualityVerdictVector_doRemoveRange(long jarg1, CallQualityVerdictVector jarg1_, int jarg2, int jarg3);
  public final static native long CallQualityVerdictVector_doSet(long jarg1, CallQualityVerdictVector jarg1_, int jarg2, long jarg3, CallQualityVerdictSwigImpl jarg3_);
  public final static native int CallQualityVerdictVector_doSize(long jarg1, CallQualityVerdictVector jarg1_);
  public final static native void CallQualityVerdictVector_clear(long jarg1, CallQualityVerdictVector jarg1_);
  public final static native boolean CallQualityVerdictVector_isEmpty(long jarg1, CallQualityVerdictVector jarg1_);
  public final static native void delete_CallQualityVerdictVector(long jarg1);
  /**
   * Returns the cause as an int, and toString returns text for the same header. The ReasonHeader
   * object is freed through delete_ReasonHeader, after which neither accessor may be called with
   * its address.
   */
  public final static native int ReasonHeader_getCause(long jarg1, ReasonHeader jarg1_);
  public final static native String ReasonHeader_toString(long jarg1, ReasonHeader jarg1_);
  /**
   * Frees the ReasonHeader at jarg1. As with the other delete_ natives, passing the address again
   * frees it twice.
   */
  public final static native void delete_ReasonHeader(long jarg1);
}
