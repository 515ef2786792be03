/*
 * Keeps the app's settings in an SQLCipher database. The data covers global settings with their
 * defaults, per-template default settings and template properties, the table that maps profiles to
 * templates, per-profile settings, and upgrade information. Each database operation builds query
 * or update transactions and adds them to a SettingsDatabaseTransactionCollection created with the
 * current context and operation mode. It runs that collection, and query results are read from
 * each query's getResult() afterwards. initialize() must run before the adapter is used, so the
 * helper exists and the database is open; dispose() closes both. The upgrade routine loads every
 * table and compares it with the new global defaults and template definitions. It sorts the stored
 * rows into kept, changed, orphaned, missing or invalid, and writes the resulting deletes, resets
 * and reverts in one collection.
 */
package com.allaza.AGEphone.Settings.Database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.UpgradeManager;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.ContentProvider.DatabaseHelper;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.DuplicateEntryException;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.PathValueDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.PathValueDefaultDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileTemplatesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileTemplatesDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.ProfilesToTemplatesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfilesToTemplatesDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.SettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.TemplatePropertiesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.TemplatePropertiesDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.UpgradeInformationDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Transaction.GlobalSettingsQueryTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.GlobalSettingsUpdateTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.ProfileSettingsQueryTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.ProfileSettingsUpdateTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.ProfileTemplatesQueryTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.ProfileTemplatesUpdateTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.ProfilesToTemplatesQueryTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.ProfilesToTemplatesUpdateTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.SettingsDatabaseQueryTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.SettingsDatabaseTransactionCollection;
import com.allaza.AGEphone.Settings.Database.Transaction.SettingsDatabaseUpdateTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.TemplatePropertiesQueryTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.TemplatePropertiesUpdateTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.TemplateSettingsQueryTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.UpgradeInformationQueryTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.UpgradeInformationUpdateTransaction;
import com.allaza.AGEphone.Settings.Database.UpgradeInformation.UpgradeInformation;
import com.allaza.AGEphone.Settings.Database.UpgradeInformation.UpgradeInformationCollection;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValue;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValueCollection;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinitionCollection;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinition;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinitionCollection;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateSettingDefinition;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateSettingDefinitionCollection;
import com.allaza.AGEphone.Settings.TemplateSettings;
import com.allaza.AGEphone.Settings.Validity.SettingsValidator;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the lifecycle state the methods share: context, operation mode, observer, helper and the
 * open handle. The upgrade, consistency check, profile operations and getters do not touch the
 * database field themselves. Each of them goes through a transaction collection built from
 * this.context and this.operationMode at the moment of the call.
 */
public class SettingsDatabaseAdapter {

    public static final boolean DEBUG = false;
    private static final String LOG_TAG = SettingsDatabaseAdapter.class.getName();

    // members
    private final Context context;
    /**
     * Starts as NORMAL and changes only through setOperationMode. Every transaction collection
     * created afterwards receives the current value. The IndexedPathAvoidance queries below use it
     * to pick the _TEST tables when it is TEST.
     */
    private SettingsDatabaseTypes.OperationMode operationMode = SettingsDatabaseTypes.OperationMode.NORMAL;
    /**
     * Created in the constructor so it exists before initialize(). initialize() and dispose()
     * start and stop it.
     */
    private SettingsDatabaseObserver databaseObserver = null;
    /**
     * Null until initialize() creates it, and set back to null by dispose(). openDatabase() and
     * closeDatabase() do nothing while it is null.
     */
    private SettingsDatabaseHelper settingsDatabaseHelper = null;
    /**
     * Non-null only between a successful openDatabase() and the next closeDatabase().
     * getDatabase() exposes it, so callers can receive null when the database is not open.
     */
    private SQLiteDatabase database = null;
    /**
     * Maps global setting paths to values suggested by the device info. During an upgrade these
     * replace the defaults that the caller passes in. Filled once in the constructor and not
     * changed later.
     */
    private Map<IndexedPath, String> deviceDependentDefaultGlobalSettings = null;

    /**
     * Requires a non-null context; a null context fails fast with a NullPointerException. The
     * settingsAccessor is used only to turn the global setting path constants into IndexedPaths
     * for the device-dependent defaults and is not kept.
     */
    public SettingsDatabaseAdapter(Context context, SettingsAccessor settingsAccessor) {
        Objects.requireNonNull(context, "Context is null!");
        this.context = context;
        this.operationMode = SettingsDatabaseTypes.OperationMode.NORMAL;
        this.databaseObserver = new SettingsDatabaseObserver(context);

        // load SQL Cipher libraries
        SQLiteDatabase.loadLibs(context);

        // The map is created first inside the try, so it is never null afterwards, even if a later
        // path lookup throws.
        try {
            deviceDependentDefaultGlobalSettings = new HashMap<>();
            // Each device suggestion is stored only when it is non-null, so a missing suggestion
            // leaves the caller's default for that path in force during the upgrade. Numbers are
            // stored through String.valueOf and most enums through toString().
            if (ApplicationBase.getDeviceInfo().getSuggestedSpeakerVolumeLevel() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.VOLUME_SPEAKER),
                        String.valueOf(ApplicationBase.getDeviceInfo().getSuggestedSpeakerVolumeLevel()));
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedMicVolumeLevel() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.VOLUME_MICROPHONE),
                        String.valueOf(ApplicationBase.getDeviceInfo().getSuggestedMicVolumeLevel()));
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedAudioEngine() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENGINE),
                        ApplicationBase.getDeviceInfo().getSuggestedAudioEngine().toString());
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedAudioEncoding() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_ENCODING),
                        ApplicationBase.getDeviceInfo().getSuggestedAudioEncoding().toString());
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedAudioManagerMode() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_MANAGER_MODE),
                        ApplicationBase.getDeviceInfo().getSuggestedAudioManagerMode().toString());
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedAudioSource() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE),
                        ApplicationBase.getDeviceInfo().getSuggestedAudioSource().toString());
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedAudioSourceForOpenSl() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_SOURCE_FOR_OPENSL),
                        ApplicationBase.getDeviceInfo().getSuggestedAudioSourceForOpenSl().toString());
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedAudioStream() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_AUDIO_STREAM),
                        ApplicationBase.getDeviceInfo().getSuggestedAudioStream().toString());
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedSampleRate() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_SAMPLE_RATE),
                        ApplicationBase.getDeviceInfo().getSuggestedSampleRate().toString());
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedEchoCancellationType() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_ECHO_CANCELLATION_TYPE),
                        ApplicationBase.getDeviceInfo().getSuggestedEchoCancellationType().toString());
            }
            // The Boolean suggestion is stored as the literal text "true" or "false", the form the
            // other boolean settings use as strings.
            if (ApplicationBase.getDeviceInfo().getSuggestedDisableSoundDeviceForSpeakerRouting() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_DISABLE_SOUND_DEVICE_FOR_SPEAKER_ROUTING),
                        ApplicationBase.getDeviceInfo().getSuggestedDisableSoundDeviceForSpeakerRouting() ? "true" : "false");
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedCodecQuality() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_GENERAL_QUALITY),
                        String.valueOf(ApplicationBase.getDeviceInfo().getSuggestedCodecQuality()));
            }
            if (ApplicationBase.getDeviceInfo().getSuggestedSpeexComplexity() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.MEDIA_CODEC_SPEEX_COMPLEXITY),
                        String.valueOf(ApplicationBase.getDeviceInfo().getSuggestedSpeexComplexity()));
            }
            // The display orientation is stored through name() rather than toString(), so the
            // stored text is the enum constant's declared name.
            if (ApplicationBase.getDeviceInfo().getSuggestedDisplayOrientation() != null) {
                deviceDependentDefaultGlobalSettings.put(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.GENERAL_DISPLAY_ORIENTATION),
                        ApplicationBase.getDeviceInfo().getSuggestedDisplayOrientation().name());
            }
        } catch (Exceptions.SettingBaseException e) {
            // If any path lookup throws, entries added before the failure stay in the map and the
            // remaining suggestions are skipped. The failure is reported as a bug and not
            // rethrown, so construction still completes.
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
        }

        // Logs the final map with its content, which shows which suggestions the device info
        // actually supplied.
        ManagedLog.v(LOG_TAG, "deviceDependentDefaultGlobalSettings = " + deviceDependentDefaultGlobalSettings.toString());
    }

    // methods
    public void initialize() {
        ManagedLog.dTagged(LOG_TAG, "STARTUP", "[BACKUP] initialize()");
        // The observer is started first, then the helper is created. openDatabase() needs that
        // helper and returns false without it.
        this.databaseObserver.initialize();
        this.settingsDatabaseHelper = new SettingsDatabaseHelper(this.context);
        // The boolean result is ignored, so a failed open leaves the database field null without
        // any error surfacing here.
        this.openDatabase();
    }

    public void dispose() {
        // The database must be closed before the helper reference is dropped, because
        // closeDatabase() returns early once the helper is null.
        this.closeDatabase();
        if (this.settingsDatabaseHelper != null) {
            // The helper is closed a second time here and then released, so a later initialize()
            // builds a fresh one.
            this.settingsDatabaseHelper.close();
            this.settingsDatabaseHelper = null;
        }
        this.databaseObserver.dispose();
    }

    /**
     * Opens the connection to the database if
     * it is not already opened
     *
     * @return true if the database was opened
     */
    private boolean openDatabase() {
        // Returns false both when the database is already open and on failure, so a false result
        // alone does not mean there is no usable handle.
        if (this.database != null) {
            ManagedLog.v(LOG_TAG, "openDatabase() Database is already open");
            return false;
        }
        if (this.settingsDatabaseHelper == null) {
            ManagedLog.w(LOG_TAG, "openDatabase() No SettingsDatabaseHelper.");
            return false;
        }

        // Copied into a final local so the anonymous Callable can reach it without reading the
        // field again.
        final SettingsDatabaseHelper helper = this.settingsDatabaseHelper;
        Integer accessCount = new Integer(0);
        try {
            // The callable stores the writable database in the field and returns how many times it
            // has been called. A result of 3 means DatabaseHelper.runTaskWithRetryAndReturnValue
            // called it three times and the third call returned. The second argument is passed as
            // 0.
            accessCount = DatabaseHelper.runTaskWithRetryAndReturnValue(new Callable<Integer>() {
                private int retryCount = 0;

                // retryCount lives in the anonymous instance, so it counts calls of this one open
                // attempt only.
                @Override
                public Integer call() {
                    SettingsDatabaseAdapter.this.database =
                            helper.getWritableDatabase();
                    this.retryCount++;
                    return new Integer(this.retryCount);
                }
            }, new Integer(0));
        } catch (Exceptions.DatabaseIsLockedException e) {
            // A lock that outlasts the retries prints the stack trace and returns false. The
            // database field keeps whatever value it had before.
            e.printStackTrace();
            return false;
        }

        // The helper can hand back null without throwing, so the field is checked on its own after
        // the retry call.
        if (SettingsDatabaseAdapter.this.database == null) {
            ManagedLog.w(LOG_TAG, "openDatabase() database is null");
            return false;
        }

        // With accessCount 1 the first call succeeded and nothing is logged. Higher values are
        // logged as a warning with the number of calls made.
        if (accessCount.intValue() > 1) {
            ManagedLog.w(LOG_TAG, "openDatabase() Opened Database after " + accessCount + " retries");
        }

        return true;
    }

    /**
     * Closes the connection to the database if
     * it is currently opened
     */
    private void closeDatabase() {
        // Without a helper nothing is closed and the database field keeps its value.
        if (this.settingsDatabaseHelper == null) {
            ManagedLog.w(LOG_TAG, "closeDatabase() No SettingsDatabaseHelper.");
            return;
        }

        if (this.database != null) {

            final SettingsDatabaseHelper helper = this.settingsDatabaseHelper;
            try {
                // The close goes through the same retry helper as the open, so a locked database
                // is retried before giving up.
                DatabaseHelper.runTaskWithRetry(
                        new Runnable() {
                            @Override
                            public void run() {
                                helper.close();
                            }
                        });
            } catch (Exceptions.DatabaseIsLockedException e) {
                // A lock that persists only prints the stack trace. Execution continues to clear
                // the field.
                e.printStackTrace();
            }

            // Cleared even when closing failed, so the next openDatabase() asks the helper for a
            // new handle instead of returning early.
            this.database = null;
        }
    }

    protected void setOperationMode(SettingsDatabaseTypes.OperationMode operationMode) {
        // Affects only transaction collections created after this call; collections already built
        // keep the mode they were given.
        this.operationMode = operationMode;
    }

    public SettingsDatabaseObserver getDatabaseObserver() {
        // Returns the observer created in the constructor, non-null for the adapter's lifetime.
        return this.databaseObserver;
    }

    /**
     * Queues a DELETE transaction for five tables, passing no entries, and runs them as one
     * collection. Upgrade information is not included, unlike clearTestTables(), which also
     * targets that table.
     */
    public void clearDatabase() {
        ManagedLog.i(LOG_TAG, "clearing database...");
        GlobalSettingsUpdateTransaction globalSettingsTransaction
                = new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE);
        ProfileSettingsUpdateTransaction profileSettingsTransaction
                = new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE);
        ProfileTemplatesUpdateTransaction profileTemplatesTransaction
                = new ProfileTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE);
        TemplatePropertiesUpdateTransaction templatePropertiesTransaction
                = new TemplatePropertiesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE);
        ProfilesToTemplatesUpdateTransaction profilesToTemplatesTransaction
                = new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE);

        // The collection takes the current operation mode, so in TEST mode the same call targets
        // the test tables.
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);
        collection.addTransaction(globalSettingsTransaction);
        collection.addTransaction(profileSettingsTransaction);
        collection.addTransaction(profileTemplatesTransaction);
        collection.addTransaction(templatePropertiesTransaction);
        collection.addTransaction(profilesToTemplatesTransaction);
        collection.run();
    }

    /**
     * Reconciles the stored settings with new global defaults and template definitions, then
     * writes the outcome in one run. globalDefaultsToUpdate is modified in place, because
     * device-dependent values are merged into it first. currentProfileGlobalSettingIndexedPath
     * names the global that holds the selected profile id. isFirstApplicationStart only suppresses
     * the warning about that setting being absent. profileSettingsToUpdate and
     * globalSettingsUpdateCollection gather kept values for validation only, and invalid ones are
     * reverted through the write sets. In debug builds a consistency check runs afterwards.
     */
    public void upgradeOrInitializeGlobalDefaultsAndTemplates(final SettingsValidator settingsValidator,
                                                              final GlobalDefaultValueCollection globalDefaultsToUpdate,
                                                              TemplateDefinitionCollection profileTemplatesToUpdate,
                                                              IndexedPath currentProfileGlobalSettingIndexedPath,
                                                              boolean isFirstApplicationStart) {

        // The gNN values are timing checkpoints. Each call gets the start time and the previous
        // checkpoint, and the result is stored as the next one. None of them influence the upgrade
        // logic.
        long g00 = System.currentTimeMillis();
        long g01 = SettingsAccessor.printElapsedTime(g00, g00, "g01");
        long g02 = SettingsAccessor.printElapsedTime(g00, g01, "g02");
        ManagedLog.i(LOG_TAG, "upgradeGlobalDefaultsAndTemplates()");

        // Device suggestions replace the caller's defaults before any comparison. They therefore
        // count as the new defaults for change detection, resets of missing globals and repairs of
        // invalid values.
        for (Map.Entry<IndexedPath, String> entry : this.deviceDependentDefaultGlobalSettings.entrySet()) {
            ManagedLog.i(LOG_TAG, "upgradeGlobalDefaultsAndTemplates() value for "
                    + entry.getKey() + " from DefaultsAndTemplates.xml is overridden with device dependent default value ("
                    + entry.getValue() + ")");
            globalDefaultsToUpdate.addOrReplaceGlobalDefaultValue(entry.getKey(), entry.getValue());
        }

        // An empty collection only logs a warning. The upgrade still runs: no global is then kept
        // or reset, and only globals whose element no longer exists are deleted.
        if (globalDefaultsToUpdate.size() == 0) {
            ManagedLog.w(LOG_TAG, "upgradeGlobalDefaultsAndTemplates() GlobalDefaultValueCollection is empty.");
        }

        if (profileTemplatesToUpdate.size() == 0) {
            ManagedLog.w(LOG_TAG, "upgradeGlobalDefaultsAndTemplates() TemplateDefinitionCollection is empty.");
        }

        // Built from the profiles-to-templates rows below. It is later rewritten to the database
        // as a whole and feeds the validity check stub.
        ProfileDefinitionCollection existingProfileDefinitions = new ProfileDefinitionCollection();

        // These write sets are filled during the analysis and become transactions at the end. They
        // hold deletes of unknown globals, resets of missing globals to their default, and repairs
        // of invalid values or a dangling current profile.
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToDelete = new GlobalSettings.GlobalSettingsUpdateCollection();
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToReset = new GlobalSettings.GlobalSettingsUpdateCollection();
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToRepair = new GlobalSettings.GlobalSettingsUpdateCollection();
        // Holds only new default values for globals whose stored default differs; the current
        // values of those globals are not touched.
        GlobalDefaultValueCollection globalDefaultsToStore = new GlobalDefaultValueCollection();

        // Template rows to delete because they are orphaned, and template rows to write because
        // their default changed or they are new.
        TemplateSettingDefinitionCollection templateSettingsToDelete = new TemplateSettingDefinitionCollection();
        TemplateSettingDefinitionCollection templateSettingsToUpdate = new TemplateSettingDefinitionCollection();

        // Profile rows to delete as orphans. profileSettingsToRevert receives both reverts of
        // invalid values and newly introduced template defaults for kept profiles.
        ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToDelete = new ProfileSettings.ProfileSettingsUpdateCollection();
        ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToRevert = new ProfileSettings.ProfileSettingsUpdateCollection();

        // Profile definitions whose template disappeared. Their rows in the profiles-to-templates
        // table are deleted at the end.
        ProfileDefinitionCollection profileDefinitionsToDelete = new ProfileDefinitionCollection();

        // Template ids stored in the database but absent from the new definitions. One
        // template-properties DELETE is added per id.
        Set<String> templateIdsToDelete = new HashSet<String>();

        // profiles whose templates got removed, their settings are deleted as well
        Set<ProfileDefinition> profilesWithRemovedTemplates = new HashSet<ProfileDefinition>();

        // Filled with every definition supplied by the caller, new or already stored, so the
        // template properties of all current templates are written again.
        TemplateDefinitionCollection templatesToAdd = new TemplateDefinitionCollection();

        // construct the needed queries and run them
        SettingsDatabaseTransactionCollection queryTransactions = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        // All five tables are read in one collection before any analysis starts. The
        // IndexedPathAvoidance variants turn paths that no longer resolve into DeletedIndexedPath,
        // so rows of removed settings load and can be classified instead of aborting the read.
        IndexedPathAvoidanceGlobalSettingsQueryTransaction globalSettingsQuery = new IndexedPathAvoidanceGlobalSettingsQueryTransaction();
        TemplatePropertiesQueryTransaction templatePropertiesQuery = new TemplatePropertiesQueryTransaction();
        IndexedPathAvoidanceProfileTemplatesQueryTransaction profileTemplatesQuery = new IndexedPathAvoidanceProfileTemplatesQueryTransaction();
        IndexedPathAvoidanceProfileSettingsQueryTransaction profileSettingsQuery = new IndexedPathAvoidanceProfileSettingsQueryTransaction();
        ProfilesToTemplatesQueryTransaction profilesToTemplatesQuery = new ProfilesToTemplatesQueryTransaction();

        queryTransactions.addTransaction(globalSettingsQuery);
        queryTransactions.addTransaction(templatePropertiesQuery);
        queryTransactions.addTransaction(profileTemplatesQuery);
        queryTransactions.addTransaction(profileSettingsQuery);
        queryTransactions.addTransaction(profilesToTemplatesQuery);

        long g03 = SettingsAccessor.printElapsedTime(g00, g02, "g03");

        // Results are only available from getResult() after this run.
        queryTransactions.run();

        long g04 = SettingsAccessor.printElapsedTime(g00, g03, "g04");

        // These three collections are the pre-upgrade snapshot. Analysis, list-count lookups and
        // validity checks all read from it, never from the database again.
        IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection databaseGlobalSettings = globalSettingsQuery.getResult();
        IndexedPathAvoidanceProfileTemplatesDatabaseEntryCollection databaseTemplateSettings = profileTemplatesQuery.getResult();
        IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection databaseProfileSettings = profileSettingsQuery.getResult();

        // collect the existing profile definitions
        for (ProfilesToTemplatesDatabaseEntry profilesToTemplatesEntry : profilesToTemplatesQuery.getResult()) {
            // The stored list order is passed for both the list order and the list index of each
            // definition.
            existingProfileDefinitions.addProfileDefinition(
                    new ProfileDefinition(profilesToTemplatesEntry.getProfileUniqueId(),
                            profilesToTemplatesEntry.getTemplateId(),
                            profilesToTemplatesEntry.getListOrder(),
                            profilesToTemplatesEntry.getListOrder(),
                            profilesToTemplatesEntry.getProfileNameByUser()));
        }

        // Report sets, passed to UpgradeManager.storeSettingsUpgradeInformation. Some also steer
        // the write sets: kept global paths block resets, and deleted global paths become deletes.
        Set<IndexedPath> globalSettingPathsKept = new HashSet<IndexedPath>();
        Set<IndexedPath> globalSettingPathsAdded = new HashSet<IndexedPath>();
        Set<IndexedPath> deletedGlobalPaths = new HashSet<IndexedPath>();
        Set<IndexedPath> changedGlobalDefaultPaths = new HashSet<IndexedPath>();
        Set<IndexedPath> invalidGlobalPaths = new HashSet<IndexedPath>();
        // For each template id, the stored template paths the new definition still contains.
        // Missing-setting detection uses it, and so does the decision to keep a profile's current
        // value.
        Map<String, Set<IndexedPath>> templateSettingPathsInDefinitions = new HashMap<String, Set<IndexedPath>>();
        // For each template id, paths the new definition introduces that the database does not
        // store yet, with their default value. Kept profiles receive these values.
        Map<String, Map<IndexedPath, String>> templateDefaultsToAdd = new HashMap<String, Map<IndexedPath, String>>();
        // For each template id, stored template paths to delete: either the whole template is gone
        // or the path is no longer defined.
        Map<String, Set<IndexedPath>> orphanedTemplateSettings = new HashMap<String, Set<IndexedPath>>();
        // For each template id, stored template paths whose value differs from the new default.
        // Profile settings at these paths are reported as changed but keep their current value.
        Map<String, Set<IndexedPath>> changedTemplateSettings = new HashMap<String, Set<IndexedPath>>();
        // Profile report maps. Orphaned entries are deleted. Default-provided entries are stored
        // paths that a template has only now introduced. Changed entries sit at paths whose
        // template default moved. Reverted entries were reset because they failed validation.
        Map<ProfileUniqueIdentifier, Set<IndexedPath>> orphanedProfileSettings = new HashMap<ProfileUniqueIdentifier, Set<IndexedPath>>();
        Map<ProfileUniqueIdentifier, Set<IndexedPath>> defaultProvidedProfileSettings = new HashMap<ProfileUniqueIdentifier, Set<IndexedPath>>();
        Map<ProfileUniqueIdentifier, Set<IndexedPath>> changedProfileSettings = new HashMap<ProfileUniqueIdentifier, Set<IndexedPath>>();
        Map<ProfileUniqueIdentifier, Set<IndexedPath>> revertedProfileSettings = new HashMap<ProfileUniqueIdentifier, Set<IndexedPath>>();
        Set<String> removedTemplateIds = new HashSet<String>();
        Set<TemplateDefinition> newTemplateDefinitions = new HashSet<TemplateDefinition>();

        // profiles whose template still exists
        Set<ProfileDefinition> keptProfileDefinitions = new HashSet<ProfileDefinition>();

        Set<ProfileDefinition> profileDefinitionsWithRemovedTemplates = new HashSet<ProfileDefinition>();

        long g05 = SettingsAccessor.printElapsedTime(g00, g04, "g05");

        // analyze templates
        // check for obsolete templates
        {
            // The template ids in the database are compared with the ids of the new definitions in
            // both directions.
            Set<String> existingTemplateIdsInDatabase = new HashSet<String>();
            Map<String, TemplateDefinition> newTemplateDefinitionsById = new HashMap<String, TemplateDefinition>();

            for (TemplatePropertiesDatabaseEntry templateEntry : templatePropertiesQuery.getResult()) {
                existingTemplateIdsInDatabase.add(templateEntry.getTemplateId());
            }

            for (TemplateDefinition template : profileTemplatesToUpdate) {
                // If the caller passes two definitions with the same id, the later one replaces
                // the earlier one in this map.
                newTemplateDefinitionsById.put(template.getTemplateId(), template);
            }

            // With stored ids {A, B} and new ids {B, C}: A is removed and scheduled for deletion,
            // C is reported as new, and both B and C go to templatesToAdd.
            for (String templateId : existingTemplateIdsInDatabase) {
                if (!newTemplateDefinitionsById.containsKey(templateId)) {
                    removedTemplateIds.add(templateId);
                    templateIdsToDelete.add(templateId);
                }
            }

            for (TemplateDefinition newTemplateDefinition : newTemplateDefinitionsById.values()) {
                if (existingTemplateIdsInDatabase.contains(newTemplateDefinition.getTemplateId())) {
                    // we already had it, so it is not a new template definition
                } else {
                    newTemplateDefinitions.add(newTemplateDefinition);
                }

                // we "update" all template properties
                templatesToAdd.addTemplateDefinition(newTemplateDefinition);
            }
        }

        long g06 = SettingsAccessor.printElapsedTime(g00, g05, "g06");

        // get the currently selected profile
        ProfileUniqueIdentifier currentProfileUniqueId;
        try {
            // Reads the stored id of the selected profile from the snapshot. A missing row yields
            // INVALID_PROFILE_UNIQUE_ID and is warned about except on the first start.
            IndexedPathAvoidanceGlobalSettingsDatabaseEntry currentProfileUniqueIdEntry = databaseGlobalSettings.getEntry(GlobalSettingsDatabaseEntry.createUniqueKey(currentProfileGlobalSettingIndexedPath));
            String currentProfileUniqueIdString = currentProfileUniqueIdEntry.getStringValue();
            currentProfileUniqueId = ProfileUniqueIdentifier.get(currentProfileUniqueIdString);
        } catch (EntryNotFoundException e) {
            if (isFirstApplicationStart == false) {
                // on the first start the setting is not stored yet, otherwise it is only worth a warning
                ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e, "Could not retrieve current profile id");
            }
            currentProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
        }

        // analyze profiles
        // check for to be deleted profiles
        boolean currentProfileDeleted = false;
        // Each stored profile lands in exactly one set. A profile whose template was removed is
        // scheduled for removal of its definition and all its settings; every other profile is
        // kept.
        for (ProfileDefinition existingProfile : existingProfileDefinitions) {
            if (removedTemplateIds.contains(existingProfile.getTemplateId())) {
                profileDefinitionsWithRemovedTemplates.add(existingProfile);
                profilesWithRemovedTemplates.add(existingProfile);
                if (existingProfile.getProfileUniqueId() == currentProfileUniqueId) {
                    currentProfileDeleted = true;
                }
            } else {
                keptProfileDefinitions.add(existingProfile);
            }
        }

        // if we are to delete the currently selected profile, ...we need to
        // update the setting to something that is not equal to this profile.
        if (currentProfileDeleted == true) {

            // Falls back to INVALID_PROFILE_UNIQUE_ID when fewer than two profiles survive.
            ProfileUniqueIdentifier defaultUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
            // let's try the second profile... that isn't deleted
            List<ProfileDefinition> validProfileDefinitions = new LinkedList<ProfileDefinition>();
            for (ProfileDefinition existingProfile : existingProfileDefinitions) {
                if (removedTemplateIds.contains(existingProfile.getTemplateId())) {
                    // deleted
                } else {
                    // valid
                    validProfileDefinitions.add(existingProfile);
                }
            }
            // Picks the second surviving profile in iteration order. With survivors [P2, P5, P7]
            // the selection becomes P5; with only [P2] it stays invalid.
            if (validProfileDefinitions.size() > 1) {
                defaultUniqueId = validProfileDefinitions.get(1).getProfileUniqueId();
            }
            // The repair uses addOrReplace, so a later validity repair on the same path replaces
            // this value.
            globalSettingsToRepair.addOrReplaceGlobalSettingUpdate(currentProfileGlobalSettingIndexedPath, defaultUniqueId.toString());
        }

        long g07 = SettingsAccessor.printElapsedTime(g00, g06, "g07");

        // analyze global settings against provided global defaults and template definitions
        // check for deleted global settings
        // check for previous default value changes
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
        {
            // Each stored global falls into one of three cases. Paths with a new default are kept,
            // and their current value is collected only for validation. Paths whose element is
            // unknown are deleted. Known paths without a new default are left untouched.
            for (IndexedPathAvoidanceGlobalSettingsDatabaseEntry globalSettingEntry : databaseGlobalSettings) {

                IndexedPath indexedPath = globalSettingEntry.getPath();
                String currentGlobalSetting = globalSettingEntry.getValue();

                if (globalDefaultsToUpdate.containsEntry(indexedPath) == true) {
                    // global setting has global default in case of a upgrade attempt
                    globalSettingPathsKept.add(indexedPath);
                    globalSettingsUpdateCollection.addOrReplaceGlobalSettingUpdate(indexedPath, currentGlobalSetting);

                    String newDefaultValue = globalDefaultsToUpdate.getEntry(indexedPath).getDefaultValue();
                    // Only the stored default is compared, not the value. With a stored default
                    // "5" and a new default "7", the default is rewritten while the user's current
                    // value stays as it is.
                    if (newDefaultValue.equals(globalSettingEntry.getDefaultValue()) == false) {
                        changedGlobalDefaultPaths.add(indexedPath);

                        // global default value
                        globalDefaultsToStore.addOrReplaceGlobalDefaultValue(indexedPath, newDefaultValue);
                    }
                } else if (indexedPath.getBasicPath() == null || indexedPath.getBasicPath().getElementDefinition() == null) {
                    // element does not exist
                    // global setting not part of GLOBAL_SETTINGS (might be removed global setting)
                    ManagedLog.w(LOG_TAG, "setting got deleted(%s)", indexedPath);
                    // A DeletedIndexedPath has a null basic path, so rows of removed settings
                    // reach this branch and are deleted at the end.
                    deletedGlobalPaths.add(indexedPath);
                }
            }
        }

        // analyze template settings against provided global defaults and template definitions
        {
            // Every stored template row is checked against the caller's definitions.
            for (IndexedPathAvoidanceProfileTemplatesDatabaseEntry profileTemplateEntry : databaseTemplateSettings) {

                String templateId = profileTemplateEntry.getTemplateId();
                IndexedPath indexedPath = profileTemplateEntry.getPath();

                TemplateDefinition template = profileTemplatesToUpdate.get(templateId);

                boolean isOrphan = false;
                boolean templateSettingChanged = false;
                // In debug builds a missing template whose id was not found removed, or a found
                // template whose id was marked removed, throws at once. Both would mean the two
                // lookups disagree.
                if (template == null) {
                    // template settings for template that is no longer defined in the file
                    if (AGEphoneProfile.isDebug() == true) {
                        if (removedTemplateIds.contains(templateId) == false) {
                            throw new RuntimeException();
                        }
                    }
                    isOrphan = true;
                } else {
                    if (AGEphoneProfile.isDebug()) {
                        if (removedTemplateIds.contains(templateId)) {
                            throw new RuntimeException();
                        }
                    }
                    // A template that no longer defines this path makes the row an orphan, which
                    // is deleted later.
                    if (template.containsEntry(indexedPath) == false) {
                        isOrphan = true;
                    } else {
                        TemplateSettingDefinition settingDefinition = template.getSettingDefinition(indexedPath);

                        String templateDefaultValue = settingDefinition.getDefaultValue();
                        String templateValue = profileTemplateEntry.getValue();

                        // A stored value differing from the new default queues the new definition
                        // for writing. For example, a stored "20" against a default of "30" writes
                        // "30" and marks the path as changed.
                        if (templateDefaultValue.equals(templateValue) == false) {
                            // default value in template is different now
                            templateSettingsToUpdate.addOrReplaceTemplateSetting(templateId, settingDefinition);
                            templateSettingChanged = true;
                        }
                    }
                }

                // Each stored path is recorded in exactly one of the two maps, so orphaned paths
                // never count as still defined.
                Map<String, Set<IndexedPath>> mapToUse = isOrphan ? orphanedTemplateSettings : templateSettingPathsInDefinitions;
                Set<IndexedPath> pathSetForTemplate = mapToUse.get(templateId);
                if (pathSetForTemplate == null) {
                    pathSetForTemplate = new HashSet<IndexedPath>();
                    mapToUse.put(templateId, pathSetForTemplate);
                }
                pathSetForTemplate.add(indexedPath);

                // Only paths flagged as changed get a set; other templates have no entry in
                // changedTemplateSettings.
                Set<IndexedPath> templateSettingsPathSetForTemplate = changedTemplateSettings.get(templateId);
                if (templateSettingChanged == true) {
                    if (templateSettingsPathSetForTemplate == null) {
                        templateSettingsPathSetForTemplate = new HashSet<IndexedPath>();
                        changedTemplateSettings.put(templateId, templateSettingsPathSetForTemplate);
                    }
                    templateSettingsPathSetForTemplate.add(indexedPath);
                }
            }
        }

        long g08 = SettingsAccessor.printElapsedTime(g00, g07, "g08");

        // check for missing global settings
        for (GlobalDefaultValue globalDefaultValue : globalDefaultsToUpdate) {
            IndexedPath indexedPath = globalDefaultValue.getPath();
            if (globalSettingPathsKept.contains(indexedPath) == false) {
                globalSettingPathsAdded.add(indexedPath);
                globalSettingsToReset.addOrReplaceGlobalSettingUpdate(indexedPath, globalDefaultValue.getDefaultValue());
            }
        }

        // check for missing template settings
        // check for missing default values per template
        for (TemplateDefinition template : profileTemplatesToUpdate) {
            String templateId = template.getTemplateId();
            Set<IndexedPath> templateIndexedPaths = templateSettingPathsInDefinitions.get(templateId);
            // Guarantees an entry for every supplied template, even one with no stored rows. For a
            // new template, every path counts as missing.
            if (templateIndexedPaths == null) {
                templateIndexedPaths = new HashSet<IndexedPath>();
                templateSettingPathsInDefinitions.put(templateId, templateIndexedPaths);
            }
            Map<IndexedPath, String> defaultSettingsMap = new HashMap<IndexedPath, String>();
            for (TemplateSettingDefinition templateSettingDefinition : template) {
                IndexedPath newTemplateIndexedPath = templateSettingDefinition.getPath();
                if (templateIndexedPaths.contains(newTemplateIndexedPath) == false) {
                    defaultSettingsMap.put(newTemplateIndexedPath, templateSettingDefinition.getDefaultValue());
                    templateSettingsToUpdate.addOrReplaceTemplateSetting(templateId, templateSettingDefinition);
                }
            }
            // Templates with nothing new get no entry, so later lookups return null for them.
            if (defaultSettingsMap.isEmpty() == false) {
                templateDefaultsToAdd.put(templateId, defaultSettingsMap);
            }
        }

        long g09 = SettingsAccessor.printElapsedTime(g00, g08, "g09");

        // Receives the current values of profile settings that are kept. It is used for the
        // validity checks and as their cross-check context; it is not written as such.
        ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToUpdate = new ProfileSettings.ProfileSettingsUpdateCollection();

        // analyze profile settings against provided template defaults and template definitions
        // check for deleted profile settings
        // check for previous default value changes
        {
            // Each stored profile row is classified from the flags below.
            for (IndexedPathAvoidanceProfileSettingsDatabaseEntry profileSetting : databaseProfileSettings) {

                ProfileUniqueIdentifier profileUniqueId = profileSetting.getProfileUniqueId();
                IndexedPath indexedPath = profileSetting.getPath();

                // Starts as an orphan. Only a row whose profile still exists and whose path still
                // resolves clears it, so rows of deleted profiles and removed settings are
                // deleted.
                boolean isOrphan = true;
                boolean settingChanged = false;

                boolean defaultProvided = false;
                boolean storeAsExisting = false;

                ProfileDefinition profileDefinition = existingProfileDefinitions.getProfileDefinition(profileSetting.getProfileUniqueId());
                if (profileDefinition != null && !(indexedPath instanceof DeletedIndexedPath)) {
                    isOrphan = false;
                    settingChanged = false;

                    BasicPath basicPath = indexedPath.getBasicPath();
                    // A setting inside a list is checked against the list counts of every
                    // enclosing list, from the innermost outwards.
                    if (basicPath.isContainedInList() == true) {
                        try {
                            // indexed path could be part of the list or something below the list element

                            // Check the list indices from the innermost list outwards. Every index has to be within
                            // the list count stored by the template or by the profile, otherwise the setting is orphaned.
                            int[] listIndices = indexedPath.retrieveListIndices();
                            for (int i = listIndices.length - 1; i >= 0; i--) {
                                BasicPath listParentBasicPath = basicPath.getNextListBasicParentPath();
                                BasicPath listCountStoringBasicPath = listParentBasicPath.getListCountPathOrNull();
                                int listIndex = listIndices[i];

                                // The count path for this level is built from the setting's own
                                // list indices and the loop index i. The template row and the
                                // profile row for that count are looked up under it.
                                IndexedPath countPathToCheck = listCountStoringBasicPath.createIndexedPath(i, listIndices);

                                // TODO cache template identifier and reset map in case of profile change
                                UniqueKey templateCountKey = ProfileTemplatesDatabaseEntry.createUniqueKey(profileDefinition.getTemplateId(), countPathToCheck);

                                boolean listIndexConsistent = false;
                                // If the template stores no count for this level, the index counts
                                // as inconsistent and the row becomes an orphan.
                                if (databaseTemplateSettings.containsEntry(templateCountKey)) {
                                    // template value stored in database
                                    int templateValue = databaseTemplateSettings.getEntry(templateCountKey).getIntValue();

                                    // profile value (either the default provided by the template, or an existing value)
                                    int profileValue = databaseProfileSettings.getEntry(ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueId, countPathToCheck)).getIntValue();

                                    // Either count suffices. Index 3 with a profile count of 5 and
                                    // a template count of 2 passes, since 3 < 5; with both counts
                                    // at 2 the row becomes an orphan.
                                    listIndexConsistent = listIndex < profileValue || listIndex < templateValue;
                                }

                                if (listIndexConsistent == false) {
                                    // no parent with a large enough count
                                    isOrphan = true;
                                    storeAsExisting = false;
                                    break;
                                }

                                // storeAsExisting is set after each consistent level; an
                                // inconsistent level later clears it again and breaks out.
                                storeAsExisting = true;
                                // jump to the next level
                                basicPath = listParentBasicPath.getNextListBasicParentPath();
                            }
                        } catch (Exceptions.SettingBaseException e) {
                            // After an exception the flags keep the values they had at that
                            // moment. With isOrphan false and storeAsExisting false, the row is
                            // reported as uncategorized below and enters no collection.
                            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e,
                                    "Error encountered while handling profile setting list entry update (%s)",
                                    indexedPath.getPathAsString());
                        } catch (Exception e) {
                            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG,
                                    "Error encountered while handling profile setting list entry update (%s, %s)",
                                    indexedPath.getPathAsString(), e.getMessage());
                        }
                    } else {
                        // Settings outside lists are judged only through the template maps built
                        // above for the profile's template.
                        String templateId = profileDefinition.getTemplateId();

                        // A path orphaned in the template is orphaned in every profile of that
                        // template as well.
                        Set<IndexedPath> orphanedTemplateSettingPaths = orphanedTemplateSettings.get(templateId);
                        if (orphanedTemplateSettingPaths != null && orphanedTemplateSettingPaths.contains(indexedPath) == true) {
                            // template setting path is no longer existing
                            isOrphan = true;
                        }

                        // A path whose template default changed is reported as changed for this
                        // profile.
                        Set<IndexedPath> changedTemplateSettingPaths = changedTemplateSettings.get(templateId);
                        if (changedTemplateSettingPaths != null && changedTemplateSettingPaths.contains(indexedPath) == true) {
                            // template default value is different
                            settingChanged = true;
                        }

                        // A stored profile row at a path that the template only now introduces is
                        // reported as default-provided.
                        Map<IndexedPath, String> defaultsToAdd = templateDefaultsToAdd.get(templateId);
                        if (defaultsToAdd != null) {
                            Set<IndexedPath> defaultPathsToAdd = defaultsToAdd.keySet();
                            if (defaultPathsToAdd != null) {
                                if (defaultPathsToAdd.contains(indexedPath)) {
                                    // default value is given by the current template
                                    defaultProvided = true;
                                }
                            }
                        }

                        // any other path that exists in the new templates
                        Set<IndexedPath> existingPaths = templateSettingPathsInDefinitions.get(templateId);
                        // A path the template still stores keeps the profile's current value. This
                        // also holds for changed paths, because those are among the still-defined
                        // paths.
                        if (existingPaths != null) {
                            if (existingPaths.contains(indexedPath)) {
                                // template has not changed regarding the setting, so keep the current value
                                storeAsExisting = true;
                            }
                        }
                    }
                }


                // The category follows a fixed priority: orphan, then changed, then
                // default-provided. A row that is none of these must at least be kept, or it is
                // logged as a bug.
                Map<ProfileUniqueIdentifier, Set<IndexedPath>> mapTo = null;
                if (isOrphan == true) {
                    mapTo = orphanedProfileSettings;
                } else if (settingChanged == true) {
                    mapTo = changedProfileSettings;
                } else if (defaultProvided == true) {
                    mapTo = defaultProvidedProfileSettings;
                } else if (storeAsExisting == false) {
                    // didn't get placed
                    ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Existing profile setting was not categorized (%s)", indexedPath.getPathAsString());
                }

                // Each categorized row is added to a per-profile path set, which is created on
                // first use.
                if (mapTo != null) {
                    Set<IndexedPath> indexPaths = mapTo.get(profileUniqueId);
                    if (indexPaths == null) {
                        indexPaths = new HashSet<IndexedPath>();
                        mapTo.put(profileUniqueId, indexPaths);
                    }
                    indexPaths.add(indexedPath);
                }

                // Independent of the report category, a kept row contributes its current value to
                // the validation set. A changed row is therefore both reported and kept unchanged.
                if (storeAsExisting) {
                    String currentProfileSetting = profileSetting.getValue();
                    profileSettingsToUpdate.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPath, currentProfileSetting);
                }
            }
        }

        long g10 = SettingsAccessor.printElapsedTime(g00, g09, "g10");

        // kept profiles receive the newly added template defaults they don't store yet
        for (ProfileDefinition profileDefinition : keptProfileDefinitions) {
            Map<IndexedPath, String> defaultTemplateSettings = templateDefaultsToAdd.get(profileDefinition.getTemplateId());
            if (defaultTemplateSettings != null) {
                for (Map.Entry<IndexedPath, String> defaultTemplateSetting : defaultTemplateSettings.entrySet()) {
                    if (!databaseProfileSettings.containsEntry(profileDefinition.getProfileUniqueId(), defaultTemplateSetting.getKey())) {
                        profileSettingsToRevert.addOrReplaceProfileSettingUpdate(
                                profileDefinition.getProfileUniqueId(),
                                defaultTemplateSetting.getKey(),
                                defaultTemplateSetting.getValue());
                    }
                }
            }
        }

        // Only the path identifies a delete, so the empty value is a placeholder.
        for (IndexedPath deletedGlobalPath : deletedGlobalPaths) {
            // we will not use the value to delete it anyway
            globalSettingsToDelete.addOrReplaceGlobalSettingUpdate(deletedGlobalPath, "");
        }

        // Orphaned template rows become deletes, keyed by template id and path.
        for (Map.Entry<String, Set<IndexedPath>> entry : orphanedTemplateSettings.entrySet()) {
            String templateId = entry.getKey();
            for (IndexedPath indexedPath : entry.getValue()) {
                String value = "";
                templateSettingsToDelete.addOrReplaceTemplateSetting(templateId, indexedPath, value);
            }
        }

        // Orphaned profile rows become deletes, keyed by profile id and path.
        for (Map.Entry<ProfileUniqueIdentifier, Set<IndexedPath>> entry : orphanedProfileSettings.entrySet()) {
            ProfileUniqueIdentifier profileUniqueid = entry.getKey();
            for (IndexedPath indexedPath : entry.getValue()) {
                String value = "";
                profileSettingsToDelete.addOrReplaceProfileSettingUpdate(profileUniqueid, indexedPath, value);
            }
        }

        // delete profiles with removed templates
        for (ProfileDefinition profileDefinition : profileDefinitionsWithRemovedTemplates) {
            // removes them from the profiles to templates table, their settings are deleted separately
            profileDefinitionsToDelete.addProfileDefinition(profileDefinition);
        }

        long g11 = SettingsAccessor.printElapsedTime(g00, g10, "g11");

        // check if resulting profile settings are valid regarding to their domain and if settings depend on them
        ValidityCheckSettingsAccessStub validityCheckStub = new ValidityCheckSettingsAccessStub(existingProfileDefinitions,
                databaseGlobalSettings, databaseProfileSettings);

        // check validity
        Map<ProfileUniqueIdentifier, Map<IndexedPath, ProfileSettings.ProfileSettingsValue>> entriesWithInvalidValues = new HashMap<ProfileUniqueIdentifier, Map<IndexedPath, ProfileSettings.ProfileSettingsValue>>();
        // Each kept profile value is checked against its element definition. The validation set is
        // passed along so cross checks can see the other kept values.
        for (ProfileSettings.ProfileSettingsValue profileSetting : profileSettingsToUpdate) {
            ProfileUniqueIdentifier profileUniqueId = profileSetting.getProfileUniqueId();

            IndexedPath indexedPath = profileSetting.getPath();
            String currentValue = profileSetting.getValue();

            try {
                SettingsElementDefinition profileSettingElementDefinition = settingsValidator.getProfileSettingElemenDefinition(indexedPath.getBasicPath());
                profileSettingElementDefinition.checkProfileSettingValidity(profileUniqueId, indexedPath, currentValue, validityCheckStub, profileSettingsToUpdate);
            } catch (Exceptions.SettingBaseException e) {
                // Failures are grouped per profile, keyed by path, because the revert step handles
                // one profile at a time.
                Map<IndexedPath, ProfileSettings.ProfileSettingsValue> invalidEntriesOfProfile = entriesWithInvalidValues.get(profileUniqueId);
                if (invalidEntriesOfProfile == null) {
                    invalidEntriesOfProfile = new HashMap<IndexedPath, ProfileSettings.ProfileSettingsValue>();
                    entriesWithInvalidValues.put(profileUniqueId, invalidEntriesOfProfile);
                }
                invalidEntriesOfProfile.put(indexedPath, profileSetting);
            }
        }

        // check for invalid profile + template settings... and revert them to the template default
        for (Map<IndexedPath, ProfileSettings.ProfileSettingsValue> invalidEntriesOfProfile : entriesWithInvalidValues.values()) {
            settingUpgrade_revertInvalidExistingSettings(profileTemplatesToUpdate, existingProfileDefinitions, profileSettingsToRevert, revertedProfileSettings, invalidEntriesOfProfile);
        }


        // check for invalid global settings
        Set<GlobalSettings.GlobalSettingsValue> entriesWithWrongValues = new HashSet<GlobalSettings.GlobalSettingsValue>();
        // Kept globals are validated the same way, with the kept values as cross-check context.
        for (GlobalSettings.GlobalSettingsValue globalSetting : globalSettingsUpdateCollection) {
            IndexedPath indexedPath = globalSetting.getPath();
            String currentValue = globalSetting.getValue();
            try {
                SettingsElementDefinition globalSettingElementDefinition = settingsValidator.getGlobalSettingElementDefinition(indexedPath.getBasicPath());
                globalSettingElementDefinition.checkGlobalSettingValidity(indexedPath, currentValue, validityCheckStub, globalSettingsUpdateCollection);
            } catch (Exceptions.SettingBaseException e) {
                entriesWithWrongValues.add(globalSetting);
            }
        }
        // check for invalid values... and revert them to the global default
        for (GlobalSettings.GlobalSettingsValue globalSetting : entriesWithWrongValues) {
            // Only kept paths are in globalSettingsUpdateCollection, and those have a default.
            // This lookup finds the merged default, device overrides included.
            IndexedPath indexedPath = globalSetting.getPath();
            // revert and write back that value
            GlobalDefaultValue globalDefaultValue = globalDefaultsToUpdate.getEntry(indexedPath);
            String defaultValue = globalDefaultValue.getDefaultValue();

            // A repair to the default replaces any earlier repair on the same path, including the
            // current-profile fix above.
            globalSettingsToRepair.addOrReplaceGlobalSettingUpdate(indexedPath, defaultValue);

            invalidGlobalPaths.add(indexedPath);
        }

        long g12 = SettingsAccessor.printElapsedTime(g00, g11, "g12");

        // store the groups of paths as a collection of information elements
        UpgradeManager.storeSettingsUpgradeInformation(
                deletedGlobalPaths, removedTemplateIds, orphanedTemplateSettings, profileDefinitionsWithRemovedTemplates,
                orphanedProfileSettings, globalSettingPathsAdded, newTemplateDefinitions, templateDefaultsToAdd,
                defaultProvidedProfileSettings, changedGlobalDefaultPaths, changedTemplateSettings,
                changedProfileSettings, invalidGlobalPaths, revertedProfileSettings);

        long g13 = SettingsAccessor.printElapsedTime(g00, g12, "g13");

        // also update the UpgradeInformation
        UpgradeInformationCollection upgradeInformationCollection = new UpgradeInformationCollection();
        // we can now store the new version code as known version
        upgradeInformationCollection.addUpgradeInformation(new UpgradeInformation("Version", String.valueOf(ApplicationBase.getAppVersionCode())));

        SettingsDatabaseTransactionCollection transactionCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        // All existing definitions are rewritten, including those scheduled for deletion. Their
        // DELETE is added after this transaction.
        ProfilesToTemplatesUpdateTransaction profilesToTemplatesTransaction = new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, existingProfileDefinitions);
        UpgradeInformationUpdateTransaction upgradeInformationTransaction = new UpgradeInformationUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, upgradeInformationCollection);
        transactionCollection.addTransaction(profilesToTemplatesTransaction);
        transactionCollection.addTransaction(upgradeInformationTransaction);

        // Each write set adds a transaction only when it is non-empty.
        if (globalSettingsToReset.isEmpty() == false) {
            transactionCollection.addTransaction(new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, globalSettingsToReset));
        }
        // Repairs cover both a replaced current-profile id and globals reverted after failing
        // validation.
        if (globalSettingsToRepair.isEmpty() == false) {
            transactionCollection.addTransaction(new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, globalSettingsToRepair));
        }
        if (globalDefaultsToStore.size() > 0) {
            // This constructor takes only new default values and leaves current global values
            // alone.
            transactionCollection.addTransaction(new GlobalSettingsUpdateTransaction(globalDefaultsToStore));
        }
        if (globalSettingsToDelete.isEmpty() == false) {
            transactionCollection.addTransaction(new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, globalSettingsToDelete));
        }
        if (templateSettingsToUpdate.isEmpty() == false) {
            transactionCollection.addTransaction(new ProfileTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, templateSettingsToUpdate));
        }
        if (templateSettingsToDelete.isEmpty() == false) {
            transactionCollection.addTransaction(new ProfileTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, templateSettingsToDelete));
        }
        if (profileSettingsToRevert.isEmpty() == false) {
            // Holds reverted invalid values plus newly introduced defaults for kept profiles.
            transactionCollection.addTransaction(new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, profileSettingsToRevert, false));
        }
        if (profileSettingsToDelete.isEmpty() == false) {
            transactionCollection.addTransaction(new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, profileSettingsToDelete, false));
        }
        if (profileDefinitionsToDelete.isEmpty() == false) {
            transactionCollection.addTransaction(new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, profileDefinitionsToDelete));
        }
        if (profilesWithRemovedTemplates.isEmpty() == false) {
            // One DELETE per profile removes all settings of a profile whose template was removed.
            for (ProfileDefinition profileDefinition : profilesWithRemovedTemplates) {
                transactionCollection.addTransaction(new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, profileDefinition.getProfileUniqueId()));
            }
        }
        if (templatesToAdd.isEmpty() == false) {
            // Every supplied template's properties are written, whether it is new or already
            // stored.
            transactionCollection.addTransaction(new TemplatePropertiesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, templatesToAdd));
        }
        if (templateIdsToDelete.isEmpty() == false) {
            // One DELETE per removed template id clears its properties.
            for (String templateId : templateIdsToDelete) {
                transactionCollection.addTransaction(new TemplatePropertiesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, templateId));
            }
        }
        long g14 = SettingsAccessor.printElapsedTime(g00, g13, "g14");

        // The whole upgrade is written in this single run of the collection.
        transactionCollection.run();

        long g15 = SettingsAccessor.printElapsedTime(g00, g14, "g15");
        long g16 = SettingsAccessor.printElapsedTime(g00, g15, "g16");

        // In debug builds the written result is checked right away. An inconsistency is reported
        // as a critical error and not thrown to the caller.
        if (AGEphoneProfile.isDebug()) {
            ManagedLog.i(LOG_TAG, "Checking database consistency...");
            try {
                this.checkDatabaseConsistency(settingsValidator);
                ManagedLog.i(LOG_TAG, "...database seems to be consistent");
            } catch (Exceptions.SettingConsistencyException e) {
                ManagedLog.e(LOG_TAG, "Database is inconsistent");
                ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
            }

            SettingsAccessor.printElapsedTime(g00, g16, "g17");
        }
    }


    /**
     * Passes its arguments straight through to
     * settingUpgrade_revertInvalidExistingProfileSettings.
     */
    private void settingUpgrade_revertInvalidExistingSettings(TemplateDefinitionCollection profileTemplatesToUpdate,
                                                              ProfileDefinitionCollection profileDefinitions,
                                                              ProfileSettings.ProfileSettingsUpdateCollection profileSettingRegularValuesToUpdate,
                                                              Map<ProfileUniqueIdentifier, Set<IndexedPath>> revertedProfileSettings,
                                                              Map<IndexedPath, ProfileSettings.ProfileSettingsValue> failedProfileSettings) {

        settingUpgrade_revertInvalidExistingProfileSettings(profileTemplatesToUpdate, profileDefinitions, profileSettingRegularValuesToUpdate, revertedProfileSettings, failedProfileSettings);
    }

    private void settingUpgrade_revertInvalidExistingProfileSettings(TemplateDefinitionCollection profileTemplatesToUpdate,
                                                                     ProfileDefinitionCollection profileDefinitions,
                                                                     ProfileSettings.ProfileSettingsUpdateCollection profileSettingRegularValuesToUpdate,
                                                                     Map<ProfileUniqueIdentifier, Set<IndexedPath>> revertedProfileSettings,
                                                                     Map<IndexedPath, ProfileSettings.ProfileSettingsValue> failedProfileSettings) {
        // Paths rewritten by a subtree reset, so later invalid entries at the same paths are
        // skipped. The failed settings passed in all belong to one profile.
        Set<IndexedPath> silentlyHandledPaths = new HashSet<>();
        // Paths added to silentlyHandledPaths by an earlier subtree revert are skipped, so a later
        // invalid entry at one of those paths is not written again.
        for (ProfileSettings.ProfileSettingsValue invalidProfileSettingValue : failedProfileSettings.values()) {
            if (silentlyHandledPaths.contains(invalidProfileSettingValue.getPath())) {
                // the path was already reverted as part of a reverted subtree
                continue;
            }

            ProfileUniqueIdentifier profileUniqueId = invalidProfileSettingValue.getProfileUniqueId();
            IndexedPath indexedPath = invalidProfileSettingValue.getPath();

            // get the template defaults setting
            ProfileDefinition profileDefinition = profileDefinitions.getProfileDefinition(profileUniqueId);
            String templateId = profileDefinition.getTemplateId();
            TemplateDefinition templateDefinition = profileTemplatesToUpdate.get(templateId);

            // A path the template does not define directly lies inside a list. The nearest
            // enclosing list whose count the template stores is reverted as a whole.
            if (!templateDefinition.containsEntry(indexedPath)) {
                // if the indexed path is part of a list, find the list parent path that we
                // should be reverted in total
                BasicPath startBasicPath = null;
                int[] listIndices = null;
                int indexedPathUsedIndices = -1;
                try {
                    BasicPath indexedPathBasicPath = indexedPath.getBasicPath();
                    if (indexedPathBasicPath.isContainedInList() == true) {
                        boolean sublistFound = false;
                        listIndices = indexedPath.retrieveListIndices();

                        // find the next list parent, but that might point to another list, so keep going
                        BasicPath currentBasicPath = indexedPathBasicPath;
                        // Walks outwards one list level at a time, from the innermost list index,
                        // and stops at the first level whose count path the template defines.
                        for (int i = listIndices.length - 1; i >= 0; i--) {
                            BasicPath parentBasicPath = currentBasicPath.getNextListBasicParentPath();

                            BasicPath listCountPathOrNull = parentBasicPath.getListCountPathOrNull();
                            IndexedPath indexedListCountPath = listCountPathOrNull.createIndexedPath(i, listIndices);

                            // The matching list becomes the root of the revert, and i records how
                            // many of the path's indices address it.
                            if (templateDefinition.containsEntry(indexedListCountPath)) {
                                sublistFound = true;
                                startBasicPath = parentBasicPath;
                                indexedPathUsedIndices = i;
                                break;
                            }
                            // Moves to the list containing the current list before the next, outer
                            // index is tried.
                            currentBasicPath = parentBasicPath.getNextListBasicParentPath();
                        }

                        if (sublistFound == true) {
                            // The subtree revert writes template defaults for the count and every
                            // entry below. These paths go to silentlyHandledPaths but not to
                            // revertedProfileSettings.
                            settingUpgrade_revertProfileSettingSubTree(profileSettingRegularValuesToUpdate, profileUniqueId,
                                    templateDefinition, startBasicPath, indexedPathUsedIndices, listIndices, silentlyHandledPaths);
                        } else {
                            // No enclosing list's count is defined in the template, so nothing is
                            // reverted for this setting.
                            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "list information seems to be incorrect");
                        }
                    }
                } catch (SettingPathInconsistencyException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                }
            } else {
                // simple setting that is found in the template
                String defaultTemplateValue = templateDefinition.getSettingDefinition(indexedPath).getDefaultValue();
                // update the database field
                profileSettingRegularValuesToUpdate.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPath, defaultTemplateValue);
                Set<IndexedPath> revertedPaths = revertedProfileSettings.get(profileUniqueId);
                if (revertedPaths == null) {
                    revertedPaths = new HashSet<IndexedPath>();
                    revertedProfileSettings.put(profileUniqueId, revertedPaths);
                }
                revertedPaths.add(indexedPath);
            }
        }
    }

    /**
     * Writes template defaults for the subtree at currentBasicPath into
     * profileSettingRegularValuesToUpdate. A list node gets its count reset to the template
     * default, and its entries are rebuilt recursively. Any other node writes its own default and
     * recurses into its children with the same indices. indexedPathIndices is modified in place.
     */
    private void settingUpgrade_revertProfileSettingSubTree(ProfileSettings.ProfileSettingsUpdateCollection profileSettingRegularValuesToUpdate,
                                                            ProfileUniqueIdentifier profileUniqueId,
                                                            TemplateDefinition templateDefinition,
                                                            BasicPath currentBasicPath,
                                                            int indexedPathUsedIndices,
                                                            int[] indexedPathIndices,
                                                            Set<IndexedPath> silentlyHandledPaths) throws SettingPathInconsistencyException {
        if (currentBasicPath.isListNode()) {
            BasicPath itemPath = currentBasicPath.getListEntryPathOrNull();
            // The count path is addressed with the indices that lead to this list.
            IndexedPath indexedListCount = currentBasicPath.getListCountPathOrNull().createIndexedPath(indexedPathUsedIndices, indexedPathIndices);
            String defaultValueForCount = templateDefinition.getSettingDefinition(indexedListCount).getDefaultValue();
            // The template default count must parse as an int; a non-numeric default throws
            // NumberFormatException out of the upgrade.
            int listCount = Integer.parseInt(defaultValueForCount);
            profileSettingRegularValuesToUpdate.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedListCount, listCount);

            // we need to count the entries and create the resulting tree again, if we got more entries than before
            int maxAvailableIndexNow = indexedPathUsedIndices + 1;
            int[] pathIndices;
            // A new array is created only when the existing one is too short; the grown array has
            // maxAvailableIndexNow + 1 slots. Otherwise the caller's array is reused and its slot
            // is overwritten on each pass.
            if (maxAvailableIndexNow > indexedPathIndices.length) {
                pathIndices = new int[maxAvailableIndexNow + 1];
                for (int i = 0; i < indexedPathIndices.length; i++) {
                    pathIndices[i] = indexedPathIndices[i];
                }
            } else {
                pathIndices = indexedPathIndices;
            }
            // Rebuilds exactly listCount entries from the template's default count. For a default
            // of 3, the slot takes 0, 1 and 2, and each entry's subtree is reverted.
            for (int i = 0; i < listCount; i++) {
                pathIndices[maxAvailableIndexNow - 1] = i;
                settingUpgrade_revertProfileSettingSubTree(profileSettingRegularValuesToUpdate, profileUniqueId,
                        templateDefinition, itemPath, maxAvailableIndexNow, pathIndices, silentlyHandledPaths);
            }
        } else {
            IndexedPath indexedPath = currentBasicPath.createIndexedPath(indexedPathUsedIndices, indexedPathIndices);

            // Requires the template to define this indexed path; getSettingDefinition is used
            // without a containment check.
            String defaultTemplateValue = templateDefinition.getSettingDefinition(indexedPath).getDefaultValue();
            // update the database field
            profileSettingRegularValuesToUpdate.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPath, defaultTemplateValue);
            // Recorded so the caller skips later invalid entries at this path instead of reverting
            // them twice.
            silentlyHandledPaths.add(indexedPath);

            // Child nodes share the same indices, since they sit inside the same list entry.
            for (BasicPath child : currentBasicPath.getChildren()) {
                settingUpgrade_revertProfileSettingSubTree(profileSettingRegularValuesToUpdate, profileUniqueId,
                        templateDefinition, child, indexedPathUsedIndices, indexedPathIndices, silentlyHandledPaths);
            }
        }
    }

    /**
     * Reads all five tables and throws a SettingConsistencyException at the first rule that is
     * broken. Checks run in order: duplicates, value validity, missing globals, template paths,
     * missing template and profile settings, then cross references between templates, profiles and
     * their settings.
     */
    public void checkDatabaseConsistency(SettingsValidator settingsValidator) throws Exceptions.SettingConsistencyException {

        SettingsDatabaseTransactionCollection queryCollection
                = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        TemplatePropertiesQueryTransaction templatePropertiesQuery
                = new TemplatePropertiesQueryTransaction();
        ProfilesToTemplatesQueryTransaction profilesToTemplatesQuery
                = new ProfilesToTemplatesQueryTransaction();
        GlobalSettingsQueryTransaction globalSettingsQuery
                = new GlobalSettingsQueryTransaction();
        ProfileTemplatesQueryTransaction profileTemplatesQuery
                = new ProfileTemplatesQueryTransaction();
        ProfileSettingsQueryTransaction profileSettingsQuery
                = new ProfileSettingsQueryTransaction();

        queryCollection.addTransaction(templatePropertiesQuery);
        queryCollection.addTransaction(profilesToTemplatesQuery);
        queryCollection.addTransaction(globalSettingsQuery);
        queryCollection.addTransaction(profileTemplatesQuery);
        queryCollection.addTransaction(profileSettingsQuery);

        // All tables are read in one run; the checks below use only these results.
        queryCollection.run();


        TemplatePropertiesDatabaseEntryCollection templatePropertyCollection = templatePropertiesQuery.getResult();
        ProfilesToTemplatesDatabaseEntryCollection profileToTemplateCollection = profilesToTemplatesQuery.getResult();
        GlobalSettingsDatabaseEntryCollection globalSettingsCollection = globalSettingsQuery.getResult();
        ProfileTemplatesDatabaseEntryCollection profileTemplatesCollection = profileTemplatesQuery.getResult();
        ProfileSettingsDatabaseEntryCollection profileSettingsCollection = profileSettingsQuery.getResult();

        // Checked requirements:
        //   - a unique identifier cannot be defined multiple times
        //   - all global settings are stored
        //   - all templates store settings and all template settings belong to a template
        //   - all profiles are related to an existing template
        //   - all template settings are stored
        //   - all profile settings are stored
        //   - all stored values are valid via the definition (within the ranges and the cross checks are fulfilled)

        Map<String, TemplatePropertiesDatabaseEntry> hashedTemplateProperties = new HashMap<>();
        // Map.put returns the previous value for the key, so a non-null result means the same
        // template id occurs twice.
        for (TemplatePropertiesDatabaseEntry templateProperty : templatePropertyCollection) {
            TemplatePropertiesDatabaseEntry storedEntry = hashedTemplateProperties.put(templateProperty.getTemplateId(), templateProperty);
            if (storedEntry != null) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.PATH_IS_DEFINED_MULTIPLE_TIMES,
                        "",
                        String.format("Template is defined multiple times (%s)", templateProperty.getTemplateId()));
            }
        }

        Map<ProfileUniqueIdentifier, ProfilesToTemplatesDatabaseEntry> hashedProfileProperties = new HashMap<>();
        for (ProfilesToTemplatesDatabaseEntry profileProperty : profileToTemplateCollection) {
            // The same duplicate test is applied to profile ids in the profiles-to-templates
            // table.
            ProfilesToTemplatesDatabaseEntry storedEntry = hashedProfileProperties.put(profileProperty.getProfileUniqueId(), profileProperty);
            if (storedEntry != null) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.PATH_IS_DEFINED_MULTIPLE_TIMES,
                        "",
                        String.format("Profile is defined multiple times (%s)", profileProperty.getProfileUniqueId()));
            }
        }

        // Values and defaults go into separate collections, so each can be validated with its own
        // kind as the cross-check context.
        GlobalSettings.GlobalSettingsValueCollection hashedGlobalSettings = new GlobalSettings.GlobalSettingsValueCollection();
        GlobalSettings.GlobalSettingsValueCollection hashedGlobalDefaults = new GlobalSettings.GlobalSettingsValueCollection();
        for (GlobalSettingsDatabaseEntry globalSetting : globalSettingsCollection) {
            // the values are checked later on via the validity checks in the element definitions
            hashedGlobalSettings.addGlobalSetting(globalSetting.getPath(), globalSetting.getValue());
            hashedGlobalDefaults.addGlobalSetting(globalSetting.getPath(), globalSetting.getDefaultValue());
        }

        // Groups template rows by template id. A repeated path within one template is reported as
        // a duplicate.
        Map<String, Map<IndexedPath, String>> hashedTemplateSettings = new HashMap<String, Map<IndexedPath, String>>();
        for (ProfileTemplatesDatabaseEntry templateSetting : profileTemplatesCollection) {
            Map<IndexedPath, String> valueAtPathMap = hashedTemplateSettings.get(templateSetting.getTemplateId());
            if (valueAtPathMap == null) {
                valueAtPathMap = new HashMap<IndexedPath, String>();
                hashedTemplateSettings.put(templateSetting.getTemplateId(), valueAtPathMap);
            }

            String storedTemplateSetting = valueAtPathMap.put(templateSetting.getPath(), templateSetting.getValue());
            if (storedTemplateSetting != null) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.PATH_IS_DEFINED_MULTIPLE_TIMES,
                        "",
                        String.format("Template setting path is in use multiple times within a template (%s)", templateSetting.getPath().getPathAsString()));
            }
        }

        // hashedProfileSettings serves as the cross-check context for profile validity. The
        // per-profile map detects duplicates and backs the access stub.
        DatabaseCheckProfileSettingsValueCollection hashedProfileSettings = new DatabaseCheckProfileSettingsValueCollection();
        Map<ProfileUniqueIdentifier, Map<IndexedPath, String>> hashedProfileSettingValuesByProfile = new HashMap<ProfileUniqueIdentifier, Map<IndexedPath, String>>();
        for (ProfileSettingsDatabaseEntry profileSetting : profileSettingsCollection) {
            // the values are checked later on via the validity checks in the element definitions
            hashedProfileSettings.addProfileSettingResult(profileSetting.getProfileUniqueId(), profileSetting.getPath(), profileSetting.getValue());

            Map<IndexedPath, String> valueAtPathMap = hashedProfileSettingValuesByProfile.get(profileSetting.getProfileUniqueId());
            if (valueAtPathMap == null) {
                valueAtPathMap = new HashMap<IndexedPath, String>();
                hashedProfileSettingValuesByProfile.put(profileSetting.getProfileUniqueId(), valueAtPathMap);
            }

            String storedProfileSetting = valueAtPathMap.put(profileSetting.getPath(), profileSetting.getValue());
            if (storedProfileSetting != null) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.PATH_IS_DEFINED_MULTIPLE_TIMES,
                        "",
                        String.format("Profile setting path is in use multiple times within a profile (%s)", profileSetting.getPath().getPathAsString()));
            }
        }

        // Gives validity checks read access to the maps built above instead of the database.
        ValidityCheck.ValidityCheckSettingsAccessInterface validityCheckStub = new ValidityCheck.ValidityCheckSettingsAccessInterface() {

            private Map<ProfileUniqueIdentifier, Map<IndexedPath, String>> profileSettings = hashedProfileSettingValuesByProfile;
            private GlobalSettings.GlobalSettingsValueCollection globalSettings = hashedGlobalSettings;
            private Map<ProfileUniqueIdentifier, ProfilesToTemplatesDatabaseEntry> profileProperties = hashedProfileProperties;

            @Override
            public String readProfileStringValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath)
                    throws EntryNotFoundException {
                // Throws only when the profile has no rows at all. For a known profile, a path
                // without a row yields null from the map.
                Map<IndexedPath, String> settingsSet = this.profileSettings.get(profileUniqueId);

                if (settingsSet == null) {
                    throw new EntryNotFoundException(new ProfileUniqueKey(profileUniqueId, settingSubPath));
                }

                return settingsSet.get(settingSubPath);
            }

            @Override
            public int readProfileIntValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath)
                    throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
                // A null or non-numeric value makes Integer.parseInt throw NumberFormatException,
                // which is reported as InvalidConversionException.
                String stringValue = readProfileStringValue(profileUniqueId, settingSubPath);
                int intValue = 0;
                try {
                    intValue = Integer.parseInt(stringValue);
                } catch (NumberFormatException e) {
                    throw new ProfileSettings.InvalidConversionException();
                }
                return intValue;
            }

            @Override
            public String readGlobalStringValue(IndexedPath settingPath) throws EntryNotFoundException {

                try {
                    // A missing global is reported as EntryNotFoundException keyed by the global
                    // path, matching the interface contract.
                    return this.globalSettings.getValue(settingPath);
                } catch (Exceptions.SettingNotFoundException e) {
                    throw new EntryNotFoundException(new GlobalUniqueKey(settingPath));
                }
            }

            @Override
            public int readGlobalIntValue(IndexedPath settingPath)
                    throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
                String stringValue = readGlobalStringValue(settingPath);
                int intValue = 0;
                try {
                    intValue = Integer.parseInt(stringValue);
                } catch (NumberFormatException e) {
                    throw new ProfileSettings.InvalidConversionException();
                }
                return intValue;
            }

            // Returns profile ids ordered by list order. Entries with orders 3, 1 and 2 yield
            // their ids in the order 1, 2, 3.
            @Override
            public List<ProfileUniqueIdentifier> readExistingProfileUniqueIds() {
                List<ProfileUniqueIdentifier> profileUniqueIdentifiers = new LinkedList<ProfileUniqueIdentifier>();

                List<ProfilesToTemplatesDatabaseEntry> profilePropertiesUnsorted = new LinkedList<ProfilesToTemplatesDatabaseEntry>();
                profilePropertiesUnsorted.addAll(this.profileProperties.values());

                Collections.sort(profilePropertiesUnsorted, new Comparator<ProfilesToTemplatesDatabaseEntry>() {

                    @Override
                    public int compare(ProfilesToTemplatesDatabaseEntry object1,
                                       ProfilesToTemplatesDatabaseEntry object2) {
                        return object1.getListOrder() - object2.getListOrder();
                    }
                });

                for (ProfilesToTemplatesDatabaseEntry profilePropertiesElement : profilePropertiesUnsorted) {
                    profileUniqueIdentifiers.add(profilePropertiesElement.getProfileUniqueId());
                }
                return profileUniqueIdentifiers;
            }

        };

        // Each stored global value is validated against its element definition, with the other
        // stored values as context.
        for (GlobalSettings.GlobalSettingsValue globalSetting : hashedGlobalSettings) {
            // check if the items values are legal by comparing it against the definition
            SettingsElementDefinition globalSettingElementDefinition
                    = settingsValidator.getGlobalSettingElementDefinition(globalSetting.getPath().getBasicPath());

            try {
                globalSettingElementDefinition.checkGlobalSettingValidity(globalSetting.getPath(), globalSetting.getValue(), validityCheckStub, hashedGlobalSettings);
            } catch (ValidityCheckFailedExceptionCollection validityException) {
                // it seems the value is not valid... so report it
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.PATH_IS_DEFINED_MULTIPLE_TIMES,
                        "",
                        String.format("Global setting stores invalid value (%s, %s, %s)", globalSetting.getPath(), globalSetting.getValue(), validityException.getInternalErrorDescription()));
            }
        }

        // Stored defaults are validated as well, with the other defaults as their context.
        for (GlobalSettings.GlobalSettingsValue globalDefault : hashedGlobalDefaults) {
            // check if the items values are legal by comparing it against the definition
            SettingsElementDefinition globalSettingElementDefinition
                    = settingsValidator.getGlobalSettingElementDefinition(globalDefault.getPath().getBasicPath());

            try {
                globalSettingElementDefinition.checkGlobalSettingValidity(globalDefault.getPath(), globalDefault.getValue(), validityCheckStub, hashedGlobalDefaults);
            } catch (ValidityCheckFailedExceptionCollection validityException) {
                // it seems the value is not valid... so report it
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.PATH_IS_DEFINED_MULTIPLE_TIMES,
                        "",
                        String.format("Global setting stores invalid default value (%s, %s, %s)", globalDefault.getPath(), globalDefault.getValue(), validityException.getInternalErrorDescription()));
            }
        }

        // we also need to check that all global settings (not the nodes) are given
        for (SettingsElementDefinition definition : settingsValidator.getGlobalElementDefinitionIterator()) {

            // Every global definition that is neither a list nor inside a list must have a stored
            // row at its unindexed path. List contents are skipped because their paths carry
            // indices.
            BasicPath basicPath = definition.getBasicPath();

            if (definition.getIsList()) {
                ManagedLog.d(LOG_TAG, "Skipping list node: %s", basicPath);
                continue;
            }
            if (definition.getIsContainedInList()) {
                // this entry is part of a list, so the items will be on the next level, that we should look at
                continue;
            }

            try {
                // so we get a normal node, let's find a matching indexed path
                IndexedPath indexedPath = basicPath.createIndexedPath();

                try {
                    hashedGlobalSettings.getEntry(indexedPath);
                } catch (Exceptions.SettingNotFoundException e) {
                    throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PATH, "", String.format("Global setting is missing (%s)", indexedPath));
                }
            } catch (SettingPathInconsistencyException e) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PATH, "", String.format("Internal error: Setting path is malformed (%s)", e.getInternalErrorDescription()));
            }

        }

        // we also need to check every template setting (paths) against a definition
        for (Map.Entry<String, Map<IndexedPath, String>> settingEntry : hashedTemplateSettings.entrySet()) {
            Map<IndexedPath, String> settingsMap = settingEntry.getValue();

            Set<IndexedPath> templateSettingPaths = settingsMap.keySet();
            for (IndexedPath indexedPath : templateSettingPaths) {
                settingsValidator.getProfileSettingElemenDefinition(indexedPath.getBasicPath());
            }
        }

        // Every plain profile definition must be present in every stored template.
        for (SettingsElementDefinition definition : settingsValidator.getProfileElementDefinitionIterator()) {

            BasicPath basicPath = definition.getBasicPath();

            if (definition.getIsList()) {
                ManagedLog.d(LOG_TAG, "Skipping list node: %s", basicPath);
                continue;
            }
            if (definition.getIsContainedInList()) {
                // this entry is part of a list, so the items will be on the next level, that we should look at
                continue;
            }

            // so we get a normal node, let's find a matching indexed path
            try {
                IndexedPath indexedPath = basicPath.createIndexedPath();

                for (Map.Entry<String, Map<IndexedPath, String>> settingEntry : hashedTemplateSettings.entrySet()) {
                    Map<IndexedPath, String> settingsMap = settingEntry.getValue();
                    if (!settingsMap.containsKey(indexedPath)) {
                        throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PATH, "", String.format("Template setting is missing (%s, %s)", settingEntry.getKey(), indexedPath));
                    }
                }
            } catch (SettingPathInconsistencyException e) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PATH, "", String.format("Internal error: Setting path is malformed (%s)", e.getInternalErrorDescription()));
            }
        }

        // we need to check every profile against the definition
        for (Map.Entry<ProfileUniqueIdentifier, Map<IndexedPath, String>> settingEntry : hashedProfileSettingValuesByProfile.entrySet()) {
            ProfileUniqueIdentifier profileUniqueId = settingEntry.getKey();
            Map<IndexedPath, String> settingsMap = settingEntry.getValue();

            for (Map.Entry<IndexedPath, String> indexedPathEntry : settingsMap.entrySet()) {

                SettingsElementDefinition profileSettingDefinition = settingsValidator.getProfileSettingElemenDefinition(indexedPathEntry.getKey().getBasicPath());

                try {
                    profileSettingDefinition.checkProfileSettingValidity(profileUniqueId, indexedPathEntry.getKey(), indexedPathEntry.getValue(), validityCheckStub, hashedProfileSettings);
                } catch (ValidityCheckFailedExceptionCollection validityException) {
                    // it seems the value is not valid... so report it
                    throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.PATH_IS_DEFINED_MULTIPLE_TIMES,
                            "",
                            String.format("Profile setting stores invalid value (%s, %s, %s, %s)", profileUniqueId, indexedPathEntry.getKey(), indexedPathEntry.getValue(), validityException.getInternalErrorDescription()));
                }

            }
        }

        // we also need to check that all profile settings (not the nodes) are given
        for (SettingsElementDefinition definition : settingsValidator.getProfileElementDefinitionIterator()) {

            // Every plain profile definition must be stored for every profile that has rows.
            BasicPath basicPath = definition.getBasicPath();

            if (definition.getIsList()) {
                ManagedLog.d(LOG_TAG, "Skipping list node: %s", basicPath);
                continue;
            }
            if (definition.getIsContainedInList()) {
                // this entry is part of a list, so the items will be on the next level, that we should look at
                continue;
            }

            try {
                // so we get a normal node, let's find a matching indexed path
                IndexedPath indexedPath = basicPath.createIndexedPath();

                for (Map.Entry<ProfileUniqueIdentifier, Map<IndexedPath, String>> settingEntry : hashedProfileSettingValuesByProfile.entrySet()) {
                    Map<IndexedPath, String> settingsMap = settingEntry.getValue();
                    if (!settingsMap.containsKey(indexedPath)) {
                        throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PATH, "", String.format("Profile setting is missing (%s, %s)", settingEntry.getKey(), indexedPath));
                    }
                }
            } catch (SettingPathInconsistencyException e) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PATH, "", String.format("Internal error: Setting path is malformed (%s)", e.getInternalErrorDescription()));
            }
        }

        // Templates and template settings must reference each other, profiles must point at stored
        // templates, and profiles and profile settings must reference each other.
        for (Map.Entry<String, TemplatePropertiesDatabaseEntry> entry : hashedTemplateProperties.entrySet()) {
            TemplatePropertiesDatabaseEntry templateProperty = entry.getValue();
            // every template has to store settings
            if (!hashedTemplateSettings.containsKey(templateProperty.getTemplateId())) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PROFILE_ID, "", String.format("Template does not store settings (%s)", templateProperty.getTemplateId()));
            }
        }
        for (Map.Entry<String, Map<IndexedPath, String>> settingEntry : hashedTemplateSettings.entrySet()) {
            String templateId = settingEntry.getKey();
            if (!hashedTemplateProperties.containsKey(templateId)) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PROFILE_ID, "", String.format("Template settings in use without template definition (%s)", templateId));
            }
        }
        for (Map.Entry<ProfileUniqueIdentifier, ProfilesToTemplatesDatabaseEntry> entry : hashedProfileProperties.entrySet()) {
            ProfilesToTemplatesDatabaseEntry profileProperty = entry.getValue();
            if (!hashedTemplateProperties.containsKey(profileProperty.getTemplateId())) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PROFILE_ID, "", String.format("Profile references unknown template (%s, %s)", profileProperty.getProfileUniqueId(), profileProperty.getTemplateId()));
            }
        }
        for (Map.Entry<ProfileUniqueIdentifier, ProfilesToTemplatesDatabaseEntry> entry : hashedProfileProperties.entrySet()) {
            ProfilesToTemplatesDatabaseEntry profileProperty = entry.getValue();
            // every profile has to store settings
            if (!hashedProfileSettingValuesByProfile.containsKey(profileProperty.getProfileUniqueId())) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PROFILE_ID, "", String.format("Profile does not store settings (%s)", profileProperty.getProfileUniqueId()));
            }
        }
        for (Map.Entry<ProfileUniqueIdentifier, Map<IndexedPath, String>> settingEntry : hashedProfileSettingValuesByProfile.entrySet()) {
            ProfileUniqueIdentifier profileUniqueId = settingEntry.getKey();
            if (!hashedProfileProperties.containsKey(profileUniqueId)) {
                throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PROFILE_ID, "", String.format("Profile settings in use without profile definition (%s)", profileUniqueId));
            }
        }
    }

    /**
     * Creates a profile for templateId from the template's stored settings and returns its
     * definition. Row id and list order each come from getNextValueFrom over the existing rows,
     * unless an id override is given. If the stored current-profile id is missing or invalid, the
     * new profile becomes the current one.
     */
    public ProfileDefinition createProfileDefinition(IndexedPath currentProfileGlobalSettingIndexedPath, String templateId, ProfileUniqueIdentifier profileUniqueIdOverrideOrNull, String profileNameByUser) throws Exceptions.SettingConsistencyException, SettingsDatabaseException, ValidityCheckFailedException {
        // check if the profile name is empty
        if (!AGEphoneProfile.allowEmptyProfileName() && TextUtils.isEmpty(profileNameByUser)) {
            throw new ValidityCheckFailedException(null, (UniqueKey) null, profileNameByUser, StringFormatter.getString(R.string.error_message_profile_name_is_empty), "The profile name is not allowed to be empty");
        }

        SettingsDatabaseTransactionCollection queryCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        GlobalSettingsQueryTransaction globalSettingsQuery
                = new GlobalSettingsQueryTransaction();
        ProfilesToTemplatesQueryTransaction profilesToTemplatesQuery
                = new ProfilesToTemplatesQueryTransaction();
        // Only rows of the requested template are loaded.
        ProfileTemplatesQueryTransaction profileTemplatesQuery
                = new ProfileTemplatesQueryTransaction(templateId);

        queryCollection.addTransaction(globalSettingsQuery);
        queryCollection.addTransaction(profilesToTemplatesQuery);
        queryCollection.addTransaction(profileTemplatesQuery);

        queryCollection.run();


        GlobalSettingsDatabaseEntryCollection globalSettingsCollection = globalSettingsQuery.getResult();
        ProfilesToTemplatesDatabaseEntryCollection profileToTemplateCollection = profilesToTemplatesQuery.getResult();
        ProfileTemplatesDatabaseEntryCollection profileTemplatesCollection = profileTemplatesQuery.getResult();

        // A template without stored settings cannot seed a profile, so creation stops before
        // anything is written.
        if (profileTemplatesCollection.size() == 0) {
            throw new SettingsDatabaseException(SettingsDatabaseException.DatabaseExceptionType.CONSISTENCY_EXCEPTION, "No settings found for templateId: %s", templateId);
        }

        // 1.) check if the profile name is unique
        if (AGEphoneProfile.enforceUniqueProfileNames() == true) {
            for (ProfilesToTemplatesDatabaseEntry profileEntry : profileToTemplateCollection) {
                if (profileNameByUser.equals(profileEntry.getProfileNameByUser()) == true) {
                    throw new ValidityCheckFailedException(null, (UniqueKey) null, profileNameByUser, StringFormatter.getString(R.string.error_message_profile_name_is_not_unique), "The profile name is not unique");
                }
            }
        }

        // 2.) create a profile definition

        // check for the next position in the list
        // and find the next valid identifier

        ArrayList<Integer> profileRowIds = new ArrayList<Integer>(profileToTemplateCollection.size());
        ArrayList<Integer> listOrders = new ArrayList<Integer>(profileToTemplateCollection.size());
        // Row ids and list orders are collected separately because each gets its own next value.
        for (ProfilesToTemplatesDatabaseEntry profileEntry : profileToTemplateCollection) {
            profileRowIds.add(profileEntry.getId());
            listOrders.add(profileEntry.getListOrder());
        }

        // With stored list orders [1, 2, 4] the new order is 5; with no profiles it is 1.
        int nextListOrder = this.getNextValueFrom(listOrders);
        ProfileUniqueIdentifier profileUniqueId;
        // An override id is used as given; otherwise the id comes from the next row id and the
        // template id, for example row ids [1, 3] give 4.
        if (profileUniqueIdOverrideOrNull != null) {
            profileUniqueId = profileUniqueIdOverrideOrNull;
        } else {
            profileUniqueId = ProfileUniqueIdentifier.getOrCreate(this.getNextValueFrom(profileRowIds), templateId);
        }

        ProfileDefinitionCollection profileDefinitionCollection = new ProfileDefinitionCollection();

        // The list index is the current profile count, which places the new profile after all
        // existing ones.
        ProfileDefinition newProfile = new ProfileDefinition(profileUniqueId, templateId, nextListOrder, profileToTemplateCollection.size(), profileNameByUser);
        profileDefinitionCollection.addProfileDefinition(newProfile);

        for (ProfilesToTemplatesDatabaseEntry profileToTemplateEntry : profileToTemplateCollection) {

            boolean sameProfileUniqueId = profileToTemplateEntry.getProfileUniqueId().equals(newProfile.getProfileUniqueId());
            boolean sameListOrder = profileToTemplateEntry.getListOrder() == newProfile.getListOrder();
            boolean sameIdentifyByUser = profileToTemplateEntry.getProfileNameByUser().equals(newProfile.getProfileNameByUser());
        }

        ProfileSettings.ProfileSettingsUpdateCollection newProfileSettings = new ProfileSettings.ProfileSettingsUpdateCollection();

        // Each template row is copied as a profile row under the new id. A path that appears twice
        // raises DuplicateEntryException.
        for (ProfileTemplatesDatabaseEntry profileTemplateEntry : profileTemplatesCollection) {

            try {
                newProfileSettings.addProfileSettingUpdate(profileUniqueId, profileTemplateEntry.getPath(), profileTemplateEntry.getValue());
            } catch (Exceptions.SettingConsistencyException e) {
                // this should never happen (since this would indicate a broken template with multiple occurring path identifiers)
                throw new DuplicateEntryException(profileTemplateEntry.getUniqueKey());
            }
        }

        SettingsDatabaseTransactionCollection transactionCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        ProfilesToTemplatesUpdateTransaction profilesToTemplatesTransaction = new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, profileDefinitionCollection);
        ProfileSettingsUpdateTransaction profileSettingsTransaction = new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, newProfileSettings, false);
        transactionCollection.addTransaction(profilesToTemplatesTransaction);
        transactionCollection.addTransaction(profileSettingsTransaction);

        // potentially correct the current profile setting, if not valid anymore
        boolean correctGlobalSetting = false;
        // The current-profile setting is corrected when it is invalid or missing. A missing row is
        // logged as a warning.
        try {
            GlobalSettingsDatabaseEntry currentProfileEntry = globalSettingsCollection.getEntry(GlobalSettingsDatabaseEntry.createUniqueKey(currentProfileGlobalSettingIndexedPath));
            ProfileUniqueIdentifier currentProfileId = ProfileUniqueIdentifier.get(currentProfileEntry.getStringValue());

            if (currentProfileId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
                // we have to update it
                correctGlobalSetting = true;
            }
        } catch (EntryNotFoundException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
            correctGlobalSetting = true;
        }

        if (correctGlobalSetting == true) {
            // global settings
            GlobalSettings.GlobalSettingsValueCollection globalSettingsToUpdate = new GlobalSettings.GlobalSettingsValueCollection();
            globalSettingsToUpdate.addGlobalSetting(currentProfileGlobalSettingIndexedPath, profileUniqueId.toString());
            // Written in the same run as the profile, so the new profile becomes current together
            // with its creation.
            transactionCollection.addTransaction(new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, globalSettingsToUpdate));
        }

        transactionCollection.run();

        return newProfile;
    }

    /**
     * Returns one more than the largest value, or 1 for an empty list. For [3, 7, 5] it returns 8,
     * and Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    private int getNextValueFrom(List<Integer> indexList) {
        int newIndex = 0;
        if (indexList.isEmpty() == false) {
            newIndex = Collections.max(indexList);
        }
        return ++newIndex;
    }

    /**
     * Copies all settings of an existing profile into a new profile with the same template and the
     * given name. The largest row id plus one is used both to build the new unique id and as its
     * list order.
     */
    public ProfileDefinition cloneProfileDefinition(ProfileDefinition profileDefinitionToClone, String profileNameByUser) throws Exceptions.SettingConsistencyException, ValidityCheckFailedException {
        // check if the profile name is empty
        if (!AGEphoneProfile.allowEmptyProfileName() && TextUtils.isEmpty(profileNameByUser)) {
            throw new ValidityCheckFailedException(null, (UniqueKey) null, profileNameByUser, StringFormatter.getString(R.string.error_message_profile_name_is_empty), "The profile name is not allowed to be empty");
        }

        SettingsDatabaseTransactionCollection queryCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        // Only the source profile's settings are read, together with all profile definitions.
        ProfileSettingsQueryTransaction profileSettingsQuery
                = new ProfileSettingsQueryTransaction(profileDefinitionToClone.getProfileUniqueId());

        ProfilesToTemplatesQueryTransaction profilesToTemplatesQuery
                = new ProfilesToTemplatesQueryTransaction();
        queryCollection.addTransaction(profileSettingsQuery);
        queryCollection.addTransaction(profilesToTemplatesQuery);

        queryCollection.run();


        ProfileSettingsDatabaseEntryCollection profileSettingsCollection = profileSettingsQuery.getResult();
        ProfilesToTemplatesDatabaseEntryCollection profileToTemplateCollection = profilesToTemplatesQuery.getResult();

        boolean oldProfileDefinitionExistsInDatabase = false;

        for (ProfilesToTemplatesDatabaseEntry profileEntry : profileToTemplateCollection) {
            // The uniqueness rule is checked against every existing profile, including the one
            // being cloned.
            if (AGEphoneProfile.enforceUniqueProfileNames() == true) {
                if (profileNameByUser.equals(profileEntry.getProfileNameByUser()) == true) {
                    throw new ValidityCheckFailedException(null, (UniqueKey) null, profileNameByUser, StringFormatter.getString(R.string.error_message_profile_name_is_not_unique), "The profile name is not unique");
                }
            }

            if (profileDefinitionToClone.getProfileUniqueId() == profileEntry.getProfileUniqueId()) {
                oldProfileDefinitionExistsInDatabase = true;
            }
        }

        // Cloning a profile that is not stored is refused before anything is written.
        if (oldProfileDefinitionExistsInDatabase == false) {
            throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PROFILE_ID, "Profile to clone is not stored in the settings database",
                    String.format("%s (%s)", "Profile to clone is not stored in the settings database", profileDefinitionToClone.getProfileUniqueId()));
        }

        // 2.) create a profile definition

        // check for the next position in the list
        // and find the next valid identifier

        int lastProfileId = 0;
        // Finds the largest row id; with no rows it stays 0.
        for (ProfilesToTemplatesDatabaseEntry profileEntry : profileToTemplateCollection) {
            if (lastProfileId < profileEntry.getId()) {
                lastProfileId = profileEntry.getId();
            }
        }

        // With row ids 1 and 3 the clone receives 4 as both its id number and its list order.
        int nextListIndex = lastProfileId + 1;
        ProfileUniqueIdentifier profileUniqueId = ProfileUniqueIdentifier.getOrCreate(nextListIndex, profileDefinitionToClone.getTemplateId());

        ProfileDefinitionCollection profileDefinitionCollection = new ProfileDefinitionCollection();
        // The list index is the current profile count, placing the clone after the existing
        // profiles.
        ProfileDefinition newProfileDefinition = new ProfileDefinition(profileUniqueId, profileDefinitionToClone.getTemplateId(), nextListIndex, profileToTemplateCollection.size(), profileNameByUser);
        profileDefinitionCollection.addProfileDefinition(newProfileDefinition);

        for (ProfilesToTemplatesDatabaseEntry profileToTemplateEntry : profileToTemplateCollection) {

            boolean sameProfileUniqueId = profileToTemplateEntry.getProfileUniqueId().equals(newProfileDefinition.getProfileUniqueId());
            boolean sameListOrder = profileToTemplateEntry.getListOrder() == newProfileDefinition.getListOrder();
            boolean sameIdentifyByUser = profileToTemplateEntry.getProfileNameByUser().equals(newProfileDefinition.getProfileNameByUser());
        }

        ProfileSettings.ProfileSettingsUpdateCollection newProfileSettings = new ProfileSettings.ProfileSettingsUpdateCollection();

        // copy the settings of the old profile to the new one
        for (ProfileSettingsDatabaseEntry oldCollectionProfileSettingsEntry : profileSettingsCollection) {
            try {
                newProfileSettings.addProfileSettingUpdate(profileUniqueId, oldCollectionProfileSettingsEntry.getPath(), oldCollectionProfileSettingsEntry.getValue());
            } catch (Exceptions.SettingConsistencyException e) {
                // this should never happen, since there are no multiple definitions possible
                throw new DuplicateEntryException(oldCollectionProfileSettingsEntry.getUniqueKey());
            }
        }

        SettingsDatabaseTransactionCollection transactionCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        ProfilesToTemplatesUpdateTransaction profilesToTemplatesTransaction = new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, profileDefinitionCollection);
        ProfileSettingsUpdateTransaction profileSettingsTransaction = new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, newProfileSettings, false);
        transactionCollection.addTransaction(profilesToTemplatesTransaction);
        transactionCollection.addTransaction(profileSettingsTransaction);

        transactionCollection.run();

        return newProfileDefinition;
    }

    /**
     * Moves a profile to position newListIndex in list-order order. The list orders of the
     * profiles between the old and new positions are rotated by one step, and only the rows whose
     * order changes are written.
     */
    public void shiftListPositionOfProfileDefinition(ProfileDefinition profileDefinition, int newListIndex) throws Exceptions.SettingConsistencyException {

        SettingsDatabaseTransactionCollection queryCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        ProfilesToTemplatesQueryTransaction profilesToTemplatesQuery = new ProfilesToTemplatesQueryTransaction();
        queryCollection.addTransaction(profilesToTemplatesQuery);

        queryCollection.run();
        ProfilesToTemplatesDatabaseEntryCollection profileToTemplateCollection = profilesToTemplatesQuery.getResult();

        // TODO sort them in the SQL statement?
        List<ProfilesToTemplatesDatabaseEntry> profileDatabaseEntries = new ArrayList<ProfilesToTemplatesDatabaseEntry>(profileToTemplateCollection.size());

        boolean oldProfileDefinitionExistsInDatabase = false;
        ProfilesToTemplatesDatabaseEntry oldProfileDBEntry = null;

        // Collects all rows and finds the row of the profile being moved.
        for (ProfilesToTemplatesDatabaseEntry profileEntry : profileToTemplateCollection) {

            if (profileDefinition.getProfileUniqueId() == profileEntry.getProfileUniqueId()) {
                oldProfileDefinitionExistsInDatabase = true;
                oldProfileDBEntry = profileEntry;
            }

            profileDatabaseEntries.add(profileEntry);
        }

        if (oldProfileDefinitionExistsInDatabase != true) {
            String userDisplayableErrorMessage = String.format("Profile to shift is not stored within the database (%s)",
                    profileDefinition.getProfileNameByUser());
            String internalErrorMessage = String.format("Profile to shift is not stored within the database (%s, %s)",
                    profileDefinition.getProfileUniqueId(), profileDefinition.getProfileNameByUser());
            throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PROFILE_ID,
                    userDisplayableErrorMessage, internalErrorMessage);
        }

        // Only indices at or beyond the profile count are rejected here. A negative value reaches
        // List.get and throws IndexOutOfBoundsException.
        if (newListIndex >= profileDatabaseEntries.size()) {
            String userDisplayableErrorMessage = String.format("Profile should get shifted to invalid position (%s)",
                    profileDefinition.getProfileNameByUser());
            String internalErrorMessage = String.format("Profile should get shifted to invalid position (%d, %s, %s)",
                    newListIndex, profileDefinition.getProfileUniqueId(), profileDefinition.getProfileNameByUser());
            throw new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PATH,
                    userDisplayableErrorMessage, internalErrorMessage);
        }

        // sort it ascending by list order
        Collections.sort(profileDatabaseEntries, new Comparator<ProfilesToTemplatesDatabaseEntry>() {
            @Override
            public int compare(ProfilesToTemplatesDatabaseEntry lhs, ProfilesToTemplatesDatabaseEntry rhs) {
                return lhs.getListOrder() - rhs.getListOrder();
            }
        });

        // find the old profile
        int oldProfileIndex = profileDatabaseEntries.indexOf(oldProfileDBEntry);
        // The moved profile takes over the list order of the row currently at the target position.
        ProfilesToTemplatesDatabaseEntry newProfileDBEntry = profileDatabaseEntries.get(newListIndex);

        // Moving to its own position writes nothing.
        if (oldProfileIndex == newListIndex) {
            // not necessarily an error, e.g. if multiple profiles are sent to the same position
            ManagedLog.i(LOG_TAG, "Profile to shift is already at the requested position");
            return;
        }

        // increment is the direction of the move; decrement points back, so each passed-over row
        // takes its neighbour's order on the side the profile came from.
        boolean movesToHigherIndex = oldProfileIndex < newListIndex;
        int increment = (movesToHigherIndex) ? 1 : -1;
        int decrement = -1 * increment;
        int delta = Math.abs(newListIndex - oldProfileIndex);

        ProfileDefinitionCollection shiftedProfileDefinitions = new ProfileDefinitionCollection();

        // actually move the element
        shiftedProfileDefinitions.addProfileDefinition(new ProfileDefinition(
                oldProfileDBEntry.getProfileUniqueId(),
                oldProfileDBEntry.getTemplateId(),
                newProfileDBEntry.getListOrder(),
                newProfileDBEntry.getListOrder(),
                oldProfileDBEntry.getProfileNameByUser()));

        // keep in mind, that we move by 1 in a specific direction, so the others are moved by (1 * incrementDecrement) in the opposite direction
        for (int i = 1; i <= delta; i++) {
            ProfilesToTemplatesDatabaseEntry profileDBEntry = profileDatabaseEntries.get(oldProfileIndex + (increment * i));

            ProfilesToTemplatesDatabaseEntry targetDBEntry = profileDatabaseEntries.get(oldProfileIndex + (increment * i) + decrement);

            shiftedProfileDefinitions.addProfileDefinition(new ProfileDefinition(
                    profileDBEntry.getProfileUniqueId(),
                    profileDBEntry.getTemplateId(),
                    targetDBEntry.getListOrder(),
                    targetDBEntry.getListOrder(),
                    profileDBEntry.getProfileNameByUser()));
        }

        SettingsDatabaseTransactionCollection transactionCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);
        // The moved profile and every shifted row are written in one update.
        transactionCollection.addTransaction(new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, shiftedProfileDefinitions));

        transactionCollection.run();
    }

    /**
     * Renames a profile. Its id, template, list order and list index are written back as given.
     */
    public void updateProfileDefinition(ProfileDefinition profileDefinition, String profileNameByUser) throws ValidityCheckFailedException {
        // check if the profile name is empty
        if (!AGEphoneProfile.allowEmptyProfileName() && TextUtils.isEmpty(profileNameByUser)) {
            throw new ValidityCheckFailedException(null, (UniqueKey) null, profileNameByUser, StringFormatter.getString(R.string.error_message_profile_name_is_empty), "The profile name is not allowed to be empty");
        }

        SettingsDatabaseTransactionCollection queryCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        ProfilesToTemplatesQueryTransaction profilesToTemplatesQuery
                = new ProfilesToTemplatesQueryTransaction();
        queryCollection.addTransaction(profilesToTemplatesQuery);

        queryCollection.run();


        ProfilesToTemplatesDatabaseEntryCollection profileToTemplateCollection = profilesToTemplatesQuery.getResult();

        for (ProfilesToTemplatesDatabaseEntry entry : profileToTemplateCollection) {

            ManagedLog.d(LOG_TAG, "Existing profile definition: id: %d, profileUniqueId: %s, templateId: %s, listOrder:%d, profileNameByUser: %s",
                    entry.getId(), entry.getProfileUniqueId(), entry.getTemplateId(), entry.getListOrder(), entry.getProfileNameByUser());

            if (AGEphoneProfile.enforceUniqueProfileNames() == true) {
                // The profile's own current name does not count as a clash, so saving an unchanged
                // name succeeds.
                if (profileDefinition.getProfileUniqueId() != entry.getProfileUniqueId() &&
                        profileNameByUser.equals(entry.getProfileNameByUser()) == true) {
                    throw new ValidityCheckFailedException(null, (UniqueKey) null, profileNameByUser, StringFormatter.getString(R.string.error_message_profile_name_is_not_unique), "The profile name is not unique");
                }
            }
        }

        ProfileDefinitionCollection profileDefinitions = new ProfileDefinitionCollection();

        // Only the name changes. The other fields come from the passed definition, not from the
        // database.
        ProfileDefinition newProfileDefinition = new ProfileDefinition(profileDefinition.getProfileUniqueId(), profileDefinition.getTemplateId(), profileDefinition.getListOrder(), profileDefinition.getListIndex(), profileNameByUser);
        profileDefinitions.addProfileDefinition(newProfileDefinition);

        ManagedLog.d(LOG_TAG, "Updated profile definition: profileUniqueId: %s, templateId: %s (%s), listOrder:%d (%s), profileNameByUser: %s (%s)",
                newProfileDefinition.getProfileUniqueId(), newProfileDefinition.getTemplateId(), profileDefinition.getTemplateId(),
                newProfileDefinition.getListOrder(), profileDefinition.getListOrder(),
                newProfileDefinition.getProfileNameByUser(), profileDefinition.getProfileNameByUser());

        SettingsDatabaseTransactionCollection transactionCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        transactionCollection.addTransaction(new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, profileDefinitions));

        transactionCollection.run();
    }

    /**
     * Deletes a profile's settings and definition. When it is the current profile, the
     * current-profile setting moves to the profile just before it in list order, or to the second
     * profile when it was first.
     */
    public void deleteProfileDefinition(IndexedPath currentProfileGlobalSettingIndexedPath, ProfileDefinition profileDefinitionToDelete) {

        SettingsDatabaseTransactionCollection queryCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        GlobalSettingsQueryTransaction globalSettingsQuery
                = new GlobalSettingsQueryTransaction();
        ProfilesToTemplatesQueryTransaction profilesToTemplatesQuery
                = new ProfilesToTemplatesQueryTransaction();
        queryCollection.addTransaction(globalSettingsQuery);
        queryCollection.addTransaction(profilesToTemplatesQuery);

        queryCollection.run();


        GlobalSettingsDatabaseEntryCollection globalSettingsCollection = globalSettingsQuery.getResult();
        ProfilesToTemplatesDatabaseEntryCollection profileToTemplateCollection = profilesToTemplatesQuery.getResult();

        ProfileDefinitionCollection profileDefinitions = new ProfileDefinitionCollection();   // cannot use 'profileToTemplateCollection' as it has the wrong type
        profileDefinitions.addProfileDefinition(profileDefinitionToDelete);

        SettingsDatabaseTransactionCollection transactionCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        // All settings of the profile are deleted by its id, before the definition row in the same
        // collection.
        ProfileSettingsUpdateTransaction profileSettingsTransaction = new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, profileDefinitionToDelete.getProfileUniqueId());
        ProfilesToTemplatesUpdateTransaction profilesToTemplatesTransaction = new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, profileDefinitions);
        transactionCollection.addTransaction(profileSettingsTransaction);
        transactionCollection.addTransaction(profilesToTemplatesTransaction);

        // potentially correct the current profile setting, if not valid anymore
        try {
            GlobalSettingsDatabaseEntry currentProfileEntry = globalSettingsCollection.getEntry(GlobalSettingsDatabaseEntry.createUniqueKey(currentProfileGlobalSettingIndexedPath));
            ProfileUniqueIdentifier currentProfileId = ProfileUniqueIdentifier.get(currentProfileEntry.getStringValue());

            // Identifiers are compared with ==. When they differ, no replacement is written.
            if (profileDefinitionToDelete.getProfileUniqueId() == currentProfileId) {
                // we have to update it

                // select the profile in front of the current one
                ProfileUniqueIdentifier backupProfileId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;

                // sort the profiles based on their position
                LinkedList<ProfilesToTemplatesDatabaseEntry> sortedProfiles = new LinkedList<ProfilesToTemplatesDatabaseEntry>();
                for (ProfilesToTemplatesDatabaseEntry profilesToTemplatesEntry : profileToTemplateCollection) {
                    sortedProfiles.add(profilesToTemplatesEntry);
                }

                Collections.sort(sortedProfiles, new Comparator<ProfilesToTemplatesDatabaseEntry>() {
                    @Override
                    public int compare(ProfilesToTemplatesDatabaseEntry lhs, ProfilesToTemplatesDatabaseEntry rhs) {
                        return lhs.getListOrder() - rhs.getListOrder();
                    }
                });

                // The loop keeps the last profile passed before the current one. With A1, B2, C3,
                // deleting current B selects A.
                for (ProfilesToTemplatesDatabaseEntry profilesToTemplatesEntry : sortedProfiles) {
                    ProfileUniqueIdentifier curr = profilesToTemplatesEntry.getProfileUniqueId();
                    if (curr == currentProfileId) {
                        break;
                    } else {
                        backupProfileId = curr;
                    }
                }
                // Deleting the first profile selects the second. With a single profile,
                // INVALID_PROFILE_UNIQUE_ID is stored.
                if (backupProfileId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID && sortedProfiles.size() > 1) {
                    // the current profile is the first in the list, so select the second one instead
                    backupProfileId = sortedProfiles.get(1).getProfileUniqueId();
                }

                GlobalSettings.GlobalSettingsValueCollection globalSettings = new GlobalSettings.GlobalSettingsValueCollection();
                globalSettings.addGlobalSetting(currentProfileGlobalSettingIndexedPath, backupProfileId.toString());
                transactionCollection.addTransaction(new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, globalSettings));
            }
        } catch (Exceptions.SettingBaseException e) {
            // A missing or unreadable current-profile row is logged, and the deletion still runs
            // without a replacement.
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }


        transactionCollection.run();
    }

    /**
     * Updates the given settings in the database.
     *
     * @param globalSettingsToUpdate  contains the new Global Settings
     * @param profileSettingsToUpdate contains the new profile settings
     */
    public void updateSettings(GlobalSettings.GlobalSettingsValueCollection globalSettingsToUpdate,
                               ProfileSettings.ProfileSettingsValueCollection profileSettingsToUpdate) {

        // A null argument adds no transaction; with both null an empty collection runs.
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        if (globalSettingsToUpdate != null) {
            collection.addTransaction(new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, globalSettingsToUpdate));
        }
        if (profileSettingsToUpdate != null) {
            // This passes true as the last argument, unlike the upgrade and profile creation
            // paths, which pass false.
            collection.addTransaction(new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, profileSettingsToUpdate, true));
        }

        collection.run();
    }

    /**
     * Writes the result of a settings migration in one run. Each null argument skips its part.
     * Defaults go before values, and global deletes come after both. Profile removals delete the
     * paths from both profile settings and template settings.
     */
    void migrateSettings(GlobalSettings.GlobalSettingsValueCollection newGlobalRegularValues,
                         GlobalDefaultValueCollection newGlobalDefaults,
                         GlobalSettings.GlobalSettingsValueCollection globalSettingsToRemove,
                         ProfileSettings.ProfileSettingsUpdateCollection newProfileRegularValues,
                         TemplateSettings.TemplateSettingsUpdateCollection newProfileDefaultValues,
                         Set<IndexedPath> newProfileSettingsToRemove,
                         Map<ProfileUniqueIdentifier, ProfileDefinition> deletedProfileIds
    ) {
        SettingsDatabaseTransactionCollection migrationCollection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        if (newGlobalDefaults != null) {
            // New global defaults use the defaults-only constructor, so current global values stay
            // unchanged.
            migrationCollection.addTransaction(new GlobalSettingsUpdateTransaction(newGlobalDefaults));
        }

        if (newGlobalRegularValues != null) {
            // this will add the global settings that have changed their value
            migrationCollection.addTransaction(new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, newGlobalRegularValues));
        }

        if (globalSettingsToRemove != null) {
            migrationCollection.addTransaction(new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, globalSettingsToRemove));
        }

        if (newProfileDefaultValues != null) {
            // Template values are converted into template setting definitions keyed by template id
            // and path, the form the template update transaction takes.
            TemplateSettingDefinitionCollection templateSettingDefinitionCollection = new TemplateSettingDefinitionCollection();

            for (TemplateSettings.TemplateSettingsValue templateSetting : newProfileDefaultValues) {
                templateSettingDefinitionCollection.addOrReplaceTemplateSetting(templateSetting.getTemplateId(), templateSetting.getPath(), templateSetting.getValue());
            }

            migrationCollection.addTransaction(new ProfileTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, templateSettingDefinitionCollection));
        }

        if (newProfileRegularValues != null) {
            // this will add the profile settings that have changed their value
            migrationCollection.addTransaction(new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, newProfileRegularValues, false));
        }

        if (newProfileSettingsToRemove != null) {
            // remove the profile settings from the ProfileSettings table
            migrationCollection.addTransaction(new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, newProfileSettingsToRemove));
            // remove the template settings from the ProfileTemplates table as well
            Set<TemplateSettingDefinition> profileSettingsToRemove = new HashSet<TemplateSettingDefinition>();
            // Each path is wrapped with an empty value; only the path is used to match template
            // rows.
            for (IndexedPath indexedPath : newProfileSettingsToRemove) {
                profileSettingsToRemove.add(new TemplateSettingDefinition(indexedPath, ""));
            }
            migrationCollection.addTransaction(new ProfileTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, profileSettingsToRemove));
        }

        migrationCollection.run();
    }

    /**
     * Runs a single query over the whole global settings table and returns its result.
     */
    public final GlobalSettingsDatabaseEntryCollection getGlobalSettingsDatabaseEntries() {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        GlobalSettingsQueryTransaction query = new GlobalSettingsQueryTransaction();
        collection.addTransaction(query);

        collection.run();

        return query.getResult();
    }

    /**
     * Reads template settings of every template in one query.
     */
    public final ProfileTemplatesDatabaseEntryCollection getProfileTemplatesDatabaseEntries() {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        ProfileTemplatesQueryTransaction query = new ProfileTemplatesQueryTransaction();
        collection.addTransaction(query);

        collection.run();

        return query.getResult();
    }

    /**
     * Restricts the template settings query to one template id.
     */
    public final ProfileTemplatesDatabaseEntryCollection getProfileTemplatesDatabaseEntriesForTemplateId(String templateId) {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        ProfileTemplatesQueryTransaction query = new ProfileTemplatesQueryTransaction(templateId);
        collection.addTransaction(query);

        collection.run();

        return query.getResult();
    }

    /**
     * Reads the template settings table through the TemplateSettings query transaction.
     */
    public final TemplateSettingsDatabaseEntryCollection getTemplateSettingsDatabaseEntries() {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        TemplateSettingsQueryTransaction query = new TemplateSettingsQueryTransaction();
        collection.addTransaction(query);

        collection.run();

        return query.getResult();
    }

    /**
     * Reads the settings of all profiles.
     */
    public final ProfileSettingsDatabaseEntryCollection getProfileSettingsDatabaseEntries() {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        ProfileSettingsQueryTransaction query = new ProfileSettingsQueryTransaction();
        collection.addTransaction(query);

        collection.run();

        return query.getResult();
    }

    /**
     * Restricts the profile settings query to one profile.
     */
    public final ProfileSettingsDatabaseEntryCollection getProfileSettingsDatabaseEntriesForProfileUniqueId(ProfileUniqueIdentifier profileUniqueId) {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        ProfileSettingsQueryTransaction query = new ProfileSettingsQueryTransaction(profileUniqueId);
        collection.addTransaction(query);

        collection.run();

        return query.getResult();
    }

    /**
     * Reads every profile definition row.
     */
    public final ProfilesToTemplatesDatabaseEntryCollection getProfilesToTemplatesDatabaseEntries() {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        ProfilesToTemplatesQueryTransaction query = new ProfilesToTemplatesQueryTransaction();
        collection.addTransaction(query);

        collection.run();

        return query.getResult();
    }

    /**
     * Reads every template properties row.
     */
    public final TemplatePropertiesDatabaseEntryCollection getTemplatePropertiesDatabaseEntries() {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        TemplatePropertiesQueryTransaction query = new TemplatePropertiesQueryTransaction();
        collection.addTransaction(query);

        collection.run();

        return query.getResult();
    }

    /**
     * Reads the upgrade information rows, such as the version entry the upgrade writes.
     */
    protected final UpgradeInformationDatabaseEntryCollection getUpgradeInformationDatabaseEntries() {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        UpgradeInformationQueryTransaction query = new UpgradeInformationQueryTransaction();
        collection.addTransaction(query);

        collection.run();

        return query.getResult();
    }

    /**
     * Writes current global values through one UPDATE_VALUES transaction.
     */
    protected void updateGlobalSettingsValues(GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToUpdate) {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        collection.addTransaction(new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, globalSettingsToUpdate));

        collection.run();
    }

    /**
     * Uses UPDATE_DEFAULTS, so the stored defaults of these globals are written rather than their
     * values.
     */
    protected void updateGlobalSettingsDefaults(GlobalSettings.GlobalSettingsUpdateCollection globalDefaultsToUpdate) {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        collection.addTransaction(new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_DEFAULTS, globalDefaultsToUpdate));

        collection.run();
    }

    /**
     * Passes true as the last argument, like updateSettings.
     */
    protected void updateProfileSettingsValues(ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToUpdate) {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        collection.addTransaction(new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, profileSettingsToUpdate, true));

        collection.run();
    }

    /**
     * Writes the given profile definitions as they are.
     */
    public void updateProfilesToTemplates(ProfileDefinitionCollection profileDefinitionsToUpdate) {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        collection.addTransaction(new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, profileDefinitionsToUpdate));

        collection.run();
    }

    /**
     * Deletes only the definition rows; the profiles' settings stay in place.
     */
    protected void deleteFromProfilesToTemplates(ProfileDefinitionCollection profileDefinitionsToDelete) {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        collection.addTransaction(new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, profileDefinitionsToDelete));

        collection.run();
    }


    /**
     * Writes upgrade information entries such as the version.
     */
    protected void updateUpgradeInformation(UpgradeInformationCollection upgradeInformationToUpdate) {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        collection.addTransaction(new UpgradeInformationUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.UPDATE_VALUES, upgradeInformationToUpdate));

        collection.run();
    }

    /**
     * Deletes the given upgrade information entries.
     */
    protected void deleteFromUpgradeInformation(UpgradeInformationCollection upgradeInformationToDelete) {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        collection.addTransaction(new UpgradeInformationUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, upgradeInformationToDelete));

        collection.run();
    }

    /**
     * Queues a DELETE for six tables, upgrade information included, passing empty collections. It
     * runs in the adapter's current operation mode.
     */
    protected void clearTestTables() {
        SettingsDatabaseTransactionCollection collection = new SettingsDatabaseTransactionCollection(this.context, this.operationMode);

        GlobalSettingsUpdateTransaction globalSettingsTransaction
                = new GlobalSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, new GlobalSettings.GlobalSettingsValueCollection());
        ProfileTemplatesUpdateTransaction profileTemplatesTransaction
                = new ProfileTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE);
        TemplatePropertiesUpdateTransaction templatePropertiesTransaction
                = new TemplatePropertiesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE);
        ProfileSettingsUpdateTransaction profileSettingsTransaction
                = new ProfileSettingsUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, new ProfileSettings.ProfileSettingsUpdateCollection(), false);
        ProfilesToTemplatesUpdateTransaction profilesToTemplatesTransaction
                = new ProfilesToTemplatesUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, new ProfileDefinitionCollection());
        UpgradeInformationUpdateTransaction upgradeInformationTransaction
                = new UpgradeInformationUpdateTransaction(SettingsDatabaseUpdateTransaction.UpdateType.DELETE, new UpgradeInformationCollection());

        collection.addTransaction(globalSettingsTransaction);
        collection.addTransaction(profileTemplatesTransaction);
        collection.addTransaction(templatePropertiesTransaction);
        collection.addTransaction(profileSettingsTransaction);
        collection.addTransaction(profilesToTemplatesTransaction);
        collection.addTransaction(upgradeInformationTransaction);

        collection.run();
    }

    public void printDatabaseToLog(Context context) {
        // Delegates to the helper's static method with the passed context, not the adapter's own.
        SettingsDatabaseHelper.printDatabaseToLog(context);
    }

    public Context getContext() {
        return this.context;
    }

    public SettingsDatabaseTypes.OperationMode getOperationMode() {
        return this.operationMode;
    }

    public SQLiteDatabase getDatabase() {
        // Returns null while the database is closed, including before initialize() and after
        // dispose().
        return this.database;
    }

    /**
     * Implements the check methods for the ValidityChecks with pre-read databases
     */
    public static class ValidityCheckSettingsAccessStub implements ValidityCheck.ValidityCheckSettingsAccessInterface {
        /**
         * Profile ids are captured once at construction, in the order of the definitions
         * collection.
         */
        private List<ProfileUniqueIdentifier> existingProfileUniqueIds;
        private IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection databaseGlobalSettings;
        private IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection databaseProfileSettings;

        /**
         * Keeps the snapshot collections by reference, so reads reflect their content at the time
         * of each check.
         */
        public ValidityCheckSettingsAccessStub(ProfileDefinitionCollection profileDefinitions, IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection databaseGlobalSettings,
                                               IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection databaseProfileSettings) {
            List<ProfileUniqueIdentifier> existingProfileUniqueIds = new LinkedList<ProfileUniqueIdentifier>();
            for (ProfileDefinition profile : profileDefinitions) {
                existingProfileUniqueIds.add(profile.getProfileUniqueId());
            }
            this.existingProfileUniqueIds = existingProfileUniqueIds;
            this.databaseGlobalSettings = databaseGlobalSettings;
            this.databaseProfileSettings = databaseProfileSettings;
        }

        @Override
        public List<ProfileUniqueIdentifier> readExistingProfileUniqueIds() {
            return this.existingProfileUniqueIds;
        }

        /**
         * Throws EntryNotFoundException when no row exists for the path; conversion failures come
         * from the entry's getIntValue.
         */
        @Override
        public int readGlobalIntValue(IndexedPath settingPath) throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
            UniqueKey uniqueKey = GlobalSettingsDatabaseEntry.createUniqueKey(settingPath);
            IndexedPathAvoidanceGlobalSettingsDatabaseEntry entry = this.databaseGlobalSettings.getEntry(uniqueKey);
            int integerValue = entry.getIntValue();
            return integerValue;
        }

        /**
         * Looks up by profile id and path in the pre-loaded profile rows.
         */
        @Override
        public int readProfileIntValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) throws EntryNotFoundException, ProfileSettings.InvalidConversionException {
            UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueId, settingSubPath);
            IndexedPathAvoidanceProfileSettingsDatabaseEntry entry = this.databaseProfileSettings.getEntry(uniqueKey);
            int integerValue = entry.getIntValue();
            return integerValue;
        }

        @Override
        public String readGlobalStringValue(IndexedPath settingPath) throws EntryNotFoundException {
            // Returns the stored value, not the stored default.
            UniqueKey uniqueKey = GlobalSettingsDatabaseEntry.createUniqueKey(settingPath);
            IndexedPathAvoidanceGlobalSettingsDatabaseEntry entry = this.databaseGlobalSettings.getEntry(uniqueKey);
            String stringValue = entry.getValue();
            return stringValue;
        }

        @Override
        public String readProfileStringValue(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath) throws EntryNotFoundException {
            UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueId, settingSubPath);
            IndexedPathAvoidanceProfileSettingsDatabaseEntry entry = this.databaseProfileSettings.getEntry(uniqueKey);
            String stringValue = entry.getValue();
            return stringValue;
        }
    }

    /**
     * Reads template settings rows and resolves their paths through createIndexedPathFromCache.
     * Rows of removed settings load with a DeletedIndexedPath instead of failing.
     */
    private static class IndexedPathAvoidanceProfileTemplatesQueryTransaction
            extends SettingsDatabaseQueryTransaction<IndexedPathAvoidanceProfileTemplatesDatabaseEntryCollection> {
        private final static String LOG_TAG = SettingsDatabaseAdapter.class.getName() + "$" + IndexedPathAvoidanceProfileTemplatesQueryTransaction.class.getSimpleName();
        private final String templateId;

        /**
         * Gets all template settings from the database.
         */
        public IndexedPathAvoidanceProfileTemplatesQueryTransaction() {
            // The id is always empty in this constructor, so the query selects every template.
            this.resultCollection = new IndexedPathAvoidanceProfileTemplatesDatabaseEntryCollection();
            this.templateId = "";
        }

        @Override
        protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable() {
            // TEST mode reads the test table, and every other mode reads the regular one.
            switch (this.operationMode) {

                case TEST: {
                    return SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES_TEST;
                }
                default: {
                    return SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES;
                }
            }
        }

        @Override
        protected void query() {
            Objects.requireNonNull(this.database);

            String selection = null;
            String[] selectionArgs = null;

            // A non-empty id would limit the rows to that template through a bound selection
            // argument.
            if (this.templateId.length() > 0) {
                selection = "TemplateId=?";
                selectionArgs = new String[]{this.templateId};
            }

            Cursor cursor = null;

            try {
                cursor = this.database.query(this.table.toString(),
                        new String[]{"_id", "TemplateId", "Path", "Value"},
                        selection, selectionArgs, null, null, null);

                if (cursor == null) {
                    ManagedLog.v(LOG_TAG, "query() query result was empty");
                } else {
                    // moveToFirst returns false for an empty result, so no entry is added.
                    boolean successful = cursor.moveToFirst();
                    while (successful != false) {
                        int id = cursor.getInt(0);
                        String templateId = cursor.getString(1);
                        String path = cursor.getString(2);
                        String value = cursor.getString(3);

                        IndexedPathAvoidanceProfileTemplatesDatabaseEntry entry = new IndexedPathAvoidanceProfileTemplatesDatabaseEntry(id, templateId, path, value);

                        // Rows are added in cursor order.
                        this.resultCollection.addEntry(entry);
                        successful = cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    private static class IndexedPathAvoidanceProfileTemplatesDatabaseEntryCollection extends SettingsDatabaseEntryCollection<IndexedPathAvoidanceProfileTemplatesDatabaseEntry> {
    }

    /**
     * The entry's path can be a DeletedIndexedPath. Its unique key combines the template id with
     * that path.
     */
    private static class IndexedPathAvoidanceProfileTemplatesDatabaseEntry extends PathValueDatabaseEntry {
        private final UniqueKey uniqueKey;
        private final String templateId;

        public IndexedPathAvoidanceProfileTemplatesDatabaseEntry(
                int id, String templateId,
                String path, String value) {

            // The path is resolved before the superclass stores it; a failed resolution passes
            // null.
            super(id, IndexedPathAvoidancePathValueDatabaseEntry.createIndexedPathFromCache(id, path), value);

            Objects.requireNonNull(templateId);

            this.templateId = templateId;
            // The key is built after the path is stored, so it uses the resolved path.
            this.uniqueKey = ProfileTemplatesDatabaseEntry.createUniqueKey(this.templateId, this.getPath());
        }

        public String getTemplateId() {
            return this.templateId;
        }

        @Override
        public UniqueKey getUniqueKey() {
            return this.uniqueKey;
        }
    }

    /**
     * Reads profile settings rows with resolved paths; removed settings load as
     * DeletedIndexedPath.
     */
    public static class IndexedPathAvoidanceProfileSettingsQueryTransaction extends SettingsDatabaseQueryTransaction<IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection> {
        private final static String LOG_TAG = SettingsDatabaseAdapter.class.getName() + "$" + IndexedPathAvoidanceProfileSettingsQueryTransaction.class.getSimpleName();
        private final String profileId;

        /**
         * Gets all profile settings from the database.
         */
        public IndexedPathAvoidanceProfileSettingsQueryTransaction() {
            this.resultCollection = new IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection();

            // The id is always empty in this constructor, so every profile's rows are read.
            this.profileId = "";
        }

        @Override
        protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable() {
            switch (this.operationMode) {

                case TEST: {
                    return SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS_TEST;
                }
                default: {
                    return SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS;
                }
            }
        }

        @Override
        protected void query() {
            Objects.requireNonNull(this.database);

            String selection = null;
            String[] selectionArgs = null;

            if (this.profileId.length() > 0) {
                selection = "ProfileId=?";
                selectionArgs = new String[]{this.profileId};
            }

            Cursor cursor = null;

            try {
                cursor = this.database.query(this.table.toString(),
                        new String[]{"_id", "ProfileId", "Path", "Value"},
                        selection, selectionArgs, null, null, null);

                if (cursor == null) {
                    ManagedLog.v(LOG_TAG, "query() query result was empty");

                } else {
                    boolean successful = cursor.moveToFirst();
                    while (successful != false) {
                        int id = cursor.getInt(0);
                        // The id text in the row is turned into an identifier through getOrCreate.
                        ProfileUniqueIdentifier profileUniqueId = ProfileUniqueIdentifier.getOrCreate(cursor.getString(1));
                        String settingSubPath = cursor.getString(2);
                        String value = cursor.getString(3);

                        IndexedPathAvoidanceProfileSettingsDatabaseEntry entry = new IndexedPathAvoidanceProfileSettingsDatabaseEntry(id, profileUniqueId, settingSubPath, value);

                        this.resultCollection.addEntry(entry);
                        successful = cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
                // Any exception is printed and swallowed. Rows added before the failure remain in
                // the result.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Lookups by profile id and path use the string form of ProfileUniqueKey, so they must match
     * the keys the entries produce.
     */
    public static class IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection extends SettingsDatabaseEntryCollection<IndexedPathAvoidanceProfileSettingsDatabaseEntry> {

        public IndexedPathAvoidanceProfileSettingsDatabaseEntry getEntry(ProfileUniqueIdentifier profileUniqueId, IndexedPath indexedPath) throws EntryNotFoundException {
            return super.getEntry(ProfileUniqueKey.toString(profileUniqueId, indexedPath));
        }

        public boolean containsEntry(ProfileUniqueIdentifier profileUniqueId, IndexedPath indexedPath) {
            return super.containsEntry(ProfileUniqueKey.toString(profileUniqueId, indexedPath));
        }
    }

    public static class IndexedPathAvoidanceProfileSettingsDatabaseEntry extends PathValueDatabaseEntry {
        private final UniqueKey uniqueKey;
        private final ProfileUniqueIdentifier profileUniqueId;

        /**
         * Builds the same key type that ProfileUniqueKey.toString represents in the collection
         * lookups.
         */
        public static UniqueKey createUniqueKey(ProfileUniqueIdentifier profileUniqueId, IndexedPath path) {
            return new ProfileUniqueKey(profileUniqueId, path);
        }

        public IndexedPathAvoidanceProfileSettingsDatabaseEntry(int id, ProfileUniqueIdentifier profileUniqueId,
                                                                String path, String value) {
            // Resolves the stored path string first, so the unique key below uses the resolved
            // path.
            super(id, IndexedPathAvoidancePathValueDatabaseEntry.createIndexedPathFromCache(id, path), value);
            Objects.requireNonNull(profileUniqueId);
            this.profileUniqueId = profileUniqueId;
            this.uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(this.profileUniqueId, this.getPath());
        }

        /**
         * Equal only if the superclass fields and the profile id are both equal.
         */
        public boolean equals(IndexedPathAvoidanceProfileSettingsDatabaseEntry other) {
            boolean equal = true;

            equal &= super.equals(other);
            equal &= this.profileUniqueId.equals(other.profileUniqueId);

            return equal;
        }

        public ProfileUniqueIdentifier getProfileUniqueId() {
            return this.profileUniqueId;
        }

        @Override
        public UniqueKey getUniqueKey() {
            return this.uniqueKey;
        }

        /**
         * Shows the unique key and current value, which is what the upgrade logs for profile rows.
         */
        @Override
        public String toString() {
            String uniqueKeyString = this.uniqueKey.toString();
            String value = super.getValue();

            return String.format("key: %s, value: %s", uniqueKeyString, value);
        }
    }

    public static class IndexedPathAvoidancePathValueDatabaseEntry {
        /**
         * Strips the list indices from the stored path, looks up the basic path through the
         * settings accessor, and applies the indices again. A lookup miss keeps the string in a
         * DeletedIndexedPath; other setting errors are reported as critical and return null.
         */
        private static IndexedPath createIndexedPathFromCache(int id, String path) {
            IndexedPath indexedPath = null;
            try {
                // let's see if that setting is still available
                String basicPathString = IndexedPath.convertToBasicPathString(path);
                int[] listIndices = IndexedPath.retrieveListIndicesFromIndexedPathString(path);
                indexedPath = ApplicationBase.getSettingsAccessor().getBasicPath(basicPathString).createIndexedPath(listIndices);
            } catch (EntryNotFoundException e) {
                // the setting no longer exists
                indexedPath = new DeletedIndexedPath(path);
            } catch (Exceptions.SettingBaseException e1) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e1);
                return null;
            }
            return indexedPath;
        }

    }

    /**
     * Reads every global row with value and default; paths resolve through
     * createIndexedPathFromCache, so rows of removed settings still load.
     */
    public static class IndexedPathAvoidanceGlobalSettingsQueryTransaction extends SettingsDatabaseQueryTransaction<IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection> {
        private final static String LOG_TAG = SettingsDatabaseAdapter.class.getName() + "$" + IndexedPathAvoidanceGlobalSettingsQueryTransaction.class.getSimpleName();

        /**
         * Gets all global properties from the database.
         */
        public IndexedPathAvoidanceGlobalSettingsQueryTransaction() {
            this.resultCollection = new IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection();
        }

        @Override
        protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable() {
            switch (this.operationMode) {

                case TEST: {
                    return SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS_TEST;
                }
                default: {
                    return SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS;
                }
            }
        }

        @Override
        protected void query() {
            Objects.requireNonNull(this.database);

            Cursor cursor = null;

            // Values and defaults are read together, so the upgrade can compare stored defaults
            // without a second query.
            try {
                // query the values and the default values
                cursor = this.database.query(this.table.toString(),
                        new String[]{"_id", "Path", "Value", "DefaultValue"},
                        null, null, null, null, null);

                if (cursor == null) {
                    ManagedLog.v(LOG_TAG, "queryGlobalSettingsValuesOrDefaults() query result was empty");
                } else {
                    // Go through the results and insert them into the resultCollection
                    boolean successful = cursor.moveToFirst();
                    while (successful != false) {
                        int id = cursor.getInt(0);
                        String path = cursor.getString(1);
                        String value = cursor.getString(2);
                        String defaultValue = cursor.getString(3);


                        IndexedPathAvoidanceGlobalSettingsDatabaseEntry entry = new IndexedPathAvoidanceGlobalSettingsDatabaseEntry(id, path, value, defaultValue);

                        this.resultCollection.addEntry(entry);
                        successful = cursor.moveToNext();
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static class IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection extends SettingsDatabaseEntryCollection<IndexedPathAvoidanceGlobalSettingsDatabaseEntry> {
    }

    /**
     * The unique key depends only on the resolved path, so rows can be looked up by
     * GlobalSettingsDatabaseEntry.createUniqueKey.
     */
    public static class IndexedPathAvoidanceGlobalSettingsDatabaseEntry extends PathValueDefaultDatabaseEntry {
        private final UniqueKey uniqueKey;

        public IndexedPathAvoidanceGlobalSettingsDatabaseEntry(int id, String path, String value, String defaultValue) {
            super(id, IndexedPathAvoidancePathValueDatabaseEntry.createIndexedPathFromCache(id, path), value, defaultValue);
            this.uniqueKey = GlobalSettingsDatabaseEntry.createUniqueKey(this.getPath());
        }

        @Override
        public UniqueKey getUniqueKey() {
            return this.uniqueKey;
        }

        /**
         * Shows key, value and default, used when logging global rows.
         */
        @Override
        public String toString() {
            String uniqueKeyString = this.uniqueKey.toString();
            String value = super.getValue();
            String defaultValue = super.getDefaultValue();

            return String.format("key: %s, value: %s, defaultValue: %s", uniqueKeyString, value, defaultValue);
        }
    }

    /**
     * A path whose setting no longer exists. Basic path and element definition are null, and only
     * the stored string remains. The upgrade tests for it with instanceof or a null basic path to
     * treat its rows as deleted.
     */
    private static class DeletedIndexedPath extends IndexedPath {
        public DeletedIndexedPath(String pathAsString) {
            super(null, null, pathAsString);
        }
    }

    /**
     * Makes addProfileSetting callable from the consistency check; it is filled there and used as
     * the cross-check context for profile validity.
     */
    public static class DatabaseCheckProfileSettingsValueCollection extends ProfileSettings.ProfileSettingsValueCollection {

        public void addProfileSettingResult(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingSubPath, String value) throws Exceptions.SettingConsistencyException {
            super.addProfileSetting(profileUniqueId, settingSubPath, value);
        }
    }
}
