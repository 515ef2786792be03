/*
 * Looks up the settings-URI adapter of one profile from SettingsProfileRepository on every call
 * and does nothing after settings are applied.
 */
package com.allaza.AGEphone.SettingsUri

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier

class ProfileSettingsUriHandler(val profileUniqueId: ProfileUniqueIdentifier) :
    SettingsUriHandler<SettingsUri>() {
    override fun getSettingsUriAdapter(): SettingsUriAdapter<SettingsUri> {
        // Throws RuntimeException when the profile has no settingsUriAdapter.
        return (SettingsProfileRepository.getProfile(profileUniqueId).settingsUriAdapter
            ?: throw RuntimeException("Profile is not supported settings uri($profileUniqueId)."))
    }

    override fun onPostApplySettings(uri: SettingsUri) {
    }

}
