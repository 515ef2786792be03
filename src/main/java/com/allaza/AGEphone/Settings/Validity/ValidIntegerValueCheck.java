package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

import java.util.Collections;
import java.util.Set;

/**
 * This {@link ValidityCheck} validates whether a new value is contained in some list of valid integer
 * values.
 *
 */
public class ValidIntegerValueCheck extends ValidityCheck {
    // Logger tag to use
    private static final String LOG_TAG = "ValidIntegerValueCheck";

    // Is the list of valid values
    private Set<Integer> validIntegerValues;

    /**
     * Constructor
     *
     * @param validIntegerValues must not be null
     */
    public ValidIntegerValueCheck(Set<Integer> validIntegerValues) {
        // Store the list of permitted values
        this.validIntegerValues = Collections.unmodifiableSet(validIntegerValues);
    }

    /**
     * Checks whether the integer setting value {@code value} is a valid integer based on the
     * permitted integer values stored in {@code validIntegerValues}.
     *
     * @param indexedPath the local variable {@code indexedPath} from {@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)}
     *          or {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)}, depending on {@code isProfileSetting}
     * @param value the local variable {@code value} from {@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)}
     *          or {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)}, depending on {@code isProfileSetting}
     * @param isProfileSetting specifies whether the current validity check is done for a profile or
     *          global setting. This is used to distinguish between the calling methods
     *          {@link #checkProfileSettingValidity(ProfileUniqueIdentifier, IndexedPath, String, ValidityCheckSettingsAccessInterface, ProfileSettings.ProfileSettingsValueCollection)} or
     *          {@link #checkGlobalSettingValidity(IndexedPath, String, ValidityCheckSettingsAccessInterface, GlobalSettings.GlobalSettingsValueCollection)}.
     * @param profileUniqueId is the profile to check. It is null if a global setting should be checked
     *                        ({@code isProfileSetting} is false).
     * @throws ValidityCheckFailedException if the integer setting value {@code value} is not a valid integer based on the
     *          permitted integer values stored in {@code validIntegerValues}.
     *
     */
    private void checkValidity(IndexedPath indexedPath, String value, boolean isProfileSetting, ProfileUniqueIdentifier profileUniqueId) throws ValidityCheckFailedException {
        // Parse the string value to integer value
        int integerValue = Integer.parseInt(value);

        // Log and raise an error if this value is not included in the list of permitted values
        if (!validIntegerValues.contains(integerValue)) {
            // Generate list of valid values
            String validValues = "";
            // Builds a comma-separated list for the messages, e.g. {1, 5, 10} gives "1, 5, 10".
            // The order follows the set's iteration order, and an empty set gives an empty string.
            boolean addSeparation = false;
            for (int validIntegerValue : validIntegerValues) {
                // Add separation if necessary
                String separationString = addSeparation ? ", " : "";

                // Add the next element
                validValues = validValues + separationString + Integer.toString(validIntegerValue);

                // Use separation from now on
                addSeparation = true;
            }
            // Generate an error message to add to the log file
            String internalMessage = String.format("The value is not in the set of permitted values. (%s : %s)", value, validValues);

            // Generate a user error message
            String message = String.format(StringFormatter.getString(R.string.valid_integer_value_check_failed) + " (%s)", validValues);

            // the unique key required for the ValidityCheckFailedException
            UniqueKey uniqueKey;
            // The exception key must say whether the failure belongs to a profile setting or a
            // global setting. Profile keys also carry the profile id, which is null for global
            // checks.
            if (isProfileSetting) {
                uniqueKey = new ProfileUniqueKey(profileUniqueId, indexedPath);
            } else {
                uniqueKey = new GlobalUniqueKey(indexedPath);
            }

            // Create and throw an exception for validity check failures
            throw new ValidityCheckFailedException(this, uniqueKey, value, message, internalMessage);
        }
    }

    /**
     * @param indexedPath The indexed path of the global setting whose value should be checked
     * @param value The new value for the specified global setting
     * @param settingsAccess is used to access other settings than the one specified in
     *                       {@code indexedPath} in the context of the new {@code value}.
     * @param globalSettings the global settings in the context of which the validity check is done.
     *                       This should be used to access all values of other settings.
     * @throws ValidityCheckFailedException if the value is not one of the permitted values
     */
    @Override
    public void checkGlobalSettingValidity(IndexedPath indexedPath, String value, ValidityCheckSettingsAccessInterface settingsAccess, GlobalSettings.GlobalSettingsValueCollection globalSettings) throws ValidityCheckFailedException {
        // Validation
        if (indexedPath == null || value == null || settingsAccess == null || globalSettings == null) {
            // All four arguments are required even though only indexedPath and value are used by
            // the check.
            throw new NullPointerException();
        }

        // Check validity
        checkValidity(indexedPath, value, false, null);
    }

    /**
     * @param profileUniqueId is the unique id of the profile the setting belongs to
     * @param indexedPath The indexed path of the profile setting whose value should be checked
     * @param value The new value for the specified profile setting
     * @param settingsAccess is used to access profile settings in the context of the profile of the
     *                       setting and the new {@code value}.
     * @param profileSettings are used to access all values of profile settings than the setting specified
     *                        by {@code indexedPath} in the profile specified by {@code profileUniqueId} in
     *                        the context of the new {@code value}.
     * @throws ValidityCheckFailedException if the value is not one of the permitted values
     */
    @Override
    public void checkProfileSettingValidity(ProfileUniqueIdentifier profileUniqueId, IndexedPath indexedPath, String value, ValidityCheckSettingsAccessInterface settingsAccess, ProfileSettings.ProfileSettingsValueCollection profileSettings) throws ValidityCheckFailedException {
        // Validation
        if (profileUniqueId == null || indexedPath == null || value == null || settingsAccess == null || profileSettings == null) {
            // All five arguments are required even though only the profile id, indexedPath and
            // value are used by the check.
            throw new NullPointerException();
        }

        // Check validity
        checkValidity(indexedPath, value, true, profileUniqueId);
    }

    /**
     * Writes a string representation of this object to the system log using the specified log level
     *
     * @param logLevel The log level to use
     * @param prefix   The prefix which should be used in front of each line
     */
    @Override
    public void printToLog(ManagedLog.LogLevel logLevel, String prefix) {
        // Generate list of valid values
        String validValues = "";
        // Same comma-separated format as the failure message, so log output and user messages list
        // the values identically.
        boolean addSeparation = false;
        for (int validIntegerValue : validIntegerValues) {
            // Add separation if necessary
            String separationString = addSeparation ? ", " : "";

            // Add the next element
            validValues = validValues + separationString + String.valueOf(validIntegerValue);

            // Use separation from now on
            addSeparation = true;
        }

        // The braces frame the set, so an empty set logs as "{}".
        ManagedLog.println(logLevel, LOG_TAG, prefix + String.format("value has to be element of {%s}", validValues));
    }

    /**
     * Returns the set of valid integer values.
     * The set is immutable.
     *
     * @return the set of permitted integer values.
     */
    public Set<Integer> getValidIntegerValues() {
        // This is the read-only wrapper created in the constructor. Attempts to modify it throw
        // UnsupportedOperationException.
        return validIntegerValues;
    }
}
