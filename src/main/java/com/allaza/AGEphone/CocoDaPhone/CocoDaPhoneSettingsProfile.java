/*
 * Defines the settings profile and template for the "coco_da_phone_cloud" template type. The
 * nested template is built with that type string and, when asked, creates a
 * CocoDaPhoneSettingsProfile for a context and profile definition. The profile overrides inherited
 * settings with fixed values: detailed park settings hidden, a dedicated quick-settings layout,
 * its own theme color, and the built-in AGEPHONE_PUSH_V2 push type.
 */
package com.allaza.AGEphone.CocoDaPhone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.DefaultSettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.DefaultSettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;

public class CocoDaPhoneSettingsProfile extends DefaultSettingsProfile
{
    private static final long serialVersionUID = 7598043977663395026L;

    public CocoDaPhoneSettingsProfile(Context context, ProfileDefinition profileDefinition)
    {
        super(context, profileDefinition);
    }

    @Override
    public boolean getShowDetailedParkSettings()
    {
        return false;
    }

    /**
     * Swaps in a quick-settings layout specific to this profile type instead of the inherited one.
     */
    @Override
    public int getQuickSettingsLayoutId()
    {
        return R.layout.view_settings_quick_cocodaphone;
    }

    @Override
    public int getProfileThemeColorId()
    {
        return R.color.profile_cocodaphone_theme_color;
    }

    @Override
    public PushType getPushTypeForUserSetting()
    {
        return PushType.Builtin.AGEPHONE_PUSH_V2;
    }

    public static class CocoDaPhoneSettingsTemplate extends DefaultSettingsTemplate
    {
        public static final String TEMPLATE_TYPE = "coco_da_phone_cloud";

        public CocoDaPhoneSettingsTemplate()
        {
            super(TEMPLATE_TYPE);
        }

        /**
         * Each call returns a new profile bound to the given context and definition.
         */
        @Override
        public SettingsProfile instantiateProfile(Context context, ProfileDefinition profileDefinition)
        {
            return new CocoDaPhoneSettingsProfile(context, profileDefinition);
        }

        /**
         * Returns null whatever database is passed, so no deprecated-profile handling is offered
         * for this type.
         */
        @Override
        public SettingsTemplate.DeprecatedProfileHandling getDeprecatedProfileHandling(SQLiteDatabase database)
        {
            return null;
        }

        /**
         * Activation uses the template type string itself, "coco_da_phone_cloud", as its name.
         */
        @Override
        public String getNameForProfileActivation()
        {
            return TEMPLATE_TYPE;
        }
    }
}
