/*
 * Shows an icon for the current push status, visible only while the current push type supports
 * push status. On attach it reads the status from the service connector once it is connected,
 * listens for push-status-changed broadcasts, and watches profile switches and push-type changes;
 * on detach it unregisters the receiver and both settings listeners. Settings changes are merged:
 * the first change sets shouldUpdateVisibility and registers a listener for the end of the
 * settings change, which refreshes icon and visibility once for the whole batch.
 */
package com.allaza.AGEphone.Activity.UserInterface.TopAnimator

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Messaging.MessagingTypes
import com.allaza.AGEphone.Push.PushStatus
import com.allaza.AGEphone.Push.PushType
import com.allaza.AGEphone.Settings.Path.SettingPaths
import com.allaza.AGEphone.Settings.SettingsAccessor
import com.allaza.agephonelibrary.R

class PushStatusView(context: Context, attrs: AttributeSet) :
    ImageView(context, attrs) {
    /**
     * A broadcast is applied only when its pushTypeId equals the current push type's id and it
     * carries a PushStatus, so statuses of other push types and extras without a status are
     * ignored.
     */
    private val pushStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val incomingPushTypeId = intent.getStringExtra("pushTypeId")
            val pushStatus = intent.getParcelableExtra<PushStatus?>("pushStatus")
            if (
                (PushType.readCurrent().id == incomingPushTypeId)
                && (pushStatus != null)
            ) {
                updateImageBy(pushStatus)
            }
        }
    }

    /**
     * Because the when is used as an expression, it must cover every PushStatus value, so a new
     * status fails to compile until it has a drawable.
     */
    private fun updateImageBy(pushStatus: PushStatus) {
        val imageResourceId: Int = when (pushStatus) {
            PushStatus.ON -> R.drawable.ic_push_on
            PushStatus.PENDING -> R.drawable.ic_push_pending
            PushStatus.OFF -> R.drawable.ic_push_off
            PushStatus.UNKNOWN -> R.drawable.ic_push_unknown
        }
        setImageResource(imageResourceId)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The status is fetched inside this callback, which the service connector runs when the
        // service is connected.
        GlobalClassAccess.getServiceConnector().addServiceConnectedCallback {
            val pushStatus = GlobalClassAccess.getServiceConnector().getPushStatus()
            updateImageBy(pushStatus)
        }
        val filter = IntentFilter(
            MessagingTypes.eventTypeToActionString(
                MessagingTypes.EventType.EVENT_PUSH_STATUS_CHANGED
            )
        )
        // Registered on each attach and unregistered in onDetachedFromWindow, so attach and detach
        // must stay paired or the second registration or the unregister goes wrong.
        context.registerReceiver(this.pushStatusReceiver, filter)

        // update view on profile change
        settingsAccessor.registerSpecificGlobalSettingChangeListener(
            SettingPaths.GlobalSettingPath.CURRENT_PROFILE,
            this.globalSettingsChangeListener,
        )
        // This listener fires for the push type of any profile; the listener itself keeps only
        // changes to the current profile.
        settingsAccessor.registerSettingSpecificProfileSettingChangeListener(
            SettingPaths.ProfileSettingPath.PUSH_TYPE,
            this.profileSettingsChangeListener,
        )

        // Sets the initial visibility; later it is only recomputed from onSettingsChanged.
        updateVisibility()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.settingsAccessor.unregisterGlobalSettingChangeListener(this.globalSettingsChangeListener)
        this.settingsAccessor.unregisterProfileSettingChangeListener(this.profileSettingsChangeListener)
        context.unregisterReceiver(this.pushStatusReceiver)
    }

    /**
     * True from the first settings change until the finished listener has run; it keeps several
     * changes from queuing several refreshes.
     */
    private var shouldUpdateVisibility = false
    /**
     * Looked up on every access; the !! throws if the application has no settings accessor yet.
     */
    private val settingsAccessor: SettingsAccessor
        get() {
            return ApplicationBase.getSettingsAccessor()!!
        }
    private val globalSettingsChangeListener =
        SettingsAccessor.GlobalSettingChangeListener { _, _, newValue, _ ->
            ManagedLog.d(
                LOG_TAG,
                "onSettingChanged() Changed profile to " + newValue.stringValue
            )
            onSettingsChanged()
        }
    /**
     * Changing the push type of another profile does not refresh this view, since its
     * profileUniqueId differs from the current one.
     */
    private val profileSettingsChangeListener =
        SettingsAccessor.ProfileSettingChangeListener { _, _, newValue, _ ->
            if (SettingsProfileRepository.getCurrentProfileUniqueId() == newValue.profileUniqueId) {
                ManagedLog.d(
                    LOG_TAG,
                    "onSettingChanged() PushType to " + newValue.stringValue
                )
                onSettingsChanged()
            }
        }

    /**
     * Example: switching profiles can fire both listeners; the first call sets the flag and
     * registers the finished listener, the second returns here, and only one refresh follows.
     */
    private fun onSettingsChanged() {
        if (shouldUpdateVisibility) {
            // already updating
            return
        }

        shouldUpdateVisibility = true
        // remainRegistered is set to false so this listener is not kept for later batches of
        // setting changes.
        this.settingsAccessor.registerSettingChangesFinishedListener { remainRegistered ->
            remainRegistered.setToFalse()
            // The flag is checked again and cleared before refreshing, so a new change afterwards
            // can schedule its own refresh.
            if (shouldUpdateVisibility) {
                shouldUpdateVisibility = false
                GlobalClassAccess.getServiceConnector().addServiceConnectedCallback {
                    val pushStatus = GlobalClassAccess.getServiceConnector().getPushStatus()
                    updateImageBy(pushStatus)
                }
                updateVisibility()
            }
        }
    }

    private fun updateVisibility() {
        val visibility: Int
        // GONE rather than INVISIBLE, so a hidden icon also gives up its layout space.
        if (PushType.readCurrent().supportsPushStatus) {
            ManagedLog.d(LOG_TAG, "updateVisibility() show push status")
            visibility = View.VISIBLE
        } else {
            ManagedLog.d(LOG_TAG, "updateVisibility() hide push status")
            visibility = View.GONE
        }
        setVisibility(visibility)
    }

    companion object {
        private const val LOG_TAG: String = "PushStatusView"
    }
}
