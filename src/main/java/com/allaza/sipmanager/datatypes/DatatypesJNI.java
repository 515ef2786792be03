package com.allaza.sipmanager.datatypes;

/**
 * Every method here is a static native bound by name to a symbol in a loaded native library. The
 * library must be loaded before the first call, or the call throws UnsatisfiedLinkError. JNI
 * builds each symbol from the package, class and method name, with each underscore in the method
 * name escaped. So renaming a method, this class or its package breaks linking unless the native
 * side changes with it.
 */
public class DatatypesJNI {

    /**
     * Pattern for all instance calls: jarg1 is the native address held by the proxy passed as
     * jarg1_. Passing the proxy as well keeps it reachable, and so keeps its native object from
     * being released by a finalizer or cleaner, while the native call runs. Nothing on this side
     * checks that jarg1 is non-zero or still live; callers must pass the address of an object that
     * has not been deleted.
     */
    public final static native long AccountInfoVector_doGet(long jarg1, AccountInfoVector jarg1_, int jarg2);
    /**
     * Indexes are int, so the vector is addressed like a java.util.List. The returned long is a
     * native address, which the caller must wrap in a proxy before use.
     */
    public final static native long AccountInfoVector_doSet(long jarg1, AccountInfoVector jarg1_, int jarg2, long jarg3, AccountInfo jarg3_);
    /**
     * Appends at the end; the overload below takes an index and inserts there. The element is
     * passed both as an address and as its proxy, so both objects stay reachable for the call.
     */
    public final static native void AccountInfoVector_doAdd__SWIG_0(long jarg1, AccountInfoVector jarg1_, long jarg2, AccountInfo jarg2_);
    /**
     * Insert form: jarg2 is the position and jarg3 with jarg3_ is the element.
     */
    public final static native void AccountInfoVector_doAdd__SWIG_1(long jarg1, AccountInfoVector jarg1_, int jarg2, long jarg3, AccountInfo jarg3_);
    public final static native long AccountInfoVector_doRemove(long jarg1, AccountInfoVector jarg1_, int jarg2);
    /**
     * jarg2 and jarg3 bound the index range to remove; the bounds must lie within the current
     * size.
     */
    public final static native void AccountInfoVector_doRemoveRange(long jarg1, AccountInfoVector jarg1_, int jarg2, int jarg3);
    public final static native int AccountInfoVector_doSize(long jarg1, AccountInfoVector jarg1_);
    public final static native boolean AccountInfoVector_isEmpty(long jarg1, AccountInfoVector jarg1_);
    public final static native void AccountInfoVector_clear(long jarg1, AccountInfoVector jarg1_);
    /**
     * reserve and capacity use long rather than the int used for size and indexes, so a capacity
     * beyond the int range is not truncated here.
     */
    public final static native void AccountInfoVector_reserve(long jarg1, AccountInfoVector jarg1_, long jarg2);
    public final static native long AccountInfoVector_capacity(long jarg1, AccountInfoVector jarg1_);

    /**
     * Enum-valued fields such as the registration status and status come back as plain ints. The
     * proxy class maps them back to its enum.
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
     * The two toString forms differ only by the trailing long argument. The shorter form leaves
     * that argument for the native side to supply.
     */
    public final static native String AccountInfo_toString__SWIG_0(long jarg1, AccountInfo jarg1_, long jarg2);
    public final static native String AccountInfo_toString__SWIG_1(long jarg1, AccountInfo jarg1_);
    public final static native String AccountInfo_getClassName(long jarg1, AccountInfo jarg1_);
    /**
     * Converts an address of this type to an address of its base type. The result can differ from
     * the input, so the base proxy must be given the returned value, not the original address.
     */
    public final static native long AccountInfo_SWIGUpcast(long jarg1);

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
     * The argument-less _get calls read native constants: defaults, plus minimum, maximum and
     * sentinel values. They need no object address. Each call crosses into native code, so a
     * caller that reads one often can read it once and keep the value.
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
     * Default, Min and Max together give the accepted range for the ICE host candidate count.
     * Unlimited is a separate sentinel, so a check against Min and Max alone may reject it.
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
    public final static native String AccountSettings_CustomSipHeaderSupportedKey_get();
    public final static native String AccountSettings_CustomSipHeaderInviteSupportedValueDefault_get();
    public final static native String AccountSettings_CustomSipHeaderRegisterSupportedValueDefault_get();
    /**
     * Registration expiry, unregistration timeout, retry intervals, keep-alive intervals and
     * session expiry use long. They pair with the long getters below, and each has its own Min and
     * Max bounds to validate against.
     */
    public final static native long AccountSettings_RegistrationExpiresDefault_get();
    public final static native long AccountSettings_RegistrationExpiresMax_get();
    public final static native long AccountSettings_RegistrationExpiresMin_get();
    public final static native long AccountSettings_UnregistrationTimeoutDefault_get();
    public final static native long AccountSettings_UnregistrationTimeoutMax_get();
    public final static native long AccountSettings_UnregistrationTimeoutMin_get();
    public final static native int AccountSettings_RegisterRetryLimitDefault_get();
    /**
     * As with ICE host candidates, the retry limit has an Unlimited sentinel next to its Min and
     * Max. A range check should treat the sentinel on its own.
     */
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
     * The q parameter is a float, unlike the integer bounds around it. Comparisons against Min and
     * Max therefore follow floating-point rules.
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
     * ServerSet calls take the nested proxy type and its own address. An address of the enclosing
     * AccountSettings must not be passed here.
     */
    public final static native String AccountSettings_ServerSet_getRealm(long jarg1, AccountSettings.ServerSet jarg1_);
    public final static native String AccountSettings_ServerSet_getSipDomain(long jarg1, AccountSettings.ServerSet jarg1_);
    public final static native String AccountSettings_ServerSet_getRegistrar(long jarg1, AccountSettings.ServerSet jarg1_);
    public final static native String AccountSettings_ServerSet_getSipProxy(long jarg1, AccountSettings.ServerSet jarg1_);
    public final static native String AccountSettings_ServerSet_toString__SWIG_0(long jarg1, AccountSettings.ServerSet jarg1_, long jarg2);
    public final static native String AccountSettings_ServerSet_toString__SWIG_1(long jarg1, AccountSettings.ServerSet jarg1_);
    public final static native String AccountSettings_ServerSet_toJson__SWIG_0(long jarg1, AccountSettings.ServerSet jarg1_, boolean jarg2);
    public final static native String AccountSettings_ServerSet_toJson__SWIG_1(long jarg1, AccountSettings.ServerSet jarg1_);
    /**
     * Enum converters pass enum values as ints in both directions. ToInt and ToString take the
     * enum's int form; FromInt and FromString return it.
     */
    public final static native int AccountSettings_privacyTypeToInt(int jarg1);
    public final static native String AccountSettings_privacyTypeToString(int jarg1);
    /**
     * The FromInt and FromString forms with a trailing long take one more native argument than the
     * short forms. The short forms leave that argument to the native side.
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
     * Returns a native address for the parsed result rather than a proxy. The caller must wrap it
     * before use. The List variant returns the address of a vector of settings.
     */
    public final static native long AccountSettings_parseAccountSettingsFromJson(String jarg1);
    public final static native long AccountSettings_parseAccountSettingsListFromJson(String jarg1);
    /**
     * The short form of the list serialiser omits the boolean flag and leaves it to the native
     * side.
     */
    public final static native String AccountSettings_accountSettingsListToJson__SWIG_0(long jarg1, AccountSettingsVector jarg1_, boolean jarg2);
    public final static native String AccountSettings_accountSettingsListToJson__SWIG_1(long jarg1, AccountSettingsVector jarg1_);
    /**
     * Returns the address of the server-set collection. The index getters below work on that same
     * collection.
     */
    public final static native long AccountSettings_getServerSets(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getInitialServerSetIndex(long jarg1, AccountSettings jarg1_);
    public final static native int AccountSettings_getCurrentServerSetIndex(long jarg1, AccountSettings jarg1_);
    public final static native long AccountSettings_getCurrentServerSet(long jarg1, AccountSettings jarg1_);
    /**
     * jarg2 is an index supplied by the caller. The returned int is the index the native side
     * settles on, which a caller should use in place of its own value.
     */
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
    /**
     * Same role as the AccountInfo upcast: the returned address, not the input, belongs to the
     * base proxy.
     */
    public final static native long AccountSettings_SWIGUpcast(long jarg1);
    /**
     * Collection getters return native addresses that must be wrapped. The setters below take a
     * collection as address and proxy, so it stays reachable during the call.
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
     * The multimap is passed as both its address and its proxy. The proxy must not be released
     * before this call returns.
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
     * These setters return a boolean from the native side, unlike the void setters that follow.
     * Callers that ignore it cannot tell whether the value took effect.
     */
    public final static native boolean AccountSettings_setDisplayName(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setAuthId(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setContactUriParams(long jarg1, AccountSettings jarg1_, String jarg2);
    public final static native boolean AccountSettings_setContactHeaderParams(long jarg1, AccountSettings jarg1_, String jarg2);
    /**
     * Type and method setters take the enum's int form, as produced by the ToInt converters above.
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
}
