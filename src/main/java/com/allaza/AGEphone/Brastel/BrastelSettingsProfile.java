/*
 * Connects a SIP settings profile to a card-based login service: a login code and PIN go to
 * BrastelLoginClient, and a successful answer fills the profile's SIP account settings (domain,
 * user id, password, registrar, proxy, display name). Code, PIN and a validity flag are cached in
 * fields and mirrored into three profile-specific setting paths, so they survive restarts and are
 * reloaded on activation. Activation creates a fresh login client and registers for library
 * restarts and service events; deactivation cancels the client, unregisters, dismisses any error
 * dialog and resets validity. The card activation activity is started for a result, and its action
 * decides whether a login result is applied, data is cleared or a new login request is sent. The
 * nested template builds these profiles and migrates an older profile id to the current template
 * type.
 */
package com.allaza.AGEphone.Brastel;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.ActivityResultManager;
import com.allaza.AGEphone.Activity.SipSettings.CurrentAccountSettings;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.DefaultSettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTypeMap;
import com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement.SettingsProfileView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseViewDynamicButtons;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Brastel.BrastelLoginClient.BrastelResultType;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Service.SipManagerRestartCommandQueue;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.Database.UnencryptedSettingsDatabaseHelper;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is the profile class for profiles based on the Brastel API.
 */
public class BrastelSettingsProfile extends SettingsProfile
        implements BrastelLoginClient.BrastelLoginResultHandler,
        ActivityResultManager.ActivityResultHandler,
        AGEphone.LibraryRestartListener,
        ActivityBroadcastReceiver.CustomServiceEventHandler
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final long serialVersionUID = -5954132076958076156L;

    /**
     * Used as the logging tag for every message here and returned by toString.
     */
    private static final String LOG_TAG = "BrastelSettingsProfile";

    /**
     * the unique identifier for this profile type
     */
    public static final String UNIQUE_PROFILE_IDENTIFIER = "Brastel";

    /**
     * Intent extra key under which startCardActivationActivity passes this profile's unique
     * identifier as a string to the activation activity.
     */
    public static final String BRASTEL_ACTIVITY_EXTRA_PROFILE_UNIQUE_ID = "uniqueProfileIdentifier";
    /**
     * Intent extra key carrying the boolean from startCardActivationActivity; it is true only when
     * the user picked the switch-activation-code option.
     */
    public static final String BRASTEL_ACTIVITY_EXTRA_DELETE_LOGIN_INFORMATION = "deleteLoginInformation";

    /**
     * Validity value written whenever a login is not yet confirmed or has failed; only a result
     * code of "0" or an IP address change event stores true.
     */
    private static final boolean DEFAULT_LOGIN_IS_VALID = false;

    /**
     * Marker for "no login code known"; onActivation compares the cached code against it to decide
     * whether to reload the code from the stored settings.
     */
    public static final String DEFAULT_LOGIN_CODE = "";
    /**
     * Marker for "no PIN known"; resetActivationData writes it together with the default code, and
     * CONDUCT_ACTIVATION uses it as the fallback when the intent has no PIN.
     */
    public static final String DEFAULT_LOGIN_PIN = "";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Internal classes
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static class BrastelSettingsTemplate extends DefaultSettingsTemplate
    {
        /**
         * Passed to the base template as its type and also returned as the replacement template id
         * for migrated profiles.
         */
        public static final String TEMPLATE_TYPE = "brastel";
        /**
         * Returned by getNameForProfileActivation.
         */
        public static final String NAME_FOR_ACTIVATE = "unknown";

        public BrastelSettingsTemplate()
        {
            super(TEMPLATE_TYPE);
        }

        @Override
        public String getNameForProfileActivation()
        {
            return NAME_FOR_ACTIVATE;
        }

        @Override
        public SettingsProfile instantiateProfile(Context context, ProfileDefinition profileDefinition)
        {
            // Factory used by the template to create a profile object bound to the given
            // definition.
            return new BrastelSettingsProfile(context, profileDefinition);
        }

        @Override
        public SettingsTemplate.DeprecatedProfileHandling getDeprecatedProfileHandling(SQLiteDatabase sqLiteDatabase)
        {
            // Anonymous migration handler; it keeps no state apart from the two ids below and
            // hands the cleanup of unused data to the upgrade manager.
            return new SettingsTemplate.DeprecatedProfileHandling()
            {

                // The only deprecated profile id this handler claims; also passed to the manager
                // when checking for an unused profile.
                private String BRASTEL_PROFILE_ID = "Brastel";
                private String BRASTEL_TEMPLATE_ID = "Brastel Template";

                @Override
                public String[] handlesDeprecatedProfileIds()
                {
                    // A one-element array, so only profiles stored under the old id are routed
                    // through this handler.
                    return new String[]{BRASTEL_PROFILE_ID};
                }

                @Override
                public String getNewTemplateIdForDeprecatedProfile(
                        String deprecatedProfileId,
                        String deprecatedTemplateId)
                {
                    // Both arguments are ignored: every handled deprecated profile is moved to the
                    // current template type.
                    return TEMPLATE_TYPE;
                }

                @Override
                public boolean checkAndRemoveProfileIfNotInUse(UnencryptedSettingsDatabaseHelper.UpgradeToProfileManagementInterface manager,
                                                               SQLiteDatabase db,
                                                               String unusedProfileId)
                {
                    // The manager gets the old profile id, the old template id and the new
                    // template type; its boolean answer is returned unchanged.
                    return manager.checkAndClearBrastelCardUnusedProfile(db,
                            BRASTEL_PROFILE_ID,
                            BRASTEL_TEMPLATE_ID,
                            TEMPLATE_TYPE);
                }

                // No extra work is needed before the database upgrade for this profile type.
                @Override
                public void conductCustomInstructionsBeforeDatabaseUpgrade(String unusedDeprecatedProfileId)
                {
                    // nothing to do here
                }

                // No extra work is needed after the upgrade either; the migrated profile is set up
                // through the normal template.
                @Override
                public void conductCustomInstructionsAfterDatabaseUpgrade(String unusedDeprecatedProfileId, String unusedNewProfileId)
                {
                    // nothing to do here
                }
            };
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private String loginCode = DEFAULT_LOGIN_CODE;
    /**
     * In-memory copy of the stored PIN; storeActivationData changes this field and the stored
     * value together.
     */
    private String loginPin = DEFAULT_LOGIN_PIN;
    /**
     * In-memory copy of the stored validity flag; read through getLoginIsValid and kept in step
     * with the ResultCode setting by storeActivationValidity.
     */
    private boolean loginIsValid = DEFAULT_LOGIN_IS_VALID;

    /**
     * Exists only while the profile is active: created in onActivation and cancelled and nulled in
     * onDeactivation, which is why the other callers check it for null first.
     */
    private BrastelLoginClient brastelLoginClient;

    /**
     * The six account paths are resolved once in onInitialization and reused by
     * resetAccountSettings and handleAndApplyLoginResult.
     */
    private IndexedPath indexedPathAccountDomain;
    private IndexedPath indexedPathAccountUserId;
    private IndexedPath indexedPathAccountPassword;
    private IndexedPath indexedPathAccountRegistrar;
    private IndexedPath indexedPathAccountProxy;
    /**
     * Display name path, filled from SIP_DISPLAY_NAME on a successful login.
     */
    private IndexedPath indexedPathAccountDisplayName;

    /**
     * Maps the three stored result types (code, PIN, result code) to their setting paths;
     * storeBrastelSpecificSettings and loadBrastelSpecificSettings look up every key through it.
     */
    private Map<BrastelResultType, IndexedPath> mappingBrastelSettingPaths;

    /**
     * At most one failure dialog is tracked; each show method dismisses the previous one before
     * storing the new one.
     */
    private Dialog activeDialog = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Implementation
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /*
     * Constructor
     */
    public BrastelSettingsProfile(Context context, ProfileDefinition profileDefinition)
    {
        // Nothing beyond the base setup happens here; paths and mappings are prepared later in
        // onInitialization.
        super(context, profileDefinition);
    }

    /**
     * Runs before the account paths are used, so it must finish before resetAccountSettings or any
     * login result is handled.
     */
    @Override
    public void onInitialization()
    {
        //
        // mapping between states
        //
        mappingReadyStateToStateText.clear();
        // The four ready states get their display texts; the map is cleared first so a second
        // initialization does not keep stale entries.
        mappingReadyStateToStateText.put(SipServiceState.ReadyState.NOT_READY,
                StringFormatter.getString(R.string.not_ready));
        mappingReadyStateToStateText.put(SipServiceState.ReadyState.TRYING,
                StringFormatter.getString(R.string.sip_service_state_text_ready_state_trying));
        mappingReadyStateToStateText.put(SipServiceState.ReadyState.READY,
                StringFormatter.getString(R.string.sip_service_state_text_ready_state_ready));
        // A disabled profile shows the same text as one that is not ready.
        mappingReadyStateToStateText.put(SipServiceState.ReadyState.DISABLED,
                StringFormatter.getString(R.string.not_ready));

        // initialize all indexed paths
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();


        // If any path lookup throws, the paths after it stay unassigned and the failure is
        // reported as a critical error.
        try
        {
            // they will be used frequently, instantiate only once
            indexedPathAccountDomain = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_DOMAIN);
            // Each lookup turns a ProfileSettingPath constant into an IndexedPath usable in query
            // and update collections.
            indexedPathAccountUserId = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_USER_ID);
            indexedPathAccountPassword = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_PASSWORD);
            indexedPathAccountRegistrar = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_REGISTRAR);
            indexedPathAccountProxy = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_PROXY);
            indexedPathAccountDisplayName = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_DISPLAY_NAME);

            // this map only helps to cache indexed paths which may be used
            mappingBrastelSettingPaths = new HashMap<>();
            // The three profile-specific paths are given as literal strings; the same strings are
            // listed in getSetOfIgnoredSettingPathStringsWhenResettingSettings.
            mappingBrastelSettingPaths.put(BrastelResultType.LOGIN_CODE, settingsAccessor.getIndexedPath("Profile/BrastelSpecific/LoginCode"));
            mappingBrastelSettingPaths.put(BrastelResultType.LOGIN_PIN, settingsAccessor.getIndexedPath("Profile/BrastelSpecific/LoginPin"));
            mappingBrastelSettingPaths.put(BrastelResultType.RESULT_CODE, settingsAccessor.getIndexedPath("Profile/BrastelSpecific/ResultCode"));
            // The finished map is wrapped as unmodifiable, so later code can read it but not add
            // or remove paths.
            mappingBrastelSettingPaths = Collections.unmodifiableMap(mappingBrastelSettingPaths);
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }
    }

    /**
     * Runs after a profile of this type is created.
     */
    @Override
    protected void onInstantiated()
    {
        super.onInstantiated();

        // The activation screen is opened at once only when the user interface has finished
        // loading; false means the activity is not asked to delete login information.
        if (UserInterface.isLayoutLoadingCompleted())
        {
            startCardActivationActivity(false);
        }
    }

    @Override
    public void addOptionsToProfileManagementContextMenu(SettingsProfileView.ProfileManagementProfileContextMenuBuilder contextMenuBuilder)
    {
        // The label depends on whether a code or PIN is cached: with data the user can switch the
        // code, without it the user can open the activation screen.
        if(hasStoredLoginInformation())
        {
            contextMenuBuilder.addContextMenuButton(R.string.switch_activation_code,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                                    "Switch activation code button activated");
                            // true sets the delete-login-information extra for the activation
                            // activity.
                            startCardActivationActivity(true);
                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    });
        }
        else
        {
            contextMenuBuilder.addContextMenuButton(R.string.open_activation_screen,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                                    "Show card activation button activated");
                            startCardActivationActivity(false);
                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    });
        }

        // The common options are added after the profile-specific one, so they appear below it.
        super.addCommonOptionsToProfileManagementContextMenu(contextMenuBuilder);
    }

    /**
     * Builds the same two variants as the context menu, but as buttons on the settings base view.
     */
    @Override
    public void addProfileSpecificButtonsToSettingBaseView(SettingsBaseViewDynamicButtons.ButtonProvider buttonBuilder)
    {
        if (hasStoredLoginInformation())
        {
            buttonBuilder.addButton(R.string.switch_activation_code,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                                    "Switch activation code button activated");
                            startCardActivationActivity(true);
                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    });
        }
        else
        {
            buttonBuilder.addButton(R.string.open_activation_screen,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                                    "Show card activation button activated");
                            startCardActivationActivity(false);
                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    });
        }

        // Common buttons follow the profile-specific one.
        super.addCommonProfileSpecificButtonsToSettingBaseView(buttonBuilder);
    }


    /**
     * Stores code and PIN as given; no login request is sent and the validity flag is left
     * unchanged.
     */
    void handleFirstStartViewResult(String aLoginCode, String aLoginPin)
    {
        storeActivationData(aLoginCode, aLoginPin);
    }

    /**
     * The settings map is changed in place and the same object is returned, so detailed account
     * settings stay hidden for this profile.
     */
    @Override
    protected SettingsTypeMap getProfileSettings(SettingsTypeMap currentSettings)
    {
        // do not display the detailed account settings at all
        currentSettings.setShowDetailedAccountSettings(false);
        return currentSettings;
    }

    @Override
    public void deactivate(boolean causedByUser, boolean isDeletingProfile)
    {
        // when the profile is being deleted, still try to clean up locally,
        // but as the memory was already removed, we cannot conduct a full deactivation

        // the setting paths are NOT available, the profile is already deleted
        if(!isDeletingProfile)
        {
            // Account values are reset to defaults before the base class deactivates, while the
            // profile's setting paths still exist.
            resetAccountSettings();
        }

        super.deactivate(causedByUser, isDeletingProfile);
    }

    /**
     * Overwrites the six account settings with their default values, which removes the server data
     * written by a successful login.
     */
    private void resetAccountSettings()
    {
        try
        {
            // the account settings will have "wrong" values
            // instead of deleting them ask for the default value and reset to the default one
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            ProfileUniqueIdentifier profileIdentifier = getUniqueProfileIdentifier();

            // prepare the request collection
            ProfileSettings.ProfileSettingsQueryForValueCollection settingsQuery = new ProfileSettings.ProfileSettingsQueryForValueCollection();
            // The query lists each account path once for this profile, so the read below returns
            // one default per path.
            settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountDomain);
            settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountUserId);
            settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountPassword);
            settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountRegistrar);
            settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountProxy);
            settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountDisplayName);

            // request the default values
            ProfileSettings.ProfileSettingsResultCollection resultCollection
                    = settingsAccessor.readProfileSettingDefaultValues(settingsQuery);

            // and write them again as setting value
            ProfileSettings.ProfileSettingsUpdateCollection updateCollection = new ProfileSettings.ProfileSettingsUpdateCollection();
            updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                    indexedPathAccountDomain,
                    resultCollection.getStringValue(profileIdentifier, indexedPathAccountDomain));
            updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                    indexedPathAccountUserId,
                    resultCollection.getStringValue(profileIdentifier, indexedPathAccountUserId));
            updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                    indexedPathAccountPassword,
                    resultCollection.getStringValue(profileIdentifier, indexedPathAccountPassword));
            updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                    indexedPathAccountRegistrar,
                    resultCollection.getStringValue(profileIdentifier, indexedPathAccountRegistrar));
            updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                    indexedPathAccountProxy,
                    resultCollection.getStringValue(profileIdentifier, indexedPathAccountProxy));
            updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                    indexedPathAccountDisplayName,
                    resultCollection.getStringValue(profileIdentifier, indexedPathAccountDisplayName));
            // The defaults are written back as regular values asynchronously, unlike the
            // profile-specific values, which storeBrastelSpecificSettings writes synchronously.
            settingsAccessor.writeSettingRegularValuesAsynchronous(updateCollection);
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }
    }

    /**
     * Synchronized together with onDeactivation, so creating and cancelling the login client
     * cannot interleave.
     */
    @Override
    protected synchronized void onActivation(boolean userInitiated)
    {
        // make sure no old requests are running
        if(brastelLoginClient != null)
        {
            // A pending request from an older client is cancelled, so its result can no longer
            // reach this profile.
            brastelLoginClient.cancelLoginRequest();
        }
        // Every activation starts with a new client.
        brastelLoginClient = new BrastelLoginClient();

        // reset the activation validity until a new login result arrives
        storeActivationValidity(DEFAULT_LOGIN_IS_VALID);

        // before contacting Brastels servers, always make sure login data is available here
        boolean needToLoadSettings = false;
        // Keys put into this map are the values to reload; loadBrastelSpecificSettings replaces
        // each value with the stored one.
        Map<Enum<BrastelResultType>, Object> loadedBrastelSettings = new HashMap<>();
        if(loginCode.equals(DEFAULT_LOGIN_CODE))
        {
            // save some overhead here;
            // not 100% thread safe, but
            // another thread would still evaluate to the same result
            loadedBrastelSettings.put(BrastelResultType.LOGIN_CODE, DEFAULT_LOGIN_CODE);
            needToLoadSettings = true;
        }
        if(loginCode.equals(DEFAULT_LOGIN_PIN))
        {
            // save some overhead here;
            // not 100% thread safe, but
            // another thread would still evaluate to the same result
            loadedBrastelSettings.put(BrastelResultType.LOGIN_PIN, DEFAULT_LOGIN_PIN);
            needToLoadSettings = true;
        }
        // Settings are read only when at least one key was registered above, so a profile with
        // cached data skips the database read.
        if(needToLoadSettings)
        {
            // After loading, both cached fields are taken from the map.
            loadBrastelSpecificSettings(loadedBrastelSettings);
            loginCode = (String) loadedBrastelSettings.get(BrastelResultType.LOGIN_CODE);
            loginPin = (String) loadedBrastelSettings.get(BrastelResultType.LOGIN_PIN);
        }

        // Only send if data is available
        if(loginCode.length() + loginPin.length() != 0)
        {
            ManagedLog.debugPrint(LOG_TAG, "sendLoginRequest");
            // Passing this registers handleLoginResult as the callback for the answer.
            brastelLoginClient.sendLoginRequest(loginCode, loginPin, this);
        }
        else
        {
            // do not send it, but start the card activation activity if initiated
            // by the user
            ManagedLog.debugPrint(LOG_TAG, "DO NOT sendLoginRequest, wasCausedByUser: %b", userInitiated);
            // When no data is known, the activation screen opens only for a user-initiated
            // activation, so automatic activations do not pop up a screen.
            if(userInitiated)
            {
                startCardActivationActivity(false);
            }
        }

        // listen for library restarts and service events while the profile is active
        GlobalClassAccess.MainActivityInterface ageMainActivity = GlobalClassAccess.getMainActivity();
        // Listeners are added only when the main activity exists; onDeactivation removes them
        // without this check.
        if(ageMainActivity.isInstantiated())
        {
            ageMainActivity.addLibraryRestartListener(this);
            ActivityBroadcastReceiver.addCustomIntentHandler(this);
        }
    }

    /**
     * Undoes onActivation: unregisters the listeners, cancels and drops the client, and dismisses
     * the tracked dialog.
     */
    @Override
    protected synchronized void onDeactivation(boolean causedByUser, boolean isDeletingProfile)
    {
        // stop receiving events as long as the profile is not active
        ActivityBroadcastReceiver.removeCustomIntentHandler(this);
        // Removing the restart listener first means onLibraryRestarted can no longer resend a
        // login for an inactive profile.
        GlobalClassAccess.getMainActivity().removeLibraryRestartListener(this);

        // destroy this client no matter which reason to deactivate this profile applies
        if(brastelLoginClient != null)
        {
            brastelLoginClient.cancelLoginRequest();
            brastelLoginClient = null;
        }

        // remove existing errors
        hideDialogForFailedActivationIfExists();

        // When the profile is being deleted its setting paths are already gone, so the validity
        // flag is not written.
        if (!isDeletingProfile)
        {
            storeActivationValidity(DEFAULT_LOGIN_IS_VALID);
        }
    }

    /**
     * Handles the result of the activity started by startCardActivationActivity; resultCode is not
     * checked, only the intent's action and extras.
     */
    @Override
    public void handleActivityResult(int resultCode, Intent data)
    {
        // first, make sure result data is present
        if(data == null)
        {
            // A null intent is reported as an error and nothing else happens.
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR,
                    LOG_TAG,
                    "Activation" +
                            " activity did not return a result");
            return;
        }

        BrastelCardActivation.BrastelActivityResultType brastelActivityResultType;
        try
        {
            // The action string must exactly match a BrastelActivityResultType constant name; any
            // other string throws IllegalArgumentException.
            brastelActivityResultType = Enum.valueOf(BrastelCardActivation.BrastelActivityResultType.class,
                    data.getAction());
        }
        catch(IllegalArgumentException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR,
                    LOG_TAG,
                    "received invalid return type from activation activity");
            return;
        }

        switch(brastelActivityResultType)
        {
            case HANDLE_ACTIVATION_RESULT:
            {
                // Copies every result value the activity put into the extras, using the key names
                // from BRASTEL_RESULT_IDENTIFIER_SET.
                Bundle bundle = data.getExtras();
                Map<BrastelResultType, String> loginResult = new HashMap<>();
                for (Map.Entry<BrastelResultType, String> resultTypeStringEntry :
                        BrastelLoginClient.BRASTEL_RESULT_IDENTIFIER_SET.entrySet())
                {
                    String resultData = bundle.getString(resultTypeStringEntry.getValue());
                    // Missing extras are left out of the map, so getLoginResult later falls back
                    // to defaults for them.
                    if(resultData != null)
                    {
                        loginResult.put(resultTypeStringEntry.getKey(), resultData);
                    }
                }
                // Unlike handleLoginResult, this path shows no error dialogs; the result is
                // applied directly.
                handleAndApplyLoginResult(loginResult);
                break;
            }
            // Clears everything: the validity flag, the stored code and PIN, and the account
            // settings.
            case CLEAR_ACTIVATION_DATA:
            {
                storeActivationValidity(DEFAULT_LOGIN_IS_VALID);
                resetActivationData();
                resetAccountSettings();
                break;
            }
            case CONDUCT_ACTIVATION:
            {
                // These locals shadow the fields; the fields are updated only when a result of "0"
                // arrives and handleAndApplyLoginResult stores the code and PIN from it.
                Bundle bundle = data.getExtras();
                String loginCode = BrastelCardActivation.getIntentResultExtra(bundle, BrastelResultType.LOGIN_CODE, DEFAULT_LOGIN_CODE);
                String loginPin = BrastelCardActivation.getIntentResultExtra(bundle, BrastelResultType.LOGIN_PIN, DEFAULT_LOGIN_PIN);
                // The request is sent only while the profile is active, because the client exists
                // only then.
                if(brastelLoginClient != null)
                {
                    brastelLoginClient.sendLoginRequest(loginCode, loginPin, this);
                }
                break;
            }
            // Any other result type is ignored.
            default:
            {
                // nothing to do here
                return;
            }
        }
    }

    /**
     * Updates both fields and writes both values in one synchronous settings update.
     */
    private void storeActivationData(String loginCode, String loginPin)
    {
        this.loginCode = loginCode;
        this.loginPin = loginPin;

        Map<Enum<BrastelResultType>, Object> brastelSettingData = new HashMap<>();
        brastelSettingData.put(BrastelResultType.LOGIN_CODE, this.loginCode);
        brastelSettingData.put(BrastelResultType.LOGIN_PIN, this.loginPin);
        storeBrastelSpecificSettings(brastelSettingData);
    }

    /**
     * Writes the default code and PIN to the fields and to the stored settings.
     */
    private void resetActivationData()
    {
        storeActivationData(DEFAULT_LOGIN_CODE, DEFAULT_LOGIN_PIN);
    }

    /**
     * The boolean is stored under the ResultCode path; storeBrastelSpecificSettings converts it
     * with String.valueOf, so the stored text is "true" or "false".
     */
    private void storeActivationValidity(boolean loginResult)
    {
        this.loginIsValid = loginResult;

        Map<Enum<BrastelResultType>, Object> brastelSettingData = new HashMap<>();
        brastelSettingData.put(BrastelResultType.RESULT_CODE, this.loginIsValid);
        storeBrastelSpecificSettings(brastelSettingData);
    }

    /**
     * Returns the value for the given type, or defaultResult when the key is missing or maps to
     * null.
     */
    private String getLoginResult(Map<BrastelResultType, String> loginResult, BrastelResultType resultType, String defaultResult)
    {
        String result = loginResult.get(resultType);
        return result != null ? result : defaultResult;
    }

    /**
     * Callback from BrastelLoginClient; it shows an error dialog for any result code other than
     * "0" and then applies the result in every case.
     */
    @Override
    public void handleLoginResult(Map<BrastelResultType, String> loginResult)
    {
        // if the login is not possible (but: valid login information), inform the user
        // properly via dialogs
        String resultCode = getLoginResult(loginResult, BrastelLoginClient.BrastelResultType.RESULT_CODE, "");
        // A missing result code falls back to a value other than "0", so it is handled as a
        // failure.
        if(!resultCode.equals("0"))
        {
            // The shown text comes from the login client's mapping of the error code.
            String multiLanguageString = BrastelLoginClient.retrieveErrorMessageForErrorCode(resultCode, ApplicationBase.getContext());

            // wrong login data offers to open the activation screen, other errors only inform
            if(resultCode.equals("404") || resultCode.equals("401"))
            {
                showDialogForFailedActivationBecauseOfWrongLoginData(multiLanguageString);
            }
            else
            {
                showDialogForFailedActivationBecauseOfServerError(multiLanguageString);
            }
        }

        // apply the login result
        handleAndApplyLoginResult(loginResult);
    }

    /**
     * Applies a login result in three cases: "0" stores everything, "-1" keeps the login data but
     * drops validity and account settings, and any other code also clears the code and PIN.
     */
    private void handleAndApplyLoginResult(Map<BrastelResultType, String> loginResult)
    {
        // if the login information was ok, store all settings
        String resultCode = getLoginResult(loginResult, BrastelLoginClient.BrastelResultType.RESULT_CODE, "");
        switch (resultCode)
        {
            //
            // successful activation
            //
            case "0":
            {
                // The code and PIN stored here come from the result map, not from the cached
                // fields.
                storeActivationData(loginResult.get(BrastelResultType.LOGIN_CODE),
                        loginResult.get(BrastelResultType.LOGIN_PIN));
                storeActivationValidity(true);

                try
                {
                    // set the account data into the settings table
                    SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
                    ProfileUniqueIdentifier profileIdentifier = getUniqueProfileIdentifier();

                    // prepare the request collection
                    ProfileSettings.ProfileSettingsQueryForValueCollection settingsQuery = new ProfileSettings.ProfileSettingsQueryForValueCollection();
                    settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountDomain);
                    settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountUserId);
                    settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountPassword);
                    settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountRegistrar);
                    settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountProxy);
                    settingsQuery.addOrReplaceProfileSettingQueryForValue(profileIdentifier, indexedPathAccountDisplayName);

                    // request the default values as fallback
                    ProfileSettings.ProfileSettingsResultCollection resultCollection
                            = settingsAccessor.readProfileSettingDefaultValues(settingsQuery);

                    // write the received values, falling back to the defaults
                    ProfileSettings.ProfileSettingsUpdateCollection updateCollection = new ProfileSettings.ProfileSettingsUpdateCollection();
                    // Each update uses the server value when present, otherwise the default; for
                    // example, a result without SIP_PROXY_ADDRESS writes the proxy's default
                    // value.
                    updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                            indexedPathAccountDomain,
                            getLoginResult(loginResult, BrastelLoginClient.BrastelResultType.SIP_DOMAIN_NAME, resultCollection.getStringValue(profileIdentifier, indexedPathAccountDomain)));
                    updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                            indexedPathAccountUserId,
                            getLoginResult(loginResult, BrastelLoginClient.BrastelResultType.SIP_ACCOUNT, resultCollection.getStringValue(profileIdentifier, indexedPathAccountUserId)));
                    updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                            indexedPathAccountPassword,
                            getLoginResult(loginResult, BrastelLoginClient.BrastelResultType.SIP_PASSWORD, resultCollection.getStringValue(profileIdentifier, indexedPathAccountPassword)));
                    updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                            indexedPathAccountRegistrar,
                            getLoginResult(loginResult, BrastelLoginClient.BrastelResultType.SIP_REGISTRAR_ADDRESS, resultCollection.getStringValue(profileIdentifier, indexedPathAccountRegistrar)));
                    updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                            indexedPathAccountProxy,
                            getLoginResult(loginResult, BrastelLoginClient.BrastelResultType.SIP_PROXY_ADDRESS, resultCollection.getStringValue(profileIdentifier, indexedPathAccountProxy)));
                    updateCollection.addOrReplaceProfileSettingUpdate(profileIdentifier,
                            indexedPathAccountDisplayName,
                            getLoginResult(loginResult, BrastelLoginClient.BrastelResultType.SIP_DISPLAY_NAME,
                                    resultCollection.getStringValue(profileIdentifier, indexedPathAccountDisplayName)));
                    // Written asynchronously, while the code, PIN and validity above were written
                    // synchronously.
                    settingsAccessor.writeSettingRegularValuesAsynchronous(updateCollection);
                }
                catch (Exceptions.SettingBaseException e)
                {
                    // A settings failure here is reported as critical, but the code, PIN and
                    // validity already written remain stored.
                    ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
                }
                break;
            }
            //
            // erroneous activation
            //
            case "-1":
            {
                // keep the login data, but mark it invalid and remove the imported server settings
                storeActivationValidity(DEFAULT_LOGIN_IS_VALID);
                // Server-provided account values are replaced by defaults, while the stored code
                // and PIN are kept.
                resetAccountSettings();
                break;
            }
            default:
            {
                // For any other result code, including a missing one, validity, login data and
                // account settings are all reset.
                storeActivationValidity(DEFAULT_LOGIN_IS_VALID);
                resetActivationData();
                resetAccountSettings();
            }
        }
    }

    public String getLoginCode()
    {
        return loginCode;
    }

    public String getLoginPin()
    {
        return loginPin;
    }

    public boolean getLoginIsValid()
    {
        return loginIsValid;
    }

    /**
     * True when either string has text; for example a code of length 8 and a PIN of length 0 give
     * 8, which is greater than 0.
     */
    public boolean hasStoredLoginInformation()
    {
        return loginCode.length() + loginPin.length() > 0;
    }

    /**
     * The field is cleared here as well as in the dismiss listeners, so a dialog is never
     * dismissed twice through this field.
     */
    private void hideDialogForFailedActivationIfExists()
    {
        if(activeDialog != null)
        {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    private void showDialogForFailedActivationBecauseOfWrongLoginData(String errorMessage)
    {
        // Any earlier dialog is dismissed before the new one replaces it in activeDialog.
        hideDialogForFailedActivationIfExists();
        // The positive button has no listener; only the second button opens the activation screen
        // without asking to delete login data.
        activeDialog = DialogManager.showMessageBox(StringFormatter.getString(R.string.brastel_card),
                errorMessage,
                StringFormatter.getString(R.string.ok),
                null,
                StringFormatter.getString(R.string.open_activation_screen),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        startCardActivationActivity(false);
                    }
                },
                new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        // The field is cleared only if the dismissed dialog is still the tracked
                        // one, so a late dismissal of an older dialog cannot drop a newer
                        // reference.
                        if(activeDialog == dialogInterface)
                        {
                            activeDialog = null;
                        }
                    }
                });
    }

    /**
     * Shows an information-only dialog with no action for opening the activation screen.
     */
    private void showDialogForFailedActivationBecauseOfServerError(String errorMessage)
    {
        hideDialogForFailedActivationIfExists();
        activeDialog = DialogManager.showMessageBox(StringFormatter.getString(R.string.brastel_card),
                errorMessage,
                new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        // The same identity check as above keeps a newer dialog tracked.
                        if(activeDialog == dialogInterface)
                        {
                            activeDialog = null;
                        }
                    }
                });
    }

    /**
     * Opens BrastelCardActivation for a result; the answer comes back through handleActivityResult
     * because this profile is passed as the result handler.
     */
    private void startCardActivationActivity(boolean didUserRequestActivationSwitch)
    {
        Intent startActivationActivity = new Intent();

        // address the activation activity within this app's package
        String packageName = ApplicationBase.getContext().getPackageName();
        String className = BrastelCardActivation.class.getName();
        // The component is built from this app's package name and the activity's class name, so
        // the intent is explicit.
        startActivationActivity.setComponent(new ComponentName(packageName, className));

        // The activity receives the profile identifier as a string, together with the flag that
        // asks it to delete login information.
        startActivationActivity.putExtra(BRASTEL_ACTIVITY_EXTRA_PROFILE_UNIQUE_ID, getUniqueProfileIdentifier().toString());
        startActivationActivity.putExtra(BRASTEL_ACTIVITY_EXTRA_DELETE_LOGIN_INFORMATION, didUserRequestActivationSwitch);

        ActivityResultManager.startSafeActivityForResult(startActivationActivity, this);
    }

    /**
     * Returns true only when a new login request was sent; otherwise the activation screen is
     * opened and false is returned.
     */
    @Override
    public boolean conductReconnect(boolean userInitiated)
    {
        // restart the SIP manager and always reset the valid login flag
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandRestart(SipManagerRestartCommandQueue.RestartReason.REASON_NOT_SPECIFIED);
        // The restart command is sent first and validity is cleared, so the account counts as
        // unconfirmed until a new login result arrives.
        storeActivationValidity(DEFAULT_LOGIN_IS_VALID);

        // A request needs both cached login data and an existing client; the client exists only
        // while the profile is active.
        if((loginCode.length() + loginPin.length() != 0)
                && brastelLoginClient != null)
        {
            brastelLoginClient.sendLoginRequest(loginCode, loginPin, this);
            return true;
        }
        startCardActivationActivity(false);
        return false;
    }


    ///
    /// AGEphone.LibraryRestartListener implementation
    ///
    @Override
    public void onLibraryRestartCleanupOldState()
    {
        // does not need any action here
    }

    /**
     * After a library restart, a login is repeated only when login data is cached but the current
     * account settings are not valid; the method always returns false.
     */
    @Override
    public boolean onLibraryRestarted()
    {
        if(hasStoredLoginInformation())
        {
            // The account settings are read for this profile through the shared settings accessor.
            CurrentAccountSettings currentAccountSettings = new CurrentAccountSettings(getUniqueProfileIdentifier(),
                    ApplicationBase.getSettingsAccessor());
            if(!currentAccountSettings.hasValidAccountInformation())
            {
                // activation data is present, but app settings are not, repeat the login request
                if(brastelLoginClient != null)
                {
                    brastelLoginClient.sendLoginRequest(loginCode, loginPin, this);
                }
            }
        }
        return false;
    }

    ///
    /// ActivityBroadcastReceiver.CustomServiceEventHandler implementation
    ///

    @Override
    public boolean handleServiceEvent(ServiceEventIntent intent)
    {
        if(intent != null)
        {
            if(intent.getAction().equals(MessagingTypes.EventType.EVENT_ON_ERROR))
            {
                try
                {
                    // A malformed error event raises InvalidParameterException while reading the
                    // error type; it is only logged.
                    ErrorManager.ErrorType errorType = ErrorManager.ErrorType.fromInt(MessagingSystem.getInt(intent, "errorType"));
                    if(errorType == ErrorManager.ErrorType.LOG_TYPE_NETWORK)
                    {
                        storeActivationValidity(DEFAULT_LOGIN_IS_VALID);
                        // The account status view is refreshed right after the flag changes, using
                        // the account manager's current ready state.
                        UserInterface.getTopAnimator().getAccountStatusView().updateInterface(GlobalClassAccess.getAccountManager().getReadyState());
                    }
                }
                catch (InvalidParameterException e)
                {
                    ManagedLog.e(LOG_TAG, "error event contains wrong data");
                }
            }
            else if(intent.getAction().equals(MessagingTypes.EventType.EVENT_ON_IP_ADDRESS_CHANGED))
            {
                if(hasStoredLoginInformation())
                {
                    // Validity is set to true without a new server request; the only condition is
                    // that a code or PIN is cached.
                    storeActivationValidity(true);
                    UserInterface.getTopAnimator().getAccountStatusView().updateInterface(GlobalClassAccess.getAccountManager().getReadyState());
                }
            }
        }
        return false;
    }

    /**
     * Writes each given key's value as a string to the path mapped for that key, all in one
     * synchronous update; failures are reported as errors, not critical errors.
     */
    private void storeBrastelSpecificSettings(Map<Enum<BrastelResultType>, Object> settings)
    {
        try
        {
            ProfileSettings.ProfileSettingsUpdateCollection valueUpdates = new ProfileSettings.ProfileSettingsUpdateCollection();
            ProfileUniqueIdentifier profileIdentifier = getUniqueProfileIdentifier();

            // iterate over all provided values and store them
            for(Map.Entry<Enum<BrastelResultType>, Object> setting : settings.entrySet())
            {
                // String.valueOf turns the Boolean of RESULT_CODE into text; Strings are stored
                // unchanged.
                valueUpdates.addOrReplaceProfileSettingUpdate(profileIdentifier, mappingBrastelSettingPaths.get(setting.getKey()), String.valueOf(setting.getValue()));
                ManagedLog.debugPrint(LOG_TAG, "store %s", setting.getKey().toString());
            }
            ApplicationBase.getSettingsAccessor().writeSettingRegularValuesSynchronous(valueUpdates);
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Works in two passes: first all keys are queried in one read, then each map value is replaced
     * by the loaded string.
     */
    private void loadBrastelSpecificSettings(Map<Enum<BrastelResultType>, Object> settings)
    {
        try
        {
            ProfileSettings.ProfileSettingsQueryForValueCollection valueQueries = new ProfileSettings.ProfileSettingsQueryForValueCollection();
            ProfileUniqueIdentifier profileIdentifier = getUniqueProfileIdentifier();

            // query all provided values and put the loaded ones back into the map
            for(Map.Entry<Enum<BrastelResultType>, Object> setting : settings.entrySet())
            {
                valueQueries.addOrReplaceProfileSettingQueryForValue(profileIdentifier, mappingBrastelSettingPaths.get(setting.getKey()));
            }
            // All queried paths are read together from the regular (non-default) values.
            ProfileSettings.ProfileSettingsResultCollection loadedValues = ApplicationBase.getSettingsAccessor().readProfileSettingRegularValues(valueQueries);
            for(Map.Entry<Enum<BrastelResultType>, Object> setting : settings.entrySet())
            {
                // For the HashMap passed in by onActivation, put on a key that is already present
                // changes no structure, so the loop over entrySet can continue.
                settings.put(setting.getKey(), loadedValues.getStringValue(profileIdentifier, mappingBrastelSettingPaths.get(setting.getKey())));
                ManagedLog.debugPrint(LOG_TAG, "load %s", setting.getKey().toString());
            }
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * The account screen shows the login code.
     */
    @Override
    public String getAccountScreenInfo()
    {
        return loginCode;
    }

    /**
     * Adds the six account paths, which this profile fills from the login result, to the base
     * class's set of paths to skip during a settings reset.
     */
    @Override
    protected Set<SettingPaths.ProfileSettingPath> getSetOfIgnoredSettingPathsWhenResettingSettings()
    {
        Set<SettingPaths.ProfileSettingPath> valuePaths = super.getSetOfIgnoredSettingPathsWhenResettingSettings();

        // the settings values themselves
        valuePaths.add(SettingPaths.ProfileSettingPath.ACCOUNT_DOMAIN);
        valuePaths.add(SettingPaths.ProfileSettingPath.ACCOUNT_USER_ID);
        valuePaths.add(SettingPaths.ProfileSettingPath.ACCOUNT_PASSWORD);
        valuePaths.add(SettingPaths.ProfileSettingPath.ACCOUNT_REGISTRAR);
        valuePaths.add(SettingPaths.ProfileSettingPath.ACCOUNT_PROXY);
        valuePaths.add(SettingPaths.ProfileSettingPath.ACCOUNT_DISPLAY_NAME);
        return valuePaths;
    }

    /**
     * Adds the three profile-specific path strings, the same ones resolved in onInitialization, to
     * the base set of paths to skip during a reset.
     */
    @Override
    public Set<String> getSetOfIgnoredSettingPathStringsWhenResettingSettings()
    {
        Set<String> valuePaths = super.getSetOfIgnoredSettingPathStringsWhenResettingSettings();

        // the settings values themselves
        valuePaths.add("Profile/BrastelSpecific/LoginCode");
        valuePaths.add("Profile/BrastelSpecific/LoginPin");
        valuePaths.add("Profile/BrastelSpecific/ResultCode");
        return valuePaths;
    }

    @Override
    public int getDetailedSettingsLayoutId()
    {
        return R.layout.view_settings_details;
    }


    public enum BrastelAccountState
    {
        NOT_READY,
        READY
    }

    @Override
    public int getProfileThemeColorId()
    {
        return R.color.profile_brastel_theme_color;
    }

    /**
     * Returns false for this profile type.
     */
    @Override
    public boolean overrideAccountStatusDisplayAccountUri()
    {
        return false;
    }

    /**
     * Returns the log tag.
     */
    @Override
    public String toString()
    {
        return LOG_TAG;
    }
}
