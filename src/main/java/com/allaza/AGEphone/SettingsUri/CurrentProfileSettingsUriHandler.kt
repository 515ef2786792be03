/*
 * Forwards settings-URI handling to a ProfileSettingsUriHandler for whichever profile is current
 * when the delegate is first used.
 */
package com.allaza.AGEphone.SettingsUri

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository

class CurrentProfileSettingsUriHandler: SettingsUriHandler<SettingsUri>() {
    /**
     * lazy reads the current profile only once, so later profile switches do not change this
     * instance's delegate.
     */
    private val delegate by lazy {
        val currentProfileUniqueId = SettingsProfileRepository.getCurrentProfileUniqueId()
        ProfileSettingsUriHandler(currentProfileUniqueId)
    }

    override fun getSettingsUriAdapter(): SettingsUriAdapter<SettingsUri> =
        delegate.getSettingsUriAdapter()

    override fun onPostApplySettings(uri: SettingsUri) =
        delegate.onPostApplySettings(uri)
}
