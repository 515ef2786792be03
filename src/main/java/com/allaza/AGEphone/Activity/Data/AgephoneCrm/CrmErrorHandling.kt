/*
 * Routes CRM failures through app-wide broadcasts so that each registered receiver reacts to a
 * given error type only once until it is cleared. API errors are mapped to a CrmError and logged.
 * Unless they are not-found errors, they are then sent as ACTION_CRM_ERROR with the error in an
 * extra. Clearing and manual marking travel as their own actions in the same way. Each
 * CrmErrorReceiver keeps its own set of handled error classes, so this state belongs to each
 * receiver rather than being shared. A receiver must be registered before broadcasts reach it, and
 * unregistering it also empties its set.
 */
package com.allaza.AGEphone.Activity.Data.AgephoneCrm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors.CrmError
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors.CrmNotFoundError
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Messaging.MessagingSystem
import com.allaza.agephonecrmapi.AGEphoneCrmApiError
import java.util.LinkedHashSet

object CrmErrorHandling {
    private val LOG_TAG: String = CrmErrorHandling::class.java.simpleName
    /**
     * The action names are prefixed with the package name and built when the object is first
     * accessed, so the ApplicationBase context must already be available by then.
     */
    private val ACTION_CRM_ERROR: String =
        ApplicationBase.getContext().packageName + ".ACTION_CRM_ERROR"
    private val ACTION_CRM_CLEAR_ERRORS: String =
        ApplicationBase.getContext().packageName + ".ACTION_CRM_CLEAR_ERRORS"
    private val ACTION_CRM_MANUALLY_MARK_ERROR_AS_COVERED: String =
        ApplicationBase.getContext().packageName + ".ACTION_CRM_MANUALLY_MARK_ERROR_AS_COVERED"

    private const val EXTRA_ERROR = "ERROR"

    /**
     * Call this in a catch block for possible [AGEphoneCrmApiError]s.
     *
     * @param apiError The CRM error that is about to be processed
     */
    @JvmStatic
    fun handleError(apiError: AGEphoneCrmApiError): CrmError {
        return handleError(CrmError.from(apiError))
    }

    @JvmStatic
    fun handleError(crmError: CrmError): CrmError {
        ManagedLog.wTagged(
            LOG_TAG,
            "CRM", "An error occurred (%s)", crmError
        )

        // Not-found errors are logged and returned but never broadcast, so no receiver ever sees
        // them.
        if (crmError is CrmNotFoundError) {
            // Not-found errors are not broadcast
            ManagedLog.dTagged(
                LOG_TAG,
                "CRM", "CrmNotFoundError will be ignored"
            )
        } else {
            sendError(crmError)
        }
        // The same error is returned whether or not it was broadcast, so callers can still act on
        // it.
        return crmError
    }

    private fun sendError(error: CrmError) {
        val intent = Intent(ACTION_CRM_ERROR)
        intent.putExtra(EXTRA_ERROR, error)
        sendBroadcast(intent)
    }

    private fun sendClearErrors() {
        val intent = Intent(ACTION_CRM_CLEAR_ERRORS)
        sendBroadcast(intent)
    }

    private fun sendManuallyMarkErrorAsCovered(error: CrmError) {
        val intent = Intent(ACTION_CRM_MANUALLY_MARK_ERROR_AS_COVERED)
        intent.putExtra(EXTRA_ERROR, error)
        sendBroadcast(intent)
    }

    private fun sendBroadcast(intent: Intent) {
        ManagedLog.iTagged(
            LOG_TAG,
            "CRM",
            "Send " + intent.action
        )
        // This is sent with a receiver permission that matches the permission registerReceiver
        // requires.
        MessagingSystem.sendBroadcastWithReceiverPermission(intent)
    }

    @JvmStatic
    fun registerReceiver(crmErrorReceiver: CrmErrorReceiver) {
        val context = ApplicationBase.getContext()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_CRM_ERROR)
        intentFilter.addAction(ACTION_CRM_CLEAR_ERRORS)
        intentFilter.addAction(ACTION_CRM_MANUALLY_MARK_ERROR_AS_COVERED)
        // Only senders holding the app's signature permission (as sendBroadcast uses) reach the receiver
        context.registerReceiver(crmErrorReceiver, intentFilter, MessagingSystem.PERMISSION_RECEIVER_ACCESS, null)
    }

    @JvmStatic
    fun unregisterReceiver(crmErrorReceiver: CrmErrorReceiver) {
        val context = ApplicationBase.getContext()
        try {
            // The handled set is emptied first, so a receiver that is registered again later
            // starts fresh. Only unregisterReceiver can throw here.
            crmErrorReceiver.clearErrors()
            context.unregisterReceiver(crmErrorReceiver)
        } catch (e: IllegalArgumentException) {
            // Receiver was not registered
            ManagedLog.w(LOG_TAG, "Receiver not registered")
        }
    }

    /**
     * This is broadcast rather than applied directly, so every registered receiver marks the type.
     */
    @JvmStatic
    fun manuallyMarkErrorAsCovered(crmError: CrmError) {
        sendManuallyMarkErrorAsCovered(crmError)
    }

    @JvmStatic
    fun clearErrors() {
        sendClearErrors()
    }

    /**
     * Subclasses implement onCrmError and return true to suppress further errors of the same class
     * until clearErrors runs.
     */
    abstract class CrmErrorReceiver : BroadcastReceiver() {
        private val LOG_TAG: String = CrmErrorReceiver::class.java.simpleName

        abstract fun onCrmError(crmError: CrmError): Boolean

        /**
         * The set is keyed by concrete class, not by instance. For example, once one
         * CrmUnknownError is handled, a second CrmUnknownError with a different reason is dropped.
         */
        private val handledErrorTypes = LinkedHashSet<Class<out CrmError>>()

        private fun getCrmError(intent: Intent): CrmError {
            // The cast throws if the extra is missing or is not a CrmError.
            return intent.getSerializableExtra(EXTRA_ERROR) as CrmError
        }

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return

            val action = intent.action

            ManagedLog.iTagged(
                LOG_TAG,
                "CRM", "Received $action"
            )

            // Any other action is logged and ignored.
            if (action == ACTION_CRM_ERROR) {
                crmError(getCrmError(intent))
            } else if (action == ACTION_CRM_CLEAR_ERRORS) {
                clearErrors()
            } else if (action == ACTION_CRM_MANUALLY_MARK_ERROR_AS_COVERED) {
                manuallyMarkErrorAsCovered(getCrmError(intent))
            }
        }

        private fun crmError(error: CrmError) {
            // For example, the first CrmConnectionError reaches onCrmError, which returns true,
            // and the class is stored, so later connection errors are skipped. If onCrmError
            // returns false, the next connection error is offered again.
            if (!handledErrorTypes.contains(error.javaClass)) {
                // This error type has not been handled yet
                if (onCrmError(error)) {
                    // If onCrmError() returns true, the error is considered handled and will
                    // not show up again.
                    handledErrorTypes.add(error.javaClass)
                }
            }
        }

        fun clearErrors() {
            // Forget all handled error types
            ManagedLog.iTagged(
                LOG_TAG,
                "CRM", "Clearing errors"
            )
            handledErrorTypes.clear()
        }

        fun manuallyMarkErrorAsCovered(crmError: CrmError) {
            ManagedLog.iTagged(
                LOG_TAG, "CRM",
                "manuallyMarkErrorAsCovered(" + crmError.javaClass.simpleName + ")"
            )
            // Adding a class that is already present has no effect. Marking a type before any
            // error arrives means the first error of that type never reaches onCrmError.
            handledErrorTypes.add(crmError.javaClass)
        }
    }
}
