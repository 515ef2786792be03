/*
 * Checks that a setting's string value names a profile that currently exists. The global and
 * profile overrides reject null arguments, then share one private check. That check parses the
 * value with ProfileUniqueIdentifier.get and looks the result up in the accessor's list of
 * existing profile ids. A value that parses to INVALID_PROFILE_UNIQUE_ID is accepted without
 * lookup. A parsed id that is not listed throws ValidityCheckFailedException, keyed by profile id
 * and path for profile settings or by path alone for global settings.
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
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

public class StringMustMatchExistingProfileCheck extends ValidityCheck {

    private static final String LOG_TAG = "StringMustMatchExistingProfileCheck";

    /**
     * Returns a boolean instead of throwing and has no shortcut for INVALID_PROFILE_UNIQUE_ID, so
     * the parsed id is always looked up in the existing ids.
     */
    public boolean checkValidity(String valueToCheck, SettingsAccessor settingsAccessor)
    {
        // get the profile unique id of the string
        ProfileUniqueIdentifier profileUniqueId = ProfileUniqueIdentifier.get(valueToCheck);

        // now check if this profile unique id is contained in the list of existing profiles
        return settingsAccessor.readExistingProfileUniqueIds().contains(profileUniqueId);
    }

    private void checkValidity(IndexedPath settingPath, String valueToCheck, boolean isProfileSettingsCheck, ProfileUniqueIdentifier profileUniqueId, ValidityCheckSettingsAccessInterface settingsAccessToUse)
    throws ValidityCheckFailedException
    {
        // get the profile unique id of the string
        ProfileUniqueIdentifier usedProfileUniqueId = ProfileUniqueIdentifier.get(valueToCheck);
        // Compared by identity with the constant; values that yield it skip the lookup and pass.
        if( usedProfileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID )
        {
            // a profile is found in value to check --> now check if this profile unique id is contained in the list of existing profiles
            if( settingsAccessToUse.readExistingProfileUniqueIds().contains(usedProfileUniqueId) == false )
            {
                // the setting value does not match any existing profile --> just fail
                String logErrorDescription = String.format("The value does not match any existing profile. (%s)", valueToCheck);
                // The user text comes from a string resource, while the log text carries the raw
                // value.
                String userErrorDescription = StringFormatter.getString(R.string.match_existing_profile_check_failed);

                UniqueKey uniqueKey;
                // Only the profile path supplies a non-null profile id, so the key type must
                // follow this flag and not the id.
                if( isProfileSettingsCheck )
                {
                    // profile setting
                    uniqueKey = new ProfileUniqueKey(profileUniqueId, settingPath);
                }
                else
                {
                    // global setting
                    uniqueKey = new GlobalUniqueKey(settingPath);
                }

                // The exception carries this check, the key and the raw value so the caller can
                // report which setting failed.
                throw new ValidityCheckFailedException(this, uniqueKey, valueToCheck, userErrorDescription, logErrorDescription);
            }
        }
    }

    @Override
    public void checkGlobalSettingValidity(IndexedPath settingPath, String valueToCheck, ValidityCheckSettingsAccessInterface settingsAccessToUse, GlobalSettings.GlobalSettingsValueCollection settingsToSave)
    throws ValidityCheckFailedException
    {
        // All arguments, including the collection this check never reads, must be non-null before
        // parsing starts.
        if( settingPath == null || valueToCheck == null || settingsAccessToUse == null || settingsToSave == null )
        {
            // null --> should not happen
            throw new NullPointerException();
        }

        // Passing false with a null id makes any failure use a GlobalUniqueKey built from the path
        // alone.
        this.checkValidity(settingPath, valueToCheck, false, null, settingsAccessToUse);
    }

    @Override
    public void checkProfileSettingValidity(ProfileUniqueIdentifier profileUniqueId, IndexedPath settingPath, String valueToCheck, ValidityCheckSettingsAccessInterface settingsAccessToUse, ProfileSettings.ProfileSettingsValueCollection settingsToSave)
    throws ValidityCheckFailedException
    {
        if( profileUniqueId == null || settingPath == null || valueToCheck == null || settingsAccessToUse == null || settingsToSave == null )
        {
            // null --> should not happen
            throw new NullPointerException();
        }

        // Passing true with the caller's profile id makes any failure use a ProfileUniqueKey.
        this.checkValidity(settingPath, valueToCheck, true, profileUniqueId, settingsAccessToUse);
    }

    @Override
    public void printToLog(ManagedLog.LogLevel logLevel, String debugLinePrefix)
    {
        // The caller's prefix is prepended unchanged to a fixed description.
        ManagedLog.println(logLevel, LOG_TAG, debugLinePrefix + String.format("value has to equal existing profile"));
    }
}
