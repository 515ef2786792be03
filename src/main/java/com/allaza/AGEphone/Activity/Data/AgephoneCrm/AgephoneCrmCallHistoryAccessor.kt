/*
 * Connects the app's call history to the CRM service. It uploads new entries, reads and deletes
 * entries on the server, and keeps each entry's local data (recording, listened flag, pending
 * creation record) in step with the server. Each remote call first takes a snapshot of a session
 * identifier and checks it again in its background callback, so a result that arrives after
 * dispose() or after the CRM source changes is dropped instead of stored. Uploads that fail with a
 * timeout or an unavailable service go to CreateCallHistoryEntryRetryHandler, which runs
 * addToCallHistory again after a delay or when connectivity returns. initialize() works only in
 * the service process, a full-history delete requested from the activity process is relayed there
 * over InAppMessagingSystem, and ACCESS_MONITOR guards the local-data changes.
 */
package com.allaza.AGEphone.Activity.Data.AgephoneCrm

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CallHistoryLocalData.CallHistoryEntryCreationData
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CallHistoryLocalData.CallHistoryEntryLocalData
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem
import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.PendingOperation
import com.allaza.AGEphone.Helper.Tasks
import com.allaza.AGEphone.Messaging.InAppMessagingSystem
import com.allaza.AGEphone.Service.ServiceConnectivityManager
import com.allaza.agephonecrmapi.AGEphoneCrmApi
import com.allaza.agephonecrmapi.AGEphoneCrmApiError
import com.allaza.agephonecrmapi.SortOrder

object AgephoneCrmCallHistoryAccessor {
    private val LOG_TAG = "AgephoneCrmCallHistoryAccessor"
    /**
     * Single lock for local-data and retry-registry changes. JVM monitors are reentrant, so the
     * nested synchronized blocks below do not block the same thread: the addToCallHistory
     * overloads call each other, and removeAll reaches remove() through stopCallbacks.
     */
    private val ACCESS_MONITOR = Any()

    /**
     * Main-looper handler that posts delayed retries; dispose() wipes every message queued on it.
     */
    private val pushToMainThreadHandler = Handler(Looper.getMainLooper())

    /**
     * Operations capture this value before their request and compare it afterwards. Each reset
     * replaces it with the current time in milliseconds as text, for example 123456789 becomes
     * "123456789".
     */
    private var currentSessionIdentifier: String = resetSessionIdentifier()

    /**
     * Message the activity process sends to ask for a full delete; the listener registered in
     * initialize() answers it.
     */
    private const val IN_APP_MESSAGE_IDENTIFIER_DELETE_ALL = "CallHistoryAccessorDeleteAll"
    /**
     * Bundle key under which the first reply carries the per-request result identifier; the same
     * string, followed by the service's milliseconds, is that identifier.
     */
    private const val IN_APP_MESSAGE_IDENTIFIER_DELETE_ALL_RESULT_MESSAGE_IDENTIFIER =
        "CallHistoryAccessorDeleteAllResultMessageIdentifier"
    /**
     * Bundle key for the serialized CRM error in the final delete result.
     */
    private const val IN_APP_MESSAGE_DATA_IDENTIFIER_CRM_ERROR = "CrmError"

    /**
     * Kept so dispose() can unregister exactly the listener that initialize() registered.
     */
    private var serviceInAppMessagingListener: InAppMessagingSystem.InAppMessagingForResultListener? =
        null

    @JvmStatic
    fun initialize() {
        if (ApplicationBase.getProcessType() != ApplicationBase.ProcessType.SERVICE) {
            // The service process takes care of managing the Crm data
            return
        }

        synchronized(ACCESS_MONITOR) {
            // Submits every creation record that CallHistoryEntryCreationData still holds again,
            // including those left in place after a connection or server error.
            for (callHistoyEntryCreationData in CallHistoryEntryCreationData.getExistingCreationData()) {
                addToCallHistory(callHistoyEntryCreationData)
            }

            // Answers the activity process's delete-all request in two steps. It writes a fresh
            // result identifier into the reply bundle right away, and once deleteCompleteHistory()
            // finishes it sends the real outcome as a separate message under that identifier.
            val inAppMessagingListener =
                InAppMessagingSystem.InAppMessagingForResultListener { _, _, bundle ->
                    synchronized(ACCESS_MONITOR) {
                        ManagedLog.iTagged(
                            LOG_TAG,
                            "CRM",
                            "Received request from activity process to delete the complete history"
                        )

                        // Have a prepared result
                        val resultMessageIdentifier =
                            IN_APP_MESSAGE_IDENTIFIER_DELETE_ALL_RESULT_MESSAGE_IDENTIFIER + System.currentTimeMillis()

                        // Runs in this service process, so deleteCompleteHistory() takes the
                        // direct server path, not the relay.
                        deleteCompleteHistory().addCallback { _, taskResult ->
                            val resultBundle = Bundle()
                            // deleteCompleteHistoryOnActivityProcess reads these exact keys:
                            // "Result" for success and the error key only when an error exists.
                            resultBundle.putBoolean("Result", taskResult.taskSucceeded)
                            taskResult.errorOrNull?.let {
                                resultBundle.putSerializable(
                                    IN_APP_MESSAGE_DATA_IDENTIFIER_CRM_ERROR,
                                    it
                                )
                            }

                            // Now that the result is known send it back
                            InAppMessagingSystem.sendMessage(resultMessageIdentifier, resultBundle)
                        }


                        // Send the identifier for the to-be-received deletion result back
                        bundle.putString(
                            IN_APP_MESSAGE_IDENTIFIER_DELETE_ALL_RESULT_MESSAGE_IDENTIFIER,
                            resultMessageIdentifier
                        )
                    }
                }

            serviceInAppMessagingListener = inAppMessagingListener
            InAppMessagingSystem.registerListener(
                IN_APP_MESSAGE_IDENTIFIER_DELETE_ALL,
                inAppMessagingListener
            )
        }
    }

    @JvmStatic
    fun dispose() {
        synchronized(ACCESS_MONITOR) {
            ManagedLog.iTagged(LOG_TAG, "CRM", "dispose() Clearing data structures")
            // A new identifier makes every in-flight operation fail its later session check, so
            // its result is not stored.
            resetSessionIdentifier()

            // Drops every pending post on the main looper, including retry delays; removeAll then
            // also detaches the handlers' connectivity listeners.
            pushToMainThreadHandler.removeCallbacksAndMessages(null)
            CreateCallHistoryEntryRetryHandler.removeAll()

            serviceInAppMessagingListener?.let {
                InAppMessagingSystem.unregisterListener(it)
                serviceInAppMessagingListener = null
            }
        }
    }

    @JvmStatic
    fun onCrmSourceChanged(
        isStartupOrShutdown: Boolean,
        newCrmSource: ContactSourceInterface,
        oldCrmSource: ContactSourceInterface
    ) {
        synchronized(ACCESS_MONITOR) {
            // At startup or shutdown nothing is reset; only a change while running discards the
            // current data.
            if (!isStartupOrShutdown) {
                ManagedLog.iTagged(
                    LOG_TAG,
                    "CRM",
                    "onCrmSourceChanged() Crm source got changed, this will invalidate present data"
                )
                ManagedLog.dTagged(
                    LOG_TAG,
                    "CRM",
                    "onCrmSourceChanged() Clearing unsent call history creation data..."
                )
                // New session plus deletion of all creation, local and retry state, so nothing
                // from the previous CRM source is uploaded or stored later.
                restartSession()
            }
        }
    }

    @JvmStatic
    fun onCrmSourceUpdated(updatedSettingPaths: Set<String>) {
        synchronized(ACCESS_MONITOR) {
            ManagedLog.iTagged(
                LOG_TAG,
                "CRM",
                "onCrmSourceUpdated() Crm source got updated, this will invalidate present data"
            )
            ManagedLog.dTagged(
                LOG_TAG,
                "CRM",
                "onCrmSourceUpdated() Clearing unsent call history creation data..."
            )
            restartSession()
        }
    }

    @JvmStatic
    fun addToCallHistory(callData: CallDataProvider): PendingOperation<CallHistoryAccessor.CallHistoryEntryCreationResult> {
        synchronized(ACCESS_MONITOR) {
            // Upload payload and local data are both built from the same call data before a
            // creation record ties them together.
            val entryForUpload = CallHistoryEntryForUpload(callData)
            val localData =
                CallHistoryEntryLocalData.fromCallData(callData)
            return addToCallHistory(entryForUpload, localData)
        }
    }

    @JvmStatic
    fun addToCallHistory(
        entryForUpload: CallHistoryEntryForUpload,
        localData: CallHistoryEntryLocalData
    ): PendingOperation<CallHistoryAccessor.CallHistoryEntryCreationResult> {
        synchronized(ACCESS_MONITOR) {
            // The creation record exists for as long as the upload is in flight. Only success or a
            // non-retryable error removes it, so retries and initialize() can resubmit it.
            val creationData = CallHistoryEntryCreationData.addCreationData(
                entryForUpload,
                localData
            )

            return addToCallHistory(creationData)
        }
    }

    /**
     * Uploads one creation record and, on success, stores its local data under the id the server
     * assigned. initialize() and the retry handlers also enter here with an existing record.
     */
    @JvmStatic
    fun addToCallHistory(creationData: CallHistoryEntryCreationData?): PendingOperation<CallHistoryAccessor.CallHistoryEntryCreationResult> {
        val pendingOperationBuilder =
            PendingOperation.Builder<CallHistoryAccessor.CallHistoryEntryCreationResult>()

        // A null record finishes at once with a failed result that wraps an invalid-parameter
        // error; no request is sent.
        if (creationData == null) {
            pendingOperationBuilder.handleOperationFinished(
                CallHistoryAccessor.CallHistoryEntryCreationResult.failed(
                    CrmErrorHandling.handleError(CrmErrors.CrmInvalidParameterError("no creation data"))
                )
            )
            return pendingOperationBuilder.build()
        }

        // Snapshot taken before the request and compared in the background callback to detect a
        // session restart in between.
        val sessionIdentifier = currentSessionIdentifier

        val callHistoryEntryForUpload = creationData.entryForUpload
        callHistoryEntryForUpload
            .upload()
            .addCallbackForBackground({
                // Before storing the created data additionally check if the session is still valid...
                // Otherwise, data is already deleted and should under no circumstance be stored.
                if (!isSessionStillActive(sessionIdentifier)) {
                    // Throwing skips the storing and the removal of the creation record below.
                    throw SessionIsNotActiveException()
                }

                // Store the now finished call creation data...
                synchronized(ACCESS_MONITOR) {
                    // Copies the local data with the server id (it.id as text), writes it to
                    // storage, then drops the creation record so it is not uploaded again.
                    CallHistoryEntryLocalData.updateWithUniqueIdentifier(
                        creationData.localData,
                        it.id.toString()
                    ).toStorage()
                    CallHistoryEntryCreationData.removeCreationData(creationData)
                }
            }, {
                // Retry policy by error type. A timeout or unavailable service schedules a retry.
                // A connection or server error keeps the creation record without scheduling one.
                // Any other error removes the record, so that entry is never retried.
                synchronized(ACCESS_MONITOR) {
                    // An error occurred during upload, now decide if retry should be scheduled...
                    when (it) {
                        is AGEphoneCrmApiError.Timeout, is AGEphoneCrmApiError.ServiceUnavailable -> {
                            ManagedLog.iTagged(
                                LOG_TAG,
                                "CRM",
                                "addToCallHistory() scheduled normal retry"
                            )

                            scheduleCreateCallHistoryEntryRetry(creationData)
                        }

                        is AGEphoneCrmApiError.Connection, is AGEphoneCrmApiError.ServerError -> {
                            ManagedLog.iTagged(
                                LOG_TAG,
                                "CRM",
                                "addToCallHistory() will not schedule normal retry."
                            )
                        }

                        else -> {
                            ErrorManager.handleError(
                                ErrorManager.ErrorEventType.ERROR,
                                LOG_TAG,
                                "Could not upload call history entry because of internal error (%s)",
                                it.message
                            )
                            // Remove creation data...
                            CallHistoryEntryCreationData.removeCreationData(
                                creationData
                            )
                        }
                    }
                }
            })
            .async({
                // Reset potentially existing error events...
                CrmErrorHandling.clearErrors()

                // Finish with the created call history entry.
                pendingOperationBuilder.handleOperationFinished(
                    CallHistoryAccessor.CallHistoryEntryCreationResult.succeeded(
                        CallHistoryEntry(
                            it,
                            creationData.localData
                        )
                    )
                )
            }, {
                // Finish with a failed creation result.
                pendingOperationBuilder.handleOperationFinished(
                    CallHistoryAccessor.CallHistoryEntryCreationResult.failed(CrmErrorHandling.handleError(it))
                )
            })

        // The builder is returned before the upload finishes; the result arrives later through
        // handleOperationFinished.
        return pendingOperationBuilder.build()
    }

    @JvmStatic
    fun retrieveRedialNumber(): PendingOperation<String> {
        val pendingOperationBuilder = PendingOperation.Builder<String>()
        val sessionIdentifier = currentSessionIdentifier

        val serviceClient = AGEphoneCrmApi.client
        serviceClient.getCallHistoryEntriesByOffset(0, 1)
            .addCallbackForBackground({
                // Only the session is checked here; nothing local is stored for this lookup.
                if (!isSessionStillActive(sessionIdentifier)) {
                    throw SessionIsNotActiveException()
                }
            })
            .async({
                    // Did succeed with getting call history...
                    // Reset potentially existing error events...
                    CrmErrorHandling.clearErrors()

                    // Get number for redialing
                    if (!it.callHistoryEntries.isEmpty()) {
                        pendingOperationBuilder.handleOperationFinished(it.callHistoryEntries[0].numberToDialFromHistory)
                    } else {
                        pendingOperationBuilder.handleOperationFinished("")
                    }
                },
                {
                    // Did not succeed to get the recent call history item.
                    CrmErrorHandling.handleError(it)

                    pendingOperationBuilder.handleOperationFinished("")
                })
        return pendingOperationBuilder.build()
    }

    @JvmStatic
    fun retrieveCallHistoryEntriesOnBackgroundThread(
        sortType: CallHistoryDisplayItem.SortType,
        offsetOrNull: Int?,
        limitOrNull: Int?
    ): CallHistoryAccessor.CallHistoryLookupResult {
        // Same query as retrieveCallHistoryEntries, but returns the lookup result through the
        // operation's orBlock instead of the PendingOperation itself.
        return retrieveCallHistoryEntries(sortType, offsetOrNull, limitOrNull).orBlock
    }

    private fun toSortOrder(sortType: CallHistoryDisplayItem.SortType): SortOrder? {
        // Only the two date orders map to an API order; any other sort type yields null, which is
        // passed to the request unchanged.
        return when (sortType) {
            CallHistoryDisplayItem.SortType.DATE_DESC -> SortOrder.DATE_DESC
            CallHistoryDisplayItem.SortType.DATE_ASC -> SortOrder.DATE_ASC
            else -> null
        }
    }

    @JvmStatic
    fun retrieveCallHistoryEntries(
        sortType: CallHistoryDisplayItem.SortType,
        offsetOrNull: Int?,
        limitOrNull: Int?
    ): PendingOperation<CallHistoryAccessor.CallHistoryLookupResult> {
        val pendingOperationBuilder = PendingOperation.Builder<CallHistoryAccessor.CallHistoryLookupResult>()
        val sessionIdentifier = currentSessionIdentifier

        val serviceClient = AGEphoneCrmApi.client
        // A null offset becomes 0, while a null limit is passed through as null.
        serviceClient.getCallHistoryEntriesByOffset(
            offsetOrNull ?: 0,
            limitOrNull,
            toSortOrder(sortType)
        )
            .addCallbackForBackground({
                if (!isSessionStillActive(sessionIdentifier)) {
                    throw SessionIsNotActiveException()
                }
            })
            .async({
                // Did succeed with getting call history...

                // Reset potentially existing error events...
                CrmErrorHandling.clearErrors()

                // Report the result to the pending operation
                pendingOperationBuilder.handleOperationFinished(
                    CallHistoryAccessor.CallHistoryLookupResult.succeeded(
                        CallHistoryEntry.convert(
                            it.callHistoryEntries,
                            it.contacts
                        )
                    )
                )
            },
            {
                // Did not succeed to get the recent call history items.

                val error = CrmErrorHandling.handleError(it)
                pendingOperationBuilder.handleOperationFinished(
                    CallHistoryAccessor.CallHistoryLookupResult.failed(
                        error
                    )
                )
            })

        return pendingOperationBuilder.build()
    }

    @JvmStatic
    fun raiseUserDidListenToRecordingFlag(
        callHistoryEntry: CallHistoryAccessor.CallHistoryEntry
    ) {
        // Entries of any other CallHistoryEntry implementation are reported as a bug and ignored.
        if (callHistoryEntry !is CallHistoryEntry) {
            ErrorManager.handleError(
                ErrorManager.ErrorEventType.BUG,
                LOG_TAG,
                "Invalid history item is in use"
            )
            return
        }

        synchronized(ACCESS_MONITOR) {
            val callHistoryEntryLocalData =
                CallHistoryEntryLocalData.fromStorage(callHistoryEntry.uniqueIdentifier)

            // If no local data is stored for this id, nothing happens.
            callHistoryEntryLocalData?.raiseUserDidListenToRecordingFlag()
        }
    }

    @JvmStatic
    fun deleteRecordingOfHistoryItem(callHistoryEntry: CallHistoryAccessor.CallHistoryEntry): Boolean {
        if (callHistoryEntry !is CallHistoryEntry) {
            ErrorManager.handleError(
                ErrorManager.ErrorEventType.BUG,
                LOG_TAG,
                "Invalid history item is in use"
            )
            return false
        }
        synchronized(ACCESS_MONITOR) {
            val callHistoryEntryLocalData =
                CallHistoryEntryLocalData.fromStorage(callHistoryEntry.uniqueIdentifier)

            return callHistoryEntryLocalData?.deleteRecordingData() ?: false
        }
    }

    @JvmStatic
    fun deleteHistoryItem(
        callHistoryEntryToDelete: CallHistoryEntry
    ): PendingOperation<Tasks.SimpleTaskResult> {
        val pendingOperationBuilder = PendingOperation.Builder<Tasks.SimpleTaskResult>()
        val sessionIdentifier = currentSessionIdentifier


        val serviceClient = AGEphoneCrmApi.client
        serviceClient.deleteCallHistoryEntryById(callHistoryEntryToDelete.uniqueIdentifier)
            .addCallbackForBackground({
                if (!isSessionStillActive(sessionIdentifier)) {
                    throw SessionIsNotActiveException()
                }

                // Delete the local data for the deleted item
                synchronized(ACCESS_MONITOR) {
                    // When the entry has no localData, only the server side is removed.
                    callHistoryEntryToDelete.localData?.delete()
                }
            })
            .async({
                // Did succeed with deleting an existing call history item...

                // Reset potentially existing error events...
                CrmErrorHandling.clearErrors()

                // Report the result to the pending operation
                pendingOperationBuilder.handleOperationFinished(Tasks.SimpleTaskResult.SucceededSimpleTaskResult())
            }, {
                // Did not succeed to delete the call history item.

                val error = CrmErrorHandling.handleError(it)
                pendingOperationBuilder.handleOperationFinished(Tasks.SimpleTaskResult.FailedSimpleTaskResult(error))
            })

        return pendingOperationBuilder.build()
    }

    @JvmStatic
    fun deleteCompleteHistory(): PendingOperation<Tasks.SimpleTaskResult> {
        // The activity process relays the request to the service process; any other process type
        // deletes directly.
        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY) {
            return deleteCompleteHistoryOnActivityProcess()
        } else {
            return deleteCompleteHistoryOnServiceProcess()
        }
    }

    /**
     * Clears creation records, all local history data and pending retries. Callers in this object
     * hold ACCESS_MONITOR while calling it.
     */
    private fun deleteAndResetAllLocalData() {
        // Delete all creation data
        CallHistoryEntryCreationData.reset()

        // Delete all local call history data
        CallHistoryLocalData.deleteAll()

        // Cancel all potential retry handlers
        CreateCallHistoryEntryRetryHandler.removeAll()
    }

    @JvmStatic
    fun deleteCompleteHistoryOnServiceProcess(): PendingOperation<Tasks.SimpleTaskResult> {
        val pendingOperationBuilder = PendingOperation.Builder<Tasks.SimpleTaskResult>()
        val sessionIdentifier = currentSessionIdentifier

        val serviceClient = AGEphoneCrmApi.client
        serviceClient.deleteCallHistoryEntriesAll()
            .addCallbackForBackground({
                if (!isSessionStillActive(sessionIdentifier)) {
                    throw SessionIsNotActiveException()
                }

                // Local data is wiped only after the server delete succeeded and the session is
                // unchanged.
                synchronized(ACCESS_MONITOR) {
                    deleteAndResetAllLocalData()
                }
            })
            .async({
                // Did succeed with deleting the call history...

                // Reset potentially existing error events...
                CrmErrorHandling.clearErrors()

                // Report the result to the pending operation
                pendingOperationBuilder.handleOperationFinished(Tasks.SimpleTaskResult.SucceededSimpleTaskResult())
            }, {
                // Did not succeed to delete the call history.

                val error = CrmErrorHandling.handleError(it)
                pendingOperationBuilder.handleOperationFinished(Tasks.SimpleTaskResult.FailedSimpleTaskResult(error))
            })

        return pendingOperationBuilder.build()
    }

    @JvmStatic
    fun deleteCompleteHistoryOnActivityProcess(): PendingOperation<Tasks.SimpleTaskResult> {
        val pendingOperationBuilder = PendingOperation.Builder<Tasks.SimpleTaskResult>()

        ManagedLog.iTagged(LOG_TAG, "CRM", "Relaying call to delete history to service process")

        // Ask the service process to delete the complete history
        InAppMessagingSystem.sendMessageForResult(IN_APP_MESSAGE_IDENTIFIER_DELETE_ALL, null) { hasResult, bundle ->
            if (hasResult) {
                // Read from the reply under the same key the service used when it wrote the
                // identifier.
                val resultIdentifier =
                    bundle.getString(IN_APP_MESSAGE_IDENTIFIER_DELETE_ALL_RESULT_MESSAGE_IDENTIFIER)

                ManagedLog.vTagged(
                    LOG_TAG,
                    "CRM",
                    "Received notice for history deletion from service process, will wait for final result (%s)",
                    resultIdentifier
                )

                // Now that the service process is done the result will be on its way.
                InAppMessagingSystem.registerListener(
                    resultIdentifier,
                    object : InAppMessagingSystem.InAppMessagingListener {
                        override fun onMessage(identifier: String, data: Bundle?) {
                            // Missing data counts as a failure without an error.
                            val succeeded = data?.getBoolean("Result") ?: false
                            val error = data?.getSerializable(IN_APP_MESSAGE_DATA_IDENTIFIER_CRM_ERROR) as? Tasks.TaskError

                            // One-shot listener that removes itself as soon as the result arrives.
                            InAppMessagingSystem.unregisterListener(this)
                            ManagedLog.iTagged(
                                LOG_TAG,
                                "CRM",
                                "Received result for history deletion from service process, succeeded: %b",
                                succeeded
                            )

                            // Report the result to the pending operation
                            pendingOperationBuilder.handleOperationFinished(
                                Tasks.SimpleTaskResult.byResult(
                                    succeeded, error
                                )
                            )
                        }
                    })
            } else {
                // No result was returned, the service process did not react.
                ManagedLog.wTagged(
                    LOG_TAG,
                    "CRM",
                    "Service did not react to request for call history deletion"
                )

                // When no reply came back (hasResult false), the operation finishes with an
                // unknown CRM error instead of staying open.
                pendingOperationBuilder.handleOperationFinished(
                    Tasks.SimpleTaskResult.FailedSimpleTaskResult(
                        CrmErrors.CrmUnknownError(
                            "Service did not react to request for call history deletion"
                        )
                    )
                )
            }
        }

        return pendingOperationBuilder.build()
    }

    /**
     * Sets and returns the new identifier; the same function also supplies
     * currentSessionIdentifier's initial value.
     */
    private fun resetSessionIdentifier(): String {
        currentSessionIdentifier = "${System.currentTimeMillis()}"

        return currentSessionIdentifier
    }

    private fun isSessionStillActive(sessionIdentifier: String?): Boolean {
        // Any mismatch, including a null argument, counts as inactive and is logged.
        if (sessionIdentifier == currentSessionIdentifier) {
            return true
        }

        ManagedLog.iTagged(LOG_TAG, "CRM", "Original session is not active anymore!")
        return false
    }

    private fun restartSession() {
        // The identifier is replaced first, so operations from the old session fail their later
        // check, and the wipe then removes what was already stored.
        resetSessionIdentifier()
        deleteAndResetAllLocalData()
    }

    internal fun scheduleCreateCallHistoryEntryRetry(
        callHistoryEntryCreationData: CallHistoryEntryCreationData
    ) {
        ManagedLog.iTagged(LOG_TAG, "CRM", "Scheduling retry of call history entry creation")
        // Constructing the handler is enough: its init registers the handler, posts the delay and,
        // if needed, starts listening for connectivity.
        CreateCallHistoryEntryRetryHandler(callHistoryEntryCreationData)
    }

    /**
     * Thrown from background callbacks to stop storing results that belong to an old session.
     */
    private class SessionIsNotActiveException() :
        RuntimeException("Original session is not active anymore!")

    /**
     * Retries the creation of a call history entry after a delay or once the network connection is back.
     */
    class CreateCallHistoryEntryRetryHandler(
        private val callHistoryEntryCreationData: CallHistoryEntryCreationData
    ) : ServiceConnectivityManager.ConnectivityChangeListener, Runnable {
        /**
         * Two triggers compete: a ten-minute delay on the main looper and, when the SIP service is
         * valid but not connected, a connectivity listener. Whichever fires first cancels the
         * other through stopCallbacks before retrying.
         */
        init {
            add(this)

            ManagedLog.iTagged(LOG_TAG, "CRM", "Scheduling retry of call history entry creation")
            pushToMainThreadHandler.postDelayed(this, REQUEST_RETRY_DELAY)

            val sipService = GlobalClassAccess.getSipService()
            if (sipService.isValid() && sipService.currentConnectivityStatus == ServiceConnectivityManager.ConnectivityStatus.NOT_CONNECTED) {
                ManagedLog.vTagged(
                    LOG_TAG,
                    "CRM",
                    "Starting to listen for active network connection"
                )
                sipService.addConnectivityChangeListener(this)
            }
        }

        override fun run() {
            ManagedLog.vTagged(
                LOG_TAG,
                "CRM",
                "Delay for call history entry creation retry passed"
            )
            stopCallbacks()
            runRetry()
        }

        /**
         * Only CONNECTED triggers a retry; other status changes keep the handler waiting.
         */
        override fun onConnectivityChanged(connectivityStatus: ServiceConnectivityManager.ConnectivityStatus) {
            if (connectivityStatus == ServiceConnectivityManager.ConnectivityStatus.CONNECTED) {
                ManagedLog.vTagged(LOG_TAG, "CRM", "Network connection is available again")
                stopCallbacks()
                runRetry()
            }
        }

        /**
         * Detaches both triggers and leaves the registry, so neither trigger fires later for this
         * handler and removeAll no longer reaches it.
         */
        private fun stopCallbacks() {
            // Ensure not waiting for postponed retry.
            pushToMainThreadHandler.removeCallbacks(this)

            // Ensure Service is not reporting back if the connection state changes
            GlobalClassAccess.getSipService()?.removeConnectivityChangeListener(this)

            remove(this)
        }

        private fun runRetry() {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Postponed retry of creating call history entry")

            // Goes back through the normal upload path; another timeout or unavailable-service
            // failure creates a new handler.
            addToCallHistory(callHistoryEntryCreationData)
        }

        companion object {
            /**
             * 10 * 60 * 1000 ms = 600,000 ms, which is ten minutes.
             */
            private const val REQUEST_RETRY_DELAY = 10 * 60 * 1000L

            /**
             * Registry of waiting handlers, so dispose() and the data resets can cancel all of
             * them.
             */
            private val retryHandlers =
                ConcurrentModificationCollections.ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion<CreateCallHistoryEntryRetryHandler>()

            internal fun add(retryHandler: CreateCallHistoryEntryRetryHandler) {
                synchronized(ACCESS_MONITOR) {
                    retryHandlers.add(retryHandler)
                }
            }

            internal fun remove(retryHandler: CreateCallHistoryEntryRetryHandler) {
                synchronized(ACCESS_MONITOR) {
                    retryHandlers.remove(retryHandler)
                }
            }

            internal fun removeAll() {
                synchronized(ACCESS_MONITOR) {
                    // stopCallbacks calls remove() on this same list during the loop; the lock is
                    // reentrant on this thread, and the list is cleared right after.
                    for (retryHandler in retryHandlers) {
                        retryHandler.stopCallbacks()
                    }
                    retryHandlers.clear()
                }
            }
        }
    }
}
