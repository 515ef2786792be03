/*
 * Connects the app's contact features to the AGEphone CRM web API. It turns CRM contacts and
 * groups into ContactData and GroupData, serves paged lookups as PendingOperations, and keeps one
 * CRM login in step with the stored domain, tenant, username and password settings.
 * onStartBeingUsed must run first: it resolves the six setting paths, arms the password timeout,
 * runs reinitialize (which may prompt for a password and then re-inits and logs in the client),
 * and starts a listener that reruns reinitialize after each batch of setting changes. When the
 * password expires, PasswordTimeoutHandler clears it and ReenterPasswordDialog asks for a new one;
 * saving it writes the settings, which brings control back through the listener to a new login.
 */
package com.allaza.AGEphone.Activity.Data.Contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ActivityResultManager;
import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrorHandling;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.AddressBookViewerActivity;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.ContactDetailsViewerActivity;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.AlarmManagerBasedTimer;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonecrmapi.AGEphoneCrmApi;
import com.allaza.agephonecrmapi.Contact;
import com.allaza.agephonecrmapi.ContactType;
import com.allaza.agephonecrmapi.Group;
import com.allaza.agephonecrmapi.SearchMode;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Only viewing and picking are supported. Create, edit and add-number requests are reported as
 * bugs, and contact-change listeners are only logged. The instance fields below exist only after
 * onStartBeingUsed has run.
 */
public class AgephoneCrmContactSource implements ContactSourceInterface {
    private static final String LOG_TAG = "AgephoneCrmContactSource";
    /**
     * Intent extra key that openViewContactActivity uses to pass the contact id string to
     * ContactDetailsViewerActivity.
     */
    public static final String IDENTIFIER_CONTACT_UNIQUE_ID = "contactUniqueId";

    /**
     * Created lazily on the first onStartBeingUsed and reused for later start and stop cycles;
     * onStopBeingUsed calls it without a null check.
     */
    private AgephoneCrmSettingDataChangeHandler settingDataChangeHandler = null;
    /**
     * Owns the single password timeout timer for this source; every start or reset stops the
     * previous timer first.
     */
    private PasswordTimeoutHandler passwordTimeoutHandler = new PasswordTimeoutHandler();

    /**
     * Resolved together in onStartBeingUsed, with this field doubling as the "already resolved"
     * flag. reinitialize, updateContactSourceDataBySettings and the change handler all read these
     * fields, so they depend on that call having run.
     */
    private IndexedPath domainIndexedPath = null;
    private IndexedPath tenantIdIndexedPath = null;
    private IndexedPath usernameIndexedPath = null;
    private IndexedPath passwordIndexedPath = null;
    private IndexedPath passwordValidityIndexedPath = null;
    private IndexedPath passwordLastUpdateTimestampIndexedPath = null;

    /**
     * Does no setup; all initialisation waits for onStartBeingUsed. Only this package and
     * subclasses can create instances.
     */
    protected AgephoneCrmContactSource() {
    }

    @Override
    public String getSettingIdentifier() {
        // The identifier is the enum constant's name, so this source is keyed as "AGEPHONE_CRM" in
        // settings.
        return ContactAccessor.BuiltinContactSource.AGEPHONE_CRM.name();
    }

    @Override
    public boolean isCallHistoryModeAvailable(SipGeneralSettings.CallHistoryMode callHistoryMode) {
        // PLUS_PHONE_BOOK_CLOUD is refused. Any mode not listed here is logged as a warning and
        // also refused, so a newly added mode stays unavailable until this switch names it.
        switch (callHistoryMode)
        {
            case AGEPHONE_CRM:
                return true;
            case PLUS_PHONE_BOOK_CLOUD:
                return false;
            case OWN:
                return true;
            case BOTH:
                return true;
            case NONE:
                return true;
            default:
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Unknown call history mode is in use");
                return false;
        }
    }

    /**
     * Each provider carries the global setting path that holds its default domain.
     */
    public enum AgephoneCrmProvider {
        CRM_AGEPHONE_BIZ(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_CRM_AGEPHONE_BIZ_PROVIDER_DOMAIN),
        CUSTOM(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_CUSTOM_PROVIDER_DOMAIN);

        private SettingPaths.GlobalSettingPath defaultDomainPath;

        AgephoneCrmProvider(SettingPaths.GlobalSettingPath defaultDomainPath) {
            this.defaultDomainPath = defaultDomainPath;
        }

        public SettingPaths.GlobalSettingPath getDefaultDomainPath() {
            return defaultDomainPath;
        }
    }

    @Override
    public boolean isAvailableForThisProject() {
        return true;
    }

    /**
     * Compares only the language code, so both "ja" and "ja_JP" give BEGINS_WITH (prefix
     * matching). Every other language, for example "de_DE", gets CONTAINS.
     */
    public static SearchMode defaultSearchModeForLocale(Locale locale)
    {
        if(locale.getLanguage().equals(Locale.JAPANESE.getLanguage()))
        {
            return SearchMode.BEGINS_WITH;
        }
        else
        {
            return SearchMode.CONTAINS;
        }
    }

    @Override
    public void onStartBeingUsed(Context context, boolean isStartupOrShutdown) {
        // Initialize setting paths
        if(domainIndexedPath == null) {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            try {
                domainIndexedPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_DOMAIN);
                tenantIdIndexedPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_TENANT_ID);
                usernameIndexedPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_USERNAME);
                passwordIndexedPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD);
                passwordValidityIndexedPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD_VALIDITY);
                passwordLastUpdateTimestampIndexedPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD_UPDATE_TIMESTAMP);
            } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
            }
        }

        // Arms the timer from the stored validity and update timestamp before reinitialize runs.
        // That timer read goes through GlobalSettingPath directly, so it does not need the indexed
        // paths.
        passwordTimeoutHandler.startOrUpdateTimeoutIfApplicable();
        reinitialize();

        // The handler is reused across start and stop cycles. Listening starts only after the
        // first reinitialize, so that initial login does not come from a change notification.
        if(settingDataChangeHandler == null) {
            settingDataChangeHandler = new AgephoneCrmSettingDataChangeHandler();
        }
        settingDataChangeHandler.startListeningForChanges();
        // Switching to this source at runtime also switches call history to the CRM's mode. During
        // startup or shutdown the stored call history mode is left as it is.
        if(!isStartupOrShutdown) {
            CallHistoryAccessor.setCallHistoryMode(SipGeneralSettings.CallHistoryMode.AGEPHONE_CRM);
        }
    }

    /**
     * Decides whether to prompt for a password, then always re-inits and logs in with the stored
     * settings. Expired and empty password: prompt with the timeout title. Expired with a
     * password: clear it (service process) and prompt (activity process). Not expired, with domain
     * and username set but no password: prompt with the confirmation title. Otherwise there is no
     * prompt. Example: an 8-hour validity with a timestamp 9 hours old and password "abc" is
     * expired, so the password is reset and the prompt is shown.
     */
    private void reinitialize() {
        ManagedLog.iTagged(LOG_TAG, "CRM", "(Re)Initializing AGEphoneCRM contact source");
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        boolean hasToAskUserToReenter = false;

        SipGeneralSettings.AgephoneCrmPasswordValidity validity = readCurrentPasswordValidityOrDefault();
        String password;
        try {
            password = settingsAccessor.readGlobalStringValue(passwordIndexedPath);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
            password = null;
        }
        // Null and "" both count as a missing password.
        boolean passwordIsInvalid = TextUtils.isEmpty(password);
        boolean passwordTimedOut;
        // INFINITE never expires, so the timestamp is not even read.
        if(validity == SipGeneralSettings.AgephoneCrmPasswordValidity.INFINITE) {
            passwordTimedOut = false;
        }
        else {
            try {
                String lastUpdateTimestamp = settingsAccessor.readGlobalStringValue(passwordLastUpdateTimestampIndexedPath);
                passwordTimedOut = validity.hasValidityTimedOut(lastUpdateTimestamp);
            } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                // An unreadable timestamp is treated as expired, which forces the user to re-enter
                // the password.
                passwordTimedOut = true;
            }
        }

        ManagedLog.dTagged(LOG_TAG, "CRM", "passwordTimedOut: %b", passwordTimedOut);
        ManagedLog.dTagged(LOG_TAG, "CRM", "passwordIsInvalid: %b", passwordIsInvalid);

        if(passwordTimedOut) {
            if(passwordIsInvalid)
            {
                ManagedLog.iTagged(LOG_TAG, "CRM", "Asking user to enter the password");
                askUserToReenterPassword(false);
            }
            else
            {
                ManagedLog.iTagged(LOG_TAG, "CRM", "Resetting password and asking user to enter the password");
                // resetPassword writes only in the SERVICE process and askUserToReenterPassword
                // shows only in the ACTIVITY process, so each process carries out its own half of
                // this call.
                resetPasswordAndAskUserToReenter(false);
            }
            hasToAskUserToReenter = true;
        } else {
            // Tenant id is not checked here. A missing password with domain and username set is
            // read as an incomplete login, and the dialog asks for confirmation rather than
            // reporting a timeout.
            boolean loginDataPresent;
            try {
                String domain = settingsAccessor.readGlobalStringValue(domainIndexedPath);
                String username = settingsAccessor.readGlobalStringValue(usernameIndexedPath);
                loginDataPresent = !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(username);
            } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                loginDataPresent = false;
            }
            if(loginDataPresent && passwordIsInvalid) {
                ManagedLog.iTagged(LOG_TAG, "CRM", "Login data is present except password, asking user to enter the password");
                askUserToReenterPassword(true);
                hasToAskUserToReenter = true;
            }
        }
        // Runs even when a prompt was raised. If the password is empty, including right after a
        // reset in the service process, updateContactSourceData de-initialises the client instead
        // of logging in.
        updateContactSourceDataBySettings();
        if(hasToAskUserToReenter) {
            // The authentication error that the missing password would cause is marked as covered,
            // because the password dialog already deals with it.
            CrmErrorHandling.manuallyMarkErrorAsCovered(new CrmErrors.CrmAuthenticationError());
        }
    }

    private static Uri buildPictureUrl(String picturePath) {
        try {
            return Uri.parse(AGEphoneCrmApi.getClient().getConfig().getApiRoot())
                    .buildUpon()
                    .path(picturePath)
                    .build();
        } catch (IllegalArgumentException e) {
            return Uri.EMPTY;
        }
    }

    /**
     * Reads the four login settings and hands them to updateContactSourceData. If any read fails,
     * the client is de-initialised so no login from earlier settings stays active.
     */
    private void updateContactSourceDataBySettings() {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        try {
            String domain = settingsAccessor.readGlobalStringValue(domainIndexedPath);
            String tenantId = settingsAccessor.readGlobalStringValue(tenantIdIndexedPath);
            String username = settingsAccessor.readGlobalStringValue(usernameIndexedPath);
            String password = settingsAccessor.readGlobalStringValue(passwordIndexedPath);
            updateContactSourceData(domain, tenantId, username, password);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e, "Could not read contact source settings, failed to set contact source!");
            AGEphoneCrmApi.deinit();
        }
    }

    private String adjustUrlStringIfMissingScheme(String urlString) {
        if(urlString.startsWith("http")) {
            return urlString;
        }

        ManagedLog.iTagged(LOG_TAG, "CRM", "Could not found http or https scheme in domain. will be appended https scheme");
        return  "https://" + urlString;
    }

    /**
     * Logs out of an existing session without waiting for the result; a failure is only logged as
     * a warning.
     */
    private void logoutIfAlreadyLoggedIn() {
        if(AGEphoneCrmApi.isInitialized() && AGEphoneCrmApi.getClient().isLoggedIn()) {
            AGEphoneCrmApi.getClient().logout().async(data -> {
                // no action needed
            }, error -> {
                ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, error, "Could not logout");
            });
        }
    }

    /* package */ void updateContactSourceData(String domain, String tenantId, String username, String password) {
        try {
            String userAgent = ApplicationBase.createUserAgentString();
            // The password is passed through ManagedLog.updatePasswordStringForLogOutput before it
            // is logged.
            ManagedLog.iTagged(LOG_TAG, "CRM", "Updating contact source (%s, %s, %s, %s, %s)", domain, tenantId, username, ManagedLog.updatePasswordStringForLogOutput(password), userAgent);

            logoutIfAlreadyLoggedIn();
            if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(tenantId) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                // Leave contact source without data
                ManagedLog.iTagged(LOG_TAG, "CRM", "Reset contact source because empty parameter");
                AGEphoneCrmApi.deinit();
            } else {
                domain = adjustUrlStringIfMissingScheme(domain);
                domain = Uri.withAppendedPath(Uri.parse(domain), "api/").toString();
                // Debug output on the client is enabled when the app build is debuggable or the
                // profile says so; the current default locale is passed as well.
                AGEphoneCrmApi.init(domain, userAgent, ApplicationBase.getApplicationName(), Locale.getDefault(), ApplicationBase.isDebuggable() || AGEphoneProfile.isDebug());

                AGEphoneCrmApi.getClient().login(tenantId, username, password).async(session -> {
                    CrmErrorHandling.clearErrors();
                }, error -> {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, error, "Could not login");
                });
            }
        } catch (IllegalArgumentException e) {
            // Uri parsing in this path can throw IllegalArgumentException; when it does, the
            // client is de-initialised, so no half-configured client remains.
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e, "Could not parse contact source url, failed to set contact source!");
            AGEphoneCrmApi.deinit();
        }
    }

    @Override
    public void onStopBeingUsed(boolean isStartupOrShutdown) {
        // Tears down only the listener, the dialog and the timer. The CRM client and its session
        // are not touched here.
        ManagedLog.iTagged(LOG_TAG, "CRM", "Disposing AGEphoneCRM contact source");
        settingDataChangeHandler.stopListeningForChanges();
        ReenterPasswordDialog.hideDialogIfShowing();
        passwordTimeoutHandler.stopExistingTimerIfApplicable();
    }

    @Override
    public void onSettingsBeingUpdated(Set<String> updatedSettingPaths)
    {
        // This callback has no real significance for AGEphoneCRM as all the changes are triggered directly via the listeners.
    }

    @Override
    public boolean supportsViewingContacts() {
        return true;
    }

    @Override
    public boolean supportsCreatingContacts() {
        return false;
    }

    @Override
    public boolean supportsEditingContacts() {
        return false;
    }

    @Override
    public boolean supportsAddingNumberToContacts() {
        return false;
    }

    @Override
    public boolean supportsPickingContacts() {
        return true;
    }

    @Override
    public boolean overridesMainActivityTabChange() {
        return false;
    }

    @Override
    public void addContactsChangeListener(ContactAccessor.ContactsChangeListener listener) {
        ManagedLog.v(LOG_TAG, "current source is not supported ContactsChangeListener");
    }

    @Override
    public void removeContactsChangeListener(ContactAccessor.ContactsChangeListener listener) {
        ManagedLog.v(LOG_TAG, "current source is not supported ContactsChangeListener");
    }

    @Override
    public boolean handleMainActivityTabChangeOverride(CustomTabHost.TabType oldTabTye, CustomTabHost.TabType newTabType) {
        return false;
    }

    /**
     * Nothing is cached locally, since every lookup goes to the CRM API.
     */
    @Override
    public void clearCache() {
    }

    /**
     * Maps one CRM contact onto ContactData, using the numeric id as a string for the unique
     * identifier. The group name and address fields are read without null checks, so getGroup()
     * and getAddress() must not return null. Phone comes before mobile and email before alternate
     * email, and empty values are skipped. Example: a contact with only a mobile number ends up
     * with exactly one phone number.
     */
    public static ContactData convertContactData(Contact contact) {
        ContactData.Builder builder = new ContactData.Builder();
        builder.setUniqueContactIdentifier(new ContactData.ContactUniqueIdentifier(String.valueOf(contact.getId())));
        builder.setFirstName(contact.getFirstName());
        builder.setLastName(contact.getLastName());
        builder.setPhoneticFirstName(contact.getPhoneticFirstName());
        builder.setPhoneticLastName(contact.getPhoneticLastName());
        builder.setJobTitle(contact.getTitle());
        builder.setOrganization(contact.getOrganization());
        builder.setDepartment(contact.getDepartment());
        builder.setGroupName(contact.getGroup().getName());
        // A picture URI is set only for a non-empty path, and the relative path is resolved
        // against the API root.
        if (!TextUtils.isEmpty(contact.getPicturePath())) {
            builder.setPictureUri(buildPictureUrl(contact.getPicturePath()));
        }
        builder.setPostalAddress(new ContactData.PostalAddress(
                contact.getAddress().getStreet1(),
                contact.getAddress().getStreet2(),
                contact.getAddress().getCity(),
                contact.getAddress().getState(),
                contact.getAddress().getZipcode(),
                contact.getAddress().getCountry()));
        if (!TextUtils.isEmpty(contact.getPhone())) {
            builder.addPhoneNumber(contact.getPhone());
        }
        if (!TextUtils.isEmpty(contact.getMobile())) {
            builder.addPhoneNumber(contact.getMobile());
        }
        if (!TextUtils.isEmpty(contact.getEmail())) {
            builder.addEmailAddress(contact.getEmail());
        }
        if (!TextUtils.isEmpty(contact.getAltEmail())) {
            builder.addEmailAddress(contact.getAltEmail());
        }
        builder.setIsValid(true);
        return builder.build();
    }

    /**
     * Maps a CRM group, including its contact count, onto GroupData and marks it valid.
     */
    private static GroupData convertGroupData(Group group)
    {
        GroupData.Builder builder = new GroupData.Builder();
        builder.setUniqueIdentifier(new GroupData.GroupUniqueIdentifier(String.valueOf(group.getId())));
        builder.setName(group.getName());
        builder.setContactsInGroupCount(group.getContactsCount());
        builder.setIsValid(true);

        return builder.build();
    }

    /**
     * Keys into AdditionalLookupParameters, whose values are strings: SearchMode or ContactType
     * constant names, and "true"/"false" for the contact count. "search_mode" is used by
     * contactLookup, while "contacts_search_mode" is used by the two group lookups.
     */
    public static final String NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_CONTACTS_SEARCH_MODE = "search_mode";
    public static final String NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_CONTACTS_SEARCH_STRING = "contacts_search_string";
    public static final String NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_CONTACT_TYPE = "address_book_type";
    public static final String NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_GROUPED_CONTACTS_SEARCH_MODE = "contacts_search_mode";
    public static final String NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_INCLUDE_CONTACTS_COUNT = "include_contacts_count";

    /**
     * Returns the PendingOperation at once and finishes it from the API callback. pageIndex is
     * zero-based here but one-based in the API, so page 0 requests API page 1. An empty mode or
     * type string is sent as null, and a string that is not a constant name makes valueOf throw
     * before any request is made. A success clears the CRM errors and copies the paging metadata;
     * a failure is classified by CrmErrorHandling and returned as a failed result.
     */
    @Override
    public PendingOperation<ContactAccessor.ContactLookupResult> contactLookup(final String searchString, final int pageIndex, final ContactAccessorNativeInterface.AdditionalLookupParameters additionalParameters) {
        final PendingOperation.Builder<ContactAccessor.ContactLookupResult> resultBuilder = new PendingOperation.Builder<>();
        String searchModeString = (String) additionalParameters.get(NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_CONTACTS_SEARCH_MODE);
        String contactTypeString = (String) additionalParameters.get(NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_CONTACT_TYPE);
        SearchMode mode = (!TextUtils.isEmpty(searchModeString)) ? SearchMode.valueOf(searchModeString) : null;
        ContactType type = (!TextUtils.isEmpty(contactTypeString)) ? ContactType.valueOf(contactTypeString) : null;
        AGEphoneCrmApi.getClient().getContacts(searchString, mode, type, pageIndex + 1, null).async(data -> {
            ManagedLog.iTagged(LOG_TAG, "CRM", "contactLookup() Received contact lookup result: success: %b (request: searchString: %s, pageIndex: %d)", true, searchString, pageIndex);
            CrmErrorHandling.clearErrors();
            // The list is presized to the page size and then copied into an array of the same
            // length for the result.
            List<ContactData> contactData = new ArrayList<>(data.getContacts().size());
            for (Contact contact : data.getContacts()) {
                contactData.add(convertContactData(contact));
            }
            ContactAccessorNativeInterface.LookupMetaData lookupMetaData = new ContactAccessorNativeInterface.LookupMetaData(
                    data.getMeta().getTotalEntryCount(),
                    data.getMeta().getTotalPageCount(),
                    data.getMeta().getEntriesPerPage(),
                    data.getMeta().getCurrentPageIndex(),
                    data.getMeta().getNextPageIndex());
            ContactAccessor.ContactLookupResult lookupResult = new ContactAccessor.ContactLookupResult(contactData.toArray(new ContactData[data.getContacts().size()]), lookupMetaData, additionalParameters);
            resultBuilder.handleOperationFinished(lookupResult);
        }, error -> {
            CrmErrors.CrmError e = CrmErrorHandling.handleError(error);
            resultBuilder.handleOperationFinished(ContactAccessor.ContactLookupResult.failed(e));
        });
        return resultBuilder.build();
    }

    /**
     * The identifier's string form is sent as the CRM contact id. A success returns a valid result
     * with null as the third argument; a failure returns a result classified by CrmErrorHandling.
     */
    @Override
    public PendingOperation<ContactAccessor.SpecificContactLookupResult> specificContactLookup(ContactData.ContactUniqueIdentifier uniqueContactIdentifier, ContactAccessorNativeInterface.AdditionalLookupParameters additionalParameters) {
        final PendingOperation.Builder<ContactAccessor.SpecificContactLookupResult> resultBuilder = new PendingOperation.Builder<>();
        AGEphoneCrmApi.getClient().getContactById(uniqueContactIdentifier.toString()).async(data -> {
            CrmErrorHandling.clearErrors();
            ContactData contactData = convertContactData(data);
            ContactAccessor.SpecificContactLookupResult lookupResult = new ContactAccessor.SpecificContactLookupResult(true, contactData, null);
            resultBuilder.handleOperationFinished(lookupResult);
        }, error -> {
            CrmErrors.CrmError e = CrmErrorHandling.handleError(error);
            resultBuilder.handleOperationFinished(ContactAccessor.SpecificContactLookupResult.failed(e));
        });
        return resultBuilder.build();
    }

    /**
     * Looks up a single contact by phone number and converts and reports it exactly as
     * specificContactLookup does.
     */
    @Override
    public PendingOperation<ContactAccessor.SpecificContactLookupResult> loadContactInfoByPhoneNumber(String phoneNumber, ContactAccessorNativeInterface.AdditionalLookupParameters additionalParameters) {
        final PendingOperation.Builder<ContactAccessor.SpecificContactLookupResult> resultBuilder = new PendingOperation.Builder<>();
        AGEphoneCrmApi.getClient().getContactByNumber(phoneNumber).async(data -> {
            CrmErrorHandling.clearErrors();
            ContactData contactData = convertContactData(data);
            ContactAccessor.SpecificContactLookupResult lookupResult = new ContactAccessor.SpecificContactLookupResult(true, contactData, null);
            resultBuilder.handleOperationFinished(lookupResult);
        }, error -> {
            CrmErrors.CrmError e = CrmErrorHandling.handleError(error);
            resultBuilder.handleOperationFinished(ContactAccessor.SpecificContactLookupResult.failed(e));
        });
        return resultBuilder.build();
    }

    /**
     * Uses the same zero-to-one-based page shift as contactLookup. The optional contacts search
     * string filters groups by their contacts.
     */
    @Override
    public PendingOperation<ContactAccessor.GroupLookupResult> groupLookup(int pageIndex, final ContactAccessorNativeInterface.AdditionalLookupParameters additionalParameters) {
        final PendingOperation.Builder<ContactAccessor.GroupLookupResult> resultBuilder = new PendingOperation.Builder<>();

        String contactsSearchString = (String) additionalParameters.get(NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_CONTACTS_SEARCH_STRING);
        String searchModeString = (String) additionalParameters.get(NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_GROUPED_CONTACTS_SEARCH_MODE);
        String includeCountString = (String) additionalParameters.get(NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_INCLUDE_CONTACTS_COUNT);
        SearchMode mode = (!TextUtils.isEmpty(searchModeString)) ? SearchMode.valueOf(searchModeString) : null;
        // An empty string gives null. Otherwise Boolean.valueOf is true only for "true" in any
        // letter case, and every other non-empty string gives false.
        Boolean includeContactsCount = (!TextUtils.isEmpty(includeCountString)) ? Boolean.valueOf(includeCountString) : null;
        AGEphoneCrmApi.getClient().getGroups(includeContactsCount, contactsSearchString, mode, pageIndex + 1, null).async(data -> {
            CrmErrorHandling.clearErrors();
            List<GroupData> groupData = new ArrayList<>(data.getGroups().size());
            for (Group group : data.getGroups()) {
                groupData.add(convertGroupData(group));
            }
            ContactAccessorNativeInterface.LookupMetaData lookupMetaData = new ContactAccessorNativeInterface.LookupMetaData(
                    data.getMeta().getTotalEntryCount(),
                    data.getMeta().getTotalPageCount(),
                    data.getMeta().getEntriesPerPage(),
                    data.getMeta().getCurrentPageIndex(),
                    data.getMeta().getNextPageIndex());
            ContactAccessor.GroupLookupResult lookupResult = new ContactAccessor.GroupLookupResult(true, groupData.toArray(new GroupData[data.getGroups().size()]), lookupMetaData, additionalParameters, null);
            resultBuilder.handleOperationFinished(lookupResult);
        }, error -> {
            CrmErrors.CrmError e = CrmErrorHandling.handleError(error);
            resultBuilder.handleOperationFinished(ContactAccessor.GroupLookupResult.failed(e));
        });
        return resultBuilder.build();
    }

    /**
     * Fetches one group by the string form of its identifier and returns it with the caller's
     * parameters attached.
     */
    @Override
    public PendingOperation<ContactAccessor.SpecificGroupLookupResult> specificGroupLookup(GroupData.GroupUniqueIdentifier groupIdentifier, final ContactAccessorNativeInterface.AdditionalLookupParameters additionalParameters) {
        final PendingOperation.Builder<ContactAccessor.SpecificGroupLookupResult> resultBuilder = new PendingOperation.Builder<>();
        AGEphoneCrmApi.getClient().getGroupById(groupIdentifier.toString()).async(data -> {
            CrmErrorHandling.clearErrors();
            GroupData groupData = convertGroupData(data);
            ContactAccessor.SpecificGroupLookupResult lookupResult = new ContactAccessor.SpecificGroupLookupResult(true, groupData, additionalParameters, null);
            resultBuilder.handleOperationFinished(lookupResult);
        }, error -> {
            CrmErrors.CrmError e = CrmErrorHandling.handleError(error);
            resultBuilder.handleOperationFinished(ContactAccessor.SpecificGroupLookupResult.failed(e));
        });
        return resultBuilder.build();
    }

    /**
     * Pages through one group's contacts, zero-to-one-based like the other lookups. The group
     * identifier is echoed back in the result so callers can match pages to the group.
     */
    @Override
    public PendingOperation<ContactAccessor.ContactsInGroupLookupResult> contactsInGroupLookup(final GroupData.GroupUniqueIdentifier groupIdentifier, int pageIndex, final ContactAccessorNativeInterface.AdditionalLookupParameters additionalParameters) {
        final PendingOperation.Builder<ContactAccessor.ContactsInGroupLookupResult> resultBuilder = new PendingOperation.Builder<>();

        String contactsSearchString = (String) additionalParameters.get(NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_CONTACTS_SEARCH_STRING);
        String searchModeString = (String) additionalParameters.get(NATIVE_ADDITIONAL_PARAMETERS_IDENTIFIER_GROUPED_CONTACTS_SEARCH_MODE);
        SearchMode mode = (!TextUtils.isEmpty(searchModeString)) ? SearchMode.valueOf(searchModeString) : null;
        AGEphoneCrmApi.getClient().getContactsInGroup(groupIdentifier.toString(), contactsSearchString, mode, pageIndex + 1, null).async(data -> {
            CrmErrorHandling.clearErrors();
            List<ContactData> contactData = new ArrayList<>(data.getContacts().size());
            for (Contact contact : data.getContacts()) {
                contactData.add(convertContactData(contact));
            }
            ContactAccessorNativeInterface.LookupMetaData lookupMetaData = new ContactAccessorNativeInterface.LookupMetaData(
                    data.getMeta().getTotalEntryCount(),
                    data.getMeta().getTotalPageCount(),
                    data.getMeta().getEntriesPerPage(),
                    data.getMeta().getCurrentPageIndex(),
                    data.getMeta().getNextPageIndex());
            ContactAccessor.ContactsInGroupLookupResult lookupResult = new ContactAccessor.ContactsInGroupLookupResult(true, groupIdentifier, contactData.toArray(new ContactData[data.getContacts().size()]), lookupMetaData, additionalParameters, null);
            resultBuilder.handleOperationFinished(lookupResult);
        }, error -> {
            CrmErrors.CrmError e = CrmErrorHandling.handleError(error);
            resultBuilder.handleOperationFinished(ContactAccessor.ContactsInGroupLookupResult.failed(e));
        });
        return resultBuilder.build();
    }

    /**
     * Watches the six CRM login settings. Each change only records what kind of change it was and
     * asks to be called once the whole batch is finished; that final callback then reruns
     * reinitialize and adjusts the timer. This way a password and its timestamp written together
     * cause a single re-login.
     */
    private class AgephoneCrmSettingDataChangeHandler implements SettingsAccessor.GlobalSettingChangeListener, SettingsAccessor.SettingChangesFinishedListener {
        private boolean passwordChangeOccurred = false;
        private boolean passwordValidityChangeOccurred = false;
        private boolean passwordResetOccurred = false;

        public AgephoneCrmSettingDataChangeHandler() {
        }

        /**
         * Registers this one object for all six paths, so the paths must already be resolved.
         * stopListeningForChanges removes it from all of them at once.
         */
        public void startListeningForChanges() {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            settingsAccessor.registerSpecificGlobalSettingChangeListener(AgephoneCrmContactSource.this.domainIndexedPath, this);
            settingsAccessor.registerSpecificGlobalSettingChangeListener(AgephoneCrmContactSource.this.tenantIdIndexedPath, this);
            settingsAccessor.registerSpecificGlobalSettingChangeListener(AgephoneCrmContactSource.this.usernameIndexedPath, this);
            settingsAccessor.registerSpecificGlobalSettingChangeListener(AgephoneCrmContactSource.this.passwordIndexedPath, this);
            settingsAccessor.registerSpecificGlobalSettingChangeListener(AgephoneCrmContactSource.this.passwordValidityIndexedPath, this);
            settingsAccessor.registerSpecificGlobalSettingChangeListener(AgephoneCrmContactSource.this.passwordLastUpdateTimestampIndexedPath, this);
        }

        public void stopListeningForChanges() {
            ApplicationBase.getSettingsAccessor().unregisterGlobalSettingChangeListener(this);
        }

        @Override
        public void onSettingChanged(SettingsAccessor.SettingChangeType changeType, GlobalSettingsDatabaseEntry oldEntry, GlobalSettingsDatabaseEntry newEntry, int changesetId) {
            ApplicationBase.getSettingsAccessor().registerSettingChangesFinishedListener(this);
            if(newEntry.getPath().equals(AgephoneCrmContactSource.this.passwordIndexedPath)) {
                passwordChangeOccurred = true;
                // An empty new password counts as a reset, whether it came from resetPassword or
                // from an empty entry in the dialog.
                if(newEntry.getStringValue().isEmpty()) {
                    passwordResetOccurred = true;
                }
            }
            if(newEntry.getPath().equals(AgephoneCrmContactSource.this.passwordValidityIndexedPath)) {
                passwordValidityChangeOccurred = true;
            }
        }

        @Override
        public void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter remainRegistered) {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Password settings changed");
            ManagedLog.dTagged(LOG_TAG, "CRM", "passwordChangeOccurred: %b", passwordChangeOccurred);
            ManagedLog.dTagged(LOG_TAG, "CRM", "passwordResetOccurred: %b", passwordResetOccurred);
            ManagedLog.dTagged(LOG_TAG, "CRM", "passwordValidityChangeOccurred: %b", passwordValidityChangeOccurred);
            // Unregisters after this batch; the next change registers the listener again.
            remainRegistered.setToFalse();

            // Any of the six paths changing, even the timestamp alone, re-reads all settings and
            // logs in again.
            AgephoneCrmContactSource.this.reinitialize();

            // A new non-empty password restarts the full validity period; updatePassword writes a
            // fresh timestamp in the same batch, so full and remaining time agree. A reset does
            // not arm a timer. A validity change alone recomputes the remaining time from the
            // stored timestamp.
            if(passwordChangeOccurred && !passwordResetOccurred) {
                AgephoneCrmContactSource.this.passwordTimeoutHandler.resetTimeoutIfApplicable();
            }
            else if(passwordValidityChangeOccurred) {
                AgephoneCrmContactSource.this.passwordTimeoutHandler.startOrUpdateTimeoutIfApplicable();
            }

            // Flags are cleared so the next batch starts from nothing.
            passwordChangeOccurred = false;
            passwordResetOccurred = false;
            passwordValidityChangeOccurred = false;
        }
    }

    private static void resetPasswordAndAskUserToReenter(boolean isConfirmation) {
        resetPassword();
        askUserToReenterPassword(isConfirmation);
    }

    /**
     * Only the ACTIVITY process shows the dialog; in any other process this does nothing.
     */
    private static void askUserToReenterPassword(boolean isConfirmation) {
        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY) {
            ReenterPasswordDialog.showDialog(isConfirmation);
        }
    }

    /**
     * Only the SERVICE process writes the reset; an empty value with isReset true leaves the old
     * timestamp in place.
     */
    private static void resetPassword() {
        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.SERVICE) {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Resetting password");
            updatePassword("", true);
        }
    }

    /**
     * Writes the password, and unless it is a reset also the current time as the update timestamp,
     * in one synchronous update collection. Write failures are reported as bugs.
     */
    private static void updatePassword(String password, boolean isReset) {
        ManagedLog.iTagged(LOG_TAG, "CRM", "Updating password (%s)", ManagedLog.updatePasswordStringForLogOutput(password));
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        try {
            GlobalSettings.GlobalSettingsUpdateCollection entryUpdates = new GlobalSettings.GlobalSettingsUpdateCollection();
            entryUpdates.addGlobalSettingUpdate(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD), password);
            if(!isReset) {
                entryUpdates.addGlobalSettingUpdate(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD_UPDATE_TIMESTAMP), SipGeneralSettings.AgephoneCrmPasswordValidity.currentTimeToString());
            }
            settingsAccessor.writeSettingRegularValuesSynchronous(entryUpdates);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
        }
    }

    /**
     * Reads the validity through the GlobalSettingPath directly, so it works before the indexed
     * paths are resolved. A read failure or a null from safeValueOf falls back to INFINITE, which
     * means the password never times out.
     */
    private static SipGeneralSettings.AgephoneCrmPasswordValidity readCurrentPasswordValidityOrDefault() {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        SipGeneralSettings.AgephoneCrmPasswordValidity validity;
        try {
            String validityString = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD_VALIDITY);
            validity = SipGeneralSettings.AgephoneCrmPasswordValidity.safeValueOf(validityString);
        } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                validity = null;
        }
        if(validity == null) {
            validity = SipGeneralSettings.AgephoneCrmPasswordValidity.INFINITE;
        }
        ManagedLog.dTagged(LOG_TAG, "CRM", "readCurrentPasswordValidityOrDefault() -> %s", validity);
        return validity;
    }

    @Override
    public PendingOperation<ContactAccessor.PictureLookupResult> contactPictureLookup(final Uri contactPictureUri) {
        // Picture URIs from convertContactData are absolute, so the generic remote picture loader
        // can fetch them.
        return ContactAccessor.remoteContactPictureLookup(contactPictureUri);
    }

    /**
     * Builds an array with as many slots as the stored count and fills slot i from entry i. A slot
     * whose entry cannot be read gets an empty PendingContactData, so the length still matches the
     * count. If the count itself cannot be read, an empty array is returned.
     */
    @Override
    public ContactData.PendingContactData[] loadQuickDialContacts() {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        try {
            int listCount = settingsAccessor.readGlobalIntValue(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_QUICK_DIAL_CONTACTS_LIST_COUNT);

            ContactData.PendingContactData[] returnContacts = new ContactData.PendingContactData[listCount];
            for (int i = 0; i < listCount; i++) {
                try {
                    IndexedPath indexedPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_QUICK_DIAL_CONTACTS_LIST_ENTRY, i);

                    String uniqueId = settingsAccessor.readGlobalStringValue(indexedPath);
                    returnContacts[i] = new ContactData.PendingContactData(new ContactData.ContactUniqueIdentifier(uniqueId));

                } catch (Exceptions.SettingBaseException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
                    returnContacts[i] = new ContactData.PendingContactData();
                }
            }

            return returnContacts;

        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            return new ContactData.PendingContactData[0];
        }
    }

    /**
     * Writes entries 0 to length−1 in one synchronous batch. The list count setting is not written
     * here, and entries beyond the array's length keep their old values. Each element must have a
     * current value with a unique identifier.
     */
    @Override
    public void saveQuickDialContacts(ContactData.PendingContactData[] contacts) {
        SettingsAccessor settingsAccessor =  ApplicationBase.getSettingsAccessor();

        int listCount = contacts.length;

        try {
            GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();

            for (int i = 0; i < listCount; i++) {
                IndexedPath indexedPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_QUICK_DIAL_CONTACTS_LIST_ENTRY, i);

                globalSettingsUpdateCollection.addGlobalSettingUpdate(indexedPath, contacts[i].getCurrentValue().getUniqueContactIdentifier().toString());
            }

            settingsAccessor.writeSettingRegularValuesSynchronous(globalSettingsUpdateCollection);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
        }
    }

    /**
     * Overwrites only the entry at index and returns false if the settings layer rejects the path
     * or the write.
     */
    @Override
    public boolean updateQuickDialContact(int index, ContactData.PendingContactData contact) {
        SettingsAccessor settingsAccessor =  ApplicationBase.getSettingsAccessor();
        try {
            IndexedPath indexedPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_QUICK_DIAL_CONTACTS_LIST_ENTRY, index);
            settingsAccessor.writeGlobalValue(indexedPath, contact.getCurrentValue().getUniqueContactIdentifier().toString());
            return true;

        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
            return false;
        }
    }

    @Override
    public void openViewContactActivity(Context context, ContactData.ContactUniqueIdentifier uniqueContactIdentifier) {
            // Uses an explicit component in this app's package and passes the contact id under
            // IDENTIFIER_CONTACT_UNIQUE_ID.
            Intent newIntent = new Intent();
            newIntent.setComponent(new ComponentName(ApplicationBase.getApplicationPackageName(), ContactDetailsViewerActivity.class.getName()));
            newIntent.putExtra(IDENTIFIER_CONTACT_UNIQUE_ID, uniqueContactIdentifier.toString());
            context.startActivity(newIntent);
    }

    @Override
    public void openCreateContactActivity(Context context, String presetPhoneNumber) {
        // Unsupported, matching supportsCreatingContacts returning false, so reaching this is
        // reported as a bug.
        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "not available");
    }

    @Override
    public void openAddNumberToContactActivity(Context context, String presetPhoneNumber) {
        // Unsupported, matching supportsAddingNumberToContacts returning false.
        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "not available");
    }

    @Override
    public void openEditContactActivity(Context context, ContactData.ContactUniqueIdentifier uniqueContactIdentifier) {
        // Unsupported, matching supportsEditingContacts returning false.
        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "not available");
    }

    /**
     * The picker is the app's own address book viewer, not a system contacts picker.
     */
    @Override
    public Intent getContactPickerIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ApplicationBase.getApplicationPackageName(), AddressBookViewerActivity.class.getName()));
        return intent;
    }

    /**
     * NO_HISTORY keeps the picker out of the back stack. The operation finishes with null on any
     * non-OK result, a missing result Intent or a missing data Uri. If the picker serialized the
     * contact under "pickedContactData", that contact is used directly; otherwise the contact is
     * looked up by an identifier built from the data Uri.
     */
    @Override
    public PendingOperation<ContactData> pickContact(final Activity sourceActivity) {
        final PendingOperation.Builder<ContactData> resultBuilder = new PendingOperation.Builder<>();

        Intent pickerIntent = getContactPickerIntent();
        pickerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        ActivityResultManager.startSafeActivityForResult(pickerIntent, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                resultBuilder.handleOperationFinished(null);
                return;
            }

            if (data == null) {
                ManagedLog.w(LOG_TAG, "pickContact() intent is null");
                resultBuilder.handleOperationFinished(null);
                return;
            }

            Uri contactUri = data.getData();
            if (contactUri == null) {
                ManagedLog.w(LOG_TAG, "pickContact() data is null");
                resultBuilder.handleOperationFinished(null);
                return;
            }

            ContactData contactData = (ContactData) data.getSerializableExtra("pickedContactData");
            if (contactData != null) {
                ManagedLog.i(LOG_TAG, "pickContact() contact selected");
                resultBuilder.handleOperationFinished(contactData);
            } else {
                ManagedLog.i(LOG_TAG, "pickContact() Selected contact not in result, performing lookup");
                ContactAccessor.specificContactLookupByIdOrDefault(new ContactData.ContactUniqueIdentifier(contactUri))
                        .addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.SpecificContactLookupResult>() {
                    @Override
                    public void onPendingOperationFinished(PendingOperation<ContactAccessor.SpecificContactLookupResult> operation, ContactAccessor.SpecificContactLookupResult result) {
                        if (result.lookupSucceeded) {
                            ManagedLog.i(LOG_TAG, "pickContact() lookup succeeded");
                            resultBuilder.handleOperationFinished(result.contactData);
                        } else {
                            ManagedLog.w(LOG_TAG, "pickContact() lookup did not succeed");
                            resultBuilder.handleOperationFinished(null);
                        }
                    }
                });
            }
        });
        return resultBuilder.build();
    }

    @Override
    public Intent getContactNumberPickerIntent() {
        // The same viewer as getContactPickerIntent, with "selectContactPhoneNumber" telling it to
        // let the user choose a number.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ApplicationBase.getApplicationPackageName(), AddressBookViewerActivity.class.getName()));
        intent.putExtra("selectContactPhoneNumber", true);
        return intent;
    }

    /**
     * Finishes with null on cancel, a missing Intent or a missing Uri. If the picker returned a
     * number under "pickedPickedPhoneNumber", the result is (contact, number). Otherwise a number
     * dialog is shown for the contact. The contact comes from the serialized extra, or from a
     * lookup by Uri when that extra is absent.
     */
    @Override
    public PendingOperation<Pair<ContactData, String>> pickContactNumber(final Activity sourceActivity) {
        final PendingOperation.Builder<Pair<ContactData, String>> resultBuilder = new PendingOperation.Builder<>();

        Intent pickerIntent = getContactNumberPickerIntent();
        pickerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        ActivityResultManager.startSafeActivityForResult(pickerIntent, (resultCode, data) -> {
            ManagedLog.d(LOG_TAG, "pickContactNumber() Result received (%d, %s)", resultCode, data);

            if (resultCode != Activity.RESULT_OK) {
                resultBuilder.handleOperationFinished(null);
                return;
            }

            if (data == null) {
                ManagedLog.w(LOG_TAG, "pickContactNumber() intent is null");
                resultBuilder.handleOperationFinished(null);
                return;
            }

            Uri contactUri = data.getData();
            if (contactUri == null) {
                ManagedLog.w(LOG_TAG, "pickContactNumber() data is null");
                resultBuilder.handleOperationFinished(null);
                return;
            }

            final String phoneNumber = data.getStringExtra("pickedPickedPhoneNumber");
            ContactAccessor.ContactNumberPickerDialog.ContactNumberPickerDialogCallback contactNumberPickerDialogCallback = null;
            // The dialog callback is needed only when no number came back. onNoNumberPicked
            // finishes with (contact, null) if the contact has no numbers at all, and with null if
            // the user just made no choice.
            if (phoneNumber == null) {
                ManagedLog.d(LOG_TAG, "pickContactNumber() no phone number was returned");
                contactNumberPickerDialogCallback = new ContactAccessor.ContactNumberPickerDialog.ContactNumberPickerDialogCallback() {
                    @Override
                    public void onNumberPicked(String pickedNumber, ContactData pickedContactData) {
                        ManagedLog.i(LOG_TAG, "pickContactNumber() Number was picked: %s", pickedNumber);
                        resultBuilder.handleOperationFinished(new Pair<>(pickedContactData, pickedNumber));
                    }

                    @Override
                    public void onNoNumberPicked(ContactData pickedContact, boolean contactHasNoPhoneNumbers) {
                        ManagedLog.i(LOG_TAG, "pickContactNumber() No number picked or available");
                        if (contactHasNoPhoneNumbers) {
                            resultBuilder.handleOperationFinished(new Pair<>(pickedContact, null));
                        } else {
                            resultBuilder.handleOperationFinished(null);
                        }
                    }

                };
            } else {
                ManagedLog.i(LOG_TAG, "pickContactNumber() Number was picked: %s", phoneNumber);
            }

            // The callback variable is assigned twice and so cannot be captured by the anonymous
            // class below; this final copy can.
            final ContactAccessor.ContactNumberPickerDialog.ContactNumberPickerDialogCallback contactNumberPickerDialogCallbackFinal = contactNumberPickerDialogCallback;
            final ContactData contactData = (ContactData) data.getSerializableExtra("pickedContactData");
            if (contactData != null) {
                ManagedLog.i(LOG_TAG, "pickContactNumber() Contact selected");
                if (phoneNumber != null) {
                    resultBuilder.handleOperationFinished(new Pair<>(contactData, phoneNumber));
                } else {
                    new ContactAccessor.ContactNumberPickerDialog().showOrTriggerCallback(sourceActivity, contactData, contactNumberPickerDialogCallbackFinal);
                }
            } else {
                ManagedLog.i(LOG_TAG, "pickContactNumber() Selected contact not in result, performing lookup");
                ContactAccessor.specificContactLookupByIdOrDefault(new ContactData.ContactUniqueIdentifier(contactUri))
                        .addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.SpecificContactLookupResult>() {
                    @Override
                    public void onPendingOperationFinished(PendingOperation<ContactAccessor.SpecificContactLookupResult> operation, ContactAccessor.SpecificContactLookupResult result) {
                        if (result.lookupSucceeded) {
                            ManagedLog.i(LOG_TAG, "pickContactNumber() lookup succeeded");
                            if (phoneNumber != null) {
                                resultBuilder.handleOperationFinished(new Pair<>(result.contactData, phoneNumber));
                            } else {
                                new ContactAccessor.ContactNumberPickerDialog().showOrTriggerCallback(sourceActivity, result.contactData, contactNumberPickerDialogCallbackFinal);
                            }
                        } else {
                            ManagedLog.w(LOG_TAG, "pickContactNumber() lookup did not succeed");
                            resultBuilder.handleOperationFinished(null);
                        }
                    }
                });
            }
        });
        return resultBuilder.build();
    }

    /**
     * Holds at most one timer; every start or reset cancels the existing one first. When the timer
     * fires, the password is cleared and the user is prompted.
     */
    private static class PasswordTimeoutHandler implements AlarmManagerBasedTimer.OnTimeoutByAlarmManagerBasedTimerListener
    {
        private AlarmManagerBasedTimer timoutTimer;

        public void resetTimeoutIfApplicable() {
            resetTimeoutIfApplicable(readCurrentPasswordValidityOrDefault());
        }

        /**
         * Starts the full validity period from now, which is right only straight after a new
         * password is saved. A null or INFINITE validity leaves no timer running.
         */
        public void resetTimeoutIfApplicable(SipGeneralSettings.AgephoneCrmPasswordValidity passwordValidity) {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Restarting password timeout timer");
            stopExistingTimerIfApplicable();
            if(passwordValidity == null || passwordValidity == SipGeneralSettings.AgephoneCrmPasswordValidity.INFINITE) {
                return;
            }
            startTimer(passwordValidity.getValidityTimeInMillis());
        }

        public void startOrUpdateTimeoutIfApplicable() {
            startOrUpdateTimeoutIfApplicable(readCurrentPasswordValidityOrDefault());
        }

        /**
         * Arms the timer for the validity time still left since the stored update timestamp. No
         * timer is armed if the timestamp cannot be read, the validity is INFINITE, or it has
         * already expired; reinitialize handles the expired case. Example: with an 8-hour validity
         * (28,800,000 ms) and an update 3 hours ago (10,800,000 ms), the delay is 18,000,000 ms,
         * which is 5 hours.
         */
        public void startOrUpdateTimeoutIfApplicable(SipGeneralSettings.AgephoneCrmPasswordValidity passwordValidity)
        {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Updating password timeout timer");

            stopExistingTimerIfApplicable();

            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            String lastUpdateTimestamp;
            try {
                lastUpdateTimestamp = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD_UPDATE_TIMESTAMP);
            } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                return;
            }

            if(passwordValidity == SipGeneralSettings.AgephoneCrmPasswordValidity.INFINITE) {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Password timing is not limited");
                return;
            }
            if(passwordValidity.hasValidityTimedOut(lastUpdateTimestamp)) {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Password is not valid anymore");
                return;
            }

            long timeoutTimeInMillis = passwordValidity.getValidityTimeInMillis();
            Date lastUpdateDate = SipGeneralSettings.AgephoneCrmPasswordValidity.toDate(lastUpdateTimestamp);
            // Adjust the timeout by the time that already passed since the last password update
            long timeoutTimeInMillisAdjustedByElapsedTime = timeoutTimeInMillis - (System.currentTimeMillis() - lastUpdateDate.getTime());

            // hasValidityTimedOut has already said the password is still valid, so a non-positive
            // remainder is a disagreement between the two calculations; it is reported as a bug
            // and no timer is armed.
            if(timeoutTimeInMillisAdjustedByElapsedTime > 0) {
                startTimer(timeoutTimeInMillisAdjustedByElapsedTime);
            }
            else
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Invalid timing");
            }
        }

        private void stopExistingTimerIfApplicable()
        {
            // Cancels and drops the handle so no earlier timer can fire after a new one is set.
            if (timoutTimer != null) {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Stopping existing timer for password timeout");
                timoutTimer.cancel();
                timoutTimer = null;
            }
        }

        private void startTimer(long delayInMilliseconds)
        {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Starting timer for password timeout (delay: %s)", delayInMilliseconds);
            // Keeps the returned handle so stopExistingTimerIfApplicable can cancel it later.
            timoutTimer = AlarmManagerBasedTimer.setTimer("AgephonCrmPasswordTimeout", delayInMilliseconds, PasswordTimeoutHandler.this);
        }

        @Override
        public void onTimeoutByAlarmManagerBasedTimer() {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Password timed out");
            // The same path as an expiry found in reinitialize: the SERVICE process clears the
            // password and the ACTIVITY process shows the timeout dialog.
            resetPasswordAndAskUserToReenter(false);
        }
    }

    /**
     * One dialog at a time, tracked in the static instance. If the main activity has not finished
     * starting, or no activity is in front, showing is postponed until one of the callbacks below
     * fires. A shutdown cancels the postponed show. Dismissing the dialog clears the static
     * instance.
     */
    private static class ReenterPasswordDialog implements DialogInterface.OnDismissListener, DialogManager.MessageBoxDialogLayoutInflatedCallback, ApplicationBase.CurrentActivityChangeListener, AGEphone.ShutdownCallback, AGEphone.StartupCompletedCallback {
        private static ReenterPasswordDialog instance;

        private Dialog dialog = null;
        private EditText passwordInput = null;
        /**
         * Selects the confirmation title instead of the timeout title; set once per instance.
         */
        private boolean isConfirmation;

        public ReenterPasswordDialog(boolean isConfirmation)
        {
            this.isConfirmation = isConfirmation;
        }

        public static void showDialog(boolean isConfirmation) {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Showing password timeout dialog");

            // A dialog already on screen is kept, and the isConfirmation of this later call is
            // ignored.
            if(instance != null && instance.dialog != null && instance.dialog.isShowing()) {
                ManagedLog.iTagged(LOG_TAG, "CRM", "Dialog is already showing");
                return;
            }
            if(instance != null) {
                // A previous instance that exists but is not showing, for example one still
                // waiting for an activity, is dropped before a new instance replaces it.
                hideDialogIfShowing();
            }
            instance = new ReenterPasswordDialog(isConfirmation);
            instance.show();
        }

        public static void hideDialogIfShowing() {
            try {
                ManagedLog.iTagged(LOG_TAG, "CRM", "Hiding password timeout dialog");

                // The static instance is cleared before dismissing, so the onDismiss callback and
                // later showDialog calls find no stale instance.
                ReenterPasswordDialog dialog = instance;
                instance = null;
                boolean dialogWasShowing = false;
                if (dialog != null) {
                    Dialog alertDialog = dialog.dialog;
                    dialog.dialog = null;
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        dialogWasShowing = true;
                    }

                }
                if (!dialogWasShowing) {
                    ManagedLog.iTagged(LOG_TAG, "CRM", "Dialog was not showing");
                }
            } catch (java.lang.IllegalArgumentException e) {
                // dismiss can throw IllegalArgumentException; that is reported as a known issue
                // instead of being passed on.
                ErrorManager.handleKnownException(ErrorManager.KnownIssueType.EXCEPTION_ON_HIDE_AGEPHONE_CRM_PASSWORD_DIALOG, ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
            }
        }

        private void show() {
            ManagedLog.i(LOG_TAG, "Showing password reset dialog");
            // Postponed until main activity startup; the shutdown callback lets the dialog give up
            // if the app closes first.
            if(!GlobalClassAccess.getMainActivity().hasStartupCompleted()) {
                ManagedLog.i(LOG_TAG, "Postponing display of password reset dialog as main activity has not yet started up");
                GlobalClassAccess.getMainActivity().addStartupCompletedCallback(this);
                GlobalClassAccess.getMainActivity().addShutdownCallback(this);
                return;
            }
            // Postponed until some activity is current, because the message box needs an activity
            // to attach to.
            if(ApplicationBase.getCurrentActivity() == null) {
                ManagedLog.i(LOG_TAG, "Postponing display of password reset dialog as currently no activity is displayed");
                ApplicationBase.addCurrentActivityChangeListener(this);
                GlobalClassAccess.getMainActivity().addShutdownCallback(this);
                return;
            }

            // A dialog built earlier by this instance is shown again instead of being built a
            // second time.
            if(dialog != null) {
                dialog.show();
                return;
            }
            DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();

            if(isConfirmation) {
                messageBoxData.titleResourceId = R.string.agephone_crm_password_confirmation_dialog_title;
            }
            else
            {
                messageBoxData.titleResourceId = R.string.agephone_crm_password_timeout_dialog_title;
            }

            messageBoxData.layoutResourceId = R.layout.dialog_agephone_crm_password;
            messageBoxData.positiveButtonTextResourceId = R.string.save;
            messageBoxData.positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Password updated via timeout dialog");

                    if(passwordInput != null)
                    {
                        // Saving writes the password together with a fresh timestamp, and the
                        // change handler then logs in again. An empty entry is written as "",
                        // which the handler treats as a reset, so no new timeout is armed.
                        updatePassword(passwordInput.getText().toString(), false);
                    }
                    else {
                        // Happens when the layout callback never supplied the Password field.
                        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "View component is invalid");
                    }

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            };
            messageBoxData.negativeButtonTextResourceId = R.string.cancel;
            // Cancelling only records the interaction; the stored password stays as it was.
            messageBoxData.negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Password timeout/update dialog canceled");
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            };
            // The dialog cannot be cancelled with back or an outside tap, so only the buttons
            // close it.
            messageBoxData.isCancelable = false;
            messageBoxData.messageBoxDialogLayoutInflatedCallback = this;
            messageBoxData.onDismissListener = this;

            dialog = DialogManager.showMessageBox(messageBoxData);
        }

        @Override
        public void onDialogLayoutInflated(AlertDialog dialog, View layout) {
            // Captures the field that the save handler reads. If R.id.Password is absent from the
            // layout, passwordInput stays null.
            passwordInput = (EditText) layout.findViewById(R.id.Password);
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.MULTIPLE_POSSIBLE, "Password timeout/update dialog dismissed");
            // Clearing both references lets the next showDialog build a new dialog instead of
            // reusing a dismissed one.
            dialog = null;
            instance = null;
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.MULTIPLE_POSSIBLE);
        }

        /**
         * Removes all three registrations, whichever of them were actually added, so the postponed
         * show runs at most once.
         */
        private void cleanUpActivityStateListeners() {
            ApplicationBase.removeCurrentActivityChangeListener(this);
            GlobalClassAccess.getMainActivity().removeShutdownCallback(this);
            GlobalClassAccess.getMainActivity().removeStartupCompletedCallback(this);
        }

        @Override
        public void onActivityShutdown() {
            ManagedLog.i(LOG_TAG, "App is shutting down, giving up trying to show password reset dialog...");
            cleanUpActivityStateListeners();
        }

        @Override
        public void onCurrentActivityChanged(BaseActivityClasses.AgephoneActivityInterface newActivity, BaseActivityClasses.AgephoneActivityInterface formerActivity) {
            // A null new activity means none is in front yet, so the listener stays registered and
            // keeps waiting.
            if(newActivity != null) {
                ManagedLog.i(LOG_TAG, "Activity is displayed now, trying to show password reset dialog...");
                cleanUpActivityStateListeners();
                show();
            }
        }

        @Override
        public void onActivityStartupCompleted(AGEphone activity) {
            ManagedLog.i(LOG_TAG, "Activity startup completed, trying to show password reset dialog...");
            // Listeners are removed before show() is retried; if show() has to postpone again, it
            // registers them afresh.
            cleanUpActivityStateListeners();
            show();
        }
    }

}
