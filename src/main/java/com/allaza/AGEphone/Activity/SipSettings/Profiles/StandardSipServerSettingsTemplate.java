/*
 * Settings template with type id "standard_sip_server" that creates
 * StandardSipServerSettingsProfile instances and handles the two legacy profile ids during a
 * settings-database upgrade. The upgrade handler maps both "Primary Profile" and "Secondary
 * Profile" to this template type. It passes the matching legacy profile and template id pair to
 * the upgrade helper, which decides whether the unused profile is cleared. The before-upgrade and
 * after-upgrade hooks do nothing.
 */
package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Database.UnencryptedSettingsDatabaseHelper;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;

public class StandardSipServerSettingsTemplate extends DefaultSettingsTemplate {

    private static final String LOG_TAG = "StandardSipServerSettingsTemplate";

    /**
     * Serves both as the id passed to the base template and as the new template id for migrated
     * legacy profiles.
     */
    public static final String TEMPLATE_TYPE = "standard_sip_server";

    /**
     * Returned by getNameForProfileActivation when this template's profiles are activated by name.
     */
    public static final String NAME_FOR_ACTIVATE = "standard";

    public StandardSipServerSettingsTemplate() {
        super(TEMPLATE_TYPE);
    }

    @Override
    public SettingsProfile instantiateProfile(Context context, ProfileDefinition profileDefinition) {
        return new StandardSipServerSettingsProfile(context, profileDefinition);
    }

    @Override
    public SettingsTemplate.DeprecatedProfileHandling getDeprecatedProfileHandling(SQLiteDatabase db) {
        return new SettingsTemplate.DeprecatedProfileHandling() {
            private String PRIMARY_PROFILE_ID = "Primary Profile";
            private String PRIMARY_TEMPLATE_ID = "Primary Template";
            private String SECONDARY_PROFILE_ID = "Secondary Profile";
            private String SECONDARY_TEMPLATE_ID = "Secondary Template";

            @Override
            public String[] handlesDeprecatedProfileIds() {
                // Only these two ids are claimed, so only they should reach
                // checkAndRemoveProfileIfNotInUse.
                return new String[]{PRIMARY_PROFILE_ID, SECONDARY_PROFILE_ID};
            }

            @Override
            public String getNewTemplateIdForDeprecatedProfile(String deprecatedProfileId, String deprecatedTemplateId) {
                // Both legacy ids map to this template type; the arguments do not change the
                // result.
                return TEMPLATE_TYPE;
            }

            @Override
            public void conductCustomInstructionsBeforeDatabaseUpgrade(String deprecatedProfileId) {

            }

            @Override
            public boolean checkAndRemoveProfileIfNotInUse(UnencryptedSettingsDatabaseHelper.UpgradeToProfileManagementInterface upgradeHelper, SQLiteDatabase database, String deprecatedProfileId) {
                // deprecatedProfileId must be non-null, because equals is called on it.
                if(deprecatedProfileId.equals(PRIMARY_PROFILE_ID)) {
                    return upgradeHelper.checkAndClearDefaultUnusedProfile(database,
                            PRIMARY_PROFILE_ID,
                            PRIMARY_TEMPLATE_ID,
                            TEMPLATE_TYPE);
                } else if(deprecatedProfileId.equals(SECONDARY_PROFILE_ID)) {
                    return upgradeHelper.checkAndClearDefaultUnusedProfile(database,
                            SECONDARY_PROFILE_ID,
                            SECONDARY_TEMPLATE_ID,
                            TEMPLATE_TYPE);
                } else {
                    // Any other id is logged as an error and reported as not removed.
                    ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unknown profile (%s)", deprecatedProfileId);
                    return false;
                }
            }

            @Override
            public void conductCustomInstructionsAfterDatabaseUpgrade(String deprecatedProfileId, String newProfileId) {

            }

        };
    }

    @Override
    public String getNameForProfileActivation() {
        return NAME_FOR_ACTIVATE;
    }

}
