/*
 * Captures one SIP call as a flat record for a CRM call-history upload. The secondary constructor
 * reads everything from a CallDataProvider once. It converts the direction to the API's Direction,
 * turns the start timestamp and connect duration into dates, and splits the local and remote user
 * info into separate URI, user-id, display-name and domain strings. upload() then passes every
 * field, in the client's positional order, to AGEphoneCrmApi.client.postCallHistoryEntry and
 * returns the resulting request object.
 */
package com.allaza.AGEphone.Activity.Data.AgephoneCrm

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider
import com.allaza.agephonecrmapi.AGEphoneCrmApi
import com.allaza.agephonecrmapi.CallHistoryEntry
import com.allaza.agephonecrmapi.CallType
import com.allaza.agephonecrmapi.Direction
import java.util.Date

/**
 * As a data class, equality, hashCode and copy cover every field, so two entries with the same
 * sipCallId but any other differing value are unequal.
 */
data class CallHistoryEntryForUpload(
    val sipCallId: String,
    val callType: CallType,
    val direction: Direction,
    val startedAt: Date,
    val finishedAt: Date?,
    val didConnect: Boolean,
    val locationLatitude: Float,
    val locationLongitude: Float,
    val customData: String,
    val localInfoUri: String,
    val localInfoUriParsedUserId: String,
    val localInfoUriParsedDisplayName: String,
    val localInfoUriParsedDomain: String,
    val localContactUri: String,
    val localPPreferredIdentityUri: String,
    val localPAssociatedUri: String,
    val localPCalledPartyIdUri: String,
    val remoteInfoUri: String,
    val remoteInfoUriParsedUserId: String,
    val remoteInfoUriParsedDisplayName: String,
    val remoteInfoUriParsedDomain: String,
    val remoteContactUri: String,
    val remotePAssertedIdentityUri: String,
    val remotePAssertedIdentityUriParsedUserId: String,
    val remotePAssertedIdentityUriParsedDisplayName: String,
    val remotePAssertedIdentityUriParsedDomain: String,
    val remoteDialedNumber: String,
    val remoteDialedName: String,
    val filteredRemoteUserIdForLookup: String,
    val filteredRemoteUserIdForScreen: String,
    val denyDisplayUserId: Boolean,
    val denyDisplayDomain: Boolean,
) {
    companion object {
        /**
         * Lives in the companion so the secondary constructor can call it while delegating to the
         * primary constructor, where no instance exists yet and member functions are unavailable.
         */
        private fun callDirectionToApiCallDirection(callDirection: CallDataProvider.CallDirection): Direction {
            return when (callDirection) {
                CallDataProvider.CallDirection.INCOMING -> Direction.INCOMING
                CallDataProvider.CallDirection.OUTGOING -> Direction.OUTGOING
                else -> Direction.OUTGOING // If nothing fits, just use outgoing
            }
        }
    }

    /**
     * Every value is fetched from callData during construction and stored in a val, so later
     * changes in the provider do not alter the entry. callType is always SIP, location is always
     * 0.0/0.0 and customData is empty. finishedAt is null when the remote never connected.
     * Otherwise it is the start timestamp plus the connect duration, which Date reads as
     * milliseconds. For example, a start of 1700000000000 plus 45000 gives a finish 45 seconds
     * later.
     */
    constructor(callData: CallDataProvider) : this(
        sipCallId = callData.sipCallId,
        callType = CallType.SIP,
        direction = callDirectionToApiCallDirection(callData.getCallDirection()),
        startedAt = Date(callData.getCallStartedTimestamp()),
        finishedAt = if (callData.wasConnectedToRemote()) Date(callData.getCallStartedTimestamp() + callData.getConnectDuration()) else null,
        didConnect = callData.wasConnectedToRemote(),
        locationLatitude = 0.0f,
        locationLongitude = 0.0f,
        customData = "",

        localInfoUri = callData.getLocalUserInfo().info.uri,
        localInfoUriParsedUserId = callData.getLocalUserInfo().info.userId,
        localInfoUriParsedDisplayName = callData.getLocalUserInfo().info.displayName,
        localInfoUriParsedDomain = callData.getLocalUserInfo().info.domain,
        localContactUri = callData.getLocalUserInfo().contact.uri,
        localPPreferredIdentityUri = callData.getLocalUserInfo().pPreferredIdentity.uri,
        localPAssociatedUri = callData.getLocalUserInfo().pAssociatedUri.uri,
        localPCalledPartyIdUri = callData.getLocalUserInfo().pCalledPartyId.uri,
        remoteInfoUri = callData.getRemoteUserInfo().info.uri,
        remoteInfoUriParsedUserId = callData.getRemoteUserInfo().info.userId,
        remoteInfoUriParsedDisplayName = callData.getRemoteUserInfo().info.displayName,
        remoteInfoUriParsedDomain = callData.getRemoteUserInfo().info.domain,
        remoteContactUri = callData.getRemoteUserInfo().contact.uri,
        remotePAssertedIdentityUri = callData.getRemoteUserInfo().pAssertedIdentity.uri,
        remotePAssertedIdentityUriParsedUserId = callData.getRemoteUserInfo().pAssertedIdentity.userId,
        remotePAssertedIdentityUriParsedDisplayName = callData.getRemoteUserInfo().pAssertedIdentity.displayName,
        remotePAssertedIdentityUriParsedDomain = callData.getRemoteUserInfo().pAssertedIdentity.domain,
        remoteDialedNumber = callData.getRemoteUserInfo().dialedNumber,
        remoteDialedName = callData.getRemoteUserInfo().dialedName,
        filteredRemoteUserIdForLookup = callData.getRemoteUserInfo().filteredRemoteUserIdForLookup,
        filteredRemoteUserIdForScreen = callData.getRemoteUserInfo().filteredRemoteUserIdForScreen,
        denyDisplayUserId = callData.isDenyDisplayUserId(),
        denyDisplayDomain = callData.isDenyDisplayDomain(),
    )

    /**
     * Arguments are positional, so their order follows postCallHistoryEntry's parameter list
     * rather than the field order above. didConnect precedes startedAt, and remoteContactUri comes
     * after the asserted-identity fields. Swapping two String arguments would still compile but
     * would send values under the wrong names.
     */
    fun upload(): AGEphoneCrmApi.ApiRequest<CallHistoryEntry> {
        // The two deny flags are sent as the strings "true" or "false" from Boolean.toString,
        // while didConnect goes as a Boolean.
        return AGEphoneCrmApi.client.postCallHistoryEntry(
            sipCallId,
            callType,
            direction,
            didConnect,
            startedAt,
            finishedAt,
            locationLatitude,
            locationLongitude,
            customData,
            localInfoUri,
            localInfoUriParsedUserId,
            localInfoUriParsedDisplayName,
            localInfoUriParsedDomain,
            localContactUri,
            localPPreferredIdentityUri,
            localPAssociatedUri,
            localPCalledPartyIdUri,
            remoteInfoUri,
            remoteInfoUriParsedUserId,
            remoteInfoUriParsedDisplayName,
            remoteInfoUriParsedDomain,
            remotePAssertedIdentityUri,
            remotePAssertedIdentityUriParsedUserId,
            remotePAssertedIdentityUriParsedDisplayName,
            remotePAssertedIdentityUriParsedDomain,
            remoteContactUri,
            remoteDialedNumber,
            remoteDialedName,
            filteredRemoteUserIdForLookup,
            filteredRemoteUserIdForScreen,
            denyDisplayUserId.toString(),
            denyDisplayDomain.toString(),
        )
    }
}
