/*
 * Applies a settings Uri in two phases. First it parses the Uri and writes the settings on the
 * calling thread. Then it runs the subclass post-apply hook and the caller's callbacks on the main
 * thread. The handler marks itself as an active application user for the whole operation and
 * deactivates on each exit path. The overload taking OnSuccess/OnError only wraps them into the
 * lambda form.
 */
package com.allaza.AGEphone.SettingsUri

import android.net.Uri
import com.allaza.AGEphone.ApplicationBase.ApplicationUserInterface
import com.allaza.AGEphone.ApplicationBase.applicationUserGotActivated
import com.allaza.AGEphone.ApplicationBase.applicationUserGotDeactivated
import com.allaza.AGEphone.ApplicationBase.getSettingsAccessor
import com.allaza.AGEphone.ApplicationBase.runOnMainThread
import com.allaza.AGEphone.Helper.ManagedLog

abstract class SettingsUriHandler<URI : SettingsUri> : ApplicationUserInterface {
    companion object {
        private const val LOG_TAG = "SettingsUriHandler"
    }

    /**
     * Returning null makes every applyUri call end in onError.
     */
    abstract fun getSettingsUriAdapter(): SettingsUriAdapter<URI>?

    abstract fun onPostApplySettings(uri: URI)

    fun interface OnSuccess {
        operator fun invoke()
    }

    fun interface OnError {
        operator fun invoke(exception: Throwable)
    }

    fun applyUri(
        uri: Uri,
        onSuccess: () -> Unit = {},
        onError: (Throwable) -> Unit = {},
    ) {
        // Deactivation happens right away if the write fails; otherwise it happens inside the
        // main-thread block after the callbacks.
        applicationUserGotActivated(this)

        val settingsUri = try {
            applySettings(uri)
        } catch (exception: Throwable) {
            ManagedLog.v(LOG_TAG, "[SETTINGS_URI] applySettings() error(${exception.message})")
            runOnMainThread {
                onError(exception)
            }
            applicationUserGotDeactivated(this)
            return
        }

        ManagedLog.v(LOG_TAG, "[SETTINGS_URI] applySettings() success")

        runOnMainThread {
            // A throw from onPostApplySettings or from onSuccess itself is passed to onError, so
            // onError can follow a started onSuccess.
            try {
                onPostApplySettings(settingsUri)
                ManagedLog.v(LOG_TAG, "[SETTINGS_URI] postApplySettings() success")
                onSuccess()
            } catch (exception: Throwable) {
                ManagedLog.v(LOG_TAG, "[SETTINGS_URI] postApplySettings() error(${exception.message})")
                onError(exception)
            }
            applicationUserGotDeactivated(this)
        }
    }

    fun applyUri(
        uri: Uri,
        onSuccess: OnSuccess,
        onError: OnError,
    ) {
        applyUri(
            uri,
            { onSuccess() },
            { exception -> onError(exception) },
        )
    }

    /**
     * Throws if there is no adapter or if parsing or writing fails; applyUri turns these errors
     * into onError.
     */
    private fun applySettings(uri: Uri): URI {
        val settingsUriAdapter = getSettingsUriAdapter()
            ?: throw RuntimeException("Not found settings uri adapter")

        val settingsUri = settingsUriAdapter.createByUri(uri)
        val settingsAccessor = getSettingsAccessor()
        settingsUri.applySettings(settingsAccessor)

        return settingsUri
    }
}
