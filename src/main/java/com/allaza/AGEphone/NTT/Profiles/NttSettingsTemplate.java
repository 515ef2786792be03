package com.allaza.AGEphone.NTT.Profiles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.DefaultSettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.Database.UnencryptedSettingsDatabaseHelper;

/**
 * Base template for NTT profiles.
 *
 */
@SuppressWarnings("nls")
public abstract class NttSettingsTemplate extends DefaultSettingsTemplate {

    private static final String LOG_TAG = "NttSettingsTemplate";

    /**
     * Constructor.
     *
     * @param uniqueTemplateType Template type
     */
    public NttSettingsTemplate(String uniqueTemplateType) {
        super(uniqueTemplateType);
    }


    /**
     * Reads the area value of the deprecated profile from the profile settings table. It returns
     * the first matching row's Value, or the initial empty value if no row matches or the query
     * throws. Exceptions are logged and not rethrown, so callers only ever see a string.
     */
    protected String readOldSettingsForAreaType(SQLiteDatabase database ) {
        Cursor selectResult = null;

        String _areaType = "";

        /* Define SQL columns */
        String[] columns = new String[] { "Value" };
        /* Define SQL where clause */
        String whereClause = "ProfileId=? AND ( Path=? )";
        /* Buffer profile ID */
        String profileId = "NTT";

        // The profile id and this path bind, in that order, to the two placeholders in
        // whereClause; both must match stored rows exactly.
        String areaTypePath = "Profile/NTTSpecific/Area";

        String[] whereArgs = new String[] { profileId, areaTypePath };

        // Index 0 is "Value", the only column requested.
        String _areaTypeColumnIndex = "0";

        try {

            selectResult = database.query( SettingsDatabaseTypes.DatabaseTable.PROFILE_SETTINGS.toString(), columns, whereClause, whereArgs, null, null, null );
            // moveToFirst is false on an empty cursor. When several rows match, only the first is
            // read.
            if( selectResult != null && selectResult.moveToFirst() ) {
                /* Read area type value */
                _areaType = selectResult.getString( Integer.parseInt(_areaTypeColumnIndex) );
            } else {
                ManagedLog.d(LOG_TAG, "readOldSettingsForAreaType() query result was empty");
            }

        } catch (Exception e){
            ManagedLog.w(LOG_TAG, "readOldSettingsForAreaType() occurred exception message:" + e.getMessage());
        } finally {
            // Closed on every path, including after an exception.
            if( selectResult != null )
                selectResult.close();
        }

        ManagedLog.d(LOG_TAG, "readOldSettingsForAreaType() areaType:" + _areaType);

        return _areaType;
    }

    /**
     * Implementation of DeprecatedProfileHandling for NTT
     *
     */
    public class NttDeprecatedProfileHandling implements SettingsTemplate.DeprecatedProfileHandling {

        /* Profile ID and template ID for default NTT profile  */
        private static final String NTT_PROFILE_ID = "NTT";
        /**
         * Both ids are passed with the enclosing template's type to
         * checkAndClearDefaultUnusedProfile.
         */
        private static final String NTT_TEMPLATE_ID = "NTT Template";


        /**
         * Returns array of profile identifiers for deprecated profiles to handle.
         *
         * @return Identifiers of handled deprecated profiles
         */
        @Override
        public String[] handlesDeprecatedProfileIds() {
            // Only this single fixed profile id is claimed by the handler.
            return new String[] { NTT_PROFILE_ID };
        }


        /** Returns a new template identifier for a deprecated profile identifier
        *
        * @param deprecatedProfileId Identifier of deprecated profile
        * @param deprecatedTemplateId Identifier of template that the deprecated profile was using
        * @return New template identifier to apply
        */
        @Override
        public String getNewTemplateIdForDeprecatedProfile(String deprecatedProfileId, String deprecatedTemplateId) {
            // Ignores both arguments; every handled profile moves to the enclosing template's
            // type, for example "ntt_east".
            return NttSettingsTemplate.this.getTemplateType();
        }


        /**
        * Takes instructions before the database upgrades.
        *
        * @param deprecatedProfileId Identifier of deprecated profile
        */
        @Override
        public void conductCustomInstructionsBeforeDatabaseUpgrade(String deprecatedProfileId) {


        }


        /**
         * Takes instructions after the database upgraded.
         *
         * @param deprecatedProfileId Identifier of deprecated profile
         * @param newProfileId Identifier of new profile
         */
        @Override
        public void conductCustomInstructionsAfterDatabaseUpgrade(String deprecatedProfileId, String newProfileId) {


        }


        /**
         * Removes the deprecated profile if it is not in use.
         *
         * @param upgradeHelper Interface for performing the profile upgrade
         * @param database Database containing the deprecated profile
         * @param deprecatedProfileId Identifier of deprecated profile
         * @return True if profile has been removed, false if profile is still in use
         */
        @Override
        public boolean checkAndRemoveProfileIfNotInUse(UnencryptedSettingsDatabaseHelper.UpgradeToProfileManagementInterface upgradeHelper, SQLiteDatabase database, String deprecatedProfileId) {
            // Ignores deprecatedProfileId and always checks the fixed id pair; the result is
            // whatever the helper returns.
            return upgradeHelper.checkAndClearDefaultUnusedProfile(database, NTT_PROFILE_ID, NTT_TEMPLATE_ID, NttSettingsTemplate.this.getTemplateType());
        }

    }


}
