package com.allaza.AGEphone.Settings;

import android.content.Context;
import android.util.SparseIntArray;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.UpgradeManager;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Service.ThirdParty.ThirdPartyInterface;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.ProfilesToTemplatesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfilesToTemplatesDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.SQLCipherSettingsDatabaseHelper;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseAdapter;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseObserver;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.BasicPathRepository;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinitionCollection;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinition;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateSettingDefinition;
import com.allaza.AGEphone.Settings.Validity.SettingsValidator;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.AGEphone.Settings.XML.XMLDefaultsAndTemplatesResult;
import com.allaza.agephonelibrary.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
    The SettingsAccessor handles all configuration data.

    It permits the access to setting values and is used to modify them.
    Furthermore it can be used to add listeners, which are informed about changes to settings.

    A setting can exist in one or two different forms. This was done to allow working with profile independent as well as profile specific settings.
        1.  First Form as GlobalSettingsDatabaseEntry: This setting form exists independent of profiles.
        2.  Second Form as ProfileSettingsDatabaseEntry: This setting form permits a profile specific definition of a setting.

    Template specific default values are stored in the TemplateSettingsDatabaseEntry objects.

    Changes are written to the database first. As soon as a change has been written, the database observer informs us,
    the settings are updated from the database and the listeners are notified of the actual value change.
 */
public class SettingsAccessor implements SettingsDatabaseObserver.OnSettingsDatabaseChangedListener, ValidityCheck.ValidityCheckSettingsAccessInterface {

    public interface GlobalSettingChangeListener extends BaseSettingChangeListener<GlobalSettingsDatabaseEntry> {
    }

    public interface ProfileSettingChangeListener extends BaseSettingChangeListener<ProfileSettingsDatabaseEntry> {
    }

    public interface ProfileDefinitionChangeListener {
        /**
         * position is the dense list position of the profile, not its stored listOrder.
         */
        void onProfileDefinitionChanged(SettingChangeType settingChangeType, ProfileUniqueIdentifier path, ProfileDefinition oldSetting, ProfileDefinition newSetting, int position);
    }

    public interface SettingChangesFinishedListener {
        void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter result);
    }

    public static final boolean DEBUG = false;

    /**
     * These are the file name and resource id of the defaults and templates XML.
     */
    public static final String DEFAULTS_AND_TEMPLATES_DEFAULT_ASSETS_FILENAME = "DefaultsAndTemplates.xml";
    public static final int DEFAULTS_AND_TEMPLATES_DEFAULT_XML_RESOURCES_FILE_IDENTIFIER = R.xml.project_defaults_and_templates;

    private SettingsValidator settingsValidator = null;

    /// Repository of all basic paths available.
    private BasicPathRepository basicPathRepository;

    /// Base interface for accessing the database.
    private SettingsDatabaseAdapter databaseAdapter;
    /// Revision number of the settings in the database, updated whenever the database reports a change.
    private int changesetId = -1;
    /// Global settings held by the database.
    private final GlobalSettingsDatabaseEntryCollection databaseGlobalSettings = new GlobalSettingsDatabaseEntryCollection();
    /// Profile specific settings held by the database.
    private final ProfileSettingsDatabaseEntryCollection databaseProfileSettings = new ProfileSettingsDatabaseEntryCollection();

    /**
     * This is not final, because initialize() either fills it from the XML or replaces it with the
     * entries read from the database.
     */
    private TemplateSettingsDatabaseEntryCollection databaseTemplateSettings = new TemplateSettingsDatabaseEntryCollection();

    /**
     * Profile definitions keyed by unique id, kept in sync with the profiles-to-templates table by
     * handleProfileDefinitionEntryUpdates.
     */
    private ProfileDefinitionCollection profileDefinitions = new ProfileDefinitionCollection();

    /// Path to the current profile e.g. [GLOBAL/CURRENT_PROFILE].
    private IndexedPath indexedPathCurrentProfile;

    /**
     * This holds changeset ids whose database notifications are to be skipped, in ascending order.
     * It is consumed in onSettingsDatabaseChanged.
     */
    private ConcurrentLinkedQueue<Integer> databaseUpdateChangesetIdsToIgnore = new ConcurrentLinkedQueue<>();

    private ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileDefinitionChangeListener> generalProfileDefinitionChangeListeners
            = new ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileDefinitionChangeListener>();
    /**
     * Listeners registered for one profile, keyed by its unique id.
     */
    private Map<ProfileUniqueIdentifier,ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileDefinitionChangeListener>> specificProfileDefinitionChangeListeners
            = new HashMap<ProfileUniqueIdentifier, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileDefinitionChangeListener>>();

    private ConcurrentModificationCollections.ConcurrentModificationHashSet<GlobalSettingChangeListener> generalGlobalSettingChangeListeners
            = new ConcurrentModificationCollections.ConcurrentModificationHashSet<GlobalSettingChangeListener>();
    /**
     * Listeners for one global setting, keyed by its indexed path.
     */
    private Map<IndexedPath,ConcurrentModificationCollections.ConcurrentModificationHashSet<GlobalSettingChangeListener>> specificGlobalSettingChangeListeners
            = new HashMap<IndexedPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<GlobalSettingChangeListener>>();
    /**
     * Listeners for a global setting addressed by basic path.
     */
    private Map<BasicPath,ConcurrentModificationCollections.ConcurrentModificationHashSet<GlobalSettingChangeListener>> specificBasicPathGlobalSettingChangeListeners
            = new HashMap<BasicPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<GlobalSettingChangeListener>>();

    /// Listeners for all profile settings of all profiles.
    private ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener> generalProfileSettingChangeListeners
            = new ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>();

    /// Listeners for all settings of the specified profile.
    private Map<ProfileUniqueIdentifier,ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>> profileSpecificProfileSettingChangeListeners
            = new HashMap<ProfileUniqueIdentifier, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>();

    /// Listeners for the specified profile setting for all profiles.
    private Map<IndexedPath,ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingSpecificProfileSettingChangeListeners
            = new HashMap<IndexedPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>();
    /**
     * Listeners for a profile setting addressed by basic path, for all profiles.
     */
    private Map<BasicPath,ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingSpecificBasicPathProfileSettingChangeListeners
            = new HashMap<BasicPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>();

    /// Listeners for changes to a specific profile setting in a specific profile.
    private Map<ProfileUniqueIdentifier,Map<IndexedPath,ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>> specificProfileSettingChangeListeners
            = new HashMap<ProfileUniqueIdentifier, Map<IndexedPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>>();
    /**
     * Listeners for a profile setting addressed by basic path within one profile.
     */
    private Map<ProfileUniqueIdentifier,Map<BasicPath,ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>> specificBasicPathProfileSettingChangeListeners
            = new HashMap<ProfileUniqueIdentifier, Map<BasicPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>>();

    /**
     * Listeners that are told when a batch of setting changes has finished, with its boolean
     * result.
     */
    private ConcurrentModificationCollections.ConcurrentModificationHashSet<SettingChangesFinishedListener> settingChangesFinishedListeners
            = new ConcurrentModificationCollections.ConcurrentModificationHashSet<SettingChangesFinishedListener>();

    private static final String LOG_TAG = "SettingsAccessor";
    private static final boolean PRINT_ELAPSED_TIMES = false;

    /**
     * Constructs a SettingsAccessor, i.e. the settings database is accessed using SettingsAccessor.
     * To correctly initialize the SettingsAccessor afterwards, the initialize()-method must be called during program start.
     *
     * @param context The applications context.
     */
    public SettingsAccessor(Context context) {
        // The validator is set up first, because finishSetup() supplies the basic path repository
        // used for every path lookup.
        settingsValidator = new SettingsValidator(context);
        basicPathRepository = settingsValidator.finishSetup();

        databaseAdapter = new SettingsDatabaseAdapter(context, this);

        // The third-party dialog is only prepared in the activity process, and only when the
        // third-party interface is enabled.
        if(AGEphoneProfile.useThirdPartyInterface() && ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY) {
            ThirdPartyInterface.prepareActivitySettingUpdateDialog();
        }
    }


    /**
     * The database name must match the one used in doesDatabaseExist.
     */
    public static void deleteDatabaseIfExists(Context context) {
        if (doesDatabaseExist(context)) {
            ManagedLog.d(LOG_TAG, "[BACKUP] deleteDatabaseIfExists() Deleting database...");
            context.deleteDatabase("SettingsAndTemplates");
        }
    }

    /**
     * This only checks whether the database file exists on disk, not whether it can be opened.
     */
    public static boolean doesDatabaseExist(Context context) {
        final File databaseFile = context.getDatabasePath("SettingsAndTemplates");
        if(databaseFile.exists()) {
            ManagedLog.d(LOG_TAG, "[BACKUP] doesDatabaseExist() " + databaseFile.getAbsolutePath() + " does exist.");
            return true;
        } else {
            ManagedLog.d(LOG_TAG, "[BACKUP] doesDatabaseExist() " + databaseFile.getAbsolutePath() + " does not exist.");
            return false;
        }
    }


    /**
     * Binds the settings accessor to the applications context and updates the database.
     * Should be called during application start.
     *
     * @param context The applications context.
     */
    public void initialize(final Context context) {
        ManagedLog.dTagged(LOG_TAG, "STARTUP", "[BACKUP] initialize()...");

        if (doesDatabaseExist(context)) {
            ManagedLog.d(LOG_TAG, "[BACKUP] initialize() DB exists.");
        } else {
            ManagedLog.d(LOG_TAG, "[BACKUP] initialize() DB does not exist.");
        }

        // The time points are only logged when PRINT_ELAPSED_TIMES is set. The labels mark the
        // individual startup steps.
        long startTimeMs = System.currentTimeMillis();

        long lastTimePointMs = startTimeMs;
        lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a00");

        XMLDefaultsAndTemplatesResult xmlDefaultsAndTemplatesResult = null;
        // On an unhandled upgrade, the XML is validated and the template upgrade is run before the
        // database is touched. The parsed result is kept for reuse further down.
        if(UpgradeManager.isUpgrade() && !UpgradeManager.wasUpgradeHandled(context, true)) {
            xmlDefaultsAndTemplatesResult = validateDefaultsAndTemplates(context);

            lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a01");

            SettingsTemplateRepository.handleUpgrade(context, xmlDefaultsAndTemplatesResult.getTemplateDefinitions());

            lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a02");
        }

        // On a first start that has not been handled yet, any database left on disk is deleted, so
        // settings are built from scratch.
        if(UpgradeManager.isFirstProgramStart()) {
            if(!UpgradeManager.wasUpgradeHandled(context, false)) {
                ManagedLog.d(LOG_TAG, "[BACKUP] initialize() Deleting database...");
                deleteDatabaseIfExists(context);
            }
        }

        if (UpgradeManager.isUpgrade())
        {
            if(!UpgradeManager.wasUpgradeHandled(context, true)) {
                // This branch covers previous versions that used an encrypted database: at least
                // the SQLCipher 3.0.2 version, or strictly between the change to encryption and
                // the change back. All older versions fall through to the import below.
                if (UpgradeManager.getLastAppVersionCode() >= AGEphoneProfile.versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2() || (UpgradeManager.getLastAppVersionCode() > AGEphoneProfile.versionNumberForChangeToEncryptedDatabase() && UpgradeManager.getLastAppVersionCode() < AGEphoneProfile.versionNumberForChangeBackToUnencryptedDatabase())) {
                    // The previous version already used an encrypted database:
                    // - between "versionNumberForChangeToEncryptedDatabase()" and "versionNumberForChangeBackToUnencryptedDatabase()"
                    // - or at least "versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2()"
                    //   => we have to migrate the database if necessary

                    boolean databaseMigrationSuccessful = SQLCipherSettingsDatabaseHelper.checkForAndConductDatabaseMigration(
                            context,
                            UpgradeManager.getCurrentAppVersionCode(),
                            UpgradeManager.getLastAppVersionCode(),
                            UpgradeManager.getCurrentLibraryVersionCode(),
                            UpgradeManager.getLastLibraryVersionCode()
                    );

                    if(!databaseMigrationSuccessful) {
                        ManagedLog.w(LOG_TAG, "Database migration did not succeed, we have to delete the database to avoid future problems");
                        // After a failed migration the database is removed, so the initialization
                        // below creates a new one instead of opening one it cannot read.
                        deleteDatabaseIfExists(context);
                    }
                } else if(UpgradeManager.getLastAppVersionCode() < AGEphoneProfile.versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2()) {
                    // The previous version used an unencrypted database:
                    // - up to "versionNumberForChangeToEncryptedDatabase()"
                    // - or from "versionNumberForChangeBackToUnencryptedDatabase()" on
                    //   => we have to import the data into the new database
                    SettingsMigrator.migrateUnencryptedDatabaseDataToEncryptedDatabase(context);
                }
            }
        }

            int lastAppVersionCode = UpgradeManager.getLastAppVersionCode();
            int currentAppVersionCode = UpgradeManager.getCurrentAppVersionCode();
            int lastLibraryVersionCode = UpgradeManager.getLastLibraryVersionCode();
            int currentLibraryVersionCode = UpgradeManager.getCurrentLibraryVersionCode();

            // Up- and downgrades as well as first starts lead to settings initialization, unless
            // this has already been handled.
            boolean isUpgradeRequired = UpgradeManager.isUpOrDowngradeOrFirstStart()
                    && !UpgradeManager.wasUpgradeHandled(context, true);

            boolean firstProgramStart = UpgradeManager.isFirstProgramStart();

            ManagedLog.d("OLD_SETTINGS", "lastAppVersionCode : %d", lastAppVersionCode);
            ManagedLog.d("OLD_SETTINGS", "currentAppVersionCode : %d", currentAppVersionCode);
            ManagedLog.d("OLD_SETTINGS", "lastLibraryVersionCode : %d", lastLibraryVersionCode);
            ManagedLog.d("OLD_SETTINGS", "currentLibraryVersionCode : %d", currentLibraryVersionCode);

            ManagedLog.d("OLD_SETTINGS", "isUpgradeRequired: %b", isUpgradeRequired);
            ManagedLog.d("OLD_SETTINGS", "ApplicationBase.getProcessType(): %s", ApplicationBase.getProcessType());
            ManagedLog.d("OLD_SETTINGS", "AGEphoneProfile.allowServiceProcessToConductUpgrade(): %b", AGEphoneProfile.allowServiceProcessToConductUpgrade());

            lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a04");

            try {
                // The path of the current profile is resolved before the database is opened. A
                // failure is reported as critical, but initialization carries on.
                indexedPathCurrentProfile = getIndexedPath(SettingPaths.GlobalSettingPath.CURRENT_PROFILE);

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a05");
            } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
            }

            // Update the database.
            databaseAdapter.initialize();

            if (isUpgradeRequired) {
                // This reuses the validation result from the upgrade step above, so the XML is
                // parsed only once.
                if(xmlDefaultsAndTemplatesResult == null) {
                    xmlDefaultsAndTemplatesResult = validateDefaultsAndTemplates(context);
                }

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a06");

                // This must run after databaseAdapter.initialize(), because it writes settings
                // into the opened database.
                upgradeOrInitializeSettings(context, xmlDefaultsAndTemplatesResult, lastAppVersionCode, currentAppVersionCode, lastLibraryVersionCode, currentLibraryVersionCode, firstProgramStart);

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a07");

                for(TemplateDefinition templateDefinition : xmlDefaultsAndTemplatesResult.getTemplateDefinitions()) {
                    String templateId = templateDefinition.getTemplateId();

                    for(TemplateSettingDefinition templateSettingDefinition : templateDefinition) {
                        // These template entries are built in memory from the XML with id -1
                        // instead of being read back from the database.
                        databaseTemplateSettings.addEntry(new TemplateSettingsDatabaseEntry(-1, templateId, templateSettingDefinition.getPath(), templateSettingDefinition.getDefaultValue()));
                    }
                }

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a08");
            } else {
                // The extra validation is skipped when the XML was already validated during this
                // start.
                if(AGEphoneProfile.isDebug() && ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY && xmlDefaultsAndTemplatesResult == null) {
                    // The validateDefaultsAndTemplates does some consistency checks and shows error messages in case of errors.
                    // It is only conducted in debug builds and in the activity process.
                    validateDefaultsAndTemplates(context);

                    lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a09");
                }

                // Without an upgrade, the template defaults come from the database, and the whole
                // collection is replaced.
                this.databaseTemplateSettings = databaseAdapter.getTemplateSettingsDatabaseEntries();

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a10");
            }

            try {
                // Update Settings from database.
                updateSettingsFromDatabase();

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a11");
            } catch (EntryNotFoundException e) {
                // At startup a missing entry is fatal, whereas the same failure during a later
                // change notification is only reported.
                throw new RuntimeException(e);
            }

            // Needs to be at the end of the initialization.
            databaseAdapter.getDatabaseObserver().addOnDatabaseChangedListener(this);

            lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a12");

        // The validity check runs after the change listener is registered, so any corrections it
        // writes come back through the database observer.
        new SettingsListValidityCheck().checkAndFixCurrentSettingsListValidity();

        printElapsedTime(startTimeMs, lastTimePointMs, "a13");

        ManagedLog.dTagged(LOG_TAG, "STARTUP", "initialize finished");
    }

    /**
     * The SettingsAccessor shuts down completely.
     *
     * @param context The applications context.
     */
    public void dispose(Context context) {
        // Only the database adapter is released here. Listeners and cached settings stay in
        // memory.
        databaseAdapter.dispose();
    }

    /**
     * This is called by the database observer once a change has been written. It reloads the local
     * settings unless this changeset was already applied.
     */
    @Override
    public void onSettingsDatabaseChanged(int changesetId) {
        // Update this local settings revision number.
        this.changesetId = changesetId;

        /*
            Changesets listed in databaseUpdateChangesetIdsToIgnore are already reflected in the local settings,
            so the database update notification for them is skipped.

            The queue is expected to be in ascending order. All entries up to the current changesetId are removed,
            as they are not needed anymore.
         */
        // Check if we are supposed to ignore this database update entry.
        boolean ignoreUpdate = false;
        // Only the entries present at the start are examined, and the loop relies on the queue
        // being in ascending order. For example, with a queue of [3, 5, 8] and changesetId 5,
        // entries 3 and 5 are polled, the update is skipped, and 8 stays for a later notification.
        // With changesetId 6, entries 3 and 5 are still dropped but the update is applied.
        int numberOfChangesetIdsToIgnore = databaseUpdateChangesetIdsToIgnore.size();
        for (int changesetIdIndex = 0; changesetIdIndex < numberOfChangesetIdsToIgnore; changesetIdIndex++) {
            Integer entryChangesetId = databaseUpdateChangesetIdsToIgnore.peek();
            // The Integer from the queue is unboxed, so both comparisons with the int parameter
            // are numeric.
            if (entryChangesetId > changesetId) {
                break; // The remaining entries belong to later changesets.
            } else if (entryChangesetId == changesetId) {
                ignoreUpdate = true;    // The update of the corresponding setting happened already, no need to repeat it.
            }

            // Entries at or below the current changeset are removed whether or not they matched,
            // because later notifications carry higher ids.
            databaseUpdateChangesetIdsToIgnore.poll();
        }

        if (ignoreUpdate) {
            ManagedLog.d(LOG_TAG, "Skipping database change, is already up to date");
            return;
        }


        try {
            // Update Settings from database.
            updateSettingsFromDatabase();

        } catch (EntryNotFoundException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Updates the local settings, taking any changes in the database into account,
     * and informs the listeners about the added, updated and removed entries.
     *
     * @throws EntryNotFoundException
     */
    private void updateSettingsFromDatabase() throws EntryNotFoundException {
        ManagedLog.dTagged(LOG_TAG, "STARTUP", "updateSettingsFromDatabase");

        // Obtain new list with all settings.
        final ProfilesToTemplatesDatabaseEntryCollection profilesToTemplatesDatabaseEntryCollection = databaseAdapter.getProfilesToTemplatesDatabaseEntries();
        final GlobalSettingsDatabaseEntryCollection globalSettingsDatabaseEntryCollection = databaseAdapter.getGlobalSettingsDatabaseEntries();
        final ProfileSettingsDatabaseEntryCollection profileSettingsDatabaseEntryCollection = databaseAdapter.getProfileSettingsDatabaseEntries();

        /*
            Refresh all the entries and find all added, updated and removed entries
         */

        Set<ProfileDefinition> addedProfileDefinitions = new HashSet<ProfileDefinition>();
        Set<ProfileDefinition> removedProfileDefinitions = new HashSet<ProfileDefinition>();
        Map<ProfileDefinition, ProfileDefinition> updatedProfileDefinitions = new HashMap<ProfileDefinition, ProfileDefinition>();
        // Profile definitions are diffed before the settings, and listeners are informed only
        // after every local collection has been replaced.
        handleProfileDefinitionEntryUpdates(profilesToTemplatesDatabaseEntryCollection, addedProfileDefinitions, updatedProfileDefinitions, removedProfileDefinitions);

        Set<GlobalSettingsDatabaseEntry> addedGlobalSettings = new HashSet<GlobalSettingsDatabaseEntry>();
        Set<ProfileSettingsDatabaseEntry> addedProfileSettings = new HashSet<ProfileSettingsDatabaseEntry>();
        Map<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry> updatedGlobalSettings = new HashMap<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry>();
        Map<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry> updatedProfileSettings = new HashMap<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry>();
        Set<GlobalSettingsDatabaseEntry> removedGlobalSettings = new HashSet<GlobalSettingsDatabaseEntry>();
        Set<ProfileSettingsDatabaseEntry> removedProfileSettings = new HashSet<ProfileSettingsDatabaseEntry>();
        handleGlobalSettingEntryUpdates(globalSettingsDatabaseEntryCollection, addedGlobalSettings, updatedGlobalSettings, removedGlobalSettings);
        handleProfileSettingEntryUpdates(profileSettingsDatabaseEntryCollection, addedProfileSettings, updatedProfileSettings, removedProfileSettings);

        informListeners(addedProfileDefinitions, updatedProfileDefinitions, removedProfileDefinitions, addedGlobalSettings, updatedGlobalSettings, removedGlobalSettings, addedProfileSettings, updatedProfileSettings, removedProfileSettings);
    }


    /**
     * Replaces the entries in {@link #profileDefinitions} with the passed database entries.
     * Entries not yet contained are collected in addedProfileDefinitions, changed entries in
     * updatedProfileDefinitions (old to new) and missing entries in removedProfileDefinitions.
     *
     * @param newProfileDefinitionEntries   The new entries from the database.
     * @param addedProfileDefinitions       Receives the added profile definitions.
     * @param updatedProfileDefinitions     Receives the updated profile definitions.
     * @param removedProfileDefinitions     Receives the removed profile definitions.
     * @throws EntryNotFoundException
     */
    private void handleProfileDefinitionEntryUpdates(ProfilesToTemplatesDatabaseEntryCollection newProfileDefinitionEntries, Set<ProfileDefinition> addedProfileDefinitions, Map<ProfileDefinition,ProfileDefinition> updatedProfileDefinitions, Set<ProfileDefinition> removedProfileDefinitions) throws EntryNotFoundException {
        Set<ProfileDefinition> processedProfileDefinitions = new HashSet<>();

        // Creates a mapping from listOrder to a position without gaps

        // Get an increasing list of all used listOrder values
        int listOrders[] = new int[newProfileDefinitionEntries.size()];

        int listOrdersIndex = 0;
        for(ProfilesToTemplatesDatabaseEntry profilesToTemplatesDatabaseEntry : newProfileDefinitionEntries) {
            listOrders[listOrdersIndex] = profilesToTemplatesDatabaseEntry.getListOrder();
            listOrdersIndex++;
        }
        Arrays.sort(listOrders);

        // Create the mapping
        SparseIntArray sparseListOrderMapping = new SparseIntArray();
        for(int listOrderIndex=0; listOrderIndex<listOrders.length; listOrderIndex++) {
            // Duplicate listOrder values overwrite one another, so the last index wins. For
            // example, [5, 5, 9] maps 5 to 1 and 9 to 2, and position 0 is never handed out.
            sparseListOrderMapping.put(listOrders[listOrderIndex], listOrderIndex);
        }

        for(ProfilesToTemplatesDatabaseEntry profilesToTemplatesDatabaseEntry : newProfileDefinitionEntries) {
            ProfileUniqueIdentifier profileUniqueIdentifier = profilesToTemplatesDatabaseEntry.getProfileUniqueId();
            String templateId = profilesToTemplatesDatabaseEntry.getTemplateId();
            int listOrder = profilesToTemplatesDatabaseEntry.getListOrder();
            // Every listOrder was inserted into the mapping above, so -1 means the lookup failed.
            // The fallback then uses the number of definitions built so far.
            int listPosition = sparseListOrderMapping.get(listOrder, -1);
            if(listPosition == -1) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Error during profile order mapping creation");
                listPosition = processedProfileDefinitions.size();
            }
            String nameByUser = profilesToTemplatesDatabaseEntry.getProfileNameByUser();

            ProfileDefinition newProfileDefinition = new ProfileDefinition(profileUniqueIdentifier, templateId, listOrder, listPosition, nameByUser);
            // A HashSet is used, so definitions that are equal are kept only once.
            processedProfileDefinitions.add(newProfileDefinition);

        }
        // Initialize with all old entries, as they all need to be removed if not contained in the new list.
        // We will remove the entries from this list when they are contained in the new list (in the loop below).
        for(ProfileDefinition profileDefinition : profileDefinitions) {
            // Starting from every old definition means that anything not matched by unique id
            // below is reported and dropped as removed.
            removedProfileDefinitions.add(profileDefinition);
        }

        // Check for each entry in the new list whether there is an update, addition or no change at all
        for(ProfileDefinition newlyProcessedProfileDefinition : processedProfileDefinitions) {
            if(profileDefinitions.containsProfileDefinition(newlyProcessedProfileDefinition.getProfileUniqueId())) {
                ProfileDefinition oldProfileDefinition = profileDefinitions.getProfileDefinition(newlyProcessedProfileDefinition.getProfileUniqueId());

                // Remove the still existing entry from the removed profiles list
                removedProfileDefinitions.remove(oldProfileDefinition);

                // An unchanged definition ends up in none of the three result collections, so no
                // listener hears about it.
                if(!oldProfileDefinition.equals(newlyProcessedProfileDefinition)) {
                    updatedProfileDefinitions.put(oldProfileDefinition, newlyProcessedProfileDefinition);
                }
            } else {
                addedProfileDefinitions.add(newlyProcessedProfileDefinition);
            }
        }

        // Now actually apply the changes to the local data structure

        // Remove the deleted entries
        for(ProfileDefinition removedProfileDefinition : removedProfileDefinitions) {
            // Removals are applied before updates and additions, so a collection keyed by unique
            // id never holds an old and a new definition for the same profile.
            profileDefinitions.removeProfileDefinition(removedProfileDefinition.getProfileUniqueId());
        }

        // Update the profiles (remove old, then add new ones)
        for (Map.Entry<ProfileDefinition, ProfileDefinition> updatedEntry : updatedProfileDefinitions.entrySet()) {
            ProfileDefinition oldProfileDefinition = updatedEntry.getKey();
            ProfileDefinition newProfileDefinition = updatedEntry.getValue();

            // An updated definition keeps its unique id, so the old one has to be removed before
            // the replacement can be added.
            profileDefinitions.removeProfileDefinition(oldProfileDefinition.getProfileUniqueId());
            profileDefinitions.addProfileDefinition(newProfileDefinition);
        }

        // Add the new entries
        for(ProfileDefinition addedProfileDefinition : addedProfileDefinitions) {
            profileDefinitions.addProfileDefinition(addedProfileDefinition);
        }
    }
}
