/*
 * Stores, reads and deletes call history through an Android content provider reached via
 * ContentResolver, and joins each provider row with per-entry local data (recording details) kept
 * apart and keyed by the provider's identifier. Lookups run synchronously on the caller's thread
 * and map cursor rows into CallHistoryEntry values. Inserts and deletions run in GlobalScope
 * coroutines and return a PendingOperation at once, finished by its Builder when the provider call
 * ends. Local data follows the provider: it is stored only after an insert yields an identifier,
 * and cleared only after a deletion does not fail. Observers register on the same call history URI
 * that these calls use.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory

import android.content.ContentValues
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CallHistoryLocalData
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider
import com.allaza.AGEphone.Helper.DateAndTimeUtils
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.PendingOperation
import com.allaza.AGEphone.Helper.Tasks
import com.allaza.agephonelibrary.provider.SharedFileProvider

import java.util.Date
import java.util.LinkedList
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PlusPhoneBookCloudCallHistoryAccessor {
    /**
     * Immutable view of one history row, built either from a cursor row or directly from
     * just-inserted call data. The recording getters read localData and fall back to null, false
     * or an empty string when there is none.
     */
    data class CallHistoryEntry(
        val uniqueIdentifier: String,
        private val direction: CallDataProvider.CallDirection,
        val startedAt: Date,
        private val connectDuration: Long?,
        private val isMissed: Boolean,
        private val associatedContactId: ContactData.ContactUniqueIdentifier?,
        private val remoteHistoryScreenInfo: String,
        private val numberToDialFromHistory: String,
        val localData: CallHistoryLocalData.CallHistoryEntryLocalData?
    ) : CallHistoryAccessor.CallHistoryEntry,
        CallHistoryDatabaseEntry.CallHistoryEntryRecordingDataProvider {
        override fun getIdentifier(): String = uniqueIdentifier

        override fun getDirection(): CallDataProvider.CallDirection = direction

        override fun getDate(): Date = startedAt

        override fun getConnectDuration(): Long? = connectDuration

        override fun isMissed(): Boolean = isMissed

        /**
         * A known contact id becomes a PendingContactData for that id; otherwise the no-argument
         * PendingContactData is used. The screen info is wrapped as an already-finished operation,
         * because it came with the row and needs no further lookup.
         */
        override fun getOrCreateContactRelatedCallHistoryData(): CallHistoryDisplayItem.ContactRelatedCallHistoryData {
            val contactId = if (associatedContactId != null) {
                ContactData.PendingContactData(associatedContactId)
            } else {
                null
            }
            return CallHistoryDisplayItem.ContactRelatedCallHistoryData(
                contactId ?: ContactData.PendingContactData(),
                PendingOperation.FinishedOperation(
                    remoteHistoryScreenInfo
                )
            )
        }

        override fun getRemoteHistoryScreenInfo(): PendingOperation.FinishedOperation<String> =
            PendingOperation.FinishedOperation(remoteHistoryScreenInfo)

        override fun getNumberToDialFromHistory(): String = numberToDialFromHistory

        override fun getRecordingDuration(): Long? = localData?.recordingDuration

        override fun didUserListenToRecording(): Boolean =
            localData?.didUserListenToRecording ?: false

        override fun hasRecordingFile(): Boolean = localData?.hasRecording ?: false

        /**
         * An empty string means no local data, so callers should check hasRecordingFile first.
         */
        override fun getRecordingFile(): String = localData?.recordingFilename ?: ""

        /**
         * Locale.US keeps the log text the same whatever the device locale is.
         */
        override fun getDescriptionForLogOutput(): String = String.format(
            Locale.US,
            "CRM entry (%s, %s, %s)",
            uniqueIdentifier,
            numberToDialFromHistory,
            DateAndTimeUtils.formatDateAndTime(startedAt)
        )
    }

    /**
     * Base provider URI for queries, inserts, observer registration and whole-history deletion;
     * per-entry deletion appends the identifier as an extra path segment.
     */
    private val CONTENT_PROVIDER_CALL_HISTORY_URI: Uri =
        Uri.parse("$CONTENT_PROVIDER_BASE_URI/call_history")

    /**
     * One shared error instance, reused for every failed insert and deletion.
     */
    private val generalTaskFailedError = Tasks.TaskError.MissingError()

    @JvmStatic
    @JvmOverloads
    fun retrieveCallHistoryEntriesOnBackgroundThread(
        sortType: CallHistoryDisplayItem.SortType,
        offsetOrNull: Int?,
        limitOrNull: Int?,
        directionOrNull: CallDataProvider.CallDirection? = null
    ): CallHistoryAccessor.CallHistoryLookupResult {
        ManagedLog.i(
            LOG_TAG, "Retrieving call history entries (sortType: $sortType, " +
                    "offsetOrNull: $offsetOrNull, limitOrNull: $limitOrNull)"
        )
        return runLookupCall(
            sortType = sortType,
            offsetOrNull = offsetOrNull,
            limitOrNull = limitOrNull,
            directionOrNull = directionOrNull
        )
    }

    /**
     * Convenience overload that derives the local data from the same call data being inserted.
     */
    @JvmStatic
    fun addToCallHistory(
        callData: CallDataProvider
    ): PendingOperation<CallHistoryAccessor.CallHistoryEntryCreationResult> =
        addToCallHistory(
            callData,
            CallHistoryLocalData.CallHistoryEntryLocalData.fromCallData(callData)
        )

    /**
     * Returns a pending operation at once. The provider insert and the local storage step run
     * later in a coroutine.
     */
    @JvmStatic
    fun addToCallHistory(
        callData: CallDataProvider,
        localData: CallHistoryLocalData.CallHistoryEntryLocalData
    ): PendingOperation<CallHistoryAccessor.CallHistoryEntryCreationResult> {
        ManagedLog.i(LOG_TAG, "Adding call to history (callData: " + callData.sipCallId + ")")

        val resultBuilder =
            PendingOperation.Builder<CallHistoryAccessor.CallHistoryEntryCreationResult>()
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so the blocking
        // insert stays off the caller's thread.
        GlobalScope.launch {
            val createdUniqueIdentifier = runInsertCall(callData)
            ManagedLog.d(LOG_TAG, "Received result: $createdUniqueIdentifier")
            // A null identifier covers both a thrown exception and a provider that returned no
            // URI; both finish with the shared general error.
            if (createdUniqueIdentifier == null) {
                resultBuilder.handleOperationFinished(
                    CallHistoryAccessor.CallHistoryEntryCreationResult.failed(
                        generalTaskFailedError
                    )
                )
            } else {
                // The local data passed in has no provider identifier yet. Attaching it here is
                // what lets fromStorage find the data again when the row is read back in
                // callHistoryEntryFromCursor.
                val storedData = CallHistoryLocalData.CallHistoryEntryLocalData.updateWithUniqueIdentifier(
                    localData,
                    createdUniqueIdentifier
                )
                // Storage is written before the result is finished, so a caller reacting to
                // success does so after toStorage has been called.
                storedData.toStorage()

                // The returned entry is built from the call data, not re-queried, so its contact
                // id, screen info and dial number are empty.
                resultBuilder.handleOperationFinished(
                    CallHistoryAccessor.CallHistoryEntryCreationResult.succeeded(
                        callHistoryEntryForInsertedCallData(
                            createdUniqueIdentifier,
                            callData,
                            storedData
                        )
                    )
                )
            }
        }
        return resultBuilder.build()
    }

    @JvmStatic
    fun raiseUserDidListenToRecordingFlag(callHistoryEntry: CallHistoryAccessor.CallHistoryEntry) {
        ManagedLog.i(
            LOG_TAG,
            "Raising flag listened to recording (callHistoryEntry: ${callHistoryEntry.identifier})"
        )

        // Only this class's entries carry localData. Entries of any other CallHistoryEntry type
        // are logged and ignored.
        if (callHistoryEntry is CallHistoryEntry) {
            callHistoryEntry.localData?.raiseUserDidListenToRecordingFlag()
        } else {
            ManagedLog.w(LOG_TAG, "Invalid history entry is in use")
        }
    }

    @JvmStatic
    fun deleteRecordingOfHistoryItem(callHistoryEntry: CallHistoryAccessor.CallHistoryEntry): Boolean {
        ManagedLog.i(
            LOG_TAG,
            "Deleting recording of specific history item (callHistoryEntry: ${callHistoryEntry.identifier})"
        )

        // False for foreign entry types or when there is no local data; otherwise the result of
        // deleteRecordingData.
        return if (callHistoryEntry is CallHistoryEntry) {
            callHistoryEntry.localData?.deleteRecordingData() ?: false
        } else {
            ManagedLog.w(LOG_TAG, "Invalid history entry is in use")
            false
        }
    }

    @JvmStatic
    fun deleteHistoryItem(
        callHistoryEntryToDelete: CallHistoryAccessor.CallHistoryEntry
    ): PendingOperation<Tasks.SimpleTaskResult> {
        ManagedLog.i(
            LOG_TAG,
            "Deleting specific history item (callHistoryEntry: ${callHistoryEntryToDelete.identifier})"
        )

        // Foreign entry types never reach the provider; they get an already-finished failed
        // operation with InvalidHistoryModeTaskError.
        return if (callHistoryEntryToDelete is CallHistoryEntry) {
            runDeletionCall(callHistoryEntryToDelete)
        } else {
            PendingOperation.FinishedOperation(
                Tasks.SimpleTaskResult.FailedSimpleTaskResult(
                    CallHistoryAccessor.InvalidHistoryModeTaskError()
                )
            )
        }
    }

    @JvmStatic
    fun deleteCompleteHistory(): PendingOperation<Tasks.SimpleTaskResult> {
        ManagedLog.i(LOG_TAG, "Deleting complete history")

        return runDeletionCall()
    }

    @JvmStatic
    fun registerObserver(contentObserver: ContentObserver) {
        ManagedLog.i(LOG_TAG, "Registering observer ($contentObserver)")
        // notifyForDescendants is true, so changes reported on child URIs, such as the per-entry
        // deletion URI, also reach the observer.
        CallHistoryAccessor.instance.contentResolver.registerContentObserver(
            CONTENT_PROVIDER_CALL_HISTORY_URI,
            true,
            contentObserver
        )
    }

    @JvmStatic
    fun unregisterObserver(contentObserver: ContentObserver) {
        ManagedLog.i(LOG_TAG, "Unregistering observer ($contentObserver)")
        CallHistoryAccessor.instance.contentResolver.unregisterContentObserver(contentObserver)
    }

    /**
     * Finds the number of the latest outgoing call. It finishes with an empty string, never null,
     * when the lookup fails or returns no rows.
     */
    @JvmStatic
    fun retrieveRedialNumber(): PendingOperation<String> {
        ManagedLog.i(LOG_TAG, "Retrieving redial number")
        val resultBuilder = PendingOperation.Builder<String>()

        GlobalScope.launch {
            // DATE_DESC with offset 0 and limit 1 asks for only the newest outgoing entry.
            val lastOutgoingCallHistoryEntriesResult =
                retrieveCallHistoryEntriesOnBackgroundThread(
                    sortType = CallHistoryDisplayItem.SortType.DATE_DESC,
                    offsetOrNull = 0,
                    limitOrNull = 1,
                    directionOrNull = CallDataProvider.CallDirection.OUTGOING
                )
            // The non-empty check keeps first() from throwing NoSuchElementException on an empty
            // result array.
            val numberToDial = if (
                lastOutgoingCallHistoryEntriesResult.taskSucceeded &&
                !lastOutgoingCallHistoryEntriesResult.resultOrNull.isNullOrEmpty()
            ) {
                lastOutgoingCallHistoryEntriesResult.resultOrNull?.first()?.numberToDialFromHistory
            } else {
                null
            }

            if (numberToDial != null) {
                ManagedLog.i(
                    LOG_TAG,
                    "Retrieved redial number (" + numberToDial + ")"
                )
                resultBuilder.handleOperationFinished(numberToDial)
            } else {
                ManagedLog.i(LOG_TAG, "No redial number")
                resultBuilder.handleOperationFinished("")
            }
        }
        return resultBuilder.build()
    }

    /**
     * Returns the last path segment of the URI the provider hands back as the new entry's
     * identifier. For example, a returned URI ending in /call_history/42 gives "42". Returns null
     * when the provider returns no URI or the insert throws.
     */
    private fun runInsertCall(callData: CallDataProvider): String? {
        val callValues = callDataToContentValues(callData)
        // Any exception, such as a missing permission, is reported through ErrorManager and
        // becomes a null identifier instead of escaping the coroutine.
        val insertedData = try {
            CallHistoryAccessor.instance.contentResolver.insert(
                CONTENT_PROVIDER_CALL_HISTORY_URI,
                callValues
            )
        } catch (e: Exception) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e)
            null
        }

        return insertedData?.lastPathSegment
    }

    /**
     * Encodes the lookup options as URI query parameters, and leaves out any null option entirely.
     * For example, DATE_DESC, offset 0 and limit 1 give
     * call_history?sortType=DATE_DESC&offset=0&limit=1. The sort type is sent by its enum name;
     * the direction is sent by its toString().
     */
    private fun runLookupCall(
        sortType: CallHistoryDisplayItem.SortType,
        offsetOrNull: Int?,
        limitOrNull: Int?,
        directionOrNull: CallDataProvider.CallDirection?
    ): CallHistoryAccessor.CallHistoryLookupResult {
        val lookupUriBuilder = CONTENT_PROVIDER_CALL_HISTORY_URI.buildUpon()
        lookupUriBuilder.appendQueryParameter(QUERY_PARAM_SORT_TYPE, sortType.name)
        offsetOrNull?.let { offset ->
            lookupUriBuilder.appendQueryParameter(QUERY_PARAM_OFFSET, offset.toString())
        }
        limitOrNull?.let { limit ->
            lookupUriBuilder.appendQueryParameter(QUERY_PARAM_LIMIT, limit.toString())
        }
        directionOrNull?.let { callDirection ->
            lookupUriBuilder.appendQueryParameter(QUERY_PARAM_DIRECTION, callDirection.toString())
        }

        val lookupPath = lookupUriBuilder.build()
        // A null cursor becomes a failed InvalidResultTaskError result. use() closes the cursor on
        // both the success and the exception path.
        return CallHistoryAccessor.instance.contentResolver.query(
            lookupPath,
            null,
            null,
            null,
            null
        )?.use { cursor ->
            try {
                // The array is sized to the cursor's row count, so every row gets one slot. An
                // empty cursor yields an empty array and a succeeded result, not a failure.
                val callHistoryEntries = arrayOfNulls<CallHistoryAccessor.CallHistoryEntry>(
                    cursor.count
                )

                if (cursor.moveToFirst()) {
                    var counter = 0
                    do {
                        // Any exception while mapping a row aborts the whole lookup into a failed
                        // result. Examples are a missing mandatory column or an unknown direction
                        // name. No partial list is returned.
                        callHistoryEntries[counter] = callHistoryEntryFromCursor(cursor)
                        counter++
                    } while (cursor.moveToNext())
                } else {
                    ManagedLog.d(LOG_TAG, "Call history is empty")
                }
                CallHistoryAccessor.CallHistoryLookupResult.succeeded(callHistoryEntries)
            } catch (e: Exception) {
                ErrorManager.handleException(
                    ErrorManager.ErrorEventType.ERROR,
                    LOG_TAG,
                    e
                )
                CallHistoryAccessor.CallHistoryLookupResult.failed(InvalidResultTaskError())
            }
        } ?: CallHistoryAccessor.CallHistoryLookupResult.failed(InvalidResultTaskError())
    }

    /**
     * Deletes one row by addressing the base URI plus the entry identifier, for example
     * call_history/42.
     */
    private fun runDeletionCall(
        callHistoryEntryToDelete: CallHistoryEntry
    ): PendingOperation<Tasks.SimpleTaskResult> {
        val resultBuilder = PendingOperation.Builder<Tasks.SimpleTaskResult>()
        val deleteUriBuilder = CONTENT_PROVIDER_CALL_HISTORY_URI.buildUpon()
        deleteUriBuilder.appendPath(callHistoryEntryToDelete.uniqueIdentifier)
        val deleteUri = deleteUriBuilder.build()

        GlobalScope.launch {
            val deletionResultValue = runProviderDeletion(deleteUri)

            ManagedLog.d(LOG_TAG, "Received deletion result: $deletionResultValue")

            // Zero deleted rows also counts as success, so deleting an entry the provider no
            // longer has still clears its local data. Only the -1 from runProviderDeletion fails.
            if (deletionResultValue >= 0) {
                // Local data is removed only after the provider call did not fail, so a failed
                // deletion leaves the recording data in place.
                callHistoryEntryToDelete.localData?.delete()

                resultBuilder.handleOperationFinished(
                    Tasks.SimpleTaskResult.SucceededSimpleTaskResult()
                )
            } else {
                resultBuilder.handleOperationFinished(
                    Tasks.SimpleTaskResult.FailedSimpleTaskResult(
                        generalTaskFailedError
                    )
                )
            }
        }
        return resultBuilder.build()
    }

    /** The provider's deleted row count, or -1 when the provider is missing or refuses access. */
    private fun runProviderDeletion(deleteUri: Uri): Int = try {
        // The selection and its arguments are null, so the URI alone decides which rows go: the
        // base URI means every row, a child URI means one entry.
        CallHistoryAccessor.instance.contentResolver.delete(deleteUri, null, null)
    } catch (e: Exception) {
        ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e)
        -1
    }

    /**
     * Whole-history variant: it deletes at the base URI and then clears all local data with
     * deleteAll. It uses the same rule of zero or more deleted rows meaning success.
     */
    private fun runDeletionCall(): PendingOperation<Tasks.SimpleTaskResult> {
        val resultBuilder = PendingOperation.Builder<Tasks.SimpleTaskResult>()
        GlobalScope.launch {
            val deletionResultValue = runProviderDeletion(CONTENT_PROVIDER_CALL_HISTORY_URI)

            ManagedLog.d(LOG_TAG, "Received deletion result: $deletionResultValue")
            if (deletionResultValue >= 0) {
                CallHistoryLocalData.deleteAll()
                resultBuilder.handleOperationFinished(
                    Tasks.SimpleTaskResult.SucceededSimpleTaskResult()
                )
            } else {
                resultBuilder.handleOperationFinished(
                    Tasks.SimpleTaskResult.FailedSimpleTaskResult(
                        generalTaskFailedError
                    )
                )
            }
        }
        return resultBuilder.build()
    }

    /**
     * Builds insert values under the callData column names. These differ from the callHistoryEntry
     * names read back in callHistoryEntryFromCursor, so the write and read column sets are kept
     * separately.
     */
    private fun callDataToContentValues(callData: CallDataProvider): ContentValues {
        val cv = ContentValues()

        // A null or blank recording filename yields no URI and is stored as an empty string.
        // Otherwise the stored value is the shared file provider URI string, not the raw filename.
        val soundDataFileUri =
            callData.recordingFileName?.takeUnless { it.isBlank() }
                ?.let { nonBlankRecordingFileName ->
                    SharedFileProvider.getRecordingFileUri(nonBlankRecordingFileName)
                }
        val soundDataFileLocation = soundDataFileUri?.toString() ?: ""
        // A missed call that was recorded is treated as answered by the answering machine
        val wasConnectedToAnsweringMachine =
            callData.isMissedCall && callData.wasRecorded()

        // The direction is written by enum name, the form CallDirection.valueOf parses when a
        // direction is read back from a row.
        cv.put(COLUMN_CALL_DATA_CALL_DIRECTION, callData.callDirection.name)
        cv.put(COLUMN_CALL_DATA_LAST_STATUS, callData.lastStatus)
        cv.put(COLUMN_CALL_DATA_CALL_STARTED_TIMESTAMP, callData.callStartedTimestamp)
        cv.put(COLUMN_CALL_DATA_CONNECT_DURATION, callData.connectDuration)
        cv.put(COLUMN_CALL_DATA_RECORDING_DURATION, callData.recordingDuration)
        cv.put(COLUMN_CALL_DATA_RECORDING_FILENAME, soundDataFileLocation)
        cv.put(
            COLUMN_CALL_DATA_WAS_CONNECTED_TO_ANSWERING_MACHINE,
            wasConnectedToAnsweringMachine
        )
        cv.put(COLUMN_CALL_DATA_IS_MISSED_CALL, callData.isMissedCall)
        cv.put(COLUMN_CALL_DATA_IS_DENY_DISPLAY_USER_ID, callData.isDenyDisplayUserId)
        cv.put(COLUMN_CALL_DATA_IS_DENY_DISPLAY_DOMAIN, callData.isDenyDisplayDomain)
        cv.put(COLUMN_CALL_DATA_PROFILE_ID, callData.profileId)
        // Each SIP header field of the local and remote user info is stored as its uri string.
        cv.put(
            COLUMN_CALL_DATA_LOCAL_USER_INFO_INFO,
            callData.localUserInfo.info.uri
        )
        cv.put(
            COLUMN_CALL_DATA_LOCAL_USER_INFO_CONTACT,
            callData.localUserInfo.contact.uri
        )
        cv.put(
            COLUMN_CALL_DATA_LOCAL_USER_INFO_P_PREFERRED_IDENTITY,
            callData.localUserInfo.pPreferredIdentity.uri
        )
        cv.put(
            COLUMN_CALL_DATA_LOCAL_USER_INFO_P_ASSOCIATED_URI,
            callData.localUserInfo.pAssociatedUri.uri
        )
        cv.put(
            COLUMN_CALL_DATA_LOCAL_USER_INFO_P_CALLED_PARTY_ID,
            callData.localUserInfo.pCalledPartyId.uri
        )
        cv.put(
            COLUMN_CALL_DATA_REMOTE_USER_INFO_INFO,
            callData.remoteUserInfo.info.uri
        )
        cv.put(
            COLUMN_CALL_DATA_REMOTE_USER_INFO_CONTACT,
            callData.remoteUserInfo.contact.uri
        )
        cv.put(
            COLUMN_CALL_DATA_REMOTE_USER_INFO_P_ASSERTED_IDENTITY,
            callData.remoteUserInfo.pAssertedIdentity.uri
        )
        cv.put(
            COLUMN_CALL_DATA_REMOTE_USER_INFO_DIALED_NUMBER,
            callData.remoteUserInfo.dialedNumber
        )
        cv.put(
            COLUMN_CALL_DATA_REMOTE_USER_INFO_DIALED_NAME,
            callData.remoteUserInfo.dialedName
        )
        cv.put(
            COLUMN_CALL_DATA_REMOTE_USER_INFO_FILTERED_REMOTE_USER_ID_FOR_LOOKUP,
            callData.remoteUserInfo.filteredRemoteUserIdForLookup
        )
        cv.put(
            COLUMN_CALL_DATA_REMOTE_USER_INFO_FILTERED_REMOTE_USER_ID_FOR_SCREEN,
            callData.remoteUserInfo.filteredRemoteUserIdForScreen
        )

        cv.put(COLUMN_CALL_DATA_SIP_CALL_ID, callData.sipCallId)
        cv.put(COLUMN_CALL_DATA_STATE, callData.state)
        // Connection is taken from wasConnectedToRemote(), apart from the isMissedCall flag
        // written above.
        cv.put(COLUMN_CALL_DATA_DID_CONNECT, callData.wasConnectedToRemote())

        return cv
    }

    /**
     * Builds the entry returned after an insert without a provider round trip. Missed status is
     * derived as not connected, instead of from callData.isMissedCall. For example, an unanswered
     * outgoing call gets isMissed true and a null connect duration. startedAt comes from
     * callData.timestamp, while the insert stored callStartedTimestamp.
     */
    private fun callHistoryEntryForInsertedCallData(
        callidentifier: String,
        callData: CallDataProvider,
        localData: CallHistoryLocalData.CallHistoryEntryLocalData
    ): CallHistoryAccessor.CallHistoryEntry =
        CallHistoryEntry(
            uniqueIdentifier = callidentifier,
            direction = callData.callDirection,
            startedAt = Date(callData.timestamp),
            connectDuration = if (callData.wasConnectedToRemote()) {
                callData.connectDuration
            } else {
                null
            },
            isMissed = !callData.wasConnectedToRemote(),
            associatedContactId = null,
            remoteHistoryScreenInfo = "",
            numberToDialFromHistory = "",
            localData = localData
        )

    /**
     * The identifier, direction and start timestamp columns are mandatory. getColumnIndexOrThrow
     * throws if they are absent, which fails the lookup. The other columns are optional and fall
     * back to a default with a warning, except the missed flag, which falls back silently.
     */
    private fun callHistoryEntryFromCursor(cursor: Cursor): CallHistoryAccessor.CallHistoryEntry {
        val identifierString = cursor.getString(
            cursor.getColumnIndexOrThrow(COLUMN_CALL_HISTORY_ENTRY_IDENTIFIER)
        )
        // Local data is loaded under the same identifier that addToCallHistory stored it with,
        // which joins the provider row to its recording details.
        val localData =
            CallHistoryLocalData.CallHistoryEntryLocalData.fromStorage(identifierString)

        // A missing column means not missed. The column value counts as missed only when it is
        // exactly 1.
        val isMissed = cursor.getColumnIndex(COLUMN_CALL_HISTORY_ENTRY_IS_MISSED)
            .takeIf { it >= 0 }
            ?.let { columnIndex -> getBoolean(cursor, columnIndex) }
            ?: false

        val connectDurationColumnIndex =
            cursor.getColumnIndex(COLUMN_CALL_HISTORY_ENTRY_CONNECT_DURATION)
        val connectDurationOrNull = if (connectDurationColumnIndex >= 0) {
            // Negative durations are treated as unknown: -1 becomes null, while 0 stays 0.
            cursor.getLong(connectDurationColumnIndex)
                .takeIf { it >= 0 }
        } else {
            ManagedLog.w(
                LOG_TAG,
                "callHistoryEntryFromCursor() COLUMN_CALL_HISTORY_ENTRY_CONNECT_DURATION not found"
            )
            null
        }

        val associatedContactIdColumnIndex =
            cursor.getColumnIndex(COLUMN_CALL_HISTORY_ENTRY_ASSOCIATED_CONTACT_ID)
        val associatedContactId = if (associatedContactIdColumnIndex >= 0) {
            // A null cell means no contact is associated with the entry.
            cursor.getString(associatedContactIdColumnIndex)
                ?.let { contactIdString -> ContactData.ContactUniqueIdentifier(contactIdString) }
        } else {
            ManagedLog.w(
                LOG_TAG,
                "callHistoryEntryFromCursor() COLUMN_CALL_HISTORY_ENTRY_ASSOCIATED_CONTACT_ID not found"
            )
            null
        }

        val remoteHistoryScreenInfoColumnIndex =
            cursor.getColumnIndex(COLUMN_CALL_HISTORY_ENTRY_REMOTE_HISTORY_SCREEN_INFO)
        val remoteHistoryScreenInfo = if (remoteHistoryScreenInfoColumnIndex >= 0) {
            cursor.getString(remoteHistoryScreenInfoColumnIndex)
        } else {
            ManagedLog.w(
                LOG_TAG,
                "callHistoryEntryFromCursor() COLUMN_CALL_HISTORY_ENTRY_REMOTE_HISTORY_SCREEN_INFO not found"
            )
            ""
        }

        val numberToDialFromHistoryColumnIndex =
            cursor.getColumnIndex(COLUMN_CALL_HISTORY_ENTRY_NUMBER_TO_DIAL_FROM_HISTORY)
        val numberToDialFromHistory = if (numberToDialFromHistoryColumnIndex >= 0) {
            cursor.getString(numberToDialFromHistoryColumnIndex)
        } else {
            ManagedLog.w(
                LOG_TAG,
                "callHistoryEntryFromCursor() COLUMN_CALL_HISTORY_ENTRY_NUMBER_TO_DIAL_FROM_HISTORY not found"
            )
            ""
        }

        // valueOf throws IllegalArgumentException for a name that matches no CallDirection.
        // runLookupCall catches it, and the whole lookup fails.
        val callDirection = cursor.getString(
            cursor.getColumnIndexOrThrow(COLUMN_CALL_HISTORY_ENTRY_CALL_DIRECTION)
        ).let { CallDataProvider.CallDirection.valueOf(it) }

        // The stored value is used directly as milliseconds since the epoch, which is what the
        // Date constructor expects.
        val startedAt = cursor.getLong(
            cursor.getColumnIndexOrThrow(COLUMN_CALL_HISTORY_ENTRY_CALL_STARTED_TIMESTAMP)
        ).let { Date(it) }

        return CallHistoryEntry(
            uniqueIdentifier = identifierString,
            direction = callDirection,
            startedAt = startedAt,
            connectDuration = connectDurationOrNull,
            isMissed = isMissed,
            associatedContactId = associatedContactId,
            remoteHistoryScreenInfo = remoteHistoryScreenInfo,
            numberToDialFromHistory = numberToDialFromHistory,
            localData = localData
        )
    }

    /**
     * Only the value 1 is true; 0, 2 and -1 are all false.
     */
    private fun getBoolean(cursor: Cursor, columnIndex: Int): Boolean =
        cursor.getInt(columnIndex) == 1

    /**
     * Authority of the external content provider that holds the call history rows.
     */
    private const val CONTENT_PROVIDER_BASE_URI =
        "content://com.allaza.plusphonebookcloud.provider"

    private const val LOG_TAG = "PlusPhoneBookCloudCallHistoryAccessor"
    /**
     * Names of the query parameters runLookupCall appends to the lookup URI.
     */
    private const val QUERY_PARAM_SORT_TYPE = "sortType"
    private const val QUERY_PARAM_OFFSET = "offset"
    private const val QUERY_PARAM_LIMIT = "limit"
    private const val QUERY_PARAM_DIRECTION = "direction"

    /**
     * Column names used only for writes, in callDataToContentValues.
     */
    private const val COLUMN_CALL_DATA_CALL_DIRECTION = "callDataCallDirection"
    private const val COLUMN_CALL_DATA_LAST_STATUS = "callDataLastStatus"
    private const val COLUMN_CALL_DATA_CALL_STARTED_TIMESTAMP = "callDataCallStartedTimestamp"
    private const val COLUMN_CALL_DATA_CONNECT_DURATION = "callDataConnectDuration"
    private const val COLUMN_CALL_DATA_RECORDING_DURATION = "callDataRecordingDuration"
    private const val COLUMN_CALL_DATA_RECORDING_FILENAME = "callDataRecordingFileName"
    private const val COLUMN_CALL_DATA_WAS_CONNECTED_TO_ANSWERING_MACHINE =
        "callDataWasConnectedToAnsweringMachine"
    private const val COLUMN_CALL_DATA_IS_MISSED_CALL = "callDataIsMissedCall"
    private const val COLUMN_CALL_DATA_IS_DENY_DISPLAY_USER_ID = "callDataIsDenyDisplayUserId"
    private const val COLUMN_CALL_DATA_IS_DENY_DISPLAY_DOMAIN = "callDataIsDenyDisplayDomain"
    private const val COLUMN_CALL_DATA_PROFILE_ID = "callDataProfileId"
    private const val COLUMN_CALL_DATA_LOCAL_USER_INFO_INFO = "callDataLocalUserInfo_info"
    private const val COLUMN_CALL_DATA_LOCAL_USER_INFO_CONTACT = "callDataLocalUserInfo_contact"
    private const val COLUMN_CALL_DATA_LOCAL_USER_INFO_P_PREFERRED_IDENTITY =
        "callDataLocalUserInfo_pPreferredIdentity"
    private const val COLUMN_CALL_DATA_LOCAL_USER_INFO_P_ASSOCIATED_URI =
        "callDataLocalUserInfo_pAssociatedUri"
    private const val COLUMN_CALL_DATA_LOCAL_USER_INFO_P_CALLED_PARTY_ID =
        "callDataLocalUserInfo_pCalledPartyId"
    private const val COLUMN_CALL_DATA_REMOTE_USER_INFO_INFO = "callDataRemoteUserInfo_info"
    private const val COLUMN_CALL_DATA_REMOTE_USER_INFO_CONTACT = "callDataRemoteUserInfo_contact"
    private const val COLUMN_CALL_DATA_REMOTE_USER_INFO_P_ASSERTED_IDENTITY =
        "callDataRemoteUserInfo_pAssertedIdentity"
    private const val COLUMN_CALL_DATA_REMOTE_USER_INFO_DIALED_NUMBER = "callDataRemoteUserInfo_dialedNumber"
    private const val COLUMN_CALL_DATA_REMOTE_USER_INFO_DIALED_NAME = "callDataRemoteUserInfo_dialedName"
    private const val COLUMN_CALL_DATA_REMOTE_USER_INFO_FILTERED_REMOTE_USER_ID_FOR_LOOKUP =
        "callDataRemoteUserInfo_filteredRemoteUserIdForLookup"
    private const val COLUMN_CALL_DATA_REMOTE_USER_INFO_FILTERED_REMOTE_USER_ID_FOR_SCREEN =
        "callDataRemoteUserInfo_filteredRemoteUserIdForScreen"

    private const val COLUMN_CALL_DATA_SIP_CALL_ID = "callDataSipCallId"
    private const val COLUMN_CALL_DATA_STATE = "callDataState"
    private const val COLUMN_CALL_DATA_DID_CONNECT = "callDataDidConnect"

    /**
     * Column names used only for reads, in callHistoryEntryFromCursor.
     */
    private const val COLUMN_CALL_HISTORY_ENTRY_IDENTIFIER = "callHistoryEntryIdentifier"
    private const val COLUMN_CALL_HISTORY_ENTRY_IS_MISSED = "callHistoryEntryIsMissed"
    private const val COLUMN_CALL_HISTORY_ENTRY_CALL_DIRECTION = "callHistoryEntryCallDirection"
    private const val COLUMN_CALL_HISTORY_ENTRY_CALL_STARTED_TIMESTAMP =
        "callHistoryEntryCallStartedTimestamp"
    private const val COLUMN_CALL_HISTORY_ENTRY_CONNECT_DURATION =
        "callHistoryEntryConnectDuration"
    private const val COLUMN_CALL_HISTORY_ENTRY_ASSOCIATED_CONTACT_ID =
        "callHistoryEntryAssociatedContactId"
    private const val COLUMN_CALL_HISTORY_ENTRY_REMOTE_HISTORY_SCREEN_INFO =
        "callHistoryEntryRemoteHistoryScreenInfo"
    private const val COLUMN_CALL_HISTORY_ENTRY_NUMBER_TO_DIAL_FROM_HISTORY =
        "callHistoryEntryNumberToDialFromHistory"

    /**
     * Error reported when the query returns no cursor or a row cannot be mapped. Its action list
     * is empty, so no follow-up action is offered.
     */
    private class InvalidResultTaskError : Tasks.TaskError.BaseTaskError() {
        override val tickerText get() = "Call History Error - Internal Error"
        override val title get() = "Call History Error"
        override val description get() =
            "An unexpected error occurred. We are sorr for the inconvenience."

        override val actions: kotlin.collections.List<Tasks.TaskError.ErrorAction> get() =
            LinkedList()
    }
}
