/*
 * Runs one restart of the SIP stack as a small state machine. run() takes a wake lock and asks the
 * service to stop the SIP manager. Each completion callback from the service checks the current
 * state before moving to the next step. A full restart then validates the network, runs all
 * registered pre-start commands in the background and merges their setting overrides, starts the
 * SIP manager and finally adds the account with those overrides. One reusable step timer, rearmed
 * or stopped by changeState(), guards each wait, and success, errors, abort and timeouts all end
 * in finish(), which posts ready-state events, releases the wake lock and reports the last error
 * and a retry flag to the listener.
 */
package com.allaza.AGEphone.Service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.allaza.AGEphone.Activity.SipSettings.CurrentAccountSettings;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.HandlerBasedTimer;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.Helper.OnHandlerBasedTimerUpdatedListener;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Helper.WakelockForCriticalOperation;
import com.allaza.AGEphone.Messaging.ErrorIntent;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.agephonelibrary.R;
import com.google.common.collect.Iterables;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handles the restart of the SipManager with or without account adding.
 * All operations are handled in the service all the time, hence all listener call backs on the
 * UI thread running inside the service are ensured to run in exact this sequence:
 *
 *     1. SipServiceEventListener] onSipManagerStopResult
 *     2. PreStartCommand[done]
 *     3. SipServiceEventListener] onSipManagerStartResult
 *     4. SipServiceEventListener] onAccountAddResult
 */
public class SipManagerRestartCommand implements OnHandlerBasedTimerUpdatedListener
{
    private static final String LOG_TAG = "SipManagerRestartCommand";

    /**
     * These are the setting overrides handed to initSoundSystemAndAddAccount. runPreStartCommands
     * adds the pre-start results into the wrapped map, so a path returned by a pre-start command
     * replaces the caller's value for that path.
     */
    private final ObjectMap<SettingPaths.GlobalSettingPath> globalSettingOverrides;
    private final ObjectMap<SettingPaths.ProfileSettingPath> profileSettingOverrides;
    /**
     * Passed unchanged to every pre-start command and to the account add step; the constructor
     * swaps null for an empty Bundle.
     */
    private final Bundle additionalParams;

    /**
     * Shared by all instances, so a command registered here runs before the start step of every
     * full restart whose reason is not WAVE_RECORDING. Being a HashSet, adding the same object
     * twice keeps one entry, and iteration order is unspecified.
     */
    private static Set<PreStartCommand> preStartCommands = new HashSet<>();

    /**
     * Takes effect for the next pre-start step, because the set is read lazily when that step
     * subscribes.
     */
    public static void addPreStartCommand(PreStartCommand preRestartCommand)
    {
        preStartCommands.add(preRestartCommand);
    }

    /**
     * Removing a command that was never added leaves the set unchanged.
     */
    public static void removePreStartCommand(PreStartCommand preRestartCommand)
    {
        preStartCommands.remove(preRestartCommand);
    }

    private static final int SIP_TIMER_C_DURATION_IN_MS = 32000;
    /**
     * Worst case duration of a single step before it times out.
     */
    private static final int WORST_CASE_STEP_DURATION_IN_MS = 74000;

    /**
     * WORST Case: we time out after step timeout * 4 plus a tolerance if there is a timeout in a notification which is otherwise not ended and therefore might continue forever.
     */
    private static final int TOLERANCE_IN_MS = 10000;
    /**
     * Only written to the log by run(); with the values above it is 4 * 74000 + 10000 = 306000 ms,
     * about five minutes.
     */
    private static final int WORST_OVERALL_DURATION_IN_MS = 4 * WORST_CASE_STEP_DURATION_IN_MS + TOLERANCE_IN_MS;

    /**
     * Error codes
     */
    private static final int ERROR_CODE_BASE = -1000;
    /**
     * Codes are offsets from -1000, so they run from -1000 here to -989 for
     * FAILED_PRE_START_COMMAND and never equal 0, which finish() reads as success.
     */
    public static final int UNKNOWN_ERROR = ERROR_CODE_BASE + 0;
    public static final int ERROR_NO_INSTANCE = ERROR_CODE_BASE + 1;
    public static final int RETRY_LIMIT_REACHED = ERROR_CODE_BASE + 2;
    /**
     * Set by runValidateNetwork. finish() clears the retry flag for it, and
     * postNotReadyOrDisabled() maps it to the DISABLED state.
     */
    public static final int DESIRED_NETWORK_UNAVAILABLE = ERROR_CODE_BASE + 3; // abort early
    public static final int DESIRED_ACCESS_POINT_UNAVAILABLE = ERROR_CODE_BASE + 4;
    public static final int REGISTRATION_ERROR = ERROR_CODE_BASE + 5;
    /**
     * Set by onTimeout. It is not in finish()'s clearing list, so a timed-out restart always
     * reports a retry.
     */
    public static final int TIMED_OUT = ERROR_CODE_BASE + 6;
    public static final int COULD_NOT_INITIALIZE_SOUND_SYSTEM = ERROR_CODE_BASE + 7;
    public static final int NO_ACCOUNT_ADDED = ERROR_CODE_BASE + 8;
    public static final int STARTUP_ATTEMPTS_EXCEEDED_LIMIT = ERROR_CODE_BASE + 9;
    /**
     * Set when the stored account settings are invalid before a normal start; finish() forces the
     * retry flag to false for it.
     */
    public static final int NO_VALID_ACCOUNT_INFORMATION = ERROR_CODE_BASE + 10;
    /**
     * Set when any pre-start background operation fails. The listener gets no retry request for
     * it, because nothing between run() and this step raises the flag.
     */
    public static final int FAILED_PRE_START_COMMAND = ERROR_CODE_BASE + 11;

    /**
     * Each service call is posted with this delay rather than made inline, so the caller of run()
     * or of a result callback returns before the next step begins.
     */
    private static final int POST_DELAY_IN_MS = 10;
    private static final int MAX_NUMBER_OF_WAITING_STEPS = 4;

    /**
     * Chooses where the restart ends. SHUTDOWN_ONLY finishes after the stop result; FULL_RESTART
     * continues through network check, pre-start, start and account add.
     */
    private final Type type;
    private final SipManagerRestartCommandQueue.RestartReason restartReason;
    /**
     * Never null, because null becomes the empty string. It is sent with the stop and start calls
     * and as the referenceIdentifier extra of the start-finished event.
     */
    private final String commandIdentifier;

    /**
     * Changed only through changeState(), so every change also rearms or stops the step timer.
     * Each result callback compares it with the state it expects and ignores calls that arrive in
     * any other state.
     */
    private State state = State.WAITING_TO_RUN;
    /**
     * A copy of state taken in startTimeout(); a timer tick counts as a timeout only when this
     * still equals state.
     */
    private State stateWhenTimeoutWasStarted = State.WAITING_TO_RUN;
    /**
     * 0 means success. Any other value, whether from this class's codes or from service callbacks,
     * makes finish() post a not-ready or disabled state.
     */
    private int lastError = 0;
    /**
     * Created and acquired in run(); released, destroyed and cleared in finish().
     */
    private WakelockForCriticalOperation wakeLock = null;
    /**
     * One 74000 ms timer is reused for every step. startTimeout() restarts it on entering each
     * waiting-for-callback state and stops it for pre-start and FINISHED.
     */
    private HandlerBasedTimer stepTimeout = null;

    /**
     * Start of the current run, used only for the overall duration logged by finish().
     */
    private Date overallStart = new Date();
    /**
     * Reset at the start of each step; the result and error callbacks log now minus this as
     * stepDuration.
     */
    private Date stepStart = new Date();

    /**
     * Reset to false by run() and raised by errors on later steps. finish() may clear it again for
     * certain errors before it reaches the listener.
     */
    private boolean shouldScheduleRetry = false;

    /**
     * May be null, in which case finish() reports to nobody.
     */
    private final OnRestartFinishedListener listener;
    /**
     * Derived from hashCode(), so each instance asks for its own wake lock; run() fails to create
     * one if a wake lock with the same id already exists.
     */
    private final String wakeLockId;

    /**
     * Nulls in the identifier, override maps and Bundle are replaced by empty values, so later
     * steps never check for null. The step timer is created and wired here but not started; it
     * first runs when run() enters the stop step.
     */
    public SipManagerRestartCommand(final Type type,
                                    final SipManagerRestartCommandQueue.RestartReason restartReason,
                                    final String commandIdentifier,
                                    final ObjectMap<SettingPaths.GlobalSettingPath> globalSettingOverrides,
                                    final ObjectMap<SettingPaths.ProfileSettingPath> profileSettingOverrides,
                                    final Bundle additionalParams,
                                    final OnRestartFinishedListener listener)
    {
        this.type = type;
        this.restartReason = restartReason;

        if(commandIdentifier != null)
        {
            this.commandIdentifier = commandIdentifier;
        }
        else
        {
            this.commandIdentifier = "";
        }

        if(globalSettingOverrides == null)
        {
            this.globalSettingOverrides = new ObjectMap<>();
        }
        else
        {
            this.globalSettingOverrides = globalSettingOverrides;
        }

        if(profileSettingOverrides == null)
        {
            this.profileSettingOverrides = new ObjectMap<>();
        }
        else
        {
            this.profileSettingOverrides = profileSettingOverrides;
        }

        if(additionalParams == null)
        {
            this.additionalParams = new Bundle();
        }
        else
        {
            this.additionalParams = additionalParams;
        }

        this.listener = listener;
        // For example, an instance whose hashCode() is 12345 gets
        // "SipManagerRestartCommand@12345". The same number appears as <@12345> in every log line
        // of this instance.
        this.wakeLockId = "SipManagerRestartCommand@" + hashCode();

        stepTimeout = new HandlerBasedTimer(WORST_CASE_STEP_DURATION_IN_MS);
        stepTimeout.setOnHandlerBasedTimerListener(this);

        logInfo("init()", "Initialized.");
    }

    public Type getType()
    {
        return type;
    }

    /**
     * run() and the result callbacks enter these in the listed order. SHUTDOWN_ONLY goes from the
     * stop step straight to FINISHED, and error, abort and timeout paths also jump straight to
     * FINISHED.
     */
    private enum State
    {
        WAITING_TO_RUN,
        WAITING_FOR_ON_SIP_MANAGER_STOP_RESULT,
        WAITING_FOR_PRE_START_COMMAND_COMPLETE,
        WAITING_FOR_ON_SIP_MANAGER_START_RESULT,
        WAITING_FOR_ON_ACCOUNT_ADD_RESULT,

        FINISHED,
    }

    public enum Type
    {
        SHUTDOWN_ONLY,
        FULL_RESTART
    }

    /**
     * Called from onSipManagerStartResult, and from finish() when the run ends in the stop,
     * pre-start or start step. Either way, receivers hear that the start phase is over even when
     * the SIP manager was never started.
     */
    private static void fireOnSipManagerStartFinishedEvent(String commandIdentifier)
    {
        ManagedLog.i(LOG_TAG, "fireOnSipManagerRestartFinishedEvent() Sending EVENT_SIP_MANAGER_START_FINISHED ...");
        final Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_SIP_MANAGER_START_FINISHED);
        intent.putExtra("distributeIntentIfLibraryIsOffline", true);
        intent.putExtra("referenceIdentifier", commandIdentifier);
        GlobalClassAccess.getSipService().handleEvent(intent);
    }

    private void logInfo(String function, String message)
    {
        log(function, message, ManagedLog.LogLevel.INFO);
    }

    private void logWarning(String function, String message)
    {
        log(function, message, ManagedLog.LogLevel.WARNING);
    }

    private void logError(String function, String message)
    {
        log(function, message, ManagedLog.LogLevel.ERROR);
    }

    /**
     * Every line carries the instance hash and type, so the log lines of several commands can be
     * told apart.
     */
    private void log(final String function, final String message, final ManagedLog.LogLevel logLevel)
    {
        ManagedLog.println(logLevel, LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] <@" + hashCode() + "> (type: " + type + ") " + function + " " + message);
    }

    /**
     * All state changes go through here, so startTimeout() always sees the new state right after
     * it is set and the timer follows the state.
     */
    private void changeState(State newState)
    {
        final State oldState = this.state;
        this.state = newState;

        logInfo("changeState()", "State changed from " + oldState + " to " + this.state);

        startTimeout();
    }

    private void postReadyState(final SipServiceState.ReadyState readyState)
    {
        logInfo("postReadyState()", "Post ready state to " + readyState);

        final Intent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_READY_STATUS_CHANGED);
        intent.putExtra("readyState", readyState.toInt());
        // The unlock extra is false only for TRYING; NOT_READY and DISABLED both send true.
        intent.putExtra("unlockButtonsThatCauseLibraryRestart", readyState != SipServiceState.ReadyState.TRYING);

        GlobalClassAccess.getSipService().handleEvent(intent);
    }

    /**
     * Chooses DISABLED when the failure was DESIRED_NETWORK_UNAVAILABLE or the service currently
     * reports no connectivity, and then also sends a network error with notification, popup and
     * log texts. Every other failure gives NOT_READY. For example, a TIMED_OUT restart while the
     * device is offline still ends as DISABLED, because the connectivity check alone is enough.
     */
    private void postNotReadyOrDisabled()
    {
        SipServiceState.ReadyState readyState;

        if(lastError == DESIRED_NETWORK_UNAVAILABLE ||
           GlobalClassAccess.getSipService().getCurrentConnectivityStatus() == ServiceConnectivityManager.ConnectivityStatus.NOT_CONNECTED)
        {
            ManagedLog.wTagged(LOG_TAG, ManagedLog.combineTags("LIFECYCLE", "NETWORK_PROFILE_INTERACTION"), "finish() No network connectivity");

            readyState = SipServiceState.ReadyState.DISABLED;

            final String desiredNetworkUnavailable_notificationMessage = StringFormatter.getString(R.string.desired_network_type_unavailable_notification);
            final String desiredNetworkUnavailable_popupMessage = StringFormatter.getString(R.string.desired_network_type_unavailable_popup);
            final String desiredNetworkUnavailable_logMessage = StringFormatter.getString(R.string.desired_network_type_unavailable_log, "");

            final ErrorIntent errorIntent = new ErrorIntent(0,
                                                                 ManagedLog.LogLevel.ERROR,
                                                                 ErrorManager.ErrorType.LOG_TYPE_NETWORK,
                                                                 desiredNetworkUnavailable_notificationMessage,
                                                                 desiredNetworkUnavailable_popupMessage,
                                                                 desiredNetworkUnavailable_logMessage);
            GlobalClassAccess.getSipService().handleEvent(errorIntent);
        }
        else
        {
            readyState = SipServiceState.ReadyState.NOT_READY;
        }

        postReadyState(readyState);
    }

    /**
     * Keeps the step timer in line with state. Waiting-for-callback states restart it at the full
     * 74000 ms, pre-start and FINISHED stop it, and WAITING_TO_RUN leaves it untouched. Because
     * the pre-start step stops it, that step has no step deadline.
     */
    private void startTimeout()
    {
        // Recorded before any branch, so onHandlerBasedTimerUpdated() can compare it with state.
        stateWhenTimeoutWasStarted = state;

        switch(state)
        {
            case WAITING_TO_RUN:
            {
                logInfo("startTimeout()", "Nothing to do in this state");

                break;
            }
            case WAITING_FOR_PRE_START_COMMAND_COMPLETE:
            case FINISHED:
            {
                logInfo("startTimeout()", "Nothing to do in this state but stop the timer.");

                stepTimeout.stop();
                break;
            }
            case WAITING_FOR_ON_SIP_MANAGER_STOP_RESULT:
            case WAITING_FOR_ON_SIP_MANAGER_START_RESULT:
            case WAITING_FOR_ON_ACCOUNT_ADD_RESULT:
            {
                logInfo("startTimeout()", "Restarting timer...");

                stepTimeout.restart();
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Once a call gets past the state check and enters the stop step, every later call is refused,
     * even after FINISHED, so a retry needs a new command object.
     */
    public void run()
    {
        if(state != State.WAITING_TO_RUN)
        {
            logError("run()", "Already running!");
            return;
        }

        overallStart = new Date();

        // Cleared for each run, so only errors from this run can request a retry.
        shouldScheduleRetry = false;

        logInfo("run()", "restartReason = " + restartReason.name() +
                         ", commandIdentifier = " + commandIdentifier +
                         ", WORST_CASE_STEP_DURATION_IN_MS = " + WORST_CASE_STEP_DURATION_IN_MS +
                         ", WORST_OVERALL_DURATION_IN_MS = " + WORST_OVERALL_DURATION_IN_MS);
        try
        {
            logInfo("run()", "Creating WakelockForCriticalOperation with id \"" + wakeLockId + "\"...");
            wakeLock = WakelockForCriticalOperation.createWakelockForCriticalOperation(wakeLockId);
        }
        catch(WakelockForCriticalOperation.WakelockAlreadyExistsException e)
        {
            // Creation fails when a wake lock with this id exists. finish() is then called in
            // WAITING_TO_RUN, so it only logs and returns: no event is posted, the listener is not
            // called and the state stays WAITING_TO_RUN.
            logError("run()", "Could not create wakelock. Finishing...");
            finish();
            return;
        }

        logInfo("run()", "Acquiring WakelockForCriticalOperation with id \"" + wakeLockId +"\"...");

        // Held across all steps, including the pre-start background work, until finish() releases
        // it.
        wakeLock.acquire();

        runSipManagerStop();
    }

    private void runSipManagerStop()
    {
        logInfo("runSipManagerStop()", "Scheduling sipManagerStop...");

        changeState(State.WAITING_FOR_ON_SIP_MANAGER_STOP_RESULT);

        stepStart = new Date();

        // The stop call runs on the main looper after POST_DELAY_IN_MS. The service answers later
        // through onSipManagerStopResult or onSipManagerStopError.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                InteractionMonitoring.interactionEntry("SipManagerRestartCommand",
                                                       InteractionMonitoring.InteractionSource.SERVICE,
                                                       "Running sipManagerStop...");

                // Allowed only around the service call; it is switched back off afterwards only
                // when this call returned true.
                final boolean wrappedInteractionStatus = InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(true);

                logInfo("runSipManagerStop()", "Running sipManagerStop...");

                // A false return means the stop could not be issued. The run still moves on
                // through onSipManagerStopResult, whose next step depends only on type, not on the
                // code passed.
                if(!GlobalClassAccess.getSipService().sipManagerStop(commandIdentifier, restartReason))
                {
                    logWarning("runSipManagerStop()", "Error while running sipManagerStop");
                    onSipManagerStopResult(ERROR_NO_INSTANCE);
                }

                if(wrappedInteractionStatus)
                {
                    InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(false);
                }

                InteractionMonitoring.interactionExit("SipManagerRestartCommand",
                                                      InteractionMonitoring.InteractionSource.SERVICE);
            }
        }, POST_DELAY_IN_MS);
    }

    /**
     * A failed check ends the run with DESIRED_NETWORK_UNAVAILABLE, which finish() turns into a
     * DISABLED state and no retry.
     */
    private void runValidateNetwork()
    {
        if(GlobalClassAccess.getSipService().validateNetwork(restartReason))
        {
            runPreStartCommands();
        }
        else
        {
            logError("runValidateNetwork()", "Abort restart command because unavailable network...");

            lastError = DESIRED_NETWORK_UNAVAILABLE;
            abort();
        }
    }

    /**
     * Stops the step timer, then subscribes to every registered command's Single together on a new
     * thread and collects their results into one Result on the main thread. That Result is copied
     * into this command's overrides before the start step. mergeDelayError waits for all
     * operations to end before reporting an error, so a failing command still lets the others
     * finish, and any failure aborts with FAILED_PRE_START_COMMAND without starting.
     */
    private void runPreStartCommands()
    {
        logInfo("runPreStartCommands()", "Applying pre start commands...");

        changeState(State.WAITING_FOR_PRE_START_COMMAND_COMPLETE);

        stepStart = new Date();

        Iterable<Single<PreStartCommand.Result>> backgroundOperations;

        // WAVE_RECORDING restarts skip every pre-start command. The empty list makes the merge
        // complete at once with an empty Result, so the start step follows with no new overrides.
        if(restartReason != SipManagerRestartCommandQueue.RestartReason.WAVE_RECORDING)
        {
            // Iterables.transform returns a lazy view, so the static set is read when the merged
            // stream is subscribed rather than on this line.
            backgroundOperations = Iterables.transform(preStartCommands, preStartCommand -> preStartCommand.getBackgroundOperation(restartReason, additionalParams));
        }
        else
        {
            logInfo("runPreStartCommands()", "Skip prestart commands because restart reason is WAVE_RECORDING");

            backgroundOperations = new ArrayList<>();
        }

        Single.mergeDelayError(backgroundOperations)
              .subscribeOn(Schedulers.newThread())
              .observeOn(AndroidSchedulers.mainThread())
              .collect(PreStartCommand.Result::new, (collector, item) ->
              {
                  // When two commands return the same setting path, the result that reaches the
                  // collector later wins. With parallel operations that order follows completion,
                  // not registration.
                  collector.globalSettingOverrides.putAll(item.globalSettingOverrides);
                  collector.profileSettingOverrides.putAll(item.profileSettingOverrides);
              })
              .subscribe(result ->
              {
                  // Merged into the constructor's maps, so pre-start values override the caller's
                  // for the same path.
                  globalSettingOverrides.getMap().putAll(result.globalSettingOverrides);
                  profileSettingOverrides.getMap().putAll(result.profileSettingOverrides);

                  runSipManagerStart();
              },
              error ->
              {
                  logError("runPreStartCommands()", "Abort restart command because failed pre start command...");

                  lastError = FAILED_PRE_START_COMMAND;
                  abort();
              });
    }

    /**
     * The step timer covers the wait for onSipManagerStartResult. Unless the reason is
     * WAVE_RECORDING, the stored account settings are checked first. An invalid set ends the run
     * through onSipManagerStartError with NO_VALID_ACCOUNT_INFORMATION, which finish() turns into
     * no retry.
     */
    private void runSipManagerStart()
    {
        logInfo("runSipManagerStart()", "Scheduling sipManagerStart...");

        changeState(State.WAITING_FOR_ON_SIP_MANAGER_START_RESULT);

        stepStart = new Date();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                InteractionMonitoring.interactionEntry("SipManagerRestartCommand",
                                                       InteractionMonitoring.InteractionSource.SERVICE,
                                                       "Running sipManagerStart...");

                final boolean isRestartReasonWaveRecording = restartReason == SipManagerRestartCommandQueue.RestartReason.WAVE_RECORDING;

                if(isRestartReasonWaveRecording)
                {
                    logInfo("runSipManagerStart()", "This restart is for Wave Recording. No need to check if current account information is valid.");
                }
                else
                {
                    logInfo("runSipManagerStart()", "This is a normal restart. Checking if current account information is valid...");

                    final CurrentAccountSettings currentAccountSettings = new CurrentAccountSettings(ApplicationBase.getSettingsAccessor());
                    final boolean hasValidAccountInformation = currentAccountSettings.hasValidAccountInformation();

                    if(!hasValidAccountInformation)
                    {
                        logError("runSipManagerStart()", "Current account information is invalid, aborting...");

                        onSipManagerStartError(NO_VALID_ACCOUNT_INFORMATION);

                        // This early return skips the exit call at the end of the runnable, so it
                        // is made here to keep entry and exit paired.
                        InteractionMonitoring.interactionExit("SipManagerRestartCommand",
                                                              InteractionMonitoring.InteractionSource.SERVICE);
                        return;
                    }
                    else
                    {
                        logInfo("runSipManagerStart()", "Current account information is valid, continuing...");
                    }
                }

                logInfo("runSipManagerStart()", "Running sipManagerStart...");

                // On a false return the run ends through onSipManagerStartError with
                // ERROR_NO_INSTANCE, so the listener gets a retry request.
                if(!GlobalClassAccess.getSipService().sipManagerStart(commandIdentifier, restartReason))
                {
                    lastError = ERROR_NO_INSTANCE;
                    shouldScheduleRetry = true;

                    logError("runSipManagerStart()", "[RESTART_RETRY] Error while running sipManagerStart. Raising retry flag...");
                    onSipManagerStartError(ERROR_NO_INSTANCE);
                }

                InteractionMonitoring.interactionExit("SipManagerRestartCommand",
                                                      InteractionMonitoring.InteractionSource.SERVICE);
            }
        }, POST_DELAY_IN_MS);
    }

    /**
     * Passes the merged overrides and additionalParams to the service. The answer arrives through
     * onAccountAddResult or onAccountAddError while the step timer runs.
     */
    private void runAddAccount()
    {
        logInfo("runAddAccount()", "Scheduling addAccount...");

        changeState(State.WAITING_FOR_ON_ACCOUNT_ADD_RESULT);

        stepStart = new Date();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {

                InteractionMonitoring.interactionEntry("SipManagerRestartCommand",
                                                       InteractionMonitoring.InteractionSource.SERVICE,
                                                       "Adding account");

                final boolean wrappedInteractionStatus = InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(true);

                logInfo("runAddAccount()", "Running addAccount...");

                // On a false return the run ends through onAccountAddError with ERROR_NO_INSTANCE
                // and a retry request.
                if(!GlobalClassAccess.getSipService().initSoundSystemAndAddAccount(restartReason, globalSettingOverrides, profileSettingOverrides, additionalParams))
                {
                    lastError = ERROR_NO_INSTANCE;
                    shouldScheduleRetry = true;

                    logError("runAddAccount()", "[RESTART_RETRY] Error while running addAccount. Raising retry flag...");
                    onAccountAddError(ERROR_NO_INSTANCE);
                }

                if(wrappedInteractionStatus)
                {
                    InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(false);
                }

                InteractionMonitoring.interactionExit("SipManagerRestartCommand",
                                                      InteractionMonitoring.InteractionSource.SERVICE);

            }
        }, POST_DELAY_IN_MS);
    }

    /**
     * Only logs the step duration. The stop step treats error and result alike, so the code is
     * passed on without being stored in lastError.
     */
    public void onSipManagerStopError(final int errorCode)
    {
        final long stepDuration = new Date().getTime() - stepStart.getTime();

        logInfo("onSipManagerStopError()", "errorCode = " + errorCode + " stepDuration = " + stepDuration);

        onSipManagerStopResult(errorCode);
    }

    /**
     * Ignored unless the command is waiting for the start result, so a late error after a timeout
     * or abort is dropped. Otherwise it records the code, raises the retry flag and finishes;
     * finish() clears the flag again for NO_VALID_ACCOUNT_INFORMATION.
     */
    public void onSipManagerStartError(final int errorCode)
    {
        final long stepDuration = new Date().getTime() - stepStart.getTime();

        logInfo("onSipManagerStartError()", "errorCode = " +  errorCode + " stepDuration = " + stepDuration);

        if(state != State.WAITING_FOR_ON_SIP_MANAGER_START_RESULT)
        {
            logError("onSipManagerStartError()", "Invalid state: " + state);
            return;
        }

        lastError = errorCode;
        shouldScheduleRetry = true;

        logError("onSipManagerStartError()", "[RESTART_RETRY] SipManagerRestartCommand ended with error " + lastError + ". Raising retry flag...");
        finish();
    }

    /**
     * Ignored unless the command is waiting for the account add result. Otherwise it records the
     * code, raises the retry flag and finishes.
     */
    public void onAccountAddError(final int errorCode)
    {
        final long stepDuration = new Date().getTime() - stepStart.getTime();

        logInfo("onAccountAddError()", "errorCode = " +  errorCode + " stepDuration = " + stepDuration);

        if(state != State.WAITING_FOR_ON_ACCOUNT_ADD_RESULT)
        {
            logError("onAccountAddError()", "Invalid state: " + state);
            return;
        }

        lastError = errorCode;
        shouldScheduleRetry = true;

        logError("onAccountAddError()", "[RESTART_RETRY] SipManagerRestartCommand ended with error " + lastError + ". Raising retry flag...");
        finish();
    }

    /**
     * Ignored outside the stop step, and the error code is only logged. A SHUTDOWN_ONLY command
     * finishes here with lastError still 0, and a FULL_RESTART command moves on to the network
     * check whatever the code.
     */
    public void onSipManagerStopResult(final int errorCode)
    {
        final long stepDuration = new Date().getTime() - stepStart.getTime();

        logInfo("onSipManagerStopResult()", "errorCode = " + errorCode + " stepDuration = " + stepDuration);

        if(state != State.WAITING_FOR_ON_SIP_MANAGER_STOP_RESULT)
        {
            logError("onSipManagerStopError()", "Invalid state: " + state);
            return;
        }

        switch(type)
        {
            case SHUTDOWN_ONLY:
            {
                logInfo("onSipManagerStopResult()", "GOAL REACHED. Finishing...");
                finish();
                break;
            }
            case FULL_RESTART:
            {
                // Wave recording restarts get no TRYING state; for them a ready state is posted
                // only if the run fails.
                if(restartReason!=SipManagerRestartCommandQueue.RestartReason.WAVE_RECORDING)
                    postReadyState(SipServiceState.ReadyState.TRYING);

                runValidateNetwork();
                break;
            }
        }
    }

    /**
     * Ignored outside the start step. It fires the start-finished event before looking at the
     * code, so the event goes out on success and failure alike. A nonzero code other than
     * EINVALIDOP ends the run with a retry; EINVALIDOP is logged as already running and handled
     * below.
     */
    public void onSipManagerStartResult(final int errorCode)
    {
        final long stepDuration = new Date().getTime() - stepStart.getTime();

        logInfo("onSipManagerStartResult()", "errorCode = " + errorCode + " stepDuration = " + stepDuration);

        if(state != State.WAITING_FOR_ON_SIP_MANAGER_START_RESULT)
        {
            logError("onSipManagerStartResult()", "Invalid state: " + state);
            return;
        }

        ManagedLog.i(LOG_TAG, "onSipManagerStartResult() SipManager start finished, will fire EVENT_SIP_MANAGER_START_FINISHED ...");
        fireOnSipManagerStartFinishedEvent(commandIdentifier);

        if(errorCode != 0)
        {
            lastError = errorCode;

            // 70013: the SipManager is already running
            if(errorCode != SipTypes.SIP_MANAGER_ERROR_CODE_EINVALIDOP)
            {
                logError("onSipManagerStartResult()", "[RESTART_RETRY] SipManagerRestartCommand ended with error " + lastError + ". Raising retry flag...");
                shouldScheduleRetry = true;

                // do not continue restart command
                finish();
                return;
            }
            else
            {
                logInfo("onSipManagerStartResult()", "[RESTART_RETRY] SipManagerRestartCommand ended with error " + lastError + " (already running -> will continue restart as usual) ");
            }
        }

        switch(type)
        {
            // SHUTDOWN_ONLY commands finish in onSipManagerStopResult and never enter the start
            // step, so this case only logs.
            case SHUTDOWN_ONLY:
            {
                logError("onSipManagerStartResult()", "Invalid type.");
                break;
            }
            case FULL_RESTART:
            {
                logInfo("onSipManagerStartResult()", "Adding Account...");

                // an account is only added if the SipManager was not already running
                if(errorCode != SipTypes.SIP_MANAGER_ERROR_CODE_EINVALIDOP)
                {
                    // Reached only with errorCode 0, since other nonzero codes returned above.
                    runAddAccount();
                }
                else
                {
                    // The code was EINVALIDOP, so no account is added. lastError holds that code,
                    // which is not in finish()'s clearing list, so the listener is asked to retry
                    // and a not-ready state is posted.
                    shouldScheduleRetry = true;
                    finish();
                }

                break;
            }
        }
    }

    /**
     * Ignored outside the account add step. A nonzero code ends the run with a retry. On 0,
     * lastError is still 0, because every earlier failure has already finished the run, so
     * finish() posts no not-ready state.
     */
    public void onAccountAddResult(final int errorCode)
    {
        final long stepDuration = new Date().getTime() - stepStart.getTime();

        logInfo("onAccountAddResult()", "errorCode = " + errorCode + " stepDuration = " + stepDuration);

        if(state != State.WAITING_FOR_ON_ACCOUNT_ADD_RESULT)
        {
            logError("onAccountAddResult()", "Invalid state: " + state);
            return;
        }

        if(errorCode != 0)
        {
            lastError = errorCode;
            shouldScheduleRetry = true;

            logError("onAccountAddResult()", "[RESTART_RETRY] SipManagerRestartCommand ended with error " + lastError + ". Raising retry flag...");
            finish();
            return;
        }

        switch(type)
        {
            // Unreachable for the same reason as in onSipManagerStartResult; it only logs.
            case SHUTDOWN_ONLY:
            {
                logError("onAccountAddResult()", "Invalid type.");
                break;
            }
            case FULL_RESTART:
            {
                logInfo("onAccountAddResult()", "GOAL REACHED. Finishing...");
                finish();
                break;
            }
        }
    }

    /**
     * The public way to end a run early. It goes through finish(), so the listener is told the
     * current lastError and retry flag as on any other end; before run() or after FINISHED,
     * finish() only logs.
     */
    public void abort()
    {
        logInfo("abort()", "Aborting...");

        finish();
    }

    /**
     * The order of steps matters. The start-finished event is sent first when the run stopped
     * before account add, then the ready state is posted for failures and the wake lock is
     * released. Next, the state becomes FINISHED, which stops the timer, and the retry flag is
     * adjusted. Only then is the listener called, so it sees a finished command without a wake
     * lock.
     */
    private void finish()
    {
        logInfo("finish()", "Finishing... overallDuration = " + (new Date().getTime() - overallStart.getTime()));

        // WAITING_TO_RUN and FINISHED return at once, which makes a second finish() a no-op and
        // keeps the listener from being called twice.
        switch(state)
        {
            case WAITING_TO_RUN:
            {
                logError("finish()", "not started!");
                return;
            }
            // From these states the run never reached account add, so the event is sent here. For
            // example, a timeout during the stop step still announces that the start phase is
            // over.
            case WAITING_FOR_PRE_START_COMMAND_COMPLETE:
            case WAITING_FOR_ON_SIP_MANAGER_STOP_RESULT:
            case WAITING_FOR_ON_SIP_MANAGER_START_RESULT:
            {
                ManagedLog.i(LOG_TAG, "finish() We were waiting for STOP or START result, will fire EVENT_SIP_MANAGER_START_FINISHED ...");
                fireOnSipManagerStartFinishedEvent(commandIdentifier);

                break;
            }
            case FINISHED:
            {
                logError("finish()", "Already finished!");
                return;
            }
            // onSipManagerStartResult already sent the event before the state moved here.
            case WAITING_FOR_ON_ACCOUNT_ADD_RESULT:
            {
                ManagedLog.i(LOG_TAG, "finish() We were NOT waiting for STOP or START result, EVENT_SIP_MANAGER_START_FINISHED was already sent. Nothing to do.");

                break;
            }
            default:
            {
                break;
            }
        }

        // A run that ends with lastError 0 posts no ready state here.
        if(lastError != 0)
        {
            ManagedLog.i(LOG_TAG, "finish() Post ready state for failed restart sip manager");

            postNotReadyOrDisabled();
        }

        if(wakeLock != null)
        {
            logInfo("finish()", "Releasing WakelockForCriticalOperation with id " + wakeLockId + "...");
            wakeLock.release();

            logInfo("finish()", "Destroying WakelockForCriticalOperation with id " + wakeLockId + "...");
            WakelockForCriticalOperation.releaseAndDestroyWakelock(wakeLock.getId());
        }

        // Cleared even when no wake lock was created, so a later call finds nothing to release.
        wakeLock = null;

        // Stops the step timer via startTimeout(), so no timeout can fire after the listener is
        // told.
        changeState(State.FINISHED);

        // For these four codes the retry flag is forced to false even if an earlier step raised
        // it. For example, an invalid account raises it in onSipManagerStartError and it is
        // cleared here, so the listener gets false. All other codes, including 0, TIMED_OUT and
        // EINVALIDOP, keep the flag as set.
        switch(lastError)
        {
            case NO_VALID_ACCOUNT_INFORMATION:
            case NO_ACCOUNT_ADDED:
            case DESIRED_ACCESS_POINT_UNAVAILABLE:
            case DESIRED_NETWORK_UNAVAILABLE:
            {
                logInfo("finish()", "[RESTART_RETRY] Last error was " + lastError + ". CLEARING retry flag for this particular error!");
                shouldScheduleRetry = false;
                break;
            }
            default:
            {
                logInfo("finish()", "[RESTART_RETRY] Last error was " + lastError + ". Not changing retry flag for this error.");
            }
        }

        // Called last, after the state is FINISHED.
        if(listener != null)
        {
            listener.onRestartFinished(this, lastError, shouldScheduleRetry);
        }
    }

    /**
     * Called when the step timer expires. A tick acts only when the state has not changed since
     * the timer was last started.
     */
    @Override
    public void onHandlerBasedTimerUpdated(HandlerBasedTimer timer)
    {
        logInfo("onHandlerBasedTimerUpdated()", "stateWhenTimeoutWasStarted = " + stateWhenTimeoutWasStarted + ", current state = " + state);

        if(this.stateWhenTimeoutWasStarted == this.state)
        {
            onTimeout();
        }
    }

    /**
     * Whatever step was waiting, the run ends with TIMED_OUT and a retry request, which finish()
     * keeps.
     */
    private void onTimeout()
    {
        logError("onTimeout()", "State " + state + " did time out. Will finish now...");

        lastError = TIMED_OUT;
        shouldScheduleRetry = true;

        logError("onTimeout()", "[RESTART_RETRY] SipManagerRestartCommand ended with error " + lastError + ". Raising retry flag...");
        finish();
    }

    public SipManagerRestartCommandQueue.RestartReason getRestartReason()
    {
        return restartReason;
    }

    /**
     * A hook run before the start step of each full restart whose reason is not WAVE_RECORDING.
     * The override maps in its Result are merged into the command's settings, and an error from
     * any hook aborts the restart with FAILED_PRE_START_COMMAND.
     */
    public interface PreStartCommand
    {
        class Result
        {
            /**
             * Both maps start empty, so a hook that needs no overrides can return a new Result as
             * it is. The same empty Result is the seed for collecting all hook results.
             */
            public Map<SettingPaths.GlobalSettingPath, Object> globalSettingOverrides = new HashMap<>();
            public Map<SettingPaths.ProfileSettingPath, Object> profileSettingOverrides = new HashMap<>();
        }

        /**
         * Called once per run for each registered command. The returned Single is subscribed
         * together with the others from a new thread, not from the main thread.
         */
        Single<PreStartCommand.Result> getBackgroundOperation(final SipManagerRestartCommandQueue.RestartReason restartReason, final Bundle additionalParams);
    }

    /**
     * Receives lastError 0 on success or the error code otherwise, and the retry flag after
     * finish() has cleared it for the four codes it handles.
     */
    public interface OnRestartFinishedListener
    {
        /**
         * Called when the restart finished.
         */
        void onRestartFinished(final SipManagerRestartCommand restartCommand, final int lastError, final boolean shouldScheduleRetry);
    }

}
