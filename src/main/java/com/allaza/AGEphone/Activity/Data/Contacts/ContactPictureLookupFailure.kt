package com.allaza.AGEphone.Activity.Data.Contacts

import android.net.Uri

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.PendingOperation

/**
 * Keeps the uri so that a failed result still identifies which picture was requested.
 */
internal class ContactPictureLookupFailure(private val resultBuilder: PendingOperation.Builder<ContactAccessor.PictureLookupResult>, private val contactPictureUri: Uri) : (Throwable) -> Unit
{
    override fun invoke(throwable: Throwable)
    {
        // TODO: We are always returning a CrmSetupError here, but there are other errors as well
        ManagedLog.d("PhoneAppliContactSource", "Picture lookup failed")
        // The throwable is neither logged nor passed on to the result.
        resultBuilder.handleOperationFinished(ContactAccessor.PictureLookupResult.failed(contactPictureUri, CrmErrors.CrmSetupError()))
    }
}
