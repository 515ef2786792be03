/*
 * Brings stored settings forward when the app starts after an upgrade, and separately copies the
 * plain settings database into an encrypted one. checkForAndApplyMigration builds a list of
 * SettingsMigration objects, the built-in DefaultSettingsMigration plus an optional one from
 * AGEphoneProfile, and runs each with a SettingsMigrationHelper built at that call.
 * DefaultSettingsMigration compares the previous app and library version numbers with thresholds
 * and runs, in a fixed order, every step whose threshold the old version falls below, so an
 * install several versions behind replays each intermediate step in turn. Each step reads current
 * values, gathers updates, defaults and deletions into collections, and hands them to
 * SettingsAccessor.migrateSettings in one call. The encryption path reads six tables into
 * in-memory arrays, deletes the plain database, then inserts the arrays into the encrypted
 * database inside one transaction.
 */
package com.allaza.AGEphone.Settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.SQLCipherSettingsDatabaseHelper;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseAdapter;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.Database.Transaction.SettingsDatabaseTransactionCollection;
import com.allaza.AGEphone.Settings.Database.UnencryptedSettingsDatabaseHelper;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValueCollection;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsValueCollection;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsUpdateCollection;
import com.allaza.AGEphone.Settings.TemplateSettings.TemplateSettingsUpdateCollection;
import com.allaza.filelogprovider.FileLogProvider;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.io.FilesKt;
import kotlin.io.OnErrorAction;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Static entry points and private static steps; the class itself keeps no mutable state. Steps
 * read the database either directly through a SettingsAccessor or through the snapshot held by a
 * SettingsMigrationHelper, and write only through migrateSettings.
 */
public class SettingsMigrator {
    /**
     * Tag for every ManagedLog and ErrorManager call in this class; the startup entries are tagged
     * STARTUP as well.
     */
    private static final String LOG_TAG = "SettingsMigrator";

    public enum NTTAreaType {
        WEST,
        EAST,

        @SuppressWarnings("unused")
        OTHER
    }


    /**
     * Runs at startup with the version numbers recorded by the previous run and those of the
     * running build. Every registered migration is applied even after an earlier one reported
     * work, because the results are combined with the non-short-circuit |= operator. The combined
     * flag only chooses which closing log line is written.
     */
    public static void checkForAndApplyMigration(Context appContext, SettingsAccessor settingsAccessor, int oldAppVersionNumber, int newAppVersionNumber, int oldLibraryVersionNumber, int newLibraryVersionNumber) {
        ManagedLog.iTagged(LOG_TAG, "STARTUP", "checkForAndApplyMigration(%d, %d, %d, %d)",
                oldAppVersionNumber, newAppVersionNumber, oldLibraryVersionNumber, newLibraryVersionNumber);

        // The value -2 is handled as the first start, as the log line says; the method returns
        // before any migration is built, so neither the default nor the additional migration runs.
        if (oldAppVersionNumber == -2) {
            ManagedLog.i(LOG_TAG, "first start, no migration");
            return;
        }

        List<SettingsMigration> migrations = Lists.newArrayList();

        // The default migration is always first in the list, so an additional migration runs after
        // its writes.
        migrations.add(new DefaultSettingsMigration());
        {
            // Null means no additional migration is configured; only a non-null result is added to
            // the list.
            SettingsMigration additionalSettingsMigration = AGEphoneProfile.additionalSettingsMigration();
            if (additionalSettingsMigration != null) {
                ManagedLog.i(LOG_TAG, "Found additional settings migration.");
                migrations.add(additionalSettingsMigration);
            }
        }

        boolean anyMigrationDone = false;
        for (SettingsMigration migration : migrations) {
            // The helper is constructed inside the loop, and its constructor performs three reads
            // through the accessor, so each migration starts from values read after the previous
            // migration wrote.
            anyMigrationDone |= migration.apply(appContext, new SettingsMigrationHelper(settingsAccessor), oldAppVersionNumber, newAppVersionNumber, oldLibraryVersionNumber, newLibraryVersionNumber);
        }

        if (anyMigrationDone) {
            ManagedLog.i(LOG_TAG, "Finished conducting migrations");
        } else {
            ManagedLog.i(LOG_TAG, "No migration");
        }
    }

    /**
     * Built-in chain of upgrade steps. The first group is keyed on oldAppVersionNumber against
     * thresholds supplied by AGEphoneProfile and reads through SettingsAccessor; the second group
     * is keyed on oldLibraryVersionNumber against constants and reads through the helper. Every
     * step whose condition holds runs, in source order. Returns true when any step reported work.
     */
    private static class DefaultSettingsMigration implements SettingsMigration {
        @Override
        public boolean apply(Context context, SettingsMigrationHelper settingsMigrationHelper, int oldAppVersionNumber, int newAppVersionNumber, int oldLibraryVersionNumber, int newLibraryVersionNumber) {
            boolean anyMigrationDone = false;

            // The accessor is taken from the helper because the first group of steps needs it
            // directly; the helper's snapshot is not used by them.
            SettingsAccessor settingsAccessor = settingsMigrationHelper.settingsAccessor;

            // This check uses <= while the checks below use <, so an old version exactly equal to
            // the threshold still runs the shift. For example, with a threshold of 40, an old
            // version of 40 migrates and an old version of 41 does not.
            if (oldAppVersionNumber <= AGEphoneProfile.versionNumberForSettingShiftFromProfileToGlobal()) {
                // migrate Profile to GlobalValues
                migrateProfileToGlobalValues(settingsAccessor);
                anyMigrationDone = true;
            }

            if (oldAppVersionNumber < AGEphoneProfile.getVersionNumberForLibraryVersion_1_6_Changes()) {
                // migrations for library version 1.6
                migrateTo_1_6(settingsAccessor);
                anyMigrationDone = true;
            }

            if (oldAppVersionNumber < AGEphoneProfile.getVersionNumberForLibraryVersion_1_7_Changes()) {
                // migrations for library version 1.7
                migrateForNewContactManagementWithin_1_7(settingsAccessor);
                anyMigrationDone = true;
            }

            if (oldAppVersionNumber < AGEphoneProfile.getVersionNumberForCallHistoryModeShiftFromProfileToGlobal()) {
                // migration for shifting call history mode setting
                migrateCallHistoryModeShiftFromProfileToGlobal(settingsAccessor);
                anyMigrationDone = true;
            }

            if (oldAppVersionNumber < AGEphoneProfile.getVersionNumberForMultiplePushType()) {
                // migration for multiple push type
                migrateForMultiplePushType(settingsAccessor);
                anyMigrationDone = true;
            }

            // Both of the next two steps share the condition oldLibraryVersionNumber < 1, so an
            // old library version of 0 runs them in this order: the external ringtone step first,
            // then the dial menu sub condition step.
            if (oldLibraryVersionNumber < 1) {
                migrateExternalRingtoneSetting(settingsAccessor);
                anyMigrationDone = true;
            }

            if (oldLibraryVersionNumber < 1) {
                // migration for customizable dial menu conversation sub condition type
                migrateCustomizableDialMenuConversationSubConditionType(settingsAccessor);
                anyMigrationDone = true;
            }

            // From here on, steps read through settingsMigrationHelper. Its collections are
            // fetched again when a step above has written, so they include those writes. The
            // steps above read the database themselves through settingsAccessor.
            if (anyMigrationDone) {
                // Rebuilding only when a step above ran saves three reads on the common path; when
                // none ran, nothing has been written since the helper passed in was built.
                settingsMigrationHelper = new SettingsMigrationHelper(settingsAccessor);
            }
            // This step is counted as work whenever it runs, even when the stored mode needed no
            // change, because its method returns nothing.
            if (oldLibraryVersionNumber < 17) {
                migrationForLibraryVersion17(settingsMigrationHelper);
                anyMigrationDone = true;
            }

            // Touches only shared preferences and the file log provider, not settings, so it
            // leaves anyMigrationDone as it is.
            if (oldLibraryVersionNumber < 19) {
                migrationForLibraryVersion19(context);
            }

            // From here each step returns whether it wrote, so the flag follows actual writes.
            // Worked example: an old library version of 1_010_013 is not below 1_010_006,
            // 1_010_012 or 1_010_013, so it skips those three steps and runs the ones for
            // 1_010_021, 1_010_024, 1_011_007, 1_011_010 and 1_011_011.
            if (oldLibraryVersionNumber < 1_010_006) {
                anyMigrationDone |= migrationForLibraryVersion1_010_006(settingsMigrationHelper);
            }

            // Every step from here on reads the same helper instance; the helper's migrateSettings
            // passes the writes to the accessor and does not reassign its three collection fields.
            if (oldLibraryVersionNumber < 1_010_012) {
                anyMigrationDone |= migrationForLibraryVersion1_010_012(settingsMigrationHelper);
            }

            if (oldLibraryVersionNumber < 1_010_013) {
                anyMigrationDone |= migrationForLibraryVersion1_010_013(settingsMigrationHelper);
            }

            if (oldLibraryVersionNumber < 1_010_021) {
                anyMigrationDone |= migrationForLibraryVersion1_010_021(settingsMigrationHelper);
            }

            if (oldLibraryVersionNumber < 1_010_024) {
                anyMigrationDone |= migrationForLibraryVersion1_010_024(settingsMigrationHelper);
            }

            // This step returns false on every path, so it moves files without setting the flag.
            if (oldLibraryVersionNumber < 1_011_007) {
                anyMigrationDone |= migrationForLibraryVersion1_011_007(settingsMigrationHelper);
            }

            if (oldLibraryVersionNumber < 1_011_010) {
                anyMigrationDone |= migrationForLibraryVersion1_011_010(settingsMigrationHelper);
            }

            if (oldLibraryVersionNumber < 1_011_011) {
                anyMigrationDone |= migrationForLibraryVersion1_011_011(settingsMigrationHelper);
            }

            return anyMigrationDone;
        }
    }

    /**
     * Pairs a SettingsAccessor with one read of the global settings, the profile settings and the
     * set of profile ids, all taken when the helper is constructed. Reads go to these in-memory
     * collections; writes go through to the accessor. Lookups that find nothing return null
     * instead of throwing, so callers compare against a constant with equals or test for null.
     */
    public static class SettingsMigrationHelper {
        /**
         * Private to the helper's API, yet DefaultSettingsMigration reads it directly, which Java
         * allows because both are nested in the same top-level class.
         */
        private SettingsAccessor settingsAccessor;
        /**
         * Global values as read at construction, keyed by the unique key that
         * GlobalSettingsDatabaseEntry.createUniqueKey builds from an IndexedPath.
         */
        public SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection globalSettingsInDatabase;
        /**
         * Profile values of all profiles as read at construction, keyed by profile id together
         * with path.
         */
        public SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection profileSettingsInDatabase;
        /**
         * Ids of the profiles present at construction; steps that touch every profile iterate this
         * set.
         */
        public Set<ProfileUniqueIdentifier> profileUniqueIdsInDatabase;

        public SettingsMigrationHelper(SettingsAccessor settingsAccessor) {
            this.settingsAccessor = settingsAccessor;
            this.globalSettingsInDatabase = settingsAccessor.readCurrentGlobalValuesFromDatabase();
            this.profileSettingsInDatabase = settingsAccessor.readCurrentProfileValuesFromDatabase();
            this.profileUniqueIdsInDatabase = settingsAccessor.readExistingProfileUniqueIdsFromDatabase();
        }

        /**
         * Turns the path string into an IndexedPath, builds the global unique key and returns the
         * entry's string value. A missing entry is logged at debug level and yields null; callers
         * such as "BOTH".equals(value) then evaluate to false.
         */
        public String readGlobalSettingInDatabase(String indexedPathString) {
            try {
                return globalSettingsInDatabase.getEntry(GlobalSettingsDatabaseEntry.createUniqueKey(createIndexedPath(indexedPathString))).getStringValue();
            } catch (EntryNotFoundException entryNotFoundException) {
                ManagedLog.d(LOG_TAG, "Value not found (%s)", indexedPathString);
                return null;
            }
        }

        /**
         * Same lookup for one profile's value. INVALID_PROFILE_UNIQUE_ID returns null before the
         * collection is touched, and a missing entry also returns null.
         */
        public String readProfileSettingInDatabase(ProfileUniqueIdentifier profileUniqueIdentifier, String indexedPathString) {
            if (profileUniqueIdentifier == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
                ManagedLog.d(LOG_TAG, "No profile in use");
                return null;
            }
            try {
                // The key combines the profile id with the path, so the same path stored for
                // different profiles yields different entries.
                return profileSettingsInDatabase.getEntry(ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueIdentifier, createIndexedPath(indexedPathString))).getStringValue();
            } catch (EntryNotFoundException entryNotFoundException) {
                ManagedLog.d(LOG_TAG, "Value not found (%s)", indexedPathString);
                return null;
            }
        }

        /**
         * Passes the six collections to SettingsAccessor.migrateSettings as they are; call sites
         * pass null for the kinds they do not use. The helper's snapshot fields are not updated
         * here.
         */
        public void migrateSettings(GlobalSettingsValueCollection globalRegularSettings,
                                    GlobalDefaultValueCollection globalDefaultSettings,
                                    GlobalSettingsValueCollection globalSettingsToDelete,
                                    ProfileSettingsUpdateCollection profileRegularSettings,
                                    TemplateSettingsUpdateCollection templateDefaultSettings,
                                    Set<IndexedPath> profileSettingsToDelete) {
            settingsAccessor.migrateSettings(globalRegularSettings, globalDefaultSettings, globalSettingsToDelete, profileRegularSettings, templateDefaultSettings, profileSettingsToDelete);
        }
    }

    /**
     * Moves a fixed list of media and general settings from the current profile into global
     * settings. Only the profile named by GlobalSettings/CurrentProfile supplies values; copies
     * held by other profiles are not read. When no current profile is stored, every global setting
     * receives its default. Values, defaults and deletions are gathered first and written in a
     * single migrateSettings call at the end.
     */
    private static void migrateProfileToGlobalValues(SettingsAccessor settingsAccessor) {
        ManagedLog.i(LOG_TAG, "migrateProfileToGlobalValues()");

        // current value for current profile must be available
        SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection globalSettingsInDatabase;
        {
            // The global settings are queried through a transaction collection of their own, built
            // from the adapter's context and operation mode; getResult is read only after run has
            // executed the query.
            SettingsDatabaseTransactionCollection transactions = new SettingsDatabaseTransactionCollection(settingsAccessor.getDatabaseAdapter().getContext(), settingsAccessor.getDatabaseAdapter().getOperationMode());
            SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsQueryTransaction queryTransaction = new SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsQueryTransaction();
            transactions.addTransaction(queryTransaction);
            transactions.run();

            globalSettingsInDatabase = queryTransaction.getResult();
        }

        ProfileUniqueIdentifier currentProfileUniqueIdentifier;
        try {
            // The CurrentProfile entry's raw value is converted with ProfileUniqueIdentifier.get;
            // a missing entry selects INVALID_PROFILE_UNIQUE_ID, which later makes each extraction
            // fall back to its default.
            currentProfileUniqueIdentifier = ProfileUniqueIdentifier.get(globalSettingsInDatabase.getEntry(GlobalSettingsDatabaseEntry.createUniqueKey(createIndexedPath("GlobalSettings/CurrentProfile"))).getValue());
        } catch (EntryNotFoundException entryNotFoundException) {
            currentProfileUniqueIdentifier = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
        }

        // all current profile values must be available
        SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection profileSettingsInDatabase;
        // Profile settings are queried only for a valid current profile; otherwise an empty
        // collection is used, which the extraction never consults because it checks the id first.
        if (currentProfileUniqueIdentifier != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
            SettingsDatabaseTransactionCollection transactions = new SettingsDatabaseTransactionCollection(settingsAccessor.getDatabaseAdapter().getContext(), settingsAccessor.getDatabaseAdapter().getOperationMode());
            SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsQueryTransaction queryTransaction = new SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsQueryTransaction();
            transactions.addTransaction(queryTransaction);
            transactions.run();

            profileSettingsInDatabase = queryTransaction.getResult();
        } else {
            profileSettingsInDatabase = new SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection();
        }

        GlobalSettingsValueCollection globalSettingsValueCollection = new GlobalSettingsValueCollection();
        GlobalDefaultValueCollection globalDefaultValueCollection = new GlobalDefaultValueCollection();
        Set<IndexedPath> profileSettingsIndexedPathsToDelete = new HashSet<>();

        // here we must extract all relevant values from the old profile, remove them from the database
        // and move them to the new global values

        // migrate AudioManagerMode
        {
            // Each call below queues three things: the global value, the global default and the
            // old profile path for deletion. The last argument is both the fallback value and the
            // default stored for the global setting.
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/AudioManagerMode", "GlobalSettings/Media/AudioManagerMode", SipTypes.AudioManagerMode.MODE_NORMAL.toString());
        }
        // migrate AudioSource
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/AudioSource", "GlobalSettings/Media/AudioSource", SipTypes.AudioSource.DEFAULT.toString());
        }
        // migrate EchoCancelationType
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/EchoCancelationType", "GlobalSettings/Media/EchoCancelationType", SipTypes.EchoCancellationType.DEFAULT_VALUE.toString());
        }
        // migrate EchoCancellationTailLengthInMs
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/EchoCancelationTailLength", "GlobalSettings/Media/EchoCancelationTailLength", Integer.toString(180));
        }
        // migrate AudioStream
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/AudioStream", "GlobalSettings/Media/AudioStream", SipTypes.AudioStream.DEFAULT_VALUE.toString());
        }
        // migrate SampleRate
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/SampleRate", "GlobalSettings/Media/SampleRate", SipTypes.SampleRate.DEFAULT_VALUE.toString());
        }
        // migrate AudioEncoding
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/AudioEncoding", "GlobalSettings/Media/AudioEncoding", SipTypes.AudioEncoding.DEFAULT_VALUE.toString());
        }
        // migrate FrameLengthInMs
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/FrameLengthInMs", "GlobalSettings/Media/FrameLengthInMs", Integer.toString(10));
        }
        // migrate DisableSoundDeviceForSpeakerRouting
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/DisableSoundDeviceForSpeakerRouting", "GlobalSettings/Media/DisableSoundDeviceForSpeakerRouting", "false");
        }
        // migrate PlayKnockingSound
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/PlayKnockingSound", "GlobalSettings/Media/PlayKnockingSound", "true");
        }
        // migrate BusyToneStyle
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/BusyToneStyle", "GlobalSettings/Media/BusyToneStyle", SipTypes.BusyToneStyle.DEFAULT_VALUE.toString());
        }
        // migrate RecorderType
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/RecorderType", "GlobalSettings/Media/RecorderType", SipTypes.RecorderType.DEFAULT_VALUE.toString());
        }
        // migrate GeneralQuality
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/Codec/GeneralQuality", "GlobalSettings/Media/Codec/GeneralQuality", "5");
        }
        // migrate SpeexQuality
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/Codec/SpeexQuality", "GlobalSettings/Media/Codec/SpeexQuality", "5");
        }
        // migrate SpeexComplexity
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/Media/Codec/SpeexComplexity", "GlobalSettings/Media/Codec/SpeexComplexity", "5");
        }
        // migrate AutostartServiceOnBoot
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/AutostartServiceOnBoot", "GlobalSettings/General/AutostartServiceOnBoot", "true");
        }
        // migrate UseWakeLock
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/UseWakeLock", "GlobalSettings/General/UseWakeLock", "false");
        }
        // migrate UseWifiLock
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/UseWifiLock", "GlobalSettings/General/UseWifiLock", "false");
        }
        // migrate UserConversationCountLimit
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/UserConversationCountLimit", "GlobalSettings/General/UserConversationCountLimit", "1");
        }
        // migrate WakelockTypeForCriticalOperations
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/WakelockTypeForCriticalOperations", "GlobalSettings/General/WakelockTypeForCriticalOperations", SipGeneralSettings.WakelockTypeForCriticalOperations.DEFAULT_VALUE.toString());
        }
        // migrate CallHandlingOnLegacyCall
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/CallHandlingOnLegacyCall", "GlobalSettings/General/CallHandlingOnLegacyCall", "HANG_UP");
        }
        // migrate PerformanceMode
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/PerformanceMode", "GlobalSettings/General/PerformanceMode", SipTypes.PerformanceMode.DEFAULT_VALUE.toString());
        }
        // migrate TransitionOnCall
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/TransitionOnCall", "GlobalSettings/General/TransitionOnCall", SipGeneralSettings.TransitionOnCall.DEFAULT_VALUE.toString());
        }
        // migrate HideMissedCallNotifications
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/HideMissedCallNotifications", "GlobalSettings/General/HideMissedCallNotifications", "false");
        }
        // migrate FilePath
        {
            final String defaultFilePath = "";
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/FilePath", "GlobalSettings/General/FilePath", defaultFilePath);
        }
        // migrate RingingTimeoutInSeconds
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/RingingTimeoutInSeconds", "GlobalSettings/General/RingingTimeoutInSeconds", Integer.toString(CurrentGeneralSettings.DEFAULT_RINGING_TIMEOUT_IN_SECONDS));
        }
        // migrate FileSizeLimit
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/FileSizeLimit", "GlobalSettings/General/FileSizeLimit", SipTypes.FileSizeLimit.UNLIMITED.toString());
        }
        // migrate FileAgeLimit
        {
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/FileAgeLimit", "GlobalSettings/General/FileAgeLimit", SipTypes.FileAgeLimit.UNLIMITED.toString());
        }

        // perform the migration and deletion
        settingsAccessor.migrateSettings(globalSettingsValueCollection, globalDefaultValueCollection, null, null, null, profileSettingsIndexedPathsToDelete);
    }

    /**
     * Queues one setting move: reads the current profile's value at the old path, or uses
     * defaultValue when the id is INVALID or the entry is missing. Example: with current profile P
     * holding Profile/Media/AudioSource = X, GlobalSettings/Media/AudioSource is queued with X and
     * its default is queued with the supplied default; without that entry both receive the
     * default. The old path enters the deletion set as a bare path with no profile id. Nothing is
     * written here; the caller commits the collections.
     */
    private static void extractSpecificValueForProfileToGlobalMigration(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueIdentifier, SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection currentProfileSettingsInDatabase, GlobalSettingsValueCollection globalSettingsValueCollection, GlobalDefaultValueCollection globalDefaultValueCollection, Set<IndexedPath> profileIndexedPathsToDelete, String oldProfileSettingIndexedPathUnderscoreString, String globalSettingIndexedPathString, String defaultValue) {
        ManagedLog.d(LOG_TAG, "Migrating setting from \"%s\" to \"%s\"", oldProfileSettingIndexedPathUnderscoreString, globalSettingIndexedPathString);

        {
            IndexedPath globalIndexedPath = createIndexedPath(globalSettingIndexedPathString);
            IndexedPath oldProfileIndexedPath = createIndexedPath(oldProfileSettingIndexedPathUnderscoreString);

            // get current value
            String value;

            if (profileUniqueIdentifier == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
                ManagedLog.d(LOG_TAG, "no profile in use, using default");
                value = defaultValue;
            } else {
                try {
                    value = currentProfileSettingsInDatabase.getEntry(ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueIdentifier, oldProfileIndexedPath)).getStringValue();
                } catch (EntryNotFoundException entryNotFoundException) {
                    ManagedLog.d(LOG_TAG, "value not present, using default");
                    value = defaultValue;
                }
            }

            ManagedLog.d(LOG_TAG, "value: %s", value);

            // add to global setting update and delete request
            globalSettingsValueCollection.addOrReplaceGlobalSetting(globalIndexedPath, value);
            globalDefaultValueCollection.addOrReplaceGlobalDefaultValue(globalIndexedPath, defaultValue);
            profileIndexedPathsToDelete.add(oldProfileIndexedPath);
        }
    }

    /**
     * Wraps an absolute path string in an IndexedPath with both leading constructor arguments
     * null; the string is passed on exactly as given.
     */
    public static IndexedPath createIndexedPath(String absolutePathString) {
        return new IndexedPath(null, null, absolutePathString);
    }

    public static IndexedPath createIndexedPath(String absolutePathString, int index) {
        String indexedPathString = absolutePathString.replace("*", String.valueOf(index));
        return new IndexedPath(null, null, indexedPathString);
    }

    /**
     * Copies every row of the plain settings database into the encrypted one. Order matters: all
     * six tables are first read into arrays, the plain database is closed and deleted, then the
     * encrypted helper opens a writable database and the arrays are inserted. If the inserts fail,
     * the database named SettingsAndTemplates is deleted again and an error is reported. The
     * finally block closes whichever handle is still open when an exception escapes.
     */
    public static void migrateUnencryptedDatabaseDataToEncryptedDatabase(Context context) {
        ManagedLog.iTagged(LOG_TAG, "STARTUP", "migration to encrypted database type");
        long migrationStartTime = System.currentTimeMillis();

        android.database.sqlite.SQLiteDatabase unencryptedDb = null;
        SQLiteDatabase encryptedDB = null;

        try {
            UnencryptedSettingsDatabaseHelper unencryptedSettingsDatabaseHelper = new UnencryptedSettingsDatabaseHelper(context);
            unencryptedDb = unencryptedSettingsDatabaseHelper.getReadableDatabase();

            // Each printElapsedTime call is a timing checkpoint tagged by its label; its return
            // value is fed back as the previous time of the next checkpoint, so the labels only
            // mark steps in the log.
            long previousTime = SettingsAccessor.printElapsedTime(migrationStartTime, migrationStartTime, "c01");

            // Each holder starts as null and is filled by the retrieve method with one array per
            // table, which lets one call hand back six results.
            ReturnParameters.ReturnParameter<String[][]> globalSettingsRead = new ReturnParameters.ReturnParameter<String[][]>(null);
            ReturnParameters.ReturnParameter<String[][]> profileSettingsRead = new ReturnParameters.ReturnParameter<String[][]>(null);
            ReturnParameters.ReturnParameter<String[][]> templateSettingsRead = new ReturnParameters.ReturnParameter<String[][]>(null);
            ReturnParameters.ReturnParameter<Object[][]> templatePropertiesRead = new ReturnParameters.ReturnParameter<Object[][]>(null);
            ReturnParameters.ReturnParameter<Object[][]> profileDefinitionsRead = new ReturnParameters.ReturnParameter<Object[][]>(null);
            ReturnParameters.ReturnParameter<String[][]> upgradeInformationRead = new ReturnParameters.ReturnParameter<String[][]>(null);

            migrateUnencryptedDatabaseDataToEncryptedDatabase_retrieveUnencryptedData(unencryptedDb, globalSettingsRead, profileSettingsRead, templateSettingsRead, templatePropertiesRead, profileDefinitionsRead, upgradeInformationRead);

            previousTime = SettingsAccessor.printElapsedTime(migrationStartTime, previousTime, "c02");

            ManagedLog.d(LOG_TAG, "exchanging databases");

            // The handle is closed before deleteDatabase and set to null so the finally block does
            // not close it again. If the read above threw, this point is never reached and the
            // plain database stays in place.
            unencryptedDb.close();
            unencryptedDb = null;

            // A failed delete is only logged; the encrypted helper is opened regardless.
            if (!context.deleteDatabase("SettingsAndTemplates")) {
                ManagedLog.e(LOG_TAG, "Deleting database failed");
            }

            SQLCipherSettingsDatabaseHelper encryptedSettingsDatabaseHelper = new SQLCipherSettingsDatabaseHelper(context);
            encryptedDB = encryptedSettingsDatabaseHelper.getWritableDatabase();

            previousTime = SettingsAccessor.printElapsedTime(migrationStartTime, previousTime, "c03");

            // After a normal return from the retrieve method every holder is non-null, since each
            // table branch sets either a sized array or an empty one.
            boolean operationSuccess = migrateUnencryptedDatabaseDataToEncryptedDatabase_storeData(encryptedDB, globalSettingsRead.get(), profileSettingsRead.get(), templateSettingsRead.get(), templatePropertiesRead.get(), profileDefinitionsRead.get(), upgradeInformationRead.get());

            previousTime = SettingsAccessor.printElapsedTime(migrationStartTime, previousTime, "c04");

            // Closed and nulled here so the finally block only handles the exceptional path.
            encryptedDB.close();
            encryptedDB = null;

            previousTime = SettingsAccessor.printElapsedTime(migrationStartTime, previousTime, "c05");

            previousTime = SettingsAccessor.printElapsedTime(migrationStartTime, previousTime, "c06");

            // On failure the database named SettingsAndTemplates is deleted and an error reported;
            // the arrays read earlier are not kept once this method returns.
            if (!operationSuccess) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "An error happened while upgrading the database, the contents had to be deleted");
                context.deleteDatabase("SettingsAndTemplates");

                previousTime = SettingsAccessor.printElapsedTime(migrationStartTime, previousTime, "c07");
            }

            ManagedLog.i(LOG_TAG, "migration completed");
        } finally {
            if (unencryptedDb != null) {
                unencryptedDb.close();
            }
            if (encryptedDB != null) {
                encryptedDB.close();
            }
        }
    }

    /**
     * Reads six tables with fixed column lists into arrays, one inner array per row with its
     * columns in projection order. Each outer array is sized from getCount before the loop. The
     * position of each column in the inner arrays is the contract with the store method, which
     * reads the same positions and casts the Object entries to the types placed there. A null
     * cursor produces an empty array so no holder stays null.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private static void migrateUnencryptedDatabaseDataToEncryptedDatabase_retrieveUnencryptedData(android.database.sqlite.SQLiteDatabase unencryptedDatabase, ReturnParameters.ReturnParameter<String[][]> globalSettingsRead, ReturnParameters.ReturnParameter<String[][]> profileSettingsRead, ReturnParameters.ReturnParameter<String[][]> templateSettingsRead, ReturnParameters.ReturnParameter<Object[][]> templatePropertiesRead, ReturnParameters.ReturnParameter<Object[][]> profileDefinitionsRead, ReturnParameters.ReturnParameter<String[][]> upgradeInformationRead) {
        String[][] finalGlobalSettingsArray;
        String[][] finalProfileSettingsArray;
        String[][] finalTemplateSettingsArray;
        Object[][] finalTemplatePropertiesArray;
        Object[][] finalProfileDefinitionsArray;
        String[][] finalUpgradeInformationArray;

        ManagedLog.d(LOG_TAG, "reading database values");
        long begin = System.currentTimeMillis();

        // read table GlobalSettings
        Cursor cur = null;
        try {
            // No selection, grouping or ordering is given, so every row is returned; the indices
            // read below follow the projection order Path, Value, DefaultValue.
            cur = unencryptedDatabase.query(SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS.toString(), new String[]{"Path", "Value", "DefaultValue"}, null, null, null, null, null);

            if (cur != null) {
                finalGlobalSettingsArray = new String[cur.getCount()][];
                globalSettingsRead.set(finalGlobalSettingsArray);

                // The index starts at -1 so ++index writes row 0 first, and the last row lands at
                // getCount minus one.
                int index = -1;
                for (boolean success = cur.moveToFirst(); success; success = cur.moveToNext()) {
                    String path = cur.getString(0);
                    String value = cur.getString(1);
                    String defaultValue = cur.getString(2);

                    finalGlobalSettingsArray[++index] = new String[]{path, value, defaultValue};
                }
            } else {
                globalSettingsRead.set(new String[0][0]);
                ManagedLog.v(LOG_TAG, "global settings query result was empty");
            }
        } finally {
            // The cursor variable is reused by the next table's block, so it is nulled after
            // closing to keep that block's finally from closing it twice.
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        long previousTime = SettingsAccessor.printElapsedTime(begin, begin, "d01");

        // read table ProfileSettings
        try {
            cur = unencryptedDatabase.query(SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString(), new String[]{"ProfileId", "Path", "Value"}, null, null, null, null, null);

            if (cur != null) {
                finalProfileSettingsArray = new String[cur.getCount()][];
                profileSettingsRead.set(finalProfileSettingsArray);

                int index = -1;
                for (boolean success = cur.moveToFirst(); success; success = cur.moveToNext()) {
                    // The stored id passes through ProfileUniqueIdentifier.getOrCreate and is kept
                    // as its toString, so the written form is whatever that type produces.
                    ProfileUniqueIdentifier profileUniqueIdentifier = ProfileUniqueIdentifier.getOrCreate(cur.getString(0));
                    String path = cur.getString(1);
                    String value = cur.getString(2);

                    finalProfileSettingsArray[++index] = new String[]{profileUniqueIdentifier.toString(), path, value};
                }
            } else {
                profileSettingsRead.set(new String[0][0]);
                ManagedLog.v(LOG_TAG, "profile settings query result was empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        previousTime = SettingsAccessor.printElapsedTime(begin, previousTime, "d02");

        // read table ProfileTemplates
        try {
            cur = unencryptedDatabase.query(SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES.toString(), new String[]{"TemplateId", "Path", "Value"}, null, null, null, null, null);

            if (cur != null) {
                finalTemplateSettingsArray = new String[cur.getCount()][];
                templateSettingsRead.set(finalTemplateSettingsArray);

                int index = -1;
                for (boolean success = cur.moveToFirst(); success; success = cur.moveToNext()) {
                    String templateId = cur.getString(0);
                    String path = cur.getString(1);
                    String value = cur.getString(2);

                    finalTemplateSettingsArray[++index] = new String[]{templateId, path, value};
                }
            } else {
                templateSettingsRead.set(new String[0][0]);
                ManagedLog.v(LOG_TAG, "template settings query result was empty");
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        previousTime = SettingsAccessor.printElapsedTime(begin, previousTime, "d03");

        // read table TemplateProperties
        try {
            // Nine columns are read; their order here fixes the positions zero to eight that the
            // store method casts.
            cur = unencryptedDatabase.query(SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString(), new String[]{"TemplateId", "TemplateType", "OrderOfPriority", "AvailableCountries", "HighlightedCountries", "TemplateIconResourceName", "TemplateNameResourceName", "ProfileDefaultNameResourceName", "CanGetInstantiatedByUser"}, null, null, null, null, null);

            if (cur != null) {
                finalTemplatePropertiesArray = new Object[cur.getCount()][];
                templatePropertiesRead.set(finalTemplatePropertiesArray);

                int index = -1;
                for (boolean success = cur.moveToFirst(); success; success = cur.moveToNext()) {
                    String templateId = cur.getString(0);

                    String templateTypeString = cur.getString(1);
                    // Position 2 is boxed to Float, and position 8 becomes Boolean true only for a
                    // stored int 1; any other value, such as 0 or 2, reads as false.
                    Float orderOfPriority = cur.getFloat(2);
                    String availableCountries = cur.getString(3);
                    String highlightedCountries = cur.getString(4);
                    String templateIconResourceName = cur.getString(5);
                    String templateNameResourceName = cur.getString(6);
                    String profileDefaultNameResourceName = cur.getString(7);
                    boolean canGetInstantiatedByUser = cur.getInt(8) == 1;

                    finalTemplatePropertiesArray[++index] = new Object[]{templateId, templateTypeString, orderOfPriority, availableCountries, highlightedCountries, templateIconResourceName, templateNameResourceName, profileDefaultNameResourceName, canGetInstantiatedByUser};
                }
            } else {
                templatePropertiesRead.set(new Object[0][0]);
                ManagedLog.v(LOG_TAG, "template properties query result was empty");
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        previousTime = SettingsAccessor.printElapsedTime(begin, previousTime, "d04");

        // read table ProfilesToTemplates
        try {
            cur = unencryptedDatabase.query(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(), new String[]{"ProfileId", "TemplateId", "ListOrder", "ProfileNameByUser"}, null, null, null, null, null);

            if (cur != null) {
                finalProfileDefinitionsArray = new Object[cur.getCount()][];
                profileDefinitionsRead.set(finalProfileDefinitionsArray);

                int index = -1;
                for (boolean success = cur.moveToFirst(); success; success = cur.moveToNext()) {
                    // ListOrder is read as an int and boxed to Integer in the Object array,
                    // matching the Integer cast in the store method.
                    ProfileUniqueIdentifier profileUniqueIdentifier = ProfileUniqueIdentifier.getOrCreate(cur.getString(0));
                    String templateId = cur.getString(1);

                    int listOrder = cur.getInt(2);
                    String profileNameByUser = cur.getString(3);

                    finalProfileDefinitionsArray[++index] = new Object[]{profileUniqueIdentifier.toString(), templateId, listOrder, profileNameByUser};
                }
            } else {
                profileDefinitionsRead.set(new Object[0][0]);
                ManagedLog.v(LOG_TAG, "profile definitions query result was empty");
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        previousTime = SettingsAccessor.printElapsedTime(begin, previousTime, "d05");

        // read table UpgradeInformation
        try {
            // Key and Value pairs are copied as plain strings without interpretation.
            cur = unencryptedDatabase.query(SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION.toString(), new String[]{"Key", "Value"}, null, null, null, null, null);

            if (cur != null) {
                finalUpgradeInformationArray = new String[cur.getCount()][];
                upgradeInformationRead.set(finalUpgradeInformationArray);

                int index = -1;
                for (boolean success = cur.moveToFirst(); success; success = cur.moveToNext()) {
                    String key = cur.getString(0);
                    String value = cur.getString(1);

                    finalUpgradeInformationArray[++index] = new String[]{key, value};
                }
            } else {
                upgradeInformationRead.set(new String[0][0]);
                ManagedLog.v(LOG_TAG, "upgrade information query result was empty");
            }
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        SettingsAccessor.printElapsedTime(begin, previousTime, "d06");
    }

    /**
     * Inserts the six arrays table by table inside one transaction on the encrypted database.
     * insertOrThrow raises net.sqlcipher.SQLException on a failed insert; the first such failure
     * logs the table and returns false before setTransactionSuccessful is reached. Only when every
     * table succeeds is the transaction marked successful, ended and true returned. An empty array
     * inserts nothing for its table.
     */
    private static boolean migrateUnencryptedDatabaseDataToEncryptedDatabase_storeData(SQLiteDatabase encryptedDatabase, String[][] globalSettings, String[][] profileSettings, String[][] templateSettings, Object[][] templateProperties, Object[][] profileDefinitions, String[][] upgradeInformation) {
        ManagedLog.d(LOG_TAG, "writing database values");
        long begin = System.currentTimeMillis();

        // One ContentValues object serves every row of every table, so it is cleared before each
        // row.
        ContentValues values = new ContentValues();

        // The transaction begins before any insert, so all inserts that succeed are part of the
        // same transaction as any later failure.
        encryptedDatabase.beginTransaction();

        long previousTime = SettingsAccessor.printElapsedTime(begin, begin, "e01");

        // write table GlobalSettings
        try {
            for (String[] setting : globalSettings) {
                // Clearing stops keys from a previous row or table leaking into this insert; the
                // later tables set different column names on the same object.
                values.clear();
                values.put("Path", setting[0]);
                values.put("Value", setting[1]);
                values.put("DefaultValue", setting[2]);

                encryptedDatabase.insertOrThrow(SettingsDatabaseTypes.DatabaseTable.GLOBAL_SETTINGS.toString(), null, values);
            }
        } catch (net.sqlcipher.SQLException e) {
            ManagedLog.w(LOG_TAG, "Database exception while writing global settings");
            return false;
        }

        previousTime = SettingsAccessor.printElapsedTime(begin, previousTime, "e02");

        // write table ProfileSettings
        try {
            for (String[] profileSetting : profileSettings) {
                values.clear();
                values.put("ProfileId", profileSetting[0]);
                values.put("Path", profileSetting[1]);
                values.put("Value", profileSetting[2]);

                encryptedDatabase.insertOrThrow(SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString(), null, values);
            }
        } catch (net.sqlcipher.SQLException e) {
            ManagedLog.w(LOG_TAG, "Database exception while writing profile settings");
            return false;
        }

        previousTime = SettingsAccessor.printElapsedTime(begin, previousTime, "e03");

        // write table ProfileTemplates
        try {
            for (String[] templateSetting : templateSettings) {
                values.clear();
                values.put("TemplateId", templateSetting[0]);
                values.put("Path", templateSetting[1]);
                values.put("Value", templateSetting[2]);

                encryptedDatabase.insertOrThrow(SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES.toString(), null, values);
            }
        } catch (net.sqlcipher.SQLException e) {
            ManagedLog.w(LOG_TAG, "Database exception while writing template settings");
            return false;
        }

        previousTime = SettingsAccessor.printElapsedTime(begin, previousTime, "e04");

        // write table TemplateProperties
        try {
            for (Object[] templateProperty : templateProperties) {
                values.clear();
                values.put("TemplateId", (String) templateProperty[0]);
                values.put("TemplateType", (String) templateProperty[1]);
                // The casts must match the types placed at these positions by the retrieve method;
                // any other type would throw ClassCastException, which the SQLException catch does
                // not handle.
                values.put("OrderOfPriority", (Float) templateProperty[2]);
                values.put("AvailableCountries", (String) templateProperty[3]);
                values.put("HighlightedCountries", (String) templateProperty[4]);
                values.put("TemplateIconResourceName", (String) templateProperty[5]);
                values.put("TemplateNameResourceName", (String) templateProperty[6]);
                values.put("ProfileDefaultNameResourceName", (String) templateProperty[7]);
                values.put("CanGetInstantiatedByUser", (Boolean) templateProperty[8]);

                encryptedDatabase.insertOrThrow(SettingsDatabaseTypes.DatabaseTable.TEMPLATE_PROPERTIES.toString(), null, values);
            }
        } catch (net.sqlcipher.SQLException e) {
            ManagedLog.w(LOG_TAG, "Database exception while writing template properties");
            return false;
        }

        previousTime = SettingsAccessor.printElapsedTime(begin, previousTime, "e05");

        // write table ProfilesToTemplates
        try {
            for (Object[] profileDefinition : profileDefinitions) {
                values.clear();
                values.put("ProfileId", (String) profileDefinition[0]);
                values.put("TemplateId", (String) profileDefinition[1]);
                values.put("ListOrder", (Integer) profileDefinition[2]);
                values.put("ProfileNameByUser", (String) profileDefinition[3]);

                encryptedDatabase.insertOrThrow(SettingsDatabaseTypes.DatabaseTable.PROFILES_TO_TEMPLATES.toString(), null, values);
            }
        } catch (net.sqlcipher.SQLException e) {
            ManagedLog.w(LOG_TAG, "Database exception while writing profile definitions");
            return false;
        }

        previousTime = SettingsAccessor.printElapsedTime(begin, previousTime, "e06");

        // write table UpgradeInformation
        try {
            for (String[] upgradeInformationItem : upgradeInformation) {
                values.clear();
                values.put("Key", upgradeInformationItem[0]);
                values.put("Value", upgradeInformationItem[1]);

                encryptedDatabase.insertOrThrow(SettingsDatabaseTypes.DatabaseTable.UPGRADE_INFORMATION.toString(), null, values);
            }
        } catch (net.sqlcipher.SQLException e) {
            ManagedLog.w(LOG_TAG, "Database exception while writing upgrade information");
            return false;
        }

        previousTime = SettingsAccessor.printElapsedTime(begin, previousTime, "e07");

        // Marking success before endTransaction commits the inserts; ending without it would roll
        // them back under SQLite transaction rules.
        encryptedDatabase.setTransactionSuccessful();
        encryptedDatabase.endTransaction();

        SettingsAccessor.printElapsedTime(begin, previousTime, "e08");

        return true;
    }

    /**
     * Rewrites two profile network settings into the preferred-network layout for every profile in
     * the database, then deletes the old paths. Updates and deletions from both blocks are
     * gathered first and written in one migrateSettings call at the end.
     */
    private static void migrateTo_1_6(SettingsAccessor settingsAccessor) {
        ManagedLog.d(LOG_TAG, "Running migrations for setting changes introduced by library version 1.6");

        // Values and ids are read once up front; both blocks read this same snapshot, and the
        // first block's updates are only queued, so the second block reads the original values.
        SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection existingValues = settingsAccessor.readCurrentProfileValuesFromDatabase();
        Set<ProfileUniqueIdentifier> profileUniqueIdentifierSet = settingsAccessor.readExistingProfileUniqueIdsFromDatabase();
        ProfileSettingsUpdateCollection profileSettingsUpdateCollection = new ProfileSettingsUpdateCollection();
        Set<IndexedPath> profileSettingsToDeleteCollection = new HashSet<>();
        IndexedPath useSpecificWifiAccessPointsSetting = createIndexedPath("Profile/Network/Preferred/UseSpecificWifiAccessPoints");

        {
            ManagedLog.d(LOG_TAG, "Migrating desired network setting");

            IndexedPath desiredConnectionTypeSetting = createIndexedPath("Profile/Network/DesiredConnectionType");
            IndexedPath useMobileNetworkSetting = createIndexedPath("Profile/Network/Preferred/UseMobileNetwork");
            IndexedPath useWifiSetting = createIndexedPath("Profile/Network/Preferred/UseWifiNetwork");
            IndexedPath switchToProfileSetting = createIndexedPath("Profile/Network/Preferred/SwitchToProfileWhenEnteringPreferredNetwork");
            IndexedPath registerOnlyInPreferredNetworkSetting = createIndexedPath("Profile/Network/Preferred/RegisterAccountOnlyInPreferredNetwork");

            // Maps DesiredConnectionType to five booleans: ANY gives mobile and Wi-Fi true and
            // register-only false; WIFI_ONLY gives mobile false, Wi-Fi true and register-only
            // true; NOT_WIFI gives mobile true, Wi-Fi false and register-only true. All three set
            // specific access points and switch-to-profile false.
            for (ProfileUniqueIdentifier profileUniqueIdentifier : profileUniqueIdentifierSet) {
                ManagedLog.d(LOG_TAG, "Profile: %s", profileUniqueIdentifier);

                try {
                    String desiredConnectionTypeString = existingValues.getEntry(profileUniqueIdentifier, desiredConnectionTypeSetting).getStringValue();
                    ManagedLog.d(LOG_TAG, "desiredConnectionType: %s", desiredConnectionTypeString);

                    if (desiredConnectionTypeString.equals("ANY")) {
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, useMobileNetworkSetting, true);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, useWifiSetting, true);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, useSpecificWifiAccessPointsSetting, false);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, switchToProfileSetting, false);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, registerOnlyInPreferredNetworkSetting, false);
                    } else if (desiredConnectionTypeString.equals("WIFI_ONLY")) {
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, useMobileNetworkSetting, false);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, useWifiSetting, true);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, useSpecificWifiAccessPointsSetting, false);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, switchToProfileSetting, false);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, registerOnlyInPreferredNetworkSetting, true);
                    } else if (desiredConnectionTypeString.equals("NOT_WIFI")) {
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, useMobileNetworkSetting, true);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, useWifiSetting, false);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, useSpecificWifiAccessPointsSetting, false);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, switchToProfileSetting, false);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, registerOnlyInPreferredNetworkSetting, true);
                    } else {
                        // An unknown stored string is reported as BUG and that profile gets no
                        // updates; the old path is still deleted after the loop.
                        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Unknown desiredConnectionType string was stored (%s)", desiredConnectionTypeString);
                    }
                } catch (EntryNotFoundException entryNotFoundException) {
                    // A profile without the old setting is warned about and receives no new
                    // network values.
                    ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, entryNotFoundException);
                }
            }

            // Queued once after the loop as a bare path, whatever each profile held.
            profileSettingsToDeleteCollection.add(desiredConnectionTypeSetting);
        }

        {
            ManagedLog.d(LOG_TAG, "Migrating allowed access points");

            IndexedPath allowedAccessPointsBaseSetting = createIndexedPath("Profile/Network/AllowedAccessPoints");
            IndexedPath allowedAccessPointsCountSetting = createIndexedPath("Profile/Network/AllowedAccessPoints/Count");

            IndexedPath specificWifiAccessPointsBaseSetting = createIndexedPath("Profile/Network/Preferred/SpecificWifiAccessPoints");
            IndexedPath specificWifiAccessPointsCountSetting = createIndexedPath("Profile/Network/Preferred/SpecificWifiAccessPoints/Count");

            // For a profile with a positive access point count, UseSpecificWifiAccessPoints is
            // queued as true and each indexed entry is copied to the new list. This true is queued
            // after the first block's false for the same profile and path.
            for (ProfileUniqueIdentifier profileUniqueIdentifier : profileUniqueIdentifierSet) {
                ManagedLog.d(LOG_TAG, "Profile: %s", profileUniqueIdentifier);

                try {
                    int allowedAccessPointsCount = existingValues.getEntry(profileUniqueIdentifier, allowedAccessPointsCountSetting).getIntValue();

                    if (allowedAccessPointsCount > 0) {
                        ManagedLog.d(LOG_TAG, "allowedAccessPoints count: %d", allowedAccessPointsCount);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, useSpecificWifiAccessPointsSetting, true);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, specificWifiAccessPointsCountSetting, allowedAccessPointsCount);

                        // Example: a count of 2 copies AllowedAccessPoints/0 and /1 to
                        // SpecificWifiAccessPoints/0 and /1, after the new Count was queued as 2,
                        // and queues both old indexed paths for deletion.
                        for (int i = 0; i < allowedAccessPointsCount; i++) {
                            IndexedPath allowedAccessPointsCurrentSource = createIndexedPath("Profile/Network/AllowedAccessPoints/*", i);
                            IndexedPath specificWifiAccessPointsTarget = createIndexedPath("Profile/Network/Preferred/SpecificWifiAccessPoints/*", i);

                            String allowedAccessPointsCurrentSourceString = existingValues.getEntry(profileUniqueIdentifier, allowedAccessPointsCurrentSource).getStringValue();
                            profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, specificWifiAccessPointsTarget, allowedAccessPointsCurrentSourceString);

                            profileSettingsToDeleteCollection.add(allowedAccessPointsCurrentSource);
                        }
                    } else {
                        ManagedLog.d(LOG_TAG, "allowedAccessPoints count: 0, nothing to do");
                    }
                } catch (Exceptions.SettingBaseException exception) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, exception);
                }
            }

            // The old base path and Count are queued once after the loop, whatever each profile's
            // count was.
            profileSettingsToDeleteCollection.add(allowedAccessPointsBaseSetting);
            profileSettingsToDeleteCollection.add(allowedAccessPointsCountSetting);
        }

        // perform value migration
        settingsAccessor.migrateSettings(null, null, null, profileSettingsUpdateCollection, null, profileSettingsToDeleteCollection);
    }

    /**
     * Moves quick dial contacts from the private shared preferences file
     * application_contact_status into indexed global settings, then clears that file. The deletion
     * set handed to migrateSettings stays empty.
     */
    private static void migrateForNewContactManagementWithin_1_7(SettingsAccessor settingsAccessor) {
        ManagedLog.d(LOG_TAG, "Running migrations for setting changes introduced by updated contact management");

        GlobalSettingsValueCollection globalSettingsValueCollection = new GlobalSettingsValueCollection();
        Set<IndexedPath> globalSettingsToDeleteCollection = new HashSet<>();

        SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection existingGlobalValues = settingsAccessor.readCurrentGlobalValuesFromDatabase();

        ManagedLog.d(LOG_TAG, "Migrating quick dial contacts settings");
        {
            // copy the quick dial contacts stored in shared preferences into the global settings
            SharedPreferences quickDialContactsUppSharedPreference = ApplicationBase.getContext().getSharedPreferences("application_contact_status", Context.MODE_PRIVATE);
            // The count falls back to 9 when its key is absent, and each missing contact falls
            // back to an empty string. Example: with nothing stored, QuickDialContacts/0 through
            // QuickDialContacts/8 are each queued with an empty string.
            int contactsCount = quickDialContactsUppSharedPreference.getInt("contacts_count", 9);
            for (int contactIndex = 0; contactIndex < contactsCount; contactIndex++) {
                String contactString = quickDialContactsUppSharedPreference.getString(String.format("contact_%d", contactIndex), "");

                ManagedLog.d(LOG_TAG, "%d. contact: %s", contactIndex, contactString);

                // String.format fills the index into the path here instead of createIndexedPath's
                // '*' substitution; both produce the same kind of path.
                IndexedPath targetContactIndexedPath = createIndexedPath(String.format("GlobalSettings/Contacts/ContactSourceData/ANDROID_ADDRESS_BOOK/QuickDialContacts/%d", contactIndex));
                globalSettingsValueCollection.addOrReplaceGlobalSetting(targetContactIndexedPath, contactString);
            }

            // clear shared preference
            quickDialContactsUppSharedPreference.edit().clear().apply();
        }

        // perform value migration
        settingsAccessor.migrateSettings(globalSettingsValueCollection, null, null, null, null, globalSettingsToDeleteCollection);
    }

    /**
     * Moves CallHistoryMode from the current profile to global settings with default BOTH, using
     * the same current-profile lookup as migrateProfileToGlobalValues, then replaces the queued
     * value with AGEPHONE_CRM when that was the stored contact source.
     */
    private static void migrateCallHistoryModeShiftFromProfileToGlobal(SettingsAccessor settingsAccessor) {
        ManagedLog.d(LOG_TAG, "Running migration for shifting call history mode to global settings");
        {
            // read global and current profile values for the target extraction

            // current value for current profile must be available
            SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsDatabaseEntryCollection globalSettingsInDatabase;
            {
                SettingsDatabaseTransactionCollection transactions = new SettingsDatabaseTransactionCollection(settingsAccessor.getDatabaseAdapter().getContext(), settingsAccessor.getDatabaseAdapter().getOperationMode());
                SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsQueryTransaction queryTransaction = new SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsQueryTransaction();
                transactions.addTransaction(queryTransaction);
                transactions.run();

                globalSettingsInDatabase = queryTransaction.getResult();
            }

            ProfileUniqueIdentifier currentProfileUniqueIdentifier;
            try {
                currentProfileUniqueIdentifier = ProfileUniqueIdentifier.get(globalSettingsInDatabase.getEntry(GlobalSettingsDatabaseEntry.createUniqueKey(createIndexedPath("GlobalSettings/CurrentProfile"))).getValue());
            } catch (EntryNotFoundException entryNotFoundException) {
                currentProfileUniqueIdentifier = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
            }

            // all current profile values must be available
            SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection profileSettingsInDatabase;
            if (currentProfileUniqueIdentifier != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
                SettingsDatabaseTransactionCollection transactions = new SettingsDatabaseTransactionCollection(settingsAccessor.getDatabaseAdapter().getContext(), settingsAccessor.getDatabaseAdapter().getOperationMode());
                SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsQueryTransaction queryTransaction = new SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsQueryTransaction();
                transactions.addTransaction(queryTransaction);
                transactions.run();

                profileSettingsInDatabase = queryTransaction.getResult();
            } else {
                profileSettingsInDatabase = new SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection();
            }

            // prepare collections which are later used to instruct settingsAccessor.migrateSettings
            GlobalSettingsValueCollection globalSettingsValueCollection = new GlobalSettingsValueCollection();
            GlobalDefaultValueCollection globalDefaultValueCollection = new GlobalDefaultValueCollection();
            Set<IndexedPath> profileSettingsIndexedPathsToDelete = new HashSet<>();

            // extract values from profile and replace the global values
            extractSpecificValueForProfileToGlobalMigration(settingsAccessor, currentProfileUniqueIdentifier, profileSettingsInDatabase, globalSettingsValueCollection, globalDefaultValueCollection, profileSettingsIndexedPathsToDelete, "Profile/General/CallHistoryMode", "GlobalSettings/General/CallHistoryMode", "BOTH");

            // use the AGEPHONE_CRM call history mode when it was the current contact source
            try {
                // Reads from the global snapshot taken at the start of this method. The override
                // is queued after the extraction, making it the later addOrReplace call for the
                // path. A missing contact source entry logs a warning, and the migration below
                // still runs.
                String oldCurrentContactSourceIdString = globalSettingsInDatabase.getEntry(GlobalSettingsDatabaseEntry.createUniqueKey(createIndexedPath("GlobalSettings/Contacts/CurrentContactSource"))).getValue();

                if ("AGEPHONE_CRM".equals(oldCurrentContactSourceIdString)) {
                    IndexedPath callHistoryModeGlobalSettingPath = createIndexedPath("GlobalSettings/General/CallHistoryMode");

                    globalSettingsValueCollection.addOrReplaceGlobalSetting(callHistoryModeGlobalSettingPath, "AGEPHONE_CRM");
                }
            } catch (EntryNotFoundException entryNotFoundException) {
                // no such setting found
                ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, entryNotFoundException);
            }

            // perform the migration
            settingsAccessor.migrateSettings(globalSettingsValueCollection, globalDefaultValueCollection, null, null, null, profileSettingsIndexedPathsToDelete);
        }
    }

    /**
     * True when the whole id string is zero or more ASCII digits followed by the literal suffix in
     * the pattern; ^ and $ anchor both ends, so find behaves as a full match. Example: "17"
     * followed by the suffix matches, while an id with a letter before the underscore does not.
     * The pattern is compiled again on each call.
     */
    private static boolean isBrekekeProfile(ProfileUniqueIdentifier profileUniqueIdentifier){
        String template = "^[0-9]*_brekeke$";
        Pattern pattern = Pattern.compile(template);
        return (pattern.matcher(profileUniqueIdentifier.toString()).find());
    }

    /**
     * For every profile whose UsePushNotification is true, queues Profile/Push/PushType with one
     * of two built-in ids picked by the id pattern check above. Profiles with the flag false get
     * no push type, a profile missing the flag is warned about and skipped, and
     * UsePushNotification itself stays stored.
     */
    private static void migrateForMultiplePushType(SettingsAccessor settingsAccessor) {
        ManagedLog.d(LOG_TAG, "Running migration for multiple push type support");
        {
            ProfileSettingsUpdateCollection profileSettingsUpdateCollection = new ProfileSettingsUpdateCollection();

            // read current profile values for extraction
            SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection profileSettingsInDatabase = settingsAccessor.readCurrentProfileValuesFromDatabase();
            Set<ProfileUniqueIdentifier> profileUniqueIdentifierSet = settingsAccessor.readExistingProfileUniqueIdsFromDatabase();

            IndexedPath usePushNotificationSetting = createIndexedPath("Profile/General/UsePushNotification");
            IndexedPath pushTypeSetting = createIndexedPath("Profile/Push/PushType");

            for (ProfileUniqueIdentifier profileUniqueIdentifier : profileUniqueIdentifierSet) {
                ManagedLog.d(LOG_TAG, "Profile: %s", profileUniqueIdentifier);

                try {
                    boolean usePushNotificationSettingValue = profileSettingsInDatabase.getEntry(profileUniqueIdentifier, usePushNotificationSetting).getBooleanValue();
                    ManagedLog.d(LOG_TAG, "usePushNotification: %s", usePushNotificationSettingValue);

                    if (usePushNotificationSettingValue) {
                        String targetPushTypeId;
                        if (isBrekekeProfile(profileUniqueIdentifier)) {
                            targetPushTypeId = PushType.Builtin.BREKEKE.getId();
                        } else {
                            targetPushTypeId = PushType.Builtin.AGEPHONE_PUSH_V2.getId();
                        }
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, pushTypeSetting, targetPushTypeId);
                    }
                } catch (Exceptions.SettingBaseException exception) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, exception);
                }
            }

            // perform the migration
            settingsAccessor.migrateSettings(null, null, null, profileSettingsUpdateCollection, null, null);
        }
    }

    /**
     * Copies each profile's RingtoneUriString into ExternalRingtoneUriString; the internal setting
     * stays as it is. A profile without the internal setting is warned about and receives no
     * external value.
     */
    private static void migrateExternalRingtoneSetting(SettingsAccessor settingsAccessor) {
        ManagedLog.d(LOG_TAG, "Running migration to initialize external ringtone setting");
        {
            ProfileSettingsUpdateCollection profileSettingsUpdateCollection = new ProfileSettingsUpdateCollection();

            // read current profile values for extraction
            SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection profileSettingsInDatabase = settingsAccessor.readCurrentProfileValuesFromDatabase();
            Set<ProfileUniqueIdentifier> profileUniqueIdentifierSet = settingsAccessor.readExistingProfileUniqueIdsFromDatabase();

            IndexedPath internalRingtoneSetting = createIndexedPath("Profile/General/RingtoneUriString");
            IndexedPath externalRingtoneSetting = createIndexedPath("Profile/General/ExternalRingtoneUriString");

            for (ProfileUniqueIdentifier profileUniqueIdentifier : profileUniqueIdentifierSet) {
                ManagedLog.d(LOG_TAG, "Profile: %s", profileUniqueIdentifier);

                try {
                    String internalRingtoneUri = profileSettingsInDatabase.getEntry(profileUniqueIdentifier, internalRingtoneSetting).getStringValue();
                    ManagedLog.d(LOG_TAG, "Internal ringtone uri is: %s", internalRingtoneUri);
                    profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, externalRingtoneSetting, internalRingtoneUri);
                } catch (Exceptions.SettingBaseException exception) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, exception);
                }
            }

            // perform the migration
            settingsAccessor.migrateSettings(null, null, null, profileSettingsUpdateCollection, null, null);
        }
    }

    /**
     * For each profile, queues an empty ConversationStateSubCondition under every existing dial
     * menu entry index. Example: a count of 3 queues entries 0, 1 and 2; a count of 0 or below
     * queues nothing, and a missing count is only warned about.
     */
    private static void migrateCustomizableDialMenuConversationSubConditionType(SettingsAccessor settingsAccessor) {
        ManagedLog.d(LOG_TAG, "Running migration to initialize the conversation sub condition type for customizable dial menu entries");
        {
            ProfileSettingsUpdateCollection profileSettingsUpdateCollection = new ProfileSettingsUpdateCollection();

            // read current profile values for extraction
            SettingsDatabaseAdapter.IndexedPathAvoidanceProfileSettingsDatabaseEntryCollection profileSettingsInDatabase = settingsAccessor.readCurrentProfileValuesFromDatabase();
            Set<ProfileUniqueIdentifier> profileUniqueIdentifierSet = settingsAccessor.readExistingProfileUniqueIdsFromDatabase();

            IndexedPath dialMenuCountSetting = createIndexedPath("Profile/General/CustomizableDialMenu/Count");

            for (ProfileUniqueIdentifier profileUniqueIdentifier : profileUniqueIdentifierSet) {
                ManagedLog.d(LOG_TAG, "Profile: %s", profileUniqueIdentifier);

                try {
                    int dialMenuEntryCount = profileSettingsInDatabase.getEntry(profileUniqueIdentifier, dialMenuCountSetting).getIntValue();

                    for (int entryIndex = 0; entryIndex < dialMenuEntryCount; entryIndex++) {
                        ManagedLog.d(LOG_TAG, "Creating default conversation sub condition type (%d)", entryIndex);

                        IndexedPath newConversationSubConditionType = createIndexedPath("Profile/General/CustomizableDialMenu/*/ConversationStateSubCondition", entryIndex);
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, newConversationSubConditionType, "");
                    }
                } catch (Exceptions.SettingBaseException exception) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, exception);
                }
            }

            // perform the migration
            settingsAccessor.migrateSettings(null, null, null, profileSettingsUpdateCollection, null, null);
        }
    }

    /**
     * Replaces a global CallHistoryMode of BOTH with OWN. A missing value reads as null and leaves
     * settings unchanged; any other stored value is kept.
     */
    private static void migrationForLibraryVersion17(SettingsMigrationHelper settingsMigrationHelper) {
        ManagedLog.d(LOG_TAG, "Running migration for library version 17 (deprecated CallHistoryMode.BOTH)");

        IndexedPath callHistoryModeIndexPath = createIndexedPath("GlobalSettings/General/CallHistoryMode");
        // The IndexedPath is turned back into a string because readGlobalSettingInDatabase takes a
        // path string and builds the IndexedPath again.
        String callHistoryModeValue = settingsMigrationHelper.readGlobalSettingInDatabase(callHistoryModeIndexPath.toString());
        if ("BOTH".equals(callHistoryModeValue)) {
            GlobalSettingsValueCollection globalSettingsValueCollection = new GlobalSettingsValueCollection();
            globalSettingsValueCollection.addOrReplaceGlobalSetting(callHistoryModeIndexPath, "OWN");

            settingsMigrationHelper.migrateSettings(globalSettingsValueCollection, null, null, null, null, null);
        }
    }

    /**
     * Carries the LoggingEnabled flag from the LogWriter shared preferences over to
     * FileLogProvider, then clears that preferences file whether or not logging was on. An absent
     * flag counts as false, so nothing is enabled.
     */
    private static void migrationForLibraryVersion19(Context context) {
        ManagedLog.d(LOG_TAG, "Running migration for library version 19 (logging state)");

        SharedPreferences sharedPreferences = context.getSharedPreferences("LogWriter", Context.MODE_PRIVATE);

        if (sharedPreferences.getBoolean("LoggingEnabled", false)) {
            ManagedLog.d(LOG_TAG, "Logging state to enable");
            FileLogProvider.enable(context);
        }
        ManagedLog.d(LOG_TAG, "Clear LogWriter shared preferences");
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Returns false without reading anything when
     * AGEphoneProfile.usePlusPhoneBookCloudContactSource reports true. Otherwise only a stored
     * PLUS_PHONE_BOOK_CLOUD mode is changed to OWN, and true is returned only in that case.
     */
    private static boolean migrationForLibraryVersion1_010_006(SettingsMigrationHelper settingsMigrationHelper) {
        if (AGEphoneProfile.usePlusPhoneBookCloudContactSource()) {
            return false;
        }
        ManagedLog.d(LOG_TAG, "Running migration for library version 1_010_006 (Adjust CallHistoryMode.PLUS_PHONE_BOOK_CLOUD if unsupported)");

        IndexedPath callHistoryModeIndexPath = createIndexedPath("GlobalSettings/General/CallHistoryMode");
        String callHistoryModeValue = settingsMigrationHelper.readGlobalSettingInDatabase(callHistoryModeIndexPath.toString());
        if ("PLUS_PHONE_BOOK_CLOUD".equals(callHistoryModeValue)) {
            GlobalSettingsValueCollection globalSettingsValueCollection = new GlobalSettingsValueCollection();
            globalSettingsValueCollection.addOrReplaceGlobalSetting(callHistoryModeIndexPath, "OWN");

            settingsMigrationHelper.migrateSettings(globalSettingsValueCollection, null, null, null, null, null);
            return true;
        }
        return false;
    }

    /**
     * Sets VerifyCertificate false for each registered push entry. The stored Count must parse as
     * a decimal integer; a missing count is taken as 0 and makes the step return false without
     * writing. Example: Count 2 queues RegisteredData/0/VerifyCertificate and
     * RegisteredData/1/VerifyCertificate, both false.
     */
    private static boolean migrationForLibraryVersion1_010_012(SettingsMigrationHelper settingsMigrationHelper) {
        GlobalSettings.GlobalSettingsUpdateCollection collection = new GlobalSettings.GlobalSettingsUpdateCollection();

        String countStr = settingsMigrationHelper.readGlobalSettingInDatabase(createIndexedPath("GlobalSettings/Push/B5000/RegisteredData/Count").toString());
        int count = 0;
        if (countStr != null) {
            count = Integer.parseInt(countStr);
        }
        if (count == 0) {
            ManagedLog.d(LOG_TAG, "Not Running migration for library version 1_010_012 (B5000 VerifyCertificate)");
            return false;
        }

        ManagedLog.d(LOG_TAG, "Running migration for library version 1_010_012 (B5000 VerifyCertificate)");
        for (int i = 0; i < count; ++i) {
            collection.addOrReplaceGlobalSetting(createIndexedPath("GlobalSettings/Push/B5000/RegisteredData/*/VerifyCertificate", i), false);
        }
        settingsMigrationHelper.migrateSettings(collection, null, null, null, null, null);
        return true;
    }

    /**
     * Only a stored AudioManagerMode of MODE_IN_CALL is rewritten, to MODE_NORMAL; any other value
     * or a missing one returns false without writing.
     */
    private static boolean migrationForLibraryVersion1_010_013(SettingsMigrationHelper settingsMigrationHelper) {
        GlobalSettings.GlobalSettingsUpdateCollection collection = new GlobalSettings.GlobalSettingsUpdateCollection();

        IndexedPath indexedPath = createIndexedPath("GlobalSettings/Media/AudioManagerMode");
        String value = settingsMigrationHelper.readGlobalSettingInDatabase(indexedPath.toString());
        if (!"MODE_IN_CALL".equals(value)) {
            ManagedLog.d(LOG_TAG, "Not Running migration for library version 1_010_013 (Adjust for AudioManagerMode.MODE_IN_CALL)");
            return false;
        } else {
            ManagedLog.d(LOG_TAG, "Running migration for library version 1_010_013 (Adjust for AudioManagerMode.MODE_IN_CALL)");
            collection.addOrReplaceGlobalSetting(indexedPath, "MODE_NORMAL");
            settingsMigrationHelper.migrateSettings(collection, null, null, null, null, null);
            return true;
        }
    }

    /**
     * Same count handling as the VerifyCertificate step; each registered entry is queued with an
     * empty FirstUnregisterFailedTime. Example: Count 3 queues indices 0, 1 and 2.
     */
    private static boolean migrationForLibraryVersion1_010_021(SettingsMigrationHelper settingsMigrationHelper) {
        GlobalSettings.GlobalSettingsUpdateCollection collection = new GlobalSettings.GlobalSettingsUpdateCollection();

        String countStr = settingsMigrationHelper.readGlobalSettingInDatabase(createIndexedPath("GlobalSettings/Push/B5000/RegisteredData/Count").toString());
        int count = 0;
        if (countStr != null) {
            count = Integer.parseInt(countStr);
        }
        if (count == 0) {
            ManagedLog.d(LOG_TAG, "Not Running migration for library version 1_010_021 (B5000 FirstUnregisterFailedTime)");
            return false;
        } else {
            ManagedLog.d(LOG_TAG, "Running migration for library version 1_010_021 (B5000 FirstUnregisterFailedTime)");
            for (int i = 0; i < count; ++i) {
                collection.addOrReplaceGlobalSetting(createIndexedPath("GlobalSettings/Push/B5000/RegisteredData/*/FirstUnregisterFailedTime", i), "");
            }
            settingsMigrationHelper.migrateSettings(collection, null, null, null, null, null);
            return true;
        }
    }

    /**
     * Queues HandoverMethod as BUILT_IN for every profile id in the helper's snapshot without
     * reading the current value, and returns true even when the set is empty and nothing is
     * queued.
     */
    private static boolean migrationForLibraryVersion1_010_024(SettingsMigrationHelper settingsMigrationHelper) {
        ManagedLog.d(LOG_TAG, "Running migration of HANDOVER_METHOD setting...");
        ProfileSettings.ProfileSettingsUpdateCollection collection = new ProfileSettings.ProfileSettingsUpdateCollection();
        Set<ProfileUniqueIdentifier> profileUniqueIdentifierSet = settingsMigrationHelper.profileUniqueIdsInDatabase;
        IndexedPath indexedPath = createIndexedPath("Profile/Sip/HandoverMethod");
        for (ProfileUniqueIdentifier profileUniqueIdentifier : profileUniqueIdentifierSet) {
            ManagedLog.d(LOG_TAG, "Profile: %s", profileUniqueIdentifier);
            collection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, indexedPath, "BUILT_IN");
        }
        settingsMigrationHelper.migrateSettings(null, null, null, collection, null, null);
        return true;
    }

    /**
     * Copies and then deletes, using Kotlin's copyTo with overwrite false, so an existing target
     * makes copyTo throw FileAlreadyExistsException. The exception is reported as a warning and
     * the source stays in place, because the delete comes after the copy. A missing source returns
     * quietly.
     */
    private static void moveFileIfExists(File from, File to) {
        if (!from.exists()) {
            return;
        }
        try {
            ManagedLog.d(LOG_TAG, "%s to %s", from, to);
            FilesKt.copyTo(from, to, false, 8192);
            FileUtils.deleteFileIfExists(from);
        } catch (Exception e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
        }
    }

    /**
     * Relocates files from the legacy base directory: the .uuid file to no-backup storage, each
     * profile's TLS certificate, private key and CA list file to the external files directory, and
     * everything left to the internal files directory, after which the legacy directory is deleted
     * recursively. A missing or unreadable directory returns early.
     */
    private static boolean migrationForLibraryVersion1_011_007(SettingsMigrationHelper settingsMigrationHelper) {
        ManagedLog.d(LOG_TAG, "Running migration for external storage");
        File storageDir = FileUtils.getLegacyApplicationBaseDir();
        if (!storageDir.exists()) {
            ManagedLog.d(LOG_TAG, "Not exists storageDir");
            return false;
        }
        if (!storageDir.isDirectory() || !storageDir.canRead()) {
            ManagedLog.w(LOG_TAG, "Could not read storageDir");
            return false;
        }

        // Move external storage to internal storage
        moveFileIfExists(new File(storageDir, ".uuid"), new File(ApplicationBase.getContext().getNoBackupFilesDir(), ".uuid"));

        // Move certificates to external storage
        Set<String> fileNames = Sets.newHashSet();
        // Names go into a set so a file named by several profiles is moved once.
        // readProfileSettingInDatabase returns null for missing entries, and TextUtils.isEmpty
        // treats null and an empty name alike, so both are skipped.
        for (ProfileUniqueIdentifier profileUniqueIdentifier : settingsMigrationHelper.profileUniqueIdsInDatabase) {
            String fileNameTlsCertificateFile = settingsMigrationHelper.readProfileSettingInDatabase(profileUniqueIdentifier, "Profile/Sip/TlsCertificateFile");
            if (!TextUtils.isEmpty(fileNameTlsCertificateFile)) {
                fileNames.add(fileNameTlsCertificateFile);
            }
            String fileNameTlsPrivateKeyFile = settingsMigrationHelper.readProfileSettingInDatabase(profileUniqueIdentifier, "Profile/Sip/TlsPrivateKeyFile");
            if (!TextUtils.isEmpty(fileNameTlsPrivateKeyFile)) {
                fileNames.add(fileNameTlsPrivateKeyFile);
            }
            String fileNameTlsCaListFile = settingsMigrationHelper.readProfileSettingInDatabase(profileUniqueIdentifier, "Profile/Sip/CaListFile");
            if (!TextUtils.isEmpty(fileNameTlsCaListFile)) {
                fileNames.add(fileNameTlsCaListFile);
            }
        }
        File externalFilesDir = FileUtils.getExternalFilesDir();
        // These moves run before the bulk copy; moveFileIfExists deletes each source it copied, so
        // listFiles below no longer returns those files.
        for (String fileName : fileNames) {
            moveFileIfExists(new File(storageDir, fileName), new File(externalFilesDir, fileName));
        }

        // Move application data to internal storage
        File internalFilesDir = FileUtils.getInternalFilesDir();
        try {
            // listFiles returns null when the directory cannot be listed, in which case no copy
            // runs but the directory delete below is still tried.
            File[] files = storageDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    File target = new File(internalFilesDir, file.getName());
                    ManagedLog.d(LOG_TAG, "%s to %s", file, target);
                    // copyRecursively with overwrite false; the handler logs each failing file and
                    // returns SKIP so the rest of the tree is still copied.
                    FilesKt.copyRecursively(file, target, false, (failedFile, exception) -> {
                        ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, exception, "file = %s", failedFile);
                        return OnErrorAction.SKIP;
                    });
                }
            }
            // A false result from deleteRecursively is only logged; any exception in this block is
            // reported as a warning and the method still returns false.
            if (!FilesKt.deleteRecursively(storageDir)) {
                ManagedLog.w(LOG_TAG, "Failed delete %s", storageDir);
            }
        } catch (Exception e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
        }
        return false;
    }

    /**
     * Copies LocalHoldMusicAssetFilename into StreamingHoldMusicAssetFilename and keeps the source
     * setting. A missing source value logs a warning and returns false with nothing written.
     */
    private static boolean migrationForLibraryVersion1_011_010(SettingsMigrationHelper settingsMigrationHelper) {
        ManagedLog.d(LOG_TAG, "Running migration for streaming hold music");

        IndexedPath currentSetting = createIndexedPath("GlobalSettings/General/LocalHoldMusicAssetFilename");
        IndexedPath targetSetting = createIndexedPath("GlobalSettings/General/StreamingHoldMusicAssetFilename");

        String currentValue = settingsMigrationHelper.readGlobalSettingInDatabase(currentSetting.toString());
        if (currentValue == null) {
            ManagedLog.w(LOG_TAG, "Abort migration, because localHoldMusicAssetFilename is null");
            return false;
        }

        GlobalSettings.GlobalSettingsValueCollection collection = new GlobalSettings.GlobalSettingsValueCollection();
        collection.addOrReplaceGlobalSetting(targetSetting, currentValue);
        settingsMigrationHelper.migrateSettings(collection, null, null, null, null, null);
        return true;
    }

    /**
     * Same count handling as the other registered-entry steps; each index is queued with
     * UseClientCertificate false and empty P12 data and password. Example: Count 1 queues three
     * settings under RegisteredData/0, all in one migrateSettings call.
     */
    private static boolean migrationForLibraryVersion1_011_011(SettingsMigrationHelper settingsMigrationHelper) {
        GlobalSettings.GlobalSettingsUpdateCollection collection = new GlobalSettings.GlobalSettingsUpdateCollection();

        String countStr = settingsMigrationHelper.readGlobalSettingInDatabase(createIndexedPath("GlobalSettings/Push/B5000/RegisteredData/Count").toString());
        int count = 0;
        if (countStr != null) {
            count = Integer.parseInt(countStr);
        }
        if (count == 0) {
            ManagedLog.d(LOG_TAG, "Not Running migration for library version 1_011_011 (B5000 client cert support)");
            return false;
        }

        ManagedLog.d(LOG_TAG, "Running migration for library version 1_011_011 (B5000 client cert support)");
        for (int i = 0; i < count; ++i) {
            collection.addOrReplaceGlobalSetting(createIndexedPath("GlobalSettings/Push/B5000/RegisteredData/*/UseClientCertificate", i), false);
            collection.addOrReplaceGlobalSetting(createIndexedPath("GlobalSettings/Push/B5000/RegisteredData/*/ClientCertificateP12Data", i), "");
            collection.addOrReplaceGlobalSetting(createIndexedPath("GlobalSettings/Push/B5000/RegisteredData/*/ClientCertificateP12Password", i), "");
        }
        settingsMigrationHelper.migrateSettings(collection, null, null, null, null, null);
        return true;
    }
}
