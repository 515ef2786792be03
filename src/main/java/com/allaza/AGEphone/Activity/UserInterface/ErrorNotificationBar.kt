/*
 * Shows a task error as a top snackbar for four seconds and logs the error's title first. The
 * snackbar's details action passes control to the error's own dialog.
 */
package com.allaza.AGEphone.Activity.UserInterface

import android.view.View

import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.Tasks
import com.allaza.agephonelibrary.R
import com.androidadvance.topsnackbar.TSnackbar

import kotlin.jvm.JvmStatic

object ErrorNotificationBar {
    private const val LOG_TAG = "ErrorNotificationBar"
    private const val DURATION_IN_MS = 4000
    @JvmStatic
    fun show(view: View, error: Tasks.TaskError) {
        ManagedLog.i(LOG_TAG, "Adding error: " + error.errorHandler.title)
        val snackBar: TSnackbar = TSnackbar.make(view, error.errorHandler.tickerText, DURATION_IN_MS)
        // Tapping details only opens the error dialog; nothing here dismisses the bar or shows it
        // again.
        snackBar.setAction(R.string.error_notification_bar_details, object : View.OnClickListener {
            override fun onClick(view: View) {
                error.showErrorDialog()
            }
        }).show()
    }
}
