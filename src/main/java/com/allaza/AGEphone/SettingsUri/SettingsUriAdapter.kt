/*
 * Factory that builds a SettingsUri subtype either by parsing a Uri or from the current settings.
 */
package com.allaza.AGEphone.SettingsUri

import android.net.Uri
import com.allaza.AGEphone.Settings.SettingsAccessor

abstract class SettingsUriAdapter<URI : SettingsUri>() {
    abstract fun createByUri(uri: Uri): URI

    abstract fun createBySettings(settingsAccessor: SettingsAccessor): URI
}
