/*
 * Holds the phone app's application-wide feature switches, limits, migration thresholds and
 * plug-in objects as static fields with built-in defaults, and exposes each through a static
 * getter. A concrete subclass supplies a map from ProfileType keys to boxed values through
 * getProfileData. loadProfile copies each map entry into its field through one switch, so any key
 * absent from the map keeps its default. Getters return whatever the fields hold when they are
 * called, so the profile must be loaded before the values are read. useCrashlytics is not part of
 * the map and is read from a resource at the end of loadProfile. profileToString renders part of
 * the loaded state as newline-prefixed lines.
 */
package com.allaza.AGEphone.Activity;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.ConversationStatusView;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DeviceDependentSettings;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.VersionInformation;
import com.allaza.AGEphone.Push.PushMessageHandler;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.Settings.SettingsMigration;
import com.allaza.AGEphone.SettingsUri.CurrentProfileSettingsUriHandler;
import com.allaza.AGEphone.SettingsUri.SettingsUriHandler;
import com.allaza.agephonelibrary.R;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * The class is abstract so that a subclass can provide getProfileData. All state and every other
 * method are static, so a single set of values exists per class loader and is shared by every
 * subclass.
 */
public abstract class AGEphoneProfile {

    /**
     * Keys of the map returned by getProfileData. Each key fixes the value type that loadProfile
     * casts to. Most take Boolean, counts and version numbers take Integer, and a few take enums,
     * a Calendar, arrays, a Multimap or plug-in objects.
     */
    public enum ProfileType {
        IS_DEBUG,
        LOG_MUTEX,
        LOG_TO_FILE,
        LOG_EXPORT_ZIP_SHARED_FILES,
        SHOW_LOADING_SCREEN_VERSION_NUMBER,
        SHOW_LOADING_SCREEN_SLOGAN,
        SHOW_LOADING_SCREEN_COPYRIGHT,
        SHOW_DIALING_RULES_SETTINGS,
        SHOW_MAIN_ACTIVITY_WHEN_INCOMING_CALL,
        /**
         * Takes an Integer. Like every Integer key, a Long value such as 2L fails the cast and
         * aborts loadProfile.
         */
        MAXIMUM_ACTIVE_CONVERSATIONS,
        /**
         * Takes a ManagedLog.LogLevel. getLogLevel picks this level or LOG_LEVEL_DEBUG according
         * to IS_DEBUG.
         */
        LOG_LEVEL_RELEASE,
        LOG_LEVEL_DEBUG,
        ENABLE_CONVERSATION_VIEW_SWAP_ACTIVE_CONVERSATION,
        ENABLE_CONVERSATION_VIEW_HOLD,
        /**
         * Takes a ConversationStatusView.ActionOnClick. A null value is stored as null.
         */
        CONVERSATION_STATUS_VIEW_ACTION_ON_CLICK,
        ENABLE_ADDRESS_BOOK_BUTTON_COOLDOWN,
        ENABLE_SIP_LISTENER_FOR_TCP_TLS,
        ENABLE_CALL_HISTORY_DELETION,
        ENABLE_ALARM_MANAGER_FOR_REREGISTER,
        ENABLE_ONE_CLICK_DIAL_FROM_HISTORY,
        ENABLE_HANGUP_TONE,
        ENABLE_PROXIMITY_SCREEN_OFF_FOR_RINGING,
        ENABLE_PROXIMITY_SCREEN_OFF_FOR_CALL,
        ENABLE_PLAY_RECORDED_MESSAGE_ON_HISTORY_ITEM_CLICK,
        CALL_HISTORY_ENTRY_LIMIT,
        CAN_EDIT_ADDRESS_BOOK,
        CAN_View_CONTACT_ON_MENU_IN_HISTORY,
        USE_MULTILINE_VIEW,
        USE_CONTACTS_VIEW,
        USE_CONVERSATION_LIST_OVERLAY_ON_DIALVIEW,
        USE_CALL_MUTE,
        USE_CALL_RECORDING,
        USE_BLIND_TRANSFER,
        USE_ANSWERING_MACHINE,
        USE_ACTION_REDIAL,
        USE_PARK_FUNCTIONALITY,
        USE_PREDICTION_VIEW,
        USE_READY_MODE,
        USE_EULA_VIEW,
        USE_INCOMING_CALL_NOTIFICATION,
        USE_CALL_STATE_NOTIFICATION,
        USE_MISSED_CALL_NOTIFICATION,
        USE_MISSED_CALL_BADGE,
        USE_CALL_HISTORY,
        USE_UNLOCK_AND_ANSWER_SLIDER_IN_RINGING,
        USE_UNLOCK_AND_DECLINE_SLIDER_IN_RINGING,
        USE_UNLOCK_AND_DECLINE_SLIDER_IN_CALL,
        USE_UNLOCK_SLIDER_IN_RINGING,
        USE_UNLOCK_SLIDER_IN_CALL,
        USE_THIRD_PARTY_INTERFACE,
        USE_ICE_AND_TURN_SERVER,
        USE_CONTACT_MANAGEMENT,
        USE_ACTION_URL,
        USE_CUSTOMIZABLE_DIAL_MENU,
        IS_THIRD_PARTY_INTERFACE_SPECIFIED_IN_MANIFEST,
        ENABLE_BACKGROUND_TYPE_SETTING,
        ENABLE_DYNAMICALLY_DISPLAY_ORIENTATION,
        ENABLE_DEVICE_DEPENDEND_DISPLAY_ORIENTATION_DEFAULTS,
        ENABLE_DEVICE_DEPENDEND_CODEC_DEFAULTS,
        ENABLE_DEVICE_DEPENDEND_ECHO_CANCEL,
        ENABLE_CODEC_SILK,
        ENABLE_CODEC_SPEEX,
        ENABLE_CODEC_ILBC,
        ENABLE_CODEC_OPUS,
        ENABLE_DIRECT_CALL_FROM_ACTION_VIEW_INTENT,
        ENABLE_DIRECT_CALL_FROM_ACTION_DIAL_INTENT,
        ENABLE_EDIT_DIAL_TEXT_VIEW,
        /**
         * Takes a CustomTabHost.TabType. Without this key the dialpad tab is the default.
         */
        DEFAULT_TAB_TYPE,
        ENABLE_SETTING_PROFILE_MANAGEMENT,
        HIDE_SETTING_PROFILE_SPINNER,
        HIDE_TAB,
        MAXIMUM_SETTING_PROFILE_COUNT,
        USE_SOUND_WIZARD,
        ENABLE_CALL_PICKUP,
        USE_EXPIRATION_DATE,
        /**
         * Takes a Calendar, stored as given. It competes with EXPIRATION_DATE_YEAR, which writes
         * the same field.
         */
        EXPIRATION_DATE,
        /**
         * An Integer year. Processing it makes loadProfile build expirationDate, and it requires
         * the two following keys to be present with Integer values.
         */
        EXPIRATION_DATE_YEAR,
        /**
         * Has no case of its own in loadProfile. It is read only while the year entry is
         * processed. It is 1-based and converted there to Calendar's 0-based month.
         */
        EXPIRATION_DATE_MONTH_1_TO_12,
        /**
         * Also read only while the year entry is processed. It is passed through unchanged as the
         * day of month.
         */
        EXPIRATION_DATE_DAY_1_TO_31,
        USE_EXPIRATION_PERIOD,
        /**
         * Days, hours and minutes are each optional Integers. Those that are present are summed
         * into one millisecond period.
         */
        EXPIRATION_PERIOD_DAYS,
        EXPIRATION_PERIOD_HOURS,
        EXPIRATION_PERIOD_MINUTES,
        DISABLE_ACTIVATE_PROFILE,
        ALLOW_SERVICE_PROCESS_TO_CONDUCT_UPGRADE,
        SHOW_OPTION_TO_EXIT_ACTIVITY,
        SHOW_REQUEST_ALLOW_PERMISSIONS,
        /**
         * Takes a VersionInformation.VersionNameDisplayType.
         */
        VERSION_NAME_DISPLAY_TYPE,
        SIP_SERVICE_STATE_NOTIFICATION_CAN_OPEN_AGEPHONE,
        /**
         * This key and the version-number keys after it take Integers. Their fields stay at 0 when
         * the key is absent.
         */
        MINIMUM_VERSION_NUMBER_FOR_MIGRATIONS,
        VERSION_NUMBER_FOR_SETTING_SHIFT_FROM_PROFILE_TO_GLOBAL,
        VERSION_NUMBER_FOR_CHANGE_TO_ENCRYPTED_DATABASE,
        VERSION_NUMBER_FOR_CHANGE_BACK_TO_UNENCRYPTED_DATABASE,
        VERSION_NUMBER_FOR_CHANGE_TO_ENCRYPTED_DATABASE_USING_SQLCIPHER_3_0_2,
        VERSION_NUMBER_FOR_LIBRARY_VERSION_1_6_CHANGES,
        VERSION_NUMBER_FOR_LIBRARY_VERSION_1_7_CHANGES,
        VERSION_NUMBER_FOR_CALL_HISTORY_MODE_SHIFT_FROM_PROFILE_TO_GLOBAL,
        VERSION_NUMBER_FOR_MULTIPLE_PUSH_TYPE,
        USE_ANIMATION_FOR_READY_STATE_ICON,
        USE_PHONE_APPLI_CONTACT_SOURCE,
        USE_PLUS_PHONE_BOOK_CLOUD_CONTACT_SOURCE,
        USE_BLUETOOTH_MEDIA_BUTTON,
        USE_B5000_PUSH_REGISTRAR_EXPERIMENTAL,
        ALLOW_EMPTY_PROFILE_NAME,
        ENFORCE_UNIQUE_PROFILE_NAMES,
        /**
         * Takes a SettingsUriHandler instance. It replaces the CurrentProfileSettingsUriHandler
         * created by default.
         */
        SETTINGS_URI_HANDLER_FOR_INTENT,
        /**
         * The array and object keys from here on must carry values of exactly the declared Java
         * types. For example, a String[] passes, but an Object[] holding strings fails the cast.
         */
        ADDITIONAL_REQUIRED_PERMISSIONS,
        ADDITIONAL_DEVICE_DEPENDENT_SETTINGS,
        ADDITIONAL_SETTINGS_MIGRATION,
        ADDITIONAL_CONTACT_SOURCES,
        ADDITIONAL_PUSH_MESSAGE_HANDLERS,
        AVAILABLE_PUSH_TYPES,
        AGEPHONE_PUSH_V2_APP_API_KEY,
        IS_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS_IN_MAIN_ACTIVITY,
        WRITE_CALL_HISTORY_FOR_FILTERED_CALLS,
        SHOW_PRIVACY_POLICY_ON_CONTEXT_MENU
    }

    /**
     * Tag for the warning logged when loadProfile runs again outside debug mode.
     */
    private static final String LOG_TAG = "ApplicationProfile";

    /**
     * Has no initializer, so it starts as false. Besides being a profile value, it selects the
     * level in getLogLevel and decides whether a repeated loadProfile throws or only warns.
     */
    private static boolean isDebug;
    private static boolean logMutex = false;
    private static boolean logToFile = false;
    private static boolean logExportZipSharedFiles = false;

    /**
     * The two conversation-view switches start on. Only their ENABLE_CONVERSATION_VIEW_* keys
     * change them.
     */
    private static boolean enableConversationViewSwapActiveConversation = true;
    private static boolean enableConversationViewHold = true;
    /**
     * Starts as SHOW_CONTEXT_MENU. The CONVERSATION_STATUS_VIEW_ACTION_ON_CLICK key replaces it.
     */
    private static ConversationStatusView.ActionOnClick conversationStatusViewActionOnClick = ConversationStatusView.ActionOnClick.SHOW_CONTEXT_MENU;

    private static boolean showLoadingScreenVersionNumber = true;
    private static boolean showLoadingScreenSlogan = false;
    private static boolean showLoadingScreenCopyright = true;

    private static boolean showDialingRulesSettings = true;

    private static boolean showMainActivityWhenIncomingCall = false;

    /**
     * Starts at 1. It can be changed by the MAXIMUM_ACTIVE_CONVERSATIONS key and also at runtime
     * by setMaximumActiveConversation.
     */
    private static int maximumActiveConversations = 1;

    /**
     * The history and call-handling switches in this group all start on. Each is replaced only by
     * the key of matching name.
     */
    private static boolean enableAddressBookButtonCooldown = true;
    private static boolean enableSipListenerForTcpTls = true;
    private static boolean enableCallHistoryDeletion = true;
    private static boolean enableAlarmManagerForReregister = true;
    private static boolean enableOneClickDialFromHistory = true;
    private static boolean enableHangupTone = true;
    private static boolean enableProximityScreenOffForRinging = true;
    private static boolean enableProximityScreenOffForCall = true;
    private static boolean enablePlayRecordedMessageOnHistoryItemClick = true;
    /**
     * Cap of 100 entries unless CALL_HISTORY_ENTRY_LIMIT supplies another Integer. loadProfile
     * stores that value without a range check.
     */
    private static int callHistoryEntryLimit = 100;
    /**
     * Written by the CAN_EDIT_ADDRESS_BOOK key and read back through canEditAddressBook.
     */
    private static boolean canEditCallHistory = true;
    private static boolean canViewContactOnMenuInHistory = true;

    /**
     * Most feature switches in this group start off. The exceptions are useContactsView,
     * useAnsweringMachine and useActionRedial, which start on.
     */
    private static boolean useMultiLineView = false;
    private static boolean useContactsView = true;
    private static boolean useConversationListOverlayOnDialView = false;
    private static boolean useCallMute = false;
    private static boolean useCallRecording = false;
    private static boolean useBlindTransfer = false;
    private static boolean useAnsweringMachine = true;
    private static boolean useActionRedial = true;
    private static boolean useParkFunctionality = false;
    private static boolean usePredictionView = false;
    private static boolean useReadyMode = false;
    private static boolean useEulaView = false;

    /**
     * The incoming-call, call-state and missed-call notifications start on, and the missed-call
     * badge starts off.
     */
    private static boolean useIncomingCallNotification = true;
    private static boolean useCallStateNotification = true;
    private static boolean useMissedCallNotification = true;
    private static boolean useMissedCallBadge = false;

    private static boolean useCallHistory = true;

    /**
     * All five unlock-slider switches start on. Each has its own USE_UNLOCK_* key.
     */
    private static boolean useUnlockAndAnswerSliderInRinging = true;
    private static boolean useUnlockAndDeclineSliderInRinging = true;
    private static boolean useUnlockAndDeclineSliderInCall = true;
    private static boolean useUnlockSliderInRinging = true;
    private static boolean useUnlockSliderInCall = true;

    private static boolean useThirdPartyInterface = false;

    private static boolean useIceAndTurnServer = true;

    private static boolean useContactManagement = false;
    private static boolean useActionUrl = false;
    private static boolean useCustomizableDialMenu = false;

    private static boolean isThirdPartyInterfaceSpecifiedInManifest = false;

    /**
     * Of the display and codec switches here, only enableEditDialTextView and enableCodecOpus
     * start off.
     */
    private static boolean enableBackgroundTypeSetting = true;
    private static boolean enableEditDialTextView = false;
    private static boolean enableDynamicallyDisplayOrientation = true;
    private static boolean enableDeviceDependendDisplayOrientationDefaults = true;
    private static boolean enableDeviceDependendCodecDefaults = true;
    private static boolean enableDeviceDependendEchoCancel = true;
    private static boolean enableCodecSilk = true;
    private static boolean enableCodecSpeex = true;
    private static boolean enableCodecIlbc = true;
    private static boolean enableCodecOpus = false;

    /**
     * Both direct-call switches start off. A profile must opt in to placing calls straight from
     * view or dial intents.
     */
    private static boolean enableDirectCallFromActionViewIntent = false;
    private static boolean enableDirectCallFromActionDialIntent = false;

    /**
     * Returned by getDefaultTabType until a DEFAULT_TAB_TYPE entry replaces it.
     */
    private static CustomTabHost.TabType defaultTabType = CustomTabHost.TabType.DIALPAD;

    /**
     * Profile-management switches. The spinner and tab are shown, and management, the sound wizard
     * and call pickup use the values set here.
     */
    private static boolean enableSettingProfileManagement = true;
    private static boolean hideSettingProfileSpinner = false;
    private static boolean hideTab = false;
    private static boolean useSoundWizard = true;
    private static boolean enableCallPickup = false;

    // Expiration period for the use of the application
    private static boolean useExpirationDate = false;
    /**
     * Built from the current time when the class initialises, so it holds that moment until
     * EXPIRATION_DATE or EXPIRATION_DATE_YEAR replaces it. expirationDate() hands out this same
     * object.
     */
    private static Calendar expirationDate = new GregorianCalendar();

    private static boolean useExpirationPeriod = false;
    /**
     * Filled by adding the day, hour and minute entries in loadProfile. It stays 0 when none of
     * them is given.
     */
    private static long expirationPeriodInMs = 0;

    private static boolean disableActivateProfile = false;
    private static boolean allowServiceProcessToConductUpgrade = false;
    private static boolean showOptionToExitActivity = true;
    private static boolean showRequestAllowPermissions = false;
    /**
     * Starts as APPLICATION_VERSION. VERSION_NAME_DISPLAY_TYPE replaces it.
     */
    private static VersionInformation.VersionNameDisplayType versionNameDisplayType = VersionInformation.VersionNameDisplayType.APPLICATION_VERSION;
    private static boolean canSipServiceStateNotificationOpenAGEphone = true;

    /**
     * Starts at 10. MAXIMUM_SETTING_PROFILE_COUNT replaces it with the Integer supplied.
     */
    private static int maximumSettingProfileCount = 10;

    /**
     * This migration threshold and the ones below all start at 0. Each is filled only from its
     * matching Integer key.
     */
    private static int minimumVersionNumberForMigrate = 0;

    private static int versionNumberForSettingShiftFromProfileToGlobal = 0;
    private static int versionNumberForChangeToEncryptedDatabase = 0;
    private static int versionNumberForChangeBackToUnencryptedDatabase = 0;
    private static int versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2 = 0;

    private static int versionNumberForLibraryVersion_1_6_Changes = 0;
    private static int versionNumberForLibraryVersion_1_7_Changes = 0;

    private static int versionNumberForCallHistoryModeShiftFromProfileToGlobal = 0;

    private static int versionNumberForMultiplePushType = 0;

    private static boolean useAnimationForReadyStateIcon = false;

    /**
     * Has no ProfileType key. loadProfile sets it from the use_crashlytics boolean resource after
     * it has processed the map, so it reads false before that.
     */
    private static boolean useCrashlytics = false;

    /**
     * Profile-name rules: by default empty names are rejected and names must be unique.
     */
    private static boolean allowEmptyProfileName = false;
    private static boolean enforceUniqueProfileNames = true;
    private static boolean usePhoneAppliContactSource = false;
    private static boolean usePlusPhoneBookCloudContactSource = false;
    private static boolean useBluetoothMediaButton = false;
    private static boolean useB5000PushRegistrarExperimental = false;

    /**
     * Default handler instance, created when the class initialises.
     * SETTINGS_URI_HANDLER_FOR_INTENT replaces it, and a null value would be stored as null.
     */
    private static SettingsUriHandler settingsUriHandlerForIntent = new CurrentProfileSettingsUriHandler();

    /**
     * Starts as an empty immutable Multimap, so callers can iterate it without a null check when
     * the profile supplies none.
     */
    private static Multimap<String, DeviceDependentSettings> additionalDeviceDependentSettings = ImmutableMultimap.of();

    /**
     * Unlike the neighbouring plug-in fields, this starts as null rather than an empty value, so
     * readers of additionalSettingsMigration must handle null.
     */
    private static SettingsMigration additionalSettingsMigration = null;
    /**
     * The contact sources, push handlers, push types and permissions below start as empty arrays.
     * A missing key therefore yields zero elements rather than null.
     */
    private static ContactSourceInterface[] additionalContactSources = new ContactSourceInterface[0];
    private static PushMessageHandler[] additionalPushMessageHandlers = new PushMessageHandler[0];
    private static PushType[] availablePushTypes = new PushType[0];
    private static String agephonePushV2AppApiKey = "";

    private static String[] additionalRequiredPermissions = new String[]{};

    /**
     * Starts on. IS_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS_IN_MAIN_ACTIVITY can turn it off.
     */
    private static boolean isRequestIgnoreBatteryOptimizationsInMainActivity = true;

    /**
     * Written by the WRITE_CALL_HISTORY_FOR_FILTERED_CALLS key, whose name drops the leading is.
     */
    private static boolean isWriteCallHistoryForFilteredCalls = false;

    private static boolean showPrivacyPolicyOnContextMenu = true;

    /**
     * Named like constants but assigned in loadProfile from the LOG_LEVEL_RELEASE and
     * LOG_LEVEL_DEBUG keys. Both start at VERBOSE, so getLogLevel yields VERBOSE in either mode
     * until a key overrides it.
     */
    private static ManagedLog.LogLevel LOG_LEVEL_RELEASE = ManagedLog.LogLevel.VERBOSE;
    private static ManagedLog.LogLevel LOG_LEVEL_DEBUG = ManagedLog.LogLevel.VERBOSE;

    /**
     * Set at the start of loadProfile, before the map is read. It stays true even when loading
     * fails midway, so a retry takes the repeat-load branch.
     */
    private static boolean wasProfileLoaded = false;

    /**
     * Picks between the two configured levels using the current isDebug value. Before loadProfile
     * runs, isDebug is false, so the release level is returned.
     */
    public static ManagedLog.LogLevel getLogLevel() {
        return isDebug() ? LOG_LEVEL_DEBUG : LOG_LEVEL_RELEASE;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean logMutex() {
        return logMutex;
    }

    public static boolean logToFile() {
        return logToFile;
    }

    /**
     * Reports the LOG_EXPORT_ZIP_SHARED_FILES value, which is stored in logExportZipSharedFiles.
     */
    public static boolean zipSharedFilesOnLogExport() {
        return logExportZipSharedFiles;
    }

    /**
     * Reports the value set by ENABLE_CONVERSATION_VIEW_SWAP_ACTIVE_CONVERSATION, although the
     * method name speaks of calls.
     */
    public static boolean enableConversationViewSwapActiveCall() {
        return enableConversationViewSwapActiveConversation;
    }

    public static boolean enableConversationViewHold() {
        return enableConversationViewHold;
    }

    public static ConversationStatusView.ActionOnClick conversationStatusViewActionOnClick() {
        return conversationStatusViewActionOnClick;
    }

    public static boolean showLoadingScreenVersionNumber() {
        return showLoadingScreenVersionNumber;
    }

    public static boolean showLoadingScreenSlogan() {
        return showLoadingScreenSlogan;
    }

    public static boolean showLoadingScreenCopyright() {
        return showLoadingScreenCopyright;
    }

    public static boolean showDialingRulesSettings() {
        return showDialingRulesSettings;
    }

    public static boolean showMainActivityWhenIncomingCall() {
        return showMainActivityWhenIncomingCall;
    }

    /**
     * Returns whichever of the MAXIMUM_ACTIVE_CONVERSATIONS entry or the last
     * setMaximumActiveConversation call wrote the field most recently.
     */
    public static int maximumActiveConversation() {
        return maximumActiveConversations;
    }

    /**
     * The only setter in the class. It writes the same field loadProfile fills, so a call made
     * before loadProfile is overwritten by a MAXIMUM_ACTIVE_CONVERSATIONS entry, while a call made
     * after it wins. No range check is applied.
     */
    public static void setMaximumActiveConversation(int maximumActiveConversation) {
        maximumActiveConversations = maximumActiveConversation;
    }

    public static boolean enableAddressBookButtonCooldown() {
        return enableAddressBookButtonCooldown;
    }

    public static boolean enableSipListenerForTcpTls() {
        return enableSipListenerForTcpTls;
    }

    public static boolean enableCallHistoryDeletion() {
        return enableCallHistoryDeletion;
    }

    public static boolean enableAlarmManagerForReregister() {
        return enableAlarmManagerForReregister;
    }

    public static boolean enableOneClickDialFromHistory() {
        return enableOneClickDialFromHistory;
    }

    public static boolean enableHangupTone() {
        return enableHangupTone;
    }

    public static boolean enableProximityScreenOffForRinging() {
        return enableProximityScreenOffForRinging;
    }

    public static boolean enableProximityScreenOffForCall() {
        return enableProximityScreenOffForCall;
    }

    public static boolean enablePlayRecordedMessageOnHistoryItemClick() {
        return enablePlayRecordedMessageOnHistoryItemClick;
    }

    public static int callHistoryEntryLimit() {
        return callHistoryEntryLimit;
    }

    /**
     * Backed by canEditCallHistory, which the CAN_EDIT_ADDRESS_BOOK key sets. profileToString
     * prints the value under the field's name.
     */
    public static boolean canEditAddressBook() {
        return canEditCallHistory;
    }

    public static boolean canViewContactOnMenuInHistory() {
        return canViewContactOnMenuInHistory;
    }

    public static boolean enableBackgroundTypeSetting() {
        return enableBackgroundTypeSetting;
    }

    public static boolean useMultiLineView() {
        return useMultiLineView;
    }

    public static boolean useContactsView() {
        return useContactsView;
    }

    public static boolean useConversationListOverlayOnDialView() {
        return useConversationListOverlayOnDialView;
    }

    public static boolean useCallMute() {
        return useCallMute;
    }

    public static boolean useCallRecording() {
        return useCallRecording;
    }

    public static boolean useBlindTransfer() {
        return useBlindTransfer;
    }

    public static boolean useAnsweringMachine() {
        return useAnsweringMachine;
    }

    public static boolean useActionRedial() {
        return useActionRedial;
    }

    public static boolean useParkFunctionality() {
        return useParkFunctionality;
    }

    public static boolean usePredictionView() {
        return usePredictionView;
    }

    public static boolean useReadyMode() {
        return useReadyMode;
    }

    public static boolean useEulaView() {
        return useEulaView;
    }

    public static boolean useIncomingCallNotification() {
        return useIncomingCallNotification;
    }

    public static boolean useCallStateNotification() {
        return useCallStateNotification;
    }

    public static boolean useMissedCallNotification() {
        return useMissedCallNotification;
    }

    public static boolean useMissedCallBadge() {
        return useMissedCallBadge;
    }

    /**
     * Starts as true. USE_CALL_HISTORY is the only key that changes it.
     */
    public static boolean useCallHistory() {
        return useCallHistory;
    }

    public static boolean useUnlockAndAnswerSliderInRinging() {
        return useUnlockAndAnswerSliderInRinging;
    }

    public static boolean useUnlockAndDeclineSliderInRinging() {
        return useUnlockAndDeclineSliderInRinging;
    }

    public static boolean useUnlockAndDeclineSliderInCall() {
        return useUnlockAndDeclineSliderInCall;
    }

    public static boolean useUnlockSliderInRinging() {
        return useUnlockSliderInRinging;
    }

    public static boolean useUnlockSliderInCall() {
        return useUnlockSliderInCall;
    }

    public static boolean useThirdPartyInterface() {
        return useThirdPartyInterface;
    }

    public static boolean useIceAndTurnServer() {
        return useIceAndTurnServer;
    }

    public static boolean useContactManagement() {
        return useContactManagement;
    }

    public static boolean useActionUrl() {
        return useActionUrl;
    }

    public static boolean useCustomizableDialMenu() {
        return useCustomizableDialMenu;
    }

    public static boolean isThirdPartyInterfaceSpecifiedInManifest() {
        return isThirdPartyInterfaceSpecifiedInManifest;
    }

    public static boolean enableEditDialTextView() {
        return enableEditDialTextView;
    }

    public static boolean enableDynamicallyDisplayOrientation() {
        return enableDynamicallyDisplayOrientation;
    }

    public static boolean enableDeviceDependendDisplayOrientationDefaults() {
        return enableDeviceDependendDisplayOrientationDefaults;
    }

    public static boolean enableDeviceDependendCodecDefaults() {
        return enableDeviceDependendCodecDefaults;
    }

    public static boolean enableDeviceDependendEchoCancel() {
        return enableDeviceDependendEchoCancel;
    }

    public static boolean enableCodecSilk() {
        return enableCodecSilk;
    }

    public static boolean enableCodecSpeex() {
        return enableCodecSpeex;
    }

    public static boolean enableCodecIlbc() {
        return enableCodecIlbc;
    }

    public static boolean enableCodecOpus() {
        return enableCodecOpus;
    }

    public static boolean enableDirectCallFromActionViewIntent() {
        return enableDirectCallFromActionViewIntent;
    }

    public static boolean enableDirectCallFromActionDialIntent() {
        return enableDirectCallFromActionDialIntent;
    }

    /**
     * Returns DIALPAD unless DEFAULT_TAB_TYPE supplied another TabType. A null entry would be
     * returned as null.
     */
    public static CustomTabHost.TabType getDefaultTabType() {
        return defaultTabType;
    }

    public static boolean enableSettingProfileManagement() {
        return enableSettingProfileManagement;
    }

    public static boolean hideSettingProfileSpinner() {
        return hideSettingProfileSpinner;
    }

    public static boolean hideTab() {
        return hideTab;
    }

    public static boolean useSoundWizard() {
        return useSoundWizard;
    }

    /**
     * Not part of the profile map. It is read on every call from the enable_landscape_orientation
     * boolean resource, so it needs the context from ApplicationBase and follows whichever
     * resource variant the current configuration selects.
     */
    public static boolean enableLandscapeOrientation() {
        return ApplicationBase.getContext().getResources().getBoolean(R.bool.enable_landscape_orientation);
    }

    public static boolean enableCallPickup() {
        return enableCallPickup;
    }

    public static int maximumSettingProfileCount() {
        return maximumSettingProfileCount;
    }

    /**
     * Reports only the flag. expirationDate is kept separately and is filled whether or not this
     * flag is set.
     */
    public static boolean useExpirationDate() {
        return useExpirationDate;
    }

    /**
     * Hands out the stored Calendar itself, so any change a caller makes to it is seen by every
     * later reader.
     */
    public static Calendar expirationDate() {
        return expirationDate;
    }

    /**
     * Reports only the flag. expirationPeriodInMs is accumulated whether or not this flag is set.
     */
    public static boolean useExpirationPeriod() {
        return useExpirationPeriod;
    }

    /**
     * Sum of the configured days, hours and minutes in milliseconds. For 1 day, 2 hours and 3
     * minutes this is 86,400,000 + 7,200,000 + 180,000 = 93,780,000.
     */
    public static long expirationPeriodInMs() {
        return expirationPeriodInMs;
    }

    public static boolean getDisableActivateProfile() {
        return disableActivateProfile;
    }

    public static boolean allowServiceProcessToConductUpgrade() {
        return allowServiceProcessToConductUpgrade;
    }

    public static boolean showOptionToExitActivity() {
        return showOptionToExitActivity;
    }

    public static boolean showRequestAllowPermissions() {
        return showRequestAllowPermissions;
    }

    public static VersionInformation.VersionNameDisplayType getVersionNameDisplayType() {
        return versionNameDisplayType;
    }

    public static boolean canSipServiceStateNotificationOpenAGEphone() {
        return canSipServiceStateNotificationOpenAGEphone;
    }

    /**
     * Returns 0 when the profile sets no MINIMUM_VERSION_NUMBER_FOR_MIGRATIONS. The version-number
     * getters below behave the same for their own keys.
     */
    public static int minimumVersionNumberForMigrate() {
        return minimumVersionNumberForMigrate;
    }

    public static int versionNumberForSettingShiftFromProfileToGlobal() {
        return versionNumberForSettingShiftFromProfileToGlobal;
    }

    public static int versionNumberForChangeToEncryptedDatabase() {
        return versionNumberForChangeToEncryptedDatabase;
    }

    public static int versionNumberForChangeBackToUnencryptedDatabase() {
        return versionNumberForChangeBackToUnencryptedDatabase;
    }

    public static int versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2() {
        return versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2;
    }

    public static int getVersionNumberForLibraryVersion_1_6_Changes() {
        return versionNumberForLibraryVersion_1_6_Changes;
    }

    public static int getVersionNumberForLibraryVersion_1_7_Changes() {
        return versionNumberForLibraryVersion_1_7_Changes;
    }

    public static int getVersionNumberForCallHistoryModeShiftFromProfileToGlobal() {
        return versionNumberForCallHistoryModeShiftFromProfileToGlobal;
    }

    public static int getVersionNumberForMultiplePushType() {
        return versionNumberForMultiplePushType;
    }

    public static boolean useAnimationForReadyStateIcon() {
        return useAnimationForReadyStateIcon;
    }

    /**
     * Meaningful only after loadProfile, which is the sole place this field is assigned.
     */
    public static boolean useCrashlytics() {
        return useCrashlytics;
    }

    public static boolean allowEmptyProfileName() {
        return allowEmptyProfileName;
    }

    public static boolean enforceUniqueProfileNames() {
        return enforceUniqueProfileNames;
    }

    public static boolean usePhoneAppliContactSource() {
        return usePhoneAppliContactSource;
    }

    public static boolean usePlusPhoneBookCloudContactSource() {
        return usePlusPhoneBookCloudContactSource;
    }

    public static boolean useBluetoothMediaButton() {
        return useBluetoothMediaButton;
    }

    public static boolean useB5000PushRegistrarExperimental() {
        return useB5000PushRegistrarExperimental;
    }

    public static SettingsUriHandler settingsUriHandlerForIntent() {
        return settingsUriHandlerForIntent;
    }

    /**
     * Returns the map as stored. The default is immutable, while a profile-supplied Multimap keeps
     * whatever mutability it was created with.
     */
    public static Multimap<String, DeviceDependentSettings> additionalDeviceDependentSettings() {
        return additionalDeviceDependentSettings;
    }

    /**
     * May return null. The default is null, and only ADDITIONAL_SETTINGS_MIGRATION replaces it.
     */
    public static SettingsMigration additionalSettingsMigration() {
        return additionalSettingsMigration;
    }

    /**
     * Returns the stored array itself, so writes into it by one caller change what later callers
     * see. The same holds for the push-handler, permission and push-type arrays below.
     */
    public static ContactSourceInterface[] additionalContactSources() {
        return additionalContactSources;
    }

    public static PushMessageHandler[] additionalPushMessageHandlers() {
        return additionalPushMessageHandlers;
    }

    public static String[] additionalRequiredPermissions() {
        return additionalRequiredPermissions;
    }

    public static PushType[] availablePushTypes() {
        return availablePushTypes;
    }

    /**
     * Returns the AGEPHONE_PUSH_V2_APP_API_KEY value as supplied. No format check is applied.
     */
    public static String getAgephonePushV2AppApiKey() {
        return agephonePushV2AppApiKey;
    }

    public static boolean isRequestIgnoreBatteryOptimizationsInMainActivity() {
        return isRequestIgnoreBatteryOptimizationsInMainActivity;
    }

    public static boolean isWriteCallHistoryForFilteredCalls() {
        return isWriteCallHistoryForFilteredCalls;
    }

    public static boolean showPrivacyPolicyOnContextMenu() {
        return showPrivacyPolicyOnContextMenu;
    }

    /**
     * Supplies the profile values. loadProfile calls this once per load and applies every entry.
     * The map may omit keys, but each value must match the type its case casts to, and an
     * EXPIRATION_DATE_YEAR entry must come with the month and day entries.
     */
    protected abstract Map<ProfileType, Object> getProfileData();

    /**
     * Copies the subclass's profile map into the static fields. It marks the profile as loaded
     * before reading the map, then applies the entries in the map's iteration order. A wrong value
     * type is turned into a RuntimeException that names the key. Finally it reads useCrashlytics
     * from resources. Keys missing from the map leave their fields untouched, including values set
     * by an earlier load.
     */
    public static <Profile extends AGEphoneProfile> void loadProfile(Profile profile) {
        // A repeat call is fatal when isDebug is set and only a warning otherwise. isDebug here is
        // the value from the previous load, or false on the first call.
        if (wasProfileLoaded) {
            if (isDebug) {
                throw new RuntimeException();
            } else {
                ManagedLog.w(LOG_TAG, "Profile got loaded multiple times");
            }
        }
        // Set before the map is read, so a failure during loading still counts as a load.
        wasProfileLoaded = true;

        // Fetched once. The EXPIRATION_DATE_YEAR case also reads other entries from this same map.
        final Map<ProfileType, Object> profileData = profile.getProfileData();

        // Iteration order matters only where two keys write the same field. EXPIRATION_DATE and
        // EXPIRATION_DATE_YEAR both assign expirationDate, and whichever comes later wins.
        for (Map.Entry<ProfileType, Object> typeObjectEntry : profileData.entrySet()) {
            final ProfileType type = typeObjectEntry.getKey();
            // A null value passes any cast. Unboxing it into a primitive field throws
            // NullPointerException, which the ClassCastException handler below does not catch,
            // while reference fields simply store the null.
            final Object object = typeObjectEntry.getValue();

            try {

                // On ClassCastException the wrong type was provided
                switch (type) {
                    // There is no default branch. Keys without a case, which are exactly the
                    // expiration month and day keys, match nothing and change no field here.
                    case IS_DEBUG:
                        isDebug = (Boolean) object;
                        break;
                    case LOG_MUTEX:
                        logMutex = (Boolean) object;
                        break;
                    case LOG_TO_FILE:
                        logToFile = (Boolean) object;
                        break;
                    case LOG_EXPORT_ZIP_SHARED_FILES:
                        logExportZipSharedFiles = (Boolean) object;
                        break;

                    case SHOW_LOADING_SCREEN_VERSION_NUMBER:
                        showLoadingScreenVersionNumber = (Boolean) object;
                        break;
                    case SHOW_LOADING_SCREEN_SLOGAN:
                        showLoadingScreenSlogan = (Boolean) object;
                        break;
                    case SHOW_LOADING_SCREEN_COPYRIGHT:
                        showLoadingScreenCopyright = (Boolean) object;
                        break;

                    case SHOW_DIALING_RULES_SETTINGS:
                        showDialingRulesSettings = (Boolean) object;
                        break;

                    case SHOW_MAIN_ACTIVITY_WHEN_INCOMING_CALL:
                        showMainActivityWhenIncomingCall = (Boolean) object;
                        break;

                    // Both levels are stored independently, and getLogLevel chooses between them
                    // at call time. The order of these entries relative to IS_DEBUG therefore does
                    // not matter.
                    case LOG_LEVEL_RELEASE:
                        LOG_LEVEL_RELEASE = (ManagedLog.LogLevel) object;
                        break;
                    case LOG_LEVEL_DEBUG:
                        LOG_LEVEL_DEBUG = (ManagedLog.LogLevel) object;
                        break;

                    case MAXIMUM_ACTIVE_CONVERSATIONS:
                        // The cast requires an Integer object. A Long or Short value throws
                        // ClassCastException, which is rethrown below with this key's name.
                        maximumActiveConversations = (Integer) object;
                        break;
                    case ENABLE_CONVERSATION_VIEW_SWAP_ACTIVE_CONVERSATION:
                        enableConversationViewSwapActiveConversation = (Boolean) object;
                        break;

                    case ENABLE_CONVERSATION_VIEW_HOLD:
                        enableConversationViewHold = (Boolean) object;
                        break;

                    case CONVERSATION_STATUS_VIEW_ACTION_ON_CLICK:
                        // Enum casts check the exact enum class. A constant from another enum with
                        // the same name still fails.
                        conversationStatusViewActionOnClick = (ConversationStatusView.ActionOnClick) object;
                        break;

                    case ENABLE_ADDRESS_BOOK_BUTTON_COOLDOWN:
                        enableAddressBookButtonCooldown = (Boolean) object;
                        break;
                    case ENABLE_SIP_LISTENER_FOR_TCP_TLS:
                        enableSipListenerForTcpTls = (Boolean) object;
                        break;
                    case ENABLE_CALL_HISTORY_DELETION:
                        enableCallHistoryDeletion = (Boolean) object;
                        break;
                    case ENABLE_ALARM_MANAGER_FOR_REREGISTER:
                        enableAlarmManagerForReregister = (Boolean) object;
                        break;
                    case ENABLE_ONE_CLICK_DIAL_FROM_HISTORY:
                        enableOneClickDialFromHistory = (Boolean) object;
                        break;
                    case ENABLE_HANGUP_TONE:
                        enableHangupTone = (Boolean) object;
                        break;
                    case ENABLE_PROXIMITY_SCREEN_OFF_FOR_RINGING:
                        enableProximityScreenOffForRinging = (Boolean) object;
                        break;
                    case ENABLE_PROXIMITY_SCREEN_OFF_FOR_CALL:
                        enableProximityScreenOffForCall = (Boolean) object;
                        break;
                    case ENABLE_PLAY_RECORDED_MESSAGE_ON_HISTORY_ITEM_CLICK:
                        enablePlayRecordedMessageOnHistoryItemClick = (Boolean) object;
                        break;
                    case CALL_HISTORY_ENTRY_LIMIT:
                        // Stored as given. Zero and negative limits are accepted here.
                        callHistoryEntryLimit = (Integer) object;
                        break;
                    case CAN_EDIT_ADDRESS_BOOK:
                        // This key writes canEditCallHistory, the field behind canEditAddressBook.
                        canEditCallHistory = (Boolean) object;
                        break;
                    case CAN_View_CONTACT_ON_MENU_IN_HISTORY:
                        canViewContactOnMenuInHistory = (Boolean) object;
                        break;

                    case USE_MULTILINE_VIEW:
                        useMultiLineView = (Boolean) object;
                        break;
                    case USE_CONTACTS_VIEW:
                        useContactsView = (Boolean) object;
                        break;
                    case USE_CONVERSATION_LIST_OVERLAY_ON_DIALVIEW:
                        useConversationListOverlayOnDialView = (Boolean) object;
                        break;
                    case USE_CALL_MUTE:
                        useCallMute = (Boolean) object;
                        break;
                    case USE_CALL_RECORDING:
                        useCallRecording = (Boolean) object;
                        break;
                    case USE_BLIND_TRANSFER:
                        useBlindTransfer = (Boolean) object;
                        break;
                    case USE_ANSWERING_MACHINE:
                        useAnsweringMachine = (Boolean) object;
                        break;
                    case USE_ACTION_REDIAL:
                        useActionRedial = (Boolean) object;
                        break;
                    case USE_PARK_FUNCTIONALITY:
                        useParkFunctionality = (Boolean) object;
                        break;
                    case USE_PREDICTION_VIEW:
                        usePredictionView = (Boolean) object;
                        break;
                    case USE_READY_MODE:
                        useReadyMode = (Boolean) object;
                        break;
                    case USE_EULA_VIEW:
                        useEulaView = (Boolean) object;
                        break;
                    case USE_INCOMING_CALL_NOTIFICATION:
                        useIncomingCallNotification = (Boolean) object;
                        break;
                    case USE_CALL_STATE_NOTIFICATION:
                        useCallStateNotification = (Boolean) object;
                        break;
                    case USE_MISSED_CALL_NOTIFICATION:
                        useMissedCallNotification = (Boolean) object;
                        break;
                    case USE_MISSED_CALL_BADGE:
                        useMissedCallBadge = (Boolean) object;
                        break;
                    case USE_CALL_HISTORY:
                        useCallHistory = (Boolean) object;
                        break;
                    case USE_UNLOCK_AND_ANSWER_SLIDER_IN_RINGING:
                        useUnlockAndAnswerSliderInRinging = (Boolean) object;
                        break;
                    case USE_UNLOCK_AND_DECLINE_SLIDER_IN_RINGING:
                        useUnlockAndDeclineSliderInRinging = (Boolean) object;
                        break;
                    case USE_UNLOCK_AND_DECLINE_SLIDER_IN_CALL:
                        useUnlockAndDeclineSliderInCall = (Boolean) object;
                        break;
                    case USE_UNLOCK_SLIDER_IN_RINGING:
                        useUnlockSliderInRinging = (Boolean) object;
                        break;
                    case USE_UNLOCK_SLIDER_IN_CALL:
                        useUnlockSliderInCall = (Boolean) object;
                        break;
                    case USE_THIRD_PARTY_INTERFACE:
                        useThirdPartyInterface = (Boolean) object;
                        break;
                    case USE_ICE_AND_TURN_SERVER:
                        useIceAndTurnServer = (Boolean) object;
                        break;
                    case USE_CONTACT_MANAGEMENT:
                        useContactManagement = (Boolean) object;
                        break;
                    case USE_ACTION_URL:
                        useActionUrl = (Boolean) object;
                        break;
                    case USE_CUSTOMIZABLE_DIAL_MENU:
                        useCustomizableDialMenu = (Boolean) object;
                        break;

                    case IS_THIRD_PARTY_INTERFACE_SPECIFIED_IN_MANIFEST:
                        isThirdPartyInterfaceSpecifiedInManifest = (Boolean) object;
                        break;

                    case ENABLE_BACKGROUND_TYPE_SETTING:
                        enableBackgroundTypeSetting = (Boolean) object;
                        break;
                    case ENABLE_EDIT_DIAL_TEXT_VIEW:
                        enableEditDialTextView = (Boolean) object;
                        break;
                    case ENABLE_DYNAMICALLY_DISPLAY_ORIENTATION:
                        enableDynamicallyDisplayOrientation = (Boolean) object;
                        break;
                    case ENABLE_DEVICE_DEPENDEND_DISPLAY_ORIENTATION_DEFAULTS:
                        enableDeviceDependendDisplayOrientationDefaults = (Boolean) object;
                        break;
                    case ENABLE_DEVICE_DEPENDEND_CODEC_DEFAULTS:
                        enableDeviceDependendCodecDefaults = (Boolean) object;
                        break;
                    case ENABLE_DEVICE_DEPENDEND_ECHO_CANCEL:
                        enableDeviceDependendEchoCancel = (Boolean) object;
                        break;
                    case ENABLE_CODEC_SILK:
                        enableCodecSilk = (Boolean) object;
                        break;
                    case ENABLE_CODEC_SPEEX:
                        enableCodecSpeex = (Boolean) object;
                        break;
                    case ENABLE_CODEC_ILBC:
                        enableCodecIlbc = (Boolean) object;
                        break;
                    case ENABLE_CODEC_OPUS:
                        enableCodecOpus = (Boolean) object;
                        break;
                    case ENABLE_DIRECT_CALL_FROM_ACTION_VIEW_INTENT:
                        enableDirectCallFromActionViewIntent = (Boolean) object;
                        break;
                    case ENABLE_DIRECT_CALL_FROM_ACTION_DIAL_INTENT:
                        enableDirectCallFromActionDialIntent = (Boolean) object;
                        break;


                    case DEFAULT_TAB_TYPE:
                        // A null entry would be stored and later returned by getDefaultTabType in
                        // place of DIALPAD.
                        defaultTabType = (CustomTabHost.TabType) object;
                        break;
                    case ENABLE_SETTING_PROFILE_MANAGEMENT:
                        enableSettingProfileManagement = (Boolean) object;
                        break;
                    case HIDE_SETTING_PROFILE_SPINNER:
                        hideSettingProfileSpinner = (Boolean) object;
                        break;
                    case HIDE_TAB:
                        hideTab = (Boolean) object;
                        break;
                    case MAXIMUM_SETTING_PROFILE_COUNT:
                        // Stored without bounds checking, so the limit is whatever Integer the
                        // profile gives.
                        maximumSettingProfileCount = (Integer) object;
                        break;
                    case USE_SOUND_WIZARD:
                        useSoundWizard = (Boolean) object;
                        break;
                    case ENABLE_CALL_PICKUP:
                        enableCallPickup = (Boolean) object;
                        break;
                    case USE_EXPIRATION_DATE:
                        useExpirationDate = (Boolean) object;
                        break;
                    case EXPIRATION_DATE:
                        // Replaces the Calendar created when the class initialised. The profile's
                        // own object is stored, so later changes to it show through.
                        expirationDate = (Calendar) object;
                        break;
                    case EXPIRATION_DATE_YEAR:
                        // Year-based date: this Integer year is combined with the month and day
                        // entries read straight from the map.
                        final int expirationDateYear = (Integer) object;

                        // Month and day are read from the profile data directly, so the order
                        // in which the entries are iterated does not matter
                        final int expirationDateMonth = (Integer) profileData.get(ProfileType.EXPIRATION_DATE_MONTH_1_TO_12);

                        // get returns null when the month or day key is absent. Unboxing that null
                        // into an int throws NullPointerException, which escapes the
                        // ClassCastException handler and aborts loadProfile.
                        final int expirationDateDayOfMonth = (Integer) profileData.get(ProfileType.EXPIRATION_DATE_DAY_1_TO_31);
                        // Calendar months are zero-based, hence the minus one: a profile month of
                        // 12 becomes 11, Calendar.DECEMBER, and 1 becomes 0, Calendar.JANUARY. The
                        // time is set to midnight in the default time zone. GregorianCalendar is
                        // lenient by default, so day 31 with month 4 rolls over into the next
                        // month instead of failing.
                        expirationDate = new GregorianCalendar(expirationDateYear, expirationDateMonth - 1, expirationDateDayOfMonth);
                        break;
                    case USE_EXPIRATION_PERIOD:
                        useExpirationPeriod = (Boolean) object;
                        break;
                    case EXPIRATION_PERIOD_DAYS:
                        // The Integer is unboxed and widened to long before multiplying, so the
                        // product is computed in long. For example, 30 days gives 30 * 24 * 60 *
                        // 60 * 1000 = 2,592,000,000 ms, which is larger than Integer.MAX_VALUE,
                        // without overflowing.
                        final long expirationPeriodDays = (Integer) object;
                        // Added rather than assigned, so the days, hours and minutes entries
                        // combine regardless of their order in the map. The sum starts from the
                        // field's current value, which is 0 on a first load.
                        expirationPeriodInMs += expirationPeriodDays * 24 * 60 * 60 * 1000;
                        break;
                    case EXPIRATION_PERIOD_HOURS:
                        final long expirationPeriodHours = (Integer) object;
                        // One hour contributes 3,600,000 ms. With 30 days and 12 hours the field
                        // reaches 2,592,000,000 + 43,200,000 = 2,635,200,000.
                        expirationPeriodInMs += expirationPeriodHours * 60 * 60 * 1000;
                        break;
                    case EXPIRATION_PERIOD_MINUTES:
                        final long expirationPeriodMinutes = (Integer) object;
                        // One minute contributes 60,000 ms, so an entry of 90 adds 5,400,000 to
                        // the running total.
                        expirationPeriodInMs += expirationPeriodMinutes * 60 * 1000;
                        break;

                    case DISABLE_ACTIVATE_PROFILE:
                        disableActivateProfile = (Boolean) object;
                        break;
                    case ALLOW_SERVICE_PROCESS_TO_CONDUCT_UPGRADE:
                        allowServiceProcessToConductUpgrade = (Boolean) object;
                        break;
                    case SHOW_OPTION_TO_EXIT_ACTIVITY:
                        showOptionToExitActivity = (Boolean) object;
                        break;
                    case SHOW_REQUEST_ALLOW_PERMISSIONS:
                        showRequestAllowPermissions = (Boolean) object;
                        break;
                    case VERSION_NAME_DISPLAY_TYPE:
                        // Takes a VersionInformation.VersionNameDisplayType.
                        // getVersionNameDisplayType returns it unchanged.
                        versionNameDisplayType = (VersionInformation.VersionNameDisplayType) object;
                        break;
                    case SIP_SERVICE_STATE_NOTIFICATION_CAN_OPEN_AGEPHONE:
                        canSipServiceStateNotificationOpenAGEphone = (Boolean) object;
                        break;

                    case MINIMUM_VERSION_NUMBER_FOR_MIGRATIONS:
                        // loadProfile only stores these version thresholds. No comparison against
                        // them happens in this class.
                        minimumVersionNumberForMigrate = (Integer) object;
                        break;
                    case VERSION_NUMBER_FOR_SETTING_SHIFT_FROM_PROFILE_TO_GLOBAL:
                        versionNumberForSettingShiftFromProfileToGlobal = (Integer) object;
                        break;
                    case VERSION_NUMBER_FOR_CHANGE_TO_ENCRYPTED_DATABASE:
                        versionNumberForChangeToEncryptedDatabase = (Integer) object;
                        break;
                    case VERSION_NUMBER_FOR_CHANGE_BACK_TO_UNENCRYPTED_DATABASE:
                        versionNumberForChangeBackToUnencryptedDatabase = (Integer) object;
                        break;
                    case VERSION_NUMBER_FOR_CHANGE_TO_ENCRYPTED_DATABASE_USING_SQLCIPHER_3_0_2:
                        versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2 = (Integer) object;
                        break;
                    case VERSION_NUMBER_FOR_LIBRARY_VERSION_1_6_CHANGES:
                        versionNumberForLibraryVersion_1_6_Changes = (Integer) object;
                        break;
                    case VERSION_NUMBER_FOR_LIBRARY_VERSION_1_7_CHANGES:
                        versionNumberForLibraryVersion_1_7_Changes = (Integer) object;
                        break;
                    case VERSION_NUMBER_FOR_CALL_HISTORY_MODE_SHIFT_FROM_PROFILE_TO_GLOBAL:
                        versionNumberForCallHistoryModeShiftFromProfileToGlobal = (Integer) object;
                        break;
                    case VERSION_NUMBER_FOR_MULTIPLE_PUSH_TYPE:
                        versionNumberForMultiplePushType = (Integer) object;
                        break;

                    case USE_ANIMATION_FOR_READY_STATE_ICON:
                        useAnimationForReadyStateIcon = (Boolean) object;
                        break;

                    case ALLOW_EMPTY_PROFILE_NAME:
                        allowEmptyProfileName = (Boolean) object;
                        break;
                    case ENFORCE_UNIQUE_PROFILE_NAMES:
                        enforceUniqueProfileNames = (Boolean) object;
                        break;
                    case USE_PHONE_APPLI_CONTACT_SOURCE:
                        usePhoneAppliContactSource = (Boolean) object;
                        break;
                    case USE_PLUS_PHONE_BOOK_CLOUD_CONTACT_SOURCE:
                        usePlusPhoneBookCloudContactSource = (Boolean) object;
                        break;
                    case USE_BLUETOOTH_MEDIA_BUTTON:
                        useBluetoothMediaButton = (Boolean) object;
                        break;
                    case USE_B5000_PUSH_REGISTRAR_EXPERIMENTAL:
                        useB5000PushRegistrarExperimental = (Boolean) object;
                        break;

                    case SETTINGS_URI_HANDLER_FOR_INTENT:
                        // Replaces the default handler object. Any SettingsUriHandler
                        // implementation is accepted.
                        settingsUriHandlerForIntent = (SettingsUriHandler) object;
                        break;

                    case ADDITIONAL_REQUIRED_PERMISSIONS:
                        // Array casts check the runtime array type. A String[] passes, but an
                        // Object[] that contains only strings fails and is reported as a wrong
                        // type for this key.
                        additionalRequiredPermissions = (String[]) object;
                        break;
                    case ADDITIONAL_DEVICE_DEPENDENT_SETTINGS:
                        // This generic cast is unchecked. Only the Multimap type is verified here,
                        // so wrong key or value types inside it go unnoticed during loading and
                        // only fail where the entries are later read.
                        additionalDeviceDependentSettings = (Multimap<String, DeviceDependentSettings>) object;
                        break;
                    case ADDITIONAL_SETTINGS_MIGRATION:
                        // May be set to null explicitly, which matches the default.
                        additionalSettingsMigration = (SettingsMigration) object;
                        break;
                    case ADDITIONAL_CONTACT_SOURCES:
                        // Stored as given. An empty array means no additional contact sources.
                        additionalContactSources = (ContactSourceInterface[]) object;
                        break;
                    case ADDITIONAL_PUSH_MESSAGE_HANDLERS:
                        additionalPushMessageHandlers = (PushMessageHandler[]) object;
                        break;
                    case AVAILABLE_PUSH_TYPES:
                        // Takes a PushType[]. Its length is not checked, so an empty array is
                        // accepted.
                        availablePushTypes = (PushType[]) object;
                        break;
                    case AGEPHONE_PUSH_V2_APP_API_KEY:
                        // Stored as given. A null entry replaces the empty default with null.
                        agephonePushV2AppApiKey = (String) object;
                        break;
                    case IS_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS_IN_MAIN_ACTIVITY:
                        isRequestIgnoreBatteryOptimizationsInMainActivity = (Boolean) object;
                        break;
                    case WRITE_CALL_HISTORY_FOR_FILTERED_CALLS:
                        isWriteCallHistoryForFilteredCalls = (Boolean) object;
                        break;
                    case SHOW_PRIVACY_POLICY_ON_CONTEXT_MENU:
                        showPrivacyPolicyOnContextMenu = (Boolean) object;
                        break;

                }
            } catch (ClassCastException e) {
                // Wraps the cast failure in a RuntimeException that names the key, so a
                // misconfigured profile aborts loading. Fields set by earlier entries keep their
                // new values, and later entries are not applied.
                throw new RuntimeException("Provided wrong type for parameter " + type.toString());
            }
        }

        // Read from a boolean resource after the loop rather than from the map. The application
        // context from ApplicationBase must therefore be available when loadProfile runs.
        useCrashlytics = ApplicationBase.getContext().getResources().getBoolean(R.bool.use_crashlytics);
    }

    /**
     * Hands ManagedLog an empty array of boosted log tags. It reads no profile field.
     */
    public static void apply() {

        // Add any LogTags that should always be logged boosted here
        ManagedLog.setBoostedLogTags(new String[] {});
    }

    /**
     * Returns a multi-line dump of part of the profile. Each line starts with a newline, so the
     * result can be appended after a heading. The expiration settings, push types and handlers,
     * additional permissions, contact sources, settings migration and several other flags are not
     * included.
     */
    public static String profileToString() {

        final StringBuilder application_profile_string = new StringBuilder();

        application_profile_string.append("\nApplicationProfile.isDebug = " + isDebug);
        // Prints the level resolved by getLogLevel, so the line shows the debug or release level
        // depending on isDebug.
        application_profile_string.append("\nApplicationProfile.logLevel = " + getLogLevel());
        application_profile_string.append("\nApplicationProfile.showRequestAllowPermissions = " + showRequestAllowPermissions);
        application_profile_string.append("\nApplicationProfile.enableConversationViewSwapActiveConversation = " + enableConversationViewSwapActiveConversation);
        application_profile_string.append("\nApplicationProfile.enableConversationViewHold = " + enableConversationViewHold);
        application_profile_string.append("\nApplicationProfile.conversationStatusViewActionOnClick = " + conversationStatusViewActionOnClick);
        application_profile_string.append("\nApplicationProfile.showLoadingScreenVersionNumber = " + showLoadingScreenVersionNumber);
        application_profile_string.append("\nApplicationProfile.showLoadingScreenSlogan = " + showLoadingScreenSlogan);
        application_profile_string.append("\nApplicationProfile.showLoadingScreenCopyright = " + showLoadingScreenCopyright);
        application_profile_string.append("\nApplicationProfile.showDialingRulesSettings = " + showDialingRulesSettings);
        application_profile_string.append("\nApplicationProfile.showMainActivityWhenIncomingCall = " + showMainActivityWhenIncomingCall);
        application_profile_string.append("\nApplicationProfile.maximumActiveConversations = " + maximumActiveConversations);
        application_profile_string.append("\nApplicationProfile.enableAddressBookButtonCooldown = " + enableAddressBookButtonCooldown);
        application_profile_string.append("\nApplicationProfile.enableSipListenerForTcpTls = " + enableSipListenerForTcpTls);
        application_profile_string.append("\nApplicationProfile.enableCallHistoryDeletion = " + enableCallHistoryDeletion);
        application_profile_string.append("\nApplicationProfile.enableAlarmManagerForReregister = " + enableAlarmManagerForReregister);
        application_profile_string.append("\nApplicationProfile.enableOneClickDialFromHistory = " + enableOneClickDialFromHistory);
        application_profile_string.append("\nApplicationProfile.enableHangupTone = " + enableHangupTone);
        application_profile_string.append("\nApplicationProfile.enableProximityScreenOffForRinging = " + enableProximityScreenOffForRinging);
        application_profile_string.append("\nApplicationProfile.enableProximityScreenOffForCall = " + enableProximityScreenOffForCall);
        application_profile_string.append("\nApplicationProfile.enablePlayRecordedMessageOnHistoryItemClick = " + enablePlayRecordedMessageOnHistoryItemClick);
        application_profile_string.append("\nApplicationProfile.callHistoryEntryLimit = " + callHistoryEntryLimit);
        // Labelled with the field name canEditCallHistory, which holds the value
        // canEditAddressBook returns.
        application_profile_string.append("\nApplicationProfile.canEditCallHistory = " + canEditCallHistory);
        application_profile_string.append("\nApplicationProfile.canViewContactOnMenuInHistory = " + canViewContactOnMenuInHistory);
        application_profile_string.append("\nApplicationProfile.useMultiLineView = " + useMultiLineView);
        application_profile_string.append("\nApplicationProfile.useContactsView = " + useContactsView);
        application_profile_string.append("\nApplicationProfile.useConversationListOverlayOnDialView = " + useConversationListOverlayOnDialView);
        application_profile_string.append("\nApplicationProfile.useCallMute = " + useCallMute);
        application_profile_string.append("\nApplicationProfile.useCallRecording = " + useCallRecording);
        application_profile_string.append("\nApplicationProfile.useBlindTranfer = " + useBlindTransfer);
        application_profile_string.append("\nApplicationProfile.useAnsweringMachine = " + useAnsweringMachine);
        application_profile_string.append("\nApplicationProfile.useActionRedial = " + useActionRedial);
        application_profile_string.append("\nApplicationProfile.useParkFunctionality = " + useParkFunctionality);
        application_profile_string.append("\nApplicationProfile.usePredictionView = " + usePredictionView);
        application_profile_string.append("\nApplicationProfile.useReadyMode = " + useReadyMode);
        application_profile_string.append("\nApplicationProfile.useEulaView = " + useEulaView);
        application_profile_string.append("\nApplicationProfile.useIncomingCallNotification = " + useIncomingCallNotification);
        application_profile_string.append("\nApplicationProfile.useCallStateNotification = " + useCallStateNotification);
        application_profile_string.append("\nApplicationProfile.useMissedCallNotification = " + useMissedCallNotification);
        application_profile_string.append("\nApplicationProfile.useMissedCallBadge = " + useMissedCallBadge);
        application_profile_string.append("\nApplicationProfile.useUnlockAndAnswerSliderInRinging = " + useUnlockAndAnswerSliderInRinging);
        application_profile_string.append("\nApplicationProfile.useUnlockAndDeclineSliderInRinging = " + useUnlockAndDeclineSliderInRinging);
        application_profile_string.append("\nApplicationProfile.useUnlockAndDeclineSliderInCall = " + useUnlockAndDeclineSliderInCall);
        application_profile_string.append("\nApplicationProfile.useUnlockSliderInRinging = " + useUnlockSliderInRinging);
        application_profile_string.append("\nApplicationProfile.useUnlockSliderInCall = " + useUnlockSliderInCall);
        application_profile_string.append("\nApplicationProfile.useThirdPartyInterface = " + useThirdPartyInterface);
        application_profile_string.append("\nApplicationProfile.useIceAndTurnServer = " + useIceAndTurnServer);
        application_profile_string.append("\nApplicationProfile.useContactManagement = " + useContactManagement);
        application_profile_string.append("\nApplicationProfile.useActionUrl = " + useActionUrl);
        application_profile_string.append("\nApplicationProfile.useCustomizableDialMenu = " + useCustomizableDialMenu);
        // Reflects the resource value only once loadProfile has finished. Before that it prints
        // false.
        application_profile_string.append("\nApplicationProfile.useCrashlytics = " + useCrashlytics);
        application_profile_string.append("\nApplicationProfile.enableBackgroundTypeSetting = " + enableBackgroundTypeSetting);
        application_profile_string.append("\nApplicationProfile.enableEditDialTextView = " + enableEditDialTextView);
        application_profile_string.append("\nApplicationProfile.enableDynamicallyDisplayOrientation = " + enableDynamicallyDisplayOrientation);
        application_profile_string.append("\nApplicationProfile.enableDeviceDependendDisplayOrientationDefaults = " + enableDeviceDependendDisplayOrientationDefaults);
        application_profile_string.append("\nApplicationProfile.enableDeviceDependendCodecDefaults = " + enableDeviceDependendCodecDefaults);
        application_profile_string.append("\nApplicationProfile.enableDeviceDependendEchoCancel = " + enableDeviceDependendEchoCancel);
        application_profile_string.append("\nApplicationProfile.enableCodecSilk = " + enableCodecSilk);
        application_profile_string.append("\nApplicationProfile.enableCodecSpeex = " + enableCodecSpeex);
        application_profile_string.append("\nApplicationProfile.enableCodecIlbc = " + enableCodecIlbc);
        application_profile_string.append("\nApplicationProfile.enableCodecOpus = " + enableCodecOpus);
        application_profile_string.append("\nApplicationProfile.enableDirectCallFromActionViewIntent = " + enableDirectCallFromActionViewIntent);
        application_profile_string.append("\nApplicationProfile.enableDirectCallFromActionDialIntent = " + enableDirectCallFromActionDialIntent);
        application_profile_string.append("\nApplicationProfile.enableSettingProfileManagement = " + enableSettingProfileManagement);
        application_profile_string.append("\nApplicationProfile.hideSettingProfileSpinner = " + hideSettingProfileSpinner);
        application_profile_string.append("\nApplicationProfile.hideTab = " + hideTab);
        // Unlike the other lines, this calls out to ApplicationBase to build the user agent on
        // every call, so the dump depends on the application being initialised.
        application_profile_string.append("\nApplicationProfile.userAgent = " + ApplicationBase.createUserAgentString());
        application_profile_string.append("\nApplicationProfile.defaultTabType = " + defaultTabType);
        application_profile_string.append("\nApplicationProfile.useAnimationForReadyStateIcon = " + useAnimationForReadyStateIcon);
        application_profile_string.append("\nApplicationProfile.useSoundWizard = " + useSoundWizard);
        application_profile_string.append("\nApplicationProfile.useBluetoothMediaButton = " + useBluetoothMediaButton);
        application_profile_string.append("\nApplicationProfile.disableActivateProfile = " + disableActivateProfile);
        application_profile_string.append("\nApplicationProfile.minimumVersionNumberForMigrate = " + minimumVersionNumberForMigrate);
        application_profile_string.append("\nApplicationProfile.versionNumberForSettingShiftFromProfileToGlobal = " + versionNumberForSettingShiftFromProfileToGlobal);
        application_profile_string.append("\nApplicationProfile.versionNumberForChangeToEncryptedDatabase = " + versionNumberForChangeToEncryptedDatabase);
        application_profile_string.append("\nApplicationProfile.versionNumberForChangeBackToUnencryptedDatabase = " + versionNumberForChangeBackToUnencryptedDatabase);
        application_profile_string.append("\nApplicationProfile.versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2 = " + versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2);
        application_profile_string.append("\nApplicationProfile.versionNumberForCallHistoryModeShiftFromProfileToGlobal = " + versionNumberForCallHistoryModeShiftFromProfileToGlobal);
        application_profile_string.append("\nApplicationProfile.versionNumberForMultiplePushType = " + versionNumberForMultiplePushType);

        // The result is built fresh on each call and reflects the fields at that moment, including
        // any later setMaximumActiveConversation change.
        return application_profile_string.toString();
    }
}
