/*
 * Checks and requests Android runtime permissions on behalf of activities, reporting the outcome
 * through a single granted-or-not callback. The check functions compare each permission against
 * PERMISSION_GRANTED, using either a given activity or the application context. The request
 * functions store a result handler under a free request code for that activity, then call
 * ActivityCompat.requestPermissions. The activity must pass its permission results to
 * handleRequestPermissionsResult, which runs the stored handler and then frees the code. Freed
 * codes are reused, so each pending request holds its code only until its result is handled.
 */
package com.allaza.AGEphone.Activity

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.ManagedLog
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlin.jvm.JvmStatic

object PermissionHelper {

    private const val LOG_TAG = "PermissionHelper"
    /**
     * A fun interface, so both Kotlin and Java callers can pass a lambda; it receives true only
     * when every requested permission was granted.
     */
    fun interface PermissionRequestCallback {
        fun onResult(permissionsGranted: Boolean)
    }

    /**
     * Handlers are grouped by activity, then by request code; the WeakHashMap does not keep an
     * activity key alive on its own, so an unreachable activity's entry can be dropped.
     */
    private val resultHandlers: MutableMap<Activity, MutableMap<Int, ActivityCompat.OnRequestPermissionsResultCallback>> =
        WeakHashMap()

    @JvmStatic
    fun Activity.hasPermission(permission: String): Boolean {
        return this.hasPermissions(permission)
    }

    @JvmStatic
    fun Activity.hasPermissions(vararg permissions: String): Boolean {
        return this.hasPermissions(permissions.toSet())
    }

    @JvmStatic
    fun Activity.hasPermissions(permissions: Set<String>): Boolean {
        // all() returns true for an empty set, so asking about no permissions counts as granted.
        return permissions.all { currentPermission ->
            ContextCompat.checkSelfPermission(
                this,
                currentPermission
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic
    fun hasPermission(permission: String): Boolean {
        return hasPermissions(permission)
    }

    @JvmStatic
    fun hasPermissions(vararg permissions: String): Boolean {
        return hasPermissions(permissions.toSet())
    }

    @JvmStatic
    fun hasPermissions(permissions: Set<String>): Boolean {
        // Same check as the Activity overload, but against the application context, so it can be
        // called without an activity.
        return permissions.all { currentPermission ->
            ContextCompat.checkSelfPermission(
                ApplicationBase.getContext(), currentPermission
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    @JvmStatic
    fun Activity.isPermissionRejectedOrNotRequestedYet(
        permission: String
    ): Boolean {
        // Both conditions must hold: the permission is missing and no rationale would be shown,
        // which covers never having asked as well as a permanent denial.
        return !this.hasPermission(
            permission
        ) && !ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            permission
        )
    }

    @JvmStatic
    fun Activity.runBlockWithPermission(
        permission: String,
        onSuccess: () -> Unit
    ): Boolean {
        // Returns true when already granted or when a request was placed; a denial leads to no
        // call at all.
        return this.checkForAndRequestPermissions(
            arrayOf(permission)
        ) { permissionsGranted ->
            if (permissionsGranted) {
                onSuccess()
            }
        }
    }

    @JvmStatic
    fun Activity.checkForAndRequestPermission(
        permission: String,
        callback: PermissionRequestCallback
    ): Boolean {
        return this.checkForAndRequestPermissions(arrayOf(permission), callback)
    }

    @JvmStatic
    fun Activity.checkForAndRequestPermissions(
        permissions: Array<String>,
        callback: PermissionRequestCallback
    ): Boolean {
        return this.checkForAndRequestPermissions(permissions.toSet(), callback)
    }

    @JvmStatic
    fun Activity.checkForAndRequestPermissions(
        permissions: Set<String>,
        callback: PermissionRequestCallback
    ): Boolean {
        // When everything is already granted, the callback runs synchronously with true and no
        // handler is registered.
        return if (this.hasPermissions(
                permissions
            )
        ) {
            ManagedLog.i(
                LOG_TAG, "Required permissions are already granted: " +
                        "permissions: ${permissions.joinToString()}"
            )

            callback.onResult(true)
            true
        } else {
            // A weak reference keeps the stored handler, a value held strongly by the map, from
            // pinning its own activity key.
            val activityRef = WeakReference(this)
            // Evaluates to whether the request was placed; an empty grantResults triggers a fresh
            // request through the weak reference, and if the activity is gone by then the callback
            // is never called.
            requestPermissions(
                this,
                permissions
            ) { _, _, grantResults ->
                if (grantResults.isNotEmpty()) {

                    // check if all permissions are granted
                    val permissionsGranted = grantResults.all {
                        it == PackageManager.PERMISSION_GRANTED
                    }
                    callback.onResult(permissionsGranted)
                } else {
                    // an empty result means the request was interrupted, so ask again
                    activityRef.get()?.checkForAndRequestPermissions(
                        permissions, callback
                    )
                }
            }
        }
    }

    @JvmStatic
    fun Activity.requestPermission(
        permission: String,
        callback: PermissionRequestCallback
    ): Boolean {
        return this.requestPermissions(setOf(permission), callback)
    }

    @JvmStatic
    fun Activity.requestPermissions(
        permissions: Array<String>,
        callback: PermissionRequestCallback
    ): Boolean {
        return this.requestPermissions(permissions.toSet(), callback)
    }

    @JvmStatic
    fun Activity.requestPermissions(
        permissions: Set<String>,
        callback: PermissionRequestCallback
    ): Boolean {
        // Unlike checkForAndRequestPermissions, this asks even when permissions are already
        // granted, and it reports an empty grantResults as a denial instead of retrying.
        return requestPermissions(
            this, permissions
        ) { _, _, grantResults ->
            // check if all permissions are granted
            val permissionsGranted = grantResults.isNotEmpty() && grantResults.all {
                it == PackageManager.PERMISSION_GRANTED
            }
            callback.onResult(permissionsGranted)
        }
    }

    private fun requestPermissions(
        activity: Activity,
        permissions: Set<String>,
        handler: ActivityCompat.OnRequestPermissionsResultCallback
    ): Boolean {
        ManagedLog.i(
            LOG_TAG, "Placing permission request: "
                    + "permissions: ${permissions.joinToString()}"
        )
        var permissionRequestPlaced = false
        // The handler is stored before the request is made, so it is in place when the result
        // comes back.
        val requestCode = registerPermissionRequestResultHandler(
            activity,
            handler
        )
        if (requestCode != null) {
            ActivityCompat.requestPermissions(
                activity,
                permissions.toTypedArray(),
                requestCode
            )
            permissionRequestPlaced = true
        } else {
            // Only reached when every code in the range is taken for this activity; nothing is
            // requested, the callback never fires and false is returned.
            ErrorManager.handleError(
                ErrorManager.ErrorEventType.WARNING, LOG_TAG,
                "Could not start activity, because no request code is available."
            )
        }
        return permissionRequestPlaced
    }


    /**
     * All 65536 values of an unsigned 16-bit code.
     */
    private fun getRangeOfRequestCode(): IntRange = 0..65535

    private fun getReservedRequestCodes(activity: Activity): Set<Int> {
        return resultHandlers[activity]?.keys ?: emptySet()
    }

    private fun getUniqueRequestCode(activity: Activity): Int? {
        val resultHandlerRequestCodes = getReservedRequestCodes(activity)
        // Picks the lowest free code; for example, with 0, 1 and 3 reserved the result is 2.
        return getRangeOfRequestCode().filter {
            !resultHandlerRequestCodes.contains(it)
        }.firstOrNull()
    }

    private fun registerPermissionRequestResultHandler(
        activity: Activity,
        handler: ActivityCompat.OnRequestPermissionsResultCallback
    ): Int? {
        // The inner map is created even if no code turns out to be free.
        val handlers = resultHandlers.getOrPut(activity) { mutableMapOf() }
        val requestCode = getUniqueRequestCode(activity)
        if (requestCode != null) {
            handlers[requestCode] = handler
        }
        return requestCode
    }

    private fun unregisterPermissionRequestResultHandler(activity: Activity, requestCode: Int) {
        val handlers = resultHandlers[activity] ?: return
        handlers.remove(requestCode)
        // Removing the emptied inner map stops finished activities from staying in resultHandlers.
        if (handlers.isEmpty()) {
            resultHandlers.remove(activity)
        }
    }


    @JvmStatic
    fun Activity.handleRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // zip stops at the shorter array; this map is only used for the log line.
        val result = permissions.zip(grantResults.map {
            it == PackageManager.PERMISSION_GRANTED
        }).toMap()

        ManagedLog.i(
            LOG_TAG, "handleRequestPermissionsResult() "
                    + "requestCode: $requestCode, grantResults: $result"
        )
        // An unknown activity or request code is only logged; no handler runs.
        resultHandlers[this]?.get(requestCode)?.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        // Removal happens after the handler, so a retry from checkForAndRequestPermissions is
        // given a different code: with code 0 still held, the retry gets 1, and then 0 is freed.
        unregisterPermissionRequestResultHandler(this, requestCode)
    }
}
