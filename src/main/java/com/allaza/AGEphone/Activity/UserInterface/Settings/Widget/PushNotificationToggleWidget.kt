/*
 * Binds a profile's push-type setting to an on/off toggle. On load, the stored string is mapped to
 * a push type. The widget is shown only if the profile has an available push type, and the toggle
 * is checked only if the stored type matches that type. On save, a checked toggle writes the id of
 * the profile's available push type, and an unchecked one writes the id of NONE. The toggle state
 * is therefore the only thing carried between loading and saving.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.StringFormatter
import com.allaza.AGEphone.Push.PushType
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException
import com.allaza.AGEphone.Settings.Exceptions
import com.allaza.AGEphone.Settings.Path.IndexedPath
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier
import com.allaza.AGEphone.Settings.ProfileSettings
import com.allaza.agephonelibrary.R

class PushNotificationToggleWidget @Throws(EntryNotFoundException::class, SettingPathInconsistencyException::class) constructor(context: Context, attrs: AttributeSet) : ToggleButtonSettingWidget(
    context,
    attrs,
    StringFormatter.getString(R.string.push_notification),
    StringFormatter.getString(R.string.push_notification_explanation),
    ApplicationBase.getSettingsAccessor().getIndexedPath(SettingPaths.ProfileSettingPath.PUSH_TYPE),
    false
) {
    @Throws(Exceptions.SettingConsistencyException::class)
    protected override fun fillSettingDataWithStoredSettings(
            profileSettingValues: ProfileSettings.ProfileSettingsUpdateCollection,
            profileUniqueId: ProfileUniqueIdentifier, settingIdentifier: IndexedPath
    ) {
        profileSettingValues.addProfileSettingUpdate(profileUniqueId, settingIdentifier, getSettingValue(profileUniqueId).id)
    }

    @Throws(Exceptions.SettingNotFoundException::class)
    protected override fun updateUsedSettings(
            profileSettings: ProfileSettings.ProfileSettingsValueCollection, profileUniqueId: ProfileUniqueIdentifier,
            settingIdentifier: IndexedPath
    ) {
        try {
            updateSettingValue(
                profileUniqueId, PushType.Companion.find(
                    profileSettings.getStringValue(
                        profileUniqueId, settingIdentifier
                    )
                )
            )
        } catch (e: ProfileSettings.InvalidConversionException) {
            // Conversion failures are reported rather than rethrown, so the toggle and its
            // visibility keep whatever state they had before.
            ErrorManager.handleException(
                ErrorManager.ErrorEventType.ERROR,
                LOG_TAG, e
            )
        }
    }

    private fun getPushTypeForProfile(profileUniqueId: ProfileUniqueIdentifier): PushType
    {
        val profileData = SettingsProfileRepository.getProfile(profileUniqueId)
        var pushType: PushType? = profileData.pushTypeForUserSetting;
        // An unavailable push type is turned into NONE, so callers get only an available type or
        // NONE.
        if (!pushType!!.isAvailable()) {
            pushType = null
        }
        return if (pushType != null) pushType else PushType.NONE
    }

    private fun updateSettingValue(
            profileUniqueId: ProfileUniqueIdentifier,
            newValue: PushType
    ) {
        val pushTypeForProfile = getPushTypeForProfile(profileUniqueId);

        val pushingAvailable = pushTypeForProfile != PushType.NONE;
        // The whole widget is hidden when the profile has no usable push type, whatever value was
        // stored.
        setVisibility(if (pushingAvailable) View.VISIBLE else View.GONE)

        val enable = newValue != PushType.NONE;
        // The toggle is checked only for a real type equal to the profile's. For example, a stored
        // NONE, or a stored type that differs from the profile's current one, leaves it unchecked.
        toggleButton.setChecked(enable && newValue == pushTypeForProfile);
    }

    private fun getSettingValue(profileUniqueId: ProfileUniqueIdentifier): PushType
    {
        // A checked toggle maps back to the profile's current push type, not to the value first
        // read, so the saved id follows the profile.
        return if (toggleButton.isChecked) {
            getPushTypeForProfile(profileUniqueId);
        } else {
            PushType.NONE;
        }
    }

    companion object {
        private const val LOG_TAG = "PushNotificationToggleWidget"
    }
}
