/*
 * Dismisses a nullable Dialog only if it is non-null, its context yields an activity and that
 * activity isn't finishing; any failed check logs a warning instead.
 */
@file:JvmName("DialogUtils")

package com.allaza.AGEphone.Helper

import android.app.Dialog

fun Dialog?.safeDismiss() {
    if (this == null) {
        ManagedLog.w(LOG_TAG, "safeDismiss() Dialog is null")
        return
    }
    val activity = context.asActivity()
    if (activity == null) {
        ManagedLog.w(LOG_TAG, "safeDismiss() Activity is null")
        return
    }
    if (activity.isFinishing) {
        ManagedLog.w(LOG_TAG, "safeDismiss() Activity already finishing")
        return
    }

    dismiss()
}

private const val LOG_TAG = "DialogUtils"
