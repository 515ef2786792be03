package com.allaza.AGEphone.Activity.UserInterface.Various

import android.content.Context
import android.widget.ToggleButton

import com.allaza.AGEphone.Helper.isIgnoringBatteryOptimizations
import com.allaza.AGEphone.Helper.openIgnoreBatteryOptimizationSettings
import com.allaza.AGEphone.Helper.requestIgnoreBatteryOptimizations

/**
 * Shows whether the app is exempt from battery optimizations. A tap asks the system for the
 * exemption, or, once granted, opens the system list where it can be taken back. The button always
 * shows what the system reports, read again whenever its window regains focus.
 */
class IgnoringBatteryOptimizationsToggleButton(context: Context) : ToggleButton(context) {
    init {
        updateCheckedState()
        setOnClickListener {
            if (context.isIgnoringBatteryOptimizations()) {
                context.openIgnoreBatteryOptimizationSettings()
            } else {
                context.requestIgnoreBatteryOptimizations()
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

    private fun updateCheckedState() {
        isChecked = context.isIgnoringBatteryOptimizations()
    }
}
