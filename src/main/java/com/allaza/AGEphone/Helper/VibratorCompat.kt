/*
 * Vibrates the given Vibrator once for the requested duration, choosing the call by platform
 * level.
 */
package com.allaza.AGEphone.Helper

import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object VibratorCompat
{
    @JvmStatic
    @JvmOverloads
    fun vibrate(vibrator: Vibrator,
                milliseconds: Long,
                attributes: AudioAttributes? = null)
    {
        // From API 26 a one-shot VibrationEffect at default amplitude is used; older devices use
        // the deprecated duration call. Both paths pass the optional attributes.
        if(Build.VERSION.SDK_INT >= 26)
        {
            val vibrationEffect =
                VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE)

            vibrator.vibrate(vibrationEffect, attributes)
        }
        else
        {
            @Suppress("DEPRECATION")
            vibrator.vibrate(milliseconds, attributes)
        }
    }
}
