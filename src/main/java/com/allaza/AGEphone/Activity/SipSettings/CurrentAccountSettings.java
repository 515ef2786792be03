/*
 * Keeps an in-memory copy of one SIP account's settings (domain, user id, authentication id,
 * password, display name, proxy, registrar, register expiry, q value and enable flag) and writes
 * changed values back through a SettingsAccessor. Loading works in two steps. queryForSettings
 * adds the ten account paths to a query collection, and storeQueryResults copies the fetched
 * values into the fields. The invalid profile id skips the query and resets the fields to defaults
 * instead. Writes go through update, and two wrappers around it differ only in which setting
 * errors reach the caller. updateValuesAndHandleExceptions compares its arguments with the stored
 * fields and persists them only when something differs.
 */
package com.allaza.AGEphone.Activity.SipSettings;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundCollectionException;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Exceptions.SettingNotFoundException;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsUpdateCollection;
import com.allaza.AGEphone.Settings.ProfileSettings.SpecificProfileSettingsQueryForValueCollection;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;

public class CurrentAccountSettings {
    private static final String LOG_TAG = "CurrentAccountSettings";

    /**
     * String fields start empty so that the equals calls in updateValuesAndHandleExceptions have a
     * non-null receiver even when loading failed before these fields were assigned.
     */
    private String domain = "";
    private String userId = "";
    private String authenticationId = "";
    private String password = "";
    private String displayName = "";
    private String proxy = "";
    private String registrar = "";
    /**
     * Has no initializer, so it stays 0 unless resetToBasicDefaultValues or a successful query
     * sets it. For example, when the query in the first constructor throws
     * EntryNotFoundCollectionException, this ends up 0 rather than
     * SipTypes.DEFAULT_REGISTER_EXPIRES.
     */
    private int registerExpires;
    private int qValue = 0;
    private boolean isEnable = false;

    /**
     * If the query fails with EntryNotFoundCollectionException, the error goes to ErrorManager and
     * every field keeps its initializer value.
     */
    public CurrentAccountSettings(ProfileUniqueIdentifier profileUniqueId, final SettingsAccessor settingsAccessor) {
        if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            resetToBasicDefaultValues();
        } else {
            try {
                // queryForSettings returns the same collection it receives, now holding the ten
                // account paths. That collection, built for profileUniqueId, is passed straight to
                // the result collection constructor.
                ProfileSettings.SpecificProfileSettingsResultCollection results 
                        = new ProfileSettings.SpecificProfileSettingsResultCollection(
                        queryForSettings(settingsAccessor,
                                new ProfileSettings.SpecificProfileSettingsQueryForValueCollection(
                                        profileUniqueId)), settingsAccessor);

                storeQueryResults(settingsAccessor, results);

            } catch (EntryNotFoundCollectionException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            }
        }
    }

    /**
     * Accepts results that are already fetched. The profile id checked is the one carried by
     * queryResult, not the accessor's current profile. The results must contain every path that
     * storeQueryResults reads.
     */
    public CurrentAccountSettings(final SettingsAccessor settingsAccessor,
            final ProfileSettings.SpecificProfileSettingsResultCollection queryResult) {
        storeQueryResults(settingsAccessor, queryResult);
    }

    /**
     * Loads whichever profile the accessor reports as current. If that id is
     * INVALID_PROFILE_UNIQUE_ID, the fields get the basic defaults.
     */
    public CurrentAccountSettings(final SettingsAccessor settingsAccessor) {
        this(settingsAccessor.readCurrentProfileUniqueId(), settingsAccessor);
    }

    private void storeQueryResults(final SettingsAccessor settingsAccessor,
                                   final ProfileSettings.SpecificProfileSettingsResultCollection queryResult) {
        if (queryResult.getProfileUniqueId() == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            resetToBasicDefaultValues();
        } else {
            // Fields are assigned one at a time in this order, so a SettingBaseException part way
            // through leaves a mix. For example, if the ACCOUNT_PROXY lookup throws, domain
            // through displayName hold new values, while proxy, registrar, registerExpires, qValue
            // and isEnable keep their previous values.
            try {
                domain = queryResult.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_DOMAIN));
                userId = queryResult.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_USER_ID));
                authenticationId = queryResult.getStringValue(settingsAccessor.getIndexedPath(
                        ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID));
                password = queryResult.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_PASSWORD));
                displayName = queryResult.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_DISPLAY_NAME));
                proxy = queryResult.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_PROXY));
                registrar = queryResult.getStringValue(settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_REGISTRAR));
                // registerExpires and qValue are read as ints and isEnable as a boolean. The path
                // types must match these getters.
                registerExpires = queryResult.getIntValue(settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_REGISTER_EXPIRES));
                qValue = queryResult.getIntValue(settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_Q_VALUE));
                isEnable = queryResult.getBooleanValue(settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_IS_ENABLE));
            } catch (SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            }
        }
    }

    /**
     * The paths added here must stay in step with those read in storeQueryResults. If one
     * getIndexedPath or add call throws, the paths after it are not added. The error is reported,
     * and the partly filled collection is still returned.
     */
    public static SpecificProfileSettingsQueryForValueCollection queryForSettings(
            final SettingsAccessor settingsAccessor,
            SpecificProfileSettingsQueryForValueCollection queryCollection) {
        try {
            queryCollection.addCurrentProfileSettingQueryForValue(
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_DOMAIN));
            queryCollection.addCurrentProfileSettingQueryForValue(
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_USER_ID));
            queryCollection.addCurrentProfileSettingQueryForValue(
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID));
            queryCollection.addCurrentProfileSettingQueryForValue(
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_PASSWORD));
            queryCollection.addCurrentProfileSettingQueryForValue(
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_DISPLAY_NAME));
            queryCollection.addCurrentProfileSettingQueryForValue(
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_PROXY));
            queryCollection.addCurrentProfileSettingQueryForValue(
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_REGISTRAR));
            queryCollection.addCurrentProfileSettingQueryForValue(
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_REGISTER_EXPIRES));
            queryCollection.addCurrentProfileSettingQueryForValue(
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_Q_VALUE));
            queryCollection.addCurrentProfileSettingQueryForValue(
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_IS_ENABLE));
        } catch (SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }

        return queryCollection;
    }

    /**
     * Catches every SettingBaseException, including ValidityCheckFailedExceptionCollection (a
     * subclass, since the inner catch order compiles), so no setting error reaches the caller.
     * Errors are only reported to ErrorManager.
     */
    public static void updateAndHandleExceptions(final SettingsAccessor settingsAccessor,
                                                 boolean useSynchronousUpdate, String userId, String authenticationId,
                                                 String displayName, String password, String domain,
                                                 String proxy, String registrar, Integer registerExpires) {
        try {
            updateAndHandleBasicExceptions(settingsAccessor, useSynchronousUpdate, userId, authenticationId,
                    displayName, password, domain, proxy, registrar, registerExpires);
        } catch (SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Setting errors from update, other than validity check failures, are reported through
     * ErrorManager rather than thrown to the caller.
     */
    public static void updateAndHandleBasicExceptions(final SettingsAccessor settingsAccessor,
                                                 boolean useSynchronousUpdate,
                                                 String userId, String authenticationId, String displayName,
                                                 String password, String domain,
                                                 String proxy, String registrar, Integer registerExpires)
            throws ValidityCheckFailedExceptionCollection {
        try {
            update(settingsAccessor, useSynchronousUpdate, userId, authenticationId,
                    displayName, password, domain, proxy, registrar, registerExpires);
        } catch (ValidityCheckFailedExceptionCollection e) {
            // This catch must come before the broader SettingBaseException catch below. Otherwise
            // validity failures would be swallowed instead of rethrown to the caller.
            throw e;
        } catch (SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * A null argument means that setting is left unchanged; only non-null values are queued. The
     * target is the accessor's current profile, which need not be the profile this object was
     * loaded from. qValue and the enable flag cannot be written here. For example, if only domain
     * is "sip.example" and everything else is null, the collection gets one entry and one write
     * follows.
     */
    public static void update(final SettingsAccessor settingsAccessor,
                              boolean useSynchronousUpdate, String userId, String authenticationId, String displayName,
                              String password, String domain,
                              String proxy, String registrar, Integer registerExpires)
            throws ValidityCheckFailedExceptionCollection, EntryNotFoundException,
            SettingPathInconsistencyException, SettingNotFoundException {

        ProfileSettingsUpdateCollection updateCollection = new ProfileSettingsUpdateCollection();
        ProfileUniqueIdentifier profileUniqueId = settingsAccessor.readCurrentProfileUniqueId();

        if (domain != null) {
            updateCollection.addOrReplaceProfileSettingUpdate(profileUniqueId,
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_DOMAIN), domain);
        }
        if (userId != null) {
            updateCollection.addOrReplaceProfileSettingUpdate(profileUniqueId,
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_USER_ID), userId);
        }
        if (authenticationId != null) {
            updateCollection.addOrReplaceProfileSettingUpdate(profileUniqueId,
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID), authenticationId);
        }
        if (password != null) {
            updateCollection.addOrReplaceProfileSettingUpdate(profileUniqueId,
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_PASSWORD), password);
        }
        if (displayName != null) {
            updateCollection.addOrReplaceProfileSettingUpdate(profileUniqueId,
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_DISPLAY_NAME), displayName);
        }
        if (proxy != null) {
            updateCollection.addOrReplaceProfileSettingUpdate(profileUniqueId,
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_PROXY), proxy);
        }
        if (registrar != null) {
            updateCollection.addOrReplaceProfileSettingUpdate(profileUniqueId,
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_REGISTRAR), registrar);
        }
        // registerExpires is boxed so that null can mean "not given". It is unboxed only after the
        // null check.
        if (registerExpires != null) {
            updateCollection.addOrReplaceProfileSettingUpdate(profileUniqueId,
                    settingsAccessor.getIndexedPath(ProfileSettingPath.ACCOUNT_REGISTER_EXPIRES), registerExpires.intValue());
        }
        // When every argument is null, the collection stays empty and no write of either kind is
        // issued.
        if (!updateCollection.isEmpty()) {
            // In the asynchronous case, the new values may not be stored yet when this method
            // returns.
            if (useSynchronousUpdate) {
                settingsAccessor.writeSettingRegularValuesSynchronous(updateCollection);
            } else {
                settingsAccessor.writeSettingRegularValuesAsynchronous(updateCollection);
            }
        }
    }

    /**
     * Returns true when at least one non-null argument differs from the stored field. Example:
     * stored userId "100" and password "old", with arguments userId "100", password "new" and the
     * rest null, gives true. Both values are then sent. Comparison uses this object's fields, not
     * freshly read storage.
     */
    public boolean updateValuesAndHandleExceptions(final SettingsAccessor settingsAccessor,
                                               boolean useSynchronousUpdate,
                                               String userId, String authenticationId, String displayName,
                                               String password, String domain,
                                               String proxy, String registrar,
                                               Integer registerExpires) {
        boolean hasAccountSettingsUpdate = false;

        hasAccountSettingsUpdate |= userId != null && !this.userId.equals(userId);
        hasAccountSettingsUpdate |= authenticationId != null && !this.authenticationId.equals(authenticationId);
        hasAccountSettingsUpdate |= displayName != null && !this.displayName.equals(displayName);
        hasAccountSettingsUpdate |= password != null && !this.password.equals(password);
        hasAccountSettingsUpdate |= domain != null && !this.domain.equals(domain);
        hasAccountSettingsUpdate |= proxy != null && !this.proxy.equals(proxy);
        hasAccountSettingsUpdate |= registrar != null && !this.registrar.equals(registrar);
        // Comparing an int with an Integer unboxes the Integer, so the numbers are compared rather
        // than object references. Null is excluded first, so unboxing cannot fail.
        hasAccountSettingsUpdate |= registerExpires != null && this.registerExpires != registerExpires;

        // Once any field differs, every non-null argument is copied and written, including ones
        // equal to the stored value. When nothing differs, no write happens at all.
        if (hasAccountSettingsUpdate) {
            if (domain != null) {
                this.domain = domain;
            }
            if (userId != null) {
                this.userId = userId;
            }
            if (authenticationId != null) {
                this.authenticationId = authenticationId;
            }
            if (password != null) {
                this.password = password;
            }
            if (displayName != null) {
                this.displayName = displayName;
            }
            if (proxy != null) {
                this.proxy = proxy;
            }
            if (registrar != null) {
                this.registrar = registrar;
            }
            if (registerExpires != null) {
                this.registerExpires = registerExpires;
            }

            // The fields are already updated before this call. Setting errors during the write are
            // reported to ErrorManager and do not restore the earlier field values.
            updateAndHandleExceptions(settingsAccessor, useSynchronousUpdate, userId, authenticationId,
                    displayName, password, domain, proxy, registrar, registerExpires);
        }

        return hasAccountSettingsUpdate;
    }

    /**
     * Used for the invalid profile id. It is the only place in this class that gives
     * registerExpires the SipTypes default instead of 0.
     */
    private void resetToBasicDefaultValues() {
        domain = "";
        userId = "";
        authenticationId = "";
        password = "";
        displayName = "";
        proxy = "";
        registrar = "";
        registerExpires = SipTypes.DEFAULT_REGISTER_EXPIRES;
        qValue = 0;
        isEnable = false;
    }

    /**
     * True only when userId and domain are both non-empty according to TextUtils.isEmpty. The
     * password, proxy and registrar fields are not checked.
     */
    public boolean hasValidAccountInformation() {
        return AccountSettings.hasValidAccountInformation(userId, domain);
    }

    public String getDomain() {
        return domain;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthenticationId() {
        return authenticationId;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProxy() {
        return proxy;
    }

    public String getRegistrar() {
        return registrar;
    }

    public int getRegisterExpires() {
        return registerExpires;
    }

    /**
     * qValue and isEnable are only ever set by loading or reset. None of the update methods in
     * this class changes them.
     */
    public int getQValue() {
        return qValue;
    }

    public boolean isEnable() {
        return isEnable;
    }
}
