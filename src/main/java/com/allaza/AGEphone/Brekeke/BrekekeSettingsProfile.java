/*
 * Defines the settings profile and template for the "brekeke" template type. The nested template
 * is built with that type string and creates a BrekekeSettingsProfile for a given context and
 * profile definition. The profile replaces inherited behavior with fixed values: its own theme
 * color, detailed park settings hidden, and the built-in BREKEKE push type.
 */
package com.allaza.AGEphone.Brekeke;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.DefaultSettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.DefaultSettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;

public class BrekekeSettingsProfile extends DefaultSettingsProfile
{
    private static final long serialVersionUID = 7683888380559230170L;

    public BrekekeSettingsProfile(Context context, ProfileDefinition profileDefinition)
    {
        super(context, profileDefinition);
    }

    /**
     * Color resource that gives profiles of this type their own theme color.
     */
    @Override
    public int getProfileThemeColorId()
    {
        return R.color.profile_brekeke_theme_color;
    }

    @Override
    public boolean getShowDetailedParkSettings()
    {
        return false;
    }

    @Override
    public PushType getPushTypeForUserSetting()
    {
        return PushType.Builtin.BREKEKE;
    }

    public static class BrekekeSettingsTemplate extends DefaultSettingsTemplate
    {
        public static final String TEMPLATE_TYPE = "brekeke";

        /**
         * Returned as the activation name in place of TEMPLATE_TYPE, so activation looks for
         * "unknown" rather than "brekeke".
         */
        public static final String NAME_FOR_ACTIVATE = "unknown";

        public BrekekeSettingsTemplate()
        {
            super(TEMPLATE_TYPE);
        }

        /**
         * Factory for this template: each call returns a new profile bound to the given context
         * and definition.
         */
        @Override
        public SettingsProfile instantiateProfile(Context context, ProfileDefinition profileDefinition)
        {
            return new BrekekeSettingsProfile(context, profileDefinition);
        }

        @Override
        public String getNameForProfileActivation()
        {
            return NAME_FOR_ACTIVATE;
        }

        /**
         * Returns null for any database passed in, so this template provides no deprecated-profile
         * handling.
         */
        @Override
        public SettingsTemplate.DeprecatedProfileHandling getDeprecatedProfileHandling(SQLiteDatabase database)
        {
            return null;
        }
    }
}
