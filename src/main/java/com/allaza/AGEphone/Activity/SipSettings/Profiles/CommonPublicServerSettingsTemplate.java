/*
 * Registers the "common_public_server" type with the base template and creates
 * CommonPublicServerSettingsProfile objects from profile definitions. Selecting it activates a
 * profile under the fixed name "unknown". Its deprecated-profile handler claims no profile ids and
 * maps any deprecated profile to this template type. It runs no custom steps before or after the
 * database upgrade and reports that no profile was removed.
 */
package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allaza.AGEphone.Settings.Database.UnencryptedSettingsDatabaseHelper;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;

/**
 * Template creating common public server profiles
 */
public class CommonPublicServerSettingsTemplate extends DefaultSettingsTemplate
{
    /**
     * Unique template type
     */
    public static final String TEMPLATE_TYPE = "common_public_server";

    /**
     * Current log tag
     */
    private static final String LOG_TAG =  "CommonPublicServerSettingsTemplate";

    /**
     * Name returned for profile activation
     */
    public static final String NAME_FOR_ACTIVATE = "unknown";

    /**
     * Only the type string reaches SettingsTemplate here; id, priority, countries and names stay
     * unset until initialize is called.
     */
    public CommonPublicServerSettingsTemplate()
    {
        super(TEMPLATE_TYPE);
    }

    @Override
    public String getNameForProfileActivation()
    {
        return NAME_FOR_ACTIVATE;
    }

    @Override
    public SettingsProfile instantiateProfile(Context context, ProfileDefinition profileDefinition)
    {
        return new CommonPublicServerSettingsProfile(context, profileDefinition);
    }

    @Override
    public DeprecatedProfileHandling getDeprecatedProfileHandling(SQLiteDatabase database)
    {
        // A new anonymous handler is built on each call, and the database argument is not read.
        return new DeprecatedProfileHandling()
        {
            @Override
            public String[] handlesDeprecatedProfileIds()
            {
                // An empty array rather than null, so a caller looping over claimed ids finds
                // none.
                return new String[0];
            }

            @Override
            public String getNewTemplateIdForDeprecatedProfile(String deprecatedProfileId, String deprecatedTemplateId)
            {
                // Returns the template type whatever either argument holds.
                return TEMPLATE_TYPE;
            }

            @Override
            public void conductCustomInstructionsBeforeDatabaseUpgrade(String profileNameToBeRemoved)
            {}

            @Override
            public void conductCustomInstructionsAfterDatabaseUpgrade(String oldUniqueProfileId, String newUniqueProfileId)
            {}

            @Override
            public boolean checkAndRemoveProfileIfNotInUse(UnencryptedSettingsDatabaseHelper.UpgradeToProfileManagementInterface upgradeHelper, SQLiteDatabase database, String profileNameToBeRemoved)
            {
                // false tells the caller that no profile was removed.
                return false;
            }
        };
    }
}
