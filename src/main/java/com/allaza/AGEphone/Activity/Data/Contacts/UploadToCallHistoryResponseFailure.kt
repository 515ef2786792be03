/*
 * Logs a failed call-history upload with the throwable's text. The failure is not propagated
 * further.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import com.allaza.AGEphone.Helper.ManagedLog

internal object UploadToCallHistoryResponseFailure : (Throwable) -> Unit
{
    override fun invoke(it: Throwable)
    {
        ManagedLog.d("PhoneAppliContactSource", "Call history upload failed ($it)")
    }
}
