/*
 * Loads the network-related SIP settings into one object and writes some of them back. The global
 * keep-alive type and mobile-network binding sit alongside per-profile preferred-network,
 * protocol, STUN, keep-alive, TURN, ICE and restart options. The static query builders add setting
 * paths to query collections, a settings accessor runs them, and storeQueryResults copies each
 * result group into fields, falling back to fixed defaults when a group is null. Only the STUN and
 * keep-alive values can be written back; the write passes through three layers that differ only in
 * which exceptions they log. PreferredNetworkDescription is a value type stating which connections
 * count as the preferred network.
 */
package com.allaza.AGEphone.Activity.SipSettings;

import static com.allaza.AGEphone.Helper.ErrorManager.handleException;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Exceptions.SettingNotFoundException;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsUpdateCollection;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;

import java.util.List;

/**
 * Within this class, fields change only in storeQueryResults during construction and in
 * updateValuesAndHandleExceptions, so seeing newer stored values needs a new instance.
 */
public class CurrentNetworkSettings {
	/**
	 * Tag passed to handleException by every catch block in this class, including the static
	 * methods.
	 */
	private final static String LOG_TAG = "CurrentNetworkSettings";

	// global settings
    SipTypes.KeepAliveType keepAliveType = SipTypes.KeepAliveType.DEFAULT_VALUE;
    boolean bindMobileNetwork = false;

	// profile settings
    PreferredNetworkDescription preferredNetworkDescription = new PreferredNetworkDescription();
    /**
     * No initializer, so these two are false until a profile result is stored or the profile
     * defaults are applied.
     */
    boolean                     switchToAccountWhenEnteringPreferredNetwork;
    boolean                     limitAccountUsageToPreferredNetwork;
    private SipTypes.InternetProtocol internetProtocol          = SipTypes.InternetProtocol.DEFAULT_VALUE;
    private boolean             useStun                         = false;
    private boolean             usePrimaryStunServer            = false;
    private boolean             useSecondaryStunServer          = false;
    private boolean             useKeepAliveWifi                = true;
    private boolean             useKeepAliveMobile              = true;
    /**
     * The initial 15 for both intervals is the same value resetProfileSettingsToBasicDefaultValues
     * assigns.
     */
    private int                 keepAliveIntervalWifi           = 15;
    private int                 keepAliveIntervalMobile         = 15;
    private String              primaryStunServer               = "";
    private String              secondaryStunServer             = "";
    /**
     * Fields from useTurn down have no initializer, so they hold false or null until a profile
     * result is read. Among them, resetProfileSettingsToBasicDefaultValues assigns only
     * restartWhenTransportDisconnected.
     */
    private boolean             useTurn;
    private String              turnDomain;
    private String              turnRealm;
    private String              turnUser;
    private String              turnPassword;
    private boolean             useIce;
    private boolean             wifiControl;
    private boolean             restartWhenTransportDisconnected;

	/**
	 * Runs both queries itself and then stores whatever came back. A failed global read or a
	 * skipped or failed profile read leaves that result null, so its group gets defaults instead
	 * of stopping construction.
	 */
	public CurrentNetworkSettings(ProfileUniqueIdentifier uniqueIdOfAccountToUse, SettingsAccessor settingsAccessor) {
        GlobalSettings.GlobalSettingsResultCollection queryResultsGlobal = null;
        ProfileSettings.SpecificProfileSettingsResultCollection queryResultsProfile = null;

        try {
            // queryForGlobalSettings fills a fresh collection with the two global paths, and the
            // accessor then reads their values.
            queryResultsGlobal = settingsAccessor.readGlobalSettingRegularValues(queryForGlobalSettings(settingsAccessor, new GlobalSettings.GlobalSettingsQueryForValueCollection()));
        } catch (SettingBaseException e) {
            handleException(ErrorEventType.ERROR, LOG_TAG, e);
            // When the read throws, the variable is still null from its declaration. The
            // assignment keeps the path to resetGlobalSettingsToBasicDefaultValues explicit.
            queryResultsGlobal = null;
        }

        try {
            // With the invalid profile id no profile query is built, queryResultsProfile stays
            // null and every profile field gets its basic default.
            if (uniqueIdOfAccountToUse != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
                // The result collection is built from a query that holds only the paths
                // queryForProfileSettings adds, scoped to the given profile id.
                queryResultsProfile = new ProfileSettings.SpecificProfileSettingsResultCollection(queryForProfileSettings(settingsAccessor, new ProfileSettings.SpecificProfileSettingsQueryForValueCollection(uniqueIdOfAccountToUse)), settingsAccessor);
            }
        } catch (SettingBaseException e) {
            handleException(ErrorEventType.ERROR, LOG_TAG, e);
        }

        // Called even after errors, so every instance ends with each group either stored from
        // results or reset to defaults.
        storeQueryResults(settingsAccessor, queryResultsGlobal, queryResultsProfile);
    }

    /**
     * For callers that already ran queries built with queryForGlobalSettings and
     * queryForProfileSettings, so no second read is needed. Passing null for either result gives
     * defaults for that group.
     */
    public CurrentNetworkSettings(SettingsAccessor settingsAccessor, GlobalSettings.GlobalSettingsResultCollection queryResultsGlobal, ProfileSettings.SpecificProfileSettingsResultCollection queryResultsProfile) {
        storeQueryResults(settingsAccessor, queryResultsGlobal, queryResultsProfile);
    }

    public CurrentNetworkSettings(SettingsAccessor settingsAccessor) {
        // The profile is whichever one the accessor reports as current. If that is the invalid id,
        // the profile fields fall back to defaults.
        this(settingsAccessor.readCurrentProfileUniqueId(), settingsAccessor);
    }
	
	/**
	 * Handles the two groups independently. Inside a group the reads run in order, and the first
	 * SettingBaseException stops the rest of that group. For example, if reading NETWORK_USE_TURN
	 * fails, the preferred-network, STUN and keep-alive values are already stored, while the TURN,
	 * ICE, wifi-control and restart fields keep their earlier values.
	 */
	private void storeQueryResults(SettingsAccessor settingsAccessor, GlobalSettings.GlobalSettingsResultCollection queryResultsGlobal, ProfileSettings.SpecificProfileSettingsResultCollection queryResultsProfile) {
        if (queryResultsGlobal == null) {
            resetGlobalSettingsToBasicDefaultValues();
        }
        else {
            try {
                // The stored keep-alive type is a string, and safeValueOf turns it into the enum
                // used by getKeepAliveType.
                this.keepAliveType        = SipTypes.KeepAliveType.safeValueOf(queryResultsGlobal.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.NETWORK_KEEP_ALIVE_TYPE)));

                this.bindMobileNetwork    = queryResultsGlobal.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.NETWORK_BIND_MOBILE_NETWORK));
            } catch (SettingBaseException e) {
                handleException(ErrorEventType.ERROR, LOG_TAG, e);
            }
        }

		if (queryResultsProfile == null) {
            resetProfileSettingsToBasicDefaultValues();
        }
		else {
            try {
                // The three flags come from the result set, but the access-point list is read
                // separately through readProfileStringList with the result's profile id.
                // queryForProfileSettings never adds that list path.
                this.preferredNetworkDescription = new PreferredNetworkDescription(queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_USE_MOBILE_NETWORK)), queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_USE_WIFI_NETWORK)), queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_USE_SPECIFIC_WIFI_ACCESS_POINTS)), settingsAccessor.readProfileStringList(queryResultsProfile.getProfileUniqueId(), SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_SPECIFIC_WIFI_ACCESS_POINTS_LIST));

                this.switchToAccountWhenEnteringPreferredNetwork = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_SWITCH_TO_PROFILE_WHEN_ENTERING_PREFERRED_NETWORK));
                this.limitAccountUsageToPreferredNetwork = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_REGISTER_ACCOUNT_ONLY_IN_PREFERRED_NETWORK));

                // The protocol is stored as a string and converted to the enum here, the same way
                // as the keep-alive type.
                this.internetProtocol   = SipTypes.InternetProtocol.safeValueOf(queryResultsProfile.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_INTERNET_PROTOCOL)));

                // Each path read from queryResultsProfile is one that queryForProfileSettings
                // adds, so a new field read here needs its path added there as well.
                this.useStun            = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_STUN));
                this.usePrimaryStunServer   = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_PRIMARY_STUN_SERVER));

                this.primaryStunServer = queryResultsProfile.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PRIMARY_STUN_SERVER));

                this.useSecondaryStunServer = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_SECONDARY_STUN_SERVER));
                this.secondaryStunServer = queryResultsProfile.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_SECONDARY_STUN_SERVER));

                this.useKeepAliveWifi = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_WIFI));
                this.useKeepAliveMobile = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_MOBILE));
                this.keepAliveIntervalWifi = queryResultsProfile.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_WIFI));
                this.keepAliveIntervalMobile = queryResultsProfile.getIntValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_MOBILE));

                this.useTurn = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_TURN));
                this.turnDomain = queryResultsProfile.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_TURN_DOMAIN));
                this.turnRealm = queryResultsProfile.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_TURN_REALM));
                this.turnUser = queryResultsProfile.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_TURN_USER));
                this.turnPassword = queryResultsProfile.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_TURN_PASSWORD));

                this.useIce = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_ICE));

                this.wifiControl = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_WIFI_CONTROL));
                this.restartWhenTransportDisconnected = queryResultsProfile.getBooleanValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_RESTART_WHEN_TRANSPORT_DISCONNECTED));
            } catch (SettingBaseException e) {
                handleException(ErrorEventType.ERROR, LOG_TAG, e);
            }
		}
	}

	/**
	 * Appends the two global network paths to the caller's collection and returns that same
	 * collection, so callers can merge these paths into a larger query before one read. If
	 * resolving a path fails, the error is logged and the collection comes back with only the
	 * paths added so far.
	 */
	public static GlobalSettings.GlobalSettingsQueryForValueCollection queryForGlobalSettings(SettingsAccessor settingsAccessor, GlobalSettings.GlobalSettingsQueryForValueCollection collectionToAddTo) {
        try {
            collectionToAddTo.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.NETWORK_KEEP_ALIVE_TYPE));
            collectionToAddTo.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(GlobalSettingPath.NETWORK_BIND_MOBILE_NETWORK));
        } catch (SettingBaseException e) {
            handleException(ErrorEventType.ERROR, LOG_TAG, e);
        }

		return collectionToAddTo;
	}

	/**
	 * Appends 23 profile paths, one for each value storeQueryResults reads from the result set,
	 * and returns the caller's collection. A failure while resolving a path is logged, and the
	 * paths after it are left out.
	 */
	public static ProfileSettings.SpecificProfileSettingsQueryForValueCollection queryForProfileSettings(SettingsAccessor settingsAccessor, ProfileSettings.SpecificProfileSettingsQueryForValueCollection collectionToAddTo) {
        try {
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_USE_MOBILE_NETWORK));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_USE_WIFI_NETWORK));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_USE_SPECIFIC_WIFI_ACCESS_POINTS));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_SWITCH_TO_PROFILE_WHEN_ENTERING_PREFERRED_NETWORK));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_REGISTER_ACCOUNT_ONLY_IN_PREFERRED_NETWORK));

            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_INTERNET_PROTOCOL));

            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_STUN));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_PRIMARY_STUN_SERVER));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_PRIMARY_STUN_SERVER));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_SECONDARY_STUN_SERVER));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_SECONDARY_STUN_SERVER));

            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_WIFI));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_MOBILE));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_WIFI));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_MOBILE));

            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_TURN));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_TURN_DOMAIN));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_TURN_REALM));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_TURN_USER));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_TURN_PASSWORD));

            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_USE_ICE));

            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_WIFI_CONTROL));
            collectionToAddTo.addCurrentProfileSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.NETWORK_RESTART_WHEN_TRANSPORT_DISCONNECTED));
        } catch (SettingBaseException e) {
            handleException(ErrorEventType.ERROR, LOG_TAG, e);
        }

		return collectionToAddTo;
	}

    /**
     * Null arguments mean "leave unchanged". The method returns true when at least one non-null
     * argument differs from the current field. Only then does it assign every non-null argument
     * and pass all of them to the write, including ones equal to the current value. For example,
     * useStun false with useStunValue TRUE and keepAliveIntervalWifiValue equal to the current
     * interval returns true and writes both. Write failures are only logged, so true does not mean
     * the values were stored.
     */
    public boolean updateValuesAndHandleExceptions(SettingsAccessor settingsAccessor, boolean waitForCommit, Boolean useStunValue, Boolean usePrimaryStunServerValue, String primaryStunServerValue, Boolean useSecondaryStunServerValue, String secondaryStunServerValue, Boolean useKeepAliveWifiValue, Integer keepAliveIntervalWifiValue, Boolean useKeepAliveMobileValue, Integer keepAliveIntervalMobileValue) {
        boolean updateNecessary = false;

        // The null check runs first, so the Boolean is unboxed for the comparison only when it is
        // present.
        updateNecessary |= (((useStunValue != null) && (this.useStun != useStunValue)) ? true : false);
        updateNecessary |= (((usePrimaryStunServerValue != null) && (this.usePrimaryStunServer != usePrimaryStunServerValue)) ? true : false);
        // Strings are compared by content. An equal server name therefore does not by itself
        // trigger a write.
        updateNecessary |= (((primaryStunServerValue != null) && (!this.primaryStunServer.equals(primaryStunServerValue))) ? true : false);
        updateNecessary |= (((useSecondaryStunServerValue != null) && (this.useSecondaryStunServer != useSecondaryStunServerValue)) ? true : false);
        updateNecessary |= (((secondaryStunServerValue != null) && (!this.secondaryStunServer.equals(secondaryStunServerValue))) ? true : false);

        updateNecessary |= (((useKeepAliveWifiValue != null) && (this.useKeepAliveWifi != useKeepAliveWifiValue)) ? true : false);
        // The interval is compared as an int, so an Integer holding the same number counts as
        // unchanged.
        updateNecessary |= (((keepAliveIntervalWifiValue != null) && (this.keepAliveIntervalWifi != keepAliveIntervalWifiValue.intValue())) ? true : false);
        updateNecessary |= (((useKeepAliveMobileValue != null) && (this.useKeepAliveMobile != useKeepAliveMobileValue)) ? true : false);
        updateNecessary |= (((keepAliveIntervalMobileValue != null) && (this.keepAliveIntervalMobile != keepAliveIntervalMobileValue.intValue())) ? true : false);

        // When nothing differs, neither the fields nor the stored settings are touched.
        if (updateNecessary) {
            if (useStunValue != null) {
                this.useStun = useStunValue;
            }
            if (usePrimaryStunServerValue != null) {
                this.usePrimaryStunServer = usePrimaryStunServerValue;
            }
            if (primaryStunServerValue != null) {
                this.primaryStunServer = primaryStunServerValue;
            }
            if (useSecondaryStunServerValue != null) {
                this.useSecondaryStunServer = useSecondaryStunServerValue;
            }
            if (secondaryStunServerValue != null) {
                this.secondaryStunServer = secondaryStunServerValue;
            }

            if (useKeepAliveWifiValue != null) {
                this.useKeepAliveWifi = useKeepAliveWifiValue;
            }
            if (keepAliveIntervalWifiValue != null) {
                this.keepAliveIntervalWifi = keepAliveIntervalWifiValue;
            }
            if (useKeepAliveMobileValue != null) {
                this.useKeepAliveMobile = useKeepAliveMobileValue;
            }
            if (keepAliveIntervalMobileValue != null) {
                this.keepAliveIntervalMobile = keepAliveIntervalMobileValue;
            }

            // The fields are assigned before the write. If the write fails, this object keeps the
            // new values while the stored settings may not.
            updateAndHandleExceptions(settingsAccessor, waitForCommit, useStunValue, usePrimaryStunServerValue, primaryStunServerValue, useSecondaryStunServerValue, secondaryStunServerValue, useKeepAliveWifiValue, keepAliveIntervalWifiValue, useKeepAliveMobileValue, keepAliveIntervalMobileValue);
        } // if
        return updateNecessary;
    }

    /**
     * Outermost layer. updateAndHandleBasicExceptions declares only
     * ValidityCheckFailedExceptionCollection, so this catch is where validity failures end up
     * logged, and no checked exception reaches the caller.
     */
    public static void updateAndHandleExceptions(SettingsAccessor settingsAccessor, boolean waitForCommit, Boolean useStunValue, Boolean usePrimaryStunServerValue, String primaryStunServerValue, Boolean useSecondaryStunServerValue, String secondaryStunServerValue, Boolean useKeepAliveWifiValue, Integer keepAliveIntervalWifiValue, Boolean useKeepAliveMobileValue, Integer keepAliveIntervalMobileValue) {
        try {
            updateAndHandleBasicExceptions(settingsAccessor, waitForCommit, useStunValue, usePrimaryStunServerValue, primaryStunServerValue, useSecondaryStunServerValue, secondaryStunServerValue, useKeepAliveWifiValue, keepAliveIntervalWifiValue, useKeepAliveMobileValue, keepAliveIntervalMobileValue);
        } catch (SettingBaseException e) {
            handleException(ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Middle layer: calls update and logs the other SettingBaseException failures it catches;
     * validity check failures reach the caller.
     */
    public static void updateAndHandleBasicExceptions(SettingsAccessor settingsAccessor, boolean waitForCommit, Boolean useStunValue, Boolean usePrimaryStunServerValue, String primaryStunServerValue, Boolean useSecondaryStunServerValue, String secondaryStunServerValue, Boolean useKeepAliveWifiValue, Integer keepAliveIntervalWifiValue, Boolean useKeepAliveMobileValue, Integer keepAliveIntervalMobileValue) throws ValidityCheckFailedExceptionCollection {
        try {
            update(settingsAccessor, waitForCommit, useStunValue, usePrimaryStunServerValue, primaryStunServerValue, useSecondaryStunServerValue, secondaryStunServerValue, useKeepAliveWifiValue, keepAliveIntervalWifiValue, useKeepAliveMobileValue, keepAliveIntervalMobileValue);
        } catch (ValidityCheckFailedExceptionCollection e) {
            // Caught before the general clause so validity failures skip the logging below and
            // propagate to the caller.
            throw e;
        } catch (SettingBaseException e) {
            handleException(ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Static and independent of any instance: it writes to the profile that
     * readCurrentProfileUniqueId reports at call time, not to the profile an instance was built
     * from. Each non-null argument becomes one update entry, all sent in a single write. Resolving
     * a path can throw before anything is written.
     */
    public static void update(SettingsAccessor settingsAccessor, boolean waitForCommit, Boolean useStunValue, Boolean usePrimaryStunServerValue, String primaryStunServerValue, Boolean useSecondaryStunServerValue, String secondaryStunServerValue, Boolean useKeepAliveWifiValue, Integer keepAliveIntervalWifiValue, Boolean useKeepAliveMobileValue, Integer keepAliveIntervalMobileValue) throws ValidityCheckFailedExceptionCollection, EntryNotFoundException, SettingPathInconsistencyException, SettingNotFoundException {

        // Collects all updates so they go out in one write rather than one write per setting.
        ProfileSettingsUpdateCollection updateValueCollection = new ProfileSettingsUpdateCollection();

        ProfileUniqueIdentifier uniqueIdOfCurrentProfile = settingsAccessor.readCurrentProfileUniqueId();

        if (useStunValue != null) {
            // Booleans and Integers are unboxed here. Each path is added at most once because
            // every argument maps to its own path.
            updateValueCollection.addOrReplaceProfileSettingUpdate(uniqueIdOfCurrentProfile, settingsAccessor.getIndexedPath(ProfileSettingPath.NETWORK_USE_STUN), useStunValue.booleanValue());
        }
        if (usePrimaryStunServerValue != null) {
            updateValueCollection.addOrReplaceProfileSettingUpdate(uniqueIdOfCurrentProfile, settingsAccessor.getIndexedPath(ProfileSettingPath.NETWORK_USE_PRIMARY_STUN_SERVER), usePrimaryStunServerValue.booleanValue());
        }
        if (primaryStunServerValue != null) {
            updateValueCollection.addOrReplaceProfileSettingUpdate(uniqueIdOfCurrentProfile, settingsAccessor.getIndexedPath(ProfileSettingPath.NETWORK_PRIMARY_STUN_SERVER), primaryStunServerValue);
        }
        if (useSecondaryStunServerValue != null) {
            updateValueCollection.addOrReplaceProfileSettingUpdate(uniqueIdOfCurrentProfile, settingsAccessor.getIndexedPath(ProfileSettingPath.NETWORK_USE_SECONDARY_STUN_SERVER), useSecondaryStunServerValue.booleanValue());
        }
        if (secondaryStunServerValue != null) {
            updateValueCollection.addOrReplaceProfileSettingUpdate(uniqueIdOfCurrentProfile, settingsAccessor.getIndexedPath(ProfileSettingPath.NETWORK_SECONDARY_STUN_SERVER), secondaryStunServerValue);
        }

        if (useKeepAliveWifiValue != null) {
            updateValueCollection.addOrReplaceProfileSettingUpdate(uniqueIdOfCurrentProfile, settingsAccessor.getIndexedPath(ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_WIFI), useKeepAliveWifiValue.booleanValue());
        }
        if (keepAliveIntervalWifiValue != null) {
            updateValueCollection.addOrReplaceProfileSettingUpdate(uniqueIdOfCurrentProfile, settingsAccessor.getIndexedPath(ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_WIFI), keepAliveIntervalWifiValue.intValue());
        }
        if (useKeepAliveMobileValue != null) {
            updateValueCollection.addOrReplaceProfileSettingUpdate(uniqueIdOfCurrentProfile, settingsAccessor.getIndexedPath(ProfileSettingPath.NETWORK_USE_KEEP_ALIVE_MOBILE), useKeepAliveMobileValue.booleanValue());
        }
        if (keepAliveIntervalMobileValue != null) {
            updateValueCollection.addOrReplaceProfileSettingUpdate(uniqueIdOfCurrentProfile, settingsAccessor.getIndexedPath(ProfileSettingPath.NETWORK_KEEP_ALIVE_INTERVAL_MOBILE), keepAliveIntervalMobileValue.intValue());
        }

        // If every value argument is null, nothing is added and no write is issued.
        if (!updateValueCollection.isEmpty()) {
            // waitForCommit selects the synchronous write. Otherwise the asynchronous write is
            // used, and the caller continues before the values are committed.
            if (waitForCommit) {
                settingsAccessor.writeSettingRegularValuesSynchronous(updateValueCollection);
            } else {
                settingsAccessor.writeSettingRegularValuesAsynchronous(updateValueCollection);
            }
        }
    }

    /**
     * Used when no global results are available. The values match the field initializers.
     */
    private void resetGlobalSettingsToBasicDefaultValues() {
        this.keepAliveType = SipTypes.KeepAliveType.DEFAULT_VALUE;

        this.bindMobileNetwork = false;
    }

    /**
     * Used when no profile results are available. It gives the preferred network its default of
     * mobile plus any wifi, empty STUN servers and keep-alive on for both networks at 15. The
     * TURN, ICE and wifi-control fields are not assigned here.
     */
    private void resetProfileSettingsToBasicDefaultValues() {
        this.preferredNetworkDescription = new PreferredNetworkDescription();
        this.switchToAccountWhenEnteringPreferredNetwork = false;
        this.limitAccountUsageToPreferredNetwork = false;

        this.internetProtocol   = SipTypes.InternetProtocol.DEFAULT_VALUE;

        this.useStun            = false;
        this.usePrimaryStunServer   = false;
        this.useSecondaryStunServer = false;
        this.primaryStunServer  = "";
        this.secondaryStunServer    = "";
        this.useKeepAliveWifi        = true;
        this.useKeepAliveMobile     = true;
        this.keepAliveIntervalWifi   = 15;
        this.keepAliveIntervalMobile    = 15;

        this.restartWhenTransportDisconnected = false;
    }

    public SipTypes.KeepAliveType getKeepAliveType() {
        return keepAliveType;
    }

    public boolean getBindMobileNetwork() {
        return bindMobileNetwork;
    }

    public PreferredNetworkDescription getPreferredNetworkDescription() {
        return this.preferredNetworkDescription;
    }

    public boolean getSwitchToAccountWhenEnteringPreferredNetwork() {
        return this.switchToAccountWhenEnteringPreferredNetwork;
    }

    public boolean getLimitAccountUsageToPreferredNetwork() {
        return this.limitAccountUsageToPreferredNetwork;
    }

    public SipTypes.InternetProtocol getInternetProtocol() {
        return internetProtocol;
    }

    public boolean getUseStun() {
        return useStun;
    }

    public boolean getUsePrimaryStunServer() {
        return usePrimaryStunServer;
    }

    public boolean getUseSecondaryStunServer() {
        return useSecondaryStunServer;
    }

    public String getPrimaryStunServer() {
        return primaryStunServer;
    }

    public String getSecondaryStunServer() {
        return secondaryStunServer;
    }

    public boolean getUseKeepAliveWifi() {
        return useKeepAliveWifi;
    }

    public boolean getUseKeepAliveMobile() {
        return useKeepAliveMobile;
    }

    public int getKeepAliveIntervalWifi() {
        return keepAliveIntervalWifi;
    }

    public int getKeepAliveIntervalMobile() {
        return keepAliveIntervalMobile;
    }

    public boolean getUseTurn() {
        return useTurn;
    }

    public String getTurnDomain() {
        return turnDomain;
    }

    public String getTurnRealm() {
        return turnRealm;
    }

    public String getTurnUser() {
        return turnUser;
    }

    public String getTurnPassword() {
        return turnPassword;
    }

    public boolean getUseIce() {
        return useIce;
    }

    /**
     * Still returns the value read from NETWORK_WIFI_CONTROL in storeQueryResults. Only this
     * getter is deprecated; the field is still loaded.
     */
    @Deprecated
    public boolean getWiFiControl() {
        return wifiControl;
    }

    public boolean getRestartWhenTransportDisconnected() {
        return restartWhenTransportDisconnected;
    }

    /**
     * Value type for the preferred network. equals and hashCode cover all four fields, so
     * instances can be compared or used as map keys by content.
     */
    public static class PreferredNetworkDescription {
        /**
         * Equal under equals to an instance from the no-argument constructor: mobile and wifi
         * included, no access-point restriction, no list.
         */
        public final static PreferredNetworkDescription ANY = new PreferredNetworkDescription(true, true, false, null);

        private boolean preferredNetworkIncludesMobileConnection;
        private boolean preferredNetworkIncludesWifiConnection;
        private boolean preferredNetworkIsLimitedToSpecificWifiAccessPoints;
        /**
         * Null when no list was given. The constructor stores the reference it receives.
         */
        private List<String> preferredNetworkWifiAccessPointsOrNull;

        public PreferredNetworkDescription(boolean preferredNetworkIncludesMobileConnection, boolean preferredNetworkIncludesWifiConnection, boolean preferredNetworkIsLimitedToSpecificWifiAccessPoints, List<String> preferredNetworkWifiAccessPointsOrNull) {
            this.preferredNetworkIncludesMobileConnection = preferredNetworkIncludesMobileConnection;
            this.preferredNetworkIncludesWifiConnection = preferredNetworkIncludesWifiConnection;
            this.preferredNetworkIsLimitedToSpecificWifiAccessPoints = preferredNetworkIsLimitedToSpecificWifiAccessPoints;
            this.preferredNetworkWifiAccessPointsOrNull = preferredNetworkWifiAccessPointsOrNull;
        }

        /**
         * Default description: both connection kinds count and wifi is not limited to particular
         * access points.
         */
        public PreferredNetworkDescription() {
            this(true, true, false, null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if (!(o instanceof PreferredNetworkDescription))
                return false;

            PreferredNetworkDescription other = (PreferredNetworkDescription) o;
            if (this.preferredNetworkIncludesMobileConnection != other.preferredNetworkIncludesMobileConnection)
                return false;

            if (this.preferredNetworkIncludesWifiConnection != other.preferredNetworkIncludesWifiConnection)
                return false;

            if (this.preferredNetworkIsLimitedToSpecificWifiAccessPoints != other.preferredNetworkIsLimitedToSpecificWifiAccessPoints)
                return false;

            // The reference check covers both-null and same-list at once. Otherwise a null on
            // either side means unequal, and List.equals compares element by element in order, so
            // ["a","b"] and ["b","a"] are unequal.
            if (this.preferredNetworkWifiAccessPointsOrNull != other.preferredNetworkWifiAccessPointsOrNull) {
                if (this.preferredNetworkWifiAccessPointsOrNull == null) {
                    return false;
                } else {
                    if (other.preferredNetworkWifiAccessPointsOrNull == null) {
                        return false;
                    } else {
                        if (!this.preferredNetworkWifiAccessPointsOrNull.equals(other.preferredNetworkWifiAccessPointsOrNull)) {
                            return false;
                        }
                    }
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Mixes the list hash and the three flags with multiplier 37, so equal descriptions
            // hash alike. The default (true, true, false, null) gives 97*37+0=3589, then
            // 3589*37+1=132794, then 132794*37+1=4913379, then 4913379*37+0=181795023.
            int result = 97;

            result = result * 37 + (preferredNetworkWifiAccessPointsOrNull == null ? 0 : preferredNetworkWifiAccessPointsOrNull.hashCode());
            result = result * 37 + (this.preferredNetworkIncludesMobileConnection ? 1 : 0);
            result = result * 37 + (this.preferredNetworkIncludesWifiConnection ? 1 : 0);
            result = result * 37 + (this.preferredNetworkIsLimitedToSpecificWifiAccessPoints ? 1 : 0);

            return result;
        }

        @Override
        public String toString() {
            // The limit flag is printed only when wifi is included, and the access points only
            // when the limit flag is also set.
            String result = String.format("mobileConnection: %b, wifiConnection: %b", this.preferredNetworkIncludesMobileConnection, this.preferredNetworkIncludesWifiConnection);

            if (this.preferredNetworkIncludesWifiConnection) {
                result = String.format(result + ", limitedToSpecificAccessPoints: %b", this.preferredNetworkIsLimitedToSpecificWifiAccessPoints);

                if (this.preferredNetworkIsLimitedToSpecificWifiAccessPoints) {
                    String accessPointList = null;

                    // A null list and an empty list both print as "none".
                    if ((this.preferredNetworkWifiAccessPointsOrNull == null) || (this.preferredNetworkWifiAccessPointsOrNull.isEmpty()))
                        accessPointList = "none";
                    else {
                        for (String accessPoint : this.preferredNetworkWifiAccessPointsOrNull) {
                            // Only entries after the first get a leading separator, so
                            // ["home","office"] gives "home, office".
                            accessPointList = ((accessPointList != null) ? (accessPointList + ", ") : "") + accessPoint;
                        } // for
                    } // else
                    result = String.format(result + ", accessPoints: %s", accessPointList);
                } // if
            } //if

            return result;
        }

        public boolean getPreferredNetworkIncludesMobileConnection() {
            return preferredNetworkIncludesMobileConnection;
        }

        public boolean getPreferredNetworkIncludesWifiConnection() {
            return preferredNetworkIncludesWifiConnection;
        }

        public boolean getPreferredNetworkIsLimitedToSpecificWifiAccessPoints() {
            return preferredNetworkIsLimitedToSpecificWifiAccessPoints;
        }

        /**
         * Returns the stored reference itself, so changes the caller makes to the list also change
         * this description and its equals and hashCode results.
         */
        public List<String> getPreferredNetworkWifiAccessPointsOrNull() {
            return preferredNetworkWifiAccessPointsOrNull;
        }
    }
}
