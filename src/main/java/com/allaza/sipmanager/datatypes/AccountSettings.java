/*
 * Wraps a native account-settings object for a SIP client, so Java code can read and change it
 * through DatatypesJNI calls that take the native address held in swigCPtr. Static getters expose
 * defaults, limits and sentinel values from the native side. Instance getters and setters forward
 * to the native object, and static converters map the nested enums to and from strings and ints.
 * JSON helpers build or parse single objects and lists. A wrapper either owns its native object,
 * freeing it in delete or finalize, or only refers to memory owned elsewhere. The nested enums
 * carry explicit ints that swigToEnum maps back, and ServerSet wraps one server grouping with its
 * own ownership flag.
 */
package com.allaza.sipmanager.datatypes;

/**
 * The base class receives the upcast address and the ownership flag; swigCMemOwn, read and cleared
 * in delete, comes from it, since this class does not declare that field.
 */
public class AccountSettings extends SipManagerObject {
  /**
   * Native address of this object as typed for AccountSettings, which can differ from the
   * base-class address handed to the superclass. Zero means there is no native object, either
   * after delete or for a null wrapper. Being transient keeps it out of Java serialization, where
   * a raw address would mean nothing.
   */
  private transient long swigCPtr;
  
  /**
   * cMemoryOwn true means this wrapper frees the native object in delete; false means the memory
   * belongs elsewhere and delete only forgets the address. The upcast converts the address to the
   * base type before the superclass stores it, so both levels refer to the same native object.
   */
  public AccountSettings(long cPtr, boolean cMemoryOwn) {
    super(DatatypesJNI.AccountSettings_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Returns the address for passing to DatatypesJNI, giving zero for a null reference so that
   * native calls receive a null address instead of Java throwing NullPointerException here.
   */
  public static long getCPtr(AccountSettings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs when the collector reclaims an unreachable wrapper, so an owned native object that was
   * never deleted is still freed. Calling delete yourself releases it sooner and at a known point.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so an explicit call and the finalizer cannot both free the same native object.
   * The address is zeroed after the release, so a second call skips the release block entirely.
   * super.delete() still runs on every call, letting the base class clear its own state.
   */
  public synchronized void delete() {
    // Only a live address is released; a wrapper built with ownership false also passes this check
    // but skips the native delete below.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before freeing, so no later pass through this method can free the
        // same address a second time.
        swigCMemOwn = false;
        DatatypesJNI.delete_AccountSettings(swigCPtr);
      }
      // From here on every other method passes zero to native code, so the wrapper must not be
      // used after delete.
      swigCPtr = 0;
    }
    // Placed outside the address check so the base class releases its own reference even when this
    // wrapper was already cleared by an earlier call.
    super.delete();
  }

  /**
   * Static getters from here to the constructors read values from the native class on every call.
   * Nothing is cached in Java, so the result is whatever the loaded native library returns at that
   * moment.
   */
  public static String getAnonymousUri() {
    return DatatypesJNI.AccountSettings_AnonymousUri_get();
  }

  /**
   * This and the next two getters return plain strings from native code; by their names they pair
   * one header key with separate default values for REGISTER and INVITE requests.
   */
  public static String getCustomSipHeaderSupportedKey() {
    return DatatypesJNI.AccountSettings_CustomSipHeaderSupportedKey_get();
  }

  public static String getCustomSipHeaderRegisterSupportedValueDefault() {
    return DatatypesJNI.AccountSettings_CustomSipHeaderRegisterSupportedValueDefault_get();
  }

  public static String getCustomSipHeaderInviteSupportedValueDefault() {
    return DatatypesJNI.AccountSettings_CustomSipHeaderInviteSupportedValueDefault_get();
  }

  /**
   * Four related long values: a default minimum and maximum for the retry interval, plus RangeMin
   * and RangeMax as outer bounds. Compare them with the instance values from
   * getRegisterRetryIntervalMin and getRegisterRetryIntervalMax.
   */
  public static long getRegisterRetryIntervalMinDefault() {
    return DatatypesJNI.AccountSettings_RegisterRetryIntervalMinDefault_get();
  }

  public static long getRegisterRetryIntervalMaxDefault() {
    return DatatypesJNI.AccountSettings_RegisterRetryIntervalMaxDefault_get();
  }

  public static long getRegisterRetryIntervalRangeMin() {
    return DatatypesJNI.AccountSettings_RegisterRetryIntervalRangeMin_get();
  }

  public static long getRegisterRetryIntervalRangeMax() {
    return DatatypesJNI.AccountSettings_RegisterRetryIntervalRangeMax_get();
  }

  /**
   * Unlimited is a separate sentinel read from native code, apart from Default, Min and Max;
   * compare getIceMaxHostCandidates against it rather than against a hard-coded number.
   */
  public static int getIceMaxHostCandidatesUnlimited() {
    return DatatypesJNI.AccountSettings_IceMaxHostCandidatesUnlimited_get();
  }

  public static int getIceMaxHostCandidatesDefault() {
    return DatatypesJNI.AccountSettings_IceMaxHostCandidatesDefault_get();
  }

  public static int getIceMaxHostCandidatesMin() {
    return DatatypesJNI.AccountSettings_IceMaxHostCandidatesMin_get();
  }

  public static int getIceMaxHostCandidatesMax() {
    return DatatypesJNI.AccountSettings_IceMaxHostCandidatesMax_get();
  }

  /**
   * Same pattern as the ICE host candidate values: a sentinel for no limit, then Default, Min and
   * Max, all as int.
   */
  public static int getRegisterRetryLimitUnlimited() {
    return DatatypesJNI.AccountSettings_RegisterRetryLimitUnlimited_get();
  }

  public static int getRegisterRetryLimitDefault() {
    return DatatypesJNI.AccountSettings_RegisterRetryLimitDefault_get();
  }

  public static int getRegisterRetryLimitMin() {
    return DatatypesJNI.AccountSettings_RegisterRetryLimitMin_get();
  }

  public static int getRegisterRetryLimitMax() {
    return DatatypesJNI.AccountSettings_RegisterRetryLimitMax_get();
  }

  /**
   * These limits are ints, while getExtensionMaxDigitCount on an instance returns long and
   * setExtensionMaxDigitCount takes int, so comparisons need a widening or a cast.
   */
  public static int getExtensionMaxDigitCountDefault() {
    return DatatypesJNI.AccountSettings_ExtensionMaxDigitCountDefault_get();
  }

  public static int getExtensionMaxDigitCountMin() {
    return DatatypesJNI.AccountSettings_ExtensionMaxDigitCountMin_get();
  }

  public static int getExtensionMaxDigitCountMax() {
    return DatatypesJNI.AccountSettings_ExtensionMaxDigitCountMax_get();
  }

  /**
   * The q-parameter bounds are floats; an instance also offers getRegistrationQParamText, a string
   * produced by native code, alongside the float getter.
   */
  public static float getRegistrationQParamDefault() {
    return DatatypesJNI.AccountSettings_RegistrationQParamDefault_get();
  }

  public static float getRegistrationQParamMin() {
    return DatatypesJNI.AccountSettings_RegistrationQParamMin_get();
  }

  public static float getRegistrationQParamMax() {
    return DatatypesJNI.AccountSettings_RegistrationQParamMax_get();
  }

  /**
   * The expiry, timeout and keep-alive groups below share one layout: Default, Min and Max as
   * long, matching the long parameters of the instance setters of the same stem.
   */
  public static long getRegistrationExpiresDefault() {
    return DatatypesJNI.AccountSettings_RegistrationExpiresDefault_get();
  }

  public static long getRegistrationExpiresMin() {
    return DatatypesJNI.AccountSettings_RegistrationExpiresMin_get();
  }

  public static long getRegistrationExpiresMax() {
    return DatatypesJNI.AccountSettings_RegistrationExpiresMax_get();
  }

  public static long getSessionExpiresDefault() {
    return DatatypesJNI.AccountSettings_SessionExpiresDefault_get();
  }

  public static long getSessionExpiresMin() {
    return DatatypesJNI.AccountSettings_SessionExpiresMin_get();
  }

  public static long getSessionExpiresMax() {
    return DatatypesJNI.AccountSettings_SessionExpiresMax_get();
  }

  public static long getUnregistrationTimeoutDefault() {
    return DatatypesJNI.AccountSettings_UnregistrationTimeoutDefault_get();
  }

  public static long getUnregistrationTimeoutMin() {
    return DatatypesJNI.AccountSettings_UnregistrationTimeoutMin_get();
  }

  public static long getUnregistrationTimeoutMax() {
    return DatatypesJNI.AccountSettings_UnregistrationTimeoutMax_get();
  }

  public static long getKeepAliveIntervalDefault() {
    return DatatypesJNI.AccountSettings_KeepAliveIntervalDefault_get();
  }

  public static long getKeepAliveIntervalMin() {
    return DatatypesJNI.AccountSettings_KeepAliveIntervalMin_get();
  }

  public static long getKeepAliveIntervalMax() {
    return DatatypesJNI.AccountSettings_KeepAliveIntervalMax_get();
  }

  public static long getReverseKeepAliveIntervalDefault() {
    return DatatypesJNI.AccountSettings_ReverseKeepAliveIntervalDefault_get();
  }

  public static long getReverseKeepAliveIntervalMin() {
    return DatatypesJNI.AccountSettings_ReverseKeepAliveIntervalMin_get();
  }

  public static long getReverseKeepAliveIntervalMax() {
    return DatatypesJNI.AccountSettings_ReverseKeepAliveIntervalMax_get();
  }

  /**
   * Enum defaults arrive as native ints and become Java constants through swigToEnum, which throws
   * IllegalArgumentException if the int matches no constant of that enum.
   */
  public static TransportType getTransportTypeDefault() {
    return TransportType.swigToEnum(DatatypesJNI.AccountSettings_TransportTypeDefault_get());
  }

  public static HoldType getHoldTypeDefault() {
    return HoldType.swigToEnum(DatatypesJNI.AccountSettings_HoldTypeDefault_get());
  }

  public static RegisterType getRegisterTypeDefault() {
    return RegisterType.swigToEnum(DatatypesJNI.AccountSettings_RegisterTypeDefault_get());
  }

  public static ReliableProvisionalResponseType getReliableProvisionalResponseTypeDefault() {
    return ReliableProvisionalResponseType.swigToEnum(DatatypesJNI.AccountSettings_ReliableProvisionalResponseTypeDefault_get());
  }

  public static ContactRewriteType getContactRewriteTypeDefault() {
    return ContactRewriteType.swigToEnum(DatatypesJNI.AccountSettings_ContactRewriteTypeDefault_get());
  }

  public static ContactRewriteMethod getContactRewriteMethodDefault() {
    return ContactRewriteMethod.swigToEnum(DatatypesJNI.AccountSettings_ContactRewriteMethodDefault_get());
  }

  public static PrivacyType getPrivacyTypeDefault() {
    return PrivacyType.swigToEnum(DatatypesJNI.AccountSettings_PrivacyTypeDefault_get());
  }

  /**
   * Boolean defaults from here to the constructors pair by name with is and set methods further
   * down.
   */
  public static boolean getUseRfc5626OutboundDefault() {
    return DatatypesJNI.AccountSettings_UseRfc5626OutboundDefault_get();
  }

  public static boolean getEnableAllowEventsHeaderDefault() {
    return DatatypesJNI.AccountSettings_EnableAllowEventsHeaderDefault_get();
  }

  public static boolean getEnableRtcpAttributeInSdpMediaDefault() {
    return DatatypesJNI.AccountSettings_EnableRtcpAttributeInSdpMediaDefault_get();
  }

  public static boolean getEnableSsrcAttributeInSdpMediaDefault() {
    return DatatypesJNI.AccountSettings_EnableSsrcAttributeInSdpMediaDefault_get();
  }

  public static boolean getEnableBandwidthInfoInSdpMediaDefault() {
    return DatatypesJNI.AccountSettings_EnableBandwidthInfoInSdpMediaDefault_get();
  }

  public static boolean getEnableMultipleStreamsInSdpMediaDefault() {
    return DatatypesJNI.AccountSettings_EnableMultipleStreamsInSdpMediaDefault_get();
  }

  public static boolean getEnableRandomUserInfoInContactHeaderDefault() {
    return DatatypesJNI.AccountSettings_EnableRandomUserInfoInContactHeaderDefault_get();
  }

  public static boolean getEnableMessageWaitingIndicatorDefault() {
    return DatatypesJNI.AccountSettings_EnableMessageWaitingIndicatorDefault_get();
  }

  public static boolean getEnableStunDefault() {
    return DatatypesJNI.AccountSettings_EnableStunDefault_get();
  }

  public static boolean getEnableIceDefault() {
    return DatatypesJNI.AccountSettings_EnableIceDefault_get();
  }

  public static boolean getEnableTurnDefault() {
    return DatatypesJNI.AccountSettings_EnableTurnDefault_get();
  }

  public static boolean getEnableCodecLockdownDefault() {
    return DatatypesJNI.AccountSettings_EnableCodecLockdownDefault_get();
  }

  public static boolean getDeclineVideoCallsDefault() {
    return DatatypesJNI.AccountSettings_DeclineVideoCallsDefault_get();
  }

  public static boolean getUseExplicitTransportEqualsUdpDefault() {
    return DatatypesJNI.AccountSettings_UseExplicitTransportEqualsUdpDefault_get();
  }

  public static boolean getUseInitialAuthorizationDefault() {
    return DatatypesJNI.AccountSettings_UseInitialAuthorizationDefault_get();
  }

  public static boolean getUseTcpSourcePortAsInitialContactAddressDefault() {
    return DatatypesJNI.AccountSettings_UseTcpSourcePortAsInitialContactAddressDefault_get();
  }

  public static boolean getAllowSdpNatRewriteDefault() {
    return DatatypesJNI.AccountSettings_AllowSdpNatRewriteDefault_get();
  }

  public static boolean getAllowViaRewriteDefault() {
    return DatatypesJNI.AccountSettings_AllowViaRewriteDefault_get();
  }

  /**
   * Unlike its neighbours this name has no Default suffix; it still reads one static boolean from
   * native code.
   */
  public static boolean getUseSipsPrefixForTls() {
    return DatatypesJNI.AccountSettings_UseSipsPrefixForTls_get();
  }

  public static boolean getOmitTransportSuffixForSipsDefault() {
    return DatatypesJNI.AccountSettings_OmitTransportSuffixForSipsDefault_get();
  }

  public static boolean getRequireSessionExpiresDefault() {
    return DatatypesJNI.AccountSettings_RequireSessionExpiresDefault_get();
  }

  public static boolean getIncrementSipPortForSymmetricNatDefault() {
    return DatatypesJNI.AccountSettings_IncrementSipPortForSymmetricNatDefault_get();
  }

  /**
   * Spelled with a lowercase t in Addressto, whereas the instance methods use AddressTo; search
   * for both when renaming.
   */
  public static boolean getBindMediaAddresstoContactAddressDefault() {
    return DatatypesJNI.AccountSettings_BindMediaAddresstoContactAddressDefault_get();
  }

  /**
   * Creates a native object with whatever defaults native code sets and takes ownership, so delete
   * or finalization frees it.
   */
  public AccountSettings() {
    this(DatatypesJNI.new_AccountSettings__SWIG_0(), true);
  }

  /**
   * All eight parameters are String, so swapping two compiles without complaint; keep the order
   * sipDomain, realm, sipProxy, registrar, userId, displayName, authId, password. The result is
   * owned by this wrapper.
   */
  public AccountSettings(String sipDomain, String realm, String sipProxy, String registrar, String userId, String displayName, String authId, String password) {
    this(DatatypesJNI.new_AccountSettings__SWIG_1(sipDomain, realm, sipProxy, registrar, userId, displayName, authId, password), true);
  }

  /**
   * Each instance getter passes both the address and this. Passing this keeps the wrapper strongly
   * reachable for the length of the native call, so the finalizer cannot free the object while
   * native code reads it.
   */
  public String getSipDomain() {
    return DatatypesJNI.AccountSettings_getSipDomain(swigCPtr, this);
  }

  public String getRealm() {
    return DatatypesJNI.AccountSettings_getRealm(swigCPtr, this);
  }

  public String getSipProxy() {
    return DatatypesJNI.AccountSettings_getSipProxy(swigCPtr, this);
  }

  public String getRegistrar() {
    return DatatypesJNI.AccountSettings_getRegistrar(swigCPtr, this);
  }

  public String getUserId() {
    return DatatypesJNI.AccountSettings_getUserId(swigCPtr, this);
  }

  public String getDisplayName() {
    return DatatypesJNI.AccountSettings_getDisplayName(swigCPtr, this);
  }

  public String getAuthId() {
    return DatatypesJNI.AccountSettings_getAuthId(swigCPtr, this);
  }

  /**
   * The value comes back as an ordinary Java String and follows the usual String lifetime on the
   * heap.
   */
  public String getPassword() {
    return DatatypesJNI.AccountSettings_getPassword(swigCPtr, this);
  }

  public String getContactHeaderParams() {
    return DatatypesJNI.AccountSettings_getContactHeaderParams(swigCPtr, this);
  }

  public String getContactUriParams() {
    return DatatypesJNI.AccountSettings_getContactUriParams(swigCPtr, this);
  }

  public String getExternalCallPrefix() {
    return DatatypesJNI.AccountSettings_getExternalCallPrefix(swigCPtr, this);
  }

  public String getTurnDomain() {
    return DatatypesJNI.AccountSettings_getTurnDomain(swigCPtr, this);
  }

  public String getTurnRealm() {
    return DatatypesJNI.AccountSettings_getTurnRealm(swigCPtr, this);
  }

  public String getTurnUser() {
    return DatatypesJNI.AccountSettings_getTurnUser(swigCPtr, this);
  }

  public String getTurnPassword() {
    return DatatypesJNI.AccountSettings_getTurnPassword(swigCPtr, this);
  }

  public String getAllowEventsHeaderValue() {
    return DatatypesJNI.AccountSettings_getAllowEventsHeaderValue(swigCPtr, this);
  }

  public String getRegistrationQParamText() {
    return DatatypesJNI.AccountSettings_getRegistrationQParamText(swigCPtr, this);
  }

  /**
   * The multimap wrapper is built with ownership false, so its delete or finalization never frees
   * the native headers; keep this AccountSettings alive while the wrapper is used.
   */
  public StringToStringMultimap getCustomSipHeadersForRegister() {
    return new StringToStringMultimap(DatatypesJNI.AccountSettings_getCustomSipHeadersForRegister(swigCPtr, this), false);
  }

  public StringToStringMultimap getCustomSipHeadersForInvite() {
    return new StringToStringMultimap(DatatypesJNI.AccountSettings_getCustomSipHeadersForInvite(swigCPtr, this), false);
  }

  public StringToStringMultimap getCustomSipHeadersForHangup() {
    return new StringToStringMultimap(DatatypesJNI.AccountSettings_getCustomSipHeadersForHangup(swigCPtr, this), false);
  }

  /**
   * Wrapped without ownership like the header maps; getAllowEventsHeaderValue above is a separate
   * call returning a single string, and native code decides how the two relate.
   */
  public StringVector getAllowEventsHeaderValues() {
    return new StringVector(DatatypesJNI.AccountSettings_getAllowEventsHeaderValues(swigCPtr, this), false);
  }

  /**
   * Non-owning vector of all server sets; getCurrentServerSet and getCurrentServerSetIndex single
   * out one entry, and setUserServerSets hands a new vector to native code.
   */
  public ServerSetVector getServerSets() {
    return new ServerSetVector(DatatypesJNI.AccountSettings_getServerSets(swigCPtr, this), false);
  }

  /**
   * Long getters carry native values unchanged; the static Min and Max getters above give the
   * bounds to compare with.
   */
  public long getRegistrationExpires() {
    return DatatypesJNI.AccountSettings_getRegistrationExpires(swigCPtr, this);
  }

  public long getSessionExpires() {
    return DatatypesJNI.AccountSettings_getSessionExpires(swigCPtr, this);
  }

  public long getUnregistrationTimeout() {
    return DatatypesJNI.AccountSettings_getUnregistrationTimeout(swigCPtr, this);
  }

  public long getKeepAliveInterval() {
    return DatatypesJNI.AccountSettings_getKeepAliveInterval(swigCPtr, this);
  }

  public long getReverseKeepAliveInterval() {
    return DatatypesJNI.AccountSettings_getReverseKeepAliveInterval(swigCPtr, this);
  }

  /**
   * Instance retry interval values; set them with setRegisterRetryIntervalMin and
   * setRegisterRetryIntervalMax, whose boolean results come from native code.
   */
  public long getRegisterRetryIntervalMin() {
    return DatatypesJNI.AccountSettings_getRegisterRetryIntervalMin(swigCPtr, this);
  }

  public long getRegisterRetryIntervalMax() {
    return DatatypesJNI.AccountSettings_getRegisterRetryIntervalMax(swigCPtr, this);
  }

  /**
   * Check the result against getIceMaxHostCandidatesUnlimited before treating it as a count, since
   * that sentinel is whatever int native code defines.
   */
  public int getIceMaxHostCandidates() {
    return DatatypesJNI.AccountSettings_getIceMaxHostCandidates(swigCPtr, this);
  }

  /**
   * As with the ICE count, compare against getRegisterRetryLimitUnlimited before using the value
   * as a number of attempts.
   */
  public int getRegisterRetryLimit() {
    return DatatypesJNI.AccountSettings_getRegisterRetryLimit(swigCPtr, this);
  }

  /**
   * Written by setInitialServerSetIndex; read it alongside getCurrentServerSetIndex, which native
   * code reports separately.
   */
  public int getInitialServerSetIndex() {
    return DatatypesJNI.AccountSettings_getInitialServerSetIndex(swigCPtr, this);
  }

  /**
   * Returned as long although the setter takes int, so passing the value back needs a narrowing
   * cast.
   */
  public long getExtensionMaxDigitCount() {
    return DatatypesJNI.AccountSettings_getExtensionMaxDigitCount(swigCPtr, this);
  }

  public float getRegistrationQParam() {
    return DatatypesJNI.AccountSettings_getRegistrationQParam(swigCPtr, this);
  }

  /**
   * Enum getters convert the native int through swigToEnum, so a native value outside the Java
   * constants surfaces here as IllegalArgumentException.
   */
  public TransportType getTransportType() {
    return TransportType.swigToEnum(DatatypesJNI.AccountSettings_getTransportType(swigCPtr, this));
  }

  public HoldType getHoldType() {
    return HoldType.swigToEnum(DatatypesJNI.AccountSettings_getHoldType(swigCPtr, this));
  }

  public RegisterType getRegisterType() {
    return RegisterType.swigToEnum(DatatypesJNI.AccountSettings_getRegisterType(swigCPtr, this));
  }

  public ReliableProvisionalResponseType getReliableProvisionalResponseType() {
    return ReliableProvisionalResponseType.swigToEnum(DatatypesJNI.AccountSettings_getReliableProvisionalResponseType(swigCPtr, this));
  }

  public ContactRewriteType getContactRewriteType() {
    return ContactRewriteType.swigToEnum(DatatypesJNI.AccountSettings_getContactRewriteType(swigCPtr, this));
  }

  public ContactRewriteMethod getContactRewriteMethod() {
    return ContactRewriteMethod.swigToEnum(DatatypesJNI.AccountSettings_getContactRewriteMethod(swigCPtr, this));
  }

  public PrivacyType getPrivacyType() {
    return PrivacyType.swigToEnum(DatatypesJNI.AccountSettings_getPrivacyType(swigCPtr, this));
  }

  /**
   * Boolean getters pass the native value straight through; the static counterpart above and the
   * setter below share the same stem.
   */
  public boolean isUseRfc5626Outbound() {
    return DatatypesJNI.AccountSettings_isUseRfc5626Outbound(swigCPtr, this);
  }

  public boolean isEnableAllowEventsHeader() {
    return DatatypesJNI.AccountSettings_isEnableAllowEventsHeader(swigCPtr, this);
  }

  public boolean isEnableRtcpAttributeInSdpMedia() {
    return DatatypesJNI.AccountSettings_isEnableRtcpAttributeInSdpMedia(swigCPtr, this);
  }

  public boolean isEnableSsrcAttributeInSdpMedia() {
    return DatatypesJNI.AccountSettings_isEnableSsrcAttributeInSdpMedia(swigCPtr, this);
  }

  public boolean isEnableBandwidthInfoInSdpMedia() {
    return DatatypesJNI.AccountSettings_isEnableBandwidthInfoInSdpMedia(swigCPtr, this);
  }

  public boolean isEnableMultipleStreamsInSdpMedia() {
    return DatatypesJNI.AccountSettings_isEnableMultipleStreamsInSdpMedia(swigCPtr, this);
  }

  public boolean isEnableRandomUserInfoInContactHeader() {
    return DatatypesJNI.AccountSettings_isEnableRandomUserInfoInContactHeader(swigCPtr, this);
  }

  public boolean isEnableMessageWaitingIndicator() {
    return DatatypesJNI.AccountSettings_isEnableMessageWaitingIndicator(swigCPtr, this);
  }

  /**
   * STUN, ICE and TURN are three independent flags here; the Java layer does nothing to keep them
   * consistent with one another.
   */
  public boolean isEnableStun() {
    return DatatypesJNI.AccountSettings_isEnableStun(swigCPtr, this);
  }

  public boolean isEnableIce() {
    return DatatypesJNI.AccountSettings_isEnableIce(swigCPtr, this);
  }

  public boolean isEnableTurn() {
    return DatatypesJNI.AccountSettings_isEnableTurn(swigCPtr, this);
  }

  public boolean isEnableCodecLockdown() {
    return DatatypesJNI.AccountSettings_isEnableCodecLockdown(swigCPtr, this);
  }

  public boolean isDeclineVideoCalls() {
    return DatatypesJNI.AccountSettings_isDeclineVideoCalls(swigCPtr, this);
  }

  public boolean isUseExplicitTransportEqualsUdp() {
    return DatatypesJNI.AccountSettings_isUseExplicitTransportEqualsUdp(swigCPtr, this);
  }

  public boolean isUseInitialAuthorization() {
    return DatatypesJNI.AccountSettings_isUseInitialAuthorization(swigCPtr, this);
  }

  public boolean isUseTcpSourcePortAsInitialContactAddress() {
    return DatatypesJNI.AccountSettings_isUseTcpSourcePortAsInitialContactAddress(swigCPtr, this);
  }

  public boolean isAllowSdpNatRewrite() {
    return DatatypesJNI.AccountSettings_isAllowSdpNatRewrite(swigCPtr, this);
  }

  public boolean isAllowViaRewrite() {
    return DatatypesJNI.AccountSettings_isAllowViaRewrite(swigCPtr, this);
  }

  public boolean isUseSipsPrefixForTls() {
    return DatatypesJNI.AccountSettings_isUseSipsPrefixForTls(swigCPtr, this);
  }

  public boolean isOmitTransportSuffixForSips() {
    return DatatypesJNI.AccountSettings_isOmitTransportSuffixForSips(swigCPtr, this);
  }

  public boolean isRequireSessionExpires() {
    return DatatypesJNI.AccountSettings_isRequireSessionExpires(swigCPtr, this);
  }

  public boolean isIncrementSipPortForSymmetricNat() {
    return DatatypesJNI.AccountSettings_isIncrementSipPortForSymmetricNat(swigCPtr, this);
  }

  /**
   * Pairs with the static getBindMediaAddresstoContactAddressDefault despite the different
   * capitalisation.
   */
  public boolean isBindMediaAddressToContactAddress() {
    return DatatypesJNI.AccountSettings_isBindMediaAddressToContactAddress(swigCPtr, this);
  }

  /**
   * Wrapped with ownership false, so the returned ServerSet never frees native memory. ServerSet's
   * constructor is protected, but an enclosing class may call it.
   */
  public ServerSet getCurrentServerSet() {
    return new ServerSet(DatatypesJNI.AccountSettings_getCurrentServerSet(swigCPtr, this), false);
  }

  /**
   * Index reported by native code; it may differ from getInitialServerSetIndex once
   * switchToNextServerSet or switchToSpecificServerSet has run.
   */
  public int getCurrentServerSetIndex() {
    return DatatypesJNI.AccountSettings_getCurrentServerSetIndex(swigCPtr, this);
  }

  /**
   * String setters return the native boolean unchanged. Java adds no checks, so any validation and
   * the meaning of false rest with native code.
   */
  public boolean setSipDomain(String sipDomain) {
    return DatatypesJNI.AccountSettings_setSipDomain(swigCPtr, this, sipDomain);
  }

  public boolean setRealm(String realm) {
    return DatatypesJNI.AccountSettings_setRealm(swigCPtr, this, realm);
  }

  public boolean setSipProxy(String sipProxy) {
    return DatatypesJNI.AccountSettings_setSipProxy(swigCPtr, this, sipProxy);
  }

  public boolean setRegistrar(String registrar) {
    return DatatypesJNI.AccountSettings_setRegistrar(swigCPtr, this, registrar);
  }

  public boolean setUserId(String userId) {
    return DatatypesJNI.AccountSettings_setUserId(swigCPtr, this, userId);
  }

  public boolean setDisplayName(String displayName) {
    return DatatypesJNI.AccountSettings_setDisplayName(swigCPtr, this, displayName);
  }

  public boolean setAuthId(String authId) {
    return DatatypesJNI.AccountSettings_setAuthId(swigCPtr, this, authId);
  }

  /**
   * Passes the password through as an ordinary Java String argument, like the other string
   * setters.
   */
  public boolean setPassword(String password) {
    return DatatypesJNI.AccountSettings_setPassword(swigCPtr, this, password);
  }

  public boolean setContactHeaderParams(String param) {
    return DatatypesJNI.AccountSettings_setContactHeaderParams(swigCPtr, this, param);
  }

  public boolean setContactUriParams(String param) {
    return DatatypesJNI.AccountSettings_setContactUriParams(swigCPtr, this, param);
  }

  public boolean setExternalCallPrefix(String prefix) {
    return DatatypesJNI.AccountSettings_setExternalCallPrefix(swigCPtr, this, prefix);
  }

  /**
   * The TURN string setters mirror the TURN getters above; they are set separately from the
   * account credentials.
   */
  public boolean setTurnDomain(String domain) {
    return DatatypesJNI.AccountSettings_setTurnDomain(swigCPtr, this, domain);
  }

  public boolean setTurnRealm(String turnRealm) {
    return DatatypesJNI.AccountSettings_setTurnRealm(swigCPtr, this, turnRealm);
  }

  public boolean setTurnUser(String turnUser) {
    return DatatypesJNI.AccountSettings_setTurnUser(swigCPtr, this, turnUser);
  }

  public boolean setTurnPassword(String turnPassword) {
    return DatatypesJNI.AccountSettings_setTurnPassword(swigCPtr, this, turnPassword);
  }

  /**
   * Passes both the vector's address and the vector, keeping it reachable during the call. This
   * setter returns void, so unlike setUserServerSets there is no result to check.
   */
  public void setAllowEventsHeaderValues(StringVector values) {
    DatatypesJNI.AccountSettings_setAllowEventsHeaderValues(swigCPtr, this, StringVector.getCPtr(values), values);
  }

  /**
   * The boolean is the native result; read the list back with getServerSets.
   */
  public boolean setUserServerSets(ServerSetVector serverSets) {
    return DatatypesJNI.AccountSettings_setUserServerSets(swigCPtr, this, ServerSetVector.getCPtr(serverSets), serverSets);
  }

  /**
   * Numeric setters pass values to native code without range checks in Java; compare against the
   * static Min and Max getters first if the caller needs to know in advance.
   */
  public boolean setRegistrationExpires(long expires) {
    return DatatypesJNI.AccountSettings_setRegistrationExpires(swigCPtr, this, expires);
  }

  public boolean setSessionExpires(long expires) {
    return DatatypesJNI.AccountSettings_setSessionExpires(swigCPtr, this, expires);
  }

  public boolean setUnregistrationTimeout(long timeout) {
    return DatatypesJNI.AccountSettings_setUnregistrationTimeout(swigCPtr, this, timeout);
  }

  /**
   * The sentinel from getIceMaxHostCandidatesUnlimited is an ordinary int and is passed in like
   * any other value.
   */
  public boolean setIceMaxHostCandidates(int max) {
    return DatatypesJNI.AccountSettings_setIceMaxHostCandidates(swigCPtr, this, max);
  }

  public boolean setRegisterRetryLimit(int limit) {
    return DatatypesJNI.AccountSettings_setRegisterRetryLimit(swigCPtr, this, limit);
  }

  /**
   * Takes int, though getExtensionMaxDigitCount returns long.
   */
  public boolean setExtensionMaxDigitCount(int maxDigits) {
    return DatatypesJNI.AccountSettings_setExtensionMaxDigitCount(swigCPtr, this, maxDigits);
  }

  public boolean setInitialServerSetIndex(int setIndex) {
    return DatatypesJNI.AccountSettings_setInitialServerSetIndex(swigCPtr, this, setIndex);
  }

  /**
   * The float goes through unchanged; the static getRegistrationQParamMin and
   * getRegistrationQParamMax give its bounds.
   */
  public boolean setRegistrationQParam(float qParam) {
    return DatatypesJNI.AccountSettings_setRegistrationQParam(swigCPtr, this, qParam);
  }

  public boolean setKeepAliveInterval(long interval) {
    return DatatypesJNI.AccountSettings_setKeepAliveInterval(swigCPtr, this, interval);
  }

  public boolean setReverseKeepAliveInterval(long interval) {
    return DatatypesJNI.AccountSettings_setReverseKeepAliveInterval(swigCPtr, this, interval);
  }

  public boolean setRegisterRetryIntervalMin(long min) {
    return DatatypesJNI.AccountSettings_setRegisterRetryIntervalMin(swigCPtr, this, min);
  }

  public boolean setRegisterRetryIntervalMax(long max) {
    return DatatypesJNI.AccountSettings_setRegisterRetryIntervalMax(swigCPtr, this, max);
  }

  /**
   * Void boolean setters give no result, so nothing here tells the caller whether native code
   * applied the value.
   */
  public void setUseInitialAuthorization(boolean value) {
    DatatypesJNI.AccountSettings_setUseInitialAuthorization(swigCPtr, this, value);
  }

  public void setUseRfc5626Outbound(boolean value) {
    DatatypesJNI.AccountSettings_setUseRfc5626Outbound(swigCPtr, this, value);
  }

  /**
   * Enum setters call swigValue on the argument, so a null throws NullPointerException in Java
   * before native code is reached.
   */
  public void setTransportType(TransportType type) {
    DatatypesJNI.AccountSettings_setTransportType(swigCPtr, this, type.swigValue());
  }

  public void setHoldType(HoldType type) {
    DatatypesJNI.AccountSettings_setHoldType(swigCPtr, this, type.swigValue());
  }

  public void setRegisterType(RegisterType type) {
    DatatypesJNI.AccountSettings_setRegisterType(swigCPtr, this, type.swigValue());
  }

  public void setReliableProvisionalResponseType(ReliableProvisionalResponseType type) {
    DatatypesJNI.AccountSettings_setReliableProvisionalResponseType(swigCPtr, this, type.swigValue());
  }

  public void setContactRewriteType(ContactRewriteType type) {
    DatatypesJNI.AccountSettings_setContactRewriteType(swigCPtr, this, type.swigValue());
  }

  public void setContactRewriteMethod(ContactRewriteMethod method) {
    DatatypesJNI.AccountSettings_setContactRewriteMethod(swigCPtr, this, method.swigValue());
  }

  public void setPrivacyType(PrivacyType type) {
    DatatypesJNI.AccountSettings_setPrivacyType(swigCPtr, this, type.swigValue());
  }

  /**
   * This flag and the header values from setAllowEventsHeaderValues are set through separate
   * calls.
   */
  public void setEnableAllowEventsHeader(boolean value) {
    DatatypesJNI.AccountSettings_setEnableAllowEventsHeader(swigCPtr, this, value);
  }

  public void setEnableRtcpAttributeInSdpMedia(boolean value) {
    DatatypesJNI.AccountSettings_setEnableRtcpAttributeInSdpMedia(swigCPtr, this, value);
  }

  public void setEnableSsrcAttributeInSdpMedia(boolean value) {
    DatatypesJNI.AccountSettings_setEnableSsrcAttributeInSdpMedia(swigCPtr, this, value);
  }

  public void setEnableBandwidthInfoInSdpMedia(boolean value) {
    DatatypesJNI.AccountSettings_setEnableBandwidthInfoInSdpMedia(swigCPtr, this, value);
  }

  public void setEnableMultipleStreamsInSdpMedia(boolean value) {
    DatatypesJNI.AccountSettings_setEnableMultipleStreamsInSdpMedia(swigCPtr, this, value);
  }

  public void setEnableRandomUserInfoInContactHeader(boolean value) {
    DatatypesJNI.AccountSettings_setEnableRandomUserInfoInContactHeader(swigCPtr, this, value);
  }

  public void setEnableMessageWaitingIndicator(boolean value) {
    DatatypesJNI.AccountSettings_setEnableMessageWaitingIndicator(swigCPtr, this, value);
  }

  public void setEnableStun(boolean value) {
    DatatypesJNI.AccountSettings_setEnableStun(swigCPtr, this, value);
  }

  public void setEnableIce(boolean value) {
    DatatypesJNI.AccountSettings_setEnableIce(swigCPtr, this, value);
  }

  public void setEnableTurn(boolean value) {
    DatatypesJNI.AccountSettings_setEnableTurn(swigCPtr, this, value);
  }

  public void setEnableCodecLockdown(boolean value) {
    DatatypesJNI.AccountSettings_setEnableCodecLockdown(swigCPtr, this, value);
  }

  public void setDeclineVideoCalls(boolean value) {
    DatatypesJNI.AccountSettings_setDeclineVideoCalls(swigCPtr, this, value);
  }

  public void setUseExplicitTransportEqualsUdp(boolean value) {
    DatatypesJNI.AccountSettings_setUseExplicitTransportEqualsUdp(swigCPtr, this, value);
  }

  public void setUseTcpSourcePortAsInitialContactAddress(boolean value) {
    DatatypesJNI.AccountSettings_setUseTcpSourcePortAsInitialContactAddress(swigCPtr, this, value);
  }

  public void setAllowSdpNatRewrite(boolean value) {
    DatatypesJNI.AccountSettings_setAllowSdpNatRewrite(swigCPtr, this, value);
  }

  public void setAllowViaRewrite(boolean value) {
    DatatypesJNI.AccountSettings_setAllowViaRewrite(swigCPtr, this, value);
  }

  public void setUseSipsPrefixForTls(boolean value) {
    DatatypesJNI.AccountSettings_setUseSipsPrefixForTls(swigCPtr, this, value);
  }

  public void setOmitTransportSuffixForSips(boolean value) {
    DatatypesJNI.AccountSettings_setOmitTransportSuffixForSips(swigCPtr, this, value);
  }

  public void setRequireSessionExpires(boolean value) {
    DatatypesJNI.AccountSettings_setRequireSessionExpires(swigCPtr, this, value);
  }

  public void setIncrementSipPortForSymmetricNat(boolean value) {
    DatatypesJNI.AccountSettings_setIncrementSipPortForSymmetricNat(swigCPtr, this, value);
  }

  public void setBindMediaAddressToContactAddress(boolean value) {
    DatatypesJNI.AccountSettings_setBindMediaAddressToContactAddress(swigCPtr, this, value);
  }

  /**
   * Passes the map's address together with the map itself, so it stays reachable for the length of
   * the call; the three header setters differ only in which request kind they target.
   */
  public void setCustomSipHeadersForRegister(StringToStringMultimap customSipHeaders) {
    DatatypesJNI.AccountSettings_setCustomSipHeadersForRegister(swigCPtr, this, StringToStringMultimap.getCPtr(customSipHeaders), customSipHeaders);
  }

  public void setCustomSipHeadersForInvite(StringToStringMultimap customSipHeaders) {
    DatatypesJNI.AccountSettings_setCustomSipHeadersForInvite(swigCPtr, this, StringToStringMultimap.getCPtr(customSipHeaders), customSipHeaders);
  }

  public void setCustomSipHeadersForHangup(StringToStringMultimap customSipHeaders) {
    DatatypesJNI.AccountSettings_setCustomSipHeadersForHangup(swigCPtr, this, StringToStringMultimap.getCPtr(customSipHeaders), customSipHeaders);
  }

  /**
   * The reason string is forwarded as given, and the int result comes straight from native code.
   */
  public int switchToNextServerSet(String reason) {
    return DatatypesJNI.AccountSettings_switchToNextServerSet(swigCPtr, this, reason);
  }

  /**
   * The Java side passes index and reason through without bounds checks.
   */
  public int switchToSpecificServerSet(int index, String reason) {
    return DatatypesJNI.AccountSettings_switchToSpecificServerSet(swigCPtr, this, index, reason);
  }

  /**
   * Passes index to native code and returns its int answer; no bounds checking happens in Java.
   */
  public int getSafeServerSetIndex(int index) {
    return DatatypesJNI.AccountSettings_getSafeServerSetIndex(swigCPtr, this, index);
  }

  /**
   * Description text for the given index, produced by native code.
   */
  public String getServerSetDescription(int index) {
    return DatatypesJNI.AccountSettings_getServerSetDescription(swigCPtr, this, index);
  }

  /**
   * prettyPrintFormat chooses between formatted and compact JSON output.
   */
  public static String accountSettingsListToJson(AccountSettingsVector settingsList, boolean prettyPrintFormat) {
    return DatatypesJNI.AccountSettings_accountSettingsListToJson__SWIG_0(AccountSettingsVector.getCPtr(settingsList), settingsList, prettyPrintFormat);
  }

  /**
   * This overload leaves the formatting choice to the native default.
   */
  public static String accountSettingsListToJson(AccountSettingsVector settingsList) {
    return DatatypesJNI.AccountSettings_accountSettingsListToJson__SWIG_1(AccountSettingsVector.getCPtr(settingsList), settingsList);
  }

  /**
   * Name string reported by native code, not the Java class name.
   */
  public String getClassName() {
    return DatatypesJNI.AccountSettings_getClassName(swigCPtr, this);
  }

  /**
   * The long mask is forwarded unchanged to native code.
   */
  public String toString(long liveAccountStatusMask) {
    return DatatypesJNI.AccountSettings_toString__SWIG_0(swigCPtr, this, liveAccountStatusMask);
  }

  /**
   * Overrides Object.toString, so string concatenation, logging and debugger views of this object
   * all go through native code.
   */
  public String toString() {
    return DatatypesJNI.AccountSettings_toString__SWIG_1(swigCPtr, this);
  }

  public String toJson(boolean prettyPrintFormat) {
    return DatatypesJNI.AccountSettings_toJson__SWIG_0(swigCPtr, this, prettyPrintFormat);
  }

  /**
   * Overload without a flag, so formatting follows the native default.
   */
  public String toJson() {
    return DatatypesJNI.AccountSettings_toJson__SWIG_1(swigCPtr, this);
  }

  /**
   * Each nested enum gets the same four kinds of helper: to string, to int, from int and from
   * string, with the last two in overloads with and without a success flag.
   */
  public static String transportTypeToString(TransportType type) {
    return DatatypesJNI.AccountSettings_transportTypeToString(type.swigValue());
  }

  /**
   * The int comes from native code rather than from swigValue directly.
   */
  public static int transportTypeToInt(TransportType type) {
    return DatatypesJNI.AccountSettings_transportTypeToInt(type.swigValue());
  }

  /**
   * o_successful is an opaque wrapper around a native bool address that native code can write to.
   * The returned int still goes through swigToEnum, which throws if it matches no constant.
   */
  public static TransportType transportTypeFromInt(int value, SWIGTYPE_p_bool o_successful) {
    return TransportType.swigToEnum(DatatypesJNI.AccountSettings_transportTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  /**
   * This overload gives no success flag; the only failure Java signals itself is the swigToEnum
   * exception.
   */
  public static TransportType transportTypeFromInt(int value) {
    return TransportType.swigToEnum(DatatypesJNI.AccountSettings_transportTypeFromInt__SWIG_1(value));
  }

  public static TransportType transportTypeFromString(String str, SWIGTYPE_p_bool o_successful) {
    return TransportType.swigToEnum(DatatypesJNI.AccountSettings_transportTypeFromString__SWIG_0(str, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static TransportType transportTypeFromString(String str) {
    return TransportType.swigToEnum(DatatypesJNI.AccountSettings_transportTypeFromString__SWIG_1(str));
  }

  /**
   * Same helper pattern as the TransportType converters above, applied to HoldType.
   */
  public static String holdTypeToString(HoldType type) {
    return DatatypesJNI.AccountSettings_holdTypeToString(type.swigValue());
  }

  public static int holdTypeToInt(HoldType type) {
    return DatatypesJNI.AccountSettings_holdTypeToInt(type.swigValue());
  }

  public static HoldType holdTypeFromInt(int value, SWIGTYPE_p_bool o_successful) {
    return HoldType.swigToEnum(DatatypesJNI.AccountSettings_holdTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static HoldType holdTypeFromInt(int value) {
    return HoldType.swigToEnum(DatatypesJNI.AccountSettings_holdTypeFromInt__SWIG_1(value));
  }

  public static HoldType holdTypeFromString(String str, SWIGTYPE_p_bool o_successful) {
    return HoldType.swigToEnum(DatatypesJNI.AccountSettings_holdTypeFromString__SWIG_0(str, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static HoldType holdTypeFromString(String str) {
    return HoldType.swigToEnum(DatatypesJNI.AccountSettings_holdTypeFromString__SWIG_1(str));
  }

  /**
   * RegisterType converters, built the same way as the ones above.
   */
  public static String registerTypeToString(RegisterType type) {
    return DatatypesJNI.AccountSettings_registerTypeToString(type.swigValue());
  }

  public static int registerTypeToInt(RegisterType type) {
    return DatatypesJNI.AccountSettings_registerTypeToInt(type.swigValue());
  }

  public static RegisterType registerTypeFromInt(int value, SWIGTYPE_p_bool o_successful) {
    return RegisterType.swigToEnum(DatatypesJNI.AccountSettings_registerTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static RegisterType registerTypeFromInt(int value) {
    return RegisterType.swigToEnum(DatatypesJNI.AccountSettings_registerTypeFromInt__SWIG_1(value));
  }

  public static RegisterType registerTypeFromString(String str, SWIGTYPE_p_bool o_successful) {
    return RegisterType.swigToEnum(DatatypesJNI.AccountSettings_registerTypeFromString__SWIG_0(str, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static RegisterType registerTypeFromString(String str) {
    return RegisterType.swigToEnum(DatatypesJNI.AccountSettings_registerTypeFromString__SWIG_1(str));
  }

  /**
   * ReliableProvisionalResponseType converters; the from overloads again accept an optional native
   * success flag.
   */
  public static String reliableProvisionalResponseTypeToString(ReliableProvisionalResponseType type) {
    return DatatypesJNI.AccountSettings_reliableProvisionalResponseTypeToString(type.swigValue());
  }

  public static int reliableProvisionalResponseTypeToInt(ReliableProvisionalResponseType type) {
    return DatatypesJNI.AccountSettings_reliableProvisionalResponseTypeToInt(type.swigValue());
  }

  public static ReliableProvisionalResponseType reliableProvisionalResponseTypeFromInt(int value, SWIGTYPE_p_bool o_successful) {
    return ReliableProvisionalResponseType.swigToEnum(DatatypesJNI.AccountSettings_reliableProvisionalResponseTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static ReliableProvisionalResponseType reliableProvisionalResponseTypeFromInt(int value) {
    return ReliableProvisionalResponseType.swigToEnum(DatatypesJNI.AccountSettings_reliableProvisionalResponseTypeFromInt__SWIG_1(value));
  }

  public static ReliableProvisionalResponseType reliableProvisionalResponseTypeFromString(String str, SWIGTYPE_p_bool o_successful) {
    return ReliableProvisionalResponseType.swigToEnum(DatatypesJNI.AccountSettings_reliableProvisionalResponseTypeFromString__SWIG_0(str, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static ReliableProvisionalResponseType reliableProvisionalResponseTypeFromString(String str) {
    return ReliableProvisionalResponseType.swigToEnum(DatatypesJNI.AccountSettings_reliableProvisionalResponseTypeFromString__SWIG_1(str));
  }

  /**
   * ContactRewriteType shares the DISABLED name with ReliableProvisionalResponseType, but each
   * helper maps only its own enum.
   */
  public static String contactRewriteTypeToString(ContactRewriteType type) {
    return DatatypesJNI.AccountSettings_contactRewriteTypeToString(type.swigValue());
  }

  public static int contactRewriteTypeToInt(ContactRewriteType type) {
    return DatatypesJNI.AccountSettings_contactRewriteTypeToInt(type.swigValue());
  }

  public static ContactRewriteType contactRewriteTypeFromInt(int value, SWIGTYPE_p_bool o_successful) {
    return ContactRewriteType.swigToEnum(DatatypesJNI.AccountSettings_contactRewriteTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static ContactRewriteType contactRewriteTypeFromInt(int value) {
    return ContactRewriteType.swigToEnum(DatatypesJNI.AccountSettings_contactRewriteTypeFromInt__SWIG_1(value));
  }

  public static ContactRewriteType contactRewriteTypeFromString(String str, SWIGTYPE_p_bool o_successful) {
    return ContactRewriteType.swigToEnum(DatatypesJNI.AccountSettings_contactRewriteTypeFromString__SWIG_0(str, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static ContactRewriteType contactRewriteTypeFromString(String str) {
    return ContactRewriteType.swigToEnum(DatatypesJNI.AccountSettings_contactRewriteTypeFromString__SWIG_1(str));
  }

  /**
   * ContactRewriteMethod has no constant with value 0, so a conversion returning 0 makes
   * swigToEnum throw.
   */
  public static String contactRewriteMethodToString(ContactRewriteMethod method) {
    return DatatypesJNI.AccountSettings_contactRewriteMethodToString(method.swigValue());
  }

  public static int contactRewriteMethodToInt(ContactRewriteMethod method) {
    return DatatypesJNI.AccountSettings_contactRewriteMethodToInt(method.swigValue());
  }

  public static ContactRewriteMethod contactRewriteMethodFromInt(int value, SWIGTYPE_p_bool o_successful) {
    return ContactRewriteMethod.swigToEnum(DatatypesJNI.AccountSettings_contactRewriteMethodFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static ContactRewriteMethod contactRewriteMethodFromInt(int value) {
    return ContactRewriteMethod.swigToEnum(DatatypesJNI.AccountSettings_contactRewriteMethodFromInt__SWIG_1(value));
  }

  public static ContactRewriteMethod contactRewriteMethodFromString(String str, SWIGTYPE_p_bool o_successful) {
    return ContactRewriteMethod.swigToEnum(DatatypesJNI.AccountSettings_contactRewriteMethodFromString__SWIG_0(str, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static ContactRewriteMethod contactRewriteMethodFromString(String str) {
    return ContactRewriteMethod.swigToEnum(DatatypesJNI.AccountSettings_contactRewriteMethodFromString__SWIG_1(str));
  }

  /**
   * PrivacyType helpers follow the same pattern as the others, converting through
   * PrivacyType.swigToEnum.
   */
  public static String privacyTypeToString(PrivacyType type) {
    return DatatypesJNI.AccountSettings_privacyTypeToString(type.swigValue());
  }

  public static int privacyTypeToInt(PrivacyType type) {
    return DatatypesJNI.AccountSettings_privacyTypeToInt(type.swigValue());
  }

  public static PrivacyType privacyTypeFromInt(int value, SWIGTYPE_p_bool o_successful) {
    return PrivacyType.swigToEnum(DatatypesJNI.AccountSettings_privacyTypeFromInt__SWIG_0(value, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static PrivacyType privacyTypeFromInt(int value) {
    return PrivacyType.swigToEnum(DatatypesJNI.AccountSettings_privacyTypeFromInt__SWIG_1(value));
  }

  public static PrivacyType privacyTypeFromString(String str, SWIGTYPE_p_bool o_successful) {
    return PrivacyType.swigToEnum(DatatypesJNI.AccountSettings_privacyTypeFromString__SWIG_0(str, SWIGTYPE_p_bool.getCPtr(o_successful)));
  }

  public static PrivacyType privacyTypeFromString(String str) {
    return PrivacyType.swigToEnum(DatatypesJNI.AccountSettings_privacyTypeFromString__SWIG_1(str));
  }

  /**
   * The result owns its native object, so the caller must delete it or leave it to finalization.
   */
  public static AccountSettings parseAccountSettingsFromJson(String json) {
    return new AccountSettings(DatatypesJNI.AccountSettings_parseAccountSettingsFromJson(json), true);
  }

  /**
   * The returned vector is owned as well; each element's lifetime follows whatever the vector
   * class does on delete.
   */
  public static AccountSettingsVector parseAccountSettingsListFromJson(String json) {
    return new AccountSettingsVector(DatatypesJNI.AccountSettings_parseAccountSettingsListFromJson(json), true);
  }

  /**
   * Nested static wrapper with no base class, so it keeps its own address and ownership flag, and
   * its delete does not chain to a superclass.
   */
  public static class ServerSet {
    /**
     * Native address of this server set; zero after delete.
     */
    private transient long swigCPtr;
    /**
     * True only when this wrapper must free the native object; instances from getCurrentServerSet
     * carry false.
     */
    protected transient boolean swigCMemOwn;
    
    /**
     * Protected, so outside code obtains instances only through the public constructors or through
     * accessors of the enclosing class.
     */
    protected ServerSet(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    /**
     * Protected like the constructor; null yields zero.
     */
    protected static long getCPtr(ServerSet obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    /**
     * Same release order as AccountSettings.delete: drop ownership, free, then zero the address,
     * so repeated calls are harmless.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          DatatypesJNI.delete_AccountSettings_ServerSet(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Public constructors create owned native objects that are freed on delete or finalization.
     */
    public ServerSet() {
      this(DatatypesJNI.new_AccountSettings_ServerSet__SWIG_0(), true);
    }

    public ServerSet(String sipDomain, String realm, String sipProxy, String registrar) {
      this(DatatypesJNI.new_AccountSettings_ServerSet__SWIG_1(sipDomain, realm, sipProxy, registrar), true);
    }

    /**
     * Three-argument form without a registrar; native code decides what the registrar becomes.
     */
    public ServerSet(String sipDomain, String realm, String sipProxy) {
      this(DatatypesJNI.new_AccountSettings_ServerSet__SWIG_2(sipDomain, realm, sipProxy), true);
    }

    /**
     * Getters pass this so the wrapper stays reachable during the native call.
     */
    public String getSipDomain() {
      return DatatypesJNI.AccountSettings_ServerSet_getSipDomain(swigCPtr, this);
    }

    public String getRealm() {
      return DatatypesJNI.AccountSettings_ServerSet_getRealm(swigCPtr, this);
    }

    public String getSipProxy() {
      return DatatypesJNI.AccountSettings_ServerSet_getSipProxy(swigCPtr, this);
    }

    public String getRegistrar() {
      return DatatypesJNI.AccountSettings_ServerSet_getRegistrar(swigCPtr, this);
    }

    /**
     * The mask is forwarded unchanged to native code.
     */
    public String toString(long liveServerSetStatusMask) {
      return DatatypesJNI.AccountSettings_ServerSet_toString__SWIG_0(swigCPtr, this, liveServerSetStatusMask);
    }

    /**
     * Overrides Object.toString, so printing a ServerSet goes through native code.
     */
    public String toString() {
      return DatatypesJNI.AccountSettings_ServerSet_toString__SWIG_1(swigCPtr, this);
    }

    public String toJson(boolean prettyPrintFormat) {
      return DatatypesJNI.AccountSettings_ServerSet_toJson__SWIG_0(swigCPtr, this, prettyPrintFormat);
    }

    public String toJson() {
      return DatatypesJNI.AccountSettings_ServerSet_toJson__SWIG_1(swigCPtr, this);
    }

  }

  /**
   * Explicit values 0, 1, 2 equal the declaration positions, so swigToEnum always finds a match in
   * the indexed lookup without scanning.
   */
  public enum TransportType {
    UDP(0),
    TCP(1),
    TLS(2);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * First tries the array slot at the value's index, using it only if that constant's value
     * really matches; otherwise it scans all constants, and throws if none matches. For
     * TransportType, 1 hits slot 1, TCP, directly.
     */
    public static TransportType swigToEnum(int swigValue) {
      TransportType[] swigValues = TransportType.class.getEnumConstants();
      // The bounds check comes before indexing, so negative or large values fall through to the
      // scan instead of throwing ArrayIndexOutOfBoundsException.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      // Scan for enums whose values do not line up with positions.
      for (TransportType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      // The message names the enum class and the offending value.
      throw new IllegalArgumentException("No enum " + TransportType.class + " with value " + swigValue);
    }

    /**
     * Auto-numbering constructor: takes the next counter value and advances it; none of the
     * constants use it.
     */
    @SuppressWarnings("unused")
    private TransportType() {
      this.swigValue = SwigNext.next++;
    }

    /**
     * Sets the counter one past the explicit value, so a later constant declared without a value
     * would continue from it; after TLS(2) the counter holds 3.
     */
    @SuppressWarnings("unused")
    private TransportType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    /**
     * Copies another constant's value so two names can share one int, advancing the counter the
     * same way.
     */
    @SuppressWarnings("unused")
    private TransportType(TransportType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * Holder class because an enum constructor may not read non-constant static fields of its own
     * enum; a nested class is initialized separately, so the counter is usable during
     * construction.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Values 0 to 2 match positions, so lookups hit the direct slot.
   */
  public enum HoldType {
    RFC2543(0),
    RFC3264(1),
    STREAMING(2);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Same lookup as TransportType.swigToEnum: direct slot, then scan, then
     * IllegalArgumentException.
     */
    public static HoldType swigToEnum(int swigValue) {
      HoldType[] swigValues = HoldType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (HoldType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + HoldType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private HoldType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private HoldType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private HoldType(HoldType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Four constants, values 0 to 3, each matching its position.
   */
  public enum RegisterType {
    NEVER(0),
    CONTINUOUS(1),
    ONE_SHOT(2),
    SOLITARY_UNREGISTER(3);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Values 0 to 3 resolve through the direct slot; 4 or -1 fall to the scan and then throw.
     */
    public static RegisterType swigToEnum(int swigValue) {
      RegisterType[] swigValues = RegisterType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (RegisterType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + RegisterType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private RegisterType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private RegisterType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private RegisterType(RegisterType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Values 0 to 2 in declaration order.
   */
  public enum ReliableProvisionalResponseType {
    DISABLED(0),
    MANDATORY_RELIABLE(1),
    OPTIONALLY_RELIABLE(2);

    public final int swigValue() {
      return swigValue;
    }

    public static ReliableProvisionalResponseType swigToEnum(int swigValue) {
      ReliableProvisionalResponseType[] swigValues = ReliableProvisionalResponseType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (ReliableProvisionalResponseType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + ReliableProvisionalResponseType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ReliableProvisionalResponseType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ReliableProvisionalResponseType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ReliableProvisionalResponseType(ReliableProvisionalResponseType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * DISABLED here is a different constant from ReliableProvisionalResponseType.DISABLED;
   * swigToEnum(0) on each enum returns its own.
   */
  public enum ContactRewriteType {
    DISABLED(0),
    GLOBAL(1),
    LOCAL(2);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * With values aligned to positions, valid inputs never reach the scan.
     */
    public static ContactRewriteType swigToEnum(int swigValue) {
      ContactRewriteType[] swigValues = ContactRewriteType.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (ContactRewriteType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + ContactRewriteType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ContactRewriteType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ContactRewriteType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ContactRewriteType(ContactRewriteType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Numbering starts at 1, so values are one ahead of positions and there is no constant for 0.
   */
  public enum ContactRewriteMethod {
    MULTIPLE_REQUESTS(1),
    SINGLE_REQUEST(2);

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Here the direct slot never matches: for 1, slot 1 holds SINGLE_REQUEST with value 2, so the
     * scan finds MULTIPLE_REQUESTS; for 2, the index equals the length, so the scan finds
     * SINGLE_REQUEST; 0 passes the bounds check but fails the value check, scans and throws.
     */
    public static ContactRewriteMethod swigToEnum(int swigValue) {
      ContactRewriteMethod[] swigValues = ContactRewriteMethod.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (ContactRewriteMethod swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + ContactRewriteMethod.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ContactRewriteMethod() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ContactRewriteMethod(int swigValue) {
      // After SINGLE_REQUEST(2) the counter holds 3.
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ContactRewriteMethod(ContactRewriteMethod swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
