/*
 * Manages the SIP service's Android notifications and the device resources held during calls, with
 * all state in static fields. createNotificationChannelsIfNeeded registers the channels.
 * initialize and dispose bracket the rest: they set and clear the system notification manager,
 * restore the persisted missed call count and add or remove the call-history listener. handleEvent
 * takes each service event intent and reacts by group and type. On calls it acquires or releases
 * wake and Wi-Fi locks, counts missed calls, throttles registration errors, requests a SIP manager
 * restart after an unexpected transport loss and marks some errors hidden; it then broadcasts the
 * event and turns failed command confirmations into error events. The remaining methods build the
 * missed-call, error and incoming-call notifications, including a circular contact picture and
 * colored action labels.
 */
package com.allaza.AGEphone.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.AccountData;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import com.allaza.AGEphone.Messaging.ErrorIntent;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.agephonelibrary.R;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Random;

/**
 * Every member is static, so the fields below are process-wide and shared by every caller of
 * handleEvent and the notification helpers.
 */
public class NotificationManager
{
    /**
     * SharedPreferences file and key under which loadMissedCallCount and saveMissedCallCount keep
     * the missed call count across process restarts.
     */
    public static final String PREFERENCES_NAME = "NotificationManager";
    public static final String PREFERENCES_MISSED_CALL_COUNT = "missedCallCount";

    private static final String LOG_TAG = "NotificationManager";

    /**
     * Set by initialize and nulled by dispose. clearMissedCallCount and the one-argument
     * addErrorNotification dereference it without a check, so they need initialize to have run.
     * addMissedCallNotification checks it for null first.
     */
    private static android.app.NotificationManager androidNotificationManager = null;

    /**
     * Channel ids used both when the channels are created and when notifications are built. A
     * notification built for the incoming-call channel needs that channel to exist, which
     * createNotificationChannelsIfNeeded only ensures when the profile enables incoming call
     * notifications.
     */
    public static final String NOTIFICATION_CHANNEL_ID_READY_STATUS = "ready-status";
    public static final String NOTIFICATION_CHANNEL_ID_CALL_STATUS = "call-status";
    public static final String NOTIFICATION_CHANNEL_ID_INCOMING_CALL = "incoming-call";
    public static final String NOTIFICATION_CHANNEL_ID_MISSED_CALL = "missed-call";

    public static final String NOTIFICATION_CHANNEL_ID_ERROR = "error";

    /**
     * Fixed ids per kind of notification. Posting again with the same id replaces the earlier
     * notification, so at most one missed-call, one error and one incoming-call notification is
     * visible at a time.
     */
    public static final int NOTIFICATION_ID_MISSED_CALL = 1;
    public static final int NOTIFICATION_ID_ERROR = 2;
    public static final int NOTIFICATION_ID_SERVICE_STATE = 3;
    public static final int NOTIFICATION_ID_CALL_INCOMING = 4;

    /**
     * Missed call badges are only counted while the call history mode is not NONE (see
     * addMissedCallNotification). Switching to NONE therefore cancels the missed-call notification
     * and resets the stored count to 0.
     */
    private static CallHistoryAccessor.CallHistoryModeChangeListener callHistoryModeChangeListener = (newCallHistoryMode) ->
    {
        if (newCallHistoryMode == SipGeneralSettings.CallHistoryMode.NONE)
        {
            // remove previous instances of the number for received calls when the call history
            // is removed
            clearMissedCallCount();
        }
    };
    /**
     * Length of the window after a displayed registration error during which further registration
     * errors are passed on without being shown as a notification; handleEvent compares it with the
     * millisecond difference of two Date values.
     */
    public static final int SPAM_BLOCK_TIME_IN_MS = 216000000; // 60 hours
    /**
     * The flag becomes true on the first registration error, shown or not. The date is only
     * updated when an error is actually shown, so the window is measured from the last displayed
     * error. initialize clears the flag, which makes the stale date irrelevant.
     */
    private static boolean isRegistrationErrorLogged = false;
    private static Date lastRegistrationErrorDate = null;
    /**
     * Status code of the last EVENT_ON_ERROR that was not hidden as a repeat. It is reset to 0 by
     * initialize, dispose and endCallEnvironment, so the repeated DTMF error is hidden only within
     * one call environment.
     */
    private static int lastErrorCode = 0;

    /**
     * Guards startCallEnvironment and endCallEnvironment so repeated starts or ends do nothing.
     * The two locks stay null unless the matching general setting asked for them.
     */
    private static boolean isCallEnvironmentEstablished = false;
    private static PowerManager.WakeLock wakeLockForCallEnvironment = null;
    private static WifiManager.WifiLock wifiLockForCallEnvironment = null;

    /**
     * In-memory copy of the persisted count. setMissedCallCount updates it and the preferences
     * together, and only broadcasts when the value changes.
     */
    private static int missedCallCount = 0;

    /**
     * Registers the ready-status, call-status, missed-call and error channels, plus the
     * incoming-call channel when the profile enables it, each with its own importance. Below
     * Android 8.0 there are no channels, so it returns at once. It fetches the system manager from
     * the given context rather than the static field, so it works before initialize.
     */
    public static void createNotificationChannelsIfNeeded(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return;
        }

        ManagedLog.d(LOG_TAG, "createNotificationChannelsIfNeeded()");

        String name;
        int importance;
        int lightColor;

        // Local system manager: the static androidNotificationManager may still be null here.
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // ready-status channel
        // ---
        name = StringFormatter.getString(R.string.notification_channel_name_ready_status);
        // MIN importance posts the permanent ready indicator silently and without a status bar
        // icon; with the badge disabled it also stays off the launcher icon.
        importance = android.app.NotificationManager.IMPORTANCE_MIN;
        NotificationChannel notificationChannelReadyStatus = new NotificationChannel(NOTIFICATION_CHANNEL_ID_READY_STATUS, name, importance);
        notificationChannelReadyStatus.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannelReadyStatus);
        // ---

        // call-status channel
        // ---
        name = StringFormatter.getString(R.string.notification_channel_name_call_status);
        // LOW importance shows call status without sound, so the ongoing call is not interrupted
        // by the update.
        importance = android.app.NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannelCallStatus = new NotificationChannel(NOTIFICATION_CHANNEL_ID_CALL_STATUS, name, importance);
        notificationChannelCallStatus.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannelCallStatus);
        // ---

        // incoming-call channel
        // ---
        if (AGEphoneProfile.useIncomingCallNotification())
        {
            name = StringFormatter.getString(R.string.notification_channel_name_incoming_call);
            // HIGH importance lets the incoming call pop up as a heads-up notification. The
            // channel sound is removed just below, and the light is blue.
            importance = android.app.NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannelIncomingCall = new NotificationChannel(NOTIFICATION_CHANNEL_ID_INCOMING_CALL, name, importance);
            notificationChannelIncomingCall.setShowBadge(false);
            notificationChannelIncomingCall.enableLights(true);
            lightColor = Color.BLUE;
            notificationChannelIncomingCall.setLightColor(lightColor);

            // disable sound on channel
            // NOTE - when creating a channel which has already been created this call has no
            // effect.
            notificationChannelIncomingCall.setSound(null, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());

            // Only on this branch does the incoming-call channel get created. When the profile
            // disables incoming call notifications, the channel id is left unregistered by this
            // method.
            notificationManager.createNotificationChannel(notificationChannelIncomingCall);
        }
        // ---

        // missed-call channel
        // ---
        name = StringFormatter.getString(R.string.notification_channel_name_missed_call);
        importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;

        // DEFAULT importance would normally play the default sound; it is removed just below,
        // leaving the blue light as the alert.
        NotificationChannel notificationChannelMissedCall = new NotificationChannel(NOTIFICATION_CHANNEL_ID_MISSED_CALL, name, importance);

        // no sound on this channel
        notificationChannelMissedCall.setSound(null, null);

        notificationChannelMissedCall.enableLights(true);
        lightColor = Color.BLUE;
        notificationChannelMissedCall.setLightColor(lightColor);
        notificationManager.createNotificationChannel(notificationChannelMissedCall);
        // ---

        // error channel
        // ---
        name = StringFormatter.getString(R.string.notification_channel_name_error);
        importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
        // The error channel keeps the platform defaults for sound and lights, since nothing on it
        // is changed.
        NotificationChannel notificationChannelError = new NotificationChannel(NOTIFICATION_CHANNEL_ID_ERROR, name, importance);
        notificationManager.createNotificationChannel(notificationChannelError);
        // ---
    }

    /**
     * Prepares the static state before events are handled. The system manager is stored before the
     * listener is registered, because the listener calls clearMissedCallCount, which uses that
     * manager.
     */
    public static void initialize(Context context)
    {
        ManagedLog.d(LOG_TAG, "initialize()");

        isRegistrationErrorLogged = false;
        lastErrorCode = 0;

        // create android notification manager object
        androidNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Restores the count written by saveMissedCallCount, so the badge number continues where
        // it was before the service stopped.
        missedCallCount = loadMissedCallCount();

        // listen for changes of the call history setting since this influences the handling of the
        // missed call notification badges
        CallHistoryAccessor.addCallHistoryModeChangeListener(callHistoryModeChangeListener);
    }

    /**
     * Resets the static state when the service goes away. missedCallCount is set to 0 directly
     * rather than through setMissedCallCount, so the stored value and any posted notification
     * remain and the next initialize restores the count.
     */
    public static void dispose()
    {
        ManagedLog.d(LOG_TAG, "dispose()");

        isRegistrationErrorLogged = false;
        lastErrorCode = 0;
        lastRegistrationErrorDate = null;
        missedCallCount = 0;

        // Removed before the manager is nulled below, so a later history-mode change can no longer
        // reach clearMissedCallCount with a null manager.
        CallHistoryAccessor.removeCallHistoryModeChangeListener(callHistoryModeChangeListener);

        // check if call environment is still active - this might happen if the service is
        // disposed without a "call disconnect" before.
        if (isCallEnvironmentEstablished)
        {
            ManagedLog.e(LOG_TAG, "Service gets disposed within call!");
            // Releases any held locks and resets the thread priority that the unfinished call left
            // behind.
            endCallEnvironment();

            // ...and making sure our variables are not still set
            isCallEnvironmentEstablished = false;
            wakeLockForCallEnvironment = null;
            wifiLockForCallEnvironment = null;
        }

        // notification manager
        if (androidNotificationManager != null)
        {
            androidNotificationManager = null;
        }
    }

    /**
     * Central dispatcher for service events. The type comes from the "eventType" extra, and group
     * and category come from the static maps, which must contain the type because switching on a
     * null enum throws NullPointerException. Per-group processing runs first, and may mark the
     * event hidden or post notifications. The event is then broadcast unless cancelDispatch is
     * true, and finally failed command confirmations are turned into error events. Derived error
     * events are fed back through this method with cancelDispatch false, so they are broadcast
     * themselves.
     */
    public static void handleEvent(Intent event, Context context, boolean cancelDispatch)
    {
        MessagingTypes.EventType eventType = (MessagingTypes.EventType)event.getSerializableExtra("eventType");
        MessagingTypes.EventGroup eventGroup = MessagingTypes.mappingEventTypeToEventGroup.get(eventType);
        MessagingTypes.EventCategory eventCategory = MessagingTypes.mappingEventTypeToEventCategory.get(eventType);

        ManagedLog.logIntent(LOG_TAG, "handleEvent()", event);

        switch(eventCategory)
        {
            default: break;
        }

        switch (eventGroup)
        {
            case ACCOUNT_SPECIFIC:
            {
                switch(eventType)
                {
                    default:
                        break;
                }
            }

            default: break;
        }

        switch (eventGroup)
        {
            case CALL_SPECIFIC:
            {
                switch(eventType)
                {
                    default:
                        break;
                }
            }

            default: break;
        }

        // hook for general event processing handling
        switch (eventGroup)
        {
            case ACCOUNT_SPECIFIC:
            {
                switch(eventType)
                {
                    // Both account events share this block, but only an unregister carrying
                    // isError true goes on to build an error event. A successful registration does
                    // not clear isRegistrationErrorLogged.
                    case EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL:
                    case EVENT_ON_ACCOUNT_UNREGISTER:
                    {
                        boolean displayAsNotification = false;

                        int accountId = MessagingSystem.getInt(event, "accountId");
                        // If either the current SIP status or the account's data is missing, a
                        // stack trace is printed and the break leaves the inner switch, so no
                        // error event is produced.
                        SipStatus sipStatus = GlobalClassAccess.getSipService().getCurrentSipStatus();
                        if (sipStatus == null)
                        {
                            new NullPointerException().printStackTrace();
                            break;
                        }
                        else
                        {
                            AccountData accountData= sipStatus.getAccountData(accountId);
                            if (null == accountData)
                            {
                                new NullPointerException().printStackTrace();
                                break;
                            }

                            // Taken once and used both for the window check and, when the error is
                            // shown, as the new window start.
                            Date currentDate = new Date();
                            // are we informed that an error occurred during account registration?
                            if (eventType == MessagingTypes.EventType.EVENT_ON_ACCOUNT_UNREGISTER &&
                                MessagingSystem.getBoolean(event, "isError"))
                            {
                                // display errors only if there is no SPAM block time active.
                                // if a SPAM block is active, the error message will be
                                // suppressed.
                                if (isRegistrationErrorLogged &&
                                    ((currentDate.getTime() - lastRegistrationErrorDate.getTime())) <= SPAM_BLOCK_TIME_IN_MS)
                                {
                                    // Inside the window the error is still created and dispatched
                                    // below; only displayAsNotification stays false.
                                    displayAsNotification = false;
                                    ManagedLog.d(LOG_TAG, "NOT Notifying registration error");
                                }
                                else
                                {
                                    // This branch also handles the first error, which guarantees
                                    // lastRegistrationErrorDate is set whenever
                                    // isRegistrationErrorLogged is true. Example: errors at 0 h
                                    // (shown, window starts), 30 h (suppressed, date unchanged)
                                    // and 61 h (61 h minus 0 h exceeds 60 h, so shown and the
                                    // window restarts at 61 h).
                                    lastRegistrationErrorDate = currentDate;
                                    ManagedLog.e(LOG_TAG, "Notifying registration error");
                                    displayAsNotification = true;
                                }

                                // Set after the decision, so only the very first error skips the
                                // time comparison.
                                isRegistrationErrorLogged = true;

                                String text;
                                String userMessage;

                                // The detailed text combines the account URI and its status text;
                                // the short message is a fixed resource string.
                                text = StringFormatter.getString(R.string.registration_error_message_format, accountData.getAccountUri(), accountData.getStatusText());
                                userMessage = StringFormatter.getString(R.string.registration_error_message_short);

                                // The status from the account data becomes the error code. The
                                // last argument is the negation of displayAsNotification, passing
                                // the spam-window outcome along with the error, which is then
                                // dispatched through this same method.
                                ErrorIntent errorEvent = new ErrorIntent(accountData.getStatus(), ManagedLog.LogLevel.ERROR.toInt(), ErrorManager.ErrorType.LOG_TYPE_SIP_REGISTRATION, userMessage, text, text, !displayAsNotification);
                                handleEvent(errorEvent, context, false);
                            }
                        }
                    }
                    // The registration case has no break of its own and falls through to this
                    // default, which ends the inner switch.
                    default: break;
                }
                break;
            }

            case CALL_SPECIFIC:
            {
                switch (eventType)
                {
                    case EVENT_ON_CALL_INCOMING:
                    case EVENT_ON_CALL_OUTGOING_PLACED:
                    {
                        // startCallEnvironment returns early when already established, so an
                        // incoming call during an outgoing one acquires the locks only once.
                        startCallEnvironment();
                        break;
                    }
                    case EVENT_ON_CALL_DISCONNECTED:
                    {
                        GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();

                        // The environment ends only once the overall call state is idle. With two
                        // calls, the first disconnect keeps the locks and the second releases
                        // them.
                        if (sipService.getCurrentSipStatus().getCallStatus().getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE)
                        {
                            endCallEnvironment();
                        }

                        // callId defaults to INVALID_INT when the extra is missing, which skips
                        // the missed-call check below.
                        int callId = event.getIntExtra("callId", MessagingTypes.INVALID_INT);

                        // This data comes from the current status and is handed to
                        // addMissedCallNotification. The missed-call decision itself uses the
                        // previous status.
                        CallDataProvider callData = sipService.getCurrentSipStatus().getCallStatus().getData(callId);

                        // check if missed call badges are activated in the profile settings
                        if (AGEphoneProfile.useMissedCallNotification())
                        {
                            // check if call id is valid
                            if (callId != MessagingTypes.INVALID_INT)
                            {
                                // get previous status of call, since for disconnected calls the
                                // information does not exist in current status anymore
                                SipStatus sipStatus = sipService.getLastSipStatus();
                                CallDataProvider call = sipStatus.getCallData(callId);

                                // check if this call was a missed call
                                if (call.isMissedCall())
                                {
                                    // Only reached when the profile enables missed call
                                    // notifications and the previous status marks the call as
                                    // missed.
                                    addMissedCallNotification(callData);
                                }
                            }
                        }

                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }

            case TRANSPORT_SPECIFIC:
            {
                switch (eventType)
                {
                    case EVENT_ON_TRANSPORT_STATE_CHANGED:
                    {
                        // The transport state arrives as an int and is mapped back to its enum;
                        // the code, flag and type name are used for logging and the restart
                        // decision.
                        SipTypes.TransportState transportState = SipTypes.TransportState.fromInt(MessagingSystem.getInt(event,
                                "transportState"));
                        int lastStatusCode = MessagingSystem.getInt(event,
                                "transportStatusCode");
                        boolean didWeClearThisTransport = MessagingSystem.getBoolean(event,
                                "transportDidWeClearThisTransport");
                        String typeName = MessagingSystem.getString(event,
                                "transportTypeName");

                        boolean restartWhenTransportDisconnected;
                        try
                        {
                            restartWhenTransportDisconnected =
                                    ApplicationBase.getSettingsAccessor().readCurrentProfileBooleanValue(
                                            SettingPaths.ProfileSettingPath.NETWORK_RESTART_WHEN_TRANSPORT_DISCONNECTED);
                        } catch (Exceptions.SettingBaseException e)
                        {
                            // If the setting cannot be read, no restart is attempted and the
                            // failure is reported as a warning.
                            restartWhenTransportDisconnected = false;
                            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
                        }

                        ManagedLog.i(LOG_TAG, "onTransportStateChanged() transportState: %s, lastStatusCode: %d, didWeClearThisTransport: %b, typeName: %s, restartWhenTransportDisconnected: %s",
                                transportState.name(), lastStatusCode, didWeClearThisTransport, typeName,
                                restartWhenTransportDisconnected);

                        CallStatus globalCallStatus;

                        // was this transport state change from an external source?
                        // => otherwise, we were the ones disconnecting the transport ourselves.
                        if (transportState == SipTypes.TransportState.DISCONNECTED &&
                            didWeClearThisTransport == false &&
                            // optionally recover from unexpected transport disconnect:
                            restartWhenTransportDisconnected)
                        {
                            // restart the SIP manager to recover the connection which was
                            // unexpectedly disconnected.
                            // => don't restart SipManager if we would abort calls.
                            globalCallStatus = GlobalClassAccess.getSipService().getService().currentSipStatus.getCallStatus();

                            // The busy call count is only logged; the restart decision below
                            // depends on the overall call state alone.
                            ManagedLog.d(LOG_TAG, "overallCallState: %s, totalBusyCallCount: %d",
                                globalCallStatus.getOverallCallState().name(), globalCallStatus.getTotalBusyCallCount());

                            // Restarting the SIP manager would drop active calls, so a restart is
                            // only requested when the overall state is idle.
                            boolean isCurrentlyNoCallActive = globalCallStatus.getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE;

                            // restart SipManager if no call is currently active
                            if (isCurrentlyNoCallActive)
                            {
                                ManagedLog.i(LOG_TAG, "onTransportStateChanged() transport was disconnected, and there are currently no ongoing calls. Will restart SipManager for recovery...");

                                // The restart is requested by broadcasting a command intent rather
                                // than a direct call. The reason is sent as the enum's name
                                // string, with an empty reference identifier.
                                ActivityCommandIntent sipManagerRestartCommandIntent = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART);
                                sipManagerRestartCommandIntent.putExtra("distributeIntentIfLibraryIsOffline", true);
                                sipManagerRestartCommandIntent.putExtra("restartReason", SipManagerRestartCommandQueue.RestartReason.NETWORK_STATE_CHANGED.name());
                                sipManagerRestartCommandIntent.putExtra("referenceIdentifier", "");
                                MessagingSystem.sendBroadcastWithReceiverPermission(sipManagerRestartCommandIntent);
                            }
                        }

                        break;
                    }
                    default: break;
                }
                break;
            }

            case OTHER:
            {
                switch (eventType)
                {
                    case EVENT_ON_ERROR:
                    {
                        try
                        {
                            // Hides only back-to-back repeats of the DTMF 2833 error. For example,
                            // with codes DTMF, DTMF, X, DTMF, the second DTMF is hidden while the
                            // first and last are shown, because X replaced lastErrorCode. The
                            // break skips the update, so the stored code stays DTMF during a run
                            // of repeats.
                            int statusCode = MessagingSystem.getInt(event, "statusCode");

                            // hide the DTMF 2833 error if it repeats
                            if (statusCode == lastErrorCode && statusCode == SipTypes.SIP_MANAGER_ERROR_CODE_DTMF_2833_UNSUPPORTED_BY_REMOTE)
                            {
                                ManagedLog.i(LOG_TAG, "Hiding repetitive SIP_MANAGER_ERROR_CODE_DTMF_2833_UNSUPPORTED_BY_REMOTE");
                                ErrorIntent.setHideFromUser(event, true);
                                // The event is still broadcast below; it only carries the hide
                                // flag.
                                break;
                            }
                            lastErrorCode = statusCode;

                            ErrorManager.ErrorType errorType = ErrorManager.ErrorType.fromInt(MessagingSystem.getInt(event, "errorType"));
                            String notificationMessage = MessagingSystem.getString(event, "notificationMessage");
                            String logMessage = MessagingSystem.getString(event, "logMessage");

                            // Invalid-URI errors from the SIP manager are hidden when either the
                            // notification or the log message mentions AccountAdd. Other errors
                            // pass through unchanged.
                            if (errorType == ErrorManager.ErrorType.LOG_TYPE_SIP_MANAGER_ERROR && statusCode == SipTypes.SIP_MANAGER_ERROR_CODE_INVALID_URI &&
                                (notificationMessage.contains("AccountAdd") || logMessage.contains("AccountAdd")))
                            {
                                ManagedLog.i(LOG_TAG, "Hiding AccountAdd error");
                                ErrorIntent.setHideFromUser(event, true);
                            }
                        }
                        catch (InvalidParameterException e)
                        {
                            // If an extra cannot be read, processing ends with an unchecked
                            // exception, so the event is neither broadcast nor post-processed.
                            throw new RuntimeException();
                        }
                        break;
                    }
                    case EVENT_ON_CALL_FILTERED:
                    {
                        // Filtered calls only lead to a missed-call notification when the profile
                        // both records them in the call history and uses missed call
                        // notifications.
                        if (AGEphoneProfile.isWriteCallHistoryForFilteredCalls() &&
                            AGEphoneProfile.useMissedCallNotification())
                        {
                            try
                            {
                                int callId = MessagingSystem.getCallId(event);
                                SipTypes.FilterReason filterReason = SipTypes.FilterReason.fromInt(MessagingSystem.getInt(event, "filterReason"));

                                ManagedLog.d(LOG_TAG, "OnCallFiltered() call_id = %d, reason = %s", callId, filterReason.name());

                                if (callId != MessagingTypes.INVALID_INT)
                                {
                                    // Only the busy, video and calling-rule filter reasons count
                                    // as missed calls; any other reason is only logged.
                                    switch (filterReason)
                                    {
                                        case BUSY:
                                        case HAS_VIDEO:
                                        case CALLING_RULES:
                                        {
                                            ManagedLog.d(LOG_TAG, "OnCallFiltered() Displaying missed call notification for filtered call %d...", callId);
                                            // The call data is read from the call status carried
                                            // inside the event, not from the service's current
                                            // status, and must be valid and marked missed.
                                            CallDataProvider callData = CallStatus.readFromIntent(event).getData(callId);
                                            if (callData.isValid() && callData.isMissedCall())
                                            {
                                                addMissedCallNotification(callData);
                                            }
                                            break;
                                        }
                                        default:
                                        {
                                            ManagedLog.d(LOG_TAG, "OnCallFiltered() NOT displaying missed call notification for call %d", callId);
                                            break;
                                        }
                                    }
                                }
                            }
                            catch (InvalidParameterException e)
                            {
                                // A failure here is reported, but the event is still broadcast
                                // below.
                                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Error while creating history entry for disconnected call");
                            }
                        }
                        break;
                    }
                    default: break;
                }
                break;
            }

            default: break;
        }

        if (!cancelDispatch)
        {
            // Broadcasting after the processing above means receivers already see any hide flag
            // that was set and any notification that was posted.
            MessagingSystem.sendOrderedBroadcastWithReceiverPermission(event);
        }
        else
        {
            ManagedLog.i(LOG_TAG, "handleEvent() Event was cancelled");
        }

        // final hook for post-receiver and special event processing
        switch (eventCategory)
        {
            case SIP_COMMAND_CONFIRMATION:
            {
                // A nonzero status in a command confirmation means the command failed. Because
                // this runs after the broadcast, receivers get the confirmation first and the
                // derived error event second.
                int statusCode = MessagingSystem.getInt(event, "statusCode");
                if (statusCode != 0)
                {
                    ErrorIntent errorIntent = new ErrorIntent(statusCode, 1,
                            ErrorManager.ErrorType.LOG_TYPE_SIP_MANAGER_ERROR,
                            MessagingSystem.getString(event, "statusMessage"),
                            MessagingSystem.getString(event, "userMessage"),
                            MessagingSystem.getString(event, "fullMessage"));
                    handleEvent(errorIntent, context, false);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Prepares the device for a call from the current general settings: an optional screen wake
     * lock, an optional high-performance Wi-Fi lock, and an urgent-audio priority for the calling
     * thread. Process.setThreadPriority affects only the thread that runs this, which is the one
     * handling the call event. The flag is set even when neither lock is enabled, so
     * endCallEnvironment still resets the priority.
     */
    private static void startCallEnvironment()
    {
        if (isCallEnvironmentEstablished)
        {
            // already started - nothing to do
            return;
        }

        ManagedLog.d(LOG_TAG, "Starting call environment");

        // Settings are read on each start, so a changed lock preference applies from the next call
        // on.
        CurrentGeneralSettings currentGeneralSettings = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor());

        PowerManager powerManager = (PowerManager) ApplicationBase.getContext().getSystemService(Context.POWER_SERVICE);

        if (currentGeneralSettings.getUseWakeLockForCallEnvironment())
        {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] startCallEnvironment() Acquiring Wakelock for Call Environment...");

            // keep the screen (dimmed) on during the call and wake the device up
            @SuppressWarnings("deprecation")
            int wakeLockFlag = PowerManager.SCREEN_DIM_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
            // With ON_AFTER_RELEASE the screen stays on briefly after the lock is released,
            // instead of turning off the moment the call ends.
            wakeLockForCallEnvironment = powerManager.newWakeLock(wakeLockFlag, "AGEphoneCallWakeLock");
            // Acquired without a timeout, so it is held until endCallEnvironment releases it.
            wakeLockForCallEnvironment.acquire();
        }
        else
        {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] startCallEnvironment() NOT acquiring Wakelock for Call Environment.");
        }

        if (currentGeneralSettings.getUseWifiLockForCallEnvironment())
        {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] startCallEnvironment() Acquiring high performance Wifilock for Call Environment...");

            @SuppressWarnings("ConstantConditions")
            WifiManager wifiManager = (WifiManager) ApplicationBase.getContext()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int wifiMode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
            // High-performance mode keeps the Wi-Fi radio fully active while the lock is held, as
            // a call's audio stream needs.
            wifiLockForCallEnvironment = wifiManager.createWifiLock(wifiMode, "AGEphoneInCallWifiLock");
            wifiLockForCallEnvironment.acquire();
        }
        else
        {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] startCallEnvironment() NOT acquiring high performance Wifilock for Call Environment.");
        }

        // raise the priority of the thread while on call
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        isCallEnvironmentEstablished = true;
    }

    /**
     * Undoes startCallEnvironment: each lock is released only if it exists and is held, then
     * dropped so the next start creates a fresh one, and the priority returns to default. Calling
     * it without a started environment only logs a warning. lastErrorCode is reset here so
     * repeated-error hiding starts over with the next call.
     */
    private static void endCallEnvironment()
    {
        if (!isCallEnvironmentEstablished)
        {
            ManagedLog.w(LOG_TAG, "endCallEnvironment() Call Environment not started");
            return;
        }

        ManagedLog.d(LOG_TAG, "endCallEnvironment() Stopping call environment");

        // always check for isHeld() since if wakelock acquiring was disabled in settings, no acquire() was called
        if (wakeLockForCallEnvironment != null)
        {
            if (wakeLockForCallEnvironment.isHeld())
            {
                ManagedLog.v(LOG_TAG, "[WAKELOCK] endCallEnvironment() Releasing Wakelock for Call Environment...");
                wakeLockForCallEnvironment.release();
            }
            else
            {
                ManagedLog.v(LOG_TAG, "[WAKELOCK] endCallEnvironment() Wakelock for Call Environment was not acquired.");
            }

            ManagedLog.v(LOG_TAG, "[WAKELOCK] endCallEnvironment() Removing Wakelock for Call Environment...");
            // Dropping the reference lets the next startCallEnvironment create a new lock instead
            // of reusing this one.
            wakeLockForCallEnvironment = null;
        }
        else
        {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] endCallEnvironment() Wakelock for Call Environment was not created.");
        }

        // always check for isHeld() since if wakelock acquiring was disabled in settings, no acquire() was called
        if (wifiLockForCallEnvironment != null)
        {
            if (wifiLockForCallEnvironment.isHeld())
            {
                ManagedLog.v(LOG_TAG, "[WAKELOCK] endCallEnvironment() Releasing high performance Wifilock for Call Environment...");
                wifiLockForCallEnvironment.release();
            }
            else
            {
                ManagedLog.v(LOG_TAG, "[WAKELOCK] endCallEnvironment() high performance Wifilock for Call Environment was not acquired.");
            }

            ManagedLog.v(LOG_TAG, "[WAKELOCK] endCallEnvironment() Removing high performance Wifilock for Call Environment...");
            wifiLockForCallEnvironment = null;
        }
        else
        {
            ManagedLog.v(LOG_TAG, "[WAKELOCK] endCallEnvironment() high performance Wifilock for Call Environment was not created.");
        }

        // reset the priority of the thread to its normal state
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

        isCallEnvironmentEstablished = false;

        // The first DTMF 2833 error of the next call is therefore shown again, even if the last
        // error of this call was the same code.
        lastErrorCode = 0;
    }

    /**
     * @return The current missed call count.
     */
    static int getMissedCallCount()
    {
        // Package-private read of the in-memory value, which is already current before the
        // asynchronous preference write completes.
        return missedCallCount;
    }

    /**
     * Update missed call count and notify listeners with an EVENT_UPDATED_MISSED_CALL_COUNT
     * broadcast. Does nothing if the value would not be changed.
     * @param count The new missed call count. Set 0 to reset.
     */
    private static void setMissedCallCount(int count)
    {
        //noinspection ConstantConditions
        if (count != missedCallCount)
        {
            // Memory, storage and listeners are updated in that order. An equal value changes
            // nothing; for example, clearing when the count is already 0 sends no broadcast.
            missedCallCount = count;

            saveMissedCallCount();

            Intent updateBroadcast = new ServiceEventIntent(MessagingTypes.EventType.EVENT_UPDATED_MISSED_CALL_COUNT);
            updateBroadcast.putExtra("missedCallCount", count);
            MessagingSystem.sendBroadcastWithReceiverPermission(updateBroadcast);
        }
    }

    /**
     * Clear missed call count and associated notifications.
     */
    public static void clearMissedCallCount()
    {
        // clear missed call notification from android phone.
        androidNotificationManager.cancel(NOTIFICATION_ID_MISSED_CALL);

        // The notification is cancelled before the count is reset; this needs initialize to have
        // set the manager.
        setMissedCallCount(0);
    }

    /**
     * Increment the current missed call count by one.
     * @return The incremented missed call count.
     */
    private static int incrementMissedCallCount()
    {
        // Example: a stored count of 2 becomes 3, is persisted and broadcast, and 3 is returned so
        // the caller can show it on the notification.
        int newMissedCallCount = missedCallCount + 1;
        setMissedCallCount(newMissedCallCount);
        return newMissedCallCount;
    }

    private static int loadMissedCallCount()
    {
        int mode = Context.MODE_PRIVATE;
        // The same private preferences file is used by load and save; a missing key yields 0.
        SharedPreferences prefs = ApplicationBase.getContext().getSharedPreferences(PREFERENCES_NAME, mode);

        return prefs.getInt(PREFERENCES_MISSED_CALL_COUNT, 0);
    }

    private static void saveMissedCallCount()
    {
        int mode = Context.MODE_PRIVATE;
        SharedPreferences.Editor editor = ApplicationBase.getContext().getSharedPreferences(PREFERENCES_NAME, mode).edit();

        editor.putInt(PREFERENCES_MISSED_CALL_COUNT, missedCallCount);
        // apply() writes in the background, which is enough because readers in this process use
        // missedCallCount directly.
        editor.apply();
    }

    /**
     * Posts the missed-call notification unless the global hide setting is on. If that setting
     * cannot be read, it reports a warning and returns, leaving the count unchanged. A hidden
     * notification also leaves the count unchanged, so the badge only counts calls that were
     * shown. All missed calls share one notification id, so each call replaces the previous
     * notification with an updated one.
     */
    private static void addMissedCallNotification(CallDataProvider call)
    {
        boolean hideMissedCallNotifications;

        try
        {
            hideMissedCallNotifications = ApplicationBase.getSettingsAccessor().readGlobalBooleanValue(SettingPaths.GlobalSettingPath.GENERAL_HIDE_MISSED_CALL_NOTIFICATIONS);
        } catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
            return;
        }

        // if missed call notifications get displayed, show them, otherwise ignore them
        if (hideMissedCallNotifications == false)
        {
            Context context = ApplicationBase.getContext();
            int smallIcon = R.drawable.missed_call_notification;
            CharSequence tickerText = StringFormatter.getString(R.string.missed_call_ticker_text);
            long when = System.currentTimeMillis();
            CharSequence contentTitle = StringFormatter.getString(R.string.missed_call_heading);
            CharSequence contentText = StringFormatter.getString(R.string.missed_call_text);

            // Tapping the notification opens whatever content the SIP service supplies for missed
            // calls.
            PendingIntent notificationContent = GlobalClassAccess.getSipService().getMissedCallNotificationContent();

            NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_MISSED_CALL);

            notificationCompatBuilder.setSmallIcon(smallIcon);
            notificationCompatBuilder.setColor(ContextCompat.getColor(context, R.color.profile_default_theme_color));

            notificationCompatBuilder.setTicker(tickerText);
            notificationCompatBuilder.setWhen(when);
            notificationCompatBuilder.setContentTitle(contentTitle);
            notificationCompatBuilder.setContentText(contentText);
            notificationCompatBuilder.setContentIntent(notificationContent);
            // Tapping dismisses the notification, but the stored count only returns to 0 through
            // clearMissedCallCount.
            notificationCompatBuilder.setAutoCancel(true);

            // The badge number needs call history and missed call badges enabled in the profile
            // and a history mode other than NONE. This is why the mode listener clears the count
            // when the mode becomes NONE.
            boolean doDisplayMissedCallBadges =
                    AGEphoneProfile.useCallHistory() &&
                    AGEphoneProfile.useMissedCallBadge() &&
                    CallHistoryAccessor.getCallHistoryMode() != SipGeneralSettings.CallHistoryMode.NONE;
            if (doDisplayMissedCallBadges)
            {
                int currentMissedCallCount = incrementMissedCallCount();
                // Example: the third missed call since the last clear shows the number 3. Without
                // badges the count stays as it was and no number is set.
                notificationCompatBuilder.setNumber(currentMissedCallCount);
            }

            Notification notification = notificationCompatBuilder.build();

            if (androidNotificationManager != null)
            {
                // Without initialize the manager is null, and the notification is built but not
                // posted.
                androidNotificationManager.notify(NOTIFICATION_ID_MISSED_CALL, notification);
            }
        }
    }

    /**
     * shows a notification to the user informing about very severe errors.
     * @param userMessage The message to display.
     */
    public static int addErrorNotification(String userMessage)
    {
        // Uses the static manager, so it must run after initialize.
        return addErrorNotification(userMessage, androidNotificationManager);
    }

    /**
     * shows a notification to the user informing about very severe errors.
     * @param userMessage The message to display.
     * @param androidNotificationManager Send notification via this NotificationManager.
     */
    public static int addErrorNotification(String userMessage, android.app.NotificationManager androidNotificationManager)
    {
        Context context = ApplicationBase.getContext();
        int smallIcon = R.drawable.error_notification;
        CharSequence tickerText = StringFormatter.getString(R.string.error_ticker_text);
        long when = System.currentTimeMillis();
        CharSequence contentTitle = StringFormatter.getString(R.string.error_heading);
        CharSequence contentText = userMessage;

        Intent notificationIntent = new Intent();
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent made from
        // the same empty intent. FLAG_IMMUTABLE is added only from API 23 on, where the constant
        // exists.
        PendingIntent notificationContent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_ERROR)

                .setSmallIcon(smallIcon)
                .setColor(ContextCompat.getColor(context, R.color.profile_default_theme_color))

                .setTicker(tickerText)
                .setWhen(when)

                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(notificationContent)

                .setAutoCancel(true)
                .build();

        final int NOTIFICATION_ID = NOTIFICATION_ID_ERROR;
        ManagedLog.v(LOG_TAG, "[NOTIFICATION] addErrorNotification() title = " + contentTitle + ", text = " + contentText);
        ManagedLog.v(LOG_TAG, "[NOTIFICATION] addErrorNotification() notifying id = " + NOTIFICATION_ID);
        androidNotificationManager.notify(NOTIFICATION_ID, notification);

        return NOTIFICATION_ID;
    }

    /**
     * Builds the ongoing incoming-call notification with a full-screen intent and hang-up and
     * accept actions. The two asynchronous operations are used only if already done: otherwise the
     * notification has no contact picture, and the remote user id serves as the title. Because the
     * id is fixed, posting again after the operations finish replaces the earlier notification in
     * place.
     */
    public static int showIncomingCallNotification(CallDataProvider callData, PendingOperation<String> remoteUriMainString)
    {
        Context context = ApplicationBase.getContext();

        android.app.NotificationManager systemNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int resIconId = R.drawable.sip_service_state_icon_ready_state_ringing;

        long notificationPostedDate = System.currentTimeMillis();

        Bitmap contactPictureBitmap = null;
        // The picture needs both the contact lookup and the picture load finished, and even then
        // bitmapOrNull may be null, which leaves the large icon empty.
        if (callData.getContactData().isDone() && callData.getContactData().getCurrentValue().loadContactPictureOrNull().isDone())
        {
            contactPictureBitmap = callData.getContactData().getCurrentValue().loadContactPictureOrNull().getCurrentValue().bitmapOrNull;
        }
        else
        {
            ManagedLog.d(LOG_TAG, "[NOTIFICATION] showIncomingCallNotification() contact picture operation is not done yet");
        }

        String contentTitleString = "";
        if (remoteUriMainString.isDone())
        {
            contentTitleString = remoteUriMainString.getCurrentValue();
        }
        else
        {
            ManagedLog.d(LOG_TAG, "[NOTIFICATION] showIncomingCallNotification() main remote info operation is not done yet");
            contentTitleString = callData.getRemoteInfo().getUserId();
        }

        CharSequence contentTitle = contentTitleString;
        CharSequence contentText = StringFormatter.getString(R.string.notification_incoming_call_content_text);

        GlobalClassAccess.SipServiceInterface sipService = GlobalClassAccess.getSipService();
        PendingIntent notificationContent = sipService.getIncomingCallNotificationContent(callData);
        // Every pending intent, including both action targets, comes from the SIP service for this
        // call, so the notification holds no call logic itself.
        PendingIntent notificationContentFullScreen = sipService.getIncomingCallNotificationFullScreenContent(callData);

        PendingIntent actionHangupContent = sipService.getIncomingCallNotificationActionHangupContent(callData);
        PendingIntent actionAcceptContent = sipService.getIncomingCallNotificationActionAcceptContent(callData);

        // decline current call
        NotificationCompat.Action actionHangup = new NotificationCompat.Action.Builder(R.drawable.ic_notification_disconnect,
                getColoredText(context, R.string.hangup, R.color.notification_action_dismiss),
                actionHangupContent)
                .build();

        // accept current call
        NotificationCompat.Action actionAccept = new NotificationCompat.Action.Builder(R.drawable.ic_notification_connect,
                getColoredText(context, R.string.accept, R.color.notification_action_accept),
                actionAcceptContent)
                .build();

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_INCOMING_CALL);
        notificationCompatBuilder.setSmallIcon(resIconId);

        // A null bitmap passes through getCircledBitmap as null, so no large icon is shown.
        Bitmap contactPicture = getCircledBitmap(contactPictureBitmap);
        notificationCompatBuilder.setLargeIcon(contactPicture);
        notificationCompatBuilder.setColor(ContextCompat.getColor(context, R.color.profile_default_theme_color));

        notificationCompatBuilder.setWhen(notificationPostedDate);
        notificationCompatBuilder.setContentTitle(contentTitle);
        notificationCompatBuilder.setContentText(contentText);
        notificationCompatBuilder.setContentIntent(notificationContent);
        // With the high-priority flag the system may start the full-screen content directly, for
        // example on a locked screen, instead of only showing the notification.
        notificationCompatBuilder.setFullScreenIntent(notificationContentFullScreen, true);

        notificationCompatBuilder.addAction(actionHangup);
        notificationCompatBuilder.addAction(actionAccept);

        // An ongoing notification cannot be swiped away; it stays until
        // cancelIncomingCallNotification cancels its id.
        notificationCompatBuilder.setOngoing(true);

        Notification notification = notificationCompatBuilder.build();

        final int NOTIFICATION_ID = NOTIFICATION_ID_CALL_INCOMING;

        ManagedLog.v(LOG_TAG, "[NOTIFICATION] showIncomingCallNotification() title = " + contentTitle + ", text = " + contentText);
        ManagedLog.v(LOG_TAG, "[NOTIFICATION] showIncomingCallNotification() notifying id = " + NOTIFICATION_ID);
        systemNotificationManager.notify(NOTIFICATION_ID, notification);

        return NOTIFICATION_ID;
    }

    /**
     * Fetches the system manager itself, so it works regardless of initialize or dispose.
     */
    public static void cancelIncomingCallNotification()
    {
        android.app.NotificationManager systemNotificationManager = (android.app.NotificationManager) ApplicationBase.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        systemNotificationManager.cancel(NOTIFICATION_ID_CALL_INCOMING);
    }

    /**
     * Returns a square copy masked to a circle, without scaling. The source is drawn at its own
     * size onto a canvas with sides equal to the smaller dimension, so the rest is clipped.
     * Example: a 200x100 picture gives a 100x100 bitmap showing the left 100x100 area, masked by a
     * circle of radius 50 centred at (50, 50).
     */
    private static Bitmap getCircledBitmap(Bitmap bitmap)
    {
        // no picture available
        if (bitmap == null)
        {
            return null;
        }

        // get the smallest dimension for circle cutting
        int smallestDimension = Math.min(bitmap.getWidth(), bitmap.getHeight());

        // cut the bitmap to a circle
        Bitmap contactPictureRounded = Bitmap.createBitmap(smallestDimension, smallestDimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(contactPictureRounded);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so everything outside the circle drawn next stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);

        float ovalEndSize = ((float) smallestDimension / 2);

        // Draws the opaque circle that acts as the mask for the picture.
        canvas.drawCircle(ovalEndSize, ovalEndSize, ovalEndSize, paint);

        // SRC_IN keeps picture pixels only where the circle is already opaque, which cuts the
        // picture to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return contactPictureRounded;
    }

    /**
     * Wraps a string resource in a span colored with the given color resource. From API 25 on the
     * whole text is colored; below that the text is returned without a color.
     */
    private static Spannable getColoredText(Context context, int stringResourceId, int colorResourceId)
    {
        Spannable spanValue = new SpannableString(context.getText(stringResourceId));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            // color the action text; on older devices only the color of the notification builder is used
            spanValue.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorResourceId)),
                    0, spanValue.length(), 0 /* flags */);
        }

        return spanValue;
    }

    /**
     * Single-intent form of the method below, giving one stack of one activity.
     */
    public static PendingIntent createUniquePendingIntentForActivity(
            Intent intentToStart)
    {
        return createUniquePendingIntentForActivities(intentToStart);
    }

    /**
     * Each call picks a random request code, so two calls normally yield separate pending intents.
     * Only a repeated random value together with an equal intent would make FLAG_UPDATE_CURRENT
     * update the existing one with the new extras.
     */
    public static PendingIntent createUniquePendingIntentForActivities(
            Intent... intentsToStart)
    {
        // a random request code is used so that each created pending intent is separate from
        // the others instead of replacing an existing one.
        return PendingIntent.getActivities(ApplicationBase.getContext(),
                new Random().nextInt(), intentsToStart, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
