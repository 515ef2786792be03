/*
 * Collects the values needed to register this device with the push v2 service, taken from global
 * settings and the current profile. The secondary constructor builds the SIP URI from a user id
 * and a domain. loadFromCurrentProfile returns data only when the account is enabled and
 * AGEPHONE_PUSH_V2 is the selected push type. In every other case, including settings read
 * failures, it returns null.
 */
package com.allaza.AGEphone.Push.AGEphonePushV2

import android.net.Uri
import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Push.PushType
import com.allaza.AGEphone.Settings.Exceptions
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath
import com.allaza.AGEphone.Settings.SettingsAccessor

data class RegistrationData(
    val tenantId: String,
    val serverUrl: String,
    val appArn: String,
    val appApiKey: String,
    val deviceToken: String,
    val sipUri: Uri,
    val userId: String,
    val displayName: String,
) {
    constructor(
        tenantId: String,
        serverUrl: String,
        appArn: String,
        appApiKey: String,
        deviceToken: String,
        userId: String,
        domain: String,
        displayName: String
    ) : this(
        tenantId = tenantId,
        serverUrl = serverUrl,
        appArn = appArn,
        appApiKey = appApiKey,
        deviceToken = deviceToken,
        sipUri = Uri.parse("sip:${userId}@${domain}"),
        userId = userId,
        displayName = displayName
    )

    companion object {
        private const val LOG_TAG = "RegistrationData"

        // Returns null in three cases: the account is disabled or another push type is selected,
        // there is no current profile, or a settings read throws SettingBaseException. Only the
        // two exception cases are logged.
        fun loadFromCurrentProfile(settingsAccessor: SettingsAccessor): RegistrationData? {
            try {
                val accountIsEnabled = settingsAccessor.readCurrentProfileBooleanValue(SettingPaths.ProfileSettingPath.ACCOUNT_IS_ENABLE)
                val pushType = PushType.readCurrent()
                // This check runs before any push v2 setting is read, so an inactive push type
                // never triggers those reads or their exceptions.
                if (!accountIsEnabled || pushType != PushType.Builtin.AGEPHONE_PUSH_V2) {
                    return null
                }

                val tenantId = settingsAccessor.readGlobalStringValue(GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_TENANT_ID)
                val serverUrl = settingsAccessor.readGlobalStringValue(GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_SERVER_URL)
                val appArn = settingsAccessor.readGlobalStringValue(GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_APP_ARN)
                val appApiKey = AGEphoneProfile.getAgephonePushV2AppApiKey()
                val deviceToken = settingsAccessor.readGlobalStringValue(GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID)
                val userId = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_USER_ID)
                val domain = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_DOMAIN)
                val displayNameAndPhoneNumber = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.ACCOUNT_DISPLAY_NAME)
                // Uses the secondary constructor, so the domain is used only to build sipUri and
                // is not kept as a field.
                return RegistrationData(
                    tenantId,
                    serverUrl,
                    appArn,
                    appApiKey,
                    deviceToken,
                    userId,
                    domain,
                    displayNameAndPhoneNumber,
                )
            } catch (e: SettingsAccessor.NoCurrentProfileException) {
                ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "No current profile")
            } catch (e: Exceptions.SettingBaseException) {
                // Any other settings failure is logged as a warning with the exception message,
                // and the method then falls through to the null return below.
                ManagedLog.wTagged(LOG_TAG, "PUSH_NOTIFICATION", "Failed load PushRegistrationData(${e.message})")
            }
            return null
        }
    }
}
