/*
 * Keeps a push registration mechanism switched on only while some enabled profile selects its push
 * type, and reports the registrar's push status to the rest of the app. initialize() subscribes to
 * profile changes and runs a first check, and dispose() unsubscribes and runs a final check. Each
 * check compares the profiles against isInActiveUse and calls startActiveUsage or stopActiveUsage.
 * While active, the subclass's trigger settings and broadcast filter are watched. Batches of
 * setting changes end in one onChangedTriggerSettings call, and matching broadcasts go to
 * onReceivedTriggerIntent.
 */
package com.allaza.AGEphone.Push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Messaging.MessagingSystem
import com.allaza.AGEphone.Messaging.MessagingTypes
import com.allaza.AGEphone.Messaging.ServiceEventIntent
import com.allaza.AGEphone.Settings.Path.IndexedPath
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.SettingsAccessor
import kotlin.properties.Delegates

abstract class PushRegistrar(protected val pushType: PushType) {
    /**
     * Broadcasts only on a real change: OFF to PENDING sends EVENT_PUSH_STATUS_CHANGED with the
     * new status and pushType.id, while PENDING to PENDING only logs; inside the observer,
     * this.pushStatus already holds the new value.
     */
    var pushStatus: PushStatus by Delegates.observable(PushStatus.OFF) { _, oldPushStatus, newPushStatus ->
        ManagedLog.dTagged(javaClass.simpleName, LOG_GROUP, "setPushStatus() $pushType, $oldPushStatus => $newPushStatus")
        if (oldPushStatus != newPushStatus) {
            val serviceEventIntent = ServiceEventIntent(MessagingTypes.EventType.EVENT_PUSH_STATUS_CHANGED)
            serviceEventIntent.putExtra("pushStatus", this.pushStatus as Parcelable)
            serviceEventIntent.putExtra("pushTypeId", pushType.id)
            MessagingSystem.sendBroadcastWithReceiverPermission(serviceEventIntent)
        }
    }
        /**
         * Only subclasses may change the status.
         */
        protected set

    /**
     * Set by checkForActiveUsageUpdate just before it calls startActiveUsage or stopActiveUsage,
     * so it records whether trigger listeners are registered.
     */
    protected var isInActiveUse: Boolean = false

    abstract val registerTriggerIntentFilter: IntentFilter?

    abstract val registerTriggerGlobalSettingsPaths: List<IndexedPath>

    abstract val registerTriggerProfileSettingsPaths: List<IndexedPath>

    private val logTag: String
        get() = javaClass.simpleName

    private val settingsAccessor: SettingsAccessor
        get() {
            return ApplicationBase.getSettingsAccessor()
        }

    /**
     * Both lists must be non-empty; if either one is empty, no setting listeners are registered at
     * all.
     */
    private val hasRegisterTriggerSettings: Boolean
        get() = !registerTriggerGlobalSettingsPaths.isEmpty() && !registerTriggerProfileSettingsPaths.isEmpty()

    private val hasRegisterTriggerBroadcastIntent: Boolean
        get() = registerTriggerIntentFilter != null

    /**
     * Watches profile creation and deletion and edits to each profile's push type and enable flag,
     * since these decide shouldBeInActiveUse; the initial check then starts usage if a matching
     * profile already exists.
     */
    open fun initialize() {
        ManagedLog.dTagged(this.javaClass.simpleName, LOG_GROUP, "initialize()")
        val settingsAccessor = ApplicationBase.getSettingsAccessor()
        settingsAccessor.registerGeneralProfileDefinitionChangeListener(this.inUseCheckProfileDefinitionChangeListener)
        settingsAccessor.registerSettingSpecificProfileSettingChangeListener(
            SettingPaths.ProfileSettingPath.PUSH_TYPE, this.inUseCheckProfileSettingChangeListener)
        settingsAccessor.registerSettingSpecificProfileSettingChangeListener(
            SettingPaths.ProfileSettingPath.ACCOUNT_IS_ENABLE, this.inUseCheckProfileSettingChangeListener)
        this.checkForActiveUsageUpdate(true)
    }

    /**
     * After the watchers are removed, the final check with true stops usage when it is active and
     * still wanted, calling stopActiveUsage(true); if it is active but no longer wanted, it takes
     * the ordinary path and calls stopActiveUsage(false).
     */
    open fun dispose() {
        ManagedLog.dTagged(this.javaClass.simpleName, LOG_GROUP, "dispose()")
        val settingsAccessor = ApplicationBase.getSettingsAccessor()
        settingsAccessor.unregisterProfileDefinitionChangeListener(this.inUseCheckProfileDefinitionChangeListener)
        settingsAccessor.unregisterProfileSettingChangeListener(this.inUseCheckProfileSettingChangeListener)
        this.checkForActiveUsageUpdate(true)
    }

    /**
     * Overrides should call super so the trigger registrations are still made.
     */
    protected open fun startActiveUsage(isInitializing: Boolean) {
        ManagedLog.dTagged(this.javaClass.simpleName, LOG_GROUP, "startUsage(isInitializing: $isInitializing)")
        if (this.hasRegisterTriggerSettings) {
            for (indexedPath in this.registerTriggerGlobalSettingsPaths) {
                val settingsAccessor = ApplicationBase.getSettingsAccessor()
                settingsAccessor.registerSpecificGlobalSettingChangeListener(indexedPath, this.globalSettingChangeListener)
            }
            for (indexedPath in this.registerTriggerProfileSettingsPaths) {
                val settingsAccessor = ApplicationBase.getSettingsAccessor()
                settingsAccessor.registerSettingSpecificProfileSettingChangeListener(indexedPath, this.profileSettingChangeListener)
            }
            val settingsAccessor = ApplicationBase.getSettingsAccessor()
            settingsAccessor.registerSettingChangesFinishedListener(this.settingChangesFinishedHandler)
        }
        if (this.hasRegisterTriggerBroadcastIntent) {
            this.triggerIntentHandler.register()
        }
    }

    /**
     * Removes what startActiveUsage registered, using the same two conditions, so both must still
     * give the same answer.
     */
    protected open fun stopActiveUsage(isDisposing: Boolean) {
        ManagedLog.dTagged(this.javaClass.simpleName, LOG_GROUP, "stopUsage(isDisposing: $isDisposing)")
        if (this.hasRegisterTriggerBroadcastIntent) {
            this.triggerIntentHandler.unregister()
        }
        if (this.hasRegisterTriggerSettings) {
            val settingsAccessor = ApplicationBase.getSettingsAccessor()
            settingsAccessor.unregisterGlobalSettingChangeListener(this.globalSettingChangeListener)
            settingsAccessor.unregisterProfileSettingChangeListener(this.profileSettingChangeListener)
            settingsAccessor.unregisterSettingChangesFinishedListener(this.settingChangesFinishedHandler)
        }
    }

    /**
     * Returns true at the first profile that is both enabled and has a push type equal to
     * this.pushType.id; no profiles, or none matching, gives false.
     */
    private fun shouldBeInActiveUse(): Boolean {
        val settingsAccessor = ApplicationBase.getSettingsAccessor()
        val allProfileUniqueIds = settingsAccessor.readExistingProfileUniqueIds()
        var shouldBeActive = false
        for (profileUniqueId in allProfileUniqueIds) {
            val pushType = settingsAccessor.readProfileStringValue(profileUniqueId,
                SettingPaths.ProfileSettingPath.PUSH_TYPE)
            shouldBeActive = settingsAccessor.readProfileBooleanValue(profileUniqueId,
                SettingPaths.ProfileSettingPath.ACCOUNT_IS_ENABLE)
                    && pushType == this.pushType.id
            if (shouldBeActive)
                break
        }
        ManagedLog.dTagged(this.javaClass.simpleName, LOG_GROUP, "should be in active use: $shouldBeActive")
        return shouldBeActive
    }

    /**
     * Example: inactive and wanted with the flag set gives start(true); active and wanted with the
     * flag set gives stop(true); a changed state without the flag starts or stops with false; an
     * unchanged state without the flag does nothing.
     */
    private fun checkForActiveUsageUpdate(isInitializingOrDisposing: Boolean = false) {
        val shouldBeInUse = this.shouldBeInActiveUse()
        if (this.isInActiveUse != shouldBeInUse) {
            if (!this.isInActiveUse && isInitializingOrDisposing) {
                this.isInActiveUse = true
                this.startActiveUsage(true)
            } else {
                this.isInActiveUse = shouldBeInUse
                if (shouldBeInUse)
                    this.startActiveUsage(false)
                else
                    this.stopActiveUsage(false)
            }
        } else if (this.isInActiveUse && isInitializingOrDisposing) {
            this.isInActiveUse = false
            this.stopActiveUsage(true)
        }
    }

    private val profileSettingChangeListener = SettingsAccessor.ProfileSettingChangeListener { _, _, _, _ ->
        this.changedRegisterTriggerSettings = true
    }

    /**
     * Set by any watched setting change and cleared when the batch finishes, so three changes in
     * one batch lead to a single onChangedTriggerSettings call.
     */
    private var changedRegisterTriggerSettings: Boolean = false
    /**
     * Clears the flag before calling the subclass, so changes made during onChangedTriggerSettings
     * count toward the next batch.
     */
    private val settingChangesFinishedHandler = SettingsAccessor.SettingChangesFinishedListener { changesFinishedParameter ->
        changesFinishedParameter.set(true)
        if (this.changedRegisterTriggerSettings) {
            ManagedLog.vTagged(this.javaClass.simpleName, LOG_GROUP, "Push related setting(s) changed")
            this.changedRegisterTriggerSettings = false
            this.onChangedTriggerSettings()
        }
    }

    /**
     * Registered only when registerTriggerIntentFilter is non-null, and unregistered under the
     * same condition.
     */
    private val triggerIntentHandler = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@PushRegistrar.onReceivedTriggerIntent(context, intent)
        }

        fun register() {
            ManagedLog.dTagged(this@PushRegistrar.javaClass.simpleName, LOG_GROUP, "registering triggerIntentHandler")
            ApplicationBase.getContext().registerReceiver(this, this@PushRegistrar.registerTriggerIntentFilter)
        }

        fun unregister() {
            ManagedLog.dTagged(this@PushRegistrar.javaClass.simpleName, LOG_GROUP, "unregistering triggerIntentHandler")
            ApplicationBase.getContext().unregisterReceiver(this)
        }
    }

    abstract fun triggerRegister()

    abstract fun onReceivedTriggerIntent(context: Context, intent: Intent)

    abstract fun onChangedTriggerSettings()

    companion object {
        const val LOG_GROUP: String = "PUSH_NOTIFICATION"

        // Registrar for PushType.NONE with no trigger filter or settings, so starting or stopping
        // usage registers nothing and every hook is a no-op.
        val NONE: PushRegistrar = object : PushRegistrar(PushType.NONE) {
            override val registerTriggerIntentFilter: IntentFilter? = null
            override val registerTriggerGlobalSettingsPaths: List<IndexedPath> = emptyList()
            override val registerTriggerProfileSettingsPaths: List<IndexedPath> = emptyList()

            override fun triggerRegister() { }

            override fun onReceivedTriggerIntent(context: Context, intent: Intent) { }

            override fun onChangedTriggerSettings() { }
        }
    }

    /**
     * Waits for the end of the settings batch before re-checking, so a push type and enable flag
     * edited together are read in their final state.
     */
    private val inUseCheckProfileSettingChangeListener = SettingsAccessor.ProfileSettingChangeListener { _, _, _, _ ->
        ApplicationBase.getSettingsAccessor()
            .registerSettingChangesFinishedListener(this.inUseCheckSettingChangesFinishedListener)
    }

    /**
     * Only profile creation or deletion can change which profiles match; other kinds of definition
     * change are ignored.
     */
    private val inUseCheckProfileDefinitionChangeListener = SettingsAccessor.ProfileDefinitionChangeListener { changeType, _, _, _, _ ->
        if (changeType == SettingsAccessor.SettingChangeType.CREATED
            || changeType == SettingsAccessor.SettingChangeType.DELETED)
            this.checkForActiveUsageUpdate()
    }

    /**
     * Re-checks active use once the batch of push type or enable flag edits is complete.
     */
    private val inUseCheckSettingChangesFinishedListener = SettingsAccessor.SettingChangesFinishedListener { changesFinishedParameter ->
        changesFinishedParameter.setToFalse()
        this.checkForActiveUsageUpdate()
    }

    private val globalSettingChangeListener = SettingsAccessor.GlobalSettingChangeListener { _, _, _, _ ->
        this.changedRegisterTriggerSettings = true
    }
}
