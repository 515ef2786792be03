/*
 * Rejects a setting value whose character count differs from a fixed length given at construction,
 * for global and profile settings alike. Each public entry point throws NullPointerException if
 * any argument is null, then calls the private checker with a flag that selects a profile key or a
 * global key for the error. On a mismatch it throws ValidityCheckFailedException with a technical
 * message quoting the required length and the value, and a localized message built from a string
 * resource.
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

public class ExactStringLengthCheck extends ValidityCheck
{
    private final static String  LOG_TAG = "ValidityCheck";

    /**
     * The required length; nothing here checks its range, so a negative value makes every string
     * fail.
     */
    private int exactStringLength;

    public ExactStringLengthCheck(int exactStringLength)
    {
        this.exactStringLength = exactStringLength;
    }

    private void checkValidity(IndexedPath settingsPath, String currentSettingValue, boolean isProfileSpecificSetting, ProfileUniqueIdentifier profileUniqueIdentifier) throws ValidityCheckFailedException
    {
        // String.length counts UTF-16 code units. With a length of 4, "abcd" passes while "abc"
        // and "abcde" both throw, and a character outside the Basic Multilingual Plane counts as
        // two.
        if(currentSettingValue.length() != this.exactStringLength)
        {
            String technicalDetails = String.format("The string length is invalid. The length has to be exactly: %d (%s)", this.exactStringLength, currentSettingValue);
            // The required length is a format argument to the localized resource; the value itself
            // appears only in the technical text.
            String localizedDetails = StringFormatter.getString(R.string.exact_string_length_check_failed_format_string, this.exactStringLength);

            UniqueKey affectedSettingsUniqueKey;
            if(isProfileSpecificSetting)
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
        // A null profile identifier is harmless here, because the false flag makes the checker
        // build a global key and never read it.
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
        // Logs the rule as "length(value) == n" after the caller's prefix.
        ManagedLog.println(logLevel, LOG_TAG, prefix + String.format("length(value) == %d", this.exactStringLength));
    }
}
