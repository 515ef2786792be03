/*
 * Binds the call direction and both numbers so the call-history upload can be issued once a
 * session id is supplied. The direction picks the outgoing or incoming endpoint.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import io.reactivex.Single

import okhttp3.ResponseBody

internal class ServerConnectionUploadToCallHistoryLambda(private val isOutgoing: Boolean, private val client: PhoneAppliContactSource.ServerConnection.ServerConnectionInterface, private val callerNumber: String, private val calleeNumber: String) : (String) -> Single<ResponseBody>
{
    override fun invoke(sessionId: String): Single<ResponseBody>
    {
        // Both branches pass the numbers in the same caller-then-callee order.
        return if (isOutgoing)
        {
            this.client.callHistoryUploadOutgoingCall(sessionId, callerNumber, calleeNumber)
        }
        else
        {
            this.client.callHistoryUploadIncomingCall(sessionId, callerNumber, calleeNumber)
        }
    }
}
