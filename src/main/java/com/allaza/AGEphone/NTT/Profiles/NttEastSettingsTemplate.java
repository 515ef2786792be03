package com.allaza.AGEphone.NTT.Profiles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;

/**
 * Template for NTT East Japan profiles.
 *
 */
@SuppressWarnings("nls")
public class NttEastSettingsTemplate extends NttSettingsTemplate {

    /** Template type */
    public static final String TEMPLATE_TYPE = "ntt_east";

    /** Dummy name for profile activation */
    public static final String NAME_FOR_ACTIVATE = "unknown";


    /**
     * Constructor.
     */
    public NttEastSettingsTemplate() {
        super( TEMPLATE_TYPE );
    }


    /**
     * Instantiates a new SettingsProfile under this template.
     *
     * @param context Application context
     * @param profileDefinition Profile definition
     * @return New SettingsProfile under this template
     */
    @Override
    public SettingsProfile instantiateProfile(Context context, ProfileDefinition profileDefinition) {
        return new NttEastSettingsProfile(context,profileDefinition);
    }


    /**
     * Returns object for handling deprecated profiles before upgrading to next SIP-Phone version.
     *
     * @param database SQLiteDatabase which contains the profile definitions
     * @return Object for handling the deprecated profiles or null if no profiles are to be handled
     */
    @Override
    public SettingsTemplate.DeprecatedProfileHandling getDeprecatedProfileHandling(SQLiteDatabase database ) {
        // Returns a handler only when the stored area value equals "EAST" exactly, case included.
        // A missing row or a failed read yields no match, so null is returned and no deprecated
        // profile is handled.
        if( "EAST".equals(readOldSettingsForAreaType(database)) )
            return new NttDeprecatedProfileHandling();
        else
            return null;
    }

    /**
     * Returns the name for the generic template profile for automatic profile activation
     * on application start.
     *
     * @return Generic profile name
     */
    @Override
    public String getNameForProfileActivation() {
        // Fixed placeholder, the same value NttWestSettingsTemplate returns.
        return NAME_FOR_ACTIVATE;
    }

}
