/*
 * Validates that a setting's text value has the form of its declared data type, for both global
 * and profile settings. The two public entry points reject null arguments, then pass the path and
 * value to one private checker, with a flag telling it which kind of key to build. For BOOLEAN the
 * value must equal the canonical true or false text; for INTEGER it must parse as a Java int. A
 * failure is thrown as a ValidityCheckFailedException carrying this check, the affected key, the
 * value, a localized message and a technical message.
 */
package com.allaza.AGEphone.Settings.Validity;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

public class DataTypeCheck extends ValidityCheck
{
    private final static String  LOG_TAG = "DataTypeCheck";

    /**
     * Built with Boolean.toString, so the only accepted spellings are "true" and "false" in lower
     * case.
     */
    private static final String TRUE_STRING = Boolean.toString(true);
    private static final String FALSE_STRING = Boolean.toString(false);

    /**
     * Selects the rule the switch applies; it is set once, in the constructor.
     */
    private SettingsElementDefinition.SettingsElementDataType dataType;

    public DataTypeCheck(SettingsElementDefinition.SettingsElementDataType dataType)
    {
        this.dataType = dataType;
    }

    private void checkValidity(IndexedPath settingsPath, String currentSettingValue, boolean isProfileSpecificSetting, ProfileUniqueIdentifier profileUniqueIdentifier) throws ValidityCheckFailedException
    {
        // Only BOOLEAN and INTEGER have a case, so a value of any other data type falls through
        // the switch and is accepted.
        switch (dataType)
        {
            case BOOLEAN:
                if (!checkIfStringIsBoolean(currentSettingValue))
                {
                    String technicalDetails = String.format("The value has to be spelled as \"%1$s\" or \"%2$s\" (%3$s)", TRUE_STRING, FALSE_STRING, currentSettingValue);
                    String localizedDetails = String.format(StringFormatter.getString(R.string.data_type_check_failed_boolean_format_string), TRUE_STRING, FALSE_STRING);

                    // A profile key pairs the profile identifier with the path, and a global key
                    // holds the path alone, so the error names the exact stored entry that failed.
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
                break;
            case INTEGER:
                try
                {
                    // parseInt accepts an optional leading sign but no spaces, decimals or values
                    // beyond the int range: "42" and "-7" pass, while " 42", "4.2" and
                    // "2147483648" throw.
                    Integer.parseInt(currentSettingValue);
                }
                catch (NumberFormatException e)
                {
                    String technicalDetails = String.format("The value is not an integer value. (%1$s)", currentSettingValue);
                    String localizedDetails = StringFormatter.getString(R.string.data_type_check_failed_integer);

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
    }

    /**
     * The comparison is exact and case-sensitive, so "True" and " true" fail. A null argument
     * returns false, because equals returns false for null.
     */
    public static boolean checkIfStringIsBoolean(String currentSettingValue)
    {
        return TRUE_STRING.equals(currentSettingValue) || FALSE_STRING.equals(currentSettingValue);
    }

    @Override
    public void checkGlobalSettingValidity(IndexedPath globalSettingsPath, String currentSettingValue, ValidityCheckSettingsAccessInterface settingsAccess, GlobalSettings.GlobalSettingsValueCollection newGlobalSettings) throws ValidityCheckFailedException
    {
        // settingsAccess and newGlobalSettings are only tested for null; the data type rule uses
        // just the path and the value.
        if(globalSettingsPath == null || currentSettingValue == null || settingsAccess == null || newGlobalSettings == null)
        {
            throw new NullPointerException();
        }
        checkValidity(globalSettingsPath, currentSettingValue, false, null);
    }

    @Override
    public void checkProfileSettingValidity(ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath profileSettingPath, String currentSettingValue, ValidityCheckSettingsAccessInterface settingsAccess, ProfileSettings.ProfileSettingsValueCollection profileSettings) throws ValidityCheckFailedException
    {
        if(profileUniqueIdentifier == null || profileSettingPath == null || currentSettingValue == null || settingsAccess == null || profileSettings == null)
        {
            throw new NullPointerException();
        }
        // The true flag makes any failure name a profile key built from profileUniqueIdentifier
        // and the path.
        checkValidity(profileSettingPath, currentSettingValue, true, profileUniqueIdentifier);
    }

    @Override
    public void printToLog(ManagedLog.LogLevel logLevel, String prefix)
    {
        // Logs the rule as "datatype has to be X" after the caller's prefix, where X is the enum
        // constant's toString.
        ManagedLog.println(logLevel, LOG_TAG, prefix + String.format("datatype has to be %s", this.dataType.toString()));
    }
}
