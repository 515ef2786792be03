/*
 * Lists the app-specific external files directories that sit on removable storage, and tells
 * whether any exists.
 */
@file:JvmName("RemovableStorageUtils")

package com.allaza.AGEphone.Helper

import android.content.Context
import android.os.Environment
import androidx.core.content.ContextCompat
import java.io.File

private const val LOG_TAG: String = "RemovableStorageUtils"

fun Context.hasRemovableStorage() : Boolean
{
    return getRemovableStorageFilesDirs(null).isNotEmpty()
}

fun Context.getRemovableStorageFilesDirs(type: String?) : List<File>
{
    // A directory whose removable check throws is logged and left out, instead of failing the
    // whole lookup.
    return ContextCompat.getExternalFilesDirs(this, type).filter {
        @Suppress("TooGenericExceptionCaught")
        try
        {
            Environment.isExternalStorageRemovable(it)
        }
        catch (e: Exception)
        {
            ManagedLog.e(LOG_TAG, e.message)
            false
        }
    }
}
