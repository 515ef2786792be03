/*
 * Converts a server lookup reply into contact data and completes the pending specific-contact
 * lookup with it. Even an anonymous reply counts as a succeeded lookup; it just carries empty
 * contact data.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import android.net.Uri

import com.allaza.AGEphone.Helper.PendingOperation

internal class LoadContactInfoByPhoneNumberSuccess(private val resultBuilder: PendingOperation.Builder<ContactAccessor.SpecificContactLookupResult>, private val phoneNumber: String) : (PhoneAppliContactSource.ServerConnection.LookupResult) -> Unit
{
    override fun invoke(result: PhoneAppliContactSource.ServerConnection.LookupResult)
    {
        // Empty string means anonymous contact
        val contactInfo = if (result.fullName.isEmpty())
             // The default-constructed contact is still passed on as a success, not as a failure.
             ContactData()
        else
            ContactData(
                    ContactData.ContactUniqueIdentifier(phoneNumber),
                    result.fullName,
                    "",
                    "",
                    "",
                    "",
                    result.label?.joinToString() ?: "",
                    "",
                    "",
                    listOf(result.phoneNumber),
                    null,
                    listOf(),
                    Uri.parse(result.imageUrl),
                    null,
                    null,
                    false,
                    true
            )

        // Completes the operation once, for both the anonymous and the named case.
        this.resultBuilder.handleOperationFinished(ContactAccessor.SpecificContactLookupResult.succeeded(contactInfo))
    }
}
