/*
 * Converts account and call status snapshots from the sipmanager datatypes into the app's
 * SipStatus classes. Each function maps every entry of the source list into a new data object,
 * passing fields by constructor position. It then wraps the results in an array inside the
 * matching status object. Enumerated values become plain ints through static helpers on the
 * sipmanager types. Call entries also receive the current settings profile id and a capture time.
 */
package com.allaza.AGEphone.JNI

import com.allaza.AGEphone.Activity.SipStatus.AccountData
import com.allaza.AGEphone.Activity.SipStatus.AccountStatus
import com.allaza.AGEphone.Activity.SipStatus.CallData
import com.allaza.AGEphone.Activity.SipStatus.CallStatus
import com.allaza.AGEphone.Activity.SipStatus.ParsedSipUri
import com.allaza.AGEphone.ApplicationBase
import com.allaza.sipmanager.datatypes.AccountSettings
import com.allaza.sipmanager.datatypes.CallInfo
import com.allaza.sipmanager.datatypes.CallUserData
import com.allaza.sipmanager.datatypes.ZrtpInfo

object NativeHelper
{
    @JvmStatic
    fun convertAccountStatus(accountStatusSwig: com.allaza.sipmanager.datatypes.AccountStatus): AccountStatus
    {
        // Arguments are positional, so their order must match the AccountData constructor exactly;
        // the resulting array keeps the order of accountInfos.
        val accountDataList =
            accountStatusSwig.accountInfos.map { accountInfo ->
                AccountData(
                    accountInfo.accountId,
                    accountInfo.isDefault,
                    accountInfo.accountUri,
                    accountInfo.hasRegistration(),
                    accountInfo.expires,
                    accountInfo.status,
                    accountInfo.registrationLastError,
                    accountInfo.statusText,
                    accountInfo.isOnlineStatus,
                    accountInfo.onlineStatusText)
            }

        return AccountStatus(accountDataList.toTypedArray())
    }

    @JvmStatic
    fun convertCallStatus(callStatusSwig: com.allaza.sipmanager.datatypes.CallStatus): CallStatus
    {
        // Read once before mapping, so every CallData in this snapshot carries the same profile
        // id, passed as its string form.
        val profileId =
            ApplicationBase.getSettingsAccessor().readCurrentProfileUniqueId()

        // Every argument is positional and must stay in the CallData constructor's order. A value
        // added or moved here without the same change in the constructor shifts later values into
        // the wrong slots, and the compiler reports this only where types differ.
        // System.currentTimeMillis is evaluated per entry, so entries of one snapshot can differ
        // by a few milliseconds. The SIP header maps are copied into new LinkedHashMaps, which
        // keep the source's iteration order. Each local and remote URI is handed to ParsedSipUri
        // through its generate() result.
        val callDataList =
            callStatusSwig.callInfos.map { callInfo ->
                CallData(
                    callInfo.callId,
                    callInfo.conferenceId,
                    callInfo.role,
                    callInfo.accountId,
                    callInfo.state,
                    callInfo.lastState,
                    callInfo.lastStatus,
                    callInfo.mediaStatus,
                    callInfo.mediaDirection,
                    callInfo.conferenceSlot,
                    AccountSettings.privacyTypeToInt(callInfo.privacyType),
                    CallUserData.filterTypeToInt(callInfo.filterType),
                    CallUserData.operationTypeToInt(callInfo.operationType),
                    CallUserData.replaceTypeToInt(callInfo.replaceType),
                    CallUserData.disconnectTypeToInt(callInfo.disconnectType),
                    CallInfo.callForwardingTypeToInt(callInfo.callForwardingType),
                    callInfo.callStartedTimestamp.time,
                    callInfo.callConnectedTimestamp.time,
                    callInfo.connectDuration,
                    callInfo.totalDuration,
                    callInfo.recordingDuration,
                    System.currentTimeMillis(),
                    callInfo.isOutgoing,
                    callInfo.isIncoming,
                    callInfo.isBusy,
                    callInfo.isRinging,
                    callInfo.isDialing,
                    callInfo.isTalking,
                    callInfo.isHold,
                    callInfo.isRemoteHold,
                    callInfo.isLocalHold,
                    callInfo.isRecording,
                    callInfo.wasRecorded(),
                    callInfo.isStreaming,
                    callInfo.isUiMute,
                    callInfo.isUiSilent,
                    callInfo.isConnectedToAnsweringMachine,
                    callInfo.isMissedCall,
                    callInfo.wasConnectedToRemote(),
                    callInfo.wasAutoDeclined(),
                    callInfo.wasHandover(),
                    callInfo.sipCallId,
                    callInfo.stateText,
                    callInfo.lastStatusText,
                    profileId.toString(),
                    callInfo.recordFileName,
                    callInfo.forwardedTo,
                    LinkedHashMap(callInfo.outgoingSipHeaders),
                    LinkedHashMap(callInfo.incomingSipHeaders),
                    callInfo.customData,
                    callInfo.dialedNumber.rawData,
                    callInfo.dialedNumber.inputName,
                    ParsedSipUri(callInfo.localInfo.generate()),
                    ParsedSipUri(callInfo.localContact.generate()),
                    ParsedSipUri(callInfo.localPPreferredIdentity.generate()),
                    ParsedSipUri(callInfo.localPAssociatedUri.generate()),
                    ParsedSipUri(callInfo.localPCalledPartyId.generate()),
                    ParsedSipUri(callInfo.remoteInfo.generate()),
                    ParsedSipUri(callInfo.remoteContact.generate()),
                    ParsedSipUri(callInfo.remotePAssertedIdentity.generate()),
                    ZrtpInfo.securityLevelToInt(callInfo.zrtpInfo.securityLevel),
                    callInfo.zrtpInfo.secureSince.toInt(),
                    callInfo.zrtpInfo.isZrtpPluginIsActive,
                    callInfo.zrtpInfo.isShortAuthenticationStringIsConfirmed,
                    callInfo.zrtpInfo.peerClientId,
                    callInfo.zrtpInfo.shortAuthenticationString,
                    callInfo.zrtpInfo.hashName,
                    callInfo.zrtpInfo.cipherName,
                    callInfo.zrtpInfo.authName,
                    callInfo.zrtpInfo.shortAuthenticationStringName,
                    callInfo.zrtpInfo.publicKeyExchangeName)
            }

        // The sipmanager state is first turned into an int and then looked up with fromInt, so
        // both enums must use the same int for each state.
        val overallCallState =
            CallStatus.OverallCallState.fromInt(
                com.allaza.sipmanager.datatypes.CallStatus.overallCallStateToInt(callStatusSwig.overallCallState))

        // Both busy counts are converted with toInt before being passed; the call array keeps the
        // order of callInfos.
        return CallStatus(
            callStatusSwig.totalBusyCallCount.toInt(),
            callStatusSwig.busyCallCountWithoutFilteredCalls.toInt(),
            callStatusSwig.nextCallIdInSequence,
            overallCallState,
            callDataList.toTypedArray())
    }
}
