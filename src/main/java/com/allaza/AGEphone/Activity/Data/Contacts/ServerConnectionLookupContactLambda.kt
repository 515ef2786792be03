/*
 * Binds a phone number so that a contact lookup can be issued later, once a session id is
 * available.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import io.reactivex.Single

internal class ServerConnectionLookupContactLambda(private val client: PhoneAppliContactSource.ServerConnection.ServerConnectionInterface, private val phoneNumber: String) : (String) -> Single<PhoneAppliContactSource.ServerConnection.LookupResult>
{
    override fun invoke(sessionId: String): Single<PhoneAppliContactSource.ServerConnection.LookupResult>
    {
        return client.lookupContact(sessionId, phoneNumber)
    }
}
