package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import android.content.Context;

import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.agephonelibrary.R;

/**
 * Profile for common public servers, using its own quick settings layout
 */
public class CommonPublicServerSettingsProfile extends DefaultSettingsProfile
{
    /**
     * Current log tag
     */
    private static final String LOG_TAG = "CommonPublicServerSettingsProfile";

    public CommonPublicServerSettingsProfile(Context context, ProfileDefinition profileDefinition) {
        super(context, profileDefinition);
    }

    /**
     * Replaces only the quick settings layout; the detailed layout and URI adapter still come from
     * DefaultSettingsProfile.
     */
    @Override
    public int getQuickSettingsLayoutId()
    {
        return R.layout.view_common_public_server_settings;
    }
}
