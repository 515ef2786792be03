/*
 * Gives every setting a slash-separated path string, split into global settings and per-profile
 * settings, and tells whether a given string names a global setting. Paths with a "*" segment are
 * templates for list items. Their getIndexedPath overloads hand the constant and any indices to
 * the settings accessor fetched from ApplicationBase, which returns an IndexedPath or throws. A
 * static map, filled once when the class is initialized from GlobalSettingPath.values(), is the
 * only shared state and backs isGlobalSetting. Any string not found in that map is reported as a
 * profile setting, without checking ProfileSettingPath.
 */
package com.allaza.AGEphone.Settings.Path;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains all the setting paths.
 */
public class SettingPaths
{
    /**
     * Tag passed to both ManagedLog calls in isGlobalSetting, so every global-or-profile decision
     * is logged under this one name.
     */
    private static final String LOG_TAG = "SettingPaths";      // logger tag

    /**
     * Used to quickly access all global setting paths defined in this class.
     */
    private static Map<String, GlobalSettingPath> globalSettingPathsByStringMapping = new HashMap<String, GlobalSettingPath>();
    /**
     * Static initializers run in textual order, so the map field above is already created when
     * this block fills it, once, at class initialization. Each key is settingPath.toString().
     * Neither enum overrides toString, so the key is the constant's declared name, for example
     * "VOLUME_SPEAKER", not its path string. Enum names are unique, so put never replaces an
     * entry, and the map ends with one entry per GlobalSettingPath constant. The shown code never
     * writes to the map after this block, so later access only reads it.
     */
    static
    {
        // add all global setting paths to a map, so that we can search the enumeration by string
        for (GlobalSettingPath settingPath : GlobalSettingPath.values())
            globalSettingPathsByStringMapping.put(settingPath.toString(), settingPath);
    }

    /**
     * Contains this application's global setting paths.
     */
    public static enum GlobalSettingPath
    {
        // global settings:
        CURRENT_PROFILE(                                                        "GlobalSettings/CurrentProfile"),
        /**
         * Each constant's argument is stored as given by the constructor and returned unchanged by
         * getPath. The constant name is a separate identifier. Renaming a constant changes the map
         * key that isGlobalSetting looks up but leaves the path alone, and editing the string
         * changes the path but not the key.
         */
        VOLUME_SPEAKER(                                                         "GlobalSettings/VolumeSpeaker"),
        VOLUME_MICROPHONE(                                                      "GlobalSettings/VolumeMicrophone"),
        READY_MODE(                                                             "GlobalSettings/ReadyMode"),

        // push notification:
        PUSH_GOOGLE_REGISTRATION_ID(                                            "GlobalSettings/Push/Google/RegistrationId"),
        /**
         * The push constants from here to the end of this group all share the GlobalSettings/Push/
         * prefix followed by a per-service subtree. Nothing in this class treats one subtree
         * differently from another: each constant only carries its string.
         */
        PUSH_AGEPHONE_PUSH_V2_SERVER_URL(                                       "GlobalSettings/Push/AGEphonePushV2/ServerUrl"),
        PUSH_AGEPHONE_PUSH_V2_TENANT_ID(                                        "GlobalSettings/Push/AGEphonePushV2/TenantId"),
        PUSH_AGEPHONE_PUSH_V2_APP_ARN(                                          "GlobalSettings/Push/AGEphonePushV2/AppArn"),
        PUSH_BREKEKE_APP_ID(                                                    "GlobalSettings/Push/Brekeke/AppId"),
        PUSH_B5000_ENDPOINT(                                                    "GlobalSettings/Push/B5000/Endpoint"),
        PUSH_B5000_ENDPOINT_SECONDARY(                                          "GlobalSettings/Push/B5000/EndpointSecondary"),
        PUSH_B5000_APP_ID(                                                      "GlobalSettings/Push/B5000/AppId"),
        PUSH_B5000_ENCRYPTION_KEY(                                              "GlobalSettings/Push/B5000/EncryptionKey"),
        PUSH_B5000_ENCRYPTION_IV(                                               "GlobalSettings/Push/B5000/EncryptionIv"),
        PUSH_B5000_CALL_INFO_HEADER_VALUE(                                      "GlobalSettings/Push/B5000/CallInfoHeaderValue"),
        PUSH_B5000_VERIFY_CERTIFICATE(                                          "GlobalSettings/Push/B5000/VerifyCertificate"),
        PUSH_B5000_USE_CLIENT_CERTIFICATE(                                      "GlobalSettings/Push/B5000/UseClientCertificate"),
        PUSH_B5000_CLIENT_CERTIFICATE_P12(                                      "GlobalSettings/Push/B5000/ClientCertificateP12"),
        PUSH_B5000_CLIENT_CERTIFICATE_P12_PASSWORD(                             "GlobalSettings/Push/B5000/ClientCertificateP12Password"),
        /**
         * This Count path sits beside a run of paths whose segment after RegisteredData is "*".
         * The star marks where an index goes when a caller uses getIndexedPath(index). This class
         * only forwards the index, and the settings accessor builds the resulting path from it.
         */
        PUSH_B5000_REGISTERED_DATA_COUNT(                                       "GlobalSettings/Push/B5000/RegisteredData/Count"),
        /**
         * Each path in this run has exactly one star, in the same position. So one index value
         * picks out a single registered entry across all of its fields: the same index used for
         * its AppId path, its DeviceToken path and its Domain path refers to the same entry.
         */
        PUSH_B5000_REGISTERED_DATA_APP_ID(                                      "GlobalSettings/Push/B5000/RegisteredData/*/AppId"),
        PUSH_B5000_REGISTERED_DATA_ENCRYPTION_KEY(                              "GlobalSettings/Push/B5000/RegisteredData/*/EncryptionKey"),
        PUSH_B5000_REGISTERED_DATA_ENCRYPTION_IV(                               "GlobalSettings/Push/B5000/RegisteredData/*/EncryptionIv"),
        PUSH_B5000_REGISTERED_DATA_DEVICE_TOKEN(                                "GlobalSettings/Push/B5000/RegisteredData/*/DeviceToken"),
        PUSH_B5000_REGISTERED_DATA_ENDPOINT(                                    "GlobalSettings/Push/B5000/RegisteredData/*/Endpoint"),
        PUSH_B5000_REGISTERED_DATA_VERIFY_CERTIFICATE(                          "GlobalSettings/Push/B5000/RegisteredData/*/VerifyCertificate"),
        PUSH_B5000_REGISTERED_DATA_USE_CLIENT_CERTIFICATE(                      "GlobalSettings/Push/B5000/RegisteredData/*/UseClientCertificate"),
        PUSH_B5000_REGISTERED_DATA_CLIENT_CERTIFICATE_P12_DATA(                 "GlobalSettings/Push/B5000/RegisteredData/*/ClientCertificateP12Data"),
        PUSH_B5000_REGISTERED_DATA_CLIENT_CERTIFICATE_P12_PASSWORD(             "GlobalSettings/Push/B5000/RegisteredData/*/ClientCertificateP12Password"),
        PUSH_B5000_REGISTERED_DATA_DOMAIN(                                      "GlobalSettings/Push/B5000/RegisteredData/*/Domain"),
        PUSH_B5000_REGISTERED_DATA_USER_ID(                                     "GlobalSettings/Push/B5000/RegisteredData/*/UserId"),
        PUSH_B5000_REGISTERED_DATA_PASSWORD(                                    "GlobalSettings/Push/B5000/RegisteredData/*/Password"),
        PUSH_B5000_REGISTERED_DATA_FIRST_UNREGISTER_FAILED_TIME(                "GlobalSettings/Push/B5000/RegisteredData/*/FirstUnregisterFailedTime"),

        // network:
        NETWORK_KEEP_ALIVE_TYPE(                                                "GlobalSettings/Network/KeepAliveType"),
        NETWORK_BIND_MOBILE_NETWORK(                                            "GlobalSettings/Network/BindMobileNetwork"),

        // media:
        MEDIA_AUDIO_ENGINE(                                                     "GlobalSettings/Media/AudioEngine"),
        MEDIA_AUDIO_MANAGER_MODE(                                               "GlobalSettings/Media/AudioManagerMode"),
        MEDIA_AUDIO_SOURCE(                                                     "GlobalSettings/Media/AudioSource"),
        MEDIA_AUDIO_SOURCE_FOR_OPENSL(                                          "GlobalSettings/Media/AudioSourceForOpenSl"),
        MEDIA_AUDIO_STREAM(                                                     "GlobalSettings/Media/AudioStream"),
        MEDIA_SAMPLE_RATE(                                                      "GlobalSettings/Media/SampleRate"),
        MEDIA_AUDIO_ENCODING(                                                   "GlobalSettings/Media/AudioEncoding"),
        MEDIA_FRAME_LENGTH_IN_MS(                                               "GlobalSettings/Media/FrameLengthInMs"),
        MEDIA_CODEC_GENERAL_QUALITY(                                            "GlobalSettings/Media/Codec/GeneralQuality"),
        MEDIA_CODEC_SPEEX_QUALITY(                                              "GlobalSettings/Media/Codec/SpeexQuality"),
        MEDIA_CODEC_SPEEX_COMPLEXITY(                                           "GlobalSettings/Media/Codec/SpeexComplexity"),
        MEDIA_CODEC_OPUS_COMPLEXITY(                                            "GlobalSettings/Media/Codec/OpusComplexity"),
        MEDIA_CODEC_OPUS_SAMPLE_RATE_WIFI(                                      "GlobalSettings/Media/Codec/OpusSampleRateWiFi"),
        MEDIA_CODEC_OPUS_SAMPLE_RATE_MOBILE(                                    "GlobalSettings/Media/Codec/OpusSampleRateMobile"),
        /**
         * Path strings are literal text, independent of the constant name's spelling. This
         * constant and the next spell the word differently from the constant name, and getPath
         * returns exactly the string written here.
         */
        MEDIA_ECHO_CANCELLATION_TYPE(                                           "GlobalSettings/Media/EchoCancelationType"),
        MEDIA_ECHO_CANCELLATION_TAIL_LENGTH(                                    "GlobalSettings/Media/EchoCancelationTailLength"),
        MEDIA_ECHO_CANCELLATION_AGGRESSIVENESS(                                 "GlobalSettings/Media/EchoCancellationAggressiveness"),
        MEDIA_ENABLE_NOISE_SUPPRESSION_FOR_ECHO_CANCELLATION(                   "GlobalSettings/Media/EnableNoiseSuppressionForEchoCancellation"),
        MEDIA_DISABLE_SOUND_DEVICE_FOR_SPEAKER_ROUTING(                         "GlobalSettings/Media/DisableSoundDeviceForSpeakerRouting"),
        MEDIA_PLAY_KNOCKING_SOUND(                                              "GlobalSettings/Media/PlayKnockingSound"),
        MEDIA_BUSY_TONE_STYLE(                                                  "GlobalSettings/Media/BusyToneStyle"),
        MEDIA_RECORDER_TYPE(                                                    "GlobalSettings/Media/RecorderType"),

        // general:
        GENERAL_AUTOSTART_SERVICE_ON_BOOT(                                      "GlobalSettings/General/AutostartServiceOnBoot"),
        GENERAL_USE_WAKE_LOCK(                                                  "GlobalSettings/General/UseWakeLock"),
        GENERAL_USE_WIFI_LOCK(                                                  "GlobalSettings/General/UseWifiLock"),
        GENERAL_USE_WAKE_LOCK_FOR_CALL_ENVIRONMENT(                             "GlobalSettings/General/UseWakeLockForCallEnvironment"),
        GENERAL_USE_WIFI_LOCK_FOR_CALL_ENVIRONMENT(                             "GlobalSettings/General/UseWifiLockForCallEnvironment"),
        GENERAL_USER_CONVERSATION_COUNT_LIMIT(                                  "GlobalSettings/General/UserConversationCountLimit"),
        GENERAL_WAKELOCK_TYPE_FOR_CRITICAL_OPERATIONS(                          "GlobalSettings/General/WakelockTypeForCriticalOperations"),
        GENERAL_CALL_HANDLING_ON_LEGACY_CALL_RINGING(                           "GlobalSettings/General/CallHandlingOnLegacyCallRinging"),
        GENERAL_CALL_HANDLING_ON_LEGACY_CALL_CONNECTED(                         "GlobalSettings/General/CallHandlingOnLegacyCallConnected"),
        GENERAL_PERFORMANCE_MODE(                                               "GlobalSettings/General/PerformanceMode"),
        GENERAL_TRANSITION_ON_CALL(                                             "GlobalSettings/General/TransitionOnCall"),
        GENERAL_HIDE_MISSED_CALL_NOTIFICATIONS(                                 "GlobalSettings/General/HideMissedCallNotifications"),
        GENERAL_RINGING_TIMEOUT_IN_SECONDS(                                     "GlobalSettings/General/RingingTimeoutInSeconds"),
        GENERAL_FILE_SIZE_LIMIT(                                                "GlobalSettings/General/FileSizeLimit"),
        GENERAL_FILE_AGE_LIMIT(                                                 "GlobalSettings/General/FileAgeLimit"),
        GENERAL_VIBRATION_ON_INCOMING_CALL(                                     "GlobalSettings/General/VibrationOnIncomingCall"),
        GENERAL_BACKGROUND_TYPE(                                                "GlobalSettings/General/BackgroundType"),
        GENERAL_USE_ERROR_ASSISTANT(                                            "GlobalSettings/General/UseErrorAssistant"),
        GENERAL_DISPLAY_ORIENTATION(                                            "GlobalSettings/General/DisplayOrientation"),
        GENERAL_CALL_HISTORY_MODE(                                              "GlobalSettings/General/CallHistoryMode"),
        GENERAL_LOCAL_HOLD_MUSIC_ASSET_FILENAME(                                "GlobalSettings/General/LocalHoldMusicAssetFilename"),
        GENERAL_REMOTE_HOLD_MUSIC_ASSET_FILENAME(                               "GlobalSettings/General/RemoteHoldMusicAssetFilename"),
        GENERAL_STREAMING_HOLD_MUSIC_ASSET_FILENAME(                            "GlobalSettings/General/StreamingHoldMusicAssetFilename"),
        GENERAL_KEYPAD_SOUNDS(                                                  "GlobalSettings/General/KeypadSounds"),
        GENERAL_KEYPAD_VIBRATION(                                               "GlobalSettings/General/KeypadVibration"),
        GENERAL_ENCRYPT_LOG_PASSWORD(                                           "GlobalSettings/General/EncryptLogPassword"),
        GENERAL_SCREEN_OFF_TO_STOP_RINGTONE_AND_VIBRATION(                      "GlobalSettings/General/ScreenOffToStopRingtoneAndVibration"),
        GENERAL_SCREEN_OFF_TO_HANGUP_CALLS(                                     "GlobalSettings/General/ScreenOffToHangupCalls"),

        // contacts:
        CONTACTS_CURRENT_CONTACT_SOURCE(                                        "GlobalSettings/Contacts/CurrentContactSource"),
        CONTACTS_ANDROID_ADDRESS_BOOK_QUICK_DIAL_CONTACTS_LIST(                 "GlobalSettings/Contacts/ContactSourceData/ANDROID_ADDRESS_BOOK/QuickDialContacts"),
        CONTACTS_ANDROID_ADDRESS_BOOK_QUICK_DIAL_CONTACTS_LIST_COUNT(           "GlobalSettings/Contacts/ContactSourceData/ANDROID_ADDRESS_BOOK/QuickDialContacts/Count"),
        CONTACTS_ANDROID_ADDRESS_BOOK_QUICK_DIAL_CONTACTS_LIST_ENTRY(           "GlobalSettings/Contacts/ContactSourceData/ANDROID_ADDRESS_BOOK/QuickDialContacts/*"),
        /**
         * Provider/Current sits beside per-provider subtrees, each with its own Domain path, and
         * another Domain path sits one level up directly under the source. All three Domain
         * constants are separate keys with separate paths.
         */
        CONTACTS_AGEPHONE_CRM_PROVIDER_CURRENT(                                 "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/Provider/Current"),
        CONTACTS_AGEPHONE_CRM_CRM_AGEPHONE_BIZ_PROVIDER_DOMAIN(                 "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/Provider/CRM_AGEPHONE_BIZ/Domain"),
        CONTACTS_AGEPHONE_CRM_CUSTOM_PROVIDER_DOMAIN(                           "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/Provider/CUSTOM/Domain"),
        CONTACTS_AGEPHONE_CRM_DOMAIN(                                           "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/Domain"),
        CONTACTS_AGEPHONE_CRM_TENANT_ID(                                        "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/TenantId"),
        CONTACTS_AGEPHONE_CRM_USERNAME(                                         "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/Username"),
        CONTACTS_AGEPHONE_CRM_PASSWORD(                                         "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/Password"),
        CONTACTS_AGEPHONE_CRM_PASSWORD_VALIDITY(                                "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/PasswordValidity"),
        CONTACTS_AGEPHONE_CRM_PASSWORD_UPDATE_TIMESTAMP(                        "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/PasswordUpdateTimestamp"),
        CONTACTS_AGEPHONE_CRM_QUICK_DIAL_CONTACTS_LIST(                         "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/QuickDialContacts"),
        CONTACTS_AGEPHONE_CRM_QUICK_DIAL_CONTACTS_LIST_COUNT(                   "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/QuickDialContacts/Count"),
        CONTACTS_AGEPHONE_CRM_QUICK_DIAL_CONTACTS_LIST_ENTRY(                   "GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/QuickDialContacts/*"),
        CONTACTS_PHONE_APPLI_ACCOUNT_ID(                                        "GlobalSettings/Contacts/ContactSourceData/PHONE_APPLI/AccountId"),
        CONTACTS_PHONE_APPLI_PASSWORD(                                          "GlobalSettings/Contacts/ContactSourceData/PHONE_APPLI/Password"),
        CONTACTS_PHONE_APPLI_DOMAIN(                                            "GlobalSettings/Contacts/ContactSourceData/PHONE_APPLI/Domain"),
        CONTACTS_PHONE_APPLI_DEVICE_ID(                                         "GlobalSettings/Contacts/ContactSourceData/PHONE_APPLI/DeviceId"),

        // emergency:
        EMERGENCY_NUMBERS_LIST(                                                 "GlobalSettings/EmergencyNumbers"),
        /**
         * The Count path is a literal "Count" segment next to the "*" template of the following
         * constant. Both hang from the bare list path declared just above.
         */
        EMERGENCY_NUMBERS_LIST_COUNT(                                           "GlobalSettings/EmergencyNumbers/Count"),
        /**
         * A template with one star, so the one-index overload getIndexedPath(index) is the natural
         * call for reading one emergency number entry.
         */
        EMERGENCY_NUMBERS_LIST_ENTRY(                                           "GlobalSettings/EmergencyNumbers/*"),

        // pstn
        CURRENT_LOCATION_ISO_CODE(                                              "GlobalSettings/CurrentLocationISOCode"),
        /**
         * New global constants added anywhere in this list are picked up by the static block
         * through values(), so isGlobalSetting reports them as global with no other change. The
         * semicolon must stay after the last constant, before the field and methods.
         */
        AUTOMATICALLY_UPDATE_CURRENT_LOCATION(                                  "GlobalSettings/AutomaticallyUpdateCurrentLocation");

        /**
         * Assigned only by the constructor, once per constant, and read only by getPath. The shown
         * code never reassigns it.
         */
        private String path;

        /**
         * Enum constructors are implicitly private. This one runs exactly once per constant while
         * the enum is initialized, with the string given in that constant's declaration.
         */
        GlobalSettingPath(String path)
        {
            this.path = path;
        }

        public String getPath()
        {
            return path;
        }

        /**
         * Overload with no indices, for paths without a star or for callers that want the
         * accessor's default handling. ApplicationBase.getSettingsAccessor() is looked up on every
         * call, so all getIndexedPath overloads depend on that accessor being available. getPath
         * and values() do not. Both declared exceptions come from the accessor and are passed
         * straight to the caller.
         */
        public IndexedPath getIndexedPath() throws EntryNotFoundException, SettingPathInconsistencyException
        {
            return ApplicationBase.getSettingsAccessor().getIndexedPath(this);
        }

        /**
         * One index, for single-star templates such as the registered-data fields. Java prefers
         * this fixed-arity overload over the varargs one, so getIndexedPath(3) always comes here
         * rather than to getIndexedPath(int...).
         */
        public IndexedPath getIndexedPath(int index) throws EntryNotFoundException, SettingPathInconsistencyException
        {
            return ApplicationBase.getSettingsAccessor().getIndexedPath(this, index);
        }

        /**
         * Two indices, for templates with two star segments. None of the global paths declared
         * above has two stars, so any such call is judged by the accessor's own rules, including
         * whether it throws SettingPathInconsistencyException.
         */
        public IndexedPath getIndexedPath(int index1, int index2) throws EntryNotFoundException, SettingPathInconsistencyException
        {
            return ApplicationBase.getSettingsAccessor().getIndexedPath(this, index1, index2);
        }

        /**
         * Varargs overload. Overload resolution tries the fixed-arity forms first, so calls with
         * zero, one or two separate int arguments never reach it. It is chosen only for three or
         * more arguments or for an explicit int[], for example getIndexedPath(new int[]{0}). The
         * array is forwarded to the accessor as it is.
         */
        public IndexedPath getIndexedPath(int... indices) throws EntryNotFoundException, SettingPathInconsistencyException
        {
            return ApplicationBase.getSettingsAccessor().getIndexedPath(this, indices);
        }
    }

    /**
     * Contains this application's all profile setting paths.
     */
    public static enum ProfileSettingPath
    {
        // profile:
            // account:
            ACCOUNT_DOMAIN(                                                     "Profile/Account/Domain"),
            /**
             * Profile constants are not put into the map built by the static block. So
             * isGlobalSetting returns false for their names, and for any other string that is not
             * a global constant name.
             */
            ACCOUNT_PROXY(                                                      "Profile/Account/Proxy"),
            ACCOUNT_REGISTRAR(                                                  "Profile/Account/Registrar"),
            ACCOUNT_USER_ID(                                                    "Profile/Account/UserId"),
            ACCOUNT_DISPLAY_NAME(                                               "Profile/Account/DisplayName"),
            ACCOUNT_AUTHENTICATION_ID(                                          "Profile/Account/AuthenticationId"),
            ACCOUNT_PASSWORD(                                                   "Profile/Account/Password"),
            ACCOUNT_REGISTER_TYPE(                                              "Profile/Account/RegisterType"),
            ACCOUNT_REGISTER_EXPIRES(                                           "Profile/Account/RegisterExpires"),
            ACCOUNT_USE_SESSION_EXPIRES(                                        "Profile/Account/UseSessionExpires"),
            /**
             * Here the path ends in "SessionExpiresValue" while the constant omits "Value".
             * Callers using this constant get that longer path from getPath.
             */
            ACCOUNT_SESSION_EXPIRES(                                            "Profile/Account/SessionExpiresValue"),
            ACCOUNT_HOLD_TYPE(                                                  "Profile/Account/HoldType"),
            ACCOUNT_TRANSPORT_TYPE(                                             "Profile/Account/TransportType"),
            ACCOUNT_CONTACT_REWRITE_TYPE(                                       "Profile/Account/ContactRewriteType"),
            ACCOUNT_CONTACT_REWRITE_METHOD(                                     "Profile/Account/ContactRewriteMethod"),
            ACCOUNT_ALLOW_VIA_REWRITE(                                          "Profile/Account/AllowViaRewrite"),
            ACCOUNT_PRIVACY_TYPE(                                               "Profile/Account/PrivacyType"),
            ACCOUNT_Q_VALUE(                                                    "Profile/Account/QValue"),
            ACCOUNT_ENABLE_RANDOM_USER_INFO_IN_CONTACT_HEADER(                  "Profile/Account/EnableRandomUserInfoInContactHeader"),
            ACCOUNT_ENABLE_PAGING(                                              "Profile/Account/EnablePaging"),
            ACCOUNT_DECLINE_CALL_IF_CALL_HAS_VIDEO(                             "Profile/Account/DeclineCallIfCallHasVideo"),
            ACCOUNT_ENABLE_BANDWIDTH_INFO_IN_SDP_MEDIA(                         "Profile/Account/EnableBandwidthInfoInSdpMedia"),
            ACCOUNT_ENABLE_MULTIPLE_STREAMS_IN_SDP_MEDIA(                       "Profile/Account/EnableMultipleStreamsInSdpMedia"),
            ACCOUNT_ENABLE_RFC_5626_OUTBOUND(                                   "Profile/Account/EnableRfc5626Outbound"),
            ACCOUNT_USE_EXTENSION_DIGIT_COUNT(                                  "Profile/Account/UseExtensionDigitCount"),
            ACCOUNT_EXTENSION_DIGIT_COUNT(                                      "Profile/Account/ExtensionDigitCount"),
            ACCOUNT_USE_EXTERNAL_ADDRESS_PREFIX(                                "Profile/Account/UseExternalAddressPrefix"),
            ACCOUNT_EXTERNAL_ADDRESS_PREFIX(                                    "Profile/Account/ExternalAddressPrefix"),
            ACCOUNT_USER_PREFIX(                                                "Profile/Account/UserPrefix"),
            ACCOUNT_IS_ENABLE(                                                  "Profile/Account/IsEnable"),
            ACCOUNT_CONTACT_URI_PARAMS(                                         "Profile/Account/ContactUriParams"),
            ACCOUNT_PSTN_PREFIX(                                                "Profile/Account/PstnPrefix"),
            ACCOUNT_PSTN_REGEX_OUTGOING(                                        "Profile/Account/PstnRegexOutgoing"),
            ACCOUNT_PSTN_REGEX_INCOMING(                                        "Profile/Account/PstnRegexIncoming"),
            ACCOUNT_ENABLE_DIAL_RETRY(                                           "Profile/Account/EnableDialRetry"),

            // network:
            NETWORK_PREFERRED_USE_MOBILE_NETWORK(                               "Profile/Network/Preferred/UseMobileNetwork"),
            NETWORK_PREFERRED_USE_WIFI_NETWORK(                                 "Profile/Network/Preferred/UseWifiNetwork"),
            NETWORK_PREFERRED_USE_SPECIFIC_WIFI_ACCESS_POINTS(                  "Profile/Network/Preferred/UseSpecificWifiAccessPoints"),
            /**
             * The specific access points list uses the list, entry and Count shape, declared here
             * in list, entry, Count order. Declaration order only affects ordinal() and the order
             * of values(). The only use of values() shown is the global map, where order does not
             * matter.
             */
            NETWORK_PREFERRED_SPECIFIC_WIFI_ACCESS_POINTS_LIST(                 "Profile/Network/Preferred/SpecificWifiAccessPoints"),
            NETWORK_PREFERRED_SPECIFIC_WIFI_ACCESS_POINTS_LIST_ENTRY(           "Profile/Network/Preferred/SpecificWifiAccessPoints/*"),
            NETWORK_PREFERRED_SPECIFIC_WIFI_ACCESS_POINTS_LIST_COUNT(           "Profile/Network/Preferred/SpecificWifiAccessPoints/Count"),
            /**
             * The longest constant name leaves no padding before its argument. Its string is still
             * passed and stored the same way as every other constant's.
             */
            NETWORK_PREFERRED_SWITCH_TO_PROFILE_WHEN_ENTERING_PREFERRED_NETWORK("Profile/Network/Preferred/SwitchToProfileWhenEnteringPreferredNetwork"),
            NETWORK_PREFERRED_REGISTER_ACCOUNT_ONLY_IN_PREFERRED_NETWORK(       "Profile/Network/Preferred/RegisterAccountOnlyInPreferredNetwork"),
            NETWORK_INTERNET_PROTOCOL(                                          "Profile/Network/InternetProtocol"),
            NETWORK_USE_STUN(                                                   "Profile/Network/UseStun"),
            NETWORK_USE_PRIMARY_STUN_SERVER(                                    "Profile/Network/UsePrimaryStunServer"),
            NETWORK_PRIMARY_STUN_SERVER(                                        "Profile/Network/PrimaryStunServerValue"),
            NETWORK_USE_SECONDARY_STUN_SERVER(                                  "Profile/Network/UseSecondaryStunServer"),
            NETWORK_SECONDARY_STUN_SERVER(                                      "Profile/Network/SecondaryStunServerValue"),
            NETWORK_USE_KEEP_ALIVE_WIFI(                                        "Profile/Network/UseKeepAliveWifi"),
            NETWORK_USE_KEEP_ALIVE_MOBILE(                                      "Profile/Network/UseKeepAliveMobile"),
            NETWORK_KEEP_ALIVE_INTERVAL_WIFI(                                   "Profile/Network/KeepAliveIntervalWifi"),
            NETWORK_KEEP_ALIVE_INTERVAL_MOBILE(                                 "Profile/Network/KeepAliveIntervalMobile"),
            NETWORK_USE_TURN(                                                   "Profile/Network/UseTurn"),
            NETWORK_TURN_DOMAIN(                                                "Profile/Network/TurnDomain"),
            NETWORK_TURN_REALM(                                                 "Profile/Network/TurnRealm"),
            NETWORK_TURN_USER(                                                  "Profile/Network/TurnUser"),
            NETWORK_TURN_PASSWORD(                                              "Profile/Network/TurnPassword"),
            NETWORK_USE_ICE(                                                    "Profile/Network/UseIce"),
            /**
             * The annotation only makes the compiler warn where the constant is referenced. The
             * constant still appears in values(), keeps its path, and works with getPath and
             * getIndexedPath like any other.
             */
            @Deprecated
            NETWORK_WIFI_CONTROL(                                               "Profile/Network/WifiControl"),
            NETWORK_RESTART_WHEN_TRANSPORT_DISCONNECTED(                        "Profile/Network/RestartWhenTransportDisconnected"),

            // sip:
            SIP_PORT(                                                           "Profile/Sip/Port"),
            SIP_ENABLE_USER_AGENT(                                              "Profile/Sip/EnableUserAgent"),
            SIP_USER_AGENT(                                                     "Profile/Sip/UserAgent"),
            /**
             * The constant name says "Use" but the path segment is "EnableRport". The path string
             * is what getPath returns, whatever the name says.
             */
            SIP_USE_RPORT(                                                      "Profile/Sip/EnableRport"),
            SIP_USE_SECURE_DIALOG_CHECK(                                        "Profile/Sip/UseSecureDialogCheck"),
            SIP_USE_SWITCHING_TO_TCP_TLS(                                       "Profile/Sip/UseSwitchingToTcpTls"),
            SIP_ENABLE_QOS_SIP(                                                 "Profile/Sip/EnableQosSip"),
            SIP_QOS_DSCP_SIP(                                                   "Profile/Sip/QosDscpSip"),
            SIP_AUTO_ASSIGN_PORTS(                                              "Profile/Sip/AutoAssignPorts"),
            SIP_TSX_1XX_RETRANS_DELAY(                                          "Profile/Sip/Tsx1xxRetransDelay"),
            SIP_ENABLE_SIP_HEADER_ALLOW_OPTIONS(                                "Profile/Sip/EnableSipHeaderAllowOptions"),
            SIP_ENABLE_SIP_HEADER_ALLOW_SUBSCRIBE(                              "Profile/Sip/EnableSipHeaderAllowSubscribe"),
            SIP_ENABLE_SIP_HEADER_ALLOW_NOTIFY(                                 "Profile/Sip/EnableSipHeaderAllowNotify"),
            SIP_ENABLE_SIP_HEADER_ALLOW_INFO(                                   "Profile/Sip/EnableSipHeaderAllowInfo"),
            SIP_AUTO_DECLINE_REASON(                                            "Profile/Sip/AutoDeclineReason"),
            SIP_AUTO_DECLINE_CALLS_IF_THERE_IS_ALREADY_A_CALL(                  "Profile/Sip/AutoDeclineCallsIfThereIsAlreadyACall"),
            SIP_WAIT_FOR_SERVER_RESPONSE_ON_SHUTDOWN(                           "Profile/Sip/WaitForServerResponseOnShutdown"),
            SIP_TLS_VERIFY_CLIENT(                                              "Profile/Sip/TlsVerifyClient"),
            SIP_TLS_VERIFY_SERVER(                                              "Profile/Sip/TlsVerifyServer"),
            SIP_TLS_REQUIRE_CLIENT_CERTIFICATE(                                 "Profile/Sip/TlsRequireClientCertificate"),
            SIP_TLS_CERTIFICATE_FILE(                                           "Profile/Sip/TlsCertificateFile"),
            SIP_TLS_PRIVATE_KEY_FILE(                                           "Profile/Sip/TlsPrivateKeyFile"),
            SIP_TLS_PRIVATE_KEY_PASSWORD(                                       "Profile/Sip/TlsPrivateKeyPassword"),
            SIP_CA_LIST_FILE(                                                   "Profile/Sip/CaListFile"),
            SIP_TLS_CERTIFICATES_PATH(                                          "Profile/Sip/TlsCertificatesPath"),
            SIP_HANDOVER_TYPE(                                                  "Profile/Sip/HandoverType"),
            SIP_HANDOVER_METHOD(                                                "Profile/Sip/HandoverMethod"),
            SIP_PERFORM_HANDOVER_FOR_RINGING_CALLS(                             "Profile/Sip/PerformHandoverForRingingCalls"),
            /**
             * Custom register headers are stored as a Count plus pairs of star templates. One
             * index selects the Key path and the Value path of the same header, so index 1
             * addresses the second pair if indices start at zero in the accessor.
             */
            SIP_CUSTOM_SIP_HEADERS_FOR_REGISTER_COUNT(                          "Profile/Sip/CustomSipHeadersForRegister/Count"),
            SIP_CUSTOM_SIP_HEADER_FOR_REGISTER_KEY(                             "Profile/Sip/CustomSipHeadersForRegister/*/Key"),
            /**
             * Paired with the Key template above. Both end in a fixed segment after the star, so
             * the index fills the middle of the path rather than its last segment.
             */
            SIP_CUSTOM_SIP_HEADER_FOR_REGISTER_VALUE(                           "Profile/Sip/CustomSipHeadersForRegister/*/Value"),

            // media:
            MEDIA_DTMF_TYPE(                                                    "Profile/Media/DtmfType"),
            MEDIA_INBAND_DTMF_DURATION(                                         "Profile/Media/InbandDtmfDuration"),
            MEDIA_INBAND_DTMF_INTERVAL(                                         "Profile/Media/InbandDtmfInterval"),
            MEDIA_USE_VOICE_ACTIVITY_DETECTION(                                 "Profile/Media/UseVad"),
            MEDIA_PTIME(                                                        "Profile/Media/Ptime"),
            MEDIA_CAPTURE_LATENCY(                                              "Profile/Media/CaptureLatency"),
            MEDIA_PLAYBACK_LATENCY(                                             "Profile/Media/PlaybackLatency"),
            MEDIA_ADD_RTPMAP_FOR_STATIC_PAYLOAD_TYPE(                           "Profile/Media/AddRtpmapForStaticPayloadType"),
            /**
             * Each network kind has its own codec list, a Count followed by a "*" entry template.
             * Wifi and ThreeG are distinct path segments, so the two lists never share items.
             */
            MEDIA_WIFI_CODEC_COUNT(                                             "Profile/Media/Codecs/Wifi/Count"),
            MEDIA_WIFI_CODEC_LIST_ENTRY(                                        "Profile/Media/Codecs/Wifi/*"),
            MEDIA_3G_CODEC_COUNT(                                               "Profile/Media/Codecs/ThreeG/Count"),
            MEDIA_3G_CODEC_LIST_ENTRY(                                          "Profile/Media/Codecs/ThreeG/*"),
            /**
             * This string does not start with Profile/. It has the form of an Android resource
             * reference rather than a settings tree path. It is still an ordinary
             * ProfileSettingPath constant, so getPath returns it unchanged and getIndexedPath
             * forwards it to the accessor like the rest.
             */
            TRANSLATION_MEDIA_CODEC_LIST(                                       "@string/codecs"),
            MEDIA_CODEC_OPUS_BIT_RATE_WIFI(                                     "Profile/Media/Codec/OpusBitRateWiFi"),
            MEDIA_CODEC_OPUS_BIT_RATE_MOBILE(                                   "Profile/Media/Codec/OpusBitRateMobile"),
            MEDIA_CODEC_OPUS_ENABLE_CBR(                                        "Profile/Media/Codec/OpusEnableCbr"),
            MEDIA_JITTER_BUFFER_SIZE(                                           "Profile/Media/JitterBufferSize"),
            MEDIA_JITTER_BUFFER_SIZE_THREE_G(                                   "Profile/Media/JitterBufferSizeThreeG"),
            MEDIA_SECURE_VOIP_TYPE(                                             "Profile/Media/SecureVoipType"),
            MEDIA_ENABLE_QOS_MEDIA(                                             "Profile/Media/EnableQosMedia"),
            MEDIA_QOS_DSCP_MEDIA(                                               "Profile/Media/QosDscpMedia"),
            MEDIA_ALLOW_SENDONLY_FOR_HOLD(                                      "Profile/Media/AllowSendonlyForHold"),
            MEDIA_PORT_START(                                                   "Profile/Media/PortStart"),
            MEDIA_PORT_RANGE(                                                   "Profile/Media/PortRange"),
            /**
             * Another list, entry and Count triple. Items are addressed through the star template
             * with one index.
             */
            MEDIA_SRTP_CRYPTO_SUITES(                                           "Profile/Media/SrtpCryptoSuites"),
            MEDIA_SRTP_CRYPTO_SUITES_ENTRY(                                     "Profile/Media/SrtpCryptoSuites/*"),
            MEDIA_SRTP_CRYPTO_SUITES_COUNT(                                     "Profile/Media/SrtpCryptoSuites/Count"),
            MEDIA_RTP_SWITCH_THRESHOLD(                                         "Profile/Media/RtpSwitchThreshold"),

            // general:
            GENERAL_DIAL_WITH_AGEPHONE(                                         "Profile/General/DialWithAgephone"),
            GENERAL_PICKUP_NUMBER(                                              "Profile/General/PickupNumber"),
            GENERAL_DENY_DISPLAY_USER_ID(                                       "Profile/General/DenyDisplayUserId"),
            GENERAL_DENY_DISPLAY_DOMAIN(                                        "Profile/General/DenyDisplayDomain"),
            GENERAL_AUTO_RECORD_ALL_CALLS(                                      "Profile/General/AutoRecordAllCalls"),
            GENERAL_RINGTONE_URI_STRING(                                        "Profile/General/RingtoneUriString"),
            GENERAL_EXTERNAL_RINGTONE_URI_STRING(                               "Profile/General/ExternalRingtoneUriString"),
            GENERAL_BUSY_TONE_SOUND_ASSET_FILENAME(                             "Profile/General/BusyToneSoundAssetFilename"),
            GENERAL_HANGUP_TONE_SOUND_ASSET_FILENAME(                           "Profile/General/HangupToneSoundAssetFilename"),
            GENERAL_ACTION_URL_INCOMING(                                        "Profile/General/ActionUrl/Incoming"),
            GENERAL_ACTION_URL_OUTGOING(                                        "Profile/General/ActionUrl/Outgoing"),
            GENERAL_ACTION_URL_CONNECTED(                                       "Profile/General/ActionUrl/Connected"),
            GENERAL_ACTION_URL_DISCONNECTED(                                    "Profile/General/ActionUrl/Disconnected"),
            /**
             * The dial menu list combines both template styles. The entry path ends at the star,
             * while the field paths below add a segment after it. The same single index therefore
             * addresses an item as a whole and each of its fields, for example its Type, Name and
             * Slot.
             */
            GENERAL_CUSTOMIZABLE_DIAL_MENU_LIST(                                "Profile/General/CustomizableDialMenu"),
            GENERAL_CUSTOMIZABLE_DIAL_MENU_COUNT(                               "Profile/General/CustomizableDialMenu/Count"),
            GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY(                               "Profile/General/CustomizableDialMenu/*"),
            GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_TYPE(                          "Profile/General/CustomizableDialMenu/*/Type"),
            GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_CALL_STATE(                    "Profile/General/CustomizableDialMenu/*/CallState"),
            GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_CONVERSATION_STATE_SUB_CONDITION(  "Profile/General/CustomizableDialMenu/*/ConversationStateSubCondition"),
            GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NAME(                          "Profile/General/CustomizableDialMenu/*/Name"),
            GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NAME_TRANSLATION_ID(           "Profile/General/CustomizableDialMenu/*/NameTranslationId"),
            GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_NUMBER_TO_DIAL(                "Profile/General/CustomizableDialMenu/*/NumberToDial"),
            GENERAL_CUSTOMIZABLE_DIAL_MENU_ENTRY_SLOT(                          "Profile/General/CustomizableDialMenu/*/Slot"),

            // park:
            PARK_OPERATION_MODE(                                                "Profile/Park/OperationMode"),
            /**
             * The park slots have an entry template and a Count but no bare list path, unlike the
             * dial menu list above. A caller expecting a list constant for park slots will find
             * none here.
             */
            PARK_SLOT_LIST_ENTRY(                                               "Profile/Park/ParkSlots/*"),
            PARK_SLOT_COUNT(                                                    "Profile/Park/ParkSlots/Count"),
            PARK_UNPARK_SPECIAL_NUMBER(                                         "Profile/Park/UnparkSpecialNumber"),
            PARK_PARK_SPECIAL_NUMBER(                                           "Profile/Park/ParkSpecialNumber"),

            // push:
            PUSH_TYPE(                                                          "Profile/Push/PushType"),

        // dialing rules:
        DIALING_RULES_COUNT(                                                    "Profile/DialingRules/Count"),
        DIALING_RULES_DIALING_RULE_NAME(                                        "Profile/DialingRules/*/Name"),
        DIALING_RULES_DIALING_RULE_RINGTONE_URI(                                "Profile/DialingRules/*/RingtoneUri"),
        DIALING_RULES_DIALING_RULE_AUTO_ANSWER_MODE(                            "Profile/DialingRules/*/AutoAnswerMode"),
        DIALING_RULES_DIALING_RULE_DIAL_BEHAVIOR(                               "Profile/DialingRules/*/DialBehavior"),
        DIALING_RULES_DIALING_RULE_CONDITION_TYPE(                              "Profile/DialingRules/*/ConditionType"),
        DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_OPERATOR(                "Profile/DialingRules/*/DigitCountCondition/Operator"),
        DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_DIGITCOUNT(              "Profile/DialingRules/*/DigitCountCondition/DigitCount"),
        DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_OPERATOR(          "Profile/DialingRules/*/StringComparisonCondition/Operator"),
        DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_STRINGTOCOMPARE(   "Profile/DialingRules/*/StringComparisonCondition/StringToCompare"),
        /**
         * The only dialing rule path with three segments after the star besides the other
         * condition fields. It still has one star, so it takes a single rule index like its
         * siblings.
         */
        DIALING_RULES_DIALING_RULE_REGULAREXPRESSIONCONDITION_REGULAREXPRESSION( "Profile/DialingRules/*/RegularExpressionCondition/RegularExpression"),

        // SR60VNSpecific:
        SR60VN_SPECIFIC_USER_LINK(                                              "Profile/SR60VNSpecific/UserLink"),
        SR60VN_SPECIFIC_SP_VMAIL(                                               "Profile/SR60VNSpecific/SpVmail"),
        SR60VN_SPECIFIC_SP_VMAIL_PLAY(                                          "Profile/SR60VNSpecific/SpVmailPlay"),
        SR60VN_SPECIFIC_SP_FORWARD(                                             "Profile/SR60VNSpecific/SpForward"),
        /**
         * The last profile constant ends the list with a semicolon. Profile constants added here
         * need no map update, because isGlobalSetting treats every string that is not a global
         * constant name as a profile setting.
         */
        SR60VN_SPECIFIC_SP_DAYNIGHT(                                            "Profile/SR60VNSpecific/SpDaynight");

        /**
         * Same rule as the global enum's field: set only by the constructor and returned by
         * getPath.
         */
        private String path;

        /**
         * Runs once per profile constant while the enum is initialized and stores the declared
         * string.
         */
        ProfileSettingPath(String path)
        {
            this.path = path;
        }

        public String getPath()
        {
            return path;
        }

        /**
         * Here this has the static type ProfileSettingPath, so Java picks the accessor method
         * declared for that type at compile time. That is why the global and profile enums each
         * carry their own copy of these overloads. The accessor is fetched from ApplicationBase on
         * each call.
         */
        public IndexedPath getIndexedPath() throws EntryNotFoundException, SettingPathInconsistencyException
        {
            return ApplicationBase.getSettingsAccessor().getIndexedPath(this);
        }

        /**
         * One index, the usual call for single-star templates such as the dialing rule fields. The
         * fixed-arity form wins over varargs for one int argument.
         */
        public IndexedPath getIndexedPath(int index) throws EntryNotFoundException, SettingPathInconsistencyException
        {
            return ApplicationBase.getSettingsAccessor().getIndexedPath(this, index);
        }

        /**
         * Two indices. No profile path declared above has two stars, so how this behaves for them
         * is up to the accessor, including any SettingPathInconsistencyException.
         */
        public IndexedPath getIndexedPath(int index1, int index2) throws EntryNotFoundException, SettingPathInconsistencyException
        {
            return ApplicationBase.getSettingsAccessor().getIndexedPath(this, index1, index2);
        }

        /**
         * Reached only with three or more int arguments or an explicit int[], because the zero-,
         * one- and two-argument overloads take precedence in overload resolution.
         */
        public IndexedPath getIndexedPath(int... indices) throws EntryNotFoundException, SettingPathInconsistencyException
        {
            return ApplicationBase.getSettingsAccessor().getIndexedPath(this, indices);
        }
    }

    /**
     * Returns if the given setting is a global setting (otherwise, it's a profile setting).
     *
     * @param settingPath the path of the setting.
     * @return if the given setting is a global setting.
     */
    public static boolean isGlobalSetting(String settingPath)
    {
        // The lookup compares against constant names exactly and case-sensitively, so
        // "CURRENT_PROFILE" returns true and "current_profile" returns false. A null argument
        // finds no key, because no null key was ever put, and reaches the profile branch. Any
        // other unknown or empty string also reaches the profile branch. No check against
        // ProfileSettingPath is made.
        if (globalSettingPathsByStringMapping.containsKey(settingPath))
        {
            // Logged on every true result, with the looked-up string filling the %s placeholder.
            // Frequent callers therefore produce one log call per lookup.
            ManagedLog.v(LOG_TAG, "%s is a global setting.", settingPath);
            return true;
        }
        else
        {
            // Reached by every string that is not a global constant name, including strings that
            // match no setting at all. "Profile" here only means "not found in the global map".
            ManagedLog.v(LOG_TAG, "%s is a profile setting.", settingPath);
            return false;
        }
    }
}
