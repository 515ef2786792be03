/*
 * Rejects a setting value whose text is shorter than a fixed minimum length, for global and
 * profile settings. Each public entry point throws NullPointerException if any argument is null,
 * then calls the private checker with a flag that selects a profile key or a global key. A minimum
 * of 1 yields a "cannot be empty" message, and any other minimum yields a "too short" message
 * quoting the minimum. Either way the failure is thrown as ValidityCheckFailedException with the
 * key, the value and both messages.
 */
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

public class MinimumStringLengthCheck extends ValidityCheck
{
    private final static String  LOG_TAG = "MinimumStringLengthCheck";

    /**
     * An inclusive bound; a minimum of 0 or less accepts every string, the empty one included.
     */
    private int minimumStringLength;

    public MinimumStringLengthCheck(int minimumStringLength)
    {
        this.minimumStringLength = minimumStringLength;
    }

    private void checkValidity(IndexedPath settingsPath, String currentSettingValue, boolean isProfileSpecificSetting, ProfileUniqueIdentifier profileUniqueIdentifier) throws ValidityCheckFailedException
    {
        // Length is counted in UTF-16 code units. With a minimum of 3, "abc" passes and "ab"
        // throws.
        if(currentSettingValue.length() < this.minimumStringLength)
        {
            String technicalDetails = null;
            String localizedDetails = null;
            // A minimum of 1 can only fail on the empty string, so the message says the value is
            // empty instead of quoting a length: with a minimum of 1, "" ends here, while with a
            // minimum of 3, "ab" takes the other branch.
            if(this.minimumStringLength == 1)
            {
                technicalDetails = String.format("The value cannot be empty (%s)", currentSettingValue);
                // The localized resource is read as a plain string, and " (%s)" is appended and
                // filled with the value, which in this branch is the empty string.
                localizedDetails = String.format(StringFormatter.getString(R.string.minimum_string_length_check_failed_empty)+" (%s)", currentSettingValue);
            }
            else
            {
                technicalDetails = String.format("The string is too short. Minimum length: %d (%s)", this.minimumStringLength, currentSettingValue);
                // Here the minimum is a format argument to the resource, and the value appears
                // only in the technical text.
                localizedDetails = StringFormatter.getString(R.string.minimum_string_length_check_failed_format_string, this.minimumStringLength);
            }

            // A profile key pairs the profile identifier with the path, and a global key holds the
            // path alone.
            UniqueKey affectedSettingsUniqueKey;
            if (isProfileSpecificSetting)
            {
                affectedSettingsUniqueKey = new ProfileUniqueKey(profileUniqueIdentifier, settingsPath);
            }
            else
            {
                affectedSettingsUniqueKey = new GlobalUniqueKey(settingsPath);
            }

            throw new ValidityCheckFailedException(this, affectedSettingsUniqueKey, currentSettingValue, localizedDetails, technicalDetails);
        }
    }

    @Override
    public void checkGlobalSettingValidity(IndexedPath globalSettingsPath, String currentSettingValue, ValidityCheckSettingsAccessInterface settingsAccess, GlobalSettings.GlobalSettingsValueCollection newGlobalSettings) throws ValidityCheckFailedException
    {
        if(globalSettingsPath == null || currentSettingValue == null || settingsAccess == null || newGlobalSettings == null)
        {
            throw new NullPointerException();
        }
        // The false flag means the null profile identifier is never read.
        checkValidity(globalSettingsPath, currentSettingValue, false, null);
    }

    @Override
    public void checkProfileSettingValidity(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath inProfileSettingPath, String currentSettingValue, ValidityCheckSettingsAccessInterface settingsAccess, ProfileSettings.ProfileSettingsValueCollection profileSettings) throws ValidityCheckFailedException
    {
        if(profileUniqueIdentifier == null || inProfileSettingPath == null || currentSettingValue == null || settingsAccess == null || profileSettings == null)
        {
            throw new NullPointerException();
        }
        checkValidity(inProfileSettingPath, currentSettingValue, true, profileUniqueIdentifier);
    }

    @Override
    public void printToLog(ManagedLog.LogLevel logLevel, String prefix)
    {
        // Logs the rule as "length(value) >= n" after the caller's prefix.
        ManagedLog.println(logLevel, LOG_TAG, prefix + String.format("length(value) >= %d", this.minimumStringLength));
    }
}
