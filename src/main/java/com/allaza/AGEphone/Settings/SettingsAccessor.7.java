package com.allaza.AGEphone.Settings;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.ProfilesToTemplatesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseAdapter;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseObserver;
import com.allaza.AGEphone.Settings.Database.Transaction.ProfilesToTemplatesQueryTransaction;
import com.allaza.AGEphone.Settings.Database.Transaction.SettingsDatabaseTransactionCollection;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.BasicPathRepository;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.Path.SettingsPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinitionCollection;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.Validity.DataTypeCheck;
import com.allaza.AGEphone.Settings.Validity.SettingsValidator;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Keeps in-memory copies of the global, profile and template settings and of the profile
 * definitions. Global and profile reads lock on their own collection, so the two collections do
 * not share a monitor.
 */
public class SettingsAccessor implements SettingsDatabaseObserver.OnSettingsDatabaseChangedListener, ValidityCheck.ValidityCheckSettingsAccessInterface {
    private SettingsValidator settingsValidator = null;

    private final GlobalSettingsDatabaseEntryCollection databaseGlobalSettings = new GlobalSettingsDatabaseEntryCollection();
    private final ProfileSettingsDatabaseEntryCollection databaseProfileSettings = new ProfileSettingsDatabaseEntryCollection();
    private TemplateSettingsDatabaseEntryCollection databaseTemplateSettings = new TemplateSettingsDatabaseEntryCollection();
    private ProfileDefinitionCollection profileDefinitions = new ProfileDefinitionCollection();
    private BasicPathRepository basicPathRepository;

    private SettingsDatabaseAdapter databaseAdapter;

    public boolean readGlobalBooleanValue(
            BasicPath settingPath
    ) throws EntryNotFoundException, SettingPathInconsistencyException,
            ProfileSettings.InvalidConversionException {
        String globalSettingValue =  readGlobalValue(settingPath);
        // Boolean.parseBoolean returns false for any string other than a case-insensitive "true".
        // Without this check, a malformed stored value such as "yes" or "1" would silently read as
        // false instead of raising InvalidConversionException.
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
        // Same guard as the BasicPath overload. Here the path is already indexed, so no
        // SettingPathInconsistencyException can arise.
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
        // The key is built before the lock is taken, because resolving the path goes through the
        // repository and not through databaseGlobalSettings.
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
        // Runs a fresh query against the database using the adapter's context and operation mode.
        // It does not read the in-memory collections, so the result can differ from them until
        // they are updated.
        SettingsDatabaseTransactionCollection settingsDatabaseTransaction = new SettingsDatabaseTransactionCollection(getDatabaseAdapter().getContext(), getDatabaseAdapter().getOperationMode());
        SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsQueryTransaction settingsQueryTransaction = new SettingsDatabaseAdapter.IndexedPathAvoidanceGlobalSettingsQueryTransaction();
        settingsDatabaseTransaction.addTransaction(settingsQueryTransaction);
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
     * Profile ids are taken from the profile-to-template mappings. The set removes any id that
     * appears in more than one mapping. An empty mapping table yields an empty set, not null.
     */
    public Set<ProfileUniqueIdentifier> readExistingProfileUniqueIdsFromDatabase() {
        Set<ProfileUniqueIdentifier> retVal = new HashSet<>();

        SettingsDatabaseTransactionCollection settingsDatabaseTransaction = new SettingsDatabaseTransactionCollection(getDatabaseAdapter().getContext(), getDatabaseAdapter().getOperationMode());
        ProfilesToTemplatesQueryTransaction profilesToTemplatesQueryTransaction = new ProfilesToTemplatesQueryTransaction();
        settingsDatabaseTransaction.addTransaction(profilesToTemplatesQueryTransaction);
        settingsDatabaseTransaction.run();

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
        // Resolves the named setting through the path repository. An unregistered name fails with
        // EntryNotFoundException before any write is attempted.
        writeGlobalValue(getIndexedPath(settingPath), value);
    }

    public void writeGlobalValue(
            BasicPath settingPath,
            boolean value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException, SettingPathInconsistencyException {
        // createIndexedPath() is called without list indices here. A setting that needs indices is
        // rejected with SettingPathInconsistencyException.
        writeGlobalValue(settingPath.createIndexedPath(), value);
    }

    /**
     * Every writeGlobalValue overload ends in one of these IndexedPath variants. Each one wraps a
     * single update in a collection and writes it synchronously, so the value has been validated
     * and stored, or ValidityCheckFailedExceptionCollection has been thrown, before the call
     * returns.
     */
    public void writeGlobalValue(
            IndexedPath settingPath,
            boolean value
    ) throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException {
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
        globalSettingsUpdateCollection.addOrReplaceGlobalSetting(settingPath, value);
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
        synchronized (databaseGlobalSettings) {
            for (GlobalSettings.GlobalSettingsValue globalValue : globalValues) {
                IndexedPath newValuePath = globalValue.getPath();
                String newValueString = globalValue.getValue();

                boolean newValueMatchesDefaultValue;
                try {
                    UniqueKey uniqueKey = GlobalSettingsDatabaseEntry.createUniqueKey(newValuePath);
                    // Values are compared as exact strings. Two spellings of the same number, such
                    // as "1" and "1.0", count as a change.
                    newValueMatchesDefaultValue = databaseGlobalSettings.getEntry(uniqueKey).getDefaultValue().equals(newValueString);
                } catch (EntryNotFoundException ex) {
                    // A list element that has no stored entry yet is treated as new, so it counts
                    // as a change rather than an error. A missing entry for a path that is not in
                    // a list means the caller used an unregistered setting, and it is reported as
                    // SettingNotFoundException.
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
     * Same rules as the default-value check, but compared against the current regular value. An
     * empty collection returns false, and the first difference ends the scan.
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
     * Unlike the other comparisons, the default for a profile setting does not come from the
     * profile's own entry. It comes from the template that the profile's definition points to. A
     * value therefore counts as unchanged only when it equals that template's value for the same
     * indexed path.
     */
    public boolean hasChangesToDefaultValues(ProfileSettings.ProfileSettingsValueCollection profileValues) throws Exceptions.SettingNotFoundException {
        for (ProfileSettings.ProfileSettingsValue profileValue : profileValues) {
            ProfileUniqueIdentifier profileUniqueId = profileValue.getProfileUniqueId();
            IndexedPath newValuePath = profileValue.getPath();
            String newValueString = profileValue.getValue();

            boolean newValueMatchesDefaultValue;
            try {
                ProfileDefinition profileDefinition = profileDefinitions.getProfileDefinition(profileUniqueId);
                // An unknown profile is turned into EntryNotFoundException so that it follows the
                // same rule as a missing template entry: a list path reports a change, and any
                // other path fails with SettingNotFoundException.
                if (profileDefinition == null) {
                    throw new EntryNotFoundException(new ProfileUniqueKey(profileUniqueId, newValuePath));
                }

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

    /**
     * The profile regular values live in databaseProfileSettings, so that collection is the one
     * locked for the whole scan. The key combines the profile id and the indexed path, so the same
     * path in two profiles is looked up separately.
     */
    public boolean hasChangesToRegularValues(ProfileSettings.ProfileSettingsValueCollection profileValues) throws Exceptions.SettingNotFoundException {
        synchronized(databaseProfileSettings) {
            for (ProfileSettings.ProfileSettingsValue profileValue : profileValues) {
                ProfileUniqueIdentifier profileUniqueId = profileValue.getProfileUniqueId();
                IndexedPath newValuePath = profileValue.getPath();
                String newValueString = profileValue.getValue();

                boolean newValueMatchesRegularValue;
                try {
                    UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueId, newValuePath);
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

    public void printSettingsToLog(ManagedLog.LogLevel logLevel) {
        ManagedLog.println(logLevel, "SettingsAccessor", "Printing global settings:");
        List<GlobalSettingsDatabaseEntry> globalSettingsDatabaseEntries = new LinkedList<>();
        // Entries are copied under the lock and then sorted and logged after it is released.
        // Logging a large settings set therefore does not block readers and writers of the
        // collection.
        synchronized(databaseGlobalSettings) {
            for (GlobalSettingsDatabaseEntry entry : databaseGlobalSettings) {
                globalSettingsDatabaseEntries.add(entry);
            }
        }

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

        // Profile entries are ordered by profile id first and then by path, so each profile's
        // settings print as one contiguous block.
        Collections.sort(profileSettingsDatabaseEntries, new Comparator<ProfileSettingsDatabaseEntry>() {
            @Override
            public int compare(ProfileSettingsDatabaseEntry lhs, ProfileSettingsDatabaseEntry rhs) {
                int compareResult = lhs.getProfileUniqueId().compareTo(rhs.getProfileUniqueId());
                if (compareResult != 0) {
                    return compareResult;
                }

                return lhs.getPath().compareTo(rhs.getPath());
            }
        });

        for (ProfileSettingsDatabaseEntry entry : profileSettingsDatabaseEntries) {
            String profileDefaultValue;
            try {
                ProfileDefinition profileDefinition = profileDefinitions.getProfileDefinition(entry.getProfileUniqueId());
                profileDefaultValue = databaseTemplateSettings.getEntry(profileDefinition.getTemplateId(), entry.getPath()).getValue();
            } catch (EntryNotFoundException ex) {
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

        // After its own collections, the dump also prints the validity checks and then the raw
        // database contents.
        settingsValidator.printValidityChecksToLog(logLevel);

        databaseAdapter.printDatabaseToLog(ApplicationBase.getContext());
    }

    /**
     * The global and profile overloads differ only in the path type. Both resolve the same string
     * through basicPathRepository.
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

    /**
     * Looks up a path given directly as a string. A string that is not in the repository raises
     * EntryNotFoundException.
     */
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
     * Looks up the setting by its path string, then fills in one list index.
     * SettingPathInconsistencyException is raised when the index does not fit the path.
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
     * Java prefers the fixed-arity overloads. A call with no index binds to
     * getIndexedPath(settingPath), and calls with one or two indices bind to the dedicated
     * overloads. This varargs form is only reached with three or more indices, or with an explicit
     * int array.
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
}
