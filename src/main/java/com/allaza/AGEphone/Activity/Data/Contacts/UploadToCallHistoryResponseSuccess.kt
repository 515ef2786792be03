/*
 * Logs a successful call-history upload along with the server's reply body.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import com.allaza.AGEphone.Helper.ManagedLog

import okhttp3.ResponseBody

internal object UploadToCallHistoryResponseSuccess : (ResponseBody) -> Unit
{
    override fun invoke(it: ResponseBody)
    {
        // string() reads the whole body into memory, and the body can be consumed only once.
        ManagedLog.d("PhoneAppliContactSource", "Call history upload request succeeded (${it.string()})")
    }
}
