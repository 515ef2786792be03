package com.allaza.AGEphone.NTT.Profiles;

import android.content.Context;

import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;

/**
 * Profile for NTT East Japan
 *
 */
public class NttEastSettingsProfile extends NttSettingsProfile {

    /** Version */
    private static final long serialVersionUID = -5830969261595477181L;

    /** Debug */
    private static final String LOG_TAG = "NttEastSettingsProfile";


    /**
     * Constructor.
     *
     * @param context Application context
     * @param profileDefinition Profile definition
     */
    public NttEastSettingsProfile(Context context, ProfileDefinition profileDefinition) {
        // Adds nothing of its own; settings, layouts, theme color and activation hooks all come
        // from NttSettingsProfile.
        super(context, profileDefinition);
    }
}
