package com.allaza.AGEphone.Helper

import android.content.Context
import android.os.Vibrator
import android.provider.Settings
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException
import com.allaza.AGEphone.Settings.Path.SettingPaths

/**
 * Processes the vibration for the dialer.
 */
object KeypadVibration {
    private const val LOG_TAG: String = "KeypadVibration"

    /**
     * Vibrates for a key press unless vibration is disabled by the app setting or, if the system setting
     * applies, by the system.
     */
    @JvmStatic
    fun vibrate() {
        val dialerVibration = try {
            // Read settings value of dialer vibration.
            val globalSettingValue = ApplicationBase.getSettingsAccessor()
                .readGlobalStringValue(SettingPaths.GlobalSettingPath.GENERAL_KEYPAD_VIBRATION)
            SipGeneralSettings.KeypadVibration.safeValueOf(globalSettingValue)
        } catch (exception: SettingBaseException) {
            ErrorManager.handleException(
                ErrorManager.ErrorEventType.WARNING,
                LOG_TAG,
                exception
            )
            // Expect to use an app default.
            SipGeneralSettings.KeypadVibration.DEFAULT_VALUE
        }

        // Do not vibrate if the user has disabled vibration of the dialer.
        if (dialerVibration == SipGeneralSettings.KeypadVibration.OFF) {
            // OFF wins over the system setting and is checked first.
            ManagedLog.i(
                LOG_TAG,
                "vibrate() Will not vibrate because key pad vibration are disabled by app setting."
            )
            return
        }

        // A missing system setting defaults to 0, which counts as haptic feedback disabled. The
        // system setting is only consulted for the SYSTEM choice.
        if (dialerVibration == SipGeneralSettings.KeypadVibration.SYSTEM && Settings.System.getInt(
                ApplicationBase.getContext().contentResolver,
                Settings.System.HAPTIC_FEEDBACK_ENABLED,
                0
            ) == 0
        ) {
            // The system setting applies and haptic feedback is disabled there.
            ManagedLog.i(
                LOG_TAG,
                "vibrate() Will not vibrate because key pad vibration are disabled by system setting."
            )
            return
        }

        ManagedLog.v(LOG_TAG, "vibrate() Vibration for key pad...")
        val vibrator =
            ApplicationBase.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        VibratorCompat.vibrate(vibrator, 20)
    }
}
