package com.allaza.AGEphone.Settings;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.TemplatePropertiesDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseAdapter;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseObserver;
import com.allaza.AGEphone.Settings.Database.Transaction.SettingsDatabaseTransactionCollection;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.BasicPathRepository;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinitionCollection;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.Validity.SettingsValidator;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.agephonelibrary.R;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps in-memory copies of global, profile and template setting entries and profile definitions,
 * and builds indexed paths from the basic path repository.
 */
public class SettingsAccessor implements SettingsDatabaseObserver.OnSettingsDatabaseChangedListener,
        ValidityCheck.ValidityCheckSettingsAccessInterface {
    private final GlobalSettingsDatabaseEntryCollection databaseGlobalSettings = new GlobalSettingsDatabaseEntryCollection();
    private final ProfileSettingsDatabaseEntryCollection databaseProfileSettings = new ProfileSettingsDatabaseEntryCollection();
    private TemplateSettingsDatabaseEntryCollection databaseTemplateSettings = new TemplateSettingsDatabaseEntryCollection();
    private SettingsValidator settingsValidator = null;
    private ProfileDefinitionCollection profileDefinitions = new ProfileDefinitionCollection();

    private BasicPathRepository basicPathRepository;

    private SettingsDatabaseAdapter databaseAdapter;

    /**
     * The path string comes from the profile setting enum value; the indexes fill the path's list
     * positions in order.
     */
    public IndexedPath getIndexedPath(SettingPaths.ProfileSettingPath profileSettingPath, int... indexedPathElements) throws EntryNotFoundException, SettingPathInconsistencyException {
        String pathRepresentation = profileSettingPath.getPath();
        return basicPathRepository.getBasicPath(pathRepresentation).createIndexedPath(indexedPathElements);
    }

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
     * Only the first usedElements indexes of the array are used. Note that createIndexedPath takes
     * the count before the array.
     */
    public IndexedPath getIndexedPath(String pathRepresentation, int[] indexedPathElements, int usedElements) throws EntryNotFoundException, SettingPathInconsistencyException {
        return basicPathRepository.getBasicPath(pathRepresentation).createIndexedPath(usedElements, indexedPathElements);
    }

    public TemplatePropertiesDatabaseEntryCollection getTemplateProperties() {
        return this.databaseAdapter.getTemplatePropertiesDatabaseEntries();
    }

    public SettingsValidator getSettingsValidator() {
        return this.settingsValidator;
    }

    public BasicPathRepository getBasicPathRepository() {
        return basicPathRepository;
    }

    SettingsDatabaseAdapter getDatabaseAdapter() {
        return this.databaseAdapter;
    }

    /**
     * Returns false without touching the transaction when the adapter has no database.
     */
    public boolean prepareDatabaseTransaction(SettingsDatabaseTransactionCollection transaction) {
        SQLiteDatabase database = this.databaseAdapter.getDatabase();
        if (database == null) {
            return false;
        }
        transaction.setDatabase(database);
        return true;
    }

    public void resetAllSettings() {
        // The cast selects the collection overload; a bare null would match both overloads. Null
        // here means nothing is ignored.
        resetAllSettings((GlobalSettings.GlobalSettingsQueryForValueCollection) null, null);
    }

    /**
     * Each ignored profile path is repeated for every defined profile, so it is kept in all of
     * them.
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
            for (ProfileDefinition profileDefinition : profileDefinitions) {
                profileSettingsToIgnoreCollection.addProfileSettingQueryForValue(profileDefinition.getProfileUniqueId(), profileSettingToIgnore.getIndexedPath());
            }
        }

        resetAllSettings(globalSettingsToIgnoreCollection, profileSettingsToIgnoreCollection);
    }

    public void resetAllSettings(GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingsToIgnore, ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingsToIgnore) {
        ManagedLog.i("SettingsAccessor", "Resetting all database contents to default values");

        // Null ignore collections are replaced by empty ones, so every entry is reset.
        if (globalSettingsToIgnore == null) {
            globalSettingsToIgnore = new GlobalSettings.GlobalSettingsQueryForValueCollection();
        }
        if (profileSettingsToIgnore == null) {
            profileSettingsToIgnore = new ProfileSettings.ProfileSettingsQueryForValueCollection();
        }

        //call writeSettingRegularValuesSynchronous directly from here
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToUpdate = new GlobalSettings.GlobalSettingsUpdateCollection();

        // The lock covers only gathering the defaults; the database write happens after both locks
        // are released.
        synchronized (this.databaseGlobalSettings) {
            for (GlobalSettingsDatabaseEntry globalSetting : databaseGlobalSettings) {
                if (!globalSettingsToIgnore.containsEntry(globalSetting.getPath())) {
                    //this is not a global setting to exclude => add it
                    globalSettingsToUpdate.addOrReplaceGlobalSettingUpdate(globalSetting.getPath(), globalSetting.getDefaultValue());
                }
            }
        }

        ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToUpdate = new ProfileSettings.ProfileSettingsUpdateCollection();

        synchronized (this.databaseProfileSettings) {
            for (ProfileSettingsDatabaseEntry profileSetting : databaseProfileSettings) {
                if (!profileSettingsToIgnore.containsEntry(profileSetting.getProfileUniqueId(), profileSetting.getPath())) {
                    //this is not a profile setting to exclude => add it
                    ProfileDefinition profileDefinition = this.profileDefinitions.getProfileDefinition(profileSetting.getProfileUniqueId());

                    try {
                        // A profile setting is reset to the value of its profile's template, not
                        // to a per-entry default.
                        String settingValue = this.databaseTemplateSettings.getEntry(profileDefinition.getTemplateId(), profileSetting.getPath()).getValue();
                        profileSettingsToUpdate.addOrReplaceProfileSettingUpdate(profileSetting.getProfileUniqueId(), profileSetting.getPath(), settingValue);
                    } catch (EntryNotFoundException e) {
                        // A list entry that the template lacks is cleared to an empty string. Any
                        // other missing template entry is reported, and that setting is left out
                        // of the reset.
                        if (profileSetting.getPath().getBasicPath().isContainedInList()) {
                            profileSettingsToUpdate.addOrReplaceProfileSettingUpdate(profileSetting.getProfileUniqueId(), profileSetting.getPath(), "");
                        } else {
                            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", e);
                        }
                    }
                }
            }
        }

        // Global and profile defaults are written in one synchronous call.
        try {
            writeSettingRegularValuesSynchronous(globalSettingsToUpdate, profileSettingsToUpdate);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", e);
        }
    }

    public static long printElapsedTime(long startTime, long timeStamp, String logMessage) {
        return 0;
    }

    private class SettingsListValidityCheck {
        public void checkAndFixCurrentSettingsListValidity() {
            long startTimeStamp = System.currentTimeMillis();
            long timeStamp = startTimeStamp;
            timeStamp = printElapsedTime(startTimeStamp, timeStamp, "list check start");

            GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToUpdate = new GlobalSettings.GlobalSettingsUpdateCollection();
            ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToUpdate = new ProfileSettings.ProfileSettingsUpdateCollection();

            checkAndFixGlobalSettings(globalSettingsToUpdate);
            checkAndFixProfileSettings(profileSettingsToUpdate);

            // Nothing is written or reported when every list is consistent. The error message is
            // raised only after the fix-up write succeeded.
            if (!(globalSettingsToUpdate.isEmpty() && profileSettingsToUpdate.isEmpty())) {
                try {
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

        private void checkAndFixGlobalSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToUpdate) {
            checkAndFixSettings(false, globalSettingsToUpdate, null);
        }

        private void checkAndFixProfileSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToUpdate) {
            checkAndFixSettings(true, null, profileSettingsToUpdate);
        }

        private void checkAndFixSettings(boolean profileSettings, GlobalSettings.GlobalSettingsUpdateCollection globalSettingsToUpdate, ProfileSettings.ProfileSettingsUpdateCollection profileSettingsToUpdate) {
            // The check runs in two phases: collect the list tree from the element definitions,
            // then walk it against stored values and collect count settings to reset.
            Map<BasicPath, Integer> pathDepthData = new HashMap<BasicPath, Integer>(); //stores depth (1..n) per list node
            Set<BasicPath> rootPaths = new HashSet<BasicPath>(); //list of root (=non list sub path) nodes
            Map<BasicPath, Set<BasicPath>> pathHierarchyData = new HashMap<BasicPath, Set<BasicPath>>(); //maps up to 1 parent (=list) node to multiple children (=sub path) nodes
            Map<BasicPath, Set<BasicPath>> pathFinalSettingData = new HashMap<BasicPath, Set<BasicPath>>(); //maps up to 1 parent (=list) node to multiple children (=terminal, i.e., setting) nodes

            //first, scan settings for lists
            Iterable<SettingsElementDefinition> elementDefinitions;
            if (profileSettings) {
                elementDefinitions = settingsValidator.getProfileElementDefinitionIterator();
            } else {
                elementDefinitions = settingsValidator.getGlobalElementDefinitionIterator();
            }

            for (SettingsElementDefinition elementDefinition : elementDefinitions) {
                if (elementDefinition.getIsContainedInList()) {
                    BasicPath terminalElementBasicPath = elementDefinition.getBasicPath();

                    //only handle atomic settings
                    if (terminalElementBasicPath.getType() != BasicPath.PathElementType.ATOMIC && terminalElementBasicPath.getType() != BasicPath.PathElementType.ATOMIC_LIST_ENTRY) {
                        continue;
                    }

                    //determine list containing setting _or_ list count setting which controls the setting's list
                    BasicPath containingListOrListCountBasicParentPath;
                    // A list count setting sits under its list (list.count), so two hops up reach
                    // the enclosing list. This keeps the count's depth based on the list it
                    // belongs to, not on the list itself.
                    if (elementDefinition.getIsListCount()) {
                        //use next-next parent path for a list entry element, i.e. list.count => containingListDepth is based on list (and not list.count)
                        containingListOrListCountBasicParentPath = terminalElementBasicPath.getNextListBasicParentPath().getNextListBasicParentPath();
                    } else {
                        //use next parent path for a list setting
                        containingListOrListCountBasicParentPath = terminalElementBasicPath.getNextListBasicParentPath();
                    }

                    //collect data for this entry in pathFinalSettingData
                    Set<BasicPath> childTerminalBasicPaths = pathFinalSettingData.get(containingListOrListCountBasicParentPath);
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
            // The deepest list decides how many index slots the check needs, one per nesting
            // level.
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
                for (ProfileUniqueIdentifier profileUniqueId : SettingsAccessor.this.readExistingProfileUniqueIds()) {
                    //copy both maps here, since checkListSubTree might change them and we do want to use the unchanged sources for each profile
                    Map<BasicPath, Integer> pathDepthDataCopy = new HashMap<BasicPath, Integer>(pathDepthData);
                    Map<BasicPath, Set<BasicPath>> pathHierarchyDataCopy = new HashMap<BasicPath, Set<BasicPath>>(pathHierarchyData);

                    //start list check
                    for (BasicPath rootPath : rootPaths) {
                        // Starting at -1 makes the root list's count path take 0 index elements,
                        // and its entries use slot 0. A list nested one level deeper uses slot 1,
                        // and so on.
                        checkListSubTree(true, profileUniqueId, indexedPathsToReset, rootPath, pathDepthDataCopy, pathHierarchyDataCopy, pathFinalSettingData, indexedPathElements, -1);
                    }

                    //reset pathsToReset list
                    for (IndexedPath indexedPathToReset : indexedPathsToReset) {
                        // A count found inconsistent is set to 0, which empties that whole list
                        // for this profile rather than trimming it to the last complete entry. The
                        // set is cleared below so one profile's resets never carry over to the
                        // next.
                        profileSettingsToUpdate.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPathToReset, 0);
                    }

                    //clear indexedPathsToReset
                    indexedPathsToReset.clear();
                }
            } else {
                //no mapping => just run the checks
                for (BasicPath rootPath : rootPaths) {
                    // The global check runs once, so it may consume the original maps directly.
                    checkListSubTree(false, null, indexedPathsToReset, rootPath, pathDepthData, pathHierarchyData, pathFinalSettingData, indexedPathElements, -1);
                }

                //reset global list entries
                for (IndexedPath indexedPathToReset : indexedPathsToReset) {
                    // Global counts found inconsistent are set to 0 as well, emptying those lists.
                    globalSettingsToUpdate.addOrReplaceGlobalSettingUpdate(indexedPathToReset, 0);
                }
            }
        }

        /**
         * Returns the list depth of basicPath and caches it, so shared ancestors are walked once.
         * A path outside any list has depth 1 and becomes a root; each enclosing list adds 1.
         * Example: list A at top level, B inside A, C inside B give depths 1, 2 and 3.
         */
        private int buildListSubTree(BasicPath basicPath, Map<BasicPath, Integer> pathDepthData, Set<BasicPath> rootPaths, Map<BasicPath, Set<BasicPath>> pathHierarchyData) {
            if (pathDepthData.containsKey(basicPath)) {
                //node already processed, return depth
                return pathDepthData.get(basicPath);
            }

            // Leaves get an empty child set too, so the later lookup of a leaf's children yields
            // an empty set rather than null.
            if (pathHierarchyData.get(basicPath) == null) {
                //also add this node to pathHierarchyData, in order to catch leaves and tell them apart from intermediate nodes later on
                pathHierarchyData.put(basicPath, new HashSet<BasicPath>());
            }

            int depth = 1;
            if (basicPath.isContainedInList()) {
                //get containing list path
                BasicPath nextListBasicParentPath = basicPath.getNextListBasicParentPath();

                //set up hierarchy
                Set<BasicPath> childPathSet = pathHierarchyData.get(nextListBasicParentPath);

                if (childPathSet == null) {
                    childPathSet = new HashSet<BasicPath>();

                    pathHierarchyData.put(nextListBasicParentPath, childPathSet);
                }

                // The child set is a set, so registering the same sub list from several settings
                // adds it once.
                childPathSet.add(basicPath);

                depth += buildListSubTree(nextListBasicParentPath, pathDepthData, rootPaths, pathHierarchyData);
            } else {
                rootPaths.add(basicPath); //no list, add to rootPaths
            }

            //cache depth in pathDepthData
            pathDepthData.put(basicPath, depth);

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
            // This aliases the caller's array instead of copying it. Recursion only writes slots
            // deeper than its own, so the enclosing indexes stay valid, while deeper slots may
            // hold stale values that the length argument to createIndexedPath ignores.
            int[] basicFixedPath = indexedPathElements;
            Map<BasicPath, Integer> pathDepthDataCopy = pathDepthData;

            boolean settingsChanged = false;

            try {
                //obtain list.count setting for basicPath
                BasicPath listCountBasicPath = basicPath.getListCountPathOrNull();
                Set<BasicPath> childPathSet = pathHierarchyData.remove(basicPath);
                pathDepthDataCopy.remove(basicPath);

                //read list count setting
                IndexedPath listCountSetting = listCountBasicPath.createIndexedPath(currentIndexedPosition + 1, basicFixedPath);

                int count;
                // A count that cannot be read or converted is treated as 0, so no entries or sub
                // lists under it are visited, and the result is flagged as changed.
                try {
                    if (profileSettings) {
                        count = readProfileIntValue(profileUniqueId, listCountSetting);
                    } else {
                        count = readGlobalIntValue(listCountSetting);
                    }
                } catch (ProfileSettings.InvalidConversionException e) {
                    settingsChanged = true;
                    count = 0;
                } catch (EntryNotFoundException e) {
                    ManagedLog.w("SettingsAccessor", "internal error while checking list validity");
                    settingsChanged = true;
                    count = 0;
                }

                //check whether sub path settings exist for all values in [0,(count-1)] for all sub path definitions
                if (pathFinalSettingData.containsKey(basicPath)) {
                    // Each index in [0, count - 1] must have every terminal setting of this list.
                    // The first missing one stops the check for that index and marks the count for
                    // reset. Example: count 3 with entry 2 missing one setting resets the count.
                    for (int i = 0; i < count; i++) {
                        // Slot currentIndexedPosition + 1 holds this list's entry index. Slots
                        // below it keep the indexes of the enclosing lists, so an indexed path of
                        // currentIndexedPosition + 2 elements addresses entry i of this list
                        // inside the current outer entries. Example: at position 0 with outer
                        // index 2 and i = 1, the path uses {2, 1}.
                        basicFixedPath[currentIndexedPosition + 1] = i;

                        //iterate over all sub path elements
                        boolean fixListCountValue = false;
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
                            // The set keeps a single reset per count path even when several
                            // indexes fail.
                            indexedPathsToReset.add(listCountSetting);
                            settingsChanged = true;
                        }
                    }
                }

                //check sub list items
                for (BasicPath childPath : childPathSet) {
                    // Sub lists are checked once per entry index of this list. The recursive call
                    // fills the next deeper slot.
                    for (int i = 0; i < count; i++) {
                        //update current status object array element position
                        basicFixedPath[currentIndexedPosition + 1] = i;

                        //check sub path, if any
                        settingsChanged |= checkListSubTree(profileSettings, profileUniqueId, indexedPathsToReset, childPath, pathDepthDataCopy, pathHierarchyData, pathFinalSettingData, basicFixedPath, currentIndexedPosition + 1);
                    }
                }
            } catch (SettingPathInconsistencyException e) {
                ManagedLog.w("SettingsAccessor", "internal error while checking list validity");
            }

            return settingsChanged;
        }
    }

    /**
     * A non-static inner class, so it can only be created through an existing SettingsAccessor
     * instance.
     */
    public class NoCurrentProfileException extends Exceptions.SettingBaseException {
        public NoCurrentProfileException() {
            super(StringFormatter.getString(R.string.no_current_profile_exception_user_message), "There currently is no profile active");
        }
    }

    public interface SettingChangesFinishedListener {
        void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter result);
    }

    public interface BaseSettingChangeListener<T> {
        void onSettingChanged(SettingChangeType changeType, T oldEntry, T newEntry, int changeIndex);
    }

    public interface ProfileSettingChangeListener extends BaseSettingChangeListener<ProfileSettingsDatabaseEntry> {}

    public interface GlobalSettingChangeListener extends BaseSettingChangeListener<GlobalSettingsDatabaseEntry> {}

    public interface ProfileDefinitionChangeListener {
        void onProfileDefinitionChanged(SettingChangeType changeType, ProfileUniqueIdentifier profileUniqueId, ProfileDefinition oldProfileDefinition,
                ProfileDefinition newProfileDefinition, int changeIndex);
    }

    public interface SettingUpdateConductedCallback {
        void onSettingUpdateConducted();
    }

    public enum SettingChangeType {
        UPDATED,
        CREATED,
        DELETED
    }

}
