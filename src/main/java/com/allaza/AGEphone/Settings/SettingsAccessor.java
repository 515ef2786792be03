/*
 * Keeps in-memory copies of the global settings, profile settings, template defaults and profile
 * definitions from the settings database, and serves typed reads and validated writes against
 * them. Startup runs initialize(). It handles upgrade or first start of the database, parses and
 * checks the defaults-and-templates XML, loads the copies through updateSettingsFromDatabase(),
 * subscribes to database change notifications and runs a list-count consistency pass. A write goes
 * to the database through the adapter, and a reload then diffs the old entries against the new
 * ones and calls the registered listeners in a fixed order, ending with the changes-finished
 * listeners. Synchronous writes queue their changeset id in databaseUpdateChangesetIdsToIgnore and
 * reload at once, so the observer's later notification for that id is skipped. The constructor
 * must run before initialize(), and current-profile reads only succeed after initialize() has
 * resolved the current-profile path.
 */
package com.allaza.AGEphone.Settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.SparseIntArray;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules.CurrentDialingRule.DialingRuleData;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UpgradeManager;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections.ConcurrentModificationHashSet;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters.BooleanReturnParameter;
import com.allaza.AGEphone.Helper.ReturnParameters.IntegerReturnParameter;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Service.RingTonePlayer;
import com.allaza.AGEphone.Service.ThirdParty.ThirdPartyInterface;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundCollectionException;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.ProfilesToTemplatesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfilesToTemplatesDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.TemplatePropertiesDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.Database.SQLCipherSettingsDatabaseHelper;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseAdapter;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseException;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseObserver;
import com.allaza.AGEphone.Settings.Database.Transaction.ProfilesToTemplatesQueryTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.SettingsDatabaseTransactionCollection;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValue;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValueCollection;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsValueCollection;
import com.allaza.AGEphone.Settings.Helper.GlobalAndProfileSettingsValueCollections;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.BasicPathRepository;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.Path.SettingsPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinitionCollection;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsValueCollection;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinition;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinitionCollection;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateSettingDefinition;
import com.allaza.AGEphone.Settings.Validity.DataTypeCheck;
import com.allaza.AGEphone.Settings.Validity.SettingsValidator;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import com.allaza.AGEphone.Settings.XML.DefaultsAndTemplatesXMLParser;
import com.allaza.AGEphone.Settings.XML.InitialProfileDefinitionsXMLParser;
import com.allaza.AGEphone.Settings.XML.XMLDefaultsAndTemplatesResult;
import com.allaza.AGEphone.Settings.XML.XMLInitialProfileDefinitionsResult;
import com.allaza.agephonelibrary.R;
import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * Receives created, updated and deleted global entries; for creations and deletions the
     * accessor passes the same entry as both old and new value, so neither argument is null.
     */
    public interface GlobalSettingChangeListener extends BaseSettingChangeListener<GlobalSettingsDatabaseEntry> {
    }

    /**
     * Same callback for profile setting entries; each entry carries its own profile id, so one
     * listener can serve several profiles and tell them apart.
     */
    public interface ProfileSettingChangeListener extends BaseSettingChangeListener<ProfileSettingsDatabaseEntry> {
    }

    public static final boolean DEBUG = false;

    /**
     * Asset name and resource id of the defaults-and-templates XML; neither is read inside this
     * class, where the parser is handed the context and the accessor instead.
     */
    public static final String DEFAULTS_AND_TEMPLATES_DEFAULT_ASSETS_FILENAME = "DefaultsAndTemplates.xml";
    public static final int DEFAULTS_AND_TEMPLATES_DEFAULT_XML_RESOURCES_FILE_IDENTIFIER = R.xml.project_defaults_and_templates;

    /**
     * Created in the constructor; besides checking values against the element definitions it
     * supplies the global and profile element definitions that the missing-setting checks and the
     * list consistency pass iterate over.
     */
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
     * Template default values looked up by template id and path. initialize() either fills it from
     * the freshly parsed XML when settings are upgraded or initialized, or replaces it with the
     * database's table; profile default reads resolve the profile's template id and look up here.
     */
    private TemplateSettingsDatabaseEntryCollection databaseTemplateSettings = new TemplateSettingsDatabaseEntryCollection();

    /**
     * Rebuilt by handleProfileDefinitionEntryUpdates on every reload; the list positions stored in
     * its definitions are compacted ranks of the database list orders, see that method.
     */
    private ProfileDefinitionCollection profileDefinitions = new ProfileDefinitionCollection();

    /// Path to the current profile e.g. [GLOBAL/CURRENT_PROFILE].
    private IndexedPath indexedPathCurrentProfile;

    /**
     * Changeset ids whose database notification must not trigger a reload because the writer
     * reloads by itself. Writers add the id the observer will report next, and
     * onSettingsDatabaseChanged drops every id up to the one reported. The queue can be touched by
     * writers and by the notification path without holding the settings locks.
     */
    private ConcurrentLinkedQueue<Integer> databaseUpdateChangesetIdsToIgnore = new ConcurrentLinkedQueue<>();

    /**
     * Listeners for every profile definition change; they are called before the per-profile ones
     * registered in specificProfileDefinitionChangeListeners.
     */
    private ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileDefinitionChangeListener> generalProfileDefinitionChangeListeners
            = new ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileDefinitionChangeListener>();
    /**
     * Per-profile definition listeners; a profile key exists only while at least one listener is
     * registered for it, because unregistering drops sets that became empty.
     */
    private Map<ProfileUniqueIdentifier,ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileDefinitionChangeListener>> specificProfileDefinitionChangeListeners
            = new HashMap<ProfileUniqueIdentifier, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileDefinitionChangeListener>>();

    /**
     * Global listeners live at three levels: all settings, one indexed path, and one basic path. A
     * basic-path listener sees every indexed path that reduces to that basic path, for example
     * each entry of a list.
     */
    private ConcurrentModificationCollections.ConcurrentModificationHashSet<GlobalSettingChangeListener> generalGlobalSettingChangeListeners
            = new ConcurrentModificationCollections.ConcurrentModificationHashSet<GlobalSettingChangeListener>();
    private Map<IndexedPath,ConcurrentModificationCollections.ConcurrentModificationHashSet<GlobalSettingChangeListener>> specificGlobalSettingChangeListeners
            = new HashMap<IndexedPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<GlobalSettingChangeListener>>();
    /**
     * Looked up with path.getBasicPath() of the changed entry, after the exact indexed-path
     * listeners have been called.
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
     * Basic-path counterpart of the map above, looked up with the changed entry's basic path, so
     * it fires for all list indices and in all profiles.
     */
    private Map<BasicPath,ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingSpecificBasicPathProfileSettingChangeListeners
            = new HashMap<BasicPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>();

    /// Listeners for changes to a specific profile setting in a specific profile.
    private Map<ProfileUniqueIdentifier,Map<IndexedPath,ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>> specificProfileSettingChangeListeners
            = new HashMap<ProfileUniqueIdentifier, Map<IndexedPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>>();
    /**
     * Two-level maps, first by profile and then by path, for listeners bound to one setting of one
     * profile. The inner map is created on first registration, and the profile key is removed once
     * an unregistration empties its inner map.
     */
    private Map<ProfileUniqueIdentifier,Map<BasicPath,ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>> specificBasicPathProfileSettingChangeListeners
            = new HashMap<ProfileUniqueIdentifier, Map<BasicPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>>();

    /**
     * Called once at the end of each reload, after all other listeners; a listener can remove
     * itself by clearing the flag it is handed.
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
        // The validator has to exist first: finishSetup() returns the basic path repository that
        // every path lookup of this class depends on, including the getIndexedPath calls made
        // during initialize().
        settingsValidator = new SettingsValidator(context);
        basicPathRepository = settingsValidator.finishSetup();

        // The adapter receives this accessor; change notifications are subscribed to only at the
        // end of initialize(), so no reload can be triggered before the copies are first loaded.
        databaseAdapter = new SettingsDatabaseAdapter(context, this);

        // The third-party setting update dialog is prepared only in the activity process, and only
        // when the build enables the third-party interface.
        if(AGEphoneProfile.useThirdPartyInterface() && ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY) {
            ThirdPartyInterface.prepareActivitySettingUpdateDialog();
        }
    }


    /**
     * Removes the database named SettingsAndTemplates through the context only if its file is
     * present; used on first start and after a failed migration.
     */
    public static void deleteDatabaseIfExists(Context context) {
        if (doesDatabaseExist(context)) {
            ManagedLog.d(LOG_TAG, "[BACKUP] deleteDatabaseIfExists() Deleting database...");
            context.deleteDatabase("SettingsAndTemplates");
        }
    }

    /**
     * Checks the file path the platform assigns to the SettingsAndTemplates database; nothing is
     * opened, the result is only logged and returned.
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

        long startTimeMs = System.currentTimeMillis();

        long lastTimePointMs = startTimeMs;
        // printElapsedTime returns 0 and does nothing else, so lastTimePointMs becomes 0 here and
        // every later timing call only marks a stage by its label.
        lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a00");

        XMLDefaultsAndTemplatesResult xmlDefaultsAndTemplatesResult = null;
        // On an unhandled upgrade the XML is parsed and validated before anything touches the
        // database, so the template repository can be brought up to date from the parsed template
        // definitions; the result is kept and reused below instead of parsing twice.
        if(UpgradeManager.isUpgrade() && !UpgradeManager.wasUpgradeHandled(context, true)) {
            xmlDefaultsAndTemplatesResult = validateDefaultsAndTemplates(context);

            lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a01");

            SettingsTemplateRepository.handleUpgrade(context, xmlDefaultsAndTemplatesResult.getTemplateDefinitions());

            lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a02");
        }

        // On first start a database left on the device is removed, unless wasUpgradeHandled
        // reports that this start was already dealt with, so first-start setup begins without
        // stale data.
        if(UpgradeManager.isFirstProgramStart()) {
            if(!UpgradeManager.wasUpgradeHandled(context, false)) {
                ManagedLog.d(LOG_TAG, "[BACKUP] initialize() Deleting database...");
                deleteDatabaseIfExists(context);
            }
        }

        // Chooses how the previous version's database is carried over. Writing E, U and S for the
        // values of versionNumberForChangeToEncryptedDatabase,
        // versionNumberForChangeBackToUnencryptedDatabase and
        // versionNumberForChangeToEncryptedDatabaseUsingSqlcipher_3_0_2, a previous version at or
        // above S, or strictly between E and U, takes the migration branch; every other previous
        // version is below S and takes the import branch. With hypothetical values E=10, U=20 and
        // S=30, previous versions 15 and 35 migrate while 5, 20 and 25 import.
        if (UpgradeManager.isUpgrade())
        {
            if(!UpgradeManager.wasUpgradeHandled(context, true)) {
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

                    // A database that could not be migrated is deleted, so the steps below start
                    // without a database rather than with a partly migrated one.
                    if(!databaseMigrationSuccessful) {
                        ManagedLog.w(LOG_TAG, "Database migration did not succeed, we have to delete the database to avoid future problems");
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

            // Version codes and flags are captured once and passed on, so the upgrade code below
            // works with exactly the values that are logged here.
            int lastAppVersionCode = UpgradeManager.getLastAppVersionCode();
            int currentAppVersionCode = UpgradeManager.getCurrentAppVersionCode();
            int lastLibraryVersionCode = UpgradeManager.getLastLibraryVersionCode();
            int currentLibraryVersionCode = UpgradeManager.getCurrentLibraryVersionCode();

            // Settings are upgraded or initialized on any version change or first start, unless
            // wasUpgradeHandled says this start was already handled.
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
                // Resolved before the adapter initializes. If the lookup fails the error is only
                // reported, the field stays null, and readCurrentProfileUniqueId then returns the
                // invalid id.
                indexedPathCurrentProfile = getIndexedPath(SettingPaths.GlobalSettingPath.CURRENT_PROFILE);

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a05");
            } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
            }

            // Update the database.
            databaseAdapter.initialize();

            // When settings are upgraded or initialized, template defaults are taken from the
            // validated XML and held in memory with entry id -1 rather than read back from the
            // database; otherwise the database copy is loaded.
            if (isUpgradeRequired) {
                // Reuses the result parsed in the upgrade branch at the top of this method, if
                // that branch ran.
                if(xmlDefaultsAndTemplatesResult == null) {
                    xmlDefaultsAndTemplatesResult = validateDefaultsAndTemplates(context);
                }

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a06");

                // Runs migration or first-start setup and writes defaults, templates and initial
                // profiles to the database; it relies on the adapter having been initialized just
                // above.
                upgradeOrInitializeSettings(context, xmlDefaultsAndTemplatesResult, lastAppVersionCode, currentAppVersionCode, lastLibraryVersionCode, currentLibraryVersionCode, firstProgramStart);

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a07");

                for(TemplateDefinition templateDefinition : xmlDefaultsAndTemplatesResult.getTemplateDefinitions()) {
                    String templateId = templateDefinition.getTemplateId();

                    for(TemplateSettingDefinition templateSettingDefinition : templateDefinition) {
                        // One in-memory template entry per template setting, carrying the default
                        // value after all overrides were merged in validateDefaultsAndTemplates.
                        databaseTemplateSettings.addEntry(new TemplateSettingsDatabaseEntry(-1, templateId, templateSettingDefinition.getPath(), templateSettingDefinition.getDefaultValue()));
                    }
                }

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a08");
            } else {
                // Debug-only validation in the activity process, skipped when the XML was already
                // validated above; its result is discarded because on this path the template
                // defaults come from the database.
                if(AGEphoneProfile.isDebug() && ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY && xmlDefaultsAndTemplatesResult == null) {
                    // The validateDefaultsAndTemplates does some consistency checks and shows error messages in case of errors.
                    // It is only conducted in debug builds and in the activity process.
                    validateDefaultsAndTemplates(context);

                    lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a09");
                }

                // Replaces the empty collection created with the field, so template default reads
                // use the values stored in the database.
                this.databaseTemplateSettings = databaseAdapter.getTemplateSettingsDatabaseEntries();

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a10");
            }

            // Loads the three in-memory copies and informs listeners already registered; a missing
            // entry at this point is turned into a RuntimeException and stops startup.
            try {
                // Update Settings from database.
                updateSettingsFromDatabase();

                lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a11");
            } catch (EntryNotFoundException e) {
                throw new RuntimeException(e);
            }

            // Needs to be at the end of the initialization.
            databaseAdapter.getDatabaseObserver().addOnDatabaseChangedListener(this);

            lastTimePointMs = printElapsedTime(startTimeMs, lastTimePointMs, "a12");

        // Runs after the copies are loaded: list counts that count entries absent from the
        // database are reset to 0 and written back through the synchronous write path.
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
        // Only releases the adapter; listener registrations and in-memory copies are left as they
        // are.
        databaseAdapter.dispose();
    }

    /**
     * Called by the database observer and directly by the write methods of this class. It stores
     * the reported id, consumes queued ids up to it and reloads unless the id itself was queued.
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
        // Worked example: queue [4, 6, 9] and changesetId 6. Entry 4 is below 6 and is dropped;
        // entry 6 matches, sets ignoreUpdate and is dropped; entry 9 is above, so the loop stops
        // and leaves [9] for a later notification. Taking the size first bounds the loop to the
        // entries present at the start.
        int numberOfChangesetIdsToIgnore = databaseUpdateChangesetIdsToIgnore.size();
        for (int changesetIdIndex = 0; changesetIdIndex < numberOfChangesetIdsToIgnore; changesetIdIndex++) {
            Integer entryChangesetId = databaseUpdateChangesetIdsToIgnore.peek();
            if (entryChangesetId > changesetId) {
                break; // The remaining entries belong to later changesets.
            } else if (entryChangesetId == changesetId) {
                ignoreUpdate = true;    // The update of the corresponding setting happened already, no need to repeat it.
            }

            databaseUpdateChangesetIdsToIgnore.poll();
        }

        if (ignoreUpdate) {
            ManagedLog.d(LOG_TAG, "Skipping database change, is already up to date");
            return;
        }


        // A reload failure after startup is reported rather than thrown, so the observer and the
        // write methods carry on with the previous copies.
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
        // The three snapshots are taken one after another from the adapter; everything below works
        // on these snapshots, not on the live database.
        final GlobalSettingsDatabaseEntryCollection globalSettingsDatabaseEntryCollection = databaseAdapter.getGlobalSettingsDatabaseEntries();
        final ProfileSettingsDatabaseEntryCollection profileSettingsDatabaseEntryCollection = databaseAdapter.getProfileSettingsDatabaseEntries();

        /*
            Refresh all the entries and find all added, updated and removed entries
         */

        Set<ProfileDefinition> addedProfileDefinitions = new HashSet<ProfileDefinition>();
        Set<ProfileDefinition> removedProfileDefinitions = new HashSet<ProfileDefinition>();
        Map<ProfileDefinition, ProfileDefinition> updatedProfileDefinitions = new HashMap<ProfileDefinition, ProfileDefinition>();
        // Profile definitions are diffed first, matching the order informListeners uses later:
        // definitions, then global settings, then profile settings.
        handleProfileDefinitionEntryUpdates(profilesToTemplatesDatabaseEntryCollection, addedProfileDefinitions, updatedProfileDefinitions, removedProfileDefinitions);

        Set<GlobalSettingsDatabaseEntry> addedGlobalSettings = new HashSet<GlobalSettingsDatabaseEntry>();
        Set<ProfileSettingsDatabaseEntry> addedProfileSettings = new HashSet<ProfileSettingsDatabaseEntry>();
        Map<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry> updatedGlobalSettings = new HashMap<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry>();
        Map<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry> updatedProfileSettings = new HashMap<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry>();
        Set<GlobalSettingsDatabaseEntry> removedGlobalSettings = new HashSet<GlobalSettingsDatabaseEntry>();
        Set<ProfileSettingsDatabaseEntry> removedProfileSettings = new HashSet<ProfileSettingsDatabaseEntry>();
        // Each handler fills the passed sets and maps, then updates its local copy under that
        // copy's lock, so readers taking the same lock see either the old or the new state of one
        // collection.
        handleGlobalSettingEntryUpdates(globalSettingsDatabaseEntryCollection, addedGlobalSettings, updatedGlobalSettings, removedGlobalSettings);
        handleProfileSettingEntryUpdates(profileSettingsDatabaseEntryCollection, addedProfileSettings, updatedProfileSettings, removedProfileSettings);

        // Listeners run only after all three copies are updated, so a listener reading another
        // setting inside its callback sees the new state.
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
        // Profile definitions are matched by unique id. The database listOrder values may have
        // gaps, so each definition also gets a listPosition, its rank among the sorted listOrder
        // values.
        Set<ProfileDefinition> processedProfileDefinitions = new HashSet<>();

        // Creates a mapping from listOrder to a position without gaps

        // Get an increasing list of all used listOrder values
        int listOrders[] = new int[newProfileDefinitionEntries.size()];

        // Collects every listOrder into an array sized by the entry count, so the sort below sees
        // each value once per entry, duplicates included.
        int listOrdersIndex = 0;
        for(ProfilesToTemplatesDatabaseEntry profilesToTemplatesDatabaseEntry : newProfileDefinitionEntries) {
            listOrders[listOrdersIndex] = profilesToTemplatesDatabaseEntry.getListOrder();
            listOrdersIndex++;
        }
        // Worked example: listOrder values 7, 2 and 10 sort to [2, 7, 10] and map to positions 0,
        // 1 and 2. If two entries share a value, as in [2, 5, 5], the later put wins and both get
        // position 2, leaving position 1 unused.
        Arrays.sort(listOrders);

        // Create the mapping
        SparseIntArray sparseListOrderMapping = new SparseIntArray();
        for(int listOrderIndex=0; listOrderIndex<listOrders.length; listOrderIndex++) {
            sparseListOrderMapping.put(listOrders[listOrderIndex], listOrderIndex);
        }

        for(ProfilesToTemplatesDatabaseEntry profilesToTemplatesDatabaseEntry : newProfileDefinitionEntries) {
            ProfileUniqueIdentifier profileUniqueIdentifier = profilesToTemplatesDatabaseEntry.getProfileUniqueId();
            String templateId = profilesToTemplatesDatabaseEntry.getTemplateId();
            int listOrder = profilesToTemplatesDatabaseEntry.getListOrder();
            // Every listOrder was put into the mapping above, so -1 only appears if the lookup
            // fails; the fallback position is then the number of definitions built so far.
            int listPosition = sparseListOrderMapping.get(listOrder, -1);
            if(listPosition == -1) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Error during profile order mapping creation");
                listPosition = processedProfileDefinitions.size();
            }
            // The name chosen by the user is copied into the new definition, so a rename alone
            // makes it differ from the stored definition.
            String nameByUser = profilesToTemplatesDatabaseEntry.getProfileNameByUser();

            // Definitions are rebuilt from scratch on every reload, so equality with the stored
            // definition decides whether an update is reported.
            ProfileDefinition newProfileDefinition = new ProfileDefinition(profileUniqueIdentifier, templateId, listOrder, listPosition, nameByUser);
            processedProfileDefinitions.add(newProfileDefinition);

        }
        // Initialize with all old entries, as they all need to be removed if not contained in the new list.
        // We will remove the entries from this list when they are contained in the new list (in the loop below).
        for(ProfileDefinition profileDefinition : profileDefinitions) {
            removedProfileDefinitions.add(profileDefinition);
        }

        // Check for each entry in the new list whether there is an update, addition or no change at all
        for(ProfileDefinition newlyProcessedProfileDefinition : processedProfileDefinitions) {
            // An equal definition under a known id ends up in no set at all, so unchanged profiles
            // cause no notification.
            if(profileDefinitions.containsProfileDefinition(newlyProcessedProfileDefinition.getProfileUniqueId())) {
                ProfileDefinition oldProfileDefinition = profileDefinitions.getProfileDefinition(newlyProcessedProfileDefinition.getProfileUniqueId());

                // Remove the still existing entry from the removed profiles list
                removedProfileDefinitions.remove(oldProfileDefinition);

                if(!oldProfileDefinition.equals(newlyProcessedProfileDefinition)) {
                    // Stored as old to new, so listeners can compare both and the apply step below
                    // can remove by the old definition's id.
                    updatedProfileDefinitions.put(oldProfileDefinition, newlyProcessedProfileDefinition);
                }
            } else {
                addedProfileDefinitions.add(newlyProcessedProfileDefinition);
            }
        }

        // Now actually apply the changes to the local data structure

        // Remove the deleted entries
        for(ProfileDefinition removedProfileDefinition : removedProfileDefinitions) {
            profileDefinitions.removeProfileDefinition(removedProfileDefinition.getProfileUniqueId());
        }

        // Update the profiles (remove old, then add new ones)
        for (Map.Entry<ProfileDefinition, ProfileDefinition> updatedEntry : updatedProfileDefinitions.entrySet()) {
            ProfileDefinition oldProfileDefinition = updatedEntry.getKey();
            ProfileDefinition newProfileDefinition = updatedEntry.getValue();

            profileDefinitions.removeProfileDefinition(oldProfileDefinition.getProfileUniqueId());
            profileDefinitions.addProfileDefinition(newProfileDefinition);
        }

        // Add the new entries
        for(ProfileDefinition addedProfileDefinition : addedProfileDefinitions) {
            // Added definitions carry the positions computed above from the complete new snapshot.
            profileDefinitions.addProfileDefinition(addedProfileDefinition);
        }
    }
    // Local copies of the settings stored in the database


    // Listener definitions
    public enum SettingChangeType {
        /**
         * Kind of change handed to every listener; UPDATED carries distinct old and new values,
         * while CREATED and DELETED pass one object twice.
         */
        UPDATED,
        CREATED,
        DELETED,
    }

    /**
     * Called for profile definition creation, removal and changes; changesetId is the id stored by
     * the onSettingsDatabaseChanged call that led to the reload.
     */
    public interface ProfileDefinitionChangeListener {
        void onProfileDefinitionChanged(SettingChangeType changeType,
                                        ProfileUniqueIdentifier profileUniqueId,
                                        ProfileDefinition oldProfileDefinition,
                                        ProfileDefinition newProfileDefinition,
                                        int changesetId);
    }

    /**
     * Shared callback shape for global and profile setting listeners; E is the database entry type
     * handed over as old and new value.
     */
    public interface BaseSettingChangeListener<E> {
        void onSettingChanged(SettingChangeType changeType, E oldEntry, E newEntry, int changesetId);
    }


    // Registering and unregistering listeners

    public void registerGeneralProfileDefinitionChangeListener(ProfileDefinitionChangeListener listener) {
        // Receives changes to every profile definition, before the per-profile listeners.
        generalProfileDefinitionChangeListeners.add(listener);
    }

    public void registerSpecificProfileDefinitionChangeListener(ProfileUniqueIdentifier profileUniqueId,
                                                                ProfileDefinitionChangeListener listener) {
        // Only changes for this profile id reach the listener; the set for the id is created on
        // first use.
        registerListenerAtListenerMapping(specificProfileDefinitionChangeListeners, profileUniqueId, listener);
    }

    public void unregisterProfileDefinitionChangeListener(ProfileDefinitionChangeListener listener) {
        // Removes the listener from the general set and from every per-profile set, dropping
        // profile ids left with no listeners.
        generalProfileDefinitionChangeListeners.remove(listener);
        removeListenerFromListenerMapping(specificProfileDefinitionChangeListeners, listener);
    }

    public void registerGeneralGlobalSettingChangeListener(GlobalSettingChangeListener listener) {
        generalGlobalSettingChangeListeners.add(listener);
    }

    public void registerSpecificGlobalSettingChangeListener(SettingPaths.GlobalSettingPath globalSettingPath,
                                                            GlobalSettingChangeListener listener)
            throws EntryNotFoundException, SettingPathInconsistencyException {
        // Resolves the enum path to an indexed path with no list indices and delegates; an unknown
        // path throws before anything is registered.
        registerSpecificGlobalSettingChangeListener(getIndexedPath(globalSettingPath), listener);
    }

    public void registerSpecificGlobalSettingChangeListener(IndexedPath globalSettingPath,
                                                            GlobalSettingChangeListener listener) {
        // Fires only for this exact indexed path, so a listener for list entries must be
        // registered once per index or through the basic-path overload.
        registerListenerAtListenerMapping(specificGlobalSettingChangeListeners, globalSettingPath, listener);
    }

    public void registerSpecificGlobalSettingChangeListener(BasicPath globalSettingPath,
                                                            GlobalSettingChangeListener listener) {
        // Fires for every indexed path whose basic path equals this one, whatever its list
        // indices.
        registerListenerAtListenerMapping(specificBasicPathGlobalSettingChangeListeners, globalSettingPath, listener);
    }

    public void unregisterGlobalSettingChangeListener(GlobalSettingChangeListener listener) {
        // A listener may be registered at several levels at once, so all three registries are
        // cleared.
        generalGlobalSettingChangeListeners.remove(listener);
        removeListenerFromListenerMapping(specificGlobalSettingChangeListeners, listener);
        removeListenerFromListenerMapping(specificBasicPathGlobalSettingChangeListeners, listener);
    }

    public void registerGeneralProfileSettingChangeListener(ProfileSettingChangeListener listener) {
        generalProfileSettingChangeListeners.add(listener);
    }

    public void registerProfileSpecificProfileSettingChangeListener(ProfileUniqueIdentifier profileUniqueId,
                                                                    ProfileSettingChangeListener listener) {
        // Registration under the invalid profile id is refused with a warning instead of creating
        // a map entry for it.
        if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, "SettingsAccessor", "Trying to listen to invalid profile setting changes");
            return;
        }

        registerListenerAtListenerMapping(profileSpecificProfileSettingChangeListeners, profileUniqueId, listener);
    }

    public void registerSettingSpecificProfileSettingChangeListener(SettingPaths.ProfileSettingPath profileSettingPath,
                                                                    ProfileSettingChangeListener listener)
            throws EntryNotFoundException, SettingPathInconsistencyException {
        registerSettingSpecificProfileSettingChangeListener(getIndexedPath(profileSettingPath), listener);
    }

    public void registerSettingSpecificProfileSettingChangeListener(IndexedPath settingSubPath,
                                                                    ProfileSettingChangeListener listener) {
        registerListenerAtListenerMapping(settingSpecificProfileSettingChangeListeners, settingSubPath, listener);
    }

    public void registerSettingSpecificProfileSettingChangeListener(BasicPath settingSubPath,
                                                                    ProfileSettingChangeListener listener) {
        registerListenerAtListenerMapping(settingSpecificBasicPathProfileSettingChangeListeners, settingSubPath, listener);
    }

    public void registerSpecificProfileSettingChangeListener(ProfileUniqueIdentifier profileUniqueId,
                                                             SettingPaths.ProfileSettingPath profileSettingPath,
                                                             ProfileSettingChangeListener listener)
            throws EntryNotFoundException, SettingPathInconsistencyException {
        if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, "SettingsAccessor", "Trying to listen to invalid profile setting changes");
            return;
        }

        // The path is resolved only after the id check, so the invalid id never triggers a path
        // lookup.
        registerSpecificProfileSettingChangeListener(profileUniqueId, getIndexedPath(profileSettingPath), listener);
    }

    public void registerSpecificProfileSettingChangeListener(ProfileUniqueIdentifier profileUniqueId,
                                                             IndexedPath settingSubPath,
                                                             ProfileSettingChangeListener listener) {
        if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, "SettingsAccessor", "Trying to listen to invalid profile setting changes");
            return;
        }

        // Creates the inner path map for the profile on its first registration; later
        // registrations for the same profile reuse it.
        Map<IndexedPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingListenerMap =
                specificProfileSettingChangeListeners.get(profileUniqueId);
        if (settingListenerMap == null) {
            settingListenerMap = new HashMap<IndexedPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>>();
            specificProfileSettingChangeListeners.put(profileUniqueId, settingListenerMap);
        }
        registerListenerAtListenerMapping(settingListenerMap, settingSubPath, listener);
    }

    public void registerSpecificProfileSettingChangeListener(ProfileUniqueIdentifier profileUniqueId,
                                                             BasicPath settingSubPath,
                                                             ProfileSettingChangeListener listener) {
        // Unlike the indexed-path overload, the invalid profile id is not rejected here; the
        // listener is stored under it like under any other id.
        Map<BasicPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> basicPathSettingListenerMap =
                specificBasicPathProfileSettingChangeListeners.get(profileUniqueId);
        if (basicPathSettingListenerMap == null) {
            basicPathSettingListenerMap = new HashMap<BasicPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>>();
            specificBasicPathProfileSettingChangeListeners.put(profileUniqueId, basicPathSettingListenerMap);
        }
        registerListenerAtListenerMapping(basicPathSettingListenerMap, settingSubPath, listener);
    }


    // Database and cache updates

    private void handleGlobalSettingEntryUpdates(GlobalSettingsDatabaseEntryCollection newGlobalEntries,
                                                 Set<GlobalSettingsDatabaseEntry> addedGlobalSettings,
                                                 Map<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry> updatedGlobalSettings,
                                                 Set<GlobalSettingsDatabaseEntry> deletedGlobalSettings) throws EntryNotFoundException {
        // Taking the copy's lock keeps readers using the same lock from seeing it between removal
        // and re-adding. Worked example: local {a=1, b=2} and database {b=3, c=4} give deleted
        // {a}, updated {b: 2 to 3} and added {c}; afterwards the copy holds b=3 and c=4.
        synchronized (databaseGlobalSettings) {
            // Start with all current entries as deleted; entries still present are taken out again below
            for (GlobalSettingsDatabaseEntry oldEntry : databaseGlobalSettings) {
                deletedGlobalSettings.add(oldEntry);
            }
            for (GlobalSettingsDatabaseEntry newEntry : newGlobalEntries) {

                UniqueKey uniqueId = newEntry.getUniqueKey();
                // Entries are matched by unique key; an equal entry under the same key is neither
                // deleted nor updated, so it causes no notification.
                if (databaseGlobalSettings.containsEntry(uniqueId)) {
                    GlobalSettingsDatabaseEntry oldEntry = databaseGlobalSettings.getEntry(uniqueId);
                    deletedGlobalSettings.remove(oldEntry);

                    if (!oldEntry.equals(newEntry)) {
                        updatedGlobalSettings.put(oldEntry, newEntry);
                    }
                } else {
                    addedGlobalSettings.add(newEntry);
                }
            }

            // Apply the changes to the local copy
            for (GlobalSettingsDatabaseEntry entry : deletedGlobalSettings) {
                // Deletions are applied before replacements and additions, so a key is never
                // present twice in the copy.
                databaseGlobalSettings.removeEntry(entry.getUniqueKey());
            }

            // Replacing means removing under the old key and adding the new entry; both share a
            // unique key, so the slot is reused.
            for (Map.Entry<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry> entries: updatedGlobalSettings.entrySet()) {
                GlobalSettingsDatabaseEntry oldEntry = entries.getKey();
                GlobalSettingsDatabaseEntry newEntry = entries.getValue();

                databaseGlobalSettings.removeEntry(oldEntry.getUniqueKey());
                databaseGlobalSettings.addEntry(newEntry);
            }

            // Entries whose key was not in the local copy are added last.
            for (GlobalSettingsDatabaseEntry entry : addedGlobalSettings) {
                databaseGlobalSettings.addEntry(entry);
            }
        }
    }

    private void handleProfileSettingEntryUpdates(ProfileSettingsDatabaseEntryCollection newProfileEntries,
                                                  Set<ProfileSettingsDatabaseEntry> addedProfileSettings,
                                                  Map<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry> updatedProfileSettings,
                                                  Set<ProfileSettingsDatabaseEntry> deletedProfileSettings) throws EntryNotFoundException {
        // Same diff as the global handler, keyed by profile id and path; settings of a profile
        // that was removed from the database end up in the deleted set.
        synchronized (databaseProfileSettings) {
            // Start with all current entries as deleted; entries still present are taken out again below
            for (ProfileSettingsDatabaseEntry oldEntry : databaseProfileSettings) {
                deletedProfileSettings.add(oldEntry);
            }
            for (ProfileSettingsDatabaseEntry newEntry : newProfileEntries) {
                UniqueKey uniqueKey = newEntry.getUniqueKey();
                if (databaseProfileSettings.containsEntry(uniqueKey)) {
                    ProfileSettingsDatabaseEntry oldEntry = databaseProfileSettings.getEntry(uniqueKey);
                    deletedProfileSettings.remove(oldEntry);

                    if (!oldEntry.equals(newEntry)) {
                        updatedProfileSettings.put(oldEntry, newEntry);
                    }
                } else {
                    addedProfileSettings.add(newEntry);
                }
            }

            // Apply the changes to the local copy
            for (ProfileSettingsDatabaseEntry entry : deletedProfileSettings) {
                databaseProfileSettings.removeEntry(entry.getUniqueKey());
            }

            for (Map.Entry<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry> entry : updatedProfileSettings.entrySet()) {
                ProfileSettingsDatabaseEntry oldEntry = entry.getKey();
                ProfileSettingsDatabaseEntry newEntry = entry.getValue();

                databaseProfileSettings.removeEntry(oldEntry.getUniqueKey());
                databaseProfileSettings.addEntry(newEntry);
            }

            for (ProfileSettingsDatabaseEntry entry : addedProfileSettings) {
                databaseProfileSettings.addEntry(entry);
            }
        }
    }

    private void informListeners(Set<ProfileDefinition> addedProfileDefinitions,
                                 Map<ProfileDefinition, ProfileDefinition> updatedProfileDefinitions,
                                 Set<ProfileDefinition> deletedProfileDefinitions,
                                 Set<GlobalSettingsDatabaseEntry> addedGlobalSettings,
                                 Map<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry> updatedGlobalSettings,
                                 Set<GlobalSettingsDatabaseEntry> deletedGlobalSettings,
                                 Set<ProfileSettingsDatabaseEntry> addedProfileSettings,
                                 Map<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry> updatedProfileSettings,
                                 Set<ProfileSettingsDatabaseEntry> deletedProfileSettings) {
        // Profile definitions are informed first, then global settings, then profile settings

        // Delete profiles
        for (ProfileDefinition deletedProfileDefinition : deletedProfileDefinitions) {
            // Within each group deletions come first, then creations, then updates; for deletions
            // and creations the one object is passed as both old and new value.
            informProfileDefinitionListeners(SettingChangeType.DELETED, deletedProfileDefinition.getProfileUniqueId(),
                    deletedProfileDefinition, deletedProfileDefinition);
        }

        // Add new profiles
        for (ProfileDefinition addedProfileDefinition : addedProfileDefinitions) {
            informProfileDefinitionListeners(SettingChangeType.CREATED, addedProfileDefinition.getProfileUniqueId(),
                    addedProfileDefinition, addedProfileDefinition);
        }

        // Update updated profiles
        for (Map.Entry<ProfileDefinition, ProfileDefinition> entry : updatedProfileDefinitions.entrySet()) {
            ProfileDefinition newProfileDefinition = entry.getValue();
            informProfileDefinitionListeners(SettingChangeType.UPDATED, newProfileDefinition.getProfileUniqueId(),
                    entry.getKey(), newProfileDefinition);
        }

        // Global settings
        for (GlobalSettingsDatabaseEntry deletedEntry : deletedGlobalSettings) {
            // Global changes are reported after profile definitions, so a listener reacting to a
            // global setting already sees the updated profile list.
            informGlobalListeners(SettingChangeType.DELETED, deletedEntry.getPath(), deletedEntry, deletedEntry);
        }

        for (GlobalSettingsDatabaseEntry addedEntry : addedGlobalSettings) {
            informGlobalListeners(SettingChangeType.CREATED, addedEntry.getPath(), addedEntry, addedEntry);
        }

        for (Map.Entry<GlobalSettingsDatabaseEntry, GlobalSettingsDatabaseEntry> entry : updatedGlobalSettings.entrySet()) {
            GlobalSettingsDatabaseEntry newEntry = entry.getValue();
            informGlobalListeners(SettingChangeType.UPDATED, newEntry.getPath(), entry.getKey(), newEntry);
        }

        // Finally, inform the profile setting changes
        for (ProfileSettingsDatabaseEntry deletedSetting : deletedProfileSettings) {
            // Each profile setting is dispatched with its own profile id and path, which select
            // the profile-specific, path-specific and profile-and-path-specific listeners.
            ProfileUniqueIdentifier profileUniqueId = deletedSetting.getProfileUniqueId();
            IndexedPath settingSubPath = deletedSetting.getPath();
            informProfileListeners(SettingChangeType.DELETED, profileUniqueId, settingSubPath, deletedSetting, deletedSetting);
        }

        for (ProfileSettingsDatabaseEntry addedSetting : addedProfileSettings) {
            ProfileUniqueIdentifier profileUniqueId = addedSetting.getProfileUniqueId();
            IndexedPath settingSubPath = addedSetting.getPath();
            informProfileListeners(SettingChangeType.CREATED, profileUniqueId, settingSubPath, addedSetting, addedSetting);
        }

        for (Map.Entry<ProfileSettingsDatabaseEntry, ProfileSettingsDatabaseEntry> entry: updatedProfileSettings.entrySet()) {
            ProfileSettingsDatabaseEntry newSetting = entry.getValue();

            ProfileUniqueIdentifier profileUniqueId = newSetting.getProfileUniqueId();
            IndexedPath settingSubPath = newSetting.getPath();
            informProfileListeners(SettingChangeType.UPDATED, profileUniqueId, settingSubPath, entry.getKey(), newSetting);
        }

        // All changes have been applied, inform the finished listeners
        informSettingChangesFinishedListeners();
    }


    // Informing general and specific listeners

    private void informProfileDefinitionListeners(SettingChangeType settingChangeType, ProfileUniqueIdentifier profileUniqueId,
                                                  ProfileDefinition oldProfileDefinition, ProfileDefinition newProfileDefinition) {
        // Inform the general listeners, then the ones registered for this profile
        for (ProfileDefinitionChangeListener listener : generalProfileDefinitionChangeListeners) {
            // All listeners receive the accessor's current changesetId, the one stored by the most
            // recent onSettingsDatabaseChanged call.
            listener.onProfileDefinitionChanged(settingChangeType, profileUniqueId, oldProfileDefinition, newProfileDefinition, changesetId);
        }

        // No set for the id means no listener is registered for this profile.
        Set<ProfileDefinitionChangeListener> specificListeners = specificProfileDefinitionChangeListeners.get(profileUniqueId);
        if (specificListeners != null) {
            for (ProfileDefinitionChangeListener listener : specificListeners) {
                listener.onProfileDefinitionChanged(settingChangeType, profileUniqueId, oldProfileDefinition, newProfileDefinition, changesetId);
            }
        }
    }

    private void informGlobalListeners(SettingChangeType settingChangeType, IndexedPath path, GlobalSettingsDatabaseEntry oldEntry, GlobalSettingsDatabaseEntry newEntry) {
        // General listeners first, then exact-path ones, then basic-path ones; a listener
        // registered at two levels for the same setting is called once per level.
        for (GlobalSettingChangeListener listener : generalGlobalSettingChangeListeners) {
            listener.onSettingChanged(settingChangeType, oldEntry, newEntry, changesetId);
        }

        Set<GlobalSettingChangeListener> specificListeners = specificGlobalSettingChangeListeners.get(path);
        if (specificListeners != null) {
            for (GlobalSettingChangeListener listener : specificListeners) {
                listener.onSettingChanged(settingChangeType, oldEntry, newEntry, changesetId);
            }
        }

        // The basic path of a list entry matches every index, so one listener can follow a setting
        // across the whole list.
        Set<GlobalSettingChangeListener> basicPathSpecificListeners = specificBasicPathGlobalSettingChangeListeners.get(path.getBasicPath());
        if (basicPathSpecificListeners != null) {
            for (GlobalSettingChangeListener listener : basicPathSpecificListeners) {
                listener.onSettingChanged(settingChangeType, oldEntry, newEntry, changesetId);
            }
        }
    }

    private void informProfileListeners(SettingChangeType settingChangeType, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, final ProfileSettingsDatabaseEntry oldEntry, final ProfileSettingsDatabaseEntry newEntry) {
        // all profile setting listeners
        informListenerSet(generalProfileSettingChangeListeners, settingChangeType, oldEntry, newEntry, changesetId);

        // profile-specific listeners
        informMappingOfListenerSets(profileSpecificProfileSettingChangeListeners, profileUniqueId, settingChangeType, oldEntry, newEntry, changesetId);

        // setting-specific listeners
        informMappingOfListenerSets(settingSpecificProfileSettingChangeListeners, settingSubPath, settingChangeType, oldEntry, newEntry, changesetId);
        informMappingOfListenerSets(settingSpecificBasicPathProfileSettingChangeListeners, settingSubPath.getBasicPath(), settingChangeType, oldEntry, newEntry, changesetId);

        // profile and setting-specific listeners
        Map<IndexedPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingListenerMap =
                specificProfileSettingChangeListeners.get(profileUniqueId);
        if (settingListenerMap != null) {
            informMappingOfListenerSets(settingListenerMap, settingSubPath, settingChangeType, oldEntry, newEntry, changesetId);
        }

        Map<BasicPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> basicSettingListenerMap =
                specificBasicPathProfileSettingChangeListeners.get(profileUniqueId);
        if (basicSettingListenerMap != null) {
            informMappingOfListenerSets(basicSettingListenerMap, settingSubPath.getBasicPath(), settingChangeType, oldEntry, newEntry, changesetId);
        }
    }

    /**
     * Calls every listener in the set in its iteration order, passing the same change to each.
     */
    private static <U, T extends BaseSettingChangeListener<U>> void informListenerSet(Set<T> listeners,
                                                                               SettingChangeType changeType,
                                                                               U oldEntry,
                                                                               U newEntry,
                                                                               int changesetId) {
        for (T listener : listeners) {
            listener.onSettingChanged(changeType, oldEntry, newEntry, changesetId);
        }
    }

    private static <U, T extends BaseSettingChangeListener<U>> void informMappingOfListenerSets(Map<String, ConcurrentModificationHashSet<T>> listenerMapping,
                                                                        String path,
                                                                        SettingChangeType settingChangeType,
                                                                        U oldEntry,
                                                                        U newEntry,
                                                                        int changesetId) {
        Set<T> listeners = listenerMapping.get(path);
        if (listeners != null) {
            informListenerSet(listeners, settingChangeType, oldEntry, newEntry, changesetId);
        }
    }

    /**
     * Looks up the set for the key and informs it; a key with no set means nobody listens for it
     * and is not an error.
     */
    private static <U, V, T extends BaseSettingChangeListener<U>> void informMappingOfListenerSets(Map<V, ConcurrentModificationHashSet<T>> listenerMapping,
                                                                        V key,
                                                                        SettingChangeType settingChangeType,
                                                                        U oldEntry,
                                                                        U newEntry,
                                                                        int changesetId) {
        Set<T> listeners = listenerMapping.get(key);
        if (listeners != null) {
            informListenerSet(listeners, settingChangeType, oldEntry, newEntry, changesetId);
        }
    }

    // region [Private Static Methods: Utility (Listener Registration)]
    private static <V, T> void registerListenerAtListenerMapping(Map<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>> listenerMapping, V key,
                                                                 T listener) {
        // Creates the set for a key on first registration; later registrations for the same key
        // add to that set.
        ConcurrentModificationCollections.ConcurrentModificationHashSet<T> listenersForKey = listenerMapping.get(key);

        if (listenersForKey == null) {
            listenersForKey = new ConcurrentModificationCollections.ConcurrentModificationHashSet<>();

            listenerMapping.put(key, listenersForKey);
        }

        // The listener is added to the set for this key only; registering the same listener under
        // another key creates a second registration.
        listenersForKey.add(listener);
    }

    /**
     * Returns whether the listener was found in any set; removeListenerFromListenerMappedMapping
     * uses this to spot inner maps that may have become empty.
     */
    private static <V, T> boolean removeListenerFromListenerMapping(
            Map<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>> listenerMapping, T listener) {
        Set<V> keysFromRemovedListeners = new HashSet<>();
        boolean listenerWasRegisteredForMapping = false;

        for (Entry<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>> entry : listenerMapping.entrySet()) {
            if (entry.getValue().remove(listener)) {
                listenerWasRegisteredForMapping = true;

                // Only keys whose set this removal emptied are collected; sets that were already
                // empty are left in place.
                if (entry.getValue().isEmpty()) {
                    keysFromRemovedListeners.add(entry.getKey());
                }
            }
        }

        // keysFromRemovedListeners stores all keys whose listener sets became empty by the removal.
        // It is not allowed to change the mapping while iterating, so first the keys are collected and
        // then they are removed from the mapping in a second iteration.
        for (V key : keysFromRemovedListeners) {
            // Dropping emptied keys keeps the maps free of entries that would only cost lookups
            // during notification.
            listenerMapping.remove(key);
        }

        return listenerWasRegisteredForMapping;
    }

    /**
     * Handles the profile-then-path maps: the listener is removed from each inner map, and a
     * profile key is dropped when its inner map lost its last set through this removal.
     */
    private static <V, T> void removeListenerFromListenerMappedMapping(
            Map<ProfileUniqueIdentifier, Map<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>>> listenerMappedMapping, T listener) {
        Set<ProfileUniqueIdentifier> keysFromRemovedListeners = new HashSet<>();

        for (Entry<ProfileUniqueIdentifier, Map<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>>> listenerMappedMappingEntry : listenerMappedMapping
                .entrySet()) {
            ProfileUniqueIdentifier profileUniqueId = listenerMappedMappingEntry.getKey();
            Map<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>> listenerMapping = listenerMappedMappingEntry.getValue();

            // The && short-circuits, so an inner map that lost nothing is never checked for
            // emptiness and stays in place.
            if (removeListenerFromListenerMapping(listenerMapping, listener) && listenerMapping.isEmpty()) {
                keysFromRemovedListeners.add(profileUniqueId);
            }
        }

        // keysFromRemovedListeners stores all profile keys whose mappings became empty by the removal.
        // It is not allowed to change the mapping while iterating, so first the keys are collected and
        // then they are removed from the mapping in a second iteration.
        for (ProfileUniqueIdentifier profileUniqueId : keysFromRemovedListeners) {
            listenerMappedMapping.remove(profileUniqueId);
        }
    }
    // endregion [Private Static Methods: Utility (Listener Registration)]

    // region [Public Members: Settings Accessor Listener Registration]

    public void unregisterProfileSettingChangeListener(ProfileSettingChangeListener listener) {
        // Clears the listener from all five profile setting registries; each removal is
        // independent, so a listener absent from some of them is simply not found there.
        this.generalProfileSettingChangeListeners.remove(listener);

        removeListenerFromListenerMapping(this.profileSpecificProfileSettingChangeListeners, listener);
        removeListenerFromListenerMapping(this.settingSpecificProfileSettingChangeListeners, listener);
        removeListenerFromListenerMapping(this.settingSpecificBasicPathProfileSettingChangeListeners, listener);
        removeListenerFromListenerMappedMapping(this.specificProfileSettingChangeListeners, listener);
        removeListenerFromListenerMappedMapping(this.specificBasicPathProfileSettingChangeListeners, listener);
    }
    // endregion [Public Members: Settings Accessor Listener Registration]

    // region [Public Interfaces]
    public interface SettingChangesFinishedListener {
        /**
         * Informs the objects observing the SettingsAccessor class that setting changes were performed.
         *
         * Note: This method should only trigger additional setting changes if strictly necessary.
         *
         * @param additionalSettingChangesPerformed Return parameter, initially true; setting it to false unregisters
         *                                          the listener once this method returns.
         */
        void onSettingChangesFinished(BooleanReturnParameter additionalSettingChangesPerformed);
    }
    // endregion [Public Interfaces]

    // region [Private Members: Settings Accessor Listener Registration]

    // endregion [Private Members: Settings Accessor Listener Registration]

    // region [Private Methods: Setting Change Informers]
    private void informSettingChangesFinishedListeners()
    {
        // The removal set is created only when a listener asks to be dropped; removal happens
        // after the loop so the listener set is not changed while it is iterated.
        Set<SettingChangesFinishedListener> finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer = null;

        BooleanReturnParameter additionalSettingChangesPerformed = new BooleanReturnParameter(true);

        for (SettingChangesFinishedListener listener : this.settingChangesFinishedListeners) {
            // Reset before every call, so one listener clearing the flag does not carry over to
            // the next one.
            additionalSettingChangesPerformed.setToTrue();

            listener.onSettingChangesFinished(additionalSettingChangesPerformed);

            // A false flag after the call marks this listener for removal; it is still called for
            // the current round.
            if (additionalSettingChangesPerformed.isFalse()) {
                if (finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer == null) {
                    finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer = new HashSet<>();
                }

                finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer.add(listener);
            }
        }

        // Removal after the loop; a listener dropped here receives no later rounds.
        if (finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer != null) {
            for (SettingChangesFinishedListener settingChangesFinishedListenerToBeRemoved : finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer) {
                this.settingChangesFinishedListeners.remove(settingChangesFinishedListenerToBeRemoved);
            }
        }
    }
    // endregion Private Methods: Setting Change Informers

    // region [Public Interfaces (Setting Change Informers)]
    /**
     * Registers a listener for a SettingChangesFinishedListener change events.
     * @param settingChangesFinishedListener Listener to register.
     */
    public void registerSettingChangesFinishedListener(SettingChangesFinishedListener settingChangesFinishedListener) {
        // Added listeners are called at the end of every reload, including reloads started by the
        // accessor's own synchronous writes.
        this.settingChangesFinishedListeners.add(settingChangesFinishedListener);
    }

    /**
     * Unregisters a listener for SettingChangesFinishedListener change events.
     * @param settingChangesFinishedListener Listener to unregister.
     */
    public void unregisterSettingChangesFinishedListener(SettingChangesFinishedListener settingChangesFinishedListener) {
        this.settingChangesFinishedListeners.remove(settingChangesFinishedListener);
    }
    // endregion [Public Interfaces (Setting Change Informers)]

    // region [Private Methods: Validation]
    private XMLDefaultsAndTemplatesResult validateDefaultsAndTemplates(Context context) {
        // Parses the defaults-and-templates XML, merges the language-specific and emergency-number
        // overrides into the template definitions, then checks every global default and every
        // template's settings. Any validation failure becomes a RuntimeException, so startup stops
        // on an invalid XML. The returned result carries the templates with the overrides merged
        // in.
        ManagedLog.v("SettingsAccessor", "validateDefaultsAndTemplates() checking validity of DefaultsAndTemplates.xml");

        long startTime = System.currentTimeMillis();
        long lastTime = startTime;
        lastTime = printElapsedTime(startTime, lastTime, "b00");

        XMLDefaultsAndTemplatesResult parsedDefaultsAndTemplates = DefaultsAndTemplatesXMLParser.parseDefaultsAndTemplates(context, this);

        lastTime = printElapsedTime(startTime, lastTime, "b01");

        TemplateDefinitionCollection templateDefinitions = parsedDefaultsAndTemplates.getTemplateDefinitions();

        Map<IndexedPath, String> templateDefinitionOverrides;
        // Per-template override maps keyed by object identity, so each parsed template object gets
        // its own map regardless of how TemplateDefinition defines equality.
        Map<TemplateDefinition, Map<IndexedPath, String>> templateSpecificOverrides = new IdentityHashMap<>();

        try {
            // The flag is set when emergency dialing rules were added to the overrides; the count
            // receives the number of predefined rules, language-specific ones plus emergency ones.
            BooleanReturnParameter dialingRuleTemplateDefinitionsWereOverridden = new BooleanReturnParameter(false);

            IntegerReturnParameter generalSettingsPredefinedDialingRuleCount = new IntegerReturnParameter(0);

            templateDefinitionOverrides = loadTemplateSettingOverrides(dialingRuleTemplateDefinitionsWereOverridden,
                    generalSettingsPredefinedDialingRuleCount);

            // Predefined rules occupy the low indices, so each template's own dialing rules are
            // moved up behind them. Worked example: 5 predefined rules and a template with 2
            // rules; template rules 0 and 1 are copied to indices 5 and 6 and the count becomes 7,
            // while indices 0 to 4 hold the predefined values from the shared overrides.
            if (dialingRuleTemplateDefinitionsWereOverridden.isTrue()) {
                IndexedPath currentDialingRulesDialingRuleCountPath = CurrentDialingRules.createDialingRuleCountIndexedPath(this);

                Map<IndexedPath, String> sharedTemplateDefinitionOverrides = templateDefinitionOverrides;

                for (TemplateDefinition templateDefinition : templateDefinitions) {
                    // Every template starts from its own copy of the shared overrides, since the
                    // rule count and the moved rules differ per template.
                    templateDefinitionOverrides = new HashMap<>(sharedTemplateDefinitionOverrides);
                    TemplateSettingDefinition dialingRuleCountTemplateSettingDefinition = templateDefinition.getSettingDefinition(currentDialingRulesDialingRuleCountPath);

                    // The template's rule count is read from the template definition before any
                    // override is merged in; a non-numeric value throws and lands in the general
                    // catch below, which drops all overrides.
                    int dialingRuleCount = Integer.parseInt(dialingRuleCountTemplateSettingDefinition.getDefaultValue());

                    for (int i=0; i<dialingRuleCount;i++) {
                        int dialingRuleIndex = i + generalSettingsPredefinedDialingRuleCount.get();

                        // Each field of template rule i is read from the template and stored at
                        // the shifted index; the ten puts below follow this same pattern for the
                        // ten rule fields.
                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_NAME, dialingRuleIndex),
                                templateDefinition.getSettingDefinition(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_NAME, i)).getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_CONDITION_TYPE, dialingRuleIndex),
                                templateDefinition.getSettingDefinition(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_CONDITION_TYPE, i)).getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_OPERATOR, dialingRuleIndex),
                                templateDefinition.getSettingDefinition(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_OPERATOR, i))
                                        .getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_DIGITCOUNT, dialingRuleIndex),
                                templateDefinition.getSettingDefinition(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_DIGITCOUNT, i))
                                        .getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_OPERATOR, dialingRuleIndex),
                                templateDefinition.getSettingDefinition(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_OPERATOR, i))
                                        .getDefaultValue());

                        templateDefinitionOverrides
                                .put(
                                        getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_STRINGTOCOMPARE,
                                                dialingRuleIndex),
                                        templateDefinition.getSettingDefinition(
                                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_STRINGTOCOMPARE, i))
                                                .getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_REGULAREXPRESSIONCONDITION_REGULAREXPRESSION, dialingRuleIndex),
                                templateDefinition
                                        .getSettingDefinition(
                                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_REGULAREXPRESSIONCONDITION_REGULAREXPRESSION, i))
                                        .getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIAL_BEHAVIOR, dialingRuleIndex),
                                templateDefinition
                                        .getSettingDefinition(
                                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIAL_BEHAVIOR, i)).getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_RINGTONE_URI, dialingRuleIndex),
                                templateDefinition
                                        .getSettingDefinition(
                                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_RINGTONE_URI, i)).getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_AUTO_ANSWER_MODE, dialingRuleIndex),
                                templateDefinition
                                        .getSettingDefinition(
                                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_AUTO_ANSWER_MODE, i)).getDefaultValue());
                    }

                    // The template's count covers the predefined rules plus its own rules.
                    templateDefinitionOverrides.put(currentDialingRulesDialingRuleCountPath,
                            String.valueOf(generalSettingsPredefinedDialingRuleCount.get() + dialingRuleCount));
                    // Stored per template object; these maps are merged into their templates after
                    // the shared pass below.
                    templateSpecificOverrides.put(templateDefinition, templateDefinitionOverrides);
                }

                // Emptied because the shared overrides are already inside every per-template map,
                // so the shared pass below applies nothing and only the per-template maps take
                // effect.
                templateDefinitionOverrides = new HashMap<>();
            }
        } catch (SettingBaseException settingBaseException) {
            // A path error in the overrides drops all overrides, shared and per template, and
            // validation continues with the plain XML values.
            ErrorManager.handleException(ErrorEventType.CRITICAL_ERROR, "SettingsAccessor", settingBaseException);

            templateDefinitionOverrides = new HashMap<>();
            templateSpecificOverrides.clear();
        } catch (Exception e) {
            // Any other failure, such as a malformed override string, also drops all overrides
            // without stopping startup.
            ErrorManager.handleError(ErrorEventType.ERROR, "SettingsAccessor", "Error applying setting overrides, overrides will be ignored");

            templateDefinitionOverrides = new HashMap<>();
            templateSpecificOverrides.clear();
        }

        // Shared overrides go into every template; when emergency rules exist this map is empty at
        // this point.
        for (Entry<IndexedPath, String> templateDefinitionOverride : templateDefinitionOverrides.entrySet()) {
            for (TemplateDefinition templateDefinition : templateDefinitions) {
                templateDefinition.addOrReplaceSettingDefinition(new TemplateSettingDefinition(templateDefinitionOverride.getKey(),
                        templateDefinitionOverride.getValue()));
            }
        }

        // Per-template maps are applied after the shared ones and replace existing definitions at
        // the same paths.
        for (Entry<TemplateDefinition, Map<IndexedPath, String>> templateSpecificOverride : templateSpecificOverrides.entrySet()) {
            for (Entry<IndexedPath, String> templateDefinitionOverride : templateSpecificOverride.getValue().entrySet()) {
                templateSpecificOverride.getKey().addOrReplaceSettingDefinition(new TemplateSettingDefinition(templateDefinitionOverride.getKey(),
                        templateDefinitionOverride.getValue()));
            }
        }

        lastTime = printElapsedTime(startTime, lastTime, "b02");

        try {
            // Global defaults are gathered into a value collection so they pass the same
            // missing-setting and validity checks as values written by users.
            GlobalSettingsValueCollection globalSettings = new GlobalSettingsValueCollection();
            for (GlobalDefaultValue globalDefaultValue : parsedDefaultsAndTemplates.getGlobalDefaultValues()) {
                globalSettings.addGlobalSetting(globalDefaultValue.getPath(), globalDefaultValue.getDefaultValue());
            }

            lastTime = printElapsedTime(startTime, lastTime, "b03");

            // Strict mode: any global definition outside lists that has no default throws,
            // whatever its action-if-missing says.
            checkAndApplyActionIfMissing(globalSettings, true);

            lastTime = printElapsedTime(startTime, lastTime, "b04");

            // Checks each global default's value against its element definition; a failure ends in
            // the catch below and stops startup.
            this.settingsValidator.checkValidity(this, globalSettings);
            lastTime = printElapsedTime(startTime, lastTime, "b05");

            // Templates are checked as the settings of a placeholder profile with the invalid id,
            // since no real profile stands behind a template.
            ProfileUniqueIdentifier dummyProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;

            for (TemplateDefinition templateDefinition : parsedDefaultsAndTemplates.getTemplateDefinitions()) {
                ProfileSettingsValueCollection profileSettings = new ProfileSettingsValueCollection();

                lastTime = printElapsedTime(startTime, lastTime, String.format("b06 (%s, %s)", templateDefinition.getTemplateType(), templateDefinition.getTemplateId()));

                for (TemplateSettingDefinition templateSettingDefinition : templateDefinition) {
                    // All template settings, overrides included, are added under the placeholder
                    // id so the checks below see the full merged template.
                    profileSettings.addProfileSetting(dummyProfileUniqueId, templateSettingDefinition.getPath(), templateSettingDefinition.getDefaultValue());
                }

                lastTime = printElapsedTime(startTime, lastTime, "b07");

                // For templates the values are validated before the strict completeness check,
                // whereas globals were checked for completeness first.
                this.settingsValidator.checkValidity(this, profileSettings);

                lastTime = printElapsedTime(startTime, lastTime, "b08");

                // Strict completeness check for this one template; a template lacking a non-list
                // setting stops startup.
                checkAndApplyActionIfMissing(profileSettings, dummyProfileUniqueId, true);

                lastTime = printElapsedTime(startTime, lastTime, "b09");
            }
        } catch (Exception e) {
            // Every failure here, checked or not, becomes a RuntimeException that stops startup.
            throw new RuntimeException("DefaultsAndTemplates.xml stores invalid settings", e);
        }

        printElapsedTime(startTime, lastTime, "b10");

        ManagedLog.v("SettingsAccessor", "validateDefaultsAndTemplates() DefaultsAndTemplates.xml seems to be valid.");

        return parsedDefaultsAndTemplates;
    }

    /**
     * Reads the language-specific override strings, each of the form path:value, and returns them
     * keyed by indexed path, then appends the emergency-number dialing rules. The text before the
     * first colon is trimmed and parsed as an indexed path string; the text after it is trimmed
     * and becomes the value, which may itself contain colons.
     */
    private Map<IndexedPath, String> loadTemplateSettingOverrides(BooleanReturnParameter dialingRuleTemplateDefinitionsWereOverridden,
            IntegerReturnParameter generalSettingsPredefinedDialingRuleCount) throws EntryNotFoundException, SettingPathInconsistencyException {
        // The array resource is chosen by the platform for the active language, so the overrides
        // differ per locale.
        String[] templateSettingOverrideStrings = StringFormatter.getStringArray(R.array.language_specific_setting_overrides);

        Map<IndexedPath, String> templateDefinitionOverrides = new HashMap<>();
        for (String templateSettingOverrideString : templateSettingOverrideStrings) {
            // Without a colon indexOf returns -1 and substring throws, which the caller's general
            // catch turns into dropping all overrides.
            int pathEndIndex = templateSettingOverrideString.indexOf(":");

            String pathString = templateSettingOverrideString.substring(0, pathEndIndex).trim();
            String valueString = templateSettingOverrideString.substring(pathEndIndex + 1).trim();

            // The list indices are taken from the string and the index-free basic path string is
            // resolved separately; both are then combined into one indexed path.
            int[] listIndices = IndexedPath.retrieveListIndicesFromIndexedPathString(pathString);

            IndexedPath indexedPath = getIndexedPath(IndexedPath.convertToBasicPathString(pathString), listIndices);

            // The same path given twice aborts the overrides with a path error instead of letting
            // a later entry win.
            if (templateDefinitionOverrides.containsKey(indexedPath)) {
                throw new SettingPathInconsistencyException("Setting override path defined multiple times", pathString);
            }

            // Values are kept as text; their validity is checked later together with the template
            // they are merged into.
            templateDefinitionOverrides.put(indexedPath, valueString);
        }

        // Runs after the language overrides because the emergency rules are numbered after any
        // dialing rules those overrides define.
        loadEmergencyNumbersTemplateSettingOverrides(templateDefinitionOverrides, dialingRuleTemplateDefinitionsWereOverridden,
                generalSettingsPredefinedDialingRuleCount);

        return templateDefinitionOverrides;
    }

    private void loadEmergencyNumbersTemplateSettingOverrides(Map<IndexedPath, String> templateDefinitionOverrides,
            BooleanReturnParameter dialingRulesTemplateDefinitionsWereOverridden, IntegerReturnParameter generalSettingsPredefinedDialingRuleCount) {
        ManagedLog.i("SettingsAccessor", "Creating dialing rules for emergency numbers");

        // Path of the dialing-rule count; its override value, when present, tells how many rules
        // the language overrides already define.
        IndexedPath currentDialingRulesDialingRuleCountPath = CurrentDialingRules.createDialingRuleCountIndexedPath(this);

        // Stays 0 when the overrides do not set a rule count, so emergency rules then start at
        // index 0.
        int predefinedDialingRuleCount = 0;

        if (templateDefinitionOverrides.containsKey(currentDialingRulesDialingRuleCountPath)) {
            String dialingRuleCountValueString = templateDefinitionOverrides.get(currentDialingRulesDialingRuleCountPath);

            try {
                // A non-numeric count is reported and treated as 0, so emergency rules then start
                // at index 0.
                predefinedDialingRuleCount = Integer.parseInt(dialingRuleCountValueString);
            } catch (NumberFormatException e) {
                ErrorManager.handleError(ErrorEventType.BUG, "SettingsAccessor",
                        "Setting overrides for dialing rules store invalid rule count (%s)", dialingRuleCountValueString);
            }
        }

        // Rules are created with indices starting at the predefined count, so they follow the
        // language-specific rules directly.
        DialingRuleData[] emergencyDialingRulesDatas = generateEmergencyNumbersDialingRuleData(predefinedDialingRuleCount);

        try {
            // Without emergency numbers nothing is added and the flag stays false, so
            // validateDefaultsAndTemplates applies the overrides to all templates as one shared
            // map.
            if (emergencyDialingRulesDatas.length > 0) {
                dialingRulesTemplateDefinitionsWereOverridden.setToTrue();

                // Each emergency rule writes all ten rule fields at its own index, enum values as
                // their toString() text and numbers as decimal strings.
                for (DialingRuleData emergencyDialingRuleData : emergencyDialingRulesDatas) {
                    int dialingRuleIndex = emergencyDialingRuleData.getIndex();

                    templateDefinitionOverrides.put(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_NAME, dialingRuleIndex),
                            emergencyDialingRuleData.getName());

                    templateDefinitionOverrides.put(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_CONDITION_TYPE, dialingRuleIndex),
                            emergencyDialingRuleData.getConditionType().toString());

                    templateDefinitionOverrides.put(
                            getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_OPERATOR, dialingRuleIndex),
                            emergencyDialingRuleData.getDigitCountCondition().getOperator().toString());

                    templateDefinitionOverrides.put(
                            getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_DIGITCOUNT, dialingRuleIndex),
                            String.valueOf(emergencyDialingRuleData.getDigitCountCondition().getDigitCount()));

                    templateDefinitionOverrides.put(
                            getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_OPERATOR, dialingRuleIndex),
                            emergencyDialingRuleData.getStringComparisonCondition().getOperator().toString());

                    templateDefinitionOverrides.put(
                            getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_STRINGTOCOMPARE, dialingRuleIndex),
                            emergencyDialingRuleData.getStringComparisonCondition().getStringToCompare());

                    templateDefinitionOverrides.put(
                            getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_REGULAREXPRESSIONCONDITION_REGULAREXPRESSION, dialingRuleIndex),
                            emergencyDialingRuleData.getRegularExpressionCondition().getRegularExpression());

                    templateDefinitionOverrides.put(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIAL_BEHAVIOR, dialingRuleIndex),
                            emergencyDialingRuleData.getDialBehavior().toString());

                    templateDefinitionOverrides.put(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_RINGTONE_URI, dialingRuleIndex),
                            emergencyDialingRuleData.getRingtoneUri());

                    templateDefinitionOverrides.put(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_AUTO_ANSWER_MODE, dialingRuleIndex),
                            emergencyDialingRuleData.getAutoAnswerMode().toString());
                }

                // Worked example: 2 rules from the language overrides and 3 emergency numbers put
                // rules at indices 2, 3 and 4 and give a new count of 5.
                int newRuleCount = predefinedDialingRuleCount + emergencyDialingRulesDatas.length;

                templateDefinitionOverrides.put(currentDialingRulesDialingRuleCountPath,
                        String.valueOf(newRuleCount));

                // The new count is handed back so validateDefaultsAndTemplates knows where each
                // template's own rules must start.
                generalSettingsPredefinedDialingRuleCount.set(newRuleCount);
            }
        } catch (SettingBaseException settingBaseException) {
            // A path that cannot be resolved is reported; overrides written before it stay in the
            // map and the flag stays set.
            ErrorManager.handleException(ErrorEventType.BUG, "SettingsAccessor", settingBaseException);
        }
    }
  // ------------------------------------------
  // Callbacks
  // ------------------------------------------
  /**
   * A interface defining a callback to the caller of a method.
   */
  public static interface SettingUpdateConductedCallback
  {
    /**
     * Called on the UI thread once an asynchronous write has returned from the background.
     */
    public abstract void onSettingUpdateConducted();
  }

  // Attributes

  // ------------------------------------------
  // Internal settings access
  // ------------------------------------------
  /**
   * Creates the phone settings regarding emergency numbers.
   * 
   * @return the dialing rules
   */
  private CurrentDialingRules.CurrentDialingRule.DialingRuleData[] generateEmergencyNumbersDialingRuleData(
    final int firstRuleIndex)
  {
    // Builds one dialing rule per well-formed entry of the emergency number resource, numbered
    // from firstRuleIndex. A missing resource is reported and yields an empty array, as does an
    // empty resource.
    ManagedLog.i("SettingsAccessor", "Creating dialing rules for emergency numbers");
    String[] emergencyNumbers = null;
    try
    {
      // Resources.NotFoundException leaves emergencyNumbers null, which the check below reports
      // like any other null result.
      emergencyNumbers = StringFormatter.getStringArray(R.array.emergency_number_definitions);
    }
    catch (final Resources.NotFoundException e)
    {
      // not found, handle with other error handling code & log
    }
    // A null array is replaced by an empty one so the loop and the array creation below need no
    // null handling.
    if (emergencyNumbers == null)
    {
      ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, "SettingsAccessor",
        "error accessing emergencyNumbers resource");
      emergencyNumbers = new String[0];
    }
    if (emergencyNumbers.length == 0)
    {
      ManagedLog.i("SettingsAccessor", "No emergency numbers available");
    }
    // Sized for all entries and trimmed to validRuleCount at the end, since malformed entries are
    // skipped.
    CurrentDialingRules.CurrentDialingRule.DialingRuleData[] dialingRuleDatas = new CurrentDialingRules.CurrentDialingRule.DialingRuleData[emergencyNumbers.length];
    int validRuleCount = 0;
    for (int i = 0; i < emergencyNumbers.length; i++)
    {
      final String emergencyNumberDefinition = emergencyNumbers[i];
      // An entry needs digits, optional whitespace and a name in parentheses. Worked example: "555
      // (Test)" gives number 555 and name Test. find() accepts the pattern anywhere in the text,
      // so surrounding characters are ignored.
      final Pattern emergencyNumberDefinitionPattern = Pattern.compile("([\\d]+)\\s*\\(([^\\)]+)\\)");
      final Matcher emergencyNumberDefinitionMatcher = emergencyNumberDefinitionPattern
        .matcher(emergencyNumberDefinition);
      // Group 1 is the digits and group 2 the name without its parentheses.
      if (!emergencyNumberDefinitionMatcher.find() || emergencyNumberDefinitionMatcher.groupCount() != 2)
      {
        ErrorManager
          .handleError(
            ErrorManager.ErrorEventType.BUG,
            "SettingsAccessor",
            "Wrong emergency number definition stored, must have the format: \"number (name)\", but is: \"%s\"",
            emergencyNumberDefinition);
        // A malformed entry is reported and skipped, and the returned array leaves it out.
        continue;
      }
      // The number keeps its digits as text, so leading zeros survive into the string comparison
      // condition.
      final String emergencyNumberDefinitionNumber = emergencyNumberDefinitionMatcher.group(1);
      final String emergencyNumberDefinitionName = emergencyNumberDefinitionMatcher.group(2);
      // The rule index is firstRuleIndex plus the number of valid entries before this one, so
      // skipped entries leave no gap. With firstRuleIndex 10, the third valid entry
      // gets index 12. Every rule hands the call to the device dialer with the default ringtone
      // and no auto-answer, and compares the dialed string against the number. The digit-count and
      // regular-expression conditions are filled with fixed values.
      dialingRuleDatas[validRuleCount] = new CurrentDialingRules.CurrentDialingRule.DialingRuleData(firstRuleIndex + validRuleCount,
        emergencyNumberDefinitionName,
        CurrentDialingRules.CurrentDialingRule.DialBehavior.DEVICE_DIALER,
        RingTonePlayer.getDefaultRingtoneInfo().getUri().toString(),
        SipTypes.AutoAnswerMode.NONE,
        CurrentDialingRules.CurrentDialingRule.ConditionType.STRING_COMPARISON,
        new CurrentDialingRules.CurrentDialingRule.DigitCountCondition(
          CurrentDialingRules.CurrentDialingRule.DigitCountOperator.EQUALS, 1),
        new CurrentDialingRules.CurrentDialingRule.StringComparisonCondition(
          CurrentDialingRules.CurrentDialingRule.StringComparisonOperator.MATCHES, emergencyNumberDefinitionNumber),
        new CurrentDialingRules.CurrentDialingRule.RegularExpressionCondition(""));
      // Logged per rule, so the resulting emergency rules can be traced at debug level.
      ManagedLog.d("SettingsAccessor", "Creating dialing rule: name %s number %s", emergencyNumberDefinitionName,
        emergencyNumberDefinitionNumber);
      validRuleCount++;
    }
    // Trims the unused tail: with 4 entries of which 1 is malformed, the array of 4 becomes 3 long
    // and holds no null.
    return Arrays.copyOf(dialingRuleDatas, validRuleCount);
  }

  /**
   * Check for and apply a migration, then update the defaults and templates and, on first start, create the initial
   * profiles.
   */
  private void upgradeOrInitializeSettings(final Context context,
    final XMLDefaultsAndTemplatesResult defaultsAndTemplates, final int oldAppVersionCode,
    final int newAppVersionCode, final int oldLibVersionCode, final int newLibVersionCode,
    final boolean isFirstApplicationStart)
  {
    // sanity checks
    Objects.requireNonNull(context);
    // Runs with the adapter already initialized. On a non-first start it migrates, or clears the
    // database for previous versions below the migration minimum and for downgrades; it then
    // writes the XML defaults and templates and, on first start only, creates the initial
    // profiles.
    ManagedLog.i("SettingsAccessor", "upgrading settings");

    long tstart = System.currentTimeMillis();

    long tlast = tstart;
    tlast = printElapsedTime(tstart, tlast, "f01");

    // Worked example with a hypothetical migration minimum of 100: a previous version of 90 clears
    // the database, going from 120 to 130 migrates, and going from 130 to 120 clears it as a
    // downgrade.
    if (!isFirstApplicationStart)
    {
      // check for migration data
      if (oldAppVersionCode < AGEphoneProfile.minimumVersionNumberForMigrate())
      {
        ManagedLog.i("SettingsAccessor", "Upgrading from outdated version, reverting settings");
        // Clearing here means the default and template write below starts from an empty database
        // for too-old versions.
        this.databaseAdapter.clearDatabase();
      }
      else
      {
        if (newAppVersionCode >= oldAppVersionCode)
        {
          // Equal versions also go through the migrator, which receives both app and library
          // versions to decide what to migrate.
          SettingsMigrator.checkForAndApplyMigration(context, this, oldAppVersionCode, newAppVersionCode,
            oldLibVersionCode, newLibVersionCode);
        }
        else
        {
          // downgrade detected
          this.databaseAdapter.clearDatabase();
        }
      }
    }

    tlast = printElapsedTime(tstart, tlast, "f02");

    IndexedPath currentProfileIndexedPath = null;
    try
    {
      // Passed to the adapter's default and template write; if it cannot be resolved, null is
      // passed after the error is reported.
      currentProfileIndexedPath = this.getIndexedPath(SettingPaths.GlobalSettingPath.CURRENT_PROFILE);
    }
    catch (Exceptions.SettingBaseException e)
    {
      // Reported as a bug but not thrown, so defaults and templates are still written.
      ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, "SettingsAccessor", e,
        "Could not retrieve current profile indexed path");
      currentProfileIndexedPath = null;
    }

    tlast = printElapsedTime(tstart, tlast, "f03");

    // update the defaults and the templates
    this.databaseAdapter.upgradeOrInitializeGlobalDefaultsAndTemplates(this.settingsValidator,
      defaultsAndTemplates.getGlobalDefaultValues(), defaultsAndTemplates.getTemplateDefinitions(),
      currentProfileIndexedPath, isFirstApplicationStart);

    tlast = printElapsedTime(tstart, tlast, "f04");

    // create initial profiles
    if (isFirstApplicationStart)
    {
      // Initial profiles come from a separate XML resource; each names a template that must exist
      // among the validated templates, otherwise startup stops.
      final XMLInitialProfileDefinitionsResult initialProfileDefinitionsResult = new InitialProfileDefinitionsXMLParser()
        .parseFromResources(context, R.xml.project_initial_profile_definitions);
      for (final XMLInitialProfileDefinitionsResult.XMLInitialProfileDefinition initialProfileDefinition : initialProfileDefinitionsResult
        .getInitialProfileDefinitions())
      {
        // Looked up in the validated, override-merged templates, not in the template repository.
        final TemplateDefinition templateDefinition = defaultsAndTemplates.getTemplateDefinitions().get(
          initialProfileDefinition.templateId);
        if (templateDefinition == null)
          throw new RuntimeException(String
            .format("Unknown templateId was specified within initial profile definition (%s)",
              initialProfileDefinition.templateId));

        // A fixed profile id from the XML is used when given; otherwise null lets the adapter
        // assign one.
        ProfileUniqueIdentifier newProfileUniqueIdOverride = null;
        if (initialProfileDefinition.profileUniqueId != null)
          newProfileUniqueIdOverride = ProfileUniqueIdentifier
            .getOrCreate(initialProfileDefinition.profileUniqueId);
        // access the string resources dynamically; if known, use it
        String newProfileName = initialProfileDefinition.profileName;
        // An explicit name from the XML wins; otherwise the template's default name is looked up
        // as a string resource by name in this package.
        if (newProfileName == null)
        {
          // getIdentifier returns 0 when no string resource has that name, which selects the
          // literal fallback below.
          final int resId = context.getResources().getIdentifier(
            templateDefinition.getDefaultProfileNameResourceName(), "string", context.getPackageName());
          if (resId != 0)
          {
            newProfileName = StringFormatter.getString(resId);
          }
          else
          {
            // The resource name itself becomes the profile name when no resource matches.
            newProfileName = templateDefinition.getDefaultProfileNameResourceName();
            // In debug builds a literal name still containing "@string" means a resource reference
            // did not resolve, and startup stops.
            if (AGEphoneProfile.isDebug())
            {
              // throw exception if string resource not found!
              if (newProfileName.contains("@string"))
                throw new RuntimeException(String.format("String resource not found (%s)", newProfileName));
            }
          }
        }
        try
        {
          // Creating the profile writes to the database and reloads the in-memory copies; either
          // caught failure becomes a RuntimeException naming the profile.
          this.createProfileDefinition(initialProfileDefinition.templateId, newProfileUniqueIdOverride,
            newProfileName);
        }
        catch (Exceptions.SettingBaseException e)
        {
          throw new RuntimeException(String.format("Could not create initial profile definition (%s)",
            newProfileName));
        }
        catch (ValidityCheckFailedException e)
        {
          throw new RuntimeException(String.format("Could not create initial profile definition (%s)",
            newProfileName));
        }
      }
    }

    printElapsedTime(tstart, tlast, "f05");
  }

  /**
   * Verifies if all required global and profile settings are provided. If a definition is missing,
   * ActionIfMissing is called.
   * 
   * @param globalSettings the global settings to check
   * @param profileSettings a profile's settings to check
   * @param isStrict whether to throw a exception even when a default or missing indicator is available
   * @throws SettingNotFoundException
   */
  public void checkAndApplyActionIfMissing(final GlobalSettings.GlobalSettingsValueCollection globalSettings,
    final ProfileSettings.ProfileSettingsValueCollection profileSettings, final boolean isStrict)
    throws Exceptions.SettingNotFoundException
  {
    // check global settings
    this.checkAndApplyActionIfMissing(globalSettings, isStrict);

    // make a set of existing profiles
    final Set<ProfileUniqueIdentifier> allProfileUniqueIds = new HashSet<ProfileUniqueIdentifier>();
    // Collects each profile id that appears in the values, so every such profile is checked once
    // however many values it has.
    for (final ProfileSettings.ProfileSettingsValue profileSettingsValue : profileSettings)
    {
      allProfileUniqueIds.add(profileSettingsValue.getProfileUniqueId());
    }
    // check profile settings
    for (final ProfileUniqueIdentifier profileUniqueIdentifier : allProfileUniqueIds)
    {
      // Each profile is checked against the full set of profile element definitions, independently
      // of the others.
      this.checkAndApplyActionIfMissing(profileSettings, profileUniqueIdentifier, isStrict);
    }
  }

  /**
   * Verifies if all required global settings are provided by globalSettings. If a global definition is missing,
   * ActionIfMissing is called.
   * 
   * @param globalSettings the global settings to check
   * @param isStrict whether to throw a exception even when a default or missing indicator is available
   */
  private void checkAndApplyActionIfMissing(final GlobalSettings.GlobalSettingsValueCollection globalSettings,
    final boolean isStrict)
  {
    // make a map from global definitions by path
    final Map<BasicPath, SettingsElementDefinition> globalDefinitions = new HashMap<BasicPath, SettingsElementDefinition>();
    // Starts with every global definition and strikes out those the values provide; what remains
    // is missing. Worked example: definitions {x, y, z} and values for x and z leave y.
    for (final SettingsElementDefinition globalElementDefinition : this.settingsValidator
      .getGlobalElementDefinitionIterator())
    {
      globalDefinitions.put(globalElementDefinition.getBasicPath(), globalElementDefinition);
    }
    // remove set settings from the global defined map
    for (final GlobalSettings.GlobalSettingsValue globalSettingsValue : globalSettings)
    {
      // Compared by basic path, so a value at any list index counts as providing that setting.
      final BasicPath provided = globalSettingsValue.getPath().getBasicPath();
      // Removing a basic path that is not in the map is harmless, so values without a definition
      // are ignored here; the validator handles them.
      globalDefinitions.remove(provided);
    }
    // apply missing action for all remaining global definitions
    for (final Map.Entry<BasicPath, SettingsElementDefinition> globalDefined : globalDefinitions.entrySet())
    {
      final BasicPath definedGlobalPath = globalDefined.getKey();
      SettingsElementDefinition globalDefinition = globalDefined.getValue();
      // Strict mode ignores the action-if-missing and throws for any remaining setting outside
      // lists; list definitions and their members are skipped.
      if (isStrict)
      {
        // for strict checking, we do not want any lists
        if (!globalDefinition.getIsContainedInList() && !globalDefinition.getIsList())
        {
          // The message names the basic path, without list indices.
          throw new Exceptions.MissingSettingException(String.format("Global definition is missing (%s)",
            definedGlobalPath.getPathAsString()));
        }
      }
      else
      {
        // Non-strict mode only throws for definitions marked THROW_ERROR; every other action
        // leaves the setting out without error.
        switch (globalDefinition.getActionIfMissing())
        {
          case THROW_ERROR:
            throw new Exceptions.MissingSettingException(String.format("Global definition is missing (%s)",
              definedGlobalPath.getPathAsString()));

          default:
            break;
        }
      }
    }
  }

  /**
   * Verifies if all required profile values are provided by profileSettings. If a profile definition is missing,
   * ActionIfMissing is called.
   * 
   * @param profileSettings the profile settings to check
   * @param profileUniqueIdentifier the profile id to check
   * @param isStrict whether to throw a exception even when a default or missing indicator is available
   * @throws SettingNotFoundException
   */
  private void checkAndApplyActionIfMissing(final ProfileSettings.ProfileSettingsValueCollection profileSettings,
    final ProfileUniqueIdentifier profileUniqueIdentifier, final boolean isStrict)
    throws Exceptions.SettingNotFoundException
  {
    // make a defined map from profile definition by path
    final Map<BasicPath, SettingsElementDefinition> profileDefinedMap = new HashMap<BasicPath, SettingsElementDefinition>();
    // Same set difference as for globals, restricted to the values stored for this profile id.
    for (final SettingsElementDefinition profileElementDefinition : this.settingsValidator
      .getProfileElementDefinitionIterator())
    {
      profileDefinedMap.put(profileElementDefinition.getBasicPath(), profileElementDefinition);
    }
    // remove set settings from the defined profile map
    for (final ProfileSettings.ProfileSettingsValue profileSettingsValue : profileSettings
      .getProfileIterable(profileUniqueIdentifier))
    {
      final BasicPath provided = profileSettingsValue.getPath().getBasicPath();
      // Compared by basic path, so one list entry of this profile is enough to count that list
      // member as present.
      profileDefinedMap.remove(provided);
    }
    // apply missing action for all remaining profile definitions
    for (final Map.Entry<BasicPath, SettingsElementDefinition> profileDefined : profileDefinedMap.entrySet())
    {
      final BasicPath definedProfilePath = profileDefined.getKey();
      SettingsElementDefinition profileDefinition = profileDefined.getValue();
      if (isStrict)
      {
        // we don't want lists here when checking strict
        if (!profileDefinition.getIsContainedInList() && !profileDefinition.getIsList())
        {
          throw new Exceptions.MissingSettingException(String.format("Profile definition is missing (%s)",
            definedProfilePath.getPathAsString()));
        }
      }
      else
      {
        switch (profileDefinition.getActionIfMissing())
        {
          case THROW_ERROR:
            throw new Exceptions.MissingSettingException(String.format("Profile definition is missing (%s, %s)",
              profileUniqueIdentifier, definedProfilePath.getPathAsString()));

          default:
            break;
        }
      }
    }
  }

  /**
   * Create profile definition
   * 
   * @param templateId template id to use
   * @param profileUniqueIdOverrideOrNull null to obtain profile unique id automatically, or wanted override
   * @param profileNameByUser friendly name
   * @return a new profile definition object
   * @throws SettingBaseException
   */
  public ProfileDefinition createProfileDefinition(final String templateId,
    final ProfileUniqueIdentifier profileUniqueIdOverrideOrNull, final String profileNameByUser)
    throws ValidityCheckFailedException, Exceptions.SettingBaseException
  {
    // Writes a new profile through the adapter and reloads at once. The observer's next id is
    // queued first so its later notification is skipped. Worked example: id 12 is queued, the
    // write succeeds and the direct call reloads; when the observer later reports 12, it is found
    // in the queue and ignored.
    ManagedLog.i("SettingsAccessor",
      "createProfileDefinition() templateId: %s, profileNameByUser = %s", templateId, profileNameByUser);
    // The id is taken before the write so it is queued before the observer can report it.
    int changeSetId = this.databaseAdapter.getDatabaseObserver().getNextChangesetId();
    this.databaseUpdateChangesetIdsToIgnore.add(changeSetId);
    ProfileDefinition newProfile;
    try
    {
      // The current-profile path is passed along, so the adapter can update the current profile
      // setting as part of creating a profile.
      newProfile = this.databaseAdapter.createProfileDefinition(
        this.getIndexedPath(SettingPaths.GlobalSettingPath.CURRENT_PROFILE), templateId,
        profileUniqueIdOverrideOrNull, profileNameByUser);
    }
    catch (ValidityCheckFailedException e)
    {
      // On failure the queued id is removed again, so a later notification carrying that id still
      // reloads.
      this.databaseUpdateChangesetIdsToIgnore.remove(Integer.valueOf(changeSetId));
      throw e;
    }
    catch (Exceptions.SettingConsistencyException e)
    {
      this.databaseUpdateChangesetIdsToIgnore.remove(Integer.valueOf(changeSetId));
      throw e;
    }
    catch (SettingsDatabaseException e)
    {
      this.databaseUpdateChangesetIdsToIgnore.remove(Integer.valueOf(changeSetId));
      throw e;
    }
    // Reloads with the current id; the id of this write is either still queued above it or already
    // consumed, so the reload runs and listeners are informed before this method returns.
    this.onSettingsDatabaseChanged(this.changesetId);
    return newProfile;
  }

  /**
   * Moves profile at old list index to given new list index. All elements in between will be shifted accordingly.
   * 
   * @param profileDefinition the profile definition to move
   * @param newListIndex the new list index
   * @throws SettingConsistencyException
   */
  public void shiftListPositionOfProfileDefinition(final ProfileDefinition profileDefinition,
    final int newListIndex)
    throws Exceptions.SettingConsistencyException
  {
    ManagedLog
      .i("SettingsAccessor",
        "shiftListIndexOfProfileDefinition() profile: profileUniqueId: %s, profileNameByUser = %s, old index = %d  new index = %d",
        profileDefinition.getProfileUniqueId(), profileDefinition.getProfileNameByUser(),
        profileDefinition.getListIndex(), newListIndex);
    // Queued as in createProfileDefinition so the observer's notification for the move is skipped
    // and the direct reload below reports it instead.
    this.databaseUpdateChangesetIdsToIgnore.add(this.databaseAdapter.getDatabaseObserver()
      .getNextChangesetId());
    this.databaseAdapter.shiftListPositionOfProfileDefinition(profileDefinition, newListIndex);
    // The reload recomputes listPosition for every definition from the new list orders.
    this.onSettingsDatabaseChanged(this.changesetId);
  }

  /**
   * Updates the profile definition's user-friendly name.
   * 
   * @param profileDefinition the profile definition to update
   * @param newProfileNameByUser the new name
   */
  public void updateProfileDefinition(final ProfileDefinition profileDefinition,
    final String newProfileNameByUser)
    throws ValidityCheckFailedException
  {
    ManagedLog.i("SettingsAccessor",
      "updateProfileDefinition() profileUniqueId: %s, profileNameByUser = %s",
      profileDefinition.getProfileUniqueId(), newProfileNameByUser);
    // Same queue-write-reload sequence as createProfileDefinition; only a validation failure
    // removes the queued id again.
    int changeSetId = this.databaseAdapter.getDatabaseObserver().getNextChangesetId();
    this.databaseUpdateChangesetIdsToIgnore.add(changeSetId);
    try
    {
      this.databaseAdapter.updateProfileDefinition(profileDefinition, newProfileNameByUser);
    }
    catch (ValidityCheckFailedException e)
    {
      // Removing the id keeps a later notification with this id from being skipped after the write
      // did not happen.
      this.databaseUpdateChangesetIdsToIgnore.remove(Integer.valueOf(changeSetId));
      throw e;
    }
    this.onSettingsDatabaseChanged(this.changesetId);
  }

  /**
   * Clones a profile.
   * 
   * @param clonedProfileDefinition the profile to clone
   * @param newProfileNameByUser the new profile name to set
   * @return the cloned profile definition
   */
  public ProfileDefinition cloneProfileDefinition(final ProfileDefinition clonedProfileDefinition,
    final String newProfileNameByUser)
    throws ValidityCheckFailedException, Exceptions.SettingConsistencyException
  {
    ManagedLog.i("SettingsAccessor",
      "cloneProfileDefinition() profileUniqueId: %s, profileNameByUser = %s",
      clonedProfileDefinition.getProfileUniqueId(), newProfileNameByUser);
    int changeSetId = this.databaseAdapter.getDatabaseObserver().getNextChangesetId();
    this.databaseUpdateChangesetIdsToIgnore.add(changeSetId);
    ProfileDefinition newClonedProfileDefinition;
    try
    {
      // The clone comes from the adapter; the in-memory copy gets its own definition for it from
      // the reload below.
      newClonedProfileDefinition = this.databaseAdapter.cloneProfileDefinition(
        clonedProfileDefinition, newProfileNameByUser);
    }
    catch (ValidityCheckFailedException e)
    {
      // A rejected name removes the queued id, as in the other profile operations.
      this.databaseUpdateChangesetIdsToIgnore.remove(Integer.valueOf(changeSetId));
      throw e;
    }
    this.onSettingsDatabaseChanged(this.changesetId);
    return newClonedProfileDefinition;
  }

  /**
   * Deletes profileDefinitionToDelete.
   * 
   * @param profileDefinitionToDelete the profile to delete
   */
  public void deleteProfileDefinition(final ProfileDefinition profileDefinitionToDelete)
  {
    ManagedLog.i("SettingsAccessor",
      "deleteProfileDefinition() profileUniqueId: %s, profileNameByUser = %s",
      profileDefinitionToDelete.getProfileUniqueId(), profileDefinitionToDelete.getProfileNameByUser());
    // The id is queued before the delete; a failure is reported and the reload still runs, so the
    // copies reflect whatever the database now holds.
    this.databaseUpdateChangesetIdsToIgnore.add(this.databaseAdapter.getDatabaseObserver()
      .getNextChangesetId());
    // if we delete the current profile, we need to handle this case
    try
    {
      this.databaseAdapter.deleteProfileDefinition(
        this.getIndexedPath(SettingPaths.GlobalSettingPath.CURRENT_PROFILE), profileDefinitionToDelete);
    }
    catch (Exceptions.SettingBaseException e)
    {
      // Reported at error level and not rethrown, so callers of this method never see a failure.
      ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", e);
    }
    this.onSettingsDatabaseChanged(this.changesetId);
  }

  // ------------------------------------------
  // Auxiliary methods for writing regular values asynchronously
  // may throw ValidityCheckFailedExceptionCollection
  // ------------------------------------------

  /**
   * Checks the given values for validity against the specification and writes them asynchronously to the database if
   * valid.
   * 
   * @param globalAndProfileSettings various global and profiles settings to set
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesAsynchronous(
    final GlobalAndProfileSettingsValueCollections globalAndProfileSettings)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Splits the combined collections and writes them without a callback.
    this.writeSettingRegularValuesAsynchronous(globalAndProfileSettings.getGlobalSettingsCollections(),
      globalAndProfileSettings.getProfileSettingsCollections(), null);
  }

  /**
   * Checks the given values for validity against the specification and writes them asynchronously to the database if
   * valid.
   * 
   * @param globalSettingsValues global settings to set
   * @param profileSettingsValues profiles settings to set
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesAsynchronous(
    final GlobalSettings.GlobalSettingsValueCollection globalSettingsValues,
    final ProfileSettings.ProfileSettingsValueCollection profileSettingsValues)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Passes no callback, so the caller cannot tell when the background write has finished.
    this.writeSettingRegularValuesAsynchronous(globalSettingsValues, profileSettingsValues, null);
  }

  /**
   * Checks the given values for validity against the specification and writes them asynchronously to the database if
   * valid.
   * 
   * @param globalSettingsValues global settings to set
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesAsynchronous(
    final GlobalSettings.GlobalSettingsValueCollection globalSettingsValues)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Global-only write; null tells the write path there are no profile values.
    this.writeSettingRegularValuesAsynchronous(globalSettingsValues, null, null);
  }

  /**
   * Checks the given values for validity against the specification and writes them asynchronously to the database if
   * valid.
   * 
   * @param profileSettingsValues setting values to set
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesAsynchronous(
    final ProfileSettings.ProfileSettingsValueCollection profileSettingsValues)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Profile-only write; null tells the write path there are no global values.
    this.writeSettingRegularValuesAsynchronous(null, profileSettingsValues, null);
  }

  /**
   * Checks the given values for validity against the specification and writes them asynchronously to the database if
   * valid, invoking the callback once the values have been written.
   * 
   * @param globalSettingsValues global settings to set
   * @param profileSettingsValues setting values to set
   * @param settingUpdateConductedCallback callback to implement when updated, invoked in context of UI thread, must not
   *          be held up (else entire UI will be blocked) or NULL
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesAsynchronous(
    final GlobalSettings.GlobalSettingsValueCollection globalSettingsValues,
    final ProfileSettings.ProfileSettingsValueCollection profileSettingsValues,
    final SettingUpdateConductedCallback settingUpdateConductedCallback)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Validation runs on the calling thread, so invalid values throw to the caller before any
    // background work starts. Unlike the synchronous path, no changeset id is queued and no reload
    // runs here; the copies and listeners catch up when the observer reports the write.
    this.settingsValidator.checkValidity(this, globalSettingsValues, profileSettingsValues);

    // asynchronous AsyncTask to write values to the database
    new AsyncTask<Object, Void, SettingUpdateConductedCallback>()
    {
      // Values travel as execute() parameters in a fixed order, global values, profile values,
      // callback; either collection may be null, as the overloads above pass it.
      @Override
      protected SettingUpdateConductedCallback doInBackground(Object... params)
      {
        // The casts match the parameter order given to execute() below; changing one requires
        // changing the other.
        GlobalSettings.GlobalSettingsValueCollection globalSettingsValues = (GlobalSettings.GlobalSettingsValueCollection) params[0];
        ProfileSettings.ProfileSettingsValueCollection profileSettingsValues = (ProfileSettings.ProfileSettingsValueCollection) params[1];
        SettingUpdateConductedCallback settingUpdateConductedCallback = (SettingUpdateConductedCallback) params[2];

        // write synchronously
        SettingsAccessor.this.writeSettingRegularValuesSynchronousInternal(globalSettingsValues,
          profileSettingsValues);

        // The callback is handed on unchanged so onPostExecute can call it on the UI thread.
        return settingUpdateConductedCallback;
      }

      @Override
      protected void onPostExecute(SettingUpdateConductedCallback settingUpdateConductedCallback)
      {
        // The callback is optional; it runs on the UI thread after the background write has
        // returned.
        if (settingUpdateConductedCallback != null)
        {
          settingUpdateConductedCallback.onSettingUpdateConducted();
        }
      }
    }.execute(globalSettingsValues, profileSettingsValues, settingUpdateConductedCallback);
  }

  // ------------------------------------------
  // Auxiliary methods for writing regular values as synchronous (thus may block when accessing the database)
  // ------------------------------------------

  /**
   * Performs validity checks and writes the values synchronously to the database.
   * 
   * @param globalSettingsUpdates values to set, global
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesSynchronous(
    final GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdates)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // An update collection is accepted as a value collection, so a single-kind write leaves the
    // other argument null.
    this.writeSettingRegularValuesSynchronous(globalSettingsUpdates, null);
  }

  /**
   * Performs validity checks and writes the values synchronously to the database.
   * 
   * @param profileSettingsUpdates values to set, profile
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesSynchronous(
    final ProfileSettings.ProfileSettingsUpdateCollection profileSettingsUpdates)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Profile-only synchronous write; null means no global values.
    this.writeSettingRegularValuesSynchronous(null, profileSettingsUpdates);
  }

  /**
   * Performs validity checks and writes the values synchronously to the database.
   * 
   * @param globalAndProfileSettingsUpdateCollections values to set, global and profile
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesSynchronous(
    final GlobalAndProfileSettingsValueCollections globalAndProfileSettingsUpdateCollections)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Splits the combined collections into the two-argument synchronous write.
    this.writeSettingRegularValuesSynchronous(globalAndProfileSettingsUpdateCollections
      .getGlobalSettingsCollections(), globalAndProfileSettingsUpdateCollections
      .getProfileSettingsCollections());
  }

  /**
   * Performs validity checks and writes the values synchronously to the database.
   * 
   * @param globalSettingsUpdates values to set, global
   * @param profileSettingsUpdates values to set, profile
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesSynchronous(
    final GlobalSettings.GlobalSettingsValueCollection globalSettingsUpdates,
    final ProfileSettings.ProfileSettingsValueCollection profileSettingsUpdates)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Validation comes first, so nothing is queued or written when it throws.
    this.settingsValidator.checkValidity(this, globalSettingsUpdates, profileSettingsUpdates);

    // make a new changeset id
    int changeSetId = this.databaseAdapter.getDatabaseObserver().getNextChangesetId();
    // Queuing the id the observer will report next lets onSettingsDatabaseChanged skip that
    // notification; the direct call after the write reloads instead, so the new values are
    // readable and listeners have run when this method returns.
    this.databaseUpdateChangesetIdsToIgnore.add(changeSetId);

    // write synchronously
    this.writeSettingRegularValuesSynchronousInternal(globalSettingsUpdates, profileSettingsUpdates);

    // ... and notify others of the change
    this.onSettingsDatabaseChanged(this.changesetId);
  }

  /**
   * Write settings synchronously, without any validity checks.
   * 
   * @param globalSettingsUpdates global setting values to set
   * @param profileSettingsUpdates profile settings values to set
   */
  private void writeSettingRegularValuesSynchronousInternal(
    final GlobalSettings.GlobalSettingsValueCollection globalSettingsUpdates,
    final ProfileSettings.ProfileSettingsValueCollection profileSettingsUpdates)
  {
    // No validation and no reload: both write paths above validate before calling this and handle
    // the reload themselves.
    this.databaseAdapter.updateSettings(globalSettingsUpdates, profileSettingsUpdates);
  }

	/**
	 * Inner, non-static class, so an instance needs an accessor instance; the first message comes
	 * from a string resource, the second is fixed text.
	 */
	public class NoCurrentProfileException extends Exceptions.SettingBaseException {
		public NoCurrentProfileException() {
			super(StringFormatter.getString(R.string.no_current_profile_exception_user_message),
					"There currently is no profile active");
		}
	}

	/**
	 * Hands the migration data and a snapshot of the current profile definitions to the
	 * package-level database helper.
	 */
	void migrateSettings(GlobalSettings.GlobalSettingsValueCollection values, GlobalDefaultValueCollection defaultValues,
			GlobalSettings.GlobalSettingsValueCollection globalSettingsToDelete,
			ProfileSettings.ProfileSettingsUpdateCollection templateValues,
			TemplateSettings.TemplateSettingsUpdateCollection templateDefaultValues,
			Set<IndexedPath> setProfileSettingsToDelete) {
		// readProfileDefinitions builds a new map, so the helper gets the definitions as they
		// stand in memory at this moment.
		SettingsDatabasePackageAccessor.migrateSettings(databaseAdapter, values, defaultValues, globalSettingsToDelete,
				templateValues, templateDefaultValues, setProfileSettingsToDelete, readProfileDefinitions());
	}

	/**
	 * @return Profile Unique Id of the current profile. Will return
	 *         ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID if there
	 *         currently is no active profile or if the current profile
	 *         setting was not found in global settings.
	 */
	public ProfileUniqueIdentifier readCurrentProfileUniqueId() {
		// indexedPathCurrentProfile is set in initialize(); before that the invalid id is returned
		// and a known issue is reported.
		if (indexedPathCurrentProfile == null) {
			ErrorManager.handleKnownError(ErrorManager.KnownIssueType.USAGE_OF_UNINITIALIZED_SETTINGS_ACCESSOR,
					ErrorManager.ErrorEventType.ERROR, "SettingsAccessor",
					"Asking for current profile when SettingsAccessor is not fully initialized");
			return ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
		}

		try {
			// The current profile is read from the in-memory global copy, not from the database.
			GlobalSettings.GlobalSettingsQueryForValueCollection queryCollection = new GlobalSettings.GlobalSettingsQueryForValueCollection();
			queryCollection.addGlobalSettingQueryForValue(indexedPathCurrentProfile);

			GlobalSettings.GlobalSettingsResultCollection resultCollection = readGlobalSettingRegularValues(queryCollection);

			String currentProfileUniqueIdString = resultCollection.getValue(indexedPathCurrentProfile);
			// The stored string is turned into an identifier by ProfileUniqueIdentifier.get;
			// callers compare the result against INVALID_PROFILE_UNIQUE_ID rather than catching
			// exceptions.
			return ProfileUniqueIdentifier.get(currentProfileUniqueIdString);
		} catch (Exceptions.SettingBaseException e) {
			ErrorManager.handleKnownException(
					ErrorManager.KnownIssueType.CURRENT_PROFILE_PATH_NOT_IN_SETTINGS_DATABASE,
					ErrorManager.ErrorEventType.BUG, "SettingsAccessor", e);
			// A missing current-profile entry is reported as a known issue and yields the invalid
			// id.
			return ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
		}
	}

	/**
	 * @return The list of all existing profile unique identifiers.
	 */
	@Override
	public LinkedList<ProfileUniqueIdentifier> readExistingProfileUniqueIds() {
		// Built from the in-memory definitions, so a profile created in the database appears only
		// after the next reload.
		LinkedList<ProfileUniqueIdentifier> profileUniqueIds = new LinkedList<ProfileUniqueIdentifier>();

		for (ProfileDefinition profileDefinition : profileDefinitions) {
			profileUniqueIds.add(profileDefinition.getProfileUniqueId());
		}

		return profileUniqueIds;
	}

	/**
	 * @return Map containing all existing profile definitions by profile unique
	 *         id
	 */
	public Map<ProfileUniqueIdentifier, ProfileDefinition> readProfileDefinitions() {
		// A new map on each call; changing it does not change the accessor's definitions.
		Map<ProfileUniqueIdentifier, ProfileDefinition> map = new HashMap<ProfileUniqueIdentifier, ProfileDefinition>();

		for (ProfileDefinition profileDefinition : profileDefinitions) {
			map.put(profileDefinition.getProfileUniqueId(), profileDefinition);
		}

		return map;
	}

	/**
	 * @return Map containing all existing profile definitions grouped by
	 *         template id. Only templates used by at least one profile are
	 *         contained.
	 */
	public Map<String, LinkedList<ProfileDefinition>> readProfileDefinitionsByTemplateTypeId() {
		// Worked example: profiles P1 and P3 on template T and P2 on template U give {T: [P1, P3],
		// U: [P2]}, each list in the iteration order of the definitions.
		Map<String, LinkedList<ProfileDefinition>> map = new HashMap<String, LinkedList<ProfileDefinition>>();

		for (ProfileDefinition profileDefinition : profileDefinitions) {
			String templateTypeId = profileDefinition.getTemplateId();
			// The list for a template is created on the first profile that uses it, so templates
			// without profiles never appear.
			LinkedList<ProfileDefinition> list = map.get(templateTypeId);

			if (list == null) {
				list = new LinkedList<ProfileDefinition>();
				map.put(templateTypeId, list);
			}

			list.add(profileDefinition);
		}

		return map;
	}

	/**
	 * Read the global setting default values for the settings accessible by the
	 * supplied paths.
	 * 
	 * @param globalSettingQueries
	 *            Set of global setting paths to be read.
	 * @return GlobalSettingsResultCollection containing the results
	 * 
	 * @throws EntryNotFoundCollectionException
	 *             Exception containing a list of settings which could not be
	 *             found.
	 */
	public GlobalSettings.GlobalSettingsResultCollection readGlobalSettingDefaultValues(
			GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries)
			throws EntryNotFoundCollectionException {
		// Collects every missing path and throws once at the end with all of them, so a caller
		// learns every unknown path in one call instead of only the first.
		synchronized (databaseGlobalSettings) {
			GlobalSettings.GlobalSettingsResultCollection globalSettingsResultCollection = new GlobalSettings.GlobalSettingsResultCollection();
			List<EntryNotFoundException> listFailedQueries = new LinkedList<EntryNotFoundException>();

			for (GlobalSettings.GlobalSettingQueryForValue globalSettingQuery : globalSettingQueries) {
				try {
					IndexedPath indexedPath = globalSettingQuery.getPath();
					// Global entries are keyed by indexed path only; the result holds the entry's
					// default value, not its current value.
					UniqueKey uniqueKey = GlobalSettingsDatabaseEntry.createUniqueKey(indexedPath);
					globalSettingsResultCollection.addGlobalSettingResult(indexedPath,
							databaseGlobalSettings.getEntry(uniqueKey).getDefaultValue());
				} catch (EntryNotFoundException e) {
					listFailedQueries.add(e);
				} catch (Exceptions.SettingConsistencyException e) {
					throw new RuntimeException();
				}
			}

			// Partial results are discarded when any path was missing; nothing is returned
			// alongside the exception.
			if (!listFailedQueries.isEmpty()) {
				throw new EntryNotFoundCollectionException(listFailedQueries);
			}

			return globalSettingsResultCollection;
		}
	}

	/**
	 * Read the global setting default values for all existing global settings.
	 * 
	 * @return GlobalSettingsResultCollection containing the results
	 */
	public GlobalSettings.GlobalSettingsResultCollection readGlobalSettingDefaultValues() {
		// Returns the default of every global entry, except list members whose index lies at or
		// beyond the list count given by the count setting's default value.
		synchronized (databaseGlobalSettings) {
			GlobalSettings.GlobalSettingsResultCollection globalSettingsResultCollection = new GlobalSettings.GlobalSettingsResultCollection();

			try {
				for (GlobalSettingsDatabaseEntry databaseEntry : databaseGlobalSettings) {
					IndexedPath indexedPath = databaseEntry.getPath();
					BasicPath basicPath = indexedPath.getBasicPath();

					// Settings outside lists are always included; list members stay included only
					// if every enclosing list's default count covers their index.
					boolean includeSetting = true;

					try {
						// Skip list elements whose index lies beyond the default list count
						if (basicPath.getElementDefinition().getIsContainedInList()) {
							// Worked example: an entry at outer index 1 and inner index 4 has
							// indices [1, 4]. The first pass builds the inner list's count path
							// with the first index and compares 4 with its default; the second
							// builds the outer count path with no index and compares 1. With an
							// inner default count of 3, 4 >= 3 excludes the entry.
							int[] listIndices = indexedPath.retrieveListIndices();
							int maxListIndex = listIndices.length - 1;

							// The walk starts at the innermost list containing the setting and
							// moves outward one list per pass.
							BasicPath basicParentPath = basicPath.getNextListBasicParentPath();

							while (basicParentPath != null) {
								// createIndexedPath(maxListIndex, listIndices) uses only the first
								// maxListIndex indices, which addresses the count of the list at
								// that nesting level.
								IndexedPath indexedParentPath = basicParentPath.getListCountPathOrNull()
										.createIndexedPath(maxListIndex, listIndices);

								GlobalSettingsDatabaseEntry entry = databaseGlobalSettings
										.getEntry(new GlobalUniqueKey(indexedParentPath));

								int numberOfElementsInList = Integer.parseInt(entry.getDefaultValue());

								// Indices are zero-based, so an index equal to the count is
								// already outside the list.
								if (listIndices[maxListIndex] >= numberOfElementsInList) {
									includeSetting = false;
									break;
								}

								// Moving one level out uses one index fewer for the next count
								// path.
								--maxListIndex;
								basicParentPath = basicParentPath.getNextListBasicParentPath();
							}
						}
					} catch (Exceptions.SettingBaseException e) {
						// A path error for one entry drops only that entry, after reporting it;
						// the other entries are still returned.
						includeSetting = false;
						ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", e);
					}

					if (includeSetting) {
						globalSettingsResultCollection.addGlobalSettingResult(indexedPath,
								databaseEntry.getDefaultValue());
					}
				}
			} catch (Exceptions.SettingConsistencyException e) {
				// SettingConsistencyException from adding a result is turned into an unchecked
				// exception for the caller.
				throw new RuntimeException();
			}

			return globalSettingsResultCollection;
		}
	}

	/**
	 * Read the regular global setting values for the settings accessible by the
	 * supplied paths.
	 * 
	 * @param globalSettingQueries
	 *            Set of global setting paths to be read.
	 * @return GlobalSettingsResultCollection containing the results
	 * @throws EntryNotFoundCollectionException
	 *             Exception containing a list of settings which could not be
	 *             found.
	 */
	public GlobalSettings.GlobalSettingsResultCollection readGlobalSettingRegularValues(
			GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries)
			throws EntryNotFoundCollectionException {
		synchronized (databaseGlobalSettings) {
			GlobalSettings.GlobalSettingsResultCollection globalSettingsResultCollection = new GlobalSettings.GlobalSettingsResultCollection();
			List<EntryNotFoundException> listFailedQueries = new LinkedList<EntryNotFoundException>();

			for (GlobalSettings.GlobalSettingQueryForValue globalSettingQuery : globalSettingQueries) {
				try {
					IndexedPath indexedPath = globalSettingQuery.getPath();
					UniqueKey uniqueKey = GlobalSettingsDatabaseEntry.createUniqueKey(indexedPath);
					// Returns current values; a missing entry is collected rather than thrown, as
					// in the default-value variant.
					GlobalSettingsDatabaseEntry entry = databaseGlobalSettings.getEntry(uniqueKey);
					globalSettingsResultCollection.addGlobalSettingResult(indexedPath, entry.getValue());
				} catch (EntryNotFoundException e) {
					listFailedQueries.add(e);
				} catch (Exceptions.SettingConsistencyException e) {
					throw new RuntimeException();
				}
			}

			// As in the default-value variant, partial results are discarded when any path was
			// missing.
			if (!listFailedQueries.isEmpty()) {
				throw new EntryNotFoundCollectionException(listFailedQueries);
			}

			return globalSettingsResultCollection;
		}
	}

	/**
	 * Read the regular value for all global settings
	 * 
	 * @return GlobalSettingsResultCollection containing the results
	 */
	public GlobalSettings.GlobalSettingsResultCollection readGlobalSettingRegularValues() {
		synchronized (databaseGlobalSettings) {
			GlobalSettings.GlobalSettingsResultCollection globalSettingsResultCollection = new GlobalSettings.GlobalSettingsResultCollection();

			try {
				// Unlike the default-value variant, every entry is returned, list members beyond
				// their count included.
				for (GlobalSettingsDatabaseEntry entry : databaseGlobalSettings) {
					globalSettingsResultCollection.addGlobalSettingResult(entry.getPath(), entry.getValue());
				}
			} catch (Exceptions.SettingConsistencyException e) {
				throw new RuntimeException(e);
			}

			return globalSettingsResultCollection;
		}
	}

	/**
	 * Read the profile setting default values for the settings accessible by
	 * the supplied paths.
	 * 
	 * @param profileSettingQueries
	 *            Set of profile setting paths to be read.
	 * @return ProfileSettingsResultCollection containing the results
	 * @throws EntryNotFoundCollectionException
	 *             Exception containing a list of settings which could not be
	 *             found.
	 */
	public ProfileSettings.ProfileSettingsResultCollection readProfileSettingDefaultValues(
			ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries)
			throws EntryNotFoundCollectionException {
		// Profile defaults come from the template of each queried profile, looked up by template
		// id and path; failed lookups are collected and thrown together.
		ProfileSettings.ProfileSettingsResultCollection profileSettingsResultCollection = new ProfileSettings.ProfileSettingsResultCollection();
		List<EntryNotFoundException> listFailedQueries = new LinkedList<EntryNotFoundException>();

		for (ProfileSettings.ProfileSettingQueryForValue profileSettingQuery : profileSettingQueries) {
			try {
				ProfileUniqueIdentifier profileUniqueId = profileSettingQuery.getProfileUniqueId();
				IndexedPath indexedPath = profileSettingQuery.getPath();
				ProfileDefinition profileDefinition = profileDefinitions.getProfileDefinition(profileUniqueId);
				String templateId = profileDefinition.getTemplateId();
				// The template entry holds the template's default, so the result reports what the
				// profile would have without user changes.
				TemplateSettingsDatabaseEntry entry = databaseTemplateSettings.getEntry(templateId, indexedPath);
				profileSettingsResultCollection.addProfileSettingResult(profileUniqueId, indexedPath,
						entry.getValue());
			} catch (EntryNotFoundException e) {
				listFailedQueries.add(e);
			} catch (Exceptions.SettingConsistencyException e) {
				throw new RuntimeException();
			}
		}

		if (!listFailedQueries.isEmpty()) {
			throw new EntryNotFoundCollectionException(listFailedQueries);
		}

		return profileSettingsResultCollection;
	}

	/**
	 * Read the profile setting default values for all profile settings of the
	 * given profile unique Id.
	 * 
	 * @param profileUniqueId
	 *            Profile whose template default values are read.
	 * @return ProfileSettingsResultCollection containing the results
	 */
	public ProfileSettings.ProfileSettingsResultCollection readProfileSettingDefaultValues(
			ProfileUniqueIdentifier profileUniqueId) throws Exceptions.SettingBaseException {
		// An unknown profile id is caught as a NullPointerException, reported as a known issue,
		// and yields an empty result.
		ProfileSettings.ProfileSettingsResultCollection profileSettingsResultCollection = new ProfileSettings.ProfileSettingsResultCollection();

		String templateId;

		try {
			templateId = profileDefinitions.getProfileDefinition(profileUniqueId).getTemplateId();
		} catch (NullPointerException e) {
			ErrorManager.handleKnownException(
					ErrorManager.KnownIssueType.NPE_IN_SETTINGS_ACCESSOR_READ_PROFILE_SETTING_DEFAULT_VALUES,
					ErrorManager.ErrorEventType.BUG, "SettingsAccessor", e);

			return profileSettingsResultCollection;
		}

		// Every template setting of that profile's template is returned under the profile id, with
		// its template default value.
		Collection<TemplateSettingsDatabaseEntry> templateEntries = databaseTemplateSettings
				.getTemplateSettings(templateId).values();

		for (TemplateSettingsDatabaseEntry entry : templateEntries) {
			profileSettingsResultCollection.addProfileSettingResult(profileUniqueId, entry.getPath(), entry.getValue());
		}

		return profileSettingsResultCollection;
	}

	/**
	 * Read the profile setting regular values for the settings accessible by
	 * the supplied paths.
	 * 
	 * @param profileSettingQueries
	 *            Set of profile setting paths to be read.
	 * @return ProfileSettingsResultCollection containing the results
	 * @throws EntryNotFoundCollectionException
	 *             Exception containing a list of settings which could not be
	 *             found.
	 */
	public ProfileSettings.ProfileSettingsResultCollection readProfileSettingRegularValues(
			ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries)
			throws EntryNotFoundCollectionException {
		// Reads current values from the in-memory profile copy under its lock; unknown keys are
		// collected and thrown together.
		synchronized (databaseProfileSettings) {
			ProfileSettings.ProfileSettingsResultCollection profileSettingsResultCollection = new ProfileSettings.ProfileSettingsResultCollection();
			List<EntryNotFoundException> listFailedQueries = new LinkedList<EntryNotFoundException>();

			for (ProfileSettings.ProfileSettingQueryForValue profileSettingQuery : profileSettingQueries) {
				try {
					ProfileUniqueIdentifier profileUniqueId = profileSettingQuery.getProfileUniqueId();
					IndexedPath indexedPath = profileSettingQuery.getPath();
					// Profile entries are keyed by profile id and indexed path together, so the
					// same path in two profiles gives two keys.
					UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueId, indexedPath);
					ProfileSettingsDatabaseEntry entry = databaseProfileSettings.getEntry(uniqueKey);
					profileSettingsResultCollection.addProfileSettingResult(profileUniqueId, indexedPath,
							entry.getValue());
				} catch (EntryNotFoundException e) {
					listFailedQueries.add(e);
				} catch (Exceptions.SettingConsistencyException e) {
					throw new RuntimeException();
				}
			}

			if (!listFailedQueries.isEmpty()) {
				throw new EntryNotFoundCollectionException(listFailedQueries);
			}

			return profileSettingsResultCollection;
		}
	}

	/**
	 * Read the profile setting regular values for all profile settings of the
	 * given profile unique Id.
	 * 
	 * @param profileUniqueId
	 *            Profile whose settings are read.
	 * @return ProfileSettingsResultCollection containing the results
	 */
	public ProfileSettings.ProfileSettingsResultCollection readProfileSettingRegularValues(
			ProfileUniqueIdentifier profileUniqueId) throws SettingsValidator.SettingsValidityException {
		// Scans the whole profile copy and keeps the entries of one profile, so the cost grows
		// with the settings of all profiles.
		synchronized (databaseProfileSettings) {
			ProfileSettings.ProfileSettingsResultCollection profileSettingsResultCollection = new ProfileSettings.ProfileSettingsResultCollection();

			try {
				for (ProfileSettingsDatabaseEntry entry : databaseProfileSettings) {
					// equals, not reference comparison, so any identifier instance with the same
					// value matches.
					if (entry.getProfileUniqueId().equals(profileUniqueId)) {
						profileSettingsResultCollection.addProfileSettingResult(profileUniqueId, entry.getPath(),
								entry.getValue());
					}
				}
			} catch (Exceptions.SettingConsistencyException e) {
				throw new RuntimeException();
			}

			return profileSettingsResultCollection;
		}
	}

	public String readCurrentProfileStringValue(SettingPaths.ProfileSettingPath settingPath)
			throws EntryNotFoundException, SettingPathInconsistencyException, NoCurrentProfileException {
		return readCurrentProfileValue(settingPath);
	}

	public String readCurrentProfileStringValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, NoCurrentProfileException {
		return readCurrentProfileValue(settingSubPath);
	}

	public String readCurrentProfileStringValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			NoCurrentProfileException {
		return readCurrentProfileValue(settingSubPath);
	}

	/**
	 * Resolves the enum path to its basic path; list reads work on basic paths and add one index
	 * per entry.
	 */
	public List<String> readCurrentProfileStringList(SettingPaths.ProfileSettingPath settingPath)
			throws EntryNotFoundException, SettingPathInconsistencyException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		BasicPath listPath = basicPathRepository.getBasicPath(settingPath.getPath());
		return readCurrentProfileStringList(listPath);
	}

	public List<String> readCurrentProfileStringList(BasicPath listPath) throws EntryNotFoundException,
			NoCurrentProfileException {
		// The current profile id is resolved first; the invalid id becomes
		// NoCurrentProfileException instead of a lookup under that id.
		ProfileUniqueIdentifier profileUniqueId = readCurrentProfileUniqueId();

		if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
			throw new NoCurrentProfileException();
		}

		return readProfileStringList(profileUniqueId, listPath);
	}

	public int readCurrentProfileIntValue(SettingPaths.ProfileSettingPath settingPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		// Enum paths are resolved through SettingsPath before the shared IndexedPath overload does
		// the read and parse.
		IndexedPath indexedPath = SettingsPath.getIndexedPath(this, settingPath);
		return readCurrentProfileIntValue(indexedPath);
	}

	public int readCurrentProfileIntValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		// A basic path becomes an indexed path without list indices, which addresses settings
		// outside lists.
		IndexedPath indexedSettingSubPath = settingSubPath.createIndexedPath();
		return readCurrentProfileIntValue(indexedSettingSubPath);
	}

	public int readCurrentProfileIntValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		// Worked example: a stored "42" returns 42, while "", "4.2" or "2147483648", which exceeds
		// Integer.MAX_VALUE, fail to parse and throw InvalidConversionException.
		String valueString = readCurrentProfileValue(settingSubPath);

		try {
			return Integer.parseInt(valueString);
		} catch (NumberFormatException e) {
			throw new ProfileSettings.InvalidConversionException();
		}
	}

	public boolean readCurrentProfileBooleanValue(SettingPaths.ProfileSettingPath settingPath)
			throws EntryNotFoundException, SettingPathInconsistencyException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		IndexedPath indexedPath = SettingsPath.getIndexedPath(this, settingPath);
		return readCurrentProfileBooleanValue(indexedPath);
	}

	public boolean readCurrentProfileBooleanValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		IndexedPath indexedSettingSubPath = settingSubPath.createIndexedPath();
		return readCurrentProfileBooleanValue(indexedSettingSubPath);
	}

	public boolean readCurrentProfileBooleanValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		String valueString = readCurrentProfileValue(settingSubPath);

		// Checked before parsing because Boolean.parseBoolean returns false for any text other
		// than true, so a stored "yes" would otherwise read as false without error.
		if (!DataTypeCheck.checkIfStringIsBoolean(valueString)) {
			throw new ProfileSettings.InvalidConversionException();
		}

		// Reached only for text the boolean check accepted, so the parse result reflects the
		// stored value.
		return Boolean.parseBoolean(valueString);
	}

	private String readCurrentProfileValue(SettingPaths.ProfileSettingPath settingPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, NoCurrentProfileException {
		IndexedPath indexedPath = SettingsPath.getIndexedPath(this, settingPath);
		return readCurrentProfileValue(indexedPath);
	}

	private String readCurrentProfileValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, NoCurrentProfileException {
		IndexedPath indexedSettingSubPath = settingSubPath.createIndexedPath();
		return readCurrentProfileValue(indexedSettingSubPath);
	}

	/**
	 * All current-profile value reads end here: resolve the current id, then look up the in-memory
	 * entry for that id and path.
	 */
	private String readCurrentProfileValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			NoCurrentProfileException {
		ProfileUniqueIdentifier profileUniqueId = readCurrentProfileUniqueId();

		if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
			throw new NoCurrentProfileException();
		}

		// A missing entry makes getEntry throw EntryNotFoundException, which reaches the caller
		// unchanged.
		synchronized (databaseProfileSettings) {
			UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueId, settingSubPath);

			ProfileSettingsDatabaseEntry entry = databaseProfileSettings.getEntry(uniqueKey);

			return entry.getValue();
		}
	}

	public String readCurrentProfileStringDefaultValue(SettingPaths.ProfileSettingPath settingPath)
			throws EntryNotFoundException, SettingPathInconsistencyException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		return readCurrentProfileDefaultValue(settingPath);
	}

	public String readCurrentProfileStringDefaultValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		return readCurrentProfileDefaultValue(settingSubPath);
	}

	public String readCurrentProfileStringDefaultValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		return readCurrentProfileDefaultValue(settingSubPath);
	}

	public int readCurrentProfileIntDefaultValue(SettingPaths.ProfileSettingPath settingPath)
			throws EntryNotFoundException, SettingPathInconsistencyException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		IndexedPath indexedPath = SettingsPath.getIndexedPath(this, settingPath);
		return readCurrentProfileIntDefaultValue(indexedPath);
	}

	public int readCurrentProfileIntDefaultValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		IndexedPath indexedSettingSubPath = settingSubPath.createIndexedPath();
		return readCurrentProfileIntDefaultValue(indexedSettingSubPath);
	}

	public int readCurrentProfileIntDefaultValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		// Same parsing rules as readCurrentProfileIntValue, applied to the template default of the
		// current profile.
		String valueString = readCurrentProfileDefaultValue(settingSubPath);

		try {
			return Integer.parseInt(valueString);
		} catch (NumberFormatException e) {
			throw new ProfileSettings.InvalidConversionException();
		}
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////
    // Profile related methods
    ///////////////////////////

    private String readCurrentProfileDefaultValue(SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, NoCurrentProfileException {
        // Enum and basic paths are converted to indexed paths and read through the IndexedPath
        // overload below.
        return readCurrentProfileDefaultValue(SettingsPath.getIndexedPath(this, profileSettingPath));
    }

    private String readCurrentProfileDefaultValue(BasicPath settingSubPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, NoCurrentProfileException {
        return readCurrentProfileDefaultValue(settingSubPath.createIndexedPath());
    }

    /**
     * Defaults come from the template of the current profile, not from the profile's own entries.
     */
    private String readCurrentProfileDefaultValue(IndexedPath settingSubPath) throws EntryNotFoundException,
            NoCurrentProfileException {
        ProfileUniqueIdentifier currentProfileUniqueIdentifier = readCurrentProfileUniqueId();

        if (currentProfileUniqueIdentifier == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
            throw new NoCurrentProfileException();

        // The template id comes from the in-memory definition of the current profile.
        String templateId = profileDefinitions.getProfileDefinition(currentProfileUniqueIdentifier).getTemplateId();
        return databaseTemplateSettings.getEntry(templateId, settingSubPath).getValue();
    }

    /**
     * These overloads mirror the current-profile ones but take the profile id from the caller, so
     * they work for any profile and never throw NoCurrentProfileException.
     */
    public String readProfileStringValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                         SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException, SettingPathInconsistencyException {
        return readProfileValue(profileUniqueIdentifier, profileSettingPath);
    }

    public String readProfileStringDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                                SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException, SettingPathInconsistencyException {
        return readProfileDefaultValue(profileUniqueIdentifier, profileSettingPath);
    }

    public String readProfileStringValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                         BasicPath settingSubPath) throws EntryNotFoundException, SettingPathInconsistencyException {
        return readProfileValue(profileUniqueIdentifier, settingSubPath);
    }

    public String readProfileStringDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                                BasicPath settingSubPath) throws EntryNotFoundException, SettingPathInconsistencyException {
        return readProfileDefaultValue(profileUniqueIdentifier, settingSubPath);
    }

    @Override
    public String readProfileStringValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException {
        return readProfileValue(profileUniqueIdentifier, settingSubPath);
    }

    public String readProfileStringDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException {
        return readProfileDefaultValue(profileUniqueIdentifier, settingSubPath);
    }

    public int readProfileIntValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                   SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException, SettingPathInconsistencyException,
            ProfileSettings.InvalidConversionException {
        String readValue = readProfileValue(profileUniqueIdentifier, profileSettingPath);
        try {
            // NumberFormatException, for example for an empty or non-numeric value, is turned into
            // InvalidConversionException, as in every int read below.
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public int readProfileIntDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                          SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException, SettingPathInconsistencyException,
            ProfileSettings.InvalidConversionException {
        String readValue = readProfileDefaultValue(profileUniqueIdentifier, profileSettingPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public int readProfileIntValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                   BasicPath settingSubPath) throws EntryNotFoundException, SettingPathInconsistencyException,
            ProfileSettings.InvalidConversionException {
        String readValue = readProfileValue(profileUniqueIdentifier, settingSubPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public int readProfileIntDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                          BasicPath settingSubPath) throws EntryNotFoundException, SettingPathInconsistencyException,
            ProfileSettings.InvalidConversionException {
        String readValue = readProfileDefaultValue(profileUniqueIdentifier, settingSubPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    @Override
    public int readProfileIntValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
        String readValue = readProfileValue(profileUniqueIdentifier, settingSubPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public int readProfileIntDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
        String readValue = readProfileDefaultValue(profileUniqueIdentifier, settingSubPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public boolean readProfileBooleanValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                           SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException, SettingPathInconsistencyException,
            ProfileSettings.InvalidConversionException {
        String readValue = readProfileValue(profileUniqueIdentifier, profileSettingPath);
        // Text other than a boolean throws InvalidConversionException rather than reading as
        // false.
        if (DataTypeCheck.checkIfStringIsBoolean(readValue)) {
            return Boolean.parseBoolean(readValue);
        } else {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public boolean readProfileBooleanValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                           BasicPath settingSubPath) throws EntryNotFoundException, SettingPathInconsistencyException,
            ProfileSettings.InvalidConversionException {
        String readValue = readProfileValue(profileUniqueIdentifier, settingSubPath);
        if (DataTypeCheck.checkIfStringIsBoolean(readValue)) {
            return Boolean.parseBoolean(readValue);
        } else {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public boolean readProfileBooleanValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
        String readValue = readProfileValue(profileUniqueIdentifier, settingSubPath);
        if (DataTypeCheck.checkIfStringIsBoolean(readValue)) {
            return Boolean.parseBoolean(readValue);
        } else {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    private String readProfileValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                    SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException {
        // The path is resolved outside the lock; only the lookup in the copy needs it.
        IndexedPath indexedPath = SettingsPath.getIndexedPath(this, profileSettingPath);
        UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueIdentifier, indexedPath);
        synchronized (databaseProfileSettings) {
            return databaseProfileSettings.getEntry(uniqueKey).getValue();
        }
    }

    private String readProfileDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                           SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException {
        return readProfileDefaultValue(profileUniqueIdentifier, SettingsPath.getIndexedPath(this, profileSettingPath));
    }

    /**
     * Basic paths are read without list indices, so list members need the IndexedPath overload.
     */
    private String readProfileValue(ProfileUniqueIdentifier profileUniqueIdentifier, BasicPath settingSubPath)
            throws EntryNotFoundException, SettingPathInconsistencyException {
        UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueIdentifier,
                settingSubPath.createIndexedPath());
        synchronized (databaseProfileSettings) {
            return databaseProfileSettings.getEntry(uniqueKey).getValue();
        }
    }

    private String readProfileDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier, BasicPath settingSubPath)
            throws EntryNotFoundException, SettingPathInconsistencyException {
        return readProfileDefaultValue(profileUniqueIdentifier, settingSubPath.createIndexedPath());
    }

    /**
     * All profile value reads end here; the key combines profile id and indexed path.
     */
    private String readProfileValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException {
        synchronized (databaseProfileSettings) {
            UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueIdentifier, settingSubPath);
            return databaseProfileSettings.getEntry(uniqueKey).getValue();
        }
    }

    /**
     * An unknown profile id throws EntryNotFoundException with the profile-and-path key, so
     * callers handle it like any other missing setting.
     */
    private String readProfileDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException {
        ProfileDefinition profileDefinition = profileDefinitions.getProfileDefinition(profileUniqueIdentifier);
        if (profileDefinition == null) {
            throw new EntryNotFoundException(new ProfileUniqueKey(profileUniqueIdentifier, settingSubPath));
        }

        // The template entry is looked up by the profile's template id and the same indexed path.
        return databaseTemplateSettings.getEntry(profileDefinition.getTemplateId(), settingSubPath).getValue();
    }

    public List<String> readProfileStringList(ProfileUniqueIdentifier profileUniqueIdentifier,
                                              SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
        // Only the basic path of the resolved enum path is used; list indices are added per entry
        // below.
        IndexedPath indexedPath = SettingsPath.getIndexedPath(this, profileSettingPath);
        return readProfileStringList(profileUniqueIdentifier, indexedPath.getBasicPath());
    }

    /**
     * Reads a list as strings by reading its count setting and then entries 0 to count-1. Worked
     * example: a count of 3 reads the entry path at indices 0, 1 and 2.
     */
    public List<String> readProfileStringList(ProfileUniqueIdentifier profileUniqueIdentifier,
                                              BasicPath settingSubPath) throws EntryNotFoundException {
        List<String> retrievedEntries = new LinkedList<String>();
        BasicPath listEntryPath;
        BasicPath countPath;

        // Three kinds of path are accepted: the list node itself, its entry path, whose parent is
        // the list node, or a setting contained in a list, which is then read at each index and
        // counted by its nearest enclosing list.
        if (settingSubPath.isListNode()) {
            listEntryPath = settingSubPath.getListEntryPathOrNull();
            countPath = settingSubPath.getListCountPathOrNull();
        } else if (settingSubPath.isListEntry()) {
            // For an entry path the list node is its parent, so count and entry paths come from
            // there.
            BasicPath parent = settingSubPath.getParent();
            listEntryPath = parent.getListEntryPathOrNull();
            countPath = parent.getListCountPathOrNull();
        } else if (settingSubPath.isContainedInList()) {
            listEntryPath = settingSubPath;
            // createIndexedPath(i) below passes one index, so this case covers settings inside a
            // single, non-nested list.
            countPath = settingSubPath.getNextListBasicParentPath().getListCountPathOrNull();
        } else {
            // Any other path is reported and yields an empty list rather than throwing.
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor",
                    "Provided path does not specify a list (%s)", settingSubPath.getPathAsString());
            return retrievedEntries;
        }

        try {
            // An unreadable count or entry is reported and the entries read so far are returned,
            // so a failure part way through gives a shortened list.
            int entryCount = readProfileIntValue(profileUniqueIdentifier, countPath);
            // A count of 0 or less reads nothing and returns an empty list.
            for (int i = 0; i < entryCount; i++) {
                retrievedEntries.add(
                        readProfileStringValue(profileUniqueIdentifier, listEntryPath.createIndexedPath(i)));
            }
        } catch (Exceptions.SettingBaseException exception) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", "Invalid path setup");
        }
        return retrievedEntries;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////
    // Global related methods
    ///////////////////////////

    public String readGlobalStringValue(SettingPaths.GlobalSettingPath globalSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException {
        return readGlobalValue(globalSettingPath);
    }

    public String readGlobalStringDefaultValue(SettingPaths.GlobalSettingPath globalSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException {
        return readGlobalDefaultValue(globalSettingPath);
    }

    public String readGlobalStringValue(BasicPath settingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException {
        return readGlobalValue(settingPath);
    }

    public String readGlobalStringDefaultValue(BasicPath settingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException {
        return readGlobalDefaultValue(settingPath);
    }

    @Override
    public String readGlobalStringValue(IndexedPath settingPath) throws EntryNotFoundException {
        return readGlobalValue(settingPath);
    }

    public String readGlobalStringDefaultValue(IndexedPath settingPath) throws EntryNotFoundException {
        return readGlobalDefaultValue(settingPath);
    }

    public List<String> readGlobalStringList(SettingPaths.GlobalSettingPath settingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException {
        // Uses the enum's own indexed path rather than the repository lookup the other enum
        // overloads use.
        return readGlobalStringList(settingPath.getIndexedPath().getBasicPath());
    }

    /**
     * Global counterpart of readProfileStringList with the same path rules, single-index entries
     * and error handling.
     */
    public List<String> readGlobalStringList(BasicPath settingSubPath) {
        List<String> retrievedEntries = new LinkedList<String>();
        BasicPath listEntryPath;
        BasicPath countPath;

        // Same three path kinds as the profile variant; list nodes supply both the entry and the
        // count path.
        if (settingSubPath.isListNode()) {
            listEntryPath = settingSubPath.getListEntryPathOrNull();
            countPath = settingSubPath.getListCountPathOrNull();
        } else if (settingSubPath.isListEntry()) {
            BasicPath parent = settingSubPath.getParent();
            listEntryPath = parent.getListEntryPathOrNull();
            countPath = parent.getListCountPathOrNull();
        } else if (settingSubPath.isContainedInList()) {
            listEntryPath = settingSubPath;
            // A setting inside a list is counted by its nearest enclosing list.
            countPath = settingSubPath.getNextListBasicParentPath().getListCountPathOrNull();
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor",
                    "Provided path does not specify a list (%s)", settingSubPath.getPathAsString());
            return retrievedEntries;
        }

        try {
            // Entries beyond what the count covers are never read, even if they exist in the copy.
            int entryCount = readGlobalIntValue(countPath);
            for (int i = 0; i < entryCount; i++) {
                retrievedEntries.add(
                        readGlobalStringValue(listEntryPath.createIndexedPath(i)));
            }
        } catch (Exceptions.SettingBaseException exception) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", "Invalid path setup");
        }
        return retrievedEntries;
    }

    public int readGlobalIntValue(SettingPaths.GlobalSettingPath globalSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalValue(globalSettingPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public int readGlobalIntDefaultValue(SettingPaths.GlobalSettingPath globalSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalDefaultValue(globalSettingPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public int readGlobalIntValue(BasicPath settingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalValue(settingPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public int readGlobalIntDefaultValue(BasicPath settingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalDefaultValue(settingPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    @Override
    public int readGlobalIntValue(IndexedPath settingPath) throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
        // Integer.parseInt accepts an optional sign and decimal digits only; anything else becomes
        // InvalidConversionException.
        String readValue = readGlobalValue(settingPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public int readGlobalIntDefaultValue(IndexedPath settingPath) throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalDefaultValue(settingPath);
        try {
            return Integer.parseInt(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    /**
     * Float.parseFloat also accepts forms such as "1e3" and "NaN"; only text it rejects becomes
     * InvalidConversionException.
     */
    public float readGlobalFloatValue(SettingPaths.GlobalSettingPath globalSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalValue(globalSettingPath);
        try {
            return Float.parseFloat(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public float readGlobalFloatDefaultValue(SettingPaths.GlobalSettingPath globalSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalDefaultValue(globalSettingPath);
        try {
            return Float.parseFloat(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public float readGlobalFloatValue(BasicPath settingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalValue(settingPath);
        try {
            return Float.parseFloat(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public float readGlobalFloatDefaultValue(BasicPath settingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalDefaultValue(settingPath);
        try {
            return Float.parseFloat(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public float readGlobalFloatValue(IndexedPath settingPath) throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalValue(settingPath);
        try {
            return Float.parseFloat(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public float readGlobalFloatDefaultValue(IndexedPath settingPath) throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalDefaultValue(settingPath);
        try {
            return Float.parseFloat(readValue);
        } catch (NumberFormatException exception) {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public boolean readGlobalBooleanValue(SettingPaths.GlobalSettingPath globalSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalValue(globalSettingPath);
        if (DataTypeCheck.checkIfStringIsBoolean(readValue)) {
            return Boolean.parseBoolean(readValue);
        } else {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

    public boolean readGlobalBooleanValue(
            BasicPath settingPath
    ) throws EntryNotFoundException, SettingPathInconsistencyException,
            ProfileSettings.InvalidConversionException {
        // Text that is not a boolean is rejected before parsing, because Boolean.parseBoolean
        // would return false for it.
        String globalSettingValue =  readGlobalValue(settingPath);
        if (!DataTypeCheck.checkIfStringIsBoolean(globalSettingValue)) {
            throw new ProfileSettings.InvalidConversionException();
        }
        return Boolean.parseBoolean(globalSettingValue);
    }

    public boolean readGlobalBooleanValue(
            IndexedPath settingPath
    ) throws EntryNotFoundException,
            ProfileSettings.InvalidConversionException {
        String globalSettingValue =  readGlobalValue(settingPath);
        if (!DataTypeCheck.checkIfStringIsBoolean(globalSettingValue)) {
            throw new ProfileSettings.InvalidConversionException();
        }
        return Boolean.parseBoolean(globalSettingValue);
    }

    ///
    /// Methods to read (regular) values
    ///
    private String readGlobalValue(
            SettingPaths.GlobalSettingPath settingPath
    ) throws EntryNotFoundException, SettingPathInconsistencyException {
        // Global reads take the global lock for the lookup only; the path conversion needs no
        // lock.
        UniqueKey globalSettingKey = GlobalSettingsDatabaseEntry.createUniqueKey(SettingsPath.getIndexedPath(this, settingPath));
        synchronized(databaseGlobalSettings) {
            return databaseGlobalSettings.getEntry(globalSettingKey).getValue();
        }
    }

    @SuppressWarnings("unused")
    private String readGlobalDefaultValue(
            SettingPaths.GlobalSettingPath settingPath
    ) throws EntryNotFoundException, SettingPathInconsistencyException {
        synchronized(databaseGlobalSettings) {
            UniqueKey globalSettingKey = GlobalSettingsDatabaseEntry.createUniqueKey(SettingsPath.getIndexedPath(this, settingPath));
            return databaseGlobalSettings.getEntry(globalSettingKey).getDefaultValue();
        }
    }

    /**
     * A basic path is read without list indices, so this only addresses settings outside lists.
     */
    private String readGlobalValue(
            BasicPath settingPath
    ) throws EntryNotFoundException, SettingPathInconsistencyException {
        synchronized(databaseGlobalSettings) {
            UniqueKey globalSettingKey = GlobalSettingsDatabaseEntry.createUniqueKey(settingPath.createIndexedPath());
            return databaseGlobalSettings.getEntry(globalSettingKey).getValue();
        }
    }

    @SuppressWarnings("unused")
    private String readGlobalDefaultValue(
            BasicPath settingPath
    ) throws EntryNotFoundException, SettingPathInconsistencyException {
        synchronized(databaseGlobalSettings) {
            UniqueKey globalSettingKey = GlobalSettingsDatabaseEntry.createUniqueKey(settingPath.createIndexedPath());
            return databaseGlobalSettings.getEntry(globalSettingKey).getDefaultValue();
        }
    }

    private String readGlobalValue(
            IndexedPath settingPath
    ) throws EntryNotFoundException {
        synchronized(databaseGlobalSettings) {
            // The unique key of a global entry is derived from its indexed path alone.
            UniqueKey globalSettingKey = GlobalSettingsDatabaseEntry.createUniqueKey(settingPath);
            return databaseGlobalSettings.getEntry(globalSettingKey).getValue();
        }
    }

    @SuppressWarnings("unused")
    private String readGlobalDefaultValue(
            IndexedPath settingPath
    ) throws EntryNotFoundException {
        synchronized(databaseGlobalSettings) {
            UniqueKey globalSettingKey = GlobalSettingsDatabaseEntry.createUniqueKey(settingPath);
            return databaseGlobalSettings.getEntry(globalSettingKey).getDefaultValue();
        }
    }

    ///
    /// Methods to read values from database
    ///
    public SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection readCurrentGlobalValuesFromDatabase() {
        // Bypasses the in-memory copy: a fresh transaction queries the database directly and the
        // query result is returned unchanged.
        SettingsDatabaseTransactionCollection settingsDatabaseTransaction = new SettingsDatabaseTransactionCollection(getDatabaseAdapter().getContext(), getDatabaseAdapter().getOperationMode());
        SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsQueryTransaction settingsQueryTransaction = new SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsQueryTransaction();
        settingsDatabaseTransaction.addTransaction(settingsQueryTransaction);
        // run() executes the added query, after which the transaction's result is available.
        settingsDatabaseTransaction.run();
        return settingsQueryTransaction.getResult();
    }

    public SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection readCurrentProfileValuesFromDatabase() {
        SettingsDatabaseTransactionCollection settingsDatabaseTransaction = new SettingsDatabaseTransactionCollection(getDatabaseAdapter().getContext(), getDatabaseAdapter().getOperationMode());
        SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsQueryTransaction settingsQueryTransaction = new SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsQueryTransaction();
        settingsDatabaseTransaction.addTransaction(settingsQueryTransaction);
        settingsDatabaseTransaction.run();
        return settingsQueryTransaction.getResult();
    }

    /**
     * Reads profile ids straight from the database, which can differ from
     * readExistingProfileUniqueIds until the next reload.
     */
    public Set<ProfileUniqueIdentifier> readExistingProfileUniqueIdsFromDatabase() {
        Set<ProfileUniqueIdentifier> retVal = new HashSet<>();

        SettingsDatabaseTransactionCollection settingsDatabaseTransaction = new SettingsDatabaseTransactionCollection(getDatabaseAdapter().getContext(), getDatabaseAdapter().getOperationMode());
        ProfilesToTemplatesQueryTransaction profilesToTemplatesQueryTransaction = new ProfilesToTemplatesQueryTransaction();
        settingsDatabaseTransaction.addTransaction(profilesToTemplatesQueryTransaction);
        settingsDatabaseTransaction.run();

        // Only the profile id of each profile-to-template row is kept; duplicates collapse in the
        // set.
        for (ProfilesToTemplatesDatabaseEntry existingProfileToTemplateEntry : profilesToTemplatesQueryTransaction.getResult()) {
            retVal.add(existingProfileToTemplateEntry.getProfileUniqueId());
        }

        return retVal;
    }

    ///
    /// Methods to change (regular) global values
    ///
    public void writeGlobalValue(
            SettingPaths.GlobalSettingPath settingPath,
            boolean value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException, EntryNotFoundException, SettingPathInconsistencyException {
        // Each typed write resolves the path, wraps the single value in an update collection and
        // uses the synchronous write path, so it validates, writes, reloads and informs listeners
        // before returning.
        writeGlobalValue(getIndexedPath(settingPath), value);
    }

    public void writeGlobalValue(
            BasicPath settingPath,
            boolean value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException, SettingPathInconsistencyException {
        writeGlobalValue(settingPath.createIndexedPath(), value);
    }

    public void writeGlobalValue(
            IndexedPath settingPath,
            boolean value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException {
        // A collection with one entry goes through the same validation as a batch write.
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
        globalSettingsUpdateCollection.addOrReplaceGlobalSetting(settingPath, value);
        // The value's conversion to stored text happens in the update collection, according to its
        // type.
        writeSettingRegularValuesSynchronous(globalSettingsUpdateCollection);
    }

    public void writeGlobalValue(
            SettingPaths.GlobalSettingPath settingPath,
            int value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException, EntryNotFoundException, SettingPathInconsistencyException {
        writeGlobalValue(getIndexedPath(settingPath), value);
    }

    public void writeGlobalValue(
            BasicPath settingPath,
            int value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException, SettingPathInconsistencyException {
        writeGlobalValue(settingPath.createIndexedPath(), value);
    }

    public void writeGlobalValue(
            IndexedPath settingPath,
            int value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException {
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
        globalSettingsUpdateCollection.addOrReplaceGlobalSetting(settingPath, value);
        writeSettingRegularValuesSynchronous(globalSettingsUpdateCollection);
    }

    public void writeGlobalValue(
            SettingPaths.GlobalSettingPath settingPath,
            float value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException, EntryNotFoundException, SettingPathInconsistencyException {
        writeGlobalValue(getIndexedPath(settingPath), value);
    }

    public void writeGlobalValue(
            BasicPath settingPath,
            float value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException, SettingPathInconsistencyException {
        writeGlobalValue(settingPath.createIndexedPath(), value);
    }

    public void writeGlobalValue(
            IndexedPath settingPath,
            float value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException {
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
        globalSettingsUpdateCollection.addOrReplaceGlobalSetting(settingPath, value);
        writeSettingRegularValuesSynchronous(globalSettingsUpdateCollection);
    }

    public void writeGlobalValue(
            SettingPaths.GlobalSettingPath settingPath,
            String value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException, EntryNotFoundException, SettingPathInconsistencyException {
        writeGlobalValue(getIndexedPath(settingPath), value);
    }

    public void writeGlobalValue(
            BasicPath settingPath,
            String value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException, SettingPathInconsistencyException {
        writeGlobalValue(settingPath.createIndexedPath(), value);
    }

    public void writeGlobalValue(
            IndexedPath settingPath,
            String value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException {
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
        globalSettingsUpdateCollection.addOrReplaceGlobalSetting(settingPath, value);
        writeSettingRegularValuesSynchronous(globalSettingsUpdateCollection);
    }

    ///
    /// Methods to compare (regular) setting values with current value or default value
    ///
    public boolean hasChangesToDefaultValues(GlobalSettings.GlobalSettingsValueCollection globalValues) throws Exceptions.SettingNotFoundException {
        // Returns true as soon as one value differs from its stored default; later values are not
        // checked.
        synchronized (databaseGlobalSettings) {
            for (GlobalSettings.GlobalSettingsValue globalValue : globalValues) {
                IndexedPath newValuePath = globalValue.getPath();
                String newValueString = globalValue.getValue();

                boolean newValueMatchesDefaultValue;
                try {
                    UniqueKey uniqueKey = GlobalSettingsDatabaseEntry.createUniqueKey(newValuePath);
                    // Compared as text, so "1" and "01" count as different.
                    newValueMatchesDefaultValue = databaseGlobalSettings.getEntry(uniqueKey).getDefaultValue().equals(newValueString);
                } catch (EntryNotFoundException ex) {
                    // A missing entry counts as a change when the path lies in a list; for other
                    // paths it throws SettingNotFoundException.
                    if (newValuePath.getBasicPath().isContainedInList()) {
                        return true;
                    } else {
                        throw new Exceptions.SettingNotFoundException(ex);
                    }
                }

                if (!newValueMatchesDefaultValue) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Same rules as the default comparison above, compared with the current values instead.
     */
    public boolean hasChangesToRegularValues(GlobalSettings.GlobalSettingsValueCollection globalValues) throws Exceptions.SettingNotFoundException {
        synchronized (databaseGlobalSettings) {
            for (GlobalSettings.GlobalSettingsValue globalValue : globalValues) {
                IndexedPath newValuePath = globalValue.getPath();
                String newValueString = globalValue.getValue();

                boolean newValueMatchesRegularValue;
                try {
                    UniqueKey uniqueKey = GlobalSettingsDatabaseEntry.createUniqueKey(newValuePath);
                    newValueMatchesRegularValue = databaseGlobalSettings.getEntry(uniqueKey).getValue().equals(newValueString);
                } catch (EntryNotFoundException ex) {
                    if (newValuePath.getBasicPath().isContainedInList()) {
                        return true;
                    } else {
                        throw new Exceptions.SettingNotFoundException(ex);
                    }
                }

                if (!newValueMatchesRegularValue) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Profile defaults are compared with the template entries of each value's profile; an unknown
     * profile counts as a missing entry.
     */
    public boolean hasChangesToDefaultValues(ProfileSettings.ProfileSettingsValueCollection profileValues) throws Exceptions.SettingNotFoundException {
        for (ProfileSettings.ProfileSettingsValue profileValue : profileValues) {
            ProfileUniqueIdentifier profileUniqueId = profileValue.getProfileUniqueId();
            IndexedPath newValuePath = profileValue.getPath();
            String newValueString = profileValue.getValue();

            boolean newValueMatchesDefaultValue;
            try {
                // A null definition is turned into EntryNotFoundException so the list rule below
                // applies to unknown profiles too.
                ProfileDefinition profileDefinition = profileDefinitions.getProfileDefinition(profileUniqueId);
                if (profileDefinition == null) {
                    throw new EntryNotFoundException(new ProfileUniqueKey(profileUniqueId, newValuePath));
                }

                // The template default is looked up by the profile's template id and the value's
                // indexed path.
                newValueMatchesDefaultValue = databaseTemplateSettings.getEntry(profileDefinition.getTemplateId(), newValuePath).getValue().equals(newValueString);
            } catch (EntryNotFoundException ex) {
                if (newValuePath.getBasicPath().isContainedInList()) {
                    return true;
                } else {
                    throw new Exceptions.SettingNotFoundException(ex);
                }
            }

            if (!newValueMatchesDefaultValue) {
                return true;
            }
        }

        return false;
    }

    public boolean hasChangesToRegularValues(ProfileSettings.ProfileSettingsValueCollection profileValues) throws Exceptions.SettingNotFoundException {
        synchronized(databaseProfileSettings) {
            for (ProfileSettings.ProfileSettingsValue profileValue : profileValues) {
                ProfileUniqueIdentifier profileUniqueId = profileValue.getProfileUniqueId();
                IndexedPath newValuePath = profileValue.getPath();
                String newValueString = profileValue.getValue();

                boolean newValueMatchesRegularValue;
                try {
                    UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueId, newValuePath);
                    // Current profile values are compared under the profile lock, by profile id
                    // and path.
                    newValueMatchesRegularValue = databaseProfileSettings.getEntry(uniqueKey).getValue().equals(newValueString);
                } catch (EntryNotFoundException ex) {
                    if (newValuePath.getBasicPath().isContainedInList()) {
                        return true;
                    } else {
                        throw new Exceptions.SettingNotFoundException(ex);
                    }
                }

                if (!newValueMatchesRegularValue) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Logs globals, profile settings with their template defaults, profile definitions, validity
     * checks and the database content.
     */
    public void printSettingsToLog(ManagedLog.LogLevel logLevel) {
        ManagedLog.println(logLevel, "SettingsAccessor", "Printing global settings:");
        // Entries are copied under each lock and sorted after it is released, so logging does not
        // hold the lock.
        List<GlobalSettingsDatabaseEntry> globalSettingsDatabaseEntries = new LinkedList<>();
        synchronized(databaseGlobalSettings) {
            for (GlobalSettingsDatabaseEntry entry : databaseGlobalSettings) {
                globalSettingsDatabaseEntries.add(entry);
            }
        }

        // Globals are sorted by path, so related settings appear together.
        Collections.sort(globalSettingsDatabaseEntries, new Comparator<GlobalSettingsDatabaseEntry>() {
            @Override
            public int compare(GlobalSettingsDatabaseEntry lhs, GlobalSettingsDatabaseEntry rhs) {
                return lhs.getPath().compareTo(rhs.getPath());
            }
        });

        for (GlobalSettingsDatabaseEntry entry : globalSettingsDatabaseEntries) {
            ManagedLog.println(logLevel, "SettingsAccessor", String.format("  path: %s, value: %s, default value: %s", entry.getPath().getPathAsString(), entry.getValue(), entry.getDefaultValue()));
        }

        ManagedLog.println(logLevel, "SettingsAccessor", "Printing profile settings:");
        List<ProfileSettingsDatabaseEntry> profileSettingsDatabaseEntries = new LinkedList<>();
        synchronized(databaseProfileSettings) {
            for (ProfileSettingsDatabaseEntry entry : databaseProfileSettings) {
                profileSettingsDatabaseEntries.add(entry);
            }
        }

        Collections.sort(profileSettingsDatabaseEntries, new Comparator<ProfileSettingsDatabaseEntry>() {
            @Override
            public int compare(ProfileSettingsDatabaseEntry lhs, ProfileSettingsDatabaseEntry rhs) {
                // Profile entries are grouped by profile id first, then sorted by path within each
                // profile.
                int compareResult = lhs.getProfileUniqueId().compareTo(rhs.getProfileUniqueId());
                if (compareResult != 0) {
                    return compareResult;
                }

                return lhs.getPath().compareTo(rhs.getPath());
            }
        });

        for (ProfileSettingsDatabaseEntry entry : profileSettingsDatabaseEntries) {
            // The printed default is the template value for the entry's profile.
            String profileDefaultValue;
            try {
                ProfileDefinition profileDefinition = profileDefinitions.getProfileDefinition(entry.getProfileUniqueId());
                profileDefaultValue = databaseTemplateSettings.getEntry(profileDefinition.getTemplateId(), entry.getPath()).getValue();
            } catch (EntryNotFoundException ex) {
                // A list member without a template default prints "-"; any other missing default
                // throws.
                if (entry.getPath().getBasicPath().isContainedInList()) {
                    profileDefaultValue = "-";
                } else {
                    throw new RuntimeException(ex);
                }
            }

            ManagedLog.println(logLevel, "SettingsAccessor", String.format("  profile: %s, path: %s, value: %s, default value: %s", entry.getProfileUniqueId(), entry.getPath().getPathAsString(), entry.getValue(), profileDefaultValue));
        }

        ManagedLog.println(logLevel, "SettingsAccessor", "Printing profile definitions:");
        for (ProfileDefinition profileDefEntry : profileDefinitions) {
            ManagedLog.println(logLevel, "SettingsAccessor", String.format("  getProfileUniqueId: %s, templateId: %s, listIndex: %d, profileNameByUser: %s", profileDefEntry.getProfileUniqueId(), profileDefEntry.getTemplateId(), profileDefEntry.getListIndex(), profileDefEntry.getProfileNameByUser()));
        }

        // The validator and the adapter log their own content at the end.
        settingsValidator.printValidityChecksToLog(logLevel);

        databaseAdapter.printDatabaseToLog(ApplicationBase.getContext());
    }

    /**
     * Path lookups go through the repository built by the validator; an unknown path string throws
     * EntryNotFoundException.
     */
    public BasicPath getBasicPath(SettingPaths.GlobalSettingPath settingPath) throws EntryNotFoundException {
        String singleEntryPath = settingPath.getPath();

        BasicPath basicPath = basicPathRepository.getBasicPath(singleEntryPath);
        return basicPath;
    }

    public BasicPath getBasicPath(SettingPaths.ProfileSettingPath settingPath) throws EntryNotFoundException {
        String singleEntryPath = settingPath.getPath();

        BasicPath basicPath = basicPathRepository.getBasicPath(singleEntryPath);
        return basicPath;
    }

    public BasicPath getBasicPath(String singleEntryPath) throws EntryNotFoundException {
        BasicPath basicPath = basicPathRepository.getBasicPath(singleEntryPath);
        return basicPath;
    }
    
    public IndexedPath getIndexedPath(SettingPaths.GlobalSettingPath settingPath) throws EntryNotFoundException, SettingPathInconsistencyException {
        String singleEntryPath = settingPath.getPath();

        BasicPath basicPath = basicPathRepository.getBasicPath(singleEntryPath);
        return basicPath.createIndexedPath();
    }

    /**
     * One index for a setting in a single list, for example the dialing-rule fields where the rule
     * number is the only index.
     */
    public IndexedPath getIndexedPath(SettingPaths.GlobalSettingPath settingPath, int valueListIndex1) throws EntryNotFoundException, SettingPathInconsistencyException {
        String singleEntryPath = settingPath.getPath();

        BasicPath valueListPath = basicPathRepository.getBasicPath(singleEntryPath);
        return valueListPath.createIndexedPath(valueListIndex1);
    }

    public IndexedPath getIndexedPath(SettingPaths.GlobalSettingPath settingPath, int valueListIndex1, int valueListIndex2) throws EntryNotFoundException, SettingPathInconsistencyException {
        String singleEntryPath = settingPath.getPath();

        BasicPath valueListPath = basicPathRepository.getBasicPath(singleEntryPath);
        return valueListPath.createIndexedPath(valueListIndex1, valueListIndex2);
    }

    /**
     * Indices are given from the outermost list inward, the same order the default-value and
     * list-check code use when they build count paths.
     */
    public IndexedPath getIndexedPath(SettingPaths.GlobalSettingPath settingPath, int... valueListIndices) throws EntryNotFoundException, SettingPathInconsistencyException {
        String singleEntryPath = settingPath.getPath();

        BasicPath valueListPath = basicPathRepository.getBasicPath(singleEntryPath);
        return valueListPath.createIndexedPath(valueListIndices);
    }

    public IndexedPath getIndexedPath(SettingPaths.ProfileSettingPath settingPath) throws EntryNotFoundException, SettingPathInconsistencyException {
        String singleEntryPath = settingPath.getPath();

        BasicPath basicPath = basicPathRepository.getBasicPath(singleEntryPath);
        return basicPath.createIndexedPath();
    }

    public IndexedPath getIndexedPath(SettingPaths.ProfileSettingPath settingPath, int valueListIndex1) throws EntryNotFoundException, SettingPathInconsistencyException {
        String singleEntryPath = settingPath.getPath();

        BasicPath valueListPath = basicPathRepository.getBasicPath(singleEntryPath);
        return valueListPath.createIndexedPath(valueListIndex1);
    }

    public IndexedPath getIndexedPath(SettingPaths.ProfileSettingPath settingPath, int valueListIndex1, int valueListIndex2) throws EntryNotFoundException, SettingPathInconsistencyException {
        String singleEntryPath = settingPath.getPath();

        BasicPath valueListPath = basicPathRepository.getBasicPath(singleEntryPath);
        return valueListPath.createIndexedPath(valueListIndex1, valueListIndex2);
    }

    /**
     * Same as the varargs overload above for profile paths; the enum only supplies the path
     * string.
     */
    public IndexedPath getIndexedPath(SettingPaths.ProfileSettingPath profileSettingPath, int... indexedPathElements) throws EntryNotFoundException, SettingPathInconsistencyException {
        String pathRepresentation = profileSettingPath.getPath();
        return basicPathRepository.getBasicPath(pathRepresentation).createIndexedPath(indexedPathElements);
    }

    /**
     * Resolves a raw path string, as used for the override strings read from resources.
     */
    public IndexedPath getIndexedPath(String pathRepresentation) throws EntryNotFoundException, SettingPathInconsistencyException {
        return basicPathRepository.getBasicPath(pathRepresentation).createIndexedPath();
    }

    public IndexedPath getIndexedPath(String pathRepresentation, int indexedPathElement0) throws EntryNotFoundException, SettingPathInconsistencyException {
        return basicPathRepository.getBasicPath(pathRepresentation).createIndexedPath(indexedPathElement0);
    }

    public IndexedPath getIndexedPath(String pathRepresentation, int indexedPathElement0, int indexedPathElement1) throws EntryNotFoundException, SettingPathInconsistencyException {
        return basicPathRepository.getBasicPath(pathRepresentation).createIndexedPath(indexedPathElement0, indexedPathElement1);
    }

    public IndexedPath getIndexedPath(String pathRepresentation, int... indexedPathElements) throws EntryNotFoundException, SettingPathInconsistencyException {
        return basicPathRepository.getBasicPath(pathRepresentation).createIndexedPath(indexedPathElements);
    }

    /**
     * Uses only the first usedElements values of the array, so a reusable array longer than the
     * path's depth can be passed.
     */
    public IndexedPath getIndexedPath(String pathRepresentation, int[] indexedPathElements, int usedElements) throws EntryNotFoundException, SettingPathInconsistencyException {
        return basicPathRepository.getBasicPath(pathRepresentation).createIndexedPath(usedElements, indexedPathElements);
    }

    /**
     * Read from the database through the adapter on each call, not from an in-memory copy.
     */
    public TemplatePropertiesDatabaseEntryCollection getTemplateProperties() {
        return this.databaseAdapter.getTemplatePropertiesDatabaseEntries();
    }

    public SettingsValidator getSettingsValidator() {
        return this.settingsValidator;
    }

    /**
     * The repository is the one returned by the validator in the constructor.
     */
    public BasicPathRepository getBasicPathRepository() {
        return basicPathRepository;
    }

    SettingsDatabaseAdapter getDatabaseAdapter() {
        return this.databaseAdapter;
    }

    /**
     * Returns false without touching the transaction when the adapter has no open database;
     * otherwise the transaction is bound to that database.
     */
    public boolean prepareDatabaseTransaction(SettingsDatabaseTransactionCollection transaction) {
        SQLiteDatabase database = this.databaseAdapter.getDatabase();
        if (database == null) {
            return false;
        }
        transaction.setDatabase(database);
        return true;
    }

    /**
     * The cast selects the collection overload; both nulls become empty ignore lists, so every
     * setting is reset.
     */
    public void resetAllSettings() {
        resetAllSettings((GlobalSettings.GlobalSettingsQueryForValueCollection) null, null);
    }

    /**
     * Converts enum paths to ignore lists; a profile path is ignored in every profile that exists
     * at this moment.
     */
    public void resetAllSettings(Set<SettingPaths.GlobalSettingPath> globalSettingsToIgnore, Set<SettingPaths.ProfileSettingPath> profileSettingsToIgnore)
            throws EntryNotFoundException, SettingPathInconsistencyException, Exceptions.SettingConsistencyException {
        //call resetAllSettings after copying the necessary contents of settingsToIgnore to the respective data structures
        GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingsToIgnoreCollection = new GlobalSettings.GlobalSettingsQueryForValueCollection();
        ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingsToIgnoreCollection = new ProfileSettings.ProfileSettingsQueryForValueCollection();

        for (SettingPaths.GlobalSettingPath globalSettingToIgnore : globalSettingsToIgnore) {
            globalSettingsToIgnoreCollection.addGlobalSettingQueryForValue(globalSettingToIgnore.getIndexedPath());
        }

        //ignore each profile setting path in every defined profile
        for (SettingPaths.ProfileSettingPath profileSettingToIgnore : profileSettingsToIgnore) {
            // Profiles created after this call are not covered by the ignore list.
            for (ProfileDefinition profileDefinition : profileDefinitions) {
                profileSettingsToIgnoreCollection.addProfileSettingQueryForValue(profileDefinition.getProfileUniqueId(), profileSettingToIgnore.getIndexedPath());
            }
        }

        resetAllSettings(globalSettingsToIgnoreCollection, profileSettingsToIgnoreCollection);
    }

    public void resetAllSettings(GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingsToIgnore, ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingsToIgnore) {
        ManagedLog.i("SettingsAccessor", "Resetting all database contents to default values");

        // Null ignore lists are treated as empty, so nothing is kept.
        if (globalSettingsToIgnore == null) {
            globalSettingsToIgnore = new GlobalSettings.GlobalSettingsQueryForValueCollection();
        }
        if (profileSettingsToIgnore == null) {
            profileSettingsToIgnore = new ProfileSettings.ProfileSettingsQueryForValueCollection();
        }

        //call writeSettingRegularValuesSynchronous directly from here
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToUpdate = new GlobalSettings.GlobalSettingsUpdateCollection();

        // Every global entry not ignored is set back to its default value.
        synchronized (this.databaseGlobalSettings) {
            for (GlobalSettingsDatabaseEntry globalSetting : databaseGlobalSettings) {
                // Ignoring matches the exact indexed path, so each list index has to be listed
                // separately.
                if (!globalSettingsToIgnore.containsEntry(globalSetting.getPath())) {
                    //this is not a global setting to exclude => add it
                    globalSettingsToUpdate.addOrReplaceGlobalSettingUpdate(globalSetting.getPath(), globalSetting.getDefaultValue());
                }
            }
        }

        // Profile updates are collected under the profile lock, then written together with the
        // globals in one synchronous write.
        ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToUpdate = new ProfileSettings.ProfileSettingsUpdateCollection();

        synchronized (this.databaseProfileSettings) {
            for (ProfileSettingsDatabaseEntry profileSetting : databaseProfileSettings) {
                if (!profileSettingsToIgnore.containsEntry(profileSetting.getProfileUniqueId(), profileSetting.getPath())) {
                    //this is not a profile setting to exclude => add it
                    ProfileDefinition profileDefinition = this.profileDefinitions.getProfileDefinition(profileSetting.getProfileUniqueId());

                    // Profile settings go back to their template's value for that profile.
                    try {
                        String settingValue = this.databaseTemplateSettings.getEntry(profileDefinition.getTemplateId(), profileSetting.getPath()).getValue();
                        profileSettingsToUpdate.addOrReplaceProfileSettingUpdate(profileSetting.getProfileUniqueId(), profileSetting.getPath(), settingValue);
                    } catch (EntryNotFoundException e) {
                        // A list member without a template entry is set to an empty string.
                        if (profileSetting.getPath().getBasicPath().isContainedInList()) {
                            profileSettingsToUpdate.addOrReplaceProfileSettingUpdate(profileSetting.getProfileUniqueId(), profileSetting.getPath(), "");
                        } else {
                            // Other settings without a template entry are reported and left
                            // unchanged.
                            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", e);
                        }
                    }
                }
            }
        }

        // Written through the synchronous path, so validation applies and listeners are informed
        // before this returns; a failure is reported and nothing is thrown.
        try {
            writeSettingRegularValuesSynchronous(globalSettingsToUpdate, profileSettingsToUpdate);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", e);
        }
    }

    /**
     * Returns 0 and does nothing else; callers store the result as their next time point.
     */
    public static long printElapsedTime(long startTime, long timeStamp, String logMessage) {
        return 0;
    }

    /**
     * Startup pass that resets list counts which count more entries than the in-memory copies
     * hold, for global settings and for each profile.
     */
    private class SettingsListValidityCheck {
        public void checkAndFixCurrentSettingsListValidity() {
            long startTimeStamp = System.currentTimeMillis();
            long timeStamp = startTimeStamp;
            timeStamp = printElapsedTime(startTimeStamp, timeStamp, "list check start");

            // Updates are collected first and written in one synchronous write at the end.
            GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToUpdate = new GlobalSettings.GlobalSettingsUpdateCollection();
            ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToUpdate = new ProfileSettings.ProfileSettingsUpdateCollection();

            // Globals are checked before profiles; both fill their own update collection.
            checkAndFixGlobalSettings(globalSettingsToUpdate);
            checkAndFixProfileSettings(profileSettingsToUpdate);

            // Only writes, and only shows the message, when at least one count needs resetting.
            if (!(globalSettingsToUpdate.isEmpty() && profileSettingsToUpdate.isEmpty())) {
                try {
                    // The synchronous write validates first, so a rejected reset ends in the bug
                    // report below and nothing is written.
                    writeSettingRegularValuesSynchronous(globalSettingsToUpdate, profileSettingsToUpdate);

                    //print error message only if there have been updates
                    ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", StringFormatter.getString(R.string.setting_list_consistency_check_failed_message));
                } catch (Exceptions.SettingBaseException e) {
                    //never should happen
                    ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, "SettingsAccessor", e, "internal error while checking list validity");
                }
            }

            timeStamp = printElapsedTime(startTimeStamp, timeStamp, "list check end");
        }

        /**
         * Global check; no profile update collection is needed.
         */
        private void checkAndFixGlobalSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToUpdate) {
            checkAndFixSettings(false, globalSettingsToUpdate, null);
        }

        /**
         * Profile check; no global update collection is needed.
         */
        private void checkAndFixProfileSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToUpdate) {
            checkAndFixSettings(true, null, profileSettingsToUpdate);
        }

        /**
         * Builds a tree of lists from the element definitions, then walks it from each top-level
         * list. pathDepthData holds each list's nesting depth, pathHierarchyData its sub lists,
         * and pathFinalSettingData the settings directly counted by each list.
         */
        private void checkAndFixSettings(boolean profileSettings, GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToUpdate, ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToUpdate) {
            Map<BasicPath, Integer> pathDepthData = new HashMap<BasicPath, Integer>(); //stores depth (1..n) per list node
            Set<BasicPath> rootPaths = new HashSet<BasicPath>(); //list of root (=non list sub path) nodes
            Map<BasicPath, Set<BasicPath>> pathHierarchyData = new HashMap<BasicPath, Set<BasicPath>>(); //maps up to 1 parent (=list) node to multiple children (=sub path) nodes
            Map<BasicPath, Set<BasicPath>> pathFinalSettingData = new HashMap<BasicPath, Set<BasicPath>>(); //maps up to 1 parent (=list) node to multiple children (=terminal, i.e., setting) nodes

            //first, scan settings for lists
            Iterable<SettingsElementDefinition> elementDefinitions;
            // Profile and global settings have separate element definitions, chosen by the flag.
            if (profileSettings) {
                elementDefinitions = settingsValidator.getProfileElementDefinitionIterator();
            } else {
                elementDefinitions = settingsValidator.getGlobalElementDefinitionIterator();
            }

            // Only definitions inside a list matter; settings outside lists have no count to
            // check.
            for (SettingsElementDefinition elementDefinition : elementDefinitions) {
                if (elementDefinition.getIsContainedInList()) {
                    BasicPath terminalElementBasicPath = elementDefinition.getBasicPath();

                    //only handle atomic settings
                    if (terminalElementBasicPath.getType() != BasicPath.PathElementType.ATOMIC && terminalElementBasicPath.getType() != BasicPath.PathElementType.ATOMIC_LIST_ENTRY) {
                        // Only leaf settings are tracked; the lists above them are reached through
                        // the tree built below.
                        continue;
                    }

                    //determine list containing setting _or_ list count setting which controls the setting's list
                    BasicPath containingListOrListCountBasicParentPath;
                    if (elementDefinition.getIsListCount()) {
                        //use next-next parent path for a list entry element, i.e. list.count => containingListDepth is based on list (and not list.count)
                        containingListOrListCountBasicParentPath = terminalElementBasicPath.getNextListBasicParentPath().getNextListBasicParentPath();
                    } else {
                        //use next parent path for a list setting
                        containingListOrListCountBasicParentPath = terminalElementBasicPath.getNextListBasicParentPath();
                    }

                    //collect data for this entry in pathFinalSettingData
                    Set<BasicPath> childTerminalBasicPaths = pathFinalSettingData.get(containingListOrListCountBasicParentPath);
                    // Each list gets the set of leaf settings it counts, created on first use.
                    if (childTerminalBasicPaths == null) {
                        childTerminalBasicPaths = new HashSet<BasicPath>();
                        pathFinalSettingData.put(containingListOrListCountBasicParentPath, childTerminalBasicPaths);
                    }

                    childTerminalBasicPaths.add(terminalElementBasicPath);

                    //found list or list count definition => build sub tree from this element
                    buildListSubTree(containingListOrListCountBasicParentPath, pathDepthData, rootPaths, pathHierarchyData);
                }
            }

            //determine maximum tree depth
            int maximumDepth = 0;
            // The deepest nesting sizes the shared index array: two nested lists need two index
            // slots.
            for (int depth : pathDepthData.values()) {
                if (depth > maximumDepth) {
                    maximumDepth = depth;
                }
            }

            //create indexing array for checking algorithm
            int[] indexedPathElements = new int[maximumDepth];

            //process add/delete requests in checkListSubTree
            Set<IndexedPath> indexedPathsToReset = new HashSet<IndexedPath>();

            if (profileSettings) {
                // Profiles are checked one at a time against the definitions loaded in memory.
                for (ProfileUniqueIdentifier profileUniqueId : SettingsAccessor.this.readExistingProfileUniqueIds()) {
                    //copy both maps here, since checkListSubTree might change them and we do want to use the unchanged sources for each profile
                    Map<BasicPath, Integer> pathDepthDataCopy = new HashMap<BasicPath, Integer>(pathDepthData);
                    Map<BasicPath, Set<BasicPath>> pathHierarchyDataCopy = new HashMap<BasicPath, Set<BasicPath>>(pathHierarchyData);

                    //start list check
                    for (BasicPath rootPath : rootPaths) {
                        // A walk starts at each top-level list with position -1, meaning no index
                        // is fixed yet.
                        checkListSubTree(true, profileUniqueId, indexedPathsToReset, rootPath, pathDepthDataCopy, pathHierarchyDataCopy, pathFinalSettingData, indexedPathElements, -1);
                    }

                    //reset pathsToReset list
                    for (IndexedPath indexedPathToReset : indexedPathsToReset) {
                        // A count is reset to 0, which empties the list; existing entries are
                        // neither filled in nor deleted here.
                        profileSettingsToUpdate.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPathToReset, 0);
                    }

                    //clear indexedPathsToReset
                    indexedPathsToReset.clear();
                }
            } else {
                //no mapping => just run the checks
                for (BasicPath rootPath : rootPaths) {
                    // Globals use the collected maps directly, since they are walked only once.
                    checkListSubTree(false, null, indexedPathsToReset, rootPath, pathDepthData, pathHierarchyData, pathFinalSettingData, indexedPathElements, -1);
                }

                //reset global list entries
                for (IndexedPath indexedPathToReset : indexedPathsToReset) {
                    // Each collected global count path is reset to 0.
                    globalSettingsToUpdate.addOrReplaceGlobalSettingUpdate(indexedPathToReset, 0);
                }
            }
        }

        /**
         * Registers a list node and its enclosing lists and returns its depth. Worked example: an
         * inner list inside a top-level outer list gets depth 2, the outer gets depth 1 and is
         * added to rootPaths, and the outer's child set holds the inner.
         */
        private int buildListSubTree(BasicPath basicPath, Map<BasicPath, Integer> pathDepthData, Set<BasicPath> rootPaths, Map<BasicPath, Set<BasicPath>> pathHierarchyData) {
            // Depths are cached, so a parent shared by several lists is processed once.
            if (pathDepthData.containsKey(basicPath)) {
                //node already processed, return depth
                return pathDepthData.get(basicPath);
            }

            if (pathHierarchyData.get(basicPath) == null) {
                //also add this node to pathHierarchyData, in order to catch leaves and tell them apart from intermediate nodes later on
                pathHierarchyData.put(basicPath, new HashSet<BasicPath>());
            }

            // A list outside other lists has depth 1; each enclosing list adds one.
            int depth = 1;
            // Nested lists are linked to their nearest enclosing list and get its depth plus one.
            if (basicPath.isContainedInList()) {
                //get containing list path
                BasicPath nextListBasicParentPath = basicPath.getNextListBasicParentPath();

                //set up hierarchy
                Set<BasicPath> childPathSet = pathHierarchyData.get(nextListBasicParentPath);

                if (childPathSet == null) {
                    childPathSet = new HashSet<BasicPath>();

                    pathHierarchyData.put(nextListBasicParentPath, childPathSet);
                }

                childPathSet.add(basicPath);

                // Recursion climbs the enclosing lists until it reaches a top-level one.
                depth += buildListSubTree(nextListBasicParentPath, pathDepthData, rootPaths, pathHierarchyData);
            } else {
                // A list not contained in another list is a starting point of the walk.
                rootPaths.add(basicPath); //no list, add to rootPaths
            }

            //cache depth in pathDepthData
            pathDepthData.put(basicPath, depth);

            // The returned depth lets the caller's depth include this list.
            return depth;
        }

        /**
         * checkListSubTree checks the list count settings of basicPath and its sub lists and collects
         * the list count settings which have to be reset, i.e. those which
         * - cannot be read
         * - count list entries whose settings are missing
         *
         * @param profileSettings        determines whether to check profile or global settings
         * @param profileUniqueId        profile to check, if profileSettings is set
         * @param indexedPathsToReset    will be filled with list count settings which need to be reset
         * @param basicPath              processed list point
         * @param pathDepthData          data collected per buildListSubTree
         * @param pathHierarchyData      data collected per buildListSubTree
         * @param pathFinalSettingData   data collected per buildListSubTree
         * @param indexedPathElements    indexes representing current path
         * @param currentIndexedPosition current position in indexedPathElements
         * @return whether settings have to be changed
         */
        private boolean checkListSubTree(boolean profileSettings,
                                         ProfileUniqueIdentifier profileUniqueId,
                                         Set<IndexedPath> indexedPathsToReset,
                                         BasicPath basicPath,
                                         Map<BasicPath, Integer> pathDepthData,
                                         Map<BasicPath, Set<BasicPath>> pathHierarchyData,
                                         Map<BasicPath, Set<BasicPath>> pathFinalSettingData,
                                         int[] indexedPathElements,
                                         int currentIndexedPosition) {
            // basicFixedPath is the shared index array, one slot per nesting level; slot
            // currentIndexedPosition+1 holds the index within this list. The root call passes -1,
            // so top-level counts are built with no index and their entries with one.
            int[] basicFixedPath = indexedPathElements;
            // Reads and removals go to the map the caller passed, which for profiles is that
            // profile's copy.
            Map<BasicPath, Integer> pathDepthDataCopy = pathDepthData;

            boolean settingsChanged = false;

            try {
                //obtain list.count setting for basicPath
                BasicPath listCountBasicPath = basicPath.getListCountPathOrNull();
                // Every list registered by buildListSubTree has a child set, possibly empty, so
                // this lookup yields a set.
                Set<BasicPath> childPathSet = pathHierarchyData.get(basicPath);
                pathDepthDataCopy.remove(basicPath);

                //read list count setting
                IndexedPath listCountSetting = listCountBasicPath.createIndexedPath(currentIndexedPosition + 1, basicFixedPath);

                // A count that is not an integer, or that is missing, is treated as 0 and marks
                // the result changed, but is not added to indexedPathsToReset.
                int count;
                try {
                    if (profileSettings) {
                        count = readProfileIntValue(profileUniqueId, listCountSetting);
                    } else {
                        count = readGlobalIntValue(listCountSetting);
                    }
                } catch (ProfileSettings.InvalidConversionException e) {
                    // With a count of 0 the loops below do nothing, so sub lists of this list are
                    // not checked.
                    settingsChanged = true;
                    count = 0;
                } catch (EntryNotFoundException e) {
                    // A count setting absent from the copy is logged as a warning rather than
                    // reported to the user.
                    ManagedLog.w("SettingsAccessor", "internal error while checking list validity");
                    settingsChanged = true;
                    count = 0;
                }

                //check whether sub path settings exist for all values in [0,(count-1)] for all sub path definitions
                if (pathFinalSettingData.containsKey(basicPath)) {
                    // Worked example: count 3 and settings a and b under the list; indices 0, 1
                    // and 2 are tried, and if b is absent at index 2 the count path is queued for
                    // reset while the scan goes on with the next index.
                    for (int i = 0; i < count; i++) {
                        // The slot for this list's index is overwritten on each pass, so deeper
                        // slots hold stale values until a deeper call sets them.
                        basicFixedPath[currentIndexedPosition + 1] = i;

                        //iterate over all sub path elements
                        boolean fixListCountValue = false;
                        // One absent setting at an index is enough; the break skips the remaining
                        // settings for that index.
                        for (BasicPath terminalChildPath : pathFinalSettingData.get(basicPath)) {
                            try {
                                //create indexed path with basicFixedPath as length=currentIndexedPosition+2
                                IndexedPath terminalChildIndexedPath = terminalChildPath.createIndexedPath(currentIndexedPosition + 2, basicFixedPath);

                                //check whether this setting requires a list.count fix
                                if (profileSettings) {
                                    readProfileValue(profileUniqueId, terminalChildIndexedPath);
                                } else {
                                    readGlobalValue(terminalChildIndexedPath);
                                }
                            } catch (EntryNotFoundException e) {
                                fixListCountValue = true;
                                break;
                            }
                        }

                        //fix list.count setting if required
                        if (fixListCountValue) {
                            // As a set entry, the same count path is queued once however many
                            // indices fail.
                            indexedPathsToReset.add(listCountSetting);
                            settingsChanged = true;
                        }
                    }
                }

                //check sub list items
                for (BasicPath childPath : childPathSet) {
                    // Each sub list is checked for every index of this list, with the index
                    // written into the shared array before the recursive call.
                    for (int i = 0; i < count; i++) {
                        //update current status object array element position
                        basicFixedPath[currentIndexedPosition + 1] = i;

                        //check sub path, if any
                        settingsChanged |= checkListSubTree(profileSettings, profileUniqueId, indexedPathsToReset, childPath, pathDepthDataCopy, pathHierarchyData, pathFinalSettingData, basicFixedPath, currentIndexedPosition + 1);
                    }
                }
            } catch (SettingPathInconsistencyException e) {
                // A path that cannot be built ends the check of this subtree with a warning; the
                // result gathered so far is returned.
                ManagedLog.w("SettingsAccessor", "internal error while checking list validity");
            }

            // True when a count was unreadable or queued for reset anywhere in this subtree.
            return settingsChanged;
        }
    }
}
