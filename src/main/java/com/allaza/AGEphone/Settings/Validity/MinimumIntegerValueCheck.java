/*
 * Rejects an integer setting value that is smaller than a fixed minimum, for global and profile
 * settings. Both public entry points refuse null arguments, then hand the path and value to a
 * private checker that parses the text and compares it with the bound. Text that doesn't parse is
 * passed to ErrorManager instead of being raised as a validity failure. A value below the minimum
 * ends in a ValidityCheckFailedException holding the affected key, the value and both messages,
 * and the bound can be read back through the getter.
 */
package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.Helper.ErrorManager;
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

public class MinimumIntegerValueCheck extends ValidityCheck
{
    private final static String  LOG_TAG = "MinimumIntegerValueCheck";

    /**
     * The bound is inclusive, so a value equal to it passes.
     */
    private int minimumIntegerValue;

    public MinimumIntegerValueCheck(int minimumIntegerValue)
    {
        this.minimumIntegerValue = minimumIntegerValue;
    }

    private void checkValidity(IndexedPath settingsPath, String currentSettingValue, boolean isProfileSpecificSetting, ProfileUniqueIdentifier profileUniqueIdentifier) throws ValidityCheckFailedException
    {
        int currentSettingIntValue;
        try
        {
            currentSettingIntValue = Integer.parseInt(currentSettingValue);
        }
        catch (NumberFormatException e)
        {
            // Unparseable text, such as an empty string, "1e3" or a number beyond the int range,
            // goes to ErrorManager.handleError rather than into a ValidityCheckFailedException.
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "This is not a valid integer value (%s)", currentSettingValue);
            // If handleError returns, the value is taken as 0. With a minimum of 1, "abc" then
            // fails the comparison below; with a minimum of 0 or less it passes.
            currentSettingIntValue = 0;
        }
        // With a minimum of 10, "10" passes, "9" throws, and "-10" throws.
        if(currentSettingIntValue < this.minimumIntegerValue)
        {
            String technicalDetails = String.format("The number is too small. Minimum: %d (%s)", this.minimumIntegerValue, currentSettingValue);
            String localizedDetails = StringFormatter.getString(R.string.minimum_integer_check_failed_format_string, this.minimumIntegerValue);

            // A profile key pairs the profile identifier with the path, and a global key holds
            // only the path.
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
        // settingsAccess and newGlobalSettings are only tested for null; the comparison uses just
        // the path and the value.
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
        // Logs the rule as "value >= n" after the caller's prefix.
        ManagedLog.println(logLevel, LOG_TAG, prefix + String.format("value >= %d", this.minimumIntegerValue));
    }

    /**
     * Returns the bound exactly as given to the constructor.
     */
    public int getMinimumIntegerValue()
    {
        return minimumIntegerValue;
    }
}
