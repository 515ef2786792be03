/*
 * Stores and reads the Google push registration token in global settings, checks whether Play
 * services are available, and fetches the token from Firebase either blocking or through a
 * callback. Writes always happen on the main thread: saveRegistrationId runs them inline there, or
 * blocks the calling thread until a main-dispatcher coroutine finishes. Settings errors go to
 * ErrorManager instead of being thrown. Every failure path that returns a token yields an empty
 * string.
 */
package com.allaza.AGEphone.Push

import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Settings.Exceptions
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.SettingsAccessor
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object GooglePushUtils {
    private const val LOG_TAG = "GooglePushUtils"

    /**
     * This is looked up again on each access, and getInstance returns the library's shared
     * singleton.
     */
    private val googleApiAvailability: GoogleApiAvailability
        get() = GoogleApiAvailability.getInstance()

    /**
     * Clearing writes an empty string rather than removing the setting, so in loadRegistrationId a
     * cleared ID looks the same as a failed read, which also yields an empty string.
     */
    fun clearRegistrationId(settingsAccessor: SettingsAccessor) {
        saveRegistrationId(settingsAccessor, "")
    }

    fun loadRegistrationId(settingsAccessor: SettingsAccessor): String {
        val token =
            try {
                settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID)
            } catch (e: Exceptions.SettingBaseException) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e)
                ""
            }

        ManagedLog.dTagged(
            LOG_TAG, "PUSH_NOTIFICATION",
            "loadRegistrationId() token = %s", token
        )
        return token
    }

    fun saveRegistrationId(settingsAccessor: SettingsAccessor, token: String) {
        ManagedLog.dTagged(
            LOG_TAG, "PUSH_NOTIFICATION",
            "saveRegistrationId() Saving token = %s", token
        )

        // On the main thread the write runs inline, because runBlocking(Dispatchers.Main) there
        // would block the very thread it waits for and deadlock.
        if (ApplicationBase.isOnMainThread()) {
            saveRegistrationIdOnMainThread(settingsAccessor, token)
        } else {
            // Off the main thread, the caller is suspended until the write finishes on the main
            // thread, so the following "Done." log only appears after a completed write.
            runBlocking(Dispatchers.Main) {
                saveRegistrationIdOnMainThread(settingsAccessor, token)
            }
        }

        ManagedLog.dTagged(
            LOG_TAG, "PUSH_NOTIFICATION",
            "saveRegistrationId() Done."
        )
    }

    private fun saveRegistrationIdOnMainThread(settingsAccessor: SettingsAccessor, token: String) {
        try {
            settingsAccessor.writeGlobalValue(
                SettingPaths.GlobalSettingPath.PUSH_GOOGLE_REGISTRATION_ID,
                token
            )
        } catch (e: Exceptions.SettingBaseException) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e)
        }
    }

    fun isGooglePlayServicesAvailable() =
        googleApiAvailability.isGooglePlayServicesAvailable(ApplicationBase.getContext())

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status, such as an update being
     * required, returns false.
     */
    fun checkPlayServices(): Boolean =
        isGooglePlayServicesAvailable() == ConnectionResult.SUCCESS

    /**
     * Device の登録を行う。
     * Google からの応答欠如を避けるため、UI スレッドでのメソッド実行は避けること。
     *
     * @return 取得したトークン文字列。 Google Play サービスにアクセスできない等の理由でトークンが取得できなかった場合は空の文字列。
     */
    fun registerDevice(): String {
        var token = ""

        try {
            ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "registerDevice() registering...")

            val tokenTask = FirebaseMessaging.getInstance().token
            // This waits at most 10 seconds. A timeout, an interruption or a task failure throws,
            // as does a call on the main thread. Each is caught below and logged as a warning, and
            // the token stays empty.
            token = Tasks.await(tokenTask, 10L, TimeUnit.SECONDS)

            ManagedLog.dTagged(
                LOG_TAG,
                "PUSH_NOTIFICATION",
                "registerDevice() Successful(token: %s)",
                token
            )
        } catch (e: Exception) {
            ErrorManager.handleException(
                ErrorManager.ErrorEventType.WARNING, LOG_TAG, e,
                "[PUSH_NOTIFICATION] registerDevice() Failed to register"
            )
        }

        return token
    }

    /**
     * Device の登録を非同期で行う。
     * 引数のコールバックは UI スレッド上で呼び出される。
     *
     * @param onComplete 登録した Device の token ID を使用したコールバック
     */
    fun registerDeviceAsync(onComplete: (token: String) -> Unit) {
        val tokenTask = FirebaseMessaging.getInstance().token

        tokenTask.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A successful task can still carry a null result, which is mapped to an empty
                // string.
                val result: String? = task.result

                ManagedLog.dTagged(
                    LOG_TAG,
                    "PUSH_NOTIFICATION",
                    "registerDeviceAsync() Successful(token: %s)",
                    result ?: ""
                )

                onComplete(result ?: "")
            } else {
                // A failure without an exception, such as a cancelled task, is not logged, but
                // onComplete still receives an empty string.
                task.exception?.let {
                    ErrorManager.handleException(
                        ErrorManager.ErrorEventType.WARNING, LOG_TAG, it,
                        "[PUSH_NOTIFICATION] registerDeviceAsync() Failed to register"
                    )
                }

                onComplete("")
            }
        }
    }
}
