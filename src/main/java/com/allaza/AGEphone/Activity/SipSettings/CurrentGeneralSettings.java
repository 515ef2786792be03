package com.allaza.AGEphone.Activity.SipSettings;

import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.CallHandlingOnLegacyCallConnected;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.CallHandlingOnLegacyCallRinging;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.PowerManagementType;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.WakelockTypeForCriticalOperations;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.FileAgeLimit;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.FileSizeLimit;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.PerformanceMode;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Service.RingTonePlayer;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsQueryForValueCollection;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsResultCollection;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings.SpecificProfileSettingsQueryForValueCollection;
import com.allaza.AGEphone.Settings.ProfileSettings.SpecificProfileSettingsResultCollection;
import com.allaza.AGEphone.Settings.SettingsAccessor;

/**
 * Class that represents the current <i>general</i> global and profile settings and the resulting effective
 * settings, based on the current values read from the settings database.
 */
public class CurrentGeneralSettings {

  private static final String LOG_TAG = "CurrentGeneralSettings";

  private boolean autostartServiceOnBoot;
  private boolean autoRecordAllCalls;
  private boolean useWakeLock;
  private boolean useWakeLockForCallEnvironment;
  private boolean useWifiLockForCallEnvironment;
  private boolean useWifiLock;
  private boolean dialWithAGEphone;
  private boolean screenOffToStopRingtoneAndVibration;
  private boolean screenOffToHangupCalls;
  private int maxSimultaeneousCalls;
  private int ringingTimeoutInSeconds;
  private FileSizeLimit fileSizeLimit;
  private FileAgeLimit fileAgeLimit;
  private PerformanceMode performanceMode;
  private CallHandlingOnLegacyCallRinging callHandlingOnLegacyCallRinging;
  private CallHandlingOnLegacyCallConnected callHandlingOnLegacyCallConnected;
  /**
   * Initialized so the getter returns a defined value even if the global read fails before this
   * field is assigned.
   */
  private WakelockTypeForCriticalOperations wakelockTypeForCriticalOperations = WakelockTypeForCriticalOperations.DEFAULT_VALUE;
  private String backgroundType = "";

  private String ringtoneDefaultUriString;
  private String ringtoneExternalUriString;
  /**
   * These strings start as "" so their getters return an empty string, not null, when a read fails
   * before they are set.
   */
  private String localHoldMusicAssetFilename = "";
  private String remoteHoldMusicAssetFilename = "";
  private String streamingHoldMusicAssetFilename = "";
  private String busyToneSoundAssetFilename = "";
  private String hangupToneSoundAssetFilename = "";

  private String actionUrlIncoming = "";
  private String actionUrlOutgoing = "";
  private String actionUrlConnected = "";
  private String actionUrlDisconnected = "";

    /**
     * Used by resetGlobalSettingsToBasicDefaultValues when no global results exist, giving a 10
     * second ringing timeout.
     */
    public static int DEFAULT_RINGING_TIMEOUT_IN_SECONDS = 10;

  /**
   * Creates a new instance of {@link CurrentGeneralSettings} and reads the current values from the settings database. Based on the read
   * values, the resulting effective values are calculated.
   *
   * @param currentProfileUniqueId current profile
   * @param settingsAccessor current {@link SettingsAccessor}
   */
  public CurrentGeneralSettings(ProfileUniqueIdentifier currentProfileUniqueId, SettingsAccessor settingsAccessor) {

    //read global settings
    GlobalSettingsResultCollection globalSettingsResultCollection = null;
    // If either catch fires, globalSettingsResultCollection stays null and storeQueryResults
    // applies the global defaults, so the constructor never throws for these two exception types.
    try {
      globalSettingsResultCollection = settingsAccessor.readGlobalSettingRegularValues(queryForGeneralGlobalSettings(settingsAccessor, new GlobalSettingsQueryForValueCollection()));
    } catch (SettingBaseException e) {
      ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
    } catch (NullPointerException e) {
      // A NullPointerException here is reported as a known bug category of accessing the settings
      // accessor, not a settings error; the object is still built with defaults.
      ErrorManager.handleKnownException(ErrorManager.KnownIssueType.INVALID_ACCESS_OF_SETTINGSACCESSOR, ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
    }

    //read profile settings
    SpecificProfileSettingsResultCollection currentSpecificProfileSettingsResultCollection = null;
    try {
      // With the invalid id no profile query is built and the result collection stays null, so
      // storeQueryResults falls back to the profile defaults instead of reading a nonexistent
      // profile.
      if (currentProfileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
        // This constructor takes the accessor as well as the query, so the profile values are read
        // here, inside the try. A SettingBaseException from it leaves the collection null and
        // selects the profile defaults.
        currentSpecificProfileSettingsResultCollection = new SpecificProfileSettingsResultCollection(queryForGeneralProfileSettings(settingsAccessor, new SpecificProfileSettingsQueryForValueCollection(currentProfileUniqueId)), settingsAccessor);
      }
    } catch (SettingBaseException e) {
      ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
    }

    //store results
    storeQueryResults(settingsAccessor, globalSettingsResultCollection, currentSpecificProfileSettingsResultCollection);
  }

  /**
   * Creates a new instance of {@link CurrentGeneralSettings} from the given global and profile setting result collections.
   *
   * @param settingsAccessor current {@link SettingsAccessor}
   * @param globalSettingResultCollection global setting result collection
   * @param profileSettingResultCollection profile setting result collection
   */
  public CurrentGeneralSettings(SettingsAccessor settingsAccessor, GlobalSettingsResultCollection globalSettingResultCollection, SpecificProfileSettingsResultCollection profileSettingResultCollection) {
    // No database access happens here. A null global or profile collection selects the matching
    // basic defaults, so callers can pass only the part they have already read.
    storeQueryResults(settingsAccessor, globalSettingResultCollection, profileSettingResultCollection);
  }

  /** Creates a new instance of {@link CurrentGeneralSettings}.
   * Compared to {@link #CurrentGeneralSettings(ProfileUniqueIdentifier, SettingsAccessor)} this method gets
   * the profile unique identifier from the {@link SettingsAccessor}
   *
   * @param settingsAccessor current {@link SettingsAccessor}
   */
  public CurrentGeneralSettings(SettingsAccessor settingsAccessor) {
    // The profile id comes from the accessor. If it reports the invalid id, only global settings
    // are read and profile values use defaults.
    this(settingsAccessor.readCurrentProfileUniqueId(), settingsAccessor);
  }

  /** Stores the query results. If they are null, it calls {@link #resetGlobalSettingsToBasicDefaultValues()} for global settings
   * and {@link #resetProfileSettingsToBasicDefaultValues()} for profile settings.
   *
   * @param settingsAccessor current {@link SettingsAccessor}
   * @param globalSettingResultCollection global settings result collection
   * @param specificProfileSettingsResultCollection specific profile settings result collection
   */
  private void storeQueryResults(SettingsAccessor settingsAccessor, GlobalSettingsResultCollection globalSettingResultCollection, SpecificProfileSettingsResultCollection specificProfileSettingsResultCollection) {
    
    // Null means the global read failed or was never made. All global fields then get usable
    // defaults rather than staying at their zero values.
    if (globalSettingResultCollection == null) {
      resetGlobalSettingsToBasicDefaultValues();
    } else {
      try {
        autostartServiceOnBoot = globalSettingResultCollection.getBooleanValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_AUTOSTART_SERVICE_ON_BOOT));
        useWakeLock = globalSettingResultCollection.getBooleanValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_USE_WAKE_LOCK));
        useWakeLockForCallEnvironment = globalSettingResultCollection.getBooleanValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_USE_WAKE_LOCK_FOR_CALL_ENVIRONMENT));
        useWifiLockForCallEnvironment = globalSettingResultCollection.getBooleanValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_USE_WIFI_LOCK_FOR_CALL_ENVIRONMENT));
        useWifiLock = globalSettingResultCollection.getBooleanValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_USE_WIFI_LOCK));
        screenOffToStopRingtoneAndVibration = globalSettingResultCollection.getBooleanValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_SCREEN_OFF_TO_STOP_RINGTONE_AND_VIBRATION));
        screenOffToHangupCalls = globalSettingResultCollection.getBooleanValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_SCREEN_OFF_TO_HANGUP_CALLS));
        // The stored value is the user conversation count limit, exposed as the maximum number of
        // simultaneous calls.
        maxSimultaeneousCalls = globalSettingResultCollection.getIntValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_USER_CONVERSATION_COUNT_LIMIT));
        ringingTimeoutInSeconds =  globalSettingResultCollection.getIntValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_RINGING_TIMEOUT_IN_SECONDS));
        fileSizeLimit = FileSizeLimit.safeValueOf(globalSettingResultCollection.getStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_FILE_SIZE_LIMIT)));
        fileAgeLimit = FileAgeLimit.safeValueOf(globalSettingResultCollection.getStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_FILE_AGE_LIMIT)));
        performanceMode = PerformanceMode.safeValueOf(globalSettingResultCollection.getStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_PERFORMANCE_MODE)));
        callHandlingOnLegacyCallRinging = CallHandlingOnLegacyCallRinging.safeValueOf(globalSettingResultCollection.getStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_CALL_HANDLING_ON_LEGACY_CALL_RINGING)));
        callHandlingOnLegacyCallConnected = CallHandlingOnLegacyCallConnected.safeValueOf(globalSettingResultCollection.getStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_CALL_HANDLING_ON_LEGACY_CALL_CONNECTED)));
        wakelockTypeForCriticalOperations = WakelockTypeForCriticalOperations.safeValueOf(globalSettingResultCollection.getStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_WAKELOCK_TYPE_FOR_CRITICAL_OPERATIONS)));
        backgroundType = globalSettingResultCollection.getStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_BACKGROUND_TYPE));
        localHoldMusicAssetFilename = globalSettingResultCollection.getStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_LOCAL_HOLD_MUSIC_ASSET_FILENAME));
        remoteHoldMusicAssetFilename = globalSettingResultCollection.getStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_REMOTE_HOLD_MUSIC_ASSET_FILENAME));
        streamingHoldMusicAssetFilename = globalSettingResultCollection.getStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_STREAMING_HOLD_MUSIC_ASSET_FILENAME));
      } catch (SettingBaseException e) {
        ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
      }
    }

    // This branch runs after the global block, so any field assigned in both places ends with the
    // value set here.
    if (specificProfileSettingsResultCollection == null) {
      resetProfileSettingsToBasicDefaultValues();
    } else {
      try {
        autoRecordAllCalls = specificProfileSettingsResultCollection.getBooleanValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_AUTO_RECORD_ALL_CALLS));
        dialWithAGEphone = specificProfileSettingsResultCollection.getBooleanValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_DIAL_WITH_AGEPHONE));
        ringtoneDefaultUriString = specificProfileSettingsResultCollection.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_RINGTONE_URI_STRING));
        ringtoneExternalUriString = specificProfileSettingsResultCollection.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_EXTERNAL_RINGTONE_URI_STRING));
        busyToneSoundAssetFilename = specificProfileSettingsResultCollection.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_BUSY_TONE_SOUND_ASSET_FILENAME));
        hangupToneSoundAssetFilename = specificProfileSettingsResultCollection.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_HANGUP_TONE_SOUND_ASSET_FILENAME));
        actionUrlIncoming = specificProfileSettingsResultCollection.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_ACTION_URL_INCOMING));
        actionUrlOutgoing = specificProfileSettingsResultCollection.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_ACTION_URL_OUTGOING));
        actionUrlConnected = specificProfileSettingsResultCollection.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_ACTION_URL_CONNECTED));
        actionUrlDisconnected = specificProfileSettingsResultCollection.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_ACTION_URL_DISCONNECTED));
      } catch (SettingBaseException e) {
        ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
      }
    }
  }

  /** Creates a query to read all values belonging to the global settings, that are represented by this class.
   *
   * @param settingsAccessor current {@link SettingsAccessor}
   */
  private static GlobalSettingsQueryForValueCollection queryForGeneralGlobalSettings(SettingsAccessor settingsAccessor, GlobalSettingsQueryForValueCollection globalSettingsQueryForValueCollection) {
    
    // On an exception the query built so far is still returned and executed, so the read may cover
    // only the paths added before the failure.
    try {
      // Every global path read in storeQueryResults must be added here too. The order need not
      // match, because values are fetched back by indexed path. For example, background type is
      // added before the ringing timeout here but stored after it.
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_AUTOSTART_SERVICE_ON_BOOT));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_USE_WAKE_LOCK));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_USE_WAKE_LOCK_FOR_CALL_ENVIRONMENT));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_USE_WIFI_LOCK_FOR_CALL_ENVIRONMENT));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_USE_WIFI_LOCK));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_SCREEN_OFF_TO_STOP_RINGTONE_AND_VIBRATION));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_SCREEN_OFF_TO_HANGUP_CALLS));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_USER_CONVERSATION_COUNT_LIMIT));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_BACKGROUND_TYPE));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_RINGING_TIMEOUT_IN_SECONDS));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_FILE_SIZE_LIMIT));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_FILE_AGE_LIMIT));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_PERFORMANCE_MODE));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_CALL_HANDLING_ON_LEGACY_CALL_RINGING));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_CALL_HANDLING_ON_LEGACY_CALL_CONNECTED));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_WAKELOCK_TYPE_FOR_CRITICAL_OPERATIONS));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_LOCAL_HOLD_MUSIC_ASSET_FILENAME));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_REMOTE_HOLD_MUSIC_ASSET_FILENAME));
      globalSettingsQueryForValueCollection.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_STREAMING_HOLD_MUSIC_ASSET_FILENAME));
    } catch (SettingBaseException e) {
      ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
    } catch (NullPointerException e) {
      // A NullPointerException while building the query is logged as a lifecycle bug of this
      // class, and the partial query is returned rather than rethrowing.
      ErrorManager.handleKnownException(ErrorManager.KnownIssueType.CURRENT_GENERAL_SETTINGS_LIFECYCLE_ISSUE, ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
    }

    return globalSettingsQueryForValueCollection;

  }

  /**
   * Creates a query to read all values belonging to the specific profile settings, that are represented by this class.
   *
   * @param settingsAccessor current {@link SettingsAccessor}
   */
  private static SpecificProfileSettingsQueryForValueCollection queryForGeneralProfileSettings(SettingsAccessor settingsAccessor, SpecificProfileSettingsQueryForValueCollection specificProfileSettingsQueryForValueCollection) {
    
    try {
      // Every profile path read in storeQueryResults must be added here too. Unlike the global
      // query, only SettingBaseException is caught, so a NullPointerException propagates to the
      // caller.
      specificProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_AUTO_RECORD_ALL_CALLS));
      specificProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_DIAL_WITH_AGEPHONE));
      specificProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_RINGTONE_URI_STRING));
      specificProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_EXTERNAL_RINGTONE_URI_STRING));
      specificProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_BUSY_TONE_SOUND_ASSET_FILENAME));
      specificProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_HANGUP_TONE_SOUND_ASSET_FILENAME));
      specificProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_ACTION_URL_INCOMING));
      specificProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_ACTION_URL_OUTGOING));
      specificProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_ACTION_URL_CONNECTED));
      specificProfileSettingsQueryForValueCollection.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(ProfileSettingPath.GENERAL_ACTION_URL_DISCONNECTED));
    } catch (SettingBaseException e) {
      ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
    }

    return specificProfileSettingsQueryForValueCollection;

  }

  /**
   * Sets all global settings to valid default (empty) values.
   */
  private void resetGlobalSettingsToBasicDefaultValues() {

    autostartServiceOnBoot = false;
    useWakeLock = false;
    // The call-environment locks default to on while the general wake and WiFi locks default to
    // off. Without stored settings, locks are held only around calls.
    useWakeLockForCallEnvironment = true;
    useWifiLockForCallEnvironment = true;
    useWifiLock = false;
    screenOffToStopRingtoneAndVibration = false;
    screenOffToHangupCalls = false;
    // With no stored settings at most one user conversation is allowed at a time.
    maxSimultaeneousCalls = 1;
    // Reads the static field at call time, so the value it holds then is what gets stored.
    ringingTimeoutInSeconds = DEFAULT_RINGING_TIMEOUT_IN_SECONDS;
    fileSizeLimit = FileSizeLimit.DEFAULT_VALUE;
    fileAgeLimit = FileAgeLimit.DEFAULT_VALUE;
    performanceMode = PerformanceMode.DEFAULT_VALUE;
    callHandlingOnLegacyCallRinging = CallHandlingOnLegacyCallRinging.DEFAULT_VALUE;
    callHandlingOnLegacyCallConnected = CallHandlingOnLegacyCallConnected.DEFAULT_VALUE;
    wakelockTypeForCriticalOperations = WakelockTypeForCriticalOperations.DEFAULT_VALUE;
    backgroundType = "";
  }

  /**
   * Sets all profile settings to valid default (empty) values.
   */
  private void resetProfileSettingsToBasicDefaultValues() {
    // Without a profile, dialing goes through this app and automatic recording stays off.
    dialWithAGEphone = true;
    autoRecordAllCalls = false;
    // Both ringtone fields get the same default ringtone URI, so default and external ringtone
    // match until a profile supplies its own.
    ringtoneDefaultUriString = RingTonePlayer.getDefaultRingtoneInfo().getUri().toString();
    ringtoneExternalUriString = RingTonePlayer.getDefaultRingtoneInfo().getUri().toString();
    // Although these hold music fields are read from global settings, they are also cleared here
    // with the profile defaults.
    localHoldMusicAssetFilename = "";
    remoteHoldMusicAssetFilename = "";
    streamingHoldMusicAssetFilename = "";
    busyToneSoundAssetFilename = "";
    hangupToneSoundAssetFilename = "";
    actionUrlIncoming = "";
    actionUrlOutgoing = "";
    actionUrlConnected = "";
    actionUrlDisconnected = "";
  }

  /**
   * Returns whether the service should be started automatically on boot.
   */
  public boolean getAutostartServiceOnBoot() {
    return autostartServiceOnBoot;
  }

  /**
   * Returns whether to use a wake lock.
   */
  public boolean getUseWakeLock() {
    return useWakeLock;
  }
  
  /**
   * Returns whether to use wake locks during calls.
   */
  public boolean getUseWakeLockForCallEnvironment() {
    return useWakeLockForCallEnvironment;
  }

  /**
   * Returns whether to use a WiFi lock during calls.
   */
  public boolean getUseWifiLockForCallEnvironment() {
    return useWifiLockForCallEnvironment;
  }

  /**
   * Returns whether to use a WiFi lock.
   */
  public boolean getUseWifiLock() {
    return useWifiLock;
  }
  
  /** Returns whether SIP calls/conversations should be recorded automatically. */
  public boolean getAutoRecordAllCalls() {
    return autoRecordAllCalls;
  }

  /** Returns whether ringtone and vibration should be stopped when the screen is turned off. */
  public boolean getScreenOffToStopRingtoneAndVibration() {
    return screenOffToStopRingtoneAndVibration;
  }
  
  /** Returns whether the currently active conversations should be disconnected when the screen is turned off. */
  public boolean getScreenOffToHangupCalls() {
    return screenOffToHangupCalls;
  }

  /** Returns the maximum number of simultaneous user conversations. */
  public int getMaxSimultaeneousCalls() {
    return maxSimultaeneousCalls;
  }

  /**
   * Returns the timeout read from global settings, or the default constant when no global results
   * were available.
   */
  public int getRingingTimeoutInSeconds() {
    return ringingTimeoutInSeconds;
  }

  /** Returns the file size limit. */
  public FileSizeLimit getFileSizeLimit() {
    return fileSizeLimit;
  }
  
  /** Returns the file age limit. */
  public FileAgeLimit getFileAgeLimit() {
    return fileAgeLimit;
  }

  /** Returns the performance mode. */
  public PerformanceMode getPerformanceMode() {
    return performanceMode;
  }

  /**
   * Returns the type of power management, a combination of using power locks and WiFi locks.
   * The value is calculated out of the values of both variables {@link #useWakeLock} and {@link #useWifiLock}.
   */
  public PowerManagementType getPowerManagementType() {
    // Not stored; derived on each call from the two lock flags. For example, wake lock on and WiFi
    // lock off map to whatever combination fromLockUsage assigns to (true, false).
    return PowerManagementType.fromLockUsage(useWakeLock, useWifiLock);
  }
  
  /** Returns whether to dial with AGEphone. */
  public boolean getDialWithAGEphone() {
    return dialWithAGEphone;
  }

  /**
   * Returns how calls are handled while a legacy call rings, from global settings or the enum
   * default.
   */
  public CallHandlingOnLegacyCallRinging getCallHandlingOnLegacyCallRinging() {
    return callHandlingOnLegacyCallRinging;
  }

  /**
   * Returns how calls are handled while a legacy call is connected, from global settings or the
   * enum default.
   */
  public CallHandlingOnLegacyCallConnected getCallHandlingOnLegacyCallConnected() {
    return callHandlingOnLegacyCallConnected;
  }

  /** Returns the type of wake lock used for critical operations. */
  public WakelockTypeForCriticalOperations getWakelockTypeForCriticalOperations() {
    return wakelockTypeForCriticalOperations;
  }

  /** Returns the background type. */
  public String getBackgroundType() {
    return backgroundType;
  }
  
  /** Returns the URI string of the default ringtone. */
  public String getRingtoneDefaultUriString() {
    return ringtoneDefaultUriString;
  }
  
  /** Returns the URI string of the external ringtone. */
  public String getRingtoneExternalUriString() {
    return ringtoneExternalUriString;
  }

  /** Returns the asset file name of the sound file that is played back on local hold. */
  public String getLocalHoldMusicAssetFilename() {
    return localHoldMusicAssetFilename;
  }
  
  /** Returns the asset file name of the sound file that is played back on remote hold. */
  public String getRemoteHoldMusicAssetFilename() {
    return remoteHoldMusicAssetFilename;
  }
  
  /** Returns the asset file name of the streaming hold music. */
  public String getStreamingHoldMusicAssetFilename() {
    return streamingHoldMusicAssetFilename;
  }

  /** Returns the asset file name of the sound file that is played back as busy tone. */
  public String getBusyToneSoundAssetFilename() {
    return busyToneSoundAssetFilename;
  }
  
  /** Returns the asset file name of the sound file that is played back as hangup tone. */
  public String getHangupToneSoundAssetFilename() {
    return hangupToneSoundAssetFilename;
  }

  /**
   * Profile value; "" when no profile results were available.
   */
  public String getActionUrlIncoming() {
    return actionUrlIncoming;
  }

  /**
   * Profile value; "" when no profile results were available.
   */
  public String getActionUrlOutgoing() {
    return actionUrlOutgoing;
  }

  /**
   * Profile value; "" when no profile results were available.
   */
  public String getActionUrlConnected() {
    return actionUrlConnected;
  }

  /**
   * Profile value; "" when no profile results were available.
   */
  public String getActionUrlDisconnected() {
    return actionUrlDisconnected;
  }

}
