package com.allaza.AGEphone.Service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.AlarmManagerBasedTimer;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectMap;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Settings.Path.SettingPaths;

import java.util.Deque;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Serializes restarts: the head of the queue is the command currently running, and SIP manager
 * results are forwarded to it. When it finishes it is removed and the next command is run. If the
 * queue ends up empty, a retry may stay scheduled.
 */
public class SipManagerRestartCommandQueue implements SipManagerRestartCommand.OnRestartFinishedListener, AlarmManagerBasedTimer.OnTimeoutByAlarmManagerBasedTimerListener
{
    private static final String LOG_TAG = "SipManagerRestartCommandQueue";

    public static final int COMMAND_RESULT_STATUS_CODE_ACCEPTED = 0;
    /**
     * Sent as the "statusCode" extra when addRestartCommandToQueue() skips a FULL_RESTART command.
     */
    public static final int COMMAND_RESULT_STATUS_CODE_NOT_ACCEPTED_ALREADY_RESTARTING = -143643;

    // holds restart type and other properties
    private Deque<SipManagerRestartCommand> queue = new LinkedBlockingDeque<SipManagerRestartCommand>();

    private AlarmManagerBasedTimer retryTimer = null;

    /**
     * Volatile so that the lifecycle flag set on one thread is seen by others.
     */
    private volatile boolean isInitialized = false;

    /**
     * Calling this twice is harmless. The retry interval is drawn once per initialize, so every
     * retry until dispose() uses the same delay.
     */
    public void initialize( )
    {
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] initialize() Initializing...");

        if( isInitialized == true )
        {
            ManagedLog.w( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] initialize() Already initialized." );
            return;
        }

        // Retry interval is chosen randomly between the minimum and maximum interval.
        retryIntervalInMs = (new Random()).nextInt(MAX_RESTART_RETRY_INTERVAL_IN_MS - MIN_RESTART_RETRY_INTERVAL_IN_MS) + MIN_RESTART_RETRY_INTERVAL_IN_MS;

        isInitialized = true;
    }

    /**
     * The retry timer is cancelled before the queue is cleared, so an alarm cannot enqueue a new
     * retry during disposal. Resetting the flag allows initialize() to run again and draw a new
     * interval.
     */
    public void dispose()
    {
        if( isInitialized == false )
        {
            ManagedLog.w( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] dispose() Already disposed." );
            return;
        }
        // Otherwise: initialized, but not disposed yet

        // cancel pending retry (if any)
        if( retryTimer != null )
        {
            ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] [RESTART_RETRY] dispose() Disposing retry timer..." );
            retryTimer.cancel();
            retryTimer = null;
        }

        // clear command queue
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] dispose() Clearing command queue..." );
        clear();

        isInitialized = false;
    }

    @Override
	public void onRestartFinished( SipManagerRestartCommand restart, int lastError, boolean shouldScheduleRetry )
	{
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onRestartFinished() Item @%d finished. lastError = %d, shouldScheduleRetry = %b. Removing first restart command...", restart.hashCode(), lastError, shouldScheduleRetry );

        // Check if a retry should be scheduled
        if( shouldScheduleRetry )
        {
            // Splits the interval for the log, e.g. 437250 ms -> 250 ms, 437 s -> 17 s, 7 min,
            // printed as "07:17.250".
            int timeComponent = retryIntervalInMs;
            int milliseconds = timeComponent % 1000; timeComponent /= 1000;
            int seconds =      timeComponent % 60;   timeComponent /= 60;
            int minutes =      timeComponent;

            // first dispose the retry timer if still running
            if( retryTimer != null )
            {
                ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] [RESTART_RETRY] onRestartFinished() Disposing old retry timer..." );
                retryTimer.cancel();
                retryTimer = null;
            }

            ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] [RESTART_RETRY] onRestartFinished() Scheduling retry after %02d:%02d.%03d ...", minutes, seconds, milliseconds );
            retryTimer = AlarmManagerBasedTimer.setTimer( "SipManagerRestartRetry", retryIntervalInMs, this );
        }

        // Remove the finished restart command from the first position
        int commandQueueSize = 0;
        SipManagerRestartCommand dequeued = null;
        boolean error = false;
        synchronized( this )
        {
            // Peek and poll run under the same lock as addRestartCommandToQueue(), so no command
            // can slip in between.
            if( queue.peek() == null )
            {
                error = true;
            }
            else
            {
                dequeued = queue.poll();
            }

            if( dequeued == null )
            {
                error = true;
            }

            // The size is read under the same lock as the dequeue, so the choice below between
            // running the next command and reporting completion matches this removal.
            commandQueueSize = queue.size();
        }

        if( error )
        {
            ManagedLog.e( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onRestartFinished() There was no item in the queue." );
        }
        else if( dequeued != restart )
        {
            ManagedLog.e( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onRestartFinished() Item removed from queue was not the item that just finished." );
        }
        else
        {
            // works as expected
            ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onRestartFinished() Item @" + dequeued.hashCode() + " was removed from queue." );
        }

        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onRestartFinished() There are currently %d restart commands in the queue.", commandQueueSize );

        if( commandQueueSize > 0 )
        {
            // run next item
            ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onRestartFinished() Running next command...", commandQueueSize );
            // The next command may finish synchronously and call back into this method, so the
            // calls can nest.
            runFirstRestartCommand();
        }
        else
        {
            // no running restart anymore, report to caller(s)
            Intent serviceEventIntent = new ServiceEventIntent( MessagingTypes.EventType.EVENT_SIP_MANAGER_RESTART_COMMANDS_COMPLETED );
            // The explicit component limits delivery to the event handler class in this package.
            serviceEventIntent.setComponent( new ComponentName( ApplicationBase.getContext().getPackageName(), ApplicationBase.getServiceLibraryEventHandlerClassName() ) );

            // copy restart reason & type to new intent
            serviceEventIntent.putExtra( "restartReason", restart.getRestartReason() );
            serviceEventIntent.putExtra( "restartType",   restart.getType() );

            // provide last error code to applications
            serviceEventIntent.putExtra( "restartLastError", lastError );

            // send event (with receiver permission)
            MessagingSystem.sendBroadcastWithReceiverPermission( serviceEventIntent );
        }
	}

    public boolean hasRestartCommand()
    {
        // No lock is needed here, because LinkedBlockingDeque is itself thread-safe; the result
        // can be outdated as soon as it is returned.
        return !queue.isEmpty();
    }

    // global/profile settings overrides both == null -> no setting overrides are applied
    public void addRestartCommandToQueue( SipManagerRestartCommand.Type restartType,
                                          RestartReason restartReason,                 // Reason why the restart was initiated (see enum RestartReason) for logging purposes
                                          String referenceIdentifier,                  // The reference identifier, which can be used by the client-application to match a restart command result with the restart command
                                          ObjectMap<SettingPaths.GlobalSettingPath> globalSettingsOverrides,     // Global  settings overrides provided together with the restart (can be null)
                                          ObjectMap<SettingPaths.ProfileSettingPath> profileSettingsOverrides,   // Profile settings overrides provided together with the restart (can be null)
                                          Bundle manualProvisioningConfigurationBundle // Additional parameters for the restart (can be null)
    )
    {
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] addRestartCommand() Adding new restart command of type %s (%s)", restartType, restartReason );

        // Built before the overlap check and simply discarded if skipped. The queue is passed as
        // its finish listener.
        SipManagerRestartCommand newCommand = new SipManagerRestartCommand( restartType, restartReason, referenceIdentifier, globalSettingsOverrides, profileSettingsOverrides, manualProvisioningConfigurationBundle, this );

        // check for overlapping restart commands
        int     restartsCount = 0;
        int commandQueueSize = 0;
        boolean skipAddingCommand  = false;
        synchronized( this )
        {
            // Duplicate rules apply only to FULL_RESTART. A FULL_RESTART with REASON_NOT_SPECIFIED
            // is skipped when the last queued command is a FULL_RESTART not made for
            // WAVE_RECORDING. Any FULL_RESTART is skipped once two or more are already queued.
            if( restartType == SipManagerRestartCommand.Type.FULL_RESTART )
            {
                // only check for overlapping FULL_RESTART restarts (if required)
                if( ( restartReason == RestartReason.REASON_NOT_SPECIFIED ) && ( queue.isEmpty() == false ) )
                {
                    // check restarts running
                    SipManagerRestartCommand lastCommand = queue.getLast();

                    if( ( lastCommand.getType() == SipManagerRestartCommand.Type.FULL_RESTART ) && ( lastCommand.getRestartReason() != RestartReason.WAVE_RECORDING ) )
                    {
                        skipAddingCommand = true;

                        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] addRestartCommand() Skipping restart because already restarting" );
                    }
                }

                // count restarts to check if there are already too many restarts queued
                Iterator<SipManagerRestartCommand> queueIterator = queue.iterator();
                while( queueIterator.hasNext() )
                {
                    SipManagerRestartCommand check = queueIterator.next();

                    if( check.getType() == SipManagerRestartCommand.Type.FULL_RESTART )
                    {
                        restartsCount++;
                    }
                }

                // enforce maximum
                if( restartsCount > 1 )
                {
                    // skip this restart command (because there are already too many queued restart commands)
                    skipAddingCommand = true;
                }
            } // else: non-restart commands are always accepted

            if( skipAddingCommand == false )
            {
                // everything ok, proceed with enqueueing this command
                queue.add( newCommand );

                // increase counter internally also
                restartsCount++;
            }

            commandQueueSize = queue.size();
        }

        if( restartType == SipManagerRestartCommand.Type.FULL_RESTART )
        {
            if( skipAddingCommand == false )
            {
                ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] addRestartCommand() There are currently %d FULL_RESTART commands in the queue and a total of %d command(s). Added command.", restartsCount, commandQueueSize );
            }
            else
            {
                ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] addRestartCommand() There are currently %d FULL_RESTART commands in the queue and a total of %d command(s). Skipped adding command.", restartsCount, commandQueueSize );
            }
        }
        else
        {
            ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] addRestartCommand() There are currently %d total restart commands in the queue.", commandQueueSize );
        }

        // Add restart command result to response message
        int statusCode;
        String statusMessage = "(none)";

        Context applicationContext = ApplicationBase.getContext();
        // Without a context no result broadcast is sent, and statusCode stays unassigned but
        // unused.
        if( applicationContext == null )
        {
            ManagedLog.w( LOG_TAG, "Application context is null." );
        }
        else
        {
            if( skipAddingCommand == true )
            {
                statusCode = COMMAND_RESULT_STATUS_CODE_NOT_ACCEPTED_ALREADY_RESTARTING;
                statusMessage = "Restart command was not accepted, already restarting";
            }
            else
            {
                statusCode = COMMAND_RESULT_STATUS_CODE_ACCEPTED;
                statusMessage = "Restart command was accepted";
            }

            // call listeners via intent and broadcast
            Intent serviceEventIntent = new ServiceEventIntent( MessagingTypes.EventType.EVENT_CMD_ON_RESTART_RESULT );
            serviceEventIntent.setComponent( new ComponentName( applicationContext.getPackageName(), ApplicationBase.getServiceLibraryEventHandlerClassName() ) );
            // The caller matches this result to its request by referenceIdentifier; retries use
            // "RestartRetry".
            serviceEventIntent.putExtra( "referenceIdentifier", referenceIdentifier );            // reference identifier for matching the command
            serviceEventIntent.putExtra( "statusCode", statusCode );                              // statusCode (Integer)
            serviceEventIntent.putExtra( "statusMessage", statusMessage );                        // statusMessage (short one-line description)
            serviceEventIntent.putExtra( "userMessage", statusMessage );                          // userMessage (one-line description for the user)
            serviceEventIntent.putExtra( "fullMessage", statusMessage );                          // full results message

            // send event (with receiver permission)
            MessagingSystem.sendBroadcastWithReceiverPermission( serviceEventIntent );
        }

        // run first restart command
        // may cause onRestartFinished() call and removal of the first item!
        runFirstRestartCommand();
    }

    // internally used command clear function
    private void clear()
    {
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] clear() Clearing command queue..." );

        synchronized( this )
        {
            // notify all restart commands to abort
            // Note: this is required for stopping running restart commands and finishing them properly.
            for( SipManagerRestartCommand restartCommand : queue )
            {
                restartCommand.abort();
            }

            // remove command object instances
            queue.clear();
        }
    }

    /**
     * Peek only: the head stays in the queue until onRestartFinished() removes it.
     */
    private SipManagerRestartCommand getFirstRestartCommand()
    {
        SipManagerRestartCommand result = null;

        synchronized( this )
        {
            result = queue.peek();
        }

        if( result == null )
        {
            ManagedLog.w( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] getFirstRestartCommand() No item in queue" );
        }

        return result;
    }

    /**
     * Starting any command drops a pending retry, since the command now running makes that retry
     * redundant.
     */
    private void runFirstRestartCommand()
    {
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] runFirstRestartCommand() Running first restart command..." );

        SipManagerRestartCommand restartCommand = getFirstRestartCommand();
        if( restartCommand == null )
        {
            ManagedLog.w( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] runFirstRestartCommand() No item in queue." );
            return;
        }

        // first dispose the retry timer if still running
        if( retryTimer != null )
        {
            ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] [RESTART_RETRY] runFirstRestartCommand() Disposing old retry timer..." );
            retryTimer.cancel();
            retryTimer = null;
        }

        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] runFirstRestartCommand() Running restart command..." );
        restartCommand.run();
    }

    /**
     * Start, stop and account results all go to the head command; with an empty queue they are
     * only logged and dropped.
     */
    public void onSipManagerStartResult( int lastStatusCode )
    {
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onSipManagerStartResult() statusCode = " + lastStatusCode );

        SipManagerRestartCommand restartCommand = getFirstRestartCommand();
        if( restartCommand != null )
        {
            restartCommand.onSipManagerStartResult( lastStatusCode );
        }
        else
        {
            ManagedLog.e( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onSipManagerStartResult() No restart command" );
        }
    }

    public void onSipManagerStopResult( int lastStatusCode )
    {
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onSipManagerStopResult() statusCode = " + lastStatusCode );

        SipManagerRestartCommand restartCommand = getFirstRestartCommand();
        if( restartCommand != null )
        {
            restartCommand.onSipManagerStopResult( lastStatusCode );
        }
        else
        {
            ManagedLog.e( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onSipManagerStopResult() No restart command" );
        }
    }

    public void onAccountAddResult( int lastStatusCode )
    {
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onAccountAddResult() statusCode = " + lastStatusCode );

        SipManagerRestartCommand restartCommand = getFirstRestartCommand();
        if( restartCommand != null )
        {
            restartCommand.onAccountAddResult( lastStatusCode );
        }
        else
        {
            ManagedLog.e( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onAccountAddResult() No restart command" );
        }
    }

    public void onSipManagerStopError( int lastErrorCode )
    {
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onSipManagerStopError() errorCode = " + lastErrorCode );

        SipManagerRestartCommand restartCommand = getFirstRestartCommand();
        if( restartCommand != null )
        {
            restartCommand.onSipManagerStopError( lastErrorCode );
        }
        else
        {
            ManagedLog.e( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onSipManagerStopError() No restart command" );
        }
    }

    public void onSipManagerStartError( int lastErrorCode )
    {
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onSipManagerStartError() errorCode = " + lastErrorCode );

        SipManagerRestartCommand restartCommand = getFirstRestartCommand();
        if( restartCommand != null )
        {
            restartCommand.onSipManagerStartError( lastErrorCode );
        }
        else
        {
            ManagedLog.e( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onSipManagerStartError() No restart command" );
        }
    }

    public void onAccountAddError( int lastErrorType )
    {
        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onAccountAddError() errorCode = " + lastErrorType );

        SipManagerRestartCommand restartCommand = getFirstRestartCommand();
        if( restartCommand != null )
        {
            restartCommand.onAccountAddError( lastErrorType );
        }
        else
        {
            ManagedLog.e( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] onAccountAddError() No restart command" );
        }
    }

    /**
     * initialize() sets retryIntervalInMs to nextInt(300000) + 300000, i.e. 300000..599999 ms. MAX
     * itself is never reached, and before initialize() the delay is MIN.
     */
    private static final int MIN_RESTART_RETRY_INTERVAL_IN_MS = (5 * 60 * 1000); // 5 minutes
    private static final int MAX_RESTART_RETRY_INTERVAL_IN_MS = (10 * 60 * 1000); //10 minutes

    // delay before a failed restart is retried, randomized in initialize()
    private int retryIntervalInMs = MIN_RESTART_RETRY_INTERVAL_IN_MS;

    /**
     * Fires retryIntervalInMs after the last command finished with shouldScheduleRetry set and the
     * queue empty.
     */
    @Override
    public void onTimeoutByAlarmManagerBasedTimer() {
        ManagedLog.v( LOG_TAG, "[WAKELOCK] [RESTART_RETRY] onTimeoutByAlarmManagerBasedTimer() Woke up by AlarmManager!" );
        // If the restart doesn't succeed, try again.
        onRetry();
    }

    /**
     * The timer reference is cleared first so a later onRestartFinished() schedules a new timer
     * instead of cancelling this one. The retry is a FULL_RESTART with REASON_NOT_SPECIFIED, so it
     * is skipped if a FULL_RESTART not made for WAVE_RECORDING is already last in the queue.
     */
    private void onRetry()
    {
        // first dispose the retry timer if still running
        if( retryTimer != null )
        {
            ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] [RESTART_RETRY] onRetry() Disposing old retry timer..." );
            retryTimer.cancel();
            retryTimer = null;
        }

        ManagedLog.i( LOG_TAG, "[LIFECYCLE] [RESTART_COMMAND_QUEUE] [RESTART_RETRY] onRetry() Adding restart command for retry to command queue..." );

        // retry restart using a FULL_RESTART command
        addRestartCommandToQueue(
                SipManagerRestartCommand.Type.FULL_RESTART,
                RestartReason.REASON_NOT_SPECIFIED,
                "RestartRetry", //some internal string here (no referenceIdentifier from the external controller APIs is available!)

                // do not apply any setting overrides during retry
                null,
                null,
                null
        );
    }

    // reason why a restart was requested (for logging and debugging purposes)
    public enum RestartReason
    {
        SETTINGS_CHANGED,                    // stored settings have changed
        NETWORK_STATE_CHANGED,               // network state changed
        OVERRIDE_DISABLED_STATE_NETWORK_LOCK, // override the disabled state caused by network lock
        /**
         * A queued FULL_RESTART with this reason does not cause a new FULL_RESTART with
         * REASON_NOT_SPECIFIED to be skipped.
         */
        WAVE_RECORDING,                      // restart for a recording
        ON_PUSH_CALL_NOTIFICATION,           // Restart caused by a push call notification
        USER_OPERATION,                      // restart triggered by an operation made by the user
        REASON_NOT_SPECIFIED                 // full restarts with this reason are skipped if a full restart is already queued
    }
}
