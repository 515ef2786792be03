/*
 * Maps a successfully loaded contact picture into a succeeded picture-lookup result. The result
 * carries the picture URI captured at construction together with the bitmap, and it completes the
 * shared pending-operation builder.
 */
package com.allaza.AGEphone.Activity.Data.Contacts

import android.graphics.Bitmap
import android.net.Uri

import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.PendingOperation

internal class ContactPictureLookupSuccess(private val resultBuilder: PendingOperation.Builder<ContactAccessor.PictureLookupResult>, private val contactPictureUri: Uri) : (Bitmap) -> Unit
{
    override fun invoke(bitmap: Bitmap)
    {
        ManagedLog.d("PhoneAppliContactSource", "Picture lookup succeeded")
        // The builder receives exactly one finished result per successful lookup.
        resultBuilder.handleOperationFinished(ContactAccessor.PictureLookupResult.succeeded(contactPictureUri, bitmap))
    }
}
