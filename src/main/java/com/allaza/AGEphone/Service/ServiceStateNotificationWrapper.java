/*
 * Turns the state reported by a provider into one ongoing notification and posts it under a fixed
 * id. Each updateNotification asks the provider for the overall call state and the ready state. A
 * talking, dialing or ringing call picks the icon and text; any other call state falls back to the
 * ready state. The result is posted through the system notification manager and kept for
 * getNotification until dispose cancels it.
 */
package com.allaza.AGEphone.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

/**
 * Shows the state of the service (ready state, or the overall call state during calls) as the
 * permanent notification under the given id; SipService uses the same id for startForeground.
 */
public class ServiceStateNotificationWrapper
{
    private static final String LOG_TAG = ServiceStateNotificationWrapper.class.getSimpleName();

    /**
     * The source of the state that the notification shows.
     */
    public interface ServiceStateNotificationProvider
    {
        CallStatus.OverallCallState getOverallCallState();

        SipServiceState.ReadyState getReadyState();

        PendingIntent getContentIntent();
    }

    private final Context context;

    /**
     * Every notify and cancel uses this id, so each update replaces the previous notification
     * instead of adding a new one.
     */
    private final int notificationId;

    /**
     * Null until the first updateNotification and again after dispose.
     */
    private Notification notification = null;

    public ServiceStateNotificationWrapper(Context context, int notificationId)
    {
        this.context = context;
        this.notificationId = notificationId;
    }

    /**
     * Builds the notification from the provider's current state and shows it.
     */
    public void updateNotification(ServiceStateNotificationProvider provider)
    {
        // Both states are read once per update. A null value would make the switch below throw
        // NullPointerException.
        CallStatus.OverallCallState overallCallState = provider.getOverallCallState();
        SipServiceState.ReadyState readyState = provider.getReadyState();

        int iconId;
        int textId;
        // During calls the call state is shown, else the ready state
        switch (overallCallState)
        {
            case OVERALL_CALL_STATE_TALKING:
                iconId = R.drawable.sip_service_state_icon_ready_state_talking;
                textId = R.string.sip_service_state_text_ready_state_talking;
                break;
            case OVERALL_CALL_STATE_DIALING:
                iconId = R.drawable.sip_service_state_icon_ready_state_dialing;
                textId = R.string.sip_service_state_text_ready_state_dialing;
                break;
            case OVERALL_CALL_STATE_RINGING:
                iconId = R.drawable.sip_service_state_icon_ready_state_ringing;
                textId = R.string.sip_service_state_text_ready_state_ringing;
                break;
            default:
                // Reached for any overall state other than the three call states above. For
                // example, IDLE with TRYING shows the trying icon and text.
                switch (readyState)
                {
                    case READY:
                        iconId = R.drawable.sip_service_state_icon_ready_state_ready;
                        textId = R.string.sip_service_state_text_ready_state_ready;
                        break;
                    case TRYING:
                        iconId = R.drawable.sip_service_state_icon_ready_state_trying;
                        textId = R.string.sip_service_state_text_ready_state_trying;
                        break;
                    case DISABLED:
                        iconId = R.drawable.sip_service_state_icon_ready_state_disabled;
                        textId = R.string.sip_service_state_text_ready_state_disabled;
                        break;
                    default:
                        // Covers every ready state other than READY, TRYING and DISABLED.
                        iconId = R.drawable.sip_service_state_icon_ready_state_not_ready;
                        textId = R.string.sip_service_state_text_ready_state_not_ready;
                        break;
                }
                break;
        }

        // Only IDLE uses the ready-status channel. Any other overall state, even one that fell
        // through to the ready-state icon, goes to the call-status channel.
        String channelId = overallCallState == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE
                ? NotificationManager.NOTIFICATION_CHANNEL_ID_READY_STATUS
                : NotificationManager.NOTIFICATION_CHANNEL_ID_CALL_STATUS;

        CharSequence contentText = StringFormatter.getString(textId);

        // setOngoing(true) keeps the user from swiping the notification away, and
        // setShowWhen(false) hides its timestamp.
        notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconId)
                .setColor(ContextCompat.getColor(context, R.color.profile_default_theme_color))
                .setContentTitle(ApplicationBase.getApplicationName())
                .setContentText(contentText)
                .setContentIntent(provider.getContentIntent())
                .setOngoing(true)
                .setShowWhen(false)
                .build();

        ManagedLog.v(LOG_TAG, "[NOTIFICATION] updateNotification() id = " + notificationId + ", text = " + contentText);
        // Posting under an id that is already shown replaces that notification in place.
        getSystemNotificationManager().notify(notificationId, notification);
    }

    /**
     * The notification last built by updateNotification(), or null before the first update.
     */
    public Notification getNotification()
    {
        return notification;
    }

    /**
     * Removes the notification.
     */
    public void dispose()
    {
        // Cancels by id. A later updateNotification posts the notification again.
        getSystemNotificationManager().cancel(notificationId);
        notification = null;
    }

    private android.app.NotificationManager getSystemNotificationManager()
    {
        // Looked up on each use rather than stored.
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
