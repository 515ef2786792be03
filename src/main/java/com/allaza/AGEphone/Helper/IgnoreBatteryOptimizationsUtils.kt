/*
 * Checks and requests this app's exemption from battery optimizations. Each can* function returns
 * false below API 23 (M) or when no activity resolves its intent; the matching request or open
 * function checks it first, starts the intent only on true and returns that result.
 */
@file:JvmName("IgnoreBatteryOptimizationsUtils")

package com.allaza.AGEphone.Helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

fun Context.isIgnoringBatteryOptimizations(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        powerManager.isIgnoringBatteryOptimizations(packageName)
    } else false
}

fun Context.getRequestIgnoreBatteryOptimizationsIntent(): Intent {
    return Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
        // The package: URI names this app as the target of the request.
        data = Uri.parse("package:$packageName")
        // A non-activity context has no task to launch into, so NEW_TASK is added; CLEAR_TASK also
        // clears any existing task for the launched activity.
        if (isNotActivity()) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }
}

fun Context.canRequestIgnoreBatteryOptimizations(): Boolean {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
            getRequestIgnoreBatteryOptimizationsIntent().resolveActivity(packageManager) != null
}

fun Context.requestIgnoreBatteryOptimizations(): Boolean {
    return if (canRequestIgnoreBatteryOptimizations()) {
        startActivity(getRequestIgnoreBatteryOptimizationsIntent())
        true
    } else false
}

fun Context.getOpenIgnoreBatteryOptimizationSettingsIntent(): Intent {
    return Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
        // NEW_TASK is added for every caller, activity or not.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}

fun Context.canOpenIgnoreBatteryOptimizationSettings(): Boolean {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
            getOpenIgnoreBatteryOptimizationSettingsIntent().resolveActivity(packageManager) != null
}

fun Context.openIgnoreBatteryOptimizationSettings(): Boolean {
    return if (canOpenIgnoreBatteryOptimizationSettings()) {
        startActivity(getOpenIgnoreBatteryOptimizationSettingsIntent())
        true
    } else false
}
