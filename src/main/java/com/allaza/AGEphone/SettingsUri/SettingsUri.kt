/*
 * Base type for a settings URI that can turn itself into a Uri and into global-and-profile update
 * collections.
 */
package com.allaza.AGEphone.SettingsUri

import android.net.Uri
import com.allaza.AGEphone.Settings.Helper.GlobalAndProfileSettingsUpdateCollections
import com.allaza.AGEphone.Settings.SettingsAccessor

abstract class SettingsUri {
    companion object {
        private const val LOG_TAG = "SettingsUri"
    }

    abstract fun toSettingsCollection(settingsAccessor: SettingsAccessor): GlobalAndProfileSettingsUpdateCollections

    abstract fun toUri(): Uri

    /**
     * By default, builds the update collections and writes them synchronously in one call.
     */
    open fun applySettings(settingsAccessor: SettingsAccessor) {
        settingsAccessor.writeSettingRegularValuesSynchronous(toSettingsCollection(settingsAccessor))
    }
}
