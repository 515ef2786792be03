/*
 * Turns any contact-lookup throwable into a failed lookup result, wrapped as an unknown CRM error
 * whose text is the throwable's message, or "-" when the message is null.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors
import com.allaza.AGEphone.Helper.PendingOperation

internal class LoadContactInfoByPhoneNumberFailure(private val resultBuilder: PendingOperation.Builder<ContactAccessor.SpecificContactLookupResult>) : (Throwable) -> Unit
{
    override fun invoke(throwable: Throwable)
    {
        this.resultBuilder.handleOperationFinished(ContactAccessor.SpecificContactLookupResult.failed(CrmErrors.CrmUnknownError(throwable.message ?: "-")))
    }
}
