/*
 * Builds the log header from the app label followed by a localized version string that combines
 * version information with the Android release, device, model and product.
 */
package com.allaza.AGEphone.Log

import android.content.Context
import android.os.Build

import com.allaza.AGEphone.Helper.getApplicationLabel
import com.allaza.AGEphone.Helper.VersionInformation
import com.allaza.agephonelibrary.R
import com.allaza.filelogprovider.LogFormatter

class AgephoneLogFormatter(context: Context) : LogFormatter.Default(context) {

    override fun header() =
        header

    /**
     * The header is computed on the first header() call and reused afterwards, so the label and
     * Build values are read only once per formatter.
     */
    private val header by lazy {
        context.getApplicationLabel() +
                context.getString(
                    R.string.version_info_format,
                    VersionInformation(context),
                    Build.VERSION.RELEASE,
                    Build.DEVICE,
                    Build.MODEL,
                    Build.PRODUCT
                )
    }
}
