/*
 * Defines the settings profile for the isp050 template type and its nested template. The template
 * passes its type string to the base class and also returns it as the activation name. It builds
 * ISP050SettingsProfile objects from a context and ProfileDefinition, and returns null for
 * deprecated-profile handling. Compared with DefaultSettingsProfile, the profile changes two
 * things: detailed park settings are hidden, and a profile-specific theme colour resource is
 * returned.
 */
package com.allaza.AGEphone.ISP050;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.DefaultSettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.DefaultSettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;

public class ISP050SettingsProfile extends DefaultSettingsProfile {

    private static final long serialVersionUID = 8804544912814286994L;

    public static class ISP050SettingsTemplate extends DefaultSettingsTemplate {
        public static final String TEMPLATE_TYPE = "isp050";

        public ISP050SettingsTemplate() {
            super(TEMPLATE_TYPE);
        }

        @Override
        public String getNameForProfileActivation() {
            return TEMPLATE_TYPE;
        }

        @Override
        public SettingsProfile instantiateProfile(Context context, ProfileDefinition profileDefinition) {
            return new ISP050SettingsProfile(context, profileDefinition);
        }

        @Override
        public SettingsTemplate.DeprecatedProfileHandling getDeprecatedProfileHandling(SQLiteDatabase database) {
            return null;
        }

    }

    public ISP050SettingsProfile(Context context, ProfileDefinition profileDefinition) {
        super(context, profileDefinition);
    }

    /**
     * Returns false unconditionally, whatever the profile definition holds.
     */
    @Override
    public boolean getShowDetailedParkSettings() {
        return false;
    }

    @Override
    public int getProfileThemeColorId() {
        return R.color.profile_isp050_theme_color;
    }
}
