package com.allaza.AGEphone.Activity.UserInterface.Various

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.ToggleButton

import com.allaza.AGEphone.Helper.ManagedLog

/**
 * Shows whether the device keeps Wi-Fi on while the screen is off (the global Wi-Fi sleep policy is
 * "never"). Apps cannot write this global setting, so a tap opens the system's Wi-Fi settings where
 * the user changes it; the state is read again whenever the window regains focus.
 */
class GlobalWiFiSleepPolicyToggleButton(context: Context) : ToggleButton(context) {
    init {
        updateCheckedState()
        setOnClickListener {
            try {
                context.startActivity(Intent(Settings.ACTION_WIFI_IP_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                ManagedLog.w(LOG_TAG, "No activity for the Wi-Fi settings")
            }
            updateCheckedState()
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            updateCheckedState()
        }
    }

    @Suppress("DEPRECATION")
    private fun updateCheckedState() {
        isChecked = Settings.Global.getInt(context.contentResolver, Settings.Global.WIFI_SLEEP_POLICY,
                Settings.Global.WIFI_SLEEP_POLICY_NEVER) == Settings.Global.WIFI_SLEEP_POLICY_NEVER
    }

    companion object {
        private const val LOG_TAG = "GlobalWiFiSleepPolicyToggleButton"
    }
}
