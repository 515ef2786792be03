package com.allaza.AGEphone.NTT.Profiles;

import android.content.Context;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTypeMap;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;

/**
 * Base class for NTT profiles.
 *
 */
@SuppressWarnings("nls")
public abstract class NttSettingsProfile extends SettingsProfile {

    /** Version */
    private static final long serialVersionUID = 7062509517311202188L;

    /** Debug */
    private static final String LOG_TAG = "NttSettingsProfile";


    /**
     * Constructor.
     *
     * @param context Application context
     * @param profileDefinition Profile definition
     */
    public NttSettingsProfile( Context context, ProfileDefinition profileDefinition ) {
        super( context, profileDefinition );
    }


    /***
     * Returns the profile settings and their default values.
     *
     * @param settingsMapping Common settings map
     * @return Mapping of setting paths and their default values
     */
    @Override
    protected SettingsTypeMap getProfileSettings(SettingsTypeMap settingsMapping) {
        // Adds no profile-specific settings; the common map is passed through unchanged.
        return settingsMapping;
    }


    /**
     * Returns the resource ID of this profile's layout for the detailed settings
     * display of the settings dialog.
     *
     * @return Resource layout ID for the detailed settings
     */
    @Override
    public int getDetailedSettingsLayoutId() {
        // Neither East nor West overrides this, so both use the same detailed layout.
        return R.layout.view_settings_details;
    }


    /**
     * Returns the resource ID of this profile's layout for the quick settings
     * display of the settings dialog.
     *
     * @return Resource layout ID for the quick settings
     */
    @Override
    public int getQuickSettingsLayoutId() {
        // Both subclasses inherit this quick-settings layout.
        return R.layout.view_settings_ntt_quick;
    }


    /**
     * Returns an Android color resource ID for the theme color
     * of this profile.
     *
     * @return Android color resource ID
     */
    @Override
    public int getProfileThemeColorId() {
        // Shared theme color; neither East nor West overrides it.
        return R.color.profile_ntt_theme_color;
    }



    /**
     * Performs actions when this profile is activated.
     *
     * @param wasCausedByUser True if the activation was caused by the user
     */
    @Override
    public void onActivation(boolean wasCausedByUser) {
        /* Nothing to perform by default */
    }


    /**
     * Is called when this profile is about to deactivate, or right after it was deleted.
     *
     * @param wasCausedByUser True if the deactivation was caused by the user
     * @param gotDeleted True if this profile has been deleted
     */
    @Override
    public void onDeactivation(boolean wasCausedByUser, boolean gotDeleted) {
        /* Nothing to perform by default */
    }
}
