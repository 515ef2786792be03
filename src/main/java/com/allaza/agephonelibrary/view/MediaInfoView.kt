/*
 * Shows live media statistics for one call inside a dialog. Once attached, the view registers a
 * broadcast receiver and starts a runnable that requests a media dump every second. Results come
 * back as broadcasts and are bound into the layout. Polling and the receiver stop on detach or
 * when this call disconnects. Tapping a row opens a dialog that can copy its value.
 */
package com.allaza.agephonelibrary.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Messaging.MessagingSystem
import com.allaza.AGEphone.Messaging.MessagingTypes
import com.allaza.AGEphone.Messaging.ServiceEventIntent
import com.allaza.agephonelibrary.R
import com.allaza.agephonelibrary.databinding.ViewMediaInfoBinding
import com.allaza.sipmanager.datatypes.CallMediaDumpData

/**
 * callId picks both the call that is polled and the disconnect event that ends polling.
 */
class MediaInfoView(context: Context, private val callId: Int) : FrameLayout(context)
{
    companion object
    {
        private const val LOG_TAG = "MediaInfoView"
        private const val UPDATE_INTERVAL = 1000L

        @JvmStatic
        fun showDialog(activity: Activity, callId: Int)
        {
            // The OK button has an empty listener, so it only dismisses the dialog; that detaches
            // the view and stops polling.
            AlertDialog.Builder(activity).setView(MediaInfoView(activity, callId)).
                    setPositiveButton(android.R.string.ok) { _, _ -> }.create().show()
        }
    }

    private val clipboardManager get() = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * attachToRoot true adds the inflated layout as this view's child at construction.
     */
    private val binding = DataBindingUtil.inflate<ViewMediaInfoBinding>(LayoutInflater.from(context), R.layout.view_media_info,
            this, true)

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (val eventType = ServiceEventIntent(intent).eventType) {
                MessagingTypes.EventType.EVENT_ON_CALL_DISCONNECTED ->
                    if (callId == MessagingSystem.getCallId(intent)) {
                        ManagedLog.v(LOG_TAG, "Received call disconnect event")
                        handler.removeCallbacks(runnable)
                        context.unregisterReceiver(this)
                    }
                MessagingTypes.EventType.EVENT_CMD_ON_CALL_GET_MEDIA_DUMP_RESULT -> {
                    // Only status code 0 updates the binding; any other result keeps the last dump
                    // on screen.
                    if (MessagingSystem.getStatusCode(intent) == 0) {
                        val callMediaDumpData = intent.getParcelableExtra<CallMediaDumpData>("callMediaDumpData")
                        binding.callMediaDump = intent.getParcelableExtra("callMediaDumpData")
                        ManagedLog.v(LOG_TAG, "Received callMediaDumpData = $callMediaDumpData")
                    }
                }
                else -> ManagedLog.w(LOG_TAG, "Received unknown event ($eventType))")
            }
        }
    }

    private val rowClickHandler : RowClickHandler = object : RowClickHandler() {
        override fun onClick(title: String, data: String) {
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(data)
                .setPositiveButton(android.R.string.copy) { dialog, which ->
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(title, data))
                }
                .setNegativeButton(R.string.ok) { dialog, which -> }
                .create()
                .show()
        }

    }

    init {
        binding.rowClickHandler = rowClickHandler
    }

    /**
     * Lazy so the runnable can refer to itself: each run sends one request and reposts itself
     * after UPDATE_INTERVAL, until removeCallbacks cancels it.
     */
    private val runnable: Runnable by lazy {
        Runnable {
            GlobalClassAccess.getServiceConnector().requestCallMediaDumpData(callId)
            handler.postDelayed(runnable, UPDATE_INTERVAL)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ManagedLog.d(LOG_TAG, "onAttachedToWindow()")


        val intentFilter = IntentFilter().apply {
            addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_CMD_ON_CALL_GET_MEDIA_DUMP_RESULT))
            addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_DISCONNECTED))
        }

        // Registering before the first post means the reply to the first request can be received.
        context.registerReceiver(receiver, intentFilter)

        // post runs the first request at once rather than after an interval.
        handler.post(runnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        ManagedLog.d(LOG_TAG, "onDetachedFromWindow()")

        handler.removeCallbacks(runnable)

        // If a disconnect already unregistered the receiver, unregisterReceiver throws
        // IllegalArgumentException, which is ignored here.
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // receiver was already unregistered
        }
    }

    /**
     * Turns a clicked view into title and data strings for the abstract onClick.
     */
    abstract class RowClickHandler {
        abstract fun onClick(title: String, data: String)

        fun onClick(v: View) {
            val row: TableRow? = if (v is TableRow) v else null
            var key: TextView? = null
            var value: TextView? = null
            // The view must be a TableRow with exactly two TextView children, read as title then
            // data; any other shape is only logged.
            if (row != null && row.childCount == 2) {
                var child = row.getChildAt(0)
                key = if (child is TextView) child else null
                child = row.getChildAt(1)
                value = if (child is TextView) child else null
                if (key != null && value != null) {
                    onClick(key.getText().toString(), value.getText().toString())
                    return
                }
            }
            ManagedLog.w(LOG_TAG, "wrong row layout")
        }
    }
}
