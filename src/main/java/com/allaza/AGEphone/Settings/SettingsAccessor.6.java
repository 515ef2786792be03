package com.allaza.AGEphone.Settings;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseObserver;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.Path.SettingsPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinitionCollection;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.Validity.DataTypeCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.agephonelibrary.R;
import java.util.LinkedList;
import java.util.List;

/**
 * Answers every setting read from in-memory collections. Values are held as strings and the typed
 * readers parse them on each read. Each reader comes in three path forms, and only the IndexedPath
 * forms can skip path resolution.
 */
@SuppressWarnings("UnusedDeclaration")
public class SettingsAccessor implements SettingsDatabaseObserver.OnSettingsDatabaseChangedListener, ValidityCheck.ValidityCheckSettingsAccessInterface {

    /**
     * Central collection of all current profile settings
     */
    private final ProfileSettingsDatabaseEntryCollection databaseProfileSettings = new ProfileSettingsDatabaseEntryCollection();
    /**
     * Central collection of all current template settings
     * <p/>
     * This collection basically provides the default values for the central profile collection
     */
    private TemplateSettingsDatabaseEntryCollection databaseTemplateSettings = new TemplateSettingsDatabaseEntryCollection();
    /**
     * Central collection of all current profiles
     */
    private ProfileDefinitionCollection profileDefinitions = new ProfileDefinitionCollection();

    /**
     * Inner (non-static) exception carrying a localized user message plus a fixed developer
     * message. Thrown only when the current profile id equals the invalid sentinel.
     */
    public class NoCurrentProfileException extends Exceptions.SettingBaseException {

        public NoCurrentProfileException() {
            super(StringFormatter.getString(R.string.no_current_profile_exception_user_message),
                    "There currently is no profile active");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////
    // Profile related methods
    ///////////////////////////

    private String readCurrentProfileDefaultValue(SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, NoCurrentProfileException {
        // Resolving a ProfileSettingPath passes this accessor to SettingsPath, and that step can
        // fail with SettingPathInconsistencyException before any lookup happens.
        return readCurrentProfileDefaultValue(SettingsPath.getIndexedPath(this, profileSettingPath));
    }

    private String readCurrentProfileDefaultValue(BasicPath settingSubPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, NoCurrentProfileException {
        return readCurrentProfileDefaultValue(settingSubPath.createIndexedPath());
    }

    /**
     * Reads the template default for the active profile, not its stored value. The current id must
     * not be the invalid sentinel or NoCurrentProfileException is thrown.
     */
    private String readCurrentProfileDefaultValue(IndexedPath settingSubPath) throws EntryNotFoundException,
            NoCurrentProfileException {
        ProfileUniqueIdentifier currentProfileUniqueIdentifier = readCurrentProfileUniqueId();

        if (currentProfileUniqueIdentifier == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
            throw new NoCurrentProfileException();

        // The default comes from the template entry named by the profile's template id. Two
        // profiles sharing a template therefore share every default.
        String templateId = profileDefinitions.getProfileDefinition(currentProfileUniqueIdentifier).getTemplateId();
        return databaseTemplateSettings.getEntry(templateId, settingSubPath).getValue();
    }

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

    /**
     * The IndexedPath overloads are the ones the validity check interface requires. They need no
     * path resolution, so they cannot throw SettingPathInconsistencyException.
     */
    @Override
    public String readProfileStringValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException {
        return readProfileValue(profileUniqueIdentifier, settingSubPath);
    }

    public String readProfileStringDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException {
        return readProfileDefaultValue(profileUniqueIdentifier, settingSubPath);
    }

    /**
     * Every integer reader maps NumberFormatException to InvalidConversionException, so callers
     * handle one settings exception type. "42" and "-7" parse, but "42.0", " 42" and values beyond
     * the int range (for example "3000000000") are rejected.
     */
    public int readProfileIntValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                   SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException, SettingPathInconsistencyException,
            ProfileSettings.InvalidConversionException {
        String readValue = readProfileValue(profileUniqueIdentifier, profileSettingPath);
        try {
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

    /**
     * Boolean.parseBoolean on its own would turn any string other than "true" (in any case) into
     * false. The value is checked first so that malformed text fails instead of silently reading
     * as false.
     */
    public boolean readProfileBooleanValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                           SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException, SettingPathInconsistencyException,
            ProfileSettings.InvalidConversionException {
        String readValue = readProfileValue(profileUniqueIdentifier, profileSettingPath);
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

    /**
     * The indexed path is built before the lock is taken. Only the collection lookup needs to be
     * serialized.
     */
    private String readProfileValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                    SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException {
        IndexedPath indexedPath = SettingsPath.getIndexedPath(this, profileSettingPath);
        UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueIdentifier, indexedPath);
        // Profile reads lock the profile collection. The field is final, so every thread locks the
        // same object.
        synchronized (databaseProfileSettings) {
            return databaseProfileSettings.getEntry(uniqueKey).getValue();
        }
    }

    private String readProfileDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier,
                                           SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException {
        return readProfileDefaultValue(profileUniqueIdentifier, SettingsPath.getIndexedPath(this, profileSettingPath));
    }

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
     * Builds the key inside the lock. The lock still only guards the collection lookup itself.
     */
    private String readProfileValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException {
        synchronized (databaseProfileSettings) {
            UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueIdentifier, settingSubPath);
            return databaseProfileSettings.getEntry(uniqueKey).getValue();
        }
    }

    /**
     * Default read for any profile id, active or not.
     */
    private String readProfileDefaultValue(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingSubPath)
            throws EntryNotFoundException {
        ProfileDefinition profileDefinition = profileDefinitions.getProfileDefinition(profileUniqueIdentifier);
        // An unknown profile is reported as EntryNotFoundException keyed by id and path. Callers
        // cannot tell a missing profile from a missing entry.
        if (profileDefinition == null) {
            throw new EntryNotFoundException(new ProfileUniqueKey(profileUniqueIdentifier, settingSubPath));
        }

        // Template lookup, outside the profile collection lock.
        return databaseTemplateSettings.getEntry(profileDefinition.getTemplateId(), settingSubPath).getValue();
    }

    /**
     * Resolves the path with indices, then drops them through getBasicPath. The list is always
     * re-read from index 0 regardless of the indices on the given path.
     */
    public List<String> readProfileStringList(ProfileUniqueIdentifier profileUniqueIdentifier,
                                              SettingPaths.ProfileSettingPath profileSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
        IndexedPath indexedPath = SettingsPath.getIndexedPath(this, profileSettingPath);
        return readProfileStringList(profileUniqueIdentifier, indexedPath.getBasicPath());
    }

    /**
     * Returns the whole list as read from a count setting plus one indexed entry per element.
     * Never throws for a bad list layout: errors are logged and the list read so far is returned.
     * With a count of 3 it reads entries 0, 1 and 2. A count of 0 or a negative count gives an
     * empty list.
     */
    public List<String> readProfileStringList(ProfileUniqueIdentifier profileUniqueIdentifier,
                                              BasicPath settingSubPath) throws EntryNotFoundException {
        List<String> retrievedEntries = new LinkedList<String>();
        BasicPath listEntryPath;
        BasicPath countPath;

        // Three path shapes are accepted. A list node supplies its own entry and count paths. A
        // list entry takes them from its parent. A path nested inside a list entry is itself the
        // per-element path, and the count comes from the nearest list ancestor.
        if (settingSubPath.isListNode()) {
            listEntryPath = settingSubPath.getListEntryPathOrNull();
            countPath = settingSubPath.getListCountPathOrNull();
        } else if (settingSubPath.isListEntry()) {
            BasicPath parent = settingSubPath.getParent();
            listEntryPath = parent.getListEntryPathOrNull();
            countPath = parent.getListCountPathOrNull();
        } else if (settingSubPath.isContainedInList()) {
            // The given path is kept as the element path, so each element read is this sub-setting
            // at index i rather than the whole entry.
            listEntryPath = settingSubPath;
            countPath = settingSubPath.getNextListBasicParentPath().getListCountPathOrNull();
        } else {
            // A path outside any list is not an exception here. It is logged and an empty list is
            // returned.
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor",
                    "Provided path does not specify a list (%s)", settingSubPath.getPathAsString());
            return retrievedEntries;
        }

        try {
            // The count is parsed as int. A missing or non-numeric count lands in the catch below
            // and yields an empty list.
            int entryCount = readProfileIntValue(profileUniqueIdentifier, countPath);
            for (int i = 0; i < entryCount; i++) {
                retrievedEntries.add(
                        readProfileStringValue(profileUniqueIdentifier, listEntryPath.createIndexedPath(i)));
            }
        } catch (Exceptions.SettingBaseException exception) {
            // Catches the common base type, so a failure at element k returns elements 0 to k-1
            // rather than nothing. Callers cannot tell a short list from a complete one.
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

    /**
     * Unlike the profile variant, the global path resolves its indexed path without this accessor.
     * The indices are then dropped as well, so the list starts at index 0.
     */
    public List<String> readGlobalStringList(SettingPaths.GlobalSettingPath settingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException {
        return readGlobalStringList(settingPath.getIndexedPath().getBasicPath());
    }

    /**
     * Same path-shape rules and error handling as readProfileStringList, reading global settings.
     * Never throws: every failure is logged and the list read so far is returned.
     */
    public List<String> readGlobalStringList(BasicPath settingSubPath) {
        List<String> retrievedEntries = new LinkedList<String>();
        BasicPath listEntryPath;
        BasicPath countPath;

        if (settingSubPath.isListNode()) {
            listEntryPath = settingSubPath.getListEntryPathOrNull();
            countPath = settingSubPath.getListCountPathOrNull();
        } else if (settingSubPath.isListEntry()) {
            BasicPath parent = settingSubPath.getParent();
            listEntryPath = parent.getListEntryPathOrNull();
            countPath = parent.getListCountPathOrNull();
        } else if (settingSubPath.isContainedInList()) {
            listEntryPath = settingSubPath;
            countPath = settingSubPath.getNextListBasicParentPath().getListCountPathOrNull();
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor",
                    "Provided path does not specify a list (%s)", settingSubPath.getPathAsString());
            return retrievedEntries;
        }

        try {
            // The count is read through the global int reader. A non-numeric count raises
            // InvalidConversionException, which the catch below turns into an empty result.
            int entryCount = readGlobalIntValue(countPath);
            for (int i = 0; i < entryCount; i++) {
                retrievedEntries.add(
                        readGlobalStringValue(listEntryPath.createIndexedPath(i)));
            }
        } catch (Exceptions.SettingBaseException exception) {
            // A partial list is returned when an element read fails midway.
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
     * Float.parseFloat trims surrounding whitespace and also accepts forms such as "1.5f", "NaN"
     * and "Infinity". " 1.5 " therefore reads as 1.5, while "1,5" is rejected with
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

    /**
     * Same check-before-parse rule as the profile boolean readers. Only strings accepted by
     * checkIfStringIsBoolean convert. Anything else throws instead of reading as false.
     */
    public boolean readGlobalBooleanValue(SettingPaths.GlobalSettingPath globalSettingPath) throws EntryNotFoundException,
            SettingPathInconsistencyException, ProfileSettings.InvalidConversionException {
        String readValue = readGlobalValue(globalSettingPath);
        if (DataTypeCheck.checkIfStringIsBoolean(readValue)) {
            return Boolean.parseBoolean(readValue);
        } else {
            throw new ProfileSettings.InvalidConversionException();
        }
    }

}
