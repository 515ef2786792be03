package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

import java.util.Objects;

/**
 * This validity check checks whether a value is unique in the list.
 */
public class UniqueInListCheck extends ValidityCheck {
    // Logger tag to use e.g. for logging
    private static final String LOG_TAG = "UniqueInListCheck";

    /**
     * Constructor
     *
     * @param listPath the basic path of a list (not used)
     */
    public UniqueInListCheck(String listPath) {

    }

    /**
     * @param indexedPath The indexed path of the global setting whose value should be checked
     * @param value The new value for the specified global setting
     * @param settingsAccess is used to access other settings than the one specified in
     *                       {@code indexedPath} in the context of the new {@code value}.
     * @param globalSettings the global settings in the context of which the validity check is done.
     *                       This should be used to access all values of other settings.
     * @throws ValidityCheckFailedException if the value is used multiple times in the list
     */
    @Override
    public void checkGlobalSettingValidity(IndexedPath indexedPath, String value, ValidityCheckSettingsAccessInterface settingsAccess, GlobalSettings.GlobalSettingsValueCollection globalSettings) throws ValidityCheckFailedException {
        // Validation
        if (indexedPath == null || value == null || settingsAccess == null || globalSettings == null) {
            // All four arguments are required even though settingsAccess is only read as a
            // fallback; a missing one throws before any list lookup.
            throw new NullPointerException();
        }

        // Check whether the value is already in the list
        checkUniqueInList(indexedPath, value, settingsAccess, true, globalSettings, null, null);
    }

    /**
     * @param profileUniqueId is the unique id of the profile the setting belongs to
     * @param indexedPath The indexed path of the profile setting whose value should be checked
     * @param value The new value for the specified profile setting
     * @param settingsAccess is used to access profile settings in the context of the profile of the
     *                       setting and the new {@code value}.
     * @param profileSettings are used to access all values of other settings than the setting specified
     *                        by {@code indexedPath} in the profile specified by {@code profileUniqueId} in
     *                        the context of the new {@code value}.
     * @throws ValidityCheckFailedException if the value is used multiple times in the list
     */
    @Override
    public void checkProfileSettingValidity(ProfileUniqueIdentifier profileUniqueId, IndexedPath indexedPath, String value, ValidityCheckSettingsAccessInterface settingsAccess, ProfileSettings.ProfileSettingsValueCollection profileSettings) throws ValidityCheckFailedException {
        // Validation
        if (profileUniqueId == null || indexedPath == null || value == null || settingsAccess == null || profileSettings == null) {
            // All five arguments are required even though settingsAccess is only read as a
            // fallback; a missing one throws before any list lookup.
            throw new NullPointerException();
        }

        // Check whether the value is already in the list
        checkUniqueInList(indexedPath, value, settingsAccess, false, null, profileUniqueId, profileSettings);
    }

    /**
     * Private validity check method to check whether the string value {@code value} is unique in the
     * list. This applies to checking global and profile settings.
     *
     * @param indexedPath the local variable {@code indexedPath} from {@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)}
     *                    or {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)}, depending on {@code isGlobalSetting}
     * @param value       the local variable {@code value} from {@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)}
     *                    or {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)}, depending on {@code isGlobalSetting}
     * @param settingsAccess the local variable {@code settingsAccess} from {@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)}
     *                    or {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)}, depending on {@code isGlobalSetting}
     * @param isGlobalSetting can be used to distinguish between the calling methods
     *                        ({@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)} or
     *                        {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)})
     * @param globalSettings the local variable {@code globalSettings} from {@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)} or null if {@code isGlobalSetting} is false
     * @param profileUniqueId is is not null if profile settings should be checked. It can be used to
     *                        distinguish between the calling methods
     *                        ({@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)} or
     *                        {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)}).
     *                        It is null if {@code isGlobalSetting} is true.
     * @param profileSettings the local variable {@code profileSettings} from {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)}
     *                        depending on {@code isGlobalSetting} or null if {@code isGlobalSetting} is true
     * @throws ValidityCheckFailedException if the validity is check fails
     */
    private void checkUniqueInList(IndexedPath indexedPath, String value, ValidityCheckSettingsAccessInterface settingsAccess, boolean isGlobalSetting,
                                   GlobalSettings.GlobalSettingsValueCollection globalSettings, ProfileUniqueIdentifier profileUniqueId,
                                   ProfileSettings.ProfileSettingsValueCollection profileSettings) throws ValidityCheckFailedException {
        //
        // Parameter checks
        //
        if (isGlobalSetting) {
            // Global checks read the list from globalSettings; the profile arguments are ignored
            // and passed as null.
            Objects.requireNonNull(globalSettings);
        } else {
            // Profile checks need both the profile id and its value collection, because every read
            // is scoped to that profile.
            if (profileUniqueId == null || profileSettings == null) {
                throw new NullPointerException();
            }
        }

        //
        // Retrieve information about the list base path (to access the list element settings of {@code indexedPath})
        //
        BasicPath basicPathOfSetting = indexedPath.getBasicPath();
        // A setting that is not inside a list has nothing to compare against, so the check passes
        // without reading anything.
        if (basicPathOfSetting.isContainedInList()) {

            // Retrieve the base path to the list
            BasicPath basicListPath = basicPathOfSetting.getNextListBasicParentPath();

            // Retrieve the index of the setting, list indices can be taken from here
            int[] indexedPathListIndices = indexedPath.retrieveListIndices();
            // Position of the innermost list's index in the indices array. With indices {2, 5}
            // this is 1, and the loop below overwrites the slot holding 5 with 0..count-1 while
            // the outer index 2 stays fixed.
            int innermostListIndexPosition = indexedPathListIndices.length - 1;

            // Retrieve the path to the count of the corresponding list
            BasicPath basicListCountPath = basicListPath.getListCountPathOrNull();

            //
            // Retrieve the current count of the list
            //
            int listCount = -1;
            //
            // First, try to retrieve the list count from the given settings values, and only
            // fall back to the settings access if that fails
            //
            IndexedPath indexedListCountPath = null;
            // The given value collection is read first and settingsAccess only when the count is
            // not found there. This order lets the check see the values being validated before
            // falling back to other stored values.
            try {
                // Generate an indexed path to retrieve the list count
                indexedListCountPath = basicListCountPath.createIndexedPath(innermostListIndexPosition, indexedPathListIndices);

                // Retrieve the list count
                if (isGlobalSetting) {
                    listCount = globalSettings.getIntValue(indexedListCountPath);
                } else {
                    // The count is read within the same profile as the checked setting.
                    listCount = profileSettings.getIntValue(profileUniqueId, indexedListCountPath);
                }
            } catch (Exceptions.SettingNotFoundException e) {
                //
                // As a fallback, use the settings access to retrieve the list count
                //
                try {
                    // use the correct access function depending on whether the setting is
                    // a global or profile setting
                    listCount = isGlobalSetting ? settingsAccess.readGlobalIntValue(indexedListCountPath) : settingsAccess.readProfileIntValue(profileUniqueId, indexedListCountPath);
                } catch (EntryNotFoundException e1) {
                    // The list count could not be found anywhere, the list is malformed
                    throw new RuntimeException(String.format("The list is malformed (%s, %s, %s)", indexedPath.getPathAsString(), value, indexedListCountPath.getPathAsString()), e1);
                } catch (ProfileSettings.InvalidConversionException e1) {
                    // Not expected, skip the check
                    e1.printStackTrace();

                    // Returning here accepts the value without checking uniqueness.
                    return;
                }
            } catch (SettingPathInconsistencyException e) {
                // Not expected, skip the check
                e.printStackTrace();

                // Returning here accepts the value without checking uniqueness.
                return;
            } catch (ProfileSettings.InvalidConversionException e) {
                // Not expected, skip the check
                e.printStackTrace();

                // Returning here accepts the value without checking uniqueness.
                return;
            }

            // Count the number of elements with the given value
            int valueCount = 0;

            //
            // Retrieve the setting values of all elements of the list
            //
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                // Each element is read with the same given-collection-first, settingsAccess-second
                // order as the list count.
                String valueListElement;        // can be used to load the value of the iterated list element

                // Generate the path to the current list element (to string value setting) and
                // load the string value
                try {
                    // set the index of the iterated list element
                    indexedPathListIndices[innermostListIndexPosition] = listIndex;

                    // create an indexed path to the string value
                    IndexedPath indexedPathListElement = basicPathOfSetting.createIndexedPath(indexedPathListIndices);

                    // Retrieve the setting value for the iterated list element
                    // Try to retrieve the setting value from the given settings values and only use the settings access if required
                    try {
                        // Reading from the given collection first means the checked setting's own
                        // slot yields the new value, so it counts once toward valueCount.
                        if (isGlobalSetting) {
                            valueListElement = globalSettings.getStringValue(indexedPathListElement);
                        } else {
                            valueListElement = profileSettings.getStringValue(profileUniqueId, indexedPathListElement);
                        }
                    } catch (Exceptions.SettingNotFoundException e) {
                        // Only a missing entry falls back to settingsAccess. An element found in
                        // neither place is treated as a malformed list and throws instead of being
                        // skipped.
                        try {
                            if (isGlobalSetting) {
                                valueListElement = settingsAccess.readGlobalStringValue(indexedPathListElement);
                            } else {
                                valueListElement = settingsAccess.readProfileStringValue(profileUniqueId, indexedPathListElement);
                            }
                        } catch (EntryNotFoundException e1) {
                            // The list element could not be found anywhere, the list is malformed
                            throw new RuntimeException(String.format("The list is malformed (%s, %s, %s, %s, %s)", profileUniqueId, indexedPath.getPathAsString(), value, indexedListCountPath.getPathAsString(), indexedPathListElement.getPathAsString()), e1);
                        }
                    }
                } catch (SettingPathInconsistencyException e) {
                    // Not expected, skip the check
                    e.printStackTrace();

                    // Returning here accepts the value without comparing the remaining elements.
                    return;
                }

                // Check whether the value of the iterated list element is equal to the compare value
                if (valueListElement.equals(value)) {
                    // Comparison is exact and case-sensitive. The checked setting itself is one of
                    // the matches, so for the list ["a", "b", "a"] with new value "a" the count is
                    // 2 and the check fails, while a unique "c" gives 1.
                    valueCount++;
                }
            }

            // Check whether the new value is included in the list more than once, which implies an invalid value.
            checkValueCount(indexedPath, value, valueCount);
        }
    }

    /**
     * Method to check if the count of equal setting values in the list is at most 1.
     *
     * @param indexedPath of the setting to check
     * @param value is the setting value to check
     * @param valueCountInList number of equal setting values in the list
     * @throws ValidityCheckFailedException if the value count is greater than one
     */
    private void checkValueCount(IndexedPath indexedPath, String value, int valueCountInList) throws ValidityCheckFailedException {
        // Log a warning if list does not contain the current setting value.
        if (valueCountInList == 0) {
            // A count of 0 means even the checked setting's own slot did not show the new value.
            // This is only logged and the value is still accepted.
            ManagedLog.w(LOG_TAG, String.format("checkValueCount() setting should be in the list at least once (%s, %s, %d)", indexedPath.getPathAsString(), value, valueCountInList));
        }

        // Fail if the value is included multiple times in the list
        if (valueCountInList > 1) {
            // Create a log error message
            String internalMessage = String.format("The value cannot be used multiple times. (%s)", value);
            // Create a user error message
            String message = StringFormatter.getString(R.string.unique_in_list_check_failed);

            // Throw exception (to indicate that the value should be changed)
            throw new ValidityCheckFailedException(this, indexedPath, value, message, internalMessage);
        }
    }

    /**
     * @param logLevel The log level to use
     * @param prefix   The prefix which should be used in front of each line
     */
    @Override
    public void printToLog(ManagedLog.LogLevel logLevel, String prefix) {
        // The log line is the same for every instance, because no list-specific state is kept.
        ManagedLog.println(logLevel, LOG_TAG, prefix + String.format("value has to be unique in list"));
    }
}
