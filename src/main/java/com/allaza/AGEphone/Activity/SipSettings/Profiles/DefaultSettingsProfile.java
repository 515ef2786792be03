/*
 * Supplies the standard quick and detailed settings layouts and a DefaultSettingsUri adapter keyed
 * by the profile's unique identifier. Activation, deactivation and settings mapping are left
 * unchanged, and subclasses override single methods, as CommonPublicServerSettingsProfile does for
 * the quick layout.
 */
package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import android.content.Context;

import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.SettingsUri.DefaultSettingsUri;
import com.allaza.AGEphone.SettingsUri.SettingsUriAdapter;
import com.allaza.agephonelibrary.R;

/**
 * Default profile using the regular quick and detailed settings layouts
 */
public abstract class DefaultSettingsProfile extends SettingsProfile
{
    /**
     * Creates new profile from given definition
     *
     * @param profileDefinition
     */
    public DefaultSettingsProfile(Context context, ProfileDefinition profileDefinition)
    {
        super(context, profileDefinition);
    }

    @Override
    public int getQuickSettingsLayoutId()
    {
        return R.layout.view_settings_quick;
    }

    @Override
    public int getDetailedSettingsLayoutId()
    {
        return R.layout.view_settings_details;
    }

    @Override
    public SettingsUriAdapter getSettingsUriAdapter()
    {
        // Builds a new adapter on each call, bound to this profile's unique identifier.
        return new DefaultSettingsUri.Adapter(getUniqueProfileIdentifier());
    }

    /**
     * Empty hooks, so activating or deactivating this profile needs no extra work unless a
     * subclass overrides them.
     */
    @Override
    public void onActivation(boolean isActivationRegularProfileActivation) {
    }

    @Override
    protected SettingsTypeMap getProfileSettings(SettingsTypeMap settingsMapping) {
        // Returns the given map as it is, adding no profile-specific settings.
        return settingsMapping;
    }

    @Override
    public void onDeactivation(boolean isActivationRegularProfileDeactivation, boolean isRegularProfileDeletion)
    {

    }
}
