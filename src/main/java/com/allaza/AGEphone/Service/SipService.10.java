package com.allaza.AGEphone.Service;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DeviceInfo;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.NetworkProfileInteraction;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Push.PushStatus;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SipService extends Service implements GlobalClassAccess.SipServiceInterface, ApplicationBase.ApplicationUserInterface {
    /**
     * Is the connectivity manager for this service. It provides the current connectivity status.
     */
    private ServiceConnectivityManager serviceConnectivityManager;

    /**
     * Holds the setting path to the volume of the microphone.
     */
    private IndexedPath settingPathVolumeMicrophone;

    /**
     * Holds the setting path to the volume of the speaker.
     */
    private IndexedPath settingPathVolumeSpeaker;

    /**
     * Initialized to null, so callers of the getter must handle null.
     */
    private ObjectMap<SettingPaths.ProfileSettingPath> currentAccountProfileSettingOverrides = null;

    /**
     * Initialized to null, so callers of the getter must handle null.
     */
    private Bundle currentAccountAdditionalParams = null;

    // -----------------------------------------------------------------------
    // methods
    // -----------------------------------------------------------------------

    public ObjectMap<SettingPaths.ProfileSettingPath> getCurrentAccountProfileSettingOverrides()
    {
        return currentAccountProfileSettingOverrides;
    }

    public Bundle getCurrentAccountAdditionalParams()
    {
        return currentAccountAdditionalParams;
    }

    @Override
    public void addCustomEventHandler(ActivityBroadcastReceiver.CustomServiceEventHandler customIntentHandler)
    {
        customEventHandlerCollection.addListener(customIntentHandler);
    }

    @Override
    public void removeCustomEventHandler(ActivityBroadcastReceiver.CustomServiceEventHandler customIntentHandler)
    {
        customEventHandlerCollection.removeListener(customIntentHandler);
    }

    /**
     * Read-modify-write on the persisted counter. commit() writes synchronously, so the new count
     * is already stored if the process dies right after this call.
     */
    private void addStartupAttempt()
    {
        ManagedLog.vTagged("SipService", "StartupAttemptLimit", "adding startup attempt...");

        SharedPreferences sharedPreferences =
                this.getSharedPreferences("SipService", DeviceInfo.getModeForSharedPreferences());
        int currentStartupAttempt = sharedPreferences.getInt("StartupAttempt", 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("StartupAttempt", currentStartupAttempt + 1);
        editor.commit();
    }

    /**
     * Instance shortcut that uses this service as the context.
     */
    private void clearStartupAttempts()
    {
    	SipService.clearStartupAttempts(this);
    }

    /**
     * Clears the save data stored in the shared preferences regarding the count of startup attempts.
     * @param context The Android context for current component to be able to retrieve an instance of the shared preferences.
     */
    public static void clearStartupAttempts(Context context)
    {
        ManagedLog.iTagged("SipService", "LIFECYCLE", "[STARTUP_ATTEMPTS] clearStartupAttempts() Clearing startup attempts...");

        int mode = DeviceInfo.getModeForSharedPreferences();
        if (null == context)
        {
            ManagedLog.eTagged("SipService", "LIFECYCLE", "[STARTUP_ATTEMPTS] clearStartupAttempts() No valid context.");
            // With no context, nothing is written and the stored count keeps its previous value.
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("SipService", mode);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        int newValue = 0;
        editor.putInt("StartupAttempt", newValue);
        editor.commit();
    }

    /**
     * Instance shortcut that uses this service as the context.
     */
    private boolean didStartupAttemptsExceedLimit()
    {
    	return SipService.didStartupAttemptsExceedLimit(this);
    }

    /**
     * Retrieves the save data stored in the shared preferences regarding the count of startup attempts and compares it to a defined limit.
     * @param context The Android context for current component to be able to retrieve an instance of the shared preferences.
     * @return true if the count of startup attempts exceeded the defined limit, false otherwise.
     */
    public static boolean didStartupAttemptsExceedLimit(Context context)
    {
        int mode = DeviceInfo.getModeForSharedPreferences();
        if (null == context)
        {
            ManagedLog.eTagged("SipService", "LIFECYCLE", "[STARTUP_ATTEMPTS] didStartupAttemptsExceedLimit() No valid context.");
            // Without a context the attempts cannot be read, so this reports "not exceeded" rather
            // than blocking startup.
            return false;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("SipService", mode);

        int startupAttempts = sharedPreferences.getInt("StartupAttempt", 0);
        // The check is strictly greater than the limit. Counts 0 to 2 pass and the third recorded
        // attempt without a clear (count 3) is the first to exceed it.
        int startupAttemptLimit = 2;
        boolean ret = startupAttempts > startupAttemptLimit;

        ManagedLog.iTagged("SipService", "LIFECYCLE", "[STARTUP_ATTEMPTS] didStartupAttemptsExceedLimit() startupAttempts = " + startupAttempts + ", limit = " + startupAttemptLimit + ", didExceedLimit = " + ret);

        return ret;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        ManagedLog.d("SipService", "onTaskRemoved()");

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public SipService getService() { return this; }

    /**
     * Always valid while the service object exists.
     */
    @Override
    public boolean isValid() { return true; }

    @Override
    public void onGlobalAccessActivation() {}

    @Override
    public void onGlobalAccessDeactivation() {}

    /**
     * Provides the current connectivity status, or NOT_CONNECTED if there is no connectivity manager.
     * @return current connectivity status
     */
    @Override
    public ServiceConnectivityManager.ConnectivityStatus getCurrentConnectivityStatus()
    {
        // Default used while no connectivity manager exists.
        ServiceConnectivityManager.ConnectivityStatus connectivityStatus = ServiceConnectivityManager.ConnectivityStatus.NOT_CONNECTED;

        if (null != serviceConnectivityManager)
        {
            connectivityStatus = serviceConnectivityManager.getCurrentConnectivityStatus();
        }

        return connectivityStatus;
    }

    /**
     * Adds a new listener for Connectivity Change events.
     * @param connectivityChangeListener the listener to be added
     * @return true in case the listener has been added, false otherwise
     */
    @Override
    public boolean addConnectivityChangeListener(ServiceConnectivityManager.ConnectivityChangeListener connectivityChangeListener)
    {
        boolean wasListenerAdded = false;

        // Before the connectivity manager exists, listeners are not kept for later. Callers get
        // false and must add the listener again.
        if (null != serviceConnectivityManager)
        {
            wasListenerAdded = serviceConnectivityManager.addConnectivityChangeListener(connectivityChangeListener);
        }

        return wasListenerAdded;
    }

    /**
     * Removes a listener for ConnectivityChange events.
     * @param connectivityChangeListener the listener to be removed
     * @return true in case the listener has been removed, false otherwise
     */
    @Override
    public boolean removeConnectivityChangeListener(ServiceConnectivityManager.ConnectivityChangeListener connectivityChangeListener)
    {
        boolean wasListenerRemoved = false;

        // Without a connectivity manager nothing can be removed, so this returns false.
        if (null != serviceConnectivityManager)
        {
            wasListenerRemoved = serviceConnectivityManager.removeConnectivityChangeListener(connectivityChangeListener);
        }

        return wasListenerRemoved;
    }

    @Override
    public PendingIntent getServiceStateNotificationContent()
    {
        PendingIntent pendingIntent;

        Intent startMainActivityIntent;
        if (AGEphoneProfile.canSipServiceStateNotificationOpenAGEphone())
        {
            startMainActivityIntent = ApplicationBase.retrieveIntentToStartMainActivity();
        }
        else
        {
            // empty intent, the notification opens nothing
            startMainActivityIntent = new Intent();
        }

        pendingIntent = NotificationManager.createUniquePendingIntentForActivity(startMainActivityIntent);

        return pendingIntent;
    }

    @Override
    public PendingIntent getMissedCallNotificationContent()
    {
        // open the history tab when the user taps on the notification
        int state = 0;
        Intent startMainActivityIntent = ApplicationBase.retrieveIntentToStartMainActivity(CustomTabHost.TabType.HISTORY, state, "missedCallNotification");

        PendingIntent pendingIntent = NotificationManager.createUniquePendingIntentForActivity(startMainActivityIntent);
        return pendingIntent;
    }

    @Override
    public PendingIntent getIncomingCallNotificationContent(CallDataProvider callData)
    {
        Intent startMainActivityIntent = ApplicationBase.retrieveIntentToStartMainActivity();
        PendingIntent pendingIntent = NotificationManager.createUniquePendingIntentForActivity(startMainActivityIntent);

        return pendingIntent;
    }

    @Override
    public PendingIntent getIncomingCallNotificationFullScreenContent(CallDataProvider callData)
    {
        Intent startMainActivityIntent = ApplicationBase.retrieveIntentToStartMainActivity("incomingCall");

         PendingIntent pendingIntent = NotificationManager.createUniquePendingIntentForActivity(startMainActivityIntent);

         return pendingIntent;
    }

    @Override
    public PendingIntent getIncomingCallNotificationActionAcceptContent(CallDataProvider callData)
    {
        ActivityCommandIntent acceptIntent = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK);
        acceptIntent.putExtra("callId", callData.getCallId());
        // Tells the receiver to bring up the main activity once the call is accepted from the
        // notification.
        acceptIntent.putExtra("showMainActivityAfterAcceptCall", true);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later PendingIntent whose intent is
        // equal to this one (as Intent.filterEquals judges) reuses it with the new extras. Only
        // the most recent callId is then delivered.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(this, 0, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    @Override
    public PendingIntent getIncomingCallNotificationActionHangupContent(CallDataProvider callData)
    {
        ActivityCommandIntent rejectIntent = new ActivityCommandIntent(MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP);
        rejectIntent.putExtra("callId", callData.getCallId());

        // Same request code and flag as the accept action. A newer hangup action for another call
        // replaces the callId in an earlier one when the intents compare equal.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(this, 0, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

	@Override
	public PushStatus getPushStatus() {
		// Asks the registrar of the push type currently read from settings, so the answer follows
		// any change of push type.
		return PushType.readCurrent().getRegistrar().getPushStatus();
	}
    
	@Override
	public void triggerPushRegister() {
		ManagedLog.dTagged("SipService", "PUSH_NOTIFICATION", "triggerPushRegister()");
	    // Goes to the registrar of the push type current at call time.
	    PushType.readCurrent().getRegistrar().triggerRegister();
	}

    /**
     * Watches commands that expect a confirming event and ends the whole process when one stays
     * unconfirmed for MAXIMUM_ANSWER_DELAY_IN_MS. Its run() executes on the main looper and the
     * map is a plain HashMap, so the other methods are meant to be called from the main thread
     * too.
     */
    private class UnansweredCommandHandler implements Runnable
    {
        private static final long MAXIMUM_ANSWER_DELAY_IN_MS = 10 * 1000; // 10 seconds

        /**
         * Per command type, the creation times of commands still waiting for confirmation, oldest
         * first. A list can stay in the map while empty; run() then finds nothing overdue for that
         * type.
         */
        private Map<MessagingTypes.CommandType, LinkedList<Long>> mappingUnansweredCommandToCreationTime = new HashMap<MessagingTypes.CommandType, LinkedList<Long>>();

        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Forgets all pending confirmations without treating them as timeouts.
         */
        public void disposeUnansweredCommands()
        {
            mappingUnansweredCommandToCreationTime.clear();
            handler.removeCallbacks(this);
        }

        public void startCommandMonitoringIfApplicable(ActivityCommandIntent commandIntent)
        {
            MessagingTypes.CommandType commandType = commandIntent.getCommandType();

            if (!isCommandTypeMonitored(commandType))
            {
                // this is not a monitored command type
                return;
            }

            LinkedList<Long> list = mappingUnansweredCommandToCreationTime.get(commandType);

            if (list == null)
            {
                list = new LinkedList<Long>();
                mappingUnansweredCommandToCreationTime.put(commandType, list);
            }

            list.addLast(System.currentTimeMillis());

            ManagedLog.v("SipService", "[COMMAND_MONITORING] starting to monitor confirmation of command (%s)", commandType.toString());

            // Every monitored command posts its own check, so several checks can be pending at
            // once. Each fires 10 s after its own command, which is when that command first counts
            // as overdue. disposeUnansweredCommands() removes all of them together.
            handler.postDelayed(this, MAXIMUM_ANSWER_DELAY_IN_MS);
        }

        public void handleAnsweredCommand(Intent eventIntent)
        {
            MessagingTypes.EventType eventType = (MessagingTypes.EventType) eventIntent.getSerializableExtra("eventType");

            // A null result means this event confirms no known command; it is logged and ignored.
            MessagingTypes.CommandType commandType = retrieveCommandTypeForCommandResultEvent(eventType);

            if (commandType == null)
            {
                ManagedLog.w("SipService", "[COMMAND_MONITORING] we received an event as command confirmation that is not handled by us (eventType: %s)", String.valueOf(eventType));
                return;
            }

            if (!isCommandTypeMonitored(commandType))
            {
                // just ignore this event, we are currently not monitoring confirmation for this command
                return;
            }

            LinkedList<Long> list = mappingUnansweredCommandToCreationTime.get(commandType);

            // A monitored type with no recorded command; the event is logged and dropped.
            if (list == null)
            {
                ManagedLog.w("SipService", "[COMMAND_MONITORING] we received an event as command confirmation which was not added before (eventType: %s, commandType:%s)", eventType.toString(), commandType.toString());
                return;
            }

            ManagedLog.v("SipService", "[COMMAND_MONITORING] monitored command confirmation received (eventType: %s, commandType:%s)", eventType.toString(), commandType.toString());

            // Confirmations are not matched to a specific command: any confirming event drops the
            // oldest pending time of that type. Example: two HANGUP commands at t=0 and t=3000 and
            // one confirmation leave only the t=3000 entry.
            Long value = list.poll();

            // More confirmations than commands for this type; the extra one is only logged.
            if (value == null)
            {
                ManagedLog.w("SipService", "[COMMAND_MONITORING] the list was empty");
            }
        }

        @Override
        public void run()
        {
            ManagedLog.v("SipService", "[COMMAND_MONITORING] checking for missing command confirmations...");

            long currentTime = System.currentTimeMillis();

            // Only the first overdue entry matters. The return right after the remove means the
            // iteration never continues on the modified map.
            for (Map.Entry<MessagingTypes.CommandType, LinkedList<Long>> entry : mappingUnansweredCommandToCreationTime.entrySet())
            {
                for (Long value : entry.getValue())
                {
                    long diff = currentTime - value;

                    // The comparison is inclusive, so a check posted exactly 10000 ms after its
                    // command already treats that command as unconfirmed.
                    if (diff >= MAXIMUM_ANSWER_DELAY_IN_MS)
                    {
                        ManagedLog.w("SipService", "[COMMAND_MONITORING] command %s was not confirmed!", entry.getKey().toString());

                        mappingUnansweredCommandToCreationTime.remove(entry.getKey());
                        handleUnansweredCommand();
                        return;
                    }
                }
            }

            ManagedLog.vTagged("SipService", "COMMAND_MONITORING", "... everything is ok");
        }

        /**
         * Only these command types are timed. A confirming event for any other type is ignored in
         * handleAnsweredCommand(), even if retrieveCommandTypeForCommandResultEvent() maps it.
         */
        private boolean isCommandTypeMonitored(MessagingTypes.CommandType commandType)
        {
            switch (commandType)
            {
                case COMMAND_SIP_MANAGER_CALL_HANGUP:
                case COMMAND_SIP_MANAGER_CALL_HANGUP_ALL:
                case COMMAND_SIP_MANAGER_CALL_REDIRECT:
                case COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_BUSY:
                case COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE:
                    return true;
                default:
                    return false;
            }
        }

        // event types are matched by their position in MessagingTypes.EventType
        private MessagingTypes.CommandType retrieveCommandTypeForCommandResultEvent(MessagingTypes.EventType eventType)
        {
            switch (eventType.ordinal())
            {
                case 0:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_START;

                case 1:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_STOP;

                case 2:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_RESTART;

                case 3:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ACCOUNT_ADD;

                case 5:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_DIAL;

                case 6:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP;

                case 7:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HANGUP_ALL;

                case 8:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REDIRECT;

                case 9:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_SEND_DTMF;

                case 10:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK;

                case 11:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_BUSY;

                case 12:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE;

                case 13:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM;

                case 14:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_IGNORE;

                case 15:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANSWERING_MACHINE;

                case 16:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANNOUNCE;

                case 17:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_OPERATOR;

                case 18:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_CONNECT_TO_SCRIPT;

                case 19:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HOLD;

                case 20:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_HOLD_ALL_EXCEPT;

                case 21:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_UNHOLD;

                case 22:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_TRANSFER;

                case 23:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_CALL_BLIND_TRANSFER;

                case 25:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_VERIFY_REMOTE_ENDPOINT;

                case 26:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_UNVERIFY_REMOTE_ENDPOINT;

                case 27:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_ENROLL_TO_PBX;

                case 28:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_UNENROLL_FROM_PBX;

                case 29:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_ZRTP_GET_LIST_OF_ENROLLED_PBXS;

                case 35:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_RECORDING_WAVE_FILE;

                case 36:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_RECORDING_WAVE_FILE;

                case 37:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_PLAYING_WAVE_FILE;

                case 38:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_WAVE_FILE;

                case 34:
                    return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_SET_AND_APPLY_VOLUME;

                case 39:
                	return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_START_PLAYING_RINGTONE;

                case 40:
                	return MessagingTypes.CommandType.COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_RINGTONE;

                default:
                    return null;
            }
        }

        private void handleUnansweredCommand()
        {
            ManagedLog.w("SipService", "[COMMAND_MONITORING] [TIMEOUT] Restarting service by killing process.");

            // Pending checks and recorded times are dropped before the kill. No further timeout
            // handling runs in this process once this method has been entered.
            handler.removeCallbacks(this);
            mappingUnansweredCommandToCreationTime.clear();

            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private class SettingChangesFinishedHandler implements SettingsAccessor.SettingChangesFinishedListener
    {
        private boolean restartLibraryOnSettingChangesFinished   = false;

        private boolean resetVolumesOnSettingChangesFinished     = false;

        private boolean resetReadyModeOnSettingChangesFinished   = false;

        /**
         * The restart path takes precedence over the ready-mode update. When both flags are set,
         * only the restart runs and the ready-mode flag is still cleared. The volume reset is
         * independent of both.
         */
        @Override
        public void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter shouldRemainRegistered)
        {
            ManagedLog.v("SipService", "[SETTINGS_UPDATED_RESTART] onSettingChangesFinished() restartLibraryOnSettingChangesFinished = %s, resetVolumesOnSettingChangesFinished = %s, resetReadyModeOnSettingChangesFinished = %s", restartLibraryOnSettingChangesFinished, resetVolumesOnSettingChangesFinished, resetReadyModeOnSettingChangesFinished);

            // Always true, so this handler keeps receiving later batches of setting changes.
            shouldRemainRegistered.set(true);

            if(restartLibraryOnSettingChangesFinished)
            {
                if(null != serviceConnectivityManager)
                {
                    // network profile settings changed, this may affect currently used network
                    SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

                    CurrentNetworkSettings currentNetworkSettings = new CurrentNetworkSettings(settingsAccessor);
                    CurrentNetworkSettings.PreferredNetworkDescription preferredNetworkDescription;

                    // The preferred network is pushed to the connectivity manager before the
                    // restart, so the restarted manager sees the new network restriction. This
                    // step is skipped when no connectivity manager exists, but the restart still
                    // happens.
                    if(NetworkProfileInteraction.isCurrentProfileLockingUsageOutsidePreferredNetwork())
                    {
                        preferredNetworkDescription = currentNetworkSettings.getPreferredNetworkDescription();
                    }
                    else
                    {
                        // if profile allows usage outside preferred network, no network must be locked
                        preferredNetworkDescription = CurrentNetworkSettings.PreferredNetworkDescription.ANY;
                    }

                    serviceConnectivityManager.updatePreferredNetworkDescription(preferredNetworkDescription, true);
                }

                sipManagerRestartBecauseSettingsDidChange();
                restartLibraryOnSettingChangesFinished = false;
            }
            else if(resetReadyModeOnSettingChangesFinished)
            {
                updateCallingRuleAndReadyMode();
            }

            resetReadyModeOnSettingChangesFinished = false;

            if(resetVolumesOnSettingChangesFinished)
            {
                // The flag is cleared before reading the settings. If a read throws, the volumes
                // are not retried on the next batch unless the flag is set again.
                resetVolumesOnSettingChangesFinished = false;
                SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

                try
                {
                    float volumeMicrophone = settingsAccessor.readGlobalFloatValue(settingPathVolumeMicrophone);
                    float volumeSpeaker = settingsAccessor.readGlobalFloatValue(settingPathVolumeSpeaker);
                    sipManagerSoundSetAndApplyVolume(volumeMicrophone, volumeSpeaker, "");
                }
                catch (Exceptions.SettingBaseException settingException)
                {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SipService", settingException);
                }
            }
        }
    }

    /**
     * Represents a condition that can be checked for incoming call rejection.
     */
    public interface RejectIncomingCallCondition
    {
        /**
         * Returns whether an incoming call should be rejected because of other calls.
         * @param sipStatus current status of calls.
         * @return true if the incoming call should be rejected, false otherwise.
         */
        boolean shouldRejectIncomingCallBecauseBusyOthers(SipStatus sipStatus);
    }
}
