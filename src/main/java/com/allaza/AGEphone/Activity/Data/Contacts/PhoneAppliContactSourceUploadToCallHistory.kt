/*
 * Sends a finished call's caller and callee numbers to the server's call history. Only the
 * OUTGOING direction sets the outgoing flag; every other direction is uploaded as incoming. The
 * outcome is only logged, by the shared response objects.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider

internal fun CallDataProvider.uploadToCallHistory()
{
    val callerNumber = sourceCallInfo.orBlock
    val calleeNumber = destinationCallInfo.orBlock

    PhoneAppliContactSource.ServerConnection.uploadToCallHistory(callDirection == CallDataProvider.CallDirection.OUTGOING, callerNumber, calleeNumber, UploadToCallHistoryResponseSuccess, UploadToCallHistoryResponseFailure)
}
