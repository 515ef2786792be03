/*
 * Wraps a call history record from the CRM API as an immutable entry that the app's call history
 * list and recording handling read through two interfaces. The secondary constructor translates
 * the API record by mapping its direction and converting its contacts. convert applies that
 * constructor to a whole list and loads each entry's local data by id. Recording details come only
 * from that optional local data, with fixed defaults when it is absent. toApiCallHistoryEntry
 * turns an entry back into the API type.
 */
package com.allaza.AGEphone.Activity.Data.AgephoneCrm

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CallHistoryLocalData.CallHistoryEntryLocalData
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDatabaseEntry
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem
import com.allaza.AGEphone.Activity.Data.Contacts.AgephoneCrmContactSource
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData.PendingContactData
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallDirection
import com.allaza.AGEphone.Helper.DateAndTimeUtils
import com.allaza.AGEphone.Helper.PendingOperation
import com.allaza.agephonecrmapi.CallType
import com.allaza.agephonecrmapi.Contact
import com.allaza.agephonecrmapi.Direction
import java.util.Date
import java.util.Locale

/**
 * The identifier holds the API's integer id as text. finishedAt is null for calls that never
 * finished, and localData is null when nothing is stored locally for the entry.
 */
data class CallHistoryEntry(val uniqueIdentifier: String,
                            val sipCallId: String,
                            val callType: CallType,
                            private val direction: CallDirection,
                            val startedAt: Date,
                            val finishedAt: Date?,
                            val didConnect: Boolean,
                            private val remoteHistoryScreenInfo: String,
                            private val numberToDialFromHistory: String,
                            val associatedContacts: List<ContactData>,
                            val locationLatitude: Float,
                            val locationLongitude: Float,
                            val userComment: String,
                            val customData: String,
                            val localData: CallHistoryEntryLocalData?) : CallHistoryDatabaseEntry.CallHistoryEntryRecordingDataProvider, CallHistoryAccessor.CallHistoryEntry {

    /**
     * When the API record carries contact ids but no contact objects, each id is looked up in the
     * given map. Ids missing from the map are dropped, and a null map yields no contacts; for ids
     * [3, 7] with only 3 in the map, the entry gets one contact.
     */
    constructor(nativeCallHistoryEntry: com.allaza.agephonecrmapi.CallHistoryEntry, localData: CallHistoryEntryLocalData?, associatedContacts: Map<Int, Contact>? = null)
        : this(
                uniqueIdentifier = nativeCallHistoryEntry.id.toString(),
                sipCallId = nativeCallHistoryEntry.sipCallId,
                callType = nativeCallHistoryEntry.callType,
                direction = when ( nativeCallHistoryEntry.direction ) {
                    // Any direction other than incoming or outgoing becomes DEFAULT_VALUE.
                    Direction.INCOMING -> CallDataProvider.CallDirection.INCOMING
                    Direction.OUTGOING -> CallDataProvider.CallDirection.OUTGOING
                    else -> CallDataProvider.CallDirection.DEFAULT_VALUE
                },
                startedAt = nativeCallHistoryEntry.startedAt,
                finishedAt = nativeCallHistoryEntry.finishedAt,
                didConnect = nativeCallHistoryEntry.didConnect,
                remoteHistoryScreenInfo = nativeCallHistoryEntry.remoteHistoryScreenInfo,
                numberToDialFromHistory = nativeCallHistoryEntry.numberToDialFromHistory,
                // Contacts are resolved by id when the entry only carries contact ids
                associatedContacts =
                (if (nativeCallHistoryEntry.associatedContacts.isEmpty() && nativeCallHistoryEntry.associatedContactIds.isNotEmpty())
                    nativeCallHistoryEntry.associatedContactIds.mapNotNull { associatedContacts?.get(it) }
                else
                    nativeCallHistoryEntry.associatedContacts).map { AgephoneCrmContactSource.convertContactData(it) },
                locationLatitude = nativeCallHistoryEntry.locationLatitude,
                locationLongitude = nativeCallHistoryEntry.locationLongitude,
                userComment = nativeCallHistoryEntry.userComment,
                customData = nativeCallHistoryEntry.customData,
                localData = localData
        )

    override fun getIdentifier(): String = uniqueIdentifier

    override fun getDirection(): CallDataProvider.CallDirection
    {
        return direction
    }

    override fun getDate(): Date
    {
        return startedAt
    }

    /**
     * Milliseconds between start and finish, or null when there is no finish time; a call started
     * at 10:00:00 and finished at 10:01:30 gives 90000.
     */
    override fun getConnectDuration(): Long? = finishedAt?.time?.minus(startedAt.time)

    /**
     * A call counts as missed only when it has no finish time; didConnect plays no part.
     */
    override fun isMissed(): Boolean = finishedAt == null

    override fun getOrCreateContactRelatedCallHistoryData(): CallHistoryDisplayItem.ContactRelatedCallHistoryData
    {
        // Falls back to an empty ContactData when no contact is associated, so callers always
        // receive a contact. The screen info is passed as an already finished operation.
        val contact = associatedContacts.firstOrNull() ?: ContactData()
        return CallHistoryDisplayItem.ContactRelatedCallHistoryData(PendingContactData(contact), PendingOperation.FinishedOperation(remoteHistoryScreenInfo))
    }

    override fun getRemoteHistoryScreenInfo(): PendingOperation<String>
    {
        return PendingOperation.FinishedOperation(remoteHistoryScreenInfo)
    }

    override fun getNumberToDialFromHistory(): String
    {
        return numberToDialFromHistory
    }

    /**
     * Without local data the entry reports no recording: a null duration, not listened to, no file
     * and an empty filename.
     */
    override fun getRecordingDuration(): Long? = localData?.recordingDuration
    override fun didUserListenToRecording(): Boolean = localData?.didUserListenToRecording ?: false
    override fun hasRecordingFile(): Boolean = localData?.hasRecording ?: false
    override fun getRecordingFile(): String = localData?.recordingFilename ?: ""

    /**
     * The identifier is parsed back to an integer, which throws NumberFormatException unless it is
     * numeric, as the secondary constructor makes it. Both contact lists are sent empty.
     */
    fun toApiCallHistoryEntry(): com.allaza.agephonecrmapi.CallHistoryEntry {
        return com.allaza.agephonecrmapi.CallHistoryEntry(uniqueIdentifier.toInt(), sipCallId, callType, when (direction) {
                CallDirection.INCOMING -> Direction.INCOMING
                CallDirection.OUTGOING -> Direction.OUTGOING
            },
            startedAt, finishedAt, didConnect, remoteHistoryScreenInfo, numberToDialFromHistory, locationLatitude, locationLongitude,
            emptyList(), emptyList(), userComment, customData)
    }

    /**
     * Locale.US keeps the log text independent of the device locale; date resolves to getDate,
     * which is startedAt.
     */
    override fun getDescriptionForLogOutput(): String = String.format(Locale.US, "CRM entry (%s, %s, %s)",
            this.uniqueIdentifier,
            this.numberToDialFromHistory,
            DateAndTimeUtils.formatDateAndTime(this.date))

    companion object {
        @JvmStatic
        fun convert(apiEntries: List<com.allaza.agephonecrmapi.CallHistoryEntry>, apiContacts: Map<Int, Contact>) = apiEntries.map {
            CallHistoryEntry(it, CallHistoryEntryLocalData.fromStorage(it.id.toString()), apiContacts)
        }.toTypedArray()
    }
}
